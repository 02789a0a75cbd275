/*
 * Stops a payment request when its budget allocation rows and payee rows do not carry matching
 * amounts. The prepare step registers the fields to be read. For each selected bill of the checked
 * type, the before-transaction handler sums amounts per department-plus-item key on both sides and
 * keeps a grand total for each side. A mismatch in totals, or a true result from comparing the two
 * keyed maps, throws a business exception that stops the operation.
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

public class PaymentreqBillSumOpPlugin extends AbstractOperationServicePlugIn {
    /**
     * Registers the bill type selector, both entry collections and the department, item and amount
     * fields read on each side.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("fxyz_combofield"); //选择类型
        e.getFieldKeys().add("fxyz_entryentity"); //费用明细
        e.getFieldKeys().add("fxyz_accountalentry");//收款方信息
        e.getFieldKeys().add("fxyz_apportidamount"); //预算分摊部门
        e.getFieldKeys().add("fxyz_budgetdept");//费用承担部门
        e.getFieldKeys().add("fxyz_allocationaccount");//费用科目
        e.getFieldKeys().add("fxyz_reqamountunrax");//申请金额（不含税）
        e.getFieldKeys().add("kq_expenseitemedit");//预算占用项目: 费用项目
        e.getFieldKeys().add("kq_budgetorgnumber");//预算占用项目：预算组织
        e.getFieldKeys().add("fxyz_reqamountunrax");//收款方信息：应付金额(不含税本位币)
        e.getFieldKeys().add("fxyz_apportamounttax");//科目预算分摊：预算分摊金额（含税）
        e.getFieldKeys().add("kq_fxyz_amountpayablea");//科目预算分摊分录：预算分摊金额（含税）
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);

        DynamicObject[] dataEntities = e.getDataEntities();

        for (DynamicObject bill : dataEntities) //遍历多选单据
        {

            String fxyzCombofield = bill.getString("fxyz_combofield");
            // Only bills whose fxyz_combofield value is "1" are checked. Any other value,
            // including null, passes without any check.
            if ("1".equals(fxyzCombofield)) {
                DynamicObjectCollection expenseEntries = bill.getDynamicObjectCollection("fxyz_entryentity");

                DynamicObjectCollection payeeEntries = bill.getDynamicObjectCollection("fxyz_accountalentry");

                // fxyz_accountalentry 中预算分摊金额（含税）合计
                BigDecimal payeeTotal = BigDecimal.ZERO;
                // fxyz_entryentity 中预算分摊金额（含税）合计
                BigDecimal expenseTotal = BigDecimal.ZERO;
                // Both maps use the same key shape, so entries for the same department and item
                // can be matched across the two sides.
                Map<String, BigDecimal> payeeAmounts = new HashMap<String, BigDecimal>();
                Map<String, BigDecimal> expenseAmounts = new HashMap<String, BigDecimal>();

                for (DynamicObject entry : payeeEntries) {
                    DynamicObject entrycostdept = entry.getDynamicObject("fxyz_budgetdept");
                    DynamicObject expenseitem = entry.getDynamicObject("fxyz_allocationaccount");
                    BigDecimal expenseamount = entry.getBigDecimal("fxyz_apportamounttax");
                    // The key joins the department and item numbers with no separator, so
                    // department D01 with item E1 gives D01E1. Rows sharing a key are summed, so
                    // 30 and 20 become 50. Each row needs both references and an amount set, since
                    // none of them is checked for null.
                    String key = entrycostdept.getString("number") + expenseitem.getString("number");
                    if (payeeAmounts.containsKey(key)) {
                        payeeAmounts.put(key, expenseamount.add(payeeAmounts.get(key)));
                    } else {
                        payeeAmounts.put(key, expenseamount);
                    }
                    // The total adds every row whatever its key, so it equals the sum of all map
                    // values.
                    payeeTotal = payeeTotal.add(expenseamount);
                }

                for (DynamicObject entry : expenseEntries) {
                    DynamicObject entrycostdept = entry.getDynamicObject("kq_budgetorgnumber"); // 预算组织
                    DynamicObject expenseitem = entry.getDynamicObject("kq_expenseitemedit"); // 费用项目
                    BigDecimal expenseamount = entry.getBigDecimal("kq_fxyz_amountpayablea"); //预算分摊金额（含税）
                    // The key is built the same way as on the payee side, from the budget
                    // organization and the edited expense item.
                    String key = entrycostdept.getString("number") + expenseitem.getString("number");
                    if (expenseAmounts.containsKey(key)) {
                        expenseAmounts.put(key, expenseamount.add(expenseAmounts.get(key)));
                    } else {
                        expenseAmounts.put(key, expenseamount);
                    }
                    expenseTotal = expenseTotal.add(expenseamount);
                }

                // The two comparisons together require the totals to be equal in value. compareTo
                // ignores scale, so 100.0 and 100.00 count as equal. The total check runs first,
                // so a bill that fails both checks gets this exception.
                if ((payeeTotal.compareTo(expenseTotal)) > 0 || (payeeTotal.compareTo(expenseTotal)) < 0) {
                    throw new KDBizException("《科目预算分摊分录》中预算分摊部门+分摊科目”的金额合计与”《收款方信息》里的费用承担部门+分摊科目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");
                }
                // With equal totals, both per-key maps are passed to Contrastcontrast.contrast,
                // payee map first. A true result stops the operation with the same message as the
                // total check.
                if (Contrastcontrast.contrast(payeeAmounts, expenseAmounts)) {

                    throw new KDBizException("《科目预算分摊分录》中预算分摊部门+分摊科目”的金额合计与”《收款方信息》里的费用承担部门+分摊科目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");

                }

            }
        }
    }
}
