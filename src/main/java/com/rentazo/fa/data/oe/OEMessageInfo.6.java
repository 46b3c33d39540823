package com.rentazo.fa.data.oe;

/**
 * Holds int field ids, message-type ids and flag or enumeration values as compile-time constants.
 * Java inlines these into every class that reads them, so changing a value only takes effect in
 * callers that are recompiled. Ids in the same id space should not share a value unless they are
 * deliberate aliases. If they do, two names resolve to the same field and cannot be told apart on
 * receipt.
 */
public class OEMessageInfo
{

    public static final int OE_FX_QUOTE_REQUEST = 1010;
    public static final int OE_FX_QUOTE_CANCEL = 1011;
    public static final int OE_FX_QUOTE_REPLY = 1012;
    public static final int OE_GET_CCY_PAIRS = 1276;
    public static final int OE_SET_CCY_PAIRS = 1277;
    /**
     * Carries an sz prefix but is numbered with the currency pair message types (1276 to 1278).
     */
    public static final int szOE_CCYPAIR = 1278;
    public static final int OE_GET_FXTIERS = 1280;
    public static final int OE_SET_FXTIERS = 1281;
    public static final int OE_DELETE_FXTIERS = 1282;
    public static final int OE_NEW_FXTIERS = 1283;
    /**
     * 1284 is not assigned between OE_NEW_FXTIERS and sOE_FXTIER.
     */
    public static final int sOE_FXTIER = 1285;
    public static final int szOE_FXTIER_NAME = 1286;
    public static final int iOE_FXTIER_ID = 1287;
    public static final int iOE_FXTIER_COMP = 1288;
    public static final int szOE_FXTIER_ITEM = 1289;
    public static final int szOE_CUSTOM_ERROR = 1290;
    public static final int iOEA_COMPANY_ID = 4354;
    /**
     * Declared before 14140 to 14142 but numerically after them. These four ids run from 14140 to
     * 14143.
     */
    public static final int szOEA_ACCOUNT_FX_TIER = 14143;
    public static final int dOEA_FX_HARD_LIMIT = 14140;
    public static final int dOEA_FX_SOFT_LIMIT = 14141;
    public static final int dOEA_FX_MAX_TXN = 14142;

    //user settings in Data Services
    public static final int iSSA_CANCEL_TARGET_ON_ORDER_CANCEL = 1080;

    //SDK client tracking field
    public static final int szOE_CLIENT_ORDERREF = 1091;
    /**
     * Same value as szOE_CLIENT_ORDERREF, so both names read and write one field. Changing either
     * value alone splits them into two fields.
     */
    public static final int szOE_SDK_ORDER_TRACKING_ID = 1091; //new name
    public static final int bOE_USER_COMPANYEDIT_VIEWONLY = 1092;

    public static final int OE_DEST_XMLALGO = 1093;
    /**
     * Numerically far from the rest of the XML algo ids (1093 to 1099), so a check by number range
     * would miss it.
     */
    public static final int OE_DEST_XMLALGO_UPDATE = 1755;
    public static final int szOE_DEST_XMLALGO_ID = 1094;
    public static final int sOE_DEST_XMLALGO_DATA = 1095;
    public static final int sOE_DEST_XMLALGO_DATA_ZIP = 1096;
    /**
     * 91 lies well below the neighbouring ids. It belongs to the same id space, so it must not be
     * reused by another field.
     */
    public static final int bOE_MORE_DATA = 91;
    public static final int szOE_XMLALGO_FIELD = 1097;
    public static final int iOE_XMLALGO_PARAM_COUNT = 1098;
    public static final int szOE_XMLALGO_PARAM = 1099;
    public static final int szOE_ALGO_PARAMETERS_INFO = 1307;
    public static final int sOE_DATETIME_ALGO_ENDTIME = 1529;
    public static final int STRATEGY_ORDER_QUERY = 1250;


    /**
     * ********************************
     * *      Router Constants      ***
     * ********************************
     */

