/*
 * Declares the order entry operations. Most requests come as a pair of methods, one without and
 * one with a listener for that request's events; pause, release and done-away have only the form
 * without a listener.
 */
package com.rentazo.api.orders;

import com.rentazo.api.BaseOrderRecord;
import com.rentazo.api.pending.PendingOrderRecord;

/**
 * The SDK's order entry service: new, changed, canceled, paused and released orders, pairs
 * orders and done-away orders, with events to the listener of each request and to the global
 * listeners.
 */
public interface SDKOrderEntryService {

	void shutdown();

	void addOrderEventListener(OrderEventListener listener);

	void removeOrderEventListener(OrderEventListener listener);

	void newOrder(NewOrderRecord orderRecord);

	void newOrder(NewOrderRecord orderRecord, OrderEventListener listener);

	void newPairsOrder(NewPairsOrderRecord orderRecord);

	void newPairsOrder(NewPairsOrderRecord orderRecord, OrderEventListener listener);

	void cancelOrder(CancelOrderRecord cancelOrderRecord);

	void cancelOrder(CancelOrderRecord cancelOrderRecord, OrderEventListener listener);

	/**
	 * Cancels from a pending record directly, without first wrapping it in a CancelOrderRecord.
	 */
	void cancelOrder(PendingOrderRecord pendingOrderRecord);

	void cancelOrder(PendingOrderRecord pendingOrderRecord, OrderEventListener listener);

	/**
	 * Takes a whole list of accounts, where a CancelOrderRecord with setCancelAccountOrders names
	 * only one.
	 */
	void cancelAllOrders(CancelAllOrdersRecord cancelAllOrdersRecord);

	void cancelAllOrders(CancelAllOrdersRecord cancelAllOrdersRecord, OrderEventListener listener);

	void cancelPairsOrder(CancelPairsOrderRecord cancelOrderRecord);

	void cancelPairsOrder(CancelPairsOrderRecord cancelOrderRecord, OrderEventListener listener);

	void changeOrderField(ChangeOrderFieldRecord changeOrderFieldRecord);

	void changeOrderField(ChangeOrderFieldRecord changeOrderFieldRecord, OrderEventListener listener);

	void changeOrder(ChangeOrderRecord changeOrderRecord);

	void changeOrder(ChangeOrderRecord changeOrderRecord, OrderEventListener listener);

	/**
	 * Takes any order record, so either a status record or a pending record can be passed.
	 */
	void pauseOrder(BaseOrderRecord order);

	void releaseOrder(BaseOrderRecord order);

	void doneAwayOrder(DoneAwayOrder entry);
}
