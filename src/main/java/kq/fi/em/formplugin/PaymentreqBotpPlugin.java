/*
 * Runs after a bill conversion and rebuilds each target bill's payment grid (fxyz_entryentity)
 * from its cost-allocation grid (fxyz_accountalentry). Allocation rows are grouped by department
 * number and expense item number, and their amounts are summed. The target entity name is captured
 * in initVariable and then used in afterConvert to find the converted bills, so initVariable must
 * run first. The rebuild matches the bill form's interactive rebuild but writes straight to the
 * data objects and also fills the tax amount.
 */
package kq.fi.em.formplugin;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.InitVariableEventArgs;

public class PaymentreqBotpPlugin extends AbstractConvertPlugIn {
    /**
     * Key of the target main entity, set in initVariable and read in afterConvert.
     */
    private String name ;

    @Override
    public void initVariable(InitVariableEventArgs e) {
        super.initVariable(e);
        name = this.getTgtMainType().getName();
    }

    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        super.afterConvert(e);
        // Only target data entities with that entity key are processed.
        ExtendedDataEntity[] extendedDataEntities  = e.getTargetExtDataEntitySet().FindByEntityKey(name);
        for (ExtendedDataEntity  extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            DynamicObjectCollection entrys = (DynamicObjectCollection)dataEntity.get("fxyz_entryentity");
            DynamicObjectCollection accountalentry = dataEntity.getDynamicObjectCollection("fxyz_accountalentry");
            Map<String,DynamicObject> budgetdepts = new HashMap<>();
            Map<String,DynamicObject> allocationaccounts = new HashMap<>();
            Set<String> keys = new HashSet<>();
            Map<String, BigDecimal> apportamounttaxs = new HashMap<>();
            Map<String, BigDecimal> apportidamounts = new HashMap<>();
            // Rows with an empty department or item are dropped, and missing amounts count as
            // zero. For example, allocation rows D01|A1 with 80 and D01|A1 with 20 merge into one
            // key with 100.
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
            // The first existing row, read before the grid is cleared, is the template for payment
            // details. If the converted bill had no rows, the new rows carry amounts only and no
            // tax amount.
            DynamicObject entryObj = null;
            if(!entrys.isEmpty()) {
                entryObj = entrys.get(0);
            }
            entrys.clear();
            // New rows follow the HashSet order of the keys, not the order of the allocation rows.
            for(String key : keys) {
                DynamicObject newEntry = entrys.addNew();
                newEntry.set("kq_expenseitemedit",allocationaccounts.get(key));
                newEntry.set("kq_budgetorgnumber",budgetdepts.get(key));
                newEntry.set("fxyz_reqamount",apportamounttaxs.get(key));
                newEntry.set("fxyz_reqamountunrax",apportidamounts.get(key));
                newEntry.set("fxyz_amountpayablea",apportamounttaxs.get(key));
                newEntry.set("fxyz_amountpayableaunrax",apportidamounts.get(key));
                newEntry.set("fxyz_unpaidamounts",apportamounttaxs.get(key));
                if(entryObj != null){
                    newEntry.set("fxyz_othersidetype",entryObj.get("fxyz_othersidetype"));
                    newEntry.set("fxyz_otherside", entryObj.get("fxyz_otherside"));
                    newEntry.set("fxyz_settlementmethod", entryObj.get("fxyz_settlementmethod"));
                    newEntry.set("kq_basedatafield", entryObj.get("kq_basedatafield"));
                    newEntry.set("fxyz_account", entryObj.get("fxyz_account"));
                    newEntry.set("fxyz_taxrate", entryObj.get("fxyz_taxrate"));
                    newEntry.set("fxyz_paymenttype", entryObj.get("fxyz_paymenttype"));
                    newEntry.set("fxyz_bank", entryObj.get("fxyz_bank"));
                    newEntry.set("fxyz_account", entryObj.get("fxyz_account"));
                    // The tax amount is the summed tax-inclusive amount minus the summed untaxed
                    // amount, e.g. 106 - 100 = 6; it is set only when a template row exists.
                    newEntry.set("fxyz_taxamounts",apportamounttaxs.get(key).subtract(apportidamounts.get(key)));
                    newEntry.set("fxyz_deductionamount", entryObj.get("fxyz_deductionamount"));
                    newEntry.set("fxyz_taxdeductiontax", entryObj.get("fxyz_taxdeductiontax"));
                    newEntry.set("fxyz_taxdeduction", entryObj.get("fxyz_taxdeduction"));
                    newEntry.set("fxyz_invoicenos", entryObj.get("fxyz_invoicenos"));
                }
            }

        }
    }
}
