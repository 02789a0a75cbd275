// Stand-in for the Kingdee platform's AgentTask: a task of a node, its participants and its execution's variables.
package kd.bos.workflow.api;

import java.util.Set;

public class AgentTask {
    private final Long id;
    private final Set<Long> participants;
    private final AgentExecution execution;

    public AgentTask(Long id, Set<Long> participants, AgentExecution execution) {
        this.id = id;
        this.participants = participants;
        this.execution = execution;
    }

    public Long getId() {
        return id;
    }

    public Set<Long> getParticipants() {
        return participants;
    }

    public AgentExecution getExecution() {
        return execution;
    }

    public Object getVariable(String name) {
        return execution.getVariable(name);
    }
}
