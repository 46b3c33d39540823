/*
 * Routes batches of order updates to one of five child compose actors and mirrors them to a view
 * actor. The child is chosen from the basket type and compute domain fixed at construction. The
 * constructor spawns the children and collects them in composeRefs, the one list used for
 * watching, broadcasting control messages and tracking shutdown. Service messages are split by
 * order-level predicates, so one batch may reach several children, each with only its matching
 * orders. A SHUTDOWN notice switches the actor to a behaviour that ignores other traffic and stops
 * itself only after every child has reported termination.
 */
package com.rentazo.fa.data.tm.compose;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.Terminated;
import akka.actor.UntypedAbstractActor;
import akka.japi.Creator;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.MultilegSymbolType;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.actor.message.ActorMessage;
import com.rentazo.fa.data.tm.analytics.AnalyticsDispatcher;
import com.rentazo.fa.data.tm.calculator.compute.ComputeDomain;
import com.rentazo.fa.data.tm.calculator.compute.ComputeIntervals;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.multileg.Multifuture;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.query.QueryId;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.service.ServiceMessages;
import com.rentazo.fa.data.tm.treetable.ListenerColumnFormat;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * This actor routes the OrderMessage service messages to one of several compose actors based on the
 * category of order, and forwards them to the view.
 */
public class ComposeSelector extends UntypedAbstractActor {

    /**
     * Passed to every child at construction, and also given query start/complete markers,
     * non-shutdown ActorInfo, ComputeIntervals and SHUTDOWN directly.
     */
    private final ActorRef rowCalculatorRef;
    /**
     * Receives a copy of nearly every routed batch via forward, so the view sees the original
     * sender rather than this selector.
     */
    private final ActorRef viewRef;
    private final BasketType basketType;
    private final ComputeDomain computeDomain;
    private final ActorRef defaultComposeRef;
    private final ActorRef pendingComposeRef;
    private final ActorRef multifutureComposeRef;
    private final ActorRef multilegComposeRef;
    private final ActorRef positionComposeRef;
    /**
     * Fixed set of the five children; broadcasts, watch/unwatch and the shutdown countdown all
     * iterate it, so a new child must be added here to take part in any of them.
     */
    private final List<ActorRef> composeRefs;
    private final DebugId debug;

    public ComposeSelector(final ActorRef rowCalculatorRef, final ActorRef viewRef, final BasketType basketType,
            final ComputeDomain computeDomain) {
        this.rowCalculatorRef = rowCalculatorRef;
        this.viewRef = viewRef;
        this.basketType = basketType;
        this.computeDomain = computeDomain;

        // Built from this actor's context path and used for lifecycle logging and for reporting
        // messages dropped during shutdown.
        this.debug = DebugId.builder().setPrefixObject(this).setPath(getContext()).toDebugId();

        // Each child gets the same basket type, compute domain and row calculator, and is named
        // from its class so the five names under this selector differ.
        this.defaultComposeRef = getContext().actorOf(
                Props.create(DefaultCompose.class, basketType, computeDomain, rowCalculatorRef),
                PathId.fromClass(DefaultCompose.class).toAkkaId());
        this.pendingComposeRef = getContext().actorOf(
                Props.create(PendingCompose.class, basketType, computeDomain, rowCalculatorRef),
                PathId.fromClass(PendingCompose.class).toAkkaId());
        this.multifutureComposeRef = getContext().actorOf(
                Props.create(MultifutureCompose.class, basketType, computeDomain, rowCalculatorRef),
                PathId.fromClass(MultifutureCompose.class).toAkkaId());
        this.multilegComposeRef = getContext().actorOf(
                Props.create(MultilegCompose.class, basketType, computeDomain, rowCalculatorRef),
                PathId.fromClass(MultilegCompose.class).toAkkaId());
        this.positionComposeRef = getContext().actorOf(
                Props.create(PositionCompose.class, basketType, computeDomain, rowCalculatorRef),
                PathId.fromClass(PositionCompose.class).toAkkaId());

        this.composeRefs = ImmutableList.of(defaultComposeRef, pendingComposeRef, multifutureComposeRef,
                multilegComposeRef, positionComposeRef);
    }

    @Override
    public void preStart() throws Exception {
        debug.start(getSelf());
        // Watch the compose actors so their termination is reported during shutdown.
        composeRefs.stream().forEach(r -> getContext().watch(r));
    }

    @Override
    public void postStop() throws Exception {
        composeRefs.stream().forEach(r -> getContext().unwatch(r));
        debug.stop(getSelf());
    }

