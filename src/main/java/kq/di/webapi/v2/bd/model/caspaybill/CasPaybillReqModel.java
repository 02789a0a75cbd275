/*
 * Request body for a payment bill sent through the custom open API. It carries header data
 * (payment type, payer and accounting organization codes, paid amount, payee name, account and
 * bank, source bill id) plus optional detail lines and attachments. It holds no logic beyond
 * getters, setters and toString, and its annotations drive both the API parameter description and
 * bean validation of the required fields.
 */
package kq.di.webapi.v2.bd.model.caspaybill;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

import kq.di.webapi.v2.er.model.dailyapply.AttachmentModel;

/**
 * @Description: 付款单
 */
public class CasPaybillReqModel extends CustomApiBaseModel implements Serializable {
  @ApiParam(value = "单据编号")
  private String number;
  @ApiParam(value = "新视窗单据id")
  private String billId;
  @ApiParam(value = "摘要")
  private String description;
  @ApiParam(value = "付款类型", required = true)
  @NotEmpty
  private String paymenttype;
  /**
   * Despite the field name, the parameter is documented as the payer code.
   */
  @ApiParam(value = "付款人编码", required = true)
  @NotEmpty
  private String org;
  /**
   * Only presence is validated; no sign, scale or link to the detail lines' actamt values is
   * enforced in this model.
   */
  @ApiParam(value = "付款金额", required = true)
  @NotNull
  private BigDecimal actpayamt;

  /**
   * Documented as the accounting organization code, kept separate from the payer code in org.
   */
  @ApiParam(value = "核算组织编码", required = true)
  @NotEmpty
  private String openorg;

  @ApiParam(value = "收款人", required = true)
  @NotEmpty
  private String payeename;

  @ApiParam(value = "收款人账号", required = true)
  @NotEmpty
  private String payeebanknum;
  @ApiParam(value = "收款银行", required = true)
  @NotEmpty
  private String payeebank;
  @ApiParam(value = "来源单据id", required = true)
  @NotNull
  private Long sourcebillid;

  /**
   * Optional; a null or empty list passes validation of this model.
   */
  @ApiParam(value = "付款明细分录")
  private List<CasPayEntryModel> entrys;

  /**
   * Optional attachments, reusing AttachmentModel from the er dailyapply package.
   */
  @ApiParam(value = "附件")
  private List<AttachmentModel> attachment;


  public String getNumber() {
    return number;
  }

  public void setNumber(String number) {
    this.number = number;
  }
  public String getBillId() {
    return billId;
  }

  public void setBillId(String billId) {
    this.billId = billId;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getPaymenttype() {
    return paymenttype;
  }

  public void setPaymenttype(String paymenttype) {
    this.paymenttype = paymenttype;
  }

  public String getOrg() {
    return org;
  }

  public void setOrg(String org) {
    this.org = org;
  }

  public String getOpenorg() {
    return openorg;
  }

  public void setOpenorg(String openorg) {
    this.openorg = openorg;
  }

  public BigDecimal getActpayamt() {
    return actpayamt;
  }

  public Long getSourcebillid() {
    return sourcebillid;
  }

  public void setSourcebillid(Long sourcebillid) {
    this.sourcebillid = sourcebillid;
  }

  public void setActpayamt(BigDecimal actpayamt) {
    this.actpayamt = actpayamt;
  }

  public String getPayeename() {
    return payeename;
  }

  public void setPayeename(String payeename) {
    this.payeename = payeename;
  }

  public String getPayeebanknum() {
    return payeebanknum;
  }

  public void setPayeebanknum(String payeebanknum) {
    this.payeebanknum = payeebanknum;
  }

  public String getPayeebank() {
    return payeebank;
  }

  public void setPayeebank(String payeebank) {
    this.payeebank = payeebank;
  }

  public List<CasPayEntryModel> getEntrys() {
	return entrys;
}

public void setEntrys(List<CasPayEntryModel> entrys) {
	this.entrys = entrys;
}

public List<AttachmentModel> getAttachment() {
    return attachment;
  }

  public void setAttachment(List<AttachmentModel> attachment) {
    this.attachment = attachment;
  }

  /**
   * Lists every field in declaration order; null fields print as null, and the lists print through
   * their elements' own toString.
   */
  @Override
  public String toString() {
    return "CasPaybillReqModel{" +
        "number='" + number + '\'' +
        ", billId='" + billId + '\'' +
        ", description='" + description + '\'' +
        ", paymenttype='" + paymenttype + '\'' +
        ", org='" + org + '\'' +
        ", actpayamt=" + actpayamt +
        ", openorg='" + openorg + '\'' +
        ", payeename='" + payeename + '\'' +
        ", payeebanknum='" + payeebanknum + '\'' +
        ", payeebank='" + payeebank + '\'' +
        ", sourcebillid=" + sourcebillid +
        ", entrys=" + entrys +
        ", attachment=" + attachment +
        '}';
  }
}
