/*
 * Keeps a registry of listener subscriptions and the channel actors that serve them, as an Akka
 * actor that owns every channel as a child. A listener sends a set of query requests, and the
 * registry turns them into a ChannelKey. For each request it reuses or creates one portfolio,
 * pending, position or trader-action channel, then replies with the resulting Channels list. Equal
 * query requests share one channel, and the openChannels multiset counts how many attached groups
 * use it. When a group is detached, channels whose count falls to zero are dropped from the maps
 * and stopped gracefully. A SHUTDOWN message switches the actor into ShutdownProcedure, which
 * stops the channels and stops the registry once the expected Terminated messages have arrived.
 */
package com.rentazo.fa.data.tm.service.channel;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;
import akka.actor.OneForOneStrategy;
import akka.actor.Props;
import akka.actor.SupervisorStrategy;
import akka.actor.Terminated;
import akka.actor.UntypedAbstractActor;
import akka.dispatch.Futures;
import akka.dispatch.OnComplete;
import akka.japi.Function;
import akka.pattern.Patterns;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.base.Throwables;
import com.google.common.collect.BiMap;
import com.google.common.collect.ForwardingList;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multisets;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.account.Accounts;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.PortfolioRegistry;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.calculator.compute.ComputeDomain;
import com.rentazo.fa.data.tm.calculator.compute.ComputeIntervals;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.query.ChannelKey;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.pending.PendingQueryRequest;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioQueryRequest;
import com.rentazo.fa.data.tm.service.position.PositionQueryRequest;
import com.rentazo.fa.data.tm.service.traderaction.TraderActionQueryRequest;
import com.rentazo.util.StringOut;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import scala.concurrent.Future;
import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

public class ChannelRegistry extends UntypedAbstractActor
{

  /**
   * Timeout for each Patterns.gracefulStop call; a channel that has not terminated within 30
   * seconds fails its future with an ask timeout instead of completing true.
   */
  private final static FiniteDuration SHUTDOWN_DURATION = Duration.create(30, TimeUnit.SECONDS);

  /**
   * The decider logs every throwable with its stack trace and returns resume for all of them, so a
   * failing child keeps its state and goes on with its next message.
   */
  private static SupervisorStrategy STRATEGY = new OneForOneStrategy(10, Duration.create(30, TimeUnit.SECONDS),
    new Function<Throwable, SupervisorStrategy.Directive>()
    {

      @Override
      public SupervisorStrategy.Directive apply(Throwable t)
      {


        StringOut.println(ChannelRegistry.class.getSimpleName() + ":  In " + SupervisorStrategy.class.getSimpleName()
          + ", a supervised Actor has thrown the following uncaught exception  -- "
          + "Throwable: " + t + " -- Message: " + t.getMessage() + " -- StackTrace: \n\t" + Throwables.getStackTraceAsString(t));

        return SupervisorStrategy.resume();
      }
    });

  /**
   * Common base for the four registry commands; listenerRef is the key under which a listener's
   * ChannelKey is stored, whichever actor sent the message.
   */
  public static abstract class ChannelRequest
  {
    final ActorRef listenerRef;

    public ChannelRequest(ActorRef listenerRef)
    {
      this.listenerRef = listenerRef;
    }
  }

  public static class RegisterChannelRequest extends ChannelRequest
  {
    final Set<AbstractQueryRequest> queryRequests;

    public RegisterChannelRequest(ActorRef listenerRef, Collection<AbstractQueryRequest> queryRequests)
    {
      super(listenerRef);
      // Copying into an ImmutableSet drops duplicate requests and detaches the set from the
      // caller's collection.
      this.queryRequests = ImmutableSet.copyOf(queryRequests);
    }
  }

  public static class UnregisterChannelRequest extends ChannelRequest
  {
    public UnregisterChannelRequest(ActorRef listenerRef)
    {
      super(listenerRef);
    }
  }

  public static class RefreshChannelRequest extends ChannelRequest

  {
    /**
     * An empty value means every channel of the listener is refreshed; a present value limits the
     * refresh to that domain's channels.
     */
    Optional<ServiceDomain> serviceDomain;

    public RefreshChannelRequest(ActorRef listenerRef)
    {
      this(listenerRef, Optional.empty());
    }

    public RefreshChannelRequest(ActorRef listenerRef, ServiceDomain serviceDomain)
    {
      // ofNullable turns a null domain into the empty case, so passing null gives a full refresh.
      this(listenerRef, Optional.ofNullable(serviceDomain));
    }

