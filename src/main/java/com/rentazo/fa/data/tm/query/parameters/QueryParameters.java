/*
 * Holds one set of trade-view filters (symbol, user, destination, references, exchanges, accounts,
 * history date, context target and flags) and turns it into the portfolio, pending and position
 * query requests a view needs. Values are gathered on the nested Builder and copied once by the
 * private constructor. The constructor resolves the symbol text from symbol data when that is
 * present, and copies the collections into ImmutableSets. Equality and the hash precomputed at
 * construction time let instances act as map keys. append merges a newer filter over this one. The
 * static helpers parse and format the user-typed history date, treating blank or unparseable text
 * as today.
 */
package com.rentazo.fa.data.tm.query.parameters;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.MultilegSymbolType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.account.Accounts;
import com.rentazo.fa.data.tm.context.fields.ContextFields;
import com.rentazo.fa.data.tm.context.fields.ContextTable;
import com.rentazo.fa.data.tm.context.fields.ContextTarget;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.query.PositionQueryModifiers;
import com.rentazo.fa.data.tm.service.pending.PendingQueryRequest;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.service.position.PositionQueryRequest;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.NCalendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Query Parameters to consolidate the filters set by a user such as account, symbol etc. Note:
 * <ul>
 * <li>Any parameter associated with the filter should be added to this class
 * <li>Hashcode, equals and toString are implemented by this class
 * <li>Filter member variables are final so the parameters are immutable and can be used as a
 * map key
 * <li>QueryParameters.Builder - make sure the Builder calls are propagated to the
 * QueryParameters constructor.
 * </ul>
 */

public class QueryParameters {

    /**
     * Built from Builder defaults when the class initializes, so the keep-canceled default from
     * OrderEntryDefaults is captured at that moment; isEmpty and empty() both depend on this
     * instance.
     */
    private static final QueryParameters EMPTY_INSTANCE = builder().build();

    private final String symbolFilter;
    private final String userNameFilter;
    private final String destinationFilter;
    private final String refIdFilter;
    private final String mainOrderIdFilter;
    private final String historyDate;
    private final boolean isIssuer;
    private final Collection<Integer> exchangeNumbers;
    private final Collection<Integer> accountNumbers;
    private final Collection<Integer> companyNumbers;
    private final Collection<Long> portfolioIDs;
    private final PositionQueryModifiers positionQueryModifiers;
    private final Optional<ContextTarget> contextTarget;
    private final boolean isKeepCanceledTargets;
    private final MultilegSymbolType multilegSymbolType;
    private final boolean isTrackTargets;
    private final boolean isChildMLS;
    private final Optional<SymbolData> symbolData;
    /**
     * Cached result of calculateHashCode; it is valid only because every field it reads is final.
     */
    private final int hashCode;

    private QueryParameters(Builder builder) {
        // symbolData and isIssuer must be assigned before getResolvedSymbolFilter runs below,
        // because that method reads both.
        this.symbolData = builder.symbolData;
        this.isIssuer = builder.isIssuer;
        if (this.symbolData.isPresent()) {
            // The orElse argument inside getResolvedSymbolFilter is evaluated even when symbol
            // data is present, so it reads symbolFilter while the field is still null;
            // Strings.nullToEmpty turns that into an empty string, which is then discarded. The
            // stored filter is the upper-cased issuer text or Rentazo symbol, not the text given
            // to the builder.
            this.symbolFilter = this.getResolvedSymbolFilter(); // used for filtering and original
                                                                // request
        } else {

            // Without symbol data the builder text is kept exactly as typed, with no upper-casing.
            this.symbolFilter = builder.symbolFilter;
        }

        this.accountNumbers = ImmutableSet.copyOf(builder.accountNumbers);
        this.companyNumbers = ImmutableSet.copyOf(builder.companyNumbers);
        this.exchangeNumbers = ImmutableSet.copyOf(builder.exchangeNumbers);
        this.userNameFilter = builder.userName;
        this.destinationFilter = builder.destination;
        this.refIdFilter = builder.refId;
        this.mainOrderIdFilter = builder.mainOrderId;
        this.historyDate = builder.historyDate;
        this.contextTarget = builder.contextTarget;
        this.portfolioIDs = ImmutableSet.copyOf(builder.portfolioIDs);
        this.isKeepCanceledTargets = builder.isKeepCanceledTargets;
        this.isTrackTargets = builder.isTrackTargets;
        this.multilegSymbolType = builder.multilegSymbolType;
        this.isChildMLS = builder.isChildMLS;
        this.positionQueryModifiers = builder.positionQueryModifiers;

        // calculateHashCode dereferences the string fields and collections, so running it before
        // they are assigned would throw NullPointerException.
        this.hashCode = this.calculateHashCode(); // should be last
    }

