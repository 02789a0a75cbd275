// Stand-in for the Kingdee platform's ErEntityTypeUtils: which expense bill an entity number is.
package kd.fi.er.business.utils;

public class ErEntityTypeUtils {
    public static boolean isDailyReimburseBill(String entity) {
        return "er_dailyreimbursebill".equals(entity);
    }

    public static boolean isTripReimburseBill(String entity) {
        return "er_tripreimbursebill".equals(entity);
    }
}
