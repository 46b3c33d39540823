package com.rentazo.fa.data.oe.userspread;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;

/**
 * The names (user notes) of the user defined spreads, by spread symbol, for the UDS name field.
 * They come from the user defined spreads history kept in the user's settings
 * (UserDefinedSpreadsHistory: uds.count, then for each spread uds&lt;i&gt;.info.subscribeSymbol and
 * uds&lt;i&gt;.info.userNote), read on first use and again on {@link #reloadCache()}; spreads named
 * since are added with {@link #addOrUpdate(String, String)}. Symbols match ignoring case, a subscribe
 * string by its symbol.
 */
public final class UDSNameADCache
{
    private static final String UDS_HISTORY_SETTINGS = "UserDefinedSpreadsHistory";
    private static final String UDS_PREFIX_LID = "uds";
    private static final String UDS_COUNT_LID = "uds.count";
    private static final String SUBSCRIBE_SYMBOL_LID = ".info.subscribeSymbol";
    private static final String UDS_NOTE_LID = ".info.userNote";

    private static final UDSNameADCache singleton = new UDSNameADCache();

    private final Map<String, String> namesBySymbol = new ConcurrentHashMap<String, String>();
    private volatile boolean loaded;

    private UDSNameADCache()
    {
    }

    public static UDSNameADCache getSingleton()
    {
        return singleton;
    }

    /** The name of the spread with this symbol, or null when it has none. */
    public String getUdsNameForSymbol(String symbol)
    {
        if (symbol == null || symbol.isEmpty())
            return null;
        if (!loaded)
            loadIfNeeded();
        return namesBySymbol.get(key(symbol));
    }

    /** Records (or replaces) the name of a spread; an empty name removes it. */
    public void addOrUpdate(String symbol, String note)
    {
        if (symbol == null || symbol.isEmpty())
            return;
        // read the saved names first, as a later first read would drop this one
        if (!loaded)
            loadIfNeeded();
        if (note == null || note.isEmpty())
            namesBySymbol.remove(key(symbol));
        else
            namesBySymbol.put(key(symbol), note);
    }

    /** Reads the names again from the saved spreads history. */
    public synchronized void reloadCache()
    {
        DataSource userData = UserData.getMasterUser();
        SettingsCollection settingsCollection = userData == null ? null : userData.getSettingsCollection(0);
        if (settingsCollection == null)
            return;
        SettingsData settings = settingsCollection.get(UDS_HISTORY_SETTINGS);
        namesBySymbol.clear();
        if (settings != null)
        {
            int count = settings.getInt(UDS_COUNT_LID, 0);
            for (int i = 0; i < count; i++)
            {
                String prefix = UDS_PREFIX_LID + i;
                String symbol = settings.get(prefix + SUBSCRIBE_SYMBOL_LID);
                String note = settings.get(prefix + UDS_NOTE_LID);
                if (symbol != null && !symbol.isEmpty() && note != null && !note.isEmpty())
                    namesBySymbol.put(key(symbol), note);
            }
        }
        loaded = true;
    }

    /** Reads the saved names on first use, unless another thread has read them meanwhile. */
    private synchronized void loadIfNeeded()
    {
        if (!loaded)
            reloadCache();
    }

    /** the symbol of a subscribe string (T|UD:...||20|||), as the spreads history keeps it, or the symbol itself */
    private static String key(String symbol)
    {
        return new SymbologyInfo(symbol).getSymbologySymbolString().trim().toUpperCase();
    }
}
