/*
 * Checks that a public reimbursement's expense rows are fully covered by its receiving rows plus
 * any loan write-offs before the operation runs. The before-transaction handler takes one of two
 * paths for each bill. With write-off rows, it sums expense, receiving and write-off amounts per
 * department and requires each expense department, and the grand total, to balance. Without them,
 * it sums amounts per department and expense item on the expense and receiving sides, requires
 * equal totals and passes both maps to Contrastcontrast.contrast. Any imbalance throws a business
 * exception that stops the operation.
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

public class PublicreimburseSumTOpPlugin extends AbstractOperationServicePlugIn {
    /**
     * Registers the three entry collections and the department, item and amount fields read on
     * each side, including the write-off department and base-currency amount.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("expenseentryentity");//  费用承担预算信息：费用科目分录
        e.getFieldKeys().add("withholdingentry");//  审批流业务信息:冲预提信息
        e.getFieldKeys().add("whbizdate");//  冲预提信息：业务日期
        e.getFieldKeys().add("happendate");//  费用承担预算信息：费用科目分录：预算占用日期
        e.getFieldKeys().add("writeoffmoney");//  费用承担预算信息：冲销借款分录
        e.getFieldKeys().add("curraccloanamount");//  费用承担预算信息：冲销借款分录：本位币金额
        e.getFieldKeys().add("entrycostdept");//  费用承担预算信息：费用科目分录：费用承担部门
        e.getFieldKeys().add("expenseitem");//  费用承担预算信息：费用科目分录：费用项目
        e.getFieldKeys().add("expenseamount");//  费用承担预算信息：费用科目分录：原币报销金额
        e.getFieldKeys().add("accountentry");//  收款信息：收款信息
        e.getFieldKeys().add("kq_budgetorgnumber");//  收款信息：预算组织
        e.getFieldKeys().add("kq_accountmembertree");//  收款信息：费用项目
        e.getFieldKeys().add("orireceiveamount");//  收款信息：原币金额
        e.getFieldKeys().add("sourceentrycostdept");//  费用承担预算信息：冲销借款分录：费用承担部门

    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);

        DynamicObject[] dataEntities = e.getDataEntities();

        // Each selected bill is checked on its own. The first failing bill throws, and the bills
        // after it are not checked.
        for (DynamicObject bill : dataEntities) //遍历多选单据
        {
            // 费用承担预算信息
            DynamicObjectCollection expenseentryentity = bill.getDynamicObjectCollection("expenseentryentity");
            DynamicObjectCollection accountentry = bill.getDynamicObjectCollection("accountentry");
            DynamicObjectCollection writeoffmoney = bill.getDynamicObjectCollection("writeoffmoney");

            BigDecimal loanTotal = BigDecimal.ZERO;
            // 冲销借款分录：费用承担部门-本位币金额合计
            Map<String, BigDecimal> loanamounts = new HashMap<String, BigDecimal>();
            // Whether any write-off rows exist decides the grouping. With write-offs, amounts are
            // matched per department only; without them, per department and expense item.
            if(writeoffmoney.size()>0) {
                for (DynamicObject entry : writeoffmoney){
                    //  费用承担预算信息：冲销借款分录：本位币金额
                    BigDecimal loanamount = entry.getBigDecimal("curraccloanamount");
                    //  费用承担预算信息：冲销借款分录：费用承担部门
                    DynamicObject sourceentrycostdept = entry.getDynamicObject("sourceentrycostdept");

                    // A missing loan amount counts as zero, so the row still adds its department
                    // key to the map without changing any sum.
                    loanamount = loanamount == null ? BigDecimal.ZERO : loanamount;
                    loanTotal = loanTotal.add(loanamount);

                    // Each write-off row needs a department reference, since its number is read
                    // without a null check. Rows of the same department are summed, so 40 and 10
                    // for D1 give 50.
                    if (loanamounts.containsKey(sourceentrycostdept.getString("number"))) {
                        loanamounts.put(sourceentrycostdept.getString("number"), loanamount.add(loanamounts.get(sourceentrycostdept.getString("number"))));
                    } else {
                        loanamounts.put(sourceentrycostdept.getString("number"), loanamount);
                    }
                }
                //   费用明细合计
                BigDecimal expenseTotal = BigDecimal.ZERO;
                //    收款信息合计
                BigDecimal accountTotal = BigDecimal.ZERO;
                // 费用科目分录：费用承担部门-报销金额合计
                Map<String, BigDecimal> expenseAmounts = new HashMap<String, BigDecimal>();
                // 收款信息：预算部门-原币金额合计
                Map<String, BigDecimal> accountAmounts = new HashMap<String, BigDecimal>();
                //费用承担预算信息：费用科目分录
                for (DynamicObject entry : expenseentryentity) {
                    DynamicObject entrycostdept = entry.getDynamicObject("entrycostdept");//费用承担部门
                    DynamicObject expenseitem = entry.getDynamicObject("expenseitem");//费用项目
                    BigDecimal expenseamount = entry.getBigDecimal("expenseamount");//原币报销金额
                    // The key is the department number alone; the expense item read just above
                    // does not enter it. The amount must be set, since it is added without a null
                    // check.
                    String key = entrycostdept.getString("number") ;
                    if (expenseAmounts.containsKey(key)) {
                        //存在则累加
                        expenseAmounts.put(key, expenseamount.add(expenseAmounts.get(key)));
                    } else {
                        expenseAmounts.put(key, expenseamount);
                    }
                    expenseTotal = expenseTotal.add(expenseamount);
                }

                for (DynamicObject entry : accountentry) {
                    DynamicObject entrycostdept = entry.getDynamicObject("kq_budgetorgnumber"); // 预算组织
                    DynamicObject expenseitem = entry.getDynamicObject("kq_accountmembertree"); // 费用项目
                    BigDecimal expenseamount = entry.getBigDecimal("orireceiveamount"); //原币金额
                    // Receiving rows are grouped by the budget organization's number. They match
                    // expense rows only when that number equals the expense row's department
                    // number.
                    String key = entrycostdept.getString("number");
                    if (accountAmounts.containsKey(key)) {
                        accountAmounts.put(key, expenseamount.add(accountAmounts.get(key)));
                    } else {
                        accountAmounts.put(key, expenseamount);
                    }
                    accountTotal = accountTotal.add(expenseamount);
                }

                // expenseAmounts和accountAmounts进行合计对比，accountAmounts中合计金额加冲销借款页签本位币合计金额应该等于expenseAmounts中合计金额  (如果不等于弹出提示)
                for (String key : expenseAmounts.keySet()) {
                    BigDecimal deptAccountAmount = accountAmounts.get(key);
                    if(deptAccountAmount==null){
                        deptAccountAmount=BigDecimal.ZERO;
                    }
                    BigDecimal deptExpenseAmount = expenseAmounts.get(key);
                    if(deptExpenseAmount==null){
                        deptExpenseAmount=BigDecimal.ZERO;
                    }
                    // Keys on this path contain no "|", so split returns the whole key and
                    // parts[0] is the department number itself.
                    String[] parts = key.split("\\|");
                    String deptNumber = parts[0];
                    BigDecimal deptLoanAmount = loanamounts.get(deptNumber);
                    if(deptLoanAmount==null){
                        deptLoanAmount=BigDecimal.ZERO;
                    }
                    // Take department D1 with expense rows totalling 100, receiving rows of 60 and
                    // a write-off of 40: 100 equals 60 plus 40, so it passes. With a write-off of
                    // 30 instead, it throws. compareTo ignores scale, so 100.00 equals 100.0.
                    if (deptExpenseAmount.compareTo(deptAccountAmount.add(deptLoanAmount)) != 0) {
                        throw new KDBizException("《费用明细》中费用承担部门+费用项目的金额合计与《冲预付/借款》+《收款信息》中费用承担部门+费用项目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");
                    }
                }
                // 总额也须相等，费用明细中没有的部门的冲销或收款金额同样计入
                if (expenseTotal.compareTo(accountTotal.add(loanTotal)) != 0) {
                    // For example, expense 100 for D1 matched by receiving 100 passes the loop. A
                    // write-off of 10 for a department D2 with no expense row then gives 100
                    // against 110 here and throws.
                    throw new KDBizException("《费用明细》中费用承担部门+费用项目的金额合计与《冲预付/借款》+《收款信息》中费用承担部门+费用项目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");
                }


            }else{
                //   费用明细合计
                BigDecimal expenseTotal = BigDecimal.ZERO;
                //   收款信息合计
                BigDecimal accountTotal = BigDecimal.ZERO;
                // Without write-offs, keys join the department and item numbers with "|", so D1
                // with item E1 gives D1|E1. The write-off side plays no part on this path.
                Map<String, BigDecimal> expenseAmounts = new HashMap<String, BigDecimal>();
                Map<String, BigDecimal> accountAmounts = new HashMap<String, BigDecimal>();
                //费用承担预算信息：费用科目分录
                for (DynamicObject entry : expenseentryentity) {
                    DynamicObject entrycostdept = entry.getDynamicObject("entrycostdept");//费用承担部门
                    DynamicObject expenseitem = entry.getDynamicObject("expenseitem");//费用项目
                    BigDecimal expenseamount = entry.getBigDecimal("expenseamount");//原币报销金额
                    String key = entrycostdept.getString("number") + "|" + expenseitem.getString("number");
                    if (expenseAmounts.containsKey(key)) {
                        //存在则累加
                        expenseAmounts.put(key, expenseamount.add(expenseAmounts.get(key)));
                    } else {
                        expenseAmounts.put(key, expenseamount);
                    }
                    expenseTotal = expenseTotal.add(expenseamount);
                }

                for (DynamicObject entry : accountentry) {
                    DynamicObject entrycostdept = entry.getDynamicObject("kq_budgetorgnumber"); // 预算组织
                    DynamicObject expenseitem = entry.getDynamicObject("kq_accountmembertree"); // 费用项目
                    BigDecimal expenseamount = entry.getBigDecimal("orireceiveamount"); //原币金额
                    // Receiving rows build the same key shape from budget organization and item,
                    // so they can match the expense keys directly.
                    String key = entrycostdept.getString("number") + "|" + expenseitem.getString("number");
                    if (accountAmounts.containsKey(key)) {
                        accountAmounts.put(key, expenseamount.add(accountAmounts.get(key)));
                    } else {
                        accountAmounts.put(key, expenseamount);
                    }
                    accountTotal = accountTotal.add(expenseamount);
                }
                // The totals must be equal in value before the per-key comparison runs. A bill
                // that fails both checks gets this exception.
                if((expenseTotal.compareTo(accountTotal))>0 || (expenseTotal.compareTo(accountTotal))<0 ){
                    throw new KDBizException("《费用明细》中费用承担部门+费用科目”的金额合计与”《收款信息》里的费用承担部门+费用项目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");
                }
                // The expense map goes first and the receiving map second. A true result stops the
                // operation with the same message as the total check.
                if( Contrastcontrast.contrast(expenseAmounts,accountAmounts)){

                    throw new KDBizException("《费用明细》中费用承担部门+费用科目”的金额合计与”《收款信息》里的费用承担部门+费用项目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");

                }
            }

        }
    }
}
