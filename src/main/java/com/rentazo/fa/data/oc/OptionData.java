/*
 * Models one listed option contract. It holds the contract's terms (strike, expiry, call or put
 * side, contract sizes, symbology) and derives display strings, root symbols and the symbol of the
 * opposite side from them. It also computes implied volatility and the greeks lazily. Setters and
 * addOptionDataAttribute attach the object to a SymbolData and register trade listeners on it.
 * Trade, pclose and underlier events set dirty flags. A greek getter hands the object to the
 * shared GreekCalculatorThread; the protected doCalculate methods then read the current
 * volatility, run the chosen calculator, store the result and fire a symbol change event.
 * Completion notices go out only once setOptionSymbolComplete, setUnderlierComplete and
 * setOptionDataComplete have all been called, and cleanup releases the subscriptions exactly once.
 */
package com.rentazo.fa.data.oc;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.BBGPriceMultiplier;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolTradeBidAskChangedEvent;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.OptionTypeAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.TradeBidAskInfo;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbolListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * compareTo orders options by expiry, strike, option type priority, center and security ID. equals
 * and hashCode go only by TSymInfo, so two options can be equal while comparing non-zero, and the
 * reverse.
 */
public class OptionData implements Comparable<Object> {
    /**
     * The ASCII space. getPriceCode and getMonthCode return it when a symbol is too short, and
     * compareTo uses it to spot a blank center byte.
     */
    private static final byte SPACE_BYTE = 32;
    private static final String EMPTY_STRING = "";
    private static final String SPACE_STRING = " ";
    private static final String SEMICOLON_STRING = ";";
    private static final String COMMA_STRING = ",";

    /**
     * One calculator thread shared by every instance. The startCalculate methods only pass this
     * object to it; the actual computation lives in the protected doCalculate methods.
     */
    private static GreekCalculatorThread greekCalculatorThread = GreekCalculatorThread.getInstance();

    /**
     * Passed into notifySymbolDataIsComplete as the event error once all three completion flags
     * are set; it stays 0 unless setError is called.
     */
    private int error;
    private OptionChain optionChain;
    private double strikePrice;
    private GregorianCalendar expireDate;
    /**
     * The -2 values mark a term as unset, and addSymbolAttributes skips any term still at -2
     * rather than writing it as an attribute.
     */
    private int contrSize = -2;
    private Double contrSizeDbl = null; // contract size as double
    private int strikeQty = -2;
    private int premiumMult = -2;
    private int strikeMult = -2;
    private int timeStamp;
    /**
     * Stays at Integer.MAX_VALUE until setLevelInTheMoney is called; createDummyOppositeOption
     * copies it to the opposite side.
     */
    private int levelInTheMoney = Integer.MAX_VALUE;
    /**
     * Compared in equalsOpposite and passed to the chain when looking up the at-the-money option
     * for volatility type 1.
     */
    private int centerMask;
    private boolean isCall;
    private String underlier;
    /**
     * Filled from an underlier change event in ulSymbolChanged or by setUnderlierSymbolData. It is
     * the source of underlier prices, the issuer attribute and the future check used in pricing.
     */
    private SymbolData underlierSymbolData;
    // underlier SymbolData we are currently listening to; cleared on unsubscribe
    private SymbolData tmpUnderlierSymbolData;
    /**
     * Guards every read and swap of tmpUnderlierSymbolData, so the listener is never removed twice
     * from the same SymbolData.
     */
    private Object tmpUnderlierSymbolDataLock = new Object();
    /**
     * Both trade listeners are created only when the first SymbolData is set, and cleanup removes
     * both from that same SymbolData.
     */
    private OptionNewTradeListener tradeListener;
    private PCloseOptionNewTradeListener pcloseListener;
    private ULSymbolChangedListener ulSymbolListener;
    /**
     * Only stored and returned in the code shown.
     */
    private boolean createdByChain = false;
    /**
     * Each dirty flag starts true, so the first read of any value computes it instead of returning
     * the 0.0 default.
     */
    private boolean underlierValueDirty = true;
    private boolean optionValueDirty = true;
    private boolean impliedVolatilityDirty = true;
    /**
     * The greek flags are volatile because the calculator thread clears them while event callbacks
     * may set them from other threads.
     */
    private volatile boolean vegaDirty = true;
    private volatile boolean thetaDirty = true;
    private volatile boolean deltaDirty = true;
    private volatile boolean gammaDirty = true;
    private volatile boolean lambdaDirty = true;
    private volatile boolean rhoDirty = true;
    private volatile boolean theoreticalValueDirty = true;
    private boolean currentVolatilityDirty = true;

    /**
     * Cached results, returned as they stand by the getters while a new computation is pending.
     */
    private double currentImpliedVolatility = 0.0;
    private double currentVega = 0.0;
    private double currentTheta = 0.0;
    private double currentDelta = 0.0;
    private double currentGamma = 0.0;
    private double currentLambda = 0.0;
    private double currentRho = 0.0;
    private double currentTheoreticalValue = 0.0;
    private double currentVolatility = 0.0;
    private DataSource userData;
    private TSymInfo tSymInfo;
    private TSymInfo underlierTsymInfo;
    private int optionType = -1; // from OptionTypeAD
    private int exerciseType = -1; // 1 = American, 0 = European
    private int monthCharacterIndex = OCReader.oldMonthCharacterIndex; // May need to be set
    /**
     * createDummyOptionString flips the call or put character only when this index is greater than
     * zero; at the default of -1 it shifts the month code instead.
     */
    private int putCallCharacterIndex = -1; // May need to be set

    /**
     * This is the SymbolData for the option itself. It is set lazily
     * from addOptionDataAttribute.
     */
    private Object symbolDataSemaphore = new Object();
    /**
     * The base SymbolData for this option. setSymbolData fills it only once, and cleanup clears
     * it, after which notifySymbol does nothing.
     */
    private SymbolData symbolData;
    private SymbologyInfo symbologyInfo;
    /**
     * isComplete needs optionSymbolComplete, underlierComplete and optionDataComplete;
     * bloombergComplete is tracked separately and is not part of that test.
     */
    private boolean optionSymbolComplete;

    private boolean underlierComplete;
    private boolean optionDataComplete;
    private boolean bloombergComplete;
    /**
     * Starts from the chain's SymbolData in setOptionChain and can only be turned on afterwards
     * through setNeedBBGSubscription.
     */
    private boolean needBBGSubscription;
    /**
     * Returned by getStrikePriceString while option data is not complete;
     * createDummyOppositeOption fills it from the source option's formatted strike.
     */
    private String dummyOptionDataStrikePriceString = null;
    /**
     * Flipped by compareAndSet in cleanup, so the teardown runs at most once even if cleanup is
     * called repeatedly.
     */
    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    /**
     * setOptionChain runs first so needBBGSubscription is taken from the chain. The underlier
     * listener made here lives until cleanup sets it to null.
     */
    public OptionData(OptionChain optionChain, DataSource userData) {
        setOptionChain(optionChain);
        setUserData(userData);
        ulSymbolListener = new ULSymbolChangedListener(this);
    }

    public boolean isDisposed() {
        return isDisposed.get();
    }

    private SymbolData getInternalSymbolData() {
        return symbolData;
    }

    private void setInternalSymbolData(SymbolData symbolData) {
        this.symbolData = symbolData;
    }

    /**
     * Reads the reference under symbolDataSemaphore. cleanup and notifySymbol call this before
     * touching symbolData.
     */
    private boolean symbolDataExists() {
        boolean symbolDataExists = false;
        synchronized (symbolDataSemaphore) {
            symbolDataExists = (symbolData != null);
        }

        return symbolDataExists;
    }

    public void setTSymInfo(TSymInfo tSymInfo) {
        this.tSymInfo = tSymInfo;
    }

    public TSymInfo getTSymInfo() {
        return tSymInfo;
    }

    /**
     * Returns -1 when no TSymInfo is set; createDummyOptionString treats -1 as "no exchange" and
     * then returns an empty string.
     */
    public int getExchangeInt() {
        return (tSymInfo != null ? tSymInfo.getExchangeInt() : -1);
    }

    public void setSymbologyInfo(SymbologyInfo symbologyInfo) {
        this.symbologyInfo = symbologyInfo;
    }

    protected SymbologyInfo getSymbologyInfo() {
        return symbologyInfo;
    }

    /**
     * Falls back to an empty string when no SymbologyInfo is set. The security ID feeds
     * getMonthCode and the last tie-break in compareTo.
     */
    private String getSecurityID() {
        String returnString = EMPTY_STRING;
        if (getSymbologyInfo() != null) {
            returnString = getSymbologyInfo().getSymbologySymbolString();
        }
        return returnString;
    }

    /**
     * Besides keeping the first SymbolData, this writes the contract terms onto it and registers
     * both trade listeners under its own symbology, so later trades set the option's dirty flags.
     */
    private void setSymbolData(SymbolData symbolData) {
        // Only the first SymbolData set is kept; it is considered our base.
        if (this.symbolData == null && symbolData != null) {
            setInternalSymbolData(symbolData);
            addSymbolAttributes(symbolData);
            tradeListener = new OptionNewTradeListener();
            pcloseListener = new PCloseOptionNewTradeListener();
            symbolData.addPeerSymbolChangedListener(symbolData.getSymbologyInfo(), tradeListener);
            symbolData.addPeerSymbolChangedListener(symbolData.getSymbologyInfo(), pcloseListener);
        }
    }

    /**
     * Copies each contract term that is not at the -2 sentinel onto the SymbolData as an attribute
     * with the fixed IDs shown, stamped with getTimeStamp.
     */
    private void addSymbolAttributes(SymbolData symbolData) {
        if (symbolData == null) {
            return;
        }
        if (getContrSize() != -2) {
            SymbolDataUtil.putContrSizeAttribute(symbolData, 1795, getContrSize(), getTimeStamp());
        }
        if (getStrikeQty() != -2) {
            SymbolDataUtil.putStrikeQtyAttribute(symbolData, 2344, getStrikeQty(), getTimeStamp());
        }
        if (getPremiumMult() != -2) {
            SymbolDataUtil.putPremiumAttribute(symbolData, 2345, getPremiumMult(), getTimeStamp());
        }
        if (getStrikeMult() != -2) {
            // convert the strike multiplier using the symbol's price base
            int priceBase = symbolData.getServerPriceBase();
            // When the symbol has a TSymInfo, the price base comes from its
            // getRentazoTSymInfo().getBase() and replaces the server price base.
            TSymInfo tsi = symbolData.getTSymInfo();
            if (tsi != null) {
                priceBase = symbolData.getTSymInfo().getRentazoTSymInfo().getBase();
            }
            // The raw strike multiplier is turned into a double by NumberFormatUtil with that
            // price base and then cut back to an int before it is stored.
            int value = (int) NumberFormatUtil.getDoubleValue(getStrikeMult(), priceBase);
            SymbolDataUtil.putStrikeAttribute(symbolData, 2346, value, getTimeStamp());
        }
    }

    /**
     * Looks up greek settings in the master OCGreekOptionManager by the option's subscribed string
     * and the underlier's subscribed string. Either string is null when its source is not yet
     * known.
     */
    public OCGreekOptions findGreekOptions() {
        String underlierSymbolString = null;
        String optionSymbolString = null;
        if (getUnderlierSymbolData() != null) {
            underlierSymbolString = getUnderlierSymbolData().getSubscribedSymbolString();
        }
        if (getSymbologyInfo() != null) {
            optionSymbolString = getSymbologyInfo().getSubscribedString();
        }
        return OCGreekOptionManager.getMasterManager().findGreekOptions(optionSymbolString, optionSymbolString,
                underlierSymbolString);
    }

    /**
     * Does nothing for a null SymbolData or for one that already carries attribute 3868, so
     * repeated calls with the same SymbolData are no-ops. Otherwise it stores this object as that
     * attribute and offers the SymbolData to setSymbolData.
     */
    public void addOptionDataAttribute(SymbolData symbolData) {
        if (symbolData != null) {
            OptionDataAD foundOptionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
            if (foundOptionDataAD == null) {
                OptionDataAD optionsAD = new OptionDataAD(symbolData, 3868);
                optionsAD.setValue(this);
                symbolData.putAttribute(optionsAD);
                setSymbolData(symbolData);
                // setSymbolData keeps only the first SymbolData. Any later SymbolData is not the
                // base, so it gets the contract term attributes copied here instead; the base
                // already got them inside setSymbolData.
                if (this.symbolData != symbolData) {
                    addSymbolAttributes(symbolData);
                }
            }
        }
    }

    public void setExpireDate(GregorianCalendar expireDate) {
        this.expireDate = expireDate;
    }

    public void setContrSize(int contrSize) {
        this.contrSize = contrSize;
    }

    public void setContrSizeDbl(Double contrSizeDbl) {
        this.contrSizeDbl = contrSizeDbl;
    }

    public void setStrikeQty(int strikeQty) {
        this.strikeQty = strikeQty;
    }

    public void setPremiumMult(int premiumMult) {
        this.premiumMult = premiumMult;
    }

