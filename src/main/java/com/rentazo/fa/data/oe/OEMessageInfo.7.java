package com.rentazo.fa.data.oe;

/**
 * Message-type and field constants for order entry, target, portfolio, witness,
 * pending-order, compliance and overview messages.
 */
public class OEMessageInfo
{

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
}
