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
            if ("1".equals(fxyzCombofield)) {
                DynamicObjectCollection accountentry = bill.getDynamicObjectCollection("fxyz_entryentity");

                DynamicObjectCollection writeoffmoney = bill.getDynamicObjectCollection("fxyz_accountalentry");

                // fxyz_accountalentry 中预算分摊金额（含税）合计
                BigDecimal qty1 = BigDecimal.ZERO;
                // fxyz_entryentity 中预算分摊金额（含税）合计
                BigDecimal qty2 = BigDecimal.ZERO;
                Map<String, BigDecimal> map1 = new HashMap<String, BigDecimal>();
                Map<String, BigDecimal> map2 = new HashMap<String, BigDecimal>();

                for (DynamicObject entry : writeoffmoney) {
                    DynamicObject entrycostdept = entry.getDynamicObject("fxyz_budgetdept");
                    DynamicObject expenseitem = entry.getDynamicObject("fxyz_allocationaccount");
                    BigDecimal expenseamount = entry.getBigDecimal("fxyz_apportamounttax");
                    String key = entrycostdept.getString("number") + expenseitem.getString("number");
                    if (map1.containsKey(key)) {
                        map1.put(key, expenseamount.add(map1.get(key)));
                    } else {
                        map1.put(key, expenseamount);
                    }
                    qty1 = qty1.add(expenseamount);
                }

                for (DynamicObject entry : accountentry) {
                    DynamicObject entrycostdept = entry.getDynamicObject("kq_budgetorgnumber"); // 预算组织
                    DynamicObject expenseitem = entry.getDynamicObject("kq_expenseitemedit"); // 费用项目
                    BigDecimal expenseamount = entry.getBigDecimal("kq_fxyz_amountpayablea"); //预算分摊金额（含税）
                    String key = entrycostdept.getString("number") + expenseitem.getString("number");
                    if (map2.containsKey(key)) {
                        map2.put(key, expenseamount.add(map2.get(key)));
                    } else {
                        map2.put(key, expenseamount);
                    }
                    qty2 = qty2.add(expenseamount);
                }

                if ((qty1.compareTo(qty2)) > 0 || (qty1.compareTo(qty2)) < 0) {
                    throw new KDBizException("《科目预算分摊分录》中预算分摊部门+分摊科目”的金额合计与”《收款方信息》里的费用承担部门+分摊科目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");
                }
                if (Contrastcontrast.contrast(map1, map2)) {

                    throw new KDBizException("《科目预算分摊分录》中预算分摊部门+分摊科目”的金额合计与”《收款方信息》里的费用承担部门+分摊科目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");

                }

            }
        }
    }
}
