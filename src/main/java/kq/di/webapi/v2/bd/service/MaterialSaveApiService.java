/*
 * Exposes a POST endpoint that creates or updates material records in bulk from a list of request
 * models. It first gathers the non-empty numbers, loads the matching stored records in one query
 * and indexes them by number. It then walks the request list: each item is validated and mapped
 * field by field onto either the loaded record or a new one, with units, tax rate, service
 * attribute and groups resolved by number, and is saved on its own. Per-item outcomes go into a
 * list of single-entry maps plus success and failure counts, all returned in one response.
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

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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

import kq.di.webapi.v2.bd.model.material.MaterialGroupstandardEntryModel;
import kq.di.webapi.v2.bd.model.material.MaterialReqModel;
import kq.di.webapi.v2.bd.model.material.MaterialRespModel;
import kq.di.webapi.v2.constants.KQBizApiConstants;
import kq.di.webapi.v2.util.DynamicObjectUtil;
import kq.di.webapi.v2.util.ObjectValueUtil;

/**
 * Registers the class as a custom API controller; the save method below is served under it.
 */
@ApiController(value = "kq_material", desc = "KQ_生成物料")
public class MaterialSaveApiService implements Serializable {
	private static Log logger = LogFactory.getLog(MaterialSaveApiService.class);

