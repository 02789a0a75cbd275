/*
 * Describes the request body for a public reimbursement bill: header strings, an optional
 * attachment list, and a required list of DataModel groups, each linking a source bill id to its
 * expense entries. Under Bean Validation, any @NotEmpty field that is null or empty fails the
 * check. The accessors only read and write fields, and toString prints every field.
 */
package kq.di.webapi.v2.er.model.publicreimburse;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

import kq.di.webapi.v2.er.model.dailyapply.AttachmentModel;

/**
 * 公用报销请求model
 *
 */
@ApiModel
public class PublicReimburseBillReqModel extends CustomApiBaseModel implements Serializable {

    @ApiParam(value = "单据编号", required = true)
    @NotEmpty
    private String number;

    @ApiParam(value = "申请人姓名", required = true)
    @NotEmpty
    private String applier;

    @ApiParam(value = "申请人部门", required = true)
    @NotEmpty
    private String org;

    @ApiParam(value = "申请日期", required = true)
    @NotEmpty
    private String bizdate;

    @ApiParam(value = "报销单名称", required = true)
    @NotEmpty
    private String expensebillname;

    @ApiParam(value = "报销单单号", required = true)
    @NotEmpty
    private String expensebillno;

    @ApiParam(value = "报销类型", required = true)
    @NotEmpty
    private String expensetype;

    @ApiParam(value = "事由", required = true)
    @NotEmpty
    private String description;

    /**
     * Id of the bill in the calling system, kept separate from the sourcebillid carried inside
     * each DataModel group.
     */
    @ApiParam(value = "外部系统单据id", required = true)
    @NotEmpty
    private String sourcesysbillid;

    @ApiParam(value = "提请人", required = true)
    @NotEmpty
    private String requestor;

    /**
     * Start and end are validated independently, and nothing here checks that the start comes
     * before the end.
     */
    @ApiParam(value = "费用发生开始日期", required = true)
    @NotEmpty
    private String expensedatestart;

    @ApiParam(value = "费用发生结束日期", required = true)
    @NotEmpty
    private String expensedateend;

    @ApiParam(value = "附件")
    private List<AttachmentModel> attachment;

    @ApiParam(value = "来源单据id和费用明细分录", required = true)
    @NotEmpty
    private List<DataModel> datas;

    /**
     * The accessors below hold no logic and do not follow field order; each one simply reads or
     * writes a single field.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getApplier() {
        return applier;
    }

    public void setApplier(String applier) {
        this.applier = applier;
    }

    public String getBizdate() {
        return bizdate;
    }

    public void setBizdate(String bizdate) {
        this.bizdate = bizdate;
    }

    public String getExpensebillname() {
        return expensebillname;
    }

    public void setExpensebillname(String expensebillname) {
        this.expensebillname = expensebillname;
    }

    public String getExpensetype() {
        return expensetype;
    }

    public void setExpensetype(String expensetype) {
        this.expensetype = expensetype;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<AttachmentModel> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<AttachmentModel> attachment) {
        this.attachment = attachment;
    }

    public String getExpensebillno() {
        return expensebillno;
    }

    public void setExpensebillno(String expensebillno) {
        this.expensebillno = expensebillno;
    }

    public String getSourcesysbillid() {
        return sourcesysbillid;
    }

    public void setSourcesysbillid(String sourcesysbillid) {
        this.sourcesysbillid = sourcesysbillid;
    }

    /**
     * Returns the stored list directly, so callers that modify it change the request held here.
     */
    public List<DataModel> getDatas() {
        return datas;
    }

    public void setDatas(List<DataModel> datas) {
        this.datas = datas;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getRequestor() {
        return requestor;
    }

    public void setRequestor(String requestor) {
        this.requestor = requestor;
    }

    public String getExpensedatestart() {
        return expensedatestart;
    }

    public void setExpensedatestart(String expensedatestart) {
        this.expensedatestart = expensedatestart;
    }

    public String getExpensedateend() {
        return expensedateend;
    }

    public void setExpensedateend(String expensedateend) {
        this.expensedateend = expensedateend;
    }

    /**
     * Null fields print as the text null, and the lists use their own toString, which for JDK
     * lists prints each DataModel through its toString.
     */
    @Override
    public String toString() {
        return "PublicReimburseBillReqModel{" +
                "number='" + number + '\'' +
                ", applier='" + applier + '\'' +
                ", org='" + org + '\'' +
                ", bizdate='" + bizdate + '\'' +
                ", expensebillname='" + expensebillname + '\'' +
                ", expensebillno='" + expensebillno + '\'' +
                ", expensetype='" + expensetype + '\'' +
                ", description='" + description + '\'' +
                ", sourcesysbillid='" + sourcesysbillid + '\'' +
                ", requestor='" + requestor + '\'' +
                ", expensedatestart='" + expensedatestart + '\'' +
                ", expensedateend='" + expensedateend + '\'' +
                ", attachment=" + attachment +
                ", datas=" + datas +
                '}';
    }
}
