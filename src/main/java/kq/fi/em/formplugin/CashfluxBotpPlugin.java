/*
 * Conversion plugin that, after target bills are generated, fills kq_expenseitemedit on each from
 * kq_budgetsubjectso. initVariable must run first, because the target entity name it stores is the
 * key used to find the generated bills. afterConvert then resolves each bill's entity member tree,
 * reads its ysbzfafp property value and looks up the XH-source record for the bill's expense item.
 */
package kq.fi.em.formplugin;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.InitVariableEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CashfluxBotpPlugin extends AbstractConvertPlugIn {

	/**
	 * Set in initVariable and read in afterConvert; it stays null until initVariable has run.
	 */
	private String name;

	@Override
	public void initVariable(InitVariableEventArgs e) {
		super.initVariable(e);
		name = this.getTgtMainType().getName();
	}

	private void createlogs(Object logs) {

		DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("kq_log");
		bill.set("number", new Date().getTime());

		bill.set("kq_logsa", logs);

		SaveServiceHelper.save(new DynamicObject[] { bill });

	}

	@Override
	public void afterConvert(AfterConvertEventArgs e) {
		super.afterConvert(e);
		ExtendedDataEntity[] extendedDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey(this.name);

		for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {

			// 该对象即为生成的目标单在内存中的数据包，更改字段只需要调用该对象的set方法
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			DynamicObject entitymembertree = dataEntity.getDynamicObject("kq_entitymembertree");
			QFilter memberTreeFilter = null;
			// The tree already on the bill wins. Otherwise the tree is matched by shownumber equal
			// to the organization number, and a bill with neither is left untouched.
			if(entitymembertree == null){
				DynamicObject org = dataEntity.getDynamicObject("kq_org");
				if(org == null){
					continue;
				}
				memberTreeFilter = new QFilter("shownumber", "=", org.get("number"));
			}else{
				memberTreeFilter = new QFilter("id", "=", entitymembertree.get("id"));
			}

			DynamicObject orgDutyrelation = BusinessDataServiceHelper.loadSingle("epm_entitymembertree",
					"id,propertyentry,propertyentry.propertyvalue", memberTreeFilter.toArray());

			// Without a tree or an expense item, the bill keeps whatever kq_expenseitemedit the
			// conversion gave it.
			if (orgDutyrelation != null && dataEntity.getDynamicObject("kq_expenseit") != null) {
				// Stays 0 when no entry's property is ysbzfafp, so the lookup then matches only
				// records whose kq_orgduty id is 0.
				long propertyValueId = 0L;
				DynamicObjectCollection propertyValueEntity = orgDutyrelation
						.getDynamicObjectCollection("propertyentry");
				for (DynamicObject valueObj : propertyValueEntity) {
					DynamicObject propertyvalue = valueObj.getDynamicObject("propertyvalue");
					DynamicObject property = propertyvalue == null ? null : propertyvalue.getDynamicObject("property");
					if (property != null && "ysbzfafp".equals(property.getString("number"))) {
						propertyValueId = propertyvalue.getLong("id");
						break;
					}
				}


				// Unlike the list adjustment, the source here is fixed to XH and the expense item
				// is matched by id. There is no fallback without the org duty, so a miss leaves
				// the field as converted.
				QFilter qFilter = new QFilter("kq_orgduty.id", "=", propertyValueId).and("kq_source", "=", "XH")
						.and("kq_expenseinumber.id", "=", dataEntity.getDynamicObject("kq_expenseit").get("id"));
				DynamicObject budgetsubjectso = BusinessDataServiceHelper.loadSingleFromCache("kq_budgetsubjectso",
						"id,kq_expenseitemedit", qFilter.toArray());
				DynamicObject expenseitemedit = null;
				if (budgetsubjectso != null) {
					expenseitemedit = budgetsubjectso.getDynamicObject("kq_expenseitemedit");
					dataEntity.set("kq_expenseitemedit", expenseitemedit);
				}
			}
		}
	}
}
