// Stand-in for the Kingdee platform's AbstractMessageServiceHandler: base of a message channel's handler; config is the channel's msg_channel record.
package kd.bos.workflow.engine.msg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;

public abstract class AbstractMessageServiceHandler {
    protected DynamicObject config;

    /** 平台装配渠道配置 */
    public void setConfig(DynamicObject config) {
        this.config = config;
    }

    public abstract boolean canSynch();

    public abstract boolean canCheck();

    public abstract void sendMessage(MessageContext ctx, MessageInfo message);

    public abstract void createToDo(MessageContext ctx, ToDoInfo info);

    public abstract void dealToDo(MessageContext ctx, ToDoInfo info);

    public abstract void checkTodo(MessageContext ctx, ToDoInfo info);

    public abstract void deleteToDo(MessageContext ctx, ToDoInfo info);
}
