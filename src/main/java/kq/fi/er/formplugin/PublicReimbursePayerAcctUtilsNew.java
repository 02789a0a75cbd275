/*
 * Resolves a payer's bank accounts into AccountInfo objects and writes them into, or clears them
 * from, a form model's payer fields. For the CASORG payer type, accounts come from am_accountbank,
 * filtered by company or by id. For any other type, payerType is used as the entity name to load,
 * and accounts are read from that record's entry_bank rows. setAccountInfo turns either kind of
 * row into an AccountInfo. fillBankInfo and clearOldPayer then set header fields when rowIndex is
 * -1 and entry-row fields otherwise, through setValueDIY, which skips fields the model lacks. The
 * class is static-only.
 */
package kq.fi.er.formplugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.daily.reimburse.topublic.AccountInfo;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.PayerTypeEnum;

public class PublicReimbursePayerAcctUtilsNew {

    /**
     * Entity queried for accounts when the payer is a CASORG funds organization.
     */
    private static String CASACCOUNTENTITY = "am_accountbank";
    /**
     * These names serve as read keys for both account sources: the CASORG queries alias their
     * columns to them, for example bankaccountnumber as bankaccount, so setAccountInfo reads
     * either kind of row with the same keys.
     */
    private static String BANKACCOUNT = "bankaccount";
    // 账户名称
    private static String ACCOUNTNAME = "accountname";
    // 开户行
    private static String BANK = "bank";
    // 币种
    private static String CURRENCY = "currency";
    // 是否默认
    private static String ISDEFAULT = "isdefault_bank";
    /**
     * Entry collection on the loaded supplier or customer that holds its bank account rows.
     */
    private static String ENTRY_BANK = "entry_bank";

    /**
     * Throwing here stops creation even through reflection, so the class is used only through its
     * static methods.
     */
    private PublicReimbursePayerAcctUtilsNew() {
        throw new AssertionError("this class can't be instanced! please use static method.");
    }

    /**
     * Returns one AccountInfo per account row found, or an empty list when the payer has no
     * accounts or cannot be loaded; the result is never null.
     */
    public static List<AccountInfo> getAccountInfoByPayerId(String payerType, Long payerId) {
        List<AccountInfo> accountInfoList = new ArrayList(16);
        DynamicObjectCollection accounts = null;
        // A CASORG payer takes every am_accountbank row whose company equals payerId, with columns
        // aliased to the shared key names.
        if (payerType.equals(PayerTypeEnum.CASORG.getType())) {
            accounts = QueryServiceHelper.query(CASACCOUNTENTITY,
                    "bankaccountnumber as bankaccount,acctname as accountname,bank.bebank as bank,defaultcurrency,currency,isdefaultrec as isdefault_bank",
                    new QFilter[]{new QFilter("company", "=", payerId)});
        } else {
            // payerType is passed as the entity name, so it must name a loadable entity with an
            // entry_bank collection.
            DynamicObject supplierOrCustomer = BusinessDataServiceHelper.loadSingle(payerType,
                    "bankaccount,accountname,bank,currency,isdefault_bank", new QFilter[]{new QFilter("id", "=", payerId)});
            if (supplierOrCustomer != null) {
                accounts = supplierOrCustomer.getDynamicObjectCollection(ENTRY_BANK);
            }
        }

        // accounts stays null when the non-CASORG payer is not found, and this guard then leaves
        // the list empty.
        if (accounts != null && accounts.size() > 0) {
            Iterator iterator = accounts.iterator();

            while (iterator.hasNext()) {
                DynamicObject oneAccount = (DynamicObject) iterator.next();
                AccountInfo accountInfo = setAccountInfo(payerType, oneAccount);
                accountInfoList.add(accountInfo);
            }
        }

        return accountInfoList;
    }

