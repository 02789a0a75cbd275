package kd.epm.eb.formplugin.bgadjust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Checks the summary grid kq_entryentity that OverallBudgetAdjustPluginExtNew builds. Its rows
 * are, in order, income, cost, margin and margin rate, each with per-period subtotals and
 * whole-bill sums. The tests also cover its period columns, header labels, visibility, cell
 * styling, a zero-income case and a change of the period list.
 */
class OverallBudgetAdjustPluginExtNewTest {

    @Test
    void j16SummaryOfIncomeCostAndMargin() {
        JSONArray rows = Adjust.run(Adjust.scenario("OverallBudgetAdjustPluginExtNew"), "[]").getJSONObject("model").getJSONArray("kq_entryentity");
        assertEquals("毛利率（毛利/收入）", rows.getJSONObject(3).getString("kq_totalcolname"));
        // Margin is 2200 - 1310 = 890, and the rate is 890 / 2200 = 0.4045, which is kept at two
        // decimals as 0.40.
        assertEquals("[2200,1310,890,0.40]", budgetSums(rows));
        assertEquals(100, rows.getJSONObject(0).getIntValue("kq_adjadjustinfo1"));
        assertEquals(60, rows.getJSONObject(1).getIntValue("kq_adjadjustinfo1"));
        assertEquals("-0.20", rows.getJSONObject(3).getBigDecimal("kq_adjadjustsum1").toPlainString());
        // 各期间的毛利与毛利率：1 月 1000-600
        assertEquals(400, rows.getJSONObject(2).getIntValue("kq_adjbudgetinfo1"));
        assertEquals("0.40", rows.getJSONObject(3).getBigDecimal("kq_adjbudgetinfo1").toPlainString());
    }

    @Test
    void j16MarginClearedWhenIncomeBecomesZero() {
        // Adjusting row 0's period 2 by -100 brings income's total adjustment to 0. The rate cell
        // is then left null rather than dividing by zero, as the null check below shows.
        JSONArray rows = Adjust.run(Adjust.scenario("OverallBudgetAdjustPluginExtNew"),
                "[{\"set\": \"adjadjustdata2\", \"value\": -100, \"row\": 0}]").getJSONObject("model").getJSONArray("kq_entryentity");
        assertEquals(0, rows.getJSONObject(0).getIntValue("kq_adjadjustsum1"));
        assertNull(rows.getJSONObject(3).get("kq_adjadjustsum1"));
    }

    private static String budgetSums(JSONArray rows) {
        JSONArray sums = new JSONArray();
        for (int i = 0; i < rows.size(); i++) {
            // BigDecimal keeps its scale through serialization, so the rate prints as 0.40 and not
            // 0.4.
            sums.add(rows.getJSONObject(i).getBigDecimal("kq_adjbudgetsum1"));
        }
        return sums.toJSONString();
    }

    @Test
    void j17PeriodColumns() {
        JSONObject report = Adjust.run(Adjust.scenario("OverallBudgetAdjustPluginExtNew"), "[]");
        JSONObject row = Adjust.row(report, "kq_entryentity", 0);
        // The rule supplies three periods, so column 3 holds M03 and column 4 stays empty.
        assertEquals("FY2024.M03", row.getJSONObject("kq_adjbudgetperiod3").getString("number"));
        assertNull(row.get("kq_adjbudgetperiod4"));
        // 期间列清空后重算，1 月收入小计
        assertEquals(1000, row.getIntValue("kq_adjbudgetinfo1"));
        // The first column-property call relabels period group 1 with its month name.
        assertEquals("[\"kq_entryentity\",\"kq_adjperiodgroup1\",\"header\",\"2024年1月\"]",
                Adjust.view(report, "setColumnProperty").getJSONArray(0).toJSONString());
        String visible = Adjust.view(report, "invokeControlMethod").toJSONString();
        // Only the three groups with periods are listed as visible.
        assertEquals(true, visible.contains("\"k\":[\"kq_adjperiodgroup1\",\"kq_adjperiodgroup2\",\"kq_adjperiodgroup3\"]"));
        assertEquals("#007fff", Adjust.view(report, "setCellStyle").getJSONArray(0).getJSONArray(1).getJSONObject(0).getString("foreColor"));
    }

    @Test
    void j17PeriodChangeRecalculatesSubtotals() {
        // After the period list changes to 401 and 402, the cost row's period 1 subtotal must read
        // the recalculated 600.
        JSONObject report = Adjust.run(Adjust.scenario("OverallBudgetAdjustPluginExtNew"), "[{\"set\": \"budgetperiods\", \"value\": [401, 402]}]");
        assertEquals(600, Adjust.row(report, "kq_entryentity", 1).getIntValue("kq_adjbudgetinfo1"));
    }
}
