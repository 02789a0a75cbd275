// Stand-in for the Kingdee platform's CoreBaseBillServiceHelper: the payee F7 filter (payees of the applier and the bill's other reimbursers).
package kd.fi.er.business.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class CoreBaseBillServiceHelper {
    /** 收款人 F7 只列申请人与其他报销人的收款信息 */
    public static void setPayeeF7Filter(ListShowParameter parameter, DynamicObject applier, Set<Long> reimburserIds) {
        List<Long> users = new ArrayList<>(reimburserIds);
        if (applier != null) {
            users.add(0, (Long) applier.getPkValue());
        }
        parameter.getListFilterParameter().getQFilters().add(new QFilter("payer.id", "in", users));
    }

    /** 单据上的多报销人（多选基础资料 multireimburser 的 fbasedataid） */
    public static Set<Long> getMultiReimburserIdCollection(IFormView view) {
        Set<Long> ids = new LinkedHashSet<>();
        Object value = view.getModel().getValue("multireimburser");
        if (value instanceof List) {
            for (Object row : (List<?>) value) {
                ids.add(((DynamicObject) row).getLong("fbasedataid.id"));
            }
        }
        return ids;
    }
}
