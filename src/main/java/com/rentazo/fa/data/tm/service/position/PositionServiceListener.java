package com.rentazo.fa.data.tm.service.position;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.query.QueryId;
import com.rentazo.fa.data.tm.service.ServiceListener;

/**
 * Listens to the results of a query of the position service.
 */
public interface PositionServiceListener extends ServiceListener {

    /** The query has started; the positions it finds follow. */
    void positionQueryStarted();

    /** Every position the query found has been sent. */
    void positionQueryFinished();

    /** The ids the server gave the query. */
    void positionQueryId(QueryId queryId);

    /** A position message sent to every listener, whatever its query. */
    void positionBroadcast(OrderMessage message);

    /** A trade of the position history. */
    void positionHistory(OrderMessage message);

    /** The profit and loss of a position. */
    void positionPL(OrderMessage message);

    /** A position was cleared. */
    void positionRemove(OrderMessage message);

    /** A trade of the history was busted. */
    void positionBust(OrderMessage message);
}
