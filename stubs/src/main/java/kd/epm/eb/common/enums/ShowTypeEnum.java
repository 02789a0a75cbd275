// Stand-in for the Kingdee platform's ShowTypeEnum: how a member tree shows its nodes (name, number and name, number).
package kd.epm.eb.common.enums;

public enum ShowTypeEnum {
    NAME("1"), NUMBER_NAME("2"), NUMBER("3");

    private final String value;

    ShowTypeEnum(String value) {
        this.value = value;
    }

    public static ShowTypeEnum getShowTypeByValue(String value) {
        for (ShowTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return NAME;
    }
}
