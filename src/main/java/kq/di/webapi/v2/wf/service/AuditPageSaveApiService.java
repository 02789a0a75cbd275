/*
 * Exposes a POST endpoint that creates or updates one approval page bill from an external request
 * and reports the outcome in an AuditPageRespModel. save checks the required parameters, loads the
 * bill by billno or creates a new one, and copies the request values onto it. It resolves the
 * source system, department and company to referenced objects and Base64-decodes the PC and mobile
 * HTML contents. Links in the table rows of the decoded PC content become attachments, which
 * AttachmentUtil stores once the save returns the bill's key. Failures, whether thrown or reported
 * by the save, come back inside the response model.
 */
package kq.di.webapi.v2.wf.service;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotEmpty;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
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
import kd.bos.util.StringUtils;

import kq.di.webapi.v2.er.model.dailyapply.AttachmentModel;
import kq.di.webapi.v2.util.DynamicObjectUtil;
import kq.di.webapi.v2.util.ObjectValueUtil;
import kq.di.webapi.v2.wf.model.auditpage.AuditPageReqModel;
import kq.di.webapi.v2.wf.model.auditpage.AuditPageRespModel;
import kq.di.webapi.v2.wf.util.AttachmentUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 *  @Description 保存流程审批单
 */
@ApiController(value = "kq_cwf_auditpage", desc = "KQ_生成流程审批单")
public class AuditPageSaveApiService {

    private static Log logger = LogFactory.getLog(AuditPageSaveApiService.class);

