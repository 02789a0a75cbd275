/*
 * Runs the audit page save API on the c-4.json scenario and checks the report. It reads the
 * "result.data" reply with its success flag and billId, the saved kq_cwf_auditpage row, the rows
 * saved to bos_attachment, and the "outside" list of file paths that were fetched. The second test
 * changes the source system of the first body item, to show that a rejected item is reported in
 * the reply and is not saved.
 */
package kq.di.webapi.v2.wf.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class AuditPageSaveApiServiceTest {

    @Test
    void savesThePageAndAttachesBothLinks() {
        JSONObject report = Scenarios.run(Scenarios.load("c-4.json"));
        JSONObject data = report.getJSONObject("result").getJSONObject("data");
        assertTrue(data.getBooleanValue("success"));
        JSONObject page = report.getJSONObject("changes").getJSONObject("kq_cwf_auditpage").getJSONArray("saved").getJSONObject(0);
        // The billId in the reply must equal the saved page id, which ties the response to the
        // stored row.
        assertEquals(data.getString("billId"), page.getString("id"));
        // The page content must be stored as table markup, starting with "<table>".
        assertTrue(page.getString("kq_pccontent_tag").startsWith("<table>"));
        assertEquals("KQ01", page.getJSONObject("kq_org").getString("number"));
        // href 去掉 &token=，javascript:void(0) 取 onclick 里的地址
        JSONArray attachments = report.getJSONObject("changes").getJSONObject("bos_attachment").getJSONArray("saved");
        assertEquals("合同.txt", attachments.getJSONObject(0).getString("fattachmentname"));
        assertEquals("报价单.txt", attachments.getJSONObject(1).getString("fattachmentname"));
        assertEquals("/files/contract.txt?fid=7", report.getJSONArray("outside").getJSONObject(0).getString("path"));
        assertEquals("/files/quote.txt", report.getJSONArray("outside").getJSONObject(2).getString("path"));
    }

    @Test
    void unknownSourceSystemIsNotSaved() {
        JSONObject scenario = Scenarios.load("c-4.json");
        scenario.getJSONObject("run").getJSONArray("body").getJSONObject(0).put("kq_sourcesys", "ERP");
        JSONObject report = Scenarios.run(scenario);
        JSONObject data = report.getJSONObject("result").getJSONObject("data");
        assertFalse(data.getBooleanValue("success"));
        // The check uses contains, so only the field and the offending value in the form
        // kq_sourcesys[ERP] are fixed, and the surrounding wording may change.
        assertTrue(data.getString("message").contains("kq_sourcesys[ERP]"));
        // An absent entity key under "changes" shows the rejected page was never written.
        assertNull(report.getJSONObject("changes").get("kq_cwf_auditpage"));
    }
}
