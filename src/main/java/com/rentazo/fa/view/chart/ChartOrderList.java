/*
 * Holds the open orders for one symbol, keyed by order id, and tells registered
 * ChartOrderListeners about each addition, removal, change and clear. Adding an order for a
 * different symbol first empties the list, so orders for two symbols are never held together. A
 * new listener first receives every existing order as orderAdded, then joins the list for later
 * events.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.OrderCompleteListener;
import com.rentazo.fa.data.chart.StudiesUpdatedTrigger;
import com.rentazo.fa.data.oe.OEMessage;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChartOrderList implements Iterable<ChartOrderWrapper> {

	private String symbol;

	/**
	 * Copy-on-write, so a listener may add or remove listeners while an event is being delivered.
	 */
	private List<ChartOrderListener> listeners = new CopyOnWriteArrayList<>();
	private Hashtable<String, ChartOrderWrapper> orderIndex = new Hashtable<>();

	public ChartOrderWrapper add(OEMessage message, StudiesUpdatedTrigger trigger, OrderCompleteListener completionListener) {
		// The comparison ignores case: with "ABC" held, an "abc" order keeps the others, while
		// "XYZ" clears them, sending ordersCleared before orderAdded.
		if (symbol == null
				|| (symbol != null && !symbol.equalsIgnoreCase(message.getSymbol()))) {
			clear();
			symbol = message.getSymbol();
		}
		ChartOrderWrapper orderWrapper = new ChartOrderWrapper(message);
		orderWrapper.addStudyUpdateListener(trigger);
		orderWrapper.addOrderCompleteListener(completionListener);
		// A repeated order id replaces the earlier wrapper, and orderAdded still fires.
		orderIndex.put(orderWrapper.getOrderId(), orderWrapper);
		fireOrderAdded(orderWrapper);
		return orderWrapper;
	}

	public void remove(String orderId) {
		ChartOrderWrapper orderWrapper = orderIndex.remove(orderId);
		// Listeners get null when the id was not present.
		fireOrderRemoved(orderWrapper);
	}

	public ChartOrderWrapper get(String orderId) {
		ChartOrderWrapper bundle = null;
		if (orderId != null && !orderId.isEmpty()) {
			bundle = orderIndex.get(orderId);
		}
		return bundle;
	}

	public void clear() {
		orderIndex.clear();
		fireOrdersCleared();
	}

	public void addListener(ChartOrderListener listener) {
		Collection<ChartOrderWrapper> orders = orderIndex.values();
		for (ChartOrderWrapper order : orders) {
			listener.orderAdded(order);
		}
		listeners.add(listener);
	}

	public void removeListener(ChartOrderListener listener) {
		listeners.remove(listener);
	}

	public void fireOrderChanged(ChartOrderWrapper orderBundle) {
		for (ChartOrderListener listener : listeners) {
			listener.orderChanged(orderBundle);
		}
	}

	public void fireOrderAdded(ChartOrderWrapper orderBundle) {
		for (ChartOrderListener listener : listeners) {
			listener.orderAdded(orderBundle);
		}
	}

	public void fireOrderRemoved(ChartOrderWrapper orderBundle) {
		for (ChartOrderListener listener : listeners) {
			listener.orderRemoved(orderBundle);
		}
	}

	public void fireOrdersCleared() {
		for (ChartOrderListener listener : listeners) {
			listener.ordersCleared();
		}
	}

	public Iterator<ChartOrderWrapper> iterator() {
		// Hashtable order is unspecified, so positions do not follow insertion order and can shift
		// as orders come and go.
		return orderIndex.values().iterator();
	}

	public ChartOrderWrapper getIndex(int index) {
		ChartOrderWrapper order = null;
		Iterator iterator = iterator();
		// Walks from the start on each call and returns null when index is negative or past the
		// last order.
		for (int i = 0; iterator.hasNext(); i++) {
			ChartOrderWrapper orderBundle = (ChartOrderWrapper) iterator.next();
			if (i == index) {
				order = orderBundle;
				break;
			}
		}
		return order;
	}
}
