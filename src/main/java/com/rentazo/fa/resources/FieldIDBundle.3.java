package com.rentazo.fa.resources;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.tm.field.format.ConfigureDecimalFormatLoader;
import com.rentazo.fa.data.tm.field.format.DecimalFormatLoader;
import com.rentazo.fa.data.tm.field.format.DecimalOnlyUniversalNumberFormatLoader;
import com.rentazo.fa.data.tm.field.format.NoDecimalFormatLoader;
import com.rentazo.fa.data.tm.field.format.PercentNumberFormatLoader;
import com.rentazo.fa.data.tm.field.format.RoundDownNoDecimalFormatLoader;
import com.rentazo.fa.data.tm.field.format.RoundPercentFormatLoader;
import com.rentazo.fa.data.tm.field.format.SimpleDateFormatLoader;
import com.rentazo.fa.data.tm.field.format.StrictRoundDecimalFormatLoader;
import com.rentazo.fa.data.tm.field.format.UniversalNumberFormatLoader;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.resources.oe.options.OptionsTicketBundle;
import com.rentazo.resources.ClassResourceBundle;
import com.rentazo.resources.ResourceHandler;

import java.util.Hashtable;
import java.util.TimeZone;

/**
 * Field titles, format loaders and resource-backed strings, together with the
 * shared number and date formatters and a helper that sets negative-number
 * display on all of them.
 */
public class FieldIDBundle extends ClassResourceBundle {
    /**
     * Declared before every title that calls getString on them, because static fields initialize
     * in textual order. A title moved above these lines would see a null handler and fail class
     * initialization.
     */
    private static final ResourceHandler NEO_STRINGS = Resource.getResource(IdeaLinkBundle.class);
    private static final ResourceHandler TM_STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final ResourceHandler OPTIONS_STRINGS = Resource.getResource(OptionsTicketBundle.class);
    /**
     * These formatters are static and shared, so changes made through the constructor or
     * setNegativeSignForFormatters reach every caller that uses them.
     */
    public static final StrictRoundDecimalFormatLoader strictDecimalFormat = new StrictRoundDecimalFormatLoader();
    public static final DecimalFormatLoader decimalFormat = new DecimalFormatLoader();
    public static final UniversalNumberFormatLoader universalNumberFormat = new UniversalNumberFormatLoader();
    public static final DecimalOnlyUniversalNumberFormatLoader universalNumberFormatDecimalOnly = new DecimalOnlyUniversalNumberFormatLoader();

    public static final NoDecimalFormatLoader noDecimalFormat = new NoDecimalFormatLoader();
    public static final RoundDownNoDecimalFormatLoader roundDownNoDecimalFormat = new RoundDownNoDecimalFormatLoader();
    public static final RoundPercentFormatLoader roundPercentFormat = new RoundPercentFormatLoader();
    public static final ConfigureDecimalFormatLoader configureDecimalFormat = new ConfigureDecimalFormatLoader();
    public static final SimpleDateFormatLoader gmtDateTime24HourFormat = new SimpleDateFormatLoader("HH:mm:ss M/d/yy");
    public static final SimpleDateFormatLoader gmtDateTime12HourFormat = new SimpleDateFormatLoader("hh:mm:ss a M/d/yy");
    /**
     * percentFormat and percentFormat1 are built the same way. They differ only in the fraction
     * digits the constructor gives them, so neither shows its fixed digit count until a
     * FieldIDBundle has been constructed.
     */
    public static final PercentNumberFormatLoader percentFormat = new PercentNumberFormatLoader(); // formatter for percent values - ex 0.00%
    public static final PercentNumberFormatLoader percentFormat1 = new PercentNumberFormatLoader(); // formatter for percent values - ex 0.0%
    /**
     * Resolved once when the class loads. Later changes to the underlying resources do not update
     * these final constants.
     */
    public static final String TARGET_MANAGER_TITLE = NEO_STRINGS.getString("TMSRN_Manager");
    public static final String TARGET_FUND_TITLE = NEO_STRINGS.getString("TMSRN_Fund");
    public static final String PERCENT_COMPLETE_TITLE = "%Comp";
    public static final String PERCENT_COMPLETE_C_TITLE = "%CompC";
    public static final String SHORT_LOCATE_TITLE = NEO_STRINGS.getString("OEBFB_ShortLocation");

