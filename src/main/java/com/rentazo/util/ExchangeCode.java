/*
 * Keeps the attributes of a single exchange and a static registry of exchanges with lookups by ID,
 * name, description and external codes. newAddExchange puts each exchange into a map keyed by ID
 * and into a description map. Callers then set attributes such as symbol types, region and flags.
 * newBuildArrays refreshes every exchange's sortPriority and replaces the public snapshot arrays,
 * sorted in several orders. Lookups that read the maps see new exchanges at once, while those that
 * read the arrays see them only after the next rebuild. Separate static maps translate level 2
 * IDs, MIC codes, country codes and BBG codes into exchange IDs.
 */
package com.rentazo.util;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Known exchanges and lookup helpers for exchange codes.
 */
public class ExchangeCode implements Comparable<ExchangeCode> {

    protected String countryCode;
    protected String countryCodeAlpha2; // 2-letter country code
    protected String exchangeName;
    protected int exchangeCode;
    protected String exchangeDescription;
    private String securitiesAndExchangeKey;
    private boolean international;
    private boolean ecnExchange;
    private boolean lookupExchange;
    private String timeZoneString;
    /**
     * Matched case-insensitively against EXCHANGE_REGION_SORT_ORDER when the sort priority is
     * computed; any other value adds no region bits.
     */
    private String exchangeRegion = EXCHANGE_REGION_UNKNOWN;
    private boolean supportedExchange;
    private boolean defaultExchange;
    /**
     * Stays 0 until newBuildArrays calls setSortPriority, and changes to symbol types or region
     * take effect only at the next rebuild.
     */
    private short sortPriority = 0;
    // ISO 10383 market identifier code
    private String micCode;
    private boolean averagePricingSupported;
    private boolean userDefinedSpreadsSupported;
    private boolean noMDExchange;
    private boolean translationEnabledExchange;
    // the list of valid symbol types for this exchange
    private ArrayList<Integer> symbolTypes = new ArrayList<>();

