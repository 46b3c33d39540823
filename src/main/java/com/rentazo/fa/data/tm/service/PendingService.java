/*
 * Routes pending-order messages from the server to listeners keyed by client query id, and builds
 * the clear and check messages the base service sends for those queries. Client query ids come
 * from a fixed range that wraps around, and a message is accepted when its type field passes the
 * pending-range test or the base class accepts it. processMessage picks a handler by message id,
 * and some handlers first enrich the message with computed fields; every supported message is then
 * passed on to the base class. Each event goes to the listener owning the query id, then to every
 * broadcast listener. Subscribing and unsubscribing also notify a child position-fields actor, but
 * only when a feature check completes true.
 */
package com.rentazo.fa.data.tm.service;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.TypedActor;
import akka.dispatch.OnComplete;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.DependentOrderManager;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.fa.data.oe.pending.PendingComputables;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.query.QueryId;
import com.rentazo.fa.data.tm.service.pending.PendingServiceListener;
import com.rentazo.fa.data.tm.service.pending.PositionOEFieldsActor;
import com.rentazo.util.StringOut;

import java.util.Collection;
import java.util.Optional;

import scala.concurrent.Future;

/**
 * This class is responsible for issuing OE pending queries and processing pending messages received from the TM
 * server. This class extends AbstractService thus providing automatic support for query resubscription upon service
 * state changes. See the base class for details.
 *
 */
public class PendingService extends AbstractService<PendingServiceListener, QueryId> {

    /**
     * Public bounds of the client query id range; end minus start is 65535, so the range holds
     * 65536 ids.
     */
    public static final int PENDING_ID_START = 2071658496;

    public static final int PENDING_ID_END = 2071724031;

    private static final int SERVICE_ID = 1021;

    /**
     * Read once when the class loads from the system property
     * "pending.order_message.debug.enabled", which defaults to false; when false, logMessage
     * returns at once.
     */
    private static final boolean IS_PENDING_ORDER_MESSAGE_DEBUG_ENABLED = Boolean.valueOf(System
            .getProperty("pending.order_message.debug.enabled", Boolean.FALSE.toString()));

    /**
     * Instance copies of PENDING_ID_START and PENDING_ID_END with the same values, used by
     * nextClientQueryId as its wrap bounds.
     */
    private final int idStart = 2071658496;

    private final int idEnd = 2071724031;

    /**
     * Child actor that receives subscribe and unsubscribe envelopes from
     * sendPositionFieldsMessage.
     */
    private final ActorRef positionOEFieldsRef;

    PendingService() {
        super(SERVICE_ID);
        // TypedActor.context() is only available inside a typed actor, so this constructor must
        // run while the typed actor is being created.
        this.positionOEFieldsRef = TypedActor.context().actorOf(Props.create(PositionOEFieldsActor.class),
                PathId.fromClass(PositionOEFieldsActor.class).toAkkaId());

        // Starting at idStart makes the first id handed out equal to PENDING_ID_START.
        this.idCurrent = idStart;
    }

    @Override
    Integer nextClientQueryId() {
        // Returns the current id and then increments it, wrapping once it passes idEnd: with
        // idCurrent at idEnd, this call returns idEnd and leaves idEnd + 1, and the next call
        // resets to idStart and returns idStart.
        if (idCurrent > idEnd) {
            idCurrent = idStart;
        }
        return idCurrent++;
    }

    @Override
    public String getServiceEventKey() {
        return "OEPendingServerMessageReceivedEvent";
    }

    @Override
    Optional<QueryId> createQueryId(OrderMessage orderMessage) {
        // The type field carries the client query id and long field 26925 carries the server query
        // id; handlers and createQueryClearMessage read and write the same two fields.
        OEField clientQueryIdField = orderMessage.getType();
        OEField serverQueryIdField = orderMessage.getLong(26925);
        if (clientQueryIdField == null || serverQueryIdField == null) {
            debug.error("Missing queryId fields. " + orderMessage.toString(2));
            return Optional.empty();
        }

        Integer clientQueryId = clientQueryIdField.getDataAsInt();
        Integer serverQueryId = serverQueryIdField.getDataAsInt();
        QueryId qid = new QueryId(clientQueryId, serverQueryId);
        return Optional.of(qid);
    }

    @Override
    public void subscribe(AbstractQueryRequest pendingRequest, PendingServiceListener listener) {
        // Registration happens in the base class before the asynchronous notice below is queued.
        super.subscribe(pendingRequest, listener);
        sendPositionFieldsMessage(PositionOEFieldsActor.PositionOEFieldEnvelope.SubscriptionState.SUBSCRIBE,
                pendingRequest, listener);
    }

