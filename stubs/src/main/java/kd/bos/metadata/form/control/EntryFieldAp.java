// Stand-in for the Kingdee platform's EntryFieldAp: a field control inside an entry grid.
package kd.bos.metadata.form.control;

public class EntryFieldAp extends FieldAp {
    private final String parentId;

    public EntryFieldAp(String id, String key, String parentId) {
        super(id, key);
        this.parentId = parentId;
    }

    public String getParentId() {
        return parentId;
    }
}