    /*Order Entry Framework Router Status Messages*/
    public static final int OE_ROUTER_ERROR = 20480;
    public static final int bOE_ROUTER_RECONNECT = 20481;

    /*Router Ping-Pong Messages*/
    public static final int OE_ROUTER_PING = 20482;
    public static final int OE_ROUTER_PONG = 20483;
    public static final int OE_ROUTER_PING_NO_PONG = 20484;
    public static final int OE_ROUTER_PONG_NO_PING = 20485;
    /**
     * A field id within the router ping block, numbered between the ping message types.
     */
    public static final int lOE_TIMESTAMP = 20486;
    public static final int OE_ROUTER_PING_SUBSCRIBE = 20487;
    public static final int OE_ROUTER_PING_SUBSCRIBE_ACK = 20488;
    public static final int OE_ROUTER_PING_UNSUBSCRIBE = 20489;
    public static final int OE_ROUTER_PING_UNSUBSCRIBE_ACK = 20490;
    /**
     * A field id placed after the ping subscribe and unsubscribe message types.
     */
    public static final int iOE_PING_SUBSCRIPTION_KEY = 20491;

    /*Special message to return test a round trip through the router*/
    public static final int OE_ROUTER_TEST_MESSAGE = 20492;

    /*Framework event messages*/
    public static final int OE_FRAMEWORK_EVENT = 20493;
    public static final int szOE_EVENT_CLASS_NAME = 20494;
    public static final int szOE_SERIALIZED_EVENT = 20495;
    public static final int szOE_EVENT_IMPLEMENTATION = 20496;

    /*Flurry Messages*/
    public static final int OE_MSG_FLURRY_START = 20736;
    public static final int OE_MSG_FLURRY_START_ACK = 20738;
    public static final int OE_MSG_FLURRY_STOP = 20737;
    public static final int OE_MSG_FLURRY_STOP_ACK = 20739;
    public static final int OE_MSG_FLURRY_CANCEL = 20740;
    public static final int iOE_MSG_FLURRY_ID = 20753;
    public static final int iOE_MSG_FLURRY_MESSAGE_ID = 20754;
    public static final int iOE_MSG_FLURRY_RATE = 20755;
    public static final int iOE_MSG_FLURRY_FIELDS_PER_MESSAGE = 20756;
    public static final int iOE_MSG_FLURRY_MAX_MESSAGES = 20757;
    public static final int iOE_MSG_FLURRY_MESSAGES_SENT = 20758;
    public static final int iOE_MSG_FLURRY_MESSAGES_REMAINING = 20759;
    /**
     * Numbered directly after the Flurry counter fields but not named as a Flurry field.
     */
    public static final int sOE_PUBLIC_KEY = 20760;
    public static final int sOE_TOKEN = 20761;
    
    /*Flurry Fill Messages*/
    public static final int OE_MSG_FLURRY_REQUEST = 20741;
    /**
     * 20502 sits inside the router block (20480 to 20503), not next to OE_MSG_FLURRY_REQUEST at
     * 20741. Allocating a new router id there must avoid it.
     */
    public static final int OE_MSG_FLURRY_RESPONSE = 20502;

    /*Router Configuration Messages*/
    public static final int OE_ROUTER_CLEAN_UP_RESPONSE = 20503;
    
    
    /* POSClient Messages */
    public static final int POS_OL_ENTRY_CMD_ALL = 1;
    public static final int POS_OL_ENTRY_CMD_NEXT = 2;
    public static final int POS_OL_ENTRY_CMD_BACK = 3;
    /**
     * POS_MOD values are single-bit flags and are meant to be combined with |, so they are long
     * and each must stay a distinct power of two. For example, POS_MOD_OL_ACK | POS_MOD_OL_EXE = 8
     * | 32 = 40. The highest bit in use is 2^36 (POS_MOD_FX_DATA).
     */
    public static final long POS_MOD_TH_SSD = 1;
    public static final long POS_MOD_TH_DONEAWAY_ONLY = 2;
    public static final long POS_MOD_OVERNIGHT_ONLY = 4;
    public static final long POS_MOD_OL_ACK = 8;
    public static final long POS_MOD_OL_CANCELLED = 16;
    public static final long POS_MOD_OL_EXE = 32;
    public static final long POS_MOD_OL_PARTIAL = 64;
    public static final long POS_MOD_OL_PENDING = 128;
    public static final long POS_MOD_OL_REJECT = 256;
    public static final long POS_MOD_OL_REPLACE = 512;
    public static final long POS_MOD_OL_SENT = 1024;
    public static final long POS_MOD_TH_ORDERID = 2048;
    public static final long POS_MOD_TH_PENDING = 4096;
    public static final long POS_MOD_TH_PENDING_ONLY = 8192;

