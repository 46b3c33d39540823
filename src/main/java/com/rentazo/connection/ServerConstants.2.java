package com.rentazo.connection;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants for quote and server types, the server and client description arrays, the feature
 * flag constants, and the login and user tokens.
 */
public class ServerConstants {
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
}
