/*
 * Checks the workflow message handler that pushes to-dos to an outside app, using the i-1.json and
 * i-2.json scenarios. The tests read the report's outside calls and cover the pushed fields, the
 * masking of accessToken in the SendAPPHttpHelper log and skipping when the app channel is
 * disabled. They also cover how many calls a failed done push makes with and without immediate
 * retry.
 */
package kq.workflow.engine.msg.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class ThirdAppServiceHandlerTest {

    /**
     * The push is the second outside call, at index 1, and its body is a JSON string that must be
     * parsed.
     */
    private static JSONObject push(JSONObject report) {
        return JSON.parseObject(report.getJSONArray("outside").getJSONObject(1).getString("body"));
    }

    @Test
    void createToDoPushesToTheApp() {
        JSONObject data = push(Scenarios.run(Scenarios.load("i-1.json")));
        assertEquals("DA0001", data.getString("billNo"));
        assertEquals("D01", data.getString("departmentCode"));
        assertEquals("U001", data.getString("initiatorNumber"));
        // staffNumbers is JSON array text inside the body, so it is compared as a string.
        assertEquals("[\"U001\",\"U002\"]", data.getString("staffNumbers"));
        assertEquals("张三提交的费用申请单 DA0001", data.getString("title"));
    }

    @Test
    void accessTokenIsMaskedInTheLog() {
        StringBuilder logged = new StringBuilder();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.append(record.getMessage()).append('\n');
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // The handler collects every message logged under the SendAPPHttpHelper logger name. It is
        // removed in finally so that later tests don't keep writing into this buffer.
        Logger logger = Logger.getLogger("kq.workflow.engine.msg.util.SendAPPHttpHelper");
        logger.addHandler(handler);
        try {
            Scenarios.run(Scenarios.load("i-1.json"));
        } finally {
            logger.removeHandler(handler);
        }
        assertTrue(logged.toString().contains("\"accessToken\":\"******\""), logged.toString());
        // The (?s) flag lets . span newlines. The match fails if any logged accessToken value
        // begins with a character other than *, so every occurrence must be masked.
        assertFalse(logged.toString().matches("(?s).*\"accessToken\":\"[^*].*"), logged.toString());
    }

    @Test
    void createToDoSkipsWhenAppChannelDisabled() {
        JSONObject scenario = Scenarios.load("i-1.json");
        scenario.getJSONObject("data").getJSONArray("msg_channel").getJSONObject(0).put("enable", false);
        // With the first msg_channel disabled, the report has no outside key at all.
        assertNull(Scenarios.run(scenario).get("outside"));
    }

    @Test
    void dealToDoSendsTheDonePush() {
        JSONObject report = Scenarios.run(Scenarios.load("i-2.json"));
        assertEquals("/app/todo/done", report.getJSONArray("outside").getJSONObject(1).getString("path"));
        assertEquals("DA0001", push(report).getString("billNo"));
    }

    private static JSONObject failingDeal(boolean retry) {
        JSONObject scenario = Scenarios.load("i-2.json");
        JSONObject run = scenario.getJSONObject("run");
        // User id 9999 makes the done push fail, and immediatelyRetry in ctx decides whether the
        // failed push is repeated.
        run.getJSONObject("todo").put("userIds", new JSONArray().fluentAdd(9999));
        run.getJSONObject("ctx").put("immediatelyRetry", retry);
        return Scenarios.run(scenario);
    }

    @Test
    void failedDonePushIsNotRetriedUnlessAsked() {
        JSONObject report = failingDeal(false);
        assertEquals("kd.bos.workflow.exception.WFMessageServiceException", report.getJSONObject("error").getString("class"));
        assertEquals(2, report.getJSONArray("outside").size());
    }

    @Test
    void failedDonePushIsRetriedThreeTimes() {
        JSONObject report = failingDeal(true);
        assertEquals("kd.bos.workflow.exception.WFMessageServiceException", report.getJSONObject("error").getString("class"));
        // Eight calls against two without retry means six more, or three retries of two calls
        // each.
        assertEquals(8, report.getJSONArray("outside").size());
    }
}
