/*
 * Creates or updates an expense-application bill of form "er_dailyapplybill" from one request,
 * keyed by its bill number. The save method loads any bill with that number, updates it if found
 * and otherwise starts a new one, then resolves each referenced user, organization, currency,
 * material, supplier and expense item by its number, throwing KDBizException when one is missing.
 * Expense entries are matched to existing rows by their source-system entry id, and the gross
 * amounts are summed into the header totals. The bill is saved through the platform "save"
 * operation, attachments are stored only after that save succeeds, and any exception becomes a
 * failure result with code "6789".
 */
package kq.di.webapi.v2.er.service;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.StringUtils;

import kq.di.webapi.v2.er.model.dailyapply.AttachmentModel;
import kq.di.webapi.v2.er.model.dailyapply.DailyApplyBillExpenseEntryModel;
import kq.di.webapi.v2.er.model.dailyapply.DailyApplyBillReqModel;
import kq.di.webapi.v2.util.DynamicObjectUtil;
import kq.di.webapi.v2.util.ObjectValueUtil;
import kq.di.webapi.v2.wf.util.AttachmentUtil;

/**
 * Publishes the class as an OpenAPI controller; its one endpoint is the save method.
 */
@ApiController(value = "kq_dailyApplyBill", desc = "KQ_生成费用申请单")
public class DailyApplyBillSaveApiService implements Serializable {
    /**
     * Static logger shared by every request; the "@@@@" prefix on the messages marks this
     * service's entries in the log.
     */
    private static Log logger = LogFactory.getLog(DailyApplyBillSaveApiService.class);

