/*
 * Holds the single classification id that a supplier entry assigns; under bean validation a null
 * or empty groupid fails before the value is used.
 */
package kq.di.webapi.v2.bd.model.supplier;

import java.io.Serializable;

import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

/**
 * 供应商分类标准实体
 */
@ApiModel
public class SupplierGroupstandardEntryModel extends CustomApiBaseModel implements Serializable {

    @ApiParam(value = "分类", required = true)
    @NotEmpty
    private String groupid;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }
}
