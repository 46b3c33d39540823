/*
 * Static helpers for the option strategy screens that turn an OptionChain into combo-box items for
 * expiry months, strikes and symbols, find options by symbol, side, month or strike offset, fill
 * strategy legs with option details and quotes, look up spread order defaults by exchange, reduce
 * leg ratios and sizes by their greatest common divisor, and list sorted order destinations. Month
 * lookups yield an index into the chain's full expiry list, and getMonthMask turns that index into
 * a one-bit filter for the chain's call and put queries. Quote helpers read price attributes from
 * SymbolData and give NaN when no value has arrived. The logger and the shared DecimalFormat are
 * the only static state.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataFilter;
import com.rentazo.fa.data.oc.OptionExerciseTypeBitSet;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.fa.view.oe.options.OptionSymbolComboBoxItem;
import com.rentazo.fa.view.oe.options.StrikePriceComboBoxItem;
import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyModel;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains static utility methods used in the OMTT
 */
public class OptionStrategyUtils {
    public static Logger log = LoggerFactory.getLogger(OptionStrategyUtils.class);
    /**
     * Keeps two to four decimals and drops a zero integer part, so 2.5 formats as "2.50", 1.23456
     * as "1.2346" and 0.5 as ".50".
     */
    static DecimalFormat bidAskFormat = new DecimalFormat("#.00##");

    /**
     * Utility method to get array of expiration months
     */
    public static ExpireMonthComboBoxItem[] getExpMonths(OptionChain optionChain) {
        // The chain's default option types narrow which expiry dates are offered.
        OptionTypeBitSet optionTypeBitSet = getOptionTypes(optionChain);
        return getExpMonths(optionChain, optionTypeBitSet);
    }

    public static ExpireMonthComboBoxItem[] getExpMonths(OptionChain optionChain, OptionTypeBitSet optionTypeBitSet) {
        return getExpMonthsPrivate(optionChain, optionTypeBitSet);
    }


    /**
     * Utility method to get array of expiration months
     */
    public static ExpireMonthComboBoxItem[] getAllExpMonths(OptionChain optionChain) {
        // A null type set makes getExpMonthsPrivate take every expiry date in the chain, not a
        // filtered subset.
        return getExpMonthsPrivate(optionChain, null);
    }

    /**
     * Builds one combo item per expiry date in chain order; a null chain gives a zero-length array
     * rather than null.
     */
    private static ExpireMonthComboBoxItem[] getExpMonthsPrivate(OptionChain optionChain,
                                                                 OptionTypeBitSet optionTypeBitSet) {
        ArrayList<ExpireMonthComboBoxItem> arrayList = new ArrayList<ExpireMonthComboBoxItem>();

        if (optionChain != null) {
            // With a type set, dates are filtered by option type and the second filter argument is
            // left null.
            GregorianCalendar[] calendarArray = optionTypeBitSet == null ? optionChain.getOptionDates() : optionChain
                    .getOptionDates(optionTypeBitSet, null);
            for (int i = 0; i < calendarArray.length; i++) {
                arrayList.add(new ExpireMonthComboBoxItem(calendarArray[i]));
            }
        }
        ExpireMonthComboBoxItem[] array = new ExpireMonthComboBoxItem[arrayList.size()];
        int i = 0;
        for (ExpireMonthComboBoxItem item : arrayList) {
            array[i++] = item;
        }

        return array;
    }

