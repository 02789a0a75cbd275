// Stand-in for the Kingdee platform's IDUtils: id checks and conversions.
package kd.epm.eb.common.utils;

public class IDUtils {
    public static boolean isNull(Long id) {
        return id == null || id == 0L;
    }

    public static Long toLong(String id) {
        return id == null || id.trim().isEmpty() ? 0L : Long.valueOf(id.trim());
    }
}
