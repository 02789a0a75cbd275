/*
 * Runs the older version-copy task on scenario h-versioncopy-old and checks, through
 * VersionCopyAsserts, that the approved organisations' data reaches V0. When the bills name
 * several periods or none, no cube fact may be saved and both bills must be marked unsuccessful.
 */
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
        // Pointing the second bill at period member 30 gives the two bills different periods,
        // which must stop the copy.
        JSONObject ref = new JSONObject();
        ref.put("$ref", "epm_bperiodmembertree");
        ref.put("id", 30);
        scenario.getJSONObject("data").getJSONArray("eb_approvebill").getJSONObject(1).put("dim_period", ref);
        JSONObject report = Scenarios.run(scenario);
        assertNull(report.getJSONObject("changes").get("host_cube"));
        VersionCopyAsserts.autoSuccess(report, false);
    }

    @Test
    void noPeriodCopiesNothing() {
        JSONObject scenario = Scenarios.load("h-versioncopy-old.json");
        // Removing dim_period from every bill leaves no period at all.
        for (Object bill : scenario.getJSONObject("data").getJSONArray("eb_approvebill")) {
            ((JSONObject) bill).remove("dim_period");
        }
        JSONObject report = Scenarios.run(scenario);
        assertNull(report.getJSONObject("changes").get("host_cube"));
        VersionCopyAsserts.autoSuccess(report, false);
    }
}
