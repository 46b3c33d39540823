/*
 * Builds an immutable description of a portfolio query and turns it into the order message sent to
 * the server. The Builder gathers the filters. Along the way it drops null or empty symbols and
 * users, exchanges that are null or not positive, and accounts whose number cannot be read. The
 * constructor works out the query target bits and copies every collection into an immutable one.
 * toOrderMessage writes the type and header fields, then one field per filter value, then the
 * provided fields. equals and hashCode cover all of these settings, so requests built with the
 * same filters count as the same query.
 */
package com.rentazo.fa.data.tm.service.portfolio;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.context.fields.ContextFields;
import com.rentazo.fa.data.tm.portfolio.PortfolioMessageFactory;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.util.StringOut;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A query of the portfolio service (PORTFOLIO_QUERY, 36918): the targets of the accounts (60),
 * narrowed by symbols (19), exchanges (29), users (9), portfolio (717) and target ids (36903).
 * The query target (36934) tells what the server sends: the targets of interest to the user (2)
 * by default, the portfolio summaries for a summarized query, the merge opportunities (64). A
 * query with a context id (37635) is a context query of the overview (OVERVIEW_QUERY, 37636).
 */
public final class PortfolioQueryRequest extends AbstractQueryRequest {

    static final int PORTFOLIO_QUERY = 36918;
    static final int OVERVIEW_QUERY = 37636;
    static final int QUERY_TARGET_FIELD = 36934;
    static final int CONTEXT_ID_FIELD = 37635;

    /**
     * Bit flags OR-ed together into the query target field.
     */
    static final int QUERY_TARGETS = 0x2;
    static final int QUERY_PORTFOLIOS = 0x8;
    static final int QUERY_UNASSIGNED_PORTFOLIO = 0x10;
    static final int QUERY_TARGETS_UNASSIGNED_TO_PORTFOLIO = 0x20;
    static final int QUERY_MERGE_OPPORTUNITIES = 0x40;

    /**
     * The bit mask sent in field 36934, fixed at construction.
     */
    private final int queryTarget;
    private final ImmutableSet<Integer> accounts;
    private final ImmutableSet<String> symbols;
    private final ImmutableSet<Integer> exchanges;
    private final ImmutableSet<String> users;
    private final ImmutableSet<String> portfolios;
    private final ImmutableSet<Long> portfolioIDs;
    /**
     * Appended as they are at the end of the message; unlike the sets, their order counts in
     * equals.
     */
    private final ImmutableList<OEField> providedQueryFields;
    /**
     * Null unless a non-empty context id was set; it decides between the overview and the plain
     * query type.
     */
    private final String contextId;

