/*
 * Pushes workflow to-do events to an external app over HTTP and uses the platform's data services
 * to turn user, organization and bill ids into the business numbers the app expects. When the
 * "app" switch is enabled, creating a to-do sends one "APP_TODO_PUSH" JSON payload for each
 * rebuilt to-do. Finishing a to-do sends "APP_DEAL_PUSH" and can retry with growing pauses.
 * Sending a message, checking and deleting do nothing. The number lookups are public helpers
 * shared by both push paths.
 */
package kq.workflow.engine.msg.handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.msg.AbstractMessageServiceHandler;
import kd.bos.workflow.engine.msg.MessageServiceUtil;
import kd.bos.workflow.engine.msg.ctx.MessageContext;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.engine.msg.info.ToDoInfo;
import kd.bos.workflow.engine.msg.util.yzj.YunzhijiaCommonUtil;
import kd.bos.workflow.engine.msg.util.yzj.YunzhijiaToDoUtil;
import kd.bos.workflow.exception.WFErrorCode;
import kd.bos.workflow.exception.WFMessageServiceException;

import kq.workflow.engine.msg.model.AppToDoState;
import kq.workflow.engine.msg.util.SendAPPHttpHelper;

public class ThirdAppServiceHandler extends AbstractMessageServiceHandler {
    /**
     * Shared by both push paths and by logAppError.
     */
    private static Log logger = LogFactory.getLog(ThirdAppServiceHandler.class);

    @Override
    public boolean canSynch() {
        return true;
    }

    @Override
    public boolean canCheck() {
        return true;
    }

    /**
     * Empty body: plain messages are accepted and nothing is pushed.
     */
    @Override
    public void sendMessage(MessageContext ctx, MessageInfo message) {
    }
    
    /**
     * 生成第三方待办
     */
    @Override
    public void createToDo(MessageContext ctx, ToDoInfo info) {
        // When the "app" configuration switch is off, the method returns without sending anything
        // and raises no error.
        if (WfConfigurationUtil.isEnabled("app")) {
            // The content is updated with the handler's config, then wrapped under the "app" type
            // so that the rebuilt to-dos below carry it.
            Map<String, Object> resultMap = MessageServiceUtil.updateToDoMsgContentForYunzhijia(config, info);
            YunzhijiaCommonUtil.wrapContent(info, resultMap, "app", info.getParams());
            // Every element of the returned list gets its own payload and its own HTTP push.
            List<ToDoInfo> toDoInfos = YunzhijiaToDoUtil.rebuildToDoInfo(info);
            for (ToDoInfo toDoInfo : toDoInfos) {
                try {
                    JSONObject data = new JSONObject();
                    // Staff numbers come from each to-do's users; org, initiator and bill come
                    // from ctx, so they are the same for every element but are looked up again in
                    // each pass.
                    JSONArray numbers = this.getNumbers(toDoInfo.getUserIds());
                    String orgNumber = this.getOrgNumber(ctx.getStartUserId());
                    // If no bill is found, a null result makes bill.get throw, and the catch below
                    // turns that into a WFMessageServiceException.
                    DynamicObject bill =
                        BusinessDataServiceHelper.loadSingle(ctx.getBusinessKey(), ctx.getEntityNumber(), "id,billno");
                    String number = (String) bill.get("billno");
                    data.put("billNo", number);
                    logger.info("单据编码billNo=" + number);
                    data.put("departmentCode", orgNumber);
                    data.put("initiatorNumber", this.getNumber(ctx.getStartUserId()));
                    // The suffix starts with '&', so it only forms a query parameter when the
                    // to-do URL already has a query string.
                    data.put("jumpUrl", toDoInfo.getUrl() + "&apptype=app");
                    data.put("staffNumbers", numbers);
                    // The title is picked in two passes: first the task subject from wf_task, then
                    // the participant's current subject, with the to-do's own title as the
                    // fallback in each pass.
                    QFilter qf = new QFilter("id", "=", toDoInfo.getTaskId());
                    DynamicObject dynObj = BusinessDataServiceHelper.loadSingle("wf_task", "id,subject", new QFilter[] {qf});
                    if (dynObj != null) {
                        OrmLocaleValue subject = (OrmLocaleValue) dynObj.get("subject");
                        if (subject != null) {
                            data.put("title", subject.getLocaleValue_zh_CN());
                        } else {
                            data.put("title", toDoInfo.getTitle());
                        }
                    } else {
                        data.put("title", toDoInfo.getTitle());
                    }
                    // 参与人的当前主题覆盖任务主题
                    qf = new QFilter("taskid", "=", toDoInfo.getTaskId());
                    dynObj = BusinessDataServiceHelper.loadSingle("wf_participant", "id,currentsubject", new QFilter[] {qf});
                    if (dynObj != null) {
                        OrmLocaleValue subject = (OrmLocaleValue) dynObj.get("currentsubject");
                        if (subject != null) {
                            data.put("title", subject.getLocaleValue_zh_CN());
                        } else {
                            // Every branch of the first pass has already set "title", so these
                            // putIfAbsent calls never change it; e.g. task subject "A" with no
                            // participant subject leaves "A".
                            data.putIfAbsent("title", toDoInfo.getTitle());
                        }
                    } else {
                        data.putIfAbsent("title", toDoInfo.getTitle());
                    }
                    // The pushes run one after another; a failure here ends the loop, so later
                    // to-dos in the list are not sent.
                    SendAPPHttpHelper.sendAPP("APP_TODO_PUSH", data.toString());
                    logger.info("create todo content=" + toDoInfo.getTaskId());
                } catch (Exception e) {
                    // Any failure is wrapped with the to-do send error code; this includes a
                    // missing bill and a failed lookup, not just HTTP errors.
                    throw new WFMessageServiceException(e, WFErrorCode.yzjSendTodoError(), e.getMessage());
                }
            }
        }
    }

