// Stand-in for the Kingdee platform's PayeeServiceHelper: a user's default payee account (er_payeer) and the default payment mode (er_paymode), from the store.
package kd.fi.er.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PayeeServiceHelper {
    /** 用户的默认收款账户：er_payeer 中 payer 为该用户、isdefault 为真的记录 */
    public static DynamicObject getDefaultAccount(Long userId) {
        QFilter filter = new QFilter("payer.id", "=", userId).and("isdefault", "=", true);
        return BusinessDataServiceHelper.loadSingle("er_payeer", "", filter.toArray());
    }

    /** 默认支付方式：er_paymode 中 isdefault 为真的记录 */
    public static DynamicObject getDefaultPayMode() {
        return BusinessDataServiceHelper.loadSingle("er_paymode", "", new QFilter("isdefault", "=", true).toArray());
    }
}
