/*
 * Runs the daily-reimburse save API on b-dailyreimburse and checks that it reports zero successes,
 * zero failures, an empty result list and no written changes.
 */
package kq.di.webapi.v2.bd.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class DailyReimburseSaveApiServiceTest {

    @Test
    void looksUpByNumberAndReportsNoCounts() {
        JSONObject report = Scenarios.run(Scenarios.load("b-dailyreimburse.json"));
        JSONObject data = report.getJSONObject("result").getJSONObject("data");
        assertEquals(0, data.getIntValue("successCount"));
        assertEquals(0, data.getIntValue("failCount"));
        assertEquals(0, data.getJSONArray("result").size());
        // An empty changes object means the run wrote to no table.
        assertEquals(0, report.getJSONObject("changes").size());
    }
}
