package kq.fi.em.opplugin;

import java.math.BigDecimal;
import java.util.Map;

public class Contrastcontrast {

    public static Boolean contrast(Map<String, BigDecimal> map1,Map<String, BigDecimal>map2){

        Boolean iscontrast=false;

        for (String key:map1.keySet()){
            BigDecimal qty1 = map1.get(key);
            BigDecimal qty2 = map2.get(key);
            if (qty1 != null&&qty2!= null){
                if (qty1.compareTo(qty2)<=0&&qty1.compareTo(qty2)>=0){
                    continue;
                }else {
                    iscontrast=true;
                    break;
                }
            }else {
                iscontrast=true;
                break;
            }
        }
        return iscontrast;
    }
}
