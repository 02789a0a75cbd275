// The stand-in host's plain EPM cube: rows of entity host_cube, one field per dimension holding a member number, plus value.
package host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public final class Cube {
    public static final String ENTITY = "host_cube";

    private Cube() {
    }

    /** 满足条件的事实（存储中的原件）：维度 -> 成员编码；未给或为空的维度不限 */
    public static List<DynamicObject> facts(Map<String, ? extends Collection<String>> scope) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : Store.records(ENTITY)) {
            boolean match = true;
            for (Map.Entry<String, ? extends Collection<String>> e : scope.entrySet()) {
                if (e.getValue() != null && !e.getValue().isEmpty() && !e.getValue().contains(row.getString(e.getKey()))) {
                    match = false;
                    break;
                }
            }
            if (match) {
                result.add(row);
            }
        }
        return result;
    }

    /** 事实的维度成员：维度 -> 成员编码 */
    public static Map<String, String> dims(DynamicObject fact) {
        Map<String, String> dims = new LinkedHashMap<>();
        for (String name : fact.names()) {
            if (!"id".equalsIgnoreCase(name) && !"value".equalsIgnoreCase(name)) {
                dims.put(name, fact.getString(name));
            }
        }
        return dims;
    }

    /** 写一个事实：同一维度组合已有则改值，没有则新增；经 Store.save 记入 changes */
    public static DynamicObject put(Map<String, String> dims, BigDecimal value) {
        DynamicObject fact = null;
        for (DynamicObject row : Store.records(ENTITY)) {
            if (dims(row).size() == dims.size() && sameMembers(row, dims)) {
                fact = row.copy();
                break;
            }
        }
        if (fact == null) {
            fact = new DynamicObject(ENTITY);
            for (Map.Entry<String, String> e : dims.entrySet()) {
                fact.set(e.getKey(), e.getValue());
            }
        }
        fact.set("value", value);
        return Store.save(fact);
    }

    private static boolean sameMembers(DynamicObject row, Map<String, String> dims) {
        for (Map.Entry<String, String> e : dims.entrySet()) {
            if (!Store.same(row.getString(e.getKey()), e.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 成员按范围展开：范围 10 仅本身；其余范围取本身及其下级
     * （store 里 epm_*membertree 记录的 longnumber 以本成员的 longnumber + "!" 开头）
     */
    public static Set<String> members(String number, String range) {
        Set<String> members = new LinkedHashSet<>();
        members.add(number);
        if (range == null || "10".equals(range)) {
            return members;
        }
        for (String entity : new ArrayList<>(Store.entities())) {
            if (!entity.startsWith("epm_") || !entity.endsWith("membertree")) {
                continue;
            }
            for (DynamicObject own : Store.records(entity)) {
                if (!number.equals(own.getString("number")) || own.getString("longnumber") == null) {
                    continue;
                }
                for (DynamicObject member : Store.records(entity)) {
                    String longNumber = member.getString("longnumber");
                    if (longNumber != null && longNumber.startsWith(own.getString("longnumber") + "!")) {
                        members.add(member.getString("number"));
                    }
                }
            }
        }
        return members;
    }
}