    /**
     * Account numbers, company numbers, the issuer flag and the boolean options are not consulted,
     * so a filter holding only accounts still counts as empty.
     */
    public boolean isFilterEmpty() {
        boolean isEmpty = this.symbolFilter.isEmpty();
        isEmpty = isEmpty && this.userNameFilter.isEmpty();
        isEmpty = isEmpty && this.destinationFilter.isEmpty();
        isEmpty = isEmpty && this.refIdFilter.isEmpty();
        isEmpty = isEmpty && this.mainOrderIdFilter.isEmpty();
        isEmpty = isEmpty && this.exchangeNumbers.isEmpty();
        isEmpty = isEmpty && this.historyDate.isEmpty();
        isEmpty = isEmpty && !this.contextTarget.isPresent();
        isEmpty = isEmpty && this.portfolioIDs.isEmpty();
        return isEmpty;
    }

    /**
     * Returns true when accounts are required and neither accounts nor company numbers were given.
     * Without a context target, accounts are always treated as required. With a context target
     * whose table does not require all accounts, the result is false even when both sets are
     * empty.
     */
    public boolean isAccountsEmpty() {
        boolean isAccountsRequired = true;
        if (this.contextTarget.isPresent()) {
            // the context table decides whether accounts are required

            isAccountsRequired = ContextFields.isAllAccountsRequired(this.contextTarget.get()
                    .getContextTable());
        }

        if (isAccountsRequired && Iterables.isEmpty(this.accountNumbers)
                && Iterables.isEmpty(this.companyNumbers)) {
            // means accounts are all
            // a context target may be set but there may be no accounts
            return true;
        }
        return false;
    }

    public String getRequestedSymbolFilter() {
        return this.symbolFilter;
    }

    /**
     * With symbol data and the issuer flag set, the issuer attribute is used if it is a StringAD;
     * any other attribute type falls back to the Rentazo symbol. Without symbol data the raw
     * filter is used, with null read as empty. Either way the result is upper-cased in the default
     * locale.
     */
    public String getResolvedSymbolFilter() {
        String symbolString = this.symbolData.map(s -> {
            if (this.isIssuer()) {
                // issuer attribute
                SymbolAttributeData sadIssuer = s.getAttribute(1589);
                if (sadIssuer instanceof StringAD) {
                    return sadIssuer.getFormattedString();
                }
            }

            return s.getRentazoSymbol();
        }).orElse(Strings.nullToEmpty(this.symbolFilter));
        return symbolString.toUpperCase();
    }

    public String getUserNameFilter() {
        return this.userNameFilter;
    }

    public String getDestinationFilter() {
        return this.destinationFilter;
    }

    public String getRefIdFilter() {
        return this.refIdFilter;
    }

    public String getMainOrderIdFilter() {
        return this.mainOrderIdFilter;
    }

    /**
     * The symbol's own exchange is added only for a single-leg symbol that is not an issuer
     * filter. For example, exchangeNumbers {5} and a symbol on exchange 7 give {5, 7}, while a
     * spread symbol gives {5}. Each call returns a new set.
     */
    public Collection<Integer> getExchangeFilter() {
        if (this.symbolData.isPresent()) {
            SymbolData s = this.symbolData.get();
            if (!SymbolDataUtil.isSpreadOrMultiLegType(s) && !this.isIssuer()) {
                Integer exchange = s.getExchangeInt();
                return ImmutableSet.<Integer> builder().addAll(this.exchangeNumbers).add(exchange)
                        .build();
            }
        }
        return ImmutableSet.copyOf(this.exchangeNumbers);
    }

    public Collection<Integer> getAccountNumbers() {
        return this.accountNumbers;
    }

    public Collection<Integer> getCompanyNumbers() {
        return this.companyNumbers;
    }

