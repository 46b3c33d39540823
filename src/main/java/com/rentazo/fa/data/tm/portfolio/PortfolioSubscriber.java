package com.rentazo.fa.data.tm.portfolio;

import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;

/**
 * Subscribes to the targets of one query at a time.
 */
public interface PortfolioSubscriber {

    /**
     * Subscribes to the targets of the query.
     */
    void sendTargetRequest(PortfolioQueryRequest targetRequest);

    /**
     * Ends the subscription, and forgets its targets.
     */
    void clearTargetRequest();
}
