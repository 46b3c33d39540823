package com.rentazo.fa.data.oe.basket;

import java.util.EventObject;
import java.util.List;

/**
 * Raised before a basket is sent when it holds short sales of hard to borrow symbols. The HTB
 * list needs locates; the remove list holds entries that may not be shorted at all; the ETB list
 * holds easy to borrow shorts with their current locates. Any list may be null.
 */
public class BasketHTBEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    protected final List<BasketHTBRow> htbList;
    protected final List<BasketEntry> removeList;
    protected final List<BasketHTBRow> etbList;

    public BasketHTBEvent(BasketEntryList source, List<BasketHTBRow> htbList, List<BasketEntry> removeList, List<BasketHTBRow> etbList) {
        super(source);
        this.htbList = htbList;
        this.removeList = removeList;
        this.etbList = etbList;
    }

    public BasketEntryList getBasketEntryList() {
        return (BasketEntryList) getSource();
    }

    public List<BasketHTBRow> getHTBList() {
        return htbList;
    }

    public List<BasketEntry> getRemoveList() {
        return removeList;
    }

    public List<BasketHTBRow> getETBList() {
        return etbList;
    }
}
