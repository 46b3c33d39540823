/*
 * Defines the numeric vocabulary of the connection layer as compile-time constants. It covers
 * field ids for feed and calculated fields, instrument type codes in int and one-letter String
 * form, and value-format codes. It also holds extended symbol types, region ids, order-part bit
 * masks and price-base bits. The only behaviour is getNameOfField, a switch that maps an int id
 * back to a label, with no state and no call order. Separate groups reuse the same small numbers
 * and several fields carry two names, so the switch gives one label per number and returns the
 * initial value of rv for any id it has no case for.
 */
package com.rentazo.connection;

/**
 * Every member is a static final primitive or String set from a constant expression, so javac
 * copies the value into each class that reads it; after renumbering anything here, recompile every
 * class that uses it or those classes keep the old number.
 */
public class SymbolConstants {
	/**
	 * Sets nothing: there are no instance fields, so an object of this class carries no data and
	 * all use goes through the static members.
	 */
	public SymbolConstants() {
	}

	// Bantex field sizes
	final static public int B_UNDEFINED = -1;
	/**
	 * Value-format codes: B_UNDEFINED is -1 and B_2 to B_16 hold the number in their names, but
	 * B_128 to B_1024 are the codes 65, 66, 70 and 71, so never derive a size from a name; compare
	 * against the constant itself.
	 */
	final static public int B_2 = 2;
	final static public int B_4 = 4;
	final static public int B_8 = 8;
	final static public int B_16 = 16;
	/**
	 * Codes 65 and 66 sit between B_64FULL (64) and B_64HALF (67), and 70 and 71 come right after
	 * B_64EIGHT (69), so every value from 64 to 71 is taken by two interleaved groups and a new
	 * code must avoid that whole band.
	 */
	final static public int B_128 = 65;
	final static public int B_256 = 66;
	final static public int B_512 = 70;
	final static public int B_1024 = 71;

	// small number decimal places
	final static public int B_1 = 0;
	/**
	 * With B_1 at 0, the decimal-place code for 10 to the n is 20 + n only for n = 1..9: B_10 is
	 * 21, B_1K is 23 and B_1B is 29, while n = 0 is the value 0 rather than 20.
	 */
	final static public int B_10 = 21;
	final static public int B_100 = 22;
	final static public int B_1K = 23;
	final static public int B_10K = 24;
	final static public int B_100K = 25;
	final static public int B_1M = 26;
	final static public int B_10M = 27;
	final static public int B_100M = 28;
	final static public int B_1B = 29;

	// full equiv 32bit 1/32s real decimal places - see range in fraction -
	final static public int B_32FULL = 32;
	/**
	 * The 32-bit fraction group is four consecutive codes 32..35 in the order FULL, HALF, QRTR,
	 * EIGHT; the 64-bit group keeps that order but is 64, 67, 68, 69, so adding 32 to a 32-bit
	 * code gives the 64-bit one only for FULL.
	 */
	final static public int B_32HALF = 33;
	final static public int B_32QRTR = 34;
	final static public int B_32EIGHT = 35;

	// full equiv 64bit
	final static public int B_64FULL = 64;
	final static public int B_64HALF = 67;
	final static public int B_64QRTR = 68;
	final static public int B_64EIGHT = 69;

	// small number real decimal places
	final static public int B_REAL_1 = 40;
	/**
	 * Real decimal-place codes are 40 + n for 10 to the n with n = 0..8, from B_REAL_1 (40) to
	 * B_REAL100M (48); this run stops one step short of the 21..29 run, and B_LARGENUMBER takes
	 * the next value, 49.
	 */
	final static public int B_REAL10 = 41;
	final static public int B_REAL100 = 42;
	final static public int B_REAL1K = 43;
	final static public int B_REAL10K = 44;
	final static public int B_REAL100K = 45;
	final static public int B_REAL1M = 46;
	final static public int B_REAL10M = 47;
	final static public int B_REAL100M = 48;

	// large numbers -
	final static public int B_LARGENUMBER = 49;

	/**
	 * Field ids proper start here. The numbers 16, 18 and 19 are also ITS_TKR (0x10), ITS_OSP
	 * (0x12) and ITS_LME (0x13) further down, and getNameOfField resolves each of those numbers to
	 * the P_ name, so those type codes print as P_RESPONSE, P_MSG and P_SYMBOL.
	 */
	final static public int P_RESPONSE = 16;
	final static public int P_MSG = 18;
	final static public int P_SYMBOL = 19;

	/**
	 * In decimal these are 259 and 260, next to P_CURRENCY (258) and P_GLID (261), then 1842 and
	 * 1843 inside the 0x7xx block; because the file mixes hex and decimal, check a new id in both
	 * notations before adding it.
	 */
	final static public int P_DEL_SYMBOL = 0x103;
	final static public int P_REN_SYMBOL = 0x104;
	final static public int P_DELETE_ALT_ID_VALUE = 0x732;
	final static public int P_DATAFEED_TICKER = 0x733;

	// hard coded field address
	final static public int P_BBID_N_SIZ = 32;
	/**
	 * Fixed ids 32..41 share numbers with the value-format codes: 32 is B_32FULL and 33..35 are
	 * B_32HALF to B_32EIGHT, so a format code passed to getNameOfField comes back as a field name,
	 * for example B_32QRTR (34) gives "P_BASK".
	 */
	final static public int P_BASK_N_SIZ = 33;
	final static public int P_BASK = 34;
	/**
	 * P_BBID is 35 and P_BASK is 34, the reverse of the bid-then-ask order of the paired ids above
	 * (P_BBID_N_SIZ 32, P_BASK_N_SIZ 33); the BID, BBID, ASK and BASK aliases further down point
	 * at these two.
	 */
	final static public int P_BBID = 35;
	final static public int P_REVENUE = 36;
	final static public int P_NEWS_ASTER = 37;
	final static public int P_YIELD = 38;
	final static public int P_INT_EARNINGS = 39;
	final static public int P_INT_PERIOD = 40;
	final static public int P_CLEAR_ALL = 41;
	/**
	 * After P_CLEAR_ALL (41) no constant in this class holds 42..47, and the ids resume at 48.
	 */
	final static public int P_CANADA_BASE = 48;
	final static public int P_TRANS_STRIKE = 49;
	final static public int P_EXPIRE_DATE = 50;
	final static public int P_PE_RATIO = 51;
	final static public int P_DELAY_TIME = 52;
	final static public int P_CQINET = 53;
	final static public int P_PROMPT_DATE = 54;
	/**
	 * Ids 55..58, 60 and 61 have no case in getNameOfField, so asking it for any of them returns
	 * the initial value of rv rather than a label.
	 */
	final static public int P_SINGLE_PROMPT = 55;
	final static public int P_3M_PROMPT = 56;
	final static public int P_CASH_PROMPT = 57;
	final static public int P_TOM_PROMPT = 58;
	final static public int P_3WED_PROMPT = 59;
	final static public int P_CLEAR_LME_CAL = 60;
	final static public int P_CLEAR_LME_ACTIVE = 61;
	/**
	 * 0x64A is 1610, so despite its place in this list its value sits inside the 0x646..0x64D run
	 * of P_STRAT_LEG_ ids, between P_STRAT_LEG_DELTA (0x649) and P_STRAT_LEG_REF_PRICE (0x64D); it
	 * has no case in getNameOfField.
	 */
	final static public int P_INSERT_ACTIVE = 0x64A;
	/**
	 * P_PREP_OPN and P_3WED_PROMPT both hold 59; only P_PREP_OPN is a switch case, so
	 * getNameOfField(59) returns "P_PREP_OPN" whichever constant the caller meant, and telling the
	 * two apart needs context beyond the number.
	 */
	final static public int P_PREP_OPN = 59;
	final static public int P_MODIFIER = 63;
	/**
	 * 64 is also B_64FULL, and 65..71 match B_128, B_256, B_64HALF, B_64QRTR, B_64EIGHT, B_512 and
	 * B_1024; the same int therefore means different things depending on which group the caller is
	 * reading.
	 */
	final static public int P_52HILO = 64;
	final static public int P_12MO_EPS = 65;
	final static public int P_NY_EPS = 66;
	final static public int P_5YR_GROWTH = 67;
	final static public int P_SP_RANK = 68;
	final static public int P_PERC_INST = 69;
	final static public int P_SP_STARS = 70;
	final static public int P_BETA = 71;
	final static public int P_ASSETS = 72;
	final static public int P_LIABIL = 73;
	final static public int P_BAL_DATE = 74;
	final static public int P_LONG_DEBT = 75;
	final static public int P_SHARES_OUT = 76;
	final static public int P_EARNINGS = 77;
	final static public int P_NEW_EARNINGS = 78;
	/**
	 * The run skips 79 between P_NEW_EARNINGS (78) and P_NEW_SALES (80), then skips 81..95 before
	 * P_PREF_SHARES (96).
	 */
	final static public int P_NEW_SALES = 80;
	/**
	 * From 96 to 137 every value is held by exactly one P_ id, a dense block that getNameOfField
	 * labels case by case; 138 is skipped before P_PRODUCT_TYPE (139).
	 */
	final static public int P_PREF_SHARES = 96;
	/**
	 * P_ASK (97) and P_BID (98) are not what the ASK and BID aliases below resolve to; those point
	 * at P_BASK (34) and P_BBID (35).
	 */
	final static public int P_ASK = 97;
	final static public int P_BID = 98;
	final static public int P_CPRICE = 99;
	final static public int P_DIVIDEND = 100;
	final static public int P_OPENI = 101;
	final static public int P_AVE_VOLUME = 102;
	final static public int P_BASK_SIZ = 103;
	final static public int P_HIGH = 104;
	/**
	 * The price-base bit PB_TRADE_N_SIZ (0x0001) is noted against this field, and the next two ids
	 * pair with PB_BID_N_SIZ (0x0002) and PB_ASK_N_SIZ (0x0004) in the same way.
	 */
	final static public int P_TRD_N_SIZ = 105;
	final static public int P_BID_N_SIZ = 106;
	final static public int P_ASK_N_SIZ = 107;
	final static public int P_LOW = 108;
	final static public int P_CASK = 109;
	final static public int P_CBID = 110;
	final static public int P_OPEN = 111;
	final static public int P_BBID_SIZ = 112;
	final static public int P_RANGE1 = 113;
	final static public int P_RANGE2 = 114;
	final static public int P_SETTLE = 115;
	final static public int P_TRADE = 116;
	final static public int P_MMID = 117;
	/**
	 * The CUMVOL alias below repeats 118 as a literal rather than referring to this constant, so
	 * renumbering P_CUMVOL would leave CUMVOL at 118.
	 */
	final static public int P_CUMVOL = 118;
	final static public int P_BSIZE = 119;
	final static public int P_ASIZE = 120;
	final static public int P_PCLOSE = 121;
	final static public int P_CBID_N_SIZ = 122;
	final static public int P_CASK_N_SIZ = 123;
	final static public int P_MM_ASK_ROC = 124;
	final static public int P_TIME = 125;
	final static public int P_XDIVDATE = 126;
	/**
	 * 127 is also ITS_ERR (0x7F); getNameOfField has no ITS_ERR case, so that type code comes back
	 * as "P_TRDVOL".
	 */
	final static public int P_TRDVOL = 127;
	/**
	 * The six P_ACT ids take 128..133 consecutively, and each has its own case in getNameOfField.
	 */
	final static public int P_ACTDELETE = 128;
	final static public int P_ACTSPLITS = 129;
	final static public int P_ACTCHANGE = 130;
	final static public int P_ACTIPO = 131;
	final static public int P_ACTDIV = 132;
	final static public int P_ACTADJ = 133;
	final static public int P_SEDOL = 134;
	final static public int P_CUSIP = 135;
	final static public int P_COMPANY_NAME = 136;
	final static public int P_ISIN = 137;
	/**
	 * After 139 the ids skip to 144..147, then 153..219 are all taken without gaps, ending with
	 * the _AV ids, and no constant holds 220..222.
	 */
	final static public int P_PRODUCT_TYPE = 139;
	final static public int P_DAILY = 144;
	final static public int P_ENDOFDAY = 145;
	final static public int P_PCLOSE2 = 146;
	final static public int P_INTRADAY = 147;
	/**
	 * The TICK_VOLUME alias below resolves to this value, 153; the 64-bit counterpart is
	 * P_TICVOL_64 (0x619), not derivable from 153 by an offset.
	 */
	final static public int P_TICVOL = 153;
	final static public int P_ASKTREND = 154;
	final static public int P_BIDTREND = 155;
	final static public int P_CPRICESIZE = 156;
	final static public int P_FTCSIZE = 157;
	/**
	 * Distinct from the P_SYMBOL_ALT_ ids near 19224, which are five-digit decimal ids sharing
	 * numbers with OpenTradeTime and CompanyLogo further down.
	 */
	final static public int P_SYMBOL_ALTERNATE_ID = 158;
	final static public int P_EXPIRE_DATE_STR = 159;
	final static public int P_OE = 160;
	final static public int P_NEWS = 161;
	final static public int P_NEWSBODY = 162;
	final static public int P_MM = 163;
	/**
	 * The P_OPT_ ids 164..182 are nineteen consecutive values, and P_OPT_SYMROOT, P_OPT_LEAP and
	 * P_OPT_WRAP continue the set at 192..194; each has its own case in getNameOfField.
	 */
	final static public int P_OPT_SYM = 164;
	final static public int P_OPT_TRADE = 165;
	final static public int P_OPT_HIGH = 166;
	final static public int P_OPT_PCLOSE = 167;
	final static public int P_OPT_LOW = 168;
	final static public int P_OPT_OPEN = 169;
	final static public int P_OPT_SETTLE = 170;
	final static public int P_OPT_STRIKE = 171;
	final static public int P_OPT_TSIZE = 172;
	final static public int P_OPT_TCENTER = 173;
	final static public int P_OPT_TVOLUME = 174;
	final static public int P_OPT_OPINT = 175;
	final static public int P_OPT_EXDATE = 176;
	final static public int P_OPT_BID = 177;
	final static public int P_OPT_BSIZE = 178;
	final static public int P_OPT_BCENTER = 179;
	final static public int P_OPT_ASK = 180;
	final static public int P_OPT_ASIZE = 181;
	final static public int P_OPT_ACENTER = 182;
	/**
	 * Filter ids take 183..189; the related P_FILTER_SYMBOL, P_FILTER_RANK and P_REVFILTER_DEL sit
	 * at 205..207, where they share numbers with the P_REVFILTER_ADD/UPD and EXCHANGE_LEVEL_
	 * constants at the end.
	 */
	final static public int P_FILTER_CUSTDATA = 183;
	final static public int P_FILTER_DATA = 184;
	final static public int P_FILTER_ID = 185;
	final static public int P_HISTFIELD_DATA = 186;
	final static public int P_NEWS_HEADLINE = 187;
	final static public int P_FILTER_ADD = 188;
	final static public int P_FILTER_DEL = 189;
	final static public int P_TOTALDFLOW = 190;
	final static public int P_TOTALVOL = 191;
	final static public int P_OPT_SYMROOT = 192;
	final static public int P_OPT_LEAP = 193;
	final static public int P_OPT_WRAP = 194;
	final static public int P_UPD_PCLOSE = 195;
	/**
	 * Depth ids come in snapshot/update pairs one apart: 196/197 and 198/199 here, 0x10B/0x10C and
	 * 0x10D/0x10E (267..270) for 64-bit, 282/283, 0x151/0x152 (337/338) and 0x14A/0x14B (330/331);
	 * P_DEPTH_BOOK_W_OPOS (0x14D) has no update partner in this class.
	 */
	final static public int P_PARS_DEPTH = 196;
	final static public int P_PARS_DEPTH_UPD = 197;
	final static public int P_DEPTH_BOOK = 198;
	/**
	 * 0x10D and 0x10E are 269 and 270, while the neighbouring _WC pair is written in decimal as
	 * 282 and 283 (0x11A and 0x11B), so sort by decimal value when looking for a free number.
	 */
	final static public int P_DEPTH_BOOK_64 = 0x10D;
	final static public int P_DEPTH_BOOK_UPD = 199;
	final static public int P_DEPTH_BOOK_UPD_64 = 0x10E;
	final static public int P_DEPTH_BOOK_WC = 282;
	final static public int P_DEPTH_BOOK_UPD_WC = 283;
	/**
	 * 0x151 and 0x152 are 337 and 338, the highest values in the 0x1xx depth group; neither the
	 * with-position ids nor these have their own update-of-update pairing beyond the one-apart
	 * rule.
	 */
	final static public int P_DEPTH_BOOK_AT_BEST = 0x151;
	final static public int P_DEPTH_BOOK_UPD_AT_BEST = 0x152;

	/**
	 * P_FORM_T (202) is also the value of the TRADE_PLUS alias (0xCA), so getNameOfField returns
	 * "P_FORM_T" for either.
	 */
	final static public int P_NEWS_FIELD = 200;
	final static public int P_NEWS_FIELD_REF = 201;
	final static public int P_FORM_T = 202;
	final static public int P_FTCPRICE = 203;
	// special, ignore and do not tell applications about field when snapping symbol 
	final static public int P_IGNORE_REFRESH = 204;
	/**
	 * 205 and 206 are also P_REVFILTER_ADD and P_REVFILTER_UPD, and 205..207 equal the short
	 * EXCHANGE_LEVEL_START, EXCHANGE_ID_LEVEL and EXCHANGE_LEVEL_STOP; getNameOfField labels all
	 * three numbers with the names on this and the next two lines.
	 */
	final static public int P_FILTER_SYMBOL = 205;
	final static public int P_FILTER_RANK = 206;
	final static public int P_REVFILTER_DEL = 207;
	final static public int P_HEART_BEAT = 208;
	final static public int P_OPENTIME_SECONDS = 209;
	final static public int P_CLOSETIME_SECONDS = 210;
	final static public int P_DOB_ECNTRADE = 211;
	final static public int P_ECNTRADE = 212;
	final static public int P_DF_SEQUENCE = 213;
	final static public int P_ECNCPRICE = 214;
	final static public int P_ECNPRICESIZE = 215;
	final static public int P_ECNTVOLUME = 216;

	/**
	 * The _AV ids 217..219 close the contiguous 153..219 run; the trade cancel and correct ids
	 * resume at 223.
	 */
	final static public int P_TRD_N_SIZ_AV = 217;
	final static public int P_TRDVOL_AV = 218;
	final static public int P_FORM_T_AV = 219;

	/**
	 * The 64-bit forms are P_TRADE_CANCEL_64 (0x625) and P_TRADE_CORRECT_64 (0x626);
	 * P_TRDVOL_CANCEL_64 (0x627) has no 32-bit partner here.
	 */
	final static public int P_TRADE_CANCEL = 223;
	final static public int P_TRADE_CORRECT = 224;

	/**
	 * No constant holds 225 or 226, so 227 follows 224 with a gap.
	 */
	final static public int P_OI_DF_TIME = 227;
	/**
	 * The ECI group mixes two decimal ids, 228 and 229, with three hex ids 0x200..0x202
	 * (512..514), far from the rest of the group numerically.
	 */
	final static public int P_ECI_STRING_DATA = 228;
	final static public int P_ECI_DOUBLE_DATA = 229;
	final static public int P_ECI_FIELD_DESC = 0x200;
	final static public int P_ECI_SYMBOL_DESC = 0x201;
	final static public int P_ECI_SYMBOL_LINK_FIELD = 0x202;

	/**
	 * 230 and 231 sit between the ECI ids and the P_OI_ block, keeping 227..239 otherwise
	 * contiguous.
	 */
	final static public int P_MD_FIELD_NAME = 230;
	final static public int P_MD_FIELD_VALUE = 231;

	/**
	 * The eight P_OI_ ids 232..239 are consecutive; P_OI_IS_LIVE_UPDATE at 0x100 (256) belongs to
	 * the same prefix but lies outside this run.
	 */
	final static public int P_OI_SHARES_PAIRED = 232;
	final static public int P_OI_SHARES_IMBALANCE = 233;
	final static public int P_OI_IMBALANCE_SIDE = 234;
	final static public int P_OI_CURRENT_REF_PRICE = 235;
	final static public int P_OI_FAR_IND_PRICE = 236;
	final static public int P_OI_NEAR_IND_PRICE = 237;
	final static public int P_OI_NO_IND_PRICE = 238;
	final static public int P_OI_PRICE_VARIATION = 239;

	/**
	 * 0x100 is 256; the next values taken are 258..261, so no constant in this class holds 257.
	 */
	final static public int P_OI_IS_LIVE_UPDATE = 0x100;

	final static public int P_CURRENCY = 258;

	/**
	 * P_GLID has no case in getNameOfField, so asking it for 261 returns the initial value of rv.
	 */
	final static public int P_GLID = 261;

	/**
	 * 265 and 266 follow P_GLID (261), with 262..264 held by no constant; both have cases in
	 * getNameOfField.
	 */
	final static public int P_BLOOMBERG_DEPTH = 265;
	final static public int P_BLOOMBERG_CLEAR = 266;

	/**
	 * 0x10B and 0x10C are 267 and 268, the 64-bit counterparts of P_PARS_DEPTH (196) and
	 * P_PARS_DEPTH_UPD (197).
	 */
	final static public int P_PARS_DEPTH_64 = 0x10B;
	final static public int P_PARS_DEPTH_UPD_64 = 0x10C;

	/**
	 * 0x10F is 271, directly after the 64-bit depth book pair at 269 and 270.
	 */
	final static public int P_COMSTOCK_RANGE_DEL_64 = 0x10F;

	/**
	 * 0x110 is 272; its 64-bit form is P_PCLOSE_FX_64 at 0x633, not a fixed offset away.
	 */
	final static public int P_PCLOSE_FX = 0x110;
	final static public int P_TRANS_MATCHED_PIPED_STR = 0x111;
	/**
	 * 0x111 and 0x112 are 273 and 274; 0x113 (275) is held by no constant here.
	 */
	final static public int P_PRIMARY_LISTING_MARKET = 0x112;

	/**
	 * 0x114..0x116 are 276..278; 279..281 are held by no constant, and 282 and 283 go to the _WC
	 * depth pair.
	 */
	final static public int P_BUY_BROKER = 0x114;
	final static public int P_SELL_BROKER = 0x115;
	final static public int P_REGIONAL_ONLY = 0x116;
	/**
	 * 0x11E is 286, the last id in the 0x1xx stretch before the 0x130 block.
	 */
	final static public int P_DISPLAY_PRICEBASE = 0x11E;

