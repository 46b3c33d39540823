/*
 * Describes the registration of an overview context for a set of accounts and turns it into the
 * order message sent to the server. The builder collects the account numbers, skipping accounts
 * whose number cannot be read. The request then freezes them in insertion order. Equality and
 * hashing depend on the accounts alone, so two requests for the same accounts count as the same
 * query.
 */
package com.rentazo.fa.data.tm.service.portfolio;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.util.StringOut;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Registers an overview context of the accounts with the portfolio service
 * (REGISTER_OVERVIEW_CONTEXT, 37632); the server answers with the context's id, which the
 * context queries of the overview then name.
 */
public final class PortfolioContextRequest extends AbstractQueryRequest {

    static final int REGISTER_OVERVIEW_CONTEXT = 37632;

    private final ImmutableSet<Integer> accounts;

    private PortfolioContextRequest(Builder builder) {
        // The copy keeps the builder's order, which is the order of the account fields in the
        // message.
        this.accounts = ImmutableSet.copyOf(builder.accounts);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public ServiceDomain getServiceDomain() {
        return ServiceDomain.PORTFOLIO;
    }

    @Override
    public Iterable<Integer> getAccounts() {
        return accounts;
    }

    @Override
    public OrderMessage toOrderMessage(int clientQueryId) {
        final OrderMessageBuilder builder = ImmutableOrderMessage.builder();
        builder.setType(REGISTER_OVERVIEW_CONTEXT, clientQueryId);
        // Field 51 carries the connection id the server connection gives for 1022.
        builder.setInteger(51, OEServerConnection.getConnectionID(1022));
        // One field 60 per account. With no accounts the message carries only its type and field
        // 51.
        for (Integer account : accounts) {
            builder.addField(new OEFieldLong(60, account));
        }
        return builder.build();
    }

    @Override
    public String toDisplayString() {
        return MoreObjects.toStringHelper(this).add("accounts", accounts).toString();
    }

    @Override
    public int hashCode() {
        // Only the accounts are hashed, matching equals.
        return accounts.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Set equality ignores order, so accounts {5, 7} and {7, 5} make equal requests.
        return obj == this || (obj instanceof PortfolioContextRequest && accounts.equals(((PortfolioContextRequest) obj).accounts));
    }

    public static class Builder {
        private final Set<Integer> accounts = new LinkedHashSet<>();

        private Builder() {
        }

        /**
         * Adds the numbers of the accounts.
         */
        public Builder accounts(Iterable<OEMessageAccount> accountList) {
            for (OEMessageAccount account : accountList) {
                // Whatever getAccountNumber throws, only that account is skipped, with a warning;
                // the rest are still added.
                try {
                    accounts.add(account.getAccountNumber());
                } catch (Exception e) {
                    StringOut.println("Warning: <PortfolioContextRequest> account without a number is left out: " + account);
                }
            }
            return this;
        }

        public PortfolioContextRequest build() {
            return new PortfolioContextRequest(this);
        }
    }
}
