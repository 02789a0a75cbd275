// Stand-in for the Kingdee platform's DatasetServiceHelper: data sets (epm_dataset records) of a business model.
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DatasetServiceHelper {
    private static final DatasetServiceHelper INSTANCE = new DatasetServiceHelper();

    public static DatasetServiceHelper getInstance() {
        return INSTANCE;
    }

    public List<Long> getDataSetIdByBizModelId(Long bizModelId) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("epm_dataset", "id", new QFilter[]{new QFilter("bizmodel", "=", bizModelId)})) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }
}
