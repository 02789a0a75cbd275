/*
 * Exposes a POST endpoint for expense reimbursement bills of the er_dailyreimbursebill form. The
 * handler collects the non-empty numbers from the request list and, when at least one is present,
 * loads the stored bills with those numbers in one query and indexes them by number. The response
 * is built from the success and failure counts and the result list declared at the start of save.
 * An exception thrown in the try block instead yields a fail result with a fixed code and the
 * exception message.
 */
package kq.di.webapi.v2.bd.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotEmpty;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

import kq.di.webapi.v2.bd.model.dailyreimburse.DailyReimburseModel;
import kq.di.webapi.v2.bd.model.dailyreimburse.DailyReimburseRespModel;
import kq.di.webapi.v2.util.ObjectValueUtil;

/**
 * 费用报销单接口类
 */
@ApiController(value = "kq_dailyreimburse", desc = "KQ_生成费用报销单")//desc为接口描述
public class DailyReimburseSaveApiService {

    private static Log logger = LogFactory.getLog(DailyReimburseSaveApiService.class);

    @ApiPostMapping("/saveDailyReimburse")
    public CustomApiResult<DailyReimburseRespModel> save(@ApiParam(value = "费用报销单，List表示支持传入多个费用报销单，DailyReimburseModel代表一个费用报销单") @NotEmpty List<DailyReimburseModel> dailyReimburseList) {

        CustomApiResult<DailyReimburseRespModel> apiResult = null;
        DailyReimburseRespModel respModel = new DailyReimburseRespModel();

        List<Map<String, Object>> retList = new ArrayList<Map<String, Object>>();//费用报销单操作反馈结果列表，key为number，value为操作结果(成功或失败原因)
        int successCount = 0;
        int failCount = 0;

        // Read before the try block, so an exception from the list itself here is not turned into
        // the fail result.
        int allSize = dailyReimburseList.size();
        try {
            logger.info("@@@@DailyReimburseSaveApiService.save() incoming data record size:" + allSize);

            // Blank numbers are left out and repeats collapse, so each number is queried once.
            Set<String> numberSet = new HashSet<String>();
            for (int i = 0, size = dailyReimburseList.size(); i < size; i++) {
                DailyReimburseModel model = dailyReimburseList.get(i);
                String number = model.getNumber();
                if (!StringUtils.isEmpty(number)) {
                    numberSet.add(number);
                }
            }

            // With no numbers at all, no query is made.
            if (numberSet.size() > 0) {
                //1.按number加载已存在的费用报销单
                String selectProperties = ObjectValueUtil.getAllFields(this.getFormBillId());//要查询的字段
                QFilter[] qFilters = new QFilter[]{new QFilter("number", "in", numberSet)};
                DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(this.getFormBillId(), selectProperties, qFilters);//加载表单数据

                // Keyed by each loaded bill's number; if two bills share a number, the later one
                // in the array wins.
                Map<String, DynamicObject> dynMap = new HashMap<String, DynamicObject>();
                for (int i = 0, loadedSize = dynamicObjects.length; i < loadedSize; i++) {
                    DynamicObject dynObj = dynamicObjects[i];
                    if (dynObj != null) {
                        dynMap.put(dynObj.getString("number"), dynObj);
                    }
                }

            }

        } catch (Throwable e) {
            // The stack trace is logged and the caller receives only the exception message, which
            // may be null.
            logger.error("@@@DailyReimburseSaveApiService exception:", e);
            apiResult = CustomApiResult.fail("6789", e.getMessage());
            return apiResult;
        }

        // The counts and list are reported exactly as they stand after the try block.
        respModel.setFailCount(failCount);
        respModel.setSuccessCount(successCount);
        respModel.setResult(retList);

        apiResult = CustomApiResult.success(respModel);

        return apiResult;

    }

    /**
     * Form id used for both the field list and the bulk load.
     */
    private String getFormBillId() {
        return "er_dailyreimbursebill";
    }
}