    /**
     * 处理第三方待办
     */
    @Override
    public void dealToDo(MessageContext ctx, ToDoInfo info) {
        // Unlike createToDo, this path is not gated by the "app" switch.
        logger.info("云之家服务dealToDo ctx: " + ctx.toString() + ",taskId:" + info.getTaskId());
        // The task id goes through checkTaskId before any bill is loaded or any push is sent.
        YunzhijiaCommonUtil.checkTaskId(info.getTaskId());
        JSONObject data = new JSONObject();
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(ctx.getBusinessKey(), ctx.getEntityNumber(), "id,billno");
        String number = (String) bill.get("billno");
        data.put("billNo", number);
        logger.info("单据编码billNo=" + number + "员工id：" + info.getUserIds().toString());
        // Uses the same "&apptype=app" suffix as the jumpUrl in createToDo.
        data.put("doneUrl", info.getUrl() + "&apptype=app");
        JSONArray numbers = this.getNumbers(info.getUserIds());
        data.put("staffNumbers", numbers);
        // Without immediate retry, one failure fails the call. With it, up to three retries follow
        // after 500, 1000 and 3000 ms, so the worst case is four sends and 4.5 s of blocking
        // sleep.
        try {
            SendAPPHttpHelper.sendAPP("APP_DEAL_PUSH", data.toString());
        } catch (Exception e) {
            logAppError(e, 0, AppToDoState.DEAL);
            if (ctx.isImmediatelyRetry()) {
                try {
                    // An InterruptedException from sleep lands in the same catch as a send
                    // failure, so it counts as a failed attempt and the next retry proceeds.
                    Thread.sleep(500);
                    SendAPPHttpHelper.sendAPP("APP_DEAL_PUSH", data.toString());
                } catch (Exception e1) {
                    logAppError(e1, 1, AppToDoState.DEAL);
                    try {
                        Thread.sleep(1000);
                        SendAPPHttpHelper.sendAPP("APP_DEAL_PUSH", data.toString());
                    } catch (Exception e2) {
                        logAppError(e2, 2, AppToDoState.DEAL);
                        try {
                            Thread.sleep(3000);
                            SendAPPHttpHelper.sendAPP("APP_DEAL_PUSH", data.toString());
                        } catch (Exception e3) {
                            logAppError(e3, 3, AppToDoState.DEAL);
                            // The first failure e is wrapped, not e3, so the reported message
                            // comes from the original attempt even after all three retries.
                            throw new WFMessageServiceException(e, WFErrorCode.yzjdealTodoError(), e.getMessage());
                        }
                    }
                }
            } else {
                throw new WFMessageServiceException(e, WFErrorCode.yzjdealTodoError(), e.getMessage());
            }
        }
    }

