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
	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
		DynamicObject[] dataEntities = e.getDataEntities();
		for(DynamicObject bill:dataEntities) {
			DynamicObjectCollection tripentrys = bill.getDynamicObjectCollection("tripentry");//费用明细集合
			DynamicObjectCollection accountentry = bill.getDynamicObjectCollection("accountentry");//收款信息集合
			DynamicObjectCollection writeoffmoney = bill.getDynamicObjectCollection("clearloanentry");
			// 如果冲销的金额集合存在 则按照核销的合计和差旅收款进行判断
			
			BigDecimal loanamountqty = BigDecimal.ZERO;
			Map<String,BigDecimal> loanamounts = new HashMap<String, BigDecimal>();
			if(writeoffmoney.size()>0) {
				// 查看核销信息的单据
				for(DynamicObject entry : writeoffmoney) {
					BigDecimal loanamount = entry.getBigDecimal("loanclearamount");
					DynamicObject sourceentrycostdept = entry.getDynamicObject("sourceentrycostdept");
					if(loanamount == null) {
						loanamount = BigDecimal.ZERO;
					}
					loanamountqty = loanamountqty.add(loanamount);
					if(loanamounts.containsKey(sourceentrycostdept.getString("number"))) {
						loanamounts.put(sourceentrycostdept.getString("number"), loanamount.add(loanamounts.get(sourceentrycostdept.getString("number"))));
					}else {
						loanamounts.put(sourceentrycostdept.getString("number"), loanamount);
					}
				}
				// 有核销信息,按照费用承担部门分别计算金额
				BigDecimal qty1 = BigDecimal.ZERO;
				BigDecimal qty2 = BigDecimal.ZERO;
				Map<String,BigDecimal> map1 = new HashMap<String, BigDecimal>();
				Map<String,BigDecimal> map2 = new HashMap<String, BigDecimal>();
				for(DynamicObject entry : tripentrys){
					DynamicObjectCollection expenseentryentity = entry.getDynamicObjectCollection("entryentity");
					for(DynamicObject entry1:expenseentryentity){
						DynamicObject entrycostdept = entry1.getDynamicObject("travelcostdept");//部门
						DynamicObject expenseitem = entry1.getDynamicObject("travelexpenseitem");
						BigDecimal expenseamount = entry1.getBigDecimal("orientryamount");
						String key = entrycostdept.getString("number");
						if(map1.containsKey(key)){
							map1.put(key, expenseamount.add(map1.get(key)));
						}else{
							map1.put(key, expenseamount);
						}				
						qty1 = qty1.add(expenseamount);
					}
				}
				for(DynamicObject entry : accountentry){
					DynamicObject entrycostdept = entry.getDynamicObject("kq_budgetorgnumber");//部门
					DynamicObject expenseitem = entry.getDynamicObject("kq_accountmembertree");
					BigDecimal expenseamount = entry.getBigDecimal("orireceiveamount");
					String key = entrycostdept.getString("number");
					if(map2.containsKey(key)){
						map2.put(key, expenseamount.add(map2.get(key)));
					}else{
						map2.put(key, expenseamount);
					}
					
					qty2 = qty2.add(expenseamount);
				}
				
				for(String key:map1.keySet()){
					BigDecimal qty = map2.get(key);
					if(qty == null) {
						qty = BigDecimal.ZERO;
					}
					BigDecimal qtyT = map1.get(key);
					if(qtyT == null) {
						qtyT = BigDecimal.ZERO;
					}
					// 从key中取出来承担部门
					String[] parts = key.split("\\|");  
					String A =parts[0];
					
					BigDecimal qtyH = loanamounts.get(A);
					if(qtyH == null) {
						qtyH = BigDecimal.ZERO;
					}
					
					if(qtyT.compareTo(qty.add(qtyH))!=0){
						throw new KDBizException("《费用明细》中费用承担部门+费用科目”的金额合计与”《收款信息》里的费用承担部门+费用项目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");
					}
				}
				// 总额也须相等，费用明细中没有的部门的核销或收款金额同样计入
				if(qty1.compareTo(qty2.add(loanamountqty))!=0){
					throw new KDBizException("《费用明细》中费用承担部门+费用科目”的金额合计与”《收款信息》里的费用承担部门+费用项目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");
				}
			}else {
				// 无核销按照费用承担部门+费用项目计算
				BigDecimal qty1 = BigDecimal.ZERO;
				BigDecimal qty2 = BigDecimal.ZERO;
				
				Map<String,BigDecimal> map1 = new HashMap<String, BigDecimal>();
				Map<String,BigDecimal> map2 = new HashMap<String, BigDecimal>();
				//费用明细部分		
				for(DynamicObject entry : tripentrys){
					DynamicObjectCollection expenseentryentity = entry.getDynamicObjectCollection("entryentity");
					for(DynamicObject entry1:expenseentryentity){
						DynamicObject entrycostdept = entry1.getDynamicObject("travelcostdept");//部门
						DynamicObject expenseitem = entry1.getDynamicObject("travelexpenseitem");//费用项目
						BigDecimal expenseamount = entry1.getBigDecimal("orientryamount");
						String key = entrycostdept.getString("number") + "|" + expenseitem.getString("number");
						if(map1.containsKey(key)){
							map1.put(key, expenseamount.add(map1.get(key)));
						}else{
							map1.put(key, expenseamount);
						}			
						
						qty1 = qty1.add(expenseamount);
					}
				}
				//收款信息部分
				for(DynamicObject entry : accountentry){
					DynamicObject entrycostdept = entry.getDynamicObject("kq_budgetorgnumber");//部门
					DynamicObject expenseitem = entry.getDynamicObject("kq_accountmembertree");//费用项目
					BigDecimal expenseamount = entry.getBigDecimal("orireceiveamount");
					String key = entrycostdept.getString("number") + "|" + expenseitem.getString("number");
					if(map2.containsKey(key)){
						map2.put(key, expenseamount.add(map2.get(key)));
					}else{
						map2.put(key, expenseamount);
					}
					
					qty2 = qty2.add(expenseamount);
				}
				if(qty1.compareTo(qty2)>0 || qty1.compareTo(qty2)<0){
					throw new KDBizException("《费用明细》中费用承担部门+费用科目”的金额合计与”《收款信息》里的费用承担部门+费用项目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");
				}
				boolean contrast = Contrastcontrast.contrast(map1,map2);	
				if(contrast){
					throw new KDBizException("《费用明细》中费用承担部门+费用科目”的金额合计与”《收款信息》里的费用承担部门+费用项目“的金额合计不等，请调整！保证对应金额一致后再提交流程！");	
				}
			}
		}
		

	
	}
}
