/*
 * Sets the kq_rank field on existing bos_user records matched by number, through a POST endpoint
 * that takes a list of entries. The request is scanned once to gather the non-empty numbers, the
 * matching users are loaded in one query and indexed by number, and then each entry is checked and
 * saved on its own, so one entry's failure does not stop the rest. Each entry adds a single-key
 * map to the result list (its number mapped to the saved primary key, or to a message) and raises
 * the success or fail count. Numbers not found are reported as failures and never created.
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

import kq.di.webapi.v2.bd.model.user.UpdateUserRankModel;
import kq.di.webapi.v2.bd.model.user.UserRespModel;
import kq.di.webapi.v2.util.ObjectValueUtil;

@ApiController(value = "kq_updateUserRank", desc = "KQ_更新人员职级")
@SuppressWarnings({"unused", "rawtypes", "unchecked" })
public class UpdateUserApiService implements Serializable {

	private static Log logger = LogFactory.getLog(UpdateUserApiService.class);

	@ApiPostMapping(value = "/updateUserRank")
	public CustomApiResult<UserRespModel> save(
			@NotEmpty @ApiParam("人员参数，List表示支持传入多个人员，UserReqModel代表一个人员") List<UpdateUserRankModel> userList) {
		CustomApiResult<UserRespModel> apiResult = null;
		UserRespModel respModel = new UserRespModel();
		List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
		int successCount = 0;
		int failCount = 0;
		Map<String, Object> retMap;

		// The size is read before the try, so a null list throws out of the method instead of
		// producing the "6789" failure result.
		int allSize = userList.size();
		try {
			logger.info("@@@@UpdateUserApiService.save() incoming data record size:" + allSize);
			// A set, so a number repeated in the request is queried once; each repeated entry is
			// still handled separately and reuses the same loaded object.
			Set<String> paramNumbers = new HashSet<String>();
			UpdateUserRankModel reqModel;

			int size = userList.size();
			for (int i = 0; i < size; i++) {
				reqModel = userList.get(i);
				String number = reqModel.getNumber();
				if (!StringUtils.isEmpty(number)) {
					paramNumbers.add(number);
				}
			}
			// 预加载数据库数据
			if (allSize > 0) {
				// Reached only for a non-empty list; an empty list falls through to a success
				// result with both counts zero and an empty result list.
				String formBillId = getFormBillId();
				String selectProperties = ObjectValueUtil.getAllFields(formBillId);
				QFilter[] qFilters = new QFilter[] { new QFilter("number", "in", paramNumbers) };

				// When no entry has a non-empty number the load is skipped, so dynMap stays empty
				// and every entry then fails a check.
				DynamicObject[] dynamicObjects = paramNumbers.isEmpty() ? new DynamicObject[0] : BusinessDataServiceHelper.load(getFormBillId(), selectProperties,
						qFilters);
				Map<String, DynamicObject> dynMap = new HashMap<String, DynamicObject>();
				DynamicObject dynObj;

				int loadedSize = dynamicObjects.length;
				for (int i = 0; i < loadedSize; i++) {
					dynObj = dynamicObjects[i];
					if (dynObj != null) {
						// Keyed by the stored number; if two loaded rows share a number, the later
						// one wins.
						dynMap.put(dynObj.getString("number"), dynObj);
					}
				}

				// 处理请求数据
				size = userList.size();
				for (int i = 0; i < size; i++) {
					reqModel = userList.get(i);
					String number = reqModel.getNumber();
					try {
						if (StringUtils.isEmpty(number)) { // number为空
							retMap = new HashMap();
							// The empty string is the key here because the entry has no number to
							// report under.
							retMap.put("", "参数number不能为空!");
							retList.add(retMap);
							failCount++;
						} else if (StringUtils.isEmpty(reqModel.getRank())) {
							retMap = new HashMap();
							retMap.put(number, "参数rank不能为空!");
							retList.add(retMap);
							failCount++;
						} else {
							DynamicObject bill = null;
							// Only preloaded users are updated; a number absent from the database
							// becomes a failure and the loop moves on to the next entry.
							if (dynMap.containsKey(number)) {
								bill = dynMap.get(number);
							} else {
								retMap = new HashMap();
								retMap.put(number, "此接口只用于更新历史数据职级问题!");
								retList.add(retMap);
								failCount++;
								continue;
							}

							// 设置value，status和enable均不需要重新设置
							bill.set("kq_rank", reqModel.getRank());

							// 执行保存操作
							OperationResult saveResult = OperationServiceHelper.executeOperate("save", getFormBillId(),
									new DynamicObject[] { bill }, OperateOption.create());
							// The failure text joins the operation message and any error or
							// validation details, each only when present.
							if (!saveResult.isSuccess()) {
								StringBuffer saveErrorMsg = new StringBuffer("保存失败,具体原因如下:");
								if (saveResult.getMessage() != null) {
									saveErrorMsg.append(saveResult.getMessage());
								}
								if (!ObjectUtils.isEmpty(saveResult.getAllErrorOrValidateInfo())) {
									saveErrorMsg.append(saveResult.getAllErrorOrValidateInfo());
								}
								// 失败信息只保留未number和saveErrorMsg信息
								retMap = new HashMap();
								retMap.put(number, saveErrorMsg.toString());
								retList.add(retMap);
								failCount++;
							} else {
								List<Object> successPkIds = saveResult.getSuccessPkIds();
								retMap = new HashMap();
								// One object is saved per call, so the first success primary key
								// is taken as this entry's id.
								retMap.put(number, successPkIds.get(0));
								retList.add(retMap);
								successCount++;
							}
						}
					} catch (Exception e) {
						// Any Exception from one entry is logged and recorded as that entry's
						// failure with the exception message, and the loop goes on.
						logger.error("@@@@UpdateUserApiService exception:", e);
						// 失败信息只保留未number和错误信息
						retMap = new HashMap();
						retMap.put(number, e.getMessage());
						retList.add(retMap);
						failCount++;
					}
				}

			}

		} catch (Throwable e) {
			logger.error("@@@@UpdateUserApiService exception:", e);
			// Only a Throwable outside the per-entry catch reaches here, and it replaces the whole
			// response with a failure.
			apiResult = CustomApiResult.fail("6789", e.getMessage());
			return apiResult;
		}

		// 结果成功
		respModel.setFailCount(failCount);
		respModel.setSuccessCount(successCount);
		respModel.setResult(retList);
		apiResult = CustomApiResult.success(respModel);
		return apiResult;
	}

	// The form id is used both for building the field list and for loading and saving.
	private String getFormBillId() {
		return "bos_user";
	}
}
