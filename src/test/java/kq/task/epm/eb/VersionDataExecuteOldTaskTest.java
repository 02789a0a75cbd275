package kq.task.epm.eb;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class VersionDataExecuteOldTaskTest {

    @Test
    void copiesXxmToV0ForApprovedOrgs() {
        VersionCopyAsserts.copiedToV0(Scenarios.run(Scenarios.load("h-versioncopy-old.json")));
    }

    @Test
    void severalPeriodsCopyNothing() {
        JSONObject scenario = Scenarios.load("h-versioncopy-old.json");
        JSONObject ref = new JSONObject();
        ref.put("$ref", "epm_bperiodmembertree");
        ref.put("id", 30);
        scenario.getJSONObject("data").getJSONArray("eb_approvebill").getJSONObject(1).put("dim_period", ref);
        assertNull(Scenarios.run(scenario).getJSONObject("changes").get("host_cube"));
    }
}
