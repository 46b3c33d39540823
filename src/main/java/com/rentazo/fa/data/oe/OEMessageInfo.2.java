package com.rentazo.fa.data.oe;

/**
 * Holds only int constants: field type numbers and the values some of those fields take. The field
 * numbers and the value codes live in separate number spaces, so the same number can appear in
 * both. A few field names share a number on purpose or not, and those are marked where they occur.
 */
public class OEMessageInfo
{
    // OE API
    // Field Types
    public static final int OE_RECONCILE_PROF = 61703;
    public static final int OE_SET_DEFAULTS = 61704;
    public static final int OE_ORDER_SHORT = 61705;
    public static final int OE_ORDER_COVER = 61706;
    public static final int OE_AUTHENTICATE = 61711;
    public static final int OE_TRACK_ORDER = 61712;
    /**
     * 61725 sits between 61712 and 61713 in this list. The numbers in a group are not contiguous,
     * so they cannot be found by range or by position.
     */
    public static final int OE_TRACK_CHILD_ORDERS = 61725;
    public static final int OE_ORDER_CLOSED_PROFIT = 61713;
    public static final int OE_ORDER_DO_TOTAL_PROFIT = 61714;
    public static final int OE_SELECT_ACCOUNT = 61716;
    public static final int OE_CHANGE_PARENT = 61717;
    public static final int OE_TRADED_HISTORY = 61718;
    public static final int OE_PENDING_ORDER_CYCLED = 61719;    // target order removed from pending since it was sent to market
    public static final int OE_TRACK_EXECUTION = 61765;
    public static final int OE_TRACK_REVIEW = 61772;
    public static final int iOE_CLICK_TRADING_LEVEL = 61773;
    public static final int iOE_SHARES_ORIGINAL = 61774;            // field to store the original number of shares for a click trading order (if the user later changed the number of shares)
    public static final int dOE_PRICE_ORIGINAL = 61775;            // field to store the original price for a click trading order (if the user later changed the price)
    public static final int bOE_CLICK_TRADING_OVERRIDE_ACCOUNT = 61776;

    // Types and Defines for handling UI layouts validated against server layouts.
    public static final int OE_USER_LAYOUT_GET = 152;       // Get layouts from server
    public static final int OE_USER_LAYOUT_EDIT = 149;      // Edit layout on server
    public static final int szOE_USER_LAYOUT_NEW = 150;
    public static final int szOE_USER_LAYOUT_OLD = 151;
    /**
     * The layout edit flags are bits 1, 2 and 4, so they can be combined; ADD | EDIT = 5.
     */
    public static final int iOE_LAYOUT_ADD = 1;             // Add flag for layout edits
    public static final int iOE_LAYOUT_DEL = 2;             // Delete flag for layout edits
    public static final int iOE_LAYOUT_EDIT = 4;            // Edit flag for layout edits

    /**
     * This is a field number, not a mask. The OE_OFLAG_ values below are single bits that can be
     * ORed together; for example, IOG | SOLICITED = 9. Values 32 to 1024 are not used here, and
     * ISTARGET sits at bit 11.
     */
    public static final int iOE_ORDER_FLAG = 127;
    public static final int OE_OFLAG_IOG     = 1;   // 1 Immediate or Go
    public static final int OE_OFLAG_IOQ     = 2;   // 2 Immediate or Quit
    public static final int OE_OFLAG_REFRESH = 4;   // Is this a refresh on the order?
    public static final int OE_OFLAG_SOLICITED = 8; // Is this a solicited order?
    public static final int OE_OFLAG_ISDONEAWAY = 16; // Is this a done away order?
    public static final int OE_OFLAG_ISTARGET = 2048; // Is this a target order?

    // This is for "If It Goes" order
    public static final int dOE_IOG_TARGET = 128;
    public static final int dOE_IOG_STOP     = 129;

    public static final int szOE_ORIG_ORDERID = 139;
    public static final int iOE_CONNECT_ID = 51;  // from transaction header

    public static final int szOE_SERVICE_NAME = 50;

