/*
 * Turns Bloomberg API message elements into attribute values on SymbolData, and fills TSymInfo
 * identity fields such as country, type, price base and name. A static initializer builds the
 * shared tables: the default subscription and reference field lists, the BiMaps from numeric ids
 * to Bloomberg Names, and the Name-to-attribute-class map. processQuoteMessage reads those tables
 * to pick an id and a decoding branch for each incoming field. processLevel2Fields gathers up to
 * ten bid and ask levels, scales their sizes and hands them to updateMMFields, which writes
 * entries into the depth portfolio. Every field of the outer class is static and shared.
 */
package com.rentazo.fa.data;

import static com.rentazo.fa.data.NBloombergConnection.*;

import com.bloomberglp.blpapi.Element;
import com.bloomberglp.blpapi.Name;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.customerfields.CustomerFieldCollection;
import com.rentazo.fa.data.customerfields.CustomerFieldValues;
import com.rentazo.fa.data.mm.MMCollectionData;
import com.rentazo.fa.data.mm.MMEntry;
import com.rentazo.fa.data.mm.NDepthPortfolio;
import com.rentazo.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every member of the outer class is static, so the tables filled in the static initializer below
 * are built once, at class initialization, and shared by every caller in the JVM.
 */
public class NBloombergSymbolDataReader {

    //Bloomberg securities type strings
    public static final String STR_INDEX = "Index";
    /**
     * The suffixes carry a leading space, so determineIfBloombergSymbol matches a whole trailing
     * word: "ABC US Equity" ends with " Equity". The _UPPER variants cover the all-caps spelling "
     * EQUITY"; any other casing matches neither.
     */
    public static final String STR_INDEX_SUFFIX = " " + STR_INDEX;
    public static final String STR_INDEX_UPPER = " " + STR_INDEX.toUpperCase();

    public static final String STR_EQUITY = "Equity";
    public static final String STR_EQUITY_SUFFIX = " " + STR_EQUITY;
    public static final String STR_EQUITY_UPPER = " " + STR_EQUITY.toUpperCase();

    public static final String STR_CURNCY = "Curncy";
    public static final String STR_CURNCY_SUFFIX = " " + STR_CURNCY;
    public static final String STR_CURNCY_UPPER = " " + STR_CURNCY.toUpperCase();

    public static final String STR_COMDTY = "Comdty";
    public static final String STR_COMDTY_SUFFIX = " " + STR_COMDTY;
    public static final String STR_COMDTY_UPPER = " " + STR_COMDTY.toUpperCase();

    public static final String STR_GOVT = "Govt";
    public static final String STR_GOVT_SUFFIX = " " + STR_GOVT;
    public static final String STR_GOVT_UPPER = " " + STR_GOVT.toUpperCase();

    public static final String STR_CURRENCY = "Currency";
    public static final String STR_FUND = "Fund";
    /**
     * STR_FUTURE and STR_OPTION are searched for as case-sensitive substrings of securityType2 in
     * setSymbolType, not as symbol suffixes.
     */
    public static final String STR_FUTURE = "Future";
    public static final String STR_OPTION = "Option";
    public static final String STR_MUTUAL_FUND = "Mutual Fund";

    /**
     * processQuoteMessage compares field names against these two strings to parse the value as a
     * time of day rather than read it as an integer.
     */
    public static final String STR_SESSION_START = "SES_START";
    public static final String STR_SESSION_END = "SES_END";

    /**
     * Must stay in step with the ten BEST_BID and BEST_ASK levels read in processLevel2Fields:
     * below 10, the writes to index 9 would throw ArrayIndexOutOfBoundsException; above 10, the
     * extra levels stay at size 0 and isComplete drops them.
     */
    public static final int MAX_DEPTH = 10;
    /**
     * Depth entries are keyed by side base plus level index: bid level r gets 5000 + r and ask
     * level r gets 6000 + r, so the third ask level (r = 2) is key 6002, and a given level always
     * maps to the same key.
     */
    private static final int BUY_DEPTH_STARTING_KEY = 5000;
    private static final int SELL_DEPTH_STARTING_KEY = 6000;

    /**
     * Both are read from the customMultipliers system property once, at class load, so later
     * changes to the property are not seen. getMultiplier expects comma-separated code=value
     * pairs, for example AU=10,JP=100. An unset property gives an empty string, which split turns
     * into one empty element.
     */
    private static final String customMultipliersString = System.getProperty("customMultipliers", "");
    private static final String[] customMultipliers = System.getProperty("customMultipliers", "").split(",");

    /*****************************************************************************************
    //NOTE :  WHENEVER THE LIST OF BLOOMBERG FIELDS FOR EACH FIELD TYPE IS CHANGED, MAKE SURE
    //TO UPDATE defaultSubscriptionFields OR defaultReferenceFields IF REQUIRED 
    *****************************************************************************************/
    static ArrayList<String> americasInternationalISOs = new ArrayList<>();
    static ArrayList<String> emeaInternationalISOs = new ArrayList<>();
    static ArrayList<String> asiaInternationalISOs = new ArrayList<>();
    /**
     * Lists of field Names for default subscription and reference requests. Being listed here does
     * not give a field an id or a decoding class; those come from the BiMaps and
     * bloombergFieldToClassMap.
     */
    static ArrayList<Name> defaultSubscriptionFields = new ArrayList<>();
    static ArrayList<Name> defaultReferenceFields = new ArrayList<>();
    /**
     * Each BiMap ties a numeric attribute id to one Bloomberg Name and is read through inverse()
     * to go from an incoming field Name back to its id. Guava's HashBiMap.put throws
     * IllegalArgumentException when a value is already bound to a different key, so a Name may be
     * registered only once per map. The same id may appear in two of these maps because they are
     * separate objects.
     */
    protected static BiMap<Integer, Name> referencefieldsMap = HashBiMap.create();
    protected static BiMap<Integer, Name> subscriptionfieldsMap = HashBiMap.create();
    protected static BiMap<Integer, Name> exchangesUSfieldsMap = HashBiMap.create();
    protected static List<Name> level2Fields = new ArrayList<>();
    protected static List<Name> exchangesUSFields = new ArrayList<>();

    /**
     * Chooses which branch of processQuoteMessage decodes a field. A Name that has an id in a
     * BiMap but no entry here is skipped by the main loop; that is how the imbalance side and
     * shares names reach only processImbalanceFields.
     */
    protected static ConcurrentMap<Name, Class> bloombergFieldToClassMap = new ConcurrentHashMap<>();

