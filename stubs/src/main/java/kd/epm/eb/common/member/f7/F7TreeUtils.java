// Stand-in for the Kingdee platform's F7TreeUtils: reads a member tree kept in a page cache.
package kd.epm.eb.common.member.f7;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.ObjectSerialUtil;

public class F7TreeUtils {
    /** 缓存里的树（ObjectSerialUtil 序列化的根节点）；没有时为 null */
    public static TreeNode getCacheTreeNodeData(IPageCache pageCache, String cacheKey, LogStats stats) {
        String cached = pageCache.get(cacheKey);
        return cached == null ? null : (TreeNode) ObjectSerialUtil.deSerializedBytes(cached);
    }
}
