// Stand-in for the Kingdee platform's AbstractConvertPlugIn: the hooks host.ConvertRun calls while converting bills.
package kd.bos.entity.botp.plugin;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.InitVariableEventArgs;

public abstract class AbstractConvertPlugIn {
    private DynamicObjectType srcMainType;
    private DynamicObjectType tgtMainType;

    /** host.ConvertRun 调用：源单与目标单的实体 */
    public void setTypes(String source, String target) {
        srcMainType = new DynamicObjectType(source);
        tgtMainType = new DynamicObjectType(target);
    }

    public DynamicObjectType getSrcMainType() {
        return srcMainType;
    }

    public DynamicObjectType getTgtMainType() {
        return tgtMainType;
    }

    public void initVariable(InitVariableEventArgs e) {
    }

    public void afterConvert(AfterConvertEventArgs e) {
    }
}
