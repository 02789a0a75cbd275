// Stand-in for the Kingdee platform's MessageServiceUtil: the to-do's title, content and url for a channel (taken as they are).
package kd.bos.workflow.engine.msg;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.msg.info.ToDoInfo;

public class MessageServiceUtil {
    public static Map<String, Object> updateToDoMsgContentForYunzhijia(DynamicObject config, ToDoInfo info) {
        Map<String, Object> content = new HashMap<>();
        content.put("title", info.getTitle());
        content.put("content", info.getContent());
        content.put("url", info.getUrl());
        return content;
    }
}
