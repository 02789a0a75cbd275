/*
 * Checks the mobile trip-request plugin with scenario f-6, whose run section has its own data,
 * events and a parent form; the parent's istravelers flag decides whether a trip row may hold
 * several travellers. run optionally replaces the events, always sets that flag from its second
 * argument and rejects any report with an error.
 */
package kq.fi.er.formplugin.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class TripReqMobPluginTest {

    private static JSONObject run(String events, boolean many) {
        JSONObject scenario = Scenarios.load("f-6.json");
        if (events != null) {
            scenario.getJSONObject("run").put("events", JSON.parseArray(events));
        }
        scenario.getJSONObject("run").getJSONObject("parent").getJSONObject("data").put("istravelers", many);
        JSONObject report = Scenarios.run(scenario);
        assertNull(report.get("error"));
        return report;
    }

    @Test
    void f6TripDaysAndMissingTime() {
        JSONObject report = run(null, false);
        // The first row must count 3 trip days, and the view must warn about the missing end time
        // of leg 2, counting legs from 1.
        assertEquals(3, report.getJSONObject("model").getJSONArray("tripentry").getJSONObject(0).getIntValue("tripday"));
        assertTrue(report.getString("view").contains("{\"showTipNotification\":\"请填写第2程行程出差结束时间\"}"));
    }

    @Test
    void f6MissingStartDateIsTold() {
        JSONObject scenario = Scenarios.load("f-6.json");
        // The second row loses its start time but gets an end of 63000 seconds (17:30); with a
        // save click the tip must name leg 2's missing start date.
        scenario.getJSONObject("run").getJSONObject("data").getJSONArray("tripentry").getJSONObject(1).fluentRemove("kq_busistarttime").put("kq_busiend", 63000);
        scenario.getJSONObject("run").put("events", JSON.parseArray("[{click: 'btn_save'}]"));
        JSONObject report = Scenarios.run(scenario);
        assertNull(report.get("error"));
        assertTrue(report.getString("view").contains("{\"showTipNotification\":\"请填写第2程行程出差开始日期\"}"));
    }

    @Test
    void f6OneTravellerUnlessManyAllowed() {
        // Choosing two travellers on one row must be undone, leaving an empty list and a
        // single-traveller message, unless the parent allows many.
        String events = "[{set: 'travelers', value: [1001, 1002], row: 0}]";
        JSONObject one = run(events, false);
        assertTrue(one.getJSONObject("model").getJSONArray("tripentry").getJSONObject(0).getJSONArray("travelers").isEmpty());
        assertTrue(one.getString("view").contains("单出差人时，出差人只能选择一个"));
        assertEquals(2, run(events, true).getJSONObject("model").getJSONArray("tripentry").getJSONObject(0).getJSONArray("travelers").size());
    }
}
