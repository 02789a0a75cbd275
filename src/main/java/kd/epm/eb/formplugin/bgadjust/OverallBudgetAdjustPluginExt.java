/*
 * Backs the edit form of an overall budget adjustment bill. It picks default header members,
 * narrows every F7 member picker by model, business model, write permission and an optional
 * adjustment rule, and loads budget amounts and balances from OLAP. Two row sets are used: grid
 * rows of "entryentity", whose dimension fields carry an "adj" prefix, and saved "adjdetailentity"
 * rows, whose fields do not. Both are turned into "!!"-joined member-number keys that map to a
 * Pair of row index and amount. addOlapBudgetData adds matching OLAP cell values into those pairs
 * before the totals are written back. initialize must run before the other methods, because most
 * of them walk entryEntityKeys.
 */
package kd.epm.eb.formplugin.bgadjust;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.adjust.AdjustHelper;
import kd.epm.eb.business.memberf7.NewF7Utils;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.dao.adjust.CompareDataPojo;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.AdjustBillStateEnum;
import kd.epm.eb.common.enums.DataPermTypeEnum;
import kd.epm.eb.common.enums.FacTabFieldDefEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;
import kd.epm.eb.common.member.f7.MemberF7Parameter;
import kd.epm.eb.common.model.DynamicInfoCollection;
import kd.epm.eb.common.model.Pair;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.utils.BusinessModelServiceHelper;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.common.utils.controlParamsSetting.ControlParamsSettingUtil;
import kd.epm.eb.control.face.IBudgetBalance;
import kd.epm.eb.formplugin.bgadjust.utils.AdjustUtil;
import kd.epm.eb.model.utils.ModelUtil;
import kd.epm.eb.olap.IOlapServiceCaller;
import kd.epm.eb.olap.OlapServiceCaller;
import kd.epm.eb.olap.api.dataSource.IKDOlapRequest;
import kd.epm.eb.olap.api.metadata.IKDCell;
import kd.epm.eb.olap.impl.base.KDValue;
import kd.epm.eb.olap.impl.utils.KDOlapRequestUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Form-specific behaviour for the budget-model adjustment bill, built on
 * BaseEbAdjustBillEditPlugin. The fields entryEntityKeys, periodGroupKeys and periodKey are not
 * declared here and are set in initialize.
 */
public class OverallBudgetAdjustPluginExt extends BaseEbAdjustBillEditPlugin {


    /**
     * Sets the dimension key lists after the parent has initialised. Every later loop that builds
     * keys, filters or completeness checks depends on these values.
     */
    @Override
    public void initialize() {
        super.initialize();
        // The three system dimensions come first, followed by custom dimension keys 1 to 20. Key
        // strings are built in this order, so a reordering changes every "!!" key built from it.
        // Grid fields are named by prefixing "adj", for example "adjcustomdim3", while saved
        // detail fields use the key as it stands. The list is wrapped in an ArrayList because
        // updateDataAfterOpen inserts and removes at index 0, which a bare Arrays.asList list
        // would reject with UnsupportedOperationException.
        entryEntityKeys = new ArrayList<>(Arrays.asList("Entity",
                                                        "Account",
                                                        "Metric",
                                                        "customdim1",
                                                        "customdim2",
                                                        "customdim3",
                                                        "customdim4",
                                                        "customdim5",
                                                        "customdim6",
                                                        "customdim7",
                                                        "customdim8",
                                                        "customdim9",
                                                        "customdim10",
                                                        "customdim11",
                                                        "customdim12",
                                                        "customdim13",
                                                        "customdim14",
                                                        "customdim15",
                                                        "customdim16",
                                                        "customdim17",
                                                        "customdim18",
                                                        "customdim19",
                                                        "customdim20"));
        periodGroupKeys = new String[]{"budgetperiod", "budgetdata", "adjustdata", "finaldata", "adjexplain"}; //分组Key
        periodKey = "budgetperiod";
    }


    /**
     * Shows the business model and multi-period pickers in place of year and multi-period. For a
     * BG model (AdjustUtil.isBGModel) bizmodel is hidden again straight after being shown, so that
     * the later call decides the final state.
     */
    public void setF7Visible() {
        getView().setVisible(false, "year", "multperiod");
        getView().setVisible(true, "bizmodel", "budgetperiods");
        Long id = getModelId();
        boolean isBG = AdjustUtil.isBGModel(id);
        if (isBG) {
            getView().setVisible(false, "bizmodel");
        }
    }


    @Override
    public boolean needResponseTheChanged() {
        return super.needResponseTheChanged();
    }


    /**
     * Returns false as soon as any of the six header fields is empty, and in that case leaves the
     * change-response flag as it was. The flag is switched on only when the whole header is
     * filled.
     */
    public boolean billHeadOver() {
        IDataModel datamodel = this.getModel();
        if (datamodel.getValue("bizmodel") == null || datamodel.getValue("datatype") == null
                || datamodel.getValue("budgetperiods") == null
                || datamodel.getValue("version") == null
                || datamodel.getValue("changetype") == null
                || datamodel.getValue("currency") == null) {
            return false;
        }
        this.setResponseTheChanged(true);
        return true;
    }


