/*
 * Checks the trip-request form and operation plugins by loading a named scenario file, editing its
 * JSON in place through a callback, running it and asserting on the returned report. The shared
 * helper run fails the test whenever a report carries an error entry, so each test only inspects
 * the view text, the model values, the saved or deleted changes, the operation result or the
 * outside calls. btnok drives the trip dialog scenario with one traveller and a date range.
 * answered writes a chosen reply into a temporary answer.json and points the f-5 scenario at it,
 * so the push can be fed that reply.
 */
package kq.fi.em.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

/** 出差申请 F1–F5：行程弹窗、提交校验、推送 s-HR */
class TripReqTest {
    /**
     * One link record from trip request 5002 to reimbursement 7001; tests put it into host_link so
     * the stored request counts as having a downstream bill, which changes the overlap results
     * below.
     */
    private static final String LINK = "{sourceentity: 'er_tripreqbill', sourceid: 5002, targetentity: 'er_tripreimbursebill', targetid: 7001}";

    /**
     * Loads the scenario, lets the caller change it before it runs, and rejects any report with an
     * error entry, so callers only ever get successful runs.
     */
    private static JSONObject run(String file, Consumer<JSONObject> change) {
        JSONObject scenario = Scenarios.load(file);
        change.accept(scenario);
        JSONObject report = Scenarios.run(scenario);
        assertNull(report.get("error"));
        return report;
    }

    /** 行程弹窗 f-3：本行出差人、起止日期 */
    private static String btnok(long traveller, String start, String end, boolean linked) {
        // Overwrites the first traveller's id and the start and end dates in the dialog data of
        // f-3, then returns the raw view text, which the tests search for message fragments.
        JSONObject report = run("f-3.json", s -> {
            JSONObject data = s.getJSONObject("run").getJSONObject("data");
            data.getJSONArray("travelers").getJSONObject(0).getJSONObject("fbasedataid").put("id", traveller);
            data.put("startdate", start);
            data.put("enddate", end);
            if (linked) {
                // Bracketing the single link makes a one-element array, the same shape the f-4
                // test gives host_link.
                s.getJSONObject("data").put("host_link", JSON.parseArray("[" + LINK + "]"));
            }
        });
        return report.getString("view");
    }

    private static JSONArray rows(JSONObject report) {
        // Trip entry rows of the first saved trip request; if the report has no saved
        // er_tripreqbill change, getJSONObject returns null and the chained call throws
        // NullPointerException.
        return report.getJSONObject("changes").getJSONObject("er_tripreqbill").getJSONArray("saved").getJSONObject(0).getJSONArray("tripentry");
    }

