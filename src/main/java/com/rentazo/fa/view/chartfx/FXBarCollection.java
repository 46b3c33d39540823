/*
 * Keeps the bars of every charted symbol in observable lists and merges their times into one
 * sorted set of instants that serves as a shared time index. Bars come in through
 * addNewBarCollection or addBarsToExistingCollection, and each BarCollection gets its own last-bar
 * listener that appends or replaces the newest bar as it changes. The BarDataChangeListener
 * mirrors every list add and remove into the time set, while updateBounds widens the earliest and
 * latest bar times. Registered studies are filled from the existing lists and then listen to them.
 * clearSymbols resets everything for reuse, and dispose tears down the collections and studies.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.data.LastBarChangeListener;
import com.rentazo.fa.data.MinSinceOpenAD;
import com.rentazo.fa.data.RsiDate;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.HistoryCollection;
import com.rentazo.fa.data.chart.NHistoryListener;
import com.rentazo.fa.data.chart.historycollection.HistoryCollectionFactory;
import com.rentazo.fa.data.chart.historycollection.NHistoryRequest;
import com.rentazo.fa.view.chartfx.comparator.BarDataDateComparator;
import com.rentazo.fa.view.chartfx.studies.FXStudy;
import com.rentazo.util.StringOut;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableSet;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.util.Pair;

public class FXBarCollection {

	/**
	 * Turned on by the JVM system property fx.chart.dev.mode; when set, extra trace lines are
	 * printed.
	 */
	private static final Boolean DEBUG = Boolean.getBoolean("fx.chart.dev.mode");

	/**
	 * Starts at the sentinels MAX and MIN, so the first bar seen replaces both; a lower bound
	 * still equal to MAX means no bars are loaded.
	 */
	private SimpleObjectProperty<Instant> lowerBoundProperty = new SimpleObjectProperty<>(Instant.MAX);
	private SimpleObjectProperty<Instant> upperBoundProperty = new SimpleObjectProperty<>(Instant.MIN);

	/**
	 * Keyed by ChartUtils.getSymbolString; holds the unsorted backing list for each symbol, the
	 * list that gets mutated.
	 */
	private HashMap<String, ObservableList<BarData>> symbolMap = new HashMap<>();
	/**
	 * Sorted views over the lists in symbolMap; they follow every change to the backing list and
	 * are the lists handed out by getBarDataList.
	 */
	private HashMap<String, SortedList<BarData>> sortedSymbolMap = new HashMap<>();
	private HashMap<String, BarCollection> barCollectionMap = new HashMap<>();
	private HashMap<String, LastBarChangeListener> lastBarChangeListeners = new HashMap<>();
	private HashMap<String, BarData> lastBarCache = new HashMap<>();
	private List<SymbolData> symbolDataList = new ArrayList<>();
	/**
	 * One entry per distinct bar time across all symbols, so two symbols with a bar at the same
	 * instant share a single entry.
	 */
	private ConcurrentSkipListSet<Instant> dateTimeList = new ConcurrentSkipListSet<>();

	private BarDataChangeListener barChangeListener = new BarDataChangeListener();
	private List<FXStudy> studyListeners = new CopyOnWriteArrayList<>();

	public Set<String> getBarDataListKeys() {
		return symbolMap.keySet();
	}

	@SuppressWarnings("unused")
	private void checkForDuplicateBars(String symbol) {
		SortedList<BarData> barList = sortedSymbolMap.get(symbol);
		for ( BarData barData : barList ) {
			for ( BarData barData2 : barList ) {
				if ( barData.hashCode() != barData2.hashCode() ) {
					if ( barData.getTime().equals(barData2.getTime()) ) {
						System.out.println("!!!!! Duplicate !!!!!");
						System.out.println("b1: " + barData.toString() + " " + barData.getTime());
						System.out.println("b2: " + barData2.toString() + " " + barData2.getTime());
					}
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private boolean checkIfBarExists(String symbol, BarData barDataToCheck) {
		SortedList<BarData> barList = sortedSymbolMap.get(symbol);
		for ( BarData barData : barList ) {
			if ( barData.hashCode() != barDataToCheck.hashCode() ) {
				if ( barData.getTime().equals(barDataToCheck.getTime()) ) {
					System.out.println("!!!!! Duplicate !!!!!");
					System.out.println("b1: " + barData.toString() + " " + barData.getTime());
					System.out.println("b2: " + barDataToCheck.toString() + " " + barDataToCheck.getTime());
					return true;
				}
			}
		}
		return false;
	}

	public ObservableList<BarData> getBarDataList(String symbol) {
		return sortedSymbolMap.get(symbol);
	}

	public List<SymbolData> getSymbolDataList() {
		return symbolDataList;
	}

	public List<Instant> getMarketOpenTimes() {
		List<Instant> marketStarts = new ArrayList<>();
		for ( SymbolData symbolData : symbolDataList ) {
			long startOfMarket = symbolData.getStartOfMarketGMT();
			Instant marketStart = Instant.ofEpochMilli(startOfMarket);
			marketStarts.add(marketStart);
		}
		return marketStarts;
	}

	/**
	 * Counts the entries before the match in ascending order; if the instant is not in the set,
	 * the loop runs off the end and returns the set size.
	 */
	public int indexOfInstant(Instant instant) {
		Iterator<Instant> iter = dateTimeList.iterator();

		int index = 0;
		while ( iter.hasNext() ) {
			Instant value = iter.next();
			if ( value.equals(instant) ) {
				break;
			}
			index++;
		}

		return index;
	}
	
	/**
	 * Copies the whole set into an array on each call, so it costs time linear in the set size;
	 * returns null for a negative or too-large index.
	 */
	public Instant getInstantAtIndex(int index){
		Instant value = null;
		if(index >= 0 && index < dateTimeList.size()){
			value = dateTimeList.toArray(new Instant[0])[index];
		}
		return value;
	}

	/**
	 * Returns the live concurrent set, which keeps changing as bars arrive; getDateTimeList
	 * returns a snapshot copy instead.
	 */
	public NavigableSet<Instant> getDateTimeSet() {
		return dateTimeList;
	}

	public List<Instant> getDateTimeList() {
		return new ArrayList<Instant>(dateTimeList);
	}

	/**
	 * Returns Instant.MIN when no collections are registered; otherwise the result is taken from
	 * whichever collection the map yields last.
	 */
	public Instant getMarketClose() {
		Instant marketClose = Instant.MIN;

		for ( BarCollection bc : barCollectionMap.values() ) {
			SymbolData symbolData = bc.getSymbolData();
			long millis = MinSinceOpenAD.getEndMarketMillis(symbolData);
			Instant symMktClose = Instant.ofEpochMilli(millis);
			// A close that has already passed is moved to the next day; for example, a close at
			// 21:00 checked at 22:00 gives 21:00 on the following day.
			if ( symMktClose.isBefore(Instant.now()) ) {
				// add another day
				marketClose = symMktClose.plus(1, ChronoUnit.DAYS);
			} else {
				marketClose = symMktClose;
			}
		}

		return marketClose;
	}

	public void clearSymbols() {
		if ( DEBUG )
			StringOut.println("Clear md bar collection");
		symbolDataList.clear();
		lowerBoundProperty.set(Instant.MAX);
		upperBoundProperty.set(Instant.MIN);

		studyListeners.stream().forEach(l -> l.clear());
		// The bar listener is detached before the lists are cleared, so the clears do not reach
		// it; the time set is emptied directly below instead.
		symbolMap.values().stream().forEach(s -> s.removeListener(barChangeListener));
		symbolMap.values().stream().forEach(s -> s.clear());
		symbolMap.clear();
		System.out.println("DTL before: " + dateTimeList.size());
		dateTimeList.clear();
		System.out.println("DTL after: " + dateTimeList.size());

		for ( BarCollection barCollection : barCollectionMap.values() ) {
			String symbolKey = ChartUtils.getSymbolString(barCollection.getSymbolData());
			LastBarChangeListener lastBarListener = lastBarChangeListeners.get(symbolKey);
			// Each collection's last-bar listener is looked up by the same symbol key it was
			// stored under, and removed before cleanup.
			barCollection.removeLastBarChangedListener(lastBarListener);
			barCollection.cleanup();
		}

		barCollectionMap.clear();
		lastBarCache.clear();
	}

	public void dispose() {
		barCollectionMap.values().stream().forEach(b -> b.cleanup());
		barCollectionMap.clear();
		lastBarChangeListeners.clear();
		symbolDataList.clear();
		symbolMap.values().stream().forEach(s -> s.removeListener(barChangeListener));
		symbolMap.clear();

		for ( BarCollection barCollection : barCollectionMap.values() ) {
			String symbolKey = ChartUtils.getSymbolString(barCollection.getSymbolData());
			LastBarChangeListener lastBarListener = lastBarChangeListeners.get(symbolKey);
			barCollection.removeLastBarChangedListener(lastBarListener);
		}

		for ( FXStudy listener : studyListeners ) {
			listener.dispose();
		}

		lowerBoundProperty.unbind();
		upperBoundProperty.unbind();
		studyListeners.clear();
	}

	public void addBarsToExistingCollection(BarCollection barCollection) {
		final String symbolKey = ChartUtils.getSymbolString(barCollection.getSymbolData());
		BarCollection barColl = barCollectionMap.get(symbolKey);
		if ( barColl != null ) {
			barCollection.getHistoryRequestOptions().getBarSize();

			addBars(barCollection.getList());
		} else {
			StringOut.println("Warning: Can't add more bars to " + barCollection.getSymbol() + " because an existing collection doesn't exist");
		}
	}

	/**
	 * Registration happens only for a non-null key that is not yet in the map; in every other case
	 * the bars are still added and a warning is printed.
	 */
	public void addNewBarCollection(BarCollection barCollection) {
		String symbolKey = ChartUtils.getSymbolString(barCollection.getSymbolData());
		if ( symbolKey != null && barCollectionMap.get(symbolKey) == null ) {
			symbolDataList.add(barCollection.getSymbolData());
			barCollectionMap.put(symbolKey, barCollection);
			FXLastBarChangeListener lastBarChangeListener = new FXLastBarChangeListener();
			lastBarChangeListeners.put(symbolKey, lastBarChangeListener);
			barCollection.addLastBarChangedListener(lastBarChangeListener);

			addBars(barCollection.getList());
		} else {
			addBars(barCollection.getList());
			if ( symbolKey != null ) {
				StringOut.println("Warning: FX bar collection already has a list for " + symbolKey);
			} else {
				StringOut.println("Warning: null symbol key returned for " + barCollection.getSymbol());
			}
		}
	}

	/**
	 * The symbol key is read from the first bar, so the list must be non-empty, and all bars in it
	 * are filed under that one symbol.
	 */
	private void addBars(List<BarData> bars) {
		final String symbolKey = ChartUtils.getSymbolString(bars.get(0));
		ObservableList<BarData> symbolBars = symbolMap.get(symbolKey);
		if ( symbolBars == null ) {
			// first bars for this symbol: create the backing list and a date-sorted view of it
			symbolBars = FXCollections.observableArrayList();
			SortedList<BarData> sortedSymbolBars = new SortedList<>(symbolBars, new BarDataDateComparator());
			symbolMap.put(symbolKey, symbolBars);
			sortedSymbolMap.put(symbolKey, sortedSymbolBars);
			symbolBars.addListener(barChangeListener);
			for ( FXStudy listener : studyListeners ) {
				// Studies added earlier are attached to new symbol lists here; every registered
				// study must also be a MarketDataStudyListener for this cast.
				symbolBars.addListener((MarketDataStudyListener) listener);
			}
		}

		// This single addAll fires one change, through which the bar listener adds the new times
		// to the time set.
		symbolBars.addAll(bars);
		updateBounds(bars);
	}

	/**
	 * Only widens the bounds; for example, bounds at MAX and MIN with bars at 9:30 and 9:35 become
	 * 9:30 and 9:35.
	 */
	private void updateBounds(List<BarData> bars) {
		// update upper and lower bounds
		Instant lowerBoundTemp = lowerBoundProperty.get();
		Instant upperBoundTemp = upperBoundProperty.get();
		for ( BarData bar : bars ) {
			Instant barTime = bar.getTime().toInstant();
			if ( barTime.isBefore(lowerBoundTemp) ) {
				lowerBoundTemp = barTime;
			}
			if ( barTime.isAfter(upperBoundTemp) ) {
				upperBoundTemp = barTime;
			}
		}
		lowerBoundProperty.set(lowerBoundTemp);
		upperBoundProperty.set(upperBoundTemp);
	}

	public Instant getUpperBound() {
		return upperBoundProperty.get();
	}

	public Instant getLowerBound() {
		return lowerBoundProperty.get();
	}

	public SimpleObjectProperty<Instant> upperBoundProperty() {
		return upperBoundProperty;
	}

	public SimpleObjectProperty<Instant> lowerBoundProperty() {
		return lowerBoundProperty;
	}

	/**
	 * floor gives the greatest bar time at or before the instant, or null if the instant is
	 * earlier than every bar.
	 */
	public Instant findClosestBarTime(Instant instant) {
		if ( instant != null ) {
			return dateTimeList.floor(instant);
		}
		return null;
	}

	/**
	 * Keeps the newest bar per symbol in lastBarCache so that updates to a still-open bar can find
	 * and replace it in the backing list.
	 */
	class FXLastBarChangeListener implements LastBarChangeListener {
		@Override
		public void lastBarChanged(final BarCollection barColl, final boolean isNewBar) {
			BarData lastFilledBar = barColl.getLastFilledBar();
			final String symbolKey = ChartUtils.getSymbolString(barColl.getSymbolData());

			if ( isNewBar ) {
				lastBarCache.put(symbolKey, lastFilledBar);
				addBars(Arrays.asList(lastFilledBar));
			} else {
				BarData lastBar = lastBarCache.get(symbolKey);
				if ( lastBar == null ) {
					lastBar = barColl.getLastFilledBar();
				}
				ObservableList<BarData> bars = symbolMap.get(symbolKey);
				// indexOf matches with equals on the unsorted backing list; a replacement via set
				// fires a remove and add, which keeps the time set in step.
				int index = bars.indexOf(lastBar);
				if ( index >= 0 ) {
					bars.set(index, lastFilledBar);
				} else {
					addBars(Arrays.asList(lastFilledBar));
				}
				lastBarCache.put(symbolKey, lastFilledBar);
			}
		}
	}

	/**
	 * The study is first filled with each symbol's current bars and only then listens to that
	 * list, so it sees existing bars before later changes; the listener must also be an FXStudy.
	 */
	public void addListChangeListener(MarketDataStudyListener listener) {
		if ( DEBUG )
			StringOut.println("added market data study listener");
		studyListeners.add((FXStudy) listener);

		for ( String key : symbolMap.keySet() ) {
			ObservableList<BarData> barDataList = symbolMap.get(key);
			listener.populateFromSource(key, barDataList);
			barDataList.addListener(listener);
		}
	}

	public void removeListChangeListener(MarketDataStudyListener listener) {
		if ( DEBUG )
			StringOut.println("removed market data study listener");
		for ( ObservableList<BarData> symbol : symbolMap.values() ) {
			symbol.removeListener(listener);
		}

		studyListeners.remove(listener);
		((FXStudy) listener).clear();
	}

	public void requestMoreBars(final FXChartSettings settings, final NHistoryListener listener, final int barsToLoad) {
		ChronoUnit chronoUnit = settings.timeIntervalProperty().get().getKey();
		Integer barSize = settings.timeIntervalProperty().get().getValue();
		// A lower bound of MAX means nothing is loaded yet, so there is no point to request
		// history before.
		if ( getLowerBound() != Instant.MAX ) {

			try {
				// Steps back one unit of the chart's time unit, not barSize units; for example, a
				// lower bound of 10:00 with MINUTES gives a start of 09:59.
				Instant bound = getLowerBound().minus(1, chronoUnit);
				RsiDate dataStartsHere = new RsiDate(bound.toEpochMilli());
				NHistoryRequest.Builder builder = new NHistoryRequest.Builder(chronoUnit, barSize);
				NHistoryRequest request = builder.tradeBidAskTickType(1).numOfBars(barsToLoad).startTime(dataStartsHere).build();
				List<SymbolData> symbols = getSymbolDataList();
				// Issues one request per registered symbol, all using the same request and the
				// same history listener.
				for ( SymbolData symbol : symbols ) {
					HistoryCollection factory = HistoryCollectionFactory.getInstance();
					factory.setUserData(UserData.getMasterUser());
					factory.requestHistory(symbol.getSymbologyInfo(), request, listener);
				}

			} catch ( ArithmeticException ae ) {
				// toEpochMilli throws ArithmeticException when the instant does not fit in a long
				// count of milliseconds; the error is logged and no requests are sent.
				StringOut.printException(ae);
			}
		}

	}

	/**
	 * Shared by every symbol list, so adds and removes from any symbol update the one merged time
	 * set.
	 */
	class BarDataChangeListener implements ListChangeListener<BarData> {

		@Override
		public void onChanged(ListChangeListener.Change<? extends BarData> c) {
			while ( c.next() ) {
				List<? extends BarData> removed = c.getRemoved();
				for ( BarData bar : removed ) {
					Instant toRemove = bar.getTime().toInstant();
					dateTimeList.remove(toRemove);
				}
				List<? extends BarData> added = c.getAddedSubList();
				for ( BarData bar : added ) {
					Instant toAdd = bar.getTime().toInstant();
					dateTimeList.add(toAdd);
				}
			}
		}

	}

}
