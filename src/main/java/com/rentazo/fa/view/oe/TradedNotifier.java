package com.rentazo.fa.view.oe;

import com.rentazo.fa.event.oe.TradeEvent;
import com.rentazo.fa.view.oe.listeners.TradeListener;

/**
 * Implemented by order-entry components that report valid executions to registered TradeListeners.
 */
public interface TradedNotifier
{
	/**
	 * Adds a traded listener that will be notify when a valid execution is
	 * received.
	 *
	 * @param listener -- TradeListener
	 */
    public void addTradedListener(TradeListener listener);

    /**
	 * Removes a traded listener that was listening to when a valid execution is
	 * received.
	 *
	 * @param listener -- TradeListener
	 */
	public void removeTradedListener(TradeListener listener);

	/**
	 * Notifies all traded listeners when a valid execution is received.
	 *
	 */
	public void notifyTradeListeners(TradeEvent tradeEvent);
}
