// The stand-in host's form view: IFormView (and IClientViewProxy) for one form run; keeps the controls and their listeners, fires the plug-ins' events and records what the plug-ins tell the view (report section "view").
package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.BeforeAddRowEventArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.Submit;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class View implements IFormView, IClientViewProxy {
    private final String entity;
    private final Model model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    /** 场景 controls 段：控件 -> 类型（简单类名或全名），未给的按字段与名称推断 */
    private final Map<String, String> controlTypes = new HashMap<>();
    /** 监听：种类/控件 -> 监听者 */
    private final Map<String, List<Object>> listeners = new HashMap<>();
    private final Map<String, int[]> selections = new HashMap<>();
    private final Map<String, CloseCallBack> callBacks = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final FormShowParameter showParameter = new FormShowParameter();
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private View parent;

    private final IPageCache pageCache = new IPageCache() {
        public String get(String key) {
            return cache.get(key);
        }

        public void put(String key, String value) {
            cache.put(key, value);
        }

        public void remove(String key) {
            cache.remove(key);
        }
    };

    public View(String entity, Model model) {
        this.entity = entity;
        this.model = model;
        model.setView(this);
        showParameter.setFormId(entity);
    }

    public void addPlugin(AbstractFormPlugin plugin) {
        plugin.setView(this);
        plugins.add(plugin);
    }

    public List<AbstractFormPlugin> plugins() {
        return plugins;
    }

    public void setParent(View parent) {
        this.parent = parent;
    }

    public void setControlType(String key, String type) {
        controlTypes.put(key.toLowerCase(), type);
    }

    /** 记入报告的 view 段：{name: value} */
    public void record(String name, Object value) {
        Report.add("view", Collections.singletonMap(name, json(value)));
    }

    public void listen(String kind, String key, Object listener) {
        listeners.computeIfAbsent(kind + "/" + key.toLowerCase(), k -> new ArrayList<>()).add(listener);
    }

    private List<Object> listeners(String kind, String key) {
        return new ArrayList<>(listeners.getOrDefault(kind + "/" + (key == null ? "" : key.toLowerCase()), new ArrayList<>()));
    }

    public ListSelectedRowCollection selectedListRows() {
        return selected;
    }

    public int[] selectedRows(String entry) {
        int focus = model.getEntryCurrentRowIndex(entry);
        return selections.getOrDefault(entry.toLowerCase(), focus < 0 ? new int[0] : new int[]{focus});
    }

    public void select(String entry, int[] rows) {
        selections.put(entry.toLowerCase(), rows);
    }

    // ---- IFormView ----

    @Override
    public Model getModel() {
        return model;
    }

    @Override
    public String getEntityId() {
        return entity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key.toLowerCase());
        if (control == null) {
            control = newControl(key);
            control.setKey(key);
            control.setView(this);
            controls.put(key.toLowerCase(), control);
        }
        return (T) control;
    }

    private Control newControl(String key) {
        String type = controlTypes.getOrDefault(key.toLowerCase(), guessType(key));
        String[] names = type.contains(".") ? new String[]{type}
                : new String[]{"kd.bos.form.control." + type, "kd.bos.form.field." + type, "kd.bos.list." + type};
        for (String name : names) {
            try {
                return (Control) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                continue;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("unknown control type " + type + " of " + key);
    }

    /** 分录为表格，基础资料字段为 F7，日期字段为日期框，其余字段为文本框；非字段按名称，缺省为按钮 */
    private String guessType(String key) {
        String k = key.toLowerCase();
        if (model.isEntry(key)) {
            return "EntryGrid";
        }
        if (model.knows(key)) {
            return model.refEntity(key) != null ? "BasedataEdit" : model.getValue(key) instanceof java.util.Date ? "DateEdit" : "TextEdit";
        }
        if (k.contains("billlist")) {
            return "BillList";
        }
        if (k.contains("treeview")) {
            return "TreeView";
        }
        if (k.contains("search") && k.endsWith("ap")) {
            return "Search";
        }
        if (k.contains("label")) {
            return "Label";
        }
        return k.contains("toolbar") || k.equals("tbmain") ? "Control" : "Button";
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        return type.isInstance(this) ? (T) this : null;
    }

    /**
     * Empty body: the platform's updateView pushes model values to the client controls, while this
     * stub does nothing.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> config) {
        record("updateControlMetadata", new Object[]{key, config});
    }

    /**
     * Only records the flag and keys in the report and changes no control state, unlike the
     * platform, which shows or hides the controls on the client.
     */
    @Override
    public void setVisible(Boolean visible, String... keys) {
        record("setVisible", with(keys, visible));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        record("setEnable", with(keys, enable));
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        record("setEnable", with(keys, enable, row));
    }

    private static Object[] with(String[] keys, Object... first) {
        Object[] all = new Object[first.length + keys.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(keys, 0, all, first.length, keys.length);
        return all;
    }

    @Override
    public void showMessage(String message) {
        record("showMessage", message);
    }

    @Override
    public void showTipNotification(String message) {
        record("showTipNotification", message);
    }

    @Override
    public void showErrorNotification(String message) {
        record("showErrorNotification", message);
    }

    @Override
    public void showSuccessNotification(String message) {
        record("showSuccessNotification", message);
    }

    /**
     * Records the parameter and keeps its close callback but opens no child form, unlike the
     * platform. A callback fires only when closed(...) is called.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getCloseCallBack() != null) {
            callBacks.put(parameter.getCloseCallBack().getActionId(), parameter.getCloseCallBack());
        }
        record("showForm", describe(parameter));
    }

    @Override
    public void openUrl(String url) {
        record("openUrl", url);
    }

    /**
     * Passes no operation type, so the key is also used as the type and only "save" and "submit"
     * map to those operations. The platform instead looks up the operation type in the form's
     * metadata.
     */
    @Override
    public OperationResult invokeOperation(String operationKey) {
        return operation(operationKey, null);
    }

    /**
     * Only records the data, unlike the platform, which hands it to the parent's closedCallBack
     * when this form closes.
     */
    @Override
    public void returnDataToParent(Object data) {
        record("returnDataToParent", data);
    }

    /**
     * Only records the call and closes nothing, unlike the platform, which closes the page.
     */
    @Override
    public void close() {
        record("close", true);
    }

    @Override
    public void addAction(String action, Object param) {
        record("addAction", new Object[]{action, param});
    }

    @Override
    public void invokeControlMethod(String key, String method, Object... args) {
        record("invokeControlMethod", new Object[]{key, method, args});
    }

    // ---- 平台事件 ----

    /** 打开表单：initialize、registerListener、afterCreateNewData 或 afterLoadData、beforeBindData、afterBindData */
    public void open(boolean isNew) {
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.initialize();
        }
        for (AbstractFormPlugin plugin : plugins) {
            plugin.registerListener(e);
        }
        for (AbstractFormPlugin plugin : plugins) {
            if (isNew) {
                plugin.afterCreateNewData(e);
            } else {
                plugin.afterLoadData(e);
            }
        }
        bind();
    }

    public void bind() {
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeBindData(e);
        }
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterBindData(e);
        }
    }

    /** 行号 >= 0 时把字段（或分录）所在分录的焦点移到该行 */
    private void focus(String key, int row) {
        String entry = model.isEntry(key) ? key : model.entryOf(key);
        if (entry != null && row >= 0) {
            model.setEntryCurrentRowIndex(entry, row);
        }
    }

    /** 用户改字段值：model.setValue（值有变即 propertyChanged） */
    public void set(String field, Object value, int row) {
        focus(field, row);
        model.setValue(field, value, row);
    }

    /** 点击控件：监听者的 beforeClick，未取消则 click */
    public void click(String key, int row) {
        focus(key, row);
        Control source = getControl(key);
        BeforeClickEvent before = new BeforeClickEvent(source);
        for (Object listener : listeners("click", key)) {
            ((ClickListener) listener).beforeClick(before);
        }
        if (!before.isCancel()) {
            EventObject e = new EventObject(source);
            for (Object listener : listeners("click", key)) {
                ((ClickListener) listener).click(e);
            }
        }
    }

    /** 工具栏按钮：插件与登记的监听者 beforeItemClick，未取消则 itemClick */
    public void item(String key, String operationKey, String toolbar) {
        Control source = getControl(toolbar == null ? "toolbarap" : toolbar);
        List<ItemClickListener> all = new ArrayList<>(plugins);
        for (Map.Entry<String, List<Object>> e : listeners.entrySet()) {
            for (Object listener : e.getValue()) {
                if (e.getKey().startsWith("item/") && !all.contains(listener)) {
                    all.add((ItemClickListener) listener);
                }
            }
        }
        BeforeItemClickEvent before = new BeforeItemClickEvent(source, key, operationKey);
        for (ItemClickListener listener : all) {
            listener.beforeItemClick(before);
        }
        if (!before.isCancel()) {
            ItemClickEvent e = new ItemClickEvent(source, key, operationKey);
            for (ItemClickListener listener : all) {
                listener.itemClick(e);
            }
        }
    }

    /** 表单操作：beforeDoOperation，未取消则在存储里执行（同 OperationServiceHelper），再 afterDoOperation */
    public OperationResult operation(String key, String type) {
        String opType = type == null ? key : type;
        FormOperate operate = "save".equals(opType) ? new Save(key) : "submit".equals(opType) ? new Submit(key) : new FormOperate(key, opType);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            record("operationCancelled", key);
            return null;
        }
        OperationResult result = OperationServiceHelper.executeOperate(opType, entity, new DynamicObject[]{model.getDataEntity(true)}, OperateOption.create());
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, key, result);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterDoOperation(after);
        }
        return result;
    }

    /** 打开基础资料字段的 F7 列表：监听者设过滤，报告列出过滤与可选的记录；select 给出时选中该记录 */
    public void f7(String key, int row, Object select) {
        focus(key, row);
        String entry = model.entryOf(key);
        int index = entry == null ? -1 : model.getEntryCurrentRowIndex(entry);
        String ref = model.refEntity(key);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(ref);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(getControl(key), index, parameter, new DynamicProperty(key, 0));
        for (Object listener : listeners("f7", key)) {
            ((BeforeF7SelectListener) listener).beforeF7Select(e);
        }
        if (e.isCancel()) {
            record("f7Cancelled", key);
            return;
        }
        Map<String, Object> shown = describe(parameter);
        shown.put("field", key);
        shown.put("row", index);
        List<Object> offered = new ArrayList<>();
        if (ref != null) {
            for (DynamicObject record : Store.select(ref, parameter.getListFilterParameter().allFilters().toArray(new QFilter[0]))) {
                offered.add(record.getPkValue());
            }
            shown.put("offered", offered);
        }
        record("showF7", shown);
        if (select != null) {
            boolean found = false;
            for (Object pk : offered) {
                found |= Store.same(pk, select);
            }
            if (!found) {
                throw new IllegalArgumentException("the F7 list of " + key + " does not offer " + select);
            }
            model.setValue(key, select, index);
        }
    }

    public void hyperlink(String field, int row) {
        focus(field, row);
        String grid = model.entryOf(field);
        HyperLinkClickEvent e = new HyperLinkClickEvent(getControl(grid == null ? field : grid), field, row);
        for (Object listener : listeners("hyperlink", grid)) {
            ((HyperLinkClickListener) listener).hyperLinkClick(e);
        }
    }

    public void cell(String field, int row) {
        focus(field, row);
        String grid = model.entryOf(field);
        CellClickEvent e = new CellClickEvent(getControl(grid == null ? field : grid), row, field);
        for (Object listener : listeners("cell", grid)) {
            ((CellClickListener) listener).cellClick(e);
        }
    }

    /** 树节点点击：key 不给时为登记了监听的第一棵树 */
    public void treeNode(String key, Object nodeId) {
        String tree = key;
        for (String registered : listeners.keySet()) {
            if (tree == null && registered.startsWith("treeNode/")) {
                tree = registered.substring("treeNode/".length());
            }
        }
        TreeNodeEvent e = new TreeNodeEvent(getControl(tree), null, nodeId);
        for (Object listener : listeners("treeNode", tree)) {
            ((TreeNodeClickListener) listener).treeNodeClick(e);
        }
    }

    public void search(String key, String text) {
        SearchEnterEvent e = new SearchEnterEvent(getControl(key), text);
        for (Object listener : listeners("search", key)) {
            ((SearchEnterListener) listener).search(e);
        }
    }

    /** 用户新增分录行：beforeAddRow，未取消则新增（afterAddRow） */
    public void addRow(String entry) {
        BeforeAddRowEventArgs before = new BeforeAddRowEventArgs(new DynamicProperty(entry, 0),
                new RowDataEntity[]{new RowDataEntity(model.getEntryRowCount(entry), null)});
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeAddRow(before);
        }
        if (!before.isCancel()) {
            model.setEntryCurrentRowIndex(entry, model.createNewEntryRow(entry));
        }
    }

    public void deleteRow(String entry, int row) {
        model.deleteEntryRow(entry, row);
    }

    /** 复制：清主键（分录行主键）、单据状态回到暂存，afterCopyData */
    public void copy() {
        DynamicObject data = model.getDataEntity(true);
        data.set("id", null);
        if (data.containsProperty("billstatus")) {
            data.set("billstatus", "A");
        }
        for (String name : data.names()) {
            if (data.get(name) instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) data.get(name)) {
                    row.set("id", null);
                }
            }
        }
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterCopyData(e);
        }
    }

    /** 作业表单等不经 showForm 打开的子表单关闭：登记回调后同上 */
    public void closed(CloseCallBack callBack, Object returnData) {
        callBacks.put(callBack.getActionId(), callBack);
        closed(callBack.getActionId(), returnData);
    }

    /** 子表单关闭：回调登记时只通知登记的插件，否则通知全部插件 */
    public void closed(String actionId, Object returnData) {
        CloseCallBack callBack = callBacks.get(actionId);
        ClosedCallBackEvent e = new ClosedCallBackEvent(this, actionId, returnData);
        for (AbstractFormPlugin plugin : plugins) {
            if (callBack == null || plugin.getClass().getName().equals(callBack.getControllerClassName())) {
                plugin.closedCallBack(e);
            }
        }
    }

    public void confirm(String callBackId, String result) {
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, callBackId, MessageBoxResult.valueOf(result));
        for (AbstractFormPlugin plugin : plugins) {
            plugin.confirmCallBack(e);
        }
    }

    /** 用户关闭表单：beforeClosed，未取消则关闭 */
    public void closeForm() {
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeClosed(e);
        }
        if (e.isCancel()) {
            record("closeCancelled", true);
        } else {
            record("close", e.isCheckDataChange() ? "checkDataChange" : "noCheck");
            if (e.isCheckDataChange() && !bizChanged().isEmpty()) {
                record("saveChangesPrompt", bizChanged());
            }
        }
    }

    /** 有业务修改的字段（表头与各分录行），平台据此在关闭时提示保存 */
    private java.util.Set<String> bizChanged() {
        DynamicObject data = model.getDataEntity(true);
        java.util.Set<String> changed = new java.util.TreeSet<>(data.getDataEntityState().getBizChangedProperties());
        for (String name : data.names()) {
            if (data.get(name) instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) data.get(name)) {
                    for (String field : row.getDataEntityState().getBizChangedProperties()) {
                        changed.add(name + "." + field);
                    }
                }
            }
        }
        return changed;
    }

    // ---- 报告 ----

    /** 显示参数：表单、列表的过滤（文字）、自定义参数、打开方式、关闭回调 */
    public static Map<String, Object> describe(FormShowParameter parameter) {
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("formId", parameter.getFormId());
        if (parameter instanceof ListShowParameter) {
            ListShowParameter list = (ListShowParameter) parameter;
            shown.put("billFormId", list.getBillFormId());
            shown.put("filters", json(list.getListFilterParameter().allFilters()));
        }
        if (!parameter.getCustomParams().isEmpty()) {
            shown.put("customParams", json(parameter.getCustomParams()));
        }
        if (parameter.getOpenStyle().getShowType() != ShowType.Default) {
            shown.put("showType", parameter.getOpenStyle().getShowType().name());
        }
        if (parameter.getCloseCallBack() != null) {
            shown.put("closeCallBack", parameter.getCloseCallBack().getActionId());
        }
        return shown;
    }

    /** 报告用的 JSON：数组、集合、映射逐项转换，过滤写成文字 */
    public static Object json(Object value) {
        if (value instanceof int[]) {
            List<Object> list = new ArrayList<>();
            for (int i : (int[]) value) {
                list.add(i);
            }
            return list;
        }
        if (value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Object[]) value) {
                list.add(json(item));
            }
            return list;
        }
        if (value instanceof Collection && !(value instanceof DynamicObjectCollection)) {
            return json(((Collection<?>) value).toArray());
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(e.getKey()), json(e.getValue()));
            }
            return map;
        }
        if (value instanceof FormShowParameter) {
            return describe((FormShowParameter) value);
        }
        if (value instanceof QFilter || value instanceof Enum) {
            return value.toString();
        }
        return Store.toJson(value, false);
    }
}
