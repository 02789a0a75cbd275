package kd.epm.eb.formplugin.bgadjust;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

class AdjustBillShowErrorMsgPluginTest {

    @Test
    void j4TipWhenARowRepeatsAnotherRowsMembers() {
        JSONObject report = Adjust.run(Adjust.scenario("OverallBudgetAdjustPluginExt", "AdjustBillShowErrorMsgPlugin"),
                "[{\"set\": \"adjaccount\", \"value\": 301, \"row\": 1}, {\"set\": \"adjcustomdim1\", \"value\": 1102, \"row\": 1}]");
        assertEquals("第2行所选科目和第1行科目相同", Adjust.view(report, "showTipNotification").getString(0));
    }

    @Test
    void j5SubmitRefusedForTheSameAccountAndEntityTwice() {
        JSONObject report = Adjust.run(Adjust.scenario("AdjustBillShowErrorMsgPlugin"),
                "[{\"set\": \"adjaccount\", \"value\": 301, \"row\": 1}, {\"operation\": \"submit\"}]");
        assertEquals("同一科目不同月份间预算调整，只需新增一行记录调整对应期间预算", Adjust.view(report, "showErrorNotification").getString(0));
        assertEquals("submit", Adjust.view(report, "operationCancelled").getString(0));
    }

    @Test
    void distinctRowsPassTheSubmitGuard() {
        JSONObject report = Adjust.run(Adjust.scenario("AdjustBillShowErrorMsgPlugin"), "[{\"operation\": \"submit\"}]");
        assertEquals("B", report.getJSONObject("changes").getJSONObject("bgm_adjustbill").getJSONArray("saved").getJSONObject(0).getString("billstatus"));
    }
}
