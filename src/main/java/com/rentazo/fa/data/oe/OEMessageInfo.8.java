package com.rentazo.fa.data.oe;

/**
 * Integer and character constants that identify order-entry message fields
 * for trader actions, targets, order and position data, and display settings.
 */
public class OEMessageInfo
{

    public static final int bOVERVIEW_CONTEXT_FAIL = 37657;

    /**
     * These are compile-time constants, so Java copies their values into every class that uses
     * them. Renumbering one means recompiling all users, or old and new code will disagree. Ids
     * here go up to 65531, which is above Short.MAX_VALUE. Put into a short, 38144 becomes -27392.
     */
    public static final int TRADER_ACTION_QUERY = 38144;
    public static final int TRADER_ACTION = 38146;
    public static final int TRADER_ACTION_REMOVE = 38147;
    public static final int TRADER_ACTION_START = 38148;
    public static final int TRADER_ACTION_STOP = 38149;
    public static final int iTRADER_ACTION_QUERY_ID = 38150;
    public static final int TRADER_ACTION_LOG_REQUEST = 38151;
    public static final int TRADER_ACTION_LOG_START = 38152;
    public static final int TRADER_ACTION_LOG_STOP = 38153;
    public static final int TRADER_ACTION_LOG = 38154;
    public static final int TRADER_ACTION_QUERY_CHECK = 38155;
    public static final int iTRADER_ACTION_QUERY_BAD = 38156;
    public static final int iTRADER_ACTION_QUERY_GOOD = 38157;
    public static final int TRADER_ACTION_QUERY_CLEAR = 38158;
    /**
     * The status codes below are values of this field, not field ids, so they can share small
     * numbers with unrelated constants. NONE is 0, so an int that was never set reads as NONE. No
     * id in this class is 38159.
     */
    public static final int iTRADER_ACTION_STATUS = 38160;

    // values of iTRADER_ACTION_STATUS
    public static final int TRADER_ACTION_STATUS_NONE = 0;
    public static final int TRADER_ACTION_STATUS_REQUESTED = 1;
    public static final int TRADER_ACTION_STATUS_ACCEPTED = 2;
    public static final int TRADER_ACTION_STATUS_IN_PROGRESS = 3;
    public static final int TRADER_ACTION_STATUS_REJECTED = 4;
    public static final int TRADER_ACTION_STATUS_ABORT_REQUESTED = 5;
    public static final int TRADER_ACTION_STATUS_ABORTED = 6;
    public static final int TRADER_ACTION_STATUS_COMPLETED = 7;
    public static final int TRADER_ACTION_STATUS_ERROR = 8;
    public static final int TRADER_ACTION_STATUS_DONE_FOR_DAY = 9;

    /**
     * No id in this class is 38173 to 38175. The accept, reject and abort ids continue at 38176.
     */
    public static final int szTRADER_ACTION_UUID = 38161;
    public static final int szTRADER_ACTION_DESCRIPTION = 38162;
    public static final int sTRADER_ACTION_TIMEOUT = 38163;
    public static final int bTRADER_ACTION_TIMEOUT_ENABLED = 38164;
    public static final int iTRADER_ACTION_TIMEOUT_ACTION = 38165;
    public static final int szTRADER_ACTION_REQUESTING_USER = 38166;
    public static final int szTRADER_ACTION_ACTING_USER = 38167;
    public static final int sTRADER_ACTION_TIMESTAMP = 38168;
    public static final int bTRADER_ACTION_PROCESSED = 38169;
    public static final int szTRADER_ACTION_PROCESSED_MESSAGE = 38170;
    public static final int szTRADER_ACTION_EXECUTION_STATUS = 38171;
    public static final int iTRADER_ACTION_EXECUTION_PROGRESS = 38172;
    public static final int TRADER_ACTION_ACCEPT = 38176;
    public static final int TRADER_ACTION_REJECT = 38177;
    public static final int TRADER_ACTION_REQUEST_ABORT = 38178;
    public static final int szTRADER_STATUS = 38179;

    /**
     * Both names share id 14114, so a read by either name hits the same field. A switch cannot
     * list both as case labels, because that is a duplicate-label compile error.
     */
    public static final int bOEA_ACCOUNT_CLEAR_POS_NIGHTLY = 14114;            // bool Account clear positions nightly
    /**
     * This is the same id as bOEA_ACCOUNT_CLEAR_POS_NIGHTLY. Changing one without the other makes
     * the two names refer to different fields.
     */
    public static final int iOEA_ACCOUNT_CLEAR_POS_NIGHTLY = 14114;
    public static final int iOEA_ACCOUNT_TARGET_OVERFILL_PERCENT = 14115;
    public static final int szOEA_ACCOUNT_TPAS_MATCH = 14144;

