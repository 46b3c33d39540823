package com.rentazo.connection;

/**
 * Every field here is a static final primitive or String with a constant initializer, so Java
 * copies its value into each class that reads it. Changing a number only takes effect after those
 * classes are recompiled. Numbers are not unique across groups: 801, 951, 955, 956, 958–960,
 * 1400–1412, 2600 and 2601 each appear twice. Two constants with the same value cannot both be
 * case labels in one switch, because the compiler rejects duplicate labels.
 */
public class ServerConstants {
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
}
