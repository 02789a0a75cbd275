// Stand-in for the Kingdee platform's CheckAdjust: checks of a budget transfer (调剂) bill: what is added equals what is taken.
package kd.epm.eb.formplugin.bgadjust;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.epm.eb.common.model.DynamicInfoCollection;

public class CheckAdjust {
    /** 调整单的检查，再加：调增合计须等于调减合计 */
    public static boolean bgmIsAdjust(IDataModel model, DynamicInfoCollection customDims, IFormView view, String itemKey, String formType) {
        if (!CheckAdjustment.bgmIsAdjustment(model, customDims, view, itemKey, formType)) {
            return false;
        }
        BigDecimal total = BigDecimal.ZERO;
        for (DynamicObject row : model.getEntryEntity("entryentity")) {
            for (int i = 1; i < 20; i++) {
                total = total.add(row.getBigDecimal("adjadjustdata" + i));
            }
        }
        if (total.signum() != 0) {
            view.showErrorNotification("调增合计与调减合计不等，差额" + total.stripTrailingZeros().toPlainString() + "。");
            return false;
        }
        return true;
    }
}
