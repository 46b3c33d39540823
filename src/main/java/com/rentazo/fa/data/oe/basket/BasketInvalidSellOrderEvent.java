package com.rentazo.fa.data.oe.basket;

import java.util.EventObject;
import java.util.List;

/**
 * Raised before a basket is sent when its sells exceed the positions held.
 */
public class BasketInvalidSellOrderEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    protected final List<BasketInvalidSellRow> list;

    public BasketInvalidSellOrderEvent(BasketEntryList source, List<BasketInvalidSellRow> list) {
        super(source);
        this.list = list;
    }

    public BasketEntryList getBasketEntryList() {
        return (BasketEntryList) getSource();
    }

    public List<BasketInvalidSellRow> getList() {
        return list;
    }
}
