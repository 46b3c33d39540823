/*
 * An Akka actor that connects one tree-table row listener to the shared channel registry through
 * three child actors it builds at construction: a row speaker that wraps the listener, a row
 * calculator, and a compose selector wired to both. Format, filter and interval messages are
 * forwarded to those children. Query parameters (accounts, symbol filter, position modifiers) are
 * merged into a single QueryParameters value, and once that value is ready and CHANNEL_REGISTER
 * has arrived it becomes query requests sent to the registry. Channel actors delivered in a
 * Channels message are told to add the compose selector as a listener, and to remove it again
 * whenever parameters change, the query stops or shutdown begins. Shutdown swaps in a behaviour
 * that ignores everything until both the compose selector and the row calculator report
 * Terminated.
 */
package com.rentazo.fa.data.tm.service.channel;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;
import akka.actor.DeadLetterActorRef;
import akka.actor.Props;
import akka.actor.Terminated;
import akka.actor.UntypedAbstractActor;
import akka.japi.Creator;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.MultilegSymbolType;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.actor.FindPendingOrderMsg;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.calculator.compute.ComputeDomain;
import com.rentazo.fa.data.tm.calculator.compute.ComputeIntervals;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.row.RowCalculator;
import com.rentazo.fa.data.tm.compose.ComposeSelector;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.filter.TableFilter;
import com.rentazo.fa.data.tm.filter.TableFilterClear;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.query.PositionQueryModifiers;
import com.rentazo.fa.data.tm.query.parameters.QueryParameters;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.actor.MarketSymbolSubscriber;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.data.tm.treetable.ListenerColumnFormat;
import com.rentazo.fa.data.tm.treetable.RowFormat;
import com.rentazo.fa.data.tm.treetable.TreeTableRowFilter;
import com.rentazo.fa.data.tm.treetable.TreeTableRowListener;
import com.rentazo.fa.data.tm.treetable.TreeTableRowSpeaker;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

public class ChannelListener extends UntypedAbstractActor {

    /**
     * Built from this actor's context path and used for the start, stop, unhandled and info log
     * entries.
     */
    private final DebugId debug = DebugId.builder()
                                         .setPath(getContext())
                                         .toDebugId();

    private final ActorRef rowCalculator;
    private final ActorRef composeSelector;
    private final ActorRef treeTableRowSpeaker;
    private final TMView tmView;
    private final String portfolioName;
    /**
     * Last set of query requests sent to the registry; lets registerChannelsIfReady skip
     * re-sending an identical set, and is emptied on unregister so the next ready check sends
     * again.
     */
    private final Set<AbstractQueryRequest> currentQueryRequests = new HashSet<>();
    /**
     * Channel actors from the latest Channels message; target of listener add/remove, replay and
     * pending-order lookups.
     */
    private final Set<ActorRef> channels = new HashSet<>();
    /**
     * Set by CHANNEL_REGISTER and cleared by CHANNEL_UNREGISTER; one of the three readiness
     * conditions in isReady.
     */
    private boolean isQueryStarted = false;
    /**
     * Starts at construction time, so a QUERY_REFRESH within the actor's first second is dropped.
     */
    private long lastRefreshTime = System.currentTimeMillis();
    /**
     * Starts as the shared empty instance, which queryParameters() compares by identity to force
     * the first update through.
     */
    private QueryParameters queryParameters = QueryParameters.empty();

    /**
     * Private, so instances come from ChannelListenerRef. The speaker and row calculator must
     * exist before the compose selector, which receives both references.
     */
    private ChannelListener(TreeTableRowListener listener) {
        tmView = listener.getViewType();
        portfolioName = listener.getPortfolioName();
        ComputeDomain computeDomain = tmView.getComputeDomain();
        BasketType basketType = tmView.getBasketType();
        treeTableRowSpeaker = createTreeTableRowSpeaker(listener);
        rowCalculator = createRowCalculator(computeDomain, basketType);
        composeSelector = createComposeSelector(rowCalculator, treeTableRowSpeaker, basketType, computeDomain);
    }

    @Override
    public void preStart() throws Exception {
        super.preStart();
        debug.start(getSelf());
    }

    @Override
    public void postStop() throws Exception {
        super.postStop();
        channels.clear();
        currentQueryRequests.clear();
        debug.stop(getSelf());
    }

