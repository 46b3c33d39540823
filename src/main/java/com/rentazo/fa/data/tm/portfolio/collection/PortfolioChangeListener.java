/*
 * Callbacks through which a portfolio registry reports that a portfolio target was added, modified
 * or removed, or that all portfolios should be cleared.
 */
package com.rentazo.fa.data.tm.portfolio.collection;

import com.rentazo.fa.data.oe.OEFieldPortfolioId;

public interface PortfolioChangeListener {
    void addPortfolio(OEFieldPortfolioId portfolio, String user, int account, boolean complete, String targetId);

    void removePortfolio(OEFieldPortfolioId portfolio, String targetId);

    void portfolioTargetModify(OEFieldPortfolioId portfolio, String user, int account, boolean complete,
            String targetId);

    void clearPortfolios();
}
