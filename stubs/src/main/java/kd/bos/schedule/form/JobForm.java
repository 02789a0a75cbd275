// Stand-in for the Kingdee platform's JobForm: runs a dispatched job's task at once, then fires the form's close callback with its TaskInfo.
package kd.bos.schedule.form;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Report;
import host.View;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

public class JobForm {
    /** 执行任务（进度与自定义数据进报告），任务结束后关闭进度界面：回调收到 {"taskinfo": TaskInfo 的 JSON} */
    public static void dispatch(JobFormInfo info, IFormView view) {
        JobInfo job = info.getJobInfo();
        Map<String, Object> shown = new LinkedHashMap<>();
        shown.put("caption", info.getCaption());
        shown.put("name", job.getName());
        shown.put("taskClassname", job.getTaskClassname());
        ((View) view).record("dispatchJob", shown);
        TaskInfo task = new TaskInfo();
        task.setJobId(job.getId());
        task.setTaskEnd(true);
        try {
            // The task runs synchronously here and the close callback fires before dispatch
            // returns, whereas the platform hands the job to its scheduler and shows a progress
            // form while it runs.
            AbstractTask runner = (AbstractTask) Class.forName(job.getTaskClassname()).getDeclaredConstructor().newInstance();
            runner.execute(RequestContext.get(), job.getParams() == null ? new HashMap<>() : job.getParams());
            task.setStatus("COMPLETED");
            Object custom = Report.get("custom");
            if (custom instanceof List && !((List<?>) custom).isEmpty()) {
                task.setData(SerializationUtils.toJsonString(((List<?>) custom).get(((List<?>) custom).size() - 1)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } catch (RuntimeException e) {
            task.setStatus("FAILED");
            ((View) view).record("jobFailed", e.getClass().getName() + ": " + e.getMessage());
        }
        if (info.getCloseCallBack() != null) {
            Map<String, Object> returnData = new HashMap<>();
            returnData.put("taskinfo", SerializationUtils.toJsonString(task));
            ((View) view).closed(info.getCloseCallBack(), returnData);
        }
    }
}
