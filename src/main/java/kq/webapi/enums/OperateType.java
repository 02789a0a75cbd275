/*
 * Names the three record operations, each with a display label returned by toString and a
 * lowercase key returned by getEnumName.
 */
package kq.webapi.enums;

/**
 * 操作类型
 */
public enum OperateType {
    /**
     * 新增
     */
    ADD("新增"),
    /**
     * 更新
     */
    UPDATE("更新"),
    /**
     * 删除
     */
    DELETE("删除");
    private final String displayValue;

    OperateType(String displayValue) {
        this.displayValue = displayValue;
    }

    @Override
    public String toString() {
        return displayValue;
    }

    /**
     * Example: UPDATE yields "update"; CashFlowResultData stores this lowercase form as a
     * DataItem's operate value.
     */
    public String getEnumName() {
        return name().toLowerCase();
    }
}
