/*
 * Runs the bank transaction-detail save API on c-3. It checks the counts, the message for a row
 * with a disallowed biztype, and the rows written to bei_transdetail. A second test seeds the
 * existing row with a creator, create time and status, and shows that an update keeps them.
 */
package kq.di.webapi.v2.bei.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class TransDetailSaveApiServiceTest {

    @Test
    void addsUpdatesAndRejectsABadBiztype() {
        JSONObject report = Scenarios.run(Scenarios.load("c-3.json"));
        JSONObject data = report.getJSONObject("result").getJSONObject("data");
        assertEquals(2, data.getIntValue("successCount"));
        assertEquals(1, data.getIntValue("failCount"));
        // Only the prefix of the message is compared; the rest of it lists the allowed biztype
        // values.
        assertTrue(data.getJSONArray("result").getJSONObject(2).getString("TD003").startsWith("参数biztype只能录入"));

        JSONArray saved = report.getJSONObject("changes").getJSONObject("bei_transdetail").getJSONArray("saved");
        assertEquals(2, saved.size());
        assertEquals("6222000011", saved.getJSONObject(0).getJSONObject("accountbank").getString("number"));
        // 已有的 TD002 按编号更新
        assertEquals(501, saved.getJSONObject(1).getIntValue("id"));
        assertEquals("3", saved.getJSONObject(1).getString("receredtype"));
    }

    @Test
    void anUpdateKeepsCreatorCreateTimeAndStatus() {
        JSONObject scenario = Scenarios.load("c-3.json");
        JSONObject data = scenario.getJSONObject("data");
        // User 1009 is added so that the creator reference on the seeded row resolves to a user
        // with number U009.
        data.getJSONArray("bos_user").add(JSON.parseObject("{\"id\": 1009, \"number\": \"U009\", \"name\": \"王五\"}"));
        data.getJSONArray("bei_transdetail").getJSONObject(0).fluentPut("billstatus", "C").fluentPut("createtime", "2024-01-02 08:00:00")
                .put("creator", JSON.parseObject("{\"$ref\": \"bos_user\", \"id\": 1009}"));
        // Index 1 is the update of the existing row 501, the same row the first test checks.
        JSONObject stored = Scenarios.run(scenario).getJSONObject("changes").getJSONObject("bei_transdetail").getJSONArray("saved").getJSONObject(1);
        assertEquals(501, stored.getIntValue("id"));
        assertEquals("C", stored.getString("billstatus"));
        assertEquals("U009", stored.getJSONObject("creator").getString("number"));
        assertEquals("2024-01-02 08:00:00", stored.getString("createtime"));
    }
}
