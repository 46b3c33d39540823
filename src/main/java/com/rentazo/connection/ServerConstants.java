package com.rentazo.connection;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants for packet boundaries, name sizes, packet types, field types, and server types.
 * <p>
 * Two of the pieces joined into this class, ServerConstants.8 and .9, disagreed on the symbol
 * lookup codes: .8 counted SL_SEARCH_BY_* up from SUB_PARAM 50000 (50000 to 50012) and
 * SL_ORDER_BY_* up from 100 (100 to 118); .9 gave SUB_PARAM 50, so 51 to 63, and SL_ORDER_BY 150,
 * so 151 to 169. The .9 values are kept. Their readers (SLConstants, then SearchBy,
 * SymbolLookupQueryService and SymbolLookupCheck) take them by name only and send them as the
 * value of field 5 (SL_TCE_SEARCH_BY) and of the field 11 (SL_SORT_BY) entries; nothing in this
 * tree holds a number of its own for them, so neither set is proved by a reader. .9 was kept
 * because it fixes each value by its name (base + n), where .8's counter moves every later value
 * when a line is added or moved. A server that wants the .8 values needs only SUB_PARAM = 49999
 * and SL_ORDER_BY = 99.
 */
public class ServerConstants
{
	/**
	 * All members are compile-time constants, so Java copies their values into every class that
	 * uses them. After changing a value, recompile all users, or they keep the old number. This
	 * flag is a fixed 32-bit protocol value and must match whatever the other end expects.
	 */
	public static final int PACKET_BOUNDARY_FLAG = -1161908034;

    public static final int MAX_NAME_SIZE = 64;

    /**
     * The PT, FT, PP, OT and ST families reuse the same small numbers: 1 is PT_UPDATE, FT_CHAR,
     * PP_QUOTE and OT_DOMAIN. All are plain ints or shorts, so nothing in the types stops one
     * family's code being passed where another's is expected.
     */
    public static final int PT_UPDATE = 1;
    public static final int PT_RESPONSE = 2;
    public static final int PT_MESSAGE = 3;
    public static final int PT_COMP_UPDATE = 4;
    
    public static final int FT_UNKNOWN = 0;
    public static final int FT_CHAR = 1;
    public static final int FT_CHARARRAY = 2;
    public static final int FT_INT = 3;
    public static final int FT_DOUBLE = 4;
    public static final int FT_SYMBOL = 5;
    public static final int FT_TWOINTS = 6;
    public static final int FT_BID = 7;
    public static final int FT_BSIZE = 8;
    public static final int FT_TRADE = 9;
    public static final int FT_COMPTRADE = 10;
    public static final int FT_MARKETMAKER = 11;
    public static final int FT_PRICE = 12;
    public static final int FT_NEWS = 13;
    public static final int FT_NEWSBODY = 14;
    public static final int FT_HISTORY = 15;
    public static final int FT_SERVERMSG = 16;
    public static final int FT_RESPONSE = 17;
    public static final int FT_STAT_SERVER = 18;
    /**
     * 19 is skipped here. Later gaps (65, 66, 69 to 79, 89, 93, 97, 98, 114 to 118) leave the FT
     * numbers non-contiguous. A table indexed by FT code needs room up to 119, the highest value
     * here.
     */
    public static final int FT_STAT_USER = 20;
    public static final int FT_STAT_THREAD = 21;
    public static final int FT_STAT_EXCH = 22;
    public static final int FT_STAT_DATAFEED = 23;
    public static final int FT_FILTER_NAME = 24;
    public static final int FT_FILTER_SYM = 25;
    public static final int FT_FILTER_ID = 26;
    public static final int FT_HISTFIELD_DATA = 27;
    public static final int FT_STRING = 28;
    public static final int FT_FILTER_INFO = 29;
    public static final int FT_INT64 = 30;
    public static final int FT_COMPRESSED_RESPONSE = 31;
    public static final int FT_PARS_DEPTH = 32; // 32 bits depth price structure
    /**
     * The 64-bit depth codes sit far from their 32-bit partners (32 and 86, 33 and 87). A range
     * check from FT_PARS_DEPTH to FT_DEPTH_BOOK_UPD misses them.
     */
    public static final int FT_PARS_DEPTH64 = 86; // 64 bits depth price structure
    public static final int FT_PARS_DEPTH_UPD = 33; // 32 bits depth price structure
    public static final int FT_PARS_DEPTH_UPD64 = 87; // 64 bits depth price structure
    public static final int FT_DEPTH_BOOK = 34;
    public static final int FT_DEPTH_BOOK_UPD = 35;
    public static final int FT_STAT_SERVICE = 36;
    public static final int FT_USERDETAILSTATS = 37;
    public static final int FT_NEWS_FIELD = 38;
    public static final int FT_REVFILTER_ADDUPD = 39;
    public static final int FT_HEART_BEAT = 40;
    public static final int FT_DOB_ECNTRADE = 41;
    public static final int FT_REVERSEFILTER_STATUS = 42;
    public static final int FT_DOB_MM_CLEAR = 43;  // Defines when an aggregator generates a "clear all" message to either a market maker or to the DOB.
    public static final int FT_CS_FIELD_SYM_LIST_HDR = 44;  
    public static final int FT_CS_FIELD_VALUE = 45; 
    public static final int FT_SHORT = 46; 
    public static final int FT_LONG = 47;
    public static final int FT_ALT_IDS = 48;
    public static final int FT_CF_FIELD_WDOM_ERROR = 49;
    public static final int FT_TRADE_CANCEL = 50;
    public static final int FT_TRADE_CORRECT = 51;
    public static final int FT_COMSTOCK_RANGE_DEL = 52;
    public static final int FT_CS_FIELD_DISPLAY_VALUE = 53;   
    public static final int FT_ECI_STRING_DATA = 54;   
    public static final int FT_ECI_DOUBLE_DATA = 55;   
    public static final int FT_CS_USER_FIELD_SYM_LIST_HDR = 56;
    /**
     * 64-bit variants have their own codes, not a fixed offset from the 32-bit ones. FT_TRADE is 9
     * but FT_TRADE_64 is 57, and FT_BID is 7 but FT_BID_64 is 58.
     */
    public static final int FT_TRADE_64 = 57;
    public static final int FT_BID_64 = 58;
    public static final int FT_BSIZE_64 = 59;
    public static final int FT_UINT64 = 60;
    public static final int FT_HISTORY_64 = 61; // 64 bits historical data
    public static final int FT_DEPTH_BOOK_BIGAGGR = 62;
    public static final int FT_DEPTH_BOOK_UPD_BIGAGGR = 63;
    public static final int FT_SYMBOL_ALTERNATE_ID = 64;
    public static final int FT_CS_FIELD_VALUE_WDISP = 67; 
    public static final int FT_CS_FIELD_WDISP_SYM_LIST_HDR = 68; 

    public static final int FT_SCALED = 80;
    public static final int FT_PSC = 81;
    public static final int FT_BOOLEAN = 82;
    public static final int FT_DATE = 83;
    public static final int FT_DELIM_INT64 = 84;
    public static final int FT_DELIM_DOUBLE = 85;
    public static final int FT_DELIM_BOOLEAN = 88;
    public static final int FT_SPREAD_LEG_INFO = 90;
    public static final int FT_DELIM_STRING = 91;
    public static final int FT_DELIM_DATE = 92;
    public static final int FT_DEPTH_BOOK_WC = 94;
    public static final int FT_DEPTH_BOOK_UPD_WC = 95;
    public static final int FT_EXTENDED_SYMBOL = 96;
    public static final int FT_SPREAD_LEG_INFO2 = 99;
    public static final int FT_PARS_DEPTH_EXT_SYM = 100;
    public static final int FT_PARS_DEPTH_EXTSYM_BYLEVEL = 101;
    public static final int FT_PARS_DEPTH_EXTSYM_BYLEVEL2 = 102;
    public static final int FT_FEATURE_UPDATE = 103;   

    public static final int FT_STRAT_LEG_SYMBOL = 104;
    public static final int FT_STRAT_LEG_INFO = 105;
    public static final int FT_STRAT_LEG_SIDE = 106;
    public static final int FT_CURRENT_USER_MSG = 107;
    public static final int FT_LOGO_FILE = 108;
    public static final int FT_CS_FIELD_VALUE_MULTI = 109;
    public static final int FT_DEPTH_BOOK_W_OPOS = 110;
    public static final int FT_DEPTH_BOOK_UPD_W_POS = 111;

    public static final int FT_TRANSLATION_SYMBOL = 112;
    public static final int FT_SYMBOL_ALTERNATE_ID_WSOURCE = 113;

	public static final int FT_STRAT_LEG_PRICE = 119;

    public static final int PP_QUOTE = 1;
    /**
     * This is being phased out
     *
     * @deprecated
     */
    @Deprecated
    public static final int PP_NEWS = 2;

    public static final int PP_HEART_BEAT = 3;

    public static final int PP_MARKETMAKER = 5;

    public static final int PP_HISTORY = 8;
    public static final int PP_MESSAGE = 9; // use for Server Messages
    public static final int PP_STATS = 10; // use for stats data
    public static final int PP_ORDEREX = 11;
    public static final int PP_PRICE = 12; // not replaced. Indicator, plugin results
    public static final int PP_RESPONSE = 20;
    public static final int PP_AUTH = 21;
    public static final int PP_FIELD = 22;
    public static final int PP_FILTER = 23; // use for filter info
    public static final int PP_HISTFIELD = 24;
    /**
     * PP codes are not listed in value order. PP_STRING_SYM 26 comes before PP_DEPTH_BOOK 25, and
     * PP_CUSTOMER_FIELD_EXT 46 sits among the 30s. Check the whole list before picking a number
     * for a new one.
     */
    public static final int PP_STRING_SYM = 26; //note: this is a bit of a misnomer, previously used only for other quote server.
    public static final int PP_DEPTH_BOOK = 25;
    public static final int PP_NEWS_FIELD = 27;
    public static final int PP_REVERSEFILTER = 28;
    public static final int PP_ECN_TRADE = 29;
    public static final int PP_CUSTOMER_FIELD = 30;
    public static final int PP_CUSTOMER_FIELD_EXT=46;
    public static final int PP_ECONOMIC_INDICATOR = 31;
    public static final int PP_ORDERIMBALANCE = 32;
    /**
     * PP_MD_FIELD and PP_CORPORATE_ACTION share 33, so a received 33 cannot tell them apart. Both
     * names also cannot be case labels in one switch, which would not compile.
     */
    public static final int PP_MD_FIELD = 33;   // Used for both Market Data Field and CorpAction which is enhanced
    public static final int PP_CORPORATE_ACTION = 33;  // built on top of old PP_MD_FIELD as a simpler transition.
    public static final int PP_LOAD_TEST = 34;
    public static final int PP_IOI = 35;
    public static final int PP_ANALYTIC = 36;
    public static final int PP_SEQGAP = 37;
    public static final int PP_NEWS_EXT = 38;
    public static final int PP_QUOTE_EXT = 39;
    public static final int PP_DEPTH_BOOK_EXT = 41;
    public static final int PP_BP_QUOTE = 48;
    public static final int PP_BP_QUOTE_EXT = 49;
    public static final int PP_LME_ACTIVE_TICK = 51;
    public static final int PP_AT_BEST_DOB = 52;
    public static final int PP_AT_BEST_DOB_EXT = 53;
    public static final int PP_HISTORY_EXT = 54;
    public static final int PP_PRICE_EXT = 55;  // A PP_PRICE extension message, used by AT Server at the moment.
	public static final int PP_ADMINISTRATIVE = 56;
    public static final int PP_CORPORATE_ACTION_EXT= 57;  // A Corporate Action extension message, used by AT Server at the moment.
    public static final int PP_GIM = 58;


    public static final int SERVER_USER_ID = 0;

    public static final int OT_NONE = 0; // dummy
    public static final int OT_DOMAIN = 1;
    public static final int OT_USER = 2;
    public static final int OT_SERVER = 3;
    public static final int OT_GROUP = 4;
    public static final int OT_FILTER = 5;
    public static final int OT_CUSTOM = 6;

    /* Physical Server that needs port # for comm */
    public static final short ST_NONE = 0;
    /**
     * ST codes are shorts, so any new code must stay at or below 32767; values here run up to
     * 4180.
     */
    public static final short ST_AUTH = 10;
    public static final short ST_ROUTER = 11;
    public static final short ST_QUOTE = 12; //this type is not used anymore.
    public static final short ST_NEWS = 13; //this type is not used anymore.
    public static final short ST_PRICE = 14; //used for pricing analytics
    public static final short ST_HISTORY = 15;
    public static final short ST_INTRADAY = 16;
    public static final short ST_ORDERX = 17;
    public static final short ST_FIELD = 18;
    public static final short ST_FILTER = 19;
    public static final short ST_HISTFIELD = 20;
    public static final short ST_REMOTE = 21;
    public static final short ST_MASTER = 22;
    public static final short ST_STATS = 23;
    public static final short ST_DBOOK = 24;
    /**
     * Option chain numbers are scattered: ST_OPTCHAIN 25, _2 47, _3 to _8 59 to 64, _9 to _12 126
     * to 129, _13 to _16 139 to 142. The code for ST_OPTCHAIN_n cannot be computed from n.
     */
    public static final short ST_OPTCHAIN = 25;
    public static final short ST_REVERSEFILTERSERVER = 27;
    public static final short ST_OPTQUOTE = 28;
    /**
     * ST_HOTKEY is an alias of ST_OPTQUOTE, 28. The same holds for ST_REPLICATION and ST_RDLS
     * (38), and for ST_SSA and ST_OE_FILTER (1018). A comparison against either name of a pair
     * matches both, and a switch may carry only one of each pair.
     */
    public static final short ST_HOTKEY = ST_OPTQUOTE;
    public static final short ST_ECON_IND = 29;
    public static final short ST_REUTERS_ECON_IND = 30;
    public static final short ST_SERVICE_CONTAINER = 31;
    public static final short ST_ORDER_IMBALANCE = 32;
    public static final short ST_MARKET_DATA_FIELD = 33;
    public static final short ST_FRAMEWORK = 34; // This is actually the code, not the infrastructure.
    public static final short ST_RAGENT = 35;
    public static final short ST_MulticastMultiplex = 36;
    public static final short ST_TRANSLATION = 37;
    public static final short ST_RDLS = 38; // dummy service, used for rdls that can specify a license.
    public static final short ST_REPLICATION = ST_RDLS; // deprecated. Use RDLS instead.
    public static final short ST_OPTCHAINSERIES = 39;
    public static final short ST_DBOOK_INT = 40; // representation of an internal depth of book server
    public static final short ST_ADMIN_REMOTE = 41; //Server Monitor uses this type of connection for remote communications
    public static final short ST_ADMIN = 42;
    public static final short ST_REQUEST_LOAD_TEST = 43;
    public static final short ST_UPDATE_LOAD_TEST = 44;
    public static final short ST_JSF_CLIENT = 45;
    public static final short ST_JSF_CLIENT_SELECTOR = 46;
    public static final short ST_OPTCHAIN_2 = 47;
    public static final short ST_OPTQUOTE_2 = 48;
    public static final short ST_REVFILT_II = 49;
    public static final short ST_FUNDAMENTALQUOTE = 50;
    public static final short ST_TEE_SELECTOR = 51;
    /**
     * Here the suffix maps linearly: ST_DOM_DBOOKn is 50 + n for n from 2 to 8, so ST_DOM_DBOOK5
     * is 55.
     */
    public static final short ST_DOM_DBOOK2 = 52;
    public static final short ST_DOM_DBOOK3 = 53;
    public static final short ST_DOM_DBOOK4 = 54;
    public static final short ST_DOM_DBOOK5 = 55;
    public static final short ST_DOM_DBOOK6 = 56;
    public static final short ST_DOM_DBOOK7 = 57;
    public static final short ST_DOM_DBOOK8 = 58;
    public static final short ST_OPTCHAIN_3 = 59;
    public static final short ST_OPTCHAIN_4 = 60;
    public static final short ST_OPTCHAIN_5 = 61;
    public static final short ST_OPTCHAIN_6 = 62;
    public static final short ST_OPTCHAIN_7 = 63;
    public static final short ST_OPTCHAIN_8 = 64;
    public static final short ST_TIMEZONE = 65;
    public static final short ST_CORP_ACTION_PARSER = 66;
    public static final short ST_TICK_INCREMENT_PARSER = 67;
    public static final short ST_UPDATE = 68;   // Special type for a server that needs to have updates pushed to it
    public static final short ST_SEQUENCE_GAP = 69;
    public static final short ST_FOREX_QUOTE = 70;
    public static final short ST_INSTALL_UPDATE = 71;
    public static final short ST_FUNDAMENTAL_DATA_PARSER = 72;
    public static final short ST_DBOOK_CANADIAN = 73;
    public static final short ST_BLOOMBERG_DESKTOP = 74;
    public static final short ST_OPTION_ROUTER = 75;
    public static final short ST_DOB_NON_SPLIT = 76;
    public static final short ST_FUTURE_OPTCHAIN = 77;
    public static final short ST_INTL_EQUITY_OPTCHAIN = 78;
    public static final short ST_BP_QUOTE = 79;
    public static final short ST_SECURE_AUTH = 80;
    public static final short ST_MOBILE_ROUTER = 81;
    public static final short ST_PRICE_TO_SQL = 82;
    public static final short ST_CUSTOM_FIELDS_DATA = 83;
    /**
     * ST_COMPANY_n_CSF_SERVER is 83 + n for n from 1 to 10, giving 84 for 1 and 93 for 10.
     */
    public static final short ST_COMPANY_1_CSF_SERVER = 84;
    public static final short ST_COMPANY_2_CSF_SERVER = 85;
    public static final short ST_COMPANY_3_CSF_SERVER = 86;
    public static final short ST_COMPANY_4_CSF_SERVER = 87;
    public static final short ST_COMPANY_5_CSF_SERVER = 88;
    public static final short ST_COMPANY_6_CSF_SERVER = 89;
    public static final short ST_COMPANY_7_CSF_SERVER = 90;
    public static final short ST_COMPANY_8_CSF_SERVER = 91;
    public static final short ST_COMPANY_9_CSF_SERVER = 92;
    public static final short ST_COMPANY_10_CSF_SERVER = 93;
    public static final short ST_CUSTOM_FIELDS_DATA_CLIENT = 94;
    public static final short ST_LME_ACTIVE = 105;
	public static final short ST_DBOOK_AT_BEST = 106;
	/**
	 * ST_FIELD_n is 106 + n for n from 1 to 8, so ST_FIELD_8 is 114.
	 */
	public static final short ST_FIELD_1 = 107;
	public static final short ST_FIELD_2 = 108;
	public static final short ST_FIELD_3 = 109;
	public static final short ST_FIELD_4 = 110;
	public static final short ST_FIELD_5 = 111;
	public static final short ST_FIELD_6 = 112;
	public static final short ST_FIELD_7 = 113;
	public static final short ST_FIELD_8 = 114;
	public static final short ST_CUSTOM_FIELDS_DATA_ROUTER = 116;
    public static final short ST_TRANSLATION_LOOKUP = 117;
    public static final short ST_OPTCHAIN_9 = 126;
    public static final short ST_OPTCHAIN_10 = 127;
    public static final short ST_OPTCHAIN_11 = 128;
    public static final short ST_OPTCHAIN_12 = 129;
    public static final short ST_SSBRIDGE = 130;
    public static final short ST_TRANSLATION_POPULATOR = 131;
    public static final short ST_TRANSLATION_WRITER = 132;
    public static final short ST_TRANSLATION_SCRIBE = 133;
    public static final short ST_TRANSLATION_CURATOR = 134;
    public static final short ST_PASS_THROUGH = 135;
    public static final short ST_DOM_DOB_ROUTER = 136;
    public static final short ST_INDEX_CALCULATOR = 137;
	public static final short ST_METRICS_BRIDGE = 138;
    public static final short ST_OPTCHAIN_13 = 139;
    public static final short ST_OPTCHAIN_14 = 140;
    public static final short ST_OPTCHAIN_15 = 141;
    public static final short ST_OPTCHAIN_16 = 142;
	public static final short ST_GIM_FEED = 143;
	public static final short ST_NAGIOS = 144;
	public static final short ST_USER_DEF_SPREADS = 146;
	public static final short ST_MICRO = 147;
	public static final short ST_HISTORY_MANAGEMENT = 148;

	public static final short ST_DBOOK_CBOE_FUTURES = 151;
	public static final short ST_DBOOK_CME_FUTURES = 152;
	public static final short ST_DBOOK_CME_OPTIONS = 153;
	public static final short ST_DBOOK_LME = 154;
	public static final short ST_DBOOK_UK_INT_FUTURES = 155;
	public static final short ST_DBOOK_HK_INT_FUTURES = 156;
	public static final short ST_DBOOK_AMERICAS_FUTURES = 157;
	public static final short ST_DBOOK_UK_INT_EQUITIES = 158;
	public static final short ST_DBOOK_HK_INT_EQUITIES = 159;
	public static final short ST_DBOOK_AMERICAS_EQUITIES = 160;
	public static final short ST_DBOOK_OTC = 161;

	public static final short ST_LME_BP_QUOTE = 162;
	public static final short ST_CUSTOMER_FIELDS_DATA_BRIDGE = 163;

	public static final short ST_MD_MOBILE_PLACEHOLDER = 199;

	public static final short ST_CONFIGURATION = 211;
	public static final short ST_MLS_YIELD_SERVICE = 229;
	public static final short ST_OPTION_PRICER_SERVICE = 250; //OAS will be a single streaming service that provides daily results for OAS (via STATS) and live analytics subject to permissioning (STREAM).

    /* Market data server range reserved for all servers owned by the market data team */
    public static final short ST_FIRST_INTERN_MD_SERVER = 10;
    /**
     * Every market data type declared above, from ST_AUTH 10 to ST_OPTION_PRICER_SERVICE 250, lies
     * in 10 to 500. ST_NONE 0 lies below it, and ST_FIRST_INTERN_MD_SERVER shares 10 with ST_AUTH.
     */
    public static final short ST_LAST_INTERN_MD_SERVER = 500;

    /* To move eventually to MD repository */
    public static final short ST_FIRST_EXTERN_MD_SERVER = 501;
    /**
     * No type in this file falls in 501 to 600.
     */
    public static final short ST_LAST_EXTERN_MD_SERVER = 600;


    /* Order Execution server range */
    public static final short ST_FIRST_OE_SERVER = 1000;
    /**
     * ST_OEROUTER takes the first value of this range, 1000, and the order execution types
     * declared run to 1042. The feed quote types from 4001 up lie outside all three ranges, so a
     * bounds check against these limits places them in none.
     */
    public static final short ST_LAST_OE_SERVER = 2000;

    /**
     * ST_OEROUTER (1000) and ST_OE_ROUTER (1041) are different values despite the similar names.
     */
    public static final short ST_OEROUTER = 1000;
    public static final short ST_ORDERX_ADMIN = 1001;
    /**
     * ST_ADHOC_SERVER below takes this value, 1002, while the ST_HOTKEY it points to is 28.
     * Replacing one name with the other changes the number used.
     */
    public static final short ST_OMS_REPORTER = 1002;
    /**
     * Use ST_HOTKEY instead.
     * @see ServerConstants#ST_HOTKEY
     */
    public static final short ST_ADHOC_SERVER = ST_OMS_REPORTER;       // Hotkeys is Adhoc service
    public static final short ST_OMS_POSITION = 1003;
    /**
     * Use ST_CUSTOM_FIELDS_DATA
     * @see ServerConstants#ST_CUSTOM_FIELDS_DATA
     */
    public static final short ST_OMS_USERFIELD = 1004; //this type is not used anymore.
    public static final short ST_Destination = 1005;
    public static final short ST_FixIn = 1006;
    public static final short ST_TMS = 1008;
    public static final short ST_JPMC_NOTIFIER = 1010;
    public static final short ST_IOI = 1011;
    public static final short ST_ANALYTIC = 1013;
    public static final short ST_WITNESS = 1014;
    public static final short ST_PARTNER_ONE = 1015;
    public static final short ST_PARTNER_TWO = 1016;
    public static final short ST_ORDER_LOG = 1017;
    public static final short ST_OE_FILTER = 1018;
    public static final short ST_SSA = ST_OE_FILTER;
    public static final short ST_STRATEGY = 1019;
    public static final short ST_ORDER_BASED = 1020;
    public static final short ST_PENDING_ORDERS = 1021;
    public static final short ST_PORTFOLIO = 1022;
    public static final short ST_AUTO_BORROW = 1023;
    public static final short ST_ADHOC_REPORT = 1024;
    public static final short ST_RPT_ADMIN_SRV = 1025;
    public static final short ST_RPT_ADMIN_CLNT = 1026;
    public static final short ST_FOREX_REQ_FOR_QUOTE = 1027;
    public static final short ST_ALERT = 1028;
    public static final short ST_ALLOCATION = 1029;
    public static final short ST_PORTFOLIO_PLUGIN = 1030;
    public static final short ST_COMPLIANCE = 1031;
    public static final short ST_POST_COMPLIANCE = 1032;
    public static final short ST_OMS_POSITION2 = 1033;
    public static final short ST_LOAD_BALANCER = 1034;
    public static final short ST_BANDWIDTH = 1035;
    /*
    * NOTE: Please preserve the range set for type ranges of order execution servers.
    * When adding new free types, please fill in the gaps in these ranges.
    */
    public static final short ST_RENTAZO_COMPLIANCE = 1036;
	public static final short ST_ALERT_NOTIFICATION = 1037;
    public static final short ST_ALGO_CHILD_ORDERS = 1038;
    public static final short ST_RENTAZO_COMPLIANCE_REDIRECT = 1039;
    public static final short ST_RECOMMENDATION = 1040;
    public static final short ST_OE_ROUTER = 1041;
    public static final short ST_TRADER_ACTIONS = 1042;

    /* Feed specific quote server type */
    public static final short ST_SIAC_CQS_QUOTE_1 = 4001;
    public static final short ST_SIAC_CQS_QUOTE_2 = 4002;
    public static final short ST_SIAC_CQS_QUOTE_3 = 4003;
    public static final short ST_SIAC_CTS_QUOTE_2 = 4004;

    /**
     * Feed groups start 20 apart from here on: 4020, 4040 and so on up to 4180. The first group
     * begins at 4001, not 4000.
     */
    public static final short ST_NASDAQ_QUOTE_1 = 4020;

    public static final short ST_TORONTO_QUOTE_1 = 4040;

    public static final short ST_VENTURE_QUOTE_1 = 4060;

    public static final short ST_OTC_QUOTE1 = 4080;

    public static final short ST_CME_BMF_QUOTE = 4100;
    public static final short ST_CME_FUTURE_QUOTE_1 = 4101;
    public static final short ST_CME_FUTURE_QUOTE_2 = 4102;
    public static final short ST_CME_FUTURE_QUOTE_3 = 4103;
    public static final short ST_CME_OPT_SPREAD_QUOTE_1 = 4120;
    public static final short ST_CME_OPT_SPREAD_QUOTE_2 = 4121;
    public static final short ST_CME_OPT_SPREAD_QUOTE_3 = 4122;
    public static final short ST_CME_OPT_SPREAD_QUOTE_4 = 4123;
    public static final short ST_CME_OPT_SPREAD_QUOTE_5 = 4124;
    public static final short ST_CBOE_FUTURE_QUOTE_1 = 4140;
    public static final short ST_BBG_24_HOUR_QUOTE = 4160;
    public static final short ST_BBG_AM_ASIA_QUOTE = 4161;
    public static final short ST_BBG_EMEA_QUOTE = 4162;
    public static final short ST_BBO_ASIA_QUOTE = 4180;

    // ST_quote_types
    public static final short ST_BBO_EMEA_QUOTE = 0x1055;
    /**
     * Quote types are short, unlike the int types below. Passed to a Map<Short, String> they box
     * to Short and can match its keys. All values here fit in 16 bits, for example 0x1068 = 4200.
     */
    public static final short ST_GL_QUOTE = 0x1068;
    public static final short ST_EUREX_GL_QUOTE = 0x1069;
    public static final short ST_ICE_GL_QUOTE = 0x106A;
    public static final short ST_INDEX_QUOTE_1 = 0x107C;
    public static final short ST_RUSSELL_INDEX_QUOTE = 0x107D;
    public static final short ST_NASDAQ_GIDS_QUOTE_1 = 0x107E;
    public static final short ST_OPRA_INDEX_QUOTE_1 = 0x107F;
    public static final short ST_CALCULATED_INDEX_QUOTE_1 = 0x1080;
    public static final short ST_INDEX_QUOTE_2 = 0x1081;
    public static final short ST_FOREX_QUOTE_1 = 0x1086;
    public static final short ST_LME_QUOTE_1 = 0x108B;
    public static final short ST_JPMTR_QUOTE_1 = 0x1090;
    public static final short ST_L1_OPRA_QUOTE_1 = 0x1095;
    public static final short ST_L1_OPRA_QUOTE_2 = 0x1096;
    public static final short ST_L1_OPRA_QUOTE_3 = 0x1097;
    public static final short ST_L1_OPRA_QUOTE_4 = 0x1098;
    // Other ST_QuoteTypes
    public static final int ST_BOND_TICKET = 0x10CC;
    /**
     * 0x92 is the same number as FEAT_SYMPHONY and lies in the feature-id range rather than the
     * 0x10xx range of its neighbours. A comparison against a feature id or a type code will match
     * either way.
     */
    public static final int SYMPHONY = 0x92;
    public static final int ST_CUST_INTERFACE_HTML = 0x10D6;
    public static final int ST_CUSTOMER_FIELDS_HTML = 0x10D7;
    /**
     * This is not TPP_SERVICE (0xB8) below. The two names share a stem but carry different numbers
     * in different sets.
     */
    public static final int ST_TPP_SERVICE = 0x10D8;
    public static final int ST_BLOOMBERG_SAPI = 0x10D9;