    /**
     * Filter and field-value messages go straight to the row speaker with forward, so replies
     * reach the original sender; anything unmatched is passed to unhandled and logged.
     */
    @Override
    public void onReceive(Object message) throws Exception {
        if (message instanceof ChannelRegistry.Channels) {
            setChannels((ChannelRegistry.Channels) message);
        } else if (message instanceof ActorInfo) {
            actorInfo((ActorInfo) message);
        } else if (message instanceof RowFormat) {
            rowFormat((RowFormat) message);
        } else if (message instanceof ColumnFormat) {
            columnFormat((ColumnFormat) message);
        } else if (message instanceof ListenerColumnFormat) {
            listenerColumnFormat((ListenerColumnFormat) message);
        } else if (message instanceof QueryParameters) {
            queryParameters((QueryParameters) message);
        } else if (message instanceof PositionQueryModifiers) {
            positionQueryModifiers((PositionQueryModifiers) message);
        } else if (message instanceof CompleteSymbolKey) {
            completeSymbolKey((CompleteSymbolKey) message);
        } else if (message instanceof FindPendingOrderMsg) {
            findPendingOrderMsg((FindPendingOrderMsg) message);
        } else if (message instanceof ComputeIntervals) {
            computeIntervals((ComputeIntervals) message);
        } else if (message instanceof TreeTableRowFilter.FilterRowListener) {
            treeTableRowSpeaker.forward(message, getContext());
        } else if (message instanceof TreeTableRowSpeaker.AskFieldValues) {
            treeTableRowSpeaker.forward(message, getContext());
        } else if (message instanceof TableFilterClear) {
            treeTableRowSpeaker.forward(message, getContext());
        } else if (message instanceof TableFilter) {
            treeTableRowSpeaker.forward(message, getContext());
        } else {
            unhandled(message);
            debug.unhandled(message, getSender());
        }
    }

    /**
     * Both the compose selector and the row calculator need the intervals; forward keeps the
     * original sender for each.
     */
    private void computeIntervals(ComputeIntervals computeIntervals) {
        composeSelector.forward(computeIntervals, getContext());
        rowCalculator.forward(computeIntervals, getContext());
    }

    /**
     * Fans out to every current channel; with no channels yet the message is silently dropped.
     */
    private void findPendingOrderMsg(FindPendingOrderMsg message) {
        for (ActorRef channelRef : channels) {
            channelRef.forward(message, getContext());
        }
    }

    /**
     * Merges the modifiers into a copy of the current parameters and runs the normal change path,
     * so identical modifiers end up ignored there.
     */
    private void positionQueryModifiers(PositionQueryModifiers positionQueryModifiers) {
        QueryParameters newQueryParameters = QueryParameters.copyBuilder(queryParameters).positionQueryModifiers(positionQueryModifiers).build();
        queryParameters(newQueryParameters);
    }

    /**
     * Central path for every parameter change; a null argument is ignored.
     */
    private void queryParameters(QueryParameters newQueryParameters) {
        if (newQueryParameters == null) {
            return;
        }

        // If the symbol filter is the same and the current value already holds resolved
        // SymbolData, that data is carried over, so a re-sent parameter set lacking it neither
        // loses the resolution nor starts a new subscription; when nothing else differs the merged
        // value equals the current one and is ignored below.
        if (queryParameters.equalsSymbolFilter(newQueryParameters)) {
            if (queryParameters.getSymbolData().isPresent()) {
                newQueryParameters = QueryParameters.copyBuilder(newQueryParameters)
                        .symbolData(queryParameters.getSymbolData()
                                .orElse(null))
                        .build();
            }
        }

        // Any real change first tears down the existing channels (listener removal, CLEAR,
        // unregister request) before the new value is stored.
        if (queryParameters == QueryParameters.empty() || !Objects.equals(queryParameters, newQueryParameters)) {
            if (!channels.isEmpty()) {
                clearChannelsAndUnregister();
            }
            // Both filters are used with equals and isEmpty, so getRequestedSymbolFilter must not
            // return null.
            String oldSymbolFilter = queryParameters.getRequestedSymbolFilter();
            String newSymbolFilter = newQueryParameters.getRequestedSymbolFilter();
            // Subscribe for the symbol only when the filter text changed (including case), is not
            // blank, and has no resolved SymbolData yet. The reply arrives as a CompleteSymbolKey.
            if (!oldSymbolFilter.equals(newSymbolFilter) && !newSymbolFilter.isEmpty() && !newQueryParameters.getSymbolData().isPresent()) {
                RequestSymbolKey requestSymbolKey = RequestSymbolKey.builder()
                        .primarySymbol(newSymbolFilter)
                        .build();

                // The subscriber is created as a child of this actor with self as the reply
                // target, then told to subscribe.
                ActorRef symbolSubscriber = MarketSymbolSubscriber.createSubscriber(getContext(), getSelf(), requestSymbolKey, AbstractCalculatorProvider.SymbolDomain.PRIMARY);
                symbolSubscriber.tell(ActorInfo.SYMBOL_SUBSCRIBE, getSelf());
            }
            // Stored before registerChannelsIfReady because readiness and the request set are read
            // from this field.
            queryParameters = newQueryParameters;
            registerChannelsIfReady();
        } else {
            debug.info("<queryParameters> Ignoring unchanged QueryParameters=" + newQueryParameters.toString());
        }
    }

