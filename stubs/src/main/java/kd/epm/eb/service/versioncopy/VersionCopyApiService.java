// Stand-in for the Kingdee platform's VersionCopyApiService: the EPM budget version copy service.
package kd.epm.eb.service.versioncopy;

public interface VersionCopyApiService {
    void copyExecute(VersionCopyExecuteRequestEntry requestEntry);
}
