// Stand-in for the Kingdee platform's ReportSchemeEditHelper: builds the org (Entity) member tree of a model from the store's epm_entitymembertree records.
package kd.epm.eb.formplugin.reportscheme.helper;

import java.util.LinkedHashMap;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.epm.eb.common.enums.ShowTypeEnum;
import kd.epm.eb.common.utils.ObjectSerialUtil;

public class ReportSchemeEditHelper {
    /**
     * 组织树：本模型（记录不带 model 时不限）的组织成员，按 parent 挂接，节点 id 为成员主键；
     * 根节点进树控件，整棵树序列化后放入页面缓存 cacheKey。视图与业务模型不再细分。
     */
    public static void refreshOrgTree(ShowTypeEnum showType, Long modelId, TreeView treeView, IPageCache pageCache,
                                      String cacheKey, Long viewId, Long bizModelId) {
        Map<String, TreeNode> nodes = new LinkedHashMap<>();
        // In this stub, members are read from the epm_entitymembertree records of host Store
        // rather than from the platform's own data.
        for (DynamicObject member : Store.records("epm_entitymembertree")) {
            if (member.get("model") == null || Store.same(member.get("model"), modelId)) {
                String number = member.getString("number");
                String name = member.getString("name");
                String text = showType == ShowTypeEnum.NUMBER ? number : showType == ShowTypeEnum.NAME ? name : number + " " + name;
                TreeNode node = new TreeNode(member.getString("parent"), member.getString("id"), text);
                node.setLongNumber(member.getString("longnumber") == null ? number : member.getString("longnumber"));
                nodes.put(node.getId(), node);
            }
        }
        TreeNode root = null;
        for (TreeNode node : nodes.values()) {
            TreeNode parent = node.getParentid() == null ? null : nodes.get(node.getParentid());
            if (parent != null) {
                parent.addChild(node);
            } else if (root == null) {
                root = node;
            }
        }
        treeView.deleteAllNodes();
        if (root != null) {
            treeView.addNode(root);
            pageCache.put(cacheKey, ObjectSerialUtil.toByteSerialized(root));
        }
    }
}
