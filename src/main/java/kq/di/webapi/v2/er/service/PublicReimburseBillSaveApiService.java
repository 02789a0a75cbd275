/*
 * Exposes a POST open-API endpoint that creates or updates a public reimbursement bill from an
 * external request. It pushes the requested expense entries of source daily-apply bills through a
 * configured conversion rule. If a bill with the requested number already exists, it reloads and
 * updates that bill; otherwise it takes the first converted bill. It then fills the header, splits
 * each entry's amount into pre-tax and tax parts, updates write-off rows, saves, and attaches
 * files. The result is either the saved id with a map from source-system entry id to saved entry
 * id, or a failure with code "6789" and the exception's message.
 */
package kq.di.webapi.v2.er.service;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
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
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.StringUtils;

import kq.common.util.CommonParamUtil;
import kq.di.webapi.v2.er.model.dailyapply.AttachmentModel;
import kq.di.webapi.v2.er.model.publicreimburse.DataModel;
import kq.di.webapi.v2.er.model.publicreimburse.PublicReimburseBillExpenseEntryModel;
import kq.di.webapi.v2.er.model.publicreimburse.PublicReimburseBillReqModel;
import kq.di.webapi.v2.util.DynamicObjectUtil;
import kq.di.webapi.v2.util.ObjectValueUtil;
import kq.di.webapi.v2.wf.util.AttachmentUtil;

/**
 * Registers this class as an open API controller; its handler method is exposed through the post
 * mapping below.
 */
@ApiController(value = "kq_publicReimbursebBill", desc = "KQ_生成对公报销单")
public class PublicReimburseBillSaveApiService implements Serializable {
    /**
     * Static and shared by all calls; it logs the raw request and every caught exception.
     */
    private static Log logger = LogFactory.getLog(PublicReimburseBillSaveApiService.class);