    @Override
    public void unsubscribe(PendingServiceListener listener) {
        super.unsubscribe(listener);
        // No query is passed on unsubscribe, so the envelope carries a null query and only the
        // listener identifies what to drop.
        sendPositionFieldsMessage(PositionOEFieldsActor.PositionOEFieldEnvelope.SubscriptionState.UNSUBSCRIBE, null,
                listener);
    }
    private void sendPositionFieldsMessage(
            final PositionOEFieldsActor.PositionOEFieldEnvelope.SubscriptionState subscriptionState,
            final AbstractQueryRequest pendingQuery,
            final PendingServiceListener listener) {
        // Asks the system whether feature 49 is enabled; the envelope is only sent when the future
        // completes with TRUE, so a failure, a false result or a null result sends nothing.
        final Future<Boolean> isFeatureEnabledFuture = TMSystem.fireIsFeatureEnabled(49);
        // The sender is captured now, while the call runs on this actor, so the callback on the
        // dispatcher thread does not need to look it up later.
        final ActorRef sender = getSelf();
        isFeatureEnabledFuture.onComplete(new OnComplete<Boolean>() {
            @Override
            public void onComplete(final Throwable failure, final Boolean success) throws Throwable {
                if (Boolean.TRUE.equals(success)) {
                    positionOEFieldsRef.tell(new PositionOEFieldsActor.PositionOEFieldEnvelope(pendingQuery, listener,
                            subscriptionState), sender);
                }

            }
        }, TypedActor.context().dispatcher());

    }

    @Override
    void processMessage(OrderMessage message) {
        // Unsupported messages return here and never reach super.processMessage.
        if (!isSupportedOrderMessage(message)) {
            return;
        }
        int messageId = message.getID();
        switch (messageId) {
            // These ids need no pending-specific handling but still reach super.processMessage
            // below.
            case 535:
            case 776:
            case 870:
            case 20480:
                break;
            case 1843:
                logMessage("PENDING_ORDER_OSU_DELTA (calculated fields have changed):", message);
                fireOSUDeltaPending(message);
                break;
            case 26918:
                logMessage("PENDING_ORDER:", message);
                // Computed fields are added before the pending check and before the listeners run,
                // so both see the enriched message, and so does super.processMessage, since the
                // reassigned message is the one passed down.
                message = PendingComputables.addComputables(message);
                if (PendingCalculators.isPending(message)) {
                    DependentOrderManager.getOrderManager().linkOrderToGroupAndSubAction(message.toOEMessage());
                }
                fireCreateNewPending(message);
                break;
            case 26920:
                logMessage("PENDING_ORDER_QUERY_START:", message);
                fireQueryStart(message);
                break;
            case 26921:
                logMessage("PENDING_ORDER_QUERY_COMPLETE:", message);
                fireQueryComplete(message);
                break;
            case 26924:
                handleQueryCheckResponse(message);
                break;
            case 26927:
                logMessage("PENDING_ORDER_REMOVE:", message);
                fireRemovePending(message);
                break;
            case 26928:
                logMessage("PENDING_ORDER_DELTA (calculated fields have changed):", message);
                // Deltas are enriched the same way as new orders, so listeners get computed fields
                // on both.
                message = PendingComputables.addComputables(message);
                fireDeltaPending(message);
                break;
            case 26945:
                logMessage("PENDING_REQUERY:", message);
                fireReQuery(message);
                break;
            case 26946:
                handleQueryClearExchanges(message);
                break;
            default:
                // Unrecognised ids still fall through to super.processMessage. Only those in the
                // pending range are logged, as PortfolioService does for its own range.
                if (messageId >= 26918 && messageId <= 26944) {
                    debug.warn("Unknown PENDING message: " + messageId);
                }
        }
        // Reached by every supported message, including the unknown ids handled by default.
        super.processMessage(message);
    }

    private void fireQueryStart(OrderMessage message) {
        // updateQueryIDs is a base-class call; when it yields no id, neither the owning listener
        // nor the broadcast listeners are told the query started.
        Optional<QueryId> qidOptional = updateQueryIDs(message);
        if (!qidOptional.isPresent()) {
            return;
        }
        QueryId qid = qidOptional.get();
        Integer clientQueryId = qid.clientQueryId;
        Integer serverQueryId = qid.serverQueryId;

        PendingServiceListener listener = getListenerByClientId(clientQueryId);
        if (listener != null) {
            debug.info("Sending pendingQueryStarted() to " + listener.toString() + " for clientQueryId=" + clientQueryId
                    + ", serverQueryId=" + serverQueryId);
            listener.pendingQueryStarted();
        } else if (!transientClientQueryIDs.contains(clientQueryId)) {
            debug.warn("In fireQueryStart(), listener not found for clientQueryId=" + clientQueryId + ", serverQueryId="
                    + serverQueryId);
        }

        // Fire global listeners.
        for (PendingServiceListener globalListener : broadcastListeners) {
            globalListener.pendingQueryStarted();
        }
    }