    public RefreshChannelRequest(ActorRef listenerRef, Optional<ServiceDomain> serviceDomain)
    {
      super(listenerRef);
      this.serviceDomain = serviceDomain;
    }
  }

  public static class InfoChannelRequest extends ChannelRequest
  {
    public InfoChannelRequest(ActorRef listenerRef)
    {
      super(listenerRef);
    }
  }

  /**
   * Immutable, ordered list of the channel actors for one ChannelKey, one entry per query request
   * in the key's iteration order; list reads go to the copied list through delegate().
   */
  public static class Channels extends ForwardingList<ActorRef>
  {
    final List<ActorRef> channels;
    final ChannelKey channelKey;

    private Channels(ChannelKey channelKey, Iterable<ActorRef> channels)
    {
      this.channels = ImmutableList.copyOf(channels);
      this.channelKey = channelKey;
    }

    public ChannelKey getChannelKey()
    {
      return channelKey;
    }

    @Override
    public String toString()
    {
      MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
      helper.add("channelKey", channelKey);

      helper.add("#channels", channels.size());
      for (int i = 0; i < channels.size(); i++)
      {
        // Labels each entry by position, e.g. three channels give channel<0>, channel<1> and
        // channel<2> after #channels=3.
        helper.add("channel<" + String.valueOf(i)+ ">", channels.get(i));
      }
      return helper.toString();
    }

    /**
     * Builds one Account from every account number of every query request in the key and collects
     * them in a HashSet; the result is sent to the analytics dispatcher when the channels are
     * attached.
     */
    public Accounts getAccounts()
    {
      Set<Account> accounts = new HashSet<>();
      for (AbstractQueryRequest queryRequest : this.channelKey)
      {
        Iterable<Integer> accountNumbers = queryRequest.getAccounts();
        for (Integer accountNumber : accountNumbers)
        {
          Account account = Account.builder().accountNumber(accountNumber).build();

          accounts.add(account);
        }
      }
      return Accounts.copyOf(accounts);
    }

    @Override
    protected List<ActorRef> delegate()
    {
      return channels;
    }
  }

  /**
   * Reply to an InfoChannelRequest, carrying the registry-wide stats together with the listener's
   * key when it is known.
   */
  public static class ChannelKeyInfo
  {
    public final ChannelInfo channelInfo;
    public final Optional<ChannelKey> channelKeyOptional;

    public ChannelKeyInfo(ChannelInfo channelInfo, ChannelKey channelKey)
    {
      this.channelInfo = channelInfo;
      this.channelKeyOptional = Optional.ofNullable(channelKey);
    }

    /**
     * Used when the listener has no registered key: zero counts and no ChannelKey.
     */
    public ChannelKeyInfo()
    {
      this.channelInfo = new ChannelInfo("", 0,0,0,0,0);
      this.channelKeyOptional = Optional.empty();
    }

    public Iterable<String> getChannelInfo()
    {
      // Splits the multi-line stats summary back into its separate lines.
      return Splitter.on("\n").split(channelInfo.summary);
    }
  }

  /**
   * Snapshot built by getDebugPrintChannelStats: the three num fields are listener counts,
   * numTotal is their sum and numUnique is the number of distinct portfolio, pending and position
   * channels.
   */
  public static class ChannelInfo
  {
    public final String summary;
    public final int numPortfolio;
    public final int numPending;
    public final int numPosition;
    public final int numTotal;
    public final int numUnique;

    public ChannelInfo(String summary, int numPortfolio, int numPending, int numPosition, int numTotal, int numUnique)
    {
      this.summary = summary;
      this.numPortfolio = numPortfolio;
      this.numPending = numPending;
      this.numPosition = numPosition;
      this.numTotal = numTotal;
      this.numUnique = numUnique;
    }
  }

  //key is the actor ref of the listener so that it is always unique for any request.
  private final Map<ActorRef, ChannelKey> channelKeys = Maps.newHashMap();
  /**
   * The group of channels currently attached for each ChannelKey; an entry is added by
   * attachChannels and removed by shutdownChannelsFor.
   */
  private final Map<ChannelKey, Channels> channelGroups = Maps.newHashMap();

