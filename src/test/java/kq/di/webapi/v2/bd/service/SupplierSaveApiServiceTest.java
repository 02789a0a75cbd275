/*
 * Runs the supplier save API on b-supplier. It checks the suppliers written to bd_supplier with
 * their entry_bank rows (bank, currency, commission bearer) and enable flag, plus a row refused
 * for an unknown purchaser. Other tests show that a bad bank or group entry fails its supplier,
 * and that bank rows are matched by account number.
 */
package kq.di.webapi.v2.bd.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class SupplierSaveApiServiceTest {

    @Test
    void upsertsSuppliersWithBankRows() {
        JSONObject report = Scenarios.run(Scenarios.load("b-supplier.json"));
        JSONObject data = report.getJSONObject("result").getJSONObject("data");
        // Row 2, SUP03, names purchaser U999, which the seeded users do not contain.
        assertEquals("参数purchaserid[U999]在系统中不存在，请检查数据!", data.getJSONArray("result").getJSONObject(2).getString("SUP03"));
        JSONArray saved = report.getJSONObject("changes").getJSONObject("bd_supplier").getJSONArray("saved");
        JSONObject bank = saved.getJSONObject(0).getJSONArray("entry_bank").getJSONObject(0);
        assertEquals("BOC01", bank.getJSONObject("bank").getString("number"));
        assertEquals("CNY", bank.getJSONObject("currency").getString("number"));
        assertEquals("1", bank.getString("commissionbearer"));
        JSONObject updated = saved.getJSONObject(1);
        assertEquals("0", updated.getString("enable"));
        // The updated supplier ends with two bank rows.
        assertEquals(2, updated.getJSONArray("entry_bank").size());
    }

    @Test
    void aRejectedBankOrGroupEntryKeepsTheSupplierUnsaved() {
        JSONObject scenario = Scenarios.load("b-supplier.json");
        JSONArray body = scenario.getJSONObject("run").getJSONArray("body");
        // Row 0 gets an unknown bank and row 1 an unknown group. Row 2 already fails on its
        // purchaser, so all three rows fail and nothing reaches bd_supplier.
        body.getJSONObject(0).getJSONArray("bankEntrys").getJSONObject(0).put("bank", "BOC99");
        body.getJSONObject(1).put("groupstandardEntrys", JSON.parseArray("[{\"groupid\": \"G99\"}]"));
        JSONObject report = Scenarios.run(scenario);
        JSONObject data = report.getJSONObject("result").getJSONObject("data");
        assertEquals(3, data.getIntValue("failCount"));
        assertEquals(0, data.getIntValue("successCount"));
        assertNull(report.getJSONObject("changes").get("bd_supplier"));
    }

    @Test
    void bankRowsAreMatchedAndRemovedByAccount() {
        JSONObject scenario = Scenarios.load("b-supplier.json");
        scenario.getJSONObject("run").getJSONArray("body").getJSONObject(1)
                .put("bankEntrys", JSON.parseArray("[{\"bankaccount\": \"222\", \"bank\": \"BOC01\"}]"));
        JSONArray saved = Scenarios.run(scenario).getJSONObject("changes").getJSONObject("bd_supplier").getJSONArray("saved");
        // 同一银行下的旧账号111不再传入，删除
        JSONArray banks = saved.getJSONObject(1).getJSONArray("entry_bank");
        assertEquals(1, banks.size());
        assertEquals("222", banks.getJSONObject(0).getString("bankaccount"));
    }
}
