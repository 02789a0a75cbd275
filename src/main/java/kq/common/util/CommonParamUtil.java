/*
 * Reads configured values from the kq_commonparam entity by their number, returning either one
 * value or a number-to-value map, each from a single query.
 */
package kq.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 通用参数设置：按编码取参数值
 */
public class CommonParamUtil {

    /**
     * 通用参数设置
     */
    private static final String KQ_COMMONPARAM = "kq_commonparam";
    /**
     * 参数值
     */
    private static final String KQ_VALUE = "kq_value";

    /**
     * 取一个参数的值，未设置时为 null
     */
    public static String getParamValue(String number) {
        // Goes through the batch lookup; a number with no row is absent from the map, so get
        // returns null.
        return getParamValue(new String[]{number}).get(number);
    }

    /**
     * 取多个参数的值：编码 -> 值，未设置的编码不在其中
     */
    public static Map<String, String> getParamValue(String[] numbers) {
        Map<String, String> paramMap = new HashMap<>();
        // One query covers all requested numbers through an "in" filter on number.
        DynamicObjectCollection params = QueryServiceHelper.query(KQ_COMMONPARAM, "number," + KQ_VALUE,
                new QFilter("number", "in", numbers).toArray());
        for (DynamicObject param : params) {
            // If two rows share a number, the row read last overwrites the earlier value.
            paramMap.put(param.getString("number"), param.getString(KQ_VALUE));
        }
        return paramMap;
    }
}
