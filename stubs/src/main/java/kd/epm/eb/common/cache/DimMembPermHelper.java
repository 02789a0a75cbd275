// Stand-in for the Kingdee platform's DimMembPermHelper: the members of a dimension the current user may use (epm_dimmembperm records).
package kd.epm.eb.common.cache;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.DataPermTypeEnum;
import kd.epm.eb.common.utils.UserUtils;

public class DimMembPermHelper {
    /** 维度未设成员权限时为 null（不受限）；否则是当前用户有该权限的成员id（写权限也可读） */
    public static Set<Long> getPermMembIds(String dimNumber, Long modelId, Long bizModelId, DataPermTypeEnum permType, boolean checkBizModel) {
        QFilter[] filters = {new QFilter("model", "=", modelId), new QFilter("dimension", "=", dimNumber)};
        if (!QueryServiceHelper.exists("epm_dimmembperm", filters)) {
            return null;
        }
        Set<Long> ids = new HashSet<>();
        for (DynamicObject perm : QueryServiceHelper.query("epm_dimmembperm", "member,permtype,user", filters)) {
            boolean enough = DataPermTypeEnum.WRITE.name().equals(perm.getString("permtype")) || permType == DataPermTypeEnum.READ;
            if (enough && perm.getLong("user") == UserUtils.getUserId()) {
                ids.add(perm.getLong("member"));
            }
        }
        return ids;
    }
}