    // MUST use szServiceName first, then Symcode
    public static final int iOE_ORDER_SEQ = 64;
    public static final int szOE_ACCOUNT = 24;
    public static final int szOE_BROKER_CODE = 88;
    public static final int szOE_DEST = 42;
    public static final int szOE_DEST_DISPNAME = 885;
    public static final int szOE_DESTPLUS = 142;
    /**
     * Same value as szOE_DESTPLUS (142). Both names refer to one field, so changing either number
     * alone makes them diverge.
     */
    public static final int sOE_DESTPLUS = 142;         // This will have the displayed Destination (Can be longer string than before)
    public static final int sOE_DEST_TYPEID = 216;
    public static final int sOE_DESTINATION_TYPE = 349;  //incoming master dynmic dest will update this field with destinatio type
    public static final int szOE_ORDER_ID_CLIENT = 17;
    public static final int szOE_ORDER_ID_CHANGE = 44;
    public static final int szOE_ORDER_ID_MARKET = 18;
    public static final int szOE_SYMBOL = 19;
    public static final int szOE_SYMBOL_SUFFIX = 20;
    public static final int szOE_TEXT = 45;
    public static final int szOE_EXDEST = 106;
    public static final int szOE_EXDEST_DISPNAME = 1244;
    public static final int szOE_USER_DATA = 104;
    public static final int szOE_ONBEHALFOF = 143;
    public static final int szOE_ONBEHALFOFSUB = 301;   // Reference the client session making the on-behalf-of request.
    public static final int szOE_ACCOUNT_SHORTNAME = 145;
    public static final int szOEA_ACCOUNT_ALLOCATIONTYPE = 14116;
    public static final int szOEA_ACCOUNT_SECONDARY = 14118;
    public static final int szOEA_ACCOUNT_TERTIARY = 14135;
    public static final int szOE_ACCOUNT_OLDSHORTNAME = 494;
    public static final int iOE_ACC_COUNT = 164;
    public static final int szOE_SENDER_SUB = 176;
    public static final int szOE_CURRENCY = 348;
    public static final int szOE_STRATEGY_PARAMETERS_DISPLAY = 351;   //display field for strategy parameters (pipe-delim)
    public static final int szOE_STRATEGY_PARAMETERS_TM_EDIT= 65131;  //currently altered string of strategy parameters from TMTransaction
    public static final int iOE_MSG_SEQ_NUM = 390;
    public static final int szOE_DESTINATIONS = 241;
    public static final int szOE_EXTDESTLIST = 318;
    public static final int iOE_DISPLAY_PRICE_BASE = 350;
    public static final int szOE_SHORT_LOCATED_TEXT = 384;

    public static final int oOE_PARENT_FRAME = 65334;
    public static final int oOE_SYMBOL_DATA = 65335;
    public static final int dOE_SIZE_PERCENTAGE = 65336;
    public static final int iOE_MAX_PRICE_TYPE = 65338;
    public static final int dOE_MAX_PRICE_OFFSET = 65339;
    public static final int iOE_MIN_PRICE_TYPE = 65340;
    public static final int dOE_MIN_PRICE_OFFSET = 65341;
    public static final int iOE_UNIQUE_ID = 65337;
    public static final int oOE_HELPER_PLUGINS = 65342;
    public static final int oOE_COLOR = 65343;
    public static final int bOE_SOLICITED = 65344;
    public static final int szOE_LONGNAME = 65345;
    public static final int szOE_SHORTNAME = 65346;
    public static final int dOE_PRICE_MARKET = 65347;
    public static final int dOE_ALLOCATION_DONE = 65348;
    public static final int oOE_CUSTOM_ROW_1 = 65492;
    public static final int oOE_CUSTOM_ROW_2 = 65493;
    public static final int oOE_CUSTOM_VALUES = 65525;
    public static final int oOE_CYCLED_TARGET = 65530;

    public static final int oOE_PARENT_VIEW = 65128;                // Used in click trading module
    public static final int bOE_FORCE_CYCLED_TARGET = 65097;        // Used to set cycling target
    public static final int iOE_CANCELACTION_TYPE = 65129;          // Cancel Action Type variable
    /**
     * Cancel actions start at 1, so 0 is neither an order nor a symbol cancel.
     */
    public static final int iOE_CANCELACTION_ORDER = 1;             // Cancel Order Action Type
    public static final int iOE_CANCELACTION_SYMBOL = 2;            // Cancel Symbol Action Type
    public static final int iOE_CLICK_COUNT = 65130;                // Click count variable

