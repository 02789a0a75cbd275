// Stand-in for the Kingdee platform's EntryAp: an entry grid of a form.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class EntryAp extends ControlAp<Object> {
    public EntryAp(String id, String key) {
        super(id, key);
    }
}
