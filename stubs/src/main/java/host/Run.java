// The stand-in host's runner: plays the Kingdee platform for one scenario file and prints a JSON report.
package host;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;

public final class Run {
    private Run() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: host.Run <scenario.json>");
            System.exit(2);
        }
        String text = new String(Files.readAllBytes(new File(args[0]).toPath()), StandardCharsets.UTF_8);
        Map<String, Object> report = run(JSON.parseObject(text));
        System.out.println(JSON.toJSONString(report, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect));
    }

    /** 执行一个场景，返回报告 */
    public static Map<String, Object> run(JSONObject scenario) {
        Store.reset();
        Report.reset();
        JSONObject user = scenario.getJSONObject("user");
        RequestContext.set(user == null ? new RequestContext(0L, 0L)
                : new RequestContext(user.getLongValue("id"), user.getLongValue("orgId")));
        Store.types(scenario.getJSONObject("types"));
        Store.load(scenario.getJSONObject("data"), scenario.getJSONObject("refs"));
        JSONObject run = scenario.getJSONObject("run");
        Map<String, Object> report = new LinkedHashMap<>();
        try {
            if (scenario.getJSONObject("outside") != null) {
                Outside.start(scenario.getJSONObject("outside"));
            }
            Object result = start(run);
            report.put("result", Store.toJson(result, true));
        } catch (Throwable e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("class", cause.getClass().getName());
            error.put("message", cause.getMessage());
            report.put("error", error);
        } finally {
            Outside.stop();
        }
        report.putAll(Report.sections());
        report.put("changes", Store.changes());
        return report;
    }

    private static Object start(JSONObject run) throws Exception {
        String kind = run.getString("kind");
        Class<?> type = run.get("plugin") instanceof String ? Class.forName(run.getString("plugin")) : null;
        switch (kind) {
            case "api":
                return api(type, run);
            case "task":
                return task(type, run);
            case "op":
                return OpRun.run(type, run);
            case "convert":
                return ConvertRun.run(type, run);
            case "message":
                return MessageRun.run(type, run);
            case "workflow":
                return WorkflowRun.run(type, run);
            case "form":
                return FormRun.run(run);
            case "list":
                return ListRun.run(run);
            default:
                throw new IllegalArgumentException("unknown run kind: " + kind);
        }
    }

    /** OpenAPI：请求体按方法参数类型绑定 */
    private static Object api(Class<?> type, JSONObject run) throws Exception {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(run.getString("method"))) {
                Object body = run.get("body");
                Object param = JSON.parseObject(JSON.toJSONString(body), method.getGenericParameterTypes()[0]);
                return method.invoke(type.getDeclaredConstructor().newInstance(), param);
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + run.getString("method"));
    }

    /** 调度任务：execute(RequestContext, Map) */
    private static Object task(Class<?> type, JSONObject run) throws Exception {
        Object task = type.getDeclaredConstructor().newInstance();
        Method execute = type.getMethod("execute", RequestContext.class, Map.class);
        Map<String, Object> params = run.getJSONObject("params") == null ? new JSONObject() : run.getJSONObject("params");
        execute.invoke(task, RequestContext.get(), params);
        return null;
    }
}