    public static final int iOE_GTD_OFFSET = 65363;
    public static final int szOE_GTT = 65364;

    public static final int bOE_AUTO_MOVE_BROKER_DEST       = 65351; // Automatically Move Broker/Destination to Top of dest list
    public static final int bOE_AUTO_MOVE_DEST_UPSTAIRS     = 65365; // Automatically Move UPSTAIRS Destination to Top of dest list
    public static final int bOE_AUTO_MOVE_DEST_FLOOR        = 65366; // Automatically Move FLOOR Destination to Top of dest list

    // Hazy account combobox
    public static final int szOE_HAZY_ACCOUNT_SYMBOL = 371;
    public static final int szOE_HAZY_ACCOUNT_REFRESH_SYMBOL = 430;

    //strategy major field assignments
    public static final int bOE_PROPAGATED = 320;
    public static final int szOE_STRATEGY_NAME = 321;
    public static final int iOE_STRATEGY_TYPE = 322;
    public static final int bOE_STRATEGY_CHILD = 363;   // the this order is (part of) a strategy child.
        // - orders of this type will not be displayed in the default views.
    public static final int bOE_STRATEGY_ECHO = 364;   // strategy is echoing parent (as target order)
        // - this is set when the strategy server receives a strategy sendrequest message this
        // is in parallel to what it is with master orders related to strategy but the strategy
        // is not going to be ran, just echoed. The slaves will be stopped when the strategy ends.
    public static final int bOE_IS_META_ORDER = 493; //This is the original order that got router to dark pool, ZOTS, etc.
    public static final int szOEA_STRATEGY_GROUP = 368;   //mutual exclusivity group for strategies

