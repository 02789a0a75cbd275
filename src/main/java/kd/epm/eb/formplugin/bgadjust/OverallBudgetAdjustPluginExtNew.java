/*
 * Keeps a four-row summary grid (kq_entryentity) in step with the detail rows of entryentity on an
 * overall budget adjustment bill. amount() sums accounts whose numbers start with "SY" as revenue
 * and "CB" as cost for each period column, then writes subtotal, gross profit and margin rows plus
 * grand totals. It runs after data binding, after a change to a detail amount or account, and
 * after the recalculate or deleteentry operation. A change of selected budget periods first goes
 * through budgetPeriodChange, which relabels and shows one period group column per period, hides
 * the unused ones on the client and caches the period list. The page cache also carries the
 * completed-row index set, the custom dimension list and a response flag, written and read by the
 * helper methods below.
 */
package kd.epm.eb.formplugin.bgadjust;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.adjust.AdjustHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.enums.AdjustBillStateEnum;
import kd.epm.eb.common.model.DynamicInfoCollection;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.convert.Convert;
import kd.epm.eb.formplugin.AbstractBasePlugin;
import kd.epm.eb.formplugin.bgadjust.utils.AdjustUtil;

public class OverallBudgetAdjustPluginExtNew extends AbstractBasePlugin implements BeforeF7SelectListener, CellClickListener {

    /**
     * Dimension suffixes a detail row must carry; checkRowsCompleted prefixes each with "adj" to
     * get the field key, so "Entity" becomes "adjEntity" and "customdim3" becomes "adjcustomdim3".
     */
    protected List<String> entryEntityKeys = new ArrayList<>(Arrays.asList(
            "Entity", "Account", "customdim1", "customdim2", "customdim3", "customdim4",
            "customdim5", "customdim6", "customdim7", "customdim8", "customdim9", "customdim10",
            "customdim11", "customdim12", "customdim13", "customdim14", "customdim15",
            "customdim16", "customdim17", "customdim18", "customdim19", "customdim20"
    ));
    /**
     * Model cache helper memoized by getModelCache; it stays null until the first call and is then
     * reused for the plugin's lifetime.
     */
    private IModelCacheHelper modelCacheHelper = null;

