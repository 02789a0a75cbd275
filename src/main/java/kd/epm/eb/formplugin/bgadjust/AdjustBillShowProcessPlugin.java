/*
 * Hides the right-hand panel of the splitcontainerap split container once data is bound. This
 * happens when the form's app is wf and its parent view is wf_openbills, or when the app is bgm
 * and the parent view is bos_list. The show parameters, app id and parent entity id are logged
 * first.
 */
package kd.epm.eb.formplugin.bgadjust;

import java.util.EventObject;

import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class AdjustBillShowProcessPlugin extends AbstractFormPlugin {
    private static Log logger = LogFactory.getLog(AdjustBillShowProcessPlugin.class);

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setWorkFlowVisible();
    }

    public void setWorkFlowVisible() {
        SplitContainer splitcontainerap = this.getControl("splitcontainerap");
        String appId = this.getView().getFormShowParameter().getAppId();
        // This reads the parent view's entity id with no null check, so the form is expected to be
        // opened from another view.
        String parentView = this.getView().getParentView().getEntityId();
        logger.info("FormShowParameter"+this.getView().getFormShowParameter().toString());
        logger.info("appId"+this.getView().getFormShowParameter().getAppId());
        logger.info("parentView"+this.getView().getParentView().getEntityId());
        if(("wf".equals(appId) && "wf_openbills".equals(parentView))
                || ("bgm".equals(appId) && "bos_list".equals(parentView))){
            splitcontainerap.hidePanel(SplitDirection.right,true);
            splitcontainerap.hidePanel(SplitDirection.right,false);
        }

    }
}
