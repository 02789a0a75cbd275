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
import java.util.TreeSet;

import host.Cube;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class DispatchServiceHelper {
    /** 系统维度，按模型里的次序 */
    private static final List<String> SYSTEM_DIMS = Arrays.asList("Entity", "Account", "BudgetPeriod", "Version", "DataType",
            "ChangeType", "AuditTrail", "Currency", "Metric");

    @SuppressWarnings("unchecked")
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        // Only ShrekService.queryData is answered and any other call throws here, whereas the
        // platform dispatches the call to whichever service and method are named.
        if (!"ShrekService".equals(serviceName) || !"queryData".equals(methodName)) {
            throw new UnsupportedOperationException("no stand-in for " + cloudId + "." + appId + "." + serviceName + "." + methodName);
        }
        Map<String, Object> request = (Map<String, Object>) params[0];
        Map<String, Collection<String>> scope = new HashMap<>();
        Map<String, Object> data = (Map<String, Object>) request.get("data");
        for (Map.Entry<String, Object> e : data.entrySet()) {
            scope.put(e.getKey(), (Collection<String>) e.getValue());
        }
        // 首行为列名：值在前，随后系统维度、模型的自定义维度（epm_dimension 记录的次序）、立方体里其余的维度
        Set<String> dims = new LinkedHashSet<>(SYSTEM_DIMS);
        Object model = request.get("modelNumber");
        for (DynamicObject dim : Store.records("epm_dimension")) {
            if (dim.get("model") == null || Store.same(dim.getString("model.shownumber"), model) || Store.same(dim.getString("model.number"), model)) {
                dims.add(dim.getString("number"));
            }
        }
        Set<String> rest = new TreeSet<>();
        for (DynamicObject fact : Store.records(Cube.ENTITY)) {
            rest.addAll(Cube.dims(fact).keySet());
        }
        rest.removeAll(dims);
        dims.addAll(rest);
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
