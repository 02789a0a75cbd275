/*
 * Runs the subjects-sync.json scenario to check two cases. The subject sync API updates the
 * kq_subjectssync record that matches the body's sourceId. An unknown sourceId answers errorCode
 * 1001 and saves nothing to that entity.
 */
package kq.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class SubjectsApiControllerTest {

    @Test
    void updatesTheRecordOfTheSourceId() {
        JSONObject report = Scenarios.run(Scenarios.load("subjects-sync.json"));
        assertEquals("更新成功", report.getJSONObject("result").getString("data"));
        JSONObject saved = report.getJSONObject("changes").getJSONObject("kq_subjectssync").getJSONArray("saved").getJSONObject(0);
        assertEquals("6601", saved.getString("number"));
        assertEquals("差旅费", saved.getString("name"));
    }

    @Test
    void unknownSourceIdAnswers1001() {
        JSONObject scenario = Scenarios.load("subjects-sync.json");
        // With sourceId 8, no record is found, so changes holds no kq_subjectssync entry at all.
        scenario.getJSONObject("run").getJSONObject("body").put("sourceId", "8");
        JSONObject report = Scenarios.run(scenario);
        assertEquals("1001", report.getJSONObject("result").getString("errorCode"));
        assertNull(report.getJSONObject("changes").get("kq_subjectssync"));
    }
}