    public void setStrikeMult(int strikeMult) {
        this.strikeMult = strikeMult;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public GregorianCalendar getExpireDate() {
        return expireDate;
    }

    public int getContrSize() {
        return contrSize;
    }

    public Double getContrSizeDbl() {
        return contrSizeDbl;
    }

    public int getStrikeQty() {
        return strikeQty;
    }

    public int getPremiumMult() {
        return premiumMult;
    }

    public int getStrikeMult() {
        return strikeMult;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    /**
     * Returns 0 when no expiry is set; getExpireDays then sees a negative distance and clamps it
     * to 1 day.
     */
    public long getExpireMillis() {
        long returnMillis = 0;
        if (expireDate != null) {
            returnMillis = expireDate.getTimeInMillis();
        }
        return returnMillis;
    }

    /** return the display format ddMMMyy used for the expire date */
    public static SimpleDateFormat getExpireDateDisplayFormat() {
        // Each call returns a new formatter, so callers can change its time zone or calendar
        // without affecting others. This format uses the default locale, while the two OE formats
        // fix Locale.US.
        return new SimpleDateFormat("ddMMMyy");
    }

    /** return format MMMyy used by OE */
    public static SimpleDateFormat getExpireMonthOEFormat() {
        return new SimpleDateFormat("MMMyy", Locale.US);
    }

    /** return format yyyyMMdd used by OE */
    public static SimpleDateFormat getExpireDayOEFormat() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US);
    }

    /**
     * Parsing in this zone makes a parsed expiry mean midnight in New York, whatever the machine's
     * own zone is.
     */
    private static final TimeZone EASTERN_TIME_ZONE = TimeZone.getTimeZone("America/New_York");;

    /**
     * Given a date string of ddMMMyy, yyyyMMdd or MMMyy, parse it and
     * convert to the upper case ddMMMyy display form
     */
    public static String toExpireDateDisplayString(String expDate) {
        // Returns null for a null or empty input and when none of the three formats parses it.
        String value = null;
        if (!Util.isEmpty(expDate)) {

            DateFormat displayFormat = getExpireDateDisplayFormat();
            displayFormat.setTimeZone(EASTERN_TIME_ZONE);

            // We will try to parse it
            try {
                // The first attempt reads the display form itself and writes it back; any parse
                // exception is swallowed so the next format gets a try.
                Date date = displayFormat.parse(expDate);
                value = displayFormat.format(date);
            }
            catch (Exception e) {
            }

            // Only reached when the display form failed: reads yyyyMMdd and rewrites it as
            // ddMMMyy.
            if (value == null) {
                try {
                    DateFormat format = getExpireDayOEFormat();
                    format.setTimeZone(EASTERN_TIME_ZONE);
                    Date date = format.parse(expDate);
                    value = displayFormat.format(date);
                }
                catch (Exception e) {
                }
            }

            // The last attempt reads the month-only form, so the day is taken from the parser's
            // default for a missing day.
            if (value == null) {
                try {
                    DateFormat format = getExpireMonthOEFormat();
                    format.setTimeZone(EASTERN_TIME_ZONE);
                    Date date = format.parse(expDate);
                    value = displayFormat.format(date);
                }
                catch (Exception e) {
                }
            }
        }
        // Month abbreviations come out in mixed case, and upper-casing gives one canonical form
        // for comparisons.
        if (value != null) {
            value = value.toUpperCase();
        }
        return value;
    }

