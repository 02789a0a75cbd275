/*
 * Checks the cash-flow middle table across three parts. The first is the pay bill list button,
 * which deletes middle rows and re-syncs bills. The second is the middle list, with its
 * organization filter and the row re-mapping it performs. The third is the conversion plugin that
 * sets the budget item. Each test runs its own scenario file, and some remove fields from "data"
 * or "run.targets" to reach the refusal and fallback branches. Results come from report sections:
 * "changes" for saved and deleted rows, "operations" for recorded operation calls, "list" for
 * listed rows, "error" for a raised message and "result" for converted targets.
 */
package kq.fi.em.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

/** D8–D11 现金流中间表：列表按钮、列表过滤、转换 */
class CashflowMiddleBillTest {

    @Test
    void payBillListDeletesMiddleRowsAndResyncsUnpaidBills() {
        JSONObject report = Scenarios.run(Scenarios.load("d-paylist.json"));
        // The deleted ids are compared as JSON text, so both the ids and their order, 81 then 82,
        // must match.
        assertEquals("[81,82]", report.getJSONObject("changes").getJSONObject("kq_cashflowmiddlebill").getString("deleted"));
        // The first recorded operation must be shujtz on cas_paybill for id 71 alone.
        assertEquals("shujtz cas_paybill [71]", report.getJSONArray("operations").getString(0));
    }

    @Test
    void middleListShowsSubordinateOrgsAndRemapsSelectedRows() {
        JSONObject report = Scenarios.run(Scenarios.load("d-middlelist.json"));
        // Three rows are listed, which includes rows of subordinate organizations of the chosen
        // one.
        assertEquals(3, report.getJSONArray("list").size());
        JSONArray saved = report.getJSONObject("changes").getJSONObject("kq_cashflowmiddlebill").getJSONArray("saved");
        // 行政组织经预算组织映射；XH 按费用项目、其余按预算科目找预算科目维护，职能不符时退而不限职能
        assertEquals("E110", saved.getJSONObject(0).getJSONObject("kq_entitymembertree").getString("number"));
        assertEquals("FY02", saved.getJSONObject(0).getJSONObject("kq_expenseitemedit").getString("number"));
        // A row that was mapped successfully carries no remark.
        assertNull(saved.getJSONObject(0).get("kq_remark"));
        assertEquals("FY03", saved.getJSONObject(1).getJSONObject("kq_expenseitemedit").getString("number"));
        // The third row found no budget organization, so it is saved with that remark instead of a
        // mapped item.
        assertEquals("该数据对应的预算组织没有找到", saved.getJSONObject(2).getString("kq_remark"));
    }

    @Test
    void remapRefusesRowsWithoutExpenseItemOrAccount() {
        // XH 行缺费用项目、其余来源缺预算科目：给出提示，不再空指针
        String message = "数据调整功能请选择行政组织、费用项目不为空的数据！";
        JSONObject scenario = Scenarios.load("d-middlelist.json");
        scenario.getJSONObject("data").getJSONArray("kq_cashflowmiddlebill").getJSONObject(0).remove("kq_expenseit");
        assertEquals(message, Scenarios.run(scenario).getJSONObject("error").getString("message"));
        // The scenario is reloaded so that the field removed in the first case does not carry into
        // the second.
        scenario = Scenarios.load("d-middlelist.json");
        scenario.getJSONObject("data").getJSONArray("kq_cashflowmiddlebill").getJSONObject(1).remove("kq_accountmembertree");
        assertEquals(message, Scenarios.run(scenario).getJSONObject("error").getString("message"));
    }

    @Test
    void convertSetsBudgetItemByOrgDuty() {
        JSONArray targets = Scenarios.run(Scenarios.load("d-botp.json")).getJSONArray("result");
        assertEquals("FY02", targets.getJSONObject(0).getJSONObject("kq_expenseitemedit").getString("number"));
        // The second target is left without kq_expenseitemedit.
        assertNull(targets.getJSONObject(1).get("kq_expenseitemedit"));
        // 属性分录里没有属性值的行跳过；目标单没有费用项目时不取预算科目
        JSONObject scenario = Scenarios.load("d-botp.json");
        // An empty property entry is put at index 0, so the lookup has to pass over it to reach
        // the real value.
        scenario.getJSONObject("data").getJSONArray("epm_entitymembertree").getJSONObject(0).getJSONArray("propertyentry").add(0, new JSONObject());
        scenario.getJSONObject("run").getJSONArray("targets").getJSONObject(0).remove("kq_expenseit");
        targets = Scenarios.run(scenario).getJSONArray("result");
        assertNull(targets.getJSONObject(0).get("kq_expenseitemedit"));
        // The expense item is put back on the same edited scenario, and FY02 returns, which shows
        // the empty property row by itself does not block the mapping.
        scenario.getJSONObject("run").getJSONArray("targets").getJSONObject(0).put("kq_expenseit", JSONObject.parse("{$ref: 'er_expenseitem', id: 51}"));
        assertEquals("FY02", Scenarios.run(scenario).getJSONArray("result").getJSONObject(0).getJSONObject("kq_expenseitemedit").getString("number"));
    }
}
