/*
 * Holds one detail group of a public reimbursement request: a source bill id and the expense
 * entries tied to it, with both fields required to be non-empty under Bean Validation.
 */
package kq.di.webapi.v2.er.model.publicreimburse;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotEmpty;

import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

/**
 * 明细
 */
public class DataModel extends CustomApiBaseModel implements Serializable {

    @ApiParam(value = "来源单据id", required = true)
    @NotEmpty
    private String sourcebillid;

    @ApiParam(value = "费用明细分录")
    @NotEmpty
    private List<PublicReimburseBillExpenseEntryModel> expenseEntrys;

    public String getSourcebillid() {
        return sourcebillid;
    }

    public void setSourcebillid(String sourcebillid) {
        this.sourcebillid = sourcebillid;
    }

    /**
     * Returns the stored list itself, so edits made through it change this model.
     */
    public List<PublicReimburseBillExpenseEntryModel> getExpenseEntrys() {
        return expenseEntrys;
    }

    public void setExpenseEntrys(List<PublicReimburseBillExpenseEntryModel> expenseEntrys) {
        this.expenseEntrys = expenseEntrys;
    }

    @Override
    public String toString() {
        return "DataModel{" +
                "sourcebillid='" + sourcebillid + '\'' +
                ", expenseEntrys=" + expenseEntrys +
                '}';
    }
}
