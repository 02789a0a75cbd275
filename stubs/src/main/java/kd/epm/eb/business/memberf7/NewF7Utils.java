// Stand-in for the Kingdee platform's NewF7Utils: the member F7 of a dimension; openF7 shows it in place of the platform list and lists the members it offers.
package kd.epm.eb.business.memberf7;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.EpmModel;
import host.Report;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.DataPermTypeEnum;
import kd.epm.eb.common.member.f7.MemberF7Parameter;
import kd.epm.eb.common.permission.enums.DimMembPermType;

public class NewF7Utils {
    public static Dimension getDimension(Long modelId, String dimNumber) {
        return dimNumber == null ? null : new EpmModel(modelId).getDimension(dimNumber);
    }

    public static MemberF7Parameter singleF7(Long modelId, Dimension dimension, String selectedRowClass) {
        return new MemberF7Parameter(modelId, dimension == null ? null : dimension.getNumber());
    }

    /** 取消平台列表，显示成员 F7：报告里列出它可选的成员编码 */
    public static void openF7(BeforeF7SelectEvent e, MemberF7Parameter param) {
        e.setCancel(true);
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("field", e.getProperty().getName());
        shown.put("row", e.getRow());
        shown.put("dimension", param.getDimNumber());
        shown.put("multiSelect", param.isMultiSelect());
        shown.put("offered", offered(param));
        Report.add("view", Collections.singletonMap("showMemberF7", shown));
    }

    /** 自定义过滤、只选叶子、不选根（编码同维度编码的成员）、数据集与成员权限都满足的成员 */
    private static List<String> offered(MemberF7Parameter param) {
        List<String> numbers = new ArrayList<>();
        if (param.getDimNumber() == null) {
            return numbers;
        }
        EpmModel model = new EpmModel(param.getModelId());
        Dimension dimension = model.getDimension(param.getDimNumber());
        Set<Long> perm = param.getPermType() == null ? null : DimMembPermHelper.getPermMembIds(param.getDimNumber(), param.getModelId(),
                param.getBusModelId(), param.getPermType() == DimMembPermType.WRITE ? DataPermTypeEnum.WRITE : DataPermTypeEnum.READ, true);
        for (Member member : dimension.getMembers()) {
            DynamicObject record = model.record(param.getDimNumber(), member.getNumber());
            boolean ok = QFilter.matchesAll(record, param.getCustomFilters().toArray(new QFilter[0]))
                    && (!param.isOnlySelLeaf() || member.isLeaf())
                    && (param.isCanSelectRoot() || !member.getNumber().equals(param.getDimNumber()))
                    && (param.getDatasetIds().isEmpty() || member.getDatasetId() == null || param.getDatasetIds().contains(member.getDatasetId()))
                    && (perm == null || perm.contains(member.getId()));
            if (ok) {
                numbers.add(member.getNumber());
            }
        }
        return numbers;
    }
}
