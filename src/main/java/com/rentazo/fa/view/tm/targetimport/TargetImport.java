/*
 * Defines the columns a target import can recognise and starts an import of raw text against them.
 * Column labels are looked up once, when the class loads, from two resource bundles plus one label
 * from TradeManagerView. Each label becomes a static TIColumnDefinitionEntry. getColumnDefinitions
 * assembles these entries into a fresh TIColumnDefinitions on every call, in a fixed order, with
 * some entries present only when feature flags allow and the ignore column always last. importData
 * passes that list and the raw string to a TargetImportProgressDialog. printMappings and main
 * write the same list to standard output as text.
 */
package com.rentazo.fa.view.tm.targetimport;

import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DoneAwayLangBundle;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.tableimport.TIColumnDefinitionEntry;
import com.rentazo.fa.view.tableimport.TIColumnDefinitions;
import com.rentazo.fa.view.tableimport.TargetImportProgressDialog;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Container;
import java.util.Set;

public class TargetImport
{
    /**
     * Static fields initialise in textual order, so this bundle must stay above every label
     * constant that reads from it. If it were declared after them, those constants would call
     * getString on a still-null field during class loading.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
        .getResourceLocationIdentifier());
    /**
     * Same ordering rule as the bundle above: the DAI_ labels below read from this handler, so it
     * must be declared before them.
     */
    private static final ResourceHandler doneAwayBundle = Resource.getResource(DoneAwayLangBundle.class);
    /**
     * Created lazily by getInstance. The class has no instance fields, so this object carries only
     * the methods and no per-import state.
     */
    private static TargetImport instance;

    /**
     * The TMSRN_ labels below are localized titles resolved once at class load. A change to the
     * locale after loading is not picked up by these constants.
     */
    private final static String SYMBOL = theStringBundle.getString("TMSRN_Symbol");
    private final static String ORIG_QTY = theStringBundle.getString("TMSRN_TrgtQty");
    /**
     * ORIG_QTY and the four other quantity labels all feed quantityEntry: one as its title and
     * four as its trailing strings.
     */
    private final static String ORIGINAL_QUANTITY = theStringBundle.getString("TMSRN_TrgtQty4");
    private final static String ORIGQTY = theStringBundle.getString("TMSRN_TrgtQty5");
    private final static String TARGET_QUANTITY = theStringBundle.getString("TMSRN_SharesQty");
    private final static String QUANTITY = theStringBundle.getString("TMSRN_TrgtQty3");
    private final static String QTY = theStringBundle.getString("TMSRN_Qty");
    private final static String SIDE = theStringBundle.getString("TMSRN_Side");
    private final static String TARGET_PRICE = theStringBundle.getString("TMSRN_TrgtPx");
    private final static String USER_REF_ID = theStringBundle.getString("TMSRN_UserRefID");
    private final static String USERNAME_REF = theStringBundle.getString("TMSRN_User_Name_Ref");
    private final static String STRATEGY_REF = theStringBundle.getString("TMSRN_Strategy_Ref");
    private final static String TARGET_DEST = theStringBundle.getString("TMSRN_TrgtDest");
    private final static String EXCHANGE = theStringBundle.getString("TMSRN_Exchange");
    private final static String INFO = theStringBundle.getString("TMSRN_Info");
    private final static String TARTET_APPROVED_DEST_LIST = theStringBundle.getString("TMSRN_ApprovedList");
    private final static String ACCOUNT = theStringBundle.getString("TMSRN_Account");
    private final static String CURRENCY = theStringBundle.getString("TMSRN_Currency");
    /**
     * Unlike the other labels, this one comes from TradeManagerView.TM_STRINGS. Reading it here
     * forces that class to initialise while TargetImport is loading.
     */
    private final static String IGNORE = TradeManagerView.TM_STRINGS.getString("CB_Ignore");
    private final static String PORTFOLIO = theStringBundle.getString("TMSRM_Portfolio");
    private final static String CLRBKR = theStringBundle.getString("TMSRN_ClrBkr");
    private final static String SETTLECCY = theStringBundle.getString("TMSRN_SettleCcy");
    private final static String SUBACCOUNT = theStringBundle.getString("TMSRN_SubAccount");
    private final static String SUBACCOUNT_DISPLAY = theStringBundle.getString("TMSRN_SubAccount_Display");
    private final static String SETTLETYPE = theStringBundle.getString("TMSRN_SettlementType");
    private final static String TARGET_URGENCY = theStringBundle.getString("TMSRN_Target_Urgency");
    private final static String TRADE_RATIONALE = theStringBundle.getString("TMSRN_Trade_Rationale");
    private final static String REASON_CODE = theStringBundle.getString("TMSRN_Reason_Code");
    private final static String USER_STRATEGY = theStringBundle.getString("TMSRN_User_Strategy");
    private final static String MANAGER = theStringBundle.getString("TMSRN_Manager");
    private final static String FUND = theStringBundle.getString("TMSRN_Fund");
    private final static String PORTFOLIO_REFID = theStringBundle.getString("TMSRN_Portfolio_RefId");

