/*
 * Actor that keeps the pending order messages of the current query, groups them by a wave key read
 * from each message, and reports every change to its listener as a fresh WaveComposite. Query
 * parameters reset the caches and subscribe again through the pending-service reader. Service and
 * actor messages then feed doAdd, doUpdate and doDelete. The messages map lets an update find the
 * previous version of an order, and waveMessages decides whether a change becomes an add, update
 * or remove event. State is touched only from onReceive and postStop, so on the actor's own
 * thread.
 */
package com.rentazo.fa.view.tm.plugin.wave;

import akka.actor.ActorRef;
import akka.actor.PoisonPill;
import akka.actor.UntypedAbstractActor;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.actor.message.ActorMessage;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.ServiceInstruction;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.service.pending.PendingQueryRequest;
import com.rentazo.fa.data.tm.support.PServiceReader;
import com.rentazo.util.StringOut;

import java.util.Map;
import java.util.Objects;

public class WaveDataProvider extends UntypedAbstractActor {

    final WaveDataListener listener;
    /**
     * Wave key to that wave's current messages; a key vanishes once its last message is removed,
     * which is how doDelete knows to emit a remove event.
     */
    final SetMultimap<String, OrderMessage> waveMessages = HashMultimap.create();
    /**
     * Latest message per order id, so doUpdate can find the message being replaced, including the
     * wave it was in.
     */
    final Map<String, OrderMessage> messages = Maps.newHashMap();
    private final ActorRef pReaderRef;

    public WaveDataProvider(WaveDataListener listener) {
        this.listener = listener;
        pReaderRef = PServiceReader.create(ServiceDomain.PENDING, getContext());
    }

    @Override
    public void postStop() throws Exception {
        super.postStop();
        // Stopping also empties the listener's view, so a stopped provider leaves no stale waves
        // displayed.
        TMSystem.systemBus().unsubscribe(getSelf());
        clearCaches();
    }

    private void clearCaches() {
        listener.clear();
        messages.clear();
        waveMessages.clear();
    }

    @Override
    public void onReceive(Object msg) throws Exception {

        if (msg instanceof ServiceMessage) {
            serviceMessage((ServiceMessage) msg);

        } else if (msg instanceof ActorMessage) {
            actorMessage((ActorMessage) msg);

        } else if (msg instanceof QueryParameters) {
            queryParameters((QueryParameters) msg);

        } else if (msg.equals(ActorInfo.SHUTDOWN)) {
            // The subscription is dropped first; then the reader and this actor each get a
            // PoisonPill, which is queued like any message, so earlier queued messages are still
            // handled.
            pReaderRef.tell(ActorInfo.QUERY_UNSUBSCRIBE, getSelf());
            shutdown();

        } else {
            unhandled(msg);
            StringOut.println(WaveDataProvider.class.getSimpleName() + ": Unknown message -- "
                    + msg.getClass().getSimpleName());
        }
    }

    private void shutdown() {
        pReaderRef.tell(PoisonPill.getInstance(), getSelf());
        getSelf().tell(PoisonPill.getInstance(), getSelf());
    }

    private void queryParameters(QueryParameters queryParameters) {
        // Every new query unsubscribes and clears first, so results of the previous query never
        // mix with the new ones.
        pReaderRef.tell(ActorInfo.QUERY_UNSUBSCRIBE, getSelf());
        clearCaches();
        // With no accounts nothing is requested, and the view stays empty.
        if (!queryParameters.isAccountsEmpty()) {
            pReaderRef.tell(PendingQueryRequest.builder().queryParameters(queryParameters).build(), getSelf());
            pReaderRef.tell(ActorInfo.QUERY_SUBSCRIBE, getSelf());
        }
    }

