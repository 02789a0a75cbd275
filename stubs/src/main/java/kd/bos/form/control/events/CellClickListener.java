// Stand-in for the Kingdee platform's CellClickListener: told of clicks on an entry grid's cells.
package kd.bos.form.control.events;

public interface CellClickListener {
    default void cellClick(CellClickEvent evt) {
    }

    default void cellDoubleClick(CellClickEvent evt) {
    }
}
