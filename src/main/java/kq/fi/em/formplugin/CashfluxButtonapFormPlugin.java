/*
 * Runs the cash flow report export and drill-down for this bill form. The two buttons each build a
 * realtime scheduler job from the form's filter fields and open the platform's progress form:
 * kq_buttonap exports everything through ButtonapAbstractTask, and kq_buttonap1 exports one
 * selected entry row through ButtonapAbstractDTTask. Both paths expand the chosen organization
 * into its own number plus its lower-organization numbers from kq_orglevel, and pass unset
 * dimensions as id 0. When the progress form closes with action id "taskcloseback", the finished
 * task's data JSON is read and its "url" value is opened. Clicking a monthly actual-amount cell in
 * the entry grid opens the kq_cashflowmiddlebill list. That list is filtered by the expanded
 * organization set, the expense item configured for the row's classification, and that month's
 * date range from the billing period.
 */
package kq.fi.em.formplugin;

import com.alibaba.druid.util.StringUtils;
import com.alibaba.nacos.shaded.com.google.gson.Gson;
import com.alibaba.nacos.shaded.com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobForm;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

public class CashfluxButtonapFormPlugin extends AbstractBillPlugIn implements HyperLinkClickListener{
    /**
     * Attaches this plugin to both export buttons and to the hyperlink cells of kq_entryentity, so
     * that click and hyperLinkClick receive their events; the keys here must match the keys tested
     * in click.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Button buttonap = this.getControl("kq_buttonap");
        buttonap.addClickListener(this);
        Button buttonap1 = this.getControl("kq_buttonap1");
        buttonap1.addClickListener(this);
        EntryGrid entryGrid = this.getView().getControl("kq_entryentity");
        entryGrid.addHyperClickListener(this);

    }

    /**
     * Dispatches by control key: kq_buttonap starts the full export, kq_buttonap1 starts the
     * single-row export, and any other control gets only the base handling.
     */
    @Override
    public void click(EventObject e) {
        super.click(e);
        Control control = (Control) e.getSource();
        if (control.getKey().equals("kq_buttonap")) {
            dispatch();
        } else if (control.getKey().equals("kq_buttonap1")) {
            dispatchDT();
        }
    }

