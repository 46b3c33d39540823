package com.rentazo.fa.data.oe;

import com.rentazo.connection.SymbolConstants;

import java.util.stream.IntStream;

// Public constants that name order-entry message codes and their related values.
public class OEMessageInfo {
   // constants
   final static public int OE_EMPTY_FIELD                     = 0;     // keep field tag 0 unused

   // : fields used for talking between client layers
   static public final int iOE_RANDOM_NUMBER            = 65135; // seeding the random number generator
   /**
    * Every int and char here is a compile-time constant, so javac copies its value into each class
    * that uses it; after changing a number, every class that reads it must be rebuilt or it keeps
    * the old value. Fields and messages are matched by number, not by name, and the listing below
    * is grouped by topic rather than sorted by value, so search the whole class for a new value
    * before using it.
    */
   static public final int OE_SOURCE_MESSAGE            = 61707; // last message to modify data
   static public final int OE_CANCEL_BUTTON             = 61708; // cancel button was pressed
   static public final int OE_REPLACE_BUTTON            = 61709; // replace button was pressed
   static public final int OE_TABLE_ROW_COLORS          = 61710;
   static public final int OE_FILTER                    = 61715;
   static public final int OE_REJECT_BUTTON             = 61726;
   static public final int OE_ACCEPT_BUTTON             = 61727;
   static public final int OE_SELECT_BUTTON             = 61728;
   static public final int OE_PRICE_SPINNER_BUTTON      = 61729;
   static public final int OE_SIZE_SPINNER_BUTTON       = 61730;
   static public final int OE_SPINNER_DEFAULTS_SET      = 61732;

   static public final int OE_RECENTLY_SELECTED_ROW     = 65185; // used for highlighting in TablePositions window

   static public final int OE_SELECTED_ACCOUNT_HIGHLIGHT= 65192; // used for highlighting in ColumnViewAccount window

   // : data packets across the connection -- the main GROUP element
   static public final int iOE_NUM_FIELDS               = 1;
   static public final int OE_MESSAGE_BEGIN             = 2;
   static public final int OE_MESSAGE_END               = 3;
   static public final int OE_MESSAGE_ERROR             = 4;

   static public final int OE_TRY_CONNECT               = 5;     // string: ip address
   static public final int OE_CONNECTED                 = 6;
   static public final int OE_DISCONNECTED              = 7;
   static public final int OE_LOGON                     = 8;      // for passing the logon info around -- says user wants to logon

   static final public int OE_LOGON_TOKEN               = 1551;   //(int); token sent in <LOGON> as oe tag 1551
   static final public int OE_TOKEN_PASSTHROUGH         = 1552;   //(Bool) this optional flag will cause the <LOGON> Token to be passed through, with a value of true (1)
   // an actual <LOGON> will pass-through the tag-value OE_LOGON (as opposed to the MsgType). It
   // has enough data to rebuild the user, and will spawn the client socket/connecter.
   // it is either passed up/down the client chain until handled by TableData, or it is
   // sent to the server
   static public final int OE_LOGOFF                    = 12;    // for use as a msg_type
   static public final int OE_ORDER                     = 23;    // binary orders coming & going
   static public final int OE_ORDER_DATA                = 16;
   static public final int OE_COMPLIANCE_REDIRECT       = 1039;  // int; used by the OE_ORDER to redirect an order
   //      as a compliance notification; this needs
   //      to be created by an online server

   static public final int OE_REQ_ORDER_DATA            = 15;
   static public final int OE_REQ_DONE                  = 47;
   static public final int OE_REQ_BUNCHED_ORDER_DATA    = 48;

   static public final int OE_SERVICE_CONNECT           = 52;     // int; value: serviceID
   static public final int OE_SERVICE_DISCONNECT        = 53;     // int; value: serviceID
   static public final int OE_KEEPALIVE                 = 54;
   static public final int OE_CLEAR_ORDER_DATA          = 55;
   static public final int OE_CREATE_REPLACE_ORDER      = 56;

   static public final int OE_CLEAR_BUNCH_DATA          = 57;
   static public final int OE_REQ_BUNCH_DONE            = 58;

   static public final int OE_LOGON_DONE                = 65;

   static public final int OE_DATA_CHANGE               = 72;    // used to notify IQUtil object that data is ready
   static public final int OE_ADD_ORDER                 = 76;
   static public final int OE_DEL_ORDER                 = 77;
   static public final int OE_ACCOUNT_INFO              = 75;     // for sending binary account balance and position data for an account
   static public final int bOE_PENDING_ONLY             = 78;    // for turning on only displaying pending positions

   static public final int OE_REQ_ALLOCATION_ORDERDATA  = 82;
   static public final int OE_BUNCHED_DATA              = 83;

   static public final int OE_POSITION                  = 89;   // we are passing binary position data to the user

   static public final int OE_SERVER_MESSAGE            = 108;   // an <INFO> message has been check
   static public final int OE_ENCRYPT_DATA              = 125;    // for sending blobs of data without any buffer size being specified
   static public final int OE_SERVER_ERROR              = 120;

   static public final int OE_GET_POSITION              = 132;     // boolean : initiate order/position retrieval

   static public final int OE_TICK_DATA                 = 136;

   static public final int OE_ADD_ACCOUNT               = 137;     // for binary add/del account, in oemessage6
   static public final int OE_DEL_ACCOUNT               = 138;
   static public final int OE_CLEAR_DATABASE            = 140;

   static public final int OE_DESTINATIONS              = 144;   // value = number of destinations to get

   static public final int OE_ADD_ORDER_BUNCH           = 230;     // for master/sub orders
   static public final int OE_REMOVE_BUNCH              = 231;   // remove an BunchedOrder from the DB permenantely
   static public final int OE_GET_ORDER_BUNCH           = 232;

   static public final int OE_ADD_ALLOCATION            = 233;      // add an allocation
   static public final int OE_DEL_ALLOCATION            = 234;
   static public final int OE_GET_ALLOCATION            = 235;
   static public final int OE_ALLOCATED_DATA            = 236;

   static public final int OE_GET_DESTINATIONS          = 240;

   static public final int OE_MESSAGE_BLOB              = 249;

   // Account Allocations have their own group of message types
   static public final int OE_ALLOCATION_ACCOUNTS       = 254;
   static public final int OE_ADD_ALLOCATION_ACCOUNTS   = 255;
   static public final int OE_DEL_ALLOCATION_ACCOUNTS   = 256;
   static public final int OE_MOD_ALLOCATION_ACCOUNT    = 369;
   static public final int OE_CLEAR_ALLOC_DATA          = 258;
   static public final int OE_REQ_ALLOC_DONE            = 259;

   static public final int OE_LIBRARY_REQ               = 302;
   static public final int OE_LIBRARY_REQ_START         = 313;
   static public final int OE_LIBRARY_REQ_DONE          = 314;

   static public final int OE_ORDER_DIRECT              = 323;  // an order that must be sent directly to the dest
   static public final int OE_STRATEGY                  = 325;
   static public final int OE_ORDER_ATTACH_TARGET       = 224;  // Client -> RS.. Attach existing order to a target group than a watch wheel
   static public final int iOE_DESTINATION_TYPE         = 332;
   static public final int OE_ORDER_DETACH_TARGET       = 342;  // Client -> RS ... Detach existing order from target group
   static public final int OE_ORDER_MODIFY              = 343;  // Client -> RS ... Modify target in target group for order
   /**
    * These four are sub-values for OE_ORDER_MODIFY, not field tags. The numbers 1 through 4 are
    * also the tags iOE_NUM_FIELDS, OE_MESSAGE_BEGIN, OE_MESSAGE_END and OE_MESSAGE_ERROR, so only
    * the surrounding message says which meaning applies.
    */
   static public final int OM_ADD_TARGET                = 1;    //  ...  Modify target in target group : add
   static public final int OE_REMOVE_TARGET             = 2;    //  ...  Modify target in target group : remove
   static public final int OE_ADD_CUSTOM                = 3;    //  ...  Modify target in target group : add as custom
   static public final int OE_REMOVE_CUSTOM             = 4;    //  ...  Modify target in target group : remove as custom
   static public final int OE_ORDER_ATTACH_CUSTOM       = 345;//  Client -> RS.. Attach existing order to a custom group
   static public final int OE_ORDER_DETACH_CUSTOM       = 346;//  Client -> RS ... Detach existing order from custom group
   static public final int szOE_ORIGINAL_ACCOUNT        = 347; // sending the original account for replace order. Passed back in reply
   static public final int OE_TARGET_ORDER              = 193;  //  a flag in a <WORKINGNEW> message, order is a watch wheel order
   static public final int OE_STRATEGY_PASSTHROUGH      = 340;   // str
   static public final int OE_STRATEGY_RESTART          = 61718;
   static public final int OE_SUB_HAZY_ACCOUNTS_BY_SYMBOL =370;
   static public final int OE_UNSUB_HAZY_ACCOUNTS_BY_SYMBOL=372;
   static public final int OE_STRATEGY_SET_SERVER_MODE  = 61719;
   static public final int OE_STRATEGY_CANCELALL        = 61720;
   static public final int OE_STRATEGY_CONNECTED        = 381;
   static public final int OE_STRATEGY_DISCONNECTED     = 382;

   /**
    * The number 809 is defined a second time below as OE_GET_SHORTABLE_LIST_V2.
    */
   static public final int iOE_GET_SHORTABLE_LIST_V2    = 809; // gets all ETB securities to a client tester company
   static public final int iOE_GET_SHORTABLE_LIST_V3    = 1079;
   static public final int OE_DO_ETB_UPDATE             = 1243; // int; (bool) if greater 0, force a check of ETB list
   static public final int iOE_GET_COMPANY_AUTOBORROW_DATA = 1210; // get auto borrow data from db lookup for requesting user
   static public final int szOE_AUTO_BORROW_INFO        = 1211; // string data, comma separated list
   static public final int szOE_AUTO_BORROW_INFO_2      = 1662; // string data; has auto borrow info that expires

   /**
    * These values go with the shortable-list requests rather than being field tags. 1 and 2 equal
    * HTB_LIST and ETB_LIST below, so a bare value cannot say which of the two sets it belongs to.
    */
   static public final int SHORTABLE_LIST_START         = 0;
   static public final int SHORTABLE_LIST_DATA          = 1;
   static public final int SHORTABLE_LIST_END           = 2;
   static public final int SHORTABLE_LIST_ALL_ETB       = 4; // flag indicating that all remaining securities are ETB, so rest can be assumed ETB

   static public final int SHORTABLE_COMPANY_LIST       = 5;

   static public final int SHORTABLE_LISTS_DONE         = 6;

   static public final int OE_GET_SHORTABILITY_LIST     = 431;  // for <GETSHORTABILITY_LIST>

   /**
    * Same value, 809, as iOE_GET_SHORTABLE_LIST_V2, so the two names match the same messages
    * wherever values are compared. They cannot both appear as case labels in one switch, because
    * javac rejects the duplicate.
    */
   static public final int OE_GET_SHORTABLE_LIST_V2     = 809;   // gets all ETB securities to a client tester company

   /**
    * Same value, 1079, as iOE_GET_SHORTABLE_LIST_V3; the same switch restriction applies.
    */
   static public final int OE_GET_SHORTABLE_LIST_V3     = 1079;  // int; starts getting a security location list
   /**
    * Same value, 1210, as iOE_GET_COMPANY_AUTOBORROW_DATA; the same switch restriction applies.
    */
   static public final int OE_GET_COMPANY_AUTOBORROW_DATA = 1210;

   /**
    * The list kinds share the numbers 1 and 2 with SHORTABLE_LIST_DATA and SHORTABLE_LIST_END.
    */
   static public final int HTB_LIST                     = 1;    // int; hard to borrow
   static public final int ETB_LIST                     = 2;    // int; easy to borrow

   // auto-accept edit table options
   static public final int OE_POSITION_EDIT_PREVIOUSDAYS= 499;   // (struct oeOrder&) value=daysBack
   static public final int OE_POSITION_DEL_PREVIOUSDAYS = 498;   // (struct oeOrder&) value=daysBack
   static public final int OE_ORDER_AWAY_DEL            = 496;
   static public final int OE_ORDER_AWAY_EDIT           = 497;

   static public final int OE_GET_PANDL_ADJUST          = 502;
   static public final int OE_SET_PANDL_ADJUST          = 503;

   static public final int OE_GET_LIVE_USERS            = 516; //get live users and their current accounts
   /**
    * TM_LIVE_USERS_* and TM_USER_ACCOUNTS_* both number BEGIN, MIDDLE and END as 0, 1 and 2. Which
    * set applies depends on whether the request was OE_GET_LIVE_USERS or OE_GET_USER_ACCOUNTS. The
    * ADD and REMOVE values, 3 and 4, exist only for live users.
    */
   static public final int TM_LIVE_USERS_BEGIN          = 0;
   static public final int TM_LIVE_USERS_MIDDLE         = 1;
   static public final int TM_LIVE_USERS_END            = 2;
   static public final int TM_LIVE_USERS_ADD            = 3;
   static public final int TM_LIVE_USERS_REMOVE         = 4;

   static public final int OE_GET_USER_ACCOUNTS         = 520; //get accounts associated with a single user
   static public final int TM_USER_ACCOUNTS_BEGIN       = 0;
   static public final int TM_USER_ACCOUNTS_MIDDLE      = 1;
   static public final int TM_USER_ACCOUNTS_END         = 2;

   static public final int OE_GET_SINGLE_USERS_ACCOUNTS = 1346;  // Tells the server to get accounts for a
   // single user， specified in szOE_USERNAME.

   static public final int OE_RENTAZO_COMPLIANCE_DATA   = 1979; // for compliance messages

   static public final int OE_PENDING_ORDER_OSU_DELTA   = 1843; // double; on mark up/down, this field will
   // be on modify messages, to tell Mosaic how
   // much to adjust these orders in the daemon

   // server flags for an order
   static public final int iOE_HELD_STATE               = 892; // int, flag telling server order is held
   /**
    * Values for iOE_HELD_STATE; 0 reads as normal, not held.
    */
   static public final int OE_STATE_NORMAL              = 0;
   static public final int OE_STATE_HELD                = 1;

   static public final int OE_ORDER_RELEASE             = 893;  // both an outgoing and ingoing flag; means to release order
   static public final int OE_ORDER_HOLD                = 896; // same as above except to hold...

   static public final int iOE_PENDING_TRIGGER          = 1004; // int; 0=button off,1=button on
   /**
    * Values for iOE_PENDING_TRIGGER. Its comment calls 0 the button off and 1 the button on; these
    * names call them OFF and WAIT.
    */
   static public final int OE_TRIGGER_OFF               = 0;
   static public final int OE_TRIGGER_WAIT              = 1;


   static public final int iOE_COMMODITY_RISK             = 1582;  // int, enum
   /**
    * Values for iOE_COMMODITY_RISK, 0 through 3; 0 means no commodity risk is possible.
    */
   static public final int OE_COMMODITY_RISK_NONE          = 0;     // no commodity risk possible
   static public final int OE_COMMODITY_RISK_DECREASE      = 1;     // decrease the size of this order to avoid risking real assets for commodity trading
   static public final int OE_COMMODITY_RISK_INCREASE      = 2;     // increase the size of this order to avoid risking real assets for commodity trading
   static public final int OE_COMMODITY_RISK_DEFAULTED     = 3;      // pretend this commodity risk stuff is not happening and don't compare against real assets

   static public final int iOE_REJECT_TYPE               = 899;  // int; the cause of a <REJECT> order message
   /**
    * 0 is a rejected new order, so a reject carrying 0 under iOE_REJECT_TYPE reads as a new-order
    * reject, not as "no type".
    */
   static public final int REJECT_TYPE_NEWORDER          = 0;   // the new order was rejected
   static public final int REJECT_TYPE_CANCEL            = 1;    // the cancel request was rejected with <UNDELETEACK>
   static public final int REJECT_TYPE_REPLACE           = 2;    // the replace request was rejected with <UNREPLACEACK>

   static public final int OE_RESPONSE_KEEPALIVE         = 835; // just a filler message


   // router specific messages
   static public final int OE_LOGON_ROUTER               = 530;
   static public final int OE_LOGOFF_ROUTER              = 531;
   static public final int OE_RESET_CACHE                = 532;                // bool; get cached data from TableData and reload existing tables
   static public final int OE_RESET_CACHE_BY_EXCHANGE    = 1308;               // string; get cached data by exchange for <NUTSANDBOLTS>
   static public final int OE_ROUTER_REQUEST_PASSTHRU    = 533;
   static public final int OE_FRAMEWORK_SERVICES         = 534;
   static public final int OE_FRAMEWORK_SERVICE_AVAIL    = 535;
   static public final int OE_FRAMEWORK_SERVICES_SYNC    = 576;
   static public final int bOE_FRAMEWORK_SERVICE_RESUBMIT= 577;
   static public final int OE_FRAMEWORK_REGION_AVAIL     = 776;  // for tag 5 and Affinity region connections
   static public final int OE_FRAMEWORK_SERVICE_ERROR    = 870;

   static public final int OE_CONNECTION_DISCONNECT      = 540; // for router to disconnect a client without having to close and reopen the router socket


   static public final int OE_GET_ASSETS                 = 588;//route data, to unclutter NEI_ROUTE
   static public final int OE_SET_ASSETS                 = 589;

   static public final int OE_COMPANY_MATCH              = 592;               // bool; get a company in any direction
   static public final int iOE_COMPANY_MATCH_PARENT      = 593; // get a company going up the company parents(int)
   static public final int iOE_COMPANY_MATCH_WATCHED     = 594;// get companies being watched/browsed at your current level or lower



   // what follows are a list of filler routers messages used mostly for
   // sending messages between the single router processes
   static public final int OE_REQUEST_USER_INFO          = 61721;
   static public final int OE_ROUTER_ACCOUNT_INFO        = 61724;
   static public final int OE_TARGET_MODIFYUSER          = 61723;

   // networking messages
   static public final int OE_CHECK_SERVER_STATUS        = 574;       // bool; get information about servers and the attached serviceIDs
   static public final int szOE_EXEC_TYPE                = 572;
   static public final int sOE_INTERNAL                  = 573;

   static public final int OE_ORDER_REMOVE             = 604;     // Removes an order from a target
   static public final int OE_ORDER_COMMISSION_UPDATE  = 605;     // updates Commision slabs for people where those can very. Optional Slot to poke


   // Equity leg (pairs) data
   static public final int OE_ORDER_LEG                  = 673; // str;  if this order is an equity leg, the order recieves this data and "attaches" this
   static public final int sOE_OEMESSAGE                 = 672; // str; contains a complete OEMessage in binary form.

   static public final int dOE_LEG_RATIOQTY              = 674; // dbl; (+/-) if an order is an equity leg, manitain this ratio
   static public final int szOE_LEG_REFID                = 677; // str; this is the REFID of the master order (the one this leg is pairing to)
   static public final int iOE_LEG_COUNT                 = 678; // int; if 0, make a call to C_OrderBatonHand->getOrderByRefID and grab the order and generate a batch of pairs.

   static public final int iOE_LEGMATURITYDAY            = 831; // int; needed for futures spreads

   static public final int dOE_LEG_DELTA                 = 1625;//number; calculate delta leg size as needed

   static public final int szOE_LEGSYMBOL_SUFFIX         = 1518;//str; (optional) set the suffix to apply to that routing symbol, if not set, use assetsMap lookup, without include CM or FT suffixes
   static public final int szOE_LEG_SECURITY_TYPE        = 1516;//str; (optional) set the security type to use for the routing symbol.
   static public final int szOE_LEG_HEAD_SYMBOL          = 1558;//special case for futures pairs
   
   static public final int sOE_OEMESSAGE_OPTIONHEDGE     =1275; 

   static public final int bOE_ORDER_NOT_REPLACEABLE     = 1241;


   static public final int OE_STRATEGY_MESSAGE           = 680;    // str; contains a binary strategy label message from remote dest.

   static public final int OE_STRATEGY_ALGO_MESSAGE      = 757;

   static public final int bOE_IS_TPAS                   = 798;    // bool; setting reply to an account info message tells the client that the reply is for a TPAS client

   static public final int szOE_TARGET_EXTERNAL_ID = 1517; // used for creating Negative ExtOrderIDs to target External Orders to our targeting system

   static public final int OE_GET_USER_ACCOUNT_SUBCRIBE_COUNT   = 718; //str, user:account/account/account/account
   static public final int bOE_IS_NAGIOS                 = 719; // bool; this is a nagios based application.

   // Strategy Data
   static public final int iOE_MESSAGE_TYPE_MASK = 681; // int

   /**
    * Every mask value from here through OE_MESSAGE_TYPE_MLS_CUSTOM is a distinct power of two,
    * from 1 up to 1048576 (2 to the 20th). Several can therefore be OR-ed into the one int carried
    * under iOE_MESSAGE_TYPE_MASK and tested with &. For example, a pairs order that also has an
    * equity leg carries 512 | 1024 = 1536, and 1536 & 1024 is non-zero. A new flag needs an unused
    * power of two; the next free one is 2097152, and an int holds positive powers up to 2 to the
    * 30th.
    */
   static public final int OE_MESSAGE_TYPE_ORDER = 1; // mask value: normal messages
   static public final int OE_MESSAGE_TYPE_SPREAD = 2; // mask value: a spread
   static public final int OE_MESSAGE_TYPE_ALGOGEN      = 4; // mask value: this message encapsulates data about another order
   /**
    * The OE_ALGOGEN_* values and OE_OWNED_ORDER lack the OE_MESSAGE_TYPE_ prefix, but they
    * continue the same run of powers of two, 8 through 256, between ALGOGEN at 4 and PAIRS at 512.
    */
   static public final int OE_ALGOGEN_STATUS_START      = 8;
   static public final int OE_ALGOGEN_STATUS_UPDATE     = 16;
   static public final int OE_ALGOGEN_PROMPT_REQUEST    = 32;
   static public final int OE_ALGOGEN_PROMPT_REPLY      = 64;
   static public final int OE_OWNED_ORDER               = 128;
   static public final int OE_ALGOGEN_STATUS_STOP       = 256;

   static public final int OE_MESSAGE_TYPE_PAIRS        = 512; // mask value: this order is a pair to another order.
   static public final int OE_MESSAGE_TYPE_HAS_EQUITY_LEG= 1024; // mask value: this order has an equity leg.

   static public final int OE_MESSAGE_TYPE_COMPLIANCE   = 2048; // mask value: this message will be an order that is sent to compliance
   static public final int OE_MESSAGE_TYPE_EMBEDDED     = 4096;
   static public final int OE_MESSAGE_TYPE_FUTURES_SPREAD = 8192;
   static public final int OE_MESSAGE_TYPE_FX           = 16384;
   static public final int OE_MESSAGE_TYPE_OPTION_HEDGE = 32768;
   static public final int OE_MESSAGE_TYPE_INTERCOM_SPREAD = 65536;
   static public final int OE_MESSAGE_TYPE_MULTI_LEG_SPREAD = 131072;

   static public final int OE_MESSAGE_TYPE_WHEEL_GENERATED = 262144; // mask value: this order is exactly mapped to the border wheel order that matched its OrderGroupID.
   static public final int OE_MESSAGE_TYPE_OE_GENERATED = 524288; // mask value: this order is exactly mapped to the oe-sourced order that matched its OrderGroupID.
   static public final int OE_MESSAGE_TYPE_MLS_CUSTOM   = 1048576;



   static public final int iOE_LEGNO                     = 682;

   static public final int szOE_PARENT_INFO              = 683;
   static public final int szOE_PARENT_ID                = 684;
   static public final int szOE_IQ_KEY                   = 685;

   static public final int szOE_STRATEGY_ID              = 691;

   static public final int szOE_BASKET_COUNT             = 686;
   static public final int dOE_PRICE_UNDERLYER           = 687;

   static public final int bOE_TODAY_ONLY                = 712; // bool
   static public final int szOE_SPECIAL_HANDLING         = 713; // str; goes out on-wire in a <SPECIALHANDLING> FIX field

   static public final int bOE_MAINORDER_COMPLETE        = 714; // bool; the main handshake of an algo order at the oe level has returned

   static public final int iOE_PASSWORD_STATUS                = 715; // int; get the password status for the current company
   /**
    * Values for iOE_PASSWORD_STATUS; 0 is the OK case, and the failure states are 1 and 2.
    */
   static public final int OE_PASSWORD_STATUS_OK              = 0; // status enums
   static public final int OE_PASSWORD_STATUS_EXPIRED         = 1;
   static public final int OE_PASSWORD_STATUS_LOCKEDOUT       = 2;

   static public final int iOE_PASSWORD_FAILED_ATTEMPT        = 716;//int; number of failed attempts

   static public final int szAUTH_USER_ID                = 688;
   static public final int szAUTH_USER_DOMAIN            = 689;

   //algo strategies protocol
   static public final int iOE_AG_SEQNO                  = 695;
   static public final int iOE_AG_DATETIME               = 696;
   static public final int szOE_AG_NODEID                = 697;
   static public final int szOE_AG_TEXT                  = 698;
   static public final int szOE_AG_USER_NAME             = 699;
   static public final int szOE_AG_MODEL                 = 700;
   /**
    * 759 through 769 likewise bracket a span of 11 tags when both ends count. No other constant
    * here sits between them, while OE_STRATEGY_ALGO_MESSAGE, at 757, sits just outside.
    */
   static public final int sOE_AG_MODEL_BEGIN            = 759;
   static public final int sOE_AG_MODEL_END              = 769;

   static public final int iOE_SERVER_STATUS_RETURN      = 575;                   // int; information about servers and the attached serviceIDs
   /**
    * These values rise with severity from OK at 0 to CRITICAL at 2, but UNKNOWN is 3. A
    * greater-than test on these numbers would therefore rank unknown above critical.
    */
   static public final int SERVER_STATUS_OK              = 0;
   static public final int SERVER_STATUS_WARNING         = 1;
   static public final int SERVER_STATUS_CRITICAL        = 2;
   static public final int SERVER_STATUS_UNKNOWN         = 3;

   // range of field tags for custom algo parameters
   static public final int szOE_AG_PARAM_BEGIN           = 731;
   static public final int szOE_AG_PARAM_END             = 756;

   static public final int OE_GET_MYACCOUNTS_LIST        = 771; // for AccountPanel drop down selection
   static public final int OE_ACCOUNT_INFO_COMPLETE      = 785; // to indicate back to client that account refresh is complete

   static public final int OE_GET_MASTERDESTLIST         = 772;   // RentazoRouter
   static public final int OE_GET_ACTIVEDESTS            = 773;
   static public final int OE_GET_CUSTOMDESTINFO         = 774; // Non-Standard Routing

   static public final int szOE_CONTRA_BROKER            = 775;

   static public final int OE_SERVICE_CONNECT_COMPLETE   = 786;  // NEI relay: build custom destinations from routers

   static public final int szOE_TRACEROUTE               = 1792; //str; perform a east-west traceroute to locate failure
   static public final int OE_TRACEROUTE_COMPLETE        = 1830; //if this is received, the oemessage contains the link/service that failed

   // targeting messages
   static public final int szOE_TARGET_OWNERSHIP         = 781;
   static public final int OE_TARGET_REPLACE_REQUEST     = 782;    // for target replace-request
   // critical to understand how the OE issues a cancel. it merely sends the oe a <DELETE> with a modified
   // OrderID and a requestID field. These two fields are copied by the Oe into the subRequestID field and
   // the original orderID field that the OE needs to see a cancel.
   static public final int OE_TARGET_REPLACE_REQ_MULT_VALIDATE = 1571; // send any target replace request down for multileg validation.

   static public final int OE_TARGET_CXL_REQ_MULT_VALIDATE = 1575;

   /**
    * The replace stages 1 to 3 reuse the numbers of the cancel stages below; for example, 2 is
    * both TARGET_REPLACE_READY and TARGET_CXL_READY. Only the message they arrive with,
    * OE_TARGET_REPLACE_REQUEST or OE_TARGET_CANCEL_REQUEST, tells them apart.
    */
   static public final int TARGET_REPLACE_REQUEST                = 1;
   static public final int TARGET_REPLACE_READY                  = 2;
   static public final int TARGET_REPLACE_REJECT                 = 3;

   static public final int OE_TARGET_CANCEL_REQUEST      = 805;		// targetCxlRequest
   static public final int TARGET_USER_CXL_REQUEST = 1;
   static public final int TARGET_CXL_READY                      = 2;
   static public final int TARGET_CXL_REJECT                     = 3;

