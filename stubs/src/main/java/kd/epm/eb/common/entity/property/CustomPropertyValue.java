// Stand-in for the Kingdee platform's CustomPropertyValue: a value of a member property (epm_custompropvalue record).
package kd.epm.eb.common.entity.property;

public class CustomPropertyValue {
    private final Long id;
    private final String number;

    public CustomPropertyValue(Long id, String number) {
        this.id = id;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