    /**
     * Normalises the input through toExpireDateDisplayString, then parses that string again, so
     * the calendar holds midnight Eastern of the expiry day. Returns null if normalising fails; a
     * failed reparse is printed and also gives null.
     */
    public static GregorianCalendar toExpireDateCalendar(String expDate) {
        String value = toExpireDateDisplayString(expDate);
        GregorianCalendar calendar = null;
        if (!Util.isEmpty(value)) {
            try {
                DateFormat displayFormat = getExpireDateDisplayFormat();
                displayFormat.setTimeZone(EASTERN_TIME_ZONE);
                Date date = displayFormat.parse(value);

                // Now we have to make sure its in eastern time
                long millis = date.getTime();
                // The calendar is given the Eastern zone before its time is set, so later field
                // reads and formatting use New York days.
                GregorianCalendar easternCal = new GregorianCalendar();
                easternCal.setTimeZone(EASTERN_TIME_ZONE);
                easternCal.setTimeInMillis(millis);
                calendar = easternCal;

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return calendar;
    }

    /**
     * The formatter takes over the passed calendar, so the calendar's own time zone decides which
     * day is printed. A null calendar gives null.
     */
    public static String getExpireDateDisplayString(GregorianCalendar calendar) {
        String str = null;
        if (calendar != null) {
            SimpleDateFormat dateFormat = getExpireDateDisplayFormat();
            dateFormat.setCalendar(calendar);
            str = dateFormat.format(calendar.getTime());
            str = str.toUpperCase();
        }
        return str;
    }

    public static String getExpireMonthOEString(GregorianCalendar calendar) {
        String str = null;
        if (calendar != null) {
            SimpleDateFormat dateFormat = getExpireMonthOEFormat();
            dateFormat.setCalendar(calendar);
            str = dateFormat.format(calendar.getTime());
            str = str.toUpperCase();
        }
        return str;
    }

    public static String getExpireDayOEString(GregorianCalendar calendar) {
        String str = null;
        if (calendar != null) {
            SimpleDateFormat dateFormat = getExpireDayOEFormat();
            dateFormat.setCalendar(calendar);
            str = dateFormat.format(calendar.getTime());
            str = str.toUpperCase();
        }
        return str;
    }

    public String getExpireDateString() {
        return getExpireDateDisplayString();
    }

    /**
     * Holds the first non-empty display expiry. It is never cleared, so a later setExpireDate does
     * not change what getExpireDateDisplayString returns.
     */
    private String cachedExpireDateDisplayString = null;

    /**
     * Nothing is cached while the expiry is null, so the method keeps retrying until an expiry is
     * set.
     */
    public String getExpireDateDisplayString() {
        if (cachedExpireDateDisplayString == null) {
            String tmp = getExpireDateDisplayString(getExpireDate());
            if (tmp != null && tmp.length() > 0) {
                cachedExpireDateDisplayString = tmp; // cache it
            }
        }
        return cachedExpireDateDisplayString;
    }

    public String getExpireMonthOEString() {
        return getExpireMonthOEString(getExpireDate());
    }

    public String getExpireDayOEString() {
        return getExpireDayOEString(getExpireDate());
    }

    public void setStrikePrice(double strikePrice) {
        this.strikePrice = strikePrice;
    }

    public double getStrikePrice() {
        return strikePrice;
    }

    /**
     * Filled only once a strike has been formatted from the option's own SymbolData; formats based
     * on the underlier are not cached.
     */
    private String cachedStrikePriceString = null;
    /**
     * The call month codes start at CALL_MONTH_START_CHAR and the put month codes at
     * PUT_MONTH_START_CHAR, 12 apart; createDummyOptionString shifts between the two ranges.
     */
    protected static final byte CALL_MONTH_START_CHAR = 65;
    protected static final byte PUT_MONTH_START_CHAR = 77;
    public static final byte PUT_CHAR = 80;
    public static final byte CALL_CHAR = 67;

    /**
     * Order of sources: the cached string, then the dummy string or empty while option data is
     * incomplete, then a rounding based on the option's display price base, then one based on the
     * underlier's. Only the first of those roundings is cached, so a string built from the
     * underlier can be replaced once the option's own SymbolData arrives.
     */
    public String getStrikePriceString() {
        if (cachedStrikePriceString != null) {
            return cachedStrikePriceString;
        }

        double strikePrice = getStrikePrice();
        // The strike read just above is not used while data is incomplete; the dummy string set on
        // an opposite-side placeholder is shown instead.
        if (!isOptionDataComplete()) {
            if (dummyOptionDataStrikePriceString != null) {
                return dummyOptionDataStrikePriceString;
            }
            return EMPTY_STRING;
        }

        boolean doCache = false;
        String priceString = null;
        if (symbolData != null) {
            doCache = true;
            // getMaxNumFractionDigits turns the display price base into a digit count, and the
            // strike is rounded to that many decimals.
            int maxFractionDigits = NumberFormatUtil.getMaxNumFractionDigits(symbolData.getDisplayPriceBase());
            priceString = NumberFormatUtil.roundDoubleTo(strikePrice, maxFractionDigits);
        }
        else if (underlierSymbolData != null) {
            int maxFractionDigits = NumberFormatUtil.getMaxNumFractionDigits(underlierSymbolData.getDisplayPriceBase());
            priceString = NumberFormatUtil.roundDoubleTo(strikePrice, maxFractionDigits);
        }

        if (priceString == null) {
            priceString = EMPTY_STRING;
        }
        // An empty result is never cached, so the next call tries again.
        if (doCache && priceString.length() > 0) {
            cachedStrikePriceString = priceString;
        }
        return priceString;
    }

    /**
     * Only read by getStrikePriceString while isOptionDataComplete is false.
     */
    public void setDummyStrikePrice(String priceString) {
        dummyOptionDataStrikePriceString = priceString;
    }

    public int getLevelInTheMoney() {
        return levelInTheMoney;
    }

    public void setLevelInTheMoney(int levelInTheMoney) {
        this.levelInTheMoney = levelInTheMoney;
    }

    public void setCenterMask(int centerMask) {
        this.centerMask = centerMask;
    }

    public int getCenterMask() {
        return centerMask;
    }

    /**
     * Returns 0 when no TSymInfo is set; otherwise the center byte from TSymInfo.
     */
    public int getCenter() {
        int center = 0;
        if (getTSymInfo() != null) {
            center = getTSymInfo().getCenter();
        }
        return center;
    }

    @Override
    public String toString() {
        String optionType = OptionTypeAD.findOptionTypeString(getOptionType());
        String exercise =
            (exerciseType == 1 ? "American" : (exerciseType == 0 ? "European" : Integer.toString(exerciseType)));
        String priceString = NumberFormatUtil.roundDoubleToDollarDisplay(strikePrice);
        SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yy");
        dateFormat.setCalendar(expireDate);
        String dateString = dateFormat.format(expireDate.getTime());
        long millis = expireDate.getTime().getTime();
        String callPut = (isCall() ? "Call" : "Put");
        String symbolString = EMPTY_STRING;
        String center = EMPTY_STRING;
        if (getTSymInfo() != null) {
            symbolString = getTSymInfo().getSymbol();
            int centerByte = getTSymInfo().getCenter();
            center = EMPTY_STRING + (char) centerByte;
        }
        return "Symbol:" + symbolString + SPACE_STRING + callPut + " Strike:" + priceString + " Expire:" + dateString
                + " Center:" + center + " Millis:" + millis + " OptionType:" + optionType + " ExerciseType:"
                + exercise;
    }

    /**
     * Matches the other side of the same series: strike, centerMask, expiry, price code and base
     * symbol must all agree, and the call or put side is not compared. Both expiries are
     * dereferenced, so this object's expiry must be set.
     */
    public boolean equalsOpposite(OptionData inOption) {
        boolean bIsEqual = false;
        if ((this.strikePrice == inOption.strikePrice) && (this.centerMask == inOption.centerMask)
            && (this.expireDate.equals(inOption.expireDate)) && (this.getPriceCode() == inOption.getPriceCode())) {

            bIsEqual = basesAreEqual(inOption);
        }
        return bIsEqual;
    }

    /**
     * Returns false whenever either base symbol is null, so two options without TSymInfo never
     * match.
     */
    private boolean basesAreEqual(OptionData inOption) {
        boolean areEqual = false;
        String thisBase = this.getBaseSymbol();
        String inBase = inOption.getBaseSymbol();
        if (thisBase != null && inBase != null) {
            areEqual = (thisBase.equals(inBase));
        }
        return areEqual;
    }

    /**
     * With semicolons, the symbol is cut at the second one, so "A;B;C" becomes "A;B", while a
     * symbol with only one semicolon is kept whole. Without semicolons, anything over 12
     * characters loses its last 12, so a 16-character symbol keeps its first 4.
     */
    public String getBaseSymbol() {
        String baseSymbol = null;
        if (getTSymInfo() != null) {
            baseSymbol = getTSymInfo().getSymbol();
        }
        if (baseSymbol != null) {

            // Only the first two semicolons matter here; anything after the second one is dropped.
            int semiColonIndex = baseSymbol.indexOf(SEMICOLON_STRING);
            if (semiColonIndex != -1) {
                semiColonIndex = baseSymbol.indexOf(SEMICOLON_STRING, semiColonIndex + 1);
                if (semiColonIndex != -1) {
                    baseSymbol = baseSymbol.substring(0, semiColonIndex);
                }
            }
            else if (baseSymbol.length() > 12) {
                // strip the 12 trailing option characters
                baseSymbol = baseSymbol.substring(0, baseSymbol.length() - 12);
            }
        }
        return baseSymbol;
    }

    /**
     * When isBloombergSymbol is true, the root is the text before the first space. Otherwise it is
     * the text before the first semicolon, with " ddMMMyy" appended when isExtendedRootFormat
     * holds. A symbol without semicolons that is longer than 12 characters loses its last 12 and
     * gets the expiry as yyMMdd.
     */
    public String getRootSymbol() {
        String rootSymbol = null;
        if (getTSymInfo() != null) {
            rootSymbol = getTSymInfo().getSymbol();
        }
        if (rootSymbol != null) {
            if (getTSymInfo().isBloombergSymbol()) {
                int spaceIndex = rootSymbol.indexOf(SPACE_STRING);
                if (spaceIndex != -1) {
                    rootSymbol = rootSymbol.substring(0, spaceIndex);
                }
            }
            else {
                int semiColonIndex = rootSymbol.indexOf(SEMICOLON_STRING);
                if (semiColonIndex != -1) {
                    String origRootSymbol = rootSymbol;
                    rootSymbol = rootSymbol.substring(0, semiColonIndex);
                    if (isExtendedRootFormat(origRootSymbol)) {
                        // append the expiration date
                        GregorianCalendar expire = getExpireDate();
                        String datePortion = getExpireDateDisplayString(expire);
                        rootSymbol = rootSymbol + " " + datePortion;
                    }
                }
                else if (rootSymbol.length() > 12) {
                    // strip the 12 trailing option characters and append the expiration as yyMMdd
                    SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
                    GregorianCalendar expire = getExpireDate();
                    format.setCalendar(expire);
                    rootSymbol = rootSymbol.substring(0, rootSymbol.length() - 12) + format.format(expire.getTime());
                }
            }
        }

        return rootSymbol;
    }

    /**
     * Like getRootSymbol, but without the isBloombergSymbol branch, and the long-symbol case
     * appends the ddMMMyy display date after two spaces. With removeRootIfSameAsIssuer true and an
     * issuer attribute 1589 on the underlier equal to the root (ignoring case), only the date is
     * returned.
     */
    public String getRootPlusDateString(boolean removeRootIfSameAsIssuer) {
        String rootSymbol = null;
        if (getTSymInfo() != null) {
            rootSymbol = getTSymInfo().getSymbol();
        }
        if (rootSymbol != null) {
            int semiColonIndex = rootSymbol.indexOf(SEMICOLON_STRING);
            if (semiColonIndex != -1) {
                String origRootSymbol = rootSymbol;
                rootSymbol = rootSymbol.substring(0, semiColonIndex);
                if (isExtendedRootFormat(origRootSymbol)) {
                    // append the expiration date
                    GregorianCalendar expire = getExpireDate();
                    String datePortion = getExpireDateDisplayString(expire);
                    rootSymbol = rootSymbol + " " + datePortion;
                }
            }
            else if (rootSymbol.length() > 12) {
                // strip the 12 trailing option characters
                GregorianCalendar expire = getExpireDate();
                String datePortion = getExpireDateDisplayString(expire);
                String tmpRoot = rootSymbol.substring(0, rootSymbol.length() - 12);
                // The issuer comparison needs underlierSymbolData; with no underlier the root is
                // always kept.
                if (removeRootIfSameAsIssuer && underlierSymbolData != null) {
                    SymbolAttributeData issuerAD = underlierSymbolData.getAttribute(1589);
                    if (issuerAD != null) {
                        String issuer = issuerAD.toString();
                        if (tmpRoot.equalsIgnoreCase(issuer)) {
                            tmpRoot = null;
                        }
                    }
                }

                if (tmpRoot == null) {
                    rootSymbol = datePortion;
                }
                else {
                    // Two spaces separate root and date in this branch, while the semicolon branch
                    // above uses one.
                    rootSymbol = tmpRoot + "  " + datePortion;
                }
            }
        }

        return rootSymbol;
    }

    /**
     * Returns true if the root symbol contains at least three semicolons
     */
    static boolean isExtendedRootFormat(String rootSymbol) {
        // Example: "A;B;C;D" has three semicolons and gives true, while "A;B;C" has two and gives
        // false. Null or empty input gives false.
        if (rootSymbol == null || rootSymbol.isEmpty()) {
            return false;
        }

        boolean isExtended = false;
        // Each indexOf starts just past the previous hit, so three distinct semicolons must be
        // found in order.
        int semiColonIndex = rootSymbol.indexOf(SEMICOLON_STRING);
        if (semiColonIndex != -1) {
            semiColonIndex = rootSymbol.indexOf(SEMICOLON_STRING, semiColonIndex + 1);
            if (semiColonIndex != -1) {
                semiColonIndex = rootSymbol.indexOf(SEMICOLON_STRING, semiColonIndex + 1);
                isExtended = (semiColonIndex != -1);
            }
        }

        return isExtended;
    }

    /**
     * With a semicolon, the root is the text before it, and a trailing letter followed by two
     * digits is trimmed. Without one, a symbol over 12 characters loses its last 12. Here, unlike
     * getRootPlusDateString, a root equal to the issuer yields null.
     */
    public String getRootNoDateString(boolean removeRootIfSameAsIssuer) {
        String rootSymbol = null;
        if (getTSymInfo() != null) {
            rootSymbol = getTSymInfo().getSymbol();
        }
        if (rootSymbol != null) {
            int semiColonIndex = rootSymbol.indexOf(SEMICOLON_STRING);
            if (semiColonIndex != -1) {
                rootSymbol = rootSymbol.substring(0, semiColonIndex);
                // Only roots longer than 3 characters are checked, so "XYZQ12" becomes "XYZ" while
                // "Q12" is kept as it is.
                if (rootSymbol.length() > 3) {
                    // trim off the date if present
                    int dateIndex = rootSymbol.length() - 3;
                    if (Character.isAlphabetic(rootSymbol.charAt(dateIndex))
                        && Character.isDigit(rootSymbol.charAt(dateIndex + 1))
                        && Character.isDigit(rootSymbol.charAt(dateIndex + 2))) {
                        // it looks like [root][letter][yy] so lets trim it off
                        rootSymbol = rootSymbol.substring(0, dateIndex);
                    }

                }
            }
            else if (rootSymbol.length() > 12) {
                // strip the 12 trailing option characters
                String tmpRoot = rootSymbol.substring(0, rootSymbol.length() - 12);
                // Same issuer match as in getRootPlusDateString: attribute 1589 of the underlier,
                // compared ignoring case.
                if (removeRootIfSameAsIssuer && underlierSymbolData != null) {
                    SymbolAttributeData issuerAD = underlierSymbolData.getAttribute(1589);
                    if (issuerAD != null) {
                        String issuer = issuerAD.toString();
                        if (tmpRoot.equalsIgnoreCase(issuer)) {
                            tmpRoot = null;
                        }
                    }
                }
                // tmpRoot may be null here when the root matched the issuer, and the method then
                // returns null.
                rootSymbol = tmpRoot;
            }
        }

        return rootSymbol;
    }

    /**
     * This will report a root symbol to be compared to see if two symbols belong
     * to the same chain. It is different than a root symbol since it strips off
     * the 3 characters before the first semicolon
     */
    public String getChainConflictRootSymbol() {
        return getChainConflictRootSymbol(getTSymInfo());
    }

    /**
     * Returns null for a null SymbolData and otherwise uses the TSymInfo overload.
     */
    public static String getChainConflictRootSymbol(SymbolData optionSymbolData) {
        if (optionSymbolData == null) {
            return null;
        }

        return getChainConflictRootSymbol(optionSymbolData.getTSymInfo());
    }

    /**
     * When isBloombergSymbol is true, the text before the first space is kept. Otherwise the root
     * stops three characters before the first semicolon, so "ABCDEF;X" gives "ABC". A symbol
     * without semicolons loses 12 trailing characters once it is longer than 12.
     */
    public static String getChainConflictRootSymbol(TSymInfo tsymInfo) {
        String rootSymbol = null;
        if (tsymInfo != null) {
            rootSymbol = tsymInfo.getSymbol();
        }
        if (rootSymbol != null) {
            if (tsymInfo.isBloombergSymbol()) {
                int spaceIndex = rootSymbol.indexOf(SPACE_STRING);
                if (spaceIndex != -1) {
                    rootSymbol = rootSymbol.substring(0, spaceIndex);
                }
            }
            else {
                int semiColonIndex = rootSymbol.indexOf(SEMICOLON_STRING);
                if (semiColonIndex != -1) {
                    rootSymbol = rootSymbol.substring(0, semiColonIndex - 3);
                }
                else if (rootSymbol.length() > 12) {
                    // strip the 12 trailing option characters
                    rootSymbol = rootSymbol.substring(0, rootSymbol.length() - 12);
                }
            }
        }

        return rootSymbol;
    }

    /**
     * Returns the character just before the first space of the TSymInfo symbol, or the last
     * character when there is no space. For "ABC X" that is 'C'. Symbols shorter than 3
     * characters, or no TSymInfo, give a space.
     */
    public char getPriceCode() {
        char returnChar = SPACE_BYTE; // space
        if (getTSymInfo() != null) {
            String securityString = getTSymInfo().getSymbol();
            if (securityString != null && securityString.length() >= 3) {
                int spaceIndex = securityString.indexOf(SPACE_STRING);
                if (spaceIndex == -1) {
                    spaceIndex = securityString.length();
                }
                returnChar = securityString.charAt(spaceIndex - 1);
            }
        }
        return returnChar;
    }

    /**
     * Reads from the SymbologyInfo security ID, not from the TSymInfo symbol that getPriceCode
     * uses.
     */
    public char getMonthCode() {
        String symbolString = getSecurityID();
        return getMonthCode(symbolString);
    }

    /**
     * The position is counted back from the first space, else the first comma, else the string
     * end, by getMonthCharacterIndex. For example, "ABCDE,O" with index 2 finds the comma at 5 and
     * returns the character at 3, 'D'.
     */
    public char getMonthCode(String symbolString) {
        char returnChar = SPACE_BYTE; // space
        if (symbolString != null && symbolString.length() >= 3) {
            int spaceIndex = symbolString.indexOf(SPACE_STRING);
            if (spaceIndex == -1) {
                spaceIndex = symbolString.indexOf(COMMA_STRING); // divider
                if (spaceIndex == -1) {
                    spaceIndex = symbolString.length();
                }
            }
            returnChar = symbolString.charAt(spaceIndex - getMonthCharacterIndex());
        }
        return returnChar;
    }

    /**
     * Parses the old string into a SymbologyInfo and swaps the character at the same position
     * getMonthCode reads in its display string. Symbol type and center code are copied to the new
     * SymbologyInfo; the exchange is left to the caller.
     */
    public SymbologyInfo createSymbolString(String oldString, char newMonthCode) {
        SymbologyInfo oldSymbologyInfo = new SymbologyInfo(oldString);
        oldString = oldSymbologyInfo.getDisplayString();
        String newSymbolString = oldString;
        if (oldString != null && oldString.length() >= 3) {
            int spaceIndex = oldString.indexOf(SPACE_STRING);
            if (spaceIndex == -1) {
                spaceIndex = oldString.indexOf(COMMA_STRING); // divider
                if (spaceIndex == -1) {
                    spaceIndex = oldString.length();
                }
            }
            // Same counting as getMonthCode, so the replaced character is exactly the one
            // getMonthCode would read on this string.
            int replaceIndex = spaceIndex - getMonthCharacterIndex();
            StringBuilder sb = new StringBuilder(oldString);
            sb.setCharAt(replaceIndex, newMonthCode);
            newSymbolString = sb.toString();
        }
        SymbologyInfo newSymbologyInfo = new SymbologyInfo(newSymbolString);
        newSymbologyInfo.setSymbolType(oldSymbologyInfo.getSymbolType());
        newSymbologyInfo.setCenterCode(oldSymbologyInfo.getCenterCode());
        return newSymbologyInfo;
    }

    /**
     * Replaces the call or put character. The old SymbologyInfo's symbol type, center code and id
     * type are carried over to the result.
     */
    public SymbologyInfo createSymbolString(String oldString, char newCallCode, int insertIndex) {
        SymbologyInfo oldSymbologyInfo = new SymbologyInfo(oldString);
        oldString = oldSymbologyInfo.getDisplayString();
        String newSymbolString = oldString;
        if (oldString != null && oldString.length() >= 3) {
            // With semicolons, the position is the second semicolon's index plus insertIndex. In
            // "AB;CD;EF" the second semicolon is at 5, so an insertIndex of 1 replaces the
            // character at 6.
            int semicolonIndex = oldString.indexOf(SEMICOLON_STRING);
            if (semicolonIndex != -1) {
                semicolonIndex = oldString.indexOf(SEMICOLON_STRING, semicolonIndex + 1);
                int replaceIndex = semicolonIndex + insertIndex;
                StringBuilder sb = new StringBuilder(oldString);
                sb.setCharAt(replaceIndex, newCallCode);
                newSymbolString = sb.toString();
            }
            else {
                int spaceIndex = oldString.indexOf(SPACE_STRING);
                if (spaceIndex == -1) {
                    spaceIndex = oldString.indexOf(COMMA_STRING); // divider
                    if (spaceIndex == -1) {
                        spaceIndex = oldString.length();
                    }
                }
                // Without semicolons, the position is counted back from the first space, comma or
                // end. If that goes below zero, insertIndex itself is used as the position.
                int replaceIndex = spaceIndex - insertIndex;
                if (replaceIndex < 0) {
                    replaceIndex = insertIndex;
                }
                StringBuilder sb = new StringBuilder(oldString);
                sb.setCharAt(replaceIndex, newCallCode);
                newSymbolString = sb.toString();
            }
        }
        // The changed string goes into a fresh SymbologyInfo, so its parsed parts match the new
        // character.
        SymbologyInfo newSymbologyInfo = new SymbologyInfo(newSymbolString);
        newSymbologyInfo.setSymbolType(oldSymbologyInfo.getSymbolType());
        newSymbologyInfo.setCenterCode(oldSymbologyInfo.getCenterCode());
        newSymbologyInfo.setIdType(oldSymbologyInfo.getIdType());
        return newSymbologyInfo;
    }

    /**
     * Builds the subscribed string of the other side of inOption. It returns an empty string when
     * inOption has no exchange (getExchangeInt gives -1), which includes having no TSymInfo.
     */
    private String createDummyOptionString(OptionData inOption) {
        String returnString = EMPTY_STRING;
        SymbologyInfo retSymInfo = null;
        // This object's putCallCharacterIndex picks the scheme. A positive index swaps the call
        // and put characters; otherwise the month code is shifted between the call and put ranges.
        if (putCallCharacterIndex > 0) {
            if (inOption.isCall()) {
                retSymInfo = createSymbolString(inOption.getSubscribedSymbolString(), (char) PUT_CHAR, getPutCallCharacterIndex());
            }
            else {
                retSymInfo = createSymbolString(inOption.getSubscribedSymbolString(), (char) CALL_CHAR, getPutCallCharacterIndex());
            }
        }
        else { // its a monthCode
            byte newMonthChar = 0;
            char monthCode = inOption.getMonthCode();
            // A code below PUT_MONTH_START_CHAR is read as a call month and moved up by 12. For
            // example, 'B' (66) gives index 1 and becomes 78 ('N'), and 'N' maps back to 'B'
            // through the else branch.
            if (monthCode < PUT_MONTH_START_CHAR) {
                int monthIndex = monthCode - CALL_MONTH_START_CHAR;
                newMonthChar = (byte) (PUT_MONTH_START_CHAR + monthIndex);
            }
            else {
                int monthIndex = monthCode - PUT_MONTH_START_CHAR;
                newMonthChar = (byte) (CALL_MONTH_START_CHAR + monthIndex);
            }
            retSymInfo = createSymbolString(inOption.getSubscribedSymbolString(), (char) newMonthChar);
        }

        // The exchange is set on the result before getSubscribedString is read, so the subscribed
        // string carries inOption's exchange.
        if ((retSymInfo != null) && (inOption.getExchangeInt() != -1)) {
            retSymInfo.setExchangeCode(inOption.getExchangeInt());
            returnString = retSymInfo.getSubscribedString();
        }
        return returnString;
    }

    /**
     * Builds a placeholder for the opposite side of inOption. It copies the shared terms, flips
     * isCall and takes its symbology from inOption.calcOppositeString. The placeholder gets no
     * SymbolData, no trade listeners and no completion flags, so its greek getters only queue work
     * until one is attached.
     */
    public static OptionData createDummyOppositeOption(OptionData inOption) {

        StringOut.println("Creating opposing option to match : " + inOption.getSecurityID());

        OptionData dummyOption = new OptionData(inOption.getOptionChain(), inOption.getUserData());
        dummyOption.setCenterMask(inOption.getCenterMask());
        dummyOption.setStrikePrice(inOption.getStrikePrice());
        dummyOption.setExpireDate(inOption.getExpireDate());
        dummyOption.setLevelInTheMoney(inOption.getLevelInTheMoney());
        dummyOption.setIsCall(!inOption.isCall());
        dummyOption.setMonthCharacterIndex(inOption.getMonthCharacterIndex());
        dummyOption.setPutCallCharacterIndex(inOption.getPutCallCharacterIndex());

        dummyOption.setOptionType(inOption.getOptionType());
        dummyOption.setExerciseType(inOption.getExerciseType());
        // The placeholder never has option data complete, so getStrikePriceString on it returns
        // this copied string instead of an empty one.
        dummyOption.setDummyStrikePrice(inOption.getStrikePriceString());

        // Now some symbology stuff
        TSymInfo dummyTSymInfo = new TSymInfo(inOption.getTSymInfo());
        dummyTSymInfo.setCenter(inOption.getCenter());
        // calcOppositeString caches its result on inOption, so later calls reuse the same string.
        String symbolString = inOption.calcOppositeString();
        SymbologyInfo symbologyInfo = new SymbologyInfo(symbolString);
        dummyOption.setSymbologyInfo(symbologyInfo);
        dummyOption.setTSymInfo(dummyTSymInfo);
        String symbol = symbologyInfo.getSymbologySymbolString();
        // A symbol whose second-to-last character is a space loses its final two characters, so
        // "ABCDE F" becomes "ABCDE".
        if (symbol != null && symbol.length() > 2) {
            int spaceIndex = symbol.length() - 2;
            if (symbol.charAt(spaceIndex) == SPACE_BYTE) {
                symbol = symbol.substring(0, spaceIndex);
            }
        }

        dummyTSymInfo.setSymbol(symbol);

        return dummyOption;
    }

    /**
     * Computed once per instance by calcOppositeString and never reset, even if the symbology
     * changes later.
     */
    private String oppositeString = null; // cache this string

    public String calcOppositeString() {
        if (oppositeString == null) {
            oppositeString = createDummyOptionString(this);
        }

        return oppositeString;
    }

    /**
     * Do it in this order (greater/greater = 1, lesser/lesser = -1)<br>
     * expireDate<br>
     * strikePrice<br>
     * optionType by position in the option type priority list<br>
     * centerCode<br>
     * symbologyInfo.getSymbologySymbolString()<br>
     *
     * @param o - OptionData
     * @return int
     */
    @Override
    public int compareTo(Object o) {
        // Stays 0 for anything that is not an OptionData, so mixed lists sort such entries as
        // equal.
        int returnValue = 0;
        try {
            if (o instanceof OptionData) {
                OptionData that = (OptionData) o;
                // If either expiry is null, this step is skipped and the expiries count as equal.
                if (expireDate != null && that.expireDate != null) {
                    if (expireDate.before(that.expireDate)) {
                        returnValue = -1;
                    }
                    else if (expireDate.after(that.expireDate)) {
                        returnValue = 1;
                    }
                }
                if (returnValue == 0) {
                    if (strikePrice < that.strikePrice) {
                        returnValue = -1;
                    }
                    else if (strikePrice > that.strikePrice) {
                        returnValue = 1;
                    }
                }
                if (returnValue == 0) {
                    // Now we look at option types. Earlier items on the list sort first.
                    int[] optionTypePriorityList = OptionTypeBitSet.getOptionTypePriorityList();
                    // Types missing from the priority list keep priority -1, and the pair is then
                    // treated as equal at this step.
                    int ot1 = this.getOptionType();
                    int ot2 = that.getOptionType();
                    int priority1 = -1;
                    int priority2 = -1;
                    for (int priority = 0; priority < optionTypePriorityList.length; priority++) {
                        if (ot1 == optionTypePriorityList[priority]) {
                            priority1 = priority;
                        }
                        if (ot2 == optionTypePriorityList[priority]) {
                            priority2 = priority;
                        }
                    }
                    if ((priority1 != -1) && (priority2 != -1)) {
                        if (priority1 < priority2) {
                            returnValue = -1;
                        }
                        else if (priority1 > priority2) {
                            returnValue = 1;
                        }
                    }
                }
                if (returnValue == 0) {
                    // Both objects need a TSymInfo here. Otherwise the exception is absorbed by
                    // the catch below and the comparison returns 0.
                    int thisCenter = getTSymInfo().getCenter();
                    int inCenter = that.getTSymInfo().getCenter();
                    // treat a blank center as the lowest value
                    if (inCenter == SPACE_BYTE) {
                        // Byte.MIN_VALUE is -128, below any other center byte, so a blank center
                        // sorts first.
                        inCenter = Byte.MIN_VALUE;
                    }
                    if (thisCenter == SPACE_BYTE) {
                        thisCenter = Byte.MIN_VALUE;
                    }
                    if (thisCenter < inCenter) {
                        returnValue = -1;
                    }
                    else if (thisCenter > inCenter) {
                        returnValue = 1;
                    }
                }
                // The last tie-break compares the security IDs as strings; an option without
                // SymbologyInfo supplies an empty string.
                if (returnValue == 0) {
                    String thisSymbolString = this.getSecurityID();
                    String inSymbolString = that.getSecurityID();
                    if (thisSymbolString != null && inSymbolString != null) {
                        returnValue = thisSymbolString.compareTo(inSymbolString);
                    }
                }
            }
        }
        // catch ClassCastException too
        catch (Exception e) {
        }
        return returnValue;
    }

    public OptionChain getOptionChain() {
        return optionChain;
    }

    /**
     * needBBGSubscription is taken from isSubscribedThroughBloomberg of the chain's SymbolData
     * only when both exist. Otherwise its previous value is kept.
     */
    public void setOptionChain(OptionChain optionChain) {
        this.optionChain = optionChain;
        if (optionChain != null && optionChain.getSymbolData() != null) {
            needBBGSubscription = optionChain.getSymbolData().isSubscribedThroughBloomberg();
        }
    }

    public boolean isCall() {
        return isCall;
    }

    public void setIsCall(boolean isCall) {
        this.isCall = isCall;
    }

    /**
     * Iteration works on a snapshot, so a listener may add or remove listeners inside
     * dataRefreshed without disturbing the loop in notifyListeners.
     */
    private CopyOnWriteArrayList<OptionDataRefreshListener> refreshListeners =
        new CopyOnWriteArrayList<OptionDataRefreshListener>();

    /**
     * If data is already complete, the new listener is told at once: this attaches the option to
     * every matching SymbolData and then notifies all listeners, the new one included.
     */
    public void addOptionDataRefreshListener(OptionDataRefreshListener listener) {
        refreshListeners.add(listener);
        if (isOptionDataComplete()) {
            addOptionDataAttributeToAllSymbolDatas();
        }
    }

    /**
     * Walks every portfolio SymbolData that matches this TSymInfo and attaches this object. The
     * first such SymbolData becomes the base if none is set yet. Listeners are notified even when
     * there is no TSymInfo. userData must be set.
     */
    protected void addOptionDataAttributeToAllSymbolDatas() {
        TSymInfo tsymInfo = this.getTSymInfo();
        if (tsymInfo != null) {
            Iterator<SymbolData> symbolDatas = this.userData.getPortfolio().getSymbolDatas(tsymInfo);
            while (symbolDatas.hasNext()) {
                SymbolData symbolData = symbolDatas.next();
                this.addOptionDataAttribute(symbolData);
            }
        }
        this.notifyListeners();
    }

    /**
     * Sends a change event with the given error and type 1 to each matching SymbolData whose
     * request is complete; the others get none. Refresh listeners are then notified.
     */
    protected void notifySymbolDataIsComplete(int error) {
        TSymInfo tsymInfo = this.getTSymInfo();
        if (tsymInfo != null) {
            Iterator<SymbolData> symbolDatas = this.userData.getPortfolio().getSymbolDatas(tsymInfo);
            while (symbolDatas.hasNext()) {
                SymbolData symbolData = symbolDatas.next();
                if (symbolData.isRequestComplete()) {
                    symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(error, 1, symbolData));

                }
            }
        }
        this.notifyListeners();
    }

    public boolean listenerInRefreshListeners(OptionDataRefreshListener listener) {
        return refreshListeners.contains(listener);
    }

    public void removeOptionDataRefreshListener(OptionDataRefreshListener listener) {
        refreshListeners.remove(listener);
    }

    /**
     * Each listener gets its own try, so an Exception or Error thrown by one is printed and the
     * rest are still called.
     */
    protected void notifyListeners() {
        for (OptionDataRefreshListener listener : refreshListeners) {
            if (listener != null) {
                try {
                    listener.dataRefreshed(this);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                catch (Error error) {
                    error.printStackTrace();
                }
            }
        }
    }

    /**
     * Symbol and exchange always come from the same source: the underlier SymbolData first, then
     * the underlier TSymInfo, then getUnderlier with getUnderlierExchange. Returns null only when
     * all of them give no symbol.
     */
    public SymbologyInfo getUnderlierSubscribeSymbologyInfo() {
        SymbologyInfo info = null;
        String underlierSymbol = null;
        int underlierExchange = 0;

        // First try symbolData
        SymbolData underlierSymbolData = this.getUnderlierSymbolData();
        if (underlierSymbolData != null) {
            underlierSymbol = underlierSymbolData.getSubscribedSymbolString();
            underlierExchange = underlierSymbolData.getExchangeInt();
        }

        // Reached when no underlier SymbolData exists or its subscribed string is null.
        if (underlierSymbol == null && underlierTsymInfo != null) {
            underlierSymbol = underlierTsymInfo.getSymbol();
            underlierExchange = underlierTsymInfo.getExchangeInt();
        }

        // getUnderlier may return a symbol from the chain or the raw underlier string. In that
        // case getUnderlierExchange gives 0 when no underlier TSymInfo is set.
        if (underlierSymbol == null) {
            underlierSymbol = getUnderlier();
            underlierExchange = getUnderlierExchange();
        }

        if (underlierSymbol != null) {
            info = new SymbologyInfo(underlierSymbol);
            info.setExchangeCode(underlierExchange);
        }

        return info;
    }

    /**
     * Order: the preferred string when underlierSymbolData is subscribed through Bloomberg,
     * otherwise its subscribed string, then the chain's SymbolData, then the raw underlier string
     * set by setUnderlier.
     */
    public String getUnderlier() {
        String returnUnderlier = null;
        if (this.underlierSymbolData != null) {
            // The chain's SymbolData is consulted only when there is no underlierSymbolData at
            // all. A null string from underlierSymbolData falls straight to the raw underlier.
            if (this.underlierSymbolData.isSubscribedThroughBloomberg()) {
                returnUnderlier = this.underlierSymbolData.getPreferredSymbolString();
            }
            else {
                returnUnderlier = this.underlierSymbolData.getSubscribedSymbolString();
            }
        }
        else if (optionChain != null) {
            SymbolData underlierSymbolData = this.optionChain.getSymbolData();
            if (underlierSymbolData != null) {
                returnUnderlier = underlierSymbolData.getSubscribedSymbolString();
            }
        }
        // underlier may not have been defined yet, or was cleaned up
        if (returnUnderlier == null) {
            returnUnderlier = underlier;
        }

        return returnUnderlier;
    }

    /**
     * Same lookup order as getUnderlier, but it always uses the display symbol string and has no
     * Bloomberg branch.
     */
    public String getUnderlierDisplayString() {
        String returnUnderlier = null;
        if (this.underlierSymbolData != null) {
            returnUnderlier = this.underlierSymbolData.getDisplaySymbolString();
        }
        else if (optionChain != null) {
            SymbolData underlierSymbolData = this.optionChain.getSymbolData();
            if (underlierSymbolData != null) {
                returnUnderlier = underlierSymbolData.getDisplaySymbolString();
            }
        }
        // underlier may not have been defined yet, or was cleaned up
        if (returnUnderlier == null) {
            returnUnderlier = underlier;
        }

        return returnUnderlier;
    }

    /**
     * Looks for a SymbologyInfo from getRentazoSymbologyInfo on the underlier, then on the chain's
     * SymbolData, and returns its resolved cache key. Without one, it falls back to the raw
     * underlier string, then to the preferred string.
     */
    public String getUnderlierRentazoResolveKey() {
        SymbologyInfo info = null;
        if (this.underlierSymbolData != null) {
            info = this.underlierSymbolData.getRentazoSymbologyInfo();
        }
        if (info == null && optionChain != null) {
            SymbolData underlierSymbolData = this.optionChain.getSymbolData();
            if (underlierSymbolData != null) {
                info = underlierSymbolData.getRentazoSymbologyInfo();
            }
        }
        // The Rentazo resolve key wins. The raw underlier string, then the Bloomberg preferred
        // symbol, are used only when no SymbologyInfo is found.
        if (info != null) {
            return info.getResolvedSymbolCacheKey();
        }
        else {
            String returnUnderlier = underlier;
            // underlier may not have been defined yet
            if (returnUnderlier == null && this.underlierSymbolData != null
                && this.underlierSymbolData.isSubscribedThroughBloomberg()) {
                returnUnderlier = this.underlierSymbolData.getPreferredSymbolString();
            }

            return returnUnderlier;
        }
    }

    /**
     * The getRentazoSymbol of the underlier wins, then the chain's, then the raw underlier string.
     * The preferred string from a Bloomberg-subscribed underlier is used last.
     */
    public String getUnderlierRentazoString() {
        String returnUnderlier = null;
        if (this.underlierSymbolData != null) {
            returnUnderlier = this.underlierSymbolData.getRentazoSymbol();
        }
        if (returnUnderlier == null && optionChain != null) {
            SymbolData underlierSymbolData = this.optionChain.getSymbolData();
            if (underlierSymbolData != null) {
                returnUnderlier = underlierSymbolData.getRentazoSymbol();
            }
        }
        // underlier may not have been defined yet
        if (returnUnderlier == null) {
            returnUnderlier = underlier;
        }
        if (returnUnderlier == null && this.underlierSymbolData != null
            && this.underlierSymbolData.isSubscribedThroughBloomberg()) {
            returnUnderlier = this.underlierSymbolData.getPreferredSymbolString();
        }

        return returnUnderlier;
    }

    /**
     * Synchronized and guarded by isDisposed, so only the first call does any work. The underlier
     * listener is detached first, then both trade listeners, then symbolData is cleared, which
     * silences notifySymbol. Refresh listeners stay registered.
     */
    public synchronized void cleanup() {
        if (isDisposed.compareAndSet(false, true)) {
            unsubscribeUnderlierSymbolData();
            if (symbolDataExists()) {
                SymbolData symbolData = getInternalSymbolData();
                if (symbolData != null) {
                    symbolData.removePeerSymbolChangedListener(tradeListener);
                    symbolData.removePeerSymbolChangedListener(pcloseListener);
                    setInternalSymbolData(null);
                }
            }

            // The subscriber registered under "OCPortfolio" is asked to drop this object; nothing
            // happens when no such subscriber exists.
            OCPortfolio ocPortfolio = (OCPortfolio) userData.getSubscriber("OCPortfolio");
            if (ocPortfolio != null) {
                ocPortfolio.removeOrphanOptionData(this);
            }
            // The underlier listener is set to null after its own cleanup, so setUnderlierTSymInfo
            // must not be called after disposal.
            if (ulSymbolListener != null) {
                ulSymbolListener.cleanup();
                ulSymbolListener = null;
            }
        }
    }

    /**
     * Volatility type 0 falls into the default branch, so this uses the current option and
     * underlier prices from the greek settings.
     */
    private double calculateImpliedVolatility() {
        return calculateImpliedVolatility(0);
    }

    private TSymInfo getUnderlierTSymInfo() {
        return underlierTsymInfo;
    }

    public int getUnderlierExchange() {
        int exchange = 0;
        if (underlierTsymInfo != null) {
            exchange = underlierTsymInfo.getExchangeInt();
        }
        return exchange;
    }

    /**
     * Returns -1 when no greek settings are found. Otherwise the result is the calculator's
     * implied volatility, 0.0002 when the calculator gives -1 with both prices set, or NaN when
     * either price is 0.
     */
    private double calculateImpliedVolatility(int volatilityType) {
        double returnValue = -1; // initialize to use in check below
        boolean isCall = isCall();
        OCGreekOptions greekOptions = findGreekOptions();
        if (greekOptions != null) {
            double underlierPrice = getUnderlierPrice(greekOptions);
            double strikePrice = getStrikePrice();
            double yearsToMaturity = getYearsToMaturity(greekOptions);
            double interestRate = getInterestRate(greekOptions);
            double optionPrice = getOptionPrice(greekOptions);

            // Types 1, 3 and 4 replace some of the default inputs before the calculation; any
            // other value keeps the current prices.
            switch (volatilityType) {
                case 1: {
                    // use the at-the-money option's strike and price
                    OptionData atmOptionData = getATMOptionData();
                    // When the chain has no at-the-money option, the option's own strike and price
                    // are kept.
                    if (atmOptionData != null) {
                        strikePrice = atmOptionData.getStrikePrice();
                        optionPrice = atmOptionData.getOptionPrice(greekOptions);
                    }
                    break;
                }
                case 3:
                    // use the previous close prices
                    underlierPrice = getUnderlierPClosePrice();
                    optionPrice = getOptionPClosePrice();
                    break;
                case 4:
                    // use the option median price
                    optionPrice = getOptionMedianPrice();
                    break;
                default:
                    break;
            }
            TSymInfo symbolInfo = getUnderlierTSymInfo();
            // The calculator is not called when either price is 0, so returnValue stays -1 and is
            // mapped below.
            if (underlierPrice != 0 && optionPrice != 0) {
                returnValue = WCBlackScholesOptionsCalculator.ImpliedVolatility(symbolInfo, isCall, underlierPrice,
                    strikePrice, yearsToMaturity, interestRate, optionPrice);
            }
            if (returnValue == -1) {
                // handle case where -1 is returned. Use 0.0002 when underlier and option prices are set and NaN
                // otherwise
                if (underlierPrice != 0 && optionPrice != 0) {
                    returnValue = .0002;
                }
                else {
                    returnValue = Double.NaN;
                }
            }
        }
        return returnValue;
    }

    private void startCalculateVega() {
        greekCalculatorThread.calculateVega(this);
    }

    /**
     * Runs only while vega is dirty. With no greek settings found, nothing is stored and the flag
     * stays set, so the next getter queues it again.
     */
    protected void doCalculateVega() {
        if (isVegaDirty()) {
            double returnValue = 0;
            OCGreekOptions greekOptions = findGreekOptions();
            if (greekOptions != null) {
                // Volatility is read before the flag is cleared. Recomputing volatility marks
                // every greek dirty again, so the opposite order would leave vega flagged after
                // its result is stored.
                double volitility = getCurrentVolatility();
                // The flag is cleared before the inputs are read. A price event during the
                // calculation therefore sets it again and forces another round.
                setVegaDirty(false);
                boolean isCall = isCall();
                double underlierPrice = getUnderlierPrice(greekOptions);
                double strikePrice = getStrikePrice();
                double yearsToMaturity = getYearsToMaturity(greekOptions);
                double interestRate = getInterestRate(greekOptions);
                double optionPrice = getOptionPrice(greekOptions);
                // check if we have a real volitility
                if (!Double.isInfinite(volitility) && !Double.isNaN(volitility) && yearsToMaturity >= 0) {
                    TSymInfo symbolInfo = getUnderlierTSymInfo();
                    // The calculator object is shared by every greek of this instance: setInputs
                    // must always come right before the getter it feeds.
                    OptionsCalculator calculator = findCalculator(greekOptions);
                    calculator.setInputs(symbolInfo, isCall, underlierPrice, strikePrice, yearsToMaturity, interestRate,
                        0.0 /* divid rate */, optionPrice, volitility);
                    returnValue = calculator.getVega();
                    // The calculator's vega is divided by 100 before it is stored; a raw 12.5 is
                    // stored as 0.125.
                    returnValue = returnValue / 100.0;
                }
                else {
                    returnValue = Double.NaN;
                }
                setCurrentVega(returnValue);
            }
        }
    }

    /**
     * Queues theta on the shared calculator thread; the result arrives through doCalculateTheta
     * and setCurrentTheta.
     */
    private void startCalculateTheta() {
        greekCalculatorThread.calculateTheta(this);
    }

    protected void doCalculateTheta() {
        if (isThetaDirty()) {
            double returnValue = 0;
            OCGreekOptions greekOptions = findGreekOptions();
            if (greekOptions != null) {
                double volitility = getCurrentVolatility();
                setThetaDirty(false);
                boolean isCall = isCall();
                double underlierPrice = getUnderlierPrice(greekOptions);
                double strikePrice = getStrikePrice();
                double yearsToMaturity = getYearsToMaturity(greekOptions);
                double interestRate = getInterestRate(greekOptions);
                double optionPrice = getOptionPrice(greekOptions);
                if (!Double.isInfinite(volitility) && !Double.isNaN(volitility) && yearsToMaturity >= 0) {
                    TSymInfo symbolInfo = getUnderlierTSymInfo();
                    OptionsCalculator calculator = findCalculator(greekOptions);
                    calculator.setInputs(symbolInfo, isCall, underlierPrice, strikePrice, yearsToMaturity, interestRate,
                        0.0 /* divid rate */, optionPrice, volitility);
                    returnValue = calculator.getTheta();
                    // Theta is divided by DAYS_IN_A_YEAR, 365, before it is stored. A raw -36.5
                    // becomes -0.1.
                    returnValue = returnValue / DAYS_IN_A_YEAR;
                }
                else {
                    returnValue = Double.NaN;
                }
                setCurrentTheta(returnValue);
            }
        }
    }

    /**
     * Needs the option's own SymbolData, so delta is never computed for a detached placeholder. A
     * clean flag still allows a recompute when the stored delta is NaN.
     */
    private boolean shouldCalculateDelta() {
        SymbolData sd = getInternalSymbolData();
        if (sd == null) {
            return false;
        }

        // With a clean flag, only a NaN delta triggers another try.
        if (!isDeltaDirty()) {
            if (Double.isNaN(currentDelta)) {
                return true;
            }
            return false;
        }
        return true;
    }

    private void startCalculateDelta() {
        greekCalculatorThread.calculateDelta(this);
    }

    /**
     * Unlike the other greeks, delta is gated by shouldCalculateDelta, so it also needs the
     * option's own SymbolData and retries after a NaN result.
     */
    protected void doCalculateDelta() {
        if (shouldCalculateDelta()) {
            double returnValue = 0;
            OCGreekOptions greekOptions = findGreekOptions();
            if (greekOptions != null) {
                double volitility = getCurrentVolatility();
                // Cleared after the volatility read, for the same reason as in doCalculateVega.
                setDeltaDirty(false);
                boolean isCall = isCall();
                double underlierPrice = getUnderlierPrice(greekOptions);
                double strikePrice = getStrikePrice();
                double yearsToMaturity = getYearsToMaturity(greekOptions);
                double interestRate = getInterestRate(greekOptions);
                double optionPrice = getOptionPrice(greekOptions);
                if (!Double.isInfinite(volitility) && !Double.isNaN(volitility) && yearsToMaturity >= 0) {
                    TSymInfo symbolInfo = getUnderlierTSymInfo();
                    OptionsCalculator calculator = findCalculator(greekOptions);
                    calculator.setInputs(symbolInfo, isCall, underlierPrice, strikePrice, yearsToMaturity, interestRate,
                        0.0 /* divid rate */, optionPrice, volitility);
                    returnValue = calculator.getDelta();
                }
                else {
                    returnValue = Double.NaN;
                }
                setCurrentDelta(returnValue);
            }
        }
    }

    private void startCalculateGamma() {
        greekCalculatorThread.calculateGamma(this);
    }

    /**
     * Gamma is stored unscaled; the flow otherwise matches doCalculateVega.
     */
    protected void doCalculateGamma() {
        if (isGammaDirty()) {
            double returnValue = 0;
            OCGreekOptions greekOptions = findGreekOptions();
            if (greekOptions != null) {
                double volitility = getCurrentVolatility();
                setGammaDirty(false);
                boolean isCall = isCall();
                double underlierPrice = getUnderlierPrice(greekOptions);
                double strikePrice = getStrikePrice();
                double yearsToMaturity = getYearsToMaturity(greekOptions);
                double interestRate = getInterestRate(greekOptions);
                double optionPrice = getOptionPrice(greekOptions);
                if (!Double.isInfinite(volitility) && !Double.isNaN(volitility) && yearsToMaturity >= 0) {
                    TSymInfo symbolInfo = getUnderlierTSymInfo();
                    OptionsCalculator calculator = findCalculator(greekOptions);
                    calculator.setInputs(symbolInfo, isCall, underlierPrice, strikePrice, yearsToMaturity, interestRate,
                        0.0 /* divid rate */, optionPrice, volitility);
                    returnValue = calculator.getGamma();
                }
                else {
                    returnValue = Double.NaN;
                }
                setCurrentGamma(returnValue);
            }
        }
    }

    private void startCalculateLambda() {
        greekCalculatorThread.calculateLambda(this);
    }

    /**
     * Lambda is stored unscaled; the flow otherwise matches doCalculateVega.
     */
    protected void doCalculateLambda() {
        if (isLambdaDirty()) {
            double returnValue = 0;
            OCGreekOptions greekOptions = findGreekOptions();
            if (greekOptions != null) {
                double volitility = getCurrentVolatility();
                setLambdaDirty(false);
                boolean isCall = isCall();
                double underlierPrice = getUnderlierPrice(greekOptions);
                double strikePrice = getStrikePrice();
                double yearsToMaturity = getYearsToMaturity(greekOptions);
                double interestRate = getInterestRate(greekOptions);
                double optionPrice = getOptionPrice(greekOptions);
                if (!Double.isInfinite(volitility) && !Double.isNaN(volitility) && yearsToMaturity >= 0) {
                    TSymInfo symbolInfo = getUnderlierTSymInfo();
                    OptionsCalculator calculator = findCalculator(greekOptions);
                    calculator.setInputs(symbolInfo, isCall, underlierPrice, strikePrice, yearsToMaturity, interestRate,
                        0.0 /* divid rate */, optionPrice, volitility);
                    returnValue = calculator.getLambda();
                }
                else {
                    returnValue = Double.NaN;
                }
                setCurrentLambda(returnValue);
            }
        }
    }

    private void startCalculateRho() {
        greekCalculatorThread.calculateRho(this);
    }

    /**
     * Rho follows the same flow, but its result is rescaled and rounded before it is stored.
     */
    protected void doCalculateRho() {
        if (isRhoDirty()) {
            double returnValue = 0;
            OCGreekOptions greekOptions = findGreekOptions();
            if (greekOptions != null) {
                double volitility = getCurrentVolatility();
                setRhoDirty(false);
                boolean isCall = isCall();
                double underlierPrice = getUnderlierPrice(greekOptions);
                double strikePrice = getStrikePrice();
                double yearsToMaturity = getYearsToMaturity(greekOptions);
                double interestRate = getInterestRate(greekOptions);
                double optionPrice = getOptionPrice(greekOptions);
                if (!Double.isInfinite(volitility) && !Double.isNaN(volitility) && yearsToMaturity >= 0) {
                    TSymInfo symbolInfo = getUnderlierTSymInfo();
                    OptionsCalculator calculator = findCalculator(greekOptions);
                    calculator.setInputs(symbolInfo, isCall, underlierPrice, strikePrice, yearsToMaturity, interestRate,
                        0.0 /* divid rate */, optionPrice, volitility);
                    returnValue = calculator.getRho();
                    // need to make 14.80 go to 0.148!
                    returnValue = Math.round(returnValue * 100.0);
                    // Rounding to hundredths first keeps four decimals in the stored value. A raw
                    // 14.8037 becomes round(1480.37) = 1480 and then 0.148.
                    returnValue = returnValue / 10000;
                }
                else {
                    returnValue = Double.NaN;
                }
                setCurrentRho(returnValue);
            }
        }
    }

    private void startCalculateTheoreticalValue() {
        greekCalculatorThread.calculateTheoreticalValue(this);
    }

    /**
     * The theoretical price is stored without scaling; the flow otherwise matches doCalculateVega.
     */
    protected void doCalculateTheoreticalValue() {
        if (isTheoreticalValueDirty()) {
            double returnValue = 0;
            OCGreekOptions greekOptions = findGreekOptions();
            if (greekOptions != null) {
                double volitility = getCurrentVolatility();
                setTheoreticalValueDirty(false);
                boolean isCall = isCall();
                double underlierPrice = getUnderlierPrice(greekOptions);
                double strikePrice = getStrikePrice();
                double yearsToMaturity = getYearsToMaturity(greekOptions);
                double interestRate = getInterestRate(greekOptions);
                double optionPrice = getOptionPrice(greekOptions);
                if (!Double.isInfinite(volitility) && !Double.isNaN(volitility) && yearsToMaturity >= 0) {
                    TSymInfo symbolInfo = getUnderlierTSymInfo();
                    OptionsCalculator calculator = findCalculator(greekOptions);
                    calculator.setInputs(symbolInfo, isCall, underlierPrice, strikePrice, yearsToMaturity, interestRate,
                        0.0 /* divid rate */, optionPrice, volitility);
                    returnValue = calculator.getTheoreticalPrice();
                }
                else {
                    returnValue = Double.NaN;
                }
                setCurrentTheoreticalValue(returnValue);
            }
        }
    }

    /**
     * Runs on the calling thread, not on the calculator thread. Greek settings must be found here,
     * because they are dereferenced without a check.
     */
    protected void doCalculateVolatility() {
        if (isCurrentVolatilityDirty()) {
            double volatility = 0;
            OCGreekOptions greekOptions = findGreekOptions();
            // With isUseVolatilityType false, the fixed volatility from the settings is used
            // whatever the prices are.
            if (greekOptions.isUseVolatilityType()) {
                int volatilityType = greekOptions.getVolatilityType();
                // type 5 is historic volatility
                if (volatilityType != 5) {
                    // Types other than 5 go to calculateImpliedVolatility, which can return NaN or
                    // -1. setCurrentVolatility keeps the flag dirty only for NaN.
                    volatility = calculateImpliedVolatility(volatilityType);
                }
                else {
                    volatility = getHistoricVolatility();
                }
            }
            else {
                // A fixed value skips all price reads, so it is stored even when no prices have
                // arrived.
                volatility = greekOptions.getVolatilityFixedValue();
            }
            setCurrentVolatility(volatility);
        }
    }

    /**
     * With isUseOptionPriceType set, the price is the attribute named by getOptionPriceType on the
     * option's own SymbolData, or 0 when either is missing. Otherwise it is the fixed price. Both
     * paths then go through applyGreekPriceMultiplier.
     */
    private double getOptionPrice(OCGreekOptions greekOptions) {
        double optionPrice = 0;
        if (greekOptions.isUseOptionPriceType()) {
            if (getInternalSymbolData() != null) {
                PriceAD optionPriceAD = (PriceAD) getInternalSymbolData().getAttribute(greekOptions.getOptionPriceType());
                if (optionPriceAD != null) {
                    optionPrice = optionPriceAD.getDoubleValue();
                }
            }
        }
        else {
            optionPrice = greekOptions.getOptionFixedPrice();
        }

        // Scaling is applied to fixed prices as well as to attribute prices.
        optionPrice = applyGreekPriceMultiplier(optionPrice);

        return optionPrice;
    }

    /**
     * Static, so one value serves every instance and every issuer, and the first value stored by
     * compareAndSet stays for the life of the class.
     */
    private static final AtomicReference<Double> cachedExch257Multiplier = new AtomicReference<>(null);

    /**
     * Only exchange 257 with issuer attribute "SR3" (ignoring case) is scaled. With a multiplier
     * of 100, a price of 5 becomes 0.05. Any exception is logged and the price is returned as it
     * was before the failure.
     */
    private double applyGreekPriceMultiplier(double optionPrice) {
        // A zero price is returned at once, so the issuer lookup and the multiplier cache are
        // skipped.
        if (optionPrice == 0) {
            return optionPrice;
        }
        try {
            int exchange = getExchangeInt();
            SymbolAttributeData issuerAD =
                ((getInternalSymbolData() != null) ? getInternalSymbolData().getAttribute(1589) : null);
            if (exchange == 257 && issuerAD != null && "SR3".equalsIgnoreCase(issuerAD.toString())) {
                double multiplierN = getExch257Multiplier(issuerAD);
                if (multiplierN != 0) {
                    // A multiplier of 0 is skipped by the check above, so the price is left as it
                    // is.
                    optionPrice *= (1 / multiplierN);
                }
            }
        }
        catch (Exception e) {
            StringOut.stackTrace(e.getMessage());
        }

        return optionPrice;
    }

    /**
     * Price multiplier for exchange 257, computed once and cached. Defaults to 100
     * unless a matching BBG price multiplier is configured.
     */
    private double getExch257Multiplier(SymbolAttributeData issuerAD) {
        // The issuer passed on the first call decides the cached value for all later calls,
        // whatever issuer they pass.
        Double cached = cachedExch257Multiplier.get();
        if (cached == null) {
            double multiplierN = 1;

            if (issuerAD != null) {
                // The caller always passes a non-null issuer, so its effective default is 100, not
                // the 1 set above.
                multiplierN = 100; // default
                String issuer = issuerAD.toString();

                // The first configured multiplier that matches this issuer (ignoring case) on
                // exchange 257 replaces the default.
                List<BBGPriceMultiplier> multipliers = UserData.getMasterUser().getBBGPriceMultipliers();
                Optional<BBGPriceMultiplier> match =
                    multipliers.stream().filter(pm -> (pm.getIssuer().equalsIgnoreCase(issuer)) && (pm.getExchange() == 257)).findAny();
                if (match.isPresent()) {
                    multiplierN = match.get().getMultiplier();
                }
            }
            // compareAndSet lets only the first computed value win. Concurrent first callers all
            // read back that same stored value.
            cachedExch257Multiplier.compareAndSet(null, multiplierN);
            cached = cachedExch257Multiplier.get();
        }
        return cached;
    }

    /**
     * Reads attribute 121 from the option's own SymbolData and returns 0 when either is missing.
     * calculateImpliedVolatility then gives NaN for type 3.
     */
    private double getOptionPClosePrice() {
        double optionPrice = 0;
        SymbolData sd = getInternalSymbolData();
        PriceAD optionPriceAD = (sd != null) ? (PriceAD) sd.getAttribute(121) : null;
        if (optionPriceAD != null) {
            optionPrice = optionPriceAD.getDoubleValue();
        }
        return optionPrice;
    }

    /**
     * Reads attribute 12044 of the underlier and divides it by 100, so 25 becomes 0.25. When the
     * attribute is missing, the field is subscribed and 0 is returned for now.
     */
    private double getHistoricVolatility() {
        double historicVol = 0;
        if (underlierSymbolData != null) {
            DoubleAD historicVolPriceAD = (DoubleAD) underlierSymbolData.getAttribute(12044);
            if (historicVolPriceAD != null) {
                historicVol = historicVolPriceAD.getDoubleValue();
                historicVol = historicVol / 100;
            }
            else {
                // The subscription goes through FieldIDList; an unknown ID leaves nothing
                // subscribed, and later calls keep returning 0.
                FieldID fieldID = FieldIDList.get(12044);
                if (fieldID != null) {
                    underlierSymbolData.subscribeFID(fieldID);
                }
            }
        }

        return historicVol;
    }

    /**
     * Reads attribute 3851 of the option's own SymbolData, or 0, which makes volatility type 4
     * give NaN.
     */
    private double getOptionMedianPrice() {
        double optionPrice = 0;
        SymbolData sd = getInternalSymbolData();
        PriceAD optionPriceAD = (sd != null) ? (PriceAD) sd.getAttribute(3851) : null;
        if (optionPriceAD != null) {
            optionPrice = optionPriceAD.getDoubleValue();
        }
        return optionPrice;
    }

    /**
     * A future underlier always gets a rate of 0; with no underlier SymbolData, the fixed rate
     * from the settings is used.
     */
    private double getInterestRate(OCGreekOptions greekOptions) {
        boolean isFuture = (getUnderlierSymbolData() != null ? getUnderlierSymbolData().isFuture() : false);
        return isFuture ? 0.0 : greekOptions.getInterestRateFixedValue();
    }

    /**
     * Rounds the days left up to the next whole day and never returns less than 1. For example, 36
     * hours is 1.5 days and gives 2, and a past or missing expiry gives 1.
     */
    public int getExpireDays() {

        long expireMillis = getExpireMillis();
        long nowMillies = System.currentTimeMillis();
        long difference = expireMillis - nowMillies;
        double numberOfDaysDouble = difference / (double) NUM_MILLIS_IN_A_DAY;
        long numberOfDays = (long) numberOfDaysDouble;
        // Need to round up - else during the day will come out zero
        if (numberOfDays < numberOfDaysDouble) {
            // Without rounding up, any expiry later today would truncate to 0 days.
            numberOfDays += 1;
        }
        // Zero or negative counts are raised to 1, so the years to maturity are always at least
        // 1/365 when the expiry date is used.
        if (numberOfDays <= 0) {
            numberOfDays = 1;
        }
        return (int) numberOfDays;
    }

    private static final long DAYS_IN_A_YEAR = 365;
    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    private static final long NUM_MILLIS_IN_A_DAY = 86400000;
    private static final long NUM_MILLIS_IN_A_YEAR = DAYS_IN_A_YEAR * NUM_MILLIS_IN_A_DAY + 0;

    /**
     * With isUseExpirationDate, the years come from getExpireDays. Otherwise the fixed day count
     * is divided by 365, so 73 days gives 0.2 years. A negative fixed count produces negative
     * years, and the greeks then become NaN.
     */
    private double getYearsToMaturity(OCGreekOptions greekOptions) {
        double yearsToMaturity = 0.0;
        if (greekOptions.isUseExpirationDate()) {
            yearsToMaturity = getExpirationDateYearsToMaturity();
        }
        else {
            int days = greekOptions.getExpirationFixedValue();
            yearsToMaturity = days / (DAYS_IN_A_YEAR + 0.0);
        }
        return yearsToMaturity;
    }

    private double getExpirationDateYearsToMaturity() {
        int daysToExpire = getExpireDays();
        return (daysToExpire / (DAYS_IN_A_YEAR + 0.0));
    }

    /**
     * With isUseUnderlierPriceType, the underlier attribute named by getUnderlierPriceType is
     * read, or 0 when it or the underlier is missing. Otherwise the fixed underlier price is used.
     */
    private double getUnderlierPrice(OCGreekOptions greekOptions) {
        double underlierPrice = 0;
        if (greekOptions.isUseUnderlierPriceType()) {
            SymbolData symbolData = getUnderlierSymbolData();
            if (symbolData != null) {
                PriceAD underlierPriceAD = (PriceAD) symbolData.getAttribute(greekOptions.getUnderlierPriceType());
                if (underlierPriceAD != null) {
                    underlierPrice = underlierPriceAD.getDoubleValue();
                }
            }
        }
        else {
            underlierPrice = greekOptions.getUnderlierFixedPrice();
        }
        return underlierPrice;
    }

    /**
     * Reads attribute 121 of the underlier, or 0. Volatility type 3 pairs it with the option's own
     * attribute 121.
     */
    private double getUnderlierPClosePrice() {
        double underlierPrice = 0;
        SymbolData symbolData = getUnderlierSymbolData();
        if (symbolData != null) {
            PriceAD underlierPriceAD = (PriceAD) symbolData.getAttribute(121);
            if (underlierPriceAD != null) {
                underlierPrice = underlierPriceAD.getDoubleValue();
            }
        }
        return underlierPrice;
    }

    /**
     * Returns the stored delta at once and does not wait for the queued calculation. The first
     * calls can return the 0.0 default.
     */
    public double getCurrentDelta() {
        if (shouldCalculateDelta()) {
            startCalculateDelta();
        }
        return currentDelta;
    }

    /**
     * Besides storing delta, it refreshes attribute 3870 on every portfolio SymbolData that
     * matches this TSymInfo. The portfolio is taken from the master user, not from userData, and a
     * symbol change event is then fired.
     */
    private void setCurrentDelta(double currentDelta) {
        this.currentDelta = currentDelta;
        // A NaN delta sets the dirty flag again so the next getCurrentDelta queues another attempt.
        if (Double.isNaN(currentDelta)) {
            setDeltaDirty(true);
        }

        // Needs getTSymInfo to be set, since the portfolio is searched by it for every stored
        // delta.
        Iterator<SymbolData> symbolDatas = UserData.getMasterUser().getPortfolio().getSymbolDatas(getTSymInfo());
        while (symbolDatas.hasNext()) {
            SymbolData symbolData = symbolDatas.next();
            SymbolAttributeData sad = symbolData.getAttribute(3870);
            if (sad != null) {
                sad.setValue();
            }
        }
        notifySymbol();
    }

    /**
     * The remaining greek getters share one pattern: queue work while dirty and return the stored
     * value right away.
     */
    public double getCurrentGamma() {
        if (isGammaDirty()) {
            startCalculateGamma();
        }
        return currentGamma;
    }

    private void setCurrentGamma(double currentGamma) {
        this.currentGamma = currentGamma;
        notifySymbol();
    }

    /**
     * Implied volatility is computed at once on the calling thread, not queued. A NaN result is
     * recomputed on every call until a number comes back.
     */
    public double getCurrentImpliedVolatility() {
        if (isImpliedVolatilityDirty() || Double.isNaN(currentImpliedVolatility)) {
            // We need to recalculate
            double value = calculateImpliedVolatility();
            setCurrentImpliedVolatility(value);
        }
        return currentImpliedVolatility;
    }

    /**
     * Stores the value and clears the dirty flag together, so a -1 result is also kept until the
     * next price event.
     */
    private void setCurrentImpliedVolatility(double currentImpliedVolatility) {
        this.currentImpliedVolatility = currentImpliedVolatility;
        setImpliedVolatilityDirty(false);
    }

    public double getCurrentLambda() {
        if (isLambdaDirty()) {
            startCalculateLambda();
        }
        return currentLambda;
    }

    private void setCurrentLambda(double currentLambda) {
        this.currentLambda = currentLambda;
        notifySymbol();
    }

    public double getCurrentRho() {
        if (isRhoDirty()) {
            startCalculateRho();
        }
        return currentRho;
    }

    private void setCurrentRho(double currentRho) {
        this.currentRho = currentRho;
        notifySymbol();
    }

    public double getCurrentTheoreticalValue() {
        if (isTheoreticalValueDirty()) {
            startCalculateTheoreticalValue();
        }
        return currentTheoreticalValue;
    }

    private void setCurrentTheoreticalValue(double currentTheoreticalValue) {
        this.currentTheoreticalValue = currentTheoreticalValue;
        notifySymbol();
    }

    public double getCurrentTheta() {
        if (isThetaDirty()) {
            startCalculateTheta();
        }
        return currentTheta;
    }

    private void setCurrentTheta(double currentTheta) {
        this.currentTheta = currentTheta;
        notifySymbol();
    }

    public double getCurrentVega() {
        if (isVegaDirty()) {
            startCalculateVega();
        }
        return currentVega;
    }

    private void setCurrentVega(double currentVega) {
        this.currentVega = currentVega;
        notifySymbol();
    }

    /**
     * Volatility is also computed at once on the calling thread. The doCalculate methods call this
     * before clearing their own flags.
     */
    public double getCurrentVolatility() {
        if (isCurrentVolatilityDirty()) {
            doCalculateVolatility();
        }
        return currentVolatility;
    }

    /**
     * Every new volatility, NaN included, marks the other greeks dirty and fires a symbol change
     * event. The volatility flag stays set only for NaN, so the next read retries.
     */
    private void setCurrentVolatility(double currentVolatility) {
        this.currentVolatility = currentVolatility;
        if (Double.isNaN(currentVolatility)) {
            setCurrentVolatilityDirty(true);
        }
        else {
            setCurrentVolatilityDirty(false);
        }
        setGreeksMinusVolatilityNeedToBeCalculated();
        notifySymbol();
    }

    public boolean isOptionValueDirty() {
        return optionValueDirty;
    }

    /**
     * changeType is matched as a single value here, while setUnderlierValueDirty tests bits. Both
     * listeners pass true for optionValueDirty, so the greeks are marked whatever the switch
     * finds. Greek settings must be found, since they are dereferenced without a check.
     */
    private void setOptionValueDirty(boolean optionValueDirty, int changeType) {
        boolean greeksNeedCalculating = false;
        OCGreekOptions greekOptions = findGreekOptions();
        // Only set greeksNeedCalculating to true if the change matches the price type used.
        switch (changeType) {
            // Each case sets greeksNeedCalculating only when the settings' underlier price type is
            // among the values listed for that change type.
            case 1:
                if (greekOptions.getUnderlierPriceType() == 116) {
                    greeksNeedCalculating = true;
                }
                break;
            case 8:
                if ((greekOptions.getUnderlierPriceType() == 35)
                    || (greekOptions.getUnderlierPriceType() == 3851)) {
                    greeksNeedCalculating = true;
                }
                break;
            case 16:
                if ((greekOptions.getUnderlierPriceType() == 34)
                    || (greekOptions.getUnderlierPriceType() == 3851)) {
                    greeksNeedCalculating = true;
                }
                break;
            case 121:
                if (greekOptions.getUnderlierPriceType() == 121) {
                    greeksNeedCalculating = true;
                }
                break;
            default:
                break;
        }
        // The flag is stored even when nothing needs recalculating, and no event is fired in that
        // case.
        this.optionValueDirty = optionValueDirty;
        // Either a true flag or a matching price type marks all values dirty, implied volatility
        // and volatility included, and fires a symbol change event.
        if (greeksNeedCalculating || optionValueDirty) {
            setGreeksNeedToBeCalculated();
            notifySymbol();
        }
    }

    public boolean isUnderlierValueDirty() {
        return underlierValueDirty;
    }

    /**
     * changeType is read as a bit mask, so a value of 9 (1 | 8) checks both the bit-1 and bit-8
     * rules. onPClose adds the rule for price type 121. ulSymbolChanged always passes true, so
     * every such event marks the greeks.
     */
    public void setUnderlierValueDirty(boolean underlierValueDirty, int changeType, boolean onPClose) {
        boolean greeksNeedCalculating = false;
        OCGreekOptions greekOptions = findGreekOptions();
        // Only set greeksNeedCalculating to true if one of the tradebid/asks is the type of
        // underlier used.
        if ((changeType & 1) != 0) {
            if (greekOptions.getUnderlierPriceType() == 116) {
                greeksNeedCalculating = true;
            }
        }
        if ((changeType & 8) != 0) {
            if ((greekOptions.getUnderlierPriceType() == 35)
                || (greekOptions.getUnderlierPriceType() == 3851)) {
                greeksNeedCalculating = true;
            }
        }
        // 0x10 is 16, the same bit that setOptionValueDirty matches as case 16.
        if ((changeType & 0x10) != 0) {
            if ((greekOptions.getUnderlierPriceType() == 34)
                || (greekOptions.getUnderlierPriceType() == 3851)) {
                greeksNeedCalculating = true;
            }
        }
        if (onPClose) {
            if (greekOptions.getUnderlierPriceType() == 121) {
                greeksNeedCalculating = true;
            }
        }
        // The flag is stored before the check, just as in setOptionValueDirty.
        this.underlierValueDirty = underlierValueDirty;
        if (greeksNeedCalculating || underlierValueDirty) {
            setGreeksNeedToBeCalculated();
            notifySymbol();
        }
    }

    public boolean isDeltaDirty() {
        return deltaDirty;
    }

    /**
     * Public, unlike the other greek flag setters; setCurrentDelta also uses it to retry after a
     * NaN result.
     */
    public void setDeltaDirty(boolean deltaDirty) {
        this.deltaDirty = deltaDirty;
    }

    public boolean isGammaDirty() {
        return gammaDirty;
    }

    private void setGammaDirty(boolean gammaDirty) {
        this.gammaDirty = gammaDirty;
    }

    public boolean isImpliedVolatilityDirty() {
        return impliedVolatilityDirty;
    }

    private void setImpliedVolatilityDirty(boolean impliedVolatilityDirty) {
        this.impliedVolatilityDirty = impliedVolatilityDirty;
    }

    public boolean isLambdaDirty() {
        return lambdaDirty;
    }

    private void setLambdaDirty(boolean lambdaDirty) {
        this.lambdaDirty = lambdaDirty;
    }

    public boolean isRhoDirty() {
        return rhoDirty;
    }

    private void setRhoDirty(boolean rhoDirty) {
        this.rhoDirty = rhoDirty;
    }

    public boolean isTheoreticalValueDirty() {
        return theoreticalValueDirty;
    }

    private void setTheoreticalValueDirty(boolean theoreticalValueDirty) {
        this.theoreticalValueDirty = theoreticalValueDirty;
    }

    public boolean isThetaDirty() {
        return thetaDirty;
    }

    private void setThetaDirty(boolean thetaDirty) {
        this.thetaDirty = thetaDirty;
    }

    public boolean isVegaDirty() {
        return vegaDirty;
    }

    private void setVegaDirty(boolean vegaDirty) {
        this.vegaDirty = vegaDirty;
    }

    public boolean isCurrentVolatilityDirty() {
        return currentVolatilityDirty;
    }

    private void setCurrentVolatilityDirty(boolean currentVolatilityDirty) {
        this.currentVolatilityDirty = currentVolatilityDirty;
    }

    /**
     * A full reset that also clears implied volatility and volatility. It is used when prices
     * change, so all values are recomputed from the new inputs.
     */
    protected void setGreeksNeedToBeCalculated() {
        setImpliedVolatilityDirty(true);
        setCurrentVolatilityDirty(true); // just in case we are using this
        setGreeksMinusVolatilityNeedToBeCalculated();
    }

    /**
     * Leaves the volatility flags alone. setCurrentVolatility uses this after storing a new
     * volatility, so the greeks are recomputed with it and the volatility itself is not cleared.
     */
    private void setGreeksMinusVolatilityNeedToBeCalculated() {
        setDeltaDirty(true);
        setGammaDirty(true);
        setLambdaDirty(true);
        setRhoDirty(true);
        setThetaDirty(true);
        setVegaDirty(true);
        setTheoreticalValueDirty(true);
    }

    /**
     * Asks the chain for the at-the-money option on the same side, expiry and centerMask; returns
     * null with no chain.
     */
    private OptionData getATMOptionData() {
        OptionData atmOptionData = null;
        if (optionChain != null) {
            atmOptionData = optionChain.findATMOptionData(isCall(), getExpireMillis(), getCenterMask());
        }
        return atmOptionData;
    }

    /**
     * Sends a change event with error 0 and type 2 to the base SymbolData's listeners. Before a
     * base SymbolData exists, or after cleanup, it returns without doing anything.
     */
    protected void notifySymbol() {
        if (!symbolDataExists()) {
            return;
        }
        SymbolData symbolData = getInternalSymbolData();
        if (symbolData != null) {
            symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, symbolData));
        }
    }

