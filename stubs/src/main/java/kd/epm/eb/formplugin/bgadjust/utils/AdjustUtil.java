// Stand-in for the Kingdee platform's AdjustUtil: the kind of the model an adjustment bill works on.
package kd.epm.eb.formplugin.bgadjust.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.model.utils.ModelUtil;

public class AdjustUtil {
    public static boolean isBGModel(Long modelId) {
        return ModelUtil.isBGModel(modelId);
    }

    /** 费用预算模型 */
    public static boolean isEB(IFormView view, Long modelId) {
        DynamicObject model = BusinessDataServiceHelper.loadSingle(modelId, "epm_model");
        return model != null && ApplicationTypeEnum.EB.getIndex().equals(model.getString("reporttype"));
    }
}
