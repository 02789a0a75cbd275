// Stand-in for the Kingdee platform's AmountUtils: an amount written plainly with the currency sign, thousands separators and the precision.
package kd.fi.er.business.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class AmountUtils {
    public static String formatMoneyByUser(Long userId, String sign, int precision, BigDecimal amount) {
        StringBuilder pattern = new StringBuilder("#,##0");
        for (int i = 0; i < precision; i++) {
            pattern.append(i == 0 ? ".0" : "0");
        }
        BigDecimal value = amount == null ? BigDecimal.ZERO : amount.setScale(precision, RoundingMode.HALF_UP);
        return (sign == null ? "" : sign) + new DecimalFormat(pattern.toString()).format(value);
    }
}
