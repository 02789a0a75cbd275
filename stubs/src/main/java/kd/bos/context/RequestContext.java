// Stand-in for the Kingdee platform's RequestContext: the current user and org, set from the scenario's user.
package kd.bos.context;

public class RequestContext {
    private static RequestContext current = new RequestContext(0L, 0L);
    private final long userId;
    private final long orgId;

    public RequestContext(long userId, long orgId) {
        this.userId = userId;
        this.orgId = orgId;
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getOrgId() {
        return orgId;
    }

    public String getClientFullContextPath() {
        return "http://127.0.0.1/ierp/";
    }
}
