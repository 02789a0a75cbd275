/*
 * Holds one supplier record for the open API. The scalar fields describe the partner, and three
 * lists carry its contact, bank and classification-standard rows as nested entry models. Only
 * number, name and type are both flagged required in the API description and annotated @NotEmpty,
 * so validating the model fails when any of them is null or an empty string. Every other property,
 * including the entry lists, may be left out and then stays null. The accessors expose the fields
 * without copying or checking, so no validation beyond those three constraints happens in this
 * class.
 */
package kq.di.webapi.v2.bd.model.supplier;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

/**
 * 供应商实体
 */
@ApiModel
public class SupplierReqModel extends CustomApiBaseModel implements Serializable {

    @ApiParam(value = "编码", required = true)
    @NotEmpty
    private String number;

    @ApiParam(value = "名称", required = true)
    @NotEmpty
    private String name;

    @ApiParam("简称")
    private String simplename;

    @ApiParam(value = "伙伴类型", required = true)
    @NotEmpty
    private String type;

   /**
    * This is kept as a String, not a Boolean. The label documents 0 for disabled and 1 for
    * enabled, but nothing here restricts the value, so any other string is carried through
    * unchanged.
    */
   @ApiParam("使用状态(0:禁用，1:启用)")
   private String enable;

    @ApiParam("负责人")
    private String purchaserid;

    @ApiParam("负责组织")
    private String purchasedeptid;

    @ApiParam("交易币别")
    private String settlementcyid;

    @ApiParam("商城入驻状态")
    private String mallstatus;

    /**
     * Dates such as this one and establishdate are plain strings with no format enforced in this
     * class, so parsing is left to the code that reads them.
     */
    @ApiParam("商城入驻时间")
    private String malldate;

    /**
     * The three flags starting here use Boolean wrappers, so an omitted value stays null rather
     * than defaulting to false.
     */
    @ApiParam("启用供应商协同")
    private Boolean issuppcolla;

    @ApiParam("可VMI")
    private Boolean enablevmi;

    @ApiParam("采购冻结")
    private Boolean purchasehold;

    @ApiParam("统一社会信用代码")
    private String societycreditcode;

    @ApiParam("法人代表")
    private String artificialperson;

    /**
     * Registered capital is a string rather than a number, so no numeric range or format is
     * checked here.
     */
    @ApiParam("注册资本")
    private String regcapital;

    @ApiParam("营业期限")
    private String businessterm;

    @ApiParam("经营范围")
    private String businessscope;

    @ApiParam("成立日期")
    private String establishdate;

    @ApiParam("联系人")
    private String linkman;

    /**
     * The phone, fax, url and address fields are free text, and no format or length check applies
     * to them in this model.
     */
    @ApiParam("联系电话")
    private String bizpartner_phone;

    @ApiParam("传真")
    private String bizpartner_fax;

    @ApiParam("公司网址")
    private String url;

    @ApiParam("电子邮箱")
    private String postal_code;

    @ApiParam("详细地址")
    private String bizpartner_address;

    /**
     * Each entry list is null when the request omits it. The getter hands back the stored list
     * itself, so callers must check for null, and changes made to the returned list change this
     * model.
     */
    @ApiParam("联系人分录")
    private List<SupplierLinkmanEntryModel> linkmanEntrys;

    @ApiParam("银行信息分录")
    private List<SupplierBankEntryModel> bankEntrys;

    @ApiParam("分类标准分录")
    private List<SupplierGroupstandardEntryModel> groupstandardEntrys;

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

    public String getSimplename() {
        return simplename;
    }

    public void setSimplename(String simplename) {
        this.simplename = simplename;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPurchaserid() {
        return purchaserid;
    }

    public void setPurchaserid(String purchaserid) {
        this.purchaserid = purchaserid;
    }

    public String getPurchasedeptid() {
        return purchasedeptid;
    }

    public void setPurchasedeptid(String purchasedeptid) {
        this.purchasedeptid = purchasedeptid;
    }

    public String getSettlementcyid() {
        return settlementcyid;
    }

    public void setSettlementcyid(String settlementcyid) {
        this.settlementcyid = settlementcyid;
    }

    public String getMallstatus() {
        return mallstatus;
    }

    public void setMallstatus(String mallstatus) {
        this.mallstatus = mallstatus;
    }

    public String getMalldate() {
        return malldate;
    }

    public void setMalldate(String malldate) {
        this.malldate = malldate;
    }

    public Boolean getIssuppcolla() {
        return issuppcolla;
    }

    public void setIssuppcolla(Boolean issuppcolla) {
        this.issuppcolla = issuppcolla;
    }

    public Boolean getEnablevmi() {
        return enablevmi;
    }

    public void setEnablevmi(Boolean enablevmi) {
        this.enablevmi = enablevmi;
    }

    public Boolean getPurchasehold() {
        return purchasehold;
    }

    public void setPurchasehold(Boolean purchasehold) {
        this.purchasehold = purchasehold;
    }

    public String getSocietycreditcode() {
        return societycreditcode;
    }

    public void setSocietycreditcode(String societycreditcode) {
        this.societycreditcode = societycreditcode;
    }

    public String getArtificialperson() {
        return artificialperson;
    }

    public void setArtificialperson(String artificialperson) {
        this.artificialperson = artificialperson;
    }

    public String getRegcapital() {
        return regcapital;
    }

    public void setRegcapital(String regcapital) {
        this.regcapital = regcapital;
    }

    public String getBusinessterm() {
        return businessterm;
    }

    public void setBusinessterm(String businessterm) {
        this.businessterm = businessterm;
    }

    public String getBusinessscope() {
        return businessscope;
    }

    public void setBusinessscope(String businessscope) {
        this.businessscope = businessscope;
    }

    public String getEstablishdate() {
        return establishdate;
    }

    public void setEstablishdate(String establishdate) {
        this.establishdate = establishdate;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getBizpartner_phone() {
        return bizpartner_phone;
    }

    public void setBizpartner_phone(String bizpartner_phone) {
        this.bizpartner_phone = bizpartner_phone;
    }

    public String getBizpartner_fax() {
        return bizpartner_fax;
    }

    public void setBizpartner_fax(String bizpartner_fax) {
        this.bizpartner_fax = bizpartner_fax;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public String getBizpartner_address() {
        return bizpartner_address;
    }

    public void setBizpartner_address(String bizpartner_address) {
        this.bizpartner_address = bizpartner_address;
    }

    public List<SupplierLinkmanEntryModel> getLinkmanEntrys() {
        return linkmanEntrys;
    }

    public void setLinkmanEntrys(List<SupplierLinkmanEntryModel> linkmanEntrys) {
        this.linkmanEntrys = linkmanEntrys;
    }

    public List<SupplierBankEntryModel> getBankEntrys() {
        return bankEntrys;
    }

    public void setBankEntrys(List<SupplierBankEntryModel> bankEntrys) {
        this.bankEntrys = bankEntrys;
    }

    public List<SupplierGroupstandardEntryModel> getGroupstandardEntrys() {
        return groupstandardEntrys;
    }

    public void setGroupstandardEntrys(List<SupplierGroupstandardEntryModel> groupstandardEntrys) {
        this.groupstandardEntrys = groupstandardEntrys;
    }
    
    /**
     * These accessors for enable come after the list accessors but behave like the others. They
     * return and store the raw string, with no mapping of 0 or 1.
     */
    public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}
}