    public static StrikePriceComboBoxItem[] getStrikePrices(OptionChain optionChain, OptionStrategyLeg leg) {
        StrikePriceComboBoxItem[] retval = new StrikePriceComboBoxItem[0];
        if (leg == null)
        {
            return retval;
        }

        // The expiry string is read as year in characters 0-3, month in 4-5 and day from 6 on, so
        // it must hold at least seven digits.
        String expireDayStr = leg.getExpireDayOEString();
        if (expireDayStr == null)
        {
            return retval;
        }

        ArrayList<StrikePriceComboBoxItem> arrayList = new ArrayList<StrikePriceComboBoxItem>();

        //Get a month index for the month and year of this leg
        GregorianCalendar[] months = optionChain.getOptionDates();
        // Each part is parsed separately so it can be matched field by field against the chain's
        // GregorianCalendar dates.
        int day = Integer.parseInt(expireDayStr.substring(6));
        int month = Integer.parseInt(expireDayStr.substring(4, 6));
        int year = Integer.parseInt(expireDayStr.substring(0, 4));

        //Figure out the month index into the months array for this expireDay
        int monthIdx = -1;
        // Calendar.MONTH counts from zero, hence the month - 1 comparison; the first date matching
        // day, month and year gives the index.
        for (int i = 0; i < months.length; i++) {
            if ((months[i].get(Calendar.DAY_OF_MONTH) == day) && (months[i].get(Calendar.MONTH) == (month - 1)) &&
                    (months[i].get(Calendar.YEAR) == year))
            {
                monthIdx = i;
                break;
            }
        }

        //Now get the array of OptionData that match this expireDay again
        if (monthIdx >= 0)
        {
            // Null comes back when the leg's side is neither "CALL" nor "PUT", and the leg then
            // gets an empty strike list.
            OptionData[] opData = getOptionDataArray(optionChain, leg.getCallPut(), monthIdx);

            if (opData != null)
            {
                for (int j = 0; j < opData.length; j++) {
                    arrayList.add(new StrikePriceComboBoxItem(opData[j]));
                }
            }
        }

        log.debug("Returning " + arrayList.size() + " strike prices for " + leg.getExpireDateDisplay() + " " + leg.getCallPut());
        // The result is never null: every early exit and every unmatched date yields an empty
        // array.
        retval = arrayList.toArray(new StrikePriceComboBoxItem[arrayList.size()]);

        return retval;
    }

    public static OptionData getOptionDataForSideChange(SymbolData prevSymbolData, OptionChain optionChain,
                                                        boolean findCall) {
        //Finds the option with the same strike and expiry on the requested side (call or put)
        OptionData prevData = getOptionData(optionChain, prevSymbolData);
        if (prevData == null)
        {
            return null;
        }
        //Find it in the appropriate vector
        Vector<OptionData> previousList = null;
        Vector<OptionData> oppositeList = null;

        if (prevData.isCall())
        {
            // Already on the requested side, so the same option is returned without searching.
            if (findCall) //if already call, get out
            {
                return prevData;
            }
            previousList = optionChain.getCallVector();
            oppositeList = optionChain.getPutVector();
        }
        else
        {
            if (!findCall) //if already put, get out
            {
                return prevData;
            }
            previousList = optionChain.getPutVector();
            oppositeList = optionChain.getCallVector();
        }

        int index = -1;
        // Finds the option's position in its own side's vector by subscribed symbol string.
        for (int x = 0; x < previousList.size(); x++) {
            final OptionData od = previousList.get(x);
            if (Util.equals(od.getSubscribedSymbolString(), prevData.getSubscribedSymbolString()))
            {
                index = x;
                break;
            }
        }

        // The put at a call's position, or the reverse, is taken as its counterpart, so this
        // depends on the call and put vectors being ordered alike.
        if ((index != -1) && (index < oppositeList.size()))
        {
            //Found it, return the same index from opposite list
            OptionData oppositeData = oppositeList.get(index);
            // The candidate is accepted only when strike and expiry display strings both match;
            // otherwise null is returned instead of a wrong contract.
            if (oppositeData.getStrikePriceString().equals(prevData.getStrikePriceString()) &&
                    oppositeData.getExpireDateDisplayString().equals(prevData.getExpireDateDisplayString()))
            {
                return oppositeData;
            }
            else
            {
                return null;
            }
        }
        return null;
    }

