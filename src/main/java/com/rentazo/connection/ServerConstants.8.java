package com.rentazo.connection;

/**
 * Numeric and string constants used when talking to the server.
 */
public class ServerConstants
{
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

  /**
   * This is non-final and not a constant expression. It holds 0x2001 from the private
   * NERR_SUB_LOGIN_SUCCESS once the class initializes, any code can reassign it, and it can't be
   * used as a case label.
   */
  public static int NERR_LOGIN_SUCCESS = NERR_SUB_LOGIN_SUCCESS;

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

  private static int SUB_PARAM = 50000;
  /**
   * SUB_PARAM is a plain counter, so these take 50000 through 50012 in declaration order,
   * DESCRIPTION first and BUID last. Inserting or moving a line renumbers every line after it. The
   * initializer is not a constant expression, so these are not compile-time constants. They can't
   * be switch case labels, and they are read at run time instead of being copied into callers.
   */
  public static final int SL_SEARCH_BY_DESCRIPTION = SUB_PARAM++;
  public static final int SL_SEARCH_BY_TICKER = SUB_PARAM++;
  public static final int SL_SEARCH_BY_ISSUER = SUB_PARAM++;
  public static final int SL_SEARCH_BY_BLOOMBERG = SUB_PARAM++;
  public static final int SL_SEARCH_BY_RIC = SUB_PARAM++;
  public static final int SL_SEARCH_BY_SEDOL = SUB_PARAM++;
  public static final int SL_SEARCH_BY_ISIN = SUB_PARAM++;
  public static final int SL_SEARCH_BY_CUSIP = SUB_PARAM++;
  public static final int SL_SEARCH_BY_GL = SUB_PARAM++;
  public static final int SL_SEARCH_BY_ALL = SUB_PARAM++;
  public static final int SL_SEARCH_BY_BGID = SUB_PARAM++;
  public static final int SL_SEARCH_BY_BGUI = SUB_PARAM++;
  public static final int SL_SEARCH_BY_BUID = SUB_PARAM++;

  private static int SL_ORDER_BY = 100;
  /**
   * This uses the same counter pattern starting at 100: DESCRIPTION is 100 and BGUI is 118. The
   * order of these lines fixes every value, and this list has no BGID or BUID entry.
   */
  public static final int SL_ORDER_BY_DESCRIPTION = SL_ORDER_BY++;
  public static final int SL_ORDER_BY_TICKER = SL_ORDER_BY++;
  public static final int SL_ORDER_BY_ISSUER = SL_ORDER_BY++;
  public static final int SL_ORDER_BY_SORT_ORDER = SL_ORDER_BY++;
  public static final int SL_ORDER_BY_EXCHANGE = SL_ORDER_BY++;
  public static final int SL_ORDER_BY_COUNTRY = SL_ORDER_BY++;
  public static final int SL_ORDER_BY_BASE = SL_ORDER_BY++;
  public static final int SL_ORDER_BY_EXT_TYPE = SL_ORDER_BY++;
  public static final int SL_ORDER_BY_CURRENCY = SL_ORDER_BY++;
  public static final int SL_ORDER_BY_NAME = SL_ORDER_BY++;
  public static final int SL_ORDER_BY_TYPE = SL_ORDER_BY++;
  public static final int SL_ORDER_BY_BLOOMBERG = SL_ORDER_BY++;
  public static final int SL_ORDER_BY_CUSIP = SL_ORDER_BY++;
  public static final int SL_ORDER_BY_GL = SL_ORDER_BY++;
  public static final int SL_ORDER_BY_ISIN = SL_ORDER_BY++;
  public static final int SL_ORDER_BY_RIC = SL_ORDER_BY++;
  public static final int SL_ORDER_BY_SEDOL = SL_ORDER_BY++;
  public static final int SL_ORDER_BY_EXPIRATION_DATE = SL_ORDER_BY++;
  public static final int SL_ORDER_BY_BGUI = SL_ORDER_BY++;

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


}
