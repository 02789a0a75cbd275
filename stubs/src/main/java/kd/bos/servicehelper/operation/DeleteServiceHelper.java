// Stand-in for the Kingdee platform's DeleteServiceHelper: deletes matching records from the in-memory store.
package kd.bos.servicehelper.operation;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entity, QFilter[] filters) {
        int count = 0;
        for (DynamicObject record : Store.select(entity, filters)) {
            if (Store.delete(entity, record.getPkValue())) {
                count++;
            }
        }
        return count;
    }
}