    // Server types
    public static final String[] MdServerDescriptions = {
             "invalid_0", //						0
             "invalid_1", //						1
             "invalid_2", //						2
             "invalid_3", //						3
             "invalid_4", //						4
             "invalid_5", //						5
             "invalid_6", //						6
             "invalid_7", //						7
             "invalid_8", //						8
             "invalid_9", //						9
             "Auth", //					0xa	10
             "Router", //				0xb	11
             "Quote", //					0xc	12
             "News", //					0xd	13
             "Price", //					0xe	14
             "History", //				0xf	15
             "Intraday", //				10	16
             "OE", //					11	17
             "Field", //				12	18
             "Filter", //				13	19
             "HistField", //				14	20
             "Remote", //				15	21
             "Master", //				16	22
             "Stats", //					17	23
             "DOB", //					18	24
             "OptChain", //				19	25
             "invalid_26", //			1a	26
             "RevFilter", //				1b	27
             "OptQuote", //				1c	28
             "EconInd", //				1d	29
             "ReutersEconInd", //		1e	30
             "ServiceContainer", //		1f	31
             "OrderImbalance", //		20	32
             "MdField", //				21	33
             "Framework", //				22	34
             "Ragent", //				23	35
             "MulticastMultiplex", //	24	36
             "Translation", //			25	37
             "Replication", //			26	38
             "OptChainSeries", //		27	39
             "DOBInt", //				28	40
             "AdminRemote", //			29	41
             "Admin", //					2A	42
             "ReqLoadTest", //			2B	43
             "UpdateLoadTest", //		2C	44
             "JsfClient", //				2D	45
             "JsfClientSlector", //		2E	46
             "OptChain2", //				2f	47
             "OptQuote2", //				30	48
             "ReverseFilter", //			31	49
             "FundamentalQuote", //		32	50
             "TeeSelector", //			33	51
             "DomDOB2", //				34	52
             "DomDOB3", //				35	53
             "DomDOB4", //				36	54
             "DomDOB5", //				37	55
             "DomDOB6", //				38	56
             "DomDOB7", //				39	57
             "DomDOB8", //				3a	58
             "OptChain3", //				3b	59
             "OptChain4", //				3c	60
             "OptChain5", //				3d	61
             "OptChain6", //				3e	62
             "OptChain7", //				3f	63
             "OptChain8", //				40	64
             "TimeZone", //				41	65
             "CorpAction", //			42	66
             "TickInc", //				43	67
             "Update", //				44	68
             "SequenceGap", //			45	69
             "ForExQuote", //			46	70
             "InstallUpdate", //			47	71
             "FundDataParser", //		48	72
             "DOBCanadian", //			49	73
             "BloombeergDesktop", //		4A	74
             "OptionRouter", //			4B	75
             "DOBNonSplit", //			4C	76
             "FutureOptChain", //		4D	77
             "IntlEquityOptChain", //	4E	78
             "Block Print", //			4F	79
             "Auth-Secure", //			50	80
             "Mobile Router", //			51	81
             "PriceToSQL", //			52	82
             "CustomerFieldData", //		53	83
             "Router/CSFPair#1", //		54	84
             "Router/CSFPair#2", //		55	85
             "Router/CSFPair#3", //		56	86
             "Router/CSFPair#4", //		57	87
             "Router/CSFPair#5", //		58	88
             "Router/CSFPair#6", //		59	89
             "Router/CSFPair#7", //		5A	90
             "Router/CSFPair#8", //		5B	91
             "Router/CSFPair#9", //		5C	92
             "Router/CSFPair#10", //		5D	93
             "CustomFieldsDataClient", //5E	94
             "History1", //				5F	95
             "History2", //				60	96
             "History3", //				61	97
             "History4", //				62	98
             "History5", //				63	99
             "History6", //				64	100
             "History7", //				65	101
             "History8", //				66	102
             "HistoryRouter", //			67	103
             "GimSync", //				68	104
             "LMEActive", //				69	105
             "DBookAtBest", //			6a	106
             "HistField1", //			6b	107
             "HistField2", //			6c	108
             "HistField3", //			6d	109
             "HistField4", //			6e	110
             "HistField5", //			6f	111
             "HistField6", //			70	112
             "HistField7", //			71	113
             "HistField8", //			72	114
             "HistField9", //			73	115
             "HistField1-", //			74	116
             "TranslationLookup", //		75	117
             "GimIndependent", //		76	118
             "119", //					77	119
             "120", //					78	120
             "121", //					79	121
             "122", //					7a	122
             "123", //					7b	123
             "124", //					7c	124
             "125", //					7d	125
             "OptChain9", //				7e	126
             "OptChain10", //			7f	127
             "OptChain11", //			80	128
             "OptChain12", //			81	129
             "SettingsServerBridge", //	82	130
             "TranslationPopulator", //	83	131
             "TranslationWriter", //		84	132
             "TranslationScribe", //		85	133
             "TranslationCurator", //	86	134
             "PassThrough", //			87	135
             "DomDobRouter", //			88	136
             "IndexCalculator", //		89	137
             "MetricsBridge", //			8A	138
             "OptChain13", //			8B	139
             "OptChain14", //			8C	140
             "OptChain15", //			8D	141
             "OptChain16", //			8E 	142
             "GimFeed", //				8F	143
             "NagiosBroker", //			90	144
             "ST_INTL_FUT_DOB", //		91	145
             "UserDefined Spreads", //	92	146
             "MD Microservice - general", //	 93	147
             "History Backup (Corporate Actions)", //94 148
             "149", //					95	149
             "150", //					96	150
	         "DOB CBOE Futures", //		97	151
    		 "DOB CME Futures", //		98  152
    		 "DOB CME Options", //		99  153
    		 "DOB LME", //				9A 	154
    		 "DOB UK International Futures", //	9B 	155
    		 "DOB HK International Futures", //	9C 	156
    		 "DOB Americas Futures", //	9D 	157
    		 "DOB UK International Equities", //	9E 	158
    		 "DOB HK International Equities", //	9F 	159
    		 "DOB Americas Equities", //	A0 	160
	    	 "DOB OTC", //				A1 	161
    		 "LME BP Quote", //			A2 	162
    		 "CustomerFields Bridge" 	//  A3 	163
        };

    // Client types
    public static final String[] ClientDescriptions = {
        "FirstAlert",
        "IdeaLink",
        "AdminClient",
        "RemoteServer",
        "Test",
        "StatsClient"
    };

    // OEServer types
    public static final String[] OeServerDescriptions = {
        "OeRouter",                 // ST_TYPE_OE_ROUTER    0x400
        "OeAdmin",                  // ST_TYPE_OE_ADMIN     0x401
        "AdhocServer",              // ST_Type_Adhoc        0x402
        "Position",                 // OEsrvPosition        0x403
        "UserField",                // OEsrvUserField       0x404
        "Destination",              // ST_Type_Dest         0x405
        "FixIn",                    // OEsrvFixIn           0x406
        "SigTempo",                 // OEsrvSigt            0x407
        "TMS",                      // OEsrvTms             0x408
        "WSDL",                     // OEsrvWsdl            0x409
        "RTSSB",                    // OEsrvRtssb           0x40A
        "IOI",                      // OEsrvIOI             0x40B
        "invalid_1012",             // invalid_0x40C
        "Analytic",                 // OEsrvAnalytic        0x40D
        "Witness",                  // OEsrvWitness         0x40E
        "Partner1",                 // OEsrvPartner1        0x40F
        "Partner2",                 // OEsrvPartner2        0x410
        "OrderLog",                 // OEsrvOrderLog        0x411
        "SSA",                      // ST_Type_Ssa          0x412
        "Strategy",                 // ST_Type_Strategy     0x413
        "Order Based",              // ST_Type_Orders       0x414
        "Pending",                  // ST_Type_Pending      0x415
        "Portfolio",                // ST_Type_Portfolio    0x416
        "Autoborrow",               // ST_Type_Autoborrow   0x417
        "AdhocReporter",            // ST_Type_Adhoc2       0x418
        "AdminService",             // OEsrvAdminService    0x419
        "AdminClient",              // OEsrvAdminClient     0x41A
        "ForExRFQ",                 // OEsrvForExRFQ        0x41B
        "Alert",                    // OEsrvAlert           0x41C
        "Allocation",               // OEsrvAllocation      0x41D
        "PortfolioPlugin",          // OEsrvPortfolioPlugin 0x41E
        "SACCompliance",            // OEsrvSACCompliance   0x41F
        "SACPostCompliance",        // OEsrvSACPostCompliance   0x420
        "OMS-Position2",            // OEsrvPosition2       0x421
        "LoadBalancer",             // OEsrvLoadBalancer    0x422
        "Bandwidth",                // OEsrvBandwidth       0x423
        "RentazoCompliance",        // OEsrvRentazoCompliance 0x424
        "AlertNotification",        // OEsrvAlertNotification 0x425
        "AlgoChildOrders",           // 0x426
        "RentazoComplianceRedirect", // OEsrvRentazoComplianceRedirect 0x427
        "Recommendation",            // 0x428
        "OERouter"                   // alt name for ST_TYPE_OE_ROUTER 0x429
    };
    
    /**
     * The arrays above are read by type number, so an entry's position is its code and must not
     * move. MdServerDescriptions[0xA3] is "CustomerFields Bridge". OeServerDescriptions starts at
     * 0x400, so 0x40D maps to index 13, "Analytic". An index past either array's end throws
     * ArrayIndexOutOfBoundsException. Map keys are Short. A get with an int argument autoboxes to
     * Integer, and Short.equals never matches an Integer. Pass short values such as the ST_ quote
     * constants.
     */
    private static final Map<Short, String> MdQuoteDescriptions = new HashMap<Short, String>();

    /**
     * Feature values are sequential ids, not bit masks. FEAT_COMBO (0x3) equals FEAT_ALERTS |
     * FEAT_CHART (0x1 | 0x2), so ORing ids together gives a different id, not a combination.
     */
    public static final int FEAT_ALERTS              = 0x0001;
    public static final int FEAT_CHART               = 0x0002;
    public static final int FEAT_COMBO               = 0x0003;
    public static final int FEAT_FILTER              = 0x0004;
    public static final int FEAT_MONTAGE             = 0x0005;
    public static final int FEAT_NEWS                = 0x0006;
    public static final int FEAT_OPTIONS             = 0x0007;
    public static final int FEAT_ORDERS              = 0x0008;
    public static final int FEAT_ACCOUNT             = 0x0009;
    public static final int FEAT_ORDERMONTAGE        = 0x000a;
    public static final int FEAT_QUICKQUOTE          = 0x000b;
    public static final int FEAT_QUOTEWATCH          = 0x000c;
    public static final int FEAT_REVERSEFILTER       = 0x000d;
    public static final int FEAT_TIMEANDQUOTES       = 0x000e;
    public static final int FEAT_TICKERTAPE          = 0x000f;
    public static final int FEAT_WSS_NEWS            = 0x0010;
    public static final int FEAT_FILTER_ACTIONS      = 0x0011;
    public static final int FEAT_ORDER_ENTRY_ACTIONS = 0x0012;
    public static final int FEAT_ACCOUNT_ACTIONS     = 0x0013;
    public static final int FEAT_FILTER_EXPORT_ABILITY=0x0014;
    public static final int FEAT_SACTARGET_MANAGEMENT= 0x0015;
    public static final int FEAT_BROWSER = 0x0016;
    public static final int FEAT_BASKET = 0x0017;
    public static final int FEAT_ELOCAL_FOREX = 0x0018;
    public static final int FEAT_ELOCAL_FUTURES = 0x0019;
    /**
     * 0x1A is skipped between FEAT_ELOCAL_FUTURES and this id.
     */
    public static final int FEAT_REDI_TICKET = 0x001B;
    public static final int FEAT_SLICING = 0x001C;
    public static final int FEAT_OPTION_TICKET = 0x001D;
    public static final int FEAT_ORDER_FILE_PROCESSING = 0x001E;
    /**
     * 0x1F is skipped before this id.
     */
    public static final int FEAT_TARGET_MANAGEMENT = 0x0020;
    public static final int FEAT_HAZY_ACCOUNT   =   0x0021;
    public static final int FEAT_PASSTHROUGH_STRATEGYSERVER = 0x0022;
    public static final int FEAT_ALLOCATION_BUNCHING = 0x0023;
    public static final int FEAT_ECONOMIC_INDICATOR = 0x0024;
    public static final int FEAT_CONTINGENT_ORDER_STRATEGY = 0x0025;
    public static final int FEAT_CLOSE_ALL_POSITIONS = 0x0026;
    public static final int FEAT_POSITIONS   = 0x0027;
    public static final int FEAT_RISK_CONTROL = 0x0028;
    public static final int FEAT_JPMTAO_BROWSER = 0x0029;
    /**
     * 0x2A is skipped before this id.
     */
    public static final int FEAT_SIG_TEMPO = 0x002B;
    public static final int FEAT_CURRENCY_IDSOURCE_EDIT = 0x002C;
    public static final int FEAT_ACCOUNT_PLUS = 0x002D;
    public static final int FEAT_OATS_PHASE_III = 0x002E;
    public static final int FEAT_BLOCK_TRADE_ANALYZER = 0x002F;
    public static final int FEAT_BUNDLED_ORDER_PLUGIN = 0x0030;
    public static final int FEAT_AGGREGATION_GROUP_PLUGIN = 0x0031;
    public static final int FEAT_OPTION_STRATEGIES = 0x0032;
    public static final int FEAT_IOI = 0x0033;
    /**
     * The trailing comment is the only description of any feature id in this class.
     */
    public static final int FEAT_AG_KEY = 0x0034;  //Enable aggregation group key.
    public static final int FEAT_DASH_TWO   =   0x0035;
    /**
     * This constant has no FEAT_ prefix but belongs to the same numbering as its neighbours. A
     * search by prefix misses it, as it does the later unprefixed ids.
     */
    public static final int SWITCH_MARKET_DATA_SERVER_KEY    = 0x0036;
    public static final int FEAT_JANE_STREET_ORDER_TICKET = 0x0037;
    public static final int FEAT_NO_MARKET_DATA = 0x0038;
    public static final int FEAT_PAIRS_TRADING = 0x0039;
    public static final int FEAT_HELP_DOCUMENTATION = 0x003a;
    /**
     * Unprefixed ids also run from here through 0x3c.
     */
    public static final int AGGREGATION_GROUPS_BUY_COVER = 0x003b;
    public static final int ANALYZE_ORDER = 0x003c;
    public static final int FEAT_SYMBOL_LOOKUP = 0x003d;
    public static final int FEAT_AUTO_BORROW = 0x003e;
    public static final int FEAT_TARGET_CREATE_PLUGIN = 0x003f;
    public static final int FEAT_JPM_FO_DISCLAIMERS = 0x0040;
    public static final int FEAT_ALLOCATION_PROMPT = 0x0041;
    public static final int FEAT_FX_TRADING = 0x0042;
    public static final int FEAT_CHANGE_ORDER_FROM_TICKET = 0x0043;
    public static final int FEAT_MOD_CREATE_UNAME_REF_STRAT_REF = 0x0044;
    public static final int FEAT_ALLOW_STATUS_NAME_CHANGE = 0x0045;
    public static final int FEAT_AGGREGATION_GROUP_SHORTABLE_QUANTITY = 0x0046;
    public static final int FEAT_LOAD_OTHER_USERS_SETTINGS = 0x0047;
    public static final int FEAT_ENABLE_FEATURES = 0x0048;
    public static final int FEAT_ALLOW_CUSTOM_TARGET_FIELDS = 0x0049;
    public static final int FEAT_ALLOW_ORDERS_HOLDING = 0x004a;
    public static final int FEAT_SHORT_LOCATE_IN_DONE_AWAY = 0x004b;
    public static final int FEAT_AGGREGATION_GROUP_REVERSE_FLAT_PROMPT = 0x004c;
    public static final int FEAT_OESERVER_EASY_TO_BORROW_STATUS = 0x004d;
    public static final int FEAT_DISABLE_TARGET_CREATION = 0x004e;
    public static final int FEAT_DISABLE_TARGET_MODIFY = 0x004f;
    public static final int FEAT_FORCE_TM_TO_LOCATE_BY_ROW = 0x0050;
    public static final int FEAT_AB_MULTIPLE_CURRENCY = 0x0051;
    public static final int FEAT_REOPEN_COMPLETED_TARGET = 0x0052;
    public static final int FEAT_AUTO_BORROW_HIDE_RATE = 0x0053;
    public static final int FEAT_USE_BLOOMBERG_DESKTOP = 0x0054;
    public static final int FEAT_AB_ALLOC_NOTES = 0x0055;
    public static final int FEAT_AB_ALLOC_METHOD = 0x0056;
    public static final int FEAT_FUTURE_SPREADS = 0x0057;
    public static final int FEAT_COMPANY_BUYPOWER = 0x0058;
    public static final int FEAT_OCO_BRACKETED = 0x0059;
    public static final int FEAT_FX_PRICING = 0x005a;
    public static final int FEAT_FOP_PERSIST = 0x005b;
    public static final int FEAT_TAKE_OWNERSHIP = 0x005c;
    public static final int FEAT_RELEASE_OWNERSHIP = 0x005d;
    public static final int FEAT_AB_SHOW_PAYREP = 0x005e;
    public static final int FEAT_AB_SEND_TO_IAP = 0x005f;
    
    /**
     * The sequence continues without a gap from 0x5f above.
     */
    public static final int FEAT_AB_FUTURES_AVG_PRICING_ON_GIVEUP_ACCTS = 0x0060;
    public static final int FEAT_TARGET_EXPIRE_GTC_GTD = 0x0061;
    public static final int FEAT_ALLOW_ALGO_ALERTS = 0x0062;
    public static final int FEAT_TARGET_PLUGIN = 0x0063;
    public static final int FEAT_DEPTH_TRADING = 0x0064;
    public static final int FEAT_AGG_MAX_LONG_QUANTITY = 0x0065;
    public static final int FEAT_EXTERNAL_NOTES = 0x0066;
    public static final int FEAT_SUB_ACCOUNT = 0x0067;
    public static final int FEAT_MULTI_LEG_SPREAD = 0x0068;
    public static final int FEAT_RECONCILIATION_REVIEW = 0x0069;
    public static final int FEAT_AGGREGATION_GROUP_AUTO_CHANGE_SIDE = 0x006a;
    public static final int FEAT_AGGREGATION_GROUP_SHORTABLE_QTY_AUTO = 0x006b;
    public static final int FEAT_NOT_LOGGED_IN_ALERTING = 0x006c;
    public static final int FEAT_BLANK_OUT_ACCOUNT_COMBO = 0x006d;
    public static final int FEAT_JPMS_ANALYTICS = 0x006e;
    public static final int FEAT_AGGREGATION_GROUP_SHORTABLE_QTY_RESERVE = 0x006f;
    public static final int FEAT_WORLDCLOCK = 0x0070;
    public static final int FEAT_ENTER_SENDS_ORDER = 0x0071;
    public static final int FEAT_SUPERVISOR = 0x0072;
    public static final int FEAT_REQUIRE_CUSTOM_TEXT_1 = 0x0073;
    public static final int FEAT_MOBILE_TPASS_TICKET = 0x0074;
    public static final int FEAT_MOBILE = 0x0075;
    public static final int FEAT_EXECUTION_TRACKING = 0x0076;
    public static final int FEAT_EXCEL = 0x0077;
    public static final int FEAT_MOBILE_CANCEL_ORDER = 0x0078;
    public static final int FEAT_TARGET_CREATE_FROM_TICKET = 0x0079;
    public static final int FEAT_AUM_SPLIT_ORDER = 0x007a;
    public static final int FEAT_TARGET_SPREADS_TRADING = 0x007b;
    public static final int FEAT_LME = 0x007c;
    public static final int FEAT_PING_TEST = 0x007d;
    public static final int FEAT_JMX_ADMIN = 0x007e;
    public static final int FEAT_AT_BEST = 0x007f;
    public static final int FEAT_SOD_RECON = 0x0080;
    public static final int FEAT_ORDER_UPDATE = 0x0081;
    public static final int FEAT_FX_CHARTS = 0x0082;
    public static final int FEAT_BLOCKPRINT = 0x0083;
    public static final int FEAT_TARGET_DEST_FILTER = 0x0084;
    public static final int FEAT_PERF_BENCHMARK_CHART = 0x0085;
    public static final int FEAT_DISABLE_BUNCH = 0x0086;
    public static final int FEAT_DISABLE_BUNCH_ALL = 0x0087;
    public static final int FEAT_DISABLE_BUNCH_ALL_BY_TARGET_ID = 0x0088;
    public static final int FEAT_DISABLE_REPORTS = 0x0089;
    public static final int FEAT_TARGET_MERGING = 0x008A;
    public static final int FEAT_TM_TASKS = 0x008B;
    public static final int FEAT_TM_MLS_CHILD = 0x008C;
    public static final int FEAT_BBG_OPTIONS_MD = 0x008D;
    public static final int FEAT_ENABLE_DEBUG_WINDOW = 0x008E;
    public static final int FEAT_BASKET2 = 0x008F;
	/**
	 * From here some lines are tab-indented. The values still continue one by one from 0x8F.
	 */
	public static final int FEAT_USER_DEFINED_SPREADS = 0x0090;
	public static final int FEAT_BOND_TICKET = 0x0091;
	public static final int FEAT_SYMPHONY = 0x0092;
	public static final int FEAT_PAIRS_TRADING_LEGACY = 0x0093;
    public static final int FEAT_CHANGE_OE_USER = 0x0094;
	public static final int FEAT_USE_SETTINGS_SERVER = 0x0095;
	public static final int FEAT_EDIT_SHORTABLE_QTY = 0x0096;
    public static final int FEAT_ALLOW_OILSHARES_SPREAD_TYPE = 0x0097;
    public static final int FEAT_CHINESE_DATA_COLLECTION = 0x0098;
    public static final int FEAT_JPM_LOCATE = 0x0099;
	public static final int FEAT_CUSTOMER_FIELDS = 0x009A;
	public static final int FEAT_EDIT_CUSTOMER_FIELDS = 0x009B;
	public static final int FEAT_QA_AUTOMATION_TEST_HOOKS = 0x009C;
    public static final int FEAT_PAIRS_TRADING_MULTI_ACCOUNT = 0x009D;
    public static final int FEAT_ENABLE_FX_FWD = 0x009E;
    public static final int FEAT_ENABLE_FX_SWAP = 0x009F;
    public static final int FEAT_ALLOW_US_BASIS_SPREAD_TYPE = 0x00A0;
    public static final int FEAT_USE_CUSTOMER_RULES_SERVICE = 0x00A1;
    public static final int FEAT_ENABLE_FX_NDF = 0x00A2;
    public static final int FEAT_CIHTML_WINDOW = 0x00A3;
    
    /**
     * The sequence continues without a gap from 0xA3 above.
     */
    public static final int FEAT_RENTAZO_ONLY_URL_CONFIG = 0x00A4;
    public static final int FEAT_METRICS_SEND_AUTOMATIC = 0x00A5;
    public static final int FEAT_ENABLE_FX_ESP = 0x00A6;
    public static final int FEAT_ENABLE_FX_RFS = 0x00A7;
    public static final int FEAT_ENABLE_FX_LMTORDERS = 0x00A8;
    /**
     * FX_NDS and the PRECIOUS_METALS ids use no FEAT_ prefix.
     */
    public static final int FX_NDS = 0x00A9;
    public static final int PRECIOUS_METALS = 0x00AA;
    /**
     * 0xAB is skipped, so this id is 0xAA + 2.
     */
    public static final int PRECIOUS_METALS_FWD = 0x00AC;
    public static final int PRECIOUS_METALS_SWAP = 0x00AD;
    public static final int PRECIOUS_METALS_ORDERS = 0x00AE;
	public static final int FEAT_MLS_HTML_WINDOW = 0x00AF;
    public static final int FEAT_ENFORCE_USER_SECURITY_DOLLARS_HARD_LIMIT = 0x00B0;
    public static final int FX_ALGOS = 0x00B1;
    public static final int MOBILE_ALGOS = 0x00B2;
    public static final int FEAT_TIMEANDQUOTES_GROUP = 0x00B3;
    /**
     * 0xB4 and 0xB5 are skipped before this id.
     */
    public static final int WHEEL_ROUND_ROBIN = 0x00B6;
    public static final int MLS_OPTIONS = 0x00B7;
    public static final int TPP_SERVICE = 0x00B8;
    public static final int FEAT_OPEN_ECO_SYSTEM = 0x00B9;
    public static final int MAKER_CHECKER_MAILER = 0x00BA;
    public static final int BASE_METALS = 0x00BB;
    public static final int PING_FEDERATE = 0x00BC;
    public static final int REFID_MANDATORY = 0x00BD;
    /**
     * 0xBF is declared before 0xBE. Ids here are not in declaration order, so look for a free
     * value across the whole list, not just at the end.
     */
    public static final int FEAT_CLEAR_BROKER = 0x00BF;
    public static final int FEAT_NO_JXBROWSER = 0x00BE;
    /**
     * 0X with a capital X is the same hex prefix as 0x in Java, so this is 192. 0xC1 and 0xC2 are
     * skipped after it.
     */
    public static final int HTML_ENHANCED_VALIDATION_OPT_OUT = 0X00C0;
    /**
     * 0xC3 and 0xC4 here are followed by 0xC9, 0xCC and 0xCD. 0xC5 to 0xC8, 0xCA and 0xCB are
     * absent.
     */
    public static final int FEAT_MLS_YIELD_JPM = 0X00C3;
    public static final int FEAT_MLS_YIELD_BLUECREST = 0X00C4;
    public static final int HTML_QUICKQUOTE = 0X00C9;
    public static final int FEAT_JPM_OPTION_PRICER = 0X00CC;
    public static final int HTML_NEWS = 0X00CD;
    /**
     * 0xD1 is declared before 0xCE, 0xCF and 0xD0, and 0xD2 comes last. Order by value is 0xCD,
     * 0xCE, 0xCF, 0xD0, 0xD1, 0xD2.
     */
    public static final int FEAT_DISPLAY_INACTIVE_DESTINATIONS = 0X00D1;
    public static final int MOBILE_PMS = 0X00CE;
    public static final int MOBILE_PMS_ONLY = 0X00CF;
    public static final int MOBILE_LEGACY_PMS_POSITIONS = 0X00D0;
    public static final int MOBILE_MULTI_PMS_COMPANY = 0X00D2;
    
    /**
     * Login tokens are small ints. They live in a separate set from the feature ids, so
     * LOGIN_START (1) equals FEAT_ALERTS (1) without meaning the same thing. LOGIN_START and
     * LOGIN_STOP bracket the tokens 2 to 14 declared between them.
     */
    public static final int LOGIN_START        = 1;
    public static final int ERROR_CODE         =	2;
    public static final int USERID             =	3;
    public static final int USERNAME           =	4;
    public static final int LOGIN_TYPE         =	5;
    public static final int SUB_TYPE         =	6;
    public static final int DOMAINID           =	7;
    public static final int DOMAINNAME         =	8;
    public static final int USERFLAGS          =	9;
    /**
     * The expiry date is carried as three tokens, 10 for year, 11 for month and 12 for day, not as
     * one value.
     */
    public static final int EXPIRE_DATE_YEAR   =   10;
    public static final int EXPIRE_DATE_MONTH  =   11;
    public static final int EXPIRE_DATE_DAY    =   12;
    public static final int HEARTBEAT_INTERVAL =   13;
    /**
     * USERRIGHTS (14) is the last token before LOGIN_STOP (15).
     */
    public static final int USERRIGHTS         =   14;
    public static final int LOGIN_STOP         =   15;

    /**
     * User tokens jump from 15 to 44. The numbers 16 to 43 are not defined in this class.
     */
    public static final int USERFILTERS 		= 	44;
    /**
     * USER_FEATURES (45) is a token number. The FEAT_ values above are a different set of numbers.
     */
    public static final int USER_FEATURES       =	45;
    public static final int SYMBOL_SUB_LIMIT    =	46;
    public static final int USERCOMPANIES       =	47;
    public static final int LICENSEAGREEMENT    =	48;
    
    /**
     * Tokens jump again, from 48 to 545.
     */
    public static final int USER_VALID_OE_PORTS      =	545;
	/**
	 * 547 is not defined here. The next token is 548.
	 */
	public static final int USER_SECURE_DATA_COMPLETE =	546;
    public static final int USER_REQUIRE_2_FACTOR_AUTH = 548;
    /**
     * This starts a block from 1025 to 1029, declared before 562 to 565 below.
     */
    public static final int USER_SAC_WHITE_LIST_RESTRICTED = 1025;
    public static final int USER_OE_SHARED_LOGIN = 1026;
    public static final int USER_CITRIX_ALLOWED_LOGIN = 1027;
    public static final int USER_OVERRIDE_MULTIPLE_LOGIN_CHECK = 1028;
    public static final int USER_SECONDARY_LOGIN_TOKEN = 1029;
    /**
     * 562 is declared after 1029, so token values here are not ascending by position. Check the
     * whole list before picking a new number.
     */
    public static final int USER_OE_SYSTEM_NAME = 562;
    /**
     * PF_CLIENT_ID, PF_CLIENT_SECRET and PF_URL are token numbers 563 to 565, not the values they
     * name.
     */
    public static final int PF_CLIENT_ID = 563;
    public static final int PF_CLIENT_SECRET = 564;
    public static final int PF_URL = 565;

    /**
     * SECCOD
     */
    public static final int PF_VALIDATOR_ID = 566;

    /**
     * atm id
     */
    public static final int PF_ATM_ID = 567;

    /**
     * environment id
     */
    public static final int PF_ENVIRONMENT = 568;

    /**
     * SIC;Segment Order Server;Segment;Trade Account IDs (,separated);
     */
    public static final int PF_SCOPE = 572;

