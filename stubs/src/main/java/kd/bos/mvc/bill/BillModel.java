// Stand-in for the Kingdee platform's BillModel: the data model of a bill form (host.Model is one).
package kd.bos.mvc.bill;

import kd.bos.entity.datamodel.IDataModel;

public abstract class BillModel implements IDataModel {
}
