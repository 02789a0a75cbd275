// Stand-in for the Kingdee platform's ModelUtil: the kind of an EPM model (epm_model.reporttype) and the model filter of an application.
package kd.epm.eb.model.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.enums.ApplicationTypeEnum;

public class ModelUtil {
    public static boolean isBGModel(Long modelId) {
        DynamicObject model = BusinessDataServiceHelper.loadSingle(modelId, "epm_model");
        return model != null && ApplicationTypeEnum.BG.getIndex().equals(model.getString("reporttype"));
    }

    /** 费用预算应用（eb）只选费用预算模型，其余应用选全面预算模型 */
    public static QFilter getModelQfilterByApp(IFormView view) {
        String appId = view.getFormShowParameter().getAppId();
        return new QFilter("reporttype", "=", "eb".equals(appId) ? ApplicationTypeEnum.EB.getIndex() : ApplicationTypeEnum.BG.getIndex());
    }
}
