// Stand-in for the Kingdee platform's JobType: kinds of jobs (only real-time jobs are dispatched here).
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}
