package com.rentazo.fa.data.tm.analytics;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;
import akka.actor.TypedActor;
import akka.actor.TypedProps;
import akka.japi.Creator;

import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.analytics.Analytics;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.analytics.AnalyticsListener;
import com.rentazo.fa.data.analytics.AnalyticsSubscription;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.account.Accounts;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.debug.DebugId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The analytics dispatcher's link to the analytics service: a typed actor that subscribes the
 * analytics fields the dispatcher asks for ({@link AnalyticsDispatcher.SubscribeAnalyticsFields})
 * on the accounts it asks for ({@link Accounts}), and hands each value the service sends
 * (an {@link AnalyticsField}) to the dispatcher. Each new set of fields or accounts replaces the
 * subscriptions; they are dropped when the bridge stops.
 */
public class AnalyticsBridge implements AnalyticsListener, TypedActor.Receiver, TypedActor.PostStop {

    private final ActorRef dispatcherRef;
    private final DebugId debug = DebugId.fromClass(AnalyticsBridge.class).setTag(AnalyticsDispatcher.DEBUG_TAG).toDebugId();
    private final List<AnalyticsSubscription> subscriptions = new ArrayList<>();
    private Set<Integer> fieldIds = ImmutableSet.of();
    private Set<Account> accounts = ImmutableSet.of();

    public AnalyticsBridge(ActorRef dispatcherRef) {
        this.dispatcherRef = dispatcherRef;
    }

    @Override
    public void onReceive(Object message, ActorRef sender) {
        if (message instanceof AnalyticsDispatcher.SubscribeAnalyticsFields) {
            fieldIds = ImmutableSet.copyOf((AnalyticsDispatcher.SubscribeAnalyticsFields) message);
            resubscribe();
        } else if (message instanceof Accounts) {
            accounts = ImmutableSet.copyOf((Accounts) message);
            resubscribe();
        } else {
            debug.unhandled(message, sender);
        }
    }

    @Override
    public void postStop() {
        unsubscribe();
    }

    /**
     * @param data a value of a subscribed field, or a list of them; initial values of other kinds
     *             are not the dispatcher's
     */
    @Override
    public void analyticsDataReceived(Object data) {
        if (data instanceof AnalyticsField) {
            dispatcherRef.tell(data, ActorRef.noSender());
        } else if (data instanceof Iterable) {
            for (Object item : (Iterable<?>) data) {
                if (item instanceof AnalyticsField) {
                    dispatcherRef.tell(item, ActorRef.noSender());
                }
            }
        }
    }

    @Override
    public void analyticsFieldDefinitionsReceived(Map<Integer, AnalyticsField> fields) {
        dispatcherRef.tell(AnalyticsDefinitions.AnalyticFieldDefinitions.of(fields.values()), ActorRef.noSender());
    }

    private void resubscribe() {
        unsubscribe();
        if (fieldIds.isEmpty() || accounts.isEmpty()) {
            return;
        }
        final Analytics analytics = AnalyticsFactory.getInstance();
        // the proxy, so the service's calls come through this actor's mailbox
        final AnalyticsListener self = TypedActor.self();
        for (Account account : accounts) {
            final OEMessageAccount messageAccount = Accounts.toOEMessageAccount(account.getAccountNumber());
            if (messageAccount == null) {
                debug.warn("No order entry account for analytics of account " + account.getAccountNumber());
                continue;
            }
            final AnalyticsSubscription[] accountSubscriptions = analytics.subscribeAccount(messageAccount, self, fieldIds);
            if (accountSubscriptions != null) {
                Collections.addAll(subscriptions, accountSubscriptions);
            }
        }
    }

    private void unsubscribe() {
        if (!subscriptions.isEmpty()) {
            AnalyticsFactory.getInstance().unsubscribe(new ArrayList<>(subscriptions));
            subscriptions.clear();
        }
    }

    /**
     * @return the bridge of the dispatcher, a typed actor in the dispatcher's context
     */
    public static AnalyticsListener create(AbstractActor.ActorContext context, ActorRef dispatcherRef) {
        return TypedActor.get(context).typedActorOf(
                new TypedProps<AnalyticsBridge>(AnalyticsListener.class, new BridgeCreator(dispatcherRef)),
                PathId.fromClass(AnalyticsBridge.class).toAkkaId());
    }

    private static final class BridgeCreator implements Creator<AnalyticsBridge> {

        private static final long serialVersionUID = 1L;

        private final ActorRef dispatcherRef;

        BridgeCreator(ActorRef dispatcherRef) {
            this.dispatcherRef = dispatcherRef;
        }

        @Override
        public AnalyticsBridge create() {
            return new AnalyticsBridge(dispatcherRef);
        }
    }
}