    /**
     * Holds the caller's list itself, not a copy, and is null until setNewsGroup is called.
     */
    private static ArrayList<Integer> newsExchangeGroup = null;
    /**
     * Unmapped level 2 IDs fall through to themselves in getLevel1Exchange, unlike the code maps
     * below, whose getters return 0 on a miss.
     */
    private static Map<Integer, Integer> level2toLevel1Map = new ConcurrentHashMap<>();
    private static Map<String, Integer> MICCodetoInternationalExchangeMap = new ConcurrentHashMap<>();
    private static Map<String, Integer> CountryCodetoInternationalExchangeMap = new ConcurrentHashMap<>();
    private static Map<String, Integer> MICCodetoInternationalOptionExchangeMap = new ConcurrentHashMap<>();
    private static Map<String, Integer> CountryCodetoInternationalOptionExchangeMap = new ConcurrentHashMap<>();
    private static Map<String, Integer> BBGCodetoInternationalOptionExchangeMap = new ConcurrentHashMap<>();
    private static Map<Integer, String> InternationalOptionExchangetoBBGCodeMap = new ConcurrentHashMap<>();
    public static Logger log = LoggerFactory.getLogger(ExchangeCode.class);
    /**
     * Built while the static initializers run in textual order, before allExchangeList and
     * exchangeDescriptions are assigned, so it is in neither map.
     */
    public static final ExchangeCode OTHER_EXCHANGE =
            new ExchangeCode("Other", 255, "Unknown", "other", false);
    public static final int RSI_IMODE = 1;
    public static final int RSI_OPRA = 12;
    public static final int RSI_NYSE = 13;
    public static final int RSI_AMEX = 14;
    public static final int RSI_OTC = 15;
    public static final int RSI_NAS = 15; // same as OTC above
    public static final int RSI_MDA = 17;
    public static final int RSI_3CBQ = 95;
    public static final int RSI_3NFI = 98;
    public static final int RSI_3NAP = 100;
    public static final int RSI_TKS1 = 114;
    public static final int RSI_ORRAIND = 127;
    public static final int RSI_SAC_EMEA = 201; // SAC EMEA
    public static final int RSI_SAC_ASIA = 202; // SAC ASIA
    public static final int RSI_INTL_AMERICAS = 247;
    public static final int RSI_INTL_EMEA = 248;
    public static final int RSI_INTL_ASIA = 249;
    public static final int RSI_INTL_EMEA_FUT = 250;
    public static final int SYDNEY_FUTURES = 50;
    public static final int RSI_CMO = 257;
    public static final int RSI_CBO = 258;
    public static final int RSI_CXO = 259;
    public static final int RSI_NXO = 260;
    public static final int RSI_MIO = 269;
    public static final int MAX_EXCH_CODES = 87;
    private static final String EXCHANGE_REGION_UNKNOWN = "Unknown";
    private static final String EXCHANGE_REGION_AMERICAS = "Americas";
    private static final String EXCHANGE_REGION_EMEA = "EMEA";
    private static final String EXCHANGE_REGION_ASIA_PAC = "AsiaPac";
    private static final String[] EXCHANGE_REGION_SORT_ORDER = { EXCHANGE_REGION_AMERICAS,
            EXCHANGE_REGION_EMEA, EXCHANGE_REGION_ASIA_PAC, EXCHANGE_REGION_UNKNOWN };
    /**
     * Sort priority layout: region in bits 8 to 11 and symbol type in bits 4 to 7. Americas gives
     * 3840, EMEA 3584, AsiaPac 3328 and Unknown 3072. The type values 240, 112 and 48 nest
     * bitwise, so stocks give 240 whatever else is supported, futures without stocks give 112, and
     * options alone give 48.
     */
    private static final short EXCHANGE_REGION_SORT_START = 15 * 256;
    private static final short EXCHANGE_REGION_SORT_STEP = 256;
    private static final short EXCHANGE_TYPE_SORT_STOCK = 15 * 16;
    private static final short EXCHANGE_TYPE_SORT_FUTURE = 7 * 16;
    private static final short EXCHANGE_TYPE_SORT_OPTION = 3 * 16;
    /**
     * Live registry keyed by exchange ID; newAddExchange replaces any earlier exchange that has
     * the same ID.
     */
    private static Map<Integer, ExchangeCode> allExchangeList = new ConcurrentHashMap<>();
    /**
     * Maps a description to the exchange that last registered it, kept up to date by
     * setExchangeDescription.
     */
    private static Map<String, ExchangeCode> exchangeDescriptions = new ConcurrentHashMap<>();
    /**
     * Recomputed from zero on each newBuildArrays.
     */
    private static int stockPriorityCount = 0;

    /**
     * Once the class is initialized, building an instance also enters its description into
     * exchangeDescriptions through setExchangeDescription, even if it is never passed to
     * newAddExchange.
     */
    public ExchangeCode(String exchangeName, int exchangeID, String desc, String seKey, boolean international) {
        setExchangeName(exchangeName);
        setExchangeCode(exchangeID);
        setExchangeDescription(desc);
        setSecuritiesAndExchangeKey(seKey);
        setInternational(international);
    }

    /**
     * Scans the live map, so it finds exchanges added since the last rebuild and returns null when
     * no exchange has that ID.
     */
    public static ExchangeCode getExchangeCodeFromList(int exchID) {
        ExchangeCode returnExchangeCode = null;
        for (ExchangeCode ec : allExchangeList.values()) {
            if (ec.getExchangeCodeInt() == exchID) {
                returnExchangeCode = ec;
                break;
            }
        }
        return returnExchangeCode;
    }

    /**
     * Registers an exchange. The lookup arrays are not updated here; they are rebuilt by
     * {@link #newBuildArrays()}.
     *
     * @param exchangeID
     * @param exchangeName
     * @param exchangeDescription
     */
    public static void newAddExchange(int exchangeID, String exchangeName, String exchangeDescription) {
        // The new exchange starts with no symbol types, region Unknown and every flag false until
        // the caller sets them.
        ExchangeCode newExchangeCode = new ExchangeCode(exchangeName, exchangeID, exchangeDescription, "other", false);
        allExchangeList.put(exchangeID, newExchangeCode);
        if (exchangeDescription != null) {
            exchangeDescriptions.put(exchangeDescription, newExchangeCode);
        }
    }

