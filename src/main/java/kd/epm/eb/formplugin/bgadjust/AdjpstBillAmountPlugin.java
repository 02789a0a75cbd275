/*
 * Keeps the form's kq_adjpstamount field equal to the sum of the nineteen adjadjustdata columns
 * over every row of entryentity. Two events start the recalculation: a value change in any of
 * those columns, and the copyentryrow or deleteentry operations, which change the set of rows.
 * Both paths call the same private method, which rebuilds the total from the current model each
 * time rather than adjusting it step by step, so no running state is kept between events.
 */
package kd.epm.eb.formplugin.bgadjust;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AdjpstBillAmountPlugin extends AbstractFormPlugin implements RowClickEventListener {


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only the nineteen amount columns reach amount(); edits to any other field leave the
        // total as it is.
        switch (name){
            case "adjadjustdata1" :
            case "adjadjustdata2" :
            case "adjadjustdata3" :
            case "adjadjustdata4" :
            case "adjadjustdata5" :
            case "adjadjustdata6" :
            case "adjadjustdata7" :
            case "adjadjustdata8" :
            case "adjadjustdata9" :
            case "adjadjustdata10" :
            case "adjadjustdata11" :
            case "adjadjustdata12" :
            case "adjadjustdata13" :
            case "adjadjustdata14" :
            case "adjadjustdata15" :
            case "adjadjustdata16" :
            case "adjadjustdata17" :
            case "adjadjustdata18" :
            case "adjadjustdata19" :
                amount();
                break;
            // Fields outside the amount columns do not feed the total, so nothing is recalculated.
            default:

                break;


        }

     }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String name = operate.getOperateKey();
        // Row copy and delete change which rows exist without firing a change on an amount cell,
        // so the total is recalculated here instead.
        switch (name){
            case "copyentryrow":
            case "deleteentry":
                amount();
                break;
            default:
                break;


        }

    }


    /**
     * Sums every amount column of every row and overwrites kq_adjpstamount. For example, row one
     * with adjadjustdata1 = 100 and adjadjustdata5 = -20, row two with adjadjustdata19 = 30 and
     * all other cells blank, gives 100 - 20 + 30 = 110.
     */
    private void amount(){
        // Starting at zero means a grid with no rows still writes 0 rather than keeping an earlier
        // total.
        BigDecimal adjpstAmount = BigDecimal.ZERO;
        DynamicObjectCollection entity = getModel().getEntryEntity("entryentity");
        // A null or empty entry collection skips the loop, so the result stays zero.
        if(entity!=null && entity.size()>0){
            int count = entity.size();
            for (int i = 0 ; i < count; i ++){
                DynamicObject info = entity.get(i);
                BigDecimal adjadjustdata1 = info.getBigDecimal("adjadjustdata1");
                // Blank cells come back as null and count as zero; BigDecimal.add would throw
                // NullPointerException on a null operand.
                if(adjadjustdata1==null){
                    adjadjustdata1 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata2 = info.getBigDecimal("adjadjustdata2");
                if(adjadjustdata2==null){
                    adjadjustdata2 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata3 = info.getBigDecimal("adjadjustdata3");
                if(adjadjustdata3==null){
                    adjadjustdata3 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata4 = info.getBigDecimal("adjadjustdata4");
                if(adjadjustdata4==null){
                    adjadjustdata4 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata5 = info.getBigDecimal("adjadjustdata5");
                if(adjadjustdata5==null){
                    adjadjustdata5 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata6 = info.getBigDecimal("adjadjustdata6");
                if(adjadjustdata6==null){
                    adjadjustdata6 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata7 = info.getBigDecimal("adjadjustdata7");
                if(adjadjustdata7==null){
                    adjadjustdata7 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata8 = info.getBigDecimal("adjadjustdata8");
                if(adjadjustdata8==null){
                    adjadjustdata8 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata9 = info.getBigDecimal("adjadjustdata9");
                if(adjadjustdata9==null){
                    adjadjustdata9 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata10 = info.getBigDecimal("adjadjustdata10");
                if(adjadjustdata10==null){
                    adjadjustdata10 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata11 = info.getBigDecimal("adjadjustdata11");
                if(adjadjustdata11==null){
                    adjadjustdata11 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata12 = info.getBigDecimal("adjadjustdata12");
                if(adjadjustdata12==null){
                    adjadjustdata12 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata13 = info.getBigDecimal("adjadjustdata13");
                if(adjadjustdata13==null){
                    adjadjustdata13 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata14 = info.getBigDecimal("adjadjustdata14");
                if(adjadjustdata14==null){
                    adjadjustdata14 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata15 = info.getBigDecimal("adjadjustdata15");
                if(adjadjustdata15==null){
                    adjadjustdata15 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata16 = info.getBigDecimal("adjadjustdata16");
                if(adjadjustdata16==null){
                    adjadjustdata16 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata17 = info.getBigDecimal("adjadjustdata17");
                if(adjadjustdata17==null){
                    adjadjustdata17 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata18 = info.getBigDecimal("adjadjustdata18");
                if(adjadjustdata18==null){
                    adjadjustdata18 = BigDecimal.ZERO;
                }
                BigDecimal adjadjustdata19 = info.getBigDecimal("adjadjustdata19");
                if(adjadjustdata19==null){
                    adjadjustdata19 = BigDecimal.ZERO;
                }
                // BigDecimal addition is exact, and the result takes the largest scale of its
                // operands, so no rounding happens while summing.
                adjpstAmount = adjpstAmount.add(adjadjustdata1.add(adjadjustdata2).add(adjadjustdata3).add(adjadjustdata4)
                        .add(adjadjustdata5).add(adjadjustdata6).add(adjadjustdata7).add(adjadjustdata8).add(adjadjustdata9)
                        .add(adjadjustdata10).add(adjadjustdata11).add(adjadjustdata12).add(adjadjustdata13).add(adjadjustdata14)
                        .add(adjadjustdata15).add(adjadjustdata16).add(adjadjustdata17).add(adjadjustdata18).add(adjadjustdata19));

            }
        }

        // The value is written even when it has not changed. kq_adjpstamount is not one of the
        // switch cases in propertyChanged, so any change event this raises ends in the default
        // branch and does not call amount() again.
        getModel().setValue("kq_adjpstamount",adjpstAmount);
    }
}
