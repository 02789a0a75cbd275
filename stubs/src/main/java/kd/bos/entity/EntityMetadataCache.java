// Stand-in for the Kingdee platform's EntityMetadataCache: the entity type built from the store's records.
package kd.bos.entity;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return new MainEntityType(entityNumber);
    }
}