    /**
     * The unsubscribe goes to the replying subscriber whether or not the symbol matched, so stale
     * subscribers are released too; the extra register call is a no-op when the request set is
     * unchanged.
     */
    private void completeSymbolKey(CompleteSymbolKey completeSymbolKey) {
        applyCompleteSymbolKey(completeSymbolKey);
        registerChannelsIfReady();
        getSender().tell(ActorInfo.SYMBOL_UNSUBSCRIBE, getSelf());
    }

    /**
     * Rejects stale replies: if the filter moved from "AB" to "ABC" after the "AB" subscription
     * started, the "AB" result is dropped. A matching reply adds its SymbolData and goes through
     * queryParameters, which starts no new subscription because the filter text is unchanged.
     */
    private void applyCompleteSymbolKey(CompleteSymbolKey completeSymbolKey) {
        String requestedSymbolText = completeSymbolKey.getRequestedSymbolKey()
                .getPrimarySymbol();
        String globalQuerySymbolText = queryParameters.getRequestedSymbolFilter();
        if (!Objects.equals(globalQuerySymbolText, requestedSymbolText)) {
            debug.warn("Expected symbol: " + globalQuerySymbolText + " does not mach received symbol: " + requestedSymbolText);
            return;
        }

        SymbolData symbolData = completeSymbolKey.getSymbolData();
        QueryParameters.Builder parametersBuilder = QueryParameters.copyBuilder(queryParameters);
        parametersBuilder.symbolData(symbolData);
        QueryParameters newQueryParameters = parametersBuilder.build();
        queryParameters(newQueryParameters);
    }

    private void columnFormat(ColumnFormat columnFormat) {
        // Wraps the plain column format with the row speaker and view type, then takes the same
        // path as a ListenerColumnFormat.
        ListenerColumnFormat listenerColumnFormat = ListenerColumnFormat.create(treeTableRowSpeaker, tmView, columnFormat);
        listenerColumnFormat(listenerColumnFormat);
    }

    private void listenerColumnFormat(ListenerColumnFormat listenerColumnFormat) {
        // Told with composeSelector as sender, so the analytics dispatcher sees the compose
        // selector rather than this actor; the other three children get the message by forward.
        TMFields.analyticsDispatcher()
                .tell(listenerColumnFormat, composeSelector);
        rowCalculator.forward(listenerColumnFormat, getContext());
        composeSelector.forward(listenerColumnFormat, getContext());
        treeTableRowSpeaker.forward(listenerColumnFormat, getContext());
    }

    private void actorInfo(ActorInfo actorInfo) {
        switch (actorInfo) {
            case CHANNEL_REGISTER:
                registerChannels();
                break;
            case CHANNEL_UNREGISTER:
                unregisterChannels();
                break;
            case CHANNEL_START:
                channelsListenerAdd();
                break;
            case CHANNEL_STOP:
                channelsListenerRemove();
                break;
            case CHANNEL_REPLAY:
                channelReplay();
                break;
            case SHUTDOWN:
                shutdown();
                break;
            case CLEAR:
                sendClear();
                break;
            case QUERY_PARAMETERS_CLEAR:
                clearQueryParameters();
                break;
            case QUERY_REFRESH:
                refresh();
                break;
            default:
                unhandled(actorInfo);
                debug.unhandled(actorInfo, getSender());
        }
    }

    /**
     * Resets to the empty instance and tears down channels; isQueryStarted is kept, so
     * registration resumes once new parameters make isReady true.
     */
    private void clearQueryParameters() {
        queryParameters = QueryParameters.empty();
        clearChannelsAndUnregister();
    }

    /**
     * Used before replays, refreshes and listener removal.
     */
    private void sendClear() {
        composeSelector.tell(ActorInfo.CLEAR, getSelf());
    }

    private void refresh() {
        long currentRefreshTime = System.currentTimeMillis();
        // Throttles refreshes to one per 1000 ms: with the last accepted refresh at t=0, one at
        // t=500 is dropped and one at t=1200 passes. The timestamp is updated even when not ready,
        // so a refused refresh still uses up the window.
        if (currentRefreshTime - lastRefreshTime < 1_000) {
            return;
        }
        lastRefreshTime = currentRefreshTime;
        if (!isReady()) {
            debugPrintWaitingInfo();
            return;
        }
        sendClear();
        TMSystem.channelRegistry()
                .tell(new ChannelRegistry.RefreshChannelRequest(getSelf()), getSelf());
    }