    private void actorMessage(ActorMessage actorMessage) {
        // The value is cast to OrderMessage only in the three order cases; any other info value
        // matches no case and is ignored.
        switch (actorMessage.info) {
            case ORDER_MESSAGE_ADD:
                doAdd((OrderMessage) actorMessage.value);
                break;
            case ORDER_MESSAGE_UPDATE:
                doUpdate((OrderMessage) actorMessage.value);
                break;
            case ORDER_MESSAGE_REMOVE:
                doDelete((OrderMessage) actorMessage.value);
                break;
            case QUERY_INVALID:
                if (Objects.equals(actorMessage.value, ServiceDomain.PENDING)) {
                    // The view is emptied here, together with the cached messages and waves.
                    clearCaches();
                }
                break;
        }
    }

    private void serviceMessage(ServiceMessage serviceMessage) {

        final ServiceInstruction serviceInstruction = serviceMessage.getServiceInstruction();
        // A ServiceMessage is iterated as a batch of order messages, all handled with the single
        // instruction it carries.
        for (OrderMessage orderMessage : serviceMessage) {

            switch (serviceInstruction) {
                case ADD:
                    doAdd(orderMessage);
                    break;
                case UPDATE:
                    doUpdate(orderMessage);
                    break;
                case DELETE:
                    doDelete(orderMessage);
                    break;
            }
        }
    }

    /**
     * Records the message by order id even without a wave key, so a later update can still find
     * it; only keyed messages join a wave. Example: adds for orders A then B, both with key W,
     * give addEvent(W,{A}) then updateEvent(W,{A,B}).
     */
    private void doAdd(OrderMessage message) {

        final String orderId = OrderMessages.getOrderId(message);
        messages.put(orderId, message);

        final String basketId = message.getString(543);
        if (basketId == null) {
            return;
        }

        // Checked before put, because afterwards the key always exists.
        boolean isNew = !waveMessages.containsKey(basketId);
        waveMessages.put(basketId, message);

        if (isNew) {
            listener.addEvent(new WaveComposite(basketId, waveMessages.get(basketId)));
        } else {
            listener.updateEvent(new WaveComposite(basketId, waveMessages.get(basketId)));
        }
    }

    /**
     * If the wave key changed, the old message is first deleted from its old wave, then the new
     * one goes into its new wave. Example: order A alone in W1 moves to W2, giving
     * removeEvent(W1), then addEvent or updateEvent for W2 depending on whether W2 already had
     * messages. With an unchanged key the old message is swapped out in place and one updateEvent
     * follows; an unknown order is treated as an add.
     */
    private void doUpdate(OrderMessage message) {

        final String orderId = OrderMessages.getOrderId(message);
        OrderMessage oldMessage = messages.get(orderId);

        final String basketId = message.getString(543);
        if (oldMessage != null && !Objects.equals(basketId, oldMessage.getString(543))) {
            doDelete(oldMessage);
        }
        // Must come after the possible doDelete, since doDelete removes this order id from
        // messages.
        messages.put(orderId, message);
        if (basketId == null) {
            return;
        }

        // Add or update is decided by whether the wave is already known.
        boolean isUpdate = waveMessages.containsKey(basketId);
        if (oldMessage != null) {
            waveMessages.remove(basketId, oldMessage);
        }
        waveMessages.put(basketId, message);

        if (isUpdate) {
            listener.updateEvent(new WaveComposite(basketId, waveMessages.get(basketId)));
        } else {
            listener.addEvent(new WaveComposite(basketId, waveMessages.get(basketId)));
        }
    }

    /**
     * The wave key comes from the message passed in, not from the cached version. When the wave is
     * left empty, removeEvent gets a snapshot with no messages, which still matches the listed
     * wave because equality uses only the id; otherwise updateEvent carries the remaining
     * messages.
     */
    private void doDelete(OrderMessage message) {

        final String orderId = OrderMessages.getOrderId(message);
        messages.remove(orderId);

        final String basketId = message.getString(543);
        if (basketId == null) {
            return;
        }

        waveMessages.remove(basketId, message);

        if (!waveMessages.containsKey(basketId)) {
            listener.removeEvent(new WaveComposite(basketId));
        } else {
            listener.updateEvent(new WaveComposite(basketId, waveMessages.get(basketId)));
        }
    }
}
