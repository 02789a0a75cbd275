// Stand-in for the Kingdee platform's CommonServiceHelper (expense): the current user and trip days.
package kd.fi.er.business.servicehelper;

import kd.bos.context.RequestContext;

public class CommonServiceHelper {
    /** 出差天数：起止日期（不计时分）之间的天数，首尾都算；缺一个日期时为 0 */
    public static Long calcDays(java.util.Date startDate, java.util.Date endDate) {
        if (startDate == null || endDate == null) {
            return 0L;
        }
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        return java.time.temporal.ChronoUnit.DAYS.between(startDate.toInstant().atZone(zone).toLocalDate(),
                endDate.toInstant().atZone(zone).toLocalDate()) + 1;
    }

    public static Long getCurrentUserID() {
        return RequestContext.get().getCurrUserId();
    }
}