    /**
     * Option-related labels come from the separate DAI bundle. Several spellings of expiry month,
     * strike and option position exist so that each can be attached to a single entry.
     */
    private final static String ROOT = doneAwayBundle.getString("DAI_Root");
    private final static String EXP_MONTH = doneAwayBundle.getString("DAI_Exp.Month");
    private final static String EXPIRE_MONTH = doneAwayBundle.getString("DAI_Expire.Month");
    private final static String EXPIRATION = doneAwayBundle.getString("DAI_Expiration");
    private final static String EXPIRATION_MONTH = doneAwayBundle.getString("DAI_ExpirationMonth");
    private final static String EXPMONTH = doneAwayBundle.getString("DAI_ExpMonth");
    private final static String EXPIREDATE = doneAwayBundle.getString("DAI_ExpireDate");
    private final static String STRIKE_PRICE = doneAwayBundle.getString("DAI_Strike.Price");
    private final static String STRIKE = doneAwayBundle.getString("DAI_Strike");
    private final static String STRIKEPRICE = doneAwayBundle.getString("DAI_StrikePrice");
    private final static String CALLPUT = doneAwayBundle.getString("DAI_CallPut");
    private final static String OPTION_TYPE = doneAwayBundle.getString("DAI_Option.Type");
    private final static String OPTION_POS = doneAwayBundle.getString("DAI_Option.Pos");
    private final static String OPTIONPOSITION = doneAwayBundle.getString("DAI_OptionPosition");
    private final static String OPTION_POSITION = doneAwayBundle.getString("DAI_Option.Position");

    /**
     * Every entry takes a title, a column type and three boolean flags. Some entries also take
     * further label strings. The title is what printMappings later prints through getTitle.
     */
    private final static TIColumnDefinitionEntry symbolEntry = new TIColumnDefinitionEntry(SYMBOL,
        TIColumnDefinitionEntry.TIColumnDefinitionType.SYMBOL,
        true, true, false);
    /**
     * The only INTEGER-typed column. ORIG_QTY is the title, and QTY, TARGET_QUANTITY, QUANTITY,
     * ORIGINAL_QUANTITY and ORIGQTY are passed after the flags.
     */
    private final static TIColumnDefinitionEntry quantityEntry = new TIColumnDefinitionEntry(ORIG_QTY,
        TIColumnDefinitionEntry.TIColumnDefinitionType.INTEGER,
        true, true, false, QTY, TARGET_QUANTITY, QUANTITY, ORIGINAL_QUANTITY, ORIGQTY);
    /**
     * The trailing strings on this and several entries below are fixed English text, not bundle
     * lookups, so they stay the same in every locale.
     */
    private final static TIColumnDefinitionEntry sideEntry = new TIColumnDefinitionEntry(SIDE,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        true, true, false, "Buy/Sell");
    private final static TIColumnDefinitionEntry targetPriceEntry = new TIColumnDefinitionEntry(TARGET_PRICE,
        TIColumnDefinitionEntry.TIColumnDefinitionType.PRICE,
        false, true, false, "Target Price");
    private final static TIColumnDefinitionEntry refIDEntry = new TIColumnDefinitionEntry(USER_REF_ID,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, true, false, "Ref Id", "Reference ID", "ReferenceID", "RefID", "Ref. Id");
    private final static TIColumnDefinitionEntry accountEntry = new TIColumnDefinitionEntry(ACCOUNT,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        true, true, false);
    private final static TIColumnDefinitionEntry messageEntry = new TIColumnDefinitionEntry(INFO,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, true, false);
    private final static TIColumnDefinitionEntry targetApprovedDestListEntry = new TIColumnDefinitionEntry(TARTET_APPROVED_DEST_LIST,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, true, false);
    /**
     * Type NONE with all three flags false; this is the only entry of type NONE.
     * getColumnDefinitions adds it after every other entry.
     */
    private final static TIColumnDefinitionEntry ignoreEntry = new TIColumnDefinitionEntry(IGNORE,
        TIColumnDefinitionEntry.TIColumnDefinitionType.NONE,
        false, false, false);
    private final static TIColumnDefinitionEntry currencyEntry = new TIColumnDefinitionEntry(CURRENCY,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, true, false);
    private final static TIColumnDefinitionEntry portfolioEntry = new TIColumnDefinitionEntry(PORTFOLIO,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false);
    /**
     * Added only when FeatureData.useClearingBroker() is true at the moment the list is built.
     */
    private final static TIColumnDefinitionEntry clrBkrEntry = new TIColumnDefinitionEntry(CLRBKR,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false, "ClearingBroker", "Clearing Broker", "ClearBroker", "Clear Broker", "Clear Bkr", "Clr Bkr", "ClrBkr");
    private final static TIColumnDefinitionEntry settleCcyEntry = new TIColumnDefinitionEntry(SETTLECCY,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false, "Settlement Currency", "settleCcy");

