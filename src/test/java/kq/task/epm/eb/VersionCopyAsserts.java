/*
 * Assertions shared by both version-copy task tests. copiedToV0 requires every saved host_cube
 * fact to be on version V0 and keys the facts by entity and period in a TreeMap, so the string
 * form is sorted and can be compared to the three expected facts. It then calls autoSuccess, which
 * requires exactly two saved approve bills, each with the given kq_isautosuccess.
 */
package kq.task.epm.eb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** 版本复制的结果：V0 上写入的事实（组织/期间 -> 值）与审批单的 kq_isautosuccess */
final class VersionCopyAsserts {
    private VersionCopyAsserts() {
    }

    static void copiedToV0(JSONObject report) {
        Map<String, Integer> facts = new TreeMap<>();
        for (Object item : report.getJSONObject("changes").getJSONObject("host_cube").getJSONArray("saved")) {
            JSONObject fact = (JSONObject) item;
            assertEquals("V0", fact.getString("Version"));
            // A later fact with the same entity and period replaces the earlier one, so duplicate
            // keys collapse into one entry.
            facts.put(fact.getString("Entity") + "/" + fact.getString("BudgetPeriod"), fact.getIntValue("value"));
        }
        assertEquals("{E01/M01=100, E01/M02=200, E02/M01=50}", facts.toString());
        autoSuccess(report, true);
    }

    static void autoSuccess(JSONObject report, boolean success) {
        JSONArray bills = report.getJSONObject("changes").getJSONObject("eb_approvebill").getJSONArray("saved");
        assertEquals(2, bills.size());
        for (Object bill : bills) {
            assertEquals(success, ((JSONObject) bill).getBoolean("kq_isautosuccess"));
        }
    }
}
