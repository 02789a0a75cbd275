// Stand-in for the Kingdee platform's ListConstructorHelper: the bank-account lists of a supplier, customer (their entry_bank rows) or funds org (am_accountbank).
package kd.fi.er.business.servicehelper;

import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class ListConstructorHelper {
    public static ListShowParameter getSupplierBankInfoShowParameter(Long supplierId) {
        return bankList("bd_supplier", new QFilter("id", "=", supplierId));
    }

    public static ListShowParameter getCustomerBankInfoShowParameter(Long customerId) {
        return bankList("bd_customer", new QFilter("id", "=", customerId));
    }

    public static ListShowParameter getCasOrgBankInfoShowParameter(Long orgId) {
        return bankList("am_accountbank", new QFilter("company", "=", orgId));
    }

    private static ListShowParameter bankList(String entity, QFilter filter) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(entity);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.getListFilterParameter().getQFilters().add(filter);
        return parameter;
    }
}
