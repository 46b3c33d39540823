/*
 * Builds the default query of one order entry service for a set of accounts, choosing the request
 * type by service domain. Pending and position requests take the accounts as given. The portfolio
 * request takes a copy, and the trader action request takes an order message built from them.
 */
package com.rentazo.fa.data.tm.query;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.pending.PendingQueryRequest;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.service.position.PositionQueryRequest;
import com.rentazo.fa.data.tm.service.traderaction.TraderActionQueryRequest;

/**
 * Makes the plain queries of the services.
 */
public final class QueryRequests {

    private QueryRequests() {
    }

    /**
     * @return the query of the service for everything of the accounts
     */
    public static AbstractQueryRequest defaultRequestFor(ServiceDomain serviceDomain, Iterable<Integer> accountNumbers) {
        switch (serviceDomain) {
            case PENDING:
                return PendingQueryRequest.builder().accountNumbers(accountNumbers).build();
            case POSITION:
                return PositionQueryRequest.builder().accountNumbers(accountNumbers).build();
            case TRADERACTION:
                // Each account becomes its own long field 60 of one order message, in the order
                // the iterable yields them; with no accounts the message has no such fields.
                ImmutableOrderMessage.Builder accountsMessage = ImmutableOrderMessage.builder();
                for (Integer account : accountNumbers) {
                    accountsMessage.addField(new OEFieldLong(60, account));
                }
                return TraderActionQueryRequest.createTemporaryRequest(accountsMessage.build());
            case PORTFOLIO:
            // PORTFOLIO and any domain not listed above land here; ImmutableList.copyOf refuses
            // null accounts.
            default:
                return PortfolioQueryRequest.builder().accountNumbers(ImmutableList.copyOf(accountNumbers)).build();
        }
    }
}