    public static final int dOE_TERM_ASK = 522; //for term cost
    public static final int dOE_TERM_BID = 523;
    public static final int dOE_TERM_LASTPX = 524;
    public static final int iOE_TERM_VOLUME = 525;
    public static final int iOE_TERM_TIME = 526;
    public static final int bOE_GET_TARGET_ATTACHED = 528;
    public static final int bOE_GET_TARGET_UNATTACHED = 529;
    /**
     * These are separate ids from iOE_TERM_TIME (526) and iOE_TERM_VOLUME (525). A value written
     * under one is not read under the other.
     */
    public static final int lOE_TERM_TIME = 538;
    public static final int lOE_TERM_VOLUME = 539;
    public static final int bOE_USE_REGIONAL_PRICES = 540;

    public static final int bOE_DO_OATS_CLEARING = 806;
    public static final int szOE_DESTINATION_COLOR = 1674;

    public static final int szOE_CURRENCY_LIST = 544;

    public static final int szOE_IDSOURCE_LIST = 546;
    public static final int szOE_SYMBOL_SOURCE = 568;
    public static final int szOE_SYMBOL_COUNTRY = 569;
    /**
     * Use of this constant is flagged at compile time. Its id 570 is not the same as
     * szTMS_SYMBOL_USERINPUT's 602.
     */
    @Deprecated
    public static final int szOE_SYMBOL_USERINPUT = 570;
    public static final int szOE_SYMBOL_ALTID = 571;
    public static final int iOE_SYMBOL_TYPE = 590;
    public static final int iOE_SYMBOL_COUNTRY_CODE = 591;
    public static final int szOE_SUBSCRIBE_STRING = 787;
    public static final int sOE_DATETIME_ORDER_SENT = 789;
    public static final int sOE_DATETIME_RECEIVED_TIME = 595;

    public static final int szOE_OATS_SPECIAL1 = 596;
    public static final int szOE_OATS_SPECIAL2 = 597;
    public static final int szOE_OATS_SPECIAL3 = 598;
    public static final int szOE_OATS_SPECIAL4 = 599;
    public static final int szOE_OATS_SPECIAL5 = 600;
    public static final int szOE_OATS_SPECIAL6 = 601;
    /**
     * The two origination constants below are char, not int. Compared with an int, they widen to
     * their character codes.
     */
    public static final int iOE_ORDER_ORIGINATION = 1227;
    public static final char OE_ORIGINATION_FIRM = 'F';
    public static final char OE_ORIGINATION_BROKER = 'W';
    /**
     * This is deprecated like szOE_SYMBOL_USERINPUT, but it is a separate id.
     */
    @Deprecated
    public static final int szTMS_SYMBOL_USERINPUT = 602;

    public static final int szOE_EXCHANGE_LIST = 603;

    public static final int OE_GET_AGGR_GROUP = 608;
    public static final int OE_SET_AGGR_GROUP = 609;
    public static final int iOE_AGGR_GROUP_ID = 610;
    public static final int szOE_AGGR_GROUP_NAME = 611;

    //holds the symbol of the hedge contract
    public static final int szOE_HEDGE_SYMBOL = 709;
    public static final int szOE_TARGET_PORTFOLIO_NAME = 717;


    //holds the location where the order was executed
    public static final int szOE_EXECUTED_LOCATION = 1002;

    /**
     * The alternate-id fields are not one run. Ticker through ISIN are 65440 to 65445, Bloomberg
     * is 65455, and FIGI and Bloomberg unique sit near 64790. A loop over 65440 to 65445 misses
     * the last three.
     */
    public static final int szOE_AltID_TICKER = 65440;              // Securitydetails field for SYMBOLALTID
    public static final int szOE_AltID_SEDOL = 65441;              // Securitydetails field for SYMBOLALTID
    public static final int szOE_AltID_GLA = 65442;                // Securitydetails field for SYMBOLALTID
    public static final int szOE_AltID_CUSIP = 65443;              // Securitydetails field for SYMBOLALTID
    public static final int szOE_AltID_RIC = 65444;              // Securitydetails field for SYMBOLALTID
    public static final int szOE_AltID_ISIN = 65445;              // Securitydetails field for SYMBOLALTID
    public static final int szOE_AltID_BLOOMBERG = 65455;
    public static final int szOE_AltID_FIGI = 64790;              //FIGI identifier
    public static final int szOE_AltID_BLOOMBERG_UNIQUE = 64796;              //bloomberg unique identifier



