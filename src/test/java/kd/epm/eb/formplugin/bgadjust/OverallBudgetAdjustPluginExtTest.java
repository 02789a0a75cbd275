package kd.epm.eb.formplugin.bgadjust;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Drives OverallBudgetAdjustPluginExt through the scenario's saved bill 1, or through a new bill
 * from Adjust.newBill. The tests cover header setup and the save guard, defaults, F7 filters, rule
 * and business-model changes with their confirmations, and rule-driven row values. They also cover
 * locking by a disabled or foreign rule, budget and balance amounts read back from OLAP, detail
 * refresh on open, and custom-dimension columns.
 */
class OverallBudgetAdjustPluginExtTest {
    private static final String EXT = "OverallBudgetAdjustPluginExt";
    /** 新单：加一行，填组织、科目（度量按规则带出）和渠道 */
    private static final String FILL_ROW = "[{\"addRow\": \"entryentity\"}, {\"set\": \"adjentity\", \"value\": 201, \"row\": 0},"
            + " {\"set\": \"adjaccount\", \"value\": 301, \"row\": 0}, {\"set\": \"adjcustomdim1\", \"value\": 1102, \"row\": 0}]";

    @Test
    void j7SetUpAndIncompleteHeaderRefusesSave() {
        JSONObject scenario = Adjust.newBill(Adjust.scenario(EXT));
        // Removing version leaves the header incomplete, so the save event below must be refused.
        scenario.getJSONObject("run").getJSONObject("data").remove("version");
        JSONObject report = Adjust.run(scenario, "[{\"operation\": \"save\"}]");
        // The first three visibility calls hide year and multperiod, show bizmodel and
        // budgetperiods, and then hide bizmodel again, in that order.
        assertEquals("[[false,\"year\",\"multperiod\"],[true,\"bizmodel\",\"budgetperiods\"],[false,\"bizmodel\"]]",
                JSON.toJSONString(Adjust.view(report, "setVisible").subList(0, 3)));
        // The error text begins by asking for the full bill header, and the save operation is
        // recorded as cancelled.
        assertTrue(Adjust.view(report, "showErrorNotification").getString(0).startsWith("请先填写完整单据头"));
        assertEquals("save", Adjust.view(report, "operationCancelled").getString(0));
    }

    @Test
    void j8DefaultsOfANewBill() {
        // No events run, so everything checked below comes from the plugin's defaults for a new
        // bill.
        JSONObject model = Adjust.run(Adjust.newBill(Adjust.scenario(EXT)), "[]").getJSONObject("model");
        assertEquals("Budget", model.getJSONObject("datatype").getString("number"));
        assertEquals("CurrentPeriod", model.getJSONObject("changetype").getString("number"));
        // 调剂单的规则 32 不适用于调整单
        assertEquals(31, model.getJSONObject("adjustrule").getIntValue("id"));
        assertEquals("CNY", model.getJSONObject("currency").getString("number"));
        // Three periods are filled from the default rule.
        assertEquals(3, model.getJSONArray("budgetperiods").size());
    }

    @Test
    void dataTypeWithoutWritePermissionStaysEmpty() {
        JSONObject scenario = Adjust.newBill(Adjust.scenario(EXT));
        // The rule no longer names a data type, and the only WRITE permission points at member
        // 502. Under those conditions the field must stay null instead of being defaulted.
        Adjust.data(scenario, "bgm_adjustrule", 0).remove("datatype");
        scenario.getJSONObject("data").put("epm_dimmembperm",
                JSON.parseArray("[{\"model\": 1, \"dimension\": \"DataType\", \"user\": 1001, \"permtype\": \"WRITE\", \"member\": 502}]"));
        assertNull(Adjust.run(scenario, "[]").getJSONObject("model").get("datatype"));
    }

