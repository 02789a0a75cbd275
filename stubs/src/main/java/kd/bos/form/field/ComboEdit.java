// Stand-in for the Kingdee platform's ComboEdit: a combo field; the choices set go to the run's report.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {
    public void setComboItems(List<ComboItem> items) {
        List<String> choices = new ArrayList<>();
        for (ComboItem item : items) {
            choices.add(item.getValue() + " " + item.getCaption());
        }
        host().record("setComboItems", new Object[]{getKey(), choices});
    }
}