    @Deprecated
    public static final long POS_MOD_TH_CALC_LEGS = 16384;
    /**
     * This shares bit 16384 with the deprecated POS_MOD_TH_CALC_LEGS, so a mask built with either
     * name sets the same flag. No other POS_MOD constant may reuse this bit.
     */
    public static final long POS_MOD_TH_CALC_PARENT = 16384;
    public static final long POS_MOD_OL_HELD = 32768;
    public static final long POS_MOD_OL_CANCEL_PART = 65536;
    public static final long POS_MOD_OL_REJECT_REPLACE = 131072;
    public static final long POS_MOD_OL_REJECT_CANCEL = 262144;
    public static final long POS_MOD_OL_PREVIOUS_DAYS = 524288;
    public static final long POS_MOD_OL_CANCEL_SENT = 1048576;
    public static final long POS_MOD_OL_CANCEL_PENDING = 2097152;
    public static final long POS_MOD_OL_REPLACE_SENT = 4194304;
    public static final long POS_MOD_OL_REPLACE_PENDING = 8388608;
    public static final long POS_MOD_OL_RESTATED = 16777216;
    public static final long POS_MOD_OL_DONE_FOR_DAY = 33554432;
    public static final long POS_MOD_OL_VIEW_LEGS = 67108864;
    public static final long POS_MOD_TH_PARENT_ONLY = 134217728;
    public static final long POS_MOD_AP_CALC_PARENT = 268435456;
    public static final long POS_MOD_AP_PARENT_ONLY = 536870912;
    public static final long POS_MOD_TH_REVIEWED_ONLY = 1073741824;
    /**
     * The L suffix is required from here on: 2147483648 is 2^31, one above the largest int, so
     * without it the literal does not compile. Values below this fit in an int and are widened to
     * long.
     */
    public static final long POS_MOD_TH_NON_REVIEWED_ONLY = 2147483648L;
    public static final long POS_MOD_STATS_NET_POSITION = 4294967296L;
    public static final long POS_MOD_ROLL_REFID = 8589934592L;
    public static final long POS_MOD_OLH_USE_MASTER = 17179869184L;
    public static final long POS_MOD_BYPASS_QUERY_LIMITS = 34359738368L;

    // inclusion of restricted fx data - mark potential pre-trade restrictions
    public static final long POS_MOD_FX_DATA = 68719476736L;


    /**
     * Message and field ids for POSClient start at 24576. Ids in this block are allocated in
     * sequence, so adding one means taking the next free value.
     */
    public static final int POS_CLEAR_POSITION = 24576;
    public static final int POS_REGISTER_QUERY = 24577;
    public static final int POS_OL_TOTAL = 24578;
    public static final int POS_REQUEST_ORDER_LOG = 24579;

    /**
     * Requests the AvePrice field on all POSClient to be calculated using FX Times Source Price (if applicable)
     * instead of using FX calculated from original trade price and the exchange rates at the time of trade
     */
    @Deprecated
    public static final int POS_AGGREGATE = 24580;
    /**
     * Defined from POS_AGGREGATE rather than from a literal, so the two names always hold the same
     * id (24580).
     */
    public static final int bAGGREGATE = POS_AGGREGATE;

