/*
 * Exposes a POST endpoint that creates or updates customer records of the bd_customer form from a
 * list of request models. The handler first gathers the non-empty numbers and loads the matching
 * stored records in one query, keyed by number. Each request item is then validated and copied
 * onto its loaded record or onto a new one, together with its linkman and group-standard entry
 * rows, and is saved on its own. Each item adds one entry to the result list and raises either the
 * success or the failure count, so one bad customer does not stop the rest. Only an error outside
 * the per-item handling turns the whole call into a failure result.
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

import kq.di.webapi.v2.bd.model.customer.CustomerGroupstandardEntryModel;
import kq.di.webapi.v2.bd.model.customer.CustomerLinkmanEntryModel;
import kq.di.webapi.v2.bd.model.customer.CustomerReqModel;
import kq.di.webapi.v2.bd.model.customer.CustomerRespModel;
import kq.di.webapi.v2.constants.KQBizApiConstants;
import kq.di.webapi.v2.util.DynamicObjectUtil;
import kq.di.webapi.v2.util.ObjectValueUtil;

/**
 * 客户保存实现类
 */
@ApiController(value = "kq_customer", desc = "KQ_生成客户")//desc为接口描述
public class CustomerSaveApiService implements Serializable {

    /**
     * Shared by all calls; used for the record-count trace and for both the per-customer and
     * whole-call error logs.
     */
    private static Log logger = LogFactory.getLog(CustomerSaveApiService.class);

