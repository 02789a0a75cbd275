// Stand-in for the Kingdee platform's ModelCacheContext: the model cache of an EPM model, built on the store's epm_* records.
package kd.epm.eb.common.cache;

import host.EpmModel;

public class ModelCacheContext {
    public static IModelCacheHelper getOrCreate(Long modelId) {
        return new EpmModel(modelId);
    }
}
