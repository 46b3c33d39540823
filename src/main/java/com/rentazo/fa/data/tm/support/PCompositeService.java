/*
 * Turns the order messages of one service domain's query into one composite per order and tells
 * listening actors of them. Each message is stored under its composite id, and its symbol key is
 * subscribed through SubscribeSymbols. The composite is told as ADD or UPDATE only once the
 * SymbolGroup for that key has arrived. Five maps share this state: the message, the key per
 * composite, the composites per key, the last group per key, and the groups already told. The
 * query's end signal is held back until every stored message's key has a group.
 */
package com.rentazo.fa.data.tm.support;

import akka.actor.ActorRef;
import akka.actor.UntypedAbstractActor;
import akka.japi.Creator;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.SetMultimap;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.account.AccountService;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.actor.message.ActorMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.composite.UnitComposite;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.query.QueryRequests;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.symbol.util.SubscribeSymbols;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Makes one {@link UnitComposite} of each order message of a service's query and tells its
 * listeners of them, as ActorMessages ADD, UPDATE and DELETE carrying the composite, followed by
 * the domain's query complete signal (for instance PORTFOLIO_QUERY_COMPLETE) once every message of
 * the query has its symbol.
 * <p>
 * Listeners join with LISTENER_ADD and leave with LISTENER_REMOVE. The query runs over the
 * accounts of the first AccountService.CompleteAccounts it is sent (ask the accounts provider with
 * LISTENER_ADD), or over those of a query request sent to it.
 */
public class PCompositeService extends UntypedAbstractActor {

    private final ServiceDomain serviceDomain;
    private final ActorRef readerRef;
    /**
     * Keeps listeners in join order. A listener that joins twice is told once.
     */
    private final Set<ActorRef> listeners = new LinkedHashSet<>();

    /** The current message of each composite, by composite id. */
    private final Map<String, OrderMessage> orderMessages = new HashMap<>();
    /** The symbol each composite needs, by composite id. */
    private final Map<String, RequestSymbolKey> compositeSymbolKeys = new HashMap<>();
    /** The composites of each subscribed symbol. */
    private final SetMultimap<RequestSymbolKey, String> symbolComposites = HashMultimap.create();
    /** The last answer of the symbol provider for each subscribed symbol. */
    private final Map<RequestSymbolKey, SymbolGroup> symbolGroups = new HashMap<>();
    /** The composites listeners were told of, with the symbol group each was last told with. */
    private final Map<String, SymbolGroup> toldSymbolGroups = new HashMap<>();

    /**
     * Stops later CompleteAccounts from starting a second default query. QUERY_UNSUBSCRIBE clears
     * it, so the next account list can start one again.
     */
    private boolean isQuerySent = false;
    /**
     * Set by ORDER_MESSAGE_END and cleared only when the completion signal is sent. A symbol or
     * removal arriving later can then still finish the query.
     */
    private boolean isQueryCompletePending = false;

    public PCompositeService(final ServiceDomain serviceDomain) {
        this.serviceDomain = serviceDomain;
        this.readerRef = PServiceReader.create(serviceDomain, getContext());
    }

    @Override
    public void postStop() throws Exception {
        // releaseSymbol unsubscribes a key once its last composite leaves, so every key still here
        // is subscribed and must be released on stop.
        for (RequestSymbolKey key : symbolComposites.keySet()) {
            SubscribeSymbols.unsubscribe(getSelf(), key);
        }
        listeners.clear();
        super.postStop();
    }

    @Override
    public void onReceive(final Object message) throws Exception {
        if (message instanceof ActorMessage) {
            handleOrderMessage((ActorMessage) message);
        } else if (message instanceof SymbolGroup) {
            symbolReceived((SymbolGroup) message);
        } else if (message instanceof AccountService.CompleteAccounts) {
            if (!isQuerySent) {
                final List<Integer> accountNumbers = ((AccountService.CompleteAccounts) message).stream()
                        .map(Account::getAccountNumber)
                        .collect(Collectors.toList());
                // An empty account list starts no query and leaves isQuerySent false, so a later
                // non-empty list can still start one.
                if (!accountNumbers.isEmpty()) {
                    subscribe(QueryRequests.defaultRequestFor(serviceDomain, accountNumbers));
                }
            }
        } else if (message instanceof AbstractQueryRequest) {
            // An explicit request is sent even while a query is already running.
            subscribe((AbstractQueryRequest) message);
        } else if (ActorInfo.LISTENER_ADD.equals(message)) {
            listeners.add(getSender());
        } else if (ActorInfo.LISTENER_REMOVE.equals(message)) {
            listeners.remove(getSender());
        } else if (ActorInfo.QUERY_UNSUBSCRIBE.equals(message)) {
            readerRef.tell(ActorInfo.QUERY_UNSUBSCRIBE, getSelf());
            // Composites already told, and their symbol subscriptions, are kept.
            isQuerySent = false;
        } else if (ActorInfo.SYMBOL_UNSUBSCRIBE_ACK.equals(message)) {
            // nothing to do: the symbol was already forgotten
        } else {
            unhandled(message);
        }
    }

