/*
 * Manages the supplementary expense entry (kq_entryentity) on the payment bill. afterBindData
 * fills it once from the payment entry rows, using the kq_isfkbls flag to mark that this is done,
 * and saves the bill when it is not in status A. propertyChanged keeps the sum of kq_upactamt
 * across those rows from exceeding the header actpayamt.
 */
package kq.fi.em.formplugin;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/*付款信息中的费用补录单据插件
 * */

public class PaybillPlugin extends AbstractBillPlugIn{
    @Override
    public void propertyChanged(PropertyChangedArgs e){
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // Every change in the set re-sums the whole entry, so the check uses the totals after the
        // edit.
        if(name.equals("kq_upactamt")){
            ChangeData[] changeSet = e.getChangeSet();
            for (ChangeData data:changeSet){
                int rowIndex = data.getRowIndex();
                BigDecimal actpayamt = (BigDecimal) getModel().getValue("actpayamt");//实付金额
                DynamicObjectCollection entryentity = getModel().getDataEntity(true).getDynamicObjectCollection("kq_entryentity");
                BigDecimal upactamt = BigDecimal.ZERO;//实付金额总数
                for(DynamicObject entry:entryentity){
                    BigDecimal entryUpactamt = entry.getBigDecimal("kq_upactamt");
                    if(entryUpactamt==null){
                        entryUpactamt = BigDecimal.ZERO;
                    }
                    upactamt = upactamt.add(entryUpactamt);
                }
                // Example: actpayamt 100 with rows of 60 and 50 gives a total of 110. The row just
                // edited is reset to 0 and a tip is shown.
                if(upactamt.compareTo(actpayamt)>0){
                    getModel().setValue("kq_upactamt",  BigDecimal.ZERO ,rowIndex);

                    this.getView().showTipNotification("付款信息费用补录实付金额总数不能大于付款信息实付金额！");
                }
            }
        }
    }

    @Override
    public void afterBindData(EventObject e){
        super.afterBindData(e);
        String kqIsfkbls = (String)getModel().getValue("kq_isfkbls");
        //获取付款信息单据体
        DynamicObjectCollection entrys = (DynamicObjectCollection)getModel().getValue("entry");
        //获取费用补录明细
        DynamicObjectCollection entryentitys = (DynamicObjectCollection)getModel().getValue("kq_entryentity");
        // 判断是否已经将付款信息费用数据录入到费用补录单子单据体中
        if(kqIsfkbls==null||kqIsfkbls.equals("1")||kqIsfkbls.equals("")){
            //循环付款信息单据体
                for(DynamicObject entry:entrys){
                    //生成一行费用补录单费用明细数据
                    int newEntryRow = getModel().createNewEntryRow("kq_entryentity");
                    getModel().setValue("kq_upbudgetorgnumber",entry.get("kq_budgetorgnumber"),newEntryRow);
                    getModel().setValue("kq_upexpenseitem",entry.get("e_expenseitem"),newEntryRow);
                    getModel().setValue("kq_upactamt",entry.get("e_actamt"),newEntryRow);
                }
                // Setting the flag to "2" keeps later bindings from generating the rows a second
                // time.
                getModel().setValue("kq_isfkbls", "2");
            String billstatus = (String)getModel().getValue("billstatus");
            // Outside status A, the whole bill is saved right away so the new rows and the flag
            // are stored.
            if(!billstatus.equals("A")){
                DynamicObject dataEntity =getModel().getDataEntity(true);
                SaveServiceHelper.save(new DynamicObject[]{dataEntity});
            }
        }


    }

}
