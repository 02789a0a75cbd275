// Stand-in for the Kingdee platform's UserUtils: the current user's id from the request context.
package kd.epm.eb.common.utils;

import kd.bos.context.RequestContext;

public class UserUtils {
    public static Long getUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
