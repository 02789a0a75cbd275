/*
 * Runs the customer save API on b-customer. The first test checks three rows: a new customer with
 * its business partner and group entry, a disabled customer whose contact rows shrink to those
 * sent, and a row refused for an unknown bizpartner. The second test shows that one bad group
 * entry fails its whole customer.
 */
package kq.di.webapi.v2.bd.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class CustomerSaveApiServiceTest {

    @Test
    void upsertsCustomersWithLinkmenAndGroups() {
        JSONObject report = Scenarios.run(Scenarios.load("b-customer.json"));
        JSONObject data = report.getJSONObject("result").getJSONObject("data");
        // Row 2, CUS03, names business partner BP99, which the seeded data does not contain.
        assertEquals("参数bizpartner[BP99]在系统中不存在，请检查数据!", data.getJSONArray("result").getJSONObject(2).getString("CUS03"));
        JSONArray saved = report.getJSONObject("changes").getJSONObject("bd_customer").getJSONArray("saved");
        JSONObject added = saved.getJSONObject(0);
        assertEquals("BP01", added.getJSONObject("bizpartner").getString("number"));
        assertEquals("G01", added.getJSONArray("entry_groupstandard").getJSONObject(0).getJSONObject("groupid").getString("number"));
        JSONObject disabled = saved.getJSONObject(1);
        assertEquals("A", disabled.getString("status"));
        // 未传入的联系人行被删除
        assertEquals(1, disabled.getJSONArray("entry_linkman").size());
        assertEquals("ww@kq.cn", disabled.getJSONArray("entry_linkman").getJSONObject(0).getString("email"));
    }

    @Test
    void aRejectedGroupEntryKeepsTheCustomerUnsaved() {
        JSONObject scenario = Scenarios.load("b-customer.json");
        JSONArray body = scenario.getJSONObject("run").getJSONArray("body");
        // Row 0 gets an unknown group and row 1 an empty group id. Row 2 already fails on BP99, so
        // all three rows fail and bd_customer receives no saves.
        body.getJSONObject(0).put("groupstandardEntrys", JSON.parseArray("[{\"groupid\": \"G99\"}]"));
        body.getJSONObject(1).put("groupstandardEntrys", JSON.parseArray("[{\"groupid\": \"\"}]"));
        JSONObject report = Scenarios.run(scenario);
        JSONObject data = report.getJSONObject("result").getJSONObject("data");
        assertEquals(3, data.getIntValue("failCount"));
        assertEquals(0, data.getIntValue("successCount"));
        // The unknown-group message for row 0 is keyed CUS02, that row's own number.
        assertEquals("参数groupid[G99]在系统中不存在，请检查数据!", data.getJSONArray("result").getJSONObject(0).getString("CUS02"));
        assertNull(report.getJSONObject("changes").get("bd_customer"));
    }
}