    public static final int POS_CLIENT_QUERY_ID = 24581;
    public static final int POS_TARGET = 24582;

    /**
     * POS_TARGET values are bit flags, not ids, and are combined with |. For example,
     * POS_TARGET_OPEN | POS_TARGET_CLOSED | POS_TARGET_PL = 1 + 2 + 32 = 35. All eight flags
     * together give 255.
     */
    public static final int POS_TARGET_OPEN = 1 << 0;
    public static final int POS_TARGET_CLOSED = 1 << 1;
    public static final int POS_TARGET_HISTORY = 1 << 2;
    public static final int POS_TARGET_AVG = 1 << 3;
    public static final int POS_TARGET_STATS = 1 << 4;
    public static final int POS_TARGET_PL = 1 << 5;
    public static final int POS_TARGET_OPEN_QTY = 1 << 6;
    public static final int POS_TARGET_FX = 1 << 7;
    public static final int POS_FILTER_DATE_FROM = 24583;
    public static final int POS_FILTER_DATE_TO = 24584;
    public static final int POS_CLIENT_POSITION_KEY = 24585;
    public static final int POS_OPEN = 24586;
    public static final int POS_CLOSED = 24587;
    public static final int POS_AVERAGE = 24588;
    public static final int POS_HISTORY = 24589;
    public static final int POS_COMMISSION = 24590;
    public static final int POS_OVERNIGHT = 24591;
    public static final int POS_EXE_TIME = 24592;
    public static final int POS_ENTRY_PRICE = 24593;
    public static final int POS_TOTAL_FEES = 24594;
    public static final int POS_EXIT_PRICE = 24595;
    public static final int POS_CLOSED_COST = 24596;
    public static final int POS_CLOSED_PL = 24597;
    public static final int POS_CLOSED_PCT_RET = 24598;
    public static final int POS_ENTRY_TIME = 24599;
    public static final int POS_EXIT_TIME = 24600;
    public static final int POS_AVERAGE_PRICE = 24601;
    public static final int POS_COST_PROCEEDS = 24602;
    /**
     * Part of the contiguous POS field run from 24583 to 24613.
     */
    public static final int POS_NET_PRICE = 24603;
    public static final int POS_COMPLETE = 24604;
    public static final int POS_CLEAR_QUERY = 24605;
    public static final int POS_QUERY_ACK = 24606;
    public static final int POS_QUERY_KEY = 24607;
    public static final int POS_OL_PAGE_SIZE = 24608;
    public static final int POS_OL_LAST_ENTRY = 24609;
    public static final int POS_OL_ENTRY = 24610;
    public static final int POS_OL_ENTRY_KEY = 24611;
    public static final int POS_OL_ENTRY_OFFSET = 24612;
    public static final int POS_QUERY_COMPLETE = 24613;

    /**
     * 24614 is not assigned between POS_QUERY_COMPLETE and POS_COST.
     */
    public static final int POS_COST = 24615;
    public static final int POS_MOD = 24616;
    public static final int POS_REQUEST_QUERY = 24617;
    public static final int POS_OVERNIGHT_EXIT_PRICE = 24618;
    public static final int POS_TODAY_EXIT_PRICE = 24619;
    public static final int POS_TODAY_ENTRY_PRICE = 24620;
    public static final int POS_STATS = 24621;
    public static final int POS_OL_DESCENDING = 24622;

    /**
     * SZ Cancel Pos Response Message
     */
    public static final int POS_CLEAR_QUERY_ACK = 24623;

    /**
     * Single Query to Clear History
     */
    public static final int POS_CLEAR_HISTORY = 24624;

    /**
     * Must be Included in every Query
     */
    public static final int POS_ACTION_MASK = 24625;


    /**
     * Single Query for Aggregate Stats
     */
    public static final int POS_CLEAR_AVERAGE = 24626;

    /**
     * Tell the UI a single Query Key to Request Order Log
     */
    public static final int POS_HIST_QUERY = 24627;

