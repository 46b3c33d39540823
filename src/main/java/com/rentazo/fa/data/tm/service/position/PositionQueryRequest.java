/*
 * Describes one position query as an immutable value and turns it into the request message. A
 * Builder gathers accounts and trimmed, non-blank text filters into insertion-ordered sets, along
 * with three flags and an optional date. create fills the builder from a view's QueryParameters
 * and compute domain, and build copies everything into immutable fields. toOrderMessage assembles
 * a new message from those fields on each call, using the client query id passed in. equals and
 * hashCode cover all eight fields, so two requests built from the same filters compare equal,
 * whatever order the filters were added in.
 */
package com.rentazo.fa.data.tm.service.position;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.calculator.compute.ComputeDomain;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.service.ServiceDomain;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * A query of the position service (POS_REGISTER_QUERY, 24577) that keeps sending the positions of
 * the accounts (60), narrowed by symbols (19), users (9) and reference ids (104). The target
 * (24582) asks for the open and closed positions with their P&amp;L, and for the trade history in
 * the details view; the modifiers (24616) key the trade history by order id and roll positions up
 * by reference id; 24580 rolls the accounts up into one. A history query names its date (110).
 */
public final class PositionQueryRequest extends AbstractQueryRequest {

    static final int POS_REGISTER_QUERY = 24577;
    static final int POS_AGGREGATE = 24580;
    static final int POS_CLIENT_QUERY_ID = 24581;
    static final int POS_TARGET = 24582;
    static final int POS_MOD = 24616;

    /**
     * Bits ORed into the POS_TARGET integer. Open, closed and P&L are always set, giving 1|2|32 =
     * 35, and trade history adds 4, giving 39.
     */
    static final int POS_TARGET_OPEN = 1;
    static final int POS_TARGET_CLOSED = 1 << 1;
    static final int POS_TARGET_HISTORY = 1 << 2;
    static final int POS_TARGET_PL = 1 << 5;
    /**
     * Bits of the long POS_MOD field. 2048 is 1<<11 and 8589934592 is 1L<<33, which is beyond int
     * range, so these constants are long and the field is sent as an OEFieldLong.
     */
    static final long POS_MOD_TH_ORDERID = 2048L;
    static final long POS_MOD_ROLL_REFID = 8589934592L;

    /**
     * The constructor fills these with immutable copies, so builder calls made after build do not
     * reach a built request. The copies keep the builder's insertion order.
     */
    private final ImmutableSet<Integer> accounts;
    private final ImmutableSet<String> symbols;
    private final ImmutableSet<String> users;
    private final ImmutableSet<String> refIDs;
    private final boolean isTradeHistory;
    private final boolean isRollupAccounts;
    private final boolean isRollupRefId;
    /**
     * Empty means today's positions. A present date makes isHistoryQuery true and adds the date
     * field to the message.
     */
    private final Optional<Date> historyDate;