	/**
	 * 0x130..0x134 are 304..308, five consecutive ids with a case each in getNameOfField.
	 */
	final static public int P_NAICS_PRIME = 0x130;
	final static public int P_MGSECTOR = 0x131;
	final static public int P_MGINDGRP2 = 0x132;
	final static public int P_MGINDGRP3 = 0x133;
	final static public int P_SIC_PRIME = 0x134;

	/**
	 * 0x135..0x137 are 309..311; 0x138 (312) is skipped before the dividend ids.
	 */
	final static public int P_EXDATE_STR = 0x135;
	final static public int P_RECORDDATE_STR = 0x136;
	final static public int P_PAYDATE_STR = 0x137;

	/**
	 * 0x139..0x13B are 313..315, consecutive and each with a switch case.
	 */
	final static public int P_DIV_FREQUENCY = 0x139;
	final static public int P_DIV_RATE_STR = 0x13A;
	final static public int P_DIV_CURRENCY = 0x13B;

	// Books with exchange position
	final static public int P_DEPTH_BOOK_W_POS = 0x14A;
	/**
	 * The three with-position ids have no case in getNameOfField, so 330, 331 and 333 return the
	 * initial value of rv there.
	 */
	final static public int P_DEPTH_BOOK_UPD_W_POS = 0x14B;
	final static public int P_DEPTH_BOOK_W_OPOS = 0x14D;

	/**
	 * The P_CS_ block starts at 0x500 (1280); 0x500..0x504 are consecutive.
	 */
	final static public int P_CS_FIELD_SYM_LIST_HDR = 0x500;
	final static public int P_CS_FIELD_VALUE = 0x501;
	final static public int P_CS_UPDATE_FIELD_LIST = 0x502;
	final static public int P_CS_FIELD_ID = 0x503;
	final static public int P_CS_FIELD_ERROR = 0x504;

	/**
	 * The WDOM ids are 0x505, 0x506, 0x508 and 0x509; no constant holds 0x507.
	 */
	final static public int P_CS_FIELD_WDOM_SYM_LIST_HDR = 0x505;
	final static public int P_CS_FIELD_WDOM_VALUE = 0x506;
	final static public int P_CS_FIELD_WDOM_ERROR = 0x508;
	final static public int P_CS_FIELD_DISPLAY_VALUE = 0x509;

	/**
	 * 0x510 (1296) has no case in getNameOfField, unlike the neighbouring P_CS_ ids.
	 */
	final static public int P_CS_USER_FIELD_SYM_LIST_HDR = 0x510;

	/**
	 * 0x514..0x51A are 1300..1306; the last three, 0x518..0x51A, have no case in getNameOfField.
	 */
	final static public int P_CS_FIELD_VALUE_WDISP = 0x514;
	final static public int P_CS_FIELD_WDISP_SYM_LIST_HDR = 0x515;
	final static public int P_CS_FIELD_SYM_VALUE_START = 0x516;
	final static public int P_CS_FIELD_SYM_VALUE_END = 0x517;
	final static public int P_CS_FIELD_IS_RESPONSE = 0x518;
	final static public int P_CS_FIELD_COMPANY_NAME = 0x519;
	final static public int P_CS_FIELD_VALUE_MULTI = 0x51A;

	/**
	 * The 64-bit ids 0x600..0x61F fill 32 consecutive values but do not follow the 32-bit ids by a
	 * fixed offset: P_BBID_N_SIZ (32) maps to 0x600 and P_BASK_N_SIZ (33) to 0x601, yet P_BBID
	 * (35) maps to 0x602 and P_BASK (34) to 0x603, so each must be looked up, never computed.
	 */
	final static public int P_BBID_N_SIZ_64 = 0x600;
	final static public int P_BASK_N_SIZ_64 = 0x601;
	final static public int P_BBID_64 = 0x602;
	final static public int P_BASK_64 = 0x603;
	final static public int P_TRANS_STRIKE_64 = 0x604;
	final static public int P_CQINET_64 = 0x605;
	final static public int P_ASK_64 = 0x606;
	final static public int P_BID_64 = 0x607;
	final static public int P_CPRICE_64 = 0x608;
	final static public int P_OPENI_64 = 0x609;
	final static public int P_BASK_SIZ_64 = 0x60A;
	final static public int P_HIGH_64 = 0x60B;
	/**
	 * As an example of the lookup rule, P_TRD_N_SIZ is 105 but P_TRD_N_SIZ_64 is 0x60C (1548); 105
	 * + 0x600 would give 0x669, which is not a field here.
	 */
	final static public int P_TRD_N_SIZ_64 = 0x60C;
	final static public int P_BID_N_SIZ_64 = 0x60D;
	final static public int P_ASK_N_SIZ_64 = 0x60E;
	final static public int P_LOW_64 = 0x60F;
	final static public int P_OPEN_64 = 0x610;
	final static public int P_BBID_SIZ_64 = 0x611;
	final static public int P_SETTLE_64 = 0x612;
	final static public int P_TRADE_64 = 0x613;
	final static public int P_CUMVOL_64 = 0x614;
	final static public int P_BSIZE_64 = 0x615;
	final static public int P_ASIZE_64 = 0x616;
	final static public int P_PCLOSE_64 = 0x617;
	final static public int P_TRDVOL_64 = 0x618;
	final static public int P_TICVOL_64 = 0x619;
	final static public int P_CPRICESIZE_64 = 0x61A;
	final static public int P_FTCPRICESIZE_64 = 0x61B;
	final static public int P_TOTALDFLOW_64 = 0x61C;
	final static public int P_TOTALVOL_64 = 0x61D;
	final static public int P_FORM_T_64 = 0x61E;
	final static public int P_FTCPRICE_64 = 0x61F;

	/**
	 * 0x620..0x624 continue the 64-bit block without a gap after 0x61F and pair with the 32-bit
	 * ECN ids 211, 212, 214, 215 and 216.
	 */
	final static public int P_DOB_ECNTRADE_64 = 0x620;
	final static public int P_ECNTRADE_64 = 0x621;
	final static public int P_ECNCPRICE_64 = 0x622;
	final static public int P_ECNPRICESIZE_64 = 0x623;
	final static public int P_ECNTVOLUME_64 = 0x624;

	final static public int P_TRADE_CANCEL_64 = 0x625;
	final static public int P_TRADE_CORRECT_64 = 0x626;
	final static public int P_TRDVOL_CANCEL_64 = 0x627;
	/**
	 * 0x628 ends this run; no constant holds 0x629, and the next ids are 0x62A and 0x62B.
	 */
	final static public int P_ENDOFDAY_64 = 0x628;

	final static public int P_THEORETICAL_OPEN_64 = 0x62A;
	final static public int P_FIRST_NOTICE_DATE = 0x62B;

	/**
	 * No constant holds 0x62C..0x62F; 0x630..0x63D are then consecutive through
	 * P_REGION_CUMVOL_64.
	 */
	final static public int P_FINANCIAL_STATUS = 0x630; // for QuoteWire
	final static public int P_TICK_INCREMENT = 0x631; // for QuoteWire
	/**
	 * Tick increment has several ids of different form: 0x631, 0x632 for 64-bit, 0x637 for the
	 * string form, plus TICK_INCREMENT (3888) and TICK_INCREMENT_ID (3935) in the 3840-based
	 * block, each with its own switch case.
	 */
	final static public int P_TICK_INCREMENT_64 = 0x632;
	final static public int P_PCLOSE_FX_64 = 0x633;

	final static public int P_NEXT_CONTRACT = 0x634; // for QuoteWire
	final static public int P_ISSUER = 0x635; // for QuoteWire
	final static public int P_OPTION_TYPE = 0x636; // for QuoteWire - new option
													// type field
	final static public int P_TICK_INCREMENT_STR = 0x637; // for quotewire
	final static public int P_OPT_RESETTIME = 0x638; // for quotewire - reset time
														// string
	final static public int P_POSSIBLE_OPEN = 0x639; // for quotewire
	final static public int P_POSSIBLE_HIGH = 0x63A; // for quotewire
	final static public int P_POSSIBLE_LOW = 0x63B; // for quotewire
	final static public int P_RESETTIME_SECONDS = 0x63C; // for quotewire - reset
															// time as start of
															// day in seconds

	final static public int P_REGION_CUMVOL_64 = 0x63D; // for Comstock - cumvol
														// quantity based on
														// region of interest

	final static public int P_STRAT_LEG_SYMBOL = 0x646;
	/**
	 * The strategy leg ids are 0x646..0x649 and 0x64D, with P_INSERT_ACTIVE taking 0x64A and no
	 * constant holding 0x64B or 0x64C.
	 */
	final static public int P_STRAT_LEG_IS_SELL = 0x647;
	final static public int P_STRAT_LEG_QUANTITY = 0x648;
	final static public int P_STRAT_LEG_DELTA = 0x649;
	final static public int P_STRAT_LEG_REF_PRICE = 0x64D;

	/**
	 * 0x701..0x706 pair 32-bit and 64-bit forms one apart (0x701/0x702, 0x703/0x704), then two
	 * contract-units ids.
	 */
	final static public int P_TICKSIZE_TABLE_ID = 0x701;
	final static public int P_TICKSIZE_TABLE_ID_64 = 0x702;
	final static public int P_CONTRACT_SIZE = 0x703;
	final static public int P_CONTRACT_SIZE_64 = 0x704;
	final static public int P_CONTRACT_UNITS_CODE = 0x705;
	final static public int P_CONTRACT_UNITS = 0x706;

	/**
	 * 0x94C..0x94F are 2380..2383, interleaved with the decimal ids 2377 and 2379 listed further
	 * down; each value is paired with an _EXP id one above it.
	 */
	final static public int P_DEC_CONTRACT_SIZE = 0x94C;
	final static public int P_DEC_CONTRACT_SIZE_EXP = 0x94D;
	final static public int P_VALUE_ONE_POINT = 0x94E;
	final static public int P_VALUE_ONE_POINT_EXP = 0x94F;

	/**
	 * 0x707 and 0x708 follow the contract ids; 0x709 and 0x70A are held by no constant here.
	 */
	final static public int P_TRADING_STATUS = 0x707; // for Quotewire
	final static public int P_SHORT_SALE_RESTRICTION = 0x708;

	/**
	 * 0x70B and 0x70C are followed by a gap at 0x70D and 0x70E, and the second spread-leg id sits
	 * later at 0x713.
	 */
	final static public int P_SPREAD_LEG_INFO = 0x70B;
	final static public int P_TICK_VALUE_64 = 0x70C;

	/**
	 * 0x70F..0x712 are consecutive, each with a case in getNameOfField.
	 */
	final static public int P_OPTION_BEST_BID_SIZE = 0x70F;
	final static public int P_OPTION_BEST_ASK_SIZE = 0x710;
	final static public int P_AUCTION_ON = 0x711;
	final static public int P_DIVIDEND_12MO = 0x712;

	final static public int P_SPREAD_LEG_INFO2 = 0x713;

	/**
	 * 0x714 has no case in getNameOfField, so it returns the initial value of rv there.
	 */
	final static public int P_FORCE_ADD_SYMBOL = 0x714;

	/**
	 * The news ids are 0x721, 0x722 and 0x724; no constant holds 0x723.
	 */
	final static public int P_NEWS_SYMBOLS = 0x721;
	final static public int P_NEWS_CATEGORY = 0x722;
	final static public int P_NEWS_EXT = 0x724;

	/**
	 * The LIMIT_UP and LIMIT_DOWN aliases below resolve to the 32-bit forms 0x726 and 0x727, not
	 * to the 64-bit ids 0x728 and 0x729.
	 */
	final static public int P_LIMIT_UP_PRICE = 0x726; // for quotewire
	final static public int P_LIMIT_DN_PRICE = 0x727; // for quotewire
	final static public int P_LIMIT_UP_PRICE_64 = 0x728; // for quotewire
	final static public int P_LIMIT_DN_PRICE_64 = 0x729; // for quotewire

	/**
	 * 0x92F..0x931 are 2351..2353; they appear here in the source but belong numerically after
	 * 0x92E (P_CFI_CODE).
	 */
	final static public int P_TRADE_LOT_SIZE = 0x92F; // for XML
	final static public int P_ROUND_LOT_SIZE = 0x930; // for XML
	final static public int P_NORMAL_MARKET_SIZE = 0x931; // for XML

	/**
	 * 0x75A (1882) stands alone between the 0x73x and 0x76x ids.
	 */
	final static public int P_TICK_SIZE_GROUP = 0x75A;

	/**
	 * The three tick-rule ids 0x761..0x763 have no case in getNameOfField.
	 */
	final static public int P_SYMBOL_TICK_RULES_START = 0x761;
	final static public int P_SYMBOL_TICK_RULE_STRING = 0x762;
	final static public int P_SYMBOL_TICK_RULES_END = 0x763;

	/**
	 * 0x920..0x922 are 2336..2338, the start of the 0x92x block; all three have switch cases.
	 */
	final static public int P_EXTENDED_SYMBOL = 0x920;
	final static public int P_DEL_SYMBOL_EXT = 0x921;
	final static public int P_REN_SYMBOL_EXT = 0x922;

	/**
	 * The possible-price 64-bit ids are 0x923..0x925 here and 0x92B for the previous close; the
	 * 32-bit forms are 0x639..0x63B.
	 */
	final static public int P_POSSIBLE_OPEN_64 = 0x923; // for quotewire
	final static public int P_POSSIBLE_HIGH_64 = 0x924; // for quotewire
	final static public int P_POSSIBLE_LOW_64 = 0x925; // for quotewire
	/**
	 * These 64-bit ids sit at 0x926 and 0x927, outside the 0x600..0x628 block that holds most
	 * other _64 ids.
	 */
	final static public int P_CASK_64 = 0x926;
	final static public int P_CBID_64 = 0x927;

	/**
	 * 0x928..0x92E are consecutive, each with a case in getNameOfField.
	 */
	final static public int P_STRIKE_QUANTITY = 0x928;
	final static public int P_PREMIUM_MULTIPLIER = 0x929;
	final static public int P_STRIKE_MULTIPLIER = 0x92a;
	final static public int P_POSSIBLE_PCLOSE_64 = 0x92b;
	final static public int P_IS_CALL = 0x92c; // derivative : option
												// ci
	final static public int P_IS_AMERICAN_EXERCISE = 0x92d; // derivative :
															// option ci
	final static public int P_CFI_CODE = 0x92e;

	/**
	 * 0x932..0x937 are consecutive in value even though 0x940 and 0x941 are listed between them in
	 * the source.
	 */
	final static public int P_DISPLAY_MULT_EXPONENT =0x932;
	final static public int P_BP_TRD_N_SIZ = 0x933;
	/**
	 * These two values, 0x940 and 0x941, come after the 0x938..0x93C exponent and volume ids; the
	 * file order does not follow numeric order here.
	 */
	final static public int P_BP_FORM_T_AV = 0x940;
	final static public int P_BP_FORM_T_64 = 0x941;
	final static public int P_BP_TRD_N_SIZ_64 = 0x934;
	final static public int P_BP_TRD_N_SIZ_AV = 0x935;
	final static public int P_EXTENDED_SYM_TYPE = 0x936;
	final static public int P_EXTENDED_OPT_HOURS = 0x937;
	/**
	 * 0x944 and 0x945 have their own cases; 0x942 and 0x943 are held by no constant.
	 */
	final static public int P_CURRENT_USER_RIGHTS_LOGOUT = 0x944;
	final static public int P_CURRENT_USER_RIGHTS_LOGIN = 0x945;

	/**
	 * Decimal ids 2377..2397 share the 0x9xx space with the hex ids around them: 2377 is 0x949,
	 * and 2379 is 0x94B, just below the 0x94C..0x94F contract ids.
	 */
	final static public int P_GENERATED_SYMBOL = 2377;
	final static public int P_BBG_UNDERLYING_ISSUER = 2379;
	/**
	 * 2387..2397 are 0x953..0x95D; no constant holds 2384..2386.
	 */
	final static public int P_BLOOMBERG_OPT_SYMBOL = 2387;
	/**
	 * The four ids from 2388 here through 2394 have switch cases whose labels are not the constant
	 * names (for example 2388 gives "TheoreticalVolume").
	 */
	final static public int P_THEORETICAL_VOLUME = 2388;
	final static public int P_THEORETICAL_PRICE = 2389;
	final static public int P_SIMPLE_SEC_STATUS = 2390;
	final static public int P_OFFICIAL_CLOSE_AUCT_PRICE = 2391;
	final static public int P_OFFICIAL_OPEN_AUCT_PRICE = 2392;
	final static public int P_OFFICIAL_CLOSE_AUCT_VOL = 2393;
	final static public int P_OFFICIAL_OPEN_AUCT_VOL = 2394;
	/**
	 * 2395..2397 have no case in getNameOfField.
	 */
	final static public int P_CFS_SYMBOL_LIST_COUNT = 2395;
	final static public int P_MLS_YIELD_UPDATE = 2396;
	final static public int P_MLS_YIELD_CLEAR = 2397;

	/**
	 * Of the three display exponents 0x938..0x93A only P_DISPLAY_STRIKEMULT_EXPONENT has a switch
	 * case; the other two return the initial value of rv there.
	 */
	final static public int P_DISPLAY_EXPONENT = 0x938;
	final static public int P_DISPLAY_STRIKE_EXPONENT = 0x939;
	final static public int P_DISPLAY_STRIKEMULT_EXPONENT = 0x93A;
	
	/**
	 * Only the incremental form 0x93B has a case; 0x93C returns the initial value of rv from
	 * getNameOfField.
	 */
	final static public int P_FRACTIONAL_INCR_VOLUME = 0x93B;
	final static public int P_FRACTIONAL_CUM_VOLUME = 0x93C;

	/**
	 * These decimal ids share numbers with the depth-analysis block: 19222 is LastTradeTime, 19223
	 * LastTimePlus, 19224 OpenTradeTime and 19225 CompanyLogo, so getNameOfField reports those
	 * other names for the first three.
	 */
	final static public int P_LAST_TRADE_TIME = 19222;
	final static public int P_LAST_TIME_PLUS = 19223;
	final static public int P_SYMBOL_ALT_SYMBOLOGY = 19224;
	final static public int P_SYMBOL_ALT_VALUE = 19225;
	final static public int P_SYMBOL_ALT_SOURCE = 19226;

	// hard coded special field
	final static public int P_TRANSLATION_SYMBOL = 0x1000;
	/**
	 * 0x1000..0x1004 are 4096..4100, numerically inside the 3840..8191 span bounded by the
	 * IDEALINK_ constants though written as a separate group; none has a case in getNameOfField.
	 */
	final static public int P_CREATED_DATE = 0x1001;
	final static public int P_JPM_TRADING_LINE_CODE = 0x1002;
	final static public int P_UPDATED_DATE = 0x1003;
	final static public int P_TRANSLATION_SYMBOL_END = 0x1004;
	
	// compressed fields
	final static public int COMPRESSED_FID = 240;
	/**
	 * The compressed ids follow COMPRESSED_FID (240); the COMP2 set repeats the COMP set's field
	 * order five higher, so P_COMP_TRD_N_SIZ is 245 and P_COMP2_TRD_N_SIZ is 250.
	 */
	final static public int P_COMP_BID_N_SIZ = 241;
	final static public int P_COMP_BBID_N_SIZ = 242;
	final static public int P_COMP_ASK_N_SIZ = 243;
	final static public int P_COMP_BASK_N_SIZ = 244;
	final static public int P_COMP_TRD_N_SIZ = 245;
	final static public int P_COMP2_BID_N_SIZ = 246;
	final static public int P_COMP2_BBID_N_SIZ = 247;
	final static public int P_COMP2_ASK_N_SIZ = 248;
	final static public int P_COMP2_BASK_N_SIZ = 249;
	final static public int P_COMP2_TRD_N_SIZ = 250;

	/**
	 * 251 and 252 close the compressed range; no constant holds 253..255, and 0x100 comes next.
	 */
	final static public int P_MARKET = 251;
	final static public int P_COMP_MARKET = 252;

	// aliased names used in API
	final static public int BBID = P_BBID;
	/**
	 * BASK and BBID are plain aliases whose values equal P_BASK (34) and P_BBID (35).
	 */
	final static public int BASK = P_BASK;
	/**
	 * ASK resolves to P_BASK (34), not to P_ASK (97), so code comparing with ASK matches the field
	 * 34.
	 */
	final static public int ASK = P_BASK;
	/**
	 * BID likewise resolves to P_BBID (35), not to P_BID (98).
	 */
	final static public int BID = P_BBID;
	final static public int CPRICE = P_CPRICE;
	final static public int HIGH = P_HIGH;
	final static public int LOW = P_LOW;
	/**
	 * TRADE here and CLOSE below both resolve to P_TRADE (116), so they cannot be told apart by
	 * value.
	 */
	final static public int TRADE = P_TRADE;
	/**
	 * 0x4B16 is 19222 and 0x4B17 is 19223, the same values as P_LAST_TRADE_TIME, P_LAST_TIME_PLUS,
	 * LastTradeTime and LastTimePlus.
	 */
	final static public int LAST_TRADE_TIME = 0x4B16;
	final static public int LAST_TIME_PLUS = 0x4B17;
	/**
	 * 0xCA is 202, the value of P_FORM_T, so getNameOfField reports TRADE_PLUS as "P_FORM_T".
	 */
	final static public int TRADE_PLUS = 0xCA; // use standard quote feed
													// update rather than update
													// data feed update
	final static public int CLOSE = P_TRADE;
	final static public int CASK = P_CASK;
	final static public int CBID = P_CBID;
	final static public int OPEN = P_OPEN;
	final static public int MMID = P_MMID;
	final static public int PCLOSE = P_PCLOSE;

	/**
	 * Both quote-limit aliases refer to the 32-bit limit ids 0x726 and 0x727.
	 */
	final static public int LIMIT_UP = P_LIMIT_UP_PRICE; // for quotewire
	final static public int LIMIT_DOWN = P_LIMIT_DN_PRICE; // for quotewire

	/**
	 * The size aliases map to four separate ids: BASK_SIZE to 103, ASK_SIZE to P_ASIZE (120),
	 * BBID_SIZE to 112 and BID_SIZE to P_BSIZE (119).
	 */
	final static public int BASK_SIZE = P_BASK_SIZ;
	final static public int ASK_SIZE = P_ASIZE;
	final static public int BBID_SIZE = P_BBID_SIZ;
	final static public int BID_SIZE = P_BSIZE;
	final static public int AVE_VOLUME = P_AVE_VOLUME;
	final static public int RANGE1 = P_RANGE1;
	final static public int RANGE2 = P_RANGE2;
	/**
	 * Written as the literal 118, equal to P_CUMVOL today but not tied to it.
	 */
	final static public int CUMVOL = 118;
	/**
	 * TICK_VOLUME resolves to P_TICVOL (153).
	 */
	final static public int TICK_VOLUME = P_TICVOL;

