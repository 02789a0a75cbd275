// Stand-in for the Kingdee platform's ApplicationTypeEnum: the EPM application a model serves (epm_model.reporttype holds the index).
package kd.epm.eb.common.enums;

public enum ApplicationTypeEnum {
    /** 费用预算 */
    EB("EB"),
    /** 全面预算 */
    BG("BG");

    private final String index;

    ApplicationTypeEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