    public static void newBuildArrays() {
        // Reset first so repeated rebuilds don't add to the previous count.
        stockPriorityCount = 0;
        ArrayList<ExchangeCode> allExchangesWithoutECNSList = new ArrayList<ExchangeCode>();
        ArrayList<ExchangeCode> symbolLookupExchangeList = new ArrayList<ExchangeCode>();
        ArrayList<ExchangeCode> supportedExchangeList = new ArrayList<ExchangeCode>();

        for (ExchangeCode ec : allExchangeList.values()) {
            // Refreshes the priority from the current symbol types and region before any array is
            // built or sorted.
            ec.setSortPriority();
            if (!ec.isECN()) {
                allExchangesWithoutECNSList.add(ec);
            }
            if (ec.isLookupExchange()) {
                symbolLookupExchangeList.add(ec);
            }
            if (ec.isSupportedExchange()) {
                supportedExchangeList.add(ec);
            }
            // Region and type bits together reach at most 3840 | 240 = 4080. Only the fixed values
            // 4092 to 4095 for OPRA, AMEX, OTC and NYSE exceed it, so this counts how many of
            // those four codes are registered.
            if (ec.getSortPriority() > 4080) {
                stockPriorityCount++;
            }
        }
        // Empty typed array so toArray returns ExchangeCode[] sized to each list.
        final ExchangeCode[] dummyArray = {};

        // The values view of a ConcurrentHashMap is weakly consistent, so exchanges added during a
        // rebuild may or may not appear.
        allExchanges = allExchangeList.values().toArray(dummyArray);
        allExchangesWithoutECNS = allExchangesWithoutECNSList.toArray(dummyArray);
        symbolLookupExchanges = symbolLookupExchangeList.toArray(dummyArray);
        supportedExchanges = supportedExchangeList.toArray(dummyArray);

        // Copied before the three removals below, so supportedExchanges and this array still
        // contain NYSE, AMEX and OTC.
        supportedExchangesSortedByDesc = supportedExchangeList.toArray(dummyArray);

        // ArrayList.remove matches with equals, which compares exchange codes only. If a code is
        // not registered, the argument is null and nothing is removed.
        supportedExchangeList.remove(getExchangeCodeFromList(RSI_NYSE));
        supportedExchangeList.remove(getExchangeCodeFromList(RSI_AMEX));
        supportedExchangeList.remove(getExchangeCodeFromList(RSI_OTC));
        doneAwayExchanges = supportedExchangeList.toArray(dummyArray);

        // A separate array from allExchanges, so sorting it by exchangeComparator leaves
        // allExchanges in priority order.
        allExchangesSorted = allExchangeList.values().toArray(dummyArray);

        // allExchangesWithoutECNSSortedByName is a separate copy, so its sort by
        // exchangeCodeComparator below leaves allExchangesWithoutECNS in priority order.
        allExchangesWithoutECNSSortedByName = allExchangesWithoutECNSList.toArray(dummyArray);

        Arrays.sort(allExchanges, exchangePriorityComparator);
        Arrays.sort(allExchangesWithoutECNS, exchangePriorityComparator);
        Arrays.sort(supportedExchanges, exchangePriorityComparator);

        Arrays.sort(allExchangesSorted, exchangeComparator);
        Arrays.sort(allExchangesWithoutECNSSortedByName, exchangeCodeComparator);
        Arrays.sort(supportedExchangesSortedByDesc, exchangeDescComparator);

    }

    /**
     * Only meaningful after newBuildArrays; it is 0 before the first rebuild.
     */
    public static int getPriorityCount() {
        return stockPriorityCount;
    }

    /**
     * Works on the arrays from the last newBuildArrays, so only exchanges present then are
     * touched. The stock type it adds changes their sortPriority only at the next rebuild.
     */
    public static void setLegacyInfo() {
        for (ExchangeCode ec : symbolLookupExchanges) {
            ec.setLookupExchange(true);
        }
        for (ExchangeCode ec : supportedExchanges) {
            ec.setSupportedExchange(true);
            // Always default to Stocks for all legacy code
            if (!ec.isFuturesSupported() && !ec.isAnyOptionsSupported()) {
                ec.addSupportedSymbolType(1);
            }
        }
    }