    @Test
    void f1OpenSetsDefaultsAndMinDate() {
        // Only the end date is set; the start date must default to today at 08:30, so the expected
        // value is built from today's date at run time.
        JSONObject report = run("f-1.json", s -> s.getJSONObject("run").getJSONObject("data").put("enddate", "2026-03-04"));
        JSONObject model = report.getJSONObject("model");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today + " 08:30:00", model.getString("startdate"));
        assertEquals("2026-03-04 17:30:00", model.getString("kq_busiendtime"));
        // Both values are seconds since midnight: 8.5 × 3600 = 30600 for 08:30 and 17.5 × 3600 =
        // 63000 for 17:30, matching the times in the two date strings.
        assertEquals(30600, model.getIntValue("kq_busistart"));
        assertEquals(63000, model.getIntValue("kq_busiend"));
        // The minimum date put on kq_busiendtime must be the first day of the current month, so
        // the calendar day is set to 1 and only that date prefix is searched for.
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DATE, 1);
        String view = report.getString("view");
        // The view must record false for kq_adduce; the call name in front of the pair is left out
        // of the search.
        assertTrue(view.contains("[false,\"kq_adduce\"]"));
        assertTrue(view.contains("[\"kq_busiendtime\",\"" + new SimpleDateFormat("yyyy-MM-dd").format(first.getTime())));
    }

    @Test
    void f1WithoutTripDateParameterTellsAndOpens() {
        // Blanking kq_value of the first common parameter leaves STRIP_DATE without a value: the
        // form must still open, show the not-set message and make no setMinDate call.
        JSONObject report = run("f-1.json", s -> s.getJSONObject("data").getJSONArray("kq_commonparam").getJSONObject(0).put("kq_value", ""));
        assertTrue(report.getString("view").contains("通用参数设置编码STRIP_DATE未设置值"));
        assertFalse(report.getString("view").contains("setMinDate"));
    }

    @Test
    void f2ClearedStartDateClearsStartDateTime() {
        // The single event replaces the scenario's own events; clearing kq_busistarttime must
        // leave startdate empty as well.
        JSONObject report = run("f-2.json", s -> s.getJSONObject("run").put("events", JSON.parse("[{set: 'kq_busistarttime', value: null}]")));
        assertNull(report.getJSONObject("model").get("startdate"));
    }

    @Test
    void f2StartTimeReachesStartDateTime() {
        // With the scenario unchanged, the start time must reach kq_busistarttime and the view
        // must also carry the end-not-before-start message.
        JSONObject report = run("f-2.json", s -> { });
        assertEquals("2025-05-06 09:00:00", report.getJSONObject("model").getString("kq_busistarttime"));
        assertEquals("2025-05-09 08:00:00", report.getJSONObject("model").getString("enddate"));
        assertTrue(report.getString("view").contains("结束时间不得早于开始时间"));
    }

    @Test
    void f3RefusesRowOverlappingAnotherRow() {
        // Traveller 1002 with these dates overlaps another row of the same bill.
        assertTrue(btnok(1002, "2025-05-08", "2025-05-09", false).contains("当前申请单行程日期存在冲突"));
    }

    @Test
    void f3RefusesOverlapWithStoredBill() {
        // The leading quote makes the search match only a message that begins with 行程日期存在冲突, which
        // the same-bill message does not, since it has other words first.
        assertTrue(btnok(1002, "2025-05-21", "2025-05-21", false).contains("\"行程日期存在冲突"));
    }

    @Test
    void f3ClosedBillCountsOnlyWithDownstreamBills() {
        // For traveller 1001 on this date, no message at all appears without LINK, while with LINK
        // the same dates are refused as a conflict.
        assertFalse(btnok(1001, "2025-06-02", "2025-06-02", false).contains("showMessage"));
        assertTrue(btnok(1001, "2025-06-02", "2025-06-02", true).contains("行程日期存在冲突"));
    }

    @Test
    void f3RefusesEndBeforeStart() {
        // The end date is one day before the start date.
        assertTrue(btnok(1002, "2025-05-12", "2025-05-11", false).contains("{\"showMessage\":\"结束日期不得早于开始日期"));
    }

    @Test
    void f3RefusesEmptyEndDate() {
        // fluentPut returns the run object, so this registers kq_busiendtime as a DateEdit control
        // and then removes enddate from the dialog data, reaching the empty-date check.
        JSONObject report = run("f-3.json", s -> s.getJSONObject("run").fluentPut("controls", JSON.parse("{kq_busiendtime: 'DateEdit'}"))
                .getJSONObject("data").remove("enddate"));
        assertTrue(report.getString("view").contains("{\"showMessage\":\"出差开始日期和结束日期不能为空"));
    }

    @Test
    void f4SubmitChecksOverlapWithStoredBills() {
        // The default ids pass; bill 5004 alone must be refused with the message naming TR001, and
        // adding LINK makes the stored bill TR002 count as well.
        assertTrue(run("f-4.json", s -> { }).getJSONObject("result").getBooleanValue("success"));
        JSONObject refused = run("f-4.json", s -> s.getJSONObject("run").put("ids", new JSONArray().fluentAdd(5004))).getJSONObject("result");
        assertEquals("当前出差申请单行程日期与单号为[TR001]存在冲突，请检查核对后再新增", refused.getString("message"));
        JSONObject linked = run("f-4.json", s -> s.getJSONObject("data").put("host_link", JSON.parseArray("[" + LINK + "]")));
        assertTrue(linked.getJSONObject("result").getString("message").contains("[TR002]"));
    }

    @Test
    void f5AuditSendsOneTripPerTraveller() {
        JSONObject report = run("f-5.json", s -> { });
        // The default audit must make three outside calls, and three isc_apic_log entries are
        // expected further down.
        assertEquals(3, report.getJSONArray("outside").size());
        JSONArray rows = rows(report);
        JSONArray trips = report.getJSONObject("changes").getJSONObject("host_shr_trip").getJSONArray("saved");
        // The first row's kq_outid holds the fids of the first two saved trips joined by a comma,
        // one trip for each of that row's travellers.
        assertEquals(trips.getJSONObject(0).getString("fid") + "," + trips.getJSONObject(1).getString("fid"), rows.getJSONObject(0).getString("kq_outid"));
        assertEquals("U1002", trips.getJSONObject(1).getString("personNum"));
        // 0 is the status after a push with no failure; the failure case below expects 1 and
        // unaudit expects 2.
        assertEquals(0, rows.getJSONObject(1).getIntValue("kq_status"));
        assertEquals(3, report.getJSONObject("changes").getJSONObject("isc_apic_log").getJSONArray("saved").size());
    }

    @Test
    void f5ShrFailureSetsStatus1() {
        // Editing tripStartTime of the second stored host_shr_trip record must make the push of
        // the first row fail, giving kq_status 1 and a log with state F.
        JSONObject report = run("f-5.json", s -> s.getJSONObject("data").getJSONArray("host_shr_trip").getJSONObject(1)
                .put("tripStartTime", "2025-05-07 08:30:00"));
        assertEquals(1, rows(report).getJSONObject(0).getIntValue("kq_status"));
        assertTrue(report.getJSONObject("changes").getString("isc_apic_log").contains("\"state\":\"F\""));
    }

    @Test
    void f5UnauditDeletesTrips() {
        // Unaudit of bill 5005 must delete that row's two trips and set the row status to 2.
        JSONObject report = run("f-5.json", s -> s.getJSONObject("run").fluentPut("operation", "unaudit").put("ids", new JSONArray().fluentAdd(5005)));
        assertEquals(2, report.getJSONObject("changes").getJSONObject("host_shr_trip").getJSONArray("deleted").size());
        assertEquals(2, rows(report).getJSONObject(0).getIntValue("kq_status"));
        assertTrue(report.getJSONObject("changes").getString("isc_apic_log").contains("SHR出差申请单同步删除"));
    }

    /** s-HR 的答复换成 answer（空串即无答复） */
    private static JSONObject answered(String answer, Consumer<JSONObject> change) throws Exception {
        // deleteOnExit deletes in reverse order of registration, so answer.json is removed before
        // its folder, which lets the folder deletion find it empty.
        Path dir = Files.createTempDirectory("shr");
        dir.toFile().deleteOnExit();
        Files.write(dir.resolve("answer.json"), answer.getBytes(StandardCharsets.UTF_8)).toFile().deleteOnExit();
        return run("f-5.json", s -> {
            s.getJSONObject("outside").put("files", dir.toString());
            s.getJSONObject("data").getJSONArray("kq_commonparam").getJSONObject(0).put("kq_value", "http://127.0.0.1:18571/files/answer.json");
            change.accept(s);
        });
    }

    @Test
    void f5EmptyAnswersCountAsFailures() throws Exception {
        // An empty reply body must count as a failure: row status 1 and no log entry with state S.
        JSONObject report = answered("", s -> { });
        assertEquals(1, rows(report).getJSONObject(0).getIntValue("kq_status"));
        assertFalse(report.getJSONObject("changes").getString("isc_apic_log").contains("\"state\":\"S\""));
        // 删除的答复没有 idList：不改状态，日志记失败
        report = answered("{\"msg\":\"成功\"}", s -> s.getJSONObject("run").fluentPut("operation", "unaudit").put("ids", new JSONArray().fluentAdd(5005)));
        assertEquals(0, rows(report).getJSONObject(0).getIntValue("kq_status"));
        assertTrue(report.getJSONObject("changes").getString("isc_apic_log").contains("\"state\":\"F\""));
    }

    @Test
    void f5SendagainRefusesSentRow() {
        // Sendagain on bill 5005, whose row was already sent, must be refused with the message
        // naming TR005 and make no outside call at all.
        JSONObject report = run("f-5.json", s -> s.getJSONObject("run").fluentPut("operation", "sendagain").put("ids", new JSONArray().fluentAdd(5005)));
        assertEquals("TR005： 只有推送不成功的数据才能再次推送！！！", report.getJSONObject("result").getString("message"));
        assertNull(report.get("outside"));
    }
}
