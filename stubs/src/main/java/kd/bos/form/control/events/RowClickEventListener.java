// Stand-in for the Kingdee platform's RowClickEventListener: an entry grid's row-click listener (the project only declares it).
package kd.bos.form.control.events;

public interface RowClickEventListener {
}
