// Stand-in for the Kingdee platform's BusinessDataServiceHelper: loads copies of records from the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return load(entity, selectProperties, filters, null);
    }

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters, String orderBy) {
        // selectProperties is ignored, so every field of each matching record comes back, whereas
        // the platform loads only the listed properties; each result is a deep copy, so edits stay
        // out of the store until saved.
        List<DynamicObject> found = Store.select(entity, filters);
        QueryServiceHelper.sort(found, orderBy);
        List<DynamicObject> copies = new ArrayList<>();
        for (DynamicObject record : found) {
            copies.add(record.copy());
        }
        return copies.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> copies = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject record = loadSingle(pk, type.getName());
            if (record != null) {
                copies.add(record);
            }
        }
        return copies.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
        DynamicObject[] found = load(entity, selectProperties, filters);
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        return loadSingle(entity, null, filters);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        for (DynamicObject record : Store.records(entity)) {
            if (Store.same(record.getPkValue(), pk)) {
                return record.copy();
            }
        }
        return null;
    }

    public static DynamicObject loadSingle(Object pk, String entity, String selectProperties) {
        return loadSingle(pk, entity);
    }

    /**
     * There is no cache here; this is the same lookup as loadSingle.
     */
    public static DynamicObject loadSingleFromCache(String entity, String selectProperties, QFilter[] filters) {
        return loadSingle(entity, selectProperties, filters);
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        return loadSingle(entity, null, filters);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    /** 补齐引用数据：存储里的基础资料字段本就持有被引用记录的副本，无需再取 */
    public static void loadRefence(Object[] dataEntities, DynamicObjectType type) {
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }
}
