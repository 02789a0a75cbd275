// Stand-in for the Kingdee platform's EntryGrid: the grid of an entry (focus row, selection, column properties, cell and hyperlink listeners).
package kd.bos.form.control;

import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {
    /** 分录的界面状态：焦点行 */
    public class EntryState {
        public int getFocusRow() {
            return getView().getModel().getEntryCurrentRowIndex(getKey());
        }
    }

    public EntryState getEntryState() {
        return new EntryState();
    }

    public int[] getSelectRows() {
        return host().selectedRows(getKey());
    }

    public void selectRows(int row) {
        selectRows(new int[]{row}, row);
    }

    public void selectRows(int[] rows, int focusRow) {
        host().select(getKey(), rows);
        getView().getModel().setEntryCurrentRowIndex(getKey(), focusRow);
        host().record("selectRows", new Object[]{getKey(), rows, focusRow});
    }

    public void setColumnProperty(String field, String property, Object value) {
        host().record("setColumnProperty", new Object[]{getKey(), field, property, value});
    }

    public void setCellStyle(java.util.List<kd.bos.entity.report.CellStyle> styles) {
        host().record("setCellStyle", new Object[]{getKey(), styles});
    }

    /** 表格的列：分录行带的字段 */
    public java.util.List<Control> getItems() {
        java.util.List<Control> items = new java.util.ArrayList<>();
        for (String field : host().getModel().entryFields(getKey())) {
            items.add(getView().getControl(field));
        }
        return items;
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        host().listen("hyperlink", getKey(), listener);
    }

    public void addCellClickListener(CellClickListener listener) {
        host().listen("cell", getKey(), listener);
    }
}
