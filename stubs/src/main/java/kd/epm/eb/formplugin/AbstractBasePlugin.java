// Stand-in for the Kingdee platform's EPM AbstractBasePlugin: a form plug-in of an EPM model (the model is the form's model field).
package kd.epm.eb.formplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBasePlugin extends AbstractFormPlugin {
    public Long getModelId() {
        Object model = getModel().getValue("model");
        return model instanceof DynamicObject ? ((DynamicObject) model).getLong("id") : 0L;
    }
}
