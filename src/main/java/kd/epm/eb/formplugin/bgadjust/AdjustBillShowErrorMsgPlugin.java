/*
 * Checks the budget adjustment bill's "entryentity" rows for repeated dimension combinations. When
 * a row's account, entity, metric or one of the first twenty custom-dimension fields changes, or a
 * row after the first is added, the row is first tested for completeness. A complete row is then
 * compared by member id with every row recorded as complete in the page cache. A match shows a tip
 * naming both 1-based row numbers; no match records the row as complete. Which custom dimensions
 * count comes from the Base64-serialized info under "customDimsInfoCache", and without it no check
 * runs. Submit is cancelled when two rows share both account and entity.
 */
package kd.epm.eb.formplugin.bgadjust;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.adjust.AdjustHelper;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.model.DynamicInfoCollection;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.convert.Convert;
import kd.epm.eb.formplugin.AbstractBasePlugin;
import kd.epm.eb.formplugin.bgadjust.utils.AdjustUtil;

public class AdjustBillShowErrorMsgPlugin extends AbstractBasePlugin {

    // 被检测维度
    protected List<String> entryEntityKeys = new ArrayList<>(Arrays.asList("Entity", "Account","Metric", "customdim1",
            "customdim2", "customdim3", "customdim4", "customdim5", "customdim6", "customdim7", "customdim8", "customdim9",
            "customdim10", "customdim11", "customdim12", "customdim13", "customdim14", "customdim15", "customdim16",
            "customdim17", "customdim18", "customdim19", "customdim20", "customdim21", "customdim22", "customdim23",
            "customdim24", "customdim25", "customdim26", "customdim27", "customdim28", "customdim29", "customdim30",
            "customdim31", "customdim32", "customdim33", "customdim34", "customdim35", "customdim36", "customdim37",
            "customdim38", "customdim39", "customdim40", "customdim41", "customdim42", "customdim43", "customdim44",
            "customdim45", "customdim46", "customdim47", "customdim48", "customdim49", "customdim50"));


    protected boolean isCopy;

    @Override
    public void afterCopyData(final EventObject e) {
        super.afterCopyData(e);
        // After a copy, the key list is rebuilt from the model's report type. A model matching the
        // EB index checks only Entity, Account and customdim1 to customdim6, with no Metric; any
        // other model checks the full list of fifty custom dimensions.
        if (ApplicationTypeEnum.EB.getIndex().
                equals(((DynamicObject) getModel().getValue("model")).getString("reporttype"))){
            this.entryEntityKeys = new ArrayList<>(Arrays.asList("Entity", "Account", "customdim1",
                    "customdim2", "customdim3", "customdim4", "customdim5", "customdim6"));
        } else {
            this.entryEntityKeys = new ArrayList<>(Arrays.asList("Entity", "Account","Metric", "customdim1",
                    "customdim2", "customdim3", "customdim4", "customdim5", "customdim6", "customdim7", "customdim8", "customdim9",
                    "customdim10", "customdim11", "customdim12", "customdim13", "customdim14", "customdim15", "customdim16",
                    "customdim17", "customdim18", "customdim19", "customdim20", "customdim21", "customdim22", "customdim23",
                    "customdim24", "customdim25", "customdim26", "customdim27", "customdim28", "customdim29", "customdim30",
                    "customdim31", "customdim32", "customdim33", "customdim34", "customdim35", "customdim36", "customdim37",
                    "customdim38", "customdim39", "customdim40", "customdim41", "customdim42", "customdim43", "customdim44",
                    "customdim45", "customdim46", "customdim47", "customdim48", "customdim49", "customdim50"));
        }
    }

