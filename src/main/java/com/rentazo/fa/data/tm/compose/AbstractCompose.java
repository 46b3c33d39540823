/*
 * Groups incoming order messages into compose contexts and forwards the finished unit composites
 * to a row calculator actor. ADD, UPDATE and DELETE service messages go to addMessage,
 * updateMessage and deleteMessage, which keep three lookup maps in step: by compose id, by order
 * id and by request symbol key. Symbol groups arriving from the symbol subscription mark the
 * matching contexts complete. A single repeating timer tick refreshes time-dependent fields, runs
 * publish and re-arms itself. Deletes are sent to the calculator at once, while adds and updates
 * wait for the next tick. Shutdown switches to a reduced behaviour and stops the actor only after
 * the symbol unsubscribe acknowledgement arrives.
 */
package com.rentazo.fa.data.tm.compose;

import akka.actor.AbstractActor;
import akka.actor.AbstractActorWithTimers;
import akka.actor.ActorRef;
import akka.pattern.Patterns;
import akka.util.Timeout;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ForwardingSetMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.CustomerFieldAD;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.actor.message.ActorMessage;
import com.rentazo.fa.data.tm.analytics.AnalyticsDispatcher;
import com.rentazo.fa.data.tm.calculator.UpdateType;
import com.rentazo.fa.data.tm.calculator.compute.ComputeDomain;
import com.rentazo.fa.data.tm.calculator.compute.ComputeIntervals;
import com.rentazo.fa.data.tm.calculator.compute.ComputeProfile;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.composite.UnitComposite;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.ServiceInstruction;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.service.ServiceMessages;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.symbol.request.RequestSymbols;
import com.rentazo.fa.data.tm.symbol.util.SubscribeSymbols;
import com.rentazo.fa.data.tm.treetable.ListenerColumnFormat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import scala.concurrent.Future;
import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

/**
 * Subclasses supply only the grouping key through composeIdFrom and may widen message handling and
 * dependency checks through isOnReceiveHandled and isDependencyComplete.
 */
@SuppressWarnings({ "WeakerAccess", "SameParameterValue" })
public abstract class AbstractCompose extends AbstractActorWithTimers {
    /**
     * Timeout in milliseconds to wait on all data to complete.  If timeout has been exceeded,
     * then processing of available data continues.
     */
    private static final long DEPENDENCY_TIMEOUT = 15000;

    // Built from the lower-cased simple class name, so a subclass named MyCompose gets
    // "mycompose_timer_key"; starting a timer under the same key replaces any pending one.
    private final String timerKey;
    // Order id to context; several order ids can point at the same context, so iterating values()
    // can visit one context more than once.
    final Map<String, ComposeContext> orderIdComposites = Maps.newHashMap();
    // Compose id to context, one context per id; this is the map publish and
    // invalidateServiceDomain walk.
    final Map<String, ComposeContext> composeKeys = Maps.newHashMap();
    // Contexts that share one symbol subscription; the subscription is dropped only when its key
    // has no contexts left here.
    final HashMultimap<RequestSymbolKey, ComposeContext> symbolComposites = HashMultimap.create();
    final DebugId debug;
    private final BasketType basketType;
    private final ComputeDomain computeDomain;
    private final ActorRef rowCalculatorRef;
    // Insertion-ordered accumulator filled during publish and emptied once its contents have been
    // sent.
    private final LinkedHashSet<UnitComposite> unitCompositeCache = Sets.newLinkedHashSet();

    private ListenerColumnFormat columnFormat;
    // Wall-clock time of the last forced refresh of timed fields; updateTimeDependentFields uses
    // it to throttle.
    private long lastTimeDependentCustomFieldUpdate;
    private ComputeIntervals computeIntervals;
    // Throttle period in milliseconds for timed custom fields, recomputed whenever new compute
    // intervals arrive.
    private long timedCustomInterval;

    // Orders that map to the same id share one ComposeContext and therefore one symbol
    // subscription.
    abstract String composeIdFrom(OrderMessage orderMessage);

