package com.rentazo.fa.data.tm.debug;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

/**
 * An order message for a debug view, with the data of its symbol when known, and its fields
 * formatted one per line ({@link FormattedFields}).
 */
public final class DebugOrderMessage {

    private static final Splitter FILTER_SPLITTER = Splitter.on('|').trimResults().omitEmptyStrings();

    private final OrderMessage orderMessage;
    private final Optional<SymbolData> symbolData;
    private final List<String> lines;

    public DebugOrderMessage(OrderMessage orderMessage) {
        this(orderMessage, null);
    }

    private DebugOrderMessage(OrderMessage orderMessage, SymbolData symbolData) {
        this.orderMessage = Objects.requireNonNull(orderMessage);
        this.symbolData = Optional.ofNullable(symbolData);
        this.lines = FormattedFields.fromOrderMessage(orderMessage);
    }

    /**
     * @param symbolData the data of the message's symbol, or null
     */
    public static DebugOrderMessage create(OrderMessage orderMessage, SymbolData symbolData) {
        return new DebugOrderMessage(orderMessage, symbolData);
    }

    public OrderMessage getOrderMessage() {
        return orderMessage;
    }

    public Optional<SymbolData> getSymbolData() {
        return symbolData;
    }

    /**
     * @param filter "|" separated words, for instance "price|qty"; null or empty for every line
     * @return the lines of the fields that contain one of the words, ignoring case
     */
    public List<String> filterOn(String filter) {
        List<String> words = FILTER_SPLITTER.splitToList(Strings.nullToEmpty(filter).toUpperCase(Locale.ROOT));
        if (words.isEmpty()) {
            return lines;
        }
        return lines.stream()
                .filter(line -> {
                    String upperLine = line.toUpperCase(Locale.ROOT);
                    return words.stream().anyMatch(upperLine::contains);
                })
                .collect(ImmutableList.toImmutableList());
    }

    @Override
    public String toString() {
        return String.join(System.lineSeparator(), lines);
    }
}