    @Override
    public void propertyChanged(final PropertyChangedArgs e) {
        super.propertyChanged(e);
        final String propKey = e.getProperty().getName();
        // Only the first entry of the change set is used, so its row index decides which row is
        // checked.
        final int rowNum = e.getChangeSet()[0].getRowIndex();
        // Changes to any other field start no check, including adjcustomdim21 and above, even
        // though the duplicate comparison can include them.
        switch (propKey) {
            case "adjaccount":
                this.checkRowDimSame(e,propKey,rowNum);
                break;
            case "adjentity":
            case "adjmetric":
            case "adjcustomdim1":
            case "adjcustomdim2":
            case "adjcustomdim3":
            case "adjcustomdim4":
            case "adjcustomdim5":
            case "adjcustomdim6":
            case "adjcustomdim7":
            case "adjcustomdim8":
            case "adjcustomdim9":
            case "adjcustomdim10":
            case "adjcustomdim11":
            case "adjcustomdim12":
            case "adjcustomdim13":
            case "adjcustomdim14":
            case "adjcustomdim15":
            case "adjcustomdim16":
            case "adjcustomdim17":
            case "adjcustomdim18":
            case "adjcustomdim19":
            case "adjcustomdim20":
                this.checkRowDimSame(e,propKey,rowNum);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String opType = ((FormOperate) args.getSource()).getType();
        // Only the submit operation gets the account-plus-entity duplicate test.
        if ("submit".equals(opType)){
            IDataModel dataModel = getModel();
            DynamicObjectCollection entryentitys = dataModel.getEntryEntity("entryentity");
            Iterator<DynamicObject> entryIterator = entryentitys.iterator();
            Set<String> setId = new HashSet<>();
            while (entryIterator.hasNext()){
                DynamicObject entryentity = entryIterator.next();
                if(entryentity != null){
                    DynamicObject adjaccount = entryentity.getDynamicObject("adjaccount");
                    DynamicObject adjentity = entryentity.getDynamicObject("adjentity");
                    if(adjaccount != null && adjentity != null){
                        String accountId = adjaccount.getString("id");
                        String entityId = adjentity.getString("id");
                        // A key of account id and entity id, for example "101_202". Set.add
                        // returns false on the second row with the same key, so submit stops at
                        // the first repeat. Rows missing either value are skipped.
                        String id = accountId + "_" + entityId;
                        boolean flag = setId.add(id);
                        if(!flag){
                            getView().showErrorNotification("同一科目不同月份间预算调整，只需新增一行记录调整对应期间预算");
                            args.setCancel(true);
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void beforeAddRow(final BeforeAddRowEventArgs e) {
        super.beforeAddRow(e);
    }

    @Override
    public void afterAddRow(final AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        final String entityKey = e.getEntryProp().getName();
        if (entityKey.equals("entryentity")) {
            final RowDataEntity newRow = e.getRowDataEntities()[0];
            final int rowIndex = newRow.getRowIndex();
            // The row at index 0 is not checked after an add.
            if (rowIndex != 0) {
                this.copyCheckSameRow(rowIndex);
            }
        }
    }

    /**
     * Shows a tip when the changed row repeats another row. Indexes are 0-based, so a match
     * between row 2 and row 0 is reported as rows 3 and 1.
     */
    private void checkRowDimSame(final PropertyChangedArgs e, final String propKey, final int rowNum) {
        int resultRow = checkRowDimsRepetitive(rowNum);
        if (resultRow != -1) {
            int reIndex = rowNum + 1;
            int resIndex = resultRow + 1;
            getView().showTipNotification("第" + reIndex + "行所选科目和第" + resIndex + "行科目相同");
        }
    }

    public boolean isExpenseBudget(){
        return AdjustUtil.isEB(this.getView(), getModelId());
    }
    /**
     * 检查行科目维度信息重复
     * @return 重复行号，否则返回-1
     */
    private int checkRowDimsRepetitive(int rowNum) {
        IDataModel dataModel = getModel();
        DynamicObject rowObj = dataModel.getEntryRowEntity("entryentity", rowNum);
        List customControlKey;
        String customDimStr =getPageCache().get("customDimsInfoCache");
        // With no cached custom-dimension info, the method returns -1 at once and the row is not
        // recorded as complete.
        if (customDimStr == null){
            return -1;
        }
        DynamicInfoCollection customDims = (DynamicInfoCollection) SerializationUtils.deSerializeFromBase64(customDimStr);
        // Expense-budget models check the control keys of all custom dimensions. Other models
        // narrow them to the dimensions of the dataset linked to the row's selected account.
        if(isExpenseBudget()){
            customControlKey = customDims.getAllValOfOneProp("controlkey");
        }else {
            Long accountId = rowObj.getLong("adjaccount.id");
            Long datasetId = AdjustHelper.getDatasetId(accountId);
            DynamicInfoCollection rowCustomDim = AdjustHelper.getRowCustomDimInfo(customDims,getModelId(),datasetId);
            customControlKey = rowCustomDim.getAllValOfOneProp("controlkey");
        }

        // A row counts as complete only when every checked field is non-null. Entity and Account
        // are always checked, and customdim3 only when "adjcustomdim3" is a control key. One empty
        // field ends the loop.
        boolean rowCompleted = true;
        for (String key : entryEntityKeys) {
            if (customControlKey.contains("adj" + key) || !key.contains("custom")){
                Object object = rowObj.get("adj" + key);
                if(object == null) {
                    rowCompleted = false;
                    break;
                }
            }
        }
        if(rowCompleted) {
            Set<Integer> completedRowNums = getCompletedRowNum();
            // Rows are compared only with row numbers held in the completed-row cache, never with
            // every entry row.
            for (Integer num : completedRowNums) {
                if (num != rowNum) {
                    boolean isSame = true;
                    DynamicObject anotherRow = dataModel.getEntryRowEntity("entryentity", num);
                    for (String key : entryEntityKeys) {
                        key = "adj" + key;
                        // The key here already carries "adj", and "adjcustomdimN" still contains
                        // "custom", so the same fields are selected as in the completeness loop.
                        if (customControlKey.contains(key) || !key.contains("custom")) {
                            // Fields are compared as member id strings. The first field that
                            // differs marks the pair as different.
                            String valOne = rowObj.getString(key + ".id");
                            String valTwo = anotherRow.getString(key + ".id");

                            if (!valOne.equals(valTwo)) {
                                isSame = false;
                                break;
                            }
                        }
                    }
                    if (isSame) {
                        return num;
                    }
                }
            }
            // 未重复放入成功行缓存
            this.updateCompletedRowNum(false, false, rowNum);
        }
        return -1;
    }

    /**
     * Runs the same duplicate test as checkRowDimSame, for a newly added row, and reports it with
     * the same 1-based row numbers.
     */
    private void copyCheckSameRow(int rowIndex) {
        int resultRow = this.checkRowDimsRepetitive(rowIndex);
        if (resultRow != -1) {
            int reIndex = rowIndex + 1;
            int resIndex = resultRow + 1;
            this.getView().showTipNotification("第" + reIndex + "行所选科目和第" + resIndex + "行科目相同");
        }
    }

    /**
     * 取自定义维度信息
     */
    public DynamicInfoCollection getCustomDimsInfo() {
        // Builds the custom-dimension info from the model id and the business-model id, each 0
        // when nothing is selected.
        return AdjustHelper.buildCustomDimInfo(this.getModelId(), this.getBizModelId());
    }

    /**
     * 取模型id
     */
    @Override
    public Long getModelId() {
        // Returns 0 when no model is selected.
        long modelId = 0L;
        DynamicObject model = (DynamicObject) this.getModel().getValue("model");
        if (null != model) {
            modelId = model.getLong("id");
        }
        return modelId;
    }

    /**
     * 取业务模型id
     */
    public Long getBizModelId() {
        DynamicObject bizModel = (DynamicObject) this.getModel().getValue("bizmodel");
        // Same fallback as getModelId: 0 when no business model is selected.
        return bizModel == null ? 0L : bizModel.getLong("id");
    }

    /**
     * 获取已填完的行号
     */
    public Set<Integer> getCompletedRowNum() {
        // Deserializes the completed 0-based row indexes from the page cache. When nothing is
        // cached yet, an empty set is returned.
        String cacheStr = this.getPageCache().get("CompletedRowNum");
        Set<Integer> rowNums;
        if (cacheStr == null) {
            rowNums = new HashSet<Integer>(16);
        } else {
            rowNums = (Set<Integer>) SerializationUtils.deSerializeFromBase64(cacheStr);
        }
        return rowNums;
    }

    /**
     * 更新 已填完的行号
     */
    public void updateCompletedRowNum(final boolean delOrAdd, boolean isDelRow, final Integer... rowNumProps) {
        // When delOrAdd is true, the first given row number is removed. When delOrAdd is false,
        // every given number is added. The set is always written back, so it lasts across
        // requests.
        Set<Integer> rowNums = this.getCompletedRowNum();
        if (delOrAdd) {
            rowNums = this.getCompletedRowNum();
            rowNums.remove(rowNumProps[0]);

            // On a row deletion, higher row numbers are moved down by one. For example, {0, 2, 5}
            // with row 2 deleted becomes {0, 5} and then {0, 4}.
            if (isDelRow) {
                Set<Integer> newNums = new HashSet<Integer>(16);
                final Iterator<Integer> iterator = rowNums.iterator();
                while (iterator.hasNext()) {
                    final Integer rowNum = iterator.next();
                    // Shifted values are collected in a separate set and added after the loop.
                    // This avoids changing the set while iterating and keeps a shifted value from
                    // being shifted again.
                    if (rowNum > rowNumProps[0]) {
                        iterator.remove();
                        newNums.add(rowNum - 1);
                    }
                }
                if (newNums.size() != 0) {
                    rowNums.addAll(newNums);
                }
            }
        } else {
            rowNums.addAll(Arrays.asList(rowNumProps));
        }
        this.getPageCache().put("CompletedRowNum", SerializationUtils.serializeToBase64(rowNums));
    }

    public DynamicInfoCollection getCustomDimsInfoCache() {
        DynamicInfoCollection customDimInfo = this.getCustomDimsInfo();
        // For each custom dimension, finds user-defined members whose number ends with "None" and
        // whose membersource is true. Their id and number are stored on the info entry as
        // defMemberId and defMemberNum.
        if (!customDimInfo.isEmpty()) {
            List<Object> id = customDimInfo.getAllValOfOneProp("id");
            List<Long> dimensions = new ArrayList<>(id.size());
            id.forEach(e -> {
                // An id that cannot be converted becomes 0 and so matches no dimension in the
                // query.
                dimensions.add(Convert.toLong(e, 0L));
            });
            QFBuilder qb = new QFBuilder("dimension", "in", dimensions);
            qb.add("membersource", "=", true);
            qb.add("number", "like", "%None");
            DynamicObjectCollection defMembers = QueryServiceHelper.query("epm_userdefinedmembertree", "id,dimension,number", qb.toArray());
            Iterator<DynamicObject> memberIterator = defMembers.iterator();
            while (memberIterator.hasNext()){
                DynamicObject member = memberIterator.next();
                String memberId = member.getString("id");
                String dimensionId = member.getString("dimension");
                // Each member is matched to its dimension entry by the dimension id as a string.
                DynamicInfoCollection.InfoObject infoOb = customDimInfo.getInfoByOneProp("id", dimensionId);
                infoOb.setValueByPropName("defMemberId", memberId);
                infoOb.setValueByPropName("defMemberNum", member.getString("number"));
            }
        }

        return customDimInfo;
    }
}
