package kd.epm.eb.formplugin.bgadjust;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * Checks that AdjpstBillAmountPlugin writes a header-level total of all row adjustments into
 * kq_adjpstamount.
 */
class AdjpstBillAmountPluginTest {

    @Test
    void j3HeaderTotalOfAllAdjustments() {
        // Row 1's adjustment in period 3 is set to 40, and the header must then read 150 across
        // all rows and periods.
        JSONObject report = Adjust.run(Adjust.scenario("AdjpstBillAmountPlugin"), "[{\"set\": \"adjadjustdata3\", \"value\": 40, \"row\": 1}]");
        assertEquals(150, report.getJSONObject("model").getIntValue("kq_adjpstamount"));
    }
}
