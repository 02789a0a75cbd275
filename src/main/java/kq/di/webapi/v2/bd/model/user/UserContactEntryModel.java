/*
 * Holds one user contact entry for the user-maintenance API, made of a contact type, the contact
 * value and a default flag, each marked required for the open-API framework through its @ApiParam
 * annotation.
 */
package kq.di.webapi.v2.bd.model.user;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

/**
 * 用户信息维护-联系方式业务参数类
 */
@ApiModel
public class UserContactEntryModel extends CustomApiBaseModel implements Serializable {

	/**
	 * 联系方式类型
	 */
	@ApiParam(value = "类型",required = true,example = "phone")
	private String	contacttype;

	/**
	 * 联系方式
	 */
	@ApiParam(value = "联系方式",required = true)
	private String	contact;

	/**
	 * 是否是默认联系方式
	 */
	@ApiParam(value = "默认",required = true)
	private boolean isdefault;

	public String getContacttype() {
		return contacttype;
	}

	public void setContacttype(String contacttype) {
		this.contacttype = contacttype;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	/**
	 * isdefault is a primitive boolean, so an entry that never sets it reads as false rather than
	 * null.
	 */
	public boolean getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(boolean isdefault) {
		this.isdefault = isdefault;
	}




}
