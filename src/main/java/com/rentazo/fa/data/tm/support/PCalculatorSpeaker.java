package com.rentazo.fa.data.tm.support;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;
import akka.japi.Creator;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.actor.message.ActorMessage;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.symbol.util.SubscribeSymbols;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A {@link PSpeaker} with market data: it passes the order messages of a query to its listener
 * together with the data of their symbols. A message whose symbol is not subscribed yet is held
 * until the symbol provider answers, and every later answer for a symbol updates the rows of that
 * symbol. Symbols no row needs any more are unsubscribed.
 * <p>
 * It takes the same messages as a PSpeaker (a query request, QUERY_SUBSCRIBE, QUERY_UNSUBSCRIBE,
 * QUERY_REFRESH, CHANNEL_UNREGISTER) and hands them to the PSpeaker it runs as its child.
 */
public class PCalculatorSpeaker extends UntypedAbstractActor {

    private final PCalculatorListener listener;
    private final ActorRef speakerRef;

    /** The current message of each order, by order id. */
    private final Map<String, OrderMessage> orderMessages = new HashMap<>();
    /** The symbol each order needs, by order id. */
    private final Map<String, RequestSymbolKey> orderSymbolKeys = new HashMap<>();
    /** The orders of each subscribed symbol. */
    private final SetMultimap<RequestSymbolKey, String> symbolOrders = HashMultimap.create();
    /** The last answer of the symbol provider for each subscribed symbol. */
    private final Map<RequestSymbolKey, SymbolGroup> symbolGroups = new HashMap<>();

    private PCalculatorSpeaker(final PCalculatorListener listener, final ServiceDomain serviceDomain) {
        this.listener = Objects.requireNonNull(listener);
        final ActorRef self = getSelf();
        this.speakerRef = getContext().actorOf(
                Props.create(new PSpeaker.PSpeakerCreator(new ForwardingServiceListener(self), serviceDomain)),
                PathId.fromClass(PSpeaker.class).withEnum(serviceDomain).toAkkaUniqueId());
    }

    @Override
    public void postStop() throws Exception {
        for (RequestSymbolKey key : symbolOrders.keySet()) {
            SubscribeSymbols.unsubscribe(getSelf(), key);
        }
        symbolOrders.clear();
        symbolGroups.clear();
        orderMessages.clear();
        orderSymbolKeys.clear();
        super.postStop();
    }

    @Override
    public void onReceive(final Object message) throws Exception {
        if (message instanceof ActorMessage) {
            final ActorMessage actorMessage = (ActorMessage) message;
            switch (actorMessage.info) {
                case ORDER_MESSAGE_ADD:
                case ORDER_MESSAGE_UPDATE:
                    addOrUpdate((OrderMessage) actorMessage.value);
                    break;
                case ORDER_MESSAGE_REMOVE:
                    remove((OrderMessage) actorMessage.value);
                    break;
                case ORDER_MESSAGE_BEGIN:
                    listener.queryStart();
                    break;
                case ORDER_MESSAGE_END:
                    listener.queryComplete();
                    break;
                default:
                    unhandled(message);
                    break;
            }
        } else if (message instanceof SymbolGroup) {
            symbolReceived((SymbolGroup) message);
        } else if (message instanceof AbstractQueryRequest
                || ActorInfo.QUERY_SUBSCRIBE.equals(message)
                || ActorInfo.QUERY_UNSUBSCRIBE.equals(message)
                || ActorInfo.QUERY_REFRESH.equals(message)
                || ActorInfo.CHANNEL_UNREGISTER.equals(message)) {
            speakerRef.tell(message, getSelf());
        } else if (ActorInfo.SYMBOL_UNSUBSCRIBE_ACK.equals(message)) {
            // nothing to do: the symbol was already forgotten
        } else {
            unhandled(message);
        }
    }

    private void addOrUpdate(final OrderMessage orderMessage) {
        final String orderId = OrderMessages.getOrderId(orderMessage);
        final OrderMessage previousMessage = orderMessages.put(orderId, orderMessage);

        final RequestSymbolKey key = RequestSymbolKey.create(orderMessage);
        final RequestSymbolKey previousKey = orderSymbolKeys.put(orderId, key);
        // the listener has a row for the order once its symbol was answered
        final boolean isShown = previousMessage != null && previousKey != null && symbolGroups.containsKey(previousKey);
        if (previousKey != null && !previousKey.equals(key)) {
            releaseSymbol(previousKey, orderId);
        }
        final boolean isNewSymbol = !symbolOrders.containsKey(key);
        symbolOrders.put(key, orderId);
        if (isNewSymbol) {
            SubscribeSymbols.subscribe(getSelf(), key);
        }

        final SymbolGroup symbolGroup = symbolGroups.get(key);
        if (symbolGroup == null) {
            // the row comes back when the symbol provider answers for the new symbol
            if (isShown) {
                listener.removeCalculatorProvider(new PCalculatorProvider(previousMessage));
            }
            return;
        }
        final PCalculatorProvider provider = new PCalculatorProvider(orderMessage, symbolDataOf(symbolGroup, orderMessage));
        if (isShown) {
            listener.updateCalculatorProvider(provider);
        } else {
            listener.addCalculatorProvider(provider);
        }
    }

