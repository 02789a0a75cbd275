/*
 * Creates or updates bos_user records from a list of request entries through a POST endpoint,
 * keyed by each entry's number. Non-empty numbers are gathered first, and the existing users with
 * those numbers are loaded in one query along with the seq fields of their contact and department
 * entries. Each entry must carry a number, a name and a phone. It is then mapped onto the loaded
 * object, or onto a new one when none was found, which covers pinyin and username through
 * nameChanged, gender, enable and status, department rows and contact rows. Each object is saved
 * separately. Every entry adds one single-key map to the result list, holding the primary key or
 * an error message, and raises the success or fail count. Only an error outside the per-entry
 * catch turns the whole response into a failure with code "6789".
 */
package kq.di.webapi.v2.bd.service;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotEmpty;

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
import kd.bos.sec.user.utils.UserOperationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.StringUtils;

import kq.di.webapi.v2.bd.model.user.UserContactEntryModel;
import kq.di.webapi.v2.bd.model.user.UserDptEntryModel;
import kq.di.webapi.v2.bd.model.user.UserReqModel;
import kq.di.webapi.v2.bd.model.user.UserRespModel;
import kq.di.webapi.v2.util.DynamicObjectUtil;
import kq.di.webapi.v2.util.ObjectValueUtil;

@ApiController(value = "kq_user", desc = "KQ_生成人员")
@SuppressWarnings({"unused", "rawtypes", "unchecked" })
public class UserSaveApiService implements Serializable {

	private static Log logger = LogFactory.getLog(UserSaveApiService.class);

