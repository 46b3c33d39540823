package com.rentazo.fa.data.oe;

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

}