    /**
     * POS_HIST_QUERY SZ Response
     */
    public static final int POS_HIST_QUERY_ACK = 24628;

    /**
     * UI Could Ask for a Full Order Log Within a Query
     *
     * @see POSClient
     */
    public static final int POS_REQUEST_HIST_ORDER_LOG = 24629;

    /**
     * Case For Clients To Continue the Query
     */
    public static final int POS_CLIENT_REQUERY = 24630;

    /**
     * Case For The UI to Start a Request
     */
    public static final int POS_QUERY_START = 24631;

    /**
     * Case For The UI to Check if a Query is in progress
     */
    public static final int POS_QUERY_CHECK = 24632;

    /**
     * Filled in with the success of the Check
     */
    public static final int POS_QUERY_CHECK_KEY = 24633;

    /**
     * UI Checking Last Time_t For HB
     */
    public static final int POS_TIME_CHECK = 24634;

    /**
     * Profit and Loss Report
     */
    public static final int POS_PL = 24635;

    /**
     * Special Clear for When the Region returns not found to a query
     */
    public static final int POS_CLEAR_QUERY_NO_RESPONSE = 24636;

    /**
     * Tells client the system is going down gracefully and to expect down for x amount of time
     */
    public static final int SERVICE_RESTART = 24637;

    /**
     * Original Order Qty (Prior to any Partials)
     */
    public static final int POS_ORIGINAL_QTY = 24638;

    /**
     * Two adjacent fields that follow POS_ORIGINAL_QTY.
     */
    public static final int POS_PERCENT_COMPLETE = 24639;
    public static final int POS_PERCENT_FILLED = 24640;

    /**
     * Filter to show open Postions on  POS_CLEAR_HISTORY Queries only shows position == 0 (without average)
     */
    public static final int POS_OPEN_QTY_ONLY = 24641;

    /**
     * tell client the region will be restarting.
     */
    public static final int REGION_RESTART = 24642;

    /**
     * Tells the client to ignore
     */
    public static final int NO_OP = 24643;

    /**
     * null reponse for client requests to identify this case
     */
    public static final int CLIENT_ID_NO_SUBSCRIBER = 24644;

    /* POSClientImp constants */
    public static final int BUSTED = 24645;

    /*
     * Used to indicate that a POSMSG_QUERY_CHECK request cannot be fulfulled because there is no query active and no
     * subscribers
     */
    public static final int POS_QUERY_CHECK_FAIL = 24646;

    /**
     * Indicates a TradeHistoryRoll message
     */
    public static final int POS_TH_ROLL = 24647;

    /**
     * The order id in a roll query
     */
    public static final int POS_TH_ROLL_OID = 24648;

    /**
     * The source symbol in a roll query
     */
    public static final int POS_TH_ROLL_SSD = 24649;

    /**
     * The source symbol reason in a roll query
     */
    public static final int POS_TH_ROLL_SSR = 24650;

    /**
     * The time right before the query was sent
     */
    public static final int POS_TH_ROLL_START = 24651;

    /**
     * The delta between required or existing and desired
     */
    public static final int POS_TH_ROLL_DELTA = 24652;

    /**
     * The time right after all of the necessary operations were complete.
     */
    public static final int POS_TH_ROLL_COMPLETE = 24653;

    /**
     * szKey for roll
     */
    public static final int szPOS_TH_ROLL_KEY = 24654;


    /**
     * When a subscription key of + is passed in, the orderlog is set to compatibility mode based on this value
     */
    public static final int iOL_COMPATIBILITY_MASK = 24655;

    /**
     * The values are separate bits (1 and 2), so they do not collide when tested against
     * iOL_COMPATIBILITY_MASK.
     */
    public static final int OL_COMPATABILITY_61 = 1;
    public static final int OL_COMPATABILITY_64 = 2;

    /**
     * used to send most nagios messages back on live POSClient
     * the text sent should have the format: [host name]:[message]:[message source]
     * [message source] is the short identifier for each FW_NAGIOS_ALERT sender
     */
    public static final int FW_NAGIOS_ALERT = 24656;

