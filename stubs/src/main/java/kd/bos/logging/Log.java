// Stand-in for the Kingdee platform's Log: the project's logging interface.
package kd.bos.logging;

public interface Log {
    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    void debug(String message, Object... args);

    void error(Throwable e);
}
