/*
 * An actor that subscribes to a pending, position or portfolio channel, tracks the order messages
 * it streams, and on a randomized timer toggles a random order's target between accepted and
 * cancelled. TestActor waits for the accounts, creates a portfolio PTester and sends it the query
 * request and then QUERY_SUBSCRIBE. The request must arrive first, because `subscribe` does
 * nothing while `queryRequest` is null. Timers run only once an Integer message has set a positive
 * `baseTime`; until then, QUERY_SUBSCRIBE only subscribes.
 */
package com.rentazo.fa.data.tm.debug;

import akka.actor.ActorRef;
import akka.actor.Cancellable;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.google.common.collect.Maps;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.account.OEAccountCollectionActor;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.portfolio.ModifyTargetMessage;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.service.ServiceInstruction;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.service.channel.AbstractChannel;
import com.rentazo.fa.data.tm.service.channel.PendingChannel;
import com.rentazo.fa.data.tm.service.channel.PortfolioChannel;
import com.rentazo.fa.data.tm.service.channel.PositionChannel;
import com.rentazo.fa.data.tm.service.pending.PendingQueryRequest;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.service.position.PositionQueryRequest;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

public class PTester extends UntypedAbstractActor {

    public static final String START_CANCEL_TEST = "test.cancel.start";
    public static final String STOP_CANCEL_TEST = "test.cancel.stop";

    private final ActorRef pStreamRef;

    public enum PQuery {
        PORTFOLIO,
        PENDING,
        POSITION
    }

    /**
     * Maps each order id to its latest message; `orderIDs` holds the ids in a list so one can be
     * picked by random index.
     */
    private final Map<String, OrderMessage> orderMessages = Maps.newHashMap();
    private final List<String> orderIDs = new ArrayList<>();
    private final SecureRandom secureRandom = new SecureRandom();
    /**
     * Stored on arrival and sent to the channel by `subscribe` at most once.
     */
    private AbstractQueryRequest queryRequest = null;
    /**
     * The base delay in milliseconds, set by an Integer message; zero or less stops timers from
     * being scheduled.
     */
    private int baseTime = 0;
    private final int maxDeltaTime = 500;
    boolean isSubscribed = false;
    /**
     * Holds only the most recently scheduled timer, which `postStop` cancels if it is still
     * pending.
     */
    private Cancellable cancellable;

    public PTester(PQuery pQuery) {

        Class<? extends AbstractChannel> pClass;
        switch (pQuery) {

            case PENDING:
                pClass = PendingChannel.class;
                break;
            case POSITION:
                pClass = PositionChannel.class;
                break;
            case PORTFOLIO:
            default:
                pClass = PortfolioChannel.class;
                break;
        }

        // The actor name includes the query type, so channels for different queries get different
        // names; this actor then registers itself as their listener.
        pStreamRef = getContext().actorOf(Props.create(pClass), PathId.fromClass(pClass).with(pQuery).toAkkaUniqueId());
        pStreamRef.tell(ActorInfo.LISTENER_ADD, getSelf());
    }

    @Override
    public void postStop() throws Exception {
        if (cancellable != null && !cancellable.isCancelled()) {
            cancellable.cancel();
        }
    }

    @Override
    public void onReceive(Object message) throws Exception
    {
        if (message instanceof AbstractQueryRequest) {
            queryRequest = (AbstractQueryRequest) message;
        }

        else if (message.equals(ActorInfo.QUERY_SUBSCRIBE)) {
            startTimer();
        }

        else if (message instanceof ServiceMessage) {
            handleMessages((ServiceMessage) message);
        }

        else if (message.equals("timer.expired")) {
            updateTarget();
            startTimer();
        }

        else if (message instanceof Integer) {
            // Sets the base interval and tries to schedule right away; it also subscribes if a
            // request is already held.
            baseTime = ((Integer) message).intValue();
            startTimer();
        }

        else {
            System.out.println("Unknown message: [" + message.getClass().getSimpleName() + "] " + message.toString());
        }
    }

    private void handleMessages(ServiceMessage serviceMessage) {

        ServiceInstruction instruction = serviceMessage.getServiceInstruction();

        for (OrderMessage orderMessage : serviceMessage) {

            switch (instruction) {

                case ADD:
                    addOrderMessage(orderMessage);
                    break;

                case UPDATE:
                    updateOrderMessage(orderMessage);
                    break;

                case DELETE:
                    deleteOrderMessage(orderMessage);
                    break;

                default:
                    // Any other instruction leaves the tracking state untouched.
                    continue;
            }
        }
    }

    private void subscribe() {

        if (isSubscribed) {
            return;
        }

        if (queryRequest == null) {
            return;
        }

        isSubscribed = true;
        pStreamRef.tell(queryRequest, getSelf());
    }

    private void addOrderMessage(OrderMessage orderMessage) {
        String orderId = OrderMessages.getOrderId(orderMessage);
        orderMessages.put(orderId, orderMessage);
        // The id is appended even if it is already present, so a duplicate id is more likely to be
        // picked by `updateTarget`.
        orderIDs.add(orderId);
        System.out.println("ADD: " + orderId + " [" + orderIDs.size() + "]");
    }

