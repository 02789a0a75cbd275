/*
 * Checks the paid amounts before a pay operation on bills that have no kq_billid. Every entry row
 * needs a non-zero e_actamt, every kq_entryentity row needs a non-zero kq_upactamt, and the two
 * sums must match; otherwise a KDBizException stops the operation.
 */
package kq.fi.em.opplugin;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.KDBizException;

public class PaybillPayOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("entry");
        e.getFieldKeys().add("kq_entryentity");
        e.getFieldKeys().add("kq_upactamt");
        e.getFieldKeys().add("e_actamt");
        e.getFieldKeys().add("kq_billid");
    }
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] entities = e.getDataEntities();
        for (DynamicObject bill: entities
             ) {
            //没有单据id时才校验实付金额
            String billId = bill.getString("kq_billid");
            // Bills that already carry a kq_billid skip all checks.
            if (billId==null||billId.isEmpty()){
                DynamicObjectCollection entrys=bill.getDynamicObjectCollection("entry");
                DynamicObjectCollection entryentitys=bill.getDynamicObjectCollection("kq_entryentity");
                //付款明细实付合计 补录实付合计
                BigDecimal payTotal=BigDecimal.ZERO;
                BigDecimal supplementTotal=BigDecimal.ZERO;
                for (DynamicObject entry :
                        entrys) {
                    //实付金额
                    BigDecimal actamt = entry.getBigDecimal("e_actamt");
                    // Zero is rejected just like an empty amount, so a negative amount passes
                    // while 0.00 does not.
                    if(actamt!=null&&actamt.compareTo(BigDecimal.ZERO)!=0){
                        payTotal=payTotal.add(actamt);
                    }else {
                        throw new KDBizException("付款明细中存在为空的实付金额。请填写后进行付款");
                    }
                }


                for (DynamicObject entry :
                        entryentitys) {
                    //实付金额
                    BigDecimal actamt = entry.getBigDecimal("kq_upactamt");
                    if(actamt!=null&&actamt.compareTo(BigDecimal.ZERO)!=0){
                        supplementTotal=supplementTotal.add(actamt);
                    }else {
                        throw new KDBizException("付款明细补录中存在为空的实付金额。请填写后进行付款");
                    }
                }
                // compareTo ignores scale, so 100.0 and 100.00 match; two empty grids give 0
                // against 0 and pass.
                if (payTotal.compareTo(supplementTotal)!=0){
                    throw new KDBizException("付款明细与付款明细补录金额合计不一致。请修改后进行付款");
                }

            }
        }

    }



}
