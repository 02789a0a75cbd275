/*
 * Web API that receives a batch of cash flow items and applies each to kq_cashflowmiddlebill as an
 * insert, an amount update or a delete, matched by billno. getCashFlowObjMap loads the existing
 * records for all incoming bill numbers in one query. The loop then sorts each item into save,
 * update or delete lists and records per-item results in CashFlowResultData, and the lists are
 * written after the loop. For new items, specialHandle maps the organisation to a budget entity
 * member, and subject mapping tables supply the account member and expense item.
 */
package kq.webapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.validation.Valid;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import kq.webapi.enums.ApiErrorEnum;
import kq.webapi.model.CashFlowAddVo;
import kq.webapi.model.CashFlowResultData;

/**
 * 现金流量表接口数据转换
 */

@ApiController(value="CashFlowApiController", desc="现金流量表接口")
@ApiMapping("/")
public class CashFlowApiController {

    private static final Log logger = LogFactory.getLog(CashFlowApiController.class);
    /**
     * 现金流量中间表
     */
    private static final String KQ_CASHFLOWMIDDLEBILL = "kq_cashflowmiddlebill";

    /**
     * WebApi: 现金流量表通用接口（新增 修改 删除）
     * @param data 入参数据
     * @return CustomApiResult<CashFlowResultData>
     */
    @ApiPostMapping(value = "/syncCashFlowData", desc = "现金流量表数据新增")
    public CustomApiResult<CashFlowResultData> syncCashFlowData(@Valid @ApiParam("入参") List<CashFlowAddVo> data){
        // A null or empty list is rejected with error 1000 before any query runs.
        if (data == null || data.isEmpty()) {
            return CustomApiResult.fail(ApiErrorEnum.APIERROR_1000.getErrorCode().getCode(), ApiErrorEnum.APIERROR_1000.getErrorCode().getMessage());
        }
        try {
            Map<String,DynamicObject> cashFlowObjMap = getCashFlowObjMap(data);
            CashFlowResultData cashFlowResultData = new CashFlowResultData();
            List<DynamicObject> dyObjSaves = new ArrayList<>();
            List<DynamicObject> dyObjUpdate = new ArrayList<>();
            List<Long> deleteIds = new ArrayList<>();
            // Every item is looked up in the map built once before the loop. So two items with the
            // same new billno both take the insert path, and two with an existing billno act on
            // the same loaded object.
            for (CashFlowAddVo cashFlowAddVo:data) {
                String billno = cashFlowAddVo.getBillno();
                CashFlowResultData.DataItem dataItem = new CashFlowResultData.DataItem(billno);
                DynamicObject dynamicObject = cashFlowObjMap.get(billno);
                if (dynamicObject != null){
                    // Only delete equal to 1 deletes. Null or any other value updates kq_amount
                    // alone; for example, delete=0 with amount 500 sets kq_amount to 500 and
                    // leaves the other stored fields unchanged.
                    if (cashFlowAddVo.getDelete() != null){
                        if (cashFlowAddVo.getDelete().equals(1)){
                            // The id is only collected here and removed in one call after the
                            // loop, so the item is reported as deleted before the delete runs.
                            deleteIds.add(dynamicObject.getLong("id"));
                            cashFlowResultData.deleteSuccessItem(dataItem);
                            continue;
                        }
                    }
                    dynamicObject.set("kq_amount",cashFlowAddVo.getAmount());
                    cashFlowResultData.updateSuccessItem(dataItem);
                    dyObjUpdate.add(dynamicObject);
                }else {
                    // A delete request for a billno that is not stored is reported as a delete
                    // failure, and nothing is created.
                    if (cashFlowAddVo.getDelete() != null){
                        if (cashFlowAddVo.getDelete().equals(1)){
                            dataItem.setMessage(String.format("需要执行删除的编号:%s：不存在",cashFlowAddVo.getBillno()));
                            cashFlowResultData.deleteFailureItem(dataItem);
                            continue;
                        }
                    }

                    dynamicObject = BusinessDataServiceHelper.newDynamicObject(KQ_CASHFLOWMIDDLEBILL);
                    dynamicObject.set("billstatus", "C");
                    dynamicObject.set("billno",billno);
                    dynamicObject.set("kq_bizdate",cashFlowAddVo.getBizDate());
                    dynamicObject.set("kq_budgettype",cashFlowAddVo.getBudgetType());
                    dynamicObject.set("kq_remark",cashFlowAddVo.getRemark());
                    dynamicObject.set("kq_source",cashFlowAddVo.getSource());
                    //预算组织
                    DynamicObject budgetOrgObj = BusinessDataServiceHelper.loadSingleFromCache("bos_adminorg", "id,number,name",new QFilter("number", "=", cashFlowAddVo.getOrg()).toArray());
                    // A missing organisation does not reject the item. Instead kq_remark is
                    // replaced by a message built from the org number and the incoming remark, and
                    // kq_org is later set to null.
                    if (budgetOrgObj == null){
                        dynamicObject.set("kq_remark", String.format("组织编号[%s],组织名称[%s]不存在", cashFlowAddVo.getOrg(), cashFlowAddVo.getRemark()));
                    }
                    Object subject = cashFlowAddVo.getSubject();
                    String filterField = "kq_accountmembertree.number";
                    //如果是新视窗，subject值是长整型
                    if (StringUtils.equals("XSC",cashFlowAddVo.getSource())){
                        filterField = "kq_accountmembertree.kq_sourceid";
                        try {
                            subject = Long.valueOf((String) subject);
                        } catch (Exception ex){
                            dataItem.setMessage(String.format("新视窗系统传输的科目信息[%s]需要长整型",cashFlowAddVo.getSubject()));
                            cashFlowResultData.addFailureItem(dataItem);
                            continue;
                        }
                    }
                    // The two filters start out identical but grow apart. supholdFilter always
                    // gains the budget type, while qFilter gains an org-duty condition only for
                    // SHR.
                    QFilter qFilter = new QFilter(filterField, "=",subject);
                    QFilter supholdFilter = new QFilter(filterField, "=",subject);
                    // specialHandle must run before the next line, because kq_entitymembertree is
                    // read from what it sets.
                    specialHandle(budgetOrgObj, dynamicObject);
                    DynamicObject kqEntitymembertree = dynamicObject.getDynamicObject("kq_entitymembertree");
                    // For SHR the duty is the property value whose property number is ysbzfafp on
                    // the matching epm_entitymembertree. If no entry matches, propertyValueId
                    // stays 0 and the filter requires kq_orgduty.id = 0.
                    if (StringUtils.equals("SHR",cashFlowAddVo.getSource())){
                        if (kqEntitymembertree != null){
                            DynamicObject orgDutyrelation = BusinessDataServiceHelper.loadSingleFromCache("epm_entitymembertree", "id,propertyentry,propertyvalue",new QFilter("number", "=", kqEntitymembertree.getString("number")).toArray());
                            if (orgDutyrelation != null){
                                long propertyValueId = 0L;
                                DynamicObjectCollection propertyValueEntity = orgDutyrelation.getDynamicObjectCollection("propertyentry");
                                for (DynamicObject valueObj : propertyValueEntity) {
                                    DynamicObject propertyvalue = valueObj.getDynamicObject("propertyvalue");
                                    DynamicObject property = propertyvalue.getDynamicObject("property");
                                    if (property != null && "ysbzfafp".equals(property.getString("number"))) {
                                        propertyValueId = propertyvalue.getLong("id");
                                        break;
                                    }
                                }
                                qFilter.and("kq_orgduty.id","=",propertyValueId);
                            }
                        }
                    }
                    DynamicObject tpsubjectsup = null;
                    supholdFilter.and("kq_budgettype", "=", cashFlowAddVo.getBudgetType());
                    // A kq_tpsubjectsuphold match by subject and budget type takes precedence.
                    // Only when it finds nothing is kq_budgetsubjectso queried with qFilter, and
                    // both branches set kq_amount the same way.
                    DynamicObject tpsubjectsuphold = BusinessDataServiceHelper.loadSingleFromCache("kq_tpsubjectsuphold", "kq_accountmembertree,kq_expenseitemedit",supholdFilter.toArray());
                    if (tpsubjectsuphold == null){
                        tpsubjectsup = BusinessDataServiceHelper.loadSingleFromCache("kq_budgetsubjectso", "kq_accountmembertree,kq_expenseitemedit",qFilter.toArray());
                        dynamicObject.set("kq_amount", cashFlowAddVo.getAmount());
                    }else {
                        tpsubjectsup = BusinessDataServiceHelper.loadSingleFromCache("kq_tpsubjectsuphold", "kq_accountmembertree,kq_expenseitemedit",supholdFilter.toArray());
                        dynamicObject.set("kq_amount", cashFlowAddVo.getAmount());
                    }
                    //不能映射预算科目，则需要自动记录传输的集成科目信息
                    if (tpsubjectsup == null){
                        //同步科目基础资料有该科目则取该科目：新视窗按源头id查找，其他按编码查找
                        DynamicObject accountmembertree = null;
                        // With no mapping, the raw subject is looked up in kq_subjectssync: by
                        // kq_sourceid for XSC, already converted to Long, and by number otherwise.
                        // If that also finds nothing, kq_accountmembertree is set to null.
                        if (StringUtils.equals("XSC",cashFlowAddVo.getSource())){
                            accountmembertree = BusinessDataServiceHelper.loadSingleFromCache("kq_subjectssync", "id", new QFilter("kq_sourceid", "=",subject).toArray());
                        }else {
                            accountmembertree = BusinessDataServiceHelper.loadSingleFromCache("kq_subjectssync", "id", new QFilter("number", "=",subject).toArray());
                        }
                        dynamicObject.set("kq_accountmembertree",accountmembertree);
                    }
                    // kq_org is set after the lookups and is null when the organisation was not
                    // found.
                    dynamicObject.set("kq_org",budgetOrgObj);
                    if (tpsubjectsup != null){
                        // A matched mapping row supplies both the expense item and the account
                        // member, replacing the value set in the fallback branch.
                        dynamicObject.set("kq_expenseitemedit",tpsubjectsup.get("kq_expenseitemedit"));
                        dynamicObject.set("kq_accountmembertree",tpsubjectsup.get("kq_accountmembertree"));
                    }
                    dyObjSaves.add(dynamicObject);
                    // The item is reported as added when it is queued, before the save below runs.
                    cashFlowResultData.addSuccessItem(dataItem);
                }


            }
            // Inserts are written first, then updates, then deletes. An exception in any of them
            // returns error 999 and discards the per-item results gathered above.
            Object[] save =SaveServiceHelper.save(dyObjSaves.toArray(new DynamicObject[0]));
            SaveServiceHelper.update(dyObjUpdate.toArray(new DynamicObject[0]));
            // The delete call runs even when deleteIds is empty, and its return value is only
            // logged.
            int delete = DeleteServiceHelper.delete(KQ_CASHFLOWMIDDLEBILL,new QFilter("id","in",deleteIds).toArray());
            logger.info("执行保存的返回结果：{},执行删除的返回结果：{}",save,delete);
            return CustomApiResult.success(cashFlowResultData);
        }catch (Exception e){
            logger.error("现金流量接口异常",e);
            // The exception message becomes the error text returned to the caller.
            return CustomApiResult.fail(ApiErrorEnum.APIERROR_999.getErrorCode().getCode(),e.getMessage());
        }
    }

