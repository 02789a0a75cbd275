// The stand-in host's `message` run kind: a message channel's handler called as the workflow engine would, with a MessageContext and a ToDoInfo.
package host;

import java.lang.reflect.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.msg.AbstractMessageServiceHandler;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.ToDoInfo;

final class MessageRun {
    private MessageRun() {
    }

    /** run: method（createToDo、dealToDo ...）、channel（msg_channel 的编码，作渠道配置）、ctx、todo */
    static Object run(Class<?> type, JSONObject run) throws Exception {
        AbstractMessageServiceHandler handler = (AbstractMessageServiceHandler) type.getDeclaredConstructor().newInstance();
        for (DynamicObject channel : Store.records("msg_channel")) {
            if (channel.getString("number").equals(run.getString("channel"))) {
                handler.setConfig(channel.copy());
            }
        }
        MessageContext ctx = bind(run.getJSONObject("ctx"), MessageContext.class);
        ToDoInfo todo = bind(run.getJSONObject("todo"), ToDoInfo.class);
        Method method = type.getMethod(run.getString("method"), MessageContext.class, ToDoInfo.class);
        return method.invoke(handler, ctx, todo);
    }

    private static <T> T bind(JSONObject json, Class<T> type) {
        return JSON.parseObject(json == null ? "{}" : json.toJSONString(), type, Feature.SupportNonPublicField);
    }
}
