/*
 * Tracks the symbols in which the user has pending orders that pass the filter, and flags the IOIs
 * in those symbols as pending. The constructor registers with the master pending order list for
 * order events and for refresh start and end. Each order event rebuilds the symbol map from
 * scratch, except during a bulk refresh, when a single rebuild runs at its end. The map is guarded
 * by the instance lock, while IOI flags are changed in the IOI collection outside it.
 * markIfPending flags IOIs that arrive between rebuilds.
 */
package com.rentazo.fa.data.ioi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersCollection;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersListener;
import com.rentazo.fa.data.oe.pending.OEPendingRefreshListener;
import com.rentazo.fa.data.oe.pending.OEPendingSymbolFilter;
import com.rentazo.util.StringOut;

/**
 * Keeps the symbols the user has pending orders in (the orders the IOI preferences' account and
 * user filter counts), and marks the IOIs in those symbols as pending; listeners are told of the
 * IOIs whose pending state changed.
 */
public class IOIPendingSymbolHandler implements OEPendingOrdersListener, OEPendingRefreshListener
{
	private final OEPendingSymbolFilter filter = new OEPendingSymbolFilter();
	/**
	 * Keyed by the trimmed, upper-cased symbol, so "ibm " and "IBM" share one entry.
	 */
	private final Map<String, IOIResolvedSymbol> pendingSymbols = new LinkedHashMap<String, IOIResolvedSymbol>();
	private final List<PendingIOIMessageListener> listeners = new CopyOnWriteArrayList<PendingIOIMessageListener>();
	/**
	 * True between pendingRefreshStart and pendingRefreshDone; order events in that window skip
	 * the rebuild, so a bulk reload costs one rebuild instead of one per order.
	 */
	private volatile boolean refreshing;
	private volatile boolean disposed;

	public IOIPendingSymbolHandler()
	{
		// Changes made later through getOEPendingSymbolFilter take effect only at the next
		// rebuild.
		filter.setAccountFilter(OEPendingSymbolFilter.getDefaultAccounts());
		filter.setUserNameFilter(OEPendingSymbolFilter.getDefaultUserNames());
		OEPendingOrdersCollection pending = OEPendingOrdersCollection.getMasterList();
		if (pending != null)
		{
			pending.addListener(this);
			pending.addPendingRefreshListener(this);
		}
	}

	/** @return the filter of the pending orders that count */
	public OEPendingSymbolFilter getOEPendingSymbolFilter()
	{
		return filter;
	}

