/*
 * Carries one department assignment of a user for the API: department code, position, in-charge
 * and part-time flags, and an optional direct superior, each read and written through plain
 * accessors; only superior is declared optional.
 */
package kq.di.webapi.v2.bd.model.user;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

/**
 * 用户信息维护-部门业务参数类
 */
@ApiModel
public class UserDptEntryModel extends CustomApiBaseModel implements Serializable {

	/**
	 * 部门编码
	 */
	@ApiParam(value = "部门",required = true)
	private	String	dpt;

	/**
	 * 员工的职位
	 */
	@ApiParam(value = "职位",required = true)
	private	String	position;

	/**
	 * 是否负责人
	 */
	@ApiParam(value = "是否负责人",required = true,example = "true")
	private boolean isincharge;

	/**
	 * 是否兼职
	 */
	@ApiParam(value = "是否兼职",required = true,example = "true")
	private boolean ispartjob;

	/**
	 * 直接上级
	 */
	@ApiParam(value = "直接上级")
	private String	superior;

	public String getDpt() {
		return dpt;
	}

	public void setDpt(String dpt) {
		this.dpt = dpt;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}


	/**
	 * The flag fields already begin with is, so the JavaBeans accessors become isIsincharge and
	 * isIspartjob while the property names stay isincharge and ispartjob; as primitives they hold
	 * false until set.
	 */
	public boolean isIsincharge() {
		return isincharge;
	}

	public void setIsincharge(boolean isincharge) {
		this.isincharge = isincharge;
	}

	public boolean isIspartjob() {
		return ispartjob;
	}

	public void setIspartjob(boolean ispartjob) {
		this.ispartjob = ispartjob;
	}

	public String getSuperior() {
		return superior;
	}

	public void setSuperior(String superior) {
		this.superior = superior;
	}
}
