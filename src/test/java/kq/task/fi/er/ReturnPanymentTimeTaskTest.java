/*
 * Runs the pay-time push task on h-paytime and checks the messages collected under wg and the
 * saved public reimbursement bills. In the base scenario both bills are pushed, the first message
 * carries the pay time, and the second saved bill has kq_ispushpaidstatus set. Removing the second
 * pay bill must leave only bill 11 pushed and saved.
 */
package kq.task.fi.er;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class ReturnPanymentTimeTaskTest {

    @Test
    void sendsPayTimeOfPaidBillsToWg() {
        JSONObject report = Scenarios.run(Scenarios.load("h-paytime.json"));
        JSONArray wg = report.getJSONArray("wg");
        assertEquals(2, wg.size());
        // The pay time in the first message's data must be the time string from the scenario's pay
        // bill.
        assertEquals("2026-03-05 10:30:00", wg.getJSONObject(0).getJSONObject("data").getString("payTime"));
        JSONArray saved = report.getJSONObject("changes").getJSONObject("er_publicreimbursebill").getJSONArray("saved");
        assertEquals(2, saved.size());
        assertTrue(saved.getJSONObject(1).getBoolean("kq_ispushpaidstatus"));
    }

    @Test
    void billWithoutPayBillIsNotPushed() {
        JSONObject scenario = Scenarios.load("h-paytime.json");
        // Without the second cas_paybill record its reimbursement has no pay bill, so only one
        // message is sent and only bill 11 is saved.
        scenario.getJSONObject("data").getJSONArray("cas_paybill").remove(1);
        JSONObject report = Scenarios.run(scenario);
        assertEquals(1, report.getJSONArray("wg").size());
        JSONArray saved = report.getJSONObject("changes").getJSONObject("er_publicreimbursebill").getJSONArray("saved");
        assertEquals(1, saved.size());
        assertEquals(11, saved.getJSONObject(0).getIntValue("id"));
    }
}
