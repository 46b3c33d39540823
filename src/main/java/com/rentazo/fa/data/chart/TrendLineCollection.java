/*
 * Keeps a map from a symbol-interval-bar-size key to the trend lines drawn there, filled from the
 * settings collection when built, and registers itself as change listener on every line it holds.
 * Adding, removing or moving a line rewrites the whole setting of that line's key and then
 * notifies the registered listeners. The map is guarded by its own monitor and is only copied
 * under that lock, so saving and notifying run outside it and listeners may call back into this
 * collection.
 */
package com.rentazo.fa.data.chart;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.GenericChangedListener;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The trend lines a user drew, by symbol and chart interval. Each symbol and interval is one
 * setting of the trend line settings collection (type 15), which keeps this collection as its
 * helper. Changes are saved at once and told to the listeners.
 */
public class TrendLineCollection implements GenericChangedListener
{
    /** Settings type of the trend lines. */
    public static final int SETTINGS_TYPE = 15;

    /**
     * A setting holds its line count under this name, and line i stores its fields under "TLC" + i
     * followed by the names below, e.g. "TLC0Symbol" and "TLC0BarSize".
     */
    private static final String NUM_TRENDLINES_LID = "TLCNum";
    private static final String TRENDLINE_LID = "TLC";
    private static final String SYMBOL_LID = "Symbol";
    private static final String INTERVAL_LID = "Interval";
    private static final String BAR_SIZE_LID = "BarSize";
    private static final String SEPARATOR = ":";

    private final DataSource userData;
    private final SettingsCollection settingsCollection;
    /**
     * Insertion order is kept, so getAllTrendLines returns the lines grouped by key in the order
     * the keys were loaded or first added.
     */
    private final Map<String, List<TrendLineData>> trendLines = new LinkedHashMap<String, List<TrendLineData>>();
    /**
     * Copy-on-write lets notification loops iterate a snapshot while listeners are added or
     * removed on other threads.
     */
    private final List<TrendLineChangedListener> listeners = new CopyOnWriteArrayList<TrendLineChangedListener>();

    /**
     * Reads the trend lines stored in the settings collection.
     */
    public TrendLineCollection(DataSource userData, SettingsCollection settingsCollection)
    {
        this.userData = userData;
        this.settingsCollection = settingsCollection;
        // Each setting is one key; its name is used as the key directly rather than rebuilt from
        // the stored symbol, interval and bar size.
        for (SettingsData settingsData : settingsCollection)
        {
            String key = settingsData.getName();
            int count = settingsData.getInt(NUM_TRENDLINES_LID, 0);
            List<TrendLineData> lines = new ArrayList<TrendLineData>();
            for (int i = 0; i < count; i++)
            {
                String prefix = TRENDLINE_LID + i;
                TrendLineData trendLine = new TrendLineData();
                trendLine.loadSetting(prefix, settingsData);
                trendLine.setSubscribedSymbolString(settingsData.get(prefix + SYMBOL_LID));
                // A missing interval or bar size loads as 0.
                trendLine.setTimeInterval(settingsData.getInt(prefix + INTERVAL_LID, 0));
                trendLine.setBarSize(settingsData.getInt(prefix + BAR_SIZE_LID, 0));
                trendLine.setSettingsDataName(key);
                // Registering here routes later moves of a loaded line to changed(), which saves
                // them under this key.
                trendLine.addChangeListener(this);
                lines.add(trendLine);
            }
            synchronized (trendLines)
            {
                trendLines.put(key, lines);
            }
        }
    }

    /**
     * @return the trend lines of the master user, read on first use
     */
    public static TrendLineCollection getMasterUserTrendlineCollection()
    {
        DataSource masterUser = UserData.getMasterUser();
        SettingsCollection collection = masterUser.getSettingsCollection(SETTINGS_TYPE);
        if (collection == null)
        {
            return null;
        }
        // Locking the settings collection means two first callers cannot both build a collection;
        // the second finds the helper the first one set.
        synchronized (collection)
        {
            TrendLineCollection trendLineCollection = (TrendLineCollection) collection.getSettingsHelper();
            if (trendLineCollection == null)
            {
                trendLineCollection = new TrendLineCollection(masterUser, collection);
                collection.setSettingsHelper(trendLineCollection);
            }
            return trendLineCollection;
        }
    }

    /**
     * @return the trend lines of a symbol's charts of the given interval
     */
    public ArrayList<TrendLineData> getTrendLines(SymbolData symbolData, HistoryRequestOptions options)
    {
        synchronized (trendLines)
        {
            List<TrendLineData> lines = trendLines.get(calcKey(symbolData, options));
            // A copy is returned so callers can iterate without the lock; an unknown key gives an
            // empty list, not null.
            return lines == null ? new ArrayList<TrendLineData>() : new ArrayList<TrendLineData>(lines);
        }
    }

    /**
     * @return every trend line
     */
    public ArrayList<TrendLineData> getAllTrendLines()
    {
        ArrayList<TrendLineData> all = new ArrayList<TrendLineData>();
        synchronized (trendLines)
        {
            for (List<TrendLineData> lines : trendLines.values())
            {
                all.addAll(lines);
            }
        }
        return all;
    }

