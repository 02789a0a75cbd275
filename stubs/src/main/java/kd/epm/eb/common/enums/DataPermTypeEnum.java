// Stand-in for the Kingdee platform's DataPermTypeEnum: read or write permission on dimension members (epm_dimmembperm.permtype).
package kd.epm.eb.common.enums;

public enum DataPermTypeEnum {
    READ, WRITE
}
