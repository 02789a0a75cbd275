// Stand-in for the Kingdee platform's CustomApiBaseModel: base class of OpenAPI request models.
package kd.bos.openapi.common.custom.model;

import java.io.Serializable;

public class CustomApiBaseModel implements Serializable {
}
