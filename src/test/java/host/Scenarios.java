/*
 * Loads JSON scenario files for tests, hands them to Run.run and turns whatever that returns into
 * a JSONObject. Scenarios are plain mutable JSONObjects, so callers can edit one before running
 * it.
 */
package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** 测试用：读 scenarios/ 下的场景，经 host.Run 执行，报告转成 JSON */
public final class Scenarios {
    private Scenarios() {
    }

    public static JSONObject load(String name) {
        try {
            // The path is relative to the working directory, so tests must run from the folder
            // that contains scenarios. The file is read as UTF-8, and an IOException becomes an
            // unchecked IllegalStateException.
            return JSON.parseObject(new String(Files.readAllBytes(Paths.get("scenarios", name)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject run(JSONObject scenario) {
        // The round trip through a JSON string turns the report object into a plain JSONObject
        // that tests can query by key.
        return JSON.parseObject(JSON.toJSONString(Run.run(scenario)));
    }

    /** 场景里 run 段的一项 */
    public static JSONObject run(JSONObject scenario, String key, Object value) {
        // This edits the caller's scenario in place, so the new value stays for later runs of the
        // same object. A scenario without a run object fails here.
        scenario.getJSONObject("run").put(key, value);
        return run(scenario);
    }
}
