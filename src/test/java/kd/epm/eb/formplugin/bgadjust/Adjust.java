/*
 * Builds and runs adjustment-bill test scenarios. scenario loads a fresh copy of j-adjust.json and
 * may swap its plugin list, newBill turns it into an unsaved bill, and run attaches an event list
 * and executes it. view, row and data then read values out of the report or the scenario. Every
 * helper except view edits or reads the objects it is given in place.
 */
package kd.epm.eb.formplugin.bgadjust;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Scenarios;

/** 测试用：调整单场景 j-adjust.json（已存的调整单 1），换插件、换成新单、加事件后运行 */
final class Adjust {
    private Adjust() {
    }

    /** 场景，只挂给定的插件（本包的类名） */
    static JSONObject scenario(String... plugins) {
        JSONObject scenario = Scenarios.load("j-adjust.json");
        // With no arguments, the plugin list from the file is kept. Each call reloads the file
        // from disk, so edits made by one test never reach another.
        if (plugins.length > 0) {
            JSONArray names = new JSONArray();
            for (String plugin : plugins) {
                // Short names are qualified with this package; for example, AdjBillSumPlugin
                // becomes kd.epm.eb.formplugin.bgadjust.AdjBillSumPlugin. The new array replaces
                // the old list, so only the named plugins are attached.
                names.add("kd.epm.eb.formplugin.bgadjust." + plugin);
            }
            scenario.getJSONObject("run").put("plugin", names);
        }
        return scenario;
    }

    /** 改成新单：模型、业务模型与版本已填 */
    static JSONObject newBill(JSONObject scenario) {
        JSONObject run = scenario.getJSONObject("run");
        // Dropping the id makes the run open a new bill instead of loading saved bill 1.
        run.remove("id");
        // This run-level data replaces any earlier one and is different from the scenario's
        // top-level data that data() reads.
        run.put("data", JSON.parseObject("{\"billstatus\": \"A\", \"model\": {\"$ref\": \"epm_model\", \"id\": 1},"
                + " \"bizmodel\": {\"$ref\": \"epm_businessmodel\", \"id\": 11}, \"version\": {\"$ref\": \"epm_versionmembertree\", \"id\": 601}}"));
        return scenario;
    }

    static JSONObject run(JSONObject scenario, String events) {
        // The event text must be a JSON array. It overwrites any events already present, so each
        // call runs only the list given here.
        scenario.getJSONObject("run").put("events", JSON.parseArray(events));
        return Scenarios.run(scenario);
    }

    /** 报告 view 段里某种记录的全部值 */
    static JSONArray view(JSONObject report, String name) {
        JSONArray values = new JSONArray();
        // A report with no view section yields an empty array. Otherwise, every view item holding
        // the key adds its value, in report order, and items without the key are skipped.
        for (Object item : report.containsKey("view") ? report.getJSONArray("view") : new JSONArray()) {
            if (((JSONObject) item).containsKey(name)) {
                values.add(((JSONObject) item).get(name));
            }
        }
        return values;
    }

    static JSONObject row(JSONObject report, String entry, int index) {
        // There is no null check, so a missing model, entry or index throws rather than returning
        // null.
        return report.getJSONObject("model").getJSONArray(entry).getJSONObject(index);
    }

    /** 场景数据里某实体的第 index 条记录 */
    static JSONObject data(JSONObject scenario, String entity, int index) {
        // This reads the scenario's top-level data, not the run.data that newBill writes.
        return scenario.getJSONObject("data").getJSONArray(entity).getJSONObject(index);
    }
}
