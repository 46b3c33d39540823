package com.rentazo.fa.data.oe.basket;

import java.util.EventObject;
import java.util.List;

/**
 * Raised before a basket is sent when some of its symbols are restricted.
 */
public class BasketRestrictedOrderEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    protected final List<BasketRestrictedRow> list;

    public BasketRestrictedOrderEvent(BasketEntryList source, List<BasketRestrictedRow> list) {
        super(source);
        this.list = list;
    }

    public BasketEntryList getBasketEntryList() {
        return (BasketEntryList) getSource();
    }

    public List<BasketRestrictedRow> getList() {
        return list;
    }
}
