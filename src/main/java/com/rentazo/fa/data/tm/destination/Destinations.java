/*
 * Looks up order-entry destinations from the server connection's destination set and filters them
 * by what a symbol's instrument kind allows, by name and by exchange. Most lookups stream the same
 * field list, keep only the OEFieldDestination entries and apply the DestinationAllows predicate,
 * which chooses one capability check per instrument kind. getDestinationsByExchange groups the
 * supported destinations under each distinct exchange code found among the calculator providers.
 * The other helpers map an order message to a security type number and build broker strategy name
 * lists from the algo strategy utilities.
 */
package com.rentazo.fa.data.tm.destination;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SortedSetMultimap;
import com.google.common.collect.Streams;
import com.google.common.collect.TreeMultimap;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.tm.calculator.field.sad.ExchangeCodeCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.util.ExchangeCode;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Destinations {
    public final static String OMG_ITS_JPMS_SOR = "JPMS-SOR";

    /**
     * The match ignores case, so "perx-sweepx" also matches; EXCLUDE_DESTINATIONS is its negation,
     * ready to use as a stream filter that drops that destination.
     */
    public final static Predicate<OEField> IS_PERX_SWEEPX = f -> f.getDisplayString().equalsIgnoreCase("PERX-SWEEPX");

    public final static Predicate<OEField> EXCLUDE_DESTINATIONS = IS_PERX_SWEEPX.negate();

    /**
     * Throwing here means a reflective instantiation fails too; every member is static.
     */
    private Destinations() {
        throw new IllegalStateException("Cannot instantiate");
    }

    public static SortedSetMultimap<ExchangeCode, OEFieldDestination> getDestinationsByExchange(Iterable<? extends CalculatorProvider>
            calculatorProviders) {
        // TreeMultimap keeps keys and values in natural order and stores each value at most once
        // per key, so repeated destinations under one exchange collapse.
        final TreeMultimap<ExchangeCode, OEFieldDestination> destinationsByExchange = TreeMultimap.create();
        for (final CalculatorProvider calculatorProvider : calculatorProviders) {
            final SymbolData symbolData = calculatorProvider.getSymbolData();
            // When the symbol's exchange integer maps to no code, the exchange is taken from the
            // calculator that reads the provider's order message instead.
            ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(symbolData.getExchangeInt());
            if (exchangeCode == null) {
                exchangeCode = ExchangeCodeCalculator.getExchangeCode(calculatorProvider.getOrderMessage());
            }
            // Providers with no resolvable exchange are skipped. Each exchange is filled from the
            // first provider whose symbol yields destinations. If that first lookup is empty, no
            // key is added, so a later provider on the same exchange gets another try.
            if (exchangeCode != null && !destinationsByExchange.containsKey(exchangeCode)) {
                final List<OEFieldDestination> destinations = getDestinationsSupportedBySymbol(symbolData);
                // an empty list is returned for symbols that do not have any
                // included destinations
                if (destinations != null && !destinations.isEmpty()) {
                    destinationsByExchange.putAll(exchangeCode, destinations);
                }
            }
        }
        // Callers receive an unmodifiable view and cannot add or remove entries.
        return Multimaps.unmodifiableSortedSetMultimap(destinationsByExchange);
    }

    /**
     * Get OEFieldDestination object based on its name.
     *
     * @param destinationName - the name of the destination to look for
     * @param symbolData - the symbol that this destination must support
     * @return - the OEFieldDestination object, or null if none found
     */
    public static OEFieldDestination getDestinationByName(String destinationName, SymbolData symbolData) {
        // The predicate is built once for this symbol and reused for every candidate in the
        // stream.
        final DestinationAllows destinationAllows = new DestinationAllows(symbolData);
        final OEDestinations oeDestinations = OEServerConnection.getDestinations();
        // If the symbol has no exchange code, the exchange filter below compares against an empty
        // name.
        final ExchangeCode symbolExchangeCode = ExchangeUtil.getExchangeCode(symbolData.getExchangeInt());
        // Filters run in this order: destination type, instrument support, case-insensitive name
        // via toString, then membership of the symbol's exchange. findFirst returns the earliest
        // destination in list order that passes all of them.
        Optional<OEFieldDestination> destinationOptional = oeDestinations
                .findFieldsList(142).stream()
                .map(f -> f instanceof OEFieldDestination ? (OEFieldDestination) f : null)
                .filter(Objects::nonNull)
                .filter(destinationAllows)
                .filter(f -> f.toString().equalsIgnoreCase(destinationName))
                // filter first by the instrument, then by the destinations available for the symbol's exchange
                .filter(f -> oeDestinations.findExchanges(f).contains(symbolExchangeCode != null ? symbolExchangeCode.getExchangeName() : ""))
                .findFirst();
        return destinationOptional.orElse(null);
    }

    /**
     * Given a destination name, find the "alias" (display string) associated with it.
     *
     * @param destinationName user-authored name
     * @return the alias or an empty Optional
     */
    public static Optional<String> findDestinationAlias(String destinationName) {
        // Null or empty names return early, before the server destinations are read.
        if (Strings.isNullOrEmpty(destinationName)) {
            return Optional.empty();
        }

        final OEDestinations oeDestinations = OEServerConnection.getDestinations();
        // Unlike getDestinationByName, this matches on getDestination() rather than toString() and
        // skips destinations whose display string is blank. With several matches, findAny may
        // return any one of them.
        return oeDestinations
                .findFieldsList(142).stream()
                .map(f -> f instanceof OEFieldDestination ? (OEFieldDestination) f : null)
                .filter(Objects::nonNull)
                .filter(d -> destinationName.equalsIgnoreCase(d.getDestination()))
                .map(d -> d.getDisplayString())
                .filter(s -> !Strings.isNullOrEmpty(s))
                .findAny();
    }

    /**
     * @param symbolData the symbol data
     * @return the list of {@code Destination}s for the {@code symbol}
     */
    private static List<OEFieldDestination> getDestinationsSupportedBySymbol(SymbolData symbolData) {
        final OEDestinations oeDestinations = OEServerConnection.getDestinations();
        // The result is copied into an ImmutableList and is empty when no destination passes the
        // filter; getDestinationsByExchange checks for that empty case.
        return oeDestinations
                .findFieldsList(142).stream()
                .map(f -> f instanceof OEFieldDestination ? (OEFieldDestination) f : null)
                .filter(Objects::nonNull)
                .filter(new DestinationAllows(symbolData))
                .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
    }

    /**
     * Tests whether a destination supports the symbol's instrument type.
     */
    private static class DestinationAllows implements Predicate<OEFieldDestination> {
        final SymbolData symbolData;

        DestinationAllows(SymbolData symbolData) {
            this.symbolData = symbolData;
        }

        @Override
        public boolean test(OEFieldDestination destination) {
            // The first true flag decides which single capability bit is tested, so a symbol with
            // several flags set is judged only by the earliest. Future spreads and multi-leg
            // futures test the same allows3 bit. A symbol matching no flag and not listed falls
            // through to allows(4).
            if (symbolData.isOption()) {
                return destination.allows2(268435456);
            } else {
                if (symbolData.isInterCommoditySpread()) {
                    return destination.allows3(65536);
                } else if (symbolData.isFutureOptionSpread()) {
                    return destination.allows3(131072);
                } else if (symbolData.isFutureSpread()) {
                    return destination.allows3(1024);
                } else if (symbolData.isFutureMultiLeg()) {
                    return destination.allows3(1024);
                } else if (symbolData.isFuture()) {
                    return destination.allows2(1073741824);
                } else if (symbolData.isListed()) {
                    return destination.allows(2);
                } else {
                    return destination.allows(4);
                }
            }
        }
    }

    public static int securityTypeOf(OrderMessage orderMessage) {
        // Starts at 3 when none of the flags is set. The checks run option, then future option,
        // then future, so the first true flag wins. For example, an order reporting both
        // isFutureOption and isFuture returns 4.
        int securityType = 3;
        if (orderMessage.isOption()) {
            securityType = 2;
        } else if (orderMessage.isFutureOption()) {
            securityType = 4;
        } else if (orderMessage.isFuture()) {
            securityType = 1;
        }
        return securityType;
    }

    /**
     * Get a list of Broker specific strategies for the given destination/symbol- for
     * showing up in the broker strategy columns of the orders and executions tables.
     * Includes strategies from SM data at local pos level and from AlgoStrategyList.
     */
    public static List<String> getBrokerStrategys(String destinationName, SymbolData symbolData) {
        // get algo destination for local pos strategies
        AlgoDestination algoDestination =
            AlgoStrategyUtil.getAlgoDestination(destinationName, symbolData, false);
        // Custom destinations take their strategies from the SM data rather than from the normal
        // strategy list.
        if (algoDestination != null && algoDestination.isCustomDestination()) {
            // get list for local pos strategies
            AlgoStrategyList strategyList =
                AlgoStrategyUtil.getStrategyList(destinationName, symbolData, true, false);
            if (strategyList == null) {
                return ImmutableList.of();
            }
            // The fetched list is emptied, so the returned names come only from what is added
            // afterwards.
            strategyList.clear();

            // add SM data strategy
            String strategy = Strings.nullToEmpty(algoDestination.getCustomDestination().getStrategy()).trim();
            if (!strategy.isEmpty()) {
                strategyList.addAlgoStrategyIfMissing(strategy);
            }

            // The display names are copied, so later changes to strategyList do not reach the
            // caller.
            return ImmutableList.copyOf(strategyList.getDisplayNameList());
        } else {
            // get normal strategy list for destination/symbol
            AlgoStrategyList list = AlgoStrategyUtil.getStrategyList(destinationName,
                                                                     symbolData,
                                                                     true,
                                                                     true);
            // A missing strategy list yields an empty list rather than null.
            if (list != null) {
                return ImmutableList.copyOf(list.getDisplayNameList());
            } else {
                return ImmutableList.of();
            }
        }
    }

    public static List<OEFieldDestination> getDestinations() {
        OEDestinations oeDestinations = OEServerConnection.getDestinations();
        // A null destination set gives an empty list instead of failing in the stream.
        if (oeDestinations == null) {
            return ImmutableList.of();
        }
        // Unlike the other lookups, this uses getAllFields with no instrument or exchange
        // filtering and sorts the destinations by their natural order.
        return Streams
                .stream(oeDestinations.getAllFields())
                .map(f -> f instanceof OEFieldDestination ? (OEFieldDestination) f : null)
                .filter(Objects::nonNull)
                .sorted()
                .collect(ImmutableList.toImmutableList());
    }

}
