// Stand-in for the Kingdee platform's UserOperationUtils: a user's full and first-letter pinyin (through pinyin4j) and a username not yet taken in bos_user.
package kd.bos.sec.user.utils;

import java.util.Set;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class UserOperationUtils {
    /** 全拼，小写无声调（张三 -> zhangsan）；非汉字原样 */
    public static String getFullSpellByName(String name) {
        return spell(name, false);
    }

    /** 首字母（张三 -> zs） */
    public static String getFirstSpellByName(String name) {
        return spell(name, true);
    }

    /** 以全拼作用户名，已被其他用户（或 excluded 中）占用时依次加 1、2 ... */
    public static String getUserNameByFormatedFullPinyin(long userId, String fullPinyin, Set<String> excluded) {
        String candidate = fullPinyin;
        for (int n = 1; taken(userId, candidate) || excluded != null && excluded.contains(candidate); n++) {
            candidate = fullPinyin + n;
        }
        return candidate;
    }

    private static boolean taken(long userId, String username) {
        for (DynamicObject user : Store.records("bos_user")) {
            if (username.equalsIgnoreCase(user.getString("username")) && user.getLong("id") != userId) {
                return true;
            }
        }
        return false;
    }

    private static String spell(String name, boolean first) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] spells;
            try {
                spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            if (spells == null || spells.length == 0) {
                sb.append(first ? String.valueOf(c).toLowerCase() : String.valueOf(c));
            } else {
                sb.append(first ? spells[0].substring(0, 1) : spells[0]);
            }
        }
        return sb.toString();
    }
}
