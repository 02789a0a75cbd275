// Stand-in for the Kingdee platform's LogFactory: logs to standard error through java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        final Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            public void info(String message, Object... args) {
                log(Level.INFO, message, args);
            }

            public void warn(String message, Object... args) {
                log(Level.WARNING, message, args);
            }

            public void error(String message, Object... args) {
                log(Level.SEVERE, message, args);
            }

            public void debug(String message, Object... args) {
                log(Level.FINE, message, args);
            }

            public void error(Throwable e) {
                logger.log(Level.SEVERE, String.valueOf(e), e);
            }

            private void log(Level level, String message, Object... args) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                Throwable thrown = null;
                StringBuilder text = new StringBuilder(String.valueOf(message));
                for (Object arg : args == null ? new Object[0] : args) {
                    if (arg instanceof Throwable) {
                        thrown = (Throwable) arg;
                        continue;
                    }
                    int at = text.indexOf("{}");
                    String value = arg instanceof Object[] ? java.util.Arrays.toString((Object[]) arg) : String.valueOf(arg);
                    if (at >= 0) {
                        text.replace(at, at + 2, value);
                    } else {
                        text.append(' ').append(value);
                    }
                }
                logger.log(level, text.toString(), thrown);
            }
        };
    }
}
