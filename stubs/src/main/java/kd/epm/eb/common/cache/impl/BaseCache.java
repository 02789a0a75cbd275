// Stand-in for the Kingdee platform's BaseCache: id, number and name of a cached EPM object.
package kd.epm.eb.common.cache.impl;

public abstract class BaseCache {
    private final Long id;
    private final String number;
    private final String name;

    protected BaseCache(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
