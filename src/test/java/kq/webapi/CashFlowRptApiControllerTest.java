/*
 * Checks the cash-flow report API against the d-cashflux.json scenario in two ways. First, its
 * figures must match the ones the form computes for the same scenario. Second, a worked case for
 * Mobnumber CB001 covers the shared fee, the taxes and the net balance. The api helper replaces
 * the scenario's run with a call to CashFlowRptApiController.query carrying the given body, so one
 * scenario file can drive either the form or the API.
 */
package kq.webapi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.Year;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class CashFlowRptApiControllerTest {
    /**
     * These are the column names compared for each row: the form stores each one as kq_ plus the
     * key, while the API answer uses the bare key.
     */
    private static final String[] KEYS = {"total", "budgets", "actuals", "difference", "janbudget", "janactual", "febbudget", "febactual"};

    private static JSONObject api(JSONObject scenario, String body) {
        // Replaces run outright and mutates the scenario in place, so a scenario passed here can't
        // be reused for a form run.
        scenario.put("run", JSON.parseObject("{\"kind\": \"api\", \"plugin\": \"kq.webapi.CashFlowRptApiController\", \"method\": \"query\"}"));
        return Scenarios.run(scenario, "body", JSON.parseObject(body));
    }

    @Test
    void answersTheFormsFigures() {
        // A second, fresh load feeds the API, because api() overwrites the run of whatever
        // scenario it gets.
        JSONObject form = Scenarios.run(Scenarios.load("d-cashflux.json")).getJSONObject("model");
        JSONObject report = api(Scenarios.load("d-cashflux.json"),
                "{\"Orgnumber\": \"E100\", \"Mobnumber\": \"GL001\", \"Billingperiod\": \"2024\", \"bperiodmembertree\": \"FY2024\", \"month\": \"2\"}");
        JSONObject data = report.getJSONObject("result").getJSONObject("data");
        JSONArray rows = form.getJSONArray("kq_entryentity");
        // The API answers with one entry per form row, keyed by kq_classify. compareTo ignores
        // scale, so 68.9 and 68.90 count as equal.
        assertEquals(rows.size(), data.size());
        for (Object item : rows) {
            JSONObject row = (JSONObject) item;
            JSONObject answer = data.getJSONObject(row.getString("kq_classify"));
            for (String key : KEYS) {
                assertEquals(0, row.getBigDecimal("kq_" + key).compareTo(answer.getBigDecimal(key)), row.getString("kq_classify") + " " + key);
            }
        }
        assertEquals(1, report.getJSONObject("changes").getJSONObject("kq_log").getJSONArray("saved").size());
    }

    @Test
    void cb001AddsSharedFeeTaxesAndNetBalance() {
        JSONObject scenario = Scenarios.load("d-cashflux.json");
        // 企业所得税取上年 12 月与 9 月累计之差（当年 1 月有数时）
        int year = Year.now().getValue();
        String fact = "{\"Entity\": \"E100\", \"Account\": \"CB24\", \"Version\": \"V0\", \"DataType\": \"01\", \"ChangeType\": \"TZHSJ\", \"AuditTrail\": \"EntityInput\","
                + " \"Metric\": \"YSZX\", \"GW\": \"YSZX\", \"ZX1\": \"ZX1None\", \"WB\": \"YSZX\", \"GZ\": \"GZNone\", ";
        JSONArray cube = scenario.getJSONObject("data").getJSONArray("host_cube");
        // The periods come from Year.now, not from the 2024 in the request. The previous year's
        // M12 and M09 cumulative values differ by 1000 - 400 = 600, the base used in the tax
        // comment below.
        cube.add(JSON.parseObject(fact + "\"BudgetPeriod\": \"FY" + (year - 1) + ".M09\", \"value\": 400}"));
        cube.add(JSON.parseObject(fact + "\"BudgetPeriod\": \"FY" + (year - 1) + ".M12\", \"value\": 1000}"));
        cube.add(JSON.parseObject(fact + "\"BudgetPeriod\": \"FY" + year + ".M01\", \"value\": 0}"));
        JSONObject data = api(scenario, "{\"Orgnumber\": \"E100\", \"Mobnumber\": \"CB001\", \"Billingperiod\": \"2024\", \"bperiodmembertree\": \"FY2024\","
                + " \"month\": \"2\", \"modelshownumber\": \"M1\", \"dataset\": \"DS1\", \"versionmembertree\": \"V1\", \"dul\": \"Money\","
                + " \"audittrialmembertree\": \"EntityInput\", \"datatypemembertree\": \"Budget\", \"gw\": \"GW1\", \"gz\": \"GZNone\", \"wbnr\": \"WB1\", \"fyx\": \"ZX1None\"}")
                .getJSONObject("result").getJSONObject("data");
        // 下级一分公司：当月基数 = 本月累计 - 上月累计；分摊管理费按蓝盛 6.89%，增值税按小规模 1%
        assertEquals(0, new BigDecimal("1500").compareTo(data.getJSONObject("管理费分摊收入基数").getBigDecimal("febactual")));
        assertEquals(0, new BigDecimal("68.9").compareTo(data.getJSONObject("分摊管理费").getBigDecimal("janactual")));
        assertEquals(0, new BigDecimal("15").compareTo(data.getJSONObject("增值税").getBigDecimal("febactual")));
        // (600 - 68.9 * 3) * 25%
        assertEquals(0, new BigDecimal("98.325").compareTo(data.getJSONObject("企业所得税").getBigDecimal("janactual")));
        assertEquals(0, new BigDecimal("177.225").compareTo(data.getJSONObject("间接支出小计").getBigDecimal("janactual")));
        // 822.775 and 177.225 add up to 1000.
        assertEquals(0, new BigDecimal("822.775").compareTo(data.getJSONObject("净结余").getBigDecimal("janactual")));
    }
}
