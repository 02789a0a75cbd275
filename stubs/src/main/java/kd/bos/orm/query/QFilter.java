// Stand-in for the Kingdee platform's QFilter: a condition on a (dotted) property, evaluated against the in-memory store.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    /** and/or 追加的条件：{"and"|"or", QFilter} */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public static boolean matchesAll(DynamicObject record, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.matches(record)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** 从左到右求值：and、or 按追加的次序 */
    public boolean matches(DynamicObject record) {
        boolean result = test(record);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).matches(record);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean test(DynamicObject record) {
        if ("1".equals(property) && value != null) {
            return Store.same(1, value) == "=".equals(cp);
        }
        List<Object> found = new ArrayList<>();
        collect(record, property.toLowerCase(), found);
        boolean negative = "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp) || "not like".equals(cp);
        if (negative) {
            for (Object v : found) {
                if (!compare(v, cp.replace("not ", "").replace("!=", "=").replace("<>", "="))) {
                    continue;
                }
                return false;
            }
            return true;
        }
        for (Object v : found) {
            if (compare(v, cp)) {
                return true;
            }
        }
        return false;
    }

    /** 取路径上的值；经过分录时取每一行 */
    private static void collect(Object current, String path, List<Object> found) {
        if (current instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) current;
            if (rows.isEmpty()) {
                found.add(null);
            }
            for (DynamicObject row : rows) {
                collect(row, path, found);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            found.add(null);
            return;
        }
        DynamicObject object = (DynamicObject) current;
        if (object.containsProperty(path) || path.indexOf('.') < 0) {
            found.add(object.get(path));
            return;
        }
        int dot = path.indexOf('.');
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object next = object.get(head);
        if (next == null && "id".equals(rest)) {
            found.add(object.get(head + "_id"));
            return;
        }
        collect(next, rest, found);
    }

    private boolean compare(Object actual, String op) {
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        switch (op) {
            case "is null":
                return actual == null || "".equals(actual.toString().trim()) || Store.isZero(actual);
            case "is not null":
                return !(actual == null || "".equals(actual.toString().trim()) || Store.isZero(actual));
            case "in":
                for (Object v : values()) {
                    if (Store.same(actual, v)) {
                        return true;
                    }
                }
                return false;
            case "like":
                return actual != null && like(actual.toString(), String.valueOf(value));
            default:
                break;
        }
        if (actual == null || value == null) {
            return "=".equals(op) && actual == value;
        }
        int c = Store.compare(actual, value);
        switch (op) {
            case "=":
                return c == 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            default:
                throw new IllegalArgumentException("QFilter operator not supported: " + op);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        return Arrays.asList(value);
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
        for (Object[] nest : nests) {
            text.insert(0, "(").append(") ").append(nest[0]).append(" (").append(nest[1]).append(")");
        }
        return text.toString();
    }
}
