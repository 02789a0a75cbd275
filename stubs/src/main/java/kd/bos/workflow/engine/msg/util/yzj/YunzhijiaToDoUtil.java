// Stand-in for the Kingdee platform's YunzhijiaToDoUtil: the to-do as it is, one to send.
package kd.bos.workflow.engine.msg.util.yzj;

import java.util.Collections;
import java.util.List;

import kd.bos.workflow.engine.msg.info.ToDoInfo;

public class YunzhijiaToDoUtil {
    public static List<ToDoInfo> rebuildToDoInfo(ToDoInfo info) {
        return Collections.singletonList(info);
    }
}
