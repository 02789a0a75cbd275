/*
 * Exposes a POST endpoint that takes a third-party subject record, finds the matching
 * kq_subjectssync entry by its source id, overwrites that entry's number and name, and saves it.
 * Whether the lookup finds a record decides between a failure result carrying error 1001 and a
 * success message.
 */
package kq.webapi;

import javax.validation.Valid;

import kd.bos.dataentity.entity.DynamicObject;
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
import kd.bos.servicehelper.operation.SaveServiceHelper;

import kq.webapi.enums.ApiErrorEnum;
import kq.webapi.model.SubjectsVo;

/**
 * 第三方科目名称映射同步
 */
@ApiController(value = "SubjectsApiController", desc = "科目映射同步接口")
@ApiMapping("/")
public class SubjectsApiController {

    private static final Log logger = LogFactory.getLog(SubjectsApiController.class);
    private static final String KQ_SUBJECTSSYNC = "kq_subjectssync";

    @ApiPostMapping(value = "/syncSubjectsData", desc = "第三方科目同步")
    public CustomApiResult<String> syncSubjectsData(@Valid @ApiParam("入参") SubjectsVo data) {
        // The source id is converted to a Long before it is used to filter on kq_sourceid.
        Long sourceId = Long.valueOf(data.getSourceId());
        // Only id, name and number are loaded, which is all the update below touches.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(KQ_SUBJECTSSYNC, "id,name,number",
                new QFilter("kq_sourceid", QCP.equals, sourceId).toArray());
        // When no record matches the source id, nothing is created or saved and the caller gets
        // error 1001.
        if (dynamicObject == null) {
            return CustomApiResult.fail(ApiErrorEnum.APIERROR_1001.getErrorCode().getCode(),
                    ApiErrorEnum.APIERROR_1001.getErrorCode().getMessage());
        }
        dynamicObject.set("number", data.getNumber());
        dynamicObject.set("name", data.getName());
        // The loaded object is saved alone, with number and name replaced by the incoming values.
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        return CustomApiResult.success("更新成功");

    }
}
