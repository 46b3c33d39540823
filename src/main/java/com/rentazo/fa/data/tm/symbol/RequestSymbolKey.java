/*
 * Describes what an order needs subscribed: a primary symbol, an optional secondary form, a hedge
 * symbol, legs with per-leg secondary symbols, fields to subscribe, an exchange and an MLS key.
 * Keys come from an order message via create or from symbol data via from. They can also be split
 * from a parent into per-leg keys for multileg orders and future spreads. Equality is looser than
 * a field-by-field match, so the hash, cached at construction, covers only fields that every equal
 * pair shares. String fields default to empty rather than null, and the counting and formatting
 * methods rely on that.
 */
package com.rentazo.fa.data.tm.symbol;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.symbol.util.FutureSpreadSymbols;
import com.rentazo.fa.data.tm.symbol.util.OrderMessageSymbols;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class RequestSymbolKey implements Serializable
{
    private static final long serialVersionUID = 3160756039649637365L;

    /**
     * Shared empty lists that the constructor substitutes whenever the builder's iterables are
     * empty.
     */
    private static final Iterable<String> EMPTY_LEGS = ImmutableList.of();
    private static final Iterable<FieldID> EMPTY_FIELDS = ImmutableList.of();
    /**
     * Default exchange when none is set; toString omits the exchange when it holds this value.
     */
    private static final Integer NO_EXCHANGE = 0;
    /**
     * Sentinel used as CompleteSymbolKey's default request key; only its primary symbol is set,
     * and every other field keeps its builder default.
     */
    public static final RequestSymbolKey EMPTY_SYMBOL_REQUEST_KEY = new Builder().primarySymbol("EMPTY_SYMBOL_REQUEST_KEY").build();

    private final String primarySymbol;
    private final String secondarySymbol;
    private final String hedgeSymbol;
    private final Iterable<String> legSymbols;
    private final HashMap<String, String> legSecondarySymbols;
    private final Iterable<FieldID> subscribeFieldIDs;
    private final Integer exchange;
    private final String mlsKey;
    private final Boolean isFutureOptionSpreadLeg;
    private final Boolean preCacheFields;
    private final int hashCode;
    private final int numSymbols;

    /**
     * The secondary symbol is null-checked even though its setter already maps null to empty.
     * Primary, hedge and MLS key are not checked, yet getNumUniqueSymbols, toString and isMLS call
     * isEmpty on them, so they must be non-null. The hash and symbol count are computed last
     * because they read the fields assigned above.
     */
    private RequestSymbolKey(Builder builder)
    {
        this.primarySymbol = builder.primarySymbol;
        this.secondarySymbol = Objects.requireNonNull(builder.secondarySymbol);
        this.hedgeSymbol = builder.hedgeSymbol;
        this.exchange = builder.exchange;
        // Empty inputs collapse to the shared constant, and non-empty ones are kept as immutable
        // lists.
        this.legSymbols = Iterables.isEmpty(builder.legSymbols) ? EMPTY_LEGS : ImmutableList.copyOf(builder.legSymbols);
        this.legSecondarySymbols = builder.legSecondarySymbols;
        this.subscribeFieldIDs = Iterables.isEmpty(builder.subscribeFields) ? EMPTY_FIELDS : ImmutableList.copyOf(builder.subscribeFields);
        this.mlsKey = builder.mlsKey;
        this.isFutureOptionSpreadLeg = builder.isFutureOptionsSpreadLeg;
        this.preCacheFields = builder.preCacheFields;
        this.hashCode = calculateHashCode();
        this.numSymbols = getNumUniqueSymbols();
    }

    /**
     * Both null and empty MLS keys give absent, so callers see a single case for no MLS key.
     */
    public Optional<String> getSubscribeKeyMLS() {
        if (mlsKey == null) {
            return Optional.absent();
        } else if (mlsKey.isEmpty()) {
            return Optional.absent();
        } else {
            return Optional.of(mlsKey);
        }
    }

    public String getPrimarySymbol()
    {
        return primarySymbol;
    }

    public String getSecondarySymbol()
    {
        return secondarySymbol;
    }

    public String getHedgeSymbol()
    {
        return hedgeSymbol;
    }

    public Iterable<String> getLegSymbols()
    {
        return legSymbols;
    }

    public HashMap<String,String> getLegSecondarySymbols() { return legSecondarySymbols; }

    public Iterable<FieldID> getSubscribeFieldIDs()
    {
        return subscribeFieldIDs;
    }

    public Integer getExchange()
    {
        return exchange;
    }

    public String getMlsKey()
    {
        return mlsKey;
    }

    /**
     * Unboxing cannot fail, because the builder starts this flag at FALSE and its setter takes a
     * primitive.
     */
    public boolean isFutureOptionSpreadLeg()
    {
        return isFutureOptionSpreadLeg;
    }

    /**
     * Never null, since the builder default is TRUE and the setter takes a primitive.
     */
    public boolean preCacheFields()
    {
        return preCacheFields;
    }

    public int getNumSymbols() {
        return numSymbols;
    }

    /**
     * Legs are de-duplicated only among themselves, not against the primary or hedge symbol. For
     * example, primary "A", empty hedge and legs [X, Y, X] give 1 + 0 + 2 = 3.
     */
    private int getNumUniqueSymbols() {
        int size = 0;

        // Count the primary symbol if present
        size += primarySymbol.isEmpty() ? 0 : 1;

        // Can have a hedge symbol field filled out
        size += hedgeSymbol.isEmpty() ? 0 : 1;

        // Finally may have multiple legs in a complex combination order (use an ImmutableSet just to get the unique key count)
        size += ImmutableSet.copyOf(legSymbols).size();

        return size;
    }

    private int calculateHashCode()
    {
        // Only hedge and MLS key are hashed, because equal keys may differ in primary symbol.
        // Primary and secondary symbol, exchange, legs and flags are left out.
        return Objects.hash(hedgeSymbol, mlsKey);
    }

    @Override
    public int hashCode()
    {
        return hashCode;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (getClass() != obj.getClass())
        {
            return false;
        }

        if (obj == this)
        {
            return true;
        }

        // Primary signifier is the primarySymbol, otherwise matching non-empty secondary symbols (case-insensitive)
        RequestSymbolKey other = (RequestSymbolKey) obj;
        // Two empty secondary symbols never match through the fallback. For example, primaries
        // "P1" and "P2" with secondaries "abc, 7" and "ABC, 7" are equal when the hedge and MLS
        // keys also match.
        return (Objects.equals(primarySymbol, other.primarySymbol) || (!secondarySymbol.isEmpty() && !other.secondarySymbol.isEmpty() && secondarySymbol.equalsIgnoreCase(other.secondarySymbol))) &&
                Objects.equals(hedgeSymbol, other.hedgeSymbol) &&
                Objects.equals(mlsKey, other.mlsKey);
    }

    /**
     * Lists the primary symbol first, then only the fields that differ from their defaults, then
     * the legs indexed from zero. For example, primary P, hedge H and legs L1, L2 give
     * "P,hedgeSymbol=H,legSymbol(0)=L1,legSymbol(1)=L2".
     */
    @Override
    public String toString()
    {
        List<String> builder = new ArrayList<>();

        builder.add(primarySymbol);

        if (!secondarySymbol.isEmpty())
        {
            builder.add("secondarySymbol=" + secondarySymbol);
        }

        if (!hedgeSymbol.isEmpty())
        {
            builder.add("hedgeSymbol=" + hedgeSymbol);
        }

        if (exchange != NO_EXCHANGE)
        {
            builder.add("exchange=" + exchange);
        }

        if (!mlsKey.isEmpty())
        {
            builder.add("mlsKey=" + mlsKey);
        }

        if (isFutureOptionSpreadLeg)
        {
            builder.add("isFutureOptionSpreadLeg=" + isFutureOptionSpreadLeg);
        }

        int i = 0;
        for (String legSymbol : legSymbols)
        {
            builder.add("legSymbol(" + String.valueOf(i++) + ")=" + legSymbol);
        }

        return Joiner.on(',').join(builder);
    }

    /**
     * LEG joins the leg symbols with commas and gives an empty string when there are none. Any
     * domain other than LEG or HEDGE, including PRIMARY, maps to the primary symbol.
     */
    public String getSymbolDomainString(AbstractCalculatorProvider.SymbolDomain symbolDomain)
    {
        switch (symbolDomain)
        {
            case LEG:
                return Joiner.on(',').join(legSymbols);
            case HEDGE:
                return hedgeSymbol;
            default:
                return primarySymbol;
        }
    }

    public boolean isMLS()
    {
        return !mlsKey.isEmpty();
    }

    /**
     * Built from the primary symbol alone; every other field of the key is ignored.
     */
    public SymbolData mockSymbolData()
    {
        return SymbolDataFactory.newInstance(getPrimarySymbol());
    }

    /**
     * Takes every field from the order message through OrderMessageSymbols and leaves
     * preCacheFields at its default of TRUE. A null secondary symbol becomes empty, while a null
     * exchange would throw in the builder.
     */
    public static RequestSymbolKey create(OrderMessage message)
    {
        String primaryRequestSymbol = OrderMessageSymbols.getPrimarySymbol(message);
        String secondarySymbol = OrderMessageSymbols.getSecondarySymbol(message);
        String hedgeRequestSymbol = OrderMessageSymbols.getHedgeSymbol(message);
        Iterable<String> legSymbols = OrderMessageSymbols.getLegSymbolKeys(message);
        HashMap<String, String> legSecondarySymbols = OrderMessageSymbols.getLegSecondarySymbolKeys(message);
        Iterable<FieldID> oeMessageSubscribeFields = OrderMessageSymbols.getFieldsNeededForVerification(message);
        Integer exchange = OrderMessageSymbols.getExchangeField(message);
        String mlsKey = OrderMessageSymbols.mlsSymbolKeyFrom(message);
        boolean isFutureOptionSpreadLeg = OrderMessageSymbols.isFutureOptionSpreadLeg(message);

        Builder requestSymbolKeyBuilder = builder()
                .primarySymbol(primaryRequestSymbol)
                .secondarySymbol(secondarySymbol)
                .hedgeSymbol(hedgeRequestSymbol)
                .legSymbols(legSymbols)
                .legSecondarySymbols(legSecondarySymbols)
                .subscribeFields(oeMessageSubscribeFields)
                .exchange(exchange)
                .mlsKey(mlsKey)
                .isFutureOptionSpreadLeg(isFutureOptionSpreadLeg);

        return requestSymbolKeyBuilder.build();
    }

    /**
     * Each leg key takes its primary from the leg symbol and its secondary from the parent's map,
     * looked up by the symbol string SymbologyInfo gives for that leg. A missing entry yields
     * null, which the setter turns into empty. Fields, exchange and MLS key are inherited, while
     * hedge, legs and flags stay at their defaults, so each leg key counts as one symbol.
     */
    public static Iterable<RequestSymbolKey> createLegSymbolRequestKeysMultileg(RequestSymbolKey parentSymbolKey)
    {
        ImmutableList.Builder<RequestSymbolKey> builder = ImmutableList.builder();
        HashMap<String,String> secondarySymbols = parentSymbolKey.getLegSecondarySymbols();

        for (String legSymbol : parentSymbolKey.getLegSymbols())
        {
            RequestSymbolKey legSymbolRequestKey = RequestSymbolKey.builder()
                    .primarySymbol(legSymbol)
                    .secondarySymbol(secondarySymbols.get(SymbologyInfo.getSymbolString(legSymbol)))
                    .subscribeFields(parentSymbolKey.getSubscribeFieldIDs())
                    .exchange(parentSymbolKey.getExchange())
                    .mlsKey(parentSymbolKey.getMlsKey())
                    .build();

            builder.add(legSymbolRequestKey);
        }

        return builder.build();
    }

    /**
     * Splits a future spread into one key per component future. If parsing yields nothing, it
     * prints a warning and returns an empty list instead of failing.
     */
    public static Iterable<RequestSymbolKey> createLegSymbolRequestKeysFuture(SymbolData symbolData, boolean preCacheFields)
    {
        Iterable<String> futureOfSpreadSymbols = FutureSpreadSymbols.futureOfSpreadSymbolsFromSymbolData(symbolData);

        if (Iterables.isEmpty(futureOfSpreadSymbols))
        {
            StringOut.println("Warning: Future spread symbol could not be parsed: " + symbolData.getDisplaySymbolString());
            return ImmutableList.of();
        }

        int parentExchange = OrderMessageSymbols.getExchangeSegmentFrom(symbolData);
        ImmutableList.Builder<RequestSymbolKey> builder = ImmutableList.builder();

        for (String futureOfSpreadSymbol : futureOfSpreadSymbols)
        {
            SymbologyInfo symbologyInfo = new SymbologyInfo(futureOfSpreadSymbol);

            // A leg with no exchange code of its own gets the parent's code written into its
            // symbology and keeps the parent exchange. A numeric code such as "12" replaces it
            // with 12. A non-numeric code leaves the key on the parent exchange while the symbol
            // keeps its own code.
            int legExchange = parentExchange;
            String exchangeCode = symbologyInfo.getExchangeCode();
            if (exchangeCode == null || exchangeCode.length() == 0)
            {
                symbologyInfo.setExchangeCode(parentExchange);
            }
            else
            {
                try
                {
                    legExchange = Integer.parseInt(exchangeCode);
                }
                catch (NumberFormatException e)
                {
                    // Non-numeric exchange code: keep the parent exchange
                }
            }

            // Called after any exchange-code change and before the subscribed string is read,
            // since that string becomes the leg's primary symbol.
            symbologyInfo.updateSubscribedString();
            String futureSpreadSymbol = symbologyInfo.getSubscribedString();

            RequestSymbolKey legSymbolRequestKey = RequestSymbolKey.builder()
                    .primarySymbol(futureSpreadSymbol)
                    .exchange(legExchange)
                    .preCacheFields(preCacheFields)
                    .build();

            builder.add(legSymbolRequestKey);
        }

        return builder.build();
    }

    /**
     * The display symbol, a comma and space, then the exchange number; for example display "XYZ"
     * on exchange 5 gives "XYZ, 5".
     */
    public static String generateSecondarySymbolKey(SymbolData symbolData)
    {
        return symbolData.getDisplaySymbolString() + ", " + symbolData.getExchangeInt();
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Defaults are empty strings, empty lists, a fresh empty map and exchange 0, all of which meet
     * the constructor's non-null needs. The primary, hedge and MLS setters store whatever they are
     * given, null included.
     */
    public static class Builder
    {
        private String primarySymbol;
        private String secondarySymbol;
        private String hedgeSymbol;
        private String mlsKey;
        private Iterable<String> legSymbols;
        private HashMap<String, String> legSecondarySymbols;
        private Iterable<FieldID> subscribeFields;
        private Integer exchange;
        private Boolean isFutureOptionsSpreadLeg;
        private Boolean preCacheFields;

        public Builder()
        {
            this.primarySymbol = "";
            this.secondarySymbol = "";
            this.hedgeSymbol = "";
            this.mlsKey = "";
            this.legSymbols = EMPTY_LEGS;
            this.legSecondarySymbols = new HashMap<String,String>();
            this.subscribeFields = EMPTY_FIELDS;
            this.exchange = NO_EXCHANGE;
            this.isFutureOptionsSpreadLeg = Boolean.FALSE;
            this.preCacheFields = Boolean.TRUE;
        }

        public Builder primarySymbol(String primaryRequestSymbol)
        {
            this.primarySymbol = primaryRequestSymbol;
            return this;
        }

        public Builder secondarySymbol(String secondarySymbol)
        {
            this.secondarySymbol = secondarySymbol == null ? "" : secondarySymbol;
            return this;
        }

        public Builder mlsKey(String mlsKey)
        {
            this.mlsKey = mlsKey;
            return this;
        }

        public Builder hedgeSymbol(String hedgeRequestSymbol)
        {
            this.hedgeSymbol = hedgeRequestSymbol;
            return this;
        }

        public Builder legSymbols(Iterable<String> legSymbols)
        {
            // The copy happens here, so a null iterable fails at this call rather than at build.
            this.legSymbols = ImmutableList.copyOf(legSymbols);
            return this;
        }

        public Builder legSecondarySymbols(HashMap<String, String> legSecondarySymbols)
        {
            this.legSecondarySymbols = legSecondarySymbols;
            return this;
        }

        public Builder subscribeFields(Iterable<FieldID> subscribeFields)
        {
            this.subscribeFields = ImmutableList.copyOf(subscribeFields);
            return this;
        }

        public Builder exchange(Integer exchange)
        {
            // Null is rejected here so that the exchange field is never null.
            this.exchange = Objects.requireNonNull(exchange);
            return this;
        }

        public Builder isFutureOptionSpreadLeg(boolean isFutureOptionSpreadLeg)
        {
            this.isFutureOptionsSpreadLeg = isFutureOptionSpreadLeg;
            return this;
        }

        public Builder preCacheFields(boolean preCacheFields)
        {
            this.preCacheFields = preCacheFields;
            return this;
        }

        public RequestSymbolKey build()
        {
            return new RequestSymbolKey(this);
        }
    }

    /**
     * A key with an empty primary symbol, so its symbol count is zero.
     */
    public static RequestSymbolKey createEmpty()
    {
        return new Builder()
                .build();
    }

    /**
     * Keys built from symbol data carry a generated secondary symbol. They can therefore equal
     * order-derived keys whose primary differs but whose secondary matches ignoring case, given
     * equal hedge and MLS keys.
     */
    public static RequestSymbolKey from(SymbolData symbolData)
    {
        return RequestSymbolKey.builder()
                                       .primarySymbol(symbolData.getSubscribedSymbolString())
                                       .secondarySymbol(RequestSymbolKey.generateSecondarySymbolKey(symbolData))
                                       .build();
    }

}
