/*
 * Holds the request data for one organization record. Code, name and parent organization are
 * required strings, while form, description and a sealed flag are optional. It keeps plain state
 * only, through getters and setters.
 */
package kq.di.webapi.v2.bd.model.adminorg;

import java.io.Serializable;

import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

@ApiModel
public class AdminOrgReqModel extends CustomApiBaseModel implements Serializable {
    @ApiParam(value = "编码",required = true)
    @NotEmpty
    private String number;

    @ApiParam(value = "名称",required = true)
    @NotEmpty
    private String name;

    @ApiParam(value = "上级组织",required = true)
    @NotEmpty
    private String parent;

    @ApiParam(value = "形态")
    private String orgpattern;

    @ApiParam(value = "描述")
    private String fcomment;

    /**
     * A primitive boolean, so an omitted value reads as false rather than null; the getter is
     * named getIsfreeze, not isIsfreeze.
     */
    @ApiParam(value = "是否封存")
    private boolean isfreeze;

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

    public String getOrgpattern() {
        return orgpattern;
    }

    public void setOrgpattern(String orgpattern) {
        this.orgpattern = orgpattern;
    }

    public String getFcomment() {
        return fcomment;
    }

    public void setFcomment(String fcomment) {
        this.fcomment = fcomment;
    }

    public boolean getIsfreeze() {
        return isfreeze;
    }

    public void setIsfreeze(boolean isfreeze) {
        this.isfreeze = isfreeze;
    }
}
