package com.rentazo.fa.data.tm.service;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.fa.data.tm.query.QueryId;
import com.rentazo.fa.data.tm.service.position.PositionServiceListener;

import java.util.Collection;
import java.util.Optional;

/**
 * Issues the trade manager's queries of the position service (1003) and hands the positions it
 * sends to the listeners of the queries. The client query ids lie in a block of their own, so
 * the packet parser can tell the trade manager's position messages from the others.
 */
public class PositionService extends AbstractService<PositionServiceListener, QueryId> {

    /** The client query ids of position queries: 0x7C7C0000 through 0x7C7CFFFF. */
    public static final int POSITION_ID_START = 0x7C7C0000;
    public static final int POSITION_ID_END = 0x7C7CFFFF;
    /** The client query ids of the order log requests of the trade manager. */
    public static final int ORDER_LOG_ID_START = 0x7D7D0000;

    private static final int SERVICE_ID = 1003;

    private static final int POS_CLEAR_POSITION = 24576;
    private static final int POS_HISTORY = 24589;
    private static final int POS_CLEAR_QUERY = 24605;
    private static final int POS_QUERY_ACK = 24606;
    private static final int POS_QUERY_KEY = 24607;
    private static final int POS_QUERY_COMPLETE = 24613;
    private static final int POS_CLEAR_QUERY_ACK = 24623;
    private static final int POS_CLEAR_HISTORY = 24624;
    private static final int POS_CLIENT_REQUERY = 24630;
    private static final int POS_QUERY_START = 24631;
    private static final int POS_QUERY_CHECK = 24632;
    private static final int POS_QUERY_CHECK_KEY = 24633;
    private static final int POS_PL = 24635;
    private static final int POS_CLEAR_QUERY_NO_RESPONSE = 24636;

    PositionService() {
        super(SERVICE_ID);
        this.idCurrent = POSITION_ID_START;
    }

    @Override
    Integer nextClientQueryId() {
        if (idCurrent > POSITION_ID_END) {
            idCurrent = POSITION_ID_START;
        }
        return idCurrent++;
    }

    @Override
    public String getServiceEventKey() {
        return "OMSPositionMessageReceivedEvent";
    }

    @Override
    Optional<QueryId> createQueryId(OrderMessage orderMessage) {
        // The type field echoes the client query id; the server names the query by its key.
        OEField clientQueryIdField = orderMessage.getType();
        OEFieldLong serverQueryIdField = orderMessage.getLong(POS_QUERY_KEY);
        if (clientQueryIdField == null || serverQueryIdField == null) {
            return Optional.empty();
        }
        return Optional.of(new QueryId(clientQueryIdField.getDataAsInt(), serverQueryIdField.getInteger()));
    }

    @Override
    OrderMessage createQueryClearMessage(QueryId queryId) {
        return ImmutableOrderMessage.builder()
                .setType(POS_CLEAR_QUERY, queryId.clientQueryId)
                .setInteger(POS_QUERY_KEY, queryId.serverQueryId)
                .build();
    }

    @Override
    Collection<OrderMessage> getQueryCheckMessages() {
        final OrderMessageBuilder builder = ImmutableOrderMessage.builder().setType(POS_QUERY_CHECK);
        boolean hasQuery = false;
        for (QueryId queryId : queryIDs.values()) {
            if (queryId.serverQueryId > 0) {
                builder.addField(new OEFieldLong(POS_QUERY_CHECK_KEY, queryId.serverQueryId));
                hasQuery = true;
            }
        }
        return hasQuery ? ImmutableList.of(builder.build()) : ImmutableList.of();
    }