    public static final int OE_TARGET_BASE_METALS_TRADE = 64792;


    /**
     * The action ids are mostly 65456 to 65471. The execute and percent-size ids are far from that
     * run, so search the whole class before adding a new id.
     */
    public static final int oOE_ACTION_CREATE_PANEL = 65456;
    public static final int oOE_ACTION_ORDER_MESSAGE = 65457;
    public static final int oOE_ACTION_ALLOCATION_COMMISSION_MAP = 65458;
    public static final int iOE_ALLOCATION_ACTION_LEGS = 65459;
    public static final int iOE_ACTION_LEG_WIDTH = 65460;
    public static final int iOE_ACTION_LEG_HEIGHT = 65461;
    public static final int oOE_REQUIRE_CONFIRM = 65462;
    public static final int oOE_TM_ACTION_BUTTON = 65466;
    public static final int oOE_TM_ACTION_ENABLE_SIZE = 65467;
    public static final int oOE_TM_ACTION_ENABLE_PRICE = 65468;
    public static final int oOE_TM_ACTION_ENABLE_ROUTE = 65469;
    public static final int oOE_TM_ACTION_ENABLE_PRICE_DYNAMIC = 65470;
    public static final int oOE_TM_ACTION_ENABLE_ROUTE_DEST = 65471;
    public static final int oOE_TM_ACTION_ENABLE_EXECUTE = 65083;
    public static final int oOE_TM_ACTION_ENABLE_SIZE_ORIGINAL_PCT = 61762;
    public static final int oOE_TM_ACTION_ENABLE_SIZE_TRUE_UP_PCT = 61763;
    public static final int oOE_TM_ACTION_ENABLE_SIZE_LEAVES_PCT = 61764;
    public static final int iOE_RENTAZO_ALGO_VERSION = 61766;
    public static final int OE_ORDER_UPDATE_REVIEWED = 1337;
    public static final int bOE_ORDER_REVIEWED = 1338;
    public static final int OE_ORDER_REVIEWED_TRACK = 1339;
    public static final int iOE_REVIEW_ID = 1340;

