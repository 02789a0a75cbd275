// Stand-in for the Kingdee platform's TreeNodeClickListener: told of clicks on a tree's nodes.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
    default void treeNodeClick(TreeNodeEvent evt) {
    }
}
