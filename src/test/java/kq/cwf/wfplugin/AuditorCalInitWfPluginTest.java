/*
 * Runs the auditor-calculation init plugin on scenario i-3 and checks the execution variables it
 * leaves. Normally it writes a forecastvar JSON string listing the later nodes and sets isforecast
 * to false. When isforecast is already true, no forecastvar is written.
 */
package kq.cwf.wfplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class AuditorCalInitWfPluginTest {

    @Test
    void storesTheForecastOfLaterNodes() {
        JSONObject variables = Scenarios.run(Scenarios.load("i-3.json")).getJSONObject("variables");
        // forecastvar is stored as a JSON string, so it is parsed before counting; the scenario
        // yields three nodes, with UserTask3 last.
        JSONArray forecast = JSONArray.parseArray(variables.getString("forecastvar"));
        assertEquals(3, forecast.size());
        assertEquals("UserTask3", forecast.getJSONObject(2).getString("key"));
        assertEquals(false, variables.getBoolean("isforecast"));
    }

    @Test
    void doesNothingWhileForecasting() {
        JSONObject scenario = Scenarios.load("i-3.json");
        // Presetting isforecast in the execution's variables is the only difference from the first
        // test.
        scenario.getJSONObject("run").getJSONObject("execution").getJSONObject("variables").put("isforecast", true);
        assertNull(Scenarios.run(scenario).getJSONObject("variables").get("forecastvar"));
    }
}
