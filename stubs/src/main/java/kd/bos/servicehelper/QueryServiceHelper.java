// Stand-in for the Kingdee platform's QueryServiceHelper: flat rows keyed by the selected names, from the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        return query(entity, selectFields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        String[] fields = selectFields.split(",");
        DynamicObjectCollection rows = new DynamicObjectCollection(entity, null);
        for (DynamicObject record : Store.records(entity)) {
            String entry = entryOf(record, fields);
            if (entry == null || record.getDynamicObjectCollection(entry).isEmpty()) {
                if (QFilter.matchesAll(record, filters)) {
                    rows.add(flat(entity, record, fields));
                }
                continue;
            }
            // 选了分录字段：每个分录行一行，条件按该行求值
            for (DynamicObject entryRow : record.getDynamicObjectCollection(entry)) {
                DynamicObject joined = record.copy();
                DynamicObjectCollection only = new DynamicObjectCollection(entry, joined);
                only.add(entryRow.copy());
                joined.set(entry, only);
                if (QFilter.matchesAll(joined, filters)) {
                    rows.add(flat(entity, joined, fields));
                }
            }
        }
        sort(rows, orderBy);
        return rows;
    }

    public static DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Store.select(entity, filters).isEmpty();
    }

    private static String entryOf(DynamicObject record, String[] fields) {
        for (String field : fields) {
            String path = field.trim().split("\\s+")[0];
            int dot = path.indexOf('.');
            if (dot > 0 && record.get(path.substring(0, dot)) instanceof DynamicObjectCollection) {
                return path.substring(0, dot);
            }
        }
        return null;
    }

    private static DynamicObject flat(String entity, DynamicObject record, String[] fields) {
        DynamicObject row = new DynamicObject(entity);
        for (String field : fields) {
            String[] parts = field.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            String alias = parts.length == 3 && "as".equalsIgnoreCase(parts[1]) ? parts[2] : parts[0];
            Object value = record.get(parts[0]);
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof DynamicObjectCollection) {
                continue;
            } else if (value instanceof kd.bos.dataentity.entity.ILocaleString) {
                value = value.toString();
            }
            row.put(alias, value);
        }
        return row;
    }

    /** orderBy 形如 "a desc, b asc" */
    static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> one = (a, b) -> {
                Object x = a.get(words[0]);
                Object y = b.get(words[0]);
                return x == null ? (y == null ? 0 : -1) : (y == null ? 1 : Store.compare(x, y));
            };
            if (words.length > 1 && words[1].toLowerCase().startsWith("desc")) {
                one = one.reversed();
            }
            order = order == null ? one : order.thenComparing(one);
        }
        List<DynamicObject> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        rows.clear();
        rows.addAll(sorted);
    }
}