    public boolean isIssuer() {
        return this.isIssuer;
    }

    public boolean isPositionRollupAccounts() {
        return this.positionQueryModifiers.isRollupAccounts();
    }

    public boolean isPositionRollupRefId() {
        return this.positionQueryModifiers.isRollupRefId();
    }

    public String getHistoryDate() {
        return this.historyDate;
    }

    /**
     * Blank or null history text counts as today, as does text that cannot be parsed (see
     * calcHistoryDate).
     */
    public boolean isToday() {
        return QueryParameters.isDateToday(this.historyDate);
    }

    public boolean isHistory() {
        return !this.isToday();
    }

    public boolean isContextTarget() {
        return this.contextTarget.isPresent();
    }

    public ContextTarget getContextTarget() {
        return this.contextTarget.orElse(null);
    }

    public Collection<Long> getPortfolioIDs() {
        return this.portfolioIDs;
    }

    public boolean isKeepCanceledTargets() {
        return this.isKeepCanceledTargets;
    }

    public boolean isTrackTargets() {
        return this.isTrackTargets;
    }

    public MultilegSymbolType getMultilegSymbolType() {
        return this.multilegSymbolType;
    }

    public boolean isChildMLS() {
        return this.isChildMLS;
    }

    public Optional<SymbolData> getSymbolData() {
        return this.symbolData;
    }

    private String subscribedSymbolString() {
        return this.symbolData.map(s -> s.getSubscribedSymbolString()).orElse("");
    }

    /**
     * An empty symbol filter needs no subscription. Otherwise the symbol counts as subscribed only
     * when symbol data was supplied.
     */
    public boolean isSymbolSubscribed() {
        if (this.symbolFilter.isEmpty()) {
            return true;
        }
        return this.symbolData.isPresent();
    }

    /**
     * Combines the same sixteen values that equals compares, in the 31-multiplier style, so equal
     * instances get equal hashes. The values 1231 and 1237 match Boolean.hashCode. Company
     * numbers, the track-targets flag and symbol data other than its subscribed string take part
     * in neither the hash nor equals.
     */
    private int calculateHashCode() {
        int result = 17;
        result = 31 * result + this.symbolFilter.hashCode();
        result = 31 * result + this.userNameFilter.hashCode();
        result = 31 * result + this.destinationFilter.hashCode();
        result = 31 * result + this.refIdFilter.hashCode();
        result = 31 * result + this.mainOrderIdFilter.hashCode();
        result = 31 * result + this.exchangeNumbers.hashCode();
        result = 31 * result + (this.isIssuer ? 1231 : 1237);
        result = 31 * result + this.historyDate.hashCode();
        result = 31 * result + this.positionQueryModifiers.hashCode();
        result = 31 * result + this.multilegSymbolType.hashCode();
        result = 31 * result + (this.isChildMLS ? 1231 : 1237);
        result = 31 * result + this.contextTarget.hashCode();
        result = 31 * result + (this.isKeepCanceledTargets ? 1231 : 1237);
        result = 31 * result + this.accountNumbers.hashCode();
        result = 31 * result + this.portfolioIDs.hashCode();
        // Two filters with the same symbol text but different subscribed symbols therefore hash,
        // and compare, as different.
        result = 31 * result + this.subscribedSymbolString().hashCode();
        return result;
    }