    /**
     * One calculator of each kind per instance; setInputs overwrites the shared inputs on every
     * greek calculation.
     */
    private OptionsCalculator binomialCalculator = new BinomialCalculator3();
    private OptionsCalculator blackScholesCalculator = new WCBlackScholesOptionsCalculator();

    /**
     * Pricing model 1 selects the binomial calculator. Model 0 and any unknown model use
     * Black-Scholes.
     */
    private OptionsCalculator findCalculator(OCGreekOptions greekOptions) {
        OptionsCalculator returnCalculator = blackScholesCalculator;
        int pricingModel = greekOptions.getPricingModel();
        switch (pricingModel) {
            case 0:
                returnCalculator = blackScholesCalculator;
                break;
            case 1:
                returnCalculator = binomialCalculator;
                break;
            default:
                break;
        }
        return returnCalculator;
    }

    /**
     * Uses the default change type mask of SymbolListener. Every trade, bid or ask change and
     * every pclose reply marks the option value dirty.
     */
    class PCloseOptionNewTradeListener extends SymbolListener {
        public PCloseOptionNewTradeListener() {
        }

        @Override
        public void doSymbolTradeBidAsk(TradeBidAskInfo tradeInfo) {
            // The event's type is passed as the change type, so it is matched as a single value in
            // setOptionValueDirty.
            setOptionValueDirty(true, tradeInfo.getType());
        }