    /**
     * These public arrays are replaced with new ones on each rebuild, so a reference held from
     * before keeps the old snapshot.
     */
    public static ExchangeCode[] allExchangesWithoutECNS = {};
    public static ExchangeCode[] allExchanges = {};
    public static ExchangeCode[] symbolLookupExchanges = {};
    public static ExchangeCode[] supportedExchanges = {};
    public static ExchangeCode[] doneAwayExchanges = {};
    public static ExchangeComparator exchangeComparator = new ExchangeComparator();
    public static ExchangeNameComparator exchangeCodeComparator = new ExchangeNameComparator();
    public static ExchangeDescriptionComparator exchangeDescComparator = new ExchangeDescriptionComparator();
    public static ExchangePriorityNameComparator exchangePriorityComparator = new ExchangePriorityNameComparator();
    /**
     * Starts as the same empty array as allExchanges; newBuildArrays gives it its own array.
     */
    public static ExchangeCode[] allExchangesSorted = allExchanges;
    public static ExchangeCode[] allExchangesWithoutECNSSortedByName = allExchangesWithoutECNS;
    public static ExchangeCode[] supportedExchangesSortedByDesc = supportedExchanges;

    static {
        // At class initialization every array here is empty, so these sorts have nothing to order.
        Arrays.sort(allExchangesSorted, exchangeComparator);
        Arrays.sort(allExchangesWithoutECNSSortedByName, exchangeCodeComparator);
        Arrays.sort(supportedExchangesSortedByDesc, exchangeDescComparator);
    }

    /**
     * Sets the name of the exchange.
     *
     * @param exchangeName
     *            used by the system
     */
    public void setExchangeName(String exchangeName) {
        this.exchangeName = exchangeName;
    }

    /**
     * Gets the name of the exchange.
     *
     * @return exchange name
     */
    public String getExchangeName() {
        return exchangeName;
    }

    /**
     * Sets the id of the exchange.
     *
     * @param exchangeID
     */
    public void setExchangeCode(int exchangeID) {
        this.exchangeCode = exchangeID;
    }

