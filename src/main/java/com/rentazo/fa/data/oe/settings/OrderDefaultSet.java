package com.rentazo.fa.data.oe.settings;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.USNumberFormatUtil;

import java.util.Map;
import java.util.Properties;

/**
 * A named set of order entry defaults (size, destination, rounding...) for one kind of security,
 * kept as properties.
 */
public class OrderDefaultSet implements Cloneable {

    private String id;
    private String name;
    private Properties properties = new Properties();

    /**
     * @param id key of the set
     * @param name name shown for the set
     */
    public OrderDefaultSet(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * @param tag a rounding setting's value, e.g. "oe.default.rounding.up"
     * @return the label the setting is shown with, or the tag itself when it has none
     */
    public static String getDisplayStringFromStringTag(String tag) {
        if (tag == null) {
            return null;
        }
        switch (tag) {
        case "oe.default.rounding.none":
            return OrderEntryStrings.ROUNDING_NONE_LABEL;
        case "oe.default.rounding.nearest":
            return OrderEntryStrings.ROUNDING_NEAREST_LABEL;
        case "oe.default.rounding.up":
            return OrderEntryStrings.ROUNDING_UP_LABEL;
        case "oe.default.rounding.down":
            return OrderEntryStrings.ROUNDING_DOWN_LABEL;
        case "oe.default.rounding.quantity.lot.string":
            return OrderEntryStrings.ROUNDING_LOT_RADIO_LABEL;
        case "oe.default.rounding.quantity.static.string":
            return OrderEntryStrings.ROUNDING_STATIC_RADIO_LABEL;
        default:
            return tag;
        }
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** @return the set's own properties; changes to them change the set */
    public Properties getProperties() {
        return properties;
    }

    /** adds or replaces properties */
    public void putAll(Map<?, ?> values) {
        properties.putAll(values);
    }

    /** the display name the preference views show and set back ("oe.default.display.name") is the set's name until one is stored */
    public String getProperty(String key) {
        final String value = properties.getProperty(key);
        return (value == null && "oe.default.display.name".equals(key)) ? name : value;
    }

    /** @return the value, defaultValue when it is missing or empty */
    public String getProperty(String key, String defaultValue) {
        final String value = properties.getProperty(key);
        return (value == null || value.isEmpty()) ? defaultValue : value;
    }

    /** @return the value, defaultValue when it is missing, or empty and emptyIsMissing is set */
    public String getProperty(String key, String defaultValue, boolean emptyIsMissing) {
        final String value = properties.getProperty(key);
        return (value == null || (emptyIsMissing && value.isEmpty())) ? defaultValue : value;
    }

    /** a null value, e.g. from a list with nothing chosen, removes the setting, which then reads as missing */
    public void setProperty(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    /** @return true only for "true" in any case, defaultValue when missing or empty */
    public boolean getBooleanProperty(String key, boolean defaultValue) {
        final String value = properties.getProperty(key);
        return (value == null || value.isEmpty()) ? defaultValue : Boolean.parseBoolean(value);
    }

    public void setBooleanProperty(String key, boolean value) {
        setProperty(key, Boolean.toString(value));
    }

    /** @return the value, defaultValue when it is missing or not a number */
    public int getIntProperty(String key, int defaultValue) {
        final String value = properties.getProperty(key);
        if (value != null) {
            try {
                return USNumberFormatUtil.parseInt(value);
            } catch (Exception e) {
                // not a number: the default applies
            }
        }
        return defaultValue;
    }

    public void setIntProperty(String key, int value) {
        setProperty(key, Integer.toString(value));
    }

    /** @return the value, defaultValue when it is missing or not a number */
    public double getDoubleProperty(String key, double defaultValue) {
        final String value = properties.getProperty(key);
        if (value != null) {
            try {
                return "NaN".equals(value) ? Double.NaN : USNumberFormatUtil.parseDouble(value);
            } catch (Exception e) {
                // not a number: the default applies
            }
        }
        return defaultValue;
    }

    public void setDoubleProperty(String key, double value) {
        setProperty(key, Double.toString(value));
    }

    /** @return a copy with its own properties */
    @Override
    public Object clone() {
        try {
            final OrderDefaultSet copy = (OrderDefaultSet) super.clone();
            copy.properties = new Properties();
            copy.properties.putAll(properties);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
