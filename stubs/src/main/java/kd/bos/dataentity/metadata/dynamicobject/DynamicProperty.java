// Stand-in for the Kingdee platform's DynamicProperty: a property known from the values records carry.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    /** 属性名（小写）的全局序号，使 getOrdinal 在各行、各次取类型时一致 */
    private static final java.util.List<String> ORDINALS = new java.util.ArrayList<>();
    private final String name;
    private final int ordinal;

    public DynamicProperty(String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;
    }

    public static synchronized int ordinalOf(String name) {
        if (!ORDINALS.contains(name.toLowerCase())) {
            ORDINALS.add(name.toLowerCase());
        }
        return ORDINALS.indexOf(name.toLowerCase());
    }

    public static synchronized String nameOf(int ordinal) {
        return ordinal >= 0 && ordinal < ORDINALS.size() ? ORDINALS.get(ordinal) : null;
    }

    public String getName() {
        return name;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
