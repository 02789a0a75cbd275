// Stand-in for the Kingdee platform's BusinessModelServiceHelper: dimension views of a business model (epm_businessmodel's dimviews rows).
package kd.epm.eb.common.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BusinessModelServiceHelper {
    /** 维度编码 -> 视图id */
    public static Map<String, Long> getViewIds(Long bizModelId) {
        Map<String, Long> views = new HashMap<>(16);
        DynamicObject bizModel = BusinessDataServiceHelper.loadSingle(bizModelId, "epm_businessmodel");
        if (bizModel != null) {
            for (DynamicObject row : bizModel.getDynamicObjectCollection("dimviews")) {
                views.put(row.getString("dimension"), row.getLong("view"));
            }
        }
        return views;
    }
}
