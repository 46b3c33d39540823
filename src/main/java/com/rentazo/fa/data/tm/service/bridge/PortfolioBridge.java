/*
 * Relays portfolio provider callbacks to the channel actor as ServiceMessages once the inherited
 * query request is ready. Subscribing registers this actor with the portfolio provider and also
 * registers the shared trader action listener for a temporary request built from the same query.
 * Between a query start and finish, target creates go into queryCache and are sent as one
 * completion message. Removes and modifies held in pendingUpdates follow that completion in
 * arrival order. Delta, validate and trader action callbacks pass straight through, and create
 * must run first so the static trader action listener is set before any subscribe.
 */
package com.rentazo.fa.data.tm.service.bridge;

import java.util.ArrayList;
import java.util.List;

import akka.actor.ActorContext;
import akka.actor.ActorRef;
import akka.actor.TypedActor;
import akka.actor.TypedProps;
import akka.japi.Creator;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.service.ServiceMessages;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceListener;
import com.rentazo.fa.data.tm.service.traderaction.TraderActionQueryRequest;
import com.rentazo.fa.data.tm.service.traderaction.TraderActionServiceListener;

public class PortfolioBridge extends AbstractBridge implements PortfolioServiceListener {

    /**
     * Static and so shared by every PortfolioBridge; each create call overwrites it, so subscribe
     * and unsubscribe act on the most recently created trader action listener.
     */
    static TraderActionServiceListener TRADERACTION_SERVICELISTENER;

    /**
     * Remove and modify messages held while a query runs, sent after the completion message. A
     * query that ends without completing leaves them to be dropped when the next query starts.
     */
    private final List<Object> pendingUpdates = new ArrayList<Object>();

    private PortfolioBridge(ActorRef portfolioDispatcher) {
        super(portfolioDispatcher);
    }

    @Override
    void subscribe(AbstractQueryRequest queryRequest) {

        // Registers the typed proxy, not this object, so provider callbacks arrive through the
        // actor's mailbox.
        TMSystem.portfolioProvider().subscribe(queryRequest, getSelf());

        // The trader action request is derived from the same query, so trader actions for the
        // queried portfolio reach the TraderActionBridge while the portfolio query runs.
        TraderActionQueryRequest taRequest = TraderActionQueryRequest.createTemporaryRequest(queryRequest.toOrderMessage(0));

        TMSystem.traderActionProvider().subscribe(taRequest, TRADERACTION_SERVICELISTENER);
    }

    @Override
    void unsubscribe() {

        TMSystem.portfolioProvider().unsubscribe(getSelf());

        TMSystem.traderActionProvider().unsubscribe(TRADERACTION_SERVICELISTENER);
    }

    @Override
    public void portfolioQueryStarted() {

        if (!isQueryRequestReady()) {
            return;
        }

        // getAndSet returns the old flag, so a second start during a running query is ignored and
        // keeps what is already buffered; only the first start clears both buffers and sends the
        // start notice.
        if (!queryInProgress.getAndSet(true)) {
            queryCache.clear();
            pendingUpdates.clear();
            channelRef.tell(ServiceMessages.empty(ActorInfo.PORTFOLIO_QUERY_START), getActorRef());
        }
    }

    @Override
    public void portfolioQueryFinished() {

        // A finish with no matching start finds the flag false and sends nothing. For example
        // start, create A, modify B, finish sends START, then COMPLETE carrying A, then MODIFY B.
        if (queryInProgress.getAndSet(false)) {
            channelRef.tell(ServiceMessages.newMessage(ActorInfo.PORTFOLIO_QUERY_COMPLETE, queryCache), getActorRef());
            queryCache.clear();
            for (Object update : pendingUpdates) {
                channelRef.tell(update, getActorRef());
            }
            pendingUpdates.clear();
        }
    }

    /**
     * This callback, the two summary callbacks below and portfolioNotify have empty bodies, so
     * those notifications are never sent to the channel.
     */
    @Override
    public void summarizedPortfolioInfo(OrderMessage message) {
    }

