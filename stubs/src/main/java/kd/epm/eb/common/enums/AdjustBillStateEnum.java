// Stand-in for the Kingdee platform's AdjustBillStateEnum: states of an adjustment bill by their billstatus short number.
package kd.epm.eb.common.enums;

public enum AdjustBillStateEnum {
    SAVE("A"), SUBMIT("B"), PASS("C"), DISCARD("D");

    private final String shortNumber;

    AdjustBillStateEnum(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public String getShortNumber() {
        return shortNumber;
    }
}
