/*
 * Checks the mobile approval page plugin on scenario i-6. run() sets customParams.apptype to "app"
 * or "dd" and can strip the kq_commonparam rows from the seeded data. openedUrl() then reads the
 * URL the plugin opens, and the failure case reads report.error.message instead.
 */
package kq.cwf.wfplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class ApprovalPageMobilePluginTest {

    /**
     * Each call reloads i-6.json, so an edit made in one test never reaches another.
     * withUrls=false removes the common-parameter rows, and that missing setting is what makes the
     * plugin report an error.
     */
    private static JSONObject run(String apptype, boolean withUrls) {
        JSONObject scenario = Scenarios.load("i-6.json");
        scenario.getJSONObject("run").getJSONObject("customParams").put("apptype", apptype);
        if (!withUrls) {
            scenario.getJSONObject("data").remove("kq_commonparam");
        }
        return Scenarios.run(scenario);
    }

    /**
     * Takes the second addAction (index 1) of the first view entry, so the test depends on the
     * order in which the plugin adds its actions.
     */
    private static String openedUrl(JSONObject report) {
        return report.getJSONArray("view").getJSONObject(0).getJSONArray("addAction").getJSONObject(1).getString("url");
    }

    @Test
    void opensTheAppUrl() {
        assertEquals("kqapp://approval/done", openedUrl(run("app", true)));
    }

    @Test
    void opensTheDingDingUrl() {
        assertEquals("dingtalk://dingtalkclient/page/done", openedUrl(run("dd", true)));
    }

    @Test
    void missingUrlParameterIsAnError() {
        // Each apptype names its own parameter code in the message: "dd" needs DingDing_DB_URL and
        // "app" needs APP_DB_URL.
        assertEquals("通用参数设置编码DingDing_DB_URL未设置值!", run("dd", false).getJSONObject("error").getString("message"));
        assertEquals("通用参数设置编码APP_DB_URL未设置值!", run("app", false).getJSONObject("error").getString("message"));
    }
}
