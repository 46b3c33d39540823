package com.rentazo.fa.resources.oe;

import com.rentazo.fa.data.oe.Forex;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The currencies orders and prices may be in. Each currency has a key ("usd_key") naming its
 * short name ("USD"); the short name heads its other entries: "USD.Full" (full name),
 * "USD.Active" ("true" when prices may be converted to it), "USD.Fractional" ("false" for a
 * currency without fractions), "USD.Pegged", "USD.DependentCurrency" and
 * "USD.DependentFixedRatio", and per currency it converts to, "USD.Symbol.EUR" (the forex
 * symbol) and "USD.Invert.EUR" ("true" when that symbol quotes the inverse rate).
 * <p>
 * Until the server's currency table arrives the currencies of CurrencyBundle.properties are used;
 * the server's entries are collected in {@link #CurrencyResourceBundle} and replace them once the
 * table is complete ({@link #setCurriencesToServerCall()}).
 */
public final class CurrencyBundle
{
    /**
     * The symbol of the USD to USD rate, which is always 1.
     */
    public static final String USDUS_KEY = "USDUS";

    private static final String KEY_SUFFIX = "_key";
    private static final String SYMBOL = ".Symbol.";
    private static final String INVERT = ".Invert.";

    /**
     * Collects the currency table the server sends.
     */
    public static final CurrencyEntries CurrencyResourceBundle = new CurrencyEntries();

    private static volatile Map<String, String> entries = loadDefaultBundle();

    private CurrencyBundle()
    {
    }

    /**
     * The currency entries in the order they were added.
     */
    public static final class CurrencyEntries
    {
        private final Map<String, String> values = new LinkedHashMap<>();

        public synchronized void add(String key, String value)
        {
            values.put(key, value);
        }

        synchronized Map<String, String> copy()
        {
            return new LinkedHashMap<>(values);
        }
    }

    /**
     * The server has sent its whole currency table: use it from now on.
     */
    public static void setCurriencesToServerCall()
    {
        entries = Collections.unmodifiableMap(CurrencyResourceBundle.copy());
    }

    /**
     * @return the entry, null when there is none
     */
    public static String getString(String key)
    {
        return key == null ? null : entries.get(key);
    }

    /**
     * @return every currency key, in the order of the table (the first is the default currency)
     */
    public static String[] getCurrencyKeys()
    {
        List<String> keys = new ArrayList<>();
        for (String key : entries.keySet())
        {
            if (key.endsWith(KEY_SUFFIX))
            {
                keys.add(key);
            }
        }
        return keys.toArray(new String[0]);
    }

    /**
     * @return the short name of the currency key ("USD" for "usd_key"), null for an unknown key
     */
    public static String getCurrencyName(String key)
    {
        return getString(key);
    }

    /**
     * @return the short name the currency's forex symbols and prices are known by
     */
    public static String getSymbolKey(String key)
    {
        return getCurrencyName(key);
    }

    /**
     * @return the forex symbol that converts the first currency to the second, null when there is
     *         none
     */
    public static String getSymbolKey(String fromKey, String toKey)
    {
        String fromName = getCurrencyName(fromKey);
        String toName = getCurrencyName(toKey);
        if (fromName == null || toName == null)
        {
            return null;
        }
        return getString(fromName + SYMBOL + toName);
    }

    public static String getFullName(String key)
    {
        return getEntry(key, ".Full");
    }

    /**
     * @return "true" when the currency is active, else null
     */
    public static String getActiveKey(String key)
    {
        return getEntry(key, ".Active");
    }

    public static boolean isActive(String key)
    {
        return Boolean.parseBoolean(getActiveKey(key));
    }

    /**
     * @return false only for a currency marked as having no fractions
     */
    public static boolean isFractional(String key)
    {
        return !"false".equalsIgnoreCase(getEntry(key, ".Fractional"));
    }

    public static String getPeggingCurrency(String key)
    {
        return getEntry(key, ".Pegged");
    }

    public static String getDependentCurrency(String key)
    {
        return getEntry(key, ".DependentCurrency");
    }

    public static String getDependentFixedRatio(String key)
    {
        return getEntry(key, ".DependentFixedRatio");
    }

    /**
     * @param name a currency's short name
     * @return the forex symbols converting the currency, by the short name of the currency they
     *         convert to
     */
    public static Map<String, Forex> getExchangeSymbols(String name)
    {
        Map<String, Forex> symbols = new LinkedHashMap<>();
        if (name != null)
        {
            String prefix = name + SYMBOL;
            Map<String, String> table = entries;
            for (Map.Entry<String, String> entry : table.entrySet())
            {
                if (entry.getKey().startsWith(prefix))
                {
                    String toName = entry.getKey().substring(prefix.length());
                    boolean invert = Boolean.parseBoolean(table.get(name + INVERT + toName));
                    symbols.put(toName, new Forex(entry.getValue(), invert));
                }
            }
        }
        return symbols;
    }

    /**
     * @return every forex symbol of the table
     */
    public static Set<String> getExchangeSymbols()
    {
        Set<String> symbols = new LinkedHashSet<>();
        for (Map.Entry<String, String> entry : entries.entrySet())
        {
            if (entry.getKey().contains(SYMBOL))
            {
                symbols.add(entry.getValue());
            }
        }
        return symbols;
    }

    private static String getEntry(String key, String suffix)
    {
        String name = getCurrencyName(key);
        return name == null ? null : getString(name + suffix);
    }

    /**
     * Reads CurrencyBundle.properties, keeping the order of its lines.
     */
    private static Map<String, String> loadDefaultBundle()
    {
        final Map<String, String> table = new LinkedHashMap<>();
        Properties properties = new Properties()
        {
            @Override
            public synchronized Object put(Object key, Object value)
            {
                table.put((String) key, (String) value);
                return super.put(key, value);
            }
        };
        try (InputStream in = CurrencyBundle.class.getResourceAsStream("CurrencyBundle.properties"))
        {
            if (in != null)
            {
                properties.load(in);
            }
            else
            {
                StringOut.println("CURRENCY", "CurrencyBundle.properties not found");
            }
        }
        catch (IOException e)
        {
            StringOut.printException(e);
        }
        return Collections.unmodifiableMap(table);
    }
}
