/*
 * Pairs each API failure kind with a platform ErrorCode that holds a code string and a user-facing
 * message.
 */
package kq.webapi.enums;

import kd.bos.exception.ErrorCode;

/**
 * api错误代码
 *
 */
public enum ApiErrorEnum {
    /**
     * 未知异常
     */
    APIERROR_999(new ErrorCode("999", "未知异常,请联系系统管理员")),
    /**
     * 参数不能为空
     */
    APIERROR_1000(new ErrorCode("1000", "参数不能为空！")),
    /**
     * 数据不存在
     */
    APIERROR_1001(new ErrorCode("1001", "数据不存在"));

    private ErrorCode errorCode;

    ApiErrorEnum(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Enum constants are single shared instances, so an ErrorCode set here is seen by every later
     * caller of that constant.
     */
    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }
}