    private void updateOrderMessage(OrderMessage orderMessage) {
        String orderId = OrderMessages.getOrderId(orderMessage);
        // Only the map is touched. An id first seen through UPDATE is stored but never enters
        // `orderIDs`, so it is never picked.
        orderMessages.put(orderId, orderMessage);
    }

    private void deleteOrderMessage(OrderMessage orderMessage) {
        String orderId = OrderMessages.getOrderId(orderMessage);
        orderMessages.remove(orderId);
        // Drops every matching id, so an id added more than once leaves no copy behind.
        orderIDs.removeIf(orderId::equals);
        System.out.println("REMOVE: " + orderId + " [" + orderIDs.size() + "]");
    }

    /**
     * The delay is `baseTime` plus a random 0 to 499 ms. For example, with `baseTime` 1000 it is
     * 1000 to 1499 ms, or 1500 to 1999 ms while fewer than 10 ids are known.
     */
    private void startTimer() {
        subscribe();

        if (baseTime <= 0) {
            return;
        }

        if (!isSubscribed) {
            return;
        }

        // Random jitter on top of the base time; slower while few orders are known
        int nextInterval = baseTime + secureRandom.nextInt(maxDeltaTime);
        if (orderIDs.size() < 10) {
            nextInterval += maxDeltaTime;
        }

        FiniteDuration nextDuration = Duration.create(nextInterval, TimeUnit.MILLISECONDS);
        cancellable = getContext().system().scheduler().scheduleOnce(nextDuration, getSelf(), "timer.expired", getContext().dispatcher(), getSelf());
    }

    private void updateTarget() {
        // With no known orders the tick does nothing; the caller still schedules the next timer.
        if (orderIDs.isEmpty()) {
            return;
        }

        int index = secureRandom.nextInt(orderIDs.size());
        String orderId =  orderIDs.get(index);
        OrderMessage orderMessage = orderMessages.get(orderId);

        // Toggle the target: cancel an accepted one, otherwise accept it
        if (TargetUtil.isTargetAccepted(orderMessage)) {
            ModifyTargetMessage targetModify = new ModifyTargetMessage.Builder(orderMessage).cancel().build();
            targetModify.sendToService();
        } else {
            TargetUtil.sendAcceptTarget(orderMessage);
        }
    }

    public static void main(String[] args)
    {
        MarketLogin.loginOrElse(args, MarketLogin.SAVBETA);
        OELogin.loginOrElse(args, OELogin.SAVOEDEV);

        TMSystem.system().actorOf(Props.create(TestActor.class));
    }

    /**
     * Registers an account-collection listener that delivers CompleteOEMessageAccounts to this
     * actor; only the first non-empty batch creates a tester.
     */
    static class TestActor extends UntypedAbstractActor {

        private boolean isAccountsReceived = false;

        public TestActor() {
            OEAccountCollection.OEAccountCollectionListener collectionListener = OEAccountCollectionActor.createOEAccountCollectionListener(getSelf());
            OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
            accountCollection.addOEAccountCollectionListener(collectionListener);
        }

        @Override
        public void onReceive(Object message) throws Exception {
            if (message instanceof OEAccountCollectionActor.CompleteOEMessageAccounts) {

                if (isAccountsReceived) {
                    return;
                }

                OEAccountCollectionActor.CompleteOEMessageAccounts accountsComplete = (OEAccountCollectionActor.CompleteOEMessageAccounts) message;
                if (accountsComplete.isEmpty()) {
                    return;
                }
                isAccountsReceived = true;

                List<Integer> accounts = accountsComplete.stream()
                        .map(Account::fromOrderMessage)
                        .map(a -> a.getAccountNumber())
                        .collect(Collectors.toList());

                PQuery queryType = PQuery.PORTFOLIO;

                // The channel created inside PTester depends on `queryType`, so the request built
                // below must match it.
                ActorRef noxRef = TMSystem.system().actorOf(Props.create(PTester.class, queryType), PathId.fromClass(PTester.class).toAkkaId());

                AbstractQueryRequest request;
                // `queryType` is fixed to PORTFOLIO above, so only that branch runs; changing it
                // switches both the channel and the request type together.
                switch (queryType) {

                    case POSITION:
                        PositionQueryRequest positionRequest = PositionQueryRequest.builder().accountNumbers(accounts).build();
                        request = positionRequest;
                        break;

                    case PENDING:
                        PendingQueryRequest pendingRequest = PendingQueryRequest.builder().accountNumbers(accounts).build();
                        request = pendingRequest;
                        break;

                    case PORTFOLIO:
                    default:
                        PortfolioQueryRequest portfolioRequest = PortfolioQueryRequest.builder().accountNumbers(accounts).build();
                        request = portfolioRequest;
                        break;
                }

                // The request is sent before QUERY_SUBSCRIBE so that `subscribe` finds it. No
                // Integer is sent, so no target updates are scheduled.
                noxRef.tell(request, ActorRef.noSender());
                noxRef.tell(ActorInfo.QUERY_SUBSCRIBE, ActorRef.noSender());
            }
        }
    }
}