	@ApiPostMapping(value = "/saveUser")
	public CustomApiResult<UserRespModel> save(
			@NotEmpty @ApiParam("人员参数，List表示支持传入多个人员，UserReqModel代表一个人员") List<UserReqModel> userList) {
		CustomApiResult<UserRespModel> apiResult = null;
		UserRespModel respModel = new UserRespModel();
		List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();
		int successCount = 0;
		int failCount = 0;
		Map<String, Object> retMap;

		// The size is read before the try, so a null list throws out of the method instead of
		// yielding the "6789" failure.
		int allSize = userList.size();
		try {
			logger.info("@@@@UserSaveApiService.save() incoming data record size:" + allSize);
			// A set, so a repeated number is queried once; each repeated entry is still processed
			// and saved against the same loaded object.
			Set<String> paramNumbers = new HashSet<String>();
			Map<String, String> phones = new HashMap<String, String>();
			UserReqModel reqModel;

			int size = userList.size();
			for (int i = 0; i < size; i++) {
				reqModel = userList.get(i);
				String number = reqModel.getNumber();
				if (!StringUtils.isEmpty(number)) {
					paramNumbers.add(number);
					String phone = reqModel.getPhone();
					if (!StringUtils.isEmpty(phone)) {
						phones.put(number, phone);
					}
				}
			}
			// 预加载数据库数据
			if (allSize > 0) {
				String formBillId = getFormBillId();
				// The seq fields of the contactentity and entryentity rows are appended to this
				// field list before the load, so existing rows come back with their order.
				String selectProperties = ObjectValueUtil.getAllFields(formBillId);
				// 加载联系方式和部门分录seq属性
				selectProperties += ",contactentity.seq,entryentity.seq";
				QFilter[] qFilters = new QFilter[] { new QFilter("number", "in", paramNumbers) };

				// With no non-empty number the query is skipped and every entry either fails a
				// check or is created as new.
				DynamicObject[] dynamicObjects = paramNumbers.isEmpty() ? new DynamicObject[0] : BusinessDataServiceHelper.load(getFormBillId(), selectProperties,
						qFilters);
				Map<String, DynamicObject> dynMap = new HashMap<String, DynamicObject>();
				DynamicObject dynObj;

				int loadedSize = dynamicObjects.length;
				for (int i = 0; i < loadedSize; i++) {
					dynObj = dynamicObjects[i];
					if (dynObj != null) {
						dynMap.put(dynObj.getString("number"), dynObj);
					}
				}

				// 处理请求数据
				size = userList.size();
				for (int i = 0; i < size; i++) {
					reqModel = userList.get(i);
					// Stays true unless a preloaded user matches, and it decides how enable and
					// status are set below.
					boolean isAddNew = true;
					String number = reqModel.getNumber();
					try {
						if (StringUtils.isEmpty(number)) { // number为空
							retMap = new HashMap();
							retMap.put("", "参数number不能为空!");
							retList.add(retMap);
							failCount++;
						} else if (StringUtils.isEmpty(reqModel.getName())) {
							retMap = new HashMap();
							retMap.put(number, "参数name不能为空!");
							retList.add(retMap);
							failCount++;
						} else {
							String phone = reqModel.getPhone();
							if (StringUtils.isEmpty(phone)) {
								retMap = new HashMap();
								retMap.put(number, "参数phone不能为空!");
								retList.add(retMap);
								failCount++;
							}
							// 可以再判断手机合法性
							else {
								DynamicObject bill = null;
								if (dynMap.containsKey(number)) {
									bill = dynMap.get(number);
									isAddNew = false;
								} else {
									bill = BusinessDataServiceHelper.newDynamicObject(getFormBillId());
								}

								// 设置字段值
								bill.set("number", reqModel.getNumber());
								bill.set("name", reqModel.getName());
								bill.set("kq_rank", reqModel.getRank());
								// Runs after name is set and reads the bill's current fullpinyin
								// and username, so on an existing user it compares against the
								// stored values.
								nameChanged(reqModel.getName(), bill);
								bill.set("idcard", reqModel.getIdcard());
								// birthday
								String birthday = reqModel.getBirthday();
								if (!StringUtils.isEmpty(birthday)) {
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									// A birthday that does not match yyyy-MM-dd throws
									// ParseException, which the per-entry catch records as this
									// entry's failure with no save.
									Date birthdayDate = sdf.parse(birthday);
									bill.set("birthday", birthdayDate);
								}
								// 性别,默认设置为保密
								String gender = reqModel.getGender();
								// Only "0", "1" and "2" pass through; null, empty or anything else
								// such as "3" is stored as "0".
								if (StringUtils.isEmpty(gender)
										|| (!"1".equals(gender) && !"2".equals(gender) && !"0".equals(gender))) {
									gender = "0";
								}
								bill.set("gender", gender);
								bill.set("phone", reqModel.getPhone());
								bill.set("email", reqModel.getEmail());
								// For an existing user, enable "0" gives enable "0" and status
								// "A"; any other value, null included, gives "1" and "C". A new
								// user ignores the enable value.
								if (!isAddNew) { // 更新
									String enable = reqModel.getEnable();
									if (enable != null && enable.equals("0")) { // 停用/禁用
										bill.set("enable", "0");
										bill.set("status", "A");
									} else { // 启用
										bill.set("enable", "1");
										bill.set("status", "C");
									}

								} else {
									// 新增时默认启用
									bill.set("enable", "1");
									bill.set("status", "C");
								}

								// 所属组织机构(dptentry)
								List<UserDptEntryModel> dptEntrys = reqModel.getDptEntrys();
								DynamicObjectCollection dptColl = bill.getDynamicObjectCollection("entryentity");
								DynamicObject item;
								// Every requested dpt, empty or null included, is collected here
								// and passed to DynamicObjectUtil.removeEntry after the loop with
								// the same flag used for the lookup.
								Set<String> dptNumberSet = new HashSet<String>();
								UserDptEntryModel dptEntryModel;
								String dpt;
								// A null department list throws here, and the catch reports it as
								// this entry's failure.
								int len = dptEntrys.size();
								for (int j = 0; j < len; j++) {
									dptEntryModel = dptEntrys.get(j);
									dpt = dptEntryModel.getDpt();
									dptNumberSet.add(dpt);
									item = null;
									boolean isAddEntry = false;
									// An existing row is looked up by its dpt value; an empty dpt
									// skips the lookup and always adds a new row.
									if (!StringUtils.isEmpty(dpt)) {
										item = DynamicObjectUtil.getEntryDynamicObjectByField(dptColl, "dpt", dpt,
												true);
									}
									if (item == null) {
										item = dptColl.addNew();
										isAddEntry = true;
									}

									// Only newly added rows get their dpt resolved from bos_org by
									// number; a matched row keeps its dpt, and an unknown number
									// leaves the new row without one.
									if (isAddEntry) {
										DynamicObject dptObj = DynamicObjectUtil.getDynamicObjectByNumber("bos_org",
												dpt);
										if (dptObj != null) {
											item.set("dpt_id", dptObj.getString("id"));
											item.set("dpt", dptObj);
										}
									}

									item.set("position", dptEntryModel.getPosition());
									item.set("isincharge", dptEntryModel.isIsincharge());
									item.set("ispartjob", dptEntryModel.isIspartjob());
									String superior = dptEntryModel.getSuperior();
									// The superior is looked up in bos_user for every row; when it
									// is not found, the row keeps whatever superior it already
									// had.
									DynamicObject superiorObj = DynamicObjectUtil.getDynamicObjectByNumber("bos_user",
											superior);
									if (superiorObj != null) {
										item.set("superior_id", superiorObj.getString("id"));
										item.set("superior", superiorObj);
									}

								}
								// 移除明细项
								DynamicObjectUtil.removeEntry(dptColl, dptNumberSet, "dpt", true);

								// 联系方式(contact)
								List<UserContactEntryModel> contactEntrys = reqModel.getContactEntrys();
								DynamicObjectCollection contactColl = bill.getDynamicObjectCollection("contactentity");
								// Every requested contact is collected and passed to
								// DynamicObjectUtil.removeEntry after the loop, with the same
								// false flag as the lookup.
								Set<String> contactNumberSet = new HashSet<String>();
								UserContactEntryModel contactEntryModel;
								String contact;
								int contactSize = contactEntrys.size();
								for (int j = 0; j < contactSize; j++) {
									contactEntryModel = contactEntrys.get(j);
									contact = contactEntryModel.getContact();
									contactNumberSet.add(contact);
									item = null;
									boolean isAddEntry = false;
									// A row is matched by its contact value; an empty contact
									// always adds a new row.
									if (!StringUtils.isEmpty(contact)) {
										item = DynamicObjectUtil.getEntryDynamicObjectByField(contactColl, "contact",
												contact, false);
									}
									if (item == null) {
										item = contactColl.addNew();
										isAddEntry = true;
									}
									item.set("contact", contact);
									item.set("isdefault", Boolean.valueOf(contactEntryModel.getIsdefault()));
									// Each row gets the contact type whose number is "phone",
									// looked up again on every pass whatever the contact value is.
									DynamicObject contacttype = DynamicObjectUtil
											.getDynamicObjectByNumber("bos_user_contacttype", "phone");
									item.set("contacttype", contacttype);
								}
								// 移除明细项
								DynamicObjectUtil.removeEntry(contactColl, contactNumberSet, "contact", false);

								// 执行保存操作
								OperationResult saveResult = OperationServiceHelper.executeOperate("save",
										getFormBillId(), new DynamicObject[] { bill }, OperateOption.create());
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
									// One object is saved per call, so the first success primary
									// key is taken as this entry's id.
									retMap.put(number, successPkIds.get(0));
									retList.add(retMap);
									successCount++;
								}
							}
						}
					} catch (Exception e) {
						// Any Exception in one entry is logged and recorded under its number, and
						// the loop continues with the next entry.
						logger.error("@@@@UserSaveApiService exception:", e);
						// 失败信息只保留未number和错误信息
						retMap = new HashMap();
						retMap.put(number, e.getMessage());
						retList.add(retMap);
						failCount++;
					}
				}

			}

		} catch (Throwable e) {
			logger.error("@@@@UserSaveApiService exception:", e);
			// Reached only for a Throwable outside the per-entry catch, which discards all
			// per-entry results gathered so far.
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

	// 名字改变，包含拼音更新
	private void nameChanged(String name, DynamicObject bill) {
		// An empty name clears both pinyin fields and leaves username unchanged.
		if (!StringUtils.isEmpty(name)) {
			String fullPinyin = UserOperationUtils.getFullSpellByName(name);
			// The old full pinyin is read before being overwritten, so the username check compares
			// against the previous value.
			String oldFullPinyin = bill.getString("fullpinyin");
			bill.set("fullpinyin", fullPinyin);
			String username = bill.getString("username");
			// The username is regenerated only when it is empty or still equals the old full
			// pinyin; with old pinyin "abc" and username "abc" it follows the new name, while a
			// username of "abc1" is kept.
			if (StringUtils.isEmpty(username) || username.equals(oldFullPinyin)) {
				String newUserName = UserOperationUtils
						.getUserNameByFormatedFullPinyin(bill.getLong("id"), fullPinyin, (Set) null);
				bill.set("username", newUserName);
			}

			String simplePinyin = UserOperationUtils.getFirstSpellByName(name);
			bill.set("simplepinyin", simplePinyin);
		} else {
			bill.set("fullpinyin", "");
			bill.set("simplepinyin", "");
		}
	}

	// The same form id drives the field list, the load, the creation of new objects and the save.
	private String getFormBillId() {
		return "bos_user";
	}
}
