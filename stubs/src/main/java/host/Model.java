// The stand-in host's form model: IDataModel over one record (the bill) with its entries; value changes fire the plug-ins' events through host.View.
package host;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.bill.BillModel;

public class Model extends BillModel {
    private final String entity;
    private final DynamicObject data;
    /** 新增分录行的默认值：分录 -> {字段: 值}（表单设计器里的缺省值） */
    private final JSONObject defaults;
    private final Map<String, Integer> focus = new HashMap<>();
    private View view;
    private int init;
    private int depth;

    public Model(String entity, DynamicObject data, JSONObject defaults) {
        this.entity = entity;
        this.data = data;
        this.defaults = defaults == null ? new JSONObject() : defaults;
        for (String name : data.names()) {
            if (data.get(name) instanceof DynamicObjectCollection) {
                renumber((DynamicObjectCollection) data.get(name));
            }
        }
    }

    void setView(View view) {
        this.view = view;
    }

    public String getEntity() {
        return entity;
    }

    /** 字段所在的分录；表头字段为 null（按本单、已存的同实体记录和分录缺省值判断） */
    public String entryOf(String key) {
        if (data.containsProperty(key) && !(data.get(key) instanceof DynamicObjectCollection)) {
            return null;
        }
        String entry = entryIn(data, key);
        for (DynamicObject record : Store.records(entity)) {
            if (entry != null || record.containsProperty(key)) {
                break;
            }
            entry = entryIn(record, key);
        }
        for (String name : defaults.keySet()) {
            if (entry == null && defaults.getJSONObject(name).containsKey(key)) {
                entry = name;
            }
            // 缺省值里以 * 结尾的键是一组字段的前缀（如 adjbudgetdata*），值不用
            for (String field : defaults.getJSONObject(name).keySet()) {
                if (entry == null && field.endsWith("*") && key.toLowerCase().startsWith(field.substring(0, field.length() - 1).toLowerCase())) {
                    entry = name;
                }
            }
        }
        return entry;
    }

    /** 分录的字段：各行带的字段与缺省值里的字段 */
    public java.util.Set<String> entryFields(String entry) {
        java.util.Set<String> fields = new java.util.LinkedHashSet<>();
        for (DynamicObject row : getEntryEntity(entry)) {
            for (String name : row.names()) {
                fields.add(name);
            }
        }
        JSONObject values = defaults.getJSONObject(entry);
        for (String field : values == null ? new java.util.HashSet<String>() : values.keySet()) {
            if (!field.endsWith("*")) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static String entryIn(DynamicObject object, String key) {
        for (String name : object.names()) {
            if (object.get(name) instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) object.get(name)) {
                    if (row.containsProperty(key)) {
                        return name;
                    }
                    String sub = entryIn(row, key);
                    if (sub != null) {
                        return sub;
                    }
                }
            }
        }
        return null;
    }

    public boolean isEntry(String key) {
        if (data.get(key) instanceof DynamicObjectCollection || defaults.containsKey(key)) {
            return true;
        }
        for (DynamicObject record : Store.records(entity)) {
            if (record.get(key) instanceof DynamicObjectCollection) {
                return true;
            }
        }
        return false;
    }

    /** 表单认识的字段或分录 */
    public boolean knows(String key) {
        if (data.containsProperty(key) || entryOf(key) != null || isEntry(key)) {
            return true;
        }
        for (DynamicObject record : Store.records(entity)) {
            if (record.containsProperty(key)) {
                return true;
            }
        }
        return false;
    }

    /** 基础资料字段引用的实体；不是基础资料字段时为 null */
    public String refEntity(String key) {
        String entry = entryOf(key);
        String ref = Store.refEntity(entry == null ? entity : entry, key);
        if (ref == null && entry != null) {
            ref = refIn(data.getDynamicObjectCollection(entry), key);
            for (DynamicObject record : Store.records(entity)) {
                if (ref == null && record.get(entry) instanceof DynamicObjectCollection) {
                    ref = refIn((DynamicObjectCollection) record.get(entry), key);
                }
            }
        }
        return ref;
    }

