package com.rentazo.api.orders;

/**
 * Whether the equity behind an option order is held (covered) or not, with the value of the
 * option covered field (395) for each.
 */
public enum OptionsEquityPositionEnum {
    COVERED(0),
    UNCOVERED(1);

    private final int systemID;

    OptionsEquityPositionEnum(int systemID) {
        this.systemID = systemID;
    }

    public int getSystemID() {
        return systemID;
    }
}
