// Stand-in for the Kingdee platform's AgentExecution: a process execution as plug-ins see it (variables, instance, current node).
package kd.bos.workflow.api;

import kd.bos.workflow.bpmn.model.FlowElement;

public interface AgentExecution {
    Object getVariable(String name);

    void setVariable(String name, Object value);

    Long getProcessInstanceId();

    FlowElement getCurrentFlowElement();
}
