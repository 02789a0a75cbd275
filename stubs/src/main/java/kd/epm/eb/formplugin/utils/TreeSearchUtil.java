// Stand-in for the Kingdee platform's TreeSearchUtil: searches a cached member tree by text or number and focuses the first hit.
package kd.epm.eb.formplugin.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.epm.eb.common.member.f7.F7TreeUtils;

public class TreeSearchUtil {
    /** 树控件与缓存名 */
    public static class TreeSearchParam {
        private final String treeKey;
        private final String treeCacheName;

        public TreeSearchParam(String treeKey, String treeCacheName) {
            this.treeKey = treeKey;
            this.treeCacheName = treeCacheName;
        }

        public String getTreeCacheName() {
            return treeCacheName;
        }
    }

    /** 文本或长编码含 text 的第一个节点：聚焦并展开其上级；没有命中时提示 */
    public static void searchMember(String text, IFormView view, IPageCache pageCache, TreeSearchParam param) {
        TreeNode root = F7TreeUtils.getCacheTreeNodeData(pageCache, param.treeCacheName, null);
        List<TreeNode> hits = new ArrayList<>();
        collect(root, text, hits);
        if (hits.isEmpty()) {
            view.showTipNotification("未找到匹配的成员。");
            return;
        }
        TreeView tree = view.getControl(param.treeKey);
        tree.focusNode(hits.get(0));
        expand(hits.get(0).getParentid(), tree, root);
    }

    private static void collect(TreeNode node, String text, List<TreeNode> hits) {
        if (node == null) {
            return;
        }
        if (node.getText() != null && node.getText().contains(text) || node.getLongNumber() != null && node.getLongNumber().contains(text)) {
            hits.add(node);
        }
        for (TreeNode child : node.getChildren()) {
            collect(child, text, hits);
        }
    }

    /** 自 nodeId 起逐级向上展开 */
    public static void expand(String nodeId, TreeView tree, TreeNode root) {
        List<String> path = new ArrayList<>();
        if (root != null && nodeId != null && find(root, nodeId, path)) {
            for (String id : path) {
                tree.expand(id);
            }
        }
    }

    /** 根到 nodeId 的各节点 id */
    private static boolean find(TreeNode node, String nodeId, List<String> path) {
        path.add(node.getId());
        if (nodeId.equals(node.getId())) {
            return true;
        }
        for (TreeNode child : node.getChildren()) {
            if (find(child, nodeId, path)) {
                return true;
            }
        }
        path.remove(path.size() - 1);
        return false;
    }
}
