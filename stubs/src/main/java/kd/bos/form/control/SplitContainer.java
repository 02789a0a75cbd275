// Stand-in for the Kingdee platform's SplitContainer: a container of panels that can be folded (recorded in the report).
package kd.bos.form.control;

public class SplitContainer extends Control {
    public void hidePanel(SplitDirection direction, boolean hide) {
        host().record("hidePanel", new Object[]{getKey(), direction, hide});
    }
}
