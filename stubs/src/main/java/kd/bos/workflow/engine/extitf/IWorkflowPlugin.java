// Stand-in for the Kingdee platform's IWorkflowPlugin: the hooks the workflow engine calls on a plug-in (all do nothing by default).
package kd.bos.workflow.engine.extitf;

import java.util.List;
import java.util.Map;

import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.AgentTask;

public interface IWorkflowPlugin {
    default void notify(AgentExecution execution) {
    }

    default List<Long> filterParticipant(AgentExecution execution, List<Long> userIds) {
        return userIds;
    }

    default void afterHandleTask(AgentTask task, String eventName, Map<String, Object> params) {
    }
}
