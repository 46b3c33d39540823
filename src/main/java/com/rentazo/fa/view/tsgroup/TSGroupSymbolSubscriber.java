/*
 * Subscribes to market data for every symbol of one named symbol group and turns the resulting
 * events into rows: trade/bid/ask updates that pass the preference filters, new-high and new-low
 * markers, and status messages. Rows collect in a FIFO list that a consumer drains with
 * getAndClearTradesList. setSymbolList builds a SymbolListener that registers each unique symbol
 * with the master user's portfolio. updateSymbolList only diffs the symbol set when the group
 * keeps its display name. SymbolGroupListener watches wherever the group's contents come from and
 * calls updateSymbolList when they change. dataLock guards the current listener and name,
 * newTradesLock guards the row list, and after dispose most public methods return early.
 */
package com.rentazo.fa.view.tsgroup;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CustomerFieldGroups;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedEvent;
import com.rentazo.fa.data.CustomerFieldSymbolListChangedListener;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolTradeBidAskChangedEvent;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TradeBidAskInfo;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.preferences.FieldColoringDefaults;
import com.rentazo.fa.data.symbolList.SymbolListEvent;
import com.rentazo.fa.data.symbolList.SymbolListFactory;
import com.rentazo.fa.data.symbolList.SymbolListListener;
import com.rentazo.fa.data.symbolList.SymbolListSource;
import com.rentazo.fa.event.GroupListEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.globalgroup.GlobalGroup;
import com.rentazo.fa.view.globalgroup.GlobalGroupRepository;
import com.rentazo.fa.view.globalgroup.GlobalGroupResultListener;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Timer;

/**
 *
 * This class manages the symbol list subscriptions for the TSGroupTablePanel
 * and provides a thread-safe, synchronized list of "new trades" rows (line
 * items). 
 *
 */
public class TSGroupSymbolSubscriber implements TSGroupConstants {
	/**
	 * Boolean.getBoolean is true only when the system property is set to "true", ignoring case; in
	 * that mode handleTradeEvent also inserts synthetic new-high and new-low rows.
	 */
	private static boolean TEST_NEW_HIGH_LOW = Boolean.getBoolean("TSGroupTestNewHighLow");
	/**
	 * Counts trade rows that passed both filters in test mode. Every 40th row adds a new-high row,
	 * and rows 30, 70, 110… add a new-low row, because (counter + 10) % 40 == 0 there.
	 */
	private int testNewHighLowCounter = 0;
	/**
	 * Only the polling period of the file-group timer; an actual reload also waits for the group's
	 * own reload interval (see actionPerformed).
	 */
	private static int CHECK_GROUP_FILE_INTERVAL = 15000; // 15 seconds
	
	/**
	 * Guards symbolListener and symbolListName as a pair. Where both locks are needed, as in
	 * setSymbolList, dataLock is taken before newTradesLock.
	 */
	private final Object dataLock = new Object();
	private SymbolListener symbolListener = null;
	private String symbolListName = null;
	
	private final Object newTradesLock = new Object();
	/**
	 * Oldest row is at index 0 and new rows are appended. handleTradeEvent trims from the front by
	 * tick count or by time span.
	 */
	private final List<TSGroupRowData> newTradesList = new ArrayList<TSGroupRowData>(); // synchronized use newTradesLock
	
	private final FilterMatcher filter;
	private TSGroupPreferences prefs;
	private SymbolGroupListener symbolGroupListener = new SymbolGroupListener();
	private final AtomicBoolean isDisposed = new AtomicBoolean(false);
	
	public TSGroupSymbolSubscriber(TSGroupPreferences prefs) {
		this.prefs = prefs;
		this.filter = new FilterMatcher();
	}
	
	/**
	 * handleTradeEvent copies this field into a local once per event, so a swap takes effect from
	 * the next event.
	 */
	public void setPreferences(TSGroupPreferences prefs) {
		if (isDisposed.get() == true) {
			return;
		}
		
		this.prefs = prefs;
	}
	
	public void addMessage(String message) {
		if (isDisposed.get() == true) {
			return;
		}

		synchronized (newTradesLock) {
			newTradesList.add(new TSGroupRowData(message));
		}
	}
	
	/**
	 * Rows are moved into the caller's list and the internal list is emptied under one lock, so
	 * each row is handed out once. retList is cleared first, so after dispose the caller gets an
	 * empty list.
	 */
	public void getAndClearTradesList(List<TSGroupRowData> retList) {
		retList.clear();
		if (isDisposed.get() == true) {
			return;
		}
		
		synchronized (newTradesLock) {
			retList.addAll(newTradesList);
			newTradesList.clear();
		}
	}
	
