package com.rentazo.fa.data.oe.settings;

import java.util.Set;
import java.util.TreeSet;

import com.rentazo.util.ExchangeCode;

/**
 * The exchanges whose order entry messages are filtered out (a SAC preference): messages with an
 * exchange (field 29) among the excluded ones are dropped by the order server connection and only
 * reported to its filtered-message listeners.
 *
 * The preference is a "show all" flag and the set of excluded exchange codes. It lives in the
 * global order entry defaults under "oe.filter.exchanges.show.all" (true or false) and "oe.filter.exchanges.excluded"
 * (the excluded exchange codes, comma separated). The single instance is read from the current
 * defaults when first asked for; setDefaults reads it again from other defaults, and saveSettings
 * writes it.
 */
public class OEFilterExchangesPrefs
{
    public static final String SHOW_ALL_KEY = "oe.filter.exchanges.show.all";
    public static final String EXCLUDED_KEY = "oe.filter.exchanges.excluded";

    private static OEFilterExchangesPrefs instance;

    private boolean showAll = true;
    private final Set<Integer> excluded = new TreeSet<Integer>();

    private OEFilterExchangesPrefs()
    {
    }

    /** The preference, read from the current order entry defaults the first time. */
    public static synchronized OEFilterExchangesPrefs getFilterExchangePrefs()
    {
        if (instance == null)
        {
            instance = new OEFilterExchangesPrefs();
            try
            {
                instance.setDefaults(OESettingsData.getDefaults());
            } catch (RuntimeException e)
            {
                // no defaults yet: all exchanges shown, none excluded
            }
        }
        return instance;
    }

    /** Reads the flag and the excluded exchanges from defaults; null defaults change nothing. */
    public synchronized void setDefaults(OrderEntryDefaults defaults)
    {
        if (defaults == null)
            return;
        showAll = defaults.getBooleanProperty(null, SHOW_ALL_KEY, true);
        excluded.clear();
        String list = defaults.getProperty(null, EXCLUDED_KEY, "");
        for (String code : list.split(","))
        {
            code = code.trim();
            if (code.length() == 0)
                continue;
            try
            {
                excluded.add(Integer.valueOf(code));
            } catch (NumberFormatException e)
            {
                // skip what is not an exchange code
            }
        }
    }

    /** Writes the flag and the excluded exchanges into defaults. */
    public synchronized void saveSettings(OrderEntryDefaults defaults)
    {
        if (defaults == null)
            return;
        defaults.setBooleanProperty(null, SHOW_ALL_KEY, showAll);
        StringBuilder list = new StringBuilder();
        for (Integer code : excluded)
        {
            if (list.length() > 0)
                list.append(',');
            list.append(code);
        }
        defaults.setProperty(null, EXCLUDED_KEY, list.toString());
    }

    public synchronized boolean isShowAll()
    {
        return showAll;
    }

    public synchronized void setShowAll(boolean showAll)
    {
        this.showAll = showAll;
    }

    /** Whether the exchange is in the excluded set (whatever the show all flag). */
    public synchronized boolean contains(ExchangeCode exchangeCode)
    {
        return exchangeCode != null && excluded.contains(Integer.valueOf(exchangeCode.getExchangeCodeInt()));
    }

    /** Whether the exchange with this code is in the excluded set. */
    public synchronized boolean contains(Integer exchangeCode)
    {
        return exchangeCode != null && excluded.contains(exchangeCode);
    }

    public synchronized void excludeExchange(ExchangeCode exchangeCode)
    {
        if (exchangeCode != null)
            excluded.add(Integer.valueOf(exchangeCode.getExchangeCodeInt()));
    }

    /** Empties the excluded set. */
    public synchronized void clearExchanges()
    {
        excluded.clear();
    }
}
