// Stand-in for the Kingdee platform's WorkflowServiceHelper: forecasts from wf_precomputorrecord records; completing a task records a wf_hicomment.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.precomputor.IPreComputorRecord;
import kd.bos.workflow.engine.precomputor.IPreComputorRecordItem;

public class WorkflowServiceHelper {
    /** 流程实例的后续预测：wf_precomputorrecord（procinstid）的分录 pcrdata，每行 nodeid 与 assignee（用户id，逗号分隔），按流程顺序 */
    public static IPreComputorRecord getPreComputorRecord(Long procInstId) {
        final List<IPreComputorRecordItem> items = new ArrayList<>();
        for (DynamicObject record : Store.records("wf_precomputorrecord")) {
            if (!Store.same(record.get("procinstid"), procInstId)) {
                continue;
            }
            for (DynamicObject row : record.getDynamicObjectCollection("pcrdata")) {
                final String nodeId = row.getString("nodeid");
                final List<Long> assignee = new ArrayList<>();
                String users = row.getString("assignee");
                for (String user : users == null ? new String[0] : users.split(",")) {
                    if (!user.trim().isEmpty()) {
                        assignee.add(Long.valueOf(user.trim()));
                    }
                }
                items.add(new IPreComputorRecordItem() {
                    public String getNodeId() {
                        return nodeId;
                    }

                    public List<Long> getAssignee() {
                        return assignee;
                    }
                });
            }
        }
        return () -> items;
    }

    /** 以某用户身份处理任务：记一条审批意见 */
    public static void completeTask(Long taskId, Long userId, String decision, String message) {
        // Only a wf_hicomment record is saved, so the process instance does not advance, whereas
        // the platform's call submits the task and moves the flow on.
        DynamicObject comment = new DynamicObject("wf_hicomment");
        comment.set("taskid", taskId);
        comment.set("userid", userId);
        comment.set("decision", decision);
        comment.set("message", message);
        Store.save(comment);
    }
}