   /**
    * 65533 and szOE_TARGET_REPLACE_REQUEST_CHANGE_INFO at 65535 sit at the top of the unsigned
    * 16-bit range, and 65535 is 0xFFFF itself. The status values that follow run from 1 to 5, so 0
    * matches no status.
    */
   static public final int iOE_TARGET_REPLACE_REQUEST_STATUS = 65533; // for sending the Target ReplaceRequest Status
   static public final int TARGET_REPLACE_REQUEST_STATUS_PENDING             = 1; // On Initial click
   static public final int TARGET_REPLACE_REQUEST_STATUS_REPLACED            = 2; // After Click + manager approve
   static public final int TARGET_REPLACE_REQUEST_STATUS_REJECTED            = 3; // After Click + manager reject
   static public final int TARGET_REPLACE_REQUEST_STATUS_CANCELED             = 4; // After shares left/DK + cancel.
   static public final int TARGET_REPLACE_REQUEST_STATUS_ACCEPTED             = 5; // After OM sends back an Ack for Tgt

   static public final int dOE_OLD_PRICE                     = 795;
   static public final int iOE_OLD_SHARES                    = 796;

   static public final int bOE_APPROVED_REPLACE              = 804;	// for replace logic
   // for a dest. Passed in from dest. Did we approve this?
   static public final int szOE_COMBINED_ALLOC_SHARES        = 802;

   static public final int szOE_DEST_HAS_UNRESTRICTED_SHORTING = 807;

   static public final int bOE_DEST_HAS_REQUIRE_LOCATE = 1229; //bool; does this destination have to have a locate request
   static public final int szOE_DEST_LOCATE_BROKER_PRIORITY = 1230; //string; (in oeMassUploadBlob) this is a priorityList of destinations for locates

   static public final int szOE_DEST_DISPNAME_MAPPING = 884; //str; (in oe tags: 884=destName,685=Disp Name)

   static public final int iOE_SERVICEID        = 886; // int; oe tag=886, int, Get Router Status. Fill this if you want servID stuff

   static public final int szOE_SERV_ENABLE_SPEC_HAND = 1074; // (in oeMassUploadBlob) this list is used in OEManager to replace the global flag ENABLE_SPECIAL_HANDLING

   static public final int szOE_TARGET_REPLACE_REQUEST_CHANGE_INFO = 65535;

 public static final int szOE_ALLOCATION_GROUP_PERCENT_SHARES_LIST = 65025;	// this are the sub-allocations
   public static final int szOE_ALLOCATION_GROUP_PERCENT_SHARES = 65026;	// this are the sub-allocations
   public static final int iOE_ALLOCATION_POSITION_ACCOUNT = 812;

   public static final int bOE_ALLOCATION_LEVELING = 65059;

 public static final int bOE_ALLOCATION_LEVELING_DIRTY = 65097;

   public static final int iOE_CONTR_SIZE                = 65098;
   public static final int szOE_CONTR_UNITS              = 65099;
   public static final int szOE_INST_TYPE                = 65100;

   public static final int szOE_TRADING_STATUS           = 65110;
   public static final int szOE_SHORT_SALE_RESTRICTION   = 65111;
   public static final int szOE_SSX_REASON				    	= 895;
   public static final int szOE_SSX_TEST                 = 65126;

   // each user has its own ATS pools prefs. 1=can use 0 = should not use.
   public static final int bOE_USER_LQNET                = 5962;
   public static final int bOE_USER_BIDS                 = 5999;
   public static final int bOE_USER_BLOCKCROSS           = 6000;

   // for two more ATS pools
   public static final int szOE_DARK_POOL_OBSERVER       = 790;
   public static final int szOE_DARK_POOL_OVERRIDE			  = 1828;


   // ATS/Dark pool related
   public static final int OE_TARGET_NOTIFICATION					= 792; // int;
   /**
    * Values for OE_TARGET_NOTIFICATION, 0 through 2.
    */
   public static final int TARGET_NOTIFY_NOT              = 0; // Set all Orders to this to be non-responsive
   public static final int TARGET_NOTIFY_NEW              = 1; // Set all Orders to this when they are converted to hidden
   public static final int TARGET_NOTIFY_REFRESH          = 2; // Used by Client to tell DB that time for ping has come...

   public static final int iOE_DARK_POOL_WORKING_QUANTITY = 793;  	// for dark pool orders, let the UI touch this once to set it,
   public static final int iOE_DARK_POOL_EXECUTED_QUANTITY = 794;	// then track it like a runtime field


   // call that breaks us up into Agency(A) or Principle(P)
   static public final int OE_AGENCY_PRINCIPLE           = 165;
   /**
    * These are chars rather than ints and are the two values used with OE_AGENCY_PRINCIPLE.
    * Compared against a char they match 'A' and 'P'; widened to int they become 65 and 80.
    */
   static final public char chOE_AGENCY                  = 'A';
   static final public char chOE_PRINCIPLE               = 'P';

   // for the RotatingLoginFrame
   static public final int iOE_ABASEID                   = 163;

   // for shortability lookups
   static public final int OE_CHECK_SHORTABLITY          = 166;

   // for override locate info
   static public final int szOE_SHORT_OVERRIDE_PERSON    = 167;
   static public final int OE_SHORT_CAN_OVERRIDE         = 168;
   // add a second field to ask if a person has the right to override a restricted order, both of those still have to be asked of the overrideLocate info.
   static public final int OE_RESTRICTED_CAN_OVERRIDE    = 397;

   // for Service/destination acks
   static public final int OE_IS_TEST_SYSTEM             = 171;

   // for sent sub destination lists for certain destinations
   static public final int szOE_SUBDESTS                 = 169;
   static public final int szOE_USESUBDEST               = 173;

   // for accountInfo
   static public final int szOE_CLIENTID                 = 175;
   static public final int szOE_DELIVERTO                = 174; // D, S, A
   static public final int szOE_DELIVERTOSUB             = 238;

   static public final int OE_ORDER_AWAY                 = 197;

   static public final int OE_TIMESTAMP                  = 28; // int; used by Mosaic to display the <DATETIME> of an entity

   static public final int OE_PASSWORD_WARNING              = 1223; // int; flag indicating a variety of warnings on reply of getAccountInfo
   /**
    * The warning values run from 1 to 5, so a 0 under OE_PASSWORD_WARNING matches none of them.
    */
   static public final int PASSWORD_WARNING_TO_EXPIRE       = 1; //to indicate that the password is about to expire
   static public final int PASSWORD_WARNING_GRACE           = 2; //to indicate that the password is about to expire and log in should now have the change password panel
   static public final int PASSWORD_WARNING_NEW_PASSWORD_REQ= 3;//a new password is required
   static public final int PASSWORD_WARNING_CHANGE_PASSWORD_ERROR= 4; //used to make sure user enters and remembers their new password
   static public final int PASSWORD_WARNING_RESET_REQUIRED  = 5; //use this to set if a password reset request is required after a password has been changed (like from the admin panel)


   // multi layer messages. These never actually make it to OEClient... They get eaten by TableData or other layers
   static public final int OE_ORDER_CLOSED               = 61696;
   static public final int OE_ORDER_OPEN                 = 61697;
   static public final int OE_SUMMARY                    = 61698;
   static public final int OE_REQ_DATA_CHANGE            = 61699;
   static public final int OE_LOGON_PHASE                = 61700;
   static public final int OE_LOGON_FAIL                 = 61701;
   static public final int OE_RECONCILE_COMM             = 61702; // for reconciling commissions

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
	
	// -------------------------------------------------------------------------
	public static final int bOE_ALLOC_OPTION_USE_CENTS_PER_CONTRACT = 553;
	/**
	 * Each commission mode is a triple: a b switch followed by a d minimum and a d default.
	 */
	public static final int dOE_ALLOC_OPTION_COMM_MIN_CENTS = 554;
	public static final int dOE_ALLOC_OPTION_COMM_DEF_CENTS = 555;
	public static final int bOE_ALLOC_OPTION_USE_FLAT_PER_CONTRACT = 558;
	public static final int dOE_ALLOC_OPTION_COMM_MIN_FLAT = 559;
	public static final int dOE_ALLOC_OPTION_COMM_DEF_FLAT = 560;
	/**
	 * The basis-points triple sits at 874 to 876, outside the 553 to 567 run, so a scan over that
	 * range misses it.
	 */
	public static final int bOE_ALLOC_OPTION_USE_BASISPOINTS_PER_CONTRACT = 874;
	public static final int dOE_ALLOC_OPTION_COMM_MIN_BASISPOINTS = 875;
	public static final int dOE_ALLOC_OPTION_COMM_DEF_BASISPOINTS = 876;
	public static final int bOE_ALLOC_OPTION_USE_MISC_PER_CONTRACT = 563;
	public static final int dOE_ALLOC_OPTION_COMM_MIN_MISC = 564;
	public static final int dOE_ALLOC_OPTION_COMM_DEF_MISC = 565;
	
	public static final int dOE_ALLOC_OPTION_MINTOTAL = 566;
	public static final int dOE_ALLOC_OPTION_MAXTOTAL = 567;
	
	public static final int iOE_ALLOC_PRIMARY_ACCOUNT_COMPANY = 549;
	public static final int iOE_ALLOC_SECONDARY_ACCOUNT_COMPANY = 556;
	
	public static final int szOE_ALLOC_PRIMARY_COMPANY_NAME = 557;
	public static final int szOE_ALLOC_SECONDARY_COMPANY_NUMBER = 550;
	public static final int szOE_ALLOC_SECONDARY_COMPANY_NAME = 561;
	
	//NEW ALLOCATION OPTION VALUES for futures
	public static final int bOE_ALLOC_FUTURE_USE_CENTS_PER_CONTRACT = 1060;
	public static final int dOE_ALLOC_FUTURE_COMM_MIN_CENTS = 1061;
	public static final int dOE_ALLOC_FUTURE_COMM_DEF_CENTS = 1062;

	public static final int bOE_ALLOC_FUTURE_USE_FLAT_PER_CONTRACT = 1063;
	public static final int dOE_ALLOC_FUTURE_COMM_MIN_FLAT = 1064;
	public static final int dOE_ALLOC_FUTURE_COMM_DEF_FLAT = 1065;

	public static final int bOE_ALLOC_FUTURE_USE_MISC_PER_CONTRACT = 1066;
	public static final int dOE_ALLOC_FUTURE_COMM_MIN_MISC = 1067;
	public static final int dOE_ALLOC_FUTURE_COMM_DEF_MISC = 1068;
	
	public static final int bOE_ALLOC_FUTURE_USE_MINMAXTOTAL = 1069;
	public static final int dOE_ALLOC_FUTURE_MINTOTAL = 1070;
	public static final int dOE_ALLOC_FUTURE_MAXTOTAL = 1071;

	public static final int bOE_ALLOC_IS_IAP_ACCOUNT = 1248; //bool (T=true|F=false) 
	public static final int szOE_ALLOC_DEF_PAYREP = 1249; //string
	/**
	 * Same field id 1249 as szOE_ALLOC_DEF_PAYREP, so both names refer to one field. The two
	 * cannot appear as separate case labels in one switch.
	 */
	public static final int szOE_COMPANY_DEF_PAYREP= 1249; //string 
	
	public static final int OE_GET_PAYREP_LIST = 1292; 
	/**
	 * Sent repeatedly, one item per entry, so a reader must collect every occurrence rather than
	 * keep only the last.
	 */
	public static final int szOE_PAYREP_ITEM = 1293; //string multiple
	
	public static final int bOE_ALLOC_IS_GIVEUPACCOUNT = 1291; //boolean = if acount is a give up account
	// ------------------------------------------------------------
	public static final int dOE_GMI_PRICE = 1294; //price, channge for GMI

	// ------------------------------------------------------------
	public static final int bOE_WANT_ENCRYPTION = 126;
	public static final int mpiOE_SALT = 113;
	public static final int mpiOE_SALT_CHANGE = 65301;
	public static final int mpiOE_EVIDENCE = 114;
	public static final int osOE_SESSION_KEY = 65300;
	
	public static final int mpiOE_EXPONENTIAL = 115;
	public static final int mpiOE_MODULUS = 116;
	public static final int mpiOE_GENERATOR = 117;

	public static final int mpiOE_VERIFIER = 123;
	public static final int mpiOE_VERIFIER_OLD = 124;
	
	public static final int iOE_CIPHER = 118;
	
	/**
	 * A value of the iOE_CIPHER field, not a field id.
	 */
	public static final int OE_CIPHER_BLOWFISH = 1;
	
	public static final int iOE_HMAC = 119;
	
	/**
	 * A value of the iOE_HMAC field. It equals OE_CIPHER_BLOWFISH only by number, since the two
	 * fields are read apart.
	 */
	public static final int OE_HMAC_SHA1 = 1;
	
	
	//user specific flags
	@Deprecated
	public static final int iOE_USER_FLAGS = 121;
	/**
	 * The user flags reach bit 57 (OE_UFLAG_ALLOW_WHEEL_MANAGEMENT), so only this 64-bit field can
	 * carry the full set. The int field iOE_USER_FLAGS can hold no bit past 31.
	 */
	public static final int lOE_USER_FLAGS = 509;
	
	/**
	 * Each user flag name below owns one bit, combined with | and tested with &. The one exception
	 * is 0x0200, which two names share.
	 */
	public static final int OE_UFLAG_FORCE_VERIFY	= 0x00000001;
	public static final int OE_UFLAG_FORCE_PASSWD	= 0x00000002;
	public static final int OE_UFLAG_ALLOW_SELL		= 0x00000004;
	public static final int OE_UFLAG_SUPERVISOR		= 0x00000008;
	public static final int OE_UFLAG_SUPERUSER		= 0x00000010;
	public static final int OE_UFLAG_ALLOW_IOG		= 0x00000020;
	public static final int OE_UFLAG_NO_TRADING		= 0x00000040;
	public static final int OE_UFLAG_CHARGE_RETAILFEE	= 0x00000080;
	public static final int OE_UFLAG_CHARGE_INSTFEE		= 0x00000100;
	@Deprecated
	public static final int OE_UFLAG_CHARGE_IOGFLATFEE=0x0200;
	/**
	 * Shares bit 0x0200 with the deprecated OE_UFLAG_CHARGE_IOGFLATFEE. A test for either constant
	 * reads the same bit and cannot tell the two meanings apart.
	 */
	public static final int OE_UFLAG_ALLOW_CANCEL_STALE_ORDER=	0x0200;
	public static final int OE_UFLAG_CHARGE_IOGCPS	=0x0400;
	public static final int OE_UFLAG_ALLOW_ADMINRIGHTS	=			0x0800;
	public static final int OE_UFLAG_CLOSE_POS_ONLY=0x1000;
	public static final int OE_UFLAG_ALLOW_TRAILING	=									0x2000;
	public static final int OE_UFLAG_ALLOW_CLEARING	=									0x4000;
	public static final int OE_UFLAG_ALLOW_LIQUIDITY_VIEW	=						0x8000;
	public static final int OE_UFLAG_ALLOW_ALLOCATE_EDIT	=						0x10000;
	public static final int OE_UFLAG_ALLOW_STRATEGY_TRADING	=					0x20000;
	public static final int OE_UFLAG_SEND_HAZY_USERNAMES=0x40000;
	public static final int OE_UFLAG_ALLOW_HAZY_ACCESS	=0x80000;
	public static final int OE_UFLAG_ALL_HAZY_ACCOUNTS	=0x100000;
	/**
	 * Bit 21 (0x200000) carries no name here.
	 */
	public static final int OE_UFLAG_ALLOW_RESTRICTION_OVERRIDE	=0x400000;
	public static final int OE_UFLAG_ALLOW_COMMISSION_EDIT				=0x800000;	/* be able to edit commisions */
	public static final int OE_UFLAG_FORCE_SHORT_VERIFY					=0x1000000;	/* a special 2 digit verification (that's all they have to enter) */
	public static final int OE_UFLAG_SUB_ALLOC_DATA							=0x2000000;/* allow customer to see sub-allocation information */
	
	public static final int OE_UFLAG_ALLOW_DONEAWAY_MANIP	=				0x4000000;/* if the user can "manipulate" dones on other exchanges */
	public static final int OE_UFLAG_ALLOW_POSITION_MANIP	=					0x8000000;/* if the user can "manipulate" positions */
	public static final int OE_UFLAG_ALLOW_POS_ADJUST_MANIP	=								0x10000000;/* if the user can "manipulate" cost basis through position adjustment */
	public static final int OE_UFLAG_FORCE_100_ALLOCATION =			0x20000000;//allocation must be 100%
	/**
	 * Bit 30 is the highest user flag that still fits a positive int.
	 */
	public static final int OE_UFLAG_DIS_ALLOC_ORDER_COMPLETE	=										0x40000000;// disable ability for user to set order completed on allocate order ticket. 
	/**
	 * From here on the user flags need a long. Without the L suffix, 0x80000000 is the int
	 * -2147483648. That widens to 0xFFFFFFFF80000000 and would set every bit from 31 to 63 when
	 * combined into a long mask.
	 */
	public static final long OE_UFLAG_ALL_ACCOUNTS_ALLOCATION=			0x80000000L;//allocation may be allocated to all accounts (not just pre-assigned accounts)
	public static final long OE_UFLAG_FORCE_BUNCH_UNIQUE_SYMBOL	=		0x100000000L;//can't bunch different symbols together
	public static final long OE_UFLAG_ALLOW_ALLOC_AVGPRICE_OVERRIDE	=			0x200000000L;//account list will show a "force override average price" checkbox
	public static final long OE_UFLAG_BUILD_ACCOUNT_TREEVIEW=					0x400000000L;//WILL hint client that a treeView of accounts (based on account name, description, firm1 and 2, and company) is needed
	public static final long OE_UFLAG_SEND_USER_LOGIN_LOGOFF	=								0x800000000L;//nofity client via TKC twire when a new user logs in (again)
	public static final long OE_UFLAG_ALLOW_SEE_ALL_TRADES	=										0x1000000000L;//if you can even use blotter, you can see all trades posted in your account/company even if you didn't enter them
	public static final long OE_UFLAG_MASTER_USER=										0x2000000000L;//this is the "root" user for that company (that can create other new users)
	public static final long OE_UFLAG_VIEW_STRATEGY_CHILDORDERS	=											0x4000000000L;//can see child orders of a strategy orders (can't cancel / replace)
	
	public static final long OE_UFLAG_DISABLE_ENCRYPTION	=						0x8000000000L;//Don't ever allow encryption for this user
	public static final long OE_UFLAG_OPTIONS_TRADING_LEVEL1=							0x10000000000L;//this incicates an ok to trade covered options (and only covered options)
	public static final long OE_UFLAG_OPTIONS_TRADING_LEVEL2	=						0x20000000000L;//this indicates if one can single-leg naked options
	public static final long OE_UFLAG_OPTIONS_TRADING_LEVEL3=										0x40000000000L;//indicates that can do complex option set up (spreadds, stradles, etc.)
	/**
	 * Equals 0x70000000000L, bits 40 to 42. (flags & OE_UFLAG_OPTIONS_TRADING_MASK) isolates the
	 * options levels, and a zero result means none of the three is set.
	 */
	public static final long OE_UFLAG_OPTIONS_TRADING_MASK			=		(OE_UFLAG_OPTIONS_TRADING_LEVEL1 | OE_UFLAG_OPTIONS_TRADING_LEVEL2 |OE_UFLAG_OPTIONS_TRADING_LEVEL3);
	public static final long OE_UFLAG_RECEIVE_CHILD_ORDERS	=									0x80000000000L;//if a user can see child orders
	public static final long OE_UFLAG_DO_TARGET_DESKREPORT	=										0x100000000000L;//will do the target-account reporting to the parent account
	
	public static final long OE_UFLAG_DISABLE_ALLOCATIONBUNCH =								0x200000000000L;
	public static final long OE_UFLAG_TARGET_CHANGE_APPROVAL_REQ =			0x400000000000L;//must request approval for all target changes no matter what user is doing
	public static final long OE_UFLAG_GET_LIVE_ACCOUNT_INFO	=							0x800000000000L;//if one wants the QDACCT:0024000A (live account info) feed
	public static final long OE_UFLAG_FORCE_BUNCHINGID	=								0x1000000000000L;//If one must add a reference number to the order (for back-office)
	
	public static final long OE_UFLAG_FORCE_PRIMEBROKER	=										0x2000000000000L;//must have a prime broker attached to the order
	public static final long OE_UFLAG_ALLOW_ORDER_MOVING =								0x4000000000000L;//if a user can move orders from higher level to entered accounts
	public static final long OE_UFLAG_ALLOW_NOCOMMISSION =								0x8000000000000L;//if no commissions can be defined on orders
	/**
	 * Bits 52 and 53 carry no name here. Bit 56 is also skipped before
	 * OE_UFLAG_ALLOW_WHEEL_MANAGEMENT.
	 */
	public static final long OE_UFLAG_COMPLIANCE_SENDORDER =										0x40000000000000L;
	public static final long OE_UFLAG_COMPLIANCE_TRDROVERRIDE	=							0x80000000000000L;
	
	public static final long OE_UFLAG_ALLOW_WHEEL_MANAGEMENT	=					0x200000000000000L;

	// ------------------------------------------------------------
	public static final int lOE_USER_SECURITY_FLAGS64 = 1761; //flags

	/**
	 * Security flags are built with 1L so that a shift past bit 31 stays 64-bit; on an int, 1 <<
	 * 32 wraps back to 1. They form a separate bit set from the OE_UFLAG values, so bit 0 here is
	 * unrelated to OE_UFLAG_FORCE_VERIFY.
	 */
	public static final long OE_USER_SECURITY_FLAG_REQ_PW	=			  (1L<<0); /* must have password to trade */
	public static final long OE_USER_SECURITY_FLAG_REQ_VERIFY_GENERAL=	  (1L<<1);		/* must re-verify every trade */
	public static final long OE_USER_SECURITY_FLAG_REQ_VERIFY_SPREAD_ONLY=(1L<<2); /* only re-verify spreads */
	
	public static final long OE_USER_SECURITY_FLAG_REQ_VER_MODIFY=		(1L<<3);	/* MUST cancel/replace all orders */

	
	public static final long OE_USER_SECURITY_FLAG_REQ_VER_CANCEL=		(1L<<4);/* MUST cancel/replace ALL orders */

	
	public static final long OE_USER_SECURITY_FLAG_REQ_VER_OUT_PRICE=	(1L<<5);/* MUST re-validate out-bound price */

	public static final long OE_USER_SECURITY_FLAG_MO_NOALERT_OUT_PRICE=(1L<<6); /* don't warn/moendatory warnings for out-bound price */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_TICK	=		(1L<<7);/* MUST re-validate tick increment */

	public static final long OE_USER_SECURITY_FLAG_MO_NOALERT_TICK=		(1L<<8);/* don't warn/enforce tick increment */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_IN_PRICE=(1L<<9);/* MUST re-validate inbound price */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_SIZE_STOCK=(1L<<10);/* MUST re-validate stock size */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_SIZE_OPTION=		(1L<<11);/* MUST re-validate option size */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_SIZE_FUTURE=		(1L<<12)	; /* MUST re-validate futures size */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_SIZE_FX=		(1L<<13); /* MUST re-validate fx size */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_ODD_LOTS=	(1L<<14);/* MUST re-validate any odd lots or ODD size multiples */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_EDIT_OTHER_USER=		(1L<<15);/* MUST re-validate if editing order of another user */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_DUP_ORDER=	(1L<<16);/* MUST re-validate duplicate orders */


	public static final long OE_USER_SECURITY_FLAG_REQ_VER_PENCE_POUND=		(1L<<17);

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_OP_TARGETPRICE=	   (1L<<18) ;// over-paying or under-selling target price 

	public static final long OE_USER_SECURITY_FLAG_ENFORCE_USD_HARD_LIMIT=	   (1L<<19) ;/*only warn if trading over $US amount */

	public static final long OE_USER_SECURITY_FLAG_REQ_VER_FUTURE_AFTER_NOTICE=	   (1L<<20) ;/*If in futures and past first notice date warn */

	public static final long OE_USER_SECURITY_FLAG_WARNING_IS_HARD_STOP_INSTEAD=	   (1L<<21) ;

	public static final long OE_USER_SECURITY_FLAG_USE_NEW_SECURITY=	   (1L<<22) ;/*uses the above security bytes instead of old non-working style */
	
	public static final int dOE_USER_SECURITY_VALUE_PRICE_OUTBOUND=		1762;

	public static final int iOE_USER_SECURITY_VALUE_TICK_INCREMENT=		1763;

	public static final int dOE_USER_SECURITY_VALUE_PRICE_INBOUND=	1764 ;/* for unsolicited quotes */

	public static final int iOE_USER_SECURITY_VALUE_STOCK_SHARES=		1765;/* > X=warn, =0/no entry don't size */

	public static final int iOE_USER_SECURITY_VALUE_OPTION_CONTRACTS=	1766;/* > X=warn, =0/no entry don't size */

	public static final int iOE_USER_SECURITY_VALUE_FUTURES_CONTRACTS	=1767;/* > X=warn, =0/no entry don't size */

	public static final int iOE_USER_SECURITY_VALUE_FX_AMT	=	1768;/* > X=warn, =0/no entry don't size (whole numbers) */
	public static final int iOE_USER_SECURITY_VALUE_USD_HARD_LIMIT = 1769;/*hard stop limit in USD if trading any security  */


	// ------------------------------------------------------------
	// Shares values

	public static final int iOE_SHARES_OPEN      = 21;
	public static final int iOE_SHARES           = 22;
	public static final int     iOE_SHARES_CANCEL    = 35;
	public static final int     iOE_SHARES_TRADE     = 36;
	public static final int     iOE_SHARES_LEAVES    = 37;
	public static final int     iOE_SHARES_COMPLETED = 38;
	public static final int iOE_SHARES_AVAIL     = 329;
	public static final int iOE_MAX_FLOOR        = 105;

	public static final int iOE_COMM_DEFAULT     = 69;

	// ------------------------------------------------------------
	// Price values

	public static final int dOE_PRICE        = 61;
	public static final int dOE_PRICE_TRADE  = 62;
	public static final int dOE_PRICE_STOP   = 63;
	public static final int dOE_PRICE_AVG    = 68;

	public static final int dOE_PRICE_LAST = 133;
	public static final int dOE_PRICE_BID  = 134;
	public static final int dOE_PRICE_ASK  = 135;



	public static final int dOE_PRICE_FX_RATE = 514;
	public static final int iOE_PRICE_FX_CALC = 515;

	/**
	 * These are char constants. Compared against an int value they match by code point, so 'M'
	 * equals 77 and 'D' equals 68.
	 */
	public static final char OE_FX_RATE_MULTIPLY = 'M';
	public static final char OE_FX_RATE_DIVIDE   = 'D';

	// ------------------------------------------------------------
	// Commission values

	public static final int dOE_CENTS_PER_SHARE      = 92;
	public static final int dOE_FLAT_FEE             = 93;
	public static final int dOE_FLAT_MANAGED         = 122;
	public static final int dOE_FLAT_MANAGED2        = 141;
	public static final int dOE_DISCOUNT             = 94;
	public static final int dOE_DEF_CENTS_PER_SHARE  = 95;
	public static final int dOE_DEF_FLAT_FEE         = 96;
	public static final int dOE_DEF_DISCOUNT         = 97;
	public static final int dOE_ACASH                = 98;
	public static final int dOE_AVALUE_DAY           = 99;
	public static final int dOE_AVALUE_WEEK          = 100;
	public static final int dOE_AVALUE_MONTH         = 101;
	public static final int dOE_AVALUE_YEAR          = 102;
	public static final int dOE_AVALUE_BEGIN         = 103;

	public static final int dOE_MISC_FEE			=      131;
	public static final int dOE_AWAY_TRANSFEE	= 877; //the fees of the trans-al like ECN fees related to the transaction fee away
	public static final int iOE_EXTERNAL_DELAYEDTIME = 879;
	public static final int dOE_CURR_BUYPOWER		 = 180;
	public static final int dOE_CURR_INTRADAY_BP	 = 191;
	
	public static final int dOE_SEC_FEE			= 205; 	//from net
	public static final int dOE_DEST_FEE		= 206;	//from net
	public static final int dOE_CREDIT_DEBIT	= 207;	//account field

	public static final int dOE_DIFFERENCE_PRICE= 65046; //from net
	public static final int dOE_DIFFERENCE_BPS	= 65047; //from net

	// ------------------------------------------------------------
	// Order values

	public static final int bOE_DNR = 41;
	public static final int bOE_DNI = 40;

	// ------------------------------------------------------------
	// Commission flags

	public static final int iOE_COMM_FLAGS = 70;

