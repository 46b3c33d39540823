package com.rentazo.fa.data.oe;

/**
 * Public constants used for order-entry message fields, flags, destinations,
 * error codes and slicing, select and child-order settings.
 */
public class OEMessageInfo
{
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
    
}
