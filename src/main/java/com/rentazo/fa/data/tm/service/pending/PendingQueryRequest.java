/*
 * Models a query for pending orders and turns it into one order-engine message. A caller fills a
 * Builder (often through queryParameters or the create shortcut), and build() works out the
 * numeric query target and the modifier set before copying every collection into immutable sets.
 * toOrderMessage then writes the target, one field per filter value, a single summed modifier
 * field and any caller-supplied raw fields into an OrderMessage. queryTargetToString and
 * modifiersToString turn the numeric flags back into readable names for toDisplayString.
 */
package com.rentazo.fa.data.tm.service.pending;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.common.collect.Streams;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.fa.data.tm.MultilegSymbolType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.context.fields.ContextFields;
import com.rentazo.fa.data.tm.context.fields.ContextTarget;
import com.rentazo.fa.data.tm.portfolio.PortfolioMessageFactory;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.service.ServiceDomain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Provides a means of requesting pending orders based upon standard query parameters.
 */
public class PendingQueryRequest extends AbstractQueryRequest {

    /**
     * Bit flags, set in Builder.build: 1 pending, 2 summary, 4 cancel-reject, 8 all orders, as
     * decoded by queryTargetToString.
     */
    private final Integer queryTarget; // 36934
    private final Iterable<Integer> modifiers; // 26929
    private final Iterable<Integer> accounts; // 60
    private final Iterable<String> symbols; // 19
    private final Iterable<Integer> companys; // 4354
    private final Iterable<String> users; // 9
    private final Iterable<String> portfolios;
    private final Iterable<Integer> exchanges; // 29
    private final Iterable<String> refIDs; // 104
    private final Iterable<String> mainOrderIDs; // 253
    private final Iterable<String> destinations; // 42
    private final Iterable<Long> portfolioIDs; // 36903
    /**
     * Raw fields appended as-is at the end of the outgoing message; only getAccounts looks inside
     * them.
     */
    private final Iterable<OEField> providedQueryFields;
    private final Boolean useSymbolNotIssuer; // symbol is targetted otherwise base symbol are targetted
    /**
     * Its modifier id has already been folded into modifiers by Builder.build, so
     * createOrderMessage never reads this field directly.
     */
    private final MultilegSymbolType multilegSymbolType;

    /**
     * ImmutableSet.copyOf throws NullPointerException on a null element, so a null passed through
     * the unfiltered symbols(Iterable), accountNumbers or companyNumbers fails here, at build
     * time. The copies also detach the request from any later changes to the builder.
     */
    private PendingQueryRequest(Builder builder) {
        this.queryTarget = builder.queryTarget;
        this.accounts = ImmutableSet.copyOf(builder.accountNumbers);
        this.companys = ImmutableSet.copyOf(builder.companyNumbers);
        this.symbols = ImmutableSet.copyOf(builder.symbols);
        this.users = ImmutableSet.copyOf(builder.users);
        this.portfolios = ImmutableSet.copyOf(builder.portfolios);
        this.exchanges = ImmutableSet.copyOf(builder.exchanges);
        this.refIDs = ImmutableSet.copyOf(builder.refIDs);
        this.mainOrderIDs = ImmutableSet.copyOf(builder.mainOrderIDs);
        this.destinations = ImmutableSet.copyOf(builder.destinations);
        this.modifiers = ImmutableSet.copyOf(builder.modifiers);
        this.portfolioIDs = ImmutableSet.copyOf(builder.portfolioIDs);
        this.useSymbolNotIssuer = builder.useSymbolNotIssuer;
        this.multilegSymbolType = builder.multilegSymbolType;
        this.providedQueryFields = ImmutableList.copyOf(builder.providerQueryFields);
    }

