/*
 * Defines the string constants that name trade manager field-info entries and field ids, plus
 * immutable sets that group them for membership tests. The KEY_ constants are short literal names
 * for the entries that describe one field, and TRADE_MANAGER_KEYS collects all but one of them.
 * Each id constant joins the root prefix CB_UNIQUE_ID, or a pair or day sub-prefix that begins
 * with it, to a suffix, giving strings such as "CONSOLIDATED_FIELD-19". TRADE_MANAGER_FIELDS,
 * PRICE_CHANGE_FIELDS and SIZE_CHANGE_FIELDS are built once during class initialization and never
 * change afterwards.
 */
package com.rentazo.fa.data.tm.field;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

public class TMFieldBundle {

    /**
     * As the only constructor, and a private one, it stops the class from being instantiated or
     * extended from outside. Every member is therefore reached statically, as in
     * TMFieldBundle.KEY_TITLE.
     */
    private TMFieldBundle(){

    }

    //field info keys
    public static final String KEY_FIELD_ID = "FID";
    /**
     * At run time only the literal text counts. A "Title" written anywhere else equals KEY_TITLE,
     * while String.equals and Set.contains treat "title" as a different key because matching is
     * case-sensitive.
     */
    public static final String KEY_TITLE = "Title";
    public static final String KEY_ALIGNMENT_HINT = "AlignmentHint";
    /**
     * A literal need not match its constant name: KEY_CALCULATOR holds "ValueCalculator". Code
     * that derives key strings from the Java names would therefore look up the wrong text.
     */
    public static final String KEY_CALCULATOR = "ValueCalculator";
    public static final String KEY_TOOLTIP = "Tooltip";
    /**
     * The primary and secondary format loader keys are separate entries whose literals differ only
     * in their first word. Both are listed in TRADE_MANAGER_KEYS.
     */
    public static final String KEY_PRIMARY_FORMAT_LOADER = "PrimaryFormatLoader";
    public static final String KEY_SECONDARY_FORMAT_LOADER = "SecondaryFormatLoader";
    public static final String KEY_REDUCTION_METHOD = "ReductionMethod";
    /**
     * These two literals reword and reorder the constant names: KEY_UPDATE_HINT_DETAILS holds
     * "DetailsRefreshHint" and its summary twin holds "SummaryRefreshHint". The pair share the
     * suffix "RefreshHint" but no common prefix.
     */
    public static final String KEY_UPDATE_HINT_DETAILS = "DetailsRefreshHint";
    public static final String KEY_UPDATE_HINT_SUMMARY = "SummaryRefreshHint";
    public static final String KEY_DEFAULT_RANGE = "DefaultRange";
    /**
     * Of the seven KEY_IS_ constants, only this one keeps "Is" in its literal, "IsRollup". The
     * others drop it, as in "MutableCurrencyString", so a startsWith("Is") test over the values
     * finds this key alone.
     */
    public static final String KEY_IS_ROLLUP = "IsRollup";
    public static final String KEY_IS_MUTABLE_CURRENCY = "MutableCurrencyString";
    /**
     * Both mutable-currency literals begin with "MutableCurrency", so a test on that shorter text
     * matches the two together, and only equals tells them apart. "MutableCurrencyTitleOnly" does
     * not start with the whole of "MutableCurrencyString".
     */
    public static final String KEY_IS_MUTABLE_CURRENCY_TITLE_ONLY = "MutableCurrencyTitleOnly";
    public static final String KEY_IS_EMPTY_PAIRS_HEADER = "EmptyPairsHeader";
    /**
     * Its literal "PairsDifferenceHeader" ends in "Header" like "EmptyPairsHeader", even though
     * only the other constant's name says so.
     */
    public static final String KEY_IS_PAIRS_DIFFERENCE = "PairsDifferenceHeader";
    /**
     * This key and KEY_ANALYTIC_INDEX are the only literals that start with a lower-case letter:
     * "numAnalyticDependents" and "analyticDependentIndex". Because matching is case-sensitive,
     * "NumAnalyticDependents" would not be found in TRADE_MANAGER_KEYS.
     */
    public static final String KEY_NUM_ANALYTICS = "numAnalyticDependents";
    public static final String KEY_ANALYTIC_INDEX = "analyticDependentIndex";
    /**
     * "SymbolDomain" is the last element passed to TRADE_MANAGER_KEYS. ImmutableSet iterates in
     * insertion order, so a loop over that set yields "FID", "Title", "Tooltip",
     * "PrimaryFormatLoader" and so on in listed order. That differs from declaration order, where
     * KEY_ALIGNMENT_HINT comes third.
     */
    public static final String KEY_SYMBOL_DOMAIN = "SymbolDomain";
    /**
     * KEY_IS_NO_MARKET is declared after KEY_SYMBOL_DOMAIN but sits thirteenth in
     * TRADE_MANAGER_KEYS, right after KEY_IS_ROLLUP. Anything that depends on the set's iteration
     * order sees it in that listed position.
     */
    public static final String KEY_IS_NO_MARKET = "NoMarketDataField";
    public static final String KEY_IS_EMPTY_FX_SWAP_HEADER = "EmptyFXSwapHeader";

    //set of field info keys (KEY_IS_EMPTY_FX_SWAP_HEADER is not part of it)
    public static final Set<String> TRADE_MANAGER_KEYS = ImmutableSet.of(TMFieldBundle.KEY_FIELD_ID, TMFieldBundle.KEY_TITLE, TMFieldBundle.KEY_TOOLTIP, TMFieldBundle.KEY_PRIMARY_FORMAT_LOADER, TMFieldBundle.KEY_SECONDARY_FORMAT_LOADER, TMFieldBundle.KEY_ALIGNMENT_HINT, TMFieldBundle.KEY_REDUCTION_METHOD,
            TMFieldBundle.KEY_CALCULATOR, TMFieldBundle.KEY_UPDATE_HINT_DETAILS, TMFieldBundle.KEY_UPDATE_HINT_SUMMARY, TMFieldBundle.KEY_DEFAULT_RANGE, TMFieldBundle.KEY_IS_ROLLUP, TMFieldBundle.KEY_IS_NO_MARKET, TMFieldBundle.KEY_IS_MUTABLE_CURRENCY,
            TMFieldBundle.KEY_IS_MUTABLE_CURRENCY_TITLE_ONLY, TMFieldBundle.KEY_IS_EMPTY_PAIRS_HEADER, TMFieldBundle.KEY_IS_PAIRS_DIFFERENCE, TMFieldBundle.KEY_NUM_ANALYTICS, TMFieldBundle.KEY_ANALYTIC_INDEX, TMFieldBundle.KEY_SYMBOL_DOMAIN);


    /**
     * Root prefix of every field id below. A plain id puts its suffix right after the hyphen, so
     * CB_SYMBOL_FIELD is "CONSOLIDATED_FIELD-19". The pair and day sub-prefixes also begin with
     * this text, so startsWith(CB_UNIQUE_ID) is true for them as well and cannot tell the families
     * apart.
     */
    public static final String CB_UNIQUE_ID = "CONSOLIDATED_FIELD-";
    /**
     * Evaluates to "CONSOLIDATED_FIELD-PAIRS_", ending in an underscore. Only CB_PAIR_ID and
     * CB_PAIR_SYMBOL are built on it, giving "CONSOLIDATED_FIELD-PAIRS_842" and
     * "CONSOLIDATED_FIELD-PAIRS_1348". No plain id contains "PAIRS_", so
     * startsWith(CB_UNIQUE_PAIR) picks out just those two among the constants here.
     */
    public static final String CB_UNIQUE_PAIR = CB_UNIQUE_ID + "PAIRS_";
    /**
     * Evaluates to "CONSOLIDATED_FIELD-DAY_". The thirteen ids from CB_SOD_LEAVES_QUANTITY_DAY to
     * CB_AVG_GROSS_PX_DAY use it; for example, CB_QUANTITY_DAY is "CONSOLIDATED_FIELD-DAY_65208".
     * Several other names ending in _DAY use the root prefix instead, so a name alone does not
     * show which family an id is in.
     */
    public static final String CB_UNIQUE_DAY_ID = CB_UNIQUE_ID + "DAY_";
    /**
     * Evaluates to "CONSOLIDATED_FIELD-CUSTOMER_". It is built like the pair and day prefixes, so
     * any suffix joined to it follows the underscore directly.
     */
    public static final String CB_UNIQUE_CUSTOMER_ID = CB_UNIQUE_ID + "CUSTOMER_";

