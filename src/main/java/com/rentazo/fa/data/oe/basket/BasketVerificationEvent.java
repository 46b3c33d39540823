package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.event.oe.basket.BlackBoxEvent;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * Raised before a basket is sent when a limit check finds problem rows, or when the user must
 * confirm the send with a password (no rows).
 */
public class BasketVerificationEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    protected final List<? extends BasketErrorRow> errorRows;
    protected final BlackBoxEvent.Type eventType;

    public BasketVerificationEvent(BasketEntryList source, BlackBoxEvent.Type eventType) {
        this(source, null, eventType);
    }

    public BasketVerificationEvent(BasketEntryList source, List<? extends BasketErrorRow> errorRows, BlackBoxEvent.Type eventType) {
        super(source);
        this.errorRows = errorRows;
        this.eventType = eventType;
    }

    public BasketEntryList getBasketEntryList() {
        return (BasketEntryList) getSource();
    }

    public BlackBoxEvent.Type getEventType() {
        return eventType;
    }

    public List<? extends BasketErrorRow> getErrorRows() {
        return errorRows;
    }

    /**
     * The currency limit rows among the error rows; empty when there are none.
     */
    public List<BasketCurrencyLimitErrorRow> getInvalidCurrencyBasketEntries() {
        List<BasketCurrencyLimitErrorRow> rows = new ArrayList<BasketCurrencyLimitErrorRow>();
        if (errorRows != null) {
            for (BasketErrorRow row : errorRows) {
                if (row instanceof BasketCurrencyLimitErrorRow) {
                    rows.add((BasketCurrencyLimitErrorRow) row);
                }
            }
        }
        return rows;
    }
}
