/*
 * Input row for cash-flow data: a bill number plus an optional delete flag, amount, business date,
 * budget type, remark, source system, organization code and subject.
 */
package kq.webapi.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 现金流量表数据入参
 */
public class CashFlowAddVo implements Serializable {

    /**
     * Marked required only in the API description; no validation annotation enforces it, so a
     * missing billno is not rejected by this class.
     */
    @ApiParam(value = "单据编号", required = true)
    private String billno;

    /**
     * A boxed Integer, so an absent flag stays null and can be told apart from 0; per its
     * description, 1 marks deletion.
     */
    @ApiParam(value = "是否删除(1:删除)")
    private Integer delete;

    /**
     * BigDecimal keeps the amount's decimal digits exactly.
     */
    @ApiParam(value = "金额")
    private BigDecimal amount;

    /**
     * A Date, so how incoming text becomes a date is left to the deserializer.
     */
    @ApiParam(value = "业务日期")
    private Date bizDate;

    @ApiParam(value = "预算类型")
    private String budgetType;

    @ApiParam(value = "备注")
    private String remark;

    /**
     * Free text; the listed codes XSC and SHR are not enforced here.
     */
    @ApiParam(value = "来源系统(XSC:新视窗,SHR)")
    private String source;

    @ApiParam(value = "组织编码")
    private String org;

    /**
     * For source XSC this holds the source system's subject id, the id that SubjectsVo.sourceId
     * also describes.
     */
    @ApiParam(value = "科目(新视窗为源头科目id)")
    private String subject;

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public Integer getDelete() {
        return delete;
    }

    public void setDelete(Integer delete) {
        this.delete = delete;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public String getBudgetType() {
        return budgetType;
    }

    public void setBudgetType(String budgetType) {
        this.budgetType = budgetType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
