/*
 * Represents a multi-leg spread, converts it to and from XML, JSON and a CRLF line format, and
 * computes synthetic prices from its legs. A destination provider, looked up from the dest name,
 * supplies default leg attributes, typed attribute values, JSON parsing and pricing settings.
 * resetPricing copies those settings into the tick, decimals and rounding fields that round and
 * getLegTerms read, and both of those call it when the tick increment is still null. getTerms
 * prices every leg at bid and at ask and adds the results into buy and sell sums. A synchronized
 * static registry shares one spread per working order among its listeners.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg.mls;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SafeXMLDecoder;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.XMLExceptionListener;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.mlsyield.MLSYieldAD;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolHandler;
import com.rentazo.fa.data.syntheticSymbol.multileg.DOBSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntityBean;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSFuturesDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSOptionsDestProvider;
import com.rentazo.fa.msg.FxTrading.Ccy;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MultiLegSpread
 *
 * Multi-leg spread definition, also used to calculate synthetic spread prices.
 *
 * Order Message Tag Mapping
 * TAG 462:   Spread data (Compressed)
 */
public class MultiLegSpread extends MultiLegEntity {

    //==============================================================================================================
    //                                           TEMPLATE NAMES
    //==============================================================================================================
    public static final String TEMPLATE_TYPE_PARAMETER 	= "templateType";
    /**
     * Recognized values of the templateType attribute; getTemplateType matches them ignoring case
     * and falls back to Futures when nothing else applies.
     */
    public static final String MLS_TEMPLATE_TYPE_FUTURES = "Futures";        	//Futures
    public static final String MLS_TEMPLATE_TYPE_OPTIONS = "Options";  		    //Options
    public static final String MLS_TEMPLATE_TYPE_DEST = "Destination";  		//Based on assigned dest provider

    //------  Symbol Data Attributes and tags  ----------------------------------------------
    public static final String BID                          = "Bid";
    public static final String ASK                          = "Ask";
    public static final String BBID_SIZE                    = "BSize";
    public static final String BASK_SIZE                    = "ASize";
    public static final String JPM_BID_YIELD                = "Bid Yield";
    public static final String JPM_ASK_YIELD                = "Ask Yield";
    public static final String MLS_MID_BID                  = "MidBid MLS";
    public static final String MLS_MID_ASK                  = "MidAsk MLS";
    /**
     * getFxRate treats PClose and Last+ alike, after trimming and ignoring case: either one makes
     * it derive the factor from the leg and base currencies instead of reading a numeric rate.
     */
    public static final String FX_RATE_PCLOSE                 = "PClose";      // Special keyword for FX rates
    public static final String FX_RATE_LAST_PLUS              = "Last+";
    public static final String MKT                            = "MKT";
    public static final String LMT                            = "LMT";
    public static final String BUY                            = "BUY";
    public static final String SELL                           = "SELL";
    
    /**
     * The constructor stores this text under TICK_SIZE; getTickSizeDecimals("0.01") gives 2.
     */
    public static final String DEFAULT_TICK_SIZE              = "0.01";

    //------  Spread Attributes and tags  ----------------------------------------------
    public static final int DEFAULT_SIZE            			= 1;
    public static final int MIN_SIZE                			= 0;
    public static final int MAX_SIZE                			= 10_000_000;
    public static final String  ORDER_QTY			            = "Order Qty";
    public static final String  ORDER_SIDE			            = "Order_Side";      //Target/spread side
    public static final String  ORDER_PRICE                     = "Order_Price";  //Target price (usually spread price)
    public static final String  IGNORE_RATIOS                   = "Ignore_Ratios_When_Pricing";  //If true, ignores sizing ratios when pricing
    public static final String  BASE_CCY		                = "Base_Ccy";     //Attr identifier for spread base currency
    public static final String  TICK_SIZE                       = "Tick_Size";  //Minimum increment to round prices
    public static final String  DECIMALS                        = "Decimals";     //Round prices to this many decimal places

    public static final String DEFAULT_START_TIME    			= "Default_Start_Time";
    public static final String DEFAULT_END_TIME    			= "Default_End_Time";

    //------  LEG Attributes and tags  ----------------------------------------------
    public static final String LEG_SIDE                     = "Side";
    /**
     * getLegRatio parses the value's text form, so a stored Double 1.0 and a String "1" both give
     * a ratio of one.
     */
    public static final String LEG_RATIO                    = "Ratio";
    public static final String LEG_SYMBOL_DISPLAY           = "SymbolDisplay";
    /**
     * When the value is not one of the keywords, getFxRate builds a BigDecimal from its text, so
     * "1.25" and a Double 1.25 give the same rate.
     */
    public static final String LEG_FX_RATE                  = "FX_Rate";      //Special keyword "PClose" for fx rate to prev close for that ccy
    public static final String LEG_CCY                      = "Ccy";
    public static final String LEG_REF_ID                   = "Ref_ID";
    public static final String LEG_SUB_ACCT                 = "Sub_Acct";
    public static final String LEG_INSTRUMENT_TYPE          = "InstrumentType";
    public static final int ACTIVATION_RULE_LEG_LIMIT       = 4;

    //Delimiter between leg attributes in toString()
    public static final char DELIM = '\u00A7';

    /**
     * One US-locale NumberFormat per thread, because NumberFormat instances keep mutable state.
     * roundToNextTick changes its maximum fraction digits and restores them afterwards, and
     * subscribe parses spread prices with it, so prices are read with a period as the decimal
     * separator and commas as grouping.
     */
    private static ThreadLocal<NumberFormat> DECIMAL_FORMAT = new ThreadLocal<NumberFormat>()
    {
        @Override
        protected NumberFormat initialValue()
        {
            return NumberFormat.getInstance(Locale.US);  // The English (United States) locale.
        }
    };


   //==============================================================================================================
   //
   //                                            CONSTANTS
   //
   //==============================================================================================================

    // Price base indexed by (decimals + 1)
    public static final int[] PRICE_BASE = {-1, 40, 41, 42, 43, 44, 45, 46, 47, 48};

    //Error codes thrown by getFxRate
    public static final String LEG_TO_BASE = "LEG_TO_BASE";
    /**
     * Thrown when the leg currency is a Currency whose dependent currency is not the base
     * currency.
     */
    public static final String LEGS_DEPENDENT_CCY_TO_BASE = "LEGS_DEPENDENT_CCY_TO_BASE";
    /**
     * Thrown when the base currency is a Currency whose dependent currency is not the leg
     * currency.
     */
    public static final String LEG_TO_BASES_DEPENDENT_CCY = "LEG_TO_BASES_DEPENDENT_CCY";
    /**
     * Thrown when a keyword rate is requested but the leg currency is null.
     */
    public static final String SYMBOL_NOT_RESOLVED = "SYMBOL_NOT_RESOLVED";
    /**
     * Thrown when the base currency is neither a Ccy nor a Currency known to Currencies.
     */
    public static final String CCY_NOT_SUPPORTED = "CCY_NOT_SUPPORTED";

    //Subscribed working-order spreads, keyed by getKey()
    private static final ConcurrentHashMap<String, MultiLegSpread> workingOrders = new ConcurrentHashMap<String, MultiLegSpread>();

    /**
     * Removes grouping commas from US-formatted numbers so the BigDecimal constructor can parse
     * them, e.g. "1,234" becomes "1234".
     */
    private static final CharMatcher COMMA_MATCHER = CharMatcher.is(',');

    /**
     * Null until resetPricing runs. round calls resetPricing when this is null or zero, and
     * getLegTerms when it is null. resetPricing itself replaces null or zero with 1, so after it
     * this is never zero.
     */
    private BigDecimal tickIncrement = null;
    /**
     * Sets the rounding direction in roundToNextTick; round inverts it for the Yield Difference
     * strategy.
     */
    private boolean isPassive = true;
    /**
     * When false, round truncates to decimals instead of moving the price to a tick.
     */
    private boolean useRounding = false;
    /**
     * When true, getLegTerms never falls back to depth of book, and resetPricing skips the
     * depth-of-book subscription step.
     */
    private boolean isIgnoreRatios = false;
    /**
     * Decimal places used for truncation, for tick rounding and for the depth-of-book price in
     * desc2; resetPricing also uses it to pick PRICE_BASE[decimals + 1].
     */
    private int decimals = 4;

    /**
     * Seeds the spread-level TICK_SIZE and DECIMALS attributes. fromString starts from this
     * constructor and then overwrites them with parsed values; these attributes are separate from
     * the tickIncrement and decimals fields that resetPricing sets.
     */
    public MultiLegSpread()
    {
        super();
        
        // initialize tick size attribute with default value.
        putAttribute(TICK_SIZE, DEFAULT_TICK_SIZE);
        
        putAttribute(DECIMALS, 4);
    }

    /**
     * Wraps a decoded bean without seeding defaults, so only the attributes present in the XML
     * exist.
     */
    private MultiLegSpread(MultiLegEntityBean bean) {
        super(bean);
    }

    /**
     * create a copy of this object
     *
     * @return
     */
    public MultiLegSpread copy() {

        // Deep copy made by a round trip through XML. Returns null if encoding reported any error,
        // and fromXML can also return null.
        List<String> errors = new ArrayList<>();
        String xml = toXML(errors);
        if (errors.size() == 0) {
            return fromXML(xml, errors);
        }
        return null;
    }

    /**
     * get MLSDestProvider for current spread.
     *
     * @return
     */
    public MLSDestProvider getMLSDestProvider() {
        // Looked up again on each call from the current dest, so changing the dest switches
        // provider; callers in this class check the result for null.
        String dest = getDest();
        return MLSDestProviders.getMLSDestProvider(dest, false);
    }

    /**
     * get MLSDestProvider for given dest name.
     * 
     * @param dest
     * @return
     */
    private static MLSDestProvider getMLSDestProvider(String dest) {
        // Static form used by fromString, which resolves the provider once and reuses it for every
        // attribute line.
        return MLSDestProviders.getMLSDestProvider(dest, false);
    }

    /**
     * True only for a non-null dest that starts with the prefix checked here. It decides
     * obsolete-value conversion, the Description column lookup and mid bid/ask support.
     */
    private static boolean isJPMSpread(MultiLegSpread spread) {
        String dest = spread.getDest();
        return dest != null && dest.startsWith("JPM");
    }

    /**
     * False when no master user is loaded; otherwise the master user's feature flag decides.
     */
    public static boolean isFeatureEnabled() {

        DataSource dataSource = UserData.getMasterUser();
        return ((dataSource == null) ? false : dataSource.isFeatureEnabled(104));
    }

