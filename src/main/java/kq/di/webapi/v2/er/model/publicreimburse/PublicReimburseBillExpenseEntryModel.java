/*
 * Holds one expense line of a public reimbursement bill as received through a custom open API,
 * with each field described by an ApiParam label and, where required, checked by Bean Validation
 * constraints. Plain getters and setters expose every field, and toString renders them all for
 * logging.
 */
package kq.di.webapi.v2.er.model.publicreimburse;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

@ApiModel
public class PublicReimburseBillExpenseEntryModel extends CustomApiBaseModel implements Serializable {

    /**
     * NotEmpty rejects null and the empty string, but a whitespace-only value still passes.
     */
    @ApiParam(value = "费用项目", required = true)
    @NotEmpty
    private String expenseitem;

    /**
     * The date is carried as text; its format is not checked here, so parsing it is left to
     * whatever consumes this model.
     */
    @ApiParam(value = "费用发生日期", required = true)
    @NotEmpty
    private String happendate;

    /**
     * NotNull only rejects a missing amount; zero or negative values pass validation.
     */
    @ApiParam(value = "报销金额", required = true)
    @NotNull
    private BigDecimal expenseamount;

    /**
     * Like the amount, the tax rate must be present, but no range is enforced, so any scale the
     * caller sends is accepted as is.
     */
    @ApiParam(value = "税率", required = true)
    @NotNull
    private BigDecimal taxrate;

    /**
     * The remark and the warehouse-receipt fields below carry no constraints and may stay null.
     */
    @ApiParam(value = "备注")
    private String remark;

    @ApiParam(value = "入库单号")
    private String receiptno;

    @ApiParam(value = "仓库")
    private String warehouse;

    @ApiParam(value = "入库数量")
    private BigDecimal warehousingqty;

    /**
     * Both entry ids are required, so each line can be matched both to the external system's entry
     * and to its source entry.
     */
    @ApiParam(value = "外部系统分录id", required = true)
    @NotEmpty
    private String sourcesysentryid;

    @ApiParam(value = "来源分录id", required = true)
    @NotEmpty
    private String sourceentryid;

    public String getExpenseitem() {
        return expenseitem;
    }

    public void setExpenseitem(String expenseitem) {
        this.expenseitem = expenseitem;
    }

    public String getHappendate() {
        return happendate;
    }

    public void setHappendate(String happendate) {
        this.happendate = happendate;
    }

    public BigDecimal getExpenseamount() {
        return expenseamount;
    }

    public void setExpenseamount(BigDecimal expenseamount) {
        this.expenseamount = expenseamount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReceiptno() {
        return receiptno;
    }

    public void setReceiptno(String receiptno) {
        this.receiptno = receiptno;
    }

    public String getWarehouse() {
        return warehouse;
    }

    public void setWarehouse(String warehouse) {
        this.warehouse = warehouse;
    }

    public BigDecimal getWarehousingqty() {
        return warehousingqty;
    }

    public void setWarehousingqty(BigDecimal warehousingqty) {
        this.warehousingqty = warehousingqty;
    }

    public String getSourcesysentryid() {
        return sourcesysentryid;
    }

    public void setSourcesysentryid(String sourcesysentryid) {
        this.sourcesysentryid = sourcesysentryid;
    }

    public String getSourceentryid() {
        return sourceentryid;
    }

    public void setSourceentryid(String sourceentryid) {
        this.sourceentryid = sourceentryid;
    }

    public BigDecimal getTaxrate() {
        return taxrate;
    }

    public void setTaxrate(BigDecimal taxrate) {
        this.taxrate = taxrate;
    }

    @Override
    public String toString() {
        // Null fields appear as the literal text null, and string fields are wrapped in single
        // quotes, for example expenseitem='null'.
        return "PublicReimburseBillExpenseEntryModel{" +
                "expenseitem='" + expenseitem + '\'' +
                ", happendate='" + happendate + '\'' +
                ", expenseamount=" + expenseamount +
                ", taxrate=" + taxrate +
                ", remark='" + remark + '\'' +
                ", receiptno='" + receiptno + '\'' +
                ", warehouse='" + warehouse + '\'' +
                ", warehousingqty=" + warehousingqty +
                ", sourcesysentryid='" + sourcesysentryid + '\'' +
                ", sourceentryid='" + sourceentryid + '\'' +
                '}';
    }
}
