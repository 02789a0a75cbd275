// Stand-in for the Kingdee platform's FacTabFieldDefEnum: the cube's measure fields (the money measure is host_cube's value).
package kd.epm.eb.common.enums;

public enum FacTabFieldDefEnum {
    FIELD_MONEY("value");

    private final String field;

    FacTabFieldDefEnum(String field) {
        this.field = field;
    }

    public String getField() {
        return field;
    }
}