    /**
     * Runs these steps in order: validate the number, build the selected rows, push, load any
     * existing bill, validate the header, fill the header and entries, save, then handle
     * attachments. Any step that throws ends the call with a failed result, and nothing later
     * runs.
     */
    @ApiPostMapping("/savePublicReimburseBill")
    public CustomApiResult<Map> save(@ApiParam("对公报销单参数, PublicReimburseBillReqModel代表一张对公报销单") PublicReimburseBillReqModel publicReqBill) {
        CustomApiResult<Map> apiResult = null;
        Map<String, Object> retMap = null;
        // Outer response map, keyed by sourcesysbillid; retMap holds the per-bill id, number and
        // entry map that is stored under that key.
        Map<String, Object> retpMap = new HashMap<String, Object>();
        try {
            logger.info("@@@@publicReqBillSaveApiService.save()");
            logger.info("@@@@对公报销单请求参数：" + publicReqBill.toString());

            String number = publicReqBill.getNumber();
            // The number is needed both to find an existing bill by billno and as the billno
            // written to the saved bill.
            if (StringUtils.isEmpty(number)) {
                throw new KDBizException("参数number不能为空");
            }
            List<DataModel> datas = publicReqBill.getDatas();
            List<ListSelectedRow> selectedRows = new ArrayList<>();

            List<PublicReimburseBillExpenseEntryModel> expenseEntrys = null;
            int entryCount = 0;
            // Builds one selected row per request expense entry, each pointing at source bill pkid
            // and at entry sourceentryid in "expenseentryentity". entryCount totals these entries
            // across all data items; for example, items with 2 and 3 entries give 5 rows and
            // entryCount 5.
            for (int j = 0; j < datas.size(); j++) {
                String sourcebillid = datas.get(j).getSourcebillid();
                if (StringUtils.isEmpty(sourcebillid)) {
                    throw new KDBizException("参数sourcebillid不能为空!");
                }
                // A non-numeric sourcebillid throws NumberFormatException here, which reaches the
                // outer Throwable catch.
                Long pkid = Long.valueOf(sourcebillid);
                // Only rows built in the inner loop are added, so a data item without expense
                // entries contributes no row to the push.
                ListSelectedRow selectedRow = new ListSelectedRow(Long.valueOf(sourcebillid));

                expenseEntrys = datas.get(j).getExpenseEntrys();
                if (expenseEntrys != null) {
                    for (int i = 0; i < expenseEntrys.size(); i++) {
                        selectedRow = new ListSelectedRow(pkid);
                        selectedRow.setEntryEntityKey("expenseentryentity");
                        // The entry id is parsed here, before validateEntryNotNull runs, so an
                        // empty or non-numeric sourceentryid fails at this point with a parse
                        // error.
                        selectedRow.setEntryPrimaryKeyValue(Long.valueOf(expenseEntrys.get(i).getSourceentryid()));

                        selectedRows.add(selectedRow);
                    }
                    entryCount = entryCount + datas.get(j).getExpenseEntrys().size();
                }
            }

            //单据转换
            PushArgs pushArgs = new PushArgs();
            // The target entity must match getFormBillId(), because later loading, saving and
            // attachment handling use that id.
            pushArgs.setSourceEntityNumber("er_dailyapplybill");
            pushArgs.setTargetEntityNumber("er_publicreimbursebill");
            pushArgs.setAutoSave(false);// 校验通过后再保存，失败时不留下单据
            // The conversion rule id comes from a system parameter, so the source-to-target field
            // mapping is set by configuration, not here.
            String ruleID = CommonParamUtil.getParamValue("WG_FYSQTODGBX");
            pushArgs.setRuleId(ruleID);
            // Asks for a conversion report so that a failed push returns a detailed message.
            pushArgs.setBuildConvReport(true);

            pushArgs.setSelectedRows(selectedRows);
            ConvertOperationResult pushResult = ConvertServiceHelper.push(pushArgs);
            // A failed push returns early; because auto-save is off, nothing has been persisted
            // yet.
            if (!pushResult.isSuccess()) {
                retMap = new HashMap<>();
                retMap.put("下推失败", pushResult.getMessage());
                apiResult = CustomApiResult.fail("6789", "下推失败" + pushResult.getMessage());
                return apiResult;
            }

            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(pushArgs.getTargetEntityNumber());
            // Materialises the converted target bills in memory; only the first is used, and only
            // when no bill with this number exists.
            List<DynamicObject> targetDos = pushResult.loadTargetDataObjects(BusinessDataServiceHelper::loadRefence, mainEntityType);

            String selectProperties = ObjectValueUtil.getAllFields(getFormBillId());
            // Queries bills of the same form with billno equal to the request number and reloads
            // each one in full with loadSingle. That gives the update branch the entry and
            // write-off collections. All keys equal number, so if several rows matched, the last
            // one loaded would be kept.
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(getFormBillId(), selectProperties,
                    new QFilter[]{new QFilter("billno", "=", number)});
            Map<String, DynamicObject> dynMap = new HashMap<>();
            int size = dynamicObjects.length;
            for (int i = 0; i < size; i++) {
                DynamicObject dynObj = dynamicObjects[i];
                if (dynObj != null) {
                    Object id = dynObj.get("id");
                    DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(id, getFormBillId());
                    dynMap.put(dynObj.getString("billno"), dynamicObject);
                }
            }

            // Errors from here on are caught by the inner catch, logged, and returned as a failure
            // with the exception message; the unsaved converted bill is discarded.
            try {
                //非空校验
                validateNotNull(publicReqBill);

                //是否新增
                boolean isAddNew = true;
                DynamicObject bill = null;
                // Update mode works only if the existing bill has exactly entryCount expense
                // entries, because request entries are written onto bill entries by position.
                if (dynMap.containsKey(number)) {
                    bill = dynMap.get(number);
                    DynamicObjectCollection entitys = bill.getDynamicObjectCollection("expenseentryentity");
                    if (entitys.size() != entryCount) {
                        throw new KDBizException("分录条数不相同,不能更新数据!");
                    }
                    isAddNew = false;
                } else {
                    bill = targetDos.get(0);
                }

                // The creator is set to the current request user in both the new and the update
                // case.
                Long currUserId = RequestContext.get().getCurrUserId();
                DynamicObject currUser = DynamicObjectUtil.getDynamicObjectById("bos_user", currUserId);

                bill.set("creator_id", currUserId);
                if (currUser != null) {
                    bill.set("creator", currUser);
                }

                bill.set("billno", publicReqBill.getNumber());

                // 申请人信息
                String applierNumber = publicReqBill.getApplier();
                // validateNotNull has already required applier and org, so this branch always runs
                // once validation passes.
                if (!StringUtils.isEmpty(applierNumber)) {
                    DynamicObject applierD = DynamicObjectUtil.getDynamicObjectByNumber("bos_user", applierNumber);
                    if (applierD == null) {
                        throw new KDBizException("参数applier[" + applierNumber + "]在系统中不存在，请检查数据!");
                    }
                    bill.set("applier", applierD);

                    // 所属组织
                    String org = publicReqBill.getOrg();
                    if (!StringUtils.isEmpty(org)) {
                        DynamicObject orgD = DynamicObjectUtil.getDynamicObjectByNumber("bos_org", org);
                        if (orgD == null) {
                            throw new KDBizException("参数org[" + org + "]在系统中不存在，请检查数据!");
                        }
                        bill.set("org", orgD);
                        // 申请人岗位名称
                        List<Long> userIds = new ArrayList<Long>(1);
                        long userId = applierD.getLong("id");
                        userIds.add(userId);
                        // Position rows for the applier are read from the first element's
                        // "entryentity". A row's position name is written only when its department
                        // id equals the org id; if several rows match, the last one wins.
                        List<Map<String, Object>> position = UserServiceHelper.getPosition(userIds);
                        if (position != null) {
                            List<Map<String, Object>> entryentity = (List<Map<String, Object>>) position.get(0).get("entryentity");
                            for (int i = 0; i < entryentity.size(); i++) {
                                Map<String, Object> positionEntry = entryentity.get(i);
                                DynamicObject dpt = (DynamicObject) positionEntry.get("dpt");
                                if (dpt != null) {
                                    String orgId = dpt.getString("id");
                                    if ((!StringUtils.isEmpty(orgId)) && orgId.equals(orgD.getString("id"))) {
                                        Object positionName = positionEntry.get("position");
                                        bill.set("applierpositionstr", positionName);
                                    }
                                }
                            }
                            // 所属公司
                            long orgId = orgD.getLong("id");
                            Map<String, Object> companyfromOrg = OrgUnitServiceHelper.getCompanyfromOrg(orgId);
                            if (companyfromOrg != null) {
                                String company = (String) companyfromOrg.get("number");
                                if (!StringUtils.isEmpty(company)) {
                                    DynamicObject comD = DynamicObjectUtil.getDynamicObjectByNumber("bos_org", company);
                                    if (comD == null) {
                                        throw new KDBizException("参数company[" + company + "]在系统中不存在，请检查数据!");
                                    }
                                    bill.set("company", comD);
                                }
                            }
                        }
                    }
                    //申请人手机号

                    String phone = applierD.getString("phone");
                    // The telephone comes from the applier's user record, not from the request.
                    bill.set("tel", phone);

                }

                //申请日期
                String apply = publicReqBill.getBizdate();
                // One yyyy-MM-dd parser is used for every date in the request. A malformed value
                // throws ParseException, which the inner catch turns into a failure. The parser is
                // lenient by default, so out-of-range day or month values roll over instead of
                // failing.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date applyDate = sdf.parse(apply);
                bill.set("bizdate", applyDate);

                //业务单据
                bill.set("kq_expensebillname", publicReqBill.getExpensebillname());
                bill.set("kq_expensebillno", publicReqBill.getExpensebillno());
                bill.set("kq_expensetype", publicReqBill.getExpensetype());
                bill.set("description", publicReqBill.getDescription());
                bill.set("kq_sourcesysbillid", publicReqBill.getSourcesysbillid());

                //实报人
                String requestorNumber = publicReqBill.getRequestor();
                if (!StringUtils.isEmpty(requestorNumber)) {
                    DynamicObject requestorD = DynamicObjectUtil.getDynamicObjectByNumber("bos_user", requestorNumber);
                    if (requestorD == null) {
                        throw new KDBizException("参数requestor[" + requestorNumber + "]在系统中不存在，请检查数据!");
                    }
                    bill.set("kq_userfield", requestorD);
                }
                //费用日期范围，较早的日期作为开始日期
                String expensedatestart = publicReqBill.getExpensedatestart();
                Date statDate = sdf.parse(expensedatestart);

                String expensedateend = publicReqBill.getExpensedateend();
                Date endDate = sdf.parse(expensedateend);
                // Equal start and end dates take the else branch, which stores the same date in
                // both fields.
                if (statDate.compareTo(endDate) < 0) {
                    bill.set("kq_dgbxdaterangestart", statDate);
                    bill.set("kq_dgbxdaterangeend", endDate);
                } else {
                    bill.set("kq_dgbxdaterangestart", endDate);
                    bill.set("kq_dgbxdaterangeend", statDate);
                }

                // Only new bills are forced to status "A"; an updated bill keeps its current
                // status.
                if (isAddNew) {
                    // 单据状态
                    bill.set("billstatus", "A");
                }
                // 关闭发票自动匹配
                bill.set("automapinvoice", false);


                //报销金额和费用明细
                DynamicObjectCollection expenseColl = bill.getDynamicObjectCollection("expenseentryentity");
                Set<String> sourceEntryIdSet = new HashSet<>();
                BigDecimal applyAmount = new BigDecimal(0);

                int entryIndex = 0;
                // For new bills, this catches a conversion rule that produced a different number
                // of entries than were requested; for updates, the count was already checked
                // above.
                if (expenseColl.size() != entryCount) {
                    throw new KDBizException("传递的费用明细分录条数和下推的费用明细条数不一致，请检查数据!");
                }

                // Maps each source apply-entry id to the gross amount sent for it; it drives the
                // reimbursed amounts of the write-off rows below. A repeated sourceentryid keeps
                // the last amount.
                Map<Long, BigDecimal> applyEntryAmountMap = new HashMap<Long, BigDecimal>();
                // entryIndex runs across all data items, so the k-th entry of the flattened
                // request list is written onto the k-th bill entry. The request order must
                // therefore match the bill's entry order.
                for (int k = 0; k < datas.size(); k++) {
                    expenseEntrys = datas.get(k).getExpenseEntrys();
                    int len = expenseEntrys.size();
                    for (int j = 0; j < len; j++) {
                        PublicReimburseBillExpenseEntryModel publicReqBillExpenseEntryModel = expenseEntrys.get(j);
                        //费用明细非空校验
                        validateEntryNotNull(publicReqBillExpenseEntryModel);
                        String sourcesysentryid = publicReqBillExpenseEntryModel.getSourcesysentryid();
                        sourceEntryIdSet.add(sourcesysentryid);

                        boolean isAddEntry = false;
                        //费用明细，按顺序取下推生成的分录
                        DynamicObject item = null;
                        if (item == null) {
                            isAddEntry = true;
                        }

                        item = expenseColl.get(entryIndex);
                        entryIndex++;
                        BigDecimal expenseamount = publicReqBillExpenseEntryModel.getExpenseamount();
                        BigDecimal taxrate = publicReqBillExpenseEntryModel.getTaxrate();
                        item.set("taxrate", taxrate);
                        // The pre-tax amount is gross / (1 + rate/100), rounded half-up to 2
                        // decimals, and tax is gross minus pre-tax, so the two always add back to
                        // gross. For example, 113 at rate 13 gives 113/1.13 = 100.00 and tax
                        // 13.00; 100 at rate 6 gives 94.34 and tax 5.66. Dividing by 100 always
                        // terminates, but a rate of -100 makes the divisor zero and throws
                        // ArithmeticException.
                        BigDecimal orientryamount = expenseamount.divide(taxrate.divide(new BigDecimal(100)).add(BigDecimal.ONE), 2, BigDecimal.ROUND_HALF_UP);
                        item.set("orientryamount", orientryamount);
                        item.set("kq_baseentryamt", orientryamount);
                        item.set("taxamount", expenseamount.subtract(orientryamount));

                        String expenseitem = publicReqBillExpenseEntryModel.getExpenseitem();
                        // The expense item is resolved by number in er_expenseitemedit; an unknown
                        // number fails the whole request.
                        DynamicObject expenseitemD = DynamicObjectUtil.getDynamicObjectByNumber("er_expenseitemedit", expenseitem);
                        if (expenseitemD == null) {
                            throw new KDBizException("参数expenseitem[" + expenseitem + "]在系统中不存在，请检查数据!");
                        }
                        item.set("expenseitem", expenseitemD);

                        String happendate = publicReqBillExpenseEntryModel.getHappendate();
                        Date happendateF = sdf.parse(happendate);
                        item.set("happendate", happendateF);
                        // The gross amount is copied into the requested and approved amount
                        // fields, both original and local-currency.
                        item.set("expenseamount", publicReqBillExpenseEntryModel.getExpenseamount());
                        item.set("currexpenseamount", publicReqBillExpenseEntryModel.getExpenseamount());
                        item.set("expeapproveamount", publicReqBillExpenseEntryModel.getExpenseamount());
                        item.set("expeapprovecurramount", publicReqBillExpenseEntryModel.getExpenseamount());
                        item.set("remark", publicReqBillExpenseEntryModel.getRemark());
                        item.set("kq_receiptno", publicReqBillExpenseEntryModel.getReceiptno());
                        item.set("kq_warehouse", publicReqBillExpenseEntryModel.getWarehouse());
                        item.set("kq_warehousingqty", publicReqBillExpenseEntryModel.getWarehousingqty());
                        // The source-system entry id is stored on the entry so that, after saving,
                        // the response can map it back to the saved entry id.
                        item.set("kq_sourcesysentryid", publicReqBillExpenseEntryModel.getSourcesysentryid());
                        // 费用合计
                        applyAmount = applyAmount.add(publicReqBillExpenseEntryModel.getExpenseamount());
                        //申请单分录id和费用明细金额
                        applyEntryAmountMap.put(Long.valueOf(publicReqBillExpenseEntryModel.getSourceentryid()), publicReqBillExpenseEntryModel.getExpenseamount());
                    }
                }


                //申请单核销信息
                DynamicObjectCollection writeoffapplyColl = bill.getDynamicObjectCollection("writeoffapply");

                BigDecimal reimbursedAmount = new BigDecimal(0);
                //根据申请单的分录id更新已报金额
                for (DynamicObject writeoffapply : writeoffapplyColl) {
                    // Only write-off rows whose source apply-entry id appears in the request get
                    // their reimbursed amounts replaced with the requested gross; other rows keep
                    // the values produced by conversion or already stored.
                    Long sourceapplyentryid = writeoffapply.getLong("sourceapplyentryid");
                    if (applyEntryAmountMap.containsKey(sourceapplyentryid)) {
                        BigDecimal amount = applyEntryAmountMap.get(sourceapplyentryid);
                        writeoffapply.set("reimbursedamount", amount);
                        writeoffapply.set("reimbursedcurramount", amount);
                        reimbursedAmount = reimbursedAmount.add(amount);
                    }
                }

                //核销实际偿还列表
                DynamicObjectCollection writeoffmoneyColl =
                        bill.getDynamicObjectCollection("writeoffmoney");

                //核销总金额
                BigDecimal totalAccloanAmount = new BigDecimal(0);
                // Sums the loan amounts already written off. Payable and unpaid amounts are the
                // reimbursed total minus this sum; for example, entries totalling 500 with 200
                // written off give 300 for both.
                for (DynamicObject writeoffmoney : writeoffmoneyColl) {
                    totalAccloanAmount = totalAccloanAmount.add(writeoffmoney.getBigDecimal("curraccloanamount"));
                }

                //报销金额
                bill.set("reimburseamount", applyAmount);
                //核准总金额
                bill.set("approveamount", applyAmount);
                //核销总金额
                bill.set("totalaccloanamount", totalAccloanAmount);
                //应付金额
                bill.set("payamount", applyAmount.subtract(totalAccloanAmount));
                //未付总金额
                bill.set("notpayamount", applyAmount.subtract(totalAccloanAmount));


                // Saving runs the form's save operation with its validations; a primary key for
                // the bill exists only after it succeeds.
                OperationResult saveResult = OperationServiceHelper.executeOperate("save", getFormBillId(), new DynamicObject[]{bill}, OperateOption.create());
                if (!saveResult.isSuccess()) {
                    // The failure text joins the operation message and all error or validation
                    // details, and both are returned to the caller.
                    StringBuffer saveErrorMsg = new StringBuffer("保存失败,具体原因如下:");
                    if (saveResult.getMessage() != null) {
                        saveErrorMsg.append(saveResult.getMessage());
                    }
                    if (!ObjectUtils.isEmpty(saveResult.getAllErrorOrValidateInfo())) {
                        saveErrorMsg.append(saveResult.getAllErrorOrValidateInfo().toString());
                    }

                    retMap = new HashMap<>();
                    retMap.put(number, saveErrorMsg.toString());
                    apiResult = CustomApiResult.fail("6789", saveErrorMsg.toString());
                    return apiResult;
                }
                //附件处理
                List<AttachmentModel> attachment = publicReqBill.getAttachment();
                if (attachment == null) {
                    throw new KDBizException("参数attachment不能为空");
                }
                // Attachment handling needs the saved bill's primary key, so it can only run after
                // a successful save; it also receives isAddNew and the panel key
                // "attachmentpanel".
                AttachmentUtil.saveUrlFile2Attchment(isAddNew, getFormBillId(), (Long) saveResult.getSuccessPkIds().get(0), attachment, "attachmentpanel");

                List<Object> successPkIds = saveResult.getSuccessPkIds();
                retMap = new HashMap<>();

                Map<String, Long> entryIdMap = new HashMap<>();
                // Reads ids from the same in-memory entries that were passed to save. A repeated
                // kq_sourcesysentryid keeps the id of the later entry.
                for (int i = 0; i < expenseColl.size(); i++) {
                    String sourcesysentryid = expenseColl.get(i).getString("kq_sourcesysentryid");
                    long id = expenseColl.get(i).getLong("id");
                    entryIdMap.put(sourcesysentryid, id);
                }

                // The response shape is {sourcesysbillid: {id, number, entry: {sourcesysentryid:
                // entryId}}}.
                retMap.put("id", successPkIds.get(0));
                retMap.put("number", number);
                retMap.put("entry", entryIdMap);
                retpMap.put(publicReqBill.getSourcesysbillid(), retMap);
            } catch (Exception e) {
                logger.error("@@@@publicReqBillSaveApiService exception:", e);
                retMap = new HashMap<>();
                retMap.put(number, e.getMessage());
                apiResult = CustomApiResult.fail("6789", e.getMessage());
                return apiResult;
            }
        } catch (Throwable e) {
            logger.error("@@@@publicReqBillSaveApiService exception:", e);
            apiResult = CustomApiResult.fail("6789", e.getMessage());
            return apiResult;
        }
        // Reached only when the inner block completes, so a success result always carries the
        // saved bill's entry map.
        apiResult = CustomApiResult.success(retpMap);
        return apiResult;
    }