    /**
     * Handles one bill per call. On success the payload maps the request's sourcesysbillid to the
     * saved pk id, the bill number and the entry ids; on failure only the message is returned.
     */
    @ApiPostMapping("/saveDailyApplyBill")
    public CustomApiResult<Map> save(@ApiParam(value = "费用申请单参数，DailyApplyBillReqModel代表一张费用申请单")
                                                    DailyApplyBillReqModel dailyApplyBill) {
        // apiResult is set on each return path; retpMap is the success payload and retMap holds
        // the details for this one bill.
        CustomApiResult<Map> apiResult = null;
        Map<String, Object> retMap = null;
        Map<String, Object> retpMap = new HashMap<String, Object>();
        try {
            logger.info("@@@@DailyApplyBillSaveApiService.save()");
            // A null request fails here, inside the outer try, so the caller gets a failure result
            // rather than an uncaught exception.
            logger.info("@@@@费用申请单请求参数：" + dailyApplyBill.toString());
            String number = dailyApplyBill.getNumber();
            // The number is checked before validateNotNull because it is the key for the lookup
            // that follows.
            if (StringUtils.isEmpty(number)) {
                throw new KDBizException("参数number不能为空");
            }
            // Builds the select list from every field of the form so that a loaded bill carries
            // all the properties that are later set on it.
            String selectProperties = ObjectValueUtil.getAllFields(getFormBillId());
            String selectPropertiesA = selectProperties.replace("kq_sqdaterange", "kq_sqdaterangestart,kq_sqdaterangeend");
            // Matches bills whose billno equals the request number exactly.
            QFilter[] qFilters = new QFilter[]{new QFilter("billno", "=", number)};
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(getFormBillId(),
                    selectPropertiesA, qFilters);
            // Indexes the loaded bills by billno. If more than one bill shared a number, the last
            // one put into the map would be the one used.
            Map<String, DynamicObject> dynMap = new HashMap<String, DynamicObject>();
            int size = dynamicObjects.length;
            for (int i = 0; i < size; i++) {
                DynamicObject dynObj = dynamicObjects[i];
                if (dynObj != null) {
                    dynMap.put(dynObj.getString("billno"), dynObj);
                }
            }
            // Every failure from here on, whether a validation error, a missing reference, a date
            // that cannot be parsed or an exception from a helper, is turned into a failure result
            // by the catch at 378.
            try {
                //非空校验
                validateNotNull(dailyApplyBill);
                // isAddNew also goes to the attachment helper at 364, so attachment handling can
                // tell a new bill from an update.
                boolean isAddNew = true;
                DynamicObject bill = null;
                if (dynMap.containsKey(number)) {
                    bill = dynMap.get(number);
                    isAddNew = false;
                } else {
                    bill = BusinessDataServiceHelper.newDynamicObject(getFormBillId());
                }
                // Only a new bill gets status "A"; an existing bill keeps its current status.
                if (isAddNew) {
                    bill.set("billstatus", "A");
                }
                //设置创建
                Long currUserId = RequestContext.get().getCurrUserId();
                // The creator is reset to the calling user on every save, including updates of an
                // existing bill. If that user cannot be loaded, only the creator_id field is set.
                DynamicObject currUser = DynamicObjectUtil.getDynamicObjectById("bos_user", currUserId);
                bill.set("creator_id", currUserId);
                if (currUser != null) {
                    bill.set("creator", currUser);
                }
                // Writes the request number, which on an update is the same number the bill was
                // found by.
                bill.set("billno", dailyApplyBill.getNumber());

                //设置申请人
                String applierNumber = dailyApplyBill.getApplier();
                // validateNotNull has already thrown on an empty applier, so this branch is always
                // taken once execution reaches it.
                if (!StringUtils.isEmpty(applierNumber)) {
                    DynamicObject applierD = DynamicObjectUtil.getDynamicObjectByNumber("bos_user", applierNumber);
                    if (applierD != null) {
                        bill.set("applier", applierD);
                        //根据申请人带出组织、申请岗位、公司、电话
                        String org = dailyApplyBill.getOrg();
                        // org is also required by validateNotNull, so the organization, position
                        // and company steps always run for a valid request.
                        if (!StringUtils.isEmpty(org)) {
                            DynamicObject orgD = DynamicObjectUtil.getDynamicObjectByNumber("bos_org", org);
                            if (orgD != null) {
                                //组织
                                bill.set("org", orgD);
                                //申请岗位
                                List<Long> userIds = new ArrayList<Long>(1);
                                // The applier's id is the only id passed to getPosition, so the
                                // list it returns is read at index 0.
                                long userId = applierD.getLong("id");
                                userIds.add(userId);
                                // Each row in "entryentity" pairs a department ("dpt") with a
                                // position held there.
                                List<Map<String, Object>> position = UserServiceHelper.getPosition(userIds);
                                List<Map<String, Object>> entryentity = (List)position.get(0).get("entryentity");
                                // Uses the position of the row whose department id equals the
                                // requested org id. If several rows match, the last one wins; if
                                // none match, applierpositionstr is left unchanged.
                                for (int i = 0; i < entryentity.size(); i++) {
                                    Map<String, Object> positionEntry =  entryentity.get(i);
                                    DynamicObject dpt = (DynamicObject)positionEntry.get("dpt");
                                    if(dpt != null){
                                        String orgId = dpt.getString("id");
                                        if(!StringUtils.isEmpty(orgId) && orgId.equals(orgD.getString("id"))) {
                                            Object positionName = positionEntry.get("position");
                                            bill.set("applierpositionstr", positionName);
                                        }
                                    }
                                }
                                //公司
                                long orgId = orgD.getLong("id");
                                // Finds the company above the org and looks that company up again
                                // by number as a bos_org. A null result or an empty number leaves
                                // the company field unset, but a number that cannot be found stops
                                // the save.
                                Map<String, Object> companyfromOrg = OrgUnitServiceHelper.getCompanyfromOrg(orgId);
                                if(companyfromOrg != null) {
                                        String company = (String) companyfromOrg.get("number");
                                    if (!StringUtils.isEmpty(company)) {
                                        DynamicObject comD = DynamicObjectUtil.getDynamicObjectByNumber("bos_org", company);
                                        if (comD != null) {
                                            bill.set("company", comD);
                                        } else {
                                            throw new KDBizException("参数company[" + company + "]在系统中不存在，请检查数据!");
                                        }
                                    }
                                }
                            } else {
                                // An org number that does not resolve stops the save before any
                                // company or position is set.
                                throw new KDBizException("参数org[" + org + "]在系统中不存在，请检查数据!");
                            }
                        }
                        //电话
                        String phone = applierD.getString("phone");
                        // The phone is copied from the applier's user record, not taken from the
                        // request.
                        bill.set("tel", phone);
                    } else {
                        throw new KDBizException("参数applier[" + applierNumber + "]在系统中不存在，请检查数据!");
                    }
                }
                //申请日期
                String apply = dailyApplyBill.getBizdate();
                // One formatter parses every date in this request, both header and entries. A
                // parse failure throws ParseException, which the catch at 378 reports as failure.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // parse(String) reads a date from the start of the text and does not require the
                // whole string to be consumed, so trailing text after the date is ignored.
                Date applyDate = sdf.parse(apply);
                bill.set("bizdate", applyDate);
                //承担公司
                String companyNumber = dailyApplyBill.getCostcompany();
                // costcompany, costdept and requestor are all required by validateNotNull, so each
                // of these lookups always runs and fails the save if the number is unknown.
                if (!StringUtils.isEmpty(companyNumber)) {
                    DynamicObject orgD = DynamicObjectUtil.getDynamicObjectByNumber("bos_org", companyNumber);
                    if (orgD != null) {
                        bill.set("costcompany", orgD);
                    } else {
                        throw new KDBizException("参数costcompany[" + companyNumber + "]在系统中不存在，请检查数据!");
                    }
                }
                //承担部门
                String deptNumber = dailyApplyBill.getCostdept();
                if (!StringUtils.isEmpty(deptNumber)) {
                    DynamicObject deptD = DynamicObjectUtil.getDynamicObjectByNumber("bos_org", deptNumber);
                    if (deptD != null) {
                        bill.set("costdept", deptD);
                    } else {
                        throw new KDBizException("参数costdept[" + deptNumber + "]在系统中不存在，请检查数据!");
                    }
                }
                //申购人
                String requestorNumber = dailyApplyBill.getRequestor();
                if (!StringUtils.isEmpty(requestorNumber)) {
                    DynamicObject requestorD = DynamicObjectUtil.getDynamicObjectByNumber("bos_user", requestorNumber);
                    if (requestorD != null) {
                        // The requestor is stored in the kq_userfield property.
                        bill.set("kq_userfield", requestorD);
                    } else {
                        throw new KDBizException("参数requestor[" + requestorNumber + "]在系统中不存在，请检查数据!");
                    }
                }
                //申请日期区间
                String expensedatestart = dailyApplyBill.getExpensedatestart();
                Date startDate = sdf.parse(expensedatestart);
                String expensedateend = dailyApplyBill.getExpensedateend();
                Date endDate = sdf.parse(expensedateend);
                // Stores the earlier date as the start whatever order the caller sent. If start is
                // after end the two are swapped; if they are equal, the else branch writes the
                // same date to both.
                if (startDate.compareTo(endDate) < 0) {
                    bill.set("kq_sqdaterangestart", startDate);
                    bill.set("kq_sqdaterangeend", endDate);
                } else {
                    bill.set("kq_sqdaterangestart", endDate);
                    bill.set("kq_sqdaterangeend", startDate);
                }
                //采购类型
                bill.set("kq_purtype", dailyApplyBill.getPurtype());
                // 采购单据名称
                bill.set("kq_purbillname", dailyApplyBill.getPurbillname());
                // 采购单据编码
                bill.set("kq_purbillno", dailyApplyBill.getPurbillno());
                // 是否指定供应商
                bill.set("kq_issinglesupplier", dailyApplyBill.getIssinglesupplier());
                // 部门类型
                bill.set("kq_depttype", dailyApplyBill.getDepttype());
                // 事由说明
                bill.set("description", dailyApplyBill.getDescription());
                // 来源系统
                bill.set("kq_sourcesystem", dailyApplyBill.getSourcesystem());
                // 来源系统-单据id
                bill.set("kq_sourcesysbillid", dailyApplyBill.getSourcesysbillid());
                // 费用来源
                bill.set("kq_initialization", dailyApplyBill.getInitialization());
                // 币种
                DynamicObject entrycurrencyD = DynamicObjectUtil.getDynamicObjectByNumber("bd_currency", "CNY");
                // The currency is fixed to CNY. The same object is reused for each entry at 332,
                // which is why the exchange rate there is 1.
                bill.set("currency", entrycurrencyD);
                // A null entry list makes size() throw inside the try, so the call returns a
                // failure result.
                List<DailyApplyBillExpenseEntryModel> expenseEntrys = dailyApplyBill.getExpenseEntrys();
                // For an existing bill this holds its saved entries, so entries from the request
                // can be matched against them below.
                DynamicObjectCollection expenseColl = bill.getDynamicObjectCollection("expenseentryentity");
                // Collects every source entry id in the request. removeEntry uses it after the
                // loop to drop existing entries that were not sent again.
                Set<String> sourceEntryIdSet = new HashSet<String>();
                List<String> errorMsgList = new ArrayList<String>();
                //申请金额
                BigDecimal applyAmount = new BigDecimal(0);
                // Entries are validated one at a time, so a bad entry aborts after earlier ones
                // were already added to the collection. The exception stops the call before the
                // save, so none of these changes is stored.
                for (int j = 0, len = expenseEntrys.size(); j < len; j++) {
                    DailyApplyBillExpenseEntryModel dailyApplyBillExpenseEntryModel = expenseEntrys.get(j);
                    //非空校验
                    validateEntryNotNull(dailyApplyBillExpenseEntryModel);
                    //费用归属部门编码
                    String entrycostdept = dailyApplyBillExpenseEntryModel.getEntrycostdept();
                    //费用明细id
                    String sourcesysentryid = dailyApplyBillExpenseEntryModel.getSourcesysentryid();
                    // validateEntryNotNull has rejected empty ids, so every entry adds a non-empty
                    // id. Two entries with the same id resolve to the same row, and the later one
                    // overwrites it.
                    sourceEntryIdSet.add(sourcesysentryid);
                    boolean isAddEntry = false;
                    DynamicObject item = null;
                    // Reuses the existing row with the same kq_sourcesysentryid so that an update
                    // keeps that row's id; only an unmatched id appends a new row.
                    if (!StringUtils.isEmpty(sourcesysentryid)) {
                        item = DynamicObjectUtil.getEntryDynamicObjectByField(expenseColl, "kq_sourcesysentryid", sourcesysentryid, false);
                    }
                    if (item == null) {
                        item = expenseColl.addNew();
                        isAddEntry = true;
                    }

                    //费用归属部门
                    DynamicObject deptD = DynamicObjectUtil.getDynamicObjectByNumber("bos_org", entrycostdept);
                    // The department is mandatory at entry level: an unknown number fails the
                    // whole bill.
                    if (deptD != null) {
                        item.set("entrycostdept", deptD);
                    } else {
                        throw new KDBizException("参数entrycostdept[" + entrycostdept + "]在系统中不存在，请检查数据!");
                    }
                    //发生日期
                    String happendate = dailyApplyBillExpenseEntryModel.getHappendate();
                    // happendate is required by validateEntryNotNull and parsed with the same
                    // yyyy-MM-dd formatter as the header dates.
                    Date happendateF = sdf.parse(happendate);
                    item.set("happendate", happendateF);
                    //物料
                    String materialnumber = dailyApplyBillExpenseEntryModel.getMaterialnumber();
                    // The material is optional; when it is given, it must exist in bd_material.
                    if (!StringUtils.isEmpty(materialnumber)) {
                        DynamicObject materialD = DynamicObjectUtil.getDynamicObjectByNumber("bd_material", materialnumber);
                        if (materialD != null) {
                            item.set("kq_material", materialD);
                        } else {
                            throw new KDBizException("参数materialnumber[" + materialnumber + "]在系统中不存在，请检查数据!");
                        }
                    }
                    //物料分类
                    item.set("kq_materialtype", dailyApplyBillExpenseEntryModel.getMaterialtype());
                    //含税金额
                    BigDecimal expenseamount = dailyApplyBillExpenseEntryModel.getExpenseamount();
                    // No tax rate means the amount is treated as untaxed, so the rate and tax are
                    // zero and both net fields equal the gross amount.
                    if (dailyApplyBillExpenseEntryModel.getTaxrate() == null) {
                        item.set("kq_taxrate", BigDecimal.ZERO);
                        item.set("kq_taxamount", BigDecimal.ZERO);
                        item.set("kq_orientryamount", expenseamount);
                        item.set("kq_baseentryamt", expenseamount);
                    } else {
                        //单据上已有税，需抽取出不含税
                        BigDecimal taxrate = dailyApplyBillExpenseEntryModel.getTaxrate();
                        item.set("kq_taxrate", taxrate);
                        // The rate is a percentage, and the net amount is gross / (1 + rate/100),
                        // rounded half-up to two decimals. For example, 113 at a rate of 13 gives
                        // 113 / 1.13 = 100.00.
                        BigDecimal orientryamount = expenseamount.divide(taxrate.divide(new BigDecimal(100)).add(BigDecimal.ONE), 2, BigDecimal.ROUND_HALF_UP);
                        item.set("kq_orientryamount", orientryamount);
                        item.set("kq_baseentryamt", orientryamount);
                        // Tax is taken as the remainder rather than computed separately, so net
                        // plus tax always equals the gross amount. In the example above this gives
                        // 113 - 100.00 = 13.00.
                        item.set("kq_taxamount", expenseamount.subtract(orientryamount));

                    }
                    //费用项目
                    String expenseitem = dailyApplyBillExpenseEntryModel.getExpenseitem();
                    // The expense item is mandatory and is resolved against er_expenseitemedit; an
                    // unknown number fails the bill.
                    DynamicObject expenseitemD = DynamicObjectUtil.getDynamicObjectByNumber("er_expenseitemedit", expenseitem);
                    if (expenseitemD != null) {
                        item.set("expenseitem", expenseitemD);
                    } else {
                        throw new KDBizException("参数expenseitem[" + expenseitem + "]在系统中不存在，请检查数据!");
                    }
                    //供应商
                    String supplier = dailyApplyBillExpenseEntryModel.getSupplier();
                    if (!StringUtils.isEmpty(supplier)) {
                        DynamicObject supplierD = DynamicObjectUtil.getDynamicObjectByNumber("bd_supplier", supplier);
                        if (supplierD != null) {
                            item.set("kq_supplier", supplierD);
                        } else {
                            throw new KDBizException("参数supplier[" + supplier + "]在系统中不存在，请检查数据!");
                        }
                    }
                    //品牌
                    item.set("kq_brand", dailyApplyBillExpenseEntryModel.getBrand());
                    //规格
                    item.set("kq_specs", dailyApplyBillExpenseEntryModel.getSpecs());
                    //型号
                    item.set("kq_model", dailyApplyBillExpenseEntryModel.getModel());
                    //单位
                    item.set("kq_unit", dailyApplyBillExpenseEntryModel.getUnit());
                    // The quote type is fixed to "0" for every entry.
                    item.set("expquotetype", "0");
                    //已采购数量
                    item.set("kq_purchasedqty", dailyApplyBillExpenseEntryModel.getPurchasedqty());
                    //现库存数量
                    item.set("kq_stockqty", dailyApplyBillExpenseEntryModel.getStockqty());
                    //上次询价单价
                    item.set("kq_consultunitprice", dailyApplyBillExpenseEntryModel.getConsultunitprice());
                    //本次采购数量
                    item.set("kq_thispurchaseqty", dailyApplyBillExpenseEntryModel.getThispurchaseqty());
                    //申请金额
                    item.set("expenseamount", dailyApplyBillExpenseEntryModel.getExpenseamount());
                    // Every amount field, including the current, approved, balance and loanable
                    // ones, starts at the same gross amount as expenseamount, so a fresh entry is
                    // fully approved, fully open and fully loanable.
                    item.set("currexpenseamount", dailyApplyBillExpenseEntryModel.getExpenseamount());
                    item.set("expeapproveamount", dailyApplyBillExpenseEntryModel.getExpenseamount());
                    item.set("expeapprovecurramount", dailyApplyBillExpenseEntryModel.getExpenseamount());
                    item.set("orgiexpebalanceamount", dailyApplyBillExpenseEntryModel.getExpenseamount());
                    item.set("expebalanceamount", dailyApplyBillExpenseEntryModel.getExpenseamount());
                    item.set("canloanamount", dailyApplyBillExpenseEntryModel.getExpenseamount());
                    item.set("canloancurramount", dailyApplyBillExpenseEntryModel.getExpenseamount());
                    //采购事由
                    item.set("kq_purchasereason", dailyApplyBillExpenseEntryModel.getPurchasereason());
                    //来源系统-明细id
                    item.set("kq_sourcesysentryid", dailyApplyBillExpenseEntryModel.getSourcesysentryid());
                    item.set("entrycurrency", entrycurrencyD);
                    // The rate is 1 because both the entry and bill currencies are the CNY object
                    // set above.
                    item.set("exchangerate", 1);
                    //累加申请金额
                    applyAmount = applyAmount.add(dailyApplyBillExpenseEntryModel.getExpenseamount());

                }
                //删除多余分录
                DynamicObjectUtil.removeEntry(expenseColl, sourceEntryIdSet, "kq_sourcesysentryid", false);
                //整单费用合计
                bill.set("applyamount", applyAmount);
                // applyAmount is the sum of the gross amounts of the entries sent in this request.
                // For example, entries of 113 and 50 give 163, and the approved, balance and
                // loanable totals all start equal to it.
                bill.set("approveamount", applyAmount);
                bill.set("balanceamount", applyAmount);
                bill.set("billcanloanamount", applyAmount);
                // Runs the platform save with default options on this single bill. Its result
                // gives the success flag, the messages and the saved pk ids.
                OperationResult saveResult = OperationServiceHelper.executeOperate("save", getFormBillId(), new DynamicObject[]{bill}, OperateOption.create());
                // A failed save returns at once with the platform message and validation details,
                // before any attachment is processed.
                if (!saveResult.isSuccess()) {
                    StringBuffer saveErrorMsg = new StringBuffer("保存失败,具体原因如下:");
                    if (saveResult.getMessage() != null) {
                        saveErrorMsg.append(saveResult.getMessage());
                    }
                    // The validation details are appended after the message, so both appear in one
                    // text.
                    if (!ObjectUtils.isEmpty(saveResult.getAllErrorOrValidateInfo())) {
                        saveErrorMsg.append(saveResult.getAllErrorOrValidateInfo());
                    }
                    retMap = new HashMap();
                    retMap.put(number, saveErrorMsg.toString());
                    apiResult = CustomApiResult.fail("6789", saveErrorMsg.toString());
                    return apiResult;
                }
                //解析附件
                List<AttachmentModel> attachment = dailyApplyBill.getAttachment();
                // Attachments are handled only after the bill is saved, because the helper needs
                // the saved pk id. An exception thrown here is reported as a failure even though
                // the save above has already completed.
                if (attachment == null) {
                    throw new KDBizException("参数attachment不能为空");
                } else {
                    // The first success pk id is this bill's, since only one bill was passed to
                    // the save.
                    AttachmentUtil.saveUrlFile2Attchment(isAddNew, getFormBillId(), (Long) saveResult.getSuccessPkIds().get(0), attachment, "attachmentpanel");
                }
                List<Object> successPkIds = saveResult.getSuccessPkIds();
                retMap = new LinkedHashMap<>();
                Map<String, Long> entryIdMap = new HashMap<String, Long>();
                // Reads the ids from the collection that was saved. A caller can use this map to
                // link each of its source entry ids to the stored entry id.
                for (int i = 0; i < expenseColl.size(); i++) {
                    String sourcesysentryid = expenseColl.get(i).getString("kq_sourcesysentryid");
                    long id = expenseColl.get(i).getLong("id");
                    entryIdMap.put(sourcesysentryid, id);
                }
                // An example of the result shape is {sourcesysbillid: {"id": pk, "number": billno,
                // "entry": {sourceEntryId: entryId}}}, which is wrapped in retpMap by the next
                // lines.
                retMap.put("id", successPkIds.get(0));
                retMap.put("number", number);
                retMap.put("entry",entryIdMap);
                // The success payload is keyed by the caller's source bill id, not by the bill
                // number.
                retpMap.put(dailyApplyBill.getSourcesysbillid(), retMap);
            } catch (Exception e) {
                logger.error("@@@@DailyApplyBillSaveApiService exception:", e);
                retMap = new HashMap();
                retMap.put(number, e.getMessage());
                apiResult = CustomApiResult.fail("6789", e.getMessage());
                return apiResult;
            }

        } catch (Throwable e) {
            // The outer catch covers Throwable, including Errors, raised before the inner try, for
            // example during the load or while logging a null request.
            logger.error("@@@@DailyApplyBillSaveApiService exception:", e);
            apiResult = CustomApiResult.fail("6789", e.getMessage());
            return apiResult;
        }
        // This line is reached only when the inner block completes without returning early.
        apiResult = CustomApiResult.success(retpMap);
        return apiResult;
    }

