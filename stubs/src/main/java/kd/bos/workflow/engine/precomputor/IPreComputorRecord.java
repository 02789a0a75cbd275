// Stand-in for the Kingdee platform's IPreComputorRecord: a process instance's forecast of its later nodes.
package kd.bos.workflow.engine.precomputor;

import java.util.List;

public interface IPreComputorRecord {
    List<IPreComputorRecordItem> getPcrData();
}