    /**
     * 费用明细非空校验
     *
     * @param publicReqBillExpenseEntryModel
     */
    private void validateEntryNotNull(PublicReimburseBillExpenseEntryModel publicReqBillExpenseEntryModel) {
        // Checks run in this order, and the first empty field throws. sourceentryid, taxrate and
        // expenseamount are needed for the write-off mapping and the tax split.
        if (StringUtils.isEmpty(publicReqBillExpenseEntryModel.getExpenseitem())) {
            throw new KDBizException("参数expenseitem不能为空!");
        }
        if (StringUtils.isEmpty(publicReqBillExpenseEntryModel.getHappendate())) {
            throw new KDBizException("参数happendate不能为空!");
        }
        if (publicReqBillExpenseEntryModel.getExpenseamount() == null) {
            throw new KDBizException("参数expenseamount不能为空!");
        }
        if (StringUtils.isEmpty(publicReqBillExpenseEntryModel.getSourcesysentryid())) {
            throw new KDBizException("参数sourcesysentryid不能为空!");
        }
        if (StringUtils.isEmpty(publicReqBillExpenseEntryModel.getSourceentryid())) {
            throw new KDBizException("参数sourceentryid不能为空!");
        }
        if (publicReqBillExpenseEntryModel.getTaxrate() == null) {
            throw new KDBizException("参数taxrate不能为空!");
        }

    }


