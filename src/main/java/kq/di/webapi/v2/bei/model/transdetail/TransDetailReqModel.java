/*
 * Carries one bank transaction-detail record as the request body of a custom open API. It is a
 * plain bean: fields with getters and setters, and no logic of its own. Every field has an
 * @ApiParam label. Five fields (billno, company, bizdate, currency, transdate) are both flagged
 * required there and annotated @NotNull for Bean Validation. Dates and times are raw strings,
 * money is BigDecimal and flags are boxed Boolean, so an unset field stays null. Nothing here
 * converts, checks or defaults values; that is left to the code that reads the model.
 */
package kq.di.webapi.v2.bei.model.transdetail;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

/**
 * Standard Java serialization works on this class because every field is a String, BigDecimal or
 * Boolean, and each of those implements Serializable. A field of any other type added later must
 * keep that true.
 */
public class TransDetailReqModel extends CustomApiBaseModel implements Serializable {

    @ApiParam(value = "交易明细编号", required = true)
    @NotNull
    private String billno;
    @ApiParam(value = "资金组织", required = true)
    @NotNull
    private String company;
    @ApiParam(value = "票据号")
    private String businessbillnum;
    @ApiParam(value = "交易日期", required = true)
    @NotNull
    private String bizdate;
    @ApiParam(value = "币别", required = true)
    @NotNull
    private String currency;
    @ApiParam(value = "银行账号")
    private String accountbank;
    @ApiParam(value = "开户银行")
    private String bank;
    @ApiParam(value = "描述")
    private String description;
    /**
     * biztime is optional and stored separately from bizdate; nothing combines the two or checks
     * that they agree.
     */
    @ApiParam(value = "交易时间")
    private String biztime;
    @ApiParam(value = "业务类型")
    private String biztype;
    @ApiParam(value = "业务参考号")
    private String bizrefno;
    /**
     * The amount fields use BigDecimal, so decimal values keep their exact digits and scale;
     * 100.10 stays 100.10 and does not become an approximate binary double. Each amount may be
     * null, so readers must check before doing arithmetic.
     */
    @ApiParam(value = "付款金额")
    private BigDecimal debitamount;
    @ApiParam(value = "收款金额")
    private BigDecimal creditamount;
    @ApiParam(value = "余额")
    private BigDecimal transbalance;
    @ApiParam(value = "手续费")
    private BigDecimal transfercharge;
    @ApiParam(value = "对方户名")
    private String oppunit;
    @ApiParam(value = "对方账号")
    private String oppbanknumber;
    @ApiParam(value = "对方开户行")
    private String oppbank;
    /**
     * The flag fields are boxed Boolean and so have three states: true, false, and null when not
     * supplied. Auto-unboxing a null flag into a primitive boolean throws NullPointerException.
     */
    @ApiParam(value = "跟电子回单匹配")
    private Boolean ismatchereceipt;
    @ApiParam(value = "对账标识码")
    private String bankcheckflag;
    @ApiParam(value = "是否导入")
    private Boolean isdataimport;
    @ApiParam(value = "明细流水号")
    private String detailid;
    @ApiParam(value = "已经下载到银行对账单")
    private Boolean isdowntobankstate;
    @ApiParam(value = "已下载银行日记账")
    private Boolean isdownbankjournal;
    @ApiParam(value = "确认无回单")
    private Boolean isnoreceipt;
    @ApiParam(value = "电子回单关联标记")
    private String receiptno;
    @ApiParam(value = "对账标识码（银行返回）")
    private String originalbankcheckflag;
    @ApiParam(value = "数据来源")
    private String datasource;
    /**
     * modifytime and lastmodifytime (further down) are two independent strings; setting one leaves
     * the other unchanged.
     */
    @ApiParam(value = "最后更新时间")
    private String modifytime;
    /**
     * This Boolean iskdretflag and the String kdretflag declared below are separate fields with
     * separate accessors, and no code here keeps them consistent.
     */
    @ApiParam(value = "是否银企付款")
    private Boolean iskdretflag;
    @ApiParam(value = "银行上划")
    private Boolean istransup;
    @ApiParam(value = "银行下拨")
    private Boolean istransdown;
    @ApiParam(value = "银行代扣")
    private Boolean isbankwithholding;
    @ApiParam(value = "接收单据类型")
    private String recedbilltype;
    @ApiParam(value = "接收单据编号")
    private String recedbillnumber;
    @ApiParam(value = "入账状态")
    private String receredtype;
    @ApiParam(value = "排序号")
    private String sortno;
    @ApiParam(value = "适配入账规则")
    private String rulename;
    @ApiParam(value = "收款认领通知")
    private String claimnoticebillno;
    @ApiParam(value = "流程序列号")
    private String flowserialno;
    @ApiParam(value = "排序ID")
    private String sortid;
    @ApiParam(value = "记账日期", required = true)
    @NotNull
    private String transdate;
    @ApiParam(value = "银企请求流水号")
    private String requestserialno;
    @ApiParam(value = "银行响应流水号")
    private String responseserailno;
    @ApiParam(value = "KD标识")
    private String kdretflag;
    @ApiParam(value = "被代理帐号")
    private String agentaccno;
    @ApiParam(value = "被代理户名")
    private String agentaccname;
    @ApiParam(value = "被代理帐号开户行")
    private String agentaccbankname;
    /**
     * busType is the only camelCase field. Bean introspection derives the property name busType
     * from getBusType/setBusType, so its key keeps the capital T while every other key here is all
     * lowercase.
     */
    @ApiParam(value = "busType")
    private String busType;
    @ApiParam(value = "银企付款提交的批次号")
    private String batchno;
    @ApiParam(value = "票号")
    private String billnobillno;
    /**
     * extdata is held as an opaque string; this class never parses or inspects its contents.
     */
    @ApiParam(value = "extdata")
    private String extdata;
    @ApiParam(value = "最后修改时间")
    private String lastmodifytime;
    @ApiParam(value = "银行流水号")
    private String bankdetailno;
    @ApiParam(value = "银行主键")
    private String uniqueseq;