	/**
	 * 保存物料档案
	 * 
	 */
	@ApiPostMapping(value = "/saveMaterial")
	public CustomApiResult<MaterialRespModel> save(
			@NotEmpty @ApiParam(value = "物料参数，List表示支持传入多个物料，MaterialReqModel代表一个物料") List<MaterialReqModel> materialList) {
		// Results build up in retList as one map per item, keyed by the request number (an empty
		// string when the number is missing), holding either an error message or the saved primary
		// key. A failing item does not stop the others; only an error outside the per-item try
		// turns the whole call into a failure response.
		CustomApiResult<MaterialRespModel> apiResult = null;
		MaterialRespModel respModel = new MaterialRespModel();
		List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
		int successCount = 0;
		int failCount = 0;
		// With an empty list the processing block is skipped and a success result with zero counts
		// is returned.
		int allSize = materialList.size();
		try {
			logger.info("@@@@MaterialSaveApiService.save() incoming data record size:" + allSize);

			/**
			 * 取出能唯一标识的一个值，用于查询是否已经存在，这里是number字段
			 */
			Set<String> numberSet = new HashSet<String>();
			// Duplicates collapse in the set and blank numbers are left out, because blank numbers
			// are rejected later anyway.
			int size = materialList.size();
			for (int i = 0; i < size; i++) {
				MaterialReqModel reqModel = materialList.get(i);
				String number = reqModel.getNumber();
				if (!StringUtils.isEmpty(number)) {
					numberSet.add(number);
				}
			}
			/**
			 * 有一个值，就要去查询一下库中是否已经存在这个值，存在则为更新，不存在为新增
			 */
			if (allSize > 0) {
				// Loads every field of the entity, so an update starts from the complete stored
				// record.
				String selectProperties = ObjectValueUtil.getAllFields(getFormBillId());
				QFilter[] qFilters = new QFilter[] { new QFilter("number", "in", numberSet) };
				// Example: request numbers A, blank and B give numberSet {A, B} and one load with
				// number in (A, B); if every number is blank the set is empty and the database
				// call is skipped.
				DynamicObject[] dynamicObjects = numberSet.isEmpty() ? new DynamicObject[0] : BusinessDataServiceHelper.load(getFormBillId(), selectProperties,
						qFilters);

				Map<String, DynamicObject> dynMap = new HashMap<>();
				int loadedSize = dynamicObjects.length;
				for (int i = 0; i < loadedSize; i++) {
					DynamicObject dynObj = dynamicObjects[i];
					if (dynObj != null) {
						// dynMap decides update versus insert below. If two requests share a
						// number that already exists, both modify the same loaded object.
						dynMap.put(dynObj.getString("number"), dynObj);
					}
				}

				Map<String, Object> retMap = null;
				/**
				 * 循环接口传入的参数，然后设值到模型上，如果模型存在，就更新模型的值，否则新增
				 */
				int reqSize = materialList.size();
				// The label lets the group-entry checks abandon the whole material, not just the
				// current entry.
				materialLoop:
				for (int i = 0; i < reqSize; i++) {
					MaterialReqModel reqModel = materialList.get(i);
					String number = reqModel.getNumber();
					// Any exception inside this try is recorded as a failure for this number, and
					// the loop goes on to the next item.
					try {
						if (StringUtils.isEmpty(number)) {
							retMap = new HashMap<String, Object>();
							// No number is available to key the error by, so an empty string is
							// used.
							retMap.put("", "参数number不能为空!");
							retList.add(retMap);
							failCount++;
						} else if (StringUtils.isEmpty(reqModel.getName())) {
							retMap = new HashMap<String, Object>();
							retMap.put(number, "参数name不能为空!");
							retList.add(retMap);
							failCount++;
						} else {

							boolean isAddNew = true;
							DynamicObject bill = null;
							// A stored record with this number is updated in place; otherwise a
							// fresh object of the same entity is created.
							if (dynMap.containsKey(number)) {
								bill = dynMap.get(number);
								isAddNew = false;
							} else {
								bill = BusinessDataServiceHelper.newDynamicObject(getFormBillId());
							}
							// The create organisation is looked up from the constant on every
							// iteration and is set on updates as well as on new records.
							DynamicObject createorgD = DynamicObjectUtil.getDynamicObjectByNumber("bos_org", KQBizApiConstants.CU);
							bill.set("createorg", createorgD);
							bill.set("number", reqModel.getNumber());
							bill.set("name", reqModel.getName());
							bill.set("modelnum", reqModel.getModelnum());

							// 基本计量单位
							String baseunitNumber = reqModel.getBaseunit();
							// Every reference field below follows the same rule. A blank value
							// leaves the field untouched, so an update keeps the stored value. An
							// unknown number records a failure, and continue skips the save;
							// fields already set on the in-memory object stay there but are not
							// saved.
							if (!StringUtils.isEmpty(baseunitNumber)) {
								DynamicObject baseunitD = DynamicObjectUtil.getDynamicObjectByNumber("bd_measureunits",
										baseunitNumber);
								if (baseunitD == null) {
									retMap = new HashMap<String, Object>();
									retMap.put(number, "参数baseunit[" + baseunitNumber + "]在系统中不存在，请检查数据!");
									retList.add(retMap);
									failCount++;
									continue;
								} else {
									bill.set("baseunit", baseunitD);
								}
							}
							// 辅助计量单位
							String auxptyunitNumber = reqModel.getAuxptyunit();
							if (!StringUtils.isEmpty(auxptyunitNumber)) {
								DynamicObject auxptyunitD = DynamicObjectUtil.getDynamicObjectByNumber("bd_measureunits",
										auxptyunitNumber);
								if (auxptyunitD == null) {
									retMap = new HashMap<String, Object>();
									retMap.put(number, "参数auxptyunit[" + auxptyunitNumber + "]在系统中不存在，请检查数据!");
									retList.add(retMap);
									failCount++;
									continue;
								} else {
									bill.set("auxptyunit", auxptyunitD);
								}
							}

							bill.set("unitconvertdir", reqModel.getUnitconvertdir());
							bill.set("helpcode", reqModel.getHelpcode());
							bill.set("oldnumber", reqModel.getOldnumber());
							bill.set("description", reqModel.getDescription());

							// A blank control strategy defaults to "5".
							if (StringUtils.isEmpty(reqModel.getCtrlstrategy())) {
								bill.set("ctrlstrategy", "5");
							} else {
								bill.set("ctrlstrategy", reqModel.getCtrlstrategy());
							}
							// 重量单位
							String weightunitNumber = reqModel.getWeightunit();
							if (!StringUtils.isEmpty(weightunitNumber)) {
								DynamicObject weightunitD = DynamicObjectUtil.getDynamicObjectByNumber("bd_measureunits",
										weightunitNumber);
								if (weightunitD == null) {
									retMap = new HashMap<String, Object>();
									retMap.put(number, "参数weightunit[" + weightunitNumber + "]在系统中不存在，请检查数据!");
									retList.add(retMap);
									failCount++;
									continue;
								} else {
									bill.set("weightunit", weightunitD);
								}
							}

							bill.set("grossweight", reqModel.getGrossweight());
							bill.set("netweight", reqModel.getNetweight());

							// 尺寸单位
							String lengthunitNumber = reqModel.getLengthunit();
							if (!StringUtils.isEmpty(lengthunitNumber)) {
								DynamicObject lengthunitD = DynamicObjectUtil.getDynamicObjectByNumber("bd_measureunits",
										lengthunitNumber);
								if (lengthunitD == null) {
									retMap = new HashMap<String, Object>();
									retMap.put(number, "参数lengthunit[" + lengthunitNumber + "]在系统中不存在，请检查数据!");
									retList.add(retMap);
									failCount++;
									continue;
								} else {
									bill.set("lengthunit", lengthunitD);
								}
							}
							bill.set("length", reqModel.getLength());
							bill.set("width", reqModel.getWidth());
							bill.set("height", reqModel.getHeight());

							// 体积单位
							String volumnunitNumber = reqModel.getVolumnunit();
							if (!StringUtils.isEmpty(volumnunitNumber)) {
								DynamicObject volumnunitD = DynamicObjectUtil.getDynamicObjectByNumber("bd_measureunits",
										volumnunitNumber);
								if (volumnunitD == null) {
									retMap = new HashMap<String, Object>();
									retMap.put(number, "参数volumnunit[" + volumnunitNumber + "]在系统中不存在，请检查数据!");
									retList.add(retMap);
									failCount++;
									continue;
								} else {
									bill.set("volumnunit", volumnunitD);
								}
							}

							bill.set("volume", reqModel.getVolume());

							// 税率
							String taxrateNumber = reqModel.getTaxrate();
							if (!StringUtils.isEmpty(taxrateNumber)) {
								DynamicObject taxrateD = DynamicObjectUtil.getDynamicObjectByNumber("bd_taxrate",
										taxrateNumber);
								if (taxrateD == null) {
									retMap = new HashMap<String, Object>();
									retMap.put(number, "参数taxrate[" + taxrateNumber + "]在系统中不存在，请检查数据!");
									retList.add(retMap);
									failCount++;
									continue;
								} else {
									bill.set("taxrate", taxrateD);
								}
							}

							// 配置结构
							String offeringcodeNumber = reqModel.getOfferingcode();
							if (!StringUtils.isEmpty(offeringcodeNumber)) {
								DynamicObject offeringcodeD = DynamicObjectUtil.getDynamicObjectByNumber("bd_measureunits",
										offeringcodeNumber);
								if (offeringcodeD == null) {
									retMap = new HashMap<String, Object>();
									retMap.put(number, "参数offeringcode[" + offeringcodeNumber + "]在系统中不存在，请检查数据!");
									retList.add(retMap);
									failCount++;
									continue;
								} else {
									bill.set("offeringcode", offeringcodeD);
								}
							}

							// 物料类型
							bill.set("materialtype", "1");
							bill.set("configproperties", reqModel.getConfigproperties());
							bill.set("hazardous", reqModel.getHazardous());
							bill.set("isdisposable", reqModel.getIsdisposable());

							// 服务属性
							String serviceattributeNumber = reqModel.getServiceattribute();
							if (!StringUtils.isEmpty(serviceattributeNumber)) {
								DynamicObject serviceattributeD = DynamicObjectUtil.getDynamicObjectByNumber("bd_serviceattribute",
										serviceattributeNumber);
								if (serviceattributeD == null) {
									retMap = new HashMap<String, Object>();
									retMap.put(number, "参数serviceattribute[" + serviceattributeNumber + "]在系统中不存在，请检查数据!");
									retList.add(retMap);
									failCount++;
									continue;
								} else {
									bill.set("serviceattribute", serviceattributeD);
								}
							}

							bill.set("isenablematerialversion", reqModel.getIsenablematerialversion());
							bill.set("sparepart", reqModel.getSparepart());
							bill.set("completetag", reqModel.getCompletetag());

							// Null flags default to true, while an explicit false is kept.
							// Example: enablepur null gives true, and enablesale false gives
							// false.
							if (reqModel.getEnablepur() == null) {
								bill.set("enablepur", true);
							} else {
								bill.set("enablepur", reqModel.getEnablepur());
							}

							if (reqModel.getEnablesale() == null) {
								bill.set("enablesale", true);
							} else {
								bill.set("enablesale", reqModel.getEnablesale());
							}

							if (reqModel.getEnableinv() == null) {
								bill.set("enableinv", true);
							} else {
								bill.set("enableinv", reqModel.getEnableinv());
							}

							// Only updates honour the requested enable value: "0" gives enable "0"
							// with status "A", and any other value, null included, gives "1" with
							// "C". New records are always "1" and "C".
							if (!isAddNew) {
								String enable = reqModel.getEnable();
								if (enable != null && enable.equals("0")) {
									bill.set("enable", "0");
									bill.set("status", "A");
								} else {
									bill.set("enable", "1");
									bill.set("status", "C");
								}
							} else {
								bill.set("enable", "1");
								bill.set("status", "C");
							}
							// The creator is overwritten with the current user on every save,
							// updates included.
							bill.set("creator", RequestContext.get().getCurrUserId());

							// 分类标准分录
							List<MaterialGroupstandardEntryModel> groupstandardEntrys = reqModel
									.getGroupstandardEntrys();
							DynamicObjectCollection groupstandardColl = bill
									.getDynamicObjectCollection("entry_groupstandard");
							Set<String> groupstandardNumberSet = new HashSet<String>();
							// A null entry list throws here, inside the per-item try, so that
							// material is recorded as failed with the exception message.
							int len = groupstandardEntrys.size();
							for (int j = 0; j < len; j++) {
								MaterialGroupstandardEntryModel groupstandardModel = groupstandardEntrys.get(j);

								String groupId = groupstandardModel.getGroupid();
								if (StringUtils.isEmpty(groupId)) {
									retMap = new HashMap<String, Object>();
									retMap.put(number, "参数groupid不能为空!");
									retList.add(retMap);
									failCount++;
									continue materialLoop;
								} else {
									groupstandardNumberSet.add(groupId);
									boolean isAddEntry = false;
									DynamicObject item = null;
									if (!StringUtils.isEmpty(groupId)) {
										// An existing row with the same groupid is reused, so
										// sending a group again updates the row instead of
										// duplicating it; otherwise a new row is appended.
										item = DynamicObjectUtil.getEntryDynamicObjectByField(groupstandardColl, "groupid", groupId, true);
									}
									if (item == null) {
										item = groupstandardColl.addNew();
										isAddEntry = true;
									}

									if (!StringUtils.isEmpty(groupId)) {
										// The standard is taken from the group's own "standard"
										// field, so each entry's standard matches its group.
										DynamicObject groupD = DynamicObjectUtil.getDynamicObjectByNumber("bd_materialgroup", groupId);
										if (groupD != null) {
											DynamicObject standardidD = groupD.getDynamicObject("standard");
											item.set("groupid", groupD);
											item.set("standardid", standardidD);
										} else {
											retMap = new HashMap<String, Object>();
											retMap.put(number, "参数groupid[" + groupId + "]在系统中不存在，请检查数据!");
											retList.add(retMap);
											failCount++;
											continue materialLoop;
										}
									}
								}
							}
							// This runs after the loop so the set holds every groupid from this
							// request when it is passed with the entry collection.
							DynamicObjectUtil.removeEntry(groupstandardColl, groupstandardNumberSet, "groupid", true);

							// 保存单据
							OperationResult saveResult = OperationServiceHelper.executeOperate("save", getFormBillId(),
									new DynamicObject[] { bill }, OperateOption.create());
							// The failure text joins the operation message with all error and
							// validation info, each only when present.
							if (!saveResult.isSuccess()) {
								StringBuffer saveErrorMsg = new StringBuffer("保存失败,具体原因如下:");
								if (saveResult.getMessage() != null) {
									saveErrorMsg.append(saveResult.getMessage());
								}
								if (!ObjectUtils.isEmpty(saveResult.getAllErrorOrValidateInfo())) {
									saveErrorMsg.append(saveResult.getAllErrorOrValidateInfo());
								}
								retMap = new HashMap<String, Object>();
								retMap.put(number, saveErrorMsg.toString());
								retList.add(retMap);
								failCount++;
							} else {
								List<Object> successPkIds = saveResult.getSuccessPkIds();
								retMap = new HashMap<String, Object>();
								// Only one bill is saved per call, so the first success id is this
								// material's primary key.
								retMap.put(number, successPkIds.get(0));
								retList.add(retMap);
								successCount++;
							}
						}
					} catch (Exception e) {
						logger.error("@@@@MaterialSaveApiService exception:", e);
						retMap = new HashMap<String, Object>();
						retMap.put(number, e.getMessage());
						retList.add(retMap);
						failCount++;
					}
				}
			}
		} catch (Throwable e) {
			// Reached only by errors outside the per-item try, such as the field list or the bulk
			// load failing. The per-item results are dropped and a failure with code "6789" is
			// returned.
			logger.error("@@@@MaterialSaveApiService exception:", e);
			apiResult = CustomApiResult.fail("6789", e.getMessage());
			return apiResult;
		}
		// On success each processed item has added one entry to retList and one to a counter, so
		// the counts match the list.
		respModel.setFailCount(failCount);
		respModel.setSuccessCount(successCount);
		respModel.setResult(retList);
		apiResult = CustomApiResult.success(respModel);
		return apiResult;
	}

	/**
	 * The entity key drives the field list, the bulk load, new-object creation and the save
	 * operation, so changing it retargets all of them together.
	 */
	private String getFormBillId() {
		return "bd_material";
	}

}