    public static OptionSymbolComboBoxItem[] getOptionSymbols(OptionChain optionChain, OptionStrategyLeg leg) {
        // Strike items already hold their OptionData, so one symbol item per strike is built in
        // the same order.
        Object[] strikes = getStrikePrices(optionChain, leg);
        if (strikes == null)
        {
            return null;
        }
        OptionSymbolComboBoxItem[] symbols = new OptionSymbolComboBoxItem[strikes.length];

        for (int i = 0; i < strikes.length; i++)
        {
            OptionSymbolComboBoxItem sd = new OptionSymbolComboBoxItem(
                    ((StrikePriceComboBoxItem) strikes[i]).getOptionData());
            symbols[i] = sd;
        }

        log.debug("Returning " + symbols.length + " symbols for " + leg.getExpireDateDisplay() + " " + leg.getCallPut());
        return symbols;
    }

    public static void setLegProperties(OptionStrategyLeg leg, OptionData optionData) {
        if (optionData != null)
        {
            if (optionData.isCall())
            {
                // These exact "CALL" and "PUT" strings are what getOptionDataArray compares
                // against when choosing a side.
                leg.setCallPut("CALL");
            }
            else
            {
                leg.setCallPut("PUT");
            }
            leg.setExpireDate(optionData.getExpireDate());
            leg.setStrikePrice(optionData.getStrikePrice());

            //Rebuild the subscribed symbol with the option's exchange code
            SymbologyInfo info = new SymbologyInfo(optionData.getSubscribedSymbolString());
            info.setExchangeCode(optionData.getExchangeInt());
            leg.setSymbol(info.getSubscribedString());

            leg.setContractSize(optionData.getContrSize());
            leg.setOptionType(optionData.getOptionType());

            // Runs last because setBidAndAsk reads the symbol just stored on the leg.
            setBidAndAsk(optionData, leg);
        }
    }

    public static void setBidAndAsk(OptionData optionData, OptionStrategyLeg leg) {
        if ((leg.getSymbol() != null) && (optionData != null))
        {
            // Attribute 35 is the id getBid reads and 34 the id getAsk reads; missing quotes leave
            // NaN on the leg.
            leg.setBid(getPrice(leg.getSymbol(), 35));
            leg.setAsk(getPrice(leg.getSymbol(), 34));
            leg.setMid(getMid(leg.getSymbol()));
        }
    }


    public static String getBid(SymbolData sd) {
        double value = getPrice(sd, 35);
        // A missing price reaches the formatter as NaN; formatPrice returns an empty string in
        // that case instead.
        return bidAskFormat.format(value);
    }

    public static String getAsk(SymbolData sd) {
        double value = getPrice(sd, 34);
        return bidAskFormat.format(value);
    }


    public static String getLast(SymbolData sd) {
        double value = getPrice(sd, 116);
        return bidAskFormat.format(value);
    }


    /**
     * Gives 0 for a null symbol, but NaN when either quote is missing, since NaN spreads through
     * the sum.
     */
    public static double getMid(SymbolData sd) {
        double value = 0;

        if (sd != null)
        {
            // Worked example: bid 1.20 and ask 1.30 give (1.20 + 1.30) / 2 = 1.25.
            value = (getPrice(sd, 35) + getPrice(sd, 34)) / 2;
            log.debug("Mid point for " + sd.getDisplaySymbolString() + " = " + value);
        }

        return value;
    }


    public static double getPrice(SymbolData sd, int id) {
        // NaN marks "no value", so callers can tell an absent quote from a real zero price.
        double value = Double.NaN;

        if (sd != null)
        {
            PriceAD priceAD = (PriceAD) sd.getAttribute(id);
            // A value counts only after the server has returned it and its formatted text is
            // non-empty.
            if ((priceAD != null) && (priceAD.getHasValueReturned() == true)
                    && ((priceAD.getFormattedString() != null) && (!priceAD.getFormattedString().isEmpty())))
            {
                value = priceAD.getDoubleValue();
            }
        }

        return value;
    }

    public static String formatPrice(Double price) {
        // Unlike getBid and getAsk, NaN becomes an empty string here, so cells stay blank when no
        // quote exists.
        return price.isNaN() ? "" : bidAskFormat.format(price);
    }

