/*
 * Runs scenario i-5 through the auto-audit plugin and checks the approval comments it writes to
 * wf_hicomment.
 */
package kq.cwf.wfplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;

import host.Scenarios;

class AutoAuditWfPluginTest {

    @Test
    void approvesForTheUserWhoApprovesInALaterNode() {
        // The comments are read from the rows the run saved to wf_hicomment; a size of one means
        // no other user got an automatic decision.
        JSONArray saved = Scenarios.run(Scenarios.load("i-5.json")).getJSONObject("changes")
                .getJSONObject("wf_hicomment").getJSONArray("saved");
        assertEquals(1, saved.size());
        assertEquals(1002, saved.getJSONObject(0).getIntValue("userid"));
        assertEquals("Consent", saved.getJSONObject(0).getString("decision"));
    }
}
