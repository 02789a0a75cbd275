/*
 * Drives the daily-apply edit form with scenarios g-1 to g-5 and checks the payee rows of
 * kq_accountentry in the resulting model and the calls recorded in the view. run replaces the
 * scenario's events when given a JSON array text and rejects any report with an error. rows reads
 * the account entry from the model. view collects, in report order, the value of every view item
 * holding a given key, so tests can pick the first or second F7 or form opened.
 */
package kq.fi.er.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class DailyApplyBillEditPluginTest {

    /** 跑场景；events 给出时替换场景里的事件 */
    private static JSONObject run(String file, String events) {
        JSONObject scenario = Scenarios.load(file);
        // A null events argument keeps the events stored in the scenario file.
        if (events != null) {
            scenario.getJSONObject("run").put("events", JSON.parseArray(events));
        }
        JSONObject report = Scenarios.run(scenario);
        assertNull(report.get("error"));
        return report;
    }

    private static JSONArray rows(JSONObject report) {
        return report.getJSONObject("model").getJSONArray("kq_accountentry");
    }

    /** 报告 view 段里名为 name 的各项的值 */
    private static JSONArray view(JSONObject report, String name) {
        JSONArray items = new JSONArray();
        // Each view item is cast to JSONObject, so a non-object item would throw
        // ClassCastException.
        for (Object item : report.getJSONArray("view")) {
            if (((JSONObject) item).containsKey(name)) {
                items.add(((JSONObject) item).get(name));
            }
        }
        return items;
    }

    @Test
    void g1LoanOnAddsTheApplierDefaultAccount() {
        // With the file's own events, the loan switch must add one row filled from the applier's
        // default account: payer 501, account, account name and paymode 61.
        JSONObject row = rows(run("g-1.json", null)).getJSONObject(0);
        assertEquals(501L, row.getJSONObject("kq_payer").getLongValue("id"));
        assertEquals("6222020200112233445", row.getString("kq_payeraccount"));
        assertEquals("张三", row.getString("kq_payeraccountname"));
        assertEquals(61L, row.getJSONObject("kq_paymode").getLongValue("id"));
    }

    @Test
    void g1LoanOffRemovesTheRows() {
        // Switching the loan flag on and then off must leave no rows; a second run with no events
        // and billstatus D must show no rows either.
        JSONObject report = run("g-1.json", "[{set: 'kq_isloan', value: true}, {set: 'kq_isloan', value: false}]");
        assertTrue(rows(report).isEmpty());
        JSONObject scenario = Scenarios.load("g-1.json");
        scenario.getJSONObject("run").fluentPut("events", new JSONArray()).getJSONObject("data").put("billstatus", "D");
        assertTrue(rows(Scenarios.run(scenario)).isEmpty());
    }

    @Test
    void g1CurrencyChangeKeepsTheOneLoanRow() {
        JSONObject scenario = Scenarios.load("g-1.json");
        // A second currency is added so the event can select id 2; after the change exactly one
        // loan row must remain.
        scenario.getJSONObject("data").getJSONArray("bd_currency").add(JSON.parseObject("{id: 2, number: 'USD', sign: '$', amtprecision: 2}"));
        scenario.getJSONObject("run").put("events", JSON.parseArray("[{set: 'kq_isloan', value: true}, {set: 'currency', value: 2}]"));
        JSONObject report = Scenarios.run(scenario);
        assertNull(report.get("error"));
        assertEquals(1, rows(report).size());
    }

    @Test
    void g2OneRowTakesApplyAmount() {
        JSONObject report = run("g-2.json", null);
        // With one row, the label must show the apply amount 800.00 with the currency sign, and
        // both receive amounts become 800.
        assertTrue(view(report, "setText").contains(JSON.parseArray("['kq_totalencashamountlabel', '¥800.00']")));
        assertEquals(800, rows(report).getJSONObject(0).getIntValue("kq_receiveamount"));
        assertEquals(800, rows(report).getJSONObject(0).getIntValue("kq_orireceiveamount"));
    }

    @Test
    void g2TwoRowsKeepTheirAmounts() {
        // After a second row is added, setting the approved amount to 900 must leave row 0's
        // receive amount at 0.
        JSONObject report = run("g-2.json", "[{addRow: 'kq_accountentry'}, {set: 'expeapprovecurramount', value: 900.0, row: 0}]");
        assertEquals(0, rows(report).getJSONObject(0).getIntValue("kq_receiveamount"));
    }

    @Test
    void g3SupplierChosenFillsItsDefaultBank() {
        JSONObject report = run("g-3.json", null);
        // The first F7 is the payer list filtered to payer 1001 with 501 offered; the second opens
        // the supplier list.
        JSONObject payerF7 = view(report, "showF7").getJSONObject(0);
        assertEquals("[\"payer.id in [1001]\"]", payerF7.getString("filters"));
        assertEquals("[501]", payerF7.getString("offered"));
        assertEquals("bd_supplier", view(report, "showF7").getJSONObject(1).getString("billFormId"));
        JSONObject row = rows(report).getJSONObject(0);
        assertEquals("华星供应商", row.getString("kq_payername"));
        assertEquals("6228480033334444", row.getString("kq_payeraccount"));
        // kq_payeracct must show only the last four digits in brackets after an asterisk, and
        // kq_payer stays empty because a supplier was chosen.
        assertEquals("(*4444)", row.getString("kq_payeracct"));
        assertEquals(32L, row.getJSONObject("kq_payerbank").getLongValue("id"));
        assertNull(row.get("kq_payer"));
    }

    @Test
    void g3EachPayerTypeOpensItsOwnList() {
        // Each pair is the list a payer type must open and the field that takes the choice.
        String[][] types = {{"bd_customer", "kq_customer"}, {"bos_org", "kq_casorg"}, {"er_payeer", "kq_payer"}};
        for (String[] type : types) {
            JSONObject report = run("g-3.json", "[{set: 'kq_payertype', value: '" + type[0] + "', row: 0}, {click: 'kq_payername', row: 0}]");
            JSONObject f7 = view(report, "showF7").getJSONObject(0);
            assertEquals(type[0], f7.getString("billFormId"));
            assertEquals(type[1], f7.getString("field"));
        }
        // Switching the type must clear the short account; choosing customer 801 and clicking the
        // account field must open that customer's bank list filtered by its id.
        JSONObject switched = run("g-3.json", "[{set: 'kq_payertype', value: 'bd_customer', row: 0}]");
        assertNull(rows(switched).getJSONObject(0).get("kq_payeracct"));
        JSONObject report = run("g-3.json", "[{set: 'kq_payertype', value: 'bd_customer', row: 0}, {set: 'kq_customer', value: 801, row: 0},"
                + " {click: 'kq_payeraccount', row: 0}]");
        JSONObject bankList = view(report, "showForm").getJSONObject(0);
        assertEquals("bd_customer", bankList.getString("billFormId"));
        assertEquals("[\"id = 801\"]", bankList.getString("filters"));
        assertEquals("6212260000008888", rows(report).getJSONObject(0).getString("kq_payeraccount"));
    }

    @Test
    void g4ChosenBankAccountFillsTheRow() {
        JSONObject report = run("g-4.json", null);
        // The bank chooser must use callback payeeaccountbank; kq_payeraccount02 keeps the first
        // six and last four digits with asterisks between.
        assertEquals("payeeaccountbank", view(report, "showForm").getJSONObject(0).getString("closeCallBack"));
        JSONObject row = rows(report).getJSONObject(0);
        assertEquals("6228480011112222", row.getString("kq_payeraccount"));
        assertEquals("622848***2222", row.getString("kq_payeraccount02"));
        assertEquals("华星供应商", row.getString("kq_payeraccountname"));
        assertEquals(31L, row.getJSONObject("kq_payerbank").getLongValue("id"));
    }

    @Test
    void g5SpacesLeaveTheAccount() {
        assertEquals("6228480011112222", rows(run("g-5.json", null)).getJSONObject(0).getString("kq_payeraccount"));
    }

    @Test
    void g5CashSettlementClearsTheAccountFields() {
        // Paymode 62 must clear account, bank and account name but keep supplier 701.
        JSONObject row = rows(run("g-5.json", "[{set: 'kq_paymode', value: 62, row: 0}]")).getJSONObject(0);
        assertNull(row.get("kq_payeraccount"));
        assertNull(row.get("kq_payerbank"));
        assertNull(row.get("kq_payeraccountname"));
        assertEquals(701L, row.getJSONObject("kq_accountsupplier").getLongValue("id"));
    }

    @Test
    void g5TypedNameNotTheSupplierMakesAnOtherPayee() {
        // Typing a name that differs from the supplier's must turn the row into payer type other
        // and clear supplier, account and bank.
        JSONObject row = rows(run("g-5.json", "[{set: 'kq_payername', value: '李四', row: 0}]")).getJSONObject(0);
        assertEquals("other", row.getString("kq_payertype"));
        assertNull(row.get("kq_accountsupplier"));
        assertNull(row.get("kq_payeraccount"));
        assertNull(row.get("kq_payerbank"));
    }
}
