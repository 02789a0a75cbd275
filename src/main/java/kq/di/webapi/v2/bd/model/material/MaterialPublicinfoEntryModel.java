/*
 * Holds the public-information entry of a material: its material type, several descriptive
 * strings, a run of Boolean capability flags and one auxiliary property described inline. The
 * material type, under @NotEmpty, is the only required field. Each field is reached through its
 * own getter and setter, and nothing ties one field to another, so any combination of values can
 * be set. The last six fields repeat MaterialLauxptyEntryModel field for field, with the same
 * names and labels.
 */
package kq.di.webapi.v2.bd.model.material;

import java.io.Serializable;

import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

@ApiModel
public class MaterialPublicinfoEntryModel extends CustomApiBaseModel  implements Serializable {

    /**
     * Leaves every field null, so materialtype must be set before validation passes.
     */
    public MaterialPublicinfoEntryModel() {
    }

    @ApiParam(value = "物料类型", required = true)
    @NotEmpty
    private String materialtype;

    public String getMaterialtype() {
        return materialtype;
    }

    public void setMaterialtype(String materialtype) {
        this.materialtype = materialtype;
    }

    @ApiParam(value = "配置属性")
    private String configproperties;

    public String getConfigproperties() {
        return configproperties;
    }

    public void setConfigproperties(String configproperties) {
        this.configproperties = configproperties;
    }

    @ApiParam(value = "物料危险性")
    private String hazardous;

    public String getHazardous() {
        return hazardous;
    }

    public void setHazardous(String hazardous) {
        this.hazardous = hazardous;
    }

    /**
     * This Boolean wrapper stays null when the request omits it, which differs from an explicit
     * false; the same holds for every Boolean field below.
     */
    @ApiParam(value = "品类物料")
    private Boolean isdisposable;

    public Boolean getIsdisposable() {
        return isdisposable;
    }

    public void setIsdisposable(Boolean isdisposable) {
        this.isdisposable = isdisposable;
    }

    @ApiParam(value = "业务属性")
    private String serviceattribute;

    public String getServiceattribute() {
        return serviceattribute;
    }

    public void setServiceattribute(String serviceattribute) {
        this.serviceattribute = serviceattribute;
    }

    @ApiParam(value = "启用版本管理")
    private Boolean isenablematerialversion;

    public Boolean getIsenablematerialversion() {
        return isenablematerialversion;
    }

    public void setIsenablematerialversion(Boolean isenablematerialversion) {
        this.isenablematerialversion = isenablematerialversion;
    }

    @ApiParam(value = "备件")
    private Boolean sparepart;

    public Boolean getSparepart() {
        return sparepart;
    }

    public void setSparepart(Boolean sparepart) {
        this.sparepart = sparepart;
    }

    @ApiParam(value = "整机标识")
    private Boolean completetag;

    public Boolean getCompletetag() {
        return completetag;
    }

    public void setCompletetag(Boolean completetag) {
        this.completetag = completetag;
    }

    /**
     * From here to enableinspect, the flags mark what the material may be used for: purchasing,
     * sales, inventory, production, assets, outsourcing, trustee processing, consignment, VMI and
     * quality inspection. Each flag is independent, and none implies another in this class.
     */
    @ApiParam(value = "可采购")
    private Boolean enablepur;

    public Boolean getEnablepur() {
        return enablepur;
    }

    public void setEnablepur(Boolean enablepur) {
        this.enablepur = enablepur;
    }

    @ApiParam(value = "可销售")
    private Boolean enablesale;

    public Boolean getEnablesale() {
        return enablesale;
    }

    public void setEnablesale(Boolean enablesale) {
        this.enablesale = enablesale;
    }

    @ApiParam(value = "可库存")
    private Boolean enableinv;

    public Boolean getEnableinv() {
        return enableinv;
    }

    public void setEnableinv(Boolean enableinv) {
        this.enableinv = enableinv;
    }

    @ApiParam(value = "可生产")
    private Boolean enableproduct;

    public Boolean getEnableproduct() {
        return enableproduct;
    }

    public void setEnableproduct(Boolean enableproduct) {
        this.enableproduct = enableproduct;
    }

    @ApiParam(value = "可资产")
    private Boolean enableasset;

    public Boolean getEnableasset() {
        return enableasset;
    }

    public void setEnableasset(Boolean enableasset) {
        this.enableasset = enableasset;
    }

    @ApiParam(value = "可委外")
    private Boolean enableoutsource;

    public Boolean getEnableoutsource() {
        return enableoutsource;
    }

    public void setEnableoutsource(Boolean enableoutsource) {
        this.enableoutsource = enableoutsource;
    }

    @ApiParam(value = "可受托")
    private Boolean enabletrustee;

    public Boolean getEnabletrustee() {
        return enabletrustee;
    }

    public void setEnabletrustee(Boolean enabletrustee) {
        this.enabletrustee = enabletrustee;
    }

    @ApiParam(value = "可寄售")
    private Boolean enableconsign;

    public Boolean getEnableconsign() {
        return enableconsign;
    }

    public void setEnableconsign(Boolean enableconsign) {
        this.enableconsign = enableconsign;
    }

    @ApiParam(value = "可VMI")
    private Boolean enablevmi;

    public Boolean getEnablevmi() {
        return enablevmi;
    }

    public void setEnablevmi(Boolean enablevmi) {
        this.enablevmi = enablevmi;
    }

    @ApiParam(value = "可质检")
    private Boolean enableinspect;

    public Boolean getEnableinspect() {
        return enableinspect;
    }

    public void setEnableinspect(Boolean enableinspect) {
        this.enableinspect = enableinspect;
    }

    /**
     * Labelled as enabling auxiliary properties. Nothing here requires auxpty and the fields after
     * it to be filled when this flag is true, or to be empty when it is false or null.
     */
    @ApiParam(value = "启用辅助属性")
    private Boolean isuseauxpty;

    public Boolean getIsuseauxpty() {
        return isuseauxpty;
    }

    public void setIsuseauxpty(Boolean isuseauxpty) {
        this.isuseauxpty = isuseauxpty;
    }

    /**
     * These six fields describe one auxiliary property directly on the entry, so a single entry
     * holds at most one such property.
     */
    @ApiParam(value = "辅助属性")
    private String auxpty;

    public String getAuxpty() {
        return auxpty;
    }

    public void setAuxpty(String auxpty) {
        this.auxpty = auxpty;
    }

    /**
     * The value type and value source are free strings, and this class does not check them against
     * each other or against auxpty.
     */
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
     * The three affect flags mirror those on MaterialLauxptyEntryModel and are likewise null when
     * not sent.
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
