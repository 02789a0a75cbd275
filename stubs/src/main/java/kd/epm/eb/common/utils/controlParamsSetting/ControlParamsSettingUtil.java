// Stand-in for the Kingdee platform's ControlParamsSettingUtil: the audit-trail member a model's bills read budgets at (epm_ctrlparamsetting records).
package kd.epm.eb.common.utils.controlParamsSetting;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ControlParamsSettingUtil {
    /** 模型的控制参数里设的审计线索成员；未设时为录入数 EntityInput */
    public static String getAuditTrailShow(Long modelId, String formType, boolean isBG) {
        DynamicObject setting = QueryServiceHelper.queryOne("epm_ctrlparamsetting", "audittrail",
                new QFilter[]{new QFilter("model", "=", modelId)});
        return setting == null || setting.getString("audittrail") == null ? "EntityInput" : setting.getString("audittrail");
    }
}
