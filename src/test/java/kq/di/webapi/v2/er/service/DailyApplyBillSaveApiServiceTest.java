/*
 * Runs the daily expense-application bill API on c-1 and c-1-update. A new bill is saved with the
 * applier's position, the company, the apply amount, a taxed entry split into pre-tax and tax
 * amounts, and an attachment. Updates keep existing entry rows, identify rows by
 * kq_sourcesysentryid and delete the old attachment. A missing requestor or attachment list and an
 * unknown applier fail with a message, and the shown errors carry errorCode 6789.
 */
package kq.di.webapi.v2.er.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class DailyApplyBillSaveApiServiceTest {

    @Test
    void createsTheBillWithTaxSplitAndAttachment() {
        JSONObject report = Scenarios.run(Scenarios.load("c-1.json"));
        JSONObject changes = report.getJSONObject("changes");
        JSONObject bill = changes.getJSONObject("er_dailyapplybill").getJSONArray("saved").getJSONObject(0);
        // The new id is returned in result.data under the key S100 and equals the saved bill's id.
        assertEquals(bill.getLongValue("id"), report.getJSONObject("result").getJSONObject("data").getJSONObject("S100").getLongValue("id"));
        assertEquals("采购专员", bill.getString("applierpositionstr"));
        assertEquals("KQ01", bill.getJSONObject("company").getString("number"));
        assertEquals(1630, bill.getIntValue("applyamount"));
        JSONObject taxed = bill.getJSONArray("expenseentryentity").getJSONObject(0);
        assertEquals("1000.00", taxed.getString("kq_orientryamount"));
        // Both amounts are written as two-decimal strings; 130.00 is 13 percent of 1000.00, so
        // this row totals 1130.00.
        assertEquals("130.00", taxed.getString("kq_taxamount"));
        assertEquals("报价单.txt", changes.getJSONObject("bos_attachment").getJSONArray("saved").getJSONObject(0).getString("fattachmentname"));
    }

    @Test
    void updatesRowsBySourceEntryIdAndReplacesAttachments() {
        JSONObject report = Scenarios.run(Scenarios.load("c-1-update.json"));
        JSONObject bill = report.getJSONObject("changes").getJSONObject("er_dailyapplybill").getJSONArray("saved").getJSONObject(0);
        assertEquals(300, bill.getIntValue("id"));
        JSONArray rows = bill.getJSONArray("expenseentryentity");
        assertEquals(2, rows.size());
        // The first row keeps the existing entry id 301, so it is updated in place rather than
        // recreated.
        assertEquals(301, rows.getJSONObject(0).getIntValue("id"));
        assertEquals("E2", rows.getJSONObject(1).getString("kq_sourcesysentryid"));
        assertEquals(2760, bill.getIntValue("applyamount"));
        // Attachment 900, the one already on the bill, appears among the deleted ids.
        assertEquals(900, report.getJSONObject("changes").getJSONObject("bos_attachment").getJSONArray("deleted").getIntValue(0));
    }

    @Test
    void missingRequestorFails() {
        JSONObject scenario = Scenarios.load("c-1.json");
        scenario.getJSONObject("run").getJSONObject("body").remove("requestor");
        JSONObject report = Scenarios.run(scenario);
        assertEquals("参数requestor不能为空", report.getJSONObject("result").getString("message"));
        // A missing requestor stops the call before any bill reaches er_dailyapplybill.
        assertNull(report.getJSONObject("changes").get("er_dailyapplybill"));
    }

    @Test
    void unknownApplierFails() {
        JSONObject scenario = Scenarios.load("c-1.json");
        scenario.getJSONObject("run").getJSONObject("body").put("applier", "U999");
        JSONObject result = Scenarios.run(scenario).getJSONObject("result");
        // A failed applier lookup sets errorCode 6789 on result, next to the usual "does not
        // exist" message.
        assertEquals("6789", result.getString("errorCode"));
        assertEquals("参数applier[U999]在系统中不存在，请检查数据!", result.getString("message"));
    }

    @Test
    void missingAttachmentListFailsBeforeSaving() {
        JSONObject scenario = Scenarios.load("c-1.json");
        scenario.getJSONObject("run").getJSONObject("body").remove("attachment");
        JSONObject report = Scenarios.run(scenario);
        // A missing attachment list is checked before any bill is saved, so er_dailyapplybill
        // stays absent from changes.
        assertEquals("参数attachment不能为空", report.getJSONObject("result").getString("message"));
        assertNull(report.getJSONObject("changes").get("er_dailyapplybill"));
    }

    @Test
    void failedAttachmentDownloadIsReported() {
        JSONObject scenario = Scenarios.load("c-1.json");
        scenario.getJSONObject("run").getJSONObject("body").getJSONArray("attachment").getJSONObject(0)
                .put("fileurl", "http://127.0.0.1:18441/files/missing.txt");
        JSONObject result = Scenarios.run(scenario).getJSONObject("result");
        assertEquals("6789", result.getString("errorCode"));
        assertTrue(result.getString("message").startsWith("附件保存失败"));
    }
}
