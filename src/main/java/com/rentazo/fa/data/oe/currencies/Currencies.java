/*
 * Keeps a static registry of the currencies configured in CurrencyBundle, loaded once by the
 * static initializer, and computes exchange rates between them from subscribed forex symbols.
 * Lookups by short or full name feed two conversion paths: getForexRateField subscribes forex
 * symbols through the master user's portfolio and reads a price field on the calling thread, and
 * refreshCurrencyRate hands the same forex legs to a GroupedCurrencyListener. Both paths first
 * swap a dependent currency for its base using a fixed ratio, then try a direct forex pair from
 * either side, then route through pegged currencies. Every subscription is recorded in
 * currencySymbolMap. When Bloomberg is connected, the registry's shared Currency objects are
 * changed: they are forced active and given extra forex entries. FxRateTask runs conversions on
 * one background thread until dispose shuts it down.
 */
package com.rentazo.fa.data.oe.currencies;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.Forex;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

public class Currencies
{
    /**
     * One listener instance is attached to every new currency subscription made in
     * subscribeSymbolCurrency.
     */
    private final static CurrencySymbolChangedListener currencySymbolChangedListener = new CurrencySymbolChangedListener();

    /**
     * Bundle key of the fallback currency used by getCurrencyString, getSystemCurrencySymbol and
     * getDefaultCurrencyName.
     */
    public static final String DEFAULT_CURRENCY_KEY = "usd_key";

    /**
     * Holds every bundle currency that has both a name and a full name, in bundle key order. It is
     * filled only by the static initializer, and the getters hand out copies.
     */
    private static final Collection<Currency> currencies = new ArrayList<Currency>();
    /**
     * Holds the currencies that were active at load time. Later setActive(true) calls made during
     * Bloomberg checks do not add to this list, so getActiveCurrencies reflects only the load-time
     * state.
     */
    private static final Collection<Currency> activeCurrencies = new ArrayList<Currency>();

	/**
	 * Filled once from CurrencyBundle.getExchangeSymbols() and returned by the getter without
	 * copying.
	 */
	private static final Collection<String> supportedCurrencyExchangeSymbols = new HashSet<String>();

    /**
     * Keyed by the upper-cased short name so that getCurrencyByName is case-insensitive. Full
     * names are not keys here and need the linear scan in getCurrencyByName. If two keys share a
     * name, the later one overwrites the entry here, but both stay in the currencies list.
     */
    private static final ConcurrentHashMap<String, Currency> currenciesHash =
            new ConcurrentHashMap<String, Currency>();

    /**
     * The price field that the synchronous conversion methods read when the caller passes no
     * field, including FxRateTask.run.
     */
    private static final FieldID lastField = FieldIDList.get(116);

    /**
     * Maps each subscribed currency symbol to the stock symbols that requested it.
     */
    private final static Map<String, Set<String>> currencySymbolMap =
            new ConcurrentHashMap<String, Set<String>>();

    /**
     * Set with the runtime parameter -DblankCurrency=true to load the exchange to currency mappings from
     * currencymap.properties.
     */
    private static final boolean blankCurrency = Boolean.getBoolean("blankCurrency");
    
    /**
     * A relative path, so it resolves against the process working directory.
     */
    private static final String exchangeCurrencyMappingsFileName = "currencymap.properties";
    
    /**
     * Looked up by getCurrencyId with an upper-cased exchange code, so only upper-case keys in the
     * file can match. The map stays empty unless blankCurrency is set and the file loads.
     */
    private static final Properties exchangeToCurrencyMap = new Properties();
    
    /**
     * The requester name recorded in currencySymbolMap for subscriptions made by getForexRate,
     * which has no stock symbol of its own.
     */
    private static final String CURRENCY_STOCK_SYMBOL = "currency.stock.symbol";
    
    /**
     * A single-thread executor, so FxRateTasks run one at a time in the order they were submitted.
     */
    private static final ExecutorService fxRateTaskExecutor;

    static
    {
        // The exchange symbols are copied first. Only the currency loop below depends on the
        // bundle's per-key entries.
        supportedCurrencyExchangeSymbols.addAll(CurrencyBundle.getExchangeSymbols());

		// build the set of pre-configured currencies
        for (String key : CurrencyBundle.getCurrencyKeys())
        {
            // Returns null when the key has no name or full name, and such keys are left out of
            // all three collections.
            Currency currency = getCurrencyResource(key);
            if (currency != null)
            {
                currenciesHash.put(currency.getName().toUpperCase(), currency);

                currencies.add(currency);

                if (currency.isActive())
                {
                    activeCurrencies.add(currency);
                }
            }
        }
        // The mapping file is read only when the flag is set. A missing file is reported on stderr
        // and leaves the map empty. Other load failures are printed and do not stop class
        // initialization.
        if (blankCurrency)
        {
            FileInputStream propertiesIS = null;
            try
            {
                File propertiesFile = new File(exchangeCurrencyMappingsFileName);
                propertiesIS = new FileInputStream(propertiesFile);
                exchangeToCurrencyMap.load(propertiesIS);
            }
            catch (FileNotFoundException fileNotFoundException)
            {
                System.err.println(fileNotFoundException);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The stream is closed in finally so it is released whether or not load threw. A
                // failing close is only logged.
                if (propertiesIS != null)
                {
                    try
                    {
                        propertiesIS.close();
                    }
                    catch (IOException e)
                    {
                        StringOut.printException(e);
                    }
                }
            }
        }
        
        // The executor is created last. Its thread names are built from the class name plus
        // "FxRateTask".
        fxRateTaskExecutor = Executors.newSingleThreadExecutor(ThreadFactories.newFactory(Currencies.class.getSimpleName()+"FxRateTask"));
    }

    public static Collection<String> getSupportedCurrencyExchangeSymbols()
    {
        // Returns the live set, so any change a caller makes is seen by every other caller.
        return supportedCurrencyExchangeSymbols;
    }

	/**
	 * @return An empty (none) Currency, or null if it is not configured
	 */
	public static Currency getEmptyCurrency()
    {
        // Builds a fresh Currency from none_key on each call. It carries no active flag, forex map
        // or peg, and serves as a name-only placeholder.
        Currency currency = null;

        String name = CurrencyBundle.getCurrencyName("none_key");
        String fullName = CurrencyBundle.getFullName("none_key");

        if ((fullName != null) && (name != null))
        {
            currency = new Currency("none_key", name, fullName);
        }

        return currency;
    }

