/*
 * Creates or updates supplier records (form "bd_supplier") from a list posted to a web API, and
 * reports one outcome per input record. The existing suppliers are first loaded in one query by
 * their numbers and kept in a map, so each request record either updates its loaded object or
 * starts a new one. Each record is then checked, its header fields and references are filled, and
 * its linkman, bank and group entry rows are synced by a key field. Each record is saved on its
 * own. A bad record adds an error entry and the loop goes on; only an error thrown outside the
 * per-record handling fails the whole call.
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

import kq.di.webapi.v2.bd.model.supplier.SupplierBankEntryModel;
import kq.di.webapi.v2.bd.model.supplier.SupplierGroupstandardEntryModel;
import kq.di.webapi.v2.bd.model.supplier.SupplierLinkmanEntryModel;
import kq.di.webapi.v2.bd.model.supplier.SupplierReqModel;
import kq.di.webapi.v2.bd.model.supplier.SupplierRespModel;
import kq.di.webapi.v2.constants.KQBizApiConstants;
import kq.di.webapi.v2.util.DynamicObjectUtil;
import kq.di.webapi.v2.util.ObjectValueUtil;

/**
 * Exposed as an API controller; instances keep no state of their own, since all working data lives
 * in locals of save and the logger is static.
 */
@ApiController(value = "kq_supplier", desc = "KQ_生成供应商")
public class SupplierSaveApiService implements Serializable {

    /**
     * Shared by all instances; used to log the incoming record count and the stack trace of every
     * caught exception.
     */
    private static Log logger = LogFactory.getLog(SupplierSaveApiService.class);


