package com.rentazo.fa.data.tm.service.traderaction;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.service.ServiceListener;

/**
 * Listens to the results of a query of the trader action service.
 */
public interface TraderActionServiceListener extends ServiceListener {

    /** The query has started; the trader actions it finds follow. */
    void traderActionQueryStart();

    /** Every trader action the query found has been sent. */
    void traderActionQueryStop();

    /** A trader action was created or changed. */
    void traderActionInfo(OrderMessage message);

    /** A trader action was removed. */
    void traderActionRemove(OrderMessage message);
}
