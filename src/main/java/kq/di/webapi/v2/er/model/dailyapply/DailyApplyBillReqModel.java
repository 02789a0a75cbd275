/*
 * Carries the inbound request for a daily expense application bill as a serializable API model. It
 * holds header fields such as bill number, applier, department, cost-bearing company and
 * department, procurement details, source system and expense period, plus optional attachment and
 * expense-entry lists. Every header field is a String marked required through @ApiParam and
 * @NotEmpty, so dates and flags arrive as text and none is parsed in this class. The two lists
 * carry no such constraint and may be null or empty. Accessors are plain get/set pairs with no
 * checks, and toString renders every field.
 */
package kq.di.webapi.v2.er.model.dailyapply;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

@ApiModel
public class DailyApplyBillReqModel extends CustomApiBaseModel implements Serializable {

	@ApiParam(value = "单据编号",required = true)
	@NotEmpty
	private String number;

	@ApiParam(value = "申请人姓名",required = true)
	@NotEmpty
	private String applier;

	@ApiParam(value = "申请人部门",required = true)
	@NotEmpty
	private String org;

	/**
	 * The date is kept as a String; only its presence is checked, not its format.
	 */
	@ApiParam(value = "申请日期",required = true)
	@NotEmpty
	private String bizdate;

	@ApiParam(value = "费用承担公司",required = true)
	@NotEmpty
	private String costcompany;

	@ApiParam(value = "费用承担部门",required = true)
	@NotEmpty
	private String costdept;

	@ApiParam(value = "采购类别",required = true)
	@NotEmpty
	private String purtype;

	@ApiParam(value = "采购单名称",required = true)
	@NotEmpty
	private String purbillname;
	@ApiParam(value = "采购单单号",required = true)
	@NotEmpty
	private String purbillno;
	/**
	 * This flag is held as text rather than boolean, so whatever value the caller sends is stored
	 * unchanged.
	 */
	@ApiParam(value = "是否唯一总价合同",required = true)
	@NotEmpty
	private String issinglesupplier;
	@ApiParam(value = "部门类型",required = true)
	@NotEmpty
	private String depttype;
	@ApiParam(value = "事由",required = true)
	@NotEmpty
	private String description;
	@ApiParam(value = "来源系统",required = true)
	@NotEmpty
	private String sourcesystem;
	@ApiParam(value = "外部系统单据id",required = true)
	@NotEmpty
	private String sourcesysbillid;
	/**
	 * This is also text, and no set of allowed values is enforced beyond being non-empty.
	 */
	@ApiParam(value = "是否初始化数据",required = true)
	@NotEmpty
	private String initialization;
	@ApiParam(value = "提请人",required = true)
	@NotEmpty
	private String requestor;
	/**
	 * Start and end of the expense period are independent strings, and nothing here requires the
	 * start to come before the end.
	 */
	@ApiParam(value = "费用发生开始日期",required = true)
	@NotEmpty
	private String expensedatestart;
	@ApiParam(value = "费用发生结束日期",required = true)
	@NotEmpty
	private String expensedateend;
	@ApiParam("附件")
    private List<AttachmentModel> attachment;

	/**
	 * These are the bill's line items; like attachment, they are optional for validation and may
	 * be null.
	 */
	@ApiParam("费用明细分录")
	private List<DailyApplyBillExpenseEntryModel> expenseEntrys;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getApplier() {
		return applier;
	}

	public void setApplier(String applier) {
		this.applier = applier;
	}

	public String getBizdate() {
		return bizdate;
	}

	public void setBizdate(String bizdate) {
		this.bizdate = bizdate;
	}

	public String getPurtype() {
		return purtype;
	}

	public void setPurtype(String purtype) {
		this.purtype = purtype;
	}

	public String getPurbillname() {
		return purbillname;
	}

	public void setPurbillname(String purbillname) {
		this.purbillname = purbillname;
	}

	public String getPurbillno() {
		return purbillno;
	}

	public void setPurbillno(String purbillno) {
		this.purbillno = purbillno;
	}

	public String getIssinglesupplier() {
		return issinglesupplier;
	}

	public void setIssinglesupplier(String issinglesupplier) {
		this.issinglesupplier = issinglesupplier;
	}

	public String getDepttype() {
		return depttype;
	}

	public void setDepttype(String depttype) {
		this.depttype = depttype;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show through this model.
	 */
	public List<AttachmentModel> getAttachment() {
		return attachment;
	}

	public void setAttachment(List<AttachmentModel> attachment) {
		this.attachment = attachment;
	}

	/**
	 * Like getAttachment, this hands out the live list without copying it.
	 */
	public List<DailyApplyBillExpenseEntryModel> getExpenseEntrys() {
		return expenseEntrys;
	}

	public void setExpenseEntrys(List<DailyApplyBillExpenseEntryModel> expenseEntrys) {
		this.expenseEntrys = expenseEntrys;
	}

	public String getSourcesystem() {
		return sourcesystem;
	}

	public void setSourcesystem(String sourcesystem) {
		this.sourcesystem = sourcesystem;
	}

	public String getSourcesysbillid() {
		return sourcesysbillid;
	}

	public void setSourcesysbillid(String sourcesysbillid) {
		this.sourcesysbillid = sourcesysbillid;
	}

	public String getCostcompany() {
		return costcompany;
	}

	public void setCostcompany(String costcompany) {
		this.costcompany = costcompany;
	}

	public String getCostdept() {
		return costdept;
	}

	public void setCostdept(String costdept) {
		this.costdept = costdept;
	}

	public String getInitialization() {
		return initialization;
	}

	public void setInitialization(String initialization) {
		this.initialization = initialization;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getRequestor() {
		return requestor;
	}

	public void setRequestor(String requestor) {
		this.requestor = requestor;
	}

	public String getExpensedatestart() {
		return expensedatestart;
	}

	public void setExpensedatestart(String expensedatestart) {
		this.expensedatestart = expensedatestart;
	}

	public String getExpensedateend() {
		return expensedateend;
	}

	public void setExpensedateend(String expensedateend) {
		this.expensedateend = expensedateend;
	}

	/**
	 * Concatenates every field as name='value'. A null field prints as null, and the lists print
	 * through their own toString, so nested entries appear only as far as their classes render
	 * them.
	 */
	@Override
	public String toString() {
		return "DailyApplyBillReqModel{" +
				"number='" + number + '\'' +
				", applier='" + applier + '\'' +
				", org='" + org + '\'' +
				", bizdate='" + bizdate + '\'' +
				", costcompany='" + costcompany + '\'' +
				", costdept='" + costdept + '\'' +
				", purtype='" + purtype + '\'' +
				", purbillname='" + purbillname + '\'' +
				", purbillno='" + purbillno + '\'' +
				", issinglesupplier='" + issinglesupplier + '\'' +
				", depttype='" + depttype + '\'' +
				", description='" + description + '\'' +
				", sourcesystem='" + sourcesystem + '\'' +
				", sourcesysbillid='" + sourcesysbillid + '\'' +
				", initialization='" + initialization + '\'' +
				", requestor='" + requestor + '\'' +
				", expensedatestart='" + expensedatestart + '\'' +
				", expensedateend='" + expensedateend + '\'' +
				", attachment=" + attachment +
				", expenseEntrys=" + expenseEntrys +
				'}';
	}
}
