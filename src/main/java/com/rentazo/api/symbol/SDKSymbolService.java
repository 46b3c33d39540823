/*
 * Declares the symbol service contract. Callers subscribe a symbol with a SymbolRecordListener,
 * optionally naming extra fields and a subscription key, and cancel it either by symbol and
 * listener or by that key. Field definitions are looked up through getSymbolFields and
 * getSymbolField.
 */
package com.rentazo.api.symbol;

import com.rentazo.fa.event.SymbologyInfo;

import java.util.List;

/**
 * The SDK's market data service of symbols: subscriptions to symbol data, symbol resolution and
 * the fields a subscription can ask for.
 */
public interface SDKSymbolService {

	void shutdown();

	/**
	 * A key obtained here can be passed to a subscribe overload and later given alone to
	 * unsubscribeSymbol to cancel that subscription.
	 */
	SymbolSubcriptionKey allocateSubscriptionKey();

	void subscribeSymbol(SymbolSubscriptionCriteria subscribeCriteria, SymbolRecordListener symbolListener);

	void subscribeSymbol(SymbologyInfo symbologyInfo, SymbolRecordListener listener);

	void subscribeSymbol(SymbologyInfo symbologyInfo, SymbolRecordListener listener, SymbolSubcriptionKey subscriptionKey);

	void subscribeSymbol(SymbologyInfo symbologyInfo, SymbolRecordListener listener, List<SymbolFieldDefRecord> additionalFields);

	void subscribeSymbol(SymbologyInfo symbologyInfo, SymbolRecordListener listener, List<SymbolFieldDefRecord> additionalFields,
			SymbolSubcriptionKey subscriptionKey);

	void subscribeSymbol(SymbologyInfo symbologyInfo, SymbolRecordListener listener, List<SymbolFieldDefRecord> additionalFields,
			SymbolSubcriptionKey subscriptionKey, int fieldSubscribeTimeout);

	void unsubscribeSymbol(SymbologyInfo symbologyInfo, SymbolRecordListener listener);

	void unsubscribeSymbol(SymbolSubcriptionKey subscriptionKey);

	void resolveSymbol(SymbolResolveCriteria resolveCriteria, SymbolRecordListener symbolListener);

	/**
	 * Both overloads report a subscription made for another user, named by user name and domain;
	 * this one names the symbol by record, the next one by symbology.
	 */
	void reportSymbolSubscribeOnBehalfOf(SymbolRecord symbolRecord, String onBehalfOfUsername, String onBehalfOfDomain);

	void reportSymbolSubscribeOnBehalfOf(SymbologyInfo symbologyInfo, String onBehalfOfUsername, String onBehalfOfDomain);

	List<SymbolFieldDefRecord> getSymbolFields(SymbolFieldTypeEnum fieldType);

	SymbolFieldDefRecord getSymbolField(SymbolFieldDefRecord.Key fieldKey);
}
