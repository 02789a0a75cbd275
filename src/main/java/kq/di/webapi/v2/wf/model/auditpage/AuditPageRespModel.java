/*
 * Result of saving one workflow approval bill: number, id, a success flag and an error message.
 * Unlike the other response models, it neither extends CustomApiBaseModel nor implements
 * Serializable.
 */
package kq.di.webapi.v2.wf.model.auditpage;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 流程审批单保存结果
 */
@ApiModel
public class AuditPageRespModel {

    @ApiParam("单据编号")
    private String number;

    @ApiParam("单据id")
    private String billId;

    /**
     * False until setSuccess(true) is called, so an unset result reads as failed.
     */
    @ApiParam("是否成功")
    private boolean success;

    @ApiParam("错误信息")
    private String message;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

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
}
