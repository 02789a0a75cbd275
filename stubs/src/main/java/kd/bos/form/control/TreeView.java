// Stand-in for the Kingdee platform's TreeView: a tree; its node-click listeners hear the run's treeNode events.
package kd.bos.form.control;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;

public class TreeView extends Control {
    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        host().listen("treeNode", getKey(), listener);
    }

    public void deleteAllNodes() {
        host().record("deleteAllNodes", getKey());
    }

    public void addNode(TreeNode node) {
        host().record("addNode", new Object[]{getKey(), node});
    }

    public void focusNode(TreeNode node) {
        host().record("focusNode", new Object[]{getKey(), node.getId(), node.getText()});
    }

    public void expand(String nodeId) {
        host().record("expand", new Object[]{getKey(), nodeId});
    }
}