    public static final String ALL_TITLE = TM_STRINGS.getString("AllNodeDisplay");
    public static final String AGGREGATED_TITLE = "Multiple"; // represents the value of aggregate columns
    public static final String ORDER_TYPE_TITLE = "Order Type";
    public static final String PORTFOLIO_TITLE = "Portfolio";
    public static final String EXCLUDE_TITLE = "Exclude";
    public static final String NUM_PENDING_ORDERS_TITLE = "#Pend";
    public static final String NUM_HELD_ORDERS_TITLE = "#Paused";
    public static final String ERV_TITLE = "ERV";
    public static final String PERCENT_ERV_TITLE = "%ERV";
    public static final String NUM_BUY_NAMES_TITLE = "#Buys";
    public static final String NUM_SELL_NAMES_TITLE = "#Sells";
    public static final String NUM_SHORT_NAMES_TITLE = "#Shorts";
    public static final String NUM_INSTRUMENTS_TITLE = "#Inst";
    public static final String NUM_ORDERS_TITLE = "#Ord";
    public static final String NUM_TARGETS_TITLE = "#Tgts";
    public static final String NUM_SHORTS_TITLE = "#Short";
    public static final String NUM_LONGS_TITLE = "#Long";

    public static final String TRADE_COST_BPS_TITLE = "Act. Trade Cost (BPS)";
    public static final String DAY_CLOSE_COST_BPS_TITLE = "Day Close Cost (BPS)";
    public static final String DAY_HIGH_COST_BPS_TITLE = "Day High Cost (BPS)";
    public static final String DAY_LOW_COST_BPS_TITLE = "Day Low Cost (BPS)";
    public static final String DAY_OPEN_COST_BPS_TITLE = "Day Open Cost (BPS)";
    public static final String DAY_VWAP_COST_BPS_TITLE = "Day VWAP Cost (BPS)";

    public static final String EXECUTED_BUY_VALUE_TITLE = "ExBuyVal";
    public static final String EXECUTED_SELL_VALUE_TITLE = "ExSellVal";
    public static final String EXECUTED_SELLSHORT_VALUE_TITLE = "ExSellShortVal";

    public static final String ORIGINAL_ORDER_VALUE_TITLE = "OrigOrdVal";
    public static final String ORIGINAL_TRADE_VALUE_TITLE = "OrigTradeVal";
    public static final String ORIGINAL_UNEXECUTED_VALUE_TITLE = "OrigUnExVal";

    public static final String PERCENT_ADV_TITLE = "%ADV";

    public static final String TOTAL_COST_TITLE = "TCost";
    public static final String TOTAL_COST_CURRENCY_TITLE = "TCost ({})";

    public static final String ARRIVAL_TITLE = "ArrivalPx";
    public static final String TERM_CLOSE_COST_BPS_TITLE = "Close Cost Term (BPS)";
    public static final String TERM_HIGH_COST_BPS_TITLE = "High Cost Term (BPS)";
    public static final String TERM_LOW_COST_BPS_TITLE = "Low Cost Term (BPS)";
    public static final String TERM_OPEN_COST_BPS_TITLE = "Open Cost Term (BPS)";
    public static final String TERM_VWAP_COST_BPS_TITLE = "VWAP Cost Term (BPS)";
    public static final String PREVIOUS_CLOSE_COST_BPS_TITLE = "Previous Close Cost (BPS)";

    public static final String PERCENT_FILLED_TITLE = "%Filled";

    public static final String ORIGINAL_QUANTITY_TITLE = "OrigQty";
    public static final String TARGET_OBSERVER = "TgtObserver";
    public static final String PRICE_DIFFERENCE_TITLE = "PxDiff";
    public static final String BPS_DIFFERENCE_TITLE = "BPSDiff";
    public static final String ALGO_PARAMETERS = "Algo Parameters";
    public static final String POV_ACT_TITLE = "POV (Act)";
    public static final String POV_ACT_MARK_TITLE = "POV (Act)Mark";
    public static final String STRATEGY_PARAMETERS_TITLE = "Parameters";
    public static final String PORTFOLIO_TARGET_OPTION_TITLE = "Option Pos";
    public static final String PORTFOLIO_TARGET_DEST_TITLE = "TgtDest";

