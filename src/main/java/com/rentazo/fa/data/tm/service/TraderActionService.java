/*
 * Runs the trade manager's side of the trader action service on top of the shared service base.
 * Client query ids come from a 65536-value block of their own, which lets isSupportedOrderMessage
 * claim replies by their type field. processMessage routes each claimed reply by message id to the
 * listener owning the query, then to every broadcast listener, and then hands it to the base.
 * Query check messages list the server ids of open queries, and the reply both refreshes queries
 * reported bad and restores availability.
 */
package com.rentazo.fa.data.tm.service;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.fa.data.tm.query.QueryId;
import com.rentazo.fa.data.tm.service.traderaction.TraderActionServiceListener;

import java.util.Collection;
import java.util.Optional;

/**
 * Issues the trade manager's queries of the trader action service (1042) and hands the trader
 * actions it sends to the listeners of the queries.
 */
public class TraderActionService extends AbstractService<TraderActionServiceListener, QueryId> {

    /** The client query ids of trader action queries: 0x7E7E0000 through 0x7E7EFFFF. */
    public static final int TRADER_ACTION_ID_START = 0x7E7E0000;
    public static final int TRADER_ACTION_ID_END = 0x7E7EFFFF;

    private static final int SERVICE_ID = 1042;

    private static final int TRADER_ACTION = 38146;
    private static final int TRADER_ACTION_REMOVE = 38147;
    private static final int TRADER_ACTION_START = 38148;
    private static final int TRADER_ACTION_STOP = 38149;
    private static final int TRADER_ACTION_QUERY_ID = 38150;
    private static final int TRADER_ACTION_QUERY_CHECK = 38155;
    private static final int TRADER_ACTION_QUERY_BAD = 38156;
    private static final int TRADER_ACTION_QUERY_CLEAR = 38158;

    TraderActionService() {
        super(SERVICE_ID);
        // Seeds the counter so the first id handed out is TRADER_ACTION_ID_START.
        this.idCurrent = TRADER_ACTION_ID_START;
    }

    @Override
    Integer nextClientQueryId() {
        // Wraps once the block is used up: after 0x7E7EFFFF is returned the counter holds
        // 0x7E7F0000, past the end, so the next call resets it and returns 0x7E7E0000.
        if (idCurrent > TRADER_ACTION_ID_END) {
            idCurrent = TRADER_ACTION_ID_START;
        }
        return idCurrent++;
    }

    @Override
    public String getServiceEventKey() {
        return "OEMessageReceivedEvent";
    }

    @Override
    Optional<QueryId> createQueryId(OrderMessage orderMessage) {
        // The type field carries the client query id and the query id field the server's; a
        // message lacking either yields no QueryId.
        OEField clientQueryIdField = orderMessage.getType();
        OEFieldLong serverQueryIdField = orderMessage.getLong(TRADER_ACTION_QUERY_ID);
        if (clientQueryIdField == null || serverQueryIdField == null) {
            return Optional.empty();
        }
        return Optional.of(new QueryId(clientQueryIdField.getDataAsInt(), serverQueryIdField.getInteger()));
    }

    @Override
    OrderMessage createQueryClearMessage(QueryId queryId) {
        // The client id goes in the type field and the server id in the query id field, the same
        // places createQueryId reads them from.
        return ImmutableOrderMessage.builder()
                .setType(TRADER_ACTION_QUERY_CLEAR, queryId.clientQueryId)
                .setInteger(TRADER_ACTION_QUERY_ID, queryId.serverQueryId)
                .build();
    }

    @Override
    Collection<OrderMessage> getQueryCheckMessages() {
        final OrderMessageBuilder builder = ImmutableOrderMessage.builder().setType(TRADER_ACTION_QUERY_CHECK);
        boolean hasQuery = false;
        for (QueryId queryId : queryIDs.values()) {
            // Queries with a server id of zero or less are left out. For server ids 5, 0 and 9,
            // the one message holds fields 5 and 9, and with none above zero no message is
            // returned.
            if (queryId.serverQueryId > 0) {
                builder.addField(new OEFieldLong(TRADER_ACTION_QUERY_ID, queryId.serverQueryId));
                hasQuery = true;
            }
        }
        return hasQuery ? ImmutableList.of(builder.build()) : ImmutableList.of();
    }