    @SuppressWarnings("WeakerAccess")
    public AbstractCompose (BasketType basketType, ComputeDomain computeDomain, ActorRef rowCalculatorRef) {
        // Defaults stay in place until a ListenerColumnFormat or ComputeIntervals message replaces
        // them.
        this.columnFormat = ListenerColumnFormat.EMPTY_LISTENER_FORMAT;
        this.lastTimeDependentCustomFieldUpdate = System.currentTimeMillis();
        this.computeIntervals = ComputeIntervals.EMTPY;
        String className = this.getClass()
                                .getSimpleName()
                                .toLowerCase();
        this.timerKey = className + "_timer_key";
        this.debug = DebugId.fromClass(this)
                            .showAttribute(basketType)
                            .showAttribute(computeDomain)
                            .toDebugId();
        this.basketType = basketType;
        this.computeDomain = computeDomain;
        this.rowCalculatorRef = rowCalculatorRef;
        // With the empty intervals this resolves to the system TIMED_CUSTOM interval.
        this.timedCustomInterval = getTimedCustomInterval(this.computeIntervals);
    }

    @Override
    public void preStart() throws Exception {
        this.debug.start(getSelf());
        // The first tick is scheduled here; each later tick is scheduled by timerDelta.
        sendTimer();
    }

    @Override
    public void postStop() throws Exception {
        stopTimer();
        // Empties the lookup maps and resets the format so nothing lingers after the actor stops.
        clear();
        this.columnFormat = ListenerColumnFormat.EMPTY_LISTENER_FORMAT;
        this.debug.stop(getSelf());
    }

    private void sendTimer() {
        // A single-shot timer rather than a periodic one, so the next tick is counted from the end
        // of the previous publish and ticks cannot pile up.
        getTimers().startSingleTimer(timerKey, ActorInfo.TIMER_DELTA, getTimerDuration(this.computeIntervals));
    }

    private void stopTimer() {
        getTimers().cancel(timerKey);
    }

    // Final, so subclasses add handling only through isOnReceiveHandled, which the fallback branch
    // and actorMessage's default case consult.
    public final AbstractActor.Receive createReceive() {
        return receiveBuilder()
                .matchEquals(ActorInfo.TIMER_DELTA, info -> timerDelta())
                .match(ServiceMessage.class, msg -> serviceMessage(msg))
                .match(SymbolGroup.class, msg -> processSymbol(msg))
                .match(AnalyticsDispatcher.UpdateAnalyticsField.class,
                       msg -> updateAnalyticsField(msg))
                .match(ComputeIntervals.class, msg -> computeIntervals(msg))
                .match(CustomerFieldAD.class, msg -> updateCustomerField(msg))
                .match(ActorMessage.class, msg -> actorMessage(msg))
                .match(ListenerColumnFormat.class, msg -> setColumnFormat(msg))
                .matchEquals(ActorInfo.SHUTDOWN, info -> shutdown())
                .matchEquals(ActorInfo.CLEAR, info -> clear())
                .matchEquals(ActorInfo.SYMBOL_UNSUBSCRIBE_ACK, info -> symbolUnsubscribeAck())
                .matchAny(m -> {
                    // A message is reported unhandled only when the subclass hook also declines
                    // it.
                    if (!isOnReceiveHandled(m)) {
                        unhandled(m);
                        this.debug.unhandled(m, getSender());
                    }
                })
                .build();
    }

    private void timerDelta() {
        // Runs before publish so that contexts forced to SYMBOL_UPDATE are included in this same
        // tick's output.
        updateTimeDependentFields();
        publish();
        sendTimer();
    }
    private void actorMessage(ActorMessage actorMessage) {
        // CHANNEL_CLEAR and QUERY_INVALID are handled the same way; a value that is not a
        // ServiceDomain is ignored without logging.
        switch (actorMessage.info) {
            case CHANNEL_CLEAR:
                if (actorMessage.value instanceof ServiceDomain) {
                    ServiceDomain serviceDomain = (ServiceDomain) actorMessage.value;
                    invalidateServiceDomain(serviceDomain);
                }
                break;
            case QUERY_INVALID:
                if (actorMessage.value instanceof ServiceDomain) {
                    ServiceDomain serviceDomain = (ServiceDomain) actorMessage.value;
                    invalidateServiceDomain(serviceDomain);
                }
                break;
            default:
                if (!isOnReceiveHandled(actorMessage))
                    unhandled(actorMessage);
                break;
        }
    }

    // Stops the pending timer before restarting it, so the new period applies now instead of after
    // one more tick at the old rate.
    private void computeIntervals(ComputeIntervals computeIntervals) {
        stopTimer();
        this.computeIntervals = computeIntervals;
        this.timedCustomInterval = getTimedCustomInterval(computeIntervals);
        this.debug.infoFormat("<startTimer> computeInterval set to %s", getTimerDuration(this.computeIntervals)
                                                                                              .toString());
        sendTimer();
    }

