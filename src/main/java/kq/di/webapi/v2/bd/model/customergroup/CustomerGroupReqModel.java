/*
 * Request body for one customer group: number and name are required and checked non-empty by bean
 * validation, while parent and enable are optional text fields.
 */
package kq.di.webapi.v2.bd.model.customergroup;

import java.io.Serializable;

import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

/**
 * 客户分类参数
 */
@ApiModel
public class CustomerGroupReqModel extends CustomApiBaseModel implements Serializable {

    @ApiParam(value = "编码", required = true)
    @NotEmpty
    private String number;

    @ApiParam(value = "名称", required = true)
    @NotEmpty
    private String name;

    /**
     * Optional and left null when no parent is given.
     */
    @ApiParam("上级分类")
    private String parent;

    /**
     * Held as a String, so this model itself rejects neither values other than 0 or 1 nor a
     * missing value.
     */
    @ApiParam("使用状态：0 禁用，1 启用")
    private String enable;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
