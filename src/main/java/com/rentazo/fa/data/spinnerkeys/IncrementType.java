package com.rentazo.fa.data.spinnerkeys;

/**
 * How a spinner key changes a price or a size: by a fixed amount, by a number of the symbol's
 * price increments, by basis points; a size by a fixed amount, a multiple or a percentage.
 */
public enum IncrementType {
    PRICE_FIXED,
    PRICE_INCREMENT_MULTIPLIER,
    PRICE_BASIS_POINTS,
    SIZE_FIXED,
    SIZE_MULTIPLE,
    SIZE_PERCENTAGE;

    /**
     * @return true when the type changes a price
     */
    public static boolean isPrice(IncrementType incrementType) {
        return incrementType == PRICE_FIXED || incrementType == PRICE_INCREMENT_MULTIPLIER
                || incrementType == PRICE_BASIS_POINTS;
    }
}
