/*
 * Before the list loads, limits its rows to bills whose kq_org is among the ids
 * OrgUnitServiceHelper.getAllSubordinateOrgs returns for the current user's main organization.
 */
package kq.fi.em.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 行政组织需动态匹配UserServiceHelper.getUserMainOrgId
 */
public class CashflowmiddleListPlugin extends AbstractListPlugin {
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		Long userId = UserServiceHelper.getCurrentUserId();
		Long mainOrgId = UserServiceHelper.getUserMainOrgId(userId);
		List<Long> orglist = new ArrayList<Long>();
		orglist.add(mainOrgId);
		BillList billList = this.getControl("billlistap");
		List<Long> allSubordinateOrgs = OrgUnitServiceHelper.getAllSubordinateOrgs(1L, orglist, true);
		FilterParameter queryFilterParameter = billList.getQueryFilterParameter();
		// The filter is set on the list control's query parameter on each bind. Every load of the
		// list therefore uses the organization of whoever is logged in at that moment.
		QFilter qFilter = new QFilter("kq_org.id", "in", allSubordinateOrgs);
		queryFilterParameter.setFilter(qFilter);
	}

}
