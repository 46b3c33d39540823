package com.rentazo.fa.data.chart.historycollection;

import com.rentazo.fa.data.chart.HistoryCollection;

/**
 * A static factory for creating {@code HistoryCollection} objects.
 */
public class HistoryCollectionFactory {

    private HistoryCollectionFactory() {
        throw new AssertionError();
    }

    /**
     * @return a new history collection; give it its user data before asking for history
     */
    public static HistoryCollection getInstance() {
        return new HistoryCollectionImpl();
    }
}
