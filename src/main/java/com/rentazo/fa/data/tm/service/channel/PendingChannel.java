/*
 * Keeps a cache of pending orders keyed by order ID and turns incoming service messages into
 * changes to that cache. A query start clears the cache and is passed on, after which order
 * messages refill it. Delta messages are merged into the cached copy, and removals are enriched
 * with fields kept from the cached copy. Query requests go on to a bridge actor created with this
 * channel, lookup requests are answered straight from the cache, and replay sends the whole cache
 * to one listener in a single message.
 */
package com.rentazo.fa.data.tm.service.channel;

import akka.actor.ActorRef;

import com.google.common.base.Joiner;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessageBuilder;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.FindPendingOrderMsg;
import com.rentazo.fa.data.tm.actor.FoundPendingOrderMsg;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.bus.ErrorEnvelope;
import com.rentazo.fa.data.tm.bus.ErrorTopic;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.service.ServiceMessages;
import com.rentazo.fa.data.tm.service.bridge.PendingBridge;
import com.rentazo.fa.data.tm.service.pending.PendingQueryRequest;

public class PendingChannel extends AbstractChannel {
    /**
     * Created once per channel instance from this actor's context and self reference; getBridgeRef
     * returns this same reference, so both paths reach one actor.
     */
    private final ActorRef pendingBridge = getActorRefFor(PendingBridge.create(getContext(),
                                                                               getSelf()));

    /**
     * Returns true when the message is one of the three handled kinds and false otherwise, leaving
     * anything else to the caller.
     */
    @SuppressWarnings("boxing")
    @Override
    boolean isOnReceiveHandled(Object message) throws Exception {
        if (message instanceof ServiceMessage) {
            serviceMessage((ServiceMessage) message);
        } else if (message instanceof PendingQueryRequest) {
            // forward keeps the original sender, so the bridge's answer goes to the requester
            // rather than to this channel.
            pendingBridge.forward(message,
                                  getContext());
        } else if (message instanceof FindPendingOrderMsg) {
            doFindPendingOrder((FindPendingOrderMsg) message);
        } else {
            return false;
        }
        return true;
    }

    private void serviceMessage(final ServiceMessage serviceMessage) {
        // Infos without a case reach default and are dropped silently.
        // PENDING_ORDER_QUERY_COMPLETE takes the same path as a single pending order, and both
        // delta kinds share one path that updateOrderMessage later splits by message ID.
        switch (serviceMessage.info()) {
            case PENDING_ORDER_QUERY_START:
                queryStart(serviceMessage);
                break;
            case PENDING_ORDER_QUERY_COMPLETE:
                addServiceMessage(serviceMessage);
                break;
            case PENDING_ORDER:
                addServiceMessage(serviceMessage);
                break;
            case PENDING_ORDER_DELTA:
            case PENDING_ORDER_OSU_DELTA:
                updateServiceMessage(serviceMessage);
                break;
            case PENDING_ORDER_REMOVE:
                removeServiceMessage(serviceMessage);
                break;
            default:
                break;
        }
    }

    @Override
    ServiceDomain getServiceDomain() {
        return ServiceDomain.PENDING;
    }

    @Override
    ActorRef getBridgeRef() {
        return pendingBridge;
    }

    @Override
    void replayDataTo(ActorRef listener) {
        // All cached orders go out in one message tagged PENDING_ORDER, with this channel as
        // sender; the tell happens even when the cache is empty.
        listener.tell(ServiceMessages.newMessage(ActorInfo.PENDING_ORDER,
                                                 orderMessages.values()),
                      getSelf());
    }

    private void queryStart(ServiceMessage serviceMessage) {
        // The cache is emptied before the start is passed on, so orders left from an earlier query
        // cannot survive into the new snapshot or a later replay.
        orderMessages.clear();
        tellBroadcast(serviceMessage);

    }

    @Override
    void addOrderMessage(OrderMessage message) {

        // Invalid messages are dropped without a log; a second message with the same order ID
        // replaces the first.
        if (!isValidOrderMessage(message)) {
            return;
        }
        final String msgKey = OrderMessages.getOrderId(message);
        orderMessages.put(msgKey,
                          message);
    }

