/*
 * Bridges callers to the symbol subscription machinery in two ways: asynchronously, by running
 * portfolio listener registrations on the actor system's dispatcher and returning Scala futures,
 * and by sending RequestSymbols messages to the symbol provider actor. Multi-leg spread
 * subscriptions are built in a fixed order (leg symbols, then the spread from its leg messages,
 * then the spread key), and earlier steps are rolled back when a later one fails. A blocking
 * lookup subscribes through a temporary inbox, reads the complete symbol data, unsubscribes again
 * and caches the result. SymbolOEFields turns a SymbolData into an ordered list of order-entry
 * fields.
 */
package com.rentazo.fa.data.tm.symbol.util;

import akka.actor.ActorRef;
import akka.actor.Inbox;
import akka.dispatch.Futures;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldInstrumentType;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.bus.ErrorEnvelope;
import com.rentazo.fa.data.tm.bus.ErrorTopic;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.symbol.request.RequestSymbols;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import scala.concurrent.Future;
import scala.concurrent.duration.FiniteDuration;

public class SubscribeSymbols {

  /**
   * Upper bound on the blocking wait for the provider's reply to a subscribe request in
   * loadSymbolData; a receive that runs past it throws TimeoutException.
   */
  private static final FiniteDuration SUBSCRIBE_TIMEOUT = FiniteDuration.create(60, TimeUnit.SECONDS);
  /**
   * Bound on each single wait for the unsubscribe acknowledgement; the wait loop in loadSymbolData
   * applies it afresh to every message it reads.
   */
  private static final FiniteDuration UNSUBSCRIBE_TIMEOUT = FiniteDuration.create(5, TimeUnit.SECONDS);
  private static final Collection<FieldID> EMPTY_ADDITIONAL_FIELDS = ImmutableList.of();

  /**
   * Shared cache behind getSymbolDataOnComplete: holds at most 100 keys, drops a key five minutes
   * after its last access, and has Guava make concurrent gets for the same key wait on one load
   * instead of each running their own subscribe and unsubscribe round trip.
   */
  private static final LoadingCache<RequestSymbolKey, SymbolData> SYMBOL_LOADER = CacheBuilder.newBuilder()
      .expireAfterAccess(5, TimeUnit.MINUTES)
      .maximumSize(100)
      .build(new CacheLoader<RequestSymbolKey, SymbolData>() {

        @Override
        public SymbolData load(final RequestSymbolKey key)
            throws Exception {
          return loadSymbolData(key);
        }
      });

  /**
   * Runs the portfolio registration on the TMSystem dispatcher, so the caller never blocks; an
   * exception thrown during registration fails the returned future instead of reaching the caller.
   */
  public static Future<SymbolData> fireSubscribeSymbol(final RequestSymbolKey requestSymbolKey, final Collection<FieldID> additionalFields,
      final NSymbolChangedListener listener) {
    return Futures.future(
        () -> subscribeSymbol(requestSymbolKey, additionalFields, listener),
        TMSystem.system().dispatcher());
  }

  public static Future<Boolean> fireUnsubscribeSymbol(final SymbolData symbolData, final NSymbolChangedListener listener) {
    return Futures.future(
        () -> unsubscribeSymbol(symbolData, listener),
        TMSystem.system().dispatcher());
  }

  /**
   * Uses only the primary symbol and exchange of the key; any leg symbols it carries are ignored
   * here.
   */
  private static SymbolData subscribeSymbol(final RequestSymbolKey requestSymbolKey, final Collection<FieldID> additionalFields,
      final NSymbolChangedListener listener) {
    return subscribeSymbol(requestSymbolKey.getPrimarySymbol(), requestSymbolKey.getExchange(), additionalFields, listener);
  }