    /**
     * Saves one kq_log record whose number is the current time in epoch milliseconds and whose
     * kq_logsa holds the given value; two calls within the same millisecond produce the same
     * number.
     */
    private static void createlogs(Object logs){
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("kq_log");
        bill.set("number", new Date().getTime());
        bill.set("kq_logsa", logs);
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    /**
     * Builds and dispatches the full export job. The checks run in this order: organization first
     * (the else branch at the end), then billing period, then budget period. Any failure throws
     * before the job is dispatched, so a rejected click starts nothing.
     */
    private void dispatch() {

        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("bgm");
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setName("现金流报表全量导出");
        jobInfo.setRunByUserId(UserServiceHelper.getCurrentUserId());
        // A random UUID gives each click its own job id, so two exports started one after another
        // are tracked separately.
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setTaskClassname("kq.fi.em.formplugin.ButtonapAbstractTask");//执行的任务插件类
        //向任务插件中传递参数
        Map<String, Object> params = new HashMap<>();
        // The fill-scheme code is passed as the raw string and may be null if the field is empty.
        String selectnmbers = (String) getModel().getValue("kq_mobtype");
        params.put("selectnmbers", selectnmbers);
        DynamicObject orgDutyrelation = (DynamicObject)getModel().getValue("kq_ysorg");
        if (orgDutyrelation != null && !orgDutyrelation.equals("")) {
            List<String> orgnumbers = new ArrayList<>();
            DynamicObjectCollection orglovols;
            // Reads kq_orglevel records numbered like the chosen organization; selecting an entry
            // field returns one row per lower-organization line. For example, organization A with
            // lower organizations B and C yields [A, B, C]. When no record matches, the list holds
            // only A. Duplicates stay in the list, whereas alldepartment collects the same numbers
            // into a set.
            QFilter qFilter = new QFilter("number", "=", orgDutyrelation.getString("number"));
            orglovols = QueryServiceHelper.query("kq_orglevel", "number,name,kq_entryentity.kq_lowerorg.number", qFilter.toArray());
            orgnumbers.add(orgDutyrelation.getString("number"));
            for (DynamicObject bill : orglovols) {
                String number = bill.getString("kq_entryentity.kq_lowerorg.number");
                orgnumbers.add(number);
            }
            params.put("alldepartment", orgnumbers);
            String ismo = (String) getModel().getValue("kq_ismo");
            params.put("ismo", ismo);
            DynamicObject bperiodmembertree = (DynamicObject) getModel().getValue("kq_bperiodmembertree");
            DynamicObject ysorg = (DynamicObject)getModel().getValue("kq_ysorg");
            DynamicObject modelshownumber = (DynamicObject)getModel().getValue("kq_model");
            DynamicObject dataset = (DynamicObject)getModel().getValue("kq_dataset");
            DynamicObject versionmembertree = (DynamicObject)getModel().getValue("kq_versionmembertree");
            DynamicObject dul = (DynamicObject)getModel().getValue("kq_dul");
            DynamicObject audittrialmembertree = (DynamicObject)getModel().getValue("kq_audittrialmembertree");
            DynamicObject datatypemembertree = (DynamicObject)getModel().getValue("kq_datatypemembertree");
            DynamicObject gw = (DynamicObject)getModel().getValue("kq_gw");
            DynamicObject gz = (DynamicObject)getModel().getValue("kq_gz");
            DynamicObject wbnr = (DynamicObject)getModel().getValue("kq_wbnr");
            DynamicObject fyx = (DynamicObject)getModel().getValue("kq_fyx");
            DynamicObject kqBillingperiod = (DynamicObject)getModel().getValue("kq_billingperiod");
            // These checks run after the kq_orglevel query and before any parameter is set, so a
            // missing period fails before the job exists.
            if (kqBillingperiod == null) {
                throw new KDBizException("账期不能为空！");
            }
            if (bperiodmembertree == null) {
                throw new KDBizException("预算期间必填！");
            }
            // 未选的维度传 0，任务里查不到即为空，与查询时一样不按该维度过滤
            params.put("kqBillingperiod", kqBillingperiod.get("id"));
            // ysorg reads the same field as orgDutyrelation, which was already checked for null,
            // so get("id") cannot fail here.
            params.put("org", ysorg.get("id"));
            params.put("modelshownumber", modelshownumber == null ? 0L : modelshownumber.get("id"));
            params.put("dataset", dataset == null ? 0L : dataset.get("id"));
            params.put("versionmembertree", versionmembertree == null ? 0L : versionmembertree.get("id"));
            params.put("dul", dul == null ? 0L : dul.get("id"));
            params.put("audittrialmembertree", audittrialmembertree == null ? 0L : audittrialmembertree.get("id"));
            params.put("datatypemembertree", datatypemembertree == null ? 0L : datatypemembertree.get("id"));
            params.put("gw", gw == null ? 0L : gw.get("id"));
            params.put("gz", gz == null ? 0L : gz.get("id"));
            params.put("wbnr", wbnr == null ? 0L : wbnr.get("id"));
            params.put("fyx", fyx == null ? 0L : fyx.get("id"));
            // The budget period id is required by the check above; unlike the optional dimensions,
            // it has no 0 fallback.
            params.put("bperiodmembertree", bperiodmembertree.get("id"));
            jobInfo.setParams(params);
            // The action id "taskcloseback" must equal the string tested in closedCallBack,
            // otherwise the download URL is never opened.
            CloseCallBack closeCallBack = new CloseCallBack(this, "taskcloseback");
            JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
            jobFormInfo.setCaption("任务执行进度");
            jobFormInfo.setCloseCallBack(closeCallBack);
            // Lets the user send the job to the background or stop it from the progress form.
            // taskCallBack only opens the URL for a task that has ended.
            jobFormInfo.setCanBackground(true);
            jobFormInfo.setCanStop(true);
            // Shows the progress form and starts the job; closing that form later triggers
            // closedCallBack with the task information as return data.
            JobForm.dispatch(jobFormInfo, this.getView());
        } else {
            throw new KDBizException("导出前，请选择组织！");
        }

    }

    /**
     * Same job setup as dispatch, with two differences: it runs ButtonapAbstractDTTask, and it
     * also requires exactly one selected entry row, whose kq_classify value is sent as
     * "entryname". The row check runs before the organization query, so a bad selection fails
     * without querying.
     */
    private void dispatchDT() {

        JobInfo jobInfo = new JobInfo();
        jobInfo.setAppId("bgm");
        jobInfo.setJobType(JobType.REALTIME);
        // The job name and caption match the full export; the two jobs differ only in their task
        // class and the extra entryname parameter.
        jobInfo.setName("现金流报表全量导出");
        jobInfo.setRunByUserId(UserServiceHelper.getCurrentUserId());
        jobInfo.setId(UUID.randomUUID().toString());
        jobInfo.setTaskClassname("kq.fi.em.formplugin.ButtonapAbstractDTTask");//执行的任务插件类
        //向任务插件中传递参数
        Map<String, Object> params = new HashMap<>();
        String selectnmbers = (String) getModel().getValue("kq_mobtype");
        params.put("selectnmbers", selectnmbers);
        DynamicObject orgDutyrelation = (DynamicObject)getModel().getValue("kq_ysorg");
        if (orgDutyrelation != null && !orgDutyrelation.equals("")) {
            EntryGrid entryGrid = this.getControl("kq_entryentity");
            int[] selectRows;
            selectRows = entryGrid.getSelectRows();
            // Rejects both an empty selection and a multiple selection; for example, selecting
            // rows 2 and 5 gives length 2 and throws.
            if (selectRows.length > 1 || selectRows.length == 0) {
                throw new KDBizException("单条导出必须选择一条数据行或只能选择一条分录行");
            }
            DynamicObjectCollection kqEntryentity = getModel().getEntryEntity("kq_entryentity");
            // The grid's selected index is used directly as the index into the model's entry
            // collection.
            DynamicObject entry = kqEntryentity.get(selectRows[0]);
            String entryname = entry.getString("kq_classify");
            params.put("entryname", entryname);
            List<String> orgnumbers = new ArrayList<>();
            DynamicObjectCollection orglovols;
            QFilter qFilter = new QFilter("number", "=", orgDutyrelation.getString("number"));
            orglovols = QueryServiceHelper.query("kq_orglevel", "number,name,kq_entryentity.kq_lowerorg.number", qFilter.toArray());
            orgnumbers.add(orgDutyrelation.getString("number"));
            for (DynamicObject bill : orglovols) {
                String number = bill.getString("kq_entryentity.kq_lowerorg.number");
                orgnumbers.add(number);
            }
            params.put("alldepartment", orgnumbers);
            String ismo = (String) getModel().getValue("kq_ismo");
            params.put("ismo", ismo);
            DynamicObject bperiodmembertree = (DynamicObject) getModel().getValue("kq_bperiodmembertree");
            DynamicObject ysorg = (DynamicObject)getModel().getValue("kq_ysorg");
            DynamicObject modelshownumber = (DynamicObject)getModel().getValue("kq_model");
            DynamicObject dataset = (DynamicObject)getModel().getValue("kq_dataset");
            DynamicObject versionmembertree = (DynamicObject)getModel().getValue("kq_versionmembertree");
            DynamicObject dul = (DynamicObject)getModel().getValue("kq_dul");
            DynamicObject audittrialmembertree = (DynamicObject)getModel().getValue("kq_audittrialmembertree");
            DynamicObject datatypemembertree = (DynamicObject)getModel().getValue("kq_datatypemembertree");
            DynamicObject gw = (DynamicObject)getModel().getValue("kq_gw");
            DynamicObject gz = (DynamicObject)getModel().getValue("kq_gz");
            DynamicObject wbnr = (DynamicObject)getModel().getValue("kq_wbnr");
            DynamicObject fyx = (DynamicObject)getModel().getValue("kq_fyx");
            DynamicObject kqBillingperiod = (DynamicObject)getModel().getValue("kq_billingperiod");
            if (kqBillingperiod == null) {
                throw new KDBizException("账期不能为空！");
            }
            if (bperiodmembertree == null) {
                throw new KDBizException("预算期间必填！");
            }
            // 未选的维度传 0，任务里查不到即为空，与查询时一样不按该维度过滤
            params.put("kqBillingperiod", kqBillingperiod.get("id"));
            params.put("org", ysorg.get("id"));
            params.put("modelshownumber", modelshownumber == null ? 0L : modelshownumber.get("id"));
            params.put("dataset", dataset == null ? 0L : dataset.get("id"));
            params.put("versionmembertree", versionmembertree == null ? 0L : versionmembertree.get("id"));
            params.put("dul", dul == null ? 0L : dul.get("id"));
            params.put("audittrialmembertree", audittrialmembertree == null ? 0L : audittrialmembertree.get("id"));
            params.put("datatypemembertree", datatypemembertree == null ? 0L : datatypemembertree.get("id"));
            params.put("gw", gw == null ? 0L : gw.get("id"));
            params.put("gz", gz == null ? 0L : gz.get("id"));
            params.put("wbnr", wbnr == null ? 0L : wbnr.get("id"));
            params.put("fyx", fyx == null ? 0L : fyx.get("id"));
            params.put("bperiodmembertree", bperiodmembertree.get("id"));
            jobInfo.setParams(params);
            CloseCallBack closeCallBack = new CloseCallBack(this, "taskcloseback");
            JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
            jobFormInfo.setCaption("任务执行进度");
            jobFormInfo.setCloseCallBack(closeCallBack);
            jobFormInfo.setCanBackground(true);
            jobFormInfo.setCanStop(true);
            JobForm.dispatch(jobFormInfo, this.getView());
        } else {
            throw new KDBizException("导出前，请选择组织！");
        }
    }




    /**
     * Returns the ids of root and all its descendants in depth-first pre-order; a null root gives
     * an empty list. For example, root 1 with children 2 (whose child is 4) and 3 yields [1, 2, 4,
     * 3]. Recursion depth equals tree depth.
     */
    public List<Long> getAllNodeIds(TreeNode root) {
        List<Long> ids = new ArrayList<>();
        collectIds(root, ids);
        return ids;
    }

    private void collectIds(TreeNode node, List<Long> ids) {
        if (node != null) {
            ids.add(Long.valueOf(node.getId())); // 添加当前节点的 ID
            for (TreeNode child : node.getChildren()) {
                collectIds(child, ids); // 递归添加子节点的 ID
            }
        }
    }

    /**
     * Handles only callbacks tagged "taskcloseback" from the export progress form; all other
     * callbacks get the base handling only.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (StringUtils.equals(closedCallBackEvent.getActionId(), "taskcloseback")) {
            this.taskCallBack(closedCallBackEvent.getReturnData());
        }
    }
    /**
     * Opens the export result once the task has finished. Each step returns silently when its
     * piece is missing: null data, a non-map result, no "taskinfo" key or a null value for it, a
     * task that has not ended, null task data, or no "url" key. The task data is parsed as a flat
     * JSON object of string values.
     */
    private void taskCallBack(Object returnData) {
        if (returnData == null) {
            return;
        }
        if (returnData instanceof Map){
            Map<String, Object> result = (Map) returnData;
            if (result.containsKey("taskinfo")) {
                String taskInfoStr = (String) result.get("taskinfo");
                if (taskInfoStr != null) {
                    TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
                    if (taskInfo.isTaskEnd()) {
                        String data = taskInfo.getData();
                        if (data != null) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<Map<String, String>>() {}.getType();
                            Map<String, String> map = gson.fromJson(data, type);
                            if (map.containsKey("url")) {
                                this.getView().openUrl(map.get("url"));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Expands an organization number into itself plus its lower-organization numbers from
     * kq_orglevel, as dispatch does, but collects them into a set so duplicates collapse.
     * hyperLinkClick uses the result in an "in" filter.
     */
    private Set<String> alldepartment(String orgnumber) {
        Set<String> orgqf = new HashSet<>();
        // 构建查询条件
        QFilter qFilter = new QFilter("number", "=", orgnumber);
        // 查询父级部门 1.父级部门number赋值 2.查询子级主体及公司 3.并父级部门number为范围
        DynamicObjectCollection orglovols = QueryServiceHelper.query("kq_orglevel", "number,name,kq_entryentity.kq_lowerorg.number", qFilter.toArray());
        orgqf.add(orgnumber);
        for (DynamicObject bill : orglovols) {
            String number = bill.getString("kq_entryentity.kq_lowerorg.number");
            orgqf.add(number);
        }
        return orgqf;
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String fieldName = event.getFieldName();
        //获取分录行
        int rowIndex = event.getRowIndex();
        //分录行数据 科目类别名称取配置“科目类别”的科目类别名称值
        String value = (String) getModel().getValue("kq_classify", rowIndex);
        //根据点击的字段确定月份
        int month = 0;
        // Maps the twelve monthly actual columns to months 1 through 12. Any other hyperlink field
        // leaves month at 0, which finds dates only if the billing period has an entry with
        // kq_month 0; otherwise begin and end are null.
        if (fieldName.equals("kq_janactual")) {
            month = 1;
        } else if (fieldName.equals("kq_febactual")) {
            month = 2;
        } else if (fieldName.equals("kq_maractual")) {
            month = 3;
        } else if (fieldName.equals("kq_apractual")) {
            month = 4;
        } else if (fieldName.equals("kq_mayactual")) {
            month = 5;
        } else if (fieldName.equals("kq_junactual")) {
            month = 6;
        } else if (fieldName.equals("kq_julactual")) {
            month = 7;
        } else if (fieldName.equals("kq_augactual")) {
            month = 8;
        } else if (fieldName.equals("kq_sepactual")) {
            month = 9;
        } else if (fieldName.equals("kq_octactual")) {
            month = 10;
        } else if (fieldName.equals("kq_novactual")) {
            month = 11;
        } else if (fieldName.equals("kq_decactual")) {
            month = 12;
        }
        // 计费期间开始日期获取
        DynamicObject kqBillingperiod = (DynamicObject) getModel().getValue("kq_billingperiod");
        if (kqBillingperiod == null) {
            throw new KDBizException("账期不能为空！");
        }
        DynamicObjectCollection entryentity = kqBillingperiod.getDynamicObjectCollection("kq_entryentity");
        // 开始日期集合
        Map<Long, Date> entrybegindates = new HashMap<>();
        // 截止日期集合
        Map<Long, Date> entryenddates = new HashMap<>();
        // Indexes the billing period's entries by kq_month. If two entries share a month, the
        // later entry overwrites the earlier one in both maps.
        for (DynamicObject entry : entryentity) {
            Long entryMonth = entry.getLong("kq_month");

            Date begin = entry.getDate("kq_entrybegondate");
            Date end = entry.getDate("kq_entryenddate");
            entrybegindates.put(entryMonth, begin);
            entryenddates.put(entryMonth, end);
        }
        // Casting to long makes the lookup key a Long, matching the Long keys from getLong; an
        // Integer key would never match them.
        Date begin = entrybegindates.get((long) month);
        Date end = entryenddates.get((long) month);

        // 填报方案编码
        String mobtype = (String) getModel().getValue("kq_mobtype");
        // Looks up the kq_selectmaintain scheme whose number is the form's kq_mobtype and which
        // has an entry line whose subject name equals the clicked row's kq_classify. Only the
        // expense item from the first returned row is used.
        QFilter qFilter = new QFilter("number", "=", mobtype).and("kq_entryentity.kq_subjectsname", "=", value);
        DynamicObjectCollection selectmaintain = QueryServiceHelper.query("kq_selectmaintain", "kq_entryentity.kq_expenseitemedit", qFilter.toArray());

        if (selectmaintain.size() > 0) {
            Long expenseitemedit = selectmaintain.get(0).getLong("kq_entryentity.kq_expenseitemedit");
            if (expenseitemedit > 0) {
                // 组织
                DynamicObject org = (DynamicObject) getModel().getValue("kq_ysorg");
                // The organization is checked only after a configured expense item is found, so
                // clicking a classification with no configuration does nothing even when no
                // organization is chosen.
                if (org == null) {
                    throw new KDBizException("查询前，请先选择组织！");
                }
                // 查询父级部门 1.父级部门number赋值 2.查询子级主体及公司 3.并父级部门number为范围
                Set<String> alldepartment = alldepartment(org.getString("number"));

                ListShowParameter parameter = new ListShowParameter();
                parameter.setFormId("bos_list");  // 基础列表表单
                parameter.setBillFormId("kq_cashflowmiddlebill");  // 现金流中间表单据
                // Opens the list in a new main tab, leaving this report form open.
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

                // 设置过滤条件（使用 QFilter 对象）
                ListFilterParameter filterParameter = new ListFilterParameter();
                // Matches middle bills whose entity member number is in the expanded organization
                // set, whose expense item is the configured one, and whose business date lies
                // between the month's begin and end dates, both inclusive.
                QFilter filter = new QFilter("kq_entitymembertree.number", "in", alldepartment)
                        .and("kq_expenseitemedit.id", "=", expenseitemedit)
                        .and("kq_bizdate",">=",begin)
                        .and("kq_bizdate","<=",end);
                filterParameter.setFilter(filter);

                parameter.setListFilterParameter(filterParameter);

                // 显示新列表
                this.getView().showForm(parameter);
            }
        }

    }

}
