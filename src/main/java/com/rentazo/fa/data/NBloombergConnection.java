/*
 * Connects to a locally running Bloomberg session and uses it to resolve symbols, fetch reference
 * and intraday tick data, and keep live market-data subscriptions for SymbolData objects. Outgoing
 * calls go through sendReferenceDataRequest, sendIntradayTickRequest, sendOptionChainRequest and
 * sendSubscribe. Each call registers a PendingRequest in a shared collection under an id that
 * doubles as the Bloomberg CorrelationID. A single reader thread pulls session events and routes
 * them by event type to the process* methods, which look the PendingRequest up by that id. A
 * successful final reference response leads to a subscription for the same symbol. Static maps
 * keep per-symbol subscribed fields, original-case strings and correlation ids across the
 * add-field, remove-field and unsubscribe calls.
 */
package com.rentazo.fa.data;

import com.bloomberglp.blpapi.CorrelationID;
import com.bloomberglp.blpapi.Datetime;
import com.bloomberglp.blpapi.DuplicateCorrelationIDException;
import com.bloomberglp.blpapi.Element;
import com.bloomberglp.blpapi.Event;
import com.bloomberglp.blpapi.Message;
import com.bloomberglp.blpapi.MessageIterator;
import com.bloomberglp.blpapi.Name;
import com.bloomberglp.blpapi.NotFoundException;
import com.bloomberglp.blpapi.Request;
import com.bloomberglp.blpapi.Service;
import com.bloomberglp.blpapi.Session;
import com.bloomberglp.blpapi.SessionOptions;
import com.bloomberglp.blpapi.Subscription;
import com.bloomberglp.blpapi.SubscriptionList;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.NRequestListener;
import com.rentazo.connection.PendingRequest;
import com.rentazo.connection.PendingRequestCollection;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.NHistoryListener;
import com.rentazo.fa.data.chart.NHistoryReturnedEvent;
import com.rentazo.fa.data.chart.barcollection.BarCollectionFactory;
import com.rentazo.fa.data.chart.bardata.BarDataFactory;
import com.rentazo.fa.data.chart.historycollection.NHistoryRequest;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.event.BloombergConnectedEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Connection state such as the session, services, reader thread and outstanding counter lives on
 * the instance. Symbol bookkeeping (pending requests, subscribed fields, MLS symbols, level II
 * symbols) is static, so it outlives any single connection object and is shared by every instance;
 * clearFieldsAndSymbols is the only shown way to empty part of it.
 */
public class NBloombergConnection
{

	/**
	 * processRequestDataMessage compares a securityError category against this value and, on a
	 * match, stops processing and returns RETURN_CODE_FAILURE, which makes processResponseMessage
	 * report error 4352 to a resolve listener instead of subscribing.
	 */
	public static final String STR_BAD_SEC = "BAD_SEC";

	// Names for elements and attributes for which there are accessors
	public static final Name NAME_SECURITY_DATA = new Name("securityData");
	public static final Name NAME_SECURITY_ERROR = new Name("securityError");
	public static final Name NAME_RESPONSE_ERROR = new Name("responseError");
	public static final Name NAME_CODE = new Name("code");
	public static final Name NAME_CATEGORY = new Name("category");
	public static final Name NAME_SUBCATEGORY = new Name("subcategory");
	public static final Name NAME_DESCRIPTION = new Name("description");
	public static final Name NAME_MESSAGE = new Name("message");
	public static final Name NAME_FIELDS = new Name("fields");
	public static final Name NAME_FIELD_DATA = new Name("fieldData");
	public static final Name NAME_SECURITIES = new Name("securities");
	public static final Name NAME_SECURITY_NAME = new Name("security");
	public static final Name NAME_EVENT_TYPES = new Name("eventTypes");
	/**
	 * The seven names from here through NAME_TICKER open every reference request built by
	 * getStandardFieldsListForRequest, in this order. processRequestDataMessage then reads each of
	 * them from fieldData, if present, to set the exchange, country, price base, symbol type and T
	 * alternate ID.
	 */
	public static final Name NAME_ID_MIC_PRIM_EXCH = new Name("ID_MIC_PRIM_EXCH");
	public static final Name NAME_COUNTRY_ISO = new Name("COUNTRY_ISO");
	public static final Name NAME_PX_DISP_FORMAT_MAX_NUM_DEC = new Name("PX_DISP_FORMAT_MAX_NUM_DEC");
	public static final Name NAME_SECURITY_TYPE = new Name("SECURITY_TYP");
	public static final Name NAME_SECURITY_TYPE_2 = new Name("SECURITY_TYP2");
	public static final Name NAME_MARKET_SECTOR_DES = new Name("MARKET_SECTOR_DES");
	public static final Name NAME_TICKER = new Name("TICKER");
	public static final Name NAME_MKTDATA_EVENT_TYPE = new Name("MKTDATA_EVENT_TYPE");
	/**
	 * Read only from live subscription messages. When present for a symbol that carries attribute
	 * 4141, its value plus log10 of the stored scale gives the price base, replacing the
	 * reference-time PX_DISP_FORMAT_MAX_NUM_DEC value.
	 */
	public static final Name NAME_PX_DISP_FORMAT_MAX_NUM_DEC_RT = new Name("PX_DISPLAY_FMT_MAX_#_DECIMALS_RT");
	public static final Name NAME_LAST_PRICE = new Name("LAST_PRICE");
	public static final Name NAME_ADJUSTED_PREV_LAST_PRICE = new Name("ADJUSTED_PREV_LAST_PRICE");
	public static final Name NAME_LAST_ALL_SESSIONS = new Name("LAST_ALL_SESSIONS");
	/**
	 * Present together with PX_DISP_FORMAT_MAX_NUM_DEC in a reference response, it switches
	 * processRequestDataMessage to the scaled price-base path and is stored in attribute 4141 for
	 * later subscription messages.
	 */
	public static final Name NAME_SCALING_FACTOR_REALTIME = new Name("SCALING_FACTOR_REALTIME");
	public static final Name NAME_ELEC_SESS_SCALING_FACTOR_RT = new Name("ELEC_SESS_PX_SCALING_FACTR_RT");
	public static final Name NAME_BB_TO_EXCH_SCALING_FACTOR_RT = new Name("BB_TO_EXCH_PX_SCALING_FACTOR_RT");
	/**
	 * A boolean in subscription data; true writes STR_DELAYED_STREAM and false writes
	 * STR_RT_STREAM into attribute 4151 of the symbol.
	 */
	public static final Name NAME_DELAYED_STREAM = new Name("IS_DELAYED_STREAM");
	public static final Name NAME_PRIOR_CLOSE_ASK = new Name("PRIOR_CLOSE_ASK");
	public static final Name NAME_PRIOR_CLOSE_BID = new Name("PRIOR_CLOSE_BID");

	// order imbalance fields
	public static final Name NAME_OI_IMBALANCE_SIDE = new Name("ORDER_IMB_BUY_VOLUME");
	public static final Name NAME_OI_SHARES_IMBALANCE = new Name("ORDER_IMB_SELL_VOLUME");
	public static final Name NAME_OI_SHARES_PAIRED = new Name("PAIRED_VOLUME_AT_REFERENCE_PX_RT");
	public static final Name NAME_OI_NEAR_IND_PRICE = new Name("INDICATIVE_NEAR");

	// Values for various element and attribute
	public static final String STR_LIMIT = "LIMIT";
	public static final String STR_DELAYED_STREAM = "External (Delayed)";
	public static final String STR_RT_STREAM = "External";

	// Intraday Tick Names
	public static final Name NAME_TICK_DATA = new Name("tickData");
	public static final Name NAME_TICK_TIME = new Name("time");
	public static final Name NAME_TICK_TYPE = new Name("type");
	public static final Name NAME_TICK_VALUE = new Name("value");
	public static final Name NAME_TICK_SIZE = new Name("size");
	public static final Name NAME_TICK_START_TIME = new Name("startDateTime");
	public static final Name NAME_TICK_END_TIME = new Name("endDateTime");

	/**
	 * These strings are both turned into Name objects for the tick request's eventTypes and used
	 * as case labels in processTickRequestDataMessage, so they must stay compile-time constants
	 * for that switch to compile.
	 */
	public static final String STR_TICK_TYPE_TRADE = "TRADE";
	public static final String STR_TICK_TYPE_BID = "BID";
	public static final String STR_TICK_TYPE_ASK = "ASK";
	public static final String STR_TICK_TYPE_BID_BEST = "BID_BEST";
	public static final String STR_TICK_TYPE_ASK_BEST = "ASK_BEST";
	public static final String STR_TICK_TYPE_BEST_BID = "BEST_BID";
	public static final String STR_TICK_TYPE_BEST_ASK = "BEST_ASK";

	// Options Names
	public static final Name NAME_OPTION_CHAIN = new Name("OPT_CHAIN_EXPIRE_DT");
	/**
	 * Of the option names, sendOptionChainRequest asks for NAME_FULL_CHAIN together with the
	 * market sector and MIC exchange fields.
	 */
	public static final Name NAME_FUTURE_CHAIN = new Name("FUT_CHAIN");
	public static final Name NAME_FULL_CHAIN = new Name("CHAIN_FULL");
	public static final Name NAME_EXPIRATION_DATE = new Name("Expiration");
	public static final Name NAME_STRIKE_PRICE = new Name("Strike");
	public static final Name NAME_CONTRACT_SIZE = new Name("Contract Size");
	public static final Name NAME_CALL_TICKER = new Name("Call Ticker");
	public static final Name NAME_PUT_TICKER = new Name("Put Ticker");
	public static final Name NAME_EXERCISE_TYPE = new Name("Exercise Type");
	public static final Name NAME_PERIODICITY = new Name("Periodicity");

	// level II field names
	public static final Name NAME_BEST_BID1 = new Name("BEST_BID1");
	public static final Name NAME_BEST_BID2 = new Name("BEST_BID2");
	public static final Name NAME_BEST_BID3 = new Name("BEST_BID3");
	public static final Name NAME_BEST_BID4 = new Name("BEST_BID4");
	public static final Name NAME_BEST_BID5 = new Name("BEST_BID5");
	public static final Name NAME_BEST_BID6 = new Name("BEST_BID6");
	public static final Name NAME_BEST_BID7 = new Name("BEST_BID7");
	public static final Name NAME_BEST_BID8 = new Name("BEST_BID8");
	public static final Name NAME_BEST_BID9 = new Name("BEST_BID9");
	public static final Name NAME_BEST_BID10 = new Name("BEST_BID10");
	public static final Name NAME_BEST_BID1_SZ = new Name("BEST_BID1_SZ");
	public static final Name NAME_BEST_BID2_SZ = new Name("BEST_BID2_SZ");
	public static final Name NAME_BEST_BID3_SZ = new Name("BEST_BID3_SZ");
	public static final Name NAME_BEST_BID4_SZ = new Name("BEST_BID4_SZ");
	public static final Name NAME_BEST_BID5_SZ = new Name("BEST_BID5_SZ");
	public static final Name NAME_BEST_BID6_SZ = new Name("BEST_BID6_SZ");
	public static final Name NAME_BEST_BID7_SZ = new Name("BEST_BID7_SZ");
	public static final Name NAME_BEST_BID8_SZ = new Name("BEST_BID8_SZ");
	public static final Name NAME_BEST_BID9_SZ = new Name("BEST_BID9_SZ");
	public static final Name NAME_BEST_BID10_SZ = new Name("BEST_BID10_SZ");

	public static final Name NAME_BEST_ASK1 = new Name("BEST_ASK1");
	public static final Name NAME_BEST_ASK2 = new Name("BEST_ASK2");
	public static final Name NAME_BEST_ASK3 = new Name("BEST_ASK3");
	public static final Name NAME_BEST_ASK4 = new Name("BEST_ASK4");
	public static final Name NAME_BEST_ASK5 = new Name("BEST_ASK5");
	public static final Name NAME_BEST_ASK6 = new Name("BEST_ASK6");
	public static final Name NAME_BEST_ASK7 = new Name("BEST_ASK7");
	public static final Name NAME_BEST_ASK8 = new Name("BEST_ASK8");
	public static final Name NAME_BEST_ASK9 = new Name("BEST_ASK9");
	public static final Name NAME_BEST_ASK10 = new Name("BEST_ASK10");
	public static final Name NAME_BEST_ASK1_SZ = new Name("BEST_ASK1_SZ");
	public static final Name NAME_BEST_ASK2_SZ = new Name("BEST_ASK2_SZ");
	public static final Name NAME_BEST_ASK3_SZ = new Name("BEST_ASK3_SZ");
	public static final Name NAME_BEST_ASK4_SZ = new Name("BEST_ASK4_SZ");
	public static final Name NAME_BEST_ASK5_SZ = new Name("BEST_ASK5_SZ");
	public static final Name NAME_BEST_ASK6_SZ = new Name("BEST_ASK6_SZ");
	public static final Name NAME_BEST_ASK7_SZ = new Name("BEST_ASK7_SZ");
	public static final Name NAME_BEST_ASK8_SZ = new Name("BEST_ASK8_SZ");
	public static final Name NAME_BEST_ASK9_SZ = new Name("BEST_ASK9_SZ");
	public static final Name NAME_BEST_ASK10_SZ = new Name("BEST_ASK10_SZ");

	// Return code constants
	public static int RETURN_CODE_SUCCESS = 0;
	public static int RETURN_CODE_FAILURE = -1;

	/**
	 * Filled once in the static block with the seven tick types; sendIntradayTickRequest appends
	 * each of them, in list order, to every tick request.
	 */
	static ArrayList<Name> eventTypes;

	/**
	 * Set by establishSession, then the three services are filled by openServices only after the
	 * reader thread sees SessionStarted. Requests made before that point run against null
	 * services.
	 */
	private Session session;
	private Service mktDataService;
	private Service refDataService;
	private Service apiFieldsService;

	/**
	 * isConnected turns true on SessionStarted and false on any other session status except
	 * SessionConnectionUp. getFullyQualifiedBloombergSymbol returns input unchanged while it is
	 * false. The two reconnect flags are carried into BloombergConnectedEvent and then reset.
	 */
	private boolean isConnected = false;
	private boolean isReconnecting = false;
	private boolean isReconnectByUser = false;
	private BloombergReadResponseThread readResponseThread = null;
	/**
	 * Keyed by request id. Every request id here is also the long value of the CorrelationID sent
	 * to Bloomberg, which is how each incoming message finds its PendingRequest again.
	 */
	protected static PendingRequestCollection pendingRequestCollection = new PendingRequestCollection();
	/**
	 * When true, each subscription data message logs the pending request's timing string at level
	 * 4.
	 */
	private boolean logResponseTime = false; // log response times on all requests

	/**
	 * Both stay null until their accessor first runs and then cache the answer for the life of the
	 * process.
	 */
	private static Boolean useBloombergDesktop;
	private static Boolean isBloombergOptionsMDEnabled;

	/**
	 * Counts requests sent but not yet answered with a final RESPONSE. Sends check it against
	 * maximumOutstandingRequests and queue the request instead once it is reached.
	 */
	private AtomicInteger outstandingRequests = new AtomicInteger(0);
    /**
     * Read from the BBGQueueIncrease system property, defaulting to 1. A value of 2, for example,
     * raises the local limit to 1024 here and makes establishSession set the session to 2048
     * pending requests and a 20000-event queue.
     */
    private final int queueIncreaseCoefficient = Integer.parseInt(System.getProperty("BBGQueueIncrease", "1"));
    private int maximumOutstandingRequests = 512 * queueIncreaseCoefficient;
    /**
     * Holds requests held back by the outstanding limit, oldest first. Every add and every drain
     * in processRequestQueue happens inside a synchronized block on this list.
     */
    private volatile ArrayList<BloombergRequest> requestQueue = new ArrayList<BloombergRequest>(50);

	/**
	 * Maps an upper-cased symbol string to the spelling it was first stored with, so later lookups
	 * in any case send Bloomberg the stored spelling. For example, after storing "Abc US Equity",
	 * a lookup of "ABC US EQUITY" returns "Abc US Equity".
	 */
	private static HashMap<String, String> caseSensitiveOriginalSymbol = new HashMap<String, String>();
	/**
	 * Upper-cased symbol string to the full field list now subscribed for it. The add-field and
	 * remove-field methods build the complete new list from this, and it is updated only after a
	 * resubscribe call returns without an exception.
	 */
	private static HashMap<String, ArrayList<Name>> subscribedFields = new HashMap<String, ArrayList<Name>>();
	/**
	 * The CorrelationID first used to subscribe each original-case symbol string. Resubscribes
	 * reuse it so Bloomberg ties the new field list to the same subscription; they fall back to
	 * the pending request id only when no entry exists.
	 */
	private static HashMap<String, CorrelationID> correlationIDs = new HashMap<String, CorrelationID>();

	/**
	 * Symbols requested through resolveAndSubscribeMLSSymbol, keyed by the string that method
	 * received. sendReferenceDataRequest reads this map instead of the portfolio when
	 * requestedFromHTML is true.
	 */
	private static ConcurrentHashMap<String, SymbolData> mlsSymbols = new ConcurrentHashMap<String, SymbolData>();

