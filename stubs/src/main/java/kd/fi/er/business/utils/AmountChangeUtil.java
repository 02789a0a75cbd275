// Stand-in for the Kingdee platform's AmountChangeUtil: the rate from the bill's currency to an account currency (1 when equal, else bd_exrate: orgcur, cur, excval).
package kd.fi.er.business.utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AmountChangeUtil {
    public static Map<String, Object> getCurrentEntryExchangeRate(Long currencyId, IDataModel model) {
        Map<String, Object> result = new HashMap<>();
        Long billCurrency = ErCommonUtils.getPk(model.getValue("currency"));
        result.put("quoteType", "0");
        if (currencyId.equals(billCurrency)) {
            result.put("exchangeRate", BigDecimal.ONE);
        } else {
            DynamicObject rate = QueryServiceHelper.queryOne("bd_exrate", "excval",
                    new QFilter("orgcur.id", "=", billCurrency).and("cur.id", "=", currencyId).toArray());
            result.put("exchangeRate", rate == null ? null : rate.getBigDecimal("excval"));
        }
        return result;
    }
}