    static {
        // Each Name below is created once as a local, added to a default list, and the same
        // instance is later registered in a BiMap and in bloombergFieldToClassMap, so the locals
        // must be declared before the map entries that use them.
        defaultSubscriptionFields.add(NAME_LAST_PRICE);
        defaultSubscriptionFields.add(NAME_PRIOR_CLOSE_ASK);
        defaultSubscriptionFields.add(NAME_PRIOR_CLOSE_BID);

        Name pxLastFormT = new Name("PX_LAST_FORM_T");
        defaultSubscriptionFields.add(pxLastFormT);

        Name bid = new Name("BID");
        defaultSubscriptionFields.add(bid);

        Name ask = new Name("ASK");
        defaultSubscriptionFields.add(ask);

        Name volume = new Name("VOLUME");
        defaultSubscriptionFields.add(volume);

        Name volumeTdy = new Name("VOLUME_TDY");
        defaultSubscriptionFields.add(volumeTdy);

        Name chgOnDay = new Name("CHG_ON_DAY");
        defaultSubscriptionFields.add(chgOnDay);

        Name prevCloseVal = new Name("PREV_CLOSE_VAL");
        defaultSubscriptionFields.add(prevCloseVal);

        Name high = new Name("HIGH");
        defaultSubscriptionFields.add(high);

        Name low = new Name("LOW");
        defaultSubscriptionFields.add(low);

        Name open = new Name("OPEN");
        defaultSubscriptionFields.add(open);

        Name askSize = new Name("ASK_SIZE");
        defaultSubscriptionFields.add(askSize);

        Name bidSize = new Name("BID_SIZE");
        defaultSubscriptionFields.add(bidSize);

        Name sizeLastTrade = new Name("SIZE_LAST_TRADE");
        defaultSubscriptionFields.add(sizeLastTrade);

        Name sesStart = new Name(STR_SESSION_START);
        defaultSubscriptionFields.add(sesStart);

        Name sesEnd = new Name(STR_SESSION_END);
        defaultSubscriptionFields.add(sesEnd);

        Name roundLotSizeRT = new Name("ROUND_LOT_SIZE_REALTIME");
        defaultSubscriptionFields.add(roundLotSizeRT);

        //Reference List
        Name tickSzRT = new Name("TICK_SIZE_REALTIME");
        // TICK_SIZE_REALTIME is requested as a reference field, but its id 1585 is registered in
        // subscriptionfieldsMap further down; processQuoteMessage writes it only when isReference
        // is true.
        defaultReferenceFields.add(tickSzRT);

        defaultReferenceFields.add(NAME_SCALING_FACTOR_REALTIME);

        Name industrySubGroup = new Name("INDUSTRY_SUBGROUP");
        defaultReferenceFields.add(industrySubGroup);
        Name industrySector = new Name("INDUSTRY_SECTOR");
        defaultReferenceFields.add(industrySector);
        Name industryGroup = new Name("INDUSTRY_GROUP");
        defaultReferenceFields.add(industryGroup);
        Name eqySicName = new Name("EQY_SIC_NAME");
        defaultReferenceFields.add(eqySicName);
        Name eqyFundInd = new Name("EQY_FUND_IND");
        defaultReferenceFields.add(eqyFundInd);
        Name securityName = new Name("SECURITY_NAME");
        defaultReferenceFields.add(securityName);
        Name name = new Name("NAME");
        defaultReferenceFields.add(name);
        defaultReferenceFields.add(NAME_ADJUSTED_PREV_LAST_PRICE);

        // NAME_LAST_PRICE is in both default lists; its id 116 and TradeAD class come from
        // subscriptionfieldsMap, and the lookup in processQuoteMessage does not depend on which
        // request delivered the field.
        defaultReferenceFields.add(NAME_LAST_PRICE);

        defaultReferenceFields.add(NAME_ELEC_SESS_SCALING_FACTOR_RT);
        defaultReferenceFields.add(NAME_BB_TO_EXCH_SCALING_FACTOR_RT);

        Name futTickVal = new Name("FUT_TICK_VAL");
        defaultReferenceFields.add(futTickVal);

        defaultReferenceFields.add(NAME_PRIOR_CLOSE_ASK);
        defaultReferenceFields.add(NAME_PRIOR_CLOSE_BID);

        // NAME_LAST_ALL_SESSIONS is decoded only through exchangesUSfieldsMap, and only for
        // symbols on an exchange in NBloombergConnection.exchangeUSList.
        exchangesUSFields.add(NAME_LAST_ALL_SESSIONS);

        //These are reference field which will be changed after the initial reference request. (Industry for example)
        referencefieldsMap.put(FieldID.NAICS_ID, industrySubGroup);
        bloombergFieldToClassMap.put(industrySubGroup, StringAD.class);

        referencefieldsMap.put(FieldID.BASE_SECTOR_ID, industrySector);
        bloombergFieldToClassMap.put(industrySector, StringAD.class);

        referencefieldsMap.put(FieldID.BASE_INDUSTRY_GROUP_ID, industryGroup);
        bloombergFieldToClassMap.put(industryGroup, StringAD.class);

        referencefieldsMap.put(FieldID.BASE_SIC_ID, eqySicName);
        bloombergFieldToClassMap.put(eqySicName, StringAD.class);

        referencefieldsMap.put(FieldID.BASE_INDUSTRY_CATEGORY_ID, eqyFundInd);
        bloombergFieldToClassMap.put(eqyFundInd, StringAD.class);

        // From here the ids are plain numbers. Each id must be unique within its own map, and each
        // Name also needs a class entry, or processQuoteMessage ignores the field.
        referencefieldsMap.put(3852, securityName);
        bloombergFieldToClassMap.put(securityName, SymbolNameAD.class);

        referencefieldsMap.put(136, name);
        bloombergFieldToClassMap.put(name, StringAD.class);

        // Prior close ask and bid are PriceAD, so their values are multiplied by the symbol's
        // price multiplier and rounded before being stored as longs.
        referencefieldsMap.put(109, NAME_PRIOR_CLOSE_ASK);
        bloombergFieldToClassMap.put(NAME_PRIOR_CLOSE_ASK, PriceAD.class);

        referencefieldsMap.put(110, NAME_PRIOR_CLOSE_BID);
        bloombergFieldToClassMap.put(NAME_PRIOR_CLOSE_BID, PriceAD.class);

        // Kept in a separate map so that this field is written only for US exchanges, through
        // processExchangeSpecificField after the main lookup.
        exchangesUSfieldsMap.put(202, NAME_LAST_ALL_SESSIONS);
        bloombergFieldToClassMap.put(NAME_LAST_ALL_SESSIONS, PriceAD.class);

        // TradeAD ids 116 and 202 both trigger notifyTradeBidAsk in processQuoteMessage; only 116
        // also feeds updateHighLowOpen.
        subscriptionfieldsMap.put(116, NAME_LAST_PRICE);
        bloombergFieldToClassMap.put(NAME_LAST_PRICE, TradeAD.class);

        subscriptionfieldsMap.put(202, pxLastFormT);
        bloombergFieldToClassMap.put(pxLastFormT, TradeAD.class);

        // Bid (35) and ask (34) are the PriceAD ids that trigger notifyTradeBidAsk; their sizes,
        // 112 and 103, trigger it from the LongAD branch together with 3842.
        subscriptionfieldsMap.put(35, bid);
        bloombergFieldToClassMap.put(bid, PriceAD.class);

        subscriptionfieldsMap.put(34, ask);
        bloombergFieldToClassMap.put(ask, PriceAD.class);

        subscriptionfieldsMap.put(118, volume);
        bloombergFieldToClassMap.put(volume, LongAD.class);

        subscriptionfieldsMap.put(191, volumeTdy);
        bloombergFieldToClassMap.put(volumeTdy, LongAD.class);

        subscriptionfieldsMap.put(3845, chgOnDay);
        bloombergFieldToClassMap.put(chgOnDay, NetAD.class);

        // This Name gets an id and a class although it is in neither default list, so it is
        // decoded whenever it appears in a message.
        Name adjPrevLastPriceRT = new Name("ADJUSTED_PREV_LAST_PRICE_RT");
        subscriptionfieldsMap.put(121, adjPrevLastPriceRT);
        bloombergFieldToClassMap.put(adjPrevLastPriceRT, PriceAD.class);

        subscriptionfieldsMap.put(104, high);
        bloombergFieldToClassMap.put(high, PriceAD.class);

        subscriptionfieldsMap.put(108, low);
        bloombergFieldToClassMap.put(low, PriceAD.class);

        subscriptionfieldsMap.put(111, open);
        bloombergFieldToClassMap.put(open, PriceAD.class);

        subscriptionfieldsMap.put(103, askSize);
        bloombergFieldToClassMap.put(askSize, LongAD.class);

        subscriptionfieldsMap.put(112, bidSize);
        bloombergFieldToClassMap.put(bidSize, LongAD.class);

        subscriptionfieldsMap.put(3842, sizeLastTrade);
        bloombergFieldToClassMap.put(sizeLastTrade, LongAD.class);

        // SES_START and SES_END are registered as LongAD, but the LongAD branch recognizes them by
        // name and parses their values as times of day, storing epoch seconds.
        subscriptionfieldsMap.put(209, sesStart);
        bloombergFieldToClassMap.put(sesStart, LongAD.class);

        subscriptionfieldsMap.put(210, sesEnd);
        bloombergFieldToClassMap.put(sesEnd, LongAD.class);

        subscriptionfieldsMap.put(3933, roundLotSizeRT);
        bloombergFieldToClassMap.put(roundLotSizeRT, LongAD.class);
        // The PriceAD branch skips this id on exchanges with a tick increment override; otherwise
        // it divides the multiplier by the Bloomberg scaling factor before scaling the value.
        subscriptionfieldsMap.put(1585, tickSzRT);
        bloombergFieldToClassMap.put(tickSzRT, PriceAD.class);

        Name shortName = new Name("SHORT_NAME");
        referencefieldsMap.put(3906, shortName);
        bloombergFieldToClassMap.put(shortName, StringAD.class);
        Name openInt = new Name("OPEN_INT");
        referencefieldsMap.put(101, openInt);
        bloombergFieldToClassMap.put(openInt, LongAD.class);
        Name optUnderlier = new Name("OPT_UNDL_TICKER");
        referencefieldsMap.put(3893, optUnderlier);
        bloombergFieldToClassMap.put(optUnderlier, UnderlyerAD.class);
        Name optionType = new Name("OPTION_TYPE");
        referencefieldsMap.put(3903, optionType);
        bloombergFieldToClassMap.put(optionType, OptionTypeAD.class);
        // Decoded as a flag in the StringAD branch: exactly "N" becomes "0" and any other value
        // becomes "1".
        Name secShortSaleCode = new Name("SEC_SHORT_SALE_CODE");
        referencefieldsMap.put(1800, secShortSaleCode);
        bloombergFieldToClassMap.put(secShortSaleCode, StringAD.class);

        // The DoubleAD fields from here on are stored as raw doubles: unlike PriceAD, the DoubleAD
        // branch applies no multiplier and no rounding, so these values stay in Bloomberg units.
        Name lastDpsGross = new Name("LAST_DPS_GROSS");
        referencefieldsMap.put(18003, lastDpsGross);
        bloombergFieldToClassMap.put(lastDpsGross, DoubleAD.class);
        Name dividendYield = new Name("DIVIDEND_YIELD");
        referencefieldsMap.put(18037, dividendYield);
        bloombergFieldToClassMap.put(dividendYield, DoubleAD.class);
        Name dvdExDt = new Name("DVD_EX_DT");
        referencefieldsMap.put(18004, dvdExDt);
        bloombergFieldToClassMap.put(dvdExDt, StringAD.class);

        Name bestPeCurYr = new Name("BEST_PE_CUR_YR");
        referencefieldsMap.put(18000, bestPeCurYr);
        bloombergFieldToClassMap.put(bestPeCurYr, DoubleAD.class);
        Name bestEepsCurYr = new Name("BEST_EEPS_CUR_YR");
        referencefieldsMap.put(18006, bestEepsCurYr);
        bloombergFieldToClassMap.put(bestEepsCurYr, DoubleAD.class);
        Name bestEpsNxtYr = new Name("BEST_EPS_NXT_YR");
        referencefieldsMap.put(18007, bestEpsNxtYr);
        bloombergFieldToClassMap.put(bestEpsNxtYr, DoubleAD.class);
        Name bestEpsCurQtr = new Name("BEST_EPS_CUR_QTR");
        referencefieldsMap.put(18018, bestEpsCurQtr);
        bloombergFieldToClassMap.put(bestEpsCurQtr, DoubleAD.class);
        Name bestAepsLstQtr = new Name("BEST_AEPS_LST_QTR");
        referencefieldsMap.put(18019, bestAepsLstQtr);
        bloombergFieldToClassMap.put(bestAepsLstQtr, DoubleAD.class);
        Name sales5YrAvgGr = new Name("SALES_5YR_AVG_GR");
        referencefieldsMap.put(18008, sales5YrAvgGr);
        bloombergFieldToClassMap.put(sales5YrAvgGr, DoubleAD.class);
        Name trail12mNetSales = new Name("TRAIL_12M_NET_SALES");
        referencefieldsMap.put(18015, trail12mNetSales);
        bloombergFieldToClassMap.put(trail12mNetSales, DoubleAD.class);
        Name trail12mEbitda = new Name("TRAIL_12M_EBITDA");
        referencefieldsMap.put(18021, trail12mEbitda);
        bloombergFieldToClassMap.put(trail12mEbitda, DoubleAD.class);
        Name eqyBeta = new Name("EQY_BETA");
        referencefieldsMap.put(18012, eqyBeta);
        bloombergFieldToClassMap.put(eqyBeta, DoubleAD.class);
        // The only IntegerAD entry; its value is read with getValueAsInt64.
        Name eqyInstPctShOut = new Name("EQY_INST_PCT_SH_OUT");
        referencefieldsMap.put(18010, eqyInstPctShOut);
        bloombergFieldToClassMap.put(eqyInstPctShOut, IntegerAD.class);
        Name high52Week = new Name("HIGH_52WEEK");
        referencefieldsMap.put(18016, high52Week);
        bloombergFieldToClassMap.put(high52Week, DoubleAD.class);
        Name low52Week = new Name("LOW_52WEEK");
        referencefieldsMap.put(18017, low52Week);
        bloombergFieldToClassMap.put(low52Week, DoubleAD.class);
        // Market cap is a LongAD, read with getValueAsInt64 and stored without any multiplier.
        Name curMktCap = new Name("CUR_MKT_CAP");
        referencefieldsMap.put(18020, curMktCap);
        bloombergFieldToClassMap.put(curMktCap, LongAD.class);

        Name high30D = new Name("HIGH_30D");
        referencefieldsMap.put(12001, high30D);
        bloombergFieldToClassMap.put(high30D, DoubleAD.class);
        Name low30D = new Name("LOW_30D");
        referencefieldsMap.put(12002, low30D);
        bloombergFieldToClassMap.put(low30D, DoubleAD.class);
        Name pxYestLow = new Name("PX_YEST_LOW");
        referencefieldsMap.put(12013, pxYestLow);
        bloombergFieldToClassMap.put(pxYestLow, DoubleAD.class);

        Name pxYestOpen = new Name("PX_YEST_OPEN");
        referencefieldsMap.put(12015, pxYestOpen);
        bloombergFieldToClassMap.put(pxYestOpen, DoubleAD.class);
        Name pxVolume1D = new Name("PX_VOLUME_1D");
        referencefieldsMap.put(12010, pxVolume1D);
        bloombergFieldToClassMap.put(pxVolume1D, LongAD.class);
        Name volumeAvg20D = new Name("VOLUME_AVG_20D");
        referencefieldsMap.put(12039, volumeAvg20D);
        bloombergFieldToClassMap.put(volumeAvg20D, LongAD.class);
        Name pxYestHigh = new Name("PX_YEST_HIGH");
        referencefieldsMap.put(12009, pxYestHigh);
        bloombergFieldToClassMap.put(pxYestHigh, DoubleAD.class);

        Name moveAvg200D = new Name("MOV_AVG_200D");
        referencefieldsMap.put(12027, moveAvg200D);
        bloombergFieldToClassMap.put(moveAvg200D, DoubleAD.class);
        Name moveAvg50D = new Name("MOV_AVG_50D");
        referencefieldsMap.put(12023, moveAvg50D);
        bloombergFieldToClassMap.put(moveAvg50D, DoubleAD.class);
        Name moveAvg20D = new Name("MOV_AVG_20D");
        referencefieldsMap.put(12021, moveAvg20D);
        bloombergFieldToClassMap.put(moveAvg20D, DoubleAD.class);
        Name moveAvg100D = new Name("MOV_AVG_100D");
        referencefieldsMap.put(12025, moveAvg100D);
        bloombergFieldToClassMap.put(moveAvg100D, DoubleAD.class);
        Name rsi14D = new Name("RSI_14D");
        referencefieldsMap.put(12036, rsi14D);
        bloombergFieldToClassMap.put(rsi14D, DoubleAD.class);

        // Tick value shares the override skip with 1585, but unlike 1585 it is written from both
        // reference and subscription messages, using the plain multiplier.
        referencefieldsMap.put(1804, futTickVal);
        bloombergFieldToClassMap.put(futTickVal, PriceAD.class);

        //NEW REALTIME FIELDS
        Name vwapNumTradesRT = new Name("VWAP_NUM_TRADES_RT");
        subscriptionfieldsMap.put(153, vwapNumTradesRT);
        bloombergFieldToClassMap.put(vwapNumTradesRT, LongAD.class);

        Name pctChgOnDay = new Name("PCT_CHG_ON_DAY");
        subscriptionfieldsMap.put(3847, pctChgOnDay);
        bloombergFieldToClassMap.put(pctChgOnDay, NetChangePercentAD.class);

        Name eqyTurnoverRT = new Name("EQY_TURNOVER_REALTIME");
        subscriptionfieldsMap.put(190, eqyTurnoverRT);
        bloombergFieldToClassMap.put(eqyTurnoverRT, DoubleAD.class);

        // TimeAD values are parsed from a date-time string and stored as epoch milliseconds.
        Name timeLastNews = new Name("TIME_OF_LAST_NEWS_STORY");
        subscriptionfieldsMap.put(3862, timeLastNews);
        bloombergFieldToClassMap.put(timeLastNews, TimeAD.class);

        //FOR OPTIONS
        Name optPutCall = new Name("OPT_PUT_CALL");
        subscriptionfieldsMap.put(3894, optPutCall);
        bloombergFieldToClassMap.put(optPutCall, CallPutAD.class);

        Name optStrikePx = new Name("OPT_STRIKE_PX");
        subscriptionfieldsMap.put(3886, optStrikePx);
        bloombergFieldToClassMap.put(optStrikePx, StrikePriceAD.class);

        Name optExpireDt = new Name("OPTION_EXPIRE_DT");
        subscriptionfieldsMap.put(3885, optExpireDt);
        bloombergFieldToClassMap.put(optExpireDt, ExpireDateAD.class);

        Name optDaysExpire = new Name("OPT_DAYS_EXPIRE");
        subscriptionfieldsMap.put(3904, optDaysExpire);
        bloombergFieldToClassMap.put(optDaysExpire, DaysToExpireAD.class);

        Name eqyShOut = new Name("EQY_SH_OUT");
        subscriptionfieldsMap.put(18013, eqyShOut);
        bloombergFieldToClassMap.put(eqyShOut, DoubleAD.class);

        //AUCTION AND STATUS FIELDS
        Name offCloseAuctPriceRT = new Name("OFFICIAL_CLOSE_AUCTION_PRICE_RT");
        subscriptionfieldsMap.put(2391, offCloseAuctPriceRT);
        bloombergFieldToClassMap.put(offCloseAuctPriceRT, DoubleAD.class);

        Name offOpenAuctPriceRT = new Name("OFFICIAL_OPEN_AUCTION_PRICE_RT");
        subscriptionfieldsMap.put(2392, offOpenAuctPriceRT);
        bloombergFieldToClassMap.put(offOpenAuctPriceRT, DoubleAD.class);

        Name offCloseAuctVolRT = new Name("OFFICIAL_CLOSE_AUCTION_VOLUME_RT");
        subscriptionfieldsMap.put(2393, offCloseAuctVolRT);
        bloombergFieldToClassMap.put(offCloseAuctVolRT, LongAD.class);

        Name offOpenAuctVolRT = new Name("OFFICIAL_OPEN_AUCTION_VOLUME_RT");
        subscriptionfieldsMap.put(2394, offOpenAuctVolRT);
        bloombergFieldToClassMap.put(offOpenAuctVolRT, LongAD.class);

        Name rtSimpSecStatus = new Name("RT_SIMP_SEC_STATUS");
        subscriptionfieldsMap.put(2390, rtSimpSecStatus);
        bloombergFieldToClassMap.put(rtSimpSecStatus, StringAD.class);

        Name volTheo = new Name("VOLUME_THEO");
        subscriptionfieldsMap.put(2388, volTheo);
        bloombergFieldToClassMap.put(volTheo, LongAD.class);

        Name theoPx = new Name("THEO_PRICE");
        subscriptionfieldsMap.put(2389, theoPx);
        bloombergFieldToClassMap.put(theoPx, DoubleAD.class);

        //VWAP AD for Bloomberg Symbols Only
        Name bbgVWAP = new Name("VWAP");
        subscriptionfieldsMap.put(3858, bbgVWAP);
        bloombergFieldToClassMap.put(bbgVWAP, VWAPriceAD.class);

//Auction imbalance fields
        subscriptionfieldsMap.put(234, NBloombergConnection.NAME_OI_IMBALANCE_SIDE);
        subscriptionfieldsMap.put(233, NBloombergConnection.NAME_OI_SHARES_IMBALANCE);
        subscriptionfieldsMap.put(232, NBloombergConnection.NAME_OI_SHARES_PAIRED);
        bloombergFieldToClassMap.put(NBloombergConnection.NAME_OI_SHARES_PAIRED, LongAD.class);
        subscriptionfieldsMap.put(237, NBloombergConnection.NAME_OI_NEAR_IND_PRICE);
        bloombergFieldToClassMap.put(NBloombergConnection.NAME_OI_NEAR_IND_PRICE, PriceAD.class);

        // Forty names in order: ten bid prices, ten bid sizes, ten ask prices, ten ask sizes.
        // processLevel2Fields reads each name directly rather than iterating this list.
        level2Fields.add(NAME_BEST_BID1);
        level2Fields.add(NAME_BEST_BID2);
        level2Fields.add(NAME_BEST_BID3);
        level2Fields.add(NAME_BEST_BID4);
        level2Fields.add(NAME_BEST_BID5);
        level2Fields.add(NAME_BEST_BID6);
        level2Fields.add(NAME_BEST_BID7);
        level2Fields.add(NAME_BEST_BID8);
        level2Fields.add(NAME_BEST_BID9);
        level2Fields.add(NAME_BEST_BID10);
        level2Fields.add(NAME_BEST_BID1_SZ);
        level2Fields.add(NAME_BEST_BID2_SZ);
        level2Fields.add(NAME_BEST_BID3_SZ);
        level2Fields.add(NAME_BEST_BID4_SZ);
        level2Fields.add(NAME_BEST_BID5_SZ);
        level2Fields.add(NAME_BEST_BID6_SZ);
        level2Fields.add(NAME_BEST_BID7_SZ);
        level2Fields.add(NAME_BEST_BID8_SZ);
        level2Fields.add(NAME_BEST_BID9_SZ);
        level2Fields.add(NAME_BEST_BID10_SZ);
        level2Fields.add(NAME_BEST_ASK1);
        level2Fields.add(NAME_BEST_ASK2);
        level2Fields.add(NAME_BEST_ASK3);
        level2Fields.add(NAME_BEST_ASK4);
        level2Fields.add(NAME_BEST_ASK5);
        level2Fields.add(NAME_BEST_ASK6);
        level2Fields.add(NAME_BEST_ASK7);
        level2Fields.add(NAME_BEST_ASK8);
        level2Fields.add(NAME_BEST_ASK9);
        level2Fields.add(NAME_BEST_ASK10);
        level2Fields.add(NAME_BEST_ASK1_SZ);
        level2Fields.add(NAME_BEST_ASK2_SZ);
        level2Fields.add(NAME_BEST_ASK3_SZ);
        level2Fields.add(NAME_BEST_ASK4_SZ);
        level2Fields.add(NAME_BEST_ASK5_SZ);
        level2Fields.add(NAME_BEST_ASK6_SZ);
        level2Fields.add(NAME_BEST_ASK7_SZ);
        level2Fields.add(NAME_BEST_ASK8_SZ);
        level2Fields.add(NAME_BEST_ASK9_SZ);
        level2Fields.add(NAME_BEST_ASK10_SZ);
    }

