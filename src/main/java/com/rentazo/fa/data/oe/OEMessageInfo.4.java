package com.rentazo.fa.data.oe;

/**
 * All members are compile-time int constants, so Java copies their values into every class that
 * uses them; after changing a value, recompile every user or it keeps the old number. The same
 * number often recurs in different groups, so a value only has meaning next to the key it was read
 * with.
 */
public class OEMessageInfo
{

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

}
