// Stand-in for the Kingdee platform's ErrorLevel: how grave a validation message is.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Warning, Error, FatalError
}