    /**
     * Mutable holder for one depth level, filled field by field as the price and size arrive in
     * one message. id starts empty and is not read by the depth code in this class.
     */
    public static class BloombergLevel2Entry {

        String id;
        double price;
        long size;

        public BloombergLevel2Entry() {
            id = "";
            price = 0.0;
            size = 0;
        }

        public String getID() {
            return id;
        }

        public void setID(String id) {
            this.id = id;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        /**
         * A level counts only when its size is positive, so a level with a price but no size, or a
         * size that truncated to 0 after the lot multiple, is dropped by updateMMFields. The price
         * is not checked.
         */
        public boolean isComplete() {
            return size > 0;
        }

        @Override
        public String toString() {
            return "Price = " + price + " Size = " + size;
        }
    }

    //Maps a Bloomberg country code to the TSymInfo country id; unknown codes get 20
    public static void setCountyType(TSymInfo symbolIdentifier, String countryStr) {
        byte countryID = -1;

        // countryStr must not be null, because equals is called on it. Ids 0 to 18 follow the
        // order of this chain, 19 is never assigned, and any other string, including lowercase
        // "us", becomes 20. The raw code is kept through setBBGCountryCode, which
        // processLevel2Fields reads back to find a custom lot multiplier.
        if (countryStr.equals("US")) {
            countryID = 0;
        } else if (countryStr.equals("AU")) {
            countryID = 1;
        } else if (countryStr.equals("BE")) {
            countryID = 2;
        } else if (countryStr.equals("CA")) {
            countryID = 3;
        } else if (countryStr.equals("CH")) {
            countryID = 4;
        } else if (countryStr.equals("DE")) {
            countryID = 5;
        } else if (countryStr.equals("FR")) {
            countryID = 6;
        } else if (countryStr.equals("GB")) {
            countryID = 7;
        } else if (countryStr.equals("HK")) {
            countryID = 8;
        } else if (countryStr.equals("JP")) {
            countryID = 9;
        } else if (countryStr.equals("NL")) {
            countryID = 10;
        } else if (countryStr.equals("NO")) {
            countryID = 11;
        } else if (countryStr.equals("NZ")) {
            countryID = 12;
        } else if (countryStr.equals("SE")) {
            countryID = 13;
        } else if (countryStr.equals("MX")) {
            countryID = 14;
        } else if (countryStr.equals("TW")) {
            countryID = 15;
        } else if (countryStr.equals("CN")) {
            countryID = 16;
        } else if (countryStr.equals("ID")) {
            countryID = 17;
        } else if (countryStr.equals("PH")) {
            countryID = 18;
        } else {
            countryID = 20;
        }

        symbolIdentifier.setCountry(countryID);
        symbolIdentifier.setBBGCountryCode(countryStr);
    }

