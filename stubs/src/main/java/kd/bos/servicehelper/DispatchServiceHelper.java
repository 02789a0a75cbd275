// Stand-in for the Kingdee platform's DispatchServiceHelper: EPM's ShrekService.queryData answered from the plain cube (host_cube).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import host.Cube;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class DispatchServiceHelper {
    /** 模型维度的次序：系统维度在前，自定义维度按立方体里出现的先后 */
    private static final List<String> SYSTEM_DIMS = Arrays.asList("Entity", "Account", "BudgetPeriod", "Version", "DataType",
            "ChangeType", "AuditTrail", "Currency", "Metric");

    @SuppressWarnings("unchecked")
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        if (!"ShrekService".equals(serviceName) || !"queryData".equals(methodName)) {
            throw new UnsupportedOperationException("no stand-in for " + cloudId + "." + appId + "." + serviceName + "." + methodName);
        }
        Map<String, Object> request = (Map<String, Object>) params[0];
        Map<String, Collection<String>> scope = new HashMap<>();
        Map<String, Object> data = (Map<String, Object>) request.get("data");
        for (Map.Entry<String, Object> e : data.entrySet()) {
            scope.put(e.getKey(), (Collection<String>) e.getValue());
        }
        // 首行为列名：值在前，随后各维度；其后每个事实一行
        Set<String> dims = new LinkedHashSet<>(SYSTEM_DIMS);
        for (DynamicObject fact : Store.records(Cube.ENTITY)) {
            dims.addAll(Cube.dims(fact).keySet());
        }
        List<Object[]> rows = new ArrayList<>();
        List<Object> head = new ArrayList<>();
        head.add("value");
        head.addAll(dims);
        rows.add(head.toArray());
        for (DynamicObject fact : Cube.facts(scope)) {
            Object[] row = new Object[head.size()];
            row[0] = fact.getBigDecimal("value");
            int i = 1;
            for (String dim : dims) {
                row[i++] = fact.getString(dim);
            }
            rows.add(row);
        }
        return rows;
    }
}
