// Stand-in for the Kingdee platform's SysDimensionEnum: the EPM system dimensions; the number names the dimension's field in host_cube.
package kd.epm.eb.common.enums;

public enum SysDimensionEnum {
    Entity, Account, BudgetPeriod, Version, DataType, ChangeType, AuditTrail, Currency, Metric, InternalCompany;

    public String getNumber() {
        return name();
    }
}
