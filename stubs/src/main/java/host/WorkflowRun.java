// The stand-in host's `workflow` run kind: a workflow plug-in's hook called on an execution (and task) built from the scenario; the report shows the variables after.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.workflow.api.AgentTask;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.bos.workflow.engine.impl.AgentExecutionImpl;

final class WorkflowRun {
    private WorkflowRun() {
    }

    /** run: method（notify、filterParticipant、afterHandleTask）、execution（processInstanceId、activityId、variables）、task（id、participants）、userIds、event */
    static Object run(Class<?> type, JSONObject run) throws Exception {
        IWorkflowPlugin plugin = (IWorkflowPlugin) type.getDeclaredConstructor().newInstance();
        JSONObject spec = run.getJSONObject("execution") == null ? new JSONObject() : run.getJSONObject("execution");
        AgentExecutionImpl execution = new AgentExecutionImpl(spec.getLong("processInstanceId"), spec.getString("activityId"),
                spec.getJSONObject("variables"));
        Object result = null;
        String method = run.getString("method");
        if ("notify".equals(method)) {
            plugin.notify(execution);
        } else if ("filterParticipant".equals(method)) {
            List<Long> userIds = new ArrayList<>(run.getJSONArray("userIds").toJavaList(Long.class));
            result = plugin.filterParticipant(execution, userIds);
        } else if ("afterHandleTask".equals(method)) {
            JSONObject task = run.getJSONObject("task");
            Set<Long> participants = new LinkedHashSet<>(task.getJSONArray("participants").toJavaList(Long.class));
            plugin.afterHandleTask(new AgentTask(task.getLong("id"), participants, execution), run.getString("event"),
                    new LinkedHashMap<String, Object>());
        } else {
            throw new IllegalArgumentException("unknown workflow method: " + method);
        }
        Report.put("variables", execution.getVariables());
        return result;
    }
}
