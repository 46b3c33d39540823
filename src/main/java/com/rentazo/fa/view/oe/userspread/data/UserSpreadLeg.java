package com.rentazo.fa.view.oe.userspread.data;

import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.futureContract.FutureContractData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionRootData;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.oe.userspread.UserSpreadUtils;
import com.rentazo.fa.view.oe.userspread.wizard.StrategyTemplate;
import com.rentazo.fa.view.oe.userspread.wizard.StrategyTemplateCollection;
import com.rentazo.util.Util;

import java.util.GregorianCalendar;

public class UserSpreadLeg {

    // leg type with the value used in layouts and the display string
    public enum LegType {
        OPTION("option", "OPTION"),
        FUTURE("future", "FUTURE"),
        SPREAD("spread", "STRATEGY"),
        STOCK("stock", "STOCK");

        private final String layoutValue;
        private final String displayString;

        LegType(String id, String displayString) {
            layoutValue = id;
            this.displayString = displayString;
        }

        public String getLayoutValue() {
            return layoutValue;
        }

        public String getDisplayString() {
            return displayString;
        }

        // try to find by layout value or display string or enum name cast
        public static LegType lookup(String value) {
            LegType legType = null;
            if (value != null) {
                legType = lookupLayoutValue(value);
                if (legType == null) {
                    legType = lookupDisplayString(value);
                }
                if (legType == null) {
                    try {
                        legType = valueOf(value);
                    } catch (Throwable t) {
                        // ignore
                    }
                }
            }
            return legType;
        }

        private static LegType lookupDisplayString(String displayString) {
            if (displayString != null) {
                for (LegType item : values()) {
                    if (displayString.equalsIgnoreCase(item.getDisplayString())) {
                        return item;
                    }
                }
            }
            return null;
        }

