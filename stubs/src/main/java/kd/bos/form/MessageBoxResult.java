// Stand-in for the Kingdee platform's MessageBoxResult: the buttons a confirm box answers with.
package kd.bos.form;

public enum MessageBoxResult {
    None, OK, Cancel, Yes, No
}
