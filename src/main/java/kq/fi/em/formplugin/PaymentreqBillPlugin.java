/*
 * Drives a payment request bill's grids from its cost-allocation grid (fxyz_accountalentry). When
 * the expense item or budget department lookup on the payment grid (fxyz_entryentity) opens, its
 * list is limited to the items or departments already used in allocation rows. When an allocation
 * field changes, the payment grid is rebuilt with one row per department and item pair carrying
 * summed amounts. When one of a set of payment fields changes, the first payment row's values are
 * copied to every row, and when the first row's tax rate changes, untaxed and tax amounts are
 * recomputed on both grids. Change handling runs only while fxyz_combofield is "0" or "1".
 */
package kq.fi.em.formplugin;

import com.alibaba.excel.util.StringUtils;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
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

public class PaymentreqBillPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);


        BasedataEdit expenseitemeditEdit = this.getView().getControl("kq_expenseitemedit");
        BasedataEdit budgetorgnumberEdit = this.getView().getControl("kq_budgetorgnumber");
        // Both lookups share this one handler, which tells them apart by the property name in
        // beforeF7Select.
        expenseitemeditEdit.addBeforeF7SelectListener(this);
        budgetorgnumberEdit.addBeforeF7SelectListener(this);


    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String key = e.getProperty().getName();
        //项目设置 fxyz_accountalentry 科目分摊 字段fxyz_budgetdept 预算部门兼责任部门 fxyz_allocationaccount 申请费用项目
        DynamicObjectCollection entrys = getModel().getEntryEntity("fxyz_accountalentry");
        // Both id sets are built on every lookup open, whichever field triggered it; allocation
        // rows with an empty department or item add nothing to the matching set.
        Set<Long> fybmids = new HashSet<>();
        Set<Long> sqfyxmids = new HashSet<>();
        for (DynamicObject entry : entrys) {
            DynamicObject fybm = entry.getDynamicObject("fxyz_budgetdept");
            if (fybm != null) {
                fybmids.add(fybm.getLong("id"));
            }
            DynamicObject fyxm = entry.getDynamicObject("fxyz_allocationaccount");
            if (fyxm != null) {
                sqfyxmids.add(fyxm.getLong("id"));
            }
        }


        // The filter is appended to the list's existing QFilters rather than replacing them, so
        // filters the list already carries still apply. Example: if the allocation rows use
        // expense items with ids 11 and 12, the expense item lookup shows only those two.
        if (StringUtils.equals("kq_expenseitemedit", key)) {
            ListShowParameter param = (ListShowParameter)(e.getFormShowParameter());
            List<QFilter> qfilter = param.getListFilterParameter().getQFilters();
            QFilter qf = new QFilter("id", "in", sqfyxmids);
            qfilter.add(qf);
        } else if (StringUtils.equals("kq_budgetorgnumber", key)) {
            ListShowParameter param = (ListShowParameter)(e.getFormShowParameter());
            List<QFilter> qfilter = param.getListFilterParameter().getQFilters();
            QFilter qf = new QFilter("id", "in", fybmids);
            qfilter.add(qf);
        }


    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        String fxyzCombofield = (String)(this.getModel().getValue("fxyz_combofield"));
        // Any other value of fxyz_combofield leaves the bill untouched, whatever field changed.
        if (!fxyzCombofield.equals("0")&&!fxyzCombofield.equals("1")){
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // Both grids are read from the same data entity, so the rebuild and copy steps work on the
        // current rows.
        DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection("fxyz_entryentity");
        switch (name) {
            case "fxyz_allocationaccount":
            case "fxyz_budgetdept":
            case "fxyz_apportamounttax":
                DynamicObjectCollection accountalentry = dataEntity.getDynamicObjectCollection("fxyz_accountalentry");
                Map<String,DynamicObject> budgetdepts = new HashMap<>();
                Map<String,DynamicObject> allocationaccounts = new HashMap<>();
                Set<String> keys = new HashSet<>();
                Map<String, BigDecimal> apportamounttaxs = new HashMap<>();
                Map<String, BigDecimal> apportidamounts = new HashMap<>();
                // Rows lacking either a department or an item are skipped, and missing amounts
                // count as zero. Rows are grouped by department number and item number joined with
                // a bar, and their tax-inclusive and untaxed amounts are summed. Example: rows D01
                // and A1 with 100, D01 and A1 with 50, and D02 and A1 with 30 give keys D01|A1 =
                // 150 and D02|A1 = 30.
                for (DynamicObject entry : accountalentry) {
                    DynamicObject budgetdept = entry.getDynamicObject("fxyz_budgetdept");
                    DynamicObject allocationaccount = entry.getDynamicObject("fxyz_allocationaccount");
                    if(budgetdept != null && allocationaccount != null){
                        String budgetdeptnumber = budgetdept.getString("number");
                        String allocationaccountnumber = allocationaccount.getString("number");
                        BigDecimal apportamounttax = entry.getBigDecimal("fxyz_apportamounttax");
                        if(apportamounttax == null){
                            apportamounttax = BigDecimal.ZERO;
                        }
                        BigDecimal apportidamount = entry.getBigDecimal("fxyz_apportidamount");
                        if(apportidamount == null){
                            apportidamount = BigDecimal.ZERO;
                        }
                        String key = budgetdeptnumber+"|"+allocationaccountnumber;
                        keys.add(key);
                        // For a repeated key the last row's department and item objects are kept;
                        // they carry the same numbers as the earlier ones.
                        budgetdepts.put(key,budgetdept);
                        allocationaccounts.put(key,allocationaccount);
                        if(apportamounttaxs.containsKey(key)){
                            apportamounttaxs.put(key,apportamounttax.add(apportamounttaxs.get(key)));
                        }else{
                            apportamounttaxs.put(key,apportamounttax);
                        }
                        if(apportidamounts.containsKey(key)){
                            apportidamounts.put(key,apportidamount.add(apportidamounts.get(key)));
                        }else{
                            apportidamounts.put(key,apportidamount);
                        }
                    }
                }
                // The first payment row is saved before clearing so its payment details can be
                // copied onto every rebuilt row; with no existing rows, the new rows get only the
                // summed amounts.
                DynamicObject entryObj = null;
                if(!entrys.isEmpty()) {
                    entryObj = entrys.get(0);
                }
                // Rows are cleared on the collection and then through the model before the new
                // ones are created.
                entrys.clear();
                getModel().deleteEntryData("fxyz_entryentity");
                // keys is a HashSet, so the rebuilt rows come out in hash order, not in
                // allocation-row order.
                for(String key : keys){
                    int newEntryRow = getModel().createNewEntryRow("fxyz_entryentity");
                    getModel().setValue("kq_expenseitemedit",allocationaccounts.get(key),newEntryRow);
                    getModel().setValue("kq_budgetorgnumber",budgetdepts.get(key),newEntryRow);
                    // The tax-inclusive sum fills the request, payable and unpaid amounts; the
                    // untaxed sum fills the two untaxed amounts.
                    getModel().setValue("fxyz_reqamount",apportamounttaxs.get(key),newEntryRow);
                    getModel().setValue("fxyz_reqamountunrax",apportidamounts.get(key),newEntryRow);
                    getModel().setValue("fxyz_amountpayablea",apportamounttaxs.get(key),newEntryRow);
                    getModel().setValue("fxyz_amountpayableaunrax",apportidamounts.get(key),newEntryRow);
                    getModel().setValue("fxyz_unpaidamounts",apportamounttaxs.get(key),newEntryRow);
                    if(entryObj != null) {
                        getModel().setValue("fxyz_othersidetype", entryObj.get("fxyz_othersidetype"),newEntryRow);
                        getModel().setValue("fxyz_otherside", entryObj.get("fxyz_otherside"),newEntryRow);
                        getModel().setValue("fxyz_settlementmethod", entryObj.get("fxyz_settlementmethod"),newEntryRow);
                        getModel().setValue("kq_basedatafield", entryObj.get("kq_basedatafield"),newEntryRow);

                        getModel().setValue("fxyz_account", entryObj.get("fxyz_account"),newEntryRow);
                        getModel().setValue("fxyz_taxrate", entryObj.get("fxyz_taxrate"),newEntryRow);
                        getModel().setValue("fxyz_paymenttype", entryObj.get("fxyz_paymenttype"),newEntryRow);
                        getModel().setValue("fxyz_bank", entryObj.get("fxyz_bank"),newEntryRow);
                        getModel().setValue("fxyz_account", entryObj.get("fxyz_account"),newEntryRow);
                        getModel().setValue("fxyz_deductionamount", entryObj.get("fxyz_deductionamount"),newEntryRow);
                        getModel().setValue("fxyz_taxdeductiontax", entryObj.get("fxyz_taxdeductiontax"),newEntryRow);
                        getModel().setValue("fxyz_taxdeduction", entryObj.get("fxyz_taxdeduction"),newEntryRow);
                        getModel().setValue("fxyz_invoicenos", entryObj.get("fxyz_invoicenos"),newEntryRow);
                    }
                }

                break;
            // Whenever any of these fields changes on any row, the first row's values for them,
            // plus its tax rate, overwrite every row. An edit on a row other than the first is
            // therefore replaced by the first row's value.
            case "fxyz_paymenttype":
            case "fxyz_othersidetype":
            case "fxyz_otherside":
            case "fxyz_settlementmethod":
            case "kq_basedatafield":
            case "fxyz_bank":
            case "fxyz_account":
                DynamicObject entryObj1 = null;
                if(!entrys.isEmpty()) {
                    entryObj1 = entrys.get(0);
                }
                for (DynamicObject entry : entrys) {
                    entry.set("fxyz_paymenttype", entryObj1.get("fxyz_paymenttype"));
                    entry.set("fxyz_otherside", entryObj1.get("fxyz_otherside"));
                    entry.set("fxyz_othersidetype", entryObj1.get("fxyz_othersidetype"));
                    entry.set("fxyz_settlementmethod", entryObj1.get("fxyz_settlementmethod"));
                    entry.set("kq_basedatafield", entryObj1.get("kq_basedatafield"));
                    entry.set("fxyz_bank", entryObj1.get("fxyz_bank"));
                    entry.set("fxyz_account", entryObj1.get("fxyz_account"));
                    entry.set("fxyz_taxrate", entryObj1.get("fxyz_taxrate"));
                }
                // Values were set directly on the row objects, not through the model, so the grid
                // is refreshed explicitly.
                this.getView().updateView("fxyz_entryentity");

                break;

            case "fxyz_taxrate":
                //税率
                ChangeData changeData = e.getChangeSet()[0];
                // Only the first change in the set is read. Recalculation happens only when the
                // edited row's seq is "1"; an edit on any other row just refreshes the view.
                int rowIndex = changeData.getRowIndex();
                DynamicObject newValue = (DynamicObject)changeData.getNewValue();
                if (newValue != null){
                    BigDecimal taxrate = newValue.getBigDecimal("taxrate");
                    if (taxrate != null){
                        DynamicObject changedEntry = entrys.get(rowIndex);
                        String seq = changedEntry.getString("seq");
                        if (seq.equals("1")){
                            // divideqty is (100 + rate) / 100, for example 1.06 for a rate of 6. A
                            // row with fxyz_reqamount 106 then gets 100 as its untaxed amount and
                            // 6 as its tax amount; fxyz_amountpayableaunrax is also derived from
                            // fxyz_reqamount, not from the payable amount.
                            BigDecimal divideqty = BigDecimal.valueOf(100).add(taxrate).divide(BigDecimal.valueOf(100),BigDecimal.ROUND_HALF_UP,BigDecimal.ROUND_HALF_UP);
                            for (DynamicObject entry : entrys) {
                                BigDecimal reqamount = entry.getBigDecimal("fxyz_reqamount");
                                if (reqamount != null){
                                    entry.set("fxyz_reqamountunrax",reqamount.divide(divideqty,BigDecimal.ROUND_HALF_UP,BigDecimal.ROUND_HALF_UP));
                                    BigDecimal reqamountunrax = entry.getBigDecimal("fxyz_reqamountunrax");
                                    entry.set("fxyz_taxamounts",reqamount.subtract(reqamountunrax));
                                    entry.set("fxyz_amountpayableaunrax",reqamount.divide(divideqty,BigDecimal.ROUND_HALF_UP,BigDecimal.ROUND_HALF_UP));
                                    // The first row already holds the new rate; the other rows
                                    // receive it here, but only those that have a request amount.
                                    if(!"1".equals(entry.getString("seq"))){
                                        entry.set("fxyz_taxrate",newValue);
                                    }
                                }
                            }
                            // Allocation rows are recomputed with the same divisor, so an
                            // allocation amount of 212 at a rate of 6 becomes 200 untaxed.
                            DynamicObjectCollection accountalentry1 = getModel().getEntryEntity("fxyz_accountalentry");
                            for (DynamicObject entry : accountalentry1) {
                                BigDecimal apportamounttax = entry.getBigDecimal("fxyz_apportamounttax");
                                if (apportamounttax != null){
                                    entry.set("fxyz_apportidamount",apportamounttax.divide(divideqty,BigDecimal.ROUND_HALF_UP,BigDecimal.ROUND_HALF_UP));
                                }
                            }
                        }
                    }
                }
                this.getView().updateView("fxyz_entryentity");
                break;
        }




    }
}
