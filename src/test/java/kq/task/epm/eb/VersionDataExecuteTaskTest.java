package kq.task.epm.eb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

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
        assertNull(report.getJSONObject("changes").get("host_cube"));
        VersionCopyAsserts.autoSuccess(report, false);
    }
}