    public static final String UNDERLIER_OPTION_TITLE = "Underlier";
    public static final String UNDERLIER_POS_TITLE = OPTIONS_STRINGS.getString("EquityPosLabel");
    public static final String EXP_MONTH_OPTION_TITLE = "Exp Month";
    public static final String EXP_DATE_OPTION_TITLE = "Exp Date";
    public static final String STRIKE_PRICE_OPTION_TITLE = "Strike Price";
    public static final String CALL_PUT_OPTION_TITLE = "Call/Put";

    public static final String POS_ENTRY_TIME_TITLE = "Entry Time(POS)"; //TODO: get string

    public static final String INSTRUCTION_TITLE = "Instruction";
    public static final String EXPECTED_VOL_TITLE = "ExpVol";
    public static final String REMAINING_VOL_TITLE = "RemVol";
    public static final String CONTRACT_SIZE_TITLE = "ContrSize";
    public static final String CONTRACT_UNITS_TITLE = "ContrUnits";
    public static final String INSTRUMENT_TYPE_TITLE = "InstType";
    public static final String MEMO_STR = "Memo";
    public static final String BRKR_INST_STR = "BrkrInst";
    public static final String CUSTOM_TEXT1_STR = "CustText1";
    public static final String CUSTOM_TEXT2_STR = "CustText2";
    public static final String CUSTOM_TEXT3_STR = "CustText3";
    public static final String SUB_ACCOUNT_STR = "SubAcct";
    public static final String SUB_ACCOUNT_DISPLAY_STR = "SubAcctDisp"; //TODO - This should become a Broker Configurable portion

    public static final String COMPLIANCE_OVERRIDE_STR = "CompOvrd";
    public static final String COMMODITY_RISK_STR = "Commodity Risk";
    public static final String TPP_COMPLIANCE_PARAMS_TITLE = "ComplianceParams";
    public static final String TPP_COMPLIANCE_UUID_TITLE = "ComplianceUuid";
    public static final String INITIAL_ALLOCATION_PERCENT = "Alloc.";

    public static final String INITIAL_ALLOCATION_PERCENT_N = "Normalized Alloc.";
    public static final String INITIAL_MKT_VALUE = "Initial MKT Value";
    public static final String INITIAL_SHARES = "Initial Shares";
    public static final String ENDING_ALLOCATION_PERCENT = "Ending Alloc.";
    public static final String ENDING_MKT_VALUE = "Ending MKT Value";
    public static final String MOD_ENDING_MKT_VALUE = "Delta MKT Value";
    public static final String ENDING_SHARES = "Ending Shares";
    public static final String DELTA_SHARES = "+/- Shares";
    public static final String PROMPT_DATE_TITLE = "1st Expiry";
    public static final String IPPCLOSE_TITLE = "Implied PClose";

    public static final String FIRST_NOTICE_DATE_TITLE = "FirstNotice";
    public static final String FIRST_NOTICE_DATE_STRING = "FirstNoticeDate";

    private static final String TICK_SIZE_GROUP_TITLE = "TickSizePilot";
    public static final String TICK_SIZE_GROUP_STRING = "TickSizeGroup";

    public static final String WAVE_ID_TITLE = "Wave ID";
    public static final String POS_ID_TITLE = "Position ID";
    public static final String TM_PROFIT_TITLE = "Profit";

    public static final String CPBID_STRING = "CPBid";
    public static final String CPASK_STRING = "CPAsk";
    public static final String CQBID_STRING = "CQBid";
    public static final String CQASK_STRING = "CQAsk";
    public static final String IPBID_STRING = "IPBid";
    public static final String IPASK_STRING = "IPAsk";
    public static final String IQBID_STRING = "IQBid";
    public static final String IQASK_STRING = "IQAsk";
    public static final String IPPCLOSE_STRING = "IPPClose";
    public static final String LME_PROMPT_DATE_STRING = "PromptDate";

    public static final String ADATA_STRING = "AData";
    public static final String TITLE_STRING = "Title";
    public static final String FID_STRING = "FID";
    public static final String REQUEST_STRING = "RequestFromServer";
    public static final String FIELD_SUBSCRIBER_STRING = "FieldSubscriber";

