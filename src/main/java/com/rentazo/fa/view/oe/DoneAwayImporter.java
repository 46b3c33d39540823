/*
 * Holds the done-away import column setup behind a single enum constant. It reads localized column
 * labels from two resource bundles plus one trade-manager string, and wraps each label in a column
 * definition entry with a value type and three flags. All entries are registered in one shared
 * definitions object while the class initializes. importData hands those definitions and the file
 * text to a new progress dialog. Static fields initialize in source order, so the bundles stay
 * above the labels, the labels above the entries, and the entries above the registering block;
 * moving one above what it reads breaks initialization.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DoneAwayLangBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.tableimport.DefaultTIDataConsumer;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry.TIColumnDefinitionType;
import com.rentazo.fa.view.tableimport.TIColumnDefinitions;
import com.rentazo.fa.view.tableimport.TIDataConsumer;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Container;

public enum DoneAwayImporter {

    /**
     * The only constant; the two importData methods are the only instance members and are reached
     * through it.
     */
    INSTANCE;

    /**
     * Supplies every TMSRN_ label (symbol, side, account, currency), looked up with its own
     * location identifier.
     */
    private static final ResourceHandler ideaLinkBundle =
            ResourceManager.getResourceHandler(
                    IdeaLinkBundle.class,
                    IdeaLinkResourceLocationIdentifier
                            .getResourceLocationIdentifier());
    /**
     * Obtained through Resource.getResource instead of ResourceManager, and supplies every DAI_
     * label.
     */
    private static final ResourceHandler doneAwayBundle =
            Resource.getResource(DoneAwayLangBundle.class);

    /**
     * Localized, not fixed: the worker finds the symbol column by comparing each column title with
     * this value ignoring case, so changing this text in the bundle changes which column is
     * treated as the symbol.
     */
    public static final String SYMBOL = ideaLinkBundle
            .getString("TMSRN_Symbol");
    /**
     * Each label is read once when the enum class initializes, so these constants keep the text
     * from that moment.
     */
    public static final String QUANTITY = doneAwayBundle
            .getString("DAI_Quantity");
    public static final String SIDE = ideaLinkBundle
            .getString("TMSRN_Side");
    public static final String PRICE = doneAwayBundle
            .getString("DAI_Price");
    public static final String ORDER_TYPE = doneAwayBundle
            .getString("DAI_OrderType");
    public static final String USER_REF_ID = doneAwayBundle
            .getString("DAI_RefId");
    public static final String ACCOUNT = ideaLinkBundle
            .getString("TMSRN_Account");
    public static final String CURRENCY = ideaLinkBundle
            .getString("TMSRN_Currency");
    public static final String ACCOUNT_TYPE = doneAwayBundle
            .getString("DAI_AccountType");
    public static final String DESTINATION = doneAwayBundle
            .getString("DAI_Destination");
    public static final String EXCHANGE = doneAwayBundle
            .getString("DAI_Exchange");
    public static final String CLEAR_ORDER = doneAwayBundle
            .getString("DAI_Clear");
    public static final String COMMISSION_TYPE = doneAwayBundle
            .getString("DAI_CommissionType");
    public static final String COMMISSION_AMOUNT = doneAwayBundle
            .getString("DAI_CommissionAmount");
    public static final String DATE = doneAwayBundle
            .getString("DAI_Date");
    public static final String REPORT_OATS = doneAwayBundle
            .getString("DAI_OATS");
    public static final String BLOTTER_CODE = doneAwayBundle
            .getString("DAI_BlotterCode");
    /**
     * The only label taken from the trade manager's strings and not from either bundle here.
     */
    public static final String IGNORE = TradeManagerView.TM_STRINGS
            .getString("CB_Ignore");

    public static final String ROOT = doneAwayBundle
            .getString("DAI_Root");

    /**
     * EXP_DATE is the title of expMonthEntry; the five labels that follow are not entries of their
     * own and are used only as that entry's trailing arguments.
     */
    public static final String EXP_DATE = doneAwayBundle
            .getString("DAI_Expire.Date");

    public static final String EXP_MONTH = doneAwayBundle
            .getString("DAI_Exp.Month");

    public static final String EXPIRATION = doneAwayBundle
            .getString("DAI_Expiration");

    public static final String EXPIRATION_MONTH = doneAwayBundle
            .getString("DAI_ExpirationMonth");

    public static final String EXPMONTH = doneAwayBundle
            .getString("DAI_ExpMonth");

    public static final String EXPIREDATE = doneAwayBundle
            .getString("DAI_ExpireDate");

    /**
     * STRIKE_PRICE titles strikePriceEntry, while STRIKE and STRIKEPRICE below are used only as
     * its two trailing arguments.
     */
    public static final String STRIKE_PRICE = doneAwayBundle
            .getString("DAI_Strike.Price");

    public static final String STRIKE = doneAwayBundle
            .getString("DAI_Strike");

    public static final String STRIKEPRICE = doneAwayBundle
            .getString("DAI_StrikePrice");

    public static final String CALLPUT = doneAwayBundle
            .getString("DAI_CallPut");

    /**
     * SUB_ACCOUNT, MEMO and the three custom text labels each title one STRING entry, and all five
     * are registered at the end of the static block.
     */
    public static final String SUB_ACCOUNT = doneAwayBundle
            .getString("DAI_SubAccount");
    public static final String MEMO = doneAwayBundle
            .getString("DAI_Memo");
    public static final String CUSTOM_TEXT_1 = doneAwayBundle
            .getString("DAI_CustomText1");
    public static final String CUSTOM_TEXT_2 = doneAwayBundle
            .getString("DAI_CustomText2");
    public static final String CUSTOM_TEXT_3 = doneAwayBundle
            .getString("DAI_CustomText3");

    /**
     * The first flag is true on only five entries: symbol, quantity, side, price and account;
     * every other entry passes false there. The third flag is false on every entry.
     */
    public static final TIColumnDefinitionEntry symbolEntry =
            new TIColumnDefinitionEntry(
                    SYMBOL,
                    TIColumnDefinitionType.SYMBOL,
                    true, true, false);
    /**
     * Quantity is the only INTEGER column. Price and strike price use PRICE, symbol uses SYMBOL,
     * and all others are STRING except the ignore entry.
     */
    public static final TIColumnDefinitionEntry quantityEntry =
            new TIColumnDefinitionEntry(
                    QUANTITY,
                    TIColumnDefinitionType.INTEGER,
                    true,
                    true, false);
    public static final TIColumnDefinitionEntry sideEntry =
            new TIColumnDefinitionEntry(
                    SIDE,
                    TIColumnDefinitionType.STRING,
                    true, true, false);
    public static final TIColumnDefinitionEntry targetPriceEntry =
            new TIColumnDefinitionEntry(
                    PRICE,
                    TIColumnDefinitionType.PRICE,
                    true, true, false);
    public static final TIColumnDefinitionEntry targetOrderTypeEntry =
            new TIColumnDefinitionEntry(
                    ORDER_TYPE,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false);
    public static final TIColumnDefinitionEntry refIDEntry =
            new TIColumnDefinitionEntry(
                    USER_REF_ID,
                    TIColumnDefinitionType.STRING,
                    false, true, false);
    public static final TIColumnDefinitionEntry accountEntry =
            new TIColumnDefinitionEntry(
                    ACCOUNT,
                    TIColumnDefinitionType.STRING,
                    true, true, false);
    /**
     * The only entry typed NONE, and the only one with its second flag false as well as its first.
     */
    public static final TIColumnDefinitionEntry ignoreEntry =
            new TIColumnDefinitionEntry(
                    IGNORE,
                    TIColumnDefinitionType.NONE,
                    false, false, false);
    /**
     * Currency's label comes from ideaLinkBundle like symbol, side and account, yet unlike those
     * three its first flag is false.
     */
    public static final TIColumnDefinitionEntry currencyEntry =
            new TIColumnDefinitionEntry(
                    CURRENCY,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false);

    public static final TIColumnDefinitionEntry destinationEntry =
            new TIColumnDefinitionEntry(
                    DESTINATION,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false);

    public static final TIColumnDefinitionEntry exchangeEntry =
            new TIColumnDefinitionEntry(
                    EXCHANGE,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false);

    public static final TIColumnDefinitionEntry clearOrderEntry =
            new TIColumnDefinitionEntry(
                    CLEAR_ORDER,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false);

    public static final TIColumnDefinitionEntry commissionTypeEntry =
            new TIColumnDefinitionEntry(
                    COMMISSION_TYPE,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false);

    public static final TIColumnDefinitionEntry commissionAmountEntry =
            new TIColumnDefinitionEntry(
                    COMMISSION_AMOUNT,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false);

    public static final TIColumnDefinitionEntry accountTypeEntry =
            new TIColumnDefinitionEntry(
                    ACCOUNT_TYPE,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false);

    public static final TIColumnDefinitionEntry dateEntry =
            new TIColumnDefinitionEntry(
                    DATE,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false);

    public static final TIColumnDefinitionEntry reportOatsEntry =
            new TIColumnDefinitionEntry(
                    REPORT_OATS,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false);

    public static final TIColumnDefinitionEntry blotterCodeEntry =
            new TIColumnDefinitionEntry(
                    BLOTTER_CODE,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false);

    public static final TIColumnDefinitionEntry rootEntry =
            new TIColumnDefinitionEntry(
                    ROOT,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false);

    public static final TIColumnDefinitionEntry callPutEntry =
            new TIColumnDefinitionEntry(
                    CALLPUT,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false);

    public static final TIColumnDefinitionEntry subAccountEntry =
            new TIColumnDefinitionEntry(
                    SUB_ACCOUNT,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false);

    public static final TIColumnDefinitionEntry memoEntry =
            new TIColumnDefinitionEntry(
                    MEMO,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false);

    public static final TIColumnDefinitionEntry customText1Entry =
            new TIColumnDefinitionEntry(
                    CUSTOM_TEXT_1,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false);

    public static final TIColumnDefinitionEntry customText2Entry =
            new TIColumnDefinitionEntry(
                    CUSTOM_TEXT_2,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false);

    public static final TIColumnDefinitionEntry customText3Entry =
            new TIColumnDefinitionEntry(
                    CUSTOM_TEXT_3,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false);

    /**
     * Named expMonthEntry but titled with EXP_DATE, with five more label strings passed after the
     * three flags.
     */
    public static final TIColumnDefinitionEntry expMonthEntry =
            new TIColumnDefinitionEntry(
                    EXP_DATE,
                    TIColumnDefinitionType.STRING,
                    false,
                    true, false,
                    EXPIRATION,
                    EXPIRATION_MONTH,
                    EXPMONTH,
                    EXP_MONTH,
                    EXPIREDATE);

    /**
     * A PRICE-typed entry like targetPriceEntry, but with its first flag false and two more label
     * strings after the flags.
     */
    public static final TIColumnDefinitionEntry strikePriceEntry =
            new TIColumnDefinitionEntry(
                    STRIKE_PRICE,
                    TIColumnDefinitionType.PRICE,
                    false, true, false, STRIKE, STRIKEPRICE);

    /**
     * One set shared by every import, filled once by the static block below and passed to each
     * dialog that importData opens.
     */
    private static final TIColumnDefinitions columnDefinitions =
            new TIColumnDefinitions();
    static {
        // Registers each of the 27 entries exactly once. The calls follow their own order, not the
        // declaration order above: accountType comes right after currency, and ignore sits among
        // the later entries.
        columnDefinitions.addDefinition(symbolEntry);
        columnDefinitions.addDefinition(quantityEntry);
        columnDefinitions.addDefinition(sideEntry);
        columnDefinitions.addDefinition(targetPriceEntry);
        columnDefinitions.addDefinition(targetOrderTypeEntry);
        columnDefinitions.addDefinition(refIDEntry);
        columnDefinitions.addDefinition(accountEntry);
        columnDefinitions.addDefinition(currencyEntry);
        columnDefinitions.addDefinition(accountTypeEntry);
        columnDefinitions.addDefinition(destinationEntry);
        columnDefinitions.addDefinition(exchangeEntry);
        columnDefinitions.addDefinition(clearOrderEntry);
        columnDefinitions.addDefinition(commissionTypeEntry);
        columnDefinitions.addDefinition(commissionAmountEntry);
        columnDefinitions.addDefinition(dateEntry);
        columnDefinitions.addDefinition(reportOatsEntry);
        columnDefinitions.addDefinition(blotterCodeEntry);

        columnDefinitions.addDefinition(rootEntry);
        columnDefinitions.addDefinition(expMonthEntry);
        columnDefinitions.addDefinition(strikePriceEntry);
        columnDefinitions.addDefinition(callPutEntry);
        columnDefinitions.addDefinition(ignoreEntry);
        columnDefinitions.addDefinition(subAccountEntry);
        columnDefinitions.addDefinition(memoEntry);

        columnDefinitions.addDefinition(customText1Entry);
        columnDefinitions.addDefinition(customText2Entry);
        columnDefinitions.addDefinition(customText3Entry);
    }

    /**
     * Convenience form that creates a new DefaultTIDataConsumer for each call and always shows the
     * extras panel.
     */
    public void importData(final Container parent, final String fileData) {
        importData(parent, fileData, new DefaultTIDataConsumer(), true);
    }

    /**
     * Constructing the dialog is the whole action, and no reference to it is kept here. Every call
     * passes the same shared column definitions.
     */
    public void importData(final Container parent, final String fileData, final TIDataConsumer consumer, final boolean showExtrasPanel) {
        new DoneAwayImportProgressDialog(parent, columnDefinitions, fileData, consumer, showExtrasPanel);
    }
}
