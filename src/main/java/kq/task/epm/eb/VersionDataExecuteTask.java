/*
 * Scheduled task that copies budget data from version XXM to V0 for the organizations on effective
 * approval bills. The other dimension filters come from the version-copy scheme that is valid
 * today. execute loads bills through getApproveBill and collects distinct organization numbers. It
 * finds the XXM-to-V0 scheme, builds a condition map from the scheme's dimmemberjson plus those
 * organizations, and calls copyExecute. The finally block records the outcome on each bill through
 * writeApproveBill.
 */
package kq.task.epm.eb;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.service.versioncopy.VersionCopyApiService;
import kd.epm.eb.service.versioncopy.VersionCopyApiServiceImpl;
import kd.epm.eb.service.versioncopy.VersionCopyExecuteRequestEntry;

import kq.di.webapi.v2.util.ObjectValueUtil;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * @Title: 预算版本数据复制
 * @Description: 预算版本数据复制:定时任务将已生效预算审批单的XXM版本数据复制到V0版本
 */
public class VersionDataExecuteTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(VersionDataExecuteTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        logger.error("@@@@预算版本复制自动执行:开始........");

        Long startTime = System.currentTimeMillis();

        // Loaded before the try so the finally block can stamp the same objects; an exception from
        // this query leaves execute with no write-back.
        DynamicObject[] approvebills = getApproveBill(requestContext, map);

        boolean isSuccess =true;

        try{
            //调用预算版本复制
            if (approvebills == null || approvebills.length == 0 ) {
                logger.error("@@@@预算版本生效自动执行:查询符合条件预算审批单为空!");
                return;
            }

            logger.error("@@@@预算版本复制自动执行:查询符合条件预算审批单条数:" + approvebills.length);


            // A set removes repeats: bills for orgs A, A, B give entity numbers A and B. Only
            // organizations come from the bills; every other dimension comes from the scheme.
            Set<String> eborgNumberSet= new HashSet<>();


            int size = approvebills.length;

            for(int i=0;i< size;i++){

                DynamicObject approvebill  = approvebills[i];

                DynamicObject eborgid = approvebill.getDynamicObject("eborgid");
                String eborgNumber = eborgid.getString("number");
                if(!eborgNumberSet.contains(eborgNumber)){
                    eborgNumberSet.add(eborgNumber);
                }

            }

            List<String> entityNumbers = new ArrayList<>();

            entityNumbers.addAll(eborgNumberSet);


            String entityNumberStr = String.join(", ", entityNumbers);


            logger.error("@@@@预算版本生效自动执行:[本次执行组织编码]" + entityNumberStr);


            Date currentDate = new Date();


            // The scheme must have source XXM, target V0 and schemetype 1, and the current time
            // must fall between effectivedate and expirationdate inclusive.
            QFilter verCopyQFilters1 = new QFilter("srcversion.number", "=", "XXM");
            QFilter verCopyQFilters2 = new QFilter("tarversion.number", "=", "V0");
            QFilter verCopyQFilters3 = new QFilter("schemetype", "=", "1");
            QFilter verCopyQFilters4 = new QFilter("effectivedate", "<=", currentDate);
            QFilter verCopyQFilters5 = new QFilter("expirationdate", ">=", currentDate);

            QFilter verCopyQFilters = verCopyQFilters1
                    .and(verCopyQFilters2)
                    .and(verCopyQFilters3)
                    .and(verCopyQFilters4.and(verCopyQFilters5));

            String verCopyProperties = ObjectValueUtil.getAllFields("eb_versioncopyscheme");

            DynamicObject[] verCopys = BusinessDataServiceHelper.load("eb_versioncopyscheme", verCopyProperties,
                    new QFilter[]{verCopyQFilters});

            // Thrown inside the try, so the catch block wraps it again and every bill is saved as
            // failed.
            if(verCopys==null || verCopys.length==0){
                logger.error("@@@@预算版本生效自动执行:[查询不到需执行版本生效方案]");
                throw new KDException(new ErrorCode("6765", "查询不到需执行版本生效方案"), new Object[0]);
            }

            // When several schemes match, only the first returned is used.
            DynamicObject verCopy = verCopys[0];

            DynamicObject orgview = verCopy.getDynamicObject("orgview");

            String orgviewId = orgview.getString("id");

            //方案中配置的维度成员
            String dimmemberjson = verCopy.getString("dimmemberjson");
            // The loops below read dimNumber, viewId and a conditions array of number and range
            // entries from each element.
            JSONArray dimmemberArray = JSONArray.parseArray(dimmemberjson);

            Map<String,List<Map<String,String>>> conditionMap =new HashMap<>();

            List<Map<String,String>> orgList = new ArrayList<>();

            for(String entityNumber:entityNumbers){

                Map<String,String> orgMap = new HashMap<>();

                orgMap.put("number",entityNumber);
                orgMap.put("viewId",orgviewId);
                // Each organization becomes one condition carrying the scheme's organization view
                // id and a fixed range of 10.
                orgMap.put("range","10");

                orgList.add(orgMap);
            }

            // A scheme dimension with this same Entity number would replace this list when put
            // into the map below.
            conditionMap.put(SysDimensionEnum.Entity.getNumber(),orgList);

            //查询出的其他维度成员
            int dimMemberCount = dimmemberArray.size();

            // Each condition takes its dimension's viewId: an entry with dimNumber D, viewId 5 and
            // conditions X with range r1 and Y with range r2 becomes two maps under key D.
            for(int i=0; i< dimMemberCount;i++){

                List<Map<String,String>> dimList = new ArrayList<>();

                JSONObject dimmember = dimmemberArray.getJSONObject(i);

                String dimNumber = dimmember.getString("dimNumber");
                String viewId = dimmember.getString("viewId");
                JSONArray conditions = dimmember.getJSONArray("conditions");

                int jsize = conditions.size();

                for(int j =0; j< jsize;j++){

                    JSONObject condition = conditions.getJSONObject(j);

                    String number = condition.getString("number");
                    String range = condition.getString("range");

                    Map<String,String> dimMap = new HashMap<>();

                    dimMap.put("number",number);
                    dimMap.put("viewId",viewId);
                    dimMap.put("range",range);

                    dimList.add(dimMap);

                }

                // A later entry with the same dimNumber overwrites the earlier list instead of
                // merging with it.
                conditionMap.put(dimNumber,dimList);

            }


            VersionCopyApiService versionCopyApiService = new VersionCopyApiServiceImpl();

            VersionCopyExecuteRequestEntry requestEntry = new VersionCopyExecuteRequestEntry();

            requestEntry.setModelNumber("01");
            requestEntry.setBusinessModelNumber("AunnalBudget");
            requestEntry.setSrcVersion("XXM");
            requestEntry.setTargetVersion("V0");
            requestEntry.setConditionMap(conditionMap);

            versionCopyApiService.copyExecute(requestEntry);

            Long endTime = System.currentTimeMillis();
            logger.error("@@@@预算版本复制自动执行:结束,耗时:"+ (endTime-startTime));

        } catch (Exception e)
        {   isSuccess = false;
            // The stack trace is logged and becomes the message of the rethrown KDException; the
            // finally block saves the flags first.
            logger.error("@@@@预算版本复制自动执行:[报错]" + ExceptionUtils.getStackTrace(e));
            throw new KDException(new ErrorCode("6765", ExceptionUtils.getStackTrace(e)),  new Object[0]);
        }
        finally {
            // Also runs after the early return for no bills, where writeApproveBill returns at
            // once.
            writeApproveBill(approvebills,isSuccess);
        }
    }

    /**
     * @Title: 回写审批单
     * @Description:
     * 	 kq_isautosuccess 自动执行结果 true:执行成功   false:执行失败
     */
    private void writeApproveBill(DynamicObject[] approvebills,boolean isSuccess){

        if (approvebills == null || approvebills.length == 0 ) {
            return;
        }

        // One flag value covers all loaded bills, so a failed copy marks every bill from this run,
        // not only those of one organization.
        for (DynamicObject approvebill : approvebills) {
            approvebill.set("kq_isautosuccess", isSuccess);
        }

        SaveServiceHelper.save(approvebills);

    }

    /**
     * @Title: 查询审批单据
     * @Description:
     *
     * 版本(XXM)-组织(叶子节点)-审批单据状态(已生效)-未自动执行成功
     */
    private DynamicObject[] getApproveBill(RequestContext requestContext, Map<String, Object> map) {

        // Bills saved with false still pass the != 1 filter, so they are selected again on the
        // next run.
        QFilter[] qFilters = new QFilter[]{
                new QFilter("dim_version.number", "=", "XXM"),
                new QFilter("billstatus", "=", "E"),
                new QFilter("eborgid.isleaf", "=", "1"),
                new QFilter("kq_isautosuccess", "!=", "1")
        };

        // execute reads only eborgid.number from these fields; the loaded objects are later saved
        // with the updated kq_isautosuccess.
        String selectProperties = "id,billno,dim_version.id,dim_version.number,dim_version.name,"
                + "eborgid.id,eborgid.number,eborgid.name,"
                + "dim_period.id,dim_period.number,dim_period.name,dim_period.longnumber,"
                + "billstatus,"
                + "kq_isautosuccess";

        DynamicObject[] approvebills = BusinessDataServiceHelper.load("eb_approvebill",
                selectProperties,
                qFilters);

        return approvebills;

    }
}
