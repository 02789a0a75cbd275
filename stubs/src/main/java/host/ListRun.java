// The stand-in host's "list" run kind: opens a list form with its plug-ins (setFilter, beforeBindData), the scenario's selected rows and events; reports the rows the list shows.
package host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public final class ListRun {
    private ListRun() {
    }

    /** plugin、entity、selected（主键或 {"pk", "billNo"}）、events */
    public static Object run(JSONObject run) throws Exception {
        View view = FormRun.view(new JSONObject(run).fluentRemove("id").fluentRemove("data"));
        view.selectedListRows().addAll(FormRun.rows(run.getJSONArray("selected"), run.getString("entity")));
        SetFilterEvent setFilter = new SetFilterEvent(view);
        try {
            EventObject e = new EventObject(view);
            for (AbstractFormPlugin plugin : view.plugins()) {
                plugin.initialize();
            }
            for (AbstractFormPlugin plugin : view.plugins()) {
                plugin.registerListener(e);
            }
            for (AbstractFormPlugin plugin : view.plugins()) {
                if (plugin instanceof AbstractListPlugin) {
                    ((AbstractListPlugin) plugin).setFilter(setFilter);
                }
            }
            view.bind();
            FormRun.play(view, run.getJSONArray("events"));
        } finally {
            Report.put("list", shown(view, run.getString("entity"), setFilter));
        }
        return null;
    }

    /** 列表显示的记录：setFilter 与列表查询过滤都满足的记录（主键、编号） */
    private static List<Object> shown(View view, String entity, SetFilterEvent setFilter) {
        BillList list = view.getControl("billlistap");
        List<QFilter> filters = new ArrayList<>(setFilter.getQFilters());
        filters.addAll(list.getQueryFilterParameter().allFilters());
        List<Object> rows = new ArrayList<>();
        for (DynamicObject record : Store.select(entity, filters.toArray(new QFilter[0]))) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", record.getPkValue());
            row.put("billno", record.get("billno") != null ? record.get("billno") : record.get("number"));
            rows.add(row);
        }
        return rows;
    }
}