    /**
     * entryKey is an am_accountbank id for CASORG payers and an entry_bank row id otherwise. The
     * method returns null when nothing matches.
     */
    public static AccountInfo getBankInfo(String payerType, long entryKey) {
        DynamicObject bankInfo = null;
        DynamicObject accountBank;
        if (payerType.equals(PayerTypeEnum.CASORG.getType())) {
            accountBank = QueryServiceHelper.queryOne(CASACCOUNTENTITY,
                    "bankaccountnumber as bankaccount,acctname as accountname,bank.bebank as bank,currency,defaultcurrency, isdefaultrec as isdefault_bank",
                    new QFilter[]{new QFilter("id", "=", entryKey)});
            bankInfo = accountBank;
        } else {
            // Filtering on entry_bank.id loads the owning record that contains the wanted bank
            // row; the row itself is picked out below.
            accountBank = BusinessDataServiceHelper.loadSingle(payerType,
                    "bankaccount,accountname,bank,currency,isdefault_bank",
                    new QFilter[]{new QFilter("entry_bank.id", "=", entryKey)});
            if (accountBank == null) {
                return null;
            }

            DynamicObjectCollection entryBanks = accountBank.getDynamicObjectCollection(ENTRY_BANK);
            if (entryBanks.isEmpty()) {
                return null;
            }

            // The row whose primary key equals the boxed entryKey is found by position i and
            // fetched with get(i). If no row matches, bankInfo stays null and setAccountInfo
            // returns null.
            int i = 0;
            Iterator iterator = entryBanks.iterator();

            while (iterator.hasNext()) {
                DynamicObject entryBank = (DynamicObject) iterator.next();
                if (entryBank.getPkValue().equals(entryKey)) {
                    bankInfo = entryBanks.get(i);
                }

                ++i;
            }
        }

        return setAccountInfo(payerType, bankInfo);
    }

    /**
     * Returns the payer's default account, or null when the payer is missing or no account is
     * flagged as default.
     */
    public static AccountInfo getPayerDefaultInfo(String payerType, Long payerId) {
        AccountInfo accountInfo = null;
        DynamicObject accountBank = null;
        if (!payerType.equals(PayerTypeEnum.CASORG.getType())) {
            DynamicObject supplierOrCustomer = BusinessDataServiceHelper.loadSingle(payerType,
                    "bankaccount,accountname,bank,currency,isdefault_bank", new QFilter[]{new QFilter("id", "=", payerId)});
            if (supplierOrCustomer == null) {
                return accountInfo;
            }

            DynamicObjectCollection entryBanks = supplierOrCustomer.getDynamicObjectCollection(ENTRY_BANK);
            Iterator iterator = entryBanks.iterator();

            // Stops at the first entry row flagged isdefault_bank and converts it at the final
            // return. When the rows run out without a default, accountBank is still null, so null
            // is returned.
            while (true) {
                if (!iterator.hasNext()) {
                    return setAccountInfo(payerType, accountBank);
                }

                DynamicObject entry = (DynamicObject) iterator.next();
                boolean isdefault = entry.getBoolean(ISDEFAULT);
                if (isdefault) {
                    accountBank = entry;
                    break;
                }
            }
        } else {
            // For CASORG payers, queryOne returns one row with isdefaultrec set for the company,
            // or null when none is set.
            accountBank = QueryServiceHelper.queryOne(CASACCOUNTENTITY,
                    "bankaccountnumber as bankaccount,acctname as accountname,bank.bebank as bank,currency, defaultcurrency,isdefaultrec as isdefault_bank",
                    new QFilter[]{new QFilter("company", "=", payerId), new QFilter("isdefaultrec", "=", '1')});
        }

        return setAccountInfo(payerType, accountBank);
    }

    /**
     * Builds an AccountInfo from an account row, and returns null for a null row so that callers
     * can pass lookup results straight through.
     */
    private static AccountInfo setAccountInfo(String payerType, DynamicObject bankInfo) {
        if (bankInfo == null) {
            return null;
        } else {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccount(bankInfo.getString(BANKACCOUNT));
            accountInfo.setAccountName(bankInfo.getString(ACCOUNTNAME));
            accountInfo.setDefault(bankInfo.getBoolean(ISDEFAULT));
            Object bankId;
            Object currencyId;
            // CASORG query rows hold the bank as a flat id through the bank.bebank alias, and the
            // currency comes from defaultcurrency. Other rows hold referenced objects, so their
            // primary keys are used, with 0L when a reference is empty.
            if (payerType.equals(PayerTypeEnum.CASORG.getType())) {
                bankId = bankInfo.getLong(BANK);
                currencyId = bankInfo.getLong("defaultcurrency");
            } else {
                bankId = bankInfo.getDynamicObject(BANK) == null ? 0L : bankInfo.getDynamicObject(BANK).getPkValue();
                currencyId = bankInfo.getDynamicObject(CURRENCY) == null ? 0L : bankInfo.getDynamicObject(CURRENCY).getPkValue();
            }

            accountInfo.setBeBank(bankId);
            accountInfo.setCurrency(currencyId);
            return accountInfo;
        }
    }

