/*
 * Keeps the application window's position and size in the per-user java.util.prefs node for this
 * package, through one shared instance. Each getter reads a double and falls back to the caller's
 * default. Each setter stores the value as text, but writes only when it differs from what is
 * stored, so a listener registered here sees no event for an unchanged value.
 */
package com.rentazo.fa.view.tm.supervisor.debug;

import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

public class UserPreferences
{
    private static final String APP_X = "app_x";
    private static final String APP_Y = "app_y";
    private static final String APP_WIDTH = "app_width";
    private static final String APP_HEIGHT = "app_height";

    private final Preferences prefs = Preferences.userNodeForPackage(UserPreferences.class);

    private static final UserPreferences instance = new UserPreferences();

    private UserPreferences()
    {
    }

    public static UserPreferences getInstance()
    {
        return instance;
    }

    public void addPreferenceChangeListener(PreferenceChangeListener listener)
    {
        prefs.addPreferenceChangeListener(listener);
    }

    /**
     * Returns defaultX when the key is absent or its text does not parse as a double; the Y, width
     * and height getters work the same way.
     */
    public double getApplicationX(double defaultX)
    {
        return prefs.getDouble(APP_X, defaultX);
    }

    public void setApplicationX(double d)
    {
        setPreferenceIfChanged(prefs, APP_X, Double.toString(d));
    }

    public double getApplicationY(double defaultY)
    {
        return prefs.getDouble(APP_Y, defaultY);
    }

    public void setApplicationY(double d)
    {
        setPreferenceIfChanged(prefs, APP_Y, Double.toString(d));
    }

    public double getApplicationWidth(double defaultWidth)
    {
        return prefs.getDouble(APP_WIDTH, defaultWidth);
    }

    public void setApplicationWidth(double d)
    {
        setPreferenceIfChanged(prefs, APP_WIDTH, Double.toString(d));
    }

    public double getApplicationHeight(double defaultHeight)
    {
        return prefs.getDouble(APP_HEIGHT, defaultHeight);
    }

    public void setApplicationHeight(double d)
    {
        setPreferenceIfChanged(prefs, APP_HEIGHT, Double.toString(d));
    }

    private void setPreferenceIfChanged(Preferences p, String key, String value)
    {
        // The "~" fallback can never equal Double.toString output, so a missing key always counts
        // as changed and is written. The comparison is on text, so a stored "1" differs from "1.0"
        // and gets rewritten.
        if (!p.get(key, "~").equals(value))
        {
            p.put(key, value);
        }
    }
}
