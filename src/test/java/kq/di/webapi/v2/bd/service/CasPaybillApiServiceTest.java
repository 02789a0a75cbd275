/*
 * Runs the payment-bill API on b-caspaybill, whose body is a single bill object. It checks
 * result.data.status, the saved cas_paybill with its payment type, payer account, channel and
 * entries, and the linked attachment. Sending an existing number turns the call into an update
 * that deletes the old attachment and replaces the entries.
 */
package kq.di.webapi.v2.bd.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class CasPaybillApiServiceTest {

    @Test
    void createsThePaybillWithEntriesAndAttachment() {
        JSONObject report = Scenarios.run(Scenarios.load("b-caspaybill.json"));
        assertEquals(true, report.getJSONObject("result").getJSONObject("data").getBoolean("status"));
        JSONObject bill = report.getJSONObject("changes").getJSONObject("cas_paybill").getJSONArray("saved").getJSONObject(0);
        assertEquals("01", bill.getJSONObject("paymenttype").getString("number"));
        assertEquals("6222001", bill.getJSONObject("payeracctbank").getString("number"));
        assertEquals("bei", bill.getString("paymentchannel"));
        assertEquals(2, bill.getJSONArray("entry").size());
        JSONObject attachment = report.getJSONObject("changes").getJSONObject("bos_attachment").getJSONArray("saved").getJSONObject(0);
        // The attachment's finterid equals the new bill's id, which links the two saved records.
        assertEquals(bill.getString("id"), attachment.getString("finterid"));
    }

    @Test
    void anExistingXscNumberUpdatesAndReplacesAttachments() {
        JSONObject scenario = Scenarios.load("b-caspaybill.json");
        // XSC-001 matches an existing bill, so the result returns its id 300 rather than a new
        // one.
        scenario.getJSONObject("run").getJSONObject("body").put("number", "XSC-001");
        JSONObject report = Scenarios.run(scenario);
        assertEquals("300", report.getJSONObject("result").getJSONObject("data").getString("billId"));
        // Attachment 50, the one already on the bill, is listed as deleted.
        assertEquals(50, report.getJSONObject("changes").getJSONObject("bos_attachment").getJSONArray("deleted").getIntValue(0));
        // 旧分录换成所发的两行
        assertEquals(2, report.getJSONObject("changes").getJSONObject("cas_paybill").getJSONArray("saved").getJSONObject(0).getJSONArray("entry").size());
    }

    @Test
    void missingPayeeBankIsRefused() {
        JSONObject scenario = Scenarios.load("b-caspaybill.json");
        scenario.getJSONObject("run").getJSONObject("body").put("payeebank", "");
        JSONObject data = Scenarios.run(scenario).getJSONObject("result").getJSONObject("data");
        // This failure is reported through status false and a message on result.data, not through
        // per-row counts.
        assertFalse(data.getBoolean("status"));
        assertEquals("参数payeebank不能为空!", data.getString("message"));
    }
}