	// IdeaLink fields start at 3840
	final static public int IDEALINK_BASE = 3840;
	/**
	 * Ids in this block run from 3841 upward, one above the 3840 base, and all values through 4200
	 * stay below the 8191 maximum; the translation ids 4096..4100 also fall in this span.
	 */
	final static public int SYMBOL = 3841;
	final static public int TRADE_SIZE = 3842;
	final static public int CBID_SIZE = 3843;
	final static public int CASK_SIZE = 3844;
	final static public int NET = 3845;
	final static public int BID_ASK_SIZE = 3846;
	final static public int NET_CHANGE_PERCENT = 3847;
	final static public int QUOTE_TREND = 3848;
	final static public int CHANGE_OP_PERCENT = 3849;
	final static public int NET_OP = 3850;
	final static public int MID = 3851;
	final static public int SYMBOL_NAME = 3852;
	final static public int RANGE_PERCENT = 3853;
	final static public int VOL_AVE20_PERCENT = 3854;
	final static public int MIN_SINCE_OPEN = 3855;
	final static public int VOL_AVE20_PERCENT_W = 3856;
	final static public int MEAN = 3857;
	final static public int VWAP = 3858;
	final static public int TRADE_MCENTER = 3859;
	final static public int BID_MCENTER = 3860;
	final static public int ASK_MCENTER = 3861;
	final static public int NEWS_STORY_TIME = 3862;
	final static public int NUM_NEWS_STORIES = 3863;
	final static public int FORM_T_SIZE = 3864;
	final static public int FORM_T_NET = 3865;
	final static public int VOLUME_TRUNCATED = 3866;
	final static public int LSIZE = 3867;
	final static public int OPTIONS_DATA = 3868;
	final static public int CURRENT_VOLATILITY = 3869;
	final static public int DELTA = 3870;
	final static public int GAMMA = 3871;
	final static public int IMPLIED_VOLATILITY = 3872;
	final static public int INTRINSIC_VALUE = 3873;
	final static public int LAMBDA = 3874;
	final static public int OP_TV = 3875;
	final static public int RHO = 3876;
	final static public int THETA = 3877;
	final static public int THEORETICAL_VALUE = 3878;
	final static public int TVP = 3879;
	final static public int VEGA = 3880;
	final static public int EXCHANGE_CODE = 3881;
	final static public int RIC = 3882;
	final static public int RENTAZO_ID = 3883;
	final static public int GLA = 3884;
	final static public int OPTION_EXPIRE = 3885;
	final static public int OPTION_STRIKE = 3886;
	final static public int CMID = 3887;
	final static public int TICK_INCREMENT = 3888;
	final static public int BLOOMBERG = 3889;
	final static public int BS_TOTAL_OPTIONS = 3890;
	final static public int AS_TOTAL_OPTIONS = 3891;
	final static public int BSxAS_OPTIONS = 3892;
	final static public int UNDERLYER = 3893;
	final static public int CALL_PUT = 3894;
	final static public int VOL_AVE60_PERCENT_W = 3895;
	/**
	 * EXCHANGE_NUM (3896) and EXCHANGE_CODE (3881) are separate ids with separate switch cases.
	 */
	final static public int EXCHANGE_NUM = 3896;
	final static public int OPEN_TIME = 3897;
	final static public int CLOSE_TIME = 3898;
	final static public int PAIRS_CUR_SETUP = 3899;
	final static public int PAIRS_CUR_UNWIND = 3900;
	final static public int EXPECTED_VOLUME = 3901;
	final static public int REMAINING_VOLUME = 3902;
	final static public int OPTION_TYPE = 3903;
	final static public int OPTION_DAYS = 3904;
	final static public int INST_TYPE = 3905;
	final static public int STRATEGY_DESC = 3906;
	final static public int VWAP_PERIOD = 3907;
	final static public int HIGH_PERIOD = 3908;
	final static public int LOW_PERIOD = 3909;
	final static public int AVG_SPREAD_PERIOD = 3910;
	final static public int LRGST_SPREAD_PERIOD = 3911;
	final static public int SMLST_SPREAD_PERIOD = 3912;
	final static public int TICK_COUNT_PERIOD = 3913;
	final static public int DELTA_BID_PERIOD = 3914;
	final static public int DELTA_ASK_PERIOD = 3915;
	final static public int DELTA_LAST_PERIOD = 3916;
	final static public int DELTA_VOL_PERIOD = 3917;
	final static public int BLOCK_COUNT_PERIOD = 3918;
	final static public int BLOCK_VOL_PERIOD = 3919;
	final static public int OE_EZBORROW = 3920;

	/**
	 * Country ids 3921 and 3922 have their own cases in getNameOfField.
	 */
	final static public int COUNTRY_FLAG = 3921;
	final static public int COUNTRY_CODE = 3922;

	/**
	 * 3923..3933 are consecutive, each with a switch case.
	 */
	final static public int SSX_TEST = 3923;
	final static public int PRICE_BASE = 3924;
	final static public int CPBID = 3925;
	final static public int CPASK = 3926;
	final static public int CQBID = 3927;
	final static public int CQASK = 3928;
	final static public int IPBID = 3929;
	final static public int IPASK = 3930;
	final static public int IQBID = 3931;
	final static public int IQASK = 3932;
	final static public int BLOOMBERG_LOT_SIZE = 3933;

	final static public int OPTION_EXERCISE_TYPE = 3934;
	final static public int TICK_INCREMENT_ID = 3935;
	final static public int SYMBOL_DISPLAY = 3936;

	/**
	 * 3937 has no case in getNameOfField, so it returns the initial value of rv there.
	 */
	final static public int COLOR_PACKS = 3937;

	final static public int NET_CHANGE_PERCENT_PLUS = 3938;
	/**
	 * 3939 has no case in getNameOfField, unlike its neighbours 3938 and 3940.
	 */
	final static public int TRDVOL_PRICE = 3939;
	final static public int TICKS_AWAY = 3940;
	/**
	 * 4040 is exactly 100 above TICKS_AWAY (3940); no constant holds 3941..4039, and the next id
	 * is 4140, 100 higher again.
	 */
	final static public int AMOUNT_AWAY = 4040;
	
	final static public int FUTURE_OPTION_SPREAD_LEGS = 4140; // recorded on future spread parent

	/**
	 * Of 4141..4151 only 4142, 4145, 4146, 4148 and 4152 have switch cases; the others return the
	 * initial value of rv from getNameOfField.
	 */
	final static public int P_BBG_SCALING_FACTOR = 4141;
	final static public int IPPCLOSE = 4142;
	final static public int OPEN_DATE_TIME = 4143;
	final static public int CLOSE_DATE_TIME = 4144;
	/**
	 * Kept apart from P_CONTRACT_SIZE (0x703), P_CONTRACT_SIZE_64 (0x704) and P_DEC_CONTRACT_SIZE
	 * (0x94C); each is a different id with its own case.
	 */
	final static public int CONTRACT_SIZE_DBL = 4145;
	/**
	 * VALUE_ONE_POINT (4146) and P_VALUE_ONE_POINT (0x94E) are two distinct ids, and
	 * getNameOfField tells them apart only by the name prefix.
	 */
	final static public int VALUE_ONE_POINT = 4146;
	final static public int QW_FUTURE_CONTRACT_DEF = 4147;
	/**
	 * DATAFEED_TICKER (4148) and P_DATAFEED_TICKER (0x733, 1843) are two distinct ids with
	 * separate switch cases.
	 */
	final static public int DATAFEED_TICKER = 4148;
	final static public int STRATEGY_TYPE = 4149;
	final static public int P_BBG_PX_SCALING_RATIO = 4150; // Differs from P_BBG_SCALING_FACTOR above for datafeeds involving ITS_BND only.
	//given the below and 1.1755, GEN price = RENTAZO price * P_BBG_SCALING_FACTOR"; 
	//GEN price = 1.1755 * RENTAZO price / P_BBG_PX_SCALING_RATIO"
	//GEN = RENTAZO price * 1.1755 / 100"
	final static public int MARKET_DATA_SOURCE = 4151; //Identifies the datafeed server NVT will source data for
	final static public int FIGI = 4152;
	final static public int BASE_METALS_LAUNCH = 4153; // EX: 0-2M-300918 / 0-3M-171017
	/**
	 * 4154..4160 and 4162 have switch cases; 4161 does not.
	 */
	final static public int JPM_YIELD_BID = 4154;
	final static public int JPM_YIELD_ASK = 4155;
	final static public int UDS_NAME = 4156;
	final static public int BLUECREST_YIELD_BID = 4157;
	final static public int BLUECREST_YIELD_ASK = 4158;
	final static public int MLS_MID_BID = 4159;
	final static public int MLS_MID_ASK = 4160;
	final static public int MLS_CTD_BOND = 4161;
	final static public int TRAJECTORY = 4162;
	
	
	/**
	 * 4163..4166 have no case in getNameOfField, and no constant holds 4167..4169.
	 */
	final static public int BUY_BID_SELL_ASK = 4163;
	final static public int BUY_ASK_SELL_BID = 4164;
	final static public int BUY_BID_SELL_ASK_LAST = 4165;
	final static public int BUY_ASK_SELL_BID_LAST = 4166;
	
	/**
	 * Of 4170..4189 only the first two have switch cases; 4172 and the numbered widget ids return
	 * the initial value of rv.
	 */
	final static public int WIDGET_HIGH = 4170;
	final static public int WIDGET_LOW = 4171;
	final static public int WIDGET_EXCHANGE = 4172;
	final static public int WIDGET_03 = 4173;
	final static public int WIDGET_04 = 4174;
	final static public int WIDGET_05 = 4175;
	final static public int WIDGET_06 = 4176;
	final static public int WIDGET_07 = 4177;
	final static public int WIDGET_08 = 4178;
	final static public int WIDGET_09 = 4179;
	final static public int WIDGET_10 = 4180;
	final static public int WIDGET_11 = 4181;
	final static public int WIDGET_12 = 4182;
	final static public int WIDGET_13 = 4183;
	final static public int WIDGET_14 = 4184;
	final static public int WIDGET_15 = 4185;
	final static public int WIDGET_16 = 4186;
	final static public int WIDGET_17 = 4187;
	final static public int WIDGET_18 = 4188;
	final static public int WIDGET_19 = 4189;
	
	/**
	 * 4190..4197 have switch cases; 4198 and 4199 do not.
	 */
	final static public int SYNTH_OPTION_PRICER_BID = 4190;
	final static public int SYNTH_OPTION_PRICER_ASK = 4191;
	final static public int SYNTH_OPTION_PRICER_BSIZE = 4192;
	final static public int SYNTH_OPTION_PRICER_ASIZE = 4193;
	final static public int SYNTH_OPTION_PRICER_MID = 4194;
	final static public int SYNTH_OPTION_PRICER_BID_INFO = 4195;
	final static public int SYNTH_OPTION_PRICER_ASK_INFO = 4196;
	final static public int SYNTH_OPTION_PRICER_HEDGE = 4197;
	final static public int SYNTH_OPTION_PRICER_08 = 4198;
	final static public int SYNTH_OPTION_PRICER_09 = 4199;
	
	final static public int YOUR_FIELD_HERE = 4200;
	
	/**
	 * 8191 is the upper bound of this block, well above the highest id assigned in it (4200).
	 */
	final static public int IDEALINK_MAX = 8191;

	// Field constants for indices
	// fundamental
	final static public int Divd = 18003;
	/**
	 * Several of these share values with the 18000-range names below: Divd equals Dividend
	 * (18003), xDivDate equals DivExDate (18004), PE equals PERatio (18000), EPSy equals MoEPS12
	 * (18006), InstHeld equals PercInst (18010) and IndustryCat equals IndustryCategor (18026),
	 * and getNameOfField reports the later names.
	 */
	final static public int xDivDate = 18004;
	final static public int PE = 18000;
	final static public int EPSy = 18006;
	final static public int projEPSy = 18007;
	final static public int EPSq = 18018;
	final static public int prevEPSq = 18019;
	/**
	 * FiveYr (18008), projEPSy (18007), SalesM (18015), EPSq (18018) and prevEPSq (18019) have no
	 * second name, so getNameOfField reports these short names directly.
	 */
	final static public int FiveYr = 18008;
	final static public int SalesM = 18015;
	final static public int InstHeld = 18010;
	final static public int IndustryCat = 18026;

	// 52wk, mo hi/lo and vols
	final static public int WeekHigh1 = 12003;
	/**
	 * WeekHigh1..WeekLow52 equal WkHigh1..WkLow52 (12003..12006) defined below, and getNameOfField
	 * reports the Wk names.
	 */
	final static public int WeekLow1 = 12004;
	final static public int WeekHigh52 = 12005;
	final static public int WeekLow52 = 12006;
	/**
	 * 12039 is also FS_P_VOLAVE20 and VolAvg20; getNameOfField reports it as "VolAvg20".
	 */
	final static public int VolAve20 = 12039;
	/**
	 * 12041 is also MI_Volume, the name getNameOfField reports.
	 */
	final static public int SAM = 12041;
	/**
	 * 12044 is also Volatility, the name getNameOfField reports.
	 */
	final static public int Voltility_CC = 12044;

	// 10000 -> 10999 : IL internal calcs
	/**
	 * Field Server start field
	 */
	final static public int FS_P_START = 10000;

	/**
	 * Field Server 20 day Volume Average
	 */
	final static public int FS_P_VOLAVE20 = 12039;

	/**
	 * Field Server 09:15 - 14:45 with 15m interval volume profile samples
	 * 
	 * tab delimited string containing a list of 'time:volume' samples. time must
	 * be local exchange time, 24hour clock volume = % of volume possible time
	 * must be in descending order sample must exist every 15 mins sample only
	 * collected on trade updates can be empty during trade outage on symbol and
	 * retain values from previous days no sample = 0 volume
	 * 
	 * sample - "09:15:1.55 09:30:2.5..." Note: empty strings are not transmitted
	 * in the filter data
	 */
	final static public int FS_P_15MINVOLUMEPROFILE21DAY = 14200;

	/**
	 * Field Server 09:15 - 14:30 with 15m interval daily volume profile. Array
	 * of 50 hex bytes containing 21 days of 15 min time sampled volume. Each
	 * byte contains percentile volume information for that sample. 5 samples per
	 * day 15, 30, 45, 60 & 345mins (eod) sample only collected for those whose
	 * function occurred after stock open no sample = 0 volume
	 * 
	 * note:this algorithm uses 21 day fixed array and therefore it is possible
	 * you could loose information for a period greater of 9 days. Worst case
	 * sample - 000E01462D53CF290D69 The contents unravelled sample - "000E01
	 * 4626 53CF 290D69" Hex sample converted to decimal- "00, 14, 01, 70, 38,
	 * 83, 97, 41, 13, 105"
	 */
	final static public int FS_P_15MINVOLUMEPROFILED21DAY = 14201;

	/**
	 * Field Server end field
	 */
	final static public int FS_P_END = 19999;

	// 12000 -> 12999 : Streaming MM_Data
	/**
	 * MM_Data Vol_HI_60Days
	 */
	final static public int VolHi60 = 12000;

	/**
	 * MM_Data month high 1 field
	 */
	final static public int MoHigh1 = 12001;

	/**
	 * MM_Data month low 1 field
	 */
	final static public int MoLow1 = 12002;
	/**
	 * MM_Data week high 1 field
	 */
	final static public int WkHigh1 = 12003;

	/**
	 * MM_Data week low 1 field
	 */
	final static public int WkLow1 = 12004;
	/**
	 * MM_Data week high 52 field
	 */
	final static public int WkHigh52 = 12005;

	/**
	 * MM_Data week low 52 field
	 */
	final static public int WkLow52 = 12006;

	/**
	 * MM_Data 20 Day RNG
	 */
	final static public int Avg20DayRng = 12007;

	/**
	 * MM_Data close 2 bars ago
	 */
	final static public int P2Close = 12008;

	/**
	 * MM_Data Priod High
	 */
	final static public int PHigh = 12009;

	/**
	 * 12010 sits between PHigh (12009) and P2High (12011); getNameOfField returns "PVolume" for
	 * it.
	 */
	final static public int PVolume = 12010;
	/**
	 * MM_Data High 2 Days ago
	 */
	final static public int P2High = 12011;
	/**
	 * MM_Data Low 2 Days ago
	 */
	final static public int P2Low = 12012;
	/**
	 * MM_Data Low 1 Day ago
	 */
	final static public int PLow = 12013;
	/**
	 * MM_Data Open two Days ago
	 */
	final static public int P2Open = 12014;
	/**
	 * MM_Data Open 1 Day ago
	 */
	final static public int POpen = 12015;
	/**
	 * MM_Data Volume two Days ago
	 */
	final static public int P2Volume = 12016;
	/**
	 * MM_Data MAV 4 day
	 */
	final static public int PMAV_4 = 12017;
	/**
	 * MM_Data MAV 9 day
	 */
	final static public int PMAV_9 = 12018;
	/**
	 * MM_Data MAV 12 day
	 */
	final static public int PMAV_12 = 12019;
	/**
	 * MM_Data MAV 19 day
	 */
	final static public int PMAV_19 = 12020;
	/**
	 * MM_Data MAV 20 day
	 */
	final static public int PMAV_20 = 12021;
	/**
	 * MM_Data MAV 49 day
	 */
	final static public int PMAV_49 = 12022;
	/**
	 * MM_Data MAV 50 day
	 */
	final static public int PMAV_50 = 12023;
	/**
	 * MM_Data MAV 99 day
	 */
	final static public int PMAV_99 = 12024;
	/**
	 * MM_Data MAV 100 day
	 */
	final static public int PMAV_100 = 12025;
	/**
	 * MM_Data MAV 199 day
	 */
	final static public int PMAV_199 = 12026;
	/**
	 * MM_Data MAV 200 day
	 */
	final static public int PMAV_200 = 12027;
	/**
	 * MM_Data EMA 4 day
	 */
	final static public int PEMA_4 = 12028;
	/**
	 * MM_Data EMA 9 day
	 */
	final static public int PEMA_9 = 12029;
	/**
	 * MM_Data EMA 19 day
	 */
	final static public int PEMA_19 = 12030;
	/**
	 * MM_Data EMA 49 day
	 */
	final static public int PEMA_49 = 12031;
	/**
	 * MM_Data EMA 99 day
	 */
	final static public int PEMA_99 = 12032;
	/**
	 * MM_Data EMA 199 day
	 */
	final static public int PEMA_199 = 12033;
	/**
	 * MM_Data Average Directional Index 14 day
	 */
	final static public int PADX_14 = 12034;
	/**
	 * MM_Data Relative Strength Index 8 day
	 */
	final static public int PRSI_8 = 12035;
	/**
	 * MM_Data Relative Strength Index 14 day
	 */
	final static public int PRSI_14 = 12036;
	/**
	 * MM_Data bollinger top 20 day
	 */
	final static public int PBBTop_20 = 12037;
	/**
	 * MM_Data bollinger bot 20 day
	 */
	final static public int PBBBot_20 = 12038;
	/**
	 * MM_Data Average 20 day volume
	 */
	final static public int VolAvg20 = 12039;
	/**
	 * MM_Data Average 60 day volume
	 */
	final static public int VolAvg60 = 12040;
	/**
	 * MM_Data Millisecond ticks volume
	 */
	final static public int MI_Volume = 12041;
	/**
	 * MM_Data Average 6 moth volume
	 */
	final static public int VolAvg6Mo = 12042;
	/**
	 * MM_Data Average 90 day volume
	 */
	final static public int VolAvg90 = 12043;
	/**
	 * MM_Data Volatility
	 */
	final static public int Volatility = 12044;
	/**
	 * MM_Data close 3 bars ago
	 */
	final static public int P3Close = 12045;
	/**
	 * MM_Data close 4 bars ago
	 */
	final static public int P4Close = 12046;
	/**
	 * MM_Data close 5 bars ago
	 */
	final static public int P5Close = 12047;
	/**
	 * MM_Data close 6 bars ago
	 */
	final static public int P6Close = 12048;
	/**
	 * MM_Data close 20 bars ago
	 */
	final static public int P20Close = 12049;
	/**
	 * MM_Data close 60 bars ago
	 */
	final static public int P60Close = 12050;
	/**
	 * MM_Data month high 4 field
	 */
	final static public int MoHigh4 = 12051;
	/**
	 * MM_Data month low 4 field
	 */
	final static public int MoLow4 = 12052;
	/**
	 * MM_Data MAV 5 day
	 */
	final static public int PMAV_5 = 12053;
	/**
	 * MM_Data Volatility close-close 90 days
	 */
	final static public int PHVOL_CC90Day = 12054;
	/**
	 * MM_Data Volatility close-close 90 days, one bar ago
	 */
	final static public int P2HVOL_CC90Day = 12055;

	/**
	 * MM_Data close 7 bars ago
	 */
	final static public int P7Close = 12056;
	/**
	 * MM_Data close 8 bars ago
	 */
	final static public int P8Close = 12057;
	/**
	 * MM_Data close 9 bars ago
	 */
	final static public int P9Close = 12058;
	/**
	 * MM_Data close 10 bars ago
	 */
	final static public int P10Close = 12059;
	/**
	 * MM_Data close 11 bars ago
	 */
	final static public int P11Close = 12060;
	/**
	 * MM_Data close 12 bars ago
	 */
	final static public int P12Close = 12061;
	/**
	 * MM_Data close 13 bars ago
	 */
	final static public int P13Close = 12062;
	/**
	 * MM_Data close 14 bars ago
	 */
	final static public int P14Close = 12063;
	/**
	 * MM_Data close 15 bars ago
	 */
	final static public int P15Close = 12064;
	/**
	 * MM_Data RSI v 9 day
	 */
	final static public int PRSI_9 = 12065;
	/**
	 * MM_Data RSI v 21 day
	 */
	final static public int PRSI_21 = 12066;
	/**
	 * MM_Data Miliseconds volatility
	 */
	final static public int MI_Volatility = 12067;
	/**
	 * MM_Data Hour 50, 30min Avg
	 */
	final static public int HourAvg30Min50 = 12068;
	/**
	 * MM_Data High 3 Days ago
	 */
	final static public int P3High = 12069;
	/**
	 * MM_Data Low 3 Days ago
	 */
	final static public int P3Low = 12070;
	/**
	 * MM_Data High 4 Days ago
	 */
	final static public int P4High = 12071;
	/**
	 * MM_Data Low 4 Days ago
	 */
	final static public int P4Low = 12072;
	/**
	 * MM_Data median 20day daily volume
	 */
	final static public int VolMedian20 = 12073;
	/**
	 * MM_Data median 60day daily volume
	 */
	final static public int VolMedian60 = 12074;

