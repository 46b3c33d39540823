package com.rentazo.fa.data.tm.calculator.compute;

import com.rentazo.fa.data.tm.field.TMFieldBundle;

/**
 * Which rows a view computes: the order and target rows themselves (DETAILS), their rollups
 * (SUMMARY), or neither (NONE). Each domain reads its own refresh hint from the field properties.
 */
public enum ComputeDomain {
    DETAILS("D", TMFieldBundle.KEY_UPDATE_HINT_DETAILS),
    SUMMARY("S", TMFieldBundle.KEY_UPDATE_HINT_SUMMARY),
    NONE("N", "StandardRefreshHint");

    private final String debugCode;
    private final String updateHintKey;

    ComputeDomain(String debugCode, String updateHintKey) {
        this.debugCode = debugCode;
        this.updateHintKey = updateHintKey;
    }

    /**
     * @return the short code that names this domain in debug ids
     */
    public String getDebugCode() {
        return debugCode;
    }

    /**
     * @return the field property key of this domain's refresh hint
     */
    public String getUpdateHintKey() {
        return updateHintKey;
    }
}
