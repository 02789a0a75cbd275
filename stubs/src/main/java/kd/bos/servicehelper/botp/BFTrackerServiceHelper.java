// Stand-in for the Kingdee platform's BFTrackerServiceHelper: downstream bills of a bill, from the link records the store keeps (entity host_link).
package kd.bos.servicehelper.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class BFTrackerServiceHelper {
    /** 关联记录 host_link：sourceentity、sourceid、targetentity、targetid（下推保存时记下，场景也可给出） */
    public static final String LINK = "host_link";

    /** 源单的下游单据：目标实体 -> 目标单主键 */
    public static Map<String, HashSet<Long>> findTargetBills(String entityNumber, Long[] billIds) {
        Map<String, HashSet<Long>> targets = new HashMap<>();
        for (DynamicObject link : Store.records(LINK)) {
            for (Long id : billIds) {
                if (entityNumber.equalsIgnoreCase(link.getString("sourceentity")) && Store.same(link.get("sourceid"), id)) {
                    targets.computeIfAbsent(link.getString("targetentity"), k -> new HashSet<>()).add(link.getLong("targetid"));
                }
            }
        }
        return targets;
    }
}
