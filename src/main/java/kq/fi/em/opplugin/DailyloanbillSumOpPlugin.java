/*
 * Stops an operation on any bill whose expense lines and accountentry allocation rows disagree; no
 * flag limits which bills are checked. beforeExecuteOperationTransaction saves the bills first. On
 * one side it sums expenseamount per entrycostdept number plus expenseitem number, and on the
 * other orireceiveamount per kq_budgetorgnumber plus kq_accountmembertree. It throws
 * KDBizException when the grand totals differ, or when Contrastcontrast.contrast finds an expense
 * key whose sum is absent or different on the allocation side.
 */
package kq.fi.em.opplugin;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class DailyloanbillSumOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("expenseentryentity");
        e.getFieldKeys().add("entrycostdept");
        e.getFieldKeys().add("expenseitem");
        e.getFieldKeys().add("expenseamount");
        //金额承担
        e.getFieldKeys().add("accountentry");
        //承担部门
        e.getFieldKeys().add("kq_budgetorgnumber");
        //金额承担部分+费用科目
        e.getFieldKeys().add("kq_accountmembertree");
        //承担部门对应的承担金额
        e.getFieldKeys().add("orireceiveamount");

    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        //先保存
        SaveServiceHelper.save(dataEntities);
        for (DynamicObject bill :
                dataEntities) {
            //费用明细
            DynamicObjectCollection expenseentryentity = bill.getDynamicObjectCollection("expenseentryentity");
            //金额分配
            DynamicObjectCollection accountentry = bill.getDynamicObjectCollection("accountentry");
            //金额合计
            BigDecimal expenseTotal = BigDecimal.ZERO;
            BigDecimal accountTotal = BigDecimal.ZERO;


            //费用项目+承担部门金额
            Map<String, BigDecimal> expenseAmounts = new HashMap<>();
            //金额分配
            Map<String, BigDecimal> accountAmounts = new HashMap<>();
            //费用明细
            for (DynamicObject entry :
                    expenseentryentity) {
                //承担部门
                DynamicObject entrycostdept = entry.getDynamicObject("entrycostdept");
                //费用项目
                DynamicObject expenseitem = entry.getDynamicObject("expenseitem");
                //业务申请金额
                BigDecimal expenseamount = entry.getBigDecimal("expenseamount");
                // The department number comes before the item number, so D01 and E07 give D01E07.
                // A row lacking either of them, or lacking its amount, throws a
                // NullPointerException.
                String key=entrycostdept.getString("number")+expenseitem.getString("number");
                if (expenseAmounts.containsKey(key)){
                    expenseAmounts.put(key,expenseamount.add(expenseAmounts.get(key)));
                }else {
                    expenseAmounts.put(key,expenseamount);
                }
                expenseTotal=expenseTotal.add(expenseamount);
            }
            //金额分配
            for (DynamicObject entry :
                    accountentry) {
                //承担部门
                DynamicObject entrycostdept = entry.getDynamicObject("kq_budgetorgnumber");
                //费用项目
                DynamicObject expenseitem = entry.getDynamicObject("kq_accountmembertree");
                //承担部门对应的承担金额
                BigDecimal expenseamount = entry.getBigDecimal("orireceiveamount");
                // Keys are built in the same department-then-item order as the expense loop,
                // otherwise no key would match.
                String key=entrycostdept.getString("number")+expenseitem.getString("number");
                if (accountAmounts.containsKey(key)){
                    accountAmounts.put(key,expenseamount.add(accountAmounts.get(key)));
                }else {
                    accountAmounts.put(key,expenseamount);
                }
                accountTotal=accountTotal.add(expenseamount);

            }
            // Equal totals with matching expense keys still allow allocation-only keys, but only
            // ones whose sums net to zero, such as D02E07 of 0.
            if (expenseTotal.compareTo(accountTotal)>0||expenseTotal.compareTo(accountTotal)<0){
                throw new KDBizException("《费用明细》中费用承担部门+费用科目”的金额合计与”《收款信息》里的费用承担部门+费用项目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");
            }
            //按费用承担部门+费用项目逐项比较金额合计是否相等
            if (Contrastcontrast.contrast(expenseAmounts, accountAmounts)) {
                throw new KDBizException("《费用明细》中费用承担部门+费用科目”的金额合计与”《收款信息》里的费用承担部门+费用项目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");
            }

        }



    }
}
