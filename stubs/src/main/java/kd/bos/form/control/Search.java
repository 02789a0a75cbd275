// Stand-in for the Kingdee platform's Search: a search box; its enter listeners hear the run's search events.
package kd.bos.form.control;

import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    public void addEnterListener(SearchEnterListener listener) {
        host().listen("search", getKey(), listener);
    }
}
