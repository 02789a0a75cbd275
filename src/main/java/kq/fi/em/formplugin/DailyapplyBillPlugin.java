/*
 * Keeps the budget entry (kq_accountentry) in step with the expense detail entry while kq_isloan
 * is checked, and limits the budget entry's lookups to values used in the expense rows. When a
 * row's cost department or expense item changes, propertyChanged decides whether to re-point one
 * existing budget row or append a new one. It makes that choice with hasRow, which
 * DailyloanBillPlugin also calls. registerListener hooks this plugin onto the two budget lookup
 * controls, so beforeF7Select can add an id filter built from every expense row.
 */
package kq.fi.em.formplugin;

import com.alibaba.excel.util.StringUtils;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/*
 *
 * 费用明细的成本部门或费用项目变化时同步预算分录
 * */

public class DailyapplyBillPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {
    /**
     * Runs after any field changes. Only entrycostdept and expenseitem edits are acted on, and
     * only when the kq_isloan header flag is true.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e){
        super.propertyChanged(e);
        DynamicObjectCollection expenseentryentity = (DynamicObjectCollection) this.getModel().getValue("expenseentryentity");
        DynamicObjectCollection accountentry = (DynamicObjectCollection) this.getModel().getValue("kq_accountentry");
        // Only the first entry of the change set is read, so its row index names the expense row
        // being edited.
        ChangeData changeData = e.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        String name = e.getProperty().getName();
        boolean isloan = (boolean)getModel().getValue("kq_isloan");
        if(isloan){
            if(name.equals("entrycostdept")){
                DynamicObject oldValue = (DynamicObject)changeData.getOldValue();
                // A cleared old value becomes id 0, the same value hasRow and the loop below give
                // an empty budget field. A budget row with a blank department can therefore be
                // taken over.
                Long oldid=0L;
                if(oldValue!=null){
                    oldid =oldValue.getLong("id");
                }
                DynamicObject newValue = (DynamicObject)changeData.getNewValue();
                // Goes on only when rowIndex is below the expense row count, so get(rowIndex)
                // addresses an existing row.
                if(expenseentryentity.size()>0&&expenseentryentity.size()>=rowIndex+1){
                    //费用明细当前行
                    DynamicObject expenseRow = expenseentryentity.get(rowIndex);
                    DynamicObject entrycostdept = expenseRow.getDynamicObject("entrycostdept");
                    DynamicObject expenseitem = expenseRow.getDynamicObject("expenseitem");
                    //交易币金额
                    BigDecimal expenseamount = expenseRow.getBigDecimal("expenseamount");
                    //费用成本部门id
                    Long entrycostdeptid = 0L;
                    //费用项目id
                    Long expenseitemid = 0L;
                    if (expenseamount == null)
                        expenseamount = BigDecimal.ZERO;
                    if (entrycostdept != null)
                        entrycostdeptid = entrycostdept.getLong("id");
                    if (expenseitem != null)
                        expenseitemid = expenseitem.getLong("id");
                    // 新的部门+项目已有预算行时不再新增或移动；旧的部门+项目仍有其他费用行使用时不移动，另行新增
                    boolean isjx = !hasRow(accountentry, "kq_budgetorgnumber", "kq_accountmembertree", entrycostdeptid, expenseitemid, null);
                    // Checks whether another expense row still uses the old department with the
                    // same item. If so, the budget row for that old pair must stay.
                    boolean shared = hasRow(expenseentryentity, "entrycostdept", "expenseitem", oldid, expenseitemid, expenseRow);
                    // Looks for the budget row that carried the old department and this item. Only
                    // the first match is changed, because isjx is cleared once it is used.
                    for(DynamicObject entry:accountentry){
                        //预算组织
                        DynamicObject budgetorgnumber = entry.getDynamicObject("kq_budgetorgnumber");
                        //预算维度成员
                        DynamicObject accountmembertree = entry.getDynamicObject("kq_accountmembertree");
                        Long budgetorgnumberid = 0L;
                        if(budgetorgnumber!=null){
                            budgetorgnumberid = budgetorgnumber.getLong("id");
                        }
                        Long accountmembertreeid=0L;
                        if(accountmembertree!=null){
                            accountmembertreeid = accountmembertree.getLong("id");
                        }
                        BigDecimal orireceiveamount = entry.getBigDecimal("kq_orireceiveamount");
                        if(orireceiveamount==null){
                            orireceiveamount=BigDecimal.ZERO;
                        }
                        //如果有同一预算组织 同一预算维度
                        if(isjx&&!shared&&budgetorgnumberid.equals(oldid)&&expenseitemid.equals(accountmembertreeid)){
                            entry.set("kq_budgetorgnumber",newValue);
                            // Clearing isjx stops any later match from also being moved and skips
                            // the new-row step below.
                            isjx =false;
                        }

                    }
                    // Reached when no old budget row could be re-pointed, for example when it is
                    // shared or none exists. A fresh budget row then gets this expense row's
                    // department and item.
                    if(isjx){
                        int newEntryRow = this.getModel().createNewEntryRow("kq_accountentry");
                        this.getModel().setValue("kq_budgetorgnumber",entrycostdept,newEntryRow);
                        this.getModel().setValue("kq_accountmembertree",expenseitem,newEntryRow);
                    }
                    // The budget rows were changed through entry.set as well as setValue, so the
                    // grid is redrawn to show them.
                    this.getView().updateView("kq_accountentry");
                }
            }
            else if (name.equals("expenseitem")){
                // Mirrors the department branch with the roles swapped: the department stays fixed
                // and the old item id is the one being replaced.
                DynamicObject oldValue = (DynamicObject)changeData.getOldValue();
                Long oldid=0L;
                if(oldValue!=null){
                    oldid =oldValue.getLong("id");
                }
                DynamicObject newValue = (DynamicObject)changeData.getNewValue();
                //费用明细当前行
                DynamicObject expenseRow = expenseentryentity.get(rowIndex);
                DynamicObject entrycostdept = expenseRow.getDynamicObject("entrycostdept");
                DynamicObject expenseitem = expenseRow.getDynamicObject("expenseitem");
                //交易币金额
                BigDecimal expenseamount = expenseRow.getBigDecimal("expenseamount");
                //费用成本部门id
                Long entrycostdeptid = 0L;
                //费用项目id
                Long expenseitemid = 0L;
                if (expenseamount == null)
                    expenseamount = BigDecimal.ZERO;
                if (entrycostdept != null)
                    entrycostdeptid = entrycostdept.getLong("id");
                if (expenseitem != null)
                    expenseitemid = expenseitem.getLong("id");
                // 新的部门+项目已有预算行时不再新增或移动；旧的部门+项目仍有其他费用行使用时不移动，另行新增
                boolean isjx = !hasRow(accountentry, "kq_budgetorgnumber", "kq_accountmembertree", entrycostdeptid, expenseitemid, null);
                // Here sharing means another expense row with the same department still uses the
                // old item.
                boolean shared = hasRow(expenseentryentity, "entrycostdept", "expenseitem", entrycostdeptid, oldid, expenseRow);
                for(DynamicObject entry:accountentry){
                    //预算组织
                    DynamicObject budgetorgnumber = entry.getDynamicObject("kq_budgetorgnumber");
                    //预算维度成员
                    DynamicObject accountmembertree = entry.getDynamicObject("kq_accountmembertree");
                    Long budgetorgnumberid = 0L;
                    if(budgetorgnumber!=null){
                        budgetorgnumberid = budgetorgnumber.getLong("id");
                    }
                    Long accountmembertreeid=0L;
                    if(accountmembertree!=null){
                        accountmembertreeid = accountmembertree.getLong("id");
                    }
                    BigDecimal orireceiveamount = entry.getBigDecimal("kq_orireceiveamount");
                    if(orireceiveamount==null){
                        orireceiveamount=BigDecimal.ZERO;
                    }
                    //如果有同一预算组织 同一预算维度
                    if(isjx&&!shared&&budgetorgnumberid.equals(entrycostdeptid)&&oldid.equals(accountmembertreeid)){
                        entry.set("kq_accountmembertree",newValue);
                        isjx =false;
                    }

                }
                if(isjx){
                    int newEntryRow = this.getModel().createNewEntryRow("kq_accountentry");
                    this.getModel().setValue("kq_budgetorgnumber",entrycostdept,newEntryRow);
                    this.getModel().setValue("kq_accountmembertree",expenseitem,newEntryRow);
                }
                this.getView().updateView("kq_accountentry");
            }
        }
    }
    /**
     * 分录中除 skip 行外是否有行的 deptKey、itemKey 分别为 deptid、itemid（空值按 0 计）
     */
    static boolean hasRow(DynamicObjectCollection rows, String deptKey, String itemKey, Long deptid, Long itemid, DynamicObject skip) {
        for (DynamicObject row : rows) {
            DynamicObject dept = row.getDynamicObject(deptKey);
            DynamicObject item = row.getDynamicObject(itemKey);
            // Example: searching for dept 5 and item 0 matches a row whose department id is 5 and
            // whose item is empty.
            if (row != skip && deptid.equals(dept == null ? 0L : dept.getLong("id")) && itemid.equals(item == null ? 0L : item.getLong("id"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without this registration, beforeF7Select would not run for the budget organization and
     * budget member lookups.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit accountmembertreeEdit=this.getView().getControl("kq_accountmembertree");
        BasedataEdit budgetorgnumberEdit = this.getView().getControl("kq_budgetorgnumber");
        accountmembertreeEdit.addBeforeF7SelectListener(this);
        budgetorgnumberEdit.addBeforeF7SelectListener(this);
    }

    /**
     * Runs before a budget lookup list opens. It narrows the list to records that some expense row
     * already uses.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        //按费用明细中的成本部门和费用项目过滤可选数据
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("expenseentryentity");
        // The sets hold distinct department and item ids across all expense rows; rows with empty
        // fields add nothing.
        Set<Long> fybmids = new HashSet<Long>();
        Set<Long> sqfyxmids = new HashSet<Long>();
        for(DynamicObject entry:entrys){
            DynamicObject fybm = entry.getDynamicObject("entrycostdept");
            if(fybm!=null){
                fybmids.add(fybm.getLong("id"));
            }
            DynamicObject fyxm = entry.getDynamicObject("expenseitem");
            if (fyxm!=null){
                sqfyxmids.add(fyxm.getLong("id"));
            }
        }
       // The item ids filter the budget member lookup and the department ids filter the budget
       // organization lookup. Each is added as an id-in condition to the list's existing filters.
       if(StringUtils.equals("kq_accountmembertree", key)){
           ListShowParameter param = (ListShowParameter)e.getFormShowParameter();
           List<QFilter> qfilter = param.getListFilterParameter().getQFilters();
           QFilter qf = new QFilter("id", "in", sqfyxmids);
           qfilter.add(qf);
       }else if (StringUtils.equals("kq_budgetorgnumber", key)) {
           ListShowParameter param = (ListShowParameter)e.getFormShowParameter();
           List<QFilter> qfilter = param.getListFilterParameter().getQFilters();
           QFilter qf = new QFilter("id", "in", fybmids);
           qfilter.add(qf);
       }

    }
}
