/*
 * Compares two key-to-amount maps and reports whether they differ.
 */
package kq.fi.em.opplugin;

import java.math.BigDecimal;
import java.util.Map;

public class Contrastcontrast {

    /**
     * Returns true as soon as a key of amounts is missing from otherAmounts, has a null value on
     * either side, or holds a different number. Keys found only in otherAmounts are not checked,
     * so {A:10} against {A:10, B:5} returns false.
     */
    public static Boolean contrast(Map<String, BigDecimal> amounts,Map<String, BigDecimal>otherAmounts){

        Boolean differs=false;

        for (String key:amounts.keySet()){
            BigDecimal amount = amounts.get(key);
            BigDecimal otherAmount = otherAmounts.get(key);
            if (amount != null&&otherAmount!= null){
                // Both tests together mean compareTo is zero, so 10.0 and 10.00 count as equal.
                if (amount.compareTo(otherAmount)<=0&&amount.compareTo(otherAmount)>=0){
                    continue;
                }else {
                    differs=true;
                    break;
                }
            }else {
                differs=true;
                break;
            }
        }
        return differs;
    }
}
