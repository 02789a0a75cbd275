// Stand-in for the Kingdee platform's KDOlapRequestUtils: builds an OLAP read request.
package kd.epm.eb.olap.impl.utils;

import java.util.Map;

import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.olap.api.dataSource.IKDOlapRequest;

public class KDOlapRequestUtils {
    public static IKDOlapRequest of(IModelCacheHelper modelCache, Long modelId, Long bizModelId, Long datasetId, Long viewId,
                                    SelectCommandInfo commandInfo, Map<String, Long> viewIds) {
        final IKDOlapRequest.Properties properties = new IKDOlapRequest.Properties();
        return new IKDOlapRequest() {
            public Long getModelId() {
                return modelId;
            }

            public Long getDatasetId() {
                return datasetId;
            }

            public SelectCommandInfo getCommandInfo() {
                return commandInfo;
            }

            public Properties getProperties() {
                return properties;
            }
        };
    }
}
