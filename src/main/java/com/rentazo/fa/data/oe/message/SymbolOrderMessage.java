/*
 * Pairs an order message with symbol data. Order-message calls are forwarded to the wrapped
 * message through ForwardingOrderMessage, and getSymbolData supplies the symbol side for
 * ForwardingSymbolData. Both parts must be non-null at construction and are fixed afterwards.
 */
package com.rentazo.fa.data.oe.message;

import com.rentazo.fa.data.ForwardingSymbolData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;

import java.util.Objects;

public class SymbolOrderMessage extends ForwardingOrderMessage implements ForwardingSymbolData {

    final SymbolData symbolData;
    final OrderMessage orderMessage;

    public SymbolOrderMessage(SymbolData symbolData, OrderMessage orderMessage) {
        this.symbolData = Objects.requireNonNull(symbolData);
        this.orderMessage = Objects.requireNonNull(orderMessage);
    }

    @Override
    public OrderMessage delegate() {
        return orderMessage;
    }

    @Override
    public SymbolData getSymbolData() {
        return symbolData;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        // With result starting at 0, this yields 31 * orderMessage.hashCode() +
        // symbolData.hashCode().
        result = prime * result + orderMessage.hashCode();
        result = prime * result + symbolData.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // super.equals first asks the wrapped message's equals. Class and both fields are compared
        // only if that accepts obj.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SymbolOrderMessage other = (SymbolOrderMessage) obj;
        return Objects.equals(orderMessage, other.orderMessage) && Objects.equals(symbolData, other.symbolData);
    }

}
