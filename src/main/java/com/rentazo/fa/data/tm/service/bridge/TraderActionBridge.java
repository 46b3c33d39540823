/*
 * Collects trader action notifications and delivers them to the actor behind the portfolio
 * provider, looking up that actor ref through the TypedActor extension on each send. A query start
 * sends a start notice to the channel and begins buffering info messages in queryCache. Stop sends
 * the buffer as one list. Removes, and infos arriving outside a query, are sent one message at a
 * time.
 */
package com.rentazo.fa.data.tm.service.bridge;

import akka.actor.ActorContext;
import akka.actor.ActorRef;
import akka.actor.TypedActor;
import akka.actor.TypedProps;
import akka.japi.Creator;

import java.util.ArrayList;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.service.ServiceMessages;
import com.rentazo.fa.data.tm.service.traderaction.TraderActionServiceListener;

/**
 * A bridge for handling trader action notifications and forwarding them to the portfolio provider
 */
public class TraderActionBridge extends AbstractBridge implements TraderActionServiceListener {

    private TraderActionBridge(ActorRef traderActionDispatcher) {
        super(traderActionDispatcher);
    }

    @Override
    void subscribe(AbstractQueryRequest queryRequest) {
        TMSystem.traderActionProvider().subscribe(queryRequest, getSelf());
    }

    @Override
    void unsubscribe() {
        TMSystem.traderActionProvider().unsubscribe(getSelf());
    }

    @Override
    public void traderActionQueryStart() {

        if (!isQueryRequestReady()) {
            return;
        }

        // Only the transition from not running to running clears the cache and notifies the
        // channel, so a repeated start keeps the buffered actions.
        if (!queryInProgress.getAndSet(true)) {
            queryCache.clear();
            // The start notice goes to the channel, while the buffered data later goes to the
            // portfolio provider.
            channelRef.tell(ServiceMessages.empty(ActorInfo.TRADER_ACTION_START), getActorRef());
        }
    }

    @Override
    public void traderActionQueryStop() {

        // A stop without a running query finds the flag false and sends nothing, not even an empty
        // list.
        if (queryInProgress.getAndSet(false)) {

            // Flush the cached trader actions to the portfolio provider
            TypedActor.get(TMSystem.system()).getActorRefFor(TMSystem.portfolioProvider()).tell(new ArrayList<Object>(queryCache), getActorRef());
            // A copy of the whole cache goes to the portfolio provider as a single message. It is then
            // emptied for the next query.
            queryCache.clear();
        }
    }

    @Override
    public void traderActionInfo(OrderMessage message) {

        // Unlike the start callback, info messages are not gated by isQueryRequestReady and are
        // buffered or forwarded in any state.
        if (queryInProgress.get()) {
            queryCache.add(message);
            return;
        }

        TypedActor.get(TMSystem.system()).getActorRefFor(TMSystem.portfolioProvider()).tell(message, getActorRef());
    }

    /**
     * Removes are never buffered; they go to the portfolio provider at once even while a query
     * runs.
     */
    @Override
    public void traderActionRemove(OrderMessage message) {
        TypedActor.get(TMSystem.system()).getActorRefFor(TMSystem.portfolioProvider()).tell(message, getActorRef());
    }

    private TraderActionServiceListener getSelf() {
        return (TraderActionServiceListener) TypedActor.self();
    }

    /**
     * Called from PortfolioBridge.create. The actor is named after this class through PathId, so
     * the name is fixed for each parent context.
     */
    public static TraderActionServiceListener create(ActorContext parentContext, final ActorRef targetDispatcher) {

        return (TraderActionServiceListener) TypedActor.get(parentContext).typedActorOf(new TypedProps(TraderActionServiceListener.class, new Creator<TraderActionServiceListener>() {
            @Override
            public TraderActionServiceListener create() throws Exception {
                return new TraderActionBridge(targetDispatcher);
            }
        }), PathId.fromClass(TraderActionBridge.class).toAkkaId());
    }
}
