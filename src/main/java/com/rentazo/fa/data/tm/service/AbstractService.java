/*
 * Runs as a typed actor that manages listener subscriptions to server-side queries for one service
 * id, and relays the server's service-status and error messages to those listeners and to the
 * error bus. Each subscribing listener gets a client query id that keys three shared maps: the
 * listener, its watched ActorRef and, once the server answers, the server query id. Adding the
 * first query or broadcast listener calls startService, and removing the last one calls
 * stopService. Order messages arrive through onReceive or handleMessage and meet in
 * processMessage. Subclasses supply query id allocation, parsing, clear messages and query-check
 * messages.
 */
package com.rentazo.fa.data.tm.service;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.OneForOneStrategy;
import akka.actor.SupervisorStrategy;
import akka.actor.Terminated;
import akka.actor.TypedActor;
import akka.actor.TypedProps;
import akka.japi.Creator;
import akka.japi.Function;

import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.collect.Streams;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.QueryCheckSender;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.bus.ErrorEnvelope;
import com.rentazo.fa.data.tm.bus.ErrorMessage;
import com.rentazo.fa.data.tm.bus.ErrorTopic;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.debug.log.OrderMessageLogEvent;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.query.PortfolioQueryId;
import com.rentazo.fa.data.tm.query.QueryId;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceAdapter;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.util.StringOut;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import scala.Option;
import scala.concurrent.duration.Duration;

/**
 * Base service provider.
 * Defines a debug name for logging.
 * Defines a list of listeners interested in broadcast notifications, such as service availability changes.
 * Defines the typical query ID handling, debug_message_id generation, onReceive messages, etc.
 *
 * @param <L> listener type parameter.
 * @param <Q> queryId type parameter.
 */
