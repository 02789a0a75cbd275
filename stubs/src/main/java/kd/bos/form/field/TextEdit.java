// Stand-in for the Kingdee platform's TextEdit: a text field; its button-click listeners hear the run's click events.
package kd.bos.form.field;

import kd.bos.form.control.events.ClickListener;

public class TextEdit extends FieldEdit {
    public void addButtonClickListener(ClickListener listener) {
        addClickListener(listener);
    }
}