    private FiniteDuration getTimerDuration(ComputeIntervals computeIntervals) {
        ComputeProfile.ProfileId profileId = ComputeProfile.rowId(this.computeDomain);
        // A per-row-profile interval from the message wins; otherwise the system or override
        // interval for that profile is used.
        long timerInterval = computeIntervals.getInterval(profileId)
                                             .orElse(ComputeProfile.getSystemOrOverrideInterval(profileId));
        return Duration.create(timerInterval, TimeUnit.MILLISECONDS);
    }

    // Throttles the refresh of timed fields: with an interval of 1000, a tick at 5600 after a
    // refresh at 5000 returns early (delta 600), while a tick at 6100 proceeds and stores 6100.
    private void updateTimeDependentFields() {
        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - this.lastTimeDependentCustomFieldUpdate;
        if (deltaTime < this.timedCustomInterval) return;
        // The timestamp advances even when the column format has no timed fields, so the throttle
        // window restarts either way.
        this.lastTimeDependentCustomFieldUpdate = currentTime;
        if (this.columnFormat.isTimedFields()) {
            for (ComposeContext composeContext : this.orderIdComposites.values()) {
                // Forcing a symbol update makes each context yield a symbol update, which the
                // publish in the same tick then picks up.
                composeContext.forceUpdateType(UpdateType.SYMBOL_UPDATE);
            }
        }
    }

    private long getTimedCustomInterval(ComputeIntervals computeIntervals) {
        // Same lookup pattern as getTimerDuration, but fixed to the TIMED_CUSTOM profile and with
        // only the system interval as fallback.
        return computeIntervals.getInterval(ComputeProfile.ProfileId.TIMED_CUSTOM)
                               .orElse(ComputeProfile.getSystemInterval(ComputeProfile.ProfileId.TIMED_CUSTOM));
    }

    // Default hook that declines everything; overriding it to return true keeps a message from
    // being reported unhandled.
    boolean isOnReceiveHandled(Object message) {
        return false;
    }

    void setColumnFormat(ListenerColumnFormat columnFormat) {
        this.columnFormat = columnFormat;
    }

    // Collects every message the domain invalidates across all contexts and feeds them back
    // through serviceMessage, so they take the same path as an externally received message.
    void invalidateServiceDomain(ServiceDomain serviceDomain) {
        List<OrderMessage> removedMessages = new ArrayList<>(this.composeKeys.size());
        for (ComposeContext composeContext : this.composeKeys.values()) {
            removedMessages.addAll(composeContext.invalidate(serviceDomain));
        }
        serviceMessage(ServiceMessages.newRemoveMessage(serviceDomain, removedMessages));
    }

    // Message updates are gathered first and counted, then symbol updates are added to the same
    // set.
    void publish() {
        int messageUpdateSize = 0;

        composeMessageUpdates(this.unitCompositeCache);
        // The cache is always empty when publish starts, so this size equals the number of message
        // updates accepted in this round.
        messageUpdateSize = this.unitCompositeCache.size();
        composeSymbolUpdates(this.unitCompositeCache);

        if (!this.unitCompositeCache.isEmpty()) {
            // One accepted message update marks the whole batch MESSAGE_UPDATE; for example, 2
            // message and 3 symbol updates are sent as MESSAGE_UPDATE, while 0 and 3 are sent as
            // SYMBOL_UPDATE.
            UpdateType updateType = messageUpdateSize > 0 ? UpdateType.MESSAGE_UPDATE : UpdateType.SYMBOL_UPDATE;
            // AddComposites takes an immutable copy, so clearing the cache on the next line does
            // not empty the message already sent.
            this.rowCalculatorRef.tell(new AddComposites(updateType, this.unitCompositeCache), getSelf());
            this.unitCompositeCache.clear();
        }
    }

    // Walks every context, takes its pending message update and accepts it only when its
    // dependencies are satisfied.
    private void composeMessageUpdates(LinkedHashSet<UnitComposite> accumulator) {
        for (ComposeContext composeContext : this.composeKeys.values()) {
            UnitComposite unitComposite = composeContext.getMessageUpdate();
            if (isDependencyComplete(unitComposite)) {
                // Removing before adding moves an already present composite to the end of the
                // insertion order; add alone would leave it in place.
                accumulator.remove(unitComposite);
                accumulator.add(unitComposite);
                composeContext.setMessageUpdateAccepted();
            } else if (composeContext.isMessageUpdated()) {
                forceCompleteOnTimeout(composeContext);
            }
        }
    }

