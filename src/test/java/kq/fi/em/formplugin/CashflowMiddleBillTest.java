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
        assertEquals("[81,82]", report.getJSONObject("changes").getJSONObject("kq_cashflowmiddlebill").getString("deleted"));
        assertEquals("shujtz cas_paybill [71]", report.getJSONArray("operations").getString(0));
    }

    @Test
    void middleListShowsSubordinateOrgsAndRemapsSelectedRows() {
        JSONObject report = Scenarios.run(Scenarios.load("d-middlelist.json"));
        assertEquals(3, report.getJSONArray("list").size());
        JSONArray saved = report.getJSONObject("changes").getJSONObject("kq_cashflowmiddlebill").getJSONArray("saved");
        // 行政组织经预算组织映射；XH 按费用项目、其余按预算科目找预算科目维护，职能不符时退而不限职能
        assertEquals("E110", saved.getJSONObject(0).getJSONObject("kq_entitymembertree").getString("number"));
        assertEquals("FY02", saved.getJSONObject(0).getJSONObject("kq_expenseitemedit").getString("number"));
        assertNull(saved.getJSONObject(0).get("kq_remark"));
        assertEquals("FY03", saved.getJSONObject(1).getJSONObject("kq_expenseitemedit").getString("number"));
        assertEquals("该数据对应的预算组织没有找到", saved.getJSONObject(2).getString("kq_remark"));
    }

    @Test
    void convertSetsBudgetItemByOrgDuty() {
        JSONArray targets = Scenarios.run(Scenarios.load("d-botp.json")).getJSONArray("result");
        assertEquals("FY02", targets.getJSONObject(0).getJSONObject("kq_expenseitemedit").getString("number"));
        assertNull(targets.getJSONObject(1).get("kq_expenseitemedit"));
    }
}