    @Test
    void j9F7FiltersFollowTheRule() {
        // F7 calls are recorded in event order, so memberF7 item 0 belongs to datatype and item 1
        // to row 1's account after its organization becomes 202.
        JSONObject report = Adjust.run(Adjust.scenario(EXT), "[{\"f7\": \"datatype\"}, {\"f7\": \"adjustrule\"},"
                + " {\"set\": \"adjentity\", \"value\": 202, \"row\": 1}, {\"f7\": \"adjaccount\", \"row\": 1}]");
        JSONArray memberF7 = Adjust.view(report, "showMemberF7");
        assertEquals("[\"Budget\"]", memberF7.getJSONObject(0).getJSONArray("offered").toJSONString());
        // 二分公司按规则只能调成本科目
        assertEquals("[\"CB01\"]", memberF7.getJSONObject(1).getJSONArray("offered").toJSONString());
        // The rule picker offers only rule 31.
        assertEquals("[31]", Adjust.view(report, "showF7").getJSONObject(0).getJSONArray("offered").toJSONString());
    }

    @Test
    void j10RuleChangeConfirmedTakesTheRulesHead() {
        JSONObject report = Adjust.run(Adjust.scenario(EXT),
                "[{\"set\": \"adjustrule\", \"value\": 32}, {\"confirm\": \"adjustrule\", \"result\": \"Yes\"}]");
        assertEquals("adjustrule", Adjust.view(report, "showConfirm").getJSONObject(0).getString("callBackId"));
        JSONObject model = report.getJSONObject("model");
        assertTrue(model.getJSONArray("entryentity").isEmpty());
        assertEquals(1, model.getJSONArray("budgetperiods").size());
        assertNull(model.get("datatype"));
    }

    @Test
    void bizModelChangeAnsweredNoKeepsTheOldModel() {
        // When the business-model change is answered No, both the old model 11 and the bill's two
        // rows are kept.
        JSONObject report = Adjust.run(Adjust.scenario(EXT),
                "[{\"set\": \"bizmodel\", \"value\": 12}, {\"confirm\": \"bizModelChange\", \"result\": \"No\"}]");
        assertEquals("bizModelChange", Adjust.view(report, "showConfirm").getJSONObject(0).getString("callBackId"));
        assertEquals(11, report.getJSONObject("model").getJSONObject("bizmodel").getIntValue("id"));
        assertEquals(2, report.getJSONObject("model").getJSONArray("entryentity").size());
    }

    @Test
    void j11RuleDrivenRowValues() {
        // Row 0's organization changes to 202, then a third row (index 2) is added and given
        // account 302.
        JSONObject report = Adjust.run(Adjust.scenario(EXT), "[{\"set\": \"adjentity\", \"value\": 202, \"row\": 0},"
                + " {\"addRow\": \"entryentity\"}, {\"set\": \"adjaccount\", \"value\": 302, \"row\": 2}]");
        // 二分公司不能调收入科目：清空；成本科目的度量按规则只有金额：带出
        assertNull(Adjust.row(report, "entryentity", 0).get("adjaccount"));
        assertEquals("Money", Adjust.row(report, "entryentity", 2).getJSONObject("adjmetric").getString("number"));
    }

    @Test
    void j12DisabledRuleLocksTheBill() {
        JSONObject scenario = Adjust.scenario(EXT);
        // With the rule disabled, the bill opens read-only. The tip names the rule's number, and
        // the header fields are disabled.
        Adjust.data(scenario, "bgm_adjustrule", 0).put("rulestate", false);
        JSONObject report = Adjust.run(scenario, "[]");
        assertEquals("调整规则TZGZ-01被禁用，只能查看当前表单", Adjust.view(report, "showTipNotification").getString(0));
        assertTrue(Adjust.view(report, "setEnable").toJSONString().contains("[false,\"bizmodel\",\"adjustrule\""));
    }

    @Test
    void otherUsersRuleLocksTheBill() {
        JSONObject scenario = Adjust.scenario(EXT);
        // Assigning the rule to user 2002 through assigntype 1 locks the bill for the running
        // user. fluentPut returns the same object, which allows the chained put.
        Adjust.data(scenario, "bgm_adjustrule", 0).fluentPut("assigntype", "1").put("userid", "2002");
        assertEquals("当前用户与调整规则不匹配，只能查看当前表单", Adjust.view(Adjust.run(scenario, "[]"), "showTipNotification").getString(0));
    }

