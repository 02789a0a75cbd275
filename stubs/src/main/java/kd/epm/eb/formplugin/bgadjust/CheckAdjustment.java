// Stand-in for the Kingdee platform's CheckAdjustment: checks of a budget adjustment bill before it is saved or submitted.
package kd.epm.eb.formplugin.bgadjust;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.epm.eb.common.model.DynamicInfoCollection;

public class CheckAdjustment {
    /** 须有调整数，且各期间调整后的预算数不小于 0 */
    public static boolean bgmIsAdjustment(IDataModel model, DynamicInfoCollection customDims, IFormView view, String itemKey, String formType) {
        boolean adjusted = false;
        int rowIndex = 0;
        for (DynamicObject row : model.getEntryEntity("entryentity")) {
            rowIndex++;
            for (int i = 1; i < 20; i++) {
                adjusted |= row.getBigDecimal("adjadjustdata" + i).signum() != 0;
                BigDecimal finalData = row.getBigDecimal("adjbudgetdata" + i).add(row.getBigDecimal("adjadjustdata" + i));
                if (row.get("adjadjustdata" + i) != null && finalData.signum() < 0) {
                    view.showErrorNotification("第" + rowIndex + "行第" + i + "期间调整后的预算数小于0。");
                    return false;
                }
            }
        }
        if (!adjusted) {
            view.showErrorNotification("没有调整数，请填写调整数。");
        }
        return adjusted;
    }
}