    // Mirrors composeMessageUpdates for pending symbol updates, using the symbol accepted flag
    // instead of the message one.
    private void composeSymbolUpdates(LinkedHashSet<UnitComposite> accumulator) {
        for (ComposeContext composeContext : this.composeKeys.values()) {
            UnitComposite unitComposite = composeContext.getSymbolUpdate();
            if (isDependencyComplete(unitComposite)) {
                accumulator.remove(unitComposite);
                accumulator.add(unitComposite);
                composeContext.setSymbolUpdateAccepted();
            } else if (composeContext.isSymbolUpdated()) {
                forceCompleteOnTimeout(composeContext);
            }
        }
    }

    private void forceCompleteOnTimeout(ComposeContext composeContext) {
        // Portfolio contexts with no targets are never forced complete.
        if (composeContext.isPortfolioAndEmptyTargets()) return;
        long deltaTime = composeContext.getUpdateDeltaTime();
        // Strictly greater: with a 16000 ms delta the context is logged, forced complete and its
        // delta reset, while exactly 15000 waits for a later tick.
        if (deltaTime > DEPENDENCY_TIMEOUT) {
            debug.warn(composeContext.toDependencyString());
            composeContext.forceSymbolComplete();
            composeContext.resetUpdateDelta();
        }
    }

    // Instructions other than ADD, UPDATE and DELETE are ignored without logging.
    void serviceMessage(ServiceMessage serviceMessage) {
        ServiceInstruction instruction = serviceMessage.getServiceInstruction();
        switch (instruction) {
            case ADD:
                addServiceMessage(serviceMessage);
                break;
            case UPDATE:
                updateServiceMessage(serviceMessage);
                break;
            case DELETE:
                deleteServiceMessage(serviceMessage);
                break;
            default:
                break;
        }
    }

    private void addServiceMessage(ServiceMessage serviceMessage) {
        // Each order message is routed by the provider domain derived from it, so one service
        // message may touch several domains.
        for (OrderMessage orderMessage : serviceMessage) {
            ProviderDomain domain = ProviderDomain.getDomainFrom(orderMessage);
            addMessage(domain, orderMessage);
        }
    }

    private void updateServiceMessage(ServiceMessage serviceMessage) {
        for (OrderMessage orderMessage : serviceMessage) {
            ProviderDomain domain = ProviderDomain.getDomainFrom(orderMessage);
            updateMessage(domain, orderMessage);
        }
    }

    private void deleteServiceMessage(ServiceMessage serviceMessage) {
        // An empty message returns here, before any builder is made or anything is sent.
        if (serviceMessage.isEmpty()) {
            return;
        }
        ImmutableSetMultimap.Builder<UnitComposite, AbstractCalculatorProvider> builder = ImmutableSetMultimap.builder();
        for (OrderMessage orderMessage : serviceMessage) {
            ProviderDomain domain = ProviderDomain.getDomainFrom(orderMessage);
            UnitComposite unitComposite = deleteMessage(domain, orderMessage);
            if (unitComposite != null) {
                // Removing a target or synthetic queues every provider of the composite, whether
                // target, order or synthetic; any other domain queues only the provider matching
                // this order message.
                if (domain == ProviderDomain.TARGET || domain == ProviderDomain.SYNTHETIC) {
                    builder.putAll(unitComposite, unitComposite.getTargets());
                    builder.putAll(unitComposite, unitComposite.getOrders());
                    builder.putAll(unitComposite, unitComposite.getSynthetics());
                } else {
                    unitComposite
                            .findCalculatorProvider(orderMessage)
                            .ifPresent(p -> builder.put(unitComposite, p));
                }
            }
        }
        // The multimap holds each composite and provider pair once, even when several deletes in
        // the batch name the same pair.
        ImmutableSetMultimap<UnitComposite, AbstractCalculatorProvider> deleteUnitComposites = builder.build();
        // The calculator is told only when at least one composite was found.
        if (!deleteUnitComposites.isEmpty()) {
            DeleteComposites deleteComposites = new DeleteComposites(deleteUnitComposites);
            this.rowCalculatorRef.tell(deleteComposites, getSelf());
        }
    }

    // Default treats any existing composite as ready; subclasses can require more before publish
    // accepts it.
    boolean isDependencyComplete(UnitComposite unitComposite) {
        return unitComposite != null;
    }