        @Override
        public void doSymbol(String inSymbol) {
            // pclose value came back
            setOptionValueDirty(true, 121);
        }
    }

    /**
     * Marks the option value dirty on trade, bid or ask events for the bits in its mask.
     */
    class OptionNewTradeListener extends SymbolListener {
        public OptionNewTradeListener() {
        }

        @Override
        public void doSymbolTradeBidAsk(TradeBidAskInfo tradeInfo) {
            setOptionValueDirty(true, tradeInfo.getType());
        }

        @Override
        public int getChangeTypeMask() {
            // 28 is 4 | 8 | 16, so only those three change bits reach this listener.
            return 28;
        }
    }

    /**
     * Set only by setOptionDataComplete and cleared by resetOrphanComplete. getStrikePriceString
     * and addOptionDataRefreshListener depend on it.
     */
    public boolean isOptionDataComplete() {
        return this.optionDataComplete;
    }

    public DataSource getUserData() {
        return userData;
    }

    public void setUserData(DataSource userData) {
        this.userData = userData;
    }

    /**
     * Uses the TSymInfo hash, or 0 without one. This keeps the hash consistent with equals:
     * options with equal TSymInfo get the same value, and options without TSymInfo are equal only
     * to themselves.
     */
    @Override
    public int hashCode() {
        int hashCode = 0;
        TSymInfo tSymInfo = getTSymInfo();
        if (tSymInfo != null) {
            return tSymInfo.hashCode();
        }
        return hashCode;
    }

