// Stand-in for the Kingdee platform's IBudgetBalance: the balance of one budget cell (its members by dimension).
package kd.epm.eb.control.face;

import java.math.BigDecimal;
import java.util.Map;

public interface IBudgetBalance {
    BigDecimal getBalance();

    /** 维度编码 -> 成员编码 */
    Map<String, String> getMembers();
}
