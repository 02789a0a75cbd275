package kd.epm.eb.formplugin.bgadjust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * Checks whether AdjustBillShowProcessPlugin opens and hides the right-hand workflow panel
 * depending on the app the form is opened from.
 */
class AdjustBillShowProcessPluginTest {

    @Test
    void j6SidePanelFromTheWorkflowList() {
        JSONObject report = Adjust.run(Adjust.scenario("AdjustBillShowProcessPlugin"), "[]");
        // Under the scenario's default app, the right side of splitcontainerap is hidden with true
        // and then with false, in that order.
        assertEquals("[[\"splitcontainerap\",\"right\",true],[\"splitcontainerap\",\"right\",false]]",
                Adjust.view(report, "hidePanel").toJSONString());
        JSONObject other = Adjust.scenario("AdjustBillShowProcessPlugin");
        // Under app bgm, the plugin makes no hidePanel call at all.
        other.getJSONObject("run").put("appId", "bgm");
        assertTrue(Adjust.view(Adjust.run(other, "[]"), "hidePanel").isEmpty());
    }
}
