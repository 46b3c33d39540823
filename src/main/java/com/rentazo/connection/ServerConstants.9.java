package com.rentazo.connection;

import java.util.HashMap;
import java.util.Map;

/**
 * Static lookup tables and numeric codes. Everything here is set once during class initialization,
 * in textual order.
 */
public class ServerConstants {

    /**
     * getServerTypeDescription indexes this by type - 200, so position fixes the code: 200 is
     * "FirstAlert" and 205 is "StatsClient". Appending an entry widens the accepted range.
     * Reordering changes what existing codes map to.
     */
    public static final String[] ClientDescriptions = {"FirstAlert", "IdeaLink", "AdminClient", "RemoteServer",
            "Test", "StatsClient"};

    /**
     * Keys are Short, so lookups must pass a short; an Integer key never matches.
     * getServerTypeDescription only consults this map for codes 4001 to 5000, so an entry outside
     * that range is never returned.
     */
    private static final Map<Short, String> MdQuoteDescriptions = new HashMap<>();

    static {
        MdQuoteDescriptions.put((short) 4001, "SiacCQSQuote1");
        MdQuoteDescriptions.put((short) 4002, "SiacCQSQuote2");
        MdQuoteDescriptions.put((short) 4003, "SIAC CTS Quote 1");
        MdQuoteDescriptions.put((short) 4004, "SIAC CTS Quote 2");
        MdQuoteDescriptions.put((short) 4020, "NasdaqQuote1");
        MdQuoteDescriptions.put((short) 4040, "TorontoQuote1");
        MdQuoteDescriptions.put((short) 4060, "VentureQuote1");
        MdQuoteDescriptions.put((short) 4080, "OTCQuote1");

        MdQuoteDescriptions.put((short) 4100, "CMEBmfQuote");
        MdQuoteDescriptions.put((short) 4101, "CMEFutureQuote1");
        MdQuoteDescriptions.put((short) 4102, "CMEFutureQuote2");
        MdQuoteDescriptions.put((short) 4103, "CMEFutureQuote3");

        MdQuoteDescriptions.put((short) 4120, "CMEOptSpreadQuote1");
        MdQuoteDescriptions.put((short) 4121, "CMEOptSpreadQuote2");
        MdQuoteDescriptions.put((short) 4122, "CMEOptSpreadQuote3");
        MdQuoteDescriptions.put((short) 4123, "CMEOptSpreadQuote4");
        MdQuoteDescriptions.put((short) 4124, "CMEOptSpreadQuote5");

        MdQuoteDescriptions.put((short) 4140, "CBOEFutureQuote1");
        MdQuoteDescriptions.put((short) 4160, "BBG24HrQuote");
        MdQuoteDescriptions.put((short) 4161, "BBGAmAsiaQuote");
        MdQuoteDescriptions.put((short) 4162, "BBGEmeaQuote");
        MdQuoteDescriptions.put((short) 4180, "BBOAsiaQuote");
        MdQuoteDescriptions.put((short) 4181, "BBOEmeaQuote");
        MdQuoteDescriptions.put((short) 4200, "GLQuote");
        MdQuoteDescriptions.put((short) 4201, "GLEurexQuote");
        MdQuoteDescriptions.put((short) 4202, "GLICEQuote");

        MdQuoteDescriptions.put((short) 4220, "IndexQuote1");
        MdQuoteDescriptions.put((short) 4221, "RussellIndexQuote");
        MdQuoteDescriptions.put((short) 4222, "Nasdaq GID Quote");
        MdQuoteDescriptions.put((short) 4223, "OPRA Index Quote");
        MdQuoteDescriptions.put((short) 4224, "Calculated Index Quote");
        MdQuoteDescriptions.put((short) 4225, "General Index Quote2");

        MdQuoteDescriptions.put((short) 4230, "Forex L1 Quote");

        MdQuoteDescriptions.put((short) 4235, "LME Quote");

        MdQuoteDescriptions.put((short) 4240, "JPM Treasuries Quote");

        MdQuoteDescriptions.put((short) 4245, "Opra L1 Quote 1");
        MdQuoteDescriptions.put((short) 4246, "Opra L1 Quote 2");
        MdQuoteDescriptions.put((short) 4247, "Opra L1 Quote 3");
        MdQuoteDescriptions.put((short) 4248, "Opra L1 Quote 4");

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

    public static final char[] RFMKEY =
            {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};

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
        } else if (type >= 1000 && type <= 4000) {
            // 1000 becomes index 0 and 4000 becomes 3000. Entries of OeServerDescriptions past
            // index 3000 are never reached.
            type -= 1000;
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
            case 0x0000: // No Error.
                retval = "NERR_NOERROR - No Error";
                break;

            case 0x0100: // 256
                retval = "NERR_DB - an error occurred in the database";
                break;

            case 0x0101: // 257
                retval = "NERR_MEMORY - a memory error occurred, most likely we ran out";
                break;

            case 0x0102: // 258
                retval = "NERR_INITIALIZE - the initialization failed";
                break;

            case 0x0103: // 259
                retval = "NERR_NODATA - no data was returned by the call";
                break;

            case 0x0104: // 260
                retval = "NERR_INSUFFICIENT_SIZE - more data available than room for";
                break;

            case 0x0105: // 261
                retval = "NERR_UNSUPPORTED - feature not yet supported";
                break;

            case 0x0106: // 262
                retval = "NERR_BAD_DATA_ENCAP - bad fid/size/data encapsulation";
                break;

            case 0x107: // 263
                retval = "NERR_NODATA_FILTERED - Data exists, but was filtered to nothing";
                break;

            case 0x1000: // 4096;
                retval = "NERR_AUTH_USER_EXPIRED - the user object has expire";
                break;

            case 0x1001: // 4097;
                retval = "NERR_AUTH_LICENSE_EXPIRED - the licenses for the domain have expired";
                break;

            case 0x1002: // 4098;
                retval = "NERR_AUTH_PASSWORD - Invalid ID or password.";
                break;

            case 0x1003: // 4099;
                retval = "NERR_AUTH_LICENSE - insuficient licenses for that";
                break;

            case 0x1004: // 4100;
                retval = "NERR_AUTH_NO_SERVER - the server doesn't exist";
                break;

            case 0x1005: // 4101;
                retval = "NERR_AUTH_NO_DOMAIN - the domain doesn't exist";
                break;

            case 0x1006: // 4102;
                retval = "NERR_AUTH_NO_GROUP - the group doesn't exist";
                break;

            case 0x1007: // 4103;
                retval = "NERR_AUTH_NO_USER - the user doesn't exist";
                break;

            case 0x1008: // 4104;
                retval = "NERR_AUTH_NO_FILTER - the filter doesn't exist";
                break;

            case 0x1009: // 4105;
                retval = "NERR_AUTH_NO_OBJECT - the object doesn't exist";
                break;

            case 0x100a: // 4106;
                retval = "NERR_AUTH_NO_CUSTOM - the custom data for the object doesn't exist";
                break;

            case 0x100b: // 4107;
                retval = "NERR_AUTH_OBJECT_DISABLED - the this object has been disabled";
                break;

            case 0x100c: // 4108;
                retval = "NERR_AUTH_OBJECT_TYPE - this object is not of the correct type";
                break;

            case 0x100d: // 4109;
                retval = "NERR_AUTH_INVALID_DOMAIN - the object cannot be created in this domain";
                break;

            case 0x100e: // 4110;
                retval = "NERR_AUTH_RIGHTS - insufficient rights";
                break;

            case 0x100f: // 4111;
                retval = "NERR_AUTH_NOT_UNIQUE - the object name is not unique.";
                break;

            case 0x1010: // 4112;
                retval = "NERR_AUTH_USER_LOGGEDIN - the user is already logged in";
                break;

            case 0x1011: // 4113;
                retval = "NERR_AUTH_INTEGRITY - an integrity constraint has been violated";
                break;

            case 0x1012: // 4114;
                retval = "NERR_AUTH_ODBC - an ODBC error";
                break;

            case 0x1013: // 4115;
                retval = "NERR_AUTH_WRONG_IP - already logged to another ip";
                break;

            case 0x1014: // 4116;
                retval = "NERR_AUTH_USER_NOT_LOGGEDIN - not logged in";
                break;

            case 0x1015: // 4117;
                retval = "NERR_AUTH_NO_TRADER - the user needs to be marked as a trader to login.";
                break;

            // 0x1016 (4118) and 0x1018 (4120) have no case and report as unknown.
            case 0x1017: // 4119;
                retval = "NERR_WHITE_LIST_RESTRICTED - symbol restricted by ACME white list";
                break;

            case 0x1019: // 4121;
                retval = "NERR_AUTH_FAILED_LOGIN_COUNT - exceeded number of login attempts";
                break;

            case (0x1100): { // 4352;
                retval = "NERR_PR_SYM_NOT_FOUND -  Symbol not available on price server";
                break;
            }
            case (0x1101): { // 4353;
                retval = "NERR_TR_MULTI_SYM_MATCH - Multiple matches on case-insensitve RIC lookup";
                break;
            }

            case (0x1200): { // 4608;
                retval = "NERR_FD_TOO_MANY_FIELDS -  Invalid request, too many fields requested";
                break;
            }

            case (0x1300): { // 4864;
                retval = "NERR_FL_FLT_NOT_FOUND -  Filter not available on Filter servers";
                break;
            }
            case (0x1301): { // 4865;
                retval = "NERR_FL_FLT_ALREADY_DEFINED -  Filter already defined on Filter Server";
                break;
            }
            case (0x1302): { // 4866;
                retval = "NERR_FL_FLT_NOT_DEFINED -  Filter not defined on Filter Server";
                break;
            }
            case (0x1400): { // 5120;
                retval = "NERR_NWS_REQ_ID_NOT_FOUND -  Request id not found on unsubscribe to news query";
                break;
            }
            case (0x1500): { // 5376;
                retval = "NERR_DBOOK_NOT_FOUND -  Symbol not found on unsubscribe to depth of book";
                break;
            }

            case (0x1501): { // 5377;
                retval = "NERR_DBOOK_INVALID_SYM -  Invalid Symbol";
                break;
            }

            case 0x2000: // 8192
                retval = "NERR_SUB_LOGIN_FAILED - the login was unsuccessful";
                break;

            case 0x2002: // 8194
                retval = "NERR_SUB_BADSOCKET - the subscriber allocated a bad socket";
                break;

            case 0x2003: // 8195
                retval = "NERR_SUB_BADVERSION - the destination was of an incorrect version";
                break;

            case 0x2004: // 8196
                retval = "NERR_SUB_NETWORKDOWN - the network isn't operating";
                break;

            case 0x2005: // 8197
                retval = "NERR_SUB_NETWORKRESET - the network isn't operating";
                break;

            case 0x2006: // 8198
                retval = "NERR_SUB_CONNECTIONABORTED - the connection was aborted";
                break;

            case 0x2007: // 8199
                retval = "NERR_SUB_CONNECTIONRESET - the connection was reset";
                break;

            case 0x2008: // 8200
                retval = "NERR_SUB_CONNECTIONREFUSED - the connection was refused";
                break;

            case 0x2009: // 8201
                retval = "NERR_SUB_HOSTDOWN - the host machine isn't running";
                break;

            case 0x200a: // 8202
                retval = "NERR_SUB_HOSTUNREACHABLE - the host machine isn't available";
                break;

            case 0x200b: // 8203
                retval = "NERR_SUB_DUPLICATEUSER - that user is already logged in";
                break;

            case 0x200c: // 8204
                retval = "NERR_SUB_REQUEST_TIMEDOUT - the request timed-out";
                break;

            case 0x200d: // 8205
                retval = "NERR_SUB_REQUEST_SIZE - the request timed-out";
                break;

            case 0x200e: // 8206
                retval = "NERR_SUB_RESPONSE_TIMEDOUT - the response timed-out";
                break;

            case 0x200f: // 8207
                retval = "NERR_SUB_SERVICENOTFOUND - the service isn't available in the requested domain";
                break;

            case 0x2010: // 8208
                retval = "NERR_SUB_CONNECTION - the connection to the server doesn't exist";
                break;

            case 0x2011: // 8209
                retval = "NERR_SUB_INVALIDDATA - invalid data received from the server";
                break;

            case 0x2012: // 8210
                retval = "NERR_SUB_INVALIDREQ - invalid request received from the client";
                break;

            case 0x2013: // 8211
                retval = "NERR_SUB_NO_FILTER - A subscription for a filter that server doesn't have";
                break;

            case 0x2014: // 8212
                retval = "NERR_SUB_SYMBOL_RESUBSCRIBED - The symbol requested was already subscribed";
                break;

            case 0x2015: // 8213
                retval = "NERR_SUB_SYMBOLS_EXCEEDED - too many symbols subscribe";
                break;

            case 0x2016: // 8214
                retval = "NERR_SUB_BANDWIDTH_EXCEEDED - data lost in transit";
                break;

            case 0x2017: // 8215
                retval = "NERR_SUB_RESPONSE_TOO_LARGE - too much data requested";
                break;

            case 0x2018: // 8216
                retval = "NERR_SUB_DECOMPRESSION_FAILURE - decompression failure";
                break;

            case 0x2019: // 8217
                retval = "NERR_SUB_CACHE_CLEARED - ACME clear locate broker thresholds";
                break;

            // 0x201a (8218) has no case and falls to the default.
            case 0x201b: // 8219
                retval = "NERR_SUB_NOT_AVAILABLE - data is not available yet, it may be in the future";
                break;

            case 0x2100: // 8448
                retval = "NERR_RSA_LOGIN_ERROR - error not related to the authentication success";
                break;

            case 0x2101: // 8449
                retval = "NERR_RSA_NEXT_CODE - Login succeeded and the auth mgr wants the next code";
                break;

            case 0x2102: // 8450
                retval = "NERR_RSA_NEW_PIN_REQUIRED - login succeeded and the user must set a new PIN";
                break;

            case 0x2103: // 8451
                retval = "NERR_RSA_REAUTHENTICATE - re-authenticate after new pin";
                break;

            case 0x2104: // 8452
                retval = "NERR_SDK_CONFIGURATION_ERROR - SDK setup/configuration invalid for Billable Exchanges";
                break;

            case 0x2105: // 8453
                retval = "NERR_SDK_LOGIN_NOT_PERMISSIONED - SDK login attempt with user not permissioned for SDK";
                break;

            case 0x3000: // 12288
                retval = "NERR_SRV_SERVERGOINGDOWN - the server is headed down";
                break;

            case 0x3001: // 12289
                retval = "NERR_SRV_SERVERDOWN - the server is down";
                break;

            case 0x3002: // 12290
                retval = "NERR_SRV_DATAFEEDDOWN - the data feed is down";
                break;

            case 0x3003: // 12291
                retval = "NERR_SRV_USER_KICKEDOFF - the user was kicked off";
                break;

            case 0x3004: // 12292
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
