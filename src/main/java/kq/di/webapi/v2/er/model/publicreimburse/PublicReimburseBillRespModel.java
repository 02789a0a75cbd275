/*
 * Marked as an API model, it declares no fields of its own beyond what the base model provides.
 */
package kq.di.webapi.v2.er.model.publicreimburse;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

@ApiModel
public class PublicReimburseBillRespModel extends CustomApiBaseModel implements Serializable {
}
