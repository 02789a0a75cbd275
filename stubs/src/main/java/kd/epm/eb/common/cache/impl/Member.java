// Stand-in for the Kingdee platform's Member: a dimension member read from its epm_*membertree record (tree by longnumber).
package kd.epm.eb.common.cache.impl;

public class Member extends BaseCache {
    private final long parentId;
    private final int seq;
    private final boolean leaf;
    private final Long datasetId;

    public Member(Long id, String number, String name, long parentId, int seq, boolean leaf, Long datasetId) {
        super(id, number, name);
        this.parentId = parentId;
        this.seq = seq;
        this.leaf = leaf;
        this.datasetId = datasetId;
    }

    public long getParentId() {
        return parentId;
    }

    public int getSeq() {
        return seq;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public Long getDatasetId() {
        return datasetId;
    }
}
