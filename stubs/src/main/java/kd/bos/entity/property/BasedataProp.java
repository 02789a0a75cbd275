// Stand-in for the Kingdee platform's BasedataProp: a property referring to a basedata record.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    public BasedataProp(String name, int ordinal) {
        super(name, ordinal);
    }
}
