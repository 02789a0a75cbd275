// Stand-in for the Kingdee platform's MainEntityType: an entity's type, its fields those its stored records carry (entry fields included).
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }

    /** 应用：实体标识下划线前的部分（er_dailyapplybill -> er） */
    public String getAppId() {
        int at = getName().indexOf('_');
        return at > 0 ? getName().substring(0, at) : getName();
    }

    /** 全部字段（表头与分录），按字段名 */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (ControlAp<?> item : new FormMetadata(getName()).getItems()) {
            if (item instanceof FieldAp) {
                fields.put(item.getKey(), new DynamicProperty(item.getKey(), fields.size()));
            }
        }
        return fields;
    }
}