    /**
     * Processes the list in request order with one save per customer. The response carries
     * successCount, failCount and a result list whose entries line up with the input positions,
     * because each item appends exactly one map.
     */
    @ApiPostMapping("/saveCustomer")
    public CustomApiResult<CustomerRespModel> save(@ApiParam(value = "客户参数，List表示支持传入多个客户，CustomerRespModel代表一个客户") @NotEmpty List<CustomerReqModel> customerList) {

        // Stays null until one of the two exits: the fail result from the outer catch or the
        // success result built at the end.
        CustomApiResult<CustomerRespModel> apiResult = null;
        CustomerRespModel respModel = new CustomerRespModel();

        // Each element is a single-key map. The key is the request number, or "" when the number
        // is missing. The value is the saved primary key on success and a message string on
        // failure.
        List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();//客户操作反馈结果列表，key为number，value为操作结果(成功或失败原因)
        int successCount = 0;
        int failCount = 0;

        // Read before the try block, so an exception from the list itself here is not turned into
        // the fail result below.
        int allSize = customerList.size();
        try {
            logger.info("@@@@CustomerSaveApiService.save() incoming data record size:" + allSize);

            // A set, so a number repeated in the request is queried once. Blank numbers are left
            // out, and such items can never match a stored record.
            Set<String> numberSet = new HashSet<String>();
            for (int i = 0, size = customerList.size(); i < size; i++) {
                CustomerReqModel reqModel = customerList.get(i);
                String number = reqModel.getNumber();
                if (!StringUtils.isEmpty(number)) {
                    numberSet.add(number);
                }
            }

            // An empty list skips all work and still returns success with both counts at 0 and an
            // empty result list.
            if (allSize > 0) {
                //1.判断客户number存在则更新数据，不存在新增数据
                String selectProperties = ObjectValueUtil.getAllFields(this.getFormBillId());//要查询的字段
                QFilter[] qFilters = new QFilter[]{new QFilter("number", "in", numberSet)};
                // When no item has a number, nothing is queried and the map stays empty. Every
                // item then fails the number check anyway.
                DynamicObject[] dynamicObjects = numberSet.isEmpty() ? new DynamicObject[0] : BusinessDataServiceHelper.load(this.getFormBillId(), selectProperties, qFilters);//加载表单数据

                // Index of stored customers by their number, used to choose between update and
                // insert. If two loaded records share a number, the later one in the array wins.
                Map<String, DynamicObject> dynMap = new HashMap<String, DynamicObject>();
                for (int i = 0, loadedSize = dynamicObjects.length; i < loadedSize; i++) {
                    DynamicObject dynObj = dynamicObjects[i];
                    if (dynObj != null) {
                        dynMap.put(dynObj.getString("number"), dynObj);
                    }
                }

                Map<String, Object> retMap = null;
                // The label lets the group-standard entry loop abandon the whole customer,
                // skipping its save, from inside the nested loop.
                customerLoop:
                for (int i = 0, reqSize = customerList.size(); i < reqSize; i++) {
                    CustomerReqModel reqModel = customerList.get(i);
                    String number = reqModel.getNumber();

                    // Per-item guard: any exception, such as a date parse error, marks only this
                    // customer as failed and the loop moves on to the next item.
                    try {
                        //1.1是否传入number参数
                        if (StringUtils.isEmpty(number)) {
                            // With no number there is no key to report under, so the failure is
                            // filed under the empty string.
                            retMap = new HashMap<>();
                            retMap.put("", "参数number不能为空!");
                            retList.add(retMap);
                            failCount++;

                        } else if (StringUtils.isEmpty(reqModel.getName())) { //是否传入name参数
                            retMap = new HashMap<>();
                            retMap.put(number, "参数name不能为空!");
                            retList.add(retMap);
                            failCount++;
                        } else if (StringUtils.isEmpty(reqModel.getType())) { //是否传入type参数
                            retMap = new HashMap<>();
                            retMap.put(number, "参数type不能为空!");
                            retList.add(retMap);
                            failCount++;
                        } else {
                            // Reaching here means number, name and type are all present. The
                            // checks run in that order and report only the first missing one.
                            boolean isAddNew = true;//是否新增标识,true表示新增，false表示修改
                            DynamicObject bill = null;

                            // A number that appears twice in one request gets the same loaded
                            // object both times, so the later item's values are applied on top of
                            // the earlier item's values.
                            if (dynMap.containsKey(number)) {
                                bill = dynMap.get(number);
                                isAddNew = false;
                            } else {
                                // A blank new customer object; its number, name and other fields
                                // are filled below.
                                bill = BusinessDataServiceHelper.newDynamicObject(this.getFormBillId());
                            }

                            //2.把请求中存入的参数封装到动态对象上
                            String bizpartnerNumber = reqModel.getBizpartner();//往来单位
                            // The partner is optional. If it is given but cannot be found, the
                            // customer fails and is not saved. If found, the same object fills
                            // both bizpartner and delivercustomerid.
                            if (!StringUtils.isEmpty(bizpartnerNumber)) {
                                DynamicObject bizpartnerD = DynamicObjectUtil.getDynamicObjectByNumber("bd_bizpartner", bizpartnerNumber);
                                if (bizpartnerD != null) {
                                    bill.set("bizpartner", bizpartnerD);
                                    bill.set("delivercustomerid", bizpartnerD);
                                } else {
                                    retMap = new HashMap<>();
                                    retMap.put(number, "参数bizpartner[" + bizpartnerNumber + "]在系统中不存在，请检查数据!");
                                    retList.add(retMap);
                                    failCount++;
                                    continue;
                                }
                            }

                            bill.set("number", reqModel.getNumber());//编号
                            bill.set("name", reqModel.getName());//名称
                            bill.set("simplename", reqModel.getSimplename());//简称
                            // Fixed value written on every save, whatever the request contains.
                            bill.set("bizfunction", ",1,2,3,4,");//业务职能
                            bill.set("type", reqModel.getType());//客户类型
                            // The creating organization is always the one whose number is
                            // KQBizApiConstants.CU; it is looked up again for each customer.
                            DynamicObject createorgD = DynamicObjectUtil.getDynamicObjectByNumber("bos_org", KQBizApiConstants.CU);
                            bill.set("createorg", createorgD);//创建组织

                            bill.set("societycreditcode", reqModel.getSocietycreditcode());//统一社会信用代码
                            // The tax registration number gets the same request value as the
                            // social credit code.
                            bill.set("tx_register_no", reqModel.getSocietycreditcode());//纳税人识别号
                            bill.set("artificialperson", reqModel.getArtificialperson());//法人代表
                            bill.set("regcapital", reqModel.getRegcapital());//注册资本
                            bill.set("businessterm", reqModel.getBusinessterm());//营业期限
                            bill.set("businessscope", reqModel.getBusinessscope());//经营范围

                            // Expects the yyyy-MM-dd pattern. A string that cannot be parsed
                            // throws ParseException, which the per-item catch reports with the
                            // exception message. SimpleDateFormat is lenient by default, so an
                            // out-of-range month or day rolls over instead of failing.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            if (!StringUtils.isEmpty(reqModel.getEstablishdate())) {
                                String establishdate = reqModel.getEstablishdate();
                                Date establishdateF = sdf.parse(establishdate);
                                //成立日期
                                bill.set("establishdate", establishdateF);
                            } else {
                                // Without an establish date the current moment is stored, time of
                                // day included, and on an update this overwrites the stored value.
                                bill.set("establishdate", new Date());//成立日期
                            }

                            bill.set("linkman", reqModel.getLinkman());//联系人姓名
                            bill.set("bizpartner_phone", reqModel.getBizpartner_phone());//联系人电话
                            bill.set("bizpartner_fax", reqModel.getBizpartner_fax());//联系人传真
                            bill.set("url", reqModel.getUrl());//域名、网址
                            bill.set("postal_code", reqModel.getPostal_code());//邮政编码

                            // Only for type "4" is the credit code also copied into idno.
                            // getType() is non-empty here because of the check above, so equals
                            // cannot see null.
                            if(reqModel.getType().equals("4")){
                               bill.set("idno",reqModel.getSocietycreditcode());//证件号
                            }
                            // This lookup and the two after it follow the same rule: an empty
                            // value leaves the field unchanged, and a number not found in its form
                            // fails the customer before save.
                            String saleridNumber = reqModel.getSalerid();//操作组织
                            if (!StringUtils.isEmpty(saleridNumber)) {
                                DynamicObject saleridD = DynamicObjectUtil.getDynamicObjectByNumber("bos_org", saleridNumber);
                                if (saleridD != null) {
                                    bill.set("salerid", saleridD);
                                } else {
                                    retMap = new HashMap<>();
                                    retMap.put(number, "参数salerid[" + saleridNumber + "]在系统中不存在，请检查数据!");
                                    retList.add(retMap);
                                    failCount++;
                                    continue;
                                }
                            }

                            String saledeptidNumber = reqModel.getSaledeptid();//销售组织
                            if (!StringUtils.isEmpty(saledeptidNumber)) {
                                DynamicObject saledeptidD = DynamicObjectUtil.getDynamicObjectByNumber("bos_org", saledeptidNumber);
                                if (saledeptidD != null) {
                                    bill.set("saledeptid", saledeptidD);
                                } else {
                                    retMap = new HashMap<>();
                                    retMap.put(number, "参数saledeptid[" + saledeptidNumber + "]在系统中不存在，请检查数据!");
                                    retList.add(retMap);
                                    failCount++;
                                    continue;
                                }
                            }

                            String settlementcyidNumber = reqModel.getSettlementcyid();//结算币种
                            if (!StringUtils.isEmpty(settlementcyidNumber)) {
                                DynamicObject settlementcyidD = DynamicObjectUtil.getDynamicObjectByNumber("bd_currency", settlementcyidNumber);
                                if (settlementcyidD != null) {
                                    bill.set("settlementcyid", settlementcyidD);
                                } else {
                                    retMap = new HashMap<>();
                                    retMap.put(number, "参数settlementcyid[" + settlementcyidNumber + "]在系统中不存在，请检查数据!");
                                    retList.add(retMap);
                                    failCount++;
                                    continue;
                                }
                            }

                            // Copied as given, with no conversion or default.
                            bill.set("blockedorder", reqModel.getBlockedorder());//禁止接单
                            bill.set("blockedshipment", reqModel.getBlockedshipment());//禁止发货

                            // The request's enable value matters only for an existing customer:
                            // "0" disables it and sets status A, and any other value, null
                            // included, enables it with status C. A new customer always starts
                            // enabled with status C.
                            if (!isAddNew) {
                                //修改控制客户状态：0 禁用 1 启用
                                String enable = reqModel.getEnable();
                                if (enable != null && enable.equals("0")) {
                                    bill.set("enable", "0");//0 禁用 1 启用
                                    bill.set("status", "A");//A 暂存 C 已审核
                                } else {
                                    bill.set("enable", "1");
                                    bill.set("status", "C");
                                }
                            } else {
                                bill.set("enable", "1");
                                bill.set("status", "C");
                            }

                            // Fixed control strategy written on every save.
                            bill.set("ctrlstrategy", "5");//控制策略

                            // Set to the calling user on every save, so an update also replaces
                            // the stored creator.
                            bill.set("creator", RequestContext.get().getCurrUserId());//创建人

                            //联系人分录
                            List<CustomerLinkmanEntryModel> linkmanEntrys = reqModel.getLinkmanEntrys();
                            // Request rows are matched to stored rows by phone. A matched row is
                            // overwritten, and an unmatched row or one without a phone is appended
                            // as a new row.
                            DynamicObjectCollection linkmanColl = bill.getDynamicObjectCollection("entry_linkman");
                            Set<String> linkmanNumberSet = new HashSet<>();
                            // A request whose linkman list is null throws here. The per-item catch
                            // reports that exception's message and the customer is not saved.
                            for (int j = 0, len = linkmanEntrys.size(); j < len; j++) {
                                CustomerLinkmanEntryModel linkmanEntryModel = linkmanEntrys.get(j);
                                //按电话匹配已有分录行
                                String phone = linkmanEntryModel.getPhone();//电话
                                // The phone is added even when empty or null, so the set handed to
                                // removeEntry afterwards holds every phone from the request.
                                linkmanNumberSet.add(phone);
                                boolean isAddEntry = false;

                                DynamicObject item = null;
                                if (!StringUtils.isEmpty(phone)) {
                                    item = DynamicObjectUtil.getEntryDynamicObjectByField(linkmanColl, "phone", phone, false);
                                }

                                if (item == null) {
                                    // Appends a new row to the customer's linkman collection; its
                                    // fields are filled below.
                                    item = linkmanColl.addNew();
                                    isAddEntry = true;
                                }

                                item.set("familyname", linkmanEntryModel.getFamilyname());//姓
                                item.set("givenname", linkmanEntryModel.getGivenname());//名
                                item.set("middlename", linkmanEntryModel.getMiddlename());//中间名
                                item.set("alias", linkmanEntryModel.getAlias());//别名
                                item.set("contactperson", linkmanEntryModel.getContactperson());//联系人
                                item.set("contactpersonpost", linkmanEntryModel.getContactpersonpost());//部门
                                item.set("phonecode", linkmanEntryModel.getPhonecode());//国家行政区号
                                // Writes the request phone back even on a matched row; the value
                                // is equal to the phone used for the match.
                                item.set("phone", linkmanEntryModel.getPhone());//电话
                                item.set("fax", linkmanEntryModel.getFax());//传真
                                item.set("email", linkmanEntryModel.getEmail());//邮箱
                                item.set("isdefault_linkman", linkmanEntryModel.getIsdefault_linkman());//默认
                                item.set("role", linkmanEntryModel.getRole());//角色
                            }

                            //删除分录行
                            DynamicObjectUtil.removeEntry(linkmanColl, linkmanNumberSet, "phone", false);

                            //区域标准[分录]信息
                            List<CustomerGroupstandardEntryModel> groupstandardEntrys = reqModel.getGroupstandardEntrys();
                            // Request rows are matched to stored rows by groupid, and the set of
                            // request groupids is passed to removeEntry after the loop.
                            DynamicObjectCollection groupstandardColl = bill.getDynamicObjectCollection("entry_groupstandard");
                            Set<String> groupstandardNumberSet = new HashSet<>();
                            // A null group list throws and is reported by the per-item catch, just
                            // as for linkman entries.
                            for (int j = 0, len = groupstandardEntrys.size(); j < len; j++) {
                                CustomerGroupstandardEntryModel groupstandardModel = groupstandardEntrys.get(j);
                                String groupId = groupstandardModel.getGroupid();

                                if (StringUtils.isEmpty(groupId)) {
                                    retMap = new HashMap<>();
                                    retMap.put(number, "参数groupid不能为空!");
                                    retList.add(retMap);
                                    failCount++;
                                    // An empty groupid in any row abandons the entire customer
                                    // with no save, even if earlier rows were valid.
                                    continue customerLoop;
                                } else {
                                    groupstandardNumberSet.add(groupId);
                                    boolean isAddEntry = false;

                                    DynamicObject item = null;
                                    if (!StringUtils.isEmpty(groupId)) {
                                        item = DynamicObjectUtil.getEntryDynamicObjectByField(groupstandardColl, "groupid", groupId, true);
                                    }

                                    if (item == null) {
                                        // The row is appended before the group lookup. If the
                                        // lookup then fails, the customer is abandoned and not
                                        // saved.
                                        item = groupstandardColl.addNew();
                                        isAddEntry = true;
                                    }

                                    if (!StringUtils.isEmpty(groupId)) {
                                        // The groupid is treated as a customer-group number. The
                                        // region standard stored on that group fills standardid,
                                        // so the request never supplies the standard directly.
                                        DynamicObject groupD = DynamicObjectUtil.getDynamicObjectByNumber("bd_customergroup", groupId);
                                        if (groupD != null) {
                                            DynamicObject standardidD = groupD.getDynamicObject("standard");
                                            item.set("groupid", groupD);//客户组
                                            item.set("standardid", standardidD);//区域标准
                                        } else {
                                            retMap = new HashMap<>();
                                            retMap.put(number, "参数groupid[" + groupId + "]在系统中不存在，请检查数据!");
                                            retList.add(retMap);
                                            failCount++;
                                            // An unknown group number abandons the customer
                                            // through the label, so the save below is skipped.
                                            continue customerLoop;
                                        }
                                    }
                                }
                            }

                            //删除分录行
                            DynamicObjectUtil.removeEntry(groupstandardColl, groupstandardNumberSet, "groupid", true);

                            //保存数据到数据库
                            OperationResult saveResult = OperationServiceHelper.executeOperate("save", this.getFormBillId(), new DynamicObject[]{bill}, OperateOption.create());
                            //判断是否保存成功
                            if (!saveResult.isSuccess()) {
                                // The message is the fixed prefix, then the operation message if
                                // present, then the validation details if any, joined with no
                                // separator.
                                StringBuffer saveErrorMsg = new StringBuffer("保存失败,具体原因如下:");
                                if (saveResult.getMessage() != null) {
                                    saveErrorMsg.append(saveResult.getMessage());
                                }
                                if (!ObjectUtils.isEmpty(saveResult.getAllErrorOrValidateInfo())) {
                                    saveErrorMsg.append(saveResult.getAllErrorOrValidateInfo());
                                }

                                retMap = new HashMap<>();
                                retMap.put(number, saveErrorMsg.toString());
                                retList.add(retMap);
                                failCount++;
                            } else {
                                // Only one object was saved, so the first success id is taken as
                                // this customer's primary key and reported as the value.
                                List<Object> successPkIds = saveResult.getSuccessPkIds();
                                retMap = new HashMap<>();
                                retMap.put(number, successPkIds.get(0));
                                retList.add(retMap);
                                successCount++;
                            }
                        }
                    } catch (Exception e) {
                        // The full stack trace goes to the log; the caller receives only the
                        // exception message, which may be null.
                        logger.error("@@@@CustomerSaveApiService exception:", e);

                        retMap = new HashMap<>();
                        retMap.put(number, e.getMessage());
                        retList.add(retMap);
                        failCount++;
                    }
                }
            }
        } catch (Throwable e) {
            // Reached only for errors outside the per-item try, such as the field list or bulk
            // load. Results gathered so far are discarded and a fail result with a fixed code and
            // the exception message is returned.
            logger.error("@@@@CustomerSaveApiService exception:", e);
            apiResult = CustomApiResult.fail("6789", e.getMessage());
            return apiResult;
        }

        // Every processed item raised exactly one of the two counts, so their sum equals the
        // request size.
        respModel.setFailCount(failCount);
        respModel.setSuccessCount(successCount);
        respModel.setResult(retList);

        apiResult = CustomApiResult.success(respModel);

        return apiResult;
    }

    /**
     * The single form id used for the field list, the bulk load, new objects and the save call.
     */
    private String getFormBillId() {
        return "bd_customer";
    }
}
