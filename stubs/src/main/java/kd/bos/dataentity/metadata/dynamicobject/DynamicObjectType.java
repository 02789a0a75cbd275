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
            properties.add(new DynamicProperty(property, properties.size()));
        }
        return properties;
    }
}
