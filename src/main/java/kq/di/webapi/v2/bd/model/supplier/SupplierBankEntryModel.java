/*
 * Carries one bank-account row of a supplier through the open API as a plain bean. A request body
 * is bound into its fields through the setters, and callers read them back through the getters.
 * The @ApiParam annotations describe each field for the API. The javax.validation constraints mark
 * the required fields, so when bean validation runs, a row fails if its account number, account
 * name or bank is null or empty, or if its default flag is null. Every other field is optional and
 * stays null when absent. The methods only store and return values, so there is no shared state
 * and no required call order.
 */
package kq.di.webapi.v2.bd.model.supplier;

import java.io.Serializable;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.model.CustomApiBaseModel;

/**
 * 供应商银行信息分录实体
 */
@ApiModel
public class SupplierBankEntryModel extends CustomApiBaseModel implements Serializable {

    @ApiParam(value = "银行账号", required = true)
    @NotEmpty
    private String bankaccount;

    @ApiParam(value = "账户名称", required = true)
    @NotEmpty
    private String accountname;

    /**
     * This field has no constraint, so null and empty both pass validation; the same holds for
     * every unconstrained field below.
     */
    @ApiParam("国际银行账户号码")
    private String iban;

    @ApiParam(value = "开户银行", required = true)
    @NotEmpty
    private String bank;

    @ApiParam("币别")
    private String currency;

    @ApiParam(value = "默认", required = true)
    @NotNull
    private Boolean isdefault_bank;

    @ApiParam("银行账户类型")
    private String bankaccounttype;

    @ApiParam("默认结算方式")
    private String settlment;

    @ApiParam("默认手续费承担方")
    private String commissionbearer;

    @ApiParam("默认清算要求参数")
    private String liquidationparam;

    @ApiParam("代理行账号")
    private String agentbankaccount;

    @ApiParam("默认代理行")
    private String agentbank;

    public String getBankaccount() {
        return bankaccount;
    }

    public void setBankaccount(String bankaccount) {
        this.bankaccount = bankaccount;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }
    
    public String getIban() {
		return iban;
	}

	public void setIban(String iban) {
		this.iban = iban;
	}

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * The accessors keep the underscore, so bean introspection sees the property as
     * isdefault_bank, matching the field name.
     */
    public Boolean getIsdefault_bank() {
        return isdefault_bank;
    }

    public void setIsdefault_bank(Boolean isdefault_bank) {
        this.isdefault_bank = isdefault_bank;
    }

    public String getBankaccounttype() {
        return bankaccounttype;
    }

    public void setBankaccounttype(String bankaccounttype) {
        this.bankaccounttype = bankaccounttype;
    }

    public String getSettlment() {
        return settlment;
    }

    public void setSettlment(String settlment) {
        this.settlment = settlment;
    }

    public String getCommissionbearer() {
        return commissionbearer;
    }

    public void setCommissionbearer(String commissionbearer) {
        this.commissionbearer = commissionbearer;
    }

    public String getLiquidationparam() {
        return liquidationparam;
    }

    public void setLiquidationparam(String liquidationparam) {
        this.liquidationparam = liquidationparam;
    }

    public String getAgentbankaccount() {
        return agentbankaccount;
    }

    public void setAgentbankaccount(String agentbankaccount) {
        this.agentbankaccount = agentbankaccount;
    }

    public String getAgentbank() {
        return agentbank;
    }

    public void setAgentbank(String agentbank) {
        this.agentbank = agentbank;
    }
}