	/**
	 * Zero has no bit, so it can only be matched by comparing the whole value for equality, never
	 * with a mask.
	 */
	public static final int OE_CFLAG_NONE     = 0x00;
	public static final int OE_CFLAG_UP       = 0x01;
	public static final int OE_CFLAG_DOWN     = 0x02;
	/**
	 * Equals OE_CFLAG_UP | OE_CFLAG_DOWN (0x01 | 0x02). To require both directions, test (flags &
	 * OE_CFLAG_BOTH) == OE_CFLAG_BOTH, since a nonzero result only means at least one is set.
	 */
	public static final int OE_CFLAG_BOTH     = 0x03;
	public static final int OE_CFLAG_MIN_FLAT = 0x04;
	public static final int OE_CFLAG_BASIS_FEE= 0x08;
	public static final int OE_CFLAG_ONEPERDAY= 0x10;


	// ------------------------------------------------------------
	// Account ID

	public static final int iOE_AMARGIN = 65534;
	public static final int iOE_ATYPE   =  87;
	public static final int szOE_ATYPE  =  65349;	/*string version of flags*/

	// ------------------------------------------------------------
	// Account Type

	public static final int OE_ATYPE_CASH            = 0x0001;
	public static final int OE_ATYPE_MARGIN          = 0x0002;
	public static final int OE_ATYPE_SHORT           = 0x0004;
	public static final int OE_ATYPE_FX              = 0x0008;
	public static final int OE_ATYPE_ALLOW_TARGET_OVERFILL				=		0x10;//TARGET ACCOUNT CAN BE ALLOCATED ABOVE DOLLAR AMOUNT, only one such account should be allocated per trades_d
	public static final int OE_ATYPE_USENETPRICE       =			0x20;//display strict net price not bps
	public static final int OE_ATYPE_REALTIME_ALLOC       =				 0x0040;//allocate every time in the trade blotter or not
	public static final int OE_ATYPE_DAYTRADING       =						0x80;	//day trading account will come in as day trading orders!
	public static final int OE_ATYPE_DVP                = 			0x0100;
	public static final int OE_ATYPE_ALLOW_BTC               =		0x0200;//BTC algo allowed
	public static final int OE_ATYPE_RESTRICTED              =	0x0400;//account is restricted do not let any ordered be entered or (effeicetvely halted TRADING form now) 
	public static final int OE_ATYPE_ALLOW_COMMEDIT    = 0x0800;	//commission type is editable
	public static final int OE_ATYPE_USE_DEFAULTECN     =	0x1000;
	public static final int OE_ATYPE_USE_ACCNT_ECN       = 0x2000;	//if bit not on -- go through the ECN adapter
	public static final int OE_ATYPE_ONEPERSIDE            =0x4000;
	public static final int OE_ATYPE_COMM_MINIMUM         = 0X8000;
	public static final int OE_ATYPE_COMM_CENTSPER	=			0x10000;	//not really a flag, just to have a value to represent this one account type
	public static final int OE_ATYPE_COMM_FLATFEE=0x20000;	//not really a flag, just to have a value to represent this one account type

	public static final int OE_ATYPE_UNRESTICTED_SHORT	=0x40000;//special case for global workaround to slashing trading to less than long
	public static final int OE_ATYPE_UNRESTRICTED_FUNDS=		0x80000;//special case that will allow one to trade over the entire collateral value (to be monitored)
	public static final int OE_ATYPE_DO_SPLIT		=0x100000;/*do specialized SPLIT TRADE tracking via APPIA */
	public static final int OE_ATYPE_BASEMETAL		=			0x200000;/*this AOM account will handle basemetal trades (gold/silver	using basemetal base)*/


	//special flag for firms we had to make have a special OATS reporting firmid
	public static final int OE_ATYPE_OATS_EMPLOYEE=0x1000000;//special case, will place OATS employee code in trade_d ->greeks
	public static final int OE_ATYPE_TARGET_PRICE_RESTRICTION		=		0x2000000;

	//In any instance of TAPS being used use the OE_ATYPE_TAPS flag, and also specify an ECN adapter id (104)
	public static final int OE_ATYPE_TAPS			=						0x4000000;
	public static final int OE_ATYPE_MEMBER_2_MEMBER_OATS		=		0x8000000;//this option will use the OLD OATS REPORTING TECHNIQUES FOR CLIENTS WHO HAVE NOT YET COME ONLINE WITH THE NEW TAPS FORMAT
	
	public static final int OE_ATYPE_DO_DETAILED_ALLOCATION		=			0x10000000;//This will send out the allocation application on the tkc for all trade messages for all allocation entries
	public static final int OE_ATYPE_ALLOW_SHORT_OVERRIDE			=		0x20000000;
	/**
	 * Bit 30 is the highest account type, so every OE_ATYPE value fits a positive int.
	 */
	public static final int OE_ATYPE_REJECT_ORDERS_NO_TARGET=				0x40000000;

	// ------------------------------------------------------------
	// Account commission values

	public static final int iOE_ACC_COMMTYPE       = 199;
	public static final int dOE_ACC_CENTSPERSHARE  = 200;
	public static final int dOE_ACC_FLATFEE        = 201;
	public static final int dOE_ACC_MINIMUM_COMM	=		   202;
	public static final int dOE_ACC_ECNFEE         = 203;

	public static final int szOE_COMMISSION_SCHEDULE= 676;
	
	// ------------------------------------------------------------
	// Protocol values

	public static final int iOE_PROTOCOL_ID = 34;

	// ------------------------------------------------------------
	// Service IDs

	public static final int OE_SRVC_FSG    = 0;
	public static final int OE_SRVC_JAV    = 1;
	public static final int OE_SRVC_APT    = 2;
	public static final int OE_SRVC_RED    = 3;
	public static final int OE_SRVC_RSI    = 4;
	public static final int OE_SRVC_TEST   = 5;
	public static final int OE_SRVC_ITT    = 6;
	public static final int OE_SRVC_RAN    = 7;
	public static final int OE_SRVC_PAX    = 8;
	public static final int OE_SRVC_ONE    = 9;
	public static final int OE_SRVC_PARENT =10;//parent service to create (mulitcast)
	public static final int OE_SRVC_FIX =11;
	public static final int OE_SRVC_OEM =12;
	public static final int OE_SRVC_B2B =13;
	public static final int OE_SRVC_APPIA =14;

	// ------------------------------------------------------------
	// Socket states

	public static final int iOE_SOCKET        = 67;

	/**
	 * No socket state equals 0, so 0 matches none of them. Opening and closing each have a success
	 * and a failure outcome.
	 */
	public static final int OE_SOCKET_OPENING   = 1;
	public static final int OE_SOCKET_FAILOPEN  = 2;
	public static final int OE_SOCKET_OPENED    = 3;
	public static final int OE_SOCKET_OPEN_CLOSE= 4;
	public static final int OE_SOCKET_CLOSING   = 5;
	public static final int OE_SOCKET_FAILCLOSE = 6;
	public static final int OE_SOCKET_CLOSED    = 7;
	public static final int OE_SOCKET_BADCLOSE  = 8;

	// ------------------------------------------------------------
	// Action codes

	public static final int iOE_ACTION         = 25;

	public static final int OE_ACT_NEW            =  1;
	public static final int OE_ACT_NEW_ACK        =  2;
	public static final int OE_ACT_NEW_MKT        =  3;
	public static final int OE_ACT_CANCEL         =  4;
	public static final int OE_ACT_CANCEL_ACK     =  5;
	public static final int OE_ACT_CANCEL_MKT     =  6;
	public static final int OE_ACT_CAN_AS      =  7;
	public static final int OE_ACT_CAN_A       =  8;
	public static final int OE_ACT_REPLACE        =  9;
	public static final int OE_ACT_REPLACE_ACK    = 10;
	public static final int OE_ACT_REPLACE_MKT    = 11;
	public static final int OE_ACT_TRADE          = 12;
	public static final int OE_ACT_TRADE_CAN      = 13;
	public static final int OE_ACT_REJECT         = 14;

	public static final int OE_ACT_CORRECT        = 15;
	public static final int OE_ACT_TRADE_REPLACED   = 65361;

	public static final int OE_ACT_TRADE_PART = 99;
	public static final int OE_ACT_STATUS         = 16; /* Pendding order valid status */
	public static final int OE_ACT_STATUS2      =  130;
	public static final int OE_ACT_TRADE_EXECUTED = 65315; /*this is what the net should be listening for to post a trade*/
	public static final int OE_ACT_TRADE_COMPLETE= 65316;
	public static final int OE_ACT_TRADE_CARRY=89;
	public static final int OE_ACT_TRADE_LAST     = 19;//special trade message (used by API)
	public static final int OE_ACT_LIST_ACCOUNT   = 20;
	public static final int OE_ACT_LIST_DEST      = 21;
	public static final int OE_ACT_DONE_FOR_DAY   = 22;
	/**
	 * This is an action code, a value carried in the action field. Sharing 25 with the field id
	 * iOE_ACTION is therefore not a clash; field ids and field values are separate number spaces.
	 */
	public static final int OE_ACT_RESTATE        = 25;
	public static final int OE_ACT_PENDING_TRIGGER= 65112;//From net tells client order sent to market will be activated upon cofirmation of some price threshold
	public static final int OE_ACT_CANCEL_PART	= 65113;//from net ... alerts client to partial cancel
	public static final int OE_ACT_HELD			=65114;//order held by some trading desk (stock specialist)
	public static final int OE_ACT_REJECT_REPLACE= 	65115;
	public static final int OE_ACT_REJECT_CANCEL= 65116;




	public static final int iOE_ORD_STATUS     = 300;

	// ------------------------------------------------------------
	// Completion status

	public static final int OE_STATUS_NEW     = 1;
	public static final int OE_STATUS_PARTIAL = 2;
	public static final int OE_STATUS_FILLED  = 3;
	public static final int OE_STATUS_DONE    = 4;

    /**
     * Status codes run 5 through 19 without gaps; a value outside that range matches none of these
     * names.
     */
    public static final int OE_STATUS_CANCELLED = 5;
    public static final int OE_STATUS_REPLACED = 6;
    public static final int OE_STATUS_PENDING_CANCEL = 7;
    public static final int OE_STATUS_STOPPED = 8;
    public static final int OE_STATUS_REJECTED = 9;
    public static final int OE_STATUS_SUSPENDED = 10;
    public static final int OE_STATUS_PENDING_NEW = 11;
    public static final int OE_STATUS_CALCULATED = 12;
    public static final int OE_STATUS_EXPIRED = 13;
    public static final int OE_STATUS_BINDING = 14;
    public static final int OE_STATUS_PENDING_REPLACE = 15;
    public static final int OE_STATUS_TRADED = 16;
    public static final int OE_STATUS_TRADE_CORRECT = 17;
    public static final int OE_STATUS_TRADE_CANCEL = 18;
    public static final int OE_STATUS_STATUS = 19;

    /**
     * The OE_TTYPE_ codes after this key are their own number space; 26 is not itself a trade-type
     * code.
     */
    public static final int iOE_TTYPE = 26;
    public static final int OE_TTYPE_NONE = 0;
    public static final int OE_TTYPE_BUY = 1;
    public static final int OE_TTYPE_SELL = 2;
    public static final int OE_TTYPE_SSHORT = 3;
    public static final int OE_TTYPE_BMINUS = 4;
    public static final int OE_TTYPE_SPLUS = 5;
    public static final int OE_TTYPE_SSHRTX = 6;
    public static final int OE_TTYPE_BSDYNO = 7;
    public static final int OE_TTYPE_DEF = 8;
    /**
     * 99 breaks the 0–11 run. A range check such as value <= OE_TTYPE_BUY_WRITE leaves this code
     * out.
     */
    public static final int OE_TTYPE_BCOVER = 99;
    public static final int OE_TTYPE_BUY_SPREAD = 9;
    public static final int OE_TTYPE_SELL_SPREAD = 10;
    public static final int OE_TTYPE_BUY_WRITE = 11;

    public static final int iOE_OTYPE = 27;
    /**
     * 0xff is 255 as an int. Narrowed to a Java byte it becomes -1, so compare a byte against it
     * only after (b & 0xFF).
     */
    public static final int OE_OTYPE_MOO = 0xff;
    public static final int OE_OTYPE_MRKT = 0;
    public static final int OE_OTYPE_LIMIT = 1;
    public static final int OE_OTYPE_STOP = 2;
    public static final int OE_OTYPE_SLIMIT = 3;
    public static final int OE_OTYPE_MCLOSE = 4;
    public static final int OE_OTYPE_WOW = 5;
    public static final int OE_OTYPE_LOB = 6;
    /**
     * OE_OTYPE_LWW and OE_OTYPE_LMTINSIDE are both 7. One switch cannot use both as case labels,
     * because duplicate labels do not compile. A lookup by number can return only one of the two
     * names.
     */
    public static final int OE_OTYPE_LWW = 7;
    public static final int OE_OTYPE_LMTINSIDE = 7;
    public static final int OE_OTYPE_ONB = 8;
    public static final int OE_OTYPE_ONC = 9;
    public static final int OE_OTYPE_LOC = 10;
    public static final int OE_OTYPE_FOX = 11;
    public static final int OE_OTYPE_PVQ = 12;
    public static final int OE_OTYPE_PVI = 13;
    public static final int OE_OTYPE_FRL = 14;
    public static final int OE_OTYPE_FRS = 15;
    public static final int OE_OTYPE_FPQ = 16;
    public static final int OE_OTYPE_FUNARI = 17;
    public static final int OE_OTYPE_PEG = 24;
    public static final int OE_OTYPE_LSWP = 27;
    /**
     * OE_OTYPE_NX and OE_OTYPE_DIRECTPLUS are both 32, with the same switch and lookup limits as
     * the pair at 7.
     */
    public static final int OE_OTYPE_NX = 32;
    public static final int OE_OTYPE_DIRECTPLUS = 32;
    public static final int OE_OTYPE_LIMRX = 33;
    public static final int OE_OTYPE_LIMEX = 34;
    public static final int OE_OTYPE_DEF = 35;
    public static final int OE_OTYPE_STRICT_LMT = 36;
    public static final int OE_OTYPE_MLM_LMT = 37;

    public static final int iOE_TERM = 31;
    /**
     * Term codes run 0–11, then jump to 41–46. A range test over 0–11 misses the upper block.
     */
    public static final int OE_TERM_GFD = 0;
    public static final int OE_TERM_GTC = 1;
    public static final int OE_TERM_OPG = 2;
    public static final int OE_TERM_FOK = 3;
    public static final int OE_TERM_IOC = 4;
    public static final int OE_TERM_GTD = 5;
    public static final int OE_TERM_DEF = 6;
    public static final int OE_TERM_GTX = 7;
    public static final int OE_TERM_DAYPLUS = 8;
    public static final int OE_TERM_GTT = 9;
    public static final int OE_TERM_NOW = 10;
    public static final int OE_TERM_EXP = 11;
    public static final int OE_TERM_SOR_PRIMARY = 41;
    public static final int OE_TERM_SOR_ALL = 42;
    public static final int OE_TERM_SOR_REGULAR = 43;
    public static final int OE_TERM_SOR_POST = 44;
    public static final int OE_TERM_SOR_PREOPEN = 45;
    public static final int OE_TERM_FAK = 46;

    /**
     * iOE_REST and szOE_REST are both 30. A table keyed by number cannot tell these two keys
     * apart.
     */
    public static final int iOE_REST = 30;
    /**
     * 0, 1 and 2 lie below every hex restriction code further down (lowest is 0x21), so the two
     * sets never collide.
     */
    public static final int OE_REST_ANY = 0;
    public static final int OE_REST_AON = 1;
    public static final int OE_REST_DEF = 2;
    public static final int szOE_REST = 30;
    public static final int OE_REST_NOTHELD = 0x31;
    public static final int OE_REST_WORK = 0x32;
    public static final int OE_REST_GOALONG = 0x33;
    public static final int OE_REST_OVERTHEDAY = 0x34;
    public static final int OE_REST_HELD = 0x35;
    public static final int OE_REST_PARTICIPATE = 0x36;
    public static final int OE_REST_STRICT = 0x37;
    public static final int OE_REST_TYYSCALE = 0x38;
    public static final int OE_REST_STAY_BID = 0x39;
    /**
     * 0x30 sits just below OE_REST_NOTHELD, so 0x30 through 0x39 is one unbroken block even though
     * this entry is listed last.
     */
    public static final int OE_REST_STAY_OFFER = 0x30;
    public static final int OE_REST_NOCROSS = 0x41;
    public static final int OE_REST_OKCROSS = 0x42;
    public static final int OE_REST_CALLFIRST = 0x43;
    public static final int OE_REST_PERC_VOL = 0x44;
    public static final int OE_REST_DNI = 0x45;
    public static final int OE_REST_DNR = 0x46;
    /**
     * OE_REST_AON_ (0x47) and OE_REST_AON (1) are separate values. Matching one does not match the
     * other.
     */
    public static final int OE_REST_AON_ = 0x47;
    public static final int OE_REST_INST_ONLY = 0x49;
    public static final int OE_REST_LASTPEG = 0x4c;
    public static final int OE_REST_MIDPRICE = 0x4d;
    public static final int OE_REST_NON_NEGOT = 0x4e;
    public static final int OE_REST_OPENING_PEG = 0x4f;
    public static final int OE_REST_MARKET_PEG = 0x50;
    public static final int OE_REST_PRIM_PEG = 0x52;
    public static final int OE_REST_SUSPEND = 0x53;
    public static final int OE_REST_BEST_PEG = 0x54;
    public static final int OE_REST_CUSTDISP = 0x55;
    public static final int OE_REST_NETTING = 0x56;
    public static final int OE_REST_WINPEG = 0x57;
    public static final int OE_REST_NORMAL = 0x21;
    public static final int OE_REST_SUBSCRIBER = 0x40;
    public static final int OE_REST_HIDDEN = 0x23;

    public static final int dOE_PEG_DIFFERENCE = 0x9b;

    public static final int iOE_BRUT_SPECIAL = 0x9a;
    /**
     * These codes overlap other groups. 0x42 equals OE_REST_OKCROSS, 0x44 equals OE_REST_PERC_VOL,
     * and 0x54 equals OE_REST_BEST_PEG and OE_PRIORITY_TIME. Read them only with iOE_BRUT_SPECIAL.
     */
    public static final int OE_BRUT_ONLY = 0x42;
    public static final int OE_BRUT_DISCR = 0x44;
    public static final int OE_BRUT_HIDDEN = 0x48;
    public static final int OE_BRUT_NOBRUT = 0x54;
    public static final int OE_BRUT_CROSS = 0x58;

    public static final int bOE_SERVICE_BRUT = 0xb2;
    public static final int iOE_SERVICE_TYPE = 0xb3;
    public static final int bOE_SERVICE_AVAIL = 0xbe;
    public static final int bOE_REGION_AVAIL = 0x309;
    public static final int szOE_REGION_NAME = 0x30a;
    public static final int iOE_REGION = 0x310;

    /**
     * Service codes run 0–19 in a row, then 123, 132, 160 and 161 with gaps between.
     */
    public static final int OE_ST_NONE = 0;
    public static final int OE_ST_ARCA = 1;
    public static final int OE_ST_BRUT = 2;
    public static final int OE_ST_INCA = 3;
    public static final int OE_ST_REDI = 4;
    public static final int OE_ST_NITE = 5;
    public static final int OE_ST_TRIM = 6;
    public static final int OE_ST_SLKC = 7;
    public static final int OE_ST_ISLD = 8;
    public static final int OE_ST_PERS = 9;
    public static final int OE_ST_HRZG = 10;
    public static final int OE_ST_PWDOT = 11;
    public static final int OE_ST_MKXT = 12;
    public static final int OE_ST_FIDL = 13;
    public static final int OE_ST_BTRD = 14;
    public static final int OE_ST_TEST = 15;
    public static final int OE_ST_MERL = 16;
    public static final int OE_ST_DAVG = 17;
    public static final int OE_ST_ITG = 18;
    public static final int OE_ST_LEHM = 19;
    public static final int OE_ST_LQNET = 123;
    public static final int OE_ST_ITG_DARKPOOL = 132;
    public static final int OE_ST_BIDS_DARKPOOL = 160;
    public static final int OE_ST_BLOCKCROSS_DARKPOOL = 161;
    /**
     * 170 is listed among the OE_ST_ codes but has a different prefix and equals none of them.
     * OE_REST_HIDDEN (0x23) and OE_BRUT_HIDDEN (0x48) are separate numbers from it and from each
     * other.
     */
    public static final int OE_ORDER_HIDDEN = 170;

    public static final int iOE_MIN_SHARES = 0xac;
    public static final int iOE_DISCRETION_RELATE = 0x9c;
    /**
     * Discretion codes are 0 through 6 in a row.
     */
    public static final int OE_DISCRT_DISPLAY = 0;
    public static final int OE_DISCRT_MARKET = 1;
    public static final int OE_DISCRT_PRIMARY = 2;
    public static final int OE_DISCRT_LOCAL = 3;
    public static final int OE_DISCRT_MIDPOINT = 4;
    public static final int OE_DISCRT_LAST = 5;
    public static final int OE_DISCRT_BEST = 6;

    public static final int dOE_DISCRETION_OFFSET = 0x9d;
    public static final int dOE_DISCRETION_PRICE = 0x9e;
    public static final int iOE_DISCRETION_QUANT = 0x9f;

    /**
     * Keys from here on are above 0x7fff, for example 0xfe63 = 65123. They fit in a Java char but
     * turn negative if narrowed to short; 0xfe63 becomes -413.
     */
    public static final int bOE_DISCRETION_IS_BASIS_POINTS = 0xfe63;
    public static final int dOE_DISCRETION_INTERNAL_VALUE = 0xfe64;
    public static final int OE_QUANTITY_CALC = 0xfe65;
    public static final int OE_ACTION_LAST_BUTTON = 0xfe98;
    public static final int OE_ACTION_BID_BUTTON = 0xfe99;
    public static final int OE_ACTION_ASK_BUTTON = 0xfe9a;

    public static final int iOE_EXCHANGE = 0x1d;

    /**
     * EXC_REDI equals OE_OTYPE_MOO (0xff). RSI_NYSE, RSI_AMEX and RSI_OTC (0x0d–0x0f) overlap
     * sOE_DATE and sOE_TIME. Matching on the number alone can mix these up.
     */
    public static final int EXC_REDI = 0xff;
    public static final int RSI_NYSE = 0x0d;
    public static final int RSI_AMEX = 0x0e;
    public static final int RSI_OTC = 0x0f;
    public static final int szOE_PRIMARY_MKT_LISTING = 0x32a;

    /**
     * sOE_DATE (0x0d) and sOE_TIME (0x0e) have the same values as RSI_NYSE and RSI_AMEX.
     */
    public static final int sOE_DATE = 0x0d;
    public static final int sOE_DATE_MOD = 0x27;
    public static final int sOE_DATE_END = 0x4a;

    public static final int sOE_TIME_END = 0x6d;
    public static final int sOE_TIME = 0x0e;
    public static final int sOE_DATETIME = 0x6e;
    public static final int sOE_DATETIME_END = 0x6f;
    public static final int sOE_DATETIME_MOD = 0x70;
    public static final int sOE_BEGIN_TRADE_DAY = 0x219;
    public static final int szOE_EXPIRE_TIF_TIME = 0xfee8;
    public static final int szOE_TM_MERGE_NAME = 0xfee9;
    public static final int bOE_TM_INCLUDE = 0xfeea;
    public static final int szOE_TM_MERGED_TARGET = 0xfeeb;
    public static final int iOE_NET_QTY = 0xfeec;
    public static final int sOE_DATETIME_NANO_100 = 0x5eb;

    public static final int iOE_PRIORITY = 0xd5;
    /**
     * 0x45 equals OE_REST_DNI, and 0x54 equals OE_BRUT_NOBRUT and OE_REST_BEST_PEG. The value is
     * only meaningful with iOE_PRIORITY.
     */
    public static final int OE_PRIORITY_ECN = 0x45;
    public static final int OE_PRIORITY_TIME = 0x54;
    public static final int OE_PRIORITY_SIZE = 0x5a;

    public static final int szOE_TRADING_SESSIONS = 0xd6;
    /**
     * 0xff01 is 65281, or -255 if narrowed to short. Keys are not listed in numeric order; for
     * example, 0xff30 appears before 0xff05, and 0xf124 sits among the 0xfe keys. Before adding a
     * key, search the whole class for its number instead of taking the neighbour plus one.
     */
    public static final int iOE_PRICE_OPERATOR = 0xff01;
    public static final int iOE_DISPLAY_PRICE_OPERATOR = 0xff02;
    public static final int iOE_STOP_PRICE_OPERATOR = 0xff03;
    public static final int iOE_POSITION = 0xff04;
    public static final int iOE_PRICE_TYPE = 0xff30;
    public static final int iOE_DISP_PRICE_TYPE = 0xff33;
    public static final int iOE_STOP_PRICE_TYPE = 0xff34;
    public static final int iOE_LAST = 0xff05;
    public static final int iOE_BID = 0xff06;
    public static final int iOE_ASK = 0xff07;
    public static final int iOE_MID = 0xff2f;
    public static final int iOE_MKT = 0xff46;
    public static final int iOE_MMBID = 0xff31;
    public static final int iOE_MMASK = 0xff32;
    public static final int sOE_ENTRY_DATE = 0xff08;
    public static final int sOE_ENTRY_TIME = 0xff09;
    public static final int sOE_ENTRY_DATETIME = 0xff22;
    public static final int sOE_PENDING_ENTRY_DATETIME = 0xff50;
    public static final int iOE_TOTAL_BUYS = 0xff0c;
    public static final int iOE_TOTAL_SELLS = 0xff0d;
    public static final int iOE_ORDERS_PENDING = 0xff0e;
    public static final int iOE_ORDERS_OPEN = 0xff0f;
    public static final int dOE_COST = 0xff11;
    public static final int dOE_COST_FUTURE = 0xfea9;
    public static final int dOE_ENTRY_PRICE = 0xff12;
    public static final int dOE_PROFIT_LOSS = 0xff13;
    public static final int dOE_PERCENT_RETURN = 0xff1a;
    public static final int dOE_UNREAL_PL = 0xff1b;
    public static final int dOE_STOCK_VALUE = 0xff1c;
    public static final int dOE_COMMISSION = 0xff1d;
    public static final int iOE_LOGON_PHASE = 0xff1e;
    public static final int dOE_ENTRY_PRICE_DAY = 0xff2a;
    public static final int iOE_ACCOUNT_LAYOUT_INDEX = 0xff20;
    public static final int dOE_TODAYS_PROFIT = 0xff21;
    public static final int dOE_COST_OVER_PROCEEDS = 0xff25;
    public static final int dOE_NET_PRICE = 0xff26;
    public static final int iOE_CARRY_POSITION = 0xff27;
    public static final int dOE_UNREAL_PL_DAY = 0xff28;
    public static final int dOE_PROFIT_LOSS_DAY = 0xff29;
    public static final int szOE_SERVER_IP = 0xff2b;
    public static final int iOE_SERVER_PORT = 0xff2c;
    public static final int szOE_BACKUPSERVER_IP = 0xff48;
    public static final int szOE_BACKUPSERVER_PORT = 0xff49;
    public static final int dOE_NET_MONEY = 0xffb7;
    public static final int szOE_PRICE_CODE = 0xffb8;
    public static final int dOE_DAY_PL = 0xffb9;
    public static final int dOE_REAL_PL = 0xfe96;
    public static final int dOE_NET_MONEY_LOCAL = 0xfe5d;
    public static final int dOE_NET_MONEY_BASE = 0xfe5e;
    public static final int dOE_NET_MONEY_SETTLE_CURR = 0xfe5f;
    public static final int iOE_ALLOCATED_SIGNED = 0xfe60;
    public static final int dOE_OTHER_FEES_AB = 0xfe61;
    public static final int dOE_COMMISSION_AB = 0xfe62;
    public static final int iOE_ALLOC_OTHER_FEES_TYPE = 0x6f3;
    /**
     * Fee types 0–3 are the values listed for iOE_ALLOC_OTHER_FEES_TYPE (0x6f3). The rate key
     * 0x6f4 follows it.
     */
    public static final int ALLOC_OTHER_FEES_TYPE_FLAT = 0;
    public static final int ALLOC_OTHER_FEES_TYPE_CPS = 1;
    public static final int ALLOC_OTHER_FEES_TYPE_BPS = 2;
    public static final int ALLOC_OTHER_FEES_TYPE_PERCENT = 3;
    public static final int dOE_ALLOC_OTHER_FEES_RATE = 0x6f4;
    public static final int szOE_STATUS = 0xff2d;
    public static final int iOE_ACTION_FLAG = 0xff35;
    /**
     * Action flags are distinct powers of two, so they combine with | and are tested with &. For
     * example, CONFIRM | SHOW_TOTALS = 1 | 4 = 5, and (5 & OE_ACTION_FLAG_AUTO_REF_ID) == 0. Any
     * new flag must be an unused power of two; the next free one is 32.
     */
    public static final int OE_ACTION_FLAG_CONFIRM = 1;
    public static final int OE_ACTION_FLAG_AUTO_REF_ID = 2;
    public static final int OE_ACTION_FLAG_SHOW_TOTALS = 4;
    public static final int OE_ACTION_FLAG_MANAGE_TOGETHER = 8;
    public static final int OE_ACTION_FLAG_USE_EXCHANGE_ROUNDING = 16;