  //hash maps registering all channel queries
  private final BiMap<PortfolioQueryRequest, ActorRef> portfolioChannels = HashBiMap.create();
  /**
   * Each BiMap maps a query request to the one channel serving it; the inverse view lets
   * shutdownChannelsFor remove an entry knowing only the channel ref.
   */
  private final BiMap<PendingQueryRequest, ActorRef> pendingChannels = HashBiMap.create();
  private final BiMap<PositionQueryRequest, ActorRef> positionChannels = HashBiMap.create();
  private final BiMap<TraderActionQueryRequest, ActorRef> traderActionChannels = HashBiMap.create();
  /**
   * Per channel, the number of attached Channels groups that contain it; a channel whose count
   * falls to zero is stopped.
   */
  private final HashMultiset<ActorRef> openChannels = HashMultiset.create();

  private final DebugId debug = DebugId.builder().setPrefixObject(this).setPath(getContext()).setTag("registry").toDebugId();

  /**
   * Child actor used as the sender of LISTENER_ADD and LISTENER_REMOVE, the messages that
   * portfolio channels receive when they are created or released.
   */
  private final ActorRef portfolioRegistry;

  //===================================================================================================================
  // Akka Methods
  //
  //===================================================================================================================
  public ChannelRegistry()
  {
    // Created in the constructor so the ref exists before the first portfolio channel is made.
    portfolioRegistry = getContext().actorOf(
        Props.create(PortfolioRegistry.class),
        PathId.fromClass(PortfolioRegistry.class).toAkkaId()
    );
  }

  @Override
  public void preStart() throws Exception
  {
    super.preStart();
    debug.start(getSelf());
  }

  @Override
  public void postStop() throws Exception
  {
    super.postStop();

    // Drops all bookkeeping once the actor has stopped; the child channels themselves are stopped
    // by Akka together with their parent.
    portfolioChannels.clear();
    pendingChannels.clear();
    positionChannels.clear();
    channelGroups.clear();
    channelKeys.clear();
    openChannels.clear();

    debug.stop(getSelf());

  }

  @Override
  public SupervisorStrategy supervisorStrategy()
  {
    return STRATEGY;
  }

  @Override
  public void onReceive(Object message) throws Exception
  {
    // Channel commands, shutdown, termination notices and compute intervals are the only messages
    // handled; anything else is reported as unhandled.
    if (message instanceof ChannelRequest)
    {
      channelRequest((ChannelRequest)message);
    }
    else if (ActorInfo.SHUTDOWN.equals(message))
    {
      // The procedure's constructor starts the shutdown here, on the actor's own thread, before
      // the new behaviour is returned. A PoisonPill never gets here: Akka stops the actor itself.
      getContext().become(new ShutdownProcedure().get());
    }
    else if (message instanceof Terminated)
    {
      // Outside shutdown, Terminated comes from channels watched in shutdownChannelsFor and is
      // only logged.
      debug.info("Channel Terminated -- " + message);
    }
    else if (message instanceof ComputeIntervals)
    {
      updateComputeIntervals((ComputeIntervals) message);
    }
    else
    {
      debug.unhandled(message, getSender());
      unhandled(message);
    }
  }

  private void channelRequest(ChannelRequest channelRequest)
  {
    // Each ChannelRequest subtype has its own handler; an unknown subtype is reported as unhandled
    // like any other unknown message.
    if (channelRequest instanceof RegisterChannelRequest)
    {
      registerChannelRequest((RegisterChannelRequest) channelRequest);
    }
    else if (channelRequest instanceof UnregisterChannelRequest)
    {
      unregisterChannelRequest((UnregisterChannelRequest)channelRequest);
    }
    else if (channelRequest instanceof RefreshChannelRequest)
    {
      refreshChannelRequest((RefreshChannelRequest)channelRequest);
    }
    else if (channelRequest instanceof InfoChannelRequest)
    {
      infoChannelRequest((InfoChannelRequest)channelRequest);
    }
    else
    {
      debug.unhandled(channelRequest, getSender());
      unhandled(channelRequest);
    }
  }