    /**
     * The click, double-click and F7 callbacks have empty bodies, so registering this plugin as a
     * listener adds no behaviour for these events.
     */
    @Override
    public void cellClick(CellClickEvent cellClickEvent) {

    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Both handled operations change detail data that the summary rows depend on, so the
        // totals are rebuilt before the view is refreshed; any other operation key leaves the
        // summary untouched.
        String key = args.getOperateKey();
        if ("recalculate".equals(key)) {
            amount();
            this.getView().updateView();
            this.getView().showTipNotification("重算合计完成！");
        }
        if ("deleteentry".equals(key)) {
            amount();
            this.getView().updateView();
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection kq_entryentitys = dataEntity.getDynamicObjectCollection("kq_entryentity");
        // The summary grid needs the four rows addressed by index 0 to 3 in amount(); they are
        // created only when the entry is empty, so reopening a saved bill reuses its stored rows.
        if (kq_entryentitys.size() == 0){
            this.getModel().batchCreateNewEntryRow("kq_entryentity", 4);
        }
        // Row labels are rewritten on every bind and match the row roles used by amount(): 0
        // revenue subtotal, 1 cost subtotal, 2 gross profit (revenue minus cost), 3 gross margin
        // (profit divided by revenue).
        this.getModel().setValue("kq_totalcolname", "收入小计", 0);
        this.getModel().setValue("kq_totalcolname", "成本小计", 1);
        this.getModel().setValue("kq_totalcolname", "毛利（收入-成本）", 2);
        this.getModel().setValue("kq_totalcolname", "毛利率（毛利/收入）", 3);
        // Period regrouping runs before the totals because, for a bill in status A, it clears the
        // kq_adjbudgetinfo cells of the filled period columns; amount() then refills them from the
        // detail rows.
        budgetPeriodChange();
        amount();//合计

        EntryGrid entry =this.getView().getControl("kq_entryentity");
        // The label column is frozen so it stays in view while the period columns scroll; if the
        // grid control is absent, nothing happens.
        Optional.ofNullable(entry).ifPresent(grid -> grid.setColumnProperty("kq_totalcolname", "isFixed", true));
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
    }
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propKey = e.getProperty().getName();
        // 预算期间发生改变，重新分组
        switch (propKey) {

            case "budgetperiods":
                // An emptied period selection is ignored, so the existing grouping and totals stay
                // as they are until a non-empty selection arrives.
                if (this.getModel().getValue("budgetperiods") == null) {
                    return;
                }
                budgetPeriodChange();
                amount();//合计
                break;
            // Each budget, adjustment and final amount field from 1 to 19, and the account that
            // decides whether a row counts as revenue or cost, feeds the summary, so a change to
            // any of them triggers a full recomputation.
            case "adjbudgetdata1":
            case "adjbudgetdata2":
            case "adjbudgetdata3":
            case "adjbudgetdata4":
            case "adjbudgetdata5":
            case "adjbudgetdata6":
            case "adjbudgetdata7":
            case "adjbudgetdata8":
            case "adjbudgetdata9":
            case "adjbudgetdata10":
            case "adjbudgetdata11":
            case "adjbudgetdata12":
            case "adjbudgetdata13":
            case "adjbudgetdata14":
            case "adjbudgetdata15":
            case "adjbudgetdata16":
            case "adjbudgetdata17":
            case "adjbudgetdata18":
            case "adjbudgetdata19":
            case "adjadjustdata1":
            case "adjadjustdata2":
            case "adjadjustdata3":
            case "adjadjustdata4":
            case "adjadjustdata5":
            case "adjadjustdata6":
            case "adjadjustdata7":
            case "adjadjustdata8":
            case "adjadjustdata9":
            case "adjadjustdata10":
            case "adjadjustdata11":
            case "adjadjustdata12":
            case "adjadjustdata13":
            case "adjadjustdata14":
            case "adjadjustdata15":
            case "adjadjustdata16":
            case "adjadjustdata17":
            case "adjadjustdata18":
            case "adjadjustdata19":
            case "adjfinaldata1":
            case "adjfinaldata2":
            case "adjfinaldata3":
            case "adjfinaldata4":
            case "adjfinaldata5":
            case "adjfinaldata6":
            case "adjfinaldata7":
            case "adjfinaldata8":
            case "adjfinaldata9":
            case "adjfinaldata10":
            case "adjfinaldata11":
            case "adjfinaldata12":
            case "adjfinaldata13":
            case "adjfinaldata14":
            case "adjfinaldata15":
            case "adjfinaldata16":
            case "adjfinaldata17":
            case "adjfinaldata18":
            case "adjfinaldata19":
            case "adjaccount":
                amount();//合计
                break;
        }

    }
    /**
     * Recomputes the whole summary grid: for each period column it walks all detail rows, adds the
     * three amounts of revenue rows and of cost rows into separate sums, and writes them to rows 0
     * and 1 of the kq_adj*info column. Row 2 gets revenue minus cost and row 3 the margin, and the
     * column sums are also accumulated into the grand totals written to the kq_adj*sum1 columns.
     */
    private void amount(){
        // yss* accumulate adjbudgetdata sums, tzs* adjadjustdata sums and tzh* adjfinaldata sums;
        // the *SR* variables take revenue rows and the *CB* variables take cost rows.
        BigDecimal yssSRSum = BigDecimal.ZERO;
        BigDecimal yssCBSum = BigDecimal.ZERO;
        BigDecimal tzsSRSum = BigDecimal.ZERO;
        BigDecimal tzsCBSum = BigDecimal.ZERO;
        BigDecimal tzhSRSum = BigDecimal.ZERO;
        BigDecimal tzhCBSum = BigDecimal.ZERO;
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection entryentitys = dataEntity.getDynamicObjectCollection("entryentity");
        // Period columns run from 1 to 19, the same range as the adjbudgetdata, adjadjustdata and
        // adjfinaldata fields listed in propertyChanged.
        for(int i = 1; i < 20; i++){
            BigDecimal adjbudgetdataSRSum = BigDecimal.ZERO;
            BigDecimal adjadjustdataSRSum = BigDecimal.ZERO;
            BigDecimal adjfinaldataSRSum = BigDecimal.ZERO;
            BigDecimal adjbudgetdataCBSum = BigDecimal.ZERO;
            BigDecimal adjadjustdataCBSum = BigDecimal.ZERO;
            BigDecimal adjfinaldataCBSum = BigDecimal.ZERO;
            for(DynamicObject entryentity : entryentitys){
                DynamicObject adjaccount = (DynamicObject)entryentity.get("adjaccount");
                // Rows without a chosen account contribute nothing, so half-filled rows do not
                // disturb the totals.
                if (ObjectUtils.isEmpty(adjaccount)){
                    continue;
                }
                String adjaccountNumber = adjaccount.getString("number");
                // Example for one column: a row on account SY01 with budget 100 and a row on CB02
                // with budget 60 give revenue 100 and cost 60, so row 2 gets 40 and row 3 gets
                // 40/100 = 0.40; a row on an account numbered GL01 joins neither sum.
                if(StringUtils.isNotEmpty(adjaccountNumber) && adjaccountNumber.startsWith("SY")){
                    adjbudgetdataSRSum = adjbudgetdataSRSum.add(entryentity.getBigDecimal("adjbudgetdata" + i));
                    adjadjustdataSRSum = adjadjustdataSRSum.add(entryentity.getBigDecimal("adjadjustdata" + i));
                    adjfinaldataSRSum = adjfinaldataSRSum.add(entryentity.getBigDecimal("adjfinaldata" + i));
                }else if(StringUtils.isNotEmpty(adjaccountNumber) && adjaccountNumber.startsWith("CB")){
                    adjbudgetdataCBSum = adjbudgetdataCBSum.add(entryentity.getBigDecimal("adjbudgetdata" + i));
                    adjadjustdataCBSum = adjadjustdataCBSum.add(entryentity.getBigDecimal("adjadjustdata" + i));
                    adjfinaldataCBSum = adjfinaldataCBSum.add(entryentity.getBigDecimal("adjfinaldata" + i));
                }
            }
            this.getModel().setValue("kq_adjbudgetinfo" + i, adjbudgetdataSRSum,0);
            this.getModel().setValue("kq_adjadjustinfo" + i, adjadjustdataSRSum,0);
            this.getModel().setValue("kq_adjfinalinfo" + i, adjfinaldataSRSum,0);

            this.getModel().setValue("kq_adjbudgetinfo" + i, adjbudgetdataCBSum,1);
            this.getModel().setValue("kq_adjadjustinfo" + i, adjadjustdataCBSum,1);
            this.getModel().setValue("kq_adjfinalinfo" + i, adjfinaldataCBSum,1);

            // Gross profit and margin are derived from the same column sums, so rows 2 and 3 agree
            // with rows 0 and 1 as written in this call.
            this.getModel().setValue("kq_adjbudgetinfo" + i, adjbudgetdataSRSum.subtract(adjbudgetdataCBSum),2);
            this.getModel().setValue("kq_adjadjustinfo" + i, adjadjustdataSRSum.subtract(adjadjustdataCBSum),2);
            this.getModel().setValue("kq_adjfinalinfo" + i, adjfinaldataSRSum.subtract(adjfinaldataCBSum),2);
            this.getModel().setValue("kq_adjbudgetinfo" + i, margin(adjbudgetdataSRSum, adjbudgetdataCBSum),3);
            this.getModel().setValue("kq_adjadjustinfo" + i, margin(adjadjustdataSRSum, adjadjustdataCBSum),3);
            this.getModel().setValue("kq_adjfinalinfo" + i, margin(adjfinaldataSRSum, adjfinaldataCBSum),3);

            // The column sums feed the grand totals here, before they are reset to zero at the
            // start of the next column.
            yssSRSum = yssSRSum.add(adjbudgetdataSRSum);
            tzsSRSum = tzsSRSum.add(adjadjustdataSRSum);
            tzhSRSum = tzhSRSum.add(adjfinaldataSRSum);
            yssCBSum = yssCBSum.add(adjbudgetdataCBSum);
            tzsCBSum = tzsCBSum.add(adjadjustdataCBSum);
            tzhCBSum = tzhCBSum.add(adjfinaldataCBSum);
        }
        this.getModel().setValue("kq_adjbudgetsum1", yssSRSum,0);
        this.getModel().setValue("kq_adjadjustsum1", tzsSRSum,0);
        this.getModel().setValue("kq_adjfinalsum1", tzhSRSum,0);
        this.getModel().setValue("kq_adjbudgetsum1", yssCBSum,1);
        this.getModel().setValue("kq_adjadjustsum1", tzsCBSum,1);
        this.getModel().setValue("kq_adjfinalsum1", tzhCBSum,1);
        this.getModel().setValue("kq_adjbudgetsum1", yssSRSum.subtract(yssCBSum),2);
        this.getModel().setValue("kq_adjadjustsum1", tzsSRSum.subtract(tzsCBSum),2);
        this.getModel().setValue("kq_adjfinalsum1", tzhSRSum.subtract(tzhCBSum),2);

        // The grand-total margin follows the same rule as margin(): scale 2 with half-up rounding
        // when revenue is non-zero, zero when revenue and profit are both zero, and null (an empty
        // cell) when revenue is zero but profit is not, which avoids dividing by zero.
        if(BigDecimal.ZERO.compareTo(yssSRSum)!= 0){
            this.getModel().setValue("kq_adjbudgetsum1", (yssSRSum.subtract(yssCBSum)).divide(yssSRSum,2,BigDecimal.ROUND_HALF_UP),3);
        }else if(BigDecimal.ZERO.compareTo(yssSRSum.subtract(yssCBSum)) == 0){
            this.getModel().setValue("kq_adjbudgetsum1", BigDecimal.ZERO,3);
        }else{
            this.getModel().setValue("kq_adjbudgetsum1", null,3);
        }
        if(BigDecimal.ZERO.compareTo(tzsSRSum)!= 0){
            this.getModel().setValue("kq_adjadjustsum1", (tzsSRSum.subtract(tzsCBSum)).divide(tzsSRSum,2,BigDecimal.ROUND_HALF_UP),3);
        }else if(BigDecimal.ZERO.compareTo(tzsSRSum.subtract(tzsCBSum)) == 0){
            this.getModel().setValue("kq_adjadjustsum1", BigDecimal.ZERO,3);
        }else{
            this.getModel().setValue("kq_adjadjustsum1", null,3);
        }
        if(BigDecimal.ZERO.compareTo(tzhSRSum)!= 0){
            this.getModel().setValue("kq_adjfinalsum1", (tzhSRSum.subtract(tzhCBSum)).divide(tzhSRSum,2,BigDecimal.ROUND_HALF_UP),3);
        }else if(BigDecimal.ZERO.compareTo(tzhSRSum.subtract(tzhCBSum)) == 0){
            this.getModel().setValue("kq_adjfinalsum1", BigDecimal.ZERO,3);
        }else{
            this.getModel().setValue("kq_adjfinalsum1", null,3);
        }
    }
    /**
     * 毛利率（毛利/收入）：收入为0时，毛利也为0则为0，否则为空
     */
    private BigDecimal margin(BigDecimal srSum, BigDecimal cbSum) {
        // Example: revenue 3 and cost 2 give 1/3, rounded half up to 0.33; revenue 200 and cost
        // 150 give 0.25.
        if (BigDecimal.ZERO.compareTo(srSum) != 0) {
            return srSum.subtract(cbSum).divide(srSum, 2, BigDecimal.ROUND_HALF_UP);
        }
        // With zero revenue, revenue 0 and cost 0 return 0, while revenue 0 and cost 30 return
        // null, so the margin cell stays empty instead of raising an ArithmeticException.
        return BigDecimal.ZERO.compareTo(srSum.subtract(cbSum)) == 0 ? BigDecimal.ZERO : null;
    }
    /**
     * 预算期间发生改变后续操作
     */
    public void budgetPeriodChange() {
        DynamicObjectCollection budgetPeriods = (DynamicObjectCollection) this.getModel().getValue("budgetperiods");
        // A selection of more than 19 periods exceeds the 19 period group columns, so the
        // selection is reset and a tip is shown instead of regrouping.
        if (budgetPeriods.size() > 19) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择20个以内的期间。", "BaseEbAdjustBillEditPlugin_4", "epm-eb-formplugin", new Object[0]));
            this.getModel().setValue("budgetperiods", "");
        } else {
            // Valid selections rebuild the period columns with each row's period slots cleared and
            // refilled, then clear the balance and budget cells of the filled columns on every row
            // (-1).
            adjustPeriodGroup(true);
            clearAdjDataWhenDimChanged(-1);
        }
    }
    /**
     * 1. collect the selected periods (id,number,name,order) and cache them in the page cache<br>
     * 2. rebuild the hide/show for the columns of budgetPeriod
     *
     * @param needClearData true to reset the period fields of every row
     */
    public void adjustPeriodGroup(boolean needClearData) {
        String isShowBudgetBalance = this.getPageCache().get("isShowBudgetBalance");
        boolean isShow = Boolean.parseBoolean(isShowBudgetBalance);
        IDataModel dataModel = getModel();
        // Expense-budget bills keep their periods in multperiod and other bills in budgetperiods;
        // the same check picks the per-row field name in getPeriodNameForGroup.
        DynamicObjectCollection periods = isExpenseBudget() ? (DynamicObjectCollection) this.getModel().getValue("multperiod")
                : (DynamicObjectCollection) this.getModel().getValue("budgetperiods");
        int rowCount = dataModel.getEntryRowCount("kq_entryentity");
        // All 19 period slots of every summary row are cleared first, so slots beyond the new
        // selection do not keep periods from an earlier, longer selection.
        if (needClearData) {
            for (int j = 0; j < rowCount; j++) {
                DynamicObject row = dataModel.getEntryRowEntity("kq_entryentity", j);
                for (int i = 1; i <= 19; i++) {
                    row.set("kq_adj" + getPeriodNameForGroup() + i, null);
                }
            }
        }
        EntryGrid grid = getControl("kq_entryentity");
        // num is the 1-based slot of the period in selection order; it names the group column, the
        // period field and the balance column, and is stored as order in the cached info.
        int num = 1;
        List<String> groupNums = new ArrayList<>(16);
        DynamicInfoCollection periodInfos = new DynamicInfoCollection(ResManager.loadKDString(
                "多选期间信息-id,编码，名称，序号", "BaseEbAdjustBillEditPlugin_20", "epm-eb-formplugin", new Object[0]),
                new String[]{"id", "number", "name", "order"});
        Iterator periodIterator = periods.iterator();
        while (periodIterator.hasNext()) {
            DynamicObject period = (DynamicObject) periodIterator.next();
            // Period values are read through the fbasedataid reference of each multi-select entry,
            // giving the chosen base data's name, id and number.
            String name = period.getString("fbasedataid" + '.' + "name");
            String id = period.getString("fbasedataid" + '.' + "id");
            String number = period.getString("fbasedataid" + '.' + "number");
            periodInfos.addInfo(new Object[]{id, number, name, num});
            groupNums.add("kq_adjperiodgroup" + num);
            if (needClearData) {
                for (int i = 0; i < rowCount; i++) {
                    DynamicObject row = dataModel.getEntryRowEntity("kq_entryentity", i);
                    // Each summary row gets the period reference itself in slot num; for example,
                    // the second selected period goes into kq_adjbudgetperiod2, or into
                    // kq_adjperiod2 for expense budgets.
                    row.set("kq_adj" + getPeriodNameForGroup() + num, period.get("fbasedataid"));
                }
            }
            // 显隐控制可放在此循环中
            getView().setVisible(false, new String[]{"kq_adjbudgetbalance" + num});
            // num is incremented only after the header is named, so the next period moves on to
            // the next group column.
            grid.setColumnProperty("kq_adjperiodgroup" + num++, "header", new LocaleString(name));
        }
        // The grid is refreshed before the client visibility call so the new headers and period
        // values are displayed.
        getView().updateView("kq_entryentity");
        invokeControlMethod(groupNums);
        // The serialized period list is what getCachePeriodInfo reads later; until this runs,
        // readers get an empty collection.
        getPageCache().put("periodsInfoCache", SerializationUtils.serializeToBase64(periodInfos));
    }

    public boolean isExpenseBudget() {
        // Delegates to AdjustUtil with the current view and model id; the answer decides both the
        // period source field and the per-row period field name.
        return AdjustUtil.isEB(getView(), getModelId());
    }
    /**
     * 调整预算的期间对应的字段是period字段，所以为了获取另外一组字段，构建的方法
     */
    private String getPeriodNameForGroup() {
        // Returns the middle part of the summary row period field, producing kq_adjperiodN or
        // kq_adjbudgetperiodN.
        return isExpenseBudget() ? "period" : "budgetperiod";
    }
    /**
     * invoke the hide/show method for columns periodGroup
     *
     * @param groupNums the period group columns to show; the remaining ones are hidden
     */
    private void invokeControlMethod(List<String> groupNums) {
        // Builds one client call to the grid's visible method: an "o":"s" argument plus a "v" list
        // of entries, each pairing a visibility flag vi with keys k. Example: three selected
        // periods send vi true for kq_adjperiodgroup1 to 3 and vi false for groups 4 to 19; with
        // 19 periods only the true entry is sent because no groups remain to hide.
        IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
        Map<String, Object> args = new HashMap<>(16);
        Map<String, Object> argTrueVals = new HashMap<>(16);
        argTrueVals.put("vi", true);
        argTrueVals.put("k", groupNums.toArray());
        args.put("o", "s");
        if (groupNums.size() < 19) {
            Map<String, Object> argFalseVals = new HashMap<>(16);
            argFalseVals.put("vi", false);
            List<String> falseKeys = new ArrayList<>(19 - groupNums.size());
            for (int i = groupNums.size() + 1; i <= 19; i++) {
                falseKeys.add("kq_adjperiodgroup" + i);
            }
            argFalseVals.put("k", falseKeys.toArray());
            args.put("v", new Object[]{argTrueVals, argFalseVals});
        } else {
            args.put("v", new Object[]{argTrueVals});
        }
        JSONObject jsonObj = new JSONObject(args);
        // The JSON object is sent as the only element of a nested Object array passed to the
        // client-side visible method of kq_entryentity.
        clientViewProxy.invokeControlMethod("kq_entryentity", "visible", new Object[]{new Object[]{jsonObj}});
    }
    /**
     * clears balance and budget data of the filled period columns for a bill in status A<br>
     * @param rowNum row index, -1 for all rows
     */
    private void clearAdjDataWhenDimChanged(int rowNum) {
        // Only bills in status A are touched; other statuses keep their values and leave the
        // response flag unchanged.
        String billStatus = (String) this.getModel().getValue("billstatus");
        if ("A".equals(billStatus)) {
            IDataModel dataModel = getModel();
            int beginRowNum = 0;
            int endRowNum = dataModel.getEntryRowCount("kq_entryentity");
            // A specific row narrows the range to that row alone; -1 keeps the full range from 0
            // to the row count.
            if (rowNum != -1) {
                beginRowNum = rowNum;
                endRowNum = rowNum + 1;
            }
            Map<Integer, List<String>> position = new HashMap<>(16);
            List<String> colNums = new ArrayList<>(16);
            boolean done = false;
            for (int i = beginRowNum; i < endRowNum; i++) {
                for (int j = 1; j <= 19; j++) {
                    // A period column counts as filled when its period field holds a value, and
                    // only filled columns lose their balance and budget info.
                    if (dataModel.getValue(isExpenseBudget() ? "kq_adjperiod" + j : "kq_adjbudgetperiod" + j) != null) {
                        dataModel.setValue("kq_adjbudgetbalance" + j, null, i);
                        dataModel.setValue("kq_adjbudgetinfo" + j, null, i);
                        // Column numbers are collected only while the first row of the range is
                        // processed, and the same list object is stored for every row; for
                        // example, with periods in slots 1 and 2 and rows 0 to 3, every row maps
                        // to ["1","2"].
                        if (!done) {
                            colNums.add(String.valueOf(j));
                        }
                    }
                }
                position.put(i, colNums);
                done = true;
            }
            // Reason cleanup runs on the cleared cells, and then the response flag in the page
            // cache is set to true.
            checkReasonAndSetStyle(position);
            setResponseTheChanged(true);

        }
    }
    /**
     * 若字段调整金额为0，则清除调整理由值，并对该字段颜色进行恢复到初始状态。<br>
     *
     * @param reasonPosition row index to the period column numbers to check
     */
    private void checkReasonAndSetStyle(Map<Integer, List<String>> reasonPosition) {
        // A null map means there is nothing to check, and no style is sent.
        if (reasonPosition != null) {
            EntryGrid entry = getControl("kq_entryentity");
            List<CellStyle> cellStyles = new ArrayList<>(16);
            IDataModel dataModel = getModel();
            reasonPosition.forEach((rowIndex, colNums) -> {
                DynamicObject rowObj = dataModel.getEntryRowEntity("kq_entryentity", rowIndex);
                colNums.forEach(colNum -> {
                    BigDecimal adjustData = rowObj.getBigDecimal("kq_adjadjustinfo" + colNum);
                    String reason = rowObj.getString("kq_adjadjexplain" + colNum);
                    // Cells without a reason are left alone; with a reason, a zero adjustment
                    // drops the reason and resets the text colour to black, while a non-zero
                    // adjustment keeps the reason and marks the cell blue.
                    if (StringUtils.isNotEmpty(reason)) {
                        if (adjustData.compareTo(BigDecimal.ZERO) == 0) {
                            rowObj.set("kq_adjadjexplain" + colNum, null);
                            cellStyles.add(getAdjustDataStyle(rowIndex, colNum, true));
                        } else {
                            cellStyles.add(getAdjustDataStyle(rowIndex, colNum, false));
                        }
                    }
                });
            });
            // All styles go to the grid in a single call, and only when at least one cell
            // qualified.
            if (!cellStyles.isEmpty()) {
                entry.setCellStyle(cellStyles);
            }
        }

    }
    /**
     * set the responseTheChanged value of pageCache
     */
    public void setResponseTheChanged(boolean need) {
        // The flag is stored as the string "true" or "false" under needResponseTheChangedCache.
        String responseTheChanged = String.valueOf(need);
        getPageCache().put("needResponseTheChangedCache", responseTheChanged);
    }
    /**
     * set cellStyle for adjadjustdata + order
     *
     * @param row     代表该行 0 1 2 3
     * @param order   代表期间列 1 2 3 4
     * @param isClean true 时该字段重置成初始颜色
     * @return the cell style
     */
    public CellStyle getAdjustDataStyle(int row, String order, boolean isClean) {
        // Targets the adjadjustdata field of the given period column on the given row; the colour
        // is #000000 for a reset and #007fff otherwise.
        CellStyle cellStyle = new CellStyle();
        cellStyle.setRow(row);
        cellStyle.setFieldKey("adjadjustdata" + order);
        if (isClean) {
            cellStyle.setForeColor("#000000");
        } else {
            cellStyle.setForeColor("#007fff");
        }
        return cellStyle;
    }
    /**
     * 预算、累计调整扩展点<br>
     * @param rowNum row index, -1 for all rows
     */
    public void changeBudgetData(int rowNum) {
        // billHeadOver returns false in this class, so the body runs only when a subclass
        // overrides it to report a completed bill head.
        boolean isRebuild = this.billHeadOver();
        if (isRebuild) {
            // 检查行的完整性
            this.checkRowsCompleted();
            IDataModel dataModel = getModel();
            int rowCount = dataModel.getEntryRowCount("entryentity");
            if (rowCount == 0) {
                return;
            }
            DynamicObject firstRow = dataModel.getEntryRowEntity("entryentity", 0);
            if (firstRow == null) {
                return;
            }
            // Periods come from the page cache written by adjustPeriodGroup; when no periods are
            // cached, the number list is empty and the method stops.
            DynamicInfoCollection periodInfos = getCachePeriodInfo();
            List<Object> periodNums = periodInfos.getAllValOfOneProp("number");
            // 期间维度信息必须已填充
            if (periodNums.isEmpty()) {
                return;
            }
            Set<Integer> completedRowNums = getCompletedRowNum();
            // 此处条件：即判断行是否是初始状态（即一行都没选中账户信息）
            if (completedRowNums.isEmpty()) {
                return;
            }
            String billStatus = (String) dataModel.getValue("billstatus");
            // Bills in the pass or discard state, matched by their short numbers from
            // AdjustBillStateEnum, are not recalculated.
            if (AdjustBillStateEnum.PASS.getShortNumber().equals(billStatus) || AdjustBillStateEnum.DISCARD.getShortNumber().equals(billStatus)) {
                return;
            }
            int beginRowNum = 0;
            int endRowNum = dataModel.getEntryRowCount("entryentity");
            if (rowNum != -1) {
                // A single requested row is handled only if it is in the completed set, and the
                // range then ends right after it.
                if (!completedRowNums.contains(rowNum)) {
                    return;
                }
                endRowNum = rowNum + 1;
            } else {
                for (int i = beginRowNum; i < endRowNum; i++) {
                    if (completedRowNums.contains(i)) {
                    }
                }
            }
        }
    }
    /**
     * Hook that reports whether the bill head is complete; this implementation returns false.
     */
    public boolean billHeadOver() {
        return false;
    }
    /**
     * mark the index row which has completely filled<br>
     * the indexes of the completed rows are cached as a set<br>
     */
    public void checkRowsCompleted() {
        DynamicObjectCollection rows = getModel().getEntryEntity("entryentity");
        if (rows.isEmpty()) {
            return;
        }
        // A row counts as complete only when every required adj field is set; custom dimension
        // fields are checked only when their key appears among the model's custom dimension
        // control keys and are skipped otherwise.
        Set<Integer> rowNums = new HashSet<>(rows.getRowCount());
        int rowNum = 0;
        DynamicInfoCollection customDims = getCustomDimsInfoCache();
        // Getting the control keys runs the dimension and member queries of getCustomDimsInfoCache
        // on each call.
        List<Object> customDimKeys = customDims.getAllValOfOneProp("controlkey");
        Iterator rowIterator = rows.iterator();
        while (rowIterator.hasNext()) {
            DynamicObject row = (DynamicObject) rowIterator.next();
            boolean completed = true;
            Iterator keyIterator = entryEntityKeys.iterator();
            while (keyIterator.hasNext()) {
                String key = (String) keyIterator.next();
                key = "adj" + key;
                if (key.contains("customdim") && !customDimKeys.contains(key)) {
                    continue;
                }
                // The first unset field ends the check for that row.
                if (row.get(key) == null) {
                    completed = false;
                    break;
                }
            }
            if (completed) {
                rowNums.add(rowNum);
            }
            // rowNum follows iteration order, so it holds the 0-based entry index of each row.
            rowNum++;
        }
        if (!rowNums.isEmpty()) {
            // Passing false, false replaces the cached set with exactly these indexes; toArray
            // grows the size-1 array hint as needed.
            this.updateCompletedRowNum(false, false, rowNums.toArray(new Integer[1]));
        } else {
            // With no complete rows, null is stored under CompletedRowNum, which
            // getCompletedRowNum reads as an empty set.
            this.getPageCache().put("CompletedRowNum", null);
        }
    }
    /**
     * when add/delete one row,the pageChache CompletedRowNum must be updated<br>
     *
     * @param delOrAdd    true:delete;false:add<br>
     * @param isDelRow    true to shift the indexes after the deleted row down by one
     * @param rowNumProps <br>
     *                    delete(row index): rowIndex<br>
     *                    add(row index): rowIndex<br>
     */
    public void updateCompletedRowNum(boolean delOrAdd, boolean isDelRow, Integer... rowNumProps) {
        // In add mode the cache is overwritten with the given indexes, not merged with earlier
        // ones. In delete mode only the first argument is used: it is removed from the cached set
        // and, if isDelRow is true, every larger index is shifted down by one. Example: cached {0,
        // 2, 5}, deleting row 2 with isDelRow gives {0, 5} and then {0, 4}.
        Set<Integer> rowNums = new HashSet<>(16);
        if (!delOrAdd) {
            rowNums.addAll(Arrays.asList(rowNumProps));
        } else {
            rowNums = getCompletedRowNum();
            rowNums.remove(rowNumProps[0]);
            if (isDelRow) {
                Set<Integer> newNums = new HashSet<>(16);
                // Shifted indexes are gathered in a separate set and added back after the
                // iteration, so none of them is visited and shifted twice.
                Iterator<Integer> iterator = rowNums.iterator();
                while (iterator.hasNext()) {
                    Integer rowNum = iterator.next();
                    if (rowNum > rowNumProps[0]) {
                        iterator.remove();
                        newNums.add(rowNum - 1);
                    }
                }
                if (newNums.size() != 0) {
                    rowNums.addAll(newNums);
                }
            }
        }
        this.getPageCache().put("CompletedRowNum", SerializationUtils.serializeToBase64(rowNums));
    }
    // 自定义维度信息，附带各维度的默认（None）成员
    public DynamicInfoCollection getCustomDimsInfoCache() {
        // Starts from the model's custom dimensions and, when there are any, fills defMemberId and
        // defMemberNum with one query for members of those dimensions whose membersource is true
        // and whose number ends with None.
        DynamicInfoCollection customDimInfo = this.getCustomDimsInfo();
        if (!customDimInfo.isEmpty()) {
            List<Object> id = customDimInfo.getAllValOfOneProp("id");
            List<Long> dimensions = new ArrayList<>(id.size());
            // Ids that cannot be converted become 0 through the default passed to Convert.toLong.
            id.forEach(e -> dimensions.add(Convert.toLong(e, 0L)));
            QFBuilder qb = new QFBuilder("dimension", "in", dimensions);
            qb.add("membersource", "=", true);
            qb.add("number", "like", "%None");
            DynamicObjectCollection defMembers = QueryServiceHelper.query("epm_userdefinedmembertree", "id,dimension,number", qb.toArray());
            Iterator memberIterator = defMembers.iterator();
            while (memberIterator.hasNext()) {
                DynamicObject member = (DynamicObject) memberIterator.next();
                String memberId = member.getString("id");
                String dimensionId = member.getString("dimension");
                // Each default member is matched back to its dimension entry by the dimension id.
                DynamicInfoCollection.InfoObject infoOb = customDimInfo.getInfoByOneProp("id", dimensionId);
                infoOb.setValueByPropName("defMemberId", memberId);
                infoOb.setValueByPropName("defMemberNum", member.getString("number"));
            }
        }
        return customDimInfo;
    }

    public DynamicInfoCollection getCustomDimsInfo() {
        // Lists the model's non-system dimensions ordered by dseq and assigns the control keys
        // kq_adjcustomdim1, 2 and so on in that order; the default member fields start as null for
        // getCustomDimsInfoCache to fill.
        int seq = 1;
        DynamicInfoCollection customDimInfo = new DynamicInfoCollection(
                "customDimInfo--controlkey,number,shortnumber,name,id,defMemberId",
                new String[]{"controlkey", "number", "shortnumber", "name", "id", "defMemberId", "defMemberNum"});
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("model", "=", this.getModelId());
        qfBuilder.add("issysdimension", "=", "0");
        DynamicObjectCollection dims = QueryServiceHelper.query("epm_dimension", "number,name,id,shortnumber",
                qfBuilder.toArray(), "dseq");
        Iterator dimIterator = dims.iterator();
        while (dimIterator.hasNext()) {
            DynamicObject customDim = (DynamicObject) dimIterator.next();
            String name = customDim.getString("name");
            String number = customDim.getString("number");
            String id = customDim.getString("id");
            String shortNum = customDim.getString("shortnumber");
            customDimInfo.addInfo(new Object[]{"kq_adjcustomdim" + seq++, number, shortNum, name, id, null, null});
        }
        return customDimInfo;
    }
    /**
     * get base info of period,number,name,id<br>
     */
    public DynamicInfoCollection getCachePeriodInfo() {
        // Returns the periods cached by adjustPeriodGroup, or an empty collection with the same
        // four properties when none are cached yet, so callers can query it without a null check.
        String periodStr = this.getPageCache().get("periodsInfoCache");
        DynamicInfoCollection periodInfos;
        if (periodStr == null) {
            periodInfos = new DynamicInfoCollection(ResManager.loadKDString(
                    "多选期间信息-id,编码，名称，序号", "BaseEbAdjustBillEditPlugin_20", "epm-eb-formplugin", new Object[0]),
                    new String[]{"id", "number", "name", "order"});
        } else {
            periodInfos = (DynamicInfoCollection) SerializationUtils.deSerializeFromBase64(periodStr);
        }
        return periodInfos;
    }
    /**
     * get the row's index which data has completed<br>
     */
    public Set<Integer> getCompletedRowNum() {
        // When nothing is cached, a fresh empty set is returned; otherwise the set is
        // deserialized, and changes to it are kept only when updateCompletedRowNum stores a set
        // again.
        String cacheStr = this.getPageCache().get("CompletedRowNum");
        Set<Integer> rowNums;
        if (cacheStr == null) {
            rowNums = new HashSet<>(16);
        } else {
            rowNums = (Set) SerializationUtils.deSerializeFromBase64(cacheStr);
        }
        return rowNums;
    }
    /**
     * build structure of custom information to cache,and to hide
     */
    public void buildCustomDimInfo() {
        IFormView formView = getView();
        // All 20 custom dimension columns are hidden first, so only the model's own dimensions are
        // shown again below; with no custom dimensions, all of them stay hidden.
        formView.setVisible(false, new String[]{"kq_adjcustomdim1", "kq_adjcustomdim2", "kq_adjcustomdim3",
                "kq_adjcustomdim4", "kq_adjcustomdim5", "kq_adjcustomdim6", "kq_adjcustomdim7",
                "kq_adjcustomdim8", "kq_adjcustomdim9", "kq_adjcustomdim10", "kq_adjcustomdim11",
                "kq_adjcustomdim12", "kq_adjcustomdim13", "kq_adjcustomdim14", "kq_adjcustomdim15",
                "kq_adjcustomdim16", "kq_adjcustomdim17", "kq_adjcustomdim18", "kq_adjcustomdim19",
                "kq_adjcustomdim20"});
        DynamicInfoCollection customDimInfo = this.getCustomDimsInfoCache();
        if (!customDimInfo.isEmpty()) {
            IDataModel dataModel = getModel();
            int rowCounts = dataModel.getEntryRowCount("kq_entryentity");
            // translate as dataFieldName ,display name and set visiable!
            EntryGrid grid = getControl("kq_entryentity");
            DynamicObjectCollection entryEntity = dataModel.getEntryEntity("kq_entryentity");
            // Note: the specialty of adj_custom_dim field is need to be setReadOnly
            IModelCacheHelper modelCacheHelper = getModelCache(this.getModelId());
            Iterator infoIterator = customDimInfo.getValues().iterator();
            while (infoIterator.hasNext()) {
                DynamicInfoCollection.InfoObject info = (DynamicInfoCollection.InfoObject) infoIterator.next();
                String controlKey = (String) info.getValueByPropName("controlkey");
                String id = (String) info.getValueByPropName("id");
                String name = (String) info.getValueByPropName("name");
                grid.setColumnProperty(controlKey, "header", new LocaleString(name));
                formView.setVisible(true, new String[]{controlKey});
                // For each row, the column is enabled only when the row's account maps to a
                // dataset whose non-preset dimensions include this dimension; otherwise the cell
                // is disabled and its value cleared. Rows without an account are skipped and keep
                // their current state.
                for (int i = 0; i < rowCounts; i++) {
                    DynamicObject rowObj = entryEntity.get(i);
                    String adjAccountId = rowObj.getString("adjaccount.id");
                    if (StringUtils.isEmpty(adjAccountId)) {
                        continue;
                    }
                    // The dataset is looked up from the account id, and the dimension list is
                    // rebuilt for every row and every custom dimension.
                    Long datasetId = AdjustHelper.getDatasetId(Long.valueOf(adjAccountId));
                    List<Dimension> dimensions = modelCacheHelper.getDimensionList(datasetId);
                    List<String> ids = new ArrayList<>();
                    Iterator dimensionIterator = dimensions.iterator();
                    while (dimensionIterator.hasNext()) {
                        Dimension dimension = (Dimension) dimensionIterator.next();
                        if (!dimension.isPreset()) {
                            ids.add(String.valueOf(dimension.getId()));
                        }
                    }
                    if (!ids.contains(id)) {
                        formView.setEnable(false, i, new String[]{controlKey});
                        dataModel.setValue(controlKey, null, i);
                    } else {
                        formView.setEnable(true, i, new String[]{controlKey});
                    }
                }
            }
        }
        // The collection, with default members filled, is cached under customDimsInfoCache even
        // when it is empty.
        getPageCache().put("customDimsInfoCache", SerializationUtils.serializeToBase64(customDimInfo));
    }

    protected IModelCacheHelper getModelCache(Long modelId) {
        // The helper is created on first use for the given model and reused afterwards; later
        // calls with another model id still return the first helper.
        if (this.modelCacheHelper == null) {
            this.modelCacheHelper = ModelCacheContext.getOrCreate(modelId);
        }

        return this.modelCacheHelper;
    }


}
