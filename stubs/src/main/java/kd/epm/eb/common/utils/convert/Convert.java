// Stand-in for the Kingdee platform's Convert: value conversions with a default.
package kd.epm.eb.common.utils.convert;

public class Convert {
    public static Long toLong(Object value, Long defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? defaultValue : Long.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
