/*
 * Runs the payment request conversion plugin on e-7.json and checks that the first target's rows
 * are regrouped into one row per department and account. In each row the payable, untaxed and tax
 * amounts are summed. For D01, 150.0 untaxed plus 19.5 tax gives 169.5 payable; for the other row,
 * 100.0 plus 6.0 gives 106.0.
 */
package kq.fi.em.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class PaymentreqBotpPluginTest {

    @Test
    void e7RegroupsRowsByDeptAndAccount() {
        JSONArray rows = Scenarios.run(Scenarios.load("e-7.json")).getJSONArray("result").getJSONObject(0).getJSONArray("fxyz_entryentity");
        assertEquals(2, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            boolean d01 = "D01".equals(row.getJSONObject("kq_budgetorgnumber").getString("number"));
            assertEquals(d01 ? "GL01" : "GL02", row.getJSONObject("kq_expenseitemedit").getString("number"));
            assertEquals(d01 ? 169.5 : 106.0, row.getDoubleValue("fxyz_amountpayablea"));
            assertEquals(d01 ? 150.0 : 100.0, row.getDoubleValue("fxyz_reqamountunrax"));
            assertEquals(d01 ? 19.5 : 6.0, row.getDoubleValue("fxyz_taxamounts"));
            assertEquals("S01", row.getJSONObject("fxyz_otherside").getString("number"));
        }
    }
}
