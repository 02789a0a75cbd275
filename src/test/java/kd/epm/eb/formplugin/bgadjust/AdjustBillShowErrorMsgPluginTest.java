package kd.epm.eb.formplugin.bgadjust;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * Checks AdjustBillShowErrorMsgPlugin's duplicate-row guards. A live tip appears when a row
 * repeats another row's members, submit is refused when two rows share an account, and submit
 * passes when the rows differ.
 */
class AdjustBillShowErrorMsgPluginTest {

    @Test
    void j4TipWhenARowRepeatsAnotherRowsMembers() {
        // OverallBudgetAdjustPluginExt is attached alongside so that the edited row is filled the
        // same way as on the real form before the duplicate check runs.
        JSONObject report = Adjust.run(Adjust.scenario("OverallBudgetAdjustPluginExt", "AdjustBillShowErrorMsgPlugin"),
                "[{\"set\": \"adjaccount\", \"value\": 301, \"row\": 1}, {\"set\": \"adjcustomdim1\", \"value\": 1102, \"row\": 1}]");
        // Row 1 (shown to the user as row 2) now matches row 0 in account 301 and custom dimension
        // 1102, so the tip names rows 2 and 1.
        assertEquals("第2行所选科目和第1行科目相同", Adjust.view(report, "showTipNotification").getString(0));
        // 表头未填完（无变动类型）时，第 2 行先填成另一组完整维度，登记为完整行后第 1 行仍在缓存里
        JSONObject scenario = Adjust.scenario("OverallBudgetAdjustPluginExt", "AdjustBillShowErrorMsgPlugin");
        Adjust.data(scenario, "bgm_adjustbill", 0).remove("changetype");
        report = Adjust.run(scenario,
                "[{\"set\": \"adjentity\", \"value\": 202, \"row\": 1}, {\"set\": \"adjentity\", \"value\": 201, \"row\": 1},"
                + " {\"set\": \"adjaccount\", \"value\": 301, \"row\": 1}, {\"set\": \"adjcustomdim1\", \"value\": 1102, \"row\": 1}]");
        // The whole array is compared, so the setup edits must raise exactly one tip and no extra
        // one.
        assertEquals("[\"第2行所选科目和第1行科目相同\"]", Adjust.view(report, "showTipNotification").toJSONString());
    }

    @Test
    void j5SubmitRefusedForTheSameAccountAndEntityTwice() {
        // Only the error plugin is attached, and making row 1's account equal row 0's is enough
        // for submit to be cancelled.
        JSONObject report = Adjust.run(Adjust.scenario("AdjustBillShowErrorMsgPlugin"),
                "[{\"set\": \"adjaccount\", \"value\": 301, \"row\": 1}, {\"operation\": \"submit\"}]");
        assertEquals("同一科目不同月份间预算调整，只需新增一行记录调整对应期间预算", Adjust.view(report, "showErrorNotification").getString(0));
        assertEquals("submit", Adjust.view(report, "operationCancelled").getString(0));
    }

    @Test
    void distinctRowsPassTheSubmitGuard() {
        JSONObject report = Adjust.run(Adjust.scenario("AdjustBillShowErrorMsgPlugin"), "[{\"operation\": \"submit\"}]");
        // With the file's rows left unchanged, submit goes through and the saved bill's status
        // becomes B.
        assertEquals("B", report.getJSONObject("changes").getJSONObject("bgm_adjustbill").getJSONArray("saved").getJSONObject(0).getString("billstatus"));
    }
}
