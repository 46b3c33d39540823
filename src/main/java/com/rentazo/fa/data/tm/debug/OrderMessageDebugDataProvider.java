/*
 * Snapshots the targets, orders and synthetic orders of a Composite into debug records at
 * construction, then serves them as message streams per domain and as a text dump. The constructor
 * must build the three lists before calling `getFilteredText`, because that method reads them. The
 * unfiltered dump is cached in `allText` and reused by `getText` and `toString`. Filtered text is
 * rebuilt on every call to `getText` that passes a non-empty filter.
 */
package com.rentazo.fa.data.tm.debug;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Streams;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.composite.Composite;

import java.util.Optional;
import java.util.stream.Stream;

public class OrderMessageDebugDataProvider implements DebugDataProvider {
    /**
     * Written after every entry in the dump so that consecutive messages are visibly separated.
     */
    public static final String NEW_MESSAGE = "\nxxxxxxxxxxxxxxxxx\n";
    public static final String NEW_LINE = System.lineSeparator();
    public static final Joiner NEW_LINE_JOINER = Joiner.on(NEW_LINE);
    public final Composite dataProvider;
    final ImmutableList<DebugOrderMessage> targetDebugMessages;
    final ImmutableList<DebugOrderMessage> orderDebugMessages;
    final ImmutableList<DebugOrderMessage> syntheticDebugMessages;
    final String allText;

    public OrderMessageDebugDataProvider(Composite dataProvider) {
        this.dataProvider = dataProvider;

        this.targetDebugMessages = createTargetDebugMessages();
        this.orderDebugMessages = createPendingDebugMessages();
        this.syntheticDebugMessages = createSyntheticDebugMessages();
        // This runs last because `getFilteredText` reads all three lists; the cached result is
        // what `getText` returns when no filter is given.
        this.allText = getFilteredText("");
    }

    @Override
    public Stream<OrderMessage> getMessages(ProviderDomain domain) {
        Iterable<DebugOrderMessage> debugMessages;
        // Any domain other than ORDER and SYNTHETIC falls through to the target list.
        switch (domain) {
            case ORDER:
                debugMessages = orderDebugMessages;
                break;
            case SYNTHETIC:
                debugMessages = syntheticDebugMessages;
                break;
            default:
                debugMessages = targetDebugMessages;
                break;
        }

        // Each call streams the same immutable list built in the constructor, so later changes to
        // the Composite are not seen here.
        return Streams.stream(debugMessages).map(d -> d.getOrderMessage());
    }

    /**
     * Produces one record per target, in the Composite's iteration order, pairing its message with
     * its symbol data; the order and synthetic builders below follow the same pattern.
     */
    private ImmutableList<DebugOrderMessage> createTargetDebugMessages() {
        ImmutableList.Builder<DebugOrderMessage> builder = ImmutableList.builder();

        Iterable<TargetCalculatorProvider> targets = dataProvider.getTargets();
        for (TargetCalculatorProvider target : targets) {
            OrderMessage orderMessage = target.getOrderMessage();
            SymbolData symbolData = target.getSymbolData();
            builder.add(DebugOrderMessage.create(orderMessage, symbolData));
        }

        return builder.build();
    }

    /**
     * Feeds the ORDER domain and the <ORDERS> section of the dump.
     */
    private ImmutableList<DebugOrderMessage> createPendingDebugMessages() {
        ImmutableList.Builder<DebugOrderMessage> builder = ImmutableList.builder();

        Iterable<OrderCalculatorProvider> orderCalculatorProviders = dataProvider.getOrders();
        for (OrderCalculatorProvider orderCalculatorProvider : orderCalculatorProviders) {
            OrderMessage orderMessage = orderCalculatorProvider.getOrderMessage();
            SymbolData symbolData = orderCalculatorProvider.getSymbolData();
            builder.add(DebugOrderMessage.create(orderMessage, symbolData));
        }

        return builder.build();
    }