    @Override
    void processMessage(OrderMessage message) {
        // Messages outside this service return here and never reach the base; supported ones whose
        // id matches no case below still do.
        if (!isSupportedOrderMessage(message)) {
            return;
        }
        switch (message.getID()) {
            case TRADER_ACTION_START:
                fireQueryStart(message);
                break;
            case TRADER_ACTION_STOP:
                fireQueryStop(message);
                break;
            case TRADER_ACTION:
                fireInfo(message);
                break;
            case TRADER_ACTION_REMOVE:
                fireRemove(message);
                break;
            case TRADER_ACTION_QUERY_CHECK:
                handleQueryCheckResponse(message);
                break;
            default:
                break;
        }
        super.processMessage(message);
    }

    private void fireQueryStart(OrderMessage message) {
        // With no query id from the message, neither the owning listener nor the broadcast
        // listeners hear of the start.
        Optional<QueryId> queryIdOptional = updateQueryIDs(message);
        if (!queryIdOptional.isPresent()) {
            return;
        }
        TraderActionServiceListener listener = getListenerByClientId(queryIdOptional.get().clientQueryId);
        if (listener != null) {
            listener.traderActionQueryStart();
        }
        broadcastListeners.forEach(TraderActionServiceListener::traderActionQueryStart);
    }

    private void fireQueryStop(OrderMessage message) {
        OEField clientQueryIdField = message.getType();
        // Without a type field the client id is unknown, so no one is told, broadcast listeners
        // included.
        if (clientQueryIdField == null) {
            return;
        }
        int clientQueryId = clientQueryIdField.getDataAsInt();
        TraderActionServiceListener listener = getListenerByClientId(clientQueryId);
        if (listener != null) {
            listener.traderActionQueryStop();
        } else {
            transientClientQueryIDs.remove(clientQueryId);
        }
        broadcastListeners.forEach(TraderActionServiceListener::traderActionQueryStop);
    }

    private void fireInfo(OrderMessage message) {
        // Unlike start and stop, the owning listener is found from the whole message rather than
        // from its type field.
        TraderActionServiceListener listener = getListenerByOrderMessage(message);
        if (listener != null) {
            listener.traderActionInfo(message);
        }
        broadcastListeners.forEach(l -> l.traderActionInfo(message));
    }

    private void fireRemove(OrderMessage message) {
        TraderActionServiceListener listener = getListenerByOrderMessage(message);
        if (listener != null) {
            listener.traderActionRemove(message);
        }
        broadcastListeners.forEach(l -> l.traderActionRemove(message));
    }

    /**
     * Each query the server reports bad is sent again by its listener; a reply while the service is
     * down marks it up again and refreshes every query.
     */
    private void handleQueryCheckResponse(OrderMessage message) {
        replyQueryCheckResponded();
        // Each bad server id is matched against every held query. Each matching query that has a
        // listener gets refreshQuery, and queries without one are skipped.
        message.streamOfLong(TRADER_ACTION_QUERY_BAD)
                .map(OEFieldLong::getInteger)
                .forEach(bad -> queryIDs.values().stream()
                        .filter(QueryId.isServerIdMatch(bad))
                        .map(q -> getListenerByClientId(q.clientQueryId))
                        .filter(l -> l != null)
                        .forEach(TraderActionServiceListener::refreshQuery));
        // Only a reply arriving while the service is marked down restores it and refreshes all
        // queries; a reply while it is up does nothing beyond the steps above.
        if (!isServiceAvailable()) {
            setServiceAvailable(true, message.toString(1));
            refreshAllQueries();
        }
    }

    @Override
    boolean isSupportedOrderMessage(OrderMessage orderMessage) {
        OEField typeField = orderMessage.getType();
        // The mask keeps the upper 16 bits: type 0x7E7E0012 gives 0x7E7E0000 and is claimed, while
        // a position id such as 0x7C7C0001 is left to the base.
        if (typeField != null && (typeField.getDataAsInt() & 0xFFFF0000) == TRADER_ACTION_ID_START) {
            return true;
        }
        return super.isSupportedOrderMessage(orderMessage);
    }
}
