package com.rentazo.fa.data.html;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The payload of an order message of the html message bus: the order and its symbol.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class PayloadOrder {
    private Symbol symbol;
    private Order order;

    public PayloadOrder() {
    }

    public PayloadOrder(Symbol symbol, Order order) {
        this.symbol = symbol;
        this.order = order;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public void setSymbol(Symbol symbol) {
        this.symbol = symbol;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
