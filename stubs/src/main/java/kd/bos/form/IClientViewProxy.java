// Stand-in for the Kingdee platform's IClientViewProxy: actions sent to the client (recorded in the run's report).
package kd.bos.form;

public interface IClientViewProxy {
    void addAction(String action, Object param);

    void invokeControlMethod(String key, String method, Object... args);
}