    /**
     * The same object is always equal. Otherwise two OptionData are equal only when both have a
     * TSymInfo and those are equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = super.equals(o);
        if (!isEqual && o instanceof OptionData) {
            TSymInfo tSymInfo = getTSymInfo();
            if (tSymInfo != null && ((OptionData) o).getTSymInfo() != null) {
                isEqual = tSymInfo.equals(((OptionData) o).getTSymInfo());
            }
        }
        return isEqual;
    }

    /**
     * Same rule as equals, but the TSymInfo comparison goes through equalsIgnoreCenter.
     */
    public boolean equalsIgnoreCenter(Object o) {
        boolean isEqual = super.equals(o);
        if (!isEqual && o instanceof OptionData) {
            TSymInfo tSymInfo = getTSymInfo();
            if (tSymInfo != null && ((OptionData) o).getTSymInfo() != null) {
                isEqual = tSymInfo.equalsIgnoreCenter(((OptionData) o).getTSymInfo());
            }
        }
        return isEqual;
    }

    /**
     * Prefers the SymbologyInfo display string, then the raw TSymInfo symbol, else an empty
     * string.
     */
    public String getDisplaySymbolString() {
        String returnString = EMPTY_STRING;
        if (getSymbologyInfo() != null) {
            returnString = getSymbologyInfo().getDisplayString();
        }
        else if (getTSymInfo() != null) {
            returnString = getTSymInfo().getSymbol();
        }
        return returnString;
    }

