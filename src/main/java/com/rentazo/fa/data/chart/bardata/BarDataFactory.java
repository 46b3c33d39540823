package com.rentazo.fa.data.chart.bardata;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;

/**
 * A static factory for creating {@code BarData} objects.
 */
public class BarDataFactory {

    private BarDataFactory() {
        throw new AssertionError();
    }

    /**
     * @return a new bar that belongs to no collection
     */
    public static BarData getInstance() {
        return new BarDataImpl(null, 0);
    }

    /**
     * @param barCollection the collection the bar is for; its price bases format the bar's prices
     * @return a new bar of the collection (not yet added to it)
     */
    public static BarData getInstance(BarCollection barCollection) {
        return new BarDataImpl(barCollection, 0);
    }

    /**
     * @param displayPriceBase the price base the bar's prices are in
     * @return a new bar of orders (fills), which belongs to no collection
     */
    public static BarData getOrderInstance(int displayPriceBase) {
        return new BarDataImpl(null, displayPriceBase);
    }
}
