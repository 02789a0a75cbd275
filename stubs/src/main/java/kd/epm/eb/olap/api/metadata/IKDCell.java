// Stand-in for the Kingdee platform's IKDCell: one OLAP result cell: its members and its value.
package kd.epm.eb.olap.api.metadata;

import kd.epm.eb.olap.impl.base.KDValue;

public interface IKDCell {
    Meta getMeta();

    KDValue getValue();

    /** 单元格的坐标：所分组维度的成员编码，按分组次序以 !! 连接 */
    interface Meta {
        String getNumber();
    }
}
