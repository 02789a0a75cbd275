/*
 * Drives the edit form of a daily apply bill that can carry a loan account entry
 * ("kq_accountentry"), where each row names a payer and that payer's bank details. Field changes
 * arrive in propertyChanged and fan out by field key. Picking a payer fills its name, account,
 * bank and account currency into the focused row. Typing a name that no longer matches the picked
 * payer switches the row to the OTHER payer type and clears the linked references. Save, submit,
 * row deletion and amount changes recompute a formatted total label, and copy "applyamount" into
 * the receive amounts when exactly one account row exists. Bank lists open as list forms whose
 * close callback "payeeaccountbank" writes the chosen bank row back into the focused account row.
 */
package kq.fi.er.formplugin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.Submit;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.BillModel;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.daily.reimburse.topublic.AccountInfo;
import kd.fi.er.business.expand.ErExpandServiceFacade;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.servicehelper.ListConstructorHelper;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.PayerTypeEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Bill plugin for the form. Several handlers work on the focused row of "kq_accountentry" through
 * getPayerType, so they expect that grid to have a focused row.
 */
public class DailyApplyBillEditPlugin extends AbstractBillPlugIn implements RowClickEventListener {
    /**
     * The four payer kinds that own a reference field on an account row (PAYER, CASORG, CUSTOMER,
     * SUPPLIER). clearOtherPayer walks this array to null out every kind except the chosen one.
     * OTHER is not in it because it has no reference field.
     */
    private static String[] payerTypeArray = {PayerTypeEnum.PAYER.getType(), PayerTypeEnum.CASORG.getType(), PayerTypeEnum.CUSTOMER.getType(), PayerTypeEnum.SUPPLIER.getType()};
    /**
     * Per plugin instance, true once selectPayer has added its currency filter to the "kq_payer"
     * picker. It stops a new listener from stacking up on every button click.
     */
    private boolean payerF7Listened = false;

