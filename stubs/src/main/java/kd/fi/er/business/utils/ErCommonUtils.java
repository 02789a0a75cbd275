// Stand-in for the Kingdee platform's ErCommonUtils: a record's or value's pk as Long, and refreshing row fields of a view.
package kd.fi.er.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class ErCommonUtils {
    public static Long getPk(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
    }

    public static void updateView(IFormView view, int row, String[] keys) {
        for (String key : keys) {
            view.updateView(key, row);
        }
    }
}
