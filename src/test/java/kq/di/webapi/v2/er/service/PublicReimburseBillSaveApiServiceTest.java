/*
 * Exercises the public reimbursement bill save API through the c-2.json scenario and reads each
 * outcome from the report that Scenarios.run returns. The "changes" section holds, per entity, the
 * rows that were saved, and the "result" section holds the reply message. Each test loads a fresh
 * copy of the scenario and edits only its "data" fixtures or its "run" request body before
 * running, so no state carries between tests. The first test checks the pushed bill's fields, its
 * write-off rows and its attachment. The others check that a stored bill is updated in place, that
 * a mismatched entry count is refused, and that a missing parameter leaves no bill saved.
 */
package kq.di.webapi.v2.er.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class PublicReimburseBillSaveApiServiceTest {

    @Test
    void pushesTheApplyEntriesAndFillsTheBill() {
        JSONObject report = Scenarios.run(Scenarios.load("c-2.json"));
        // Index 0 is the first bill saved for the single request in the scenario.
        JSONObject bill = report.getJSONObject("changes").getJSONObject("er_publicreimbursebill").getJSONArray("saved").getJSONObject(0);
        assertEquals("DGBX001", bill.getString("billno"));
        assertEquals("KQ01", bill.getJSONObject("costcompany").getString("number"));
        JSONArray rows = bill.getJSONArray("expenseentryentity");
        // Row 1 is the second expense entry, and the amount is compared as the string "300.00", so
        // its two-decimal scale is part of the check.
        assertEquals("300.00", rows.getJSONObject(1).getString("orientryamount"));
        // 核销申请：按申请单分录回写已报金额
        JSONObject writeoff = bill.getJSONArray("writeoffapply").getJSONObject(1);
        assertEquals(302, writeoff.getIntValue("sourceapplyentryid"));
        assertEquals(339, writeoff.getIntValue("reimbursedamount"));
        assertEquals(1469, bill.getIntValue("payamount"));
        assertEquals("合同.txt", report.getJSONObject("changes").getJSONObject("bos_attachment").getJSONArray("saved").getJSONObject(0).getString("fattachmentname"));
    }

    @Test
    void storedBillWithOtherEntryCountIsNotUpdated() {
        JSONObject scenario = Scenarios.load("c-2.json");
        // The stored bill shares billno DGBX001 but has a single expense entry; the two-entry
        // version in updatingAStoredBillSavesNoSecondBill is accepted, which isolates the entry
        // count as the cause of refusal.
        scenario.getJSONObject("data").put("er_publicreimbursebill", JSONArray.parseArray(
                "[{\"id\": 400, \"billno\": \"DGBX001\", \"expenseentryentity\": [{\"id\": 401}]}]"));
        JSONObject result = Scenarios.run(scenario).getJSONObject("result");
        assertEquals("分录条数不相同,不能更新数据!", result.getString("message"));
    }

    @Test
    void aFailedRequestLeavesNoPushedBill() {
        JSONObject scenario = Scenarios.load("c-2.json");
        scenario.getJSONObject("run").getJSONObject("body").remove("description");
        JSONObject report = Scenarios.run(scenario);
        assertEquals("参数description不能为空!", report.getJSONObject("result").getString("message"));
        // The test checks that the entity key is absent under "changes", not that its list is
        // empty, which shows nothing was written for the bill.
        assertNull(report.getJSONObject("changes").get("er_publicreimbursebill"));
    }

    @Test
    void missingAttachmentListFailsBeforeSaving() {
        JSONObject scenario = Scenarios.load("c-2.json");
        scenario.getJSONObject("run").getJSONObject("body").remove("attachment");
        JSONObject report = Scenarios.run(scenario);
        assertEquals("参数attachment不能为空", report.getJSONObject("result").getString("message"));
        assertNull(report.getJSONObject("changes").get("er_publicreimbursebill"));
    }

    @Test
    void updatingAStoredBillSavesNoSecondBill() {
        JSONObject scenario = Scenarios.load("c-2.json");
        scenario.getJSONObject("data").put("er_publicreimbursebill", JSONArray.parseArray(
                "[{\"id\": 400, \"billno\": \"DGBX001\", \"expenseentryentity\": [{\"id\": 401}, {\"id\": 402}]}]"));
        JSONArray saved = Scenarios.run(scenario).getJSONObject("changes").getJSONObject("er_publicreimbursebill").getJSONArray("saved");
        assertEquals(1, saved.size());
        // The saved id 400 is the stored bill's id, so the request updated that row instead of
        // adding a new one.
        assertEquals(400, saved.getJSONObject(0).getIntValue("id"));
    }
}
