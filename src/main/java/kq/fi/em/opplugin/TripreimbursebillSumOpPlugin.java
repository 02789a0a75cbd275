/*
 * Rejects any bill whose expense-detail amounts do not balance against its receipt-information
 * amounts, by throwing KDBizException with one fixed message. onPreparePropertys asks the platform
 * to load the entry fields that the check reads. When the bill has loan-clearing rows, amounts are
 * grouped by cost department number. Each department's expenses must then equal its receipts plus
 * its cleared loans, and the grand totals must match as well. Without clearing rows, amounts are
 * grouped by a department|expense-item key. The grand totals must match, and
 * Contrastcontrast.contrast must return false for the two maps.
 */
package kq.fi.em.opplugin;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.KDBizException;

/**
 * 差旅费借款报销申请单校验金额插件
 */
public class TripreimbursebillSumOpPlugin extends AbstractOperationServicePlugIn {
	/**
	 * Adds the entry and field keys read in beforeExecuteOperationTransaction to the set of
	 * properties loaded for each bill in the operation.
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		e.getFieldKeys().add("entryentity");
		e.getFieldKeys().add("travelcostdept");
		e.getFieldKeys().add("travelexpenseitem");
		e.getFieldKeys().add("orientryamount");
		
		e.getFieldKeys().add("accountentry");
		e.getFieldKeys().add("kq_budgetorgnumber");
		e.getFieldKeys().add("kq_accountmembertree");
		e.getFieldKeys().add("orireceiveamount");
		e.getFieldKeys().add("clearloanentry");
		e.getFieldKeys().add("loanclearamount");
		e.getFieldKeys().add("sourceentrycostdept");
	}
	/**
	 * Bills are checked in array order, and the first mismatch throws, so bills after it in the
	 * same batch are not checked.
	 */
	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
		DynamicObject[] dataEntities = e.getDataEntities();
		for(DynamicObject bill:dataEntities) {
			DynamicObjectCollection tripentrys = bill.getDynamicObjectCollection("tripentry");//费用明细集合
			DynamicObjectCollection accountentry = bill.getDynamicObjectCollection("accountentry");//收款信息集合
			DynamicObjectCollection writeoffmoney = bill.getDynamicObjectCollection("clearloanentry");
			// 如果冲销的金额集合存在 则按照核销的合计和差旅收款进行判断
			
			BigDecimal loanTotal = BigDecimal.ZERO;
			// Holds cleared loan amounts keyed by the number of each clearing row's source cost
			// department, while loanTotal sums the same amounts over all rows.
			Map<String,BigDecimal> loanamounts = new HashMap<String, BigDecimal>();
			// The presence of any loan-clearing row selects between department-level matching and
			// department-plus-item matching.
			if(writeoffmoney.size()>0) {
				// 查看核销信息的单据
				for(DynamicObject entry : writeoffmoney) {
					BigDecimal loanamount = entry.getBigDecimal("loanclearamount");
					DynamicObject sourceentrycostdept = entry.getDynamicObject("sourceentrycostdept");
					// A blank clear amount counts as zero, so one empty row does not break the
					// sum.
					if(loanamount == null) {
						loanamount = BigDecimal.ZERO;
					}
					loanTotal = loanTotal.add(loanamount);
					// Rows for the same department add up: two rows for D01 with 300 and 200 leave
					// D01 at 500.
					if(loanamounts.containsKey(sourceentrycostdept.getString("number"))) {
						loanamounts.put(sourceentrycostdept.getString("number"), loanamount.add(loanamounts.get(sourceentrycostdept.getString("number"))));
					}else {
						loanamounts.put(sourceentrycostdept.getString("number"), loanamount);
					}
				}
				// 有核销信息,按照费用承担部门分别计算金额
				BigDecimal expenseTotal = BigDecimal.ZERO;
				BigDecimal accountTotal = BigDecimal.ZERO;
				Map<String,BigDecimal> expenseAmounts = new HashMap<String, BigDecimal>();
				Map<String,BigDecimal> accountAmounts = new HashMap<String, BigDecimal>();
				// In this branch the expense item is read but not used in the key, so expenses are
				// grouped by department only.
				for(DynamicObject entry : tripentrys){
					DynamicObjectCollection expenseentryentity = entry.getDynamicObjectCollection("entryentity");
					for(DynamicObject expenseEntry:expenseentryentity){
						DynamicObject entrycostdept = expenseEntry.getDynamicObject("travelcostdept");//部门
						DynamicObject expenseitem = expenseEntry.getDynamicObject("travelexpenseitem");
						BigDecimal expenseamount = expenseEntry.getBigDecimal("orientryamount");
						String key = entrycostdept.getString("number");
						if(expenseAmounts.containsKey(key)){
							expenseAmounts.put(key, expenseamount.add(expenseAmounts.get(key)));
						}else{
							expenseAmounts.put(key, expenseamount);
						}				
						expenseTotal = expenseTotal.add(expenseamount);
					}
				}
				// Receipt rows are grouped by the number of kq_budgetorgnumber, which makes the
				// keys comparable with the expense-side department numbers.
				for(DynamicObject entry : accountentry){
					DynamicObject entrycostdept = entry.getDynamicObject("kq_budgetorgnumber");//部门
					DynamicObject expenseitem = entry.getDynamicObject("kq_accountmembertree");
					BigDecimal expenseamount = entry.getBigDecimal("orireceiveamount");
					String key = entrycostdept.getString("number");
					if(accountAmounts.containsKey(key)){
						accountAmounts.put(key, expenseamount.add(accountAmounts.get(key)));
					}else{
						accountAmounts.put(key, expenseamount);
					}
					
					accountTotal = accountTotal.add(expenseamount);
				}
				
				// Only departments that appear in the expense detail are checked one by one, and a
				// department with no receipts counts as zero.
				for(String key:expenseAmounts.keySet()){
					BigDecimal deptAccountAmount = accountAmounts.get(key);
					if(deptAccountAmount == null) {
						deptAccountAmount = BigDecimal.ZERO;
					}
					BigDecimal deptExpenseAmount = expenseAmounts.get(key);
					if(deptExpenseAmount == null) {
						deptExpenseAmount = BigDecimal.ZERO;
					}
					// 从key中取出来承担部门
					String[] parts = key.split("\\|");  
					String deptNumber = parts[0];
					
					BigDecimal deptLoanAmount = loanamounts.get(deptNumber);
					if(deptLoanAmount == null) {
						deptLoanAmount = BigDecimal.ZERO;
					}
					
					// compareTo ignores scale, so 100.00 and 100.0 count as equal. Example: D01
					// with expenses 1000, receipts 600 and a cleared loan of 400 passes, while
					// receipts of 500 would throw.
					if(deptExpenseAmount.compareTo(deptAccountAmount.add(deptLoanAmount))!=0){
						throw new KDBizException("《费用明细》中费用承担部门+费用科目”的金额合计与”《收款信息》里的费用承担部门+费用项目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");
					}
				}
				// 总额也须相等，费用明细中没有的部门的核销或收款金额同样计入
				if(expenseTotal.compareTo(accountTotal.add(loanTotal))!=0){
					throw new KDBizException("《费用明细》中费用承担部门+费用科目”的金额合计与”《收款信息》里的费用承担部门+费用项目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");
				}
			}else {
				// 无核销按照费用承担部门+费用项目计算
				BigDecimal expenseTotal = BigDecimal.ZERO;
				BigDecimal accountTotal = BigDecimal.ZERO;
				
				// Keys in this branch are department number and expense item number joined by "|",
				// for example "D01|E05".
				Map<String,BigDecimal> expenseAmounts = new HashMap<String, BigDecimal>();
				Map<String,BigDecimal> accountAmounts = new HashMap<String, BigDecimal>();
				//费用明细部分		
				for(DynamicObject entry : tripentrys){
					DynamicObjectCollection expenseentryentity = entry.getDynamicObjectCollection("entryentity");
					for(DynamicObject expenseEntry:expenseentryentity){
						DynamicObject entrycostdept = expenseEntry.getDynamicObject("travelcostdept");//部门
						DynamicObject expenseitem = expenseEntry.getDynamicObject("travelexpenseitem");//费用项目
						BigDecimal expenseamount = expenseEntry.getBigDecimal("orientryamount");
						String key = entrycostdept.getString("number") + "|" + expenseitem.getString("number");
						if(expenseAmounts.containsKey(key)){
							expenseAmounts.put(key, expenseamount.add(expenseAmounts.get(key)));
						}else{
							expenseAmounts.put(key, expenseamount);
						}			
						
						expenseTotal = expenseTotal.add(expenseamount);
					}
				}
				//收款信息部分
				for(DynamicObject entry : accountentry){
					DynamicObject entrycostdept = entry.getDynamicObject("kq_budgetorgnumber");//部门
					DynamicObject expenseitem = entry.getDynamicObject("kq_accountmembertree");//费用项目
					BigDecimal expenseamount = entry.getBigDecimal("orireceiveamount");
					String key = entrycostdept.getString("number") + "|" + expenseitem.getString("number");
					if(accountAmounts.containsKey(key)){
						accountAmounts.put(key, expenseamount.add(accountAmounts.get(key)));
					}else{
						accountAmounts.put(key, expenseamount);
					}
					
					accountTotal = accountTotal.add(expenseamount);
				}
				// The two comparisons together mean the same as compareTo != 0, so only the value
				// must match and scale is ignored.
				if(expenseTotal.compareTo(accountTotal)>0 || expenseTotal.compareTo(accountTotal)<0){
					throw new KDBizException("《费用明细》中费用承担部门+费用科目”的金额合计与”《收款信息》里的费用承担部门+费用项目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");
				}
				// The per-key comparison is delegated to Contrastcontrast.contrast, and a true
				// result rejects the bill even when the grand totals agree.
				if(Contrastcontrast.contrast(expenseAmounts,accountAmounts)){
					throw new KDBizException("《费用明细》中费用承担部门+费用科目”的金额合计与”《收款信息》里的费用承担部门+费用项目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");	
				}
			}
		}
		

	
	}
}