    private final static TIColumnDefinitionEntry settleTypeEntry = new TIColumnDefinitionEntry(SETTLETYPE,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false, "Settlement Type", "settleType");

    private final static TIColumnDefinitionEntry usernameRefEntry = new TIColumnDefinitionEntry(USERNAME_REF,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, true, false, "Username Ref");
    private final static TIColumnDefinitionEntry strategyRefEntry = new TIColumnDefinitionEntry(STRATEGY_REF,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, true, false, "Strategy Ref");
    private final static TIColumnDefinitionEntry targetDestEntry = new TIColumnDefinitionEntry(TARGET_DEST,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, true, false, "TgtDest");
    /**
     * The same FieldIDBundle constant is both the title and the single extra string.
     * targetParamEntry below follows the same pattern with its own constant.
     */
    private final static TIColumnDefinitionEntry targetStrategyEntry = new TIColumnDefinitionEntry(FieldIDBundle.TARGET_ALGO_STRATEGY,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, true, false, FieldIDBundle.TARGET_ALGO_STRATEGY);
    private final static TIColumnDefinitionEntry targetParamEntry = new TIColumnDefinitionEntry(FieldIDBundle.TARGET_ALGO_PARAMETERS,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, true, false, FieldIDBundle.TARGET_ALGO_PARAMETERS);
    private final static TIColumnDefinitionEntry exchangeEntry = new TIColumnDefinitionEntry(EXCHANGE,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false, "Exchange");
    /**
     * This entry and subAccountDisplayEntry are added together, and only while
     * OESubAccountsData.isFeatureEnabled() returns true.
     */
    private final static TIColumnDefinitionEntry subAccountEntry = new TIColumnDefinitionEntry(SUBACCOUNT,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false, "SubAcc", "SubAccnt", "SubAcct", "SubAccount");
    private final static TIColumnDefinitionEntry subAccountDisplayEntry = new TIColumnDefinitionEntry(SUBACCOUNT_DISPLAY,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false, "SubAccDisp", "SubAccount Display", "Sub Account Display", "SubAccount Display Name", "Sub Account Display Name");

    /**
     * The option columns (root, expiry month, strike, call/put, option position) take their titles
     * from the DAI bundle resolved above.
     */
    private final static TIColumnDefinitionEntry rootEntry = new TIColumnDefinitionEntry(ROOT,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, true, false);

    private static final TIColumnDefinitionEntry expMonthEntry = new TIColumnDefinitionEntry(EXP_MONTH,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, true, false, EXPIRATION, EXPIRATION_MONTH, EXPMONTH, EXPIREDATE, EXPIRE_MONTH);

    private static final TIColumnDefinitionEntry strikePriceEntry = new TIColumnDefinitionEntry(STRIKE_PRICE,
        TIColumnDefinitionEntry.TIColumnDefinitionType.PRICE,
        false, true, false, STRIKE, STRIKEPRICE);

    private static final TIColumnDefinitionEntry callPutEntry = new TIColumnDefinitionEntry(CALLPUT,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, true, false);

    private static final TIColumnDefinitionEntry optionPosEntry = new TIColumnDefinitionEntry(OPTION_POS,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, true, false, OPTIONPOSITION, OPTION_POSITION);

