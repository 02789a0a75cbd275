// Stand-in for the Kingdee platform's OperationResult: success, message, errors and the pks that succeeded.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<String> allErrorOrValidateInfo = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<String> getAllErrorOrValidateInfo() {
        return allErrorOrValidateInfo;
    }

    /** 校验信息：错误级别的使操作失败 */
    public void addErrorInfo(kd.bos.entity.validate.ValidationErrorInfo info) {
        addError(info.getMessage());
    }

    public void addError(String error) {
        success = false;
        allErrorOrValidateInfo.add(error);
        message = error;
    }
}