	public void dispose() {
		// compareAndSet runs the cleanup exactly once, even if dispose is called from several
		// threads.
		if (isDisposed.compareAndSet(false, true)) {
			symbolGroupListener.dispose();
			clearSymbolListInternal();
		}
	}
	
	/**
	 * Reached from GroupListChangedListener when the watched group is deleted.
	 */
	private void handleGroupListDeleted(String groupName) {
		if (isDisposed.get() == true) {
			return;
		}
		
		// Clearing before posting is what keeps the "deleted" message: clearSymbolListInternal
		// empties the row list, so a message added earlier would be lost.
		clearSymbolListInternal();
		String error  = MessageFormat.format(SYMBOL_LIST_DELETED, groupName);
		addMessage(error);
	}
	
	public void clearSymbolList() {
		if (isDisposed.get() == true) {
			return;
		}

		clearSymbolListInternal();
	}
	
	/**
	 * No disposed check, so dispose can call it. dataLock is released before newTradesLock is
	 * taken, so the two locks are never held together here.
	 */
	private void clearSymbolListInternal() {
		synchronized (dataLock) {
			unsubscribeSymbolsInternal();
			symbolListName = null;
		}
		
		synchronized (newTradesLock) {
			newTradesList.clear();
		}
	}
	
	/**
	 * Passing null clears everything. If a listener exists and the display name matches the
	 * current one, only the symbol set is diffed and the existing rows are kept. Otherwise
	 * setSymbolList does a full reset. The check and setSymbolList do not run under one lock.
	 */
	public void updateSymbolList(TSGroupSymbolList inSymbolGroup) {
		if (isDisposed.get() == true) {
			return;
		}
		
		if (inSymbolGroup == null) {
			clearSymbolListInternal();
			return;
		}
		
		boolean doSetSymbolList = true;
		synchronized (dataLock) {
			String  inName = inSymbolGroup.getDisplayName();
			if ( (symbolListener != null) && (symbolListName != null) &&
					symbolListName.equals(inName) ){
				// update existing
				doSetSymbolList = false;
		
				List<String> inSymbols = inSymbolGroup.getSubscribeSymbolStrings();
				// Runs while dataLock is held. The listener's addMessage calls take newTradesLock
				// inside it, which matches the dataLock-then-newTradesLock order.
				symbolListener.updateSymbolList(inSymbols);
			}
		}

		if (doSetSymbolList) {
			setSymbolList(inSymbolGroup);
		}
	}
	
	/**
	 * Full reset: drops the old subscriptions and rows, records the new name, seeds the rows with
	 * one name message, and subscribes through the new SymbolListener's constructor.
	 */
	public void setSymbolList(TSGroupSymbolList inSymbolGroup) {
		if (isDisposed.get() == true) {
			return;
		}
		
		clearSymbolListInternal();
		if (inSymbolGroup == null) {
			return;
		}

		synchronized (dataLock) {
			// dataLock was released inside clearSymbolListInternal, so this repeats the
			// unsubscribe inside the same locked section that installs the new listener.
			unsubscribeSymbolsInternal();  // safety call
			String  inName = inSymbolGroup.getDisplayName();
			this.symbolListName = inName;
			
			synchronized (newTradesLock) {
				newTradesList.clear();
				String message = MessageFormat.format(SYMBOL_LIST_NAME, inName);
				newTradesList.add(new TSGroupRowData(message));
			}

			List<String> inSymbols = inSymbolGroup.getSubscribeSymbolStrings();
			this.symbolListener = new SymbolListener(inSymbols);
			// Must come after unsubscribeSymbolsInternal, because that call resets the group
			// listener to null whenever it finds an existing listener.
			this.symbolGroupListener.setGroupSymbolList(inSymbolGroup);
		}
	}

	/**
	 * Caller must hold dataLock. The fields are nulled before unsubscribing, so updateSymbolList
	 * no longer sees a listener to diff against.
	 */
	private void unsubscribeSymbolsInternal() {
		SymbolListener listener = symbolListener;
		String  listName = symbolListName;
		symbolListener = null;
		symbolListName = null;
		if (listener != null) {
			StringOut.println("Unsubscribing T&S Group Symbol List: " + listName);		
			listener.unsubscribeSymbols();
			symbolGroupListener.setGroupSymbolList(null);
		}
	}
	
