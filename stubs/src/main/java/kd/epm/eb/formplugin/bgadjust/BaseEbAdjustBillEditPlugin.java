// Stand-in for the Kingdee platform's BaseEbAdjustBillEditPlugin: base of the EPM adjustment bill forms; turns the form's events into the adjustment hooks its subclasses fill in.
package kd.epm.eb.formplugin.bgadjust;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.adjust.AdjustHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.enums.AdjustBillStateEnum;
import kd.epm.eb.common.model.DynamicInfoCollection;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.convert.Convert;
import kd.epm.eb.formplugin.AbstractBasePlugin;

public class BaseEbAdjustBillEditPlugin extends AbstractBasePlugin implements BeforeF7SelectListener {
    protected static final Log log = LogFactory.getLog(BaseEbAdjustBillEditPlugin.class);
    /** 分录的维度（字段为 adj + 维度） */
    protected List<String> entryEntityKeys = new ArrayList<>(Arrays.asList("Entity", "Account", "Metric"));
    /** 每个期间一组的字段 */
    protected String[] periodGroupKeys = {"budgetperiod", "budgetdata", "adjustdata", "finaldata", "adjexplain"};
    protected String periodKey = "budgetperiod";
    private IModelCacheHelper modelCache;

    // ---- 平台事件 ----

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        List<String> keys = new ArrayList<>(Arrays.asList("model", "bizmodel", "adjustrule", "datatype", "changetype", "currency",
                "version", "budgetperiods", "adjentity", "adjaccount", "adjmetric"));
        for (int i = 1; i <= 20; i++) {
            keys.add("adjcustomdim" + i);
        }
        for (String key : keys) {
            Control control = getView().getControl(key);
            if (control instanceof BasedataEdit) {
                ((BasedataEdit) control).addBeforeF7SelectListener(this);
            }
        }
    }

    /** 新单：默认数据类型、变动类型，有业务模型时带出调整规则 */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Long modelId = getModelId();
        if (!IDUtils.isNull(modelId)) {
            setDefDataTypeMember(modelId);
            setDefChangeTypeMember(modelId);
            if (getBizModelId() != 0L) {
                setAdjustRuleMember(modelId);
            }
        }
    }

    /** 显示：F7 显隐、自定义维度列、期间分组；打开已存的单据时刷新预算数 */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject setting = QueryServiceHelper.queryOne("epm_ctrlparamsetting", "showbalance",
                new QFilter[]{new QFilter("model", "=", getModelId())});
        getPageCache().put("isShowBudgetBalance", String.valueOf(setting != null && setting.getBoolean("showbalance")));
        setF7Visible();
        buildCustomDimInfo();
        if (getModel().getValue("budgetperiods") != null) {
            adjustPeriodGroup(false);
        }
        checkRowsCompleted();
        if (!IDUtils.isNull(Convert.toLong(getModel().getDataEntity(true).getPkValue(), 0L))) {
            updateDataAfterOpen();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        if (!needResponseTheChanged()) {
            return;
        }
        String key = e.getProperty().getName();
        ChangeData change = e.getChangeSet()[0];
        int row = change.getRowIndex();
        if ("bizmodel".equals(key) || "adjustrule".equals(key)) {
            headChangeToConfirm(key, change.getOldValue());
        } else if ("budgetperiods".equals(key)) {
            budgetPeriodChange();
            changeBudgetData(-1);
        } else if (Arrays.asList("datatype", "version", "changetype", "currency").contains(key)) {
            changeBudgetData(-1);
        } else if ("adjentity".equals(key)) {
            checkAccountAfterSetEntity(e, key, row);
            changeBudgetData(row);
        } else if ("adjaccount".equals(key)) {
            checkMetricAndCustomDimAfterSetAccount(e, row);
            DynamicObject account = (DynamicObject) change.getNewValue();
            showMetricAndCustomDimValue(account == null ? 0L : account.getLong("id"), row);
            changeBudgetData(row);
        } else if ("adjmetric".equals(key) || key.startsWith("adjcustomdim")) {
            changeBudgetData(row);
        } else if (key.startsWith("adjbudgetdata") || key.startsWith("adjadjustdata")) {
            // 调整后 = 预算数 + 调整数
            String period = key.substring("adjbudgetdata".length());
            DynamicObject rowObj = getModel().getEntryRowEntity("entryentity", row);
            getModel().setValue("adjfinaldata" + period,
                    rowObj.getBigDecimal("adjbudgetdata" + period).add(rowObj.getBigDecimal("adjadjustdata" + period)), row);
        }
    }

    /** 换业务模型、调整规则：分录有行时先确认（确认回调由子类处理），无行时直接按确认处理 */
    private void headChangeToConfirm(String key, Object oldValue) {
        String callBackId = "bizmodel".equals(key) ? "bizModelChange" : "adjustrule";
        String oldId = oldValue instanceof DynamicObject ? ((DynamicObject) oldValue).getString("id") : null;
        getPageCache().put("bizmodel".equals(key) ? "oldBizModel" : "oldRuleId", oldId);
        if (getModel().getEntryRowCount("entryentity") > 0) {
            Map<String, Object> confirm = new LinkedHashMap<>();
            confirm.put("message", "bizmodel".equals(key) ? "切换业务模型将清空分录，是否继续？" : "切换调整规则将清空分录，是否继续？");
            confirm.put("callBackId", callBackId);
            ((host.View) getView()).record("showConfirm", confirm);
        } else {
            confirmCallBack(new MessageBoxClosedEvent(getView(), callBackId, MessageBoxResult.Yes));
        }
    }

    /** 新增的分录行带上所选期间 */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        DynamicObjectCollection periods = (DynamicObjectCollection) getModel().getValue("budgetperiods");
        if ("entryentity".equals(e.getEntryProp().getName()) && periods != null) {
            for (RowDataEntity row : e.getRowDataEntities()) {
                for (int num = 1; num <= periods.size(); num++) {
                    row.getDataEntity().set("adj" + periodKey + num, periods.get(num - 1).getDynamicObject("fbasedataid"));
                }
            }
        }
    }

    /** 保存、提交：表头完整、各行维度已填；提交时再做调整检查 */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        if (!"save".equals(operate.getType()) && !"submit".equals(operate.getType())) {
            return;
        }
        if (!billHeadOver()) {
            getView().showErrorNotification("请先填写完整单据头：业务模型、数据类型、预算期间、版本、变动类型、币别。");
            args.setCancel(true);
            return;
        }
        DynamicInfoCollection customDims = getCustomDimsInfoCache();
        DynamicObjectCollection rows = getModel().getEntryEntity("entryentity");
        for (int i = 0; i < rows.size(); i++) {
            StringBuilder errorInfo = new StringBuilder();
            setErrorInfoForRowDim(rows.get(i), errorInfo, customDims, i);
            if (errorInfo.length() > 0) {
                getView().showErrorNotification("第" + (i + 1) + "行" + errorInfo.substring(0, errorInfo.length() - 1) + "未填写。");
                args.setCancel(true);
                return;
            }
        }
        if ("submit".equals(operate.getType()) && !checkAdjustment(operate.getOperateKey())) {
            args.setCancel(true);
        }
    }

    /** 引入调整方案 */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if ("projectimport".equals(evt.getItemKey())) {
            FormShowParameter parameter = new FormShowParameter();
            setFormShowParameter(parameter);
            parameter.setCloseCallBack(new CloseCallBack(this, "projectimport"));
            getView().showForm(parameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        if ("projectimport".equals(e.getActionId()) && e.getReturnData() instanceof DynamicObjectCollection) {
            setRowEntity((DynamicObjectCollection) e.getReturnData(), getCustomDimsInfoCache().getValues().size());
            setResponseTheChanged(true);
            changeBudgetData(-1);
        }
    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        changeBudgetData(-1);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
    }

    // ---- 子类填写的扩展点 ----

    public void setF7Visible() {
    }

    public boolean billHeadOver() {
        return false;
    }

    public void setDefDataTypeMember(Long modelId) {
    }

    public void setDefChangeTypeMember(Long modelId) {
    }

    public void setFormShowParameter(FormShowParameter formShowParameter) {
    }

    public boolean checkAdjustment(String itemClickBar) {
        return true;
    }

    public void setRowEntity(DynamicObjectCollection entryWin, int count) {
    }

    public void changeBudgetDataForRow(List<Object> periodNums, int beginRowNum, int endRowNum) {
    }

    public void updateDataAfterOpen() {
    }

    public void buildCustomDimInfo() {
    }

    public void checkRowsCompleted() {
    }

    public void setErrorInfoForRowDim(DynamicObject row, StringBuilder errorInfo, DynamicInfoCollection customDims, int rowNum) {
    }

    public DynamicObjectCollection getAdjustRuleInfo() {
        return null;
    }

    public boolean judgeNeedPresetDefined(String propName, int row, DynamicObjectCollection ruleDetailList) {
        return true;
    }

    public void setAdjustRuleMember(Long modelId) {
    }

    public void checkMetricAndCustomDimAfterSetAccount(PropertyChangedArgs e, int rowNum) {
    }

    public void checkAccountAfterSetEntity(PropertyChangedArgs e, String propKey, int rowNum) {
    }

    public void showMetricAndCustomDimValue(Long accountId, int rowNum) {
    }

    // ---- 公共方法 ----

    public boolean needResponseTheChanged() {
        String need = getPageCache().get("needResponseTheChangedCache");
        return need == null || Boolean.parseBoolean(need);
    }

    public void setResponseTheChanged(boolean need) {
        getPageCache().put("needResponseTheChangedCache", String.valueOf(need));
    }

    public Long getBizModelId() {
        DynamicObject bizModel = (DynamicObject) getModel().getValue("bizmodel");
        return bizModel == null ? 0L : bizModel.getLong("id");
    }

    public Long getAdjustRuleId() {
        DynamicObject rule = (DynamicObject) getModel().getValue("adjustrule");
        return rule == null ? 0L : rule.getLong("id");
    }

    /** 单据类型：1 调整单，2 调剂单 */
    public String getFormType() {
        return getView().getEntityId() != null && getView().getEntityId().contains("adjpst") ? "2" : "1";
    }

    protected IModelCacheHelper getModelCache(Long modelId) {
        if (modelCache == null) {
            modelCache = ModelCacheContext.getOrCreate(modelId);
        }
        return modelCache;
    }

    /** 字段对应的维度编码：表头字段、分录的 adj 字段，自定义维度按自定义维度信息 */
    public String getCurrentDimNum(String propName) {
        String key = propName.toLowerCase();
        key = key.startsWith("adj") && !key.startsWith("adjustrule") ? key.substring(3) : key;
        if (key.startsWith("customdim")) {
            Object number = getCustomDimsInfoCache().getValOfOnePropByAnotherProp("number", "controlkey", "adj" + key);
            return number == null ? null : number.toString();
        }
        String[][] dims = {{"datatype", "DataType"}, {"changetype", "ChangeType"}, {"version", "Version"}, {"currency", "Currency"},
                {"budgetperiods", "BudgetPeriod"}, {"budgetperiod", "BudgetPeriod"}, {"entity", "Entity"}, {"account", "Account"},
                {"metric", "Metric"}, {"audittrail", "AuditTrail"}};
        for (String[] dim : dims) {
            if (dim[0].equals(key)) {
                return dim[1];
            }
        }
        return null;
    }

    public String getCurrentDimNumber(String propName) {
        return getCurrentDimNum(propName);
    }

    /** 其他维度 F7 的附加过滤：无 */
    public QFilter getDimQFilter(String propName) {
        return null;
    }

    /** 表头维度的成员编码：维度编码 -> 成员编码（多选期间取全部） */
    public void setHeadDimNumbers(List<String> headDimKeys, Map<String, Set<String>> allDimMembNums, QFBuilder qfBuilder) {
        for (String key : headDimKeys) {
            Object value = getModel().getValue(key.toLowerCase());
            Set<String> numbers = new LinkedHashSet<>();
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    numbers.add(row.getString("fbasedataid.number"));
                }
            } else if (value instanceof DynamicObject) {
                numbers.add(((DynamicObject) value).getString("number"));
            }
            allDimMembNums.put(getCurrentDimNum(key), numbers);
        }
    }

    /** OLAP 单元格的成员编码与分录的维度组合相同 */
    public boolean isSameDims(String cellNumber, String rowDims) {
        return cellNumber != null && cellNumber.equals(rowDims);
    }

    /** 自定义维度信息，附带各维度的默认（None）成员 */
    public DynamicInfoCollection getCustomDimsInfo() {
        return AdjustHelper.buildCustomDimInfo(getModelId(), getBizModelId());
    }

    public DynamicInfoCollection getCustomDimsInfoCache() {
        DynamicInfoCollection customDimInfo = getCustomDimsInfo();
        List<Long> dimensions = new ArrayList<>();
        for (Object id : customDimInfo.getAllValOfOneProp("id")) {
            dimensions.add(Convert.toLong(id, 0L));
        }
        QFBuilder qb = new QFBuilder("dimension", "in", dimensions);
        qb.add("number", "like", "%None");
        for (DynamicObject member : QueryServiceHelper.query("epm_userdefinedmembertree", "id,dimension,number", qb.toArray())) {
            DynamicInfoCollection.InfoObject info = customDimInfo.getInfoByOneProp("id", member.getString("dimension"));
            info.setValueByPropName("defMemberId", member.getString("id"));
            info.setValueByPropName("defMemberNum", member.getString("number"));
        }
        return customDimInfo;
    }

    /** 分录行未填的自定义维度取默认（None）成员，调整规则不允许 None 时不取 */
    public void setEntryEntityNewAddUserDefinedDimNoneMember() {
        DynamicInfoCollection customDims = getCustomDimsInfoCache();
        DynamicObjectCollection ruleInfo = getAdjustRuleInfo();
        DynamicObjectCollection rows = getModel().getEntryEntity("entryentity");
        for (int i = 0; i < rows.size(); i++) {
            Long datasetId = AdjustHelper.getDatasetId(rows.get(i).getLong("adjaccount.id"));
            for (DynamicInfoCollection.InfoObject info : AdjustHelper.getRowCustomDimInfo(customDims, getModelId(), datasetId).getValues()) {
                String controlKey = info.getValueByPropName("controlkey");
                String defMemberId = info.getValueByPropName("defMemberId");
                if (defMemberId != null && rows.get(i).get(controlKey) == null && judgeNeedPresetDefined(controlKey, i, ruleInfo)) {
                    getModel().beginInit();
                    getModel().setValue(controlKey, Long.valueOf(defMemberId), i);
                    getModel().endInit();
                }
            }
        }
    }

    public DynamicInfoCollection getCachePeriodInfo() {
        String periodStr = getPageCache().get("periodsInfoCache");
        return periodStr == null ? new DynamicInfoCollection("多选期间信息-id,编码，名称，序号", new String[]{"id", "number", "name", "order"})
                : (DynamicInfoCollection) SerializationUtils.deSerializeFromBase64(periodStr);
    }

    @SuppressWarnings("unchecked")
    public Set<Integer> getCompletedRowNum() {
        String cacheStr = getPageCache().get("CompletedRowNum");
        return cacheStr == null ? new HashSet<>(16) : (Set<Integer>) SerializationUtils.deSerializeFromBase64(cacheStr);
    }

    /** 登记已填完的行：delOrAdd 为 true 时删去 rowNumProps[0]（isDelRow 时其后的行号减一），否则以给定行为准 */
    public void updateCompletedRowNum(boolean delOrAdd, boolean isDelRow, Integer... rowNumProps) {
        Set<Integer> rowNums = new HashSet<>(16);
        if (!delOrAdd) {
            rowNums.addAll(Arrays.asList(rowNumProps));
        } else {
            rowNums = getCompletedRowNum();
            rowNums.remove(rowNumProps[0]);
            Set<Integer> shifted = new HashSet<>(16);
            for (Iterator<Integer> it = rowNums.iterator(); isDelRow && it.hasNext(); ) {
                Integer rowNum = it.next();
                if (rowNum > rowNumProps[0]) {
                    it.remove();
                    shifted.add(rowNum - 1);
                }
            }
            rowNums.addAll(shifted);
        }
        getPageCache().put("CompletedRowNum", SerializationUtils.serializeToBase64(rowNums));
    }

    /** 预算期间变了：至多 19 个，重排期间分组 */
    public void budgetPeriodChange() {
        DynamicObjectCollection periods = (DynamicObjectCollection) getModel().getValue("budgetperiods");
        if (periods == null) {
            return;
        }
        if (periods.size() > 19) {
            getView().showTipNotification("请选择20个以内的期间。");
            getModel().setValue("budgetperiods", null);
        } else {
            adjustPeriodGroup(true);
        }
    }

    /** 缓存所选期间（id、编码、名称、序号），各行的期间字段取这些期间，分组列标题为期间名；needClearData 时清空各行的期间金额 */
    public void adjustPeriodGroup(boolean needClearData) {
        DynamicObjectCollection periods = (DynamicObjectCollection) getModel().getValue("budgetperiods");
        DynamicInfoCollection periodInfos = new DynamicInfoCollection("多选期间信息-id,编码，名称，序号", new String[]{"id", "number", "name", "order"});
        DynamicObjectCollection rows = getModel().getEntryEntity("entryentity");
        Control grid = getView().getControl("entryentity");
        for (int num = 1; num <= 19; num++) {
            DynamicObject period = num <= periods.size() ? periods.get(num - 1).getDynamicObject("fbasedataid") : null;
            for (DynamicObject row : rows) {
                if (needClearData || period != null) {
                    row.set("adj" + periodKey + num, period);
                }
                for (int i = 1; needClearData && i < periodGroupKeys.length - 1; i++) {
                    row.set("adj" + periodGroupKeys[i] + num, null);
                }
            }
            if (period != null) {
                periodInfos.addInfo(new Object[]{period.getString("id"), period.getString("number"), period.getString("name"), num});
                if (grid instanceof EntryGrid) {
                    ((EntryGrid) grid).setColumnProperty("adjperiodgroup" + num, "header", new LocaleString(period.getString("name")));
                }
            }
        }
        getPageCache().put("periodsInfoCache", SerializationUtils.serializeToBase64(periodInfos));
    }

    /** 预算数：表头完整、有完整的行时，从 OLAP 取该行（-1 为全部行）各期间的预算数 */
    public void changeBudgetData(int rowNum) {
        if (!billHeadOver()) {
            return;
        }
        checkRowsCompleted();
        int rowCount = getModel().getEntryRowCount("entryentity");
        List<Object> periodNums = getCachePeriodInfo().getAllValOfOneProp("number");
        Set<Integer> completed = getCompletedRowNum();
        String billStatus = (String) getModel().getValue("billstatus");
        if (rowCount == 0 || periodNums.isEmpty() || completed.isEmpty()
                || AdjustBillStateEnum.PASS.getShortNumber().equals(billStatus) || AdjustBillStateEnum.DISCARD.getShortNumber().equals(billStatus)) {
            return;
        }
        if (rowNum == -1) {
            changeBudgetDataForRow(periodNums, 0, rowCount);
        } else if (completed.contains(rowNum)) {
            changeBudgetDataForRow(periodNums, rowNum, rowNum + 1);
        }
    }
}
