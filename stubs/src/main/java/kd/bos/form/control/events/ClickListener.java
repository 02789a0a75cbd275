// Stand-in for the Kingdee platform's ClickListener: told before and on a click of the controls it listens to.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    default void beforeClick(BeforeClickEvent evt) {
    }

    default void click(EventObject evt) {
    }
}
