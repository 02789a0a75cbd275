// Stand-in for the Kingdee platform's MemberPropCache: property values (epm_custompropvalue) and the members carrying them (member field propertyvalue).
package kd.epm.eb.common.cache.propertycache.entity;

import java.util.LinkedHashSet;
import java.util.Set;

import host.EpmModel;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.entity.property.CustomPropertyValue;

public class MemberPropCache {
    private final Long modelId;

    public MemberPropCache(Long modelId) {
        this.modelId = modelId;
    }

    /** key 形如 "Entity!属性值编码" */
    public CustomPropertyValue getPropertyValue(String key) {
        String number = key.substring(key.indexOf('!') + 1);
        DynamicObject value = QueryServiceHelper.queryOne("epm_custompropvalue", "id,number",
                new QFilter[]{new QFilter("model", "=", modelId), new QFilter("number", "=", number)});
        return value == null ? new CustomPropertyValue(0L, number) : new CustomPropertyValue(value.getLong("id"), number);
    }

    /** 带该属性值的成员编码 */
    public Set<String> getMembersByPropValues(Long dimensionId, Long propValueId) {
        Set<String> numbers = new LinkedHashSet<>();
        EpmModel model = new EpmModel(modelId);
        for (Dimension dimension : model.getDimensionList(null)) {
            if (!dimension.getId().equals(dimensionId)) {
                continue;
            }
            for (Member member : dimension.getMembers()) {
                if (model.record(dimension.getNumber(), member.getNumber()).getLong("propertyvalue") == propValueId) {
                    numbers.add(member.getNumber());
                }
            }
        }
        return numbers;
    }
}
