/*
 * Exposes a POST endpoint that creates or updates a batch of administrative organizations and
 * reports an outcome for each record. It first gathers every requested number and parent number,
 * loads the matching bos_adminorg records in one query and caches them by number. Each request is
 * then validated, turned into an OrgParam and saved through OrgUnitServiceHelper.addOrUpdate; when
 * an existing organization's requested freeze flag differs from its current state, it is frozen or
 * unfrozen first and saved afterwards. Records fail one by one into the result list, and only an
 * error outside the per-record handling makes the whole call fail.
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

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.util.StringUtils;

import kq.di.webapi.v2.bd.model.adminorg.AdminOrgReqModel;
import kq.di.webapi.v2.bd.model.adminorg.AdminOrgRespModel;
import kq.di.webapi.v2.util.DynamicObjectUtil;
import kq.di.webapi.v2.util.ObjectValueUtil;

/**
 * 行政组织保存接口
 */
@ApiController(value = "kq_adminorg", desc = "KQ_生成行政组织")
public class AdminOrgSaveApiService implements Serializable {

    private static Log logger = LogFactory.getLog(AdminOrgSaveApiService.class);

    /**
     * 批量保存行政组织
     */
    @ApiPostMapping("/saveAdminOrg")
    public CustomApiResult<AdminOrgRespModel> save(@ApiParam(value = "行政组织参数，List表示支持传入多个行政组织，AdminOrgReqModel代表一个行政组织") @NotEmpty List<AdminOrgReqModel> adminOrgList) {
        CustomApiResult<AdminOrgRespModel> apiResult = null;
        AdminOrgRespModel respModel = new AdminOrgRespModel();

        /**
         * 传回给接口的数据，每个元素以键值对表示，key表示传过来的具体某条记录的编号，value则表示单据保存的成功与否的信息
         */
        List<Map<String, Object>> retList = new ArrayList<>();


        /**
         * 单据保存时，成功的记录数，及失败的记录数
         */
        int successCount = 0;
        int failCount = 0;
        int allSize = adminOrgList.size();
        try {
            logger.info("@@@@AdminOrgSaveApiService.save() incoming data record size:" + allSize);
            // Sets drop duplicate numbers, so a number sent twice is queried only once.
            Set<String> numberSet = new HashSet<>();
            Set<String> pnumberSet = new HashSet<>();

            int size = adminOrgList.size();
            for (int i = 0; i < size; i++) {
                AdminOrgReqModel reqModel = adminOrgList.get(i);

                String number = reqModel.getNumber();
                if (!StringUtils.isEmpty(number)) {
                    numberSet.add(number);
                }

                String parentNumber = reqModel.getParent();
                if (!StringUtils.isEmpty(parentNumber)) {
                    pnumberSet.add(parentNumber);
                }
            }

            // When no request carries a number, nothing is loaded or processed and the response
            // reports zero successes, zero failures and an empty list.
            if (numberSet.size() > 0) {
                String selectProperties = ObjectValueUtil.getAllFields(getFormBillId());
                // 本级与上级编码一起查询
                numberSet.addAll(pnumberSet);
                // Numbers with no match are simply absent from the result, so a missing own number
                // later means create and a missing parent number means reject.
                DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(getFormBillId(), selectProperties, new QFilter[]{new QFilter("number", "in", numberSet)});

                // 利用Map缓存number对应的动态对象
                Map<String, DynamicObject> dynMap = new HashMap<>();
                DynamicObject dynObj = null;
                int loadedSize = dynamicObjects.length;
                for (int i = 0; i < loadedSize; i++) {
                    dynObj = dynamicObjects[i];
                    if (dynObj != null) {
                        // Keyed by number, so later lookups for both the record itself and its
                        // parent hit this map instead of the database.
                        dynMap.put(dynObj.getString("number"), dynObj);
                    }
                }

                Map<String, Object> retMap = null;
                int reqSize = adminOrgList.size();

                // Requests are handled in list order, and each new organization is cached after
                // saving, so a child sent in the same batch finds its parent only if the parent
                // comes earlier; for example, with [B with parent A, A] B is rejected, while [A,
                // B] succeeds.
                for (int i = 0; i < reqSize; i++) {
                    AdminOrgReqModel reqModel = adminOrgList.get(i);

                    String number = reqModel.getNumber();
                    try {

                        // With no number there is no key to report under, so the failure is stored
                        // under the empty-string key.
                        if (StringUtils.isEmpty(number)) {
                            retMap = new HashMap<>();
                            retMap.put("", "参数number不能为空!");
                            retList.add(retMap);
                            failCount++;
                            continue;
                        }

                        if (StringUtils.isEmpty(reqModel.getName())) {
                            retMap = new HashMap<>();
                            retMap.put(number, "参数name不能为空!");
                            retList.add(retMap);
                            failCount++;
                            continue;
                        }

                        List<OrgParam> paramList = new ArrayList<OrgParam>();
                        OrgParam param = new OrgParam();

                        // A cache hit means the organization already exists; setting its id makes
                        // addOrUpdate update it rather than create a new one.
                        boolean isAddNew = true;
                        DynamicObject bill = null;
                        if (dynMap.containsKey(number)) {
                            bill = dynMap.get(number);
                            param.setId(bill.getLong("id"));
                            isAddNew = false;
                        }

                        // 表示上级id
                        String parentNumber = reqModel.getParent();
                        // Parent id 0 is sent when no parent number is given.
                        param.setParentId(0L);

                        if (!StringUtils.isEmpty(parentNumber)) {
                            // 表示的上级不存在
                            if (!dynMap.containsKey(parentNumber)) {
                                retMap = new HashMap<>();
                                retMap.put(number, "参数parent[" + parentNumber + "]在系统中不存在，请检查数据!");
                                retList.add(retMap);
                                failCount++;
                                continue;
                            }
                            DynamicObject parentObj = dynMap.get(parentNumber);
                            param.setParentId(parentObj.getLong("id"));
                        }

                        // 主键编码
                        param.setNumber(reqModel.getNumber());
                        // 名称
                        param.setName(reqModel.getName());
                        // 责任类型
                        param.setDuty("01");

                        // 行政组织形态
                        String orgpattern = reqModel.getOrgpattern();
                        // A blank pattern falls back to the fixed default number; if the pattern
                        // lookup finds nothing, no pattern id is set and the save proceeds without
                        // one.
                        if (StringUtils.isEmpty(orgpattern)) {
                            orgpattern = "Orgform06";
                        }
                        DynamicObject orgpatternObj = DynamicObjectUtil.getDynamicObjectByNumber("bos_org_pattern", orgpattern);
                        if (orgpatternObj != null) {
                            param.setOrgPatternId(orgpatternObj.getLong("id"));
                        }

                        // The comment travels as an extra property keyed fcomment and is passed
                        // through even when null.
                        Map<String, Object> proMap = new HashMap<>();
                        proMap.put("fcomment", reqModel.getFcomment());
                        param.setPropertyMap(proMap);
                        paramList.add(param);

                        // 是否冻结
                        boolean freeze = reqModel.getIsfreeze();
                        // A new organization has no stored record and counts as not frozen; for an
                        // existing one the current state comes from isOrgDisable.
                        boolean isfreeze = isAddNew ? false : isOrgDisable(bill.getLong("id"));

                        // Plain save when creating, or when the requested freeze flag equals the
                        // stored one; for example, an existing frozen organization requested with
                        // isfreeze false takes the else branch and is unfrozen first.
                        if (isAddNew || freeze == isfreeze) {
                            //保存
                            OrgUnitServiceHelper.addOrUpdate(paramList);
                            // addOrUpdate reports its outcome on the passed OrgParam objects, so
                            // the result is read back from the list's first element.
                            OrgParam result = paramList.get(0);
                            if (result.isSuccess()) {
                                retMap = new HashMap<>();
                                // The reported value on success is the organization id as a
                                // string.
                                retMap.put(number, String.valueOf(result.getId()));
                                retList.add(retMap);
                                successCount++;
                                // 新增的组织放入缓存，供同批下级组织查找上级
                                dynMap.put(number, BusinessDataServiceHelper.loadSingle(result.getId(), getFormBillId()));
                            } else {
                                // Throwing sends the record to the catch below, where it is logged
                                // and counted as a failure with this message.
                                throw new KDBizException(result.getMsg());
                            }
                        } else {
                            // freeze  isfreeze表示系统中的原值
                            // 当是否冻结于系统中原值不相同时，需做如下处理，保存时无法处理冻结状态和启用状态
                            List<OrgParam> orgParamList = new ArrayList<OrgParam>(1);
                            OrgParam orgParam = new OrgParam();
                            orgParam.setId(bill.getLong("id"));
                            orgParam.setYzjSync(true);
                            orgParamList.add(orgParam);
                            // Freeze or unfreeze errors are recorded for this record directly and
                            // skip the save that would follow.
                            try {
                                if (freeze) {
                                    // 冻结状态为真，执行的是冻结操作
                                    OrgUnitServiceHelper.freeze(orgParamList);
                                } else {
                                    // 冻结状态为假，执行的是解冻操作
                                    OrgUnitServiceHelper.unFreeze(orgParamList);
                                }
                            } catch (Exception e) {
                                retMap = new HashMap<>();
                                retMap.put(number, e.getMessage());
                                retList.add(retMap);
                                failCount++;
                                continue;
                            }
                            // The freeze helpers also report through the passed OrgParam, so
                            // success is read from it.
                            boolean success = orgParamList.get(0).isSuccess();
                            retMap = new HashMap<>();
                            if (success) {
                                // 冻结状态处理后，再保存名称、上级等变更
                                OrgUnitServiceHelper.addOrUpdate(paramList);
                                // A failed save after a successful freeze change is thrown and
                                // counted as a failure, while the freeze change made above stays
                                // in place.
                                if (!paramList.get(0).isSuccess()) {
                                    throw new KDBizException(paramList.get(0).getMsg());
                                }
                                // Updates report the existing id taken from the cached record.
                                retMap.put(number, bill.getString("id"));
                                retList.add(retMap);
                                successCount++;
                            } else {
                                retMap.put(number, orgParamList.get(0).getMsg());
                                retList.add(retMap);
                                failCount++;
                            }
                        }

                    } catch (Exception e) {
                        // Catching per record keeps one bad entry from stopping the rest of the
                        // batch.
                        logger.error("@@@@AdminOrgSaveApiService exception:", e);
                        retMap = new HashMap<>();
                        retMap.put(number, e.getMessage());
                        retList.add(retMap);
                        failCount++;
                    }

                }
            }

        } catch (Throwable e) {
            // Errors outside the per-record handling, such as the initial load, discard all counts
            // and results and return a fail result with this code.
            logger.error("@@@@AdminOrgSaveApiService exception:", e);
            apiResult = CustomApiResult.fail("6789", e.getMessage());
            return apiResult;
        }

        // successCount plus failCount counts every record that reached the per-record loop.
        respModel.setFailCount(failCount);
        respModel.setSuccessCount(successCount);
        respModel.setResult(retList);
        apiResult = CustomApiResult.success(respModel);
        return apiResult;
    }

    /**
     * The same form id is used for the bulk load and for reloading newly created organizations.
     */
    private String getFormBillId() {
        return "bos_adminorg";
    }

    /**
     * 判断行政组织是否已冻结
     */
    private boolean isOrgDisable(Long orgId) {
        // Looks for an unfrozen row of this organization in bos_org_structure with view 1; finding
        // one means not frozen, and finding none is treated as frozen, including when no structure
        // row exists.
        QFilter freezeFilter = new QFilter("isfreeze", "=", Boolean.FALSE);
        QFilter viewFilter = new QFilter("view", "=", 1L);
        QFilter orgFilter = new QFilter("org", "=", orgId);
        QFilter[] filters = {freezeFilter, viewFilter, orgFilter};

        boolean isExists = QueryServiceHelper.exists("bos_org_structure", filters);
        if (isExists) {
            return false;
        }
        return true;
    }
}
