// Stand-in for the Kingdee platform's SearchResult: the tree nodes a search hit, walked by index.
package kd.epm.eb.formplugin.templateperm.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class SearchResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<TreeNode> nodes;

    public SearchResult(List<TreeNode> nodes) {
        this.nodes = new ArrayList<>(nodes);
    }

    /** 第 index 个命中；越界为 null */
    public TreeNode next(int index) {
        return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
    }
}