    public static OrderDefaultSet getDefaults(OptionChain optionChain) {
        OrderDefaultSet defaults = null;

        if (optionChain != null)
        {
            // Zero stands for "no exchange found" and makes the method return null.
            int exchangeInt = 0;
            Vector<OptionData> callVector = optionChain.getCallVector();
            if (callVector != null && callVector.size() > 0)
            {
                // The exchange comes from the first call with symbology info; puts are not
                // consulted, so a chain with no such call yields null defaults.
                for (OptionData option : callVector) {
                    if (option != null && option.getTSymInfo() != null)
                    {
                        exchangeInt = option.getTSymInfo().getExchangeInt();
                        break;
                    }
                }
            }

            if (exchangeInt != 0)
            {
                ExchangeCode exchangeCode = ExchangeUtil.getExchangeCode(exchangeInt);
                if (exchangeCode != null)
                {
                    // Spread defaults are keyed by the exchange's securities-and-exchange key and
                    // may be missing, in which case null is returned and only a debug line is
                    // logged.
                    defaults = OESettingsData.getDefaults().getSpreadsDefaultSet(exchangeCode
                            .getSecuritiesAndExchangeKey());

                    if (defaults == null)
                    {
                        log.debug("no defaults found for exchange= " + exchangeCode.getExchangeName());
                    }
                    else
                    {
                        log.debug("setting defaults based on exchange= " + exchangeCode.getExchangeName());
                    }
                }
            }
        }

        return defaults;
    }

    public static OrderDefaultSet getDefaults(SymbolData optionSymbolData) {
        OrderDefaultSet defaults = null;

        if (optionSymbolData != null)
        {
            // Same lookup as the chain form, but the exchange comes straight from the given
            // symbol.
            final int exchangeInt = optionSymbolData.getExchangeInt();

            if (exchangeInt != 0)
            {
                ExchangeCode exchangeCode = ExchangeUtil.getExchangeCode(exchangeInt);
                if (exchangeCode != null)
                {
                    defaults = OESettingsData.getDefaults().getSpreadsDefaultSet(exchangeCode
                            .getSecuritiesAndExchangeKey());

                    if (defaults == null)
                    {
                        log.debug("no defaults found for exchange= " + exchangeCode.getExchangeName());
                    }
                    else
                    {
                        log.debug("setting defaults based on exchange= " + exchangeCode.getExchangeName());
                    }
                }
            }
        }

        return defaults;
    }


    public static OptionData getOptionData(OptionChain optionChain, SymbolData symbolData) {
        if ((optionChain == null) || (symbolData == null))
        {
            return null;
        }

        // Calls are searched before puts and the first TSymInfo match, ignoring center, wins.
        for (OptionData o : optionChain.getCallVector()) {
            if (symbolData.getTSymInfo().equalsIgnoreCenter(o.getTSymInfo()))
            {
                return o;
            }
        }

        for (OptionData o : optionChain.getPutVector()) {
            if (symbolData.getTSymInfo().equalsIgnoreCenter(o.getTSymInfo()))
            {
                return o;
            }
        }

        return null;
    }

    public static OptionData getOptionData(OptionChain optionChain, String symbolString) {
        if ((optionChain == null) || (symbolString == null))
        {
            return null;
        }

        // A symbol matches by either its subscribed or its display form, so both spellings find
        // the same option.
        for (OptionData o : optionChain.getCallVector()) {
            if (o.getSubscribedSymbolString().equals(symbolString) ||
                    (o.getDisplaySymbolString().equals(symbolString)))
            {
                return o;
            }
        }

        for (OptionData o : optionChain.getPutVector()) {
            if (o.getSubscribedSymbolString().equals(symbolString) ||
                    (o.getDisplaySymbolString().equals(symbolString)))
            {
                return o;
            }
        }
        return null;
    }

