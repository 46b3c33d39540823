/*
 * Keeps a table showing a filtered and optionally ranked subset of symbol data, taken either from
 * a supplied master list or from the rows of other tables. Public calls and a repeating Swing
 * timer each build a LocalFilterTask and queue it on one single-thread executor, so filtering,
 * ranking and state updates run one at a time in submission order. Each task copies currentState,
 * rebuilds the master, filtered and ranked lists in that order, posts the result to the table with
 * invokeLater, and then stores its copy back as currentState. The timer decides when to re-filter
 * or re-rank from the engines' delays and the last run times. A listener re-queues ranking when
 * the active ranking collection is edited, and cleanup tears everything down once, after which
 * most entry points return early.
 */
package com.rentazo.fa.view.filter.local;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.SymbolCollectionData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.filter.localfilter.FilterRuleSet;
import com.rentazo.fa.data.filter.localfilter.LocalFilterEngine;
import com.rentazo.fa.data.filter.localfilter.LocalFilterable;
import com.rentazo.fa.data.ranking.LocalRankingEngine;
import com.rentazo.fa.data.ranking.RankingCollection;
import com.rentazo.fa.data.ranking.RankingEngineBase;
import com.rentazo.fa.data.ranking.RankingItem;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.filter.local.FilterButtonEvent;
import com.rentazo.fa.event.qw.ranking.RankingCollectionEditEvent;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.log.LogView;
import com.rentazo.fa.view.qw.QWTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalFilterTable extends QWTable implements RankingEngineBase {
	private final Logger log = LoggerFactory.getLogger("RankingAndFilteringLog");

	/**
	 * Set to the first table in the list and used only as the target when cycling windows to a
	 * symbol.
	 */
	private final LinkedComponent linkedComponent;
	private final LocalFilterEngine localFilterEngine;
	private final LocalRankingEngine localRankingEngine;
	private LogView logView = null;
	private boolean isLogging = false;
	private String filterName = "";
	/**
	 * When true, the master list comes only from setMasterSymbolDataList. When false, filter-rule
	 * and filter-timer tasks rebuild it from the parent tables on each pass.
	 */
	private final boolean useMasterList;
	/**
	 * Only the executor thread reads or replaces this, through doTask and commitCurrentState, so
	 * tasks never see a half-updated state.
	 */
	private LocalFilterState currentState = new LocalFilterState();
	private final List<? extends QWTable> qwTableList;
	private final QWTable qwExtraTable;
	/**
	 * A single worker thread means a later task always sees the state committed by the earlier
	 * one.
	 */
	private final java.util.concurrent.ExecutorService taskExecutor = java.util.concurrent.Executors.newSingleThreadExecutor(com.rentazo.util.ThreadFactories.newFactory(LocalFilterTable.class.getSimpleName() + "Task"));
	private RankingAndFilterTimer rfTimer = null;
	private java.util.concurrent.atomic.AtomicBoolean shutdown = new java.util.concurrent.atomic.AtomicBoolean(false);
	/**
	 * Read and written only on the executor thread, to log set-symbol calls that come within 500
	 * ms of each other.
	 */
	private long lastSetSymbolsTime = 0;
	private String debugTitle = "";

	public LocalFilterTable(LocalFilterable localFilterable, List<? extends QWTable> tableList, boolean useMasterListForSD) {
		this(localFilterable, tableList, null, useMasterListForSD);
	}
	public LocalFilterTable(LocalFilterable localFilterable, List<? extends QWTable> tableList, QWTable extraTable, boolean useMasterListForSD) {
		super(false, true, false, true, null);
		useMasterList = useMasterListForSD;
		qwTableList = tableList;
		qwExtraTable = extraTable;
		if ((tableList != null) && (tableList.size() > 0)) {
			linkedComponent = tableList.get(0);
		}
		else {
			linkedComponent = null;
		}
		localFilterEngine = new LocalFilterEngine(localFilterable);
		localRankingEngine = new LocalRankingEngine("LocalFilterTable");
		// The listener is registered with this table as its target, and cleanup later unregisters
		// by the same table.
		EventRegistry.addListener("RankingCollectionEditEvent", new RankingCollectionEditListener(this));
		// Starting the timer here begins periodic filter and ranking checks as soon as the table
		// exists.
		rfTimer = new RankingAndFilterTimer();
	}
	public void setDebugTitle(String title) {
		debugTitle = title;
	}
	public void cleanup() {
		// compareAndSet makes the teardown run only once, even if cleanup is called again or from
		// several threads.
		if (shutdown.compareAndSet(false, true)) {
			rfTimer.dispose();
			EventRegistry.removeListener("RankingCollectionEditEvent", this);
			taskExecutor.shutdown();
			localRankingEngine.cleanup();
			localFilterEngine.cleanup();
			super.cleanup();
		}
	}
	protected void cycleWindows(String symbol) {
		if (shutdown.get()) { return; }
		if (linkedComponent != null) {
			CycleEventManager.cycle(linkedComponent, symbol);
		}
	}
	public void setFilterName(String name) {
		filterName = name;
	}
	public String getFilterName() {
		return filterName;
	}
	public void addRule(FilterRuleSet newRuleSet, String filterID) {
		if (shutdown.get()) { return; }
		LocalFilterTask task = new LocalFilterTask(LocalFilterTask.FILTER_RULE_CHANGED);
		task.addRule(newRuleSet, filterID);
		submitTask(task);
	}
	public void removeRule(String filterID) {
		if (shutdown.get()) { return; }
		LocalFilterTask task = new LocalFilterTask(LocalFilterTask.FILTER_RULE_CHANGED);
		task.removeRule(filterID);
		submitTask(task);
	}
	public boolean isFiltering() {
		if (shutdown.get()) { return false; }
		return ((localFilterEngine != null) && (localFilterEngine.isFiltering()));
	}
	public void setMasterSymbolDataList(final List<SymbolData> readOnlySDList) {
		if (shutdown.get()) { return; }
		LocalFilterTask task = new LocalFilterTask(LocalFilterTask.MASTER_LIST_CHANGED);
		task.setNewMasterList(readOnlySDList);
		submitTask(task);
	}
	private List<SymbolData> getParentQWTableSymbolData() {
		final List<SymbolData> sdList = new java.util.ArrayList<SymbolData>();
		if (!useMasterList) {
			try {
				// invokeAndWait blocks the executor thread until the event thread has read every
				// model, so the row lists are not read while Swing changes them. It must be called
				// off the event thread, which holds because tasks call it.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						if (qwTableList != null) {
							// Iterates over a copy, so a change to the caller's list during the
							// loop does not disturb it.
							List<QWTable> localTableList = new java.util.ArrayList<QWTable>(qwTableList);
							for (QWTable qwTable : localTableList) {
								if ((qwTable != null) && (qwTable.getModel() != null)) {
									List<SymbolData> sdA = qwTable.getModel().getSymbolDatas();
									if (sdA != null) {
										sdList.addAll(sdA);
									}
								}
							}
						}
						if ((qwExtraTable != null) && (qwExtraTable.getModel() != null)) {
							List<SymbolData> sdA = qwExtraTable.getModel().getSymbolDatas();
							if (sdA != null) {
								sdList.addAll(sdA);
							}
						}
					}
				});
			}
			catch (Exception e) {e.printStackTrace();}
		}
		// Walks backward so that removing an entry does not shift the indexes still to be visited.
		for (int x = sdList.size() - 1; x >= 0; x--) {
			if (sdList.get(x) == null) {
				sdList.remove(x);
			}
		}
		return sdList;
	}

	public LogView getLogView() {
		return logView;
	}
	public void setLogView(LogView logView) {
		this.logView = logView;
	}
	public boolean isLogging() {
		return isLogging;
	}
	public void setLogging(boolean isLogging) {
		this.isLogging = isLogging;
	}
	private void submitTask(LocalFilterTask task) {
		if ((!shutdown.get()) && (taskExecutor != null) && (task != null)) {
			taskExecutor.execute(task);
		}
	}
	/**
	 * One queued unit of work. Its taskType selects a handler, and only the fields that its
	 * setters filled are used by that handler.
	 */
	private class LocalFilterTask implements Runnable {
		public static final int MASTER_LIST_CHANGED = 1;
		public static final int FILTER_RULE_CHANGED = 2;
		public static final int FILTER_TIMER_FIRED = 3;
		public static final int RANKING_RULE_CHANGED = 4;
		public static final int RANKING_TIMER_FIRED = 5;
		private final int taskType;
		private LocalFilterState taskFilterState = null;
		private long taskRunTimestamp = 0;
		private List<SymbolData> newMasterList = null;
		private FilterRuleSet addRuleFilter = null;
		private String addRuleFilterID = null;
		private String removeRuleFilterID = null;
		private RankingCollection newRankingCollection = null;
		private boolean isRankingEnabled = false;

		public LocalFilterTask(int taskType) {
			this.taskType = taskType;
		}
		public void run() {
			if (shutdown.get()) { return; }
			doTask();
		}
		private void doTask() {
			// A single timestamp per task, so the last run times recorded by doFilter and
			// doRanking match the moment this task started.
			taskRunTimestamp = System.currentTimeMillis();
			// The handlers work on a private copy, and currentState changes only when
			// commitCurrentState runs at the end.
			taskFilterState = currentState.getCopy();
			if (taskType == MASTER_LIST_CHANGED) {
				println(1, "MASTER_LIST_CHANGED");
				handleMasterListChanged();
			}
			else if (taskType == FILTER_TIMER_FIRED) {
				println(1, "FILTER_TIMER_FIRED");
				handleFilterTimerFired();
			}
			else if (taskType == RANKING_TIMER_FIRED) {
				println(1, "RANKING_TIMER_FIRED");
				handleRankingTimerFired();
			}
			else if (taskType == FILTER_RULE_CHANGED) {
				println(1, "FILTER_RULE_CHANGED");
				handleFilterRuleChanged();
			}
			else if (taskType == RANKING_RULE_CHANGED) {
				println(1, "RANKING_RULE_CHANGED");
				handleRankingRuleChanged();
			}
		}
		public void setNewMasterList(List<SymbolData> readOnlySDList) {
			// A null or empty input becomes an empty list. Otherwise the entries are copied
			// without nulls, so later changes to the caller's list do not reach the task.
			if ((readOnlySDList == null) || (readOnlySDList.size() <= 0)) {
				newMasterList = new java.util.ArrayList<SymbolData>(0);
			}
			else {
				newMasterList = new java.util.ArrayList<SymbolData>(readOnlySDList.size());
				for (SymbolData sd : readOnlySDList) {
					if (sd != null) { newMasterList.add(sd); }
				}
			}
		}
		public void addRule(FilterRuleSet newRuleSet, String filterID) {
			addRuleFilter = newRuleSet;
			addRuleFilterID = filterID;
		}
		public void removeRule(String filterID) {
			removeRuleFilterID = filterID;
		}
		public void setRankingCollection(RankingCollection newRankingCollection, boolean isRankingEnabled) {
			this.newRankingCollection = newRankingCollection;
			this.isRankingEnabled = isRankingEnabled;
		}
		private void handleMasterListChanged() {
			if (shutdown.get()) { return; }
			taskFilterState.setMasterSymbolDataList(newMasterList);
			// Both derived lists are cleared before being rebuilt, so no stale results from the
			// old master list survive if a step returns early.
			taskFilterState.setFilteredSymbolDataList(null);
			taskFilterState.setRankedSymbolDataList(null);
			doFilter();
			doRanking();
			setSymbolsInTableLater();
			commitCurrentState();
		}
		private void handleFilterRuleChanged() {
			if (shutdown.get()) { return; }
			// If both an add and a remove were set, the add is applied first, then the remove.
			if (addRuleFilterID != null) {
				localFilterEngine.addRule(addRuleFilter, addRuleFilterID);
			}
			if (removeRuleFilterID != null) {
				localFilterEngine.removeRule(removeRuleFilterID);
			}
			// Announces the rule change so that listeners can refresh their filter button state.
			EventRegistry.postEvent("FilterButtonEvent", new FilterButtonEvent(LocalFilterTable.this, LocalFilterTable.this));
			if (!useMasterList) {
				taskFilterState.setMasterSymbolDataList(getParentQWTableSymbolData());
			}
			taskFilterState.setFilteredSymbolDataList(null);
			taskFilterState.setRankedSymbolDataList(null);
			// The order matters: ranking reads the filtered list that doFilter just produced, and
			// the table is filled from the ranked list.
			doFilter();
			doRanking();
			setSymbolsInTableLater();
			commitCurrentState();
		}
		private void handleFilterTimerFired() {
			if(shutdown.get()) { return; }
			if (!useMasterList) {
				taskFilterState.setMasterSymbolDataList(getParentQWTableSymbolData());
			}
			taskFilterState.setFilteredSymbolDataList(null);
			taskFilterState.setRankedSymbolDataList(null);
			doFilter();
			doRanking();
			setSymbolsInTableLater();
			commitCurrentState();
		}
		private void handleRankingRuleChanged() {
			if (shutdown.get()) { return; }
			localRankingEngine.setRankingCollection(newRankingCollection);
			localRankingEngine.setRankingEnabled(isRankingEnabled);
			// Keeps the current filtered list and re-ranks only that list with the new collection.
			taskFilterState.setRankedSymbolDataList(null);
			doRanking();
			setRankedSymbolsInTableLater();
			commitCurrentState();
		}
		private void handleRankingTimerFired() {
			if (shutdown.get()) { return; }
			// Unlike the other handlers, this does not clear the ranked list first, because
			// doRanking overwrites it from the current filtered list.
			doRanking();
			setRankedSymbolsInTableLater();
			commitCurrentState();
		}
		private void doFilter() {
			if (shutdown.get()) { return; }
			// When no filter is active, the filtered list is cleared. The ranked list and the
			// table then end up empty too.
			if ((localFilterEngine != null) && (localFilterEngine.isFiltering())) {
				List<SymbolData> masterList = taskFilterState.getMasterSymbolDataList();
				List<SymbolData> filteredList = localFilterEngine.doFilter(masterList);
				taskFilterState.setFilteredSymbolDataList(filteredList);
				// Pushes the timer's next filtering check forward from this task's start time.
				rfTimer.setLastFilteringTime(taskRunTimestamp);
			}
			else {
				taskFilterState.setFilteredSymbolDataList(null);
			}
		}
		private void doRanking() {
			if (shutdown.get()) { return; }
			List<SymbolData> filteredList = taskFilterState.getFilteredSymbolDataList();
			List<SymbolData> rankedList = null;
			if ((localRankingEngine != null) && (localRankingEngine.shouldDoRanking())) {
				rankedList = localRankingEngine.doRanking(filteredList);
				rfTimer.setLastRankingTime(taskRunTimestamp);
			}
			else {
				// With ranking off, the ranked list is simply the filtered list, so the table
				// shows filter order.
				rankedList = filteredList;
			}
			taskFilterState.setRankedSymbolDataList(rankedList);
		}
		private void commitCurrentState() {
			if (shutdown.get()) { return; }
			currentState = taskFilterState.getCopy();
		}
		private void setSymbolsInTableLater() {
			if (shutdown.get()) { return; }
			// Reads the ranked list, which holds the filtered order whenever ranking is off.
			List<SymbolData> sdListMaster = taskFilterState.getTableSymbolDataList();
			List<SymbolData> sdList = sdListMaster;
			boolean isRanking = localRankingEngine.shouldDoRanking();
			if (isRanking) {
				println(2, "set symbols in table - ranked");
			}
			else {
				println(2, "set symbols in table - no ranking");
				// A negative index means no sort column is chosen, and the filter order is kept.
				int columnIndex = getColumnModel().getSortColumnIndex();
				if (columnIndex >= 0) {
					boolean isAscending = getColumnModel().getAscending();
					int columnID = getModel().getColumnID(columnIndex);
					SymbolCollectionData scd = new SymbolCollectionData(sdList);
					List<SymbolData> sortedSD = scd.sort(columnID, isAscending);
					if (sortedSD != null) {
						sdList = new ArrayList<SymbolData>(sortedSD);
					}
				}
			}
			// Converted to subscribed symbol strings here on the executor thread. Entries with no
			// string are dropped.
			final List<String> symbolList = getSubscribedSymbolStringList(sdList);
			if (taskRunTimestamp - lastSetSymbolsTime < 500) {
				println("set symbols in table elapsed time:" + (taskRunTimestamp - lastSetSymbolsTime));
			}
			lastSetSymbolsTime = taskRunTimestamp;
			
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (shutdown.get()) { return; }
					List<String> oldList = getModel().getSymbols();
					// The added and removed sets ignore null and empty strings. Example: old [A,
					// B] and new [B, C] give added {C} and removed {A}. Old [A, B] and new [B, A]
					// give two empty sets, so no change event fires, though the new order is still
					// set.
					java.util.HashSet<String> addedSymbols = new java.util.HashSet<String>(symbolList);
					addedSymbols.removeAll(oldList);
					addedSymbols.remove(null);
					addedSymbols.remove("");
					java.util.HashSet<String> removedSymbols = new java.util.HashSet<String>(oldList);
					removedSymbols.removeAll(symbolList);
					removedSymbols.remove(null);
					removedSymbols.remove("");
					getModel().resetSymbolsNow(symbolList);
					boolean symbolsChanged = (addedSymbols.size() > 0) || (removedSymbols.size() > 0);
					if ((addedSymbols.size() > 0) && (isLogging) && (logView != null)) {
						ArrayList<String> addedList = new ArrayList<String>();
						// Walks symbolList so that added symbols are logged in table order.
						// Removing each one from the set logs a duplicate only once.
						for (String symbol : symbolList) {
							if (addedSymbols.contains(symbol)) {
								addedList.add(symbol);
								addedSymbols.remove(symbol);
							}
						}
						logView.postLogEvent(addedList);
					}
					if (symbolsChanged) {
						getModel().fireTableDataChanged();
					}
					
				}
			});
		}
		private void setRankedSymbolsInTableLater() {
			if (shutdown.get()) { return; }
			println(2, "set ranked symbols in table");
			List<SymbolData> sdList = taskFilterState.getTableSymbolDataList();
			// The array is built before invokeLater, so the event thread works on fixed contents.
			final SymbolData[] sdArray = sdList.toArray(new SymbolData[sdList.size()]);
			if (taskRunTimestamp - lastSetSymbolsTime < 500) {
				println("set symbols in table elapsed time:" + (taskRunTimestamp - lastSetSymbolsTime));
			}
			lastSetSymbolsTime = taskRunTimestamp;
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (shutdown.get()) { return; }
					setSortedSymbolData(sdArray);
				}
			});
		}
		/**
		 * Returns a new list in input order. Null entries and entries with no subscribed string
		 * are skipped, and null or empty input gives an empty list.
		 */
		private List<String> getSubscribedSymbolStringList(List<SymbolData> sdList) {
			if ((sdList == null) || (sdList.size() == 0)) {
				return new ArrayList<String>(0);
			}
			else {
				List<String> symbolList = new ArrayList<String>(sdList.size());
				for (SymbolData sd : sdList) {
					String sdStr = (sd == null) ? null : sd.getSubscribedSymbolString();
					if (sdStr != null) {
						symbolList.add(sdStr);
					}
				}
				return symbolList;
			}
		}
	}
	/**
	 * Holds three lists owned by this state. Each setter clears its list and copies in the entries
	 * it is given, so outside lists are never kept. Passing a list's own getter result to its
	 * setter would leave that list empty.
	 */
	private class LocalFilterState {
		private final List<SymbolData> masterSymbolDataList = new ArrayList<SymbolData>(); 
		private final List<SymbolData> filteredSymbolDataList = new ArrayList<SymbolData>(); 
		private final List<SymbolData> rankedSymbolDataList = new ArrayList<SymbolData>();

		public LocalFilterState() {
		}
		/**
		 * The copy has its own lists but shares the SymbolData objects, so a task can rebuild its
		 * lists without touching the committed state.
		 */
		public LocalFilterState getCopy() {
			LocalFilterState copy = new LocalFilterState();
			copy.setMasterSymbolDataList(masterSymbolDataList);
			copy.setFilteredSymbolDataList(filteredSymbolDataList);
			copy.setRankedSymbolDataList(rankedSymbolDataList);
			return copy;
		}
		public List<SymbolData> getMasterSymbolDataList() {
			return masterSymbolDataList;
		}
		public void setMasterSymbolDataList(List<SymbolData> inMasterSymbolDataList) {
			masterSymbolDataList.clear();
			if ((inMasterSymbolDataList != null) && (inMasterSymbolDataList.size() > 0)) {
				masterSymbolDataList.addAll(inMasterSymbolDataList);
			}
		}
		public List<SymbolData> getFilteredSymbolDataList() {
			return filteredSymbolDataList;
		}
		public void setFilteredSymbolDataList(List<SymbolData> inFilteredSymbolDataList) {
			filteredSymbolDataList.clear();
			if ((inFilteredSymbolDataList != null) && (inFilteredSymbolDataList.size() > 0)) {
				filteredSymbolDataList.addAll(inFilteredSymbolDataList);
			}
		}
		public List<SymbolData> getRankedSymbolDataList() {
			return rankedSymbolDataList;
		}
		public void setRankedSymbolDataList(List<SymbolData> inRankedSymbolDataList) {
			rankedSymbolDataList.clear();
			if ((inRankedSymbolDataList != null) && (inRankedSymbolDataList.size() > 0)) {
				rankedSymbolDataList.addAll(inRankedSymbolDataList);
			}
		}
		/**
		 * The table always shows the ranked list, which equals the filtered list when ranking is
		 * off.
		 */
		public List<SymbolData> getTableSymbolDataList() {
			return getRankedSymbolDataList();
		}
	}
	private class RankingCollectionEditListener extends com.rentazo.event.EREventListener {
		public RankingCollectionEditListener(Object target) {
			super(target);
		}
		public void doEvent(java.util.EventObject e) {
			doEvent((RankingCollectionEditEvent)e);
		}
		/**
		 * Reacts only when the edited collection has the same UID as the collection the engine
		 * already uses. The edit is then queued with ranking turned on.
		 */
		public void doEvent(RankingCollectionEditEvent e) {
			if (shutdown.get()) { return; }
			RankingCollection prevCollection = localRankingEngine.getRankingCollection();
			RankingCollection eventCollection = e.getRankingCollection();
			if ((prevCollection != null) && (eventCollection != null) && (prevCollection.getUID() == eventCollection.getUID())) {
				setRankingCollection(eventCollection, true);
			}
		}
	}
	/**
	 * Queued like the other changes, so the engine's collection is swapped on the executor thread
	 * between tasks.
	 */
	public void setRankingCollection(RankingCollection collection, boolean enableRanking) {
		if (shutdown.get()) { return; }
		LocalFilterTask task = new LocalFilterTask(LocalFilterTask.RANKING_RULE_CHANGED);
		task.setRankingCollection(collection, enableRanking);
		submitTask(task);
	}
	public RankingCollection getRankingCollection() {
		if (shutdown.get()) { return null; }
		if (localRankingEngine != null) {
			return localRankingEngine.getRankingCollection();
		}
		else {
			return null;
		}
	}
	public boolean isRankingEnabled() {
		if (shutdown.get()) { return false; }
		return ((localRankingEngine != null) && (localRankingEngine.shouldDoRanking()));
	}
	private void println(int dlevel, String text) {
		// Output needs both debug logging and a dev level of at least dlevel. The title falls back
		// from debugTitle to the filter name, then to "unknown".
		if ((log.isDebugEnabled()) && (com.rentazo.util.StringOut.getDevLevel() >= dlevel)) {
			String title = debugTitle;
			if ((title == null) || (title.length() == 0)) {
				title = getFilterName();
			}
			if (title == null) {
				title = "unknown";
			}
			log.debug("Local Filter [" + hashCode() + ", " + title + "] - " + text);
		}
	}
	private void println(String text) {
		if (log.isDebugEnabled()) {
			log.debug("Local Filter [" + hashCode() + "] - " + text);
		}
	}
	public void doRefreshLater() {
		// Waits one second on a new thread and then flags the timer. The next tick then queues a
		// full filter pass. An interrupt only shortens the wait.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
				}
				catch (InterruptedException e) {}
				rfTimer.forceRefresh();
			}
		}).start();
	}
	/**
	 * Builds the list of ranking columns from the collection's items, skipping items with no
	 * field.
	 */
	public void updateRankingColumnHeaders() {
		List<FieldID> fieldList = null;
		boolean rankingOn = localRankingEngine.shouldDoRanking();
		if (rankingOn) {
			RankingCollection rankingCollection = localRankingEngine.getRankingCollection();
			if (rankingCollection != null) {
				fieldList = new ArrayList<FieldID>();
				List<RankingItem> items = rankingCollection.getRankingList();
				for (RankingItem item : items) {
					FieldID field = item.getFieldID();
					if (field != null) {
						fieldList.add(field);
					}
				}
			}
		}
		// An empty field list counts as no ranking columns, so the table goes back to normal sort
		// headers.
		if ((fieldList != null) && (fieldList.size() == 0)) {
			fieldList = null;
		}
		if (rankingOn && (fieldList != null)) {
			getColumnModel().setHeaderSortIconVisible(false);
			getColumnModel().setRankingColumns(fieldList);
		}
		else {
			getColumnModel().setRankingColumns(null);
			int columnIndex = getColumnModel().getSortColumnIndex();
			if (columnIndex >= 0) {
				// The sort icon is shown again only when a sort column is chosen.
				getColumnModel().setHeaderSortIconVisible(true);
			}
		}
	}
	/**
	 * A Swing timer ticks every 200 ms on the event thread and queues at most one task per tick.
	 * It chooses a full filter pass over a ranking-only pass.
	 */
	private class RankingAndFilterTimer implements ActionListener {
		/**
		 * These are tolerances subtracted from each delay, so a tick that lands just before the
		 * delay ends still counts. Example: with a filter delay of 1000, last at 0 and now at 960,
		 * 960 >= 950 triggers filtering.
		 */
		final long MILLIS_BEFORE_FILTERING = 50;
		final long MILLIS_BEFORE_RANKING = 20;
		AtomicLong lastRankingTime = new AtomicLong(0);
		AtomicLong lastFilteringTime = new AtomicLong(0);
		AtomicBoolean forceRefreshNow = new AtomicBoolean(false);
		/**
		 * Counts filter passes since the last forced refresh, or since the start.
		 * shouldDoFiltering uses it to allow one early second pass.
		 */
		AtomicLong filterRunCount = new AtomicLong(0);
		Timer timer;
		java.util.concurrent.atomic.AtomicBoolean disposed = new java.util.concurrent.atomic.AtomicBoolean(false);
		public RankingAndFilterTimer() {
			timer = new Timer(200, this);
			// Coalescing folds ticks that queue up during a busy event thread into one call.
			timer.setCoalesce(true);
			timer.setRepeats(true);
			timer.start();
		}
		public void dispose() {
			if (disposed.compareAndSet(false, true)) {
				timer.stop();
			}
		}
		public void forceRefresh() {
			// Resetting the count to 0 means the forced pass makes it 1, which lets the next pass
			// come early.
			filterRunCount.set(0);
			forceRefreshNow.set(true);
		}

		public void setLastRankingTime(long lastRankingTime) {
			long prev = this.lastRankingTime.get();
			// This compare-and-set loop only moves the time forward. Example: with a stored 1000,
			// a call with 900 leaves it unchanged, and a retry happens only if another thread
			// changed the value between the read and the set.
			while ((lastRankingTime > prev) && !this.lastRankingTime.compareAndSet(prev, lastRankingTime)) {
				prev = this.lastRankingTime.get();
			}
		}
		public void setLastFilteringTime(long lastFilteringTime) {
			long prev = this.lastFilteringTime.get();
			while ((lastFilteringTime > prev) && !this.lastFilteringTime.compareAndSet(prev, lastFilteringTime)) {
				prev = this.lastFilteringTime.get();
			}
		}
		private boolean shouldDoFiltering(long now) {
			if ((localFilterEngine != null) && (localFilterEngine.isFiltering())) {
				long delay = localFilterEngine.getFilterDelayMillis();
				long last = lastFilteringTime.get();
				// A delay of zero or less never triggers timed filtering. Only forced refreshes
				// and task-driven passes run then.
				if (delay > 0) {
					if (now - last >= delay - MILLIS_BEFORE_FILTERING) {
						return true;
					}
					else {
						// after a forced refresh, run the second pass early when the delay is long
						long count = filterRunCount.get();
						// Example: with a delay of 5000 and a count of 1, a pass runs once 950 ms
						// have passed instead of 4950. That pass raises the count to 2, so later
						// passes wait the full delay.
						if ((count == 1) && (delay > 2000) && (now - last >= 1000 - MILLIS_BEFORE_FILTERING)) {
							return true;
						}
					}
				}
			}
			return false;
		}
		private boolean shouldDoRanking(long now) {
			if ((localRankingEngine != null) && (localRankingEngine.shouldDoRanking())) {
				// The collection's period is in seconds. Example: 5 gives 5000, so ranking runs
				// once 4980 ms have passed since the last ranking.
				long delay = localRankingEngine.getRankingCollection().getSeconds() * 1000;
				long last = lastRankingTime.get();
				if ((delay > 0) && (now - last >= delay - MILLIS_BEFORE_RANKING)) {
					return true;
				}
			}
			return false;
		}
		public void actionPerformed(ActionEvent e) {
			if (disposed.get()) { return; }
			long now = System.currentTimeMillis();
			boolean refreshNow = forceRefreshNow.getAndSet(false);
			if (refreshNow || shouldDoFiltering(now)) {
				// A filter pass also re-ranks, so both times are reset to keep a ranking-only pass
				// from following right away.
				setLastFilteringTime(now);
				setLastRankingTime(now);
				filterRunCount.incrementAndGet();
				submitTask(new LocalFilterTask(LocalFilterTask.FILTER_TIMER_FIRED));
			}
			else {
				// Ranking-only passes run only while the table is on screen. Filter passes run
				// regardless.
				if (LocalFilterTable.this.isShowing()) {
					if (shouldDoRanking(now)) {
						setLastRankingTime(now);
						submitTask(new LocalFilterTask(LocalFilterTask.RANKING_TIMER_FIRED));
					}
				}
			}
		}
	}
}