    @Override
    public void onReceive(final Object message) throws Exception {
        // Broadcast messages (ActorMessage, UpdateAnalyticsField) are forwarded to all children
        // keeping the original sender, while QueryId goes only to the view.
        if (message instanceof ServiceMessage) {
            routeServiceMessage((ServiceMessage) message);
        } else if (message instanceof ActorMessage) {
            forwardBroadcast(message);
        } else if (message instanceof ActorInfo) {
            actorInfo((ActorInfo) message);
        } else if (message instanceof AnalyticsDispatcher.UpdateAnalyticsField) {
            forwardBroadcast(message);
        } else if (message instanceof QueryId) {
            viewRef.forward(message, getContext());
        } else if (message instanceof MultilegSymbolType) {
            // Outside the SUMMARY domain a MultilegSymbolType is dropped without being passed to
            // unhandled.
            if (computeDomain == ComputeDomain.SUMMARY) {
                // Multifuture
                multifutureComposeRef.forward(message, getContext());
            }
        } else if (message instanceof ListenerColumnFormat) {
            // Told rather than forwarded, so children see this selector as the sender.
            tellBroadcast(message);
        } else if (message instanceof ComputeIntervals) {
            computeIntervals((ComputeIntervals) message);
        } else {
            unhandled(message);
        }
    }

    private void actorInfo(final ActorInfo actorInfo) {
        // Only SHUTDOWN changes behaviour; every other ActorInfo value reaches all children and
        // the row calculator with its original sender.
        switch (actorInfo) {
        case SHUTDOWN:
            shutdown();
            break;
        default:
            forwardBroadcast(actorInfo);
            rowCalculatorRef.forward(actorInfo, getContext());
            break;
        }
    }

    private void computeIntervals(final ComputeIntervals computeIntervals) {
        rowCalculatorRef.forward(computeIntervals, getContext());
        forwardBroadcast(computeIntervals);
    }

    private void shutdown() {
        // The behaviour is swapped before SHUTDOWN is sent, so the children's Terminated notices
        // and any later message are handled by the shutdown procedure rather than by onReceive.
        getContext().become(new ShutdownProcedure().get());

        // Only the children are counted down; the row calculator is told to shut down but its
        // termination is not awaited.
        tellBroadcast(ActorInfo.SHUTDOWN);
        rowCalculatorRef.tell(ActorInfo.SHUTDOWN, getSelf());
    }

    private void routeServiceMessage(final ServiceMessage serviceMessage) {
        // Empty batches never reach a child: query start and complete markers go to the view and
        // row calculator, and any other empty batch is dropped.
        if (serviceMessage.isEmpty()) {
            if (ServiceMessages.isQueryStart(serviceMessage) || ServiceMessages.isQueryComplete(serviceMessage)) {
                viewRef.forward(serviceMessage, getContext());
                rowCalculatorRef.forward(serviceMessage, getContext());
            }
            return;
        }

        // Branches are tested in this order, so a basket type matching several checks takes the
        // first one.
        if (isPortfolioRouter()) {
            // Keeps orders whose long value under key 36903 is non-null. Example: three orders of
            // which one has that value gives a one-order message to the view and pending child,
            // and the other two orders are not sent anywhere.
            ServiceMessage filteredServiceMessage = serviceMessage.filter(IS_PORTFOLIO);
            if (!filteredServiceMessage.isEmpty()) {
                viewRef.forward(filteredServiceMessage, getContext());
                pendingComposeRef.tell(filteredServiceMessage, getSelf());
            } else {
                viewRef.forward(serviceMessage, getContext());
            }
        } else if (isPendingRouter()) {
            // The pending-only subset holds exactly the orders matched by neither of the other two
            // predicates. Each non-empty subset goes to the view and to its own child, so the view
            // may get up to three messages for one batch.
            ServiceMessage multilegServiceMessage = serviceMessage.filter(IS_MULTILEG);
            ServiceMessage multifutureServiceMessage = serviceMessage.filter(IS_MULTIFUTURE);
            ServiceMessage pendingServiceMessage = serviceMessage.filter(IS_PENDING_ONLY);
            boolean isSentToView = false;

            if (!multilegServiceMessage.isEmpty()) {
                viewRef.forward(multilegServiceMessage, getContext());
                multilegComposeRef.tell(multilegServiceMessage, getSelf());
                isSentToView = true;
            }
            if (!multifutureServiceMessage.isEmpty()) {
                viewRef.forward(multifutureServiceMessage, getContext());
                multifutureComposeRef.tell(multifutureServiceMessage, getSelf());
                isSentToView = true;
            }
            if (!pendingServiceMessage.isEmpty()) {
                viewRef.forward(pendingServiceMessage, getContext());
                defaultComposeRef.tell(pendingServiceMessage, getSelf());
                isSentToView = true;
            }
            // Fallback so the view still receives the batch when none of the three subsets was
            // non-empty.
            if (!isSentToView) {
                viewRef.forward(serviceMessage, getContext());
            }
        } else if (isPositionDetailsRouter()) {
            // The whole batch, unfiltered, goes to the view and the position child.
            viewRef.forward(serviceMessage, getContext());
            positionComposeRef.tell(serviceMessage, getSelf());
        } else {
            viewRef.forward(serviceMessage, getContext());
            defaultComposeRef.tell(serviceMessage, getSelf());
        }
    }

