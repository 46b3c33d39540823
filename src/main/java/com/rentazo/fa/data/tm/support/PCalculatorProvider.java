package com.rentazo.fa.data.tm.support;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * A calculator provider for one order message of a support view, outside any composite. Without
 * the symbol's data the calculators see an empty symbol. Two providers are equal when they stand
 * for the same order (or target, or position), so a provider made from an update finds the row of
 * the message it replaces; they sort by the same order id.
 */
public class PCalculatorProvider implements CalculatorProvider, Comparable<PCalculatorProvider> {

    private static final Comparator<String> ORDER_ID_ORDER = Comparator.nullsFirst(Comparator.naturalOrder());

    private final OrderMessage orderMessage;
    private final SymbolData symbolData;
    private final String orderId;

    public PCalculatorProvider(OrderMessage orderMessage) {
        this(orderMessage, null);
    }

    /**
     * @param symbolData the data of the message's symbol, or null if it is not at hand
     */
    public PCalculatorProvider(OrderMessage orderMessage, SymbolData symbolData) {
        this.orderMessage = Objects.requireNonNull(orderMessage);
        this.symbolData = symbolData == null ? SymbolGroup.EMPTY_SYMBOL : symbolData;
        this.orderId = OrderMessages.getOrderId(orderMessage);
    }

    @Override
    public OrderMessage getOrderMessage() {
        return orderMessage;
    }

    @Override
    public SymbolData getSymbolData() {
        return symbolData;
    }

    /**
     * @return no keys: the provider belongs to no symbol group
     */
    @Override
    public List<CompleteSymbolKey> getSymbolKeys(AbstractCalculatorProvider.SymbolDomain symbolDomain) {
        return ImmutableList.of();
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * @return a provider for the same order with a new message, keeping this one's symbol data
     */
    public PCalculatorProvider withOrderMessage(OrderMessage newOrderMessage) {
        return new PCalculatorProvider(newOrderMessage, symbolData);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(orderId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PCalculatorProvider)) {
            return false;
        }
        PCalculatorProvider other = (PCalculatorProvider) obj;
        return Objects.equals(orderId, other.orderId);
    }

    @Override
    public int compareTo(PCalculatorProvider other) {
        return ORDER_ID_ORDER.compare(orderId, other.orderId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("orderId", orderId)
                .add("symbol", orderMessage.getSymbol())
                .toString();
    }
}
