/*
 * Checks expense bill form plugins for the daily apply, daily loan, public reimbursement, trip
 * reimbursement, payment request and pay bill forms, each from its own e-N.json scenario. The
 * helpers turn a model entry into "first/second" number pairs, so a test can compare a whole entry
 * in one string, and they read one key from the nth view item. Several tests edit "data" or
 * "run.data" and pass an events list to reach the shared budget row, missing withholding date and
 * changed tax amount branches.
 */
package kq.fi.em.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

/** E1–E6、E8：费用单据表单插件 */
class ExpenseFormPluginsTest {

    /** 分录各行的“字段1/字段2”编码 */
    private static List<String> pairs(JSONObject report, String entry, String first, String second) {
        // One pair per entry row, in row order; a missing reference prints as null, as in
        // "D01/null".
        List<String> pairs = new ArrayList<>();
        JSONArray rows = report.getJSONObject("model").getJSONArray(entry);
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            pairs.add(number(row, first) + "/" + number(row, second));
        }
        return pairs;
    }

    private static String number(JSONObject row, String field) {
        // Gives null when the field is absent; otherwise gives the referenced object's number.
        return row.getJSONObject(field) == null ? null : row.getJSONObject(field).getString("number");
    }

    /**
     * Reads key as a string from view item i, the i-th call the form received.
     */
    private static String view(JSONObject report, int i, String key) {
        return report.getJSONArray("view").getJSONObject(i).getString(key);
    }

    @Test
    void e1DailyapplyBudgetRowsFollowExpenseRows() {
        JSONObject report = Scenarios.run(Scenarios.load("e-1.json"));
        assertEquals("[D01/GL03, D03/GL02]", pairs(report, "kq_accountentry", "kq_budgetorgnumber", "kq_accountmembertree").toString());
        // The F7 filter list is compared as its JSON text.
        assertEquals("[\"id in [301, 302]\"]", report.getJSONArray("view").getJSONObject(0).getJSONObject("showF7").getString("filters"));
    }

    @Test
    void e2DailyloanDefaultsAndNewBudgetRow() {
        JSONObject report = Scenarios.run(Scenarios.load("e-2.json"));
        // The first budget row keeps D01 with no account, and the added second row gets D03/GL02.
        assertEquals("[D01/null, D03/GL02]", pairs(report, "accountentry", "kq_budgetorgnumber", "kq_accountmembertree").toString());
        assertEquals("[201,203]", report.getJSONArray("view").getJSONObject(0).getJSONObject("showF7").getString("offered"));
    }

    @Test
    void e3PublicreimburseDefaultsAndBudgetRows() {
        JSONObject report = Scenarios.run(Scenarios.load("e-3.json"));
        assertEquals("[D01/GL03, D02/GL01]", pairs(report, "accountentry", "kq_budgetorgnumber", "kq_accountmembertree").toString());
    }

    @Test
    void e3SharedBudgetRowStaysAndNoDuplicateIsAdded() {
        // 两行费用共用 D01/GL01：改其中一行的部门，共用的收款行不动，另增 D02/GL01
        JSONObject scenario = Scenarios.load("e-3.json");
        // Row 1 is set to dept 201 and item 301, so it shares D01/GL01 with row 0 before the event
        // fires.
        scenario.getJSONObject("run").getJSONObject("data").getJSONArray("expenseentryentity").getJSONObject(1)
                .fluentPut("entrycostdept", JSON.parse("{$ref: 'bos_org', id: 201}")).put("expenseitem", JSON.parse("{$ref: 'er_expenseitemedit', id: 301}"));
        // Changing row 1's department to 203 leaves D01/GL01 in place because row 0 still uses it,
        // and D03/GL01 is added.
        JSONObject report = Scenarios.run(scenario, "events", JSON.parse("[{set: 'entrycostdept', value: 203, row: 1}]"));
        assertEquals("[D01/GL01, D03/GL01]", pairs(report, "accountentry", "kq_budgetorgnumber", "kq_accountmembertree").toString());
        // 改成已有收款行的部门+项目（旧组合没有行）：不再新增重复行
        scenario = Scenarios.load("e-3.json");
        // A receiving row for dept 202 and item 301 is added first, so changing row 1's item to
        // 301 finds that row already present.
        scenario.getJSONObject("run").getJSONObject("data").getJSONArray("accountentry")
                .add(JSON.parse("{kq_budgetorgnumber: {$ref: 'bos_org', id: 202}, kq_accountmembertree: {$ref: 'er_expenseitemedit', id: 301}}"));
        report = Scenarios.run(scenario, "events", JSON.parse("[{set: 'expenseitem', value: 301, row: 1}]"));
        assertEquals("[D01/GL01, D02/GL01]", pairs(report, "accountentry", "kq_budgetorgnumber", "kq_accountmembertree").toString());
    }

    @Test
    void e4TripreimburseRebuildsAccountEntry() {
        JSONObject report = Scenarios.run(Scenarios.load("e-4.json"));
        List<String> pairs = pairs(report, "accountentry", "kq_budgetorgnumber", "kq_accountmembertree");
        // Sorting removes any dependence on the order in which the rebuild writes rows.
        pairs.sort(null);
        assertEquals("[D01/GL03, D03/GL03]", pairs.toString());
        // The second view item's F7 offers only 303.
        assertEquals("[303]", report.getJSONArray("view").getJSONObject(1).getJSONObject("showF7").getString("offered"));
    }

    @Test
    void e5EarlyDateClearedExemptItemKept() {
        JSONObject report = Scenarios.run(Scenarios.load("e-5.json"));
        JSONArray rows = report.getJSONObject("model").getJSONArray("expenseentryentity");
        assertNull(rows.getJSONObject(0).get("happendate"));
        assertEquals("2024-02-01 00:00:00", rows.getJSONObject(1).getString("happendate"));
        // Row 0's date is cleared and row 1 keeps 2024-02-01, and the tip names the withholding
        // business date as the bound.
        assertEquals("预算占用日期不能早于“冲预提”中业务日期。", view(report, 0, "showTipNotification"));
    }

    @Test
    void e5WithoutWithholdingTheYearStartCounts() {
        JSONObject scenario = Scenarios.load("e-5.json");
        scenario.getJSONObject("data").getJSONArray("er_publicreimbursebill").getJSONObject(0).remove("withholdingentry");
        assertEquals("预算占用日期不能早于当年第一天。", view(Scenarios.run(scenario), 0, "showTipNotification"));
        // 冲预提行没有业务日期：不比较，日期保留
        scenario = Scenarios.load("e-5.json");
        // With kq_datefield1 removed from the first withholding row, there is no date to compare
        // against.
        scenario.getJSONObject("data").getJSONArray("er_publicreimbursebill").getJSONObject(0).getJSONArray("withholdingentry").getJSONObject(0).remove("kq_datefield1");
        JSONObject report = Scenarios.run(scenario);
        assertNull(report.get("error"));
        // No error is raised and happendate stays 2024-02-01.
        assertEquals("2024-02-01 00:00:00", report.getJSONObject("model").getJSONArray("expenseentryentity").getJSONObject(0).getString("happendate"));
    }

    @Test
    void e6PaymentreqRegroupsAndRecomputesTax() {
        JSONObject report = Scenarios.run(Scenarios.load("e-6.json"));
        JSONArray rows = report.getJSONObject("model").getJSONArray("fxyz_entryentity");
        assertEquals(2, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            boolean d01 = "D01".equals(number(row, "kq_budgetorgnumber"));
            // 155.5046 is 169.5 / 1.09 rounded to four places, and 100.0 is 109.0 / 1.09, so both
            // rows are split at the same ratio.
            assertEquals(d01 ? 169.5 : 109.0, row.getDoubleValue("fxyz_reqamount"));
            assertEquals(d01 ? 155.5046 : 100.0, row.getDoubleValue("fxyz_reqamountunrax"));
            assertEquals("S02", number(row, "fxyz_otherside"));
            assertEquals("V9", number(row, "fxyz_taxrate"));
        }
        // 只重组、未改税率时，D02 行的不含税额取分摊行之和
        JSONObject regrouped = Scenarios.run(Scenarios.load("e-6.json"), "events", JSONArray.parse("[{set: 'fxyz_apportamounttax', value: 56.50, row: 1}]"));
        // Setting row 1's apportioned tax amount to 56.50 gives D02 an untaxed amount of 96.46;
        // the values are compared as exact doubles.
        assertEquals(96.46, regrouped.getJSONObject("model").getJSONArray("fxyz_entryentity").getJSONObject(1).getDoubleValue("fxyz_reqamountunrax"));
    }

    @Test
    void e8PaybillCopiesPayRowsAndCapsActualAmount() {
        JSONObject report = Scenarios.run(Scenarios.load("e-8.json"));
        JSONArray rows = report.getJSONObject("model").getJSONArray("kq_entryentity");
        assertEquals(60.0, rows.getJSONObject(0).getDoubleValue("kq_upactamt"));
        // The first row keeps 60.0 and the second row ends at 0.0, and the tip reports that the
        // total would exceed the pay row's actual amount.
        assertEquals(0.0, rows.getJSONObject(1).getDoubleValue("kq_upactamt"));
        // The saved pay bill has kq_isfkbls set to "2".
        assertEquals("2", report.getJSONObject("changes").getJSONObject("cas_paybill").getJSONArray("saved").getJSONObject(0).getString("kq_isfkbls"));
        assertEquals("付款信息费用补录实付金额总数不能大于付款信息实付金额！", view(report, 0, "showTipNotification"));
    }
}