    /**
     * The request goes ahead of QUERY_SUBSCRIBE, as the reader drops its subscription on a request.
     */
    private void subscribe(final AbstractQueryRequest queryRequest) {
        readerRef.tell(queryRequest, getSelf());
        readerRef.tell(ActorInfo.QUERY_SUBSCRIBE, getSelf());
        isQuerySent = true;
    }

    private void handleOrderMessage(final ActorMessage actorMessage) {
        switch (actorMessage.info) {
            case ORDER_MESSAGE_ADD:
            case ORDER_MESSAGE_UPDATE:
                // Add and update share one path. Whether listeners see ADD or UPDATE depends only
                // on toldSymbolGroups, not on the kind of order message.
                addOrUpdate((OrderMessage) actorMessage.value);
                break;
            case ORDER_MESSAGE_REMOVE:
                remove((OrderMessage) actorMessage.value);
                break;
            case ORDER_MESSAGE_BEGIN:
                tellListeners(queryStartInfo());
                break;
            case ORDER_MESSAGE_END:
                // Completion is deferred rather than sent here, because some messages may still
                // wait for their symbol.
                isQueryCompletePending = true;
                tellQueryCompleteIfReady();
                break;
            default:
                unhandled(actorMessage);
                break;
        }
    }

    private void addOrUpdate(final OrderMessage orderMessage) {
        final String id = compositeIdOf(orderMessage);
        orderMessages.put(id, orderMessage);

        final RequestSymbolKey key = RequestSymbolKey.create(orderMessage);
        // If an update moves composite "A" from key K1 to K2, "A" leaves K1. K1 is unsubscribed if
        // no other composite still uses it, and K2 is subscribed if it is new.
        final RequestSymbolKey previousKey = compositeSymbolKeys.put(id, key);
        if (previousKey != null && !previousKey.equals(key)) {
            releaseSymbol(previousKey, id);
        }
        // Checked before the put, so only the first composite of a key subscribes it. Repeated
        // updates on the same key do not subscribe again.
        final boolean isNewSymbol = !symbolComposites.containsKey(key);
        symbolComposites.put(key, id);
        if (isNewSymbol) {
            SubscribeSymbols.subscribe(getSelf(), key);
        }

        // Without a group yet, nothing is told now; symbolReceived tells the composite when the
        // group arrives.
        final SymbolGroup symbolGroup = symbolGroups.get(key);
        if (symbolGroup != null) {
            tellComposite(id, orderMessage, symbolGroup);
        }
    }

    private void remove(final OrderMessage orderMessage) {
        final String id = compositeIdOf(orderMessage);
        orderMessages.remove(id);
        // Removing an unknown id changes nothing here, but can still complete a pending query
        // below.
        final RequestSymbolKey key = compositeSymbolKeys.remove(id);
        final SymbolGroup symbolGroup = toldSymbolGroups.remove(id);
        if (key != null) {
            releaseSymbol(key, id);
        }
        // Listeners get DELETE only for composites they were told of. One removed while still
        // waiting for its symbol is dropped without a message.
        if (symbolGroup != null) {
            tellListeners(ActorMessage.obtain(ActorInfo.DELETE, compositeOf(id, orderMessage, symbolGroup)));
        }
        // Removing the last message that waited for its symbol can complete the query.
        tellQueryCompleteIfReady();
    }

    private void symbolReceived(final SymbolGroup symbolGroup) {
        final RequestSymbolKey key = symbolGroup.getRequestSymbolKey();
        // A late group for a key already released is ignored, so it does not refill symbolGroups
        // for a key nobody uses.
        if (!symbolComposites.containsKey(key)) {
            return;
        }
        symbolGroups.put(key, symbolGroup);
        for (String id : ImmutableList.copyOf(symbolComposites.get(key))) {
            final OrderMessage orderMessage = orderMessages.get(id);
            if (orderMessage != null) {
                tellComposite(id, orderMessage, symbolGroup);
            }
        }
        tellQueryCompleteIfReady();
    }

