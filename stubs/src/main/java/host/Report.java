// The stand-in host's run report: what the plug-in told the platform, collected by section and printed by host.Run.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Report {
    private static final Map<String, Object> SECTIONS = new LinkedHashMap<>();

    private Report() {
    }

    public static void reset() {
        SECTIONS.clear();
    }

    /** 追加一条到列表型的段落（view、outside、progress ...） */
    @SuppressWarnings("unchecked")
    public static void add(String section, Object item) {
        ((List<Object>) SECTIONS.computeIfAbsent(section, k -> new ArrayList<>())).add(Store.toJson(item, true));
    }

    public static void put(String section, Object value) {
        SECTIONS.put(section, Store.toJson(value, true));
    }

    public static Object get(String section) {
        return SECTIONS.get(section);
    }

    public static Map<String, Object> sections() {
        return SECTIONS;
    }
}
