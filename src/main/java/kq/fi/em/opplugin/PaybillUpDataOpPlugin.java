/*
 * After a paybill operation commits, removes intermediate records tied to the processed bills and
 * starts a follow-up operation on them. The bill numbers registered in the prepare step drive a
 * delete on kq_cashflowmiddlebill. The same bills, narrowed by a kq_billid condition, are then
 * reloaded by id and passed to the shujtz operation on cas_paybill.
 */
package kq.fi.em.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class PaybillUpDataOpPlugin extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("billno");
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);

        // Ids and bill numbers are added in the same pass, so both lists are filled together and
        // the inner size check matches the outer one.
        List<Long> primaryKeyValues = new ArrayList<>();
        List<String> billnoValues = new ArrayList<>();
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject bill : dataEntities) {
            billnoValues.add(bill.getString("billno"));
            primaryKeyValues.add(bill.getLong("id"));
        }
        if (primaryKeyValues.size() > 0) {
            if (billnoValues.size() > 0) {
                QFilter qFilter = new QFilter("billno", "in", billnoValues);
                // 按单据编号删除中间表数据
                DeleteServiceHelper.delete("kq_cashflowmiddlebill", qFilter.toArray());
            }
            // Only the id field is reloaded, and only for saved paybills that also meet the
            // kq_billid condition. Bills outside that condition are left out of the follow-up
            // operation.
            QFilter qFilter = new QFilter("id", "in", primaryKeyValues).and(
                    new QFilter("kq_billid", "=", ""));
            DynamicObject[] paybills = BusinessDataServiceHelper.load("cas_paybill",
                    "id", qFilter.toArray());

            // Runs as a separate operation with default options, after this operation's own
            // transaction has finished.
            OperationServiceHelper.executeOperate("shujtz", "cas_paybill", paybills,
                    OperateOption.create());
        }
    }
}