    /**
     * Pass-through override. resetPricing relies on this call running before it asks for the
     * handler.
     */
    @Override
    public void associateHandler(boolean initData) {

        super.associateHandler(initData);
    }

    /**
     * Resets a leg to a blank BUY with ratio 1.0. The destination provider adds its defaults last,
     * so any key it writes replaces the one set here.
     */
    public void createDefaultLeg(int legIdx) {

    	MLSDestProvider legProvider = getMLSDestProvider();
    	String emptyString = "";

        setSymbol(legIdx, emptyString);
        setSymbolSubscribeString(legIdx, emptyString);
        putAttribute(legIdx, LEG_SIDE, BUY);
        putAttribute(legIdx, LEG_RATIO, 1.0);
        putAttribute(legIdx, "SYMBOL", emptyString);
        putAttribute(legIdx, LEG_SYMBOL_DISPLAY, emptyString);
        putAttribute(legIdx, LEG_CCY, emptyString);
        
        // Destination specific default leg attributes
        if ( legProvider != null)
        	legProvider.addDestDefaultLegAttrs(this, legIdx);
    }

    /**
     * Decodes a MultiLegEntityBean and collects decoder problems in errors. Returns null, after
     * printing every error and the XML, when decoding failed or errors is non-empty, and that
     * includes errors already in the list when the method was called.
     */
    public static MultiLegSpread fromXML(String xmlString, List<String> errors) {
        MultiLegEntityBean bean = null;
        // getBytes uses the platform default charset to encode the XML text.
        try (final SafeXMLDecoder dec = new SafeXMLDecoder(xmlString.getBytes(),
                new XMLExceptionListener(errors), MultiLegEntityBean.class, Collections.emptySet())) {
            bean = (MultiLegEntityBean) dec.readObject();
        } catch (Exception e) {
            errors.add("Error reading MultiLegSpread from xml: " + e);
        }

        if (bean == null || !errors.isEmpty())
        {
            if( errors.isEmpty())
                errors.add("Error reading MultiLegSpread from xml");

            for( String err : errors)
                StringOut.println( "MultiLegSpread.fromXML: " + err);
            StringOut.println(xmlString);
            return null;
        }

        MultiLegSpread s = new MultiLegSpread(bean);
        // Same post-processing as fromString, so both paths normalize old values.
        convertObsoleteValues(s);
        return s;
    }

    /**
     * Overload that keeps no error messages; failures are still printed.
     */
    public static MultiLegSpread fromJSON( String jsonString) {
        return fromJSON(jsonString, null);
    }

    /**
     * Two-stage parse: the JSON is first read into a map only to find the dest name, then that
     * destination's provider builds the spread from both the raw string and the map. Returns null
     * when the JSON is empty, has no dest, names an unknown provider, or a stage throws; only
     * thrown exceptions add messages to errors, which may be null.
     */
    public static MultiLegSpread fromJSON( String jsonString, List<String> errors) {

        MultiLegSpread spread = null;
        StringOut.println("Creating MultiLegSpread from JSON: " + jsonString);

        // FIRST -- get the destination Name from the json string so we can create JSON object
        String destName = null;
        Map jsonAsMap = null;
        try
        {
           StringOut.println("Creating MAP object from JSON");
           // jsonToMap catches its own parse errors and returns null, so this catch mainly sees a
           // "dest" value that is not a String failing the cast.
           jsonAsMap = jsonToMap( jsonString);
           if( jsonAsMap == null || jsonAsMap.isEmpty())
              return spread;
           destName = (String) jsonAsMap.get("dest");
        }
        catch( Exception exc) {
           String errMsg = "Error creating MAP from JSON";
           if( errors != null)
              errors.add( errMsg + " - " + exc);
           errMsg += ": " + jsonString;
           StringOut.printException( errMsg, exc);
        }

        // Also reached after the catch above, because destName is still null then.
        if( destName == null || destName.isEmpty())
           return spread;

        try
        {
           MLSDestProvider destProvider = MLSDestProviders.getMLSDestProvider( destName);
           if( destProvider == null)
              return spread;

           spread = destProvider.jsonToMultiLegSpread( jsonString, jsonAsMap, errors);
           if( spread == null)
              return spread;
        }
        catch( Exception exc)
        {
           String errMsg = "Error creating MultiLegSpread for dest " + destName;
           if( errors != null)
              errors.add( errMsg + " - " + exc);
           StringOut.printException( errMsg, exc);
        }

        return spread;
    }