  /**
   * Registers the listener on the master user's portfolio and never returns null, so callers can
   * store the result in multimaps and compare it safely.
   */
  private static SymbolData subscribeSymbol(String symbol, final int exchange, final Collection<FieldID> additionalFields, final NSymbolChangedListener listener) {
    if (symbol != null) {
      symbol = symbol.trim();
    }
    final SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
    // The exchange code is applied only to a non-null, single-part symbol with a positive
    // exchange: " ABC " with exchange 5 becomes "ABC" on exchange 5, while "A|B" or exchange 0
    // leaves the symbology without an exchange.
    if ((symbol != null) && (!symbol.contains("|")) && (exchange > 0)) {
      symbologyInfo.setExchangeCode(exchange);
    }
    final DataSource source = UserData.getMasterUser();
    final PortfolioData portfolio = source.getPortfolio();
    SymbolData symbolData = portfolio.addSymbolChangedListener(symbologyInfo, additionalFields, listener);
    if (symbolData == null) {
      StringOut.println(
          "Warn: <subscribeSymbols> The call to 'addSymbolChangedListener' returned a NULL SymbolData reference for"
              + " symbol=" + symbol
              + ", symbology=" + symbologyInfo
              + ", listener=" + listener);
      // Substitutes the shared empty placeholder so later unsubscribe calls receive a real object
      // rather than null.
      symbolData = SymbolGroup.EMPTY_SYMBOL;
    }

    return symbolData;
  }

  /**
   * Returns TRUE whenever removeSymbolChangedListener returns normally, so the result does not
   * tell whether the listener was actually registered.
   */
  private static Boolean unsubscribeSymbol(final SymbolData symbolData, final NSymbolChangedListener listener) {
    final DataSource source = UserData.getMasterUser();
    final PortfolioData portfolio = source.getPortfolio();
    portfolio.removeSymbolChangedListener(symbolData, listener);
    return Boolean.TRUE;
  }

  /**
   * Undoes the leg subscriptions made at the start of fireSubscribeMLS; only values stored under
   * LEG are released, so any PRIMARY entries stay subscribed.
   */
  private static void releaseLegSymbols(final Multimap<AbstractCalculatorProvider.SymbolDomain, SymbolData> symbolDatas,
      final NSymbolChangedListener listener) {
    for (final SymbolData legSymbolData : symbolDatas.get(AbstractCalculatorProvider.SymbolDomain.LEG)) {
      unsubscribeSymbol(legSymbolData, listener);
    }
  }