    /**
     * JWT - for ping federate auth
     */
    public static final short SUB_GET_JWT_FROM_PING_FEDERATE = 989;

    /**
     * Service constants
     */
    public static final int NumberOfServices = 1;
    /**
     * The service ids run from 1 to 12 with no gaps, continuing from NumberOfServices.
     */
    public static final int ServiceStart         = 2;
    public static final int ServiceStop         = 3;
    public static final int ServiceType         = 4;
    public static final int Service             = 5;
    public static final int ServiceName         = 6;
    public static final int ServicePriority     = 7;
    public static final int ServiceClass     = 8;
    public static final int ServiceIpAddress    = 9;
    public static final int ServicePort         = 10;
    public static final int ServiceConnectionTimeout = 11;
    public static final int ServiceReconnectDelay = 12;
    
    /**
     * Exchange Status
     */
    public static final int EXCHANGE_OPEN_TIME = 200;
    public static final int EXCHANGE_CLOSE_TIME = 201;
    public static final int EXCHANGE_HOLIDAY_START = 202;
    public static final int EXCHANGE_HOLIDAY = 203;
    public static final int EXCHANGE_HOLIDAY_STOP = 204;
    public static final int EXCHANGE_LEVEL_START = 205;
    public static final int EXCHANGE_ID_LEVEL = 206;      // Also used in SymbolList messages
    public static final int EXCHANGE_LEVEL_STOP = 207;
    public static final int EXCHANGE_LOCAL_OPEN_TIME = 208;
    public static final int EXCHANGE_LOCAL_CLOSE_TIME = 209;
    /**
     * EXCHANGE_REGION is 801, outside 200 to 209. The exchange ids therefore do not form one
     * contiguous range, and no other id here uses 801.
     */
    public static final int EXCHANGE_REGION = 801;

    /**
     * Admin Info
     */
    public static final int ADMIN_START         = 210;
    public static final int ADMIN_STOP         = 211;
    public static final int ADMIN_NAME         = 212;
    public static final int ADMIN_DOMAIN     = 213;
    public static final int ADMIN_ADDR         = 214;
    public static final int ADMIN_PORT         = 215;
    public static final int ADMIN_BUILDTIME = 216;
    public static final int ADMIN_VERSION     = 217;
    public static final int ADMIN_STARTTIME = 218;
    public static final int ADMIN_SERVERTYPE = 219;

    /**
     * UserList Services
     */
    public static final int USERLIST_START         = 221;
    public static final int USERLIST_STOP         = 222;
    public static final int USER_ENCODE_START     = 223;
    public static final int USER_ENCODE_STOP     = 224;
    public static final int USERLIST_SUBID     = 225;
    public static final int USERLIST_SUBTYPE     = 226;
    public static final int USERLIST_NAME         = 227;
    public static final int USERLIST_DOMAIN     = 228;
    public static final int USERLIST_SYMBOLS     = 229;
    // 230 is kbytes per secon - deprecated
    public static final int USERLIST_KBPS         = 231;
    public static final int USERLIST_QBYTES     = 232;
    public static final int USERLIST_REQSPS     = 233;
    public static final int USERLIST_VERSION     = 234;
    public static final int USERLIST_TYPE         = 235;
    
    /**
     * These three ids, 236 to 238, follow the UserList ids directly.
     */
    public static final int RM_SERVER_ENCODE_STOP = 236;
    public static final int RM_USER_ENCODE_START = 237;
    public static final int RM_USER_ENCODE_STOP = 238;

    /**
     * ServiceList Services
     */
    public static final int SERVICELIST_START         = 241;
    public static final int SERVICELIST_STOP         = 242;
    public static final int SERVICE_ENCODE_START     = 243;
    public static final int SERVICE_ENCODE_STOP     = 244;
    public static final int SERVICELIST_TYPE     = 245;
    public static final int SERVICELIST_NAME     = 246;
    public static final int SERVICELIST_DOMAIN     = 247;
    public static final int SERVICELIST_RESPFAST     = 248;
    public static final int SERVICELIST_RESPSLOW     = 249;
    public static final int SERVICELIST_RESPTIME     = 250;
    public static final int SERVICELIST_KBPS         = 251;
    public static final int SERVICELIST_TICKSPS         = 252;
    public static final int SERVICELIST_REQSPS         = 253;
    public static final int SERVICELIST_SERVICE_ID     = 254;
    public static final int SERVICELIST_SERVICE_REGION     = 255;
    

    /**
    * ServerInfoLists
    */
    public static final int ADMINSTATS_MAXREQBYTES     = 257;
    public static final int ADMINSTATS_MAXSNDBYTES     = 258;

    /**
     * UserDetailList Services
     */
    public static final int USERDETAIL_START         = 261;
    public static final int USERDETAIL_STOP         = 262;
    public static final int USERDETAIL_IPADDR         = 263;
    public static final int USERDETAIL_PORT         = 264;
    public static final int USERDETAIL_DOMAIN         = 265;
    public static final int USERDETAIL_NAME         = 266;
    public static final int USERDETAIL_UPTIME         = 267;
    public static final int USERDETAIL_KBPS         = 268;
    public static final int USERDETAIL_TICKSPS         = 269;
    public static final int USERDETAIL_TICKQUESIZE     = 270;
    public static final int USERDETAIL_TICKQUEBYTES = 271;
    public static final int USERDETAIL_RESPQUESIZE     = 272;
    public static final int USERDETAIL_RESPQUEBYTES = 273;
    public static final int USERDETAIL_SYMBOLS         = 274;
    public static final int USERDETAIL_MARKETMAKERS = 275;
    public static final int USERDETAIL_FILTERS         = 276;
    public static final int USERDETAIL_NEWS         = 277;
    public static final int USERDETAIL_MAJORVERSION = 278;
    public static final int USERDETAIL_INTERVERSION = 279;
    public static final int USERDETAIL_MINORVERSION = 280;
    public static final int USERDETAIL_PACKETVERSION= 281;
    public static final int USERDETAIL_BUILDVERSION= 282;
    public static final int USERDETAIL_BUILDTYPE= 283;
    public static final int USERDETAIL_USERSUBID= 284;
    public static final int USERDETAIL_SYMBOLLIST_START = 285;
    public static final int USERDETAIL_SYMBOLLIST_STOP = 286;
    public static final int SYMBOL_ENCODE_START = 287;
    public static final int SYMBOL_ENCODE_STOP = 288;
    public static final int USERDETAIL_SYMBOL_EXCHANGE = 289;
    public static final int USERDETAIL_SYMBOL_NAME = 290;
    public static final int USERDETAIL_SYMBOL_CENTER = 291;
    public static final int USERDETAIL_MARKETMAKERLIST_START = 292;
    public static final int USERDETAIL_MARKETMAKERLIST_STOP = 293;
    public static final int MARKETMAKER_ENCODE_START = 294;
    public static final int MARKETMAKER_ENCODE_STOP = 295;
    public static final int USERDETAIL_MARKETMAKER_EXCHANGE = 296;
    public static final int USERDETAIL_MARKETMAKER_NAME = 297;
    public static final int USERDETAIL_MARKETMAKER_CENTER = 298;
    public static final int USERDETAIL_DEPTHOFBOOKLIST_START = 299;
    public static final int USERDETAIL_DEPTHOFBOOKLIST_STOP = 300;
    public static final int DEPTHOFBOOK_ENCODE_START = 301;
    public static final int DEPTHOFBOOK_ENCODE_STOP = 302;
    public static final int USERDETAIL_DEPTHOFBOOK_EXCHANGE = 303;
    public static final int USERDETAIL_DEPTHOFBOOK_NAME = 304;
    public static final int USERDETAIL_DEPTHOFBOOK_CENTER = 305;
    public static final int USERDETAIL_FILTERLIST_START = 306;
    public static final int USERDETAIL_FILTERLIST_STOP = 307;
    public static final int FILTER_ENCODE_START = 308;
    public static final int FILTER_ENCODE_STOP = 309;
    public static final int USERDETAIL_FILTER_SUBID = 310;
    /**
     * EXCHANGE_ENCODE_START and EXCHANGE_ENCODE_STOP follow at 312 and 313, inside the filter ids
     * 306 to 316.
     */
    public static final int USERDETAIL_EXCHANGE_NAME = 311;
    public static final int EXCHANGE_ENCODE_START = 312;
    public static final int EXCHANGE_ENCODE_STOP = 313;
    public static final int USERDETAIL_FILTER_SUBNAME = 314;
    public static final int USERDETAIL_FILTERNAMELIST_START = 315;
    /**
     * The START name is spelled FILTERNAMELIST and this STOP name is spelled FILTERNAME_LIST, so
     * search for both spellings when tracing the pair.
     */
    public static final int USERDETAIL_FILTERNAME_LIST_STOP = 316;
    public static final int USERDETAIL_ORDERIMBALANCELIST_START = 317;
    public static final int USERDETAIL_ORDERIMBALANCELIST_STOP = 318;
    public static final int ORDERIMBALANCE_ENCODE_START = 319;
    public static final int ORDERIMBALANCE_ENCODE_STOP = 320;
    public static final int ORDERIMBALANCE_EXCHANGE = 321;
    public static final int ORDERIMBALANCE_NAME = 322;
    public static final int ORDERIMBALANCE_CENTER = 323;
    public static final int USERDETAIL_HISTFIELDLIST_START = 324;
    public static final int USERDETAIL_HISTFIELDLIST_STOP = 325;
    public static final int HISTFIELD_ENCODE_START = 326;
    public static final int HISTFIELD_ENCODE_STOP = 327;
    public static final int USERDETAIL_HISTFIELD_FIELD_ID = 328;
    public static final int USERDETAIL_HISTFIELD_SYMBOL_NAME = 329;
    public static final int USERDETAIL_CSF_AUTOBYSYMS_START = 330;
    public static final int USERDETAIL_CSF_AUTOBYSYMS_STOP = 331;
    public static final int AUTOBYSYMS_ENCODE_START = 332;
    public static final int AUTOBYSYMS_ENCODE_STOP = 333;
    public static final int AUTOBYSYMS_FIELD_ID = 334;
    public static final int AUTOBYSYMS_DOMAIN_NAME = 335;
    public static final int AUTOBYSYMS_SYMBOL_NAME = 336;
    public static final int AUTOBYSYMS_SYMBOL_EXCHANGE = 337;
    public static final int USERDETAIL_CSF_AUTOBYFIELDS_START = 338;
    /**
     * This STOP name has no CSF_ while its START at 338 does. The same is true of
     * USERDETAIL_AUTOBYUSERFIELDS_STOP at 346.
     */
    public static final int USERDETAIL_AUTOBYFIELDS_STOP = 339;
    public static final int AUTOBYFIELDS_ENCODE_START = 340;
    public static final int AUTOBYFIELDS_ENCODE_STOP = 341;
    public static final int AUTOBYFIELDS_FIELD_ID = 342;
    public static final int AUTOBYFIELDS_DOMAIN_NAME = 343;
    public static final int USERDETAIL_CSF_AUTOBYUSERFIELDS_START = 344;
    /**
     * AUTOBYUSERFIELDS_FIELD_ID at 345 sits between its START at 344 and STOP at 346. This list
     * declares no ENCODE_START or ENCODE_STOP pair.
     */
    public static final int AUTOBYUSERFIELDS_FIELD_ID = 345;
    public static final int USERDETAIL_AUTOBYUSERFIELDS_STOP = 346;

    /**
     * 347 to 350 are also ADMINSTATS_AVEREQBYTES through ADMINSTATS_AVERESTICKS, so these four ids
     * only mean UserDetail fields within a UserDetail message.
     */
    public static final int USERDETAIL_SECONDARY_DESCRIPTION = 347;
    public static final int USERDETAIL_SYMBOL_EXCHANGE_EXT = 348;
    public static final int USERDETAIL_DEPTHOFBOOK_EXCHANGE_EXT = 349;
    public static final int USERDETAIL_ORDERIMBALANCE_EXCHANGE_EXT = 350;
    /**
     * Each UserDetail list gets its count id in the 1300 to 1309 run rather than next to its START
     * and STOP pair. Any new count id must avoid values already used here.
     */
    public static final int USERDETAIL_SYMBOL_LIST_COUNT = 1300;
    public static final int USERDETAIL_DOB_LIST_COUNT = 1301;
    public static final int USERDETAIL_HISTFIELD_COUNT = 1302;
    public static final int USERDETAIL_EXCHANGE_LIST_COUNT = 1303;
    public static final int USERDETAIL_FILTER_NAME_LIST_COUNT = 1304;
    public static final int USERDETAIL_FILTERID_LIST_COUNT = 1305;
    public static final int USERDETAIL_ORDERIMBALANCE_LIST_COUNT = 1306;
    public static final int USERDETAIL_AUTOBYSYM_LIST_COUNT   = 1307;
    public static final int USERDETAIL_AUTOBYFIELD_LIST_COUNT = 1308;
    public static final int USERDETAIL_AUTOBYUSER_LIST_COUNT  = 1309;
    
    /**
     * In the option-best list the count id, 1350, comes before START and STOP. The issuer list
     * below puts its count, 2126, last.
     */
    public static final int USERDETAIL_OPTIONBEST_LIST_COUNT = 1350;
    public static final int USERDETAIL_OPTIONBEST_LIST_START = 1351;
    public static final int USERDETAIL_OPTIONBEST_LIST_STOP = 1352;
    public static final int OPTIONBEST_ENCODE_START = 1353;
    public static final int OPTIONBEST_ENCODE_STOP = 1354;
    public static final int USERDETAIL_OPTIONBEST_NAME = 1355;
    public static final int USERDETAIL_OPTIONBEST_EXCHANGE = 1356;
    public static final int USERDETAIL_OPTIONBEST_CENTER = 1357;
    /**
     * The issuer list uses 2120 to 2126, with the count as the final value.
     */
    public static final int USERDETAIL_ISSUERLIST_START = 2120;
    public static final int USERDETAIL_ISSUERLIST_STOP = 2121;
    public static final int ISSUERLIST_ENCODE_START = 2122;
    public static final int ISSUERLIST_ENCODE_STOP = 2123;
    public static final int USERDETAIL_ISSUERLIST_EXCHANGE = 2124;
    public static final int USERDETAIL_ISSUERLIST_ROOT = 2125;
    public static final int USERDETAIL_ISSUERLIST_COUNT = 2126;
    
    
    /**
     * ServiceDetailList Services
     */
    public static final int SERVICEDETAIL_ENCODE_START     = 321;
    public static final int SERVICEDETAIL_ENCODE_STOP     = 322;
    public static final int SERVICEDETAIL_IPADDR         = 323;
    public static final int SERVICEDETAIL_PORT             = 324;
    public static final int SERVICEDETAIL_DOMAIN         = 325;
    public static final int SERVICEDETAIL_NAME             = 326;
    public static final int SERVICEDETAIL_UPSECONDS     = 329;
    public static final int SERVICEDETAIL_KBYTES         = 330;
    public static final int SERVICEDETAIL_TICKS            = 331;
    public static final int SERVICEDETAIL_PACKETS         = 332;
    public static final int SERVICEDETAIL_CONN_ID         = 333;
    

    /**
    * AdminServerStats
    */
    public static final int ADMINSTATS_ENCODE_START     = 341;
    public static final int ADMINSTATS_ENCODE_STOP         = 342;
    public static final int ADMINSTATS_AVERECBYTES         = 343;
    public static final int ADMINSTATS_AVERECTICKS         = 344;
    public static final int ADMINSTATS_AVESNDBYTES         = 345;
    public static final int ADMINSTATS_AVESNDTICKS         = 346;
    public static final int ADMINSTATS_AVEREQBYTES         = 347;
    public static final int ADMINSTATS_AVEREQTICKS         = 348;
    public static final int ADMINSTATS_AVERESBYTES         = 349;
    public static final int ADMINSTATS_AVERESTICKS         = 350;
    public static final int ADMINSTATS_NUMSUBS             = 351;
    public static final int ADMINSTATS_NUMSYMS             = 352;
    public static final int ADMINSTATS_NUMREQSPS         = 353;
    public static final int ADMINSTATS_NUMREQS             = 354;
    public static final int ADMINSTATS_NUMMAINTICKSPS     = 355;
    public static final int ADMINSTATS_NUMTICKS         = 356;
    public static final int ADMINSTATS_UPTIME             = 357;
    public static final int ADMINSTATS_PACKETSIZE         = 358;
    public static final int ADMINSTATS_FLOGGING         = 359;
    public static final int ADMINSTATS_ISDISABLED         = 360;
    public static final int ADMINSTATS_CAN_INCOMING     = 361;
    public static final int ADMINSTATS_CAN_OUTGOING     = 362;
    public static final int ADMINSTATS_CAN_REQUESTS     = 363;
    public static final int ADMINSTATS_CAN_RESPONSES     = 364;

    /**
    * AuthServerList
    */
    public static final int AUTHSERVERLIST_START    = 380;
    public static final int AUTHSERVERLIST_STOP      = 381;
    public static final int AUTHSERVERNAME          = 382;
    public static final int AUTHSERVERDOMAINNAME  = 383;
    public static final int AUTHSERVERSUBTYPE      = 384;
    /**
     * AUTHSERVERDESC and AUTHSERVERISDISABLED lie at 373 and 374, below AUTHSERVERLIST_START. A
     * check that a value falls between 380 and 389 would miss them.
     */
    public static final int AUTHSERVERDESC          = 373;
    public static final int AUTHSERVERISDISABLED  = 374;
    public static final int AUTHSERVERISACTIVE      = 386;
    public static final int AUTHSERVERJMXPORT      = 387;
    public static final int AUTHSERVER_ENCODE_START = 388;
    public static final int AUTHSERVER_ENCODE_STOP = 389;
    /**
     * 385 fills the gap left between AUTHSERVERSUBTYPE and AUTHSERVERISACTIVE, so 380 to 389 are
     * all taken.
     */
    public static final int AUTHSERVERSUBTYPEDESC = 385;

    /**
    * AuthUserList
    */
    public static final int AUTHUSERLIST_START      = 390;
    public static final int AUTHUSERLIST_STOP      = 391;
    public static final int AUTHUSERNAME          = 392;
    public static final int AUTHUSERDOMAINNAME  = 393;
    public static final int AUTHFIRSTNAME          = 394;
    public static final int AUTHLASTNAME          = 395;
    public static final int AUTHUSERDESC          = 396;
    public static final int AUTHUSER_ENCODE_START   = 397;
    public static final int AUTHUSER_ENCODE_STOP  = 398;
    public static final int AUTHROUTERSUBID  = 399;
    /**
     * The AuthUser block continues at 490 to 493. Nothing in this class uses 400 to 489.
     */
    public static final int AUTHUSERID   = 490;
    public static final int AUTHUSERIP   = 491;
    public static final int AUTHUSERROUTER  = 492;
    public static final int AUTHUSERDISCRIMINATOR  = 493;

    /**
     * The CFD ids run from 500 to 555, with START and STOP pairs first and field ids from 508 on.
     */
    public static final int CFDMODIFYAGGR_START = 500;
    public static final int CFDMODIFYAGGR_STOP = 501;
    public static final int CFDMODIFYBROKER_START = 502;
    public static final int CFDMODIFYBROKER_STOP = 503;
    public static final int CFDUPDATESYMBOLLIST_START = 504;
    public static final int CFDUPDATESYMBOLLIST_STOP = 505;
    public static final int CFDUPDATEUSERLIST_START = 506;
    public static final int CFDUPDATEUSERLIST_STOP = 507;

    public static final int CFDAGGRGROUPNAME = 508;
    public static final int CFDDOMAINNAME = 509;
    public static final int CFDTICKER = 510;
    public static final int CFDEXCHANGE = 511;
    public static final int CFDCOMPANYNAME = 512;
    public static final int CFDUSERNAME = 513;
    public static final int CFDFIELDNUMBER = 514;
    public static final int CFDFIELD_ENCODE_START = 515;
    public static final int CFDFIELD_ENCODE_STOP = 516;
    public static final int CFDFIELDVALUESTRING = 517;
    public static final int CFDFIELDVALUEINT = 518;
    public static final int CFDFIELDVALUEBOOLEAN = 519;
    public static final int CFDFIELDVALUEDOUBLE = 520;
    public static final int CFDBROKERNAME = 521;
    public static final int CFDTYPE = 522;
    public static final int CFDCOUNTRY = 523;
    public static final int CFDPRICEBASE = 524;
    public static final int CFDSOURCE = 525;
    public static final int CFDCLEARUSER = 526;
    public static final int CFDADDUSER = 527;
    public static final int CFDDELETESYMBOL = 528;
    public static final int CFDADDSYMBOL = 529;
    public static final int CFDCLEARSYMBOLS = 530;
    public static final int CFDSTARTDATE = 531;
    public static final int CFDSTOPDATE = 532;
    /*same value as CFDSTOPDATE*/
    public static final int CFDENDDATE = 532;
    public static final int CFDMODIFIERNAME = 533;
    /**
     * CFDMODIFIERDOMAIN jumps to 544 after CFDMODIFIERNAME at 533. Nothing in this class uses 534
     * to 543.
     */
    public static final int CFDMODIFIERDOMAIN = 544;
    public static final int CFDMODIFYMULTI_START = 545;
    public static final int CFDMODIFYMULTI_STOP = 546;
    public static final int CFDFIELDVALUEDATE = 547;
    public static final int CFDFIELDVALUETIME = 548;
    public static final int CFDFIELDVALUEDATETIME = 549;
    public static final int CFDGROUPNUMBER = 550;
    public static final int CFDVALUEINDEX = 551;
    public static final int CFDTIMESTAMP = 552;
    public static final int CFDLASTUPDATE = 553;
    public static final int CFDSTARTFTPUPDATE = 554;
    public static final int CFDDELETEFLAG = 555;
    
    public static final int USER_CF_COMPANY_MATCH_REQUIRED = 559;
    public static final int USER_CF_REQUIRED_FIELD_ID = 560;
    public static final int USER_CF_REQUIRED_NON_EMPTY_FIELD_ID = 561;
    
    // security id tokens
    public static final int USER_ACCESS_TOKEN = 557;
    
    /**
     * 569 to 571 sit between the PF ids 566 to 568 and PF_SCOPE at 572. The run from 566 to 572
     * therefore mixes PF, SAPI and data provider ids.
     */
    public static final int SAPI_COMPANY = 569;
    public static final int DATA_PROVIDER_EXCHANGE_ID = 570;
    public static final int DATA_PROVIDER_ID = 571;
    
    /**
     * At 67, this id lies below every other range in this class and above the service ids 1 to 12.
     */
    public static final int PP_SAPI_CLIENT_DISCONNECT_MESSAGE = 67;   // pp=>p2p
    
    /**
     * Server info ids occupy 700 to 721. The set markers come first, at 700 to 703, and then the
     * per-server START and END at 704 and 705.
     */
    public static final int SERVER_INFO_SET_START = 700;
    public static final int SERVER_INFO_SET_STOP = 701;
    public static final int SERVER_INFO_SET_COUNT = 702;
    public static final int SERVER_INFO_SET_SI = 703;
    public static final int SERVER_INFO_START = 704;
    public static final int SERVER_INFO_END = 705;
    public static final int SERVER_INFO_ID = 706;
    public static final int SERVER_INFO_DOMAIN_ID = 707;
    public static final int SERVER_INFO_DOMAIN_NAME = 708;
    public static final int SERVER_INFO_NAME = 709;
    public static final int SERVER_INFO_TYPE = 710;
    public static final int SERVER_INFO_SUB_TYPE = 711;
    public static final int SERVER_INFO_TIER = 712;
    public static final int SERVER_INFO_PROTOCOLS = 713;
    public static final int SERVER_INFO_DESCRIPTION = 714;
    public static final int SERVER_INFO_SERIAL_NUMBER = 714;
    public static final int SERVER_INFO_IP_ADDRESS = 716;
    public static final int SERVER_INFO_IP_PORT = 717;
    public static final int SERVER_INFO_FLAGS = 718;
    public static final int SERVER_INFO_REGION = 719;
    public static final int SERVER_INFO_NUM_FILTERS = 720;
    public static final int SERVER_INFO_PRIORITY = 721;
    
    /**
     * The CFS field definition ids occupy 1850 to 1854, clear of every other range here.
     */
    public static final int CFS_FIELD_DEFS_START = 1850;
    public static final int CFS_FIELD_DEFS_STOP = 1851;
    public static final int CFS_FIELD_DEFS_COMPANY = 1852;
    public static final int CFS_FIELD_DEFS_ID_START = 1853;
    public static final int CFS_FIELD_DEFS_ID_END = 1854;
   /**
    * Every value here is a compile-time constant, so javac copies the number into each class that
    * reads it. After changing one, recompile every user or it keeps the old value. The numbers
    * also travel on the wire, so any change has to match the other end of the connection.
    */
   public static final int CFS_FIELD_DEFS_ID_DATA_TYPE = 1855;

   public static final int CFS_FIELD_DEFS_ID_USAGE = 1856;

   public static final int CFS_FIELD_DEFS_ID_ACTION = 1857;

   public static final int CFS_FIELD_DEFS_ID_WINDOW_TYPES = 1858;

   public static final int CFS_FIELD_DEFS_ID_POLL_INTERVAL = 1859;

   public static final int CFS_FIELD_DEFS_ID_FIELD_COLOR = 1860;

   public static final int CFS_FIELD_DEFS_ID_SYMBOL_COLOR = 1861;

   public static final int CFS_FIELD_DEFS_ID_SYMBOL_COLOR_TIER = 1862;

   public static final int CFS_FIELD_DEFS_ID_USER_RESTRICT_START = 1863;

   public static final int CFS_FIELD_DEFS_ID_USER_RESTRICT_VALUE = 1864;

   public static final int CFS_FIELD_DEFS_ID_USER_RESTRICT_END = 1865;

   public static final int CFS_FIELD_DEFS_ID_NAME = 1866;

   public static final int CFS_FIELD_DEFS_RESTRICT_ADMIN_EDIT = 1867;

   public static final int CFS_FIELD_DEFS_MULTI_VALUE_COUNT = 1868;

   public static final int CFS_FIELD_DEFS_MULTI_VALUE_INDEX = 1869;

   public static final int CFS_FIELD_DEFS_MULTI_VALUE_NAME = 1870;

   public static final int CFS_FIELD_DEFS_MULTI_VALUE_DATATYPE = 1871;

   public static final int CFS_FIELD_DEFS_MULTI_VALUE_END = 1872;

   /**
    * The ADDRESS BEGIN/END pair (1904..1909) is numbered inside the USER_LOGIN_CONFIGS run. The
    * next block starts at 1950, which leaves 1911..1949 free for new login codes.
    */
   public static final int USER_LOGIN_CONFIGS_START = 1900;

   public static final int USER_LOGIN_CONFIGS_STOP = 1901;

   public static final int USER_LOGIN_CONFIGS_USER = 1902;

   public static final int USER_LOGIN_CONFIGS_DOMAIN = 1903;

   public static final int USER_LOGIN_ADDRESS_BEGIN = 1904;

   public static final int USER_LOGIN_ADDRESS_TYPE = 1905;

   public static final int USER_LOGIN_ADDRESS_INDEX = 1906;

   public static final int USER_LOGIN_ADDRESS_IP = 1907;

   public static final int USER_LOGIN_ADDRESS_PORT = 1908;

   public static final int USER_LOGIN_ADDRESS_END = 1909;

   public static final int USER_LOGIN_SIMULATEDOE = 1910;

   public static final int USER_EXCHANGES_START = 1950;

   public static final int USER_EXCHANGE = 1951;

   public static final int USER_EXCHANGES_STOP = 1952;

   public static final int CUSTOMERFIELD_RESPONSE_START = 2000;

   public static final int CUSTOMERFIELD_FIELD_ID = 2001;

   public static final int CUSTOMERFIELD_COMPANY = 2002;

   public static final int CUSTOMERFIELD_EXT_SYMBOL = 2003;

   public static final int CUSTOMERFIELD_VALUE_WDISP = 2004;

   public static final int CUSTOMERFIELD_RESPONSE_STOP = 2005;

   public static final int CUSTOMERFIELD_MULTI_VALUE = 2006;

   /**
    * The block starts at 2100, but USER_START and USER_DOMAIN carry 2004 and 2005. Those are also
    * CUSTOMERFIELD_VALUE_WDISP and CUSTOMERFIELD_RESPONSE_STOP.
    */
   public static final int USERCUSTOMERFIELD_RESPONSE_START = 2100;

   public static final int USERCUSTOMERFIELD_FIELD_ID = 2101;

   public static final int USERCUSTOMERFIELD_COMPANY = 2102;

   public static final int USERCUSTOMERFIELD_NUMUSERS = 2103;

   public static final int USERCUSTOMERFIELD_USER_START = 2004;

   public static final int USERCUSTOMERFIELD_USER_DOMAIN = 2005;

   public static final int USERCUSTOMERFIELD_EXT_SYMBOL = 2106;

   public static final int USERCUSTOMERFIELD_USER_END = 2107;

   public static final int USERCUSTOMERFIELD_RESPONSE_STOP = 2108;

   /**
    * These reuse 2100..2106, the same numbers as the USERCUSTOMERFIELD block above. For example,
    * 2101 is both USERCUSTOMERFIELD_FIELD_ID and CUSTOMERFIELDLIST_FIELD_ID. A code in this range
    * can only be mapped to a name once the reader knows which of the two responses it holds. One
    * switch cannot use constants from both blocks as case labels, because equal labels do not
    * compile.
    */
   public static final int CUSTOMERFIELDLIST_RESPONSE_START = 2100;

   public static final int CUSTOMERFIELDLIST_FIELD_ID = 2101;

   public static final int CUSTOMERFIELDLIST_COMPANY = 2102;

   public static final int CUSTOMERFIELDLIST_NUMSYMS = 2103;