	public void addPendingSymbolListener(PendingIOIMessageListener listener)
	{
		// A null or repeated listener is ignored, so each listener is told once per change.
		if (listener != null && !listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void removePendingSymbolListener(PendingIOIMessageListener listener)
	{
		listeners.remove(listener);
	}

	/** @return a copy of the symbols with pending orders */
	public synchronized Collection<IOIResolvedSymbol> getPendingSymbols()
	{
		return new ArrayList<IOIResolvedSymbol>(pendingSymbols.values());
	}

	private static String key(String symbol)
	{
		return symbol == null ? "" : symbol.trim().toUpperCase();
	}

	private static TSymInfo tSymInfoOf(OrderMessage order)
	{
		TSymInfo tSymInfo = new TSymInfo(order.getSymbol());
		OEField exchange = order.findField(29);
		// The exchange is copied only when positive; otherwise the TSymInfo carries the symbol
		// alone.
		if (exchange != null && exchange.getDataAsInt() > 0)
		{
			tSymInfo.setExchange(exchange.getDataAsInt());
		}
		return tSymInfo;
	}

	/** Marks the IOI pending when a pending order is in its symbol. */
	public void markIfPending(IOIFilterableMessage message)
	{
		if (message == null || disposed)
		{
			return;
		}
		IOIMessage ioi = message.getIOIMessage();
		boolean pending;
		synchronized (this)
		{
			// The exact key lookup runs first; only when it misses and the IOI has resolved is
			// every pending symbol compared with equalsIgnoreCenter.
			pending = pendingSymbols.containsKey(key(message.getSymbol()));
			if (!pending && message.getTSymInfo() != null)
			{
				for (IOIResolvedSymbol symbol : pendingSymbols.values())
				{
					if (symbol.getTSymInfo().equalsIgnoreCenter(message.getTSymInfo()))
					{
						pending = true;
						break;
					}
				}
			}
		}
		// This path only ever sets the flag; clearing it happens in refreshPendingData.
		if (pending)
		{
			ioi.setPending(true);
			IOICollection.getInstance().getPending().add(ioi);
		}
	}

	/**
	 * Reads the pending orders again, marks the IOIs in their symbols pending (and the others no
	 * longer), and tells the listeners of the IOIs that changed.
	 */
	public void refreshPendingData()
	{
		if (disposed)
		{
			return;
		}
		// Built without the lock and counted per key: for example, two matching orders in "ibm"
		// and "IBM " give one entry with order count 2 and the first order's TSymInfo.
		Map<String, IOIResolvedSymbol> symbols = new LinkedHashMap<String, IOIResolvedSymbol>();
		OEPendingOrdersCollection pending = OEPendingOrdersCollection.getMasterList();
		if (pending != null)
		{
			for (OrderMessage order : pending.getPendingOrders())
			{
				String symbol = order.getSymbol();
				if (symbol == null || symbol.isEmpty() || !filter.isMatch(order))
				{
					continue;
				}
				IOIResolvedSymbol resolved = symbols.get(key(symbol));
				if (resolved == null)
				{
					resolved = new IOIResolvedSymbol(symbol, tSymInfoOf(order));
					symbols.put(key(symbol), resolved);
				}
				resolved.addOrder();
			}
		}
		// Symbols that were pending before but not now. Their IOIs are unflagged first and the
		// current symbols flagged afterwards, so an IOI matching both ends up flagged.
		List<IOIResolvedSymbol> removed = new ArrayList<IOIResolvedSymbol>();
		synchronized (this)
		{
			for (Map.Entry<String, IOIResolvedSymbol> entry : pendingSymbols.entrySet())
			{
				if (!symbols.containsKey(entry.getKey()))
				{
					removed.add(entry.getValue());
				}
			}
			pendingSymbols.clear();
			pendingSymbols.putAll(symbols);
		}
		IOICollection collection = IOICollection.getInstance();
		List<IOIMessage> changed = new ArrayList<IOIMessage>();
		for (IOIResolvedSymbol symbol : removed)
		{
			changed.addAll(collection.setPending(false, symbol.getTSymInfo()));
		}
		for (IOIResolvedSymbol symbol : symbols.values())
		{
			changed.addAll(collection.setPending(true, symbol.getTSymInfo()));
		}
		if (!changed.isEmpty())
		{
			for (PendingIOIMessageListener listener : listeners)
			{
				listener.pendingListChanged(changed);
			}
		}
	}

	/** Forgets the pending symbols. */
	public synchronized void clearAllPendingData()
	{
		// Only the map is emptied; IOIs already flagged keep their flag and no listener is told.
		pendingSymbols.clear();
	}

	/** Stops following the pending orders. */
	public void dispose()
	{
		// Set first, so that markIfPending and refreshPendingData return at once on other threads.
		disposed = true;
		listeners.clear();
		OEPendingOrdersCollection pending = OEPendingOrdersCollection.getMasterList();
		if (pending != null)
		{
			pending.removeListener(this);
			pending.removePendingRefreshListener(this);
		}
	}

	@Override
	public void addedPendingOrder(OrderMessage orderMessage)
	{
		if (!refreshing)
		{
			refreshPendingData();
		}
	}

	@Override
	public void updatedPendingOrder(OrderMessage orderMessage)
	{
		if (!refreshing)
		{
			refreshPendingData();
		}
	}

	@Override
	public void removedPendingOrder(OrderMessage orderMessage)
	{
		if (!refreshing)
		{
			refreshPendingData();
		}
	}

	@Override
	public void pendingRefreshStart()
	{
		refreshing = true;
	}

	@Override
	public void pendingRefreshDone()
	{
		// One rebuild here covers every order that changed during the bulk reload.
		refreshing = false;
		refreshPendingData();
	}

	/** Prints the symbols with pending orders (debug window). */
	public static void printPendingSymbols(Collection<IOIResolvedSymbol> symbols)
	{
		StringOut.println("IOI pending symbols: " + (symbols == null ? 0 : symbols.size()));
		if (symbols != null)
		{
			for (IOIResolvedSymbol symbol : symbols)
			{
				StringOut.println("  " + symbol);
			}
		}
	}
}