    // strategy types (allow for flags instead of just a value
    public static final int OE_STRATEGY_TYPE_SLICING = 0x00000001;        // Time Slicer (and ZOTS)
    /**
     * The strategy types are single bits, so one int may carry several of them. Test each with &
     * rather than ==; for example, SLICING | ROUTING = 3.
     */
    public static final int OE_STRATEGY_TYPE_ROUTING = 0x00000002;        // Smart Routers
    public static final int OE_STRATEGY_TYPE_API = 0x00000004;            // API defined strategies
    public static final int OE_STRATEGY_TYPE_UNIVERSAL_ORDER_LISTENER = 0x00000008;   // Special type to cause an order to be processed by the Universal Order Listener
    public static final int iOE_STRATEGY_STATE = 326;
    /**
     * Each state below extends the previous one by four more low set bits (0x0, 0xf, 0xff, 0xfff,
     * 0xffff, 0xfffff). So (state & ACTIVE) == ACTIVE holds for ACTIVE and every later state.
     */
    public static final int oe_STRATEGY_STATE_INACTIVE = 0x00000000;
    public static final int oe_STRATEGY_STATE_ACTIVE = 0x0000000f;        // send request common
    public static final int oe_STRATEGY_STATE_SENT_ORDERS = 0x000000ff;
    public static final int oe_STRATEGY_STATE_CANCEL_ORDERS = 0x00000fff;
    public static final int oe_STRATEGY_STATE_REVISE_ORDERS = 0x0000ffff;
    public static final int oe_STRATEGY_STATE_ADJUST_DESTS = 0x000fffff;
    /**
     * -1 is 0xFFFFFFFF, so COMPLETED contains every mask above. It is also numerically the
     * smallest state, below INACTIVE, so an ordering by < or > puts completed first.
     */
    public static final int oe_STRATEGY_STATE_COMPLETED = -1;
    public static final int iOE_STRATEGY_SERVER_MODE = 65362;
    /**
     * MIRROR is 0, so a server mode field left at zero reads as mirror.
     */
    public static final int OE_STRATEGY_MODE_MIRROR = 0;
    public static final int OE_STRATEGY_MODE_MASTER = 1;
    public static final int iOE_STRATEGY_PT_SENDID = 432;   //pre-trade callback tracking ID (local)
    public static final int sOE_DATETIME_BPRESS = 434;
    public static final int sOE_DATETIME_SENT = 435;
    public static final int sOE_SENDTIME = 1008;
    public static final int sOE_AUDIT_TIME = 1073;
    public static final int bOE_KEEP_UROUT = 391;   //send request on execute flag (keep working urout, ugoal orders)
        // FIX_Basket over SendRequest
    // global Hazy account subscription
    public static final int  OE_UNSUB_GLOBAL_HAZY_ACCOUNTS   = 392;   // global unsubscribe request (see CS_SUBHEADER message)
    public static final int  OE_REFRESH_GLOBAL_HAZY_ACCOUTS  = 393;   // global Hazy accounts added upon execute callback.  (see CS_SUBHEADER message)
    public static final int  OE_SUB_GLOBAL_HAZY_ACCOUNTS     = 394; // this will only be used if a new Sub round is detected, (see CS_SUBHEADER message)
            //the old subscription has to be fully unsubscribed prior to continuing.
    public static final int  iOE_ORIG_SNUMBER = 386;    // used for migrating class2n510 order to class2 for iBank
    public static final int szOE_CLIENT_VERSION = 500; // $NVIBClientVersion
    public static final int szOE_MULTISERVICE_GROUP = 501;
    // when set, the account manager sends this value as the "EnabledService" in CS_ENABLE_SERVICE or CS_DISABLE_SERVICE requests
    public static final int sOE_SYMBOL_PRICE = 504;   // last price for this symbol
    public static final int iOE_CLIENT_TYPE = 505;  // used for routing to a conversion server (ex: 1 is used for SAC mobile app)
    /**
     * GENERIC is 0, so a client type field left at zero reads as generic.
     */
    public static final int CLIENT_TYPE_GENERIC = 0;
    public static final int CLIENT_TYPE_SAC = 1;
    public static final int bOE_DISCRETIONARY = 507;
    /**
     * These are the 0 and 1 values for bOE_DISCRETIONARY.
     */
    public static final int OE_DISCRETIONARY_OFF = 0;
    public static final int OE_DISCRETIONARY_ON = 1;
    public static final int szOE_DESCRIPTION_TEXT = 508;
    public static final int szOE_MULTI_DEST = 510;
    public static final int sOE_DATE_TRADED = 511;
    public static final int OE_GET_MONTH_PANDL = 512;
    public static final int OE_SET_MONTH_PANDL = 513;
    public static final int iOE_SETTLEMENT_TYPE = 1302; //short
    public static final int OE_GET_PANDL_ALL = 1204;
    public static final int OE_SET_PANDL_ALL = 1205;
    public static final int dOE_PANDL_WEEK = 1206;
    public static final int dOE_PANDL_MONTH = 1207;
    public static final int dOE_PANDL_QUARTER = 1208;
    public static final int dOE_PANDL_YEAR = 1209;

    // SAC constants
    public static final int lOE_TARGET_ID = 195; // use for passive as well
    //target order assigned Status
    public static final int iOE_TARGET_ASSIGNED_STATE = 518;
    public static final int bOE_TARGET_HOLD_STATE = 545; // Boolean to indicate that a target order is on hold
    /**
     * Plain sequential codes 0 to 5, not bits; compare them with ==. INITIATED is 0, so a zero
     * value reads as initiated.
     */
    public static final int TARGET_ORDER_STATE_INITIATED = 0x0000;
    public static final int TARGET_ORDER_STATE_HAS_BEEN_ACCEPTED = 0x0001;
    public static final int TARGET_ORDER_STATE_ACCEPTED = 0x0002;
    public static final int TARGET_ORDER_STATE_REJECTED = 0x0003;
    public static final int TARGET_ORDER_STATE_COMPLETED = 0x0004;
    public static final int TARGET_ORDER_STATE_CANCELED = 0x0005;

