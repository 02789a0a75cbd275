// Stand-in for the Kingdee platform's BeforeAddRowEventArgs: a row is about to be added to an entry; may be cancelled.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.RowDataEntity;

public class BeforeAddRowEventArgs extends AfterAddRowEventArgs {
    private boolean cancel;

    public BeforeAddRowEventArgs(IDataEntityProperty entryProp, RowDataEntity[] rowDataEntities) {
        super(entryProp, rowDataEntities);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
