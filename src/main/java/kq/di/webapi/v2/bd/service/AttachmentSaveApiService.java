/*
 * Exposes a POST endpoint that takes a list of attachment requests, checks each request's fields
 * in turn and passes complete ones to AttachmentFileUtil.saveAttchment. Every item adds exactly
 * one map to a result list, in input order, and raises either the success or the failure count. A
 * bad or failing item is recorded and the loop moves on to the next one. Only a Throwable escaping
 * the per-item handling turns the whole call into a fail result with code "6789". Otherwise the
 * counts and the list are wrapped in an AttachmentRespModel and returned as success.
 */
package kq.di.webapi.v2.bd.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotEmpty;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.util.StringUtils;

import kq.di.webapi.v2.bd.model.Attachment.AttachmentReqModel;
import kq.di.webapi.v2.bd.model.Attachment.AttachmentRespModel;
import kq.common.util.AttachmentFileUtil;

/**
 * 附件上传接口
 */
@ApiController(value = "kq_attachment", desc = "KQ_附件上传")
public class AttachmentSaveApiService implements Serializable {

    public static Log logger = LogFactory.getLog(AttachmentSaveApiService.class);

    /**
     * 批量上传附件
     */
    @ApiPostMapping("/saveAttachment")
    public CustomApiResult<AttachmentRespModel> save(@ApiParam(value = "附件参数，List表示支持传入多个附件，AttachmentReqModel代表一个附件") @NotEmpty List<AttachmentReqModel> attachmentList) {
        CustomApiResult<AttachmentRespModel> apiResult = null;
        AttachmentRespModel respModel = new AttachmentRespModel();

        /**
         * 传回给接口的数据，每个元素以键值对表示，校验失败时key为附件文件名，value为失败信息
         */
        List<Map<String, Object>> retList = new ArrayList<>();

        /**
         * 附件保存时，成功的记录数，及失败的记录数
         */
        int successCount = 0, failCount = 0;
        // allSize is only written to the log; the loop takes its own size below.
        int allSize = attachmentList.size();
        try {
            logger.info("@@@@AttachmentSaveApiService.save() incoming data record size:" + allSize);

            Map<String, Object> retMap = null;
            int size = attachmentList.size();
            for (int i = 0; i < size; i++) {
                AttachmentReqModel reqModel = attachmentList.get(i);
                String fileName = reqModel.getFileName();
                try {
                    // The checks run in a fixed order: fileName, entity, pk, fileUrl, attachKey,
                    // fileSize. The first missing field is reported and the item is skipped, so an
                    // item lacking both entity and fileUrl reports only entity. With no file name
                    // to use as the key, this message is keyed by the empty string.
                    if (StringUtils.isEmpty(fileName)) {
                        retMap = new HashMap<>();
                        retMap.put("", "参数fileName不能为空!");
                        retList.add(retMap);
                        failCount++;
                        continue;
                    }

                    if (StringUtils.isEmpty(reqModel.getEntity())) {
                        retMap = new HashMap<>();
                        retMap.put(fileName, "参数entity不能为空!");
                        retList.add(retMap);
                        failCount++;
                        continue;
                    }

                    Object pk = reqModel.getPk();
                    // pk is an Object, so it is tested for null and then by its trimmed string
                    // form, which counts a blank value such as " " as missing.
                    if (pk == null || pk.toString().trim().isEmpty()) {
                        retMap = new HashMap<>();
                        retMap.put(fileName, "参数pk不能为空!");
                        retList.add(retMap);
                        failCount++;
                        continue;
                    }

                    if (StringUtils.isEmpty(reqModel.getFileUrl())) {
                        retMap = new HashMap<>();
                        retMap.put(fileName, "参数fileUrl不能为空!");
                        retList.add(retMap);
                        failCount++;
                        continue;
                    }

                    if (StringUtils.isEmpty(reqModel.getAttachKey())) {
                        retMap = new HashMap<>();
                        retMap.put(fileName, "参数attachKey不能为空!");
                        retList.add(retMap);
                        failCount++;
                        continue;
                    }

                    if (StringUtils.isEmpty(reqModel.getFileSize())) {
                        retMap = new HashMap<>();
                        retMap.put(fileName, "参数fileSize不能为空!");
                        retList.add(retMap);
                        failCount++;
                        continue;
                    }
                    // The map returned by the save call is appended unchanged as this item's
                    // result, and the item counts as a success.
                    retMap = AttachmentFileUtil.saveAttchment(reqModel.getEntity(), reqModel.getPk(), reqModel.getFileUrl(), reqModel.getFileName(), reqModel.getFileSize(), reqModel.getAttachKey());

                    retList.add(retMap);
                    successCount++;
                } catch (Exception e) {
                    logger.error("@@@@UserSaveApiService exception:", e);
                    retMap = new HashMap<>();
                    retMap.put(fileName, e.getMessage());
                    retList.add(retMap);
                    failCount++;
                }
            }
        } catch (Throwable e) {
            logger.error("@@@@AttachmentSaveApiService exception:", e);
            apiResult = CustomApiResult.fail("6789", e.getMessage());
            return apiResult;
        }
        // Without an outer failure, the two counts add up to the list size. For example, three
        // items with one missing pk give success 2, fail 1 and three result maps.
        respModel.setFailCount(failCount);
        respModel.setSuccessCount(successCount);
        respModel.setResult(retList);
        apiResult = CustomApiResult.success(respModel);
        return apiResult;
    }
}
