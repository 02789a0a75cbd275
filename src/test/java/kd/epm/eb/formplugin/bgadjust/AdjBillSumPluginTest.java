package kd.epm.eb.formplugin.bgadjust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * Checks the row totals computed by AdjBillSumPlugin and whether closing the form asks to save
 * changes. j1 uses only that plugin, while j2 calls Adjust.scenario() with no names and so keeps
 * the plugins listed in the scenario file.
 */
class AdjBillSumPluginTest {

    @Test
    void j1RowTotalsOverTheNineteenPeriodsWithNulls() {
        // Row 0 already holds 1000 and 1200 in periods 1 and 2, and this event sets period 3 to
        // 1500. The budget sum is therefore 1000 + 1200 + 1500 = 3700.
        JSONObject report = Adjust.run(Adjust.scenario("AdjBillSumPlugin"), "[{\"set\": \"adjbudgetdata3\", \"value\": 1500, \"row\": 0}]");
        JSONObject first = Adjust.row(report, "entryentity", 0);
        assertEquals(3700, first.getIntValue("kq_adjbudgetsum"));
        assertEquals(50, first.getIntValue("kq_adjadjustsum"));
        assertEquals(2250, first.getIntValue("kq_adjfinalsum"));
        // 第 19 期间也计入
        assertEquals(1310, Adjust.row(report, "entryentity", 1).getIntValue("kq_adjbudgetsum"));
    }

    @Test
    void j2ComputedFieldsDoNotAskToSaveOnClose() {
        // With no edits, closing records checkDataChange and must raise no save prompt. This shows
        // that the fields the plugin writes itself do not count as user changes.
        JSONObject report = Adjust.run(Adjust.scenario(), "[{\"close\": true}]");
        assertEquals("checkDataChange", Adjust.view(report, "close").getString(0));
        assertTrue(Adjust.view(report, "saveChangesPrompt").isEmpty());
        // 用户改的调整数仍要提示
        report = Adjust.run(Adjust.scenario(), "[{\"set\": \"adjadjustdata1\", \"value\": 80, \"row\": 0}, {\"close\": true}]");
        // After the user edits adjustment period 1, the prompt lists that field together with
        // final period 1, which follows from it.
        assertEquals("[\"entryentity.adjadjustdata1\",\"entryentity.adjfinaldata1\"]",
                Adjust.view(report, "saveChangesPrompt").getJSONArray(0).toJSONString());
    }
}