    private PortfolioQueryRequest(Builder builder) {
        // An explicit target wins. Otherwise a summarized query asks for 0x8 | 0x10 | 0x20 = 0x38
        // (56), and any other query asks for QUERY_TARGETS (2).
        int target = builder.queryTarget.orElse(builder.isSummarizedQuery
                ? QUERY_PORTFOLIOS | QUERY_UNASSIGNED_PORTFOLIO | QUERY_TARGETS_UNASSIGNED_TO_PORTFOLIO
                : QUERY_TARGETS);
        // Merge opportunities are added to an explicit target, for example 2 | 64 = 66. Without an
        // explicit target they replace the default, so a summarized query that also asks for
        // merges gets 64 alone.
        if (builder.isMergeOpportunities) {
            target = builder.queryTarget.isPresent() ? target | QUERY_MERGE_OPPORTUNITIES : QUERY_MERGE_OPPORTUNITIES;
        }
        this.queryTarget = target;
        this.accounts = ImmutableSet.copyOf(builder.accounts);
        this.symbols = ImmutableSet.copyOf(builder.symbols);
        this.exchanges = ImmutableSet.copyOf(builder.exchanges);
        this.users = ImmutableSet.copyOf(builder.users);
        this.portfolios = ImmutableSet.copyOf(builder.portfolios);
        this.portfolioIDs = ImmutableSet.copyOf(builder.portfolioIDs);
        this.providedQueryFields = ImmutableList.copyOf(builder.providedQueryFields);
        // An empty id is treated as no id, and the query stays a plain PORTFOLIO_QUERY.
        this.contextId = Strings.emptyToNull(builder.contextId);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * @return the query of the targets the parameters of a view select, for the portfolio of the
     * name (all portfolios for an empty name)
     */
    public static PortfolioQueryRequest create(QueryParameters queryParameters, String portfolioName) {
        // A null or empty portfolio name adds no name, and the message then names no portfolio.
        Builder builder = builder()
                .accountNumbers(queryParameters.getAccountNumbers())
                .users(queryParameters.getUserNameFilter())
                .symbols(queryParameters.getResolvedSymbolFilter())
                .exchanges(queryParameters.getExchangeFilter())
                .portfolioIDs(queryParameters.getPortfolioIDs())
                .portfolioName(portfolioName);
        // The context target's fields for the TARGETS domain are sent as they are after the built
        // fields.
        if (queryParameters.isContextTarget()) {
            builder.queryFields(queryParameters.getContextTarget().getContextFields(ContextFields.ContextDomain.TARGETS));
        }
        return builder.build();
    }

    /**
     * @return a query of the one target of the message, by its account and target id
     */
    public static PortfolioQueryRequest createTemporaryRequest(OrderMessage orderMessage) {
        Builder builder = builder();
        OEFieldLong accountField = orderMessage.getLong(60);
        // Without field 60 the query has no account filter; without a target id it has no id
        // filter.
        if (accountField != null) {
            builder.accountNumber(accountField.getInteger());
        }
        Long targetId = OrderMessages.getTargetId(orderMessage);
        if (targetId != null) {
            builder.portfolioIDs(ImmutableSet.of(targetId));
        }
        // The target is set explicitly, so it stays QUERY_TARGETS whatever the summarized flag is.
        return builder.queryTarget(QUERY_TARGETS).build();
    }

    @Override
    public ServiceDomain getServiceDomain() {
        return ServiceDomain.PORTFOLIO;
    }

    @Override
    public Iterable<Integer> getAccounts() {
        return accounts;
    }

    public int getQueryTarget() {
        return queryTarget;
    }

    /**
     * The symbols as added: untrimmed, and including ones made only of spaces.
     */
    public Iterable<String> getSymbols() {
        return symbols;
    }

    /**
     * @return true for a context query of the overview
     */
    public boolean isContextQuery() {
        return contextId != null;
    }

    @Override
    public OrderMessage toOrderMessage(int clientQueryId) {
        final OrderMessageBuilder builder = ImmutableOrderMessage.builder();
        builder.setType(isContextQuery() ? OVERVIEW_QUERY : PORTFOLIO_QUERY, clientQueryId);
        builder.setInteger(51, OEServerConnection.getConnectionID(1022));
        // The target is always sent, even when no filter is set.
        builder.setInteger(QUERY_TARGET_FIELD, queryTarget);
        if (contextId != null) {
            builder.addField(new OEFieldString(CONTEXT_ID_FIELD, contextId));
        }
        for (Integer account : accounts) {
            builder.addField(new OEFieldLong(60, account));
        }
        for (String symbol : symbols) {
            // Symbols made only of spaces are left out here and the others are trimmed, so " ABC "
            // is sent as "ABC". It is still stored and compared untrimmed.
            if (!Strings.isNullOrEmpty(symbol) && !symbol.trim().isEmpty()) {
                builder.addField(new OEFieldString(19, symbol.trim()));
            }
        }
        for (Integer exchange : exchanges) {
            builder.addField(new OEFieldLong(29, exchange));
        }
        for (String user : users) {
            builder.addField(new OEFieldString(9, user));
        }
        for (Long portfolioId : portfolioIDs) {
            builder.addField(new OEFieldLong(36903, portfolioId));
        }
        // Each name becomes a portfolio-id field, and those failing IS_VALID_PORTFOLIO_ID are left
        // out without a warning.
        portfolios.stream()
                .map(OEFieldPortfolioId::new)
                .filter(PortfolioMessageFactory.IS_VALID_PORTFOLIO_ID)
                .forEach(builder::addField);
        builder.addFields(providedQueryFields);
        return builder.build();
    }

    @Override
    public String toDisplayString() {
        return MoreObjects.toStringHelper(this)
                .add("queryTarget", queryTarget)
                .add("accounts", accounts)
                .add("symbols", symbols)
                .add("exchanges", exchanges)
                .add("users", users)
                .add("portfolios", portfolios)
                .add("portfolioIDs", portfolioIDs)
                .add("contextId", contextId)
                .add("providedQueryFields", providedQueryFields)
                .toString();
    }

    @Override
    public String toString() {
        return toDisplayString();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares.
        return Objects.hash(queryTarget, accounts, symbols, exchanges, users, portfolios, portfolioIDs, contextId,
                providedQueryFields);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PortfolioQueryRequest)) {
            return false;
        }
        PortfolioQueryRequest other = (PortfolioQueryRequest) obj;
        // Set fields compare without regard to order, while providedQueryFields, a list, compares
        // element by element in order.
        return queryTarget == other.queryTarget
                && accounts.equals(other.accounts)
                && symbols.equals(other.symbols)
                && exchanges.equals(other.exchanges)
                && users.equals(other.users)
                && portfolios.equals(other.portfolios)
                && portfolioIDs.equals(other.portfolioIDs)
                && Objects.equals(contextId, other.contextId)
                && providedQueryFields.equals(other.providedQueryFields);
    }

    public static class Builder {
        /**
         * Insertion-ordered sets collapse duplicates and keep the order of first addition, which
         * becomes the order of the fields in the message.
         */
        private final Set<Integer> accounts = new LinkedHashSet<>();
        private final Set<String> symbols = new LinkedHashSet<>();
        private final Set<Integer> exchanges = new LinkedHashSet<>();
        private final Set<String> users = new LinkedHashSet<>();
        private final Set<String> portfolios = new LinkedHashSet<>();
        /**
         * Unlike the sets above, portfolioIDs and providedQueryFields are replaced by each call
         * rather than added to.
         */
        private Set<Long> portfolioIDs = ImmutableSet.of();
        private Iterable<OEField> providedQueryFields = ImmutableList.of();
        /**
         * Stays empty unless queryTarget is called; empty lets the constructor choose from the
         * summarized and merge flags.
         */
        private java.util.Optional<Integer> queryTarget = java.util.Optional.empty();
        private boolean isSummarizedQuery;
        private boolean isMergeOpportunities;
        private String contextId;

        private Builder() {
        }

        public Builder accountNumbers(Iterable<Integer> accountNumbers) {
            Iterables.addAll(accounts, accountNumbers);
            return this;
        }

        public Builder accountNumber(int accountNumber) {
            accounts.add(accountNumber);
            return this;
        }

        /**
         * Adds the numbers of the accounts.
         */
        public Builder accounts(Iterable<OEMessageAccount> accountList) {
            for (OEMessageAccount account : accountList) {
                accountGroup(account);
            }
            return this;
        }

        /**
         * Adds the number of the account.
         */
        public Builder accountGroup(OEMessageAccount account) {
            // Whatever getAccountNumber throws, only this account is skipped, with a warning, and
            // building goes on.
            try {
                accounts.add(account.getAccountNumber());
            } catch (Exception e) {
                StringOut.println("Warning: <PortfolioQueryRequest> account without a number is left out of the query: " + account);
            }
            return this;
        }

        public Builder symbols(Iterable<String> symbolList) {
            for (String symbol : symbolList) {
                symbols(symbol);
            }
            return this;
        }

        /**
         * Adds the symbols that are not blank.
         */
        public Builder symbols(String... symbolList) {
            for (String symbol : symbolList) {
                // Only null and empty strings are skipped here; strings of spaces are kept until
                // toOrderMessage.
                if (!Strings.isNullOrEmpty(symbol)) {
                    symbols.add(symbol);
                }
            }
            return this;
        }

        /**
         * Adds the exchanges whose id is positive.
         */
        public Builder exchanges(Iterable<Integer> exchangeList) {
            for (Integer exchange : exchangeList) {
                exchanges(exchange);
            }
            return this;
        }

        public Builder exchanges(Integer exchange) {
            if (exchange != null && exchange > 0) {
                exchanges.add(exchange);
            }
            return this;
        }

        public Builder users(String... userList) {
            for (String user : userList) {
                if (!Strings.isNullOrEmpty(user)) {
                    users.add(user);
                }
            }
            return this;
        }

        public Builder portfolioName(String portfolioName) {
            if (!Strings.isNullOrEmpty(portfolioName)) {
                portfolios.add(portfolioName);
            }
            return this;
        }

        public Builder portfolioIDs(Iterable<Long> targetIDs) {
            // Calling this twice keeps only the second set of ids.
            this.portfolioIDs = ImmutableSet.copyOf(targetIDs);
            return this;
        }

        /**
         * Fields added to the query as they are, such as those of a context target.
         */
        public Builder queryFields(Iterable<OEField> fields) {
            // Replaces any fields set earlier.
            this.providedQueryFields = ImmutableList.copyOf(fields);
            return this;
        }

        public Builder queryTarget(int queryTarget) {
            this.queryTarget = java.util.Optional.of(queryTarget);
            return this;
        }

        /**
         * A summarized query asks for the totals of the portfolios instead of their targets.
         */
        public Builder isSummarizedQuery(boolean isSummarizedQuery) {
            this.isSummarizedQuery = isSummarizedQuery;
            return this;
        }

        /**
         * Asks for the targets that could be merged.
         */
        public Builder isMergeOpportunities(boolean isMergeOpportunities) {
            this.isMergeOpportunities = isMergeOpportunities;
            return this;
        }

        /**
         * Makes the query a context query of the overview context of the id.
         */
        public Builder contextId(String contextId) {
            // An empty string set here later counts as no context id.
            this.contextId = contextId;
            return this;
        }

        public PortfolioQueryRequest build() {
            return new PortfolioQueryRequest(this);
        }
    }
}
