// Stand-in for the Kingdee platform's WfConfigurationUtil: whether a message channel is enabled (msg_channel records: number, enable).
package kd.bos.workflow.engine;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class WfConfigurationUtil {
    public static boolean isEnabled(String channel) {
        for (DynamicObject record : Store.records("msg_channel")) {
            if (channel.equals(record.getString("number"))) {
                return record.getBoolean("enable");
            }
        }
        return false;
    }
}