    /**
     * The merged view exists only for callers of this getter; createOrderMessage reads the
     * accounts field directly and sends the provided fields separately, so the message is
     * unaffected.
     */
    @Override
    public Iterable<Integer> getAccounts() {

        /**
         * If any account fields were provided from our provided oe fields then merge them into the accounts being returned from this method.
         */
        if (Iterables.isEmpty(providedQueryFields)) {

            return accounts;

        } else {

            // Keeps only OEFieldLong fields with tag 60, the tag createOrderMessage uses for
            // accounts, and reads each as an int.
            final List<Integer> providedAccounts = Streams.stream(providedQueryFields)
                .map(f -> f instanceof OEFieldLong ? (OEFieldLong) f : null)
                .filter(Objects::nonNull)
                .filter(f -> f.getID() == 60)
                .mapToInt(f -> f.getInteger())
                .boxed()
                .collect(Collectors.toList());

            // Builds a list, not a set, so an account present both ways appears twice. Example:
            // accounts {100} plus a provided field 60 holding 200 gives [100, 200].
            return ImmutableList.<Integer>builder().addAll(accounts).addAll(providedAccounts).build();
        }
    }

    @Override
    public ServiceDomain getServiceDomain() {
        return ServiceDomain.PENDING;
    }

    public Iterable<Integer> getCompanys() {
        return this.companys;
    }

    public Iterable<String> getSymbols() {
        return this.symbols;
    }

    public Iterable<String> getUsers() {
        return this.users;
    }

    public Iterable<String> getPortfolios() {
        return this.portfolios;
    }

    public Iterable<Long> getPortfolioIDs() {
        return this.portfolioIDs;
    }

    public Iterable<Integer> getExchanges() {
        return this.exchanges;
    }

    public Iterable<Integer> getModifiers() {
        return this.modifiers;
    }

    public Iterable<String> getRefIDs() {
        return refIDs;
    }

    public Iterable<String> getMainOrderIDs() {
        return mainOrderIDs;
    }

    public Iterable<String> getDestinations() {
        return destinations;
    }

    public Boolean isUseSymbolNotIssuer() {
        return this.useSymbolNotIssuer;
    }

    public Integer getQueryTarget() {
        return this.queryTarget;
    }

    public MultilegSymbolType getMultilegSymbolType() {
        return multilegSymbolType;
    }

    /**
     * The clientQueryId is written as the message type value, so replies can be matched to this
     * query.
     */
    @Override
    public OrderMessage toOrderMessage(int clientQueryId) {
        return createOrderMessage(clientQueryId, this);
    }

    public String queryTargetToString() {
        final List<String> debugs = new ArrayList<>();
        final String idFormat = "(%d[0x%s])";
        // Example: a target of 6 gives
        // "(6[0x6])-->PENDING_TARGET_SUMMARY(2[0x2])+PENDING_TARGET_CXL_REJECT(4[0x4])".
        final String prefix = String.format(idFormat, this.queryTarget, Integer.toHexString(this.queryTarget)) + "-->";
        // Each bit is tested on its own, so a combined target lists every flag it holds; bits
        // above 8 are shown only in the numeric prefix.
        if ((this.queryTarget & 1) == 1) {
            debugs.add("PENDING_TARGET_PENDING" + String.format(idFormat, 1, Integer.toHexString(1)));
        }
        if ((this.queryTarget & 2) == 2) {
            debugs.add("PENDING_TARGET_SUMMARY" + String.format(idFormat, 2, Integer.toHexString(2)));
        }
        if ((this.queryTarget & 4) == 4) {
            debugs.add("PENDING_TARGET_CXL_REJECT" + String.format(idFormat, 4, Integer.toHexString(4)));
        }
        if ((this.queryTarget & 8) == 8) {
            debugs.add("ORDER_TARGET_ALL_ORDERS" + String.format(idFormat, 8, Integer.toHexString(8)));
        }
        return prefix + Joiner.on('+').join(debugs);
    }

