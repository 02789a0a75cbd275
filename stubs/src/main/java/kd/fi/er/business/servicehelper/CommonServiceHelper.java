// Stand-in for the Kingdee platform's CommonServiceHelper (expense): the current user.
package kd.fi.er.business.servicehelper;

import kd.bos.context.RequestContext;

public class CommonServiceHelper {
    public static Long getCurrentUserID() {
        return RequestContext.get().getCurrUserId();
    }
}
