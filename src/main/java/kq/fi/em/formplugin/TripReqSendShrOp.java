/*
 * Synchronises travel request bills with an external SHR service after an operation's transaction,
 * choosing the call by operation key. On audit or resend, each trip entry is sent once per
 * traveler through the saveTripBill service. The returned fid values and an overall success flag
 * are written back into the entry's kq_outid and kq_status. On unaudit or close, the stored ids of
 * all entries go together to deleteTripBill, and a confirmed deletion sets every entry's status to
 * 2. Every remote call is recorded as an isc_apic_log record, and each bill that is not skipped is
 * saved at the end of its pass.
 */
package kq.fi.em.formplugin;

import com.alibaba.fastjson.JSONObject;
import com.kingdee.shr.osf.webservice.client.UserInfo;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

import kq.common.util.CommonParamUtil;
import kq.fi.em.util.OsfUtils;

/**
 * Operation service plugin: the platform calls onPreparePropertys before loading the bills and
 * afterExecuteOperationTransaction once the operation's transaction has run.
 */
public class TripReqSendShrOp extends AbstractOperationServicePlugIn {
    
    private static Log logger = LogFactory.getLog(TripReqSendShrOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("triptype");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("bizdate");
        e.getFieldKeys().add("description");
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("tripentry.travelers");
        e.getFieldKeys().add("tripentry.kq_status");// 费控推单状态
        e.getFieldKeys().add("tripentry.kq_outid");// SHRID
        e.getFieldKeys().add("tripentry.kq_busistart");
        e.getFieldKeys().add("tripentry.kq_busiend");
        e.getFieldKeys().add("tripentry.from");
        e.getFieldKeys().add("tripentry.to");
        e.getFieldKeys().add("tripentry.startdate");
        e.getFieldKeys().add("tripentry.enddate");
        e.getFieldKeys().add("tripentry.tripday");
    }
    
    
    
 @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        String operationKey = e.getOperationKey();
        DynamicObject[] dataEntities = e.getDataEntities();
        int count = dataEntities.length;
        List<DynamicObject> successObj = new ArrayList<DynamicObject>();
        // Missing settings are only logged by getLoginUser, so a null URL or credential flows
        // straight into the UserInfo and the remote calls.
        Map<String,String> paramMap = getLoginUser();
        String url = paramMap.get("SHR_URL");
        String shrUser = paramMap.get("SHR_USER");
        String password = paramMap.get("SHR_PASSWORD");
        String dcname = paramMap.get("SHR_DCNAME");
        // One login context is built per operation and shared by every save and delete call for
        // all bills in the batch.
        UserInfo user = new UserInfo();
        user.setDbType(1);
        user.setDcName(dcname);
        user.setSlnName("eas");
        user.setLanguage("L2");
        user.setUserName(shrUser);
        user.setPassword(password);

