/*
 * Input for syncing one subject from an external system: the source system's subject id is
 * required, while number and name are optional.
 */
package kq.webapi.model;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 第三方科目同步入参
 */
public class SubjectsVo implements Serializable {

    /**
     * Required only in the API description; no validation annotation enforces it here.
     */
    @ApiParam(value = "源头系统科目id", required = true)
    private String sourceId;

    @ApiParam(value = "科目编码")
    private String number;

    @ApiParam(value = "科目名称")
    private String name;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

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
}
