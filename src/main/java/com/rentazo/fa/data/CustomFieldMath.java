/*
 * Supplies the functions that custom field formulas call: arithmetic and statistics over double
 * and float arrays, currency conversion, parsing and formatting of times, several clocks, a keyed
 * value store, and lookups of fields on other symbols. Most functions come in three spellings
 * (mixed case, lower case, upper case), and usually the first two just forward to the upper-case
 * one, which holds the logic. Stored values live in a per-instance map keyed by field, symbol and
 * location. The last cycled symbol is static, so every instance shares it. One shared instance is
 * reachable through customFieldMathInstance and is created the first time it is requested.
 */
package com.rentazo.fa.data;

import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.helpers.HardToBorrowHelper;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.webservices.AtomicClock;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.NCalendar;
import com.rentazo.util.Util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public class CustomFieldMath {


    /**
     * Values written by SETVALUE, keyed as "field.symbol.location". The 128 is only an initial
     * capacity. The map is per instance and has no synchronization, so callers on several threads
     * must share one instance with care.
     */
    private final HashMap<String, Object> storedValues = new HashMap<String, Object>(128);
    /**
     * Shared by every instance and replaced by setGlobalCycleSymbol. It stays null until the first
     * call, and while it is null GETLASTCYCLEDSYMBOL returns "" and ISLASTCYCLEDSYMBOL returns
     * false.
     */
    private static SymbologyInfo lastCycledSymbol = null;
    /**
     * SimpleDateFormat keeps parse state and is not thread-safe, so each thread gets its own
     * formatter. EXTRACTVALUE tries this pattern first, then the next two in order.
     */
    private static ThreadLocal<SimpleDateFormat> timeFormatter1PerThread = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("HH:mm");
        }
    };
    /**
     * Second pattern EXTRACTVALUE tries, used for times that also carry seconds.
     */
    private static ThreadLocal<SimpleDateFormat> timeFormatter2PerThread = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("HH:mm:ss");
        }
    };
    /**
     * Third and last pattern EXTRACTVALUE tries, for a full date joined to a time by a dash.
     */
    private static ThreadLocal<SimpleDateFormat> timeFormatter3PerThread = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
        }
    };


    /**
     * Registered by GETOTHERSYMBOLFIELD when the requested symbol is not yet in the master
     * portfolio. Its callback body is empty, so registering it has effect only through what
     * addSymbolChangedListener itself does.
     */
    private static class CustomFieldSymbolChange implements NSymbolChangedListener {
        public int getChangeTypeMask() {
            return 1;
        }

        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        }
    }


    /**
     * Builds a new SymbologyInfo from the string and replaces the shared value, so the change is
     * seen by every instance at once.
     */
    public static void setGlobalCycleSymbol(String symbol) {
        lastCycledSymbol = new SymbologyInfo(symbol);
    }

    public static SymbologyInfo getGlobalCycleSymbol() {
        return lastCycledSymbol;
    }

    public void SetValue(String field, String symbol, SymbolData symbolData, int location, Object value) {
        SETVALUE(field, symbol, symbolData, location, value);
    }

    public void setvalue(String field, String symbol, SymbolData symbolData, int location, Object value) {
        SETVALUE(field, symbol, symbolData, location, value);
    }

    /**
     * The key joins field, symbol and location with dots, so field "Last", symbol "IBM", location
     * 2 gives "Last.IBM.2". symbolData plays no part in the key, and GETVALUE must build the same
     * string to read the value back.
     */
    public void SETVALUE(String field, String symbol, SymbolData symbolData, int location, Object value) {
        privateSetValue(field + "." + symbol + "." + location, value);
    }

    public void SetValue(int location, Object value) {
        SETVALUE(location, value);
    }

    public void setvalue(int location, Object value) {
        SETVALUE(location, value);
    }

    public void SETVALUE(int location, Object value) {
        return;
    }

    public void SetStorageSize(int size) {
        SETSTORAGESIZE(size);
    }

    public void setstoragesize(int size) {
        SETSTORAGESIZE(size);
    }

    public void SETSTORAGESIZE(int size) {
        return;
    }


    /**
     * Replaces any earlier value stored under the same key. HashMap accepts null keys and null
     * values, so a null value is stored and later read back as null.
     */
    public void privateSetValue(String key, Object value) {
        if (storedValues.containsKey(key) == true)
            storedValues.remove(key);
        storedValues.put(key, value);
    }

    public Object GetValue(String field, String symbol, SymbolData symbolData, int location) {
        return GETVALUE(field, symbol, symbolData, location);
    }

    public Object getvalue(String field, String symbol, SymbolData symbolData, int location) {
        return GETVALUE(field, symbol, symbolData, location);
    }

    /**
     * Uses the same key scheme as SETVALUE. Returns null when nothing was stored, so callers
     * cannot tell a stored null from a missing entry.
     */
    public Object GETVALUE(String field, String symbol, SymbolData symbolData, int location) {
        return privateGetValue(field + "." + symbol + "." + location);
    }

    public Object GetValue(int location) {
        return GETVALUE(location);
    }

    public Object getvalue(int location) {
        return GETVALUE(location);
    }

    public Object GETVALUE(int location) {
        return null;
    }


    public String GetLastCycledSymbol() {
        return GETLASTCYCLEDSYMBOL();
    }

    public String getlastcycledsymbol() {
        return GETLASTCYCLEDSYMBOL();
    }

    /**
     * Returns the display form of the shared symbol, or "" before any symbol has been cycled.
     */
    public String GETLASTCYCLEDSYMBOL() {
        if (lastCycledSymbol != null) {
            return lastCycledSymbol.getDisplayString();
        } else {
            return "";
        }
    }


    public boolean IsLastCycledSymbol(String field, String symbol, SymbolData symbolData) {
        return ISLASTCYCLEDSYMBOL(field, symbol, symbolData);
    }

    public boolean islastcycledsymbol(String field, String symbol, SymbolData symbolData) {
        return ISLASTCYCLEDSYMBOL(field, symbol, symbolData);
    }

    /**
     * Matches in two stages. The exchange must agree first. Then either the symbology string
     * equals symbolData.toString() ignoring case, or any alternate ID of symbolData equals the
     * display string ignoring case. When a symbol has been cycled, symbolData must be non-null
     * because it is dereferenced. field and symbol do not affect the result.
     */
    public boolean ISLASTCYCLEDSYMBOL(String field, String symbol, SymbolData symbolData) {
        boolean symbolMatch = false;
        if (lastCycledSymbol != null) {
            // Once this exchange check fails, no symbol string is compared at all.
            symbolMatch = isExchangeEqual(lastCycledSymbol.getExchangeCode(), symbolData.getExchangeInt());
            if (symbolMatch) {
                symbolMatch = lastCycledSymbol.getSymbologySymbolString().equalsIgnoreCase(symbolData.toString());
                if (!symbolMatch) {
                    String altSymbol;
                    // Null or empty alternate IDs are skipped, and the loop stops at the first one
                    // that matches.
                    for (String symbology : SymbologyInfo.ALL_SYMBOLOGIES) {
                        altSymbol = symbolData.getAlternateID(symbology);
                        if ((altSymbol != null) && (altSymbol.length() > 0)) {
                            symbolMatch = altSymbol.equalsIgnoreCase(lastCycledSymbol.getDisplayString());
                            if (symbolMatch) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return symbolMatch;
    }

    /**
     * A null or empty exchange code matches any exchange. Otherwise it is compared to the decimal
     * text of the number: code "14" with exchangeInt 14 gives true, while "014" with 14 gives
     * false.
     */
    private boolean isExchangeEqual(String exchangeCode, int exchangeInt) {
        return exchangeCode == null || exchangeCode.isEmpty() || exchangeCode.equalsIgnoreCase(Integer.toString(exchangeInt));
    }

    public Object privateGetValue(String key) {
        return storedValues.get(key);
    }

    public Object GetOtherSymbolField(String ticker, int exchange, FieldID field) {
        return GETOTHERSYMBOLFIELD(ticker, exchange, field);
    }

    public Object getothersymbolfield(String ticker, int exchange, FieldID field) {
        return GETOTHERSYMBOLFIELD(ticker, exchange, field);
    }

    /**
     * Only fields of type 0 are accepted; any other type throws IllegalArgumentException. The
     * ticker becomes a SymbologyInfo with id type "T", which is looked up in the master portfolio
     * by its subscribed string. If the symbol is absent, a listener is registered for this field
     * and null is returned. If the symbol is present but the attribute is missing, the field is
     * subscribed and null is returned. So early calls can return null until data arrives.
     */
    public Object GETOTHERSYMBOLFIELD(String ticker, int exchange, FieldID field) {

        if (field.getType() != 0) {
            throw new IllegalArgumentException("field \"" + field.getTitle() + "\" is not a valid symbol field");
        }

        SymbologyInfo symInfo = new SymbologyInfo();
        symInfo.setIdType("T");
        symInfo.setSymbologySymbolString(ticker);
        symInfo.setExchangeCode(exchange);

        Object returnObj = null;
        String subscribedSymbol = symInfo.getSubscribedString();
        SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(subscribedSymbol);
        if (symbolData == null) {
            ArrayList<FieldID> fields = new ArrayList<FieldID>();
            fields.add(field);
            UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symInfo, fields, new CustomFieldSymbolChange());
        }
        else {
            SymbolAttributeData sad = symbolData.getAttribute(field.getID());
            if (sad != null) {
                // Checks run top to bottom and the first match wins. Field id 3862 returns the
                // attribute's value cast to GregorianCalendar, and the cast throws
                // ClassCastException if the value is of another type.
                if (field.getID() == 3862) {
                    GregorianCalendar newsCal = (GregorianCalendar) sad.getValue();
                    returnObj = newsCal;
                }
                else if (field.getID() == 3920) {
                    // For field id 3920 the result does not come from the attribute's value. It
                    // comes from HardToBorrowHelper, mapped to the CustomAD.NO or CustomAD.YES
                    // constant.
                    returnObj = HardToBorrowHelper.isHardToBorrowOEFieldSymbol(symbolData, null) ? CustomAD.NO : CustomAD.YES;

                }
                else if (sad instanceof CustomAD) {
                    // No order context is available here, so a null OrderMessage is passed.
                    returnObj = ((CustomAD) sad).getValue((OrderMessage) null);
                }
                else if (sad instanceof CustomerFieldAD) {
                    // This branch never sets a result, so it returns null. It only asks to be
                    // notified once, while there is no error and no value has come back yet.
                    CustomerFieldAD customerAD = (CustomerFieldAD) sad;
                    if ((customerAD.getError() == 0) && (!customerAD.getHasValueReturned())) {
                        customerAD.notifyOnValueReturned(TMSystem.symbolProvider());
                    }
                }
                else if (sad instanceof NumberAD) {
                    returnObj = ((NumberAD) sad).getDoubleValue();
                }
                else if (sad instanceof OpenTimeAD) {
                    // The GMT millisecond instant is wrapped in a new NCalendar. The three
                    // branches below convert their own start or end instants the same way.
                    long openTime = ((OpenTimeAD) sad).getStartOfMarketGMT();
                    NCalendar openCal = new NCalendar();
                    openCal.setTimeInMillis(openTime);
                    returnObj = openCal;
                }
                else if (sad instanceof CloseTimeAD) {
                    long closeTime = ((CloseTimeAD) sad).getEndOfMarketGMT();
                    NCalendar closeCal = new NCalendar();
                    closeCal.setTimeInMillis(closeTime);
                    returnObj = closeCal;
                }
                else if (sad instanceof OpenDateTimeAD) {
                    long openTime = ((OpenDateTimeAD) sad).getStartOfMarketGMT();
                    NCalendar openCal = new NCalendar();
                    openCal.setTimeInMillis(openTime);
                    returnObj = openCal;
                }
                else if (sad instanceof CloseDateTimeAD) {
                    long closeTime = ((CloseDateTimeAD) sad).getEndOfMarketGMT();
                    NCalendar closeCal = new NCalendar();
                    closeCal.setTimeInMillis(closeTime);
                    returnObj = closeCal;
                }
                else if (sad instanceof TimeAD) {
                    // TimeAD is tested after the four open and close types, so any of those types
                    // that is also a TimeAD is handled by its own branch above.
                    returnObj = sad.getValue();
                }
                else {
                    if (sad != null) {
                        returnObj = sad.toString();
                    }
                }
            }
            else {
                symbolData.subscribeFID(field);
            }
        }
        return returnObj;
    }

    public double Abs(double value) {
        return ABS(value);
    }

    public double abs(double value) {
        return ABS(value);
    }

    public double ABS(double value) {
        return Math.abs(value);
    }

    public float Abs(float value) {
        return ABS(value);
    }

    public float abs(float value) {
        return ABS(value);
    }

    public float ABS(float value) {
        return Math.abs(value);
    }

    public double Average(double[] args) {
        return AVERAGE(args);
    }

    public double average(double[] args) {
        return AVERAGE(args);
    }

    /**
     * An empty array returns 0 rather than dividing by zero, which for a double would give NaN.
     * Example: {2, 4, 9} sums to 15, and 15 / 3 = 5.
     */
    public double AVERAGE(double[] args) {
        double returnValue = 0;
        if (args.length > 0)
            returnValue = sum(args) / args.length;
        return returnValue;
    }

    public float Average(float[] args) {
        return AVERAGE(args);
    }

    public float average(float[] args) {
        return AVERAGE(args);
    }

    /**
     * Same as the double version, but the sum and the division are done in float precision.
     */
    public float AVERAGE(float[] args) {
        float returnValue = 0;
        if (args.length > 0)
            returnValue = sum(args) / args.length;
        return returnValue;
    }

    public float Avg(float[] args) {
        return AVERAGE(args);
    }

    public float avg(float[] args) {
        return AVERAGE(args);
    }

    public float AVG(float[] args) {
        return AVERAGE(args);
    }

    public double Avg(double[] args) {
        return AVERAGE(args);
    }

    public double avg(double[] args) {
        return AVERAGE(args);
    }

    public double AVG(double[] args) {
        return AVERAGE(args);
    }

    public double convertcurrency(String field, String symbol, SymbolData symbolData, Number value) {
        return CONVERTCURRENCY(field, symbol, symbolData, value);
    }

    public double ConvertCurrency(String field, String symbol, SymbolData symbolData, Number value) {
        return CONVERTCURRENCY(field, symbol, symbolData, value);
    }

    /**
     * The target currency is the system currency taken from the current order entry defaults.
     */
    public double CONVERTCURRENCY(String field, String symbol, SymbolData symbolData, Number value) {
        OrderEntryDefaults defaults = OESettingsData.getDefaults();

        return CONVERTCURRENCY(field, symbol, symbolData, value, Currencies.getSystemCurrencySymbol(defaults));
    }

    public double convertcurrency(String field, String symbol, SymbolData symbolData, Number value, String toCurrency) {
        return CONVERTCURRENCY(field, symbol, symbolData, value, toCurrency);
    }

    public double ConvertCurrency(String field, String symbol, SymbolData symbolData, Number value, String toCurrency) {
        return CONVERTCURRENCY(field, symbol, symbolData, value, toCurrency);
    }

    /**
     * Attribute 258 on the symbol supplies, through its formatted string, the currency to convert
     * from. A null value or null symbolData returns 0. A missing attribute, or a
     * CurrencySubscriptionException, returns the value unconverted rather than failing.
     */
    public double CONVERTCURRENCY(String field, String symbol, SymbolData symbolData, Number value, String toCurrency) {
        if ((value != null) && (symbolData != null)) {
            SymbolAttributeData sad = symbolData.getAttribute(258);
            if (sad != null) {
                try {
                    return Currencies.convertCurrency(value.doubleValue(),
                            symbolData.getDisplaySymbolString(),
                             sad.getFormattedString(),
                            toCurrency,
                            true);
                }
                catch (CurrencySubscriptionException cse) {
                    return value.doubleValue();
                }
            }
            else {
                return value.doubleValue();
            }
        }
        else {
            return 0;
        }
    }

    public String convertcurrencypairs(SymbolData symbolData, String value, String toCurrency) {
        return CONVERTCURRENCYPAIRS(symbolData, value, toCurrency);
    }

    public String ConvertCurrencyPairs(SymbolData symbolData, String value, String toCurrency) {
        return CONVERTCURRENCYPAIRS(symbolData, value, toCurrency);
    }

    /**
     * Returns the input string untouched if symbolData is null, value is null or empty, or
     * toCurrency is null. Otherwise the text is parsed with the symbol's server and display price
     * bases, converted, and rounded to 8 decimals. If parsing fails, price stays 0 and the result
     * is the formatted conversion of 0, not the original text.
     */
    public String CONVERTCURRENCYPAIRS(SymbolData symbolData, String value, String toCurrency) {
        if (symbolData != null && value != null && !value.isEmpty() && toCurrency != null) {
            double price = 0;
            try {
                UniversalNumberFormat unf = new UniversalNumberFormat();
                unf.setPriceBases(symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
                Number newValue = unf.parse(value);
                price = newValue.doubleValue();
            } catch (Exception ignored) {
                //error while getting to the price
            }
            price = CONVERTCURRENCYPAIRS(symbolData, price, toCurrency);
            return NumberFormatUtil.roundDoubleTo(price, 8);
        }

        return value;
    }

    public double convertcurrencypairs(SymbolData symbolData, Number value, String toCurrency) {
        return CONVERTCURRENCYPAIRS(symbolData, value, toCurrency);
    }

    public double ConvertCurrencyPairs(SymbolData symbolData, Number value, String toCurrency) {
        return CONVERTCURRENCYPAIRS(symbolData, value, toCurrency);
    }

    /**
     * Unlike CONVERTCURRENCY, this returns the value as it is when the source and target
     * currencies already match ignoring case, for example "USD" and "usd". In that case Currencies
     * is never called.
     */
    public double CONVERTCURRENCYPAIRS(SymbolData symbolData, Number value, String toCurrency) {
        if ((value != null) && (symbolData != null)) {
            SymbolAttributeData sad = symbolData.getAttribute(258);
            if (sad != null) {
                try {
                    String fromCurrency = sad.getFormattedString();
                    if (toCurrency != null
                            && fromCurrency != null
                            && toCurrency.equalsIgnoreCase(fromCurrency)) {
                        return value.doubleValue();
                    }

                    return Currencies.convertCurrency(value.doubleValue(), symbolData.getDisplaySymbolString(), sad.getFormattedString(), toCurrency, true);
                }
                catch (CurrencySubscriptionException cse) {
                    return value.doubleValue();
                }
            }
            else {
                return value.doubleValue();
            }
        }
        else {
            return 0;
        }
    }

    /**
     * Returns the array length without looking at the elements. A null array throws
     * NullPointerException, as it does in every array function here.
     */
    public int Count(double[] args) {
        return args.length;
    }

    public int count(double[] args) {
        return args.length;
    }

    public int COUNT(double[] args) {
        return args.length;
    }

    public int Count(float[] args) {
        return args.length;
    }

    public int count(float[] args) {
        return args.length;
    }

    public int COUNT(float[] args) {
        return args.length;
    }

    /**
     * The default delimiters expect text such as "Bid:10.5, Time:09:30", where items are separated
     * by a comma and a space and each name is followed by a colon.
     */
    public Object ExtractValue(String values, String field) {
        return EXTRACTVALUE(values, field, ", ", ":");
    }

    public Object extractvalue(String values, String field) {
        return EXTRACTVALUE(values, field, ", ", ":");
    }

    public Object EXTRACTVALUE(String values, String field) {
        return EXTRACTVALUE(values, field, ", ", ":");
    }

    public Object ExtractValue(String values, String field, String fieldDelim, String equalsDelim) {
        return EXTRACTVALUE(values, field, fieldDelim, equalsDelim);
    }

    public Object extractvalue(String values, String field, String fieldDelim, String equalsDelim) {
        return EXTRACTVALUE(values, field, fieldDelim, equalsDelim);
    }

    /**
     * String.split treats both delimiters as regular expressions, so characters such as "." or "|"
     * would need escaping. Each item is split only at its first equalsDelim, so "Time:09:30" gives
     * "Time" and "09:30". Names match ignoring case. The loop does not stop, so the last matching
     * item wins. Returns null if nothing matches or values is null or empty.
     */
    public Object EXTRACTVALUE(String values, String field, String fieldDelim, String equalsDelim) {
        Object returnValue = null;
        if ((values != null) && (values.length() > 0)) {
            String[] fields = values.split(fieldDelim);
            for (String fieldValues : fields) {
                String[] data = fieldValues.split(equalsDelim, 2);
                if ((data.length == 2) && (data[0].equalsIgnoreCase(field) == true)) {
                    // A value with a colon after its first character is treated as a time. A colon
                    // at index 0 does not count.
                    if (data[1].indexOf(':') > 0) {  //Time being passed in.
                        // All spaces are removed before parsing, so "09 : 30" is read as "09:30".
                        String parseString = data[1].replace(" ", "");
                        try {
                            NCalendar readCal = new NCalendar();
                            SimpleDateFormat formatter = timeFormatter1PerThread.get();
                            formatter.setCalendar(readCal);
                            ParsePosition pos = new ParsePosition(0);
                            // parse(String, ParsePosition) signals failure by returning null
                            // rather than throwing. The check below also requires the whole text
                            // to be consumed. So "09:30:15" fails here, because parsing stops at
                            // index 5, and it falls through to the HH:mm:ss attempt.
                            Date parsed = formatter.parse(parseString, pos);
                            if ((parsed == null) || (pos.getIndex() != parseString.length()))
                                throw new ParseException(parseString, pos.getIndex());
                            readCal.setTime(parsed);
                            // Only the hour and minute are copied onto a fresh NCalendar, in the
                            // read calendar's time zone, and seconds are forced to 0. The other
                            // fields come from the fresh calendar.
                            NCalendar returnCal = new NCalendar();
                            returnCal.setTimeZone(readCal.getTimeZone());
                            returnCal.set(Calendar.HOUR_OF_DAY, readCal.get(Calendar.HOUR_OF_DAY));
                            returnCal.set(Calendar.MINUTE, readCal.get(Calendar.MINUTE));
                            returnCal.set(Calendar.SECOND, 0);
                            returnValue = returnCal;
                        }
                        catch (ParseException pe1) {
                            try {
                                NCalendar readCal = new NCalendar();
                                SimpleDateFormat formatter = timeFormatter2PerThread.get();
                                formatter.setCalendar(readCal);
                                // parse(String) throws only when it cannot match from the start,
                                // so unlike the first attempt, trailing characters after a match
                                // are accepted here.
                                readCal.setTime(formatter.parse(parseString));
                                NCalendar returnCal = new NCalendar();
                                returnCal.setTimeZone(readCal.getTimeZone());
                                returnCal.set(Calendar.HOUR_OF_DAY, readCal.get(Calendar.HOUR_OF_DAY));
                                returnCal.set(Calendar.MINUTE, readCal.get(Calendar.MINUTE));
                                returnCal.set(Calendar.SECOND, readCal.get(Calendar.SECOND));
                                returnValue = returnCal;
                            }
                            catch (ParseException pe2) {
                                try {
                                    NCalendar readCal = new NCalendar();
                                    SimpleDateFormat formatter = timeFormatter3PerThread.get();
                                    formatter.setCalendar(readCal);
                                    // The full date and time parsed from the text are returned as
                                    // they are, without copying fields.
                                    readCal.setTime(formatter.parse(parseString));
                                    returnValue = readCal;
                                }
                                catch (ParseException pe3) {
                                    // Text that fits none of the three patterns is returned as the
                                    // raw string.
                                    returnValue = data[1];
                                }
                            }
                        }
                    }
                    else {  //Numeric or string
                        try {
                            // Numeric text comes back as a Double, so "10.5" gives 10.5 and "42"
                            // gives 42.0. Text that does not parse, such as "abc", ends up
                            // returned as a String.
                            returnValue = Double.parseDouble(data[1]);
                        }
                        catch (NumberFormatException nfe1) {
                            try {
                                returnValue = Long.parseLong(data[1]);
                            }
                            catch (NumberFormatException nfe2) {
                                returnValue = data[1];
                            }
                        }
                    }
                }
            }
        }
        return returnValue;
    }

    public String FormatTime(GregorianCalendar cal, String format) {
        return FORMATTIME(cal, format);
    }

    public String formattime(GregorianCalendar cal, String format) {
        return FORMATTIME(cal, format);
    }

    /**
     * A new formatter is built on each call and uses the default time zone. An invalid pattern
     * throws IllegalArgumentException, and a null cal throws NullPointerException.
     */
    public String FORMATTIME(GregorianCalendar cal, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(cal.getTime());
    }

    public String formatexchangetime(String field, String symbol, SymbolData symbolData, GregorianCalendar cal, String format) {
        return FORMATEXCHANGETIME(field, symbol, symbolData, cal, format);
    }

    public String FormatExchangeTime(String field, String symbol, SymbolData symbolData, GregorianCalendar cal, String format) {
        return FORMATEXCHANGETIME(field, symbol, symbolData, cal, format);
    }

    /**
     * Formats the instant in the time zone of the symbol's exchange instead of the local one.
     * Returns "" when symbolData is null or the exchange has no ExchangeCode. TimeZone.getTimeZone
     * falls back to GMT for an ID it does not recognize.
     */
    public String FORMATEXCHANGETIME(String field, String symbol, SymbolData symbolData, GregorianCalendar cal, String format) {
        ExchangeCode ec = ((symbolData != null) ? ExchangeCode.getExchangeCode(symbolData.getExchangeInt()) : null);
        if (ec != null) {
            SimpleDateFormat df = new SimpleDateFormat(format);
            TimeZone tz = TimeZone.getTimeZone(ec.getTimeZoneString());
            df.setTimeZone(tz);
            return df.format(cal.getTime());
        }
        else {
            return "";
        }
    }

    /**
     * Returns null in the same cases where FORMATEXCHANGETIME returns "", so callers must check
     * for null.
     */
    public TimeZone getExchangeTimeZone(String field, String symbol, SymbolData symbolData) {
        ExchangeCode ec = ((symbolData != null) ? ExchangeCode.getExchangeCode(symbolData.getExchangeInt()) : null);
        if (ec != null) {
            return TimeZone.getTimeZone(ec.getTimeZoneString());
        }
        else {
            return null;
        }
    }

    /**
     * Reports the time zone a newly built NCalendar uses, so it follows whatever NCalendar chooses
     * by default.
     */
    public TimeZone getLocalTimeZone() {
        java.util.Calendar cal = new NCalendar();
        return cal.getTimeZone();
    }

    public GregorianCalendar StringToDateTime(String dateTime, String format) {
        return STRINGTODATETIME(dateTime, format);
    }

    public GregorianCalendar stringtodatetime(String dateTime, String format) {
        return STRINGTODATETIME(dateTime, format);
    }

    /**
     * Parses in the default time zone and returns null instead of throwing when the text cannot be
     * parsed. Like any SimpleDateFormat.parse(String), it accepts trailing text after a match.
     */
    public GregorianCalendar STRINGTODATETIME(String dateTime, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);
        GregorianCalendar gc = new GregorianCalendar();
        try {
            gc.setTime(df.parse(dateTime));
        }
        catch (ParseException pe) {
            gc = null;
        }
        return gc;
    }

    public double Max(double[] args) {
        return MAX(args);
    }

    public double max(double[] args) {
        return MAX(args);
    }

    /**
     * NaN marks the case where no element has been taken yet, so the first element always replaces
     * it. An empty array gives 0. Example: {3, 7, 5} gives 7. A NaN element is taken only while
     * the running value is NaN, so {NaN, 2} gives 2.
     */
    public double MAX(double[] args) {
        double returnValue = (args.length > 0) ? Double.NaN : 0;
        for (int i = 0; i < args.length; i++)
            if (Double.isNaN(returnValue) || (args[i] > returnValue))
                returnValue = args[i];
        return returnValue;
    }

    public float Max(float[] args) {
        return MAX(args);
    }

    public float max(float[] args) {
        return MAX(args);
    }

    /**
     * Same as the double version, in float precision.
     */
    public float MAX(float[] args) {
        float returnValue = (args.length > 0) ? Float.NaN : 0;
        for (int i = 0; i < args.length; i++)
            if (Float.isNaN(returnValue) || (args[i] > returnValue))
                returnValue = args[i];
        return returnValue;
    }


    public double Min(double[] args) {
        return MIN(args);
    }

    public double min(double[] args) {
        return MIN(args);
    }

    /**
     * Mirror of MAX with the comparison reversed. Example: {3, 7, 5} gives 3, and an empty array
     * gives 0.
     */
    public double MIN(double[] args) {
        double returnValue = (args.length > 0) ? Double.NaN : 0;
        for (int i = 0; i < args.length; i++)
            if (Double.isNaN(returnValue) || (args[i] < returnValue))
                returnValue = args[i];
        return returnValue;
    }

    public float Min(float[] args) {
        return MIN(args);
    }

    public float min(float[] args) {
        return MIN(args);
    }

    public float MIN(float[] args) {
        float returnValue = (args.length > 0) ? Float.NaN : 0;
        for (int i = 0; i < args.length; i++)
            if (Float.isNaN(returnValue) || (args[i] < returnValue))
                returnValue = args[i];
        return returnValue;
    }


    public NCalendar Now() {
        return NOW();
    }

    public NCalendar now() {
        return NOW();
    }

    public NCalendar NOW() {
        return new NCalendar();
    }

    public NCalendar oenow() {
        return OENOW();
    }

    public NCalendar OENow() {
        return OENOW();
    }

    /**
     * Starts from a local NCalendar so the calendar type and time zone stay the same. The instant
     * is then replaced by the order entry server's best-guess time.
     */
    public NCalendar OENOW() {
        NCalendar cal = NOW();
        long serverTime = OEServerConnection.getOEServerDateTimeBestGuess();
        cal.setTimeInMillis(serverTime);
        return cal;
    }

    public double Pow(double base, double exponent) {
        return POW(base, exponent);
    }

    public double pow(double base, double exponent) {
        return POW(base, exponent);
    }

    public double POW(double base, double exponent) {
        return Math.pow(base, exponent);
    }

    public float Pow(float base, float exponent) {
        return POW(base, exponent);
    }

    public float pow(float base, float exponent) {
        return POW(base, exponent);
    }

    public float POW(float base, float exponent) {
        return (float) Math.pow(base, exponent);
    }

    /**
     * Rounding is delegated to Util.strictRound. The float overloads below cast the result back,
     * so the rounded value carries only float precision.
     */
    public double Round(double value, int precision) {
        return Util.strictRound(value, precision);
    }

    public double round(double value, int precision) {
        return Util.strictRound(value, precision);
    }

    public double ROUND(double value, int precision) {
        return Util.strictRound(value, precision);
    }

    public float Round(float value, int precision) {
        return (float) Util.strictRound(value, precision);
    }

    public float round(float value, int precision) {
        return (float) Util.strictRound(value, precision);
    }

    public float ROUND(float value, int precision) {
        return (float) Util.strictRound(value, precision);
    }

    public double Sum(double[] args) {
        return SUM(args);
    }

    public double sum(double[] args) {
        return SUM(args);
    }

    /**
     * An empty array sums to 0.
     */
    public double SUM(double[] args) {
        double returnValue = 0;
        for (int i = 0; i < args.length; i++)
            returnValue += args[i];
        return returnValue;
    }

    public float Sum(float[] args) {
        return SUM(args);
    }

    public float sum(float[] args) {
        return SUM(args);
    }

    public float SUM(float[] args) {
        float returnValue = 0;
        for (int i = 0; i < args.length; i++)
            returnValue += args[i];
        return returnValue;
    }


    public double StDev(double[] args) {
        return STDEV(args);
    }

    public double stdev(double[] args) {
        return STDEV(args);
    }

    /**
     * Sample standard deviation, which divides by n - 1. Fewer than two elements gives 0. Example:
     * {2,4,4,4,5,5,7,9} has mean 5 and squared deviations summing to 32, and 32 / 7 ≈ 4.571, whose
     * square root is ≈ 2.138.
     */
    public double STDEV(double[] args) {
        double mean = average(args);
        double returnValue = 0;
        if (args.length > 1) {
            for (int i = 0; i < args.length; i++)
                returnValue += Math.pow(args[i] - mean, 2.0);
            returnValue = Math.sqrt(returnValue / (args.length - 1));
        }
        return returnValue;
    }

    public float StDev(float[] args) {
        return STDEV(args);
    }

    public float stdev(float[] args) {
        return STDEV(args);
    }

    /**
     * Math.pow returns a double, and the compound += narrows each partial sum back to float, so
     * rounding happens at every step.
     */
    public float STDEV(float[] args) {
        float mean = average(args);
        float returnValue = 0;
        if (args.length > 1) {
            for (int i = 0; i < args.length; i++)
                returnValue += Math.pow(args[i] - mean, 2.0);
            returnValue = (float) Math.sqrt(returnValue / (args.length - 1));
        }
        return returnValue;
    }

    public double Sqrt(double value) {
        return SQRT(value);
    }

    public double sqrt(double value) {
        return SQRT(value);
    }

    public double SQRT(double value) {
        return Math.sqrt(value);
    }

    public float Sqrt(float value) {
        return SQRT(value);
    }

    public float sqrt(float value) {
        return SQRT(value);
    }

    public float SQRT(float value) {
        return (float) Math.sqrt(value);
    }


    public NCalendar Time() {
        return TIME();
    }

    public NCalendar time() {
        return TIME();
    }

    /**
     * Like NOW, this returns a full NCalendar with date and time, not just a time of day.
     */
    public NCalendar TIME() {
        return new NCalendar();
    }


    public NCalendar OETime() {
        return OETIME();
    }

    public NCalendar oetime() {
        return OETIME();
    }

    /**
     * Returns exactly what OENOW returns.
     */
    public NCalendar OETIME() {
        return OENOW();
    }


    public NCalendar AtomicNow() {
        return ATOMICNOW();
    }

    public NCalendar atomicnow() {
        return ATOMICNOW();
    }

    /**
     * ATOMICTIME below returns the same AtomicClock reading.
     */
    public NCalendar ATOMICNOW() {
        return AtomicClock.getNow();
    }

    public NCalendar AtomicTime() {
        return ATOMICTIME();
    }

    public NCalendar atomictime() {
        return ATOMICTIME();
    }

    public NCalendar ATOMICTIME() {
        return AtomicClock.getNow();
    }


    public long TimeDiffMins(GregorianCalendar cal1, GregorianCalendar cal2) {
        return TIMEDIFFMINS(cal1, cal2);
    }

    public long timediffmins(GregorianCalendar cal1, GregorianCalendar cal2) {
        return TIMEDIFFMINS(cal1, cal2);
    }

    /**
     * Returns cal1 minus cal2, so the result is positive when cal1 is later. Long division
     * truncates toward zero: 150000 ms gives 2, and -150000 ms gives -2. A null argument gives 0.
     */
    public long TIMEDIFFMINS(GregorianCalendar cal1, GregorianCalendar cal2) {
        if (cal1 == null || cal2 == null)
            return 0;

        return (cal1.getTimeInMillis() - cal2.getTimeInMillis()) / (60 * 1000);
    }


    public long TimeDiffSeconds(GregorianCalendar cal1, GregorianCalendar cal2) {
        return TIMEDIFFSECONDS(cal1, cal2);
    }

    public long timediffseconds(GregorianCalendar cal1, GregorianCalendar cal2) {
        return TIMEDIFFSECONDS(cal1, cal2);
    }

    /**
     * Same as TIMEDIFFMINS but in whole seconds: 2500 ms gives 2, and -2500 ms gives -2.
     */
    public long TIMEDIFFSECONDS(GregorianCalendar cal1, GregorianCalendar cal2) {
        if (cal1 == null || cal2 == null)
            return 0;

        return (cal1.getTimeInMillis() - cal2.getTimeInMillis()) / (1000);
    }

//  ------------------------------------------------------------------------------------------------
//  static
//
//  Return true if the specified symbol is the last symbol cycled.
//
//  @param   symbolData                 The symbol to check.
//  @return  true if the symbol is the last symbol cycled.
//  ------------------------------------------------------------------------------------------------

    public static boolean isLastCycledSymbol(SymbolData symbolData) {
        // Reaches the shared instance, because the matching method is an instance method. The
        // empty field and symbol arguments do not affect the match.
        return CustomFieldMath.customFieldMathInstance().ISLASTCYCLEDSYMBOL("", "", symbolData);
    }

    //Instance holder for thread safety
    private static class LazyCustomMathInstance {
        /**
         * The JVM initializes this holder class only on first access, which creates the shared
         * instance lazily and exactly once without explicit locking.
         */
        static final CustomFieldMath customFieldMathInstance = new CustomFieldMath();
    }

    /**
     * Every caller gets the same instance, so values stored through SETVALUE on it are visible to
     * all of them.
     */
    public static CustomFieldMath customFieldMathInstance() {
        return LazyCustomMathInstance.customFieldMathInstance;
    }
}
