// Stand-in for the Kingdee platform's OlapServiceCaller: reads host_cube facts matching the request's filters, summed per group of its dimensions.
package kd.epm.eb.olap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Cube;
import host.Report;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.epm.eb.olap.api.dataSource.IKDOlapRequest;
import kd.epm.eb.olap.api.metadata.IKDCell;
import kd.epm.eb.olap.impl.base.KDValue;

/**
 * Cells come from facts in the host_cube of host Cube in this stub, not from the platform's OLAP
 * service.
 */
public class OlapServiceCaller implements IOlapServiceCaller {
    public List<IKDCell> get(IKDOlapRequest request) {
        SelectCommandInfo command = request.getCommandInfo();
        Map<String, BigDecimal> sums = new LinkedHashMap<>();
        for (DynamicObject fact : Cube.facts(command.getFilters())) {
            StringBuilder number = new StringBuilder();
            for (String dim : command.getDims()) {
                number.append(number.length() == 0 ? "" : "!!").append(fact.getString(dim));
            }
            sums.merge(number.toString(), fact.getBigDecimal("value"), BigDecimal::add);
        }
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("filters", command.getFilters());
        call.put("dims", command.getDims());
        call.put("cells", sums);
        // Each call's filters, dims and summed cells are also logged to host Report, which the
        // platform's OlapServiceCaller does not do.
        Report.add("olap", call);
        List<IKDCell> cells = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> e : sums.entrySet()) {
            final IKDCell.Meta meta = e::getKey;
            final KDValue value = new KDValue(e.getValue());
            cells.add(new IKDCell() {
                public Meta getMeta() {
                    return meta;
                }

                public KDValue getValue() {
                    return value;
                }
            });
        }
        return cells;
    }
}
