// Stand-in for the Kingdee platform's DynamicObject: a record whose values are held by property name, case-insensitively.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, String> names = new LinkedHashMap<>();
    private DynamicObject parent;
    private DataEntityState state;

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject(DynamicObjectType type) {
        this(type.getName());
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObjectType getDataEntityType() {
        return new DynamicObjectType(entityName, this);
    }

    public DataEntityState getDataEntityState() {
        if (state == null) {
            state = new DataEntityState();
        }
        return state;
    }

    public Object getParent() {
        return parent;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    /** 属性名（保留首次出现的大小写） */
    public Iterable<String> names() {
        return names.values();
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name.toLowerCase());
    }

    public Object getPkValue() {
        return get("id");
    }

    /**
     * Names are matched case-insensitively here, a dotted path follows the first row of a
     * collection, and an unknown name gives null, whereas the platform resolves every name against
     * the properties its entity type declares.
     */
    public Object get(String name) {
        String key = name.toLowerCase();
        if (values.containsKey(key)) {
            return values.get(key);
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(key.substring(0, dot));
            if (head instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) head;
                head = rows.isEmpty() ? null : rows.get(0);
            }
            return head instanceof DynamicObject ? ((DynamicObject) head).get(key.substring(dot + 1)) : null;
        }
        if (key.endsWith("_id")) {
            Object ref = values.get(key.substring(0, key.length() - 3));
            if (ref instanceof DynamicObject) {
                return ((DynamicObject) ref).getPkValue();
            }
        }
        return null;
    }

    public Object get(int index) {
        int i = 0;
        for (Object value : values.values()) {
            if (i++ == index) {
                return value;
            }
        }
        return null;
    }

    public void set(String name, Object value) {
        String key = name.toLowerCase();
        if (values.get(key) instanceof MulBasedataDynamicObjectCollection && !(value instanceof DynamicObjectCollection)) {
            // 多选基础资料：置空为不选，给主键列表为选这些资料
            MulBasedataDynamicObjectCollection current = (MulBasedataDynamicObjectCollection) values.get(key);
            value = current.withPks(value instanceof java.util.Collection ? (java.util.Collection<?>) value : new java.util.ArrayList<>(), entityName);
        }
        value = Store.typed(name, value);
        if (key.endsWith("_id") && !values.containsKey(key)) {
            String field = name.substring(0, name.length() - 3);
            if (values.get(field.toLowerCase()) instanceof DynamicObject || Store.refEntity(entityName, field) != null) {
                set(field, value);
                return;
            }
        }
        if (value != null && !(value instanceof DynamicObject) && !(value instanceof DynamicObjectCollection)) {
            String ref = values.get(key) instanceof DynamicObject ? ((DynamicObject) values.get(key)).getEntityName() : null;
            if (ref == null) {
                ref = Store.refEntity(entityName, name);
            }
            if (ref != null) {
                value = Store.find(ref, value);
            }
        }
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        if (value instanceof String && values.get(key) instanceof LocaleString) {
            value = new LocaleString((String) value);
        }
        // Any name is accepted and stored here, so a mistyped field is kept silently; the
        // platform's object only holds properties its entity type declares.
        values.put(key, value);
        names.putIfAbsent(key, name);
    }

    /** 原样写入，不解析基础资料（查询结果行用） */
    public void put(String name, Object value) {
        values.put(name.toLowerCase(), value);
        names.putIfAbsent(name.toLowerCase(), name);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : new BigDecimal(value.toString().trim()).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(value.toString().trim());
    }

    public Date getDate(String name) {
        return Store.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(name, this);
        if (name.indexOf('.') < 0) {
            values.put(name.toLowerCase(), rows);
            names.putIfAbsent(name.toLowerCase(), name);
        }
        return rows;
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof ILocaleString ? (ILocaleString) value : new LocaleString(value == null ? null : value.toString());
    }

    /** 深拷贝：基础资料、分录一并复制 */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object value = e.getValue();
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).copy();
            } else if (value instanceof DynamicObjectCollection) {
                value = ((DynamicObjectCollection) value).copy(copy);
            }
            copy.values.put(e.getKey(), value);
            copy.names.put(e.getKey(), names.get(e.getKey()));
        }
        return copy;
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
