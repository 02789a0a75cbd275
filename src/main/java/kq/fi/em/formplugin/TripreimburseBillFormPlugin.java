/*
 * Keeps the cost-sharing grid accountentry in step with the travel expense lines, and limits what
 * its two lookup fields may select. When the header expense item or an entry's travelcostdept
 * changes, propertyChanged groups the expense entries by department number plus header item
 * number. It then clears accountentry and writes one row per group, holding that item and that
 * department. registerListener attaches beforeF7Select to kq_accountmembertree and
 * kq_budgetorgnumber, and that handler limits their pick lists to the header expense item and to
 * the departments used in entryentity.
 */
package kq.fi.em.formplugin;

import com.alibaba.excel.util.StringUtils;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.AfterDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class TripreimburseBillFormPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {


	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String name = e.getProperty().getName();
		// Runs only when the header expense item or a department on an expense entry changes; any
		// other property leaves the grid as it is.
		if (name.equals("headexpenseitem")||name.equals("travelcostdept")) {
			//分录
			DynamicObjectCollection accountalentry = (DynamicObjectCollection) this.getModel().getValue("entryentity");
			//费用项目
			DynamicObject headexpenseitem = (DynamicObject) this.getModel().getValue("headexpenseitem");
			//承担部门
			Map<String, DynamicObject> budgetdepts = new HashMap<>();
			//唯一值
			Set<String> keys = new HashSet<>();
			//承担部门承担金额
			Map<String, BigDecimal> apportamounttaxs = new HashMap<>();
			//承担部门对应币别

			Map<String, DynamicObject> entrycurrencys = new HashMap<>();
			// If the header item is null, every row is skipped, so the rebuild below leaves
			// accountentry empty.
			for (DynamicObject entry : accountalentry) {
				//承担部门
				DynamicObject budgetdept = entry.getDynamicObject("travelcostdept");
				//承担部门或费用项目为空时跳过
				if (budgetdept == null || headexpenseitem == null) {
					continue;
				} else {

					String budgetdeptnumber = budgetdept.getString("number");
					String allocationaccountnumber = headexpenseitem.getString("number");

//					计算按照承担部门汇总金额
					BigDecimal apportamounttax = entry.getBigDecimal("orientryamount");
					if (apportamounttax == null) {
						apportamounttax = BigDecimal.ZERO;
					}
					// Every row shares the same header item, so groups differ only by department:
					// two rows for department D01 with item E07 both map to key D01E07 and produce
					// a single grid row.
					String key = budgetdeptnumber + allocationaccountnumber;
					keys.add(key);
					budgetdepts.put(key, budgetdept);
					if (apportamounttaxs.containsKey(key)){
						apportamounttaxs.put(key, apportamounttax.add(apportamounttaxs.get(key)));
					}else {
						apportamounttaxs.put(key,apportamounttax);
					}
					DynamicObject entrycurrency = entry.getDynamicObject("entrycurrency");
					entrycurrencys.put(key, entrycurrency);
				}
			}
			// Existing rows, including any edited by hand, are discarded before the rebuild.
			this.getModel().deleteEntryData("accountentry");

			// Keys come from a HashSet, so the new rows follow no particular department order.
			for (String key : keys) {
				int newEntryRow = this.getModel().createNewEntryRow("accountentry");
				this.getModel().setValue("kq_accountmembertree", headexpenseitem, newEntryRow);
				this.getModel().setValue("kq_budgetorgnumber", budgetdepts.get(key), newEntryRow);
			}
			this.getView().updateView("accountentry");
		} else {
			return;
		}
	}

	@Override
	public void afterDeleteEntry(AfterDeleteEntryEventArgs e) {
		super.afterDeleteEntry(e);
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		BasedataEdit accountmembertreeEdit = this.getView().getControl("kq_accountmembertree");
		BasedataEdit budgetorgnumberEdit = this.getView().getControl("kq_budgetorgnumber");

		// Both controls share this plugin as their listener, so beforeF7Select tells them apart by
		// property name.
		accountmembertreeEdit.addBeforeF7SelectListener(this);
		budgetorgnumberEdit.addBeforeF7SelectListener(this);
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		//获取当前编辑行的属性名
		String key = e.getProperty().getName();
		//费用项目
		DynamicObject headexpenseitem = (DynamicObject) this.getModel().getValue("headexpenseitem");

		//费用明细
		DynamicObjectCollection entrys = this.getModel().getEntryEntity("entryentity");
		//费用明细中的费用承担部门
		Set<Long> fybmids = new HashSet<>();
		//申请费用项目
		Set<Long> sqfyxmids = new HashSet<>();
		for (DynamicObject entry : entrys) {
			//获取费用承担部门
			DynamicObject fybm = entry.getDynamicObject("travelcostdept");
			if (fybm != null) {
				fybmids.add(fybm.getLong("id"));
			}

			// The header item id is added inside the loop, so when there are no expense entries
			// the item set stays empty.
			if (headexpenseitem != null) {
				sqfyxmids.add(headexpenseitem.getLong("id"));
			}
		}
		if (StringUtils.equals("kq_accountmembertree", key)) {
			ListShowParameter param = (ListShowParameter) e.getFormShowParameter();
			List<QFilter> qfilter = param.getListFilterParameter().getQFilters();
			// Appends to the list's existing filters rather than replacing them.
			QFilter qf = new QFilter("id", "in", sqfyxmids);
			qfilter.add(qf);
		} else if (StringUtils.equals("kq_budgetorgnumber", key)) {
			ListShowParameter param = (ListShowParameter) e.getFormShowParameter();
			List<QFilter> qfilter = param.getListFilterParameter().getQFilters();
			QFilter qf = new QFilter("id", "in", fybmids);
			qfilter.add(qf);
		}
	}
}
