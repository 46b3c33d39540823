/*
 * Relays position provider callbacks to the channel actor as ServiceMessages. While a query runs,
 * history and P&L messages are buffered in queryCache and sent together in the completion message.
 * Outside a query they are sent one by one, but only when they carry an order id. Remove and bust
 * callbacks skip the readiness check and the buffer and go straight to the channel, and query ids
 * are forwarded unwrapped.
 */
package com.rentazo.fa.data.tm.service.bridge;

import akka.actor.ActorContext;
import akka.actor.ActorRef;
import akka.actor.TypedActor;
import akka.actor.TypedProps;
import akka.japi.Creator;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.query.QueryId;
import com.rentazo.fa.data.tm.service.ServiceMessages;
import com.rentazo.fa.data.tm.service.position.PositionServiceListener;

public class PositionBridge extends AbstractBridge implements PositionServiceListener {

    private PositionBridge(ActorRef positionDispatcher) {
        super(positionDispatcher);
    }

    @Override
    void subscribe(AbstractQueryRequest queryRequest) {
        TMSystem.positionProvider().subscribe(queryRequest, getSelf());
    }

    @Override
    void unsubscribe() {
        TMSystem.positionProvider().unsubscribe(getSelf());
    }

    @Override
    public void positionQueryStarted() {

        if (!isQueryRequestReady()) {
            return;
        }

        // Only the first start of a query clears the buffer and tells the channel; a repeated
        // start is ignored.
        if (!queryInProgress.getAndSet(true)) {
            queryCache.clear();
            channelRef.tell(ServiceMessages.empty(ActorInfo.POS_QUERY_START), getActorRef());
        }
    }

    @Override
    public void positionQueryFinished() {

        // A finish without a running query sends nothing, so no empty completion is produced.
        if (queryInProgress.getAndSet(false)) {
            channelRef.tell(ServiceMessages.newMessage(ActorInfo.POS_QUERY_COMPLETE, queryCache), getActorRef());
            queryCache.clear();
        }
    }

    @Override
    public void positionBroadcast(OrderMessage message) {
    }

    @Override
    public void positionQueryId(QueryId queryId) {

        // The query id goes out as the raw object, without a readiness check or a ServiceMessages
        // wrapper.
        channelRef.tell(queryId, getActorRef());
    }

    @Override
    public void positionHistory(OrderMessage message) {

        if (!isQueryRequestReady()) {
            return;
        }

        // Buffered messages are added before the order id check, so the completion can hold
        // messages that would be dropped outside a query.
        if (queryInProgress.get()) {
            queryCache.add(message);
            return;
        }

        String mainId = OrderMessages.getOrderId(message);

        if (mainId == null) {
            return;
        }

        channelRef.tell(ServiceMessages.newMessage(ActorInfo.POS_HISTORY, message), getActorRef());
    }

    @Override
    public void positionPL(OrderMessage message) {

        if (!isQueryRequestReady()) {
            return;
        }

        if (queryInProgress.get()) {
            queryCache.add(message);
            return;
        }

        String mainId = OrderMessages.getOrderId(message);

        if (mainId == null) {
            return;
        }

        channelRef.tell(ServiceMessages.newMessage(ActorInfo.POS_PL, message), getActorRef());
    }

    @Override
    public void positionRemove(OrderMessage message) {

        // A message without field 61698 is ignored. With a value of 0x25, 0x25 & 0x20 gives 0x20
        // and nothing is sent, while 0x05 gives 0 and the position is cleared.
        OEField summary = message.findField(61698);

        if (summary == null) {
            return;
        }

        String mainId = OrderMessages.getOrderId(message);
        if (mainId == null) {
            return;
        }

        // only clear the position when flag bit 0x20 is not set
        if ((summary.getDataAsInt() & 0x20) == 0) {
            // A position the running query found is not sent again with its completion.
            queryCache.removeIf(m -> mainId.equals(OrderMessages.getOrderId(m)));
            // The clear is sent at once even while a query runs, and the matching cached entries
            // have already been removed.
            channelRef.tell(ServiceMessages.newMessage(ActorInfo.POS_CLEAR_POSITION, message), getActorRef());
        }
    }

    @Override
    public void positionBust(OrderMessage message) {

        // Sent as POS_CLEAR_HISTORY whatever the query state, with no readiness check.
        String mainId = OrderMessages.getOrderId(message);

        if (mainId == null) {
            return;
        }

        channelRef.tell(ServiceMessages.newMessage(ActorInfo.POS_CLEAR_HISTORY, message), getActorRef());
    }

    private PositionServiceListener getSelf() {
        return (PositionServiceListener) TypedActor.self();
    }

    public static PositionServiceListener create(ActorContext parentContext, final ActorRef positionDispatcher) {

        return (PositionServiceListener) TypedActor.get(parentContext).typedActorOf(new TypedProps(PositionServiceListener.class, new Creator<PositionServiceListener>() {
            @Override
            public PositionServiceListener create() throws Exception {
                return new PositionBridge(positionDispatcher);
            }
        }), PathId.fromClass(PositionBridge.class).toAkkaId());
    }
}
