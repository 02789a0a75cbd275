// Stand-in for the Kingdee platform's StringUtils: the string helpers the project calls.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
