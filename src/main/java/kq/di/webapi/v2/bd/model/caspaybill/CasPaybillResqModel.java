/*
 * Carries the outcome of saving one payment bill back to the API caller: bill number, bill id, a
 * success flag and a failure message, each described for the API by its ApiParam.
 */
package kq.di.webapi.v2.bd.model.caspaybill;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

/**
 * @Description: 付款单保存结果
 */
public class CasPaybillResqModel extends CustomApiBaseModel implements Serializable {
  @ApiParam(value = "单据编号")
  private String number;
  @ApiParam(value = "付款单id")
  private String billId;
  /**
   * Defaults to false until setStatus is called, so an unset result reads as failed.
   */
  @ApiParam(value = "是否成功")
  private boolean status;
  @ApiParam(value = "失败信息")
  private String message;

  public String getNumber() {
    return number;
  }

  public void setNumber(String number) {
    this.number = number;
  }

  public String getBillId() {
    return billId;
  }

  public void setBillId(String billId) {
    this.billId = billId;
  }

  /**
   * A boolean getter named getStatus still exposes the property as status for bean-style
   * serialization.
   */
  public boolean getStatus() {
    return status;
  }

  public void setStatus(boolean status) {
    this.status = status;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