    public static final int iOE_INSTRUMENT_TYPE = 1344;
    /**
     * Declaration order does not follow value. In this run, 65511, 65513, 65525 and 65530 are not
     * assigned, and the count fields jump back to 65179. The compiler does not enforce unique ids,
     * so a new value must be checked against every constant here.
     */
    public static final int OE_PERCENT_COMPLETE = 65472;
    public static final int OE_TARGET_DELTA_ASK = 65473;
    public static final int OE_TARGET_DELTA_BID = 65474;
    public static final int OE_TARGET_DELTA_LAST = 65475;
    public static final int OE_TARGET_DELTA_TIME = 65476;
    public static final int OE_TARGET_DELTA_VOLUME = 65477;
    public static final int OE_TARGET_OATS_INST = 65478;
    public static final int OE_TARGET_LEAVES_VALUE = 65479;
    public static final int OE_TARGET_COMPLETED_VALUE = 65480;
    public static final int OE_TARGET_TOTAL_VALUE = 65481;
    public static final int OE_PREFERRED_SYMBOL = 65482;
    public static final int OE_QUANTITY = 65483;
    public static final int OE_ORDER_LEAVES_QTY = 65484;
    public static final int OE_TARGET_STATE = 65485;
    public static final int OE_HEDGE_SYMBOL_LAST_PRICE = 65486;
    public static final int OE_HEDGE_QUANTITY = 65487;
    public static final int OE_NODE_ROOT = 65488;
    public static final int OE_NODE_AGGREGATED = 65489;
    public static final int OE_SINGLE_ACTION = 65490;
    public static final int OE_CB_ORDERED_QUANTITY = 65491;
    public static final int OE_PERCENT_OF_ERV = 65492;
    public static final int OE_PERCENT_OF_PERIOD_VOL = 65493;
    public static final int OE_NUM_BUY_NAMES = 65494;
    public static final int OE_NUM_INSTRUMENTS = 65495;
    public static final int OE_NUM_NAMES = 65496;
    public static final int OE_NUM_SELL_NAMES = 65497;
    public static final int OE_NUM_UNIQUE_NAMES_BY_SIDE = 65498;
    public static final int OE_EXECUTED_BUY_VALUE = 65499;
    public static final int OE_EXECUTED_SELL_SHORT_VALUE = 65500;
    public static final int OE_EXECUTED_SELL_VALUE = 65501;
    public static final int OE_NUM_ORDERS = 65502;
    public static final int OE_NUM_PENDING_ORDERS = 65503;
    /**
     * The complete and canceled counts continue at 65179, not after 65503.
     */
    public static final int OE_NUM_COMPLETE_ORDERS = 65179;
    public static final int OE_NUM_CANCELED_ORDERS = 65180;
    public static final int OE_FLAT_NODE_ROOT = 65181;
    public static final int OE_MLS_TICKS_AWAY = 65182;
    public static final int OE_MLS_AMOUNT_AWAY = 65183;
    public static final int szTM_LEG_SYMBOL = 65184;
    public static final int iOE_BUY_COMP_QTY = 65185;
    public static final int iOE_SELL_COMP_QTY = 65186;
    public static final int iOE_EXEC_OPEN_POS = 65187;
    public static final int dOE_BUY_AVG_PX = 65188;
    public static final int dOE_SELL_AVG_PX = 65189;
    public static final int dOE_EXEC_NET_PX = 65190;
    public static final int dOE_AVG_GROSS_PX = 65191;
    /**
     * The run returns to 65504 here, after the 651xx entries above.
     */
    public static final int OE_NUM_SSHORT_NAMES = 65504;
    public static final int OE_TARGET_COUNT = 65505;
    public static final int OE_TARGET_WEIGHT = 65506;
    public static final int OE_ORIGINAL_ORDER_VALUE = 65507;
    public static final int OE_ORIGINAL_TRADE_VALUE = 65508;
    public static final int OE_ORIGINAL_UNEXECUTED_VALUE = 65509;
    public static final int OE_ACT_TRADE_COST = 65510;
    public static final int OE_PERCENT_ADV = 65512;
    public static final int OE_ARRIVAL = 65514;
    public static final int OE_DAY_CLOSE_COST = 65515;
    public static final int OE_DAY_HIGH_COST = 65516;
    public static final int OE_DAY_LOW_COST = 65517;
    public static final int OE_DAY_OPEN_COST = 65518;
    public static final int OE_DAY_VWAP_COST = 65519;
    public static final int OE_TERM_CLOSE_COST = 65520;
    public static final int OE_TERM_HIGH_COST = 65521;
    public static final int OE_TERM_LOW_COST = 65522;
    public static final int OE_TERM_OPEN_COST = 65523;
    public static final int OE_TERM_VWAP_COST = 65524;
    public static final int OE_PCLOSE_COST = 65526;
    public static final int OE_COL_CHANGE = 65527;
    public static final int OE_COL_CANCEL = 65528;
    public static final int OE_ERV = 65529;
    public static final int OE_TARGET_PRICE = 65531;
    public static final int OE_TOTAL_COST = 65038;
    public static final int OE_POV_ACT_MARK = 65039;
    public static final int OE_TM_POS_ID = 65027;
    public static final int OE_TM_DPOS_ID = 65045;
    public static final int OE_TM_SS_WAVE_ID = 65048;
    public static final int OE_TARGET_ACCEPT = 65049;
    public static final int OE_TARGET_CANCEL = 65056;
    public static final int OE_TM_PROFIT = 65057;
    public static final int OE_TM_PROFIT_FX = 64791;
    public static final int iOE_TM_OUTRIGHT_BOUGHT_QUANTITY = 65136;
    public static final int iOE_TM_SPREAD_BOUGHT_QUANTITY = 65137;
    public static final int iOE_TM_OUTRIGHT_SOLD_QUANTITY = 65138;
    public static final int iOE_TM_SPREAD_SOLD_QUANTITY = 65139;
    public static final int dOE_TM_OUTRIGHT_BUY_AVERAGE_PRICE = 65140;
    public static final int dOE_TM_SPREAD_BUY_AVERAGE_PRICE = 65141;
    public static final int dOE_TM_OUTRIGHT_SELL_AVERAGE_PRICE = 65142;
    public static final int dOE_TM_SPREAD_SELL_AVERAGE_PRICE = 65143;
    public static final int OE_TARGET_COST_PERCENT = 65058;
    public static final int OE_NUM_SHORT_NAMES = 65059;
    public static final int OE_NUM_LONG_NAMES = 65060;
    public static final int OE_COL_CHANNEL = 65079;
    public static final int OE_STRATEGY_REPLACEABLE = 65080;
    public static final int OE_TM_POSITIONS_SIDE = 65081;
    public static final int OE_COL_PRETRADE_ALERT = 65082;
    public static final int OE_COL_LSIZE = 65108;
    public static final int OE_COL_LSIZE_PLUS = 65109;
    public static final int OE_TM_TARGET_MODIFY = 65127;
    /**
     * This is a separate id from OE_PERCENT_COMPLETE (65472).
     */
    public static final int OE_PERCENT_COMPLETE_C = 61747;
    public static final int dOE_DELTA_ADJ_LONG_EXP = 65161;
    public static final int dOE_DELTA_ADJ_SHORT_EXP = 65162;
    public static final int dOE_DELTA_ADJ_GROSS_EXP = 65163;
    public static final int dOE_DELTA_ADJ_NET_EXP = 65164;
    public static final int dOE_BETA_ADJ_LONG_EXP = 65165;
    public static final int dOE_BETA_ADJ_SHORT_EXP = 65166;
    public static final int dOE_BETA_ADJ_GROSS_EXP = 65167;
    public static final int dOE_BETA_ADJ_NET_EXP = 65168;
    public static final int dOE_START_DAY_PL = 65169;
    public static final int dOE_TRADING_PL = 65170;
    public static final int iOE_START_DAY_POS = 65171;

