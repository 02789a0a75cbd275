// Stand-in for the Kingdee platform's YunzhijiaCommonUtil: puts a channel's content back on the to-do; checks the task id.
package kd.bos.workflow.engine.msg.util.yzj;

import java.util.Map;

import kd.bos.exception.KDException;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.exception.WFErrorCode;

public class YunzhijiaCommonUtil {
    public static void wrapContent(ToDoInfo info, Map<String, Object> content, String type, Map<String, Object> params) {
        if (content.get("title") != null) {
            info.setTitle((String) content.get("title"));
        }
        if (content.get("content") != null) {
            info.setContent((String) content.get("content"));
        }
        if (content.get("url") != null) {
            info.setUrl((String) content.get("url"));
        }
    }

    public static void checkTaskId(Long taskId) {
        if (WfUtils.isEmpty(taskId)) {
            throw new KDException(WFErrorCode.illegAlargumentException(), "待办批次[任务id]为空");
        }
    }
}
