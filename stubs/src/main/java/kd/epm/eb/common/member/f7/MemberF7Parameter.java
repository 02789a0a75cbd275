// Stand-in for the Kingdee platform's MemberF7Parameter: what a member F7 of one dimension may offer.
package kd.epm.eb.common.member.f7;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.permission.enums.DimMembPermType;

public class MemberF7Parameter {
    private final Long modelId;
    private final String dimNumber;
    private Long busModelId = 0L;
    private boolean onlySelLeaf;
    private boolean canSelectRoot = true;
    private boolean multiSelect;
    private DimMembPermType permType;
    private List<Long> datasetIds = new ArrayList<>();
    private final List<QFilter> customFilters = new ArrayList<>();

    public MemberF7Parameter(Long modelId, String dimNumber) {
        this.modelId = modelId;
        this.dimNumber = dimNumber;
    }

    public Long getModelId() {
        return modelId;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public Long getBusModelId() {
        return busModelId;
    }

    public void setBusModelId(Long busModelId) {
        this.busModelId = busModelId;
    }

    public boolean isOnlySelLeaf() {
        return onlySelLeaf;
    }

    public void setOnlySelLeaf(boolean onlySelLeaf) {
        this.onlySelLeaf = onlySelLeaf;
    }

    public boolean isCanSelectRoot() {
        return canSelectRoot;
    }

    public void setCanSelectRoot(boolean canSelectRoot) {
        this.canSelectRoot = canSelectRoot;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public DimMembPermType getPermType() {
        return permType;
    }

    public void setPermType(DimMembPermType permType) {
        this.permType = permType;
    }

    public List<Long> getDatasetIds() {
        return datasetIds;
    }

    public void setDatasetIds(List<Long> datasetIds) {
        this.datasetIds = datasetIds;
    }

    public List<QFilter> getCustomFilters() {
        return customFilters;
    }

    public void addCustomFilter(List<QFilter> filters) {
        customFilters.addAll(filters);
    }
}
