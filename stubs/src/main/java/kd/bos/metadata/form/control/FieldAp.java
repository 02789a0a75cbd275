// Stand-in for the Kingdee platform's FieldAp: a field control of a form.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<Object> {
    public FieldAp(String id, String key) {
        super(id, key);
    }
}
