// Stand-in for the Kingdee platform's MetadataDao: form metadata by id, the id being the entity number.
package kd.bos.metadata.dao;

import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {
    public static String getIdByNumber(String number, MetaCategory category) {
        return number;
    }

    public static FormMetadata readRuntimeMeta(String id, MetaCategory category) {
        return new FormMetadata(id);
    }
}