    @Override
    public int hashCode() {
        return this.hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof QueryParameters)) {
            return false;
        }
        QueryParameters other = (QueryParameters) obj;
        return this.symbolFilter.equals(other.symbolFilter)
                && this.destinationFilter.equals(other.destinationFilter)
                && this.exchangeNumbers.equals(other.exchangeNumbers)
                && this.refIdFilter.equals(other.refIdFilter)
                && this.mainOrderIdFilter.equals(other.mainOrderIdFilter)
                && this.userNameFilter.equals(other.userNameFilter)
                && (this.isIssuer == other.isIssuer)
                && this.historyDate.equals(other.historyDate)
                && this.positionQueryModifiers.equals(other.positionQueryModifiers)
                && this.multilegSymbolType.equals(other.multilegSymbolType)
                && (this.isChildMLS == other.isChildMLS)
                && (this.isKeepCanceledTargets == other.isKeepCanceledTargets)
                && this.isContextTargetEqual(other.contextTarget)
                && this.getAccountNumbers().equals(other.accountNumbers)
                && this.getPortfolioIDs().equals(other.portfolioIDs)
                && this.subscribedSymbolString().equals(other.subscribedSymbolString());
    }

    /**
     * Empty and empty compare equal, and empty and present compare unequal. Only when both are
     * present are the targets themselves compared.
     */
    private boolean isContextTargetEqual(Optional<ContextTarget> contextTarget) {

        if (!this.contextTarget.isPresent() && contextTarget.isPresent()) {
            return false;
        }
        if (this.contextTarget.isPresent() && !contextTarget.isPresent()) {
            return false;
        }
        if (!this.contextTarget.isPresent() && !contextTarget.isPresent()) {
            return true;
        }

        return this.contextTarget.get().equals(contextTarget.get());
    }

    /**
     * Builds a new instance in which non-empty strings from appendParameters override this one's.
     * Own account numbers are kept unless this has no accounts and no context target, in which
     * case the appended accounts are taken. Exchanges and the issuer flag always come from this.
     * Company numbers, symbol data, isChildMLS and isTrackTargets are not carried over, so they
     * return to builder defaults.
     */
    public QueryParameters append(QueryParameters appendParameters) {
        Iterable<Integer> customAccounts = appendParameters.getAccountNumbers();
        QueryParameters.Builder builder = new QueryParameters.Builder();
        if (Iterables.isEmpty(this.accountNumbers) && !this.isContextTarget()) {
            builder.accountNumbers(customAccounts);
        } else {
            builder.accountNumbers(this.accountNumbers);
        }

        String symbologySymbolText = appendParameters.symbolFilter;
        String userNameFilter = appendParameters.userNameFilter;
        String destinationFilter = appendParameters.destinationFilter;
        String refIdFilter = appendParameters.refIdFilter;
        String mainOrderIdFilter = appendParameters.mainOrderIdFilter;
        String historyDate = appendParameters.historyDate;
        // Position modifiers, portfolio IDs, the keep-canceled flag and the multileg type come
        // from appendParameters unconditionally, even when they hold defaults.
        PositionQueryModifiers positionQueryModifiers = appendParameters.positionQueryModifiers;
        Iterable<Long> portfolioIDs = appendParameters.portfolioIDs;
        Boolean isKeepCanceledTargets = appendParameters.isKeepCanceledTargets;
        MultilegSymbolType multilegSymbolType = appendParameters.multilegSymbolType;

        // Example: this symbol "IBM" with an appended empty symbol yields "IBM"; an appended
        // "MSFT" yields "MSFT". Every string field below follows the same rule.
        if (symbologySymbolText.isEmpty()) {
            symbologySymbolText = this.symbolFilter;
        }
        if (userNameFilter.isEmpty()) {
            userNameFilter = this.userNameFilter;
        }
        if (destinationFilter.isEmpty()) {
            destinationFilter = this.destinationFilter;
        }
        if (refIdFilter.isEmpty()) {
            refIdFilter = this.refIdFilter;
        }
        if (mainOrderIdFilter.isEmpty()) {
            mainOrderIdFilter = this.mainOrderIdFilter;
        }
        if (historyDate.isEmpty()) {
            historyDate = this.historyDate;
        }
        Collection<Integer> exchangeFilter = this.exchangeNumbers;
        Boolean isIssuer = this.isIssuer;
        builder.symbol(symbologySymbolText);
        builder.userName(userNameFilter);
        builder.destination(destinationFilter);
        builder.refId(refIdFilter);
        builder.mainOrderId(mainOrderIdFilter);
        builder.historyDate(historyDate);
        builder.addExchangeNumbers(exchangeFilter);
        builder.isIssuer(isIssuer);
        builder.positionQueryModifiers(positionQueryModifiers);
        builder.portfolioIDs(portfolioIDs);
        builder.isKeepCanceledTargets(isKeepCanceledTargets);
        builder.multilegSymbolType(multilegSymbolType);

        Optional<ContextTarget> customContextTarget = appendParameters.contextTarget;
        // The appended context target wins. Only when it is absent, and this has a context target
        // but no accounts, is this one's target kept.
        if (!customContextTarget.isPresent() && Iterables.isEmpty(this.accountNumbers)
                && this.isContextTarget()) {
            customContextTarget = this.contextTarget;
        }
        // Assigned straight to the builder field because the value is already an Optional; the
        // public setter takes a nullable ContextTarget.
        builder.contextTarget = customContextTarget;

        return builder.build();

    }

    /**
     * Compares only the stored symbol text, ignoring case and treating null as empty; exchanges
     * and symbol data are not considered.
     */
    public boolean equalsSymbolFilter(QueryParameters otherQueryParameters) {
        String symbolSymbolFilter = this.getRequestedSymbolFilter();
        String otherSymbolFilter = otherQueryParameters.getRequestedSymbolFilter();

        return Strings.nullToEmpty(symbolSymbolFilter).equalsIgnoreCase(
                Strings.nullToEmpty(otherSymbolFilter));

    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("Symbol", this.symbolFilter)
                .add("UserName", this.userNameFilter)
                .add("Destination", this.destinationFilter).add("RefId", this.refIdFilter)
                .add("MainOrderId", this.mainOrderIdFilter).add("Exchange", this.exchangeNumbers)
                .add("Historical", this.historyDate)
                .add("PositionQueryModifiers", this.positionQueryModifiers)
                .add("Accounts", this.accountNumbers).add("PortfolioTargetIDs", this.portfolioIDs)
                .add("MultilegSymbolType", this.multilegSymbolType)
                .add("IsKeepCanceledTargets", this.isKeepCanceledTargets)
                .add("IsTrackTargets", this.isTrackTargets).add("IsChildMLS", this.isChildMLS)
                .toString();
    }

    /**
     * Uses equals, so the company numbers and track-targets flag are ignored. An instance built
     * after the keep-canceled default has changed differs from EMPTY_INSTANCE even when nothing
     * else was set.
     */
    public boolean isEmpty() {
        return EMPTY_INSTANCE.equals(this);
    }

    /**
     * Creates the query requests necessary to synchronize this query parameter with a
     * {@link TMView}.
     * 
     * @param tmView the tmview to be synchronized
     * @param portfolioName the portfolio name to be synchronized
     * @return query requests in fact synchronize not just the given tmView but also associates
     *         portfolio view, position view
     */
    public Collection<AbstractQueryRequest> createQueryRequests(TMView tmView, String portfolioName) {
        // Requests are added in the order portfolio, pending, position. Duplicates are collapsed
        // by the requests' own equals.
        ImmutableSet.Builder<AbstractQueryRequest> queryRequests = ImmutableSet.builder();

        BasketType basketType = tmView.getBasketType();

        // Example: an ORDERS basket on today's date gets only a pending request, while a POSITION
        // basket gets only a position request.
        if (this.isPortfolioSubscriber(basketType)) {
            PortfolioQueryRequest portfolioRequest = PortfolioQueryRequest.create(this,
                    portfolioName);
            queryRequests.add(portfolioRequest);
        }

        if (this.isPendingSubscriber(basketType)) {
            PendingQueryRequest pendingRequest = PendingQueryRequest.create(this, tmView,
                    portfolioName);
            queryRequests.add(pendingRequest);
        }

        if (this.isPositionSubscriber(basketType)) {

            PositionQueryRequest positionRequest = PositionQueryRequest.create(this, tmView);
            queryRequests.add(positionRequest);
        }

        return queryRequests.build();
    }

    /**
     * Present exactly when isDateToday is false, that is, when the history text is non-blank and
     * parses to a day other than today.
     */
    private boolean isHistoryQuery() {
        // see if the query parameters requests previous history date
        return calcHistoryDateNotToday(this.historyDate).isPresent();
    }

    /**
     * ORDERS and POSITION baskets never subscribe to portfolios. Every other basket does, unless
     * the context target's table is DESTINATION.
     */
    private boolean isPortfolioSubscriber(BasketType basketType) {
        if (basketType == BasketType.ORDERS) {
            return false;
        }
        if (basketType == BasketType.POSITION) {
            return false;
        }

        // a destination context gets no portfolio request
        if (this.isContextTarget()) {
            boolean isDestinationContext = this
                    .getContextTarget()
                    .getContextTable()
                    .equals(ContextTable.DESTINATION);
            if (isDestinationContext) {
                return false;
            }

        }
        return true;
    }

    /**
     * POSITION and TRACK baskets never get pending requests, and neither does any basket on a past
     * history date.
     */
    private boolean isPendingSubscriber(BasketType basketType) {
        if (basketType == BasketType.POSITION) {
            return false;
        }
        if (basketType == BasketType.TRACK) {
            return false;
        }
        if (this.isHistoryQuery()) {
            return false;
        }

        return true;
    }

    /**
     * True for a POSITION basket, or for any basket when the query is for a past history date.
     */
    private boolean isPositionSubscriber(BasketType basketType) {
        if (basketType != BasketType.POSITION && !this.isHistoryQuery()) {
            return false;
        }
        return true;
    }

    public static class Builder {

        /**
         * The string fields start empty, and their setters ignore null, because the constructor,
         * isFilterEmpty and calculateHashCode all call methods on them.
         */
        private String symbolFilter = "";
        private String userName = "";
        private String destination = "";
        private String refId = "";
        private String mainOrderId = "";

        private boolean isIssuer = false;
        private String historyDate = "";
        private PositionQueryModifiers positionQueryModifiers = PositionQueryModifiers.empty();

        /**
         * Set through contextTarget, which wraps null as empty, or assigned directly by append and
         * copyBuilder.
         */
        private Optional<ContextTarget> contextTarget;

        private final Set<Integer> exchangeNumbers;
        private final Set<Integer> accountNumbers;
        private final Set<Integer> companyNumbers;
        private Collection<Long> portfolioIDs;

        private boolean isKeepCanceledTargets;
        private boolean isTrackTargets = false;
        private MultilegSymbolType multilegSymbolType;
        private boolean isChildMLS;
        private Optional<SymbolData> symbolData;

        /**
         * The keep-canceled default is read from OrderEntryDefaults each time a builder is
         * created, so later changes to that setting affect new builders.
         */
        private Builder() {
            this.contextTarget = Optional.empty();
            this.exchangeNumbers = Sets.newHashSet();
            this.accountNumbers = Sets.newHashSet();
            this.companyNumbers = Sets.newHashSet();
            this.portfolioIDs = ImmutableSet.of();
            this.isKeepCanceledTargets = OrderEntryDefaults.getIsKeepCanceledTargets();
            this.multilegSymbolType = MultilegSymbolType.getDefault();
            this.isChildMLS = false;
            this.symbolData = Optional.empty();
        }

        /**
         * A null message leaves the accounts untouched. Otherwise the current account numbers are
         * replaced by those found in the message.
         */
        public Builder accountMessage(OrderMessage accountMessage) {
            if (accountMessage != null) {
                this.addAccountNumbers(accountMessage);
            }
            return this;
        }

        /**
         * An empty iterable keeps the existing accounts. A non-empty one replaces them with the
         * union of the accounts found in every message.
         */
        public Builder accountMessages(Iterable<? extends OrderMessage> accountMessages) {
            if (!Iterables.isEmpty(accountMessages)) {
                this.accountNumbers.clear();
            }
            for (OrderMessage msgAccount : accountMessages) {
                Iterables.addAll(this.accountNumbers, Accounts.findAccountNumbers(msgAccount));
            }
            return this;
        }

        /**
         * Adds to the current set without replacing it, dropping null entries. Use replaceAccounts
         * to start over.
         */
        public Builder accountNumbers(Iterable<Integer> accountNumbers) {
            this.accountNumbers.addAll(StreamSupport.stream(accountNumbers.spliterator(), false)
                    .filter(Objects::nonNull).collect(Collectors.toSet()));
            return this;
        }

        public Builder companyNumbers(Iterable<Integer> companyNumbers) {
            this.companyNumbers.addAll(StreamSupport.stream(companyNumbers.spliterator(), false)
                    .filter(Objects::nonNull).collect(Collectors.toSet()));
            return this;
        }

        public Builder accounts(Iterable<Account> accounts) {
            return this.accountNumbers(StreamSupport.stream(accounts.spliterator(), false)
                    .map(a -> a.getAccountNumber()).collect(Collectors.toList()));
        }

        /**
         * Clears first, so only the given accounts remain.
         */
        public Builder replaceAccounts(Iterable<Account> accounts) {
            this.accountNumbers.clear();
            return this.accounts(accounts);
        }

        /**
         * Null keeps the previous value, so a null argument cannot clear a filter. Pass an empty
         * string instead. The same holds for the other string setters.
         */
        public Builder symbol(String symbologySymbolText) {
            if (symbologySymbolText != null) {
                this.symbolFilter = symbologySymbolText;
            }
            return this;
        }

        public Builder userName(String userName) {
            if (userName != null) {
                this.userName = userName;
            }
            return this;
        }

        public Builder destination(String destination) {
            if (destination != null) {
                this.destination = destination;
            }
            return this;
        }

        public Builder refId(String refId) {
            if (refId != null) {
                this.refId = refId;
            }
            return this;
        }

        public Builder mainOrderId(String mainOrderId) {
            if (mainOrderId != null) {
                this.mainOrderId = mainOrderId;
            }
            return this;
        }

        /**
         * An ExchangeCode is mapped to its number through its description. Any other object must
         * print as an integer: "12" adds 12, while "abc" is silently skipped.
         */
        public Builder addExchangeObject(Object exchangeObject) {
            if (exchangeObject == null) {
                return this;
            }
            String exchangeField = exchangeObject.toString();

            if (exchangeObject instanceof ExchangeCode) {
                int exchangeCode = ExchangeCode.getExchangeCodeFromExchangeDescription(
                        exchangeField);
                this.exchangeNumbers.add(Integer.valueOf(exchangeCode));
            } else {
                // check to make sure must be a number
                try {
                    Integer exchangeNumber = Integer.valueOf(exchangeField);
                    this.exchangeNumbers.add(exchangeNumber);
                } catch (NumberFormatException e) {
                    // ignore only add is number valid
                }
            }
            return this;
        }

        /**
         * A null here is stored, and the constructor's ImmutableSet.copyOf then rejects it with
         * NullPointerException; accountNumbers filters nulls but the exchange setters do not.
         */
        public Builder addExchangeNumber(Integer exchangeNumber) {
            this.exchangeNumbers.add(exchangeNumber);
            return this;
        }

        public Builder addExchangeNumbers(Collection<Integer> exchangeNumbers) {
            this.exchangeNumbers.addAll(exchangeNumbers);
            return this;
        }

        public Builder isIssuer(boolean isIssuer) {
            this.isIssuer = isIssuer;
            return this;
        }

        /**
         * Unlike the string filters there is no null check. A null date makes build throw in
         * calculateHashCode, and null position modifiers or a null multileg type do the same.
         */
        public Builder historyDate(String historyDate) {
            this.historyDate = historyDate;
            return this;
        }

        public Builder positionQueryModifiers(PositionQueryModifiers positionQueryModifiers) {
            this.positionQueryModifiers = positionQueryModifiers;
            return this;
        }

        public Builder contextTarget(ContextTarget contextTarget) {
            this.contextTarget = Optional.ofNullable(contextTarget);
            return this;
        }

        /**
         * Copied at once into an ImmutableSet, which rejects a null iterable or null IDs.
         */
        public Builder portfolioIDs(Iterable<Long> portfolioIDs) {
            this.portfolioIDs = ImmutableSet.copyOf(portfolioIDs);
            return this;
        }

        public Builder isKeepCanceledTargets(boolean isKeepCanceledTargets) {
            this.isKeepCanceledTargets = isKeepCanceledTargets;
            return this;
        }

        public Builder isTrackTargets(boolean isTrackTargets) {
            this.isTrackTargets = isTrackTargets;
            return this;
        }

        public Builder multilegSymbolType(MultilegSymbolType multilegSymbolType) {
            this.multilegSymbolType = multilegSymbolType;
            return this;
        }

        public Builder isChildMLS(boolean isChildMLS) {
            this.isChildMLS = isChildMLS;
            return this;
        }

        public Builder symbolData(SymbolData symbolData) {
            this.symbolData = Optional.ofNullable(symbolData);
            return this;
        }

        /**
         * Called only for a non-null message by accountMessage.
         */
        private void addAccountNumbers(OrderMessage orderMessage) {
            // replaces any previously set account numbers
            this.accountNumbers.clear();
            Iterables.addAll(this.accountNumbers, Accounts.findAccountNumbers(orderMessage));
        }

        public QueryParameters build() {
            return new QueryParameters(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static QueryParameters empty() {
        return EMPTY_INSTANCE;
    }

    /**
     * Copies every field except isTrackTargets, which stays false. When symbol data is present,
     * symbolFilter holds the already-resolved text, and build resolves it again from the same
     * symbol data.
     */
    public static Builder copyBuilder(QueryParameters queryParameters) {
        Builder builder = new Builder();
        builder.accountNumbers(queryParameters.accountNumbers);
        builder.companyNumbers(queryParameters.companyNumbers);
        builder.symbolFilter = queryParameters.symbolFilter;
        builder.userName = queryParameters.userNameFilter;
        builder.destination = queryParameters.destinationFilter;
        builder.refId = queryParameters.refIdFilter;
        builder.mainOrderId = queryParameters.mainOrderIdFilter;
        builder.addExchangeNumbers(queryParameters.exchangeNumbers);
        builder.isIssuer = queryParameters.isIssuer;
        builder.historyDate = queryParameters.historyDate;
        builder.multilegSymbolType(queryParameters.multilegSymbolType);
        builder.positionQueryModifiers = queryParameters.positionQueryModifiers;
        // The Optional is shared directly rather than re-wrapped.
        builder.contextTarget = queryParameters.contextTarget;
        builder.portfolioIDs(queryParameters.portfolioIDs);
        builder.isKeepCanceledTargets(queryParameters.isKeepCanceledTargets);
        builder.isChildMLS(queryParameters.isChildMLS);
        queryParameters.symbolData.ifPresent(s -> builder.symbolData(s));

        return builder;

    }

    /**
     * Filter utility methods
     */
    public static boolean isDateToday(String userReadableDate) {
        // Null, empty or whitespace-only input means today, so isToday and isHistoryQuery treat an
        // unset date as live data.
        if (userReadableDate == null) {
            return true;
        }
        if (userReadableDate.trim().isEmpty()) {
            return true; // in case spaces
        }

        Date date = QueryParameters.calcHistoryDate(userReadableDate);
        OEFieldDateTime dateTime = new OEFieldDateTime(date);
        return dateTime.isTodayActual();
    }

    /**
     * Parses with the default-locale medium date format. A new DateFormat is made on each call, so
     * no formatter is shared between threads. A string that cannot be parsed yields the current
     * server time, so bad input behaves like today.
     */
    public static Date calcHistoryDate(String userReadableDate) {

        DateFormat df = DateFormat.getDateInstance();
        TimeZone tz = TimeZone.getTimeZone("America/New_York");
        GregorianCalendar startGC = new NCalendar(tz);
        try {
            // The calendar is set from the parsed instant and read straight back, so the returned
            // Date is that same instant.
            startGC.setTime(df.parse(userReadableDate));
        } catch (ParseException e) {
            OEFieldDateTime serverStartTimeF = new OEFieldDateTime(System.currentTimeMillis());
            // if we cannot parse date then it is today
            startGC.setTime(serverStartTimeF.getDate());
        }
        return startGC.getTime();
    }

    /**
     * Empty for today or blank input. Otherwise holds the parsed date; since calcHistoryDate
     * returns getTime, it is never null here.
     */
    public static Optional<Date> calcHistoryDateNotToday(String userReadableDate) {
        if (QueryParameters.isDateToday(userReadableDate)) {
            return Optional.empty();
        }

        return Optional.ofNullable(QueryParameters.calcHistoryDate(userReadableDate));
    }

    /**
     * Formats with the same default DateFormat that calcHistoryDate parses with, so a past date
     * round-trips as text. Today and later dates come back as "Today".
     */
    public static String formatDate(Date date) {
        DateFormat df = DateFormat.getDateInstance();
        return QueryParameters.getReadableDate(df.format(date));
    }

    /**
     * A past date is returned unchanged. Today, any future date and unparseable text all become
     * "Today".
     */
    public static String getReadableDate(String sDate) {
        try {
            DateFormat df = DateFormat.getDateInstance();
            OEFieldDateTime history = new OEFieldDateTime(df.parse(sDate));
            if (history.isToday()
                    || history.compareTo(new OEFieldDateTime(System.currentTimeMillis())) > 0) {
                sDate = "Today";
            }
        } catch (ParseException pe) {
            // in case of parse exception set to today
            sDate = "Today";
        }
        return sDate;
    }

}