    /**
     * Feeds the SYNTHETIC domain and the <SYNTHETIC> section, drawn from `getSynthetics` rather
     * than `getOrders`.
     */
    private ImmutableList<DebugOrderMessage> createSyntheticDebugMessages() {
        ImmutableList.Builder<DebugOrderMessage> builder = ImmutableList.builder();

        Iterable<OrderCalculatorProvider> synthetics = dataProvider.getSynthetics();
        for (OrderCalculatorProvider synthetic : synthetics) {
            OrderMessage orderMessage = synthetic.getOrderMessage();
            SymbolData symbolData = synthetic.getSymbolData();
            builder.add(DebugOrderMessage.create(orderMessage, symbolData));
        }

        return builder.build();
    }

    /**
     * Writes each non-empty list as a tagged section such as <TARGETS>...</TARGETS>. Each entry is
     * "0x" and the message's identity hash in hex, a comma, the optional symbol line, the filtered
     * lines joined by the platform line separator, and then NEW_MESSAGE. Empty lists produce no
     * section, so if all three are empty the result is an empty string.
     */
    private String getFilteredText(String filter) {
        StringBuilder builder = new StringBuilder();

        if (!Iterables.isEmpty(targetDebugMessages)) {
            builder.append("<TARGETS>").append('\n');
            for (DebugOrderMessage debugMessage : targetDebugMessages) {
                // The identity hash tags the message object so the same object can be spotted
                // across sections, though distinct objects may share a value.
                builder.append("0x").append(Integer.toHexString(System.identityHashCode(debugMessage.getOrderMessage())));
                builder.append(",");
                builder.append(symbolDataDebug(debugMessage.getSymbolData()));
                builder.append(NEW_LINE_JOINER.join(debugMessage.filterOn(filter)));
                builder.append(NEW_MESSAGE);
            }
            builder.append("</TARGETS>").append('\n');
        }

        if (!Iterables.isEmpty(orderDebugMessages)) {
            builder.append("<ORDERS>").append('\n');
            for (DebugOrderMessage debugMessage : orderDebugMessages) {
                builder.append("0x").append(Integer.toHexString(System.identityHashCode(debugMessage.getOrderMessage())));
                builder.append(",");
                builder.append(symbolDataDebug(debugMessage.getSymbolData()));
                builder.append(NEW_LINE_JOINER.join(debugMessage.filterOn(filter)));
                builder.append(NEW_MESSAGE);
            }
            builder.append("</ORDERS>").append('\n');
        }

        if (!Iterables.isEmpty(syntheticDebugMessages)) {
            builder.append("<SYNTHETIC>").append('\n');
            for (DebugOrderMessage debugMessage : syntheticDebugMessages) {
                builder.append("0x").append(Integer.toHexString(System.identityHashCode(debugMessage.getOrderMessage())));
                builder.append(",");
                builder.append(symbolDataDebug(debugMessage.getSymbolData()));
                builder.append(NEW_LINE_JOINER.join(debugMessage.filterOn(filter)));
                builder.append(NEW_MESSAGE);
            }
            builder.append("</SYNTHETIC>").append('\n');
        }

        return builder.toString();
    }

    /**
     * With no symbol data the entry runs straight from the comma into the message lines. Otherwise
     * a line like SymbolData{display=..., symbology=...} is added, ended by a line separator.
     */
    private String symbolDataDebug(Optional<SymbolData> symbolDataOptional) {
        if (!symbolDataOptional.isPresent()) {
            return "";
        }
        SymbolData symbolData = symbolDataOptional.get();
        StringBuilder builder = new StringBuilder();
        String symbolInfo = MoreObjects.toStringHelper(SymbolData.class)
                .add("display", symbolData.getDisplaySymbolString())
                .add("symbology", symbolData.getSymbologyInfo().getSubscribedString())
                .toString();
        builder.append(symbolInfo);
        builder.append(System.lineSeparator());
        return builder.toString();
    }

    @Override
    public String getText(String filter) {
        // Null and empty filters both return the cached dump without rebuilding it.
        if (filter == null || filter.isEmpty()) {
            return this.allText;
        }
        return getFilteredText(filter);
    }

    @Override
    public String getFileName() {
        return "aggregate_messages.txt";
    }

    @Override
    public String toString() {
        return allText;
    }

}
