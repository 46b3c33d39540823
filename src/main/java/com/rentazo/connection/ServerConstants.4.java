package com.rentazo.connection;

/**
 * Numeric codes for the fields, message sub-types and versions used in the
 * client/server protocol.
 */
@SuppressWarnings("unused")
public class ServerConstants {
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

}