    /**
     * Returns the option offset positions away from the given symbol within the same side, month,
     * center mask, option type and exchange, e.g. offset 1 is the next entry of the filtered array
     * and -1 the previous one.
     */
    public static OptionData getOptionData(OptionChain optionChain, String symbolStr, int offset) {
        OptionData retValue = null;
        if (optionChain == null)
        {
            StringOut.println("OptionStrategyUtils.getOptionData called with null OptionChain");
            return retValue;
        }

        if (symbolStr == null)
        {
            StringOut.println("OptionStrategyUtils.getOptionData called with null symbol");
            return retValue;
        }

        OptionData optionData = getOptionData(optionChain, symbolStr);
        if (optionData == null)
        {
            StringOut.println("OptionStrategyUtils.getOptionData unable to find OptionData for symbol: " + symbolStr);
            return retValue;
        }

        // The month index selects the single month bit for the filter.
        int monthIdx = getMonthIndex(optionChain, symbolStr);
        if (monthIdx < 0)
        {
            StringOut.println("OptionStrategyUtils.getOptionData unable to find monthIndex for symbol: " + symbolStr);
            return retValue;
        }

        OptionTypeBitSet optionTypeBitSet = new OptionTypeBitSet();
        optionTypeBitSet.set(optionData.getOptionType());
        OptionDataFilter filter = new OptionDataFilter(getMonthMask(monthIdx), Integer.MAX_VALUE,
                optionData.getCenterMask(), optionTypeBitSet, null, optionChain.getUserSelectedConflictData(),
                null);

        // Restricting to the option's own exchange keeps neighbours on the same listing.
        filter.addExchange(optionData.getExchangeInt());
        OptionData[] options;
        if (optionData.isCall())
        {
            options = optionChain.getCallOptions(filter);
        }
        else
        {
            options = optionChain.getPutOptions(filter);
        }

        // An offset that runs past either end of the array throws inside the try; the exception is
        // swallowed and the search goes on, so such an offset ends with null.
        for (int i = 0; i < options.length; i++) {
            if (options[i] != null)
            {
                try {
                    if ((options[i].getSubscribedSymbolString().equals(symbolStr)) ||
                            (options[i].getDisplaySymbolString().equals(symbolStr)))
                    {
                        retValue = options[i + offset];
                        break;
                    }
                }
                catch (Exception e) {
                    //do nothing
                }
            }
        }
        if (retValue == null)
        {
            // Falls back to matching by exact strike value when the symbol itself is not in the
            // filtered array, so the step is taken from an option with the same strike.
            for (int i = 0; i < options.length; i++) {
                if (options[i] != null)
                {
                    try {
                        if (options[i].getStrikePrice() == optionData.getStrikePrice())
                        {
                            retValue = options[i + offset];
                            break;
                        }
                    }
                    catch (Exception e) {
                        //do nothing
                    }
                }
            }
        }

        if (retValue == null)
        {
            StringOut.println("OptionStrategyUtils.getOptionData - unable to find Option " + offset + " away from: " +
                    symbolStr);
        }


        return retValue;
    }

    public static OptionData getOppositeOptionData(OptionChain optionChain, String symbolData) {
        OptionData retValue = null;

        // A negative index means the symbol was not found, so the method skips the search and
        // returns null.
        int monthIdx = getMonthIndex(optionChain, symbolData);
        if (monthIdx > -1)
        {
            OptionData optionData = getOptionData(optionChain, symbolData);
            OptionData[] array = null;
            if (optionData.isCall())
            {
                // The opposite side is queried for the same month and center mask.
                array = optionChain.getPutOptions(getMonthMask(monthIdx), Integer.MAX_VALUE, optionData.getCenterMask());
            }
            else
            {
                array = optionChain.getCallOptions(getMonthMask(monthIdx), Integer.MAX_VALUE, optionData
                        .getCenterMask());
            }

            for (int i = 0; i < array.length; i++) {
                // The counterpart must share both strike and option type; the first such entry is
                // returned.
                if (array[i].getStrikePrice() == optionData.getStrikePrice() &&
                        array[i].getOptionType() == optionData.getOptionType())
                {
                    try {
                        retValue = array[i];
                        break;
                    }
                    catch (Exception ex) {
                        log.debug("no option at index: " + i);
                        break;
                    }
                }
            }
        }

        if (retValue == null)
        {

            StringOut.println("OptionStrategyUtils.getOppositeOptionData - unable to find Option opposite from: " +
                    symbolData);
        }
        return retValue;
    }

