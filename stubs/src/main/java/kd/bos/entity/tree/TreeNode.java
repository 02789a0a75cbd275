// Stand-in for the Kingdee platform's TreeNode: a node of a tree control (id, parent id, text, long number, children).
package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TreeNode implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String parentid;
    private String text;
    private String longNumber;
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    /** 本节点及下级中文本含 text 的节点，按先序，最多 max 个 */
    public void getTreeNodeListByText(List<TreeNode> result, String text, int max) {
        if (result.size() >= max) {
            return;
        }
        if (this.text != null && this.text.contains(text)) {
            result.add(this);
        }
        for (TreeNode child : children) {
            child.getTreeNodeListByText(result, text, max);
        }
    }
}