    /**
     * Picks the default DataType member. If the "Budget" member is a leaf it is used directly;
     * otherwise its lowest-seq leaf child is used. If the user lacks write permission on the
     * chosen member, or Budget has no leaf child, the field is cleared. A null or empty model id
     * does nothing.
     */
    public void setDefDataTypeMember(Long modelId) {
        try {
            if (!IDUtils.isNull(modelId)) {
                // 数据类型：预算
                Dimension dataTypes= ModelCacheContext.getOrCreate(modelId).getModelobj().getDimension(SysDimensionEnum.DataType.getNumber());
                Member budget = dataTypes.getMember("Budget");
                // A null permission set is treated as no restriction, so the member is set without
                // checking. A non-null set must contain the member's id.
                Set<Long> writePermMembIds = DimMembPermHelper.getPermMembIds(SysDimensionEnum.DataType.getNumber(), getModelId(), getBizModelId(), DataPermTypeEnum.WRITE,true);
                if (budget.isLeaf()) {
                    if (writePermMembIds != null && !writePermMembIds.contains(budget.getId())){
                        getModel().setValue("datatype", null);
                    } else {
                        getModel().setValue("datatype", budget.getId());
                    }
                } else {
                    // Copies the leaf list so that removeIf and sort do not change the dimension's
                    // own collection. Only leaves whose direct parent is Budget survive, so
                    // grandchildren are dropped. Example: Budget with leaf children B1 (seq 2) and
                    // B2 (seq 1) gives B2.
                    List<Member> leafMembers=new ArrayList<>(dataTypes.getLeafMembers());
                    final long budgetId = budget.getId();
                    leafMembers.removeIf(member -> !(budgetId == member.getParentId()));
                    leafMembers.sort(Comparator.comparingInt(Member::getSeq));
                    if (leafMembers.size() > 0) {
                        if (writePermMembIds != null && !writePermMembIds.contains(leafMembers.get(0).getId())) {
                            getModel().setValue("datatype", null);
                        } else {
                            getModel().setValue("datatype", leafMembers.get(0).getId());
                        }
                    } else {
                        getModel().setValue("datatype", null);
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, including a missing "Budget" member, is rethrown as a KDBizException
            // that carries the original exception's cause as the format argument.
            throw new KDBizException(ResManager.loadResFormat("获取默认的数据类型成员-预算数失败%1",
                    "OverallBudgetAdjustPlugin_new_01", "epm-eb-formplugin",
                    ex.getCause()));
        }
    }


    /**
     * Defaults the ChangeType field to the model's "CurrentPeriod" member. It throws if that
     * member does not exist, and it clears the field when the user has no write permission on it.
     * A null modelId leaves the field untouched.
     */
    public void setDefChangeTypeMember(Long modelId) {
        if (modelId != null) {
            // 变动类型：本期
            QFBuilder qb = new QFBuilder("model", "=", modelId);
            qb.add("number", "=", "CurrentPeriod");
            DynamicObject memberObj = QueryServiceHelper.queryOne("epm_changetypemembertree", "id", qb.toArray());
            if (memberObj == null) {
                throw new KDBizException(ResManager.loadKDString("获取默认的变动类型成员-本期失败",
                        "BaseEbAdjustBillEditPlugin_1", "epm-eb-formplugin", new Object[0]));
            }
            // Uses the same rule as the data-type default: a null permission set means
            // unrestricted, and a non-null set must contain the member id.
            Set<Long> writePermMembIds = DimMembPermHelper.getPermMembIds(SysDimensionEnum.ChangeType.getNumber(), getModelId(), getBizModelId(), DataPermTypeEnum.WRITE,true);
            if (writePermMembIds != null && !writePermMembIds.contains(memberObj.get("id"))) {
                getModel().setValue("changetype", null);
            } else {
                getModel().setValue("changetype", memberObj.get("id"));
            }
        }
    }


    /**
     * Builds a flat list of dates holding the start and end of each selected budget period, in
     * selection order. For example, two periods give four dates: [start1, end1, start2, end2]. A
     * period with no matching row in the period tree adds nothing, so the list can be shorter than
     * twice the selection.
     */
    public List<Date> getPeriodDateList() {
        List<Date> periodDateList = new ArrayList<>(16);
        DynamicObjectCollection periods = (DynamicObjectCollection) this.getModel().getValue("budgetperiods");
        Iterator periodIterator = periods.iterator();
        while (periodIterator.hasNext()) {
            DynamicObject period = (DynamicObject) periodIterator.next();
            Long baseDataId = period.getLong("fbasedataid.id");
            String periodNumber = period.getString("fbasedataid.number");
            // Takes the year from characters 3 to 6 of the period number. For example, a number
            // "FY2024Q1" yields "2024". A number shorter than six characters makes substring throw
            // StringIndexOutOfBoundsException.
            String year = periodNumber.substring(2, 6); //编码第3~6位为年份
            // 查询期间维度中的开始和结束月及日
            DynamicObject periodDim = QueryServiceHelper.queryOne("epm_bperiodmembertree", "effmonth,effday,expmonth,expday", new QFilter[]{new QFilter("model", "=", this.getModelId()), new QFilter("id", "=", baseDataId)});
            // Month and day come from the period tree row of the same model, while the year comes
            // from the number, so the date is pieced together from both sources.
            if (periodDim != null) {
                String effMonth = periodDim.getString("effmonth");
                String effDay = periodDim.getString("effday");
                String expMonth = periodDim.getString("expmonth");
                String expDay = periodDim.getString("expday");
                try {
                    // SimpleDateFormat is lenient by default, so an out-of-range day such as 2/31
                    // rolls into the next month instead of failing. Only text that does not parse
                    // raises the ParseException that is wrapped below.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    Date effDate = dateFormat.parse(year + "/" + effMonth + "/" + effDay);
                    periodDateList.add(effDate);
                    Date expDate = dateFormat.parse(year + "/" + expMonth + "/" + expDay);
                    periodDateList.add(expDate);
                } catch (ParseException parseException) {
                    throw new KDBizException(parseException.getMessage());
                }
            }
        }
        return periodDateList;
    }


    public DynamicInfoCollection getCustomDimsInfo() {
        return AdjustHelper.buildCustomDimInfo(getModelId(), getBizModelId());
    }


    /**
     * Sets up the adjustment project picker form and passes it the current business model id,
     * together with a flag marking the budget-model variant.
     */
    public void setFormShowParameter(FormShowParameter formShowParameter) {
        formShowParameter.setFormId("bgm_adjustproject");
        formShowParameter.setCustomParam("bizmodelId", getBizModelId());
        formShowParameter.setCustomParam("isBgm", true);
    }


    /**
     * Dispatches the adjustment check on form type: "1" goes to CheckAdjustment and "2" goes to
     * CheckAdjust. Any other form type reports false without checking.
     */
    public boolean checkAdjustment(String itemClickBar) {
        IDataModel dataModel = getModel();
        DynamicInfoCollection customDimsInfoCache = getCustomDimsInfoCache();
        if (getFormType().equals("1")) {
            return CheckAdjustment.bgmIsAdjustment(dataModel, customDimsInfoCache, this.getView(), itemClickBar, getFormType());
        }else if (getFormType().equals("2")) {
            return CheckAdjust.bgmIsAdjust(dataModel, customDimsInfoCache, this.getView(), itemClickBar, getFormType());
        }else {
            return false;
        }
    }


    /**
     * Adds filters to the F7 list that is about to open, and for dimension fields replaces it with
     * a member F7 configured through NewF7Utils. Adjustment-rule filters are added first to the
     * same QFilter list, so every picker except bizmodel and adjustrule inherits them. datasetList
     * is filled by that first step and is read only by the account branch.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        super.beforeF7Select(e);
        int row = e.getRow();
        Long modelId = getModelId();
        String propName = e.getProperty().getName();
        ListShowParameter showP = (ListShowParameter) e.getFormShowParameter();
        List<QFilter> qs = showP.getListFilterParameter().getQFilters();
        List<Long> datasetList = new ArrayList<>(16);

        // 是否选择调整规则，根据选择的规则进行过滤
        if (!"bizmodel".equalsIgnoreCase(propName) && !"adjustrule".equalsIgnoreCase(propName)) {
            // A rule id of 0 means no adjustment rule is selected, so no rule filtering is
            // applied.
            Long ruleId = this.getAdjustRuleId();
            if (ruleId != 0L) {
                this.setAdjustRuleFilter(qs, propName, ruleId, row, datasetList);
            }
        }

        // The business model list is limited to the current model.
        if ("bizmodel".equals(propName)) {
            qs.add(new QFilter("model", "=", modelId));
        } else if ("datatype".equals(propName)) {
            // data type, 根据模型，过滤预算
            qs.add(new QFilter("longnumber", "like", "DataType!Budget%"));
            // The data type picker allows only leaf members under the DataType!Budget long number
            // on which the user has write permission. The picker root cannot be chosen.
            MemberF7Parameter f7Param = NewF7Utils.singleF7(modelId, NewF7Utils.getDimension(modelId, SysDimensionEnum.DataType.getNumber()), ListSelectedRow.class.getName());
            f7Param.setOnlySelLeaf(true);
            f7Param.setPermType(DimMembPermType.WRITE);
            f7Param.addCustomFilter(qs);
            f7Param.setCanSelectRoot(false);
            NewF7Utils.openF7(e, f7Param);
        } else if ("adjustrule".equals(propName)) {
            // Adjustment rules depend on the business model, so choosing a rule before a business
            // model raises an error instead of opening the list.
            if (this.getBizModelId() == 0L) {
                throw new KDBizException(ResManager.loadKDString("请先选择业务模型。", "OverallBudgetAdjustPlugin_2", "epm-eb-formplugin",
                        new Object[0]));
            }
            qs.add(new QFilter("model", "=", this.getModelId()));
            qs.add(new QFilter("bizmodel", "=", this.getBizModelId()));
            qs.add(new QFilter("rulestate", "=", "1")); //启用
            // Keeps enabled rules whose bill type is "0" or equals this form's type. The same
            // conditions are used by setAdjustRuleMember when it picks a default rule.
            qs.add(new QFilter("billtype", "=", "0").or(new QFilter("billtype", "=", this.getFormType())));
            // A rule qualifies if its assign type is "0", or if its userid text contains the
            // current user id as a substring.
            qs.add(new QFilter("assigntype", "=", "0").or(new QFilter("userid", "like", "%" + UserUtils.getUserId() + "%")));
        } else if ("adjentity".equals(propName)) {
            if (this.getBizModelId() == 0L) {
                throw new KDBizException(ResManager.loadKDString("请先选择业务模型。", "OverallBudgetAdjustPlugin_2",
                        "epm-eb-formplugin", new Object[0]));
            }
            // Excludes the entity member numbered "RatePreset" and then opens a leaf-only,
            // write-permission entity F7 scoped to the business model.
            qs.add(new QFilter("number", "!=", "RatePreset"));
            MemberF7Parameter f7Param = NewF7Utils.singleF7(modelId, NewF7Utils.getDimension(modelId,
                    SysDimensionEnum.Entity.getNumber()), ListSelectedRow.class.getName());
            f7Param.setBusModelId(this.getBizModelId());
            f7Param.setOnlySelLeaf(true);
            f7Param.setPermType(DimMembPermType.WRITE);
            f7Param.addCustomFilter(qs);
            f7Param.setCanSelectRoot(false);
            NewF7Utils.openF7(e, f7Param);
        } else if ("adjaccount".equals(propName)) {
            // The account picker is told which field it serves. A business model is required here
            // as well.
            showP.setCustomParam("account", "adjaccount");
            if (this.getBizModelId() == 0L) {
                throw new KDBizException(ResManager.loadKDString("请先选择业务模型。", "OverallBudgetAdjustPlugin_2",
                        "epm-eb-formplugin", new Object[0]));
            }

            MemberF7Parameter f7Param = NewF7Utils.singleF7(modelId, NewF7Utils.getDimension(modelId, SysDimensionEnum.Account.getNumber()), ListSelectedRow.class.getName());
            f7Param.setBusModelId(this.getBizModelId());
            // Datasets from the rule's detail rows take precedence. When the rule gave none, or no
            // rule is selected, every dataset of the business model is offered.
            if (!datasetList.isEmpty()) {
                f7Param.setDatasetIds(datasetList);
            } else {
                f7Param.setDatasetIds(DatasetServiceHelper.getInstance().getDataSetIdByBizModelId(f7Param.getBusModelId()));
            }
            f7Param.setOnlySelLeaf(true);
            f7Param.setPermType(DimMembPermType.WRITE);
            f7Param.addCustomFilter(qs);
            f7Param.setCanSelectRoot(false);
            NewF7Utils.openF7(e, f7Param);
        } else if ("adjmetric".equals(propName)) {
            if (this.getBizModelId() == 0L) {
                throw new KDBizException(ResManager.loadKDString("请先选择业务模型。", "OverallBudgetAdjustPlugin_2",
                        "epm-eb-formplugin", new Object[0]));
            }
            MemberF7Parameter f7Param = NewF7Utils.singleF7(modelId, NewF7Utils.getDimension(modelId, SysDimensionEnum.Metric.getNumber()), ListSelectedRow.class.getName());
            f7Param.setBusModelId(this.getBizModelId());
            f7Param.setOnlySelLeaf(true);
            f7Param.addCustomFilter(qs);
            f7Param.setPermType(DimMembPermType.WRITE);
            f7Param.setCanSelectRoot(false);
            NewF7Utils.openF7(e, f7Param);
        } else if (propName.contains("customdim")) {
            // Custom dimension fields are resolved to their dimension number by getCurrentDimNum
            // and get the same leaf-only, write-permission F7 as the metric picker.
            MemberF7Parameter f7Param = NewF7Utils.singleF7(modelId, NewF7Utils.getDimension(modelId,
                    getCurrentDimNum(propName)), ListSelectedRow.class.getName());
            f7Param.setBusModelId(this.getBizModelId());
            f7Param.setOnlySelLeaf(true);
            f7Param.addCustomFilter(qs);
            f7Param.setPermType(DimMembPermType.WRITE);
            f7Param.setCanSelectRoot(false);
            NewF7Utils.openF7(e, f7Param);
        } else {
            // 其他维度，过滤只能选择叶子
            if (!"model".equals(propName)) {
                // For any other dimension field the base class may supply an extra filter. Unlike
                // the branches above, no write-permission type is set on this picker.
                QFilter dimFilter = this.getDimQFilter(propName);
                if (dimFilter != null) {
                    qs.add(dimFilter);
                }

                MemberF7Parameter f7Param = NewF7Utils.singleF7(modelId, NewF7Utils.getDimension(modelId,
                        getCurrentDimNum(propName)), ListSelectedRow.class.getName());
                f7Param.setBusModelId(this.getBizModelId());
                // Budget periods is the only multi-select picker; every other member F7 here
                // selects a single member.
                if ("budgetperiods".equals(propName)) {
                    f7Param.setMultiSelect(true);
                }
                f7Param.addCustomFilter(qs);
                f7Param.setOnlySelLeaf(true);
                f7Param.setCanSelectRoot(false);
                NewF7Utils.openF7(e, f7Param);
            } else {
                // The model field itself opens a plain list filtered to models of the current
                // application, with no member F7.
                qs.add(ModelUtil.getModelQfilterByApp(getView()));
            }
        }
    }


    /**
     * Appends one grid row per source row and copies entity, account, metric and the first count
     * custom dimension fields (adjcustomdim1 to adjcustomdimN). A count of zero or less copies no
     * custom dimensions. The outer loop returns after a single pass.
     */
    public void setRowEntity(DynamicObjectCollection entryWin, int count) {
        // Switches the change-response flag off before the copied values are set. billHeadOver is
        // the code shown that sets it back to true.
        this.setResponseTheChanged(false);
        Iterator entryIterator = entryWin.iterator();
        while (true) {
            while (entryIterator.hasNext()) {
                DynamicObject srcRow = (DynamicObject) entryIterator.next();
                int row = this.getModel().createNewEntryRow("entryentity");
                DynamicObject rowEntity = this.getModel().getEntryRowEntity("entryentity", row);
                rowEntity.set("adjentity", srcRow.get("adjentity"));
                rowEntity.set("adjaccount", srcRow.get("adjaccount"));
                rowEntity.set("adjmetric", srcRow.get("adjmetric"));
                if (count > 0) {
                    for (int i = 1; i <= count; ++i) {
                        rowEntity.set("adjcustomdim" + i, srcRow.get("adjcustomdim" + i));
                    }
                }
            }
            return;
        }
    }


    /**
     * Fills the per-period budget fields (adjbudgetdataN) of grid rows from beginRowNum up to, but
     * not including, endRowNum. It first builds zero-valued keys for every complete row and
     * period. It then runs one OLAP query per distinct dimension combination and adds the returned
     * amounts into those keys before writing them to the rows. When the page cache flag
     * "isShowBudgetBalance" is set, it also fills adjbudgetbalanceN.
     */
    public void changeBudgetDataForRow(List<Object> periodNums, int beginRowNum, int endRowNum) {
        DynamicInfoCollection customDims = getCustomDimsInfoCache();
        Map<String, Object> allAdjustData = getAllAdjustData(customDims, periodNums, beginRowNum, endRowNum);

        //查询维度的所有成员
        List<String> headDimKeys = new ArrayList<>(16);
        // Collects the member numbers of the header dimensions into allDimMembNums. Each query
        // below filters on all of them, so every query is limited to the bill's header members.
        Collections.addAll(headDimKeys, "DataType", "Version", "BudgetPeriods", "ChangeType", "Currency");
        Map<String, Set<String>> allDimMembNums = new HashMap<>(16);
        QFBuilder qfBuilder = new QFBuilder("model", "=", getModelId());
        this.setHeadDimNumbers(headDimKeys, allDimMembNums, qfBuilder);

        //保存行数据的维度，用于取重，
        Set<String> rowDims = new HashSet<>(endRowNum);
        // Rows lacking entity, account, metric or an account id are skipped. getAllAdjustData
        // already left them out, so they have no keys to fill.
        for (int i = beginRowNum; i < endRowNum; i++) {
            DynamicObject rowObj = getModel().getEntryRowEntity("entryentity", i);
            String entityNumber = rowObj.getString("adjentity.number");
            String accountNumber = rowObj.getString("adjaccount.number");
            String metricNumber = rowObj.getString("adjmetric.number");

            //校验维度值，三个维度都不能有空值,科目ID不能为空
            if (StringUtils.isEmpty(entityNumber) || StringUtils.isEmpty(accountNumber) || StringUtils.isEmpty(metricNumber))
                continue;
            Map<String, String> sysDimMap = new HashMap<>(3);
            sysDimMap.put(SysDimensionEnum.Entity.getNumber(), entityNumber);
            sysDimMap.put(SysDimensionEnum.Account.getNumber(), accountNumber);
            sysDimMap.put(SysDimensionEnum.Metric.getNumber(), metricNumber);
            String adjAccountId = rowObj.getString("adjaccount.id");
            if (StringUtils.isEmpty(adjAccountId)) continue;

            //取重
            StringBuilder currRowDims = new StringBuilder();
            // The dedup key covers entity, account, metric and then the row's custom members in
            // control-key order. Two rows with equal values therefore share one OLAP query, and
            // the single query fills every matching period key.
            currRowDims.append(entityNumber).append("!!").append(accountNumber).append("!!").append(metricNumber);
            // The account decides the dataset, and the dataset decides which custom dimensions
            // apply to this row and which OLAP dataset the query runs on.
            Long datasetId = AdjustHelper.getDatasetId(Long.valueOf(adjAccountId));
            DynamicInfoCollection rowCustomDim = AdjustHelper.getRowCustomDimInfo(customDims, getModelId(), datasetId);

            //自定义维度
            List<Object> customDimCtlKeys = rowCustomDim.getAllValOfOneProp("controlkey");
            if (customDimCtlKeys != null && customDimCtlKeys.size() > 0) {
                Iterator ctlKeyIterator = customDimCtlKeys.iterator();
                while (ctlKeyIterator.hasNext()) {
                    Object customDimKey = ctlKeyIterator.next();
                    String customDimNum = rowObj.getString(customDimKey + ".number");
                    currRowDims.append("!!").append(customDimNum);
                }
            }
            if (rowDims.contains(currRowDims.toString())) continue;
            rowDims.add(currRowDims.toString());

            //取olap的预算数
            SelectCommandInfo commandInfo = new SelectCommandInfo();
            // Header filters come first. Grouping by BudgetPeriod makes each returned cell carry
            // its period, which is the leading part of every allAdjustData key.
            allDimMembNums.forEach((dimNum, memberNums) -> commandInfo.addFilter(dimNum, memberNums.toArray(new String[1])));

            //查询出来按期间分组
            commandInfo.addDims(new String[]{"BudgetPeriod"});
            // The AuditTrail member comes from the control parameter settings for this model, form
            // type and BG flag.
            commandInfo.addFilter(SysDimensionEnum.AuditTrail.getNumber(), new String[]{ControlParamsSettingUtil.getAuditTrailShow(getModelId(),getFormType(),ModelUtil.isBGModel(getModelId()))});//审计追踪
            commandInfo.addMeasures(new String[]{FacTabFieldDefEnum.FIELD_MONEY.getField()});
            // Walks the dimension keys in order. System dimensions always become a filter and a
            // grouping dimension with the row's member. A custom dimension is added only when this
            // row's dataset uses it and the row has a value; its dimension number is looked up by
            // control key.
            Iterator entryKeyIterator = entryEntityKeys.iterator();
            while (entryKeyIterator.hasNext()) {
                String dimKey = (String) entryKeyIterator.next();
                if (dimKey.startsWith("customdim")) {
                    String customDimKey = "adj" + dimKey;
                    if ((customDimCtlKeys == null) || (customDimCtlKeys.contains(customDimKey))) {
                        String customDimNum = rowObj.getString(customDimKey + ".number");
                        if (StringUtils.isNotEmpty(customDimNum)) {
                            String customDimName = (String) rowCustomDim.getValOfOnePropByAnotherProp("number", "controlkey", customDimKey);
                            commandInfo.addFilter(customDimName, new String[]{customDimNum});
                            commandInfo.addDims(new String[]{customDimName});
                        }
                    }
                } else {
                    commandInfo.addFilter(dimKey, new String[]{sysDimMap.get(dimKey)});
                    commandInfo.addDims(new String[]{dimKey});
                }

            }

            // When the row's dataset has an internal company dimension, it is filtered to the
            // member "ICNone", since the grid has no column for it.
            if (AdjustHelper.isHasInternalCompany(getModelId(), datasetId)) {
                commandInfo.addFilter(SysDimensionEnum.InternalCompany.getNumber(), new String[]{"ICNone"});
            }


            // Adds each returned cell's amount into every allAdjustData entry that
            // addOlapBudgetData matches to it.
            this.addOlapBudgetData(commandInfo, allAdjustData, datasetId);
        }


        //设置预算数
        Iterator allDataIterator = allAdjustData.entrySet().iterator();
        while (allDataIterator.hasNext()) {
            Map.Entry<String, Object> rowVals = (Map.Entry) allDataIterator.next();
            Pair<Integer, BigDecimal> rowVal = (Pair<Integer, BigDecimal>) rowVals.getValue();

            String dimsKey = rowVals.getKey();
            // The key begins with the period number, which is mapped to its 1-based position in
            // periodNums to choose the field. Example: periodNums [P1, P2] and key
            // "P2!!E1!!A1!!M1" stored for row 3 write into adjbudgetdata2 on row 3.
            String periodNum = dimsKey.substring(0, dimsKey.indexOf("!!"));
            int periodIndex = periodNums.indexOf(periodNum) + 1;
            getModel().setValue("adjbudgetdata" + periodIndex, rowVal.getValue(), rowVal.getKey().intValue());
        }

        // Each balance is matched against the remaining CompareDataPojo entries. Every match
        // writes adjbudgetbalanceN, where N comes from the pojo's period, and is removed so it
        // cannot be filled twice. A null balance is written as zero.
        if (Boolean.parseBoolean(getPageCache().get("isShowBudgetBalance"))) {
            List<CompareDataPojo> compareDataPojoList = this.getCompareDataList(beginRowNum, endRowNum, true);
            Collection<IBudgetBalance> budgetBalances = this.queryBudgetBalance(beginRowNum, endRowNum, true, compareDataPojoList, this.getFormType());
            Iterator balanceIterator = budgetBalances.iterator();
            while (balanceIterator.hasNext()) {
                IBudgetBalance budgetBalance = (IBudgetBalance) balanceIterator.next();
                if (CollectionUtils.isNotEmpty(compareDataPojoList)) {
                    Iterator<CompareDataPojo> iterator = compareDataPojoList.iterator();
                    while (iterator.hasNext()) {
                        CompareDataPojo compareDataPojo = iterator.next();
                        if (AdjustHelper.isDimMemberSame(budgetBalance, compareDataPojo, getCustomDimsInfoCache())) {
                            String periodNum = compareDataPojo.getPreiod();
                            int periodIndex = periodNums.indexOf(periodNum) + 1;
                            BigDecimal balance = budgetBalance.getBalance();
                            if (balance == null) {
                                balance = BigDecimal.ZERO;
                            }
                            getModel().setValue("adjbudgetbalance" + periodIndex, balance, compareDataPojo.getRow());
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }


    /**
     * 获取所有不重复的，调整的维度数据
     *
     * @param customDims     自定义维度信息
     * @param periodNums     期间编码
     * @param beginRowNum    开始行
     * @param endRowNum      结束行
     * @return               所有行数据存入这里
     */
    private Map<String, Object> getAllAdjustData(DynamicInfoCollection customDims, List<Object> periodNums, int beginRowNum, int endRowNum) {

        List<String> rowDimNumList = new ArrayList<>(16);
        for (int i = beginRowNum; i < endRowNum; i++) {
            DynamicObject rowObj = getModel().getEntryRowEntity("entryentity", i);
            Long adjAccountId = rowObj.getLong("adjaccount.id");
            Long datasetId = AdjustHelper.getDatasetId(adjAccountId);
            DynamicInfoCollection rowCustomDim = AdjustHelper.getRowCustomDimInfo(customDims, getModelId(), datasetId);

            // 1、下列维度都选择了才算完整：预算组织、预算科目、度量、自定义维度
            // 2、生成一条只有维度成员和行号的数据，用于取重
            List<Object> customDimKeys = rowCustomDim.getAllValOfOneProp("controlkey");
            // For each row, appends the member number of each dimension key, followed by "!!", and
            // finally the row index. Custom keys count only when this row's dataset uses them. If
            // any required field is empty, isCompleted turns false and the row is not added.
            StringBuilder numStr = new StringBuilder();
            boolean isCompleted = true;
            Iterator entryKeyIterator = entryEntityKeys.iterator();
            while (entryKeyIterator.hasNext()) {
                String key = (String) entryKeyIterator.next();
                // A non-custom key is always required. A custom key is required only when its
                // "adj" form is among the row's control keys, so unused custom columns never block
                // a row.
                if (customDimKeys.contains("adj" + key) || !key.contains("custom")) {
                    DynamicObject f7Val = rowObj.getDynamicObject("adj" + key);
                    if (f7Val != null) {
                        numStr.append(f7Val.getString("number")).append("!!");
                    } else {
                        isCompleted = false;
                        break;
                    }
                }
            }

            // The row index is appended last, so the key can later be split at the last "!!".
            // Example: row 4 with E1, A1, M1 and C1 gives "E1!!A1!!M1!!C1!!4".
            numStr.append(i);
            if (isCompleted) {
                rowDimNumList.add(numStr.toString());
            }
            numStr.setLength(0);
        }

        // key=期间!!维度成员!!...
        Map<String, Object> allAdjustData = new HashMap<>(16);
        Iterator rowDimIterator = rowDimNumList.iterator();
        while (rowDimIterator.hasNext()) {
            String rowDimNumStr = (String) rowDimIterator.next();
            // Separates the member part from the trailing row index. Neither part may contain "!!"
            // beyond the separators that were added, or the split shifts.
            int signIndex = rowDimNumStr.lastIndexOf("!!");
            String membNumStr = rowDimNumStr.substring(0, signIndex);
            String rowIndex = rowDimNumStr.substring(signIndex + "!!".length());
            Iterator periodIterator = periodNums.iterator();

            while (periodIterator.hasNext()) {
                Object periodNum = periodIterator.next();
                // Produces one zero-valued entry per selected period. Example: periods [P1, P2]
                // and "E1!!A1!!M1!!4" give "P1!!E1!!A1!!M1" and "P2!!E1!!A1!!M1", each mapped to
                // Pair(4, 0). When two rows have the same members, the later row overwrites the
                // earlier one in the HashMap, so only the last row receives the amount.
                allAdjustData.put(periodNum + "!!" + membNumStr, new Pair<>(Integer.parseInt(rowIndex), BigDecimal.ZERO));
            }
        }

        return allAdjustData;
    }


    /**
     * When the bill is opened and its header is complete, refreshes the saved detail rows from
     * current OLAP data. Bills in PASS or DISCARD status are left untouched. It rewrites
     * budgetdata and finaldata where the budget differs and, if enabled, fills budgetbalance.
     */
    public void updateDataAfterOpen() {
        if (this.billHeadOver()) {
            IDataModel dataModel = this.getModel();
            String billStatus = (String) dataModel.getValue("billstatus");
            // Only a bill that is neither approved nor discarded has its saved amounts
            // recalculated.
            if (!AdjustBillStateEnum.PASS.getShortNumber().equals(billStatus) && !AdjustBillStateEnum.DISCARD.getShortNumber().equals(billStatus)) {
                DynamicObjectCollection entityRows = dataModel.getEntryEntity("adjdetailentity");
                Map<String, Object> rowMembsValInfo = new HashMap<>(entityRows.size());

                // BudgetPeriod is put in front for selectAdjustData only, so its keys start with
                // the period just as OLAP cell keys grouped by BudgetPeriod do. It is removed
                // straight after, so the filter loop below and every other method see the original
                // list.
                entryEntityKeys.add(0, SysDimensionEnum.BudgetPeriod.getNumber()); //为查询分组加入期间维度
                this.selectAdjustData(entityRows, rowMembsValInfo);
                entryEntityKeys.remove(0);
                if (!rowMembsValInfo.isEmpty()) {
                    //查询维度的所有成员
                    List<String> headDimKeys = new ArrayList<>(16);
                    Collections.addAll(headDimKeys, "DataType", "Version", "BudgetPeriods", "ChangeType", "Currency");
                    Map<String, Set<String>> allDimMembNums = new HashMap<>(16);
                    QFBuilder qfBuilder = new QFBuilder("model", "=", getModelId());
                    // Gathers the header member numbers once; they filter every per-combination
                    // query below.
                    this.setHeadDimNumbers(headDimKeys, allDimMembNums, qfBuilder);

                    DynamicInfoCollection customDims = this.getCustomDimsInfoCache();
                    int beginRowNum = 0;
                    int endRowNum = entityRows.size();
                    //保存行数据的维度，用于取重，
                    Set<String> rowDims = new HashSet<>(16);
                    // Same per-combination querying as changeBudgetDataForRow, but it reads the
                    // unprefixed fields of the saved detail rows and queries every row.
                    for (int i = beginRowNum; i < endRowNum; i++) {
                        DynamicObject rowObj = this.getModel().getEntryRowEntity("adjdetailentity", i);

                        String entityNumber = rowObj.getString("entity.number");
                        String accountNumber = rowObj.getString("account.number");
                        String metricNumber = rowObj.getString("metric.number");

                        //校验维度值，三个维度都不能有空值
                        if (StringUtils.isEmpty(entityNumber) || StringUtils.isEmpty(accountNumber) || StringUtils.isEmpty(metricNumber))
                            continue;
                        Map<String, String> sysDimMap = new HashMap<>(3);
                        sysDimMap.put(SysDimensionEnum.Entity.getNumber(), entityNumber);
                        sysDimMap.put(SysDimensionEnum.Account.getNumber(), accountNumber);
                        sysDimMap.put(SysDimensionEnum.Metric.getNumber(), metricNumber);

                        //取重
                        StringBuilder currRowDims = new StringBuilder();
                        currRowDims.append(entityNumber).append("!!").append(accountNumber).append("!!").append(metricNumber);

                        // 添加自定义维度
                        Long adjAccountId = rowObj.getLong("account.id");
                        Long datasetId = AdjustHelper.getDatasetId(adjAccountId);
                        DynamicInfoCollection customDimRow = AdjustHelper.getRowCustomDimInfo(customDims, getModelId(), datasetId);
                        List<Object> customDimCtlKeys = customDimRow.getAllValOfOneProp("controlkey");

                        if (customDimCtlKeys != null && customDimCtlKeys.size() > 0) {
                            Iterator ctlKeyIterator = customDimCtlKeys.iterator();
                            while (ctlKeyIterator.hasNext()) {
                                Object customDimKey = ctlKeyIterator.next();
                                // Control keys are stored with the "adj" prefix of the grid. The
                                // saved detail row names the field without it, so the first three
                                // characters are dropped, for example "adjcustomdim2" becomes
                                // "customdim2".
                                String dimKey = customDimKey.toString().substring(3);// 去掉adj前缀
                                String customDimNum = rowObj.getString(dimKey + ".number");
                                currRowDims.append("!!").append(customDimNum);
                            }
                        }

                        // Rows whose entity, account, metric and custom members have already been
                        // queried are skipped. Their periods are covered by the earlier query
                        // because the result is grouped by BudgetPeriod.
                        if (rowDims.contains(currRowDims.toString())) continue;
                        rowDims.add(currRowDims.toString());


                        // 选好的维度，用于查询
                        SelectCommandInfo commandInfo = new SelectCommandInfo();

                        //查询出来按期间分组
                        commandInfo.addDims(new String[]{"BudgetPeriod"});
                        // 查询头成员
                        allDimMembNums.forEach((dimNum, memberNums) -> commandInfo.addFilter(dimNum, memberNums.toArray(new String[1])));
                        commandInfo.addFilter(SysDimensionEnum.AuditTrail.getNumber(), new String[]{ControlParamsSettingUtil.getAuditTrailShow(getModelId(),getFormType(),ModelUtil.isBGModel(getModelId()))});//审计追踪
                        commandInfo.addMeasures(new String[]{FacTabFieldDefEnum.FIELD_MONEY.getField()});

                        // 取行、自定义维度值
                        Iterator entryKeyIterator = entryEntityKeys.iterator();
                        while (entryKeyIterator.hasNext()) {
                            String dimKey = (String) entryKeyIterator.next();
                            // A custom dimension that this row's dataset does not use adds neither
                            // a filter nor a grouping dimension. A used but empty one is also left
                            // out.
                            if (dimKey.startsWith("customdim")) {
                                String customDimKey = "adj" + dimKey;
                                if (customDimCtlKeys != null && !customDimCtlKeys.contains(customDimKey)) {
                                    continue;
                                }
                                String customDimNum = rowObj.getString(dimKey + ".number");
                                if (StringUtils.isNotEmpty(customDimNum)) {
                                    String customDimName = (String) customDimRow.getValOfOnePropByAnotherProp("number", "controlkey", customDimKey);
                                    commandInfo.addFilter(customDimName, new String[]{customDimNum});
                                    commandInfo.addDims(new String[]{customDimName});
                                }
                                continue;
                            }
                            commandInfo.addFilter(dimKey, new String[]{sysDimMap.get(dimKey)});
                            commandInfo.addDims(new String[]{dimKey});

                        }

                        // Applies the same internal company filter to "ICNone" as for grid rows.
                        if (AdjustHelper.isHasInternalCompany(getModelId(), datasetId)) {
                            commandInfo.addFilter(SysDimensionEnum.InternalCompany.getNumber(), new String[]{"ICNone"});
                        }

                        this.addOlapBudgetData(commandInfo, rowMembsValInfo, datasetId);
                    }

                    //设置预算数和最终数
                    Iterator valueIterator = rowMembsValInfo.values().iterator();
                    while (valueIterator.hasNext()) {
                        Pair<Integer, BigDecimal> vals = (Pair<Integer, BigDecimal>) valueIterator.next();
                        DynamicObject entityObj = entityRows.get(vals.getKey());
                        BigDecimal budgetData = entityObj.getBigDecimal("budgetdata");
                        // The pair's value is the OLAP total plus the adjustdata of any later rows
                        // that repeated the same key in selectAdjustData. If that value differs
                        // from the stored budget, finaldata becomes adjustdata plus the new value
                        // and budgetdata is replaced. Example: budgetdata 100, adjustdata 20 and
                        // an OLAP total of 150 give finaldata 170 and budgetdata 150. budgetdata
                        // must not be null, because equals is called on it.
                        if (!budgetData.equals(vals.getValue())) {
                            BigDecimal adjustData = entityObj.getBigDecimal("adjustdata");
                            entityObj.set("finaldata", adjustData.add(vals.getValue()));  //最终数=预算数+调整数
                            entityObj.set("budgetdata", vals.getValue());
                        }
                    }

                    //设置预算余额
                    if (Boolean.parseBoolean(getPageCache().get("isShowBudgetBalance"))) {
                        // Balances are matched to detail rows by their dimension members. Each
                        // balance fills at most one row because of the break, and a matched pojo
                        // is removed so no row is filled twice.
                        List<CompareDataPojo> compareDataPojoList = this.getCompareDataList(0, entityRows.size(), false);
                        Collection<IBudgetBalance> budgetBalances = this.queryBudgetBalance(0, entityRows.size(), false, compareDataPojoList, this.getFormType());
                        Iterator balanceIterator = budgetBalances.iterator();
                        while (balanceIterator.hasNext()) {
                            IBudgetBalance budgetBalance = (IBudgetBalance) balanceIterator.next();
                            if (CollectionUtils.isNotEmpty(compareDataPojoList)) {
                                Iterator<CompareDataPojo> iterator = compareDataPojoList.iterator();
                                while (iterator.hasNext()) {
                                    CompareDataPojo compareDataPojo = iterator.next();
                                    if (AdjustHelper.isDimMemberSame(budgetBalance, compareDataPojo, getCustomDimsInfoCache())) {
                                        BigDecimal balance = budgetBalance.getBalance();
                                        if (balance == null) {
                                            balance = BigDecimal.ZERO;
                                        }
                                        DynamicObject entityObj = entityRows.get(compareDataPojo.getRow());
                                        entityObj.set("budgetbalance", balance);
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sets up the custom dimension columns of the grid. All twenty start hidden, and those in the
     * cached custom dimension info are relabelled and shown. Per row, a column is editable only
     * when the row account's dataset has a non-preset dimension with that info's id; otherwise it
     * is locked and cleared. Rows without an account keep their state.
     */
    public void buildCustomDimInfo() {
        IFormView formView = this.getView();
        // 1、所有自定义维度字段隐藏
        formView.setVisible(false, "adjcustomdim1", "adjcustomdim2", "adjcustomdim3", "adjcustomdim4", "adjcustomdim5", "adjcustomdim6", "adjcustomdim7", "adjcustomdim8", "adjcustomdim9", "adjcustomdim10", "adjcustomdim11", "adjcustomdim12", "adjcustomdim13", "adjcustomdim14", "adjcustomdim15", "adjcustomdim16", "adjcustomdim17", "adjcustomdim18", "adjcustomdim19", "adjcustomdim20");

        // 2、根据自定义维度信息，设置显示标题及是否可编辑
        DynamicInfoCollection customDimInfo = getCustomDimsInfoCache();
        // With no custom dimensions every custom column stays hidden, but the empty info is still
        // written to the page cache below.
        if (!customDimInfo.isEmpty()) {
            IDataModel dataModel = getModel();
            int rowCounts = this.getModel().getEntryRowCount("entryentity");
            EntryGrid grid = this.getControl("entryentity");
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            IModelCacheHelper modelCacheHelper = getModelCache(getModelId());
            Iterator infoIterator = customDimInfo.getValues().iterator();
            while (infoIterator.hasNext()) {
                DynamicInfoCollection.InfoObject info = (DynamicInfoCollection.InfoObject) infoIterator.next();
                String controlKey = (String) info.getValueByPropName("controlkey");
                String id = (String) info.getValueByPropName("id");
                String name = (String) info.getValueByPropName("name");
                grid.setColumnProperty(controlKey, "header", new LocaleString(name));
                formView.setVisible(true, controlKey);
                // Each row is evaluated separately, because rows with different accounts can
                // belong to different datasets that use different custom dimensions.
                for (int i = 0; i < rowCounts; i++) {
                    DynamicObject rowObj = entryEntity.get(i);
                    String adjAccountId = rowObj.getString("adjaccount.id");
                    if (!StringUtils.isEmpty(adjAccountId)) {
                        Long datasetId = AdjustHelper.getDatasetId(Long.valueOf(adjAccountId));
                        List<Dimension> dimensions = modelCacheHelper.getDimensionList(datasetId);
                        List<String> ids = new ArrayList<>();
                        Iterator dimensionIterator = dimensions.iterator();
                        while (dimensionIterator.hasNext()) {
                            Dimension dimension = (Dimension) dimensionIterator.next();
                            // Preset dimensions are excluded, so only the dataset's own custom
                            // dimensions are compared with the info id.
                            if (!dimension.isPreset()) {
                                ids.add(String.valueOf(dimension.getId()));
                            }
                        }
                        // Clearing the value together with locking the cell ensures that a row
                        // never keeps a member of a dimension its dataset does not use.
                        if (!ids.contains(id)) {
                            formView.setEnable(false, i, new String[]{controlKey});
                            dataModel.setValue(controlKey, null, i);
                        } else {
                            formView.setEnable(true, i, new String[]{controlKey});
                        }
                    }
                }
            }
        }
        // Stores the info as a Base64 string under "customDimsInfoCache", which is the cache that
        // getCustomDimsInfoCache users read.
        getPageCache().put("customDimsInfoCache", SerializationUtils.serializeToBase64(customDimInfo));
    }


    /**
     * 汇总行数据的维度成员组合（key=期间!!维度成员!!..., value=行号与金额）
     *
     * @param entityObjs       要查询的行数据
     * @param allAdjustData    allAdjustData容器
     */
    private void selectAdjustData(DynamicObjectCollection entityObjs, Map<String, Object> allAdjustData) {

        // 取数时不判断调整科目是哪个科目，只记录所有维度成员，后续取olap的数时再判断

        DynamicInfoCollection customDims = getCustomDimsInfoCache();
        // Uses the custom dimensions of the whole model, not per dataset. This means the same
        // custom key set applies to every detail row.
        List<Object> customDimKeys = customDims.getAllValOfOneProp("controlkey");

        // 取行数据，存入allAdjustData
        int index = 0;
        // index counts every detail row, including skipped ones, so each Pair key stays equal to
        // that row's position in entityObjs, which updateDataAfterOpen relies on.
        StringBuilder sb = new StringBuilder();

        Iterator entityIterator = entityObjs.iterator();
        while (entityIterator.hasNext()) {
            DynamicObject entityObj = (DynamicObject) entityIterator.next();
            Iterator entryKeyIterator = entryEntityKeys.iterator();
            while (true) {
                if (entryKeyIterator.hasNext()) {
                    String key = (String) entryKeyIterator.next();
                    String membNum;
                    // System keys, including the BudgetPeriod put in front by the caller, are
                    // required. An empty one drops the row but still advances index.
                    if (!key.startsWith("customdim")) {
                        DynamicObject f7Val = entityObj.getDynamicObject(key);
                        if (f7Val == null) {
                            sb.setLength(0);
                            ++index;
                            break;
                        }
                        membNum = f7Val.getString("number");
                        sb.append(membNum);
                        sb.append("!!");
                        continue;
                    }
                    // An empty value in a used custom dimension is left out of the key. A custom
                    // key whose "adj" form is not in customDimKeys falls through to finish the
                    // key, so key building stops at the first such key in list order.
                    if (customDimKeys.contains("adj" + key)) {
                        DynamicObject f7Val = entityObj.getDynamicObject(key);
                        if (f7Val == null) {
                            continue;
                        }
                        membNum = f7Val.getString("number");
                        sb.append(membNum);
                        sb.append("!!");
                        continue;
                    }
                }
                // Drops the trailing "!!". Example: "P1!!E1!!A1!!M1!!C1!!" becomes
                // "P1!!E1!!A1!!M1!!C1".
                String membNumStr = sb.substring(0, sb.length() - 2);
                Object val = allAdjustData.get(membNumStr);
                // The first row with a key gets Pair(its index, 0). A later row with the same key
                // adds its nonzero adjustdata to that pair instead of creating its own, so amounts
                // pile up on the first row's entry.
                if (val != null) {
                    BigDecimal adjustData = entityObj.getBigDecimal("adjustdata");
                    if (!adjustData.equals(BigDecimal.ZERO)) {
                        ((Pair) val).setValue(((BigDecimal) ((Pair) val).getValue()).add(adjustData));
                    }
                } else {
                    allAdjustData.put(membNumStr, new Pair(index, BigDecimal.ZERO));
                }
                sb.setLength(0);
                ++index;
                break;
            }
        }
    }


    /**
     * 从olap取数，加到allAdjustData
     *
     * @param commandInfo      查询预算数的必要参数
     * @param allAdjustData    allAdjustData容器，存放（key=期间!!维度成员!!..., value=行号与金额）
     * @param datasetId        数据集ID
     */
    private void addOlapBudgetData(SelectCommandInfo commandInfo, Map<String, Object> allAdjustData, Long datasetId) {

        // Runs one OLAP read for a single dataset. It then compares every returned cell with every
        // map entry, so the cost grows with cells times entries.
        IOlapServiceCaller caller = new OlapServiceCaller();
        IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(getModelId());
        Map<String, Long> viewIds = BusinessModelServiceHelper.getViewIds(getBizModelId());
        IKDOlapRequest request = KDOlapRequestUtils.of(modelCacheHelper, this.getModelId(), this.getBizModelId(), datasetId, (Long) null, commandInfo, viewIds);
        // Asks for all data and skips read-permission checks, so the amounts do not depend on the
        // user's read rights on the members involved.
        request.getProperties().setPropertyValue("DATA_GET_ALL", KDValue.TRUE);
        request.getProperties().setPropertyValue("IGNORE_PERM_READ", KDValue.TRUE);
        List<IKDCell> olapData = caller.get(request);

        Iterator cellIterator = olapData.iterator();
        while (cellIterator.hasNext()) {
            IKDCell kdCell = (IKDCell) cellIterator.next();
            Iterator entryIterator = allAdjustData.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<String, Object> entry = (Map.Entry<String, Object>) entryIterator.next();
                // 判断期间、维度成员编码是否相同
                if (!isSameDims(kdCell.getMeta().getNumber(), entry.getKey())) continue;
                // A cell may match several entries and several cells may match one entry; every
                // match is added, not overwritten.
                Pair<Integer, BigDecimal> rowVal = (Pair<Integer, BigDecimal>) entry.getValue();

                // A cell without a decimal value is read as text and converted. Empty text counts
                // as zero, while non-numeric text makes the BigDecimal constructor throw
                // NumberFormatException.
                BigDecimal budget = kdCell.getValue().getDecimal();
                if (budget == null) {
                    String budgetStr = kdCell.getValue().getString();
                    if (StringUtils.isNotEmpty(budgetStr)) {
                        budget = new BigDecimal(budgetStr);
                    } else {
                        budget = BigDecimal.ZERO;
                    }
                }

                rowVal.setValue(rowVal.getValue().add(budget));
            }
        }
    }


    /**
     * Records which grid rows are fully filled in. A row counts when its account and the account's
     * dataset resolve to nonzero ids and every system dimension and every custom dimension its
     * dataset uses has a value. An empty grid leaves the cached state untouched.
     */
    public void checkRowsCompleted() {
        DynamicInfoCollection customDims = this.getCustomDimsInfoCache();
        DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");

        if (!rows.isEmpty()) {
            // 1、寻找哪些行已完整
            Set<Integer> rowNums = new HashSet<>(rows.getRowCount());
            for (int i = 0; i < rows.size(); i++) {
                Long accountId = rows.get(i).getLong("adjaccount.id");
                Long datasetId = AdjustHelper.getDatasetId(accountId);
                DynamicInfoCollection rowCustomDims = AdjustHelper.getRowCustomDimInfo(customDims, getModelId(), datasetId);
                List<Object> customDimKeys = rowCustomDims.getAllValOfOneProp("controlkey");

                boolean completed = true;
                // A row without an account or a dataset is never complete, so it is not registered
                // even if other fields are set.
                if (accountId != 0 && datasetId!=0) {
                    Iterator entryKeyIterator = entryEntityKeys.iterator();

                    while (entryKeyIterator.hasNext()) {
                        String key = (String) entryKeyIterator.next();
                        key = "adj" + key;
                        // Every system dimension must be set; an unused custom dimension is
                        // ignored.
                        if ((!key.contains("customdim") || customDimKeys.contains(key)) && rows.get(i).get(key) == null) {
                            completed = false;
                            break;
                        }
                    }

                    if (completed) {
                        rowNums.add(i);
                    }
                }
            }

            // If no row is complete, "CompletedRowNum" in the page cache is set to null rather
            // than left with old row numbers.
            if (!rowNums.isEmpty()) {
                // 2、登记完整行
                this.updateCompletedRowNum(false, false, rowNums.toArray(new Integer[]{}));
            } else {
                getPageCache().put("CompletedRowNum", null);
            }
        }
    }


    /**
     * Appends to errorInfo the localized name of each dimension that is empty on this row, each
     * followed by the enumeration comma "、". Example: with account and a used custom dimension
     * named X both empty, it appends the account label, then "X、". The rowNum parameter is not
     * read.
     */
    public void setErrorInfoForRowDim(DynamicObject row, StringBuilder errorInfo, DynamicInfoCollection customDims, int rowNum) {
        Iterator entryKeyIterator = entryEntityKeys.iterator();
        while (entryKeyIterator.hasNext()) {
            String dimKey = (String) entryKeyIterator.next();

            // The account, dataset and custom dimension lookups are repeated for every dimension
            // key, although they do not change within this call.
            Long accountId = row.getLong("adjaccount.id");
            Long datasetId = AdjustHelper.getDatasetId(accountId);
            DynamicInfoCollection rowCustomDims = AdjustHelper.getRowCustomDimInfo(customDims, getModelId(), datasetId);
            List<Object> customDimsCtrlKeys = rowCustomDims.getAllValOfOneProp("controlkey");

            dimKey = "adj" + dimKey;
            Object val = row.get(dimKey);
            if (val == null) {
                // The keys carry the "adj" prefix here, so "adjEntity" matches "Entity". Empty
                // custom dimensions are reported only when the row's dataset uses them.
                if (dimKey.contains("Entity")) {
                    errorInfo.append(ResManager.loadKDString("预算组织、", "OverallBudgetAdjustPlugin_4",
                            "epm-eb-formplugin", new Object[0]));
                } else if (dimKey.contains("Account")) {
                    errorInfo.append(ResManager.loadKDString("预算科目、", "OverallBudgetAdjustPlugin_5",
                            "epm-eb-formplugin", new Object[0]));
                } else if (dimKey.contains("Metric")) {
                    errorInfo.append(ResManager.loadKDString("度量、", "OverallBudgetAdjustPlugin_6",
                            "epm-eb-formplugin", new Object[0]));
                } else if (customDimsCtrlKeys.contains(dimKey)) {
                    Object customDimName = rowCustomDims.getValOfOnePropByAnotherProp("name", "controlkey", dimKey);
                    errorInfo.append(customDimName).append('、');
                }
            }
        }
    }


    /**
     * For a saved bill with an adjustment rule, reloads the rule under the same user assignment
     * filter as the picker. If the rule is disabled, or the user no longer matches it, the header
     * fields are locked and a tip explains that the bill can only be viewed. Project import is
     * then disabled in every case. Bills with no rule return early and keep project import as it
     * was.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        super.setEntryEntityNewAddUserDefinedDimNoneMember();
        String billStatus = (String) getModel().getValue("billstatus");
        if (AdjustBillStateEnum.SAVE.getShortNumber().equals(billStatus)) {
            Long adjustRuleId = this.getAdjustRuleId();
            if (adjustRuleId == 0L) {
                return;
            }
            QFBuilder qb = new QFBuilder("id", "=", adjustRuleId);
            qb.add(new QFilter("assigntype", "=", "0").or(new QFilter("userid", "like", "%" + UserUtils.getUserId() + "%")));
            DynamicObject adjustRule = BusinessDataServiceHelper.loadSingleFromCache("bgm_adjustrule", "billno,rulestate", qb.toArray());
            if (adjustRule != null) {
                String ruleCode = adjustRule.getString("billno");
                boolean ruleState = adjustRule.getBoolean("rulestate");
                if (!ruleState) {
                    getView().setEnable(false, new String[]{"bizmodel", "adjustrule", "budgetperiods", "version", "datatype", "changetype", "currency", "adjustinfoap"});
                    getView().showTipNotification(ResManager.loadResFormat("调整规则%1被禁用，只能查看当前表单",
                            "OverallBudgetAdjustPlugin_new_03", "epm-eb-formplugin", ruleCode));
                }
            } else {
                // A null load result means the rule does not exist or is not assigned to this
                // user, so both cases show the same "user does not match" tip.
                getView().setEnable(false, "bizmodel", "adjustrule", "budgetperiods", "version", "datatype", "changetype", "currency", "adjustinfoap");
                getView().showTipNotification(ResManager.loadKDString("当前用户与调整规则不匹配，只能查看当前表单", "OverallBudgetAdjustPlugin_9",
                        "epm-eb-formplugin", new Object[0]));
            }
            getView().setEnable(false, new String[]{"projectimport"});
        }

    }


    /**
     * Returns the detail entries of the selected adjustment rule. It returns null when no rule is
     * selected or the rule cannot be loaded, which callers treat as no restriction.
     */
    public DynamicObjectCollection getAdjustRuleInfo() {
        Object adjustrule = getModel().getValue("adjustrule");
        if (adjustrule == null) {
            return null;
        }
        QFilter qFilter = new QFilter("id", "=", ((DynamicObject) adjustrule).getLong("id"));
        DynamicObject adjustRule = BusinessDataServiceHelper.loadSingleFromCache("bgm_adjustrule",
                new QFilter[]{qFilter});
        return adjustRule == null ? null : adjustRule.getDynamicObjectCollection("entryentity");
    }


    /**
     * Reports whether the dimension's None member may be used on this row. It returns true when
     * the rule has no details or the dimension is unrestricted (null). Otherwise the allowed set
     * must contain the dimension number followed by "None".
     */
    public boolean judgeNeedPresetDefined(String propName, int row, DynamicObjectCollection ruleDetailList) {
        if (ruleDetailList == null || ruleDetailList.size() == 0) {
            return true;
        }
        Set<String> dimMemNums = getRuleDimMembers(ruleDetailList, propName, row);
        return dimMemNums != null ? dimMemNums.contains(getCurrentDimNum(propName) + "None") : true;
    }


    /**
     * Handles the answers to two confirmations. For "adjustrule", Yes copies the rule's header
     * values and clears the grid, while No restores the previous rule. For "bizModelChange", Yes
     * resets the grid and custom columns and picks a default rule, while No restores the previous
     * business model.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        if ("adjustrule".equals(callBackId)) {
            if (MessageBoxResult.Yes == result) {
                // When the rule field was cleared, id 0 is queried, which finds nothing and leads
                // into the clearing branch.
                QFBuilder qb = new QFBuilder("id", "=", getModel().getValue("adjustrule") == null ?
                        0L :
                        ((DynamicObject) getModel().getValue("adjustrule")).getLong("id"));
                DynamicObject adjustRule = BusinessDataServiceHelper.loadSingleFromCache("bgm_adjustrule",
                        "datatype,changetype,currency,budgetperiods",
                        qb.toArray());
                // With no rule, data type, change type, currency and periods are cleared and
                // project import is enabled again. With a rule, its values are copied over and
                // project import is disabled. Either way the grid rows are deleted, because they
                // may no longer fit.
                if (adjustRule == null) {
                    getModel().setValue("datatype", null);
                    getModel().setValue("changetype", null);
                    getModel().setValue("currency", null);
                    getModel().setValue("budgetperiods", null);
                    getView().setEnable(true, new String[]{"projectimport"});
                    getModel().deleteEntryData("entryentity");
                    return;
                }
                getModel().setValue("datatype", adjustRule.get("datatype"));
                getModel().setValue("changetype", adjustRule.get("changetype"));
                getModel().setValue("currency", adjustRule.get("currency"));
                getModel().setValue("budgetperiods", adjustRule.get("budgetperiods"));
                getView().setEnable(false, new String[]{"projectimport"});
                getModel().deleteEntryData("entryentity");
            } else {
                // The old rule id saved in the page cache is put back between beginInit and
                // endInit, so it is set as initialisation data and not as a user edit. updateView
                // then shows the restored value.
                getModel().beginInit();
                String oldRuleId = getPageCache().get("oldRuleId");
                if (StringUtils.isNotEmpty(oldRuleId)) {
                    this.getModel().setValue("adjustrule", IDUtils.toLong(oldRuleId));
                } else {
                    getModel().setValue("adjustrule", null);
                }
                getModel().endInit();
                getView().updateView("adjustrule");
            }
        } else if ("bizModelChange".equals(callBackId)) {
            // Clears the grid and the completed-row cache and sets "rowNumChangedCache". Custom
            // columns are rebuilt before the default rule is chosen, because the new business
            // model can use different custom dimensions.
            if (MessageBoxResult.Yes == result) {
                getModel().deleteEntryData("entryentity");
                getPageCache().remove("CompletedRowNum");
                getPageCache().put("rowNumChangedCache", "true");
                this.buildCustomDimInfo(); //控制自定义维度列
                this.setAdjustRuleMember(getModelId()); //设置调整规则
            } else {
                getModel().beginInit();
                Long oldBizModel = IDUtils.toLong(getPageCache().get("oldBizModel"));
                getModel().setValue("bizmodel", oldBizModel);
                getModel().endInit();
                getView().updateView("bizmodel");
            }
        }
    }


    /**
     * 设置调整规则
     * @param modelId 模型
     */
    public void setAdjustRuleMember(Long modelId) {
        // Uses the same conditions as the adjustment rule picker in beforeF7Select: model,
        // business model, enabled state, bill type and user assignment.
        QFBuilder qb = new QFBuilder("model", "=", modelId);
        qb.add(new QFilter("bizmodel", "=", getBizModelId()));
        qb.add(new QFilter("rulestate", "=", "1"));
        qb.add(new QFilter("billtype", "=", "0").or(new QFilter("billtype", "=", this.getFormType())));
        qb.add(new QFilter("assigntype", "=", "0").or(new QFilter("userid", "like", "%" + UserUtils.getUserId() + "%")));
        // Sorted by modifydate descending, so the most recently modified qualifying rule becomes
        // the default.
        DynamicObject[] adjustRuleList = BusinessDataServiceHelper.load("bgm_adjustrule", "id,datatype,changetype,currency,budgetperiods", qb.toArray(), "modifydate desc");
        if (adjustRuleList != null && adjustRuleList.length > 0) {
            DynamicObject memberObj = adjustRuleList[0];
            // The rule id is set between beginInit and endInit so that it is recorded as
            // initialisation data. The header values that follow are set normally.
            getModel().beginInit();
            getModel().setValue("adjustrule", memberObj.get("id"));
            getModel().endInit();
            getView().setEnable(false, new String[]{"projectimport"});
            if (memberObj.get("datatype") != null) {
                getModel().setValue("datatype", memberObj.get("datatype"));
            }
            if (memberObj.get("changetype") != null) {
                getModel().setValue("changetype", memberObj.get("changetype"));
            }
            if (memberObj.get("currency") != null) {
                getModel().setValue("currency", memberObj.get("currency"));
            }
            // Only non-empty rule values overwrite the header. Budget periods, once copied, are
            // followed by budgetPeriodChange.
            DynamicObjectCollection budgetperiods = memberObj.getDynamicObjectCollection("budgetperiods");
            if (budgetperiods != null && budgetperiods.size() > 0) {
                getModel().setValue("budgetperiods", budgetperiods);
                budgetPeriodChange();
            }
        } else {
            // With no qualifying rule, the field is emptied and project import becomes available
            // again.
            getModel().beginInit();
            getModel().setValue("adjustrule", null);
            getModel().endInit();
            getView().setEnable(true, new String[]{"projectimport"});
        }
        getView().updateView("adjustrule");
    }


    /**
     * 调整规则过滤
     * @param qFilters       qFilters
     * @param propName       属性标识
     * @param ruleId         调整规则主键ID
     * @param row            行
     * @param datasetList    数据集
     */
    private void setAdjustRuleFilter(List<QFilter> qFilters, String propName, Long ruleId, int row, List<Long> datasetList) {
        // Adds member filters derived from the rule to an F7 list. Header fields are limited to
        // the rule's single member or its periods. Grid fields ("adj" prefix) are limited by
        // getRuleDimMembers, and datasetList collects the rule's dataset ids for the account
        // picker.
        DynamicObject adjustRule = BusinessDataServiceHelper.loadSingle(ruleId, "bgm_adjustrule");
        if (adjustRule != null) {
            // An empty member number on the rule leaves the picker unrestricted for that header
            // field.
            if ("datatype".equals(propName) || "changetype".equals(propName) || "currency".equals(propName)) {
                String number = adjustRule.getString(propName + ".number");
                if (StringUtils.isNotEmpty(number)) {
                    qFilters.add(new QFilter("number", "=", number));
                }
            } else if ("budgetperiods".equals(propName)) {
                DynamicObjectCollection ruleDetailList = adjustRule.getDynamicObjectCollection("budgetperiods");
                if (ruleDetailList != null && ruleDetailList.size() > 0) {
                    Set<Long> periodIds = ruleDetailList.stream().map(dynamicObject -> dynamicObject.getLong("fbasedataid.id")).collect(Collectors.toSet());
                    qFilters.add(new QFilter("id", "in", periodIds));
                }
            } else if (propName.startsWith("adj")) {
                // A rule without detail entries adds no filter for grid fields.
                DynamicObjectCollection ruleDetailList = adjustRule.getDynamicObjectCollection("entryentity");
                if (ruleDetailList == null || ruleDetailList.size() == 0) {
                    return;
                }
                Iterator detailIterator = ruleDetailList.iterator();
                while (true) {
                    while (detailIterator.hasNext()) {
                        DynamicObject ruleDetail = (DynamicObject) detailIterator.next();
                        Long datasetId = ruleDetail.getLong("dataset.id");
                        // A detail row without a dataset empties datasetList. For every field
                        // except Entity the method then returns with no member filter at all. For
                        // Entity the loop continues, so later details can add dataset ids again.
                        if (IDUtils.isNull(datasetId)) {
                            datasetList.clear();
                            if (SysDimensionEnum.Entity.getNumber().equals(getCurrentDimNumber(propName))) {
                                continue;
                            }
                            return;
                        }
                        if (!datasetList.contains(datasetId)) {
                            datasetList.add(datasetId);
                        }
                    }
                    // A null result means at least one relevant detail leaves the dimension open,
                    // so no member filter is added. An empty set adds an "in" filter with no
                    // numbers.
                    Set<String> dimMemNums = this.getRuleDimMembers(ruleDetailList, propName, row);
                    if (dimMemNums != null) {
                        qFilters.add(new QFilter("number", "in", dimMemNums));
                    }
                    break;
                }
            }
        }
    }


    /**
     * 获取调整规则指定维度的成员
     * @param ruleDetailList ruleDetailList
     * @param propName       属性标识
     * @param row            指定行
     * @return member number
     */
    private Set<String> getRuleDimMembers(DynamicObjectCollection ruleDetailList, String propName, int row) {
        // Returns the member numbers allowed for a grid field on a given row, or null when the
        // dimension is unrestricted. dimMemSet collects raw rule entries such as "M1!!2", and
        // dimMemNums receives the expanded member numbers. The rule detail field name is the
        // property name without "adj", for example "adjmetric" becomes "metric".
        Set<String> dimMemSet = new HashSet<>(16);
        Set<String> dimMemNums = new HashSet<>(16);

        IModelCacheHelper modelCacheHelper = this.getModelCache(this.getModelId());
        Dimension dimension = modelCacheHelper.getDimension(this.getCurrentDimNumber(propName));
        String rowAccountMemNum;
        Iterator ruleIterator;
        // For entity, every detail's entity entries are combined. A single detail with no entity
        // list makes the result null, since that detail allows any entity.
        if ("adjentity".equals(propName)) {
            int emptyRuleCount = 0;
            Set<String> entityMemSet = new HashSet<>(16);
            Iterator entityIterator = ruleDetailList.iterator();
            while (entityIterator.hasNext()) {
                DynamicObject ruleDetail = (DynamicObject) entityIterator.next();
                String dimMemberStr = ruleDetail.getString(propName.substring(3));
                if (StringUtils.isEmpty(dimMemberStr)) {
                    emptyRuleCount++;
                    continue;
                }
                String[] dimMemberArr = dimMemberStr.split(";");
                entityMemSet.addAll(Arrays.asList(dimMemberArr));
            }

            if (emptyRuleCount > 0) {
                return null;
            } else {
                dimMemSet.addAll(entityMemSet);
            }
        } else if ("adjaccount".equals(propName)) {
            // Accounts depend on the row's entity, so the work is handed to getAllAccountNumber.
            DynamicObject rowObj = getModel().getEntryRowEntity("entryentity", row);
            String rowEntityMemNum = rowObj.getString("adjentity.number");
            return this.getAllAccountNumber(rowEntityMemNum, ruleDetailList);
        } else {
            // For metric and custom dimensions, a detail applies when the row's account falls
            // within that detail's account ranges. It also applies when the row has no account, or
            // when the detail has no account list. Each applying detail adds its own entries for
            // this field, and one applying detail with none makes the result null.
            DynamicObject rowObj = getModel().getEntryRowEntity("entryentity", row);
            rowAccountMemNum = rowObj.getString("adjaccount.number");
            ruleIterator = ruleDetailList.iterator();
            while (ruleIterator.hasNext()) {
                DynamicObject ruleDetail = (DynamicObject) ruleIterator.next();
                Set<String> accountMemSet = new HashSet<>(16);
                String accountMemberStr = ruleDetail.getString("account");
                if (StringUtils.isNotEmpty(accountMemberStr)) {
                    String[] dimMemberArr = accountMemberStr.split(";");
                    for (String perDimMem : dimMemberArr) {
                        String[] dimMemArr = perDimMem.split("!!");
                        String memNum = dimMemArr[0];
                        // An account entry has the form "number!!scope"; the integer scope is
                        // handed to getMember along with the number. An entry without a second
                        // part throws ArrayIndexOutOfBoundsException, and a non-integer scope
                        // throws NumberFormatException.
                        int memScope = Integer.parseInt(dimMemArr[1]);
                        List<Member> memberList = modelCacheHelper.getMember(SysDimensionEnum.Account.getNumber(), memNum, memScope);
                        if (memberList != null) {
                            List<String> memberNumbers = memberList.stream().map(BaseCache::getNumber).collect(Collectors.toList());
                            accountMemSet.addAll(memberNumbers);
                        }
                    }
                    // If the row's account lies outside this detail's ranges, the detail is
                    // ignored and adds nothing.
                    if (StringUtils.isNotEmpty(rowAccountMemNum)) {
                        if (accountMemSet.contains(rowAccountMemNum)) {
                            String dimMemberStr = ruleDetail.getString(propName.substring(3));
                            if (StringUtils.isEmpty(dimMemberStr)) {
                                return null;
                            }
                            String[] accMemberArr = dimMemberStr.split(";");
                            dimMemSet.addAll(Arrays.asList(accMemberArr));
                        }
                    } else {
                        String dimMemberStr = ruleDetail.getString(propName.substring(3));
                        if (StringUtils.isEmpty(dimMemberStr)) {
                            return null;
                        }
                        String[] accMemberArr = dimMemberStr.split(";");
                        dimMemSet.addAll(Arrays.asList(accMemberArr));
                    }
                } else {
                    String dimMemberStr = ruleDetail.getString(propName.substring(3));
                    if (StringUtils.isEmpty(dimMemberStr)) {
                        return null;
                    }
                    String[] accMemberArr = dimMemberStr.split(";");
                    dimMemSet.addAll(Arrays.asList(accMemberArr));
                }
            }
        }

        // An empty dimMemSet skips expansion and returns an empty, non-null set. Entity entries
        // are expanded by property or member range using the business model's entity view, and all
        // other entries are expanded as "number!!scope".
        if (!dimMemSet.isEmpty()) {
            if (SysDimensionEnum.Entity.getNumber().equals(dimension.getNumber())) {
                Long viewId = modelCacheHelper.getViewByBusModelAndDimNumber(getBizModelId(), SysDimensionEnum.Entity.getNumber());
                MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(getModelId());
                Iterator memSetIterator = dimMemSet.iterator();
                while (memSetIterator.hasNext()) {
                    String dimMem = (String) memSetIterator.next();
                    dimMemNums.addAll(getEntityMemberNumberSet(modelCacheHelper, memberPropCache, dimMem, viewId));
                }
            } else {
                Iterator memSetIterator = dimMemSet.iterator();
                while (memSetIterator.hasNext()) {
                    String dimMemStr = (String) memSetIterator.next();
                    // Example: "C1!!2" is expanded by getMember on the current field's dimension,
                    // with member "C1" and scope 2, and the numbers of the returned members are
                    // added.
                    String[] dimMemArr = dimMemStr.split("!!");
                    String dimMem = dimMemArr[0];
                    int memScope = Integer.parseInt(dimMemArr[1]);
                    List<Member> memberList = modelCacheHelper.getMember(getCurrentDimNumber(propName), dimMem, memScope);
                    if (memberList != null) {
                        List<String> memberNumbers = memberList.stream().map(BaseCache::getNumber).collect(Collectors.toList());
                        dimMemNums.addAll(memberNumbers);
                    }
                }
            }
        }

        return dimMemNums;
    }


    /**
     * 根据调整规则的度量和自定义维度的限制，设置相应值
     * @param e             属性变化参数
     * @param rowNum        行号
     */
    @Override
    public void checkMetricAndCustomDimAfterSetAccount(PropertyChangedArgs e, int rowNum) {

        // After the account changes and a rule is in force, the metric and each custom dimension
        // of the new account's dataset are re-evaluated against the rule. With no rule, or with
        // the account cleared, nothing more happens.
        super.checkMetricAndCustomDimAfterSetAccount(e, rowNum);
        DynamicObjectCollection adjustRuleInfo = this.getAdjustRuleInfo();
        // 当没有调整规则时，下一步
        if (adjustRuleInfo == null) {
            return;
        }

        // Only the first change in the change set is considered.
        Object newValue = e.getChangeSet()[0].getNewValue();
        if (newValue != null) {
            DynamicInfoCollection customDims = this.getCustomDimsInfoCache();
            long accountId = ((DynamicObject) newValue).getLong("id");
            Long datasetId = AdjustHelper.getDatasetId(accountId);
            DynamicInfoCollection rowCustomDims = AdjustHelper.getRowCustomDimInfo(customDims, getModelId(), datasetId);
            List<Object> customDimKeys = rowCustomDims.getAllValOfOneProp("controlkey");
            DynamicObject rowObj = this.getModel().getEntryRowEntity("entryentity", rowNum);

            IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(getModelId());
            // The metric is put in front of the dataset's custom control keys, so it is evaluated
            // by the same loop.
            customDimKeys.add(0, "adjmetric");
            Map<String, Long> dimMemMap = new HashMap<>(16);
            Iterator keyIterator = customDimKeys.iterator();
            // The nested while(true) loops act as one pass over the keys. All collected values are
            // applied only after every key has been evaluated, so the setValue calls cannot affect
            // the evaluation of other keys.
            while (true) {
                while (true) {
                    while (true) {
                        if (!keyIterator.hasNext()) {
                            Iterator mapIterator = dimMemMap.entrySet().iterator();
                            while (mapIterator.hasNext()) {
                                Map.Entry<String, Long> dimMem = (Map.Entry) mapIterator.next();
                                this.getModel().setValue(dimMem.getKey(), dimMem.getValue(), rowNum);
                            }
                            return;
                        }
                        String propName = (String) keyIterator.next();
                        // A null result means the dimension is unrestricted, so that field is
                        // neither filled nor cleared.
                        Set<String> dimMemNums = getRuleDimMembers(adjustRuleInfo, propName, rowNum);
                        if (dimMemNums != null) {
                            List<Long> dimMemIds = new ArrayList<>(16);
                            Iterator numIterator = dimMemNums.iterator();
                            while (numIterator.hasNext()) {
                                String number = (String) numIterator.next();
                                Member member = modelCacheHelper.getMember(this.getCurrentDimNumber(propName), number);
                                // Only leaf members can be set automatically. A number with no
                                // member in the model cache would make member null here.
                                if (member.isLeaf()) {
                                    dimMemIds.add(member.getId());
                                }
                            }
                            // Exactly one allowed leaf is filled in directly. Otherwise a current
                            // value outside the allowed numbers is cleared and an allowed one is
                            // kept. Example: allowed {M1 leaf, M2 parent} gives one leaf, so M1 is
                            // set.
                            if (dimMemIds.size() == 1) {
                                dimMemMap.put(propName, dimMemIds.get(0));
                            } else {
                                // An empty field is left empty when several leaves or none are
                                // allowed.
                                Object rowMember = rowObj.get(propName);
                                if (rowMember != null) {
                                    String number = ((DynamicObject) rowMember).getString("number");
                                    if (!dimMemNums.contains(number)) {
                                        dimMemMap.put(propName, null);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 根据调整规则的表体预算组织限制，清除不符合的表体预算科目
     * @param e            属性变化参数
     * @param propKey      属性标识
     * @param rowNum       要设置的行号
     */
    @Override
    public void checkAccountAfterSetEntity(PropertyChangedArgs e, String propKey, int rowNum) {
        // After the entity changes and a rule is in force, clears the row's account if the rule
        // does not allow that account for the new entity. A row with no account, or a cleared
        // entity, is left as it is.
        super.checkAccountAfterSetEntity(e, propKey, rowNum);
        DynamicObjectCollection adjustRuleInfo = this.getAdjustRuleInfo();
        // 当没有调整规则时，下一步
        if (adjustRuleInfo == null) {
            return;
        }
        DynamicObject rowObj = this.getModel().getEntryRowEntity("entryentity", rowNum);
        String rowAccountMemNum = rowObj.getString("adjaccount.number");
        if (!StringUtils.isEmpty(rowAccountMemNum)) {
            Object newValue = e.getChangeSet()[0].getNewValue();
            if (newValue != null) {
                String entityNumber = ((DynamicObject) newValue).getString("number");
                // A null set means the accounts are unrestricted for this entity, so the account
                // is kept.
                Set<String> accountNumberSet = this.getAllAccountNumber(entityNumber, adjustRuleInfo);
                // 为空表示科目不受限制
                if (accountNumberSet != null && !accountNumberSet.contains(rowAccountMemNum)) {
                    getModel().setValue("adjaccount", null, rowNum);
                }

            }
        }
    }


    /**
     * 根据调整规则，获取表体科目的过滤信息
     * @param entityNumber          表体预算组织
     * @param adjustRuleInfo        调整规则
     * @return                      基于调整规则和表体预算组织配置下的，全部预算科目编码
     */
    private Set<String> getAllAccountNumber(String entityNumber, DynamicObjectCollection adjustRuleInfo) {
        // Builds every account number the rule allows for an entity. A detail applies when it has
        // no entity list, when its entity ranges include the entity, or when entityNumber is
        // empty. An applying detail contributes its account ranges, or all accounts of its dataset
        // when it lists none. Raw entries go into accountSet and expanded numbers into
        // accountNumberSet.
        Set<String> accountSet = new HashSet<>(16);
        Set<String> accountNumberSet = new HashSet<>(16);
        IModelCacheHelper modelCacheHelper = this.getModelCache(getModelId());
        MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(getModelId());
        Long viewId = modelCacheHelper.getViewByBusModelAndDimNumber(getBizModelId(), SysDimensionEnum.Entity.getNumber());
        // No rule means no limit, so null is returned. This check comes after the caches and view
        // id have been fetched.
        if (adjustRuleInfo == null) {
            return null;
        }
        Iterator ruleIterator = adjustRuleInfo.iterator();
        while (ruleIterator.hasNext()) {
            DynamicObject ruleDetail = (DynamicObject) ruleIterator.next();
            Set<String> entityMemSet = new HashSet<>(16);
            String memNum = ruleDetail.getString("entity");
            // Entity entries use the "number!!type[!!scope]" form that getEntityMemberNumberSet
            // understands.
            if (StringUtils.isNotEmpty(memNum)) {
                String[] dimMemberArr = memNum.split(";");
                for (String perDimMem : dimMemberArr) {
                    entityMemSet.addAll(getEntityMemberNumberSet(modelCacheHelper, memberPropCache, perDimMem, viewId));
                }
                // With a given entity, a detail whose ranges do not include it is skipped
                // entirely, so its accounts are not added.
                if (!StringUtils.isEmpty(entityNumber) && !entityMemSet.contains(entityNumber)) {
                    continue;
                }
                String dimMemberStr = ruleDetail.getString("account");
                // A detail without an account list allows every account of its dataset. If it has
                // no dataset either, the whole result becomes null, meaning unrestricted.
                if (StringUtils.isEmpty(dimMemberStr)) {
                    DynamicObject dataset = ruleDetail.getDynamicObject("dataset");
                    if (dataset == null) {
                        return null;
                    }
                    Dimension dimension = modelCacheHelper.getDimension(SysDimensionEnum.Account.getNumber());
                    accountNumberSet.addAll(dimension.getAllMembersByDataSetId(dataset.getLong("id")).stream().map(BaseCache::getNumber).collect(Collectors.toList()));
                } else {
                    String[] accMemberArr = dimMemberStr.split(";");
                    accountSet.addAll(Arrays.asList(accMemberArr));
                }
            } else {
                String dimMemberStr = ruleDetail.getString("account");
                if (StringUtils.isEmpty(dimMemberStr)) {
                    DynamicObject dataset = ruleDetail.getDynamicObject("dataset");
                    if (dataset == null) {
                        return null;
                    }
                    Dimension dimension = modelCacheHelper.getDimension(SysDimensionEnum.Account.getNumber());
                    accountNumberSet.addAll(dimension.getAllMembersByDataSetId(dataset.getLong("id")).stream().map(BaseCache::getNumber).collect(Collectors.toList()));
                } else {
                    String[] accMemberArr = dimMemberStr.split(";");
                    accountSet.addAll(Arrays.asList(accMemberArr));
                }
            }
        }
        // Each "number!!scope" entry is expanded through getMember on the account dimension, and
        // the numbers are added to the accounts already taken from datasets.
        Iterator accountIterator = accountSet.iterator();
        while (accountIterator.hasNext()) {
            String dimMem = (String) accountIterator.next();
            String[] dimMemArr = dimMem.split("!!");
            String memNum = dimMemArr[0];
            int memScope = Integer.parseInt(dimMemArr[1]);
            List<Member> memberList = modelCacheHelper.getMember(this.getCurrentDimNumber("account"), memNum, memScope);
            if (memberList != null) {
                List<String> memberNumbers = memberList.stream().map(BaseCache::getNumber).collect(Collectors.toList());
                accountNumberSet.addAll(memberNumbers);
            }
        }
        return accountNumberSet;
    }


    /**
     * 按属性或成员范围解析预算组织成员
     * @param modelCacheHelper          modelCacheHelper
     * @param memberPropCache           memberPropCache
     * @param dimMem                    预算组织成员范围
     * @param viewId                    viewId
     * @return                          成员编码集合
     */
    private Set<String> getEntityMemberNumberSet(IModelCacheHelper modelCacheHelper, MemberPropCache memberPropCache, String dimMem, Long viewId) {
        // Expands one entity range entry into member numbers. Types other than the Property and
        // Member indexes give an empty set.
        Dimension dimension = modelCacheHelper.getDimension(SysDimensionEnum.Entity.getNumber());
        Set<String> dimMemNums = new HashSet<>(16);
        // Property entries have the form "number!!type". Member entries also need a third part,
        // the integer scope. Without it, indexing dimMemArr[2] throws
        // ArrayIndexOutOfBoundsException.
        String[] dimMemArr = dimMem.split("!!");
        String memNum = dimMemArr[0];
        String type = dimMemArr[1];
        // For a property entry, the property value is looked up under the key "Entity!" plus the
        // number, and every member carrying that value in the entity dimension is returned.
        if (RangeF7PropertyCataEnum.Property.getIndex().equals(type)) {
            CustomPropertyValue propertyValue = memberPropCache.getPropertyValue(SysDimensionEnum.Entity.getNumber() + "!" + memNum);
            dimMemNums.addAll(memberPropCache.getMembersByPropValues(dimension.getId(), propertyValue.getId()));
        } else if (RangeF7PropertyCataEnum.Member.getIndex().equals(type)) {
            // For a member entry, the scope is handed to getMember and the numbers of the returned
            // members are collected.
            int memScope = Integer.parseInt(dimMemArr[2]);
            modelCacheHelper.getMember(SysDimensionEnum.Entity.getNumber(), memNum, memScope).forEach(member -> dimMemNums.add(member.getNumber()));
        }
        return dimMemNums;
    }




    public void showMetricAndCustomDimValue(Long accountId, int rowNum) {

    }

    /**
     * 获取要查询的维度成员，用于查询预算数、余额
     * 明细分录中adj开头的自定义维度标识要去掉前3个字母
     * @param isNew                 是否是新增的行
     * @param beginRowNum           开始行
     * @param endRowNum             结束行
     * @return                      相应行的所有维度，key=dimNum, value=memNum
     */
    public List<Map<String, String>> getDimList(int beginRowNum, int endRowNum, boolean isNew) {

        // Builds one dimension map per cell (dimension number to member number) for the balance
        // query. Grid rows give one map per selected period. Saved detail rows give one map each,
        // with their own period. The header fields model, data type, change type, version and
        // currency must be set, otherwise a NullPointerException is thrown.
        DynamicInfoCollection customDims = getCustomDimsInfoCache();
        String auditTrail = ControlParamsSettingUtil.getAuditTrailShow(getModelId(),getFormType(),ModelUtil.isBGModel(getModelId()));

        Long modelId = ((DynamicObject) getModel().getValue("model")).getLong("id");
        DynamicObject dataTypeObj = (DynamicObject)getModel().getValue("datatype");
        DynamicObject changeTypeObj = (DynamicObject)getModel().getValue("changetype");
        DynamicObject versionObj = (DynamicObject)getModel().getValue("version");
        DynamicObject currencyObj = (DynamicObject)getModel().getValue("currency");
        DynamicObjectCollection periods = (DynamicObjectCollection) getModel().getValue("budgetperiods");

        String dataTypeNumber = dataTypeObj.getString("number");
        String changeTypeNumber = changeTypeObj.getString("number");
        String versionNumber = versionObj.getString("number");
        String currencyNumber = currencyObj.getString("number");

        List<Map<String, String>> dimList = new ArrayList<>(16);

        // Rows are read from beginRowNum up to, but not including, endRowNum, from "entryentity"
        // when isNew and from "adjdetailentity" otherwise.
        for (int i = beginRowNum; i < endRowNum; i++) {
            if (isNew) {
                DynamicObject rowObj = getModel().getEntryRowEntity("entryentity", i);

                Long accountId = rowObj.getLong("adjaccount.id");
                Long datasetId = AdjustHelper.getDatasetId(accountId);
                DynamicInfoCollection rowCustomDims = AdjustHelper.getRowCustomDimInfo(customDims, modelId, datasetId);
                String entityNumber = rowObj.getString("adjentity.number");
                String accountNumber = rowObj.getString("adjaccount.number");
                String metricNumber = rowObj.getString("adjmetric.number");

                // Example: two grid rows and three selected periods give six maps, in row order
                // and then period order.
                for (int j = 0; j < periods.size(); j++) {
                    DynamicObject periodObj = periods.get(j);
                    String periodNumber = periodObj.getString("fbasedataid.number");
                    Map<String, String> dimMap = new HashMap<>(16);
                    dimMap.put(SysDimensionEnum.DataType.getNumber(), dataTypeNumber);
                    dimMap.put(SysDimensionEnum.ChangeType.getNumber(), changeTypeNumber);
                    dimMap.put(SysDimensionEnum.Version.getNumber(), versionNumber);
                    dimMap.put(SysDimensionEnum.Currency.getNumber(), currencyNumber);
                    dimMap.put(SysDimensionEnum.BudgetPeriod.getNumber(), periodNumber);
                    dimMap.put(SysDimensionEnum.Entity.getNumber(), entityNumber);
                    dimMap.put(SysDimensionEnum.Account.getNumber(), accountNumber);
                    dimMap.put(SysDimensionEnum.Metric.getNumber(), metricNumber);
                    dimMap.put(SysDimensionEnum.AuditTrail.getNumber(), auditTrail);

                    // Custom dimensions are keyed by their dimension number, not their control
                    // key, and are added only when the row has a member for them.
                    Iterator customDimIterator = rowCustomDims.getValues().iterator();
                    while (customDimIterator.hasNext()) {
                        DynamicInfoCollection.InfoObject customDim = (DynamicInfoCollection.InfoObject) customDimIterator.next();
                        String controlKey = (String) customDim.getValueByPropName("controlkey");
                        DynamicObject customDimObj = (DynamicObject) rowObj.get(controlKey);
                        if (customDimObj != null) {
                            dimMap.put(customDim.getValueByPropName("number"), customDimObj.getString("number"));
                        }
                    }

                    dimList.add(dimMap);
                }
            } else {
                // Saved detail rows take their period from their own budgetperiod field, not from
                // the header selection.
                DynamicObject rowObj = getModel().getEntryRowEntity("adjdetailentity", i);

                Long accountId = rowObj.getLong("account.id");
                Long datasetId = AdjustHelper.getDatasetId(accountId);
                DynamicInfoCollection rowCustomDims = AdjustHelper.getRowCustomDimInfo(customDims, modelId, datasetId);
                String periodNumber = rowObj.getString("budgetperiod.number");
                String entityNumber = rowObj.getString("entity.number");
                String accountNumber = rowObj.getString("account.number");

                Map<String, String> dimMap = new HashMap<>(16);
                dimMap.put(SysDimensionEnum.DataType.getNumber(), dataTypeNumber);
                dimMap.put(SysDimensionEnum.ChangeType.getNumber(), changeTypeNumber);
                dimMap.put(SysDimensionEnum.Version.getNumber(), versionNumber);
                dimMap.put(SysDimensionEnum.Currency.getNumber(), currencyNumber);
                dimMap.put(SysDimensionEnum.BudgetPeriod.getNumber(), periodNumber);
                dimMap.put(SysDimensionEnum.Entity.getNumber(), entityNumber);
                dimMap.put(SysDimensionEnum.Account.getNumber(), accountNumber);
                dimMap.put(SysDimensionEnum.Metric.getNumber(), rowObj.getString("metric.number"));
                dimMap.put(SysDimensionEnum.AuditTrail.getNumber(), auditTrail);

                Iterator customDimIterator = rowCustomDims.getValues().iterator();
                while (customDimIterator.hasNext()) {
                    DynamicInfoCollection.InfoObject customDim = (DynamicInfoCollection.InfoObject) customDimIterator.next();
                    String controlKey = (String) customDim.getValueByPropName("controlkey");
                    // Saved detail fields have no "adj" prefix, so the control key is cut to
                    // match, for example "adjcustomdim1" becomes "customdim1".
                    controlKey = controlKey.substring(3);// 去掉adj前缀
                    DynamicObject customDimObj = (DynamicObject) rowObj.get(controlKey);
                    if (customDimObj != null) {
                        dimMap.put(customDim.getValueByPropName("number"), customDimObj.getString("number"));
                    }
                }

                dimList.add(dimMap);
            }
        }

        return dimList;
    }


    /**
     * 获取比较的余额数据
     * @param beginRowNum            beginRowNum
     * @param endRowNum              endRowNum
     * @param isNew                  是新增行
     * @return                       获取比较的余额数据
     */
    private List<CompareDataPojo> getCompareDataList(int beginRowNum, int endRowNum, boolean isNew) {
        // Builds the objects that received balances are matched against. The row index stored in
        // each one is where changeBudgetDataForRow or updateDataAfterOpen later write the balance.
        DynamicInfoCollection customDims = this.getCustomDimsInfoCache();
        Long modelId = ((DynamicObject) getModel().getValue("model")).getLong("id");
        DynamicObject dataTypeObj = (DynamicObject)getModel().getValue("datatype");
        DynamicObject changeTypeObj = (DynamicObject)getModel().getValue("changetype");
        DynamicObject versionObj = (DynamicObject)getModel().getValue("version");
        DynamicObject currencyObj = (DynamicObject)getModel().getValue("currency");
        DynamicObjectCollection periods = (DynamicObjectCollection) getModel().getValue("budgetperiods");
        // The model and business model ids are copied into every CompareDataPojo. A header without
        // a business model throws a NullPointerException here.
        long model = ((DynamicObject)this.getModel().getValue("model")).getLong("id");
        long bizmodel = ((DynamicObject)this.getModel().getValue("bizmodel")).getLong("id");

        String dataTypeNumber = dataTypeObj.getString("number");
        String changeTypeNumber = changeTypeObj.getString("number");
        String versionNumber = versionObj.getString("number");
        String currencyNumber = currencyObj.getString("number");

        List<CompareDataPojo> compareDataPojoList = new ArrayList<>(16);

        for (int i = beginRowNum; i < endRowNum; i++) {
            if (isNew) {
                DynamicObject rowObj = getModel().getEntryRowEntity("entryentity", i);
                Long accountId = rowObj.getLong("adjaccount.id");
                Long datasetId = AdjustHelper.getDatasetId(accountId);
                DynamicInfoCollection rowCustomDims = AdjustHelper.getRowCustomDimInfo(customDims, modelId, datasetId);
                String entityNumber = rowObj.getString("adjentity.number");
                String accountNumber = rowObj.getString("adjaccount.number");
                String metricNumber = rowObj.getString("adjmetric.number");

                // For grid rows, one pojo is created per filled adjbudgetperiodN field, with N
                // from 1 to the number of selected periods. An empty period field yields no pojo,
                // and the submit value is zero.
                for (int j = 1; j < periods.size() + 1; j++) {
                    DynamicObject periodObj = (DynamicObject)rowObj.get("adjbudgetperiod" + j);
                    if (periodObj != null) {
                        String periodNumber = periodObj.getString("number");

                        CompareDataPojo compareDataPojo = new CompareDataPojo();
                        compareDataPojo.setRow(i);
                        compareDataPojo.setPreiod(periodNumber);
                        compareDataPojo.setDatatypeNumber(dataTypeNumber);
                        compareDataPojo.setChangetypeNumber(changeTypeNumber);
                        compareDataPojo.setVersionNumber(versionNumber);
                        compareDataPojo.setCurrencyNumber(currencyNumber);
                        compareDataPojo.setOrgnumber(entityNumber);
                        compareDataPojo.setAccountNumber(accountNumber);
                        compareDataPojo.setMetricNumber(metricNumber);
                        compareDataPojo.setSubmitValue(BigDecimal.ZERO);
                        compareDataPojo.setModel(model);
                        compareDataPojo.setBizmodel(bizmodel);

                        // Two views of the custom members are kept: control key to member number,
                        // and dimension number to member number.
                        Map<String, String> customDimMap = new HashMap<>(16);
                        Map<String, String> customDimMemberMap = new HashMap<>(16);
                        Iterator customDimIterator = rowCustomDims.getValues().iterator();
                        while (customDimIterator.hasNext()) {
                            DynamicInfoCollection.InfoObject customDim = (DynamicInfoCollection.InfoObject) customDimIterator.next();
                            String controlKey = (String) customDim.getValueByPropName("controlkey");
                            DynamicObject customDimObj = (DynamicObject) rowObj.get(controlKey);
                            if (customDimObj != null) {
                                customDimMap.put(controlKey, customDimObj.getString("number"));
                                customDimMemberMap.put(customDim.getValueByPropName("number"), customDimObj.getString("number"));
                            }
                        }
                        compareDataPojo.setCustomdimMap(customDimMap);
                        compareDataPojo.setCustomdimMemberMap(customDimMemberMap);

                        compareDataPojoList.add(compareDataPojo);
                    }
                }
            } else {
                // A saved detail row yields exactly one pojo, using its own period and its stored
                // submitvalue.
                DynamicObject rowObj = getModel().getEntryRowEntity("adjdetailentity", i);

                Long accountId = rowObj.getLong("account.id");
                Long datasetId = AdjustHelper.getDatasetId(accountId);
                DynamicInfoCollection rowCustomDims = AdjustHelper.getRowCustomDimInfo(customDims, modelId, datasetId);
                String periodNumber = rowObj.getString("budgetperiod.number");
                String entityNumber = rowObj.getString("entity.number");

                CompareDataPojo compareDataPojo = new CompareDataPojo();
                compareDataPojo.setRow(i);
                compareDataPojo.setPreiod(periodNumber);
                compareDataPojo.setDatatypeNumber(dataTypeNumber);
                compareDataPojo.setChangetypeNumber(changeTypeNumber);
                compareDataPojo.setVersionNumber(versionNumber);
                compareDataPojo.setCurrencyNumber(currencyNumber);
                compareDataPojo.setOrgnumber(entityNumber);
                compareDataPojo.setAccountNumber(rowObj.getString("account.number"));
                compareDataPojo.setMetricNumber(rowObj.getString("metric.number"));
                compareDataPojo.setSubmitValue(rowObj.getBigDecimal("submitvalue"));
                compareDataPojo.setModel(model);
                compareDataPojo.setBizmodel(bizmodel);

                Map<String, String> customDimMap = new HashMap<>(16);
                Map<String, String> customDimMemberMap = new HashMap<>(16);
                Iterator customDimIterator = rowCustomDims.getValues().iterator();
                while (customDimIterator.hasNext()) {
                    DynamicInfoCollection.InfoObject customDim = (DynamicInfoCollection.InfoObject) customDimIterator.next();
                    String controlKey = (String) customDim.getValueByPropName("controlkey");
                    // Like getDimList, the "adj" prefix is removed before reading the saved detail
                    // field. The shortened key is also what goes into customDimMap.
                    controlKey = controlKey.substring(3);// 去掉adj前缀
                    DynamicObject customDimObj = (DynamicObject) rowObj.get(controlKey);
                    if (customDimObj != null) {
                        customDimMap.put(controlKey, customDimObj.getString("number"));
                        customDimMemberMap.put(customDim.getValueByPropName("number"), customDimObj.getString("number"));
                    }
                }
                compareDataPojo.setCustomdimMap(customDimMap);
                compareDataPojo.setCustomdimMemberMap(customDimMemberMap);

                compareDataPojoList.add(compareDataPojo);
            }
        }
        return compareDataPojoList;
    }


    /**
     * 查询预算余额
     * @param beginRowNum       beginRowNum
     * @param endRowNum         endRowNum
     * @param isNew             是否新增行
     * @param compareDataPojoList  对比数据
     * @param formType          formType
     * @return                  预算余额
     */
    private Collection<IBudgetBalance> queryBudgetBalance(int beginRowNum, int endRowNum, boolean isNew, List<CompareDataPojo> compareDataPojoList, String formType) {
        // The dimension maps are logged before querying. AdjustHelper.isExitMixturePeriod inspects
        // them and fills types, and its answer decides which of the two AdjustHelper balance
        // queries runs. Both queries receive the same dimension maps, types, comparison data and
        // form type.
        List<Map<String, String>> dimList = getDimList(beginRowNum, endRowNum, isNew);
        log.info("[OverallBudgetAdjust] queryBudgetBalance dimList={}", dimList.toString());
        Collection<String> types = new ArrayList<>(16);
        if (!AdjustHelper.isExitMixturePeriod(dimList, types)) {
            return AdjustHelper.getBgmAllIbCollection(this.getModelId(), this.getBizModelId(), dimList, types, compareDataPojoList, formType);

        } else {
            return AdjustHelper.queryBgmBalance(this.getModelId(), this.getBizModelId(), dimList, types, compareDataPojoList, formType);
        }
    }


    /**
     * Form field key that holds the model.
     */
    public String getModelFieldKey() {
        return "model";
    }


    /**
     * Form field key that holds the business model used as the control range.
     */
    public String getBizCtrlRangeKey() {
        return "bizmodel";
    }


    /**
     * Marks the page as a copy by putting "1" under "isCopyNew" in the page cache, after the
     * parent's copy handling.
     */
    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);

        getPageCache().put("isCopyNew", "1");
    }


}