    /**
     * Returns plain Object[] of StrikePriceComboBoxItem; callPut must be "CALL" or "PUT" when
     * monthIdx is non-negative, since any other value leaves the option array null.
     */
    public static Object[] getStrikePrices(OptionChain optionChain, int monthIdx, String callPut) {
        ArrayList<StrikePriceComboBoxItem> arrayList = new ArrayList<StrikePriceComboBoxItem>();

        if ((monthIdx >= 0) && (callPut != null))
        {
            OptionData[] opData = getOptionDataArray(optionChain, callPut, monthIdx);

            for (int j = 0; j < opData.length; j++) {
                StrikePriceComboBoxItem item = new StrikePriceComboBoxItem(opData[j]);
                arrayList.add(item);
            }
        }
        return arrayList.toArray();
    }

    public static int getMonthIndex(OptionChain optionChain, String symbolData) {
        OptionData optionData = getOptionData(optionChain, symbolData);
        if (optionData == null)
        {
            log.debug("Month idx not found for: " + symbolData);
            return -1;
        }

        //Figure out the month index into the months array for this expireDay
        Object[] months = getAllExpMonths(optionChain);

        int monthIdx = -1;
        for (int i = 0; i < months.length; i++) {
            // Matching relies on the combo item's text equalling the option's expiry display
            // string.
            if (months[i].toString().equals(optionData.getExpireDateDisplayString()))
            {
                monthIdx = i;
                log.debug("Month idx for: " + symbolData + " = " + monthIdx + " (" + months[i] + ")");
                break;
            }
        }
        if (monthIdx < 0)
        {
            log.debug("Month idx not found for: " + symbolData);
        }

        return monthIdx;
    }

    /**
     * Same matching as the String form, without the symbol lookup; null inputs give -1.
     */
    public static int getMonthIndex(OptionChain optionChain, OptionData optionData) {
        int monthIdx = -1;
        if ((optionChain == null) || (optionData == null))
        {
            return monthIdx;
        }

        //Figure out the month index into the months array for this expireDay
        Object[] months = getAllExpMonths(optionChain);

        for (int i = 0; i < months.length; i++) {
            if (months[i].toString().equals(optionData.getExpireDateDisplayString()))
            {
                monthIdx = i;
                log.debug("Month idx for: " + optionData + " = " + monthIdx + " (" + months[i] + ")");
                break;
            }
        }
        if (monthIdx < 0)
        {
            log.debug("Month idx not found for: " + optionData);
        }

        return monthIdx;
    }

    /**
     * Builds a mask with only the given bit set, e.g. index 3 gives {3}; the index must be
     * non-negative because BitSet.set rejects negatives.
     */
    private static BitSet getMonthMask(int monthIdx) {
        BitSet mask = new BitSet();
        mask.set(monthIdx);
        return mask;
    }

    /**
     * Applies the chain's default option types and default exercise types.
     */
    private static OptionData[] getOptionDataArray(OptionChain optionChain, String callOrPut, int monthIdx) {
        OptionTypeBitSet optionTypeBitSet = getOptionTypes(optionChain);
        OptionExerciseTypeBitSet exerciseTypeBitSet = OptionExerciseTypeBitSet.getDefaultTypes();
        return getOptionDataArray(optionChain, callOrPut, monthIdx, optionTypeBitSet, exerciseTypeBitSet);
    }