    // ALWAYS THE SAME IS ANY TRADE MANAGER VIEW
    public static final String CB_SYMBOL_FIELD = CB_UNIQUE_ID + "19";
    /**
     * Joining two string constants with + is itself a constant expression. Each id, here
     * "CONSOLIDATED_FIELD-61770", is therefore computed and interned at compile time and inlined
     * into the classes that read it, just as the KEY_ literals are.
     */
    public static final String CB_DISPLAY_SYMBOL_FIELD = CB_UNIQUE_ID + "61770";
    public static final String CB_SIDE_FIELD = CB_UNIQUE_ID + "26";
    /**
     * CB_SIDE_FIELD and this id are unrelated strings, "CONSOLIDATED_FIELD-26" and
     * "CONSOLIDATED_FIELD-65081". Nothing in their text links a position variant to its base id.
     */
    public static final String CB_POSITION_SIDE_FIELD = CB_UNIQUE_ID +"65081";
    public static final String CB_ACCOUNT_FIELD = CB_UNIQUE_ID + "24";
    public static final String CB_ACCT_SHORT_FIELD = CB_UNIQUE_ID + "145";
    /**
     * Ids must be compared with equals, not startsWith. "CONSOLIDATED_FIELD-11" is a prefix of
     * CB_TARGET_MOD_TIMESTAMP ("...-112") and of CB_BASE_CCY ("...-1100"), so a prefix test on
     * this id would match those fields as well.
     */
    public static final String CB_ACCOUNT_COMPANY_FIELD = CB_UNIQUE_ID + "11";
    /**
     * Suffixes run from one to five digits and are not zero-padded, so string order is not numeric
     * order. "CONSOLIDATED_FIELD-26" sorts after "CONSOLIDATED_FIELD-253" because '6' is greater
     * than '5'.
     */
    public static final String CB_MAIN_ORDER_ID_FIELD = CB_UNIQUE_ID + "253";
    public static final String CB_SHARES_FIELD = CB_UNIQUE_ID + "65284";
    public static final String CB_TARGET_QUANTITY_FIELD = CB_UNIQUE_ID + "22";
    public static final String CB_PRICE_FIELD = CB_UNIQUE_ID + "61"; //not price checked inserted...
    public static final String CB_TARGET_PRICE = CB_UNIQUE_ID + "65531"; //target price
    public static final String CB_TARGET_ID = CB_UNIQUE_ID + "36903";
    public static final String CB_TARGET_SHORT_ID = CB_UNIQUE_ID + "194";
    /**
     * Despite the _DAY in its name, this id uses the root prefix and is
     * "CONSOLIDATED_FIELD-24848", so startsWith(CB_UNIQUE_DAY_ID) is false for it. The same holds
     * for the short and sold quantities on the next two lines.
     */
    public static final String CB_LONG_QUANTITY_DAY = CB_UNIQUE_ID + "24848"; //long quantity
    public static final String CB_SHORT_QUANTITY_DAY = CB_UNIQUE_ID + "24850"; //short quantity
    /**
     * The long, sold and short quantities take the consecutive suffixes 24848, 24849 and 24850.
     * CB_SOLDSIDE_CARRY_POSITION, declared further down, uses the next number, 24851.
     */
    public static final String CB_SOLD_QUANTITY_DAY = CB_UNIQUE_ID + "24849"; //sold quantity
    public static final String CB_LAST = CB_UNIQUE_ID + "45172"; //price checked inserted
    /**
     * CB_LAST and CB_LAST_PLUS are separate ids, "...-45172" and "...-45258", and each is listed
     * in TRADE_MANAGER_FIELDS on its own.
     */
    public static final String CB_LAST_PLUS = CB_UNIQUE_ID + "45258"; //price checked inserted
    public static final String CB_TICKVALUE = CB_UNIQUE_ID + "46860";
    public static final String CB_LONG_MARKET_VALUE = CB_UNIQUE_ID + "65423";
    public static final String CB_SHORT_MARKET_VALUE = CB_UNIQUE_ID + "65424";
    /**
     * The long, short and total market value ids use the consecutive suffixes 65423, 65424 and
     * 65425. The return-currency ids declared later use 65085, 65084 and 65040, so no fixed offset
     * maps one group onto the other.
     */
    public static final String CB_MARKET_VALUE = CB_UNIQUE_ID + "65425";
    public static final String CB_AVERAGE_PRICE = CB_UNIQUE_ID + "24601"; //price checked inserted
    public static final String CB_MARKET_PRICE = CB_UNIQUE_ID + "65347"; //target position price
    public static final String CB_LONG_AVERAGE_PRICE = CB_UNIQUE_ID + "65407"; //price checked inserted
    public static final String CB_SHORT_AVERAGE_PRICE = CB_UNIQUE_ID + "65406"; //price checked inserted
    public static final String CB_QUOTE_TREND = CB_UNIQUE_ID + "48904";
    public static final String CB_TRAJECTORY = CB_UNIQUE_ID + "49218";
    public static final String CB_COMPANY_NAME = CB_UNIQUE_ID + "45192"; // we store it on the trade, and store it on the quote.
    public static final String CB_STRATEGY_DESCRIPTION = CB_UNIQUE_ID + "48962";
    public static final String CB_CURRENCY = CB_UNIQUE_ID + "348";
    public static final String CB_MID = CB_UNIQUE_ID + "48907";
    public static final String CB_BID = CB_UNIQUE_ID + "45091";
    public static final String CB_ASK = CB_UNIQUE_ID + "45090";
    /**
     * CB_CBID, CB_CASK and CB_CMID (suffixes 65449 to 65451) are distinct from CB_BID, CB_ASK and
     * CB_MID (45091, 45090 and 48907). All six are listed in TRADE_MANAGER_FIELDS.
     */
    public static final String CB_CBID = CB_UNIQUE_ID + "65449";
    public static final String CB_CASK = CB_UNIQUE_ID + "65450";
    public static final String CB_CMID = CB_UNIQUE_ID + "65451";
    public static final String CB_BID_SIZE = CB_UNIQUE_ID + "45175";
    public static final String CB_ASK_SIZE = CB_UNIQUE_ID + "45176";
    /**
     * Writing these two without spaces around + and = changes nothing. They still evaluate to
     * "CONSOLIDATED_FIELD-48946" and "CONSOLIDATED_FIELD-48947".
     */
    public static final String CB_BS_TOTAL_OPTIONS=CB_UNIQUE_ID+"48946";
    public static final String CB_AS_TOTAL_OPTIONS=CB_UNIQUE_ID+"48947";
    public static final String CB_VOLUME = CB_UNIQUE_ID + "45174";
    public static final String CB_RANGE_PERCENT = CB_UNIQUE_ID + "48909"; //price checked inserted
    public static final String CB_NET = CB_UNIQUE_ID + "48901";
    public static final String CB_OPEN = CB_UNIQUE_ID + "45167";
    public static final String CB_HIGH = CB_UNIQUE_ID + "45160";
    public static final String CB_LOW = CB_UNIQUE_ID + "45164";
    public static final String CB_ISSUER = CB_UNIQUE_ID + "46645";
    public static final String CB_VWAP = CB_UNIQUE_ID + "48914"; //price checked inserted?  ***v Target - nothing goes there.
    public static final String CB_DESTINATION = CB_UNIQUE_ID + "42"; //target
    public static final String CB_CHANGE_PERCENT = CB_UNIQUE_ID + "48903";
    public static final String CB_CHANGE_PERCENT_PLUS = CB_UNIQUE_ID + "48994";
    public static final String CB_VOLAV_PERCENT_W = CB_UNIQUE_ID + "48912";
    public static final String CB_BROKER_STRATEGY = CB_UNIQUE_ID + "106"; //v Target
    public static final String CB_USERDEF_DEST = CB_UNIQUE_ID + "888"; //v target
    public static final String CB_PRICE_CODE = CB_UNIQUE_ID + "65464"; //price checked inserted//Target
    public static final String CB_ORDER_TYPE = CB_UNIQUE_ID + "65102"; //v  target (dropdown)
    public static final String CB_PERCENT_COMPLETE = CB_UNIQUE_ID + "65472";
    public static final String CB_PERCENT_COMPLETE_C = CB_UNIQUE_ID + "61747"; //price checked inserted //0.00% vs percent complete?
    public static final String CB_PCLOSE = CB_UNIQUE_ID + "45177"; //price checked inserted
    public static final String CB_STOP_PRICE = CB_UNIQUE_ID + "63"; //Target
    public static final String CB_ENTRY_PRICE = CB_UNIQUE_ID + "62"; //Target
    public static final String CB_EXCHANGE_CODE = CB_UNIQUE_ID + "3881";
    public static final String CB_SHORT_LOCATE = CB_UNIQUE_ID + "384"; //v  target
    /**
     * The nine ids from CB_SYMBOL_TICKET to CB_SYMBOL_MD_SOURCE are independent strings, each
     * listed in TRADE_MANAGER_FIELDS. Six of them take suffixes 65440 to 65445, while
     * CB_SYMBOL_FIGI, CB_SYMBOL_BLOOMBERG and CB_SYMBOL_MD_SOURCE use 64790, 65455 and 49207.
     */
    public static final String CB_SYMBOL_TICKET = CB_UNIQUE_ID + "65440"; //v  target (dropdown)
    public static final String CB_SYMBOL_SEDOL = CB_UNIQUE_ID + "65441"; //v  target (dropdown)
    public static final String CB_SYMBOL_FIGI = CB_UNIQUE_ID + "64790"; //v  target (dropdown)
    public static final String CB_SYMBOL_GLA = CB_UNIQUE_ID + "65442"; //v  target (dropdown)
    public static final String CB_SYMBOL_CUSIP = CB_UNIQUE_ID + "65443"; //v  target (dropdown)
    public static final String CB_SYMBOL_RIC = CB_UNIQUE_ID + "65444"; //v  target (dropdown)
    public static final String CB_SYMBOL_ISIN = CB_UNIQUE_ID + "65445"; //v  target (dropdown)
    public static final String CB_SYMBOL_BLOOMBERG = CB_UNIQUE_ID + "65455"; //v  target (dropdown)
    public static final String CB_SYMBOL_MD_SOURCE = CB_UNIQUE_ID + "49207"; //v  target (dropdown)
    public static final String CB_SHARES_WITH_OVERFILL = CB_UNIQUE_ID + "36873"; //v  target (we have blank)
    /**
     * CB_INITIAL_TIME is in TRADE_MANAGER_FIELDS, but CB_LIQUIDITY and CB_GMT_INITIAL_TIME on the
     * next two lines are not. Calling contains on that set returns false for
     * "CONSOLIDATED_FIELD-41480" and "CONSOLIDATED_FIELD-65096".
     */
    public static final String CB_INITIAL_TIME = CB_UNIQUE_ID + "269"; //v  target  ( we have nothing but dropdown)
    public static final String CB_LIQUIDITY = CB_UNIQUE_ID + "41480"; //v  target ( we have nothing but dropdown)
    public static final String CB_GMT_INITIAL_TIME = CB_UNIQUE_ID + "65096"; //v  target ( we have nothing but dropdown)
    public static final String CB_TIME_DATE_GMT = CB_UNIQUE_ID + "65092"; //v  target ( we have nothing but dropdown)
    /**
     * CB_TIME, CB_TIME_DATE_GMT and CB_TIME_DATE use suffixes 65091, 65092 and 65103, and all
     * three are in TRADE_MANAGER_FIELDS.
     */
    public static final String CB_TIME = CB_UNIQUE_ID + "65091"; //v  target ( we have nothing but dropdown)
    public static final String CB_TIME_DATE = CB_UNIQUE_ID + "65103"; //v  target ( we have nothing but dropdown)
    /**
     * "CONSOLIDATED_FIELD-36867" is not in TRADE_MANAGER_FIELDS. The leaves, completed, exposed
     * and pending quantity ids declared around it are.
     */
    public static final String CB_UNASSIGNED_QUANTITY = CB_UNIQUE_ID + "36867";  // Unassigned Quantity (on target view)
    public static final String CB_TARGET_LEAVES_QUANTITY = CB_UNIQUE_ID + "36872";  //Target view quantity
    public static final String CB_TARGET_LEAVES_QUANTITY_HISTORICAL = CB_UNIQUE_ID + "37";  //Historical quantity on target view.
    public static final String CB_TARGET_ASSIGNED_USER = CB_UNIQUE_ID + "517";  //Assigned user on target view.
    public static final String CB_COMPLETED_QUANTITY = CB_UNIQUE_ID + "36876"; //Completed quantity on target view
    public static final String CB_TARGET_EXPOSED_QUANTITY = CB_UNIQUE_ID + "36871"; //Exposed quantity on target view.
    public static final String CB_PENDING_QUANTITY = CB_UNIQUE_ID + "36877"; //CB_PENDING_QUANTITY on target view
    public static final String CB_LEAVES_QUANTITY = CB_UNIQUE_ID + "36883"; //Leaves quantity on target view
    public static final String CB_LONG_EXPOSURE = CB_UNIQUE_ID + "65390"; //Long exposure
    public static final String CB_OATS_INSTRUCTION = CB_UNIQUE_ID + "65478"; //Oats instruction
    public static final String CB_OATS_TIME = CB_UNIQUE_ID + "595";//v Oats time
    public static final String CB_TARGET_MOD_TIMESTAMP = CB_UNIQUE_ID + "112";//v  TargetModify Timestamp
    /**
     * This is the only id whose suffix is not all digits: it evaluates to
     * "CONSOLIDATED_FIELD-112Date". Parsing the text after the prefix with Integer.parseInt would
     * throw NumberFormatException for it, and its value also starts with the whole of
     * CB_TARGET_MOD_TIMESTAMP.
     */
    public static final String CB_TARGET_MOD_TIMESTAMP_DATE = CB_UNIQUE_ID + "112Date";//v  TargetModify Timestamp
    public static final String CB_SHORT_EXPOSURE = CB_UNIQUE_ID + "65391";  //Short Exposure
    public static final String CB_EXPOSURE = CB_UNIQUE_ID + "65392";  //Exposure
    public static final String CB_UNREAL_LONG_DAY_PL = CB_UNIQUE_ID + "65393";  //Unreal long day PL
    public static final String CB_UNREAL_SHORT_DAY_PL = CB_UNIQUE_ID + "65394";  //Unreal Short day PL
    /**
     * The day P/L ids here use the root prefix, not CB_UNIQUE_DAY_ID. CB_UNREAL_PL_DAY and
     * CB_REAL_PL_DAY evaluate to "CONSOLIDATED_FIELD-65320" and "CONSOLIDATED_FIELD-65321".
     */
    public static final String CB_DAY_PL = CB_UNIQUE_ID + "65465";  //Day PL
    public static final String CB_PL = CB_UNIQUE_ID + "65299";  // price checked inserted ??
    public static final String CB_UNREAL_PL_DAY = CB_UNIQUE_ID + "65320";  // Unreal PL Day
    public static final String CB_REAL_PL_DAY = CB_UNIQUE_ID + "65321";  // Real PL Day
    public static final String CB_UNREAL_PL = CB_UNIQUE_ID + "65307";  //Unreal PL
    public static final String CB_REAL_PL = CB_UNIQUE_ID + "65174";  //Real PL
    public static final String CB_LEAVES_VALUE = CB_UNIQUE_ID + "65479";  // Leaves Value
    public static final String CB_LEAVES_VALUE_CURRENCY = CB_UNIQUE_ID + "65090";  // Leaves Value Currency
    public static final String CB_COMPLETED_VALUE = CB_UNIQUE_ID + "65480";  // Completed Value
    public static final String CB_TOTAL_VALUE = CB_UNIQUE_ID + "65481";  // Total Value
    /**
     * Its single-digit suffix makes it the shortest id in the class, "CONSOLIDATED_FIELD-9".
     */
    public static final String CB_USER_NAME = CB_UNIQUE_ID + "9";  // User Name
    public static final String CB_USER_REF_ID = CB_UNIQUE_ID + "104";  // User Reference ID
    public static final String CB_PREFERRED_SYMBOL = CB_UNIQUE_ID + "65482";  // Preferred Symbol
    public static final String CB_QUANTITY = CB_UNIQUE_ID + "65483";  // Quantity
    public static final String CB_INFO = CB_UNIQUE_ID + "45";  // Info CB_INFO
    /**
     * CB_TARGET_ORDER_ID ("...-17"), CB_ORDER_ID_MARKET ("...-18") and CB_MAIN_ORDER_ID_FIELD
     * ("...-253") are three different ids. Each is listed separately in TRADE_MANAGER_FIELDS.
     */
    public static final String CB_TARGET_ORDER_ID = CB_UNIQUE_ID + "17";  // Order ID
    public static final String CB_ORDER_LEAVES_QTY = CB_UNIQUE_ID + "65484";  // CB_ORDER_LEAVES_QTY
    public static final String CB_TARGET_STATE = CB_UNIQUE_ID + "65485";  // State
    public static final String CB_TARGET_STATUS = CB_UNIQUE_ID + "36904";  // Status
    public static final String CB_ADJUST_PL = CB_UNIQUE_ID + "65413";  // Adjusted P/L
    public static final String CB_LAST_CURRENCY = CB_UNIQUE_ID + "65408";  // Last Currency CB_LAST_CURRENCY
    public static final String CB_CAPITAL_CURRENCY = CB_UNIQUE_ID + "65078";  // Capital Currency CB_CAPITAL_CURRENCY
    public static final String CB_HEDGE_SYMBOL = CB_UNIQUE_ID + "709";  // Hedge Symbol CB_HEDGE_SYMBOL
    public static final String CB_HEDGE_SYMBOL_LAST_PRICE = CB_UNIQUE_ID + "65486";  // Hedge Symbol Last Price CB_HEDGE_SYMBOL_LAST_PRICE
    public static final String CB_HEDGE_QUANTITY = CB_UNIQUE_ID + "65487";  // Hedge Quantity CB_HEDGE_QUANTITY
    /**
     * CB_NODE_ROOT and CB_FLAT_NODE_ROOT are not in TRADE_MANAGER_FIELDS, while CB_NODE_AGGREGATED
     * is. Of these three ids, only the aggregated one passes a membership test on that set.
     */
    public static final String CB_NODE_ROOT = CB_UNIQUE_ID + "65488";  // Root of detail Node ??? CB_NODE_ROOT
    public static final String CB_FLAT_NODE_ROOT = CB_UNIQUE_ID + "65181";  // Root of detail Node ??? CB_FLAT_NODE_ROOT
    public static final String CB_NODE_AGGREGATED = CB_UNIQUE_ID + "65489";  // Node aggregate ??? CB_NODE_AGGREGATED
    public static final String CB_OTYPE = CB_UNIQUE_ID + "27";  // CB_OTYPE
    public static final String CB_COUNTRY_CODE = CB_UNIQUE_ID + "569";  // CB_COUNTRY_CODE
    public static final String CB_COUNTRY_FLAG = CB_UNIQUE_ID + "48977";  // CB_COUNTRY_FLAG
    public static final String CB_ORDER_QUANTITY = CB_UNIQUE_ID + "65491";  // CB_ORDER_QUANTITY
    public static final String CB_PRICE_TYPE_FIELD = CB_UNIQUE_ID + "65328";  // CB_PRICE_TYPE_FIELD
    public static final String CB_ORDER_ACTION_TYPE = CB_UNIQUE_ID + "25";  // CB_ORDER_ACTION_TYPE
    public static final String CB_LONGSIDE_CARRY_POSITION = CB_UNIQUE_ID + "65383";  // CB_LONGSIDE_CARRY_POSITION
    public static final String CB_SHORTSIDE_CARRY_POSITION = CB_UNIQUE_ID + "65384";  // CB_SHORTSIDE_CARRY_POSITION
    public static final String CB_SOLDSIDE_CARRY_POSITION = CB_UNIQUE_ID + "24851";  // CB_SOLDSIDE_CARRY_POSITION
    public static final String CB_PERCENT_OF_ERV = CB_UNIQUE_ID + "65492";  // CB_PERCENT_OF_ERV
    public static final String CB_PERCENT_OF_PERIOD_VOLUME = CB_UNIQUE_ID + "65493";  // CB_PERCENT_OF_PERIOD_VOLUME
    /**
     * The count ids take suffixes between 65494 and 65504, with CB_NUM_PENDING_ORDERS at 65503.
     * CB_NUM_SHORT_NAMES, CB_NUM_LONG_NAMES and CB_NUM_COMPLETE_ORDERS fall outside that range at
     * 65059, 65060 and 65179.
     */
    public static final String CB_NUM_BUY_NAMES = CB_UNIQUE_ID + "65494";  // CB_NUM_BUY_NAMES
    public static final String CB_NUM_INSTRUMENTS = CB_UNIQUE_ID + "65495";  // CB_NUM_INSTRUMENTS
    public static final String CB_NUM_SELL_NAMES = CB_UNIQUE_ID + "65497";  // CB_NUM_SELL_NAMES
    public static final String CB_EXECUTED_BUY_VALUE = CB_UNIQUE_ID + "65499";  // CB_EXECUTED_BUY_VALUE
    public static final String CB_EXECUTED_SELL_SHORT_VALUE = CB_UNIQUE_ID + "65500";  // CB_EXECUTED_SELL_SHORT_VALUE Executed sell short value
    public static final String CB_EXECUTED_SELL_VALUE = CB_UNIQUE_ID + "65501";  // CB_EXECUTED_SELL_VALUE
    public static final String CB_NUM_ORDERS = CB_UNIQUE_ID + "65502";  // CB_NUM_ORDERS
    public static final String CB_NUM_SSHORT_NAMES = CB_UNIQUE_ID + "65504";  // CB_NUM_SSHORT_NAMES
    public static final String CB_NUM_SHORT_NAMES = CB_UNIQUE_ID + "65059";  // CB_NUM_SHORT_NAMES
    public static final String CB_NUM_LONG_NAMES = CB_UNIQUE_ID + "65060";  // CB_NUM_LONG_NAMES
    public static final String CB_TARGET_COUNT = CB_UNIQUE_ID + "65505";  // CB_TARGET_COUNT - number of instances of target.
    public static final String CB_ORIGINAL_ORDER_VALUE = CB_UNIQUE_ID + "65507";  // CB_ORIGINAL_ORDER_VALUE
    public static final String CB_ORIGINAL_TRADE_VALUE = CB_UNIQUE_ID + "65508";  // CB_ORIGINAL_TRADE_VALUE
    public static final String CB_ORIGINAL_UNEXECUTED_VALUE = CB_UNIQUE_ID + "65509";  // CB_ORIGINAL_UNEXECUTED_VALUE
    public static final String CB_PERCENT_ADV = CB_UNIQUE_ID + "65512";  // CB_PERCENT_ADV
    public static final String CB_TOTAL_COST = CB_UNIQUE_ID + "65038";  // Total Value Cost - Inserted Price check *****
    public static final String CB_ACT_TRADE_COST = CB_UNIQUE_ID + "65510";// Actual Trade Cost
    public static final String CB_TM_PROFIT = CB_UNIQUE_ID + "65057";
    public static final String CB_TM_PROFIT_FX = CB_UNIQUE_ID + "64791";
    public static final String CB_EXPECTED_VOL = CB_UNIQUE_ID + "48957";
    public static final String CB_REMAINING_VOL = CB_UNIQUE_ID + "48958";
    public static final String CB_CONTRACT_SIZE = CB_UNIQUE_ID + "65098";
    public static final String CB_CONTRACT_UNITS = CB_UNIQUE_ID + "65099";
    public static final String CB_INSTRUMENT_TYPE = CB_UNIQUE_ID + "65100";
    public static final String CB_ARRIVAL = CB_UNIQUE_ID + "65514";  // CB_ARRIVAL
    /**
     * Although these names start with DAY_, the ids use the root prefix; for example,
     * CB_DAY_CLOSE_COST is "CONSOLIDATED_FIELD-65515". Together with the TERM_ ids below, they
     * fill suffixes 65515 to 65524 in close, high, low, open and vwap order.
     */
    public static final String CB_DAY_CLOSE_COST = CB_UNIQUE_ID + "65515";  // CB_DAY_CLOSE_COST
    public static final String CB_DAY_HIGH_COST = CB_UNIQUE_ID + "65516";  // CB_DAY_HIGH_COST
    public static final String CB_DAY_LOW_COST = CB_UNIQUE_ID + "65517";  // CB_DAY_LOW_COST
    public static final String CB_DAY_OPEN_COST = CB_UNIQUE_ID + "65518";  // CB_DAY_OPEN_COST
    public static final String CB_DAY_VWAP_COST = CB_UNIQUE_ID + "65519";  // CB_DAY_VWAP_COST
    public static final String CB_TERM_CLOSE_COST = CB_UNIQUE_ID + "65520";  // CB_TERM_CLOSE_COST
    public static final String CB_TERM_HIGH_COST = CB_UNIQUE_ID + "65521";  // CB_TERM_HIGH_COST
    public static final String CB_TERM_LOW_COST = CB_UNIQUE_ID + "65522";  // CB_TERM_LOW_COST
    public static final String CB_TERM_OPEN_COST = CB_UNIQUE_ID + "65523";  // CB_TERM_OPEN_COST
    public static final String CB_TERM_VWAP_COST = CB_UNIQUE_ID + "65524";  // CB_TERM_VWAP_COST
    /**
     * CB_PCLOSE ("...-45177"), CB_PCLOSE_CURRENCY ("...-65439") and this id ("...-65526") are
     * three independent strings. No suffix arithmetic turns one into another.
     */
    public static final String CB_PCLOSE_COST = CB_UNIQUE_ID + "65526";  // CB_PCLOSE_COST
    public static final String CB_COL_CHANGE = CB_UNIQUE_ID + "65527";  // CB_COL_CHANGE
    public static final String CB_COL_CANCEL = CB_UNIQUE_ID + "65528";  // CB_COL_CANCEL
    public static final String CB_COL_PRETRADE_ALERT = CB_UNIQUE_ID + "65082";  // CB_COL_PRETRADE_ALERT
    public static final String CB_SELECT_EXCLUDED = CB_UNIQUE_ID + "61728";  // CB_SELECT_EXCLUDED
    public static final String CB_PORTFOLIO = CB_UNIQUE_ID + "717";  // CB_PORTFOLIO
    public static final String CB_NUM_PENDING_ORDERS = CB_UNIQUE_ID + "65503";  // CB_NUM_PENDING_ORDERS
    public static final String CB_NUM_COMPLETE_ORDERS = CB_UNIQUE_ID + "65179";  // CB_NUM_COMPLETE_ORDERS
    public static final String CB_NUM_CANCELED_ORDERS = CB_UNIQUE_ID + "65180";  // CB_NUM_CANCELED_ORDERS
    public static final String CB_NUM_HELD_ORDERS = CB_UNIQUE_ID + "36951";  // CB_NUM_HELD_ORDERS Sometimes "num relationship loaded"
    /**
     * CB_ERV ("...-65529") and CB_PERCENT_OF_ERV ("...-65492") are unrelated by text, and both are
     * in TRADE_MANAGER_FIELDS.
     */
    public static final String CB_ERV = CB_UNIQUE_ID + "65529";  // CB_ERV
    public static final String CB_PERCENT_FILLED = CB_UNIQUE_ID + "24640";  // CB_PERCENT_FILLED
    public static final String CB_ORIGINAL_QUANTITY = CB_UNIQUE_ID + "24638";  // CB_ORIGINAL_QUANTITY
    public static final String CB_TARGET_OBSERVER = CB_UNIQUE_ID + "790";  // CB_TARGET_OBSERVER
    public static final String CB_PRICE_DIFFERENCE = CB_UNIQUE_ID + "65046";  // CB_PRICE_DIFFERENCE
    public static final String CB_PRICE_DIFFERENCE_CURRENCY = CB_UNIQUE_ID + "61760";  // CB_PRICE_DIFFERENCE_CURRENCY
    /**
     * CB_PRICE_DIFFERENCE and CB_BPS_DIFFERENCE take the adjacent suffixes 65046 and 65047, while
     * the currency variant uses 61760.
     */
    public static final String CB_BPS_DIFFERENCE = CB_UNIQUE_ID + "65047";  // BPS difference
    public static final String CB_ALGO_PARAMETERS_PLACEHOLDER = CB_UNIQUE_ID + "437";  // CB_ALGO_PARAMETERS_PLACEHOLDER
    /**
     * The initial and ending allocation, market value and share ids fill suffixes 65030 to 65035
     * in that order. The normalized percent id uses 61737 instead.
     */
    public static final String CB_INITIAL_ALLOCATION_PERCENT = CB_UNIQUE_ID + "65030";  // CB_INITIAL_ALLOCATION_PERCENT
    public static final String CB_INITIAL_ALLOCATION_PERCENT_NORMALIZED = CB_UNIQUE_ID + "61737";  // CB_INITIAL_ALLOCATION_PERCENT_NORMALIZED
    public static final String CB_INITIAL_MKT_VALUE = CB_UNIQUE_ID + "65031";  // CB_INITIAL_MKT_VALUE
    public static final String CB_INITIAL_SHARES = CB_UNIQUE_ID + "65032";  // CB_INITIAL_SHARES
    public static final String CB_ENDING_ALLOCATION_PERCENT = CB_UNIQUE_ID + "65033";  // CB_ENDING_ALLOCATION_PERCENT
    public static final String CB_ENDING_MKT_VALUE = CB_UNIQUE_ID + "65034";  // CB_ENDING_MKT_VALUE
    public static final String CB_ENDING_SHARES = CB_UNIQUE_ID + "65035";  // CB_ENDING_SHARES
    public static final String CB_TARGET_SIDE = CB_UNIQUE_ID + "61738";  // CB_TARGET_SIDE TODO - view, change side has format applied to it.
    public static final String CB_DELTA_SHARES = CB_UNIQUE_ID + "65036";  // CB_DELTA_SHARES
    public static final String CB_MOD_ENDING_MKT_VALUE = CB_UNIQUE_ID + "65037";  // CB_MOD_ENDING_MKT_VALUE
    public static final String CB_STRATEGY_PARAMETERS = CB_UNIQUE_ID + "351";  // CB_STRATEGY_PARAMETERS
    public static final String CB_POV_ACT_MARK = CB_UNIQUE_ID + "65039";  // CB_POV_ACT_MARK
    /**
     * The id "CONSOLIDATED_FIELD-65175" is a different kind of value from KEY_IS_ROLLUP, the info
     * key "IsRollup". Each belongs to a different set, TRADE_MANAGER_FIELDS and TRADE_MANAGER_KEYS
     * respectively.
     */
    public static final String CB_ROLLUP = CB_UNIQUE_ID + "65175";
    public static final String CB_WAVE = CB_UNIQUE_ID + "543";  // CB_WAVE
    public static final String CB_SS_WAVE= CB_UNIQUE_ID + "65048";
    /**
     * CB_POS_ID and CB_DPOS_ID take suffixes 65027 and 65045, and both are in
     * TRADE_MANAGER_FIELDS.
     */
    public static final String CB_POS_ID = CB_UNIQUE_ID + "65027";
    public static final String CB_DPOS_ID = CB_UNIQUE_ID + "65045";
    public static final String CB_PARENT_ID = CB_UNIQUE_ID + "684";
    public static final String CB_LEGNO = CB_UNIQUE_ID + "682";
    public static final String CB_LEG_COUNT = CB_UNIQUE_ID + "1349";
    public static final String CB_PAIR_ID = CB_UNIQUE_PAIR + "842";
    /**
     * CB_MLS_SYMBOL, declared further down, reuses the suffix 1348 with the root prefix. The two
     * strings still differ: "CONSOLIDATED_FIELD-PAIRS_1348" against "CONSOLIDATED_FIELD-1348".
     */
    public static final String CB_PAIR_SYMBOL = CB_UNIQUE_PAIR + "1348";
    public static final String CB_TARGET_ACCEPT = CB_UNIQUE_ID + "65049";
    public static final String CB_TARGET_CANCEL = CB_UNIQUE_ID + "65056";
    /**
     * The accept, cancel and modify ids use suffixes 65049, 65056 and 65127, and all three are in
     * TRADE_MANAGER_FIELDS.
     */
    public static final String CB_TARGET_MODIFY = CB_UNIQUE_ID + "65127";
    public static final String CB_TARGET_CHANGE_INSTRUCTIONS = CB_UNIQUE_ID + "65535";  // CB_TARGET_CHANGE_INSTRUCTIONS   Target view
    public static final String CB_TARGET_BASE_METALS_TRADE = CB_UNIQUE_ID + "64792";  // CB_TARGET_BASE_METALS_TRADE
    public static final String CB_CLEARING_BROKER = CB_UNIQUE_ID + "826";  // CB_CLEARING_BROKER Clearing broker - also target.
    public static final String CB_SETTLEMENT_CURRENCY = CB_UNIQUE_ID + "1216";  // CB_SETTLEMENT_CURRENCY  Target view
    public static final String CB_SETTLEMENT_TYPE = CB_UNIQUE_ID + "1302";  // CB_SETTLEMENT_TYPE  Target view
    public static final String CB_EXPIRE = CB_UNIQUE_ID + "31";  // CB_EXPIRE
    public static final String CB_CHANNEL = CB_UNIQUE_ID + "65079";  // CB_CHANNEL
    public static final String CB_ORDER_EXPIRE = CB_UNIQUE_ID + "61767";  // CB_ORDER_EXPIRE
    /**
     * Its suffix "111" sits next to CB_TARGET_MOD_TIMESTAMP's "112", but the two strings are
     * unrelated. A prefix test on "...-11" would match both.
     */
    public static final String CB_ORDER_EXPIRE_DATETIME_END = CB_UNIQUE_ID + "111";
    public static final String CB_ORDER_CUSTOM_TEXT1 = CB_UNIQUE_ID + "1318";  // CB_ORDER_CUSTOM_TEXT1
    public static final String CB_ORDER_CUSTOM_TEXT2 = CB_UNIQUE_ID + "1319";  // CB_ORDER_CUSTOM_TEXT2
    /**
     * Custom texts 1 and 2 use 1318 and 1319, but custom text 3 uses 1563. An id for text N cannot
     * be computed from the first one.
     */
    public static final String CB_ORDER_CUSTOM_TEXT3= CB_UNIQUE_ID + "1563";  // CB_ORDER_CUSTOM_TEXT3
    public static final String CB_ORDER_SUB_ACCOUNT  = CB_UNIQUE_ID + "1327";  // CB_ORDER_SUB_ACCOUNT
    /**
     * The display variant "...-61768" is a separate id from CB_ORDER_SUB_ACCOUNT, "...-1327".
     */
    public static final String CB_ORDER_SUB_ACCOUNT_DISP = CB_UNIQUE_ID + "61768";  // CB_ORDER_SUB_ACCOUNT_DISP
    public static final String CB_TARGET_URGENCY = CB_UNIQUE_ID +"277";   // CB_TARGET_URGENCY
    public static final String CB_TARGET_TRADE_RATIONALE = CB_UNIQUE_ID + "1666";  // CB_TARGET_TRADE_RATIONALE
    public static final String CB_TARGET_REASON_CODE  = CB_UNIQUE_ID +"1669";  // CB_TARGET_REASON_CODE
    public static final String CB_TARGET_USER_STRATEGY = CB_UNIQUE_ID+"1668";  // CB_TARGET_USER_STRATEGY
    public static final String CB_TARGET_PORTFOLIO_REFID = CB_UNIQUE_ID +"1672";  // CB_TARGET_PORTFOLIO_REFID
    /**
     * The target manager, rationale, user strategy, reason code, fund and portfolio refid ids take
     * suffixes between 1666 and 1672. The declaration order differs from numeric order, with
     * rationale at 1666 and manager at 1667.
     */
    public static final String CB_TARGET_MANAGER = CB_UNIQUE_ID +"1667";  // CB_TARGET_MANAGER
    public static final String CB_TARGET_FUND  = CB_UNIQUE_ID +"1670";  // CB_TARGET_FUND
    public static final String CB_PORTFOLIO_TARGET_OPTION = CB_UNIQUE_ID + "36944";  // CB_PORTFOLIO_TARGET_OPTION
    public static final String CB_UNDERLIER_OPTION = CB_UNIQUE_ID + "388";  // CB_UNDERLIER_OPTION
    public static final String CB_EXP_MONTH_OPTION = CB_UNIQUE_ID + "377";  // CB_EXP_MONTH_OPTION
    public static final String CB_EXP_DATE_OPTION = CB_UNIQUE_ID + "836";  // CB_EXP_DATE_OPTION
    public static final String CB_STRIKE_PRICE_OPTION = CB_UNIQUE_ID + "379";  // CB_STRIKE_PRICE_OPTION
    /**
     * The option ids use 388, 377, 836, 379 and 378, so the expiry-month, call/put and strike ids
     * run 377 to 379 while the underlier and expiry date sit elsewhere.
     */
    public static final String CB_CALL_PUT_OPTION = CB_UNIQUE_ID + "378";  // CB_CALL_PUT_OPTION
    public static final String CB_UNDERLIER_POS = CB_UNIQUE_ID + "395";  // CB_UNDERLIER_POS
    public static final String CB_HELD = CB_UNIQUE_ID + "892";  // CB_HELD
    public static final String CB_HELD_QUANTITY = CB_UNIQUE_ID + "36884";  // CB_HELD_QUANTITY
    /**
     * Each _CURRENCY id is its own string and is not derived from its base id. CB_BID is
     * "...-45091" while CB_BID_CURRENCY is "...-65409", so a currency variant cannot be found by
     * changing a base id's suffix.
     */
    public static final String CB_AVERAGE_PRICE_CURRENCY = CB_UNIQUE_ID + "65429";  // CB_AVERAGE_PRICE_CURRENCY
    public static final String CB_LONG_MARKET_RETURN_CURRENCY = CB_UNIQUE_ID + "65085";  // CB_LONG_MARKET_RETURN_CURRENCY
    public static final String CB_SHORT_MARKET_RETURN_CURRENCY = CB_UNIQUE_ID + "65084";  // CB_SHORT_MARKET_RETURN_CURRENCY
    public static final String CB_MARKET_RETURN_CURRENCY = CB_UNIQUE_ID + "65040";  // CB_MARKET_RETURN_CURRENCY
    public static final String CB_PERCENT_COMPLETED_VALUE_CURRENCY = CB_UNIQUE_ID + "61732";  // CB_PERCENT_COMPLETED_VALUE_CURRENCY
    /**
     * The FX variant "...-64788" and the plain variant "...-61732" are both in
     * TRADE_MANAGER_FIELDS, so both must be handled wherever percent-completed values are matched
     * by id.
     */
    public static final String CB_PERCENT_COMPLETED_VALUE_CURRENCY_FX = CB_UNIQUE_ID + "64788";  // CB_PERCENT_COMPLETED_VALUE_CURRENCY_FX
    public static final String CB_COMPLETED_VALUE_CURRENCY = CB_UNIQUE_ID + "65086";  // CB_COMPLETED_VALUE_CURRENCY
    public static final String CB_TOTAL_VALUE_CURRENCY = CB_UNIQUE_ID + "65087";  // CB_TOTAL_VALUE_CURRENCY
    public static final String CB_TOTAL_COST_CURRENCY = CB_UNIQUE_ID + "65088";  // CB_TOTAL_COST_CURRENCY
    public static final String CB_NET_CURRENCY = CB_UNIQUE_ID + "65089";  // CB_NET_CURRENCY
    public static final String CB_BID_CURRENCY = CB_UNIQUE_ID + "65409";  // CB_BID_CURRENCY
    public static final String CB_ASK_CURRENCY = CB_UNIQUE_ID + "65410";  // CB_ASK_CURRENCY
    public static final String CB_MID_CURRENCY = CB_UNIQUE_ID + "65438";  // CB_MID_CURRENCY
    public static final String CB_PCLOSE_CURRENCY  = CB_UNIQUE_ID + "65439";  // CB_PCLOSE_CURRENCY
    /**
     * CB_LSIZE and CB_LSIZE_PLUS use 65108 and 65109, following the same base-and-plus pattern as
     * CB_LAST and CB_LAST_PLUS but with adjacent suffixes.
     */
    public static final String CB_LSIZE = CB_UNIQUE_ID + "65108";
    public static final String CB_LSIZE_PLUS = CB_UNIQUE_ID + "65109";
    public static final String CB_TRADING_STATUS = CB_UNIQUE_ID + "65110";
    public static final String CB_SSX_RESTRICTED = CB_UNIQUE_ID + "65111";
    public static final String CB_SSX_TEST = CB_UNIQUE_ID + "65126";
    /**
     * These ref ids use 891, 890 and 1006, distinct from CB_USER_NAME's "...-9".
     */
    public static final String CB_USERNAME_REF_FIELD = CB_UNIQUE_ID + "891"; //v username
    public static final String CB_COMPANY_REF_FIELD = CB_UNIQUE_ID + "890"; //v company ref field
    public static final String CB_STRATEGY_REF_FIELD = CB_UNIQUE_ID + "1006"; //v strategy ref field
    /**
     * The five custom target field ids use 280, 283, 284, 285 and 286. They skip 281 and 282, so
     * field N is not 279 plus N: field 2 is "...-283", not "...-281".
     */
    public static final String CB_CUSTOM_TARGET_FIELD1 = CB_UNIQUE_ID + "280"; //v custom target field 1
    public static final String CB_CUSTOM_TARGET_FIELD2 = CB_UNIQUE_ID + "283"; //v custom target field 2
    public static final String CB_CUSTOM_TARGET_FIELD3 = CB_UNIQUE_ID + "284"; //v custom target field 3
    public static final String CB_CUSTOM_TARGET_FIELD4 = CB_UNIQUE_ID + "285"; //v custom target field 4
    public static final String CB_CUSTOM_TARGET_FIELD5 = CB_UNIQUE_ID + "286"; //v custom target field 5
    /**
     * The YTD, QTD, MTD and WTD P/L ids count down from 1209 to 1206. The CB_SECURITY_ variants
     * below count up from 1352 for WTD to 1355 for YTD.
     */
    public static final String CB_YTD_PL = CB_UNIQUE_ID + "1209";  // CB_YTD_PL
    public static final String CB_QTD_PL = CB_UNIQUE_ID + "1208";  // CB_QTD_PL
    public static final String  CB_MTD_PL = CB_UNIQUE_ID +"1207";  // CB_MTD_PL
    public static final String CB_WTD_PL = CB_UNIQUE_ID + "1206";  // CB_WTD_PL
    public static final String CB_AUM = CB_UNIQUE_ID + "61735";  // CB_AUM
    public static final String CB_SECURITY_WTD_PL = CB_UNIQUE_ID + "1352";  // CB_SECURITY_WTD_PL
    public static final String CB_SECURITY_MTD_PL = CB_UNIQUE_ID + "1353";  // CB_SECURITY_MTD_PL
    public static final String CB_SECURITY_QTD_PL = CB_UNIQUE_ID + "1354";  // CB_SECURITY_QTD_PL
    public static final String CB_SECURITY_YTD_PL = CB_UNIQUE_ID + "1355";  // CB_SECURITY_YTD_PL
    public static final String CB_PERCENT_OF_ASSETS = CB_UNIQUE_ID + "65041";  // CB_PERCENT_OF_ASSETS
    public static final String CB_PERCENT_OF_ASSETS_NET  = CB_UNIQUE_ID + "65042";  // CB_PERCENT_OF_ASSETS_NET
    public static final String CB_AUM_BASIS_POINTS = CB_UNIQUE_ID + "894";  // CB_AUM_BASIS_POINTS
    public static final String CB_GROSS_EXPOSURE = CB_UNIQUE_ID + "65426";  // CB_GROSS_EXPOSURE
    public static final String CB_GROSS_EXPOSURE_PERCENT = CB_UNIQUE_ID + "65029";  // CB_GROSS_EXPOSURE_PERCENT
    public static final String CB_STOCK_VALUE = CB_UNIQUE_ID + "65308";  // CB_STOCK_VALUE
    public static final String CB_STOCK_LONG_VALUE = CB_UNIQUE_ID + "65367";  // CB_STOCK_LONG_VALUE
    public static final String CB_STOCK_SHORT_VALUE = CB_UNIQUE_ID + "65368";  // CB_STOCK_SHORT_VALUE
    /**
     * CB_SHORT_QTY and CB_LONG_QTY use 65389 and 65388. They are unrelated to CB_LONG_QUANTITY_DAY
     * and CB_SHORT_QUANTITY_DAY ("...-24848" and "...-24850").
     */
    public static final String CB_SHORT_QTY = CB_UNIQUE_ID + "65389";  // CB_SHORT_QTY
    public static final String CB_LONG_QTY = CB_UNIQUE_ID + "65388";  // CB_LONG_QTY
    public static final String CB_OPTIONS_VALUE = CB_UNIQUE_ID + "65370";  // CB_OPTIONS_VALUE
    public static final String CB_TARGET_COMPLIANCE_STATUS = CB_UNIQUE_ID + "36955";  // CB_TARGET_COMPLIANCE_STATUS
    public static final String CB_ORIGINATING_ACCOUNT = CB_UNIQUE_ID + "1231";  // CB_ORIGINATING_ACCOUNT
    public static final String CB_DISPLAY_SIZE = CB_UNIQUE_ID + "105";
    public static final String CB_MEMO = CB_UNIQUE_ID + "883";  //memo
    public static final String CB_MEMO_TEXT = CB_UNIQUE_ID + "1320";  // It's a relationship to another TargetBLobLink (relationship from Target) - depends on that, if its 3B it may have the value, otherwise it wont
    public static final String CB_BRKR_INST = CB_UNIQUE_ID + "1321";
    /**
     * The outright and spread quantity and spread average price ids use 65136 to 65139, then 65141
     * and 65143. Their day variants are the day-prefixed "...-DAY_65204" and "...-DAY_65205".
     */
    public static final String CB_OUTRIGHT_BOUGHT_QUANTITY = CB_UNIQUE_ID + "65136";  // CB_OUTRIGHT_BOUGHT_QUANTITY
    public static final String CB_SPREAD_BOUGHT_QUANTITY = CB_UNIQUE_ID + "65137";  // CB_SPREAD_BOUGHT_QUANTITY
    public static final String CB_OUTRIGHT_SOLD_QUANTITY = CB_UNIQUE_ID +"65138";  // CB_OUTRIGHT_SOLD_QUANTITY
    public static final String CB_SPREAD_SOLD_QUANTITY  = CB_UNIQUE_ID +"65139";  // CB_SPREAD_SOLD_QUANTITY
    public static final String CB_SPREAD_BUY_AVERAGE_PRICE = CB_UNIQUE_ID + "65141";  // CB_SPREAD_BUY_AVERAGE_PRICE
    public static final String CB_SPREAD_SELL_AVERAGE_PRICE = CB_UNIQUE_ID + "65143";  // CB_SPREAD_SELL_AVERAGE_PRICE
    public static final String CB_POS_ENTRY_TIME = CB_UNIQUE_ID + "24599";  // CB_POS_ENTRY_TIME
    public static final String CB_INSTRUCTION = CB_UNIQUE_ID + "173";  // CB_INSTRUCTION
    public static final String CB_COMPLIANCE_OVERRIDE = CB_UNIQUE_ID + "28432";  // CB_COMPLIANCE_OVERRIDE    Potential Compliance Override on account
    public static final String CB_COMMODITY_RISK = CB_UNIQUE_ID + "1582";  // CB_COMMODITY_RISK
    /**
     * The five size-change ids take the consecutive suffixes 65145 to 65149. Each is in both
     * SIZE_CHANGE_FIELDS and TRADE_MANAGER_FIELDS.
     */
    public static final String CB_SIZE_CHANGE_1 = CB_UNIQUE_ID + "65145";
    public static final String CB_SIZE_CHANGE_2 = CB_UNIQUE_ID + "65146";
    public static final String CB_SIZE_CHANGE_3 = CB_UNIQUE_ID + "65147";
    public static final String CB_SIZE_CHANGE_4 = CB_UNIQUE_ID + "65148";
    public static final String CB_SIZE_CHANGE_5 = CB_UNIQUE_ID + "65149";
    /**
     * The ten price-change ids take suffixes 65150 to 65159, so CB_PRICE_CHANGE_N ends in 65149
     * plus N; for example, CB_PRICE_CHANGE_3 is "...-65152". PRICE_CHANGE_FIELDS is what tells a
     * price-change id apart from other ids.
     */
    public static final String CB_PRICE_CHANGE_1 = CB_UNIQUE_ID + "65150";
    public static final String CB_PRICE_CHANGE_2 = CB_UNIQUE_ID + "65151";
    public static final String CB_PRICE_CHANGE_3 = CB_UNIQUE_ID + "65152";
    public static final String CB_PRICE_CHANGE_4 = CB_UNIQUE_ID + "65153";
    public static final String CB_PRICE_CHANGE_5 = CB_UNIQUE_ID + "65154";
    public static final String CB_PRICE_CHANGE_6 = CB_UNIQUE_ID + "65155";
    public static final String CB_PRICE_CHANGE_7 = CB_UNIQUE_ID + "65156";
    public static final String CB_PRICE_CHANGE_8 = CB_UNIQUE_ID + "65157";
    public static final String CB_PRICE_CHANGE_9 = CB_UNIQUE_ID + "65158";
    /**
     * All price-change suffixes have five digits, so within this series string order does match
     * numeric order: "...-65159" sorts after "...-65151".
     */
    public static final String CB_PRICE_CHANGE_10 = CB_UNIQUE_ID + "65159";
    /**
     * Though its name mentions price and its suffix 65263 is nearby, this id is not in
     * PRICE_CHANGE_FIELDS. It is listed only in TRADE_MANAGER_FIELDS.
     */
    public static final String CB_PRICE_EDIT = CB_UNIQUE_ID + "65263";
    public static final String CB_DELTA_ADJ_LONG_EXP = CB_UNIQUE_ID + "65161";
    public static final String CB_DELTA_ADJ_SHORT_EXP = CB_UNIQUE_ID + "65162";
    public static final String CB_DELTA_ADJ_GROSS_EXP = CB_UNIQUE_ID + "65163";
    public static final String CB_DELTA_ADJ_NET_EXP = CB_UNIQUE_ID + "65164";
    /**
     * The delta-adjusted and beta-adjusted exposure ids fill 65161 to 65168: four delta ids in
     * long, short, gross, net order, then four beta ids in the same order.
     */
    public static final String CB_BETA_ADJ_LONG_EXP = CB_UNIQUE_ID + "65165";
    public static final String CB_BETA_ADJ_SHORT_EXP = CB_UNIQUE_ID + "65166";
    public static final String CB_BETA_ADJ_GROSS_EXP = CB_UNIQUE_ID + "65167";
    public static final String CB_BETA_ADJ_NET_EXP = CB_UNIQUE_ID + "65168";
    public static final String CB_START_DAY_PL = CB_UNIQUE_ID + "65169";
    public static final String CB_TRADING_PL = CB_UNIQUE_ID + "65170";
    public static final String CB_COMMISSION = CB_UNIQUE_ID + "65309";
    /**
     * CB_START_DAY_PL, CB_TRADING_PL and CB_START_DAY_POS use 65169, 65170 and 65171, while
     * CB_COMMISSION, declared between them, uses 65309.
     */
    public static final String CB_START_DAY_POS = CB_UNIQUE_ID + "65171";
    public static final String CB_MLS_TICKS_AWAY = CB_UNIQUE_ID + "65182";  // MLS = Target view, "Legged"
    public static final String CB_BUY_COMP_QTY = CB_UNIQUE_ID + "65185";  // MLS = Target view, "Legged"
    public static final String CB_SELL_COMP_QTY = CB_UNIQUE_ID + "65186";  // MLS = Target view, "Legged"
    public static final String CB_EXEC_OPEN_POS = CB_UNIQUE_ID + "65187";  // MLS = Target view, "Legged"
    /**
     * This id ("...-65188") and CB_BUY_AVG_PX_DAY ("...-DAY_65202") are different strings, and the
     * day one is the only one of the two under the day prefix.
     */
    public static final String CB_BUY_AVG_PX = CB_UNIQUE_ID + "65188";  // MLS = Target view, "Legged"
    public static final String CB_SELL_AVG_PX = CB_UNIQUE_ID + "65189";  // MLS = Target view, "Legged"
    public static final String CB_EXEC_NET_PX = CB_UNIQUE_ID + "65190";  // MLS = Target view, "Legged"
    public static final String CB_AVG_GROSS_PX = CB_UNIQUE_ID + "65191";  // MLS = Target view, "Legged"
    public static final String CB_MLS_AMOUNT_AWAY = CB_UNIQUE_ID + "65183";  // MLS Dollar amount Away. Target view, "Legged"
    public static final String CB_REALIZED_PL = CB_UNIQUE_ID + "61771";  // Realized p/l, appears on target view even if field isnt there
    public static final String CB_REVIEW  = CB_UNIQUE_ID +"1338";  // CB_REVIEW
    public static final String CB_CONTRA_BROKER  = CB_UNIQUE_ID +"775";  // Also on target view
    public static final String CB_TARGET_OVERNIGHT_QTY = CB_UNIQUE_ID + "1509";  // CB_TARGET_OVERNIGHT_QTY
    public static final String CB_TARGET_OVERNIGHT_COST = CB_UNIQUE_ID + "1510";  // CB_TARGET_OVERNIGHT_COST
    /**
     * The day-prefixed leaves, completed, percent and average price ids use 26953 to 26956. The
     * remaining day-prefixed ids use 65200 to 65208.
     */
    public static final String CB_SOD_LEAVES_QUANTITY_DAY = CB_UNIQUE_DAY_ID + "26953"; // Leaves
    public static final String CB_QUANTITY_DAY = CB_UNIQUE_DAY_ID + "65208"; // Quantity
    public static final String CB_PERCENT_COMPLETE_DAY = CB_UNIQUE_DAY_ID + "26955"; // Percent Complete
    public static final String CB_AVERAGE_PRICE_DAY = CB_UNIQUE_DAY_ID + "26956"; // Average Price
    public static final String CB_COMPLETED_QUANTITY_DAY = CB_UNIQUE_DAY_ID + "26954"; // Completed Qty
    /**
     * CB_BUY_COMP_QTY_DAY is "CONSOLIDATED_FIELD-DAY_65200". Without the prefix, its number would
     * not collide with any root-prefixed id here.
     */
    public static final String CB_BUY_COMP_QTY_DAY = CB_UNIQUE_DAY_ID + "65200"; // Buy Completed Qty
    public static final String CB_SELL_COMP_QTY_DAY = CB_UNIQUE_DAY_ID + "65201"; // Sell Completed Qty
    public static final String CB_BUY_AVG_PX_DAY = CB_UNIQUE_DAY_ID + "65202"; // Buy Average Px
    public static final String CB_SELL_AVG_PX_DAY = CB_UNIQUE_DAY_ID + "65203"; // Sell Average Px
    public static final String CB_SPREAD_BUY_AVERAGE_PRICE_DAY = CB_UNIQUE_DAY_ID + "65204";
    public static final String CB_SPREAD_SELL_AVERAGE_PRICE_DAY = CB_UNIQUE_DAY_ID + "65205";
    public static final String CB_AVERAGE_PRICE_DAY_CURRENCY = CB_UNIQUE_DAY_ID + "65206";
    public static final String CB_AVG_GROSS_PX_DAY = CB_UNIQUE_DAY_ID + "65207";
    public static final String CB_MESSAGE_TYPE = CB_UNIQUE_ID + "681";
    public static final String CB_ORDER_ID_MARKET = CB_UNIQUE_ID + "18"; //ORDER ID at market (vs. oats ID?)
    public static final String CB_SPECIAL_HANDLING = CB_UNIQUE_ID + "713"; //CB_SPECIAL_HANDLING
    /**
     * The allocation and investment percent ids use 65209 to 65212 and 65215 to 65218.
     * CB_PCT_ALLOCATED ("...-65209") is numerically next to CB_QUANTITY_DAY ("...-DAY_65208"), but
     * the two have different prefixes.
     */
    public static final String CB_PCT_ALLOCATED = CB_UNIQUE_ID + "65209"; //CB_PCT_ALLOCATED
    public static final String CB_PCT_INVESTED = CB_UNIQUE_ID + "65210"; //CB_PCT_INVESTED
    public static final String CB_PCT_INVESTED_LONG = CB_UNIQUE_ID + "65211"; //CB_PCT_INVESTED_LONG
    public static final String CB_PCT_INVESTED_SHORT = CB_UNIQUE_ID + "65212"; //CB_PCT_INVESTED_SHORT
    public static final String CB_PCT_ALLOCATED_MV = CB_UNIQUE_ID + "65215"; //CB_PCT_ALLOCATED_MV
    public static final String CB_PCT_INVESTED_MV = CB_UNIQUE_ID + "65216"; //CB_PCT_INVESTED_MV
    public static final String CB_PCT_INVESTED_MV_LONG = CB_UNIQUE_ID + "65217";
    public static final String CB_PCT_INVESTED_MV_SHORT = CB_UNIQUE_ID + "65218";
    /**
     * Despite its CB_SYMBOL_ name, this id is not part of the symbol identifier block above; its
     * suffix is 65231.
     */
    public static final String CB_SYMBOL_FX_RATE = CB_UNIQUE_ID + "65231";
    public static final String CB_FX_SPOT_RATE = CB_UNIQUE_ID + "1106";
    /**
     * The FX ids use 1106, 1109, 1133 and 1705, and all are in TRADE_MANAGER_FIELDS.
     */
    public static final String CB_FX_FORWARD_POINTS = CB_UNIQUE_ID + "1109";
    public static final String CB_FX_TYPE = CB_UNIQUE_ID + "1133";
    public static final String CB_FX_FIXING_DATE = CB_UNIQUE_ID + "1705";
    public static final String CB_WORKING = CB_UNIQUE_ID + "65245";
    public static final String CB_PARTIAL = CB_UNIQUE_ID + "65246";
    /**
     * CB_WORKING, CB_PARTIAL and CB_CYCLED take the consecutive suffixes 65245 to 65247.
     */
    public static final String CB_CYCLED = CB_UNIQUE_ID + "65247";
    public static final String CB_CURRENT_USER = CB_UNIQUE_ID + "65248"; //represents all target icons showing current user
    public static final String CB_LAST_ARRIVAL_BPS = CB_UNIQUE_ID + "65249";
    public static final String CB_LAST_ARRIVAL_CPS = CB_UNIQUE_ID + "65250";
    public static final String CB_LAST_VWAP_BPS = CB_UNIQUE_ID + "65251";
    /**
     * The last arrival and last vwap bps and cps ids fill 65249 to 65252.
     */
    public static final String CB_LAST_VWAP_CPS = CB_UNIQUE_ID + "65252";
    public static final String CB_NBBO = CB_UNIQUE_ID + "65253"; //"All NBBO Target Times"
    public static final String CB_REAL_PL_ANALYTIC = CB_UNIQUE_ID + "65254"; // TODO CB_ANALYTIC_REAL_PL vs. CB_REAL_PL
    /**
     * The no-color variants "...-65255" and "...-65261" are separate ids from CB_DESTINATION
     * ("...-42") and CB_PRICE_CODE ("...-65464"), and all four are in TRADE_MANAGER_FIELDS.
     */
    public static final String CB_DESTINATION_NO_COLOR = CB_UNIQUE_ID + "65255";
    public static final String CB_PRICE_CODE_NO_COLOR = CB_UNIQUE_ID + "65261";
    public static final String CB_MLS_LEG_ID = CB_UNIQUE_ID + "1577";
    public static final String CB_MLS_SYMBOL = CB_UNIQUE_ID + "1348";
    /**
     * The MLS leg id and leg type use 1577 and 1580, while CB_MLS_SYMBOL between them uses 1348.
     */
    public static final String CB_MLS_LEG_TYPE = CB_UNIQUE_ID + "1580";
    public static final String CB_MLS_LEGGED_ALERT = CB_UNIQUE_ID + "65264";
    public static final String CB_TARGET_MODIFY_USER = CB_UNIQUE_ID + "1590";
    /**
     * This id ("...-215"), CB_WAVE ("...-543") and CB_SS_WAVE ("...-65048") are three unrelated
     * strings.
     */
    public static final String CB_WAVE_VALUE = CB_UNIQUE_ID + "215";
    public static final String CB_MLS_MID_BID_ID = CB_UNIQUE_ID + "49215";  // MLS = Target view, "Legged"
    public static final String CB_MLS_MID_ASK_ID = CB_UNIQUE_ID + "49216";  // MLS = Target view, "Legged"
    public static final String CB_MLS_LEG_DETAIL = CB_UNIQUE_ID + "64795";
    public static final String CB_TERM_AMOUNT = CB_UNIQUE_ID + "1104";
    public static final String CB_BASE_AMOUNT = CB_UNIQUE_ID + "1101";
    /**
     * The base and term currency, amount, tenor and settlement date ids fill 1100 to 1105. These
     * are the ids that a prefix test on "...-11" or "...-110" would also catch.
     */
    public static final String CB_BASE_CCY   = CB_UNIQUE_ID +"1100"; //currency
    public static final String CB_TERM_CCY = CB_UNIQUE_ID +"1102"; //currency 2
    public static final String CB_TENOR = CB_UNIQUE_ID + "1103";
    public static final String CB_LAST_MKT = CB_UNIQUE_ID + "446";
    public static final String CB_SETTLEMENT_DATE = CB_UNIQUE_ID + "1105";
    public static final String CB_UNSOLICITED_CANCEL = CB_UNIQUE_ID + "1502";
    public static final String CB_TRADER_ACTION_ACCEPT = CB_UNIQUE_ID + "38176";
    public static final String CB_TRADER_ACTION_REJECT = CB_UNIQUE_ID + "38177";
    public static final String CB_TRADER_ACTION_ABORT = CB_UNIQUE_ID + "38178";
    /**
     * The trader action ids use suffixes from 38160 to 38178 in an order that differs from their
     * declaration, and CB_TRADER_STATUS further down takes 38179.
     */
    public static final String CB_TRADER_ACTION_STATUS = CB_UNIQUE_ID + "38160";
    public static final String CB_TRADER_ACTION_ID = CB_UNIQUE_ID + "38161";
    public static final String CB_TRADER_ACTION_INFO = CB_UNIQUE_ID + "38162";
    public static final String CB_TRADER_ACTION_TIMEOUT = CB_UNIQUE_ID + "38163";
    public static final String CB_TRADER_ACTION_TIMESTAMP = CB_UNIQUE_ID + "38168";
    public static final String CB_TRADER_ACTION_SOURCE = CB_UNIQUE_ID + "38166";
    public static final String CB_TRADER_ACTION_USER = CB_UNIQUE_ID + "38167";
    public static final String CB_TRADER_ACTION_EXEC_STATUS = CB_UNIQUE_ID + "38171";
    public static final String CB_TRADER_ACTION_PERCENT_COMPLETE = CB_UNIQUE_ID + "38172";
    /**
     * CB_TRADER_ACTION_PROCESSED and its info id use 38169 and 38170, between the timestamp at
     * 38168 and the exec status at 38171.
     */
    public static final String CB_TRADER_ACTION_PROCESSED = CB_UNIQUE_ID + "38169";
    public static final String CB_TRADER_ACTION_PROCESSED_INFO = CB_UNIQUE_ID + "38170";
    public static final String CB_PORTFOLIO_TARGET_DEST = CB_UNIQUE_ID + "36969";
    public static final String CB_TARGET_ALGO_STRATEGY = CB_UNIQUE_ID + "1640"; //Target view only - used for Oats compliance
    public static final String CB_TARGET_ALGO_PARAMETERS = CB_UNIQUE_ID + "1641"; //Target view only - used for Oats compliance
    /**
     * The two compliance ids use the adjacent suffixes 1833 and 1834.
     */
    public static final String CB_TPP_COMPLIANCE_PARAMS = CB_UNIQUE_ID + "1833"; //Target view only - used for Oats compliance
    public static final String CB_TPP_COMPLIANCE_UUID = CB_UNIQUE_ID + "1834"; //Target view only - used for Oats compliance
    /**
     * CB_PL_MKT_VALUE_PCT and its bps variant use the adjacent suffixes 1658 and 1659.
     */
    public static final String CB_PL_MKT_VALUE_PCT = CB_UNIQUE_ID + "1658";
    public static final String CB_PL_MKT_VALUE_PCT_BPS = CB_UNIQUE_ID + "1659";
    public static final String CB_TRADER_STATUS = CB_UNIQUE_ID + "38179";// where should this be?  Inserted Price Check ***
    public static final String CB_WHEEL_ROUTE_TRANSITION_TIME = CB_UNIQUE_ID + "1787"; //Target View only.
    /**
     * The two wheel ids use 1787 and 1786, and CB_TARGET_APPROVED_DESTLIST below uses 1790.
     */
    public static final String CB_WHEEL_MAIN_ORDER_UUID = CB_UNIQUE_ID + "1786"; //Target View only.
    public static final String CB_TARGET_APPROVED_DESTLIST = CB_UNIQUE_ID + "1790"; //Target View only. Approved destination list.
    public static final String CB_AVERAGE_YIELD = CB_UNIQUE_ID + "1820"; //Nova Target View only.
    public static final String CB_UDS_NAME = CB_UNIQUE_ID + "49212"; //Nova Target View only. referred to "user display status name"
    public static final String CB_BUNDLED_GROUP_ID = CB_UNIQUE_ID + "838";
    /**
     * CB_OSU_DATA is the last id declared and the last element passed to TRADE_MANAGER_FIELDS. An
     * id added after it belongs to no set until it is also appended to an ImmutableSet.of call.
     */
    public static final String CB_OSU_DATA = CB_UNIQUE_ID + "64797";

