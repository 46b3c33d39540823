/*
 * Holds one entry of a custom ticket layout: its key, display name, default label text, field and
 * label components, an optional focus target, a hot-key flag, an excluded field key and a lazily
 * created map of extra properties. It is a plain mutable holder whose setters replace values
 * without checks. Because toString returns the display name, a Swing list or combo box that shows
 * these entries with its default renderer shows that name, or null when none is set.
 */
package com.rentazo.fa.view.oe.customTicket.cm;

import java.awt.Component;
import java.util.HashMap;

/**
 * A component to represent a field on a custom ticket layout
 * <p/>
 * Each instance of this class represents a single field, with display info, label info,
 * <br>and the actual component info
 */
public class OECustomTicketLayoutField {
    private String key;
    private String displayName;
    /**
     * The constructor doesn't set this, so it stays null until setDefaultLabelText is called.
     */
    private String defaultLabelText;
    private Component fieldComponent;
    private Component labelComponent;
    private Component focusComponent;
    /**
     * This stays false unless setAllowHotKey(true) is called.
     */
    private boolean allowHotKey = false;
    private HashMap<String, Object> customProperties = null;
    private String excludeFieldKey;

    public OECustomTicketLayoutField(String key, String displayName, Component fieldComponent, Component labelComponent) {
        this.key = key;
        this.displayName = displayName;
        this.fieldComponent = fieldComponent;
        this.labelComponent = labelComponent;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDefaultLabelText() {
        return defaultLabelText;
    }

    /**
     * Falls back to the field component when no separate focus component was set, so the result is
     * non-null whenever the field component is non-null.
     */
    public Component getFocusComponent() {
        if (focusComponent != null) {
            return focusComponent;
        }
        return fieldComponent;
    }

    public void setFocusComponent(Component focusComponent) {
        this.focusComponent = focusComponent;
    }

    public void setDefaultLabelText(String defaultLabelText) {
        this.defaultLabelText = defaultLabelText;

    }


    public Component getFieldComponent() {
        return fieldComponent;
    }

    public void setFieldComponent(Component fieldComponent) {
        this.fieldComponent = fieldComponent;
    }

    public Component getLabelComponent() {
        return labelComponent;
    }

    public void setLabelComponent(Component labelComponent) {
        this.labelComponent = labelComponent;
    }

    public boolean isAllowHotKey() {
        return allowHotKey;
    }

    public void setAllowHotKey(boolean allowHotKey) {
        this.allowHotKey = allowHotKey;
    }

    public String getExcludeFieldKey() {
        return excludeFieldKey;
    }

    public void setExcludeFieldKey(String excludeFieldKey) {
        this.excludeFieldKey = excludeFieldKey;
    }

    public void setCustomProperty(String key, Object value) {
        if (customProperties == null) {
            customProperties = new HashMap<String, Object>();
        }

        customProperties.put(key, value);
    }

    /**
     * The map stays null until the first setCustomProperty call, so null is returned both for a
     * missing key and when no property was ever set.
     */
    public Object getCustomProperty(String key) {
        if (customProperties == null) {
            return null;
        }
        return customProperties.get(key);
    }

    @Override
    public String toString() {

        return getDisplayName();
    }
}