    /**
     * The five custom fields use literal, non-localized titles "Custom1" to "Custom5", with no
     * extra strings.
     */
    private static final TIColumnDefinitionEntry customTargetField1Entry = new TIColumnDefinitionEntry("Custom1",
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false);

    private static final TIColumnDefinitionEntry customTargetField2Entry = new TIColumnDefinitionEntry("Custom2",
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false);

    private static final TIColumnDefinitionEntry customTargetField3Entry = new TIColumnDefinitionEntry("Custom3",
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false);

    private static final TIColumnDefinitionEntry customTargetField4Entry = new TIColumnDefinitionEntry("Custom4",
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false);

    private static final TIColumnDefinitionEntry customTargetField5Entry = new TIColumnDefinitionEntry("Custom5",
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false);

    private static final TIColumnDefinitionEntry optionTypeFieldEntry = new TIColumnDefinitionEntry(OPTION_TYPE,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false);

    private static final TIColumnDefinitionEntry memoFieldEntry = new TIColumnDefinitionEntry("Memo",
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false);

    private static final TIColumnDefinitionEntry brkrInstFieldEntry = new TIColumnDefinitionEntry("BrkrInst",
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false);

    private static final TIColumnDefinitionEntry shortLocateEntry = new TIColumnDefinitionEntry("Short Locate",
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false, "Locate");

    private static final TIColumnDefinitionEntry expireEntry = new TIColumnDefinitionEntry("Expire",
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false);

    private static final TIColumnDefinitionEntry targetUrgencyEntry = new TIColumnDefinitionEntry(TARGET_URGENCY,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false);

    private static final TIColumnDefinitionEntry tradeRationaleEntry = new TIColumnDefinitionEntry(TRADE_RATIONALE,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false);
    private static final TIColumnDefinitionEntry reasonCodeEntry = new TIColumnDefinitionEntry(REASON_CODE,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false);
    private static final TIColumnDefinitionEntry userStrategyEntry = new TIColumnDefinitionEntry(USER_STRATEGY,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false);
    /**
     * This entry, managerEntry and fundEntry are each gated by their own OECustomTargetTicketDefs
     * check in getColumnDefinitions. Any one of them can appear without the others.
     */
    private static final TIColumnDefinitionEntry portfolioRefIdEntry = new TIColumnDefinitionEntry(PORTFOLIO_REFID,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false);
    private static final TIColumnDefinitionEntry fundEntry = new TIColumnDefinitionEntry(FUND,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false);
    private static final TIColumnDefinitionEntry managerEntry = new TIColumnDefinitionEntry(MANAGER,
        TIColumnDefinitionEntry.TIColumnDefinitionType.STRING,
        false, false, false);

    /**
     * Synchronized so that two threads making the first call at the same moment cannot both see
     * null and build two objects. Later calls still take the lock even though the field is already
     * set.
     */
    public static synchronized TargetImport getInstance()
    {
        if (instance == null)
        {
            instance = new TargetImport();
        }
        return instance;
    }

    /**
     * The column list is rebuilt for every import, so feature flags are read at call time and not
     * at class load. The dialog is created with the parent container, the definitions and the
     * untouched input string. Nothing here keeps a reference to it or reads a result back.
     */
    public void importData(Container parent, String stringData)
    {
        TIColumnDefinitions colDefs = getColumnDefinitions();

        new TargetImportProgressDialog(parent, colDefs, stringData);
    }