    /**
     * Each TARGET_STATE_ bit is 0x10000 shifted left by the matching TARGET_ORDER_STATE_ value.
     * For example, REJECTED 3 gives 0x10000 << 3 = 0x80000, and CANCELED 5 gives 0x200000. Keep
     * that pairing if either list changes. The bits are distinct, so they can be ORed together.
     */
    public static final int TARGET_STATE_INITIATED = 0x00010000;
    public static final int TARGET_STATE_HAS_BEEN_ACCEPTED = 0x00020000;
    public static final int TARGET_STATE_ACCEPTED = 0x00040000;
    public static final int TARGET_STATE_REJECTED = 0x00080000;
    public static final int TARGET_STATE_COMPLETED = 0x00100000;
    public static final int TARGET_STATE_CANCELED = 0x00200000;
    /**
     * 0x80000000 is the int sign bit, so TARGET_HOLD is -2147483648 as an int, and any value with
     * it set is negative. Test it with (value & TARGET_STATE_HOLD) != 0, never with a > 0 or <
     * comparison.
     */
    public static final int TARGET_STATE_HOLD = 0x80000000;

    // allow target qty to change
    public static final int bOE_ADJUST_TARGET_SIZE = 1548;

    // used for modifying target order if marked as do not change
    public static final int bOE_TARGET_MODIFY_NOT_ALLOWED = 1614;

    public static final int bOE_REFRESH_FULL_PENDINGORDER = 1242;  //using HO benefits OE_Sockets, but fully clear and refresh pending order list

    // TS700 Order Library
    public static final int iOE_LIB_FLAG1 = 303;
    public static final int iOE_LIB_FLAG2 = 304;
    public static final int iOE_UEDIT_FLAG1 = 305;
    public static final int iOE_UEDIT_FLAG2 = 306;
    public static final int iOE_PEGTYPE = 309;
    public static final int dOE_PEG_OFFSET = 310;
    public static final int iOE_DISP_SHARES = 311;
    public static final int dOE_DISP_PRICE = 312;
    public static final int szOE_OLIB_ITEM_NAME = 315;
    public static final int iOE_REPLACE_SECONDS = 316;  //seconds between automatic replace for time based replaces
    public static final int sOE_ORDERLIB_STRUCT = 317;
    public static final int OE_ORDERLIBRARY_SET = 319;      // orderlibrary:set,"Order Specifications"

    /**
     * UEDIT1_ values are single bits 0 to 17, so any set of them ORs into one int. All of them
     * together make 0x0003FFFF. A new entry needs the next unused bit, 0x00040000.
     */
    public static final int UEDIT1_SIZE = 0x00000001;
    public static final int UEDIT1_OTYPE = 0x00000002;
    public static final int UEDIT1_PEG = 0x00000004;
    public static final int UEDIT1_LMT_PRICE = 0x00000008;
    public static final int UEDIT1_STP_PRICE = 0x00000010;
    public static final int UEDIT1_DEST = 0x00000020;
    public static final int UEDIT1_INSTRUCTION = 0x00000040;
    public static final int UEDIT1_PEGOFFSET = 0x00000080;
    public static final int UEDIT1_TIF = 0x00000100;
    public static final int UEDIT1_DISPLAY = 0x00000200;
    public static final int UEDIT1_MINFILL = 0x00000400;
    public static final int UEDIT1_DISCR_QTY = 0x00000800;
    public static final int UEDIT1_DISP_PRICE = 0x00001000;
    public static final int UEDIT1_DISP_OFFSET = 0x00002000;
    public static final int UEDIT1_PRIORITY = 0x00004000;
    public static final int UEDIT1_SESSION = 0x00008000;
    public static final int UEDIT1_CASH_MRG = 0x00010000;
    public static final int UEDIT1_PART_AON = 0x00020000;

    // *************************************************************************
    // OE Field definitions
    // *************************************************************************
    public static final int szOE_USER_NAME = 9;
    public static final int szOE_COMPANY_NAME = 11;
    public static final int szOE_TARGET_COMP = 46;      // Golbal
    public static final int szOE_TARGET_SUB = 59;       // Golbal
    public static final int szOE_PASSWORD = 10;
    public static final int szOE_ENCRYPTED_PASSWORD = 536;
    public static final int szOE_PASSWORD_CHANGE = 71;
    public static final int iOE_DATACHANGE_FAILED = 73; // Does not have to be returned