    private void tellComposite(final String id, final OrderMessage orderMessage, final SymbolGroup symbolGroup) {
        // put returns the previous group. Null means this is the first tell, giving ADD; every
        // later group or message for the composite gives UPDATE.
        final ActorInfo info = toldSymbolGroups.put(id, symbolGroup) == null ? ActorInfo.ADD : ActorInfo.UPDATE;
        tellListeners(ActorMessage.obtain(info, compositeOf(id, orderMessage, symbolGroup)));
    }

    private void releaseSymbol(final RequestSymbolKey key, final String id) {
        // Removes only this id's pair; other composites on the key keep it subscribed.
        symbolComposites.remove(key, id);
        if (!symbolComposites.containsKey(key)) {
            // Dropping the group means that if the key is subscribed again later, its composites
            // wait for a fresh group.
            symbolGroups.remove(key);
            SubscribeSymbols.unsubscribe(getSelf(), key);
        }
    }

    /**
     * The query is complete for the listeners once no message of it waits for its symbol.
     */
    private void tellQueryCompleteIfReady() {
        if (!isQueryCompletePending) {
            return;
        }
        // Example: composites A and B on K1 and C on K2, with a group for K1 only, give true, so
        // nothing is sent. When K2's group arrives, the check is false and completion goes out.
        // With no composites at all, completion is sent at once on ORDER_MESSAGE_END.
        final boolean isWaiting = compositeSymbolKeys.values().stream().anyMatch(k -> !symbolGroups.containsKey(k));
        if (!isWaiting) {
            isQueryCompletePending = false;
            tellListeners(queryCompleteInfo());
        }
    }

    private void tellListeners(final Object message) {
        for (ActorRef listener : listeners) {
            listener.tell(message, getSelf());
        }
    }

    private static UnitComposite compositeOf(final String id, final OrderMessage orderMessage, final SymbolGroup symbolGroup) {
        final List<OrderMessage> message = ImmutableList.of(orderMessage);
        // Portfolio messages go in the first list, all others in the second; the third list is
        // always empty.
        if (OrderMessages.isPortfolioMessage(orderMessage)) {
            return UnitComposite.create(id, symbolGroup, message, ImmutableList.of(), ImmutableList.of());
        }
        return UnitComposite.create(id, symbolGroup, ImmutableList.of(), message, ImmutableList.of());
    }

    private static String compositeIdOf(final OrderMessage orderMessage) {
        // Two messages yielding the same id share one composite, and the later one replaces the
        // earlier in orderMessages.
        return OrderMessages.isPortfolioMessage(orderMessage)
                ? OrderMessages.getTargetIdString(orderMessage)
                : CalculatorProvider.idFrom(orderMessage);
    }

    private ActorInfo queryStartInfo() {
        // Domains not listed fall through to the portfolio signal, as in queryCompleteInfo.
        switch (serviceDomain) {
            case PENDING:
                return ActorInfo.PENDING_ORDER_QUERY_START;
            case POSITION:
                return ActorInfo.POS_QUERY_START;
            case TRADERACTION:
                return ActorInfo.TRADER_ACTION_START;
            case PORTFOLIO:
            default:
                return ActorInfo.PORTFOLIO_QUERY_START;
        }
    }

    private ActorInfo queryCompleteInfo() {
        switch (serviceDomain) {
            case PENDING:
                return ActorInfo.PENDING_ORDER_QUERY_COMPLETE;
            case POSITION:
                return ActorInfo.POS_QUERY_COMPLETE;
            case TRADERACTION:
                return ActorInfo.TRADER_ACTION_STOP;
            case PORTFOLIO:
            default:
                return ActorInfo.PORTFOLIO_QUERY_COMPLETE;
        }
    }

    /**
     * Lets Props build the actor for a given domain. serialVersionUID is needed because
     * akka.japi.Creator is Serializable.
     */
    public static class PCompositeServiceCreator implements Creator<PCompositeService> {

        private static final long serialVersionUID = 1L;

        private final ServiceDomain serviceDomain;

        public PCompositeServiceCreator(final ServiceDomain serviceDomain) {
            this.serviceDomain = serviceDomain;
        }

        @Override
        public PCompositeService create() throws Exception {
            // Each call builds a new actor instance, which creates its own reader.
            return new PCompositeService(serviceDomain);
        }
    }
}
