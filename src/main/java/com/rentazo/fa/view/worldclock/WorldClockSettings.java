/*
 * Holds the world clock panel's display options and moves them to and from a SettingsData store.
 * The options are a font, one of three clock styles, three analog flags and an ordered list of
 * exchanges. loadLayout and saveLayout build every key by appending a fixed suffix to the caller's
 * name, using the same keys in both, so saving and then loading with the same name restores the
 * state. The settings panel reads these getters to fill its controls and writes edits back through
 * the setters.
 */
package com.rentazo.fa.view.worldclock;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Settings data for the Worldclock panel.
 */
public class WorldClockSettings {
    // Clock Display Styles
    public static final int CLOCK_DIGITAL = 0;
    public static final int CLOCK_ANALOG = 1;
    public static final int CLOCK_BOTH = 2;

    /* Layout identifiers */
    private static final String ClockDisplayLID = "ClockDisplay";
    private static final String DisplayHourNumbersLID = "DisplayHourNumbers";
    private static final String FlatLightingLID = "FlatLighting";
    private static final String DisplayAMPMLID = "DisplayAMPM";
    private static final String NumberExchangesLID = "NumExchanges";
    private static final String ExchangeLID = "Exchange";
    
    /* Members */
    private Font font = LAFSettings.getThemeFont();
    /**
     * Starts as digital. isDigitalClock and isAnalogClock both also accept CLOCK_BOTH, so the
     * value 2 turns on both views.
     */
    private int clockDisplay = CLOCK_DIGITAL;
    private boolean displayHourNumbers = true;
    private boolean flatLighting = false;
    private boolean displayAMPM = true;
    /**
     * getExchanges hands out this same list, so changes made through it change the settings
     * directly.
     */
    private List<WorldClockExchange> exchanges = new ArrayList<>();
    
    public WorldClockSettings() {
        // A new instance starts with these two entries, and loadLayout keeps them when the store
        // records no positive exchange count.
        exchanges.add(new WorldClockExchange(-1));
        exchanges.add(new WorldClockExchange(13));
    }
    
    /**
     * The font is stored under the name alone and every other key under the name plus a suffix.
     * For name "WC" the count is under "WCNumExchanges" and the entries are under "WCExchange0",
     * "WCExchange1" and so on. Missing keys fall back to the defaults shown, and the clock style
     * is taken as stored, without setClockDisplay's range check.
     */
    public void loadLayout(final String name, SettingsData layout) {
        font = layout.getFont(name, font);
        clockDisplay = layout.getInt(name + ClockDisplayLID, CLOCK_DIGITAL);
        displayHourNumbers = layout.getBoolean(name + DisplayHourNumbersLID, true);
        flatLighting = layout.getBoolean(name + FlatLightingLID, false);
        displayAMPM = layout.getBoolean(name + DisplayAMPMLID, true);
        // Only a positive count replaces the list, so a missing or zero count leaves the current
        // entries in place. A missing entry key is read as -2, and each number is kept only if
        // isValid accepts it, so the loaded list can be shorter than the count or empty.
        int numExchanges = layout.getInt(name + NumberExchangesLID, 0);
        if (numExchanges > 0) {
            exchanges.clear();
            for (int i = 0; i < numExchanges; i++) {
                int exchange = layout.getInt(name + ExchangeLID + i, -2);
                WorldClockExchange wce = new WorldClockExchange(exchange);
                if (wce.isValid()) {
                    exchanges.add(wce);
                }
            }
        }
    }
    
    public void saveLayout(final String name, SettingsData layout) {
        layout.putFont(name, font);
        layout.putInt(name + ClockDisplayLID, clockDisplay);
        layout.putBoolean(name + DisplayHourNumbersLID, displayHourNumbers);
        layout.putBoolean(name + FlatLightingLID, flatLighting);
        layout.putBoolean(name + DisplayAMPMLID, displayAMPM);
        // The count is written before the entries so that loadLayout knows how many indexed keys
        // to read. i++ numbers the entries from 0 in list order.
        layout.putInt(name + NumberExchangesLID, exchanges.size());
        int i = 0;
        for (WorldClockExchange exchange : exchanges) {
            layout.putInt(name + ExchangeLID + i++, exchange.getExchangeNumber());
        }
    }
    
    public void setFont(Font font) {
        this.font = font;
    }

    public Font getFont() {
        return font;
    }
    
    public void setClockDisplay(int clockDisplay) {
        // Values outside 0..2 are ignored, and the previous style stays.
        if (clockDisplay < 0 || clockDisplay > 2) {
            // backup safety check.
            return;
        }
        this.clockDisplay = clockDisplay;
    }
    
    public boolean isDigitalClock() {
        return clockDisplay == CLOCK_DIGITAL || clockDisplay == CLOCK_BOTH;
    }
    
    public boolean isAnalogClock() {
        return clockDisplay == CLOCK_ANALOG || clockDisplay == CLOCK_BOTH;
    }
    
    public void setDisplayHourNumbers(boolean displayHourNumbers) {
        this.displayHourNumbers = displayHourNumbers;
    }
    
    public boolean isDisplayHourNumbers() {
        return displayHourNumbers;
    }
    
    public void setFlatLighting(boolean flatLighting) {
        this.flatLighting = flatLighting;
    }
    
    public boolean isFlatLighting() {
        return flatLighting;
    }
    
    public void setDisplayAMPM(boolean displayAMPM) {
        this.displayAMPM = displayAMPM;
    }
    
    public boolean isDisplayAMPM() {
        return displayAMPM;
    }
    
    public List<WorldClockExchange> getExchanges() {
        return exchanges;
    }
    
    /**
     * Replaces the whole list in enumeration order, storing the elements themselves rather than
     * copies. An empty enumeration leaves the list empty.
     */
    public void setExchanges(Enumeration<WorldClockExchange> exchanges) {
        this.exchanges.clear();
        while (exchanges.hasMoreElements()) {
            WorldClockExchange exchange = exchanges.nextElement();
            this.exchanges.add(exchange);
        }
    }
}