    /**
     * Without a real sender (dead letters or null) the replay goes to the compose selector after a
     * CLEAR; otherwise each channel replays directly to the sender with no CLEAR.
     */
    private void channelReplay() {
        ActorRef replayToRef = getSender();
        if (replayToRef instanceof DeadLetterActorRef || replayToRef == null) {
            channelsReplayToAll();
        } else {
            channelsReplayTo(replayToRef);
        }
    }

    /**
     * Row formats go to the speaker and row calculator only, not to the compose selector.
     */
    private void rowFormat(RowFormat rowFormat) {
        treeTableRowSpeaker.forward(rowFormat, getContext());
        rowCalculator.forward(rowFormat, getContext());
    }

    private void setChannels(ChannelRegistry.Channels channels) {
        // The multileg type comes from the first pending query request of the channel key, or the
        // default when there are none.
        MultilegSymbolType multilegSymbolType = channels.getChannelKey().getPendingQueryRequests()
                .stream()
                .findFirst()
                .map(q -> q.getMultilegSymbolType())
                .orElse(MultilegSymbolType.getDefault());
        // Both children are told the multileg type before the channels are asked to add the
        // listener.
        rowCalculator.tell(multilegSymbolType, getSelf());
        composeSelector.tell(multilegSymbolType, getSelf());
        // Replaces the channel set outright; the previous channels get no LISTENER_REMOVE here.
        this.channels.clear();
        this.channels.addAll(channels);
        channelsListenerAdd();
    }

    /**
     * Ready needs non-empty accounts, a subscribed symbol state in the parameters and a started
     * query.
     */
    private boolean isReady() {
        return !queryParameters.isAccountsEmpty()
                && queryParameters.isSymbolSubscribed()
                && isQueryStarted;
    }

    private void registerChannelsIfReady() {
        if (!isReady()) {
            debugPrintWaitingInfo();
            return;
        }

        // Requests are rebuilt from the current parameters each time; an equal set to the last one
        // sent is not resent.
        Collection<AbstractQueryRequest> queryRequests = queryParameters.createQueryRequests(tmView, portfolioName);

        if (currentQueryRequests.equals(queryRequests)) {
            return;
        }

        currentQueryRequests.clear();
        currentQueryRequests.addAll(queryRequests);

        TMSystem.channelRegistry()
                .tell(new ChannelRegistry.RegisterChannelRequest(getSelf(), queryRequests), getSelf());
    }

    private void registerChannels() {
        isQueryStarted = true;
        registerChannelsIfReady();
    }

    private void unregisterChannels() {
        // Clearing the flag blocks re-registration until the next CHANNEL_REGISTER, even if
        // parameters change meanwhile.
        isQueryStarted = false;
        clearChannelsAndUnregister();
    }

    /**
     * Listener removal must run before the set is cleared so it reaches the current channels;
     * clearing currentQueryRequests makes a later register resend even an identical set.
     */
    private void clearChannelsAndUnregister() {
        channelsListenerRemove();
        channels.clear();
        currentQueryRequests.clear();
        TMSystem.channelRegistry()
                .tell(new ChannelRegistry.UnregisterChannelRequest(getSelf()), getSelf());
    }

    private void channelsListenerAdd() {
        for (ActorRef channelRef : channels) {
            // Sent with composeSelector as sender, so each channel sees the compose selector
            // rather than this actor.
            channelRef.tell(ActorInfo.LISTENER_ADD, composeSelector);
        }
    }

    private void channelsListenerRemove() {
        for (ActorRef channelRef : channels) {
            channelRef.tell(ActorInfo.LISTENER_REMOVE, composeSelector);
        }
        // Follows removal with a CLEAR so the compose selector drops what the removed channels
        // supplied.
        sendClear();
    }

    private void channelsReplayTo(ActorRef replayToRef) {
        for (ActorRef channelRef : channels) {
            channelRef.tell(ActorInfo.CHANNEL_REPLAY, replayToRef);
        }
    }

    private void channelsReplayToAll() {
        sendClear();
        for (ActorRef channelRef : channels) {
            channelRef.tell(ActorInfo.CHANNEL_REPLAY, composeSelector);
        }
    }