   public static final int CUSTOMERFIELDLIST_EXT_SYMBOL = 2105;

   public static final int CUSTOMERFIELDLIST_RESPONSE_STOP = 2106;

   public static final int USER_SET_START = 1000;

   public static final int USER_ID_KEY = 1001;

   public static final int USER_SET_STOP = 1002;

   public static final int USER_FEATURE_ID = 1003;

   public static final int EXCHANGE_START = 16;

   public static final int EXCHANGE_ID_CODE_NAME = 17;

   public static final int EXCHANGE_STOP = 18;

   public static final int EXCHANGE_GROUP_START = 19;

   public static final int EXCHANGEID = 20;

   public static final int EXCHANGE_GROUP_STOP = 21;

   public static final int HISTORY_STATS_ENCODE_START = 400;

   public static final int HISTORY_STATS_ENCODE_STOP = 401;

   public static final int HISTORY_STATS_TICK_REQUEST_Q_SIZE = 402;

   public static final int HISTORY_STATS_LARGE_TICK_REQUEST_Q_SIZE = 403;

   public static final int HISTORY_STATS_REQUEST_Q_SIZE = 404;

   public static final int HISTORY_STATS_CHECKPOINT_TIME = 405;

   public static final int HISTORY_STATS_MAX_CHECKPOINT_TIME = 406;

   public static final int HISTORY_STATS_TICK_QUEUE_SIZE = 407;

   public static final int HISTORY_STATS_INTRADAY_QUEUE_SIZE = 408;

   public static final int PRICE_SYMBOL_ENCODE_START = 410;

   public static final int PRICE_SYMBOL_ENCODE_END = 411;

   public static final int PRICE_SYMBOL_NAME = 412;

   public static final int PRICE_SYMBOL_EXCHANGE = 413;

   public static final int PRICE_SYMBOL_CENTER = 414;

   public static final int PRICE_SYMBOL_QUICK_CODE = 415;

   public static final int PRICE_SYMBOL_BASE = 416;

   public static final int PRICE_SYMBOL_COUNTRY = 417;

   public static final int PRICE_SYMBOL_TYPE = 418;

   public static final int PRICE_SYMBOL_OPENTIME = 419;

   public static final int PRICE_SYMBOL_CLOSETIME = 420;

   public static final int PRICE_SYMBOL_COMPANY_NAME = 421;

   public static final int PRICE_SYMBOL_EXPIRE_DATE = 422;

   public static final int PRICE_SYMBOL_CUSIP = 423;

   public static final int PRICE_SYMBOL_ISIN = 424;

   public static final int PRICE_SYMBOL_SEDOL = 425;

   public static final int PRICE_SYMBOL_GLID = 426;

   public static final int PRICE_SYMBOL_CURRENCY = 427;

   public static final int PRICE_SYMBOL_FINANCIAL_STATUS = 428;

   public static final int PRICE_SYMBOL_TICK_INCR = 429;

   public static final int PRICE_SYMBOL_TICK_INCR_ID = 430;

   public static final int PRICE_SYMBOL_LAST_PRICE = 431;

   public static final int PRICE_SYMBOL_LAST_SIZE = 432;

   public static final int PRICE_SYMBOL_LAST_CENTER = 433;

   public static final int PRICE_SYMBOL_LAST_COND = 434;

   public static final int PRICE_SYMBOL_VOLUME = 435;

   public static final int PRICE_SYMBOL_OPEN = 436;

   public static final int PRICE_SYMBOL_HIGH = 437;

   public static final int PRICE_SYMBOL_LOW = 438;

   public static final int PRICE_SYMBOL_PCLOSE = 439;

   public static final int PRICE_SYMBOL_SETTLE = 440;

   public static final int PRICE_SYMBOL_PCLOSEFX = 441;

   public static final int PRICE_SYMBOL_TICVOL = 442;

   public static final int PRICE_SYMBOL_BID_PRICE = 443;

   public static final int PRICE_SYMBOL_BID_SIZE = 444;

   public static final int PRICE_SYMBOL_BID_CENTER = 445;

   public static final int PRICE_SYMBOL_BID_COND = 446;

   public static final int PRICE_SYMBOL_ASK_PRICE = 447;

   public static final int PRICE_SYMBOL_ASK_SIZE = 448;

   public static final int PRICE_SYMBOL_ASK_CENTER = 449;

   public static final int PRICE_SYMBOL_ASK_COND = 450;

   public static final int PRICE_SYMBOL_FORM_T_PRICE = 451;

   public static final int PRICE_SYMBOL_FORM_T_SIZE = 452;

   public static final int PRICE_SYMBOL_FORM_T_CENTER = 453;

   public static final int PRICE_SYMBOL_ECN_TRADE_PRICE = 454;

   public static final int PRICE_SYMBOL_ECN_TRADE_SIZE = 455;

   public static final int PRICE_SYMBOL_ECN_TRADE_CENTER = 456;

   public static final int PRICE_SYMBOL_ECN_TRADE_ECNVOL = 457;

   public static final int PRICE_SYMBOL_TOTALDFLOW = 458;

   public static final int PRICE_SYMBOL_TOTALVOL = 459;

   public static final int PRICE_SYMBOL_PRIMARY_MARKET = 460;

   public static final int PRICE_SYMBOL_START = 461;

   public static final int PRICE_SYMBOL_END = 462;

   /**
    * No fixed offset links the _EXT codes to their base codes. EXCHANGE 413 to 463 and CENTER 414
    * to 464 differ by 50, but BASE 416 to 465 differs by 49. Pair them by name, not by arithmetic.
    */
   public static final int PRICE_SYMBOL_EXCHANGE_EXT = 463;

   public static final int PRICE_SYMBOL_CENTER_EXT = 464;

   public static final int PRICE_SYMBOL_BASE_EXT = 465;

   public static final int PRICE_SYMBOL_COUNTRY_EXT = 466;

   public static final int PRICE_SYMBOL_TYPE_EXT = 467;

   /**
    * SYMBOL_NAME (33) is out of numeric order with the rest of this group (26..31). Code that
    * walks the group as a numeric range misses it.
    */
   public static final int SYMBOL_NAME = 33;

   public static final int SYMBOL_TYPE = 26;

   public static final int SYMBOL_EXCHANGE = 27;

   public static final int SYMBOL_CENTER = 28;

   public static final int SYMBOL_COUNTRY = 29;

   public static final int SYMBOL_BASE = 30;

   public static final int SYMBOL_SOURCE = 31;

   /**
    * The _EXT run lists the same fields contiguously, with NAME first. That puts NAME at 2251 next
    * to TYPE at 2252, whose base codes are 33 and 26. As with the price symbol codes, map them by
    * name.
    */
   public static final int PRICE_UPDATE_REQ_EXT_START = 2250;

   public static final int SYMBOL_NAME_EXT = 2251;

   public static final int SYMBOL_TYPE_EXT = 2252;

   public static final int SYMBOL_EXCHANGE_EXT = 2253;

   public static final int SYMBOL_CENTER_EXT = 2254;

   public static final int SYMBOL_COUNTRY_EXT = 2255;

   public static final int SYMBOL_BASE_EXT = 2256;

   public static final int PRICE_UPDATE_REQ_EXT_STOP = 2257;

   public static final int PRICE_UPDATE_REQ_START = 69;

   public static final int PRICE_UPD_HIGH = 70;

   public static final int PRICE_UPD_LOW = 71;

   public static final int PRICE_UPD_OPEN = 72;

   public static final int PRICE_UPD_LAST = 73;

   public static final int PRICE_UPD_FT_LAST = 74;

   public static final int PRICE_UPD_CUMVOL = 75;

   public static final int PRICE_UPD_PCLOSE = 76;

   public static final int PRICE_UPD_BEST_ASK_NSIZE = 77;

   public static final int PRICE_UPD_BEST_BID_NSIZE = 78;

   public static final int PRICE_UPD_TIC_VOL = 79;

   public static final int PRICE_UPD_TOTAL_VOL = 80;

   public static final int PRICE_NEW_SYM_BASE = 81;

   public static final int PRICE_UPD_EXPIRE_DATE = 82;

   public static final int PRICE_UPDATE_REQ_STOP = 90;

   /**
    * Each _64 code sits 21 above its 32-bit partner: PRICE_UPD_HIGH 70 + 21 = 91, and
    * PRICE_UPD_TOTAL_VOL 80 + 21 = 101. PRICE_NEW_SYM_BASE (81) and PRICE_UPD_EXPIRE_DATE (82)
    * have no _64 form. Codes 91..96 are also DATAFEEDTYPE..DATAFEEDVERSION below.
    */
   public static final int PRICE_UPD_HIGH_64 = 91;

   public static final int PRICE_UPD_LOW_64 = 92;

   public static final int PRICE_UPD_OPEN_64 = 93;

   public static final int PRICE_UPD_LAST_64 = 94;

   public static final int PRICE_UPD_FT_LAST_64 = 95;

   public static final int PRICE_UPD_CUMVOL_64 = 96;

   public static final int PRICE_UPD_PCLOSE_64 = 97;

   public static final int PRICE_UPD_BEST_ASK_NSIZE_64 = 98;

   public static final int PRICE_UPD_BEST_BID_NSIZE_64 = 99;

   public static final int PRICE_UPD_TIC_VOL_64 = 100;

   public static final int PRICE_UPD_TOTAL_VOL_64 = 101;

   public static final int DATAFEEDBEGIN = 60;

   public static final int DATAFEEDEND = 61;

   public static final int DATAFEEDID = 62;

   public static final int DATAFEEDNAME = 63;

   public static final int DATAFEEDDLL = 64;

   public static final int DATAFEEDPORT = 65;

   public static final int DATAFEEDMTPS = 66;

   public static final int SERVER_DF_STOP = 67;

   public static final int SERVER_DF_START = 68;

   public static final int DATAFEEDTICKSPS = 50;

   public static final int DATAFEEDBYTESPS = 51;

   public static final int PARSER_CONFIG_START = 530;

   public static final int PARSER_CONFIG_STOP = 531;

   public static final int PARSER_ELEMENT_START = 532;

   public static final int PARSER_ELEMENT_STOP = 533;

   public static final int PARSER_CONFIG_FILE = 534;

   public static final int PARSER_CONFIG_ACTIVE = 535;

   public static final int PARSER_CONFIG_ID = 536;

   public static final int PARSER_CONFIG_DLLNAME = 537;

   public static final int PARSER_CONFIG_FILE_TYPE = 538;

   public static final int DOMESTIC_DEPTH_DISTRIBUTION_START = 600;

   public static final int DOMESTIC_DEPTH_DISTRIBUTION = 601;

   public static final int DOMESTIC_DEPTH_DISTRIBUTION_STOP = 602;

   public static final int DOB_SUPPRESSIONS_STOP = 650;

   public static final int DOB_SUPPRESSIONS_START = 651;

   public static final int SUPPRESSIONBEGIN = 652;

   public static final int SUPPRESSIONEND = 653;

   public static final int SUPPRESSIONNAME = 654;

   public static final int SUPPRESSIONMASK = 655;

   public static final int CURRENT_SUPPRESSION_MASK = 666;

   /**
    * 91..96 equal PRICE_UPD_HIGH_64..PRICE_UPD_CUMVOL_64, so these cannot share a switch with the
    * price-update codes.
    */
   public static final int DATAFEEDTYPE = 91;

   public static final int DFSTARTCHECKTIME = 92;

   public static final int DFSTOPCHECKTIME = 93;

   public static final int DATAFEEDINDEX = 94;

   public static final int DATAFEEDACTIVE = 95;

   public static final int DATAFEEDVERSION = 96;

   public static final int DBOOK_ECN_ENCODE_START = 470;

   public static final int DBOOK_ECN_ENCODE_STOP = 471;

   public static final int DBOOK_ECN_FEED_ID = 472;

   public static final int DBOOK_ECN_FEED_TYPE = 473;

   public static final int DBOOK_ECN_MAX_QUEUE_SIZE = 474;

   public static final int DBOOK_ECN_START = 475;

   public static final int DBOOK_ECN_STOP = 476;

   public static final int DBOOK_ECN_QUEUE_SIZE = 477;

   /**
    * 1100..1102 are also STRONG_LOGIN_PHASE_1_START, STRONG_LOGIN_PHASE_1_END and STRONG_LOGIN_B.
    * The same one-switch limit applies to these two groups.
    */
   public static final int FIELD_SERVER_TYPE_EXCHANGES_START = 1100;

   public static final int FIELD_SERVER_TYPE_EXCHANGES_STOP = 1101;

   public static final int FIELD_SERVER_TYPE_EXCHANGE = 1102;

   public static final int CUSTOM_DLL_ENCODE_START = 480;

   public static final int CUSTOM_DLL_ENCODE_STOP = 481;

   public static final int CUSTOM_DLL_ADDRESS = 482;

   public static final int CUSTOM_DLL_TICKS = 483;

   /**
    * The TICKS and BYTES codes here are separate numbers from DATAFEEDTICKSPS (50) and
    * DATAFEEDBYTESPS (51). Do not treat them as interchangeable.
    */
   public static final int CUSTOM_DLL_BYTES = 484;

   public static final int CUSTOM_DLL_START = 485;

   public static final int CUSTOM_DLL_STOP = 486;

   public static final int CUSTOM_DLL_TYPE = 487;

   public static final int OPTION_TICK_QUEUE_SIZE_START = 510;

   public static final int OPTION_TICK_QUEUE_SIZE = 511;

   public static final int OPTION_TICK_QUEUE_SIZE_STOP = 512;

   public static final int DBOOK_SEND_QUEUE_SIZE_START = 520;

   public static final int DBOOK_SEND_QUEUE_SIZE = 521;

   public static final int DBOOK_MAX_SEND_QUEUE_SIZE = 522;

   public static final int DBOOK_SEND_QUEUE_SIZE_STOP = 523;

   public static final int ST_IDEALINK = 201;

   public static final short SUB_PRELOGIN_DH_V2 = 19;

   public static final short SUB_LOGIN_DH_V2 = 20;

   public static final short SUB_LOGIN_SECONDARY_DH_V2 = 21;

   public static final short SUB_STAYALIVE = 1;

   public static final short SUB_LOGIN = 2;

   public static final short SUB_RELEASE = 3;

   public static final short SUB_LOGIN_NON_AUTH = 4;

   public static final short SUB_LOGIN_CLIENT_NON_AUTH = 5;

   public static final short SUB_LOGIN_STRONG = 6;

   /**
    * This is an int while the other SUB_ values are shorts. Passing it where a short is required
    * needs a cast. Comparing a short against it widens without one.
    */
   public static final int SUB_LOGIN_STRONG_STAGE2 = 7;

   public static final short SUB_LOGIN_SECONDARY = 8;

   public static final short SUB_LOGIN_DH = 9;

   /**
    * Named without the SUB_ prefix, but it is numbered within the same 1..21 run as the sub-types
    * around it.
    */
   public static final short LOGIN_SECONDARY_DH = 10;

   public static final short SUB_LOGIN_STRONG_W_MAC = 11;

   public static final short SUB_LOGIN_SAML = 12;

   public static final int LOGIN_DH_DATA = 547;

   public static final short SUB_PRELOGIN_DH = 13;

   public static final short SUB_END_ENCRYPTION = 14;

   public static final short SUB_SEND_QUEUE_ALERT = 15;

   public static final short SUB_SEND_REFERSH_ALERT = 16;

   public static final short SUB_LOGIN_PING_FEDERATE = 17;

   public static final int ENC_PROTOCOL_REQUEST_START = 2350;

   public static final int ENC_PROTOCOL_REQUEST_END = 2351;

   public static final int ENC_PROTOCOL_REQUEST_VERSION = 2352;

   public static final int ENC_PROTOCOL_REQUEST_DH_1_DATA = 2353;

   public static final int ENC_PROTOCOL_REQUEST_DH_2_DATA = 2354;

   public static final int ENC_PROTOCOL_RESPONSE_START = 2400;

   public static final int ENC_PROTOCOL_RESPONSE_END = 2401;

   public static final int ENC_PROTOCOL_RESPONSE_DH_1_DATA = 2402;

   public static final int ENC_PROTOCOL_RESPONSE_DH_2_DATA = 2403;

   /**
    * Shares 1100..1102 with the FIELD_SERVER_TYPE_EXCHANGE codes, so meaning depends on the
    * message being read.
    */
   public static final int STRONG_LOGIN_PHASE_1_START = 1100;

   public static final int STRONG_LOGIN_PHASE_1_END = 1101;

   public static final int STRONG_LOGIN_B = 1102;

   public static final int STRONG_LOGIN_SALT = 1103;

   public static final int SAML_LOGIN_START = 1160;

   public static final int SAML_LOGIN_END = 1161;

   public static final int SAML_LOGIN_DATA = 1162;

   public static final int SAML_LOGIN_USERNAME = 1163;

   public static final int SAML_LOGIN_DOMAIN = 1164;

   public static final int SAML_LOGIN_TYPE = 1165;

   public static final int SAML_LOGIN_SUBTYPE = 1166;

   public static final int SAML_LOGIN_IP_ADDRESS = 1167;

   public static final int SAML_LOGIN_SUB_ID = 1168;

   public static final int SAML_LOGIN_MAJORVERSION = 1169;

   public static final int SAML_LOGIN_INTERVERSION = 1170;

   public static final int SAML_LOGIN_MINORVERSION = 1171;

   public static final int SAML_LOGIN_PACKETVERSION = 1172;

   public static final int SAML_LOGIN_BUILDVERSION = 1173;

   public static final int SAML_LOGIN_BUILDTYPE = 1174;

   public static final int SAML_LOGIN_GUID = 1175;

   /**
    * 2285 is far above the other sub-types but still fits a short, whose limit is 32767.
    */
   public static final short SUB_START_OAUTH_TOKEN_PROCESS = 2285;

   public static final int OAUTH_TOKEN_RESPONSE_ACCESS_TOKEN = 2455;

   public static final int OAUTH_TOKEN_RESPONSE_IP_ADDRESS = 2456;

   public static final int OAUTH_TOKEN_RESPONSE_DNS_NAME = 2457;

   public static final int OAUTH_TOKEN_RESPONSE = 983;

   public static final int VALID_USERLIST_START = 2200;

   public static final int VALID_USERLIST_STOP = 2201;

   public static final int VALID_USER_ENCODE_START = 2202;

   public static final int VALID_USER_ENCODE_STOP = 2203;

   public static final int VALID_USER_ID = 2204;

   public static final int VALID_USER_NAME = 2205;

   public static final int VALID_USER_DOMAIN = 2206;

   /**
    * The version parts are bytes, so each must stay within -128..127. Together they read 4.1.0
    * with build 41. The SAML login carries each part under its own code: MAJORVERSION 1169,
    * INTERVERSION 1170, MINORVERSION 1171, PACKETVERSION 1172 and BUILDVERSION 1173.
    */
   public static final byte MAJOR_VERSION = 4;

   public static final byte INTERIM_VERSION = 1;

   public static final byte MINOR_VERSION = 0;

   /**
    * BUILD_VERSION and BUILD_VERSION_SHORT hold the same number in two widths. Change them
    * together, or callers using different widths will send different builds.
    */
   public static final byte BUILD_VERSION = 41;

   public static final short BUILD_VERSION_SHORT = 41;

   /**
    * This is a separate value, currently one below BUILD_VERSION. Raising BUILD_VERSION does not
    * change it.
    */
   public static final byte SERVER_BUILD_VERSION = 40;

   /**
    * This is a short, unlike the byte version parts, so it may exceed 127 without changing type.
    */
   public static final short PACKET_VERSION = 39;

    /**
     * The two version bytes are separate byte constants. Each must stay within -128..127, and 39
     * is the character code of the apostrophe noted beside it.
     */
    static public final byte PACKET_VERSION1 = 39; // '\''
    static public final byte PACKET_VERSION2 = 0;  // '\0'

    /**
     * BUILD_TYPE is a short. BUILD_TYPE1 and BUILD_TYPE2 below carry it as single bytes.
     */
    static public final short BUILD_TYPE     = 1;
    /**
     * Assigning a short to a byte compiles only because BUILD_TYPE is a compile-time constant that
     * fits in a byte. If BUILD_TYPE is set outside -128..127, this line stops compiling rather
     * than wrapping silently.
     */
    static public final byte  BUILD_TYPE1    = BUILD_TYPE;
    static public final byte  BUILD_TYPE2    = 0;

    /////////////////////////////////////////////////////////////////////////////
    // DEFINE SUB RANGES
    /////////////////////////////////////////////////////////////////////////////
    static public final short SUB_CUSTOM_FIRST  = 100;
    /**
     * SUB_CUSTOM_FIRST..SUB_CUSTOM_LAST (100..8000) lies entirely inside
     * SUB_SERVER_FIRST..SUB_SERVER_LAST (1..8000).
     */
    static public final short SUB_CUSTOM_LAST   = 8000;
    static public final short SUB_SERVER_FIRST  = 1;
    static public final short SUB_SERVER_LAST   = 8000;

    /////////////////////////////////////////////////////////////////////////////
    // CUSTOM DEFINITIONS
    /////////////////////////////////////////////////////////////////////////////
    static public final short SUB_GET_USER_LIST              = 8406;
    /**
     * The 69xx codes declared here are 6900, 6901, 6902, 6908 and 6909. The values between 6902
     * and 6908 are not declared in this class.
     */
    static public final short SUB_REQ_VERSION                = 6900;
    static public final short SUB_GET_FILE                   = 6901;
    static public final short SUB_GET_FILE_INFO              = 6902;
    static public final short SUB_REFRESH_USER_LIST          = 6908;
    static public final short SUB_USER_DEBUG_FILES_DUMP      = 6909;
    static public final short SUB_UPDATE_SYMBOL_LIST         = 8400;
    static public final short SUB_UPDATE_USER_LIST           = 8401;

    static public final short SUB_MODIFY_AGGR_VALUE          = 8402;
    static public final short SUB_MODIFY_BROKER_VALUE        = 8403;
    static public final short SUB_ADD_FIELD_DEFINITION       = 8404;
    /**
     * The next value, 8406, is already taken by SUB_GET_USER_LIST at the top of this section.
     */
    static public final short SUB_GET_SYMBOL_LIST            = 8405;

    static public final short SUB_GET_AGGR_VALUE             = 8407;
    static public final short SUB_GET_BROKER_VALUE           = 8408;
    static public final short SUB_MODIFY_MULTI_VALUE         = 8409;
    static public final short SUB_GET_MULTI_VALUE            = 8410;

    static public final short SUB_CSF_LIST_UNSUBSCRIBE       = 8411;
    static public final short SUB_START_FTP_UPDATE           = 8412;
    static public final short SUB_GET_SUPPORTED_COMPANYS     = 8413;

    /////////////////////////////////////////////////////////////////////////////
    // SERVICE REQUESTS
    /////////////////////////////////////////////////////////////////////////////

    ////////////////////////////
    // MESSAGE AND CRITERIA
    ////////////////////////////
    static public final short RM_ADD_SYMBOL          = 1200;
    static public final short RM_DEL_SYMBOL          = 1201;
    static public final short RM_ADDS_SYMBOL         = 1202;
    static public final short RM_ADD_MARKET          = 1203;
    static public final short RM_DEL_MARKET          = 1204;
    static public final short RM_ADDS_MARKET         = 1205;

    static public final short RM_OLDADD_FILTER       = 1206;
    static public final short RM_ADD_NEWS            = 1207;
    static public final short RM_GET_FILTERS         = 1208;
    static public final short RM_GET_LAYOUTS         = 1209;
    static public final short RM_GET_LAYOUT          = 1210;
    static public final short RM_ADD_LAYOUT          = 1211;
    static public final short RM_DEL_LAYOUT          = 1212;

    static public final short RM_ADD_SYMBOLS         = 1213;
    static public final short RM_ADDS_SYMBOLS        = 1214;
    static public final short RM_DEL_SYMBOLS         = 1215;

    static public final short RM_ADD_DBOOK           = 1216;
    static public final short RM_DEL_DBOOK           = 1217;
    static public final short RM_ADDS_DBOOK          = 1218;

    static public final short RM_DEL_NEWS            = 1219;
    static public final short RM_ADD_FILTER          = 1220;
    static public final short RM_ADDALL_FILTER       = 1221;
    static public final short RM_DELALL_FILTER       = 1222;

    static public final short RM_RES_UNDERLYER       = 1223;
    static public final short RM_REF_UNDERLYER       = 1224;
    static public final short RM_ADD_OPTSYMBOLS      = 1225;
    static public final short RM_ADDS_OPTSYMBOLS     = 1226;

    static public final short RM_ADD_OPTSYMBOL       = 1227;
    static public final short RM_ADDS_OPTSYMBOL      = 1228;

    static public final short RM_ADDS_NEWS_FIELD     = 1229;
    static public final short RM_REFS_NEWS_FIELD     = 1230;
    static public final short RM_ADD_NEWS_FIELD      = 1231;
    static public final short RM_DEL_NEWS_FIELD      = 1232;

    static public final short RM_REF_NEWS_FIELD      = 1233;

    static public final short RM_GET_STATS           = 1234;

    /**
     * 1299 is declared before the 1261 and 1293..1298 codes that follow. The listing is not in
     * numeric order, so check the whole class for a value before assigning a new one.
     */
    static public final short RM_RES_WILD_STRING     = 1299; // resolve a wildcarded string (contains "*", "?")

    /**
     * 1261 sits numerically between RM_ADD_DBOOK_LOC = 1260 and RM_DEL_REV_FILTER_LOC = 1262,
     * which are declared further down. Search by value before reusing a number in the 1200s.
     */
    static public final short RM_ADDS_HISTFIELD      = 1261;

    static public final short RM_ADD_HISTFIELD       = 1293;
    static public final short RM_DEL_HISTFIELD       = 1295;
    static public final short RM_REF_HISTFIELD       = 1296;
    static public final short RM_GET_LIST_OF_HISTFIELD_CATEGORY = 1297;
    static public final short RM_GET_LIST_OF_HISTFIELD_FIELD = 1298;

    static public final short RM_RES_WILD_STRING_LOC = 2200;
    static public final short RM_ADD_CSF_SYM_FIELDS_LOC2 = 2201;
    static public final short RM_USER_MESSAGE        = 2202;        // user message
    static public final short RM_REFRESH_SYMBOLS     = 2203;
    static public final short RM_ERROR_CSF_SYM_LOC   = 2204;
    /**
     * This code uses the SUB_ prefix but takes its value from the 22xx RM_ sequence, directly
     * after RM_ERROR_CSF_SYM_LOC = 2204.
     */
    static public final short SUB_KICKOFF_USER_ACK   = 2205;
    
    static public final short RM_ADD_HISTFIELDS      = 2206;
    static public final short RM_DEL_HISTFIELDS      = 2207;
    static public final short RM_ADD_HISTFIELDS_LOC  = 2208;  // allows multiple locations for the add
    static public final short RM_RES_EXTENDED_SYMBOL = 2209;
    static public final short RM_RES_EXTENDED_SYMBOL_LOC = 2210;
    static public final short RM_GET_DOB_SUPPRESSION_LIST = 2211;
    static public final short RM_SET_DOB_SUPPRESSION_MASK = 2212;
    static public final short RM_CHANGE_PASSWORD     = 2213;

    static public final short RM_ADD_WCMP_CSF_SYMS_LIST = 2214;
    static public final short RM_DEL_WCMP_CSF_SYMS_LIST = 2215;

    static public final short RM_ADDS_WCMP_CSF_FIELD = 2217;
    static public final short RM_DELS_WCMP_CSF_FIELD = 2218;
    static public final short RM_REFS_WCMP_CSF_FIELD = 2219;
    static public final short RM_DEL_CSF_FIELD_LOC   = 2220;


    static public final short RM_REFS_SYMBOL_64      = 2221;
    static public final short RM_REF_SYMBOL_LOC      = 2222;
    static public final short RM_RES_UNDERLYER_WITH_TYPE     = 2223; // resolves an underlyer and its type
    static public final short RM_RES_EXTENDED_OPTSYMBOL = 2225;
    static public final short RM_RES_EXTENDED_OPTSYMBOL_LOC = 2226;
    static public final short RM_ADD_DBOOK_64        = 2227;
    static public final short RM_DEL_DBOOK_64        = 2228;
    static public final short RM_ADDS_DBOOK_64       = 2229;

    /**
     * The two login phases use consecutive codes, 2231 then 2232.
     */
    static public final short RM_REMOTE_SRP_LOGIN_PHASE_1 = 2231;
    static public final short RM_REMOTE_SRP_LOGIN_PHASE_2 = 2232;

    static public final short RM_ADD_DBOOK_WC        = 2233;
    static public final short RM_DEL_DBOOK_WC        = 2234;

    static public final short RM_RES_MULTI_SYMBOL     = 2235;
    /**
     * Because the value is inlined as a constant, the deprecation only produces compiler warnings
     * where the name is referenced in source. The number 2237 stays reserved, and 2236 and 2238
     * are not declared in this class.
     */
    @Deprecated
    static public final short RM_RES_EXT_WNAME_SYMBOL = 2237;

    static public final short RM_REF_WCMP_CSF_FIELD   = 2239;

    static public final short RM_ADD_WCMP_CSF_FIELD   = 2240;
    static public final short RM_DEL_WCMP_CSF_FIELD   = 2241;

    static public final short RM_RES_EXT_MATCH_SYMBOL = 2242;
    static public final short RM_RES_EXT_MATCH_SYMBOL_LOC = 2243;

    /**
     * 2247 is declared ahead of 2245 and 2253. Declaration order has no effect on the values.
     */
    static public final short RM_UNKNOWN_REQUEST      = 2247;
    
	static public final short RM_RSA_AUTHENTICATE_USER = 2245; //request for authentication.


    static public final short RM_RSA_USER_NEXT_CODE = 2253;
	static public final short RM_RSA_USER_NEW_PIN   = 2254;
	 