    @Override
    void processMessage(OrderMessage message) {
        if (!isSupportedOrderMessage(message)) {
            return;
        }
        switch (message.getID()) {
            case POS_QUERY_START:
                fireQueryStart(message);
                break;
            case POS_QUERY_ACK:
                fireQueryId(message);
                break;
            case POS_QUERY_COMPLETE:
                fireQueryComplete(message);
                break;
            case POS_PL:
                fireToListener(message, PositionServiceListener::positionPL);
                break;
            case POS_HISTORY:
                fireToListener(message, PositionServiceListener::positionHistory);
                break;
            case POS_CLEAR_POSITION:
                fireToListener(message, PositionServiceListener::positionRemove);
                break;
            case POS_CLEAR_HISTORY:
                fireToListener(message, PositionServiceListener::positionBust);
                break;
            case POS_CLIENT_REQUERY:
                fireReQuery(message);
                break;
            case POS_QUERY_CHECK:
                handleQueryCheckResponse(message);
                break;
            case POS_CLEAR_QUERY_ACK:
            case POS_CLEAR_QUERY_NO_RESPONSE:
                debug.info("QUERY_CLEAR acknowledged -- " + message.toString(1));
                break;
            default:
                break;
        }
        super.processMessage(message);
    }

    private void fireQueryStart(OrderMessage message) {
        Optional<QueryId> queryIdOptional = updateQueryIDs(message);
        if (!queryIdOptional.isPresent()) {
            return;
        }
        QueryId queryId = queryIdOptional.get();
        PositionServiceListener listener = getListenerByClientId(queryId.clientQueryId);
        if (listener != null) {
            listener.positionQueryId(queryId);
            listener.positionQueryStarted();
        }
        broadcastListeners.forEach(PositionServiceListener::positionQueryStarted);
    }

    private void fireQueryId(OrderMessage message) {
        updateQueryIDs(message).ifPresent(queryId -> {
            PositionServiceListener listener = getListenerByClientId(queryId.clientQueryId);
            if (listener != null) {
                listener.positionQueryId(queryId);
            }
        });
    }

    private void fireQueryComplete(OrderMessage message) {
        OEField clientQueryIdField = message.getType();
        if (clientQueryIdField == null) {
            return;
        }
        int clientQueryId = clientQueryIdField.getDataAsInt();
        PositionServiceListener listener = getListenerByClientId(clientQueryId);
        if (listener != null) {
            listener.positionQueryFinished();
        } else {
            transientClientQueryIDs.remove(clientQueryId);
        }
        broadcastListeners.forEach(PositionServiceListener::positionQueryFinished);
    }

    /**
     * The listener of the query the message answers gets it; every broadcast listener gets it as a
     * broadcast.
     */
    private void fireToListener(OrderMessage message, java.util.function.BiConsumer<PositionServiceListener, OrderMessage> call) {
        OEField typeField = message.getType();
        if (typeField != null) {
            PositionServiceListener listener = getListenerByClientId(typeField.getDataAsInt());
            if (listener != null) {
                call.accept(listener, message);
            }
        }
        for (PositionServiceListener broadcastListener : broadcastListeners) {
            broadcastListener.positionBroadcast(message);
        }
    }

    /**
     * A reply while the service is down marks it up again and refreshes every query.
     */
    private void handleQueryCheckResponse(OrderMessage message) {
        replyQueryCheckResponded();
        if (!isServiceAvailable()) {
            setServiceAvailable(true, message.toString(1));
            refreshAllQueries();
        }
    }

    @Override
    boolean isSupportedOrderMessage(OrderMessage orderMessage) {
        OEField typeField = orderMessage.getType();
        if (typeField != null && (isTradeManagerPositionType(typeField) || isTradeManagerOrderLogType(typeField))) {
            return true;
        }
        return super.isSupportedOrderMessage(orderMessage);
    }

    /**
     * @param typeField the first field of a position message
     * @return true if the field holds the client query id of a position query of the trade manager
     */
    public static boolean isTradeManagerPositionType(OEField typeField) {
        return (typeField.getDataAsInt() & 0xFFFF0000) == POSITION_ID_START;
    }

    /**
     * @param typeField the first field of a position message
     * @return true if the field holds the client id of an order log request of the trade manager
     */
    public static boolean isTradeManagerOrderLogType(OEField typeField) {
        return (typeField.getDataAsInt() & 0xFFFF0000) == ORDER_LOG_ID_START;
    }
}