    public static final String IS_OPTION_ONLY_STRING = "OptionOnly";

    public static final String ALIGNMENT_HINT = "AlignmentHint";
    public static final String STD_REFRESH_HINT = "StandardRefreshHint";

    /**
     * Joins the four keys with "~", giving "Title~FID~AData~RequestFromServer". Renaming any of
     * the four keys changes this string too.
     */
    public static final String FIELD_VARIABLES = TITLE_STRING + "~" + FID_STRING + "~" + ADATA_STRING + "~" + REQUEST_STRING;

    // TradeManager Trader data message and detail fields
    public static final String TRADER_ACTION_ACCEPT         = TM_STRINGS.getString("tm.trader.action.accept");
    public static final String TRADER_ACTION_REJECT         = TM_STRINGS.getString("tm.trader.action.reject");
    public static final String TRADER_ACTION_ABORT          = TM_STRINGS.getString("tm.trader.action.abort");
    public static final String TRADER_ACTION_STATUS         = TM_STRINGS.getString("tm.trader.action.status.title");
    public static final String TRADER_ACTION_ID             = TM_STRINGS.getString("tm.trader.action.id");
    public static final String TRADER_ACTION_INFO           = TM_STRINGS.getString("tm.trader.action.info");
    public static final String TRADER_ACTION_TIMEOUT        = TM_STRINGS.getString("tm.trader.action.timeout.title");
    public static final String TRADER_ACTION_TIMESTAMP      = TM_STRINGS.getString("tm.trader.action.timestamp.title");
    public static final String TRADER_ACTION_SOURCE         = TM_STRINGS.getString("tm.trader.action.source");
    public static final String TRADER_ACTION_USER           = TM_STRINGS.getString("tm.trader.action.user");
    public static final String TRADER_ACTION_EXEC_STATUS    = TM_STRINGS.getString("tm.trader.action.exec.status");
    public static final String TRADER_ACTION_PERCENT_COMPLETE = TM_STRINGS.getString("tm.trader.action.percent.complete");
    public static final String TRADER_ACTION_PROCESSED      = TM_STRINGS.getString("tm.trader.action.processed");
    public static final String TRADER_ACTION_PROCESSED_INFO = TM_STRINGS.getString("tm.trader.action.processed.info");
    public static final String TARGET_ALGO_STRATEGY         = TM_STRINGS.getString("tm.target.algo.strategy");
    public static final String TARGET_ALGO_PARAMETERS       = TM_STRINGS.getString("tm.target.algo.parameters");
    public static final String TRADER_STATUS_NOTE           = TM_STRINGS.getString("tm.trader.status.note");

    public static final String PL_MKT_VALUE_PERCENT         = TM_STRINGS.getString("tm.summary.pl.mktval.pct");
    public static final String PL_MKT_VALUE_PERCENT_BPS     = TM_STRINGS.getString("tm.summary.pl.mktval.pct.bps");
    public static final String WHEEL_ROUTE_TRANSITION_TIME  = TM_STRINGS.getString("wheel.route.transition.time");
    public static final String WHEEL_MAIN_ORDER_UUID        = TM_STRINGS.getString("wheel.main.order.uuid");

    public static final String BASE_METALS_ORDER_STRING     = NEO_STRINGS.getString("FB_BaseMetalsOrder");
    public static final String CTD_BOND_FIELD               = NEO_STRINGS.getString("CTD_Bond_Title");
    public static final String JPM_YIELD_ASK_FIELD          = NEO_STRINGS.getString("JPM_Ask_Yield_Title");
    public static final String JPM_YIELD_BID_FIELD          = NEO_STRINGS.getString("JPM_Bid_Yield_Title");
    public static final String BC_YIELD_ASK_FIELD           = NEO_STRINGS.getString("BC_Ask_Yield_Title");
    public static final String BC_YIELD_BID_FIELD           = NEO_STRINGS.getString("BC_Bid_Yield_Title");
    public static final String MLS_MID_BID                  = "MidBid MLS";
    public static final String MLS_MID_ASK                  = "MidAsk MLS";
    public static final String MLS_LEG_DETAIL               = "MLS Leg Detail";
    public static final String ALL_FIELDS                   = "allFields";
    public static final String OPTION_FIELDS                = "optionChainFields";
    public static final String IOI_FIELDS                   = "ioiFields";
    public static final String TIMEANDSALES_FIELDS          = "tsFields";
    public static final String SYMBOL_DEFAULT_FIELDS        = "symbolDefaultFields";
    public static final String NEWS_FIELDS                  = "newsFields";