    /**
     * Builds a new TIColumnDefinitions from the shared static entries. The same entry objects are
     * therefore added to every list this method returns. The order of addDefinition calls sets the
     * order in which entries are stored, and printMappings reads them back by index in that order.
     */
    private TIColumnDefinitions getColumnDefinitions()
    {
        TIColumnDefinitions colDefs = new TIColumnDefinitions();

        // The mandatory-looking core columns come first. Symbol, quantity, side and account are
        // the only entries whose first flag is true.
        colDefs.addDefinition(symbolEntry);
        colDefs.addDefinition(quantityEntry);
        colDefs.addDefinition(sideEntry);
        colDefs.addDefinition(targetPriceEntry);
        colDefs.addDefinition(refIDEntry);
        colDefs.addDefinition(accountEntry);
        colDefs.addDefinition(messageEntry);
        colDefs.addDefinition(targetApprovedDestListEntry);
        //allow portfolio to show before ignore
        colDefs.addDefinition(portfolioEntry);
        // From here to settleTypeEntry the entries are added unconditionally. With every flag
        // below false, 38 addDefinition calls run, ignore included. With all five checks true, 44
        // run.
        colDefs.addDefinition(currencyEntry);
        colDefs.addDefinition(rootEntry);
        colDefs.addDefinition(expMonthEntry);
        colDefs.addDefinition(callPutEntry);
        colDefs.addDefinition(strikePriceEntry);
        colDefs.addDefinition(optionPosEntry);
        colDefs.addDefinition(customTargetField1Entry);
        colDefs.addDefinition(customTargetField2Entry);
        colDefs.addDefinition(customTargetField3Entry);
        colDefs.addDefinition(customTargetField4Entry);
        colDefs.addDefinition(customTargetField5Entry);
        colDefs.addDefinition(optionTypeFieldEntry);
        colDefs.addDefinition(memoFieldEntry);
        colDefs.addDefinition(brkrInstFieldEntry);
        colDefs.addDefinition(shortLocateEntry);
        colDefs.addDefinition(expireEntry);
        colDefs.addDefinition(usernameRefEntry);
        colDefs.addDefinition(strategyRefEntry);
        colDefs.addDefinition(targetDestEntry);
        colDefs.addDefinition(targetStrategyEntry);
        colDefs.addDefinition(targetParamEntry);
        colDefs.addDefinition(exchangeEntry);
        colDefs.addDefinition(targetUrgencyEntry);
        colDefs.addDefinition(tradeRationaleEntry);
        colDefs.addDefinition(reasonCodeEntry);
        colDefs.addDefinition(userStrategyEntry);
        colDefs.addDefinition(settleCcyEntry);
        colDefs.addDefinition(settleTypeEntry);
        // Each check is evaluated on every call. Turning a feature on or off therefore changes the
        // next import's column list without reloading the class.
        if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef())
            colDefs.addDefinition(portfolioRefIdEntry);
        if (OECustomTargetTicketDefs.isAllowSchonfeldManager())
            colDefs.addDefinition(managerEntry);
        if (OECustomTargetTicketDefs.isAllowSchonfeldFund())
            colDefs.addDefinition(fundEntry);
        if (FeatureData.useClearingBroker())
            colDefs.addDefinition(clrBkrEntry);
        // Both sub-account entries depend on one check, so they are either both present or both
        // absent.
        if (OESubAccountsData.isFeatureEnabled())
        {
            colDefs.addDefinition(subAccountEntry);
            colDefs.addDefinition(subAccountDisplayEntry);
        }
        // Added after all conditional entries so that the ignore column stays last whatever
        // features are enabled.
        colDefs.addDefinition(ignoreEntry);
        return colDefs;
    }

    /**
     * Prints one line per entry in stored order. Each line holds the title, the type and, when
     * there are any, the further titles.
     */
    public static void printMappings()
    {
        // Goes through the singleton only because getColumnDefinitions is an instance method. It
        // uses no state of that instance.
        TargetImport ti = TargetImport.getInstance();
        TIColumnDefinitions colDefs = ti.getColumnDefinitions();

        StringBuilder sb = new StringBuilder();
        // Walks by index from 0 to count() minus one, in the order getColumnDefinitions added the
        // entries.
        for (int i = 0; i < colDefs.count(); i++)
        {
            TIColumnDefinitionEntry entry = colDefs.get(i);
            sb.append(entry.getTitle());
            sb.append(" - ");
            // StringBuilder.append(Object) uses String.valueOf, so the type prints as its toString
            // text. A null type would print as "null".
            sb.append(entry.getType());
            Set<String> altTitles = entry.getAltTitles();
            // A null or empty set skips the second separator, so the line ends right after the
            // type. An entry built with no extra strings, such as rootEntry, prints as "title -
            // type".
            if (altTitles != null && altTitles.size() > 0)
            {
                sb.append(" - ");
                // Each alternate title is followed by ", ", including the last one. For example,
                // two alternates A and B give "title - type - A, B, ". The order of A and B is
                // whatever the set's iterator yields.
                for (String alt : altTitles)
                {
                    sb.append(alt);
                    sb.append(", ");
                }
            }
            sb.append("\n");
        }
        // The whole listing is built first and then written to standard output in one call.
        System.out.println(sb.toString());
    }

    /**
     * Entry point for printing the column mappings from the command line. It takes no arguments
     * and ignores any that are given.
     */
    public static void main(String[] args)
    {
        printMappings();
    }
}
