/*
 * Settlement kinds, each with a numeric code and a label; toString returns the label and fromValue
 * maps a code back through a static map.
 */
package com.rentazo.fa.data.oe;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public enum SettlementType {
    CASH(0, "CASH"),
    SWAP(1, "SWAP"),
    TRS(2, "TRS"),
    MULTIPLE(16, "Multiple"),
    UNDEFINED(255, "Undefined");

    private final int value;
    private final String displayName;

    // Map for reverse lookup (int -> enum)
    private static final Map<Integer, SettlementType> BY_VALUE = new HashMap<>();

    static {
        // Runs after every constant is constructed, so values() is complete.
        for (SettlementType s : values()) {
            BY_VALUE.put(s.value, s);
        }
    }

    SettlementType(int value, String displayName) {
        this.value = value;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown code returns null, not UNDEFINED.
     */
    public static SettlementType fromValue(int value) {
        return BY_VALUE.get(value);
    }

    /**
     * Returns true if this settlement type should appear in UI dropdowns
     * (excludes MULTIPLE and UNDEFINED)
     */
    public boolean isSelectableInDropdown() {
        return this != MULTIPLE && this != UNDEFINED;
    }

    /**
     * Get only the settlement types that should appear in dropdown
     */
    public static SettlementType[] getSelectableValues() {
        return Arrays.stream(values())
                .filter(SettlementType::isSelectableInDropdown)
                .toArray(SettlementType[]::new);
    }

    /**
     * Compares against constant names case-insensitively, not labels or codes; null gives false.
     */
    public static boolean isValid(String name) {
        for (SettlementType s : values()) {
            if (s.name().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }
    @Override
    public String toString() {
        // Because the label is returned, valueOf cannot read back the output for MULTIPLE or
        // UNDEFINED; use name() for that.
        return displayName;
    }
}
