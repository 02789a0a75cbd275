// Stand-in for the Kingdee platform's SearchEnterListener: told of the text entered in a search box.
package kd.bos.form.control.events;

public interface SearchEnterListener {
    void search(SearchEnterEvent evt);
}
