// Stand-in for the Kingdee platform's LocaleString: a multi-language text with one (Chinese) value.
package kd.bos.dataentity.entity;

public class LocaleString implements ILocaleString {
    /**
     * This stub keeps one text and returns it for every language, unlike the platform's
     * LocaleString, which holds one text per language.
     */
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    public String getLocaleValue_zh_CN() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
