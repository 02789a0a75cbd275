// Stand-in for the Kingdee platform's DimMembPermType: the permission a member F7 requires.
package kd.epm.eb.common.permission.enums;

public enum DimMembPermType {
    READ, WRITE
}