    /**
     * Checks the fields that each entry needs before any lookup: department, happen date, expense
     * item, amount and source entry id. The first missing field stops the whole request.
     */
    private void validateEntryNotNull(DailyApplyBillExpenseEntryModel dailyApplyBillExpenseEntryModel) {
        if (StringUtils.isEmpty(dailyApplyBillExpenseEntryModel.getEntrycostdept())) {
            throw new KDBizException("参数entrycostdept不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBillExpenseEntryModel.getHappendate())) {
            throw new KDBizException("参数happendate不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBillExpenseEntryModel.getExpenseitem())) {
            throw new KDBizException("参数expenseitem不能为空");
        }
        if (dailyApplyBillExpenseEntryModel.getExpenseamount() == null) {
            throw new KDBizException("参数expenseamount不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBillExpenseEntryModel.getSourcesysentryid())) {
            throw new KDBizException("参数sourcesysentryid不能为空");
        }
    }

    /**
     * Checks the header fields in a fixed order and reports only the first missing one. This
     * guarantees that the dates parsed later and the required lookups never see empty input.
     */
    private void validateNotNull(DailyApplyBillReqModel dailyApplyBill) {
        if (StringUtils.isEmpty(dailyApplyBill.getApplier())) {
            throw new KDBizException("参数applier不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBill.getOrg())) {
            throw new KDBizException("参数org不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBill.getCostcompany())) {
            throw new KDBizException("参数costcompany不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBill.getCostdept())) {
            throw new KDBizException("参数costdept不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBill.getBizdate())) {
            throw new KDBizException("参数bizdate不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBill.getPurtype())) {
            throw new KDBizException("参数purtype不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBill.getPurbillname())) {
            throw new KDBizException("参数purbillname不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBill.getPurbillno())) {
            throw new KDBizException("参数purbillno不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBill.getIssinglesupplier())) {
            throw new KDBizException("参数issinglesupplier不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBill.getDepttype())) {
            throw new KDBizException("参数depttype不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBill.getDescription())) {
            throw new KDBizException("参数description不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBill.getSourcesystem())) {
            throw new KDBizException("参数sourcesystem不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBill.getSourcesysbillid())) {
            throw new KDBizException("参数sourcesysbillid不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBill.getInitialization())) {
            throw new KDBizException("参数initialization不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBill.getRequestor())) {
            throw new KDBizException("参数requestor不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBill.getExpensedatestart())) {
            throw new KDBizException("参数expensedatestart不能为空");
        }
        if (StringUtils.isEmpty(dailyApplyBill.getExpensedateend())) {
            throw new KDBizException("参数expensedateend不能为空");
        }
        if (dailyApplyBill.getAttachment() == null) {
            throw new KDBizException("参数attachment不能为空");
        }
    }

    /**
     * The single form key used to build the field list, to load, create and save the bill, and to
     * store its attachments.
     */
    private String getFormBillId() {
        return "er_dailyapplybill";
    }
}