    public static final int dOE_LONGSIDE_STOCK_VALUE = 0xff57;
    public static final int dOE_SHORTSIDE_STOCK_VALUE = 0xff58;
    public static final int dOE_NET_MARKET_VALUE = 0xff86;
    public static final int iOE_OPTIONS_CONTRACTS = 0xff59;
    public static final int dOE_OPTIONS_VALUE = 0xff5a;
    public static final int dOE_PORTFOLIO_VALUE = 0xff5b;
    public static final int dOE_PORTFOLIO_LONG_VALUE = 0xff5c;
    public static final int dOE_PORTFOLIO_SHORT_VALUE = 0xff5d;
    public static final int dOE_TOTAL_PROFIT_LOSS_DAY = 0xff5e;
    public static final int dOE_ACCOUNT_VALUE = 0xff5f;
    public static final int iOE_EQUITIES_POSITION = 0xff60;
    public static final int iOE_LINK_VALUE = 0xff61;

    public static final int iOE_CARRY_CONTRACTS = 0xff62;
    public static final int dOE_VALUE = 0xff65;

    public static final int bOE_BROKER_STRAT = 0x1b5;
    public static final int szOE_BASKET_ACTION = 0xff66;
    public static final int szOE_WAVE_VALUE = 0xd7;

    public static final int szOE_STRATEGY_CODE = 0x21d;
    public static final int szOE_BASKET_NAME = 0x21e;
    public static final int szOE_BASKET_ORDERID = 0x21f;

    public static final int iOE_LONGSIDE_CARRY_POSITION = 0xff67;
    public static final int iOE_SHORTSIDE_CARRY_POSITION = 0xff68;
    public static final int iOE_SOLDSIDE_CARRY_POSITION = 0xff89;
    public static final int iOE_LONGSIDE_POSITION_DAY = 0xff69;
    public static final int iOE_SHORTSIDE_POSITION_DAY = 0xff6a;
    public static final int iOE_SOLDSIDE_POSITION_DAY = 0xff6b;
    public static final int iOE_LONGSIDE_POSITION = 0xff6c;
    public static final int iOE_SHORTSIDE_POSITION = 0xff6d;
    public static final int dOE_LONGSIDE_EXPOSURE = 0xff6e;
    public static final int dOE_SHORTSIDE_EXPOSURE = 0xff6f;
    public static final int dOE_EXPOSURE = 0xff70;
    public static final int dOE_UNREAL_LONGSIDE_PL_DAY = 0xff71;
    public static final int dOE_UNREAL_SHORTSIDE_PL_DAY = 0xff72;
    public static final int dOE_REAL_LONGSIDE_PL = 0xff73;
    public static final int dOE_REAL_SHORTSIDE_PL = 0xff74;
    public static final int dOE_LAST = 0xff75;
    public static final int dOE_BID = 0xff76;
    public static final int dOE_ASK = 0xff77;
    public static final int dOE_MID = 0xff9c;
    public static final int dOE_PCLOSE = 0xff9d;
    public static final int dOE_LASTPLUS = 0xffac;
    public static final int dOE_LONGSIDE_PL = 0xff78;
    public static final int dOE_SHORTSIDE_PL = 0xff79;
    public static final int sOE_TREND = 0xff7a;
    public static final int sOE_TREND_PLUS_MINUS = 0xffae;
    public static final int OE_SYMBOL_TREND = 0xff7c;
    public static final int OE_PROFIT_LOSS_DAY_TREND = 0xff7d;
    public static final int dOE_SHORTSIDE_PRICE_AVE = 0xff7e;
    public static final int dOE_LONGSIDE_PRICE_AVE = 0xff7f;
    public static final int szOE_SECURITY_DESCRIPTION = 0xff84;
    public static final int dOE_CURRENCY_LAST = 0xff80;
    public static final int dOE_CURRENCY_BID = 0xff81;
    public static final int dOE_CURRENCY_ASK = 0xff82;
    public static final int dOE_CURRENCY_MID = 0xff9e;
    public static final int dOE_CURRENCY_PCLOSE = 0xff9f;
    public static final int dOE_CURRENCY_LASTPLUS = 0xffad;
    public static final int dOE_CURRENCY_MARKET_VALUE = 0xfe10;
    public static final int dOE_CURRENCY_ENTRY_PRICE = 0xff93;
    public static final int dOE_CURRENCY_EXIT_PRICE = 0xff94;
    public static final int dOE_CURRENCY_AVERAGE_PRICE = 0xff95;
    public static final int dOE_CURRENCY_PROFIT_LOSS_DAY = 0xfe25;
    public static final int dOE_CURRENCY_PROFIT_LOSS = 0xfe26;
    public static final int dOE_CURRENCY_COST_PROCEEDS = 0xfe28;
    public static final int dOE_CURRENCY_NET_PRICE = 0xfe29;
    public static final int dOE_CURRENCY_NET_MONEY = 0xfe2a;
    public static final int dOE_CURRENCY_UNREAL_PL_DAY = 0xfe2b;
    public static final int dOE_CURRENCY_UNREAL_PL = 0xfe2c;

    public static final int dOE_CURRENCY_OPTIONS_VALUE = 0xfe2d;
    public static final int dOE_CURRENCY_PORTFOLIO_LONG_VALUE = 0xfe2e;
    public static final int dOE_CURRENCY_PORTFOLIO_SHORT_VALUE = 0xfe2f;
    public static final int dOE_CURRENCY_PORTFOLIO_VALUE = 0xfe30;
    public static final int dOE_CURRENCY_STOCK_VALUE = 0xfe31;
    public static final int dOE_CURRENCY_LONGSIDE_STOCK_VALUE = 0xfe32;
    public static final int dOE_CURRENCY_SHORTSIDE_STOCK_VALUE = 0xfe33;
    public static final int dOE_CURRENCY_TOTAL_PROFIT_LOSS_DAY = 0xfe34;
    public static final int dOE_CURRENCY_CAPITAL = 0xfe36;
    public static final int dOE_CURRENCY_SHORT_MARKET_VALUE = 0xfe3c;
    public static final int dOE_CURRENCY_LONG_MARKET_VALUE = 0xfe3d;
    /**
     * 0xf124 and 0xfd14 lie outside the 0xfe block around them. Grouping here follows the names,
     * not the numbers.
     */
    public static final int dOE_TARGET_PERCENT_COMPLETED_VALUE = 0xf124;
    public static final int dOE_TARGET_PERCENT_COMPLETED_VALUE_FX = 0xfd14;
    public static final int dOE_CURRENCY_TARGET_COMPLETED_VALUE = 0xfe3e;
    public static final int dOE_CURRENCY_TARGET_TOTAL_VALUE = 0xfe3f;
    public static final int dOE_CURRENCY_TOTAL_COST = 0xfe40;
    public static final int dOE_CURRENCY_SYM_NET = 0xfe41;
    public static final int dOE_CURRENCY_TARGET_LEAVES_VALUE = 0xfe42;
    public static final int dOE_TIME = 0xfe43;
    public static final int dOE_GMT_TIME = 0xfe44;
    public static final int dOE_GMT_ENTRY_TIME = 0xfe45;
    public static final int dOE_GMT_PENDING_ENTRY_TIME = 0xfe46;
    public static final int dOE_GMT_EXIT_TIME = 0xfe47;
    public static final int dOE_GMT_START_TIME = 0xfe48;
    public static final int bOE_CLICK_TRADING = 0xfe4d;
    public static final int dOE_ORDER_TYPE = 0xfe4e;
    public static final int dOE_TIME_DATE = 0xfe4f;
    public static final int dOE_AUM = 0xf127;
    public static final int dOE_EXCHANGE_DESCRIPTION = 0xf128;
    public static final int iOE_DISCRETION_OFFSET_OPERATOR = 0xf129;
    public static final int iOE_DISCRETION_QUANT_OPERATOR = 0xf12a;
    public static final int iOE_MAX_FLOOR_OPERATOR = 0xf12b;
    public static final int iOE_MIN_SHARES_OPERATOR = 0xf12c;
//Custom order entry
   public final static int iOE_PEG_DIFFERENCE_OPERATOR = 61741;
   public final static int iOE_SHARES_OPERATOR         = 61742;
   public final static int bOE_NOTIONAL_AMOUNT_FLAG    = 61743;

   public final static int szOE_OEACTION_SHORT_LOCATED_TEXT     = 61744;
   public final static int szOE_OEACTION_SHORT_OVERRIDE_PERSON  = 61745;

    
   public final static int iOE_AUM_ACCOUNT                      = 61746;
   public final static int dOE_NOTIONAL_AMOUNT                  = 61747;
   public final static int szOE_NOTIONAL_CURRENCY               = 61748;
   public final static int szOE_NOTIONAL_CALCULATION            = 61749;
   public final static int szOE_NOTIONAL_ROUNDING               = 61750;

   public final static int szOE_PRICE_TYPE                      = 61751;
   public final static int szOE_STOP_PRICE_TYPE                 = 61752;
   public final static int szOE_DISC_OFFSET_TYPE                = 61753;

   public final static int iOE_TICK_INC_OPERATOR_PRICE          = 61754;
   public final static int iOE_TICK_INC_SIZE_PRICE              = 61755;
   public final static int iOE_TICK_INC_OPERATOR_STOP_PRICE     = 61756;
   public final static int iOE_TICK_INC_SIZE_STOP_PRICE         = 61757;
   public final static int iOE_TICK_INC_OPERATOR_DISC_OFFSET    = 61758;
   public final static int iOE_TICK_INC_SIZE_DISC_OFFSET        = 61759;

   public final static int bOE_MULTI_ORDER_FLAG      = 61761;
   public final static int dOE_TRADE_GMV             = 65104;
   public final static int dOE_TRADE_NMV             = 65105;
   public final static int dOE_PENDING_GMV           = 65106;
   public final static int dOE_PENDING_NMV           = 65107;

   public final static int oOE_MOUSE_EVENT           = 61733;
   public final static int szOE_OCC_SYMBOL           = 61734;

   public final static int dOE_AVE_PROFIT             = 65077;
   public final static int sOE_PEG_TYPE               = 65411;
   public final static int dOE_ADJUST_PL              = 65413;
   public final static int dOE_SOLDSIDE_EXIT_PRICE    = 65415;
   public final static int dOE_SOLDSIDE_ENTRY_PRICE   = 65416;
   public final static int dOE_COVERED_EXIT_PRICE     = 65421;
   public final static int dOE_COVERED_ENTRY_PRICE    = 65418;
   public final static int iOE_COVERED_POSITION_DAY   = 65419;
   public final static int iOE_COVERED_CARRY_POSITION = 65420;
   public final static int dOE_MONTH_P_AND_L          = 65422;
   public final static int dOE_LONGSIDE_MARKET_VALUE  = 65423;
   public final static int dOE_SHORTSIDE_MARKET_VALUE = 65424;
   public final static int dOE_MARKET_VALUE           = 65425;
   public final static int dOE_GROSS_EXPOSURE         = 65426;
   public final static int dOE_PERCENTAGE_OF_ASSETS   = 65041;
   public final static int dOE_PERCENTAGE_OF_ASSETS_NET = 65042;
   public final static int dOE_PERCENTAGE_OF_ASSETS_GROSS = 65043;
   public final static int dOE_MARKET_VALUE_GROSS     = 65044;
   public final static int dOE_LONGSIDE_FEES          = 65430;
   public final static int dOE_SHORTSIDE_FEES         = 65431;
   public final static int dOE_SOLDSIDE_FEES          = 65432;
   public final static int dOE_COVERSIDE_FEES         = 65433;
   public final static int iOE_STOP_PRICE_ID          = 65434;
   public final static int iOE_PRICE_EDIT_ID          = 65262;
   public final static int iOE_PRICE_EDIT_VALUE       = 65263;
   public final static int szMLS_LEGGED_ALERT         = 65264;
   public final static int iOE_ROUTER_ERROR_TYPE      = 65435;
   /**
    * Router error codes run 1 to 7, and no name in this group has the value 0.
    */
   public final static int OE_ROUTER_ERROR_TIMEOUT              =   1;
   public final static int OE_FRAMEWORK_SERVICE_UNAVAIL         =   2;
   public final static int OE_ROUTER_UNABLE_TO_ROUTE_MESSAGE    =   3;
   public final static int OE_ROUTER_UNABLE_TO_ROUTE_ORDER      =   4;
   public final static int OE_ROUTER_ERROR_INCOMPLETE_RESPONSE  =   5;
   public final static int OE_ROUTER_ERROR_EPIC_FAIL            =   6;
   public final static int OE_ROUTER_ERROR_QUERY_FAILED         =   7;

   public final static int iOE_ROUTER_ERROR_REQUEST_ID          = 61731;
   public final static int iOE_SERVICE_ERROR_TYPE               = 20504;
   
   public final static int dOE_MANAGED_ASSETS         = 65446;
   public final static int dOE_BASIS_POINTS           = 894;
   public final static int dOE_CBID                   = 65449;
   public final static int dOE_CASK                   = 65450;
   public final static int dOE_CMID                   = 65451;

   public final static int dOE_NET_EXPOSURE_PERCENT   = 65028;
   public final static int dOE_GROSS_EXPOSURE_PERCENT = 65029;
   public final static int dOE_INITIAL_ALLOCATION_PERCENT_NORMALIZED = 61737;
   public final static int dOE_INITIAL_ALLOCATION_PERCENT = 65030;
   public final static int dOE_INITIAL_MKT_VALUE      = 65031;
   public final static int iOE_INITIAL_SHARES         = 65032;
   public final static int iOE_ENDING_ALLOCATION_PERCENT = 65033;
   public final static int dOE_ENDING_MKT_VALUE       = 65034;
   public final static int dOE_MOD_ENDING_MKT_VALUE     = 65037;
   public final static int iOE_ENDING_SHARES          = 65035;
   public final static int iOE_DELTA_SHARES           = 65036;
   public final static int iOE_TARGET_SIDE            = 61738;
   public final static int dOE_CURRENCY_DIFFERENCE_PRICE = 61760;

   public final static int   szOE_POSITION_VALIDATION_INFO       = 1789;
   public final static int   OE_POS_VALIDATION_REQ               = 1796;
   public final static int   bOE_ALLOW_SOFT_REJECT               = 1797;
   public final static int   bOE_ORDER_IS_BETA                   = 1638;
   public final static int   szOE_ROLLUP_VALUE                   = 1673;
   public final static int   szOE_ASSET_TYPE                     = 1756;
   public final static int   szOE_KAFKA_KEY                      = 1775;
   public final static int   lOE_ORDER_ID                        = 1793;
   public final static int iOE_ENCRYPT              = 65311;
   public final static int OE_DO_ENCRYPT            = 1;

   /**
    * These four are consecutive ids 1 to 4, not bit masks, so they must not be combined with |:
    * OEA_DEST_FLAG_ID | OEA_DEST2_FLAG_ID is 3, the same as OEA_DEST3_FLAG_ID.
    */
   public final static int OEA_DEST_FLAG_ID            =  1;
   public final static int OEA_DEST2_FLAG_ID            =  2;
   public final static int OEA_DEST3_FLAG_ID            =  3;
   public final static int OEA_DEST4_FLAG_ID            =  4;
   /**
    * Each mask from here on is a single bit, combined with | and tested with &. Masks can only be
    * mixed within one group, because the groups reuse the same bits: OEA_DEST_DOMM, OEA_DEST2_PNP
    * and OEA_DEST3_BUYWRITE are all 0x1.
    */
   public final static int OEA_DEST_DOMM            =  0x0001;

   public final static int OEA_DEST_LIST            =  0x0002;
   public final static int OEA_DEST_OTC             =  0X0004;
   public final static int OEA_DEST_MKT             =  0x0008;
   public final static int OEA_DEST_LMT             =  0x0010;
   public final static int OEA_DEST_AFTERHOURS        =  0x0020;
   public final static int OEA_DEST_STOP             =  0x0040;
   public final static int OEA_DEST_GTC             =  0x0080;
   public final static int OEA_DEST_FOK             =  0x0100;
   public final static int OEA_DEST_GTD             =  0x0200;
   public final static int OEA_DEST_RESERVE         =  0x0400;
   public final static int OEA_DEST_GTT             =  0x0800;
   public final static int OEA_DEST_PEG             =  0x1000;
   public final static int OEA_DEST_NX              =  0x2000;
   public final static int OEA_DEST_DAYPLUS         =  0x4000;
   public final static int OEA_DEST_DESCRET         =  0x8000;
   public final static int OEA_DEST_HIDDEN          =  0x10000;
   public final static int OEA_DEST_OPG             =  0x20000;
   public final static int OEA_DEST_IOC             =  0x40000;
   public final static int OEA_DEST_STOP_LMT        =  0x80000;
   public final static int OEA_DEST_MOC             =  0x100000;
   public final static int OEA_DEST_PEGBEST         =  0x200000;
   public final static int OEA_DEST_PEGLAST         =  0x400000;
   public final static int OEA_DEST_PEGMRKT         =  0x800000;
   public final static int OEA_DEST_PEGMID          =  0x1000000;
   public final static int OEA_DEST_PEGOPEN         =  0x2000000;
   public final static int OEA_DEST_PEGPRIM         =  0x4000000;
   public final static int OEA_DEST_PEGWINPEG       =  0x8000000;
   public final static int OEA_DEST_SUBDEST       =  0x10000000;
   public final static int OEA_DEST_MINQTY         =  0x20000000;
   /**
    * 0x40000000 is bit 30, the highest single bit that still leaves an int positive.
    */
   public final static int OEA_DEST_DISPLAY         =  0x40000000;


   public final static int OEA_DEST2_PNP             =  0X1;
   public final static int OEA_DEST2_DISC_DISPLAY    =  0X2;
   public final static int OEA_DEST2_DISC_MARKET     =  0X4;
   public final static int OEA_DEST2_DISC_PRIMARY    =  0X8;
   public final static int OEA_DEST2_DISC_LOCAL      =  0X10;
   public final static int OEA_DEST2_DISC_MIDPOINT   =  0X20;
   public final static int OEA_DEST2_DISC_LAST       =  0X40;
   public final static int OEA_DEST2_DISC_BEST       =  0X80;
   public final static int OEA_DEST2_NOW             =  0X100;
   public final static int OEA_DEST2_DNI             =  0X200;
   public final static int OEA_DEST2_DNR             =  0X400;
   public final static int OEA_DEST2_DISC_OFFSET     =  0X800;

   public final static int OEA_DEST2_LMT_SWEEP       = 0X4000;
   public final static int OEA_DEST2_LMT_RX          = 0X8000;
   public final static int OEA_DEST2_LMT_EX          = 0X10000;
   public final static int OEA_DEST2_LMT_LMT         = 0X20000;
   public final static int OEA_DEST2_FUNARI          = 0X40000;
   public final static int OEA_DEST2_XRP             = 0X80000;
   public final static int OEA_DEST2_PROACTIVE       = 0X100000;
   public final static int OEA_DEST2_DISP_RANGE      = 0X200000;
   public final static int OEA_DEST2_LOB             = 0X400000;
   public final static int OEA_DEST2_PRIORITY        = 0X800000;
   
   public final static int OEA_DEST2_TRADESESSIONS   = 0X1000000;
   public final static int OEA_DEST2_GTX             = 0X2000000;
   public final static int OEA_DEST2_LOC             = 0X4000000;
   public final static int OEA_DEST2_OPTIONS         = 0X10000000;

   public final static int OEA_DEST2_REQ_SHORT_LOC   = 0X20000000;
   public final static int OEA_DEST2_FUTURES         = 0X40000000;
   /**
    * 0x80000000 is the sign bit of a Java int, so this constant is negative (-2147483648,
    * Integer.MIN_VALUE). Test it with (flags & OEA_DEST2_MULTILEG_OPTIONS) != 0. A check such as
    * (flags & mask) > 0 is never true for this bit. Widening a word that holds it to long
    * sign-extends it and sets all upper 32 bits unless masked with 0xFFFFFFFFL.
    */
   public final static int OEA_DEST2_MULTILEG_OPTIONS = 0x80000000;
   
   public final static int OEA_DEST3_BUYWRITE                  =  0X1;
   public final static int OEA_DEST3_PRIMARY_SESSION           =  0X2;
   public final static int OEA_DEST3_ALL_SESSION               =  0X4;
   public final static int OEA_DEST3_REGULAR_SESSION           =  0X8;
   public final static int OEA_DEST3_POST_SESSION              =  0X10;
   public final static int OEA_DEST3_PREOPEN_SESSION           =  0X20;
   public final static int OEA_DEST3_PAIRS_SINGLE              =  0X40;
   public final static int OEA_DEST3_PAIRS_MULTI               =  0X80;
   /**
    * Two-bit mask, 0x40 | 0x80 = 0xC0 (192). (flags & OEA_DEST3_HAS_PAIRS) != 0 is true when
    * either pairs bit is set. Comparing the masked result to OEA_DEST3_HAS_PAIRS instead requires
    * both bits.
    */
   public final static int OEA_DEST3_HAS_PAIRS                 =  OEA_DEST3_PAIRS_SINGLE | OEA_DEST3_PAIRS_MULTI;
   public final static int OEA_DEST3_PAIRS_TRUE_CXLREPL        =  0X100;
   public final static int OEA_DEST3_FAK                       =  0X200;
   public final static int OEA_DEST3_FUTURE_CALENDAR_SPREADS   =  0X400;
   public final static int OEA_DEST3_FUTURE_MULTILEG_SPREADS   =  0X400;
   public final static int OEA_DEST3_CALENDAR_CXL_REPLACE      =  0X800;
   public final static int OEA_DEST3_COMPLEX_OPTION_CXL_REPLACE=  0X1000;
   public final static int OEA_DEST3_GTD_ONLY                  =  0X2000;
   public final static int OEA_DEST3_MLM_LIMIT                 =  0X4000;
   public final static int OEA_DEST3_STRICT_LIMIT              =  0X8000;
   public final static int OEA_DEST3_INTERCOM_SPREAD           =  0X10000;
   public final static int OEA_DEST3_OPTION_SPREADS            =  0X20000;
   public final static int OEA_DEST3_ALLOW_MOBILE              =  0X40000;
   public final static int OEA_DEST3_MIFID2                    =  0X80000;
   public final static int OEA_DEST3_WHEEL                     =  0X100000;
   public final static int OEA_DEST3_FX_LIMIT                  =  0X200000;
   public final static int OEA_DEST3_FX_MARKET                 =  0X400000;
   public final static int OEA_DEST3_BASEMETAL                 =  0X800000;
   
   /**
    * Zero is named NONE, so an int left at its default reads as OE_DT_NONE.
    */
   public final static int OE_DT_NONE       =   0;
   public final static int OE_DT_UPSTAIRS   =   1;
   public final static int OE_DT_FLOOR      =   2;
   public final static int OE_DT_ECN        =   3;
   public final static int OE_DT_OTHER      =   4;
   public final static int OE_DT_VIEWABLE   =   7;
   public final static int OE_DT_DARKPOOL   =   8;
   public final static int OE_DT_ALGO       =   9;
 
    /**
     * Each id in these blocks is a base plus an offset, so this block is 260 through 269. They are
     * still compile-time constants, copied into calling classes when those compile. Changing a
     * base here has no effect on callers that are already compiled until they are rebuilt.
     */
    public final static int szOE_16CUSTOM_MSG_00 = 260;
    public final static int szOE_16CUSTOM_MSG_01 = szOE_16CUSTOM_MSG_00 + 1;
    public final static int szOE_16CUSTOM_MSG_02 = szOE_16CUSTOM_MSG_00 + 2;
    public final static int szOE_16CUSTOM_MSG_03 = szOE_16CUSTOM_MSG_00 + 3;
    public final static int szOE_16CUSTOM_MSG_04 = szOE_16CUSTOM_MSG_00 + 4;
    public final static int szOE_16CUSTOM_MSG_05 = szOE_16CUSTOM_MSG_00 + 5;
    public final static int szOE_16CUSTOM_MSG_06 = szOE_16CUSTOM_MSG_00 + 6;
    public final static int szOE_16CUSTOM_MSG_07 = szOE_16CUSTOM_MSG_00 + 7;
    public final static int szOE_16CUSTOM_MSG_08 = szOE_16CUSTOM_MSG_00 + 8;
    public final static int szOE_16CUSTOM_MSG_09 = szOE_16CUSTOM_MSG_00 + 9;

    /**
     * Base 270, so this block is 270 through 279.
     */
    public final static int szOE_32CUSTOM_MSG_10 = 270;
    public final static int szOE_32CUSTOM_MSG_11 = szOE_32CUSTOM_MSG_10 + 1;
    public final static int szOE_32CUSTOM_MSG_12 = szOE_32CUSTOM_MSG_10 + 2;
    public final static int szOE_32CUSTOM_MSG_13 = szOE_32CUSTOM_MSG_10 + 3;
    public final static int szOE_32CUSTOM_MSG_14 = szOE_32CUSTOM_MSG_10 + 4;
    public final static int szOE_32CUSTOM_MSG_15 = szOE_32CUSTOM_MSG_10 + 5;
    public final static int szOE_32CUSTOM_MSG_16 = szOE_32CUSTOM_MSG_10 + 6;
    public final static int szOE_32CUSTOM_MSG_17 = szOE_32CUSTOM_MSG_10 + 7;
    public final static int szOE_32CUSTOM_MSG_18 = szOE_32CUSTOM_MSG_10 + 8;
    public final static int szOE_32CUSTOM_MSG_19 = szOE_32CUSTOM_MSG_10 + 9;

    /**
     * Base 280, so this block is 280 through 284.
     */
    public final static int szOE_64CUSTOM_MSG_20 = 280;
    public final static int szOE_64CUSTOM_MSG_21 = szOE_64CUSTOM_MSG_20 + 1;
    public final static int szOE_64CUSTOM_MSG_22 = szOE_64CUSTOM_MSG_20 + 2;
    public final static int szOE_64CUSTOM_MSG_23 = szOE_64CUSTOM_MSG_20 + 3;
    public final static int szOE_64CUSTOM_MSG_24 = szOE_64CUSTOM_MSG_20 + 4;

    /**
     * Base 285, so this block is 285 and 286.
     */
    public final static int szOE_128CUSTOM_MSG_25 = 285;
    public final static int szOE_128CUSTOM_MSG_26 = szOE_128CUSTOM_MSG_25 + 1;

    /**
     * Base 287, so this block is 287 through 289.
     */
    public final static int szOE_CUSTOM_MSG_27 = 287;    
    public final static int szOE_CUSTOM_MSG_28 = szOE_CUSTOM_MSG_27 + 1;
    public final static int szOE_CUSTOM_MSG_29 = szOE_CUSTOM_MSG_27 + 2;

    /**
     * Base 290, so this block is 290 through 299.
     */
    public final static int szOE_CUSTOM_MSG_30 = 290;
    public final static int szOE_CUSTOM_MSG_31 = szOE_CUSTOM_MSG_30 + 1;
    public final static int szOE_CUSTOM_MSG_32 = szOE_CUSTOM_MSG_30 + 2;
    public final static int szOE_CUSTOM_MSG_33 = szOE_CUSTOM_MSG_30 + 3;
    public final static int szOE_CUSTOM_MSG_34= szOE_CUSTOM_MSG_30 + 4;
    public final static int szOE_CUSTOM_MSG_35= szOE_CUSTOM_MSG_30 + 5;
    public final static int szOE_CUSTOM_MSG_36= szOE_CUSTOM_MSG_30 + 6;
    public final static int szOE_CUSTOM_MSG_37= szOE_CUSTOM_MSG_30 + 7;
    public final static int szOE_CUSTOM_MSG_38= szOE_CUSTOM_MSG_30 + 8;
    public final static int szOE_CUSTOM_MSG_39= szOE_CUSTOM_MSG_30 + 9;

    /**
     * Every custom message field id above, 260 through 299.
     */
    public final static int[] customMsgArray = IntStream.rangeClosed(szOE_16CUSTOM_MSG_00, szOE_CUSTOM_MSG_39).toArray();

    /**
     * The custom FIX field ids that the parameters of the older (extra info) algos travel in, as
     * OEDestinationExtraInfoEntry maps their ex-destination tags: 352 through 361, 401 through
     * 429 and 1400 through 1409.
     */
    public final static int[] legacyAlgoFieldsArray = IntStream.concat(
            IntStream.concat(IntStream.rangeClosed(352, 361), IntStream.rangeClosed(401, 429)),
            IntStream.rangeClosed(1400, 1409)).toArray();

