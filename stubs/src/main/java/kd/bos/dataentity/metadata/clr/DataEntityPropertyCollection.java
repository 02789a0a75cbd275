// Stand-in for the Kingdee platform's DataEntityPropertyCollection: the properties of an entity type, by name.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty property : this) {
            if (property.getName().equalsIgnoreCase(name)) {
                return property;
            }
        }
        return null;
    }

    /**
     * In this stub onlyDbProperty is ignored and every collection property is returned, whereas
     * the platform's method honours the flag.
     */
    public java.util.List<kd.bos.dataentity.metadata.ICollectionProperty> getCollectionProperties(boolean onlyDbProperty) {
        java.util.List<kd.bos.dataentity.metadata.ICollectionProperty> entries = new java.util.ArrayList<>();
        for (IDataEntityProperty property : this) {
            if (property instanceof kd.bos.dataentity.metadata.ICollectionProperty) {
                entries.add((kd.bos.dataentity.metadata.ICollectionProperty) property);
            }
        }
        return entries;
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }
}