  public static Future<Multimap<AbstractCalculatorProvider.SymbolDomain, SymbolData>> fireSubscribeMLS(
      final RequestSymbolKey requestSymbolKey, final Iterable<OrderMessage> legMessages, final NSymbolChangedListener listener) {
    // The whole build runs inside one callable, so every failure path below rethrows and the
    // returned future fails after its cleanup has run.
    final Callable<Multimap<AbstractCalculatorProvider.SymbolDomain, SymbolData>> callable = () -> {
      final HashMultimap<AbstractCalculatorProvider.SymbolDomain, SymbolData> symbolDataBuilder = HashMultimap.create();

      // Subscribe to the individual legs first
      final Iterable<String> legSymbols = requestSymbolKey.getLegSymbols();
      for (final String legSymbol : legSymbols) {
        final SymbolData legSymbolData = subscribeSymbol(legSymbol, requestSymbolKey.getExchange(), EMPTY_ADDITIONAL_FIELDS, listener);
        symbolDataBuilder.put(AbstractCalculatorProvider.SymbolDomain.LEG, legSymbolData);
      }

      final List<OrderMessage> legs = StreamSupport.stream(legMessages.spliterator(), false)
          .filter(Multileg.MLS)
          .collect(Collectors.toList());
      // Every leg message must pass the MLS filter, and an empty input is rejected too. The
      // returned future then fails, and the leg symbols subscribed above are released.
      if (legs.isEmpty() || (legs.size() != Iterables.size(legMessages))) {
        releaseLegSymbols(symbolDataBuilder, listener);
        throw new IllegalArgumentException("MLS: Missing leg messages for " + requestSymbolKey.toString() +
            ", expected=" + Iterables.size(legMessages) + ", actual=" + legs.size());
      }

      // Collect the MLS keys next
      final List<String> mlsKeys = legs.stream().map(TO_MLS_KEY).filter(Objects::nonNull).collect(Collectors.toList());
      if (mlsKeys.isEmpty() || (mlsKeys.size() != legs.size())) {
        releaseLegSymbols(symbolDataBuilder, listener);
        throw new IllegalArgumentException("MLS: Missing mls keys for " + requestSymbolKey.toString() +
            ", expected=" + legs.size() + ", actual=" + mlsKeys.size());
      }

      /// Subscribe to the multilegspread object
      try {
        // The spread is subscribed from its leg messages before the key subscription below,
        // because the rollback there assumes this step succeeded and unsubscribes each leg
        // message.
        final SymbolData headSymbolData = MultiLegSpread.subscribe(legs, listener);
        symbolDataBuilder.put(AbstractCalculatorProvider.SymbolDomain.PRIMARY, headSymbolData); // Primary symbol data
      } catch (Exception e) {
        // Before rethrowing, each leg's consistency report is checked and every non-empty one is
        // published to the order-message error topic, labelled with the first MLS key; legs whose
        // report is empty publish nothing.
        for (final OrderMessage leg : legs) {
          String multilegInfo = OEMessage.getMultilegOrderConsistency(leg);
          if (!multilegInfo.isEmpty()) {
            final String errorInfo = "Failed to subscribe to MLS order "
                + mlsKeys.stream().findFirst().get()
                + " due to the following errors:\n"
                + multilegInfo;
            TMSystem.errorBus().publish(ErrorEnvelope.create(ErrorTopic.ORDER_MESSAGE, errorInfo));
          }
        }
        StringOut.printException(e);
        releaseLegSymbols(symbolDataBuilder, listener);
        throw e;
      }

      /// Finally subscribe to the MLS key
      final String mlsKey = mlsKeys.stream().findFirst().get();
      try {
        final SymbolData mlsSymbolData = MultiLegSpread.subscribe(mlsKey, listener);
        if (mlsSymbolData == null) {
          // A null result is turned into an exception so it goes through the same rollback as a
          // failed subscribe.
          throw new NullPointerException("MultiLegSpread.subscribe() returned a NULL SymbolData object for MLS key: " + mlsKey);
        }
        // HashMultimap keeps a set per key, so PRIMARY can hold both the spread's head data and
        // this key's data, unless the two are equal.
        symbolDataBuilder.put(AbstractCalculatorProvider.SymbolDomain.PRIMARY, mlsSymbolData);
      } catch (Exception e) {
        StringOut.printException(e);
        // Rolls back the spread subscription made from the leg messages, then the leg symbols,
        // before failing the future.
        for (final OrderMessage leg : legs) {
          MultiLegSpread.unsubscribe(leg, listener);
        }
        releaseLegSymbols(symbolDataBuilder, listener);
        throw e;
      }

      return ImmutableMultimap.copyOf(symbolDataBuilder);
    };

    return Futures.future(callable, TMSystem.system().dispatcher());
  }

  /**
   * Undoes what fireSubscribeMLS set up, in reverse: plain symbol data first, then the spread key,
   * then each leg message.
   */
  public static Future<Boolean> fireUnsubscribeMLS(
      final Optional<String> mlsKey, final Iterable<SymbolData> symbolDatas,
      final Iterable<OrderMessage> legMessages, final NSymbolChangedListener listener) {

    final Callable<Boolean> callable = () -> {
      // Every given symbol data is unsubscribed before the checks below, so a FALSE result still
      // means these listeners were removed.
      for (final SymbolData symbolData : symbolDatas) {
        unsubscribeSymbol(symbolData, listener); // Unsubscribe, might not need result
      }

      // With no leg messages there is nothing for the spread to release and no key can be derived,
      // so the result is FALSE.
      if (Iterables.isEmpty(legMessages)) {
        return Boolean.FALSE;
      }

      Optional<String> mlsHeadSymbolOptional = mlsKey;
      // Without an explicit key, the first non-null key derived from the leg messages is used, the
      // same derivation fireSubscribeMLS applies.
      if (!(mlsHeadSymbolOptional).isPresent()) {
        mlsHeadSymbolOptional = StreamSupport.stream(legMessages.spliterator(), false)
            .map(TO_MLS_KEY)
            .filter(Objects::nonNull)
            .findFirst();
      }

      if (!mlsHeadSymbolOptional.isPresent()) {
        return Boolean.FALSE;
      }

      MultiLegSpread.unsubscribe(mlsHeadSymbolOptional.get(), listener);

      for (final OrderMessage orderMessage : legMessages) {
        MultiLegSpread.unsubscribe(orderMessage, listener);
      }

      return Boolean.TRUE;
    };

    return Futures.future(callable, TMSystem.system().dispatcher());
  }

