// Stand-in for the Kingdee platform's PayerTypeEnum: the payee kinds of an expense bill, each typed by the entity it comes from.
package kd.fi.er.common;

public enum PayerTypeEnum {
    PAYER("er_payeer"), CASORG("bos_org"), CUSTOMER("bd_customer"), SUPPLIER("bd_supplier"), OTHER("other");

    private final String type;

    PayerTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public static PayerTypeEnum getValue(String type) {
        for (PayerTypeEnum value : values()) {
            if (value.type.equals(type)) {
                return value;
            }
        }
        return null;
    }
}
