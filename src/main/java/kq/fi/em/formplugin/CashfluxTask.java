/*
 * Runs as a scheduled task with two passes over kq_cashflowmiddlebill; the map parameter is not
 * read. The first pass finds budget-organization members in epm_entitymembertree that have no
 * property numbered ysbzfafp. For their middle bills whose billno does not start with MXTZ and
 * whose remark is empty, it clears the organization and writes a remark naming it. The second pass
 * collects billnos of XH-source middle bills with no business date, loads the cas_paybill records
 * with those billnos with all fields, and runs the "mxtzts" operation on them.
 */
package kq.fi.em.formplugin;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CashfluxTask extends AbstractTask {
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 收集未设置 ysbzfafp 属性的预算组织
        QFilter orgQF = new QFilter("1","=",1);
        // The always-true filter loads every entity member together with its property entries.
        DynamicObject[] orgDutyrelations = BusinessDataServiceHelper.load("epm_entitymembertree", "id,propertyentry,propertyentry.propertyvalue", orgQF.toArray());
        Set<Long> ysorgIds = new HashSet<Long>();
        for (DynamicObject orgDutyrelation:orgDutyrelations) {
            if (orgDutyrelation != null) {
                // isup starts true and becomes false at the first property numbered ysbzfafp;
                // property lines with a null value or property are skipped. For example, a member
                // with properties X and ysbzfafp is excluded, and a member with no properties is
                // collected.
                boolean isup = true;
                DynamicObjectCollection propertyValueEntity = orgDutyrelation.getDynamicObjectCollection("propertyentry");
                for (DynamicObject valueObj : propertyValueEntity) {
                    DynamicObject propertyvalue = valueObj.getDynamicObject("propertyvalue");
                    DynamicObject property = propertyvalue == null ? null : propertyvalue.getDynamicObject("property");
                    if (property != null && "ysbzfafp".equals(property.getString("number"))) {
                        isup = false;
                        break;
                    }
                }
                if(isup) {
                    ysorgIds.add(orgDutyrelation.getLong("id"));
                }
            }
        }
        QFilter cashfQF = new QFilter("kq_entitymembertree.id", "in",ysorgIds).and("billno","not like","MXTZ%");

        // Only bills with a null or empty remark are picked up; once a remark is written, later
        // runs skip that bill.
        QFilter remarkQF = new QFilter("kq_remark", "=", null).or("kq_remark", "=", "");
        QFilter middleBillQF = cashfQF.and(remarkQF);
        DynamicObject[] cashflowmiddlebills = BusinessDataServiceHelper.load("kq_cashflowmiddlebill", "billno,kq_entitymembertree,kq_remark", middleBillQF.toArray());
        for (DynamicObject bill : cashflowmiddlebills) {
            DynamicObject entitymembertree = bill.getDynamicObject("kq_entitymembertree");
            // The organization name is read before the reference is cleared, because the remark
            // needs it.
            String orgname = entitymembertree.getString("name");
            bill.set("kq_entitymembertree", null);
            bill.set("kq_remark", "预算组织"+orgname+"不存在部门属性");

        }
        // Saves only when at least one bill was changed.
        if(cashflowmiddlebills.length > 0) {
            SaveServiceHelper.save(cashflowmiddlebills);
        }

        // 业务日期为空的 XH 来源中间表数据，对应付款单重新执行 mxtzts 操作
        QFilter qFilter = new QFilter("kq_bizdate", "=", null).and("kq_source", "=", "XH");
        // A plain query is enough here because only billno is needed to find the payment bills.
        DynamicObjectCollection undatedBills = QueryServiceHelper.query("kq_cashflowmiddlebill", "billno",qFilter.toArray());
        Set<String> undatedBillnos = new HashSet<>();
        for (DynamicObject bill : undatedBills) {
            undatedBillnos.add(bill.getString("billno"));
        }

        // Builds a field list naming every cas_paybill field, so the loaded bills carry all their
        // data into the operation.
        String paybillfields = String.join(",", MetadataServiceHelper.getDataEntityType("cas_paybill").getAllFields().keySet());
        QFilter casqf = new QFilter("billno", "in", undatedBillnos);
        DynamicObject[] caspaybills = BusinessDataServiceHelper.load("cas_paybill", paybillfields, casqf.toArray());
        OperationServiceHelper.executeOperate("mxtzts", "cas_paybill", caspaybills, OperateOption.create());
    }
}