    /**
     * Saves each supplier on its own and returns success with per-record results, even when some
     * or all records fail. A failure response is returned only when something throws outside the
     * per-record try. Each record adds exactly one map to the result list, in request order. The
     * map's key is the supplier number, or an empty string when the number is missing, and its
     * value is either the saved primary key or an error message.
     */
    @ApiPostMapping("/saveSupplier")
    public CustomApiResult<SupplierRespModel> save(@ApiParam(value = "供应商参数，List表示支持传入多个供应商，SupplierRespModel代表一个供应商") @NotEmpty List<SupplierReqModel> supplierList) {
        CustomApiResult<SupplierRespModel> apiResult = null;
        SupplierRespModel respModel = new SupplierRespModel();

        //存放每个参数的处理结果信息
        List<Map<String,Object>> retList = new ArrayList<>();
        // In a normal return, successCount plus failCount equals allSize, because every record
        // path increments exactly one of them.
        int successCount = 0;
        int failCount = 0;
        int allSize = supplierList.size();
        try{
            logger.info("@@@@SupplierSaveApiService.save() incoming data record size:" + allSize);

            //收集参数中非空的供应商编码
            Set<String> numberSet = new HashSet<>();
            // Only non-empty numbers go into the set, so records without a number never reach the
            // query, and duplicate numbers in the request collapse to one lookup.
            for(int i = 0,size = supplierList.size(); i < size; i++ ){
                SupplierReqModel reqModel = supplierList.get(i);
                String number = reqModel.getNumber();
                if(!StringUtils.isEmpty(number)){
                    numberSet.add(number);
                }
            }
            // An empty list skips all work and still returns success with zero counts and an empty
            // result list. The query is also skipped when no record has a number, which avoids an
            // "in" filter with no values.
            if(allSize > 0){
                //根据字段名称，构建要查询的单据的字段
                String selectProperties = ObjectValueUtil.getAllFields(getFormBillId());
                //根据number查询单据信息
                DynamicObject[] dynamicObjects = numberSet.isEmpty() ? new DynamicObject[0] : BusinessDataServiceHelper.load(getFormBillId(), selectProperties,
                        new QFilter[] { new QFilter("number", "in", numberSet) });
                // Keyed by number, so if the query returned two rows with the same number, the
                // later one in array order would replace the earlier one.
                Map<String, DynamicObject> dynMap = new HashMap<>();
                for(int i = 0, size = dynamicObjects.length; i < size; i++ ) {
                    DynamicObject dynObj = dynamicObjects[i];
                    if(dynObj != null){
                        dynMap.put(dynObj.getString("number"), dynObj);
                    }
                }


                Map<String,Object> retMap = null;
                supplierLoop:
                for(int i = 0, size = supplierList.size(); i < size; i++ ){
                    SupplierReqModel reqModel = supplierList.get(i);
                    String number = reqModel.getNumber();

                    // Any exception in this block is caught for this record only, so one bad
                    // record never stops the ones after it.
                    try{
                        // Checks run in the order number, name, type, and only the first failing
                        // one is reported. A record without a number is reported under an
                        // empty-string key, because there is no number to use.
                        if(StringUtils.isEmpty(number)){
                            retMap = new HashMap<>();
                            retMap.put("", "参数number不能为空!");
                            retList.add(retMap);
                            failCount++;
                            continue;
                        }
                        if(StringUtils.isEmpty(reqModel.getName())){
                            retMap = new HashMap<>();
                            retMap.put(number,"参数name不能为空!");
                            retList.add(retMap);
                            failCount++;
                            continue;
                        }

                        if(StringUtils.isEmpty(reqModel.getType())){
                            retMap = new HashMap<>();
                            retMap.put(number,"参数type不能为空!");
                            retList.add(retMap);
                            failCount++;
                            continue;
                        }

                        //判断供应商在系统中是否存在
                        boolean isAddNew = true;
                        DynamicObject bill = null;
                        // An existing supplier is updated on the same object the query loaded. If
                        // the same number appears twice in the request, both records edit and save
                        // that one shared object. A record skipped part-way keeps the fields
                        // already set on it, and a later record with the same number starts from
                        // those values. New suppliers get a fresh object on every iteration.
                        if(dynMap.containsKey(number)){
                            bill = dynMap.get(number);
                            isAddNew = false;
                        }else{
                            //不存在，则创建新单据
                            bill = BusinessDataServiceHelper.newDynamicObject(this.getFormBillId());
                        }

                        //设置供应商基础信息
                        bill.set("number", reqModel.getNumber());
                        // Header fields are written straight from the request with no null check,
                        // so on an update an omitted optional value overwrites what was stored.
                        bill.set("name", reqModel.getName());
                        bill.set("simplename", reqModel.getSimplename());
                        // This fixed value is written on every create and update, whatever the
                        // request contains.
                        bill.set("bizfunction", ",1,2,3,4,");
                        bill.set("type", reqModel.getType());

                        //默认主数据组织
                        DynamicObject createorgD = DynamicObjectUtil.getDynamicObjectByNumber("bos_org", KQBizApiConstants.CU);
                        // The creating organisation is looked up on every record from a fixed
                        // constant, and the result is set without a null check.
                        bill.set("createorg", createorgD);

                        bill.set("societycreditcode", reqModel.getSocietycreditcode());
                        // The same request value fills both the social credit code and the tax
                        // registration number.
                        bill.set("tx_register_no", reqModel.getSocietycreditcode());


                        bill.set("artificialperson", reqModel.getArtificialperson());


                        bill.set("regcapital", reqModel.getRegcapital());
                        bill.set("businessterm", reqModel.getBusinessterm());
                        bill.set("businessscope", reqModel.getBusinessscope());

                        // Created per record and used for both date fields, so a date string must
                        // follow the year-month-day pattern. SimpleDateFormat is lenient by
                        // default, so an out-of-range month or day rolls over instead of failing.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        if(!StringUtils.isEmpty(reqModel.getEstablishdate())){
                            String establishdate = reqModel.getEstablishdate();
                            // A string that cannot be parsed throws ParseException. The catch
                            // below records its message as this record's failure.
                            Date establishdateF = sdf.parse(establishdate);
                            bill.set("establishdate", establishdateF);
                        }else{
                            // With no establishment date in the request, the current time is
                            // stored, and on an update this replaces the stored date.
                            bill.set("establishdate", new Date());
                        }


                        bill.set("linkman", reqModel.getLinkman());
                        bill.set("bizpartner_phone", reqModel.getBizpartner_phone());
                        bill.set("bizpartner_fax", reqModel.getBizpartner_fax());
                        bill.set("url", reqModel.getUrl());
                        bill.set("postal_code", reqModel.getPostal_code());

                        bill.set("bizpartner_address", reqModel.getBizpartner_address());

                        //个人，增加身份证号字段
                        if(reqModel.getType().equals("4")){
                            // Type is already known to be non-empty here, so equals cannot throw.
                            // For type "4" the credit code value is also stored as the ID number.
                            bill.set("idno", reqModel.getSocietycreditcode());
                        }

                        //采购员
                        String purchaseridNumber = reqModel.getPurchaserid();
                        // References are given by number and looked up here. An empty value leaves
                        // the field as it is, while a number that does not exist fails the whole
                        // record before anything is saved.
                        if(!StringUtils.isEmpty(purchaseridNumber)){
                            DynamicObject purchaseridD = DynamicObjectUtil.getDynamicObjectByNumber("bos_user", purchaseridNumber);
                            if(purchaseridD != null){
                                bill.set("purchaserid", purchaseridD);
                            }else{
                                retMap = new HashMap<>();
                                retMap.put(number,"参数purchaserid[" + purchaseridNumber + "]在系统中不存在，请检查数据!");
                                retList.add(retMap);
                                failCount++;
                                continue;
                            }
                        }


                        String purchasedeptidNumber = reqModel.getPurchasedeptid();
                        // Same rule as the purchaser: the department number is looked up among
                        // organisations, and an unknown number rejects the record.
                        if(!StringUtils.isEmpty(purchasedeptidNumber)){
                            DynamicObject purchasedeptidD = DynamicObjectUtil.getDynamicObjectByNumber("bos_org", purchasedeptidNumber);
                            if(purchasedeptidD != null){
                                bill.set("purchasedeptid", purchasedeptidD);
                            }else{
                                retMap = new HashMap<>();
                                retMap.put(number,"参数purchasedeptid[" + purchasedeptidNumber + "]在系统中不存在，请检查数据!");
                                retList.add(retMap);
                                failCount++;
                                continue;
                            }
                        }

                        //结算币别
                        String settlementcyidNumber = reqModel.getSettlementcyid();
                        // Same rule for the settlement currency: an empty value is skipped, and an
                        // unknown number rejects the record.
                        if(!StringUtils.isEmpty(settlementcyidNumber)){
                            DynamicObject settlementcyidD = DynamicObjectUtil.getDynamicObjectByNumber("bd_currency", settlementcyidNumber);
                            if(settlementcyidD != null){
                                bill.set("settlementcyid", settlementcyidD);
                            }else{
                                retMap = new HashMap<>();
                                retMap.put(number,"参数settlementcyid[" + settlementcyidNumber + "]在系统中不存在，请检查数据!");
                                retList.add(retMap);
                                failCount++;
                                continue;

                            }
                        }

                        bill.set("mallstatus", reqModel.getMallstatus());

                        String malldate = reqModel.getMalldate();
                        if(StringUtils.isNotEmpty(malldate)){
                            // Unlike the establishment date, a missing mall date leaves any stored
                            // value untouched instead of defaulting to now.
                            Date malldateF = sdf.parse(malldate);
                            bill.set("malldate", malldateF);
                        }

                        bill.set("issuppcolla", reqModel.getIssuppcolla());
                        bill.set("enablevmi", reqModel.getEnablevmi());
                        bill.set("purchasehold", reqModel.getPurchasehold());

                        // Only an existing supplier can be disabled. An enable value of "0" gives
                        // enable "0" with status "A", and any other value, including null, gives
                        // "1" with "C". New suppliers always get "1" and "C", whatever enable
                        // says.
                        if(!isAddNew){
                            String enable = reqModel.getEnable();//0-禁用
                            if(enable != null && enable.equals("0")){
                                bill.set("enable", "0");
                                bill.set("status", "A");
                            }else{
                                bill.set("enable", "1");
                                bill.set("status", "C");
                            }

                        }else{
                            //默认启用
                            bill.set("enable", "1");
                            bill.set("status", "C");
                        }
                        // The creator is set to the calling user on every save, including updates
                        // of existing suppliers, and the control strategy is fixed to "5".
                        bill.set("creator", RequestContext.get().getCurrUserId());
                        bill.set("ctrlstrategy", "5");

                        //联系人
                        List<SupplierLinkmanEntryModel> linkmanEntrys = reqModel.getLinkmanEntrys();
                        // Linkman rows are synced by phone: a matching row is updated, an
                        // unmatched one is appended, and removeEntry afterwards is given the set
                        // of phones sent in this request.
                        DynamicObjectCollection linkmanColl = bill.getDynamicObjectCollection("entry_linkman");
                        Set<String> linkmanNumberSet = new HashSet<>();//参数里联系人手机合集
                        // The request's entry list is used with no null check, so a null list
                        // throws here and the record is reported through the catch below.
                        for(int j = 0, len = linkmanEntrys.size();j < len; j++ ){
                            SupplierLinkmanEntryModel linkmanEntryModel = linkmanEntrys.get(j);
                            String phone = linkmanEntryModel.getPhone();//手机
                            // The phone is added even when it is null or empty, so such values can
                            // end up in the key set passed to removeEntry.
                            linkmanNumberSet.add(phone);

                            boolean isAddEntry = false;
                            DynamicObject item = null;
                            // A linkman without a phone is never matched, so it always becomes a
                            // new row.
                            if(!StringUtils.isEmpty(phone)){
                                item  = DynamicObjectUtil.getEntryDynamicObjectByField(linkmanColl, "phone", phone, false);
                            }
                            //如果为空，则新增
                            if(item == null){
                                item = linkmanColl.addNew();
                                isAddEntry = true;
                            }


                            item.set("familyname",linkmanEntryModel.getFamilyname());
                            item.set("givenname",linkmanEntryModel.getGivenname());
                            item.set("middlename",linkmanEntryModel.getMiddlename());
                            item.set("alias",linkmanEntryModel.getAlias());
                            item.set("contactperson",linkmanEntryModel.getContactperson());
                            item.set("contactpersonpost",linkmanEntryModel.getContactpersonpost());
                            item.set("phonecode",linkmanEntryModel.getPhonecode());
                            item.set("phone",linkmanEntryModel.getPhone());

                            item.set("fax",linkmanEntryModel.getFax());
                            item.set("email",linkmanEntryModel.getEmail());
                            item.set("isdefault_linkman", linkmanEntryModel.getIsdefault_linkman());

                            item.set("role",linkmanEntryModel.getRole());

                        }
                        //对已有的单据体，如果传入的数据没有则删除
                        DynamicObjectUtil.removeEntry(linkmanColl, linkmanNumberSet, "phone", false);

                        //银行信息
                        List<SupplierBankEntryModel> bankEntrys = reqModel.getBankEntrys();
                        // Bank rows use the same sync pattern as linkmen, keyed by bank account
                        // instead of phone.
                        DynamicObjectCollection bankColl = bill.getDynamicObjectCollection("entry_bank");
                        Set<String> bankNumberSet = new HashSet<>();//参数里银行账号合集
                        for(int j = 0, len = bankEntrys.size();j < len; j++ ){
                            SupplierBankEntryModel bankEntryModel = bankEntrys.get(j);
                            String bankaccount = bankEntryModel.getBankaccount();

                            bankNumberSet.add(bankaccount);

                            boolean isAddEntry = false;
                            DynamicObject item = null;
                            if(!StringUtils.isEmpty(bankaccount)){
                                item  = DynamicObjectUtil.getEntryDynamicObjectByField(bankColl, "bankaccount", bankaccount, false);
                            }
                            //如果为空，则新增
                            if(item == null){
                                item = bankColl.addNew();
                                isAddEntry = true;
                            }

                            item.set("bankaccount", bankEntryModel.getBankaccount());
                            item.set("accountname", bankEntryModel.getAccountname());

                            item.set("iban", bankEntryModel.getIban());

                            String bankNumber = bankEntryModel.getBank();
                            // An unknown bank, currency or settlement number abandons the whole
                            // supplier through the labelled continue, not just this row. Rows
                            // already added or changed stay on the unsaved object.
                            if(!StringUtils.isEmpty(bankNumber)) {
                                DynamicObject bankD = DynamicObjectUtil.getDynamicObjectByNumber("bd_bebank", bankNumber);
                                if (bankD != null) {
                                    item.set("bank", bankD);
                                }else{
                                    retMap = new HashMap<>();
                                    retMap.put(number, "参数bank[" + bankNumber + "]在系统中不存在，请检查数据!");
                                    retList.add(retMap);
                                    failCount++;
                                    continue supplierLoop;
                                }
                            }

                            String currencyNumber = bankEntryModel.getCurrency();
                            if(!StringUtils.isEmpty(currencyNumber)){
                                DynamicObject currencyDO = DynamicObjectUtil.getDynamicObjectByNumber("bd_currency", currencyNumber);
                                if(currencyDO != null){
                                    item.set("currency", currencyDO);
                                }else{
                                    retMap = new HashMap<>();
                                    retMap.put(number,"参数currency[" + currencyNumber + "]在系统中不存在，请检查数据!");
                                    retList.add(retMap);
                                    failCount++;
                                    continue supplierLoop;
                                }
                            }else{
                                //默认为人民币
                                DynamicObject currencyD = DynamicObjectUtil.getDynamicObjectByNumber("bd_currency", "CNY");
                                // With no currency in the request, the row defaults to the "CNY"
                                // currency record. This lookup result is set without a null check.
                                item.set("currency", currencyD);
                            }
                            item.set("isdefault_bank",bankEntryModel.getIsdefault_bank());
                            item.set("bankaccounttype", bankEntryModel.getBankaccounttype());

                            String settlmentNumber = bankEntryModel.getSettlment();
                            if(!StringUtils.isEmpty(settlmentNumber)){
                                DynamicObject settlmentD = DynamicObjectUtil.getDynamicObjectByNumber("bd_settlementtype", settlmentNumber);
                                if(settlmentD != null){
                                    item.set("settlment", settlmentD);
                                }else{
                                    retMap = new HashMap<>();
                                    retMap.put(number,"参数settlment[" + settlmentNumber + "]在系统中不存在，请检查数据!");
                                    retList.add(retMap);
                                    failCount++;
                                    continue supplierLoop;

                                }
                            }

                            // An empty commission bearer defaults to "1"; any other value is
                            // passed through unchanged.
                            if(StringUtils.isEmpty( bankEntryModel.getCommissionbearer())){
                                item.set("commissionbearer", "1");//未传入时默认为1
                            }else{
                                item.set("commissionbearer", bankEntryModel.getCommissionbearer());
                            }
                            item.set("liquidationparam", bankEntryModel.getLiquidationparam());
                            item.set("agentbankaccount", bankEntryModel.getAgentbankaccount());

                        }
                        //对已有的单据体，如果传入的数据没有则删除
                        DynamicObjectUtil.removeEntry(bankColl, bankNumberSet, "bankaccount", false);


                        //供应商分类
                        List<SupplierGroupstandardEntryModel> groupstandardEntrys = reqModel.getGroupstandardEntrys();
                        DynamicObjectCollection groupstandardColl = bill.getDynamicObjectCollection("entry_groupstandard");
                        Set<String> groupstandardNumberSet = new HashSet<>();//参数里非空分类编码合集
                        for(int j = 0, len = groupstandardEntrys.size();j < len; j++ ){
                            SupplierGroupstandardEntryModel groupstandardModel = groupstandardEntrys.get(j);

                            String groupId = groupstandardModel.getGroupid();
                            // Unlike linkmen and banks, a group entry without a group id fails the
                            // whole supplier rather than being added as a new row.
                            if(StringUtils.isEmpty(groupId)){
                                retMap = new HashMap<>();
                                retMap.put(number, "参数groupid不能为空!");
                                retList.add(retMap);
                                failCount++;
                                continue supplierLoop;
                            }else{
                                groupstandardNumberSet.add(groupId);
                                boolean isAddEntry = false;
                                DynamicObject item = null;
                                if(!StringUtils.isEmpty(groupId)){
                                    // The group lookup passes true as its last argument, where the
                                    // linkman and bank lookups pass false, and the removeEntry
                                    // call below does the same.
                                    item  = DynamicObjectUtil.getEntryDynamicObjectByField(groupstandardColl, "groupid", groupId, true);
                                }
                                //如果为空，则新增
                                if(item == null){
                                    item = groupstandardColl.addNew();
                                    isAddEntry = true;
                                }
                                if(!StringUtils.isEmpty(groupId)){
                                    DynamicObject groupD = DynamicObjectUtil.getDynamicObjectByNumber("bd_suppliergroup", groupId);
                                    if (groupD != null) {
                                        // The standard is not taken from the request; it is copied
                                        // from the group record that was found, so every group row
                                        // carries its group's own standard.
                                        DynamicObject standardidD = groupD.getDynamicObject("standard");
                                        item.set("groupid", groupD);
                                        item.set("standardid", standardidD);

                                    }else{
                                        retMap = new HashMap<>();
                                        retMap.put(number, "参数groupid[" + groupId + "]在系统中不存在，请检查数据!");
                                        retList.add(retMap);
                                        failCount++;
                                        continue supplierLoop;
                                    }
                                }
                            }
                        }
                        //对已有的单据体，如果传入的数据没有则删除
                        DynamicObjectUtil.removeEntry(groupstandardColl, groupstandardNumberSet, "groupid", true);


                        // Each supplier is saved in its own operation call, so a failed save
                        // affects only this record and never rolls back earlier ones.
                        OperationResult saveResult = OperationServiceHelper.executeOperate("save",
                                this.getFormBillId(), new DynamicObject[] {bill }, OperateOption.create());
                        // The error text joins the result message and the collected error or
                        // validation details, appending each only when it is present.
                        if (!saveResult.isSuccess()) {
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
                        }else{
                            // Only one bill is passed to the save, so the first success id is this
                            // supplier's primary key.
                            List<Object> successPkIds = saveResult.getSuccessPkIds();
                            retMap = new HashMap<>();
                            retMap.put(number, successPkIds.get(0));
                            retList.add(retMap);
                            successCount++;
                        }
                    }catch(Exception e){
                        // Catches Exception only. An Error thrown inside the record handling
                        // passes through to the outer catch, which discards every result gathered
                        // so far.
                        logger.error("@@@@SupplierSaveApiService exception:",e);
                        retMap = new HashMap<>();
                        retMap.put(number, e.getMessage());
                        retList.add(retMap);
                        failCount++;
                    }
                }

            }
        }catch(Throwable e){
            // The whole request fails with code "6789" and the exception message, and per-record
            // results already collected are not returned.
            logger.error("@@@@SupplierSaveApiService exception:",e);
            apiResult = CustomApiResult.fail("6789",e.getMessage());
            return apiResult;
        }

        // Suppose three records come in: A exists, B is new and C has no name. The query returns
        // only A, C fails the name check, and A and B save. The result list is then {A: id}, {B:
        // id}, {C: message}, with successCount 2 and failCount 1.
        respModel.setFailCount(failCount);
        respModel.setSuccessCount(successCount);
        respModel.setResult(retList);

        apiResult = CustomApiResult.success(respModel);
        return apiResult;
    }


    /**
     * Returns the single form id that the query, the new-object call and the save operation all
     * use, so changing it moves all three together.
     */
    private String getFormBillId(){
       return "bd_supplier";
    }


}