    // Password error codes, other error codes defined in Codec.h
    public static final int OE_ERR_BAD_OLDPASSWORD = 1;
    /**
     * These error codes are values, not field numbers. The same small numbers are used as values
     * by other groups in this class, so a code only has meaning together with the field it came
     * from.
     */
    public static final int OE_ERR_BAD_NEWPASSWORD = 2;
    public static final int OE_ERR_PASSWORD_FAILURE = 3;
    public static final int OE_ERR_SHORTNAME_FAIL = 4;
    public static final int OE_ERR_NO_ACCOUNT_NUM = 5;
    public static final int OE_ERR_COMM_FAIL = 6;
    public static final int OE_ERR_CREATE_FAIL = 7;
    public static final int OE_ERR_GET_FAILED = 8;

    // types for socket connect message
    public static final int szOE_ADDRESS = 32;
    public static final int iOE_PORTNUM = 33;

    // types for logon
    public static final int iOE_IDNUM = 49;
    /**
     * iOE_SNUMBER has the same value as iOE_IDNUM (49), so the two names always refer to one field
     * and cannot be told apart by value; renumbering only one of them splits them.
     */
    public static final int iOE_SNUMBER = 49;
    public static final int iOE_MSGNUM = 66;
    public static final int iOE_ANUMBER = 60;
    public static final int iOE_VERSION = 90;
    /**
     * Versions are plain integers 1 to 4, listed newest first; a higher number means a later
     * version.
     */
    public static final int OE_VERSION_4 = 4;
    public static final int OE_VERSION_3 = 3;
    public static final int OE_VERSION_2 = 2;
    public static final int OE_VERSION_1 = 1;
    public static final int bOE_USER_ONBEHALF_AS_SUBID = 146;

    // federated logon
    public static final int szOE_FEDERATED_TOKEN = 1798;
    public static final int OE_LOGON_IDENTITY_PROVIDER = 1799;

    // other
    public static final int szOE_ISSUER = 882;

    // OnBehalfOf ShortLocate
    public static final int bOE_SHORT_LOCATE_REQ = 147;

    // is order a master(0) or target order (1)
    public static final int OE_ORDER_AS_TARGET = 1;
    /**
     * OE_ORDER_AS_STRATEGY is 2, so iOE_ISTARGET_ORDER must be read as an int; treating it as a
     * boolean loses the difference between target and strategy.
     */
    public static final int OE_ORDER_AS_STRATEGY = 2;
    /**
     * bOE_ISTARGET_ORDER and iOE_ISTARGET_ORDER share the number 198. The field holds an int such
     * as OE_ORDER_AS_TARGET (1) or OE_ORDER_AS_STRATEGY (2), not just a true/false value.
     */
    @Deprecated
    public static final int bOE_ISTARGET_ORDER = 198;         // same field as iOE_ISTARGET_ORDER
    public static final int iOE_ISTARGET_ORDER = 198;         // int field so we can mark how an order is NOT a normal order
    // Passive Support Passive Flag Set in QuoteLabel Module
    public static final int bOE_FROM_TMS = 396;             // go through oribtal tms solution
    public static final int bOE_PROACTIVE_DISC = 186;
    public static final int bOE_PASSIVE_DISC = 362;
    public static final int iOE_DISPLAY_RANGE = 187;

    // Passive Support dealing with UserID (CMSID)
    public static final int bOE_DO_CLEARING = 226;
    public static final int iOE_USERID = 225;
    public static final int szOE_EXECBROKER = 209;

    // type for exec report
    public static final int szOE_EXEC_ID = 218;
    public static final int szOE_EXEC_REFID = 219;
    public static final int bOE_ORDER_FILLED = 223;
    // Support for net position
    public static final int iOE_ACCOUNT_COUNT = 248;

    public static final int sOE_BLOB_DATA = 251;
    public static final int iOE_ORIGINAL_SIZE = 250;
    public static final int iOE_BLOB_TYPE = 252;
    public static final int szOE_MAIN_ORDERID = 253;
    /**
     * BLOB_UNKNOWN is 0, so a blob type field left at zero reads as unknown rather than as an OE
     * message.
     */
    public static final int BLOB_OEMESSAGE = 1;
    public static final int BLOB_UNKNOWN = 0;
    public static final int iOE_MAINORDER_SEQUENCE_NUMBER = 1588;

