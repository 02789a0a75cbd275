// Stand-in for the Kingdee platform's RangeF7PropertyCataEnum: whether a range item names a member or a property value.
package kd.epm.eb.common.enums.dimensionEnums;

public enum RangeF7PropertyCataEnum {
    Member("0"), Property("1");

    private final String index;

    RangeF7PropertyCataEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