    /**
     * 保存流程审批单据对象
     * @param auditPageModel
     * @return 返回保存成功的单据id
     * @see AuditPageReqModel
     */
    @ApiPostMapping("/saveAuditPage")
    public CustomApiResult<AuditPageRespModel> save(@ApiParam("AuditPageReqModel代表一个单据对象") @NotEmpty List<AuditPageReqModel> auditPageModel) {
        //定义日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        CustomApiResult<AuditPageRespModel> apiResult = null;
        AuditPageRespModel respModel = new AuditPageRespModel();

        // Only the first model in the list is processed. With an empty list, get(0) throws before
        // the try block is entered.
        AuditPageReqModel auditPageReqModel=auditPageModel.get(0);
        //单据编码
        String number=auditPageReqModel.getNumber();
        Map<String, Object> retMap = null;
        try {
            // Each missing required parameter raises KDBizException, which the catch below turns
            // into a response with success false and the exception text as its message.
            if( StringUtils.isEmpty(number)){
                throw new KDBizException("参数number不能为空!");
            }
            if( StringUtils.isEmpty(auditPageReqModel.getKq_theme())){
                throw new KDBizException("参数kq_theme不能为空!!");
            }
            if( StringUtils.isEmpty(auditPageReqModel.getKq_billtype())){
                throw new KDBizException("参数kq_billtype不能为空!");
            }
            if( StringUtils.isEmpty(auditPageReqModel.getKq_bizdate())){
                throw new KDBizException("参数kq_bizdate不能为空!");
            }
            if( StringUtils.isEmpty(auditPageReqModel.getKq_applier()) ){
                throw new KDBizException("参数kq_applier不能为空!");
            }
            if( StringUtils.isEmpty(auditPageReqModel.getKq_sourcesys()) ){
                throw new KDBizException("参数kq_sourcesys不能为空!");
            }

            //字段列表
            String selectProperties = ObjectValueUtil.getAllFields( getFormBillId() );
            //在查询字段中追加kq_pccontent_tag和kq_mcontent_tag字段
            String selectPropertiesA = selectProperties.replace("kq_pccontent","kq_pccontent,kq_pccontent_tag");
            // Each tag field is inserted right after its base field, so "kq_pccontent" becomes
            // "kq_pccontent,kq_pccontent_tag". An existing bill is therefore loaded with its tag
            // values before they are overwritten.
            String selectPropertiesAA = selectPropertiesA.replace("kq_mcontent","kq_mcontent,kq_mcontent_tag");

            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(
                    getFormBillId(),
                    selectPropertiesAA,
                    new QFilter[] { new QFilter("billno", "=", number) });
            // isAddNew stays true only when no bill with this billno exists. It decides whether
            // billstatus is set and is passed to the attachment save.
            boolean isAddNew = true;
            DynamicObject bill = null;
            if (dynamicObjects == null || dynamicObjects.length == 0) {
                // 新增对象
                bill = BusinessDataServiceHelper.newDynamicObject(getFormBillId());
            }
            else{
                // 更新单据
                bill = dynamicObjects[0];
                isAddNew = false;
            }

            bill.set("billno",auditPageReqModel.getNumber());
            bill.set("kq_theme",auditPageReqModel.getKq_theme());
            bill.set("kq_billtype",auditPageReqModel.getKq_billtype());

            String bizdateStr = auditPageReqModel.getKq_bizdate();
            if( !StringUtils.isEmpty(bizdateStr) ){
                // A value that does not match "yyyy-MM-dd HH:mm:ss" throws ParseException, which
                // ends in the catch as a failed response.
                Date bizDate = sdf.parse(bizdateStr);
                bill.set("kq_bizdate", bizDate);
            }

            bill.set("kq_applier", auditPageReqModel.getKq_applier());

            // The source system must be a kq_cwf_config record with this number; an unknown number
            // aborts the save.
            DynamicObject sourcesysObj = DynamicObjectUtil.getDynamicObjectByNumber( "kq_cwf_config", auditPageReqModel.getKq_sourcesys());
            if(sourcesysObj == null ){
                String kq_sourcesys = auditPageReqModel.getKq_sourcesys();
                throw new KDBizException("参数kq_sourcesys["+ kq_sourcesys +"]在系统中不存在，请检查数据!");
            }else{
                bill.set("kq_sourcesys", sourcesysObj);
            }

            //部门
            String deptNumber =auditPageReqModel.getDept();
            if( !StringUtils.isEmpty(deptNumber) ){
                DynamicObject deptD = DynamicObjectUtil.getDynamicObjectByNumber("bos_org",deptNumber);
                if(deptD == null ){
                    throw new KDBizException("参数dept["+ deptNumber +"]在系统中不存在，请检查数据!");
                }else {
                    bill.set("kq_dept", deptD);
                    long orgId = deptD.getLong("id");
                    // The company is derived from the department's org id. The "number" in the
                    // returned map is loaded from bos_org and set as kq_org; when the map is null
                    // or has no number, kq_org is not touched.
                    Map<String, Object> companyfromOrg = OrgUnitServiceHelper.getCompanyfromOrg(orgId);
                    if (companyfromOrg!=null){
                        String company = (String) companyfromOrg.get("number");
                        if( !StringUtils.isEmpty(company) ){
                            DynamicObject comD = DynamicObjectUtil.getDynamicObjectByNumber("bos_org",company);
                            if(comD == null ){
                                throw new KDBizException("参数kq_org["+ company +"]在系统中不存在，请检查数据!");
                            }else{
                                bill.set("kq_org", comD);
                            }
                        }
                    }
                }

            }
            String kq_showmode = auditPageReqModel.getKq_showmode();
            // A missing show mode defaults to "A".
            if(StringUtils.isEmpty(kq_showmode)){
                bill.set("kq_showmode","A");
            }else{
                bill.set("kq_showmode",kq_showmode);
            }
            bill.set("kq_wfvar",auditPageReqModel.getKq_wfvar());
            //解密
            String kq_pccontent=auditPageReqModel.getKq_pccontent_tag();
            // Both contents arrive Base64-encoded and are stored decoded; an absent content
            // becomes an empty string.
            String pccontent=decodeBase64(kq_pccontent);
            bill.set("kq_pccontent_tag",pccontent);

            String kq_mcontent=auditPageReqModel.getKq_mcontent_tag();
            String mcontent=decodeBase64(kq_mcontent);
            bill.set("kq_mcontent_tag",mcontent);

            bill.set("kq_branch1",auditPageReqModel.getKq_branch1());
            bill.set("kq_branch2",auditPageReqModel.getKq_branch2());
            bill.set("kq_branch3",auditPageReqModel.getKq_branch3());
            bill.set("kq_branch4",auditPageReqModel.getKq_branch4());
            bill.set("kq_branch5",auditPageReqModel.getKq_branch5());

            //解析附件
            Document doc = Jsoup.parse(pccontent);
            Elements rows = doc.select("tr");

            List<AttachmentModel> attachments = new ArrayList<>();
            for (Element row : rows) {
                Elements links = row.select("a");
                if (!links.isEmpty()) {
                    System.out.println("Row:");
                    for (Element link : links) {
                        String href = link.attr("href");
                        String text = link.text();

                        // For "javascript:void(0)" links the address comes from onclick: stripping
                        // the window.open wrapper, the parentheses and the quotes turns
                        // window.open("u") into u. Other links lose "&token=" and everything after
                        // it, so "f?id=1&token=x" becomes "f?id=1".
                        if (href.contains("javascript:void(0)")) {
                            String onclick = link.attr("onclick");
                            href = onclick.replace("&quot;", "").replace("(", "").replace(")", "").replace("window.open", "").replace("\"", "");
                        } else {
                            int tokenIndex = href.indexOf("&token=");
                            if (tokenIndex != -1) {
                                href = href.substring(0, tokenIndex);
                            }
                        }
                        AttachmentModel attModel = new AttachmentModel();
                        attModel.setFilename(text);
                        attModel.setFileurl(href);
                        attachments.add(attModel);

                        logger.info("@@@@AuditPageSaveApiService 附件地址  Href: " + href);
                        logger.info("@@@@AuditPageSaveApiService 附件名称  Text: " + text);
                    }
                }
            }

            // billstatus is set only on new bills, so an existing bill keeps the status it was
            // loaded with.
            if( isAddNew ){
                bill.set("billstatus", "A");
            }
            //创建时间和创建人
            Date createtime= Calendar.getInstance().getTime();
            bill.set("createtime",createtime);
            bill.set("creator", RequestContext.get().getCurrUserId());
            String message = "";
            OperationResult saveResult = OperationServiceHelper.executeOperate("save",
                    getFormBillId(),
                    new DynamicObject[] { bill },
                    OperateOption.create());
            // A failed save does not throw. Its message and its validation info are collected into
            // message, which marks the response as unsuccessful below.
            if( !saveResult.isSuccess() ){
                StringBuffer saveErrorMsg = new StringBuffer("保存失败,具体原因如下:");
                if(saveResult.getMessage()!=null){
                    saveErrorMsg.append(saveResult.getMessage());
                }
                if(!ObjectUtils.isEmpty(saveResult.getAllErrorOrValidateInfo())){
                    saveErrorMsg.append(saveResult.getAllErrorOrValidateInfo());
                }
                message = saveErrorMsg.toString();
            }

            List<Object> successPkIds = saveResult.getSuccessPkIds();
             String billId = "";
            // Both the bill id and the attachment save depend on the first successful primary key.
            // With no key, billId stays empty and no attachments are stored.
            if( successPkIds.size() > 0 ){
                billId = successPkIds.get(0).toString();
                if(attachments != null && attachments.size() > 0){
                    AttachmentUtil.saveUrlFile2Attchment(isAddNew, getFormBillId(), (Long)saveResult.getSuccessPkIds().get(0), attachments, "kq_attachmentpanelap");
                }
            }

            // Both branches are wrapped with CustomApiResult.success, so the outcome is carried
            // only by respModel's success flag and message.
            if(StringUtils.isEmpty(message)){
                respModel.setNumber(number);
                respModel.setBillId(billId);
                respModel.setSuccess(true);
                respModel.setMessage("");
            }else{
                respModel.setNumber(number);
                respModel.setBillId(billId);
                respModel.setSuccess(false);
                respModel.setMessage(message);
            }
            apiResult = CustomApiResult.success(respModel);
        } catch (Exception e) {
            logger.error("@@@@AuditPageSaveApiService exception:", e);
            respModel.setNumber(number);
            respModel.setBillId("");
            respModel.setSuccess(false);
            respModel.setMessage(e.getMessage());
            apiResult = CustomApiResult.success(respModel);
        }
        return apiResult;
    }

    /**
     * Decodes standard Base64 into UTF-8 text. Null or empty input gives "", and malformed input
     * makes the decoder throw IllegalArgumentException.
     */
    public String decodeBase64(String str) {
        if(StringUtils.isEmpty(str)){
            return "";
        }
        byte[] encoded=str.getBytes(StandardCharsets.UTF_8);
        byte[] decoded =Base64.getDecoder().decode(encoded);
        return new String(decoded, StandardCharsets.UTF_8);
    }



    /**
     * 流程审批单实体编号
     * @return
     */
    private String getFormBillId(){
        // The same form id is used to load, create and save the bill and to attach its files.
        return "kq_cwf_auditpage";
    }
}