    /**
     * Shares the roll prefix with 24648 to 24654 but is numbered after FW_NAGIOS_ALERT.
     */
    public static final int POS_TH_ROLL_SS = 24657;

    public static final int POS_SELECTOR_QUERY_ID = 24658;

    public static final int POS_REGION_DOWN = 24659;

    public static final int POS_BUYING_POWER = 24660;

    /**
     * A field id next to the buying power and account side ids.
     */
    public static final int iPOS_LONGSIDE_NET = 24661;

    @Deprecated
    public static final int szPOS_ACCOUNT_LONGSIDE = 24662;
    /**
     * Same value as the deprecated szPOS_ACCOUNT_LONGSIDE, so both names address one field.
     */
    public static final int szACCOUNT_LONGSIDE = 24662;

    public static final int POS_CLEAR_OPEN_POSITION = 24663;

    /**
     * Together with szACCOUNT_LONGSIDE (24662), these give three separate account side fields.
     */
    public static final int szACCOUNT_SELLSIDE = 24664;
    public static final int szACCOUNT_SHORTSIDE = 24665;

    /**
     * A negative value, so it cannot equal any of the positive ids or flag values declared here.
     */
    public static final int iDEFAULT_EXCHANGE = -1;

    public static final int POS_CLEAR_EXCHANGES = 24666;

    public static final int POS_RISK_QUERY = 24667;

    /**
     * The POS ids jump here from 24667 to 24832 (0x6100), so the values in between are not used by
     * this class.
     */
    public static final int POS_PENDING_NET_QTY = 24832;
    public static final int POS_PENDING_LONG_QTY = 24833;
    public static final int POS_PENDING_SHORT_QTY = 24834;
    public static final int POS_PENDING_SELL_QTY = 24835;
    public static final int POS_OPEN_AVE_PRICE = 24836;
    public static final int POS_CLOSED_AVE_PRICE = 24837;
    public static final int POS_NET_AVE_PRICE = 24838;
    @Deprecated
    public static final int POS_LONG_QTY = 24839;
    /**
     * Defined from the deprecated POS_LONG_QTY (24839), so the two names stay equal. The same
     * pattern applies to iSHORT_QTY and iSELL_QTY below.
     */
    public static final int iBUY_QTY = POS_LONG_QTY;
    @Deprecated
    public static final int POS_SHORT_QTY = 24840;
    public static final int iSHORT_QTY = POS_SHORT_QTY;
    @Deprecated
    public static final int POS_SELL_QTY = 24841;
    public static final int iSELL_QTY = POS_SELL_QTY;
    public static final int POS_NET_QTY = 24842;
    public static final int POS_SELL_AVE_PRICE = 24843;
    public static final int POS_SHORT_AVE_PRICE = 24844;
    public static final int POS_LONG_AVE_PRICE = 24845;
    public static final int POS_OPEN_QUANTITY = 24846;
    /**
     * Carries a d prefix but is allocated from the POS range, directly after POS_OPEN_QUANTITY.
     */
    public static final int dOE_CLOSEDSIDE_FEES = 24847;


    //Request - equivalent of EP Query Fields
    // Message Types
    public static final int OE_AUTO_BORROW_REQ_NEW = 951;
    public static final int OE_AUTO_BORROW_REQ_AMEND = 952;
    public static final int OE_AUTO_BORROW_REQ_CANCEL = 953;

    // Response - equivalent of EP Data Fields
    // Message Types
    public static final int OE_AUTO_BORROW_RESP_ERROR = 954;
    public static final int OE_AUTO_BORROW_RESP_APPROVE = 955;
    public static final int OE_AUTO_BORROW_RESP_CANCEL = 956;
    public static final int OE_AUTO_BORROW_HEART_BEAT = 957;

    // Handling Failures
    public static final int OE_AUTO_BORROW_UNKNOWN_MESSAGE = 958;
    public static final int OE_AUTO_BORROW_UNDELIVERABLE_MESSAGE = 959;
    public static final int OE_AUTO_BORROW_MISSING_FIELD_MESSAGE = 960;