    private void fireQueryComplete(OrderMessage message) {
        // Reads the ids straight from the message instead of through updateQueryIDs, so completion
        // does not change the stored query ids.
        final OEField clientQueryIdField = message.getType();
        final OEField serverQueryIdField = message.getLong(26925);

        if (clientQueryIdField == null || serverQueryIdField == null) {
            debug.error("In fireQueryComplete(), message is missing required queryId fields --> "
                    + message.toString(2));
            return;
        }

        final int clientQueryId = clientQueryIdField.getDataAsInt();
        final int serverQueryId = serverQueryIdField.getDataAsInt();

        PendingServiceListener listener = getListenerByClientId(clientQueryId);
        if (listener != null) {
            debug.info("Sending pendingQueryFinished() to listener=" + listener.toString() + " for clientQueryId="
                    + clientQueryId + ", serverQueryId=" + serverQueryId);
            listener.pendingQueryFinished();
        } else if (!transientClientQueryIDs.remove(clientQueryId)) {
            debug.warn("In fireQueryComplete(), listener not found for clientQueryId=" + clientQueryId
                    + ", serverQueryId=" + serverQueryId);
        }
        // Fire global listeners
        for (PendingServiceListener globalListener : broadcastListeners) {
            globalListener.pendingQueryFinished();
        }
    }

    @Override
    void fireReQuery(OrderMessage message) {

        OEFieldLong reasonField = message.getLong(26947);
        // A requery carrying reason 26948 is dropped here; any other reason, or no reason field,
        // goes to the base class requery.
        if (reasonField != null && reasonField.getInteger() == 26948) {
            // Ignore requeries with this reason; the base class requery is skipped.
            return;
        }

        super.fireReQuery(message);
    }

    private void fireCreateNewPending(OrderMessage message) {
        // Fire listener that created the order, i.e. is subscribed to queryId
        PendingServiceListener listener = getListenerByOrderMessage(message);
        if (listener != null) {
            listener.pendingCreate(message);
        }

        // Fire global listeners
        for (PendingServiceListener globalListener : broadcastListeners) {
            globalListener.pendingCreate(message);
        }
    }

    private void fireRemovePending(OrderMessage message) {
        // Fire listener that created the order, i.e. is subscribed to queryId
        PendingServiceListener listener = getListenerByOrderMessage(message);
        if (listener != null) {
            listener.pendingRemove(message);
        }

        // Fire global listeners
        for (PendingServiceListener globalListener : broadcastListeners) {
            globalListener.pendingRemove(message);
        }
    }

    private void fireDeltaPending(OrderMessage message) {
        // Fire listener that created the order, i.e. is subscribed to queryId
        PendingServiceListener listener = getListenerByOrderMessage(message);
        if (listener != null) {
            listener.pendingDelta(message);
        }

        // Fire global listeners
        for (PendingServiceListener globalListener : broadcastListeners) {
            globalListener.pendingDelta(message);
        }
    }

    private void fireOSUDeltaPending(OrderMessage message) {
        // Fire all listeners
        for (PendingServiceListener listener : listeners.values()) {
            listener.pendingOSUDelta(message);
        }
        // Fire global listeners
        for (PendingServiceListener globalListener : broadcastListeners) {
            globalListener.pendingOSUDelta(message);
        }
    }

    @Override
    OrderMessage createQueryClearMessage(QueryId queryId) {
        // Uses the same field layout that createQueryId parses, with the client id in the type
        // field and the server id in field 26925.
        return ImmutableOrderMessage.builder()
                .setType(26923, queryId.clientQueryId.intValue())
                .setInteger(26925, queryId.serverQueryId).build();
    }

    private void resendBadQuery(Integer badServerQueryId) {
        // A null id from a caller is ignored rather than matched against stored ids.
        if (badServerQueryId == null) {
            return;
        }
        // Several client queries can share one server id; each match gets its own listener
        // refresh, and the return below only skips the current match when its listener is missing.
        queryIDs.values().stream().filter(QueryId.isServerIdMatch(badServerQueryId)).map(queryId -> queryId.clientQueryId).forEach(clientQueryId -> {
            PendingServiceListener messageListener = getListenerByClientId(clientQueryId);
            if (messageListener == null) {
                debug.warn("Unable to update pending query. No PendingMessageListener for bad serverQueryId="
                        + badServerQueryId);
                return;
            }
            debug.info("Updating pending query for listener=" + messageListener + " with bad serverQueryId="
                    + badServerQueryId);
            messageListener.refreshQuery();
        });
    }

    @Override
    Collection<OrderMessage> getQueryCheckMessages() {
        // An empty list means no check message is sent while no queries are registered.
        if (queryIDs.isEmpty()) {
            return ImmutableList.of();
        }
        OrderMessage checkMessage = createPendingQueryCheck(queryIDs.values());
        // A null result from createPendingQueryCheck also becomes an empty list, so callers never
        // receive a null entry.
        return (checkMessage != null) ? ImmutableList.of(checkMessage) : ImmutableList.of();
    }

