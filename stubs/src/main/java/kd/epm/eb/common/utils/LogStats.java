// Stand-in for the Kingdee platform's LogStats: collects timing notes for one log line (kept in memory only).
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.List;

public class LogStats {
    private final List<String> notes = new ArrayList<>();

    public LogStats(String title) {
        notes.add(title);
    }

    public void addInfo(String info) {
        notes.add(info);
    }

    public void add(String info) {
        notes.add(info);
    }

    @Override
    public String toString() {
        return String.join(" ", notes);
    }
}
