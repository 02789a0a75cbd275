/*
 * Keeps a reimbursement bill's budget account entries (accountentry) in step with its expense rows
 * (expenseentryentity), and limits what can be picked in the account entries. A new bill seeds the
 * first account row's budget org with the header cost department. When an expense row's cost
 * department or expense item changes, propertyChanged uses DailyapplyBillPlugin.hasRow to see
 * which department and item pairs are already present. It then either relabels the matching
 * account row or appends a new one. The F7 pickers for the account row's org and item are filtered
 * to ids found on the expense rows, so both entries share the same department and item ids.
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

/**
 * Registers itself as the BeforeF7SelectListener in registerListener, so beforeF7Select runs for
 * both account-entry base data fields.
 */
public class PublicreimburseBillPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        DynamicObject costdept = (DynamicObject)getModel().getValue("costdept");
        DynamicObjectCollection entrys = getModel().getEntryEntity("accountentry");
        // Only the first account row is seeded. If the new bill has no account rows nothing is
        // set, and a null header cost department is written as it is.
        if(entrys.size()>0){
            DynamicObject accountentry = entrys.get(0);
            accountentry.set("kq_budgetorgnumber",costdept);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Only the first change in the set is handled. Its row index selects the expense row that
        // the rest of the method reads.
        ChangeData changeData = e.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        if(name.equals("entrycostdept")){
            DynamicObject oldValue = (DynamicObject)changeData.getOldValue();
            // A null old department gives id 0, which is also the id taken for account rows with
            // no budget org, so such rows can match in the loop below.
            Long oldid = 0L;
            if(oldValue!=null){
                oldid = oldValue.getLong("id");
            }
            DynamicObject newValue = (DynamicObject)changeData.getNewValue();
            DynamicObjectCollection expenseentryentity = (DynamicObjectCollection)getModel().getValue("expenseentryentity");
            DynamicObjectCollection accountentry = (DynamicObjectCollection)getModel().getValue("accountentry");
            // The row is read after the change, so entrycostdept here holds the new department,
            // and that is what a newly created account row gets.
            DynamicObject expenseRow = expenseentryentity.get(rowIndex);
            DynamicObject entrycostdept = expenseRow.getDynamicObject("entrycostdept");
            DynamicObject expenseitem = expenseRow.getDynamicObject("expenseitem");
            BigDecimal expenseamount = expenseRow.getBigDecimal("expenseamount");
            Long entrycostdeptid = 0L;
            Long expenseitemid = 0L;
            if(expenseamount==null){
                expenseamount = BigDecimal.ZERO;
            }
            if(entrycostdept!=null){
                entrycostdeptid = entrycostdept.getLong("id");
            }
            if(expenseitem!=null){
                expenseitemid = expenseitem.getLong("id");
            }
            // 遍历所有账户体 获取所有体的账户+部门   判断是否存在，不存在新增，存在则更新原有项
            // 新的部门+项目已有预算行时不再新增或移动；旧的部门+项目仍有其他费用行使用时不移动，另行新增
            boolean isjx = !DailyapplyBillPlugin.hasRow(accountentry, "kq_budgetorgnumber", "kq_accountmembertree", entrycostdeptid, expenseitemid, null);
            boolean shared = DailyapplyBillPlugin.hasRow(expenseentryentity, "entrycostdept", "expenseitem", oldid, expenseitemid, expenseRow);
            for (DynamicObject entry:accountentry){
                DynamicObject budgetorgnumber = entry.getDynamicObject("kq_budgetorgnumber");
                DynamicObject kq_accountmembertree = entry.getDynamicObject("kq_accountmembertree");
                Long budgetorgnumberid = 0L;
                if(budgetorgnumber!=null){
                    budgetorgnumberid = budgetorgnumber.getLong("id");
                }
                Long kq_accountmembertreeid = 0L;
                if(kq_accountmembertree!=null){
                    kq_accountmembertreeid = kq_accountmembertree.getLong("id");
                }
                BigDecimal orireceiveamount = entry.getBigDecimal("orireceiveamount");
                if(orireceiveamount==null){
                    orireceiveamount = BigDecimal.ZERO;
                }
                // Relabels the first account row keyed by the old department and current item,
                // then clears isjx, so at most one row moves. Example: item id 3, department 5
                // changed to 7. With no (7,3) account row and no other expense row on (5,3), the
                // (5,3) row becomes (7,3). If another expense row still uses (5,3), nothing moves
                // and a (7,3) row is added below.
                if(isjx&&!shared&&budgetorgnumberid.equals(oldid)&&expenseitemid.equals(kq_accountmembertreeid)){
                    entry.set("kq_budgetorgnumber",newValue);
                    isjx = false;
                }
            }
            // Reached when no row was relabeled and the new pair has no account row yet. The new
            // row takes both its department and item from the expense row.
            if(isjx){
                int newEntryRow = this.getModel().createNewEntryRow("accountentry");
                this.getModel().setValue("kq_budgetorgnumber",entrycostdept,newEntryRow);
                this.getModel().setValue("kq_accountmembertree",expenseitem,newEntryRow);
            }
            // Refreshes the account entry grid so the relabeled or added rows show on the form.
            this.getView().updateView("accountentry");
        }
        // 变更费用项目
        else if(name.equals("expenseitem")){
            DynamicObject oldValue = (DynamicObject)changeData.getOldValue();
            Long oldid = 0L;
            if(oldValue!=null){
                oldid = oldValue.getLong("id");
            }
            DynamicObject newValue = (DynamicObject)changeData.getNewValue();
            DynamicObjectCollection expenseentryentity = (DynamicObjectCollection)getModel().getValue("expenseentryentity");
            DynamicObjectCollection accountentry = (DynamicObjectCollection)getModel().getValue("accountentry");
            DynamicObject expenseRow = expenseentryentity.get(rowIndex);
            DynamicObject entrycostdept = expenseRow.getDynamicObject("entrycostdept");
            DynamicObject expenseitem = expenseRow.getDynamicObject("expenseitem");
            BigDecimal expenseamount = expenseRow.getBigDecimal("expenseamount");
            Long entrycostdeptid = 0L;
            Long expenseitemid = 0L;
            if(expenseamount==null){
                expenseamount = BigDecimal.ZERO;
            }
            if(entrycostdept!=null){
                entrycostdeptid = entrycostdept.getLong("id");
            }
            if(expenseitem!=null){
                expenseitemid = expenseitem.getLong("id");
            }
            // 遍历所有账户体 获取所有体的账户+部门   判断是否存在，不存在新增，存在则更新原有项
            // 新的部门+项目已有预算行时不再新增或移动；旧的部门+项目仍有其他费用行使用时不移动，另行新增
            boolean isjx = !DailyapplyBillPlugin.hasRow(accountentry, "kq_budgetorgnumber", "kq_accountmembertree", entrycostdeptid, expenseitemid, null);
            // Mirrors the department branch with the roles swapped: shared tests the current
            // department with the old item, and the loop relabels the item of a (department, old
            // item) account row instead of its budget org.
            boolean shared = DailyapplyBillPlugin.hasRow(expenseentryentity, "entrycostdept", "expenseitem", entrycostdeptid, oldid, expenseRow);
            for (DynamicObject entry:accountentry){
                DynamicObject budgetorgnumber = entry.getDynamicObject("kq_budgetorgnumber");
                DynamicObject kq_accountmembertree = entry.getDynamicObject("kq_accountmembertree");
                Long budgetorgnumberid = 0L;
                if(budgetorgnumber!=null){
                    budgetorgnumberid = budgetorgnumber.getLong("id");
                }
                Long kq_accountmembertreeid = 0L;
                if(kq_accountmembertree!=null){
                    kq_accountmembertreeid = kq_accountmembertree.getLong("id");
                }
                BigDecimal orireceiveamount = entry.getBigDecimal("orireceiveamount");
                if(orireceiveamount==null){
                    orireceiveamount = BigDecimal.ZERO;
                }
                if(isjx&&!shared&&budgetorgnumberid.equals(entrycostdeptid)&&oldid.equals(kq_accountmembertreeid)){
                    entry.set("kq_accountmembertree",newValue);
                    isjx = false;
                }
            }
            // As in the department branch, a new account row is added only when no row was
            // relabeled and the new pair is still absent.
            if(isjx){
                int newEntryRow = this.getModel().createNewEntryRow("accountentry");
                this.getModel().setValue("kq_budgetorgnumber",entrycostdept,newEntryRow);
                this.getModel().setValue("kq_accountmembertree",expenseitem,newEntryRow);
            }
            this.getView().updateView("accountentry");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both controls are account-entry fields. One listener serves both, and beforeF7Select
        // tells them apart by property name.
        BasedataEdit accountmembertreeEdit = this.getView().getControl("kq_accountmembertree");
        BasedataEdit budgetorgnumberEdit = this.getView().getControl("kq_budgetorgnumber");
        accountmembertreeEdit.addBeforeF7SelectListener(this);
        budgetorgnumberEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        DynamicObjectCollection entrys = getModel().getEntryEntity("expenseentryentity");
        // The sets drop duplicate ids, and rows with an empty department or item add nothing to
        // them.
        Set<Long> fybmids = new HashSet<>();
        Set<Long> sqfyxmids = new HashSet<>();
        for (DynamicObject entry:entrys){
            DynamicObject fybm = entry.getDynamicObject("entrycostdept");
            if(fybm!=null){
                fybmids.add(fybm.getLong("id"));
            }
            DynamicObject fyxm = entry.getDynamicObject("expenseitem");
            if(fyxm!=null){
                sqfyxmids.add(fyxm.getLong("id"));
            }
        }
        // The id filter is appended to the list's existing filters, narrowing the item picker to
        // items used on the expense rows. The org picker below is narrowed the same way to the
        // expense rows' departments.
        if (StringUtils.equals("kq_accountmembertree", key)){
            ListShowParameter param = (ListShowParameter)e.getFormShowParameter();
            List<QFilter> qfilter = param.getListFilterParameter().getQFilters();
            QFilter qf = new QFilter("id","in",sqfyxmids);
            qfilter.add(qf);
        }else if (StringUtils.equals("kq_budgetorgnumber", key)){
            ListShowParameter param = (ListShowParameter)e.getFormShowParameter();
            List<QFilter> qfilter = param.getListFilterParameter().getQFilters();
            QFilter qf = new QFilter("id","in",fybmids);
            qfilter.add(qf);
        }
    }
}
