/*
 * Holds one expense line of a daily application request as plain fields with getters and setters,
 * with validation annotations marking the values a request must supply and a toString that prints
 * every field.
 */
package kq.di.webapi.v2.er.model.dailyapply;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

@ApiModel
public class DailyApplyBillExpenseEntryModel extends CustomApiBaseModel implements Serializable {

	@ApiParam(value = "费用承担部门",required = true)
	@NotEmpty
	private String entrycostdept;

	/**
	 * The date is kept as text, so no format is checked here; any non-empty value, even "abc",
	 * passes validation.
	 */
	@ApiParam(value = "费用发生日期",required = true)
	@NotEmpty
	private String happendate;

	@ApiParam("物资编码")
	private String materialnumber;

	@ApiParam("物资类型")
	private String materialtype;

	/**
	 * No constraint is declared on the rate, so null, any scale and any sign are accepted.
	 */
	@ApiParam("税率")
	private BigDecimal taxrate;

	@ApiParam(value = "费用项目",required = true)
	@NotEmpty
	private String expenseitem;

	@ApiParam("品牌")
	private String brand;

	@ApiParam("规格")
	private String specs;

	@ApiParam("型号")
	private String model;

	@ApiParam("单位")
	private String unit;

	@ApiParam("供应商")
	private String supplier;

	/**
	 * The quantity and price fields below are independent; nothing here ties expenseamount to
	 * them, so a unit price of 10 with a purchase quantity of 3 does not force an amount of 30.
	 */
	@ApiParam("已申购数量")
	private BigDecimal purchasedqty;

	@ApiParam("库存数量")
	private BigDecimal stockqty;

	@ApiParam("参考单价（元）")
	private BigDecimal consultunitprice;

	@ApiParam("此次申购数量")
	private BigDecimal thispurchaseqty;

	@ApiParam(value = "申请金额",required = true)
	@NotNull
	private BigDecimal expenseamount;

	@ApiParam("申购原因")
	private String purchasereason;

	/**
	 * Only presence is checked here, so two entries carrying the same id both pass validation.
	 */
	@ApiParam(value = "外部系统分录id",required = true)
	@NotEmpty
	private String sourcesysentryid;

	public String getEntrycostdept() {
		return entrycostdept;
	}

	public void setEntrycostdept(String entrycostdept) {
		this.entrycostdept = entrycostdept;
	}

	public String getHappendate() {
		return happendate;
	}

	public void setHappendate(String happendate) {
		this.happendate = happendate;
	}

	public String getMaterialnumber() {
		return materialnumber;
	}

	public void setMaterialnumber(String materialnumber) {
		this.materialnumber = materialnumber;
	}

	public String getMaterialtype() {
		return materialtype;
	}

	public void setMaterialtype(String materialtype) {
		this.materialtype = materialtype;
	}

	public String getExpenseitem() {
		return expenseitem;
	}

	public void setExpenseitem(String expenseitem) {
		this.expenseitem = expenseitem;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getSpecs() {
		return specs;
	}

	public void setSpecs(String specs) {
		this.specs = specs;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getSupplier() {
		return supplier;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}

	public BigDecimal getPurchasedqty() {
		return purchasedqty;
	}

	public void setPurchasedqty(BigDecimal purchasedqty) {
		this.purchasedqty = purchasedqty;
	}

	public BigDecimal getStockqty() {
		return stockqty;
	}

	public void setStockqty(BigDecimal stockqty) {
		this.stockqty = stockqty;
	}

	public BigDecimal getConsultunitprice() {
		return consultunitprice;
	}

	public void setConsultunitprice(BigDecimal consultunitprice) {
		this.consultunitprice = consultunitprice;
	}

	public BigDecimal getThispurchaseqty() {
		return thispurchaseqty;
	}

	public void setThispurchaseqty(BigDecimal thispurchaseqty) {
		this.thispurchaseqty = thispurchaseqty;
	}

	public BigDecimal getExpenseamount() {
		return expenseamount;
	}

	public void setExpenseamount(BigDecimal expenseamount) {
		this.expenseamount = expenseamount;
	}

	public String getPurchasereason() {
		return purchasereason;
	}

	public void setPurchasereason(String purchasereason) {
		this.purchasereason = purchasereason;
	}

	public String getSourcesysentryid() {
		return sourcesysentryid;
	}

	public void setSourcesysentryid(String sourcesysentryid) {
		this.sourcesysentryid = sourcesysentryid;
	}

	/**
	 * The rate accessors sit after the others but read and write the same taxrate field declared
	 * near the top.
	 */
	public BigDecimal getTaxrate() {
		return taxrate;
	}

	public void setTaxrate(BigDecimal taxrate) {
		this.taxrate = taxrate;
	}

	@Override
	public String toString() {
		// String fields are wrapped in single quotes and BigDecimal fields are not, so a null
		// department prints as 'null' while a null amount prints as null. Amounts appear via
		// BigDecimal.toString, so 1.50 keeps its trailing zero.
		return "DailyApplyBillExpenseEntryModel{" +
				"entrycostdept='" + entrycostdept + '\'' +
				", happendate='" + happendate + '\'' +
				", materialnumber='" + materialnumber + '\'' +
				", materialtype='" + materialtype + '\'' +
				", taxrate=" + taxrate +
				", expenseitem='" + expenseitem + '\'' +
				", brand='" + brand + '\'' +
				", specs='" + specs + '\'' +
				", model='" + model + '\'' +
				", unit='" + unit + '\'' +
				", supplier='" + supplier + '\'' +
				", purchasedqty=" + purchasedqty +
				", stockqty=" + stockqty +
				", consultunitprice=" + consultunitprice +
				", thispurchaseqty=" + thispurchaseqty +
				", expenseamount=" + expenseamount +
				", purchasereason='" + purchasereason + '\'' +
				", sourcesysentryid='" + sourcesysentryid + '\'' +
				'}';
	}
}
