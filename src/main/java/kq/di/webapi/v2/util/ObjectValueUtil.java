/*
 * Builds the comma-separated select list that the loaders pass to BusinessDataServiceHelper.load,
 * by walking the form's runtime metadata to name its header fields, its entry fields and each
 * entry's id.
 */
package kq.di.webapi.v2.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;

public class ObjectValueUtil {

    public static String getAllFields(String formId){

        final MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
        final FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(entityType.getName(), MetaCategory.Form), MetaCategory.Form);
        final List<ControlAp<?>> items = formMeta.getItems();
        List<String> fieldList = new ArrayList<String>();
        fieldList.add("id");
        // Names follow the order of getItems, after a leading "id". For example, field "kq_theme",
        // entry "e1" and its field "qty" give "id,kq_theme,e1.id,e1.qty". Items that are neither
        // fields nor entries are skipped.
        for (ControlAp<?> item : items) {
            if(item instanceof FieldAp){
                // An entry field is prefixed with the key of the control whose id is its parent
                // id.
                if(item instanceof EntryFieldAp){
                    final String name = item.getKey();
                    final String parentId = ((EntryFieldAp)item).getParentId();
                    final ControlAp<?> parentItem = formMeta.getItem(parentId);
                    final String parentName = parentItem.getKey();
                    fieldList.add(parentName+"."+name);
                }else{
                    final String name = item.getKey();
                    fieldList.add(name);
                }
            }else if(item instanceof EntryAp){
                String entry = item.getKey();
                fieldList.add( entry+".id");
            }
        }
        return String.join(",",fieldList);
    }
}
