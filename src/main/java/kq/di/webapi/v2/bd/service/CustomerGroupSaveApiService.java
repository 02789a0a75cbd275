/*
 * Exposes an OpenAPI POST endpoint that creates or updates a batch of customer groups in
 * bd_customergroup. It first collects every request's number and parent number, loads the matching
 * groups in one query and indexes them by number. Requests are then processed in list order: an
 * existing group is updated or a new one created, the parent is linked when its number is in the
 * index, a fixed create org and standard are set, and each group is saved on its own. Each result
 * is a one-entry map from number to saved id or error message, with success and fail counts.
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

import kq.di.webapi.v2.bd.model.customergroup.CustomerGroupReqModel;
import kq.di.webapi.v2.bd.model.customergroup.CustomerGroupRespModel;
import kq.di.webapi.v2.constants.KQBizApiConstants;
import kq.di.webapi.v2.util.DynamicObjectUtil;
import kq.di.webapi.v2.util.ObjectValueUtil;

@ApiController(desc = "KQ_生成客户分类", value = "kq_customergroup")
public class CustomerGroupSaveApiService implements Serializable{

	private static Log logger = LogFactory.getLog(CustomerGroupSaveApiService.class);
	
	
	/**
	 * Groups are saved one at a time, so groups saved earlier stay saved when a later request
	 * fails.
	 */
	@ApiPostMapping(value = "/saveCustomerGroup")
	public CustomApiResult<CustomerGroupRespModel> save(
			@ApiParam(value = "客户分类参数，List表示支持传入多个客户分类，CustomerGroupReqModel代表一个客户分类") @NotEmpty List<CustomerGroupReqModel> cusGroupList) {
		CustomApiResult<CustomerGroupRespModel> apiResult = null;
		CustomerGroupRespModel respModel = new CustomerGroupRespModel();
		List<Map<String,Object>> retList = new ArrayList<Map<String,Object>>();
		int successCount = 0;
		int failCount = 0;
		int allSize = cusGroupList.size();
		try {
			logger.info("@@@@CustomerGroupSaveApiService.save() incoming data record size:"+allSize);
			Set<String> numberSet = new HashSet<String>();
			Set<String> pnumberSet = new HashSet<String>();
			int size = cusGroupList.size();
			for (int i = 0; i < size; i++) {
				CustomerGroupReqModel reqModel = cusGroupList.get(i); 
				String number = reqModel.getNumber();
				//收集编码，用于批量从数据库中读取
				if (!StringUtils.isEmpty(number)) {
					numberSet.add(number);
				}
				String parentNumber = reqModel.getParent();
				if(!StringUtils.isEmpty(parentNumber)) {
					pnumberSet.add(parentNumber);
				}
			}
			// An empty list skips all processing and returns success with zero counts and an empty
			// result.
			if(allSize>0) {
				String selectProperties =ObjectValueUtil.getAllFields(getFormBillId());
				QFilter[] qFilters = new QFilter[1];
				// Parent numbers are merged into the lookup so existing groups and their parents
				// come from one query. For example, requests A with parent P and B give {A, B, P}.
				numberSet.addAll(pnumberSet);
				qFilters[0] = new QFilter("number", "in", numberSet);
				// The query is skipped when no number was collected, which avoids an in filter
				// with no values.
				DynamicObject[] dynamicObjects = numberSet.isEmpty() ? new DynamicObject[0] : BusinessDataServiceHelper.load(getFormBillId(), selectProperties, qFilters);
				//数据转换，生成Map，方便后面替换查询
				Map<String,DynamicObject> dynMap = new HashMap<String,DynamicObject>();
				int loadedSize = dynamicObjects.length;
				for (int i = 0; i < loadedSize; i++) {
					DynamicObject dynObj = dynamicObjects[i];
					if(dynObj!=null) {
						// Keys are group numbers. A later object with the same number overwrites
						// an earlier one.
						dynMap.put(dynObj.getString("number"), dynObj);
					}
				}
				
				Map<String,Object> retMap = null;
				//循环处理单据
				int reqSize = cusGroupList.size();
				for (int i = 0; i < reqSize; i++) {
					CustomerGroupReqModel reqModel = cusGroupList.get(i); 
					String number = reqModel.getNumber();
					try {
						if (StringUtils.isEmpty(number)) {
							retMap = new HashMap<String, Object>();
							// A request without a number is reported under the empty-string key.
							retMap.put("", "参数number不能为空!");
							retList.add(retMap);
							failCount++;
						}else {
						boolean isAddNew =true;
						DynamicObject bill = null;
						if (dynMap.containsKey(number)) {// 如果是更新
							bill = dynMap.get(number);
							isAddNew = false;
						}else {
							bill = BusinessDataServiceHelper.newDynamicObject(getFormBillId());
						}

						bill.set("number",reqModel.getNumber());
						bill.set("name",reqModel.getName());
						String parentNumber = reqModel.getParent();
						// A parent is linked only if it existed before the batch or was saved
						// earlier in this batch. A parent listed after its child is not found, and
						// the child's parent field is left unchanged.
						if(!StringUtils.isEmpty(parentNumber) && dynMap.containsKey(parentNumber)) {
							DynamicObject parentObj = dynMap.get(parentNumber);
							bill.set("parent_id",parentObj.getString("id")); //上级父类ID
							bill.set("parent",parentObj);
						}

						// The create org and the standard are looked up again for every request,
						// using fixed numbers from KQBizApiConstants.
						DynamicObject createorg =DynamicObjectUtil.getDynamicObjectByNumber("bos_org", KQBizApiConstants.CU);
						bill.set("createorg",createorg);

						DynamicObject standard =DynamicObjectUtil.getDynamicObjectByNumber("bd_customergroupstandard", KQBizApiConstants.Customer_Standard);
						bill.set("standard",standard);

						// Only updates honour enable: "0" disables the group, while anything else,
						// including null, enables it. New groups are always enabled, and status is
						// always C.
						if(!isAddNew){//如果是修改
							String enable = reqModel.getEnable();
							if(enable!=null && enable.equals("0")){
								bill.set("enable","0");
								bill.set("status", "C");
				            }else {
				            	bill.set("enable","1");
				            	bill.set("status", "C");
				            }
						}else {
							bill.set("enable","1");
							bill.set("status", "C");
						}
						
		            	OperationResult saveResult = OperationServiceHelper.executeOperate("save",getFormBillId(),new DynamicObject[] {bill},
		            			OperateOption.create());
		            	if (!saveResult.isSuccess()) {
		            		StringBuffer saveErrorMsg = new StringBuffer("保存失败,具体原因如下:");
		            		if(saveResult.getMessage()!=null) {
		            			saveErrorMsg.append(saveResult.getMessage());
		            		}
		        			if (!ObjectUtils.isEmpty(saveResult.getAllErrorOrValidateInfo())) {
		        				saveErrorMsg.append(saveResult.getAllErrorOrValidateInfo());
		        			}
		        			retMap = new HashMap<String, Object>();
		        			retMap.put(number, saveErrorMsg.toString());
		        			retList.add(retMap);
		        			failCount++;
		        		}else {
		        			List<Object> successPkIds = saveResult.getSuccessPkIds();
		        			retMap = new HashMap<String, Object>();
		        			retMap.put(number, successPkIds.get(0));
		        			retList.add(retMap);
		        			successCount++;
		        			// Adding the saved group lets later requests in the same batch find it
		        			// as a parent. For example, in [P, C with parent P] where P is new, P
		        			// is saved first and then C links to it.
		        			dynMap.put(number, bill);//新保存的分类供同批下级查找上级
		        		}
						}
		            }catch(Exception e) {
		            	logger.error("@@@@CustomerGroupSaveApiService exception:", e);
		            	retMap = new HashMap<String, Object>();
    		    		retMap.put(number, e.getMessage());
    		    		retList.add(retMap);
    		    		failCount++;
		            }
				}
			}
		}catch (Throwable e) {
			// An error outside the per-request handling returns fail code 6789 and drops the
			// collected results, even though groups saved before the error remain saved.
			logger.error("@@@@CustomerGroupSaveApiService exception:", e);
			apiResult = CustomApiResult.fail("6789",e.getMessage());
			return apiResult;
		}
		
		respModel.setFailCount(failCount);
		respModel.setSuccessCount(successCount);
		respModel.setResult(retList);
		apiResult = CustomApiResult.success(respModel);
		return apiResult;
	}

	
	private String getFormBillId() {
		return "bd_customergroup";
	}

		
}
