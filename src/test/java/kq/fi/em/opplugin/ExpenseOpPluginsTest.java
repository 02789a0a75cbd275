/*
 * Exercises the expense bill operation plugins: most tests load a scenario, prove it passes, then
 * edit one amount, department or item in the same JSON and run it again to get a refusal. passes
 * requires a successful result and shows the whole report on failure; refused requires an error of
 * class KDBizException whose message contains the given text; saved reads the first saved record
 * of an entity from the report's changes. Scenarios are edited in place, so each later run of the
 * same object sees all earlier edits.
 */
package kq.fi.em.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

/** E9–E17：费用单据操作插件 */
class ExpenseOpPluginsTest {
    /**
     * Message fragment shared by the totals checks of the apply, loan and trip reimbursement
     * bills.
     */
    private static final String UNEQUAL = "金额合计不等";

    /**
     * First record of the entity in the scenario's data section; row then picks entry row i of
     * that record.
     */
    private static JSONObject bill(JSONObject scenario, String entity) {
        return scenario.getJSONObject("data").getJSONArray(entity).getJSONObject(0);
    }

    private static JSONObject row(JSONObject scenario, String entity, String entry, int i) {
        return bill(scenario, entity).getJSONArray(entry).getJSONObject(i);
    }

    /**
     * Reference object in the shape the scenario data uses for linked records: $ref names the
     * entity and id picks the record.
     */
    private static JSONObject ref(String entity, long id) {
        return new JSONObject().fluentPut("$ref", entity).fluentPut("id", id);
    }

    private static JSONObject passes(JSONObject scenario) {
        JSONObject report = Scenarios.run(scenario);
        assertTrue(report.getJSONObject("result").getBooleanValue("success"), report.toJSONString());
        return report;
    }

    private static void refused(JSONObject scenario, String message) {
        JSONObject report = Scenarios.run(scenario);
        // Only a KDBizException counts as a refusal; any other exception class fails the test even
        // if its message matches.
        assertEquals("kd.bos.exception.KDBizException", report.getJSONObject("error").getString("class"));
        assertTrue(report.getJSONObject("error").getString("message").contains(message), report.toJSONString());
    }

    private static JSONObject saved(JSONObject report, String entity) {
        return report.getJSONObject("changes").getJSONObject(entity).getJSONArray("saved").getJSONObject(0);
    }

    @Test
    void e9DailyapplyMatchingLoanBillIsSubmitted() {
        assertEquals("B", saved(passes(Scenarios.load("e-9.json")), "er_dailyapplybill").getString("billstatus"));
    }

    @Test
    void e9DailyapplyTotalsDiffer() {
        JSONObject scenario = Scenarios.load("e-9.json");
        // A receive amount of 90 in the first account row makes the two totals unequal.
        row(scenario, "er_dailyapplybill", "kq_accountentry", 0).put("kq_orireceiveamount", 90);
        refused(scenario, UNEQUAL);
    }

    @Test
    void e10DailyloanSameTotalButDeptDiffers() {
        JSONObject scenario = Scenarios.load("e-10.json");
        passes(scenario);
        // The overall total is unchanged, but moving the second row to department 201 must still
        // be refused, so totals are compared per department.
        row(scenario, "er_dailyloanbill", "accountentry", 1).put("kq_budgetorgnumber", ref("bos_org", 201));
        refused(scenario, UNEQUAL);
    }

    @Test
    void e11TripreimburseByDeptAndItem() {
        JSONObject scenario = Scenarios.load("e-11.json");
        passes(scenario);
        // Likewise, moving the second row to expense item 301 must be refused, so the item is part
        // of the comparison key.
        row(scenario, "er_tripreimbursebill", "accountentry", 1).put("kq_accountmembertree", ref("er_expenseitemedit", 301));
        refused(scenario, UNEQUAL);
    }

    @Test
    void e11TripreimburseWriteOffCountsPerDept() {
        JSONObject scenario = Scenarios.load("e-11.json");
        // With the first row raised to 200, a write-off of 100 for department 201 makes the bill
        // pass; the same write-off at 50 is refused.
        row(scenario, "er_tripreimbursebill", "accountentry", 0).put("orireceiveamount", 200);
        JSONObject loan = new JSONObject().fluentPut("sourceentrycostdept", ref("bos_org", 201)).fluentPut("loanclearamount", 100);
        bill(scenario, "er_tripreimbursebill").put("clearloanentry", new JSONArray().fluentAdd(loan));
        passes(scenario);
        loan.put("loanclearamount", 50);
        refused(scenario, UNEQUAL);
    }

    @Test
    void e11TripreimburseWriteOffOfADeptWithoutTripRows() {
        JSONObject scenario = Scenarios.load("e-11.json");
        // Department 203 is added so the reference resolves; a write-off of 60 for a department
        // with no trip rows must still unbalance the totals.
        scenario.getJSONObject("data").getJSONArray("bos_org").add(new JSONObject().fluentPut("id", 203).fluentPut("number", "D03"));
        JSONObject loan = new JSONObject().fluentPut("sourceentrycostdept", ref("bos_org", 203)).fluentPut("loanclearamount", 60);
        bill(scenario, "er_tripreimbursebill").put("clearloanentry", new JSONArray().fluentAdd(loan));
        refused(scenario, UNEQUAL);
    }

    @Test
    void e12PublicreimburseTotalsDiffer() {
        JSONObject scenario = Scenarios.load("e-12.json");
        passes(scenario);
        row(scenario, "er_publicreimbursebill", "accountentry", 1).put("orireceiveamount", 70);
        refused(scenario, UNEQUAL);
    }