    /**
     * The int is cast to byte before setBase, so only values from -128 to 127 pass through
     * unchanged. The server price base is read back from symbolIdentifier rather than taken from
     * the argument, so SymbolData matches whatever setBase stored.
     */
    public static void setPriceBase(SymbolData symbolData, TSymInfo symbolIdentifier, int priceBase) {
        symbolIdentifier.setBase((byte) priceBase, false);
        symbolData.setServerPriceBase(symbolIdentifier.getBase());
    }

    /**
     * Maps a count of fraction digits to 40 plus the count, clamped to 0..8: 3 digits give 43, 0
     * or any negative count gives 40, and 12 gives 48. The if chain covers every int, so the
     * result depends only on maxNumFractionDigits.
     */
    protected static int getPriceBase(TSymInfo symbolIdentifier, int maxNumFractionDigits) {
        int priceBase = symbolIdentifier.getBase();
        if (maxNumFractionDigits <= 0) {
            priceBase = 40;
        } else if (maxNumFractionDigits == 1) {
            priceBase = 41;
        } else if (maxNumFractionDigits == 2) {
            priceBase = 42;
        } else if (maxNumFractionDigits == 3) {
            priceBase = 43;
        } else if (maxNumFractionDigits == 4) {
            priceBase = 44;
        } else if (maxNumFractionDigits == 5) {
            priceBase = 45;
        } else if (maxNumFractionDigits == 6) {
            priceBase = 46;
        } else if (maxNumFractionDigits == 7) {
            priceBase = 47;
        } else if (maxNumFractionDigits >= 8) {
            priceBase = 48;
        }

        return priceBase;
    }

    /**
     * With isSymInfoBase true the base already on the TSymInfo is kept; with false it behaves
     * exactly like the two-argument form.
     */
    protected static int getPriceBase(TSymInfo symbolIdentifier, int maxNumFractionDigits, boolean isSymInfoBase) {
        if (isSymInfoBase) {
            return symbolIdentifier.getBase();
        } else {
            return getPriceBase(symbolIdentifier, maxNumFractionDigits);
        }
    }

    /**
     * Customer field values are looked up for the current user and domain before the Bloomberg
     * flag and the symbol change, then stored again against the same TSymInfo object afterwards,
     * so values found under its earlier state are carried across. A null or empty result stores
     * nothing.
     */
    public static void setTSymInfoSymbolName(TSymInfo symbolIdentifier, String symbolName) {
        UserAndDomain userDomain = UserData.getMasterUser().getCurrentServerConnection().getUserData().getUserAndDomain();
        CustomerFieldValues customFields = CustomerFieldCollection.getInstance().getCustomerFieldValues(userDomain, symbolIdentifier);
        //Bloomberg symbols are flagged as such
        symbolIdentifier.setBloomberg(true);
        symbolIdentifier.setSymbol(symbolName);
        if (customFields != null) {
            if (customFields.size() > 0) {
                CustomerFieldCollection.getInstance().setCustomerFieldValues(userDomain, symbolIdentifier, customFields);
            }
        }
    }

