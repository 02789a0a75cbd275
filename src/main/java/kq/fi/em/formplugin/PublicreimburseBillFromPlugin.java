/*
 * Validates the budget occupation date (happendate) of expense rows whenever it changes. Each
 * changed row must already have an expense item, and rows whose item number is one of three exempt
 * numbers skip the date checks. Otherwise the date may not precede the business date of the first
 * withholding row, or, when there are no withholding rows, 1 January of the current year. A
 * rejected date is cleared and a tip is shown.
 */
package kq.fi.em.formplugin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class PublicreimburseBillFromPlugin extends AbstractBillPlugIn {
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        if (name.equals("happendate")){
            ChangeData[] changeSet = e.getChangeSet();
            // Each change carries its own row index, which is used to read the matching expense
            // row.
            for (ChangeData data : changeSet) {
                int rowIndex = data.getRowIndex();
                Date newdate = (Date) data.getNewValue();
                if (newdate != null) {
                    DynamicObjectCollection withholdingentry = this.getModel().getDataEntity(true).getDynamicObjectCollection("withholdingentry");
                    DynamicObjectCollection expenseentryentity = this.getModel().getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
                    DynamicObject expenseRow = expenseentryentity.get(rowIndex);
                    DynamicObject expenseitem = expenseRow.getDynamicObject("expenseitem");
                    if (expenseitem != null){
                        String expenseitemnumber= expenseitem.getString("number");
                        if (!expenseitemnumber.equals("CB01.99") && !expenseitemnumber.equals("GL02.100") && !expenseitemnumber.equals("XS01.99")){
                            if (withholdingentry.size()>0){
                                // Only the first withholding row's kq_datefield1 is compared, and
                                // an empty date there disables the check.
                                Date whbizdate = withholdingentry.get(0).getDate("kq_datefield1");
                                if (newdate != null && whbizdate != null && newdate.before(whbizdate)){
                                    this.getModel().setValue("happendate", null, rowIndex);
                                    this.getView().showTipNotification("预算占用日期不能早于“冲预提”中业务日期。");
                                }
                            }
                            else{
                                // The year start is taken in the system default time zone, so a
                                // date on 31 December of the previous year is rejected while 1
                                // January passes.
                                int year = LocalDate.now().getYear();

                                LocalDate firstDayOfYear = LocalDate.of(year, 1, 1);
                                LocalDateTime firstDayOfYearDateTime = firstDayOfYear.atStartOfDay();
                                // 将 LocalDateTime 转换为 java.util.Date
                                Date firstDayOfYearDate = Date.from(firstDayOfYearDateTime.atZone(ZoneId.systemDefault()).toInstant());
                                if (newdate != null && newdate.before(firstDayOfYearDate)){
                                    this.getModel().setValue("happendate", null, rowIndex);
                                    this.getView().showTipNotification("预算占用日期不能早于当年第一天。");
                                }
                            }
                        }
                    }
                    else{
                        // A date entered before the expense item is cleared again, so the item has
                        // to be chosen first.
                        this.getModel().setValue("happendate", null, rowIndex);
                        this.getView().showTipNotification("请先填写费用项目后再填写预算占用日期。");
                    }
                }
            }
        }
    }
}