    /**
     * 特殊处理
     * @param budgetOrgObj 预算组织对象
     * @param dynamicObject 现金流量中间数据
     */
    private void specialHandle(DynamicObject budgetOrgObj, DynamicObject dynamicObject) {
        // Fills kq_entitymembertree in priority order: first the kq_budgetorg configuration row
        // for the org id, then an epm_entitymembertree whose shownumber equals the org number. A
        // null organisation does nothing, so the remark the caller already wrote is kept.
        if (budgetOrgObj == null){
            return;
        }
        //借助于预算参数中配置预算组织数据
        DynamicObject budgetOrgConfig = BusinessDataServiceHelper.loadSingleFromCache("kq_budgetorg","id,kq_budgetorgnumber", new QFilter("kq_org.id","=",budgetOrgObj.getLong("id")).toArray());
        if (budgetOrgConfig != null){
            dynamicObject.set("kq_entitymembertree",budgetOrgConfig.getDynamicObject("kq_budgetorgnumber"));
            return;
        }
        //按组织编码匹配体系成员
        DynamicObject entityMembertreeObj = BusinessDataServiceHelper.loadSingleFromCache("epm_entitymembertree", "id,number", new QFilter("shownumber", "=", budgetOrgObj.getString("number")).toArray());
        if (entityMembertreeObj != null){
            dynamicObject.set("kq_entitymembertree",entityMembertreeObj);
            return;
        }
        // When neither lookup matches, the member stays unset and this remark overwrites any
        // earlier one, including the incoming kq_remark.
        dynamicObject.set("kq_remark",String.format("组织编号[%s],组织名称:[%s]映射预算组织不存在", budgetOrgObj.getString("number"), budgetOrgObj.getString("name")));
    }

    /**
     * 更新，删除检索命中数据
     * @param data 输入参数
     * @return Map<String,DynamicObject>
     */
    private Map<String,DynamicObject> getCashFlowObjMap(List<CashFlowAddVo> data){
        // Collectors.toMap throws IllegalStateException on a duplicate key. So two stored records
        // sharing one billno make the whole request fail with error 999.
        List<String> billnos = data.stream().map(CashFlowAddVo::getBillno).collect(Collectors.toList());
        DynamicObject[] cashflowObjs = BusinessDataServiceHelper.load(KQ_CASHFLOWMIDDLEBILL,"billno,kq_org,kq_budgetorgnumber,kq_expenseitemedit,kq_accountmembertree,kq_bizdate,kq_amount,kq_budgettype,kq_remark", new QFilter("billno", QCP.in, billnos).toArray());
        return Arrays.stream(cashflowObjs).collect(Collectors.toMap(o -> o.getString("billno"), o->o));
    }

}
