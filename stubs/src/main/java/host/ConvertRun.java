// The stand-in host's `convert` run kind: hands the converted target bills of a scenario to a convert plug-in and reports them.
package host;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.InitVariableEventArgs;

public final class ConvertRun {
    private ConvertRun() {
    }

    /** run: plugin, source, target, targets（转换生成的目标单）；结果为插件处理后的目标单 */
    public static Object run(Class<?> type, JSONObject run) throws Exception {
        AbstractConvertPlugIn plugin = (AbstractConvertPlugIn) type.getDeclaredConstructor().newInstance();
        String target = run.getString("target");
        plugin.setTypes(run.getString("source"), target);
        ExtendedDataEntitySet set = new ExtendedDataEntitySet();
        List<DynamicObject> targets = new ArrayList<>();
        for (Object item : run.getJSONArray("targets")) {
            DynamicObject bill = Store.parse(target, (JSONObject) item);
            set.add(bill);
            targets.add(bill);
        }
        plugin.initVariable(new InitVariableEventArgs());
        plugin.afterConvert(new AfterConvertEventArgs(set));
        List<Object> json = new ArrayList<>();
        for (DynamicObject bill : targets) {
            json.add(Store.toJson(bill, true));
        }
        return json;
    }
}
