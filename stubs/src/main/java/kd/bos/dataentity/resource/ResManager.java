// Stand-in for the Kingdee platform's ResManager: multi-language resources; gives the Chinese text the code passes.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        return description;
    }

    /** 按 %1、%2 ... 填入参数 */
    public static String loadResFormat(String description, String resourceId, String systemType, Object... args) {
        String text = description;
        for (int i = 0; args != null && i < args.length; i++) {
            text = text.replace("%" + (i + 1), String.valueOf(args[i]));
        }
        return text;
    }
}