public abstract class AbstractService<L extends ServiceListener, Q extends QueryId>
        extends AbstractOEMessageHandler
        implements TypedServiceProvider<L> {
    /**
     * Its single %s is filled in queryCheckNoResponse with the query check response duration.
     */
    private static final String NO_RESPONSE_LOG_MSG =
            "QUERY_CHECK no response after %s.  Server down or lost connection.  Refreshing all queries...";

    /**
     * Starts true, so the first "down" report fires listeners and the error bus, while a first
     * "up" report changes nothing.
     */
    private final AtomicBoolean serviceAvailable = new AtomicBoolean(true);
    /**
     * A BiMap so addListener and removeListener can look up a listener's client query id through
     * inverse(); each listener appears under at most one id.
     */
    final BiMap<Integer, L> listeners = HashBiMap.create();
    /**
     * Holds entries only for listeners that resolve to an ActorRef and are watched; onReceive uses
     * its inverse to map a Terminated sender back to a client query id.
     */
    final BiMap<Integer, ActorRef> listenerRefs = HashBiMap.create();
    /**
     * Broadcast listeners have no query but receive availability and exchange-removal
     * notifications, and they count toward keeping the service started.
     */
    final Set<L> broadcastListeners = Sets.newHashSet();
    /**
     * Client query id to server query id, filled only by updateQueryIDs after the server answers;
     * a missing entry means the server id has not arrived yet.
     */
    final BiMap<Integer, Q> queryIDs = HashBiMap.create();
    /**
     * Client ids unsubscribed before their server id arrived; when that id later arrives,
     * updateQueryIDs sends a clear instead of registering it.
     */
    final Set<Integer> transientClientQueryIDs = Sets.newHashSet();

    /**
     * Outgoing messages are sent with this id, and handleServiceMessage drops any status message
     * whose field 179 differs from it.
     */
    final int serviceId;
    final DebugId debug;

    int idCurrent = 0;

    /**
     * Called by addListener only for listeners not yet mapped; if the returned id is already in
     * use, forcePut evicts the listener holding it.
     */
    abstract Integer nextClientQueryId();

    /**
     * Used whenever a server query is dropped: unsubscribe, listener termination and late answers
     * for transient ids.
     */
    abstract OrderMessage createQueryClearMessage(QueryId queryId);

    /**
     * Creates a queryId from the given message.
     *
     * @param orderMessage raw message.
     * @return optional queryID.
     */
    abstract Optional<Q> createQueryId(OrderMessage orderMessage);

    /**
     * An empty result makes sendQueryCheck report "responded" at once, without contacting the
     * server.
     */
    abstract Collection<OrderMessage> getQueryCheckMessages();

    AbstractService(int serviceId) {
        this.serviceId = serviceId;
        // The debug id carries the service id, so log lines from several services of the same
        // class can be told apart.
        debug = DebugId.fromClass(this.getClass())
                .showAttribute(serviceId)
                .setTag("service")
                .toDebugId();
    }

    /**
     * Starts debug tracking for this actor's ref; postStop stops it.
     */
    @Override
    public void preStart() {
        debug.start(getSelf(), () -> this.getClass().getSimpleName());
    }

    @Override
    public void postStop() {
        // Clears the query state after the superclass stop handling, so a stopped actor keeps no
        // listener or query mappings.
        super.postStop();
        queryIDs.clear();
        listeners.clear();
        broadcastListeners.clear();
        debug.stop(getSelf(), () -> this.getClass().getSimpleName());
    }

    public void postRestart(final Throwable reason) {
        // The message tells users to refresh, because the restarted actor's query state cannot be
        // assumed to match what the server holds.
        final String message = "Service " + debug.id() + ": Unexpected restart.  Please refresh data.";
        debug.error("postRestart... " + reason.toString() + ": " + message);
        StringOut.printException(reason);
        // Published on the ORDER_SERVICE topic, so error-bus subscribers learn of the restart.
        TMSystem.errorBus().publish(ErrorEnvelope.create(ErrorTopic.ORDER_SERVICE, "Error: " + message));
    }

    public void preRestart(final Throwable reason, final Option<Object> messageOption) {
        // The Option holds the message that was being processed when the failure happened, if
        // there was one.
        final String message = messageOption.isDefined() ? messageOption.get().toString() : "<NO_MESSAGE>";
        debug.error("preRestart... " + message + "\t" + reason.toString());
        StringOut.printException(reason);
    }

    public SupervisorStrategy supervisorStrategy() {
        // Akka consults this strategy when an actor supervised by this one fails; see
        // defaultStrategy.
        return defaultStrategy;
    }

    @Override
    public final void onReceive(Object message, ActorRef sender) {
        // Dispatch order matters: order messages are checked first, and the final branch gives
        // subclasses a chance to handle anything left over before a warning is logged.
        if (message instanceof OrderMessage) {
            OrderMessage orderMessage = (OrderMessage) message;
            processMessage(orderMessage);
        } else if (message.toString().equals("query_check_msg")) {
            sendQueryCheck(sender);
        } else if (message instanceof Terminated) {
            debug.warn("Premature termination of " + sender + " -- " + ((Terminated) message).toString());
            // Removing the entry through inverse() gives the client id of the dead listener; a
            // sender that was never watched yields null, and nothing else is cleaned up.
            final Integer clientQueryId = listenerRefs.inverse().remove(sender);
            if (clientQueryId != null) {
                listeners.remove(clientQueryId);
                transientClientQueryIDs.remove(clientQueryId);
                // When no server id has arrived yet, no clear is sent; a later answer for this
                // client id finds no listener and only logs a warning in updateQueryIDs.
                QueryId queryId = queryIDs.remove(clientQueryId);
                if (queryId != null) {
                    sendQueryClearToService(queryId);
                }
                // Same rule as removeListener: the service stops once no query or broadcast
                // listener remains.
                if (listeners.isEmpty() && broadcastListeners.isEmpty()) {
                    stopService();
                }
            }
        } else if (message instanceof OrderMessageLogEvent) {
            debugLogEvent((OrderMessageLogEvent) message);
        } else if (message instanceof DebugOverrideQueryId) {
            // Renumbers the registered queries starting at the given value; see
            // resetClientQueryId.
            resetClientQueryId(((DebugOverrideQueryId) message).queryIdStart);
        } else if ("query_check_no_response".equals(message)) {
            queryCheckNoResponse();
        } else if (!isOnReceiveHandled(message, sender)) {
            debug.warn("Unknown actor message -- " + message.toString());
        }
    }

    /**
     * Replays a logged event through the normal message path as if it had arrived from the server.
     */
    private void debugLogEvent(OrderMessageLogEvent logEvent) {
        debug.info("Received logEvent: " + logEvent.toDebugString());
        processMessage(logEvent.getEvent());
    }

    /**
     * Default hook that claims no extra messages.
     */
    boolean isOnReceiveHandled(Object message, ActorRef sender) {
        return false;
    }

    /**
     * Only a missing type field or a type value of 0 counts as supported. For example, type 5 or
     * type -1 both return false.
     */
    boolean isSupportedOrderMessage(final OrderMessage orderMessage) {
        OEField typeField = orderMessage.getType();
        if (typeField == null) {
            return true;
        }
        final int typeId = typeField.getDataAsInt();
        if (typeId == 0) {
            return true;
        } else if (typeId < 0) {
            return false;
        }
        return false;
    }

    /* Batch (non-actor) event handling */
    @Override
    public void handleMessage(OEMessageReceivedEvent event) {
        // Batch path outside the actor; it shares processMessage with onReceive, so both paths
        // handle messages the same way.
        OrderMessage message = event.getMessage();
        processMessage(message);
    }

    /**
     * This implementation forwards only message IDs 20480, 870 and 535 to handleServiceMessage and
     * drops every other ID.
     */
    void processMessage(final OrderMessage orderMessage) {
        final int messageID = orderMessage.getID();
        switch (messageID) {
            case 20480:
            case 870:
            case 535:
                handleServiceMessage(messageID, orderMessage);
                break;
        }
    }

    /**
     * Returns empty when the message lacks query id fields or belongs to a transient client id. It
     * returns the stored id when that query is already registered with a mapped and watched
     * listener. Otherwise it registers the new id, but only if a listener exists, and returns it
     * in either case. Example: client id 7 unsubscribed before its answer is in
     * transientClientQueryIDs, so its answer sends a clear and returns empty.
     */
    Optional<Q> updateQueryIDs(final OrderMessage orderMessage) {
        final Optional<Q> newQidOptional = createQueryId(orderMessage);
        if (!newQidOptional.isPresent()) {
            debug.error("Malformed OrderMessage.  Missing required QueryId fields.\n" + orderMessage.toString(2));
            return newQidOptional;
        }
        final Q newQid = newQidOptional.get();

        if (transientClientQueryIDs.contains(newQid.clientQueryId)) {
            debug.warn("Cleaning up transient listener.  clientQueryId=" + newQid.clientQueryId + ", serverQueryId=" + newQid.serverQueryId);
            sendQueryClearToService(newQid);
            return Optional.empty();
        }

        // The early return needs both a listener and a watched ref; listeners that are not actors
        // have no listenerRefs entry, so each of their updates goes through forcePut again.
        final Q oldQid = queryIDs.get(newQid.clientQueryId);
        if (oldQid != null &&
                listeners.containsKey(oldQid.clientQueryId) &&
                listenerRefs.containsKey(oldQid.clientQueryId)) {
            return Optional.of(oldQid);//Same queryId update.  Not creating new.
        }
        if (oldQid != null && !oldQid.equals(newQid)) {
            debug.warn("QueryId collision. Old queryId=" + oldQid + ", new queryId=" + newQid.toString());
        }

        if (listeners.containsKey(newQid.clientQueryId)) {
            // forcePut is needed because BiMap values must be unique; an equal query id stored
            // under another client id is removed rather than causing an exception.
            queryIDs.forcePut(newQid.clientQueryId, newQid);
            debug.info("Registered query. " + newQid.toString());
        } else {
            debug.warn("Trying to update query ID but there is no mapped listener for " + newQid.toString());
        }
        return Optional.of(newQid);
    }

    /* Subscription */
    @Override
    public void subscribe(AbstractQueryRequest queryRequest, L listener) {
        // Null arguments are logged and the call is dropped; nothing is registered.
        if (listener == null) {
            debug.error("subscribe() listener parameter cannot be null.");
            return;
        }
        if (queryRequest == null) {
            debug.error("subscribe() queryRequest parameter cannot be null.  Received from " + listener);
            return;
        }
        // Reuses the listener's existing client id if it has one, so subscribing the same listener
        // twice keeps one id.
        final Integer clientQueryId = addListener(listener);
        // A server id already known for this listener means its query is live, so no second
        // request is sent; if the first request is still unanswered, the request is sent again.
        if (queryIDs.containsKey(clientQueryId)) {
            debug.warn("Subscribe ignored.  Received listener=" + listener + " is already mapped to queryId=" + queryIDs.get(clientQueryId));
            return;
        }
        sendQueryRequest(clientQueryId, queryRequest);
        debug.info("Subscribed listener=" + listener.toString() + ", clientQueryId=" + clientQueryId);
    }

    @Override
    public void unsubscribe(L listener) {
        if (listener == null) {
            return;
        }
        // removeListener may call stopService before the clear below is sent.
        Integer clientQueryId = removeListener(listener);
        if (clientQueryId == null) {
            debug.error("Unsubscribe failed to find clientQueryId mapping to listener=" + listener.toString() + ", Class=" + listener.getClass().getCanonicalName());
            // The ack is sent even when the listener was unknown, so a waiting listener actor
            // still hears back.
            sendQueryAckToListener(listener, ActorInfo.QUERY_UNSUBSCRIBE_ACK);
            return;
        }
        QueryId queryId = queryIDs.remove(clientQueryId);
        if (queryId != null) {
            sendQueryClearToService(queryId);
            debug.info("Unsubscribed listener=" + listener.toString() + ", queryId=" + queryId);
        } else {
            debug.warn("Unsubscribe failed.  SERVER_QUERY_ID mapping has not (yet) been received.  Moving to transient queries." +
                    "  CLIENT_QUERY_ID=" + clientQueryId + ", listener=" + listener.toString());
            // The id is marked transient so the server's late answer is cleared in updateQueryIDs
            // instead of being registered.
            transientClientQueryIDs.add(clientQueryId);
            unwatchListener(clientQueryId, listener);
        }
        sendQueryAckToListener(listener, ActorInfo.QUERY_UNSUBSCRIBE_ACK);
    }

    void sendQueryClearToService(QueryId queryId) {
        // The subclass builds the service-specific clear message, and it goes out on this
        // service's connection.
        OrderMessage queryClearMessage = createQueryClearMessage(queryId);
        debug.info("QUERY_CLEAR send -- " + queryId.toString());
        OEServerConnection.sendMessage(queryClearMessage, serviceId);
    }

    void sendQueryAckToListener(L listener, ActorInfo ackInfo) {
        // Only listeners that resolve to an ActorRef can receive an ack; plain objects are skipped
        // with an info log.
        final Optional<ActorRef> listenerRefOptional = getListenerRef(listener);
        if (!listenerRefOptional.isPresent()) {
            debug.info("Skipping query clear ACK.  listener=" + listener + " does not appear to be an ActorRef.");
            return;
        }
        final ActorRef listenerRef = listenerRefOptional.get();
        listenerRef.tell(ackInfo, getSelf());
    }

    private void sendQueryRequest(final int clientQueryId, AbstractQueryRequest queryRequest) {
        // The request is tagged with the client query id; replies carry that id in their type
        // field, which getListenerByOrderMessage reads back.
        OrderMessage orderMessage = queryRequest.toOrderMessage(clientQueryId);
        debug.info("QUERY_NEW send -- " + orderMessage);
        OEServerConnection.sendMessage(orderMessage, serviceId);
    }

    /* Query Handling */
    void fireReQuery(final OrderMessage orderMessage) {
        // A reason field 26947 equal to 26948 suppresses the re-query entirely.
        OEFieldLong reasonField = orderMessage.getLong(26947);
        if (reasonField != null && reasonField.getInteger() == 26948) {
            return;
        }
        // The type field carries the client query id that was sent with the request.
        OEField clientQueryIdField = orderMessage.getType();
        if (clientQueryIdField == null) {
            debug.error("REQUERY ignored.  Server did not send the client-provided queryId. " + orderMessage.toString(2));
            return;
        }
        int clientQueryId = clientQueryIdField.getDataAsInt();
        L listener = getListenerByClientId(clientQueryId);
        if (listener != null) {
            // The listener reissues its own query; this method sends nothing to the server.
            listener.refreshQuery();
        } else {
            debug.warn("REQUERY failed. Listener not found for clientQueryId " + clientQueryId);
        }
    }

    /* Akka getters */
    @Override
    protected ActorRef getSelf() {
        // Resolves the ActorRef behind this typed actor's proxy; TypedActor.self() only works
        // while a typed actor call is running.
        return TypedActor.get(TMSystem.system()).getActorRefFor(TypedActor.self());
    }

    @Override
    protected TypedServiceProvider<L> getProxy() {
        // The proxy, not this object, must be handed out, so calls go through the actor's mailbox.
        return TypedActor.self();
    }

    /* Subclass Getters */
    Integer getClientQueryIdFrom(L listener) {
        // Null when the listener is not subscribed.
        return listeners.inverse().get(listener);
    }

    L getListenerByOrderMessage(final OrderMessage orderMessage) {
        // The caller must ensure the type field is present, since getType() is dereferenced
        // without a check.
        final Integer clientQueryId = orderMessage.getType().getDataAsInt();
        return getListenerByClientId(clientQueryId);
    }

    L getListenerByClientId(final Integer clientQueryId) {
        return listeners.get(clientQueryId);
    }

    /**
     * Null until updateQueryIDs has registered the server's answer for this client id.
     */
    Q getQueryId(final Integer clientQueryId) {
        return queryIDs.get(clientQueryId);
    }

    /* Incoming subscription handling */
    private Optional<ActorRef> getListenerRef(L listener) {
        // An ActorRef listener is used as is, a typed actor proxy is resolved to its ref, and any
        // other object yields empty.
        if (listener == null) {
            return Optional.empty();
        } else if (listener instanceof ActorRef) {
            return Optional.of((ActorRef) listener);
        } else if (!TypedActor.get(TMSystem.system()).isTypedActor(listener)) {
            return Optional.empty();
        }
        final ActorRef listenerRef = TypedActor.get(TMSystem.system()).getActorRefFor(listener);
        return Optional.ofNullable(listenerRef);
    }

    private Integer addListener(final L listener) {
        // Makes adding idempotent: a listener that is already mapped keeps its id and triggers no
        // second watch or start.
        final Integer existingClientQueryId = listeners.inverse().get(listener);
        if (existingClientQueryId != null) {
            return existingClientQueryId;
        }
        final Integer clientQueryId = nextClientQueryId();
        final L oldListener = listeners.forcePut(clientQueryId, listener);
        // On an id collision, the evicted listener is unwatched and told it was unsubscribed.
        if (oldListener != null && oldListener != listener) {
            debug.warn("[addListener] Key/Value collision in \"listeners\" map.  clientQueryId=" + clientQueryId +
                    ", oldListener=" + oldListener + ", newListener=" + listener);
            unwatchListener(clientQueryId, oldListener);
            sendQueryAckToListener(oldListener, ActorInfo.QUERY_UNSUBSCRIBE_ACK);
        }
        watchListener(clientQueryId, listener);
        // Checked after the put, so the size is 1 only for the first query listener; with no
        // broadcast listeners, going from 0 to 1 listener starts the service.
        if (listeners.size() == 1 && broadcastListeners.isEmpty()) {
            startService();
        }
        return clientQueryId;
    }

    private void watchListener(Integer clientQueryId, L listener) {
        final Optional<ActorRef> listenerRefOptional = getListenerRef(listener);
        if (!listenerRefOptional.isPresent()) {
            return;
        }
        final ActorRef listenerRef = listenerRefOptional.get();
        // Watching makes Akka deliver Terminated when the listener actor stops, which onReceive
        // uses to clean up; TypedActor.context() is only valid inside a typed actor call.
        TypedActor.context().watch(listenerRef);
        listenerRefs.forcePut(clientQueryId, listenerRef);
    }

    private Integer removeListener(L listener) {
        // Null when the listener was not mapped; the caller treats that as a failed unsubscribe.
        final Integer clientQueryId = listeners.inverse().remove(listener);
        unwatchListener(clientQueryId, listener);
        if (listeners.isEmpty() && broadcastListeners.isEmpty()) {
            stopService();
        }
        return clientQueryId;
    }

    void unwatchListener(Integer clientQueryId, L listener) {
        final Optional<ActorRef> listenerRefOptional = getListenerRef(listener);
        if (!listenerRefOptional.isPresent()) {
            return;
        }
        final ActorRef listenerRef = listenerRefOptional.get();
        // Unwatching stops Terminated from arriving for a listener that left normally.
        TypedActor.context().unwatch(listenerRef);
        listenerRefs.remove(clientQueryId);
    }

    @Override
    public void addBroadcastListener(final L broadcastListener) {
        // A Set, so adding the same listener twice keeps a single entry.
        broadcastListeners.add(broadcastListener);
        // With no query listeners, the first broadcast listener starts the service.
        if (broadcastListeners.size() == 1 && listeners.isEmpty()) {
            startService();
        }
    }

    @Override
    public void removeBroadcastListener(final L globalListener) {
        broadcastListeners.remove(globalListener);
        // The service stops once both collections are empty.
        if (broadcastListeners.isEmpty() && listeners.isEmpty()) {
            stopService();
        }
    }

    private void fireServiceDown() {
        // Query listeners are notified before broadcast listeners.
        for (ServiceListener listener : listeners.values()) {
            listener.serviceUnavailable();
        }
        for (ServiceListener globalListener : broadcastListeners) {
            globalListener.serviceUnavailable();
        }
    }

    private void fireServiceUp() {
        for (ServiceListener listener : listeners.values()) {
            listener.serviceAvailable();
        }
        for (ServiceListener globalListener : broadcastListeners) {
            globalListener.serviceAvailable();
        }
    }

    private void handleServiceMessage(final int messageId, final OrderMessage orderMessage) {
        // Messages without field 179, or with a value other than serviceId, are ignored, so each
        // service reacts only to its own status.
        final OEFieldLong serviceTypeField = orderMessage.getLong(179);
        if (serviceTypeField == null) {
            return;
        }
        final int serviceType = serviceTypeField.getInteger();
        if (serviceType != serviceId) {
            return;
        }

        switch (messageId) {
            case 535:
                // update the service availability state
                final OEFieldBoolean availField = orderMessage.getBoolean(190);
                if (availField == null) {
                    break;
                }
                setServiceAvailable(availField.getBoolean(), orderMessage.toString(1));
                break;
            case 776:
                debug.info(orderMessage.toString(1));
                break;
            case 870:
                final OEFieldLong errorTypeField = orderMessage.getLong(20504);
                // For ID 870, a missing or zero field 20504 means no error; the value 36909 also
                // calls TargetUtil.registerUserStatus before the error is reported.
                if (errorTypeField == null || errorTypeField.getDataAsInt() == 0) {
                    break;
                } else if (errorTypeField.getInteger() == 36909) {
                    TargetUtil.registerUserStatus();
                }
                debug.error(orderMessage.toString(1));
                // The published text is field 50 and field 45 joined by a colon.
                final String errorMessage = orderMessage.getString(50) + ':' + orderMessage.getString(45);
                TMSystem.errorBus().publish(ErrorMessage.create(ErrorTopic.ORDER_SERVICE, errorMessage));
                break;
            case 20480:
                // For ID 20480, field 65435 defaults to -1 when absent; values 1 and 2 mark the
                // service down, and every value is logged and published.
                final int errorType = OrderMessages.getInteger(orderMessage, Integer.valueOf(65435), -1);
                switch (errorType) {
                    case 1:
                        setServiceAvailable(false, orderMessage.toString(1));
                        break;
                    case 2:
                        setServiceAvailable(false, orderMessage.toString(1));
                        break;
                }
                debug.error(orderMessage.toString(1));
                TMSystem.errorBus().publish(ErrorMessage.create(ErrorTopic.ORDER_SERVICE, orderMessage.toString(1)));
                break;
            default :
                break;
        }
    }

    void setServiceAvailable(final boolean isAvailable, String message) {
        // The message is prefixed with the new state; a null message becomes empty text.
        message = (isAvailable ? "SERVICE_UP" : "SERVICE_DOWN") + ", message=" + Strings.nullToEmpty(message);
        //publish error to the error bus only if the service state changes
        final boolean wasAvailable = serviceAvailable.getAndSet(isAvailable);
        if (!isAvailable && wasAvailable) {
            fireServiceDown();
            debug.error(message);
            TMSystem.errorBus().publish(ErrorMessage.create(ErrorTopic.ORDER_SERVICE, message));
        } else if (isAvailable && !wasAvailable) {
            fireServiceUp();
            // When service 1022 comes back up, TargetUtil.registerUserStatus is also called;
            // recovery is only logged, not published to the error bus.
            if (serviceId == 1022) {
                TargetUtil.registerUserStatus();
            }
            debug.info(message);
        }
    }

    boolean isServiceAvailable() {
        return serviceAvailable.get();
    }

    void refreshAllQueries() {
        // Only query listeners refresh; broadcast listeners have no query to reissue.
        listeners.values().forEach(L::refreshQuery);
    }

    void replyQueryCheckResponded() {
        // Tells the shared query check sender that this service answered.
        TMSystem.queryCheckSender().tell("query_check_responded", getSelf());
    }

    private void queryCheckNoResponse() {
        // Logs the wait duration, then refreshes every query listener, since the server is assumed
        // to have lost them.
        debug.warnFormat(NO_RESPONSE_LOG_MSG, QueryCheckSender.QUERY_CHECK_RESPONSE_DURATION.toString());
        refreshAllQueries();
    }

    private void sendQueryCheck(final ActorRef senderRef) {
        final Collection<OrderMessage> queryCheckMessages = getQueryCheckMessages();
        // With nothing to check, the reply is sent at once; otherwise the check messages go out
        // and this method sends no reply.
        if (queryCheckMessages.isEmpty()) {
            replyQueryCheckResponded();
        } else {
            for (final OrderMessage checkMessage : queryCheckMessages) {
                OEServerConnection.sendMessage(checkMessage, serviceId);
            }
        }
    }

    void handleQueryClearExchanges(final OrderMessage message) {
        // Collects the integer values of every field 29 that is an OEFieldLong, dropping other
        // field types and duplicates. For example, values 3, 3 and 8 give {3, 8}.
        final Set<Integer> badExchanges = Streams.stream(message.findFieldsIterable(29)).
                map(f -> (f instanceof OEFieldLong) ? (OEFieldLong) f : null).
                filter(Objects::nonNull).
                map(f -> f.getInteger()).
                collect(Collectors.collectingAndThen(Collectors.toSet(), ImmutableSet::copyOf));
        // The same immutable set goes to every query listener and every broadcast listener.
        for (final ServiceListener messageListener : listeners.values()) {
            messageListener.removeByExchange(badExchanges);
        }
        for (final ServiceListener globalListener : broadcastListeners) {
            globalListener.removeByExchange(badExchanges);
        }
    }

    /**
     * Renumbers every registered query with consecutive client ids from the given start, keeping
     * the server ids. Example: start 100 with queries under client ids 4 and 9 gives 100 and 101,
     * in set iteration order. Listeners with no registered server id are not carried over, and
     * transient ids and broadcast listeners are left alone.
     */
    private void resetClientQueryId(final int queryId) {
        int idCurrent = queryId;
        final Map<Integer, L> newListeners = new HashMap<>();
        final Map<Integer, ActorRef> newListenerRefs = new HashMap<>();
        final Map<Integer, Q> newQueryIDs = new HashMap<>();
        Set<QueryId> originalQueryIDs = ImmutableSet.copyOf(queryIDs.values());
        for (QueryId originalQueryId : originalQueryIDs) {
            final int clientQueryId = originalQueryId.clientQueryId;
            final int serverQueryId = originalQueryId.serverQueryId;
            final QueryId qid;
            // PortfolioService keeps its own query id type, built here with an empty third
            // argument.
            if (this instanceof PortfolioService) {
                qid = new PortfolioQueryId(idCurrent, serverQueryId, "");
            } else {
                qid = new QueryId(idCurrent, serverQueryId);
            }
            final L pendingListener = listeners.get(clientQueryId);
            final ActorRef actorRef = listenerRefs.get(clientQueryId);

            newListeners.put(idCurrent, pendingListener);
            if (actorRef != null) {
                newListenerRefs.put(idCurrent, actorRef);
            }
            newQueryIDs.put(idCurrent, (Q) qid);

            idCurrent++;
        }
        // The maps are cleared and refilled only after all new entries are built, so lookups
        // during the loop still see the old ids.
        listeners.clear();
        listenerRefs.clear();
        queryIDs.clear();
        listeners.putAll(newListeners);
        listenerRefs.putAll(newListenerRefs);
        queryIDs.putAll(newQueryIDs);
    }

    /**
     * Restarts a failing child up to 10 times per minute.
     */
    private final SupervisorStrategy defaultStrategy = new OneForOneStrategy(
            10,
            Duration.create("1 minute"),
            new Function<Throwable, SupervisorStrategy.Directive>() {
                @Override
                public SupervisorStrategy.Directive apply(final Throwable t) {
                    // An UndeclaredThrowableException gets special handling in
                    // getUndeclaredDirective; any other throwable is printed and the child
                    // restarts.
                    if (t instanceof UndeclaredThrowableException) {
                        return getUndeclaredDirective();
                    }
                    StringOut.println(AbstractService.class.getSimpleName() + " Error: " + t.getMessage());
                    StringOut.printException(t);
                    return SupervisorStrategy.restart();
                }

                // Looks for typed actor listeners whose ref is null or dead letters. If it finds
                // any, it drops them from listeners and resumes, keeping the actor's state;
                // otherwise it restarts.
                private SupervisorStrategy.Directive getUndeclaredDirective() {
                    debug.error("UndeclaredThrowableException.  Searching for invalid TypedActor listeners...");
                    final ImmutableList.Builder<Integer> badClientQueryIDs = ImmutableList.builder();
                    for (final Map.Entry<Integer, L> entry : listeners.entrySet()) {
                        L listener = entry.getValue();
                        if (TypedActor.get(TMSystem.system()).isTypedActor(listener)) {
                            ActorRef ref = TypedActor.get(TMSystem.system()).getActorRefFor(listener);
                            if (ref == null) {
                                badClientQueryIDs.add(entry.getKey());
                            } else if (ref.equals(TMSystem.system().deadLetters())) {
                                badClientQueryIDs.add(entry.getKey());
                            }
                        }
                    }
                    final List<Integer> clientQueryIDs = badClientQueryIDs.build();
                    if (clientQueryIDs.isEmpty()) {
                        debug.error("...No invalid TypedActor listeners found.  Restart.");
                        return SupervisorStrategy.restart();
                    }
                    for (final Integer clientQueryId : clientQueryIDs) {
                        final L badListener = listeners.remove(clientQueryId);
                        debug.warn("...Deleting clientQueryId=" + clientQueryId + ", badListener=" + badListener);
                    }
                    debug.warn("...Resume.");
                    return SupervisorStrategy.resume();
                }
            });

    public static String getDebugMessageId(final OrderMessage orderMessage) {
        // Example: ID 0x9037 gives "PORTFOLIO_QUERY_START[9037]", and an unnamed ID 100 gives
        // "100[64]".
        final int id = orderMessage.getID();
        return getIdName(id) + "[" + Integer.toHexString(id) + "]";
    }

    private static String getIdName(int id) {
        switch (id) {
            case 0x9037:
                return "PORTFOLIO_QUERY_START";
            case 0x9039:
                return "PORTFOLIO_QUERY_COMPLETE";
            case 0x9312:
                return "OVERVIEW_QUERY_START";
            case 0x9313:
                return "OVERVIEW_QUERY_COMPLETE";
            default:
                return String.valueOf(id);
        }
    }

    static QueryId createQueryIdFrom(final OrderMessage orderMessage) {
        // The client id comes from the type field and the server id from long field 36920; if
        // either is missing, the message is printed and null is returned.
        final OEField clientQueryIdField = orderMessage.getType();
        final OEField serverQueryIdField = orderMessage.getLong(36920);
        if (clientQueryIdField == null || serverQueryIdField == null) {
            StringOut.println("Missing queryId fields. " + orderMessage.toString(2));
            return null;
        }
        final Integer clientQueryId = clientQueryIdField.getDataAsInt();
        final Integer serverQueryId = serverQueryIdField.getDataAsInt();
        return new QueryId(clientQueryId, serverQueryId);
    }

    /**
     * Actor message carrying the first client id that resetClientQueryId renumbers from.
     */
    public static class DebugOverrideQueryId {
        final int queryIdStart;

        public DebugOverrideQueryId(int queryIdStart) {
            this.queryIdStart = queryIdStart;
        }
    }

    //Example usage
    public static void main(String[] args) {
        // Example: creates a PortfolioService with id 1022 as a typed actor. Its first broadcast
        // listener starts the service, because no query listeners exist yet.
        final ActorSystem actorSystem = ActorSystem.create();
        final TypedServiceProvider<PortfolioServiceListener> serviceMessageProvider =
                TypedActor.get(actorSystem).typedActorOf(new TypedProps<PortfolioService>(
                        TypedServiceProvider.class,
                        new Creator<PortfolioService>() {
                            @Override
                            public PortfolioService create() throws Exception {
                                return new PortfolioService(1022);
                            }
                        }));
        serviceMessageProvider.addBroadcastListener(new PortfolioServiceAdapter() {
            @Override
            public void portfolioQueryStarted() {
            }
        });
    }
}