    public String modifiersToString() {
        // Order follows the set's iteration order, not the order the modifiers were added.
        final List<String> debugs = new ArrayList<>(Iterables.size(this.modifiers));
        for (Integer modifier : this.modifiers) {
            final StringBuilder builder = new StringBuilder();
            builder.append(modifier + "[0x" + Integer.toHexString(modifier) + "]=");
            // Matches each modifier as a whole value, so one entry holding several bits falls to
            // the default label. Example: 64 gives "64[0x40]=ORDER_MOD_SUPPRESS_NOE(Pending 'Trade
            // History')".
            switch (modifier) {
                case 2:
                    builder.append("PENDING_MOD_SUPPRESS_LEGS(Head Only)");
                    break;
                case 8:
                    builder.append("PENDING_MOD_SUPPRESS_PARENT(Legs Only)");
                    break;
                case 64:
                    builder.append("ORDER_MOD_SUPPRESS_NOE(Pending 'Trade History')");
                    break;
                case 128:
                    builder.append("ORDER_MOD_MLS_CHILDORDERS");
                    break;
                default:
                    builder.append("Unknown Pending Query Modifier");
                    break;
            }
            debugs.add(builder.toString());
        }
        // An empty set means no modifier field is sent, which this entry labels as the
        // head-and-legs default.
        if (Iterables.isEmpty(this.modifiers)) {
            debugs.add("0 [No Modifier]=DEFAULT (Head and Legs)");
        }
        return Joiner.on(",").join(debugs);
    }