	/**
	 * MM_Data High 5 Days ago
	 */
	final static public int P5High = 12075;
	/**
	 * MM_Data Low 5 Days ago
	 */
	final static public int P5Low = 12076;
	/**
	 * MM_Data High 6 Days ago
	 */
	final static public int P6High = 12077;
	/**
	 * MM_Data Low 6 Days ago
	 */
	final static public int P6Low = 12078;

	/**
	 * MM_Data High 7 Days ago
	 */
	final static public int P7High = 12079;
	/**
	 * MM_Data Low 7 Days ago
	 */
	final static public int P7Low = 12080;
	/**
	 * MM_Data High 8 Days ago
	 */
	final static public int P8High = 12081;
	/**
	 * MM_Data Low 8 Days ago
	 */
	final static public int P8Low = 12082;
	/**
	 * MM_Data High 9 Days ago
	 */
	final static public int P9High = 12083;
	/**
	 * MM_Data Low 9 Days ago
	 */
	final static public int P9Low = 12084;
	/**
	 * MM_Data High 10 Days ago
	 */
	final static public int P10High = 12085;
	/**
	 * MM_Data Low 10 Days ago
	 */
	final static public int P10Low = 12086;

	/**
	 * MM_Data Volume Avg
	 */
	final static public int VolAvg30 = 12087;

	/**
	 * MM_Data Volume 3 days
	 */
	final static public int P3Volume = 12088;

	/**
	 * MM_Data Volume 4 days
	 */
	final static public int P4Volume = 12089;

	/**
	 * MM_Data Volume 5 days
	 */
	final static public int P5Volume = 12090;

	// P_RESPONSE key codes, not actual key codes, see header file
	// datafeedfields.h for those.
	final static public int DSigma125Day1 = 12100;
	/**
	 * These ids continue the 12000 block at 12100 after a gap from P5Volume (12090).
	 */
	final static public int DSigma250Day5 = 12101;
	/**
	 * The ten ATR ids are consecutive, so ATR10Dnn is 12101 + nn: ATR10D01 is 12102 and ATR10D10
	 * is 12111.
	 */
	final static public int ATR10D01 = 12102;
	final static public int ATR10D02 = 12103;
	final static public int ATR10D03 = 12104;
	final static public int ATR10D04 = 12105;
	final static public int ATR10D05 = 12106;
	final static public int ATR10D06 = 12107;
	final static public int ATR10D07 = 12108;
	final static public int ATR10D08 = 12109;
	final static public int ATR10D09 = 12110;
	final static public int ATR10D10 = 12111;
	/**
	 * MM_Data RSI 3 Period
	 */
	final static public int PRSI_3 = 12112;
	/**
	 * MM_Data Stochastic Percent K 8/3/3 Period
	 */
	final static public int PStochPercentK_8_3_3_ = 12113;
	/**
	 * MM_Data Stochastic Percent K 5/3/3 Period
	 */
	final static public int PStochPercentK_5_3_3_ = 12114;
	/**
	 * MM_Data Stochastic Percent K 8/3/3 60 day min range
	 */
	final static public int MinStochPercentK_8_3_3_60 = 12115;
	/**
	 * MM_Data Stochastic Percent K 5/3/3 60 day min range
	 */
	final static public int MinStochPercentK_5_3_3_60 = 12116;

	// 13000 -> 13999 : streaming Peakminute 1 period 10m 29m

	/**
	 * Peakminute period1 1 min bar ago high
	 */
	final static public int MinHighP11 = 13000;
	/**
	 * Peakminute period1 2 min bar ago high
	 */
	final static public int MinHighP21 = 13001;
	/**
	 * Peakminute period1 3 min bar ago high
	 */
	final static public int MinHighP31 = 13002;
	/**
	 * Peakminute period1 4 min bar ago high
	 */
	final static public int MinHighP41 = 13003;
	/**
	 * Peakminute period1 5 min bar ago high
	 */
	final static public int MinHighP51 = 13004;

	/**
	 * Peakminute period1 1 min bar ago low
	 */
	final static public int MinLowP11 = 13010;
	/**
	 * Peakminute period1 2 min bar ago low
	 */
	final static public int MinLowP21 = 13011;
	/**
	 * Peakminute period1 3 min bar ago low
	 */
	final static public int MinLowP31 = 13012;
	/**
	 * Peakminute period1 4 min bar ago low
	 */
	final static public int MinLowP41 = 13013;
	/**
	 * Peakminute period1 5 min bar ago low
	 */
	final static public int MinLowP51 = 13014;

	/**
	 * Peakminute period1 1 min bar ago volume
	 */
	final static public int MinVolumeP11 = 13020;
	/**
	 * Peakminute period1 2 min bar ago volume
	 */
	final static public int MinVolumeP21 = 13021;
	/**
	 * Peakminute period1 3 min bar ago volume
	 */
	final static public int MinVolumeP31 = 13022;
	/**
	 * Peakminute period1 4 min bar ago volume
	 */
	final static public int MinVolumeP41 = 13023;
	/**
	 * Peakminute period1 5 min bar ago volume
	 */
	final static public int MinVolumeP51 = 13024;

	// 14000 -> 14999 : streaming Peakminute 1 period 10m 15m 30m 60m daily

	/**
	 * Peakminute period5 1 min bar ago high
	 */
	final static public int MinHighP15 = 14000;
	/**
	 * Peakminute period5 2 min bar ago high
	 */
	final static public int MinHighP25 = 14001;
	/**
	 * Peakminute period5 3 min bar ago high
	 */
	final static public int MinHighP35 = 14002;
	/**
	 * Peakminute period5 4 min bar ago high
	 */
	final static public int MinHighP45 = 14003;
	/**
	 * Peakminute period5 5 min bar ago high
	 */
	final static public int MinHighP55 = 14004;

	/**
	 * Peakminute period5 1 min bar ago low
	 */
	final static public int MinLowP15 = 14010;
	/**
	 * Peakminute period5 2 min bar ago low
	 */
	final static public int MinLowP25 = 14011;
	/**
	 * Peakminute period5 3 min bar ago low
	 */
	final static public int MinLowP35 = 14012;
	/**
	 * Peakminute period5 4 min bar ago low
	 */
	final static public int MinLowP45 = 14013;
	/**
	 * Peakminute period5 5 min bar ago low
	 */
	final static public int MinLowP55 = 14014;

	/**
	 * Peakminute period5 1 min bar ago volume
	 */
	final static public int MinVolumeP15 = 14020;
	/**
	 * Peakminute period5 2 min bar ago volume
	 */
	final static public int MinVolumeP25 = 14021;
	/**
	 * Peakminute period5 3 min bar ago volume
	 */
	final static public int MinVolumeP35 = 14022;
	/**
	 * Peakminute period5 4 min bar ago volume
	 */
	final static public int MinVolumeP45 = 14023;
	/**
	 * Peakminute period5 5 min bar ago volume
	 */
	final static public int MinVolumeP55 = 14024;

	/**
	 * 14200 and 14201 are also FS_P_15MINVOLUMEPROFILE21DAY and FS_P_15MINVOLUMEPROFILED21DAY;
	 * getNameOfField reports these Min names.
	 */
	final static public int MinVolumeProfile21Day15 = 14200;
	final static public int MinVolumeProfileD21Day15 = 14201;

	// 18000 -> 18999 : fundamental data from filter data
	/**
	 * PE Ratio
	 */
	final static public int PERatio = 18000;
	/**
	 * Yield - independant from Yield from Depth
	 */
	final static public int YieldInd = 18002;
	/**
	 * Inforamtion Service Dividend
	 */
	final static public int Dividend = 18003;
	/**
	 * Inforamtion Service Dividend Exchange Date
	 */
	final static public int DivExDate = 18004;
	/**
	 * Inforamtion Services EPS 12 Months
	 */
	final static public int MoEPS12 = 18006;
	/**
	 * Inforamtion Services % Insto Held
	 */
	final static public int PercInst = 18010;
	/**
	 * Inforamtion Services Beta Value
	 */
	final static public int Beta = 18012;
	/**
	 * shares Market capital
	 */
	final static public int SharesM = 18013;
	/**
	 * Inforamtion Services 1 Year High
	 */
	final static public int YrHigh = 18016;
	/**
	 * Inforamtion Services 1 Year Low
	 */
	final static public int YrLow = 18017;
	/**
	 * Inforamtion Services Capital MV
	 */
	final static public int Capital = 18020;
	/**
	 * Inforamtion Services Earnings Market Capital 12 Months
	 */
	final static public int EarnM = 18021;
	/**
	 * Inforamtion Services NAICS
	 */
	final static public int NAICS = 18022;
	/**
	 * Inforamtion Services Sector
	 */
	final static public int Sector = 18023;
	/**
	 * Inforamtion Services IndustryGroup
	 */
	final static public int IndustryGroup = 18024;
	/**
	 * Inforamtion Services Standard Industry Classification
	 */
	final static public int SIC = 18025;
	/**
	 * Inforamtion Services Industry Category
	 */
	final static public int IndustryCategor = 18026;
	/**
	 * Information Service Previous Close
	 */
	final static public int PClose = 18027;
	/**
	 * Inforamtion Service Open
	 */
	final static public int Open = 18028;
	/**
	 * Information Service Primary Exchanges opening Price
	 */
	final static public int PrimaryOpen = 18029;
	/**
	 * Information Service Primary Exchanges Open Size
	 */
	final static public int PrimaryOpenSize = 18030;
	/**
	 * Information Service Primary Exchanges Last
	 */
	final static public int PrimaryLast = 18031;
	/**
	 * Information Service Primary Exchanges Last Size
	 */
	final static public int PrimaryLastSize = 18032;
	/**
	 * Information Services Currency of Div value
	 */
	final static public int DivCurrency = 18033;
	/**
	 * Information Services Div Record Date
	 */
	final static public int DivRecDate = 18034;
	/**
	 * Infomration Services Div Payment Date
	 */
	final static public int DivPayDate = 18035;
	/**
	 * Information Services Div Frequency
	 */
	final static public int DivFreq = 18036;
	/**
	 * Information Services Yield calculated off Dividend
	 */
	final static public int Yield = 18037;
	/**
	 * Information Services Week High to date
	 */
	final static public int WTDHigh = 18038;
	/**
	 * Information Services Week Low to date
	 */
	final static public int WTDLow = 18039;
	/**
	 * Information Services Month High to date
	 */
	final static public int MTDHigh = 18040;
	/**
	 * Information Services Month Low to date
	 */
	final static public int MTDLow = 18041;
	/**
	 * Information Services Quarter High to date
	 */
	final static public int QTDHigh = 18042;
	/**
	 * Information Services Quarter Low to date
	 */
	final static public int QTDLow = 18043;
	/**
	 * Information Services Year Low to date
	 */
	final static public int YTDLow = 18044;
	/**
	 * Information Services Year High to date
	 */
	final static public int YTDHigh = 18045;
	/**
	 * Information Services Primary Open Trade Time
	 */
	final static public int PrimaryOpenTradeTime = 18046;

	// 18100-18999
	// streaming subscribed VAV
	final static public int MinVolAvPercent1 = 18100;
	/**
	 * 18100 and 18101 lie just above the 18000..18046 fundamental ids.
	 */
	final static public int MinVolAvPercent5 = 18101;
	
	// TS filters		
	final static public int TS999HH	= 18102;
	/**
	 * The seven TS999 ids take 18102..18108 consecutively, each with a switch case.
	 */
	final static public int TS999LL	= 18103;
	final static public int TS999HH1 = 18104;
	final static public int TS999HHLLPercentC = 18105;
	final static public int TS999HHLLD = 18106;	
	final static public int TS999LLHH1PercentC = 18107;
	final static public int TS999LLHH1D = 18108;
	
	// 19000-19999
	// Streaming Depth Book Analysis
	/**
	 * Bid Trend
	 */
	final static public int A1 = 19000;
	/**
	 * Synchonized Bid/Ask Trend
	 */
	final static public int A2 = 19001;
	/**
	 * Ask Trend
	 */
	final static public int A3 = 19002;
	/**
	 * Inverse Trend - compare this to the displayed market
	 */
	final static public int B1 = 19003;

	/**
	 * Bid, mid and ask come in that order for the 5, 30 and 1 periods, and each tick-count id is
	 * the matching volume id plus 9, so MinVolAtBid5 (19100) pairs with MinTicksAtBid5 (19109).
	 */
	final static public int MinVolAtBid5 = 19100;
	final static public int MinVolAtMid5 = 19101;
	final static public int MinVolAtAsk5 = 19102;
	final static public int MinVolAtBid30 = 19103;
	final static public int MinVolAtMid30 = 19104;
	final static public int MinVolAtAsk30 = 19105;
	final static public int MinVolAtBid1 = 19106;
	final static public int MinVolAtMid1 = 19107;
	final static public int MinVolAtAsk1 = 19108;
	final static public int MinTicksAtBid5 = 19109;
	final static public int MinTicksAtMid5 = 19110;
	final static public int MinTicksAtAsk5 = 19111;
	final static public int MinTicksAtBid30 = 19112;
	final static public int MinTicksAtMid30 = 19113;
	final static public int MinTicksAtAsk30 = 19114;
	final static public int MinTicksAtBid1 = 19115;
	final static public int MinTicksAtMid1 = 19116;
	final static public int MinTicksAtAsk1 = 19117;

	/**
	 * 19200 starts the next group after 19117; no constant holds 19118..19199.
	 */
	final static public int MinVWAP10 = 19200;

	/**
	 * 19201..19213 are consecutive, covering single-period and paired-period volume ratios.
	 */
	final static public int VolAvPercent10 = 19201;
	final static public int VolAvPercent20 = 19202;
	final static public int VolAvPercent30 = 19203;

	final static public int VolAvPercent52Wk = 19204;

	final static public int VolAvPercent5_50 = 19205;
	final static public int VolAvPercent5_100 = 19206;
	final static public int VolAvPercent5_200 = 19207;
	final static public int VolAvPercent10_100 = 19208;
	final static public int VolAvPercent10_200 = 19209;
	final static public int VolAvPercent10_400 = 19210;
	final static public int VolAvPercent30_300 = 19211;
	final static public int VolAvPercent30_600 = 19212;
	final static public int VolAvPercent30_1200 = 19213;

	/**
	 * 19214 follows the volume ratio ids without a gap.
	 */
	final static public int MinRange30 = 19214;
	
	/**
	 * 19215..19221 are consecutive; 19222 onward is shared with the P_LAST_ and P_SYMBOL_ALT_ ids.
	 */
	final static public int	HighTime = 19215;
	final static public int LowTime = 19216;
	final static public int	PreMktVolume = 19217;
	final static public int PreMktHigh = 19218;
	final static public int PreMktLow = 19219;
	final static public int PrimaryVolume = 19220;
	final static public int PreMktVWAP = 19221;
	
	/**
	 * LastTradeTime and LastTimePlus equal P_LAST_TRADE_TIME and P_LAST_TIME_PLUS and the hex
	 * aliases LAST_TRADE_TIME (0x4B16) and LAST_TIME_PLUS (0x4B17).
	 */
	final static public int LastTradeTime = 19222;
	final static public int LastTimePlus = 19223;
	/**
	 * 19224 is also P_SYMBOL_ALT_SYMBOLOGY; getNameOfField reports it as "OpenTradeTime".
	 */
	final static public int OpenTradeTime = 19224;
	
	/**
	 * 19225 is also P_SYMBOL_ALT_VALUE; neither name has a case in getNameOfField, and all ids in
	 * this block stay below FS_P_END (19999).
	 */
	final static public int CompanyLogo = 19225;
	
	/**
	 * One-letter String codes for the instrument types; the same letters are not unique, so
	 * turning a letter back into a type needs more than the letter.
	 */
	static public final String ITS_CODE_FUT = "F";
	static public final String ITS_CODE_STK = "S";
	static public final String ITS_CODE_SOP = "O";
	static public final String ITS_CODE_FOP = "Q";
	/**
	 * GEN and IDX both use "I"; the int codes have ITS_GEN (0x04) but no IDX constant.
	 */
	static public final String ITS_CODE_GEN = "I";
	static public final String ITS_CODE_IDX = "I";
	static public final String ITS_CODE_BSK = "B";
	/**
	 * CAS and FOR both use "C", matching the int side, where ITS_CAS and ITS_FOR are both 0x06.
	 */
	static public final String ITS_CODE_CAS = "C";
	static public final String ITS_CODE_FOR = "C";    // *FX

	static public final String ITS_CODE_IOP = "P";    // *FX
	static public final String ITS_CODE_EDX = "E";
	static public final String ITS_CODE_EOP = "R";    // *FX
	/**
	 * EXP and FRX both use "X", although their int codes differ (ITS_EXP 0x0A, ITS_FRX 0x16).
	 */
	static public final String ITS_CODE_EXP = "X";
	static public final String ITS_CODE_BND = "Z";

	static public final String ITS_CODE_FSP = "D";
	static public final String ITS_CODE_ICS = "T";
	static public final String ITS_CODE_FML = "L";
	static public final String ITS_CODE_OSP = "N";    // *FX
	static public final String ITS_CODE_LME = "M";    // *FX
	static public final String ITS_CODE_LMC = "Y";    // *FX
	static public final String ITS_CODE_LME_CAL = "A";    // *FX
	static public final String ITS_CODE_FRX = "X";
	static public final String ITS_CODE_UST = "U";

	// some currently unsupported or misused instruments
	static public final String ITS_CODE_MUT = "";
	static public final String ITS_CODE_NWS = "";
	static public final String ITS_CODE_TKR = "";
	static public final String ITS_CODE_ERR = "";
	
	/** Internal and external transport code definitions
     *  these are the best guess at the internal and external transport codes 
     */
    static public final int ITS_FUT=0x00;
    /**
     * Int type codes 0x00..0x17 and 0x7F; they share numbers with P_ ids and value-format codes,
     * so getNameOfField(0x01) returns "ITS_STK" only because no other case holds 1.
     */
    static public final int ITS_STK=0x01;
    static public final int ITS_SOP=0x02;
    static public final int ITS_FOP=0x03;
    static public final int ITS_GEN=0x04;   // generic
    static public final int ITS_BSK=0x05;   // basket
    static public final int ITS_CAS=0x06;   // cash
    /**
     * Same value as ITS_CAS (0x06), and getNameOfField(6) returns "ITS_CAS".
     */
    static public final int ITS_FOR=0x06;
    static public final int ITS_IOP=0x07;    
    static public final int ITS_EDX=0x08;    // exchange index ie DJX
    static public final int ITS_EOP=0x09;   
    static public final int ITS_EXP=0x0A;   // expression fields
    static public final int ITS_MUT=0x0B;   // mutual fund
    static public final int ITS_BND=0x0C;
    static public final int ITS_NWS=0x0D;   // news
    static public final int ITS_FSP=0x0E;   // future spreads
    static public final int ITS_ICS=0x0F;
    /**
     * 0x10 is 16, which getNameOfField reports as "P_RESPONSE"; there is no ITS_TKR case.
     */
    static public final int ITS_TKR=0x10;   // not quoted ust for historical retieval
    static public final int ITS_FML=0x11;   // formulas
        //Unique types
    static public final int ITS_OSP=0x12;   // Option spreads FID 1811
    /**
     * ITS_OSP (0x12) and this value (0x13) are 18 and 19, which getNameOfField reports as "P_MSG"
     * and "P_SYMBOL".
     */
    static public final int ITS_LME=0x13;   // LMETickerSymbol
    /**
     * 0x14..0x17 are 20..23, and getNameOfField has no case for any of them, so the LME, forex and
     * UST type codes return the initial value of rv.
     */
    static public final int ITS_LMC=0x14;   // LMECalenderSymbol
    static public final int ITS_LME_CAL=0x15;// LMECalender
    static public final int ITS_FRX=0x16;
    /**
     * Same value as ITS_FRX (0x16).
     */
    static public final int ITS_FOREX=0x16; // ITS_FOREX cross exchange
    static public final int ITS_UST=0x17;   // usteams ie WHC
    /**
     * 0x7F is 127, which getNameOfField reports as "P_TRDVOL".
     */
    static public final int ITS_ERR=0x7F;
    
	/**
	 * Extended symbol types are small consecutive numbers starting at 0; like the type codes they
	 * share values with ids above, so getNameOfField gives unrelated labels for them, for example
	 * 35 gives "P_BBID".
	 */
	final static public int EXT_SYM_TYPE_NONE=0;
	final static public int EXT_SYM_TYPE_ETF=1;
	final static public int EXT_SYM_TYPE_WARRANT=2;
	final static public int EXT_SYM_TYPE_LME_3MONTH=3;
	final static public int EXT_SYM_TYPE_LME_CASH=4;
	final static public int EXT_SYM_TYPE_LME_TOM=5;
	final static public int EXT_SYM_TYPE_LME_3RD_WED=6;
	/**
	 * The future subtypes take 7..34 consecutively.
	 */
	final static public int EXT_SYM_TYPE_F_SP=7; // future spread
	final static public int EXT_SYM_TYPE_F_FX=8;//forex
	final static public int EXT_SYM_TYPE_F_RT=9;//rate
	final static public int EXT_SYM_TYPE_F_EQ=10;//equity
	final static public int EXT_SYM_TYPE_F_BF=11;//bonds (fixed interest)
	final static public int EXT_SYM_TYPE_F_CF=12;//cricket_future
	final static public int EXT_SYM_TYPE_F_FS=13;//football (soccer) 
	final static public int EXT_SYM_TYPE_F_IS=14;//ice st. future
	final static public int EXT_SYM_TYPE_F_PK=15;//pick
	final static public int EXT_SYM_TYPE_F_MP=16;//minimum price future
	final static public int EXT_SYM_TYPE_F_PB=17;//political
	final static public int EXT_SYM_TYPE_F_DF=18;//defunct
	final static public int EXT_SYM_TYPE_F_PS=19;//political spread 
	final static public int EXT_SYM_TYPE_F_C1=20;//currency future
	final static public int EXT_SYM_TYPE_F_FB=21;//football future
	final static public int EXT_SYM_TYPE_F_BS=22;//basket
	final static public int EXT_SYM_TYPE_F_IV=23;//interest rate future
	final static public int EXT_SYM_TYPE_F_EC=24;//eurex future
	final static public int EXT_SYM_TYPE_F_SI=25;//stock index
	final static public int EXT_SYM_TYPE_F_MS=26;//mini soccer
	final static public int EXT_SYM_TYPE_F_SA=27;//soccer and rugby
	final static public int EXT_SYM_TYPE_F_SB=28;//single base metal (silver)
	final static public int EXT_SYM_TYPE_F_WS=29;//weather
	final static public int EXT_SYM_TYPE_F_XS=30;//xspread
	final static public int EXT_SYM_TYPE_F_DI=31;//dummy unlinked underlyers
	final static public int EXT_SYM_TYPE_F_SD=32;//3 month dollar
	final static public int EXT_SYM_TYPE_F_IN=33;//inflation rate/ basket spread
	final static public int EXT_SYM_TYPE_F_TL=34;//trucking