    //Maps the Bloomberg market sector and SECURITY_TYPE_2 to a TSymInfo symbol type
    public static int setSymbolType(TSymInfo symbolIdentifier, String marketSector, String securityType, String securityType2) {
        // 127 remains when marketSector matches none of the five sector strings, including null.
        // Within a sector Future is tested before Option, so a value containing both gives the
        // future type. Examples: Equity with "Equity Option" gives 2, Index with "Index Option"
        // gives 7, Comdty with null gives 1. Only securityType2 is tested, and the test is
        // case-sensitive.
        int sType = 127;

        if (STR_EQUITY.equals(marketSector)) {
            if (securityType2 == null) {
                sType = 1;
            } else if (securityType2.contains(STR_FUTURE)) {
                sType = 0;
            } else if (securityType2.contains(STR_OPTION)) {
                sType = 2;
            } else {
                sType = 1;
            }
        } else if (STR_INDEX.equals(marketSector)) {
            if (securityType2 == null) {
                sType = 4;
            } else if (securityType2.contains(STR_FUTURE)) {
                sType = 0;
            } else if (securityType2.contains(STR_OPTION)) {
                sType = 7;
            } else {
                sType = 4;
            }
        } else if (STR_COMDTY.equals(marketSector)) {
            if (securityType2 == null) {
                sType = 1;
            } else if (securityType2.contains(STR_FUTURE)) {
                sType = 0;
            } else if (securityType2.contains(STR_OPTION)) {
                sType = 3;
            } else {
                sType = 1;
            }
        } else if (STR_CURNCY.equals(marketSector)) {
            // Every currency branch yields 6, and a Govt value containing Future also yields 6; in
            // each of these cases the exchange is forced to 95 below.
            if (securityType2 == null) {
                sType = 6;
            } else if (securityType2.contains(STR_FUTURE)) {
                sType = 6;
            } else {
                sType = 6;
            }
        } else if (STR_GOVT.equals(marketSector)) {
            if (securityType2 == null) {
                sType = 12;
            } else if (securityType2.contains(STR_FUTURE)) {
                sType = 6;
            } else {
                sType = 12;
            }
        }
        // The type is read back with getType before the check, so the exchange override follows
        // whatever setType stored.
        symbolIdentifier.setType((byte) (sType));

        if (symbolIdentifier.getType() == 6) {
            symbolIdentifier.setExchange(95); //Forex symbols always get the same exchange
        }
        return sType;
    }

    /**
     * The timestamp passed with the string is the current time in epoch seconds, narrowed to int.
     */
    public static void setStringAttribute(SymbolData symbolData, int id, String str) {
        long y = System.currentTimeMillis();
        symbolData.putStringAttribute(id, str, (int) (y / 1000));
    }

