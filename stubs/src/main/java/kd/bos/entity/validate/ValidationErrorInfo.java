// Stand-in for the Kingdee platform's ValidationErrorInfo: one validation message on a bill (pk, title, message, level).
package kd.bos.entity.validate;

public class ValidationErrorInfo {
    private final Object pkValue;
    private final String title;
    private final String message;
    private final ErrorLevel level;

    public ValidationErrorInfo(String errorCode, Object pkValue, int dataEntityIndex, int rowIndex, String validatorKey,
                               String title, String message, ErrorLevel level) {
        // Drops errorCode, dataEntityIndex, rowIndex and validatorKey; only pk, title, message and
        // level are kept.
        this.pkValue = pkValue;
        this.title = title;
        this.message = message;
        this.level = level;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ErrorLevel getLevel() {
        return level;
    }
}