    /**
     * Prefers the SymbologyInfo subscribed string. Without one, the TSymInfo symbol gets ",O"
     * appended, so "ABC" becomes "ABC,O".
     */
    public String getSubscribedSymbolString() {
        String returnString = EMPTY_STRING;
        if (getSymbologyInfo() != null) {
            returnString = getSymbologyInfo().getSubscribedString();
        }
        else if (getTSymInfo() != null) {
            returnString = getTSymInfo().getSymbol();
            returnString = returnString + COMMA_STRING + "O";
        }

        return returnString;
    }

    /**
     * With a base SymbolData, the getRentazoSymbologyInfo of that SymbolData gives the symbol.
     * Otherwise the converted TSymInfo does, else an empty string.
     */
    public String getRentazoSymbolString() {
        String returnString = EMPTY_STRING;
        if (symbolData != null) {
            returnString = symbolData.getRentazoSymbologyInfo().getSymbologySymbolString();

        }
        else if (getTSymInfo() != null) {
            returnString = getTSymInfo().getRentazoTSymInfo().getSymbol();
        }
        return returnString;
    }

    /**
     * Events with a non-zero error are ignored. Bit 1 stores the underlier SymbolData, which also
     * sets underlierComplete, and tracks it as the current subscription. Trade, bid or ask events
     * and an event of exactly type 128 mark the underlier value dirty.
     */
    protected void ulSymbolChanged(NSymbolChangedEvent event) {
        if (event.getError() == 0) {
            if ((event.getType() & 1) != 0) {
                setUnderlierSymbolData(event.getSymbolData());
                // Tracking the SymbolData from the event means cleanup and the next
                // setUnderlierTSymInfo remove the listener from it.
                setTmpUnderlierSymbolData(event.getSymbolData());
            }

            if (event instanceof NSymbolTradeBidAskChangedEvent) {
                TradeBidAskInfo tradeInfo = ((NSymbolTradeBidAskChangedEvent) event).getTradeBidAskInfo();
                if (tradeInfo != null) {
                    setUnderlierValueDirty(true, tradeInfo.getType(), false);
                }
            }

            // Only an event type equal to 128 counts here; a value with extra bits set does not.
            if (event.getType() == 128) {
                setUnderlierValueDirty(true, 0, true);
            }
        }
    }