    /**
     * For each non-null field, the id is looked up in referencefieldsMap and then in
     * subscriptionfieldsMap, and the class in bloombergFieldToClassMap; a field needs both to be
     * decoded. Each branch fetches the attribute by id, creates and stores it on first sight, and
     * overwrites its value, so later messages update attributes in place. isReference changes only
     * how tick size 1585 is handled. After the loop, equities also get the imbalance attributes.
     */
    public static void processQuoteMessage(SymbolData symbolData, long multiplier, Element flds, boolean isReference) {
        // Computed once per message and used both in the notifyTradeBidAsk calls and for the US
        // exchange block at the end of each field.
        boolean isUSExchange = NBloombergConnection.exchangeUSList.contains(symbolData.getExchangeInt());
        boolean isEquity = symbolData.isStock();
        for (int i = 0; i < flds.numElements(); ++i) {
            Element field = flds.getElement(i);
            Name name = field.name();
            if (!field.isNull()) {
                int fid = -1;
                Integer fieldID = -1;
                // A Name registered in both maps takes its reference id. A missing Name makes get
                // return null, which the checks below treat the same as -1.
                fieldID = referencefieldsMap.inverse().get(name);
                if (fieldID == null || fieldID.intValue() == -1) {
                    fieldID = subscriptionfieldsMap.inverse().get(name);
                }
                Class c = bloombergFieldToClassMap.get(name);
                if (fieldID != null && fieldID.intValue() != -1 && c != null) {

                    fid = fieldID;
//Imbalance price and paired shares only apply to equities
                    if ((name.equals(NAME_OI_NEAR_IND_PRICE) || name.equals(NAME_OI_SHARES_PAIRED)) && !isEquity) {
                        // continue also skips the US exchange block for this field, so a skipped
                        // field is not written through exchangesUSfieldsMap either.
                        continue;
                    }
                    if (c == PriceAD.class) {
                        //Skip tick fields for exchanges with a tick increment override
                        if ((fid == 1585 || fid == 1804) && UserData.getMasterUser().isBBGTickIncrementOverrideExchange(symbolData.getExchangeInt())) {
                            continue;
                        }

                        // For reference tick size the multiplier is divided by the Bloomberg
                        // scaling factor with integer division, then scaled by the first custom
                        // multiplier whose issuer matches ignoring case and whose exchange
                        // matches. Example: multiplier 10000 and scale 100 give 100, and a custom
                        // 2.5 makes it 250. A scale that does not divide evenly truncates, so 1000
                        // / 3 gives 333, and the scale must be nonzero.
                        long tickMultiplier = multiplier;
                        if (fid == 1585 && isReference) {
                            long scale = symbolData.getBBGScalingFactor();
                            tickMultiplier = multiplier / scale;
                            SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
                            if (issuerAD != null) {
                                String issuer = issuerAD.toString();
                                Optional<BBGPriceMultiplier> customMultiplier = (UserData.getMasterUser().getBBGPriceMultipliers()).stream().filter(pm -> pm.getIssuer().equalsIgnoreCase(issuer) && pm.getExchange() == symbolData.getExchangeInt()).findAny();

                                if (customMultiplier.isPresent()) {
                                    double reScale = customMultiplier.get().getMultiplier();
                                    tickMultiplier = (long) (tickMultiplier * reScale);
                                }
                            }
                            // When a TickIncrementAD exists it is marked as coming from Bloomberg;
                            // otherwise attributes 1793 and 1794 are removed. This happens before
                            // the tick size value itself is written.
                            TickIncrementAD tickIncrementAD = (TickIncrementAD) symbolData.getAttribute(3888);
                            if (tickIncrementAD != null) {
                                tickIncrementAD.setIsBloomberg(true);
                            } else {
                                symbolData.removeAttribute(1793);
                                symbolData.removeAttribute(1794);
                            }
                        }
                        PriceAD priceAD = null;
                        // The condition reduces to skipping only a non-reference 1585. In that
                        // case priceAD stays null and nothing is written, so tick size changes
                        // only through reference responses.
                        if ((fid != 1585) || (fid == 1585 && isReference)) {
                            // Example: a bid of 12.34 with multiplier 100 is stored as 1234.
                            // Rounding before the cast matters because a product such as 1233.9999
                            // would otherwise truncate to 1233.
                            double val = getDoubleWithMultiplier(field.getValueAsFloat64(), (fid == 1585 ? tickMultiplier : multiplier));
                            long longVal = (long) val;
                            priceAD = (PriceAD) symbolData.getAttribute(fid);
                            if (priceAD == null) {
                                priceAD = new PriceAD(fid);
                                symbolData.putAttribute(priceAD);
                            }
                            priceAD.setValue(longVal);
                        }

                        // Bid and ask notify with the price attribute and a null size attribute,
                        // stamped with the current time in epoch seconds.
                        if (fid == 35 || fid == 34) {
                            int seconds = (int) (System.currentTimeMillis() / 1000);
                            symbolData.notifyTradeBidAsk(fid, symbolData, priceAD, null, seconds, fid, true, symbolData.getCenter(), isUSExchange);
                        }
                    } else if (c == TradeAD.class) {
                        double val = getDoubleWithMultiplier(field.getValueAsFloat64(), multiplier);
                        long longVal = (long) val;
                        TradeAD tradeAD = (TradeAD) symbolData.getAttribute(fid);
                        if (tradeAD == null) {
                            tradeAD = new TradeAD(fid);
                            symbolData.putAttribute(tradeAD);
                        }
                        tradeAD.setValue(longVal);
                        // Only the last price (116) moves high, low and open; PX_LAST_FORM_T (202)
                        // is stored and notified but does not.
                        if (fid == 116) {
                            symbolData.updateHighLowOpen(tradeAD);
                        }

                        if (fid == 116 || fid == 202) {
                            int seconds = (int) (System.currentTimeMillis() / 1000);
                            symbolData.notifyTradeBidAsk(fid, symbolData, tradeAD, null, seconds, fid, true, symbolData.getCenter(), isUSExchange);
                        }
                    } else if (c == NetAD.class) {
                        double val = getDoubleWithMultiplier(field.getValueAsFloat64(), multiplier);
                        long longVal = (long) val;
                        NetAD netAD = (NetAD) symbolData.getAttribute(fid);
                        if (netAD == null) {
                            netAD = new NetAD(fid);
                            symbolData.putAttribute(netAD);
                        }
                        netAD.setValue(longVal);
                    } else if (c == NetChangePercentAD.class) {
                        // Percent change uses the same multiplier as prices, so a field value of
                        // 1.5 with multiplier 100 is stored as 150.
                        double val = getDoubleWithMultiplier(field.getValueAsFloat64(), multiplier);
                        long longVal = (long) val;
                        NetChangePercentAD netAD = (NetChangePercentAD) symbolData.getAttribute(fid);
                        if (netAD == null) {
                            netAD = new NetChangePercentAD();
                            netAD.setID(fid);
                            symbolData.putAttribute(netAD);
                        }
                        netAD.setValue(longVal);
                    } else if (c == TimeAD.class) {
                        long val = 0;
                        String str = field.getValueAsString();
                        // The T separator is replaced by a space to fit the pattern, and the
                        // result is epoch milliseconds in the JVM default time zone. An unparsable
                        // string leaves 0, which is still written. A new SimpleDateFormat is built
                        // for each field because that class is not thread-safe.
                        str = str.replace('T', ' ');
                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        try {
                            Date date = formatter.parse(str);
                            val = date.getTime();
                        } catch (ParseException pe) {
                        }

                        TimeAD timeAD = (TimeAD) symbolData.getAttribute(fid);
                        if (timeAD == null) {
                            timeAD = new TimeAD(fid);
                            symbolData.putAttribute(timeAD);
                        }
                        timeAD.setValue(val);
                    } else if (c == DoubleAD.class) {
                        // Stored as the raw double, with no multiplier and no rounding.
                        double val = field.getValueAsFloat64();

                        DoubleAD doubleAD = (DoubleAD) symbolData.getAttribute(fid);
                        if (doubleAD == null) {
                            doubleAD = new DoubleAD(fid);
                            symbolData.putAttribute(doubleAD);
                        }
                        doubleAD.setValue(val);
                    } else if (c == LongAD.class) {
                        long val = 0;
                        // Session times arrive as a time of day, so the parsed Date carries the
                        // pattern's default day; year, month and day are replaced with today's
                        // local date before converting to epoch seconds, not milliseconds as in
                        // TimeAD. Example: 09:30:00.000 becomes today at 09:30 local time, in
                        // seconds. A parse failure stores 0.
                        if (name.toString().equals(STR_SESSION_START) || name.toString().equals(STR_SESSION_END)) {
                            String str = field.getValueAsString();
                            str = str.replace('T', ' ');
                            DateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
                            try {
                                Date date = formatter.parse(str);
                                Date today = new Date();
                                date.setYear(today.getYear());
                                date.setMonth(today.getMonth());
                                date.setDate(today.getDate());
                                val = date.getTime() / 1000;
                            } catch (ParseException pe) {
                            }
                        } else {
                            val = field.getValueAsInt64();
                        }
                        LongAD longAD = (LongAD) symbolData.getAttribute(fid);

                        // Every long field, including session start and end, is overwritten on
                        // each message.
                        if (longAD == null) {
                            longAD = new LongAD(fid);
                            longAD.setValue(val);
                            symbolData.putAttribute(longAD);
                        }
                        longAD.setValue(val);

                        // Bid size (112), ask size (103) and last trade size (3842) notify with
                        // the size attribute and a null price attribute.
                        if (fid == 112 || fid == 103 || fid == 3842) {
                            int seconds = (int) (System.currentTimeMillis() / 1000);
                            symbolData.notifyTradeBidAsk(fid, symbolData, null, longAD, seconds, fid, true, symbolData.getCenter(), isUSExchange);
                        }
                    } else if (c == IntegerAD.class) {
                        long val = field.getValueAsInt64();
                        IntegerAD intAD = (IntegerAD) symbolData.getAttribute(fid);
                        if (intAD == null) {
                            intAD = new LongAD(fid);
                            symbolData.putAttribute(intAD);
                        }
                        intAD.setValue(val);
                    } else if (c == StringAD.class) {
                        String val;
                        // Only the exact string "N" maps to "0"; every other value, including
                        // lowercase "n", maps to "1".
                        if (name.toString().equals("SEC_SHORT_SALE_CODE")) {
                            if (field.getValueAsString().equals("N")) {
                                val = "0";
                            } else {
                                val = "1";
                            }
                        } else {
                            val = field.getValueAsString();
                        }
                        StringAD strAD = (StringAD) symbolData.getAttribute(fid);
                        if (strAD == null) {
                            strAD = new StringAD(fid);
                            symbolData.putAttribute(strAD);
                        }
                        strAD.setValue(val);
                    } else if (c == SymbolNameAD.class) {
                        // Option symbols keep their existing name attribute; SECURITY_NAME is
                        // ignored for them.
                        if (!symbolData.isAnyOption()) {
                            String val = field.getValueAsString();
                            SymbolNameAD nameAD = (SymbolNameAD) symbolData.getAttribute(fid);
                            if (nameAD == null) {
                                nameAD = new SymbolNameAD(fid);
                                symbolData.putAttribute(nameAD);
                            }
                            nameAD.setValue(val);
                        }
                    } else if (c == VWAPriceAD.class) {
                        // Multiplied and rounded like a price, but the rounded double is stored as
                        // it is rather than cast to long.
                        double val = getDoubleWithMultiplier(field.getValueAsFloat64(), multiplier);
                        VWAPriceAD priceAD = (VWAPriceAD) symbolData.getAttribute(fid);
                        if (priceAD == null) {
                            priceAD = new VWAPriceAD(fid);
                            symbolData.putAttribute(priceAD);
                        }
                        priceAD.setValue(val);
                    } else if (c == BidMarketCenterAD.class) {
                        String val = field.getValueAsString();
                        BidMarketCenterAD centerAD = (BidMarketCenterAD) symbolData.getAttribute(fid);
                        if (centerAD == null) {
                            centerAD = new BidMarketCenterAD(fid);
                            symbolData.putAttribute(centerAD);
                        }
                        centerAD.setValue(val);
                    } else if (c == AskMarketCenterAD.class) {
                        String val = field.getValueAsString();
                        AskMarketCenterAD centerAD = (AskMarketCenterAD) symbolData.getAttribute(fid);
                        if (centerAD == null) {
                            centerAD = new AskMarketCenterAD(fid);
                            symbolData.putAttribute(centerAD);
                        }
                        centerAD.setValue(val);
                    } else if (c == UnderlyerAD.class) {
                        String val = field.getValueAsString();
                        UnderlyerAD underlyerAD = (UnderlyerAD) symbolData.getAttribute(fid);
                        if (underlyerAD == null) {
                            underlyerAD = new UnderlyerAD();
                            underlyerAD.setID(fid);
                            symbolData.putAttribute(underlyerAD);
                        }
                        underlyerAD.setValue(val);
                    } else if (c == CallPutAD.class) {
                        String val = field.getValueAsString();
                        CallPutAD cpAD = (CallPutAD) symbolData.getAttribute(fid);
                        if (cpAD == null) {
                            cpAD = new CallPutAD();
                            cpAD.setID(fid);
                            symbolData.putAttribute(cpAD);
                        }
                        cpAD.setValue(val);

                    } else if (c == StrikePriceAD.class) {
                        // The strike is stored as the raw double, with no multiplier applied.
                        double val = field.getValueAsFloat64();
                        StrikePriceAD spAD = (StrikePriceAD) symbolData.getAttribute(fid);
                        if (spAD == null) {
                            spAD = new StrikePriceAD();
                            spAD.setID(fid);
                            symbolData.putAttribute(spAD);
                        }
                        spAD.setValue(val);
                    } else if (c == ExpireDateAD.class) {
                        String val = field.getValueAsString();
                        ExpireDateAD edAD = (ExpireDateAD) symbolData.getAttribute(fid);
                        if (edAD == null) {
                            edAD = new ExpireDateAD();
                            edAD.setID(fid);
                            symbolData.putAttribute(edAD);
                        }
                        edAD.setValue(val);

                    } else if (c == DaysToExpireAD.class) {
                        long val = field.getValueAsInt64();
                        DaysToExpireAD dteAD = (DaysToExpireAD) symbolData.getAttribute(fid);
                        if (dteAD == null) {
                            dteAD = new DaysToExpireAD();
                            dteAD.setID(fid);
                            symbolData.putAttribute(dteAD);
                        }
                        dteAD.setValue(val);
                    } else if (c == OptionTypeAD.class) {
                        String val = field.getValueAsString();
                        OptionTypeAD otAD = (OptionTypeAD) symbolData.getAttribute(fid);
                        if (otAD == null) {
                            otAD = new OptionTypeAD();
                            otAD.setID(fid);
                            symbolData.putAttribute(otAD);
                        }
                        otAD.setValue(val);
                    }
                }

//Exchange Specific Code
                if (isUSExchange) {
                    // For US exchanges each non-null field is checked again, independently of the
                    // main lookup above; a field skipped by an earlier continue never reaches this
                    // point.
                    fieldID = exchangesUSfieldsMap.inverse().get(name);
                    c = bloombergFieldToClassMap.get(name);
                    if (fieldID != null && fieldID.intValue() != -1 && c != null) {
                        fid = fieldID;
                        processExchangeSpecificField(symbolData, multiplier, fid, field, c);
                    }
                }
            }
        }

//Derive the imbalance side and shares for equities
        if (isEquity) {
            // Runs once per message rather than once per field, because the side and shares
            // elements are needed together.
            processImbalanceFields(symbolData, flds);
        }
    }

