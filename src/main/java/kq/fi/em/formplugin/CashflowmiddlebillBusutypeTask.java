/*
 * Scheduled job that reclassifies cash flow middle bills whose kq_busutype is none of CB001, GL001
 * or XS001. For each such bill, it reads the property values of the bill's linked entity member
 * tree and sets the business type from them. All loaded bills are then saved in one call, whether
 * or not they changed.
 */
package kq.fi.em.formplugin;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CashflowmiddlebillBusutypeTask extends AbstractTask {
	@Override
	public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {


		Set<String> propertyvalues=new HashSet<String>();
		propertyvalues.add("fa01");
		propertyvalues.add("fa02");
		propertyvalues.add("glsj");
		propertyvalues.add("xssj");
		propertyvalues.add("xmsj");
		propertyvalues.add("fa10");



		/*
		 * 只处理业务类型不是CB001、GL001、XS001的单据
		 */
		QFilter qFilter = new QFilter("kq_busutype" ,"!=", "CB001").and("kq_busutype" ,"!=", "GL001").and("kq_busutype" ,"!=", "XS001");
		// Bills already carrying one of the three target types are excluded, so a bill
		// reclassified by one run is not reprocessed by the next.
		DynamicObject[] cashflowmiddlebills = BusinessDataServiceHelper.load("kq_cashflowmiddlebill",
				"kq_entitymembertree,kq_busutype", qFilter.toArray());

		for (DynamicObject middleBill : cashflowmiddlebills) {
			DynamicObject entitymembertree = middleBill.getDynamicObject("kq_entitymembertree");
			// A bill without a member tree keeps its current business type.
			if (entitymembertree != null) {
				QFilter memberTreeFilter = new QFilter("id", "=", entitymembertree.get("id"));
				DynamicObject[] memberTrees = BusinessDataServiceHelper.load("epm_entitymembertree",
						"propertyentry.propertyvalue", memberTreeFilter.toArray());

				for (DynamicObject memberTree : memberTrees) {
					DynamicObjectCollection propertyentry = memberTree.getDynamicObjectCollection("propertyentry");

					Iterator<DynamicObject> entryIterator = propertyentry.iterator();
					while (entryIterator.hasNext()) {
						DynamicObject entry = entryIterator.next();
						DynamicObject propertyvalue = entry.getDynamicObject("propertyvalue");
						String number = propertyvalue == null ? null : propertyvalue.getString("number");
						// Entries are checked in order and each match overwrites the previous one.
						// A tree holding both fa01 and fa10 ends with CB001 if fa10 comes later,
						// and a tree with no matching number leaves the type unchanged.
						if (number != null && propertyvalues.contains(number)) {

							// ERP实体:高管层管报口径

							if (number.equals("fa01")) {
								middleBill.set("kq_busutype", "GL001");

							}
							// ERP实体:销售层管报口径
							if (number.equals("fa02")) {
								middleBill.set("kq_busutype", "XS001");
							}
							// ERP实体:出纳资金流量分析口径
							if (number.equals("fa10")) {
								middleBill.set("kq_busutype", "CB001");
							}
						}


					}
				}
			}

		}
		SaveServiceHelper.save(cashflowmiddlebills);
	}
}
