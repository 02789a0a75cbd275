// Stand-in for the Kingdee platform's IPreComputorRecordItem: one forecast node and its approvers.
package kd.bos.workflow.engine.precomputor;

import java.util.List;

public interface IPreComputorRecordItem {
    String getNodeId();

    List<Long> getAssignee();
}