	/**
	 * The option strategy subtypes take 35..62, twenty-eight consecutive values.
	 */
	final static public int EXT_SYM_TYPE_O_3W=35;   ///ThreeWay
	final static public int EXT_SYM_TYPE_O_3C=36;   ///ThreeCall
	final static public int EXT_SYM_TYPE_O_3P=37;   ///ThreePut
	final static public int EXT_SYM_TYPE_O_BX=38;   ///Butterfly
	final static public int EXT_SYM_TYPE_O_BO=39;   ///BackRatioOption
	final static public int EXT_SYM_TYPE_O_XT=40;   ///PutExtension
	final static public int EXT_SYM_TYPE_O_CC=41;   ///CallCrack
	final static public int EXT_SYM_TYPE_O_CO=42;   ///Condor
	final static public int EXT_SYM_TYPE_O_DB=43;   ///DiagonalButterfly
	final static public int EXT_SYM_TYPE_O_HO=44;   ///HalfRatioOption
	final static public int EXT_SYM_TYPE_O_HS=45;   ///HorizontalSpread
	final static public int EXT_SYM_TYPE_O_IC=46;   ///IronCondor
	final static public int EXT_SYM_TYPE_O_12=47;   ///OneByTwo
	final static public int EXT_SYM_TYPE_O_13=48;   ///OneByThree
	final static public int EXT_SYM_TYPE_O_23=49;   ///TwoByThree
	final static public int EXT_SYM_TYPE_O_RR=50;   ///RatioRatio
	final static public int EXT_SYM_TYPE_O_SS=51;   ///Strangle
	final static public int EXT_SYM_TYPE_O_ST=52;   ///Straddle
	final static public int EXT_SYM_TYPE_O_SG=53;   ///Synthetic
	final static public int EXT_SYM_TYPE_O_SR=54;   ///SyntheticRatio
	final static public int EXT_SYM_TYPE_O_VT=55;   ///Vertical
	final static public int EXT_SYM_TYPE_O_JR=56;   ///JellyRoll
	final static public int EXT_SYM_TYPE_O_IB=57;   ///IronButterfly
	final static public int EXT_SYM_TYPE_O_GT=58;   ///Guts
	final static public int EXT_SYM_TYPE_O_GN=59;   ///GutsNonVanilla
	final static public int EXT_SYM_TYPE_O_SA=60;   ///StraddleAnd
	final static public int EXT_SYM_TYPE_O_DG=61;   ///Diagonal
	final static public int EXT_SYM_TYPE_O_FO=62;   ///Fence
	
	/**
	 * The CV_O_ set repeats the O_ set in the same order, so each CV_O_ value is its O_ partner
	 * plus 28: O_3W is 35 and CV_O_3W is 63, O_FO is 62 and CV_O_FO is 90.
	 */
	final static public int EXT_SYM_TYPE_CV_O_3W = 63; // ThreeWay
	final static public int EXT_SYM_TYPE_CV_O_3C = 64; // ThreeCall
	final static public int EXT_SYM_TYPE_CV_O_3P = 65; // ThreePut
	final static public int EXT_SYM_TYPE_CV_O_BX = 66; // Butterfly
	final static public int EXT_SYM_TYPE_CV_O_BO = 67; // BackRatioOption
	final static public int EXT_SYM_TYPE_CV_O_XT = 68; // PutExtension
	final static public int EXT_SYM_TYPE_CV_O_CC = 69; // CallCrack
	final static public int EXT_SYM_TYPE_CV_O_CO = 70; // Condor
	final static public int EXT_SYM_TYPE_CV_O_DB = 71; // DiagonalButterfly
	final static public int EXT_SYM_TYPE_CV_O_HO = 72; // HalfRatioOption
	final static public int EXT_SYM_TYPE_CV_O_HS = 73; // HorizontalSpread
	final static public int EXT_SYM_TYPE_CV_O_IC = 74; // IronCondor
	final static public int EXT_SYM_TYPE_CV_O_12 = 75; // OneByTwo
	final static public int EXT_SYM_TYPE_CV_O_13 = 76; // OneByThree
	final static public int EXT_SYM_TYPE_CV_O_23 = 77; // TwoByThree
	final static public int EXT_SYM_TYPE_CV_O_RR = 78; // RatioRatio
	final static public int EXT_SYM_TYPE_CV_O_SS = 79; // Strangle
	final static public int EXT_SYM_TYPE_CV_O_ST = 80; // Straddle
	final static public int EXT_SYM_TYPE_CV_O_SG = 81; // Synthetic
	final static public int EXT_SYM_TYPE_CV_O_SR = 82; // SyntheticRatio
	final static public int EXT_SYM_TYPE_CV_O_VT = 83; // Vertical
	final static public int EXT_SYM_TYPE_CV_O_JR = 84; // JellyRoll
	final static public int EXT_SYM_TYPE_CV_O_IB = 85; // IronButterfly
	final static public int EXT_SYM_TYPE_CV_O_GT = 86; // Guts
	final static public int EXT_SYM_TYPE_CV_O_GN = 87; // GutsNonVanilla
	final static public int EXT_SYM_TYPE_CV_O_SA = 88; // StraddleAnd
	final static public int EXT_SYM_TYPE_CV_O_DG = 89; // Diagonal
	final static public int EXT_SYM_TYPE_CV_O_FO = 90; // Fence
	
	
	// international extended symbol Id - ready
	final static public int IN_US=0;
	/**
	 * Region ids 0..18 name nineteen countries, then IN_ALL and IN_XTRA follow.
	 */
	final static public int IN_AU=1;
	final static public int IN_BE=2;
	final static public int IN_CA=3;
	final static public int IN_CH=4;
	final static public int IN_DE=5;
	final static public int IN_FR=6;
	final static public int IN_GB=7;
	final static public int IN_HK=8;
	final static public int IN_JP=9;
	final static public int IN_NL=10;
	final static public int IN_NO=11;
	final static public int IN_NZ=12;
	final static public int IN_SE=13;
	final static public int IN_MX=14;
	final static public int IN_TW=15;
	final static public int IN_CN=16;
	final static public int IN_ID=17;
	final static public int IN_PH=18;
	/**
	 * IN_ALL (19) and IN_XTRA (20) sit right after the last country id (18), so a loop over
	 * countries must stop before 19.
	 */
	final static public int IN_ALL=19;
	final static public int IN_XTRA=20;

	//  trade channel order types
	//  ************ 
	//  TradeChannel started Filter data order
	final static public int FILTER_ORDER_START_MASK=1; // definitly is start of order
	/**
	 * Single-bit masks that can be combined: a value of 5 has both the START (1) and DONE (4)
	 * bits, so testing it with each mask using AND gives a non-zero result for both.
	 */
	final static public int FILTER_ORDER_CONT_MASK=2;  // is a part of an order
	final static public int FILTER_ORDER_DONE_MASK=4;  // definitly is end of an order

	//  ************ 
	//  TradeChannel started generated order
	final static public int ORDER_START_MASK=1; // definitly is start of order
	/**
	 * Same three bit values as the FILTER_ORDER_ masks above, so a value built from one set tests
	 * identically against the other.
	 */
	final static public int ORDER_CONT_MASK=2;  // is a part of an order
	final static public int ORDER_DONE_MASK=4;  // definitly is end of an order
	
	// price base

	final static public short PB_TRADE_N_SIZ =0x0001;	//	P_TRD_N_SIZ,		// lowest bit found
	/**
	 * Price-base flags are single bits in a short, one per field named in the trailing comments;
	 * the first line's comment marks 0x0001 as the lowest bit.
	 */
	final static public short PB_BID_N_SIZ =0x0002;	//	P_BID_N_SIZ,
	final static public short PB_ASK_N_SIZ =0x0004;	//	P_ASK_N_SIZ,
	final static public short PB_BBID_N_SIZ =0x0008;	//	P_BBID_N_SIZ,
	final static public short PB_BASK_N_SIZ =0x0010;	//	P_BASK_N_SIZ,
	final static public short PB_FORM_T =0x0020;	//	P_FORM_T,
	final static public short PB_ECN_TRADE =0x0040;	//	P_ECNTRADE,
	/**
	 * The bits jump from 0x0040 to 0x0400, so 0x0080, 0x0100 and 0x0200 are held by no constant
	 * here.
	 */
	final static public short PB_TRDVOL =0x0400;	//	P_TRDVOL,
	/**
	 * (short)0x8000 is -32768 in Java, the sign bit of the short.
	 */
	final static public short PB_INVALID =(short)0x8000;
	/**
	 * (short)0xFFFF is -1, every bit set, so masking any flag set with it keeps every flag;
	 * widened to int it stays -1, not 65535, so compare with the constant rather than with 0xFFFF.
	 */
	final static public short PB_DONT_CARE =(short)0xFFFF;

	// Exchange Level filter data texts
	public static final int P_REVFILTER_ADD = 205;
	/**
	 * Same values as P_FILTER_SYMBOL (205) and P_FILTER_RANK (206), so getNameOfField reports
	 * those names.
	 */
	public static final int P_REVFILTER_UPD = 206;

	/**
	 * Shorts with the values 205..207, the same as P_FILTER_SYMBOL, P_FILTER_RANK and
	 * P_REVFILTER_DEL; passed to getNameOfField they widen to int and come back under those field
	 * names.
	 */
	public static final short EXCHANGE_LEVEL_START = 205;
	public static final short EXCHANGE_ID_LEVEL = 206;
	public static final short EXCHANGE_LEVEL_STOP = 207;

