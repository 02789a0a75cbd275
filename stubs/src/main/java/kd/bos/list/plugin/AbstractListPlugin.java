// Stand-in for the Kingdee platform's AbstractListPlugin: the base of list plug-ins (the form hooks plus setFilter).
package kd.bos.list.plugin;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractListPlugin extends AbstractFormPlugin {
    public void setFilter(SetFilterEvent e) {
    }
}