    /**
     * Logs one line per unmet readiness condition, joined with newlines.
     */
    private void debugPrintWaitingInfo() {
        ImmutableList.Builder<String> stringBuilder = ImmutableList.builder();
        if (queryParameters.isAccountsEmpty()) {
            stringBuilder.add("Waiting for accounts event [1of2]...");
        }
        if (!queryParameters.isSymbolSubscribed()) {
            stringBuilder.add("Waiting for global filter symbol subscribed (optional) event [2of2]...");
        }
        if (!isQueryStarted) {
            stringBuilder.add("Query not started.  Must send 'ActorInfo.CHANNEL_REGISTER' e.g. after load layout.");
        }
        String info = Joiner.on("\n")
                .join(stringBuilder.build());
        debug.info(info);
    }

    private void shutdown() {
        // The new behaviour is installed first, so messages that arrive during teardown are logged
        // and ignored instead of handled.
        getContext().become(new ShutdownProcedure().get());
        clearChannelsAndUnregister();

        TMFields.analyticsDispatcher().tell(ActorInfo.LISTENER_REMOVE, composeSelector);
        // Only the compose selector and row calculator are watched; the shutdown behaviour waits
        // for their Terminated messages, and the row speaker is not awaited.
        getContext().watch(composeSelector);
        getContext().watch(rowCalculator);

        composeSelector.forward(ActorInfo.SHUTDOWN, getContext());
        rowCalculator.forward(ActorInfo.SHUTDOWN, getContext());
    }

    /**
     * The child's name is built from the class and the compute domain.
     */
    private ActorRef createRowCalculator(ComputeDomain assemblerType, BasketType basketType) {
        return getContext().actorOf(
                Props.create(new RowCalculator.RowCalculatorCreator(basketType, assemblerType)),
                PathId.fromClass(RowCalculator.class)
                        .withEnum(assemblerType)
                        .toAkkaId());
    }

    /**
     * Uses this actor's context to create the child, as in the constructor call.
     */
    public ActorRef createComposeSelector(ActorRef aggregateBuilderRef, ActorRef viewRef, BasketType basketType, ComputeDomain assemblerType) {
        return getContext().actorOf(
                Props.create(new ComposeSelector.ComposeSelectorCreator(aggregateBuilderRef, viewRef, basketType, assemblerType)),
                PathId.fromClass(ComposeSelector.class)
                        .withAll(basketType, assemblerType)
                        .toAkkaId());
    }

    /**
     * The name includes the listener's hash code and a unique id, so listeners sharing a class and
     * view type get distinct children.
     */
    private ActorRef createTreeTableRowSpeaker(TreeTableRowListener listener) {
        return getContext().actorOf(
                Props.create(new TreeTableRowSpeaker.TreeTableRowSpeakerCreator(listener)),
                PathId.fromClass(listener.getClass())
                        .withEnum(listener.getViewType())
                        .withHashCode(listener)
                        .toAkkaUniqueId());
    }

    /**
     * Gives Props.create access to the private constructor; holds the listener until the actor is
     * created.
     */
    public static class ChannelListenerRef implements Creator<ChannelListener> {

        final TreeTableRowListener listener;

        public ChannelListenerRef(TreeTableRowListener listener) {
            this.listener = listener;
        }

        @Override
        public ChannelListener create() throws Exception {
            return new ChannelListener(listener);
        }
    }

    private class ShutdownProcedure implements Supplier<AbstractActor.Receive> {

        /**
         * One flag per watched child; both must be set before the actor stops itself.
         */
        private boolean isCompositeBuilderTerminatedReceived = false;
        private boolean isAggregateBuilderTerminatedReceived = false;

        @Override
        public AbstractActor.Receive get() {
            return receiveBuilder()
                    .match(Terminated.class, t -> {
                        final ActorRef sender = getSender();
                        checkIsTerminated(sender, t);
                    })
                    .matchAny(m -> {debug.warn("SHUTDOWN in progress.  Ignoring message " + m.toString() + " from " + getSender());})
                    .build();
        }

        /**
         * Children are matched by the sender of the Terminated message; once both flags are set,
         * in either order, this actor stops. Other senders are only logged.
         */
        private void checkIsTerminated(final ActorRef sender, Terminated terminated) {
            if (Objects.equals(sender, composeSelector)) {
                isCompositeBuilderTerminatedReceived = true;
            } else if (Objects.equals(sender, rowCalculator)) {
                isAggregateBuilderTerminatedReceived = true;
            }
            debug.info("SHUTDOWN message " + terminated.toString());
            if (isCompositeBuilderTerminatedReceived && isAggregateBuilderTerminatedReceived) {
                getContext().stop(getSelf());
            }

        }
    }

}