    public final static int szOE_URGENCY = 277;
    public final static int szOE_TRADE_RATIONALE            = 1666;
    public final static int szOE_REASON_CODE                = 1669;
    public final static int szOE_USER_STRATEGY              = 1668;
    public final static int szOE_MANAGER                    = 1667;
    public final static int szOE_FUND                       = 1670;
    public final static int szOE_PORTFOLIO_REFID            = 1672;

   public final static int OE_SLICING_PRICE_TYPE                    = 265;
   public final static int OE_SLICING_PRICE_OFFSET                  = 266;
   public final static int OE_SLICING_MAX_SHARES_PER_ORDER          = 267;
   public final static int OE_SLICING_MIN_SHARES_PER_ORDER          = 268;
   public final static int OE_SLICING_MAX_DELAY_SECONDS             = 269;
   public final static int OE_SLICING_MAX_PRICE                     = 270;
   public final static int OE_SLICING_MIN_PRICE                     = 271;
   public final static int OE_SLICING_MAX_SHARES_PER_ORDER_PERCENT  = 272;
   public final static int OE_SLICING_MIN_SHARES_PER_ORDER_PERCENT  = 273;
   public final static int OE_SLICING_MIN_DELAY_SECONDS             = 274;
   public final static int OE_SLICING_MAX_AWAY_FROM_MARKET_SECONDS  = 275;
   public final static int OE_SLICING_AWAY_FROM_MARKET_OFFSET       = 276;

    public final static int OE_SCHEDULED_TIME = 285;
    public final static int IDL_CLIENT_CONNECTION_ID = 277;

   public final static int iOE_REJECT_REASON        = 324;
   /**
    * Reject codes start at 0, so an int left at its default of 0 reads the same as
    * OE_REJECT_BROKER.
    */
   public final static int OE_REJECT_BROKER         =   0;
   public final static int OE_REJECT_SYMBOL         =   1;
   public final static int OE_REJECT_CLOSED         =   2;
   public final static int OE_REJECT_LIMIT          =   3;
   public final static int OE_REJECT_LATE           =   4;
   public final static int OE_REJECT_UNKNOWN        =   5;
   public final static int OE_REJECT_DUPLICATE      =   6;
   public final static int OE_REJECT_VERBAL         =   7;
   public final static int OE_REJECT_STALE          =   8;
   public final static int OE_REJECT_TRADEALONG     =   9;
   public final static int OE_REJECT_INVESTOR       =   10;
   public final static int OE_REJECT_ORDERCHAR      =   11;
   public final static int OE_REJECT_SURVEILLENCE   =   12;

    public final static int OE_DEST_CUSTOMINFO      = 366;
   public final static int szOE_USER_DEF            = 212;

   public final static int szOEA_SERV_EXDEST_CUST_FIX       = 6488;
   /**
    * These are offsets from 6488: V2 is 6671, V3 is 6696, V4 is 6755, and
    * szOE_SERV_DEF_PRIMEBROKER is 6803. Moving the base shifts all of them, and
    * szOE_SERV_FIX_TAGS_V2 below, together.
    */
   public final static int szOEA_SERV_EXDEST_CUST_FIX_V2    = szOEA_SERV_EXDEST_CUST_FIX + 183;
   public final static int szOEA_SERV_EXDEST_CUST_FIX_V3    = szOEA_SERV_EXDEST_CUST_FIX + 208;
   public final static int szOEA_SERV_EXDEST_CUST_FIX_V4    = szOEA_SERV_EXDEST_CUST_FIX + 267;
   public final static int szOE_SERV_DEF_PRIMEBROKER        = szOEA_SERV_EXDEST_CUST_FIX + 315;

    /**
     * 6488 + 188 = 6676, which falls between the V2 (6671) and V3 (6696) ids.
     */
    public final static int szOE_SERV_FIX_TAGS_V2               = szOEA_SERV_EXDEST_CUST_FIX + 188;
   
    public final static int szOEA_SERV_ALLOWS_AUTO_LOCATE = 6789;
    public final static int szOE_SERV_DONT_SHOW_NONE = 1345;
   
    //Algo Child Order
    public static final int iOE_ACO_CHILD_ORDER_STATUS           = 53425;
    public static final int szOE_ACO_CHILD_SYMBOL                = 53426;
    public static final int dOE_ACO_CHILD_QUANTITY               = 53427;
    public static final int dOE_ACO_CHILD_CUMULATIVE_QUANTITY    = 53428;
    public static final int iOE_ACO_CHILD_SIDE                   = 53429;
    public static final int dOE_ACO_CHILD_PRICE                  = 53430;
    public static final int iOE_ACO_CHILD_ORDER_TYPE             = 53431;
    public static final int iOE_ACO_CHILD_TIME_IN_FORCE          = 53432;
    public static final int szOE_ACO_CHILD_PARTICIPANT_NAME      = 53433;
    public static final int dOE_ACO_CHILD_AVERAGE_PRICE          = 53434;
    public static final int iOE_ACO_CHILD_CREATE_TIME            = 53435;
    public static final int iOE_ACO_CHILD_LAST_AMEND_TIME        = 53436;
    public static final int szOE_ACO_CLIENT_ORDER_ID             = 53437;
    public static final int szOE_ACO_PARENT_LIST_ID              = 53438;
    public static final int szOE_ACO_ORIGINAL_CLIENT_ORDER_ID    = 53439;
    public static final int szOE_ACO_TEXT                        = 53440;

    public static final int iOE_ACO_CHILD_ROW_ID                 = 65236;

    public final static int szOE_XMLALGO_FILENAME_LOADED        = 1562;
    public final static int szOE_MLS_LEG_ORDERID               = 1577;
    public final static int szOE_MLS_TARGET_INSTANCE            = 1578;
    public final static int bOE_MLS_SPREAD_CHILD_LEG            = 1602;
    public final static int szOE_MLS_ADMINSERVER               = 1579;
    public final static int szOE_MLS_LEGTYPE                  = 1580;
    public final static int bOE_MLS_REPLACE_ELIGIBLE            = 1581;
    public final static int iOE_MAX_REPLACE_CANCEL_ALLOWED       = 1600;

    //Algo Child Order
    public static final int ACO_CHILD_ORDER_UPDATE                   = 57521;
    public static final int ACO_SUBSCRIBE_BY_ACCOUNT                 = 57522;
    public static final int ACO_UNSUBSCRIBE_BY_ACCOUNT               = 57523;
    public static final int ACO_SUBSCRIBE_BY_ACCOUNT_ACKNOWLEDGE     = 57524;
    public static final int ACO_UNSUBSCRIBE_BY_ACCOUNT_ACKNOWLEDGE   = 57525;
    
    // Select flags
    public final static int OEA_SELECT_FLAG_NONE        =   0;
    public final static int OEA_SELECT_FLAG_REQUIRED      =   1;
    public final static int OEA_SELECT_FLAG_CHANGEABLE   =  2;
    public final static int OEA_SELECT_FLAG_MULTIPLE     =   4;
    public final static int OEA_SELECT_FLAG_DONT_RESEND   = 8;
    public final static int OEA_SELECT_FLAG_HIDDEN       =  16;
    public final static int OEA_SELECT_FLAG_SHOW_ALWAYS    = 32;
    public final static int OEA_SELECT_FLAG_SEND_ALWAYS  =  64;
    public final static int OEA_SELECT_FLAG_SHOW_NOALGO  =  128;
    public final static int OEA_SELECT_FLAG_DEFAULT =       256;   //  Select default one
         
    /**
     * The second set of ids starts 4 above the first (6532 = 6528 + 4). Each set holds TAG, DSC,
     * OPT and TYPE ids in that order.
     */
    public final static int szOEA_SERV_FIX_TAG001   = 6528;
    public final static int szOEA_SERV_FIX_DSC001   = 6529;
    public final static int szOEA_SERV_FIX_OPT001   = 6530;
    public final static int iOEA_SERV_FIX_TYPE01      = 6531;
    public final static int szOEA_SERV_FIX_TAG002   = 6532;
    public final static int szOEA_SERV_FIX_DSC002   = 6533;
    public final static int szOEA_SERV_FIX_OPT002   = 6534;
    public final static int iOEA_SERV_FIX_TYPE02      = 6535;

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

    /**
     * Every field is a static final int constant, so its value is copied into each class that uses
     * it at compile time; a changed value reaches callers only after they are recompiled.
     */
    public static final int iOE_TOTAL_LONGSIDE_POSITION_DAY = 0x6110; // Long Position : Day calculation. used on User Preferences
    public static final int iOE_TOTAL_SOLDSIDE_POSITION_DAY = 0x6111; // Sold Position : day calculation. used on User Preferences
    public static final int iOE_TOTAL_SHORTSIDE_POSITION_DAY = 0x6112; // Short Position : day calculation. used on User Preferences
    public static final int iOE_OPEN_SOLDSIDE_CARRY_POSITION = 0x6113; // Open Sold Position : day calculation -- Open Sold + Short. used on User Preferences
    public static final int dOE_OPENSIDE_FEES = 0x6114; // Current SOD fees for all the open and liquidating orders. used on User Preferences
    public static final int iOES_LONGSIDE_SOD = 0x6115; // SOD Long Position. used on Global Preferences
    public static final int iOES_SOLDSIDE_SOD = 0x6116; // SOD Sold Position. used on Global Preferences
    public static final int iOES_SHORTSIDE_SOD = 0x6117; // SOD Short Position. used on Global Preferences
    /**
     * Decimal 24856 to 24858 are 0x6118 to 0x611a, which continue the 0x611x run above.
     */
    public static final int TASK_EVENT = 24856; // Event triggered for a various actions relating to a Task
    public static final int iTASK_ID = 24857; // NON FIX Task ID
    public static final int szTASK_EVENT_TYPE = 24858; // Type of event relating to a Task
    public static final int iOE_EXPOSED_NET_QUANTITY = 0xfffc; // users exposed net quantity (signed)
    // OLS (Remote Persistent Order Cache) messages
    public static final int OLS_LATEST_ORDER_DATA = 0x6200; // Query for Order's latest data
    public static final int FRAMEWORK_SERVICE_REQUEST_COMPLETE = 0x6201; // Service responder IMA internal message
    public static final int iOE_ORIGINAL_MSG_ID = 0x6202; // OMs message ID of original routed message this message is being responded for.
    public static final int OBS_ORDER_REPLAY = 0x6203; // Replays orders from data cache
    public static final int HIST_TH_ROLL = 0x6204; // Rolls TH to hist db
    public static final int OLS_ORDER_STATS = 0x6205; // Broadcast from OLS with order
    public static final int OLS_CLEAR_CACHE = 0x6206; // Broadcast to clear cache removing all Orders and statistics
    // Used for Witness failover mechanism
    public static final int WITNESS_PEER_LOCK_AQUIRED = 0x1; //Initial acquirement of lock from db.
    public static final int WITNESS_PEER_LOCK_ESTABLISHING = 0x2; // Atomic lock insert or update of lock, no guarantee lock was obtained.
    public static final int WITNESS_PEER_LOCK_ESTABLISHED = 0x3; // Peer successfully obtained the lock and has confirmed through retry proceedure.
    public static final int WITNESS_PEER_ACTIVE = 0x4; // Having initiated successful atomic lock insert peer has now become active
    public static final int WITNESS_PEER_PASSIVE = 0x5; // Peer is in passive-secondary state send slave updates through
    public static final int WITNESS_PEER_DISCOVERY = 0x6; // Established peer is discovering peer state from other connected peers.
    public static final int WITNESS_PEER_PAUSED = 0x7; // Suspended by external command
    public static final int WITNESS_PEER_STOPPED = 0x8; // Stopped due to internal error
    public static final int WITNESS_PEER_SERVICES_UNAVAILABLE = 0x9; // Required services not available
    // used to indicate the current active witness
    public static final int WITNESS_ACTIVE_SERVICE = 0x6905;
    public static final int WITNESS_LOCK_CONFIRMED = 0x6907; // witness lock confirmed
    public static final int WITNESS_LOCK_ID = 0x6908; // witness lock id
    // used to broadcast Witness IMA current state
    public static final int WITNESS_STATE_UNKNOWN = 0x6900;
    public static final int WITNESS_ACTIVE = 0x6901;
    public static final int WITNESS_FORCED_ACTIVE = 0x6902;
    public static final int WITNESS_QUERY_PEER_STATE = 0x6903; // queries witnesspeer for peer state
    public static final int WITNESS_QUERY_LOCK = 0x6904; // queries witnesspeer for lock state
    public static final int WITNESS_CONFIRM_LOCK = 0x6906; // queries witnesspeer to confirm lock validity.
    // pending order submission options to override OMs defaults
    public static final int PENDING_MOD_BASKET_ONLY = 0x0001; // pending order will not have any legs
    public static final int PENDING_MOD_SUPPRESS_LEGS = 0x0002; // pending order will not add legs to basket
    public static final int PENDING_MOD_SUPPRESS_BASKET = 0x0004; // do not create a pending order unless basket is containing it
    public static final int PENDING_MOD_SUPPRESS_PARENT = 0x0008; // do not allow pending order to attach itself to basket
    public static final int PENDING_MOD_REVIEWED_ONLY = 0x0010; // only include NOE orders that have been reviewed (hold/unhold)
    public static final int PENDING_MOD_NON_REVIEWED_ONLY = 0x0020; // only include NOE orders that have NOT been reviewed (hold/unhold)
    public static final int ORDER_MOD_SUPPRESS_NOE = 0x0040; // Suppress No Execution Orders in results returned from TO server
    public static final int ORDER_MOD_MLS_CHILDORDERS = 0x0080; // Include MLS Participant Orders to top level order Query
    public static final int ORDER_MOD_MLS_ONLY_CHILDORDERS = 0x0100; // Included MLS Participant orders only to top level order query
    public static final int ORDER_MOD_INCLUDE_EXCHANGE_SYMBOL_CREATE = 0x0200; // include orders created via create exchange symbol.
    // pending order messages
    public static final int PENDING_ORDER = 0x6926; // pending order
    public static final int PENDING_ORDER_QUERY = 0x6927; // query from client for pending orders
    public static final int PENDING_ORDER_QUERY_START = 0x6928; // notification to client that query has started
    public static final int PENDING_ORDER_QUERY_COMPLETE = 0x6929; // notification to client that query has completed
    public static final int PENDING_ORDER_QUERY_REMOVE = 0x692a; // used to clear a particular query
    public static final int PENDING_QUERY_CLEAR = 0x692b; // client requested clear of queries
    public static final int PENDING_QUERY_CHECK = 0x692c; // status inquiry on query
    public static final int iPENDING_QUERY_ID = 0x692d; // identifier of query
    public static final int bPENDING_QUERY_NOT_FOUND = 0x692e; // matching query not found
    public static final int PENDING_ORDER_REMOVE = 0x692f; // removing pending order from server
    public static final int PENDING_ORDER_DELTA = 0x6930;
    public static final int iQUERY_MODIFIER = 0x6931;
    // targets for pending order types -- used to indicate where data should be routed
    public static final int PENDING_TARGET_PENDING = 0x1; // send pending order appears on page 1--old behavior
    public static final int PENDING_TARGET_SUMMARY = 0x2; // only send to summary page--for splits and other apps that will never pull page 1
    public static final int PENDING_TARGET_CXL_REJECT = 0x4; // for cxl/replace rejects
    public static final int ORDER_TARGET_ALL_ORDERS = 0x8; // for orders that should display on both summary and page 1
    // pending order summary messages
    public static final int PENDING_SUMMARY = 0x6932; // pending order summary
    public static final int szMSG_KEY = 0x6933; // unsigned int unique key for this message
    public static final int PENDING_SUMMARY_REMOVE = 0x6934; // removed pending summary
    public static final int iPENDING_SHARES_SHORT = 0x6935; // summary short shares
    public static final int iPENDING_SHARES_SELL = 0x6936; // summary sell shares
    public static final int iPENDING_SHARES_BUY = 0x6937; // summary buy shares
    // pending order query messages
    public static final int iQUERY_GOOD = 0x6938; // client query was successful
    public static final int iQUERY_BAD = 0x6939; // client query was unsuccessful based on server can't handle query
    // Pending order request messages
    public static final int PENDING_ORDER_REQUEST = 0x6940; // get the current pending orders
    public static final int PENDING_REQUERY = 0x6941; // criteria falls into queryable category--gateway will do data replay
    public static final int PENDING_CLEAR_EXCHANGES = 0x6942; // event ended (batch end) clear pending orders for exchanges
    public static final int iREQUERY_REASON = 0x6943; // indicates reason we are requerying
    /**
     * REQUERY_REASON_ values come from the same 0x694x run as message and field IDs and are
     * interleaved with the SOD fields. For example, REQUERY_REASON_QUERY_LOST at 0x694d follows
     * dDAY_AVG_PRICE at 0x694c.
     */
    public static final int REQUERY_REASON_EXCHANGE_CLEARED = 0x6944; // event cleared exchanges--client should clear and requery
    public static final int REQUERY_REASON_ACCOUNT_RESET = 0x6945; // reset tickets for accounts--client should clear accounts and requery
    public static final int REQUERY_REASON_REGION_DOWN = 0x6946; // region is down--client should clear and requery region data
    public static final int REQUERY_REASON_PORT_NAME_CHANGE = 0x6947; // portfolio name change--client should requery
    public static final int REQUERY_REASON_DATA_CHANGED = 0x6948; // for jelly bag, general causes--client should requery
    public static final int iSOD_SHARES_PENDING = 0x6949; // shares scheduled to execute adjusting for sod/soc
    public static final int iDAY_SHARES_COMPLETE = 0x694a; // completed shares adjusted for sod/soc
    public static final int iDAY_PERCENT_COMPLETE = 0x694b; // percent complete adjusted for sod/soc
    public static final int dDAY_AVG_PRICE = 0x694c; // average price adjusted for sod/soc
    public static final int REQUERY_REASON_QUERY_LOST = 0x694d; // gw lost query proxy must generate completes and send for all query's
    // split Order messages:
    public static final int CREATE_EXCHANGE_SYMBOL = 0x6a26; // create exchange.
    public static final int CREATE_EXCHANGE_SYMBOL_QUERY = 0x6a27; // query from client for create exchange symbol
    public static final int CREATE_EXCHANGE_SYMBOL_QUERY_START = 0x6a28; // notification from server responding to client that query has started.
    public static final int CREATE_EXCHANGE_SYMBOL_QUERY_COMPLETE = 0x6a29; // notification from server responding to client that query has completed.
    public static final int CREATE_EXCHANGE_SYMBOL_QUERY_REMOVE = 0x6a2a;
    public static final int CREATE_EXCHANGE_SYMBOL_QUERY_CLEAR = 0x6a2b;
    public static final int CREATE_EXCHANGE_SYMBOL_QUERY_CHECK = 0x6a2c;
    public static final int CREATE_EXCHANGE_SYMBOL_REMOVE = 0xa92f;
    public static final int EXCHANGE_SYMBOL_CREATE_DELTA = 0x6a30; // notification from server of update/insert of tracked field.
    /**
     * EXCHANGE_SYMBOL_CREATE_DELTA and this constant are both 0x6a30, so a switch can use only one
     * of them as a case label, and a test against either name matches both.
     */
    public static final int CREATE_EXCHANGE_SYMBOL_DELTA = 0x6a30; // notification from server of update/insert of tracked field.
    /**
     * Written in decimal: 27185 is 0x6a31, the value right after the 0x6a30 delta, so check any
     * new create-exchange-symbol ID against it in hex.
     */
    public static final int bOE_IS_CREATE_EXCHANGE_SYMBOL = 27185; // SplitOrder is created as an Exchange Symbol.
    public static final int bOE_NOT_PENDING = 0x520;
    //Calc Request Code
    public static final int SIG_CALCULATE = 0x6026;
    //Calc Request Fields
    public static final int szOE_TARGET_IDSTR = 0xc2;
    public static final int TMS_TARGET_UPDATE = 0x30b; // an Order is being added, cancelled, or updated we need to recalculate price and share information
    public static final int OE_TARGET_MODIFY = 0x158;
    /**
     * TM_ codes count from 0x1 to 0x11 and are not bits. 0x1 | 0x2 gives 0x3, which is already
     * TM_MARKET_DATA, so exactly one code can stand for an update, never a combination.
     */
    public static final int TM_TARGETSHARES = 0x1;
    public static final int TM_ASSIGNMENTS = 0x2;
    public static final int TM_MARKET_DATA = 0x3;
    public static final int TM_CALCULATED_FIELDS = 0x4;
    public static final int TM_NEW_TARGET = 0x5;
    public static final int TM_COMPLETED_TARGET = 0x6;
    public static final int TM_REJECTED_TARGET = 0x7;
    public static final int TM_REPLACED_TARGET = 0x8;
    public static final int TM_CANCELED_TARGET = 0x9;
    public static final int TM_BUSTED_ORDER = 0xa;
    public static final int TM_ASSIGNED_USER = 0xb;
    public static final int TM_UPDATE_TARGETID = 0xc;
    public static final int TM_UPDATE_PORTFOLIO_ID = 0xd;
    public static final int TM_UPDATE_SHORT_LOCATED_TEXT = 0xe;
    public static final int TM_UPDATE_TARGET_OPTION_TEXT = 0xf;
    public static final int TM_UPDATE_USER_DATA_TEXT = 0x10;
    public static final int TM_UPDATE_DARKPOOL = 0x11;
    // for checking compliance ( Max Notional )
    public static final int bOE_COMPLIANCE_CHECKED = 28416;
    public static final int szOE_ORDER_UUID = 28417;
    public static final int iOE_COMPLIANCE_RESULT = 28418;
    public static final int szOE_COMPLIANCE_REASON = 28419;
    public static final int COMPLIANCE_VERIFY_ORDER_REQUEST = 28420;
    public static final int iOE_COMPLIANCE_ORIGINAL_MSGID = 28421;
    public static final int szOE_BASKET_UUID = 28422;
    public static final int iOE_COMPLIANCE_BASKET_COMMAND = 28423;
    /**
     * Start and stop are exclusive values, 0x1 and 0x2, not flags to be combined.
     */
    public static final int OE_COMPLIANCE_BASKET_COMMAND_START = 0x1; // start all orders from the basket
    public static final int OE_COMPLIANCE_BASKET_COMMAND_STOP = 0x2; // stop all orders from the basket
    public static final int bOE_COMPLIANCE_OVERRIDE_FLAG = 28424;
    public static final int szOE_COMPLIANCE_OVERRIDE_UUID = 28425;
    public static final int bOE_COMPLIANCE_PREOVERRIDE = 28432;
    public static final int szOE_COMPLIANCE_ORIGINAL_ORDER_UUID = 28433;
    public static final int TMS_TARGET_ACTION = 0x9000; //When clients accept ( or other events occur ) we need to send a message to the target server
    /**
     * Action codes count from 0x1 to 0xa. The same small numbers recur in other code sets in this
     * class (TMS_CLIENT_BUSY, ALLOC_METHOD_AVGPRICE and TM_TARGETSHARES are all 0x1), so a code
     * means something only together with the message or field it came with.
     */
    public static final int TMS_CLIENT_ACCEPT = 0x1; //Action codes
    public static final int TMS_CLIENT_REJECT = 0x2; // These correspond to TargetManager::tmsAction code in the Tms IMA
    public static final int TMS_CLIENT_IGNORE = 0x3;
    public static final int TMS_TARGET_CANCEL = 0x4;
    public static final int TMS_TARGET_CANCEL_REPLACE = 0x5;
    public static final int TMS_TARGET_UNCANCEL = 0x6;
    public static final int TMS_TARGET_HOLD = 0x7;
    public static final int TMS_TARGET_UNHOLD = 0x8;
    public static final int TMS_TARGET_FORCE_COMPLETE = 0x9;
    public static final int TMS_TARGET_UNACCEPT = 0xa;
    public static final int TMS_TARGET_USERSTATE = 0x9001; //Message ID used to broadcast BUSY and availability of traders to the TMS server
    /**
     * Availability codes count from 0x1 to 0x4 and are not bits, so one message carries one state.
     */
    public static final int TMS_CLIENT_BUSY = 0x1; // availability codes
    public static final int TMS_CLIENT_NOT_BUSY = 0x2;
    public static final int TMS_CLIENT_ON_DESK = 0x3;
    public static final int TMS_CLIENT_OFF_DESK = 0x4;
    public static final int iOE_TARGET_ASSIGNED_QUANTITY = 0x9002; //All fields here use the Calculator's set of messages
    public static final int iOE_TARGET_UNASSIGNED_QUANTITY = 0x9003;
    public static final int TMS_REFRESH_REQUEST = 0x9005;
    public static final int dOE_TOTAL_AVERAGE_PRICE = 0x9006;
    public static final int iOE_CALCULATED_EXPOSED = 0x9007;
    public static final int iOE_CALCULATED_LEAVES = 0x9008;
    public static final int iOE_SHARES_WITH_OVERFILL = 0x9009;
    public static final int TMS_CLEAR_TARGET_DATA = 0x900a; //Clear information in calculator about a target.
    public static final int TMS_ATTACH_EXEC_ORDER = 0x900b; // ask the server to attach an order to a target
    public static final int iOE_CALCULATED_COMPLETED = 0x900c;
    public static final int iOE_CALCULATED_PENDING = 0x900d;
    public static final int szOE_UPDATING_USER = 0x900e;
    public static final int iOE_PREVIOUS_SHARES = 0x900f; // information on what shares were in a target when last modified
    public static final int dOE_PREVIOUS_PRICE = 0x9010;
    public static final int TMS_USE_REGIONAL_PRICES = 0x9011; // Ask the TMS service to send the min-max quote info
    public static final int bOE_ORDER_SPLIT = 0xfedc;
    public static final int CLIENT_ID_UNSUBSCRIBE = 0x9012; // Unsubscribe one Call Back ID from TMService.
    public static final int iOE_LEAVES_QUANTITY = 0x9013;
    public static final int iOE_CALCULATED_HELD_QUANTITY = 0x9014;
    public static final int szOE_ORIGINATING_ACCT = 0x4cf; // used for Alloc Preferences
    public static final int szOE_ALLOC_LONGNOTES = 0x4d0; // Used for Alloc Preferences
    public static final int iOE_ALLOCATION_METHOD = 0x4d1;
    /**
     * Allocation methods count from 0x1 to 0x3 and are exclusive choices, not bits.
     */
    public static final int ALLOC_METHOD_AVGPRICE = 0x1;
    public static final int ALLOC_METHOD_PRORATA = 0x2;
    public static final int ALLOC_METHOD_MANUAL = 0x3;
    //End Calc Block
    public static final int bOE_AUTOBUNCH_HAS_MULTIPLE_EXECUTIONS = 0x6ec;
    // TMS Assigned User message
    public static final int szOE_TARGET_ASSIGNED_USER = 0x205; // contains the assigned user string
    // Portfolio Management Messages
    public static final int PORTFOLIO_TARGET = 0x9020; // message containing only Target ID and User only
    public static final int PORTFOLIO_TARGET_CREATE = 0x9021; // portfolio manager is asking to create a portfolio target
    public static final int PORTFOLIO_TARGET_MODIFY = 0x9022; // portfolio manager is asking to modify a target
    public static final int PORTFOLIO_USER_STATUS = 0x9023; // This is our user status message.
    public static final int bPORTFOLIO_USER_AUTO_ASSIGN = 0x9024; // set if user is willing to accept new target automatically
    public static final int bPORTFOLIO_USER_BUSY = 0x9025; // set if user is busy
    public static final int bPORTFOLIO_USER_OFF_DESK = 0x9026; // set if user is off desk
    public static final int lPORTFOLIO_TARGET_ID = 0x9027; // the portfoliolink target Id PortDLL
    public static final int iPORTFOLIO_TARGET_STATE = 0x9028; //the target state
    public static final int bPORTFOLIO_TARGET_ACCEPTED = 0x9029; // the target was accepted
    public static final int PORTFOLIO_TARGET_ACCEPT = 0x902a; // we are asking the server to accept or reject the particular target
    public static final int PORTFOLIO_USER_REMOVE = 0x902c; // Portfolio server has removed our user
    public static final int PORTFOLIO_USER_STATUS_QUERY = 0x902d; //Ask for all users from the portfolio Server
    /**
     * The READY, CANCELED, COMPLETE, PENDMOD, PENDCXL and COMMITTED state values take numbers from
     * the 0x90xx message sequence rather than small counters, so each is unique across this block.
     * A new state must also take an unused 0x90xx number.
     */
    public static final int PORTFOLIO_TARGET_STATE_READY = 0x902f; // PORTFOLIO_TARGET_STATE meaning "Pending": target is in user's queue, not started yet
    public static final int PORTFOLIO_INFO = 0x9030; // this Message contains general info about the portfolio
    public static final int bPORTFOLIO_REFRESH = 0x9031; // force refresh? (not necessarily used for recalc)
    public static final int PORTFOLIO_TARGET_STATE_CANCELED = 0x9032; // Target is cancelled
    public static final int PORTFOLIO_TARGET_STATE_COMPLETE = 0x9033; // Target is completed
    public static final int PORTFOLIO_TARGET_DATABASED = 0x9034; // Target delta: we have targets that are free floating
    public static final int PORTFOLIO_CLIENT_TARGET_ACCEPT = 0x9035; // Client has pretty much accepted it, don't need confirmation.
    public static final int PORTFOLIO_QUERY = 0x9036;
    public static final int PORTFOLIO_QUERY_START = 0x9037;
    public static final int iQUERY_ID = 0x9038;
    public static final int PORTFOLIO_QUERY_COMPLETE = 0x9039;
    public static final int PORTFOLIO_QUERY_CLEAR = 0x903a; //Allow user to clean out their queries.
    public static final int PORTFOLIO_QUERY_CHECK = 0x903b; // Get the status of a query
    public static final int bPORTFOLIO_QUERY_NOT_FOUND = 0x903c; // Query was not on server
    public static final int PORTFOLIO_TARGET_DELTA = 0x903d; //Version update of targetdata
    public static final int PORTFOLIO_TARGET_MODIFIED = 0x903e; // Target was modified
    public static final int PORTFOLIO_TARGET_ACCEPTED_ERROR = 0x903f; // There was some error accepting a portfolio target ( user is not on desk? )
    public static final int PORTFOLIO_USER_REGISTERED = 0x9040; // Sent on connection to the PORTMS server
    public static final int PORTFOLIO = 0x9041; // a portfolio ( that targets will get assigned to )
    public static final int szPORTFOLIO_ID = 0x9042; // used to tell the server what portfolio we are querying
    public static final int iPORTFOLIO_NUM_ASSIGNED_TARGETS = 0x9043; // how many are assigned to users for that portfolio
    public static final int iPORTFOLIO_NUM_UNASSIGNED_TARGETS = 0x9044; // how many unassigned targets that portfolio has
    public static final int PORTFOLIO_CLEAR = 0x9045; // clean out the cache and the DB related to the portfolio
    /**
     * Each query target value is a distinct bit from 0x1 to 0x40, so any OR of them gives a unique
     * mask. For example, TARGET_TARGETS | TARGET_CANCELED_TARGETS = 0x6. The next free bit is
     * 0x80.
     */
    public static final int iQUERY_TARGET = 0x9046; // query flag to indicate what to request
    /**
     * Each deprecated QUERY_ name below must stay while its TARGET_ twin is defined from it; to
     * delete one, first move the literal into the twin. Both names are the same compile-time
     * value, so a switch may use only one of them as a case label.
     */
    @Deprecated
    public static final int QUERY_ALL_TARGETS = 0x1; // gets all targets for a portfolio
    public static final int TARGET_ATD = QUERY_ALL_TARGETS; // gets all targets for a portfolio
    @Deprecated
    public static final int QUERY_TARGETS = 0x2; // gets all targets of interest to a portfolio user
    public static final int TARGET_TARGETS = QUERY_TARGETS; // gets all targets of interest to a portfolio user
    @Deprecated
    public static final int QUERY_CANCELED_TARGETS = 0x4; // used to get the canceled targets for a portfolio: the user's targets
    public static final int TARGET_CANCELED_TARGETS = QUERY_CANCELED_TARGETS; // used to get the canceled targets for a portfolio: the user's targets
    @Deprecated
    public static final int QUERY_PORTFOLIOS = 0x8; // gets all the portfolios the user can manage or access when in open TPOM
    public static final int TARGET_PORTFOLIOS = QUERY_PORTFOLIOS; // gets all the portfolios the user can manage or access when in open TPOM
    @Deprecated
    public static final int QUERY_UNASSIGNED_PORTFOLIO = 0x10; // gets unassigned auc and orders
    public static final int TARGET_UNASSIGNED_TARGET_INFO = QUERY_UNASSIGNED_PORTFOLIO; // gets unassigned auc and orders
    @Deprecated
    public static final int QUERY_TARGETS_UNASSIGNED_TO_PORTFOLIO = 0x20; // gets targets that the user has rights to but are unassigned to portfolios (count totals)
    public static final int TARGET_NON_PORTFOLIO_TARGETS = QUERY_TARGETS_UNASSIGNED_TO_PORTFOLIO; // gets targets that the user has rights to but are unassigned to portfolios (count totals)
    @Deprecated
    public static final int QUERY_MERGE_OPPORTUNITIES = 0x40; // find everything with portfolio_id = 0
    public static final int TARGET_MERGE_OPPORTUNITIES = QUERY_MERGE_OPPORTUNITIES; // find everything with portfolio_id = 0
    public static final int PORT_MOD_INCLUDE_COMMITTED = 0x1;
    public static final int PORTFOLIO_UNASSIGNED_TARGET_INFO = 0x9047; // Gives the shares and orders info for unassigned targets one per portfolio is sent.
    /**
     * Same alias rule as the query targets: iNUM_ORDERS and iNUM_ORDERS_PENDING are defined from
     * these two deprecated names, so these must stay while the aliases refer to them.
     */
    @Deprecated
    public static final int iPORTFOLIO_NUM_ORDERS = 0x9048; // number of updated orders since yesterday
    public static final int iNUM_ORDERS = iPORTFOLIO_NUM_ORDERS; // number of updated orders since yesterday
    @Deprecated
    public static final int iPORTFOLIO_ORDERS_WSHARES_PENDING = 0x9049; // number of updated orders with pending shares since last query
    public static final int iNUM_ORDERS_PENDING = iPORTFOLIO_ORDERS_WSHARES_PENDING; // number of updated orders with pending shares since last query
    public static final int dPORTFOLIO_MARKET_VALUE = 0x904a;
    public static final int dPORTFOLIO_LONG_MARKET_VALUE = 0x904b;
    public static final int dPORTFOLIO_SHORT_MARKET_VALUE = 0x904c;
    public static final int dPORTFOLIO_PERCENT_ADV = 0x904d;
    public static final int dPORTFOLIO_PERCENT_ERV = 0x904e;
    public static final int PORTFOLIO_TARGET_REMOVE = 0x904f; // Remove a target from the server: used from the portbook
    public static final int szPORTFOLIO_TARGET_OPTION = 0x9050; // basket containing option legs ( used to compare to stock basket people can trade between the two)
    public static final int PORTFOLIO_TARGET_ATD = 0x9051; // complete targetdata for importing a new portfolioTarget into the server
    public static final int PORTFOLIO_TARGET_DELTA_ATD = 0x9052; // Get a snapshot and start listening to versionupdates ( all Targets not just the one we might be targetting )
    public static final int PORTFOLIO_TARGET_MODIFY_ATD = 0x9053; //Replace a portfolio targetData with a new one, if it exists on the server and is assigned to the user that wants it
    public static final int PORTFOLIO_REMOTE_USER_REFRESH = 0x9054; // Used to refresh the  "remote tport" users.
    public static final int PORTFOLIO_REQUERY = 0x9055; // Notify the server to force a requery of a particular portfolio ( service totals the client asks the server to refresh the portfolio totals )
    public static final int PORTFOLIO_TARGET_SNAPSHOT = 0x9056; // gives a target data but does not listen the user of the portfolio.
    public static final int iPORTFOLIO_NUM_ORDERS_HELD = 0x9057; // helper to show user how many orders are on hold and prevent them from launching into trade desk
    public static final int PORTFOLIO_TARGET_NOTIFICATION = 0x9058; // notification of anything changing in the portfolio map: version updates, deletions, state updates, etc.
    public static final int bPORTFOLIO_NEW_TARGET = 0x9059; //new target was added
    public static final int dPORTFOLIO_SELL_MARKET_VALUE = 0x905a;
    public static final int szPORTFOLIO_TARGET_RBC_STATE = 0x905b;
    public static final int dPORTFOLIO_LEAVES_COST = 0x905c;
    public static final int dPORTFOLIO_PROJECTED_COST = 0x905d;
    public static final int dPORTFOLIO_BUY_COST = 0x905e;
    public static final int dPORTFOLIO_SELL_COST = 0x905f;
    public static final int dPORTFOLIO_SHORT_COST = 0x9060;
    public static final int iPORTFOLIO_BUY_QTY = 0x9061;
    public static final int iPORTFOLIO_BUY_COVER_QTY = 0x9062;
    public static final int dPORTFOLIO_BUY_ONLY_COST = 0x9063;
    public static final int dPORTFOLIO_BUY_COVER_COST = 0x9064;
    public static final int dPORTFOLIO_BUY_AVE_PRICE = 0x9065;
    public static final int dPORTFOLIO_BUY_COVER_AVE_PRICE = 0x9066;
    public static final int dPORTFOLIO_BUY_MARKET_VALUE = 0x9067;
    public static final int dPORTFOLIO_BUY_COVER_MARKET_VALUE = 0x9068;
    public static final int szPORTFOLIO_TARGET_DEST = 0x9069;
    public static final int PORTFOLIO_QUERY_CHECK_2 = 0x906a; // Version 2, Get the status of a, possibly live, query
    public static final int iTARGETS_OPEN = 0x906b;
    public static final int iTARGETS_COMPLETE = 0x906c;
    public static final int iTARGETS_CREATED = 0x906d;
    public static final int dPORTFOLIO_WORKING_COST = 0x906e;
    public static final int PORTFOLIO_CLEAR_EXCHANGES = 0x906f; // clear exchange override, allow requery to succeed again
    public static final int PORTFOLIO_TARGET_STATE_PENDMOD = 0x9070; // PORTFOLIO_TARGET_STATE meaning pending modify (awaiting user committment)
    public static final int PORTFOLIO_TARGET_STATE_PENDCXL = 0x9071; // PORTFOLIO_TARGET_STATE meaning pending cancel (awaiting user committment)
    public static final int TPAS_CHANGE_NOTIFICATION = 0x9072; // SampleMessage::setId() to return this to the server if you want to be notified when DB (tpos) goes down or comes back up
    public static final int PORTFOLIO_TARGET_STATE_COMMITTED = 0x9073; // PORTFOLIO_TARGET_STATE meaning committed (awaiting execution)
    public static final int PORTFOLIO_TARGET_MERGE_OPPORTUNITY = 0x9074;
    public static final int szTARGET_NOTIFICATION_REASONS = 0x9075; // notification reasons for targets
    public static final int bOE_TARGETMODIFY_REJECTED = 0x635;
    public static final int szOE_TARGETMODIFY_USER = 0x636;
    public static final int szOE_TARGET_REJECT_REASON = 0x637;
    public static final int bOE_TARGET_MODIFY_SERVER_ACCEPTED = 0x638;
    public static final int iOE_MESSAGE_LOCK_OPTION = 0x4d2; // to indicate when something will get locked changed option will be ignored, not relevant.
    /**
     * These are single choices, not bits: AVGPX | PXLVL = 0x3 is already OE_MESSAGE_LOCK_EXE.
     */
    public static final int OE_MESSAGE_LOCK_AVGPX = 0x1;
    public static final int OE_MESSAGE_LOCK_PXLVL = 0x2;
    public static final int OE_MESSAGE_LOCK_EXE = 0x3;
    public static final int iPORTFOLIO_NUM_QUERIES = 0x9100;
    public static final int iPORTFOLIO_NUM_USERS = 0x9101;
    public static final int iPORTFOLIO_RECALC_COUNT = 0x9102;
    public static final int iOBS_LOG_SEQUENCE = 0x9103; // notification from GW of highest sequential starting at 1 message processed;
    // Overview Messages
    public static final int REGISTER_OVERVIEW_CONTEXT = 0x9300;
    public static final int szSYMBOL_RANGE = 0x9301;
    public static final int szISSUER_RANGE = 0x9302;
    public static final int szCONTEXT_ID = 0x9303;
    public static final int OVERVIEW_QUERY = 0x9304; // req from client as client is starting and single message to ask for summaries
    public static final int OVERVIEW_TARGET_ACCOUNTS = 0x9305;
    public static final int OVERVIEW_TARGET_COMP = 0x9306;
    public static final int OVERVIEW_TARGET_COMP_SECURITY_TYPE = 0x9307;
    public static final int OVERVIEW_TARGET_COMP_EXCH = 0x9308;
    public static final int OVERVIEW_TARGET_DEST = 0x9309;
    public static final int OVERVIEW_TARGET_ISSUER_RANGE = 0x930a;
    public static final int OVERVIEW_TARGET_SYMBOL_RANGE = 0x930b;
    public static final int OVERVIEW_TARGET_USER = 0x9314;
    public static final int OVERVIEW_QUERY_ACK = 0x930c;
    public static final int OVERVIEW_QUERY_CLEAR = 0x930d;
    public static final int iTOTAL_CONTRACTS_COMPLETED = 0x930e;
    public static final int iTOTAL_CONTRACTS_PENDING = 0x930f;
    public static final int iSYMBOL_COUNT = 0x9310;
    public static final int OVERVIEW = 0x9311; // what a client will receive as objects in message to indicate status change
    public static final int OVERVIEW_QUERY_START = 0x9312;
    public static final int OVERVIEW_QUERY_COMPLETE = 0x9313;
    public static final int szDISPLAY_VALUE = 0x9315;
    public static final int OVERVIEW_REMOVE = 0x9316;
    public static final int iNUM_ORDERS_REJECTED = 0x9317;
    public static final int OVERVIEW_QUERY_CHECK = 0x9318;