    private static OptionData[] getOptionDataArray(OptionChain optionChain, String callOrPut, int monthIdx,
                                                   OptionTypeBitSet optionTypeBitSet, OptionExerciseTypeBitSet exerciseTypeBitSet) {
        OptionData[] opData = null;
        // The center argument is fixed to 1 and the month mask holds a single month; the chain's
        // user-selected conflict data is passed through.
        OptionDataFilter filter = new OptionDataFilter(getMonthMask(monthIdx), Integer.MAX_VALUE, Integer.valueOf(1),
                optionTypeBitSet, exerciseTypeBitSet, optionChain.getUserSelectedConflictData(), null);

        // Any value other than "CALL" or "PUT", null included, leaves opData null, which callers
        // must handle.
        if ((callOrPut != null) && (callOrPut.equals("CALL")))
        {
            opData = optionChain.getCallOptions(filter);
        }
        else if ((callOrPut != null) && (callOrPut.equals("PUT")))
        {
            opData = optionChain.getPutOptions(filter);
        }

        log.debug((opData == null ? "0" : opData.length) + " options for month: " + monthIdx + ", types: " +
                optionTypeBitSet.getDisplayString());
        return opData;
    }

    public static OptionTypeBitSet getOptionTypes(OptionChain optionChain) {
        return OptionTypeBitSet.getDefaultOptionTypes(optionChain);
    }


    public static boolean hasOptions(OptionChain optionChain, int monthIdx, OptionTypeBitSet optionTypeBitSet) {

        // Uses the same fixed center value of 1 as getOptionDataArray, so it agrees with what that
        // method would return.
        return optionChain.hasOptions(getMonthMask(monthIdx), Integer.MAX_VALUE, 1, optionTypeBitSet);
    }


    /**
     * Trial division keeps the largest i up to min(a, b) dividing both, e.g. 12 and 18 give 6; a
     * zero or negative argument leaves the result at 1.
     */
    public static int getGreatestCommonDenominator(int a, int b) {
        int min = Math.min(a, b);
        int gcd = 1;

        for (int i = 2; i <= min; i++) {
            if ((a % i == 0) && (b % i == 0))
            {
                gcd = i;
            }
        }

        log.debug("Greatest common denominator for: " + a + " and " + b + " = " + gcd);
        return gcd;
    }

    /**
     * The legs list must be non-empty since the first leg seeds the result.
     */
    public static int getGreatestCommonDenominator(OptionStrategyModel model, int mode, boolean isResend) {
        // mode 1 is edit
        final boolean isEditOrResend = (mode == 1) || isResend;
        List<OptionStrategyLeg> legList = model.getLegs();
        // Editing (mode 1) or resending uses each leg's new quantity; otherwise the current size
        // is used.
        int gcd = isEditOrResend ? legList.get(0).getNewQty() : legList.get(0).getSize();

        for (int x = 1; x < legList.size(); x++) {
            final OptionStrategyLeg leg = legList.get(x);
            int qty = isEditOrResend ? leg.getNewQty() : leg.getSize();

            gcd = getGreatestCommonDenominator(gcd, qty);
        }

        return gcd;
    }

    public static boolean adjustRatios(OptionStrategyModel model) {
        // Read before any change so the new model divisor can be scaled from it.
        final int oldGCD = model.getGreatestCommonDenominator();

        //first see if already simple so we can bail early on the fast path
        int minRatio = Integer.MAX_VALUE;

        for (OptionStrategyLeg leg : model.getLegs()) {
            if (leg.getRatio() < minRatio)
            {
                minRatio = leg.getRatio();
            }
        }

        // A smallest ratio of 1 cannot be reduced further, so nothing changes.
        if (minRatio == 1)
        {
            return false;
        }

        //Find the greatest common denominator of the option legs' ratios
        List<OptionStrategyLeg> legList = model.getLegs();
        // The first leg seeds the divisor whatever its type; later legs count only when they are
        // option legs.
        int ratioGCD = legList.get(0).getRatio();
        for (int x = 1; x < legList.size(); x++) {
            OptionStrategyLeg leg = legList.get(x);
            if (leg instanceof OptionStrategyOptionLeg)
            {
                ratioGCD = getGreatestCommonDenominator(ratioGCD, leg.getRatio());
            }
        }

        //now see if that results in change
        int newMinRatio = Integer.MAX_VALUE;

        for (OptionStrategyLeg leg : model.getLegs()) {
            if (leg instanceof OptionStrategyOptionLeg)
            {
                int r = leg.getRatio() / ratioGCD;
                if (r < newMinRatio)
                {
                    newMinRatio = r;
                }
            }
        }

        // Unchanged smallest ratio means the divisor reduced nothing, so the model is left alone.
        if (minRatio == newMinRatio)
        { //no change
            return false;
        }

        //Update model
        model.setGreatestCommonDenominator(oldGCD * ratioGCD);

        for (OptionStrategyLeg leg : model.getLegs()) {
            if (leg instanceof OptionStrategyOptionLeg)
            {
                leg.setRatio(leg.getRatio() / ratioGCD);
                leg.setSize(model.getGreatestCommonDenominator());
            }
        }

        return true;
    }