    public void setUnderlier(String underlier) {
        this.underlier = underlier;
    }

    public SymbolData getUnderlierSymbolData() {
        return underlierSymbolData;
    }

    /**
     * Each call sets underlierComplete again. Once the other two flags are set, every call resends
     * the completion notice.
     */
    public void setUnderlierSymbolData(SymbolData underlierSymbolData) {
        this.underlierSymbolData = underlierSymbolData;
        setUnderlierComplete();
    }

    /**
     * The previous underlier listener is removed before the new subscription is made, so at most
     * one underlier SymbolData feeds ulSymbolListener. The TSymInfo must be non-null.
     */
    public void setUnderlierTSymInfo(TSymInfo underlierTsymInfo) {
        unsubscribeUnderlierSymbolData();
        this.underlierTsymInfo = underlierTsymInfo;
        SymbologyInfo info = new SymbologyInfo(underlierTsymInfo.getSymbol());
        info.setExchangeCode(underlierTsymInfo.getExchangeInt());
        // The portfolio returns the SymbolData it subscribed, which is remembered so
        // unsubscribeUnderlierSymbolData can detach from it later.
        setTmpUnderlierSymbolData(getUserData().getPortfolio().addSymbolChangedListener(info, ulSymbolListener));
    }

    /**
     * Reading and clearing in one locked step means two concurrent unsubscribes cannot both remove
     * the listener.
     */
    private SymbolData getAndClearTmpUnderlierSymbolData() {
        SymbolData lastUnderlierSymbolData;
        synchronized (tmpUnderlierSymbolDataLock) {
            lastUnderlierSymbolData = tmpUnderlierSymbolData;
            tmpUnderlierSymbolData = null;
        }
        return lastUnderlierSymbolData;
    }

    /**
     * A different SymbolData first detaches the listener from the old one. The same SymbolData
     * keeps its subscription. Java locks are reentrant, so the nested unsubscribe can take the
     * same lock.
     */
    private void setTmpUnderlierSymbolData(SymbolData sd) {
        synchronized (tmpUnderlierSymbolDataLock) {
            if (tmpUnderlierSymbolData != sd) {
                unsubscribeUnderlierSymbolData();
            }
            tmpUnderlierSymbolData = sd;
        }
    }

    /**
     * Does nothing when no SymbolData is tracked, so it may be called repeatedly, as cleanup and
     * setUnderlierTSymInfo both do.
     */
    private void unsubscribeUnderlierSymbolData() {
        SymbolData lastUnderlierSymbolData = getAndClearTmpUnderlierSymbolData();
        if (lastUnderlierSymbolData != null) {
            getUserData().getPortfolio().removeSymbolChangedListener(lastUnderlierSymbolData, ulSymbolListener);
        }
    }

    public int getMonthCharacterIndex() {
        return monthCharacterIndex;
    }

    public void setMonthCharacterIndex(int monthCharacterIndex) {
        this.monthCharacterIndex = monthCharacterIndex;
    }

    public int getPutCallCharacterIndex() {
        return putCallCharacterIndex;
    }

    public void setPutCallCharacterIndex(int putCallCharacterIndex) {
        this.putCallCharacterIndex = putCallCharacterIndex;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getOptionType() {
        return optionType;
    }

    /**
     * Changing an already set type while symbology is known logs a stack trace. The new value is
     * stored either way.
     */
    public void setOptionType(int optionType) {
        int prev = this.optionType;
        this.optionType = optionType;

        if (prev != -1 && prev != optionType && symbologyInfo != null) {
            String message = "OptionType being set to different value for " + symbologyInfo.getDisplayString()
                + " - was=" + prev + ", now=" + optionType;
            StringOut.stackTrace(message);
        }
    }

    public int getExerciseType() {
        return exerciseType;
    }

    /**
     * Same rule as setOptionType: a change from a set value is logged and still applied.
     */
    public void setExerciseType(int exerciseType) {
        int prev = this.exerciseType;
        this.exerciseType = exerciseType;

        if (prev != -1 && prev != exerciseType && symbologyInfo != null) {
            String message = "ExerciseType being set to different value for " + symbologyInfo.getDisplayString()
                + " - was=" + prev + ", now=" + exerciseType;
            StringOut.stackTrace(message);
        }
    }

    public boolean isCreatedByChain() {
        return createdByChain;
    }

    public void setCreatedByChain(boolean createdByChain) {
        this.createdByChain = createdByChain;
    }

    /**
     * Each completion setter checks all three flags and may send the completion notice, so the
     * three can be called in any order.
     */
    public void setOptionSymbolComplete() {
        this.optionSymbolComplete = true;
        notifySymbolDataIfReady();
    }

    /**
     * Refresh listeners are notified here even if the other two flags are still unset.
     */
    public void setOptionDataComplete() {
        this.optionDataComplete = true;
        notifyListeners();
        notifySymbolDataIfReady();
    }

    public void setUnderlierComplete() {
        this.underlierComplete = true;
        notifySymbolDataIfReady();
    }

    /**
     * Not part of isComplete, so it never triggers a notice.
     */
    public void setBloombergComplete() {
        this.bloombergComplete = true;
    }

    /**
     * Passes the stored error into each SymbolData event.
     */
    private void notifySymbolDataIfReady() {
        if (isComplete()) {
            notifySymbolDataIsComplete(error);
        }
    }

    public boolean isComplete() {
        return ((optionSymbolComplete && underlierComplete && optionDataComplete));
    }

    /**
     * underlierComplete is not cleared. After a reset, the notice fires again once the option
     * symbol and option data are marked complete.
     */
    public void resetOrphanComplete() {
        this.bloombergComplete = false;
        this.optionSymbolComplete = false;
        this.optionDataComplete = false;
    }

    public boolean isBloombergComplete() {
        return this.bloombergComplete;
    }

    public void setNeedBBGSubscription() {
        needBBGSubscription = true;
    }

    public boolean isNeedBBGSubscription() {
        return needBBGSubscription;
    }

    /**
     * With a TSymInfo, its own isOptionNonOPRA answer is used.
     */
    public boolean isOptionNonOPRA() {
        boolean isOptionNonOPRA = false;
        if (getTSymInfo() != null) {
            isOptionNonOPRA = getTSymInfo().isOptionNonOPRA();
        }
        else { // TSymInfo is null so go by exchange
            int exchange = getExchangeInt();
            // This branch runs only without a TSymInfo, where getExchangeInt gives -1. Since -1 is
            // neither 0 nor 12, the result here is true.
            isOptionNonOPRA = ((exchange != 0) && (exchange != 12));
        }
        return isOptionNonOPRA;
    }
}