    @Test
    void j13BudgetsAndBalancesFromOlap() {
        JSONObject row = Adjust.row(Adjust.run(Adjust.newBill(Adjust.scenario(EXT)), FILL_ROW), "entryentity", 0);
        assertEquals(1000, row.getIntValue("adjbudgetdata1"));
        assertEquals(1200, row.getIntValue("adjbudgetdata2"));
        assertEquals(1500, row.getIntValue("adjbudgetdata3"));
        // Final equals budget while the row has no adjustment yet.
        assertEquals(1000, row.getIntValue("adjfinaldata1"));
        // 余额 = 预算 - 实际
        assertEquals(700, row.getIntValue("adjbudgetbalance1"));
    }

    @Test
    void olapAmountsGoToTheirPeriodColumns() {
        JSONObject scenario = Adjust.newBill(Adjust.scenario(EXT));
        JSONArray periods = Adjust.data(scenario, "bgm_adjustrule", 0).getJSONArray("budgetperiods");
        // The rule's period order becomes M02, M01, M03. Column 1 must then show M02 with its
        // 1200, so amounts follow the period rather than the column position.
        periods.add(0, periods.remove(1));
        JSONObject row = Adjust.row(Adjust.run(scenario, FILL_ROW), "entryentity", 0);
        assertEquals("FY2024.M02", row.getJSONObject("adjbudgetperiod1").getString("number"));
        assertEquals(1200, row.getIntValue("adjbudgetdata1"));
        assertEquals(1000, row.getIntValue("adjbudgetdata2"));
    }

    @Test
    void j14OpenBillRefreshesBudgetsAndBalances() {
        // Opening saved bill 1 recomputes detail row 0 from OLAP instead of keeping stored values.
        JSONObject detail = Adjust.row(Adjust.run(Adjust.scenario(EXT), "[]"), "adjdetailentity", 0);
        assertEquals(1000, detail.getIntValue("budgetdata"));
        assertEquals(1100, detail.getIntValue("finaldata"));
        assertEquals(700, detail.getIntValue("budgetbalance"));
    }

    @Test
    void j14DetailRowWithoutMetricLeavesOtherRowsInPlace() {
        JSONObject scenario = Adjust.scenario(EXT);
        JSONArray details = Adjust.data(scenario, "bgm_adjustbill", 0).getJSONArray("adjdetailentity");
        // Detail row 0 loses its metric and row 2 is given a stale budget of 500. After the run,
        // row 1 is still computed and row 2's 500 is replaced by 600.
        details.getJSONObject(0).remove("metric");
        details.getJSONObject(2).put("budgetdata", 500);
        JSONObject report = Adjust.run(scenario, "[]");
        assertEquals(1150, Adjust.row(report, "adjdetailentity", 1).getIntValue("finaldata"));
        assertEquals(600, Adjust.row(report, "adjdetailentity", 2).getIntValue("budgetdata"));
    }

    @Test
    void j15CustomDimensionColumns() {
        JSONObject scenario = Adjust.scenario(EXT);
        // Clearing row 0's channel lets the test check the relabelled column, the disabled cell
        // and the default filled in again.
        Adjust.data(scenario, "bgm_adjustbill", 0).getJSONArray("entryentity").getJSONObject(0).remove("adjcustomdim1");
        JSONObject report = Adjust.run(scenario, "[]");
        assertEquals("[\"entryentity\",\"adjcustomdim1\",\"header\",\"渠道\"]", Adjust.view(report, "setColumnProperty").getJSONArray(0).toJSONString());
        // The expected call passes false, 1 and adjcustomdim1 to setEnable.
        assertTrue(Adjust.view(report, "setEnable").toJSONString().contains("[false,1,\"adjcustomdim1\"]"));
        // 收入科目的数据集有渠道：未填时取规则允许的“无渠道”
        assertEquals("ChannelNone", Adjust.row(report, "entryentity", 0).getJSONObject("adjcustomdim1").getString("number"));
    }
}