    /**
     * This code, too, carries a SUB_ prefix but sits in the 22xx sequence, between the RSA codes
     * (2253, 2254) and 2276.
     */
    static public final short SUB_KILL_DASH_9   = 2258;
 
    
    static public final short RM_SUB_LME_CALENDER_SYMBOL    =   2276;

    static public final short RM_ADD_DBOOK_AT_BEST = 2277;

    static public final short RM_DEL_DBOOK_AT_BEST = 2278;

    static public final short RM_FORWARD_HTTP_REQUEST = 2279;

    /**
     * Like SUB_KICKOFF_USER_ACK, this takes a number from the 22xx run, between 2279 and 2281.
     */
    static public final short SUB_USER_REQUEST_ADDITIONAL_DATA = 2280;

    static public final short RM_REFRESH_A_SYMBOL = 2281;
    static public final short RM_CLEAR_ROUTER_CACHE = 2282;
    static public final short RM_REFRESH_OPT_CHAIN_CACHE = 2283;
    static public final short RM_SPECIAL_SDK_REPORT = 2295;
    static public final short RM_ADD_OPTSYMBOL_ORPHAN = 2298;
    static public final short RM_REF_OPT_SYMBOL_NO_RIGHTS_ORPHAN = 2299;
    static public final short RM_SAPI_AUTHORIZE = 2302;
    static public final short RM_SAPI_AUTHORIZE_SECONDARY = 2303;

    /**
     * This block continues the 1234..1277 sequence declared below it, together with
     * RM_GET_LIST_OF_CS_FIELDS_WCOLOR = 1281. Declaration order here does not follow numeric
     * order.
     */
    static public final short RM_ADDS_SYMBOL_64      = 1283;
    static public final short RM_ADD_SYMBOL_64       = 1284;
    static public final short RM_ADD_CSF_SYMS_LIST_LOC2 = 1285;
    static public final short RM_ADD_CSF_USERSYMS_LIST_LOC2 = 1286;
    static public final short RM_RES_STRING          = 1287;
    static public final short RM_RES_STRING_LOC      = 1288;
    static public final short RM_RES_OPTSTRING       = 1289;
    static public final short RM_SEND_CLIENT_VERSION_STRING = 1290;

    /**
     * This starts the 1234..1277 run of news field, revision filter and CS field codes. Values
     * skipped inside it include 1246, 1264, 1274 and 1275.
     */
    static public final short RM_FORMAT_SUB_NEWS_FIELD = 1234;
    static public final short RM_FORMAT_REF_NEWS_FIELD = 1235;
    static public final short RM_FORMAT_SUB_NEWS_FIELD_LOC = 1236;
    static public final short RM_FORMAT_REF_NEWS_FIELD_LOC = 1237;
    static public final short RM_ADDS_NEWS_FIELD_LOC = 1238;
    static public final short RM_REFS_NEWS_FIELD_LOC = 1239;
    static public final short RM_ADD_NEWS_FIELD_LOC  = 1240;
    static public final short RM_DEL_NEWS_FIELD_LOC  = 1241;
    static public final short RM_REF_NEWS_FIELD_LOC  = 1242;
    static public final short RM_ADDS_NEWS_FIELDS    = 1243;
    static public final short RM_ADD_NEWS_FIELDS     = 1244;
    static public final short RM_REFS_NEWS_FIELDS    = 1245;
    static public final short RM_DEL_NEWS_FIELDS     = 1247;
    static public final short RM_ADD_SYMBOL_LOC      = 1248;
    static public final short RM_ADD_SYMBOLS_LOC     = 1249;
    static public final short RM_ADD_REV_FILTER      = 1250;
    static public final short RM_REF_REV_FILTER      = 1251;
    static public final short RM_DEL_REV_FILTER      = 1252;
    static public final short RM_ADDS_REV_FILTER     = 1253;
    static public final short RM_REFS_REV_FILTER     = 1254;
    static public final short RM_ADD_REV_FILTERS     = 1255;
    static public final short RM_REF_REV_FILTERS     = 1256;
    static public final short RM_DEL_REV_FILTERS     = 1257;
    static public final short RM_DELS_REV_FILTER     = 1258;
    static public final short RM_ADD_REV_FILTER_LOC  = 1259;
    static public final short RM_ADD_DBOOK_LOC       = 1260;
    static public final short RM_DEL_REV_FILTER_LOC  = 1262;
    static public final short RM_SERVICE_AVAILABLE   = 1263;
    static public final short RM_ADD_CSF_SYMS_LIST   = 1265;
    static public final short RM_DEL_CSF_SYMS_LIST   = 1266;
    static public final short RM_REFS_CS_FIELD       = 1267;
    static public final short RM_ADDS_CSF_FIELDS     = 1268;
    static public final short RM_DELS_CSF_FIELDS     = 1269;
    /**
     * 1281 is declared between 1269 and 1270, ahead of the 1283..1290 codes declared above.
     */
    static public final short RM_GET_LIST_OF_CS_FIELDS_WCOLOR = 1281;
    static public final short RM_REF_CS_FIELD_LOC    = 1270;
    static public final short RM_ADD_CSF_SYMS_LIST_LOC = 1271;
    static public final short RM_ADD_CSF_FIELD_LOC   = 1272;
    static public final short RM_GET_LIST_OF_CS_FIELDS_WWIN = 1273;
    static public final short RM_DEL_OI              = 1276;
    static public final short RM_ADDS_OI             = 1277;

    /////////////////////////////////////////////////////////////////////////////
    // LOGIN FUNCTIONS
    /////////////////////////////////////////////////////////////////////////////
    static public final short SUB_AUTHENTICATE_USER    = 200;
	static public final short SUB_RELEASE_USER         = 201;
    static public final short SUB_AUTHENTICATE_OBJECT  = 202;


 ////////////////////////////////////////////
 // Used when switching servers
 ////////////////////////////////////////////

static public final short SUB_GET_MULTI_SERVER_TYPE  = 435;

 //////////////////////////////////////////////////////////////////////////////////////
 // Issue a request to list all users
 ////////////////////////////////////////////////////////////////////
 static public final short SUB_GET_FEATURE_USER_LIST = 962;


 /////////////////////////////////////////////////////////////////////////////
 // USER RIGHTS
 /////////////////////////////////////////////////////////////////////////////
 static public final short SUB_CHECK_CURRENT_USER_RIGHTS = 965;

 static public final short SUB_GET_CURRENT_USER_RIGHTS   = 967;

static public final short SUB_ADD_CURRENT_USER_RIGHTS   = 968; // adds rights to the session
static public final short SUB_DEL_CURRENT_USER_RIGHTS   = 969; // deletes rights from the session
 ///////////////////////////////////////////////////////////////////
 // request ID to use when the routerid has timed out
 static public final short SUB_CLEAR_USER_ID_CACHE = 973;

 ////////////////////////////////////////////////////////////////////
 // used for Authenticating samls
 static public final short SUB_AUTHENTICATE_MOBILE_SAML = 978;

	// add_custom to the list of custom/logons
static public final short SUB_ADD_CUSTOM           = 204;
static public final short SUB_DELETE_CUSTOM        = 205;
static public final short SUB_FIND_CUSTOM          = 206;
	// get the custom
static public final short SUB_GET_CUSTOM           = 207;
	// get the list of custom / domains
static public final short SUB_GET_ALLCUS_DOMAIN    = 208;
static public final short SUB_GET_CUSLIST_USER     = 209;
	// statistics
static public final short SUB_SERVERSTATS          = 210;
static public final short SUB_SET_SERVERSTATS      = 211;
static public final short SUB_SET_USERSTATS        = 212;
static public final short SUB_SET_THREADSTATS      = 213;
static public final short SUB_SET_EXCHSTATS        = 214;
static public final short SUB_SET_DATAFEEDSTATS    = 215;

	// domains
static public final short SUB_CREATE_DOMAIN        = 300;
static public final short SUB_MODIFY_DOMAIN        = 301;
static public final short SUB_DELETE_DOMAIN        = 302;
static public final short SUB_GET_DOMAIN           = 303;
static public final short SUB_GET_DOMAIN_SORTED    = 304;
static public final short SUB_GET_ALL_DOMAIN       = 305;
static public final short SUB_ENABLE_DOMAIN        = 306;
static public final short SUB_DISABLE_DOMAIN       = 307;

	// servers
static public final short SUB_CREATE_SERVER        = 400;
static public final short SUB_MODIFY_SERVER        = 401;
static public final short SUB_DELETE_SERVER        = 402;
static public final short SUB_GET_SERVER           = 403;
static public final short SUB_GET_SERVER_SORTED    = 404;
static public final short SUB_GET_ALLSRVR_DOMAIN   = 405;
static public final short SUB_GET_SERVER_TYPE      = 406;
static public final short SUB_GET_SERVER_FILTER    = 407;
static public final short SUB_ADD_SERVER_FILTER    = 408;
static public final short SUB_DEL_SERVER_FILTER    = 409;
static public final short SUB_ENABLE_SERVER        = 410;
static public final short SUB_DISABLE_SERVER       = 411;
static public final short SUB_SET_SERVER_DATAFEED  = 412;
static public final short SUB_GET_SERVER_DATAFEED  = 413;
static public final short SUB_DEL_SERVER_DATAFEED  = 414;
static public final short SUB_SET_SERVER_EXCHANGE  = 415;
static public final short SUB_GET_SERVER_EXCHANGE  = 416;
static public final short SUB_ADD_SRVR_FLTERLIST   = 417;
static public final short SUB_DEL_SRVR_FLTERLIST   = 418;
static public final short SUB_GET_SRVR_FLTERLIST   = 419;
static public final short SUB_DEACTIVATE_SERVER    = 420;
static public final short SUB_ACTIVATE_SERVER      = 421;
static public final short SUB_SET_SERVER_ACTIVE    = 422;
static public final short SUB_CLEAR_SERVER_ACTIVE  = 423;

/**
 * 431 and 480 are declared before 424..430. The server codes shown cover 400..431, plus 435 and
 * 480.
 */
static public final short SUB_CONNECT_SERVER			= 431;
static public final short SUB_GET_IP_ADDRESSES 		= 480;

 static public final short SUB_GET_SERVER_TYPE_OR_REM = 424;
 static public final short SUB_GET_SERVICE_CONTAINER_REQUEST = 425;            // get the service containers for this service
 static public final short SUB_GET_SERVICE_REQUEST = 426;
 static public final short SUB_SET_SERVER_DISABLE = 427;
 static public final short SUB_CLEAR_SERVER_DISABLE = 428;

 static public final short SUB_GET_SERVERLIST = 429;                            // get list of servers for the current service
 static public final short SUB_GET_DISABLED_STATUS = 430;

	// user invoked requests
	//////////////////////////////////////////////////////////////////
	// add user
	static public final short SUB_CREATE_USER          = 500;
	// modify user
	static public final short SUB_MODIFY_USER          = 501;
	// delete user
	static public final short SUB_DELETE_USER          = 502;
	// get user (returns userName)
	static public final short SUB_GET_USER             = 503;
	static public final short SUB_GET_USER_SORTED      = 504;
	// get user info
	static public final short SUB_GET_USER_INFO        = 520;
	// all the domains of all the users within the domain
	static public final short SUB_GET_ALLUSER_DOMAIN   = 505;
	// domain licenses
	static public final short SUB_GET_DOMAIN_LICENSES  = 308;
	static public final short SUB_MODIFY_LICENSES      = 309;
	// get user filter
	static public final short SUB_GET_USER_FILTER      = 506;
	// get list of filters (names/filter type) for current user:group
	static public final short SUB_GET_USER_FLTERLIST   = 516;
	// get list of groups for current user
	static public final short SUB_GET_USER_GROUPLIST   = 517;
	// get the list of the current domain's users
	static public final short SUB_GET_USERLIST         = 521;
	// add a new file to user:group's list
	static public final short SUB_ADD_USER_FILTER      = 507;
	// get the groups of a user
	static public final short SUB_GET_USER_GROUP       = 509;
	// add a user to a group
	static public final short SUB_ADD_USER_GROUP       = 510;
	// delete a user from a group
	static public final short SUB_DEL_USER_GROUP       = 511;
	// delete file from user:group's list
	static public final short SUB_DEL_USER_FILTER      = 508;
	// add a user filename to many nodes and many users
	static public final short SUB_ADD_USER_FLTERLIST   = 514;
	// delete a user filename from many nodes and many users
	static public final short SUB_DEL_USER_FLTERLIST   = 515;

	// kickoff user
	static public final short SUB_LOGOFF_USER          = 522;
	// enable user
	static public final short SUB_ENABLE_USER          = 512;
	// disable user
	static public final short SUB_DISABLE_USER         = 513;
	// set user password
	static public final short SUB_CHANGE_PASSWORD      = 518;
	static public final short SUB_CHANGE_ENCODED_PASSWORD = 523;
	// effective user rights
	static public final short SUB_USER_EFFRIGHTS       = 519;
	static public final short SUB_GET_VALID_USERLIST = 533;
	// disclaimers
	static public final short SUB_DISCLAIMER_ACCEPTED  = 524;
	static public final short SUB_RETRIEVE_DISCLAIMER  = 525;
	static public final short SUB_AVAILABLE_DISCLAIMERS = 526;
	static public final short SUB_GET_SETTLEMENT_DATE  = 531;
	static public final short SUB_SEND_IP_FLAG = 550;
    static public final short SUB_PUSH_USER_STRING = 551;

    /**
     * These are the only codes here above 10000. A short holds at most 32767, so a larger code
     * would need a wider type or a cast.
     */
    static public final short SUB_GET_CAMPAIGNS_FOR_USER                = 22800;
    static public final short SUB_SET_CAMPAIGN_VIEWED                   = 22801;

    /**
     * Campaign codes run from 2530 to 2539 in steps of one. They are separate from the 22800 and
     * 22801 campaign requests above.
     */
    static public final short SUB_CAMPAIGN_USER_CAMPAIGN_START          = 2530;
    static public final short SUB_CAMPAIGN_USER_CAMPAIGN_STOP           = 2531;
    static public final short SUB_CAMPAIGN_CAMPAIGN_ID                  = 2532;
    static public final short SUB_CAMPAIGN_PAGE_NUMBER                  = 2533;
    static public final short SUB_CAMPAIGN_PAGE_NAME                    = 2534;
    static public final short SUB_CAMPAIGN_PAGE_TITLE                   = 2535;
    static public final short SUB_CAMPAIGN_PAGE_PARAGRAPH               = 2536;
    static public final short SUB_CAMPAIGN_PAGE_IMAGE                   = 2537;
    static public final short SUB_AMPAIGN_TEMPLATE_DATA                 = 2538;
    static public final short SUB_CAMPAIGN_FEATURE_TYPE                 = 2539;

	// groups
	static public final short SUB_CREATE_GROUP         = 600;
	static public final short SUB_MODIFY_GROUP         = 601;
	static public final short SUB_DELETE_GROUP         = 602;
	static public final short SUB_GET_GROUP            = 603;
	static public final short SUB_GET_GROUP_SORTED     = 604;
	static public final short SUB_GET_ALLGROUP_DOMAIN  = 605;
	static public final short SUB_GET_GROUP_FILTER     = 606;
	static public final short SUB_ADD_GROUP_FILTER     = 607;
	static public final short SUB_DEL_GROUP_FILTER     = 608;
	static public final short SUB_GET_GROUP_USER       = 609;
	static public final short SUB_ADD_GROUP_USER       = 610;
	static public final short SUB_DEL_GROUP_USER       = 611;
	static public final short SUB_ENABLE_GROUP         = 612;
	static public final short SUB_DISABLE_GROUP        = 613;
	static public final short SUB_ADD_GROUP_USERLIST   = 614;
	static public final short SUB_DEL_GROUP_USERLIST   = 615;
	static public final short SUB_GET_GROUP_USERLIST   = 616;
	static public final short SUB_ADD_GROUP_FLTERLIST  = 617;
	static public final short SUB_DEL_GROUP_FLTERLIST  = 618;
	static public final short SUB_GET_GROUP_FLTERLIST  = 619;

	// filters
	static public final short SUB_CREATE_FILTER        = 700;
	static public final short SUB_MODIFY_FILTER        = 701;
	static public final short SUB_DELETE_FILTER        = 702;
	static public final short SUB_GET_FILTER           = 703;
	static public final short SUB_GET_FILTER_SORTED    = 704;
	static public final short SUB_GET_ALLFLTR_DOMAIN   = 705;
	// Filter Group commands
	static public final short SUB_GET_FILTER_GROUP = 706;
	static public final short SUB_ADD_FILTER_GROUP = 707;
	static public final short SUB_DEL_FILTER_GROUP = 708;

	// Filter Server commands
	static public final short SUB_GET_FILTER_SERVER = 709;
	static public final short SUB_ADD_FILTER_SERVER = 710; // add a server rule, replace existing rule
	static public final short SUB_DEL_FILTER_SERVER = 711; // delete a server rule

	// Filter User commands
	static public final short SUB_GET_FILTER_USER = 712;
	static public final short SUB_ADD_FILTER_USER = 713; // add a user rule, replace existing rule
	static public final short SUB_DEL_FILTER_USER = 714; // delete a user rule

	// Enable/Disable rule commands
	static public final short SUB_ENABLE_FILTER = 715; // enable an existing rule
	static public final short SUB_DISABLE_FILTER = 716; // disable an existing rule
	
	// Filter list commands
	static public final short SUB_GET_FILTERLIST_USER = 717; // get filterlist for user
	static public final short SUB_GET_USER_FILTERLIST_ID = 718; // Get the groups for a user given id and type
	static public final short SUB_GET_USER_FILTERLIST_NAME = 719; // Get user filterlist by name
	static public final short SUB_GET_USER_FILTERLIST_NAMES = 720; // Get user filter lists for given broker

	static public final short SUB_GET_ALL_FILTERLIST = 721;
	static public final short SUB_GET_FILTERID = 722;

	// layout commands
	static public final short SUB_CREATE_LAYOUT = 800;
	static public final short SUB_MODIFY_LAYOUT = 801;
	static public final short SUB_DELETE_LAYOUT = 802;
	/**
	 * 817 is listed beside 802 but numbered after 813. The _WVER commands take 814–817 and pair
	 * with their base commands (805, 806, 807, 802) by name, not by number.
	 */
	static public final short SUB_DELETE_LAYOUT_WVER = 817;

	static public final short SUB_GET_LAYOUT = 803;
	static public final short SUB_GET_LAYOUT_SORTED = 804;

	static public final short SUB_GET_LAYOUTLIST_USER = 805;
	static public final short SUB_GET_LAYOUTLIST_USER_WVER = 814;

	static public final short SUB_GET_LAYOUT_BODY = 806;
	static public final short SUB_SET_LAYOUT_BODY = 807;
	static public final short SUB_GET_LAYOUT_BODY_WVER = 815;
	static public final short SUB_SET_LAYOUT_BODY_WVER = 816;

	static public final short SUB_COPY_LAYOUT = 808;
	static public final short SUB_COPY_ALL_LAYOUT = 809;	
	static public final short SUB_COPY_ALL_LAYOUT_TYPE = 810;

	static public final short SUB_GET_LAYOUTLIST_USERID = 811;
	
	static public final short SUB_GET_LAYOUT_BODYID = 812;
	static public final short SUB_DELETE_LAYOUTID = 813;
	
	// Exchanges sub commands
	static public final short SUB_GET_EXCHANGE_GROUP = 900;
	static public final short SUB_GET_ALL_EXCHANGE_INFO = 901;
	static public final short SUB_GET_SERVER_EXCHANGE_DF = 902;
	static public final short SUB_GET_ALL_SERVER_DF = 903;
	static public final short SUB_GET_EXCHANGE_LEVELS = 904;
	static public final short SUB_GET_EXCHANGE_HOLIDAYS = 905;
	static public final short SUB_START_EXCHANGE_CHECK = 914;
    static public final short SUB_GET_SERVER_TYPE_EXCHANGES = 918;
	
	/**
	 * 2141–2148 continue directly after the LOG_DISABLE fields ending at 2140, but these are short
	 * while that block is int.
	 */
	static public final short EXCHANGE_DEFAULT_SYMBOL_TYPE = 2141; 
	static public final short EXCHANGE_DEFAULT_SYMBOL_BASE = 2142;
	static public final short EXCHANGE_DEFAULT_COUNTRY_ID = 2143;
	static public final short EXCHANGE_DEFAULT_CURRENCY = 2144;
	static public final short EXCHANGE_DEFAULT_BBG_TYPE = 2145;
	static public final short EXCHANGE_DEFAULT_RIC_EXCHANGE = 2146;
	static public final short EXCHANGE_DEFAULT_EXTENDED_TYPE = 2147;
	static public final short EXCHANGE_DEFAULT_PRIMARY_LISTING = 2148;
	
	//NOLC events
	static public final short SUB_SET_LICENSE_AGREEMENT = 943;
	static public final short SUB_GET_CLIENT_EXCHANGES = 944;
	static public final short SUB_GET_CLIENT_EXCHANGES_EXTENDED = 956;
	static public final short SUB_GET_SECURE_USER_DATA = 958;
	static public final short SUB_SET_SECURE_USER_DATA = 959; 
	static public final short SUB_GET_SECURE_QUESTIONS = 960;
	static public final short SUB_GET_SECURE_QUESTIONS_AND_OPTIONS = 991;	
	static public final short SUB_GET_NO_CLIP_DEPTH_EXCHANGES = 997;
	static public final short SUB_GET_COUNTRY_CODES = 985;
	static public final short SUB_GET_STATE_CODES = 986;

	//Server Sub Command exchange field ids
	static public final short EXCHANGE_REGION_ID = 801;
	static public final short EXCHANGE_SECURITIES_EXCHANGE = 820;
	static public final short EXCHANGE_INTERNATIONAL = 821;
	static public final short EXCHANGE_ECN = 822;
	static public final short EXCHANGE_LOOKUP = 823;
	static public final short EXCHANGE_SUPPORTED = 824;
	static public final short EXCHANGE_CLIENT_DEFAULT = 825; 
	static public final short EXCHANGE_OEREGION_STRING = 826;
	static public final short EXCHANGE_COUNTRY_CODE_STRING = 827;
	static public final short EXCHANGE_TIMEZONE_ID = 830;
	static public final short EXCHANGE_GMT_OFFSET = 831;
	static public final short EXCHANGE_DST_ADJUSTMENT = 832;
	static public final short EXCHANGE_DST_START_DATE_RULE = 833;
	static public final short EXCHANGE_START_TIME = 834;
	static public final short EXCHANGE_DST_END_DATE_RULE = 835;
	static public final short EXCHANGE_END_TIME = 836;
	static public final short SUPPORTED_SYMBOL_TYPES = 837;
	static public final short EXCHANGE_MIC_CODE = 839;
	static public final short EXCHANGE_COUNTRY_CODE_ALPHA2 = 840;
	static public final short EXCHANGE_RECEIVES_DATA = 843;
	/**
	 * 841 is listed after 843. Nothing here uses 838 or 842, so the next free field number is not
	 * simply one past the last line of the block.
	 */
	static public final short EXCHANGE_FUTURE_AVERAGE_PRICE_ALLOCATIONS = 841;
	static public final short EXCHANGE_SUPPORTS_USER_DEFINED_SPREADS = 844;
	static public final short EXCHANGE_NO_MARKET_DATA = 845;
	static public final short EXCHANGE_OPTION_TRANSLATION = 846;
	
	/**
	 * 527 lies outside the 900s range of the neighbouring exchange commands, so group membership
	 * here follows the comments, not the number ranges.
	 */
	static public final short SUB_RETRIEVE_CURRENCY_BUNDLES = 527;
	static public final short SUB_GET_CENTER_MAPPINGS = 955;
	public static final short SUB_SET_USER_LOGIN_CONFIGS = 966;

	//server logging sub commands
	static public final short SUB_LOG_SERVER_ENABLED_STATUS_CHANGE = 975;	
	
	// server disable log fields
	static public final int LOG_DISABLE_SERVER_REQUEST_START = 2130;
	static public final int LOG_DISABLE_SERVER_REQUEST_STOP = 2131;
	static public final int LOG_DISABLE_IS_DISABLE = 2132;
	static public final int LOG_DISABLE_USER_NAME = 2133;
	static public final int LOG_DISABLE_MACHINE_NAME = 2134;
	static public final int LOG_DISABLE_USER_REASON = 2135;
	static public final int LOG_DISABLE_SERVER_COUNT = 2136;
	static public final int LOG_DISABLE_SERVER_START = 2137;
	static public final int LOG_DISABLE_SERVER_NAME = 2138;
	static public final int LOG_DISABLE_SERVER_DOMAIN = 2139;
	static public final int LOG_DISABLE_SERVER_STOP = 2140;

	// extended symbol types
	static public final short SUB_GET_EXT_SYMBOL_TYPE = 979;
	static public final int EXT_SYMTYPE_LIST_START = 2220;
	static public final int EXT_SYMTYPE_LIST_STOP = 2221;
	static public final int EXT_SYMTYPE_ENCODE_START = 2222;
	static public final int EXT_SYMTYPE_ENCODE_STOP = 2223;
	static public final int EXT_SYMTYPE_NUMBER = 2224;
	static public final int EXT_SYMTYPE_SHORT_NAME = 2225;
	static public final int EXT_SYMTYPE_LONG_NAME = 2226;
	
	// LME metals
	static public final short SUB_GET_LME_METALS = 974;
	static public final int LME_METALS_START = 1040;
	static public final int LME_ROOT_START = 1041;
	static public final int LME_ROOT_NAME = 1042;
	static public final int LME_ROOT_DESCRIPTION = 1043;
	static public final int LME_ROOT_END = 1044;
	static public final int LME_METALS_STOP = 1045;
	
	// LME active symbols by metal
	static public final short SUB_ADD_ACTIVE_BY_METAL = 10600;
	static public final int LME_ACTIVE_SYMS_START = 1046;
	static public final int LME_ACTIVE_SYMS_COUNT = 1047;
	static public final int LME_ACTIVE_SYM = 1048;
	static public final int LME_ACTIVE_SYMS_STOP = 1049;
	
	// MLS yield providers
	static public final int MLS_YIELD_PROVIDER_ID = 2593;
	/**
	 * 195 and 196 pair by suffix with the two name strings below. They lie far outside the 2590s
	 * range used by MLS_YIELD_PROVIDER_ID and the provider list markers.
	 */
	static public final int MLS_YIELD_PROVIDER_ID_JPM = 195;
	static public final int MLS_YIELD_PROVIDER_ID_BLUECREST = 196;
	static public final String MLS_YIELD_PROVIDER_NAME_JPM = "JPM";
	static public final String MLS_YIELD_PROVIDER_NAME_BLUECREST = "Bluecrest";
	/**
	 * The MLS command list skips 23002, 23003 and 23005–23009, so new MLS command numbers must be
	 * checked against every group in this class, not just the nearest neighbours.
	 */
	static public final short SUB_MLS_GET_SUPPORTED_YIELD_PROVIDERS = 23010;
	static public final int MLS_YIELD_PROVIDERS_BEGIN = 2590;	
	static public final int MLS_YIELD_PROVIDERS_END = 2591;
	static public final int MLS_YIELD_PROVIDERS_COUNT = 2592;
	
	// MLS yield product list
	static public final short SUB_GET_MLS_YIELD_PRODUCT_LIST = 23000;
	static public final short SUB_GET_MLS_YIELD_PRODUCT_LIST_BY_BROKER = 23011;
	static public final int MLS_YIELD_LIST_BEGIN = 2550;
	static public final int MLS_YIELD_LIST_END = 2551;
	static public final int MLS_YIELD_SYMBOL_COUNT = 2552;
	static public final int MLS_YIELD_SYMBOL_BEGIN = 2553;
	static public final int MLS_YIELD_SYMBOL_END = 2554;
	static public final int MLS_YIELD_SYMBOL_NAME = 2555;
	static public final int MLS_YIELD_SYMBOL_EXCHANGE = 2556;
	static public final int MLS_YIELD_SYMBOL_TYPE = 2557;
	static public final int MLS_YIELD_SYMBOL_COUNTRY = 2558;
	static public final int MLS_YIELD_SYMBOL_BASE = 2559;
	static public final int MLS_YIELD_SYMBOL_CTD = 2560;
	static public final int MLS_YIELD_SYMBOL_RIC = 2561;
	static public final int MLS_YIELD_SYMBOL_BLT = 2562;
	static public final int MLS_YIELD_SYMBOL_CLOSE_PRICE = 2563;

	static public final short SUB_MLS_YIELD_SYMBOL_SUBSCRIBE = 23001;
	static public final short SUB_MLS_YIELD_SYMBOL_UNSUBSCRIBE = 23004;
	static public final short SUB_MLS_YIELD_SYMBOL_SUBSCRIBE_BY_BROKER = 23012;
	static public final short SUB_MLS_YIELD_SYMBOL_UNSUBSCRIBE_BY_BROKER = 23013;
	static public final int MLS_YIELD_SYMBOL_SUBSCRIBE_BEGIN = 2600;
	static public final int MLS_YIELD_SYMBOL_SUBSCRIBE_END = 2601;
	
	/**
	 * Reuses 2600 and 2601 from the subscribe markers above, so these markers alone do not tell an
	 * unsubscribe list from a subscribe list.
	 */
	static public final int MLS_YIELD_SYMBOL_UNSUBSCRIBE_BEGIN = 2600;
	static public final int MLS_YIELD_SYMBOL_UNSUBSCRIBE_END = 2601;
	
	static public final int MLS_YIELD_VALUE_LIST_BEGIN = 2570;	
	static public final int MLS_YIELD_VALUE_LIST_END = 2571;
	static public final int MLS_YIELD_VALUE_COUNT = 2572;
	static public final int MLS_YIELD_VALUE_BEGIN = 2573;
	static public final int MLS_YIELD_VALUE_END = 2574;
	static public final int MLS_YIELD_VALUE_PRICE = 2575;
	static public final int MLS_YIELD_VALUE_YIELD = 2576;
	
