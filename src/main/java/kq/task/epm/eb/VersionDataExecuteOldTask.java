/*
 * Scheduled task that copies budget data from version XXM to V0 for the organizations and period
 * on effective approval bills, then records the outcome on each loaded bill. execute loads bills
 * through getApproveBill and collects distinct organization and period numbers. It requires
 * exactly one period, expands it to enabled leaf period members, and sends the organizations and
 * periods to copyExecute. On every exit from the try, the finally block calls writeApproveBill to
 * save kq_isautosuccess.
 */
package kq.task.epm.eb;

import java.util.ArrayList;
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
import kd.bos.util.StringUtils;
import kd.epm.eb.service.versioncopy.VersionCopyApiService;
import kd.epm.eb.service.versioncopy.VersionCopyApiServiceImpl;
import kd.epm.eb.service.versioncopy.VersionCopyExecuteRequestEntry;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * @Title: 预算版本数据复制
 * @Description: 预算版本数据复制:定时任务将已生效预算审批单的XXM版本数据复制到V0版本
 */
public class VersionDataExecuteOldTask extends AbstractTask {

    private static Log logger = LogFactory.getLog(VersionDataExecuteOldTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        logger.error("@@@@预算版本复制自动执行:开始........");

        Long startTime = System.currentTimeMillis();

        // Loaded before the try so the finally block can write back to the same objects; an
        // exception from this query leaves execute with no write-back.
        DynamicObject[] approvebills = getApproveBill(requestContext, map);

        // Cleared only by the period check or the catch block; the finally block saves whatever
        // value it holds.
        boolean isSuccess =true;

        try{
            //调用预算版本复制
            if (approvebills == null || approvebills.length == 0 ) {
                logger.error("@@@@预算版本生效自动执行:查询符合条件预算审批单为空!");
                return;
            }

            logger.error("@@@@预算版本复制自动执行:查询符合条件预算审批单条数:" + approvebills.length);


            // Sets remove repeats: three bills for orgs A, A, B give entity numbers A and B.
            Set<String> eborgNumberSet= new HashSet<>();
            Set<String> periodNumberSet= new HashSet<>();

            // Overwritten by each bill that has a period number, so after the loop it holds the
            // last such bill's long number; it is used only when one distinct period remains.
            String longNumber="";

            int size = approvebills.length;

            for(int i=0;i< size;i++){

                DynamicObject approvebill  = approvebills[i];

                DynamicObject eborgid = approvebill.getDynamicObject("eborgid");
                String eborgNumber = eborgid.getString("number");
                if(!eborgNumberSet.contains(eborgNumber)){
                    eborgNumberSet.add(eborgNumber);
                }

                DynamicObject dim_period = approvebill.getDynamicObject("dim_period");

                // Such bills still add their organization but contribute no period.
                if(dim_period ==null || StringUtils.isEmpty(dim_period.getString("number"))) continue;

                longNumber = dim_period.getString("longnumber");
                periodNumberSet.add(dim_period.getString("number"));
            }

            List<String> entityNumbers = new ArrayList<>();

            entityNumbers.addAll(eborgNumberSet);

            List<String> periodNumbers = new ArrayList<>();
            periodNumbers.addAll(periodNumberSet);

            String entityNumberStr = String.join(", ", entityNumbers);
            String periodNumberStr = String.join(", ", periodNumberSet);

            logger.error("@@@@预算版本生效自动执行:[本次执行组织编码]" + entityNumberStr);
            logger.error("@@@@预算版本生效自动执行:[查询到的期间年份]" + periodNumberStr);

            // Bills on periods P1 and P2 give two numbers and stop here, and bills with no usable
            // period give zero and also stop; either way every loaded bill is saved as failed.
            if(periodNumbers.size() != 1) {
                logger.error("@@@@预算版本生效自动执行:[本次执行期间年份个数不为1,终止执行]");
                isSuccess = false;
                return;
            }


            //查询期间成员
            QFilter[] pnumberQf = new QFilter[]{
                    new QFilter("longnumber", "like", longNumber + "%"),
                    new QFilter("enable", "=", "1"),
                     new QFilter("isleaf", "=", "1")
            };

            // The prefix match keeps members whose long number starts with the bill period's long
            // number, restricted to enabled leaves.
            String selectProperties = "id,number,name,longnumber,enable";

            DynamicObject[] pnumbers = BusinessDataServiceHelper.load("epm_bperiodmembertree",
                    selectProperties,
                    pnumberQf
            );

            List<String> pnumberList = new ArrayList<>();

            for (DynamicObject pnumber : pnumbers) {
                String number = pnumber.getString("number");
                pnumberList.add(number);
            }

            String pnumberStr = String.join(", ", pnumberList);

            logger.error("@@@@预算版本生效自动执行:[本次执行期间编码]" + pnumberStr);

            // Model, business model, data type and versions are fixed; only the period list and
            // entity list come from the bills.
            VersionCopyExecuteRequestEntry requestEntry = new VersionCopyExecuteRequestEntry();

            requestEntry.setModelNumber("01");
            requestEntry.setBusinessModelNumber("AunnalBudget");
            requestEntry.setPriodNumbers(pnumberList);

            List<String> datatypeNumbers =new ArrayList<>();
            datatypeNumbers.add("01");
            requestEntry.setDatatypeNumbers(datatypeNumbers);
            requestEntry.setSrcVersion("XXM");
            requestEntry.setTargetVersion("V0");
            requestEntry.setEntityNumbers(entityNumbers);

            VersionCopyApiService versionCopyApiService = new VersionCopyApiServiceImpl();

            // Any exception thrown here reaches the catch block and marks every loaded bill as
            // failed.
            versionCopyApiService.copyExecute(requestEntry);

            Long endTime = System.currentTimeMillis();
            logger.error("@@@@预算版本复制自动执行:结束,耗时:"+ (endTime-startTime));

        } catch (Exception e)
        {   isSuccess = false;
            logger.error("@@@@预算版本复制自动执行:[报错]" + ExceptionUtils.getStackTrace(e));
            // The stack trace is logged and becomes the message of the rethrown KDException; the
            // finally block saves the flags before it propagates.
            throw new KDException(new ErrorCode("6765", ExceptionUtils.getStackTrace(e)),  new Object[0]);
        }
        finally {
            // An empty or null result makes writeApproveBill return at once.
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

        // Bills saved with false stay outside the != 1 filter's exclusion, so a failed run's bills
        // are selected again next time.
        QFilter[] qFilters = new QFilter[]{
                new QFilter("dim_version.number", "=", "XXM"),
                new QFilter("billstatus", "=", "E"),
                new QFilter("eborgid.isleaf", "=", "1"),
                new QFilter("kq_isautosuccess", "!=", "1")
        };

        // execute reads eborgid.number, dim_period.number and dim_period.longnumber; these same
        // objects are later saved with the updated flag.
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
