/*
 * Defines one shared table of column definitions for importing rows of portfolio and order data,
 * and passes the file text to a progress dialog along with that table. Column labels come mostly
 * from two resource bundles, one comes from the trade manager's strings, and a few are fixed
 * literals. Class initialization runs in textual order: the bundle handlers first, then the label
 * strings, then the column entries, and finally the static block that registers every entry. The
 * import methods carry almost no state of their own, but each call rewrites the required flag on
 * the shared weight entry before it builds the dialog.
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

/**
 * A single-constant enum gives exactly one instance, INSTANCE. All data lives in static fields, so
 * the constant itself holds nothing and serves only as the entry point for importData.
 */
public enum WeightedPortfolioImporter
{
    INSTANCE;

    /**
     * The two handlers must be declared before every label below, because static initializers run
     * top to bottom and each label reads one of these handlers while it is being initialized.
     */
    private static final ResourceHandler ideaLinkBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final ResourceHandler doneAwayBundle = Resource.getResource(DoneAwayLangBundle.class);

    /**
     * EXPIRE and WEIGHT are the only public labels, so other code can refer to these column
     * headers; every other label stays private to this table.
     */
    public static final String EXPIRE = doneAwayBundle.getString("DAI_Expire");
    /**
     * Unlike most labels, this one is a fixed literal rather than a bundle lookup, so it reads the
     * same whatever resources are loaded.
     */
    public static final String WEIGHT = "Weight";

    private static final String SYMBOL = ideaLinkBundle.getString("TMSRN_Symbol");
    private static final String QUANTITY = doneAwayBundle.getString("DAI_Quantity");
    private static final String SIDE = ideaLinkBundle.getString("TMSRN_Side");
    private static final String PRICE = doneAwayBundle.getString("DAI_Price");
    private static final String USER_REF_ID = doneAwayBundle.getString("DAI_RefId");
    private static final String ACCOUNT = ideaLinkBundle.getString("TMSRN_Account");
    private static final String CURRENCY = ideaLinkBundle.getString("TMSRN_Currency");
    private static final String ACCOUNT_TYPE = doneAwayBundle.getString("DAI_AccountType");
    private static final String DESTINATION = doneAwayBundle.getString("DAI_Destination");
    private static final String EXCHANGE = doneAwayBundle.getString("DAI_Exchange");
    private static final String CLEAR_ORDER = doneAwayBundle.getString("DAI_Clear");
    private static final String COMMISSION_TYPE = doneAwayBundle.getString("DAI_CommissionType");
    private static final String COMMISSION_AMOUNT = doneAwayBundle.getString("DAI_CommissionAmount");
    private static final String DATE = doneAwayBundle.getString("DAI_Date");
    private static final String REPORT_OATS = doneAwayBundle.getString("DAI_OATS");
    private static final String BLOTTER_CODE = doneAwayBundle.getString("DAI_BlotterCode");
    /**
     * IGNORE is the only label taken from TradeManagerView's string set rather than from one of
     * the two handlers above.
     */
    private static final String IGNORE = TradeManagerView.TM_STRINGS.getString("CB_Ignore");
    private static final String ROOT = doneAwayBundle.getString("DAI_Root");
    private static final String EXP_MONTH = doneAwayBundle.getString("DAI_Exp.Month");
    private static final String EXPIRATION = doneAwayBundle.getString("DAI_Expiration");
    private static final String EXPIRATION_MONTH = doneAwayBundle.getString("DAI_ExpirationMonth");
    private static final String EXPMONTH = doneAwayBundle.getString("DAI_ExpMonth");
    private static final String EXPIREDATE = doneAwayBundle.getString("DAI_ExpireDate");
    private static final String STRIKE_PRICE = doneAwayBundle.getString("DAI_Strike.Price");
    private static final String STRIKE = doneAwayBundle.getString("DAI_Strike");
    private static final String STRIKEPRICE = doneAwayBundle.getString("DAI_StrikePrice");
    private static final String CALLPUT = doneAwayBundle.getString("DAI_CallPut");
    /**
     * The three range labels are also fixed literals, so they do not change with the loaded
     * resources.
     */
    private static final String RANGE = "Range";
    private static final String LOW_RANGE = "Low Range";
    private static final String HIGH_RANGE = "High Range";

