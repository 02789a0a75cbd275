// Stand-in for the Kingdee platform's DynamicObjectType: an entity type whose properties are those its records carry.
package kd.bos.dataentity.metadata.dynamicobject;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {
    private final String name;
    private final DynamicObject sample;

    public DynamicObjectType(String name) {
        this(name, null);
    }

    public DynamicObjectType(String name, DynamicObject sample) {
        this.name = name;
        this.sample = sample;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        for (String property : Store.propertyNames(name, sample)) {
            Object value = sample == null ? null : sample.get(property);
            int ordinal = DynamicProperty.ordinalOf(property);
            properties.add(value instanceof kd.bos.dataentity.entity.DynamicObjectCollection ? new kd.bos.entity.property.EntryProp(property, ordinal)
                    : value instanceof DynamicObject ? new kd.bos.entity.property.BasedataProp(property, ordinal) : new DynamicProperty(property, ordinal));
        }
        return properties;
    }
}
