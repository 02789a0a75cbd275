// The stand-in host's "form" run kind: opens a bill or dynamic form (host.View over host.Model) with its plug-ins and plays the scenario's events.
package host;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class FormRun {
    private FormRun() {
    }

    /** plugin（一个或列表）、entity、id 或 new、data、parent、customParams、pageCache、controls、defaults、events */
    public static Object run(JSONObject run) throws Exception {
        View view = view(run);
        try {
            view.open(run.get("id") == null);
            play(view, run.getJSONArray("events"));
        } finally {
            Report.put("model", view.getModel().getDataEntity(true));
            if (view.getParentView() != null) {
                Report.put("parent", view.getParentView().getModel().getDataEntity(true));
            }
        }
        return null;
    }

    /** 建视图：数据（存储里的记录或新单）、插件、父视图、自定义参数、控件类型 */
    public static View view(JSONObject run) throws Exception {
        String entity = run.getString("entity");
        View view = new View(entity, new Model(entity, data(entity, run), run.getJSONObject("defaults")));
        Object plugin = run.get("plugin");
        for (Object name : plugin instanceof JSONArray ? (JSONArray) plugin : new JSONArray().fluentAdd(plugin)) {
            view.addPlugin((AbstractFormPlugin) Class.forName((String) name).getDeclaredConstructor().newInstance());
        }
        JSONObject parent = run.getJSONObject("parent");
        if (parent != null) {
            String parentEntity = parent.getString("entity");
            view.setParent(new View(parentEntity, new Model(parentEntity, data(parentEntity, parent), null)));
        }
        view.getFormShowParameter().setAppId(run.getString("appId"));
        JSONObject params = run.getJSONObject("customParams");
        if (params != null) {
            for (String key : params.keySet()) {
                view.getFormShowParameter().setCustomParam(key, Store.plain(params.get(key)));
            }
        }
        JSONObject cache = run.getJSONObject("pageCache");
        for (String key : cache == null ? new JSONObject().keySet() : cache.keySet()) {
            view.getPageCache().put(key, cache.getString(key));
        }
        JSONObject controls = run.getJSONObject("controls");
        if (controls != null) {
            for (String key : controls.keySet()) {
                view.setControlType(key, controls.getString(key));
            }
        }
        return view;
    }

    private static DynamicObject data(String entity, JSONObject spec) {
        if (spec.get("id") != null) {
            DynamicObject stored = BusinessDataServiceHelper.loadSingle(Store.plain(spec.get("id")), entity);
            if (stored == null) {
                throw new IllegalArgumentException("no " + entity + " record " + spec.get("id"));
            }
            return stored;
        }
        return spec.getJSONObject("data") == null ? new DynamicObject(entity) : Store.parse(entity, spec.getJSONObject("data"));
    }

    public static void play(View view, JSONArray events) {
        for (Object event : events == null ? new JSONArray() : events) {
            fire(view, (JSONObject) event);
        }
    }

    /** 一个事件：set、click、item、operation、f7、hyperlink、treeNode、search、cell、addRow、deleteRow、copy、closed、confirm、close */
    public static void fire(View view, JSONObject ev) {
        int row = ev.containsKey("row") ? ev.getIntValue("row") : -1;
        if (ev.containsKey("set")) {
            view.set(ev.getString("set"), Store.plain(ev.get("value")), row);
        } else if (ev.containsKey("click")) {
            view.click(ev.getString("click"), row);
        } else if (ev.containsKey("item")) {
            view.item(ev.getString("item"), ev.getString("operationKey"), ev.getString("toolbar"));
        } else if (ev.containsKey("operation")) {
            view.operation(ev.getString("operation"), ev.getString("type"));
        } else if (ev.containsKey("f7")) {
            view.f7(ev.getString("f7"), row, Store.plain(ev.get("select")));
        } else if (ev.containsKey("hyperlink")) {
            view.hyperlink(ev.getString("hyperlink"), row);
        } else if (ev.containsKey("treeNode")) {
            view.treeNode(ev.getString("key"), ev.get("treeNode"));
        } else if (ev.containsKey("search")) {
            view.search(ev.getString("search"), ev.getString("text"));
        } else if (ev.containsKey("cell")) {
            view.cell(ev.getString("cell"), row);
        } else if (ev.containsKey("addRow")) {
            view.addRow(ev.getString("addRow"));
        } else if (ev.containsKey("deleteRow")) {
            view.deleteRow(ev.getString("deleteRow"), row);
        } else if (ev.containsKey("copy")) {
            view.copy();
        } else if (ev.containsKey("closed")) {
            Object data = ev.containsKey("selected") ? rows(ev.getJSONArray("selected"), null) : Store.plain(ev.get("returnData"));
            view.closed(ev.getString("closed"), data);
        } else if (ev.containsKey("confirm")) {
            view.confirm(ev.getString("confirm"), ev.getString("result"));
        } else if (ev.containsKey("close")) {
            view.closeForm();
        } else {
            throw new IllegalArgumentException("unknown form event: " + ev);
        }
    }

    /** 选中的行：主键，或 {"pk", "entry", "entryPk", "billNo"}；单据编号缺省取存储里记录的 billno */
    public static ListSelectedRowCollection rows(JSONArray items, String entity) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object item : items == null ? new JSONArray() : items) {
            JSONObject spec = item instanceof JSONObject ? (JSONObject) item : new JSONObject().fluentPut("pk", item);
            ListSelectedRow row = new ListSelectedRow(Store.plain(spec.get("pk")));
            row.setEntryEntityKey(spec.getString("entry"));
            row.setEntryPrimaryKeyValue(Store.plain(spec.get("entryPk")));
            DynamicObject stored = entity == null ? null : Store.find(entity, row.getPrimaryKeyValue());
            row.setBillNo(spec.containsKey("billNo") || stored == null ? spec.getString("billNo") : stored.getString("billno"));
            rows.add(row);
        }
        return rows;
    }
}
