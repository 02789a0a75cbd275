// Stand-in for the Kingdee platform's BillList: the list of a list form (selected rows from the run, query filter, refresh).
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private final FilterParameter queryFilterParameter = new FilterParameter();

    public ListSelectedRowCollection getSelectedRows() {
        return host().selectedListRows();
    }

    public FilterParameter getQueryFilterParameter() {
        return queryFilterParameter;
    }

    public void refresh() {
        host().record("refresh", getKey());
    }
}