    /**
     * 改变付款账号明细信息
     */
    public static void fillBankInfo(IDataModel model, AccountInfo accountInfo, Integer rowIndex) {
        // Sets or clears the payer account fields for one row, or for the header when rowIndex is
        // -1. The settlement type is taken from that row's kq_paymode.
        String settlementtype=null;
        DynamicObject paymode=(DynamicObject)model.getValue("kq_paymode", rowIndex);
        if(paymode!=null){
            settlementtype =paymode.getString("settlementtype");
        }

        // A settlement type of "0" is handled like a missing account, so every account field is
        // cleared even when accountInfo is present.
        if (accountInfo == null|| "0".equals(settlementtype)) {
            if (rowIndex != -1) {
                //换付款人,清付款账号02
                setValueDIY(model, "kq_payeraccount02", null, rowIndex);
                //换付款人,清除付款账号显示(收款账号)
                setValueDIY(model, "kq_payeraccount", null, rowIndex);
                //换付款人,清除付款账号末端加密显示
                setValueDIY(model, "kq_payeracct", null, rowIndex);
            }

            //换付款人或付款组织，清除付款账号
            setValueDIY(model, "kq_payeraccount", null, rowIndex);
            //换付款人或付款组织，清除付款账户行
            setValueDIY(model, "kq_payerbank", null, rowIndex);
            //换付款人或付款组织，清除账户名称
            setValueDIY(model, "kq_payeraccountname", null, rowIndex);
        } else {
            //付款账号
            String payerAccount = accountInfo.getAccount();
            // Masked copies exist only on entry rows. Example: the account 6222021234567890
            // becomes "622202***7890" in kq_payeraccount02 and "(*7890)" in kq_payeracct.
            if(rowIndex!=-1) {
                //付款账号加密显示
                setValueDIY(model, "kq_payeraccount02", getHideMidPayerAccount(payerAccount), rowIndex);
                setValueDIY(model, "kq_payeracct", getHideTailPayerAccount(payerAccount), rowIndex);
            }
            //付款账号
            setValueDIY(model, "kq_payeraccount", payerAccount, rowIndex);
            //14.付款账户行换行
            setValueDIY(model, "kq_payerbank",accountInfo.getBeBank(), rowIndex);
            //15.账户名称换行
            setValueDIY(model, "kq_payeraccountname", accountInfo.getAccountName(), rowIndex);
        }
        // The currency step runs only for entry rows, and only when the company's system parameter
        // returns "1"; with no company the default "0" skips it.
        if (rowIndex != -1) {
            //获取系统参数，是否收款账号币别与单据币别一致
            String isgetaccountcurrency = "0";
            if (model.getValue("company") != null) {
                isgetaccountcurrency = SystemParamterUtil
                        .isgetaccountcurrency((Long) ((DynamicObject) model.getValue("company")).getPkValue());
            }
            if ("1".equals(isgetaccountcurrency)) {
                // This starts from the bill currency and is replaced by the account's currency,
                // converted through ErCommonUtils.getPk, whenever an account is given.
                Long tragCurrencyId = (Long) ((DynamicObject) model.getValue("currency")).getPkValue();
                if (accountInfo != null) {
                    tragCurrencyId = ErCommonUtils
                            .getPk(accountInfo.getCurrency());
                }
                // iscurrency and the cleared row currency are written inside the model's init
                // bracket. The final kq_accountcurrency value is written after endInit, so it
                // starts from an empty value even when it equals the old currency.
                model.beginInit();
                setValueDIY(model, "iscurrency", Boolean.TRUE, -1);
                setValueDIY(model, "kq_accountcurrency", null, rowIndex);
                model.endInit();
                //13.收款账号币别
                setValueDIY(model, "kq_accountcurrency", tragCurrencyId, rowIndex);
            }
        }
    }

    /**
     * The payer field is looked up by the enum constant's name, and the method returns null when
     * that field holds no value.
     */
    public static Object getPayerPkId(IDataModel model, String payerType) {
        PayerTypeEnum payerTypeEnum = PayerTypeEnum.getValue(payerType);
        DynamicObject payer = (DynamicObject) model.getValue(payerTypeEnum.name());
        return payer == null ? null : payer.getPkValue();
    }


    /**
     * 付款账号中部加密
     *
     * @param account 付款账号
     * @return 加密后的付款账号
     */
    public static String getHideMidPayerAccount(String account) {
        // Accounts longer than 10 characters keep their first 6 and last 4 characters around
        // "***"; shorter ones are returned unchanged, and null gives "". Example: "62220212345678"
        // becomes "622202***5678".
        if (account == null) {
            return "";
        } else {
            StringBuffer account_show = new StringBuffer();
            if (account.length() > 10) {
                account_show.append(account.substring(0, 6));
                account_show.append("***");
                account_show.append(account.substring(account.length() - 4, account.length()));
            } else {
                account_show.append(account);
            }

            return String.valueOf(account_show);
        }
    }

