// Stand-in for the Kingdee platform's TaskInfo: a finished job's state and the custom data its task fed back (JSON text).
package kd.bos.schedule.api;

public class TaskInfo {
    private String jobId;
    private String status;
    private boolean taskEnd;
    private String data;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isTaskEnd() {
        return taskEnd;
    }

    public void setTaskEnd(boolean taskEnd) {
        this.taskEnd = taskEnd;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
