/*
 * Checks defaults on new bills: the adjust bill takes the user's main organization, and the
 * billing period fills one row for each month of the current year.
 */
package kq.fi.em.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

/** D15–D16 新单缺省值 */
class CashflowNewBillsTest {

    @Test
    void adjustBillTakesUsersMainOrg() {
        JSONObject model = Scenarios.run(Scenarios.load("d-adjust.json")).getJSONObject("model");
        assertEquals("ORG2", model.getJSONObject("org").getString("number"));
    }

    @Test
    void billingPeriodGetsThisYearsMonths() {
        JSONObject model = Scenarios.run(Scenarios.load("d-billingperiod.json")).getJSONObject("model");
        // Expected dates are built from the year at run time, so the test holds in any calendar
        // year.
        int year = LocalDate.now().getYear();
        assertEquals(year + "-01-01 00:00:00", model.getString("kq_begindate"));
        JSONArray months = model.getJSONArray("kq_entryentity");
        assertEquals(12, months.size());
        // Row 1 is February and starts on the first; row 11 is December and ends at 23:59:59 on
        // the 31st.
        assertEquals(year + "-02-01 00:00:00", months.getJSONObject(1).getString("kq_entrybegondate"));
        assertEquals(year + "-12-31 23:59:59", months.getJSONObject(11).getString("kq_entryenddate"));
    }
}
