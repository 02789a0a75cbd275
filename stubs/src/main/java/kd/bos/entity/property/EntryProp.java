// Stand-in for the Kingdee platform's EntryProp: the property of an entry (its rows).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty implements ICollectionProperty {
    public EntryProp(String name, int ordinal) {
        super(name, ordinal);
    }
}
