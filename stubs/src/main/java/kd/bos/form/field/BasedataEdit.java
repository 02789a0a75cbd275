// Stand-in for the Kingdee platform's BasedataEdit: a basedata field; click() opens its F7 list through the host view (listeners, filters, report).
package kd.bos.form.field;

import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        host().listen("f7", getKey(), listener);
    }

    /** 打开 F7 选择列表 */
    public void click() {
        host().f7(getKey(), -1, null);
    }
}
