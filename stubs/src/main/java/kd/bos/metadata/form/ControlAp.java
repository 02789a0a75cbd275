// Stand-in for the Kingdee platform's ControlAp: one control of a form's layout (key and id).
package kd.bos.metadata.form;

public class ControlAp<T> {
    private final String id;
    private final String key;

    public ControlAp(String id, String key) {
        this.id = id;
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }
}