    /**
     * Each entry pairs a label with a value type and three boolean flags. SYMBOL, PRICE, INTEGER,
     * STRING and NONE select how a column's cells are typed.
     */
    private static final TIColumnDefinitionEntry symbolEntry = new TIColumnDefinitionEntry(SYMBOL, TIColumnDefinitionType.SYMBOL, true, true, false);
    private static final TIColumnDefinitionEntry quantityEntry = new TIColumnDefinitionEntry(QUANTITY, TIColumnDefinitionType.INTEGER, false, true, false);
    private static final TIColumnDefinitionEntry sideEntry = new TIColumnDefinitionEntry(SIDE, TIColumnDefinitionType.STRING, true, true, false);
    private static final TIColumnDefinitionEntry targetPriceEntry = new TIColumnDefinitionEntry(PRICE, TIColumnDefinitionType.PRICE, false, true, false);
    private static final TIColumnDefinitionEntry refIDEntry = new TIColumnDefinitionEntry(USER_REF_ID, TIColumnDefinitionType.STRING, false, true, false);
    private static final TIColumnDefinitionEntry accountEntry = new TIColumnDefinitionEntry(ACCOUNT, TIColumnDefinitionType.STRING, false, true, false);
    /**
     * ignoreEntry is the only entry typed NONE, and it is the only one whose second flag is false.
     */
    private static final TIColumnDefinitionEntry ignoreEntry = new TIColumnDefinitionEntry(IGNORE, TIColumnDefinitionType.NONE, false, false, false);
    private static final TIColumnDefinitionEntry currencyEntry = new TIColumnDefinitionEntry(CURRENCY, TIColumnDefinitionType.STRING, false, true, false);
    private static final TIColumnDefinitionEntry destinationEntry = new TIColumnDefinitionEntry(DESTINATION, TIColumnDefinitionType.STRING, false, true,
            false);
    private static final TIColumnDefinitionEntry exchangeEntry = new TIColumnDefinitionEntry(EXCHANGE, TIColumnDefinitionType.STRING, false, true, false);
    private static final TIColumnDefinitionEntry clearOrderEntry = new TIColumnDefinitionEntry(CLEAR_ORDER, TIColumnDefinitionType.STRING, false, true, false);
    private static final TIColumnDefinitionEntry commissionTypeEntry = new TIColumnDefinitionEntry(COMMISSION_TYPE, TIColumnDefinitionType.STRING, false, true,
            false);
    private static final TIColumnDefinitionEntry commissionAmountEntry = new TIColumnDefinitionEntry(COMMISSION_AMOUNT, TIColumnDefinitionType.STRING, false,
            true, false);
    private static final TIColumnDefinitionEntry accountTypeEntry = new TIColumnDefinitionEntry(ACCOUNT_TYPE, TIColumnDefinitionType.STRING, false, true,
            false);
    private static final TIColumnDefinitionEntry dateEntry = new TIColumnDefinitionEntry(DATE, TIColumnDefinitionType.STRING, false, true, false);
    private static final TIColumnDefinitionEntry reportOatsEntry = new TIColumnDefinitionEntry(REPORT_OATS, TIColumnDefinitionType.STRING, false, true, false);
    private static final TIColumnDefinitionEntry blotterCodeEntry = new TIColumnDefinitionEntry(BLOTTER_CODE, TIColumnDefinitionType.STRING, false, true, false);
    private static final TIColumnDefinitionEntry rootEntry = new TIColumnDefinitionEntry(ROOT, TIColumnDefinitionType.STRING, false, true, false);
    private static final TIColumnDefinitionEntry callPutEntry = new TIColumnDefinitionEntry(CALLPUT, TIColumnDefinitionType.STRING, false, true, false);
    /**
     * Apart from the five standard arguments, this entry takes four more label strings and the
     * strike-price entry below takes two, so each of these columns carries several header labels,
     * not one.
     */
    private static final TIColumnDefinitionEntry expMonthEntry = new TIColumnDefinitionEntry(EXP_MONTH, TIColumnDefinitionType.STRING, false, true, false,
            EXPIRATION, EXPIRATION_MONTH, EXPMONTH, EXPIREDATE);
    private static final TIColumnDefinitionEntry strikePriceEntry = new TIColumnDefinitionEntry(STRIKE_PRICE, TIColumnDefinitionType.PRICE, false, true, false,
            STRIKE, STRIKEPRICE);