    /**
     * Empty body, even though canCheck returns true.
     */
    @Override
    public void checkTodo(MessageContext ctx, ToDoInfo info) {
    }

    /**
     * 获取员工编号
     */
    public String getNumber(Long userId) {
        String selectProperties = "number";
        QFilter[] filters = new QFilter[] {new QFilter("id", "=", userId)};
        // Filtered by a single id, so at most one row is expected; the loop keeps the last row's
        // number, and the result is "" when no user matches.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bos_user", selectProperties, filters);
        int size = dynamicObjects.length;
        String number = "";
        for (int i = 0; i < size; i++) {
            DynamicObject dynObj = dynamicObjects[i];
            number = dynObj.getString("number");
        }
        return number;
    }
    

    /**
     * 获取组织编码
     */
    public String getOrgNumber(Long userId) {
        // Resolves the user's main org id first, then reads that org's number with the same rule:
        // the last row wins, and the result is "" when none is found.
        Long orgId = UserServiceHelper.getUserMainOrgId(userId);
        String selectProperties = "number";
        QFilter[] filters = new QFilter[] {new QFilter("id", "=", orgId)};
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bos_org", selectProperties, filters);
        int size = dynamicObjects.length;
        String orgNumber = "";
        for (int i = 0; i < size; i++) {
            DynamicObject dynObj = dynamicObjects[i];
            orgNumber = dynObj.getString("number");
        }
        return orgNumber;
    }

    /**
     * 获取员工编号Array
     */
    public JSONArray getNumbers(List<Long> userIds) {
        JSONArray numbers = new JSONArray();
        String selectProperties = "number";
        // Ids without a matching user are skipped, so the array can be shorter than userIds, and
        // its order follows the load result.
        QFilter[] filters = new QFilter[] {new QFilter("id", "in", userIds)};
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bos_user", selectProperties, filters);
        int size = dynamicObjects.length;
        for (int i = 0; i < size; i++) {
            DynamicObject dynObj = dynamicObjects[i];
            numbers.add(dynObj.getString("number"));
        }
        return numbers;
    }

    /**
     * 删除第三方待办
     */
    @Override
    public void deleteToDo(MessageContext ctx, ToDoInfo info) {
    }
    
    /**
     * 
     * 记录更新app状态日志
     * @param times 0：首次发送 1：第一次重试 2：第二次重试 3：第三次重试
     */
    private void logAppError(Exception e, int times, AppToDoState todostate) {
        // The retry label is added only for times 1 to 3, and 0 adds none. DELETE picks the delete
        // text and any other state the "changed to done" text, then the exception message is
        // appended. For example, times 2 with DEAL gives "[第二次重试]app更改为已办状态时失败!" followed by the
        // message, logged at info level.
        StringBuilder errorInfo = new StringBuilder();
        if (1 == times)
            errorInfo.append(ResManager.loadKDString("[第一次重试]", "ThirdAppServiceHandler_0", "kq-wf-engine", new Object[0]));
        else if (2 == times)
            errorInfo.append(ResManager.loadKDString("[第二次重试]", "ThirdAppServiceHandler_1", "kq-wf-engine", new Object[0]));
        else if (3 == times)
            errorInfo.append(ResManager.loadKDString("[第三次重试]", "ThirdAppServiceHandler_2", "kq-wf-engine", new Object[0]));
        if (AppToDoState.DELETE == todostate)
            errorInfo.append(ResManager.loadKDString("删除app待办失败!", "ThirdAppServiceHandler_3", "kq-wf-engine", new Object[0]));
        else
            errorInfo.append(ResManager.loadKDString("app更改为已办状态时失败!", "ThirdAppServiceHandler_4", "kq-wf-engine", new Object[0]));
        errorInfo.append(e.getMessage());
        logger.info(errorInfo.toString());
    }

}
