// Stand-in for the Kingdee platform's MulBasedataDynamicObjectCollection: the value of a multi-basedata field, rows holding fbasedataid.
package kd.bos.dataentity.entity;

import java.util.Collection;

import host.Store;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {

    public MulBasedataDynamicObjectCollection(String field, DynamicObject parent) {
        super(field, parent);
    }

    /** 按主键换成另一组所选资料：资料的实体取已有行的 fbasedataid，否则取场景 refs 里该字段的实体 */
    MulBasedataDynamicObjectCollection withPks(Collection<?> pks, String owner) {
        String ref = isEmpty() || get(0).getDynamicObject("fbasedataid") == null
                ? Store.refEntity(owner, getEntryName()) : get(0).getDynamicObject("fbasedataid").getEntityName();
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(getEntryName(), getParent());
        for (Object pk : pks) {
            rows.addNew().set("fbasedataid", Store.find(ref, Store.plain(pk)));
        }
        return rows;
    }

    @Override
    DynamicObjectCollection copy(DynamicObject newParent) {
        DynamicObjectCollection copy = new MulBasedataDynamicObjectCollection(getEntryName(), newParent);
        for (DynamicObject row : this) {
            copy.add(row.copy());
        }
        return copy;
    }
}
