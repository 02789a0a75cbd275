/*
 * Fills the paybill's upstream budget rows from its expense-detail rows during save. The prepare
 * step registers the expense rows and the budget-row fields so they are loaded with each bill. The
 * before-transaction handler then copies budget organization, expense item and actual amount row
 * by row, but only into a bill whose budget rows are still empty.
 */
package kq.fi.em.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

public class PaybillSaveOpPlugin extends AbstractOperationServicePlugIn {
    /**
     * Registers both entry collections and every field the copy reads or writes, so they are
     * loaded with the bills the handler receives.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {

        super.onPreparePropertys(e);

        e.getFieldKeys().add("entry"); //付款申请: 费用明细
        e.getFieldKeys().add("kq_entryentity"); //付款单：预算根据上游预算执行与分摊存储反填
        e.getFieldKeys().add("kq_upbudgetorgnumber"); //付款单：上游预算组织
        e.getFieldKeys().add("kq_upexpenseitem"); //付款单：上游费用项目
        e.getFieldKeys().add("kq_upactamt"); //付款单：上游实际占用金额
        e.getFieldKeys().add("kq_budgetorgnumber"); //费用明细：预算组织
        e.getFieldKeys().add("e_expenseitem"); //费用明细：费用项目
        e.getFieldKeys().add("e_actamt"); //费用明细：实际占用金额

    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {

        super.beforeExecuteOperationTransaction(e);

        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject bill : dataEntities) //遍历多选单据
        {

            DynamicObjectCollection entrys = bill.getDynamicObjectCollection("entry");
            DynamicObjectCollection entryentitys = bill.getDynamicObjectCollection("kq_entryentity"); //上游预算执行
            if (!entryentitys.isEmpty()) { //已有补录行（再次保存或已在单据上补录）时不再重复插入
                continue;
            }

            // Rows are copied one for one and in order, so a bill with three expense rows gets
            // three new budget rows. Each new row holds that row's organization, item and amount
            // as they are, with no summing or merging.
            for (DynamicObject entry : entrys) {
                DynamicObject upEntry = entryentitys.addNew(); //插入一行

                upEntry.set("kq_upbudgetorgnumber", entry.get("kq_budgetorgnumber")); //预算组织
                upEntry.set("kq_upexpenseitem", entry.get("e_expenseitem")); //费用项目
                upEntry.set("kq_upactamt", entry.get("e_actamt")); //实际占用金额

            }

        }
    }

}
