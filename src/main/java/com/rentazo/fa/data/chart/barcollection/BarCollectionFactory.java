package com.rentazo.fa.data.chart.barcollection;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.HistoryRequestOptions;

/**
 * A static factory for creating {@code BarCollection} objects.
 */
public class BarCollectionFactory {

    /**
     * Prevents instantiation.
     */
    private BarCollectionFactory() {
        // Thrown so that even reflective construction fails.
        throw new AssertionError();
    }

    /**
     * Returns a new, empty {@code BarCollection}.
     *
     * @return a new, empty {@code BarCollection}.
     */
    public static BarCollection getInstance() {
        // Each call returns a separate collection; nothing is cached or shared.
        return new BarCollectionImpl();
    }

    /**
     * Returns a new {@code BarCollection} for the given symbol and history request.
     *
     * @param userData               the data source for the collection
     * @param symbolData             the symbol whose history this bar collection will contain
     * @param historyRequestOptions  the history request options
     * @return  a new {@code BarCollection}
     */
    public static BarCollection getInstance(DataSource userData, SymbolData symbolData, HistoryRequestOptions historyRequestOptions) {
        // The arguments are passed straight to the implementation and are not checked here.
        return new BarCollectionImpl(userData, symbolData, historyRequestOptions);
    }
}