    /**
     * Helper to get a message to send over the network to check the status of the queries.
     */
    private static OrderMessage createPendingQueryCheck(Iterable<QueryId> queryIDs) {
        // Do not send if there are no active queries to check
        if(Iterables.isEmpty(queryIDs)) {
            return null;
        }
        final OrderMessageBuilder builder = ImmutableOrderMessage.builder();
        // Check messages use type 26924, the same id processMessage routes to
        // handleQueryCheckResponse.
        builder.setType(26924);
        for (QueryId queryId : queryIDs) {
            // Only positive server ids are added; a query with server id 0 is left out of the
            // check.
            if (queryId.serverQueryId.intValue() > 0) {
                builder.addField(new OEFieldLong(26925, queryId.serverQueryId.intValue()));
            }
        }
        final OrderMessage message = builder.build();
        // If every server id was zero or negative, for example ids 0 and -1, no 26925 field was
        // added and null is returned so no empty check is sent.
        if (message.findField(26925) == null) {
            return null;
        }
        return message;
    }

    /**
     * Logs a pending message to standard output in a tabulated format.
     */
    private void logMessage(String typeDisplay, OrderMessage message) {
        if (!IS_PENDING_ORDER_MESSAGE_DEBUG_ENABLED) {
            return;
        }
        // Both ids are read without null checks, so this assumes the type field and field 26925
        // are present whenever debugging is on.
        int clientQueryId = message.getType().getDataAsInt();
        int serverQueryId = message.getLong(26925).getInteger();
        StringBuilder builder = new StringBuilder(typeDisplay);
        // Pads the label with spaces to 55 characters so the id columns line up across log lines.
        while (builder.length() < 55) {
            builder.append(" ");
        }
        builder.append("(CLNT_ID=");
        builder.append(clientQueryId);
        builder.append("|SVR_ID=");
        builder.append(serverQueryId);
        builder.append(")");

        // Compares the received server id with the one stored for this client id, and appends an
        // error line when no id is stored or the two differ.
        QueryId queryId = queryIDs.get(clientQueryId);
        Integer expectedServerQueryId = queryId != null ? queryId.serverQueryId : null;
        if (expectedServerQueryId == null) {
            builder.append("\n\t!!!Pending Subscribe Error - Unknown IDs: clientQueryId==");
            builder.append(clientQueryId);
            builder.append(", serverQueryId==");
            builder.append(serverQueryId);
        } else if (expectedServerQueryId.intValue() != serverQueryId) {
            builder.append("\n\t!!!Pending Subscribe Error - IDs do not match: clientQueryId==");
            builder.append(clientQueryId);
            builder.append(", Received serverQueryId==");
            builder.append(serverQueryId);
            builder.append(", Expected serverQueryId==");
            builder.append(expectedServerQueryId);
        }
        StringOut.println(builder.toString());
    }

    /**
     * Handle a query check response message. This method resends bad queries and switches a service interrupted flag to
     * false if needed.
     */
    private void handleQueryCheckResponse(final OrderMessage message) {
        // The check response is acknowledged before any bad query is resent.
        replyQueryCheckResponded();
        // Each long field 26937 holds a server query id whose queries are refreshed through
        // resendBadQuery.
        message.streamOfLong(26937).mapToInt(f -> f.getInteger()).forEach(i -> resendBadQuery(i));
        // A check response shows the server is answering, so an unavailable service is marked
        // available and every query is refreshed, in that order.
        if (!isServiceAvailable()) {
            setServiceAvailable(true, message.toString(1));
            refreshAllQueries();
        }
    }

    @Override
    boolean isSupportedOrderMessage(OrderMessage orderMessage) {
        OEField typeField = orderMessage.getType();
        // The pending-range test runs first and needs a non-null type field; any other message is
        // left to the base class test.
        boolean isPendingType = typeField != null && isTradeManagerPendingType(typeField);
        if (isPendingType) {
            return true;
        }
        return super.isSupportedOrderMessage(orderMessage);
    }

    /**
     * Determine if this is a Trade Manager pending query id by comparing with known id ranges
     *
     * @param typeField The first field of every pending message.
     * @return True if the field contains a valid clientQueryId for the pending service.
     */
    public static boolean isTradeManagerPendingType(OEField typeField) {
        // TODO Technically, it would be more correct to look at the id range reserved for the service.
        int clientQueryId = typeField.getDataAsInt();
        // The mask keeps only the upper 16 bits, so any value sharing its upper 16 bits with
        // PENDING_ID_START passes, whatever its low 16 bits are.
        return (clientQueryId & 0xFFFF0000) == PENDING_ID_START;
    }
}