    /**
     * Builds and returns a Currency bean from the supplied currency id or key.
     * 
     * @param key
     *            The id or key used as a lookup into properties
     * @return A Currency bean corresponding to the supplied key
     * @throws MissingResourceException
     *             if the selected id or key was not found
     */
    static Currency getCurrencyResource(String key) throws MissingResourceException
    {
        // Only name and full name are required. The active, ratio, dependent, peg and fractional
        // settings are optional overlays on the new bean.
        Currency currency = null;

        String name = CurrencyBundle.getCurrencyName(key);
        String fullName = CurrencyBundle.getFullName(key);
    	String active = CurrencyBundle.getActiveKey(key);
    	String pegged = CurrencyBundle.getPeggingCurrency(key);

    	String dCurrency = CurrencyBundle.getDependentCurrency(key);
    	String dfRatio = CurrencyBundle.getDependentFixedRatio(key);

    	if ((fullName != null) && (name != null))
    	{
            currency = new Currency(key, name, fullName);

            if (active != null)
                currency.setActive(Boolean.valueOf(active));

            if (dfRatio != null) {
                // An unparsable ratio is silently dropped, which leaves the Currency's own default
                // ratio in place.
                try {
                    currency.setDependentFixedRatio((Double.valueOf(dfRatio)));
                } catch (NumberFormatException e) {}
            }

            if (dCurrency != null)
                currency.setDependentCurrency(dCurrency);

            // Forex pairs are looked up by the currency's short name, not by its bundle key, and
            // the returned map is shared with the Bloomberg code that adds entries to it.
            Map<String, Forex> forexSymbols = CurrencyBundle.getExchangeSymbols(name);
            currency.setForexSymbols(forexSymbols);

            currency.setFractional(CurrencyBundle.isFractional(key));

            if (pegged != null)
                currency.setPegged(pegged);

        }

        return currency;
    }

    /**
     * @return A collection of currencies
     */
    public static Collection<Currency> getCurrencies()
    {
        // Copies the list so callers cannot change the registry. The Currency objects inside are
        // still the shared instances.
        return new ArrayList<Currency>(currencies);
    }

    /**
     * @return A collection of currencies that are "active" currencies
     */
    public static Collection<Currency> getActiveCurrencies()
    {
        return new ArrayList<Currency>(activeCurrencies);
    }

    /**
     * Using the supplied ID, returns a Currency object associated to this ID.
     *  
     */
    public static Currency getCurrencyByID(String key)
    {
        return getCurrencyByID(key, false);
    }

    /**
     * Using the supplied ID, returns a Currency object associated with this ID.
     * 
     * @param key
     *            a currency key
     * @param defaultToNone
     *            If true default to none_key
     * @return A currency or null if key not found and default to None not enabled.
     *  
     */
    public static Currency getCurrencyByID(String key, boolean defaultToNone)
    {
        Currency currency = null;

        // A key resolves in two steps: first to its bundle name, then through the name lookup. A
        // key therefore finds a registered Currency only if its bundle name is registered as a
        // short or full name.
        String currencyName = CurrencyBundle.getCurrencyName(key);
        currency = getCurrencyByName(currencyName, defaultToNone);

        return currency;
    }

    /**
     * @return A currency based on the name supplied, or null if no currency by that name is found
     */
    public static Currency getCurrencyByName(String currencyName)
    {
        return getCurrencyByName(currencyName, false);
    }

    /**
     * @param currencyName
     *            A valid currency name or full name, or null
     * @param defaultToNone
     *            If true, default to the none currency when no match is found
     * @return The matching currency object or null if no match found and defaultToNone is false
     */
    public static Currency getCurrencyByName(String currencyName, boolean defaultToNone)
    {
        Currency foundCurrency = null;

        if (currencyName != null)
        {
            // The first attempt is an exact short-name match after upper-casing, so "eur" and
            // "EUR" find the same entry.
            foundCurrency = currenciesHash.get(currencyName.toUpperCase());

            if (foundCurrency == null)
            {
                // The fallback scans a copy of the registry by full name, case-insensitively. The
                // first match in load order wins.
                String tmpName = currencyName.toUpperCase();
                for (Currency currency : getCurrencies())
                {
                    // search by full name
                    if (tmpName.equals(currency.getFullName().toUpperCase()))
                    {
                        // this is the match
                        foundCurrency = currency;
                        break;
                    }
                }
            }
        }

        // The none fallback is built anew through getCurrencyResource on each call and is not a
        // registered instance.
        if (foundCurrency== null && defaultToNone)
        {
            foundCurrency = getCurrencyResource("none_key");
        }

        return foundCurrency;
    }


    public static String getGlobalCurrencyKey(OrderEntryDefaults oeDefaults)
    {
    	// The first key in the bundle is used whenever the defaults are absent or give no
    	// acceptable key.
    	String defaultCurrencyKey = CurrencyBundle.getCurrencyKeys()[0];
    	if (oeDefaults != null ) {
    		String currencyKey = oeDefaults.getProperty(null , "oe.currency.string.id");
    		// A stored value is accepted only if it contains "key". For example "eur_key" replaces
    		// the fallback, while a plain name such as "EUR" is ignored.
    		if ((currencyKey != null) && (currencyKey.indexOf("key") > -1)) {
    			defaultCurrencyKey = currencyKey;
    		}
    	}
    	return defaultCurrencyKey;
    }

    public static String getGlobalCurrencyDisplayString( )
    {
    	OrderEntryDefaults defaults = OESettingsData.getDefaults();
    	String keyValue = getGlobalCurrencyKey(defaults);
    	// Maps the chosen key to its display name in the bundle.
    	return CurrencyBundle.getCurrencyName(keyValue);
    }

    static double getExchangeRateField(String fromSymbol, String toSymbol, String symbol, FieldID field){
    	// Any subscription or lookup failure becomes a rate of 1, so callers keep the price
    	// unconverted. For example, a price of 50 stays 50.
    	try{
    		return getForexRateField(fromSymbol, toSymbol, symbol, field);
    	}catch(CurrencySubscriptionException e){
    		return 1d; // fails
    	}
    }