    /**
     * Each getter returns the stored reference as is, and each setter overwrites it without
     * checks. A later call replaces an earlier one, and null is accepted even for the required
     * fields.
     */
    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getBusinessbillnum() {
        return businessbillnum;
    }

    public void setBusinessbillnum(String businessbillnum) {
        this.businessbillnum = businessbillnum;
    }

    public String getBizdate() {
        return bizdate;
    }

    public void setBizdate(String bizdate) {
        this.bizdate = bizdate;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAccountbank() {
        return accountbank;
    }

    public void setAccountbank(String accountbank) {
        this.accountbank = accountbank;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBiztime() {
        return biztime;
    }

    public void setBiztime(String biztime) {
        this.biztime = biztime;
    }

    public String getBiztype() {
        return biztype;
    }

    public void setBiztype(String biztype) {
        this.biztype = biztype;
    }

    public String getBizrefno() {
        return bizrefno;
    }

    public void setBizrefno(String bizrefno) {
        this.bizrefno = bizrefno;
    }

    /**
     * Returns the stored BigDecimal itself. BigDecimal is immutable, so a caller holding the
     * returned value cannot change the amount kept in this object.
     */
    public BigDecimal getDebitamount() {
        return debitamount;
    }

    public void setDebitamount(BigDecimal debitamount) {
        this.debitamount = debitamount;
    }

    public BigDecimal getCreditamount() {
        return creditamount;
    }

    public void setCreditamount(BigDecimal creditamount) {
        this.creditamount = creditamount;
    }

    public BigDecimal getTransbalance() {
        return transbalance;
    }

    public void setTransbalance(BigDecimal transbalance) {
        this.transbalance = transbalance;
    }

    public BigDecimal getTransfercharge() {
        return transfercharge;
    }

    public void setTransfercharge(BigDecimal transfercharge) {
        this.transfercharge = transfercharge;
    }

    public String getOppunit() {
        return oppunit;
    }

    public void setOppunit(String oppunit) {
        this.oppunit = oppunit;
    }

    public String getOppbanknumber() {
        return oppbanknumber;
    }

    public void setOppbanknumber(String oppbanknumber) {
        this.oppbanknumber = oppbanknumber;
    }

    public String getOppbank() {
        return oppbank;
    }

    public void setOppbank(String oppbank) {
        this.oppbank = oppbank;
    }

    /**
     * Boolean-wrapper accessors use the get prefix, because the JavaBeans is prefix applies only
     * to primitive boolean. The property is therefore named ismatchereceipt, and introspection
     * finds it through this getter.
     */
    public Boolean getIsmatchereceipt() {
        return ismatchereceipt;
    }

    public void setIsmatchereceipt(Boolean ismatchereceipt) {
        this.ismatchereceipt = ismatchereceipt;
    }

    public String getBankcheckflag() {
        return bankcheckflag;
    }

    public void setBankcheckflag(String bankcheckflag) {
        this.bankcheckflag = bankcheckflag;
    }

    /**
     * May return null when the flag was never set. Callers that need a default should use
     * Boolean.TRUE.equals(getIsdataimport()), which yields false for both null and false.
     */
    public Boolean getIsdataimport() {
        return isdataimport;
    }

    public void setIsdataimport(Boolean isdataimport) {
        this.isdataimport = isdataimport;
    }

    public String getDetailid() {
        return detailid;
    }

    public void setDetailid(String detailid) {
        this.detailid = detailid;
    }

    public Boolean getIsdowntobankstate() {
        return isdowntobankstate;
    }

    public void setIsdowntobankstate(Boolean isdowntobankstate) {
        this.isdowntobankstate = isdowntobankstate;
    }

    public Boolean getIsdownbankjournal() {
        return isdownbankjournal;
    }

    public void setIsdownbankjournal(Boolean isdownbankjournal) {
        this.isdownbankjournal = isdownbankjournal;
    }

    public Boolean getIsnoreceipt() {
        return isnoreceipt;
    }

    public void setIsnoreceipt(Boolean isnoreceipt) {
        this.isnoreceipt = isnoreceipt;
    }

    public String getReceiptno() {
        return receiptno;
    }

    public void setReceiptno(String receiptno) {
        this.receiptno = receiptno;
    }

    public String getOriginalbankcheckflag() {
        return originalbankcheckflag;
    }

    public void setOriginalbankcheckflag(String originalbankcheckflag) {
        this.originalbankcheckflag = originalbankcheckflag;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public String getModifytime() {
        return modifytime;
    }

    public void setModifytime(String modifytime) {
        this.modifytime = modifytime;
    }

    public Boolean getIskdretflag() {
        return iskdretflag;
    }

    public void setIskdretflag(Boolean iskdretflag) {
        this.iskdretflag = iskdretflag;
    }

    public Boolean getIstransup() {
        return istransup;
    }

    public void setIstransup(Boolean istransup) {
        this.istransup = istransup;
    }

    public Boolean getIstransdown() {
        return istransdown;
    }

    public void setIstransdown(Boolean istransdown) {
        this.istransdown = istransdown;
    }

    public Boolean getIsbankwithholding() {
        return isbankwithholding;
    }

    public void setIsbankwithholding(Boolean isbankwithholding) {
        this.isbankwithholding = isbankwithholding;
    }

    public String getRecedbilltype() {
        return recedbilltype;
    }

    public void setRecedbilltype(String recedbilltype) {
        this.recedbilltype = recedbilltype;
    }

    public String getRecedbillnumber() {
        return recedbillnumber;
    }

    public void setRecedbillnumber(String recedbillnumber) {
        this.recedbillnumber = recedbillnumber;
    }

    public String getReceredtype() {
        return receredtype;
    }

    public void setReceredtype(String receredtype) {
        this.receredtype = receredtype;
    }

    public String getSortno() {
        return sortno;
    }

    public void setSortno(String sortno) {
        this.sortno = sortno;
    }

    public String getRulename() {
        return rulename;
    }

    public void setRulename(String rulename) {
        this.rulename = rulename;
    }

    public String getClaimnoticebillno() {
        return claimnoticebillno;
    }

    public void setClaimnoticebillno(String claimnoticebillno) {
        this.claimnoticebillno = claimnoticebillno;
    }

    public String getFlowserialno() {
        return flowserialno;
    }

    public void setFlowserialno(String flowserialno) {
        this.flowserialno = flowserialno;
    }

    public String getSortid() {
        return sortid;
    }

    public void setSortid(String sortid) {
        this.sortid = sortid;
    }

    /**
     * getTransdate and getBizdate return the raw strings as supplied. Any conversion to a date
     * type, with its own error handling, happens outside this class.
     */
    public String getTransdate() {
        return transdate;
    }

    public void setTransdate(String transdate) {
        this.transdate = transdate;
    }

    public String getRequestserialno() {
        return requestserialno;
    }

    public void setRequestserialno(String requestserialno) {
        this.requestserialno = requestserialno;
    }

    public String getResponseserailno() {
        return responseserailno;
    }

    public void setResponseserailno(String responseserailno) {
        this.responseserailno = responseserailno;
    }

    public String getAgentaccno() {
        return agentaccno;
    }

    public void setAgentaccno(String agentaccno) {
        this.agentaccno = agentaccno;
    }

    public String getAgentaccname() {
        return agentaccname;
    }

    public void setAgentaccname(String agentaccname) {
        this.agentaccname = agentaccname;
    }

    public String getAgentaccbankname() {
        return agentaccbankname;
    }

    public void setAgentaccbankname(String agentaccbankname) {
        this.agentaccbankname = agentaccbankname;
    }

    /**
     * Bean introspection pairs getBusType with setBusType to form the busType property. Renaming
     * either method alone would split it into a read-only property and a write-only one.
     */
    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public String getBatchno() {
        return batchno;
    }

    public void setBatchno(String batchno) {
        this.batchno = batchno;
    }

    public String getBillnobillno() {
        return billnobillno;
    }

    public void setBillnobillno(String billnobillno) {
        this.billnobillno = billnobillno;
    }

    public String getExtdata() {
        return extdata;
    }

    public void setExtdata(String extdata) {
        this.extdata = extdata;
    }

    public String getLastmodifytime() {
        return lastmodifytime;
    }

    public void setLastmodifytime(String lastmodifytime) {
        this.lastmodifytime = lastmodifytime;
    }

    public String getBankdetailno() {
        return bankdetailno;
    }

    public void setBankdetailno(String bankdetailno) {
        this.bankdetailno = bankdetailno;
    }

    /**
     * uniqueseq is optional and, like every other field, may be null. No uniqueness is checked
     * here despite the field's purpose as a key.
     */
    public String getUniqueseq() {
        return uniqueseq;
    }

    public void setUniqueseq(String uniqueseq) {
        this.uniqueseq = uniqueseq;
    }


    /**
     * Accessors for the String kdretflag, which is kept apart from the Boolean iskdretflag. Their
     * position after the uniqueseq accessors has no effect on how the bean is read or written.
     */
    public String getKdretflag() {
        return kdretflag;
    }

    public void setKdretflag(String kdretflag) {
        this.kdretflag = kdretflag;
    }
}
