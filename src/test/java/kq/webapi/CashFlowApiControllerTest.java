/*
 * Drives the cash-flow sync API with the cashflow-sync.json scenario and checks both its answer
 * and its writes to kq_cashflowmiddlebill. The answer's data holds a summary with total and
 * successCount, and a failureItems list keyed by billno. Writes appear under changes as saved
 * records and deleted ids. The three tests cover the normal batch, an empty list and a subject
 * that is not a whole number.
 */
package kq.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class CashFlowApiControllerTest {

    @Test
    void addsUpdatesAndDeletesByBillno() {
        JSONObject report = Scenarios.run(Scenarios.load("cashflow-sync.json"));
        JSONObject data = report.getJSONObject("result").getJSONObject("data");
        JSONObject summary = data.getJSONObject("summary");
        // Five items give four successes, so one item fails, and failureItems starts with CF009.
        assertEquals(5, summary.getIntValue("total"));
        assertEquals(4, summary.getIntValue("successCount"));
        assertEquals("CF009", data.getJSONArray("failureItems").getJSONObject(0).getString("billno"));

        JSONObject changes = report.getJSONObject("changes").getJSONObject("kq_cashflowmiddlebill");
        JSONArray saved = changes.getJSONArray("saved");
        // 经第三方科目映射：预算科目与费用项目
        JSONObject mapped = saved.getJSONObject(0);
        assertEquals("6601", mapped.getJSONObject("kq_accountmembertree").getString("number"));
        assertEquals("FY01", mapped.getJSONObject("kq_expenseitemedit").getString("number"));
        assertEquals("E01", mapped.getJSONObject("kq_entitymembertree").getString("number"));
        // 新视窗科目按源头id落到同步科目
        assertEquals("ZZ01", saved.getJSONObject(1).getJSONObject("kq_accountmembertree").getString("number"));
        assertEquals(99, saved.getJSONObject(2).getIntValue("kq_amount"));
        // A deletion is reported as the id of the removed record, here 51, not as a billno.
        assertEquals(51, changes.getJSONArray("deleted").getIntValue(0));
    }

    @Test
    void emptyListAnswers1000() {
        JSONObject report = Scenarios.run(Scenarios.load("cashflow-sync.json"), "body", new JSONArray());
        assertEquals("1000", report.getJSONObject("result").getString("errorCode"));
    }

    @Test
    void xscSubjectMustBeANumber() {
        JSONObject scenario = Scenarios.load("cashflow-sync.json");
        JSONArray body = scenario.getJSONObject("run").getJSONArray("body");
        // A subject of A77 cannot be read as a whole number, so CF002 fails. Only the 长整型 wording
        // of the message is checked.
        body.getJSONObject(1).put("subject", "A77");
        JSONObject data = Scenarios.run(scenario).getJSONObject("result").getJSONObject("data");
        JSONObject failed = data.getJSONArray("failureItems").getJSONObject(0);
        assertEquals("CF002", failed.getString("billno"));
        assertTrue(failed.getString("message").contains("长整型"));
    }
}
