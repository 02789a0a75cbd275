// Stand-in for the Kingdee platform's AbstractBillPlugIn: the base of bill form plug-ins (the form plug-in's hooks).
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBillPlugIn extends AbstractFormPlugin {
}