    @Override
    OrderMessage updateOrderMessage(OrderMessage orderMessage) {

        // An invalid delta comes back unchanged with the cache left as it was, unlike a delta with
        // no cached order, which returns null.
        if (!isValidOrderMessage(orderMessage)) {
            return orderMessage;
        }

        String msgKey = OrderMessages.getOrderId(orderMessage);

        OrderMessage oldMessage = orderMessages.get(msgKey);
        // A delta for an order not in the cache cannot be merged. The failure is published on the
        // error bus and logged with the delta's contents, null is returned, and the cache stays
        // untouched.
        if (oldMessage == null) {

            final String busMessage = "Pending Service Failure (1021). Received delta message (msgKey="
                                      + msgKey
                                      + ") which has no source message. Please refresh data. (tag:NEOCLEZ-217)";

            TMSystem.errorBus().publish(ErrorEnvelope.create(ErrorTopic.ORDER_SERVICE,
                                                             "Error: " + busMessage));
            debug.error(Joiner.on("<<LEVEL_2>>").join(busMessage,
                                                      orderMessage.toString(2)));
            return null;
        }

        OrderMessage updatedMessage;

        // Messages with ID 1843 take the OSU merge, which copies only one text field; all others
        // merge every delta field over the cached copy.
        if (orderMessage.getID() == 1843) {
            updatedMessage = updateOSUDeltaMessage(oldMessage,
                                                   orderMessage);
        } else {
            updatedMessage = updateDeltaMessage(oldMessage,
                                                orderMessage);
        }

        // The merged copy replaces the cached one under the same key, so later deltas build on it.
        orderMessages.put(msgKey,
                          updatedMessage);

        return updatedMessage;

    }

    @Override
    OrderMessage removeOrderMessage(OrderMessage message) {

        // An invalid removal returns null, and a removal for an order not in the cache hands back
        // the incoming message unchanged.
        if (!isValidOrderMessage(message)) {
            return null;
        }
        String msgKey = OrderMessages.getOrderId(message);

        OrderMessage deletedMessage = orderMessages.remove(msgKey);

        if (deletedMessage == null) {
            return message;
        }

        // Retain parent and type information from the cached message
        OEField typeField = deletedMessage.findField(681);
        OEField parentField = deletedMessage.findField(684);

        if (typeField == null && parentField == null) {
            return message;
        }

        // The result is a copy of the incoming removal, not the cached message, with the two
        // cached fields put in.
        OrderMessageBuilder builder = ImmutableOrderMessage.copyBuilder(message).replaceField(typeField).replaceField(parentField);

        OEFieldLong portfolioTargetId = deletedMessage.getOEFieldLong(36903);
        // Field 36903 is carried over only when the cached message has it; otherwise the removal
        // keeps whatever it brought.
        if (portfolioTargetId != null) {
            builder.replaceField(portfolioTargetId);
        }

        return builder.build();

    }

    private void doFindPendingOrder(FindPendingOrderMsg msg) {
        String mainOrderId = msg.getMainOrderId();
        // The main order ID is looked up in the same cache that addOrderMessage fills; an unknown
        // ID gives a null order, and a reply is sent either way.
        final OrderMessage foundMessage = orderMessages.get(mainOrderId);
        // The reply goes to the sender carried in the request rather than to getSender(), and it
        // echoes the request ID so the requester can match it.
        msg.getSender().tell(new FoundPendingOrderMsg(msg.getRequestId(),
                                                      msg.getMainOrderId(),
                                                      foundMessage),
                             getSelf());
    }

    static OrderMessage updateDeltaMessage(OrderMessage oldMessage,
                                           OrderMessage deltaMessage) {

        // Builds a new message instead of changing the cached one: cached fields go in first, then
        // the delta's fields are applied through replaceFields, so fields the delta lacks keep
        // their cached values.
        final OrderMessageBuilder builder = ImmutableOrderMessage.builder();

        // Need to store the message type since we updating OrderMessage object
        builder.setType(oldMessage.getType());

        builder.addFields(oldMessage.getAllFields());
        builder.replaceFields(deltaMessage.getAllFields());
        return builder.build();
    }

    static OrderMessage updateOSUDeltaMessage(OrderMessage oldMessage,
                                              OrderMessage deltaMessage) {

        // The delta's text field is copied into the OSU text field of the cached message
        OEField deltaTextField = deltaMessage.findField(45);
        // Other delta fields are ignored. Without field 45, the cached message comes back
        // unchanged and the caller stores it again.
        if (deltaTextField != null) {
            OEField deltaOSUField = new OEFieldString(64797,
                                                      deltaTextField.getDataAsString());
            final OrderMessageBuilder builder = ImmutableOrderMessage.builder();
            // Need to store the message type since we updating OrderMessage object
            builder.setType(oldMessage.getType());
            builder.addFields(oldMessage.getAllFields());
            builder.replaceField(deltaOSUField);
            return builder.build();

        }

        return oldMessage;
    }

    public static boolean isPendingCompleted(OEMessage message) {
        // A missing action field means not completed; otherwise only action values 65315 and 65316
        // count.
        OEFieldLong actionValue = message.getOEFieldLong(OEFieldIDs.iOE_ACTION);
        if (actionValue != null) {
            switch (actionValue.getInteger()) {
                case 65315:
                case 65316:
                    return true;
            }
        }
        return false;
    }

    public static boolean isPendingRejected(OEMessage message) {
        // Same check as isPendingCompleted but for action values 14 and 65116; a message without
        // the action field is not rejected.
        OEFieldLong actionValue = message.getOEFieldLong(OEFieldIDs.iOE_ACTION);
        if (actionValue != null) {
            switch (actionValue.getInteger()) {
                case 14:
                case 65116:
                    return true;
            }
        }
        return false;
    }
}