    @Override
    public void summarizedTargetInfo(OrderMessage message) {
    }

    @Override
    public void summarizedPortfolioInfoRecalc(OrderMessage message) {
    }

    @Override
    public void targetCreate(OrderMessage message) {

        if (!isQueryRequestReady()) {
            return;
        }

        // Creates are buffered while a query runs, and removes and modifies are held until the
        // completion is sent. The delta, validate and trader action callbacks below are forwarded
        // at once.
        if (queryInProgress.get()) {
            queryCache.add(message);
            return;
        }

        channelRef.tell(ServiceMessages.newMessage(ActorInfo.PORTFOLIO_TARGET, message), getActorRef());
    }

    @Override
    public void targetRemove(OrderMessage message) {

        if (!isQueryRequestReady()) {
            return;
        }

        if (queryInProgress.get()) {
            pendingUpdates.add(ServiceMessages.newMessage(ActorInfo.PORTFOLIO_TARGET_REMOVE, message));
            return;
        }

        channelRef.tell(ServiceMessages.newMessage(ActorInfo.PORTFOLIO_TARGET_REMOVE, message), getActorRef());
    }

    @Override
    public void targetModify(OrderMessage message) {

        if (!isQueryRequestReady()) {
            return;
        }

        if (queryInProgress.get()) {
            pendingUpdates.add(ServiceMessages.newMessage(ActorInfo.PORTFOLIO_TARGET_MODIFY, message));
            return;
        }

        channelRef.tell(ServiceMessages.newMessage(ActorInfo.PORTFOLIO_TARGET_MODIFY, message), getActorRef());
    }

    @Override
    public void targetDelta(OrderMessage message) {

        if (!isQueryRequestReady()) {
            return;
        }

        channelRef.tell(ServiceMessages.newMessage(ActorInfo.PORTFOLIO_TARGET_DELTA, message), getActorRef());

    }

    @Override
    public void targetValidate(OrderMessage message) {

        if (!isQueryRequestReady()) {
            return;
        }

        channelRef.tell(ServiceMessages.newMessage(ActorInfo.PORTFOLIO_TARGET_VALIDATE, message), getActorRef());
    }

    @Override
    public void targetTraderAction(OrderMessage message) {

        if (!isQueryRequestReady()) {
            return;
        }

        channelRef.tell(ServiceMessages.newMessage(ActorInfo.TRADER_ACTION, message), getActorRef());
    }

    @Override
    public void targetTraderActionRemove(OrderMessage message) {

        if (!isQueryRequestReady()) {
            return;
        }

        channelRef.tell(ServiceMessages.newMessage(ActorInfo.TRADER_ACTION_REMOVE, message), getActorRef());
    }

    /**
     * TypedActor.self() gives the proxy of the actor currently running, so it works only when
     * called from inside this typed actor.
     */
    private PortfolioServiceListener getSelf() {
        return (PortfolioServiceListener) TypedActor.self();
    }

    /**
     * The trader action bridge is created and stored before this actor exists, so a subscribe on
     * the new actor finds the listener already set.
     */
    public static PortfolioServiceListener create(ActorContext parentContext, final ActorRef targetDispatcher) {

        TRADERACTION_SERVICELISTENER = TraderActionBridge.create(parentContext, targetDispatcher);

        // The actor name comes from the class via PathId, so a second create under the same parent
        // context fails in Akka because the name is already taken.
        return (PortfolioServiceListener) TypedActor.get(parentContext).typedActorOf(new TypedProps(PortfolioServiceListener.class, new Creator<PortfolioServiceListener>() {
            @Override
            public PortfolioServiceListener create() throws Exception {
                return new PortfolioBridge(targetDispatcher);
            }
        }), PathId.fromClass(PortfolioBridge.class).toAkkaId());
    }

    @Override
    public void portfolioNotify(OrderMessage message) {
    }
}