    public static final int szOE_AUTO_BORROW_CLIENT_SITE_ID = 961;
    public static final int szOE_AUTO_BORROW_CLIENT_DESK = 962;
    public static final int szOE_AUTO_BORROW_CLIENT_TRADER_ID = 963;
    public static final int szOE_AUTO_BORROW_CLIENT_TRADER_NAME = 964;
    public static final int szOE_AUTO_BORROW_CLIENT_TRADER_CONTACT_NO = 965;
    public static final int szOE_AUTO_BORROW_STOCK_LOAN_SITE_ID = 966;
    public static final int szOE_AUTO_BORROW_STOCK_LOAN_DESK = 967;
    public static final int szOE_AUTO_BORROW_STOCK_LOAN_TRADER_ID = 968;
    public static final int szOE_AUTO_BORROW_STOCK_LOAN_TRADER_NAME = 969;
    public static final int szOE_AUTO_BORROW_STOCK_LOAN_TRADER_CONTACT_NO = 970;
    public static final int szOE_AUTO_BORROW_REPLY_TO = 971;
    public static final int szOE_AUTO_BORROW_MESSAGE_TYPE = 972;
    public static final int szOE_AUTO_BORROW_REQUEST_TIME = 973;
    public static final int szOE_AUTO_BORROW_VERSION = 974;
    public static final int iOE_AUTO_BORROW_AUTO_MANUAL = 975;
    /**
     * Values for iOE_AUTO_BORROW_AUTO_MANUAL (975), not field ids.
     */
    public static final int AUTO_BORROW_AUTO_ONLY = 0;
    public static final int AUTO_BORROW_BOTH = 1;
    public static final int iOE_AUTO_BORROW_ACCEPT_PARTIAL = 976;
    /**
     * Values for iOE_AUTO_BORROW_ACCEPT_PARTIAL (976), not field ids.
     */
    public static final int AUTO_BORROW_ACCEPT_PARTIAL_NO = 0;
    public static final int AUTO_BORROW_ACCEPT_PARTIAL_YES = 1;
    public static final int szOE_AUTO_BORROW_PREV_LOCATE_ID = 977;
    public static final int szOE_AUTO_BORROW_ROOT_LOCATE_ID = 978;
    public static final int szOE_AUTO_BORROW_RESPONSE_TIME = 979;
    public static final int szOE_AUTO_BORROW_ERROR_NO = 980;
    public static final int szOE_AUTO_BORROW_ERROR_DESC = 981;
    public static final int szOE_AUTO_BORROW_ORIGINAL_MESSAGE = 982;
    public static final int szOE_AUTO_BORROW_LOCATE_ID = 983;
    public static final int szOE_AUTO_BORROW_STOCK_LOAN_REF_ID = 984;
    public static final int szOE_AUTO_BORROW_RATE_IND = 985;
    public static final int szOE_AUTO_BORROW_RATE = 986;
    public static final int szOE_AUTO_BORROW_COMMENT = 987;
    public static final int iOE_AUTO_BORROW_UNKNOWN_MESSAGE_ID = 988;
    public static final int iOE_AUTO_BORROW_UNDELIVERABLE_MESSAGE_ID = 989;
    public static final int szOE_AUTO_BORROW_STATUS = 990;
    public static final int szOE_AUTO_BORROW_SEC_ID = 991;
    public static final int iOE_AUTO_BORROW_SEC_ID_TYPE = 992;
    /**
     * Values 0 to 7 carried in iOE_AUTO_BORROW_SEC_ID_TYPE (992). A new type should take the next
     * free value, 8.
     */
    public static final int AUTO_BORROW_SEC_ID_TYPE_SE = 0;
    public static final int AUTO_BORROW_SEC_ID_TYPE_TI = 1;
    public static final int AUTO_BORROW_SEC_ID_TYPE_CU = 2;
    public static final int AUTO_BORROW_SEC_ID_TYPE_AD = 3;
    public static final int AUTO_BORROW_SEC_ID_TYPE_BL = 4;
    public static final int AUTO_BORROW_SEC_ID_TYPE_RI = 5;
    public static final int AUTO_BORROW_SEC_ID_TYPE_QK = 6;
    public static final int AUTO_BORROW_SEC_ID_TYPE_IS = 7;
    public static final int iOE_AUTO_BORROW_INVALID_FIELD_ID_ID = 993;
    public static final int iOE_AUTO_BORROW_PROVIDER_ID = 994;
    /**
     * Values 0 to 4 carried in iOE_AUTO_BORROW_PROVIDER_ID (994). A new provider should take the
     * next free value, 5.
     */
    public static final int AUTO_BORROW_PROVIDER_JPM = 0;
    public static final int AUTO_BORROW_PROVIDER_GS = 1;
    public static final int AUTO_BORROW_PROVIDER_CSGSL = 2;
    public static final int AUTO_BORROW_PROVIDER_APEX = 3;
    public static final int AUTO_BORROW_PROVIDER_PERSHING = 4;

