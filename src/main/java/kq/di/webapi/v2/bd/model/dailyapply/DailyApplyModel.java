/*
 * Defines the request body for one expense application, identified by its bill number. It is the
 * only field.
 */
package kq.di.webapi.v2.bd.model.dailyapply;

import java.io.Serializable;

import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

/**
 * 费用申请单参数
 */
@ApiModel
public class DailyApplyModel extends CustomApiBaseModel implements Serializable {

    /**
     * When bean validation runs, NotEmpty rejects a null or zero-length number; a string of spaces
     * still passes.
     */
    @ApiParam(value = "单据编号", required = true)
    @NotEmpty
    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