    /**
     * 付款账号末端加密
     *
     * @param account 付款账号
     * @return 加密后的付款账号
     */
    public static String getHideTailPayerAccount(String account) {
        // Accounts longer than 4 characters become "(*" plus the last 4 characters plus ")", so
        // "1234567890" gives "(*7890)". Accounts of 4 or fewer characters are returned unchanged,
        // and null gives "".
        if (account == null) {
            return "";
        } else {
            StringBuffer account_show = new StringBuffer();
            if (account.length() > 4) {
                account_show.append('(');
                account_show.append('*');
                account_show.append(account.substring(account.length() - 4, account.length()));
                account_show.append(')');
            } else {
                account_show.append(account);
            }

            return String.valueOf(account_show);
        }
    }

    /**
     * Clears the previous payer and its account fields for one row, or for the header when
     * rowIndex is -1. All writes and the refresh happen between beginInit and endInit.
     */
    public static void clearOldPayer(IFormView view, Integer rowIndex, String payerType) {
        IDataModel model = view.getModel();
        model.beginInit();
        IDataEntityProperty property = model.getProperty("kq_accountsupplier");
        if (property != null) {
            //1.付款人换行，清除供应商，对应值
            setValueDIY(model, "kq_accountsupplier", null, rowIndex);
        }

        property = model.getProperty("kq_customer");
        if (property != null) {
            //1.付款人换行，清除客户，对应值
            setValueDIY(model, "kq_customer", null, rowIndex);
        }

        property = model.getProperty("kq_casorg");
        if (property != null) {
            //1.付款人换行，清除资金组织，对应值
            setValueDIY(model, "kq_casorg", null, rowIndex);
        }

        property = model.getProperty("kq_payername");
        if (property != null) {
            //2.付款人换付款人清付款人名称
            setValueDIY(model, "kq_payername", null, rowIndex);
        }

        //3.换付款人或付款组织，清除原付款人
        setValueDIY(model, "kq_payer", null, rowIndex);

        // kq_payeraccount02 and kq_payeraccount are cleared here only for entry rows.
        if (rowIndex != -1) {
            //4.换付款人,清付款账号02
            setValueDIY(model, "kq_payeraccount02", null, rowIndex);
            //5.换付款人,清除付款账号显示(收款账号)
            setValueDIY(model, "kq_payeraccount", null, rowIndex);
        }
        //非其它付款类型时
        if (!PayerTypeEnum.OTHER.getType().equals(payerType)) {
            //6.换付款人清付款人名称(收款账号)
            setValueDIY(model, "kq_payername", null, rowIndex);
            //7.换付款人或付款组织，清除付款账号
            setValueDIY(model, "kq_payeracct", null, rowIndex);
            //8.换付款人或付款组织，清除付款账户行
            setValueDIY(model, "kq_payerbank", null, rowIndex);
            //9.换付款人或付款组织，清除账户名称
            setValueDIY(model, "kq_payeraccountname", null, rowIndex);
        }

        // A positive rowIndex refreshes only the listed fields on that row. Row 0 and the header
        // (-1) refresh the whole view.
        if (rowIndex > 0) {
            ErCommonUtils.updateView(view, rowIndex, new String[]{"kq_accountsupplier",
                    "kq_customer",
                    "kq_casorg",
                    "kq_payer",
                    "kq_payeracct",
                    "kq_payeraccount02",
                    "kq_payername",
                    "kq_payeraccount",
                    "kq_payerbank",
                    "kq_payeraccountname"});
        } else {
            view.updateView();
        }

        model.endInit();
    }

    //模型属性设置值扩展
    public static void setValueDIY(IDataModel model, String fieldName, Object value, int rowIndex) {
        // Fields absent from the model are skipped without error, and a rowIndex of -1 writes the
        // header field instead of an entry row.
        if (model.getProperty(fieldName) != null) {
            if (rowIndex == -1) {
                model.setValue(fieldName, value);
            } else {
                model.setValue(fieldName, value, rowIndex);
            }
        }
    }

    //模型属性取值扩展
    public static Object getValueDIY(IDataModel model, String fieldName, int rowIndex) {
        // A null result can mean either that the field does not exist or that it is empty.
        if (model.getProperty(fieldName) == null) {
            return null;
        } else {
            return rowIndex == -1 ? model.getValue(fieldName) : model.getValue(fieldName, rowIndex);
        }
    }

    //视图指定字段刷新扩展
    public static void updateViewDIY(IFormView view, String fieldName, int rowIndex) {
        // Refreshes one field only when the model has it, and uses the header form of updateView
        // when rowIndex is -1.
        if (view.getModel().getProperty(fieldName) != null) {
            if (rowIndex == -1) {
                view.updateView(fieldName);
            } else {
                view.updateView(fieldName, rowIndex);
            }
        }
    }

}
