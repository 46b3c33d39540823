/*
 * Callback pair for adding and removing a PortfolioSummaryData entry.
 */
package com.rentazo.fa.view.tm.overview;

import com.rentazo.fa.data.tm.overview.PortfolioSummaryData;

public interface DataProviderListener {
    void addEvent(PortfolioSummaryData summary);

    void removeEvent(PortfolioSummaryData summary);
}
