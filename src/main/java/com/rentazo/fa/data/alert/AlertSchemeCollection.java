package com.rentazo.fa.data.alert;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The alert schemes of the user, by key (ignoring case), as the alert server last sent them, and
 * which of them new alerts get by default.
 */
public final class AlertSchemeCollection
{
    private static final AlertSchemeCollection INSTANCE = new AlertSchemeCollection();

    private final Map<String, AlertScheme> schemes = new LinkedHashMap<String, AlertScheme>();
    private final List<AlertSchemeListener> listeners = new CopyOnWriteArrayList<AlertSchemeListener>();
    private String defaultAlertSchemeKey;

    private AlertSchemeCollection()
    {
    }

    public static AlertSchemeCollection instance()
    {
        return INSTANCE;
    }

    /**
     * @return the scheme of that key (ignoring case), or null
     */
    public AlertScheme get(String key)
    {
        if (key == null)
        {
            return null;
        }
        synchronized (schemes)
        {
            return schemes.get(key.toLowerCase());
        }
    }

    public List<AlertScheme> valuesAsList()
    {
        synchronized (schemes)
        {
            return new ArrayList<AlertScheme>(schemes.values());
        }
    }

    public AlertScheme[] valuesAsArray()
    {
        List<AlertScheme> list = valuesAsList();
        return list.toArray(new AlertScheme[list.size()]);
    }

    public String getDefaultAlertSchemeKey()
    {
        return defaultAlertSchemeKey;
    }

    public void setDefaultAlertScheme(String key)
    {
        defaultAlertSchemeKey = key;
    }

    /**
     * @return the default scheme; without one, the first scheme of level none, or the first
     *         scheme; null when there are no schemes
     */
    public AlertScheme getDefaultAlertScheme()
    {
        AlertScheme scheme = get(defaultAlertSchemeKey);
        if (scheme == null)
        {
            List<AlertScheme> list = valuesAsList();
            for (AlertScheme candidate : list)
            {
                if (candidate.getAlertLevel() == AlertScheme.AlertLevel.NONE)
                {
                    return candidate;
                }
            }
            scheme = list.isEmpty() ? null : list.get(0);
        }
        return scheme;
    }

    /**
     * Replaces the schemes with the given ones; the listeners are told the schemes were cleared,
     * then each scheme added.
     */
    public void updateAllSchemes(List<AlertScheme> newSchemes)
    {
        List<AlertScheme> added = new ArrayList<AlertScheme>();
        synchronized (schemes)
        {
            schemes.clear();
            for (AlertScheme scheme : newSchemes)
            {
                if (scheme.getKey() != null)
                {
                    schemes.put(scheme.getKey().toLowerCase(), scheme);
                    added.add(scheme);
                }
            }
        }
        for (AlertSchemeListener listener : listeners)
        {
            listener.schemesCleared();
            for (AlertScheme scheme : added)
            {
                listener.schemeAdded(scheme);
            }
        }
    }

    public void addListener(AlertSchemeListener listener)
    {
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void removeListener(AlertSchemeListener listener)
    {
        listeners.remove(listener);
    }
}
