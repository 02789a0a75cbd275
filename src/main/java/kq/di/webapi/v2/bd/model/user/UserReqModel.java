/*
 * Request body for one person: employee number, name and phone are required and must be non-empty.
 * The remaining profile fields are optional text. Department and contact entries arrive as lists
 * of nested entry models.
 */
package kq.di.webapi.v2.bd.model.user;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

/**
 * 人员参数
 */
@ApiModel
public class UserReqModel extends CustomApiBaseModel implements Serializable {

    @ApiParam(value = "工号", required = true)
    @NotEmpty
    private String number;

    @ApiParam(value = "姓名", required = true)
    @NotEmpty
    private String name;

    /**
     * Only non-emptiness is enforced; this model checks no phone format.
     */
    @ApiParam(value = "手机号", required = true)
    @NotEmpty
    private String phone;

    @ApiParam("职级")
    private String rank;

    /**
     * Optional, and its format is not checked in this model.
     */
    @ApiParam("身份证号")
    private String idcard;

    /**
     * Expected as text in yyyy-MM-dd form; this model neither parses nor validates the date.
     */
    @ApiParam("生日(yyyy-MM-dd)")
    private String birthday;

    /**
     * The codes arrive as strings, so this model does not check a value against 0, 1 and 2.
     */
    @ApiParam("性别：0 保密，1 男，2 女")
    private String gender;

    @ApiParam("邮箱")
    private String email;

    /**
     * Like gender, a code string with no range check in this model.
     */
    @ApiParam("使用状态：0 禁用，1 启用")
    private String enable;

    @ApiParam("所属部门分录")
    private List<UserDptEntryModel> dptEntrys;

    @ApiParam("联系方式分录")
    private List<UserContactEntryModel> contactEntrys;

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public List<UserDptEntryModel> getDptEntrys() {
        return dptEntrys;
    }

    public void setDptEntrys(List<UserDptEntryModel> dptEntrys) {
        this.dptEntrys = dptEntrys;
    }

    public List<UserContactEntryModel> getContactEntrys() {
        return contactEntrys;
    }

    public void setContactEntrys(List<UserContactEntryModel> contactEntrys) {
        this.contactEntrys = contactEntrys;
    }
}