    // Security Types for non-stocks
    public static final int iOE_SECURITY_TYPE = 245;
    /**
     * Security types start at 1, so 0 matches none of them.
     */
    public static final int iOE_SECURITY_FUTURE = 1;
    public static final int iOE_SECURITY_OPTION = 2;
    public static final int iOE_SECURITY_STOCK = 3;
    public static final int iOE_SECURITY_FUTURE_OPTION = 4;
    public static final int iOE_SECURITY_PREFSYM = 5;
    public static final int iOE_SECURITY_FOREX = 6;
    public static final int iOE_SECURITY_TBOND = 7;

    // Option Fields
    public static final int iOE_OPTION_OPEN_CLOSE = 376;
    /**
     * OPEN is 0, so a field left at zero reads as an opening order.
     */
    public static final int iOE_OPTION_OPEN = 0;
    public static final int iOE_OPTION_CLOSE = 1;

    // Exercise style flag conventions
    public static final int iOE_OPTION_EXERCISE_TYPE = 1397; // Integer
    /**
     * 0 means European, not unset. Unknown is the separate value -1, so a field left at zero reads
     * as European.
     */
    public static final int OE_OPTION_EXERCISE_TYPE_UNKNOWN = -1; // Option exercise type unknown
    public static final int OE_OPTION_EXERCISE_TYPE_AMERICAN = 1; // Option exercise type American
    public static final int OE_OPTION_EXERCISE_TYPE_EUROPEAN = 0; // Option exercise type European

    public static final int szOE_MATURITY_MONTH_YEAR = 377;  //  200107  = jul-2001
    public static final int iOE_MATURITY_DAY_MONTH = 830;    //  week
    public static final int szOE_MATURITY_DAY = 836;         //  21

    // expiraton day should be of format YYYYMMDD e.g. 20070202
    // ugoal were another broker is making opt orders - ok also for
    // broking business internal
    public static final int iOE_PUT_OR_CALL = 378;
    /**
     * PUT is 0 and CALL is 1, so a field left at zero reads as a put.
     */
    public static final int iOE_PUT = 0;
    public static final int iOE_CALL = 1;
    public static final int dOE_STRIKE_PRICE = 379;
    public static final int iOE_CUSTOMER_OR_FIRM = 380;
    public static final int iOE_CUSTOMER = 0;
    public static final int iOE_FIRM = 1;

    // CFI Codes.
    public static final int OE_CF_CUST = 0;
    /**
     * CUST 0 and FIRM 1 have the same values as iOE_CUSTOMER and iOE_FIRM. The variants are
     * interleaved (customer 0, 3, 5; firm 1, 2, 4; then 7 and 8), so no range test separates
     * customer codes from firm codes.
     */
    public static final int OE_CF_CUST_BD = 3;
    public static final int OE_CF_CUST_MM = 5;
    public static final int OE_CF_FIRM = 1;
    public static final int OE_CF_FIRM_BD = 2;
    public static final int OE_CF_FIRM_MM = 4;
    public static final int OE_CF_PRIN = 7;
    public static final int OE_CF_NMEM = 8;

    public static final int szOE_UNDERLYER = 388;
    public static final int iOE_EXCHANGE_UNDERLYER = 694;
    public static final int iOE_OPTION_COVERED = 395;       // OE_TICKET.iIsShort bCovered does not work
    /**
     * COVERED is 0, so a field left at zero reads as covered.
     */
    public static final int OE_COVERED = 0;
    public static final int OE_UNCOVERED = 1;

    // Bunching
    public static final int bOE_TRADES_ONLY = 80; // trades only, not quotes
    public static final int bOE_BUNCH_ORDER = 81; // to mark a bunching order
    public static final int iOE_ALLOCATED = 84;   // has this been allocated already
    public static final int iOE_BUNCHID = 85;
    public static final int dOE_COMMISSIONVALUE = 86;  // used to calc eff cost in allocation
    public static final int iOE_ALLOCATION_ID = 237;
    public static final int dOE_TOTALCOST = 246;
    public static final int iOE_BUNCHEDID = 247;

