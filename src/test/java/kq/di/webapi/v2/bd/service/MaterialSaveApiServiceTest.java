/*
 * Runs the material save API on b-material. It checks the counts and row messages in result.data
 * and the materials written to bd_material: a new material with tax rate, sale flag and group
 * entry, a disabled one, and a row refused for an unknown base unit. Other tests show that a bad
 * group entry fails its material, and that serviceattribute is resolved from the
 * bd_serviceattribute table.
 */
package kq.di.webapi.v2.bd.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class MaterialSaveApiServiceTest {

    @Test
    void upsertsMaterialsByNumber() {
        JSONObject report = Scenarios.run(Scenarios.load("b-material.json"));
        JSONObject data = report.getJSONObject("result").getJSONObject("data");
        assertEquals(2, data.getIntValue("successCount"));
        // Row 2, MAT03, names base unit box, which the seeded data lacks, so it is the one failure
        // among three rows.
        assertEquals("参数baseunit[box]在系统中不存在，请检查数据!", data.getJSONArray("result").getJSONObject(2).getString("MAT03"));
        JSONArray saved = report.getJSONObject("changes").getJSONObject("bd_material").getJSONArray("saved");
        JSONObject added = saved.getJSONObject(0);
        assertEquals("MAT02", added.getString("number"));
        assertEquals("V13", added.getJSONObject("taxrate").getString("number"));
        assertEquals(false, added.getBoolean("enablesale"));
        assertEquals("M01", added.getJSONArray("entry_groupstandard").getJSONObject(0).getJSONObject("groupid").getString("number"));
        assertEquals("0", saved.getJSONObject(1).getString("enable"));
    }

    @Test
    void aRejectedGroupEntryKeepsTheMaterialUnsaved() {
        JSONObject scenario = Scenarios.load("b-material.json");
        JSONArray body = scenario.getJSONObject("run").getJSONArray("body");
        // Row 0 gets an unknown group and row 1 an empty group id. Together with the base-unit
        // failure on row 2, all three rows fail, so bd_material receives nothing.
        body.getJSONObject(0).put("groupstandardEntrys", JSON.parseArray("[{\"groupid\": \"M99\"}]"));
        body.getJSONObject(1).put("groupstandardEntrys", JSON.parseArray("[{\"groupid\": \"\"}]"));
        JSONObject report = Scenarios.run(scenario);
        JSONObject data = report.getJSONObject("result").getJSONObject("data");
        assertEquals(3, data.getIntValue("failCount"));
        assertEquals(0, data.getIntValue("successCount"));
        assertNull(report.getJSONObject("changes").get("bd_material"));
    }

    @Test
    void serviceAttributeIsLookedUpAmongServiceAttributes() {
        JSONObject scenario = Scenarios.load("b-material.json");
        // The seeded data gains a bd_serviceattribute table holding SA01, so the lookup succeeds
        // only if it searches that table.
        scenario.getJSONObject("data").put("bd_serviceattribute", JSON.parseArray("[{\"id\": 60, \"number\": \"SA01\", \"name\": \"上门服务\"}]"));
        scenario.getJSONObject("run").getJSONArray("body").getJSONObject(0).put("serviceattribute", "SA01");
        JSONObject added = Scenarios.run(scenario).getJSONObject("changes").getJSONObject("bd_material").getJSONArray("saved").getJSONObject(0);
        assertEquals("SA01", added.getJSONObject("serviceattribute").getString("number"));
    }
}
