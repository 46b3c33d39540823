/*
 * Converts prices between currencies using exchange rates read from live forex symbol data. At
 * class load, currency definitions are read from the resource bundle into three sorted lookup
 * maps, keyed by ID, by name and by full name; findCurrency searches them in turn.
 * getExchangeRate, getForexRate (via currencyPrice) and normalizeToUSD resolve both currencies,
 * follow any dependent currency through its fixed ratio, and then pick a direct forex symbol, the
 * reverse symbol or a route through pegging currencies. Rates come from SymbolData fetched through
 * CurrencySymbolService and must be valid and complete. When the connection check in
 * updateBloomberg passes, missing pairs are added to the shared Currency objects at call time.
 */
package com.rentazo.fa.data.tm.calculator.field.currency;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedSet;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.Forex;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.tm.symbol.actor.CurrencySymbolService;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.util.StringOut;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class TMCurrencies {

    /**
     * Format template whose %s receives the unresolved symbol as passed in, which can be an empty
     * string after trimming.
     */
    private final static String CURRENCY_ERROR = "Unknown currency symbol <%s>. Exchange rate not computed.";

    /**
     * Fallback price field: getForexRateField reads it when the requested field holds no PriceAD,
     * and calculateForexRate always reads it.
     */
    private static final FieldID LAST_FIELD =  FieldIDList.get(116);

    /**
     * Sorted copy of every bundle key; it must be declared before the maps below, because static
     * initializers run in declaration order.
     */
    private static final Set<String> CURRENCY_KEYS = ImmutableSortedSet.copyOf(CurrencyBundle.getCurrencyKeys());

    /**
     * Collectors.toMap throws IllegalStateException on a repeated key, so two bundle entries with
     * the same ID (or, in the maps below, the same name or full name, including two empty full
     * names) make class initialization fail. Keys whose name is empty are dropped by the nonNull
     * filter.
     */
    private static final Map<String, Currency> CURRENCY_IDS = CURRENCY_KEYS.stream()
            .map(TMCurrencies::getCurrencyResource)
            .filter(Objects::nonNull)
            .collect(Collectors.collectingAndThen(Collectors.toMap(c -> c.getID(), c -> c),
                    ImmutableSortedMap::copyOf));


    /**
     * Each of the three maps calls getCurrencyResource separately, so each holds its own Currency
     * instances for the same key; a setter applied to an object from one map is not seen through
     * the others.
     */
    private final static Map<String, Currency> CURRENCY_NAMES =
            CURRENCY_KEYS.stream().map(TMCurrencies::getCurrencyResource)
                    .filter(Objects::nonNull)
                    .collect(Collectors.collectingAndThen(Collectors.toMap(c -> c.getName(), c -> c),
                            ImmutableSortedMap::copyOf));

    private static final Map<String, Currency> CURRENCY_FULL_NAMES =
            CURRENCY_KEYS.stream().map(TMCurrencies::getCurrencyResource)
                    .filter(Objects::nonNull)
                    .collect(Collectors.collectingAndThen(Collectors.toMap(c -> c.getFullName(), c -> c),
                            ImmutableSortedMap::copyOf));

    /**
     * Currency names stored under the bundle keys "usd_key" and "usx_key"; getExchangeRate
     * compares them with the upper-cased input symbols.
     */
    public final static String USD_SYMBOL = CurrencyBundle.getCurrencyName("usd_key");
    public final static String USX_SYMBOL = CurrencyBundle.getCurrencyName("usx_key");
 
    /**
     * Builds one Currency from the bundle entries for a key, or returns null when the key has no
     * name so that the static maps can skip it. Optional attributes are set only when the bundle
     * supplies them.
     */
    private static Currency getCurrencyResource(String key) throws MissingResourceException {

        String name = CurrencyBundle.getCurrencyName(Objects.requireNonNull(key));

        if(Strings.isNullOrEmpty(name)) {
            return null;
        }

        String fullName = Strings.nullToEmpty(CurrencyBundle.getFullName(key));

        Currency currency = new Currency(key, name, fullName);

        String active = CurrencyBundle.getActiveKey(key);

        if(active != null) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other present
            // value marks the currency inactive.
            currency.setActive(Boolean.valueOf(active));
        }

        String dfRatio = CurrencyBundle.getDependentFixedRatio(key);

        if(dfRatio != null) {
            try {
                currency.setDependentFixedRatio(Double.valueOf(dfRatio));
            } catch (NumberFormatException nfex) {
                // a malformed ratio is ignored
            }
        }

        String dCurrency = CurrencyBundle.getDependentCurrency(key);

        if(dCurrency != null) {
            currency.setDependentCurrency(dCurrency);
        }

        // Forex symbols are looked up by currency name, not by key, and stored as an immutable
        // copy; updateBloomberg later swaps in a rebuilt map instead of changing this one.
        Map<String, Forex> forexSymbols = ImmutableMap.copyOf(CurrencyBundle.getExchangeSymbols(name));

        currency.setForexSymbols(forexSymbols);

        currency.setFractional(CurrencyBundle.isFractional(key));

        String pegged = CurrencyBundle.getPeggingCurrency(key);

        if(pegged != null) {
            currency.setPegged(pegged);
        }

        return currency;
    }

    /**
     * Tries four lookups in a fixed order and returns the first match: exact name, upper-cased
     * name, ID, then full name. Null, empty or blank input returns null at once, which callers
     * turn into an exception or treat as inactive.
     */
    private static Currency findCurrency(String currencyString) {

        currencyString = Strings.nullToEmpty(currencyString);

        if(currencyString.trim().isEmpty()) {
            return null;
        }

        Currency foundCurrency = CURRENCY_NAMES.get(currencyString);

        if(foundCurrency == null) {

            foundCurrency = CURRENCY_NAMES.get(currencyString.toUpperCase());

            if(foundCurrency == null) {

                foundCurrency = CURRENCY_IDS.get(currencyString);

                if(foundCurrency == null) {

                    foundCurrency = CURRENCY_FULL_NAMES.get(currencyString);

                }
            }
        }

        return foundCurrency;
    }


    /**
     * Converts a missing subscription into a checked CurrencySubscriptionException so callers
     * never receive null SymbolData.
     */
    private static SymbolData getCurrencySymbolData(String currencySymbol)
            throws CurrencySubscriptionException {

        SymbolData symbolData = CurrencySymbolService.getCurrencySymbolData(currencySymbol);

        if (symbolData == null) {
            throw new CurrencySubscriptionException("No SymbolData for currency: " + currencySymbol);
        }
     
        return symbolData;
    }

    /**
     * Reads a price from subscribed symbol data, optionally inverts it, then scales it by
     * convertRate. Example: stored rate 1.25, invert true, convertRate 100 gives 1 / 1.25 = 0.8,
     * then 0.8 × 100 = 80. Inversion is skipped for zero or negative rates, which avoids division
     * by zero and leaves such a value only scaled.
     */
    private static double getForexRateField(SymbolData symbolData, FieldID field, boolean invert, double convertRate)
            throws CurrencySubscriptionException
    {
        if (symbolData == null)
            throw new CurrencySubscriptionException("[getForexRateField] SymbolData is null.", symbolData);

        if (!symbolData.isSymbolValid())
            throw new CurrencySubscriptionException("[getForexRateField] Invalid SymbolData: " + symbolData, symbolData);

        if (!symbolData.isRequestComplete())
            throw new CurrencySubscriptionException("[getForexRateField] Request is not complete for SymbolData: " + symbolData, symbolData);

        SymbolAttributeData attributeData = symbolData.getAttribute(field.getID());

        // If the requested field is absent or is not a price, the rate falls back to LAST_FIELD
        // before giving up.
        if (!(attributeData instanceof PriceAD)) {
            attributeData = symbolData.getAttribute(LAST_FIELD.getID());
        }

        if (!(attributeData instanceof PriceAD))
            throw new CurrencySubscriptionException("[getForexRateField] Invalid rate for field: " + field + ", symbolData: " + symbolData, symbolData);

        PriceAD forexPriceAD = (PriceAD)attributeData;

        double forexRate = forexPriceAD.getDoubleValue();

        if (invert && forexRate > 0.0)
            forexRate = 1.0 / forexRate;

        forexRate *= convertRate;

        return forexRate;

    }


    /**
     * Converts through pegging currencies when neither currency quotes the other directly. The
     * 'from' leg is the from-currency's own symbol to its peg; the 'to' leg is found on the
     * to-currency's peg, keyed by the to-currency's name. A currency with no peg fails in
     * findCurrency and throws here.
     */
    private static double getForexRatePegged(Currency currencyFrom, double convertRateFrom, Currency currencyTo, double convertRateTo, FieldID field)
            throws CurrencySubscriptionException
    {
        Currency currencyFromPegged = findCurrency(currencyFrom.getPegged());

        if (currencyFromPegged == null) {
            throw new CurrencySubscriptionException("[getForexRatePegged] Cannot find pegging currency for: " + currencyFrom);
        }

        Forex peggedFromForex = currencyFrom.getForex(currencyFromPegged.getName());

        if (peggedFromForex == null) {
            throw new CurrencySubscriptionException("[getForexRatePegged] Cannot find 'from' Forex value for currency: " + currencyFrom);
        }

        Currency currencyToPegged = findCurrency(currencyTo.getPegged());

        if (currencyToPegged == null) {
            throw new CurrencySubscriptionException("[getForexRatePegged] Cannot find pegging currency for: " + currencyTo);
        }

        Forex peggedToForex = currencyToPegged.getForex(currencyTo.getName());

        if (peggedToForex == null) {
            throw new CurrencySubscriptionException("[getForexRatePegged] Cannot find 'to' Forex value for currency: " + currencyTo);
        }

        double rate = 1.0;

        // Shared peg: two legs multiplied. Example: rate1 0.5 and rate2 2.0 give 1.0.
        if (currencyFromPegged.getName().equalsIgnoreCase(currencyToPegged.getName())) {

            SymbolData fromSymbolData = getCurrencySymbolData(peggedFromForex.getForexSymbol());
            SymbolData toSymbolData = getCurrencySymbolData(peggedToForex.getForexSymbol());

            double rate1 = getForexRateField(fromSymbolData, field, peggedFromForex.isInvert(), convertRateFrom);

            double rate2 = getForexRateField(toSymbolData, field, peggedToForex.isInvert(),convertRateTo);

            rate = rate1 * rate2;

        } else {

            // Different pegs need a third, peg-to-peg symbol, searched in both directions; if
            // neither exists, 1.0 is returned without reading any data.
            Forex peg2pegForex = currencyFromPegged.getForex(currencyToPegged.getName());

            if (peg2pegForex == null) {
                peg2pegForex = currencyToPegged.getForex(currencyFromPegged.getName());
            }

            if (peg2pegForex == null) {
                return rate;
            }

            SymbolData fromSymbolData = getCurrencySymbolData(peggedFromForex.getForexSymbol());
            SymbolData peg2pegSymbolData = getCurrencySymbolData(peg2pegForex.getForexSymbol());
            SymbolData toSymbolData = getCurrencySymbolData(peggedToForex.getForexSymbol());

            double rate1 = getForexRateField(fromSymbolData, field, peggedFromForex.isInvert(),convertRateFrom);

            double rate2 = getForexRateField(toSymbolData, field, peggedToForex.isInvert(),convertRateTo);

            // The peg-to-peg leg uses a scale of 1 because the dependent-ratio factors are already
            // applied in rate1 and rate2.
            double peg2pegRate = getForexRateField(peg2pegSymbolData, field, peg2pegForex.isInvert(), 1);

            rate = rate1 * peg2pegRate * rate2;
        }

        return rate;
 
    }

    /**
     * Used by currencyPrice; unlike getExchangeRate it takes the three-letter prefix of both
     * inputs, checks no active flag, has no USD/USX case and always reads the LAST_FIELD price.
     */
    private static double getForexRate(String fromCurrency, String toCurrency) throws CurrencySubscriptionException
    {
        double rate = 1.0;

        Currency currencyFrom = findCurrency(currencyPrefix(fromCurrency));

        Currency currencyTo = findCurrency(currencyPrefix(toCurrency));

        if (currencyFrom == null) {
            throw new CurrencySubscriptionException(String.format(CURRENCY_ERROR, fromCurrency));
        }

        if (currencyTo == null) {
            throw new CurrencySubscriptionException(String.format(CURRENCY_ERROR, toCurrency));
        }

        updateBloomberg(currencyFrom, fromCurrency, toCurrency);
        updateBloomberg(currencyTo, toCurrency, fromCurrency);

        double rateFrom =  1.0;
        double rateTo = 1.0;

        String dependentFrom = currencyFrom.getDependentCurrency();

        if (dependentFrom != null) {

            // Dependent ratios are applied in opposite directions on the two sides. Example: a
            // from-currency with ratio 100 gives rateFrom = 1 / 100 = 0.01, while a to-currency
            // with ratio 100 gives rateTo = 100.
            rateFrom /= currencyFrom.getDependentFixedRatio();

            currencyFrom = findCurrency(dependentFrom);
        }

        String dependentTo = currencyTo.getDependentCurrency();

        if (dependentTo != null) {

            rateTo *= currencyTo.getDependentFixedRatio();

            currencyTo = findCurrency(dependentTo);
        }

        if (currencyFrom.getName().equals(currencyTo.getName())) {
            return rateFrom * rateTo;
        }

        Forex forex = currencyFrom.getForex(currencyTo.getName());

        if (forex == null) {
            forex = currencyTo.getForex(currencyFrom.getName());
        }

        // calculateForexRate returns 1.0 when neither direction has a symbol, and in that case
        // rateFrom × rateTo is not applied.
        rate = calculateForexRate(forex, rateFrom * rateTo);

        return rate;
    }

    // When connected to Bloomberg, adds a direct, non-inverted forex symbol for a pair the currency lacks
    private static void updateBloomberg(Currency currency, String fromCurrency, String toCurrency) throws CurrencySubscriptionException {
        // Without the connection the stored forex symbols are used unchanged.
        if (!UserDataImpl.isBloombergConnected()) {
            return;
        }

        // Throws on a null currency and marks an inactive one active, so later checks in
        // getExchangeRate see it as active.
        validateCurrency(currency);

        Forex forex = currency.getForex(toCurrency);

        if (forex == null) {

            Map<String, Forex> forexSymbols = currency.getForexSymbols();

            ImmutableMap.Builder<String, Forex> builder = new ImmutableMap.Builder<>();

            // The map is rebuilt without any existing entry for toCurrency, because
            // ImmutableMap.Builder.build throws on a repeated key once the new entry is added.
            for (Map.Entry<String, Forex> entry : forexSymbols.entrySet()) {
                if (entry.getKey().equals(toCurrency)) {
                    continue;
                }
                builder.put(entry);
            }

            // The symbol is the two codes joined, so from "EUR" to "USD" gives "EURUSD", read
            // without inversion.
            Forex forexToAdd = new Forex(fromCurrency + toCurrency, false);

            StringOut.println("Bloomberg check: Forex not found for currency " +
                    currency.getName() + ", adding Forex symbol " + fromCurrency + toCurrency + " with invert set to false");

            builder.put(toCurrency, forexToAdd);

            // The rebuilt map is stored on the Currency instance returned by findCurrency, so
            // later lookups of that instance see the added pair.
            currency.setForexSymbols(builder.build());

        }
    }

    /**
     * Null counts as inactive, so an unknown currency makes getExchangeRate return 1.0 rather than
     * throw.
     */
    private static boolean isCurrencyActive(Currency currency) {
        if (currency == null) {
            return false;
        }
        return currency.isActive();
    }

    private static void validateCurrency(Currency currency) throws CurrencySubscriptionException {
        if (currency == null) {
            throw new CurrencySubscriptionException("[validateCurrency] Currency is null.");
        }

        if (!currency.isActive()) {
            // the active flag is not honored; inactive currencies are switched to active
            currency.setActive(true);
        }
    }


    /**
     * Like getCurrencySymbolData plus getForexRateField, but always reads the LAST_FIELD price and
     * returns 1.0 when there is no forex.
     */
    private static double calculateForexRate(Forex forex, double dependentRate)
            throws CurrencySubscriptionException
    {
        if (forex == null) {
            return 1.0;
        }

        SymbolData symbolData = CurrencySymbolService.getCurrencySymbolData(forex.getForexSymbol());

        if (symbolData == null) {
            throw new CurrencySubscriptionException("Could not subscribe to Forex symbol: " + forex.getForexSymbol());
        }

        return getForexRateField(symbolData, LAST_FIELD, forex.isInvert(), dependentRate);
    }

    /**
     * Keeps the first three characters. Example: "EURX" gives "EUR". Inputs shorter than three
     * characters raise StringIndexOutOfBoundsException, which is rethrown as
     * CurrencySubscriptionException.
     */
    private static String currencyPrefix(String currencyName) throws CurrencySubscriptionException {
        try {
            return currencyName.substring(0, 3);
        } catch (StringIndexOutOfBoundsException sioobe) {
            throw new CurrencySubscriptionException("Cannot extract currency prefix from <" + currencyName + ">");
        }
    }


    /**
     * Converts a price into the currency stored under "usd_key", taking the source currency from
     * the symbol data. It uses getExchangeRate with the LAST_FIELD price.
     */
    public static double normalizeToUSD(SymbolData fromSymbolData, double price)
    {
        try {
            String toCurrencyUSD = CURRENCY_IDS.get("usd_key").getName();
         
            String fromCurrency = CurrencyCalculators.getCurrencyKey(fromSymbolData);
         
            double fxRate = getExchangeRate(fromCurrency, toCurrencyUSD, LAST_FIELD);
         
            // The rate is used at full precision when it is multiplied.
            BigDecimal bigFxRate = BigDecimal.valueOf(fxRate);

            BigDecimal bigValue  = BigDecimal.valueOf(price);

            // DECIMAL64 keeps 16 significant digits. Example: 1234.5678 × 1.1 = 1358.02458, which
            // is kept as is.
            BigDecimal result = bigValue.multiply(bigFxRate, MathContext.DECIMAL64);

            return result.doubleValue();

        } catch (Exception e) {
            // on any failure the price is returned unconverted
        }

        // Reached only after an exception, because the try block returns on success.
        return price;
    }

    /**
     * Multiplies by the rate from getForexRate; any failure in that lookup is thrown to the
     * caller, unlike normalizeToUSD.
     */
    public static double currencyPrice(double initialPrice, String fromCurrency, String toCurrency)
            throws CurrencySubscriptionException
    {
        double conversionRate = getForexRate(fromCurrency, toCurrency);
        return initialPrice * conversionRate;
    }

    /**
     * Returns the rate that turns an amount in fromSymbol into toSymbol, read from fieldId. Both
     * inputs are trimmed and upper-cased, and only fromSymbol is cut to its three-letter prefix,
     * so toSymbol must match a whole name, ID or full name. Checks run in a fixed order: identical
     * codes, inactive currencies, dependent ratios, the USD/USX pair, same resolved currency,
     * direct forex, reverse forex, and last the pegged route.
     */
    public static double getExchangeRate(String fromSymbol, String toSymbol, FieldID fieldId) throws CurrencySubscriptionException {

        fromSymbol = Strings.nullToEmpty(fromSymbol).trim().toUpperCase();

        if(fromSymbol.isEmpty())
        {
            throw new CurrencySubscriptionException(String.format(CURRENCY_ERROR, fromSymbol));
        }

        toSymbol = Strings.nullToEmpty(toSymbol).trim().toUpperCase();

        if(toSymbol.isEmpty())
        {
            throw new CurrencySubscriptionException(String.format(CURRENCY_ERROR, toSymbol));
        }

        String subFromSymbol = currencyPrefix(fromSymbol);

        // Example: "EURX" to "EUR" returns 1.0 before any lookup or subscription.
        if (subFromSymbol.equalsIgnoreCase(toSymbol)) {
            return 1.0;
        }

        Currency currencyFrom = findCurrency(subFromSymbol);

        Currency currencyTo = findCurrency(toSymbol);

        // Runs before the active check; while connected, updateBloomberg throws for an unknown
        // currency instead of letting it fall through to 1.0.
        if (UserDataImpl.isBloombergConnected()) {

            updateBloomberg(currencyFrom, subFromSymbol, toSymbol);

            updateBloomberg(currencyTo, toSymbol, subFromSymbol);
        }

        if (!isCurrencyActive(currencyFrom) || !isCurrencyActive(currencyTo)) {
            return 1.0;
        }

        double convertRateFrom = 1.0;
        double convertRateTo = 1.0;

        if (currencyFrom.getDependentCurrency() != null) {
            convertRateFrom /= currencyFrom.getDependentFixedRatio();
            // The currency is replaced by the one it depends on; if that lookup fails,
            // validateCurrency below throws on null.
            currencyFrom = findCurrency(currencyFrom.getDependentCurrency());
        }

        if (currencyTo.getDependentCurrency() != null) {
            convertRateTo *= currencyTo.getDependentFixedRatio();
            currencyTo = findCurrency(currencyTo.getDependentCurrency());
        }

        // The USD/USX pair skips the forex lookup and returns only the dependent-ratio product,
        // compared against the full symbols, not the prefix.
        if ((fromSymbol.equals(USX_SYMBOL) && toSymbol.equals(USD_SYMBOL)) ||
                (fromSymbol.equals(USD_SYMBOL) && toSymbol.equals(USX_SYMBOL))) {
            return convertRateFrom * convertRateTo;
        }

        validateCurrency(currencyFrom);
        validateCurrency(currencyTo);

        if (currencyFrom.getName().equals(currencyTo.getName())) {
            return convertRateFrom * convertRateTo;
        }

        Forex forex = currencyFrom.getForex(currencyTo.getName());

        if (forex != null) {
            SymbolData symbolData = getCurrencySymbolData(forex.getForexSymbol());
            return getForexRateField(symbolData, fieldId, forex.isInvert(), convertRateFrom * convertRateTo);
        }

        // The reverse pair reuses that symbol's own invert flag, so the from/to direction is not
        // flipped here.
        forex = currencyTo.getForex(currencyFrom.getName());

        if (forex != null) {
            SymbolData symbolData = getCurrencySymbolData(forex.getForexSymbol());
            return getForexRateField(symbolData, fieldId, forex.isInvert(), convertRateFrom * convertRateTo);
        }

        // Reached only when neither currency lists the other; the dependent factors are handed on
        // separately for each leg.
        return getForexRatePegged(currencyFrom, convertRateFrom, currencyTo, convertRateTo, fieldId);
    }

    /**
     * Prints each bundle key with the ID, name, full name and forex map of its Currency, skipping
     * keys without a name. The name and full name are read back through the other two maps, which
     * hold separate instances with equal values.
     */
    public static void main(String[] args) {
           for(String k : CURRENCY_KEYS) {
               System.out.println(k);

               Currency c = CURRENCY_IDS.get(k);

               if (c == null) {
                   continue;
               }

               System.out.println("--> ID: " + c.getID());
               System.out.println("--> NAME: " + CURRENCY_NAMES.get(c.getName()).getName());
               System.out.println("--> FULL_NAME: " + CURRENCY_FULL_NAMES.get(c.getFullName()).getFullName());


               if(c.getForexSymbols() != null && !c.getForexSymbols().isEmpty()) {
                   System.out.println("--> FOREX: " + c.getForexSymbols());
               }
           }
    }
}
