package com.rentazo.api.common;

import com.rentazo.fa.data.PriceAD;

/**
 * A snapshot of one price of a symbol, taken when the event that carries it was created.
 */
public class SymbolPriceData {
    private final double price;
    private final String displayString;

    public SymbolPriceData(PriceAD priceAD) {
        // A missing price is kept as 0 with an empty display string.
        if (priceAD != null) {
            this.price = priceAD.getDoubleValue();
            this.displayString = priceAD.toString();
        } else {
            this.price = 0.0;
            this.displayString = "";
        }
    }

    public double getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return displayString;
    }
}
