// Stand-in for the Kingdee platform's cached EPM Model: gives the model's dimensions.
package kd.epm.eb.common.cache.impl;

import kd.epm.eb.common.cache.IModelCacheHelper;

public class Model {
    private final IModelCacheHelper helper;

    public Model(IModelCacheHelper helper) {
        this.helper = helper;
    }

    public Dimension getDimension(String number) {
        return helper.getDimension(number);
    }
}
