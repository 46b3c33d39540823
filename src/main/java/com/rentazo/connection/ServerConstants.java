package com.rentazo.connection;

/**
 * Constants for packet boundaries, name sizes, packet types, field types, and server types.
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

}