    private PositionQueryRequest(Builder builder) {
        this.accounts = ImmutableSet.copyOf(builder.accounts);
        this.symbols = ImmutableSet.copyOf(builder.symbols);
        this.users = ImmutableSet.copyOf(builder.users);
        this.refIDs = ImmutableSet.copyOf(builder.refIDs);
        this.isTradeHistory = builder.isTradeHistory;
        this.isRollupAccounts = builder.isRollupAccounts;
        this.isRollupRefId = builder.isRollupRefId;
        this.historyDate = builder.historyDate;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * @return the query of the positions the parameters of the view select
     */
    public static PositionQueryRequest create(QueryParameters queryParameters, TMView tmView) {
        // Trade history is asked for only when the view computes in the DETAILS domain. An empty
        // result from calcHistoryDateNotToday becomes null here, historyDate turns that back into
        // an empty Optional, and the request is then not a history query.
        return builder()
                .accountNumbers(queryParameters.getAccountNumbers())
                .symbols(queryParameters.getResolvedSymbolFilter())
                .users(queryParameters.getUserNameFilter())
                .refIDs(queryParameters.getRefIdFilter())
                .tradeHistory(tmView.getComputeDomain() == ComputeDomain.DETAILS)
                .rollupAccounts(queryParameters.isPositionRollupAccounts())
                .rollupRefId(queryParameters.isPositionRollupRefId())
                .historyDate(QueryParameters.calcHistoryDateNotToday(queryParameters.getHistoryDate()).orElse(null))
                .build();
    }

    @Override
    public ServiceDomain getServiceDomain() {
        return ServiceDomain.POSITION;
    }

    @Override
    public Iterable<Integer> getAccounts() {
        return accounts;
    }

    /**
     * @return true if the query asks for the positions of an earlier day
     */
    public boolean isHistoryQuery() {
        return historyDate.isPresent();
    }

    /**
     * @return true if the P&amp;L of the accounts is rolled up into one
     */
    public boolean isRollupAccountsPL() {
        return isRollupAccounts;
    }

    @Override
    public OrderMessage toOrderMessage(int clientQueryId) {
        final OrderMessageBuilder builder = ImmutableOrderMessage.builder();
        builder.setType(POS_REGISTER_QUERY, clientQueryId);
        builder.setInteger(51, OEServerConnection.getConnectionID(1003));
        // The client query id is set twice, once with the message type and once in its own field,
        // from the same argument.
        builder.setInteger(POS_CLIENT_QUERY_ID, clientQueryId);
        // Example: with trade history off, target is 35; with it on, 35|4 = 39.
        int target = POS_TARGET_OPEN | POS_TARGET_CLOSED | POS_TARGET_PL;
        if (isTradeHistory) {
            target |= POS_TARGET_HISTORY;
        }
        builder.setInteger(POS_TARGET, target);
        // When neither trade history nor ref-id rollup is asked for, modifier stays 0 and POS_MOD
        // is left out of the message instead of being sent as zero. With both on, it is
        // 2048|8589934592 = 8589936640.
        long modifier = isTradeHistory ? POS_MOD_TH_ORDERID : 0L;
        if (isRollupRefId) {
            modifier |= POS_MOD_ROLL_REFID;
        }
        if (modifier != 0L) {
            builder.addField(new OEFieldLong(POS_MOD, modifier));
        }
        // The aggregate flag is only ever sent as true. When account rollup is off, the field is
        // left out.
        if (isRollupAccounts) {
            builder.addField(new OEFieldBoolean(POS_AGGREGATE, true));
        }
        // Each set value adds its own repeated field, in set order. An empty set adds none of that
        // field, so that filter is not sent at all.
        for (Integer account : accounts) {
            builder.addField(new OEFieldLong(60, account));
        }
        for (String symbol : symbols) {
            builder.addField(new OEFieldString(19, symbol));
        }
        for (String user : users) {
            builder.addField(new OEFieldString(9, user));
        }
        for (String refId : refIDs) {
            builder.addField(new OEFieldString(104, refId));
        }
        historyDate.ifPresent(d -> builder.addField(new OEFieldDateTime(110, d)));
        return builder.build();
    }

    @Override
    public String toDisplayString() {
        // An empty history date shows as null, like the other fields printed here.
        return MoreObjects.toStringHelper(this)
                .add("accounts", accounts)
                .add("symbols", symbols)
                .add("users", users)
                .add("refIDs", refIDs)
                .add("isTradeHistory", isTradeHistory)
                .add("isRollupAccounts", isRollupAccounts)
                .add("isRollupRefId", isRollupRefId)
                .add("historyDate", historyDate.orElse(null))
                .toString();
    }

    @Override
    public String toString() {
        return toDisplayString();
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields equals compares, so equal requests get equal hashes.
        return Objects.hash(accounts, symbols, users, refIDs, isTradeHistory, isRollupAccounts, isRollupRefId, historyDate);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PositionQueryRequest)) {
            return false;
        }
        PositionQueryRequest other = (PositionQueryRequest) obj;
        // The sets compare by members, ignoring order, so filters added in a different order still
        // give equal requests.
        return accounts.equals(other.accounts) && symbols.equals(other.symbols) && users.equals(other.users)
                && refIDs.equals(other.refIDs) && isTradeHistory == other.isTradeHistory
                && isRollupAccounts == other.isRollupAccounts && isRollupRefId == other.isRollupRefId
                && historyDate.equals(other.historyDate);
    }

    /**
     * Starts with empty sets, false flags and no date. Repeated calls add to the sets rather than
     * replace them, and the sets drop duplicates.
     */
    public static class Builder {
        private final Set<Integer> accounts = new LinkedHashSet<>();
        private final Set<String> symbols = new LinkedHashSet<>();
        private final Set<String> users = new LinkedHashSet<>();
        private final Set<String> refIDs = new LinkedHashSet<>();
        private boolean isTradeHistory;
        private boolean isRollupAccounts;
        private boolean isRollupRefId;
        private Optional<Date> historyDate = Optional.empty();

        private Builder() {
        }

        public Builder accountNumbers(Iterable<Integer> accountNumbers) {
            // Adds to the accounts already given. Calling this twice with [5] and [5, 7] leaves
            // {5, 7}.
            Iterables.addAll(accounts, accountNumbers);
            return this;
        }

        public Builder symbols(String... symbolList) {
            addNotBlank(symbols, symbolList);
            return this;
        }

        public Builder users(String... userList) {
            addNotBlank(users, userList);
            return this;
        }

        public Builder refIDs(String... refIdList) {
            addNotBlank(refIDs, refIdList);
            return this;
        }

        /**
         * Asks for the trade history of the positions too.
         */
        public Builder tradeHistory(boolean isTradeHistory) {
            this.isTradeHistory = isTradeHistory;
            return this;
        }

        public Builder rollupAccounts(boolean isRollupAccounts) {
            this.isRollupAccounts = isRollupAccounts;
            return this;
        }

        public Builder rollupRefId(boolean isRollupRefId) {
            this.isRollupRefId = isRollupRefId;
            return this;
        }

        /**
         * @param historyDate the day of the positions, null for today
         */
        public Builder historyDate(Date historyDate) {
            // A null date becomes empty, so it is not an error. It clears a date set earlier.
            this.historyDate = Optional.ofNullable(historyDate);
            return this;
        }

        public PositionQueryRequest build() {
            // Can be called more than once. Each request copies the sets, so the builder can keep
            // changing without affecting requests already built.
            return new PositionQueryRequest(this);
        }

        /**
         * Null, empty and whitespace-only values are skipped, and the rest are stored trimmed. So
         * " AAPL " and "AAPL" end up as one entry, "AAPL".
         */
        private static void addNotBlank(Set<String> set, String... values) {
            for (String value : values) {
                if (!Strings.isNullOrEmpty(value) && !value.trim().isEmpty()) {
                    set.add(value.trim());
                }
            }
        }
    }
}
