/*
 * Fills the org field of each newly created bill with the current user's main organization.
 */
package kq.fi.em.formplugin;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.servicehelper.user.UserServiceHelper;

public class CashflowadjustsBillFormPlugin extends AbstractBillPlugIn {
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		Long userId = UserServiceHelper.getCurrentUserId();
		// Runs after the base handler, so this value takes the place of any default org it set.
		this.getModel().setValue("org", UserServiceHelper.getUserMainOrgId(userId));
	}
}
