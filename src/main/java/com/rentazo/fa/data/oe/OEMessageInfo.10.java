package com.rentazo.fa.data.oe;

import com.rentazo.connection.SymbolConstants;

/**
 * Holds integer field ids used as message tags, plus the value sets some of those fields carry.
 * Ids are not all distinct: 1203 is also szOE_RECON_SD_REASON, 1298 appears twice, and 1360 is
 * both the range start and a message id. Values such as OE_SERR_ (1..18) and QUOTE_RESPONSE_
 * (1..6) overlap each other and only have meaning next to their own field.
 */
public class OEMessageInfo {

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