    public static final int bOVERVIEW_CONTEXT_FAIL = 37657;

    /**
     * These are compile-time constants, so Java copies their values into every class that uses
     * them. Renumbering one means recompiling all users, or old and new code will disagree. Ids
     * here go up to 65531, which is above Short.MAX_VALUE. Put into a short, 38144 becomes -27392.
     */
    public static final int TRADER_ACTION_QUERY = 38144;
    public static final int TRADER_ACTION = 38146;
    public static final int TRADER_ACTION_REMOVE = 38147;
    public static final int TRADER_ACTION_START = 38148;
    public static final int TRADER_ACTION_STOP = 38149;
    public static final int iTRADER_ACTION_QUERY_ID = 38150;
    public static final int TRADER_ACTION_LOG_REQUEST = 38151;
    public static final int TRADER_ACTION_LOG_START = 38152;
    public static final int TRADER_ACTION_LOG_STOP = 38153;
    public static final int TRADER_ACTION_LOG = 38154;
    public static final int TRADER_ACTION_QUERY_CHECK = 38155;
    public static final int iTRADER_ACTION_QUERY_BAD = 38156;
    public static final int iTRADER_ACTION_QUERY_GOOD = 38157;
    public static final int TRADER_ACTION_QUERY_CLEAR = 38158;
    /**
     * The status codes below are values of this field, not field ids, so they can share small
     * numbers with unrelated constants. NONE is 0, so an int that was never set reads as NONE. No
     * id in this class is 38159.
     */
    public static final int iTRADER_ACTION_STATUS = 38160;

    // values of iTRADER_ACTION_STATUS
    public static final int TRADER_ACTION_STATUS_NONE = 0;
    public static final int TRADER_ACTION_STATUS_REQUESTED = 1;
    public static final int TRADER_ACTION_STATUS_ACCEPTED = 2;
    public static final int TRADER_ACTION_STATUS_IN_PROGRESS = 3;
    public static final int TRADER_ACTION_STATUS_REJECTED = 4;
    public static final int TRADER_ACTION_STATUS_ABORT_REQUESTED = 5;
    public static final int TRADER_ACTION_STATUS_ABORTED = 6;
    public static final int TRADER_ACTION_STATUS_COMPLETED = 7;
    public static final int TRADER_ACTION_STATUS_ERROR = 8;
    public static final int TRADER_ACTION_STATUS_DONE_FOR_DAY = 9;

    /**
     * No id in this class is 38173 to 38175. The accept, reject and abort ids continue at 38176.
     */
    public static final int szTRADER_ACTION_UUID = 38161;
    public static final int szTRADER_ACTION_DESCRIPTION = 38162;
    public static final int sTRADER_ACTION_TIMEOUT = 38163;
    public static final int bTRADER_ACTION_TIMEOUT_ENABLED = 38164;
    public static final int iTRADER_ACTION_TIMEOUT_ACTION = 38165;
    public static final int szTRADER_ACTION_REQUESTING_USER = 38166;
    public static final int szTRADER_ACTION_ACTING_USER = 38167;
    public static final int sTRADER_ACTION_TIMESTAMP = 38168;
    public static final int bTRADER_ACTION_PROCESSED = 38169;
    public static final int szTRADER_ACTION_PROCESSED_MESSAGE = 38170;
    public static final int szTRADER_ACTION_EXECUTION_STATUS = 38171;
    public static final int iTRADER_ACTION_EXECUTION_PROGRESS = 38172;
    public static final int TRADER_ACTION_ACCEPT = 38176;
    public static final int TRADER_ACTION_REJECT = 38177;
    public static final int TRADER_ACTION_REQUEST_ABORT = 38178;
    public static final int szTRADER_STATUS = 38179;

    /**
     * Both names share id 14114, so a read by either name hits the same field. A switch cannot
     * list both as case labels, because that is a duplicate-label compile error.
     */
    public static final int bOEA_ACCOUNT_CLEAR_POS_NIGHTLY = 14114;            // bool Account clear positions nightly
    /**
     * This is the same id as bOEA_ACCOUNT_CLEAR_POS_NIGHTLY. Changing one without the other makes
     * the two names refer to different fields.
     */
    public static final int iOEA_ACCOUNT_CLEAR_POS_NIGHTLY = 14114;
    public static final int iOEA_ACCOUNT_TARGET_OVERFILL_PERCENT = 14115;
    public static final int szOEA_ACCOUNT_TPAS_MATCH = 14144;

    public static final int dOE_TERM_ASK = 522; //for term cost
    public static final int dOE_TERM_BID = 523;
    public static final int dOE_TERM_LASTPX = 524;
    public static final int iOE_TERM_VOLUME = 525;
    public static final int iOE_TERM_TIME = 526;
    public static final int bOE_GET_TARGET_ATTACHED = 528;
    public static final int bOE_GET_TARGET_UNATTACHED = 529;
    /**
     * These are separate ids from iOE_TERM_TIME (526) and iOE_TERM_VOLUME (525). A value written
     * under one is not read under the other.
     */
    public static final int lOE_TERM_TIME = 538;
    public static final int lOE_TERM_VOLUME = 539;
    public static final int bOE_USE_REGIONAL_PRICES = 540;

    public static final int bOE_DO_OATS_CLEARING = 806;
    public static final int szOE_DESTINATION_COLOR = 1674;

    public static final int szOE_CURRENCY_LIST = 544;

    public static final int szOE_IDSOURCE_LIST = 546;
    public static final int szOE_SYMBOL_SOURCE = 568;
    public static final int szOE_SYMBOL_COUNTRY = 569;
    /**
     * Use of this constant is flagged at compile time. Its id 570 is not the same as
     * szTMS_SYMBOL_USERINPUT's 602.
     */
    @Deprecated
    public static final int szOE_SYMBOL_USERINPUT = 570;
    public static final int szOE_SYMBOL_ALTID = 571;
    public static final int iOE_SYMBOL_TYPE = 590;
    public static final int iOE_SYMBOL_COUNTRY_CODE = 591;
    public static final int szOE_SUBSCRIBE_STRING = 787;
    public static final int sOE_DATETIME_ORDER_SENT = 789;
    public static final int sOE_DATETIME_RECEIVED_TIME = 595;

    public static final int szOE_OATS_SPECIAL1 = 596;
    public static final int szOE_OATS_SPECIAL2 = 597;
    public static final int szOE_OATS_SPECIAL3 = 598;
    public static final int szOE_OATS_SPECIAL4 = 599;
    public static final int szOE_OATS_SPECIAL5 = 600;
    public static final int szOE_OATS_SPECIAL6 = 601;
    /**
     * The two origination constants below are char, not int. Compared with an int, they widen to
     * their character codes.
     */
    public static final int iOE_ORDER_ORIGINATION = 1227;
    public static final char OE_ORIGINATION_FIRM = 'F';
    public static final char OE_ORIGINATION_BROKER = 'W';
    /**
     * This is deprecated like szOE_SYMBOL_USERINPUT, but it is a separate id.
     */
    @Deprecated
    public static final int szTMS_SYMBOL_USERINPUT = 602;

    public static final int szOE_EXCHANGE_LIST = 603;

    public static final int OE_GET_AGGR_GROUP = 608;
    public static final int OE_SET_AGGR_GROUP = 609;
    public static final int iOE_AGGR_GROUP_ID = 610;
    public static final int szOE_AGGR_GROUP_NAME = 611;

    //holds the symbol of the hedge contract
    public static final int szOE_HEDGE_SYMBOL = 709;
    public static final int szOE_TARGET_PORTFOLIO_NAME = 717;


    //holds the location where the order was executed
    public static final int szOE_EXECUTED_LOCATION = 1002;

    /**
     * The alternate-id fields are not one run. Ticker through ISIN are 65440 to 65445, Bloomberg
     * is 65455, and FIGI and Bloomberg unique sit near 64790. A loop over 65440 to 65445 misses
     * the last three.
     */
    public static final int szOE_AltID_TICKER = 65440;              // Securitydetails field for SYMBOLALTID
    public static final int szOE_AltID_SEDOL = 65441;              // Securitydetails field for SYMBOLALTID
    public static final int szOE_AltID_GLA = 65442;                // Securitydetails field for SYMBOLALTID
    public static final int szOE_AltID_CUSIP = 65443;              // Securitydetails field for SYMBOLALTID
    public static final int szOE_AltID_RIC = 65444;              // Securitydetails field for SYMBOLALTID
    public static final int szOE_AltID_ISIN = 65445;              // Securitydetails field for SYMBOLALTID
    public static final int szOE_AltID_BLOOMBERG = 65455;
    public static final int szOE_AltID_FIGI = 64790;              //FIGI identifier
    public static final int szOE_AltID_BLOOMBERG_UNIQUE = 64796;              //bloomberg unique identifier



    public static final int OE_TARGET_BASE_METALS_TRADE = 64792;


    /**
     * The action ids are mostly 65456 to 65471. The execute and percent-size ids are far from that
     * run, so search the whole class before adding a new id.
     */
    public static final int oOE_ACTION_CREATE_PANEL = 65456;
    public static final int oOE_ACTION_ORDER_MESSAGE = 65457;
    public static final int oOE_ACTION_ALLOCATION_COMMISSION_MAP = 65458;
    public static final int iOE_ALLOCATION_ACTION_LEGS = 65459;
    public static final int iOE_ACTION_LEG_WIDTH = 65460;
    public static final int iOE_ACTION_LEG_HEIGHT = 65461;
    public static final int oOE_REQUIRE_CONFIRM = 65462;
    public static final int oOE_TM_ACTION_BUTTON = 65466;
    public static final int oOE_TM_ACTION_ENABLE_SIZE = 65467;
    public static final int oOE_TM_ACTION_ENABLE_PRICE = 65468;
    public static final int oOE_TM_ACTION_ENABLE_ROUTE = 65469;
    public static final int oOE_TM_ACTION_ENABLE_PRICE_DYNAMIC = 65470;
    public static final int oOE_TM_ACTION_ENABLE_ROUTE_DEST = 65471;
    public static final int oOE_TM_ACTION_ENABLE_EXECUTE = 65083;
    public static final int oOE_TM_ACTION_ENABLE_SIZE_ORIGINAL_PCT = 61762;
    public static final int oOE_TM_ACTION_ENABLE_SIZE_TRUE_UP_PCT = 61763;
    public static final int oOE_TM_ACTION_ENABLE_SIZE_LEAVES_PCT = 61764;
    public static final int iOE_RENTAZO_ALGO_VERSION = 61766;
    public static final int OE_ORDER_UPDATE_REVIEWED = 1337;
    public static final int bOE_ORDER_REVIEWED = 1338;
    public static final int OE_ORDER_REVIEWED_TRACK = 1339;
    public static final int iOE_REVIEW_ID = 1340;

    public static final int iOE_INSTRUMENT_TYPE = 1344;
    /**
     * Declaration order does not follow value. In this run, 65511, 65513, 65525 and 65530 are not
     * assigned, and the count fields jump back to 65179. The compiler does not enforce unique ids,
     * so a new value must be checked against every constant here.
     */
    public static final int OE_PERCENT_COMPLETE = 65472;
    public static final int OE_TARGET_DELTA_ASK = 65473;
    public static final int OE_TARGET_DELTA_BID = 65474;
    public static final int OE_TARGET_DELTA_LAST = 65475;
    public static final int OE_TARGET_DELTA_TIME = 65476;
    public static final int OE_TARGET_DELTA_VOLUME = 65477;
    public static final int OE_TARGET_OATS_INST = 65478;
    public static final int OE_TARGET_LEAVES_VALUE = 65479;
    public static final int OE_TARGET_COMPLETED_VALUE = 65480;
    public static final int OE_TARGET_TOTAL_VALUE = 65481;
    public static final int OE_PREFERRED_SYMBOL = 65482;
    public static final int OE_QUANTITY = 65483;
    public static final int OE_ORDER_LEAVES_QTY = 65484;
    public static final int OE_TARGET_STATE = 65485;
    public static final int OE_HEDGE_SYMBOL_LAST_PRICE = 65486;
    public static final int OE_HEDGE_QUANTITY = 65487;
    public static final int OE_NODE_ROOT = 65488;
    public static final int OE_NODE_AGGREGATED = 65489;
    public static final int OE_SINGLE_ACTION = 65490;
    public static final int OE_CB_ORDERED_QUANTITY = 65491;
    public static final int OE_PERCENT_OF_ERV = 65492;
    public static final int OE_PERCENT_OF_PERIOD_VOL = 65493;
    public static final int OE_NUM_BUY_NAMES = 65494;
    public static final int OE_NUM_INSTRUMENTS = 65495;
    public static final int OE_NUM_NAMES = 65496;
    public static final int OE_NUM_SELL_NAMES = 65497;
    public static final int OE_NUM_UNIQUE_NAMES_BY_SIDE = 65498;
    public static final int OE_EXECUTED_BUY_VALUE = 65499;
    public static final int OE_EXECUTED_SELL_SHORT_VALUE = 65500;
    public static final int OE_EXECUTED_SELL_VALUE = 65501;
    public static final int OE_NUM_ORDERS = 65502;
    public static final int OE_NUM_PENDING_ORDERS = 65503;
    /**
     * The complete and canceled counts continue at 65179, not after 65503.
     */
    public static final int OE_NUM_COMPLETE_ORDERS = 65179;
    public static final int OE_NUM_CANCELED_ORDERS = 65180;
    public static final int OE_FLAT_NODE_ROOT = 65181;
    public static final int OE_MLS_TICKS_AWAY = 65182;
    public static final int OE_MLS_AMOUNT_AWAY = 65183;
    public static final int szTM_LEG_SYMBOL = 65184;
    public static final int iOE_BUY_COMP_QTY = 65185;
    public static final int iOE_SELL_COMP_QTY = 65186;
    public static final int iOE_EXEC_OPEN_POS = 65187;
    public static final int dOE_BUY_AVG_PX = 65188;
    public static final int dOE_SELL_AVG_PX = 65189;
    public static final int dOE_EXEC_NET_PX = 65190;
    public static final int dOE_AVG_GROSS_PX = 65191;
    /**
     * The run returns to 65504 here, after the 651xx entries above.
     */
    public static final int OE_NUM_SSHORT_NAMES = 65504;
    public static final int OE_TARGET_COUNT = 65505;
    public static final int OE_TARGET_WEIGHT = 65506;
    public static final int OE_ORIGINAL_ORDER_VALUE = 65507;
    public static final int OE_ORIGINAL_TRADE_VALUE = 65508;
    public static final int OE_ORIGINAL_UNEXECUTED_VALUE = 65509;
    public static final int OE_ACT_TRADE_COST = 65510;
    public static final int OE_PERCENT_ADV = 65512;
    public static final int OE_ARRIVAL = 65514;
    public static final int OE_DAY_CLOSE_COST = 65515;
    public static final int OE_DAY_HIGH_COST = 65516;
    public static final int OE_DAY_LOW_COST = 65517;
    public static final int OE_DAY_OPEN_COST = 65518;
    public static final int OE_DAY_VWAP_COST = 65519;
    public static final int OE_TERM_CLOSE_COST = 65520;
    public static final int OE_TERM_HIGH_COST = 65521;
    public static final int OE_TERM_LOW_COST = 65522;
    public static final int OE_TERM_OPEN_COST = 65523;
    public static final int OE_TERM_VWAP_COST = 65524;
    public static final int OE_PCLOSE_COST = 65526;
    public static final int OE_COL_CHANGE = 65527;
    public static final int OE_COL_CANCEL = 65528;
    public static final int OE_ERV = 65529;
    public static final int OE_TARGET_PRICE = 65531;
    public static final int OE_TOTAL_COST = 65038;
    public static final int OE_POV_ACT_MARK = 65039;
    public static final int OE_TM_POS_ID = 65027;
    public static final int OE_TM_DPOS_ID = 65045;
    public static final int OE_TM_SS_WAVE_ID = 65048;
    public static final int OE_TARGET_ACCEPT = 65049;
    public static final int OE_TARGET_CANCEL = 65056;
    public static final int OE_TM_PROFIT = 65057;
    public static final int OE_TM_PROFIT_FX = 64791;
    public static final int iOE_TM_OUTRIGHT_BOUGHT_QUANTITY = 65136;
    public static final int iOE_TM_SPREAD_BOUGHT_QUANTITY = 65137;
    public static final int iOE_TM_OUTRIGHT_SOLD_QUANTITY = 65138;
    public static final int iOE_TM_SPREAD_SOLD_QUANTITY = 65139;
    public static final int dOE_TM_OUTRIGHT_BUY_AVERAGE_PRICE = 65140;
    public static final int dOE_TM_SPREAD_BUY_AVERAGE_PRICE = 65141;
    public static final int dOE_TM_OUTRIGHT_SELL_AVERAGE_PRICE = 65142;
    public static final int dOE_TM_SPREAD_SELL_AVERAGE_PRICE = 65143;
    public static final int OE_TARGET_COST_PERCENT = 65058;
    public static final int OE_NUM_SHORT_NAMES = 65059;
    public static final int OE_NUM_LONG_NAMES = 65060;
    public static final int OE_COL_CHANNEL = 65079;
    public static final int OE_STRATEGY_REPLACEABLE = 65080;
    public static final int OE_TM_POSITIONS_SIDE = 65081;
    public static final int OE_COL_PRETRADE_ALERT = 65082;
    public static final int OE_COL_LSIZE = 65108;
    public static final int OE_COL_LSIZE_PLUS = 65109;
    public static final int OE_TM_TARGET_MODIFY = 65127;
    /**
     * This is a separate id from OE_PERCENT_COMPLETE (65472).
     */
    public static final int OE_PERCENT_COMPLETE_C = 61747;
    public static final int dOE_DELTA_ADJ_LONG_EXP = 65161;
    public static final int dOE_DELTA_ADJ_SHORT_EXP = 65162;
    public static final int dOE_DELTA_ADJ_GROSS_EXP = 65163;
    public static final int dOE_DELTA_ADJ_NET_EXP = 65164;
    public static final int dOE_BETA_ADJ_LONG_EXP = 65165;
    public static final int dOE_BETA_ADJ_SHORT_EXP = 65166;
    public static final int dOE_BETA_ADJ_GROSS_EXP = 65167;
    public static final int dOE_BETA_ADJ_NET_EXP = 65168;
    public static final int dOE_START_DAY_PL = 65169;
    public static final int dOE_TRADING_PL = 65170;
    public static final int iOE_START_DAY_POS = 65171;