    public static final int OE_TM_ROLLUP = 65175;
    public static final int OE_MLS_LEG_DETAIL = 64795;
    public static final int szOE_OSU_DATA = 64797;

    public static final int iOE_CONTRA_SIDE = 65172;
    public static final int szOE_CYCLE_POSITION_REFID = 64789;
    public static final int szOE_CYCLE_POSITION_ACCOUNT = 64793;
    public static final int OE_ORDER_TERM = 61767;
    public static final int iOE_FRAMEWORK_SERVICE_ID = 65144;

    /**
     * The size and price change ids are contiguous. OE_SIZE_CHANGE_n is 65144 + n for n from 1 to
     * 5, and OE_PRICE_CHANGE_n is 65149 + n for n from 1 to 10. For example, OE_PRICE_CHANGE_3 is
     * 65152.
     */
    public static final int OE_SIZE_CHANGE_1 = 65145;
    public static final int OE_SIZE_CHANGE_2 = 65146;
    public static final int OE_SIZE_CHANGE_3 = 65147;
    public static final int OE_SIZE_CHANGE_4 = 65148;
    public static final int OE_SIZE_CHANGE_5 = 65149;
    public static final int OE_PRICE_CHANGE_1 = 65150;
    public static final int OE_PRICE_CHANGE_2 = 65151;
    public static final int OE_PRICE_CHANGE_3 = 65152;
    public static final int OE_PRICE_CHANGE_4 = 65153;
    public static final int OE_PRICE_CHANGE_5 = 65154;
    public static final int OE_PRICE_CHANGE_6 = 65155;
    public static final int OE_PRICE_CHANGE_7 = 65156;
    public static final int OE_PRICE_CHANGE_8 = 65157;
    public static final int OE_PRICE_CHANGE_9 = 65158;
    public static final int OE_PRICE_CHANGE_10 = 65159;

    /**
     * The day figures take 65200 to 65207 in order.
     */
    public static final int iDAY_BUY_COMP_QTY = 65200;
    public static final int iDAY_SELL_COMP_QTY = 65201;
    public static final int dDAY_BUY_AVG_PX = 65202;
    public static final int dDAY_SELL_AVG_PX = 65203;
    public static final int dDAY_SPREAD_BUY_AVG_PX = 65204;
    public static final int dDAY_SPREAD_SELL_AVG_PX = 65205;
    public static final int dDAY_CURRENCY_AVERAGE_PRICE = 65206;
    public static final int dDAY_AVG_GROSS_PX = 65207;


