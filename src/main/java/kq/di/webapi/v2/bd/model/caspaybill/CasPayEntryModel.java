/*
 * Carries one detail line of a payment bill as a serializable API model: a required actual paid
 * amount and an optional remark, held in plain fields with getters and setters.
 */
package kq.di.webapi.v2.bd.model.caspaybill;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

/**
 * @Description: 付款单
 */
public class CasPayEntryModel extends CustomApiBaseModel implements Serializable {
  /**
   * Marked required for both the API parameter description and bean validation; only presence is
   * checked, with no limit on sign or scale.
   */
  @ApiParam(value = "实付金额", required = true)
  @NotNull
  private BigDecimal actamt;
  @ApiParam(value = "备注")
  private String remark;

public BigDecimal getActamt() {
	return actamt;
}

public void setActamt(BigDecimal actamt) {
	this.actamt = actamt;
}

public String getRemark() {
	return remark;
}

public void setRemark(String remark) {
	this.remark = remark;
}

  
}