    public static final int OE_TM_ROLLUP = 65175;
    public static final int OE_MLS_LEG_DETAIL = 64795;
    public static final int szOE_OSU_DATA = 64797;

    public static final int iOE_CONTRA_SIDE = 65172;
    public static final int szOE_CYCLE_POSITION_REFID = 64789;
    public static final int szOE_CYCLE_POSITION_ACCOUNT = 64793;
    public static final int OE_ORDER_TERM = 61767;
    public static final int iOE_FRAMEWORK_SERVICE_ID = 65144;

    /**
     * The size and price change ids are contiguous. OE_SIZE_CHANGE_n is 65144 + n for n from 1 to
     * 5, and OE_PRICE_CHANGE_n is 65149 + n for n from 1 to 10. For example, OE_PRICE_CHANGE_3 is
     * 65152.
     */
    public static final int OE_SIZE_CHANGE_1 = 65145;
    public static final int OE_SIZE_CHANGE_2 = 65146;
    public static final int OE_SIZE_CHANGE_3 = 65147;
    public static final int OE_SIZE_CHANGE_4 = 65148;
    public static final int OE_SIZE_CHANGE_5 = 65149;
    public static final int OE_PRICE_CHANGE_1 = 65150;
    public static final int OE_PRICE_CHANGE_2 = 65151;
    public static final int OE_PRICE_CHANGE_3 = 65152;
    public static final int OE_PRICE_CHANGE_4 = 65153;
    public static final int OE_PRICE_CHANGE_5 = 65154;
    public static final int OE_PRICE_CHANGE_6 = 65155;
    public static final int OE_PRICE_CHANGE_7 = 65156;
    public static final int OE_PRICE_CHANGE_8 = 65157;
    public static final int OE_PRICE_CHANGE_9 = 65158;
    public static final int OE_PRICE_CHANGE_10 = 65159;

    /**
     * The day figures take 65200 to 65207 in order.
     */
    public static final int iDAY_BUY_COMP_QTY = 65200;
    public static final int iDAY_SELL_COMP_QTY = 65201;
    public static final int dDAY_BUY_AVG_PX = 65202;
    public static final int dDAY_SELL_AVG_PX = 65203;
    public static final int dDAY_SPREAD_BUY_AVG_PX = 65204;
    public static final int dDAY_SPREAD_SELL_AVG_PX = 65205;
    public static final int dDAY_CURRENCY_AVERAGE_PRICE = 65206;
    public static final int dDAY_AVG_GROSS_PX = 65207;


    /**
     * The percent fields skip 65213 and 65214, which go to the update command fields below.
     */
    public static final int iDAY_SHARES = 65208;
    public static final int dPCT_ALLOCATED = 65209;
    public static final int dPCT_INVESTED = 65210;
    public static final int dPCT_INVESTED_LONG = 65211;
    public static final int dPCT_INVESTED_SHORT = 65212;
    public static final int dPCT_ALLOCATED_MV = 65215;
    public static final int dPCT_INVESTED_MV = 65216;
    public static final int dPCT_INVESTED_MV_LONG = 65217;
    public static final int dPCT_INVESTED_MV_SHORT = 65218;
    public static final int iPCT_CURRENCY_FAILED = 65230;
    public static final int dSYMBOL_FX_RATE = 65231;
    /**
     * These two ids sit inside the percent block between 65212 and 65215.
     */
    public static final int szOE_UPDATE_COMMAND = 65213;
    public static final int szOE_UPDATE_SUB_COMMAND = 65214;
    public static final int szOE_DR_PANEL_DESC = 65219;
    public static final int szOE_DR_PANEL_FONT_NAME = 65220;
    public static final int iOE_DR_PANEL_FONT_STYLE = 65221;
    public static final int iOE_DR_PANEL_FONT_SIZE = 65222;
    public static final int iOE_DR_PANEL_FONT_COLOR = 65223;
    public static final int szOE_DR_BUTTON_LIST = 65224;
    public static final int szOE_DR_BUTTON_NAME = 65225;
    public static final int szOE_DR_BUTTON_RENAME = 65241;
    public static final int szOE_DR_URGENCY_PARAMETER = 65242;
    public static final int bOE_DR_CHECK_JEXL_IMPL = 65243;

    /**
     * The button color and message flags are numbered before 65241, though they are declared after
     * it.
     */
    public static final int iOE_DR_BUTTON_TEXT_COLOR = 65226;
    public static final int iOE_DR_BUTTON_BG_COLOR = 65227;
    public static final int bOE_DR_FIRST_MESSAGE = 65228;
    public static final int bOE_DR_LAST_MESSAGE = 65229;
    public static final int bOE_DR_ACTION = 65234;
    public static final int iOE_DR_EXPIRE_TIME = 65235;
    public static final int szOE_MARKET_IMPACT_WIDGET_HEADER = 65232;
    public static final int szOE_MARKET_IMPACT_WIDGET_ROW = 65233;
    public static final int bOE_USE_TARGET_QTY = 65237;
    public static final int iOE_USE_TARGET_QTY_TYPE = 65238;
    public static final int iOE_USE_TARGET_PERCENT = 65239;
    public static final int iOE_USE_TARGET_ROUNDING = 65240;
    public static final int szOE_UPDATE_TARGET_URGENCY = 65267;
    public static final int szOE_UPDATE_TARGET_RATIONALE = 65268;
    public static final int szOE_UPDATE_TARGET_REASON_CODE = 65269;
    public static final int szOE_UPDATE_TARGET_USER_STRATEGY = 65270;
    public static final int szOE_UPDATE_TARGET_MANAGER = 65271;
    public static final int szOE_UPDATE_TARGET_FUND = 65272;
    public static final int szOE_UPDATE_TARGET_CUSTOM1 = 65273;
    public static final int szOE_UPDATE_TARGET_CUSTOM2 = 65274;
    public static final int szOE_UPDATE_TARGET_CUSTOM3 = 65275;
    public static final int szOE_UPDATE_TARGET_CUSTOM4 = 65276;
    public static final int szOE_UPDATE_TARGET_CUSTOM5 = 65277;
    public static final int szOE_UPDATE_TARGET_HEDGE = 65278;
    public static final int szOE_UPDATE_TARGET_PORTFOLIO = 65279;
    /**
     * The target update fields continue from 65279 at 64768, not at 65280.
     */
    public static final int szOE_UPDATE_TARGET_INTERNAL_NOTES = 64768;
    public static final int szOE_UPDATE_TARGET_EXTERNAL_NOTES = 64769;
    /**
     * The modes below start at 1 and none is 0. An unset int field therefore matches none of the
     * four modes.
     */
    public static final int iOE_UPDATE_TARGET_PRICE_MODE = 64770;

    // values of iOE_UPDATE_TARGET_PRICE_MODE
    public static final int UPDATE_TARGET_PRICE_MODE_PRICE_OFFSET = 1;
    public static final int UPDATE_TARGET_PRICE_MODE_INC_DEC = 2;
    public static final int UPDATE_TARGET_PRICE_MODE_TICK_INC_DEC = 3;
    public static final int UPDATE_TARGET_PRICE_MODE_MKT = 4;

    /**
     * The double and int operands have separate ids. Which one a reader takes is up to the code
     * using the mode.
     */
    public static final int szOE_UPDATE_TARGET_PRICE_TYPE = 64771;
    public static final int iOE_UPDATE_TARGET_PRICE_OPERATOR = 64772;
    public static final int dOE_UPDATE_TARGET_PRICE_DVALUE = 64773;
    public static final int iOE_UPDATE_TARGET_PRICE_IVALUE = 64774;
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

    /** FX base currency */
    public static final int szOE_FX_BASE_CCY = 1118;        // string, currency, TPP/CIB: RFS trade currency[BaseCurrency] (ISO 4217)
    /** FX base currency amount */
    public static final int dOE_FX_BASE_CCY_AMOUNT = 1119;        // double price, RFS trade currency[BaseCurrency] amount (decimal)
    /** FX base currency rate */
    public static final int dOE_FX_BASE_CCY_RATE = 1120;        // double price, RFS rate from base currency[RFS] to USD (decimal)
    /** FX base currency rate symbol */
    public static final int szOE_FX_BASE_CCY_RATE_SYMBOL = 1121;        // string, RFS rate symbol from base currency to USD.
    /** FX base currency rate terms */
    public static final int szOE_FX_BASE_CCY_RATE_TERMS = 1122;        // string, RFS rate symbol terms from base currency to USD.
    /** FX base currency side */
    public static final int szOE_FX_BASE_SIDE = 1123;        // string, RFS trade currency[BASE] side

    // FX
    /** FX conversion rate */
    public static final int dOE_FX_DEAL_RATE = 1124;        // double price, CIB: conversion rate (decimal)
    /** FX quote expiration date/time */
    public static final int szOE_FX_QUOTE_EXPIRATION = 1125;        // string, CIB: quote expiration date/time
    /** FX bank quote ID */
    public static final int szOE_FX_BANK_QUOTE_ID = 1126;        // string 36, CIB: bank quote ID
    /** FX Preflight pricing mask */
    public static final int iOE_PM_PRICING_MASK = 1127;        // int 10, FX Preflight pricing value mask
    /** FX type */
    public static final int iOE_FX_TYPE = 1133;        // int 10, FX type
    /** FX type: spot */
    public static final int OE_FXTYPE_SPOT = 0x01;
    /** FX type: forward */
    public static final int OE_FXTYPE_FORWARD = 0x02;
    /** FX type: swap */
    public static final int OE_FXTYPE_SWAP = 0x03;
    /** FX type: non-deliverable forward */
    public static final int OE_FXTYPE_NDF = 0x04;
    /** FX type: spot RFS */
    public static final int OE_FXTYPE_SPOT_RFS = 0x05;
    /** FX type: forward RFS */
    public static final int OE_FXTYPE_FWD_RFS = 0x06;
    /** FX type: non-deliverable forward RFS */
    public static final int OE_FXTYPE_NDF_RFS = 0x07;
    /** FX type: non-deliverable swap RFS */
    public static final int OE_FXTYPE_NDS_RFS = 0x08;

    /*
        Description: FX Preflight pricing value mask
        Direction: bidirectional ( client<->server )
        Parent Message Types: OE_PM_GET_GROUP_ACCOUNT_SETTINGS
     */
    /**Account is not open for business */
    public static final int OE_PM_CLOSED = 0x0001;
    /**Configurable maximum transaction size exceeded */
    public static final int OE_PM_EXCEEDS_MAX_TXN_LIMIT = 0x0002;
    /**Configurable maximum markup exceeded */
    public static final int OE_PM_EXCEEDS_MAX_MARKUP = 0x0004;
    /**Account's hard limit exceeded */
    public static final int OE_PM_EXCEEDS_ACCT_DAY_HARD_LIMIT = 0x0008;
    /**Account's soft limit exceeded */
    public static final int OE_PM_EXCEEDS_ACCT_DAY_SOFT_LIMIT = 0x0010;
    /**Unable to convert to base currency (applicable only to non-USD account) */
    public static final int OE_PM_UNABLE_TO_VALUE_IN_BASE_CCY = 0x0020;
    /**Quoter bank rejected quote request */
    public static final int OE_PM_QUOTE_REJECTED_BY_BANK = 0x0040;
    /**Quoter bank quote TTL expired */
    public static final int OE_PM_QUOTE_TTL_EXPIRED = 0x0080;
    /**Invalid currency pair combination */
    public static final int OE_PM_INVALID_CCYPAIR = 0x0100;
    /**Markup tier not found */
    public static final int OE_PM_MISSING_MARKUP_TIER = 0x0200;

    /*
        Description: FX conversion rate (level one actionable price)
        Direction: bidirectional ( client<->server )
        Parent Message Types: OE_PM_GET_QUOTE
     */
    /**FX Level One rate */
    public static final int dOE_FX_LEVEL_ONE_RATE = 1111;
    /**FX Level One rate's configured profit */
    public static final int dOE_FX_LEVEL_ONE_PROFIT = 1112;
    /**FX Level One rate's user (bank) ID */
    public static final int szOE_FX_LEVEL_ONE_USER = 1113;

    /*
        Description: FX conversion rate (level two actionable price)
        Direction: bidirectional ( client<->server )
        Parent Message Types: OE_PM_GET_QUOTE
     */
    /**FX Level Two rate's configured markup */
    public static final int dOE_FX_LEVEL_TWO_MARKUP = 1114;
    /**FX Level Two rate */
    public static final int dOE_FX_LEVEL_TWO_RATE = 1115;
    /**FX Level Two rate's configured profit */
    public static final int dOE_FX_LEVEL_TWO_PROFIT = 1116;
    /**FX Level Two rate's user (bank) ID */
    public static final int szOE_FX_LEVEL_TWO_USER = 1117;

    /** FX liquidity provider */
    public static final int szOE_FX_LIQUIDITY_PROVIDER = 1605;        // string, FX liquidity provider
    /** FX market data entry ID  */
    public static final int szOE_FX_MDENTRYID = 1606;        // string, FX market data entry ID
    /** FX vendor identifier  */
    public static final int szOE_FX_VENDOR_IDENTIFIER = 1678;        // string, FX vendor identifier

    /*
        Description: FX contra amount. (counter currency)
        Direction: bidirectional ( client<->server )
     */
    /**FX Level One contra amount */
    public static final int dOE_FX_LEVEL_ONE_CONTRA_AMOUNT = 1130;        // trading counter amount, type float
    /**FX Level Two contra amount */
    public static final int dOE_FX_LEVEL_TWO_CONTRA_AMOUNT = 1131;        // trading counter amount, type float

    /**FX spot rate for display */
    public static final int dOE_FX_DISPLAY_SPOT_RATE = 1132;              // type double

    /** Quote response type   */
    public static final int iOE_FX_QUOTE_RESPONSE_TYPE = 1685;       // quote response type
    /** Quote response type: hit/lift   */
    public static final int QUOTE_RESPONSE_HITLIFT = 1;        // for FxQuoteResponseType
    /** Quote response type: counter the quote   */
    public static final int QUOTE_RESPONSE_COUNTER = 2;        // for FxQuoteResponseType
    /** Quote response type: expired   */
    public static final int QUOTE_RESPONSE_EXPIRED = 3;        // for FxQuoteResponseType
    /** Quote response type: cover   */
    public static final int QUOTE_RESPONSE_COVER = 4;        // for FxQuoteResponseType
    /** Quote response type: done away   */
    public static final int QUOTE_RESPONSE_DONEAWAY = 5;        // for FxQuoteResponseType
    /** Quote response type: pass   */
    public static final int QUOTE_RESPONSE_PASS = 6;        // for FxQuoteResponseType
    /** FX quote request ID   */
    public static final int szOE_QUOTE_REQUEST_ID = 1686;        // Quoter RelQuoteReqID
    /** FX tenor 2   */
    public static final int szOE_TENOR2 = 1687;        // TRADER second leg short hand expression of tenor
    /** FX Settlement date 2   */
    public static final int szOE_SETTLEMENT2_DATE = 1688;        // TRADER second leg settlement date
    /** FX/MM Bid spot rate   */
    public static final int dOE_BID_SPOT_RATE = 1689;        // double price
    /** FX/MM Offer spot rate   */
    public static final int dOE_OFFER_SPOT_RATE = 1690;        // double price
    /** FX/MM Bid spot rate for leg 2 (swap)   */
    public static final int dOE_BID_SPOT_RATE2 = 1691;        // double price
    /** FX/MM Offer spot rate for leg 2 (swap)   */
    public static final int dOE_OFFER_SPOT_RATE2 = 1692;        // double price
    /** FX/MM Bid size   */
    public static final int iOE_BID_SIZE = 1693;        // int size
    /** FX/MM Bid price   */
    public static final int dOE_BID_PRICE = 1694;        // double price
    /** FX/MM Bid forward points   */
    public static final int dOE_BID_FORWARD_POINTS = 1695;        // double price
    /** FX/MM Offer size   */
    public static final int iOE_OFFERSIZE = 1696;        // int size
    /** FX/MM Offer price   */
    public static final int dOE_OFFERPRICE = 1697;        // double price
    /** FX/MM Offer forward points   */
    public static final int dOE_OFFER_FORWARD_POINTS = 1698;        // double price
    /** FX/MM Bid size leg 2 (swap)   */
    public static final int iOE_BID_SIZE2 = 1699;        // int size leg 2
    /** FX/MM Bid price leg 2 (swap)   */
    public static final int dOE_BID_PRICE2 = 1700;        // double price leg 2
    /** FX/MM Bid forward points leg 2 (swap)   */
    public static final int dOE_BID_FORWARD_POINTS2 = 1701;        // double price leg 2
    /** FX/MM Offer size leg 2 (swap)   */
    public static final int iOE_OFFERSIZE2 = 1702;        // int size leg 2
    /** FX/MM Offer price leg 2 (swap)   */
    public static final int dOE_OFFERPRICE2 = 1703;        // double price leg 2
    /** FX/MM Offer forward points leg 2 (swap)   */
    public static final int dOE_OFFER_FORWARD_POINTS2 = 1704;        // double price leg 2
    /** FX fixing date   */
    public static final int szOE_FIXINGDATE = 1705;       // NDFs and NDSs
    /** FX fixing date leg 2   */
    public static final int szOE_FIXINGDATE2 = 1706;       // NDSs only

    /** Preflight owner (user) ID */
    public static final int szOE_PM_OWNER = 1150;        // user ID for this Preflight markup data
    /** Preflight base currency */
    public static final int szOE_PM_BASE_CCY = 1151;        // ISO 4217 base currency
    /** Preflight maximum transaction size */
    public static final int szOE_PM_MAX_TXN = 1152;        // maximum transaction size in $mm USD
    /** Preflight status (active or inactive) */
    public static final int szOE_PM_STATUS = 1153;        // 0 = Inactive, 1 = Active
    /** Preflight maximum markup #1 */
    public static final int szOE_PM_MAX_MARKUP_PCT_1 = 1154;       // upper limit of percentage range 1
    /** Preflight maximum markup #2 */
    public static final int szOE_PM_MAX_MARKUP_PCT_2 = 1155;       // upper limit of percentage range 2
    /** Preflight maximum markup #3 */
    public static final int szOE_PM_MAX_MARKUP_PCT_3 = 1156;       // upper limit of percentage range 3
    /** Preflight maximum markup band #1 */
    public static final int szOE_PM_MAX_MARKUP_BAND_1 = 1157;        // maximum markup in basis points corresponding to percentage range 1
    /** Preflight maximum markup band #2 */
    public static final int szOE_PM_MAX_MARKUP_BAND_2 = 1158;        // maximum markup in basis points corresponding to percentage range 2
    /** Preflight tier name */
    public static final int szOE_PM_TIER_NAME = 1159;        // user defined name for this markup tier
    /** Preflight tier base markup */
    public static final int szOE_PM_TIER_BASE_MARKUP = 1160;        // base markup in basis points
    /** Preflight tier markup type (range or flat) */
    public static final int szOE_PM_TIER_MARKUP_TYPE = 1161;        // name of markup type
    /** Preflight group name */
    public static final int szOE_PM_GROUP_NAME = 1162;        // group containing threshold markup applicable to markup tier
    /** Preflight group markup #1 */
    public static final int szOE_PM_GROUP_MARKUP_1 = 1163;        // basis point markup corresponding to markup percent 1
    /** Preflight group markup #2 */
    public static final int szOE_PM_GROUP_MARKUP_2 = 1164;        // basis point markup corresponding to markup percent 2
    /** Preflight group markup #3 */
    public static final int szOE_PM_GROUP_MARKUP_3 = 1165;        // basis point markup corresponding to markup percent 3
    /** Preflight group markup band #1 */
    public static final int szOE_PM_GROUP_MARKUP_BAND_1 = 1166;        // markup percentage #1
    /** Preflight group markup band #2 */
    public static final int szOE_PM_GROUP_MARKUP_BAND_2 = 1167;        // markup percentage #2
    /** Preflight relative markup total (tier markup + group markup 1 + group markup 2) */
    public static final int szOE_PM_MARKUP = 1168;       // total for tier_markup+group_markup1+group_markup2
    /** Preflight hard limit */
    public static final int szOE_PM_HARD_LIMIT = 1169;
    /** Preflight soft limit */
    public static final int szOE_PM_SOFT_LIMIT = 1170;
    /** Preflight currency pair */
    public static final int szOE_PM_CCYPAIR = 1171;       // user specified ccy pair (if currency 1 == currency 2 then wildcard)

    /** Company (firm) hard limit    */
    public static final int dOE_FX_COMPANY_LIMIT = 1295;          // double value
    /** Company current volume    */
    public static final int dOE_FX_COMPANY_CURRENT_VOLUME = 1296;          // double value
    /** Company account current volume    */
    public static final int dOE_FX_ACCOUNT_CURRENT_VOLUME = 1297;          // double value

    /** Average volume over the past 20 days    */
    public static final int lOE_20DAYAVGVOL = 1201;            // 20 day average volume
    /** Tick pricing increment    */
    public static final int dOE_TICK_INCREMENT = 1202;            // tick price increment double
    /** Notes     */
    public static final int szOE_NOTES = 1203;            // interest rate and dividend amount info
    /** Commission currency     */
    public static final int szOE_COMMISSION_CURRENCY = 1212;            // commission currency
    /** Execution currency     */
    public static final int szOE_EXE_CURRENCY = 1213;            // execution currency
    /** Fee currency     */
    public static final int szOE_FEE_CURRENCY = 1214;            // currency used to calculate the fee (eg, "USD")
    /** Currency fee type     */
    public static final int szOE_FEE_TYPE = 1215;            // what type of fees is being set (eg, "exec")
    /** Settlement currency     */
    public static final int szOE_SETTLE_CURRENCY = 1216;            // settlement currency
    /**
     * Read this together with szOE_SETTLE_CURRENCY (1216); the rate runs from the seller's
     * currency to the buyer's.
     */
    public static final int dOE_SETTLE_RATE = 1217;            // rate from seller to buyer currency
    /** Company fee type     */
    public static final int OE_COMPANY_FEE_TYPE = 1218;            // company fee type int
    /** Settlement date     */
    public static final int sOE_SETTLE_DATE = 1221;            // date_time TRADER settlement date
    /** Average original price (for allocs)     */
    public static final int dOE_ORIGINAL_AVG_PRICE = 1222;         // double TRADER original / reference average price (for allocs)
    /** Commission fee including addl fees (applies to exec cmds)     */
    public static final int dOE_EXE_COMMISSION = 1236;         // double TRADER (applies to exe cmds)commission fee including addl fees
    
    /** <p style="font-weight: bold;">** DEPRECATED **</p> For internal use only*/
    @Deprecated
    public static final int iOE_OPTION_CONTRACT_SIZE = 1298;        // int, original name for iOE_CONTRACT_SIZE
    /** Contract size for singleleg option*/
    public static final int iOE_CONTRACT_SIZE = 1298;        // int
    /** Contract size for outright future (use iOE_OPTION_CONTRACT_SIZE to get the int size for option multi-leg product group).*/
    public static final int dOE_CONTRACT_SIZE_DBL = 1564;        // double

    /** 1 = order failed compliance, 0 = order passed     */
    public static final int bOE_COMPLIANCE_PROCESSED = 1299;        // bit: order failed compliance
    /** actual executing broker       */
    public static final int szOE_EXECBROKER_ACTUAL = 1300;        // override value with name of actual executing broker
    /** order dollar allocation     */
    public static final int dOE_FX_ALLOCATED = 1301;        // double order dollar allocation
    /** Send to dest Good-Til-Date only     */
    public static final int bOE_DEST_IS_GTDONLY = 1303;        // int send to dest if order is GTD
    /** Message does not belong to today     */
    public static final int bOE_MESSAGE_NOT_TODAY = 1306;        // bit message does not belong to today
    /**
     * This marks the last message of a refresh, so the refresh can be treated as complete once a
     * message with this bit arrives.
     */
    public static final int bOE_EXCHANGE_REFRESH = 1309;        // bit last message in refresh
    
    /** (used in calculations if Bid, Ask, and Last are all zero)     */
    public static final int dOE_TICK_VALUE = 1342;        // double (in cents) dollar value for outright futures
    /** (used in calculations if Bid, Ask, and Last are all zero)     */
    public static final int dOE_PRICE_PCLOSE_OR_OTHER = 1343;        // double non-stock default (100 for futures) price
    /** memo text sent between TRADER,OEA,and ESS that will be displayed on console     */
    public static final int szOE_MEMO_TEXT = 1320;        // string 32 memo text sent between TRADER,OEA,and ESS that will be displayed on console.
    /** used by OEA to transmit the BrokerInstruction field specified by the sender     */
    public static final int szOE_BROKER_INSTRUCTION = 1321;        // string 32 used by OEA to transmit the BrokerInstruction field specified by the sender.
    /** Client's securityID for the leg     */
    public static final int szOE_LEGSECURITYID = 1316;        // string 2-4, Client's securityID for the leg
    /**
     * This pairs with szOE_LEGSECURITYID (1316) and tells how to read that leg's security id.
     */
    public static final int szOE_LEGID_SOURCE = 1317;        // string 2 chars, Client's absoluteSecurityID source for the leg
    /** Customer's 3 free form fields for orders                 */
    public static final int szOE_CUSTOM_TEXT1 = 1318;        // Customer's 3 free form fields for orders
    /** Customer's 3 free form fields for orders                 */
    public static final int szOE_CUSTOM_TEXT2 = 1319;        // Customer's 3 free form fields for orders
    /** Customer's 3 free form fields for orders                 */
    public static final int szOE_CUSTOM_TEXT3 = 1563;        // Customer's 3 free form fields for orders

