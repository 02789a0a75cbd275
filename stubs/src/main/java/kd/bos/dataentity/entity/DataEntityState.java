// Stand-in for the Kingdee platform's DataEntityState: change flags of a record (the properties changed by business edits).
package kd.bos.dataentity.entity;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityState {
    /** 有业务修改的属性名（小写） */
    private final Set<String> bizChanged = new LinkedHashSet<>();

    public void setBizChanged(int ordinal, boolean changed) {
        String name = DynamicProperty.nameOf(ordinal);
        if (name != null) {
            setBizChanged(name, changed);
        }
    }

    /** 宿主的模型改值时按属性名标记 */
    public void setBizChanged(String name, boolean changed) {
        if (changed) {
            bizChanged.add(name.toLowerCase());
        } else {
            bizChanged.remove(name.toLowerCase());
        }
    }

    public Set<String> getBizChangedProperties() {
        return bizChanged;
    }
}
