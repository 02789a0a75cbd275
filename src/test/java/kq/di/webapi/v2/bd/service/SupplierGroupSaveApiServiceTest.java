/*
 * Runs the supplier-group save API on b-suppliergroup. It checks the per-row messages in
 * result.data and the groups written to bd_suppliergroup, with their parent, grouping standard and
 * enable flag. A second test appends a grandchild to show that a parent saved earlier in the batch
 * is found.
 */
package kq.di.webapi.v2.bd.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class SupplierGroupSaveApiServiceTest {

    @Test
    void upsertsGroupsUnderTheirParent() {
        JSONObject report = Scenarios.run(Scenarios.load("b-suppliergroup.json"));
        JSONObject data = report.getJSONObject("result").getJSONObject("data");
        // Row 2 has an empty number, so its message is keyed by the empty string.
        assertEquals("参数number不能为空!", data.getJSONArray("result").getJSONObject(2).getString(""));
        JSONArray saved = report.getJSONObject("changes").getJSONObject("bd_suppliergroup").getJSONArray("saved");
        assertEquals("G01", saved.getJSONObject(0).getJSONObject("parent").getString("number"));
        assertEquals("JBFLBZ", saved.getJSONObject(0).getJSONObject("standard").getString("number"));
        // enable 为 "0" 时禁用
        assertEquals("0", saved.getJSONObject(1).getString("enable"));
    }

    @Test
    void aChildFindsTheParentSavedEarlierInTheBatch() {
        JSONObject child = new JSONObject();
        child.put("number", "G010101");
        child.put("name", "华南一区");
        child.put("parent", "G0101");
        JSONObject scenario = Scenarios.load("b-suppliergroup.json");
        // G010101 is appended last and names G0101 as its parent, which is itself saved earlier in
        // this batch; the child becomes saved row 2.
        scenario.getJSONObject("run").getJSONArray("body").add(child);
        JSONArray saved = Scenarios.run(scenario).getJSONObject("changes").getJSONObject("bd_suppliergroup").getJSONArray("saved");
        assertEquals("G0101", saved.getJSONObject(2).getJSONObject("parent").getString("number"));
    }
}
