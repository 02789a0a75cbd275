/*
 * Response model for the daily apply bill API; it declares no fields beyond what
 * CustomApiBaseModel defines.
 */
package kq.di.webapi.v2.er.model.dailyapply;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

@ApiModel
public class DailyApplyBillRespModel extends CustomApiBaseModel implements Serializable {

}