  public static Future<Boolean> fireUnsubscribeMlsKey(
      final Optional<String> mlsKey, final Iterable<SymbolData> symbolDatas, final NSymbolChangedListener listener) {

    // Only the spread key subscription is released; no symbol data or leg message is touched.
    final Callable<Boolean> callable = () -> {
      if (!mlsKey.isPresent())
        return Boolean.FALSE;

      MultiLegSpread.unsubscribe(mlsKey.get(), listener);
      return Boolean.TRUE;
    };

    return Futures.future(callable, TMSystem.system().dispatcher());
  }

  public static Future<Boolean> fireUnsubscribeOrphanOptionData(final OptionData refreshOptionData, final OptionDataRefreshListener optionDataRefreshListener) {

    final Callable<Boolean> callable = () -> {
      // The delta-dirty flag is set before the portfolio lookup, so it stays set even when the
      // result is FALSE.
      refreshOptionData.setDeltaDirty(true);
      // A registered subscriber of another type makes the cast throw, which fails the future
      // instead of returning FALSE.
      final OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
      if (ocPortfolio == null) {
        return Boolean.FALSE;
      }
      ocPortfolio.unsubscribeOrphanOptionData(refreshOptionData, optionDataRefreshListener);
      return Boolean.TRUE;
    };

    return Futures.future(callable, TMSystem.system().dispatcher());
  }

  public static Future<Boolean> fireStopNotification(final SymbolData symbolData, final NSymbolChangedListener symbolChangedListener) {

    // Runs on the dispatcher like the other fire methods and always yields TRUE unless
    // stopNotification throws.
    final Callable<Boolean> callable = () -> {
      final DataSource source = UserData.getMasterUser();
      final PortfolioData portfolio = source.getPortfolio();
      portfolio.stopNotification(symbolData, symbolChangedListener);
      return Boolean.TRUE;
    };
    return Futures.future(callable, TMSystem.system().dispatcher());
  }

  /**
   * Derives the key that identifies a multi-leg spread from one order message; any missing piece
   * yields null, which every caller here filters out.
   */
  public static final Function<OrderMessage, String> TO_MLS_KEY = (final OrderMessage orderMessage) -> {
    if (!Multileg.isMLS(orderMessage))
      return null;

    // The head order contributes its own order id and other legs their parent id, so a leg's key
    // is built from its parent id rather than its own.
    final String orderId = Multileg.MLS.isHead(orderMessage) ? OrderMessages.getOrderId(orderMessage) : OrderMessages.getParentId(orderMessage);
    if (null == orderId)
      return null;

    final String syntheticSymbolName = orderMessage.getString(1348);
    if (null == syntheticSymbolName)
      return null;

    return MultiLegSpread.getKey(orderId, syntheticSymbolName);
  };

  /**
   * Set only by the private constructor, as an immutable list of primary-symbol-only keys used by
   * sendTo.
   */
  final List<RequestSymbolKey> requestSymbolKeys;

  /**
   * Blocks the calling thread for up to the subscribe timeout plus the acknowledgement wait when
   * the key is not already cached.
   */
  public static SymbolData getSymbolDataOnComplete(final String symbolString) {
    return getSymbolDataOnComplete(RequestSymbolKey
        .builder()
        .primarySymbol(symbolString)
        .build());
  }

