/*
 * Symbol-specific key for grouping subscriptions, built from a numeric id or a persistence string,
 * both handed to SubscriptionKey.
 */
package com.rentazo.api.symbol;

import com.rentazo.api.common.SubscriptionKey;

public class SymbolSubcriptionKey extends SubscriptionKey {

	/**
	 * The symbol service's allocateSubscriptionKey passes ids here from a shared counter seeded
	 * with the current time.
	 */
	public SymbolSubcriptionKey(long id) {
		super(id);
	}

	public SymbolSubcriptionKey(String persistenceKey) {
		super(persistenceKey);
	}
}