  private void registerChannelRequest(RegisterChannelRequest channelRequest)
  {
    // Re-registering replaces the old subscription. Detaching runs before attaching, so a channel
    // used only by this listener drops to zero and is stopped. For example, re-sending the same
    // request R gives a fresh channel for R rather than the old one.
    ActorRef listenerRef = channelRequest.listenerRef;
    //unregister any existing channels for this listener.
    ChannelKey channelKey = channelKeys.remove(listenerRef);
    if (channelKey != null)
    {
      detachChannels(channelKey, listenerRef);  //always disconnect from the target channels when you receive a new request
    }

    // The key holds the listener together with its requests, so two listeners with equal requests
    // still get distinct keys and separate channelGroups entries.
    channelKey = ChannelKey.builder(listenerRef).addAll(channelRequest.queryRequests).build();
    channelKeys.put(listenerRef, channelKey);

    Channels channels = attachChannels(channelKey);
    // The listener receives its Channels with the registry as sender.
    listenerRef.tell(channels, getSelf());

    debugPrintChannelStats();
  }

  private void unregisterChannelRequest(UnregisterChannelRequest channelRequest)
  {
    ActorRef channelListener = channelRequest.listenerRef;
    ChannelKey channelKey = channelKeys.remove(channelListener);
    if (channelKey == null)
    {
      // An unknown listener only triggers a warning, and no CHANNEL_STOP is sent to it.
      debug.warn("<unregisterChannelRequest> ChannelKey not found fo ActorRef=" + channelListener + ". Known listeners=" + channelKeys.keySet().toString());
      return;
    }

    detachChannels(channelKey, channelListener);

    // CHANNEL_STOP is sent only after the listener's channels are detached.
    channelListener.tell(ActorInfo.CHANNEL_STOP, getSelf());

    debugPrintChannelStats();
  }

  private void refreshChannelRequest(RefreshChannelRequest channelRequest)
  {
    ActorRef listenerRef = channelRequest.listenerRef;
    if (channelRequest.serviceDomain.isPresent())
    {
      refreshChannelByServiceDomain(listenerRef, channelRequest.serviceDomain.get());
    }
    else
    {
      refreshChannels(listenerRef);
    }

    debugPrintChannelStats();
  }

  private void refreshChannelByServiceDomain(ActorRef listenerRef, ServiceDomain serviceDomain)
  {
    // Both the key and its group must exist; otherwise only a warning is logged and nothing is
    // refreshed.
    ChannelKey channelKey = channelKeys.get(listenerRef);
    if (channelKey == null)
    {
      debug.warn("<refreshChannelByServiceDomain> " + ChannelKey.class.getSimpleName() + " not found for listenerRef=" + listenerRef);
      return;
    }

    Channels channels = channelGroups.get(channelKey);
    if (channels == null)
    {
      debug.warn("<refreshChannelByServiceDomain> " + Channels.class.getSimpleName() + " not found for listenerRef=" + listenerRef + ", channelKey=" + channelKey);
      return;
    }

    // Map lookups return null for a request that has no channel, such as one in a key that was not
    // enabled, so nulls are filtered before sending QUERY_REFRESH.
    getChannelByServiceDomain(channels, serviceDomain).stream().filter(r -> r != null).forEach(r -> refreshChannel(r));
  }

  private void refreshChannels(ActorRef listenerRef)
  {
    ChannelKey channelKey = channelKeys.get(listenerRef);
    if (channelKey == null)
    {
      debug.warn("<refreshChannels> No channels mapped to listenerRef=" + listenerRef);
      return;
    }

    // The listener gets CLEAR only when its key is known, and before any channel is told to
    // refresh.
    listenerRef.tell(ActorInfo.CLEAR, getSelf());

    Channels channels = channelGroups.get(channelKey);
    if (channels == null)
    {
      debug.warn("<refreshChannels> No channels mapped to listenerRef=" + listenerRef + ", channelKey=" + channelKey);
      // With a key but no group, the fallback refreshes every portfolio, pending and position
      // channel in the registry, not just this listener's.
      refreshChannels();
    }
    else
    {
      for (ActorRef channelRef : channels)
      {
        refreshChannel(channelRef);
      }
    }
  }

  private void infoChannelRequest(InfoChannelRequest channelRequest)
  {
    // The reply goes to the sender of the info request, which need not be the listener named in
    // it.
    ChannelKey channelKey = channelKeys.get(channelRequest.listenerRef);
    if (channelKey != null)
    {
      getSender().tell(new ChannelKeyInfo(getDebugPrintChannelStats(), channelKey), getSelf());
    }
    else
    {
      getSender().tell(new ChannelKeyInfo(), getSelf());
    }
  }