	public static void refreshCurrencyRate(Currency fromCurrency, Currency toCurrency, 
											int fieldID, 
											CurrencyRateListener listener)
															throws CurrencySubscriptionException
	{
		// The int id is resolved to a FieldID once and used for every leg handed to the group
		// listener.
		final FieldID field = FieldIDList.get(fieldID);
		String fromSymbol = fromCurrency.getName();
		String toSymbol = toCurrency.getName();
        StringOut.println("Asynch get of " + fromSymbol + " " + toSymbol);
        if (fromSymbol != null && toSymbol != null) {
			String tmpFromSymbol = fromSymbol;
			try {
				// Only the source name is cut to its first three characters, so "EURX" becomes
				// "EUR" while toSymbol is compared as given. A source shorter than three
				// characters throws.
				tmpFromSymbol = tmpFromSymbol.substring(0, 3);
			} catch (java.lang.StringIndexOutOfBoundsException sioobe) {
				throw new CurrencySubscriptionException("Unexpected currency symbol <"
						                                + tmpFromSymbol
						                                + "> exchange rate not computed", null);
			}

			// if the base currency is the same as the currency to convert to return 1
			if (!tmpFromSymbol.equals(toSymbol)) {	
				// This branch runs only when the truncated source differs from the target. Equal
				// currencies skip all lookups and get a rate of 1 at the end.
				boolean invert = false;
				double convertRateFrom = 1;
				double convertRateTo = 1;
				
				Currency currencyFrom = getCurrencyByName(tmpFromSymbol);
				Currency currencyTo = getCurrencyByName(toSymbol);

				// check bloomberg connectivity and add Forex that we will get from Bloomberg
				// into the temporal FOREX maps such that the following algorithm will work
				if (UserDataImpl.isBloombergConnected()) {
					// When Bloomberg is connected, both currencies are forced active. A forex
					// named by joining the two untruncated symbols, such as "EURUSD", is added
					// under the other side's name if missing. This changes the shared registry for
					// every later call.
					if (currencyFrom != null) {
						if (! currencyFrom.isActive())
							currencyFrom.setActive(true);
						Forex forex = currencyFrom.getForex(toSymbol);
						if (forex == null) {
							 Map forexSymbols = currencyFrom.getForexSymbols();
							// to symbol to forex symbol, invert really does not mean anything here
							Forex forexToAdd = new Forex(fromSymbol + toSymbol, false);
							StringOut.println("Bloomberg check: Forex not found for currency "
									+ currencyFrom.getName() + ", adding Forex symbol "
									+ fromSymbol + toSymbol + " with invert set to false");
							 forexSymbols.put(toSymbol, forexToAdd);
						}
					}
					if (currencyTo != null) {
						if (! currencyTo.isActive())
							currencyTo.setActive(true);
						Forex forex = currencyTo.getForex(fromSymbol);
						if (forex == null) {
							 Map forexSymbols = currencyTo.getForexSymbols();
							// to symbol to forex symbol, invert really does not mean anything here
							Forex forexToAdd = new Forex(toSymbol+fromSymbol, false);
							StringOut.println("Bloomberg check: Forex not found for currency "
									+ currencyTo.getName() + ", adding Forex symbol "
									+ toSymbol + fromSymbol + " with invert set to false");
							 forexSymbols.put(fromSymbol, forexToAdd);
						}
					}

				}

				// An unknown or inactive source is rejected before the target is checked. An
				// unknown currency is named through the none placeholder in the message.
				if ((currencyFrom == null) || (!currencyFrom.isActive()))
				{
					if (currencyFrom == null)
						currencyFrom = getEmptyCurrency();

					throw new CurrencySubscriptionException(
					        "currency conversion not supported <"
					                + currencyFrom.getName()
					                + "> exchange rate not computed", null);
				} else if ((currencyTo == null) || (!currencyTo.isActive())) {
					if (currencyTo == null)
						currencyTo = getEmptyCurrency();
					throw new CurrencySubscriptionException(
					        "currency conversion not supported <"
					                + currencyTo.getName()
					                + "> exchange rate not computed", null);

				} else if ((currencyFrom != null) && (currencyTo != null)) {
					// A dependent currency is swapped for its base with a fixed ratio. For
					// example, a source with ratio 100 makes convertRateFrom 1/100 = 0.01, and the
					// conversion continues from its base currency. A dependent target multiplies
					// convertRateTo instead.
					if (currencyFrom.getDependentCurrency() != null) {
						convertRateFrom /= currencyFrom.getDependentFixedRatio();
						currencyFrom = getCurrencyByName(currencyFrom.getDependentCurrency());
					}

					if (currencyTo.getDependentCurrency() != null) {
						convertRateTo *= currencyTo.getDependentFixedRatio();
						currencyTo = getCurrencyByName(currencyTo.getDependentCurrency());
					}
				}

				// A direct pair is tried first in the source's forex map keyed by the target name,
				// then in the target's map keyed by the source name.
				invert = false;
				Forex forex = currencyFrom.getForex(currencyTo.getName());
				if (forex != null) {
					// The single direct leg is given with the combined dependent multiplier to a
					// GroupedCurrencyListener that wraps the caller's listener, and the group is
					// then started.
					GroupedCurrencyListener groupListener = new GroupedCurrencyListener(listener); 
					groupListener.addSymbol(forex, field, convertRateFrom * convertRateTo);
					groupListener.start();
				} else {
					forex = currencyTo.getForex(currencyFrom.getName());
					if (forex != null) {
						GroupedCurrencyListener groupListener = new GroupedCurrencyListener(listener); 
						groupListener.addSymbol(forex, field, convertRateFrom * convertRateTo);
						groupListener.start();
					} else {
						// no direct forex, convert through the pegged currencies
						Currency currencyFromPegged = getCurrencyByName(currencyFrom.getPegged());
						Currency currencyToPegged = getCurrencyByName(currencyTo.getPegged());
						// Routing through pegs needs both currencies to name a registered peg
						// currency, or the conversion fails here.
						if (currencyFromPegged == null || currencyToPegged == null)
							throw new CurrencySubscriptionException("Currency conversion NOT supported from "
									+ currencyFrom.getName() + " to " + currencyTo.getName(), null);
						// The legs are source to source peg, and target peg to target. Either can
						// be null here, because this path does not check them before adding them.
						Forex peggedFromForex = currencyFrom.getForex(currencyFromPegged.getName());
						Forex peggedToForex = currencyToPegged.getForex(currencyTo.getName());

						// With a shared peg there are two legs, carrying the source and target
						// multipliers. Otherwise a third, peg-to-peg leg is added between them:
						// the target multiplier rides on that middle leg and the last leg gets 1,
						// which yields the same overall product.
						if (currencyFromPegged.getName().equals(currencyToPegged.getName())) {
							GroupedCurrencyListener groupListener = new GroupedCurrencyListener(listener); 
							groupListener.addSymbol(peggedFromForex, field, convertRateFrom);
							groupListener.addSymbol(peggedToForex, field, convertRateTo);
							groupListener.start();
						}else {
							Forex peg2pegForex = currencyFromPegged.getForex(currencyToPegged.getName());
							
							GroupedCurrencyListener groupListener = new GroupedCurrencyListener(listener); 
							groupListener.addSymbol(peggedFromForex, field, convertRateFrom);
							groupListener.addSymbol(peg2pegForex, field, convertRateTo);
							groupListener.addSymbol(peggedToForex, field, 1d);
							groupListener.start();
						}
					}
				}
			} else {
				// The listener is called at once on the caller's thread when both sides are the
				// same currency.
				listener.conversionRateSubscribed(1d);
			}
		}
	}
	
