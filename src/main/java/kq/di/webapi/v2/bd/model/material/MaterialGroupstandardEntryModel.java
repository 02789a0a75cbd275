/*
 * Holds one classification entry of a material request. MaterialReqModel keeps a list of these in
 * groupstandardEntrys, and each entry names its classification in groupid, which @NotEmpty
 * requires to be non-null and non-empty.
 */
package kq.di.webapi.v2.bd.model.material;

import java.io.Serializable;

import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

@ApiModel
public class MaterialGroupstandardEntryModel extends CustomApiBaseModel  implements Serializable {

    public MaterialGroupstandardEntryModel() {
    }

    @ApiParam(value = "分类", required = true)
    @NotEmpty
    private String groupid;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }
    
}
