// Stand-in for the Kingdee platform's UserServiceHelper: user facts read from the store's bos_user records.
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UserServiceHelper {
    public static long getCurrentUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** 用户的主职部门：部门分录里第一个非兼职的部门；没有分录时，当前用户取上下文的组织 */
    public static long getUserMainOrgId(long userId) {
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        if (user != null) {
            for (DynamicObject dptRow : user.getDynamicObjectCollection("entryentity")) {
                if (!dptRow.getBoolean("ispartjob") && dptRow.getDynamicObject("dpt") != null) {
                    return dptRow.getLong("dpt");
                }
            }
        }
        return userId == RequestContext.get().getCurrUserId() ? RequestContext.get().getOrgId() : 0L;
    }

    /** 用户的任职：每个用户一项 {id, entryentity: [{dpt, position, isincharge, ispartjob}]}，取自用户的部门分录 */
    public static List<Map<String, Object>> getPosition(List<Long> userIds) {
        List<Map<String, Object>> positions = new ArrayList<>();
        for (Long userId : userIds) {
            DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
            List<Map<String, Object>> rows = new ArrayList<>();
            if (user != null) {
                for (DynamicObject dptRow : user.getDynamicObjectCollection("entryentity")) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("dpt", dptRow.getDynamicObject("dpt"));
                    row.put("position", dptRow.getString("position"));
                    row.put("isincharge", dptRow.getBoolean("isincharge"));
                    row.put("ispartjob", dptRow.getBoolean("ispartjob"));
                    rows.add(row);
                }
            }
            Map<String, Object> position = new LinkedHashMap<>();
            position.put("id", userId);
            position.put("entryentity", rows);
            positions.add(position);
        }
        return positions;
    }
}
