/*
 * Runs as a typed actor that keeps one portfolio-context subscription matching the current full
 * list of accounts. At construction it creates a context-table listener as a child, and registers
 * an account-collection listener asynchronously; the outcome of that registration comes back to
 * this actor as a Boolean or a Throwable. Each complete account list replaces the subscription. A
 * context-info order message (37632) records the context id, and context-table requests are
 * forwarded only after that id and the accounts exist. Order messages, account lists and the clear
 * notice are all relayed to the downstream actor given at creation.
 */
package com.rentazo.fa.data.tm.context;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.TypedActor;
import akka.actor.TypedProps;
import akka.actor.UntypedAbstractActor;
import akka.dispatch.Futures;
import akka.dispatch.OnComplete;
import akka.japi.Creator;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.account.OEAccountCollectionActor;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.context.fields.ContextTable;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.debug.OELogin;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioContextRequest;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceAdapter;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceListener;
import com.rentazo.util.StringOut;

import java.util.List;
import java.util.concurrent.Callable;

import scala.Option;
import scala.collection.JavaConverters;
import scala.concurrent.Future;

/**
 * Subscribes to portfolio context for the available accounts and forwards the resulting messages.
 */
public class ContextMessageListener extends PortfolioServiceAdapter implements TypedActor.Receiver, TypedActor.PreStart, TypedActor.PostStop,
        TypedActor.PreRestart, TypedActor.PostRestart {
    /**
     * Sentinel for "no active subscription", checked with equals before any unsubscribe or
     * resubscribe.
     */
    private static final PortfolioContextRequest EMPTY_CONTEXT_REQUEST = PortfolioContextRequest.builder().build();
    /**
     * Sentinel for "no context id registered yet". processMessage replaces it and
     * clearPortfolioContextRequest restores it.
     */
    private static final String NO_CONTEXT_ID = "";

    /**
     * Created in the constructor, then removed from the account collection and stopped in
     * postStop.
     */
    private final OEAccountCollection.OEAccountCollectionListener collectionListener;

    private enum AddRemoveOp {
        ADD, REMOVE
    }

    private String contextId = NO_CONTEXT_ID;
    /**
     * Receives every forwarded message from this listener and from the context-table listener
     * created here.
     */
    private final ActorRef contextSendToRef;
    private final ActorRef contextTableRef;

    private PortfolioContextRequest portfolioContextRequest = EMPTY_CONTEXT_REQUEST;
    /**
     * Holds the most recent complete account list. It is empty until the first
     * CompleteOEMessageAccounts message arrives.
     */
    private List<OEMessageAccount> availableAccounts = ImmutableList.of();

    private ContextMessageListener(final ActorRef contextSendToRef) {
        this.contextSendToRef = contextSendToRef;

        // The typed-actor extension for this actor's own context makes the table listener a child,
        // which is why preRestart can stop it.
        PortfolioServiceListener contextTableListener = ContextTableMessageListener.createContextTableListener(TypedActor.get(TypedActor.context()),
                                                                                                               contextSendToRef);
        contextTableRef = TypedActor.get(TMSystem.system()).getActorRefFor(contextTableListener);

        collectionListener = OEAccountCollectionActor.createOEAccountCollectionListener(getSelf());
        // Registration runs on the dispatcher. NotifyAddRemoveOnComplete returns its outcome to
        // this actor, and onReceive logs it.
        Future<Boolean> addFuture = fireAddRemoveAccountCollectionListener(collectionListener, AddRemoveOp.ADD);
        addFuture.onComplete(new NotifyAddRemoveOnComplete(getSelf()), TMSystem.system().dispatcher());
    }

    /**
     * Unregistration is started asynchronously before the listener actor is poisoned. The
     * subscription and context-id fields are set back to their sentinels here without
     * unsubscribing.
     */
    @Override
    public void postStop() {
        Future<Boolean> addFuture = fireAddRemoveAccountCollectionListener(collectionListener, AddRemoveOp.REMOVE);
        addFuture.onComplete(new NotifyAddRemoveOnComplete(getSelf()), TMSystem.system().dispatcher());

        TypedActor.get(TMSystem.system()).poisonPill(collectionListener);

        portfolioContextRequest = EMPTY_CONTEXT_REQUEST;
        contextId = NO_CONTEXT_ID;
        availableAccounts = null;
        StringOut.println("Stopped TypedActor: " + this.getClass().getSimpleName());
    }

    @Override
    public void preStart() {
        StringOut.println("Starting TypedActor: " + this.getClass().getSimpleName());
    }

    /**
     * Stops every child, including the context-table listener, and then runs postStop, so the
     * collection listener is removed before the restarted instance registers a new one.
     */
    @Override
    public void preRestart(final Throwable throwable, final Option<Object> option) {
        String optionString = option.isDefined() ? option.get().toString() : "";
        StringOut.println(this.getClass().getSimpleName() + "--PRE_RESTART..." + throwable.getMessage() + "\t" + optionString);
        StringOut.printException(throwable);
        throwable.printStackTrace();
        for (ActorRef child : JavaConverters.asJavaIterable(TypedActor.context().children())) {
            TypedActor.context().stop(child);
        }
        postStop();
    }

    @Override
    public void postRestart(final Throwable throwable) {
        StringOut.println(this.getClass().getSimpleName() + "--POST_RESTART..." + throwable.getMessage());
        StringOut.printException(throwable);
        throwable.printStackTrace();
    }

    @Override
    public void onReceive(final Object msg, final ActorRef sender) {
        // processMessage runs before forwarding, so contextId is already updated when the
        // downstream actor sees the context-info message.
        if (msg instanceof OrderMessage) {
            processMessage((OrderMessage) msg);
            contextSendToRef.tell(msg, getSelf());
        } else
            if (msg instanceof OEAccountCollectionActor.CompleteOEMessageAccounts) {
                availableAccounts = ImmutableList.copyOf((OEAccountCollectionActor.CompleteOEMessageAccounts) msg);
                // The old subscription is cleared before the new one is made, which also sends
                // downstream the notice for the old context id. An empty list leaves no
                // subscription at all.
                clearPortfolioContextRequest();
                if (!availableAccounts.isEmpty()) {
                    portfolioContextRequest = sendPortfolioContextRequest();
                }
                contextTableRef.tell(msg, getSelf());
                contextSendToRef.tell(msg, getSelf());
            } else
                if (msg instanceof ContextTable) {
                    // Table queries are dropped until a context id is registered and accounts are
                    // known.
                    if (contextId.equals(NO_CONTEXT_ID)) return;
                    if (availableAccounts.isEmpty()) return;
                    ContextTable contextTable = (ContextTable) msg;
                    ActSuperMessages.ActContextTableQuery actContextTableQuery = new ActSuperMessages.ActContextTableQuery(contextTable, availableAccounts, contextId);
                    contextTableRef.tell(actContextTableQuery, getSelf());
                } else
                    if (msg.equals(ActSuperMessages.ACT_CONTEXT_TABLE_CLEAR)) {
                        contextTableRef.tell(msg, getSelf());
                    } else
                        if (msg.equals(ActSuperMessages.ACT_CONTEXT_REFRESH)) {
                            resendPortfolioContextRequest();
                        } else
                            if (msg instanceof Throwable) {
                                StringOut.println(ContextMessageListener.class.getSimpleName() + " Error: Received Throwable " + ((Throwable) msg).getMessage());
                            } else
                                if (msg instanceof Boolean) {
                                    StringOut.println(ContextMessageListener.class.getSimpleName() + " Info: AddRemove to OEAccountCollection " +
                                                              (((Boolean) msg).booleanValue() ? "Success" : "Failure"));
                                }
    }

    @Override
    public void refreshQuery() {
        resendPortfolioContextRequest();
    }

    /**
     * Does nothing when there is no subscription. The request is saved because clearing resets it;
     * it is then restored and subscribed again with the same accounts. The context id is reset, so
     * a new one must arrive by message 37632.
     */
    private void resendPortfolioContextRequest() {
        if (portfolioContextRequest.equals(EMPTY_CONTEXT_REQUEST)) return;

        PortfolioContextRequest oldContextRequest = portfolioContextRequest;
        clearPortfolioContextRequest();
        portfolioContextRequest = oldContextRequest;
        TMSystem.portfolioProvider().subscribe(portfolioContextRequest, getExternalProxy());
    }

    private PortfolioContextRequest sendPortfolioContextRequest() {
        PortfolioContextRequest portfolioContextRequest = PortfolioContextRequest.builder().accounts(availableAccounts).build();
        TMSystem.portfolioProvider().subscribe(portfolioContextRequest, getExternalProxy());
        return portfolioContextRequest;
    }

    /**
     * Does nothing when there is no subscription. Otherwise it unsubscribes and tells downstream
     * about the context being dropped, using the id it still holds.
     */
    private void clearPortfolioContextRequest() {
        if (EMPTY_CONTEXT_REQUEST.equals(portfolioContextRequest)) return;
        TMSystem.portfolioProvider().unsubscribe(getExternalProxy());
        portfolioContextRequest = EMPTY_CONTEXT_REQUEST;
        // 37632 = context info message, 37635 = context id, 37657 = private context flag
        contextSendToRef.tell(ImmutableOrderMessage.builder()
                                                   .setType(37632)
                                                   .setString(37635, contextId)
                                                   .addField(new OEFieldBoolean(37657, true))
                                                   .build(),
                             getSelf());
        // Reset only after the notice is sent, so the notice carries the old id.
        contextId = NO_CONTEXT_ID;
    }

    /**
     * Only context-info messages change state here, by storing their context id. Other message ids
     * pass through unchanged.
     */
    private void processMessage(final OrderMessage orderMessage) {
        int messageId = orderMessage.getID();
        switch (messageId) {
        case 37632:
            contextId = orderMessage.getString(37635);
            StringOut.println(ContextMessageListener.class.getSimpleName() + " Info: Registered ContextID -- " + contextId + " to " +
                                      orderMessage.getType().getDataAsInt() + " == " + System.identityHashCode(getExternalProxy()));
            break;
        }
    }

    /**
     * TypedActor.self only works while this actor is processing, so getSelf gets its reference
     * there and passes it to code that runs elsewhere.
     */
    private PortfolioServiceListener getExternalProxy() {
        return TypedActor.<PortfolioServiceListener>self();
    }

    private ActorRef getSelf() {
        return TypedActor.get(TMSystem.system()).getActorRefFor(getExternalProxy());
    }

    /**
     * The Creator makes the constructor run inside actor creation, where TypedActor.context() is
     * available. The name comes from PathId for this class.
     */
    public static PortfolioServiceListener createContextListener(final ActorRef sendToActorRef) {
        return TypedActor.get(TMSystem.system())
                                                      .typedActorOf(new TypedProps<PortfolioServiceListener>(PortfolioServiceListener.class,
                                                                                                             new Creator<PortfolioServiceListener>() {
                                                                                                                 @Override
                                                                                                                 public PortfolioServiceListener create() {
                                                                                                                     return new ContextMessageListener(sendToActorRef);
                                                                                                                 }
                                                                                                             }),
                                                                    PathId.fromClass(ContextMessageListener.class).toAkkaUniqueId());
    }

    /**
     * Runs on the system dispatcher and returns FALSE when there is no account collection yet. Any
     * operation other than REMOVE adds the listener.
     */
    private static Future<Boolean> fireAddRemoveAccountCollectionListener(final OEAccountCollection.OEAccountCollectionListener collectionListener,
            final AddRemoveOp addRemoveOp) {
        return Futures.future(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
                if (accountCollection == null) {
                    // Cannot add or remove without an account collection.
                    return Boolean.FALSE;
                }
                switch (addRemoveOp) {
                case REMOVE:
                    accountCollection.removeOEAccountCollectionListener(collectionListener);
                    break;
                case ADD:
                default:
                    accountCollection.addOEAccountCollectionListener(collectionListener);
                    break;
                }
                return Boolean.TRUE;
            }
        }, TMSystem.system().dispatcher());
    }

    /**
     * The target reference is captured in advance because onComplete runs on the dispatcher,
     * outside any actor. A failure is sent as the Throwable; otherwise the Boolean result is sent,
     * with no sender in either case.
     */
    private static class NotifyAddRemoveOnComplete extends OnComplete<Boolean> {
        final ActorRef actorRef;

        public NotifyAddRemoveOnComplete(final ActorRef actorRef) {
            this.actorRef = actorRef;
        }

        @Override
        public void onComplete(final Throwable throwable, final Boolean result) throws Throwable {
            if (throwable != null) actorRef.tell(throwable, null);
            else
                actorRef.tell(result, null);
        }
    }

    /**
     * Standalone entry point: logs in to the market and order servers, then attaches the listener
     * to a subscriber that only prints.
     */
    public static void main(final String[] args) {
        MarketLogin.loginOrElse(args, MarketLogin.SAVBETA);
        OELogin.loginOrElse(args, OELogin.SAVOEDEV);

        final ActorRef testSubscriber = TMSystem.system().actorOf(Props.create(TestSubscriber.class));
        PortfolioServiceListener shim = createContextListener(testSubscriber);

        System.out.println(shim.getClass().getSimpleName() + " initialization finished.");
    }

    /**
     * Prints each context id it receives and the class name of every message.
     */
    private static class TestSubscriber extends UntypedAbstractActor {
        @Override
        public void onReceive(final Object msg) throws Exception {
            if (msg instanceof OrderMessage) {
                OrderMessage orderMessage = (OrderMessage) msg;
                int messageId = orderMessage.getID();

                switch (messageId) {
                case 37632:
                    String contextId = orderMessage.getString(37635);
                    System.out.println(TestSubscriber.class.getSimpleName() + " received ContextID: " + contextId);
                    break;
                }
            }
            System.out.println("^^^^^  ^ ^ ^ ^ ^ Received " + msg.getClass().getSimpleName());
        }
    }
}
