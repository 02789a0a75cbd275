// Stand-in for the Kingdee platform's IPageCache: string values kept for the life of a page.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
