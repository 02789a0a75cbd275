/*
 * Models the request body for one material record: identity and naming strings, units, weights and
 * dimensions held as BigDecimal, tax and descriptive fields, Boolean capability flags, a status
 * code and a list of MaterialGroupstandardEntryModel classification entries. Four fields carry
 * @NotEmpty (number, name, baseunit and ctrlstrategy), so Bean Validation rejects a request where
 * any of them is null or empty. Each field has a plain getter and setter with no cross-field
 * logic. Consistency rules such as net weight against gross weight are therefore left to whatever
 * consumes the model.
 */
package kq.di.webapi.v2.bd.model.material;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

@ApiModel
public class MaterialReqModel extends CustomApiBaseModel  implements Serializable {

    /**
     * Every field starts null, the list included, so callers reading groupstandardEntrys must
     * handle null.
     */
    public MaterialReqModel() {
    }

    @ApiParam(value = "编码", required = true)
    @NotEmpty
    private String number;

    public String getNumber() {
        return number;
    }  
    public void setNumber(String number) {
        this.number = number;
    }
    @ApiParam(value = "名称", required = true)
    @NotEmpty
    private String name;

    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    @ApiParam(value = "规格型号")
    private String modelnum;

    public String getModelnum() {
        return modelnum;
    }
    
    public void setModelnum(String modelnum) {
        this.modelnum = modelnum;
    }

    /**
     * The base unit is required, while auxptyunit and unitconvertdir below are optional; nothing
     * here checks that a conversion direction comes with an auxiliary unit.
     */
    @ApiParam(value = "基本单位", required = true)
    @NotEmpty
    private String baseunit;

    public String getBaseunit() {
        return baseunit;
    }

    public void setBaseunit(String baseunit) {
        this.baseunit = baseunit;
    }

    @ApiParam(value = "辅助单位")
    private String auxptyunit;

    public String getAuxptyunit() {
        return auxptyunit;
    }

    public void setAuxptyunit(String auxptyunit) {
        this.auxptyunit = auxptyunit;
    }

    @ApiParam(value = "换算方向")
    private String unitconvertdir;

    public String getUnitconvertdir() {
        return unitconvertdir;
    }

    public void setUnitconvertdir(String unitconvertdir) {
        this.unitconvertdir = unitconvertdir;
    }

    @ApiParam(value = "助记码")
    private String helpcode;

    public String getHelpcode() {
        return helpcode;
    }

    public void setHelpcode(String helpcode) {
        this.helpcode = helpcode;
    }

    @ApiParam(value = "旧物料编码")
    private String oldnumber;

    public String getOldnumber() {
        return oldnumber;
    }

    public void setOldnumber(String oldnumber) {
        this.oldnumber = oldnumber;
    }

    @ApiParam(value = "描述")
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The control strategy is required, and its getter and setter sit further down, after
     * enableinv.
     */
    @ApiParam(value = "控制策略", required = true)
    @NotEmpty
    private String ctrlstrategy;

    @ApiParam(value = "重量单位")
    private String weightunit;

    public String getWeightunit() {
        return weightunit;
    }

    public void setWeightunit(String weightunit) {
        this.weightunit = weightunit;
    }

    /**
     * Weights and dimensions use BigDecimal, so a value such as 1.10 can be held exactly, scale
     * included, instead of being rounded as a binary double.
     */
    @ApiParam(value = "毛重")
    private BigDecimal grossweight;

    public BigDecimal getGrossweight() {
        return grossweight;
    }

    public void setGrossweight(BigDecimal grossweight) {
        this.grossweight = grossweight;
    }

    /**
     * The label requires net weight not to exceed gross weight, but this class stores both as
     * given. A gross weight of 5.0 with a net weight of 6.0 is accepted here, and only a consumer
     * comparing them, for example with netweight.compareTo(grossweight) > 0, would catch it.
     */
    @ApiParam(value = "净重(净重不能大于毛重!)")
    private BigDecimal netweight;

    public BigDecimal getNetweight() {
        return netweight;
    }

    public void setNetweight(BigDecimal netweight) {
        this.netweight = netweight;
    }

    @ApiParam(value = "尺寸单位")
    private String lengthunit;

    public String getLengthunit() {
        return lengthunit;
    }

    public void setLengthunit(String lengthunit) {
        this.lengthunit = lengthunit;
    }

    @ApiParam(value = "长度")
    private BigDecimal length;

    public BigDecimal getLength() {
        return length;
    }

    public void setLength(BigDecimal length) {
        this.length = length;
    }

    @ApiParam(value = "宽度")
    private BigDecimal width;

    public BigDecimal getWidth() {
        return width;
    }

    public void setWidth(BigDecimal width) {
        this.width = width;
    }

    @ApiParam(value = "高度")
    private BigDecimal height;

    public BigDecimal getHeight() {
        return height;
    }

    public void setHeight(BigDecimal height) {
        this.height = height;
    }

    @ApiParam(value = "体积单位")
    private String volumnunit;

    public String getVolumnunit() {
        return volumnunit;
    }

    public void setVolumnunit(String volumnunit) {
        this.volumnunit = volumnunit;
    }

    /**
     * Volume is stored on its own and is not derived from length, width and height. An item
     * measuring 2 by 3 by 4 may carry any volume value, so consumers cannot assume it equals 24.
     */
    @ApiParam(value = "体积")
    private BigDecimal volume;

    public BigDecimal getVolume() {
        return volume;
    }

    public void setVolume(BigDecimal volume) {
        this.volume = volume;
    }

    /**
     * The default tax rate is a String in percent per its label, so 13 percent would travel as
     * "13" rather than 0.13; no numeric parsing happens here.
     */
    @ApiParam(value = "默认税率(%)")
    private String taxrate;

    public String getTaxrate() {
        return taxrate;
    }

    public void setTaxrate(String taxrate) {
        this.taxrate = taxrate;
    }

    @ApiParam(value = "Offering")
    private String offeringcode;

    public String getOfferingcode() {
        return offeringcode;
    }

    public void setOfferingcode(String offeringcode) {
        this.offeringcode = offeringcode;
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
     * false; the same holds for the flags that follow.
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
     * The capability flags here cover only purchasing, sales and inventory, the first three of the
     * set that MaterialPublicinfoEntryModel carries.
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

    public String getCtrlstrategy() {
        return ctrlstrategy;
    }

    public void setCtrlstrategy(String ctrlstrategy) {
        this.ctrlstrategy = ctrlstrategy;
    }

    /**
     * The list of classification entries has no constraint of its own, so it may be null or empty.
     * The setter stores the caller's list reference directly, so later changes to that list show
     * through the getter.
     */
    @ApiParam(value = "分类标准分录")
    private List<MaterialGroupstandardEntryModel> groupstandardEntrys;
    /**
     * The status travels as a String, "0" for disabled and "1" for enabled per its label, and
     * other values are not rejected here.
     */
    @ApiParam(value = "使用状态(0:禁用，1:启用)")
    private String enable;

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }



    
    public List<MaterialGroupstandardEntryModel> getGroupstandardEntrys() {
        return groupstandardEntrys;
    }

    public void setGroupstandardEntrys(List<MaterialGroupstandardEntryModel> groupstandardEntrys) {
        this.groupstandardEntrys = groupstandardEntrys;
    }
    
}