    //Level 2 depth
    //Only the top MAX_DEPTH levels on each side are read
    public static void processLevel2Fields(SymbolData symbolData, long multiplier, Element flds) {
        // bContainsLevel2 becomes true as soon as any of the forty level names carries a value; a
        // message with none of them leaves it false and the method does nothing further.
        boolean bContainsLevel2 = false;
        boolean isRefresh = false;
        // Fresh entries on every call, so levels absent from this message stay at size 0 and are
        // dropped by isComplete.
        BloombergLevel2Entry[] buyDepth = new BloombergLevel2Entry[MAX_DEPTH];
        for (int r = 0; r < MAX_DEPTH; ++r) {
            buyDepth[r] = new BloombergLevel2Entry();
        }
        BloombergLevel2Entry[] sellDepth = new BloombergLevel2Entry[MAX_DEPTH];
        for (int r = 0; r < MAX_DEPTH; ++r) {
            sellDepth[r] = new BloombergLevel2Entry();
        }
        // Both price bases come from the message's own symbol and are reused for every portfolio
        // SymbolData updated below.
        int serverPriceBase = symbolData.getTSymInfo().getBase();
        int displayPriceBase = symbolData.getDisplayPriceBase();
        long y = System.currentTimeMillis();
        int seconds = (int) (y / 1000);

//Sizes are scaled by a custom country multiplier or the round lot size
        double lotSizeMultiple = 1.0;

        String bloombergCountryCode = symbolData.getTSymInfo().getBBGCountryCode();

        // The custom country multiplier is tried when the symbol's country code occurs anywhere in
        // the property string; getMultiplier then returns 1.0 unless a pair's code equals the
        // country exactly. Otherwise the ROUND_LOT_SIZE_REALTIME attribute (3933) applies, and
        // with neither the multiple stays 1.0. Example: round lot 100 and a BEST_BID1_SZ of 7 give
        // a size of 700.
        if (bloombergCountryCode != null && customMultipliers.length > 0 && customMultipliersString.contains(bloombergCountryCode)) {
            lotSizeMultiple = getMultiplier(bloombergCountryCode);
        } else {
            LongAD bloombergLotSize = (LongAD) symbolData.getAttribute(3933);
            if (bloombergLotSize != null) {
                lotSizeMultiple = bloombergLotSize.getIntValue();
            }
        }

        // A level is read only when its element exists and holds at least one value. Prices are
        // kept unscaled here and multiplied later in updateMMFields, while sizes are scaled now by
        // lotSizeMultiple and truncated to long. Level n goes to index n - 1.
        if (flds.hasElement(NAME_BEST_BID1)) {
            if (flds.getElement(NAME_BEST_BID1).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_BID1);
                buyDepth[0].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID1_SZ)) {
            if (flds.getElement(NAME_BEST_BID1_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_BID1_SZ) * lotSizeMultiple);
                buyDepth[0].setSize(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID2)) {
            if (flds.getElement(NAME_BEST_BID2).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_BID2);
                buyDepth[1].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID2_SZ)) {
            if (flds.getElement(NAME_BEST_BID2_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_BID2_SZ) * lotSizeMultiple);
                buyDepth[1].setSize(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID3)) {
            if (flds.getElement(NAME_BEST_BID3).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_BID3);
                buyDepth[2].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID3_SZ)) {
            if (flds.getElement(NAME_BEST_BID3_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_BID3_SZ) * lotSizeMultiple);
                buyDepth[2].setSize(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID4)) {
            if (flds.getElement(NAME_BEST_BID4).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_BID4);
                buyDepth[3].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID4_SZ)) {
            if (flds.getElement(NAME_BEST_BID4_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_BID4_SZ) * lotSizeMultiple);
                buyDepth[3].setSize(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID5)) {
            if (flds.getElement(NAME_BEST_BID5).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_BID5);
                buyDepth[4].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID5_SZ)) {
            if (flds.getElement(NAME_BEST_BID5_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_BID5_SZ) * lotSizeMultiple);
                buyDepth[4].setSize(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID6)) {
            if (flds.getElement(NAME_BEST_BID6).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_BID6);
                buyDepth[5].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID6_SZ)) {
            if (flds.getElement(NAME_BEST_BID6_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_BID6_SZ) * lotSizeMultiple);
                buyDepth[5].setSize(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID7)) {
            if (flds.getElement(NAME_BEST_BID7).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_BID7);
                buyDepth[6].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID7_SZ)) {
            if (flds.getElement(NAME_BEST_BID7_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_BID7_SZ) * lotSizeMultiple);
                buyDepth[6].setSize(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID8)) {
            if (flds.getElement(NAME_BEST_BID8).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_BID8);
                buyDepth[7].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID8_SZ)) {
            if (flds.getElement(NAME_BEST_BID8_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_BID8_SZ) * lotSizeMultiple);
                buyDepth[7].setSize(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID9)) {
            if (flds.getElement(NAME_BEST_BID9).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_BID9);
                buyDepth[8].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID9_SZ)) {
            if (flds.getElement(NAME_BEST_BID9_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_BID9_SZ) * lotSizeMultiple);
                buyDepth[8].setSize(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID10)) {
            if (flds.getElement(NAME_BEST_BID10).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_BID10);
                buyDepth[9].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_BID10_SZ)) {
            if (flds.getElement(NAME_BEST_BID10_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_BID10_SZ) * lotSizeMultiple);
                buyDepth[9].setSize(val);
                bContainsLevel2 = true;
            }
        }
        ///ASK-SIDE
        if (flds.hasElement(NAME_BEST_ASK1)) {
            // Same per-level pattern as the bid side, filling sellDepth.
            if (flds.getElement(NAME_BEST_ASK1).numValues() > 0) {

                double val = flds.getElementAsFloat64(NAME_BEST_ASK1);
                sellDepth[0].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK1_SZ)) {
            if (flds.getElement(NAME_BEST_ASK1_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_ASK1_SZ) * lotSizeMultiple);
                sellDepth[0].setSize(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK2)) {
            if (flds.getElement(NAME_BEST_ASK2).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_ASK2);
                sellDepth[1].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK2_SZ)) {
            if (flds.getElement(NAME_BEST_ASK2_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_ASK2_SZ) * lotSizeMultiple);
                sellDepth[1].setSize(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK3)) {
            if (flds.getElement(NAME_BEST_ASK3).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_ASK3);
                sellDepth[2].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK3_SZ)) {
            if (flds.getElement(NAME_BEST_ASK3_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_ASK3_SZ) * lotSizeMultiple);
                sellDepth[2].setSize(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK4)) {
            if (flds.getElement(NAME_BEST_ASK4).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_ASK4);
                sellDepth[3].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK4_SZ)) {
            if (flds.getElement(NAME_BEST_ASK4_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_ASK4_SZ) * lotSizeMultiple);
                sellDepth[3].setSize(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK5)) {
            if (flds.getElement(NAME_BEST_ASK5).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_ASK5);
                sellDepth[4].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK5_SZ)) {
            if (flds.getElement(NAME_BEST_ASK5_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_ASK5_SZ) * lotSizeMultiple);
                sellDepth[4].setSize(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK6)) {
            if (flds.getElement(NAME_BEST_ASK6).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_ASK6);
                sellDepth[5].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK6_SZ)) {
            if (flds.getElement(NAME_BEST_ASK6_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_ASK6_SZ) * lotSizeMultiple);
                sellDepth[5].setSize(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK7)) {
            if (flds.getElement(NAME_BEST_ASK7).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_ASK7);
                sellDepth[6].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK7_SZ)) {
            if (flds.getElement(NAME_BEST_ASK7_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_ASK7_SZ) * lotSizeMultiple);
                sellDepth[6].setSize(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK8)) {
            if (flds.getElement(NAME_BEST_ASK8).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_ASK8);
                sellDepth[7].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK8_SZ)) {
            if (flds.getElement(NAME_BEST_ASK8_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_ASK8_SZ) * lotSizeMultiple);
                sellDepth[7].setSize(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK9)) {
            if (flds.getElement(NAME_BEST_ASK9).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_ASK9);
                sellDepth[8].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK9_SZ)) {
            if (flds.getElement(NAME_BEST_ASK9_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_ASK9_SZ) * lotSizeMultiple);
                sellDepth[8].setSize(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK10)) {
            if (flds.getElement(NAME_BEST_ASK10).numValues() > 0) {
                double val = flds.getElementAsFloat64(NAME_BEST_ASK10);
                sellDepth[9].setPrice(val);
                bContainsLevel2 = true;
            }
        }
        if (flds.hasElement(NAME_BEST_ASK10_SZ)) {
            if (flds.getElement(NAME_BEST_ASK10_SZ).numValues() > 0) {
                long val = (long) (flds.getElementAsInt32(NAME_BEST_ASK10_SZ) * lotSizeMultiple);
                sellDepth[9].setSize(val);
                bContainsLevel2 = true;
            }
        }

        if (bContainsLevel2) {
            // The first depth message for a symbol, keyed by its BLT alternate id or else its
            // display string, adds it to the Level 2 set, logs the message and marks this update
            // as a refresh; later messages for the same key do not.
            String symbolStr = symbolData.getAlternateID("BLT");
            if (Util.isEmpty(symbolStr)) {
                symbolStr = symbolData.getDisplaySymbolString();
            }
            if (!NBloombergConnection.isLevel2SymbolSubscribed(symbolStr)) {
                NBloombergConnection.addToLevel2Symbols(symbolStr);
                NBloombergConnection.logBloombergMessage("BLOOMBERG - Market Depth Data for " + symbolStr + " received - " + flds, 2);
                isRefresh = true;
            }
            PortfolioData portfolio = UserData.getMasterUser().getCurrentServerConnection().getUserData().getPortfolio();

            // When the portfolio holds SymbolData for this TSymInfo, each one that is non-null,
            // not carrying error code 4119 and requested through Bloomberg is updated, and the
            // passed symbolData is updated only if it is among them. Only when the iterator is
            // empty is symbolData updated directly.
            Iterator<SymbolData> iterator = portfolio.getSymbolDatas(symbolData.getTSymInfo());

            if (iterator.hasNext()) {
                while (iterator.hasNext()) {
                    SymbolData sd = iterator.next();

                    if (sd != null && sd.getErrorCode() != 4119) {
                        if (sd.isRequestedThroughBloomberg()) {

                            updateMMFields(sd, serverPriceBase, displayPriceBase, seconds, buyDepth, sellDepth, multiplier, isRefresh);
                        }
                    }
                }
            } else {
                updateMMFields(symbolData, serverPriceBase, displayPriceBase, seconds, buyDepth, sellDepth, multiplier, isRefresh);
            }
        }
    }

    /**
     * When a depth collection exists, a refresh marks it completed before any entries are written,
     * and each complete level becomes one entry keyed by its side base plus level index, with the
     * price scaled and rounded here. Entries that fail isValid are dropped, and nothing is removed
     * from the collection in this method.
     */
    private static void updateMMFields(SymbolData sd, int serverPriceBase, int displayPriceBase, int seconds, BloombergLevel2Entry[] buyDepth, BloombergLevel2Entry[] sellDepth, long multiplier, boolean isRefresh) {
//Add the depth entries to the depth portfolio
        NDepthPortfolio mmPortfolio = (NDepthPortfolio) UserData.getMasterUser().getSubscriber("DepthPortfolio");
        MMCollectionData mmCollectionData = mmPortfolio.getCollectionData(sd, false);
        if (mmCollectionData != null) {
            if (isRefresh) {
                mmCollectionData.setRefreshCompleted(true, true);
            }
            for (int r = 0; r < MAX_DEPTH; ++r) {
                BloombergLevel2Entry buyEntry = buyDepth[r];
                BloombergLevel2Entry sellEntry = sellDepth[r];

                if (buyEntry.isComplete()) {
                    long aggrNum = BUY_DEPTH_STARTING_KEY + r;

                    //Since the mmmentry price is created as a long (based on multipliers), make sure to round it off after the multiplier is done. 
                    double dp = getDoubleWithMultiplier(buyEntry.getPrice(), multiplier);
                    long longPrice = (long) dp;

                    // Side 0 is passed for bids and 1 for asks, with the scaled long price and
                    // both price bases.
                    MMEntry newEntry = new MMEntry("[External]", 2048, aggrNum, 0, longPrice, serverPriceBase, displayPriceBase, buyEntry.getSize(), 0, seconds, 0, 0, 0);
                    if (newEntry.isValid()) {
                        mmCollectionData.putMMEntry(newEntry);
                    }
                }
                if (sellEntry.isComplete()) {
                    long aggrNum = SELL_DEPTH_STARTING_KEY + r;
                    //Since the mmmentry price is created as a long (based on multipliers), make sure to round it off after the multiplier is done. 
                    double dp = getDoubleWithMultiplier(sellEntry.getPrice(), multiplier);
                    long longPrice = (long) dp;

                    MMEntry newEntry = new MMEntry("[External]", 2048, aggrNum, 1, longPrice, serverPriceBase, displayPriceBase, sellEntry.getSize(), 0, seconds, 0, 0, 0);
                    if (newEntry.isValid()) {
                        mmCollectionData.putMMEntry(newEntry);
                    }
                }
            }
        } else {
            // A missing collection is logged at most three times per TSymInfo, and at most three
            // times in total for a null TSymInfo; the counters keep counting after that but
            // logging stops.
            TSymInfo symbolIdentifier = sd.getTSymInfo();

            if (symbolIdentifier != null) {
                AtomicInteger count = missingMMCollectionDataLogCounts.computeIfAbsent(symbolIdentifier, key -> new AtomicInteger());

                if (count.incrementAndGet() <= 3) {
                    NBloombergConnection.logBloombergMessage("BLOOMBERG - Could not find MMCollectionData for Symbol Data TSymInfo: " + symbolIdentifier.toString(), 1);
                }
            } else {
                if (missingMMCollectionDataNullLogCount.incrementAndGet() <= 3) {
                    NBloombergConnection.logBloombergMessage("BLOOMBERG - Could not find MMCollectionData for Symbol Data TSymInfo: null", 1);
                }
            }
        }
    }

    /**
     * computeIfAbsent creates each per-symbol counter atomically, so concurrent threads share one
     * counter for each TSymInfo key.
     */
    private static final ConcurrentMap<TSymInfo, AtomicInteger> missingMMCollectionDataLogCounts = new ConcurrentHashMap<>();
    private static final AtomicInteger missingMMCollectionDataNullLogCount = new AtomicInteger();

    private static void processExchangeSpecificField(SymbolData symbolData, long multiplier, int fid, Element field, Class c) {
        // Only PriceAD is handled; a field of any other class is ignored. The write matches the
        // PriceAD branch of processQuoteMessage, without the tick handling or the notification.
        if ((c == PriceAD.class)) {
            double val = getDoubleWithMultiplier(field.getValueAsFloat64(), multiplier);
            long longVal = (long) val;
            PriceAD priceAD = (PriceAD) symbolData.getAttribute(fid);
            if (priceAD == null) {
                priceAD = new PriceAD(fid);
                symbolData.putAttribute(priceAD);
            }
            priceAD.setValue(longVal);
        }
    }

    //Auction imbalance
    private static void processImbalanceFields(SymbolData symbolData, Element flds) {

        // Runs only when both the side and the shares elements are present. Both are read as
        // 64-bit integers and compared: 1500 against 400 gives side "B" and an imbalance of 1100
        // in attribute 233, and equal values give "N" and 0. If either element is null, attribute
        // 233 is left as it was, but side attribute 234 is still set to "N".
        if (flds.hasElement(NAME_OI_IMBALANCE_SIDE) && flds.hasElement(NAME_OI_SHARES_IMBALANCE)) {
            String imbalanceSide = "N";  //Can be "N" - None, "S" - Sell, "B" - Buy
            Element buyField = flds.getElement(NAME_OI_IMBALANCE_SIDE);
            Element sellField = flds.getElement(NAME_OI_SHARES_IMBALANCE);
            boolean bothExist = (!buyField.isNull() && !sellField.isNull());
            if (bothExist) {
                long buyVal = buyField.getValueAsInt64();
                long sellVal = sellField.getValueAsInt64();
                if (buyVal > sellVal) {
                    imbalanceSide = "B";
                } else if (sellVal > buyVal) {
                    imbalanceSide = "S";
                }
                long resultVal = Math.abs(buyVal - sellVal);

                LongAD longAD = (LongAD) symbolData.getAttribute(233);

                if (longAD == null) {
                    longAD = new LongAD(233);
                    symbolData.putAttribute(longAD);
                }
                longAD.setValue(resultVal);

            }
            StringAD strAD = (StringAD) symbolData.getAttribute(234);
            if (strAD == null) {
                strAD = new StringAD(234);
                symbolData.putAttribute(strAD);
            }
            strAD.setValue(imbalanceSide);
        }
    }

    //Determines if a symbol is a Bloomberg Symbol from its suffix, when the Bloomberg desktop feature is enabled
    public static boolean determineIfBloombergSymbol(String symbolName) {
        // Returns false whenever the desktop feature is off, whatever the name. The suffix match
        // is case-sensitive: "ABC US Equity" and "ABC US EQUITY" match, but "ABC US equity" does
        // not. symbolName must not be null.
        boolean isBloombergSymbol = false;
        if (NBloombergConnection.isFeatureUseBloombergDesktopEnabled()) {
            if (symbolName.endsWith(NBloombergSymbolDataReader.STR_EQUITY_SUFFIX)
                    || symbolName.endsWith(NBloombergSymbolDataReader.STR_INDEX_SUFFIX)
                    || symbolName.endsWith(NBloombergSymbolDataReader.STR_COMDTY_SUFFIX)
                    || symbolName.endsWith(NBloombergSymbolDataReader.STR_CURNCY_SUFFIX)
                    || symbolName.endsWith(NBloombergSymbolDataReader.STR_GOVT_SUFFIX)
                    || symbolName.endsWith(NBloombergSymbolDataReader.STR_EQUITY_UPPER)
                    || symbolName.endsWith(NBloombergSymbolDataReader.STR_INDEX_UPPER)
                    || symbolName.endsWith(NBloombergSymbolDataReader.STR_COMDTY_UPPER)
                    || symbolName.endsWith(NBloombergSymbolDataReader.STR_CURNCY_UPPER)
                    || symbolName.endsWith(NBloombergSymbolDataReader.STR_GOVT_UPPER)) {
                isBloombergSymbol = true;
            }
        }
        return isBloombergSymbol;
    }

    public static double getMultiplier(String countryCode) {
        double multiplier = 1;
        // Scans the code=value pairs in order and returns the first value whose trimmed code
        // equals countryCode exactly, with the value trimmed before parsing. With AU=10,JP=100 and
        // "JP" it returns 100.0; with no match it returns 1.0.
        for (int i = 0; i < customMultipliers.length; i++) {
            String[] mValue = customMultipliers[i].split("=");
            if (countryCode.equals(mValue[0].trim())) {
                multiplier = Double.parseDouble(mValue[1].trim());
                break;
            }
        }
        return multiplier;
    }

    protected static double getDoubleWithMultiplier(double val, long multiplier) {
        // Callers cast the result to long, so rounding first keeps a product that falls just below
        // a whole number from being truncated down by one.
        double dp = val * multiplier;
        dp = Util.strictRound(dp, 0);
        return dp;
    }
}
