/*
 * Exposes an open-API POST endpoint that saves a batch of supplier groups in the bd_suppliergroup
 * form. It first collects every non-empty number and parent number, loads the matching stored
 * records in one query, and keys them by number. Each item then updates its loaded record or
 * creates a new one, links a parent found in that map, and runs a separate "save". Successful
 * saves are added to the map, so an item can name an earlier item in the same list as its parent,
 * which makes list order matter.
 */
package kq.di.webapi.v2.bd.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotEmpty;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.StringUtils;

import kq.di.webapi.v2.bd.model.suppliergroup.SupplierGroupReqModel;
import kq.di.webapi.v2.bd.model.suppliergroup.SupplierGroupRespModel;
import kq.di.webapi.v2.constants.KQBizApiConstants;
import kq.di.webapi.v2.util.DynamicObjectUtil;
import kq.di.webapi.v2.util.ObjectValueUtil;

@ApiController(value = "kq_suppliergroup", desc = "KQ_生成供应商分类")
public class SupplierGroupSaveApiService implements Serializable {
	private static Log logger = LogFactory.getLog(SupplierGroupSaveApiService.class);
	
	/**
	 * 供应商分类保存
	 */
	@ApiPostMapping("/saveSupplierGroup")
	public CustomApiResult<SupplierGroupRespModel> save(@ApiParam("供应商分类参数，List表示支持传入多个供应商分类，SupplierGroupReqModel代表一个供应商分类") @NotEmpty List<SupplierGroupReqModel> supGroupList){
		CustomApiResult<SupplierGroupRespModel> apiResult = null;
		SupplierGroupRespModel respModel = new SupplierGroupRespModel();
		List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
		int successCount=0;
		int failCount=0;
		int allSize = supGroupList.size();
		// Declared outside the loops so the per-item catch can report the number of the item that
		// failed.
		String number = null;
		String parentNumber = null;
		SupplierGroupReqModel reqModel =  null;
		DynamicObject[] dynamicObjects = null;
		
		try {
			logger.info("@@@@SupplierGroupSaveApiService.save() incoming data record size:" + allSize);
			Set<String> numberSet = new HashSet<>();
			Set<String> pnumberSet = new HashSet<>();
			//供应商分类number
			for(int i=0, size=supGroupList.size(); i<size; i++) {
				reqModel = supGroupList.get(i);
				number = reqModel.getNumber();
				if(!StringUtils.isEmpty(number)) {
					numberSet.add(number);
				}
				parentNumber = reqModel.getParent();
				if(!StringUtils.isEmpty(parentNumber)) {
					pnumberSet.add(parentNumber);
				}
			}
			
			//供应商分类已存在数据id
			if(allSize > 0) {
				String selectProperties = ObjectValueUtil.getAllFields(getFormBillId());
				QFilter[] qFilters = new QFilter[1];
				// Merging parent numbers lets one load fetch both the groups and their parents;
				// items A (parent P) and B give the filter {A, B, P}.
				numberSet.addAll(pnumberSet);			
				qFilters[0] = new QFilter("number", "in", numberSet);//查询已存在的分类及父级分类
				// The query is skipped when no item has a number or a parent.
				dynamicObjects = numberSet.isEmpty() ? new DynamicObject[0] : BusinessDataServiceHelper.load(getFormBillId(),
						selectProperties, qFilters);
				Map<String, DynamicObject> dynMap = new HashMap<>();
				for(int i=0, size=dynamicObjects.length; i<size; i++) {
					DynamicObject dynObj = dynamicObjects[i];
					if(dynObj != null) {
						// If two loaded records share a number, the later one in the array
						// replaces the earlier.
						dynMap.put(dynObj.getString("number"), dynObj);
					}
				}
				
				Map<String, Object> retMap = null;
				for(int i=0,size=supGroupList.size(); i<size; i++) {
					reqModel = supGroupList.get(i);
					number = reqModel.getNumber();
					try {
						if(StringUtils.isEmpty(number)) {
							retMap = new HashMap<>();
							// There is no number to key the error by, so the key is an empty
							// string.
							retMap.put("", "参数number不能为空!");
							retList.add(retMap);
							failCount++;
						}else {
							boolean isAddNew = true;
							DynamicObject bill = null;
							if(dynMap.containsKey(number)) {
								bill = dynMap.get(number);
								isAddNew = false;
							}else {
								bill = BusinessDataServiceHelper.newDynamicObject(getFormBillId());
							}
							bill.set("number", reqModel.getNumber());
							bill.set("name", reqModel.getName());
							
							//设置已存在的父级分类
							parentNumber = reqModel.getParent();
							// A parent that is neither stored nor saved earlier in this batch is
							// left unset without an error; for the list [C with new parent P, P],
							// C is saved with no parent.
							if(!StringUtils.isEmpty(parentNumber) && dynMap.containsKey(parentNumber)) {
								DynamicObject parentObj = dynMap.get(parentNumber);
								bill.set("parent_id",parentObj.getString("id"));
								bill.set("parent",parentObj);
							}
							
								// The create org and the standard are looked up again for every
								// item, on new and existing records alike.
								DynamicObject createorg = DynamicObjectUtil.getDynamicObjectByNumber("bos_org", KQBizApiConstants.CU);
								bill.set("createorg",createorg);
								//行业标准
								DynamicObject standard = DynamicObjectUtil.getDynamicObjectByNumber("bd_suppliergroupstandard", KQBizApiConstants.Supplier_Standard);
								bill.set("standard",standard);
							
							// An enable value of "0" is honoured only for existing records; new
							// records are always enabled, and status is "C" in every branch.
							if(!isAddNew) {
								String enable = reqModel.getEnable();
								if(enable != null && enable.equals("0")) {
									bill.set("enable", "0");
									bill.set("status", "C");
								}else {
									bill.set("enable", "1");
									bill.set("status", "C");
								}
							}else {
								bill.set("enable", "1");
								bill.set("status", "C");
							}					
							
							// One save per item, so a failed item does not roll back the others.
							OperationResult saveResult = OperationServiceHelper.executeOperate(
									"save", getFormBillId(),
									new DynamicObject[] { bill }, OperateOption.create());
							
							if(!saveResult.isSuccess()) {
								StringBuffer saveErrorMsg = new StringBuffer("保存失败,具体原因如下:");
								if(saveResult.getMessage() != null){
									saveErrorMsg.append(saveResult.getMessage());
								}
								if(!ObjectUtils.isEmpty(saveResult.getAllErrorOrValidateInfo())) {
									saveErrorMsg.append(saveResult.getAllErrorOrValidateInfo());
								}
								retMap = new HashMap<>();
								retMap.put(number, saveErrorMsg.toString());
								retList.add(retMap);
								failCount++;
							}else {
								List<Object> successPkIds = saveResult.getSuccessPkIds();
								retMap = new HashMap<>();
								// The first success primary key becomes the value reported for
								// this number.
								retMap.put(number, successPkIds.get(0));
								retList.add(retMap);
								successCount++;
								// Makes the just-saved group findable as a parent by later items
								// in the list.
								dynMap.put(number, bill);//新保存的分类供同批下级查找上级
							}
						}					
					} catch (Exception e) {
						logger.error("@@@@SupplierGroupSaveApiService exception:", e);
						retMap = new HashMap<>();
						retMap.put(number, e.getMessage());
						retList.add(retMap);
						failCount++;
					}
					
				}
			}
			
		}catch (Throwable e) {
			logger.error("@@@@SupplierGroupSaveApiService exception:", e);
			apiResult = CustomApiResult.fail("6789", e.getMessage());
			return apiResult;
		}
		respModel.setFailCount(failCount);
		respModel.setSuccessCount(successCount);
		respModel.setResult(retList);
		apiResult = CustomApiResult.success(respModel);
		return apiResult;
	}
	
    /**
     * 供应商分类表单标识
     */
    private String getFormBillId(){
    	// The same form id is used to build the field list, load, create and save.
    	return "bd_suppliergroup"; 
    }

}