	/**
	 * Maps an id to a label with one switch; each case ends with break, and most labels are the
	 * constant's own name. Since numbers are shared between groups, the label reflects whichever
	 * constant holds the case, not the caller's intent; for example PB_TRADE_N_SIZ (1) gives
	 * "ITS_STK".
	 */
	public static String getNameOfField(int id) {
		// Any id without a case, such as B_UNDEFINED (-1) or P_GLID (261), returns this initial
		// value; every path assigns a string literal, so the result is never null.
		String rv = "";
		// Java rejects duplicate case values, so only one of each shared number can appear below;
		// adding a case for an id equal to an existing one breaks the build.
		switch (id) {
			// Type codes 0x00..0x0F and 0x11 are labelled with ITS_ names; 0x10 and 0x12..0x17
			// fall to P_ cases or to no case.
			case SymbolConstants.ITS_FUT :
				rv = "ITS_FUT";
				break;
			case SymbolConstants.ITS_STK :
				rv = "ITS_STK";
				break;
			case SymbolConstants.ITS_SOP :
				rv = "ITS_SOP";
				break;
			case SymbolConstants.ITS_FOP :
				rv = "ITS_FOP";
				break;
			case SymbolConstants.ITS_GEN :
				rv = "ITS_GEN";
				break;
			case SymbolConstants.ITS_BSK :
				rv = "ITS_BSK";
				break;
			// Covers 6 for both ITS_CAS and ITS_FOR.
			case SymbolConstants.ITS_CAS :
				rv = "ITS_CAS";
				break;
			case SymbolConstants.ITS_IOP :
				rv = "ITS_IOP";
				break;
			case SymbolConstants.ITS_EDX :
				rv = "ITS_EDX";
				break;
			case SymbolConstants.ITS_EOP :
				rv = "ITS_EOP";
				break;
			case SymbolConstants.ITS_EXP :
				rv = "ITS_EXP";
				break;
			case SymbolConstants.ITS_MUT :
				rv = "ITS_MUT";
				break;
			case SymbolConstants.ITS_BND :
				rv = "ITS_BND";
				break;
			case SymbolConstants.ITS_NWS :
				rv = "ITS_NWS";
				break;
			case SymbolConstants.ITS_FSP :
				rv = "ITS_FSP";
				break;
			case SymbolConstants.ITS_ICS :
				rv = "ITS_ICS";
				break;
			// 16 is also ITS_TKR, reported under this name.
			case SymbolConstants.P_RESPONSE :
				rv = "P_RESPONSE";
				break;
			// ITS_FML (0x11, 17) is placed between P_RESPONSE (16) and P_MSG (18) to keep this
			// stretch in numeric order.
			case SymbolConstants.ITS_FML :
				rv = "ITS_FML";
				break;
			case SymbolConstants.P_MSG :
				rv = "P_MSG";
				break;
			case SymbolConstants.P_SYMBOL :
				rv = "P_SYMBOL";
				break;
			case SymbolConstants.P_BBID_N_SIZ :
				rv = "P_BBID_N_SIZ";
				break;
			case SymbolConstants.P_BASK_N_SIZ :
				rv = "P_BASK_N_SIZ";
				break;
			case SymbolConstants.P_BASK :
				rv = "P_BASK";
				break;
			case SymbolConstants.P_BBID :
				rv = "P_BBID";
				break;
			case SymbolConstants.P_REVENUE :
				rv = "P_REVENUE";
				break;
			case SymbolConstants.P_NEWS_ASTER :
				rv = "P_NEWS_ASTER";
				break;
			case SymbolConstants.P_YIELD :
				rv = "P_YIELD";
				break;
			case SymbolConstants.P_INT_EARNINGS :
				rv = "P_INT_EARNINGS";
				break;
			case SymbolConstants.P_INT_PERIOD :
				rv = "P_INT_PERIOD";
				break;
			case SymbolConstants.P_CLEAR_ALL :
				rv = "P_CLEAR_ALL";
				break;
			case SymbolConstants.P_CANADA_BASE :
				rv = "P_CANADA_BASE";
				break;
			case SymbolConstants.P_TRANS_STRIKE :
				rv = "P_TRANS_STRIKE";
				break;
			case SymbolConstants.P_EXPIRE_DATE :
				rv = "P_EXPIRE_DATE";
				break;
			case SymbolConstants.P_PE_RATIO :
				rv = "P_PE_RATIO";
				break;
			case SymbolConstants.P_DELAY_TIME :
				rv = "P_DELAY_TIME";
				break;
			case SymbolConstants.P_CQINET :
				rv = "P_CQINET";
				break;
			case SymbolConstants.P_PROMPT_DATE :
				rv = "P_PROMPT_DATE";
				break;
			// Covers 59, shared with P_3WED_PROMPT.
			case SymbolConstants.P_PREP_OPN :
				rv = "P_PREP_OPN";
				break;
			case SymbolConstants.P_MODIFIER :
				rv = "P_MODIFIER";
				break;
			case SymbolConstants.P_52HILO :
				rv = "P_52HILO";
				break;
			case SymbolConstants.P_12MO_EPS :
				rv = "P_12MO_EPS";
				break;
			case SymbolConstants.P_NY_EPS :
				rv = "P_NY_EPS";
				break;
			case SymbolConstants.P_5YR_GROWTH :
				rv = "P_5YR_GROWTH";
				break;
			case SymbolConstants.P_SP_RANK :
				rv = "P_SP_RANK";
				break;
			case SymbolConstants.P_PERC_INST :
				rv = "P_PERC_INST";
				break;
			case SymbolConstants.P_SP_STARS :
				rv = "P_SP_STARS";
				break;
			case SymbolConstants.P_BETA :
				rv = "P_BETA";
				break;
			case SymbolConstants.P_ASSETS :
				rv = "P_ASSETS";
				break;
			case SymbolConstants.P_LIABIL :
				rv = "P_LIABIL";
				break;
			case SymbolConstants.P_BAL_DATE :
				rv = "P_BAL_DATE";
				break;
			case SymbolConstants.P_LONG_DEBT :
				rv = "P_LONG_DEBT";
				break;
			case SymbolConstants.P_SHARES_OUT :
				rv = "P_SHARES_OUT";
				break;
			case SymbolConstants.P_EARNINGS :
				rv = "P_EARNINGS";
				break;
			case SymbolConstants.P_NEW_EARNINGS :
				rv = "P_NEW_EARNINGS";
				break;
			case SymbolConstants.P_NEW_SALES :
				rv = "P_NEW_SALES";
				break;
			case SymbolConstants.P_PREF_SHARES :
				rv = "P_PREF_SHARES";
				break;
			case SymbolConstants.P_ASK :
				rv = "P_ASK";
				break;
			case SymbolConstants.P_BID :
				rv = "P_BID";
				break;
			case SymbolConstants.P_CPRICE :
				rv = "P_CPRICE";
				break;
			case SymbolConstants.P_DIVIDEND :
				rv = "P_DIVIDEND";
				break;
			case SymbolConstants.P_OPENI :
				rv = "P_OPENI";
				break;
			case SymbolConstants.P_AVE_VOLUME :
				rv = "P_AVE_VOLUME";
				break;
			case SymbolConstants.P_BASK_SIZ :
				rv = "P_BASK_SIZ";
				break;
			case SymbolConstants.P_HIGH :
				rv = "P_HIGH";
				break;
			case SymbolConstants.P_TRD_N_SIZ :
				rv = "P_TRD_N_SIZ";
				break;
			case SymbolConstants.P_BID_N_SIZ :
				rv = "P_BID_N_SIZ";
				break;
			case SymbolConstants.P_ASK_N_SIZ :
				rv = "P_ASK_N_SIZ";
				break;
			case SymbolConstants.P_LOW :
				rv = "P_LOW";
				break;
			case SymbolConstants.P_CASK :
				rv = "P_CASK";
				break;
			case SymbolConstants.P_CBID :
				rv = "P_CBID";
				break;
			case SymbolConstants.P_OPEN :
				rv = "P_OPEN";
				break;
			case SymbolConstants.P_BBID_SIZ :
				rv = "P_BBID_SIZ";
				break;
			case SymbolConstants.P_RANGE1 :
				rv = "P_RANGE1";
				break;
			case SymbolConstants.P_RANGE2 :
				rv = "P_RANGE2";
				break;
			case SymbolConstants.P_SETTLE :
				rv = "P_SETTLE";
				break;
			case SymbolConstants.P_TRADE :
				rv = "P_TRADE";
				break;
			case SymbolConstants.P_MMID :
				rv = "P_MMID";
				break;
			case SymbolConstants.P_CUMVOL :
				rv = "P_CUMVOL";
				break;
			case SymbolConstants.P_BSIZE :
				rv = "P_BSIZE";
				break;
			case SymbolConstants.P_ASIZE :
				rv = "P_ASIZE";
				break;
			case SymbolConstants.P_PCLOSE :
				rv = "P_PCLOSE";
				break;
			case SymbolConstants.P_CBID_N_SIZ :
				rv = "P_CBID_N_SIZ";
				break;
			case SymbolConstants.P_CASK_N_SIZ :
				rv = "P_CASK_N_SIZ";
				break;
			case SymbolConstants.P_MM_ASK_ROC :
				rv = "P_MM_ASK_ROC";
				break;
			case SymbolConstants.P_TIME :
				rv = "P_TIME";
				break;
			case SymbolConstants.P_XDIVDATE :
				rv = "P_XDIVDATE";
				break;
			case SymbolConstants.P_TRDVOL :
				rv = "P_TRDVOL";
				break;
			case SymbolConstants.P_ACTDELETE :
				rv = "P_ACTDELETE";
				break;
			case SymbolConstants.P_ACTSPLITS :
				rv = "P_ACTSPLITS";
				break;
			case SymbolConstants.P_ACTCHANGE :
				rv = "P_ACTCHANGE";
				break;
			case SymbolConstants.P_ACTIPO :
				rv = "P_ACTIPO";
				break;
			case SymbolConstants.P_ACTDIV :
				rv = "P_ACTDIV";
				break;
			case SymbolConstants.P_ACTADJ :
				rv = "P_ACTADJ";
				break;
			case SymbolConstants.P_SEDOL :
				rv = "P_SEDOL";
				break;
			case SymbolConstants.P_CUSIP :
				rv = "P_CUSIP";
				break;
			case SymbolConstants.P_COMPANY_NAME :
				rv = "P_COMPANY_NAME";
				break;
			case SymbolConstants.P_ISIN :
				rv = "P_ISIN";
				break;
			case SymbolConstants.P_PRODUCT_TYPE :
				rv = "P_PRODUCT_TYPE";
				break;
			case SymbolConstants.P_DAILY :
				rv = "P_DAILY";
				break;
			case SymbolConstants.P_ENDOFDAY :
				rv = "P_ENDOFDAY";
				break;
			case SymbolConstants.P_PCLOSE2 :
				rv = "P_PCLOSE2";
				break;
			case SymbolConstants.P_INTRADAY :
				rv = "P_INTRADAY";
				break;
			case SymbolConstants.P_TICVOL :
				rv = "P_TICVOL";
				break;
			case SymbolConstants.P_ASKTREND :
				rv = "P_ASKTREND";
				break;
			case SymbolConstants.P_BIDTREND :
				rv = "P_BIDTREND";
				break;
			case SymbolConstants.P_CPRICESIZE :
				rv = "P_CPRICESIZE";
				break;
			case SymbolConstants.P_FTCSIZE :
				rv = "P_FTCSIZE";
				break;
			case SymbolConstants.P_SYMBOL_ALTERNATE_ID :
				rv = "P_SYMBOL_ALTERNATE_ID";
				break;
			case SymbolConstants.P_EXPIRE_DATE_STR :
				rv = "P_EXPIRE_DATE_STR";
				break;
			case SymbolConstants.P_OE :
				rv = "P_OE";
				break;
			case SymbolConstants.P_NEWS :
				rv = "P_NEWS";
				break;
			case SymbolConstants.P_NEWSBODY :
				rv = "P_NEWSBODY";
				break;
			case SymbolConstants.P_MM :
				rv = "P_MM";
				break;
			case SymbolConstants.P_OPT_SYM :
				rv = "P_OPT_SYM";
				break;
			case SymbolConstants.P_OPT_TRADE :
				rv = "P_OPT_TRADE";
				break;
			case SymbolConstants.P_OPT_HIGH :
				rv = "P_OPT_HIGH";
				break;
			case SymbolConstants.P_OPT_PCLOSE :
				rv = "P_OPT_PCLOSE";
				break;
			case SymbolConstants.P_OPT_LOW :
				rv = "P_OPT_LOW";
				break;
			case SymbolConstants.P_OPT_OPEN :
				rv = "P_OPT_OPEN";
				break;
			case SymbolConstants.P_OPT_SETTLE :
				rv = "P_OPT_SETTLE";
				break;
			case SymbolConstants.P_OPT_STRIKE :
				rv = "P_OPT_STRIKE";
				break;
			case SymbolConstants.P_OPT_TSIZE :
				rv = "P_OPT_TSIZE";
				break;
			case SymbolConstants.P_OPT_TCENTER :
				rv = "P_OPT_TCENTER";
				break;
			case SymbolConstants.P_OPT_TVOLUME :
				rv = "P_OPT_TVOLUME";
				break;
			case SymbolConstants.P_OPT_OPINT :
				rv = "P_OPT_OPINT";
				break;
			case SymbolConstants.P_OPT_EXDATE :
				rv = "P_OPT_EXDATE";
				break;
			case SymbolConstants.P_OPT_BID :
				rv = "P_OPT_BID";
				break;
			case SymbolConstants.P_OPT_BSIZE :
				rv = "P_OPT_BSIZE";
				break;
			case SymbolConstants.P_OPT_BCENTER :
				rv = "P_OPT_BCENTER";
				break;
			case SymbolConstants.P_OPT_ASK :
				rv = "P_OPT_ASK";
				break;
			case SymbolConstants.P_OPT_ASIZE :
				rv = "P_OPT_ASIZE";
				break;
			case SymbolConstants.P_OPT_ACENTER :
				rv = "P_OPT_ACENTER";
				break;
			case SymbolConstants.P_FILTER_CUSTDATA :
				rv = "P_FILTER_CUSTDATA";
				break;
			case SymbolConstants.P_FILTER_DATA :
				rv = "P_FILTER_DATA";
				break;
			case SymbolConstants.P_FILTER_ID :
				rv = "P_FILTER_ID";
				break;
			case SymbolConstants.P_HISTFIELD_DATA :
				rv = "P_HISTFIELD_DATA";
				break;
			case SymbolConstants.P_NEWS_HEADLINE :
				rv = "P_NEWS_HEADLINE";
				break;
			case SymbolConstants.P_FILTER_ADD :
				rv = "P_FILTER_ADD";
				break;
			case SymbolConstants.P_FILTER_DEL :
				rv = "P_FILTER_DEL";
				break;
			case SymbolConstants.P_TOTALDFLOW :
				rv = "P_TOTALDFLOW";
				break;
			case SymbolConstants.P_TOTALVOL :
				rv = "P_TOTALVOL";
				break;
			case SymbolConstants.P_OPT_SYMROOT :
				rv = "P_OPT_SYMROOT";
				break;
			case SymbolConstants.P_OPT_LEAP :
				rv = "P_OPT_LEAP";
				break;
			case SymbolConstants.P_OPT_WRAP :
				rv = "P_OPT_WRAP";
				break;
			case SymbolConstants.P_UPD_PCLOSE :
				rv = "P_UPD_PCLOSE";
				break;
			case SymbolConstants.P_PARS_DEPTH :
				rv = "P_PARS_DEPTH";
				break;
			case SymbolConstants.P_PARS_DEPTH_UPD :
				rv = "P_PARS_DEPTH_UPD";
				break;
			case SymbolConstants.P_DEPTH_BOOK :
				rv = "P_DEPTH_BOOK";
				break;
			case SymbolConstants.P_DEPTH_BOOK_UPD :
				rv = "P_DEPTH_BOOK_UPD";
				break;
			case SymbolConstants.P_NEWS_FIELD :
				rv = "P_NEWS_FIELD";
				break;
			case SymbolConstants.P_NEWS_FIELD_REF :
				rv = "P_NEWS_FIELD_REF";
				break;
			// Covers 202, shared with TRADE_PLUS.
			case SymbolConstants.P_FORM_T :
				rv = "P_FORM_T";
				break;
			case SymbolConstants.P_FTCPRICE :
				rv = "P_FTCPRICE";
				break;
			case SymbolConstants.P_IGNORE_REFRESH :
				rv = "P_IGNORE_REFRESH";
				break;
			// Covers 205, shared with P_REVFILTER_ADD and EXCHANGE_LEVEL_START.
			case SymbolConstants.P_FILTER_SYMBOL :
				rv = "P_FILTER_SYMBOL";
				break;
			case SymbolConstants.P_FILTER_RANK :
				rv = "P_FILTER_RANK";
				break;
			case SymbolConstants.P_REVFILTER_DEL :
				rv = "P_REVFILTER_DEL";
				break;
			case SymbolConstants.P_HEART_BEAT :
				rv = "P_HEART_BEAT";
				break;
			case SymbolConstants.P_OPENTIME_SECONDS :
				rv = "P_OPENTIME_SECONDS";
				break;
			case SymbolConstants.P_CLOSETIME_SECONDS :
				rv = "P_CLOSETIME_SECONDS";
				break;
			case SymbolConstants.P_DOB_ECNTRADE :
				rv = "P_DOB_ECNTRADE";
				break;
			case SymbolConstants.P_ECNTRADE :
				rv = "P_ECNTRADE";
				break;
			case SymbolConstants.P_DF_SEQUENCE :
				rv = "P_DF_SEQUENCE";
				break;
			case SymbolConstants.P_ECNCPRICE :
				rv = "P_ECNCPRICE";
				break;
			case SymbolConstants.P_ECNPRICESIZE :
				rv = "P_ECNPRICESIZE";
				break;
			case SymbolConstants.P_ECNTVOLUME :
				rv = "P_ECNTVOLUME";
				break;
			case SymbolConstants.P_TRD_N_SIZ_AV :
				rv = "P_TRD_N_SIZ_AV";
				break;
			case SymbolConstants.P_TRDVOL_AV :
				rv = "P_TRDVOL_AV";
				break;
			case SymbolConstants.P_FORM_T_AV :
				rv = "P_FORM_T_AV";
				break;
			case SymbolConstants.P_TRADE_CANCEL :
				rv = "P_TRADE_CANCEL";
				break;
			case SymbolConstants.P_TRADE_CORRECT :
				rv = "P_TRADE_CORRECT";
				break;
			case SymbolConstants.P_OI_DF_TIME :
				rv = "P_OI_DF_TIME";
				break;
			case SymbolConstants.P_ECI_STRING_DATA :
				rv = "P_ECI_STRING_DATA";
				break;
			case SymbolConstants.P_ECI_DOUBLE_DATA :
				rv = "P_ECI_DOUBLE_DATA";
				break;
			case SymbolConstants.P_ECI_FIELD_DESC :
				rv = "P_ECI_FIELD_DESC";
				break;
			case SymbolConstants.P_ECI_SYMBOL_DESC :
				rv = "P_ECI_SYMBOL_DESC";
				break;
			case SymbolConstants.P_ECI_SYMBOL_LINK_FIELD :
				rv = "P_ECI_SYMBOL_LINK_FIELD";
				break;
			case SymbolConstants.P_MD_FIELD_NAME :
				rv = "P_MD_FIELD_NAME";
				break;
			case SymbolConstants.P_MD_FIELD_VALUE :
				rv = "P_MD_FIELD_VALUE";
				break;
			case SymbolConstants.P_OI_SHARES_PAIRED :
				rv = "P_OI_SHARES_PAIRED";
				break;
			case SymbolConstants.P_OI_SHARES_IMBALANCE :
				rv = "P_OI_SHARES_IMBALANCE";
				break;
			case SymbolConstants.P_OI_IMBALANCE_SIDE :
				rv = "P_OI_IMBALANCE_SIDE";
				break;
			case SymbolConstants.P_OI_CURRENT_REF_PRICE :
				rv = "P_OI_CURRENT_REF_PRICE";
				break;
			case SymbolConstants.P_OI_FAR_IND_PRICE :
				rv = "P_OI_FAR_IND_PRICE";
				break;
			case SymbolConstants.P_OI_NEAR_IND_PRICE :
				rv = "P_OI_NEAR_IND_PRICE";
				break;
			case SymbolConstants.P_OI_NO_IND_PRICE :
				rv = "P_OI_NO_IND_PRICE";
				break;
			case SymbolConstants.P_OI_PRICE_VARIATION :
				rv = "P_OI_PRICE_VARIATION";
				break;
			// 240..252 are the compressed and market ids, each labelled with its own name.
			case SymbolConstants.COMPRESSED_FID :
				rv = "COMPRESSED_FID";
				break;
			case SymbolConstants.P_COMP_BID_N_SIZ :
				rv = "P_COMP_BID_N_SIZ";
				break;
			case SymbolConstants.P_COMP_BBID_N_SIZ :
				rv = "P_COMP_BBID_N_SIZ";
				break;
			case SymbolConstants.P_COMP_ASK_N_SIZ :
				rv = "P_COMP_ASK_N_SIZ";
				break;
			case SymbolConstants.P_COMP_BASK_N_SIZ :
				rv = "P_COMP_BASK_N_SIZ";
				break;
			case SymbolConstants.P_COMP_TRD_N_SIZ :
				rv = "P_COMP_TRD_N_SIZ";
				break;
			case SymbolConstants.P_COMP2_BID_N_SIZ :
				rv = "P_COMP2_BID_N_SIZ";
				break;
			case SymbolConstants.P_COMP2_BBID_N_SIZ :
				rv = "P_COMP2_BBID_N_SIZ";
				break;
			case SymbolConstants.P_COMP2_ASK_N_SIZ :
				rv = "P_COMP2_ASK_N_SIZ";
				break;
			case SymbolConstants.P_COMP2_BASK_N_SIZ :
				rv = "P_COMP2_BASK_N_SIZ";
				break;
			case SymbolConstants.P_COMP2_TRD_N_SIZ :
				rv = "P_COMP2_TRD_N_SIZ";
				break;
			case SymbolConstants.P_MARKET :
				rv = "P_MARKET";
				break;
			case SymbolConstants.P_COMP_MARKET :
				rv = "P_COMP_MARKET";
				break;
			// 0x100 (256) is the only P_OI_ id outside 232..239.
			case SymbolConstants.P_OI_IS_LIVE_UPDATE :
				rv = "P_OI_IS_LIVE_UPDATE";
				break;
			case SymbolConstants.P_CURRENCY :
				rv = "P_CURRENCY";
				break;
			case SymbolConstants.P_DEL_SYMBOL :
				rv = "P_DEL_SYMBOL";
				break;
			case SymbolConstants.P_REN_SYMBOL :
				rv = "P_REN_SYMBOL";
				break;
			case SymbolConstants.P_BLOOMBERG_DEPTH :
				rv = "P_BLOOMBERG_DEPTH";
				break;
			case SymbolConstants.P_BLOOMBERG_CLEAR :
				rv = "P_BLOOMBERG_CLEAR";
				break;
			case SymbolConstants.P_PARS_DEPTH_64 :
				rv = "P_PARS_DEPTH_64";
				break;
			case SymbolConstants.P_PARS_DEPTH_UPD_64 :
				rv = "P_PARS_DEPTH_UPD_64";
				break;
			case SymbolConstants.P_DEPTH_BOOK_64 :
				rv = "P_DEPTH_BOOK_64";
				break;
			case SymbolConstants.P_DEPTH_BOOK_UPD_64 :
				rv = "P_DEPTH_BOOK_UPD_64";
				break;
			case SymbolConstants.P_COMSTOCK_RANGE_DEL_64 :
				rv = "P_COMSTOCK_RANGE_DEL_64";
				break;
			case SymbolConstants.P_PCLOSE_FX :
				rv = "P_PCLOSE_FX";
				break;
			case SymbolConstants.P_TRANS_MATCHED_PIPED_STR :
				rv = "P_TRANS_MATCHED_PIPED_STR";
				break;
			case SymbolConstants.P_PRIMARY_LISTING_MARKET :
				rv = "P_PRIMARY_LISTING_MARKET";
				break;
			case SymbolConstants.P_BUY_BROKER :
				rv = "P_BUY_BROKER";
				break;
			case SymbolConstants.P_SELL_BROKER :
				rv = "P_SELL_BROKER";
				break;
			case SymbolConstants.P_REGIONAL_ONLY :
				rv = "P_REGIONAL_ONLY";
				break;
			case SymbolConstants.P_DEPTH_BOOK_WC :
				rv = "P_DEPTH_BOOK_WC";
				break;
			case SymbolConstants.P_DEPTH_BOOK_UPD_WC :
				rv = "P_DEPTH_BOOK_UPD_WC";
				break;
			case SymbolConstants.P_DISPLAY_PRICEBASE :
				rv = "P_DISPLAY_PRICEBASE";
				break;
			case SymbolConstants.P_NAICS_PRIME :
				rv = "P_NAICS_PRIME";
				break;
			case SymbolConstants.P_MGSECTOR :
				rv = "P_MGSECTOR";
				break;
			case SymbolConstants.P_MGINDGRP2 :
				rv = "P_MGINDGRP2";
				break;
			case SymbolConstants.P_MGINDGRP3 :
				rv = "P_MGINDGRP3";
				break;
			case SymbolConstants.P_SIC_PRIME :
				rv = "P_SIC_PRIME";
				break;
			case SymbolConstants.P_EXDATE_STR :
				rv = "P_EXDATE_STR";
				break;
			case SymbolConstants.P_RECORDDATE_STR :
				rv = "P_RECORDDATE_STR";
				break;
			case SymbolConstants.P_PAYDATE_STR :
				rv = "P_PAYDATE_STR";
				break;
			case SymbolConstants.P_DIV_FREQUENCY :
				rv = "P_DIV_FREQUENCY";
				break;
			case SymbolConstants.P_DIV_RATE_STR :
				rv = "P_DIV_RATE_STR";
				break;
			case SymbolConstants.P_DIV_CURRENCY :
				rv = "P_DIV_CURRENCY";
				break;
			case SymbolConstants.P_DEPTH_BOOK_AT_BEST :
				rv = "P_DEPTH_BOOK_AT_BEST";
				break;
			case SymbolConstants.P_DEPTH_BOOK_UPD_AT_BEST :
				rv = "P_DEPTH_BOOK_UPD_AT_BEST";
				break;
			case SymbolConstants.P_CS_FIELD_SYM_LIST_HDR :
				rv = "P_CS_FIELD_SYM_LIST_HDR";
				break;
			case SymbolConstants.P_CS_FIELD_VALUE :
				rv = "P_CS_FIELD_VALUE";
				break;
			case SymbolConstants.P_CS_UPDATE_FIELD_LIST :
				rv = "P_CS_UPDATE_FIELD_LIST";
				break;
			case SymbolConstants.P_CS_FIELD_ID :
				rv = "P_CS_FIELD_ID";
				break;
			case SymbolConstants.P_CS_FIELD_ERROR :
				rv = "P_CS_FIELD_ERROR";
				break;
			case SymbolConstants.P_CS_FIELD_WDOM_SYM_LIST_HDR :
				rv = "P_CS_FIELD_WDOM_SYM_LIST_HDR";
				break;
			case SymbolConstants.P_CS_FIELD_WDOM_VALUE :
				rv = "P_CS_FIELD_WDOM_VALUE";
				break;
			case SymbolConstants.P_CS_FIELD_WDOM_ERROR :
				rv = "P_CS_FIELD_WDOM_ERROR";
				break;
			case SymbolConstants.P_CS_FIELD_DISPLAY_VALUE :
				rv = "P_CS_FIELD_DISPLAY_VALUE";
				break;
			case SymbolConstants.P_CS_FIELD_VALUE_WDISP :
				rv = "P_CS_FIELD_VALUE_WDISP";
				break;
			case SymbolConstants.P_CS_FIELD_WDISP_SYM_LIST_HDR :
				rv = "P_CS_FIELD_WDISP_SYM_LIST_HDR";
				break;
			case SymbolConstants.P_CS_FIELD_SYM_VALUE_START :
				rv = "P_CS_FIELD_SYM_VALUE_START";
				break;
			case SymbolConstants.P_CS_FIELD_SYM_VALUE_END :
				rv = "P_CS_FIELD_SYM_VALUE_END";
				break;
			case SymbolConstants.P_BBID_N_SIZ_64 :
				rv = "P_BBID_N_SIZ_64";
				break;
			case SymbolConstants.P_BASK_N_SIZ_64 :
				rv = "P_BASK_N_SIZ_64";
				break;
			case SymbolConstants.P_BBID_64 :
				rv = "P_BBID_64";
				break;
			case SymbolConstants.P_BASK_64 :
				rv = "P_BASK_64";
				break;
			case SymbolConstants.P_TRANS_STRIKE_64 :
				rv = "P_TRANS_STRIKE_64";
				break;
			case SymbolConstants.P_CQINET_64 :
				rv = "P_CQINET_64";
				break;
			case SymbolConstants.P_ASK_64 :
				rv = "P_ASK_64";
				break;
			case SymbolConstants.P_BID_64 :
				rv = "P_BID_64";
				break;
			case SymbolConstants.P_CPRICE_64 :
				rv = "P_CPRICE_64";
				break;
			case SymbolConstants.P_OPENI_64 :
				rv = "P_OPENI_64";
				break;
			case SymbolConstants.P_BASK_SIZ_64 :
				rv = "P_BASK_SIZ_64";
				break;
			case SymbolConstants.P_HIGH_64 :
				rv = "P_HIGH_64";
				break;
			case SymbolConstants.P_TRD_N_SIZ_64 :
				rv = "P_TRD_N_SIZ_64";
				break;
			case SymbolConstants.P_BID_N_SIZ_64 :
				rv = "P_BID_N_SIZ_64";
				break;
			case SymbolConstants.P_ASK_N_SIZ_64 :
				rv = "P_ASK_N_SIZ_64";
				break;
			case SymbolConstants.P_LOW_64 :
				rv = "P_LOW_64";
				break;
			case SymbolConstants.P_OPEN_64 :
				rv = "P_OPEN_64";
				break;
			case SymbolConstants.P_BBID_SIZ_64 :
				rv = "P_BBID_SIZ_64";
				break;
			case SymbolConstants.P_SETTLE_64 :
				rv = "P_SETTLE_64";
				break;
			case SymbolConstants.P_TRADE_64 :
				rv = "P_TRADE_64";
				break;
			case SymbolConstants.P_CUMVOL_64 :
				rv = "P_CUMVOL_64";
				break;
			case SymbolConstants.P_BSIZE_64 :
				rv = "P_BSIZE_64";
				break;
			case SymbolConstants.P_ASIZE_64 :
				rv = "P_ASIZE_64";
				break;
			case SymbolConstants.P_PCLOSE_64 :
				rv = "P_PCLOSE_64";
				break;
			case SymbolConstants.P_TRDVOL_64 :
				rv = "P_TRDVOL_64";
				break;
			case SymbolConstants.P_TICVOL_64 :
				rv = "P_TICVOL_64";
				break;
			case SymbolConstants.P_CPRICESIZE_64 :
				rv = "P_CPRICESIZE_64";
				break;
			case SymbolConstants.P_FTCPRICESIZE_64 :
				rv = "P_FTCPRICESIZE_64";
				break;
			case SymbolConstants.P_TOTALDFLOW_64 :
				rv = "P_TOTALDFLOW_64";
				break;
			case SymbolConstants.P_TOTALVOL_64 :
				rv = "P_TOTALVOL_64";
				break;
			case SymbolConstants.P_FORM_T_64 :
				rv = "P_FORM_T_64";
				break;
			case SymbolConstants.P_FTCPRICE_64 :
				rv = "P_FTCPRICE_64";
				break;
			case SymbolConstants.P_DOB_ECNTRADE_64 :
				rv = "P_DOB_ECNTRADE_64";
				break;
			case SymbolConstants.P_ECNTRADE_64 :
				rv = "P_ECNTRADE_64";
				break;
			case SymbolConstants.P_ECNCPRICE_64 :
				rv = "P_ECNCPRICE_64";
				break;
			case SymbolConstants.P_ECNPRICESIZE_64 :
				rv = "P_ECNPRICESIZE_64";
				break;
			case SymbolConstants.P_ECNTVOLUME_64 :
				rv = "P_ECNTVOLUME_64";
				break;
			case SymbolConstants.P_TRADE_CANCEL_64 :
				rv = "P_TRADE_CANCEL_64";
				break;
			case SymbolConstants.P_TRADE_CORRECT_64 :
				rv = "P_TRADE_CORRECT_64";
				break;
			case SymbolConstants.P_TRDVOL_CANCEL_64 :
				rv = "P_TRDVOL_CANCEL_64";
				break;
			case SymbolConstants.P_ENDOFDAY_64 :
				rv = "P_ENDOFDAY_64";
				break;
			case SymbolConstants.P_THEORETICAL_OPEN_64 :
				rv = "P_THEORETICAL_OPEN_64";
				break;
			case SymbolConstants.P_FIRST_NOTICE_DATE :
				rv = "P_FIRST_NOTICE_DATE";
				break;
			case SymbolConstants.P_FINANCIAL_STATUS :
				rv = "P_FINANCIAL_STATUS";
				break;
			case SymbolConstants.P_TICK_INCREMENT :
				rv = "P_TICK_INCREMENT";
				break;
			case SymbolConstants.P_TICK_INCREMENT_64 :
				rv = "P_TICK_INCREMENT_64";
				break;
			case SymbolConstants.P_PCLOSE_FX_64 :
				rv = "P_PCLOSE_FX_64";
				break;
			case SymbolConstants.P_NEXT_CONTRACT :
				rv = "P_NEXT_CONTRACT";
				break;
			case SymbolConstants.P_ISSUER :
				rv = "P_ISSUER";
				break;
			case SymbolConstants.P_OPTION_TYPE :
				rv = "P_OPTION_TYPE";
				break;
			case SymbolConstants.P_TICK_INCREMENT_STR :
				rv = "P_TICK_INCREMENT_STR";
				break;
			case SymbolConstants.P_OPT_RESETTIME :
				rv = "P_OPT_RESETTIME";
				break;
			case SymbolConstants.P_POSSIBLE_OPEN :
				rv = "P_POSSIBLE_OPEN";
				break;
			case SymbolConstants.P_POSSIBLE_HIGH :
				rv = "P_POSSIBLE_HIGH";
				break;
			case SymbolConstants.P_POSSIBLE_LOW :
				rv = "P_POSSIBLE_LOW";
				break;
			case SymbolConstants.P_RESETTIME_SECONDS :
				rv = "P_RESETTIME_SECONDS";
				break;
			case SymbolConstants.P_REGION_CUMVOL_64 :
				rv = "P_REGION_CUMVOL_64";
				break;
			case SymbolConstants.P_STRAT_LEG_SYMBOL :
				rv = "P_STRAT_LEG_SYMBOL";
				break;
			case SymbolConstants.P_STRAT_LEG_IS_SELL :
				rv = "P_STRAT_LEG_IS_SELL";
				break;
			case SymbolConstants.P_STRAT_LEG_QUANTITY :
				rv = "P_STRAT_LEG_QUANTITY";
				break;
			case SymbolConstants.P_STRAT_LEG_DELTA :
				rv = "P_STRAT_LEG_DELTA";
				break;
			case SymbolConstants.P_STRAT_LEG_REF_PRICE :
				rv = "P_STRAT_LEG_REF_PRICE";
				break;
			case SymbolConstants.P_TICKSIZE_TABLE_ID :
				rv = "P_TICKSIZE_TABLE_ID";
				break;
			case SymbolConstants.P_TICKSIZE_TABLE_ID_64 :
				rv = "P_TICKSIZE_TABLE_ID_64";
				break;
			case SymbolConstants.P_CONTRACT_SIZE :
				rv = "P_CONTRACT_SIZE";
				break;
			case SymbolConstants.P_CONTRACT_SIZE_64 :
				rv = "P_CONTRACT_SIZE_64";
				break;
			case SymbolConstants.P_CONTRACT_UNITS_CODE :
				rv = "P_CONTRACT_UNITS_CODE";
				break;
			case SymbolConstants.P_CONTRACT_UNITS :
				rv = "P_CONTRACT_UNITS";
				break;
			case SymbolConstants.P_DEC_CONTRACT_SIZE :
				rv = "P_DEC_CONTRACT_SIZE";
				break;
			case SymbolConstants.P_DEC_CONTRACT_SIZE_EXP :
				rv = "P_DEC_CONTRACT_SIZE_EXP";
				break;
			case SymbolConstants.P_VALUE_ONE_POINT :
				rv = "P_VALUE_ONE_POINT";
				break;
			case SymbolConstants.P_VALUE_ONE_POINT_EXP :
				rv = "P_VALUE_ONE_POINT_EXP";
				break;
			case SymbolConstants.P_TRADING_STATUS :
				rv = "P_TRADING_STATUS";
				break;
			case SymbolConstants.P_SHORT_SALE_RESTRICTION :
				rv = "P_SHORT_SALE_RESTRICTION";
				break;
			case SymbolConstants.P_SPREAD_LEG_INFO :
				rv = "P_SPREAD_LEG_INFO";
				break;
			case SymbolConstants.P_TICK_VALUE_64 :
				rv = "P_TICK_VALUE_64";
				break;
			case SymbolConstants.P_OPTION_BEST_BID_SIZE :
				rv = "P_OPTION_BEST_BID_SIZE";
				break;
			case SymbolConstants.P_OPTION_BEST_ASK_SIZE :
				rv = "P_OPTION_BEST_ASK_SIZE";
				break;
			case SymbolConstants.P_AUCTION_ON :
				rv = "P_AUCTION_ON";
				break;
			case SymbolConstants.P_DIVIDEND_12MO :
				rv = "P_DIVIDEND_12MO";
				break;
			case SymbolConstants.P_SPREAD_LEG_INFO2 :
				rv = "P_SPREAD_LEG_INFO2";
				break;
			case SymbolConstants.P_NEWS_SYMBOLS :
				rv = "P_NEWS_SYMBOLS";
				break;
			case SymbolConstants.P_NEWS_CATEGORY :
				rv = "P_NEWS_CATEGORY";
				break;
			case SymbolConstants.P_NEWS_EXT :
				rv = "P_NEWS_EXT";
				break;
			case SymbolConstants.P_LIMIT_UP_PRICE :
				rv = "P_LIMIT_UP_PRICE";
				break;
			case SymbolConstants.P_LIMIT_DN_PRICE :
				rv = "P_LIMIT_DN_PRICE";
				break;
			case SymbolConstants.P_LIMIT_UP_PRICE_64 :
				rv = "P_LIMIT_UP_PRICE_64";
				break;
			case SymbolConstants.P_LIMIT_DN_PRICE_64 :
				rv = "P_LIMIT_DN_PRICE_64";
				break;
			case SymbolConstants.P_DELETE_ALT_ID_VALUE :
				rv = "P_DELETE_ALT_ID_VALUE";
				break;
			case SymbolConstants.P_DATAFEED_TICKER :
				rv = "P_DATAFEED_TICKER";
				break;
			case SymbolConstants.P_TICK_SIZE_GROUP :
				rv = "P_TICK_SIZE_GROUP";
				break;
			case SymbolConstants.P_EXTENDED_SYMBOL :
				rv = "P_EXTENDED_SYMBOL";
				break;
			case SymbolConstants.P_DEL_SYMBOL_EXT :
				rv = "P_DEL_SYMBOL_EXT";
				break;
			case SymbolConstants.P_REN_SYMBOL_EXT :
				rv = "P_REN_SYMBOL_EXT";
				break;
			case SymbolConstants.P_POSSIBLE_OPEN_64 :
				rv = "P_POSSIBLE_OPEN_64";
				break;
			case SymbolConstants.P_POSSIBLE_HIGH_64 :
				rv = "P_POSSIBLE_HIGH_64";
				break;
			case SymbolConstants.P_POSSIBLE_LOW_64 :
				rv = "P_POSSIBLE_LOW_64";
				break;
			case SymbolConstants.P_CASK_64 :
				rv = "P_CASK_64";
				break;
			case SymbolConstants.P_CBID_64 :
				rv = "P_CBID_64";
				break;
			case SymbolConstants.P_STRIKE_QUANTITY :
				rv = "P_STRIKE_QUANTITY";
				break;
			case SymbolConstants.P_PREMIUM_MULTIPLIER :
				rv = "P_PREMIUM_MULTIPLIER";
				break;
			case SymbolConstants.P_STRIKE_MULTIPLIER :
				rv = "P_STRIKE_MULTIPLIER";
				break;
			case SymbolConstants.P_POSSIBLE_PCLOSE_64 :
				rv = "P_POSSIBLE_PCLOSE_64";
				break;
			case SymbolConstants.P_IS_CALL :
				rv = "P_IS_CALL";
				break;
			case SymbolConstants.P_IS_AMERICAN_EXERCISE :
				rv = "P_IS_AMERICAN_EXERCISE";
				break;
			case SymbolConstants.P_CFI_CODE :
				rv = "P_CFI_CODE";
				break;
			case SymbolConstants.P_TRADE_LOT_SIZE :
				rv = "P_TRADE_LOT_SIZE";
				break;
			case SymbolConstants.P_ROUND_LOT_SIZE :
				rv = "P_ROUND_LOT_SIZE";
				break;
			case SymbolConstants.P_NORMAL_MARKET_SIZE :
				rv = "P_NORMAL_MARKET_SIZE";
				break;
			case SymbolConstants.P_DISPLAY_MULT_EXPONENT :
				rv = "P_DISPLAY_MULT_EXPONENT";
				break;
			case SymbolConstants.P_BP_TRD_N_SIZ :
				rv = "P_BP_TRD_N_SIZ";
				break;
			case SymbolConstants.P_BP_TRD_N_SIZ_64 :
				rv = "P_BP_TRD_N_SIZ_64";
				break;
			case SymbolConstants.P_BP_TRD_N_SIZ_AV :
				rv = "P_BP_TRD_N_SIZ_AV";
				break;
			case SymbolConstants.P_EXTENDED_SYM_TYPE :
				rv = "P_EXTENDED_SYM_TYPE";
				break;
			case SymbolConstants.P_EXTENDED_OPT_HOURS :
				rv = "P_EXTENDED_OPT_HOURS";
				break;
			case SymbolConstants.P_DISPLAY_STRIKEMULT_EXPONENT :
				rv = "P_DISPLAY_STRIKEMULT_EXPONENT";
				break;
			case SymbolConstants.P_FRACTIONAL_INCR_VOLUME :
				rv = "P_FRACTIONAL_INCR_VOLUME";
				break;
			case SymbolConstants.P_BP_FORM_T_AV :
				rv = "P_BP_FORM_T_AV";
				break;
			case SymbolConstants.P_BP_FORM_T_64 :
				rv = "P_BP_FORM_T_64";
				break;
			case SymbolConstants.P_CURRENT_USER_RIGHTS_LOGOUT :
				rv = "P_CURRENT_USER_RIGHTS_LOGOUT";
				break;
			case SymbolConstants.P_CURRENT_USER_RIGHTS_LOGIN :
				rv = "P_CURRENT_USER_RIGHTS_LOGIN";
				break;
			// These seven cases return descriptive labels rather than the constant names.
			case SymbolConstants.P_THEORETICAL_VOLUME :
				rv = "TheoreticalVolume";
				break;
			case SymbolConstants.P_THEORETICAL_PRICE :
				rv = "TheoreticalPrice";
				break;
			case SymbolConstants.P_SIMPLE_SEC_STATUS :
				rv = "SimpleSecStatus";
				break;
			case SymbolConstants.P_OFFICIAL_CLOSE_AUCT_PRICE :
				rv = "CloseAuctionPrice";
				break;
			case SymbolConstants.P_OFFICIAL_OPEN_AUCT_PRICE :
				rv = "OpenAuctionPrice";
				break;
			case SymbolConstants.P_OFFICIAL_CLOSE_AUCT_VOL :
				rv = "CloseAuctionVolume";
				break;
			case SymbolConstants.P_OFFICIAL_OPEN_AUCT_VOL :
				rv = "OpenAuctionVolume";
				break;
			// From here the cases cover the 3840-based block, then the five-digit 10000..19999
			// ids.
			case SymbolConstants.IDEALINK_BASE :
				rv = "IDEALINK_BASE";
				break;
			case SymbolConstants.SYMBOL :
				rv = "SYMBOL";
				break;
			case SymbolConstants.TRADE_SIZE :
				rv = "TRADE_SIZE";
				break;
			case SymbolConstants.CBID_SIZE :
				rv = "CBID_SIZE";
				break;
			case SymbolConstants.CASK_SIZE :
				rv = "CASK_SIZE";
				break;
			case SymbolConstants.NET :
				rv = "NET";
				break;
			case SymbolConstants.BID_ASK_SIZE :
				rv = "BID_ASK_SIZE";
				break;
			case SymbolConstants.NET_CHANGE_PERCENT :
				rv = "NET_CHANGE_PERCENT";
				break;
			case SymbolConstants.QUOTE_TREND :
				rv = "QUOTE_TREND";
				break;
			case SymbolConstants.CHANGE_OP_PERCENT :
				rv = "CHANGE_OP_PERCENT";
				break;
			case SymbolConstants.NET_OP :
				rv = "NET_OP";
				break;
			case SymbolConstants.MID :
				rv = "MID";
				break;
			case SymbolConstants.SYMBOL_NAME :
				rv = "SYMBOL_NAME";
				break;
			case SymbolConstants.RANGE_PERCENT :
				rv = "RANGE_PERCENT";
				break;
			case SymbolConstants.VOL_AVE20_PERCENT :
				rv = "VOL_AVE20_PERCENT";
				break;
			case SymbolConstants.MIN_SINCE_OPEN :
				rv = "MIN_SINCE_OPEN";
				break;
			case SymbolConstants.VOL_AVE20_PERCENT_W :
				rv = "VOL_AVE20_PERCENT_W";
				break;
			case SymbolConstants.MEAN :
				rv = "MEAN";
				break;
			case SymbolConstants.VWAP :
				rv = "VWAP";
				break;
			case SymbolConstants.TRADE_MCENTER :
				rv = "TRADE_MCENTER";
				break;
			case SymbolConstants.BID_MCENTER :
				rv = "BID_MCENTER";
				break;
			case SymbolConstants.ASK_MCENTER :
				rv = "ASK_MCENTER";
				break;
			case SymbolConstants.NEWS_STORY_TIME :
				rv = "NEWS_STORY_TIME";
				break;
			case SymbolConstants.NUM_NEWS_STORIES :
				rv = "NUM_NEWS_STORIES";
				break;
			case SymbolConstants.FORM_T_SIZE :
				rv = "FORM_T_SIZE";
				break;
			case SymbolConstants.FORM_T_NET :
				rv = "FORM_T_NET";
				break;
			case SymbolConstants.VOLUME_TRUNCATED :
				rv = "VOLUME_TRUNCATED";
				break;
			case SymbolConstants.LSIZE :
				rv = "LSIZE";
				break;
			case SymbolConstants.OPTIONS_DATA :
				rv = "OPTIONS_DATA";
				break;
			case SymbolConstants.CURRENT_VOLATILITY :
				rv = "CURRENT_VOLATILITY";
				break;
			case SymbolConstants.DELTA :
				rv = "DELTA";
				break;
			case SymbolConstants.GAMMA :
				rv = "GAMMA";
				break;
			case SymbolConstants.IMPLIED_VOLATILITY :
				rv = "IMPLIED_VOLATILITY";
				break;
			case SymbolConstants.INTRINSIC_VALUE :
				rv = "INTRINSIC_VALUE";
				break;
			case SymbolConstants.LAMBDA :
				rv = "LAMBDA";
				break;
			case SymbolConstants.OP_TV :
				rv = "OP_TV";
				break;
			case SymbolConstants.RHO :
				rv = "RHO";
				break;
			case SymbolConstants.THETA :
				rv = "THETA";
				break;
			case SymbolConstants.THEORETICAL_VALUE :
				rv = "THEORETICAL_VALUE";
				break;
			case SymbolConstants.TVP :
				rv = "TVP";
				break;
			case SymbolConstants.VEGA :
				rv = "VEGA";
				break;
			case SymbolConstants.EXCHANGE_CODE :
				rv = "EXCHANGE_CODE";
				break;
			case SymbolConstants.RIC :
				rv = "RIC";
				break;
			case SymbolConstants.RENTAZO_ID :
				rv = "RENTAZO_ID";
				break;
			case SymbolConstants.GLA :
				rv = "GLA";
				break;
			case SymbolConstants.OPTION_EXPIRE :
				rv = "OPTION_EXPIRE";
				break;
			case SymbolConstants.OPTION_STRIKE :
				rv = "OPTION_STRIKE";
				break;
			case SymbolConstants.CMID :
				rv = "CMID";
				break;
			case SymbolConstants.TICK_INCREMENT :
				rv = "TICK_INCREMENT";
				break;
			case SymbolConstants.BLOOMBERG :
				rv = "BLOOMBERG";
				break;
			case SymbolConstants.BS_TOTAL_OPTIONS :
				rv = "BS_TOTAL_OPTIONS";
				break;
			case SymbolConstants.AS_TOTAL_OPTIONS :
				rv = "AS_TOTAL_OPTIONS";
				break;
			case SymbolConstants.BSxAS_OPTIONS :
				rv = "BSxAS_OPTIONS";
				break;
			case SymbolConstants.UNDERLYER :
				rv = "UNDERLYER";
				break;
			case SymbolConstants.CALL_PUT :
				rv = "CALL_PUT";
				break;
			case SymbolConstants.VOL_AVE60_PERCENT_W :
				rv = "VOL_AVE60_PERCENT_W";
				break;
			case SymbolConstants.EXCHANGE_NUM :
				rv = "EXCHANGE_NUM";
				break;
			case SymbolConstants.OPEN_TIME :
				rv = "OPEN_TIME";
				break;
			case SymbolConstants.CLOSE_TIME :
				rv = "CLOSE_TIME";
				break;
			case SymbolConstants.PAIRS_CUR_SETUP :
				rv = "PAIRS_CUR_SETUP";
				break;
			case SymbolConstants.PAIRS_CUR_UNWIND :
				rv = "PAIRS_CUR_UNWIND";
				break;
			case SymbolConstants.EXPECTED_VOLUME :
				rv = "EXPECTED_VOLUME";
				break;
			case SymbolConstants.REMAINING_VOLUME :
				rv = "REMAINING_VOLUME";
				break;
			case SymbolConstants.OPTION_TYPE :
				rv = "OPTION_TYPE";
				break;
			case SymbolConstants.OPTION_DAYS :
				rv = "OPTION_DAYS";
				break;
			case SymbolConstants.INST_TYPE :
				rv = "INST_TYPE";
				break;
			case SymbolConstants.STRATEGY_DESC :
				rv = "STRATEGY_DESC";
				break;
			case SymbolConstants.VWAP_PERIOD :
				rv = "VWAP_PERIOD";
				break;
			case SymbolConstants.HIGH_PERIOD :
				rv = "HIGH_PERIOD";
				break;
			case SymbolConstants.LOW_PERIOD :
				rv = "LOW_PERIOD";
				break;
			case SymbolConstants.AVG_SPREAD_PERIOD :
				rv = "AVG_SPREAD_PERIOD";
				break;
			case SymbolConstants.LRGST_SPREAD_PERIOD :
				rv = "LRGST_SPREAD_PERIOD";
				break;
			case SymbolConstants.SMLST_SPREAD_PERIOD :
				rv = "SMLST_SPREAD_PERIOD";
				break;
			case SymbolConstants.TICK_COUNT_PERIOD :
				rv = "TICK_COUNT_PERIOD";
				break;
			case SymbolConstants.DELTA_BID_PERIOD :
				rv = "DELTA_BID_PERIOD";
				break;
			case SymbolConstants.DELTA_ASK_PERIOD :
				rv = "DELTA_ASK_PERIOD";
				break;
			case SymbolConstants.DELTA_LAST_PERIOD :
				rv = "DELTA_LAST_PERIOD";
				break;
			case SymbolConstants.DELTA_VOL_PERIOD :
				rv = "DELTA_VOL_PERIOD";
				break;
			case SymbolConstants.BLOCK_COUNT_PERIOD :
				rv = "BLOCK_COUNT_PERIOD";
				break;
			case SymbolConstants.BLOCK_VOL_PERIOD :
				rv = "BLOCK_VOL_PERIOD";
				break;
			case SymbolConstants.OE_EZBORROW :
				rv = "OE_EZBORROW";
				break;
			case SymbolConstants.COUNTRY_FLAG :
				rv = "COUNTRY_FLAG";
				break;
			case SymbolConstants.COUNTRY_CODE :
				rv = "COUNTRY_CODE";
				break;
			case SymbolConstants.SSX_TEST :
				rv = "SSX_TEST";
				break;
			case SymbolConstants.PRICE_BASE :
				rv = "PRICE_BASE";
				break;
			case SymbolConstants.CPBID :
				rv = "CPBID";
				break;
			case SymbolConstants.CPASK :
				rv = "CPASK";
				break;
			case SymbolConstants.CQBID :
				rv = "CQBID";
				break;
			case SymbolConstants.CQASK :
				rv = "CQASK";
				break;
			case SymbolConstants.IPBID :
				rv = "IPBID";
				break;
			case SymbolConstants.IPASK :
				rv = "IPASK";
				break;
			case SymbolConstants.IQBID :
				rv = "IQBID";
				break;
			case SymbolConstants.IQASK :
				rv = "IQASK";
				break;
			case SymbolConstants.BLOOMBERG_LOT_SIZE :
				rv = "BLOOMBERG_LOT_SIZE";
				break;
			case SymbolConstants.OPTION_EXERCISE_TYPE :
				rv = "OPTION_EXERCISE_TYPE";
				break;
			case SymbolConstants.TICK_INCREMENT_ID :
				rv = "TICK_INCREMENT_ID";
				break;
			case SymbolConstants.SYMBOL_DISPLAY :
				rv = "SYMBOL_DISPLAY";
				break;
			case SymbolConstants.NET_CHANGE_PERCENT_PLUS :
				rv = "NET_CHANGE_PERCENT_PLUS";
				break;
			case SymbolConstants.TICKS_AWAY :
				rv = "TICKS_AWAY";
				break;
			case SymbolConstants.AMOUNT_AWAY :
				rv = "AMOUNT_AWAY";
				break;
			case SymbolConstants.FUTURE_OPTION_SPREAD_LEGS :
				rv = "FUTURE_OPTION_SPREAD_LEGS";
				break;
			case SymbolConstants.IPPCLOSE :
				rv = "IPPCLOSE";
				break;
			case SymbolConstants.CONTRACT_SIZE_DBL :
				rv = "CONTRACT_SIZE_DBL";
				break;
			case SymbolConstants.VALUE_ONE_POINT :
				rv = "VALUE_ONE_POINT";
				break;
			case SymbolConstants.DATAFEED_TICKER :
				rv = "DATAFEED_TICKER";
				break;
			case SymbolConstants.FIGI :
				rv = "FIGI";
				break;
			case SymbolConstants.BASE_METALS_LAUNCH :
				rv = "BASE_METALS_LAUNCH";
				break;
			case SymbolConstants.JPM_YIELD_BID :
				rv = "JPM_YIELD_BID";
				break;
			case SymbolConstants.JPM_YIELD_ASK :
				rv = "JPM_YIELD_ASK";
				break;
			case SymbolConstants.UDS_NAME :
				rv = "UDS_NAME";
				break;
			case SymbolConstants.BLUECREST_YIELD_BID :
				rv = "BLUECREST_YIELD_BID";
				break;
			case SymbolConstants.BLUECREST_YIELD_ASK :
				rv = "BLUECREST_YIELD_ASK";
				break;
			case SymbolConstants.MLS_MID_BID :
				rv = "MLS_MID_BID";
				break;
			case SymbolConstants.MLS_MID_ASK :
				rv = "MLS_MID_ASK";
				break;
			case SymbolConstants.TRAJECTORY :
				rv = "TRAJECTORY";
				break;
			case SymbolConstants.WIDGET_HIGH :
				rv = "WIDGET_HIGH";
				break;
			case SymbolConstants.WIDGET_LOW :
				rv = "WIDGET_LOW";
				break;
			case SymbolConstants.SYNTH_OPTION_PRICER_BID :
				rv = "SYNTH_OPTION_PRICER_BID";
				break;
			case SymbolConstants.SYNTH_OPTION_PRICER_ASK :
				rv = "SYNTH_OPTION_PRICER_ASK";
				break;
			case SymbolConstants.SYNTH_OPTION_PRICER_BSIZE :
				rv = "SYNTH_OPTION_PRICER_BSIZE";
				break;
			case SymbolConstants.SYNTH_OPTION_PRICER_ASIZE :
				rv = "SYNTH_OPTION_PRICER_ASIZE";
				break;
			case SymbolConstants.SYNTH_OPTION_PRICER_MID :
				rv = "SYNTH_OPTION_PRICER_MID";
				break;
			case SymbolConstants.SYNTH_OPTION_PRICER_BID_INFO :
				rv = "SYNTH_OPTION_PRICER_BID_INFO";
				break;
			case SymbolConstants.SYNTH_OPTION_PRICER_ASK_INFO :
				rv = "SYNTH_OPTION_PRICER_ASK_INFO";
				break;
			case SymbolConstants.SYNTH_OPTION_PRICER_HEDGE :
				rv = "SYNTH_OPTION_PRICER_HEDGE";
				break;
			// 10000 is the only id from 10000 to 11999 with a case here.
			case SymbolConstants.FS_P_START :
				rv = "FS_P_START";
				break;
			case SymbolConstants.VolHi60 :
				rv = "VolHi60";
				break;
			case SymbolConstants.MoHigh1 :
				rv = "MoHigh1";
				break;
			case SymbolConstants.MoLow1 :
				rv = "MoLow1";
				break;
			case SymbolConstants.WkHigh1 :
				rv = "WkHigh1";
				break;
			case SymbolConstants.WkLow1 :
				rv = "WkLow1";
				break;
			case SymbolConstants.WkHigh52 :
				rv = "WkHigh52";
				break;
			case SymbolConstants.WkLow52 :
				rv = "WkLow52";
				break;
			case SymbolConstants.Avg20DayRng :
				rv = "Avg20DayRng";
				break;
			case SymbolConstants.P2Close :
				rv = "P2Close";
				break;
			case SymbolConstants.PHigh :
				rv = "PHigh";
				break;
			case SymbolConstants.PVolume :
				rv = "PVolume";
				break;
			case SymbolConstants.P2High :
				rv = "P2High";
				break;
			case SymbolConstants.P2Low :
				rv = "P2Low";
				break;
			case SymbolConstants.PLow :
				rv = "PLow";
				break;
			case SymbolConstants.P2Open :
				rv = "P2Open";
				break;
			case SymbolConstants.POpen :
				rv = "POpen";
				break;
			case SymbolConstants.P2Volume :
				rv = "P2Volume";
				break;
			case SymbolConstants.PMAV_4 :
				rv = "PMAV_4";
				break;
			case SymbolConstants.PMAV_9 :
				rv = "PMAV_9";
				break;
			case SymbolConstants.PMAV_12 :
				rv = "PMAV_12";
				break;
			case SymbolConstants.PMAV_19 :
				rv = "PMAV_19";
				break;
			case SymbolConstants.PMAV_20 :
				rv = "PMAV_20";
				break;
			case SymbolConstants.PMAV_49 :
				rv = "PMAV_49";
				break;
			case SymbolConstants.PMAV_50 :
				rv = "PMAV_50";
				break;
			case SymbolConstants.PMAV_99 :
				rv = "PMAV_99";
				break;
			case SymbolConstants.PMAV_100 :
				rv = "PMAV_100";
				break;
			case SymbolConstants.PMAV_199 :
				rv = "PMAV_199";
				break;
			case SymbolConstants.PMAV_200 :
				rv = "PMAV_200";
				break;
			case SymbolConstants.PEMA_4 :
				rv = "PEMA_4";
				break;
			case SymbolConstants.PEMA_9 :
				rv = "PEMA_9";
				break;
			case SymbolConstants.PEMA_19 :
				rv = "PEMA_19";
				break;
			case SymbolConstants.PEMA_49 :
				rv = "PEMA_49";
				break;
			case SymbolConstants.PEMA_99 :
				rv = "PEMA_99";
				break;
			case SymbolConstants.PEMA_199 :
				rv = "PEMA_199";
				break;
			case SymbolConstants.PADX_14 :
				rv = "PADX_14";
				break;
			case SymbolConstants.PRSI_8 :
				rv = "PRSI_8";
				break;
			case SymbolConstants.PRSI_14 :
				rv = "PRSI_14";
				break;
			case SymbolConstants.PBBTop_20 :
				rv = "PBBTop_20";
				break;
			case SymbolConstants.PBBBot_20 :
				rv = "PBBBot_20";
				break;
			// Covers 12039, shared with VolAve20 and FS_P_VOLAVE20.
			case SymbolConstants.VolAvg20 :
				rv = "VolAvg20";
				break;
			case SymbolConstants.VolAvg60 :
				rv = "VolAvg60";
				break;
			// Covers 12041, shared with SAM.
			case SymbolConstants.MI_Volume :
				rv = "MI_Volume";
				break;
			case SymbolConstants.VolAvg6Mo :
				rv = "VolAvg6Mo";
				break;
			case SymbolConstants.VolAvg90 :
				rv = "VolAvg90";
				break;
			// Covers 12044, shared with Voltility_CC.
			case SymbolConstants.Volatility :
				rv = "Volatility";
				break;
			case SymbolConstants.P3Close :
				rv = "P3Close";
				break;
			case SymbolConstants.P4Close :
				rv = "P4Close";
				break;
			case SymbolConstants.P5Close :
				rv = "P5Close";
				break;
			case SymbolConstants.P6Close :
				rv = "P6Close";
				break;
			case SymbolConstants.P20Close :
				rv = "P20Close";
				break;
			case SymbolConstants.P60Close :
				rv = "P60Close";
				break;
			case SymbolConstants.MoHigh4 :
				rv = "MoHigh4";
				break;
			case SymbolConstants.MoLow4 :
				rv = "MoLow4";
				break;
			case SymbolConstants.PMAV_5 :
				rv = "PMAV_5";
				break;
			case SymbolConstants.PHVOL_CC90Day :
				rv = "PHVOL_CC90Day";
				break;
			case SymbolConstants.P2HVOL_CC90Day :
				rv = "P2HVOL_CC90Day";
				break;
			case SymbolConstants.P7Close :
				rv = "P7Close";
				break;
			case SymbolConstants.P8Close :
				rv = "P8Close";
				break;
			case SymbolConstants.P9Close :
				rv = "P9Close";
				break;
			case SymbolConstants.P10Close :
				rv = "P10Close";
				break;
			case SymbolConstants.P11Close :
				rv = "P11Close";
				break;
			case SymbolConstants.P12Close :
				rv = "P12Close";
				break;
			case SymbolConstants.P13Close :
				rv = "P13Close";
				break;
			case SymbolConstants.P14Close :
				rv = "P14Close";
				break;
			case SymbolConstants.P15Close :
				rv = "P15Close";
				break;
			case SymbolConstants.PRSI_9 :
				rv = "PRSI_9";
				break;
			case SymbolConstants.PRSI_21 :
				rv = "PRSI_21";
				break;
			case SymbolConstants.MI_Volatility :
				rv = "MI_Volatility";
				break;
			case SymbolConstants.HourAvg30Min50 :
				rv = "HourAvg30Min50";
				break;
			case SymbolConstants.P3High :
				rv = "P3High";
				break;
			case SymbolConstants.P3Low :
				rv = "P3Low";
				break;
			case SymbolConstants.P4High :
				rv = "P4High";
				break;
			case SymbolConstants.P4Low :
				rv = "P4Low";
				break;
			case SymbolConstants.VolMedian20 :
				rv = "VolMedian20";
				break;
			case SymbolConstants.VolMedian60 :
				rv = "VolMedian60";
				break;
			case SymbolConstants.P5High :
				rv = "P5High";
				break;
			case SymbolConstants.P5Low :
				rv = "P5Low";
				break;
			case SymbolConstants.P6High :
				rv = "P6High";
				break;
			case SymbolConstants.P6Low :
				rv = "P6Low";
				break;
			case SymbolConstants.P7High :
				rv = "P7High";
				break;
			case SymbolConstants.P7Low :
				rv = "P7Low";
				break;
			case SymbolConstants.P8High :
				rv = "P8High";
				break;
			case SymbolConstants.P8Low :
				rv = "P8Low";
				break;
			case SymbolConstants.P9High :
				rv = "P9High";
				break;
			case SymbolConstants.P9Low :
				rv = "P9Low";
				break;
			case SymbolConstants.P10High :
				rv = "P10High";
				break;
			case SymbolConstants.P10Low :
				rv = "P10Low";
				break;
			case SymbolConstants.VolAvg30 :
				rv = "VolAvg30";
				break;
			case SymbolConstants.P3Volume :
				rv = "P3Volume";
				break;
			case SymbolConstants.P4Volume :
				rv = "P4Volume";
				break;
			case SymbolConstants.P5Volume :
				rv = "P5Volume";
				break;
			case SymbolConstants.DSigma125Day1 :
				rv = "DSigma125Day1";
				break;
			case SymbolConstants.DSigma250Day5 :
				rv = "DSigma250Day5";
				break;
			case SymbolConstants.ATR10D01 :
				rv = "ATR10D01";
				break;
			case SymbolConstants.ATR10D02 :
				rv = "ATR10D02";
				break;
			case SymbolConstants.ATR10D03 :
				rv = "ATR10D03";
				break;
			case SymbolConstants.ATR10D04 :
				rv = "ATR10D04";
				break;
			case SymbolConstants.ATR10D05 :
				rv = "ATR10D05";
				break;
			case SymbolConstants.ATR10D06 :
				rv = "ATR10D06";
				break;
			case SymbolConstants.ATR10D07 :
				rv = "ATR10D07";
				break;
			case SymbolConstants.ATR10D08 :
				rv = "ATR10D08";
				break;
			case SymbolConstants.ATR10D09 :
				rv = "ATR10D09";
				break;
			case SymbolConstants.ATR10D10 :
				rv = "ATR10D10";
				break;
			case SymbolConstants.PRSI_3 :
				rv = "PRSI_3";
				break;
			case SymbolConstants.PStochPercentK_8_3_3_ :
				rv = "PStochPercentK_8_3_3_";
				break;
			case SymbolConstants.PStochPercentK_5_3_3_ :
				rv = "PStochPercentK_5_3_3_";
				break;
			case SymbolConstants.MinStochPercentK_8_3_3_60 :
				rv = "MinStochPercentK_8_3_3_60";
				break;
			case SymbolConstants.MinStochPercentK_5_3_3_60 :
				rv = "MinStochPercentK_5_3_3_60";
				break;
			case SymbolConstants.MinHighP11 :
				rv = "MinHighP11";
				break;
			case SymbolConstants.MinHighP21 :
				rv = "MinHighP21";
				break;
			case SymbolConstants.MinHighP31 :
				rv = "MinHighP31";
				break;
			case SymbolConstants.MinHighP41 :
				rv = "MinHighP41";
				break;
			case SymbolConstants.MinHighP51 :
				rv = "MinHighP51";
				break;
			case SymbolConstants.MinLowP11 :
				rv = "MinLowP11";
				break;
			case SymbolConstants.MinLowP21 :
				rv = "MinLowP21";
				break;
			case SymbolConstants.MinLowP31 :
				rv = "MinLowP31";
				break;
			case SymbolConstants.MinLowP41 :
				rv = "MinLowP41";
				break;
			case SymbolConstants.MinLowP51 :
				rv = "MinLowP51";
				break;
			case SymbolConstants.MinVolumeP11 :
				rv = "MinVolumeP11";
				break;
			case SymbolConstants.MinVolumeP21 :
				rv = "MinVolumeP21";
				break;
			case SymbolConstants.MinVolumeP31 :
				rv = "MinVolumeP31";
				break;
			case SymbolConstants.MinVolumeP41 :
				rv = "MinVolumeP41";
				break;
			case SymbolConstants.MinVolumeP51 :
				rv = "MinVolumeP51";
				break;
			case SymbolConstants.MinHighP15 :
				rv = "MinHighP15";
				break;
			case SymbolConstants.MinHighP25 :
				rv = "MinHighP25";
				break;
			case SymbolConstants.MinHighP35 :
				rv = "MinHighP35";
				break;
			case SymbolConstants.MinHighP45 :
				rv = "MinHighP45";
				break;
			case SymbolConstants.MinHighP55 :
				rv = "MinHighP55";
				break;
			case SymbolConstants.MinLowP15 :
				rv = "MinLowP15";
				break;
			case SymbolConstants.MinLowP25 :
				rv = "MinLowP25";
				break;
			case SymbolConstants.MinLowP35 :
				rv = "MinLowP35";
				break;
			case SymbolConstants.MinLowP45 :
				rv = "MinLowP45";
				break;
			case SymbolConstants.MinLowP55 :
				rv = "MinLowP55";
				break;
			case SymbolConstants.MinVolumeP15 :
				rv = "MinVolumeP15";
				break;
			case SymbolConstants.MinVolumeP25 :
				rv = "MinVolumeP25";
				break;
			case SymbolConstants.MinVolumeP35 :
				rv = "MinVolumeP35";
				break;
			case SymbolConstants.MinVolumeP45 :
				rv = "MinVolumeP45";
				break;
			case SymbolConstants.MinVolumeP55 :
				rv = "MinVolumeP55";
				break;
			// Covers 14200 and, on the next case, 14201, shared with the two FS_P_ volume profile
			// ids.
			case SymbolConstants.MinVolumeProfile21Day15 :
				rv = "MinVolumeProfile21Day15";
				break;
			case SymbolConstants.MinVolumeProfileD21Day15 :
				rv = "MinVolumeProfileD21Day15";
				break;
			// Covers 18000, shared with PE.
			case SymbolConstants.PERatio :
				rv = "PERatio";
				break;
			case SymbolConstants.YieldInd :
				rv = "YieldInd";
				break;
			case SymbolConstants.Dividend :
				rv = "Dividend";
				break;
			case SymbolConstants.DivExDate :
				rv = "DivExDate";
				break;
			case SymbolConstants.MoEPS12 :
				rv = "MoEPS12";
				break;
			// projEPSy, FiveYr, SalesM, EPSq and prevEPSq are placed among the 18000-range cases
			// in the order they appear, not in numeric order.
			case SymbolConstants.projEPSy :
				rv = "projEPSy";
				break;
			case SymbolConstants.FiveYr :
				rv = "FiveYr";
				break;
			case SymbolConstants.PercInst :
				rv = "PercInst";
				break;
			case SymbolConstants.Beta :
				rv = "Beta";
				break;
			case SymbolConstants.SharesM :
				rv = "SharesM";
				break;
			case SymbolConstants.SalesM :
				rv = "SalesM";
				break;
			case SymbolConstants.YrHigh :
				rv = "YrHigh";
				break;
			case SymbolConstants.YrLow :
				rv = "YrLow";
				break;
			case SymbolConstants.EPSq :
				rv = "EPSq";
				break;
			case SymbolConstants.prevEPSq :
				rv = "prevEPSq";
				break;
			case SymbolConstants.Capital :
				rv = "Capital";
				break;
			case SymbolConstants.EarnM :
				rv = "EarnM";
				break;
			case SymbolConstants.NAICS :
				rv = "NAICS";
				break;
			case SymbolConstants.Sector :
				rv = "Sector";
				break;
			case SymbolConstants.IndustryGroup :
				rv = "IndustryGroup";
				break;
			case SymbolConstants.SIC :
				rv = "SIC";
				break;
			case SymbolConstants.IndustryCategor :
				rv = "IndustryCategor";
				break;
			case SymbolConstants.PClose :
				rv = "PClose";
				break;
			case SymbolConstants.Open :
				rv = "Open";
				break;
			case SymbolConstants.PrimaryOpen :
				rv = "PrimaryOpen";
				break;
			case SymbolConstants.PrimaryOpenSize :
				rv = "PrimaryOpenSize";
				break;
			case SymbolConstants.PrimaryLast :
				rv = "PrimaryLast";
				break;
			case SymbolConstants.PrimaryLastSize :
				rv = "PrimaryLastSize";
				break;
			case SymbolConstants.DivCurrency :
				rv = "DivCurrency";
				break;
			case SymbolConstants.DivRecDate :
				rv = "DivRecDate";
				break;
			case SymbolConstants.DivPayDate :
				rv = "DivPayDate";
				break;
			case SymbolConstants.DivFreq :
				rv = "DivFreq";
				break;
			case SymbolConstants.Yield :
				rv = "Yield";
				break;
			case SymbolConstants.WTDHigh :
				rv = "WTDHigh";
				break;
			case SymbolConstants.WTDLow :
				rv = "WTDLow";
				break;
			case SymbolConstants.MTDHigh :
				rv = "MTDHigh";
				break;
			case SymbolConstants.MTDLow :
				rv = "MTDLow";
				break;
			case SymbolConstants.QTDHigh :
				rv = "QTDHigh";
				break;
			case SymbolConstants.QTDLow :
				rv = "QTDLow";
				break;
			case SymbolConstants.YTDLow :
				rv = "YTDLow";
				break;
			case SymbolConstants.YTDHigh :
				rv = "YTDHigh";
				break;
			case SymbolConstants.PrimaryOpenTradeTime :
				rv = "PrimaryOpenTradeTime";
				break;
			case SymbolConstants.MinVolAvPercent1 :
				rv = "MinVolAvPercent1";
				break;
			case SymbolConstants.MinVolAvPercent5 :
				rv = "MinVolAvPercent5";
				break;
			case SymbolConstants.TS999HH :
				rv = "TS999HH";
				break;
			case SymbolConstants.TS999LL :
				rv = "TS999LL";
				break;
			case SymbolConstants.TS999HH1 :
				rv = "TS999HH1";
				break;
			case SymbolConstants.TS999HHLLPercentC :
				rv = "TS999HHLLPercentC";
				break;
			case SymbolConstants.TS999HHLLD :
				rv = "TS999HHLLD";
				break;
			case SymbolConstants.TS999LLHH1PercentC :
				rv = "TS999LLHH1PercentC";
				break;
			case SymbolConstants.TS999LLHH1D :
				rv = "TS999LLHH1D";
				break;
			case SymbolConstants.A1 :
				rv = "A1";
				break;
			case SymbolConstants.A2 :
				rv = "A2";
				break;
			case SymbolConstants.A3 :
				rv = "A3";
				break;
			case SymbolConstants.B1 :
				rv = "B1";
				break;
			case SymbolConstants.MinVolAtBid5 :
				rv = "MinVolAtBid5";
				break;
			case SymbolConstants.MinVolAtMid5 :
				rv = "MinVolAtMid5";
				break;
			case SymbolConstants.MinVolAtAsk5 :
				rv = "MinVolAtAsk5";
				break;
			case SymbolConstants.MinVolAtBid30 :
				rv = "MinVolAtBid30";
				break;
			case SymbolConstants.MinVolAtMid30 :
				rv = "MinVolAtMid30";
				break;
			case SymbolConstants.MinVolAtAsk30 :
				rv = "MinVolAtAsk30";
				break;
			case SymbolConstants.MinVolAtBid1 :
				rv = "MinVolAtBid1";
				break;
			case SymbolConstants.MinVolAtMid1 :
				rv = "MinVolAtMid1";
				break;
			case SymbolConstants.MinVolAtAsk1 :
				rv = "MinVolAtAsk1";
				break;
			case SymbolConstants.MinTicksAtBid5 :
				rv = "MinTicksAtBid5";
				break;
			case SymbolConstants.MinTicksAtMid5 :
				rv = "MinTicksAtMid5";
				break;
			case SymbolConstants.MinTicksAtAsk5 :
				rv = "MinTicksAtAsk5";
				break;
			case SymbolConstants.MinTicksAtBid30 :
				rv = "MinTicksAtBid30";
				break;
			case SymbolConstants.MinTicksAtMid30 :
				rv = "MinTicksAtMid30";
				break;
			case SymbolConstants.MinTicksAtAsk30 :
				rv = "MinTicksAtAsk30";
				break;
			case SymbolConstants.MinTicksAtBid1 :
				rv = "MinTicksAtBid1";
				break;
			case SymbolConstants.MinTicksAtMid1 :
				rv = "MinTicksAtMid1";
				break;
			case SymbolConstants.MinTicksAtAsk1 :
				rv = "MinTicksAtAsk1";
				break;
			case SymbolConstants.MinVWAP10 :
				rv = "MinVWAP10";
				break;
			case SymbolConstants.VolAvPercent10 :
				rv = "VolAvPercent10";
				break;
			case SymbolConstants.VolAvPercent20 :
				rv = "VolAvPercent20";
				break;
			case SymbolConstants.VolAvPercent30 :
				rv = "VolAvPercent30";
				break;
			case SymbolConstants.VolAvPercent52Wk :
				rv = "VolAvPercent52Wk";
				break;
			case SymbolConstants.VolAvPercent5_50 :
				rv = "VolAvPercent5_50";
				break;
			case SymbolConstants.VolAvPercent5_100 :
				rv = "VolAvPercent5_100";
				break;
			case SymbolConstants.VolAvPercent5_200 :
				rv = "VolAvPercent5_200";
				break;
			case SymbolConstants.VolAvPercent10_100 :
				rv = "VolAvPercent10_100";
				break;
			case SymbolConstants.VolAvPercent10_200 :
				rv = "VolAvPercent10_200";
				break;
			case SymbolConstants.VolAvPercent10_400 :
				rv = "VolAvPercent10_400";
				break;
			case SymbolConstants.VolAvPercent30_300 :
				rv = "VolAvPercent30_300";
				break;
			case SymbolConstants.VolAvPercent30_600 :
				rv = "VolAvPercent30_600";
				break;
			case SymbolConstants.VolAvPercent30_1200 :
				rv = "VolAvPercent30_1200";
				break;
			case SymbolConstants.MinRange30 :
				rv = "MinRange30";
				break;
			case SymbolConstants.HighTime :
				rv = "HighTime";
				break;
			case SymbolConstants.LowTime :
				rv = "LowTime";
				break;
			case SymbolConstants.PreMktVolume :
				rv = "PreMktVolume";
				break;
			case SymbolConstants.PreMktHigh :
				rv = "PreMktHigh";
				break;
			case SymbolConstants.PreMktLow :
				rv = "PreMktLow";
				break;
			case SymbolConstants.PrimaryVolume :
				rv = "PrimaryVolume";
				break;
			case SymbolConstants.PreMktVWAP :
				rv = "PreMktVWAP";
				break;
			// Covers 19222, shared with P_LAST_TRADE_TIME and LAST_TRADE_TIME.
			case SymbolConstants.LastTradeTime :
				rv = "LastTradeTime";
				break;
			case SymbolConstants.LastTimePlus :
				rv = "LastTimePlus";
				break;
			// Covers 19224, shared with P_SYMBOL_ALT_SYMBOLOGY.
			case SymbolConstants.OpenTradeTime :
				rv = "OpenTradeTime";
				break;
			// 19999 closes the five-digit range; no case covers 19225 or 19226.
			case SymbolConstants.FS_P_END :
				rv = "FS_P_END";
				break;
			// 0xF128 is 61736, a literal with no constant in this class and above every named id
			// here; its label does not follow the naming of the other cases.
			case 0xF128 :
				rv = "dOE_EXCHANGE_DESCRIPTION";
				break;
		}
		// Returns either the case label or the initial value of rv; callers cannot tell an unknown
		// id from one whose label is that same value.
		return rv;
	}
}
