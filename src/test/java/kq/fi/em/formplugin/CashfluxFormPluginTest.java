/*
 * Checks the cash-flux tracking form: the organization tree and period set on open, the type
 * choices for a chosen tree node, the monthly query with its roll-ups and budgets, and tree
 * search. The shared report comes from one default run of d-cashflux.json in @BeforeAll, and other
 * tests run their own copies with an events list. The static helpers told and row are also used by
 * CashfluxButtonapFormPluginTest.
 */
package kq.fi.em.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

/** D1–D4 现金流量跟踪表：组织树、类型选项、查询、树搜索 */
class CashfluxFormPluginTest {
    private static JSONObject report;

    @BeforeAll
    static void run() {
        report = Scenarios.run(Scenarios.load("d-cashflux.json"));
    }

    /** 报告 view 段中名为 name 的各项 */
    static JSONArray told(JSONObject report, String name) {
        JSONArray found = new JSONArray();
        for (Object item : report.getJSONArray("view")) {
            if (((JSONObject) item).containsKey(name)) {
                found.add(((JSONObject) item).get(name));
            }
        }
        return found;
    }

    /**
     * Returns the first entry row with this classification; when none matches, the test fails with
     * AssertionError instead of getting null.
     */
    static JSONObject row(JSONObject report, String classify) {
        for (Object row : report.getJSONObject("model").getJSONArray("kq_entryentity")) {
            if (classify.equals(((JSONObject) row).getString("kq_classify"))) {
                return (JSONObject) row;
            }
        }
        throw new AssertionError("no row " + classify);
    }

    /**
     * values run from January onward, so at most two can be given. compareTo ignores scale, so 300
     * matches a stored 300.00.
     */
    private static void amounts(String classify, String field, int... values) {
        String[] months = {"jan", "feb"};
        for (int i = 0; i < values.length; i++) {
            assertEquals(0, new BigDecimal(values[i]).compareTo(row(report, classify).getBigDecimal("kq_" + months[i] + field)), classify + " " + months[i]);
        }
    }

    @Test
    void openShowsModelOrgTreeAndCheckedPeriod() {
        // Element 1 of the first addNode call's arguments is the root node.
        JSONObject root = told(report, "addNode").getJSONArray(0).getJSONObject(1);
        assertEquals("Entity 组织", root.getString("text"));
        // The branch sits two levels below the root: the first child of the root's first child.
        assertEquals("E110 一分公司", root.getJSONArray("children").getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("text"));
        assertEquals("2024", report.getJSONObject("model").getJSONObject("kq_billingperiod").getString("number"));
    }

    @Test
    void treeNodeSetsOrgAndTypeChoices() {
        assertEquals("E100", report.getJSONObject("model").getJSONObject("kq_ysorg").getString("number"));
        assertEquals("[\"GL001 管理费用\"]", told(report, "setComboItems").getJSONArray(0).getString(1));
        // A run with only a tree-node event on 202 shows that a node with both types offers both
        // and defaults the type to CB001.
        JSONObject mixed = Scenarios.run(Scenarios.load("d-cashflux.json"), "events", JSONArray.parse("[{\"treeNode\": 202}]"));
        assertEquals("[\"GL001 管理费用\",\"CB001 项目费用\"]", told(mixed, "setComboItems").getJSONArray(0).getString(1));
        assertEquals("CB001", mixed.getJSONObject("model").getString("kq_mobtype"));
    }

    @Test
    void queryBucketsMonthsRollsUpAndReadsBudgets() {
        // 1 月 31 日的行归 1 月，2 月 1 日归 2 月，账期外（2023 年）的不计
        amounts("差旅费", "actual", 300, 0);
        amounts("办公费", "actual", 0, 50);
        // 优先级 3 汇到费用小计，再由优先级 2 汇到资金支出合计；经营结余 = 项目回款合计 - 资金支出合计
        amounts("费用小计", "actual", 300, 50);
        amounts("资金支出合计", "actual", 300, 50);
        amounts("经营结余", "actual", 700, 450);
        // 预算按科目与自定义维度对上分类，只取所选组织
        amounts("项目回款", "budget", 900, 400);
        amounts("差旅费", "budget", 250, 0);
        JSONObject row = row(report, "项目回款");
        // Total budget 1300 = 900 + 400. Actuals of 1500 follow from the balance rows: 700 + 300 =
        // 1000 for January and 450 + 50 = 500 for February. The difference is 1500 − 1300 = 200.
        assertEquals(1300, row.getIntValue("kq_total"));
        assertEquals(1500, row.getIntValue("kq_actuals"));
        assertEquals(200, row.getIntValue("kq_difference"));
    }

    @Test
    void budgetsLeaveUnmaintainedDimensionsOpen() {
        // 维护界面没填岗位的科目不按岗位过滤，预算照取
        JSONObject scenario = Scenarios.load("d-cashflux.json");
        scenario.getJSONObject("data").getJSONArray("kq_selectmaintain").getJSONObject(0).getJSONArray("kq_entryentity").getJSONObject(1).remove("kq_gw");
        // The events select node 201 and run the query against the edited maintenance fixture.
        JSONObject queried = Scenarios.run(scenario, "events", JSONArray.parse("[{treeNode: 201}, {click: 'kq_query'}]"));
        assertEquals(250, row(queried, "差旅费").getIntValue("kq_janbudget"));
    }

    @Test
    void projectQueryOfOrgWithoutLevelOrMemberUsesDefaults() {
        // 组织层级与组织成员都没有的组织：按默认商品种类、纳税人类型（税率 0）计算
        JSONObject scenario = Scenarios.load("d-cashflux.json");
        scenario.getJSONObject("run").getJSONObject("data").fluentPut("kq_mobtype", "CB001")
                .put("kq_ysorg", JSONObject.parse("{$entity: 'epm_entitymembertree', id: 999, number: 'E999', name: '新组织'}"));
        JSONObject queried = Scenarios.run(scenario, "events", JSONArray.parse("[{click: 'kq_query'}]"));
        // With neither level nor member data, the query still completes without an error, and the
        // share row's January actual is zero.
        assertNull(queried.get("error"));
        assertEquals(0, row(queried, "分摊管理费").getIntValue("kq_janactual"));
    }

    @Test
    void searchFocusesHitsThenTellsLast() {
        JSONArray focused = told(report, "focusNode");
        // Search hits are focused in order, 201 then 202, and after the last hit the form shows a
        // tip that the last row is selected.
        assertEquals("201", focused.getJSONArray(0).getString(1));
        assertEquals("202", focused.getJSONArray(1).getString(1));
        assertEquals("选中的是最后一行内容。", told(report, "showTipNotification").getString(0));
    }
}
