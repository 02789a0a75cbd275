/*
 * Runs each scheduled task on the shared d-tasks.json fixture, picking the task by passing its
 * class name under "plugin". Each test checks the rows the task saved or deleted and the
 * operations it called. The tasks clear middle rows whose organization lacks a duty, map
 * organization duty to a business type, and rebuild organization levels from a view.
 */
package kq.fi.em.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

/** D12–D14 调度任务 */
class CashfluxTasksTest {

    private static JSONObject run(String task) {
        // The class name is built inside the kq.fi.em.formplugin package, so task must be a simple
        // class name there.
        return Scenarios.run(Scenarios.load("d-tasks.json"), "plugin", "kq.fi.em.formplugin." + task);
    }

    private static JSONArray saved(JSONObject report, String entity) {
        return report.getJSONObject("changes").getJSONObject(entity).getJSONArray("saved");
    }

    @Test
    void cashfluxTaskClearsOrgsWithoutDutyAndResyncsPayBills() {
        JSONObject report = run("CashfluxTask");
        JSONArray saved = saved(report, "kq_cashflowmiddlebill");
        // Exactly one middle row is saved, with its organization cleared and the remark giving the
        // reason.
        assertEquals(1, saved.size());
        assertEquals("预算组织停用组织不存在部门属性", saved.getJSONObject(0).getString("kq_remark"));
        assertNull(saved.getJSONObject(0).get("kq_entitymembertree"));
        // The first recorded operation is mxtzts on cas_paybill for id 71.
        assertEquals("mxtzts cas_paybill [71]", report.getJSONArray("operations").getString(0));
    }

    @Test
    void busutypeTaskMapsOrgDuty() {
        JSONArray saved = saved(run("CashflowmiddlebillBusutypeTask"), "kq_cashflowmiddlebill");
        assertEquals("GL001", saved.getJSONObject(0).getString("kq_busutype"));
        assertEquals("CB001", saved.getJSONObject(1).getString("kq_busutype"));
    }

    @Test
    void orgLevelRebuiltFromView() {
        JSONObject report = run("UpdataOrgLovAbstractTask");
        JSONObject changes = report.getJSONObject("changes").getJSONObject("kq_orglevel");
        // The old level record 401 is deleted and a new one is saved, instead of the existing
        // record being edited.
        assertEquals(401, changes.getJSONArray("deleted").getIntValue(0));
        JSONArray rows = changes.getJSONArray("saved").getJSONObject(0).getJSONArray("kq_entryentity");
        assertEquals("E110", rows.getJSONObject(0).getJSONObject("kq_lowerorg").getString("number"));
        assertEquals("小规模纳税人", rows.getJSONObject(0).getString("kq_nsrslnx"));
        assertEquals("蓝盛", rows.getJSONObject(1).getString("kq_glfyft"));
    }
}
