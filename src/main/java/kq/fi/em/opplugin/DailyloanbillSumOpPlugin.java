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
            BigDecimal qty1 = BigDecimal.ZERO;
            BigDecimal qty2 = BigDecimal.ZERO;


            //费用项目+承担部门金额
            Map<String, BigDecimal> map1 = new HashMap<>();
            //金额分配
            Map<String, BigDecimal> map2 = new HashMap<>();
            //费用明细
            for (DynamicObject entry :
                    expenseentryentity) {
                //承担部门
                DynamicObject entrycostdept = entry.getDynamicObject("entrycostdept");
                //费用项目
                DynamicObject expenseitem = entry.getDynamicObject("expenseitem");
                //业务申请金额
                BigDecimal expenseamount = entry.getBigDecimal("expenseamount");
                String key=entrycostdept.getString("number")+expenseitem.getString("number");
                if (map1.containsKey(key)){
                    map1.put(key,expenseamount.add(map1.get(key)));
                }else {
                    map1.put(key,expenseamount);
                }
                qty1=qty1.add(expenseamount);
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
                String key=entrycostdept.getString("number")+expenseitem.getString("number");
                if (map2.containsKey(key)){
                    map2.put(key,expenseamount.add(map2.get(key)));
                }else {
                    map2.put(key,expenseamount);
                }
                qty2=qty2.add(expenseamount);

            }
            if (qty1.compareTo(qty2)>0||qty1.compareTo(qty2)<0){
                throw new KDBizException("《费用明细》中费用承担部门+费用科目”的金额合计与”《收款信息》里的费用承担部门+费用项目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");
            }
            //按费用承担部门+费用项目逐项比较金额合计是否相等
            if (Contrastcontrast.contrast(map1, map2)) {
                throw new KDBizException("《费用明细》中费用承担部门+费用科目”的金额合计与”《收款信息》里的费用承担部门+费用项目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");
            }

        }



    }
}
