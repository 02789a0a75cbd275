/*
 * Utility methods for third-party app to-do messages. The to-do create and update hooks have empty
 * bodies. The other methods are a JSON POST wrapper, a guard that rejects an empty task id, and a
 * token fetch against an external gettoken endpoint. Errors surface as KDException with workflow
 * error codes, except in the token fetch, which returns them as data.
 */
package kq.workflow.engine.msg.util;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.HttpClientUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.exception.WFErrorCode;

import kq.workflow.engine.msg.model.AppToDoState;

public class ThirdAppCommonUtil {

    private static Log logger = LogFactory.getLog(ThirdAppCommonUtil.class);


    public static void createUserToDo(MessageContext ctx, ToDoInfo info, AppToDoState todoState, String type) {
    }

    public static void updateUserToDo(MessageContext ctx, ToDoInfo info, AppToDoState todoState, String type) {
    }

    /**
     * 以JSON报文发送post请求
     *
     * @param url
     * @param data
     * @param headers
     * @return
     */
    protected static JSONObject doPost(String url, JSONObject data, Map<String, String> headers) {
        // The HTTP call sends the data serialized as a JSON string with the given headers, and the
        // reply body is parsed back into a JSONObject.
        JSONObject result = new JSONObject();
        try {
            String responseBody = HttpClientUtils.postjson(url, headers, data.toJSONString());
            result = (JSONObject) JSONObject.parse(responseBody);
        } catch (IOException e) {
            // Only IOException is translated, into the workflow HTTP-request error code carrying
            // the original message.
            throw new KDException(e, WFErrorCode.httpRequestException(), new Object[]{e.getMessage()});
        }

        return result;
    }


    public static void checkTaskId(Long taskId) {
        // Any id that WfUtils.isEmpty treats as empty is rejected with the illegal-argument code
        // and a localized message.
        if (WfUtils.isEmpty(taskId)) {
            throw new KDException(WFErrorCode.illegAlargumentException(), new Object[]{ResManager.loadKDString("待办批次[任务id]为空 ", "ThirdAppCommonUtil_1", "bos-wf-engine", new Object[0])});
        }
    }


    /**
     * 获取accessToken
     *
     * @param corpId
     * @param appSecret
     * @return
     */
    private static JSONObject getAppAccessToken(String corpId, String appSecret) {
        StringBuilder url = new StringBuilder();
        // The corp id and secret are sent as query parameters on a GET request.
        url.append("https://qyapi.weixin.qq.com/cgi-bin/gettoken?corpid=").append(corpId);
        url.append("&corpsecret=").append(appSecret);

        JSONObject tokenResult = new JSONObject();
        String result = "";

        try {

            result = HttpClientUtils.get(url.toString());
            tokenResult = JSONObject.parseObject(result);

        } catch (Exception e) {
            // On any exception, the method returns an object shaped like an error reply, with
            // errcode "101" and the exception message, so callers inspect errcode instead of
            // catching.
            logger.info("AccessTokenUtils--调用接口获取accessToken抛出异常， msg:" + e.getMessage());
            tokenResult.put("errcode", "101");
            tokenResult.put("errmsg", e.getMessage());
        }

        return tokenResult;
    }


}
