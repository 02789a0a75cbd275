// Stand-in for the Kingdee platform's ApprovalPageMobilePluginNew: the mobile approval page's plug-in; its hooks do nothing more here.
package kd.bos.workflow.taskcenter.plugin;

import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ApprovalPageMobilePluginNew extends AbstractFormPlugin {
    public void onGetControl(OnGetControlArgs e) {
    }
}
