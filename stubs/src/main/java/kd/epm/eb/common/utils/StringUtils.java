// Stand-in for the Kingdee platform's EPM StringUtils: empty checks.
package kd.epm.eb.common.utils;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
