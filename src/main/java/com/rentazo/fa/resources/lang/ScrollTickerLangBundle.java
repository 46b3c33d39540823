/*
 * Supplies the English texts of the scrolling ticker and its preferences to the
 * ClassResourceBundle base. loadObjects fills them in by key, and they are kept in a static table
 * that belongs to this class.
 */
package com.rentazo.fa.resources.lang;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Texts of the scrolling ticker and its preferences.
 */
public class ScrollTickerLangBundle extends ClassResourceBundle {

    /**
     * Static, so all instances of this bundle share one table, apart from the tables of the other
     * bundle classes, each of which declares its own field.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        // The parameter has the same name as the field, so the class name is needed; without it
        // the line would only set the parameter to itself.
        ScrollTickerLangBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        loadObject("accelTitle", "Acceleration");
        loadObject("colorTab", "Colors");
        // "default" and "defaultString" are separate keys with the same text; each is found only
        // under its own key.
        loadObject("default", "Default");
        loadObject("defaultString", "Default");
        loadObject("disabledString", "Disabled");
        loadObject("enabledString", "Enabled");
        loadObject("fontTab", "Fonts");
        loadObject("generalTab", "General");
        loadObject("logName", "Log");
        loadObject("logging", "Logging");
        loadObject("multiply", "x");
        loadObject("onTopDescription", "Keep the ticker on top of other windows");
        loadObject("speedFaster", "Faster");
        loadObject("speedFastest", "Fastest");
        loadObject("speedNormal", "Normal");
        loadObject("speedSlower", "Slower");
        loadObject("speedSlowest", "Slowest");
        loadObject("symbolTab", "Symbols");
    }
}
