// Stand-in for the Kingdee platform's BOSException: a checked platform error with a message.
package kd.bos.kscript.exception;

public class BOSException extends Exception {
    public BOSException(String message) {
        super(message);
    }
}
