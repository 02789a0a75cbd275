/*
 * Request body that changes one person's rank: the employee number and the new rank are both
 * required and must be non-empty under bean validation.
 */
package kq.di.webapi.v2.bd.model.user;

import java.io.Serializable;

import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

/**
 * 人员职级参数
 */
@ApiModel
public class UpdateUserRankModel extends CustomApiBaseModel implements Serializable {

    @ApiParam(value = "工号", required = true)
    @NotEmpty
    private String number;

    @ApiParam(value = "职级", required = true)
    @NotEmpty
    private String rank;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }
}