  // forwards the compute intervals to every registered listener
  private void updateComputeIntervals(ComputeIntervals computeIntervals) {

		// getSender() keeps the original sender of the intervals on each forwarded copy.
		for (ActorRef channelListener : channelKeys.keySet()) {
			channelListener.tell(computeIntervals, getSender());
		}
	}
  //===================================================================================================================
  // Channel maintenance methods
  //
  //===================================================================================================================
  private Channels attachChannels(ChannelKey channelKey)
  {

    // Adding the channels bumps each one's count by one, which is the counterpart of the
    // removeOccurrences call in shutdownChannelsFor.
    Channels channels = getOrCreateChannelsFor(channelKey);
    openChannels.addAll(channels);
    channelGroups.put(channelKey, channels);
    // The listener is set as the sender, so the analytics dispatcher sees the accounts as coming
    // from the subscriber.
    TMFields.analyticsDispatcher().tell(channels.getAccounts(), channelKey.getListenerRef());    //register channels for accounting
    debug.event("attachChannels", channels, channelKey.getListenerRef());

    return channels;
  }


  private void detachChannels(ChannelKey channelKey, ActorRef listenerRef)
  {

    Channels channels = shutdownChannelsFor(channelKey);

    // Logs the detached channels when a group was found, otherwise just the key.
    String channelEvent = channels != null ? channels.toString() : channelKey.toString();
    debug.event("detachChannels", channelEvent, listenerRef);
  }

  private Channels shutdownChannelsFor(ChannelKey channelKey)
  {
    // A missing group is logged as an error and yields null, which detachChannels handles.
    Channels channels = channelGroups.remove(channelKey);
    if (channels == null)
    {
      debug.error("No "+ Channels.class.getSimpleName() +" found for " + channelKey);
      return null;
    }

    // Subtracts one occurrence for each channel in the group. For example, a channel shared by
    // listeners A and B has count 2; when A detaches it drops to 1 and the loop skips it, and when
    // B later detaches it reaches 0 and is stopped.
    Multisets.removeOccurrences(openChannels, channels);

    ImmutableList.Builder<Future<Boolean>> shutdownFuturesBuilder = ImmutableList.builder();
    for (ActorRef channelRef : channels)
    {
      if (openChannels.contains(channelRef))
      {
        continue;
      }

      // Only portfolio channels are registered with portfolioRegistry, so only they are told
      // LISTENER_REMOVE, with the same sender used for LISTENER_ADD.
      PortfolioQueryRequest portfolioQueryRequest = portfolioChannels.inverse().remove(channelRef);
      if (portfolioQueryRequest != null)
      {
        channelRef.tell(ActorInfo.LISTENER_REMOVE, portfolioRegistry);
      }

      // A channel ref sits in at most one of these maps; removing from all four clears whichever
      // entry it has, so a later equal request creates a new channel.
      pendingChannels.inverse().remove(channelRef);
      positionChannels.inverse().remove(channelRef);
      traderActionChannels.inverse().remove(channelRef);
      // Watching makes the channel's Terminated arrive in onReceive, where it is logged.
      getContext().watch(channelRef);
      // gracefulStop sends SHUTDOWN to the channel, and its future completes once the channel
      // terminates or the 30-second timeout passes.
      Future<Boolean> gracefulShutdownFuture = Patterns.gracefulStop(channelRef, SHUTDOWN_DURATION, ActorInfo.SHUTDOWN);
      shutdownFuturesBuilder.add(gracefulShutdownFuture);
    }

    shutdownChannelFutures(shutdownFuturesBuilder.build());
    return channels;
  }

  private Channels getOrCreateChannelsFor(ChannelKey channelKey)
  {
    ImmutableList.Builder<ActorRef> channelRefBuilder = ImmutableList.builder();

    // A disabled key gets an empty group: no channels are created, yet attachChannels still stores
    // the empty group and sends an empty account set.
    if (!channelKey.isEnabled())
    {
      return new Channels(channelKey, channelRefBuilder.build());
    }

    ActorRef channelRef;
    ComputeDomain computeDomain = channelKey.getComputeDomain();
    for (AbstractQueryRequest queryRequest : channelKey)
    {
      // The domain must match the request's class, or the cast throws ClassCastException; every
      // domain other than the three listed is handled as a portfolio request.
      switch (queryRequest.getServiceDomain())
      {
        case PENDING:
          channelRef = getOrCreatePendingChannel((PendingQueryRequest)queryRequest, computeDomain);
          break;

        case POSITION:
          channelRef = getOrCreatePositionChannel((PositionQueryRequest)queryRequest, computeDomain);
          break;

        case TRADERACTION:
          channelRef = getOrCreateTraderActionChannel((TraderActionQueryRequest)queryRequest, computeDomain);
          break;

        default:
          channelRef = getOrCreatePortfolioChannel((PortfolioQueryRequest)queryRequest, computeDomain);
          break;
      }

      channelRefBuilder.add(channelRef);
    }

    return new Channels(channelKey, channelRefBuilder.build());
  }

