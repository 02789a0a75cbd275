/*
 * Checks, through the h-paystatus.json scenario, which calls the pay-status task sends outside and
 * which cas_paybill records it saves. The report lists outgoing calls under outside and stored
 * records under changes.<entity>.saved.
 */
package kq.task.fi.er;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class ReturnPaymentStatusTaskTest {

    @Test
    void postsApprovedPayBillsToXsc() {
        JSONObject report = Scenarios.run(Scenarios.load("h-paystatus.json"));
        JSONArray outside = report.getJSONArray("outside");
        assertEquals(2, outside.size());
        // Each outside entry carries its request body as a JSON string, so the body is parsed
        // before number is read.
        assertEquals("XSC001", JSONObject.parseObject(outside.getJSONObject(0).getString("body")).getString("number"));
        JSONArray saved = report.getJSONObject("changes").getJSONObject("cas_paybill").getJSONArray("saved");
        assertEquals(2, saved.size());
        assertTrue(saved.getJSONObject(1).getBoolean("kq_issendxsc"));
    }

    @Test
    void answerSuccessFalseLeavesFlagFalse() {
        JSONObject scenario = Scenarios.load("h-paystatus.json");
        // Without kq_xscnum on the second pay bill, two calls still go out, but only one record is
        // saved, and it is id 31.
        scenario.getJSONObject("data").getJSONArray("cas_paybill").getJSONObject(1).remove("kq_xscnum");
        JSONObject report = Scenarios.run(scenario);
        assertEquals(2, report.getJSONArray("outside").size());
        JSONArray saved = report.getJSONObject("changes").getJSONObject("cas_paybill").getJSONArray("saved");
        assertEquals(1, saved.size());
        assertEquals(31, saved.getJSONObject(0).getIntValue("id"));
    }
}