    /**
     * 非空校验
     *
     * @param publicReqBill
     */
    private void validateNotNull(PublicReimburseBillReqModel publicReqBill) {

        // Runs after the push and load but before any field is set, so a missing header field
        // fails the request before anything is saved.
        if (StringUtils.isEmpty(publicReqBill.getApplier())) {
            throw new KDBizException("参数applier不能为空!");
        }
        if (StringUtils.isEmpty(publicReqBill.getOrg())) {
            throw new KDBizException("参数org不能为空");
        }
        if (StringUtils.isEmpty(publicReqBill.getExpensebillname())) {
            throw new KDBizException("参数expensebillname不能为空!");
        }
        if (StringUtils.isEmpty(publicReqBill.getExpensebillno())) {
            throw new KDBizException("参数expensebillno不能为空!");
        }
        if (StringUtils.isEmpty(publicReqBill.getExpensetype())) {
            throw new KDBizException("参数expensetype不能为空!");
        }
        if (StringUtils.isEmpty(publicReqBill.getDescription())) {
            throw new KDBizException("参数description不能为空!");
        }
        if (StringUtils.isEmpty(publicReqBill.getSourcesysbillid())) {
            throw new KDBizException("参数sourcesysbillid不能为空!");
        }

        if (StringUtils.isEmpty(publicReqBill.getRequestor())) {
            throw new KDBizException("参数requestor不能为空");
        }
        if (StringUtils.isEmpty(publicReqBill.getExpensedatestart())) {
            throw new KDBizException("参数expensedatestart不能为空");
        }
        if (StringUtils.isEmpty(publicReqBill.getExpensedateend())) {
            throw new KDBizException("参数expensedateend不能为空");
        }
        if (publicReqBill.getAttachment() == null) {
            throw new KDBizException("参数attachment不能为空");
        }

    }

    /**
     * The single form id used for loading, saving and attachments; it must equal the push target
     * entity number.
     */
    private String getFormBillId() {
        return "er_publicreimbursebill";
    }
}