    private static String refIn(DynamicObjectCollection rows, String key) {
        for (DynamicObject row : rows) {
            if (row.get(key) instanceof DynamicObject) {
                return ((DynamicObject) row.get(key)).getEntityName();
            }
        }
        return null;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    /** 分录字段：row 为 -1 时取焦点行 */
    @Override
    public Object getValue(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return data.get(key);
        }
        int index = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        DynamicObject target = getEntryRowEntity(entry, index);
        return target == null ? null : target.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    /** 赋值；值有变且不在 beginInit 中时触发插件的 propertyChanged。基础资料可给主键，按主键装入记录 */
    @Override
    public void setValue(String key, Object value, int row) {
        String entry = entryOf(key);
        int index = entry == null ? 0 : row < 0 ? getEntryCurrentRowIndex(entry) : row;
        DynamicObject target = entry == null ? data : getEntryEntity(entry).get(index);
        Object old = target.get(key);
        if (value != null && !(value instanceof DynamicObject) && !(value instanceof java.util.Collection)) {
            String ref = refEntity(key);
            if (ref != null) {
                value = Store.find(ref, value);
            }
        }
        target.set(key, value);
        Object now = target.get(key);
        if (init > 0 || old == null && now == null || old != null && now != null && Store.same(old, now)) {
            return;
        }
        target.getDataEntityState().setBizChanged(key, true);
        if (++depth > 30) {
            throw new IllegalStateException("propertyChanged keeps changing " + key);
        }
        try {
            PropertyChangedArgs args = new PropertyChangedArgs(new DynamicProperty(key, 0),
                    new ChangeData[]{new ChangeData(target, index, old, now)});
            for (AbstractFormPlugin plugin : view.plugins()) {
                plugin.propertyChanged(args);
            }
        } finally {
            depth--;
        }
    }

    @Override
    public int createNewEntryRow(String entry) {
        return batchCreateNewEntryRow(entry, 1)[0];
    }

    /** 新增分录行（带缺省值与 seq），触发 afterAddRow */
    @Override
    public int[] batchCreateNewEntryRow(String entry, int count) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        RowDataEntity[] added = new RowDataEntity[count];
        int[] indexes = new int[count];
        JSONObject values = defaults.getJSONObject(entry) == null ? new JSONObject() : defaults.getJSONObject(entry);
        for (int i = 0; i < count; i++) {
            DynamicObject row = rows.addNew();
            for (String field : values.keySet()) {
                if (field.endsWith("*")) {
                    continue;
                }
                row.set(field, Store.plain(values.get(field)));
            }
            row.set("seq", rows.size());
            indexes[i] = rows.size() - 1;
            added[i] = new RowDataEntity(indexes[i], row);
        }
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(new DynamicProperty(entry, 0), added);
        for (AbstractFormPlugin plugin : view.plugins()) {
            plugin.afterAddRow(args);
        }
        return indexes;
    }

    @Override
    public void deleteEntryRow(String entry, int row) {
        deleteEntryRows(entry, new int[]{row});
    }

    /** 删除分录行（重排 seq），触发 afterDeleteRow */
    @Override
    public void deleteEntryRows(String entry, int[] rows) {
        DynamicObjectCollection entries = getEntryEntity(entry);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < entries.size() && (i == sorted.length - 1 || sorted[i] != sorted[i + 1])) {
                entries.remove(sorted[i]);
            }
        }
        renumber(entries);
        AfterDeleteRowEventArgs args = new AfterDeleteRowEventArgs(new DynamicProperty(entry, 0), rows);
        for (AbstractFormPlugin plugin : view.plugins()) {
            plugin.afterDeleteRow(args);
        }
    }

    /** 清空分录，触发 afterDeleteEntry */
    @Override
    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
        AfterDeleteEntryEventArgs args = new AfterDeleteEntryEventArgs(new DynamicProperty(entry, 0));
        for (AbstractFormPlugin plugin : view.plugins()) {
            plugin.afterDeleteEntry(args);
        }
    }

    private static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        String parent = data.get(entry) instanceof DynamicObjectCollection ? null : entryIn(data, entry);
        DynamicObject parentRow = parent == null ? null : getEntryRowEntity(parent, getEntryCurrentRowIndex(parent));
        if (parentRow != null) {
            // 子分录：父分录焦点行下的行
            return parentRow.getDynamicObjectCollection(entry);
        }
        return data.getDynamicObjectCollection(entry);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int row) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    /** 焦点行：事件给的行或 selectRows 设的行，缺省为首行；无行时为 -1 */
    @Override
    public int getEntryCurrentRowIndex(String entry) {
        int size = getEntryRowCount(entry);
        int row = focus.getOrDefault(entry.toLowerCase(), 0);
        return Math.min(row, size - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entry, int row) {
        focus.put(entry.toLowerCase(), row);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * The includeEntry argument is ignored in this stub, which always returns the same record with
     * all its entries. On the platform, the argument decides whether entry data is included.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    /**
     * This stub builds a new MainEntityType that carries only the entity name, unlike the
     * platform, whose entity type also carries the form's field metadata.
     */
    @Override
    public MainEntityType getDataEntityType() {
        return new MainEntityType(entity);
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return knows(key) ? new DynamicProperty(key, 0) : null;
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init = Math.max(0, init - 1);
    }
}