    /**
     * Shows the decoded target and modifier strings rather than the raw numbers.
     */
    @Override public String toDisplayString() {
        return MoreObjects.toStringHelper(this)
                .add("queryTarget", queryTargetToString())
                .add("modifiers", modifiersToString())
                .add("accounts", accounts)
                .add("symbols", symbols)
                .add("useSymbolNotIssuer", useSymbolNotIssuer)
                .add("exchanges", exchanges)
                .add("companys", companys)
                .add("users", users)
                .add("portfolios", portfolios)
                .add("refIDs", refIDs)
                .add("mainOrderIDs", mainOrderIDs)
                .add("destinations", destinations)
                .add("providedQueryFields", providedQueryFields)
                .toString();
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.queryTarget,
                            this.modifiers,
                            this.accounts,
                            this.symbols,
                            this.users,
                            this.portfolios,
                            this.exchanges,
                            this.refIDs,
                            this.mainOrderIDs,
                            this.destinations,
                            this.portfolioIDs,
                            this.useSymbolNotIssuer, this.providedQueryFields);
    }

    @Override
    public boolean equals(Object obj) {
        // The class comparison also rejects subclass instances, so equality holds only between
        // exact PendingQueryRequest objects.
        if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else if (obj == this) {
            return true;
        } else {
            PendingQueryRequest other = (PendingQueryRequest) obj;
            return Objects.equals(this.queryTarget, other.queryTarget)
                    && Objects.equals(this.modifiers, other.modifiers)
                    && Objects.equals(this.useSymbolNotIssuer, other.useSymbolNotIssuer)
                    && Objects.equals(this.accounts, other.accounts)
                    && Objects.equals(this.symbols, other.symbols)
                    && Objects.equals(this.users, other.users)
                    && Objects.equals(this.portfolios, other.portfolios)
                    && Objects.equals(this.exchanges, other.exchanges)
                    && Objects.equals(this.refIDs, other.refIDs)
                    && Objects.equals(this.mainOrderIDs, other.mainOrderIDs)
                    && Objects.equals(this.destinations, other.destinations)
                    && Objects.equals(this.portfolioIDs, other.portfolioIDs)
                    && Objects.equals(this.providedQueryFields, other.providedQueryFields);
        }
    }

    /**
     * Mutable accumulator. Most filter calls add to the existing sets instead of replacing them,
     * and build() both reads and updates this builder's state.
     */
    public static class Builder {
        /**
         * These sets grow with each call and drop duplicates; only setModifier and setModifiers
         * clear one.
         */
        private final Set<Integer> accountNumbers = Sets.newHashSet();
        private final Set<Integer> companyNumbers = Sets.newHashSet();
        private final Set<String> symbols = Sets.newHashSet();
        private final Set<String> users = Sets.newHashSet();
        private final Set<String> portfolios = Sets.newHashSet();
        private final Set<Integer> exchanges = Sets.newHashSet();
        private final Set<String> refIDs = Sets.newHashSet();
        private final Set<String> mainOrderIDs = Sets.newHashSet();
        private final Set<String> destinations = Sets.newHashSet();
        private final Set<Integer> modifiers = Sets.newHashSet();

        /**
         * Unlike the sets above, portfolioIDs and providerQueryFields are replaced whole by their
         * setters.
         */
        private Set<Long> portfolioIDs = Sets.newHashSet();
        private List<OEField> providerQueryFields = ImmutableList.of();

        /**
         * With these defaults an untouched builder produces target 8 with modifier 64 added.
         */
        private Boolean useSymbolNotIssuer = Boolean.TRUE;
        private Boolean isQueryTargetCancelReject = Boolean.FALSE;
        private Boolean isQueryTargetSummary = Boolean.FALSE;
        private Boolean isQueryTargetAllOrders = Boolean.TRUE;

        /**
         * When present, this wins over all three target flags in build().
         */
        private Optional<Integer> queryTargetOverride = Optional.absent();

        /**
         * NOTE: all orders is the default query target unless an override is specified
         */
        private int queryTarget = -1;
        /**
         * Its mod id is added to the modifiers in build(), after any setModifier call, so
         * setModifier cannot remove it.
         */
        private MultilegSymbolType multilegSymbolType = MultilegSymbolType.MULTILEG_SYMBOL_HEADLEG;

        /**
         * Instances come only from PendingQueryRequest.builder().
         */
        private Builder() {
        }

        public Builder multilegSymbolType(MultilegSymbolType multilegSymbolType) {
            this.multilegSymbolType = multilegSymbolType;
            return this;
        }

        public Builder accountNumbers(Iterable<Integer> accountNumbers) {
            Iterables.addAll(this.accountNumbers, accountNumbers);
            return this;
        }

        /**
         * Wraps the single value so it follows the same path as accountNumbers.
         */
        public Builder accountNumber(int accountNumber) {
            final Iterable<Integer> iter = ImmutableList.<Integer>of(accountNumber);
            return accountNumbers(iter);
        }

        public Builder companyNumbers(Iterable<Integer> companyNumbers) {
            Iterables.addAll(this.companyNumbers, companyNumbers);
            return this;
        }

        /**
         * Only positive exchange ids are kept; a null element throws NullPointerException when it
         * is unboxed for the comparison.
         */
        public Builder exchanges(Collection<Integer> exchanges) {
            for (Integer exchange : exchanges) {
                if (exchange > 0) {
                    this.exchanges.add(exchange);
                }
            }
            return this;
        }

        /**
         * filterStrings drops null, empty and whitespace-only values before they reach the set.
         */
        public Builder destinations(String... destinations) {
            Iterables.addAll(this.destinations, filterStrings(destinations));
            return this;
        }

        public Builder refIDs(String... refIDs) {
            Iterables.addAll(this.refIDs, filterStrings(refIDs));
            return this;
        }

        public Builder mainOrderIDs(String... mainOrderIDs) {
            Iterables.addAll(this.mainOrderIDs, filterStrings(mainOrderIDs));
            return this;
        }

        /**
         * Adds values unfiltered, unlike the varargs overload; blank symbols are skipped later in
         * createOrderMessage, but a null one fails in the constructor.
         */
        public Builder symbols(Iterable<String> symbols) {
            Iterables.addAll(this.symbols, symbols);
            return this;
        }

        public Builder symbols(String... symbols) {
            Iterables.addAll(this.symbols, filterStrings(symbols));
            return this;
        }

        /**
         * Null and empty values are ignored, but a whitespace-only symbol is kept here and skipped
         * only when the message is built.
         */
        public Builder symbol(String symbolStr) {
            if ((symbolStr != null) && (!symbolStr.isEmpty())) {
                final Iterable<String> symbolIter = ImmutableList.<String>of(symbolStr);
                return symbols(symbolIter);
            } else {
                return this;
            }
        }

        public Builder users(String... users) {
            Iterables.addAll(this.users, filterStrings(users));
            return this;
        }

        /**
         * Null entries become empty strings and stay in the set. All names are checked later
         * through portfolio id validation in createOrderMessage, and names that fail it are left
         * out of the message.
         */
        public Builder portfolioNames(Collection<String> portfolios) {
            this.portfolios.addAll(portfolios.stream().map(Strings::nullToEmpty).filter(Objects::nonNull).collect(ImmutableSet.toImmutableSet()));
            return this;
        }

        /**
         * Skips null or empty names; anything else is added unchecked until createOrderMessage
         * validates it.
         */
        public Builder portfolioName(String portfolioName) {
            if (!Strings.isNullOrEmpty(portfolioName)) {
                this.portfolios.add(portfolioName);
            }
            return this;
        }

        /**
         * Replaces any earlier list instead of adding to it, so only the last call counts.
         */
        public Builder queryFields(Iterable<OEField> providedQueryFields) {
            this.providerQueryFields = ImmutableList.copyOf(providedQueryFields);
            return this;
        }

        /**
         * This and the cancel-reject flag matter only when all-orders is false and no override is
         * set; all-orders starts as true.
         */
        public Builder queryTargetSummary(boolean isQueryTargetSummary) {
            this.isQueryTargetSummary = isQueryTargetSummary;
            return this;
        }

        public Builder queryTargetCancelReject(boolean isQueryTargetCancelReject) {
            this.isQueryTargetCancelReject = isQueryTargetCancelReject;
            return this;
        }

        public Builder queryTargetAllOrders(boolean isQueryTargetAllOrders) {
            this.isQueryTargetAllOrders = isQueryTargetAllOrders;
            return this;
        }

        // NOTE: whether to filter by symbol rather than by base symbol/issuer
        public Builder useSymbolNotIssuer(boolean useSymbolNotIssuer) {
            this.useSymbolNotIssuer = useSymbolNotIssuer;
            return this;
        }

        // NOTE: override the query target; only positive values are taken
        public Builder queryTargetOverride(int queryTarget) {
            // A zero or negative value leaves any earlier override in place instead of clearing
            // it.
            if (queryTarget > 0) {
                this.queryTargetOverride = Optional.of(queryTarget);
            }
            return this;
        }

        public Builder addModifier(int pendingModifier) {
            // Non-positive values are dropped, so a zero modifier never reaches the summed field.
            if (pendingModifier > 0) {
                this.modifiers.add(pendingModifier);
            }
            return this;
        }

        public Builder addModifiers(int... pendingModifiers) {
            // Same positive-only rule as addModifier, applied to each value.
            this.modifiers.addAll(Arrays.stream(pendingModifiers).filter(i -> i > 0).mapToObj(Integer::valueOf).collect(Collectors.toList()));
            return this;
        }

        public Builder setModifiers(int... pendingModifiers) {
            // Clears first, so setModifiers() with no arguments removes every modifier added so
            // far.
            this.modifiers.clear();
            return addModifiers(pendingModifiers);
        }

        public Builder setModifier(int pendingModifier) {
            this.modifiers.clear();
            return addModifier(pendingModifier);
        }

        public Builder portfolioIDs(Iterable<Long> portfolioTargetIDs) {
            this.portfolioIDs = ImmutableSet.copyOf(portfolioTargetIDs);
            return this;
        }

        /**
         * Copies the common filters from the parameters. Company numbers are not copied here;
         * create adds them only for a context target.
         */
        public Builder queryParameters(QueryParameters queryParameters) {
        	accountNumbers(queryParameters.getAccountNumbers());
        	users(queryParameters.getUserNameFilter());
            symbols(queryParameters.getResolvedSymbolFilter());
            // The parameters say whether to match by issuer; this flag stores the inverse.
            useSymbolNotIssuer(!queryParameters.isIssuer());
            exchanges(queryParameters.getExchangeFilter());
            destinations(queryParameters.getDestinationFilter());
            refIDs(queryParameters.getRefIdFilter());
            mainOrderIDs(queryParameters.getMainOrderIdFilter());
            portfolioIDs(queryParameters.getPortfolioIDs());
            multilegSymbolType(queryParameters.getMultilegSymbolType());
            // For child MLS queries the target is pinned to 1 and all earlier modifiers are
            // replaced by 256. A later setModifier, setModifiers or queryTargetOverride call on
            // the builder would undo this.
            if(queryParameters.isChildMLS()) {
                queryTargetOverride(1);
                setModifier(256);
            }

        	return this;
        }

        /**
         * @return the values that are neither null nor blank
         */
        private static Iterable<String> filterStrings(String... values) {
            // Drops null, empty and whitespace-only strings; other values keep their surrounding
            // spaces. Passing a null array throws NullPointerException from Arrays.stream.
            return Arrays.stream(values).filter(v -> !Strings.isNullOrEmpty(v) && !v.trim().isEmpty()).collect(Collectors.toList());
        }

        public PendingQueryRequest build() {
            /**
             * Calculate the query target from our input parameters unless an override was given.
             */
            int queryTargetCancelRejectOffset = 0;
            // The offset adds the cancel-reject bit (4) only in the summary and pending branches
            // below; with all-orders or an override it is ignored.
            if (this.isQueryTargetCancelReject) {
                queryTargetCancelRejectOffset = 4;
            }
            // The override is used unchanged and the all-orders modifier 64 is not added.
            if (this.queryTargetOverride.isPresent()) {
                this.queryTarget = this.queryTargetOverride.get();
            } else {
                if (this.isQueryTargetAllOrders) {
                    this.queryTarget = 8;
                    // Goes through addModifier, so the 64 stays in this builder; a second build()
                    // keeps it even if all-orders has been turned off by then.
                    this.addModifier(64);
                } else if (this.isQueryTargetSummary) {
                    // Example: summary on and cancel-reject on give 2 + 4 = 6; with cancel-reject
                    // off the target is 2.
                    this.queryTarget = 2 + queryTargetCancelRejectOffset;
                } else {
                    // Plain pending is 1, or 5 with cancel-reject.
                    this.queryTarget = 1 + queryTargetCancelRejectOffset;
                }
            }
            // addModifier skips values of zero or less, so a mod id that is not positive adds
            // nothing.
            this.addModifier(this.multilegSymbolType.getModId());
            // The constructor copies the collections, so later changes to this builder do not
            // reach the built request.
            return new PendingQueryRequest(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fields go out in a fixed order: connection, type, target, one field per filter value,
     * validated portfolio names, summed modifiers, symbols, then the provided raw fields.
     */
    private static OrderMessage createOrderMessage(int clientQueryId, PendingQueryRequest pendingRequest) {
        final Integer connectId = OEServerConnection.getConnectionID(1021);
        final OrderMessageBuilder builder = ImmutableOrderMessage.builder();
        builder.setInteger(51, connectId);
        builder.setType(26919, clientQueryId);
        // The tag matches the one noted beside the queryTarget field; the same holds for the field
        // tags used below.
        builder.setInteger(36934, pendingRequest.queryTarget);
        for (Integer account : pendingRequest.accounts) {
            builder.addField(new OEFieldLong(60, account));
        }
        for (Integer company : pendingRequest.companys) {
            builder.addField(new OEFieldLong(4354, company));
        }
        for (String user : pendingRequest.users) {
            builder.addField(new OEFieldString(9, user));
        }
        for (Integer exchange : pendingRequest.exchanges) {
            builder.addField(new OEFieldLong(29, exchange));
        }
        for (String refId : pendingRequest.refIDs) {
            builder.addField(new OEFieldString(104, refId));
        }
        for (String mainOrderId : pendingRequest.mainOrderIDs) {
            builder.addField(new OEFieldString(253, mainOrderId));
        }
        for (String destination : pendingRequest.destinations) {
            builder.addField(new OEFieldString(42, destination));
        }
        for (Long portfolioId : pendingRequest.portfolioIDs) {
            builder.addField(new OEFieldLong(36903, portfolioId));
        }
        /**
         * Only add portfolio name fields that pass portfolio id validation.
         */
        final List<OEFieldPortfolioId> validatedPidFields = StreamSupport.stream(pendingRequest.portfolios.spliterator(), false)
                .map(OEFieldPortfolioId::new)
                .filter(PortfolioMessageFactory.IS_VALID_PORTFOLIO_ID)
                .collect(Collectors.toList());
        // Names that fail IS_VALID_PORTFOLIO_ID are dropped without notice, so a request can carry
        // fewer portfolio fields than names given.
        for (OEFieldPortfolioId pFid : validatedPidFields) {
            builder.addField(pFid);
        }
        // NOTE: the modifier flags are summed into a single field, sent only when non-zero
        int modifiers = 0;
        // The set holds no duplicates, so for distinct single-bit values such as 2, 8, 64 and 128
        // the sum equals their bitwise OR. Example: {8, 64} gives 72.
        for (Integer modifier : pendingRequest.modifiers) {
            modifiers += modifier;
        }
        if (modifiers > 0) {
            builder.addField(new OEFieldLong(26929, modifiers));
        }
        // Chooses the tag for every symbol: 19 when matching by symbol, 882 when matching by
        // issuer.
        final boolean isSymbol = pendingRequest.isUseSymbolNotIssuer();
        for (String symbol : pendingRequest.symbols) {
            // Skips whitespace-only symbols that symbols(Iterable) or symbol() let through.
            if ((symbol == null) || symbol.trim().isEmpty()) {
                continue;
            } else if (!isSymbol) {
                builder.addField(new OEFieldString(882, symbol));
            } else {
                builder.addField(new OEFieldString(19, symbol));
            }
        }
        /**
         * Append any provided query fields.
         */
        builder.addFields(pendingRequest.providedQueryFields);
        // Because provided fields come last, any account or other field in them is sent in
        // addition to the builder's own.
        return builder.build();
    }


    /**
     * Creates a PendingQueryRequest with minimal arguments.
     */
    public static PendingQueryRequest create(QueryParameters queryParameters, TMView tmView, String portfolioName) {
        // queryParameters is applied first, so its child-MLS override and modifier still hold, and
        // build() takes the override over all-orders.
        final PendingQueryRequest.Builder pendingQueryRequestBuilder = PendingQueryRequest
                .builder()
                .queryParameters(queryParameters)
                .portfolioName(portfolioName)
                .queryTargetAllOrders(true);
        // only use the default multileg symbol type for non-summary views
        if( ! tmView.isSummary()) {
            // Summary views keep whatever multileg symbol type queryParameters supplied.
            pendingQueryRequestBuilder.multilegSymbolType(MultilegSymbolType.getDefault());
        }
        // NOTE: add fields from the context target
        if (queryParameters.isContextTarget()) {
            final ContextTarget contextTarget = queryParameters.getContextTarget();
            final Iterable<Integer> accountNumbers = queryParameters.getAccountNumbers();
            final Iterable<Integer> companyNumbers = queryParameters.getCompanyNumbers();
            // Account numbers were already added by queryParameters; the sets absorb the repeats.
            // Company numbers reach the request only on this path.
            pendingQueryRequestBuilder
                    .queryFields(contextTarget.getContextFields(ContextFields.ContextDomain.ORDERS))
                    .accountNumbers(accountNumbers)
                    .companyNumbers(companyNumbers);
        }
        // The target is computed here: 8 with modifier 64 unless queryParameters set the child-MLS
        // override.
        return pendingQueryRequestBuilder.build();
    }

}
