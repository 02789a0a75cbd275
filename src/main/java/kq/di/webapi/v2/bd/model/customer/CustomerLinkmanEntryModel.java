/*
 * Describes one contact person row attached to a customer request: name parts, job title,
 * department, phone area code and number, fax, email, a default flag and a role, all optional.
 * Each value is a plain field exposed through a getter and setter with no checks, so any string,
 * including null, is accepted.
 */
package kq.di.webapi.v2.bd.model.customer;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

@ApiModel
public class CustomerLinkmanEntryModel extends CustomApiBaseModel implements Serializable {

    @ApiParam(value = "姓")
    private String familyname;

    @ApiParam(value = "名")
    private String givenname;

    @ApiParam(value = "中间名")
    private String middlename;

    @ApiParam(value = "别名")
    private String alias;

    /**
     * Holds the full contact name, kept apart from the surname, given name and middle name fields;
     * nothing in this class joins or splits them.
     */
    @ApiParam(value = "名称")
    private String contactperson;

    @ApiParam(value = "职务")
    private String contactpersonpost;

    @ApiParam(value = "部门")
    private String dept;

    /**
     * Area code and phone number stay separate strings, so leading zeros or symbols are kept
     * exactly as sent.
     */
    @ApiParam(value = "电话区号")
    private String phonecode;

    @ApiParam(value = "联系电话")
    private String phone;

    @ApiParam(value = "传真")
    private String fax;

    @ApiParam(value = "邮箱")
    private String email;

    /**
     * Declared as the Boolean wrapper, so there are three states: true, false, and null when the
     * flag is omitted; callers unboxing it to boolean must handle null first.
     */
    @ApiParam(value = "默认")
    private Boolean isdefault_linkman;

    @ApiParam(value = "角色")
    private String role;

    public String getFamilyname() {
        return familyname;
    }

    public void setFamilyname(String familyname) {
        this.familyname = familyname;
    }

    public String getGivenname() {
        return givenname;
    }

    public void setGivenname(String givenname) {
        this.givenname = givenname;
    }

    public String getMiddlename() {
        return middlename;
    }

    public void setMiddlename(String middlename) {
        this.middlename = middlename;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getContactperson() {
        return contactperson;
    }

    public void setContactperson(String contactperson) {
        this.contactperson = contactperson;
    }

    public String getContactpersonpost() {
        return contactpersonpost;
    }

    public void setContactpersonpost(String contactpersonpost) {
        this.contactpersonpost = contactpersonpost;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getPhonecode() {
        return phonecode;
    }

    public void setPhonecode(String phonecode) {
        this.phonecode = phonecode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getIsdefault_linkman() {
        return isdefault_linkman;
    }

    public void setIsdefault_linkman(Boolean isdefault_linkman) {
        this.isdefault_linkman = isdefault_linkman;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
