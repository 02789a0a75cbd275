// Stand-in for the Kingdee platform's FieldEdit: the editor of a field.
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    public void setMustInput(boolean mustInput) {
        host().record("setMustInput", new Object[]{getKey(), mustInput});
    }
}
