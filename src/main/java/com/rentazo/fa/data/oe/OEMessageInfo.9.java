package com.rentazo.fa.data.oe;

/**
 * Public constants that name order-entry message fields, IOI and analytics
 * fields, alert fields and symbol fields.
 */
public class OEMessageInfo
{
	/**
	 * The five mode values that follow start at 1; no mode is named 0. They are values of this
	 * field, not field ids, which is why they reuse small numbers. The fields after them run
	 * without gaps from 0xFD08 to 0xFD13.
	 */
	public static final int iOE_UPDATE_TARGET_SIZE_MODE = 0xFD07;
	public static final int UPDATE_TARGET_SIZE_MODE_STATIC_SIZE = 1;
	public static final int UPDATE_TARGET_SIZE_MODE_NOTIONAL_SIZE = 2;
	public static final int UPDATE_TARGET_SIZE_MODE_INC_DEC = 3;
	public static final int UPDATE_TARGET_SIZE_MODE_LOT_INC_DEC = 4;
	public static final int UPDATE_TARGET_SIZE_MODE_NOTIONAL_INC_DEC = 5;
	public static final int iOE_UPDATE_TARGET_SIZE_SHARES = 0xFD08;
	public static final int iOE_UPDATE_TARGET_SIZE_SHARES_OPERATOR = 0xFD09;
	public static final int bOE_UPDATE_TARGET_SIZE_USE_TARGET_QTY = 0xFD0A;
	public static final int iOE_UPDATE_TARGET_SIZE_LOTS = 0xFD0B;
	public static final int bOE_UPDATE_TARGET_SIZE_NOTIONAL_AMOUNT_FLAG = 0xFD0C;
	public static final int dOE_UPDATE_TARGET_SIZE_NOTIONAL_AMOUNT = 0xFD0D;
	public static final int szOE_UPDATE_TARGET_SIZE_NOTIONAL_CURRENCY = 0xFD0E;
	public static final int szOE_UPDATE_TARGET_SIZE_NOTIONAL_CALCULATION = 0xFD0F;
	public static final int szOE_UPDATE_TARGET_SIZE_NOTIONAL_ROUNDING = 0xFD10;
	public static final int bOE_UPDATE_TARGET_SIZE_NOTIONAL_INC_DEC_FLAG = 0xFD11;
	public static final int bOE_NOTIONAL_INC_DEC_FLAG = 0xFD12;
	public static final int szOE_UPDATE_TARGET_PORTFOLIO_REF_ID = 0xFD13;
	public static final int szOE_CUSTOM_TICKET_KEY = 0xFEF1;
	public static final int szOE_TICKET_DEFAULTS_ACTION = 0xFEF2;
	public static final int OE_INT_PERIOD = 0x4655;
	public static final int OE_5_YR_GROWTH = 0x4658;
	public static final int OE_SP_RANK = 0x4659;
	public static final int OE_SP_STARS = 0x465B;
	public static final int OE_PREF_SHARES = 0x465E;
	public static final int OE_ACCOUNTS_CHANGED = 0x264;
	public static final int OE_ORDER_DATA_REPLAY = 0x265;
	public static final int szOE_SERVICE_IOI_LIST = 0x267;
	public static final int szOE_ORDER_IOI_VALUE = 0x269;
	public static final int szIOI_MESSAGE_TYPE = 0x26A;
	public static final int iIOI_SIDE = 0x26B;
	public static final int szIOI_ID = 0x26C;
	public static final int szIOI_REF_ID = 0x26D;
	public static final int szIOI_TRANS_TYPE = 0x26E;
	public static final int szIOI_SYMBOL = 0x26F;
	public static final int dIOI_PRICE = 0x270;
	public static final int szIOI_BROKER = 0x271;
	public static final int szIOI_TEXT = 0x272;
	public static final int szIOI_NATURAL_FLAG = 0x273;
	public static final int szIOI_SECTOR = 0x274;
	public static final int tIOI_TRANS_TIME = 0x275;
	public static final int tIOI_VALID_TO_TIME = 0x276;
	public static final int szIOI_MESSAGE = 0x277;
	public static final int szIOI_MESSAGE_LIST = 0x278;
	public static final int IOI_FIELD = 0x279;
	public static final int IOI_FIELD_KEY = 0x27A;
	public static final int IOI_FIELD_UID = 0x27B;
	public static final int szIOI_DOMAIN_NAME = 0x27C;
	public static final int szIOI_XML_MESSAGE = 0x27D;
	public static final int iIOI_SHARES = 0x27E;
	public static final int IOI_SINTERNAL = 0x27F;
	public static final int IOI_SWEB = 0x280;
	public static final int szIOI_SYMBOL_NAME = 0x281;
	public static final int szIOI_SYMBOL_EXCHANGE = 0x282;
	public static final int szIOI_SERVER_NAME = 0x283;
	public static final int szIOI_SECTOR_NAME = 0x284;
	public static final int IOI_SECTOR_SUBSCRIBE = 0x285;
	public static final int tIOI_SERVER_TIME = 0x286;
	public static final int szIOI_SYMBOLOGY = 0x287;
	public static final int szIOI_ALT_ID = 0x288;
	public static final int szIOI_ALT_ID_TYPE = 0x289;
	public static final int szIOI_ALT_ID_STRING = 0x28A;
	public static final int szIOI_TRADER = 0x28F;
	public static final int iIOI_BROKER_COUNT = 0x291;
	public static final int iIOI_SECTOR_COUNT = 0x293;
	public static final int iIOI_BLOB_COUNT = 0x295;
	public static final int szIOI_PREFERRED_SYMBOL = 0x296;
	public static final int szIOI_ACTIONABLE = 0x297;
	public static final int szIOI_HIT_RATE = 0x298;
	/**
	 * This block is not in numeric order: 0x28B to 0x28E come after 0x296 to 0x298. A new id must
	 * be checked against the whole IOI set, 0x264 to 0x2A3.
	 */
	public static final int IOI_DATA = 0x28B;
	public static final int IOI_REQ_DATA = 0x28C;
	public static final int IOI_DONE = 0x28D;
	public static final int IOI_UNREQ_DATA = 0x28E;
	/**
	 * Each list or blob id is followed by a count id one higher: 0x290 and 0x291, 0x292 and 0x293,
	 * 0x294 and 0x295.
	 */
	public static final int IOI_BROKER_LIST = 0x290;
	public static final int IOI_SECTOR_LIST = 0x292;
	/**
	 * Differs from iIOI_BLOB_COUNT only by its leading letter, and picking the wrong one names a
	 * different id.
	 */
	public static final int IOI_BLOB_COUNT = 0x294;
	public static final int IOI_MESSAGE = 0x2A3;
	public static final int ANA_FIELDS = 0xA000;
	public static final int ANA_SUBSCRIBE = 0xA001;
	public static final int ANA_UNSUBSCRIBE = 0xA002;
	public static final int ANA_DONE = 0xA003;
	/**
	 * ANA_BLOB_COUNT (0xA004) and iANA_BLOB_COUNT (0xA020) differ only by their leading letter.
	 */
	public static final int ANA_BLOB_COUNT = 0xA004;
	public static final int ANA_SUB_DATA = 0xA005;
	public static final int ANA_FIELD_DATA = 0xA006;
	public static final int ANA_BY_DATE = 0xA007;
	public static final int ANA_SUBSCRIBE_BY_ORDERID = 0xA008;
	public static final int ANA_UNSUBSCRIBE_BY_ORDERID = 0xA009;
	public static final int ANA_SUBSCRIBE_BY_ACCT_FIDS = 0xA00A;
	public static final int ANA_UNSUBSCRIBE_BY_ACCT_FIDS = 0xA00B;
	public static final int ANA_SUBSCRIBE_BY_ORDERID_FIDS = 0xA00C;
	public static final int ANA_UNSUBSCRIBE_BY_ORDERID_FIDS = 0xA00D;
	public static final int ANA_INITIAL_SYMBOL_SIDE = 0xA00E;
	public static final int iANA_BLOB_COUNT = 0xA020;
	public static final int szANA_FIELD_NAME = 0xA021;
	public static final int szANA_FIELD_DISPLAY_NAME = 0xA022;
	public static final int iANA_FIELD_TRANS_TYPE = 0xA023;
	public static final int szANA_FIELD_VALUE = 0xA024;
	public static final int dANA_FIELD_VALUE = 0xA025;
	public static final int iANA_FIELD_VALUE = 0xA026;
	public static final int bANA_FIELD_VALUE = 0xA027;
	public static final int lANA_FIELD_VALUE = 0xA028;
	public static final int iANA_FIELD_ID = 0xA029;
	public static final int dtANA_FIELD_VALUE = 0xA02A;
	public static final int dtgmtANA_FIELD_VALUE = 0xA02B;
	public static final int szANA_SYMBOL_NAME = 0xA02C;
	public static final int iANA_SYMBOL_EXCHANGE = 0xA02D;
	public static final int iANA_INITIAL_SIDE = 0xA02E;
	public static final int iANA_BEGIN_YYYYDDD = 0xA030;
	public static final int iANA_END_YYYYDDD = 0xA031;
	public static final int iANA_UPDATE_SECONDS = 0xA032;
	public static final int szANA_FIDS = 0xA033;
	public static final int dANA_INIT_VWAP_NUMERATOR = 0xA034;
	public static final int dANA_INIT_VWAP_DENOMINATOR = 0xA035;
	public static final int dANA_INIT_BID = 0xA036;
	public static final int dANA_INIT_ASK = 0xA037;
	public static final int dANA_INIT_LAST = 0xA038;
	public static final int dANA_INIT_MID = 0xA039;
	public static final int lANA_INIT_VOLUME = 0xA03A;
	public static final int bANA_NO_DATA = 0xA03B;
	public static final int lANA_VWAP_TERM = 0xA254;
	public static final int lANA_LIQUIDITY = 0xA208;
	/**
	 * lANA_VWAP_TERM (0xA254) and lANA_LIQUIDITY (0xA208) fall inside 0xA200 to 0xA3FF; for
	 * example, 0xA254 lies 0x54 above this offset. The other ANA ids, 0xA000 to 0xA03B, lie below
	 * the range.
	 */
	public static final int iOE_ANALYTICS_FIELD_OFFSET = 0xA200;
	public static final int iOE_ANALYTICS_FIELD_OFFSET_END = 0xA3FF;
	public static final int ALERT_DATA_DICTIONARY = 0xC000;
	public static final int ALERT_FIELD_DATA = 0xC001;
	public static final int ALERT_FUNC_DATA = 0xC002;
	public static final int ALERT_ALERT_ON_DATA = 0xC003;
	public static final int ALERT_DONE = 0xC004;
	public static final int ALERT_START_ALERTING = 0xC005;
	public static final int ALERT_STOP_ALERTING = 0xC006;
	public static final int ALERT_CREATE_ALERT = 0xC007;
	public static final int ALERT_DELETE_ALERT = 0xC008;
	public static final int ALERT_DELETE_ALL_ALERTS = 0xC009;
	public static final int ALERT_MODIFY_ALERT = 0xC00A;
	public static final int ALERT_GET_ALERT = 0xC00B;
	public static final int ALERT_ALERT_DATA = 0xC00C;
	public static final int ALERT_GET_ALL_ALERTS = 0xC00D;
	public static final int ALERT_GET_ALERTS_FOR_ORDER = 0xC00E;
	public static final int ALERT_GET_ALERTS_FOR_SYMBOL = 0xC00F;
	public static final int ALERT_CREATE_TEMPLATE = 0xC010;
	public static final int ALERT_DELETE_TEMPLATE = 0xC011;
	public static final int ALERT_MODIFY_TEMPLATE = 0xC012;
	public static final int ALERT_GET_TEMPLATE = 0xC013;
	public static final int ALERT_TEMPLATE_DATA = 0xC014;
	public static final int ALERT_GET_ALL_TEMPLATES = 0xC015;
	public static final int ALERT_DELETE_ALL_TEMPLATES = 0xC016;
	/**
	 * 0xC017 is not assigned in this class; the alert ids skip from 0xC016 to 0xC018.
	 */
	public static final int ALERT_ACTIVATE_ALERT = 0xC018;
	public static final int ALERT_DEACTIVATE_ALERT = 0xC019;
	public static final int ALERT_INCLUSION = 0xC01A;
	public static final int ALERT_EXCLUSION = 0xC01B;
	public static final int ALERT_FIRING = 0xC01C;
	public static final int ALERT_FIRES = 0xC01D;
	public static final int ALERT_FIRE = 0xC01E;
	public static final int ALERT_GET_FLAGS = 0xC060;
	public static final int ALERT_SET_FLAGS = 0xC061;
	public static final int ALERT_GET_USER_SETTINGS = 0xC062;
	public static final int ALERT_MODIFY_USER_SETTINGS = 0xC063;
	public static final int ALERT_USER_SETTINGS_DATA = 0xC064;
	public static final int ALERT_AWAY_FROM_DESK = 0xC065;
	public static final int ALERT_GET_NOTIFICATION_DATA_LIST = 0xC066;
	public static final int ALERT_SET_NOTIFICATION_DATA_ITEM = 0xC067;
	public static final int ALERT_DELETE_NOTIFICATION_DATA_LIST = 0xC068;
	public static final int ALERT_DELETE_NOTIFICATION_DATA_ITEM = 0xC069;
	public static final int ALERT_NOTIFICATION_UPDATE = 0xC06A;
	/**
	 * ALERT_ORDER_EDIT and szALERT_ORDER_ON_IDS are both 0, and the three szALERT_ORDER ids are 0,
	 * 1 and 2. They overlap the small enumerated values below, not the 0xC0xx field ids.
	 */
	public static final int ALERT_ORDER_EDIT = 0x0;
	public static final int szALERT_ORDER_ON_IDS = 0x0;
	public static final int szALERT_ORDER_OFF_IDS = 0x1;
	public static final int szALERT_ORDER_SOME_IDS = 0x2;
	public static final int iALERT_RETURN_CODE = 0xC020;
	public static final int ALERT_RETURN_CODE_SUCCESS = 0x0;
	/**
	 * This code is non-zero and differs from ERROR (1). A test that only compares with
	 * ALERT_RETURN_CODE_SUCCESS therefore treats it as not successful.
	 */
	public static final int ALERT_RETURN_CODE_SUCCESS_WITH_MESSAGE = 0x270F;
	public static final int ALERT_RETURN_CODE_ERROR = 0x1;
	public static final int szALERT_GROUP_NAME = 0xC021;
	public static final int szALERT_ID = 0xC022;
	public static final int szALERT_NAME = 0xC023;
	public static final int szALERT_DESCRIPTION = 0xC024;
	public static final int iALERT_DATA_TYPE = 0xC025;
	/**
	 * Data type values run from 1 to 9, and none is named 0.
	 */
	public static final int ALERT_DATA_TYPE_STRING = 0x1;
	public static final int ALERT_DATA_TYPE_LONG = 0x2;
	public static final int ALERT_DATA_TYPE_DOUBLE = 0x3;
	public static final int ALERT_DATA_TYPE_BOOLEAN = 0x4;
	public static final int ALERT_DATA_TYPE_DATETIME = 0x5;
	public static final int ALERT_DATA_TYPE_NUMBERARRAY = 0x6;
	public static final int ALERT_DATA_TYPE_CONDITIONAL = 0x7;
	public static final int ALERT_DATA_TYPE_ANY = 0x8;
	public static final int ALERT_DATA_TYPE_NUMBER = 0x9;
	public static final int bALERT_FIELD_MESSAGE_RETURNABLE = 0xC026;
	public static final int szALERT_FIELD_POSSIBLE_VALUE = 0xC027;
	public static final int szALERT_FUNC_ORDERED_PARAMS = 0xC028;
	public static final int szALERT_FUNC_PARAM = 0xC029;
	public static final int iALERT_ALERT_ON_ID = 0xC02A;
	public static final int ALERT_ON_ID_SYMBOL = 0x1;
	public static final int ALERT_ON_ID_ORDER = 0x2;
	public static final int szALERT_ALERT_ON_NAME = 0xC02B;
	public static final int iALERT_ALERT_ON_FILTER = 0xC02C;
	public static final int ALERT_ON_FILTER_SYMBOL = 0x1;
	public static final int ALERT_ON_FILTER_ACCOUNT = 0x2;
	public static final int ALERT_ON_FILTER_USER = 0x3;
	public static final int ALERT_ON_FILTER_DESTINATION = 0x4;
	public static final int szALERT_MESSAGE = 0xC02D;
	public static final int szALERT_JEXL = 0xC02E;
	public static final int bALERT_ACTIVE = 0xC02F;
	public static final int iALERT_MAX_FIRES = 0xC030;
	public static final int iALERT_MIN_SECS_BETWEEN_FIRES = 0xC031;
	public static final int szALERT_EMAIL = 0xC032;
	/**
	 * 0xC033 and 0xC034 are not assigned in this class.
	 */
	public static final int szALERT_FILTER_EXECUTING_USERS = 0xC035;
	public static final int szALERT_FILTER_DESTINATIONS_ALGOS = 0xC036;
	public static final int szALERT_EXCLUDED_ORDER_IDS = 0xC037;
	public static final int szALERT_INCLUDED_ORDER_IDS = 0xC038;
	public static final int iALERT_DONE_MSG_ID = 0xC039;
	public static final int szALERT_ACTIVE_ON_DELIMITED_LIST = 0xC03A;
	public static final int szALERT_TO_OBJECT_LIST = 0xC03B;
	public static final int bALERT_SERVER_PORTED_FLAG = 0xC03C;
	public static final int bALERT_ISAWAY = 0xC03D;
	public static final int szALERT_USER_SETTINGS_BLOB = 0xC03E;
	public static final int szALERT_DESTINATION_DELIMITER = 0xC03F;
	public static final int szALERT_NOTIFICATION_DATA_BLOB = 0xC040;
	public static final int szALERT_NOTIFICATION_SERVICE = 0xC041;
	public static final int szALERT_NOTIFICATION_ITEM_ID = 0xC042;
	public static final int szALERT_CLIENT_SCHEME = 0xC080;
	/**
	 * Same value as szALERT_CLIENT_SCHEME, so the client field range begins with that field. The
	 * client fields shown, 0xC081 to 0xC08F, lie between this bound and END_ALERT_CLIENT_FIELDS.
	 */
	public static final int START_ALERT_CLIENT_FIELDS = 0xC080;
	public static final int iALERT_CLIENT_TYPE = 0xC081;
	public static final int ALERT_CLIENT_TYPE_BASIC = 0x1;
	public static final int ALERT_CLIENT_TYPE_CUSTOM = 0x2;
	public static final int ALERT_CLIENT_TYPE_TRENDLINE = 0x3;
	public static final int szALERT_CLIENT_ACTION_ID = 0xC085;
	public static final int lALERT_CLIENT_ACTION_SIZE = 0xC086;
	public static final int dALERT_CLIENT_ACTION_PRICE = 0xC087;
	public static final int lALERT_CLIENT_ACTION_PRICE_TYPE = 0xC088;
	public static final int dALERT_CLIENT_ACTION_PRICE_OFFSET = 0xC089;
	public static final int bALERT_CLIENT_ACTION_DO_PRICE = 0xC08A;
	public static final int bALERT_CLIENT_ACTION_DO_SIZE = 0xC08B;
	public static final int szALERT_CLIENT_BASIC_GROUP_ID = 0xC08C;
	public static final int szALERT_CLIENT_TEMPLATE_CATEGORY = 0xC08D;
	public static final int szALERT_GROUP_CONTEXT_ID = 0xC08E;
	public static final int szALERT_SOUND_FILE_PATH = 0xC08F;
	public static final int szALERT_CLIENT_FIELD_BLOB = 0xC0AF;
	/**
	 * Same value as szALERT_CLIENT_FIELD_BLOB. A range test that should include the blob field
	 * must therefore compare with <= rather than <.
	 */
	public static final int END_ALERT_CLIENT_FIELDS = 0xC0AF;
	public static final int iALERT_FIRE_COUNT = 0xC0B0;
	public static final int lALERT_FIRE_TIME_MILLIS = 0xC0B1;
	public static final int iALERT_FIRE_PAST_HOURS = 0xC0B2;
	public static final int szALERT_NOTE = 0xC0B3;
	/**
	 * Most iOE_SYM ids sit above this value; for example, iOE_SYM_BID (0xB023) is 0x23 above it.
	 * Some do not fall within 0xB000 to 0xBFFF: iOE_SYM_BETA (0xF65C), iOE_SYM_VOLAVE20 (0xDF07),
	 * iOE_SYM_P2CLOSE (0xDEE8), and those from 0xC037 to 0xC042. Code should not assume every
	 * symbol id lies in that block.
	 */
	public static final int iOE_SYMBOL_CONSTANT_OFFSET = 0xB000;
	public static final int iOE_SYM_TRADE = 0xB074;
	public static final int iOE_SYM_TRADE_PLUS = 0xB0CA;
	public static final int iOE_SYM_TICKVALUE = 0xB70C;
	public static final int iOE_SYM_QUOTE_TREND = 0xBF08;
	/**
	 * Same value as szALERT_NOTIFICATION_ITEM_ID (0xC042), so the two cannot both be case labels
	 * in one switch, and the value alone does not tell them apart.
	 */
	public static final int iOE_SYM_TRAJECTORY = 0xC042;
	public static final int iOE_SYM_COMPANY_NAME = 0xB088;
	public static final int iOE_SYM_STRATEGY_DESCRIPTION = 0xBF42;
	public static final int iOE_SYM_ISSUER = 0xB635;
	public static final int iOE_SYM_MID = 0xBF0B;
	public static final int iOE_SYM_BID = 0xB023;
	public static final int iOE_SYM_ASK = 0xB022;
	public static final int iOE_SYM_BID_SIZE = 0xB077;
	public static final int iOE_SYM_ASK_SIZE = 0xB078;
	public static final int iOE_BS_TOTAL_OPTIONS = 0xBF32;
	public static final int iOE_AS_TOTAL_OPTIONS = 0xBF33;
	public static final int iOE_SYM_CUMVOL = 0xB076;
	public static final int iOE_SYM_RANGE_PERCENT = 0xBF0D;
	public static final int iOE_SYM_NET = 0xBF05;
	public static final int iOE_SYM_OPEN = 0xB06F;
	public static final int iOE_SYM_HIGH = 0xB068;
	public static final int iOE_SYM_LOW = 0xB06C;
	public static final int iOE_SYM_VWAP = 0xBF12;
	public static final int iOE_SYM_PCLOSE = 0xB079;
	public static final int iOE_SYM_EXCHANGE_CODE = 0xBF29;
	public static final int iOE_SYM_BETA = 0xF65C;
	public static final int iOE_SYM_CHANGE_PERCENT = 0xBF07;
	public static final int iOE_SYM_CHANGE_PERCENT_PLUS = 0xBF62;
	public static final int iOE_SYM_VOLAV_PERCENT_W = 0xBF10;
	public static final int iOE_SYM_VOLAVE20 = 0xDF07;
	public static final int iOE_SYM_VOLAVE60 = 0xDF08;
	public static final int iOE_SYM_P2CLOSE = 0xDEE8;
	public static final int iOE_SYM_COUNTRY_FLAG = 0xBF51;
	public static final int iOE_SYM_COUNTRY_CODE = 0xBF52;
	/**
	 * Same value as szALERT_EXCLUDED_ORDER_IDS (0xC037). szOE_SYM_UDS_NAME and
	 * bALERT_SERVER_PORTED_FLAG also share a value (0xC03C).
	 */
	public static final int iOE_SYM_MD_SOURCE = 0xC037;
	public static final int iOE_SYM_EXPECTED_VOLUME = 0xBF3D;
	public static final int iOE_SYM_REMAINING_VOLUME = 0xBF3E;
	public static final int iOE_SYM_LIMIT_UP_PRICE = 0xB726;
	public static final int iOE_SYM_LIMIT_DN_PRICE = 0xB727;
	public static final int szOE_SYM_UDS_NAME = 0xC03C;
	/**
	 * This and iOE_MLS_MID_ASK share values with szALERT_DESTINATION_DELIMITER (0xC03F) and
	 * szALERT_NOTIFICATION_DATA_BLOB (0xC040), so a value alone does not identify one of them.
	 */
	public static final int iOE_MLS_MID_BID = 0xC03F;
	public static final int iOE_MLS_MID_ASK = 0xC040;
	public static final int iOE_CURR_POSITION_SHARES = 0x29E;
	public static final int OE_POSITION_CHECK = 0x29F;
	public static final int OE_SERR_TMSACCEPT = 0x9F00;
	/**
	 * This is the only decimal literal in the class. 983041 is 0xF0001, which is wider than 16
	 * bits, unlike every other id here, so it does not fit a 16-bit field.
	 */
	public static final int TRANSIENT_TMS_WARNED_OTHER_USERS_TARGET = 983041;
	public static final int szOE_BLOTTER_CODE = 0x32D;
	public static final int szOE_SPECIALORDER_CHAIN = 0x33C;
	public static final int szOE_SERV_DO_DEF_PRIMEBROKER = 0x33D;
	public static final int szOE_SHORT_PRIME_BROKER = 0x33A;
	public static final int szOE_SERV_BUNCHINGID = 0x336;
	/**
	 * The fifteen custom ids are contiguous, so CUSTOMnn is 0x348 + nn; for example, CUSTOM10 is
	 * 0x348 + 10 = 0x352.
	 */
	public static final int szOE_PAIRS_CUSTOM01 = 0x349;
	public static final int szOE_PAIRS_CUSTOM02 = 0x34A;
	public static final int szOE_PAIRS_CUSTOM03 = 0x34B;
	public static final int szOE_PAIRS_CUSTOM04 = 0x34C;
	public static final int szOE_PAIRS_CUSTOM05 = 0x34D;
	public static final int szOE_PAIRS_CUSTOM06 = 0x34E;
	public static final int szOE_PAIRS_CUSTOM07 = 0x34F;
	public static final int szOE_PAIRS_CUSTOM08 = 0x350;
	public static final int szOE_PAIRS_CUSTOM09 = 0x351;
	public static final int szOE_PAIRS_CUSTOM10 = 0x352;
	public static final int szOE_PAIRS_CUSTOM11 = 0x353;
	public static final int szOE_PAIRS_CUSTOM12 = 0x354;
	public static final int szOE_PAIRS_CUSTOM13 = 0x355;
	public static final int szOE_PAIRS_CUSTOM14 = 0x356;
	public static final int szOE_PAIRS_CUSTOM15 = 0x357;
	public static final int OE_ACCOUNT_SUBSCRIBE = 0x362;
	public static final int OE_ACCOUNT_UNSUBSCRIBE = 0x363;
	public static final int szOE_CLIENT_SOURCE_INFO = 0x345;
	public static final int szOE_MEMO = 0x373;
	public static final int bOE_SILENT_LEGROW = 0x377;
	public static final int szOE_USERDEF_DEST = 0x378;
	public static final int szOE_COMPANY_REF = 0x37A;
	public static final int szOE_USERNAME_REF = 0x37B;
	public static final int szOE_CMTA = 0x323;
	public static final int szOE_BUNDLED_ORDER_GROUP_ID = 0x346;
	public static final int szOE_BUNDLED_ORDER_SUB_ID = 0x347;
	/**
	 * The FX fields run without gaps from 0x44C to 0x456.
	 */
	public static final int szOE_FX_CCY = 0x44C;
	public static final int dOE_FX_CCY_AMOUNT = 0x44D;
	public static final int szOE_FX_CONTRA_CCY = 0x44E;
	public static final int szOE_TENOR = 0x44F;
	public static final int dOE_FX_CONTRA_AMOUNT = 0x450;
	public static final int szOE_SETTLEMENT_DATE = 0x451;
	public static final int dOE_FX_SPOT_RATE = 0x452;
	public static final int szOE_FX_SPOT_RATE_SYMBOL = 0x453;
	public static final int szOE_FX_SPOT_RATE_TERMS = 0x454;
	public static final int dOE_FX_FORWARD_POINTS = 0x455;
	public static final int dOE_FX_LEVEL_ONE_MARKUP = 0x456;
}