    // allocation specifics
    public static final int szOE_ALLOCATION_COMMISSION_FORMULA = 869;  // =0.01
    public static final int iOE_ALLOCATED_EQTQTY = 65132;           // # Equity shares Solo or Allocated      client specs
    public static final int iOE_ALLOCATED_OPTQTY = 65133;           // # Option shares Solo or Allocated      client specs
    public static final int iOE_ALLOCATED_FUTQTY = 65134;           // # Futures   shares Solo or Allocated      client specs

    //Allocation No Breaking Order flag
    public static final int bOE_ALLOC_NO_BREAK = 1723; // entire order needs to go at one price, must be same as bunch
            // submitted order, if 0 then orders can be broken like is done currently

    //iOE_ALLOCATION_STATUS
    public static final int iOE_ALLOCATION_STATUS = 1722;
    /**
     * The statuses run 0 to 6 with REJECTED last, so a test such as status >= ALLOC_STATUS_SENT
     * also matches REJECTED.
     */
    public static final int ALLOC_STATUS_NONE = 0;
    public static final int ALLOC_STATUS_FIXPREP = 1;
    public static final int ALLOC_STATUS_SENT = 2;
    public static final int ALLOC_STATUS_RECEIVED = 3;
    public static final int ALLOC_STATUS_ACCEPTED = 4;
    public static final int ALLOC_STATUS_REPORTED = 5;
    public static final int ALLOC_STATUS_REJECTED = 6;


    // CommChange Cents
    public static final int bOE_ALLOW_ALLOC_COMM_CENTS = 163;
    public static final int dOE_ALLOC_COMM_CENTS_MIN = 178;
    public static final int dOE_ALLOC_COMM_CENTS_DEF = 183;

    // Comm Change flat
    public static final int bOE_ALLOW_ALLOC_COMM_FLAT = 184;
    public static final int dOE_ALLOC_COMM_FLAT_MIN = 331;
    public static final int dOE_ALLOC_COMM_FLAT_DEF = 333;

    // Comm basispoints
    public static final int bOE_ALLOW_ALLOC_COMM_BASISPOINTS = 871;
    public static final int dOE_ALLOC_COMM_BASISPOINTS_MIN = 872;
    public static final int dOE_ALLOC_COMM_BASISPOINTS_DEF = 873;

    // Comm Misc
    public static final int bOE_ALLOW_ALLOC_COMM_MISC = 334;
    public static final int dOE_ALLOC_COMM_MISC_MIN = 335;
    public static final int dOE_ALLOC_COMM_MISC_DEF = 336;

    // Account list needed for Future Allocations
    public static final int OE_CLEAR_ALLOC_ACCOUNTS        = 337; //Clear the current allocation accounts for a "bunch"
    public static final int OE_REQ_ALLOC_ACCOUNTS_DONE     = 338; //Allocation account request finished
    public static final int OE_ALLOCATION_ACCOUNT_INFO     = 339; // Array of all "Viewable" accounts ONLY
    public static final int OE_ALLOCATION_ACCOUNTS_INFO    = 341; // Array of all Accounts

    // Client/Server Allocation Account Type
    public static final int iOE_ALLOC_DEF_ATYPE = 373;

    // Client/Server Account Allocation Defualt Flag
    public static final int bOE_ALLOC_ISDEFACCOUNT = 374;

    // oddlot rounding for specific symbol
    public static final int iOE_ALLOC_ODDLOT_ROUNDING = 65173;
    /**
     * PERCENT is 0, so a rounding field left at zero selects percent rounding.
     */
    public static final int OE_ALLOC_ODDLOT_ROUNDING_PERCENT    = 0;
    public static final int OE_ALLOC_ODDLOT_ROUNDING_FRACTIONAL = 1;

    // allocation no commission
    public static final int bOE_ALLOC_NO_COMMISSION = 1007;

    public static final int bOE_ALLOC_EQUITY_USE_MINMAXTOTAL = 547;
    public static final int bOE_ALLOC_OPTION_USE_MINMAXTOTAL = 548;
    public static final int dOE_ALLOC_MINTOTAL_FEE = 551;
    public static final int dOE_ALLOC_MAXTOTAL_FEE = 552;
}
