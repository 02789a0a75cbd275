/*
 * Runs the attachment save API on b-attachment. The report's outside list holds the fetched paths,
 * changes.bos_attachment holds the stored rows, and result.data holds the counts and messages,
 * keyed by file name.
 */
package kq.di.webapi.v2.bd.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class AttachmentSaveApiServiceTest {

    @Test
    void downloadsTheFileAndRecordsTheAttachment() {
        JSONObject report = Scenarios.run(Scenarios.load("b-attachment.json"));
        JSONObject data = report.getJSONObject("result").getJSONObject("data");
        assertEquals(1, data.getIntValue("successCount"));
        // The second row, copy.txt, has no attachKey and fails, so only one of the two rows
        // succeeds.
        assertEquals("参数attachKey不能为空!", data.getJSONArray("result").getJSONObject(1).getString("copy.txt"));
        assertEquals("/files/invoice.txt", report.getJSONArray("outside").getJSONObject(0).getString("path"));
        JSONObject attachment = report.getJSONObject("changes").getJSONObject("bos_attachment").getJSONArray("saved").getJSONObject(0);
        assertEquals("200", attachment.getString("finterid"));
        assertEquals("attachmentpanel", attachment.getString("fattachmentpanel"));
        // The stored row takes its size and file id from the downloaded file, and the file id ends
        // in the source file name.
        assertEquals(20, attachment.getIntValue("fattachmentsize"));
        assertTrue(attachment.getString("ffileid").endsWith("/invoice.txt"));
    }

    @Test
    void aFileTheServerLacksFails() {
        JSONObject scenario = Scenarios.load("b-attachment.json");
        // Pointing the first row at a file the local test server does not have makes its download
        // fail. copy.txt still lacks attachKey, so both rows fail and nothing reaches
        // bos_attachment.
        scenario.getJSONObject("run").getJSONArray("body").getJSONObject(0).put("fileUrl", "http://127.0.0.1:18331/files/missing.txt");
        JSONObject report = Scenarios.run(scenario);
        assertEquals(2, report.getJSONObject("result").getJSONObject("data").getIntValue("failCount"));
        assertNull(report.getJSONObject("changes").get("bos_attachment"));
    }
}
