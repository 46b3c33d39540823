/*
 * Base for typed actors that subscribe to one requested symbol and report when it has resolved. A
 * SYMBOL_SUBSCRIBE message arms a 30-second timer that sends SYMBOL_TIMEOUT back to the actor. A
 * symbol-complete event in symbolChanged cancels that timer. If the timer fires instead, the
 * subclass is told through overrideSymbolComplete. Closed and reset events call the subclass's
 * resetSymbol, at most once per second. Static helpers decide whether SymbolData counts as
 * resolved, with options also needing their option data, and factories build the multileg or
 * market subclass as a typed actor and return its untyped ActorRef.
 */
package com.rentazo.fa.data.tm.symbol.actor;

import akka.actor.ActorContext;
import akka.actor.ActorRef;
import akka.actor.Cancellable;
import akka.actor.PoisonPill;
import akka.actor.TypedActor;
import akka.actor.TypedActorFactory;
import akka.actor.TypedProps;
import akka.dispatch.OnComplete;
import akka.japi.Creator;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;

import java.util.concurrent.TimeUnit;

import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

/**
 * Implements Receiver so plain messages such as the scheduled timeout reach onReceive, and
 * PreStart/PostStop so debug tracking and timer cleanup follow the actor's life.
 */
public abstract class AbstractSymbolSubscriber implements SymbolSubscriber, TypedActor.Receiver, TypedActor.PreStart,
		TypedActor.PostStop {

	// field ids preloaded by preCacheFields
	static final int[] TM_PRECACHE_FIELDS = new int[] {
		3856,
		3854,
		12039,
		12040,
		18012 };

	/**
	 * These are formats filled by String.format or class names for toStringHelper. NO_SYMBOL_ERROR
	 * is the sentinel that isValidSymbolCompleteEvent returns when nothing is wrong.
	 */
	static final String	SUBSCRIBE_TIMEOUT						= "Timeout after %s.";		 //$NON-NLS-1$
	static final String	SUBSCRIBE_UNKNOWN_MSG				= "Symbol Unknown Message."; //$NON-NLS-1$
	static final String	SUBSCRIBE_NULL_SYMBOL				= "NULL SymbolData received on symbol changed event."; //$NON-NLS-1$
	static final String	SUBSCRIBE_NOT_RESOLVED			= "Resolve error. %s";		 //$NON-NLS-1$
	static final String	SUBSCRIBE_SERVER_ERROR			= "Server reported error %d"; //$NON-NLS-1$
	static final String	SUBSCRIBE_NULL_SYMBOLOGY		= "NULL SymbologyInfo received on symbol changed event."; //$NON-NLS-1$
	static final String	SUBSCRIBE_FAILURE						= "Subscribe failure. %s"; //$NON-NLS-1$
	static final String	NO_SYMBOL_ERROR							= "no.symbol.error";			 //$NON-NLS-1$

	/**
	 * Subscribe timeout in seconds this is how long we wait until we consider the
	 * subscribe call has failed.
	 */
	static final FiniteDuration TIMEOUT_DURATION					= Duration.create(30, TimeUnit.SECONDS);
	/**
	 * Zero delay, used only by the test path in startSubscribe so the timeout fires at once.
	 */
	static final FiniteDuration TIMEOUT_DURATION_AAPL			= Duration.create(0, TimeUnit.SECONDS);

	final ActorRef							subscriberListener;
	final RequestSymbolKey			requestSymbolKey;
	final DebugId								debug;

	// reset (8192), closed (4096) and complete (1) event types
	private final int						currentChangeTypeMask	= 12289;

	/**
	 * Set by the first complete event, even one that carried an error, and never cleared in this
	 * class.
	 */
	private boolean							isSymbolCompleteEventReceived = false;
	/**
	 * Holds the pending SYMBOL_TIMEOUT so it can be cancelled; absent while no timer is armed.
	 */
	private Optional<Cancellable> resolveTimeout							= Optional.<Cancellable> absent();

	// log diagnostics
	private long							lastResetTime									= 0;
	/**
	 * Counts every closed or reset event, including those the one-second limit suppressed.
	 */
	private long							resetCount										= 0;
	/**
	 * Keeps the limiting warning to one per burst; cleared once a reset is allowed again.
	 */
	private boolean							limitingResetLogged						= false;

	// test stuff
	private boolean								qatestSymbolTimeout						= Boolean.getBoolean("testDoNotCacheNERR_PR_SYM_NOT_FOUND");
	/**
	 * Caps the forced test timeout at one per actor instance.
	 */
	private int										aaplCount											= 0;

	/**
	 * Subclass hook that ends the subscribe with a reason. It is reached from the timeout, an
	 * invalid complete event and handleSymbolFailure.
	 */
	abstract void overrideSymbolComplete(String reason);

	/**
	 * Subclass hook run for a closed or reset event that passes the one-second limit.
	 */
	abstract void resetSymbol();

	public AbstractSymbolSubscriber(ActorRef subscriberListener, RequestSymbolKey requestSymbolKey) {
		this.debug = DebugId.fromClass(this).addSymbolAttribute(requestSymbolKey).toDebugId();
		this.subscriberListener = subscriberListener;
		this.requestSymbolKey = requestSymbolKey;
	}

	@Override
	public void preStart() {
		debug.start();
	}

	@Override
	public void postStop() {
		// Cancelling first means no SYMBOL_TIMEOUT is delivered after the actor stops.
		stopSubscribe();
		debug.stop();
	}

	@Override
	public void onReceive(Object message, ActorRef sender) {

		// Messages are matched with equals against ActorInfo constants; anything else is only
		// logged as a warning.
		if (message.equals(ActorInfo.SYMBOL_SUBSCRIBE)) {
			startSubscribe();

		} else if (message.equals(ActorInfo.SYMBOL_RESUBSCRIBE)) {
			startReSubscribe();

		} else if (message.equals(ActorInfo.SYMBOL_SHUTDOWN)) {
			stopSubscribe();

		} else if (message.equals(ActorInfo.SYMBOL_TIMEOUT)) {
			// The timeout message carries no reason of its own, so the text is built from the
			// configured duration.
			overrideSymbolComplete(String.format(SUBSCRIBE_TIMEOUT, TIMEOUT_DURATION.toString()));

		} else {
			String warnMessage = MoreObjects.toStringHelper(SUBSCRIBE_UNKNOWN_MSG)
					.add("message", message).toString(); //$NON-NLS-1$
			debug.warn(warnMessage);
		}
	}

	/**
	 * Does nothing when no timer is armed, so every path can call it without checking first.
	 */
	void cancelTimeout() {
		if (resolveTimeout.isPresent()) {
			resolveTimeout.get().cancel();
			resolveTimeout = Optional.<Cancellable> absent();
		}
	}

	/**
	 * Empty here; a subclass may override it to act on SYMBOL_RESUBSCRIBE.
	 */
	void startReSubscribe() {}

	/**
	 * Arms the timer, so a subscribe that never completes still ends through onReceive and
	 * overrideSymbolComplete.
	 */
	void startSubscribe() {
		// schedule a timeout message to ourselves in case the subscribe does not complete
		FiniteDuration duration = AbstractSymbolSubscriber.TIMEOUT_DURATION;

		// test stuff
		if (qatestSymbolTimeout && requestSymbolKey.getPrimarySymbol().contains("AAPL") && aaplCount < 1) { //$NON-NLS-1$
			duration = TIMEOUT_DURATION_AAPL;
			aaplCount++;
			StringOut.println("*******Forcing timeout of Aapl. Count: " + aaplCount); //$NON-NLS-1$
		}

		// The timeout is sent to and from this actor's own untyped ref, so it comes back through
		// onReceive rather than a typed method.
		resolveTimeout = Optional.of(TypedActor.context().system().scheduler().scheduleOnce(
				duration, getActorRef(), ActorInfo.SYMBOL_TIMEOUT,
				TypedActor.context().dispatcher(), getActorRef()));
	}

	void stopSubscribe() {
		cancelTimeout();
	}

	/* (non-Javadoc)
	 * @see com.rentazo.fa.data.tm.symbol.actor.SymbolSubscriber#symbolChanged(com.rentazo.fa.event.SymbologyInfo, com.rentazo.fa.data.NSymbolChangedEvent)
	 */
	@Override
	public void symbolChanged(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event) {

		/**
		 * Validate parameters before proceeding
		 */
		if (!validateSymbolChangedParameters(symbologyInfo, event)) {
			// Null arguments are logged and dropped without touching the timer or the state.
			return;
		}

		/**
		 * Reset symbol data when we see a Closure (4096) or Reset (8192).
		 */
		if (event.getType() == 8192 || event.getType() == 4096) {
			// limit the frequency of resets to a limit
			String eventTypeStr = event.getType() == 4096 ? "SYMBOL_CLOSED" : "SYMBOL_RESET";

			// Every closed or reset event moves lastResetTime, suppressed ones included, so events
			// arriving less than a second apart keep blocking resets. For events at t, t+500,
			// t+1200 and t+2300 ms, the first resets, t+500 warns once, t+1200 stays silent, and
			// t+2300 resets because 1100 >= 1000.
			resetCount++;
			final long timeNow = System.currentTimeMillis();
			final long lastTime = lastResetTime;
			lastResetTime = timeNow;
			if (timeNow - lastTime >= 1000) {
				limitingResetLogged = false;
				if (event.getType() == 4096) {
					StringOut.println("[symbolChanged] - symbol exchange closed, updating values. symbologyInfo=" //$NON-NLS-1$
							+ symbologyInfo.toString() + ", resetCount=" + resetCount //$NON-NLS-1$
							+ ", time=" + timeNow + ", NSymbolChangedEvent=" + eventTypeStr); //$NON-NLS-1$ //$NON-NLS-2$
				}
				resetSymbol();
			} else {
				if (!limitingResetLogged) {
					limitingResetLogged = true;
					debug.warnFormat(
									"[symbolChanged] - Limiting symbol reset. symbologyInfo=%s, resetCount=%d, time=%d, NSymbolChangedEvent=%s", //$NON-NLS-1$
									symbologyInfo.toString(), resetCount, timeNow, eventTypeStr);
				}
			}
		}

		/**
		 * if we're not in a stable state (symbol complete), forget about It For example we might get a Reset AFTER we got SymbolComplete.
		 */
		if (event.getType() != 1) {
			// Types are compared by exact value, so closed and reset events stop here after the
			// reset handling, as does any other type.
			return;
		}

		// An invalid complete event still ends the subscribe via overrideSymbolComplete, and below
		// it is still marked as received and the timer is cancelled.
		String errorMessage = isValidSymbolCompleteEvent(symbologyInfo, event);
		if (!errorMessage.equals(NO_SYMBOL_ERROR)) {
			debug.error(errorMessage);
			overrideSymbolComplete(errorMessage);
		}

		isSymbolCompleteEventReceived = true;

		// Cancel our timer if we're subscribed
		cancelTimeout();
	}

	/**
	 * The mask is 8192 + 4096 + 1, so only reset, closed and complete events are requested.
	 */
	@Override
	public int getChangeTypeMask() {
		return currentChangeTypeMask;
	}

	/**
	 * Returns an error text, or NO_SYMBOL_ERROR when the data exists and resolves. A nonzero
	 * server error code is only warned about and does not make the event invalid.
	 */
	private String isValidSymbolCompleteEvent(SymbologyInfo symbologyInfo,
			NSymbolChangedEvent event) {
		SymbolData symbolData = event.getSymbolData();

		if (symbolData == null) {
			return MoreObjects.toStringHelper(SUBSCRIBE_NULL_SYMBOL)
					.add("NSymbolChangedEvent", event).toString(); //$NON-NLS-1$

		} else {
			if (!AbstractSymbolSubscriber.isResolved(symbolData)) {
				boolean isError = true;
				// An option that fails the full check but passes the basic request check is
				// accepted, so missing option data alone is not an error here.
				if (symbolData.isAnyOption()) {
					if (isResolvedExcludeOptionsDataCheck(symbolData)) {
						isError = false;
					}
				}
				if (isError) {
					return String.format(SUBSCRIBE_NOT_RESOLVED,
							getResolveError(event.getSymbolData()));
				}
			}
		}

		if (event.getError() != 0) {
			String errorMessage = String.format(SUBSCRIBE_SERVER_ERROR, event.getError());
			debug.warn(errorMessage);
		}

		return NO_SYMBOL_ERROR;
	}

	/**
	 * Logs and returns false when either argument is null. The symbologyInfo check runs first, so
	 * when both are null only that one is reported.
	 */
	private boolean validateSymbolChangedParameters(SymbologyInfo symbologyInfo,
			NSymbolChangedEvent event) {

		if (symbologyInfo == null) {
			String errorMessage = MoreObjects.toStringHelper(SUBSCRIBE_NULL_SYMBOLOGY)
					.add("NSymbolChangedEvent", event).toString(); //$NON-NLS-1$
			debug.error(errorMessage);
			return false;
		}
		if (event == null) {
			debug.error(NSymbolChangedEvent.class.getSimpleName() + " is null.");
			return false;
		}

		return true;
	}

	final boolean isSymbolCompleteEventReceived() {
		return isSymbolCompleteEventReceived;
	}

	/**
	 * TypedActor.self() only works while running inside this typed actor, so this method and
	 * getExternalProxy must be called from its own methods.
	 */
	ActorRef getActorRef() {
		// explicit cast needed to disambiguate self()
		return getActorRef((SymbolSubscriber) TypedActor.self());
	}

	SymbolSubscriber getExternalProxy() {
		// explicit cast needed to disambiguate self()
		return (SymbolSubscriber) TypedActor.self();
	}

	void handleSymbolFailure(Throwable throwable) {

		cancelTimeout();

		String topOfStack = "";
		StackTraceElement[] elements = throwable.getStackTrace();
		if (elements.length > 0) {
			topOfStack = elements[0].toString();
		}
		String reason = throwable.toString() + "@" + topOfStack;

		debug.error(String.format(SUBSCRIBE_FAILURE, reason));

		overrideSymbolComplete(reason);
	}

	/**
	 * Uses the stricter check, so options also need complete option data to count as resolved.
	 */
	static boolean isResolved(SymbolData symbolData) {
		return isResolvedIncludeOptionsDataCheck(symbolData);
	}

	/**
	 * Returns true if {@link SymbolData#isRequestComplete()} and, for options,
	 * the option data is available
	 */
	static boolean isResolvedIncludeOptionsDataCheck(SymbolData symbolData) {
		return isResolvedPrivate(symbolData, true);
	}

	/**
	 * Returns true if {@link SymbolData#isRequestCompleteBasic()}
	 */
	static boolean isResolvedExcludeOptionsDataCheck(SymbolData symbolData) {
		return isResolvedPrivate(symbolData, false);
	}
	
	private static boolean isResolvedPrivate(SymbolData symbolData, boolean includeOptionsDataCheck) {

		// Null data never counts as resolved.
		if (symbolData == null) {
			return false;
		}

		boolean complete;
		if (includeOptionsDataCheck) {
			complete = symbolData.isRequestComplete();
		} else {
			complete = symbolData.isRequestCompleteBasic();
		}
		
		// error code 259: symbol not found
		boolean doOptionsCheck = 
				complete && 
				includeOptionsDataCheck && 
				symbolData.isAnyOption() &&
				symbolData.getErrorCode() != 259;

		// The option data check runs only when the request is already complete, the full check was
		// asked for, the symbol is an option and the error is not 259. Failing it turns complete
		// to false.
		if (doOptionsCheck && !isOptionsDataSubscribed(symbolData)) {
			StringOut.println("TM - Option Symbol " + symbolData.toString()
					+ " is resolved but OptionData is not yet available");
			complete = false;
		}

		return complete;
	}

	/**
	 * True when attribute 3868 holds complete OptionData, or when SymbolData reports
	 * isSubscribedThroughBloomberg, whatever the attribute holds.
	 */
	static boolean isOptionsDataSubscribed(SymbolData symbolData) {

		OptionData optionData = null;
		// 3868: option data attribute
		OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
		if (optionDataAD != null) {
			optionData = (OptionData) optionDataAD.getValue();
		}
		return (optionData != null && optionData.isComplete())
				|| symbolData.isSubscribedThroughBloomberg();
	}

	/**
	 * Reports the first cause that applies, in a fixed order: null data, a nonzero error code, an
	 * option without usable option data, an incomplete request. If none applies, it returns a
	 * generic text.
	 */
	static String getResolveError(SymbolData symbolData) {
		if (symbolData == null) {
			return "SymbolData is null"; //$NON-NLS-1$
		} else if (symbolData.getErrorCode() != 0) {
			return "getErrorCode() == " + symbolData.getErrorCode(); //$NON-NLS-1$
		} else if (symbolData.isOption() && !isOptionsDataSubscribed(symbolData)) {
			return "OptionData is null or incomplete"; //$NON-NLS-1$
		} else if (!symbolData.isRequestComplete()) {
			return "isRequestComplete() == false"; //$NON-NLS-1$
		} else {
			return "Unknown resolve error"; //$NON-NLS-1$
		}
	}

	/**
	 * Get untyped ActorRef for TypedActor
	 */
	public static ActorRef getActorRef(SymbolSubscriber symbolSubscriber) {
		// Looks the proxy up in the typed-actor extension of TMSystem's actor system, not the
		// caller's context.
		return TypedActor.get(TMSystem.system()).getActorRefFor(symbolSubscriber);
	}

	/**
	 * Reads each listed field once through Calculators.sadValue and discards the result.
	 */
	static void preCacheFields(SymbolData symbolData) {
		// preload some fields
		for (int fieldId : TM_PRECACHE_FIELDS) {
			Calculators.sadValue(fieldId, symbolData);
		}
	}

	static class TerminateOnComplete extends OnComplete<Boolean> {

		final ActorRef actorRef;

		public TerminateOnComplete(ActorRef actorRef) {
			this.actorRef = actorRef;
		}

		/* (non-Javadoc)
		 * @see akka.dispatch.OnComplete#onComplete(java.lang.Throwable, java.lang.Object)
		 */
		@Override
		public void onComplete(Throwable throwable, Boolean result) throws Throwable {
			// Sends PoisonPill with no sender, whether the future failed or succeeded and whatever
			// it returned.
			actorRef.tell(PoisonPill.getInstance(), null);
		}
	}

	static class TerminateAllOnComplete extends OnComplete<Iterable<Boolean>> {

		final ActorRef actorRef;

		public TerminateAllOnComplete(ActorRef actorRef) {
			this.actorRef = actorRef;
		}

		/* (non-Javadoc)
		 * @see akka.dispatch.OnComplete#onComplete(java.lang.Throwable, java.lang.Object)
		 */
		@Override
		public void onComplete(Throwable throwable, Iterable<Boolean> result) throws Throwable {
			// Same as TerminateOnComplete, but for a future over several results.
			actorRef.tell(PoisonPill.getInstance(), null);
		}
	}

	public static ActorRef createSubscriber(
			ActorContext parentContext,
			final ActorRef subscriber,
			final RequestSymbolKey requestSymbolKey,
			final AbstractCalculatorProvider.SymbolDomain symbolDomain) {

		SymbolSubscriber symbolSubscriber;

		// MLS keys get a multileg subscriber named by the MLS key; all other keys get a market
		// subscriber named by symbol domain.
		if (requestSymbolKey.isMLS()) {
			// mls strategies
			symbolSubscriber = AbstractSymbolSubscriber.createOrderSubscriberActor(
					TypedActor.get(parentContext), subscriber,
					requestSymbolKey);
		} else {
			// simple symbols
			symbolSubscriber = AbstractSymbolSubscriber.createSymbolSubscriberActor(
					TypedActor.get(parentContext), subscriber,
					requestSymbolKey, symbolDomain);
		}

		return AbstractSymbolSubscriber.getActorRef(symbolSubscriber);
	}

	public static SymbolSubscriber createSymbolSubscriberActor(
			TypedActorFactory parentFactory,
			final ActorRef subscriber,
			final RequestSymbolKey requestSymbolKey,
			final AbstractCalculatorProvider.SymbolDomain symbolDomain) {

		String akkaId = PathId
				.fromClass(MarketSymbolSubscriber.class)
				.withEnum(symbolDomain)
				.toAkkaUniqueId();

		// The proxy exposes only the SymbolSubscriber interface. The Creator captures the final
		// arguments, so the actor is built with them whenever the factory calls create.
		return parentFactory.typedActorOf(
				new TypedProps<MarketSymbolSubscriber>(SymbolSubscriber.class,
						new Creator<MarketSymbolSubscriber>() {
							private static final long serialVersionUID = 1L;

							@Override
							public MarketSymbolSubscriber create() {
								return new MarketSymbolSubscriber(subscriber,
										requestSymbolKey,
										symbolDomain);
							}
						}), akkaId);
	}

	private static SymbolSubscriber createOrderSubscriberActor(
			TypedActorFactory parentFactory,
			final ActorRef subscriber,
			final RequestSymbolKey requestSymbolKey) {

		String akkaId = PathId
				.fromClass(MultilegSymbolSubscriber.class)
				.with(requestSymbolKey.getMlsKey())
				.toAkkaUniqueId();

		return parentFactory.typedActorOf(
				new TypedProps<MultilegSymbolSubscriber>(SymbolSubscriber.class,
						new Creator<MultilegSymbolSubscriber>() {
							private static final long serialVersionUID = 1L;

							@Override
							public MultilegSymbolSubscriber create() {
								return new MultilegSymbolSubscriber(subscriber, requestSymbolKey);
							}
						}), akkaId);
	}

	/**
	 * Subscribe failed
	 */
	public static class SymbolFailure {
		/**
		 * Fixed tag that identifies the message kind to whoever receives it.
		 */
		final ActorInfo								info = ActorInfo.SYMBOL_FAILURE;
		final RequestSymbolKey				requestSymbolKey;
		final String									reason;

		public SymbolFailure(RequestSymbolKey requestSymbolKey, String reason) {
			this.requestSymbolKey = requestSymbolKey;
			this.reason = reason;
		}

		@Override
		public String toString() {
			return requestSymbolKey.getPrimarySymbol() + ", " + reason;
		}
	}
}