    static double getForexRateField(String fromSymbol,
            String toSymbol, String symbol, FieldID field)
            throws CurrencySubscriptionException {
        // The default 1.0 is returned when either symbol is null, when both name the same
        // currency, or when a peg leg is missing on the pegged route.
        double rate = 1.0;
        if (fromSymbol != null && toSymbol != null) {
			String tmpFromSymbol = fromSymbol;
			try {
				// The same three-character truncation of the source as in refreshCurrencyRate. For
				// example, "EURX" becomes "EUR".
				tmpFromSymbol = tmpFromSymbol.substring(0, 3);
			} catch (java.lang.StringIndexOutOfBoundsException sioobe) {
				throw new CurrencySubscriptionException("Unexpected currency symbol <"
						                                + tmpFromSymbol
						                                + "> exchange rate not computed", null);
			}

			// if the base currency is the same as the currency to convert to return 1
			if (!tmpFromSymbol.equals(toSymbol)) {	
				boolean invert = false;
				double convertRateFrom = 1;
				double convertRateTo = 1;
				
				Currency currencyFrom = getCurrencyByName(tmpFromSymbol);
				Currency currencyTo = getCurrencyByName(toSymbol);

				// check bloomberg connectivity and add Forex that we will get from Bloomberg
				// into the temporal FOREX maps such that the following algorithm will work
				if (UserDataImpl.isBloombergConnected()) {
					if (currencyFrom != null) {
						if (! currencyFrom.isActive())
							currencyFrom.setActive(true);
						Forex forex = currencyFrom.getForex(toSymbol);
						if (forex == null) {
							 Map forexSymbols = currencyFrom.getForexSymbols();
							// to symbol to forex symbol, invert really does not mean anything here
							Forex forexToAdd = new Forex(fromSymbol + toSymbol, false);
							StringOut.println("Bloomberg check: Forex not found for currency "
									+ currencyFrom.getName() + ", adding Forex symbol "
									+ fromSymbol + toSymbol + " with invert set to false");
							 forexSymbols.put(toSymbol, forexToAdd);
						}
					}
					if (currencyTo != null) {
						if (! currencyTo.isActive())
							currencyTo.setActive(true);
						Forex forex = currencyTo.getForex(fromSymbol);
						if (forex == null) {
							 Map forexSymbols = currencyTo.getForexSymbols();
							// to symbol to forex symbol, invert really does not mean anything here
							Forex forexToAdd = new Forex(toSymbol+fromSymbol, false);
							StringOut.println("Bloomberg check: Forex not found for currency "
									+ currencyTo.getName() + ", adding Forex symbol "
									+ toSymbol + fromSymbol + " with invert set to false");
							 forexSymbols.put(fromSymbol, forexToAdd);
						}
					}

				}

				// These messages add the market symbol and which side was invalid, but otherwise
				// follow the checks in refreshCurrencyRate.
				if ((currencyFrom == null) || (!currencyFrom.isActive())) {
					if (currencyFrom == null)
						currencyFrom = getEmptyCurrency();

					String msg = "Currency conversion NOT supported from "
						+ fromSymbol + " to " + toSymbol + " on symbol " + symbol;
					msg += "\nInvalid 'From' currency="
						+ currencyFrom.getName();
					throw new CurrencySubscriptionException(msg, null);
				} else if ((currencyTo == null) || (!currencyTo.isActive())) {
					if (currencyTo == null)
						currencyTo = getEmptyCurrency();
					String msg = "Currency conversion NOT supported from "
						+ fromSymbol + " to " + toSymbol + " on symbol " + symbol;
					msg += "\nInvalid 'To' currency="
						+ currencyTo.getName();
					throw new CurrencySubscriptionException(msg, null);

				} else if ((currencyFrom != null) && (currencyTo != null)) {
					// Dependent handling mirrors refreshCurrencyRate. For example, a target with
					// ratio 100 makes convertRateTo 100, and the lookup moves on to its base
					// currency.
					if (currencyFrom.getDependentCurrency() != null) {
						convertRateFrom /= currencyFrom.getDependentFixedRatio();
						currencyFrom = getCurrencyByName(currencyFrom.getDependentCurrency());
					}

					if (currencyTo.getDependentCurrency() != null) {
						convertRateTo *= currencyTo.getDependentFixedRatio();
						currencyTo = getCurrencyByName(currencyTo.getDependentCurrency());
					}
				}

				SymbolData symbolData = null;
				invert = false;
				Forex forex = currencyFrom.getForex(currencyTo.getName());
				if (forex != null) {
					// Subscribes the forex symbol with the market symbol recorded as requester,
					// then reads the rate, waiting up to 2 seconds if it is off the event thread.
					symbolData = subscribeSymbolCurrency(forex.getForexSymbol(), symbol);
					invert = forex.isInvert();
					// For example, a quote of 1.25 with invert set becomes 0.8, which is then
					// multiplied by the combined dependent multiplier.
					rate = getTheRateNew(symbolData, field, invert, convertRateFrom * convertRateTo);
				} else {
					forex = currencyTo.getForex(currencyFrom.getName());
					if (forex != null) {
						symbolData = subscribeSymbolCurrency(forex.getForexSymbol(), symbol);
						invert = forex.isInvert();
						rate = getTheRateNew(symbolData, field, invert, convertRateFrom * convertRateTo);
					} else {
						// no direct forex, convert through the pegged currencies
						Currency currencyFromPegged = getCurrencyByName(currencyFrom.getPegged());
						Currency currencyToPegged = getCurrencyByName(currencyTo.getPegged());
						if (currencyFromPegged == null || currencyToPegged == null)
							throw new CurrencySubscriptionException("Currency conversion NOT supported from "
									+ currencyFrom.getName() + " to " + currencyTo.getName(), null);
						Forex peggedFromForex = currencyFrom.getForex(currencyFromPegged.getName());

						Forex peggedToForex = currencyToPegged.getForex(currencyTo.getName());
						// A missing leg on the pegged route is only logged, and the rate stays at
						// its default 1.0 with no exception.
						if (peggedFromForex == null) {
							StringOut.println("[Currency] Fail to do currency Conversion of "
									+ currencyFrom.getName() + " -> " + currencyFromPegged.getName()
									+ " -> " + currencyToPegged.getName() + " -> "
									+ currencyTo.getName() + ": Error getting _Pegged_ currency "
									+ currencyFromPegged.getName() + " from " + currencyFrom.getName());
						} else if (peggedToForex == null) {
							StringOut.println("[Currency] Fail to do currency Conversion of "
									+ currencyFrom.getName() + " -> " + currencyFromPegged.getName()
									+ " -> " + currencyToPegged.getName() + " -> "
									+ currencyTo.getName() + ": Error getting _To_ currency "
									+ currencyTo.getName() + " from " + currencyToPegged.getName());
						} else {
							// With a shared peg the rate is source-to-peg times peg-to-target. For
							// example, 0.5 × 3 = 1.5.
							if (currencyFromPegged.getName().equals(currencyToPegged.getName())) {
								SymbolData fromSymbolData = subscribeSymbolCurrency(peggedFromForex.getForexSymbol(), symbol);
								SymbolData toSymbolData = subscribeSymbolCurrency(peggedToForex.getForexSymbol(), symbol);
								double rate1 = getTheRateNew(fromSymbolData, field, 
										peggedFromForex.isInvert(), convertRateFrom);
								double rate2 = getTheRateNew(toSymbolData, field, 
										peggedToForex.isInvert(), convertRateTo);
								rate = rate1 * rate2;
							}else {
								// With different pegs, a direct forex between the two pegs is
								// required. The result is the product of three legs, for example
								// 0.5 × 2 × 3 = 3.
								Forex peg2pegForex = currencyFromPegged.getForex(currencyToPegged.getName());
								if (peg2pegForex == null)
									throw new CurrencySubscriptionException("Currency conversion NOT supported from "
											+ currencyFromPegged.getName() + " to " + currencyToPegged.getName(), null);
								SymbolData fromSymbolData = subscribeSymbolCurrency(peggedFromForex.getForexSymbol(), symbol);
								SymbolData peg2pegSymbolData = subscribeSymbolCurrency(peg2pegForex.getForexSymbol(), symbol);
								SymbolData toSymbolData = subscribeSymbolCurrency(peggedToForex.getForexSymbol(), symbol);
								double rate1 = getTheRateNew(fromSymbolData, field, 
										peggedFromForex.isInvert(), convertRateFrom);
								double rate2 = getTheRateNew(toSymbolData, field, 
										peggedToForex.isInvert(), convertRateTo);
								double peg2pegRate = getTheRateNew(peg2pegSymbolData, field, 
										peg2pegForex.isInvert(), 1d);
								rate = rate1 * peg2pegRate * rate2;
							}
						}
					}
				}
			}
		}
        return rate;
    }
    