    /**
     * Every element is a compile-time constant, so each value is already set when this initializer
     * runs. If an id became a non-constant static declared below this line, Java's textual
     * initialization order would pass a null to ImmutableSet.of, and class loading would fail with
     * ExceptionInInitializerError. Guava keeps listed order for iteration and drops repeated
     * elements, and add or remove on the set throws UnsupportedOperationException.
     */
    public static final Set<String> TRADE_MANAGER_FIELDS = ImmutableSet.of(CB_CONTRA_BROKER, CB_REVIEW, CB_HELD, CB_HELD_QUANTITY, CB_AVERAGE_PRICE_CURRENCY, CB_SYMBOL_FIELD, CB_DISPLAY_SYMBOL_FIELD, CB_SIDE_FIELD, CB_POSITION_SIDE_FIELD, CB_ACCOUNT_FIELD, CB_ACCT_SHORT_FIELD,
            CB_ACCOUNT_COMPANY_FIELD, CB_MAIN_ORDER_ID_FIELD, CB_TARGET_QUANTITY_FIELD, CB_SHARES_FIELD, CB_TARGET_PRICE, CB_PRICE_FIELD, CB_TARGET_ID, CB_TARGET_SHORT_ID, CB_LONG_QUANTITY_DAY, CB_SHORT_QUANTITY_DAY, CB_SOLD_QUANTITY_DAY, CB_LAST, CB_LAST_PLUS,
            CB_TICKVALUE, CB_LONG_MARKET_VALUE, CB_SHORT_MARKET_VALUE, CB_MARKET_VALUE, CB_LONG_MARKET_RETURN_CURRENCY, CB_SHORT_MARKET_RETURN_CURRENCY, CB_MARKET_RETURN_CURRENCY, CB_AVERAGE_PRICE, CB_MARKET_PRICE, CB_LONG_AVERAGE_PRICE, CB_SHORT_AVERAGE_PRICE, CB_QUOTE_TREND,
            CB_TRAJECTORY, CB_COMPANY_NAME, CB_STRATEGY_DESCRIPTION, CB_CURRENCY, CB_BID, CB_ASK, CB_BS_TOTAL_OPTIONS, CB_AS_TOTAL_OPTIONS, CB_MID, CB_CBID, CB_CASK, CB_CMID, CB_BID_SIZE, CB_ASK_SIZE, CB_VOLUME, CB_RANGE_PERCENT, CB_NET, CB_OPEN, CB_HIGH, CB_LOW,
            CB_ISSUER, CB_VWAP, CB_DESTINATION, CB_BROKER_STRATEGY, CB_USERDEF_DEST, CB_PRICE_CODE, CB_PERCENT_COMPLETE, CB_PERCENT_COMPLETE_C, CB_PCLOSE, CB_EXCHANGE_CODE, CB_SHORT_LOCATE, CB_SYMBOL_TICKET, CB_SYMBOL_SEDOL, CB_SYMBOL_FIGI,
            CB_SYMBOL_GLA, CB_SYMBOL_CUSIP, CB_SYMBOL_RIC, CB_SYMBOL_ISIN, CB_SYMBOL_BLOOMBERG, CB_SYMBOL_MD_SOURCE, CB_SHARES_WITH_OVERFILL, CB_INITIAL_TIME, CB_TARGET_LEAVES_QUANTITY, CB_TARGET_LEAVES_QUANTITY_HISTORICAL, CB_LONG_EXPOSURE, CB_TARGET_ASSIGNED_USER, CB_COMPLETED_QUANTITY, CB_TARGET_EXPOSED_QUANTITY, CB_PENDING_QUANTITY,
            CB_LEAVES_QUANTITY, CB_TIME_DATE_GMT, CB_TIME_DATE, CB_TIME, CB_ORDER_TYPE, CB_STOP_PRICE, CB_ENTRY_PRICE, CB_SHORT_EXPOSURE, CB_EXPOSURE, CB_UNREAL_LONG_DAY_PL, CB_OATS_INSTRUCTION, CB_OATS_TIME, CB_TARGET_MOD_TIMESTAMP, CB_TARGET_MOD_TIMESTAMP_DATE,
            CB_LEAVES_VALUE, CB_LEAVES_VALUE_CURRENCY, CB_COMPLETED_VALUE, CB_TOTAL_VALUE, CB_USER_NAME, CB_USER_REF_ID, CB_PREFERRED_SYMBOL, CB_QUANTITY, CB_INFO, CB_TARGET_APPROVED_DESTLIST, CB_TARGET_ORDER_ID, CB_ORDER_LEAVES_QTY, CB_TARGET_STATE,
            CB_UNREAL_SHORT_DAY_PL, CB_DAY_PL, CB_PL, CB_UNREAL_PL_DAY, CB_REAL_PL_DAY, CB_UNREAL_PL, CB_REAL_PL, CB_REALIZED_PL, CB_ADJUST_PL, CB_LAST_CURRENCY, CB_CAPITAL_CURRENCY, CB_HEDGE_SYMBOL, CB_HEDGE_SYMBOL_LAST_PRICE, CB_HEDGE_QUANTITY,
            CB_NODE_AGGREGATED, CB_OTYPE, CB_COUNTRY_CODE, CB_COUNTRY_FLAG, CB_TARGET_STATUS, CB_ORDER_QUANTITY, CB_PRICE_TYPE_FIELD, CB_ORDER_ACTION_TYPE, CB_LONGSIDE_CARRY_POSITION, CB_SHORTSIDE_CARRY_POSITION, CB_SOLDSIDE_CARRY_POSITION, CB_PERCENT_OF_ERV, CB_PERCENT_OF_PERIOD_VOLUME, CB_NUM_BUY_NAMES, CB_NUM_SELL_NAMES,
            CB_NUM_INSTRUMENTS, CB_EXECUTED_BUY_VALUE, CB_EXECUTED_SELL_SHORT_VALUE, CB_EXECUTED_SELL_VALUE, CB_NUM_ORDERS, CB_NUM_SSHORT_NAMES, CB_NUM_SHORT_NAMES, CB_NUM_LONG_NAMES,
            CB_TARGET_COUNT, CB_ORIGINAL_ORDER_VALUE, CB_ORIGINAL_TRADE_VALUE, CB_ORIGINAL_UNEXECUTED_VALUE, CB_PERCENT_ADV, CB_TOTAL_COST, CB_ACT_TRADE_COST, CB_ARRIVAL, CB_DAY_CLOSE_COST, CB_DAY_HIGH_COST,
            CB_DAY_LOW_COST, CB_DAY_OPEN_COST, CB_DAY_VWAP_COST, CB_TERM_CLOSE_COST, CB_TERM_HIGH_COST, CB_TERM_LOW_COST, CB_TERM_OPEN_COST, CB_TERM_VWAP_COST, CB_PCLOSE_COST, CB_COL_CHANGE,
            CB_COL_CANCEL, CB_COL_PRETRADE_ALERT, CB_CHANGE_PERCENT, CB_CHANGE_PERCENT_PLUS, CB_VOLAV_PERCENT_W, CB_PORTFOLIO, CB_NUM_PENDING_ORDERS, CB_NUM_COMPLETE_ORDERS, CB_NUM_CANCELED_ORDERS, CB_NUM_HELD_ORDERS, CB_ERV,
            CB_PERCENT_FILLED, CB_ORIGINAL_QUANTITY, CB_TARGET_OBSERVER, CB_PRICE_DIFFERENCE, CB_PRICE_DIFFERENCE_CURRENCY, CB_BPS_DIFFERENCE, CB_ALGO_PARAMETERS_PLACEHOLDER, CB_SELECT_EXCLUDED, CB_INITIAL_ALLOCATION_PERCENT, CB_INITIAL_ALLOCATION_PERCENT_NORMALIZED, CB_INITIAL_MKT_VALUE, CB_INITIAL_SHARES, CB_ENDING_ALLOCATION_PERCENT, CB_ENDING_MKT_VALUE,
            CB_ENDING_SHARES, CB_TARGET_SIDE, CB_DELTA_SHARES, CB_MOD_ENDING_MKT_VALUE, CB_STRATEGY_PARAMETERS, CB_POV_ACT_MARK, CB_WAVE, CB_POS_ID, CB_DPOS_ID, CB_PARENT_ID, CB_LEGNO, CB_LEG_COUNT, CB_PAIR_ID, CB_PAIR_SYMBOL, CB_SS_WAVE, CB_TARGET_ACCEPT,
            CB_TARGET_CANCEL, CB_TARGET_MODIFY, CB_TARGET_CHANGE_INSTRUCTIONS, CB_TARGET_BASE_METALS_TRADE, CB_TM_PROFIT, CB_TM_PROFIT_FX, CB_CLEARING_BROKER, CB_SETTLEMENT_CURRENCY, CB_SETTLEMENT_TYPE, CB_EXPIRE, CB_ORDER_EXPIRE, CB_ORDER_EXPIRE_DATETIME_END, CB_EXPECTED_VOL, CB_REMAINING_VOL, CB_CHANNEL,
            CB_PORTFOLIO_TARGET_OPTION, CB_PORTFOLIO_TARGET_DEST, CB_UNDERLIER_OPTION, CB_UNDERLIER_POS, CB_EXP_MONTH_OPTION, CB_EXP_DATE_OPTION, CB_STRIKE_PRICE_OPTION, CB_CALL_PUT_OPTION, CB_COMPLETED_VALUE_CURRENCY, CB_TOTAL_VALUE_CURRENCY, CB_TOTAL_COST_CURRENCY, CB_NET_CURRENCY,
            CB_BID_CURRENCY, CB_ASK_CURRENCY, CB_MID_CURRENCY, CB_PCLOSE_CURRENCY, CB_CONTRACT_SIZE, CB_CONTRACT_UNITS, CB_INSTRUMENT_TYPE, CB_LSIZE, CB_LSIZE_PLUS, CB_TRADING_STATUS, CB_SSX_RESTRICTED, CB_SSX_TEST,
            CB_USERNAME_REF_FIELD, CB_COMPANY_REF_FIELD, CB_STRATEGY_REF_FIELD, CB_PERCENT_COMPLETED_VALUE_CURRENCY, CB_PERCENT_COMPLETED_VALUE_CURRENCY_FX, CB_CUSTOM_TARGET_FIELD1, CB_CUSTOM_TARGET_FIELD2, CB_CUSTOM_TARGET_FIELD3, CB_CUSTOM_TARGET_FIELD4, CB_CUSTOM_TARGET_FIELD5,
            CB_YTD_PL, CB_QTD_PL, CB_MTD_PL, CB_WTD_PL, CB_AUM, CB_SECURITY_MTD_PL, CB_SECURITY_QTD_PL, CB_SECURITY_WTD_PL, CB_SECURITY_YTD_PL, CB_PERCENT_OF_ASSETS, CB_PERCENT_OF_ASSETS_NET, CB_AUM_BASIS_POINTS, CB_GROSS_EXPOSURE,
            CB_GROSS_EXPOSURE_PERCENT, CB_STOCK_VALUE, CB_STOCK_LONG_VALUE, CB_STOCK_SHORT_VALUE, CB_OPTIONS_VALUE, CB_SHORT_QTY, CB_LONG_QTY, CB_TARGET_COMPLIANCE_STATUS, CB_DISPLAY_SIZE, CB_ORIGINATING_ACCOUNT,
            CB_MEMO, CB_MEMO_TEXT, CB_BRKR_INST, CB_ORDER_CUSTOM_TEXT1, CB_ORDER_CUSTOM_TEXT2, CB_ORDER_CUSTOM_TEXT3, CB_ORDER_SUB_ACCOUNT, CB_ORDER_SUB_ACCOUNT_DISP, CB_COMPLIANCE_OVERRIDE, CB_COMMODITY_RISK,
            CB_OUTRIGHT_BOUGHT_QUANTITY, CB_SPREAD_BOUGHT_QUANTITY, CB_OUTRIGHT_SOLD_QUANTITY, CB_SPREAD_SOLD_QUANTITY, CB_SPREAD_BUY_AVERAGE_PRICE, CB_SPREAD_SELL_AVERAGE_PRICE,
            CB_DELTA_ADJ_LONG_EXP, CB_DELTA_ADJ_SHORT_EXP, CB_DELTA_ADJ_GROSS_EXP, CB_DELTA_ADJ_NET_EXP, CB_BETA_ADJ_LONG_EXP, CB_BETA_ADJ_SHORT_EXP, CB_BETA_ADJ_GROSS_EXP, CB_BETA_ADJ_NET_EXP,
            CB_START_DAY_PL, CB_TRADING_PL, CB_COMMISSION, CB_START_DAY_POS, CB_POS_ENTRY_TIME, CB_INSTRUCTION,
            CB_PRICE_CHANGE_1, CB_PRICE_CHANGE_2, CB_PRICE_CHANGE_3, CB_PRICE_CHANGE_4, CB_PRICE_CHANGE_5, CB_PRICE_CHANGE_6, CB_PRICE_CHANGE_7, CB_PRICE_CHANGE_8, CB_PRICE_CHANGE_9, CB_PRICE_CHANGE_10,
            CB_SIZE_CHANGE_1, CB_SIZE_CHANGE_2, CB_SIZE_CHANGE_3, CB_SIZE_CHANGE_4, CB_SIZE_CHANGE_5, CB_ROLLUP, CB_MLS_TICKS_AWAY, CB_MLS_AMOUNT_AWAY, CB_BUY_AVG_PX, CB_SELL_AVG_PX,
            CB_BUY_COMP_QTY, CB_SELL_COMP_QTY, CB_EXEC_OPEN_POS, CB_EXEC_NET_PX, CB_AVG_GROSS_PX, CB_TARGET_OVERNIGHT_QTY, CB_TARGET_OVERNIGHT_COST,
            CB_SOD_LEAVES_QUANTITY_DAY, CB_QUANTITY_DAY, CB_PERCENT_COMPLETE_DAY, CB_AVERAGE_PRICE_DAY, CB_COMPLETED_QUANTITY_DAY, CB_BUY_COMP_QTY_DAY, CB_SELL_COMP_QTY_DAY, CB_BUY_AVG_PX_DAY,
            CB_SELL_AVG_PX_DAY, CB_SPREAD_BUY_AVERAGE_PRICE_DAY, CB_SPREAD_SELL_AVERAGE_PRICE_DAY, CB_AVERAGE_PRICE_DAY_CURRENCY, CB_AVG_GROSS_PX_DAY, CB_MESSAGE_TYPE,
            CB_ORDER_ID_MARKET, CB_SPECIAL_HANDLING, CB_PCT_ALLOCATED, CB_PCT_INVESTED, CB_PCT_INVESTED_LONG, CB_PCT_INVESTED_SHORT, CB_PCT_ALLOCATED_MV, CB_PCT_INVESTED_MV, CB_PCT_INVESTED_MV_LONG, CB_PCT_INVESTED_MV_SHORT,
            CB_SYMBOL_FX_RATE, CB_FX_SPOT_RATE, CB_FX_FORWARD_POINTS, CB_FX_TYPE, CB_FX_FIXING_DATE, CB_WORKING, CB_PARTIAL, CB_CYCLED, CB_CURRENT_USER, CB_LAST_ARRIVAL_BPS, CB_LAST_ARRIVAL_CPS, CB_LAST_VWAP_BPS, CB_LAST_VWAP_CPS,
            CB_NBBO, CB_REAL_PL_ANALYTIC, CB_DESTINATION_NO_COLOR, CB_PRICE_CODE_NO_COLOR, CB_TARGET_URGENCY, CB_TARGET_TRADE_RATIONALE, CB_TARGET_USER_STRATEGY, CB_TARGET_REASON_CODE, CB_TARGET_PORTFOLIO_REFID, CB_TARGET_MANAGER, CB_TARGET_FUND,
            CB_PRICE_EDIT, CB_MLS_LEG_ID, CB_MLS_LEG_TYPE, CB_MLS_SYMBOL, CB_MLS_LEGGED_ALERT, CB_TARGET_MODIFY_USER, CB_WAVE_VALUE, CB_TERM_AMOUNT, CB_BASE_AMOUNT, CB_BASE_CCY, CB_TERM_CCY, CB_TENOR, CB_LAST_MKT, CB_SETTLEMENT_DATE, CB_UNSOLICITED_CANCEL,
            CB_TRADER_ACTION_ACCEPT, CB_TRADER_ACTION_REJECT, CB_TRADER_ACTION_ABORT, CB_TRADER_ACTION_STATUS, CB_TRADER_ACTION_ID, CB_TRADER_ACTION_INFO, CB_TRADER_ACTION_TIMEOUT, CB_TRADER_ACTION_TIMESTAMP, CB_TRADER_ACTION_SOURCE, CB_TRADER_ACTION_USER, CB_TRADER_ACTION_EXEC_STATUS, CB_TRADER_ACTION_PERCENT_COMPLETE, CB_TRADER_ACTION_PROCESSED, CB_TRADER_ACTION_PROCESSED_INFO,
            CB_TARGET_ALGO_STRATEGY, CB_TARGET_ALGO_PARAMETERS, CB_TPP_COMPLIANCE_PARAMS, CB_TPP_COMPLIANCE_UUID, CB_TRADER_STATUS, CB_PL_MKT_VALUE_PCT, CB_PL_MKT_VALUE_PCT_BPS, CB_UDS_NAME, CB_WHEEL_ROUTE_TRANSITION_TIME, CB_WHEEL_MAIN_ORDER_UUID, CB_AVERAGE_YIELD,
            CB_MLS_MID_BID_ID, CB_MLS_MID_ASK_ID, CB_MLS_LEG_DETAIL, CB_BUNDLED_GROUP_ID, CB_OSU_DATA);

