// Stand-in for the Kingdee platform's ExtendedDataEntitySet: the bills a conversion produced, found by entity key.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntitySet {
    private final List<ExtendedDataEntity> entities = new ArrayList<>();

    public void add(DynamicObject dataEntity) {
        entities.add(new ExtendedDataEntity(dataEntity, entities.size()));
    }

    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        List<ExtendedDataEntity> found = new ArrayList<>();
        for (ExtendedDataEntity entity : entities) {
            if (entity.getDataEntity().getEntityName().equalsIgnoreCase(entityKey)) {
                found.add(entity);
            }
        }
        return found.toArray(new ExtendedDataEntity[0]);
    }
}
