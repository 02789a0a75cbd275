// Stand-in for the Kingdee platform's FormMetadata: a form's controls, built from the properties its stored records carry (entries from their rows).
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;

public class FormMetadata {
    private final List<ControlAp<?>> items = new ArrayList<>();

    public FormMetadata(String entity) {
        Map<String, List<DynamicObject>> entries = new LinkedHashMap<>();
        List<String> fields = new ArrayList<>();
        for (DynamicObject record : Store.records(entity)) {
            for (String name : record.names()) {
                Object value = record.get(name);
                if (value instanceof DynamicObjectCollection) {
                    entries.computeIfAbsent(name, k -> new ArrayList<>()).addAll((DynamicObjectCollection) value);
                } else if (!"id".equalsIgnoreCase(name) && !entries.containsKey(name) && !fields.contains(name)) {
                    fields.add(name);
                }
            }
        }
        for (String field : fields) {
            items.add(new FieldAp(field, field));
        }
        for (Map.Entry<String, List<DynamicObject>> entry : entries.entrySet()) {
            String entryId = "entry:" + entry.getKey();
            items.add(new EntryAp(entryId, entry.getKey()));
            List<String> rowFields = new ArrayList<>();
            for (DynamicObject row : entry.getValue()) {
                for (String name : row.names()) {
                    if (!"id".equalsIgnoreCase(name) && !"seq".equalsIgnoreCase(name) && !rowFields.contains(name)) {
                        rowFields.add(name);
                        items.add(new EntryFieldAp(entry.getKey() + "." + name, name, entryId));
                    }
                }
            }
        }
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public ControlAp<?> getItem(String id) {
        for (ControlAp<?> item : items) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }
}
