// Stand-in for the Kingdee platform's DateEdit: a date field; its date range goes to the run's report.
package kd.bos.form.field;

import java.util.Date;

public class DateEdit extends FieldEdit {
    public void setMinDate(Date date) {
        host().record("setMinDate", new Object[]{getKey(), date});
    }

    public void setMaxDate(Date date) {
        host().record("setMaxDate", new Object[]{getKey(), date});
    }
}