    /**
     * The percent fields skip 65213 and 65214, which go to the update command fields below.
     */
    public static final int iDAY_SHARES = 65208;
    public static final int dPCT_ALLOCATED = 65209;
    public static final int dPCT_INVESTED = 65210;
    public static final int dPCT_INVESTED_LONG = 65211;
    public static final int dPCT_INVESTED_SHORT = 65212;
    public static final int dPCT_ALLOCATED_MV = 65215;
    public static final int dPCT_INVESTED_MV = 65216;
    public static final int dPCT_INVESTED_MV_LONG = 65217;
    public static final int dPCT_INVESTED_MV_SHORT = 65218;
    public static final int iPCT_CURRENCY_FAILED = 65230;
    public static final int dSYMBOL_FX_RATE = 65231;
    /**
     * These two ids sit inside the percent block between 65212 and 65215.
     */
    public static final int szOE_UPDATE_COMMAND = 65213;
    public static final int szOE_UPDATE_SUB_COMMAND = 65214;
    public static final int szOE_DR_PANEL_DESC = 65219;
    public static final int szOE_DR_PANEL_FONT_NAME = 65220;
    public static final int iOE_DR_PANEL_FONT_STYLE = 65221;
    public static final int iOE_DR_PANEL_FONT_SIZE = 65222;
    public static final int iOE_DR_PANEL_FONT_COLOR = 65223;
    public static final int szOE_DR_BUTTON_LIST = 65224;
    public static final int szOE_DR_BUTTON_NAME = 65225;
    public static final int szOE_DR_BUTTON_RENAME = 65241;
    public static final int szOE_DR_URGENCY_PARAMETER = 65242;
    public static final int bOE_DR_CHECK_JEXL_IMPL = 65243;

    /**
     * The button color and message flags are numbered before 65241, though they are declared after
     * it.
     */
    public static final int iOE_DR_BUTTON_TEXT_COLOR = 65226;
    public static final int iOE_DR_BUTTON_BG_COLOR = 65227;
    public static final int bOE_DR_FIRST_MESSAGE = 65228;
    public static final int bOE_DR_LAST_MESSAGE = 65229;
    public static final int bOE_DR_ACTION = 65234;
    public static final int iOE_DR_EXPIRE_TIME = 65235;
    public static final int szOE_MARKET_IMPACT_WIDGET_HEADER = 65232;
    public static final int szOE_MARKET_IMPACT_WIDGET_ROW = 65233;
    public static final int bOE_USE_TARGET_QTY = 65237;
    public static final int iOE_USE_TARGET_QTY_TYPE = 65238;
    public static final int iOE_USE_TARGET_PERCENT = 65239;
    public static final int iOE_USE_TARGET_ROUNDING = 65240;
    public static final int szOE_UPDATE_TARGET_URGENCY = 65267;
    public static final int szOE_UPDATE_TARGET_RATIONALE = 65268;
    public static final int szOE_UPDATE_TARGET_REASON_CODE = 65269;
    public static final int szOE_UPDATE_TARGET_USER_STRATEGY = 65270;
    public static final int szOE_UPDATE_TARGET_MANAGER = 65271;
    public static final int szOE_UPDATE_TARGET_FUND = 65272;
    public static final int szOE_UPDATE_TARGET_CUSTOM1 = 65273;
    public static final int szOE_UPDATE_TARGET_CUSTOM2 = 65274;
    public static final int szOE_UPDATE_TARGET_CUSTOM3 = 65275;
    public static final int szOE_UPDATE_TARGET_CUSTOM4 = 65276;
    public static final int szOE_UPDATE_TARGET_CUSTOM5 = 65277;
    public static final int szOE_UPDATE_TARGET_HEDGE = 65278;
    public static final int szOE_UPDATE_TARGET_PORTFOLIO = 65279;
    /**
     * The target update fields continue from 65279 at 64768, not at 65280.
     */
    public static final int szOE_UPDATE_TARGET_INTERNAL_NOTES = 64768;
    public static final int szOE_UPDATE_TARGET_EXTERNAL_NOTES = 64769;
    /**
     * The modes below start at 1 and none is 0. An unset int field therefore matches none of the
     * four modes.
     */
    public static final int iOE_UPDATE_TARGET_PRICE_MODE = 64770;

    // values of iOE_UPDATE_TARGET_PRICE_MODE
    public static final int UPDATE_TARGET_PRICE_MODE_PRICE_OFFSET = 1;
    public static final int UPDATE_TARGET_PRICE_MODE_INC_DEC = 2;
    public static final int UPDATE_TARGET_PRICE_MODE_TICK_INC_DEC = 3;
    public static final int UPDATE_TARGET_PRICE_MODE_MKT = 4;

    /**
     * The double and int operands have separate ids. Which one a reader takes is up to the code
     * using the mode.
     */
    public static final int szOE_UPDATE_TARGET_PRICE_TYPE = 64771;
    public static final int iOE_UPDATE_TARGET_PRICE_OPERATOR = 64772;
    public static final int dOE_UPDATE_TARGET_PRICE_DVALUE = 64773;
    public static final int iOE_UPDATE_TARGET_PRICE_IVALUE = 64774;
}
