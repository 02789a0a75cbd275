// Stand-in for the Kingdee platform's WFErrorCode: the workflow error codes the project raises.
package kd.bos.workflow.exception;

import kd.bos.exception.ErrorCode;

public class WFErrorCode {
    public static ErrorCode httpRequestException() {
        return new ErrorCode("bos.wf.httpRequestException", "HTTP请求异常：%s");
    }

    public static ErrorCode illegAlargumentException() {
        return new ErrorCode("bos.wf.illegalArgumentException", "参数不合法：%s");
    }

    public static ErrorCode yzjSendTodoError() {
        return new ErrorCode("bos.wf.yzjSendTodoError", "发送待办失败：%s");
    }

    public static ErrorCode yzjdealTodoError() {
        return new ErrorCode("bos.wf.yzjdealTodoError", "更新待办为已办失败：%s");
    }
}
