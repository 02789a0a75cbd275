// Stand-in for the Kingdee platform's OrmLocaleValue: the value of a multi-language field (scenario data: {"zh_CN": "..."}).
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    public OrmLocaleValue(String value) {
        super(value);
    }
}
