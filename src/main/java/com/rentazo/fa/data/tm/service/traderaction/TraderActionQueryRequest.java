/*
 * Builds a trader-action query for the accounts named in an existing target query message, and
 * encodes it as a new message with one account field per account. The account set is the only
 * state. Equality and hash depend on it alone, so two requests for the same accounts are equal
 * whatever message they came from.
 */
package com.rentazo.fa.data.tm.service.traderaction;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.service.ServiceDomain;

/**
 * A query of the trader action service (TRADER_ACTION_QUERY, 38144) for the trader actions on
 * the targets of the accounts (60).
 */
public final class TraderActionQueryRequest extends AbstractQueryRequest {

    static final int TRADER_ACTION_QUERY = 38144;

    private final ImmutableSet<Integer> accounts;

    private TraderActionQueryRequest(Iterable<Integer> accounts) {
        this.accounts = ImmutableSet.copyOf(accounts);
    }

    /**
     * @param queryMessage the request message of a query of targets
     * @return the query of the trader actions on the targets of the same accounts
     */
    public static TraderActionQueryRequest createTemporaryRequest(OrderMessage queryMessage) {
        // The ImmutableSet builder drops repeated accounts and keeps the order in which they were
        // first seen.
        ImmutableSet.Builder<Integer> accounts = ImmutableSet.builder();
        for (OEField field : queryMessage.findFieldsIterable(60)) {
            // Only OEFieldLong entries of the account field count, and others with that id are
            // skipped. A query message with none gives a request with no accounts, which then adds
            // no account field.
            if (field instanceof OEFieldLong) {
                accounts.add(((OEFieldLong) field).getInteger());
            }
        }
        return new TraderActionQueryRequest(accounts.build());
    }

    @Override
    public ServiceDomain getServiceDomain() {
        return ServiceDomain.TRADERACTION;
    }

    @Override
    public Iterable<Integer> getAccounts() {
        return accounts;
    }

    @Override
    public OrderMessage toOrderMessage(int clientQueryId) {
        final OrderMessageBuilder builder = ImmutableOrderMessage.builder();
        builder.setType(TRADER_ACTION_QUERY, clientQueryId);
        builder.setInteger(51, OEServerConnection.getConnectionID(1042));
        // Writes the accounts in the same field id that createTemporaryRequest reads them from.
        // Encoding one request's message and reading it back therefore gives an equal request.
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
        return accounts.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only the account sets, and set equality ignores order. Requests for {3, 8} and
        // {8, 3} are therefore equal and share a hash.
        return obj == this || (obj instanceof TraderActionQueryRequest && accounts.equals(((TraderActionQueryRequest) obj).accounts));
    }
}
