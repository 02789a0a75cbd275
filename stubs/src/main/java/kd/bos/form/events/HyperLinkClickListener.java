// Stand-in for the Kingdee platform's HyperLinkClickListener: told of clicks on an entry grid's hyperlink cells.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    void hyperLinkClick(HyperLinkClickEvent evt);
}
