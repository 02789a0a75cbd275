// Stand-in for the Kingdee platform's KDValue: an OLAP value (a number, text or flag).
package kd.epm.eb.olap.impl.base;

import java.math.BigDecimal;

public class KDValue {
    public static final KDValue TRUE = new KDValue(Boolean.TRUE);
    private final Object value;

    public KDValue(Object value) {
        this.value = value;
    }

    public BigDecimal getDecimal() {
        return value instanceof BigDecimal ? (BigDecimal) value : null;
    }

    public String getString() {
        return value == null ? null : value.toString();
    }

    public Object getObject() {
        return value;
    }
}
