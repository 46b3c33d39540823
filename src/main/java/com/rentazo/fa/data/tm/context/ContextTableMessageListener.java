/*
 * A typed actor that passes order messages on to another actor and keeps at most one portfolio
 * subscription, built from the latest context-table query. In onReceive, an OrderMessage is
 * forwarded to contextQueryListenerRef, a context-table query replaces the current subscription,
 * and the clear command string drops it. The portfolioTargetRequest field holds the request
 * currently subscribed, with EMPTY_TARGET_REQUEST meaning none. refreshQuery subscribes the same
 * request again. Every subscribe and unsubscribe call goes to the portfolio provider with this
 * actor's own proxy as the listener.
 */
package com.rentazo.fa.data.tm.context;

import akka.actor.ActorRef;
import akka.actor.TypedActor;
import akka.actor.TypedActorFactory;
import akka.actor.TypedProps;
import akka.japi.Creator;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.context.fields.ContextTable;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceAdapter;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceListener;
import com.rentazo.util.StringOut;

public class ContextTableMessageListener extends PortfolioServiceAdapter implements TypedActor.Receiver, TypedActor.PreStart, TypedActor.PostStop {
    /**
     * Sentinel for "no active subscription"; clearPortfolioTargetRequest tests it by reference and
     * resendPortfolioTargetRequest by equals.
     */
    private static final PortfolioQueryRequest EMPTY_TARGET_REQUEST = PortfolioQueryRequest.builder().build();

    private final ActorRef contextQueryListenerRef;
    /**
     * The request last passed to subscribe, or the sentinel once cleared or before any query
     * arrives.
     */
    private PortfolioQueryRequest portfolioTargetRequest = EMPTY_TARGET_REQUEST;

    public ContextTableMessageListener(final ActorRef contextQueryListenerRef) {
        this.contextQueryListenerRef = contextQueryListenerRef;
    }

    @Override
    public void postStop() {
        StringOut.println("Stopped TypedActor: " + getClass().getSimpleName());
    }

    @Override
    public void preStart() {
        StringOut.println("Starting TypedActor: " + getClass().getSimpleName());
    }

    @Override
    public void onReceive(Object message, ActorRef sender) {
        if (message instanceof OrderMessage) {
            // This actor's ActorRef is the sender, so replies from the target actor come back
            // here.
            this.contextQueryListenerRef.tell(message, getSelf());
        } else if (message instanceof ActSuperMessages.ActContextTableQuery) {
            // The old subscription is dropped before the new one is made, so a second query never
            // leaves two requests subscribed.
            clearPortfolioTargetRequest();
            ActSuperMessages.ActContextTableQuery actQueryTarget = (ActSuperMessages.ActContextTableQuery) message;
            ContextTable contextTable = actQueryTarget.getContextTable();
            Iterable<OEMessageAccount> accounts = actQueryTarget.getAccounts();
            String contextId = actQueryTarget.getContextId();
            portfolioTargetRequest = sendPortfolioTargetRequest(contextTable, accounts, contextId);
        } else if (message.equals("act.super.context.table.clear")) {
            clearPortfolioTargetRequest();
        }
    }

    @Override
    public void portfolioQueryStarted() {

    }

    @Override
    public void refreshQuery() {
        // The listener callback from the portfolio service, turned into a fresh subscription with
        // the unchanged request.
        resendPortfolioTargetRequest();
    }

    private void resendPortfolioTargetRequest() {
        // With nothing subscribed there is nothing to refresh.
        if (portfolioTargetRequest.equals(EMPTY_TARGET_REQUEST)) {
            return;
        }
        // clearPortfolioTargetRequest resets the field to the sentinel, so the request is saved
        // first and put back before subscribing again.
        PortfolioQueryRequest oldTargetRequest = portfolioTargetRequest;
        clearPortfolioTargetRequest();
        portfolioTargetRequest = oldTargetRequest;
        TMSystem.portfolioProvider().subscribe(portfolioTargetRequest, getExternalProxy());
    }

    private PortfolioQueryRequest sendPortfolioTargetRequest(ContextTable contextTable, Iterable<OEMessageAccount> accounts, String contextId) {
        PortfolioQueryRequest portfolioTargetRequest = PortfolioQueryRequest.builder()
            .accounts(ImmutableList.copyOf(accounts))
            .queryTarget(contextTable.getId())
            .contextId(contextId)
            .build();
        // The built request is both subscribed and returned, and the caller stores it as the
        // current target.
        TMSystem.portfolioProvider().subscribe(portfolioTargetRequest, getExternalProxy());
        return portfolioTargetRequest;
    }

    private void clearPortfolioTargetRequest() {
        // Unsubscribe is only sent when a real request was stored, so clearing twice calls the
        // provider once.
        if (portfolioTargetRequest != EMPTY_TARGET_REQUEST) {
            TMSystem.portfolioProvider().unsubscribe(getExternalProxy());
        }
        portfolioTargetRequest = EMPTY_TARGET_REQUEST;
    }

    private ActorRef getSelf() {
        // Resolves the ActorRef behind this typed actor's proxy, for use as a message sender.
        return TypedActor.get(TMSystem.system()).getActorRefFor(getExternalProxy());
    }

    private PortfolioServiceListener getExternalProxy() {
        return TypedActor.<PortfolioServiceListener>self();
    }

    /**
     * Creates the listener as a typed actor behind the PortfolioServiceListener interface, so
     * calls are routed through the actor system. Each creation wraps a new instance that forwards
     * to sendToRef.
     */
    public static PortfolioServiceListener createContextTableListener(TypedActorFactory typedActorFactory, final ActorRef sendToRef) {
        return typedActorFactory.typedActorOf(
            new TypedProps<PortfolioServiceListener>(PortfolioServiceListener.class,
                new Creator<PortfolioServiceListener>() {
                    @Override
                    public PortfolioServiceListener create() throws Exception {
                        return new ContextTableMessageListener(sendToRef);
                    }
                }));
    }
}