    /**
     * Button clicks on the payer name and payer account text fields are routed to click(). The
     * "kq_payer" picker is narrowed before it opens.
     */
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TextEdit payerName = (TextEdit)this.getControl("kq_payername");
        TextEdit payerAccount = (TextEdit)this.getControl("kq_payeraccount");
        payerName.addButtonClickListener(this);
        payerAccount.addButtonClickListener(this);
        BasedataEdit realCardF7 = (BasedataEdit)this.getControl("kq_payer");
        // The applier is read at the moment the picker opens, not at registration. A changed
        // applier or reimburser list therefore applies to the next selection.
        realCardF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            DynamicObject applier = this.getModel().getDataEntity(true).getDynamicObject("applier");
            ListShowParameter formShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            CoreBaseBillServiceHelper.setPayeeF7Filter(formShowParameter, applier, CoreBaseBillServiceHelper.getMultiReimburserIdCollection(this.getView()));
            String isgetaccountcurrency = "0";
            // The company-level parameter defaults to "0" when no company is set. So the currency
            // filter below only applies once a company is chosen and its parameter returns "1".
            if (this.getModel().getValue("company") != null) {
                isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long)((DynamicObject)this.getModel().getValue("company")).getPkValue());
            }

            // only payers with a currency can be selected when the account currency is taken from the payer
            if ("1".equals(isgetaccountcurrency)) {
                formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("currency", "!=", 0));
            }

        });
    }

    /**
     * Handles changes to any watched field. The row index comes from the first change entry, so
     * entry-level cases act on the row that changed and header-level cases ignore it.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel dataModel = this.getModel();
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        int rowIndex = valueSet[0].getRowIndex();
        IFormView view = this.getView();
        switch (propName) {
            case "expeapprovecurramount":
                // The apply amount changed, so the total label and the single-row receive amounts
                // are rebuilt from "applyamount".
                this.refreshBillAmount(dataModel);
                break;
            case "currency":
                // a currency change only refreshes the amounts; the loan account entry is left as it is
                this.refreshBillAmount(dataModel);
                break;
            case "kq_isloan":
                // Turning the loan flag on adds a row filled from the applier's default account.
                // Turning it off removes every account row.
                boolean isloan = (Boolean)dataModel.getValue("kq_isloan");
                if (isloan) {
                    initDefaultAccountEntry(dataModel);
                } else {
                    DynamicObjectCollection accountentry = dataModel.getEntryEntity("kq_accountentry");
                    int[] indexArr = new int[accountentry.size()];

                    for(int i = 0; i < accountentry.size(); ++i) {
                        // "seq" is 1-based while deleteEntryRows takes 0-based indexes. For
                        // example, rows with seq 1, 2 and 3 give indexes 0, 1 and 2, which deletes
                        // the whole entry.
                        indexArr[i] = accountentry.get(i).getInt("seq") - 1;
                    }

                    dataModel.deleteEntryRows("kq_accountentry", indexArr);
                    this.getView().updateView("kq_accountentry");
                }

                // After the rows change, a single row still without an account currency may take
                // the bill currency.
                setaccountcurrency(dataModel);
                break;
            case "kq_accountsupplier":
            case "kq_customer":
            case "kq_casorg":
                // Selecting a supplier, customer or accounting org sets the row's payer type,
                // clears the other payer kinds and loads that payer's name and default bank info.
                this.setAccountInfoByPayer(propName, rowIndex);
                break;
            case "kq_payertype":
                // A new payer type invalidates the payer picked under the old type, so the helper
                // clears it for this row.
                PublicReimbursePayerAcctUtilsNew.clearOldPayer(view, rowIndex, (String)newValue);
                break;
            case "kq_payeraccount":
                // Whitespace is stripped from the entered account number, for example "12 34 56"
                // becomes "123456". The setValue raises this case again, but the second pass has
                // nothing left to strip.
                String payeraccount = (String)newValue;
                if (payeraccount != null) {
                    dataModel.setValue("kq_payeraccount", payeraccount.replaceAll("\\s", ""), rowIndex);
                }
                break;
            case "kq_payer":
                // This sets the payer type to PAYER and clears the other payer kinds. The payer's
                // own fields are filled further down in this case, because setAccountInfoByPayer
                // skips the detail lookup for "kq_payer".
                this.setAccountInfoByPayer(propName, rowIndex);
                String isgetaccountcurrency = "0";
                if (this.getModel().getValue("company") != null) {
                    isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long)((DynamicObject)this.getModel().getValue("company")).getPkValue());
                }

                DynamicObject payer = (DynamicObject)newValue;
                // When the account currency must come from the payer and the chosen payer has
                // none, the row's currency, rate and quote type are reset. The receive amounts are
                // zeroed as well.
                if ("1".equals(isgetaccountcurrency) && payer != null && payer.getDynamicObject("CURRENCY") == null) {
                    // The three currency fields are set in init mode so their own change handling
                    // does not run. The amounts are set outside it as normal changes, and the grid
                    // is then refreshed by hand for the fields set silently.
                    dataModel.beginInit();
                    dataModel.setValue("kq_accexchangerate", BigDecimal.ZERO, rowIndex);
                    dataModel.setValue("kq_accountcurrency", null, rowIndex);
                    dataModel.setValue("kq_accquotetype", "0", rowIndex);
                    dataModel.endInit();
                    dataModel.setValue("kq_orireceiveamount", BigDecimal.ZERO, rowIndex);
                    dataModel.setValue("kq_receiveamount", BigDecimal.ZERO, rowIndex);
                    ErCommonUtils.updateView(this.getView(), rowIndex, new String[]{"kq_accexchangerate", "kq_accountcurrency", "kq_accquotetype"});
                }

                IDataModel model = view.getModel();
                model.beginInit();
                // The payer name is written in init mode, so the "kq_payername" case is not
                // triggered. Otherwise the name check would run against the payer being set right
                // now.
                model.setValue("kq_payername", payer == null ? null : payer.get("outpayer"), rowIndex);
                model.endInit();
                view.updateView("kq_payername", rowIndex);
                DynamicObject paymode = (DynamicObject)model.getValue("kq_paymode", rowIndex);
                String settlementtype = null;
                if (paymode != null) {
                    settlementtype = paymode.getString("settlementtype");
                }

                // Account fields are copied unless the row's pay mode has settlement type "0". A
                // row with no pay mode has a null settlement type and so also gets the account
                // fields.
                if (!"0".equals(settlementtype)) {
                    model.setValue("kq_payeraccount02", payer == null ? null : payer.get("payeraccount02"), rowIndex);
                    model.setValue("kq_payeraccount", payer == null ? null : payer.get("payeraccount"), rowIndex);
                    model.setValue("kq_payeracct", payer == null ? null : payer.get("payeraccount01"), rowIndex);
                    model.setValue("kq_payerbank", payer == null ? null : payer.getLong("payerbank_Id"), rowIndex);
                    // Only some payer entity types carry "payeraccountname", so the property is
                    // checked before it is read.
                    if (payer != null && payer.getDataEntityType().getProperties().containsKey("payeraccountname")) {
                        model.setValue("kq_payeraccountname", payer == null ? null : payer.get("payeraccountname"), rowIndex);
                    }

                    if (payer != null) {
                        Boolean isCurrency = (Boolean)model.getValue("iscurrency");
                        if (isCurrency) {
                            DynamicObject currency = payer.getDynamicObject("CURRENCY");
                            if (currency != null) {
                                // The account currency is cleared silently and then set as a
                                // normal change. The final setValue is therefore a real change and
                                // its change handling runs even when the payer's currency already
                                // matched the row.
                                model.beginInit();
                                model.setValue("kq_accountcurrency", null, rowIndex);
                                model.endInit();
                                model.setValue("kq_accountcurrency", currency.getPkValue(), rowIndex);
                            }
                        }
                    }
                }
                break;
            case "kq_payername":
                String payerName = (String)newValue;
                // A typed or set payer name is compared with the selected payer, and may turn the
                // row into an OTHER payer.
                this.payerNameChangeAction(payerName, rowIndex);
                break;
            case "kq_paymode":
                // With no pay mode there is no settlement type to act on, so the handler stops
                // here.
                if (newValue == null) {
                    return;
                }

                String newSettlementtype = ((DynamicObject)newValue).getString("settlementtype");
                // Settlement type "0" rows keep no bank account data, so all five account fields
                // of the row are cleared.
                if ("0".equals(newSettlementtype)) {
                    PublicReimbursePayerAcctUtilsNew.setValueDIY(dataModel, "kq_payeraccount02", null, rowIndex);
                    PublicReimbursePayerAcctUtilsNew.setValueDIY(dataModel, "kq_payeracct", null, rowIndex);
                    PublicReimbursePayerAcctUtilsNew.setValueDIY(dataModel, "kq_payeraccount", null, rowIndex);
                    PublicReimbursePayerAcctUtilsNew.setValueDIY(dataModel, "kq_payerbank", null, rowIndex);
                    PublicReimbursePayerAcctUtilsNew.setValueDIY(dataModel, "kq_payeraccountname", null, rowIndex);
                }
        }

    }

    /**
     * Button clicks on the two text fields registered in registerListener: the name opens the
     * payer picker for the row's payer type, and the account opens that payer's bank list.
     */
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        switch (control.getKey()) {
            case "kq_payername":
                this.selectPayer();
                break;
            case "kq_payeraccount":
                this.selectAccountByPayer();
        }

    }

    /**
     * On load in bill status "A" or "D" with the loan flag on, the account entry is ensured to
     * have one row. A row created here is seeded with "applyamount" as both receive amounts.
     */
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = this.getModel();
        this.setPayAmountLabel(model);
        String status = (String)model.getValue("billstatus");
        boolean isloan = (Boolean)model.getValue("kq_isloan");
        if (isloan && ("A".equals(status) || "D".equals(status))) {
            // The default row is only added when the entry is empty, so reopening a bill that
            // already has account rows does not add another.
            int entryRowCount = this.getModel().getEntryRowCount("kq_accountentry");
            if (entryRowCount < 1) {
                initDefaultAccountEntry(model);
                BigDecimal applyAmount = (BigDecimal)this.getModel().getValue("applyamount");
                this.getModel().setValue("kq_orireceiveamount", applyAmount, 0);
                this.getModel().setValue("kq_receiveamount", applyAmount, 0);
            }

            setaccountcurrency(model);
        }

    }

    /**
     * Gives the only account row the bill currency when it has no account currency and the company
     * parameter is "0". With two or more rows, or a currency already set, nothing changes.
     */
    private static void setaccountcurrency(IDataModel model) {
        String isgetaccountcurrency = "0";
        if (model.getValue("company") != null) {
            isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long)((DynamicObject)model.getValue("company")).getPkValue());
        }

        if (model.getEntryRowCount("kq_accountentry") == 1 && model.getValue("kq_accountcurrency", 0) == null && "0".equals(isgetaccountcurrency)) {
            DynamicObject currency = (DynamicObject)model.getValue("currency");
            model.setValue("kq_accountcurrency", currency == null ? null : currency.getPkValue(), 0);
        }

    }

    /**
     * Adds one account row and fills it from the default payee account of the applier. When no
     * applier is set, the current user's default account is used instead.
     */
    private static void initDefaultAccountEntry(IDataModel model) {
        Long applierId = ErCommonUtils.getPk(model.getValue("applier"));
        Long userId = CommonServiceHelper.getCurrentUserID();
        applierId = applierId != null ? applierId : userId;
        int rowIndex = model.createNewEntryRow("kq_accountentry");
        DynamicObject defaultAccount = PayeeServiceHelper.getDefaultAccount(applierId);
        fillAccountEntry(model, rowIndex, defaultAccount);
    }

    /**
     * Removing expense rows changes what the bill totals to, so the label and the single-row
     * receive amounts are refreshed.
     */
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        String entryName = e.getEntryProp().getName();
        IDataModel dataModel = this.getModel();
        switch (entryName) {
            case "expenseentryentity":
                this.refreshBillAmount(dataModel);
            default:
        }
    }

    /**
     * Same refresh as afterDeleteRow, for the case where the whole expense entry is deleted.
     */
    public void afterDeleteEntry(AfterDeleteEntryEventArgs e) {
        super.afterDeleteEntry(e);
        String name = e.getEntryProp().getName();
        if ("expenseentryentity".equals(name)) {
            this.refreshBillAmount(this.getModel());
        }

    }

    /**
     * Save and submit recompute the amounts first. Then the stored receive amount of a single
     * account row matches "applyamount" even if no change event ran since it last moved.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object optype = args.getSource();
        if (optype != null && (optype instanceof Save || optype instanceof Submit)) {
            this.refreshBillAmount(this.getModel());
        }

    }

    /**
     * Receives the bank row chosen in the list opened by showBankInfo. It writes it into the
     * focused account row, or row -1 when the entry grid control is missing.
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("payeeaccountbank".equals(actionId)) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData != null) {
                ListSelectedRowCollection rowInfo = (ListSelectedRowCollection)returnData;
                EntryGrid entry = (EntryGrid)this.getControl("kq_accountentry");
                int rowIndex;
                if (entry != null) {
                    rowIndex = entry.getEntryState().getFocusRow();
                } else {
                    rowIndex = -1;
                }

                String payerType = this.getPayerType();
                Object entryKey;
                // Accounting org bank info is keyed by the list's primary key. Supplier and
                // customer bank rows are entry rows, so their entry primary key is used. Only the
                // first selected row is taken.
                if (PayerTypeEnum.CASORG.getType().equals(payerType)) {
                    entryKey = rowInfo.getPrimaryKeyValues()[0];
                } else {
                    entryKey = rowInfo.getEntryPrimaryKeyValues()[0];
                }

                AccountInfo accountInfo = PublicReimbursePayerAcctUtilsNew.getBankInfo(payerType, (Long)entryKey);
                PublicReimbursePayerAcctUtilsNew.fillBankInfo(this.getModel(), accountInfo, rowIndex);
                // An extension hook gets the same payer type, bank key, model and row, so it can
                // fill more fields after the standard fill.
                ErExpandServiceFacade.get().invokeExtService("ext.service.er.fillbankInfoPC", "fillbankInfoPC", new Object[]{payerType, (Long)entryKey, this.getModel(), rowIndex}, new Class[]{String.class, Long.class, IDataModel.class, Integer.class});
            }
        }

    }

    /**
     * Rebuilds the total label and, when exactly one account row exists, copies "applyamount" into
     * row 0's original and local receive amounts. For example, an apply amount of 500 gives both
     * fields 500. With two or more rows the receive amounts are left as entered.
     */
    private void refreshBillAmount(IDataModel model) {
        this.setPayAmountLabel(model);
        int entryRowCount = this.getModel().getEntryRowCount("kq_accountentry");
        if (entryRowCount == 1) {
            BigDecimal applyAmount = (BigDecimal)model.getValue("applyamount");
            model.setValue("kq_orireceiveamount", applyAmount, 0);
            model.setValue("kq_receiveamount", applyAmount, 0);
        }

    }

    /**
     * Formats "applyamount" into the total label with the bill currency's sign and precision.
     * Without a currency it uses an empty sign and precision 4, and the amount is not rescaled.
     */
    private void setPayAmountLabel(IDataModel dataModel) {
        Label signLabel = (Label)this.getControl("kq_label_sign");
        BigDecimal payAmount = (BigDecimal)dataModel.getValue("applyamount");
        String currencySign = "";
        int amountPrecision = 4;
        DynamicObject currency = (DynamicObject)dataModel.getValue("currency");
        if (currency != null) {
            currencySign = currency.getString("sign");
            amountPrecision = currency.getInt("amtprecision");
            // Rounds half up to the currency precision, for example 12.345 at amtprecision 2
            // becomes 12.35.
            payAmount = payAmount.setScale(amountPrecision, RoundingMode.HALF_UP);
        }

        String formatMoneyByUser = AmountUtils.formatMoneyByUser(Long.valueOf(RequestContext.get().getUserId()), currencySign, amountPrecision, payAmount);
        Label amountLabel = (Label)this.getControl("kq_totalencashamountlabel");
        // The currency sign is kept in the page cache under "cueerncy_sign" for other handlers on
        // this page. The sign label itself is blanked because the formatted amount already carries
        // the sign.
        this.getPageCache().put("cueerncy_sign", currencySign);
        signLabel.setText("");
        amountLabel.setText(formatMoneyByUser);
    }

    /**
     * Fills one account row from a payer default account. It picks a pay mode when the row has
     * none, sets the account currency and exchange rate, and copies the payer and its bank fields.
     * The payer fields are only written when the row's payer type is PAYER and an account is
     * given. The iscurrency flag and the cost company copy are applied whatever the payer type.
     */
    public static void fillAccountEntry(IDataModel model, int rowIndex, DynamicObject defaultAccount) {
        String settlementtype = null;
        DynamicObject payMode = (DynamicObject)model.getValue("kq_paymode", rowIndex);
        if (payMode == null) {
            // A row without a pay mode gets the default pay mode, and its settlement type then
            // decides whether bank fields are copied below.
            payMode = PayeeServiceHelper.getDefaultPayMode();
            if (payMode != null) {
                settlementtype = payMode.getString("settlementtype");
            }

            model.setValue("kq_paymode", ErCommonUtils.getPk(payMode), rowIndex);
        } else {
            settlementtype = payMode.getString("settlementtype");
        }

        Object payerType = model.getValue("kq_payertype", rowIndex);
        String isgetaccountcurrency = "0";
        if (model.getValue("company") != null) {
            isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long)((DynamicObject)model.getValue("company")).getPkValue());
        }

        if (defaultAccount != null && PayerTypeEnum.PAYER.getType().equals(payerType)) {
            DynamicObject payerCurrency = (DynamicObject)defaultAccount.get("currency");
            // Parameter "1" takes the account currency from the payer account, with the rate and
            // quote type looked up for it. If the lookup lacks them, quote type "0" and rate zero
            // are used. A payer account without a currency gets a null currency, rate zero and
            // quote type "0". Otherwise the bill currency is used at rate 1.
            if ("1".equals(isgetaccountcurrency)) {
                Long tragCurrency = payerCurrency == null ? null : (Long)payerCurrency.getPkValue();
                Map exchangeMap;
                String quoteType;
                BigDecimal accchangeRate;
                if (tragCurrency != null) {
                    exchangeMap = AmountChangeUtil.getCurrentEntryExchangeRate(tragCurrency, model);
                    quoteType = (String)ObjectUtils.defaultIfNull((String)exchangeMap.get("quoteType"), "0");
                    accchangeRate = (BigDecimal)ObjectUtils.defaultIfNull((BigDecimal)exchangeMap.get("exchangeRate"), BigDecimal.ZERO);
                    model.setValue("kq_accexchangerate", accchangeRate, rowIndex);
                    model.setValue("kq_accquotetype", quoteType, rowIndex);
                    model.setValue("kq_accountcurrency", tragCurrency, rowIndex);
                } else {
                    model.setValue("kq_accountcurrency", tragCurrency, rowIndex);
                    model.setValue("kq_accexchangerate", BigDecimal.ZERO, rowIndex);
                    model.setValue("kq_accquotetype", "0", rowIndex);
                }
            } else {
                model.setValue("kq_accountcurrency", ErCommonUtils.getPk(model.getValue("currency")), rowIndex);
                model.setValue("kq_accexchangerate", BigDecimal.ONE, rowIndex);
            }

            model.setValue("kq_payer", defaultAccount.get("id"), rowIndex);
            model.setValue("kq_payername", defaultAccount.get("outpayer"), rowIndex);
            // Bank fields are skipped only for settlement type "0". A null settlement type still
            // copies them.
            if (settlementtype == null || !"0".equals(settlementtype)) {
                model.setValue("kq_payeraccount", defaultAccount.get("payeraccount"), rowIndex);
                model.setValue("kq_payeraccount02", defaultAccount.get("payeraccount02"), rowIndex);
                model.setValue("kq_payeracct", defaultAccount.get("payeraccount01"), rowIndex);
                PublicReimbursePayerAcctUtilsNew.setValueDIY(model, "kq_payeraccountname", defaultAccount.get("payeraccountname"), rowIndex);
                model.setValue("kq_payerbank", ErCommonUtils.getPk(defaultAccount.getDynamicObject("payerbank")), rowIndex);
            }

            // When iscurrency is already true, the account's "CURRENCY" value overrides the
            // account currency chosen above. iscurrency is only raised to TRUE afterwards, so that
            // step affects later fills, not this one.
            Boolean isCurrency = (Boolean)model.getValue("iscurrency");
            if (isCurrency) {
                DynamicObject currency = defaultAccount.getDynamicObject("CURRENCY");
                if (currency != null) {
                    model.setValue("kq_accountcurrency", currency.getPkValue(), rowIndex);
                }
            }
        }

        if ("1".equals(isgetaccountcurrency)) {
            model.setValue("iscurrency", Boolean.TRUE);
        }

        // Daily and trip reimburse bills sharing this routine copy the bill's cost company to the
        // row, but only when their model has "acccostcompany".
        if (ErEntityTypeUtils.isDailyReimburseBill(model.getDataEntityType().getName()) || ErEntityTypeUtils.isTripReimburseBill(model.getDataEntityType().getName())) {
            IDataEntityProperty costCompanyProp = model.getProperty("acccostcompany");
            if (costCompanyProp != null) {
                model.setValue("acccostcompany", model.getValue("costcompany"), rowIndex);
            }
        }

    }

    /**
     * Compares the entered name with the name of the payer referenced for the row's payer type. A
     * mismatch, or no payer reference, makes the row an OTHER payer, keeps the typed name as
     * account name and clears all payer links. For the OTHER type the name is copied straight into
     * the account name.
     */
    private void payerNameChangeAction(String payerName, int rowIndex) {
        IDataModel thisModel = this.getModel();
        Object payerType = PublicReimbursePayerAcctUtilsNew.getValueDIY(thisModel, "kq_payertype", rowIndex);
        if (payerType != null) {
            PayerTypeEnum payerTypeEnum = PayerTypeEnum.getValue(payerType.toString());
            if (payerTypeEnum != null) {
                DynamicObject payer = null;
                switch (payerTypeEnum) {
                    case SUPPLIER:
                        payer = (DynamicObject)PublicReimbursePayerAcctUtilsNew.getValueDIY(thisModel, "kq_accountsupplier", rowIndex);
                        break;
                    case CUSTOMER:
                        payer = (DynamicObject)PublicReimbursePayerAcctUtilsNew.getValueDIY(thisModel, "kq_customer", rowIndex);
                        break;
                    case CASORG:
                        payer = (DynamicObject)PublicReimbursePayerAcctUtilsNew.getValueDIY(thisModel, "kq_casorg", rowIndex);
                        break;
                    case PAYER:
                        payer = (DynamicObject)PublicReimbursePayerAcctUtilsNew.getValueDIY(thisModel, "kq_payer", rowIndex);
                        break;
                    case OTHER:
                        PublicReimbursePayerAcctUtilsNew.setValueDIY(thisModel, "kq_payeraccountname", payerName, rowIndex);
                        return;
                }

                boolean isOther = false;
                DynamicObject payMode = (DynamicObject)thisModel.getValue("kq_paymode", rowIndex);
                String settlementtype = null;
                if (payMode != null) {
                    settlementtype = payMode.getString("settlementtype");
                }

                if (payer == null && !payerTypeEnum.getType().equals(PayerTypeEnum.OTHER.getType())) {
                    isOther = true;
                }

                String payerStr;
                if (payer != null) {
                    // PAYER references show their "outpayer" text while the other kinds use their
                    // localized "name". Only PAYER also refreshes the account name from the payer
                    // record.
                    if (payerTypeEnum == PayerTypeEnum.PAYER) {
                        payerStr = payer.getString("outpayer");
                        if (settlementtype == null || !"0".equals(settlementtype)) {
                            PublicReimbursePayerAcctUtilsNew.setValueDIY(thisModel, "kq_payeraccountname", payer.get("payeraccountname"), rowIndex);
                        }
                    } else {
                        payerStr = payer.getLocaleString("name").getLocaleValue();
                    }

                    // The match ignores surrounding spaces and case. For example, a payer shown as
                    // "abc " and a typed "ABC" still match, while a typed "xyz" marks the row as
                    // OTHER.
                    if (!payerStr.trim().equalsIgnoreCase(StringUtils.trim(payerName))) {
                        isOther = true;
                    }
                }

                // a typed name that no longer matches the selected payer turns the row into an "other" payer
                if (isOther) {
                    // An empty name leaves the payer type unchanged but still clears the
                    // references below.
                    if (!StringUtils.isEmpty(payerName)) {
                        PublicReimbursePayerAcctUtilsNew.setValueDIY(thisModel, "kq_payertype", PayerTypeEnum.OTHER.getType(), rowIndex);
                        if (settlementtype == null || !"0".equals(settlementtype)) {
                            PublicReimbursePayerAcctUtilsNew.setValueDIY(thisModel, "kq_payeraccountname", payerName, rowIndex);
                        }
                    }

                    // The references are cleared in init mode so their change cases do not run and
                    // refill the row. The whole view is then refreshed once because those silent
                    // changes are not pushed to the grid.
                    thisModel.beginInit();
                    IDataEntityProperty property = thisModel.getProperty("kq_accountsupplier");
                    if (property != null) {
                        PublicReimbursePayerAcctUtilsNew.setValueDIY(thisModel, "kq_accountsupplier", null, rowIndex);
                    }

                    property = thisModel.getProperty("kq_customer");
                    if (property != null) {
                        PublicReimbursePayerAcctUtilsNew.setValueDIY(thisModel, "kq_customer", null, rowIndex);
                    }

                    property = thisModel.getProperty("kq_casorg");
                    if (property != null) {
                        PublicReimbursePayerAcctUtilsNew.setValueDIY(thisModel, "kq_casorg", null, rowIndex);
                    }

                    property = thisModel.getProperty("kq_payeraccount");
                    if (property != null) {
                        PublicReimbursePayerAcctUtilsNew.setValueDIY(thisModel, "kq_payeraccount", null, rowIndex);
                    }

                    property = thisModel.getProperty("kq_payeraccountname");
                    if (property != null) {
                        PublicReimbursePayerAcctUtilsNew.setValueDIY(thisModel, "kq_payeraccountname", null, rowIndex);
                    }

                    property = thisModel.getProperty("kq_payerbank");
                    if (property != null) {
                        PublicReimbursePayerAcctUtilsNew.setValueDIY(thisModel, "kq_payerbank", null, rowIndex);
                    }

                    PublicReimbursePayerAcctUtilsNew.setValueDIY(thisModel, "kq_payer", null, rowIndex);
                    thisModel.endInit();
                    this.getView().updateView();
                }
            }

        }
    }

    /**
     * Opens the picker matching the focused row's payer type by clicking its basedata field. A
     * blank type shows a tip, and OTHER opens nothing.
     */
    private void selectPayer() {
        String payerType = this.getPayerType();
        if (StringUtils.isBlank(payerType)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择收款人类型", "AbstractPublicRBSReceivePlugin_0", "fi-er-formplugin", new Object[0]));
        } else {
            PayerTypeEnum payerTypeEnum = PayerTypeEnum.getValue(payerType);
            if (payerTypeEnum != null) {
                BasedataEdit basedataEdit = null;
                switch (payerTypeEnum) {
                    case SUPPLIER:
                        basedataEdit = (BasedataEdit)this.getControl("kq_accountsupplier");
                        break;
                    case CUSTOMER:
                        basedataEdit = (BasedataEdit)this.getControl("kq_customer");
                        break;
                    case CASORG:
                        basedataEdit = (BasedataEdit)this.getControl("kq_casorg");
                        break;
                    case PAYER:
                        basedataEdit = (BasedataEdit)this.getControl("kq_payer");
                        // register the picker filter once, not again on every click
                        if (this.payerF7Listened) {
                            break;
                        }
                        this.payerF7Listened = true;
                        // This filter runs alongside the one added in registerListener. It only
                        // adds the non-zero currency condition when the company parameter is "1".
                        basedataEdit.addBeforeF7SelectListener(beforeF7SelectEvent -> {
                            String isgetaccountcurrency = "0";
                            if (this.getModel().getValue("company") != null) {
                                isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long)((DynamicObject)this.getModel().getValue("company")).getPkValue());
                            }

                            ListShowParameter formShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
                            if ("1".equals(isgetaccountcurrency)) {
                                formShowParameter.getListFilterParameter().getQFilters().add(new QFilter("currency", "!=", 0));
                            }

                        });
                        break;
                    case OTHER:
                        return;
                }

                if (basedataEdit != null) {
                    basedataEdit.click();
                }
            }

        }
    }

    /**
     * Reads the payer type of the focused account row. Its callers use it to decide which picker
     * or bank list to open.
     */
    protected String getPayerType() {
        EntryGrid entry = (EntryGrid)this.getControl("kq_accountentry");
        int rowIndex = entry.getEntryState().getFocusRow();
        return (String)this.getModel().getValue("kq_payertype", rowIndex);
    }

    /**
     * Opens the bank list of the payer chosen for a supplier, customer or accounting org. PAYER
     * and OTHER rows have no such list here, and a missing payer reports an error. The payer is
     * read without a row index.
     */
    private void selectAccountByPayer() {
        String payerType = this.getPayerType();
        if (StringUtils.isBlank(payerType)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择收款人类型", "AbstractPublicRBSReceivePlugin_0", "fi-er-formplugin", new Object[0]));
        } else {
            PayerTypeEnum payerTypeEnum = PayerTypeEnum.getValue(payerType);
            if (payerTypeEnum != null) {
                DynamicObject payer = null;
                switch (payerTypeEnum) {
                    case SUPPLIER:
                        payer = (DynamicObject)this.getModel().getValue("kq_accountsupplier");
                        break;
                    case CUSTOMER:
                        payer = (DynamicObject)this.getModel().getValue("kq_customer");
                        break;
                    case CASORG:
                        payer = (DynamicObject)this.getModel().getValue("kq_casorg");
                        break;
                    case PAYER:
                    case OTHER:
                        return;
                }

                if (payer != null || payerTypeEnum == PayerTypeEnum.PAYER) {
                    if (payer != null) {
                        this.showBankInfo(payerType, (Long)payer.getPkValue());
                    }

                } else {
                    this.getView().showErrorNotification(ResManager.loadKDString("请先选择收款人", "AbstractPublicRBSReceivePlugin_1", "fi-er-formplugin", new Object[0]));
                }
            }
        }
    }

    /**
     * Builds the bank list for the payer kind. An extension may replace that list, and only a
     * non-null list is shown, with its close routed to closedCallBack.
     */
    private void showBankInfo(String payerEntityType, Long payerId) {
        PayerTypeEnum payerTypeEnum = PayerTypeEnum.getValue(payerEntityType);
        ListShowParameter lsp = null;
        switch (payerTypeEnum) {
            case SUPPLIER:
                lsp = ListConstructorHelper.getSupplierBankInfoShowParameter(payerId);
                break;
            case CUSTOMER:
                lsp = ListConstructorHelper.getCustomerBankInfoShowParameter(payerId);
                break;
            case CASORG:
                lsp = ListConstructorHelper.getCasOrgBankInfoShowParameter(payerId);
        }

        // an extension may supply its own bank list; "-1" means it does not
        Object invokeExtService = ErExpandServiceFacade.get().invokeExtService("ext.service.er.receiveBankInfoF7", "receiveBankInfoF7", new Object[]{payerEntityType, payerId, this.getModel()}, new Class[]{String.class, Long.class, BillModel.class});
        if (invokeExtService != null && !"-1".equals(invokeExtService)) {
            lsp = (ListShowParameter)invokeExtService;
        }

        if (lsp != null) {
            // The action id "payeeaccountbank" must match the check in closedCallBack, or the
            // chosen bank is never written back.
            CloseCallBack closeCallBack = new CloseCallBack(this, "payeeaccountbank");
            lsp.setCloseCallBack(closeCallBack);
            this.getView().showForm(lsp);
        }

    }

    /**
     * Maps the changed reference field to its payer type and writes that type to the row. It
     * clears the other kinds' references and, for every kind except "kq_payer", loads the payer's
     * name and default bank info into the row. An unknown field key reports that the row's payer
     * type is empty, using a 1-based row number.
     */
    protected void setAccountInfoByPayer(String payerKindName, Integer rowIndex) {
        IDataModel thismodel = this.getModel();
        String payerType = null;
        switch (payerKindName) {
            case "kq_accountsupplier":
                payerType = PayerTypeEnum.SUPPLIER.getType();
                break;
            case "kq_customer":
                payerType = PayerTypeEnum.CUSTOMER.getType();
                break;
            case "kq_casorg":
                payerType = PayerTypeEnum.CASORG.getType();
                break;
            case "kq_payer":
                payerType = PayerTypeEnum.PAYER.getType();
        }

        if (payerType == null) {
            this.getView().showErrorNotification(String.format("%1$s%2$s%3$s", ResManager.loadKDString("收款信息第", "AbstractPublicRBSReceivePlugin_2", "fi-er-formplugin", new Object[0]), rowIndex + 1, ResManager.loadKDString("行收款人类型为空", "AbstractPublicRBSReceivePlugin_3", "fi-er-formplugin", new Object[0])));
        } else {
            IPageCache thisPageCache = this.getPageCache();
            // The last chosen payer type is kept in the page cache under "kq_payertype".
            thisPageCache.put("kq_payertype", payerType);
            // The type is set and the other references cleared in init mode, so the "kq_payertype"
            // and reference change cases do not fire for these writes.
            thismodel.beginInit();
            PublicReimbursePayerAcctUtilsNew.setValueDIY(thismodel, "kq_payertype", payerType, rowIndex);
            PublicReimbursePayerAcctUtilsNew.updateViewDIY(this.getView(), "kq_payertype", rowIndex);
            this.clearOtherPayer(payerType, rowIndex);
            thismodel.endInit();
            if (!payerKindName.equalsIgnoreCase("kq_payer")) {
                DynamicObject payer = (DynamicObject)PublicReimbursePayerAcctUtilsNew.getValueDIY(thismodel, payerKindName, rowIndex);
                if (payer == null) {
                    PublicReimbursePayerAcctUtilsNew.setValueDIY(this.getModel(), "kq_payername", null, rowIndex);
                } else {
                    Object payerId = payer.getPkValue();
                    String payerName = ((DynamicObject)PublicReimbursePayerAcctUtilsNew.getValueDIY(thismodel, payerKindName, rowIndex)).getLocaleString("name").getLocaleValue();
                    if (payerId == null) {
                        PublicReimbursePayerAcctUtilsNew.setValueDIY(this.getModel(), "kq_payername", null, rowIndex);
                    } else {
                        // A payer with a blank name shows an admin hint and the name is cleared.
                        // Its default bank info is still filled in.
                        if (StringUtils.isBlank(payerName)) {
                            this.getView().showErrorNotification(ResManager.loadKDString("请联系管理员检查该收款人信息是否维护正确", "AbstractPublicRBSReceivePlugin_4", "fi-er-formplugin", new Object[0]));
                            payerName = null;
                        }

                        PublicReimbursePayerAcctUtilsNew.setValueDIY(this.getModel(), "kq_payername", payerName, rowIndex);
                        AccountInfo accountInfo = PublicReimbursePayerAcctUtilsNew.getPayerDefaultInfo(payerType, (Long)payerId);
                        PublicReimbursePayerAcctUtilsNew.fillBankInfo(thismodel, accountInfo, rowIndex);
                    }
                }
            }
        }

    }

    /**
     * Nulls the reference fields of every payer kind other than the given one on the given row.
     * For example, SUPPLIER clears "kq_payer", "kq_casorg" and "kq_customer". The match on the
     * type code ignores case.
     */
    private void clearOtherPayer(String payerType, int rowIndex) {
        List<String> payerTypeList = new ArrayList<>();
        String[] payerTypes = payerTypeArray;
        int count = payerTypes.length;

        for(int index = 0; index < count; ++index) {
            String payerTypeName = payerTypes[index];
            if (!StringUtils.equalsIgnoreCase(payerType, payerTypeName)) {
                payerTypeList.add(payerTypeName);
            }
        }

        Iterator<String> iterator = payerTypeList.iterator();

        while(true) {
            while(iterator.hasNext()) {
                String payerTypeTemp = iterator.next();
                PayerTypeEnum payerTypeEnum = PayerTypeEnum.getValue(payerTypeTemp);
                switch (payerTypeEnum) {
                    case SUPPLIER:
                        // Supplier, customer and accounting org fields may be absent from a form
                        // model, so each is checked before it is cleared. "kq_payer" is cleared
                        // without a check.
                        IDataEntityProperty property = this.getModel().getProperty("kq_accountsupplier");
                        if (property != null) {
                            PublicReimbursePayerAcctUtilsNew.setValueDIY(this.getModel(), "kq_accountsupplier", null, rowIndex);
                        }
                        break;
                    case CUSTOMER:
                        property = this.getModel().getProperty("kq_customer");
                        if (property != null) {
                            PublicReimbursePayerAcctUtilsNew.setValueDIY(this.getModel(), "kq_customer", null, rowIndex);
                        }
                        break;
                    case CASORG:
                        property = this.getModel().getProperty("kq_casorg");
                        if (property != null) {
                            PublicReimbursePayerAcctUtilsNew.setValueDIY(this.getModel(), "kq_casorg", null, rowIndex);
                        }
                        break;
                    case PAYER:
                        PublicReimbursePayerAcctUtilsNew.setValueDIY(this.getModel(), "kq_payer", null, rowIndex);
                        break;
                    case OTHER:
                        return;
                }
            }

            return;
        }
    }
}