  /**
   * Any failure, whether a timeout, a loader exception wrapped by the cache or an interrupt, is
   * printed and turned into null, so callers must check for null; the printed message says timed
   * out for every cause.
   */
  public static SymbolData getSymbolDataOnComplete(final RequestSymbolKey requestSymbolKey) {
    try {
      return Objects.requireNonNull(SYMBOL_LOADER.get(requestSymbolKey));
    } catch (Exception e) {
      StringOut.printException(e);
      StringOut.println("Subscribe symbol timed out on " + requestSymbolKey.toString());
    }
    return null;
  }

  private static SymbolData loadSymbolData(final RequestSymbolKey requestSymbolKey)
      throws TimeoutException {
    return loadSymbolData(requestSymbolKey, AbstractCalculatorProvider.SymbolDomain.PRIMARY);
  }

  /**
   * Uses a temporary Inbox as the reply address, so the blocking receive calls here get only
   * replies sent to this request.
   */
  private static SymbolData loadSymbolData(final RequestSymbolKey requestSymbolKey, final AbstractCalculatorProvider.SymbolDomain symbolDomain)
      throws TimeoutException {
    final Inbox inbox = Inbox.create(TMSystem.system());

    // Subscribe
    final RequestSymbols requestSymbols = RequestSymbols.subscribeRequest(inbox.getRef(), requestSymbolKey);
    inbox.send(TMSystem.symbolProvider(), requestSymbols);

    final Object subscribeReply = inbox.receive(SUBSCRIBE_TIMEOUT);
    if (!(subscribeReply instanceof SymbolGroup)) {
      StringOut.println("[loadSymbolData] Error: Symbol subscribe expected " + SymbolGroup.class.getSimpleName() + " but received " + subscribeReply);
      // A reply that is not a SymbolGroup, such as a provider error, yields a mock built from the
      // key and sends no unsubscribe request; that mock is then cached like real data.
      return requestSymbolKey.mockSymbolData();
    }

    final SymbolGroup symbolGroup = (SymbolGroup) subscribeReply;
    // The symbol data for the requested domain is read before the unsubscribe request is sent.
    final SymbolData symbolData = symbolGroup.getCompleteSymbolKey(symbolDomain).getSymbolData();

    // Unsubscribe
    inbox.send(TMSystem.symbolProvider(), RequestSymbols.unsubscribeRequest(inbox.getRef(), requestSymbolKey));

    Object ack = inbox.receive(UNSUBSCRIBE_TIMEOUT);
    // Replies other than the acknowledgement are read and discarded; each receive waits up to five
    // seconds and throws TimeoutException if nothing arrives, which ends the load with an
    // exception.
    while (ack != ActorInfo.SYMBOL_UNSUBSCRIBE_ACK) {
      ack = inbox.receive(UNSUBSCRIBE_TIMEOUT);
    }

    if ((null == ack) || (ack != ActorInfo.SYMBOL_UNSUBSCRIBE_ACK)) {
      StringOut.println("[getSymbolDataOnComplete] Error: Unsubscribe failed.  Expected " + ActorInfo.SYMBOL_UNSUBSCRIBE_ACK + " but received " + ack);
    }

    return symbolData;
  }

  /**
   * Fire-and-forget: the listener is both the request's subscriber and the message sender, so
   * replies go straight to that actor.
   */
  public static void subscribe(final ActorRef listener, final RequestSymbolKey... requestSymbolKeys) {
    TMSystem.symbolProvider().tell(RequestSymbols.subscribeRequest(listener, requestSymbolKeys), listener);
  }

  public static void subscribe(final ActorRef listener, final Iterable<RequestSymbolKey> requestSymbolKeys) {
    TMSystem.symbolProvider().tell(RequestSymbols.subscribeRequest(listener, requestSymbolKeys), listener);
  }

  /**
   * Sends the bare key with no sender; how the provider handles a plain key is decided by the
   * provider actor.
   */
  public static void resubscribe(final RequestSymbolKey requestSymbolKey) {
    TMSystem.symbolProvider().tell(requestSymbolKey, ActorRef.noSender());
  }

  public static void unsubscribe(final ActorRef listener, final RequestSymbolKey... requestSymbolKeys) {
    TMSystem.symbolProvider().tell(RequestSymbols.unsubscribeRequest(listener, requestSymbolKeys), listener);
  }

