/*
 * Handles the kq_xjmxbiao toolbar item on a list whose selected primary keys are used as
 * cas_paybill ids. It first deletes every kq_cashflowmiddlebill whose billno matches a selected
 * row's bill number. It then loads the selected payment bills that have billstatus D and an empty
 * kq_billid, and runs the "shujtz" operation on them.
 */
package kq.fi.em.formplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class CashfluxListPlugin extends AbstractListPlugin {
	/**
	 * Other toolbar items pass through with only the base handling. The work below runs only when
	 * at least one row is selected.
	 */
	@SuppressWarnings({"unlikely-arg-type","unchecked"})
    @Override
    public void beforeItemClick(BeforeItemClickEvent e){
        super.beforeItemClick(e);
        String itemKey = e.getItemKey();
        if ("kq_xjmxbiao".equals(itemKey)) {
            BillList billList = this.getControl("billlistap");
            ListSelectedRowCollection selectedRows = billList.getSelectedRows();
            List<Long> primaryKeyValues = new ArrayList<>();
            List<String> billnoValues = new ArrayList<>();
            for (ListSelectedRow selectedRow : selectedRows) {
                // The unboxing cast requires each row's primary key value to be a Long.
                long primaryKeyValue = (long) selectedRow.getPrimaryKeyValue();
                String billNo = selectedRow.getBillNo();
                billnoValues.add(billNo);
                primaryKeyValues.add(primaryKeyValue);
            }
            if (primaryKeyValues.size() > 0) {
                // 删除现金流报表中间表
                if(billnoValues.size() > 0) {
                    // Middle bills are matched to payment bills by billno, so a middle bill is
                    // removed only if its billno equals the selected bill's number.
                    QFilter qFilter = new QFilter("billno", "in",billnoValues);
                    DeleteServiceHelper.delete("kq_cashflowmiddlebill", qFilter.toArray());
                }


                // Deletion has already happened for every selected row. Selected bills that fail
                // this status or kq_billid test lose their middle bills but are not passed to
                // "shujtz".
                QFilter qFilter = new QFilter("id", "in", primaryKeyValues).and("billstatus","=","D").and("kq_billid","=","");
                DynamicObject[] paybills = BusinessDataServiceHelper.load("cas_paybill", "id", qFilter.toArray());
                // 付款单数据同步
                OperationServiceHelper.executeOperate("shujtz","cas_paybill", paybills, OperateOption.create());
            }
        }
    }
}