        private static LegType lookupLayoutValue(String layoutValue) {
            if (layoutValue != null) {
                for (LegType item : values()) {
                    if (layoutValue.equalsIgnoreCase(item.getLayoutValue())) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    private static final String LEG_PREFIX_LID = ".leg";
    private static final String LEG_INDEX_LID = ".index";
    private static final String LEG_TYPE_LID = ".type";
    private static final String LEG_SIDE_LID = ".side";
    private static final String LEG_RATIO_LID = ".ratio";
    private static final String LEG_RATIO_GCD_LID = ".ratioGCD";
    private static final String LEG_SYMBOL_LID = ".symbol";
    private static final String LEG_DELTA_LID = ".delta";
    private static final String LEG_PRICE_LID = ".price";

    // Leg Data Fields
    private int legIndex = 0;
    private LegType legType = null;
    private int side = 1;
    private double ratio = 1;
    private double ratioGCD = 1;
    private Double delta = null;
    private Double price = null;
    private String legSymbolSubscribeString = null;

    // strategy template, if loaded from a strategy template/predefined strategy
    private StrategyTemplate strategyTemplate = null;

    // override legtype and call/put setting when set via UserSpreadLeg.setLegMarketData()
    private LegType overrideInitLegType = null;
    private String overrideInitCallPut = null; // if set, used instead of the previous Call/Put setting

    // *** market data fields ***

    /**
     * the base symbol data, used for non-option legs and as the underlying of option legs.<br>
     * this is the base symbol in these cases:
     * <ul>
     * <li>FUTURE: ES or TYH
     * <li>OPTION: underlying stock
     * <li>OPTION future like: @MNQ
     * <li>OPTION index like: SPX
     * </ul>
     */

    private SymbolData baseSymbolData;
    /**
     * if legType is OPTION, this will contain  the optionSymbolData. Null for others.
     */
    private SymbolData optionSymbolData;
    /**
     * optionData is set only for OptionLegType. Null for other leg types.
     */
    private OptionData optionData;
    /**
     * the option chain of the leg, if any.
     */
    private OptionChain optionChain;

    private String callPut;
    private Double strikePrice;
    private GregorianCalendar expireDate;
    private OptionRootData optionRootData;
    private FutureContractData futureContractData;

    public UserSpreadLeg() {
        resetLeg();
    }

    public UserSpreadLeg(UserSpreadLeg sourceLeg, boolean forNewSpread) {
        copyFrom(sourceLeg, forNewSpread);
    }

    public void dispose() {
        clearAll();
    }

    /**
     * Unlike resetLeg, this zeroes side and ratio and nulls legType. The override fields and
     * strategyTemplate are left as they were.
     */
    private void clearAll() {
        legType = null;
        legIndex = 0;
        side = 0;
        ratio = 0;
        ratioGCD = 0;
        delta = null;
        price = null;
        legSymbolSubscribeString = null;
        clearMarketDataFields();
    }

    /**
     * Restores defaults (OPTION, BUY, ratio 1) but keeps legIndex, the override fields and
     * strategyTemplate.
     */
    public void resetLeg() {
        legType = LegType.OPTION;
        side = 1;
        ratio = 1;
        ratioGCD = 1;
        delta = null;
        price = null;
        legSymbolSubscribeString = null;
        clearMarketDataFields();
    }

    /**
     * Carries only the symbol, chain and option references; call/put, strike and expiry are
     * rebuilt from the OptionData when the result is passed back to setLegMarketData.
     */
    public LegMarketData createLegMarketData() {
        LegMarketData legMarketData = new LegMarketData();
        legMarketData.setBaseSymbolData(baseSymbolData);
        legMarketData.setFutureContractData(futureContractData);
        legMarketData.setOptionChain(optionChain);
        legMarketData.setOptionData(optionData);
        legMarketData.setOptionSymbolData(optionSymbolData);
        return legMarketData;
    }

    private void clearMarketDataFields() {
        baseSymbolData = null;
        optionSymbolData = null;
        optionData = null;
        callPut = null;
        expireDate = null;
        strikePrice = null;
        optionRootData = null;
        futureContractData = null;
        optionChain = null;
    }

    // Accessors for leg fields

    public String getLegSymbolSubscribeString() {
        return legSymbolSubscribeString;
    }

    // careful using this, only use when there is no symbol data used to
    // create the leg.  in most cases you should not use this since
    // setLegSymbolSubscribeString() will be set via setBaseSymbolData()/setOptionSymbolData()
    public void setLegSymbolSubscribeString(String legSymbolSubscribeString) {
        this.legSymbolSubscribeString = legSymbolSubscribeString;
    }

    // special function to update the string based on symbol data

    public void updateLegSymbolSubscribeString() {
        SymbolData sd = getLegSymbolData();
        setLegSymbolSubscribeString(UserSpreadUtils.getSaveSymbolString(sd));
    }

    // copies only the fields that are stored to settings.
    public void copyForSettingsDataFrom(UserSpreadLeg sourceLeg) {
        // The override fields and strategyTemplate are not part of settings, so this leg keeps its
        // own values for them.
        clearAll();
        if (sourceLeg == null) {
            return;
        }

        this.legType = sourceLeg.legType;
        this.legIndex = sourceLeg.legIndex;
        this.side = sourceLeg.side;
        this.ratio = sourceLeg.ratio;
        this.ratioGCD = sourceLeg.ratioGCD;
        this.delta = sourceLeg.delta;
        this.price = sourceLeg.price;
        this.legSymbolSubscribeString = sourceLeg.legSymbolSubscribeString;
    }

    /**
     * Market data fields are shared references to the source's objects. With forNewSpread they
     * stay cleared, so the new spread must load its own market data.
     */
    public void copyFrom(UserSpreadLeg sourceLeg, boolean forNewSpread) {
        clearAll();
        if (sourceLeg == null) {
            return;
        }
        this.legType = sourceLeg.legType;
        this.legIndex = sourceLeg.legIndex;
        this.side = sourceLeg.side;
        this.ratio = sourceLeg.ratio;
        this.ratioGCD = sourceLeg.ratioGCD;
        this.delta = sourceLeg.delta;
        this.price = sourceLeg.price;
        this.legSymbolSubscribeString = sourceLeg.legSymbolSubscribeString;
        this.overrideInitLegType = sourceLeg.overrideInitLegType;
        this.overrideInitCallPut = sourceLeg.overrideInitCallPut;
        this.strategyTemplate = sourceLeg.strategyTemplate;

        if (!forNewSpread) {
            this.baseSymbolData = sourceLeg.baseSymbolData;
            // setOptionSD avoids rebuilding the subscribe string, which was already copied from
            // the source.
            setOptionSD(sourceLeg.optionSymbolData);
            this.optionData = sourceLeg.optionData;
            this.callPut = sourceLeg.callPut;
            this.expireDate = sourceLeg.expireDate;
            this.strikePrice = sourceLeg.strikePrice;
            this.optionRootData = sourceLeg.optionRootData;
            this.futureContractData = sourceLeg.futureContractData;
            this.optionChain = sourceLeg.optionChain;
        }
    }

    public LegType getLegType() {
        return this.legType;
    }

    public void setLegType(LegType legType) {
        // default to OPTION if null
        if (legType == null) {
            legType = LegType.OPTION;
        }
        this.legType = legType;
    }

    public boolean isOptionLegType() {
        return legType == LegType.OPTION;
    }

    public boolean isFutureLegType() {
        return legType == LegType.FUTURE;
    }

    public boolean isStockLegType() {
        return legType == LegType.STOCK;
    }

    public boolean isSpreadLegType() {
        return legType == LegType.SPREAD;
    }

    public boolean isIndexOptionLegType() {
        return (legType == LegType.OPTION && baseSymbolData != null && baseSymbolData.isIndex());
    }

    public int getLegIndex() {
        return this.legIndex;
    }

    public void setLegIndex(int legIndex) {
        this.legIndex = legIndex;
    }

    public LegType getOverrideInitLegType() {
        return overrideInitLegType;
    }

    public void setOverrideInitLegType(LegType overrideInitLegType) {
        this.overrideInitLegType = overrideInitLegType;
    }

    public String getOverrideInitCallPut() {
        return overrideInitCallPut;
    }

    public void setOverrideInitCallPut(String overrideCallPut) {
        this.overrideInitCallPut = overrideCallPut;
    }

    public StrategyTemplate getStrategyTemplate() {
        return strategyTemplate;
    }

    public void setStrategyTemplate(StrategyTemplate strategyTemplate) {
        this.strategyTemplate = strategyTemplate;
    }

    // return the leg specific symbol data, for future, it's the base future, for option it's option data
    public SymbolData getLegSymbolData() {
        SymbolData sd = null;
        if (!isOptionLegType()) {
            // for future, stock, and spread, return the base symbol
            sd = baseSymbolData;
        } else {
            sd = optionSymbolData;
        }

        return sd;
    }

    // NOTE: base symbol in these cases:
    // FUTURE: ES or TYH
    // OPTION: underlying stock
    // OPTION future like: @MNQ
    // OPTION index like: SPX

    public SymbolData getBaseSymbolData() {
        return this.baseSymbolData;
    }

    // the display string can be ES or ESMAR09 for futures, AAPL for stock, AAPL20-MAR-09 380.00 Call for options
    public String getSymbolDisplayString() {
        // try to show display symbol first, if null, try to get it from the subscribe symbol
        SymbolData sd = getLegSymbolData();
        if (sd != null) {
            return sd.getDisplaySymbolString();
        } else {
            // Falls back to the stored subscribe string when no symbol data is loaded, e.g. after
            // loadFrom(String) or loadFrom(settings).
            String symbolSubscribe = getLegSymbolSubscribeString();
            if (symbolSubscribe != null && !symbolSubscribe.isEmpty()) {
                SymbologyInfo info = new SymbologyInfo(symbolSubscribe);
                return info.getSymbologySymbolString();
            }
        }
        return null;
    } // getSymbolDisplayString

    public void setBaseSymbolData(SymbolData symbolData) {
        // For an option leg the subscribe string is rebuilt from the option symbol data, not from
        // the new base.
        this.baseSymbolData = symbolData;
        updateLegSymbolSubscribeString();
    }

    public FutureContractData getFutureContractData() {
        return this.futureContractData;
    }

    public void setFutureContractData(FutureContractData futureContractData) {
        this.futureContractData = futureContractData;
    }

    public SymbolData getOptionSymbolData() {
        return this.optionSymbolData;
    }

    public void setOptionSymbolData(SymbolData optionSymbolData) {
        setOptionSD(optionSymbolData);
        updateLegSymbolSubscribeString();
    }

    // sets the option symbol data without updating the subscribe string
    private void setOptionSD(SymbolData optionSD) {
        this.optionSymbolData = optionSD;
    }

    public OptionData getOptionData() {
        return optionData;
    }

    public void setOptionData(OptionData optionData) {
        // loadFrom also stores optionData, then copies strike, call/put, expiry and root data from
        // it.
        this.optionData = optionData;

        // extract data
        loadFrom(optionData);
    }

    public int getSide() {
        return this.side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    /**
     * Side 1 is buy and 2 is sell; the 0 left by clearAll is neither and gives null side strings.
     */
    public boolean isBuy() {
        return side == 1;
    }

    public boolean isSell() {
        return side == 2;
    }

    public String getSideString() {
        return getSideString(side);
    }

    public static String getSideString(int side) {
        String sideId = null;
        switch (side) {
            case 1:
                sideId = "BUY";
                break;
            case 2:
                sideId = "SELL";
                break;
        } // switch (side)
        return sideId;
    } // getSideString

    public String getSideAbbr() {
        return getSideAbbr(side);
    }

    public static String getSideAbbr(int side) {
        String sideAbbr = null;
        switch (side) {
            case 1:
                sideAbbr = "B";
                break;
            case 2:
                sideAbbr = "S";
                break;
        } // switch (side)
        return sideAbbr;
    } // getSideAbbr

    public double getRatio() {
        return this.ratio;
    }

    public String getRatioStr() {
        return NumberFormatUtil.roundDoubleTo0Min2Max(ratio);
    }

    public void setRatio(double ratio) {
        // A ratio UserSpreadUtils treats as zero is replaced by 1, and the value is stored through
        // Util.strictRound with 6.
        if (UserSpreadUtils.isZero(ratio)) {
            ratio = 1;
        }
        this.ratio = Util.strictRound(ratio, 6);
    }

    public double getRatioGCD() {
        return this.ratioGCD;
    }

    public String getRatioGCDStr() {
        return NumberFormatUtil.roundDoubleTo0Min2Max(ratioGCD);
    }

    public void setRatioGCD(double ratio) {
        if (UserSpreadUtils.isZero(ratio)) {
            ratio = 1;
        }
        this.ratioGCD = Util.strictRound(ratio, 6);
    }

    public Double getDelta() {
        return this.delta;
    }

    public void setDelta(Double delta) {
        this.delta = delta;
    }

    public Double getPrice() {
        return this.price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Every branch yields 1, and the floor also covers a null or unrecognised symbol.
     */
    public int getRatioSpinnerIncrement(SymbolData sd) {
        int increment = 0;
        if (sd != null) {
            boolean isOptionLeg = sd.isAnyOption();
            if (isOptionLeg) {
                increment = 1;
            } else if (sd.isFuture()) {
                increment = 1;
            } else if (sd.isStock()) {
                increment = 1;
            }
        }

        if (increment < 1) {
            increment = 1;
        }

        return increment;
    }

    public void setIsCall() {
        callPut = "CALL";
    }

    public void setIsPut() {
        callPut = "PUT";
    }

    /**
     * Anything other than CALL or PUT, in any case, clears the value, which getCallPut then
     * reports as CALL. The caller's casing is kept, so use the case-insensitive checks.
     */
    public void setCallPut(String inCallPut) {
        callPut = null;
        if ("CALL".equalsIgnoreCase(inCallPut) || "PUT".equalsIgnoreCase(inCallPut)) {
            callPut = inCallPut;
        }
    }

    // if leg is an option, this call/put string is set; defaults to CALL.
    public String getCallPut() {
        if (callPut == null) {
            return "CALL";
        }
        return callPut;
    }

    public boolean isCall() {
        return "CALL".equalsIgnoreCase(getCallPut());
    }

    public boolean isPut() {
        return "PUT".equalsIgnoreCase(getCallPut());
    }

    public void setOptionRootData(OptionRootData optionRootData) {
        this.optionRootData = optionRootData;
    }

    public OptionRootData getOptionRootData() {
        return optionRootData;
    }

    public void setExpireDate(GregorianCalendar calendar) {
        this.expireDate = calendar;
    }

    public GregorianCalendar getExpireDate() {
        return expireDate;
    }

    public String getExpireMonthOEString() {
        return OptionData.getExpireMonthOEString(expireDate);
    } // getExpireMonthOEString

    public String getExpireDayOEString() {
        return OptionData.getExpireDayOEString(expireDate);
    } // getExpireDayOEString

    public Double getStrikePrice() {
        return this.strikePrice;
    }

    public void setStrikePrice(Double strikePrice) {
        this.strikePrice = strikePrice;
    }

    public OptionChain getOptionChain() {
        return this.optionChain;
    }

    // for log and debugging
    @Override
    public String toString() {
        StringBuilder sbuf = new StringBuilder();
        // The index is shown one-based, so legIndex 0 prints "Leg #1".
        sbuf.append("Leg #" + (legIndex + 1));
        String sideStr = getSideString();
        // pad BUY for nicer formatting
        if ("BUY".equalsIgnoreCase(sideStr)) {
            sideStr += " ";
        }
        sbuf.append(": ").append(sideStr);
        sbuf.append(" ratio:").append(ratio);
        sbuf.append(" (gcd:").append(ratioGCD).append(")");
        // include delta for futures
        if (legType == LegType.FUTURE) {
            if (delta != null) {
                sbuf.append(" delta:").append(delta);
            }
        }
        String symbol = getSymbolDisplayString();
        if (symbol != null) {
            sbuf.append(" ").append(symbol);
        }
        if (legType == LegType.OPTION) {
            String callPut = getCallPut();
            // pad Put for nicer formatting
            if ("PUT".equalsIgnoreCase(callPut)) {
                callPut += " ";
            }
            sbuf.append(" ").append(callPut);
            sbuf.append(" ").append(UserSpreadUtils.getExpireDateDisplayString(expireDate));
            sbuf.append(" ").append(UserSpreadUtils.getStrikePriceDisplayString(strikePrice));
        }
        return sbuf.toString();
    }

    public void loadFrom(OptionData optionData) {
        this.optionData = optionData;
        if (optionData != null) {
            // strike price
            setStrikePrice(optionData.getStrikePrice());
            // call/put
            if (optionData.isCall()) {
                setCallPut("CALL");
            } else {
                setCallPut("PUT");
            }
            // expire date
            setExpireDate(optionData.getExpireDate());
            // full option root data
            setOptionRootData(new OptionRootData(optionData));
        } else {
            setStrikePrice(null);
        }
    }

    /**
     * Keys have the form name + ".leg" + layoutIndex + suffix, e.g. name "sp1" and layoutIndex 0
     * give "sp1.leg0.ratio". Use the same format in loadFrom(String, int, SettingsData).
     */
    public void saveTo(String name, int layoutIndex, SettingsData settings) {
        String legPrefix = name + LEG_PREFIX_LID + layoutIndex;
        settings.putInt(legPrefix + LEG_INDEX_LID, legIndex);
        // Relies on legType being set; resetLeg, setLegType and loadFrom(settings) all leave it
        // non-null, while clearAll sets it to null.
        settings.put(legPrefix + LEG_TYPE_LID, legType.getLayoutValue());
        settings.putInt(legPrefix + LEG_SIDE_LID, side);
        settings.putDouble(legPrefix + LEG_RATIO_LID, ratio);
        settings.putDouble(legPrefix + LEG_RATIO_GCD_LID, ratioGCD);
        // Delta and price are written only when present; loadFrom reads a missing key as NaN and
        // treats it as absent.
        if (delta != null) {
            settings.putDouble(legPrefix + LEG_DELTA_LID, delta);
        }
        if (price != null) {
            settings.putDouble(legPrefix + LEG_PRICE_LID, price);
        }
        // determine the symbol subscribe string to save
        // if we have it, use it.  if not, determine which symbol data
        // to use based on legtype
        if (legSymbolSubscribeString == null || legSymbolSubscribeString.isEmpty()) {
            if (isOptionLegType()) {
                legSymbolSubscribeString = UserSpreadUtils.getSaveSymbolString(optionSymbolData);
            } else {
                legSymbolSubscribeString = UserSpreadUtils.getSaveSymbolString(baseSymbolData);
            }
        }
        if (legSymbolSubscribeString != null) {
            settings.put(legPrefix + LEG_SYMBOL_LID, legSymbolSubscribeString);
        }
    }

    public void loadFrom(String name, int layoutIndex, SettingsData settings) {
        String legPrefix = name + LEG_PREFIX_LID + layoutIndex;
        // A missing index defaults to the layout position.
        legIndex = settings.getInt(legPrefix + LEG_INDEX_LID, layoutIndex);
        String legTypeKey = settings.get(legPrefix + LEG_TYPE_LID, null);
        if (legTypeKey != null) {
            // An unknown or unreadable type string gives null here, which becomes OPTION below.
            legType = LegType.lookup(legTypeKey);
        }
        if (legType == null) {
            legType = LegType.OPTION;
        }
        side = settings.getInt(legPrefix + LEG_SIDE_LID, 1);
        // These are assigned directly, so setRatio's zero replacement and rounding do not apply to
        // loaded values.
        ratio = settings.getDouble(legPrefix + LEG_RATIO_LID, 1);
        ratioGCD = settings.getDouble(legPrefix + LEG_RATIO_GCD_LID, 1);
        // When a key is absent the current delta and price are kept, not cleared.
        double delta = settings.getDouble(legPrefix + LEG_DELTA_LID, Double.NaN);
        if (!Double.isNaN(delta)) {
            this.delta = delta;
        }
        double price = settings.getDouble(legPrefix + LEG_PRICE_LID, Double.NaN);
        if (!Double.isNaN(price)) {
            this.price = price;
        }
        legSymbolSubscribeString = settings.get(legPrefix + LEG_SYMBOL_LID, null);
    }

    public void loadFrom(FutureSpreadLegsAD.SpreadLeg spreadLeg) {
        if (spreadLeg != null) {
            setLegIndex(spreadLeg.getLegIndex());
            setLegSymbolSubscribeString(spreadLeg.getSubscribeSymbol());
            setSide(spreadLeg.getTradeType());
            // Symbol type 0 is handled as a future leg and 18 as a strategy leg; every other value
            // becomes an option leg.
            int instrumentType = spreadLeg.getSymbolType();
            if (instrumentType == 0) {
                // if it's a future leg, we need to assign the correct ratio and deltas from it.
                StrategyTemplateCollection.loadFutureLegRatioAndDelta(spreadLeg, this);
            } else {
                // Non-future ratios are rounded to whole numbers, e.g. 2.6 gives 3, and delta is
                // cleared.
                double dRatio = spreadLeg.getRatio();
                int iRatio = (int) Math.round(dRatio);
                setRatio(iRatio);
                setDelta(null); // keep ratios non-fractional for now
            }

            // The leg type is set after the ratio and delta, and this method never clears market
            // data fields.
            if (instrumentType == 0) {
                setLegType(LegType.FUTURE);
            } else if (instrumentType == 18) {
                setLegType(LegType.SPREAD);
            } else {
                // default to option if it's not a future or strategy
                setLegType(LegType.OPTION);
            }
        }
    }

    public void loadFrom(SymbolData sd) {
        clearMarketDataFields();
        if (sd != null) {
            setLegSymbolSubscribeString(UserSpreadUtils.getSaveSymbolString(sd));
            setSymbolDataAndLegType(sd);
        }
    }

    // set the associated symbol data and the leg type matching it.
    // option symbols are set as the option symbol data, all others as the base symbol data.
    public void setSymbolDataAndLegType(SymbolData sd) {
        // The order of checks matters: options first, then index before stock. An index becomes an
        // OPTION leg with the index as its base, and a supported spread type is tested before
        // isFuture.
        if (sd != null) {
            if (sd.isAnyOption()) {
                setOptionSD(sd);
                legType = LegType.OPTION;
            } else if (sd.isIndex()) {
                baseSymbolData = sd;
                legType = LegType.OPTION;
            } else if (sd.isStock()) {
                baseSymbolData = sd;
                legType = LegType.STOCK;
            } else if (UserSpreadUtils.isSupportedSpreadType(sd)) {
                baseSymbolData = sd;
                legType = LegType.SPREAD;
            } else if (sd.isFuture()) {
                baseSymbolData = sd;
                legType = LegType.FUTURE;
            } // else legType is prior value as its unknown
            updateLegSymbolSubscribeString();
        }
    }

    public void loadFrom(String symbolSubscribeString) {
        // Only market data is dropped; type, side, ratio, delta and price stay.
        clearMarketDataFields();
        setLegSymbolSubscribeString(symbolSubscribeString);
    }

    /**
     * Update the leg based on new legmarket data.
     *
     * @param legMarketData
     * @param useSymbolDataLegType if legMarketData is not null, this parameter decides whether the leg type follows the base symbol data
     *                             (FUTURE or STOCK). If false, the previous leg type is kept when it is still compatible, otherwise OPTION is used.
     */
    public void setLegMarketData(LegMarketData legMarketData, boolean useSymbolDataLegType) {
        // Capture call/put and option state before clearMarketDataFields nulls callPut; the option
        // branch below needs both to restore the previous call/put.
        String prevCallPut = callPut;
        boolean wasOption = isOptionLegType();
        clearMarketDataFields();

        // With no market data the leg keeps its type, side and ratio but loses all market fields,
        // and callPut stays cleared unless an override is pending.
        if (legMarketData == null) {
            // override legtype/callput
            LegType overrideLegType = getOverrideInitLegType();
            // Override values are consumed once: they are nulled before use, so a later call falls
            // back to normal type selection.
            if (overrideLegType != null) {
                setOverrideInitLegType(null);
                setLegType(overrideLegType);
            }
            if (isOptionLegType()) {
                String overrideCallPut = getOverrideInitCallPut();
                if (overrideCallPut != null) {
                    setOverrideInitCallPut(null);
                    setCallPut(overrideCallPut);
                }
            }
            return;
        }
        optionChain = legMarketData.getOptionChain();

        // symbol data leg type
        SymbolData baseSD = legMarketData.getBaseSymbolData();
        SymbolData optionSD = legMarketData.getOptionSymbolData();
        if (baseSD != null) {
            // setBaseSymbolData does not touch legType, so this is still the type the leg had on
            // entry.
            LegType prevLegType = getLegType();
            setBaseSymbolData(baseSD);
            if (baseSD.isFuture()) {
                setFutureContractData(legMarketData.getFutureContractData());
                // override legtype
                LegType overrideLegType = getOverrideInitLegType();
                if (overrideLegType != null) {
                    setOverrideInitLegType(null);
                    setLegType(overrideLegType);
                } else if (useSymbolDataLegType) {
                    setLegType(LegType.FUTURE);
                } else {
                    // keep the prev leg type if it's either future or option
                    if (prevLegType != LegType.FUTURE && prevLegType != LegType.OPTION) {
                        setLegType(LegType.OPTION);
                    }
                }
            } else if (baseSD.isIndex()) {
                setLegType(LegType.OPTION);
            } else if (baseSD.isStock()) {
                // override legtype
                LegType overrideLegType = getOverrideInitLegType();
                if (overrideLegType != null) {
                    setOverrideInitLegType(null);
                    setLegType(overrideLegType);
                } else if (useSymbolDataLegType) {
                    setLegType(LegType.STOCK);
                } else {
                    // keep the prev leg type if it's either stock or option
                    if (prevLegType != LegType.STOCK && prevLegType != LegType.OPTION) {
                        setLegType(LegType.OPTION);
                    }
                }
            } else if (UserSpreadUtils.isSupportedSpreadType(baseSD)) {
                setLegType(LegType.SPREAD);
            }
        }

        // Catches an override not consumed above, which happens when baseSD is null, an index, a
        // supported spread or another type. Here it replaces the OPTION or SPREAD just chosen.
        LegType overrideLegType = getOverrideInitLegType();
        if (overrideLegType != null) {
            setOverrideInitLegType(null);
            setLegType(overrideLegType);
        }

        // set initial call/put from the override setting, if any
        if (isOptionLegType()) {
            String overrideCallPut = getOverrideInitCallPut();
            if (overrideCallPut != null) {
                setOverrideInitCallPut(null);
                setCallPut(overrideCallPut);
            } else if (optionSD == null && wasOption && prevCallPut != null) {
                // keep prev call/put if we don't have an option symbol data and the leg was already an option type.
                setCallPut(prevCallPut);
            }
        }

        // Runs last, so an option symbol forces OPTION even over an override applied above.
        if (optionSD != null) {
            setLegType(LegType.OPTION);
            setOptionSymbolData(optionSD);
            setOptionData(legMarketData.getOptionData());
        }
    }

    public String getLegSummary() {
        StringBuilder sbuf = new StringBuilder();
        String ratioStr = getRatioStr();
        // A sell leg is prefixed with a minus, e.g. sell ratio 2 gives "-2 " followed by the
        // symbol.
        if (isSell()) {
            sbuf.append("-");
        }
        sbuf.append(ratioStr).append(" ");

        SymbolData sd = getLegSymbolData();
        String symbol = getSymbolDisplayString();
        if (symbol == null) {
            symbol = "";
        }
        // The exchange is removed for option symbols and for display strings taken from the
        // subscribe string when no symbol data is loaded.
        boolean doOptionFixup = ((sd == null || sd.isAnyOption()) && !symbol.isEmpty());
        if (doOptionFixup) {
            symbol = FuturesSpreadUtil.getOptionDisplayRemoveExchange(symbol);
        }
        sbuf.append(symbol);

        return sbuf.toString();
    } // getLegSummary

} // class UserSpreadLeg
