// Stand-in for the Kingdee platform's DynamicObjectCollection: the rows of an entry.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final String entryName;
    private DynamicObject parent;

    public DynamicObjectCollection() {
        this("", null);
    }

    public DynamicObjectCollection(String entryName, DynamicObject parent) {
        this.entryName = entryName;
        this.parent = parent;
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this(type.getName(), parent instanceof DynamicObject ? (DynamicObject) parent : null);
    }

    public String getEntryName() {
        return entryName;
    }

    public DynamicObject getParent() {
        return parent;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
        for (DynamicObject row : this) {
            row.setParent(parent);
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return new DynamicObjectType(entryName, isEmpty() ? new DynamicObject(entryName) : get(0));
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(entryName);
        add(row);
        return row;
    }

    @Override
    public boolean add(DynamicObject row) {
        row.setParent(parent);
        return super.add(row);
    }

    @Override
    public void add(int index, DynamicObject row) {
        row.setParent(parent);
        super.add(index, row);
    }

    public int getRowCount() {
        return size();
    }

    DynamicObjectCollection copy(DynamicObject newParent) {
        DynamicObjectCollection copy = new DynamicObjectCollection(entryName, newParent);
        for (DynamicObject row : this) {
            copy.add(row.copy());
        }
        return copy;
    }
}
