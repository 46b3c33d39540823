/*
 * Converts a size-enabled setting between its stored form and one of five constants, each with a
 * fixed integer code from 0 to 4. loadLayout reads the text from SettingsData, and
 * loadFromTemplate reads it from a TemplateLayout for one basket type; both decode it the same
 * way. saveLayout and saveToTemplate write only the integer code, which the load methods map back
 * through the same codes. Boolean text is accepted on load but is never written.
 */
package com.rentazo.fa.view.action.defaultactions;

import com.google.common.base.CharMatcher;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;

/**
 * The possible size enabled layout values are as follows:
 * (enabled, false, 0)
 * (enabled, true, 1)
 * (original, 2)
 * (trueup, 3)
 * (leaves, 4)
 */
public enum SizeEnabled {
    SizeNotEnabled(0),
    SizeAction(1),
    SizeOriginal(2),
    SizeTrueUp(3),
    SizeLeaves(4);

    /**
     * Integer code stored for the constant and matched on load; each constant has a different
     * code.
     */
    private int layoutValue;

    private SizeEnabled(final int layoutValue) {
        this.layoutValue = layoutValue;
    }

    private int getLayoutValue() {
        return layoutValue;
    }

    public static SizeEnabled loadLayout(final String name, final SettingsData layout) {
        String sizeValue = layout.get(name).trim();
        // Text with no digit characters at all is read as a boolean. "true" in any letter case
        // gives SizeAction, and anything else, such as "false", "yes" or an empty string, gives
        // SizeNotEnabled.
        if (sizeValue != null && CharMatcher.digit().negate().matchesAllOf(sizeValue)) {
            if (sizeValue.equalsIgnoreCase(String.valueOf(true))) {
                return SizeAction;
            } else {
                return SizeNotEnabled;
            }
        }
        // -1 matches no code, so text that mixes digits and other characters, such as "2a", falls
        // through to SizeNotEnabled. An all-digit string too large for an int makes parseInt throw
        // NumberFormatException.
        int sizeEnabledInt = -1;
        if (sizeValue.matches("[\\d]*")) {
            sizeEnabledInt = Integer.parseInt(sizeValue);
        }
        // Default for any number outside 0..4. For example, "3" gives SizeTrueUp, while "7" stays
        // SizeNotEnabled.
        SizeEnabled sizeEnabled = SizeNotEnabled;
        if (sizeEnabledInt == SizeNotEnabled.getLayoutValue()) {
            sizeEnabled = SizeNotEnabled;
        } else if (sizeEnabledInt == SizeAction.getLayoutValue()) {
            sizeEnabled = SizeAction;
        } else if (sizeEnabledInt == SizeOriginal.getLayoutValue()) {
            sizeEnabled = SizeOriginal;
        } else if (sizeEnabledInt == SizeTrueUp.getLayoutValue()) {
            sizeEnabled = SizeTrueUp;
        } else if (sizeEnabledInt == SizeLeaves.getLayoutValue()) {
            sizeEnabled = SizeLeaves;
        }

        return sizeEnabled;
    }

    /**
     * Does nothing when any argument is null. Otherwise it stores the constant's code, so
     * SizeOriginal is written as 2.
     */
    public static void saveLayout(final String name, final SizeEnabled sizeEnabled, final SettingsData layout) {
        if (name == null) {
            return;
        }
        if (sizeEnabled == null) {
            return;
        }
        if (layout == null) {
            return;
        }
        final int layoutValue = sizeEnabled.getLayoutValue();
        layout.putInt(name, layoutValue);
    }

    /**
     * Decodes the template's string for the given basket type by the same rules as loadLayout.
     */
    public static SizeEnabled loadFromTemplate(final BasketType basketType, final String key, final TemplateLayout templateLayout) {
        String sizeValue = templateLayout.getString(basketType, key).trim();
        if (sizeValue != null && CharMatcher.digit().negate().matchesAllOf(sizeValue)) {
            if (sizeValue.equalsIgnoreCase(String.valueOf(true))) {
                return SizeAction;
            } else {
                return SizeNotEnabled;
            }
        }
        int sizeEnabledInt = -1;
        if (sizeValue.matches("[\\d]*")) {
            sizeEnabledInt = Integer.parseInt(sizeValue);
        }
        SizeEnabled sizeEnabled = SizeNotEnabled;
        if (sizeEnabledInt == SizeNotEnabled.getLayoutValue()) {
            sizeEnabled = SizeNotEnabled;
        } else if (sizeEnabledInt == SizeAction.getLayoutValue()) {
            sizeEnabled = SizeAction;
        } else if (sizeEnabledInt == SizeOriginal.getLayoutValue()) {
            sizeEnabled = SizeOriginal;
        } else if (sizeEnabledInt == SizeTrueUp.getLayoutValue()) {
            sizeEnabled = SizeTrueUp;
        } else if (sizeEnabledInt == SizeLeaves.getLayoutValue()) {
            sizeEnabled = SizeLeaves;
        }

        return sizeEnabled;
    }

    /**
     * Works like saveLayout but for a TemplateBuilder: it skips the write when any argument is
     * null and otherwise stores the integer code under key.
     */
    public static void saveToTemplate(final String key, final SizeEnabled sizeEnabled, final TemplateBuilder templateLayout) {
        if (key == null) {
            return;
        }
        if (sizeEnabled == null) {
            return;
        }
        if (templateLayout == null) {
            return;
        }
        final int layoutValue = sizeEnabled.getLayoutValue();
        templateLayout.putInt(key, layoutValue);
    }

}