	/**
	 * Reads the price without waiting for the request to complete. It inverts positive prices,
	 * then, when upConvert is set, divides by 100 if fromGBXorUSX is set and multiplies by 100
	 * otherwise. For example, 1.3 with both flags set gives 0.013. It throws when the data is
	 * missing, invalid or incomplete.
	 */
	private static double _getTheRate(SymbolData symbolData, FieldID field, boolean invert,
			boolean upConvert, boolean fromGBXorUSX) 
			throws CurrencySubscriptionException{
		double rate = 1.0;
		if ((symbolData != null) && symbolData.isSymbolValid() && symbolData.isRequestComplete()) {
			// locate, and if found update field attribute present as double value
			SymbolAttributeData attributeData = symbolData.getAttribute(field.getID());
			if (attributeData instanceof PriceAD) {
				PriceAD price = (PriceAD) attributeData;
				rate = price.getDoubleValue();
				// check invert
				if (invert && rate > 0) {
					rate = 1 / rate;
				}
				if (upConvert){
					if (fromGBXorUSX){
						rate = rate / 100;
					}else{
						rate = rate * 100;
					}
				}
			}
		} else {
			if (symbolData != null) {
				String message = "currency symbol : " + symbolData.getDisplaySymbolString()
						+ ", valid=" + symbolData.isSymbolValid() + ", complete="
						+ symbolData.isRequestComplete();
				throw new CurrencySubscriptionException(message, symbolData);
			}
			else
				throw new CurrencySubscriptionException("SymbolData is null", null);
		}
		return rate;
	}

    /**
     * Turns a subscribed forex quote into a rate. It inverts the price if asked and scales it by
     * convertRate, blocking the calling thread for a short time until the subscription completes.
     */
    static double getTheRateNew(SymbolData symbolData, FieldID field, boolean invert, 
    		double convertRate) 
		throws CurrencySubscriptionException
	{
		double rate = 1.0;

		  // The wait is skipped on the Swing event thread so the UI is never blocked. There, an
		  // incomplete request goes straight to the failure branch.
		  if ((symbolData!=null) && (!symbolData.isRequestComplete()) && 
		   (!SwingUtilities.isEventDispatchThread()) )
		  {
			// Wait up to 2 seconds for symbolData to complete
			int elapsedTime = 0 ; // time in millis
			int timeToWait = 2000; // time in millis

		   // Polls every 100 ms, so at most 20 polls happen before the 2000 ms limit ends the
		   // wait.
		   while ( (!symbolData.isRequestComplete()) && (elapsedTime < timeToWait) )
		   {
			try
			{
			 Thread.sleep(100);
			 elapsedTime += 100;
			}
			catch (InterruptedException e)
			{
			 e.printStackTrace();
			 // Restores the interrupt flag and stops waiting. The checks below then run against
			 // whatever state the data has reached.
			 Thread.currentThread().interrupt();
			 break;
			}
		   }
		  }
		
		if ((symbolData != null) && symbolData.isSymbolValid() && symbolData.isRequestComplete()) {
			// locate, and if found update field attribute present as double
			// value
			SymbolAttributeData attributeData = symbolData.getAttribute(field.getID());
			// Only a PriceAD attribute yields a quote. Any other or missing attribute leaves the
			// rate at 1.0 without applying convertRate.
			if (attributeData instanceof PriceAD) {
				PriceAD price = (PriceAD) attributeData;
				rate = price.getDoubleValue();
				// check invert
				if (invert && rate > 0) {
					// Only positive prices are inverted, which avoids dividing by zero.
					rate = 1 / rate;
				}
				// multiply rate
				rate = rate * convertRate;
			}
		} else {
			// an unavailable USDUS symbol is treated as a rate of 1
			if (symbolData!=null && CurrencyBundle.USDUS_KEY.equals(symbolData.getSymbologyInfo().getSymbologySymbolString())){

				// An unavailable USDUS symbol gives exactly convertRate, for example 1 × 0.01 =
				// 0.01.
				rate *= convertRate;

			}else{
				if (symbolData != null) {
					String message = "currency symbol : "
							+ symbolData.getSubscribedSymbolString()
							+ ", valid=" + symbolData.isSymbolValid()
							+ ", complete=" + symbolData.isRequestComplete();
					// The SymbolData is attached so callers can inspect the failed subscription.
					throw new CurrencySubscriptionException(message, symbolData);
				}
				else
					throw new CurrencySubscriptionException("SymbolData is null", null);
			}
		}
		return rate;
	}


    /**
     * Get exchange rate from one currency to another based on last price
     * 
     * @deprecated
     * @param exchangeSymbol
     *            String
     * @param symbol
     *            String
     * @return double
     *  
     */
    @Deprecated
    public static double getexchangerate(String exchangeSymbol, String symbol)
    {
        // This path neither waits nor inverts. It returns 0.0 when the subscription or price is
        // not yet available.
        double rate = 0.0;
        
        SymbolData symbolData = subscribeSymbolCurrency(exchangeSymbol, symbol);

        if (symbolData != null)
        {
            // Now get price info

            SymbolAttributeData attributeData = symbolData.getAttribute((lastField.getID()));
            if (attributeData instanceof PriceAD)
            {
                PriceAD price = (PriceAD) attributeData;
                rate = price.getDoubleValue();

            }
        }
        return rate;
    }

	/**
	 * @param marketSymbol
	 *            location to be used
	 * @param baseCurrency
	 *            name of base currency
	 * @param convertToCurrency
	 *            name of convert to currency
	 * @return returns the current conversion rate from the 'base' to 'convert to' currency
     * @throws CurrencySubscriptionException
	 */
    public static double getCoversionRate( String marketSymbol,
            String baseCurrency, String convertToCurrency)
            throws CurrencySubscriptionException {
        // A null or empty currency on either side returns 1.0 without subscribing to anything.
        double conversionRate = 1.0; //default to stay at same value so if there is a problem, at least return something
        if (baseCurrency != null && baseCurrency.length() > 0 && convertToCurrency != null
                && convertToCurrency.length() > 0) {
			conversionRate = getForexRateField(baseCurrency, convertToCurrency, marketSymbol,
					lastField);
        }
        return conversionRate;
    }


    /**
     * @param initialEntryPrice
     *            the price to convert
     * @param marketSymbol
     *            location to be used
     * @param baseCurrency
     *            name of base currency
     * @param convertToCurrency
     *            name of convert to currency
     * @return returns the converted price
     */
    public static double convertCurrency(double initialEntryPrice,
            String marketSymbol, String baseCurrency,
            String convertToCurrency) throws CurrencySubscriptionException
    {
    	return convertCurrency(initialEntryPrice, marketSymbol, baseCurrency, convertToCurrency, false);
    }

    public static double convertCurrency(double initialEntryPrice,
            String marketSymbol, String baseCurrency,
            String convertToCurrency, boolean forceConvert) throws CurrencySubscriptionException
    {
        double currencyPrice = initialEntryPrice;
        // Converts only when forced or when the global order-entry setting enables conversion.
        // Otherwise the price comes back unchanged.
        if (forceConvert || OEFieldPrice.doConvertCurrency())
        {
			double conversionRate = getForexRateField(baseCurrency, convertToCurrency, marketSymbol,
					lastField);
            currencyPrice = initialEntryPrice * conversionRate;
        }
        return currencyPrice;
    }

    public static double convertCurrency(double initialPrice, String fromCurrency, String toCurrency) 
        throws CurrencySubscriptionException
    {
        // Uses the simpler getForexRate path, which tries no pegged route and returns a rate of 1
        // when no direct pair exists.
        double conversionRate = getForexRate(fromCurrency, toCurrency);
        return initialPrice * conversionRate;
    }