	/** 
	 * Pricing Priority. Only relevant for market data providers
	 * Pricing priority can be one of the following constants
	 */
	static public final int PP_MLS_YIELD = 63;
	// exchange center mappings
	static public final int EXCHANGE_CENTER_MAPPING_START = 1450;
	static public final int EXCHANGE_CENTER_MAPPING_STOP = 1451;
	static public final int EXCHANGE_CENTER_STRING = 1452;
	
	// currency bundle fields
	static public final short CURRENCY_BUNDLE_ENCODE_START = 950;
	/**
	 * Shares 951 with SUB_GET_UNSUPPORTED_EXCHANGES. Likewise, 955, 956, 958, 959 and 960 below
	 * equal SUB_GET_CENTER_MAPPINGS, SUB_GET_CLIENT_EXCHANGES_EXTENDED, SUB_GET_SECURE_USER_DATA,
	 * SUB_SET_SECURE_USER_DATA and SUB_GET_SECURE_QUESTIONS.
	 */
	static public final short CURRENCY_BUNDLE_ENCODE_STOP = 951;
	static public final short CURRENCY_BUNDLE_EXCHANGE_KEY = 952;
	static public final short CURRENCY_BUNDLE_EXCHANGE_DESC = 953;
	static public final short CURRENCY_BUNDLE_SYMBOL_NAME = 954;
	static public final short CURRENCY_BUNDLE_SYMBOL_VALUE = 955;
	static public final short CURRENCY_BUNDLE_ACTIVE_FLAG = 956;
	static public final short CURRENCY_BUNDLE_DEPENDENT_CURRENCY = 957;
	static public final short CURRENCY_BUNDLE_FIXED_RATIO = 958;
	static public final short CURRENCY_BUNDLE_PEGGED = 959;
	static public final short CURRENCY_BUNDLE_FRACTIONAL = 960;
	static public final short CURRENCY_BUNDLE_INVERT = 961;
	// unsupported exchanges
	static public final short SUB_GET_UNSUPPORTED_EXCHANGES = 951;
	static public final short UNSUPPORTED_EXCHANGES_START = 1200;
	static public final short MIC_CODE_2_EXCHANGE = 1201;
	/**
	 * The stop marker is 1202, which is not the highest number in this group. Ids continue at
	 * 1203–1206, so a check for values between START and STOP would miss those four.
	 */
	static public final short UNSUPPORTED_EXCHANGES_STOP = 1202;
	static public final short COUNTRY_CODE_2_EXCHANGE = 1203;
	static public final short MIC_CODE_2_OPTION_EXCHANGE = 1204;
	static public final short COUNTRY_CODE_2_OPTION_EXCHANGE = 1205;
	static public final short BBG_EXCHANGE_2_OPTION_EXCHANGE = 1206;
	
	// Janus user mapping
	static public final short SUB_GET_JANUS_MAPPING = 980;
	static public final short JANUS_USER_MAPPING_START = 2300;
	static public final short JANUS_NAME_STRING = 2301;
	static public final short JANUS_USER_STRING = 2302;
	static public final short JANUS_DOMAIN_STRING = 2303;
	static public final short JANUS_USER_MAPPING_STOP = 2304;
		
	// server commands
	static public final short SUB_DEL_FILTER = 2001;
	/**
	 * Nothing here uses 2002, between SUB_DEL_FILTER and SUB_ADD_FILTER. The _ID variants follow
	 * at 2009–2011 in the same order as 2001, 2003 and 2004.
	 */
	static public final short SUB_ADD_FILTER = 2003;
	static public final short SUB_REF_FILTER = 2004;
	static public final short SUB_ADDALL_FILTER = 2005;
	static public final short SUB_DELALL_FILTER = 2006;
	static public final short SUB_GET_CUSTOM_DLL_LIST = 2007;
	static public final short SUB_READ_FILTER_FILES = 2008;
	static public final short SUB_DEL_FILTER_ID = 2009;
	static public final short SUB_ADD_FILTER_ID = 2010;
	static public final short SUB_REF_FILTER_ID = 2011;


	// Historical filter commands
	static public final short SUB_HISTFIELD = 2100; // one filter
	static public final short SUB_HISTFIELDS = 2101; // all filter data

	// data field commands
	static public final short SUB_GET_CATEGORIES = 2110;
	static public final short SUB_GET_FIELDS = 2111;
	static public final short SUB_ADD_FIELD = 2112;
	static public final short SUB_DEL_FIELD = 2113;
	static public final short SUB_REF_FIELD = 2114;
	static public final short SUB_ADD_FIELDS = 2115;
	static public final short SUB_DEL_FIELDS = 2116;

	@Deprecated
	static public final short SUB_ADD_NEWS_HEADLINES = 1400;
	@Deprecated
	static public final short SUB_DEL_NEWS_HEADLINES = 1401;
	static public final short SUB_NEWS_BODY = 1402; 
	@Deprecated
	static public final short SUB_GET_NEWS_HEADLINES = 1403;
	static public final short SUB_NFIELD = 1404; // for news
	static public final short SUB_NFIELD_REFRESH = 1405; // for news
	static public final short SUB_DELETE_NFIELD = 1406; // for news
	static public final short SUB_STORY_HEADER_RECEIVED = 1407;
	static public final short SUB_STORY_BODY_RECEIVED = 1408;
	static public final short SUB_RAW_DATA_LOG_STATUS = 1409;
	static public final short SUB_TOGGLE_RAW_DATA_LOG = 1410;
	static public final short SUB_SQL_ERROR_LOG_STATUS = 1411;
	static public final short SUB_TOGGLE_SQL_ERROR_LOG = 1412;
	static public final short SUB_SQL_QUERY_LOG_STATUS = 1413;
	static public final short SUB_TOGGLE_SQL_QUERY_LOG = 1414;

	// extended news headline commands
	static public final short SUB_ADD_EXT_NEWS_HEADLINES = 1415;
	static public final short SUB_DEL_EXT_NEWS_HEADLINES = 1416;
	static public final short SUB_GET_EXT_NEWS_HEADLINES = 1417;
	
	// News Headline params: 
	static public final short NEWS_HEADLINE_CONTAINER_START = 1400;
	static public final short NEWS_HEADLINE_CONTAINER_STOP = 1401;
	static public final short NEWS_HEADLINE_COUNT = 1402;
	static public final short NEWS_HEADLINE_START = 1403;
	static public final short NEWS_HEADLINE_END = 1404;
	
	static public final short NEWS_HEADLINE_STORYID = 1405;
	static public final short NEWS_HEADLINE_STORYDATE = 1406;
	static public final short NEWS_HEADLINE_STORYSIZE = 1407;
	static public final short NEWS_HEADLINE_SOURCE = 1408;
	static public final short NEWS_HEADLINE_SYMBOLS = 1409;
	static public final short NEWS_HEADLINE_CATEGORIES = 1410;
	static public final short NEWS_HEADLINE_DATA = 1411;
	static public final short NEWS_HEADLINE_SUBSOURCE = 1412;

	// News Request Params:
	static public final short NEWS_REQUEST_START = 1420;
	static public final short NEWS_REQUEST_STOP = 1421;
	static public final short NEWS_REQUEST_BEGIN_DATE = 1422;
	static public final short NEWS_REQUEST_END_DATE = 1423;
	static public final short NEWS_REQUEST_NUM_HEADLINES = 1424;
	static public final short NEWS_REQUEST_ID = 1425;
	static public final short NEWS_REQUEST_SOURCE = 1426;
	static public final short NEWS_REQUEST_SYMBOLS = 1427;
	static public final short NEWS_REQUEST_CATEGORY = 1428;

	static public final short SUB_GET_DAILY = 1600;
	static public final short SUB_GET_WEEKLY = 1601;
	static public final short SUB_GET_MONTHLY = 1602;

	static public final short SUB_EDIT_TICK = 1603;
	static public final short SUB_EDIT_DAILY = 1604;
	/**
	 * The _64 edit and split commands take 1622–1624, apart from their base forms 1604, 1608 and
	 * 1609. The _64 getters take 1611–1616. Nothing here uses 1617 or 1619–1621.
	 */
	static public final short SUB_EDIT_DAILY_64 = 1622;
	static public final short SUB_DELETE_DAILY = 1605;
	static public final short SUB_EDIT_INTRA_HIGH = 1606;
	static public final short SUB_EDIT_INTRA_LOW = 1607;
	static public final short SUB_SPLIT_DATA = 1608;
	static public final short SUB_SPLIT_DATA_64 = 1623;
	static public final short SUB_EDIT_INTRADAY = 1609;
	static public final short SUB_EDIT_INTRADAY_64 = 1624;
	static public final short SUB_GET_SINGLEDAY = 1610;
	/**
	 * 1625 is listed among the 1610s but numerically follows the _64 edit commands at 1622–1624.
	 */
	static public final short SUB_GET_SUPPORTED_EXCHANGES = 1625;
	static public final short SUB_GET_DAILY_64 = 1611;
	static public final short SUB_GET_WEEKLY_64 = 1612;
	static public final short SUB_GET_MONTHLY_64 = 1613;
	static public final short SUB_GET_TICKS_64 = 1614;
	static public final short SUB_GET_TICKBARS_64 = 1615;
	static public final short SUB_GET_INTRADAY_64 = 1616;
	static public final short SUB_DELETE_DAILY_BULK = 1618; // Bulk delete using filter
	
	// Raw data for Candlesticks:
	static public final short SUB_GET_TICKS = 1700;
	static public final short SUB_GET_TICKBARS = 1701;
	static public final short SUB_GET_INTRADAY = 1702;
	// Click and drag for Candlesticks:
	static public final short SUB_GET_TICK_RANGE = 1703;

	// ECN Messages:
	static public final short SUB_ADD_DBOOK = 2500;
	static public final short SUB_DEL_DBOOK = 2501;
	static public final short SUB_REF_DBOOK = 2502;

	// ECN Trades Messages:
	static public final short SUB_ADD_ECN_TRADES = 2503;
	static public final short SUB_DEL_ECN_TRADES = 2504;

	// Send queue commands
	static public final short SUB_SEND_QUEUE_SIZE = 2507;
	static public final short SUB_CLEAR_MARKET_MAKER = 2508;
	
	// ECN Queues Message:
	static public final short SUB_GET_ECN_QUEUES = 2509;

	static public final short SUB_PARSER_DATA_CHECK = 2513;
	static public final short SUB_DISABLE_ECN_CLIP = 2537;
	static public final short SUB_RE_ENABLE_ECN_CLIP = 2538;
	static public final short SUB_CLIP_DISABLED_STATUS = 2540;

	//Reverse Filter lookup commands
	static public final short SUB_REVERSEFILTER_REFRESH = 5003;		//Add or update filter values
	static public final short SUB_REVERSEFILTER_SUBSCRIBE = 5004;
	static public final short SUB_REVERSEFILTER_UNSUBSCRIBE = 5005;
	
	// Exchanges Client Messages
	static public final short SUB_ADD_EXCHANGES = 1300;
	static public final short SUB_DEL_EXCHANGES = 1301;

    // sub-service zero is ticker access subscription requests
    // FW has no DEF_TICK_ADDTIONS macro set to on we uses the following exchanges list for each


	public static final short SUB_ADD_INDEX_EXCHANGES           = (short) 1302;
	public static final short SUB_ADD_STOCK_EXCHANGES           = (short) 1303;
	public static final short SUB_ADD_FUTURE_EXCHANGES          = (short) 1304;
	public static final short SUB_ADD_OPTION_EXCHANGES          = (short) 1305;
	public static final short SUB_ADD_LEVEL2_EXCHANGES          = (short) 1306;
	public static final short SUB_ADD_NEWS_EXCHANGES            = (short) 1307;
	public static final short SUB_DEL_LEVEL2_EXCHANGES          = (short) 1308;
	public static final short SUB_ADD_ALL_EXCHANGES             = (short) 1309;
	public static final short SUB_DEL_ALL_EXCHANGES             = (short) 1310;
	public static final short SUB_GET_TICK_RULE_TABLES          = (short) 1311;
	public static final short SUB_GET_TICK_RULE_TABLES_32       = (short) 1317;

	/**
	 * If the DEF_TICKER_ADDITIONS macro is on then client may send the subscription message with Corporate Actions
	 * flag on
	 */
	public static final short SUB_ADD_CORPORATE_ACTIONS         = (short) 1312;
	public static final short SUB_RESEND_DATA                   = (short) 1313;
	public static final short SUB_GET_SUBSCRIBED_EXCHS          = (short) 1314;

	public static final short SUB_ADD_EXCHANGES_EXT             = (short) 1315;
	public static final short SUB_DEL_EXCHANGES_EXT             = (short) 1316;

	// for SUB_PRICE_REF_ACCESS messages

	public static final short SUB_RES_STRING                    = (short) 1500;
	public static final short SUB_REF_SYMBOL                    = (short) 1501;
	public static final short SUB_REF_MARKET                    = (short) 1503;
	public static final short SUB_REF_COMPNAME_CUSIP            = (short) 1505;
	public static final short SUB_UPD_PRICE_INFO                = (short) 1506;
	public static final short SUB_RES_STRINGS                   = (short) 1507;

	public static final short SUB_ADD_BP_EXCHANGES              = (short) 8000;
	public static final short SUB_DEL_BP_EXCHANGES              = (short) 8001;
	// These older requests are still around, but need to be replaced by the following with 64bit tags
	public static final short SUB_REF_SYMBOLS                   = (short) 1508;
	public static final short SUB_REF_COMPNAME_CUSIPS           = (short) 1509;
	public static final short SUB_REF_EXCHANGE                  = (short) 1510;
	// this import format needs our CID_EXTENSION messages
	public static final short SUB_REF_IMPORT                    = (short) 1511;
	public static final short SUB_REF_EXPORT                    = (short) 1512;

	public static final short SUB_SET_IGNORE_REFRESH_FLAG       = (short) 1513;

	// These are older market updates that need to be replaced by the following
	public static final short SUB_UPD_PRICE_INFO2               = (short) 1514;

	// these messages are old and are handled by the same handler that deals with messages using the same template
	public static final short SUB_DO_DB_DUMP                    = (short) 1515;
	public static final short SUB_GET_EXCH_SYMS                 = (short) 1516;
	public static final short SUB_UPD_TAGGED_PRICE_INFO         = (short) 1517;
	public static final short SUB_RES_ALL_SYMBOL                = (short) 1518;
	public static final short SUB_DEL_PRICE_SYMBOL              = (short) 1519;

	// new 64 bit ready requests

	public static final short SUB_REF_SYMBOL_64                 = (short) 1521;
	public static final short SUB_REF_SYMBOLS_64                = (short) 1522;
	// this message uses generic 64 bit walt table format
	public static final short SUB_REF_SYMBOL_WALT               = (short) 1523;
	// submessage of 1501 we end up using it elsewhere also
	public static final short SUB_SUBSCRIBE_NEW_SYMBOLS         = (short) 1524;

	// messages to check is symbol is valid
	public static final short SUB_VALIDATE_SYMBOL               = (short) 1525;
	public static final short SUB_VALIDATE_SYMBOLS              = (short) 1526;
	public static final short SUB_REF_SYMBOL_WALT64             = (short) 1527;
	public static final short SUB_PUSH_SYMBOL_WALTS             = (short) 1528;
	public static final short SUB_PUSH_PRICE_SYMBOL_WALTS       = (short) 1529;

	public static final short SUB_PUSH_SYMBOL_WALTS_BLOB        = (short) 1559;

	public static final short SUB_UPD_TAGGED_PRICE_INFO_EXT    = (short) 1569;

	// BE CAREFUL WITH ANY NEW SUBTYPE ADDITION
	// these are separate commands for ease of use

	public static final short SUB_RELOAD_EXCH_TIME              = (short) 1530;
	// built for reloading multiple exchanges's times quickly without hanging the web page that uses this command
	// doing round-robin to all the music servers
	public static final short SUB_RELOAD_MULT_EXCH_TIME         = (short) 1550;
	public static final short SUB_EXCH_DUMP_TRANSLATION         = (short) 1531;
	public static final short SUB_EXCH_UPDATE_NAME              = (short) 1532;
	public static final short SUB_SYM_DUMP                      = (short) 1533;
	public static final short SUB_SYM_DUMP_ALL                  = (short) 1534;
	public static final short SUB_DELETE_EXCH                   = (short) 1535;
	// split dump GL_Dictionary into a "dump" and "dump gen" command now splits "dump glgenadic"
	public static final short SUB_DUMP_GL_DICTIONARY            = (short) 1536;
	// this imports only new symbols form the B64 format
	public static final short SUB_IMPORT_B64                    = (short) 1537;
	// the manager servers may receive this message to force it to reload all if its local arrays and files related to
	// files
	public static final short SUB_RELOAD_CONFIG_FILES           = (short) 1538;

	public static final short SUB_CREATE_MASTLIST               = (short) 1539;
	public static final short SUB_DUMP_NAEXCH_FILE              = (short) 1540;
	public static final short SUB_CREATE_PRICE_TEXT             = (short) 1541;

	public static final short SUB_SYM_DUMP_TRANS_SERVER        = (short) 1542;
	// these two new messages are used to remove a single symbol from the database.
	public static final short SUB_DELETE_SYMBOL                 = (short) 1543;
	public static final short SUB_DELETE_SYMBOL_ALL_CENTERS     = (short) 1544;


	public static final short SUB_UPDATE_BASE                   = (short) 1546;

	public static final short SUB_EXPORT_B64                    = (short) 1547;
	public static final short SUB_ADD_EXCH_CALC_DATA            = (short) 1548;
	public static final short SUB_UPDATE_PRIMARY_MARKET         = (short) 1549;


	public static final short SUB_REF_SYMBOL_WALT_BLOB64       = (short) 1552;

	// use new future table format
	public static final short SUB_REF_FUTURE_SYMBOL_LIST       = (short) 1553;
	public static final short SUB_REF_FUTURE_SYMBOL_EXCHANGE_LIST       = (short) 1555;

	public static final short SUB_REF_SYMBOL_NO_RIGHTS_64       = (short) 1556;

	public static final short SUB_DELETE_EXT_SYMBOL                 = (short) 1560;
	public static final short SUB_DELETE_EXT_SYMBOL_ALL_CENTERS     = (short) 1561;
	public static final short SUB_UPDATE_BASE_EXT                   = (short) 1562;
	public static final short SUB_UPDATE_PRIMARY_MARKET_EXT         = (short) 1563;
	public static final short SUB_DELETE_EXCH_EXT                  = (short) 1564;

	public static final short SUB_EXCH_DUMP_TRANSLATION_EXT         = (short) 1565;
	public static final short SUB_CREATE_PRICE_TEXT_EXT             = (short) 1566;
	public static final short SUB_RELOAD_EXCH_TIME_EXT              = (short) 1567;
	public static final short SUB_EXCH_UPDATE_NAME_EXT              = (short) 1568;

	public static final short SUB_REF_CHAIN                   = (short) 2600;
	public static final short SUB_REF_OPT_SYMBOL              = (short) 2601;
	public static final short SUB_REF_OPT_SYMBOLS             = (short) 2602;
	public static final short SUB_REF_UNDER_SYMBOL            = (short) 2603;
	public static final short SUB_REF_UNDER                   = (short) 2604;
	public static final short SUB_RES_OPT_SYMBOL              = (short) 2605;
	public static final short SUB_RES_OPT_SYMBOLS             = (short) 2606;
	public static final short SUB_UPD_OPTION_PRICE_INFO       = (short) 2607;

	public static final short SUB_DELETE_OPTION_SYMBOL        = (short) 2608;
	public static final short SUB_LOAD_FULL_SERIES            = (short) 2609;
	public static final short SUB_ADD_OPTSYMBOL               = (short) 2610;
	public static final short SUB_ADD_UNDER_ROOTS             = (short) 2612;
	public static final short SUB_DEL_UNDER_ROOTS             = (short) 2613;
	public static final short SUB_MOD_UNDER_ROOTS             = (short) 2614;
	public static final short SUB_ADD_STRIKE_EXPIRE           = (short) 2615;
	public static final short SUB_DEL_STRIKE_EXPIRE           = (short) 2616;
	public static final short SUB_MOD_STRIKE_EXPIRE           = (short) 2617;
	public static final short SUB_DEL_EXPIRE_OPTIONS          = (short) 2618;
	public static final short SUB_TICK_QUEUES_SIZE            = (short) 2619;
	public static final short SUB_DEL_INACTIVE                = (short) 2620;
	public static final short SUB_REF_CHAIN_WITH_TYPE         = (short) 2621;

	public static final short SUB_ADD_OPTION_BEST_FIELDS      = (short) 2624;
	public static final short SUB_DEL_OPTION_BEST_FIELDS      = (short) 2625;

	public static final short SUB_UPDATE_UNDERLYER_MAPPINGS   = (short) 2627;
	public static final short SUB_DUMP_OPTION_GL_FILE         = (short) 2631;

	// this message cannot use party line
	public static final short SUB_REF_CHAIN_FILTERED          = (short) 2633;

	public static final short SUB_REF_OPT_SYMBOL_NO_RIGHTS    = (short) 2634;
	public static final short SUB_ADD_STRIKE_EXPIRE_WCENTERS           = (short) 2635;
	public static final short SUB_DEL_STRIKE_EXPIRE_WCENTERS           = (short) 2636;
	public static final short SUB_MOD_STRIKE_EXPIRE_WCENTERS           = (short) 2637;

	 // there are separate disclaimer pages for docs & reports and users & clients
	public static final int DISCLAIMER_DOC_ENCODE_START               = 850;
	public static final int DISCLAIMER_DOC_ENCODE_STOP                = 851;
	public static final int DISCLAIMER_USER_ENCODE_START              = 852;
	public static final int DISCLAIMER_USER_DOC_NAME                  = 853;
	public static final int DISCLAIMER_USER_MAC_ADDR                  = 854;
	public static final int DISCLAIMER_USER_DATE_ACCEPTED             = 855;
	public static final int DISCLAIMER_USER_ENCODE_STOP               = 856;

	// documents list
	public static final int DISCLAIMER_ENCODE_START                   = 857;
	public static final int DISCLAIMER_ENCODE_STOP                    = 858;
	public static final int DISCLAIMER_DOC_NAME                       = 859;
	public static final int DISCLAIMER_LIST_START                     = 860;
	public static final int DISCLAIMER_LIST_STOP                      = 861;

	// document from filesystem
	public static final int DISCLAIMER_DOC                            = 862;
	public static final int DISCLAIMER_DOC_LIST_START                 = 863;
	public static final int DISCLAIMER_DOC_LIST_STOP                  = 864;

	// user
	public static final int DISCLAIMER_DATE                           = 867;

	 // similar to below but allows type selection
	public static final int OPTION_CHAIN_REF_RESPONSE_START                 = (900);
	public static final int OPTION_CHAIN_REF_RESPONSE_STOP                  = (901);
	public static final int OPTION_CHAIN_REF_SYMBOL                         = (902);
	public static final int OPTION_CHAIN_REF_TYPE                           = (903);
	public static final int OPTION_CHAIN_REF_STRIKE                         = (904);
	public static final int OPTION_CHAIN_REF_EXPIRE                         = (905);
	public static final int OPTION_CHAIN_REF_SYM_START                      = (906);
	public static final int OPTION_CHAIN_REF_SYM_END                        = (907);
	public static final int OPTION_CHAIN_REF_CONTRACT_SIZE                  = (908);
	public static final int OPTION_CHAIN_REF_STRIKE_QUANTITY                = (909);
	public static final int OPTION_CHAIN_REF_PREMIUM_MULTIPLIER             = (910);
	public static final int OPTION_CHAIN_REF_STRIKE_MULTIPLIER              = (911);

	// on the fly extended symbol
	public static final int OPTION_CHAIN_REF_EXT_SYMBOL                     = (912);

	public static final int OPTION_CHAIN_REF_STRIKE_64                      = (913);
	public static final int OPTION_CHAIN_REF_EXERCISE_TYPE                  = (914);

	 // use the following instead of OPTION_CHAIN_REF_CONTRACT_SIZE for decimal places
	public static final int OPTION_CHAIN_REF_DEC_CONTRACT_SIZE              = (915);
	public static final int OPTION_CHAIN_REF_DEC_CONTRACT_SIZE_EXP          = (916);

	// the secondary identifier for this option, used only for bloomberg
	public static final int OPTION_CHAIN_BLOOMBERG_SYMBOL = (917);

	public static final int OPTION_REF_CHAIN_FILTERED_START     = 1800;
	public static final int OPTION_REF_CHAIN_FILTERED_STOP      = 1801;
	public static final int OPTION_REF_CHAIN_FILTERED_CENTER    = 1802;
	// following two are exclusive the center may be none and the center's local file system is filtering the options
	// chains
	public static final int OPTION_REF_CHAIN_FILTERED_AMERICAN  = 1803;
	public static final int OPTION_REF_CHAIN_FILTERED_EUROPEAN  = 1804;
	// this filters the options chain further to only look for puts or calls
	public static final int OPTION_REF_CHAIN_FILTERED_OPT_TYPE  = 1805;

	// messages with subfields for the information for the symbol translation system
	// this is information about the symbol
	public static final int TRANSLATION_SYMBOL_INFO_START               = 947;
	public static final int TRANSLATION_SYMBOL_FIELD                    = 948;
	public static final int TRANSLATION_SYMBOL_INFO_STOP                = 949;
	// these are the price ticks for each exchange
	public static final int TRANSLATION_SYMBOL_TICK_START               = 965;
	public static final int TRANSLATION_SYMBOL_NUMBER_OF_TICKS          = 966;
	public static final int TRANSLATION_SYMBOL_TICK_STOP                = 967;

	// valid options chain msg definitions
	public static final short OPRA_COMSTOCK_STREAM = 0;
	public static final short OCC_STREAM = 1;

	public static final short SUB_GET_HISTORY_STATS                         = (short) 1617;

	// sub type messages for Feature Service (non ticker)
	public static final short SUB_GET_ECI_REFRESH = 3000;


	// subtype path for open interest data
	public static final short SUB_ADD_ALL_OI = 3303;
	public static final short SUB_DEL_ALL_OI = 3304;


	public static final short SUB_RES_STRING_INSTRUMENT = 3800;
	public static final short SUB_RES_SYMBOL_INSTRUMENT = 3801;
	public static final short SUB_RES_STRING_INSTRUMENT_IN_ORDER = 3802;
	public static final short SUB_RES_STRING_INSTRUMENT_WLIKE = 3803;
	// CAREFUL FEATURE SERVICE HAS SUBCODES 3801-3900 so we need to be careful of adding new one.  remove CRIC could use three at a time

	public static final short SUB_DUMP_PRIM_TABLE = 3804;
	public static final short SUB_ADD_PRIM_ROW = 3805;
	public static final short SUB_DEL_PRIM_ROW = 3806;
	public static final short SUB_MOD_PRIM_ROW = 3807;

	public static final short SUB_DUMP_SEC_TABLE = 3808;
	public static final short SUB_ADD_SEC_ROW = 3809;
	public static final short SUB_DEL_SEC_ROW = 3810;
	public static final short SUB_MOD_SEC_ROW = 3811;

	public static final short SUB_SYMBOL_LOOKUP_COMPANY = 3812;
	public static final short SUB_SYMBOL_LOOKUP_ALTID   = 3813;

	public static final short SUB_SYMBOL_LOOKUP_COMPANY_WEXCHANGES = 3814;
	public static final short SUB_SYMBOL_LOOKUP_ALTID_WEXCHANGES   = 3815;

	public static final short SUB_DELETE_EXCHANGE_INSTRUMENT = 3816;

	public static final short SUB_SYMBOL_LOOKUP_ALTID_WEXCHANGES_PAGING = 3817;
	public static final short SUB_SYMBOL_LOOKUP_COMPANY_WEXCHANGES_PAGING = 3818;

	public static final short SUB_UPDATE_EXCHANGE_INSTRUMENT = 3819;

	public static final short SUB_RES_STRING_BLOB_INSTRUMENT = 3820;
	public static final short SUB_RES_STRING_BLOB_INSTRUMENT_WLIKE = 3821;

	public static final short SUB_RES_STRING_MULTI_BLOB_INSTRUMENT = 3822;
	public static final short SUB_RES_STRING_MULTI_BLOB_INSTRUMENT_WLIKE = 3823;

	public static final short SUB_RES_STRING_BLOB_INSTRUMENT_IN_ORDER = 3824;

	public static final short SUB_RES_STRING_CRIC_BLOB_INSTRUMENT = 3825;
	public static final short SUB_RES_STRING_CRIC_MULTI_BLOB_INSTRUMENT = 3826;
	public static final short SUB_RES_STRING_CRIC_BLOB_INSTRUMENT_IN_ORDER = 3827;

	public static final short SUB_RES_STRING_MATCH_BLOB_INSTRUMENT = 3828;
	public static final short SUB_RES_STRING_MATCH_BLOB_INSTRUMENT_IN_ORDER = 3829;

	public static final short SUB_RES_STRING_CRIC_INSTRUMENT_WLIKE = 3830;
	public static final short SUB_RES_STRING_CRIC_INSTRUMENT_IN_ORDER = 3831;

	public static final short SUB_SYMBOL_LOOKUP_ALTID_WEXCHANGES_PAGING_WTOKEN   = 3832;
	public static final short SUB_SYMBOL_LOOKUP_COMPANY_WEXCHANGES_PAGING_WTOKEN = 3833;

	public static final short SUB_GENERIC_RESPONSE_ERROR = 3834;

	public static final short SUB_SYMBOL_LOOKUP_ALTID_WEXCHANGES_PAGING_v2   = 3835;
	public static final short SUB_SYMBOL_LOOKUP_COMPANY_WEXCHANGES_PAGING_v2 = 3836;