    /**
     * Static, so every instance and subclass shares one table. It stays null until setObjectTable
     * is first called.
     */
    protected static Hashtable<String, Object> objectTable;

    /**
     * Each construction writes settings into the shared static formatters. Constructing several
     * bundles re-applies the same values and has no further effect.
     */
    public FieldIDBundle() {
        // Maximum is set before minimum, both to 2, so percentFormat always shows exactly two
        // fraction digits, for example 0.00%.
        percentFormat.setMaximumFractionDigits(2);
        percentFormat.setMinimumFractionDigits(2);

        // The same pairing with 1 gives exactly one fraction digit, for example 0.0%.
        percentFormat1.setMaximumFractionDigits(1);
        percentFormat1.setMinimumFractionDigits(1);

        // set the time zone of the GMT date formatters
        gmtDateTime24HourFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Until a bundle is constructed, these date formatters run in whatever zone the loader
        // starts with, not GMT.
        gmtDateTime12HourFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Returns the shared table itself, so changes to it are seen by every instance.
     */
    @Override
    public Hashtable<String,Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String,Object> objects) {
        // Replaces the table for all instances at once, not just this one.
        objectTable = objects;
    }

    /**
     * Switches negative-number display for every number formatter held here and for
     * NumberFormatUtil. The two date formatters are not touched. The change is global and lasts
     * until the next call.
     */
    public static void setNegativeSignForFormatters(boolean isParenthesis) {

        // With true the prefix is "(" and the suffix ")"; with false the prefix is "-" and the
        // suffix is empty.
        String negativePrefix = (isParenthesis) ? "(" : "-";
        String negativeSuffix = (isParenthesis) ? ")" : "";
        // Keeps NumberFormatUtil in step with these formatters, so values formatted through either
        // path show the same negative style.
        NumberFormatUtil.setUseParenthesesForNegative(isParenthesis);
        strictDecimalFormat.setNegativePrefix(negativePrefix);
        strictDecimalFormat.setNegativeSuffix(negativeSuffix);
        roundDownNoDecimalFormat.setNegativePrefix(negativePrefix);
        roundDownNoDecimalFormat.setNegativeSuffix(negativeSuffix);

        decimalFormat.setNegativePrefix(negativePrefix);
        decimalFormat.setNegativeSuffix(negativeSuffix);
        universalNumberFormat.setNegativePrefix(negativePrefix);
        universalNumberFormat.setNegativeSuffix(negativeSuffix);
        universalNumberFormatDecimalOnly.setNegativePrefix(negativePrefix);
        universalNumberFormatDecimalOnly.setNegativeSuffix(negativeSuffix);
        noDecimalFormat.setNegativePrefix(negativePrefix);
        noDecimalFormat.setNegativeSuffix(negativeSuffix);
        roundDownNoDecimalFormat.setNegativePrefix(negativePrefix);
        roundDownNoDecimalFormat.setNegativeSuffix(negativeSuffix);
        roundPercentFormat.setNegativePrefix(negativePrefix);
        roundPercentFormat.setNegativeSuffix(negativeSuffix);
        configureDecimalFormat.setNegativePrefix(negativePrefix);
        configureDecimalFormat.setNegativeSuffix(negativeSuffix);
        // The negative suffix replaces the whole trailing text, so the percent sign is appended
        // here. With true a negative percent ends in ")%", and with false it ends in "%". Without
        // this, negative percents would lose their sign symbol.
        percentFormat.setNegativePrefix(negativePrefix);
        percentFormat.setNegativeSuffix(negativeSuffix + "%");
        percentFormat1.setNegativePrefix(negativePrefix);
        percentFormat1.setNegativeSuffix(negativeSuffix + "%");
    }
}