    /**
     * Holds the ten CB_PRICE_CHANGE_ ids, suffixes 65150 to 65159, in numeric order. Each is also
     * in TRADE_MANAGER_FIELDS, so this set narrows that wider one rather than adding new ids, and
     * CB_PRICE_EDIT is not among them.
     */
    public static final Set<String> PRICE_CHANGE_FIELDS = ImmutableSet.of(CB_PRICE_CHANGE_1, CB_PRICE_CHANGE_2, CB_PRICE_CHANGE_3, CB_PRICE_CHANGE_4, CB_PRICE_CHANGE_5, CB_PRICE_CHANGE_6, CB_PRICE_CHANGE_7, CB_PRICE_CHANGE_8, CB_PRICE_CHANGE_9, CB_PRICE_CHANGE_10);


    /**
     * Holds the five CB_SIZE_CHANGE_ ids, suffixes 65145 to 65149;
     * contains("CONSOLIDATED_FIELD-65147") is true. The first price-change id, "...-65150",
     * belongs only to PRICE_CHANGE_FIELDS, so the two sets share no element.
     */
    public static final Set<String> SIZE_CHANGE_FIELDS = ImmutableSet.of(CB_SIZE_CHANGE_1, CB_SIZE_CHANGE_2, CB_SIZE_CHANGE_3, CB_SIZE_CHANGE_4, CB_SIZE_CHANGE_5);
}