  private ActorRef getOrCreatePortfolioChannel(PortfolioQueryRequest portfolioQueryRequest, final ComputeDomain computeDomain)
  {
    // Lookup uses the query request alone, so computeDomain only shapes the name of a newly
    // created child and plays no part in reuse.
    ActorRef portfolioChannelRef = portfolioChannels.get(portfolioQueryRequest);
    if (portfolioChannelRef == null)
    {
      portfolioChannelRef =
          getContext().actorOf(
              Props.create(PortfolioChannel.class),
              PathId.fromClass(PortfolioChannel.class).withEnum(computeDomain).toAkkaUniqueId()
          );

      // The new channel learns its query before it is stored and before portfolioRegistry
      // announces it with LISTENER_ADD.
      portfolioChannelRef.tell(portfolioQueryRequest, getSelf()); //tell the new PortfolioChannelActor() what type of queries to subscribe to.
      portfolioChannels.put(portfolioQueryRequest, portfolioChannelRef);
      portfolioChannelRef.tell(ActorInfo.LISTENER_ADD, portfolioRegistry);
    }
    return portfolioChannelRef;
  }

  private ActorRef getOrCreatePendingChannel(PendingQueryRequest pendingQueryRequest, ComputeDomain assemblerType)
  {
    ActorRef pendingChannelRef = pendingChannels.get(pendingQueryRequest);
    if (pendingChannelRef == null)
    {
      pendingChannelRef =
          getContext().actorOf(
              Props.create(PendingChannel.class),
              PathId.fromClass(PendingChannel.class).withEnum(assemblerType).toAkkaUniqueId()
          );

      pendingChannelRef.tell(pendingQueryRequest, getSelf());
      pendingChannels.put(pendingQueryRequest, pendingChannelRef);
    }
    return pendingChannelRef;
  }

  private ActorRef getOrCreatePositionChannel(PositionQueryRequest positionQueryRequest, ComputeDomain assemblerType)
  {
    ActorRef positionChannelRef = positionChannels.get(positionQueryRequest);
    if (positionChannelRef == null)
    {
      PathId pathId = PathId.fromClass(PositionChannel.class);
      // History queries get an extra "history" element in the child's name, which keeps them apart
      // from live position channels.
      if (positionQueryRequest.isHistoryQuery())
      {
        pathId = pathId.with("history");
      }
      positionChannelRef =
        getContext().actorOf(
          Props.create(PositionChannel.class),
          pathId.withEnum(assemblerType).toAkkaUniqueId()
        );

      positionChannelRef.tell(positionQueryRequest, getSelf());
      positionChannels.put(positionQueryRequest, positionChannelRef);
    }
    return positionChannelRef;
  }

  private ActorRef getOrCreateTraderActionChannel(TraderActionQueryRequest taQueryRequest, ComputeDomain computeDomain)
  {
    ActorRef taChannelRef = traderActionChannels.get(taQueryRequest);
    if (taChannelRef == null)
    {
      taChannelRef =
        getContext().actorOf(
          Props.create(TraderActionChannel.class),
          PathId.fromClass(TraderActionChannel.class).withEnum(computeDomain).toAkkaUniqueId()
        );

      taChannelRef.tell(taQueryRequest, getSelf());
      traderActionChannels.put(taQueryRequest, taChannelRef);
    }
    return taChannelRef;
  }


  //===================================================================================================================
  // Debug methods
  //
  //===================================================================================================================
  private void debugPrintChannelStats()
  {
    debug.info(getDebugPrintChannelStats().summary);
  }

