// Stand-in for the Kingdee platform's AccountInfo: one bank account of a payee (number, name, bank, currency, default flag).
package kd.fi.er.business.daily.reimburse.topublic;

public class AccountInfo {
    private String account;
    private String accountName;
    private boolean isDefault;
    private Object beBank;
    private Object currency;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public Object getBeBank() {
        return beBank;
    }

    public void setBeBank(Object beBank) {
        this.beBank = beBank;
    }

    public Object getCurrency() {
        return currency;
    }

    public void setCurrency(Object currency) {
        this.currency = currency;
    }
}
