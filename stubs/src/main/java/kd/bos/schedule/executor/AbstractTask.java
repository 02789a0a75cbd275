// Stand-in for the Kingdee platform's AbstractTask: base of scheduled and dispatched jobs; progress and custom data fed back go to the run report.
package kd.bos.schedule.executor;

import java.util.LinkedHashMap;
import java.util.Map;

import host.Report;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;

    /** 反馈进度：报告的 progress 段 */
    public void feedbackProgress(int percent, String message, Map<String, Object> customData) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("percent", percent);
        item.put("message", message);
        item.put("customData", customData);
        Report.add("progress", item);
    }

    /** 反馈自定义数据：报告的 custom 段 */
    public void feedbackCustomdata(Map<String, Object> customData) {
        Report.add("custom", customData);
    }
}
