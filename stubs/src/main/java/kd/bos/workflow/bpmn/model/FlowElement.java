// Stand-in for the Kingdee platform's FlowElement: a node of the process diagram, by id.
package kd.bos.workflow.bpmn.model;

public class FlowElement {
    private final String id;

    public FlowElement(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
