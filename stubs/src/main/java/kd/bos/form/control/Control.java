// Stand-in for the Kingdee platform's Control: a control of a form by key; its listeners are kept by the host view (host.View).
package kd.bos.form.control;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickListener;

public class Control {
    private String key;
    private IFormView view;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        host().listen("click", key, listener);
    }

    public void addItemClickListener(ItemClickListener listener) {
        host().listen("item", key, listener);
    }

    protected host.View host() {
        return (host.View) view;
    }
}