    void shutdown() {
        stopTimer();
        // The behaviour switches before the ask is sent, so the acknowledgement is handled by the
        // shutdown receive.
        getContext().become(createShutdownReceive());
        Future<Object> responseFuture = Patterns.ask(TMSystem.symbolProvider(),
                                                     RequestSymbols.clearRequest(getSelf()),
                                                     new Timeout(Duration.create(5, TimeUnit.SECONDS)));
        // The reply to the clear request, asked with a 5 second timeout, is piped back to this
        // actor as an ordinary message.
        Patterns.pipe(responseFuture, TMSystem.dispatcher()).to(getSelf());
    }

    // Empties only the three lookup maps; the unit composite cache and the column format are left
    // as they are.
    void clear() {
        this.symbolComposites.clear();
        this.composeKeys.clear();
        this.orderIdComposites.clear();
    }

    // The first message for a compose id subscribes its symbol key and creates the context; later
    // messages with the same id reuse that context.
    void addMessage(ProviderDomain domain, OrderMessage orderMessage) {
        String compositeKey = composeIdFrom(orderMessage);

        ComposeContext composeContext = this.composeKeys.get(compositeKey);
        if (composeContext == null) {
            RequestSymbolKey requestSymbolKey = RequestSymbolKey.create(orderMessage);
            SubscribeSymbols.subscribe(getSelf(), requestSymbolKey);
            composeContext = new ComposeContext(compositeKey, this.basketType, requestSymbolKey, this.rowCalculatorRef, getSelf());
            this.composeKeys.put(compositeKey, composeContext);
            this.symbolComposites.put(requestSymbolKey, composeContext);
        }

        composeContext.doAdd(orderMessage, domain);

        String orderId = OrderMessages.getOrderId(orderMessage);
        // A repeated order id overwrites its earlier mapping, so that order id then points at this
        // context.
        this.orderIdComposites.put(orderId, composeContext);
    }

    // Finds the context by compose id only; an update for an unknown id is logged and dropped.
    void updateMessage(ProviderDomain domain, OrderMessage orderMessage) {
        String compositeKey = composeIdFrom(orderMessage);
        ComposeContext composeContext = this.composeKeys.get(compositeKey);
        if (composeContext == null) {
            this.debug.error("[update] " + ComposeContext.class.getSimpleName()
                    + " not found for compositeKey " + compositeKey
                    + ", Domain=" + domain);
            return;
        }
        composeContext.doUpdate(orderMessage, domain);
    }

    UnitComposite deleteMessage(ProviderDomain domain, OrderMessage orderMessage) {
        String composeId = composeIdFrom(orderMessage);
        String orderId = OrderMessages.getOrderId(orderMessage);

        // The order id mapping is removed first; a missing mapping is logged but the delete still
        // continues.
        ComposeContext composeContext = this.orderIdComposites.remove(orderId);
        if (composeContext == null) {
            this.debug.errorFormat("<deleteMessage> Failed to remove ComposeContext from orderIdComposites for orderId=%s, composeId=%s, domain=%s, size=%d",
                                   orderId,
                                   composeId,
                                   domain.toString(),
                                   this.orderIdComposites.size());
        }

        composeContext = this.composeKeys.get(composeId);
        if (composeContext == null) {
            this.debug.errorFormat("<deleteMessage> Failed to remove ComposeContext from composeKeys for composeId=%s, orderId=%s, domain=%s, size=%d",
                                   composeId,
                                   orderId,
                                   domain.toString(),
                                   this.composeKeys.size());
            return null;
        }

        // Captured before doDelete so the caller can queue the providers as they were before this
        // delete.
        UnitComposite oldUnitComposite = composeContext.getCurrentUnitComposite();
        composeContext.doDelete(orderMessage, domain);

        // Once a context holds no messages it leaves all lookups and is disposed, and its symbol
        // key is unsubscribed only if no other context still uses it.
        if (composeContext.isMessagesEmpty()) {
            RequestSymbolKey requestedSymbolKey = composeContext.getRequestSymbolKey();
            this.symbolComposites.remove(requestedSymbolKey, composeContext);
            if (!this.symbolComposites.containsKey(requestedSymbolKey)) {
                SubscribeSymbols.unsubscribe(getSelf(), requestedSymbolKey);
            }

            this.composeKeys.remove(composeContext.composeId);
            composeContext.dispose();
        }

        // Returned even when the context stays alive, so deleteServiceMessage can forward the
        // affected providers.
        return oldUnitComposite;
    }