	/////////////////////////////////////////////
	//   Symbol List Listener
	/////////////////////////////////////////////
	
	// Inner Class
	private class SymbolListener implements NSymbolChangedListener {
		/**
		 * Set once by unsubscribeSymbols. Later events for symbols still in the map then make
		 * symbolChanged unregister this listener.
		 */
		private AtomicBoolean disposed = new AtomicBoolean(false);
		/**
		 * Keys are the subscribed symbol strings. A value stays null until the first type 1 event
		 * provides SymbolData, and removeSymbolChangedListener needs that SymbolData rather than
		 * the string. The map object is also the lock for pendingRemoval.
		 */
		private HashMap<String,SymbolData> symbolDataMap = new HashMap<String,SymbolData>();
		// symbols removed before their first type 1 event; synchronized use symbolDataMap
		private HashSet<String> pendingRemoval = new HashSet<String>();
		
		public SymbolListener(List<String> symbolList) {
			// subscribe each symbol only once, even if listed twice
			List<String> symbolListNoDups;
			// Map keys remove duplicates: ["A","B","A"] leaves keys {A, B}, so only two
			// registrations follow.
			synchronized(symbolDataMap) {
				for (String symbol : symbolList) {
					symbolDataMap.put(symbol, null);
				}
				symbolListNoDups = new ArrayList<String>(symbolDataMap.keySet());
			}
			for (String symbol : symbolListNoDups) {
				// Registered outside the map lock; symbolChanged takes that lock, so events
				// arriving right away do not block on this loop.
				UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(symbol), this);
			}
		}
		
		/**
		 * Diffs the incoming set against the map keys. For example, current {A, B} and incoming
		 * [B, C, C] give added [C] and removed [A]. It posts a status row, then subscribes the
		 * added symbols and unsubscribes the removed ones.
		 */
		public void updateSymbolList(List<String> inSymbolList) {
			HashSet<String> inSymbolListNoDups = new HashSet<String>(inSymbolList);   // only keep unique items
			List<String> currentList;
			synchronized(symbolDataMap) {
				currentList = new ArrayList<String>(symbolDataMap.keySet());
			}

			List<String> addedList = new ArrayList<String>(inSymbolListNoDups);
			addedList.removeAll(currentList);
			List<String> removedList = new ArrayList<String>(currentList);
			removedList.removeAll(inSymbolListNoDups);
			
			if (addedList.isEmpty() && removedList.isEmpty()) {
				// no change ...
				addMessage(TSGroupConstants.UPDATE_SYMBOL_LIST + " - " + TSGroupConstants.NO_CHANGE);
				return;
			}
			
			// report the change as a message row
			boolean isVerboseDebug = (OEDebug.debug >= 2);
			if (isVerboseDebug == false) {
				addMessage(TSGroupConstants.UPDATE_SYMBOL_LIST);
			}
			else {
				if (removedList.isEmpty() == false) {
					// The other list is passed so that an entry whose short symbol also appears
					// there is printed in full, keeping a removed entry and an added entry with
					// the same short symbol apart.
					String symbols = getDebugMessageString(removedList,addedList);
					if ( (symbols != null) && (symbols.isEmpty() == false) ) {
						String message  = MessageFormat.format(TSGroupConstants.REMOVED_SYMBOLS, symbols);
						addMessage(TSGroupConstants.UPDATE_SYMBOL_LIST + " - " + message);
					}
				}
				if (addedList.isEmpty() == false) {
					String symbols = getDebugMessageString(addedList,removedList);
					if ( (symbols != null) && (symbols.isEmpty() == false) ) {
						String message  = MessageFormat.format(TSGroupConstants.ADDED_SYMBOLS, symbols);
						addMessage(TSGroupConstants.UPDATE_SYMBOL_LIST + " - " + message);
					}
				}
			}
			
			if (addedList.isEmpty() == false) {
				List<String> subscribeList = new ArrayList<String>();
				synchronized(symbolDataMap) {
					for (String symbol : addedList) {
						symbolDataMap.put(symbol, null);
						// A symbol removed before its first type 1 event is still registered with
						// the portfolio, so clearing its pending flag and restoring the key
						// resumes it without registering it twice.
						if (pendingRemoval.remove(symbol) == false) {
							subscribeList.add(symbol);  // not still registered
						}
					}
				}
				for (String symbol : subscribeList) {
					UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(symbol), this);
				}
			}
			