    /**
     * Parses into a raw HashMap with Jackson. Any parse failure is printed and yields null instead
     * of propagating.
     */
    private static Map jsonToMap( String jsonString) {

        HashMap map = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            map = mapper.readValue( jsonString, HashMap.class);
            StringOut.println("JSON to MLS MAP: " + map);
        }
        catch( Exception exc) {
           StringOut.printException("Error converting MLS JSON to Map: ", exc);
        }
        return map;
    }

    //Format read back by fromString()
    @Override
    public String toString()
    {
    	// fromString reads this text back by position: a header line, then the name, uuid, dest
    	// and exDest lines, then one "key = value" line per spread attribute, then one line per
    	// leg. Line endings must stay CRLF, because fromString splits on exactly that sequence.
    	String CRLF = "\r\n";
        StringBuilder s = new StringBuilder("** Spread: " + CRLF);

        s.append("  name = " + getName() + CRLF);
        s.append("  uuid = " + getUuid() + CRLF);
        s.append("  dest = " + getDest() + CRLF);
        s.append("  exDest = " + getExDest() + CRLF);

        // With a null attribute map the attribute lines are simply left out, and fromString then
        // reads leg lines directly after exDest.
        if( bean.getAttributes() != null)
            for (String key : bean.getAttributes().keySet()) {
                // Values are written as their toString text and come back from fromString only as
                // strings, to be retyped by the dest provider. A value must not contain '=' or
                // CRLF, since fromString splits on both and keeps only the piece after the first
                // '='.
                s.append("  " + key + " = " + bean.getAttribute(key) + CRLF);
            }

        for ( int legIndex=0; legIndex < getLegCount(); legIndex++)
        {
            // The "--Leg n: " prefix marks leg lines for fromString, which strips everything up to
            // the colon from the first attribute.
            s.append("--Leg " + legIndex + ": ");

            HashMap<String, Object> allAtts = bean.getLegAttributes(legIndex);
            List<String> organizedKeys = new ArrayList<>(allAtts.keySet());

            // Puts side, ratio and symbol first for readability; fromString does not depend on
            // this order.
            Collections.sort(organizedKeys, new LegAttrKeysComparator());

            for (String key : organizedKeys)
            {
                    // Every attribute, the last included, ends with DELIM. String.split drops
                    // trailing empty strings, so fromString sees no empty final piece.
                    s.append(key + " = " + allAtts.get(key) + DELIM);
            }

            s.append(CRLF);
        }

        return s.toString();
    }


    //Orders leg attributes: Side, Ratio, Symbol, Ccy, InstrumentType, FX rate, then the rest
    private class LegAttrKeysComparator implements Comparator<Object> {

        /**
         * Used only for keys that have no fixed position in the chain below.
         */
        StringComparator stringComparator = new StringComparator();

        /////////////////////////////////////////////////////////////////////////////
        //
        // Comparator implementation
        /////////////////////////////////////////////////////////////////////////////
        @Override
        public int compare(Object o1, Object o2) {

            // Null keys sort first, and two nulls are equal.
            if (o1 == null) {
                return (o2 == null) ? 0 : -1;
            }

            if (o2 == null) {
                return +1;
            }
            
            String s1 = o1.toString();
            String s2 = o2.toString();
            
            // Handle case that at least one arg is null
            if (s1 == null) {
                return (s2 == null) ? 0 : -1;
            }
            if (s2 == null) {
                return +1;
            }
            // Keys equal when case is ignored compare as the same, which the case-insensitive
            // priority checks below rely on.
            if (s1.equalsIgnoreCase(s2)) {
                return 0;
            }

            // Handle special ordering for spread property strings
            if (s1.equalsIgnoreCase(MultiLegSpread.LEG_SIDE)) {
                return -1;
            }
            if (s2.equalsIgnoreCase(MultiLegSpread.LEG_SIDE)) {
                return +1;
            }
            if (s1.equalsIgnoreCase(MultiLegSpread.LEG_RATIO)) {
                return -1;
            }
            if (s2.equalsIgnoreCase(MultiLegSpread.LEG_RATIO)) {
                return +1;
            }
            // Also matches the uppercase "SYMBOL" key written by createDefaultLeg, since case is
            // ignored.
            if (s1.equalsIgnoreCase("Symbol")) {
                return -1;
            }
            if (s2.equalsIgnoreCase("Symbol")) {
                return +1;
            }
            if (s1.equalsIgnoreCase(LEG_CCY)) {
                return -1;
            }
            if (s2.equalsIgnoreCase(LEG_CCY)) {
                return +1;
            }
            if (s1.equalsIgnoreCase(LEG_INSTRUMENT_TYPE)) {
                return -1;
            }
            if (s2.equalsIgnoreCase(LEG_INSTRUMENT_TYPE)) {
                return +1;
            }
            if (s1.equalsIgnoreCase(LEG_FX_RATE)) {
                return -1;
            }
            if (s2.equalsIgnoreCase(LEG_FX_RATE)) {
                return +1;
            }
            return stringComparator.compare(s1, s2);
        }
    }


    //For storing on a work order
    public byte[] compress()
    {
        // The compressed payload is the toString text. decompress goes through fromString, so the
        // two text formats must stay in step.
        String str = toString();

        return AGModel.compress(str);
    }

    /**
     * Inverse of compress; subscribe uses it on the compressed spread field of the order message.
     */
    public static MultiLegSpread decompress(byte[] compressedBytes)
    {
        String str = AGModel.decompress(compressedBytes);
        return fromString(str);
    }

    /**
     * Builds a MultiLegSpread from the output of toString().
     *
     * @param str
     * @return
     */
    public static MultiLegSpread fromString(String str) {

        // Null or empty input gives a spread holding only the constructor defaults, not null.
        if (Strings.isNullOrEmpty(str)) {
            return new MultiLegSpread();
        }

        MultiLegSpread spread = new MultiLegSpread();
        String newline = "\r\n";      //MUST MATCH toString new line!
        // lines[0] is the "** Spread:" header; lines[1] to lines[4] must be name, uuid, dest and
        // exDest in that order.
        String[] lines = str.split(newline);
        String[] parts;

        // process the header lines: name, uuid, dest, exDest
        parts = lines[1].split("=");
        // parts[1] is the text between the first and second '='. A missing line or a missing '='
        // throws an index exception. A null name written by toString comes back as the text
        // "null".
        spread.setName(parts[1].trim());
        parts = lines[2].split("=");
        spread.setUuid(parts[1].trim());

        parts = lines[3].split("=");
        spread.setDest(parts[1].trim());

        parts = lines[4].split("=");
        spread.setExDest(parts[1].trim());

        // Dest provider converts the attribute strings back to their typed values
        String dest = spread.getDest();
        // Resolved once, after dest is set. With a null provider every value stays a string.
        MLSDestProvider legProvider = getMLSDestProvider(dest);

        int legIndex = 0;
        final String delimStr = String.valueOf(DELIM);
        // Parsing starts after the four header lines. Leg indices are given in order of
        // appearance, not taken from the number in the "--Leg n" prefix.
        for (int i = 5; i < lines.length; i++) {

            if (lines[i].startsWith("--Leg ")) {
                String[] attribs = lines[i].split(delimStr);
                for (int j = 0; j < attribs.length; j++) {
                    parts = attribs[j].split("=");
                    if (parts[0].startsWith("--Leg ")) {
                        // Example: "--Leg 0: Side = BUY" splits on '=' into "--Leg 0: Side " and "
                        // BUY"; dropping everything through the colon and trimming leaves "Side".
                        parts[0] = parts[0].substring(parts[0].indexOf(":") + 1).trim(); // remove the "--Leg x: " from the line
                    }

                    String name = parts[0].trim();
                    String strValue = parts[1].trim();
                    // A null converted value is skipped, so that attribute stays absent.
                    Object attrValue = getAttrValue(legProvider, name, strValue, spread);
                    if( attrValue != null)
                        spread.putAttribute(legIndex, name, attrValue);
                }
                legIndex++;
                continue;
            }

            // Spread level attribute
            parts = lines[i].split("=");
            String name = parts[0].trim();
            String strValue = parts[1].trim();
            Object attrValue = getAttrValue(legProvider, name, strValue, spread);
            if( attrValue != null)
                spread.putAttribute(name, attrValue);
        }
        convertObsoleteValues(spread);
        return spread;
    }

    /**
     * convert given string value to an object according to given attribute name.
     * 
     * @param legProvider
     * @param attrName
     * @param stringValue
     * @return converted attribute
     */
    private static Object getAttrValue(MLSDestProvider legProvider, String attrName, String stringValue, MultiLegSpread mls) {

        // Without a provider the raw string is returned unchanged. With one, the provider picks
        // the type, and a null result makes callers drop the attribute.
        Object retValue = stringValue;

        if (stringValue != null && legProvider != null) {
            retValue = legProvider.convertStringToAttrValue(attrName, stringValue, mls);
        }
        return retValue;
    }


    //Replaces obsolete execution style values on JPM spreads
    private static void convertObsoleteValues( MultiLegSpread s)
    {
        // Only for spreads that pass isJPMSpread. The Exec_Style value "Lead Passive" becomes
        // "Passive". The attribute is cast to String and compared directly, so it must be present
        // on such spreads.
        if( isJPMSpread( s))
        {
            String v = (String) s.getAttribute("Exec_Style");
            if( v.compareTo( "Lead Passive") == 0)
                s.putAttribute("Exec_Style", "Passive");
        }
    }

    /**
     * Works from the ratio's text, so Double 2.0 and String "2" both give 2 at scale 15. compareTo
     * ignores scale, which lets resetPricing test a ratio against BigDecimal.ONE whatever its
     * scale. A missing ratio attribute throws.
     */
    public BigDecimal getLegRatio( int legIndex)
    {
        Object attrValue = getAttribute( legIndex, LEG_RATIO);
        return new BigDecimal( attrValue.toString()).setScale( 15, RoundingMode.HALF_EVEN);
    }

    @Override
    public Object getValueForColumn(String columnName) {

        // For those spreads the Description column reads the spread attribute directly instead of
        // using the inherited column lookup.
        if( isJPMSpread(this) && "Description".equals(columnName)) {
            return getAttribute(columnName);
        } else {
            return super.getValueForColumn(columnName);
        }
    }

    @Override
    public void resetPricing()
    {
    	// Starts from TermsConfig defaults (passive, no rounding, ratios used, no tick increment,
    	// 4 decimals), lets the provider overwrite them, applies them, then disposes the config.
    	TermsConfig config = new TermsConfig();
        
    	MLSDestProvider legProvider = getMLSDestProvider();
    	if (legProvider != null) {	
    		legProvider.getTermsConfig(this, config);
    	}
        
    	resetPricing(config);
        
    	if ( config != null) {
    		// Disposing happens after resetPricing(config) has copied the values into fields, so
    		// the spread keeps them.
    		config.dispose();
    	}
    }  
    
    /**
     * Copies the pricing settings into fields, then refreshes price bases, the handler and
     * depth-of-book subscriptions. config.decimals is unboxed into an int, so it must be non-null.
     */
    public void resetPricing(TermsConfig config) {

        isPassive = config.isPassive;
        useRounding = config.useRounding;
        isIgnoreRatios = config.isIgnoreRatios;
        //Use 1.0 unless a non-zero value is set
        tickIncrement = config.tickIncrement;
        // Example: a null or 0.00 increment becomes 1, so roundToNextTick then moves prices to
        // whole numbers.
        if( tickIncrement == null || tickIncrement.compareTo( BigDecimal.ZERO) == 0)
            tickIncrement = BigDecimal.ONE;

        decimals = config.decimals;

        //----------  Rebuild the price base for display/decimals, and clear any cached pricing
        if (syntheticSymbolData != null) {
        	// decimals + 1 indexes PRICE_BASE: 4 decimals picks index 5 (44) and 0 decimals picks
        	// index 1 (40). Only decimals from -1 to 8 fall inside the array.
        	syntheticSymbolData.setServerPriceBase(PRICE_BASE[decimals+1]);
        	syntheticSymbolData.setDisplayPriceBase(PRICE_BASE[decimals+1]);   //Yes use decimals+1 to have price base for the # decimals needed
        	invalidatePricing();
        }        

        //---------->>>> NOTE!!! associate/create handler must be BEFORE can check if depth of book required..
        associateHandler(false);

        SyntheticSymbolHandler handler = getHandler();
        if( handler != null)
        {
        	// All of the following runs only when depth of book is not suppressed. The per-leg
        	// subscription step also needs ratios to be honoured and a handler that requires depth
        	// of book.
        	if( !isSuppressDepthOfBook()) {
			   if (!isIgnoreRatios) {
            		if( getHandler().isRequiresDepthOfBook()) {

            			//Legs with a ratio other than 1 need depth of book
            			for( int i = 0; i < this.getLegCount(); ++i) {
						
            				// Example: ratios 1, 2 and 0.5 flag legs 1 and 2 (zero-based) and
            				// clear the flag on leg 0. A leg that already has a subscriber is not
            				// subscribed again.
            				boolean legNeedsDepthOfBook =  getLegRatio( i).compareTo( BigDecimal.ONE) != 0;
            				setRequiresDepthOfBook(i,  legNeedsDepthOfBook);
            				if( legNeedsDepthOfBook) {
							
            					DOBSubscriber inLegDOBS = getDOBSubscriber( i);
            					if( inLegDOBS == null ){
            						subscribeDepthOfBook( i);
							}
            				}
            			}
            		}
            	}
				
            	// -1 is treated as unset and replaced by 10 calculations per second.
            	if( getCalculationsPerSecond() == -1.0f) {
            		setCalculationsPerSecond( 10.0f);
            	}
			
            	handler.calculateSyntheticSymbolDataAttributes( this);
        	}
       }

    }

    /**
     * Sets up pricing on first use, then truncates or rounds to a tick. bidOrAsk is 35 for the bid
     * and 34 for the ask, as round(price, isBid) maps them. If rounding throws, the exception is
     * logged and the unrounded price is returned.
     */
    public BigDecimal round( BigDecimal price, int bidOrAsk)
    {
        if (tickIncrement == null || tickIncrement.compareTo(BigDecimal.ZERO) == 0)
            resetPricing();

        try {
            //Yield spreads invert the passive direction
            if( "Yield Difference".equalsIgnoreCase( getExDest()))
                price = round( price, bidOrAsk, tickIncrement, decimals, useRounding, !isPassive, trace);
            else
                price = round( price, bidOrAsk, tickIncrement, decimals, useRounding, isPassive, trace);
        }
        catch( Exception exc) {
            Log.err( this, getName(), exc);
        }

        return price;
    }


    /**
     * Example with 2 decimals and no rounding: 1.2389 becomes 1.23, and -1.2389 becomes -1.23,
     * because RoundingMode.DOWN truncates toward zero.
     */
    private static BigDecimal round(BigDecimal price, int bidOrAsk, BigDecimal tickIncrement, int decimals, boolean useRounding, boolean isPassive, boolean trace) throws Exception {
        if (!useRounding) {
            price = price.setScale(decimals, RoundingMode.DOWN);
        } else {
            price = roundToNextTick(price, bidOrAsk, tickIncrement, decimals, isPassive, trace);
        }

        return price;
    }

    /**
     * Finds the first tick at or above the price, counted from the price's floor, then keeps it or
     * steps one tick down. Example: price 101.237, tick 0.05, 2 decimals: floor 101, (0.237 /
     * 0.05) = 4.740, ceiling 5, so up = 101.250; a passive bid becomes 101.200, a passive ask
     * stays 101.250.
     */
    public static BigDecimal roundToNextTick(BigDecimal price, int bidOrAsk, BigDecimal tickIncrement, int decimals, boolean isPassive, boolean trace) throws Exception {

        // A null price gives zero instead of an error.
        if (price == null)
            return BigDecimal.ZERO;

        //Format price in US locale
        NumberFormat nf = DECIMAL_FORMAT.get();
        int currentDecimals = nf.getMaximumFractionDigits();
        //Format with one more than need,
        nf.setMaximumFractionDigits(decimals + 1);
        // The floor is a whole number, so this yields integer text with US grouping commas, e.g.
        // 1234.56 becomes "1,234".
        String fixed = nf.format( Math.floor(price.doubleValue()));
        //Change back, so does not mess up format elsewhere
        nf.setMaximumFractionDigits(currentDecimals);
        String start = COMMA_MATCHER.removeFrom(fixed);
        try {
            BigDecimal up = new BigDecimal(start);
            up.setScale( decimals, BigDecimal.ROUND_UP);
            // The quotient keeps the scale of the price difference, and its ceiling is the number
            // of ticks from the floor up to the price.
            double tickAmount = Math.ceil(price.subtract(up).divide(tickIncrement, RoundingMode.HALF_DOWN).doubleValue());
            BigDecimal tickTotal = tickIncrement.multiply(new BigDecimal(String.valueOf(tickAmount)));
            up = up.add(tickTotal);
            // Already on a tick: the price is returned with its own scale, e.g. 101.25 with tick
            // 0.05 stays 101.25.
            if (price.compareTo(up) == 0) {
                if (trace) {
                    System.out.format("Price: %s is already on tick increment: %s\r\n", price, tickIncrement);
                }
                return price;
            }
            // Passive bids and aggressive asks take the tick below. Every other case, including
            // ids other than 35 and 34, takes the tick above.
            if ( (isPassive && bidOrAsk == 35 ) || (!isPassive && bidOrAsk == 34)) {
                // Round down to next tick
                BigDecimal down = up.subtract(tickIncrement);
                down.setScale(decimals, BigDecimal.ROUND_UP);
                if (trace) {
                    System.out.format("Price: %s moved down to next tick: %s\r\n", price, down);
                }
                price = down;
            }
            else {
                if (trace) {
                    System.out.format("Price: %s moved up to next tick: %s\r\n", price, up);
                }
                price = up;
            }
        } catch (Exception e) {
            // Any failure, such as a zero tick increment in the division, is rethrown with the
            // price, floor and increment in its message; round logs it.
            throw new Exception("Error rounding price: " + price + "(floor= " + start + "), TickIncrement: " + tickIncrement);
        }

        return price;
    }

    public BigDecimal round(BigDecimal price, boolean isBid) {

        return round(price, isBid ? 35 : 34);
    }

    /**
     * Prebuilt contexts for precisions 9 and 10; any other precision above 6 builds a new
     * MathContext on each call.
     */
    private static final MathContext mc9 = new MathContext(9, RoundingMode.HALF_UP);
    private static final MathContext mc10 = new MathContext(10, RoundingMode.HALF_UP);

    /**
     * Precision 6 or less goes to Util.strictRound. Above 6 it counts significant digits through
     * MathContext. Example: 123.456789012 at precision 9 rounds HALF_UP to 123.456789.
     */
    public static double roundValue(double value, int precision) {

        if( Double.isNaN( value))   //Round does NOT like NaN
            return value;
        if( precision <= 6)
           return Util.strictRound(value, precision);

        MathContext mc = null;
        if (precision == 9) {
            mc = mc9;
        }
        else if (precision == 10) {
            mc = mc10;
        }
        else {
            mc = new MathContext( precision, RoundingMode.HALF_UP);
        }

        // BigDecimal.valueOf starts from the double's shortest decimal text, so 0.1 stays 0.1
        // rather than its binary expansion.
        return BigDecimal.valueOf(value).round(mc).doubleValue();
    }

    /**
     * Meaningful only after resetPricing; before that it is the field default of 4.
     */
    public int getDecimals() {
       return decimals;
    }

    /**
     * Null until resetPricing has run; after that never zero.
     */
    public BigDecimal getTickIncrement()
    {
        return tickIncrement;
    }
    
    /**
     * Convenience method to check whether the given leg is a buy or sell.
     * The side can be reversed with the useOppositeSide parameter.
     * The ratios are not used in this determination.
     * 
     * @param legIndex
     * @param useOppositeSide
     * @return true if a buy, false if is not a buy
     */
    public boolean isBuy( int legIndex, boolean useOppositeSide)
    {
        // Any side other than BUY, ignoring case, counts as a sell. A missing side attribute
        // throws.
        boolean isBuy = getAttribute(legIndex, LEG_SIDE).toString().equalsIgnoreCase(BUY);
        if (useOppositeSide)
        {
            isBuy = !isBuy;
        }
        return isBuy;
    }

    /**
     * Example: a buy of ratio 1.0 on AAA and a sell of ratio 2.5 on BBB give "1:AAA,  -2.5:BBB".
     * Only a literal trailing ".0" in the ratio text is trimmed.
     */
    public String getSpreadLegSymbolsDescription() {

        StringBuilder sb = new StringBuilder();

        for( int i = 0; i < getLegCount(); i++) {

            if( i > 0)
                sb.append( ",  ");

            String sym = (String) getAttribute(i, "SYMBOL");
            String r = getAttribute( i, LEG_RATIO).toString();

            if( r != null && r.endsWith( ".0"))
                r = r.substring( 0, r.length()-2);

            String s = (String) getAttribute( i, LEG_SIDE);
            if( s.equalsIgnoreCase(SELL))
                sb.append( '-');
            sb.append( r).append( ':').append( sym);
        }
        return sb.toString();
    }

    /**
     * Output of getTerms: four running sums (buys and sells, each at bid and at ask), matching
     * description text, and per-leg details in bids and asks. A sum becomes empty once any leg
     * feeding it has no result, so an empty Optional means the total is unknown, not zero.
     */
    public static class Terms
    {
        /**
         * Starting value of every sum, so a side with no legs totals zero rather than empty.
         */
        static final Optional<BigDecimal> OPTIONAL_ZERO = Optional.of(BigDecimal.ZERO);

        public Optional<BigDecimal> buysAtBid = OPTIONAL_ZERO;
        public Optional<BigDecimal> sellsAtBid =  OPTIONAL_ZERO;
        public Optional<BigDecimal> buysAtAsk =  OPTIONAL_ZERO;
        public Optional<BigDecimal> sellsAtAsk =  OPTIONAL_ZERO;

        /**
         * Formulas built from each leg's desc1; filled only when includeDescriptions is set.
         */
        public String sBuysAtBid;
        public String sBuysAtAsk;
        public String sSellsAtBid;
        public String sSellsAtAsk;

        /**
         * The same formulas built from desc2, the price-times-factor form.
         */
        public String sBuysAtBid2;
        public String sBuysAtAsk2;
        public String sSellsAtBid2;
        public String sSellsAtAsk2;

        /**
         * Terms added to each description so far. They decide where separators and line breaks go
         * and whether the text is wrapped in parentheses.
         */
        private int buyBidCount = 0;
        private int sellBidCount = 0;
        private int buyAskCount = 0;
        private int sellAskCount = 0;

        /**
         * Set by getTerms: true only when every leg's symbol data has completed its request and no
         * leg failed.
         */
        public boolean isComplete = false;
        public boolean isError = false;          //true if any leg has no result

        //Keyed by legIndex
        public final Map<Integer, LegTerms> bids = new HashMap<Integer, LegTerms>();
        /**
         * Kept in step with bids; clearValues sizes both to the leg count and reuses existing
         * entries across calls.
         */
        public final Map<Integer, LegTerms> asks = new HashMap<Integer, LegTerms>();

        /**
         * Reuses LegTerms objects between calls: adds missing indices 0 to n-1, removes extras
         * from the top, then clears every entry. Example: with entries for legs 0 to 4 and an
         * expected count of 3, the trim removes keys 4 and then 3, leaving 0 to 2.
         */
        public void clearValues( int expectedLegCount)
        {
           buysAtBid = OPTIONAL_ZERO;
           sellsAtBid =  OPTIONAL_ZERO;
           buysAtAsk =  OPTIONAL_ZERO;
           sellsAtAsk =  OPTIONAL_ZERO;

           sBuysAtBid = null;
           sBuysAtAsk = null;
           sSellsAtBid = null;
           sSellsAtAsk = null;

           sBuysAtBid2 = null;
           sBuysAtAsk2 = null;
           sSellsAtBid2 = null;
           sSellsAtAsk2 = null;

           buyBidCount = 0;
           sellBidCount = 0;
           buyAskCount = 0;
           sellAskCount = 0;

           isComplete = false;
           isError = false;

           //Make sure have enough legTerms
           for( int i = 0; i < expectedLegCount; ++i)
           {
              LegTerms legTerm = bids.get( i);
              if( legTerm == null)
              {
                 legTerm = new LegTerms();
                 bids.put( i, legTerm);
              }
           }

           //Remove any extra legTerms
           while( bids.size() > expectedLegCount)
           {
              int lastLegIndex = bids.size() - 1;
              LegTerms legTerm = bids.remove( lastLegIndex);
              if( legTerm != null)
                 legTerm.dispose();
           }

           //Repeat for asks
           for( int i = 0; i < expectedLegCount; ++i)
           {
              LegTerms legTerm = asks.get( i);
              if( legTerm == null)
              {
                 legTerm = new LegTerms();
                 asks.put( i, legTerm);
              }
           }

           while( asks.size() > expectedLegCount)
           {
              int lastLegIndex = asks.size() - 1;
              LegTerms legTerm = asks.remove( lastLegIndex);
              if( legTerm != null)
                 legTerm.dispose();
           }

           //Reset values
           if( !bids.isEmpty())
              for( LegTerms legTerm : bids.values())
                 legTerm.clearValues();

           if( !asks.isEmpty())
              for( LegTerms legTerm : asks.values())
                 legTerm.clearValues();
        }

        /**
         * Leaves the sums null. getTerms still works afterwards because it calls clearValues
         * first; toString does not.
         */
        public void dispose()
        {
           buysAtBid = null;
           sellsAtBid = null;
           buysAtAsk = null;
           sellsAtAsk = null;

           sBuysAtBid = null;
           sBuysAtAsk = null;
           sSellsAtBid = null;
           sSellsAtAsk = null;

           sBuysAtBid2 = null;
           sBuysAtAsk2 = null;
           sSellsAtBid2 = null;
           sSellsAtAsk2 = null;

           if( !bids.isEmpty()) {
              for( LegTerms legTerm : bids.values())
                    legTerm.dispose();
              bids.clear();
           }

           if( !asks.isEmpty()) {
              for( LegTerms legTerm : asks.values())
                 legTerm.dispose();
              asks.clear();
           }

        }

        /**
         * Calls get() on all four sums, so every sum must be present or an empty Optional throws
         * NoSuchElementException. The text order is buys at bid, buys at ask, sells at ask, sells
         * at bid.
         */
        @Override
        public String toString()
        {
           return String.format( "Buys @ bid = %.8f, Buys @ ask = %.8f, Sells @ ask =  %.8f, Sells @ bid = %.8f",
                 buysAtBid.get(), buysAtAsk.get(),  sellsAtAsk.get(),  sellsAtBid.get());
        }
    }

    /**
     * One leg's contribution to one side of the book; result is factor times price when both are
     * known.
     */
    public static class LegTerms {

       public boolean isBuy = true;                 //false if is sell side
       public Optional<BigDecimal> price = Optional.empty();
       public Optional<BigDecimal> factor = Optional.empty();           //product of multipliers divided by divisors (price * factor = result)
       public Optional<BigDecimal> divisor = Optional.empty();
       /**
        * Empty when the price is unavailable or the ratios are incomplete; getTerms treats empty
        * as a leg error.
        */
       public Optional<BigDecimal> result = Optional.empty();

       /**
        * description of the leg with its multipliers
        */
       public String desc1 = "";

       /**
        * description of the leg price and factor
        * sample: (Price * 0.01)
        */
       public String desc2 = "";

       /**
        * Restores the state of a new LegTerms, so a reused entry carries nothing from the previous
        * calculation.
        */
       public void clearValues()
       {
          isBuy = true;
          price = Optional.empty();
          factor = Optional.empty();
          divisor = Optional.empty();
          result = Optional.empty();
          desc1 = "";
          desc2 = "";
       }

       /**
        * Nulls the Optionals; clearValues must run before this object is used again.
        */
       public void dispose()
       {
          price = null;
          factor = null;
          divisor = null;
          result = null;
          desc1 = null;
          desc2 = null;
       }
    }

    /**
     * Equality rests on the uuid alone: spreads with equal uuids are equal whatever their legs,
     * and a spread without a uuid equals only itself.
     */
    @Override
    public boolean equals(Object object) {

      if (this == object)
      {
          return true;
      }
      if ((object instanceof MultiLegSpread) && (getUuid() != null))
      {
          MultiLegSpread that = (MultiLegSpread) object;
          return getUuid().equals(that.getUuid());
      }
      return false;
    }

    @Override
    public int hashCode() {

      // Matches equals because both use only the uuid. Changing the uuid of a spread held in a
      // hashed collection would make it unreachable there.
      return Objects.hash( getUuid());
    }

    /**
     * @param orderId
     * @param syntheticSymbolName
     * @return
     */
    public static String getKey(String orderId, String syntheticSymbolName) {

        // Key for workingOrders: order id and synthetic symbol name joined by '-', e.g. "ORD1" and
        // "SPRD" give "ORD1-SPRD"; a null part appears as "null".
        return orderId + "-" + syntheticSymbolName;
    }
    
    /**
     * Subscribes to an already working spread by key (see getKey()).
     *
     * @param key
     * @param listener
     * 
     * @return
     */
    public static synchronized SymbolData subscribe( String key, NSymbolChangedListener listener) {

        // In that framework this only prints a notice; the lookup below still runs.
        if ("mobile_companion".equals(System.getProperty("framework.name"))) {
            StringOut.println("No server side support for MLS pricing (yet). (MultiLegSpread.subscribe, framework.name == mobile_companion)");
        }
        
        // This overload never builds a spread. The order-list overload must already have
        // registered the working order, or this returns null.
        MultiLegSpread spread = workingOrders.get(key);
        if (spread != null) {
            // The listener joins the shared spread; unsubscribe counts listeners down and removes
            // the entry at zero.
            spread.addListener(listener);
            return spread.getSyntheticSymbolData();
        } else {
            Log.err("MutliLegSpread.subscribe", "Working MLS order " + key + " not found, attempting to subscribe to HEAD before LEG");
            return null;
        }
    }

    /**
     * @param listOfOrders
     * @param listener
     * 
     * @return
     */
    public static SymbolData subscribe(List<OrderMessage> listOfOrders, NSymbolChangedListener listener) {

        // Same as the three-argument form with tracing off.
        return subscribe(listOfOrders, listener, false);
    }

    /**
     * Synchronized: several threads may build the same spread concurrently for the order messages of one order.
     */
    public static synchronized SymbolData subscribe(List<OrderMessage> listOfOrders, NSymbolChangedListener listener,
            boolean trace) {

        // Needs a non-null, non-empty list whose first message reports isMLS; get(0) throws on an
        // empty list. The first message supplies both the key and the compressed spread.
        if( listOfOrders != null && listener != null && listOfOrders.get(0).isMLS()) {
            final OrderMessage firstLeg = listOfOrders.get(0);
            String orderID = firstLeg.getString(684);
            String orderName = firstLeg.getString(1348);
            String key = getKey(orderID, orderName);

            // An existing entry is reused as it is, so the setup below runs only when the spread
            // is first built for this key.
            MultiLegSpread spread = workingOrders.get(key);

            if (spread == null) {
                OEField f = firstLeg.findField(462); //compressed MultiLegSpread
                // Without the compressed field nothing is built, and the null check below returns
                // null.
                if (f != null) {
                    byte[] b = f.getData();
                    // fromString rebuilds attributes but does not attach a handler, so the parent
                    // order is set and associateHandler(true) runs before getHandler is queried.
                    spread = MultiLegSpread.decompress(b);
                    spread.setParentOrder(firstLeg);
                    spread.associateHandler(true);
                    // Returning here registers nothing, so a later call with the same orders tries
                    // the build again.
                    if (spread.getHandler() == null) {
                    	StringOut.println("MultiLegSpread.subscribe - Spread Handler is null. Not attempting to subscribe.");
                    	return null;
                    }
                    // subscribe to top of book (for spread passive order)
                    if( spread.getHandler().isRequiresTopOfBook()) {
                        // Only handlers that need top of book read the side and price fields. A
                        // missing side field aborts without registering. A missing price field
                        // leaves both ORDER_SIDE and ORDER_PRICE unset.
                        f = firstLeg.findField( 844);
                        if(  f == null) {
                            Log.err( "MultiLegSpread.subscribe", "Spread side must be present to calculate ticks away. Returning NULL SymbolData for orders=" + listOfOrders);
                            return null;
                        }
                        // The side field text must parse as an integer.
                        int spreadSide = Integer.valueOf( f.getDataAsString());

                        f= firstLeg.findField( 360);
                        if(  f != null) {
                            Log.calc( "MultiLegSpread.subscribe", "Spread price must be present to calculate ticks away.");
                            double spreadPrice = 0;
                            try {
                                // Parsed with the US format, so "1,234.5" gives 1234.5. Empty or
                                // unparsable text is printed and leaves the price at 0, which is
                                // still stored.
                                String priceString = Strings.nullToEmpty( f.getDataAsString());
                                Number num = DECIMAL_FORMAT.get().parse( priceString);
                                spreadPrice = num.doubleValue();
                            } catch( ParseException e) {
                                StringOut.printException( e);
                            }
                            spread.putAttribute(MultiLegSpread.ORDER_SIDE, spreadSide);
                            spread.putAttribute(MultiLegSpread.ORDER_PRICE, spreadPrice);
                        }
                    }

                    // FX rate of each leg
                    for( OrderMessage om : listOfOrders)
                    {
                        // Leg numbers in the messages are one-based, so leg 1 sets handler index
                        // 0. A missing or non-positive leg number, or a blank rate, only produces
                        // a warning.
                        int legNo = OrderMessages.getInteger(om, Integer.valueOf( 682), -1);
                        String fxRate = OrderMessages.getString( om, Integer.valueOf( 423), "").trim();

                        if( !fxRate.isEmpty() && legNo > 0) {
                            spread.getHandler().setFxRate(legNo - 1, fxRate);
                        } else {
                            StringOut.println("Warn: Missing FxRate"
                                    + " tag=szFIX_32CUSTOM_MSG_33"
                                    + ", legId=" + OrderMessages.getOrderId( om)
                                    + ", legNo=" + legNo
                                    + ", parentId=" + orderID
                                    + ", class=" + MultiLegSpread.class.getSimpleName()
                                    + ", method='subscribe'");
                        }

                    }

                    // Trace and registration come last, so an early return above leaves no
                    // half-built entry in workingOrders.
                    spread.trace = trace;
                    workingOrders.put(key, spread);
                    Log.calc( "MultiLegSpread.subscribe", key);
                }
            }

            // Reached when no entry existed and the first message had no compressed field.
            if( spread == null) {
            	StringOut.println("MultiLegSpread.subscribe - Spread is null. Not attempting to subscribe.");
            	return null;
            }

            Log.mkt( "MultiLegSpread", "subscribing: " + listener + " to key: " + key);
            spread.addListener(listener);
            return spread.getSyntheticSymbolData();
        } else {
            Log.err("MultiLegSpread.subscribe", "unable to subscribe to spread, bad arguments. Returning NULL SymbolData.");
            return null;
        }
    }

    /**
     * Rebuilds the key from the same two fields subscribe reads. Any unsubscribe turns trace off,
     * the entry is removed once removeListener reports no listeners left, and unknown keys are
     * ignored.
     */
    public static synchronized void unsubscribe(OrderMessage orderMessage, NSymbolChangedListener listener) {

        String orderID = orderMessage.getString(684);
        String orderName = orderMessage.getString(1348);
        String key = getKey(orderID, orderName);
        Log.mkt( "MultiLegSpread", "unsubscribing: " + listener + " by order id: " + orderID);
        MultiLegSpread spread = workingOrders.get(key);
        if (spread != null) {
            spread.trace = false;
            int numListeners = spread.removeListener(listener);
            if (numListeners == 0) {
                workingOrders.remove(key);
            }
        }
    }

    /**
     * @param key
     * @param listener
     */
    public static synchronized void unsubscribe( String key, NSymbolChangedListener listener) {

        Log.mkt( "MultiLegSpread", "unsubscribing: " + listener + " by key:  " + key);

        // Same as the order overload except that trace is left unchanged.
        MultiLegSpread spread = workingOrders.get( key);
        if (spread != null) {
            int numListeners = spread.removeListener( listener);
            if (numListeners == 0)
                workingOrders.remove( key);
        }
    }

    /**
     * Number of significant decimals in a tick size string.
     *
     * @param tickSizeStr
     * @return
     */
    public static int getTickSizeDecimals(String tickSizeStr) {

        // Counts digits after the first '.', minus trailing zeros. Example: "0.0100" has 4 digits,
        // two trailing zeros are dropped, result 2; "1.000" gives 0 because the loop stops at the
        // '.'; text without a '.' gives 0. A null argument throws.
        int decIdx = tickSizeStr.indexOf(".");
        int numDecimals = 0;
        if (decIdx >= 0) {
            //count the digits after the "."
            numDecimals = tickSizeStr.substring(decIdx + 1).length();
            // Skip trailing zeros
            for (int i = (tickSizeStr.length() - 1); (i > 0) && tickSizeStr.charAt(i) == '0'; i--)
                numDecimals--;
        }

        return numDecimals;
    }

    /**
     * Returns the fx factor of a leg to the base currency.
     * @param legIndex
     * @param ccy
     * @param baseCcy
     * @return
     * @throws Throwable
     */
    public Optional<BigDecimal> getFxRate(int legIndex, String ccy, String baseCcy) throws Throwable
    {
       // NOTE: PClose/Last+ keywords must be converted to a factor here
       Object fxSetting = getAttribute( legIndex, LEG_FX_RATE);

       // Keyword path. Same currency gives 1. A leg currency that is not a Ccy but a known
       // Currency pegged to the base gives 1 divided by the fixed ratio, and an unknown one logs
       // and returns empty. A base pegged to the leg currency gives the fixed ratio. Every other
       // combination throws a Throwable whose message is one of the error-code constants.
       if( fxSetting instanceof String && ( ((String)fxSetting).trim().equalsIgnoreCase( FX_RATE_PCLOSE) || ((String)fxSetting).trim().equalsIgnoreCase( FX_RATE_LAST_PLUS)) )
       {
          if ( ccy == null)
          {
              Log.put( this, 5L, "No currency found for spread: " + getName() + " leg: " + getAttribute(legIndex, LEG_SYMBOL_DISPLAY));
              throw new Throwable( SYMBOL_NOT_RESOLVED);
          }
          else if ( ccy.compareTo( baseCcy) == 0)
          {
             Log.put( this, 5L, "Spread: " + getName() + " leg: " + legIndex + " ccy" + ccy + " fx rate: 1.0");
             return Optional.of( BigDecimal.ONE);
          }
          // Leg currency is a dependent currency
          else if (Ccy.getCcy(ccy) == null)
          {
             final Currency monetaryUnit = Currencies.getCurrencyByID(ccy);
             if (monetaryUnit == null)
             {
                Log.err(this, "No MLS support for monetary unit: " + ccy);
                return Optional.empty();
             }

             if (monetaryUnit.getDependentCurrency().equals(baseCcy))
             {
                // Example: a fixed ratio of 4 gives a leg factor of 0.25.
                double factor = 1 / monetaryUnit.getDependentFixedRatio();
                Log.calc( this, "%s using price factor of: %.4f", ccy, factor);
                return Optional.of( getBigDecimal( factor));
             }
             else
             {
                throw new Throwable( LEGS_DEPENDENT_CCY_TO_BASE);
             }
          }
          // Base currency is a dependent currency
          else if( Ccy.getCcy( baseCcy) == null)
          {   
             final Currency baseCcyMonetaryUnit = Currencies.getCurrencyByID(baseCcy);
             if (baseCcyMonetaryUnit == null)
             {
            	 Log.err(this, "No MLS support for base currency monetary unit: " + baseCcy);
            	 throw new Throwable( CCY_NOT_SUPPORTED);
             }

             // Reverse peg: the fixed ratio is used as it is, so 4 stays 4.
             if ( baseCcyMonetaryUnit.getDependentCurrency().equals( ccy)) 
             {
                double factor = baseCcyMonetaryUnit.getDependentFixedRatio();
                                
                Log.calc( this, "%s using price factor of: %.4f", ccy, factor);
                return Optional.of( getBigDecimal( factor));
             }
             else
             {
                throw new Throwable( LEG_TO_BASES_DEPENDENT_CCY);
             }
          }
          else
          {
             // Both currencies are Ccy members and differ; no keyword rate between them is derived
             // here.
             throw new Throwable( LEG_TO_BASE);
          }            
       }

       // The attribute must be present here, since its toString is called.
       return Optional.of( getBigDecimal(fxSetting.toString()));
    }

    public boolean isTemplateTypeOptions() {
        return MLS_TEMPLATE_TYPE_OPTIONS.equalsIgnoreCase(getTemplateType());
    }

    /**
     * Futures is the fallback: anything that is neither Options nor Destination counts as Futures.
     */
    public boolean isTemplateTypeFutures() {
        return !isTemplateTypeOptions() && !isTemplateTypeDest();
    }

    public boolean isTemplateTypeDest() {
        return MLS_TEMPLATE_TYPE_DEST.equalsIgnoreCase(getTemplateType());
    }

    public String getTemplateType() {
        return getTemplateType(this);
    }

    /**
     * Template type from the templateType attribute, else from the dest provider, else from the dest name.
     * Defaults to Futures.
     *
     * @param spread
     * @return
     */
    public static String getTemplateType(MultiLegSpread spread) {

        // Example: a templateType of "options" maps to the constant "Options"; an unrecognized
        // value such as "Swaps" is ignored and the provider check decides.
        if( spread == null)
            return null;

        String templateType = null;
        String templateTypeAttr = (String) spread.getAttribute(TEMPLATE_TYPE_PARAMETER);
        if( templateTypeAttr != null && !templateTypeAttr.isEmpty()) {
            if( MLS_TEMPLATE_TYPE_FUTURES.equalsIgnoreCase( templateTypeAttr))
                templateType = MLS_TEMPLATE_TYPE_FUTURES;
            else if( MLS_TEMPLATE_TYPE_OPTIONS.equalsIgnoreCase( templateTypeAttr))
                templateType = MLS_TEMPLATE_TYPE_OPTIONS;
            else if( MLS_TEMPLATE_TYPE_DEST.equalsIgnoreCase( templateTypeAttr))
                templateType = MLS_TEMPLATE_TYPE_DEST;
        }

        if( templateType == null) {
            String dest = spread.getDest();
            MLSDestProvider destProvider = MLSDestProviders.getMLSDestProvider( dest);
            // The provider's class, not the dest name, decides at this stage, and any other
            // non-null provider means Destination.
            if( destProvider instanceof JPMMLSFuturesDestProvider)
                templateType = MLS_TEMPLATE_TYPE_FUTURES;
            else if( destProvider instanceof JPMMLSOptionsDestProvider)
                templateType = MLS_TEMPLATE_TYPE_OPTIONS;
            else if( destProvider != null)
                templateType = MLS_TEMPLATE_TYPE_DEST;
        }

        // Reached only when no provider was found; the two dest names are then matched directly,
        // ignoring case.
        if( templateType == null) {
            String dest = spread.getDest();
            MLSDestProviders.getMLSDestProvider( dest);
            if( "JPM-MLS".equalsIgnoreCase( dest))
                templateType = MLS_TEMPLATE_TYPE_FUTURES;
            else if( "JPM-MLS-OPT".equalsIgnoreCase( dest))
                templateType = MLS_TEMPLATE_TYPE_OPTIONS;
        }

        if( templateType == null)
            templateType = MLS_TEMPLATE_TYPE_FUTURES;

        return templateType;
    }

    /**
     * Settings passed to resetPricing and getTerms. The defaults match the spread's field defaults
     * except tickIncrement, which resetPricing turns from null into 1.
     */
    public static final class TermsConfig
    {
        /**
         * Flips every leg's side, both in getLegTerms and in getTerms' error handling.
         */
        public boolean useOppositeSide = false;
        /**
         * Gates only the description text in Terms; getLegTerms builds desc1 and desc2 for each
         * leg either way.
         */
        public boolean includeDescriptions = false;

        public boolean useRounding = false;
        public boolean isIgnoreRatios = false;
        public boolean isPassive = true;
        public BigDecimal tickIncrement = null;
        public Integer decimals = 4;
        /**
         * When set, both the displayed ratios and the final factor go through roundValue at this
         * precision, so the result uses the rounded factor.
         */
        public Integer mathRoundingPrecision = null;
        /**
         * When set, leg prices come from here by leg index instead of market data, and the size
         * check and depth of book are skipped.
         */
        public StaticLegPrices staticLegPrices = null;

        /**
         * decimals becomes null, so a disposed config must not be passed to resetPricing(config),
         * which unboxes it.
         */
        public void dispose()
        {
            //booleans can be left
            tickIncrement = null;
            decimals = null;
            mathRoundingPrecision = null;
            staticLegPrices = null;
        }
    }

    /**
     * Caller-supplied inputs for one leg; getTerms reads inLegsInfo by leg index, so it needs one
     * entry per leg.
     */
    public static final class TermsLegInfo {

        public String symbol;     //used for display and descriptions
        public SymbolData symbolData;

        /**
         * Its ratio is the quantity getLegTerms needs at the top of book; when the displayed size
         * is smaller, depth of book prices the leg.
         */
        public TermsLegMultiplier qtyRatio;

        /**
         * Attribute ids read from symbolData. The defaults pair 35 with the bid price and 34 with
         * the ask price, matching round.
         */
        public int bidPriceAttrID = 35;
        public int askPriceAttrID = 34;
        public int bidSizeAttrID = 112;
        public int askSizeAttrID = 103;

        /**
         * Each ratio multiplies the leg price; every one must be non-null or the leg gets no
         * factor.
         */
        public List<TermsLegMultiplier> multipliers = new ArrayList<>();

        /**
         * Their product divides the factor; any null ratio, or one smaller than 1e-9 in magnitude,
         * leaves the leg without a result.
         */
        public List<TermsLegMultiplier> divisorMultipliers = new ArrayList<>();

        public boolean hasDivisorMultipliers()
        {
            return !divisorMultipliers.isEmpty();
        }

        /**
         *
         * @param multiplierCount
         */
        public void resetMultiplierValues( int multiplierCount)
        {
            while( multipliers.size() < multiplierCount)
                multipliers.add( new TermsLegMultiplier());

            while( multipliers.size() > multiplierCount)
            {
                final int lastIndex = multipliers.size() - 1;
                final TermsLegMultiplier m = multipliers.remove( lastIndex);
                m.dispose();
            }

            for( TermsLegMultiplier m : multipliers)
                m.clear();
        }

        /**
         *
         * @param multiplierCount
         */
        public void resetDivisorsValues( int multiplierCount)
        {
            while( divisorMultipliers.size() < multiplierCount)
                divisorMultipliers.add( new TermsLegMultiplier());

            while( divisorMultipliers.size() > multiplierCount)
            {
                final int lastIndex = divisorMultipliers.size() - 1;
                final TermsLegMultiplier m = divisorMultipliers.remove( lastIndex);
                m.dispose();
            }

            for( TermsLegMultiplier m : divisorMultipliers)
                m.clear();
        }

        /**
         * The lists are emptied rather than nulled, so the object can be filled again.
         */
        public void dispose()
        {
            symbol = null;
            symbolData = null;

            if( qtyRatio != null)
            {
                qtyRatio.dispose();
                qtyRatio = null;
            }

            if( multipliers != null)
            {
                for ( TermsLegMultiplier m : multipliers)
                    m.dispose();
                multipliers.clear();
            }

            if( divisorMultipliers != null)
            {
                for ( TermsLegMultiplier m : divisorMultipliers)
                    m.dispose();
                divisorMultipliers.clear();
            }
        }
    }

    /**
     * A titled ratio; clear and dispose both null the title and the ratio.
     */
    public static final class TermsLegMultiplier {

        public String title;
        public BigDecimal ratio;

        public TermsLegMultiplier() {
        }

        public TermsLegMultiplier(String ratioTitle, BigDecimal ratio) {
            this.title = ratioTitle;
            this.ratio = ratio;
        }

        public void clear() {
            this.title = null;
            this.ratio = null;
        }

        public void setMultiplier(String ratioTitle, BigDecimal ratio) {
            this.title = ratioTitle;
            this.ratio = ratio;
        }

        public void dispose() {
            clear();
        }

        @Override
        public String toString() {
            return "TermsLegMultiplier [title=" + title + ", ratio=" + ratio + "]";
        }
    }

    /**
     * For each leg, prices the bid side and then the ask side, adding each leg result to the buy
     * or sell sum of that side. Example: a buy leg with bid result 10 and a sell leg with bid
     * result 4 give buysAtBid 10 and sellsAtBid 4. A missing result or missing liquidity empties
     * the sum the leg feeds and sets isError.
     */
    public Terms getTerms( TermsConfig config, List<TermsLegInfo> inLegsInfo, Terms inTerms)
    {

        Terms terms = (inTerms != null ? inTerms : new Terms());
        terms.clearValues( getLegCount());       //always clear (not just when inTerms passed)

        StringBuilder sBuysAtBid = new StringBuilder( "");
        StringBuilder sBuysAtAsk = new StringBuilder( "");
        StringBuilder sSellsAtBid  = new StringBuilder( "");
        StringBuilder sSellsAtAsk  = new StringBuilder( "");

        StringBuilder sBuysAtBid2 = new StringBuilder( "");
        StringBuilder sBuysAtAsk2 = new StringBuilder( "");         
        StringBuilder sSellsAtBid2  = new StringBuilder( "");
        StringBuilder sSellsAtAsk2  = new StringBuilder( "");
        
        int completedSymbolCount = 0;       //How many symbol data are complete

        // The separator is chosen before the count goes up, so terms 1 to 5 read t1 + t2 + t3 +
        // t4, then the line break, then t5; the first separator is never appended.
        final int perLineLimit = 4;     //Start a new line every this many terms
        // An HTML line break followed by indenting non-breaking spaces, so the descriptions lay
        // out as intended only in HTML.
        final String lineBreak = "+<br />&nbsp&nbsp&nbsp";

        for (int legIdx = 0; legIdx < getLegCount(); legIdx++) {

            boolean bidTermsError = false;
            boolean askTermsError = false;
            // A leg without symbolData is simply not counted as complete.
            SymbolData sd = inLegsInfo.get( legIdx).symbolData;
            if( sd != null && sd.isRequestComplete())
               completedSymbolCount++;

            try {

               LegTerms termsLegBid = terms.bids.get( legIdx);
                getLegTerms( legIdx, config, inLegsInfo.get(legIdx), termsLegBid, true);
                terms.bids.put( legIdx, termsLegBid);
                
                // An empty result is an error even when nothing was thrown, e.g. a missing market
                // price or incomplete ratios.
                if (!termsLegBid.result.isPresent()) {
					bidTermsError = true;
					terms.isError = true;
				}

                // isBuy comes from getLegTerms and already reflects useOppositeSide.
                if (termsLegBid.isBuy) {
                    // Once a sum is empty it stays empty for the rest of the loop, because later
                    // results are added only to present sums.
                    if (terms.buysAtBid.isPresent() && termsLegBid.result.isPresent()) {
                        terms.buysAtBid = Optional.of(terms.buysAtBid.get().add(termsLegBid.result.get()));
                    }
                    if (config.includeDescriptions) {
                        String str = (terms.buyBidCount % perLineLimit == 0 ? lineBreak : " + ");
                        terms.buyBidCount++;
                        if( terms.buyBidCount > 1) {
	                       sBuysAtBid.append(str);
	                       sBuysAtBid2.append(str);
                        }
                        sBuysAtBid.append(termsLegBid.desc1);
                        sBuysAtBid2.append(termsLegBid.desc2);
                    }
                } else {
                    if (terms.sellsAtBid.isPresent() && termsLegBid.result.isPresent()) {
                        terms.sellsAtBid = Optional.of(terms.sellsAtBid.get().add(termsLegBid.result.get()));
                    }

                    if ( config.includeDescriptions) {
                        String str = (terms.sellBidCount % perLineLimit == 0 ? lineBreak : " + ");
                        terms.sellBidCount++;
                        if( terms.sellBidCount > 1) {
                           sSellsAtBid.append(str);
                           sSellsAtBid2.append(str);
                        }
                        sSellsAtBid.append(termsLegBid.desc1);
                        sSellsAtBid2.append(termsLegBid.desc2);
                    }
                }
            } catch (InsufficientLiquidityException ile) {
                bidTermsError = true;
                terms.isError = true;
            }
            if( bidTermsError) {

                // Empties the sum this leg feeds, e.g. a buy leg without a bid price makes
                // buysAtBid unknown.
                if( isBuy( legIdx, config.useOppositeSide))
                    terms.buysAtBid = Optional.empty();
                else
                    terms.sellsAtBid = Optional.empty();
            }

            // The ask pass mirrors the bid pass, using the ask price and size ids.
            try {
               LegTerms termsLegAsk = terms.asks.get( legIdx);
               getLegTerms( legIdx, config, inLegsInfo.get(legIdx), termsLegAsk, false);
               terms.asks.put( legIdx, termsLegAsk);

               if (!termsLegAsk.result.isPresent()) {
				   askTermsError = true;
				   terms.isError = true;
			   }

				if (termsLegAsk.isBuy) {
                    if (terms.buysAtAsk.isPresent() && termsLegAsk.result.isPresent()) {
                        terms.buysAtAsk = Optional.of(terms.buysAtAsk.get().add(termsLegAsk.result.get()));
                    }
                    if (config.includeDescriptions) {
                        String str = (terms.buyAskCount % perLineLimit == 0 ? lineBreak : " + ");
                        terms.buyAskCount++;
                        if( terms.buyAskCount > 1) {
                           sBuysAtAsk.append(str);
                           sBuysAtAsk2.append(str);
                        }
                        sBuysAtAsk.append(termsLegAsk.desc1);
                        sBuysAtAsk2.append(termsLegAsk.desc2);
                    }
               } else {
                  if( terms.sellsAtAsk.isPresent() && termsLegAsk.result.isPresent())
                     terms.sellsAtAsk = Optional.of(  terms.sellsAtAsk.get().add( termsLegAsk.result.get()));
                   if( config.includeDescriptions) {
                      String str = (terms.sellAskCount % perLineLimit == 0 ? lineBreak : " + ");
                      terms.sellAskCount++;
                      if( terms.sellAskCount > 1) {
                         sSellsAtAsk.append(str);
                         sSellsAtAsk2.append(str);
                      }
                      sSellsAtAsk.append(termsLegAsk.desc1);
                      sSellsAtAsk2.append(termsLegAsk.desc2);
                   }
				}
			} catch (InsufficientLiquidityException ile) {
			    askTermsError = true;
			    terms.isError = true;
			}
			if( askTermsError) {
                if( isBuy( legIdx, config.useOppositeSide))
                   terms.buysAtAsk = Optional.empty();
                else
                   terms.sellsAtAsk = Optional.empty();
			}
        }
 
  
        // Requires every leg's request to be complete and no leg error; when this is false some
        // sums may still be present.
        terms.isComplete = (completedSymbolCount == getLegCount() && !terms.isError);
   
        // With trace on, a table of the four sums is appended to debugText, with dashes for empty
        // sums; the text grows on every call.
        if( trace) {
            String noPrice = "     --       ";
            String a= terms.buysAtBid.isPresent() ? String.format("%.12f", terms.buysAtBid.get()) : noPrice;
            String b= terms.buysAtAsk.isPresent() ? String.format("%.12f", terms.buysAtAsk.get()) : noPrice;
            String c= terms.sellsAtBid.isPresent() ? String.format("%.12f", terms.sellsAtBid.get()) : noPrice;
            String d= terms.sellsAtAsk.isPresent() ? String.format("%.12f", terms.sellsAtAsk.get()) : noPrice;
            String str = String.format("             @ Bid                      @ Ask\r\n" +
                                 "Buys   %s   %s\r\nSells  %s   %s", a, b, c, d);
            debugText = debugText + str + "\r\n";
        }
       
        //---------------------------------------------------------------------------------
        //  Create descriptive text for each
        //---------------------------------------------------------------------------------
        if (config.includeDescriptions) {
			terms.sBuysAtBid = sBuysAtBid.toString();
			terms.sBuysAtBid2 = sBuysAtBid2.toString();
			
			terms.sBuysAtAsk = sBuysAtAsk.toString();
			terms.sBuysAtAsk2 = sBuysAtAsk2.toString();
				 				
			terms.sSellsAtBid = sSellsAtBid.toString();
			terms.sSellsAtBid2 = sSellsAtBid2.toString();
			
			terms.sSellsAtAsk = sSellsAtAsk.toString();
			terms.sSellsAtAsk2 = sSellsAtAsk2.toString();
			
			// More than one term gets parentheses, e.g. "( a + b )"; a single term stays bare.
			if (terms.buyBidCount > 1) {
				terms.sBuysAtBid = "( " + terms.sBuysAtBid + " )";
				terms.sBuysAtBid2 = "( " + terms.sBuysAtBid2 + " )";
			}

            if (terms.buyAskCount > 1) {
                terms.sBuysAtAsk = "( " + terms.sBuysAtAsk + " )";
                terms.sBuysAtAsk2 = "( " + terms.sBuysAtAsk2 + " )";
            }

            if (terms.sellBidCount > 1) {
                terms.sSellsAtBid = "( " + terms.sSellsAtBid + " )";
                terms.sSellsAtBid2 = "( " + terms.sSellsAtBid2 + " )";
            }

            if (terms.sellAskCount > 1) {
                terms.sSellsAtAsk = "( " + terms.sSellsAtAsk + " )";
                terms.sSellsAtAsk2 = "( " + terms.sSellsAtAsk2 + " )";
            }
        }

        return terms;
    }

    /**
     * Fills terms for one leg and side: checks ratios, builds the factor and desc1, then finds the
     * price and result. The factor is the product of the multipliers divided by the product of the
     * divisors at DECIMAL64. Example: multipliers 1, 1.5 and 0.5 with divisor 2 give 0.375, and a
     * price of 100 gives 37.5.
     */
    private LegTerms getLegTerms( int legIndex, TermsConfig config, TermsLegInfo legInfo, LegTerms terms, boolean isBid) throws InsufficientLiquidityException {

        if( tickIncrement == null)
           resetPricing( config);  //tickIncrement might not be set yet...

        SymbolData sd = legInfo.symbolData;
        String symbol = legInfo.symbol;

        // Set before anything can throw, so getTerms still knows the leg's side after an
        // InsufficientLiquidityException.
        terms.isBuy = isBuy(legIndex, config.useOppositeSide);
        int priceID = (isBid ? legInfo.bidPriceAttrID : legInfo.askPriceAttrID);
        int sizeID = isBid ? legInfo.bidSizeAttrID : legInfo.askSizeAttrID;

        // RATIOS == DESCRIPTION PART 1
        boolean haveAllRatios = true;
        // A single null multiplier ratio means no factor, and the result then stays empty from
        // clearValues.
        for (TermsLegMultiplier multipier : legInfo.multipliers) {
            if (multipier.ratio == null) {
                haveAllRatios = false;
                break;
            }
        }

        for (TermsLegMultiplier divisor : legInfo.divisorMultipliers) {
            // Divisors are also checked for near-zero values so the division below never divides
            // by zero.
            if (isDoubleZeroOrNull(divisor.ratio)) {
                haveAllRatios = false;
                break;
            }
        }

        if (!haveAllRatios) {
            // The placeholder uses the caller's symbol, not the display symbol from symbolData.
            terms.desc1 = legInfo.symbol + " * ( ? )";
            terms.desc2 = legInfo.symbol + " * ( ? )";
        } else {

            try {

                // The display symbol from symbolData replaces the caller's symbol when symbolData
                // is present.
                if (sd != null) {
                    symbol = SymbolDataUtil.getDisplaySymbol(sd);
                }

                //desc1:  (XXX1.35 * (1 * 1.5 * 0.5) / (2))
                //desc2:  (XXX1.35 * 0.375)
                BigDecimal factor = BigDecimal.ONE;
                BigDecimal divisor = BigDecimal.ONE;
                boolean hasDivisor = !legInfo.divisorMultipliers.isEmpty();
                StringBuilder desc1 = new StringBuilder();
                desc1.append("(").append(symbol).append(" * ").append("(");
                StringBuilder descDivisor = new StringBuilder();
                descDivisor.append("(");

                boolean isFirstMultiplier = true;
                for( TermsLegMultiplier multipier : legInfo.multipliers) {
                    //Put *, not x
                    if( !isFirstMultiplier)
                    {
                        desc1.append( " * ");
                    }
                    else
                    {
                        isFirstMultiplier = false;
                    }
                    double dblValueDisplay = multipier.ratio.doubleValue();
                    if( config.mathRoundingPrecision != null)
                    {
                        // Only the displayed ratio is rounded here; the factor multiplies exact
                        // BigDecimals and is rounded once at the end.
                        dblValueDisplay = roundValue(multipier.ratio.doubleValue(), config.mathRoundingPrecision);
                    }
                    // %s on a double prints e.g. 2.0 or 1.5, and the trim shows 2. A value printed
                    // as 1.0E7 keeps its form because it does not end in ".0".
                    String strRatio = String.format( "%s", dblValueDisplay);
                    //Trim trailing .0
                    if( strRatio.endsWith(".0"))
                       strRatio = strRatio.substring( 0, strRatio.length() -2);
                    desc1.append( strRatio);
                    factor = factor.multiply(multipier.ratio, MathContext.DECIMAL64);
                }
                desc1.append(")");


                boolean isFirstDivisor = true;

                for( TermsLegMultiplier multipier : legInfo.divisorMultipliers) {
                    //Put *, not x
                    if( !isFirstDivisor)
                    {
                       descDivisor.append( " * ");
                    }
                    else
                    {
                        isFirstDivisor = false;
                    }
                    double dblValueDisplay = multipier.ratio.doubleValue();
                    if( config.mathRoundingPrecision != null)
                    {
                        dblValueDisplay = roundValue(multipier.ratio.doubleValue(), config.mathRoundingPrecision);
                    }
                    String strRatio = String.format( "%s", dblValueDisplay);
                    if( strRatio.endsWith(".0"))
                        strRatio = strRatio.substring( 0, strRatio.length() -2);
                    descDivisor.append( strRatio);
                    divisor = divisor.multiply(multipier.ratio, MathContext.DECIMAL64);
                }
                descDivisor.append(")");

                // The divisor text appears only when divisors exist; with none, divisor stays 1
                // and the division is skipped.
                if (hasDivisor) {
                    desc1.append( " / ").append( descDivisor.toString());
                    factor = factor.divide(divisor, MathContext.DECIMAL64);
                }

                desc1.append(")");
                terms.desc1 = desc1.toString();
                //Use rounded version
                if( config.mathRoundingPrecision != null)
                {
                  // Rounding passes through a double, so the factor keeps at most double
                  // precision.
                  double factorRounded = roundValue( factor.doubleValue(), config.mathRoundingPrecision);
                  factor = getBigDecimal( factorRounded);
                }

                terms.factor = Optional.of(factor);

                // Provisional text using the symbol; it is replaced below with the price when
                // symbolData is present.
                terms.desc2 = String.format("(%s * %s)", symbol, terms.factor.get().doubleValue());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // PRICE / DESC PART 2
        if (haveAllRatios && sd != null) {

            boolean isMktPrice = true;      //will use market price for desc
            String priceStr = "";
            // Static prices skip the size check and depth of book. A missing static price leaves
            // price empty, so the result is empty.
            if (config.staticLegPrices != null) {

               terms.price = Optional.ofNullable( config.staticLegPrices.getPrice( legIndex));

               if (terms.price.isPresent()) {
                  priceStr = NumberFormatUtil.toString( terms.price.get().doubleValue(), sd.getServerPriceBase(),  sd.getDisplayPriceBase());
               } else {
                  Log.err( this, "Static price for leg " + legIndex + " is missing for symbol: " + sd.getDisplaySymbolString());
               }

            } else {

                // Example: a required quantity of 5 against a displayed size of 3 switches to
                // depth of book unless ratios are ignored. A size of 0 or a missing size attribute
                // throws InsufficientLiquidityException.
                BigDecimal qtyRequired = legInfo.qtyRatio.ratio;
                LongAD qtyAD = (LongAD) sd.getAttribute(sizeID);
                if (qtyAD == null || qtyAD.getLongValue() == 0) {
                   InsufficientLiquidityException iex = new InsufficientLiquidityException(qtyRequired, qtyRequired, sd.getDisplaySymbolString(), isBid);
                   throw iex;
                } else {

                    BigDecimal qty = new BigDecimal(qtyAD.getLongValue()).setScale(15);

                    if (!isIgnoreRatios && qtyRequired.compareTo(qty) > 0) {

                        isMktPrice = false;

                        //Not enough at top of book: price from depth of book
                        DOBSubscriber dob = getDOBSubscriber( legIndex);

                        // Without a subscriber the price stays empty, and only the log lines
                        // explain why.
                        if (dob == null) {
                            Log.err(this, "Unable to quote qty: " + qty + ", required: " + qtyRequired);
                            Log.err(this, "No depth-of-book susbscription, leg: " + legIndex + ", " + getName() + " " + sd.getDisplaySymbolString());
                            Log.err(this, "Current dob subscriptions: " + getDOBSubscriberDump());
                        } else {
                            // The depth-of-book subscriber prices the full required quantity for
                            // this side and the leg's buy or sell direction.
                            terms.price = Optional.of(dob.getVolumeWeightedAveragePrice(this, isBid, qtyRequired, sd, terms.isBuy));
                        }
                    }
                    else
                    {
                        SymbolAttributeData  p= sd.getAttribute(priceID);
                        if( p != null)
                        {   
                          // A yield attribute can exist without a value; the price is then empty
                          // rather than zero.
                          if( p instanceof MLSYieldAD)
                          {
                            if( ((MLSYieldAD)p).isYieldValueAvailable())
                               terms.price = Optional.of( getBigDecimal( sd, priceID));
                            else
                               terms.price = Optional.empty();
                          }
                         else
                            terms.price = Optional.of( getBigDecimal( sd, priceID)); 
                         // priceStr uses the attribute's own text, so desc2 shows the price as it
                         // is displayed.
                         priceStr =  p.toString();
                       }
                    }
                 }
            }

      // Market prices show their text. Depth-of-book prices are formatted with decimals places,
      // e.g. 4 decimals give (101.2500 * 0.375).
      if (isMktPrice) {
         String factorStr = String.format( "%s",  terms.factor.get().doubleValue());
         //Trim trailing .0
         if( factorStr.endsWith( ".0"))
            factorStr = factorStr.substring( 0, factorStr.length() -2);
         terms.desc2 = String.format("(%s * %s)", priceStr,  factorStr);
      } else {
         String format = "(%." + decimals + "f * %s)";
         terms.desc2 = String.format(format, terms.price.orElse( BigDecimal.ZERO).doubleValue(),  terms.factor.get().doubleValue());
      }

      if (terms.price.isPresent()) {
         // DECIMAL64 keeps 16 significant digits in the product.
         terms.result = Optional.of( terms.factor.get().multiply( terms.price.get(), MathContext.DECIMAL64));
      } else {
         terms.result = Optional.empty();
      }
   }
   return terms;
}


   /**
    * Near-zero test on the double value: any magnitude below 1e-9, such as 0.0000000001, counts as
    * zero.
    */
   public static boolean isDoubleZeroOrNull(BigDecimal value ) {

      if (value == null)
         return true;

     return ( Math.abs( value.doubleValue()) < 1e-9 );
   }
   
   /**
    * Check whether or not a MLS supports Mid Bid and Mid Ask.
    * 
    * @param spread
    * @return
    */
   public static boolean supportsMidBidAndMidAsk( MultiLegSpread spread)
   {
       // True only for spreads passing isJPMSpread whose exDest strategy is Difference, Yield
       // Difference or Ratio, compared ignoring case; a null spread gives false.
       boolean supported = false;
    
       if( spread != null && isJPMSpread( spread))
       {
            final String strategy = spread.getExDest();
            supported = "Difference".equalsIgnoreCase( strategy) || "Yield Difference".equalsIgnoreCase( strategy) || "Ratio".equalsIgnoreCase( strategy);
       }
       return supported;
   }


}
