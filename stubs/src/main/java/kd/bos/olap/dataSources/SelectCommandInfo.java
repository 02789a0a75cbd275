// Stand-in for the Kingdee platform's SelectCommandInfo: an OLAP query: member filters by dimension, the dimensions to group by, the measures.
package kd.bos.olap.dataSources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectCommandInfo {
    private final Map<String, List<String>> filters = new LinkedHashMap<>();
    private final List<String> dims = new ArrayList<>();
    private final List<String> measures = new ArrayList<>();

    public void addFilter(String dimension, String[] members) {
        filters.put(dimension, new ArrayList<>(Arrays.asList(members)));
    }

    public void addDims(String[] dimensions) {
        for (String dim : dimensions) {
            if (!dims.contains(dim)) {
                dims.add(dim);
            }
        }
    }

    public void addMeasures(String[] names) {
        measures.addAll(Arrays.asList(names));
    }

    public Map<String, List<String>> getFilters() {
        return filters;
    }

    public List<String> getDims() {
        return dims;
    }

    public List<String> getMeasures() {
        return measures;
    }

    @Override
    public String toString() {
        return "filters=" + filters + ", dims=" + dims + ", measures=" + measures;
    }
}