	/**
	 * Plain string list with no synchronization. Entries are added by addToLevel2Symbols, and
	 * removed when a subscription or level II add is sent for the same string.
	 */
	private static ArrayList<String> subscribedLevel2Symbols = new ArrayList<String>();
	/**
	 * Symbols that have already produced one response error. Only the first error per symbol is
	 * posted at severity 30 and may carry the subscription-limit wording; later ones use severity
	 * 10.
	 */
	private static ArrayList<String> symbolsReachedLimit = new ArrayList<String>();

	protected static Map<String, String> countryCodeMap = new HashMap<>();

    /**
     * BBGLimit caps how many reference requests resolveAndSubscribe and
     * resolveAndSubscribeMLSSymbol start within BBGStartupTimeout seconds after the layout load
     * time; the default of -1 turns the cap off.
     */
    private final int startupSubscriptionLimit = Integer.parseInt(System.getProperty("BBGLimit", "-1"));
    private final int startupTimeout = Integer.parseInt(System.getProperty("BBGStartupTimeout", "60"));
    /**
     * When true, level II add and remove calls and SUMMARY handling build the symbol with the
     * primary-market replacement done in buildBloombergSymbolString.
     */
    private final boolean changeBBGPrimaryMarket = Boolean.parseBoolean(System.getProperty("BBGChangePrimaryMarket", "true"));
    /**
     * Messages are printed only when their level is at or below this; with the default of 1, level
     * 2 to 4 detail such as field values and subscription data is dropped.
     */
    private static final int responseLogLevel = Integer.parseInt(System.getProperty("BBGLogLevel", "1"));
    /**
     * Comma-separated "exchange=code" pairs from BBGYellowCodeOverrides, such as "13=XX". An empty
     * property yields a single empty entry that never matches an exchange.
     */
    private static final String[] yellowCodeOverrides = System.getProperty("BBGYellowCodeOverrides", "").split(",");
    /**
     * Passed to NBloombergSymbolDataReader.getPriceBase on every price-base decision and shown in
     * the PRICE_BASE log lines as its source.
     */
    private final boolean useRentazoPriceBase = Boolean.parseBoolean(System.getProperty("UseRentazoPricebase", "false"));

	/**
	 * Counts reference requests started inside the startup window; resetSubscriptionLimitCounter
	 * sets it back to zero.
	 */
	private AtomicInteger startupSubscriptionCount = new AtomicInteger(0);

	/**
	 * Field ID lists filled in the static block and read only by isBloombergField.
	 */
	private static List<Integer> derivedFieldsList = new ArrayList<Integer>();
	private static List<Integer> allowedToExportFieldsList = new ArrayList<Integer>();
	private static List<Integer> allowedToExportOEDuplicateFields = new ArrayList<Integer>();

	/**
	 * Exchange ints treated as US: symbols on them get the extra US field set, and
	 * LAST_ALL_SESSIONS is stored only for them.
	 */
	protected static List<Integer> exchangeUSList = new ArrayList<Integer>();

	/**
	 * Shape classes from getSimpleBBGType that tell getFullyQualifiedBloombergSymbol which tokens
	 * to pick out of a symbol string.
	 */
	public enum BBGSymbolTypeEnum
	{
		NON_OPTION_EQUITY,
		NON_OPTION_OTHER,
		IRREGULAR,
		OPRA_OPTION,
		OTHER_OPTION
	}

	/**
	 * Compared against the upper-cased last token of a symbol, so "Equity", "equity" and "EQUITY"
	 * all match.
	 */
	private static final List<String> BLOOMBERG_STANDARD_SUFFIXES = new ArrayList<String>(Arrays.asList(new String[] { "EQUITY", "COMDTY", "INDEX", "CURNCY" }));

	static
	{
		eventTypes = new ArrayList<Name>();
		eventTypes.add(new Name(STR_TICK_TYPE_TRADE));
		eventTypes.add(new Name(STR_TICK_TYPE_BID));
		eventTypes.add(new Name(STR_TICK_TYPE_ASK));
		eventTypes.add(new Name(STR_TICK_TYPE_BID_BEST));
		eventTypes.add(new Name(STR_TICK_TYPE_ASK_BEST));
		eventTypes.add(new Name(STR_TICK_TYPE_BEST_BID));
		eventTypes.add(new Name(STR_TICK_TYPE_BEST_ASK));

		// map to get ISO 2-character country code when country code is a 2-character Bloomberg Exch code
		// initly only add 2-character Exch codes that don't match ISO country code
		// add others if needed
		countryCodeMap.put("GR", "DE");
		countryCodeMap.put("LN", "GB");
		countryCodeMap.put("DX", "GB");
		countryCodeMap.put("DC", "DK");
		countryCodeMap.put("PL", "PT");
		countryCodeMap.put("SM", "ES");
		countryCodeMap.put("IM", "IT");
		countryCodeMap.put("CN", "CA");
		countryCodeMap.put("AV", "AT");
		countryCodeMap.put("TB", "TH");
		countryCodeMap.put("NA", "NL");
		countryCodeMap.put("BB", "BE");
		countryCodeMap.put("BZ", "BR");
		countryCodeMap.put("HB", "HU");
		countryCodeMap.put("ID", "IE");
		countryCodeMap.put("FH", "FI");
		countryCodeMap.put("TI", "TR");
		countryCodeMap.put("IJ", "ID");
		countryCodeMap.put("MM", "MX");
		countryCodeMap.put("SJ", "SA");
		countryCodeMap.put("KS", "KR");
		countryCodeMap.put("FP", "FR");
		countryCodeMap.put("PM", "PH");
		countryCodeMap.put("SP", "SG");
		countryCodeMap.put("SS", "SE");
		countryCodeMap.put("SW", "CH");
		countryCodeMap.put("PW", "PL");
		countryCodeMap.put("MA", "MY");
		countryCodeMap.put("CP", "CZ");

		// A field ID listed here makes isBloombergField return true even without an entry in any
		// NBloombergSymbolDataReader map, unless one of the two exclusion lists below matches it
		// first.
		derivedFieldsList.add(61732);
		derivedFieldsList.add(64788);
		derivedFieldsList.add(65086);
		derivedFieldsList.add(65480);
		derivedFieldsList.add(65037);
		derivedFieldsList.add(65499);
		derivedFieldsList.add(65500);
		derivedFieldsList.add(65501);
		derivedFieldsList.add(65423);
		derivedFieldsList.add(65085);
		derivedFieldsList.add(65479);
		derivedFieldsList.add(65090);
		derivedFieldsList.add(65425);
		derivedFieldsList.add(65040);
		derivedFieldsList.add(65424);
		derivedFieldsList.add(65084);
		derivedFieldsList.add(65507);
		derivedFieldsList.add(65508);
		derivedFieldsList.add(65509);
		derivedFieldsList.add(65481);
		derivedFieldsList.add(65087);
		derivedFieldsList.add(65057);
		derivedFieldsList.add(64791);
		derivedFieldsList.add(65413);
		derivedFieldsList.add(65254);
		derivedFieldsList.add(61771);
		derivedFieldsList.add(65174);
		derivedFieldsList.add(48907);
		derivedFieldsList.add(65438);
		derivedFieldsList.add(65451);
		derivedFieldsList.add(65465);
		derivedFieldsList.add(65299);
		derivedFieldsList.add(1208);
		derivedFieldsList.add(65321);
		derivedFieldsList.add(65169);
		derivedFieldsList.add(1352);
		derivedFieldsList.add(1353);
		derivedFieldsList.add(1354);
		derivedFieldsList.add(1355);
		derivedFieldsList.add(65170);
		derivedFieldsList.add(65393);
		derivedFieldsList.add(65394);
		derivedFieldsList.add(65320);
		derivedFieldsList.add(65307);
		derivedFieldsList.add(1206);
		derivedFieldsList.add(1207);
		derivedFieldsList.add(1209);
		derivedFieldsList.add(65061);
		derivedFieldsList.add(65062);
		derivedFieldsList.add(65313);
		derivedFieldsList.add(65067);
		derivedFieldsList.add(65068);
		derivedFieldsList.add(65076);
		derivedFieldsList.add(65374);
		derivedFieldsList.add(65074);
		derivedFieldsList.add(65367);
		derivedFieldsList.add(65069);
		derivedFieldsList.add(65370);
		derivedFieldsList.add(65070);
		derivedFieldsList.add(65071);
		derivedFieldsList.add(65072);
		derivedFieldsList.add(65073);
		derivedFieldsList.add(65075);
		derivedFieldsList.add(65372);
		derivedFieldsList.add(65373);
		derivedFieldsList.add(65371);
		derivedFieldsList.add(65368);
		derivedFieldsList.add(65308);
		derivedFieldsList.add(65297);
		derivedFieldsList.add(65317);
		derivedFieldsList.add(65064);
		derivedFieldsList.add(65397);
		derivedFieldsList.add(65398);
		derivedFieldsList.add(65399);
		derivedFieldsList.add(65436);
		derivedFieldsList.add(65437);
		derivedFieldsList.add(65452);
		derivedFieldsList.add(65408);
		derivedFieldsList.add(65409);
		derivedFieldsList.add(65410);
		derivedFieldsList.add(65439);
		derivedFieldsList.add(65453);
		derivedFieldsList.add(65381);
		derivedFieldsList.add(65306);
		derivedFieldsList.add(24615);
		derivedFieldsList.add(65193);
		derivedFieldsList.add(24596);
		derivedFieldsList.add(24602);
		derivedFieldsList.add(24598);
		derivedFieldsList.add(24597);
		derivedFieldsList.add(3851);
		derivedFieldsList.add(3887);
		derivedFieldsList.add(3846);
		derivedFieldsList.add(3892);
		derivedFieldsList.add(3890);
		derivedFieldsList.add(3891);
		derivedFieldsList.add(3870);
		derivedFieldsList.add(3871);
		derivedFieldsList.add(3877);
		derivedFieldsList.add(3880);
		derivedFieldsList.add(3872);
		derivedFieldsList.add(3874);
		derivedFieldsList.add(3876);
		derivedFieldsList.add(45172);
		derivedFieldsList.add(45258);
		derivedFieldsList.add(46860);
		derivedFieldsList.add(48907);
		derivedFieldsList.add(45091);
		derivedFieldsList.add(45090);
		derivedFieldsList.add(45175);
		derivedFieldsList.add(45176);
		derivedFieldsList.add(45174);
		derivedFieldsList.add(48901);
		derivedFieldsList.add(45167);
		derivedFieldsList.add(45160);
		derivedFieldsList.add(45164);
		derivedFieldsList.add(48914);
		derivedFieldsList.add(45177);
		derivedFieldsList.add(63068);
		derivedFieldsList.add(48903);
		derivedFieldsList.add(48994);
		derivedFieldsList.add(48912);
		derivedFieldsList.add(57095);
		derivedFieldsList.add(57096);

		// IDs listed here make isBloombergField return false whatever the other lists say.
		allowedToExportFieldsList.add(3852);
		allowedToExportFieldsList.add(136);
		allowedToExportFieldsList.add(3906);
		allowedToExportFieldsList.add(3893);
		allowedToExportFieldsList.add(3903);
		allowedToExportFieldsList.add(3894);
		allowedToExportFieldsList.add(3886);
		allowedToExportFieldsList.add(3885);
		allowedToExportFieldsList.add(3904);

		// Excluded only when isBloombergField is called with isOEField set to true.
		allowedToExportOEDuplicateFields.add(104);
		allowedToExportOEDuplicateFields.add(112);
		allowedToExportOEDuplicateFields.add(110);

		exchangeUSList.add(13);
		exchangeUSList.add(14);
		exchangeUSList.add(15);
	}

	/**
	 * Returns true when master-user feature 84 is on or the alwaysFailoverToBloomberg system
	 * property is "true". The answer is cached on the first call, so later changes to either
	 * source go unseen.
	 */
	public static boolean isFeatureUseBloombergDesktopEnabled()
	{
		if (useBloombergDesktop == null)
		{
			useBloombergDesktop = false;
			if (UserData.getMasterUser().isFeatureEnabled(84))
			{
				useBloombergDesktop = true;
			}
			Boolean alwaysFailoverToBloomberg = Boolean.getBoolean("alwaysFailoverToBloomberg");
			if (alwaysFailoverToBloomberg != null && alwaysFailoverToBloomberg)
			{
				useBloombergDesktop = true;
			}
		}
		return useBloombergDesktop;
	}

	/**
	 * Cached the same way from master-user feature 141. resolveAndSubscribe refuses option symbols
	 * while it is false.
	 */
	public static boolean isBloombergOptionsMDEnabled()
	{
		if (isBloombergOptionsMDEnabled == null)
		{
			isBloombergOptionsMDEnabled = false;
			if (UserData.getMasterUser().isFeatureEnabled(141))
			{
				isBloombergOptionsMDEnabled = true;
			}
		}
		return isBloombergOptionsMDEnabled;
	}

	/**
	 * The string must be the same spelling used for the Bloomberg subscription, since membership
	 * is an exact, case-sensitive list match.
	 */
	public static void addToLevel2Symbols(String symbolStr)
	{
		// orig symbolStr same as original subcription string for Bloomberg
		if (!subscribedLevel2Symbols.contains(symbolStr))
		{
			subscribedLevel2Symbols.add(symbolStr);
		}
	}

	public static boolean isLevel2SymbolSubscribed(String symbolStr)
	{
		// orig symbolStr same as original subscription string for Bloomberg
		return subscribedLevel2Symbols.contains(symbolStr);
	}

	public static boolean isBloombergField(int fieldID)
	{
		return isBloombergField(fieldID, false);
	}

	/**
	 * Checks the exclusions first, in order: the OE-duplicate list, only when isOEField is true,
	 * then the export list. Only then does membership in any of the three reader maps or the
	 * derived list give true.
	 */
	public static boolean isBloombergField(int fieldID, boolean isOEField)
	{
		// this method should be only used for fields which has BBG support
		if (isOEField && allowedToExportOEDuplicateFields.contains(fieldID))
		{
			return false;
		}
		if (allowedToExportFieldsList.contains(fieldID))
		{
			return false;
		}
		return (NBloombergSymbolDataReader.referencefieldsMap.containsKey(fieldID) || NBloombergSymbolDataReader.subscriptionfieldsMap.containsKey(fieldID) || NBloombergSymbolDataReader.exchangesUSfieldsMap.containsKey(fieldID) || derivedFieldsList.contains(fieldID));
	}

