// Stand-in for the Kingdee platform's AgentExecutionImpl: an execution with its variables, process instance and current activity.
package kd.bos.workflow.engine.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.bpmn.model.FlowElement;

public class AgentExecutionImpl implements AgentExecution {
    private final Long processInstanceId;
    private final String activityId;
    private final Map<String, Object> variables = new LinkedHashMap<>();

    public AgentExecutionImpl(Long processInstanceId, String activityId, Map<String, Object> variables) {
        this.processInstanceId = processInstanceId;
        this.activityId = activityId;
        if (variables != null) {
            this.variables.putAll(variables);
        }
    }

    public Object getVariable(String name) {
        return variables.get(name);
    }

    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public Long getProcessInstanceId() {
        return processInstanceId;
    }

    public String getActivityId() {
        return activityId;
    }

    public FlowElement getCurrentFlowElement() {
        return new FlowElement(activityId);
    }
}