  public static void unsubscribe(final ActorRef listener, final Iterable<RequestSymbolKey> requestSymbolKeys) {
    TMSystem.symbolProvider().tell(RequestSymbols.unsubscribeRequest(listener, requestSymbolKeys), listener);
  }

  /**
   * Captures the order-entry fields and display string once at construction, so later changes to
   * the SymbolData are not reflected.
   */
  public static class SymbolOEFields {

    final List<OEField> symbolOEFields;
    final String displaySymbolString;

    public SymbolOEFields(final SymbolData symbolData) {
      this.symbolOEFields = createSymbolFields(symbolData);
      this.displaySymbolString = symbolData.getDisplaySymbolString();
    }

    /**
     * Field order in the list is fixed: 350, 19, the instrument type when present, the symbology
     * fields, and 245 last.
     */
    private List<OEField> createSymbolFields(final SymbolData symbolData) {
      final ImmutableList.Builder<OEField> builder = ImmutableList.builder();
      builder.add(new OEFieldLong(350, symbolData.getDisplayPriceBase()));
      builder.add(new OEFieldString(19, symbolData.getRentazoSymbol()));

      final int instrumentType = OEUtil.getInstrumentType(symbolData);
      if (instrumentType != 127) { // 127 gets no instrument type field
        builder.add(new OEFieldInstrumentType(instrumentType));
      }

      builder.addAll(OEUtil.getSymbologyFields(symbolData));

      final int securityType = OEUtil.getSecurityType(symbolData);
      builder.add(new OEFieldLong(245, securityType));

      return builder.build();
    }

    public List<OEField> getOEFields() {
      return symbolOEFields;
    }

    /**
     * Returns the value of the first field with ID 245; lists built by createSymbolFields always
     * contain one, so the result is present for them.
     */
    public com.google.common.base.Optional<Integer> getSecurityType() {
      for (final OEField field : symbolOEFields) {
        if (field.getID() == 245) {
          return com.google.common.base.Optional.of(field.getDataAsInt());
        }
      }
      return com.google.common.base.Optional.absent();
    }

    public String getDisplaySymbolString() {
      return displaySymbolString;
    }

    public static SymbolOEFields from(final SymbolData symbolData) {
      return new SymbolOEFields(symbolData);
    }
  }

  /**
   * Wraps the strings as primary-symbol keys and sends one subscribe request naming writerRef as
   * the listener.
   */
  public static RequestSymbols onCompleteSendTo(final ActorRef writerRef, final Iterable<String> symbolsList) {
    return new SubscribeSymbols(symbolsList)
        .sendTo(writerRef);
  }

  /**
   * Each string becomes a key holding only a primary symbol, with no exchange or leg symbols set.
   */
  private SubscribeSymbols(final Iterable<String> symbols) {
    this.requestSymbolKeys = StreamSupport.stream(symbols.spliterator(), false)
        .map(s -> RequestSymbolKey.builder().primarySymbol(s).build())
        .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
  }

  /**
   * The request is sent with no sender, so replies can reach the listener only through the
   * listener named inside the request; the request is returned to the caller.
   */
  public RequestSymbols sendTo(final ActorRef listener) {
    final RequestSymbols requestSymbols = RequestSymbols.subscribeRequest(listener, requestSymbolKeys);
    TMSystem.symbolProvider().tell(requestSymbols, ActorRef.noSender());
    return requestSymbols;
  }

  /**
   * Logs in, falling back to the given market login, then times one blocking lookup through the
   * cache and prints the start time, end time, elapsed milliseconds and the result.
   */
  public static void main(final String[] args) {
    MarketLogin.loginOrElse(args, MarketLogin.SAVBETA);

    final long startTime = System.currentTimeMillis();
    System.out.println("A " + startTime);
    final SymbolData symbolData = getSymbolDataOnComplete("YRCWA15167.50000");
    final long endTime = System.currentTimeMillis();
    System.out.println("E " + endTime);
    final long deltaTime = endTime - startTime;
    System.out.println("DELTA: " + deltaTime + "--> " + symbolData);
  }
}
