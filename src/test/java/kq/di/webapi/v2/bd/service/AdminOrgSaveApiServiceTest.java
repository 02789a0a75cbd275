/*
 * Exercises the admin-org save API on the b-adminorg scenario. Per-row messages and counts come
 * from result.data, and written records come from changes, split into bos_adminorg and
 * bos_org_structure. The tests cover adding, renaming and freezing orgs, an unknown parent, an
 * empty number, freezing an org whose children are still live, and a child whose parent is added
 * earlier in the same batch.
 */
package kq.di.webapi.v2.bd.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class AdminOrgSaveApiServiceTest {

    @Test
    void addsUpdatesAndFreezesUnderTheParent() {
        JSONObject report = Scenarios.run(Scenarios.load("b-adminorg.json"));
        JSONObject data = report.getJSONObject("result").getJSONObject("data");
        // Three rows save; the fourth row fails because its parent KQ99 does not exist, and its
        // message sits at result index 3 under the row's own number.
        assertEquals(3, data.getIntValue("successCount"));
        assertEquals("参数parent[KQ99]在系统中不存在，请检查数据!", data.getJSONArray("result").getJSONObject(3).getString("KQ04"));
        JSONArray orgs = report.getJSONObject("changes").getJSONObject("bos_adminorg").getJSONArray("saved");
        assertEquals("KQ", orgs.getJSONObject(0).getJSONObject("parent").getString("number"));
        assertEquals("财务管理部", orgs.getJSONObject(1).getString("name"));
        JSONArray rows = report.getJSONObject("changes").getJSONObject("bos_org_structure").getJSONArray("saved");
        // The freeze shows on the org-structure row, not on the bos_adminorg record.
        assertEquals(true, rows.getJSONObject(1).getBoolean("isfreeze"));
    }

    @Test
    void emptyNumberIsRefused() {
        JSONObject scenario = Scenarios.load("b-adminorg.json");
        scenario.getJSONObject("run").getJSONArray("body").getJSONObject(0).put("number", "");
        JSONObject data = Scenarios.run(scenario).getJSONObject("result").getJSONObject("data");
        // A row with an empty number has its failure message keyed by the empty string, which is
        // the blank number itself.
        assertEquals("参数number不能为空!", data.getJSONArray("result").getJSONObject(0).getString(""));
        // The two failures are the blanked row and the row whose parent does not exist.
        assertEquals(2, data.getIntValue("failCount"));
    }

    @Test
    void freezingAnOrgWithLiveChildrenFails() {
        JSONObject body = new JSONObject();
        body.put("number", "KQ");
        body.put("name", "总部");
        body.put("isfreeze", true);
        JSONArray list = new JSONArray();
        list.add(body);
        // The three-argument run is given "body" and a one-row list, so this request carries only
        // the freeze of the top org.
        JSONObject report = Scenarios.run(Scenarios.load("b-adminorg.json"), "body", list);
        JSONObject data = report.getJSONObject("result").getJSONObject("data");
        assertEquals("存在未封存的下级组织，不能封存", data.getJSONArray("result").getJSONObject(0).getString("KQ"));
        // An empty changes object shows that the refused freeze writes nothing to any table.
        assertEquals(0, report.getJSONObject("changes").size());
    }

    @Test
    void aChildFindsTheParentAddedEarlierInTheBatch() {
        JSONObject child = new JSONObject();
        child.put("number", "KQ0301");
        child.put("name", "信息一科");
        child.put("parent", "KQ03");
        JSONObject scenario = Scenarios.load("b-adminorg.json");
        // The child is appended after the seeded rows, so its parent KQ03 can only be found among
        // orgs added earlier in this same batch.
        scenario.getJSONObject("run").getJSONArray("body").add(child);
        JSONObject report = Scenarios.run(scenario);
        assertEquals(4, report.getJSONObject("result").getJSONObject("data").getIntValue("successCount"));
        // Index 3 is the fourth saved org, the appended child, which follows the three seeded
        // successes.
        JSONObject added = report.getJSONObject("changes").getJSONObject("bos_adminorg").getJSONArray("saved").getJSONObject(3);
        assertEquals("KQ0301", added.getString("number"));
        assertEquals("KQ03", added.getJSONObject("parent").getString("number"));
    }

    @Test
    void freezingAlsoSavesTheNewName() {
        JSONObject scenario = Scenarios.load("b-adminorg.json");
        // Body row 2 is the org being frozen; giving it a new name checks that the rename is saved
        // together with the freeze.
        scenario.getJSONObject("run").getJSONArray("body").getJSONObject(2).put("name", "综合行政部");
        JSONArray orgs = Scenarios.run(scenario).getJSONObject("changes").getJSONObject("bos_adminorg").getJSONArray("saved");
        assertEquals("KQ02", orgs.getJSONObject(2).getString("number"));
        assertEquals("综合行政部", orgs.getJSONObject(2).getString("name"));
    }
}