        for (int i = 0; i < count; i++) {
            DynamicObject tripreqbill = dataEntities[i];
            //关闭时校验是否已生成下游单据，已生成则跳过该单据
            if("closebill".equals(operationKey)){
                // On close, a bill that already has downstream target bills is left untouched: no
                // delete call, no status change and no save.
                Map<String, HashSet<Long>> tarBills = BFTrackerServiceHelper.findTargetBills("er_tripreqbill", new Long[]{(Long) tripreqbill.getPkValue()});
                if(null!=tarBills&&tarBills.size()>0){
                    continue;
                }
            }
            String billno = tripreqbill.getString("billno");//处理头信息
            DynamicObjectCollection tripenrtys = tripreqbill.getDynamicObjectCollection("tripentry");
            Iterator<DynamicObject> tripEntryIt = tripenrtys.iterator();
            // Collects the ids stored on each entry before a resend can overwrite them; only the
            // unaudit/close branch uses the list, joined with commas.
            StringBuilder outIds = new StringBuilder();
            while (tripEntryIt.hasNext()) {
                DynamicObject tripenrty = tripEntryIt.next();
                String changeStatus = tripenrty.getString("kq_status");
                String outId = tripenrty.getString("kq_outid");
                if(StringUtils.isNotEmpty(outId)){
                    outIds.append(outId).append(",");
                }
                logger.info("TripReqSendShrOp  获取到发送状态 " + changeStatus);
                // On resend, an entry with status 0 (set below after a fully successful send) is
                // rejected with an error and skipped. Other entries of the same bill still
                // proceed, and the bill is still saved.
                if("sendagain".equals(operationKey) && "0".equals(changeStatus)){//重推只有推的相关状态不正确 才能重推
                    ValidationErrorInfo validation = new ValidationErrorInfo("",tripenrty.getPkValue(),0,0,"err","操作失败",
                            tripreqbill.getString("billno")+"： 只有推送不成功的数据才能再次推送！！！",ErrorLevel.Error);
                    operationResult.addErrorInfo(validation);
                    continue;
                }
                if ("audit".equals(operationKey) || "sendagain".equals(operationKey)) {
                        MulBasedataDynamicObjectCollection traColl = (MulBasedataDynamicObjectCollection)tripenrty.get("travelers");
                        // One fid per successful traveler call. For example, two travelers
                        // returning 101 and 102 give "101,102" once the trailing comma is cut.
                        StringBuilder msgId = new StringBuilder();
                        if (traColl != null && traColl.size() > 0) {
                            // Holds 成功 or 失败 for each traveler call; the entry status below only
                            // checks whether any 失败 appears.
                            StringBuilder sendStates = new StringBuilder();
                            for (int j = 0; j < traColl.size(); j++) {
                                DynamicObject tra = traColl.get(j);
                                // Each row of the multi-basedata collection wraps the actual
                                // traveler record under fbasedataid.
                                DynamicObject travelers = tra.getDynamicObject("fbasedataid");
                                String tranumber = (String)travelers.get("number");
                                // 进行推单
                                Map<String, Object> esbMap = new HashMap<String, Object>();
                                Date startDate = tripenrty.getDate("startdate");
                                DynamicObject toObj = tripenrty.getDynamicObject("to");
                                DynamicObject fromObj = tripenrty.getDynamicObject("from");
                                // The entry date and the kq_busistart seconds-of-day are joined.
                                // For example, a start date plus 34200 gives "yyyy-MM-dd
                                // 09:30:00".
                                String startTime = getForMatDate(startDate);
                                Long busistart = tripenrty.getLong("kq_busistart");
                                String busiSendStartTime = getForMatDateByTimeStamp(busistart);
                                esbMap.put("tripStartTime", startTime + " " + busiSendStartTime);//合并业务和 行程的时候
                                Date endDate = tripenrty.getDate("enddate");
                                String endTime = getForMatDate(endDate);
                                Long busiend = tripenrty.getLong("kq_busiend");
                                String busiSendEndTime = getForMatDateByTimeStamp(busiend);//合并业务和 行程的时候
                                esbMap.put("tripEndTime", endTime + " " + busiSendEndTime);
                                // The payload is sent only when both the from and to cities are
                                // set; otherwise this traveler gets no call, no log and no entry
                                // in sendStates.
                                if (null != fromObj) {
                                    String fromCityName = fromObj.getString("name");
                                    esbMap.put("tripStartPlace", fromCityName);
                                    DynamicObject triptype = tripreqbill.getDynamicObject("triptype");
                                    if (null != triptype) {
                                        String triptypeNum = triptype.getString("number");
                                        esbMap.put("tripType", triptypeNum);
                                    }
                                    if (null != toObj) {
                                        String toCityName = toObj.getString("name");
                                        esbMap.put("tripEndPlace", toCityName);
                                        esbMap.put("personNum", tranumber);//人员编码
                                        esbMap.put("number", billno);
                                        esbMap.put("isAllDay", 0);
                                        esbMap.put("tripReason", tripreqbill.getString("description").replace("\n", ""));//事由
                                        String result = null;
                                        logger.info("TripReqSendShrOp  执行操作 " + operationKey +"进行发送");
                                        if ("audit".equals(operationKey) || "sendagain".equals(operationKey)) {
                                            if (esbMap != null && esbMap.size() > 0) {
                                                String serviceName = "saveTripBill";
                                                result = OsfUtils.execute(serviceName, esbMap, url, user);
                                            }
                                            // A response counts as success only when it parses to
                                            // JSON with a non-empty fid; a null response and one
                                            // without fid both count as failure.
                                            if (result != null) {
                                                JSONObject ob = JSONObject.parseObject(result);
                                                String fid = ob == null ? null : ob.getString("fid");
                                                if(!StringUtils.isEmpty(fid)){
                                                    msgId.append(fid).append(",");
                                                }
                                                if(StringUtils.isEmpty(fid)){//代表推送失败
                                                    sendStates.append("失败");
                                                }else{
                                                    sendStates.append("成功");
                                                    successObj.add(tripreqbill);
                                                }
                                            } else {
                                                sendStates.append("失败");//没有返回结果即推送失败
                                            }
                                            insertApicLog(esbMap, billno, result, url,"新增");
                                        }
                                    }
                                }
                            }
                            // Status 0 when no traveler call failed and 1 when any did. kq_outid
                            // is replaced only when at least one fid came back, so a fully failed
                            // resend keeps the old ids.
                            if(!sendStates.toString().contains("失败")){
                                tripenrty.set("kq_status", 0);//推送成功
                            }else{
                                tripenrty.set("kq_status", 1);//推送失败
                            }
                            if(msgId.length()>0){
                                tripenrty.set("kq_outid",msgId.substring(0,msgId.length()-1));
                            }
                            
                        }
                }
            }
            String result = null;
            String msg = null;
            String idList = null;
            if ("unaudit".equals(operationKey) || "closebill".equals(operationKey)) {
                // 反审核和关闭调用删除接口
                String serviceName = "deleteTripBill";
                    // Nothing is sent when no entry held an id, which leaves msg null, so the
                    // statuses stay unchanged.
                    if(outIds.length() > 0){
                        Map<String, Object> esbMap = new HashMap<String, Object>();
                        esbMap.put("id",outIds.substring(0,outIds.length()-1));
                        if (esbMap != null && esbMap.size() > 0) {
                            result = OsfUtils.execute(serviceName, esbMap, url, user);
                            JSONObject ob = JSONObject.parseObject(result);
                            msg = ob == null ? null : ob.getString("msg");
                            // idList is kept as text with the brackets stripped, e.g. "[1,2]"
                            // becomes "1,2"; below, only whether it is empty is checked.
                            idList = ob == null || ob.getString("idList") == null ? null : ob.getString("idList").replace("[","").replace("]","");
                            insertApicLog(esbMap, billno, result, url,"删除");
                        }
                    }
                // Deletion counts as confirmed only when msg equals 成功 and idList is non-empty.
                // Then every entry of the bill gets status 2, which a later resend accepts, since
                // only status 0 is refused.
                if("成功".equals(msg) && org.apache.commons.lang.StringUtils.isNotEmpty(idList)){
                    Iterator<DynamicObject> entryIt = tripenrtys.iterator();
                    while (entryIt.hasNext()) {
                        DynamicObject tripenrty = entryIt.next();
                        tripenrty.set("kq_status",2);//设置为待重推
                    }                  
                }
            }
            // Saved on every pass that was not skipped, including audits with failed calls and
            // resends where entries were rejected.
            SaveServiceHelper.save(new DynamicObject[] {tripreqbill});
        }
    }

    /**
     * Saves one isc_apic_log record per remote call: the bill number prefixed to the JSON payload,
     * and the raw response, each in both the tag and plain fields. The state is S or F by the
     * caller's success rule: a non-empty fid for 新增, or msg 成功 with a non-empty idList for 删除. Any
     * other sendType leaves state unset. Start and end time are both taken here, after the call
     * has returned.
     */
    private void insertApicLog(Map<String, Object> esbMap, String billno, String result, String url,String sendType) {
        logger.info("TripReqSendShrOp  获取返回结果" + result);
        DynamicObject apicLog = BusinessDataServiceHelper.newDynamicObject("isc_apic_log");
        apicLog.set("params_tag", billno + ":" + JSONObject.toJSONString(esbMap));
        apicLog.set("params", billno + ":" + JSONObject.toJSONString(esbMap));
        apicLog.set("result_tag", result);
        apicLog.set("result", result);
        apicLog.set("kq_url", url);
        apicLog.set("type", "isc_apic_for_external_api");
        apicLog.set("end_time", new Date());
        apicLog.set("kq_apiname", "SHR出差申请单同步"+sendType);
        apicLog.set("start_time", new Date());
        //处理日志状态
        if("新增".equals(sendType)){
            JSONObject ob = JSONObject.parseObject(result);
            String fid = ob == null ? null : ob.getString("fid");
            if(StringUtils.isNotEmpty(fid)){
                apicLog.set("state", "S");
            }else{
                apicLog.set("state", "F");
            }
        }else if("删除".equals(sendType)){
            JSONObject ob = JSONObject.parseObject(result);
            String msg = ob == null ? null : ob.getString("msg");
            String idList = ob == null || ob.getString("idList") == null ? null : ob.getString("idList").replace("[","").replace("]","");
            if(!"成功".equals(msg) || org.apache.commons.lang.StringUtils.isEmpty(idList)){
                apicLog.set("state", "F");
            }else{
                apicLog.set("state", "S");
            }
        }
        Object[] saved = SaveServiceHelper.save(new DynamicObject[] {apicLog});
        logger.info("TripReqSendShrOp-- 日志保存结果 :" + saved);
    }

    /**
     * A new SimpleDateFormat per call, since that class is not thread-safe.
     */
    private String getForMatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }


    /**
     * Reads the four SHR settings in one lookup and returns the map unchanged. The else-if chain
     * logs only the first missing setting, in the order URL, user, password, dcname, and never
     * stops the caller.
     */
    private Map getLoginUser() {
        String[] numberArr = new String[] {"SHR_URL","SHR_USER","SHR_DCNAME","SHR_PASSWORD"};
        Map<String,String> paramMap = CommonParamUtil.getParamValue(numberArr);
        String url = paramMap.get("SHR_URL");
        String shrUser = paramMap.get("SHR_USER");
        String password =paramMap.get("SHR_PASSWORD") ;
        String dcname = paramMap.get("SHR_DCNAME");
        if ( org.apache.commons.lang.StringUtils.isEmpty(url)) {
            logger.info("TripReqSendShrOp-- messageinfo is :"+"通用参数设置编码SHR_URL未设置值!");
        }else if (org.apache.commons.lang.StringUtils.isEmpty(shrUser)) {
            logger.info("TripReqSendShrOp-- messageinfo is :"+"通用参数设置编码SHR_USER未设置值!");
        }else if (org.apache.commons.lang.StringUtils.isEmpty(password)) {
            logger.info("TripReqSendShrOp-- messageinfo is :"+"通用参数设置编码SHR_PASSWORD未设置值!");
        }else if (org.apache.commons.lang.StringUtils.isEmpty(dcname)) {
            logger.info("TripReqSendShrOp-- messageinfo is :"+"通用参数设置编码SHR_DCNAME未设置值!"); 
        }

        return paramMap;
    }
    /**
     * Decodes Base64 text as UTF-8 and parses a brace-wrapped "key=value, key=value" string;
     * "{a=1, b=2}" gives a→"1" and b→"2" after trimming. The first and last characters are dropped
     * without checking that they are braces. Nothing is escaped, so a value holding a comma is
     * split into separate items, "a=x=y" keeps only "x", and an item without "=" raises
     * ArrayIndexOutOfBoundsException.
     */
    private Map<String, String> getDataMap(String base64String) {
        String resultStr = null;
        byte[] bytes = Base64.getDecoder().decode(base64String);
        try {
            resultStr = new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            logger.warn("不支持的编码格式", e);
        }
        //去掉{}格式
        resultStr = resultStr.substring(1,resultStr.length()-1);
        String[] strs =resultStr.split(",");
        Map<String, String> map = new HashMap<String,String>();
        for (String string : strs) {
            //提取key
            String key = string.split("=")[0];
            String value = string.split("=")[1];
            String key1 = key.trim();
            String value1 = value.trim();
            map.put(key1, value1);          
        }
        return map;
      }
    /**
     * Returns false once the current time reaches the 3rd of the month after createTime, at
     * createTime's time of day. For example, a bill created on the 20th at 10:00 stays editable
     * until 10:00 on the 3rd of the next month. Calendar clamps the month step, so a creation on
     * the 31st still lands in the following month before the day is set to 3.
     */
    private Boolean getEditFlag(Date createTime) {
        Boolean editFlag = true;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(createTime);
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 3);
        Date nextMonthDate = calendar.getTime();
        // 获取当前日期
        Date nowDate = new Date();
        if (nowDate.getTime() >= nextMonthDate.getTime()) {
            editFlag = false;
        }
        return editFlag;
    }


    /**
     * Converts a count of seconds into HH:mm:ss, padding each part to two digits: 34200 gives 9 h
     * with 1800 s left, which is 30 min and 0 s, so "09:30:00". Negative input gives "00:00:00".
     * Hours are not wrapped at 24, so 90000 gives "25:00:00".
     */
    private String getForMatDateByTimeStamp(Long seconds) {
        if (seconds < 0) {
            return "00:00:00";
        }
        Long hour = seconds / 3600;
        Long other = seconds % 3600;
        Long minute = other / 60;
        Long second = other % 60;
        StringBuilder sb = new StringBuilder();
        if (hour < 10) {
            sb.append("0");
        }
        sb.append(hour);
        sb.append(":");
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute);
        sb.append(":");
        if (second < 10) {
            sb.append("0");
        }
        sb.append(second);
        return sb.toString();
    }
}