    public static final int szOE_SUB_ACCOUNT = 1327;        // string 10, returned from OE associated subaccount
    /**
     * This field and szOE_SUB_ACCOUNT (1327) are paired only by name; their ids are not adjacent.
     */
    public static final int szOE_SUB_ACCOUNT_DISPLAY = 61768;       // string 10, returned from OE which shall be displayed to the client

    /*
    Description: The display name of subaccount for target routing (OEA only).
    Direction: inbound (for OEA)
    Parent Message Types: OE_TM_TARGET_CONTROL
    */
    /**The display name of subaccount for target routing (OEA only).*/
    public static final int szOE_TARGET_SUB_ACCOUNT_DISP = 1829;

    /**
     * The TradeManager ids 61769 and 61771 share the 61768..61771 block with
     * szOE_SUB_ACCOUNT_DISPLAY and szOE_DISPLAY_SYMBOL, so any new id in that block would collide.
     */
    public static final int szTM_MULTILEG_ID = 61769;       // string 10, returned from TradeManager
    public static final int dTM_REALIZED_PL = 61771;       // double, returned from TradeManager
    /**
     * The value is a target ID carried as a string.
     */
    public static final int TM_SYNTHETIC_PARENT = 65160;       // string of target ID

    public static final int szOE_DISPLAY_SYMBOL = 61770;       // string, returned from OE, representing TargetAlgo symbol

    /**Used on old order and execution reports only (pre-fix). For newer OEA message, order source location is obtained
     * from the new OrderEntryData Tags. UNSOLICITED command type OrderEntryData is another form of the execution
     * report.*/
    public static final int szOE_ORDER_SOURCE_LOCATION = 1831;

    /**Used on new OrderEntryData messages only, a message delimited string that describes the various compliance checks
     * applied to an observable item. Items are separated by the US (f) characters. Each compliance check constitutes one
     * "record". Each record consist of a set of fields. Fields are separated by the RS (1e) character. Within the
     * record, each field must be of the formKEY=VALUE where there is no RS characters within each field KEY or VALUE. <br/>
     * Example<br/>
     * 1) complianceFailed=true{f}timeBehindMS=9632{f}reported to client=false{f}NOTIONAL=0.00000000{f}IMSMaskOrderID"=ORDERID:EXAMPLE-1-1
     * {f}(31) TPP Query CONTROL DESK/USER1
     * {f}BLACKLIST=PASS{f}IGNORE_COUNTRY=NO{f}MAX_NOTIONAL=NO{f}OED=PASSED{f}BLACKLIST ORDER
     * TYPE,TIF=PASSED{f} */
    public static final int szOE_TPP_COMPLIANCE_PARAMS = 1833;
    /** used on OEA order and execution report messages, unique ID generated for each compliance failure */
    public static final int szOE_TPP_COMPLIANCE_UUID = 1834;

    /** client machine username for PMS (prime brokerage) usage     */
    public static final int szOE_PMS_USER_NAME = 1836;
    public static final int szOE_TENANT_ID = 1844;        // string, deployment server group ID

    
    /** used on all TM commands and messages for unique order identification (0 initially)     */
    public static final int iOE_TICKET_ID = 1845;           // int, in TM ("tmt_ticketid" := 4) used on all TM commands and messages for unique order identification.
    
    /** target UUID for TRADER target routing. Used with TradeMessageTags.TM_TICKETID.     */
    public static final int szOE_TARGET_UUID = 1846;
    /** used with OE node ID, when client hits OE_AC_PMSAuthorization, the bit will be turned on     */
    public static final int bOE_PMS_BOUND = 1847;        // int, used with OE node ID, when client hits OE_AC_PMSAuthorization, the bit will be turned on
    /** used with OE node ID (?), when client hits OE_AC_PMSOverride, the bit will be turned on  */
    public static final int bOE_PMS_ORIGINATED = 1848;             // bit, when client hits OMS submits order for approval, the bit will be turned on (it may not necessarily be a client with PMS permission)
    /** used with TM message in CreateTicketRequest&UpdateTicketRequest Msg, NOT with OE node ID (?)  */
    public static final int szOE_PMS_OVERRIDE_USER_ID = 1849;      // string, 40 char length, a designated user ID the system will AUTO-override the restricted order(s) (Oracle) to
    /** used with OE node ID, command ID is OE_AC_PMSAuthorization  */
    public static final int sOE_DATETIME_PMS_COMPLIANCE = 1850;    // date_time(string length = 17) , when PMS compliance check is done, this field gets the CURRENT_MSEC, and it is put only on OE node ID
    /** used with OE node ID, command ID is OE_AC_PMSAuthorization, indicate PMS compliance status, 0=Not compliance status, 1=complied, No compliant, 2=Compliance checked, but non-compliance.  */
    public static final int iOE_PMS_COMPLIANCE_STATUS = 1851;      // int, used with OE node ID, command ID is OE_AC_PMSAuthorization, indicate pms compliance status, 0=Not compliance status, 1=complied, No compliant, 2=Compliance checked, but non-compliance.
/*
 * Description: Client account deployment specifics for EMS (use with OE_COMPANY_STATUS)
 * Direction: inbound
 */
    /** Company LEI (aka LegalEntityID number) */
    public static final int szOE_EMS_COMPANY_LEI = 1852;           //  Sender emits Company LEI.  LegalEntityID aka "LEI".  A 20-character, alpha-numeric code based
    //  on the ISO 17442 standard developed by the ISO Technical Committee (ISO/TC 68).
    /** Company Firm ID */
    public static final int szOE_EMS_COMPANY_FIRM_ID = 1853;
    /** Account FirmDesignatedID */
    public static final int szOE_EMS_ACCOUNT_FIRM_DESIGNATED_ID = 1854;

    /*
    Description: After successful PMS compliance check, this field(1855) contains the manager ID, which is one of three params for
        future order exclusion list queries back to Oracle and must be sent in CreateTicket/AppendTicket for exclusion
        compliance checks.
    Direction: inbound
    Parent Message Types: OE_TM_CREATE_TICKET_REQUEST, OE_TM_APPEND_TICKET_REQUEST
    */
    /** After successful PMS compliance check, this field(1855) contains the manager ID, which is one of three params */
    public static final int szOE_PMS_MANAGER_ID = 1855;

    /*
    Description: After successful PMS compliance check, this field(1856) contains the legalEntity ID, which is one of three params for
        future order exclusion list queries back to Oracle and must be sent in CreateTicket/AppendTicket for exclusion
        compliance checks.
    Direction: inbound
    Parent Message Types: OE_TM_CREATE_TICKET_REQUEST, OE_TM_APPEND_TICKET_REQUEST
    */
    public static final int szOE_PMS_LEGAL_ENTITY_ID = 1856;

    /*
    Description: After successful PMS compliance check, this field(1857) contains the strategy ID, which is one of three params for
        future order exclusion list queries back to Oracle and must be sent in CreateTicket/AppendTicket for exclusion
        compliance checks.
    Direction: inbound
    Parent Message Types: OE_TM_CREATE_TICKET_REQUEST, OE_TM_APPEND_TICKET_REQUEST
    */
    public static final int szOE_PMS_STRATEGY_ID = 1857;

    /* ========================================================================================================================================= */
    /* Fields below are for use in the Trade Manager messages ************* */
    /* ========================================================================================================================================= */
    public static final int bTM_WORKING = 65245;        //  1=ticket has working orders
    public static final int bTM_PARTIAL = 65246;        //  1=ticket partially executed
    public static final int bTM_CYCLED = 65247;        //  1=ticket contains cycled orders
    /**
     * The sense is inverted compared with the other bTM_ flags: 0 means the current user may view
     * the ticket, so any non-zero value means the user may not.
     */
    public static final int bTM_CURRENT_USER = 65248;        //  0 if current user can view ticket
    /**
     * Arrival and VWAP each come as a BPS and CPS pair (65249..65252), all measured against the
     * same Target Executor reference.
     */
    public static final int dTM_LAST_ARRIVAL_BPS = 65249;        //  measured against Target Executor
    public static final int dTM_LAST_ARRIVAL_CPS = 65250;        //  measured against Target Executor
    public static final int dTM_LAST_VWAP_BPS = 65251;        //  measured against Target Executor
    public static final int dTM_LAST_VWAP_CPS = 65252;        //  measured against Target Executor
    /**
     * Carried as one text value in the form "bid x ask", not as two numeric fields.
     */
    public static final int szTM_NBBO = 65253;        //  "bid x ask"
    public static final int iTM_REAL_PL_ANALYTIC = 65254;        //  analytic value for realized p/l
    /**
     * Ids 65256 to 65260 are not assigned in this block, so the price code follows at 65261.
     */
    public static final int szTM_DESTINATION = 65255;
    public static final int szTM_PRICE_CODE = 65261;        //  price code identifying type of OSD ticket

    /*
        Description: As an order entry application, via Trade Manager API, does it wants OEA to perform 2nd level compliance.
            Server returns OEA reject if not. This is a per TargetAlgo, per Ticket flag.
        Direction: inbound
        Parent Message Types: TradeManager Message
     */
    public static final int bOEA_DO_TARGET_COMPLIANCE = 14136;         // bit, 2nd level compliance

    // Synoption tags (these are internal OEA tags)
    public static final int szOE_SYNOPT_WAVE_COUNT = 263;             // client's wave count
    /**
     * The Synoption ids 263..271 are low-numbered internal OEA tags. Id 269 is not assigned here,
     * and LEG_OTYPE (268) is listed after 270 and 271.
     */
    public static final int szOE_SYNOPT_WAVE_INTERVAL_MIN = 264;             // client's minimum wave interval
    public static final int szOE_SYNOPT_WAVE_INTERVAL_MAX = 265;             // client's maximum wave interval
    public static final int szOE_SYNOPT_NON_LEAN_TIME_TO_LIVE = 266;             // client's minimum wave duration for nonlean legs (format "s")
    public static final int szOE_SYNOPT_LEG_IS_LEAN = 267;             // bit, 1 if leg is lean, 0 otherwise
    public static final int szOE_SYNOPT_LEG_DEST = 270;             // destination to send the lean leg
    public static final int szOE_SYNOPT_LEG_EXDEST = 271;             // exec destination to force for the lean leg
    public static final int szOE_SYNOPT_LEG_OTYPE = 268;







    /**
     * Field id 6634 is unrelated to the OE_SERR_ numbers that follow, which are error values
     * rather than tags.
     */
    public static final int iOEA_SERV_RESTART_SEQUENCE = 6634;       // int32 restart sequence counter
    /**
     * Server error codes run from 1 to 18 with no gaps, while OE_SERR_TOKEN_VALIDATION_FAIL sits
     * far outside at 64794. These are values, not field ids, so a range check of 1..18 does not
     * cover every error.
     */
    public static final int OE_SERR_DISABLED            =  1;   // OE is disabled
    public static final int OE_SERR_BAD_AUTH            =  2;   // Bad authentication
    public static final int OE_SERR_BAD_MESSAGE         =  3;   // Bad message received on server
    public static final int OE_SERR_SYSTEM_DOWN         =  4;   // System is down
    public static final int OE_SERR_SYS_UNAVAIL         =  5;   // System unavailable
    public static final int OE_SERR_FAILURE             =  6;   // For unexpected failure
    public static final int OE_SERR_VERSION             =  7;   // Not the correct version
    public static final int OE_SERR_BADREAD             =  8;   // Bad read on server
    public static final int OE_SERR_DUPLICATE           =  9;   // Duplicate client
    public static final int OE_SERR_TIMEOUT             = 10;   // Timeout of a message
    public static final int OE_SERR_EXPIRED             = 11;   // Expired of a connecting client
    public static final int OE_SERR_LOGINFAILURE        = 12;   // login upstream failed - user unrecognized
    public static final int OE_SERR_NEWPASSWORD         = 13;   // the user's password has expired - new password required
    public static final int OE_SERR_LOST_CONNECTION     = 14;   // connection with an Account Custodian broken
    public static final int OE_SERR_HEARTBEAT_TIMEOUT   = 15;   // heart beat from server missed
    public static final int OE_SERR_CLOSE_USER          = 16;   // Close user session
    public static final int    OE_SERR_NOT_ALLOWED         = 17;   // If NULL acct and is not allowed (when needed)
    public static final int OE_SERR_INVALID_USER        = 18;
    /*
	Description: New error on failed token validation (client must re-authenticate)
	Direction: bidirectional ( client<->server )
	Parent Message Types: OE_AC_SERVER_ERROR
    */
    public static final int OE_SERR_TOKEN_VALIDATION_FAIL        =  64794;
    
    /*
    Description: Severity level of a server error.
     Direction: inbound
     Parent Message Types: OE_AC_SERVER_ERROR                                    */
    public static final int iOE_SEVERITY_LEVEL = 130;
    /**
     * Severity rises in steps of 10 from LOW to CRITICAL, but NONE is 50, above CRITICAL. A
     * numeric test such as level >= OE_SEVERITY_MED therefore also matches NONE, so NONE has to be
     * tested by equality.
     */
    public static final int OE_SEVERITY_LOW			   = 10;
    public static final int OE_SEVERITY_MED			   = 20;
    public static final int OE_SEVERITY_HIGH		   = 30;
    public static final int OE_SEVERITY_CRITICAL	   = 40;
    /**
     * Keep NONE out of any ordering by value; it is the largest number but not the most severe
     * level.
     */
    public static final int OE_SEVERITY_NONE		   = 50;


    // OE subscription miscellaneous flags
    public static final int iOE_ACCOUNT_MISC_FLAGS = 1330;
    /**
     * Each flag is a single bit, and flags combine with bitwise OR. For example,
     * ANALYTIC_PWP_TO_EOD | REQUIRE_SUBACCOUNT is 0x00000003. Test a flag with (flags & FLAG) != 0
     * rather than equality, since other bits may be set.
     */
    public static final int OE_ACCOUNT_MISC_ANALYTIC_PWP_TO_EOD = 0x00000001;
    public static final int OE_ACCOUNT_MISC_REQUIRE_SUBACCOUNT = 0x00000002;
    public static final int	OE_ACCOUNT_MISC_NACS_ACCOUNT = 0x00000004;
    /**
     * The OE_AMISC_ constants are also single bits. Across both prefixes no two constants share a
     * bit, so a new flag must take a bit none of them uses, such as 0x00000008.
     */
    public static final int OE_AMISC_DO_SELLSIDE_WORKFLOW       = 0x00020000;
    public static final int OE_AMISC_UDS_READY_ACCOUNT          = 0x00040000;

    /**
     * KEEP_FILE_POS (0x20) and KEEP_RENTAZO_POS (0x40) are separate bits, so nothing in the stored
     * value itself prevents both from being set.
     */
    public static final int OE_AMISC_KEEP_FILE_POS								= 0x00000020;
    public static final int OE_AMISC_KEEP_RENTAZO_POS								= 0x00000040;

    /**
     * These three take adjacent bits 0x100, 0x200 and 0x400; together they give 0x700.
     */
    public static final int OE_AMISC_CLEAR_ACCOUNT_POS							    = 0x00000100;
    public static final int OE_AMISC_AUTOMATED_RECON							   = 0x00000200;
    public static final int OE_AMISC_INTERACTIVE_RECON							   = 0x00000400;

    
    // OE position miscellaneous values. These are returned for positions.
    public static final int szOE_SYNTHETIC_SYMBOL_NAME = 1348;
    public static final int iOE_SYNTHETIC_LEG_COUNT = 1349;
    public static final int dOE_SYMBOL_PANDL_WEEK = 1352;
    public static final int dOE_SYMBOL_PANDL_MONTH = 1353;
    public static final int dOE_SYMBOL_PANDL_QUARTER = 1354;
    public static final int dOE_SYMBOL_PANDL_YEAR = 1355;

    // load balancer message id range
    public static final int LOAD_BALANCER_FIRST_MSG_ID							   = 1360;
    /**
     * Load balancer ids stay within 1360..1389 inclusive, which is 30 ids. Every load balancer
     * message id and field below, up to iLOAD_BALANCER_PARTNER_NUM (1380), falls inside this
     * range, and a range test uses both bounds inclusively.
     */
    public static final int LOAD_BALANCER_LAST_MSG_ID							   = 1389;

    // get total pool of stuff, wrapper for OE_GET_*
    public static final int LOAD_BALANCER_GET_TOTAL_POOL						   = 1360;
    /**
     * LOAD_BALANCER_GET_TOTAL_POOL reuses LOAD_BALANCER_FIRST_MSG_ID (1360), so this is the second
     * id of the range. A handler keyed by id cannot tell the range start from the total pool
     * request.
     */
    public static final int LOAD_BALANCER_GET_SERVICED_POOL         	           = 1361;

    // requests
    public static final int LOAD_BALANCER_REQ_START_SERVICING_ITEMS				   = 1362;
    public static final int LOAD_BALANCER_REQ_STOP_SERVICING_ITEMS					   = 1363;
    // fields

    public static final int iLOAD_BALANCER_RETURN_CODE							      = 1377; // int
    /**
     * Only 0 means success. Both 1 and 2 are errors, with 2 marking a missing partner number, so
     * test against LOAD_BALANCER_RETURN_CODE_SUCCESS rather than checking for ERROR.
     */
    public static final int LOAD_BALANCER_RETURN_CODE_SUCCESS						   = 0;
    public static final int LOAD_BALANCER_RETURN_CODE_ERROR							   = 1;
    public static final int LOAD_BALANCER_RETURN_CODE_ERROR_NO_PARTNER_NUM			   = 2;

    /**
     * This is a repeating field: one message carries one occurrence per item, so all occurrences
     * must be read, not only the first.
     */
    public static final int szLOAD_BALANCER_ITEM									   = 1378; // str; repeating field
    /**
     * This also repeats, and lists the items kept apart from the movable ones in
     * szLOAD_BALANCER_ITEM.
     */
    public static final int szIMMOVABLE_LOAD_BALANCER_ITEM 							   = 1379; // str; repeating field

    /**
     * The partner number is the value whose absence produces return code 2.
     */
    public static final int iLOAD_BALANCER_PARTNER_NUM					         	   = 1380; // int

    public static final int iOE_ORDER_COUNT							                   = 1394; // int

    public static final int szOE_CFI_CODES				                               = 1395; // str

    public static final int iOE_NUM_DAYS_BACK_FROM_NOW				     			   = 1399; // int
    
    public static final int bOE_UNSOLICITED_CANCEL					     			   = 1502; // bool

    //CME enhancement
    public static final int dOE_CME_MULTIPLIER                                         = 1505; // dbl
    public static final int dOE_CME_STRIKEPXDISPLAYFACTOR                              = 1506; // dbl
    public static final int doe_CME_LEGPXDISPLAYFACTOR                                 = 1507; // dbl
    public static final int doe_CME_LEGSTRIKEPXDISPLAYFACTOR                           = 1508; // supports the LegStrikePxDisplayFactor msg field
    
    /**
     * This is a session total for the ticket, as is 1510 below. Dividing the total cost by the
     * shares executed gives cost per share: for example, 5000.0 over 100 shares is 50.0. Zero
     * shares must be handled before dividing.
     */
    public static final int iOE_TARGET_SOD_SHARES_EXECUTED				     			   = 1509; // int, number of shares executed on a Ticket this trading session
    public static final int dOE_TARGET_SOD_TOTAL_COST				     			   = 1510; // double, total cost of all order executions for a ticket this trading session 
    
    public static final int iOE_ROUTING_EXCHANGE_ID         			                   = 1513; // int, the routing exchange

    /**
     * Each of 1522..1524 suppresses one kind of data independently, so any combination can be set.
     */
    public static final int bOE_SEND_NO_TARGETS             			                   = 1522; // bool, don't send along Target/BuyList information
    public static final int bOE_SEND_NO_OVERNIGHTS     			                       = 1523; // bool, don't send along Overnight Position information
    public static final int bOE_SEND_NO_ORDERDATA     			                       = 1524; // bool, don't send along OE OrderData information

    public static final int szOE_SYMBOL_PANDL_CURRENCY				                   = 1528; // str, show currency of symbol P&L on interface
    
    /**
     * The value is a comma-delimited string of int fields, not a single number.
     */
    public static final int OE_GET_RECOMMENDED_ROUTES				                   = 1546; // string of comma delimited fields int - used with GetRecommendedRoutes type.
    /**
     * This route string is split on FieldDelimiter, not on commas as in 1546.
     */
    public static final int OE_RECOMMENDED_ROUTE				                       = 1547; // string of delimited (FieldDelimiter) destination, exchange, ...

    public static final int iOE_REQUEST_ID                                             = 1551;

    /**
     * This field carries exactly one RECON_ value from 0 to 6, not a bit mask, so compare by
     * equality.
     */
    public static final int iOE_POS_RECON_INFO                                         = 1540;        //  int: one of the following constants
    public static final int RECON_NOT_CHECKED                                          = 0;     //  no recon done for account
    public static final int RECON_PROCESSED_MATCHED                                    = 1;     //  account symbol processed and matches
    public static final int RECON_PROCESSED_MISMATCH                                   = 2;     //  account symbol processed and different qty
    public static final int RECON_PROCESSED_FILE_EXTRA                                 = 3;     //  processed symbol is in file but not in rentazo
    public static final int RECON_PROCESSED_NEOV_EXTRA                                 = 4;     //  processed symbol is in rentazo, but not in file
    /**
     * States 5 and 6 record which side was applied to the line, while states 1 to 4 only describe
     * the outcome of the comparison.
     */
    public static final int RECON_DONE_USE_FILE                                        = 5;     //  fix side applied to this line (always use file)
    public static final int RECON_DONE_USE_NEOV                                        = 6;     //  fix side applied to this line (always use neov)
    
    /**
     * Message ids 1541..1543 sit next to the 1540 field and share its numbering space, so a new
     * recon id must avoid 1540..1543.
     */
    public static final int OE_GET_POSITION_RECON                                      = 1541;
    public static final int OE_POSITION_RECON                                          = 1542;
    public static final int OE_SET_POSITION_RECON                                      = 1543;
    public static final int szOE_RECON_SD_RECONCILED                                   = 1550;
    /**
     * This is an alias rather than a new tag. It equals szOE_NOTES (1203), so a recon reason and
     * notes occupy the same field on a message, and changing szOE_NOTES also moves this constant.
     */
    public static final int szOE_RECON_SD_REASON                                       = szOE_NOTES;
    
    public static final int OE_CHECK_FOR_RECON_STATE                                   = 1553;

    public static final int bOE_ACCOUNT_NEEDS_RECON                                    = 1554;     //  bool
    
    public static final int bOE_FIRST_ITEM                                             = 1556;        
    public static final int bOE_LAST_ITEM                                              = 1557;        

    public static final int iOE_ORDER_DATA_CLIENT_REQID                                = 1567;
    
    public static final int OE_CREATE_EXCHANGE_SYMBOL_REQ                             = 1615;      //  OE EMS server translates the fields and responds with a quote response.
    public static final int OE_GET_EXCHANGE_SYMBOL_DATA                                = 1616;

    public static final int szOE_SECURITY_REQID                                        = 1621; // unique ID for each request sent to server
    /**
     * This is a bitwise field, so request kinds combine by OR. Test a kind with & rather than ==.
     */
    public static final int iOE_SECURITY_REQTYPE                                       = 1622; // bitwise field: 1: RequestSecurityIdentity, MDListing
    public static final int szOE_SECURITY_SUBTYPE                                      = 1623;
    public static final int szOE_MANUAL_ORDER_INDICATOR                                = 1624;

    public static final int szOE_SECURITY_RESPONSE_ID                                  = 1626;
    public static final int OE_SEND_SYMBOL_REQUEST_FOR_QUOTE                           = 1630;

    public static final int szOE_OPTION_ROOT                                           = 1635;
    public static final int szOE_OPTION_BLOOMBERG_ROOT                                 = 1637;

    public static final int szOE_SYSTEM_NAME                                           = 1639;
    public static final int szPORTFOLIO_TARGET_ALGO_STRATEGY                           = 1640;
    public static final int szPORTFOLIO_TARGET_ALGO_PARAMETERS                         = 1641;

    public static final int szOE_TARGET_APPROVED_DESTLIST                              = 1790;

    // Wheel routing
    public static final int bOE_WHEEL_ORDER                                            = 1734;
    public static final int szOE_WHEEL_DEST                                            = 1735;
    public static final int szOE_WHEEL_NAME                                            = 1736;
    public static final int szOE_WHEEL_XML_PARAM                                       = 1737;
    /**
     * Written in hex, this UUID links both sides of one broker route state machine.
     */
    public static final int szOE_WHEEL_BROKER_ROUTE_UUID                               = 1733;     //  str   UUID string (written in hex) linking each side of the broker route state machine.
    public static final int szOE_WHEEL_STRATEGY_UUID                                   = 1781;     //  str
    /**
     * Also written in hex, this UUID is shared by every order of a strategy, so many orders carry
     * the same value.
     */
    public static final int szOE_WHEEL_MAIN_ORDER_UUID                                 = 1786;     //  str   UUID string (written in hex) to link all orders together for a strategy.
    public static final int sOE_WHEEL_ROUTE_TRANSITION_TIME                            = 1787;     //  str   route transition time
    /**
     * This is the total over all rounds, not per round. For example, three rounds of 2000 ms add
     * up to 6000.
     */
    public static final int iOE_WHEEL_ROUTE_DURATION_MSEC                              = 1791;     //  int   Total time in millis for all rounds.

    // CSRC
    public static final int szOE_CSRC_TERMINAL_TYPE					                   = 1647; // string (constants in ClientTerminalConstants interface)
    /**
     * Stored as text in YYYYMMDD-HH:MM:SS.sss, which is always 21 characters (8 + 1 + 8 + 4), not
     * as numeric milliseconds.
     */
    public static final int szOE_CSRC_TIMESTAMP						                   = 1648; // date-time (YYYYMMDD-HH:MM:SS.sss) when CSRC (or health check) info was last updated
    /**
     * One string can hold several addresses separated by commas. The same applies to 1650 and
     * 1653..1656, so split the value before using individual entries.
     */
    public static final int szOE_CSRC_INTRANET_IP1					                   = 1649; // string, comma delimited IP addresses
    public static final int szOE_CSRC_MAC_ADDRESS1					                   = 1650; // string, comma delimited MAC addresses
    public static final int szOE_CSRC_DEVICE_NAME					                   = 1651; // string
    public static final int szOE_CSRC_OS_VERSION					                   = 1652; // string
    public static final int szOE_CSRC_HARD_DISK_SERIAL_NUM			                   = 1653; // string, comma delimited serial numbers
    public static final int szOE_CSRC_CPU_SERIAL_NUM				                   = 1654; // string, comma delimited serial numbers
    public static final int szOE_CSRC_BIOS_SERIAL_NUM				                   = 1655; // string, comma delimited serial numbers
    public static final int szOE_CSRC_DISK_PARTITION				                   = 1656; // string, comma delimited disk partition info
    public static final int OE_CSRC_REGULATORY_INFO                                    = 1657;

    /**
     * The percentage and its basis-point form (1659) are separate fields, so one may be present
     * without the other.
     */
    public static final int szOE_PL_MKT_VALUE_PCT                                     = 1658;
    public static final int szOE_PL_MKT_VALUE_PCT_BPS                                 = 1659;

    public static final int bOE_SPIDERROCK_VERIFY                      				   = 1812; // bool, whether to route to SpiderRock for verify before sending
    public static final int bOE_AUTOROUTE_TORISK								       = 1813;

    public static final int dOE_YIELD_AVERAGE										   = 1820; // average yield
    public static final int dOE_YIELD_LAST											   = 1821; // last yield

    // Lookup the name of a field, falling back to SymbolConstants when OEField yields no name.
    public static String getNameOfField(int fieldId) {
        // The OEField name is tried first, and SymbolConstants is consulted only when the trimmed
        // OEField text is empty.
        String retval = OEField.guessFieldName(fieldId);

        // When the guessed name holds both parentheses, only the text between the first "(" and
        // the first ")" is kept. For example, "label (szOE_NOTES)" becomes "szOE_NOTES".
        if (retval.contains("(") && retval.contains(")")) {
            retval = retval.substring(retval.indexOf("(")+1, retval.indexOf(")"));
        }
        // Trimming runs after the extraction, so "( NAME )" yields "NAME". A result of only spaces
        // counts as empty and triggers the fallback.
        retval = retval.trim();
        // The fallback value is returned as it comes, without the parenthesis extraction or
        // trimming applied to the OEField result.
        if(retval.isEmpty())
        	retval = SymbolConstants.getNameOfField(fieldId);

        // Ids shared by several constants (1203, 1298, 1360) can only ever come back under one
        // name.
        return retval;
    }
}