    /**
     * Returns the previous close of the symbol, converted to the supplied currency when currency conversion is enabled.
     * 
     * @param symbolData
     *            data
     * @param convertToCurrency
     *            String
     * @return double
     *  
     */
    public static double getPCloseCurrency(SymbolData symbolData, String convertToCurrency)
    {

        // Returns 0.0 when attribute 121, the subscribed symbol or the currency is missing.
        // Conversion failures give a factor of 1 through getExchangeRateField.
        double pclose = 0.0;

        // Get the price from the attribute
        PriceAD priceAD = (PriceAD) symbolData.getAttribute(121);
        String marketSymbol = symbolData.getSubscribedSymbolString();
        String baseCurrency = getCurrencyString(symbolData);

        if (priceAD != null && marketSymbol != null && baseCurrency != null)
        {
            pclose = priceAD.getDoubleValue();

            if (OEFieldPrice.doConvertCurrency())
            {

				double conversionRate = getExchangeRateField(baseCurrency, convertToCurrency, marketSymbol,
						lastField);
                pclose *= conversionRate;
            }
        }

        return pclose;
    }

    public static double getCMIDCurrency(SymbolData symbolData, String convertToCurrency)
    {

        // Works like getPCloseCurrency but reads attribute 3887.
        double pclose = 0.0;

        // Get the price from the attribute
        PriceAD priceAD = (PriceAD) symbolData.getAttribute(3887);
        String marketSymbol = symbolData.getSubscribedSymbolString();
        String baseCurrency = getCurrencyString(symbolData);

        if (priceAD != null && marketSymbol != null && baseCurrency != null)
        {
            pclose = priceAD.getDoubleValue();

            if (OEFieldPrice.doConvertCurrency())
            {

				double conversionRate = getExchangeRateField(baseCurrency, convertToCurrency, marketSymbol,
						lastField);
                // A zero rate is skipped so that the price is not wiped to 0.
                if (conversionRate != 0.0)
                {
                    pclose *= conversionRate;
                }
            }
        }

        return pclose;
    }

    /**
     * Get the String representation of the currency. If the symbol data does not contain a known currency, then the
     * default currency will be returned.
     * 
     * @param symbolData
     *            The symbol data containing the currency
     * @return A valid currency or default currency
     */
    public static String getCurrencyString(SymbolData symbolData)
    {
        return getCurrencyString(symbolData, false);
    }
    /**
     * Get the String representation of the currency. If the symbolData does not have a currency and defaultToNone is
     * true, return the "none" currency.
     * 
     * @param symbolData
     *            A valid symbolData
     * @param defaultToNone
     *            If true, return none key or USD
     * @return a valid currency as a String
     */
    public static String getCurrencyString(SymbolData symbolData, boolean defaultToNone)
    {
        // With defaultToNone the fallback is none_key, which resolves to its registered instance
        // or to a freshly built one. Otherwise the fallback is DEFAULT_CURRENCY_KEY.
        Currency defaultCurrency;
        if (defaultToNone)
        {
            defaultCurrency = Currencies.getCurrencyByID("none_key", defaultToNone);
        }
        else
        {
            defaultCurrency = Currencies.getCurrencyByID(DEFAULT_CURRENCY_KEY);
        }

        // default the value to the default currency
        String currencyString = defaultCurrency.getName();
        if (symbolData != null)
        {
            // Attribute 258's formatted text is matched by short or full name. An unknown value
            // keeps the fallback's name.
            SymbolAttributeData sad = symbolData.getAttribute(258);
            if (sad != null)
            {
                String sadSymbol = sad.getFormattedString();
                if (sadSymbol != null)
                {
                    Currency currency = getCurrencyByName(sadSymbol);
                    if (currency != null)
                    {
                        currencyString = currency.getName();
                    }
                }
            }
        }

        return currencyString;
    }

    /**
     * @param symbolAttributeID
     *            id of the price attribute to convert
     * @param symbolData
     *            data
     * @return the price converted to the system currency
     *  
     */
    public static double convertCurrencyDirect(int symbolAttributeID, SymbolData symbolData) throws Exception
    {
        // Each required attribute that is missing raises NoSuchFieldException. The raw value is
        // returned as is when conversion is disabled.
        NumberAD lastAD = (NumberAD) symbolData.getAttribute(symbolAttributeID);
        if (lastAD == null)
            throw new NoSuchFieldException("Unable to locate 'last' from symbol data.");
        double last = lastAD.getDoubleValue();

        if (!OEFieldPrice.doConvertCurrency())
            return last;

        // The text of attribute 3841 is recorded as the requester of the forex subscription.
        StringAD tradeSymbol = (StringAD) symbolData.getAttribute(3841);
        if (tradeSymbol == null)
            throw new NoSuchFieldException("Unable to locate 'symbol' from symbol data.");
        String symbol = tradeSymbol.toString();
        SymbolAttributeData sad = symbolData.getAttribute(258);
        if (sad == null)
            throw new NoSuchFieldException("Unable to locate 'currency' from symbol data.");
        String symbolCurrency = sad.getFormattedString();

        String systemCurrency = OEFieldPrice.getSystemCurrency();
        // The match is an exact, case-sensitive comparison, so equal currencies return the value
        // with no subscription.
        if (symbolCurrency.equals(systemCurrency))
            return last;

		// A failed rate lookup gives 1, so the value comes back unconverted instead of throwing.
		double conversionRate = getExchangeRateField(symbolCurrency, systemCurrency, symbol,
				lastField);

        last *= conversionRate;

        return last;
    }

    
    public static boolean isCurrencyMappingEnabled() {
        // Reports whether the blankCurrency system property was true at class load.
        return blankCurrency;
    }
    
    public static String getCurrencyId(String exchange) {
        // Returns null when there is no mapping or the file was not loaded. A null exchange throws
        // NullPointerException from toUpperCase.
        return exchangeToCurrencyMap.getProperty(exchange.toUpperCase());
    }
    
    public static void setSystemCurrency(OrderEntryDefaults defaults) {
        // Falls back to "true" when the property is absent, and Boolean.valueOf accepts any letter
        // case.
        boolean adjustCurrency = Boolean.valueOf(defaults.getProperty(null, "oe.currency.boolean.use", "true"));
        String currencySymbol = Currencies.getSystemCurrencySymbol(defaults);

        OrderEntryDefaults.setSystemCurrency(adjustCurrency, currencySymbol);
    }

    public static String getSystemCurrencySymbol(OrderEntryDefaults defaults) {
        // Starts from the default key's name and replaces it with the global key's name when
        // defaults are supplied.
        String strCurrencyTo = CurrencyBundle.getCurrencyName(DEFAULT_CURRENCY_KEY);
        if (defaults != null) {
            String currencyKey = Currencies.getGlobalCurrencyKey(defaults);
            if (currencyKey != null) {
                strCurrencyTo = CurrencyBundle.getCurrencyName(currencyKey);
            }
        }
        
        return strCurrencyTo;
    }

    public static String getDefaultCurrencyName() {
        return CurrencyBundle.getCurrencyName(DEFAULT_CURRENCY_KEY);
    }
    
