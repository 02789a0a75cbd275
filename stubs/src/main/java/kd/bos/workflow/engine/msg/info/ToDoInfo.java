// Stand-in for the Kingdee platform's ToDoInfo: one to-do (task, receivers, title, content, url, params).
package kd.bos.workflow.engine.msg.info;

import java.util.List;
import java.util.Map;

public class ToDoInfo {
    private Long taskId;
    private List<Long> userIds;
    private String title;
    private String content;
    private String url;
    private Map<String, Object> params;

    public Long getTaskId() {
        return taskId;
    }

    public List<Long> getUserIds() {
        return userIds;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