			if (removedList.isEmpty() == false) {
				List<SymbolData> unsubscribeList = new ArrayList<SymbolData>();
				synchronized(symbolDataMap) {
					for (String symbol : removedList) {
						// Removing the key makes symbolChanged ignore this symbol's events unless
						// it is pending removal.
						SymbolData sd = symbolDataMap.remove(symbol);
						// This may add null for a symbol that never received data. Such entries
						// are skipped below and kept as pending, so their first event removes
						// the listener.
						if (sd == null) {
							pendingRemoval.add(symbol);
						}
						unsubscribeList.add(sd);  // save subscribed symbols for unsubscribe
					}
				}
				
				// can't hold the lock during unsubscribe!!!
				for (SymbolData sd : unsubscribeList) {
					if (sd != null) {
						UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
					}
				}

			}
		}
		
		/**
		 * 
		 * @param inList  the lines to print
		 * @param otherList the other list (to print "symbol|ex|cur" instead of just "symbol")
		 * @return comma-separated symbols, or null if there are none
		 */
		private String getDebugMessageString(List<String> inList, List<String> otherList) {
			// One SymbologyInfo is reused; each setSymbologyString call replaces what it held
			// before.
			SymbologyInfo info = new SymbologyInfo();
			List<String> debugList = new ArrayList<String>();
			HashMap<String,String> otherMap = new HashMap<String,String>();
			
			if ( (otherList != null) && otherList.isEmpty() == false ) {
				for (String pipeSymbol : otherList) {
					info.setSymbologyString(pipeSymbol);
					String symbolOnly = info.getSymbologySymbolString();
					otherMap.put(symbolOnly, pipeSymbol);
				}
			}
			
			if ( (inList != null) && (inList.isEmpty() == false) ) {
				for (String pipeSymbol : inList) {
					info.setSymbologyString(pipeSymbol);
					String symbolOnly = info.getSymbologySymbolString();
					if (otherMap.containsKey(symbolOnly)) {
						debugList.add(pipeSymbol); // full symbol
					}
					else {
						debugList.add(symbolOnly);  // short symbol
					}
				}
			}
			
			if (debugList.isEmpty()) {
				return null;
			}
			
			StringBuilder builder = new StringBuilder();
			for (String symbol : debugList) {
				if (builder.length() > 0) {
					builder.append(", ");
				}
				builder.append(symbol);
			}
			return builder.toString();
		}

		/* (non-Javadoc)
		 * @see com.rentazo.fa.data.NSymbolChangedListener#getChangeTypeMask()
		 */
		@Override
		public int getChangeTypeMask() {
			// everything
			return -1;
		}

		/* (non-Javadoc)
		 * @see com.rentazo.fa.data.NSymbolChangedListener#symbolChanged(com.rentazo.fa.event.SymbologyInfo, com.rentazo.fa.data.NSymbolChangedEvent)
		 */
		@Override
		public void symbolChanged(SymbologyInfo symbologyInfo,	NSymbolChangedEvent event) {
			// Events without SymbolData are dropped, because both storing and unsubscribing need
			// it.
			SymbolData sd = event.getSymbolData();
			if (sd == null) {
				return;
			}
			// This original string is the key looked up in symbolDataMap. A string not found there
			// is treated as unsubscribed unless it is pending removal.
			String symbol = symbologyInfo.getOriginalString();
			boolean doUnsubscribe = false;
			
			// The order of checks matters: a symbol missing from the map is ignored unless its
			// removal is pending, a disposed listener unsubscribes itself, and only a type 1 event
			// stores the SymbolData that a later unsubscribe needs.
			synchronized(symbolDataMap) {
				if ( symbolDataMap.containsKey(symbol) == false) {
					if (pendingRemoval.remove(symbol) == false) {
						return; // no longer subscribed!
					}
					doUnsubscribe = true;
				}
				else if (disposed.get() == true) {
					doUnsubscribe = true;
				}
				else if (event.getType() == 1) {
					symbolDataMap.put(symbol, sd);  // update
				}
			}
			
			// lock not held here!!!!!
			if (doUnsubscribe) {
				// this should never happen, but just in case....
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
				return;
			}

			
			// Bits 32 and 64 are tested separately, so one event can add both a new-high row and a
			// new-low row. Each is added only inside the market window that isNewHighLowEnabled
			// checks.
			if (event.isEventType(32)) {
				if (isNewHighLowEnabled(sd)) {
					synchronized (newTradesLock) {
						newTradesList.add(TSGroupRowData.getNewHighRowData(sd));
					}
				}
			}
			if (event.isEventType(64)) {
				if (isNewHighLowEnabled(sd)) {
					synchronized (newTradesLock) {
						newTradesList.add(TSGroupRowData.getNewLowRowData(sd));
					}
				}
			}
			
			// Only this event type produces trade rows. No lock is held here, and handleTradeEvent
			// takes newTradesLock itself.
			if (event instanceof NSymbolTradeBidAskChangedEvent) {
				handleTradeEvent((NSymbolTradeBidAskChangedEvent)event, symbol, sd);
			}
		}
		
		/**
		 * Runs once. Entries that already have SymbolData are copied out and removed from the map,
		 * then unregistered after the lock is released. Keys with null values stay in the map, so
		 * their first event finds the key with disposed set and unregisters there.
		 */
		private void unsubscribeSymbols() {
			if (disposed.compareAndSet(false, true)) {
				// can't hold lock during unsubscribe...
				HashMap<String,SymbolData> unsubscribeList = null;
				synchronized(symbolDataMap) {  // key = symbol string, value = SymbolData (may be null)
					if (symbolDataMap.isEmpty() == false) {
						unsubscribeList = new HashMap<String,SymbolData>(symbolDataMap);
						for (String symbol : unsubscribeList.keySet()) {
							SymbolData sd = symbolDataMap.get(symbol);
							if (sd != null) {
								// only remove non-null
								symbolDataMap.remove(symbol);
							}
						}
					}
				}
				if (unsubscribeList != null) {
					for (SymbolData sd : unsubscribeList.values()) {
						if (sd != null) {
							// only unsubscribe non-null symbols
							UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
						}
					}
				}
			}
		}
	}   // end class  SymbolListener
	
	/**
	 * add a valid trade/bid/ask update event. 
	 * @param event Trade or BidAsk data for the symbol
	 * @param symbol String symbol for this event only
	 * @param sd SymbolData of the symbol for this event only
	 */
	private void handleTradeEvent(NSymbolTradeBidAskChangedEvent event, String symbol, SymbolData sd) {
		final TSGroupPreferences refPrefs = this.prefs;   // avoid possible user changes while in this pass!

		TradeBidAskInfo tradeInfo = event.getTradeBidAskInfo();
		// The first pass checks the raw info before a row is built. The second pass needs the
		// built row for size and notional value.
		if (this.filter.isMatch(tradeInfo, refPrefs) == false) {
			return;
		}

		// The boolean preference decides whether the row divides sizes by 100.
		TSGroupRowData data = new TSGroupRowData(tradeInfo, sd, refPrefs.isSizeDivideBy100());
		if (this.filter.isMatchPass2(data,refPrefs) == false) {
			data.dispose();  // cleanup not used data right away
			return;
		}
		
		if (TEST_NEW_HIGH_LOW) {
			testNewHighLowCounter++;
			if ( (testNewHighLowCounter % 40) == 0) {
				synchronized(newTradesLock) {
					newTradesList.add(TSGroupRowData.getNewHighRowData(sd));
				}
			}
			if ( ((testNewHighLowCounter+10) % 40) == 0) {
				synchronized(newTradesLock) {
					newTradesList.add(TSGroupRowData.getNewLowRowData(sd));
				}
			}
		}

		// all data has passed the filter!
		synchronized(newTradesLock) {
			newTradesList.add(data);

			// handle FIFO 
			if (refPrefs.isUseTickCount()) {
				while (newTradesList.size() > refPrefs.getMaxNumTicks()) {
					newTradesList.remove(0);
				}
			}
			else if (newTradesList.size() > 1) {
				TSGroupRowData oldest = newTradesList.get(0);
				int oldestTimestamp = oldest.getTimeStamp();
				int dataTimestamp = data.getTimeStamp();

				while ( (dataTimestamp - oldestTimestamp) > refPrefs.getMaxTimeDuration()) {
					newTradesList.remove(0);
					if (newTradesList.size() < 2) {
						break;
					}
					oldest = newTradesList.get(0);
					oldestTimestamp = oldest.getTimeStamp();
				}
			}
		}
	}

	// Inner Class
	private class FilterMatcher {
		
		public FilterMatcher() {
		}
		
		/**
		 * Rejects info that is null, not new or invalid. The type must then share at least one bit
		 * with the preference flag: with flag 3, type 2 passes and type 4 fails.
		 */
		public boolean isMatch(TradeBidAskInfo tradeBidAskInfo, TSGroupPreferences prefs) {
			if ( (tradeBidAskInfo == null) ||
				 (tradeBidAskInfo.getIsNewInfo() == false) ||
				 (tradeBidAskInfo.isValidData() == false) ) {
				return false;
			}
			
			if ( (tradeBidAskInfo.getType() & prefs.getTradeBidAskFlag()) == 0) {
				return false;
			}
			
			return true;
		}
		
		/**
		 * Rejects anything that is not a trade/bid/ask row. A row without SymbolData passes
		 * unfiltered.
		 */
		public boolean isMatchPass2(TSGroupRowData data, TSGroupPreferences prefs) {
			// determine filters
			boolean match = true;

			if ( (data == null) || (data.isTradeBidAskRow() == false) ) {
				return false;
			}
			
			SymbolData sd = data.getSymbolData();
			if (sd == null) {
				return match;
			}

			// check size filter
			if (match && prefs.isEnableSizeFilter()) {
				// Stock, option and future are checked in that order, and the first match picks
				// the threshold. Other instrument kinds keep 0, which turns the size filter off
				// for them.
				long showSize = 0;
				if (sd.isStock()) {
					showSize = prefs.getShowStockSizeGE();
				}
				else if (sd.isAnyOption()) {
					showSize = prefs.getShowOptionsSizeGE();
				}
				else if (sd.isFuture()) {
					showSize = prefs.getShowFuturesSizeGE();
				}
				if (showSize > 0) {
					long tradeSize = data.getTradeSizeLong();
					// Sizes equal to the threshold are shown: with a threshold of 100, size 100
					// passes and size 50 is hidden.
					if (tradeSize < showSize) {
						match = false;  // don't show it
					}
				}
			}
		
			// check notional value filter
			if (match && prefs.isEnableValueFilter()) {
				double showValueGE = prefs.getShowNotionalValueGE();
				// The value filter applies only when its threshold is positive and the row carries
				// a value preference; otherwise the row passes.
				if ( (showValueGE > 0) && data.hasValuePref()) {
					double tradeValue = data.getValuePrefDouble();
					if (tradeValue < showValueGE) {
						match = false;  // don't show
					}
				}
			}
			
			return match;
		}
	}   // end class inner FilterMatcher

	/**
	 * Times are compared in whole seconds, and start is the open pushed back by the opening offset
	 * in minutes. With open 1000, close 5000 and an offset of 5, start is 1300, so now 1200 gives
	 * false and now 2000 gives true. If open is not before close, the window wraps: before close
	 * or after start. Any exception gives false.
	 */
	private static boolean isNewHighLowEnabled(SymbolData data) {
		boolean enableHL = false;
		try {
			long now = System.currentTimeMillis()/1000; // GMT as seconds
			long open  = data.getStartOfMarketGMT()/1000;
			long close = data.getEndOfMarketGMT()/1000;
			long start = open + (FieldColoringDefaults.getOpeningTimeOffset() * 60L);  // add opening offset time delay
	
			if (open < close) {
				// open and close on the same day
				enableHL = ((now > start) && (now < close));
			}
			else {
				// close comes before open
				enableHL = (now < close) || (now > start);
			}
		}
		catch (Exception e) {
			// some error (such as null pointer) - don't enable!!
			enableHL = false;
		}

		return enableHL;
	}
	
	/////////////////////////////////////////////
	//   Symbol Group List Listeners
	/////////////////////////////////////////////

	// Inner class
	private class SymbolGroupListener implements GlobalGroupResultListener, 
	  CustomerFieldSymbolListChangedListener, SymbolListListener, ActionListener {

		/**
		 * The group whose sources are being watched; only set through setGroupSymbolList and
		 * cleared on dispose.
		 */
		private TSGroupSymbolList currentSymbolGroupList;
		/**
		 * Non-null only for groups handled by SymbolListFactory.
		 */
		private SymbolListSource symbolListSource;
		/**
		 * javax.swing.Timer calls actionPerformed on the event dispatch thread every 15 seconds
		 * while it is running. It starts only for file groups.
		 */
		private Timer fileGroupListReloadTimer = new Timer(CHECK_GROUP_FILE_INTERVAL,this);
		private long lastFileReloadTime = 0;

		public SymbolGroupListener() {
			super();
			// Coalescing merges ticks that queue up while the event dispatch thread is busy into a
			// single callback.
			this.fileGroupListReloadTimer.setRepeats(true);
			this.fileGroupListReloadTimer.setCoalesce(true);
		}
		
		public void dispose() {
			removeSymbolGroupListeners(currentSymbolGroupList);
			currentSymbolGroupList = null;
			symbolListSource = null;
		}
		
		/**
		 * Detaches from the previous group before attaching to the new one. Passing null leaves
		 * nothing attached.
		 */
		public void setGroupSymbolList(TSGroupSymbolList groupSymbolList) {
			removeSymbolGroupListeners(currentSymbolGroupList);
			currentSymbolGroupList = groupSymbolList;
			symbolListSource = null;

			if (groupSymbolList != null) {
				addSymbolGroupListeners(groupSymbolList);
			}
		}
			
		/**
		 * Add Group Symbol listeners. Called when the group changes to a
		 * non-null symbol group list.
		 * @param groupSymbolList
		 */
		private void addSymbolGroupListeners(TSGroupSymbolList groupSymbolList) {
			// Exactly one source branch is chosen, in the order global, customer field, symbol
			// list source, file. The group-list event listener is added for every kind.
			final GroupList groupList = groupSymbolList.getGroupList();
			if (groupList.isGlobalGroup()) {
				// GlobalGroup objects are shared by name through the repository. One is created
				// and stored if absent; otherwise the existing one is given this group list.
				GlobalGroup globalGroup = GlobalGroupRepository.INSTANCE.getGlobalGroup(groupList.getName());
				if (globalGroup == null) {
					globalGroup = new GlobalGroup(groupList);
					GlobalGroupRepository.INSTANCE.addGlobalGroup(groupList.getName(), globalGroup);
					// Blocks the calling thread for one second before the result listener is
					// added, but only for a newly created group that contains a position item.
					if (groupList.containsPositionItem()) {
					    try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							// ignore
						}
					}
				} else {
					globalGroup.setGroupList(groupList, true);
				}
				
				globalGroup.addResultListener(this);
			}
			else if (groupList.isCustomerFieldGroup()) {
				CustomerFieldGroups.getInstance().addSymbolListChangedListener(groupList.getCustomerFieldID(), this);
			}
			else if (groupList.isSymbolListSourceSupported()) {
				this.symbolListSource = SymbolListFactory.getSymbolListSource(groupList);
				this.symbolListSource.addSymbolListListener(this);
			}
			else if (groupList.isFileGroup() ) {
				// Setting the time now makes the first file reload wait one full reload interval.
				this.lastFileReloadTime = System.currentTimeMillis();
				this.fileGroupListReloadTimer.restart(); // checks the timestamp of the file for changes 
			}

			EventRegistry.addListener("GroupListEvent", new GroupListChangedListener(this));
		}
		
		/**
		 * Remove Group Symbol listeners. Called when the group changes and
		 * on dispose.
		 * @param prevGroupSymbolList
		 */
		private void removeSymbolGroupListeners(TSGroupSymbolList prevGroupSymbolList) {
			// Each branch mirrors the matching branch of addSymbolGroupListeners for the group
			// being left.
			GroupList prevGroupList = null;
			if (prevGroupSymbolList != null) { 
				prevGroupList = prevGroupSymbolList.getGroupList();
			}

			if (prevGroupList != null) {
				if (prevGroupList.isGlobalGroup()) {
					GlobalGroup globalGroup = GlobalGroupRepository.INSTANCE.getGlobalGroup(prevGroupList.getName());
					if (globalGroup != null) {
						globalGroup.removeResultListener(this);
					}
				}
				else if (prevGroupList.isCustomerFieldGroup()) {
					CustomerFieldGroups.getInstance().removeSymbolListChangedListener(this);
				}
				else if (prevGroupList.isSymbolListSourceSupported() ) {
					if (symbolListSource != null) {
						symbolListSource.removeSymbolListListener(this);
						symbolListSource = null;
					}
				}
				else if (prevGroupList.isFileGroup()) {
					this.fileGroupListReloadTimer.stop();
				}

				EventRegistry.removeListener("GroupListEvent", this);
			}
		}
		
		/////////////////////////////////////////////
		//   GlobalGroupResultListener
		/////////////////////////////////////////////

		/* (non-Javadoc)
		 * @see com.rentazo.fa.view.globalgroup.GlobalGroupResultListener#updateGlobalGroup(com.rentazo.fa.data.GroupList)
		 */
		@Override
		public void updateGlobalGroup(GroupList groupList) {
			// Global group, customer field and symbol list source callbacks all rerun
			// updateSymbolList with the same group. Because the display name is unchanged, that
			// normally takes the diff path while a listener exists.
			updateSymbolList(currentSymbolGroupList);
		}

		/////////////////////////////////////////////
		//   CustomerFieldSymbolListChangedListener
		/////////////////////////////////////////////

		/* (non-Javadoc)
		 * @see com.rentazo.fa.data.CustomerFieldSymbolListChangedListener#customerFieldSymbolListChanged(com.rentazo.fa.data.CustomerFieldSymbolListChangedEvent)
		 */
		@Override
		public void customerFieldSymbolListChanged(CustomerFieldSymbolListChangedEvent event) {
			updateSymbolList(currentSymbolGroupList);
		}

	
		/////////////////////////////////////////////
		//   SymbolListListener
		/////////////////////////////////////////////

		/* (non-Javadoc)
		 * @see com.rentazo.fa.data.symbolList.SymbolListListener#handleSymbolListEvent(com.rentazo.fa.data.symbolList.SymbolListEvent)
		 */
		@Override
		public void handleSymbolListEvent(SymbolListEvent event) {
			updateSymbolList(currentSymbolGroupList);
		}
		
		/////////////////////////////////////////////
		//   ActionListener  ---> for Timer to reload fileGroup data
		/////////////////////////////////////////////
		
		/* (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		@Override
		public void actionPerformed(ActionEvent event) {
			// A reload needs two things: the group's reload interval has passed since the last
			// reload, and the file was modified after that reload. With 5 minutes, reloadMillis is
			// 300000, checked on each 15-second tick. The 1000L keeps the multiplication in long
			// arithmetic. lastFileReloadTime moves only when a reload happens.
			GroupList groupList = currentSymbolGroupList.getGroupList();
			if ( (groupList != null) && groupList.isFileReload() ) {
				int reloadMinutes = groupList.getFileReloadTime();
				long reloadMillis = reloadMinutes * 1000L * 60L;
				long nowTime = System.currentTimeMillis();
				if ( (lastFileReloadTime + reloadMillis) <= nowTime) {
					// reload interval has passed -- reload only if the file was modified
					if (fileHasChanged(groupList,lastFileReloadTime)) {
						lastFileReloadTime = nowTime;   // update timestamp of last reload
						updateSymbolList(currentSymbolGroupList);
					}
				}
			}
		}

		/**
		 * A missing file counts as unchanged. The modification time must be strictly later than
		 * the last reload.
		 */
		private boolean fileHasChanged(GroupList currentGroupList, long lastFileReloadTime) {
        	boolean changed = false;
		
        	String fileName = currentGroupList.getFileName();
        	File file = new File(fileName);
        	if (file.exists()) {
        		long lastModifiedTime = file.lastModified();
        		if ( lastModifiedTime > lastFileReloadTime) {
        			changed = true;
        		}
        	}
        	
        	return changed;
		}


		/**
		 * Registered with the enclosing SymbolGroupListener as its target; it passes on only
		 * group-changed and group-deleted events.
		 */
		class GroupListChangedListener extends EREventListener {
			public GroupListChangedListener(Object target) {
				super(target);
			}


			@Override
			public void doEvent(EventObject event) {
				if (event instanceof GroupListEvent) {
					GroupListEvent gpEvent = (GroupListEvent) event;
					if (gpEvent.isGroupListChangedEvent() || gpEvent.isGroupListDeletedEvent()) {
						handleGroupListEvent(gpEvent);
					}
				}
			}

			
	        /**
	         * Group names are compared ignoring case. A delete drops the subscriptions, and a
	         * change reloads the group list and then diffs the symbols.
	         */
	        private void handleGroupListEvent(GroupListEvent event) {
	            String groupName = event.getGroupName();
	            
	            if ( (currentSymbolGroupList == null) || (groupName == null) ) {
	            	return;
	            }
        	
	            GroupList currentGroupList = currentSymbolGroupList.getGroupList();
	            if ( (currentGroupList == null) || (groupName.equalsIgnoreCase(currentGroupList.getName()) == false) ) {
	            	// not our symbol group changing -- return
	            	return;
	            }
	            
	            // Our SymbolGroup has changed
	            if (event.isGroupListDeletedEvent()) {
	            	// current symbol list is being deleted
	            	handleGroupListDeleted(groupName);
	            }
	            else if (event.isGroupListChangedEvent()) {
		            // reload the group list, then update the subscriptions
	                currentSymbolGroupList.reloadGroupList();
					updateSymbolList(currentSymbolGroupList);					
	            }
	        }
	    }   // end class GroupListChanged listeners

	}   // end inner class SymbolGroupListener
	

}
