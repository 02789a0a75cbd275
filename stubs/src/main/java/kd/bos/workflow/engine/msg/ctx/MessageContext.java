// Stand-in for the Kingdee platform's MessageContext: the business bill and process a message or to-do belongs to.
package kd.bos.workflow.engine.msg.ctx;

public class MessageContext {
    private String businessKey;
    private String entityNumber;
    private Long startUserId;
    private boolean immediatelyRetry;

    public String getBusinessKey() {
        return businessKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public Long getStartUserId() {
        return startUserId;
    }

    public boolean isImmediatelyRetry() {
        return immediatelyRetry;
    }

    @Override
    public String toString() {
        return "MessageContext{businessKey=" + businessKey + ", entityNumber=" + entityNumber + ", startUserId=" + startUserId + "}";
    }
}