    private void remove(final OrderMessage orderMessage) {
        final String orderId = OrderMessages.getOrderId(orderMessage);
        orderMessages.remove(orderId);
        final RequestSymbolKey key = orderSymbolKeys.remove(orderId);
        SymbolData symbolData = null;
        if (key != null) {
            final SymbolGroup symbolGroup = symbolGroups.get(key);
            if (symbolGroup != null) {
                symbolData = symbolDataOf(symbolGroup, orderMessage);
            }
            releaseSymbol(key, orderId);
        }
        listener.removeCalculatorProvider(new PCalculatorProvider(orderMessage, symbolData));
    }

    /**
     * The first answer for a symbol adds the rows that waited for it; later answers update them.
     */
    private void symbolReceived(final SymbolGroup symbolGroup) {
        final RequestSymbolKey key = symbolGroup.getRequestSymbolKey();
        if (!symbolOrders.containsKey(key)) {
            return;
        }
        final boolean isFirst = symbolGroups.put(key, symbolGroup) == null;
        for (String orderId : symbolOrders.get(key)) {
            final OrderMessage orderMessage = orderMessages.get(orderId);
            if (orderMessage == null) {
                continue;
            }
            final PCalculatorProvider provider = new PCalculatorProvider(orderMessage, symbolDataOf(symbolGroup, orderMessage));
            if (isFirst) {
                listener.addCalculatorProvider(provider);
            } else {
                listener.updateCalculatorProvider(provider);
            }
        }
    }

    private void releaseSymbol(final RequestSymbolKey key, final String orderId) {
        symbolOrders.remove(key, orderId);
        if (!symbolOrders.containsKey(key)) {
            symbolGroups.remove(key);
            SubscribeSymbols.unsubscribe(getSelf(), key);
        }
    }

    private static SymbolData symbolDataOf(final SymbolGroup symbolGroup, final OrderMessage orderMessage) {
        return symbolGroup.getPrimaryCompleteSymbolKey(orderMessage).getSymbolData();
    }

    /**
     * Hands the PSpeaker's calls to this actor, so they are handled on its thread.
     */
    private static final class ForwardingServiceListener implements PServiceListener {

        private final ActorRef target;

        ForwardingServiceListener(final ActorRef target) {
            this.target = target;
        }

        @Override
        public void addOrderMessage(final OrderMessage orderMessage) {
            target.tell(ActorMessage.obtain(ActorInfo.ORDER_MESSAGE_ADD, orderMessage), ActorRef.noSender());
        }

        @Override
        public void updateOrderMessage(final OrderMessage orderMessage) {
            target.tell(ActorMessage.obtain(ActorInfo.ORDER_MESSAGE_UPDATE, orderMessage), ActorRef.noSender());
        }

        @Override
        public void removeOrderMessage(final OrderMessage orderMessage) {
            target.tell(ActorMessage.obtain(ActorInfo.ORDER_MESSAGE_REMOVE, orderMessage), ActorRef.noSender());
        }

        @Override
        public void queryStart() {
            target.tell(ActorMessage.obtain(ActorInfo.ORDER_MESSAGE_BEGIN, null), ActorRef.noSender());
        }

        @Override
        public void queryComplete() {
            target.tell(ActorMessage.obtain(ActorInfo.ORDER_MESSAGE_END, null), ActorRef.noSender());
        }
    }

    //----- constructors -----//

    /**
     * @return a speaker telling the listener of the rows of the domain's query, with their symbols'
     *         data
     */
    public static ActorRef create(final PCalculatorListener listener, final ServiceDomain serviceDomain) {
        return TMSystem.system().actorOf(Props.create(new PCalculatorSpeakerCreator(listener, serviceDomain)),
                PathId.fromClass(PCalculatorSpeaker.class).toAkkaUniqueId());
    }

    public static class PCalculatorSpeakerCreator implements Creator<PCalculatorSpeaker> {

        private static final long serialVersionUID = 1L;

        final PCalculatorListener listener;
        final ServiceDomain serviceDomain;

        public PCalculatorSpeakerCreator(final PCalculatorListener listener, final ServiceDomain serviceDomain) {
            this.listener = listener;
            this.serviceDomain = serviceDomain;
        }

        @Override
        public PCalculatorSpeaker create() throws Exception {
            return new PCalculatorSpeaker(listener, serviceDomain);
        }
    }
}
