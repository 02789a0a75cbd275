/*
 * Rejects a public reimbursement when an expense row's budget occupation date is earlier than a
 * reference date. If the write-off accrual collection has rows, the reference is the business date
 * of its first row; otherwise it is the first moment of the current year. The prepare step
 * registers the fields to be read. The before-transaction handler checks each row of each selected
 * bill, skips three exempt expense items, and throws on the first offending row.
 */
package kq.fi.em.opplugin;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.KDBizException;

public class PublicreimburseSumOpPlugin extends AbstractOperationServicePlugIn {
    /**
     * Registers the expense rows with their date, seq and item, and the write-off accrual rows
     * with their business date. Other keys are registered as well but not read below.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("expenseentryentity");//  费用承担预算信息：费用科目分录
        e.getFieldKeys().add("withholdingentry");//  审批流业务信息：冲预提信息
        e.getFieldKeys().add("kq_datefield1");//  冲预提信息：业务日期
        e.getFieldKeys().add("happendate");//  费用承担预算信息：费用科目分录：预算占用日期
        e.getFieldKeys().add("seq");//  费用承担预算信息：费用科目分录：行号
        e.getFieldKeys().add("entrycostdept");//  费用承担预算信息：费用科目分录：费用承担部门
        e.getFieldKeys().add("expenseitem");//费用承担预算信息：费用科目分录：费用项目
        e.getFieldKeys().add("expenseamount");//  费用承担预算信息：费用科目分录：原币报销金额
        e.getFieldKeys().add("accountentry");//  收款信息：收款信息
        e.getFieldKeys().add("kq_budgetorgnumber");//  收款信息：预算组织
        e.getFieldKeys().add("kq_accountmembertree");//  收款信息：费用项目
        e.getFieldKeys().add("orireceiveamount");//  收款信息：原币金额




    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);

        DynamicObject[] dataEntities = e.getDataEntities();

        for (DynamicObject bill : dataEntities) //遍历多选单据
        {
            // 费用承担预算信息
            DynamicObjectCollection expenseentryentity = bill.getDynamicObjectCollection("expenseentryentity");
            String billno = bill.getString("billno");//单据编号

            //    审批流业务信息
            DynamicObjectCollection withholdingentry = bill.getDynamicObjectCollection("withholdingentry");
            // A null or empty write-off collection sends the bill to the current-year check below.
            // Otherwise only the first write-off row's date is used, and any later rows are
            // ignored.
            if(withholdingentry!=null && withholdingentry.size()>0){
            //冲预提信息：业务日期
            Date whbizdate = withholdingentry.get(0).getDate("kq_datefield1");

            for (DynamicObject entry : expenseentryentity) {
                Date happendate = entry.getDate("happendate");//费用承担预算信息：费用科目分录：预算占用日期
                DynamicObject expenseitem = entry.getDynamicObject("expenseitem");//费用项目
                if(expenseitem!=null){
                    String expenseitemNumber = expenseitem.getString("number");
                    // Rows whose expense item number is one of these three are exempt from the
                    // date check, as are rows with no expense item.
                    if(!(expenseitemNumber.equals("CB01.99") || expenseitemNumber.equals("GL02.100") || expenseitemNumber.equals("XS01.99"))){
                        // before is strict, so a date equal to the reference passes, and a missing
                        // date on either side skips the row. The first failing row throws with the
                        // bill number and row seq, which ends the loop over the remaining rows and
                        // bills.
                        if(whbizdate!=null &&  happendate!=null && happendate.before(whbizdate)){
                            Object seq = entry.get("seq");
                            throw new KDBizException("单据：" + billno + "中，费用明细第" + seq + "行,预算占用日期不能早于“冲预提”中业务日期。");
                        }
                    }
                }


            }
            }else{//审批流业务信息没有数据

                // 获取当前年份
                int year = LocalDateTime.now().getYear();
                // 获取当前年份的第一天
                LocalDateTime firstDayOfYear = LocalDateTime.of(year, 1, 1, 0, 0);
                // The year start is midnight on January 1 of the current year in the server's
                // default time zone. A row dated on the last day of the previous year is therefore
                // rejected, while one dated January 1 passes.
                Date yearStart = Date.from(firstDayOfYear.atZone(ZoneId.systemDefault()).toInstant());

                for (DynamicObject entry : expenseentryentity) {
                    Date happendate = entry.getDate("happendate");//费用承担预算信息：费用科目分录：预算占用日期
                    DynamicObject expenseitem = entry.getDynamicObject("expenseitem");//费用项目
                    if(expenseitem!=null){
                        String expenseitemNumber = expenseitem.getString("number");
                        if(!(expenseitemNumber.equals("CB01.99") || expenseitemNumber.equals("GL02.100") || expenseitemNumber.equals("XS01.99"))){
                            // These are the same exemptions and null handling as the write-off
                            // path; only the reference date and the message differ.
                            if(yearStart!=null &&  happendate!=null && happendate.before(yearStart)){
                                Object seq = entry.get("seq");
                                throw new KDBizException("单据：" + billno + "中，费用明细第" + seq + "行,预算占用日期不能早于当年第一天。");
                            }
                        }
                    }
                }

            }



        }
    }
}