	public static final short SUB_SYMBOL_LOOKUP_BY_EXCHANGE = 3837;

	public static final short SUB_LOOKUP_TYPE_EXCHANGE_COUNT = 3838;

	public static final short SUB_SYMBOL_LOOKUP_COMPREHENSIVE_v3 = 3839;

	public static final short SUB_TRANSLATION_COMMAND = 3840;

	public static final short SUB_GIM_CHANGE_NOTIFICATION = 3841;
	public static final short SUB_GIM_FULL_UPDATE = (short) 3842;

	public static final short SUB_FEED_ARCHIVE_REQUEST = 3843;
	public static final short SUB_COMMAND_ARCHIVE_REQUEST = 3844;

	public static final short SUB_NOTIFY_SYMBOL_UPDATE_REQUEST = 3845;
	public static final short SUB_SYMBOL_LOOKUP_DYNAMIC = 3846;
	public static final short SUB_MD_UPDATE_SYMBOL_REQUEST = 3847;
	public static final short SUB_TECO_DELETE_SYMBOL_REQUEST = 3848;

	// message error codes CID_FEATURE_SERVICE_ERROR_RESP,

	public static final short NERR_SQL_WARNING = 3801;
	public static final short NERR_SQL_ERROR = 3802;
	public static final short NERR_NO_MODIFY = 3803;


	public static final short SUB_GET_FIELD_LIST = 3400;
	public static final short SUB_FIELD = 3401;

	// sub message type definition for ADMN STB information request
	public static final short SUB_ADMIN_SIGNIN          = 4200;
	public static final short SUB_USER_LIST_FIELD       = 4201;
	public static final short SUB_SERVICE_LIST_FIELD    = 4202;
	public static final short SUB_USER_DETAIL           = 4203;
	public static final short SUB_SERVICE_DETAIL        = 4204;
	public static final short SUB_SERVER_STATS          = 4205;
	public static final short SUB_START_SERVER          = 4206;
	public static final short SUB_STOP_SERVER           = 4207;

	public static final short SUB_LOGGING               = 4208;
	public static final short SUB_CANTICKS_START        = 4209;
	public static final short SUB_CANTICKS_STOP         = 4210;
	public static final short SUB_CANSEND_START         = 4211;
	public static final short SUB_CANSEND_STOP          = 4212;
	public static final short SUB_CANREQS_START         = 4213;
	public static final short SUB_CANREQS_STOP          = 4214;
	public static final short SUB_CANRESP_START         = 4215;
	public static final short SUB_CANRESP_STOP          = 4216;
	public static final short SUB_DISCONN_USER          = 4217;
	public static final short SUB_GLOBAL_MESSAGE        = 4218;
	public static final short SUB_START_SERVICE         = 4219;
	public static final short SUB_STOP_SERVICE          = 4220;
	public static final short SUB_RESET_SERVICE         = 4221;

	public static final short SUB_USER_MESSAGE          = 4222;
	public static final short SUB_GET_PARSER_SERVICE_LIST = 4222;
	public static final short SUB_STOP_PARSER_SERVICE   = 4223;
	public static final short SUB_START_PARSER_SERVICE  = 4224;
	public static final short SUB_TURN_ON_LOGGING       = 4225;
	public static final short SUB_TURN_OFF_LOGGING      = 4226;

	public static final short SUB_LOAD_LISTED_EXCH_PREFS = (short) 4227;
	public static final short SUB_GET_PARSER_CONFIG_LIST = (short) 4228;
	public static final short SUB_CHANGE_PARSER_CONFIG   = (short) 4229;
	public static final short SUB_SERVER_HEALTH_CHECK    = 4230;
	public static final short SUB_RESTART_PARSER_SERVICE = (short) 4231;
	public static final short SUB_CLEAN_KILL_SERVER      = (short) 4233;

	public static final short SUB_BLOOMBERG_REFRESH      = (short) 4234; // do a clean shutdown and RELOAD of config files
	public static final short SUB_GET_PARSER_VERSION     = 4235; 		// from music servers to list the current parsers in use

	public static final short SUB_LISTLESS_USER_DETAIL   = 4236;        // same as 4203 but needs to not write list of subscribes symbols

	public static final short SUB_USER_REQUEST_DEBUG_FILES = 2244;


	public static final short RM_DEL_CURRENT_USER_RIGHTS = 2260;

	public static final short RM_GET_LIST_OF_CS_FIELDS_BY_COMPANY = 2261;

	public static final short RM_GET_LIST_OF_CS_FIELDS_LOC     = 2262; // this works like 2218 but replaces the locate field with a number
	public static final short RM_ADD_CSF_USERSYMS_LIST         = 2263; // request users subscribed symbols
	public static final short RM_DEL_CSF_USERSYMS_LIST         = 2264;

	public static final short RM_OVERRIDE_BLOCK_UPDATE_INTERVALS = (short) 2265;

	public static final short RM_ADD_WRSP_CSF_FIELD         = (short) 2266; // with secure token
	public static final short RM_ADD_WRSP_CSF_FIELD_LOC     = (short) 2267; // with secure token - numeric field locator
	public static final short RM_ADD_WRSP_CSF_SYM_FIELD_LOC = (short) 2268; // with secure token - extended symbol

	// apparently server-only requests:
	public static final short RM_GET_SERVER_CONNECTION_INFO_STRING = 2269; // with secure token
	public static final short RM_ADD_CSF_SYM_FIELDS_LOC3           = 2270; // with secure token, no restrictions


	// special request for client to indicate that they are a mobile application
	public static final short RM_REMOTE_MOBILE_LOGIN_PHASE_2             = 2271; // with secure token, mobile ecs, send back additional bytes of secure toke


	public static final short SUB_REFRESH_SYMBOL = 4301; // used to send a single symbol or REGEXP of symbol internally for cache refresh - messages are the same as for subcommand 1500



	public static final short SUB_GET_USER_DEFINED_SPREAD_SYMBOL = (short)14701;    // the base subtype for the 2480 array

	public static final int USER_DEFINED_SPREAD_START   = 2480;	/* these tags will be serialized over the wire to do the UDS symbol lookup */
	public static final int UDS_DATAFEED_TICKER         = 2481;
	public static final int UDS_DATAFEED_EXCHANGE       = 2482;
	public static final int UDS_EXT_SYMBOL              = 2483;
	public static final int USER_DEFINED_SPREAD_STOP    = 2490;  // END of 2480 array

	public static final short SUB_GET_BBG_PRICE_MULTIPLIERS       =  21206;   // simple request returns list of <bbg_symbol><0x7c><$multiplier

	public static final short SUB_GET_BBG_TICK_INCREMENT_OVERRIDE = 21210;  // messages look like this <(int) size><tagged msg> 2 allowed tags
  // server events
  public static final int NEO_BROADCAST = 1; // message to send
  /**
   * Like every static final int, short and String here with a literal initializer, this is a
   * compile-time constant copied into each class that uses it. Changing a value takes effect there
   * only after those classes are recompiled.
   */
  public static final int NEO_CLOCK = 2; // no args
  public static final int NEO_DISCONNECTION = 3; // no args: server kicked this connection
                                                 // off
  public static final int NEO_RECONNECTION = 4; // no args: platform successfully recovered
                                                // from resourcing
  public static final int NEO_RECONFAILURE = 5; // no args: platform could not recover links
                                                // to datafeeds
  public static final int NEO_USER_KICKEDOFF = 6; // userid of kicked off user
  public static final int NEO_SHUTDOWN = 7; // no args: server shutting down
  public static final int NEO_MESSAGE = 8; // account messages
  public static final int NEO_SERVICE_AVAILABLE = 15; // service id
  public static final int NEO_SERVICE_NOT_AVAILABLE = 16; // service id
  public static final int NEO_SERVICE_DISCONNECTION = 17; // service id
  public static final int NEO_SERVICE_RECONNECTION = 18; // service id
  public static final int NEO_SYMBOL_REFRESH_REQUEST = 19; // no args
  public static final int NEO_DEBUG_FILE_MESSAGE = 21; // filename
  public static final int NEO_REMOTE_REQUEST = 22; // command to run remote
  public static final int NEO_DEBUG_FILE_MESSAGE_ADDITIONAL = 24; // filename
  public static final int NEO_REFRESH_OPTCHAINS = 25; // no args
  public static final int NEO_REFRESH_A_SYMBOL = 26; // no args
  // db subscription mask options (top of book always comes if mask is used)
  public static final int DB_TOP_OF_BOOK_MASK = 0x000000001;
  /**
   * Each mask from here to DB_OTC_UNSOLICITED_MASK is one bit, except DB_TSX_ECN_MASK. Bits 0x8,
   * 0x40 and 0x200 are not used in this class. The nine-digit hex literals are ordinary ints.
   */
  public static final int DB_ARCA_MASK = 0x000000002;
  public static final int DB_CHIX_MASK = 0x000000004;
  public static final int DB_NSDQ_MASK = 0x000000010;
  public static final int DB_BATS_MASK = 0x000000020;
  public static final int DB_EDGA_MASK = 0x000000080;
  public static final int DB_EDGX_MASK = 0x000000100;
  public static final int DB_NYOB_MASK = 0x000000400;
  public static final int DB_EXCHANGE_MASK = 0x000000800;
  public static final int DB_NYLQ_MASK = 0x000001000;
  public static final int DB_REGIONALMM_MASK = 0x000002000;
  public static final int DB_OPENORTOTAL_VIEW_MASK = 0x000004000;
  public static final int DB_CHIX_CANADA_MASK = 0x000008000;
  public static final int DB_OMEGA_ATS_MASK = 0x00010000;
  public static final int DB_PURE_TRADING_MASK = 0x00020000;
  public static final int DB_ALPHA_GRP_MASK = 0x00040000;
  public static final int DB_TRIACT_MTCH_MASK = 0x00080000;
  public static final int DB_LIQUIDNET_MASK = 0x00100000;
  /**
   * Not a single bit: 0x019F8000 is the OR of CHIX_CANADA, OMEGA_ATS, PURE_TRADING, ALPHA_GRP,
   * TRIACT_MTCH, LIQUIDNET, AEQUITAS_LIT and AEQUITAS_NEO (0x8000 | 0xF0000 | 0x900000 |
   * 0x1000000). A test like (mask & DB_TSX_ECN_MASK) != 0 is true when any one of those is set. To
   * require all eight, compare the result to DB_TSX_ECN_MASK. TURQUOISE and BATS_EUROPE fall
   * between these bits numerically but are not part of it.
   */
  public static final int DB_TSX_ECN_MASK = 0x019F8000;
  public static final int DB_TURQUOISE_MASK = 0x00200000;
  public static final int DB_BATS_EUROPE_MASK = 0x00400000;
  public static final int DB_AEQUITAS_LIT_MASK = 0x00800000;
  public static final int DB_AEQUITAS_NEO_MASK = 0x01000000;
  public static final int DB_OTC_UNSOLICITED_MASK = 0x02000000;
  /**
   * All 32 bits are set, which as an int is -1. It also covers bits that no exchange constant here
   * uses.
   */
  public static final int DB_ALL_MASK = 0xFFFFFFFF;
  /**
   * This evaluates to 0x03FF89B6. It leaves out TOP_OF_BOOK, NYOB, NYLQ, REGIONALMM and
   * OPENORTOTAL_VIEW. The DB_TSX_ECN_MASK term adds no bit that the other terms don't already set.
   * A new exchange bit reaches this mask only if it is added here.
   */
  public static final int DB_ALL_ECN_MASK = 
    DB_AEQUITAS_LIT_MASK
    | DB_AEQUITAS_NEO_MASK
    | DB_ALPHA_GRP_MASK
    | DB_ARCA_MASK
    | DB_BATS_MASK
    | DB_BATS_EUROPE_MASK
    | DB_CHIX_MASK
    | DB_CHIX_CANADA_MASK
    | DB_EDGA_MASK
    | DB_EDGX_MASK
    | DB_EXCHANGE_MASK
    | DB_LIQUIDNET_MASK
    | DB_NSDQ_MASK
    | DB_OMEGA_ATS_MASK
    | DB_OTC_UNSOLICITED_MASK
    | DB_PURE_TRADING_MASK
    | DB_TRIACT_MTCH_MASK
    | DB_TSX_ECN_MASK
    | DB_TURQUOISE_MASK;

  // tick or bar requests
  public static final int TICK = 1000;
  public static final int DAILY = 1001;
  public static final int WEEKLY = 1002;
  public static final int MONTHLY = 1003;
  public static final int TICKBARS = 1004;
  public static final int INTRADAY = 1005;

  // tee interface pids
  public static final short TeeGetInformation = 5200;
  /**
   * These are stored as short, so any pid in this group must stay at or below 32767.
   */
  public static final short TeeRequest = 5201;
  public static final short TeeSelectiveChildRequest = 5202;
  public static final short TeeChannelUnavailable = 5203;
  public static final short TeeRequestTimeout = 5204;
  public static final int TeeOneOrMoreChannelsFailed = 1;

  // format: interface pid
  // 7500-7599: bloomberg data server
  public static final short BLOOMBERG_REFERENCE_DATA = 7500;
  public static final short BLOOMBERG_SUBSCRIPTION_DATA = 7501;

  // server named data items; these are well known and used to
  // break apart multi-value messages.
  public static final int P_USERNAME = 2304;
  public static final int P_DOMAIN = 2305;
  public static final int P_USERID = 2306;
  public static final int P_ERROR_CODE = 2307;
  public static final int P_KICKOFF_USER = 2308;
  public static final int P_USER_TARGETED_STRING = 2309;

  public static final int FUTURE_SYMBOLS_LIST_START = 1250;
  public static final int FUTURE_SYMBOLS_LIST_STOP = 1251;
  public static final int FUTURE_SYMBOL_ROOT = 1252;
  public static final int FUTURE_SYMBOL_EXCHANGE = 1253;
  public static final int FUTURE_EXCHANGE_LIST_START = 1254;
  public static final int FUTURE_EXCHANGE_LIST_STOP = 1255;
  public static final int FUTURE_SYMBOL_NAME = 1257;
  public static final int FUTURE_SPREAD_NAME = 1258;
  public static final int FUTURE_EXPIRE_JDATE = 1259;

  // ----------------------------------------------------------------------
  // Neo Error Codes. Java clients of this API use these values to check
  // error codes returned from the platform.
  //
  public static final int NERR_SUCCESS = 0, NERR_NOERROR = 0;
  /**
   * The high bits group codes by source: 0x01xx general, 0x10xx security, 0x11xx symbol, 0x12xx
   * field, 0x13xx filter, 0x14xx news request, 0x15xx DBook, 0x16xx OPT, 0x20xx subclient, 0x21xx
   * RSA and SDK, 0x30xx server, and 0x35xx tick/bar data.
   */
  public static final int NERR_DB = 0x100;
  public final static int NERR_MEMORY = 0x101;
  public final static int NERR_INITIALIZE = 0x102;
  public static final int NERR_NODATA = 0x103;
  public static final int NERR_INSUFFICIENT_SIZE = 0x104;
  public static final int NERR_UNSUPPORTED = 0x105;
  public static final int NERR_BAD_DATA_ENCAP = 0x106;
  public static final int NERR_NODATA_FILTERED = 0x107;

  // SecurityService errors
  public final static int NERR_AUTH_USER_EXPIRED = 0x1000;
  public final static int NERR_AUTH_LICENSE_EXPIRED = 0x1001;
  public final static int NERR_AUTH_PASSWORD = 0x1002;
  public final static int NERR_AUTH_LICENSE = 0x1003;
  public final static int NERR_AUTH_NO_SERVER = 0x1004;
  public final static int NERR_AUTH_NO_DOMAIN = 0x1005;
  public final static int NERR_AUTH_NO_GROUP = 0x1006;
  public final static int NERR_AUTH_NO_USER = 0x1007;
  public final static int NERR_AUTH_NO_FILTER = 0x1008;
  public final static int NERR_AUTH_NO_OBJECT = 0x1009;
  public final static int NERR_AUTH_NO_CUSTOM = 0x100A;
  public final static int NERR_AUTH_OBJECT_DISABLED = 0x100B;
  public final static int NERR_AUTH_OBJECT_TYPE = 0x100C;
  public final static int NERR_AUTH_INVALID_DOMAIN = 0x100D;
  public final static int NERR_AUTH_RIGHTS = 0x100E;
  public final static int NERR_AUTH_NOT_UNIQUE = 0x100F;
  public final static int NERR_AUTH_USER_LOGGEDIN = 0x1010;
  public final static int NERR_AUTH_INTEGRITY = 0x1011;
  public final static int NERR_AUTH_ODBC = 0x1012;
  public final static int NERR_AUTH_WRONG_IP = 0x1013;
  public final static int NERR_AUTH_USER_NOT_LOGGEDIN = 0x1014;
  public final static int NERR_AUTH_NO_TRADER = 0x1015;
  public final static int NERR_AUTH_INVALID_IP = 0x1016;
  public final static int NERR_WHITE_LIST_RESTRICTED = 0x1017;
  public final static int NERR_SERVER_RESTRICTED_CALL = 0x1018;
  public final static int NERR_AUTH_FAILED_LOGIN_COUNT = 0x1019;
  public final static int NERR_AUTH_PASSWORD_EXPIRED = 0x101a;
  public final static int NERR_AUTH_SAML_FAILURE = 0x101b;
  public final static int NERR_AUTH_SAML_EXPIRED = 0x101c;

  // Symbol errors
  public final static int NERR_PR_SYM_NOT_FOUND = 0x1100;
  public final static int NERR_TR_MULTI_SYM_MATCH = 0x1101;

  // FieldService errors
  public final static int NERR_FD_TOO_MANY_FIELDS = 0x1200;

  // Filter errors
  public final static int NERR_FL_FLT_NOT_FOUND = 0x1300;
  public final static int NERR_FL_FLT_ALREADY_DEFINED = 0x1301;
  public final static int NERR_FL_FLT_NOT_DEFINED = 0x1302;

  public final static int NERR_NWS_REQ_ID_NOT_FOUND = 0x1400;

  // DBook
  public final static int NERR_DBOOK_NOT_FOUND = 0x1500;
  public final static int NERR_DBOOK_INVALID_SYM = 0x1501;

  // OPT
  public static final int NERR_CFDS_OPT_LOCK_ERROR = 0x1600;

  // Subclient interface error mappings
  public final static int NERR_SUB_LOGIN_FAILED = 0x2000;
  private final static int NERR_SUB_LOGIN_SUCCESS = 0x2001;
  public final static int NERR_SUB_BADSOCKET = 0x2002;
  public final static int NERR_SUB_BADVERSION = 0x2003;
  public final static int NERR_SUB_NETWORKDOWN = 0x2004;
  public final static int NERR_SUB_NETWORKRESET = 0x2005;
  public final static int NERR_SUB_CONNECTIONABORTED = 0x2006;
  public final static int NERR_SUB_CONNECTIONRESET = 0x2007;
  public final static int NERR_SUB_CONNECTIONREFUSED = 0x2008;
  public final static int NERR_SUB_HOSTDOWN = 0x2009;
  public final static int NERR_SUB_HOSTUNREACHABLE = 0x200A;
  public final static int NERR_SUB_DUPLICATEUSER = 0x200B;
  public final static int NERR_SUB_REQUEST_TIMEDOUT = 0x200C;
  public final static int NERR_SUB_REQUEST_SIZE = 0x200D;
  public final static int NERR_SUB_RESPONSE_TIMEDOUT = 0x200E;
  public final static int NERR_SUB_SERVICENOTFOUND = 0x200F;
  public final static int NERR_SUB_CONNECTION = 0x2010; // two sub clients connecting to the same pipe
  public final static int NERR_SUB_INVALIDDATA = 0x2011;
  public final static int NERR_SUB_INVALIDREQ = 0x2012;
  public final static int NERR_SUB_NO_FILTER = 0x2013;
  // sent by neo server with new session id in sub resub source id
  public final static int NERR_SUB_SYMBOL_RESUBSCRIBED = 0x2014;
  // too many symbols subscribed to
  public final static int NERR_SUB_SYMBOLS_EXCEEDED = 0x2015;
  // bandwidth exceeded
  public final static int NERR_SUB_BANDWIDTH_EXCEEDED = 0x2016;
  // response exceeded the max size allowed
  public final static int NERR_SUB_RESPONSE_TOO_LARGE = 0x2017;
  public final static int NERR_SUB_DECOMPRESSION_FAILURE = 0x2018;
  public final static int NERR_SUB_CACHE_CLEARED = 0x2019;

  // RSA errors
  public final static int NERR_RSA_LOGIN_ERROR = 0x2100;
  public final static int NERR_RSA_NEXT_CODE = 0x2101;
  public final static int NERR_RSA_NEW_PIN_REQUIRED = 0x2102;
  public final static int NERR_RSA_REAUTHENTICATE = 0x2103;

  // SDK errors; the first two share one code
  public final static int NERR_UNSUPPORTED_SDK_USER = 0x2104;
  /**
   * This equals NERR_UNSUPPORTED_SDK_USER, so a returned 0x2104 can't tell the two apart. A switch
   * also can't list both as case labels.
   */
  public final static int NERR_SDK_CONFIGURATION_ERROR = 0x2104;
  public final static int NERR_SDK_LOGIN_NOT_PERMISSIONED = 0x2105;
  /**
   * This is numerically in the 0x20xx subclient range, after NERR_SUB_CACHE_CLEARED (0x2019), not
   * in the 0x210x SDK range it sits beside. 0x201A is not assigned in this class.
   */
  public final static int NERR_SUB_NOT_AVAILABLE = 0x201B;

  // data error codes
  public final static int NERR_SRV_SERVERGOINGDOWN = 0x3000;
  public final static int NERR_SRV_SERVERDOWN = 0x3001;
  public final static int NERR_SRV_DATAFEEDDOWN = 0x3002;
  public final static int NERR_SRV_USER_KICKEDOFF = 0x3003;
  public final static int NERR_SRV_USER_MESSAGE = 0x3004;

  // for tick/bar data requests, the server returned something
  // we couldn't parse.
  public static final int NERR_SERVER_RETURNED_BAD_DATA = 0x3500;
  public static final int NERR_COMPRESSION = 0x3501;

  // for tick/bar data requests, the user attempted a request for
  // a symbol that was not in the server's name service.
  public static final int NERR_NO_TSYM = 0x3502;

  // real time snapshot type constants
  public static final String DUMP_EVENT_STRING = "DB_Dump_Done";

  // symbol query types
  public static final int NST_STOCK = 1;
  public static final int NST_STOCK_OPTION = 2;
  public static final int NST_FUTURES_OPTION = 3;
  public static final int NST_INDEX = 4;
  public static final int NST_BASKET = 5;
  public static final int NST_CASH = 6;
  public static final int NST_INDEX_OPTION = 7;
  public static final int NST_EUROPEAN_INDEX = 8;
  public static final int NST_EUROPEAN_INDEX_OPTION = 9;
  public static final int NST_EXPIRED_CONTRACT = 10;
  public static final int NST_MUTUAL_FUND = 11;
  public static final int NST_BOND = 12;
  public static final int NST_ERROR = 0x7F;
  /**
   * NST_ERROR (0x7F) is the largest value that fits in seven bits, and NST_FUTURE (0x80) is the
   * next one up. All other NST values are 1 to 12.
   */
  public static final int NST_FUTURE = 0x80;

  /**
   * Levels are spaced by 10. NONE (50) and ALWAYS (60) are numerically above CRITICAL, so ordering
   * by value puts them at the top.
   */
  public static final int SEVERITY_LOW = 10;
  public static final int SEVERITY_MED = 20;
  public static final int SEVERITY_HIGH = 30;
  public static final int SEVERITY_CRITICAL = 40;
  public static final int SEVERITY_NONE = 50;
  public static final int SEVERITY_ALWAYS = 60;

  /**
   * One array is shared by every user. Final fixes only the reference, so writing an element
   * changes it everywhere.
   */
  public static final char[] RFMKEY = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' };

  /**
   * Unknown is -1, outside the 0 to 8 range of the known types.
   */
  public static final int OPT_TYPE_UNKNOWN = -1;
  public static final int OPT_TYPE_STANDARD = 0;
  public static final int OPT_TYPE_WEEKLY = 1;
  public static final int OPT_TYPE_QUARTERLY = 2;
  public static final int OPT_TYPE_BINARY = 3;
  public static final int OPT_TYPE_MULTIPLE_DELIVERABLE = 4;
  public static final int OPT_TYPE_VAR_STRIP = 5;
  public static final int OPT_TYPE_OTHER = 6;
  public static final int OPT_TYPE_MINI = 7;
  public static final int OPT_TYPE_JUMBO = 8;

  // Secure User Self Registration
  public static final int SECURE_QUESTIONS_START = 1525;
  public static final int SECURE_QUESTIONS_STOP = 1526;
  public static final int SECURE_QUESTION_ID = 1527;
  public static final int SECURE_QUESTION_ID_TEXT = 1528;
  public static final int SECURE_QUESTION_IS_ACTIVE = 1529;

  public static final int SECURE_USER_START = 1550;
  public static final int SECURE_USER_STOP = 1551;

  public static final int SECURE_USER_NAME = 1552;
  public static final int SECURE_DOMAIN_NAME = 1553;
  public static final int SECURE_FIRST_NAME = 1554;
  public static final int SECURE_LAST_NAME = 1555;
  public static final int SECURE_EMAIL = 1556;
  public static final int SECURE_PHONE_NUMBER = 1557;
  public static final int SECURE_MOBILE_NUMBER = 1558;
  public static final int SECURE_COMPANY = 1559;
  public static final int SECURE_ADDRESS_1 = 1560;
  public static final int SECURE_ADDRESS_2 = 1561;
  public static final int SECURE_STATE_PROVINCE = 1562;
  public static final int SECURE_POSTAL_CODE = 1563;
  public static final int SECURE_COUNTRY = 1564;
  public static final int SECURE_USER_QUESTION_ID = 1565;
  public static final int SECURE_ANSWER = 1566;
  public static final int SECURE_CITY = 1567;
  public static final int SECURE_USER_QUESTION_ID_2 = 1568;
  public static final int SECURE_ANSWER_2 = 1569;
  public static final int SECURE_USER_QUESTION_ID_3 = 1570;
  public static final int SECURE_ANSWER_3 = 1571;

  // RSA Authentication
  public static final int RSA_AUTHENTICATE_USER_START = 1700;
  public static final int RSA_AUTHENTICATE_USER_STOP = 1701;

  public static final int RSA_AUTH_PASSCODE = 1702;
  public static final int RSA_AUTH_USERNAME = 1703;
  public static final int RSA_AUTH_DOMAIN = 1704;
  public static final int RSA_AUTH_USER_IP = 1705;

  public static final int RSA_PIN_PARAMETERS_START = 1750;
  public static final int RSA_PIN_PARAMETERS_STOP = 1751;

  public static final int RSA_PIN_MIN_SIZE = 1752;
  public static final int RSA_PIN_MAX_SIZE = 1753;
  public static final int RSA_PIN_SELECTABLE = 1754;
  public static final int RSA_PIN_ALPHANUMERIC = 1755;
  public static final int RSA_PIN_SYSTEM_PIN = 1756;

  // ----------------------------------------------------------------------
  // option exercise types
  // ----------------------------------------------------------------------
  public static final int OPT_EXERCISE_TYPE_UNKNOWN = -1;
  public static final int OPT_EXERCISE_TYPE_EUROPEAN = 0;
  public static final int OPT_EXERCISE_TYPE_AMERICAN = 1;

  // ----------------------------------------------------------------------
  // Symbol Lookup
  // ----------------------------------------------------------------------
  public static final int SL_ENDS_WITH = 0;
  public static final int SL_BEGINS_WITH = 1;
  public static final int SL_CONTAINS = 2;

  // symbol types
  public static final String SL_FUTURE_TYPE = "F";
  public static final String SL_STOCK_TYPE = "S";
  public static final String SL_INDEX_TYPE = "I";
  public static final String SL_CASH_ITEM_TYPE = "C";

  public static final String SL_FUTURE_SPREAD_TYPE = "D";
  public static final String SL_INTERCOMMODITY_SPREAD_TYPE = "T";
  public static final String SL_FUTURE_MULTI_LEG_TYPE = "L";
  public static final String SL_OPTION_SPREAD_TYPE = "N";
  public static final String SL_LME_FUTURE_PROMPT_TYPE = "M";
  public static final String SL_LME_SPREAD_CARRY_TYPE = "Y"; // london spread or carry.

  // EnumValues for tce
  // this is the range of all tce intraday queries
  public static final int SL_TCE_START = 1;
  public static final int SL_TCE_STOP = 7;
  /**
   * 9 lies outside the 1 to 7 range given by SL_TCE_START and SL_TCE_STOP.
   */
  public static final int SL_TCE_TYPE_EXT_EXCH_COUNT = 9;

  // command archive types
  public static final int TP_COMMAND = 13201;

  /**
   * START and STOP reuse 1 and 2 in every archive and lookup group below, and other item numbers
   * repeat as well. An item number therefore means something only together with its message type.
   */
  public static final int TCOMMAND_START = 1;
  public static final int TCOMMAND_END = 2;
  public static final int TCOMMAND_ID = 3;
  public static final int TCOMMAND_TYPE = 6;

  private static final int TCOMM_BASE = 100;
  /**
   * These are offsets from the private base 100, giving 101 to 104. That keeps them apart from the
   * TCOMMAND item numbers 1, 2, 3 and 6.
   */
  public static final int TCOMMAND_TYPE_INSERT = TCOMM_BASE + 1;
  public static final int TCOMMAND_TYPE_DELETE = TCOMM_BASE + 2;
  public static final int TCOMMAND_TYPE_UPDATE = TCOMM_BASE + 3;
  public static final int TCOMMAND_TYPE_NOOP = TCOMM_BASE + 4;