    /**
     * Gets the exchange code
     *
     * @return exchange code
     */
    public int getExchangeCodeInt() {
        return exchangeCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCodeAlpha2() {
        return countryCodeAlpha2;
    }

    public void setCountryCodeAlpha2(String countryCode) {
        countryCodeAlpha2 = countryCode;
    }

    public String getMicCode() {
        return micCode;
    }

    /**
     * Sets the MIC code; an empty string is stored as null.
     *
     * @param micCode
     */
    public void setMicCode(String micCode) {
        if ((micCode != null) && (micCode.length() == 0)) {
            micCode = null;
        }
        this.micCode = micCode;
    }

    /**
     * @deprecated use {@link #getExchangeCodeInt()}
     * @return
     */
    @Deprecated
    public int getExchangeCode() {
        return exchangeCode;
    }

    /**
     * Removes all supported symbol types for this exchange.
     */
    public void clearSupportedSymboltypes() {
        // The sort priority keeps the old type bits until the next newBuildArrays.
        symbolTypes.clear();
    }

    /**
     * Adds the specified symbol type to the list of supported symbol types for this exchange;
     *
     * @param v
     */
    public void addSupportedSymbolType(int v) {
        // Linear check on a boxed list that keeps each type at most once, so repeated calls are
        // harmless.
        if (!symbolTypes.contains(v)) {
            symbolTypes.add(v);
        }
    }

    /**
     * Returns true if the givent symbol type is supported by this exchange.
     *
     * @param v
     * @return
     */
    public boolean isSymbolTypeSupported(int v) {
        return symbolTypes.contains(v);
    }

    /**
     * Gets the id (code) of the specified exchange name. If the exchange name is not found the return value will be 0.
     *
     * @param desiredExchange
     *            a name compatible with the getExchangeName method
     * @return a id compatible with the {@link #getExchangeCode} method or 0 if no match was found
     */
    public static int getExchangeCode(String desiredExchange) {
        // Case-insensitive match. If several exchanges share the name, the one returned depends on
        // the map's unspecified iteration order.
        int returnExchange = 0;
        if (desiredExchange != null) {
            for (ExchangeCode exch : allExchangeList.values()) {
                if (desiredExchange.equalsIgnoreCase(exch.getExchangeName())) {
                    returnExchange = exch.getExchangeCodeInt();
                    break;
                }
            }
        }
        return returnExchange;
    }

    /**
     * Gets the exchange coode of the specified exchange name. If the exchange name is not found the return value will
     * be null
     *
     * @param desiredExchange
     *            a name compatible with the getExchangeName method
     * @return the matching exchange or null if no match was found
     */
    public static ExchangeCode getExchangeCodeFromName(String desiredExchange) {
        // Unlike getExchangeCode(String), this match is case-sensitive.
        ExchangeCode returnExchange = null;
        if (desiredExchange != null) {
            for (ExchangeCode exch : allExchangeList.values()) {
                if (desiredExchange.equals(exch.getExchangeName())) {
                    returnExchange = exch;
                    break;
                }
            }
        }
        return returnExchange;
    }

    /**
     * Returns 0 if the exchange description is not found.
     *
     * @param exchangeDescription
     * @return {@link ExchangeCode#getExchangeCodeInt()}
     */
    public static int getExchangeCodeFromExchangeDescription(String exchangeDescription) {
        if (Strings.isNullOrEmpty(exchangeDescription)) {
            return 0;
        }

        // Exact, case-sensitive key. The empty-string check above returns before the map is
        // queried.
        ExchangeCode ec = exchangeDescriptions.get(exchangeDescription);
        if (ec == null) {
            return 0;
        }

        return ec.getExchangeCodeInt();
    }

    public static String getExchangeNameFromExchangeDescription(String exchangeDescription) {
        if (Strings.isNullOrEmpty(exchangeDescription)) {
            return "";
        }

        ExchangeCode ec = exchangeDescriptions.get(exchangeDescription);
        if (ec == null) {
            return "";
        }

        return ec.getExchangeName();
    }

    public static String getExchangeNameFromExchangeInt(int exchangeInt) {
        String retval = "";
        // Reads allExchanges, so it returns "" for exchanges added since the last newBuildArrays.
        ExchangeCode ec = findExchangeCode(exchangeInt);
        if (ec != null) {
            retval = ec.getExchangeName();
        }
        return retval;
    }

    /**
     * The description is typically a longer name of the ExchangeCode.
     *
     * @param exchangeDescription
     */
    public void setExchangeDescription(String exchangeDescription) {
        String oldExchangeDescription = this.exchangeDescription;
        this.exchangeDescription = exchangeDescription;

        // the description map may not be initialised yet while static constants are being created
        if ((exchangeDescriptions != null) && !Objects.equals(oldExchangeDescription, this.exchangeDescription)) {
            if (oldExchangeDescription != null) {
                // The two-argument remove drops the entry only if it still points at this
                // exchange, so another exchange that has since taken the same description keeps
                // its entry.
                exchangeDescriptions.remove(oldExchangeDescription, this);
            }
            if (this.exchangeDescription != null) {
                exchangeDescriptions.put(this.exchangeDescription, this);
            }
        }
    }

    /**
     * Gets a long descriptive name of the {@link ExchangeCode}
     *
     * @return description
     */
    public String getExchangeDescription() {
        return exchangeDescription;
    }

    /**
     * The index refers to allExchanges in priority order. An index at or past the end returns 0,
     * and a negative index is not checked and throws ArrayIndexOutOfBoundsException.
     */
    public static int indexToExchange(int index) {
        int returnExchange = 0;
        if (index < allExchanges.length) {
            ExchangeCode ec = allExchanges[index];
            returnExchange = ec.getExchangeCodeInt();
        }
        return returnExchange;
    }

    public static ExchangeCode findExchangeCode(int exchangeCode) {
        ExchangeCode foundExchangeCode = null;
        // Linear scan of the priority-ordered snapshot that stops at the first match; it returns
        // null before the first newBuildArrays.
        for (int i = 0; (i < allExchanges.length) && (foundExchangeCode == null); i++) {
            if (exchangeCode == allExchanges[i].getExchangeCodeInt()) {
                foundExchangeCode = allExchanges[i];
            }
        }

        return foundExchangeCode;
    }

    /**
     * Return the description when converted to a string.
     */
    @Override
    public String toString() {
        // Returns null when no description is set.
        return getExchangeDescription();
    }

    @Override
    public boolean equals(Object inObject) {
        if (this == inObject) {
            return true;
        }
        if (!(inObject instanceof ExchangeCode)) {
            return false;
        }

        ExchangeCode other = (ExchangeCode) inObject;
        // Identity is the exchange code alone, which is also what hashCode uses, so two instances
        // with the same code are interchangeable in hashed collections.
        return (getExchangeCodeInt() == other.getExchangeCodeInt());
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + getExchangeCodeInt();
        return result;
    }

    public static void addLevel2Mapping(int level2Exchange, int level1Exchange) {
        level2toLevel1Map.put(level2Exchange, level1Exchange);
    }

    public static int getLevel1Exchange(int level2Exchange) {
        // Example: after addLevel2Mapping(300, 13), getLevel1Exchange(300) returns 13, while an
        // unmapped 301 returns 301 unchanged.
        int returnExchange = level2Exchange;
        Integer level1Exchange = level2toLevel1Map.get(level2Exchange);
        if (level1Exchange != null) {
            returnExchange = level1Exchange;
        }
        return returnExchange;
    }

    public static void addMICCodeMapping(String MICCodeExchange, int internationalExchange) {
        MICCodetoInternationalExchangeMap.put(MICCodeExchange, internationalExchange);
    }

    public static int getMICCodeExchange(String MICCode) {
        int returnExchange = 0;
        // ConcurrentHashMap rejects null keys, so a null MIC code throws NullPointerException here
        // and in the other string-keyed getters and adders.
        Integer internationalExchange = MICCodetoInternationalExchangeMap.get(MICCode);
        if (internationalExchange != null) {
            returnExchange = internationalExchange;
        }
        return returnExchange;
    }

    public static void addCountryCodeMapping(String CountryCodeExchange, int internationalExchange) {
        CountryCodetoInternationalExchangeMap.put(CountryCodeExchange, internationalExchange);
    }

    public static int getCountryCodeExchange(String CountryCode) {
        int returnExchange = 0;
        Integer internationalExchange = CountryCodetoInternationalExchangeMap.get(CountryCode);
        if (internationalExchange != null) {
            returnExchange = internationalExchange;
        }
        return returnExchange;
    }

    public static void addMICCodeOptionMapping(String MICCodeExchange, int internationalExchange) {
        MICCodetoInternationalOptionExchangeMap.put(MICCodeExchange, internationalExchange);
    }

    public static int getMICCodeOptionExchange(String MICCode) {
        int returnExchange = 0;
        Integer internationalExchange = MICCodetoInternationalOptionExchangeMap.get(MICCode);
        if (internationalExchange != null) {
            returnExchange = internationalExchange;
        }
        return returnExchange;
    }

    public static void addCountryCodeOptionMapping(String CountryCodeExchange, int internationalExchange) {
        CountryCodetoInternationalOptionExchangeMap.put(CountryCodeExchange, internationalExchange);
    }

    public static int getCountryCodeOptionExchange(String CountryCode) {
        int returnExchange = 0;
        Integer internationalExchange = CountryCodetoInternationalOptionExchangeMap.get(CountryCode);
        if (internationalExchange != null) {
            returnExchange = internationalExchange;
        }
        return returnExchange;
    }

    public static void addBBGCodeOptionMapping(String BBGCodeExchange, int internationalExchange) {
        BBGCodetoInternationalOptionExchangeMap.put(BBGCodeExchange, internationalExchange);
        // Also fills the reverse map. If two BBG codes are added for one exchange, the reverse
        // lookup keeps the later one while both forward entries remain.
        InternationalOptionExchangetoBBGCodeMap.put(internationalExchange, BBGCodeExchange);
    }

    public static int getBBGCodeOptionExchange(String BBGCode) {
        int returnExchange = 0;
        Integer internationalExchange = BBGCodetoInternationalOptionExchangeMap.get(BBGCode);
        if (internationalExchange != null) {
            returnExchange = internationalExchange;
        }
        return returnExchange;
    }

    /**
     * Returns the BBG code mapped to the given option exchange, or "US" if none is mapped.
     *
     * @param exchInt
     * @return
     */
    public static String getOptionExchangeBBGCode(int exchInt) {
        String returnBBCode = "US";
        String BBGCode = InternationalOptionExchangetoBBGCodeMap.get(exchInt);
        if (BBGCode != null) {
            returnBBCode = BBGCode;
        }
        return returnBBCode;
    }

    @Override
    public int compareTo(ExchangeCode compareExchange) {
        // Orders by description while equals uses the code, so two different exchanges with the
        // same description compare as 0. A null description throws NullPointerException.
        return getExchangeDescription().compareTo(compareExchange.getExchangeDescription());
    }

    public String getSecuritiesAndExchangeKey() {
        return securitiesAndExchangeKey;
    }

    public void setSecuritiesAndExchangeKey(String securitiesAndExchangeKey) {
        this.securitiesAndExchangeKey = securitiesAndExchangeKey;
    }

    public short getSortPriority() {
        return sortPriority;
    }

    // combines fixed priorities for the main US exchanges with symbol type and region bits
    private void setSortPriority() {
        sortPriority = 0;
        // The fixed values 4092 to 4095 already have every region and type bit set, since 4092 is
        // 0xFFC. The ORs below leave them unchanged, keeping these four above every other
        // exchange's maximum of 4080.
        switch (getExchangeCodeInt()) {
        case RSI_OPRA:
            sortPriority = 4092;
            break;
        case RSI_NYSE:
            sortPriority = 4095;
            break;
        case RSI_AMEX:
            sortPriority = 4093;
            break;
        case RSI_OTC:
            sortPriority = 4094;
            break;
        }

        if (isFuturesSupported()) {
            // Compound assignment narrows the int result back to short; every value produced fits
            // in 12 bits.
            sortPriority |= EXCHANGE_TYPE_SORT_FUTURE;
        }

        if (isAnyOptionsSupported()) {
            sortPriority |= EXCHANGE_TYPE_SORT_OPTION;
        }

        if (isStocksSupported()) {
            sortPriority |= EXCHANGE_TYPE_SORT_STOCK;
        }

        // Example: region "emea" fails against Americas, the step lowers the value to 3584, and
        // EMEA then matches. An EMEA exchange with stocks and futures ends at 240 | 112 | 3584 =
        // 3824.
        short currentPriority = EXCHANGE_REGION_SORT_START;

        String exchangeRegion = getExchangeRegion();
        for (String region : EXCHANGE_REGION_SORT_ORDER) {
            if (region.equalsIgnoreCase(exchangeRegion)) {
                sortPriority |= currentPriority;
                break;
            }
            // A region matching none of the four, including null, leaves no region bits and sorts
            // below Unknown.
            currentPriority -= EXCHANGE_REGION_SORT_STEP;
        }
    }

    public String getExchangeRegion() {
        return exchangeRegion;
    }

    public void setExchangeRegion(String exchangeRegion) {
        this.exchangeRegion = exchangeRegion;
    }

    public boolean isInternational() {
        return international;
    }

    public void setInternational(boolean in) {
        international = in;
    }

    public boolean isECN() {
        return ecnExchange;
    }

    public void setECN(boolean ecn) {
        ecnExchange = ecn;
    }

    public boolean isLookupExchange() {
        return lookupExchange;
    }

    public void setLookupExchange(boolean lookupExchange) {
        this.lookupExchange = lookupExchange;
    }

    public String getTimeZoneString() {
        return timeZoneString;
    }

    public void setTimeZoneString(String timeZoneString) {
        this.timeZoneString = timeZoneString;
    }

    public boolean isSupportedExchange() {
        return supportedExchange;
    }

    public void setSupportedExchange(boolean supportedExchange) {
        this.supportedExchange = supportedExchange;
    }

    /**
     * @return the defaultExchange
     */
    public boolean isDefaultExchange() {
        return defaultExchange;
    }

    /**
     * @param defaultExchange
     *            the defaultExchange to set
     */
    public void setDefaultExchange(boolean defaultExchange) {
        this.defaultExchange = defaultExchange;
    }

    public boolean isListedExchange() {
        // Fixed code list: only NYSE and AMEX count, whatever the symbol types.
        switch (getExchangeCodeInt()) {
        case RSI_NYSE:
        case RSI_AMEX:
            return true;
        }

        return false;
    }

    public boolean isOTCExchange() {
        switch (getExchangeCodeInt()) {
        // RSI_NAS has the same value as RSI_OTC, so this case also covers it.
        case RSI_OTC:
        case RSI_3NFI:
        case RSI_3NAP:
            return true;
        }

        return false;
    }

    public boolean isStocksSupported() {
        // True when symbol type 1 or 4 is present; setLegacyInfo adds 1 to supported exchanges
        // that have neither futures nor options.
        return isSymbolTypeSupported(1) || isSymbolTypeSupported(4);
    }

    public boolean isAnyOptionsSupported() {
        // True for symbol type 2, 7, 9 or 3, so it includes the future option type checked by
        // isFutureOptionsSupported.
        return isSymbolTypeSupported(2) || isSymbolTypeSupported(7)
                || isSymbolTypeSupported(9)
                || isSymbolTypeSupported(3);
    }

    public boolean isStockOptionsSupported() {
        return isSymbolTypeSupported(2);
    }

    public boolean isIndexOptionsSupported() {
        return isSymbolTypeSupported(7);
    }

    /**
     * Returns true if Future Options are supported on this exchange.
     *
     * @return
     */
    public boolean isFutureOptionsSupported() {
        return isSymbolTypeSupported(3);
    }

    /**
     * Convenience method that returns true if Future Options are supported on this exchange.
     *
     * @return
     */
    public boolean isOptionsOnFuturesSupported() {
        // Performs the same check as isFutureOptionsSupported.
        return isSymbolTypeSupported(3);
    }

    /**
     * Returns true if Futures are supported on this exchange.
     *
     * @see SymbolType
     * @return
     */
    public boolean isFuturesSupported() {
        return isSymbolTypeSupported(0);
    }

    public boolean isForexSupported() {
        return (isSymbolTypeSupported(22) || isSymbolTypeSupported(6));
    }

    public boolean isInterCommoditySpreadsSupported() {
        return isSymbolTypeSupported(15);
    }

    public boolean isOptionSpreadsSupported() {
        return isSymbolTypeSupported(18);
    }

    // binary search on allExchangesSorted, which must be sorted with exchangeComparator
    public static ExchangeCode getExchangeCode(int code) {
        ExchangeCode returnExchange = null;
        // The throwaway probe carries only the code. Before the first newBuildArrays the sorted
        // array is empty, so this returns null.
        ExchangeCode tempCode = new ExchangeCode("", code, "", "", true);
        int index = Arrays.binarySearch(allExchangesSorted, tempCode, exchangeComparator);
        if (index >= 0) {
            returnExchange = allExchangesSorted[index];
        }
        return returnExchange;
    }

    public void setAveragePricingSupported(boolean averagePricing) {
        averagePricingSupported = averagePricing;
    }

    public boolean isAveragePricingSupported() {
        return averagePricingSupported;
    }

    public boolean isUserDefinedSpreadsSupported() {
        return userDefinedSpreadsSupported;
    }

    public void setUserDefinedSpreadsSupported(boolean userDefinedSpreadsSupported) {
        this.userDefinedSpreadsSupported = userDefinedSpreadsSupported;
    }

    public boolean isNoMDExchange() {
        return noMDExchange;
    }

    public void setNoMDExchange(boolean noMDExchange) {
        this.noMDExchange = noMDExchange;
    }

    public boolean isTranslationEnabledExchange() {
        return translationEnabledExchange;
    }

    public void setTranslationEnabledExchange(boolean translationEnabledExchange) {
        this.translationEnabledExchange = translationEnabledExchange;
    }

    public static List<ExchangeCode> getUserDefinedSpreadsExchanges() {
        ArrayList<ExchangeCode> supportedList = new ArrayList<>();
        // Built from supportedExchanges, so the result follows its priority order and lacks
        // exchanges added since the last rebuild.
        for (ExchangeCode exchange : supportedExchanges) {
            if (exchange.isUserDefinedSpreadsSupported()) {
                supportedList.add(exchange);
            }
        }
        return supportedList;
    }

    public static List<ExchangeCode> getAllSupportedExchanges() {
        // The caller gets a fresh list and may change it without touching supportedExchanges,
        // though the elements are the shared instances.
        ArrayList<ExchangeCode> supportedList = new ArrayList<>(supportedExchanges.length);
        for (ExchangeCode exchange : supportedExchanges) {
            supportedList.add(exchange);
        }
        return supportedList;
    }

    public static void setNewsGroup(ArrayList<Integer> group) {
        newsExchangeGroup = group;
    }

    public static ArrayList<Integer> getNewsGroup() {
        return newsExchangeGroup;
    }
}