    /**
     * weightEntry is the only entry whose flags change after construction: importData overwrites
     * its required setting on every call. Because the field is static, that change is seen by
     * everything that uses columnDefinitions.
     */
    private static final TIColumnDefinitionEntry weightEntry = new TIColumnDefinitionEntry(WEIGHT, TIColumnDefinitionType.INTEGER, true, true, false);
    private static final TIColumnDefinitionEntry rangeEntry = new TIColumnDefinitionEntry(RANGE, TIColumnDefinitionType.INTEGER, false, true, false);
    private static final TIColumnDefinitionEntry lowRangeEntry = new TIColumnDefinitionEntry(LOW_RANGE, TIColumnDefinitionType.INTEGER, false, true, false);
    private static final TIColumnDefinitionEntry highRangeEntry = new TIColumnDefinitionEntry(HIGH_RANGE, TIColumnDefinitionType.INTEGER, false, true, false);
    private static final TIColumnDefinitionEntry expireEntry = new TIColumnDefinitionEntry(EXPIRE, TIColumnDefinitionType.INTEGER, false, true, false);

    /**
     * A single TIColumnDefinitions instance, built once and passed to every dialog that importData
     * creates.
     */
    private static final TIColumnDefinitions columnDefinitions = new TIColumnDefinitions();

    /**
     * This block follows all the entry fields in the source, so by the time it runs every entry
     * has been constructed and none of the values added is null. Twenty-six entries are
     * registered, ending with ignoreEntry.
     */
    static
    {
        columnDefinitions.addDefinition(symbolEntry);
        columnDefinitions.addDefinition(quantityEntry);
        columnDefinitions.addDefinition(sideEntry);
        columnDefinitions.addDefinition(targetPriceEntry);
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
        columnDefinitions.addDefinition(weightEntry);
        columnDefinitions.addDefinition(rangeEntry);
        columnDefinitions.addDefinition(lowRangeEntry);
        columnDefinitions.addDefinition(highRangeEntry);
        columnDefinitions.addDefinition(expireEntry);
        columnDefinitions.addDefinition(ignoreEntry);
    }

    /**
     * Convenience overload. For example, importData(frame, text) does the same as
     * importData(frame, text, new DefaultTIDataConsumer(), true, false), so the extras panel is
     * shown and the weight column is not required.
     */
    public void importData(Container parent, String fileData)
    {
        importData(parent, fileData, new DefaultTIDataConsumer(), true, false);
    }

    /**
     * The caller supplies the consumer that receives the imported data, whether the extras panel
     * is shown, and whether the weight column is mandatory for this import.
     */
    public void importData(Container parent, String fileData, TIDataConsumer consumer, boolean showExtrasPanel, boolean requireWeight)
    {
        // This must run before the dialog is created so that the dialog receives definitions
        // already carrying this call's setting. The flag keeps its value until the next call, so a
        // true from one import stays set until another call passes false.
        weightEntry.setRequired(requireWeight);
        // The new dialog is never assigned, so this method keeps no handle on it and returns once
        // the constructor returns. The dialog receives the shared definitions, the raw file text,
        // the consumer and the extras-panel flag.
        new DoneAwayImportProgressDialog(parent, columnDefinitions, fileData, consumer, showExtrasPanel);
    }
}
