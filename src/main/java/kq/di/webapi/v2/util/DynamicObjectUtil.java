/*
 * Looks up one record of a form by number, primary key or organization number, and finds or prunes
 * rows of an entry collection. Each lookup loads with one equality filter and a select list of all
 * the form's fields from ObjectValueUtil.getAllFields, then returns the first loaded object or
 * null. The entry methods match a row either by a plain string field or, when isBD is true, by the
 * "number" of the object that the field references.
 */
package kq.di.webapi.v2.util;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

public class DynamicObjectUtil {
    /**
     * 根据编码查询单据行数据
     * */
    public static DynamicObject getDynamicObjectByNumber(String formId,String number){

        //字段列表
        String selectProperties = ObjectValueUtil.getAllFields(formId);

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(
                formId,
                selectProperties,
                new QFilter[] { new QFilter("number", "=", number) });
        DynamicObject bill = null;
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            // 基础资料只取第一个
            bill = dynamicObjects[0];
        }
        return bill;
    }

    /**
     * 根据主键id查询单据行数据
     * */
    public static DynamicObject getDynamicObjectById(String formId,Long id){

        //字段列表
        String selectProperties = ObjectValueUtil.getAllFields(formId);

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(
                formId,
                selectProperties,
                new QFilter[] { new QFilter("id", "=", id) });
        DynamicObject bill = null;
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            // 基础资料只取第一个
            bill = dynamicObjects[0];
        }
        return bill;
    }

    /**
     * 根据业务组织编码查询组织
     * */
    public static DynamicObject getDynamicObjectByOrgNumber(String formId,String number){

        //字段列表
        String selectProperties = ObjectValueUtil.getAllFields(formId);

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(
                formId,
                selectProperties,
                new QFilter[] { new QFilter("org.number", "=", number) });
        DynamicObject bill = null;
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            // 基础资料只取第一个
            bill = dynamicObjects[0];
        }
        return bill;
    }


    /**
     * Returns the first row of dynColl, in index order, whose field equals value. A null or empty
     * value returns null without scanning. With isBD true, a row whose reference is null never
     * matches.
     */
    public static DynamicObject   getEntryDynamicObjectByField(DynamicObjectCollection dynColl,String fieldName,String value ,boolean isBD ){
        if(StringUtils.isEmpty(value)){
            return null;
        }
        int size = dynColl.size();
        for(int i = 0; i < size; i++){
            DynamicObject entry  = dynColl.get(i);
            if(isBD){
                DynamicObject bdObj = entry.getDynamicObject(fieldName);
                if( bdObj != null && value.equals(bdObj.getString("number")) ){
                    return entry;
                }
            }else{
                if( value.equals( entry.getString(fieldName)) ){
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Removes from entryColl, in place, every row whose key is not in numberSet. The key is the
     * referenced object's "number" when isBD is true, and the field's string value otherwise.
     */
    public static void removeEntry(DynamicObjectCollection entryColl,Set<String> numberSet,String fieldName,boolean isBD) {

        // Walks from the last index down so that removing row i does not shift the rows still to
        // be visited.
        for( int i = entryColl.size() - 1; i >= 0; i-- ){
            DynamicObject entryObj = entryColl.get(i);
            // Rows whose field is null are kept whatever numberSet holds.
            if( entryObj.get(fieldName) != null){
                if(isBD){
                    DynamicObject bdObj = entryObj.getDynamicObject(fieldName);
                    if(bdObj!=null && !numberSet.contains(bdObj.getString("number"))){
                        entryColl.remove(i);
                    }
                }else{
                    String entryId = entryObj.getString(fieldName);
                    if(!numberSet.contains(entryId)){
                        entryColl.remove(i);
                    }
                }
            }
        }
    }
}