    /**
     * 1006 lies outside both auto-borrow blocks.
     */
    public static final int szOE_STRATEGY_REFID = 1006;
    /**
     * The auto-borrow quantity, rate and client id fields use 1594 to 1597, outside the 951 to 994
     * block used by the other auto-borrow ids.
     */
    public static final int iOE_AUTO_BORROW_REQUESTED_QUANT = 1594;
    public static final int iOE_AUTO_BORROW_APPROVED_QUANT = 1595;
    public static final int dOE_AUTO_BORROW_RATE = 1596;
    public static final int szOE_AUTO_BORROW_CLIENTID = 1597;


    //OE_ADHOC_REPORT_REQUEST
    public static final int szADHOC_ERROR_TEXT = 909;
    public static final int szADHOC_FILE_NAME = 910;
    public static final int szADHOC_SIDE = 911;
    public static final int iADHOC_TEMPLATEID = 912;
    public static final int szADHOC_BEGIN_DATE_STR = 913;
    public static final int iADHOC_DAYS_LIMIT = 914;
    public static final int szADHOC_ACCOUNT_NUMS = 915;
    public static final int szADHOC_SYMBOL = 916;
    public static final int szADHOC_DESTINATION = 917;
    public static final int szADHOC_USER_NAME = 918;
    public static final int szADHOC_END_DATE_STR = 919;

    /**
     * Ad hoc request types take 920 to 923, directly after the ad hoc field ids (909 to 919).
     */
    public static final int ADHOC_AVAILABLE_REQ = 920;
    public static final int ADHOC_REPORT_REQ = 921;
    public static final int ADHOC_CANCEL_REQ = 922;
    public static final int ADHOC_PROCESS_REQ = 923;
    
    // OE_REPORT_PROC_REQUEST
    public static final int szRPT_REPORT_XML = 924;
    public static final int szRPT_USER_NAME = 925;
    public static final int szRPT_USER_ROLE = 926;
    public static final int szRPT_USER_PWD = 927;
    
    // OE_REPORT_PROC_RESPONSE
    public static final int iRPT_COUNT = 928; // number of records
    public static final int iRPT_SEQ_NUM = 929; // report messages sequence number
    /**
     * Distinct from szADHOC_BEGIN_DATE_STR (913) and szADHOC_END_DATE_STR (919), so the two pairs
     * are separate fields.
     */
    public static final int szADHOC_BEGIN_DATE = 930; // begin date
    public static final int szADHOC_END_DATE = 931; // end date
    
    // OE_REPORT_PROC_STATUS_UPDATE
    public static final int RPT_STATUS_UPDATE = 948;
    public static final int RPT_DISCONNECT_REQ = 949; // special request for this report processer should close the current pool connection
    public static final int RPT_CONNECT_REQ = 950; // request for this report processor to open a new pool connection 
}
