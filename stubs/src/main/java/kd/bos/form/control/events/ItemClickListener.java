// Stand-in for the Kingdee platform's ItemClickListener: told before and on a click of a toolbar item.
package kd.bos.form.control.events;

public interface ItemClickListener {
    default void beforeItemClick(BeforeItemClickEvent evt) {
    }

    default void itemClick(ItemClickEvent evt) {
    }
}
