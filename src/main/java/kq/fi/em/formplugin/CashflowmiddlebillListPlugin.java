/*
 * Handles the list's adjustment button for each selected cash flow middle bill. It resolves the
 * organization's entity member tree and reads the tree's property value under the property
 * numbered ysbzfafp. That value, the bill's source and its expense item or account are used to
 * find a kq_budgetsubjectso record. A match copies the record's kq_expenseitemedit onto the bill
 * and links the tree, while a miss writes an explanatory kq_remark. All selected bills are then
 * saved together and the list is refreshed.
 */
package kq.fi.em.formplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CashflowmiddlebillListPlugin extends AbstractListPlugin {

	@Override
	public void beforeItemClick(BeforeItemClickEvent e) {
		super.beforeItemClick(e);
		String itemKey = e.getItemKey();
		if ("kq_baritemap1".equals(itemKey)) {
			BillList billList = this.getControl("billlistap");
			ListSelectedRowCollection selectedRows = billList.getSelectedRows();
			List<Long> primaryKeyValues = new ArrayList<Long>();
			List<String> billnoValues = new ArrayList<String>();

			for (ListSelectedRow selectedRow : selectedRows) {
				// Primary keys are unboxed from Object, so the list's key values must be Long.
				long primaryKeyValue = (long) selectedRow.getPrimaryKeyValue();
				billnoValues.add(selectedRow.getBillNo());
				primaryKeyValues.add(primaryKeyValue);
			}

			// With no rows selected, nothing is loaded or saved.
			if (primaryKeyValues.size() > 0) {
				QFilter qFilter = new QFilter("id", "in", primaryKeyValues);
				DynamicObject[] cashflowmiddlebills = BusinessDataServiceHelper.load("kq_cashflowmiddlebill",
						"kq_entitymembertree,kq_org,kq_expenseit,kq_expenseitemedit,kq_source,kq_accountmembertree,kq_remark", qFilter.toArray());
				for (DynamicObject bill : cashflowmiddlebills) {
					String source = bill.getString("kq_source");
					QFilter memberTreeFilter = null;
					DynamicObject org = bill.getDynamicObject("kq_org");
					// A bill without an organization aborts the whole click. Saving happens only
					// after the loop, so no selected bill is saved, not even those processed
					// earlier.
					if(org == null){
						throw new KDBizException("数据调整功能请选择行政组织、费用项目不为空的数据！");
					}
					// A kq_budgetorg mapping for the organization number takes precedence and
					// supplies the member tree id. Without one, the tree is matched by shownumber
					// equal to the organization number.
					QFilter budgetorgFilter = new QFilter("kq_org.number", "=", org.get("number"));
					DynamicObject budgetorg = BusinessDataServiceHelper.loadSingle("kq_budgetorg", "id,kq_budgetorgnumber", budgetorgFilter.toArray());
					if (budgetorg != null) {
						memberTreeFilter = new QFilter("id", "=", budgetorg.get("kq_budgetorgnumber.id"));
					} else if (org != null) {
						memberTreeFilter = new QFilter("shownumber", "=", org.get("number"));
					}
					DynamicObject orgDutyrelation = BusinessDataServiceHelper.loadSingle("epm_entitymembertree",
							"id,propertyentry,propertyentry.propertyvalue", memberTreeFilter.toArray());
					if (orgDutyrelation != null) {
						// Stays 0 when no entry's property is ysbzfafp. In that case the first
						// lookup below matches only records whose kq_orgduty id is 0.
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

						DynamicObject expenseit = bill.getDynamicObject("kq_expenseit");
						DynamicObject accountmembertree = bill.getDynamicObject("kq_accountmembertree");
						// XH 按费用项目、其余来源按预算科目找预算科目维护，为空时无从调整
						if ("XH".equals(source) ? expenseit == null : source != null && !source.equals("") && accountmembertree == null) {
							throw new KDBizException("数据调整功能请选择行政组织、费用项目不为空的数据！");
						}
						// Two lookups are prepared. orgDutyFilter adds the organization's property
						// value, and sourceFilter omits it and serves as the fallback when the
						// first finds nothing. XH matches on the expense item number, other
						// sources on the account member tree number.
						QFilter orgDutyFilter = new QFilter("kq_orgduty.id", "=", propertyValueId).and("kq_source", "=", source);
						QFilter sourceFilter = new QFilter("kq_source", "=", source);
						if ("XH".equals(source)) {
							orgDutyFilter = orgDutyFilter.and("kq_expenseinumber.number", "=", expenseit.get("number"));
							sourceFilter = sourceFilter.and("kq_expenseinumber.number", "=", expenseit.get("number"));
						} else if (source != null && !source.equals("")) {
							orgDutyFilter = orgDutyFilter.and("kq_accountmembertree.number", "=", accountmembertree.get("number"));
							sourceFilter = sourceFilter.and("kq_accountmembertree.number", "=", accountmembertree.get("number"));
						}
						DynamicObject budgetsubjectso = BusinessDataServiceHelper.loadSingleFromCache(
								"kq_budgetsubjectso", "id,kq_expenseitemedit", orgDutyFilter.toArray());
						// On a match the remark is cleared, so a message left by an earlier
						// adjustment does not linger.
						if (budgetsubjectso != null) {
							DynamicObject expenseitemedit = budgetsubjectso.getDynamicObject("kq_expenseitemedit");
							bill.set("kq_expenseitemedit", expenseitemedit);
							bill.set("kq_entitymembertree", orgDutyrelation);
							bill.set("kq_remark", null);
						}else {
							DynamicObject sourceBudgetsubjectso = BusinessDataServiceHelper.loadSingleFromCache(
									"kq_budgetsubjectso", "id,kq_expenseitemedit", sourceFilter.toArray());
							if (sourceBudgetsubjectso != null){
								DynamicObject expenseitemedit = sourceBudgetsubjectso.getDynamicObject("kq_expenseitemedit");
								bill.set("kq_expenseitemedit", expenseitemedit);
								bill.set("kq_entitymembertree", orgDutyrelation);
								bill.set("kq_remark", null);
							}
							else bill.set("kq_remark", "该数据对应的预算科目在预算科目维护中没有找到对应的数据");
						}

					} else {
						// When no member tree is found, the bill's other fields stay as they were
						// and only the remark is set.
						bill.set("kq_remark", "该数据对应的预算组织没有找到");
					}

					}

				// Bills are saved in one call, including those that only received a remark, and
				// the list is refreshed to show the new values.
				SaveServiceHelper.save(cashflowmiddlebills);
				BillList control = this.getControl("billlistap");
				control.refresh();
			}
		}
	}
}