    /**
     * A manual harness that logs in a user and, on success, runs 1000 rounds of sample conversions
     * before exiting. It calls System.exit whether or not the login succeeded.
     */
    public static void main(String[] args)
    {

        UserData userData = new UserData(new CryptStore("clientjunit01"), new CryptStore("clientjunit01"),
                "domain");

        int userLogonStatus = userData.login();

        if (ServerConstants.NERR_LOGIN_SUCCESS == userLogonStatus)
        {

            for (int i = 0; i < 1000; i++) {
            	try {

					// result compares a direct EUR→CAD rate with the chained EUR→USD→CAD in
					// result1. result3 compares SEK→HKD with the chained SEK→EUR→USD→HKD in
					// result4, each applied to 10 units.
					double testrate = getForexRateField("EUR", "CAD", "VOD.L", lastField);

					double testRate1 = getForexRateField("EUR", "USD", "VOD.L", lastField);
					double testRate2 = getForexRateField("USD", "CAD", "VOD.L", lastField);
					double testRate3 = getForexRateField("SEK", "HKD", "VOD.L", lastField);
					double testRatea = getForexRateField("SEK", "EUR", "VOD.L", lastField);
					double testRateb = getForexRateField("EUR", "USD", "VOD.L", lastField);
					double testRatec = getForexRateField("USD", "HKD", "VOD.L", lastField);

					double result = 10 * testrate;
					double result1 = 10 * testRate1;
					result1 *= testRate2;
					double result3 = 10 * testRate3;
					double result4 = 10 * testRatea;
					result4 *= testRateb;
					result4 *= testRatec;
					System.out.println(i + " result = " + result + ", and result1 = " + result1
							+ ", and result3 = " + result3 + ", and result4 = " + result4);
				} catch (CurrencySubscriptionException e) {
					e.printStackTrace();
				}
        		
				try {
					// A 10 ms pause between rounds.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
            
        }
		System.exit(0);
    }
    
    /**
     * The simpler rate path. It truncates both names, requires both to be registered, applies
     * dependent ratios and tries a direct pair in either direction. It has no pegged route and
     * checks activity only when Bloomberg is connected.
     */
    private static double getForexRate(String fromCurrency, String toCurrency)
        throws CurrencySubscriptionException
    {
        double rate = 1.0;

        // get currency objects associated with currency name
        Currency currencyFrom = Currencies.getCurrencyByName(parseCurrencyName(fromCurrency));
        Currency currencyTo = Currencies.getCurrencyByName(parseCurrencyName(toCurrency));
        if (currencyFrom == null || currencyTo == null)
            throw new CurrencySubscriptionException("Currency is NULL.");

        // update Bloomberg forex symbols from currencies
        updateBloomberg(currencyFrom, fromCurrency, toCurrency);
        // Each side is passed its own untruncated name and the other side's name, so a missing
        // pair such as "EURUSD" is added to both maps.
        updateBloomberg(currencyTo, toCurrency, fromCurrency);

        double rateFrom = 1;
        double rateTo = 1;

        String dependentFrom = currencyFrom.getDependentCurrency();
        if (dependentFrom != null)
        {
            // Same ratio rule as the other paths. For example, ratio 100 gives rateFrom = 0.01
            // before switching to the base currency.
            rateFrom /= currencyFrom.getDependentFixedRatio();
            currencyFrom = Currencies.getCurrencyByName(dependentFrom);
        }

        String dependentTo = currencyTo.getDependentCurrency();
        if (dependentTo != null)
        {
            rateTo *= currencyTo.getDependentFixedRatio();
            currencyTo = Currencies.getCurrencyByName(dependentTo);
        }

        // The source's map is searched before the target's, and a null result here later yields a
        // rate of 1.
        Forex forex = currencyFrom.getForex(currencyTo.getName());
        if (forex == null)
        {
            forex = currencyTo.getForex(currencyFrom.getName());
        }

        rate = calculateForexRate(forex, rateFrom * rateTo);
        return rate;
    }

    /**
     * @param currency
     *            must not be null
     * @param fromSymbol
     * @param toSymbol
     * @throws CurrencySubscriptionException
     */
    private static void updateBloomberg(Currency currency, String fromSymbol, String toSymbol)
        throws CurrencySubscriptionException
    {
        // Does nothing when Bloomberg is not connected. Otherwise it activates the currency, or
        // throws if it is null, before adding the entry.
        if (!UserDataImpl.isBloombergConnected())
            return;

        checkCurrency(currency);
        Forex forex = currency.getForex(toSymbol);
        if (forex == null)
        {
            // Writes into the Currency's own forex map, so the added pair persists for every later
            // lookup.
            Map<String,Forex> forexSymbols = currency.getForexSymbols();

            // to symbol to forex symbol, invert really does not mean anything here
            Forex forexToAdd = new Forex(fromSymbol + toSymbol, false);
            StringOut.println("Bloomberg check: Forex not found for currency " + currency.getName()
                    + ", adding Forex symbol " + fromSymbol + toSymbol + " with invert set to false");

            forexSymbols.put(toSymbol, forexToAdd);
        }
    }

    /**
     * Activates the currency if it is not active.
     * 
     * @param currency
     * @throws CurrencySubscriptionException if the currency is null
     */
    private static void checkCurrency(Currency currency) throws CurrencySubscriptionException
    {
        if (currency == null)
        {
            throw new CurrencySubscriptionException("Currency is NULL.");
        }
        if (!currency.isActive())
        {
            currency.setActive(true);
        }
    }

    /**
     * @param forex
     * @param dependentRate
     * @return the forex rate multiplied by the dependent rate, or 1 if forex is null
     */
    private static double calculateForexRate(final Forex forex, double dependentRate)
        throws CurrencySubscriptionException
    {
        if (forex == null)
        {
            // No pair means no conversion. The caller's dependent multiplier is dropped as well,
            // so the rate is 1.0, not the multiplier.
            return 1.0;
        }

        // These subscriptions are recorded under CURRENCY_STOCK_SYMBOL because this path has no
        // market symbol.
        final SymbolData symbolData = subscribeForexSymbol(forex.getForexSymbol());
        if (symbolData == null)
            throw new CurrencySubscriptionException("Could not subscribe to Forex symbol: "
                    + forex.getForexSymbol());
        
        return getTheRateNew(symbolData, lastField, forex.isInvert(), dependentRate);
    }



    //This function only parses the first three characters of the currencyName String
    private static String parseCurrencyName(String currencyName) throws CurrencySubscriptionException
    {
        String tmpCurrencyName = currencyName;
        try
        {
            // Keeps the first three characters, so "EURX" becomes "EUR". Shorter input becomes the
            // checked exception, while null input throws NullPointerException from substring.
            tmpCurrencyName = tmpCurrencyName.substring(0, 3);
        } catch (java.lang.StringIndexOutOfBoundsException sioobe) {
            throw new CurrencySubscriptionException("Unexpected currency symbol <"
                                                    + tmpCurrencyName
                                                    + "> exchange rate not computed");
        }
        return tmpCurrencyName;
    }


    private static SymbolData subscribeForexSymbol(String forexSymbol)
            throws CurrencySubscriptionException
    {
        // Rejects a null symbol before any subscription is tried.
        if (forexSymbol == null)
            throw new CurrencySubscriptionException("Forex Symbol is null.");

        return subscribeSymbolCurrency(forexSymbol, CURRENCY_STOCK_SYMBOL);
    }
    
    /**
     * Subscribes to a currency symbol, recording the stock symbol that requested it.
     * 
     * @param currencySymbol
     * @param stockSymbol
     * @return the subscribed symbol data, or null
     */
    static SymbolData subscribeSymbolCurrency(String currencySymbol, String stockSymbol)
    {
        SymbolData symbolData = null;

        // Every currency subscription uses the same symbology string and exchange code, so the
        // subscribed string alone identifies it in currencySymbolMap.
        SymbologyInfo symbologyInfo = new SymbologyInfo(currencySymbol);
		symbologyInfo.setSymbologyString("T");
		symbologyInfo.setExchangeCode(95);

        // reuse an existing subscription
        Set<String> symbolList = currencySymbolMap.get(symbologyInfo.getSubscribedString());
        // When the symbol is already known, the requester is added to its set and the existing
        // SymbolData is fetched from the portfolio. If the portfolio no longer has it, the method
        // falls through and subscribes again.
        if (symbolList != null)
        {
            if (stockSymbol != null)
            {
                symbolList.add(stockSymbol);
            }

            // Already subscribed to this symbol data
            symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbologyInfo);
        }

        // A new subscription gets the shared listener. The map entry is written only when the
        // subscription succeeds and a requester was given, and this put replaces any earlier set
        // for the same key.
        if (null == symbolData)
        {
            symbolData = UserData.getMasterUser().getPortfolio()
                    .addSymbolChangedListener(symbologyInfo, currencySymbolChangedListener);

            if (symbolData != null)
            {
                if (stockSymbol != null)
                {
                    // Add a new symbol list
                    Set<String> symbolListB = new ConcurrentSkipListSet<String>();
                    symbolListB.add(stockSymbol);
                    currencySymbolMap.put(symbologyInfo.getSubscribedString(), symbolListB);
                }
            }
        }

        return symbolData;
    }

	public static void dispose() {
		StringOut.println("Disposing currencies");
		// shutdown lets queued tasks finish but refuses new ones, so later asynchronous
		// convertCurrency calls are rejected by the executor.
		fxRateTaskExecutor.shutdown();
		StringOut.println("Disposed currencies");
	}

    
    public static void convertCurrency(double initialEntryPrice,
                                       String marketSymbol, 
                                       String baseCurrency,
                                       String convertToCurrency,
                                       boolean forceConvert,
                                       FxRateListener listener)
    {
		// Returns at once. The listener is later called on the executor's thread, not on the Swing
		// event thread.
		FxRateTask task = new FxRateTask(initialEntryPrice, marketSymbol, baseCurrency, convertToCurrency, listener, forceConvert);
		fxRateTaskExecutor.execute(task);
    }
    
    /**
     * Runs one conversion through getForexRateField and reports the result to its listener. As a
     * listener itself, it forwards the first event it receives and then disposes itself.
     */
    public static class FxRateTask implements Runnable, FxRateListener
    {
		final double value;
		final String marketSymbol;
		final String fromCurrency;
		final String toCurrency;
		final boolean forceConvert;
		
		/**
		 * Not final, because dispose clears it to drop the reference to the caller.
		 */
		FxRateListener listener;
		
		/**
		 * Once set, run does nothing and forwarded events are dropped.
		 */
		private final AtomicBoolean disposed = new AtomicBoolean(false);
		
		FxRateTask(double value, String marketSymbol, String fromCurrency, String toCurrency, FxRateListener listener)
		{
			this.value = value;
			this.marketSymbol = marketSymbol;
			this.fromCurrency = fromCurrency;
			this.toCurrency = toCurrency;
			this.listener = listener;
			// This constructor always forces conversion, whatever the global setting is.
			forceConvert = true;
		}

		FxRateTask(double value, String marketSymbol, String fromCurrency, String toCurrency, FxRateListener listener, boolean forceConvert)
		{
			this.value = value;
			this.marketSymbol = marketSymbol;
			this.fromCurrency = fromCurrency;
			this.toCurrency = toCurrency;
			this.listener = listener;
			this.forceConvert = forceConvert;
		}
		
		public void dispose()
		{
		    // compareAndSet makes sure only the first dispose call clears the listener.
		    if (disposed.compareAndSet(false, true))
		    {
		        listener = null;
		    }
		}
		
		@Override
		public void run()
		{
		    // A task disposed before it runs ends silently, without notifying the listener.
		    if (disposed.get())
		    {
		        return;
		    }
		    
            try
			{
                // When no conversion is done, the event carries a rate of 0 and the original
                // price. For example, a value of 25 gives rate 0 and price 25.
                double conversionRate = 0;
                double currencyPrice = value;
                
                if (forceConvert || OEFieldPrice.doConvertCurrency())
                {
                    conversionRate = Currencies.getForexRateField(fromCurrency, toCurrency, marketSymbol, Currencies.lastField);
                    currencyPrice = value * conversionRate;
                }

                FxRateEvent event = new FxRateEvent(FxRateEvent.CCODE_SUCCESS, FxRateEvent.FX_RATE_COMPLETE);
                event.setConversionRate(conversionRate);
                event.setConvertedPrice(currencyPrice);
                
                listener.handleFxRateEvent(event);
		    }
			catch (CurrencySubscriptionException e)
			{
				e.printStackTrace();
                // An error event leaves both conversionRate and convertedPrice at 0.0.
                FxRateEvent event = new FxRateEvent(FxRateEvent.CCODE_ERROR, FxRateEvent.FX_RATE_COMPLETE);
                listener.handleFxRateEvent(event);
			}
		}

        @Override
        public void handleFxRateEvent(FxRateEvent event)
        {
            // Copies the listener to a local so that a concurrent dispose cannot null it between
            // the check and the call.
            if (!disposed.get())
            {
				FxRateListener fxlistener = listener;
				if (fxlistener != null) {
					fxlistener.handleFxRateEvent(event);
				}
                dispose();
            }
        }
    }

    /**
     * Callback that receives the outcome of an asynchronous currency conversion.
     */
    public interface FxRateListener
    {
        public void handleFxRateEvent(FxRateEvent event);
    }
    
    /**
     * Carries a status code and type, plus the rate and converted price that FxRateTask sets only
     * on success.
     */
    public static class FxRateEvent
    {
        /**
         * The only event type FxRateTask creates.
         */
        public static final int FX_RATE_COMPLETE = 1;
        
        /**
         * FxRateTask sets CCODE_SUCCESS after a rate lookup that did not throw and CCODE_ERROR
         * after a CurrencySubscriptionException.
         */
        public static final int CCODE_SUCCESS = 0;
        public static final int CCODE_ERROR = -1;
        
        private int error;
        private final int type;
        private double conversionRate;
        private double convertedPrice;
        
        public FxRateEvent(int error, int type)
        {
            this.error = error;
            this.type = type;
        }
        
        public double getConversionRate() {
            return conversionRate;
        }

        public void setConversionRate(double conversionRate) {
            this.conversionRate = conversionRate;
        }

        public double getConvertedPrice() {
            return convertedPrice;
        }

        public void setConvertedPrice(double convertedPrice) {
            this.convertedPrice = convertedPrice;
        }

        public int getError()
        {
            return error;
        }
        
        public void setError(int error)
        {
            this.error = error;
        }
        
        public int getType()
        {
            return type;
        }
    }
}
