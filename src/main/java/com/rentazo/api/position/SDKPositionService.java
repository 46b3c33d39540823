package com.rentazo.api.position;

/**
 * The SDK's position service: snapshots of and subscriptions to open positions, average price
 * positions and trade history, and the adding of positions.
 */
public interface SDKPositionService {

	void shutdown();

	void requestOpenPositions(PositionQueryFilter queryFilter, PositionResultsListener listener);

	void subscribeOpenPositions(Object subscriptionKey, PositionQueryFilter queryFilter, PositionResultsListener listener);

	void requestAveragePricePositions(PositionQueryFilter queryFilter, PositionResultsListener listener);

	void subscribeAveragePricePositions(Object subscriptionKey, PositionQueryFilter queryFilter, PositionResultsListener listener);

	void requestTradeHistory(PositionQueryFilter queryFilter, PositionResultsListener listener);

	void subscribeTradeHistory(Object subscriptionKey, PositionQueryFilter queryFilter, PositionResultsListener listener);

	void unsubscribe(Object subscriptionKey);

	void addPositionEntry(PositionEntry positionEntry);

	Object allocateSubscriptionKey();
}