    /**
     * Children see this selector as the sender.
     */
    private void tellBroadcast(final Object message) {
        composeRefs.stream().forEach(r -> r.tell(message, getSelf()));
    }

    /**
     * Children see the sender of the incoming message, so replies bypass this selector.
     */
    private void forwardBroadcast(final Object message) {
        composeRefs.stream().forEach(r -> r.forward(message, getContext()));
    }

    private boolean isPortfolioRouter() {
        return BasketType.isPortfolioBasket(basketType);
    }

    private boolean isPendingRouter() {
        // MLS_CHILD baskets are kept out of pending routing and fall through to the position or
        // default branch.
        return BasketType.isPendingBasket(basketType) && (basketType != BasketType.MLS_CHILD);
    }

    private boolean isPositionDetailsRouter() {
        // Position baskets in the SUMMARY domain fall through to the default child.
        return BasketType.isPositionBasket(basketType) && computeDomain != ComputeDomain.SUMMARY;
    }

    private class ShutdownProcedure implements Supplier<AbstractActor.Receive> {
        /**
         * Copied from composeRefs when shutdown() creates this procedure; removing a sender that
         * is already gone is a no-op, so a repeated Terminated cannot stop the actor early.
         */
        private final Set<ActorRef> stoppingComposerRefs = new HashSet<>(composeRefs);

        @Override
        public AbstractActor.Receive get() {
            return receiveBuilder()
                    .match(Terminated.class, m -> {
                        // The sender of a Terminated is the stopped watched child; stop runs once
                        // the last of the five is removed.
                        stoppingComposerRefs.remove(getSender());
                        if (stoppingComposerRefs.isEmpty()) {
                            getContext().stop(getSelf());
                        }
                    })
                    .matchAny(
                            m -> debug.info("SHUTDOWN in progress.  Ignoring message " + m.toString() + " from "
                                    + getSender())).build();
        }
    }

    /**
     * Captures the constructor arguments so Props can build the actor; the fourth argument becomes
     * the selector's compute domain.
     */
    public static class ComposeSelectorCreator implements Creator<ComposeSelector> {

        final ActorRef rowCalculatorRef;
        final ActorRef viewRef;
        final BasketType basketType;
        final ComputeDomain assemblerType;

        public ComposeSelectorCreator(final ActorRef rowCalculatorRef, final ActorRef viewRef,
                final BasketType basketType, final ComputeDomain assemblerType) {
            this.rowCalculatorRef = rowCalculatorRef;
            this.viewRef = viewRef;
            this.basketType = basketType;
            this.assemblerType = assemblerType;
        }

        @Override
        public ComposeSelector create() throws Exception {
            return new ComposeSelector(rowCalculatorRef, viewRef, basketType, assemblerType);
        }

    }

    /**
     * An order counts as portfolio when its long value under key 36903 is non-null.
     */
    private final static Predicate<OrderMessage> IS_PORTFOLIO = m -> !Objects.isNull(m.getLong(36903));

    private final static Predicate<OrderMessage> IS_MULTILEG = m -> (Multileg.isLegAnyType(m));

    /**
     * Multifuture orders that are also multileg are excluded, so they are not picked up as
     * multifuture.
     */
    private final static Predicate<OrderMessage> IS_MULTIFUTURE = m -> (Multifuture.isMultifutureAnyType(m)
            && !Multileg.isMultilegAnyType(m));

    /**
     * Complement of the two predicates above, so every order in a batch lands in at least one of
     * the three pending subsets.
     */
    private final static Predicate<OrderMessage> IS_PENDING_ONLY = ((IS_MULTILEG.or(IS_MULTIFUTURE)).negate());

}
