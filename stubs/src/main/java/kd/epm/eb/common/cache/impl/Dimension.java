// Stand-in for the Kingdee platform's Dimension: an EPM dimension (epm_dimension record) and its members.
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.List;

public class Dimension extends BaseCache {
    private final boolean preset;
    private final List<Member> members;

    public Dimension(Long id, String number, String name, boolean preset, List<Member> members) {
        super(id, number, name);
        this.preset = preset;
        this.members = members;
    }

    /** 系统预置维度 */
    public boolean isPreset() {
        return preset;
    }

    public List<Member> getMembers() {
        return members;
    }

    public Member getMember(String number) {
        for (Member member : members) {
            if (member.getNumber().equals(number)) {
                return member;
            }
        }
        return null;
    }

    public List<Member> getLeafMembers() {
        List<Member> leaves = new ArrayList<>();
        for (Member member : members) {
            if (member.isLeaf()) {
                leaves.add(member);
            }
        }
        return leaves;
    }

    /** 数据集可用的成员：记录了数据集的成员须是该数据集的 */
    public List<Member> getAllMembersByDataSetId(Long datasetId) {
        List<Member> result = new ArrayList<>();
        for (Member member : members) {
            if (member.getDatasetId() == null || member.getDatasetId() == 0L || member.getDatasetId().equals(datasetId)) {
                result.add(member);
            }
        }
        return result;
    }
}
