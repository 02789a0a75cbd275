/*
 * Gathers the fields of a customer request: identity (code, name, short name, partner type), sales
 * ownership, currency, freeze flags, company registration data, contact details, plus two lists of
 * child rows for contacts and classification standards. Code, name and partner type are required
 * and checked with @NotEmpty; the other fields may be null. Contact rows are
 * CustomerLinkmanEntryModel objects, so a request nests one level of detail objects. Getters and
 * setters expose the fields directly without copying or validation.
 */
package kq.di.webapi.v2.bd.model.customer;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

@ApiModel
public class CustomerReqModel extends CustomApiBaseModel implements Serializable {
    /**
     * The business partner reference is optional and held as a plain string; nothing in this class
     * ties it to the code or name.
     */
    @ApiParam(value = "商务伙伴")
    private String bizpartner;

    @ApiParam(value = "编码",required = true)
    @NotEmpty
    private String number;

    @ApiParam(value = "名称",required = true)
    @NotEmpty
    private String name;

    @ApiParam(value = "简称")
    private String simplename;

    /**
     * Partner type is the third required value; with code and name, these are the only fields in
     * this class whose emptiness is checked.
     */
    @ApiParam(value = "伙伴类型",required = true)
    @NotEmpty
    private String type;

    /**
     * Use status travels as a string, labelled "0" for disabled and "1" for enabled; any other
     * string also passes, since no constraint limits it.
     */
    @ApiParam(value = "使用状态(0:禁用，1:启用)")
    private String enable;

    /**
     * Owner, owning organization and trading currency are kept as strings, so they carry whatever
     * identifier or code the caller sends.
     */
    @ApiParam(value = "负责人")
    private String salerid;

    @ApiParam(value = "负责组织")
    private String saledeptid;

    @ApiParam(value = "交易币别")
    private String settlementcyid;

    /**
     * Order and shipment freezes are Boolean wrappers, so null marks an omitted flag, distinct
     * from an explicit false.
     */
    @ApiParam(value = "订单冻结")
    private Boolean blockedorder;

    @ApiParam(value = "发货冻结")
    private Boolean blockedshipment;

    @ApiParam(value = "统一社会信用代码")
    private String societycreditcode;

    @ApiParam(value = "法人代表")
    private String artificialperson;

    /**
     * Registered capital, business term and founding date are strings rather than numbers or
     * dates, so no parsing or format check happens here.
     */
    @ApiParam(value = "注册资本")
    private String regcapital;

    @ApiParam(value = "营业期限")
    private String businessterm;

    @ApiParam(value = "经营范围")
    private String businessscope;

    @ApiParam(value = "成立日期")
    private String establishdate;

    @ApiParam(value = "联系人")
    private String linkman;

    @ApiParam(value = "联系电话")
    private String bizpartner_phone;

    @ApiParam(value = "传真")
    private String bizpartner_fax;

    @ApiParam(value = "公司网址")
    private String url;

    @ApiParam(value = "电子邮箱")
    private String postal_code;

    @ApiParam(value = "详细地址")
    private String bizpartner_address;

    /**
     * Contact rows are null when the request omits them, and an empty list is equally allowed
     * since no size constraint is present.
     */
    @ApiParam(value = "联系人分录")
    private List<CustomerLinkmanEntryModel> linkmanEntrys;

    /**
     * Classification standard rows, typed by CustomerGroupstandardEntryModel, follow the same
     * rules as the contact list.
     */
    @ApiParam(value = "分类标准分录")
    private List<CustomerGroupstandardEntryModel> groupstandardEntrys;

    public String getBizpartner() {
        return bizpartner;
    }

    public void setBizpartner(String bizpartner) {
        this.bizpartner = bizpartner;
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

    public String getSalerid() {
        return salerid;
    }

    public void setSalerid(String salerid) {
        this.salerid = salerid;
    }

    public String getSaledeptid() {
        return saledeptid;
    }

    public void setSaledeptid(String saledeptid) {
        this.saledeptid = saledeptid;
    }

    public String getSettlementcyid() {
        return settlementcyid;
    }

    public void setSettlementcyid(String settlementcyid) {
        this.settlementcyid = settlementcyid;
    }

    public Boolean getBlockedorder() {
        return blockedorder;
    }

    public void setBlockedorder(Boolean blockedorder) {
        this.blockedorder = blockedorder;
    }

    public Boolean getBlockedshipment() {
        return blockedshipment;
    }

    public void setBlockedshipment(Boolean blockedshipment) {
        this.blockedshipment = blockedshipment;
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

    /**
     * Returns the stored list reference itself, so changes the caller makes to it are seen by this
     * object too.
     */
    public List<CustomerLinkmanEntryModel> getLinkmanEntrys() {
        return linkmanEntrys;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setLinkmanEntrys(List<CustomerLinkmanEntryModel> linkmanEntrys) {
        this.linkmanEntrys = linkmanEntrys;
    }

    public List<CustomerGroupstandardEntryModel> getGroupstandardEntrys() {
        return groupstandardEntrys;
    }

    public void setGroupstandardEntrys(List<CustomerGroupstandardEntryModel> groupstandardEntrys) {
        this.groupstandardEntrys = groupstandardEntrys;
    }

    /**
     * Returns the status string unchanged, for example "1", leaving its interpretation to the
     * caller.
     */
    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
