package kq.di.webapi.v2.bd.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

class SupplierSaveApiServiceTest {

    @Test
    void upsertsSuppliersWithBankRows() {
        JSONObject report = Scenarios.run(Scenarios.load("b-supplier.json"));
        JSONObject data = report.getJSONObject("result").getJSONObject("data");
        assertEquals("参数purchaserid[U999]在系统中不存在，请检查数据!", data.getJSONArray("result").getJSONObject(2).getString("SUP03"));
        JSONArray saved = report.getJSONObject("changes").getJSONObject("bd_supplier").getJSONArray("saved");
        JSONObject bank = saved.getJSONObject(0).getJSONArray("entry_bank").getJSONObject(0);
        assertEquals("BOC01", bank.getJSONObject("bank").getString("number"));
        assertEquals("CNY", bank.getJSONObject("currency").getString("number"));
        assertEquals("1", bank.getString("commissionbearer"));
        JSONObject updated = saved.getJSONObject(1);
        assertEquals("0", updated.getString("enable"));
        assertEquals(2, updated.getJSONArray("entry_bank").size());
    }
}
