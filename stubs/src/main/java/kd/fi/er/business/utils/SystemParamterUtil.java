// Stand-in for the Kingdee platform's SystemParamterUtil: company parameters of the expense module, read from the store (er_companyparam: company, isgetaccountcurrency).
package kd.fi.er.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class SystemParamterUtil {
    /** 收款账号币别是否取收款人的币别："1" 是，"0" 否（未设时） */
    public static String isgetaccountcurrency(Long companyId) {
        DynamicObject param = QueryServiceHelper.queryOne("er_companyparam", "isgetaccountcurrency",
                new QFilter("company.id", "=", companyId).toArray());
        return param == null || param.getString("isgetaccountcurrency") == null ? "0" : param.getString("isgetaccountcurrency");
    }
}