    public void addTrendLine(TrendLineData trendLine, SymbolData symbolData, HistoryRequestOptions options)
    {
        String key = calcKey(symbolData, options);
        // The line is stamped with the same symbol, interval, bar size and key that calcKey used,
        // so save writes them and the constructor can reload it under the same key.
        trendLine.setSubscribedSymbolString(symbolData.getSubscribedSymbolString());
        trendLine.setTimeInterval(options.getTimeInterval());
        trendLine.setBarSize(options.getBarSize());
        trendLine.setSettingsDataName(key);
        synchronized (trendLines)
        {
            List<TrendLineData> lines = trendLines.get(key);
            if (lines == null)
            {
                lines = new ArrayList<TrendLineData>();
                trendLines.put(key, lines);
            }
            lines.add(trendLine);
        }
        // Listening starts only after the line is in the map, and saving and notifying happen
        // outside the lock.
        trendLine.addChangeListener(this);
        save(key);
        for (TrendLineChangedListener listener : listeners)
        {
            listener.trendlineAdded(trendLine);
        }
    }

    /**
     * @return true if the trend line was there
     */
    public boolean removeTrendLine(TrendLineData trendLine, SymbolData symbolData, HistoryRequestOptions options)
    {
        String key = calcKey(symbolData, options);
        boolean removed;
        synchronized (trendLines)
        {
            List<TrendLineData> lines = trendLines.get(key);
            // Removal matches by the line's equals; a key with no list gives false, and then
            // nothing is saved or notified.
            removed = lines != null && lines.remove(trendLine);
        }
        if (removed)
        {
            // Dropping the listener stops later changes of the removed line from rewriting this
            // key or reaching the listeners.
            trendLine.removeChangeListener(this);
            save(key);
            for (TrendLineChangedListener listener : listeners)
            {
                listener.trendlineRemoved(trendLine);
            }
        }
        return removed;
    }

    /**
     * A trend line moved: saves it and tells the listeners.
     */
    @Override
    public void changed(Object objectChanged)
    {
        if (objectChanged instanceof TrendLineData)
        {
            TrendLineData trendLine = (TrendLineData) objectChanged;
            // A line never added through this collection has no settings name, so it is not saved,
            // though listeners are still told.
            if (trendLine.getSettingsDataName() != null)
            {
                save(trendLine.getSettingsDataName());
            }
            for (TrendLineChangedListener listener : listeners)
            {
                listener.trendlineChanged(trendLine);
            }
        }
    }

    public void addChangeListener(TrendLineChangedListener listener)
    {
        // The contains check keeps one entry per listener, so registering twice still gives one
        // notification per change.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void removeChangeListener(TrendLineChangedListener listener)
    {
        listeners.remove(listener);
    }

    private static String calcKey(SymbolData symbolData, HistoryRequestOptions options)
    {
        // A symbol "ABC" with interval 1 and bar size 5 gives the key "ABC:1:5".
        return symbolData.getSubscribedSymbolString() + SEPARATOR + options.getTimeInterval() + SEPARATOR + options.getBarSize();
    }

    /**
     * Stores the trend lines of one key as one setting; a key without trend lines loses its
     * setting.
     */
    private void save(String key)
    {
        List<TrendLineData> lines;
        synchronized (trendLines)
        {
            List<TrendLineData> current = trendLines.get(key);
            // The lines are copied under the lock so the settings are written without holding it.
            lines = current == null ? new ArrayList<TrendLineData>() : new ArrayList<TrendLineData>(current);
        }
        SettingsData existing = settingsCollection.get(key);
        // With no lines left the key's setting is taken out of the collection and deleted from the
        // user's store; if there was none, nothing happens.
        if (lines.isEmpty())
        {
            if (existing != null)
            {
                settingsCollection.remove(existing);
                if (userData != null)
                {
                    userData.deleteSetting(existing);
                }
            }
            return;
        }
        // A fresh setting is built each time, so after a removal the remaining lines are
        // renumbered from 0 and the new setting holds only the current lines.
        SettingsData settingsData = SettingsData.createSettings(SETTINGS_TYPE, key, true);
        settingsData.setUserData(userData);
        settingsData.putInt(NUM_TRENDLINES_LID, lines.size());
        for (int i = 0; i < lines.size(); i++)
        {
            TrendLineData trendLine = lines.get(i);
            String prefix = TRENDLINE_LID + i;
            trendLine.saveSetting(prefix, settingsData);
            if (trendLine.getSubscribedSymbolString() != null)
            {
                settingsData.put(prefix + SYMBOL_LID, trendLine.getSubscribedSymbolString());
            }
            settingsData.putInt(prefix + INTERVAL_LID, trendLine.getTimeInterval());
            settingsData.putInt(prefix + BAR_SIZE_LID, trendLine.getBarSize());
        }
        settingsCollection.add(settingsData);
        if (userData != null)
        {
            // Without a user data source the setting lives only in the in-memory collection.
            userData.saveSetting(settingsData);
        }
    }
}