    public static boolean adjustSizes(OptionStrategyModel model) {
        model.getGreatestCommonDenominator();

        //Find the greatest common denominator of the leg sizes
        List<OptionStrategyLeg> legList = model.getLegs();
        // The first leg's size seeds the divisor and later non-option legs are skipped, e.g. sizes
        // 4 and 6 give 2.
        int newGCD = legList.get(0).getSize();
        for (int x = 1; x < legList.size(); x++) {
            OptionStrategyLeg leg = legList.get(x);
            if (leg instanceof OptionStrategyOptionLeg)
            {
                newGCD = getGreatestCommonDenominator(newGCD, leg.getSize());
            }
        }

        //Update model
        model.setGreatestCommonDenominator(newGCD);

        for (OptionStrategyLeg leg : model.getLegs()) {
            // Every leg, including non-option legs, gets size divided by the divisor as its raw
            // ratio, e.g. sizes 4 and 6 give 2 and 3.
            leg.setRawRatio(leg.getSize() / newGCD);
        }

        return true;
    }

    /**
     * Lists every divisor from 1 upward as doubles, e.g. 12 gives 1, 2, 3, 4, 6, 12; zero or a
     * negative number gives an empty list.
     */
    public static List<Double> getFactors(int number) {
        List<Double> factors = new ArrayList<Double>();
        for (Integer i = 1; i <= number; i++)
            if (number % i == 0)
            {
                factors.add(i.doubleValue());
            }
        return factors;
    }


    /**
     * Returns a sorted list of the available strategy destinations. A destination that lists exchanges is only
     * included when it routes one of the given symbol exchanges; without symbol exchanges every allowed
     * destination is included.
     *
     * @return List<OEFieldDestination>
     */
    public static List<OEFieldDestination> getOptionStrategyDestinations() {
        return getOptionStrategyDestinations(null);
    }

    public static List<OEFieldDestination> getOptionStrategyDestinations(
            ExchangeCode[] symbolExchangeCodes) {

        ArrayList<OEFieldDestination> list = new ArrayList<OEFieldDestination>();
        // With no destinations from the server connection the result is an empty list.
        final OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null)
        {
            final Enumeration<OEField> e = destinations.findDestinations();
            while (e.hasMoreElements())
            {
                OEFieldDestination destField = (OEFieldDestination) e.nextElement();
                // Only destinations that pass allows2 with Integer.MIN_VALUE are considered.
                if (destField.allows2(Integer.MIN_VALUE))
                {
                    Vector<String> destExchanges = destinations.findExchanges(destField);
                    if (destExchanges != null && !destExchanges.isEmpty())
                    {
                        if (symbolExchangeCodes != null)
                        {
                            // A destination is added once, at its first exchange name found among
                            // the symbol's exchanges.
                            for (int i = 0; i < symbolExchangeCodes.length; i++)
                            {
                                if (destExchanges.contains(symbolExchangeCodes[i].getExchangeName()))
                                {
                                    list.add(destField);
                                    break;
                                }
                            }
                        }
                        else
                        {
                            list.add(destField);
                        }
                    }
                    else
                    {
                        list.add(destField);
                    }
                }
            }
        }
        // Ordering follows OEFieldDestination's natural order, since Collections.sort needs
        // Comparable elements.
        Collections.sort(list);
        return list;
    }
}
