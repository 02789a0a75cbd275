// Stand-in for the Kingdee platform's SplitDirection: the panels of a split container.
package kd.bos.form.control;

public enum SplitDirection {
    left, right, up, down
}
