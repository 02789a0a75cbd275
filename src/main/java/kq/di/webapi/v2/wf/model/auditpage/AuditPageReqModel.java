/*
 * Request bean for an OpenAPI audit-page call: the framework binds the request to these fields,
 * and the javax.validation and Hibernate Validator annotations state the checks a Bean Validation
 * run applies, while each ApiParam carries the field's API description. The class holds no logic
 * of its own; every getter returns the stored field as is and every setter overwrites it, so any
 * default or format handling lies with whoever reads the bean.
 */
package kq.di.webapi.v2.wf.model.auditpage;

import java.math.BigDecimal;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

import kq.di.webapi.v2.er.model.dailyapply.AttachmentModel;

import org.hibernate.validator.constraints.Length;

/**
 * ApiModel marks the class for the OpenAPI model description; the required flags on ApiParam only
 * document, while NotEmpty is what rejects null or zero-length values.
 */
@ApiModel
public class AuditPageReqModel {

    /**
     * NotEmpty fails on null or "" but accepts whitespace such as "  "; Length counts String
     * characters, so 30 characters pass and 31 fail, and Length alone lets null through.
     */
    @ApiParam(value = "单据编号", required = true)
    @NotEmpty
    @Length(max = 30)
    private String number;

    @ApiParam(value = "主题", required = true)
    @NotEmpty
    @Length(max = 1000)
    private String kq_theme;

    @ApiParam(value = "单据类型", required = true)
    @NotEmpty
    @Length(max = 255)
    private String kq_billtype;

    /**
     * Only non-emptiness is enforced; no pattern constraint checks the stated date-time format, so
     * a date without a time part still passes.
     */
    @ApiParam(value = "业务日期,格式:yyyy-MM-dd HH:mm:ss", required = true)
    @NotEmpty
    private String kq_bizdate;

    @ApiParam(value = "申请人", required = true)
    @NotEmpty
    @Length(max = 50)
    private String kq_applier;

    /**
     * Required, but unlike its neighbours it has no length bound.
     */
    @ApiParam(value = "来源系统", required = true)
    @NotEmpty
    private String kq_sourcesys;

    /**
     * No constraint and no initializer, so when the field is absent the getter returns null; the
     * described default A is not applied in this class.
     */
    @ApiParam(value = "展现模式,为空默认A", example = "A")
    private String kq_showmode;

    /**
     * Capped at 2000 characters and optional, since Length accepts null; the JSON syntax itself is
     * not validated here.
     */
    @Length(max = 2000)
    @ApiParam("流程变量,允许空,JSON字符串格式，例如:{\"A\":\"A1\"}")
    private String kq_wfvar;

    /**
     * Stored exactly as sent, Base64 text that is not decoded or length-checked in this class; the
     * mobile field below follows the same rule.
     */
    @ApiParam("展示内容PC_详情,不允许出现JavaScript标签,需要进行加密java.util.Base64.getEncoder().encodeToString(\"字符串\".getBytes(java.nio.charset.StandardCharsets.UTF_8))")
    private String kq_pccontent_tag;

    @ApiParam("展示内容Mobile_详情,不允许出现JavaScript标签,需要加密java.util.Base64.getEncoder().encodeToString(\"字符串\".getBytes(java.nio.charset.StandardCharsets.UTF_8))")
    private String kq_mcontent_tag;

    @ApiParam("部门")
    private String dept;

    /**
     * Unlike the other branch fields this one is a BigDecimal, so the caller must send a numeric
     * value for binding to succeed.
     */
    @ApiParam("分支判断备用1")
    private BigDecimal kq_branch1;
    @ApiParam("分支判断备用2")
    private String kq_branch2;
    @ApiParam("分支判断备用3")
    private String kq_branch3;
    @ApiParam("分支判断备用4")
    private String kq_branch4;
    @ApiParam("分支判断备用5")
    private String kq_branch5;
    /**
     * No Valid annotation is present, so the constraints declared inside each AttachmentModel are
     * not cascaded from here.
     */
    @ApiParam("附件")
    private List<AttachmentModel> attachment;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getKq_theme() {
        return kq_theme;
    }

    public void setKq_theme(String kq_theme) {
        this.kq_theme = kq_theme;
    }

    public String getKq_billtype() {
        return kq_billtype;
    }

    public void setKq_billtype(String kq_billtype) {
        this.kq_billtype = kq_billtype;
    }

    public String getKq_bizdate() {
        return kq_bizdate;
    }

    public void setKq_bizdate(String kq_bizdate) {
        this.kq_bizdate = kq_bizdate;
    }

    public String getKq_applier() {
        return kq_applier;
    }

    public void setKq_applier(String kq_applier) {
        this.kq_applier = kq_applier;
    }

    public String getKq_sourcesys() {
        return kq_sourcesys;
    }

    public void setKq_sourcesys(String kq_sourcesys) {
        this.kq_sourcesys = kq_sourcesys;
    }

    public String getKq_showmode() {
        return kq_showmode;
    }

    public void setKq_showmode(String kq_showmode) {
        this.kq_showmode = kq_showmode;
    }

    public String getKq_wfvar() {
        return kq_wfvar;
    }

    public void setKq_wfvar(String kq_wfvar) {
        this.kq_wfvar = kq_wfvar;
    }

    public String getKq_pccontent_tag() {
        return kq_pccontent_tag;
    }

    public void setKq_pccontent_tag(String kq_pccontent_tag) {
        this.kq_pccontent_tag = kq_pccontent_tag;
    }

    public String getKq_mcontent_tag() {
        return kq_mcontent_tag;
    }

    public void setKq_mcontent_tag(String kq_mcontent_tag) {
        this.kq_mcontent_tag = kq_mcontent_tag;
    }

    public String getDept() {
        return dept;
    }

    public BigDecimal getKq_branch1() {
        return kq_branch1;
    }

    public void setKq_branch1(BigDecimal kq_branch1) {
        this.kq_branch1 = kq_branch1;
    }

    public String getKq_branch2() {
        return kq_branch2;
    }

    public void setKq_branch2(String kq_branch2) {
        this.kq_branch2 = kq_branch2;
    }

    public String getKq_branch3() {
        return kq_branch3;
    }

    public void setKq_branch3(String kq_branch3) {
        this.kq_branch3 = kq_branch3;
    }

    public String getKq_branch4() {
        return kq_branch4;
    }

    public void setKq_branch4(String kq_branch4) {
        this.kq_branch4 = kq_branch4;
    }

    public String getKq_branch5() {
        return kq_branch5;
    }

    public void setKq_branch5(String kq_branch5) {
        this.kq_branch5 = kq_branch5;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    /**
     * Returns the stored list reference itself, so changes made by a caller show up in this bean.
     */
    public List<AttachmentModel> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<AttachmentModel> attachment) {
        this.attachment = attachment;
    }
}