  public static final int FEED_ARCHIVE_START = 1;
  public static final int FEED_ARCHIVE_STOP = 2;
  public static final int FEED_ARCHIVE_NUM_ITEMS = 3;
  public static final int FEED_ITEM_TYPE = 4;
  public static final int FEED_ITEM_BODY = 5;

  public static final int COMMAND_ARCHIVE_START = 1;
  public static final int COMMAND_ARCHIVE_STOP = 2;
  public static final int COMMAND_ARCHIVE_COMMAND_TYPE = 3;
  public static final int COMMAND_ARCHIVE_COMMAND_ID = 4;
  public static final int COMMAND_ARCHIVE_SYMBOL_ONE = 5;
  public static final int COMMAND_ARCHIVE_SYMBOL_TWO = 6;
  public static final int COMMAND_ARCHIVE_COMMAND_START = 7;
  public static final int COMMAND_ARCHIVE_COMMAND_END = 8;

  //////////////////////////////////////////////////////////////////
  // allows lookup of providers for each symbol type
  //////////////////////////////////////////////////////////////////
  public static final int SUB_LOOKUP_TYPE_COUNT_EXCHANGE_REQ_START = 1;
  public static final int SUB_LOOKUP_TYPE_COUNT_EXCHANGE_REQ_STOP = 2;

  //////////////////////////////////////////////////////////////////
  // comprehensive symbol lookup
  //////////////////////////////////////////////////////////////////
  public static final int SUB_SYMBOL_LOOKUP_COMPREHENSIVE_v3_START = 1;
  public static final int SUB_SYMBOL_LOOKUP_COMPREHENSIVE_v3_STOP = 2;

  // using token replacement, for instance when SL_WILD_TYPE == ENDS_WITH, ? is replaced in the query with ticker?
  public static final int SL_WILD_TYPE = 3;
  public static final int SL_MATCH_STRING = 4;
  public static final int SL_TCE_SEARCH_BY = 5;
  public static final int SL_BEGIN_INDEX = 7;
  public static final int SL_MAX_SYMBOLS = 8;
  public static final int SL_SYMBOL_TYPE = 9;
  public static final int SL_EXCHANGE = 10;
  public static final int SL_SORT_BY = 11;
  public static final int SL_EXT_TYPE = 12;

  //////////////////////////////////////////////////////////////////
  // dynamic symbol lookup
  //////////////////////////////////////////////////////////////////
  public static final int SUB_SYMBOL_LOOKUP_DYNAMIC_START = 1;
  public static final int SUB_SYMBOL_LOOKUP_DYNAMIC_STOP = 2;

  private static final int SLD_BASE = 50;
  /**
   * SLD_BASE + 1 gives 51.
   */
  public static final int SLD_JSON = SLD_BASE + 1;

  /**
   * The high bit is set, so as an int this is negative (-1095713094). To match it against four
   * bytes read into a long or another unsigned value, mask the int with 0xFFFFFFFFL first.
   */
  public final static int PACKET_BOUNDARY_FLAG_VAL = 0xBEB0BEBA;

    static {
        MdQuoteDescriptions.put(ST_SIAC_CQS_QUOTE_1, "SiacCQSQuote1");
        MdQuoteDescriptions.put(ST_SIAC_CQS_QUOTE_2, "SiacCQSQuote2");
        MdQuoteDescriptions.put((short) 4003, "SIAC CTS Quote 1");
        MdQuoteDescriptions.put(ST_SIAC_CTS_QUOTE_2, "SIAC CTS Quote 2");
        MdQuoteDescriptions.put(ST_NASDAQ_QUOTE_1, "NasdaqQuote1");
        MdQuoteDescriptions.put(ST_TORONTO_QUOTE_1, "TorontoQuote1");
        MdQuoteDescriptions.put(ST_VENTURE_QUOTE_1, "VentureQuote1");
        MdQuoteDescriptions.put(ST_OTC_QUOTE1, "OTCQuote1");

        MdQuoteDescriptions.put(ST_CME_BMF_QUOTE, "CMEBmfQuote");
        MdQuoteDescriptions.put(ST_CME_FUTURE_QUOTE_1, "CMEFutureQuote1");
        MdQuoteDescriptions.put(ST_CME_FUTURE_QUOTE_2, "CMEFutureQuote2");
        MdQuoteDescriptions.put(ST_CME_FUTURE_QUOTE_3, "CMEFutureQuote3");

        MdQuoteDescriptions.put(ST_CME_OPT_SPREAD_QUOTE_1, "CMEOptSpreadQuote1");
        MdQuoteDescriptions.put(ST_CME_OPT_SPREAD_QUOTE_2, "CMEOptSpreadQuote2");
        MdQuoteDescriptions.put(ST_CME_OPT_SPREAD_QUOTE_3, "CMEOptSpreadQuote3");
        MdQuoteDescriptions.put(ST_CME_OPT_SPREAD_QUOTE_4, "CMEOptSpreadQuote4");
        MdQuoteDescriptions.put(ST_CME_OPT_SPREAD_QUOTE_5, "CMEOptSpreadQuote5");

        MdQuoteDescriptions.put(ST_CBOE_FUTURE_QUOTE_1, "CBOEFutureQuote1");
        MdQuoteDescriptions.put(ST_BBG_24_HOUR_QUOTE, "BBG24HrQuote");
        MdQuoteDescriptions.put(ST_BBG_AM_ASIA_QUOTE, "BBGAmAsiaQuote");
        MdQuoteDescriptions.put(ST_BBG_EMEA_QUOTE, "BBGEmeaQuote");
        MdQuoteDescriptions.put(ST_BBO_ASIA_QUOTE, "BBOAsiaQuote");
        MdQuoteDescriptions.put(ST_BBO_EMEA_QUOTE, "BBOEmeaQuote");
        MdQuoteDescriptions.put(ST_GL_QUOTE, "GLQuote");
        MdQuoteDescriptions.put(ST_EUREX_GL_QUOTE, "GLEurexQuote");
        MdQuoteDescriptions.put(ST_ICE_GL_QUOTE, "GLICEQuote");

        MdQuoteDescriptions.put(ST_INDEX_QUOTE_1, "IndexQuote1");
        MdQuoteDescriptions.put(ST_RUSSELL_INDEX_QUOTE, "RussellIndexQuote");
        MdQuoteDescriptions.put(ST_NASDAQ_GIDS_QUOTE_1, "Nasdaq GID Quote");
        MdQuoteDescriptions.put(ST_OPRA_INDEX_QUOTE_1, "OPRA Index Quote");
        MdQuoteDescriptions.put(ST_CALCULATED_INDEX_QUOTE_1, "Calculated Index Quote");
        MdQuoteDescriptions.put(ST_INDEX_QUOTE_2, "General Index Quote2");

        MdQuoteDescriptions.put(ST_FOREX_QUOTE_1, "Forex L1 Quote");

        MdQuoteDescriptions.put(ST_LME_QUOTE_1, "LME Quote");

        MdQuoteDescriptions.put(ST_JPMTR_QUOTE_1, "JPM Treasuries Quote");

        MdQuoteDescriptions.put(ST_L1_OPRA_QUOTE_1, "Opra L1 Quote 1");
        MdQuoteDescriptions.put(ST_L1_OPRA_QUOTE_2, "Opra L1 Quote 2");
        MdQuoteDescriptions.put(ST_L1_OPRA_QUOTE_3, "Opra L1 Quote 3");
        MdQuoteDescriptions.put(ST_L1_OPRA_QUOTE_4, "Opra L1 Quote 4");

    }


    /**
     * The static block below runs after this initializer, so once the class is initialized this
     * reads 0, which getNameOfError names NERR_NOERROR. 8193 (0x2001) has no case of its own in
     * getNameOfError. The field is not final, so callers read it at run time and it can be
     * reassigned.
     */
    public static int NERR_LOGIN_SUCCESS = 8193;

    static {
        // successful logins report the no-error code
        NERR_LOGIN_SUCCESS = 0;
    }

    /**
     * 50 % 100 is 50, so the search codes run from 51 (description) to 63 (BUID). This field is
     * not final, so the SL_SEARCH_BY_* values are not compile-time constants. They cannot be used
     * as switch case labels and are not copied into other classes at compile time.
     */
    private static int SUB_PARAM = (50 % 100);

    public static final int SL_SEARCH_BY_DESCRIPTION = SUB_PARAM + 1;  // desc
    public static final int SL_SEARCH_BY_TICKER = SUB_PARAM + 2;     // ticker
    public static final int SL_SEARCH_BY_ISSUER = SUB_PARAM + 3;     // issuer
    public static final int SL_SEARCH_BY_BLOOMBERG = SUB_PARAM + 4;  // bloomberg
    public static final int SL_SEARCH_BY_RIC = SUB_PARAM + 5;        // ric
    public static final int SL_SEARCH_BY_SEDOL = SUB_PARAM + 6;      // sedol
    public static final int SL_SEARCH_BY_ISIN = SUB_PARAM + 7;       // isin
    public static final int SL_SEARCH_BY_CUSIP = SUB_PARAM + 8;      // cusip
    public static final int SL_SEARCH_BY_GL = SUB_PARAM + 9;         // gl
    public static final int SL_SEARCH_BY_ALL = SUB_PARAM + 10;       // all
    public static final int SL_SEARCH_BY_BGID = SUB_PARAM + 11;      // bgid
    public static final int SL_SEARCH_BY_BGUI = SUB_PARAM + 12;      // bgui
    public static final int SL_SEARCH_BY_BUID = SUB_PARAM + 13;      // buid

    /**
     * Order codes run from 151 (description) to 169 (BGUI), clear of the 51 to 63 search range. As
     * above, this field is not final, so SL_ORDER_BY_* cannot be used as case labels.
     */
    private static int SL_ORDER_BY = 150;

    public static final int SL_ORDER_BY_DESCRIPTION = SL_ORDER_BY + 1;  // desc
    public static final int SL_ORDER_BY_TICKER = SL_ORDER_BY + 2;     // ticker
    public static final int SL_ORDER_BY_ISSUER = SL_ORDER_BY + 3;     // issuer
    public static final int SL_ORDER_BY_SORT_ORDER = SL_ORDER_BY + 4;  // sort order
    public static final int SL_ORDER_BY_EXCHANGE = SL_ORDER_BY + 5;  // exchange
    public static final int SL_ORDER_BY_COUNTRY = SL_ORDER_BY + 6;  // country
    public static final int SL_ORDER_BY_BASE = SL_ORDER_BY + 7;  // base
    public static final int SL_ORDER_BY_EXT_TYPE = SL_ORDER_BY + 8;  // Extended Type
    public static final int SL_ORDER_BY_CURRENCY = SL_ORDER_BY + 9;  // Currency
    public static final int SL_ORDER_BY_NAME = SL_ORDER_BY + 10; // name
    public static final int SL_ORDER_BY_TYPE = SL_ORDER_BY + 11; // type

    public static final int SL_ORDER_BY_BLOOMBERG = SL_ORDER_BY + 12;  // bloomberg
    public static final int SL_ORDER_BY_CUSIP = SL_ORDER_BY + 13;      // cusip
    public static final int SL_ORDER_BY_GL = SL_ORDER_BY + 14;         // gl
    public static final int SL_ORDER_BY_ISIN = SL_ORDER_BY + 15;       // isin
    public static final int SL_ORDER_BY_RIC = SL_ORDER_BY + 16;        // ric
    public static final int SL_ORDER_BY_SEDOL = SL_ORDER_BY + 17;      // sedol
    public static final int SL_ORDER_BY_EXPIRATION_DATE = SL_ORDER_BY + 18;      // expiration date
    public static final int SL_ORDER_BY_BGUI = SL_ORDER_BY + 19;      // BGUI

    public static final int SUB_SSBRIDGE = 13100;

    /**
     * These codes run from 2325 to 2335 with no gaps.
     */
    public static final int HTTP_FORWARD_REQUEST_START = 2325;
    public static final int HTTP_FORWARD_USER_STRING = 2326;
    public static final int HTTP_FORWARD_DOMAIN_STRING = 2327;
    public static final int HTTP_FORWARD_BLOB_BYTES = 2328;
    public static final int HTTP_FORWARD_REQUEST_STOP = 2329;
    public static final int HTTP_FORWARD_RESPONSE_START = 2330;
    public static final int HTTP_FORWARD_RESPONSE_STOP = 2331;
    public static final int HTTP_FORWARD_REQUEST_UNIQUE_ID = 2332;
    public static final int HTTP_FORWARD_REQUEST_CHUNK_COUNT = 2333;
    public static final int HTTP_FORWARD_REQUEST_CHUNK_INDEX = 2334;
    public static final int HTTP_FORWARD_REQUEST_REDIRECT_INFORMATION = 2335;

    public static final int SUB_BACKUP_HISTORY = 14900;

    /**
     * SUB_BACKUP_HISTORY and SUB_GET_LATEST_HIST_DATE are 14900 and 14901, while their item codes
     * sit in separate blocks, 2500 to 2504 and 2520 to 2523.
     */
    public static final int SUB_BACKUP_HISTORY_START = 2500;
    public static final int SUB_BACKUP_HISTORY_STOP = 2501;
    public static final int SUB_BACKUP_HISTORY_LIST_START = 2502;
    public static final int SUB_BACKUP_HISTORY_LIST_STOP = 2503;
    public static final int SUB_BACKUP_HISTORY_LIST_ITEM = 2504;

    public static final int SUB_GET_LATEST_HIST_DATE = 14901;

    public static final int SUB_GET_LATEST_HIST_DATE_START = 2520;
    public static final int SUB_GET_LATEST_HIST_DATE_STOP = 2521;
    public static final int SUB_GET_LATEST_HIST_DATE_REQ_SYMBOL = 2522;
    public static final int SUB_GET_LATEST_HIST_DATE_RESP_DATE = 2523;

    public static final String SYNOPT_DEST = "Example Managed";


    // Bloomberg connection status messages
    public static final String BBG_CONNECTION_SUCCESS = "Successfully connected to Bloomberg Desktop";
    public static final String BBG_CONNECTION_FAILURE = "Failed to connect to Bloomberg Desktop";
    public static final String BBG_SAPI_CONNECTION_SUCCESS = "Successfully connected to Bloomberg SAPI";
    public static final String BBG_SAPI_CONNECTION_FAILURE = "Failed to connect to Bloomberg SAPI";
    public static final String BBG_SAPI_DISCONNECTED = "Bloomberg SAPI is disconnected";

    public static final int USER_CLIENT_DEBUG_LOG_LEVEL = 549;

    public static final String TABLE_VERSION_2017 = "2017_1";
    public static final String SS_VM_OPT = "UseMicroServiceSettingsDataAndSettingsCache";

    /**
     * Maps a numeric type code to a label, falling back to the code as text. Ranges are tried in
     * this order: below MdServerDescriptions.length, then 200 to 205 via ClientDescriptions, then
     * 1000 to 4000 via OeServerDescriptions, then 4001 to 5000 via MdQuoteDescriptions. Anything
     * else yields the decimal string, e.g. 9999 gives "9999".
     */
    public static String getServerTypeDescription(int type) {
        // The fallback is built before type is shifted below, so an unmatched code still reports
        // its original number. For example, 1500 gives "1500" when OeServerDescriptions has 500 or
        // fewer entries.
        String rvalue = "" + type;
        // Returning here keeps a negative value from ever indexing an array.
        if (type < 0)
            return rvalue;
        else if (type < MdServerDescriptions.length) {
            rvalue = MdServerDescriptions[type];
        } else if (type >= 200 && type < 200 + ClientDescriptions.length) {
            // 200 becomes index 0.
            type -= 200;
            rvalue = ClientDescriptions[type];
        } else if (type >= ST_FIRST_OE_SERVER && type <= 4000) {
            // 1000 becomes index 0 and 4000 becomes 3000. Entries of OeServerDescriptions past
            // index 3000 are never reached.
            type -= ST_FIRST_OE_SERVER;
            if (type < OeServerDescriptions.length)
                rvalue = OeServerDescriptions[type];
        }
        // This is a separate if, not an else-if. It can only match a type left unshifted, since
        // the branches above leave type at most 3000. Codes 4001 to 5000 fit in a short, so the
        // cast keeps the value: 4020 gives "NasdaqQuote1", and 4005, which has no entry, gives
        // "4005".
        if (type >= 4001 && type <= 5000) {
            if (MdQuoteDescriptions.containsKey((short) type))
                return MdQuoteDescriptions.get((short) type);
        }
        return rvalue;
    }

    /**
     * Returns the error's name and a short description; never returns null. Codes group by their
     * high byte, following the name prefixes: 0x01xx general, 0x10xx NERR_AUTH, 0x11xx to 0x15xx
     * price, field, filter, news and depth-of-book, 0x20xx NERR_SUB, 0x21xx RSA and SDK login,
     * 0x30xx NERR_SRV.
     */
    public static String getNameOfError(int err) {
        String retval = null;
        switch (err) {
            // Same value as NERR_LOGIN_SUCCESS once the class is initialized.
            case NERR_NOERROR: // No Error.
                retval = "NERR_NOERROR - No Error";
                break;

            case NERR_DB: // 256
                retval = "NERR_DB - an error occurred in the database";
                break;

            case NERR_MEMORY: // 257
                retval = "NERR_MEMORY - a memory error occurred, most likely we ran out";
                break;

            case NERR_INITIALIZE: // 258
                retval = "NERR_INITIALIZE - the initialization failed";
                break;

            case NERR_NODATA: // 259
                retval = "NERR_NODATA - no data was returned by the call";
                break;

            case NERR_INSUFFICIENT_SIZE: // 260
                retval = "NERR_INSUFFICIENT_SIZE - more data available than room for";
                break;

            case NERR_UNSUPPORTED: // 261
                retval = "NERR_UNSUPPORTED - feature not yet supported";
                break;

            case NERR_BAD_DATA_ENCAP: // 262
                retval = "NERR_BAD_DATA_ENCAP - bad fid/size/data encapsulation";
                break;

            case NERR_NODATA_FILTERED: // 263
                retval = "NERR_NODATA_FILTERED - Data exists, but was filtered to nothing";
                break;

            case NERR_AUTH_USER_EXPIRED: // 4096;
                retval = "NERR_AUTH_USER_EXPIRED - the user object has expire";
                break;

            case NERR_AUTH_LICENSE_EXPIRED: // 4097;
                retval = "NERR_AUTH_LICENSE_EXPIRED - the licenses for the domain have expired";
                break;

            case NERR_AUTH_PASSWORD: // 4098;
                retval = "NERR_AUTH_PASSWORD - Invalid ID or password.";
                break;

            case NERR_AUTH_LICENSE: // 4099;
                retval = "NERR_AUTH_LICENSE - insuficient licenses for that";
                break;

            case NERR_AUTH_NO_SERVER: // 4100;
                retval = "NERR_AUTH_NO_SERVER - the server doesn't exist";
                break;

            case NERR_AUTH_NO_DOMAIN: // 4101;
                retval = "NERR_AUTH_NO_DOMAIN - the domain doesn't exist";
                break;

            case NERR_AUTH_NO_GROUP: // 4102;
                retval = "NERR_AUTH_NO_GROUP - the group doesn't exist";
                break;

            case NERR_AUTH_NO_USER: // 4103;
                retval = "NERR_AUTH_NO_USER - the user doesn't exist";
                break;

            case NERR_AUTH_NO_FILTER: // 4104;
                retval = "NERR_AUTH_NO_FILTER - the filter doesn't exist";
                break;

            case NERR_AUTH_NO_OBJECT: // 4105;
                retval = "NERR_AUTH_NO_OBJECT - the object doesn't exist";
                break;

            case NERR_AUTH_NO_CUSTOM: // 4106;
                retval = "NERR_AUTH_NO_CUSTOM - the custom data for the object doesn't exist";
                break;

            case NERR_AUTH_OBJECT_DISABLED: // 4107;
                retval = "NERR_AUTH_OBJECT_DISABLED - the this object has been disabled";
                break;

            case NERR_AUTH_OBJECT_TYPE: // 4108;
                retval = "NERR_AUTH_OBJECT_TYPE - this object is not of the correct type";
                break;

            case NERR_AUTH_INVALID_DOMAIN: // 4109;
                retval = "NERR_AUTH_INVALID_DOMAIN - the object cannot be created in this domain";
                break;

            case NERR_AUTH_RIGHTS: // 4110;
                retval = "NERR_AUTH_RIGHTS - insufficient rights";
                break;

            case NERR_AUTH_NOT_UNIQUE: // 4111;
                retval = "NERR_AUTH_NOT_UNIQUE - the object name is not unique.";
                break;

            case NERR_AUTH_USER_LOGGEDIN: // 4112;
                retval = "NERR_AUTH_USER_LOGGEDIN - the user is already logged in";
                break;

            case NERR_AUTH_INTEGRITY: // 4113;
                retval = "NERR_AUTH_INTEGRITY - an integrity constraint has been violated";
                break;

            case NERR_AUTH_ODBC: // 4114;
                retval = "NERR_AUTH_ODBC - an ODBC error";
                break;

            case NERR_AUTH_WRONG_IP: // 4115;
                retval = "NERR_AUTH_WRONG_IP - already logged to another ip";
                break;

            case NERR_AUTH_USER_NOT_LOGGEDIN: // 4116;
                retval = "NERR_AUTH_USER_NOT_LOGGEDIN - not logged in";
                break;

            case NERR_AUTH_NO_TRADER: // 4117;
                retval = "NERR_AUTH_NO_TRADER - the user needs to be marked as a trader to login.";
                break;

            // 0x1016 (4118) and 0x1018 (4120) have no case and report as unknown.
            case NERR_WHITE_LIST_RESTRICTED: // 4119;
                retval = "NERR_WHITE_LIST_RESTRICTED - symbol restricted by ACME white list";
                break;

            case NERR_AUTH_FAILED_LOGIN_COUNT: // 4121;
                retval = "NERR_AUTH_FAILED_LOGIN_COUNT - exceeded number of login attempts";
                break;

            case (NERR_PR_SYM_NOT_FOUND): { // 4352;
                retval = "NERR_PR_SYM_NOT_FOUND -  Symbol not available on price server";
                break;
            }
            case (NERR_TR_MULTI_SYM_MATCH): { // 4353;
                retval = "NERR_TR_MULTI_SYM_MATCH - Multiple matches on case-insensitve RIC lookup";
                break;
            }

            case (NERR_FD_TOO_MANY_FIELDS): { // 4608;
                retval = "NERR_FD_TOO_MANY_FIELDS -  Invalid request, too many fields requested";
                break;
            }

            case (NERR_FL_FLT_NOT_FOUND): { // 4864;
                retval = "NERR_FL_FLT_NOT_FOUND -  Filter not available on Filter servers";
                break;
            }
            case (NERR_FL_FLT_ALREADY_DEFINED): { // 4865;
                retval = "NERR_FL_FLT_ALREADY_DEFINED -  Filter already defined on Filter Server";
                break;
            }
            case (NERR_FL_FLT_NOT_DEFINED): { // 4866;
                retval = "NERR_FL_FLT_NOT_DEFINED -  Filter not defined on Filter Server";
                break;
            }
            case (NERR_NWS_REQ_ID_NOT_FOUND): { // 5120;
                retval = "NERR_NWS_REQ_ID_NOT_FOUND -  Request id not found on unsubscribe to news query";
                break;
            }
            case (NERR_DBOOK_NOT_FOUND): { // 5376;
                retval = "NERR_DBOOK_NOT_FOUND -  Symbol not found on unsubscribe to depth of book";
                break;
            }

            case (NERR_DBOOK_INVALID_SYM): { // 5377;
                retval = "NERR_DBOOK_INVALID_SYM -  Invalid Symbol";
                break;
            }

            case NERR_SUB_LOGIN_FAILED: // 8192
                retval = "NERR_SUB_LOGIN_FAILED - the login was unsuccessful";
                break;

            case NERR_SUB_BADSOCKET: // 8194
                retval = "NERR_SUB_BADSOCKET - the subscriber allocated a bad socket";
                break;

            case NERR_SUB_BADVERSION: // 8195
                retval = "NERR_SUB_BADVERSION - the destination was of an incorrect version";
                break;

            case NERR_SUB_NETWORKDOWN: // 8196
                retval = "NERR_SUB_NETWORKDOWN - the network isn't operating";
                break;

            case NERR_SUB_NETWORKRESET: // 8197
                retval = "NERR_SUB_NETWORKRESET - the network isn't operating";
                break;

            case NERR_SUB_CONNECTIONABORTED: // 8198
                retval = "NERR_SUB_CONNECTIONABORTED - the connection was aborted";
                break;

            case NERR_SUB_CONNECTIONRESET: // 8199
                retval = "NERR_SUB_CONNECTIONRESET - the connection was reset";
                break;

            case NERR_SUB_CONNECTIONREFUSED: // 8200
                retval = "NERR_SUB_CONNECTIONREFUSED - the connection was refused";
                break;

            case NERR_SUB_HOSTDOWN: // 8201
                retval = "NERR_SUB_HOSTDOWN - the host machine isn't running";
                break;

            case NERR_SUB_HOSTUNREACHABLE: // 8202
                retval = "NERR_SUB_HOSTUNREACHABLE - the host machine isn't available";
                break;

            case NERR_SUB_DUPLICATEUSER: // 8203
                retval = "NERR_SUB_DUPLICATEUSER - that user is already logged in";
                break;

            case NERR_SUB_REQUEST_TIMEDOUT: // 8204
                retval = "NERR_SUB_REQUEST_TIMEDOUT - the request timed-out";
                break;

            case NERR_SUB_REQUEST_SIZE: // 8205
                retval = "NERR_SUB_REQUEST_SIZE - the request timed-out";
                break;

            case NERR_SUB_RESPONSE_TIMEDOUT: // 8206
                retval = "NERR_SUB_RESPONSE_TIMEDOUT - the response timed-out";
                break;

            case NERR_SUB_SERVICENOTFOUND: // 8207
                retval = "NERR_SUB_SERVICENOTFOUND - the service isn't available in the requested domain";
                break;

            case NERR_SUB_CONNECTION: // 8208
                retval = "NERR_SUB_CONNECTION - the connection to the server doesn't exist";
                break;

            case NERR_SUB_INVALIDDATA: // 8209
                retval = "NERR_SUB_INVALIDDATA - invalid data received from the server";
                break;

            case NERR_SUB_INVALIDREQ: // 8210
                retval = "NERR_SUB_INVALIDREQ - invalid request received from the client";
                break;

            case NERR_SUB_NO_FILTER: // 8211
                retval = "NERR_SUB_NO_FILTER - A subscription for a filter that server doesn't have";
                break;

            case NERR_SUB_SYMBOL_RESUBSCRIBED: // 8212
                retval = "NERR_SUB_SYMBOL_RESUBSCRIBED - The symbol requested was already subscribed";
                break;

            case NERR_SUB_SYMBOLS_EXCEEDED: // 8213
                retval = "NERR_SUB_SYMBOLS_EXCEEDED - too many symbols subscribe";
                break;

            case NERR_SUB_BANDWIDTH_EXCEEDED: // 8214
                retval = "NERR_SUB_BANDWIDTH_EXCEEDED - data lost in transit";
                break;

            case NERR_SUB_RESPONSE_TOO_LARGE: // 8215
                retval = "NERR_SUB_RESPONSE_TOO_LARGE - too much data requested";
                break;

            case NERR_SUB_DECOMPRESSION_FAILURE: // 8216
                retval = "NERR_SUB_DECOMPRESSION_FAILURE - decompression failure";
                break;

            case NERR_SUB_CACHE_CLEARED: // 8217
                retval = "NERR_SUB_CACHE_CLEARED - ACME clear locate broker thresholds";
                break;

            // 0x201a (8218) has no case and falls to the default.
            case NERR_SUB_NOT_AVAILABLE: // 8219
                retval = "NERR_SUB_NOT_AVAILABLE - data is not available yet, it may be in the future";
                break;

            case NERR_RSA_LOGIN_ERROR: // 8448
                retval = "NERR_RSA_LOGIN_ERROR - error not related to the authentication success";
                break;

            case NERR_RSA_NEXT_CODE: // 8449
                retval = "NERR_RSA_NEXT_CODE - Login succeeded and the auth mgr wants the next code";
                break;

            case NERR_RSA_NEW_PIN_REQUIRED: // 8450
                retval = "NERR_RSA_NEW_PIN_REQUIRED - login succeeded and the user must set a new PIN";
                break;

            case NERR_RSA_REAUTHENTICATE: // 8451
                retval = "NERR_RSA_REAUTHENTICATE - re-authenticate after new pin";
                break;

            case NERR_SDK_CONFIGURATION_ERROR: // 8452
                retval = "NERR_SDK_CONFIGURATION_ERROR - SDK setup/configuration invalid for Billable Exchanges";
                break;

            case NERR_SDK_LOGIN_NOT_PERMISSIONED: // 8453
                retval = "NERR_SDK_LOGIN_NOT_PERMISSIONED - SDK login attempt with user not permissioned for SDK";
                break;

            case NERR_SRV_SERVERGOINGDOWN: // 12288
                retval = "NERR_SRV_SERVERGOINGDOWN - the server is headed down";
                break;

            case NERR_SRV_SERVERDOWN: // 12289
                retval = "NERR_SRV_SERVERDOWN - the server is down";
                break;

            case NERR_SRV_DATAFEEDDOWN: // 12290
                retval = "NERR_SRV_DATAFEEDDOWN - the data feed is down";
                break;

            case NERR_SRV_USER_KICKEDOFF: // 12291
                retval = "NERR_SRV_USER_KICKEDOFF - the user was kicked off";
                break;

            case NERR_SRV_USER_MESSAGE: // 12292
                retval = "NERR_SRV_USER_MESSAGE - a message for the user is being sent";
                break;

            // The decimal code is kept so unlisted values can still be traced, e.g. 1 gives
            // "Unknown Error: 1".
            default: {
                retval = "Unknown Error: " + err;
                break;
            }
        }
        return retval;
    }
}