    void processSymbol(SymbolGroup symbolGroup) {
        RequestSymbolKey requestSymbolKey = symbolGroup.getRequestSymbolKey();
        // Every context sharing this request symbol key receives the group.
        Set<ComposeContext> composeContexts = this.symbolComposites.get(requestSymbolKey);
        // Read once before the loop, so clearing the group's reset flag inside the loop still lets
        // every context receive the forced MESSAGE_UPDATE.
        boolean isReset = symbolGroup.isReset();
        for (ComposeContext composeContext : composeContexts) {
            composeContext.setSymbolGroupIsComplete(symbolGroup);
            if (isReset) {
                composeContext.forceUpdateType(UpdateType.MESSAGE_UPDATE);
                symbolGroup.setIsReset(false);
            }
        }
        // A symbol group with no contexts means its subscription is no longer needed, so it is
        // dropped here.
        if (composeContexts.isEmpty()) {
            debugPrintSymbols(requestSymbolKey);
            SubscribeSymbols.unsubscribe(getSelf(), requestSymbolKey);
        }
    }

    // In normal operation the acknowledgement needs no action; only the shutdown receive reacts to
    // it.
    private void symbolUnsubscribeAck() {
    }

    // Routes the analytics value to the context holding that order id; an unknown order id is
    // ignored.
    void updateAnalyticsField(AnalyticsDispatcher.UpdateAnalyticsField fieldUpdate) {
        AnalyticsField analyticsField = fieldUpdate.getAnalyticsData();
        String orderId = analyticsField.getOrderId();
        ComposeContext composeContext = this.orderIdComposites.get(orderId);
        if (composeContext != null) {
            composeContext.recalculateTMFields(ImmutableList.of(fieldUpdate.getTMField()));
        }
    }

    private void updateCustomerField(CustomerFieldAD customerField) {
        // Selects the customer columns in the current format whose id equals the attribute id of
        // the changed field.
        List<TMField> customerFields = this.columnFormat
                .stream()
                .filter(TMField.IS_CUSTOMER)
                .filter(f -> f.getID() == customerField.getID()
                                                       .getAttributeID())
                .collect(Collectors.toList());
        // Every context is recalculated, and one mapped by several order ids is recalculated once
        // per order id.
        for (ComposeContext composeContext : this.orderIdComposites.values()) {
            composeContext.recalculateTMFields(customerFields);
        }
    }

    private void debugPrintSymbols(RequestSymbolKey requestSymbolKey) {
        // Logs only when other symbol contexts exist.
        if (!this.symbolComposites.isEmpty()) {
            String warnSymbols = new StringBuilder(ComposeContext.class.getSimpleName())
                    .append(" not found for requestSymbolKey=")
                    .append(requestSymbolKey)
                    .toString();
            this.debug.warn(warnSymbols);
        }
    }

    // Only the unsubscribe acknowledgement stops the actor; every other message, including the
    // piped clear reply, is logged as an error and ignored.
    private AbstractActor.Receive createShutdownReceive() {
        //noinspection RedundantCast
        return receiveBuilder()
                .matchEquals(ActorInfo.SYMBOL_UNSUBSCRIBE_ACK, info -> getContext().stop(getSelf()))
                .matchAny(m -> this.debug.error("SHUTDOWN in progress.  Ignoring message " + m.toString() + " from " + getSender()))
                .build();
    }

    // Maps each composite to the calculator providers the row calculator should remove for it.
    public static class DeleteComposites extends ForwardingSetMultimap<UnitComposite, AbstractCalculatorProvider> {

        final ImmutableSetMultimap<UnitComposite, AbstractCalculatorProvider> delegate;

        public DeleteComposites(ImmutableSetMultimap<UnitComposite, AbstractCalculatorProvider> composites) {
            this.delegate = composites;
        }

        @Override
        protected SetMultimap<UnitComposite, AbstractCalculatorProvider> delegate() {
            return this.delegate;
        }

        /**
         * Each composite appears once however many providers it carries.
         */
        public Set<UnitComposite> getUnitComposites() {
            return this.keySet();
        }
    }

    // Batch of composites for the row calculator, tagged with the update type chosen in publish.
    public static class AddComposites extends ForwardingList<UnitComposite> {
        final UpdateType updateType;
        final ImmutableList<UnitComposite> delegate;

        /**
         * Private, so only this class builds it, and it holds an immutable copy of the given
         * composites.
         */
        private AddComposites(UpdateType updateType, Iterable<UnitComposite> unitComposites) {
            this.updateType = updateType;
            this.delegate = ImmutableList.copyOf(unitComposites);
        }

        public UpdateType getUpdateType() {
            return updateType;
        }

        @Override
        protected List<UnitComposite> delegate() {
            return this.delegate;
        }
    }
}
