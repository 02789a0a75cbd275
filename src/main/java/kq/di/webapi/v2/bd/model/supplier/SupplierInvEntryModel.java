/*
 * Carries one supplier's invoicing and payment settings as an open-API data model. @ApiModel and
 * the @ApiParam labels describe each property to the platform, and the plain getters and setters
 * let it be bound field by field. Every property is optional here, because no field is marked
 * required or carries a validation constraint.
 */
package kq.di.webapi.v2.bd.model.supplier;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

/**
 * 供应商发票信息实体
 */
@ApiModel
public class SupplierInvEntryModel extends CustomApiBaseModel implements Serializable {

    /**
     * Supplier references such as this one and the receiving supplier are held as plain strings,
     * and this class does not check that they point at existing suppliers.
     */
    @ApiParam("发票方")
    private String invoicesupplierid;

    @ApiParam("收款方")
    private String receivingsupplierid;

    @ApiParam("付款币别")
    private String paymentcurrency;

    @ApiParam("结算方式")
    private String settlementtypeid;

    @ApiParam("付款条件")
    private String paycond;

    @ApiParam("发票类型")
    private String invoicecategory;

    /**
     * This is a Boolean wrapper rather than a boolean, so a request that omits the flag leaves it
     * null, which a caller can tell apart from an explicit false. The same holds for payhold.
     */
    @ApiParam("发票冻结")
    private Boolean invoicehold;

    @ApiParam("付款冻结")
    private Boolean payhold;

    @ApiParam("支付周期")
    private String paymentunit;

    @ApiParam("发票匹配规则")
    private String matchingrule;

    /**
     * Both addresses are free text, with no length or format check in this model.
     */
    @ApiParam("开票地址")
    private String billaddress;

    @ApiParam("收票地址")
    private String invoiceaddress;

    /**
     * Each accessor returns or stores the field directly, with no conversion or defaulting, so a
     * null that is set is read back as null.
     */
    public String getInvoicesupplierid() {
        return invoicesupplierid;
    }

    public void setInvoicesupplierid(String invoicesupplierid) {
        this.invoicesupplierid = invoicesupplierid;
    }

    public String getReceivingsupplierid() {
        return receivingsupplierid;
    }

    public void setReceivingsupplierid(String receivingsupplierid) {
        this.receivingsupplierid = receivingsupplierid;
    }

    public String getPaymentcurrency() {
        return paymentcurrency;
    }

    public void setPaymentcurrency(String paymentcurrency) {
        this.paymentcurrency = paymentcurrency;
    }

    public String getSettlementtypeid() {
        return settlementtypeid;
    }

    public void setSettlementtypeid(String settlementtypeid) {
        this.settlementtypeid = settlementtypeid;
    }

    public String getPaycond() {
        return paycond;
    }

    public void setPaycond(String paycond) {
        this.paycond = paycond;
    }

    public String getInvoicecategory() {
        return invoicecategory;
    }

    public void setInvoicecategory(String invoicecategory) {
        this.invoicecategory = invoicecategory;
    }

    public Boolean getInvoicehold() {
        return invoicehold;
    }

    public void setInvoicehold(Boolean invoicehold) {
        this.invoicehold = invoicehold;
    }

    public Boolean getPayhold() {
        return payhold;
    }

    public void setPayhold(Boolean payhold) {
        this.payhold = payhold;
    }

    public String getPaymentunit() {
        return paymentunit;
    }

    public void setPaymentunit(String paymentunit) {
        this.paymentunit = paymentunit;
    }

    public String getMatchingrule() {
        return matchingrule;
    }

    public void setMatchingrule(String matchingrule) {
        this.matchingrule = matchingrule;
    }

    public String getBilladdress() {
        return billaddress;
    }

    public void setBilladdress(String billaddress) {
        this.billaddress = billaddress;
    }

    public String getInvoiceaddress() {
        return invoiceaddress;
    }

    public void setInvoiceaddress(String invoiceaddress) {
        this.invoiceaddress = invoiceaddress;
    }
}
