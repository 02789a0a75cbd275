// The stand-in host's in-memory store: entity number -> records, filled from a scenario's data, written by the save and delete helpers.
package host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, List<DynamicObject>> DATA = new LinkedHashMap<>();
    /** 基础资料字段 -> 实体（场景的 refs，以及数据里出现过的引用） */
    private static final Map<String, String> REFS = new LinkedHashMap<>();
    /** 按类型存的字段：字段 -> 类型（场景的 types，如时间字段 "int"：平台存整数秒） */
    private static final Map<String, String> TYPES = new LinkedHashMap<>();
    /** 本次运行保存、删除过的记录：实体 -> (主键 -> 记录，删除时为 null) */
    private static final Map<String, Map<Object, DynamicObject>> CHANGES = new LinkedHashMap<>();
    private static long nextId = 1000000L;

    private Store() {
    }

    public static void reset() {
        DATA.clear();
        REFS.clear();
        TYPES.clear();
        CHANGES.clear();
        nextId = 1000000L;
    }

    /** 装入场景数据：{实体: [记录...]}，引用写作 {"$ref": 实体, "id"/"number": ...} */
    public static void load(JSONObject data, JSONObject refs) {
        if (refs != null) {
            for (String field : refs.keySet()) {
                REFS.put(field.toLowerCase(), refs.getString(field));
            }
        }
        if (data == null) {
            return;
        }
        List<Object[]> pending = new ArrayList<>();
        for (String entity : data.keySet()) {
            List<DynamicObject> records = records(entity);
            for (Object item : data.getJSONArray(entity)) {
                DynamicObject record = fromJson(entity, (JSONObject) item, pending);
                assignIds(record);
                records.add(record);
            }
        }
        resolve(pending);
    }

    /** 场景的 types：{字段: "int"}，在装入数据之前 */
    public static void types(JSONObject types) {
        for (String field : types == null ? new JSONObject().keySet() : types.keySet()) {
            TYPES.put(field.toLowerCase(), types.getString(field));
        }
    }

    /** 值按字段的类型：int 字段的数值存为 Integer */
    public static Object typed(String field, Object value) {
        return value instanceof Number && "int".equals(TYPES.get(field.toLowerCase())) ? (Object) ((Number) value).intValue() : value;
    }

    /** 场景里的一条记录（不入存储，如转换生成的目标单），引用从存储解析 */
    public static DynamicObject parse(String entity, JSONObject json) {
        List<Object[]> pending = new ArrayList<>();
        DynamicObject record = fromJson(entity, json, pending);
        resolve(pending);
        return record;
    }

    private static void resolve(List<Object[]> pending) {
        for (Object[] ref : pending) {
            JSONObject spec = (JSONObject) ref[2];
            String entity = spec.getString("$ref");
            DynamicObject target = null;
            for (DynamicObject record : records(entity)) {
                if (spec.containsKey("id") ? same(record.get("id"), spec.get("id")) : same(record.get("number"), spec.get("number"))) {
                    target = record;
                    break;
                }
            }
            if (target == null) {
                throw new IllegalArgumentException("scenario reference not found: " + spec);
            }
            ((DynamicObject) ref[0]).set((String) ref[1], target.copy());
        }
    }

    private static DynamicObject fromJson(String entity, JSONObject json, List<Object[]> pending) {
        DynamicObject record = new DynamicObject(entity);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            Object value = e.getValue();
            if (value instanceof JSONObject && ((JSONObject) value).containsKey("$ref")) {
                REFS.putIfAbsent(e.getKey().toLowerCase(), ((JSONObject) value).getString("$ref"));
                pending.add(new Object[]{record, e.getKey(), value});
                continue;
            }
            if (value instanceof JSONObject && ((JSONObject) value).containsKey("zh_CN")) {
                value = new OrmLocaleValue(((JSONObject) value).getString("zh_CN")); // 多语言字段
            } else if (value instanceof JSONObject) {
                JSONObject nested = (JSONObject) value;
                value = fromJson(nested.containsKey("$entity") ? nested.getString("$entity") : e.getKey(), nested, pending);
            } else if (value instanceof JSONArray) {
                JSONArray items = (JSONArray) value;
                // 多选基础资料：行带 fbasedataid，或 refs 给了该字段引用的实体
                boolean mul = refEntity(entity, e.getKey()) != null || !items.isEmpty() && ((JSONObject) items.get(0)).containsKey("fbasedataid");
                DynamicObjectCollection rows = mul ? new MulBasedataDynamicObjectCollection(e.getKey(), record) : new DynamicObjectCollection(e.getKey(), record);
                for (Object row : items) {
                    rows.add(fromJson(e.getKey(), (JSONObject) row, pending));
                }
                value = rows;
            } else {
                value = plain(value);
            }
            if (!"$entity".equals(e.getKey())) {
                record.set(e.getKey(), value);
            }
        }
        return record;
    }

    /** 场景里的整数按长整型、日期字符串按日期 */
    public static Object plain(Object value) {
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}(:\\d{2})?)?")) {
            return toDate(value);
        }
        return value;
    }

    public static List<DynamicObject> records(String entity) {
        return DATA.computeIfAbsent(entity.toLowerCase(), k -> new ArrayList<>());
    }

    public static Set<String> entities() {
        return DATA.keySet();
    }

    public static void ref(String field, String entity) {
        REFS.put(field.toLowerCase(), entity);
    }

    /** 基础资料字段所引用的实体；不是基础资料字段时为 null */
    public static String refEntity(String entity, String field) {
        String ref = REFS.get(field.toLowerCase());
        if (ref != null) {
            return ref;
        }
        for (DynamicObject record : DATA.getOrDefault(entity == null ? "" : entity.toLowerCase(), new ArrayList<>())) {
            Object value = record.get(field);
            if (value instanceof DynamicObject) {
                return ((DynamicObject) value).getEntityName();
            }
        }
        return null;
    }

    /** 按主键取记录的副本；没有时给只带主键的对象 */
    public static DynamicObject find(String entity, Object pk) {
        if (pk == null || isZero(pk)) {
            return null;
        }
        for (DynamicObject record : records(entity)) {
            if (same(record.getPkValue(), pk)) {
                return record.copy();
            }
        }
        DynamicObject stub = new DynamicObject(entity);
        stub.set("id", plain(pk));
        return stub;
    }

    /** 满足全部条件的记录（存储中的原件） */
    public static List<DynamicObject> select(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : records(entity)) {
            if (QFilter.matchesAll(record, filters)) {
                result.add(record);
            }
        }
        return result;
    }

    public static DynamicObject save(DynamicObject object) {
        assignIds(object);
        String entity = object.getEntityName();
        List<DynamicObject> records = records(entity);
        DynamicObject stored = object.copy();
        boolean replaced = false;
        for (int i = 0; i < records.size(); i++) {
            if (same(records.get(i).getPkValue(), object.getPkValue())) {
                records.set(i, stored);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            records.add(stored);
        }
        CHANGES.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(object.getPkValue(), stored);
        return object;
    }

    public static boolean delete(String entity, Object pk) {
        List<DynamicObject> records = records(entity);
        for (int i = 0; i < records.size(); i++) {
            if (same(records.get(i).getPkValue(), pk)) {
                Object id = records.remove(i).getPkValue();
                CHANGES.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(id, null);
                return true;
            }
        }
        return false;
    }

    public static long newId() {
        return nextId++;
    }

    private static void assignIds(DynamicObject object) {
        if (object.getPkValue() == null || isZero(object.getPkValue())) {
            object.set("id", newId());
        }
        for (String name : object.names()) {
            Object value = object.get(name);
            if (value instanceof DynamicObjectCollection) {
                int seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (row.get("seq") == null) {
                        row.set("seq", seq);
                    }
                    seq++;
                    assignIds(row);
                }
            }
        }
    }

    /** 实体的属性：已存记录的属性并上给定对象的属性 */
    public static Set<String> propertyNames(String entity, DynamicObject sample) {
        Set<String> names = new LinkedHashSet<>();
        Set<String> lower = new LinkedHashSet<>();
        List<DynamicObject> all = new ArrayList<>(DATA.getOrDefault(entity.toLowerCase(), new ArrayList<>()));
        if (sample != null) {
            all.add(sample);
        }
        for (DynamicObject record : all) {
            for (String name : record.names()) {
                if (lower.add(name.toLowerCase())) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    public static boolean isZero(Object value) {
        return value instanceof Number && ((Number) value).longValue() == 0L && !(value instanceof BigDecimal)
                || "0".equals(value) || "".equals(value);
    }

    /** 主键、编码之类的相等：数值按数值比，其余按文本比 */
    public static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return compare(a, b) == 0;
    }

    public static int compare(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        if (a instanceof ILocaleString) {
            a = a.toString();
        }
        if (b instanceof ILocaleString) {
            b = b.toString();
        }
        if (a instanceof Date || b instanceof Date) {
            Date x = toDate(a);
            Date y = toDate(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(truth(a), truth(b));
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static boolean truth(Object value) {
        return Boolean.TRUE.equals(value) || "1".equals(String.valueOf(value)) || "true".equalsIgnoreCase(String.valueOf(value));
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && ((String) value).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) value);
        }
        return null;
    }

    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            if (text.length() == pattern.length()) {
                try {
                    return new SimpleDateFormat(pattern).parse(text);
                } catch (ParseException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** 运行报告的 changes：每个实体保存后的记录与删除的主键 */
    public static Map<String, Object> changes() {
        Map<String, Object> report = new LinkedHashMap<>();
        for (Map.Entry<String, Map<Object, DynamicObject>> e : CHANGES.entrySet()) {
            List<Object> saved = new ArrayList<>();
            List<Object> deleted = new ArrayList<>();
            for (Map.Entry<Object, DynamicObject> change : e.getValue().entrySet()) {
                if (change.getValue() == null) {
                    deleted.add(change.getKey());
                } else {
                    saved.add(toJson(change.getValue(), true));
                }
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            if (!saved.isEmpty()) {
                entry.put("saved", saved);
            }
            if (!deleted.isEmpty()) {
                entry.put("deleted", deleted);
            }
            report.put(e.getKey(), entry);
        }
        return report;
    }

    /** 记录转成报告里的 JSON；基础资料只写主键、编码、名称 */
    public static Object toJson(Object value, boolean full) {
        if (value instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                rows.add(toJson(row, true));
            }
            return rows;
        }
        if (value instanceof DynamicObject) {
            DynamicObject object = (DynamicObject) value;
            Map<String, Object> json = new LinkedHashMap<>();
            for (String name : object.names()) {
                if (full || "id".equalsIgnoreCase(name) || "number".equalsIgnoreCase(name) || "name".equalsIgnoreCase(name)) {
                    json.put(name, toJson(object.get(name), false));
                }
            }
            return json;
        }
        if (value instanceof ILocaleString) {
            return value.toString();
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value;
    }
}
