/*
 * Runs the user save API on b-user and checks the bos_user records. A renamed user gets full and
 * initial pinyin, a pinyin username, and its department rows replaced by those sent. A new user
 * gets a phone contact row, and a row without a phone is refused.
 */
package kq.di.webapi.v2.bd.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class UserSaveApiServiceTest {

    @Test
    void upsertsUsersWithPinyinDepartmentsAndContacts() {
        JSONObject report = Scenarios.run(Scenarios.load("b-user.json"));
        JSONObject data = report.getJSONObject("result").getJSONObject("data");
        assertEquals("参数phone不能为空!", data.getJSONArray("result").getJSONObject(2).getString("U004"));
        JSONArray saved = report.getJSONObject("changes").getJSONObject("bos_user").getJSONArray("saved");
        JSONObject renamed = saved.getJSONObject(0);
        assertEquals("zhangsanfeng", renamed.getString("fullpinyin"));
        assertEquals("zsf", renamed.getString("simplepinyin"));
        // The renamed user's username equals its full pinyin.
        assertEquals("zhangsanfeng", renamed.getString("username"));
        // 原部门行被替换为传入的部门
        JSONArray dpts = renamed.getJSONArray("entryentity");
        assertEquals(1, dpts.size());
        assertEquals("KQ02", dpts.getJSONObject(0).getJSONObject("dpt").getString("number"));
        JSONObject added = saved.getJSONObject(1);
        // Saved row 0 already holds that pinyin username, so the new user gets the same name with
        // 1 appended.
        assertEquals("zhangsanfeng1", added.getString("username"));
        assertEquals("phone", added.getJSONArray("contactentity").getJSONObject(0).getJSONObject("contacttype").getString("number"));
    }
}
