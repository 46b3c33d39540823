/*
 * Actor that subscribes, when it starts, to each currency symbol from CurrencyBundle on exchange
 * 95 and keeps the latest SymbolData for each in a static map. preStart creates one SymbolContext
 * child per currency and sends it SYMBOL_SUBSCRIBE. Each SymbolGroup received is stored under its
 * requested primary symbol, and getCurrencySymbolData reads that map from any caller.
 */
package com.rentazo.fa.data.tm.symbol.actor;

import akka.actor.ActorRef;
import akka.actor.UntypedAbstractActor;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.collections.AgentMap;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.symbol.util.SubscribeSymbols;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.util.StringOut;

import java.util.Map;
import java.util.Set;

public class CurrencySymbolService extends UntypedAbstractActor {

	static final Set<String>	CURRENCIES = ImmutableSet.copyOf(CurrencyBundle.getExchangeSymbols());

	/**
	 * Static, so data written by the actor can be read by getCurrencySymbolData without a
	 * reference to the actor.
	 */
	private static final AgentMap<String, SymbolData> CURRENCY_SYMBOLS = new AgentMap<>();

	/**
	 * Child context refs by request key; filled in preSubscribeSymbols.
	 */
	private final Map<RequestSymbolKey, ActorRef> contexts = Maps.newHashMap();



	@Override
	public void preStart() throws Exception {
		super.preStart();
		preSubscribeSymbols();
	}

	@Override
	public void onReceive(Object message) throws Exception {
		if (message instanceof SymbolGroup) {
			updateSymbol((SymbolGroup) message);
		} else {
			System.out.println("Unhandled: " + message.getClass().getSimpleName() + " --> " + message.toString());
			unhandled(message);
		}
	}

	private void updateSymbol(SymbolGroup symbolGroup) {
		CompleteSymbolKey completeKey = symbolGroup.getPrimarySymbolKey();
		// A group without a primary key is logged and ignored, leaving any earlier data in place.
		if (completeKey == null) {
			StringOut.println("Warn: No complete symbol key for " + symbolGroup);
			return;
		}

		RequestSymbolKey requestSymbolKey = completeKey.getRequestedSymbolKey();
		SymbolData symbolData = completeKey.getSymbolData();

		// A later group for the same symbol replaces the earlier data.
		CURRENCY_SYMBOLS.put(requestSymbolKey.getPrimarySymbol(), symbolData);
	}

	private void preSubscribeSymbols() {
		for (String currency : CURRENCIES) {
			// exchange 95: forex
			RequestSymbolKey requestSymbolKey = RequestSymbolKey.builder()
					.primarySymbol(currency)
					.exchange(95)
					.preCacheFields(false)
					.build();

			// One child context per currency, created under this actor so it belongs to this
			// actor's context.
			ActorRef contextRef = SymbolContext.create(getContext(), requestSymbolKey);

			// start symbol subscribe request
			contextRef.tell(ActorInfo.SYMBOL_SUBSCRIBE, getSelf());
			contexts.put(requestSymbolKey, contextRef);
		}
	}

	/**
	 * Returns cached data when present, otherwise asks SubscribeSymbols.getSymbolDataOnComplete,
	 * for example before the first reply for that symbol arrives.
	 */
	public static SymbolData getCurrencySymbolData(String symbol) {
		SymbolData symbolData = CURRENCY_SYMBOLS.get(symbol);
		if (symbolData == null) {
			symbolData = SubscribeSymbols.getSymbolDataOnComplete(symbol);
		}
		return symbolData;
	}
}