    @Test
    void e12PublicreimburseWriteOffCountsPerDept() {
        JSONObject scenario = Scenarios.load("e-12.json");
        // A row amount of 30 with a write-off of 50 for department 202 passes; dropping the
        // write-off to 40 must give the write-off-plus-receipt message.
        row(scenario, "er_publicreimbursebill", "accountentry", 1).put("orireceiveamount", 30);
        JSONObject loan = new JSONObject().fluentPut("sourceentrycostdept", ref("bos_org", 202)).fluentPut("curraccloanamount", 50);
        bill(scenario, "er_publicreimbursebill").put("writeoffmoney", new JSONArray().fluentAdd(loan));
        passes(scenario);
        loan.put("curraccloanamount", 40);
        refused(scenario, "《冲预付/借款》+《收款信息》");
    }

    @Test
    void e12PublicreimburseWriteOffOfADeptWithoutExpenseRows() {
        JSONObject scenario = Scenarios.load("e-12.json");
        // A write-off for department 203, which has no expense rows, must still be refused.
        scenario.getJSONObject("data").getJSONArray("bos_org").add(new JSONObject().fluentPut("id", 203).fluentPut("number", "D03"));
        JSONObject loan = new JSONObject().fluentPut("sourceentrycostdept", ref("bos_org", 203)).fluentPut("curraccloanamount", 50);
        bill(scenario, "er_publicreimbursebill").put("writeoffmoney", new JSONArray().fluentAdd(loan));
        refused(scenario, "《冲预付/借款》+《收款信息》");
    }

    @Test
    void e13ExemptItemMayBeBeforeTheWithholdingDate() {
        passes(Scenarios.load("e-13.json"));
    }

    @Test
    void e13EarlyDateIsRefused() {
        JSONObject scenario = Scenarios.load("e-13.json");
        // Switching the second detail row to item 301 loses the exemption, so its early date is
        // refused against the withholding entry; with withholdingentry removed, the refusal
        // compares against the first day of the year and names row 1.
        row(scenario, "er_publicreimbursebill", "expenseentryentity", 1).put("expenseitem", ref("er_expenseitemedit", 301));
        refused(scenario, "单据：DGBX002中，费用明细第2行,预算占用日期不能早于“冲预提”中业务日期。");
        bill(scenario, "er_publicreimbursebill").remove("withholdingentry");
        refused(scenario, "费用明细第1行,预算占用日期不能早于当年第一天。");
    }

    @Test
    void e14PaymentreqAllocationAgainstPayees() {
        JSONObject scenario = Scenarios.load("e-14.json");
        passes(scenario);
        // An amount payable of 100 in the first allocation row no longer matches the payees.
        row(scenario, "fxyz_paymentreqbill", "fxyz_entryentity", 0).put("kq_fxyz_amountpayablea", 100);
        refused(scenario, "《科目预算分摊分录》");
    }

    @Test
    void e15PaybillSaveCopiesPayRows() {
        // Saving must copy the pay rows into kq_entryentity: two rows, the first with actual
        // amount 70 and the second tied to budget org D02.
        JSONArray rows = saved(passes(Scenarios.load("e-15.json")), "cas_paybill").getJSONArray("kq_entryentity");
        assertEquals(2, rows.size());
        assertEquals(70.0, rows.getJSONObject(0).getDoubleValue("kq_upactamt"));
        assertEquals("D02", rows.getJSONObject(1).getJSONObject("kq_upbudgetorgnumber").getString("number"));
    }

    @Test
    void e15PaybillSavedAgainKeepsItsRows() {
        JSONObject scenario = Scenarios.load("e-15.json");
        // Rows already present with 60 and 40 must survive the save unchanged rather than be
        // recopied from the pay rows.
        JSONArray rows = new JSONArray().fluentAdd(new JSONObject().fluentPut("kq_upactamt", 60))
                .fluentAdd(new JSONObject().fluentPut("kq_upactamt", 40));
        bill(scenario, "cas_paybill").put("kq_entryentity", rows);
        JSONArray saved = saved(passes(scenario), "cas_paybill").getJSONArray("kq_entryentity");
        assertEquals(2, saved.size());
        assertEquals(60.0, saved.getJSONObject(0).getDoubleValue("kq_upactamt"));
    }

    @Test
    void e16PaybillPayChecksActualAmounts() {
        JSONObject scenario = Scenarios.load("e-16.json");
        passes(scenario);
        // A supplementary amount of 20 in the second row breaks the sum; a zero actual amount in
        // the first pay row must then give the empty-amount message.
        row(scenario, "cas_paybill", "kq_entryentity", 1).put("kq_upactamt", 20);
        refused(scenario, "付款明细与付款明细补录金额合计不一致");
        row(scenario, "cas_paybill", "entry", 0).put("e_actamt", 0);
        refused(scenario, "付款明细中存在为空的实付金额");
    }

    @Test
    void e17PaybillUpdateDropsMiddleRowsAndRunsShujtz() {
        // Update must delete middle bills 11 and 12 and record a shujtz operation on cas_paybill
        // 1.
        JSONObject report = passes(Scenarios.load("e-17.json"));
        assertEquals("[11,12]", report.getJSONObject("changes").getJSONObject("kq_cashflowmiddlebill").getString("deleted"));
        assertTrue(report.getJSONArray("operations").contains("shujtz cas_paybill [1]"));
    }
}