	/**
	 * Does nothing unless the desktop feature is enabled, leaving session null and isConnected
	 * false. Otherwise it launches the communication process and opens the session; the connection
	 * result arrives later on the reader thread.
	 */
	public NBloombergConnection(boolean isReconnecting, boolean isReconnectByUser)
	{
		if (isFeatureUseBloombergDesktopEnabled())
		{
			this.isReconnecting = isReconnecting;
			this.isReconnectByUser = isReconnectByUser;
			startBBCommProcess();
			// On a first connection the constructor waits half a second between launching the
			// communication process and opening the session; reconnects skip the wait. An
			// interrupt ends the wait early and restores the thread's interrupt flag.
			if (!isReconnecting)
			{
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException ex)
				{
					Thread.currentThread().interrupt();
				}
			}
			establishSession();
		}
	}

	public boolean isConnected()
	{
		return isConnected;
	}

	/**
	 * flushAndStop only sets a flag, so the reader thread exits after its current nextEvent call
	 * returns. Any exception from stopping is printed and swallowed.
	 */
	public void cleanup()
	{
		try
		{
			if (readResponseThread != null)
			{
				readResponseThread.flushAndStop();
			}

			if (session != null)
			{
				session.stop();
			}
		}
		catch (Exception e)
		{
			StringOut.printException(e);
		}
	}

	/**
	 * Empties the static subscribed-field and level II lists but leaves
	 * caseSensitiveOriginalSymbol, correlationIDs and mlsSymbols untouched.
	 */
	public void clearFieldsAndSymbols()
	{
		subscribedFields.clear();
		subscribedLevel2Symbols.clear();
	}

	/**
	 * Uses the local default host and port, and disallows multiple correlators per message, so
	 * each message carries a single CorrelationID that processing can cast to a request id.
	 * startAsync returns at once; success or failure comes back as a SESSION_STATUS event to the
	 * reader thread started at the end.
	 */
	public void establishSession()
	{
		logBloombergMessage("Attempting to connect to bloomberg session", 1);
		SessionOptions opt = new SessionOptions();
		opt.setServerHost("127.0.0.1");
		opt.setServerPort(8194);
		opt.setAllowMultipleCorrelatorsPerMsg(false);

        // With the default coefficient of 1 the session keeps the library's own pending-request
        // and queue limits.
        if (queueIncreaseCoefficient > 1)
        {
            opt.setMaxPendingRequests(1024 * queueIncreaseCoefficient);
            opt.setMaxEventQueueSize(10000 * queueIncreaseCoefficient);
            logBloombergMessage("Changed Rentazo Outstanding Requests to " + maximumOutstandingRequests + " and Bloomberg Pending Requests to " + opt.getMaxPendingRequests(), 1);
        }

		session = new Session(opt);

		try
		{
			session.startAsync();

			String systemMessage = "Attempting to connect to Bloomberg Desktop";
			ServerMessageEvent serverEvent = new ServerMessageEvent(this, 8, 74, 30, systemMessage);
			EventRegistry.postEvent("ServerMessage", serverEvent);

		}
		catch (IOException e)
		{
			logBloombergMessage(e.toString(), 1);
			isConnected = false;
		}

		// A new reader thread is started even when startAsync threw, and it reads from the same
		// session object.
		readResponseThread = new BloombergReadResponseThread();
		readResponseThread.start();
	}

	/**
	 * Posts a status message before and after launching the process. The success message means
	 * only that exec did not throw an IOException; whether the process keeps running is not
	 * checked.
	 */
	public void startBBCommProcess()
	{
		try
		{
			String systemMessage = "Attempting to start Bloomberg Communication Server";
			ServerMessageEvent serverEvent = new ServerMessageEvent(this, 8, 74, 30, systemMessage);
			EventRegistry.postEvent("ServerMessage", serverEvent);
			Runtime.getRuntime().exec("bbcomm.exe");
			serverEvent = null;
			systemMessage = "Successfully started Bloomberg Communication Server";
			serverEvent = new ServerMessageEvent(this, 8, 74, 30, systemMessage);
			EventRegistry.postEvent("ServerMessage", serverEvent);
		}
		catch (IOException e)
		{
			logBloombergMessage(e.getMessage(), 1);
			String systemMessage = "Failed to start Bloomberg Communication Server";
			ServerMessageEvent serverEvent = new ServerMessageEvent(this, 8, 74, 30, systemMessage);
			EventRegistry.postEvent("ServerMessage", serverEvent);
		}
	}

	/**
	 * Runs on the reader thread right after SessionStarted. Each openService call waits for its
	 * result, and the service is fetched even when opening reported failure. An interrupt leaves
	 * the remaining services unset.
	 */
	private void openServices()
	{
		try
		{
			if (!session.openService("//blp/apiflds"))
			{
				logBloombergMessage("Failed to open api fields data service", 1);
			}
			apiFieldsService = session.getService("//blp/apiflds");

			if (!session.openService("//blp/refdata"))
			{
				logBloombergMessage("Failed to open reference data service", 1);
			}
			refDataService = session.getService("//blp/refdata");

			if (!session.openService("//blp/mktdata"))
			{
				logBloombergMessage("Failed to open market data service", 1);
			}
			mktDataService = session.getService("//blp/mktdata");
		}
		catch (InterruptedException e)
		{
			logBloombergMessage(e.toString(), 1);
			Thread.currentThread().interrupt();
		}
		catch (IOException e)
		{
			logBloombergMessage(e.toString(), 1);
		}

	}

	/**
	 * Called from sendResubscribeAddFields when the session throws an IllegalStateException
	 * mentioning "Session". It stops the old thread and session, marks the attempt as not user
	 * driven, and opens a fresh session on this same object.
	 */
	private void reconnectLocally()
	{
		if (session != null)
		{
			cleanup();
		}
		isReconnecting = true;
		isReconnectByUser = false;
		startBBCommProcess();
		establishSession();
	}

	/**
	 * Entry point used when a symbol fails over to Bloomberg. It finds the SymbolData, applies the
	 * guard checks below, and sends one reference data request; the subscription follows later
	 * from processResponseMessage once that request succeeds.
	 */
	public void resolveAndSubscribe(PendingRequest pendingRequest)
	{
		String subscribeStr = pendingRequest.findOriginalSymbolString();
		String symbolOnlyStr = pendingRequest.findSymbolString();
		logBloombergMessage("BLOOMBERG - Failing over to Bloomberg Desktop to resolve and subscribe to " + subscribeStr, 1);
		SymbolData symbolData = null;
		// Caller data holds a SymbologyInfo for portfolio symbols. When it is absent, the symbol
		// is taken from the request itself and its own SymbologyInfo is used, and both must be
		// found to continue.
		SymbologyInfo si = (SymbologyInfo) pendingRequest.getCallerData();
		if (si == null)
		{
			// MLS symbols are not in portfolio yet
			// get prestored MLS symbol
			symbolData = pendingRequest.getRequestedIdentifier();
			if (symbolData != null)
			{
				si = symbolData.getSymbologyInfo();
			}
		}
		else
		{
			symbolData = ((UserDataImpl) UserData.getMasterUser()).getPortfolio().getSymbol(si);
		}
		if (si == null || symbolData == null)
		{
			return;
		}
		// A pending request with message 2634 sends nothing to Bloomberg and only marks the
		// symbol's request as complete.
		if (pendingRequest.getMessage() == 2634)
		{
			symbolData.setRequestComplete(true);
			return;
		}
		if (symbolData.isAnyOption() && !isBloombergOptionsMDEnabled())
		{
			logBloombergMessage("BLOOMBERG - Market Data for Option Symbols is not enabled " + symbolData.getDisplaySymbolString(), 1);
			symbolData.setRequestComplete(true);
			return;
		}
		// A symbol already sent to Bloomberg returns here, so repeated failovers for the same
		// symbol produce a single reference request.
		if (symbolData.isRequestedThroughBloomberg())
		{
			return;
		}
		String symbolStrForBloombergCall = buildBloombergSymbolString(symbolData, "T", symbolOnlyStr);
		ArrayList<Name> requestFields = getStandardFieldsListForRequest(symbolData);
		if (symbolStrForBloombergCall != null && requestFields != null)
		{
            // For example, with BBGLimit=100 and the default 60-second window, the 101st request
            // within 60 seconds of layout load returns without sending anything. Requests after
            // the window are neither blocked nor counted, and with no layout load time the cap
            // does not apply.
            if (startupSubscriptionLimit > -1)
            {
                Date layoutLoadTime = UserData.getMasterUser().getLayoutLoadTime();
                if (layoutLoadTime != null)
                {
                    Date currentTime = new Date();
                    long diff = (currentTime.getTime() - layoutLoadTime.getTime()) / 1000;
                    if (diff < startupTimeout) {
                        if (startupSubscriptionLimit <= startupSubscriptionCount.get()) {
                            return;
                        }
                        startupSubscriptionCount.incrementAndGet();
                    }
                }
            }
			sendReferenceDataRequest(symbolStrForBloombergCall, requestFields, si, pendingRequest.getListener());
		}
	}

	/**
	 * Adds fields to an existing Bloomberg subscription: attribute IDs found in the subscription
	 * map, plus the US map for US exchanges, go into a live resubscribe. IDs in the reference map
	 * go into a one-off reference request. Nothing is sent if no pending request refers to this
	 * exact SymbolData object.
	 */
	public void subscribeFields(SymbolData symbolData, List<Integer> attributesToSubscribe)
	{
		int pendingRequestID = -1;
		SymbologyInfo si = symbolData.getSymbologyInfo();
		String symbolOnlyStr = si.getSymbologySymbolString();
		String symbologyType = si.getIdType();
		String symbolStrForBloombergCall = buildBloombergSymbolString(symbolData, symbologyType, symbolOnlyStr);
		String originalBBGStr = symbolData.getAlternateID("BLT");
		if (Util.isEmpty(originalBBGStr))
		{
			originalBBGStr = symbolData.getDisplaySymbolString();
		}
		logBloombergMessage("BLOOMBERG - Attempting to subscribe to fields for " + symbolStrForBloombergCall, 2);
		// find the pendingRequest for this symbolData
		Enumeration<PendingRequest> e = pendingRequestCollection.elements();
		PendingRequest pr = null;
		while (e.hasMoreElements())
		{
			pr = e.nextElement();
			// Matching is by object identity, not equals, so a different SymbolData instance for
			// the same symbol will not find this pending request.
			if (pr.getRequestedIdentifier() == symbolData)
			{
				pendingRequestID = pr.getRequestID();
				break;
			}
		}
		// build the fields list
		ArrayList<Name> subscribeFields = new ArrayList<Name>();
		for (Integer attributeID : attributesToSubscribe)
		{
			Name bloombergName = NBloombergSymbolDataReader.subscriptionfieldsMap.get(attributeID);
			if (bloombergName != null)
			{
				subscribeFields.add(bloombergName);
			}
		}
		if (exchangeUSList.contains(symbolData.getExchangeInt()))
		{
			for (Integer attributeID : attributesToSubscribe)
			{
				Name bloombergName = NBloombergSymbolDataReader.exchangesUSfieldsMap.get(attributeID);
				if (bloombergName != null)
				{
					subscribeFields.add(bloombergName);
				}
			}
		}
		ArrayList<Name> referenceFields = new ArrayList<Name>();
		for (Integer attributeID : attributesToSubscribe)
		{
			Name bloombergName = NBloombergSymbolDataReader.referencefieldsMap.get(attributeID);
			if (bloombergName != null)
			{
				referenceFields.add(bloombergName);
			}
		}
		// pr is the matched request whenever pendingRequestID is not -1, because the loop breaks
		// on the match; the reference request reuses that request's listener.
		if (symbolStrForBloombergCall != null && pendingRequestID != -1)
		{
			if (subscribeFields != null && !subscribeFields.isEmpty())
			{
				try
				{
					sendResubscribeAddFields(symbolStrForBloombergCall, originalBBGStr, subscribeFields, pendingRequestID);
				}
				catch (Exception ex)
				{
					logBloombergMessage(ex.toString(), 1);
				}
			}
			if (referenceFields != null && !referenceFields.isEmpty())
			{
				try
				{
					sendReferenceDataRequest(symbolStrForBloombergCall, referenceFields, symbolData.getSymbologyInfo(), pr.getListener());
				}
				catch (Exception ex)
				{
					logBloombergMessage(ex.toString(), 1);
				}
			}
		}
	}

	// currently not called from anywhere
	private void sendFieldInfoRequest(ArrayList<Name> fields, int requestID)
	{
	}

	// currently not called from anywhere
	private void sendHistoricalRequest(ArrayList<String> equities, ArrayList<Name> fields, int requestID)
	{
	}

	/**
	 * Keys are upper-cased on both get and put, so callers may pass any case; a null string reads
	 * as no fields and is never stored.
	 */
	private ArrayList<Name> getSubscribedFields(String symbolStr)
	{
		if (symbolStr == null)
		{
			return null;
		}
		return subscribedFields.get(symbolStr.toUpperCase());
	}

	private void putSubscribedFields(String symbolStr, ArrayList<Name> fields)
	{
		if (symbolStr == null)
		{
			return;
		}
		subscribedFields.put(symbolStr.toUpperCase(), fields);
	}

	/*
	 * check if any level 2 fields already subscribed by Bloomberg/Rentazo This is a check on Bloomberg
	 * subscribed fields for the symbol and does not take into account OE Level 1 subscriptions.
	 * hasSubscription in symbolData takes OE into account as well. TBD - consolidate hasSubscription
	 * with this.
	 */
	private boolean hasLevel2FieldsSubscribed(SymbolData sd)
	{
		// Looks up fields under the BLT alternate ID, or the display string when none is set,
		// mapped through its stored original spelling. That is the same key sendSubscribe and the
		// resubscribe methods store under, so the answer reflects what was actually sent.
		boolean hasFields = false;
		String symbolStr = sd.getAlternateID("BLT");
		if (Util.isEmpty(symbolStr))
		{
			symbolStr = sd.getDisplaySymbolString();
		}
		symbolStr = getOriginalSubscribeString(symbolStr);
		ArrayList<Name> currentFields = getSubscribedFields(symbolStr);
		if ((currentFields != null) && (currentFields.stream().anyMatch(f -> NBloombergSymbolDataReader.level2Fields.contains(f))))
		{
			hasFields = true;
		}
		return hasFields;
	}

	/**
	 * Writes the union of the stored fields and the new ones into combinedFields, stored fields
	 * first, and returns whether the union differs from what is stored. With no stored entry it
	 * copies fields and returns true even when fields is empty. It does not write the map; callers
	 * store combinedFields after a successful send.
	 */
	private boolean addToSubscribedFields(String symbolStr, List<Name> fields, List<Name> combinedFields)
	{
		boolean bFieldsAdded = false;
		List<Name> currentFields = getSubscribedFields(symbolStr);
		if (currentFields != null)
		{
			combinedFields.addAll(currentFields);
			for (Name field : fields)
			{
				if (!combinedFields.contains(field))
				{
					combinedFields.add(field);
					bFieldsAdded = true;
				}
			}
		}
		else
		{
			combinedFields.addAll(fields);
			bFieldsAdded = true;
		}
		return bFieldsAdded;
	}

	/**
	 * Null comes back as null, and a string never stored comes back unchanged.
	 */
	private String getOriginalSubscribeString(String inString)
	{
		String foundString = inString;
		if (inString != null)
		{
			foundString = caseSensitiveOriginalSymbol.get(inString.toUpperCase());
			if (foundString == null)
			{
				foundString = inString;
			}
		}
		return foundString;
	}

	/**
	 * The first spelling stored for a symbol can be replaced; each call overwrites the entry for
	 * that upper-cased key with the latest spelling.
	 */
	private void putOriginalSubscribeString(String inString)
	{
		if (inString != null)
		{
			caseSensitiveOriginalSymbol.put(inString.toUpperCase(), inString);
		}
	}

	private void sendReferenceDataRequest(String symbolStr, ArrayList<Name> fields, SymbologyInfo symbologyInfo, NRequestListener listener)
	{
		sendReferenceDataRequest(symbolStr, fields, symbologyInfo, listener, false);
	}

	/**
	 * Builds a ReferenceDataRequest for one security and registers a PendingRequest whose caller
	 * data is the SymbologyInfo. The response is matched back to that request in
	 * processResponseMessage. If no SymbolData is found, the built request is dropped and nothing
	 * is sent or registered.
	 */
	private void sendReferenceDataRequest(String symbolStr, ArrayList<Name> fields, SymbologyInfo symbologyInfo, NRequestListener listener, boolean requestedFromHTML)
	{
		// send original symbol string in request
		symbolStr = getOriginalSubscribeString(symbolStr);

		Request request = refDataService.createRequest("ReferenceDataRequest");
		Element flds = request.getElement(NAME_FIELDS);
		for (Name field : fields)
		{
			flds.appendValue(field.toString());
		}
		Element secs = request.getElement(NAME_SECURITIES);
		secs.appendValue(symbolStr);

		try
		{
			int bloombergRequestID = NServerConnection.getNewRequestID();
			PendingRequest bloombergRequest = new PendingRequest(bloombergRequestID, (short) 74, (short) 7500, null);
			bloombergRequest.setCallerData(symbologyInfo);
			bloombergRequest.setGroup((short) 74);
			bloombergRequest.setTrackResponseTime(true);
			// MLS symbols come from mlsSymbols keyed by the SymbologyInfo's original string,
			// because they are not in the portfolio; all other symbols come from the master user's
			// portfolio.
			SymbolData symbolData = null;
			if (requestedFromHTML)
			{
				// MLS symbols not in portfolio yet
				// get prestored MLS symbol
				symbolData = mlsSymbols.get(symbologyInfo.getOriginalString());
			}
			else
			{
				symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbologyInfo);
			}
			if (symbolData != null)
			{
				bloombergRequest.setRequestedIdentifier(symbolData);
				if (listener == null)
				{
					// A null listener is replaced with the portfolio's new-symbol resolve
					// listener, so processRequestDataMessage and processResponseMessage always
					// have someone to report resolution to.
					listener = UserData.getMasterUser().getPortfolio().getNewSymbolResolveListener();
				}
				bloombergRequest.setListener(listener);
				// Setting this flag before sending is what lets resolveAndSubscribe skip a second
				// request for the same symbol while this one is in flight.
				symbolData.setRequestedThroughBloomberg(true);
				pendingRequestCollection.addRequest(bloombergRequest);
				// The outstanding count is incremented here and decremented once, on the final
				// RESPONSE message, in processResponseMessage.
				if (outstandingRequests.get() < maximumOutstandingRequests)
				{
					logBloombergMessage("BLOOMBERG - Attempting to get reference data for " + symbolStr + " - outstanding requests:" + outstandingRequests.get(), 1);
					outstandingRequests.incrementAndGet();
					session.sendRequest(request, new CorrelationID(bloombergRequestID));
				}
				else
				{
					// A queued request keeps its correlation id and stays registered in
					// pendingRequestCollection, so when processRequestQueue sends it later the
					// response is matched exactly as for a direct send.
					BloombergRequest queuedRequest = new BloombergRequest(new CorrelationID(bloombergRequestID), request);
					logBloombergMessage("BLOOMBERG - Too many outstanding requests (" + outstandingRequests.get() + ") - queuing request for " + symbolStr + " " + queuedRequest.toString(), 1);
					synchronized (requestQueue)
					{
						requestQueue.add(queuedRequest);
					}
				}
			}
		}
		catch (Exception e)
		{
			logBloombergMessage(e.toString(), 1);
		}
	}

	/**
	 * Starts a live subscription under the given pending request's id. The request is registered
	 * and its field list stored before subscribe is called, so the first data messages, which may
	 * arrive on the reader thread right away, can find both.
	 */
	private void sendSubscribe(String symbolStr, ArrayList<Name> fields, PendingRequest pendingRequest)
	{
		// use original symbol string supplied by customer for subscriptions
		symbolStr = getOriginalSubscribeString(symbolStr);

		SubscriptionList subscriptions = new SubscriptionList();
		// build fields string
		String fieldsString = fields.stream().map(Name::toString).collect(Collectors.joining(","));
		CorrelationID corrID = new CorrelationID(pendingRequest.getRequestID());
		logBloombergMessage("BLOOMBERG - sendSubscribe() for " + symbolStr + ", CorrelationID: " + corrID + ", fieldsString = " + fieldsString, 2);
		subscriptions.add(new Subscription(symbolStr, fieldsString, corrID));
		// Records the correlation id under the original spelling so later resubscribes and the
		// NotFoundException fallback reuse it.
		correlationIDs.put(symbolStr, corrID);
		// existing functionality uses symbolData converted to bloomberg symbol to match only
		// subscribed symbols
		symbolStr = convertYellowCodeSymbol(pendingRequest.getRequestedIdentifier(), symbolStr, true);
		// The subscribed-field key is the converted-back name, which equals the symbol's BLT or
		// display string, so hasLevel2FieldsSubscribed and the resubscribe methods, which key on
		// that string, see these fields.
		if (subscribedLevel2Symbols.contains(symbolStr))
		{
			subscribedLevel2Symbols.remove(symbolStr);
		}
		try
		{
			pendingRequestCollection.addRequest(pendingRequest);
			ArrayList<Name> combinedFields = new ArrayList<Name>();
			addToSubscribedFields(symbolStr, fields, combinedFields);
			putSubscribedFields(symbolStr, combinedFields);
			putOriginalSubscribeString(symbolStr);
			session.subscribe(subscriptions);
		}
		catch (DuplicateCorrelationIDException | IOException e)
		{
			logBloombergMessage(e.toString(), 1);
		}
	}

	/**
	 * Sends an IntradayTickRequest for all seven tick types between the request's start and stop
	 * times. The pending request carries the history listener and options, which
	 * processTickRequestDataMessage uses to build the bar list. Unlike the reference path, it is
	 * registered even when no SymbolData is found.
	 */
	public void sendIntradayTickRequest(SymbologyInfo symbologyInfo, NHistoryRequest requestOptions, NHistoryListener historyListener)
	{
		Request request = refDataService.createRequest("IntradayTickRequest");
		SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbologyInfo);
		String symbolOnlyStr = symbologyInfo.getSymbologySymbolString();
		String symbolStrForBloombergCall = buildBloombergSymbolString(symbolData, "T", symbolOnlyStr);
		String symbolStr = getOriginalSubscribeString(symbolStrForBloombergCall);
		request.set(NAME_SECURITY_NAME, symbolStr);

		for (Name eventType : eventTypes)
		{
			request.append(NAME_EVENT_TYPES, eventType);
		}

		// Start and stop are wrapped directly in Datetime without any time-zone change here; the
		// response times get a local-offset shift in processTickRequestDataMessage.
		request.set(NAME_TICK_START_TIME, new Datetime(requestOptions.getStartTime()));
		request.set(NAME_TICK_END_TIME, new Datetime(requestOptions.getStopTime()));

		try
		{
			int bloombergRequestID = NServerConnection.getNewRequestID();
			PendingRequest bloombergRequest = new PendingRequest(bloombergRequestID, (short) 74, (short) 7500, null);
			bloombergRequest.setCallerData(symbologyInfo);
			bloombergRequest.setGroup((short) 74);
			bloombergRequest.setTrackResponseTime(true);
			bloombergRequest.setRequestedIdentifier(symbolData);
			bloombergRequest.setHistoryListener(historyListener);
			bloombergRequest.setHistoryRequest(requestOptions);
			pendingRequestCollection.addRequest(bloombergRequest);
			if (outstandingRequests.get() < maximumOutstandingRequests)
			{
				logBloombergMessage("BLOOMBERG - Attempting to get Intraday Tick data for " + symbolStr + " - outstanding requests:" + outstandingRequests.get(), 2);
				outstandingRequests.incrementAndGet();
				session.sendRequest(request, new CorrelationID(bloombergRequestID));
			}
			else
			{
				BloombergRequest queuedRequest = new BloombergRequest(new CorrelationID(bloombergRequestID), request);
				logBloombergMessage("BLOOMBERG - Too many outstanding requests (" + outstandingRequests.get() + ") - queuing request for " + symbolStr + " " + queuedRequest.toString(), 2);
				synchronized (requestQueue)
				{
					requestQueue.add(queuedRequest);
				}
			}
		}
		catch (Exception e)
		{
			logBloombergMessage(e.toString(), 1);
		}
	}

	/**
	 * Requests the full chain, market sector and MIC fields for one security. The response goes
	 * through the same processResponseMessage path as a reference request, so a successful final
	 * response also leads to a subscription if the symbol has none.
	 */
	public void sendOptionChainRequest(SymbologyInfo symbologyInfo)
	{
		SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbologyInfo);
		String symbolOnlyStr = symbologyInfo.getSymbologySymbolString();
		String symbolStrForBloombergCall = buildBloombergSymbolString(symbolData, "T", symbolOnlyStr);
		String symbolStr = getOriginalSubscribeString(symbolStrForBloombergCall);
		Request request = refDataService.createRequest("ReferenceDataRequest");
		Element flds = request.getElement(NAME_FIELDS);
		flds.appendValue(NAME_FULL_CHAIN.toString());
		flds.appendValue(NAME_MARKET_SECTOR_DES.toString());
		flds.appendValue(NAME_ID_MIC_PRIM_EXCH.toString());
		Element secs = request.getElement(NAME_SECURITIES);
		secs.appendValue(symbolStr);

		try
		{
			int requestID = NServerConnection.getNewRequestID();
			PendingRequest bloombergRequest = new PendingRequest(requestID, (short) 74, (short) 7500, null);
			bloombergRequest.setCallerData(symbologyInfo);
			bloombergRequest.setGroup((short) 74);
			bloombergRequest.setTrackResponseTime(true);
			bloombergRequest.setRequestedIdentifier(symbolData);
			if (symbolData != null)
			{
				symbolData.setRequestedThroughBloomberg(true);
			}
			pendingRequestCollection.addRequest(bloombergRequest);
			if (outstandingRequests.get() < maximumOutstandingRequests)
			{
				logBloombergMessage("BLOOMBERG - Attempting to get Options data for " + symbolStr + " - outstanding requests:" + outstandingRequests.get(), 1);
				outstandingRequests.incrementAndGet();
				session.sendRequest(request, new CorrelationID(requestID));
			}
			else
			{
				BloombergRequest queuedRequest = new BloombergRequest(new CorrelationID(requestID), request);
				logBloombergMessage("BLOOMBERG - Too many outstanding requests (" + outstandingRequests.get() + ") - queuing request for " + symbolStr + " " + queuedRequest.toString(), 1);
				synchronized (requestQueue)
				{
					requestQueue.add(queuedRequest);
				}
			}
		}
		catch (Exception e)
		{
			logBloombergMessage(e.toString(), 1);
		}
	}

	/**
	 * Adds every level II field through a resubscribe on the existing subscription. The
	 * subscription string is built with the primary-market option, while the stored-field key is
	 * the BLT or display string. A pending request id of -1 is still passed on when no request
	 * refers to this object.
	 */
	public void addLevel2Fields(SymbolData symbolData)
	{
		if (symbolData != null)
		{
			int pendingRequestID = getPendingRequestID(symbolData);
			// symbolData has already determined that bloomberg subscription is needed
			// hasSubscription method in symbolData returned true
			String symbolStr = symbolData.getSymbologyInfo().getDisplayString();
			String symbolStrForBloombergCall = buildBloombergSymbolString(symbolData, "T", symbolStr, changeBBGPrimaryMarket);
			logBloombergMessage("BLOOMBERG - Attempting to subscribe to Level II fields for " + symbolStrForBloombergCall, 2);
			symbolStr = symbolData.getAlternateID("BLT");
			if (Util.isEmpty(symbolStr))
			{
				symbolStr = symbolData.getDisplaySymbolString();
			}

			// Removing the string from the level II list here mirrors sendSubscribe; the list then
			// no longer reports this symbol as separately subscribed.
			if (subscribedLevel2Symbols.contains(symbolStr))
			{
				subscribedLevel2Symbols.remove(symbolStr);
			}
			sendResubscribeAddFields(symbolStrForBloombergCall, symbolStr, NBloombergSymbolDataReader.level2Fields, pendingRequestID);
		}
	}

	/**
	 * Removes all level II fields from the stored list and resubscribes with what remains. If no
	 * fields are stored under the key, or none remain after removal, nothing is sent.
	 */
	public void removeLevel2Fields(SymbolData symbolData)
	{
		if (symbolData != null)
		{
			int pendingRequestID = getPendingRequestID(symbolData);
			String symbolStr = symbolData.getSymbologyInfo().getDisplayString();
			String symbolStrForBloombergCall = buildBloombergSymbolString(symbolData, "T", symbolStr, changeBBGPrimaryMarket);
			logBloombergMessage("BLOOMBERG -Removing Level II fields for " + symbolStrForBloombergCall, 2);
			symbolStr = symbolData.getAlternateID("BLT");
			if (Util.isEmpty(symbolStr))
			{
				symbolStr = symbolData.getDisplaySymbolString();
			}
			sendResubscribeRemoveFields(symbolStrForBloombergCall, symbolStr, NBloombergSymbolDataReader.level2Fields, pendingRequestID);
		}
	}

	/**
	 * Same identity search as in subscribeFields: the first pending request whose identifier is
	 * this exact object wins, and -1 means none.
	 */
	private int getPendingRequestID(SymbolData symbolData)
	{
		int pendingRequestID = -1;
		// find the pendingRequest for this symbolData
		Enumeration<PendingRequest> e = pendingRequestCollection.elements();
		PendingRequest pr = null;
		while (e.hasMoreElements())
		{
			pr = e.nextElement();
			if (pr.getRequestedIdentifier() == symbolData)
			{
				pendingRequestID = pr.getRequestID();
				break;
			}
		}
		return pendingRequestID;
	}

	/**
	 * Compares the given string to each pending request's BLT alternate ID with case-sensitive
	 * equals; requests without a SymbolData are skipped.
	 */
	private boolean pendingRequestForSymbolExists(String symbolStr)
	{
		boolean exists = false;
		// find the pendingRequest for this symbolStr
		Enumeration<PendingRequest> e = pendingRequestCollection.elements();
		PendingRequest pr = null;
		while (e.hasMoreElements())
		{
			pr = e.nextElement();
			SymbolData sd = pr.getRequestedIdentifier();
			if (sd != null && symbolStr.equals(sd.getAlternateID("BLT")))
			{
				exists = true;
				break;
			}
		}
		return exists;
	}

	/**
	 * Resubscribes with the full union of stored and new fields, not just the additions, and
	 * stores the union only after resubscribe returns. When nothing new is added it only logs. For
	 * example, stored A,B plus new B,C sends "A,B,C" and then stores A,B,C.
	 */
	private void sendResubscribeAddFields(String symbolStr, String originalBBGString, List<Name> fields, int pendingRequestID)
	{
		if (fields == null)
		{
			return;
		}
		// use original symbol string supplied by customer for subscriptions
		symbolStr = getOriginalSubscribeString(symbolStr);

		boolean bFieldsAdded = false;
		SubscriptionList subscriptions = new SubscriptionList();
		ArrayList<Name> combinedFields = new ArrayList<Name>();
		bFieldsAdded = addToSubscribedFields(originalBBGString, fields, combinedFields);

		if (bFieldsAdded)
		{
			// build fields string
			String fieldsString = combinedFields.stream().map(Name::toString).collect(Collectors.joining(","));
			// The correlation id stored at subscribe time is preferred; otherwise the pending
			// request id passed in is used, which may be -1 when no pending request was found.
			CorrelationID corrID = correlationIDs.get(symbolStr);
			if (corrID == null)
			{
				corrID = new CorrelationID(pendingRequestID);
			}
			logBloombergMessage("BLOOMBERG - sendResubscribeAddFields() for " + symbolStr + ", CorrelationID: " + corrID + ", fieldsString = " + fieldsString, 2);
			subscriptions.add(new Subscription(symbolStr, fieldsString, corrID));

			try
			{
				// NotFoundException falls back to a full unsubscribe and subscribe with the union
				// under a new request id. Other send errors return without storing fields, so the
				// stored list still shows the old set.
				session.resubscribe(subscriptions);
			}
			catch (NotFoundException e)
			{
				// try subscribing to all fields including new ones
				logBloombergMessage(e.toString(), 1);
				logBloombergMessage("BLOOMBERG - resubscribeAndResetSymbol() for " + symbolStr + ", fieldsString = " + fieldsString, 2);
				resubscribeAndResetSymbol(symbolStr, combinedFields, pendingRequestID);
				return;
			}
			catch (DuplicateCorrelationIDException | IOException e)
			{
				logBloombergMessage(e.toString(), 1);
				return;
			}
			catch (IllegalStateException e)
			{
				logBloombergMessage(e.toString(), 1);
                // Only an IllegalStateException whose message contains "Session" triggers a local
                // reconnect; the exception is logged either way and the new fields are not stored.
                if ((e.getMessage() != null) && (e.getMessage().contains("Session")))
                {
                    reconnectLocally();
                }
				return;
			}
			putSubscribedFields(originalBBGString, combinedFields);
		}
		else
		{
			logBloombergMessage("BLOOMBERG - No Fields to Resubscribe for " + symbolStr, 2);
		}
	}

	private void sendResubscribeRemoveFields(String symbolStr, String originalBBGString, List<Name> fields, int pendingRequestID)
	{
		if (fields == null)
		{
			return;
		}
		// use original symbol string supplied by customer for subscriptions
		symbolStr = getOriginalSubscribeString(symbolStr);

		boolean bFieldsRemoved = false;
		SubscriptionList subscriptions = new SubscriptionList();
		ArrayList<Name> currentFields = getSubscribedFields(originalBBGString);
		if (currentFields == null)
		{
			return;
		}

		// Removes each requested field from a copy of the stored list, so the stored list is
		// untouched until the resubscribe succeeds.
		ArrayList<Name> combinedFields = new ArrayList<Name>();
		combinedFields.addAll(currentFields);
		for (Name field : fields)
		{
			if (combinedFields.contains(field))
			{
				combinedFields.remove(field);
				bFieldsRemoved = true;
			}
		}
		if (bFieldsRemoved)
		{
			// build fields string
			String fieldsString = combinedFields.stream().map(Name::toString).collect(Collectors.joining(","));
			// An empty result returns without resubscribing, so removing every subscribed field
			// leaves both the live subscription and the stored list unchanged.
			if (fieldsString == null || fieldsString.length() == 0)
			{
				return;
			}
			CorrelationID corrID = correlationIDs.get(symbolStr);
			if (corrID == null)
			{
				corrID = new CorrelationID(pendingRequestID);
			}
			logBloombergMessage("BLOOMBERG - sendResubscribeRemoveFields() for " + symbolStr + ", CorrelationID: " + corrID + ", fieldsString = " + fieldsString, 2);
			subscriptions.add(new Subscription(symbolStr, fieldsString, corrID));

			try
			{
				session.resubscribe(subscriptions);
			}
			catch (NotFoundException | DuplicateCorrelationIDException | IOException e)
			{
				logBloombergMessage(e.toString(), 1);
				return;
			}
			putSubscribedFields(originalBBGString, combinedFields);
		}
	}

	/**
	 * Precondition: pendingRequestID must be in pendingRequestCollection, because its caller data,
	 * symbol and listener are copied into the new request. The old id is unsubscribed and removed
	 * first, then the symbol is subscribed again under a new id with the full field list.
	 */
	private void resubscribeAndResetSymbol(String symbolStr, ArrayList<Name> fields, int pendingRequestID)
	{
		PendingRequest pendingRequest = pendingRequestCollection.get(pendingRequestID);
		SymbologyInfo symbologyInfo = (SymbologyInfo) pendingRequest.getCallerData();
		SymbolData symbolData = pendingRequest.getRequestedIdentifier();
		NRequestListener listener = pendingRequest.getListener();
		sendUnsubscribe(symbolStr, pendingRequestID);
		int bloombergRequestID = NServerConnection.getNewRequestID();
		PendingRequest subscribeRequest = new PendingRequest(bloombergRequestID, (short) 74, (short) 7501, null);
		subscribeRequest.setCallerData(symbologyInfo);
		subscribeRequest.setRequestedIdentifier(symbolData);
		subscribeRequest.setListener(listener);
		subscribeRequest.setGroup((short) 74);
		subscribeRequest.setTrackResponseTime(false);
		sendSubscribe(symbolStr, fields, subscribeRequest);
	}

	public void unsubscribe(SymbolData symbolData)
	{
		unsubscribe(symbolData, false);
	}

	/**
	 * With fromMLS the HTML flag is cleared first, and the subscription stays if the symbol still
	 * has other subscriptions. Without it, a symbol still requested for MLS stays subscribed. Only
	 * when neither holds is the pending request found by identity and the subscription cancelled.
	 */
	public void unsubscribe(SymbolData symbolData, boolean fromMLS)
	{
		if (fromMLS)
		{
			// symbol was registered with MLS
			symbolData.setHTMLRequested(false);
			if (symbolData.getTotalSubscriptionCount() > 0)
			{
				// symbol is still subscribed
				return;
			}
		}
		else if (symbolData.isHTMLRequested())
		{
			// symbol is still subscribed for MLS
			return;
		}
		SymbologyInfo si = symbolData.getSymbologyInfo();
		String symbolOnlyStr = si.getSymbologySymbolString();
		String symbologyType = si.getIdType();
		String symbolStrForBloombergCall = buildBloombergSymbolString(symbolData, symbologyType, symbolOnlyStr);
		int pendingRequestID = -1;
		// find the pendingRequest for this symbolData
		Enumeration<PendingRequest> e = pendingRequestCollection.elements();
		while (e.hasMoreElements())
		{
			PendingRequest pr = e.nextElement();
			if (pr.getRequestedIdentifier() == symbolData)
			{
				// this call is done with pendingRequest which is another wrapper for symbolData to keep
				// track of requests pendingRequest.getCallerData has the symbologyInfo
				pendingRequestID = pr.getRequestID();
				break;
			}
		}
		if (symbolStrForBloombergCall != null && pendingRequestID != -1)
		{
			sendUnsubscribe(symbolStrForBloombergCall, pendingRequestID);
		}
	}

	/**
	 * The pending request is removed before unsubscribing, so data messages still in flight for
	 * this id find no request and are logged and dropped in processSubscriptionDataMessage.
	 */
	private void sendUnsubscribe(String symbolStr, int requestID)
	{
		// use original symbol string supplied by customer for
		// subscriptions/unsubscribe/resubscribe
		symbolStr = getOriginalSubscribeString(symbolStr);

		SubscriptionList subscriptions = new SubscriptionList();
		subscriptions.add(new Subscription(symbolStr, new CorrelationID(requestID)));
		try
		{
			pendingRequestCollection.removeRequest(requestID);
			session.unsubscribe(subscriptions);
		}
		catch (DuplicateCorrelationIDException | IOException e)
		{
			logBloombergMessage(e.toString(), 1);
		}
	}

	/**
	 * 
	 * @param symbolData symbol data
	 * @param symbologyType the symbology id type of the symbol
	 * @param symbolOnly the sysbol without Bloomberg-specific appendages
	 * @return the symbol formatted for sending as a request or subscription
	 */
	private String buildBloombergSymbolString(final SymbolData symbolData, String symbologyType, String symbolOnly)
	{
		return buildBloombergSymbolString(symbolData, symbologyType, symbolOnly, false);
	}

	private String buildBloombergSymbolString(final SymbolData symbolData, String symbologyType, String symbolOnly, boolean changePrimaryMarket)
	{
		String bloombergAltID = null;
		if (symbolData != null)
		{
			bloombergAltID = symbolData.getAlternateID("BLT");
			if (!Util.isEmpty(bloombergAltID))
			{
				symbologyType = "BLT";
				symbolOnly = bloombergAltID;
			}
		}
		String bloombergClientSubscribeString = null;
		if (!Util.isEmpty(symbolOnly))
		{
			if (symbologyType.equals("T"))
			{
				symbolOnly = getFullyQualifiedBloombergSymbol(symbolOnly);
				bloombergClientSubscribeString = symbolOnly;
			}
			else if (symbologyType.equals("BLT"))
			{
				symbolOnly = getFullyQualifiedBloombergSymbol(symbolOnly);
				bloombergClientSubscribeString = symbolOnly;
			}
			else if (symbologyType.equals("S"))
			{
				symbolOnly = getFullyQualifiedBloombergSymbol(symbolOnly);
				bloombergClientSubscribeString = symbolOnly;
			}
			else if (symbologyType.equals("P"))
			{
				bloombergClientSubscribeString = "/cusip/" + symbolOnly;
			}
			else if (symbologyType.equals("R"))
			{
				symbolOnly = getFullyQualifiedBloombergSymbol(symbolOnly);
				bloombergClientSubscribeString = symbolOnly;
			}
			else if (symbologyType.equals("GLA"))
			{
				symbolOnly = getFullyQualifiedBloombergSymbol(symbolOnly);
				bloombergClientSubscribeString = symbolOnly;
			}
			else if (symbologyType.equals("I"))
			{
				bloombergClientSubscribeString = "/isin/" + symbolOnly;
			}
			// The primary market replaces the S in " US ": with primary market "N", "ABC US
			// Equity" becomes "ABC UN Equity". A primary market of "Z" is treated as "F", giving "
			// UF ". Strings without " US " are left alone.
			if (symbolData != null && changePrimaryMarket)
			{
				String primaryMkt = symbolData.getPrimaryMktListing();
				// HACK - if primaryMkt is 'Z' switch to 'F'
				if ("Z".equalsIgnoreCase(primaryMkt)) primaryMkt = "F";
				String USMarket = " US ";
				if (primaryMkt != null && primaryMkt.length() > 0 && bloombergClientSubscribeString != null && bloombergClientSubscribeString.contains(USMarket))
				{
					String primaryMktReplace = USMarket.replace("S", primaryMkt.toUpperCase());
					bloombergClientSubscribeString = bloombergClientSubscribeString.replace(USMarket, primaryMktReplace);
				}
			}
			// The yellow-code override runs last, so it sees the final string after primary-market
			// replacement.
			bloombergClientSubscribeString = convertYellowCodeSymbol(symbolData, bloombergClientSubscribeString, false);
		}
		return bloombergClientSubscribeString;
	}

	/**
	 * Returns the code of the first "exchange=code" pair whose trimmed exchange part equals the
	 * given exchange int as text, or an empty string when none matches.
	 */
	private String getYellowCodeOverride(String exchangeInt)
	{
		String yCode = "";
		Optional<String> matchingCode = Arrays.stream(yellowCodeOverrides).map(m -> m.split("=")).filter(mValue -> exchangeInt.equals(mValue[0].trim())).map(mValue -> mValue[1].trim()).findFirst();

		if (matchingCode.isPresent())
		{
			yCode = matchingCode.get();
		}

		return yCode;
	}

	/**
	 * Forward, with convertBack false, it replaces the second token of a symbol of three or more
	 * tokens with the override: with "13=XX" and exchange 13, "ABC US Equity" becomes "ABC XX
	 * Equity". Back, a symbol whose second token is the override becomes the symbol's BLT
	 * alternate ID, or its display string when that is empty. Without an override, or without
	 * SymbolData, the input comes back unchanged.
	 */
	private String convertYellowCodeSymbol(SymbolData sd, String bloombergSymbol, boolean convertBack)
	{
		String returnSymbol = bloombergSymbol;
		if (sd != null)
		{
			String yellowCodeOverride = getYellowCodeOverride(Integer.toString(sd.getExchangeInt()));
			if (!Util.isEmpty(yellowCodeOverride))
			{
				if (convertBack)
				{
					String currentBloombergName = sd.getAlternateID("BLT");
					if (Util.isEmpty(currentBloombergName))
					{
						currentBloombergName = sd.getDisplaySymbolString();
					}
					String arrSymbol[] = bloombergSymbol.split(" ");
					if (arrSymbol.length >= 3 && arrSymbol[1].equals(yellowCodeOverride))
					{
						returnSymbol = currentBloombergName;
					}
				}
				else
				{
					String arrSymbol[] = bloombergSymbol.split(" ");
					if (arrSymbol.length >= 3)
					{
						arrSymbol[1] = yellowCodeOverride;
						returnSymbol = String.join(" ", arrSymbol);
					}
				}
			}

		}
		return returnSymbol;
	}

	/**
	 * Building the full bloomberg symbol in the format:
	 * 
	 * <symbol> <exchange> <simpleBBGType>
	 * 
	 * The simpleBLG type is based on: SPY US EQUITY IBM US EQUITY SPY 08/17/12 C154 INDEX IBM 09/22/12 C196
	 * COMDTY
	 */
	public String getFullyQualifiedBloombergSymbol(String symbolStr)
	{
		String builtUpSymbol;
		// While disconnected, no reformatting happens and the input is returned as is.
		if (!isConnected)
		{
			builtUpSymbol = symbolStr;
		}
		else
		{
			StringTokenizer tok = new StringTokenizer(symbolStr, " ");
			String symbol = null;
			String country = null;
			String type = null;
			String expire = null;
			String strike = null;

			// The token count comes from StringTokenizer, which skips runs of spaces, while
			// getSimpleBBGType splits on single spaces to find the last token.
			BBGSymbolTypeEnum simpleBBGType = getSimpleBBGType(symbolStr, tok.countTokens());
			if (simpleBBGType != BBGSymbolTypeEnum.IRREGULAR)
			{
				if (tok.hasMoreTokens())
				{
					symbol = tok.nextToken();
				}

				// Tokens are taken in order: symbol, then country for equities and OPRA options,
				// then expiry and strike for OPRA, or strike alone for other options. The last
				// token read is the type. For example, "SPY US 08/17/12 C154 Equity" gives SPY,
				// US, 08/17/12, C154 and Equity.
				if (simpleBBGType == BBGSymbolTypeEnum.OPRA_OPTION || simpleBBGType == BBGSymbolTypeEnum.NON_OPTION_EQUITY)
				{
					if (tok.hasMoreTokens())
					{
						country = tok.nextToken();
					}

					if (simpleBBGType == BBGSymbolTypeEnum.OPRA_OPTION)
					{
						if (tok.hasMoreTokens())
						{
							expire = tok.nextToken();
						}
						if (tok.hasMoreTokens())
						{
							strike = tok.nextToken();
						}
					}
				}
				else if (simpleBBGType == BBGSymbolTypeEnum.OTHER_OPTION)
				{
					if (tok.hasMoreTokens())
					{
						strike = tok.nextToken();
					}
				}
				if (tok.hasMoreTokens())
				{
					type = tok.nextToken();
				}
			}

			// currency exchange symbols get the Curncy suffix
			Collection<String> currencySymbols = Currencies.getSupportedCurrencyExchangeSymbols();
			// For IRREGULAR input the symbol is never read and stays null, which matches neither
			// test, so the original string is returned. A first token that is a supported
			// currency-exchange symbol, or USDUS, is rebuilt as that token plus " Curncy",
			// dropping the other tokens.
			String symbolToSearch = symbol;
			if (!"USDUS".equalsIgnoreCase(symbolToSearch) && !currencySymbols.stream().anyMatch(s -> s.equalsIgnoreCase(symbolToSearch)))
			{
				if (simpleBBGType == BBGSymbolTypeEnum.IRREGULAR)
				{
					builtUpSymbol = symbolStr;
				}
				else
				{
					switch (simpleBBGType)
					{
						case OPRA_OPTION:
							builtUpSymbol = symbol + " " + country + " " + expire + " " + strike + " " + type;
							break;
						case OTHER_OPTION:
							builtUpSymbol = symbol + " " + strike + " " + type;
							break;
						case NON_OPTION_OTHER:
							builtUpSymbol = symbol + " " + type;
							break;
						default:
							builtUpSymbol = symbol + " " + country + " " + type;
							break;
					}

				}
			}
			else
			{
				builtUpSymbol = symbol + " Curncy";
			}
		}
		return builtUpSymbol;
	}

	/**
	 * Everything is classed by the upper-cased last token and the token count. A suffix outside
	 * the standard four is IRREGULAR. More than three tokens is OPRA_OPTION only with exactly five
	 * tokens and a digit-free two-letter second token, and IRREGULAR otherwise. For a COMDTY,
	 * INDEX or CURNCY ending, three tokens are OTHER_OPTION, two are NON_OPTION_OTHER and one is
	 * IRREGULAR.
	 */
	public static BBGSymbolTypeEnum getSimpleBBGType(String symbolStr, int tokenCount)
	{
		BBGSymbolTypeEnum simpleType = BBGSymbolTypeEnum.NON_OPTION_EQUITY;
		String symbolUpper = symbolStr.toUpperCase();
		String parts[] = symbolUpper.split(" ");
		String bbgType = parts[parts.length - 1];

		if (BLOOMBERG_STANDARD_SUFFIXES.contains(bbgType))
		{
			// Check for futures or options
			// These are formatted special, and so cannot be operated on
			if (tokenCount > 3)
			{
				// "SPY US 08/17/12 C154 EQUITY" qualifies, since "US" has two letters and no
				// digit; "SPY 1 08/17/12 C154 EQUITY" does not and is IRREGULAR.
				if (tokenCount == 5 && parts[1].length() == 2 && !parts[1].matches(".*\\d.*"))
				{
					// Doesn't contain a number: means it's an equity OPRA Option
					simpleType = BBGSymbolTypeEnum.OPRA_OPTION;
				}
				else
				{
					// Three or more, without exactly 5, or earning the OPRA label
					// is not any known SecurityType
					simpleType = BBGSymbolTypeEnum.IRREGULAR;
				}
			}
			else if (symbolUpper.endsWith(NBloombergSymbolDataReader.STR_COMDTY_UPPER) || symbolUpper.endsWith(NBloombergSymbolDataReader.STR_INDEX_UPPER) || symbolUpper.endsWith(NBloombergSymbolDataReader.STR_CURNCY_UPPER))
			{
				if (tokenCount > 2)
				{
					simpleType = BBGSymbolTypeEnum.OTHER_OPTION;
				}
				else if (tokenCount == 2)
				{
					simpleType = BBGSymbolTypeEnum.NON_OPTION_OTHER;
				}
				else
				{
					simpleType = BBGSymbolTypeEnum.IRREGULAR;
				}
			}
		}
		else
		{
			simpleType = BBGSymbolTypeEnum.IRREGULAR;
		}

		return simpleType;
	}

	/**
	 * Builds an option root code from the expiry date: issuer (or week digit plus issuer initial
	 * for a Friday, or issuer plus "W" for a Wednesday), month letter, year digits, C or P, a week
	 * digit for Wednesdays, and a trailing space. A Friday that is the last day of the month, and
	 * any other weekday, give an empty string unless the issuer equals the root symbol.
	 */
	private String convertFutureExpireDate(String issuer, String rootSymbol, GregorianCalendar expDate, boolean isCall)
	{
		String retVal = "";
		int month = expDate.get(GregorianCalendar.MONTH);
		int year = expDate.get(GregorianCalendar.YEAR);
		int week = expDate.get(GregorianCalendar.WEEK_OF_MONTH);
		int dayOfWeek = expDate.get(GregorianCalendar.DAY_OF_WEEK);
		int dayOfMonth = expDate.get(GregorianCalendar.DAY_OF_MONTH);
		String callPut = isCall ? "C" : "P";
		boolean isWednesday = false;
		// When issuer equals root the issuer is used as is with a one-digit year: issuer "ES",
		// December 2012, call gives "ESZ2C ".
		if (issuer.equals(rootSymbol))
		{
			retVal = issuer;
		}
		else if (dayOfWeek == GregorianCalendar.FRIDAY)
		{
			// With a Sunday-first calendar, Friday 17 August 2012 falls in week 3, so issuer "SPX"
			// gives "3S", and the full result for a call is "3SQ2C ".
			if (dayOfMonth != expDate.getActualMaximum(GregorianCalendar.DAY_OF_MONTH))
			{
				retVal = week + issuer.substring(0, 1);
			}
		}
		else if (dayOfWeek == GregorianCalendar.WEDNESDAY)
		{
			retVal = issuer + "W";
			isWednesday = true;
		}
		if (!retVal.equals(""))
		{
			switch (month)
			{
				case GregorianCalendar.JANUARY:
					retVal += "F";
					break;
				case GregorianCalendar.FEBRUARY:
					retVal += "G";
					break;
				case GregorianCalendar.MARCH:
					retVal += "H";
					break;
				case GregorianCalendar.APRIL:
					retVal += "J";
					break;
				case GregorianCalendar.MAY:
					retVal += "K";
					break;
				case GregorianCalendar.JUNE:
					retVal += "M";
					break;
				case GregorianCalendar.JULY:
					retVal += "N";
					break;
				case GregorianCalendar.AUGUST:
					retVal += "Q";
					break;
				case GregorianCalendar.SEPTEMBER:
					retVal += "U";
					break;
				case GregorianCalendar.OCTOBER:
					retVal += "V";
					break;
				case GregorianCalendar.NOVEMBER:
					retVal += "X";
					break;
				case GregorianCalendar.DECEMBER:
					retVal += "Z";
					break;
			}

			// Wednesday codes carry two year digits and end with the week number: issuer "ABC", a
			// Wednesday in week 2 of March 2013, put gives "ABCWH13P2 ".
			if (isWednesday)
			{
				// two digit year
				retVal += Integer.toString(year).substring(2);
			}
			else
			{
				// one digit year
				retVal += Integer.toString(year).substring(3);
			}

			retVal += callPut;

			if (isWednesday)
			{
				retVal += week;
			}

			// Adding space at end always
			retVal += " ";
		}
		return retVal;
	}

	/**
	 * Builds the reference field list: the seven fixed fields, then the reader's default reference
	 * fields, then a reference field for each mapped attribute the symbol already holds, skipping
	 * duplicates. US-exchange symbols get the US field set appended without a duplicate check.
	 */
	private ArrayList<Name> getStandardFieldsListForRequest(SymbolData symbolData)
	{
		// build the fields list
		ArrayList<Name> fields = new ArrayList<Name>();
		fields.add(NAME_ID_MIC_PRIM_EXCH);
		fields.add(NAME_COUNTRY_ISO);
		fields.add(NAME_PX_DISP_FORMAT_MAX_NUM_DEC);
		fields.add(NAME_SECURITY_TYPE);
		fields.add(NAME_SECURITY_TYPE_2);
		fields.add(NAME_MARKET_SECTOR_DES);
		fields.add(NAME_TICKER);

		// add default fields
		for (Name name : NBloombergSymbolDataReader.defaultReferenceFields)
		{
			fields.add(name);
		}

		// add fields for attributes in portfolio
		Collection<Integer> fieldIDs = NBloombergSymbolDataReader.referencefieldsMap.keySet();
		for (Integer id : fieldIDs)
		{
			SymbolAttributeData attr = symbolData.getAttribute(id.intValue());
			if (attr != null)
			{
				Name name = NBloombergSymbolDataReader.referencefieldsMap.get(id);
				if (!fields.contains(name))
				{
					fields.add(name);
				}
			}
		}
		// Add extra fields for US exchanges
		if (exchangeUSList.contains(symbolData.getExchangeInt()))
		{
			for (Name name : NBloombergSymbolDataReader.exchangesUSFields)
			{
				fields.add(name);
			}
		}
		return fields;
	}

	/**
	 * Same pattern as the request list but from the subscription defaults and map, with no fixed
	 * head fields. processResponseMessage uses it to subscribe after a successful reference
	 * response.
	 */
	private ArrayList<Name> getStandardFieldsListForSubscribe(SymbolData symbolData)
	{
		// build the fields list
		ArrayList<Name> fields = new ArrayList<Name>();

		// add default fields
		for (Name name : NBloombergSymbolDataReader.defaultSubscriptionFields)
		{
			fields.add(name);
		}

		// add fields for attributes in portfolio
		Collection<Integer> fieldIDs = NBloombergSymbolDataReader.subscriptionfieldsMap.keySet();
		for (Integer id : fieldIDs)
		{
			SymbolAttributeData attr = symbolData.getAttribute(id.intValue());
			if (attr != null)
			{
				Name name = NBloombergSymbolDataReader.subscriptionfieldsMap.get(id);
				if (!fields.contains(name))
				{
					fields.add(name);
				}
			}
		}
		// Add extra fields for US exchanges
		if (exchangeUSList.contains(symbolData.getExchangeInt()))
		{
			for (Name name : NBloombergSymbolDataReader.exchangesUSFields)
			{
				fields.add(name);
			}
		}
		return fields;
	}

	/**
	 * Pairs a built Request with the CorrelationID it must be sent under, so a queued request is
	 * answered under the same id as its PendingRequest.
	 */
	private static class BloombergRequest
	{
		private final CorrelationID correlationID;
		private final Request request;

		public BloombergRequest(CorrelationID correlationID, Request request)
		{
			this.correlationID = correlationID;
			this.request = request;
		}

		public CorrelationID getCorrelationID()
		{
			return correlationID;
		}

		public Request getRequest()
		{
			return request;
		}

		@Override
		public String toString()
		{
			return "id:" + correlationID.toString();
		}
	}

	// SECTION for handling Bloomberg thread.
	private class BloombergReadResponseThread extends Thread
	{
		/**
		 * stopping is set from other threads through flushAndStop and checked once per loop;
		 * stopped is true before run starts and again after it ends.
		 */
		private volatile boolean stopping = false;
		private volatile boolean stopped = true;

		public BloombergReadResponseThread()
		{
			setName("BloombergDesktopReadThread");
		}

		public void flushAndStop()
		{
			stopping = true;
		}

		public boolean getStopped()
		{
			return stopped;
		}

		@Override
		public void run()
		{
			stopped = false;
			while (!stopping)
			{
				try
				{
					// nextEvent waits for the next event, so a stop request takes effect only
					// after one more event arrives. Each message is then dispatched on the event's
					// type, so all handlers and listener callbacks below run on this thread.
					Event event = session.nextEvent();
					MessageIterator msgIter = event.messageIterator();
					while (msgIter.hasNext())
					{
						Message msg = msgIter.next();
						
						if (event.eventType() == Event.EventType.SESSION_STATUS)
						{
							String name = msg.messageType().toString();
							// SessionStarted marks the connection up, opens the services on this
							// thread, and only then posts BloombergConnectedEvent, so listeners
							// can send requests as soon as they receive it.
							if (name.equals("SessionStarted"))
							{
								String systemMessage = "Successfully connected to Bloomberg Desktop";
								ServerMessageEvent serverEvent = new ServerMessageEvent(this, 8, 74, 30, systemMessage);
								EventRegistry.postEvent("ServerMessage", serverEvent);
								logBloombergMessage(systemMessage, 1);
								isConnected = true;
								openServices();
								BloombergConnectedEvent bbgEvent = new BloombergConnectedEvent(this, isConnected, isReconnecting, isReconnectByUser);
								EventRegistry.postEvent("BloombergConnectedEvent", bbgEvent);
								isReconnecting = false;
								isReconnectByUser = false;
							}
							else if (name.equals("SessionConnectionUp"))
							{
								logBloombergMessage(msg.toString(), 1);
							}
							else
							{
								// Any other session status, such as a failed start or a
								// termination, marks the connection down, unless the thread is
								// already stopping, so a deliberate shutdown posts no failure
								// message.
								if (!stopping)
								{
									String systemMessage = "Failed to connect to Bloomberg Desktop. Message: " + name;
									ServerMessageEvent serverEvent = new ServerMessageEvent(this, 8, 74, 30, systemMessage);
									EventRegistry.postEvent("ServerMessage", serverEvent);
									logBloombergMessage(systemMessage, 1);
									logBloombergMessage(msg.toString(), 1);
									isReconnecting = false;
									isConnected = false;
									isReconnectByUser = false;
								}
							}
						}
						else if (event.eventType() == Event.EventType.SUBSCRIPTION_STATUS)
						{
							processSubscriptionStatusMessage(msg);
						}
						else if (event.eventType() == Event.EventType.SUBSCRIPTION_DATA)
						{
							processSubscriptionDataMessage(msg);
						}
						else if ((Event.EventType.RESPONSE == event.eventType()) || (Event.EventType.PARTIAL_RESPONSE == event.eventType()))
						{
							// Both partial and final responses go to the same handler, which uses
							// the event type to decide whether the request is finished.
							processResponseMessage(msg, event);
						}
						else
						{
							logBloombergMessage(msg.toString(), 1);
						}
					}
				}
				catch (InterruptedException e)
				{
					// An interrupt ends the loop, while any other exception is only logged and the
					// loop carries on with the next event.
					logBloombergMessage(e.toString(), 1);
					Thread.currentThread().interrupt();
					stopping = true;
				}
				catch (Exception e)
				{
					logBloombergMessage(e.toString(), 1);
				}
			}
			stopped = true;
			logBloombergMessage("Bloomberg Connection shutting down", 1);
		}
	}

	/**
	 * Handles one response message: updates the outstanding count, drains the queue, reports any
	 * responseError, and passes security or tick data to its handler. On the final RESPONSE it
	 * removes the pending request and, if the symbol is not yet subscribed, either subscribes on
	 * success or reports error 4352 to a resolve listener.
	 */
	private void processResponseMessage(Message msg, Event event)
	{
		int requestID = (int) msg.correlationID().value();
		boolean limitReached = false;
		// Only the final RESPONSE frees a slot; partial responses leave the count unchanged, so
		// each request accounts for exactly one increment and one decrement.
		if (Event.EventType.RESPONSE == event.eventType())
		{
			outstandingRequests.decrementAndGet();
		}
		// Draining happens before this message's own handling, so freed capacity is used at once
		// even when the pending request below is gone.
		if (!requestQueue.isEmpty())
		{
			processRequestQueue();
		}
		PendingRequest pendingRequest = pendingRequestCollection.get(requestID);
		if (pendingRequest != null)
		{
			SymbologyInfo symbologyInfo = (SymbologyInfo) pendingRequest.getCallerData();
			SymbolData symbolData = pendingRequest.getRequestedIdentifier();

			// processResponseMessage assumes the pending request holds a SymbolData; the name
			// comes from its BLT alternate ID or display string.
			String symbolStr = symbolData.getAlternateID("BLT");
			if (Util.isEmpty(symbolStr))
			{
				symbolStr = symbolData.getDisplaySymbolString();
			}
			
			if (msg.hasElement(NAME_RESPONSE_ERROR))
			{
				Element error = msg.getElement(NAME_RESPONSE_ERROR);
				int errorCode = error.getElementAsInt32(NAME_CODE);
				String errorMsg = error.getElementAsString(NAME_MESSAGE);
				String errorCategory = error.getElementAsString(NAME_CATEGORY);
				String errorSubCategory = error.getElementAsString(NAME_SUBCATEGORY);
				
				String errorMessage = "";
				int severity = 10;
				limitReached = errorCategory.contains(STR_LIMIT);
				errorMessage = symbolStr + " : Error subscribing to symbol through Bloomberg - " + errorMsg + "; Category: " + errorCategory + "; SubCategory: " + errorSubCategory;
				// The first error for a symbol is posted at severity 30, with limit wording when
				// the category contains LIMIT; later errors for the same symbol, even a later
				// limit error, use severity 10 and the generic text.
				if (!symbolsReachedLimit.contains(symbolStr))
				{
					symbolsReachedLimit.add(symbolStr);
					if (limitReached)
					{
						errorMessage = "Following Symbol: " + symbolStr + " has reached its Bloomberg subscription limit: " + errorMsg + ". Please contact your company Bloomberg support.";
					}
					severity = 30;
				}
				ServerMessageEvent serverEvent = new ServerMessageEvent(this, 8, 74, severity, errorMessage);
				EventRegistry.postEvent("ServerMessage", serverEvent);
				logBloombergMessage("BLOOMBERG ERROR - code = " + errorCode + " msg = " + errorMsg + " cat = " + errorCategory, 1);
			}
			// A message with neither security data nor tick data ends the request at once. The
			// listener hears error 4352 only when this message carried a limit error; otherwise
			// the request is dropped silently.
			if (!msg.hasElement(NAME_SECURITY_DATA) && !msg.hasElement(NAME_TICK_DATA))
			{
				pendingRequestCollection.removeRequest(requestID);
				//propagate error to request listeners
				if (limitReached && pendingRequest != null)
				{
					int errorCode = 4352;
					NRequestListener listener = pendingRequest.getListener();
					if (listener instanceof NSymbolResolveListener)
					{
						((NSymbolResolveListener) listener).symbolResolved(errorCode, symbologyInfo, null);
					}
				}
				return;
			}
			
			int returnCode;
			// Both data handlers read the pending request by id again, so it must still be in the
			// collection here; it is removed only after they return.
			if (msg.hasElement(NAME_TICK_DATA))
			{
				logBloombergMessage("BLOOMBERG - Intraday Tick Response received - " + msg, 2);
				returnCode = processTickRequestDataMessage(msg);
			}
			else
			{
				logBloombergMessage("BLOOMBERG - Reference Data Response received for " + symbolStr + " - " + msg, 1);
				returnCode = processRequestDataMessage(msg);
			}

			// when the request is complete, subscribe
			if (Event.EventType.RESPONSE == event.eventType())
			{
				// Subscribing follows any final response, tick responses included, for a symbol
				// not yet marked as subscribed through Bloomberg. The new subscription takes a
				// fresh id and copies the caller data, symbol and listener.
				pendingRequestCollection.removeRequest(requestID);
				if (!symbolData.isSubscribedThroughBloomberg())
				{
					if (returnCode == RETURN_CODE_SUCCESS)
					{
						// request created
						int bloombergRequestID = NServerConnection.getNewRequestID();
						PendingRequest subscribeRequest = new PendingRequest(bloombergRequestID, (short) 74, (short) 7501, null);
						subscribeRequest.setCallerData(symbologyInfo);
						subscribeRequest.setRequestedIdentifier(symbolData);
						subscribeRequest.setListener(pendingRequest.getListener());
						subscribeRequest.setGroup((short) 74);
						subscribeRequest.setTrackResponseTime(false);
						String symbolOnlyStr = symbologyInfo.getSymbologySymbolString();
						String symbolStrForBloombergCall = buildBloombergSymbolString(symbolData, "T", symbolOnlyStr);
						ArrayList<Name> subscribeFields = getStandardFieldsListForSubscribe(symbolData);
						if (symbolStrForBloombergCall != null && subscribeFields != null)
						{
							sendSubscribe(symbolStrForBloombergCall, subscribeFields, subscribeRequest);
						}
					}
					else
					{
						// request not created
						int errorCode = 4352;
						// A failed reference response, for example a BAD_SEC security or a
						// market-sector mismatch, reaches resolve listeners as error 4352 with no
						// TSymInfo.
						if (pendingRequest != null)
						{
							NRequestListener listener = pendingRequest.getListener();
							if (listener instanceof NSymbolResolveListener)
							{
								((NSymbolResolveListener) listener).symbolResolved(errorCode, symbologyInfo, null);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only SubscriptionFailure changes state; started and terminated are just logged. A failure
	 * whose first reason element has category NOT_MONITORABLE is treated as success with code 0:
	 * the symbol is marked subscribed and complete with attribute 4151 noting it. Any other
	 * failure reports code 4352.
	 */
	private void processSubscriptionStatusMessage(Message msg)
	{
		int requestID = (int) msg.correlationID().value();
		if (msg.messageType().toString().equals("SubscriptionStarted"))
		{
			logBloombergMessage("BLOOMBERG - Subscription Started - " + msg, 2);
		}
		else if (msg.messageType().toString().equals("SubscriptionFailure"))
		{
			logBloombergMessage("BLOOMBERG - Subscription Failure received - " + msg, 1);
			int errorCode = 4352;
			PendingRequest pendingRequest = pendingRequestCollection.get(requestID);
			if (pendingRequest != null)
			{
				SymbologyInfo symbologyInfo = (SymbologyInfo) pendingRequest.getCallerData();
				// The reason is read as the first sub-element of the message, and a missing
				// category counts as empty, which is never NOT_MONITORABLE.
				Element reason = msg.asElement().getElement(0);
				String category = reason.hasElement(NAME_CATEGORY) ? reason.getElementAsString(NAME_CATEGORY) : "";
				SymbolData symbolData = pendingRequest.getRequestedIdentifier();
				if (category.equalsIgnoreCase("NOT_MONITORABLE") && symbolData != null)
				{
					errorCode = 0;
					StringAD stringAD = new StringAD(4151);
					stringAD.setValue("External" + " - " + category);
					symbolData.putAttribute(stringAD);
					symbolData.setSubscribedThroughBloomberg(true);
					symbolData.setRequestComplete(true);
				}
				NRequestListener listener = pendingRequest.getListener();
				if (listener instanceof NSymbolResolveListener)
				{
					((NSymbolResolveListener) listener).symbolResolved(errorCode, symbologyInfo, symbolData != null ? symbolData.getTSymInfo() : null);
				}
			}
		}
		else if (msg.messageType().toString().equals("SubscriptionTerminated"))
		{
			logBloombergMessage("BLOOMBERG - Subscription Terminated - " + msg, 1);
		}
	}

	/**
	 * Sends queued requests oldest first until the queue is empty or the outstanding limit is
	 * reached again. The caller already checked emptiness without the lock, so the check is
	 * repeated here under it.
	 */
	private void processRequestQueue()
	{
		synchronized (requestQueue)
		{
			if (!requestQueue.isEmpty())
			{
				while (outstandingRequests.get() < maximumOutstandingRequests && !requestQueue.isEmpty())
				{
					BloombergRequest request = requestQueue.get(0);
					try
					{
						logBloombergMessage("BLOOMBERG - Sending Queued Request - " + request.getCorrelationID().toString(), 1);
						// The count goes up and the head is removed only after sendRequest returns.
						// After an exception the head request is dropped from the queue.
						session.sendRequest(request.getRequest(), request.getCorrelationID());
						outstandingRequests.incrementAndGet();
						requestQueue.remove(0);
					}
					catch (Exception e)
					{
						logBloombergMessage(e.toString(), 1);
						requestQueue.remove(0);
					}
				}
			}
		}
	}

	/**
	 * Precondition: the pending request for this message's id exists and holds a SymbolData. For
	 * each security it records the Bloomberg name, exchange, country, price base, prices and
	 * symbol type, then notifies the resolve listener and feeds the fields to the quote reader. It
	 * returns failure early on BAD_SEC or a market-sector mismatch, after any updates already
	 * made.
	 */
	private int processRequestDataMessage(Message msg)
	{
		int requestID = (int) msg.correlationID().value();
		PendingRequest pendingRequest = pendingRequestCollection.get(requestID);
		SymbolData symbolData = pendingRequest.getRequestedIdentifier();
		TSymInfo tSymInfo = null;
		String marketSector = "", securityType = "", securityType2 = "";
		// A symbol without TSymInfo gets a new one with center 32 and the Bloomberg flag; an
		// existing one has its current state saved through saveRentazoTSymInfoBeforeBloomberg
		// before being changed.
		tSymInfo = symbolData.getTSymInfo();
		if (tSymInfo == null)
		{
			tSymInfo = new TSymInfo();
			tSymInfo.setCenter(32);
			tSymInfo.setBloomberg(true);

			// HACK: SymbolData is looking for an exchange code to add this as a "remotely" added symbol.
			SymbologyInfo si = symbolData.getSymbologyInfo();
			// The exchange code "0" and an empty code are both treated as no exchange, leaving it
			// at its default for the MIC and country steps below.
			if (si != null && !Util.isEmpty(si.getExchangeCode()) && !si.getExchangeCode().equals("0"))
			{
				tSymInfo.setExchange(Integer.parseInt(si.getExchangeCode()));
			}
		}
		else
		{
			tSymInfo.saveRentazoTSymInfoBeforeBloomberg();
		}
		// the msg contains an array of instruments
		Element securityDataArray = msg.getElement(NAME_SECURITY_DATA);
		// Requests built here carry one security, but each array entry is processed the same way;
		// returning from inside the loop skips any later entries.
		for (int i = 0; i < securityDataArray.numValues(); i++)
		{
			// each instrument has a symname, symtype, exch
			Element securityData = securityDataArray.getValueAsElement(i);

			// If there is a securityError then this is BAD_SEC, so report failure and abort
			if (securityData.hasElement(NAME_SECURITY_ERROR))
			{
				Element securityError = securityData.getElement(NAME_SECURITY_ERROR);
				if (securityError != null)
				{
					// The type of the error and subcategory can be found here, if needed
					// example: securityError =
					// (
					// code[int32] = 15
					// category = "BAD_SEC"
					// subcategory[11] = INVALID_SECURITY
					// description = "../redirect/invalidsecurity.html"
					// source = "127.0.0.1:NS_V2_GPIX_PRD_1"
					// )
					// about error codes: CODE is the unique number of error,
					// CATEGORY is the field that intends to be parsed by code. It's described
					// in API Developpers Guide and SCALAR/P - Developer Reference Guide.
					// SUBCATEGORY is analogous to category, but more specific (and changes
					// more often)
					// DESCRIPTION is the free form text for providing description

					if (securityError.hasElement(NAME_CODE))
					{
						Element errorElement = securityError.getElement(NAME_CODE);
						errorElement.getValueAsInt32();
					}

					if (securityError.hasElement(NAME_CATEGORY))
					{
						Element categoryElement = securityError.getElement(NAME_CATEGORY);
						String errorCategory = categoryElement.getValueAsString();
						// Only the BAD_SEC category stops processing; other security errors fall
						// through and the entry is still read as if valid.
						if (STR_BAD_SEC.equals(errorCategory))
						{
							return RETURN_CODE_FAILURE;
						}
					}
				}

			}

			Element bloombergSymbolNameElement = securityData.getElement(NAME_SECURITY_NAME);
			String bloombergName = bloombergSymbolNameElement.getValueAsString();

			Element fieldData = securityData.getElement(NAME_FIELD_DATA);
			if (fieldData.hasElement(NAME_SECURITY_TYPE))
			{
				securityType = fieldData.getElementAsString(NAME_SECURITY_TYPE);
				logBloombergMessage("Security Type = " + securityType, 2);
			}
			if (fieldData.hasElement(NAME_SECURITY_TYPE_2))
			{
				securityType2 = fieldData.getElementAsString(NAME_SECURITY_TYPE_2);
				logBloombergMessage("Security Type2 = " + securityType2, 2);
			}

			// check for yellow code override
			bloombergName = convertYellowCodeSymbol(symbolData, bloombergName, true);

			// The name stored as the BLT alternate ID has any yellow-code override converted back,
			// so later lookups and subscriptions start from the symbol's own string.
			symbolData.addAlternateID("BLT", bloombergName);

			NBloombergSymbolDataReader.setTSymInfoSymbolName(tSymInfo, bloombergName);

			if (fieldData.hasElement(NAME_ID_MIC_PRIM_EXCH))
			{
				String val = fieldData.getElementAsString(NAME_ID_MIC_PRIM_EXCH);
				logBloombergMessage("MIC EXCHANGE CODE = " + val, 2);

				// nothing resolved for symbol yet or don't use bloomberg to override SIAC, UTP,
				// TSE RF
				if (tSymInfo.getExchangeInt() == 0 || (tSymInfo.getExchangeInt() == 247 || tSymInfo.getExchangeInt() == 249 || tSymInfo.getExchangeInt() == 248 || tSymInfo.getExchangeInt() == 250)
					&& !tSymInfo.getDontOverrideExchange())
				{
					// Because && binds tighter than ||, the MIC code applies when the exchange is
					// 0 even if dont-override is set; for exchanges 247 to 250 it applies only
					// when dont-override is clear. A MIC with no known exchange, giving 0, changes
					// nothing.
					int exchCode = ExchangeCode.getMICCodeExchange(val);
					if (exchCode != 0)
					{
						tSymInfo.setUseExtendedStructure(true);
						tSymInfo.setExchange(exchCode);
					}
				}
			}

			if (fieldData.hasElement(NAME_COUNTRY_ISO))
			{
				String val = fieldData.getElementAsString(NAME_COUNTRY_ISO);
				logBloombergMessage("COUNTRY ISO = " + val, 2);
				NBloombergSymbolDataReader.setCountyType(tSymInfo, val);
				// nothing resolved for symbol yet
				if (tSymInfo.getExchangeInt() == 0)
				{
					// Country is used for the exchange only when neither the symbology nor the MIC
					// step set one.
					int exchCode = ExchangeCode.getCountryCodeExchange(val);
					if (exchCode != 0)
					{
						tSymInfo.setUseExtendedStructure(true);
						tSymInfo.setExchange(exchCode);
					}
				}
			}

			double reScale = 1.0;
			boolean useReScale = false;
			if (fieldData.hasElement(NAME_SCALING_FACTOR_REALTIME) && fieldData.hasElement(NAME_PX_DISP_FORMAT_MAX_NUM_DEC))
			{
				// when NAME_SCALING_FACTOR_REALTIME exists use NAME_PX_DISP_FORMAT_MAX_NUM_DEC +
				// log10(NAME_SCALING_FACTOR_REALTIME)
				// set SCALING_FACTOR_REALTIME
				int maxDecimals = fieldData.getElementAsInt32(NAME_PX_DISP_FORMAT_MAX_NUM_DEC);
				long scale = fieldData.getElementAsInt64(NAME_SCALING_FACTOR_REALTIME);
				// The scale adds its whole number of decimal digits to the display precision: 2
				// decimals with a scale of 100 gives log10 = 2 and maxDecimals 4. A scale that is
				// not a power of ten is rounded down by the int cast, so 50 adds 1.
				int scaleNumDecimals = (int) Math.log10(scale);
				maxDecimals += scaleNumDecimals;

				// capture existing multiplier before changing price base
				long currentMultiplier = NumberFormatUtil.getPriceBaseMultiplier(symbolData.getServerPriceBase());
				long newMultiplier;

				// The current multiplier is captured before setPriceBase changes the server price
				// base, so stored prices can be converted from the old multiplier to the new one.
				int newPriceBase = NBloombergSymbolDataReader.getPriceBase(tSymInfo, maxDecimals, useRentazoPriceBase);
				logBloombergMessage("PRICE_BASE source=" + (useRentazoPriceBase ? "RENTAZO" : "BLOOMBERG") + " field=" + NAME_PX_DISP_FORMAT_MAX_NUM_DEC + " maxDecimals=" + maxDecimals + " newBase=" + newPriceBase, 2);
				NBloombergSymbolDataReader.setPriceBase(symbolData, tSymInfo, newPriceBase);

				newMultiplier = NumberFormatUtil.getPriceBaseMultiplier(symbolData.getServerPriceBase());
				// A custom multiplier applies when an entry's issuer matches attribute 1589,
				// ignoring case, and its exchange matches the symbol's. For example, a new
				// multiplier of 10000 with a custom 0.5 becomes 5000.
				SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
				if (issuerAD != null)
				{
					String issuer = issuerAD.toString();
					// check for custom multiplier
					Optional<BBGPriceMultiplier> customMultiplier = UserData.getMasterUser().getBBGPriceMultipliers().stream().filter(pm -> pm.getIssuer().equalsIgnoreCase(issuer) && pm.getExchange() == symbolData.getExchangeInt()).findAny();

					if (customMultiplier.isPresent())
					{
						useReScale = true;
						reScale = customMultiplier.get().getMultiplier();
						newMultiplier = (long) (newMultiplier * reScale);
					}
				}
				// Existing prices are rewritten only when the multiplier actually changed, so a
				// repeated response with the same scale leaves them as they are.
				if (currentMultiplier != newMultiplier)
				{
					// recalculate prices using new multiplier
					symbolData.reCalculatePrices(currentMultiplier, newMultiplier);
				}

				// Attribute 4141 keeps the scale and 4150 the custom multiplier, both read by
				// processSubscriptionDataMessage to size live prices. 4150 is written only when a
				// custom multiplier matched.
				LongAD longAD = new LongAD(4141);
				longAD.setValue(scale);
				symbolData.putAttribute(longAD);

				if (useReScale)
				{
					DoubleAD dblAD = new DoubleAD(4150);
					dblAD.setValue(reScale);
					symbolData.putAttribute(dblAD);
				}
			}
			else if (fieldData.hasElement(NAME_PX_DISP_FORMAT_MAX_NUM_DEC))
			{
				int val = fieldData.getElementAsInt32(NAME_PX_DISP_FORMAT_MAX_NUM_DEC);
				logBloombergMessage("MAX FRACTION DIGITS = " + val, 2);
				int newPriceBase = NBloombergSymbolDataReader.getPriceBase(tSymInfo, val, useRentazoPriceBase);
				logBloombergMessage("PRICE_BASE source=" + (useRentazoPriceBase ? "RENTAZO" : "BLOOMBERG") + " field=" + NAME_PX_DISP_FORMAT_MAX_NUM_DEC + " maxDecimals=" + val + " newBase=" + newPriceBase, 2);
				NBloombergSymbolDataReader.setPriceBase(symbolData, tSymInfo, newPriceBase);
			}

			// Every price below uses the multiplier of the price base now in force, times the
			// custom multiplier, if any; the value is then cut to a long by truncation, not
			// rounding.
			long multiplier = NumberFormatUtil.getPriceBaseMultiplier(symbolData.getServerPriceBase());
			// check for re-scaled values
			multiplier = (long) (multiplier * reScale);

			boolean isUSExchange = exchangeUSList.contains(symbolData.getExchangeInt());
			double valBBG;

			// Each price attribute is reused if the symbol already has it and created and stored
			// otherwise, so repeated responses update one object.
			if (fieldData.hasElement(NAME_ADJUSTED_PREV_LAST_PRICE))
			{
				valBBG = fieldData.getElementAsFloat64(NAME_ADJUSTED_PREV_LAST_PRICE);
				logBloombergMessage("ADJUSTED_PREV_LAST_PRICE = " + valBBG, 2);

				double val = NBloombergSymbolDataReader.getDoubleWithMultiplier(valBBG, multiplier);
				long longVal = (long) val;
				PriceAD priceAD = (PriceAD) symbolData.getAttribute(121);
				if (priceAD == null)
				{
					priceAD = new PriceAD(121);
					symbolData.putAttribute(priceAD);
				}
				priceAD.setValue(longVal);

			}
			if (fieldData.hasElement(NAME_LAST_PRICE))
			{
				valBBG = fieldData.getElementAsFloat64(NAME_LAST_PRICE);
				logBloombergMessage("LAST_PRICE = " + valBBG, 2);
				double val = NBloombergSymbolDataReader.getDoubleWithMultiplier(valBBG, multiplier);
				long longVal = (long) val;
				
				TradeAD tradeAD = (TradeAD) symbolData.getAttribute(116);

				if (tradeAD == null)
				{
					tradeAD = new TradeAD(116);
					symbolData.putAttribute(tradeAD);
				}
				tradeAD.setValue(longVal);
				symbolData.updateHighLowOpen(tradeAD);
				
				// The trade is sent to trade listeners with the current wall-clock time in
				// seconds, not a time from the response.
				int seconds = (int)(System.currentTimeMillis() / 1000L);
				symbolData.notifyTradeBidAsk(116, symbolData, tradeAD, null, seconds, 116, true, symbolData.getCenter(), isUSExchange);
			}
			
			
			// LAST_ALL_SESSIONS is stored only for US-exchange symbols; for others the field is
			// ignored.
			if (fieldData.hasElement(NAME_LAST_ALL_SESSIONS) && exchangeUSList.contains(symbolData.getExchangeInt()))
			{
				valBBG = fieldData.getElementAsFloat64(NAME_LAST_ALL_SESSIONS);
				logBloombergMessage("LAST_ALL_SESSIONS = " + valBBG, 2);

				double val = NBloombergSymbolDataReader.getDoubleWithMultiplier(valBBG, multiplier);
				long longVal = (long) val;
				PriceAD priceAD = (PriceAD) symbolData.getAttribute(202);
				if (priceAD == null)
				{
					priceAD = new PriceAD(202);
					symbolData.putAttribute(priceAD);
				}
				priceAD.setValue(longVal);
			}

			if (fieldData.hasElement(NAME_PRIOR_CLOSE_ASK))
			{
				valBBG = fieldData.getElementAsFloat64(NAME_PRIOR_CLOSE_ASK);
				logBloombergMessage("PRIOR_CLOSE_ASK = " + valBBG, 2);
				double val = NBloombergSymbolDataReader.getDoubleWithMultiplier(valBBG, multiplier);
				long longVal = (long) val;

				PriceAD priceAD = (PriceAD) symbolData.getAttribute(109);
				if (priceAD == null)
				{
					priceAD = new PriceAD(109);
					symbolData.putAttribute(priceAD);
				}
				priceAD.setValue(longVal);
			}

			if (fieldData.hasElement(NAME_PRIOR_CLOSE_BID))
			{
				valBBG = fieldData.getElementAsFloat64(NAME_PRIOR_CLOSE_BID);
				logBloombergMessage("PRIOR_CLOSE_BID = " + valBBG, 2);
				double val = NBloombergSymbolDataReader.getDoubleWithMultiplier(valBBG, multiplier);
				long longVal = (long) val;

				PriceAD priceAD = (PriceAD) symbolData.getAttribute(110);
				if (priceAD == null)
				{
					priceAD = new PriceAD(110);
					symbolData.putAttribute(priceAD);
				}
				priceAD.setValue(longVal);
			}

			if (fieldData.hasElement(NAME_MARKET_SECTOR_DES))
			{
				marketSector = fieldData.getElementAsString(NAME_MARKET_SECTOR_DES);
				logBloombergMessage("Market Sector = " + marketSector, 2);
				// The sector is compared, ignoring case, with the last token of the TSymInfo
				// symbol, so "Equity" against "IBM US EQUITY" matches. A mismatch returns failure
				// after prices and IDs above were already written.
				String suffix = tSymInfo.getSymbol().substring(tSymInfo.getSymbol().lastIndexOf(" ") + 1);
				if (!marketSector.equalsIgnoreCase(suffix))
				{
					logBloombergMessage("Bloomberg Market Sector " + marketSector + " does not match Rentazo Market Sector " + suffix, 1);
					return RETURN_CODE_FAILURE;
				}
			}

			if (fieldData.hasElement(NAME_TICKER))
			{
				String val = fieldData.getElementAsString(NAME_TICKER);
				logBloombergMessage("TICKER = " + val, 2);
				// Options take their Rentazo symbol as the T alternate ID. Other symbols take
				// TICKER only while still unresolved.
				if (symbolData.isAnyOption())
				{
					// Set symbol to OCC format symbol
					val = symbolData.getRentazoSymbol();
					symbolData.addAlternateID("T", val);
				}
                else if (!symbolData.isSymbolResolved())
				{
					// symbol from client could be symbol or RIC
					symbolData.addAlternateID("T", val);
				}
			}
			// Symbol type is set from sector and security types only when the sector was present
			// and the exchange may be overridden.
			if (fieldData.hasElement(NAME_MARKET_SECTOR_DES) && !tSymInfo.getDontOverrideExchange())
			{
				NBloombergSymbolDataReader.setSymbolType(tSymInfo, marketSector, securityType, securityType2);
			}
			// Re-create the symbol string to give it the appropriate map symbolData
			String symbolString = symbolData.getSubscribedSymbolString();
			// The subscribed string is rebuilt with the resolved exchange forced in, so the symbol
			// maps to the right entry afterwards.
			SymbologyInfo temp = new SymbologyInfo(symbolString);
			temp.setExchangeCode(tSymInfo.getExchangeInt()); // force the exchange

			// Special handling for option. Must do this since each
			// option is received over the wire as symbol string (MSFT 1Q CBOE)
			// and we would like all of the map symbolData (MSFT CALL 12/12/01 25)
			// to aggregate to each respective leg properly in the options chain.
			if (tSymInfo.isOption())
			{
				// Options are re-keyed under the BLT ID type with their type code, and the
				// previous string is kept as the matching string so each leg lines up in the
				// chain.
				temp.setIdType("BLT");
				temp.setSymbolType(tSymInfo.getTypeCode());
				tSymInfo.setMatchingString(symbolString); // retain the original symbol
			}

			symbolString = temp.getSubscribedString();
			symbolData.setSubscribedSymbolString(symbolString);

			// A TSymInfo created in this method is attached only now, after every field has been
			// applied to it.
			if (symbolData.getTSymInfo() == null)
			{
				symbolData.setTSymInfo(tSymInfo);
			}

			// notify the resolve listener
			NRequestListener listener = pendingRequest.getListener();
			// The listener is told about resolution only when the market sector was present, with
			// result 0. An orphan-option listener gets its own callback for option symbols.
			if (listener instanceof NSymbolResolveListener && fieldData.hasElement(NAME_MARKET_SECTOR_DES))
			{
				if (symbolData.isAnyOption() && listener instanceof NOrphanOptionSymbolResolveListener)
				{
					((NOrphanOptionSymbolResolveListener) listener).orphanOptionSymbolResolved(0, (SymbologyInfo) pendingRequest.getCallerData(), tSymInfo);
				}
				else
				{
					((NSymbolResolveListener) listener).symbolResolved(0, (SymbologyInfo) pendingRequest.getCallerData(), tSymInfo);
				}
			}

			// Quote fields are applied as a reference update; level II fields are applied only
			// when level II is already subscribed for this symbol.
			NBloombergSymbolDataReader.processQuoteMessage(symbolData, multiplier, fieldData, true);
            if (hasLevel2FieldsSubscribed(symbolData))
			{
				NBloombergSymbolDataReader.processLevel2Fields(symbolData, multiplier, msg.asElement());
			}
		}

		return RETURN_CODE_SUCCESS;
	}

	/**
	 * Precondition: the pending request for this id holds a history listener and options, since
	 * both are used without null checks. Each tick becomes a one-price bar added to a new bar
	 * collection, and the whole collection is returned to the listener in one event.
	 */
	private int processTickRequestDataMessage(Message msg)
	{
		int requestID = (int) msg.correlationID().value();
		PendingRequest pendingRequest = pendingRequestCollection.get(requestID);
		SymbologyInfo symbologyInfo = (SymbologyInfo) pendingRequest.getCallerData();
		SymbolData symbolData = pendingRequest.getRequestedIdentifier();
		NHistoryListener listener = pendingRequest.getHistoryListener();
		NHistoryRequest historyRequestOptions = pendingRequest.getHistoryRequest();
		
		// A new bar collection is built for every response message, and it does not listen for
		// live trades.
		BarCollection barList = BarCollectionFactory.getInstance(UserData.getMasterUser(), symbolData, historyRequestOptions.getHistoryRequestOptions());
		barList.setTradeBidAskTickType(historyRequestOptions.getTradeBidAskTickType());
		barList.setListensForTrades(false);
		Element tickDataArray = msg.getElement(NAME_TICK_DATA).getElement(NAME_TICK_DATA);
		
		for (int i = 0; i < tickDataArray.numValues(); i++)
		{
			Element tickData = tickDataArray.getValueAsElement(i);
			Datetime time = tickData.getElementAsDate(NAME_TICK_TIME);
			String type = tickData.getElementAsString(NAME_TICK_TYPE);
			double value = tickData.getElementAsFloat64(NAME_TICK_VALUE);
			int size = tickData.getElementAsInt32(NAME_TICK_SIZE);
            // Tick values are converted with the symbol's server price base only, without the
            // scale or custom multiplier used for live prices.
            long price = NumberFormatUtil.getLongValue(value, symbolData.getServerPriceBase());
			BarData barData = BarDataFactory.getInstance(barList);
			// The default zone's offset is added to the UTC instant: a tick at 14:30 UTC in a zone
			// five hours behind UTC is stored with the seconds of 09:30, so times read as local
			// wall-clock.
			long timeinMillisec = time.calendar().getTimeInMillis() + TimeZone.getDefault().getOffset(time.calendar().getTimeInMillis());
			barData.setTimeSeconds(timeinMillisec / 1000);
			// Trades get tick type 1, bids 8 and asks 16. Any other type sets no tick type, volume
			// or bid and ask, but still becomes a bar with the price below.
			switch (type)
			{
				case STR_TICK_TYPE_TRADE:
					barData.setTickType(1);
					barData.setVolume(size);
					barData.setTickVolume(1L);
					break;
				case STR_TICK_TYPE_BID:
				case STR_TICK_TYPE_BID_BEST:
				case STR_TICK_TYPE_BEST_BID:
					barData.setTickType(8);
					barData.setVolume(size);
					barData.setBid(price);
					break;
				case STR_TICK_TYPE_ASK:
				case STR_TICK_TYPE_ASK_BEST:
				case STR_TICK_TYPE_BEST_ASK:
					barData.setTickType(16);
					barData.setVolume(size);
					barData.setAsk(price);
					break;
			}

			// Open, high, low and close all equal the tick price, so each tick is a flat bar.
			barData.setOpen(price);
			barData.setClose(price);
			barData.setHigh(price);
			barData.setLow(price);

			barList.addBar(barData);
		}
		NHistoryReturnedEvent event = new NHistoryReturnedEvent(barList.getErrorCode(), barList);
		listener.historyReturned(symbologyInfo, historyRequestOptions, event);
		
		return RETURN_CODE_SUCCESS;
	}

	/**
	 * Applies one live update to the subscribed symbol. It works out the multiplier, records the
	 * delayed or real-time stream, stamps the time, applies quote and level II fields, handles the
	 * first SUMMARY, and always notifies symbol-changed listeners at the end. A message whose id
	 * has no pending request is dropped.
	 */
	private void processSubscriptionDataMessage(Message msg)
	{
		logBloombergMessage("BLOOMBERG - Subscription Data Response received - " + msg, 4);
		// Messages without a correlation id are ignored, since the pending request is the only
		// route from a message to its symbol.
		CorrelationID corrID = msg.correlationID();
		if (corrID == null)
		{
			return;
		}
		int requestID = (int) corrID.value();
		PendingRequest pendingRequest = pendingRequestCollection.get(requestID);
		if (pendingRequest == null)
		{
			logBloombergMessage("BLOOMBERG - pendingRequest not found : " + requestID, 1);
			return;
		}
		pendingRequest.setStopTime();
		if (logResponseTime)
		{
			String pendingString = pendingRequest.toString(true);
			logBloombergMessage(pendingString, 4);
		}

		String eventType = null;
		if (msg.hasElement(NAME_MKTDATA_EVENT_TYPE))
		{
			eventType = msg.getElementAsString(NAME_MKTDATA_EVENT_TYPE);
		}
		// Only REFERENCE events may change the stored price base; other event types use the
		// recomputed multiplier for this message without storing it.
		boolean isReferenceEvent = "REFERENCE".equals(eventType);

		// if RT PRICE SCALING is set, do not use PX_DISP_FORMAT_MAX_NUM_DEC
		// to determine price scale
		SymbolData symbolData = pendingRequest.getRequestedIdentifier();
		long multiplier = NumberFormatUtil.getPriceBaseMultiplier(symbolData.getServerPriceBase());
		LongAD longAD = (LongAD) symbolData.getAttribute(4141);
		if (longAD != null)
		{
			// A stored scale of 0 is treated as 1 to avoid dividing by zero below.
			long scale = (longAD.getLongValue() != 0) ? longAD.getLongValue() : 1;
			// if NAME_PX_DISP_FORMAT_MAX_NUM_DEC_RT use it to set the priceBase + log10 of
			// scaleFactor
			if (msg.hasElement(NAME_PX_DISP_FORMAT_MAX_NUM_DEC_RT))
			{
				int maxDecimals = msg.getElementAsInt32(NAME_PX_DISP_FORMAT_MAX_NUM_DEC_RT);
				int scaleNumDecimals = (int) Math.log10(scale);
				maxDecimals += scaleNumDecimals;
				int newPriceBase = NBloombergSymbolDataReader.getPriceBase(symbolData.getTSymInfo(), maxDecimals, useRentazoPriceBase);
				logBloombergMessage("PRICE_BASE source=" + (useRentazoPriceBase ? "RENTAZO" : "BLOOMBERG") + " field=" + NAME_PX_DISP_FORMAT_MAX_NUM_DEC_RT + " maxDecimals=" + maxDecimals + " newBase=" + newPriceBase, 4);
				long newMultiplier = NumberFormatUtil.getPriceBaseMultiplier(newPriceBase);
				// For example, RT decimals 2 with scale 100 give maxDecimals 4. If that base's
				// multiplier differs from the current one, stored prices are recalculated and the
				// new multiplier is used even when the base itself was not saved.
				if (isReferenceEvent)
				{
					NBloombergSymbolDataReader.setPriceBase(symbolData, symbolData.getTSymInfo(), newPriceBase);
				}
				
				// recalculate prices using new multiplier if changed
				if (multiplier != newMultiplier)
				{
					symbolData.reCalculatePrices(multiplier, newMultiplier);
					multiplier = newMultiplier;
				}
			}
			else
			{
				// Without RT decimals the multiplier is shrunk by the scale and then multiplied by
				// the custom factor: 10000 / 100 = 100, and a factor of 2 gives 200. The integer
				// division truncates a scale that does not divide evenly.
				multiplier = multiplier / scale;
				
				// check current price base to see if using BBG multiplier
				DoubleAD dblAD = (DoubleAD) symbolData.getAttribute(4150);
				double reScale = 1.0;
				if (dblAD != null && dblAD.getDoubleValue() != 0.0)
				{
					reScale = dblAD.getDoubleValue();
				}
				multiplier = (long) (multiplier * reScale);
			}
		}
		
		if (msg.hasElement(NAME_DELAYED_STREAM))
		{
			boolean isDelayedStream = msg.getElementAsBool(NAME_DELAYED_STREAM);
			StringAD stringAD = new StringAD(4151);
			stringAD.setValue(isDelayedStream ? STR_DELAYED_STREAM : STR_RT_STREAM);
			symbolData.putAttribute(stringAD);
		}

		long milliseconds = System.currentTimeMillis();
		// The symbol's timestamp is local wall-clock seconds at arrival, not a time carried in the
		// message.
		symbolData.setTimeSeconds((int)(milliseconds / 1000L));
		
		NBloombergSymbolDataReader.processQuoteMessage(symbolData, multiplier, msg.asElement(), isReferenceEvent);

		if (hasLevel2FieldsSubscribed(symbolData))
		{
			NBloombergSymbolDataReader.processLevel2Fields(symbolData, multiplier, msg.asElement());
		}

		// The first SUMMARY for a symbol marks it subscribed through Bloomberg and its request
		// complete under the SymbolData lock, so a concurrent check sees both together. Later
		// SUMMARY events only repeat the quote handling above.
		if ("SUMMARY".equals(eventType))
		{
			if (!symbolData.isSubscribedThroughBloomberg())
			{
				String symbolStr = symbolData.getSymbologyInfo().getDisplayString();
				String symbolStrForBloombergCall = buildBloombergSymbolString(symbolData, "T", symbolStr, changeBBGPrimaryMarket);
				
					
				synchronized (symbolData)
				{
					logBloombergMessage("BLOOMBERG - Subscription Data Summary Response received for " + symbolStrForBloombergCall + " - " + msg, 2);
					symbolData.setSubscribedThroughBloomberg(true);

                    if (symbolData.isAnyOption())
                    {
                        SymbolAttributeData optionData = symbolData.getAttribute(3868);
                        if (optionData instanceof OptionDataAD)
                        {
                            OptionData optData = (OptionData) optionData.getValue();
                            if (optData != null)
                            {
                                optData.setBloombergComplete();
                                if (optData.getTSymInfo() != null) {
                                    optData.getTSymInfo().setMatchingString(symbolData.getSymbologyInfo().getOriginalString());
                                }
                            }
                        } else if (optionData == null)
                        {
                            // there is no existing option chain so need to create one to hold option attributes
                            OptionData optData = new OptionData(null, UserData.getMasterUser());
                            // An option with no chain attribute gets a new OptionData from its own
                            // TSymInfo and SymbologyInfo; the option adds itself to it and it is
                            // marked Bloomberg-complete.
                            optData.setTSymInfo(symbolData.getTSymInfo());
                            optData.setSymbologyInfo(symbolData.getSymbologyInfo());
                            optData.getTSymInfo().setMatchingString(symbolData.getSymbologyInfo().getOriginalString());
                            optData.addOptionDataAttribute(symbolData);
                            optData.setBloombergComplete();
                        }
                    }

                    symbolData.setRequestComplete(true);
				}
			}
		}
		else if ("REFERENCE".equals(eventType))
		{
			logBloombergMessage("BLOOMBERG - Subscription Data Reference Response received for " + symbolData.getSymbologyInfo().getDisplayString() + " - " + msg, 3);
		}

		// Listeners are notified after every data message, whatever its event type.
		NSymbolChangedEvent event = new NSymbolChangedEvent(0, 2, symbolData);
		symbolData.notifySymbolChangedListeners(event);
		if (symbolData.isHTMLRequested())
        {
            logBloombergMessage("MLS-HTML - Subscription Data Response received: " + msg, 4);
		}
	}

    /**
     * Lets the startup subscription cap count from zero again, for example when a new layout
     * starts a new startup window.
     */
    public void resetSubscriptionLimitCounter() {
        startupSubscriptionCount.set(0);
    }

	// the following code is for MLS HTML symbolData request from Bloomberg Desktop
	public void resolveAndSubscribeMLSSymbol(String bbgSymbolStr)
	{

		// going into section for Bloomberg failing back to Desktop
		logBloombergMessage("MLS-HTML - Failing over to Bloomberg Desktop to resolve and subscribe to " + bbgSymbolStr, 1);
		// Resolves a symbol requested through MLS: an existing Bloomberg-subscribed symbol is
		// reused, otherwise a new SymbolData is created and sent a reference request with the MLS
		// flag so the response finds it in mlsSymbols. Either way the symbol is flagged as
		// HTML-requested.
		SymbologyInfo si = new SymbologyInfo(bbgSymbolStr);
		// Get the symbol without any extensions, be sure that two symbols
		// do not enter the system with the same symbol string but with
		// different id type or symbol type
		String symbolOnlyStr = si.getSymbologySymbolString();

		// if symbol already subscribed use the existing subscription to be consistent
		// because we want the bloombergString saved and reused for subscriptions
		
		SymbolData symbolData = ((UserDataImpl) UserData.getMasterUser()).getPortfolio().findBloombergSubscribedSymbolData(symbolOnlyStr);
		// The existing symbol is searched by the bare symbol string, so two strings that differ
		// only in ID or symbol type share one subscription.
		if (symbolData == null)
		{
            // get default symbolData for MLS
            symbolData = SymbolDataFactory.newInstance(bbgSymbolStr, true, UserData.getMasterUser());
            // buildBloombergSymbolString does the code override
            String symbolStrForBloombergCall = buildBloombergSymbolString(symbolData, "T", symbolOnlyStr);
            ArrayList<Name> requestFields = getStandardFieldsListForRequest(symbolData);
            if (symbolStrForBloombergCall != null && requestFields != null)
            {
                if (startupSubscriptionLimit > -1)
                {
                    Date layoutLoadTime = UserData.getMasterUser().getLayoutLoadTime();
                    if (layoutLoadTime != null)
                    {
                        Date currentTime = new Date();
                        long diff = (currentTime.getTime() - layoutLoadTime.getTime()) / 1000;
                        if (diff < startupTimeout)
                        {
                            if (startupSubscriptionLimit <= startupSubscriptionCount.get())
                            {
                                return;
                            }
                            startupSubscriptionCount.incrementAndGet();
                        }
                    }
                }

                // The flag and map entry are set only after the startup cap check passes, so a
                // request blocked by the cap leaves no trace in mlsSymbols.
                symbolData.setHTMLRequested(true);
                // save the MLS symbols for response callback
                mlsSymbols.put(bbgSymbolStr, symbolData);
                NRequestListener listener = null;
                sendReferenceDataRequest(symbolStrForBloombergCall, requestFields, si, listener, true);
            }
		}
		else
		{
			// symbol is already subscribed through Bloomberg Desktop
			symbolData.setHTMLRequested(true);
			// No request is sent for an existing subscription; later data for it already updates
			// the same SymbolData.
			mlsSymbols.put(bbgSymbolStr, symbolData);

			logBloombergMessage("MLS-HTML - Symbol " + bbgSymbolStr + " is aready subscribed via BBG API, using existing subscription.", 1);
		}
	}

	/**
	 * Unsubscribes through the MLS path, which keeps the Bloomberg subscription if other
	 * subscriptions still use the symbol, and always forgets the MLS entry. Unknown strings are
	 * ignored.
	 */
	public void unsubscribeMLSSymbol(String symbolStr)
	{
		SymbolData sd = mlsSymbols.get(symbolStr);
		if (sd != null)
		{
			unsubscribe(sd, true);
			mlsSymbols.remove(symbolStr);
		}
	}

    /**
     * Level 1 covers connection and request lifecycle messages, level 2 field details, and levels
     * 3 and 4 per-message subscription data; only levels at or below BBGLogLevel are printed.
     */
    protected static void logBloombergMessage(String logMessage, int logLevel)
	{
        if (logLevel <= responseLogLevel)
		{
			StringOut.println(logMessage);
		}
	}
}
