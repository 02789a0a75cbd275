/*
 * Describes one auxiliary-property row: the property, its value type and its value source as
 * strings, plus three flags that mark whether it affects inventory, cost and planning. The same
 * six fields, with the same labels, also appear inline on MaterialPublicinfoEntryModel. No field
 * carries a validation constraint, so every one may be left null.
 */
package kq.di.webapi.v2.bd.model.material;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

@ApiModel
public class MaterialLauxptyEntryModel extends CustomApiBaseModel  implements Serializable {

    public MaterialLauxptyEntryModel() {
    }

    @ApiParam(value = "辅助属性")
    private String auxpty;

    public String getAuxpty() {
        return auxpty;
    }

    public void setAuxpty(String auxpty) {
        this.auxpty = auxpty;
    }

    @ApiParam(value = "值类型")
    private String valuetype;

    public String getValuetype() {
        return valuetype;
    }

    public void setValuetype(String valuetype) {
        this.valuetype = valuetype;
    }

    @ApiParam(value = "值来源")
    private String valuesouretxt;

    public String getValuesouretxt() {
        return valuesouretxt;
    }

    public void setValuesouretxt(String valuesouretxt) {
        this.valuesouretxt = valuesouretxt;
    }

    /**
     * The flags are Boolean wrappers, so an omitted value stays null rather than false, and
     * unboxing a getter result into a boolean then throws NullPointerException.
     */
    @ApiParam(value = "影响库存")
    private Boolean isaffectinv;

    public Boolean getIsaffectinv() {
        return isaffectinv;
    }

    public void setIsaffectinv(Boolean isaffectinv) {
        this.isaffectinv = isaffectinv;
    }

    @ApiParam(value = "影响成本")
    private Boolean isaffectprice;

    public Boolean getIsaffectprice() {
        return isaffectprice;
    }

    public void setIsaffectprice(Boolean isaffectprice) {
        this.isaffectprice = isaffectprice;
    }

    @ApiParam(value = "影响计划")
    private Boolean isaffectplan;

    public Boolean getIsaffectplan() {
        return isaffectplan;
    }

    public void setIsaffectplan(Boolean isaffectplan) {
        this.isaffectplan = isaffectplan;
    }
    
}