  private ChannelInfo getDebugPrintChannelStats()
  {

    // Listener totals add up the openChannels counts of each channel, so one listener attached to
    // three channels counts three times; trader-action channels are not part of these stats.
    int portfolioListeners = 0;
    int pendingListeners = 0;
    int positionListeners = 0;

    for (ActorRef portfolioChannelRef : portfolioChannels.values())
    {
      portfolioListeners += openChannels.count(portfolioChannelRef);
    }
    for (ActorRef pendingChannelRef : pendingChannels.values())
    {
      pendingListeners += openChannels.count(pendingChannelRef);
    }
    for (ActorRef positionChannelRef : positionChannels.values())
    {
      positionListeners += openChannels.count(positionChannelRef);
    }

    int numPortfolioChannels = portfolioChannels.size();
    int numPendingChannels = pendingChannels.size();
    int numPositionChannels = positionChannels.size();
    int totalChannels = numPortfolioChannels + numPendingChannels + numPositionChannels;
    int totalListeners = portfolioListeners + pendingListeners + positionListeners;

    ImmutableList.Builder<String> builder = ImmutableList.builder();
    builder.add("*** Channel Stats ***");
    builder.add(String.format("portfolio: #channels: %d, #listeners: %d", numPortfolioChannels, portfolioListeners));
    builder.add(String.format("pending  : #channels: %d, #listeners: %d", numPendingChannels, pendingListeners));
    builder.add(String.format("position : #channels: %d, #listeners: %d", numPositionChannels, positionListeners));
    builder.add(String.format("Total channels: %d, Total listeners: %d", totalChannels, totalListeners));
    String summary = Joiner.on("\n").join(builder.build());
    // Arguments follow the ChannelInfo field order, so numTotal receives the listener total and
    // numUnique the channel total.
    return new ChannelInfo(summary, portfolioListeners, pendingListeners, positionListeners, totalListeners, totalChannels);
  }

  private void refreshChannel(ActorRef channelRef)
  {
    channelRef.tell(ActorInfo.QUERY_REFRESH, getSelf());
  }

  private void refreshChannels()
  {
    // Sends QUERY_REFRESH to every portfolio, pending and position channel, whoever is listening
    // to it.
    for (ActorRef portfolioChannel : portfolioChannels.values())
    {
      portfolioChannel.tell(ActorInfo.QUERY_REFRESH, getSelf());
    }

    for (ActorRef pendingChannel : pendingChannels.values())
    {
      pendingChannel.tell(ActorInfo.QUERY_REFRESH, getSelf());
    }

    for (ActorRef positionChannel : positionChannels.values())
    {
      positionChannel.tell(ActorInfo.QUERY_REFRESH, getSelf());
    }
  }

  //===================================================================================================================
  // Shutdown methods
  //
  //===================================================================================================================
  private void shutdownChannelFutures(Iterable<Future<Boolean>> shutdownFutures)
  {

    // With no futures there is nothing to combine, so no start or finish message is logged.
    if (Iterables.isEmpty(shutdownFutures))
    {
      return;
    }

    debug.info(String.format("Starting SHUTDOWN of %d channels", Iterables.size(shutdownFutures)));

    // sequence completes when all stops succeed, or fails on the first one that fails or times
    // out.
    Future<Iterable<Boolean>> gracefulShutdownFutures = Futures.sequence(shutdownFutures, TMSystem.system().dispatcher());

    // The callback runs on the system dispatcher, not on the actor's thread, and only logs.
    gracefulShutdownFutures.onComplete(new OnComplete<Iterable<Boolean>>()
    {
      @Override
      public void onComplete(Throwable throwable, Iterable<Boolean> results) throws Throwable
      {
        if (throwable != null)
        {
          debug.error("SHUTDOWN channels failed with exception: " + throwable.toString());
        }

        if (results != null)
        {
          debug.info(String.format("Finished SHUTDOWN of %d channels", Iterables.size(results)));
        }
      }
    }, TMSystem.system().dispatcher());
  }

  /**
   * Runs the registry's shutdown. Its constructor starts stopping the channels, and get() supplies
   * the behaviour that counts the resulting Terminated messages.
   */
  private class ShutdownProcedure implements Supplier<Receive>
  {
    private final int expectedShutdownSize;
    private int receivedShutdownSize = 0;

    public ShutdownProcedure()
    {
      // Building the futures already sends SHUTDOWN to each channel; the size of that list is how
      // many Terminated messages to wait for.
      List<Future<Boolean>> shutdownFutures = createShutdownAllChannels();
      expectedShutdownSize = shutdownFutures.size();
      // With no portfolio, pending or position channels there is nothing to wait for, so the
      // registry stops at once.
      if (expectedShutdownSize <= 0)
      {
        getContext().stop(getSelf());
      }
      else
      {
        // Listeners are told CHANNEL_STOP first. Channels are then watched; Akka delivers
        // Terminated even for a channel that has already stopped, so none can be missed.
        unsubscribeChannelHandlers();
        watchChannels();
        shutdownChannelFutures(shutdownFutures);
      }
    }

