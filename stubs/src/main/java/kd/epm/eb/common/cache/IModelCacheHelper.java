// Stand-in for the Kingdee platform's IModelCacheHelper: an EPM model's dimensions, members and views, read from the store (host.EpmModel).
package kd.epm.eb.common.cache;

import java.util.List;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;

public interface IModelCacheHelper {
    Model getModelobj();

    Dimension getDimension(String number);

    List<Dimension> getDimensionList(Long datasetId);

    Member getMember(String dimNumber, String number);

    /** 成员按范围展开：10 本身，20 直接下级，30 本身及直接下级，40 所有下级，50 本身及所有下级 */
    List<Member> getMember(String dimNumber, String number, int scope);

    Long getViewByBusModelAndDimNumber(Long bizModelId, String dimNumber);
}
