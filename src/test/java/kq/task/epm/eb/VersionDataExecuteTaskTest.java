/*
 * Runs the scheme-driven version-copy task on h-versioncopy: a normal run must copy to V0. A
 * missing eb_versioncopyscheme must make the task throw a KDException with the not-found message,
 * save no cube fact and still mark both bills unsuccessful. An expired scheme placed first in the
 * list must be passed over.
 */
package kq.task.epm.eb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class VersionDataExecuteTaskTest {

    @Test
    void copiesXxmToV0ByScheme() {
        VersionCopyAsserts.copiedToV0(Scenarios.run(Scenarios.load("h-versioncopy.json")));
    }

    @Test
    void noSchemeFailsAndMarksBills() {
        JSONObject scenario = Scenarios.load("h-versioncopy.json");
        scenario.getJSONObject("data").remove("eb_versioncopyscheme");
        JSONObject report = Scenarios.run(scenario);
        assertEquals("kd.bos.exception.KDException", report.getJSONObject("error").getString("class"));
        assertTrue(report.getJSONObject("error").getString("message").contains("查询不到需执行版本生效方案"));
        assertNull(report.getJSONObject("changes").get("host_cube"));
        VersionCopyAsserts.autoSuccess(report, false);
    }

    @Test
    void expiredSchemeIsNotUsed() {
        JSONObject scenario = Scenarios.load("h-versioncopy.json");
        JSONArray schemes = scenario.getJSONObject("data").getJSONArray("eb_versioncopyscheme");
        // The clone of the first scheme gets id 2, a past expiration date and a different fiscal
        // year in its member JSON; inserted at index 0, it must be skipped by date so the result
        // still equals the normal copy.
        JSONObject expired = (JSONObject) schemes.getJSONObject(0).clone();
        expired.fluentPut("id", 2).fluentPut("expirationdate", "2021-12-31")
                .put("dimmemberjson", expired.getString("dimmemberjson").replace("FY2026", "FY2027"));
        schemes.add(0, expired);
        VersionCopyAsserts.copiedToV0(Scenarios.run(scenario));
    }
}