    private void watchChannels()
    {
      for (ActorRef portfolioChannel : portfolioChannels.values())
      {
        getContext().watch(portfolioChannel);
      }

      for (ActorRef pendingChannel : pendingChannels.values())
      {
        getContext().watch(pendingChannel);
      }

      for (ActorRef positionChannel : positionChannels.values())
      {
        getContext().watch(positionChannel);
      }
    }

    private List<Future<Boolean>> createShutdownAllChannels()
    {
      ImmutableList.Builder<Future<Boolean>> shutdownFuturesBuilder = ImmutableList.builder();

      for (ActorRef portfolioChannel : portfolioChannels.values())
      {
        Future<Boolean> gracefulShutdownFuture = Patterns.gracefulStop(portfolioChannel, SHUTDOWN_DURATION, ActorInfo.SHUTDOWN);
        shutdownFuturesBuilder.add(gracefulShutdownFuture);
      }

      for (ActorRef pendingChannel : pendingChannels.values())
      {
        Future<Boolean> gracefulShutdownFuture = Patterns.gracefulStop(pendingChannel, SHUTDOWN_DURATION, ActorInfo.SHUTDOWN);
        shutdownFuturesBuilder.add(gracefulShutdownFuture);
      }

      for (ActorRef positionChannel : positionChannels.values())
      {
        Future<Boolean> gracefulShutdownFuture = Patterns.gracefulStop(positionChannel, SHUTDOWN_DURATION, ActorInfo.SHUTDOWN);
        shutdownFuturesBuilder.add(gracefulShutdownFuture);
      }

      // Zeroing the counts matches the fact that every listed channel is now being stopped.
      openChannels.clear(); //clear the listener counts of all channels

      return shutdownFuturesBuilder.build();
    }

    private void unsubscribeChannelHandlers()
    {
      for (ActorRef listenerRef : channelKeys.keySet())
      {
        listenerRef.tell(ActorInfo.CHANNEL_STOP, getSelf());
      }
    }

    @Override
    public Receive get()
    {
      // While shutting down, only Terminated is acted on; every other message, including channel
      // requests, is logged and dropped.
      return receiveBuilder()
          .match(Terminated.class, terminated -> terminate(terminated))
          .matchAny(m -> debug.warn("Shutdown in progress.  Ignoring message " + m.toString()))
          .build();
    }

    private void terminate(Terminated terminated)
    {

      debug.info(terminated.toString());

      // Each Terminated counts once, e.g. with three expected channels the third notice stops the
      // registry, and Akka then stops its remaining children.
      receivedShutdownSize++;
      if (receivedShutdownSize >= expectedShutdownSize)
      {
        debug.info("All channels terminated.  Stopping...");
        getContext().stop(getSelf());
      }
      else
      {
        debug.info(String.format("Waiting for %d channels to shut down", expectedShutdownSize));
      }
    }
  }

  /**
   * Looks up the channel for each of the key's requests in the chosen domain; the list can hold
   * nulls for requests with no channel, and the caller filters them out.
   */
  private Collection<ActorRef> getChannelByServiceDomain(Channels channels, ServiceDomain serviceDomain)
  {
    ChannelKey channelKey = channels.getChannelKey();
    List<ActorRef> channelRefs;
    switch (serviceDomain)
    {
      case PENDING:
        channelRefs = channelKey.getPendingQueryRequests().stream().map(q -> pendingChannels.get(q)).collect(Collectors.toList());
        break;

      case POSITION:
        channelRefs = channelKey.getPositionQueryRequests().stream().map(q -> positionChannels.get(q)).collect(Collectors.toList());
        break;
      case TRADERACTION:
        channelRefs = channelKey.getTraderActionQueryRequests().stream().map(q -> traderActionChannels.get(q)).collect(Collectors.toList());
        break;
      default:
        channelRefs = channelKey.getPortfolioQueryRequests().stream().map(q -> portfolioChannels.get(q)).collect(Collectors.toList());
        break;
    }

    return channelRefs;
  }
}
