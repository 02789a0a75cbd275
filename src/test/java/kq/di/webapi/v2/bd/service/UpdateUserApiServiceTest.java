/*
 * Runs the user-rank update API on b-userrank. Result rows carry messages keyed by user number,
 * and kq_rank is saved only for users that already exist.
 */
package kq.di.webapi.v2.bd.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class UpdateUserApiServiceTest {

    @Test
    void setsTheRankOfExistingUsersOnly() {
        JSONObject report = Scenarios.run(Scenarios.load("b-userrank.json"));
        JSONArray result = report.getJSONObject("result").getJSONObject("data").getJSONArray("result");
        // U009 is refused with a message saying this interface only updates rank on historical
        // data; U002 is refused because it has no rank.
        assertEquals("此接口只用于更新历史数据职级问题!", result.getJSONObject(1).getString("U009"));
        assertEquals("参数rank不能为空!", result.getJSONObject(2).getString("U002"));
        JSONArray saved = report.getJSONObject("changes").getJSONObject("bos_user").getJSONArray("saved");
        // Exactly one user is saved, and it gets rank P6.
        assertEquals(1, saved.size());
        assertEquals("P6", saved.getJSONObject(0).getString("kq_rank"));
    }
}
