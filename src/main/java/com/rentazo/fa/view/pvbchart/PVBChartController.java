/*
 * Keeps the series for a chart of orders measured against benchmarks, fed by pending-order and
 * position messages and filtered by slippage type, threshold, symbol and chosen series. Each
 * message becomes a BenchmarkedOrder in one of two synchronized maps keyed by the string in field
 * 253. Its series is then added to or removed from allOrdersList on the JavaFX thread. That list
 * passes through one combined filter and then splits into a list sorted for the combo box and a
 * list narrowed to the selected series for the chart. Listeners rebuild the filter when a setting
 * changes, a two-second timeline recalculates the charted orders, and the layout settings are
 * saved to and loaded from JSON.
 */
package com.rentazo.fa.view.pvbchart;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEPendingMessage;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.pending.server.PendingDataCollection;
import com.rentazo.fa.data.oe.pending.server.PendingQuery;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.positions.PositionQuery;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.chartfx.ChartFXUtil;
import com.rentazo.fa.view.chartfx.LineStyles;
import com.rentazo.javafx.JavaFXUtil;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.scene.chart.XYChart;
import javafx.scene.chart.XYChart.Data;
import javafx.scene.chart.XYChart.Series;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.util.Duration;

/**
 * Owns all chart state; views bind to the exposed properties and lists. The message methods change
 * the maps on the calling thread but defer every list change to Platform.runLater.
 */
public class PVBChartController {

	/**
	 * Keys shared by saveLayoutJSON and loadLayoutJSON, so renaming one makes layouts saved
	 * earlier lose that setting.
	 */
	private static final String CALCULATION_JSON = "calculation";
	private static final String SHOW_CALC_LABEL_JSON = "show.calculation.label";
	private static final String REALIZED_SLIPPAGE_JSON = "realized.slippage";
	private static final String UNREALIZED_SLIPPAGE_JSON = "unrealized.slippage";
	private static final String BENCHMARK_PCLOSE_JSON = "benchmark.pclose";
	private static final String BENCHMARK_OPEN_JSON = "benchmark.open";
	private static final String BENCHMARK_ARRIVAL_JSON = "benchmark.arrival";
	private static final String BENCHMARK_VWAP_TERM_JSON = "benchmark.vwap.term";
	private static final String BENCHMARK_LAST_TERM_JSON = "benchmark.last.term";
	private static final String BENCHMARK_VWAP_JSON = "benchmark.vwap";
	private static final String BENCHMARK_LAST_JSON = "benchmark.last";
	private static final String MIN_THRESHOLD_JSON = "minimum.threshold";
	private static final String MAX_THRESHOLD_JSON = "maximum.threshold";
	private static final String THRESHOLD_ENABLED_JSON = "threshold.enabled";
	private static final String USE_THEME_FONT_JSON = "use.theme.font";
	private static final String FONT_JSON = "font";
	private static final String UNREALIZED_COLOR_JSON = "unrealized.color";
	private static final String UNREALIZED_STROKE_PATTERN_JSON = "unrealized.stroke.pattern";
	private static final String UNREALIZED_STROKE_WIDTH_JSON = "unrealized.stroke.width";
	private static final String REALIZED_COLOR_JSON = "realized.color";
	private static final String REALIZED_STROKE_PATTERN_JSON = "realized.stroke.pattern";
	private static final String REALIZED_STROKE_WIDTH_JSON = "realized.stroke.width";

	/**
	 * Boolean.getBoolean is true only when the system property pvb.debug equals "true", ignoring
	 * case. It gates the extra logging of symbol changes and of merged position queries.
	 */
	private Boolean DEBUG = Boolean.getBoolean("pvb.debug");

	/**
	 * Every order series currently held, realized and unrealized alike, changed only inside
	 * Platform.runLater. Each series carries its BenchmarkedOrder as the extra value of its first
	 * data point, which the predicates, the comparator and recalculateVisibleOrders read.
	 */
	private ObservableList<XYChart.Series<String, Number>> allOrdersList = FXCollections.observableArrayList();

	/**
	 * First stage of the chain, keeping series that pass UnifiedFilterPredicate. Listeners swap in
	 * a new predicate instance whenever a setting it reads changes, which makes this list refilter
	 * and pass the change on to the lists built on it.
	 */
	private FilteredList<XYChart.Series<String, Number>> filterByThresholdList = new FilteredList<XYChart.Series<String, Number>>( allOrdersList, new UnifiedFilterPredicate() );
	/**
	 * Filtered series ordered by order id, feeding the combo box.
	 */
	private SortedList<XYChart.Series<String, Number>> sortedFilterByOrderIdList = new SortedList<XYChart.Series<String, Number>>( filterByThresholdList,
			new OrderIdComparator() );
	/**
	 * Wraps the sorted list and is what comboBoxList returns.
	 */
	private MappedOrderIdList filteredOrdersList = new MappedOrderIdList( sortedFilterByOrderIdList );
	/**
	 * Series for the chart, built from the unsorted filtered list so it keeps allOrdersList order,
	 * then narrowed to selectedOrderIds. Its predicate is never replaced; it re-tests series as
	 * the filtered list changes.
	 */
	private FilteredList<XYChart.Series<String, Number>> displayedOrdersList = new FilteredList<XYChart.Series<String, Number>>( filterByThresholdList,
			new FilterByOrderIdPredicate() );

	/**
	 * All Calculation constants for a chooser; the chosen one starts as NOTIONAL and is saved in
	 * layouts by its ordinal.
	 */
	private ObservableList<Calculation>  allCalculations    = FXCollections.observableArrayList(Calculation.values() );
	private SimpleObjectProperty<Calculation> calculationProperty = new SimpleObjectProperty<>(Calculation.NOTIONAL);

	/**
	 * Realized orders come from position messages and unrealized orders from pending messages,
	 * each keyed by field 253. Both maps are synchronized because the message methods touch them
	 * directly rather than through Platform.runLater. The clear methods hold the map's lock while
	 * iterating.
	 */
	private ObservableMap<String, BenchmarkedOrder> realizedSlippageData = FXCollections.synchronizedObservableMap( FXCollections.observableHashMap() );
	private ObservableMap<String, BenchmarkedOrder> unrealizedSlippageData = FXCollections.synchronizedObservableMap( FXCollections.observableHashMap() );
	/**
	 * Benchmarks currently enabled. It starts with every Benchmark value; loading a layout removes
	 * disabled ones and appends re-enabled ones at the end.
	 */
	private ObservableList<Benchmark> masterBenchmarkList = FXCollections.observableArrayList(Benchmark.values());
	/**
	 * Holds series objects rather than id strings; when empty, every filtered series is charted.
	 */
	private ObservableList<XYChart.Series<String, Number>> selectedOrderIds = FXCollections.observableArrayList();
	private ObservableList<SymbolData> selectedSymbols = FXCollections.observableArrayList();
	private SimpleBooleanProperty showRealizedProperty = new SimpleBooleanProperty(true);
	private SimpleBooleanProperty showUnRealizedProperty = new SimpleBooleanProperty(true);
	/**
	 * Both bounds start at 0.0, so with the threshold enabled and these defaults every value
	 * passes, since any number is either <= 0 or >= 0.
	 */
	private SimpleDoubleProperty maxThresholdProperty = new SimpleDoubleProperty(0.0);
	private SimpleDoubleProperty minThresholdProperty = new SimpleDoubleProperty(0.0);
	/**
	 * Changes to this and to the two bounds rebuild the filter through ThresholdChangeListener.
	 */
	private SimpleBooleanProperty tresholdEnabledProperty = new SimpleBooleanProperty(false);

	private Timeline timeline;

	private SymbolsChangeListener symbolChangeListener = new SymbolsChangeListener();
	private SimpleBooleanProperty useThemeFontProperty = new SimpleBooleanProperty(true);
	/**
	 * Starts as the default font; the constructor replaces it with the theme font when that
	 * converts.
	 */
	private SimpleObjectProperty<Font> fontProperty = new SimpleObjectProperty<Font>(JavaFXUtil.awtFontToFXFont(FontList
			.getDefaultFont()));

	private SimpleBooleanProperty showCalculationLabelProperty = new SimpleBooleanProperty(true);
	private SimpleObjectProperty<Color> realizedColorProperty = new SimpleObjectProperty<Color>(Color.GRAY);
	private SimpleObjectProperty<Color> unRealizedColorProperty = new SimpleObjectProperty<Color>(Color.STEELBLUE);
	/**
	 * Kept as plain ints so saveLayoutJSON can write them directly and loadLayoutJSON can restore
	 * them from int nodes.
	 */
	private SimpleIntegerProperty realizedStrokePatternProperty = new SimpleIntegerProperty(LineStyles.SOLID.intValue());
	private SimpleIntegerProperty unRealizedStrokePatternProperty = new SimpleIntegerProperty(LineStyles.SOLID.intValue());
	private SimpleIntegerProperty realizedStrokeWidthProperty = new SimpleIntegerProperty(2);
	private SimpleIntegerProperty unRealizedStrokeWidthProperty = new SimpleIntegerProperty(2);
	
	/**
	 * Both listeners are created in the constructor with this controller and are handed to the
	 * data collections when queries are submitted.
	 */
	private PVBPositionListener positionListener;
	private PVBPendingListener pendingListener;
	private ThresholdChangeListener thresholdChangeListener = new ThresholdChangeListener();
	private SlippageChangeListener slippageChangeListener = new SlippageChangeListener();
	private SelectedOrderIdListChangeListener selectedOrderIdChangeListener = new SelectedOrderIdListChangeListener();

	/**
	 * Registers every listener before starting the timeline, so any setting changed after
	 * construction refilters the lists.
	 */
	public PVBChartController() {
		java.awt.Font aFont = FontList.getThemeFont();
		Font fxFont = JavaFXUtil.awtFontToFXFont(aFont);
		// A null conversion leaves the default font set at field initialisation.
		if (fxFont != null) {
			this.fontProperty.set(fxFont);
		}
		
		this.positionListener = new PVBPositionListener(this);
		this.pendingListener = new PVBPendingListener(this);
		
		this.selectedOrderIds.addListener(this.selectedOrderIdChangeListener);
		this.tresholdEnabledProperty.addListener(this.thresholdChangeListener);
		this.minThresholdProperty.addListener(this.thresholdChangeListener);
		this.maxThresholdProperty.addListener(this.thresholdChangeListener);
		this.showRealizedProperty.addListener(this.slippageChangeListener);
		this.showUnRealizedProperty.addListener(this.slippageChangeListener);
		this.selectedSymbols.addListener(this.symbolChangeListener);
		
		// periodically recalculate the orders currently shown
		this.timeline = new Timeline( new KeyFrame( Duration.seconds( 2 ), event -> recalculateVisibleOrders(),
				new KeyValue[] {} ) );
		// KeyFrame handlers run on the JavaFX application thread, the thread where the queued list
		// updates also run, so the recalculation loop does not overlap them. It runs until dispose
		// stops it.
		this.timeline.setCycleCount( Timeline.INDEFINITE );
		this.timeline.play();
	}

	public SimpleBooleanProperty thresholdEnabledProperty() {
		return this.tresholdEnabledProperty;
	}
	
	public SimpleObjectProperty<Color> realizedColorProperty() {
		return this.realizedColorProperty;
	}

	public SimpleObjectProperty<Color> unRealizedColorProperty() {
		return this.unRealizedColorProperty;
	}

	public SimpleIntegerProperty realizedStrokeWidthProperty() {
		return this.realizedStrokeWidthProperty;
	}

	public SimpleIntegerProperty unRealizedStrokeWidthProperty() {
		return this.unRealizedStrokeWidthProperty;
	}

	public SimpleIntegerProperty realizedStrokePatternProperty() {
		return this.realizedStrokePatternProperty;
	}

	public SimpleIntegerProperty unRealizedStrokePatternProperty() {
		return this.unRealizedStrokePatternProperty;
	}

	public SimpleBooleanProperty showCalculationLabelProperty() {
		return this.showCalculationLabelProperty;
	}

	public SimpleBooleanProperty useThemeFontProperty() {
		return this.useThemeFontProperty;
	}

	public SimpleObjectProperty<Font> fontProperty() {
		return this.fontProperty;
	}

	public SimpleBooleanProperty showRealizedProperty() {
		return this.showRealizedProperty;
	}

	public SimpleBooleanProperty showUnRealizedProperty() {
		return this.showUnRealizedProperty;
	}

	public SimpleDoubleProperty minThresholdProperty() {
		return this.minThresholdProperty;
	}

	public SimpleDoubleProperty maxThresholdProperty() {
		return this.maxThresholdProperty;
	}

	/**
	 * Callers fill this with series taken from getChartData or comboBoxList; each change reapplies
	 * the filter.
	 */
	public ObservableList<XYChart.Series<String, Number>> getSelectedOrderIds() {
		return this.selectedOrderIds;
	}

	public ObservableList<SymbolData> getSelectedSymbols() {
		return this.selectedSymbols;
	}

	/**
	 * Returns the list narrowed to the selected series; it changes only on the JavaFX thread.
	 */
	public ObservableList<XYChart.Series<String, Number>> getChartData() {
		return this.displayedOrdersList;
	}

	/**
	 * Stops the recalculation timer and disposes every held order. The list removals this triggers
	 * are queued, so the chart list empties only after they run.
	 */
	public void dispose() {
		this.timeline.stop();
		clearPending();
		clearPositions();
	}

	public SimpleObjectProperty<Calculation> calculationProperty() {
		return this.calculationProperty;
	}

	public ObservableList<Calculation> getAllCalculations() {
		return this.allCalculations;
	}

	/**
	 * Looks up or creates the order on the calling thread and adds its series later on the JavaFX
	 * thread. A repeat message for the same key returns the existing order, and the contains check
	 * keeps its series from being added twice.
	 */
	public void addPendingMessage( OEPendingMessage message ) {
		BenchmarkedOrder order = getBenchmarkSeries( message );
		Platform.runLater( () -> {
			if ( order != null && !this.allOrdersList.contains( order.getSeries() ) ) {
				this.allOrdersList.add( order.getSeries() );
			}
		} );
	}

	/**
	 * Drops the unrealized order held under the message's field 253 key and queues removal of its
	 * series; an unknown key changes nothing.
	 */
	public void removePendingMessage( OEPendingMessage message ) {
		String orderId = message.getString( 253 );
		BenchmarkedOrder benchmark = this.unrealizedSlippageData.remove( orderId );
		if ( benchmark != null ) {
			Platform.runLater( () -> {
				this.allOrdersList.remove( benchmark.getSeries() );
			} );
		}
	}

	/**
	 * Same path as addPendingMessage, but the order lands in the realized map.
	 */
	public void addPositionMessage( OEPositionMessage message ) {
		BenchmarkedOrder benchmark = getBenchmarkSeries( message );
		Platform.runLater( () -> {
			if ( benchmark != null && !this.allOrdersList.contains( benchmark.getSeries() ) ) {
				this.allOrdersList.add( benchmark.getSeries() );
			}
		} );
	}

	/**
	 * Accepts any OEMessage but looks only in the realized map, so a pending message passed here
	 * removes nothing unless its key is also held there.
	 */
	public void removePositionMessage( OEMessage message ) {
		String orderId = message.getString( 253 );
		System.out.println("Remove position message " + orderId);
		BenchmarkedOrder series = this.realizedSlippageData.remove( orderId );
		if ( series != null ) {
			Platform.runLater( () -> {
				this.allOrdersList.remove( series.getSeries() );
			} );
		}
	}

	/**
	 * Chooses the map by message type and creates and stores an order on first sight of a key. It
	 * always hands the order the latest message, so later updates for the same key refresh one
	 * shared order and series. A message of neither type gives null.
	 */
	private BenchmarkedOrder getBenchmarkSeries( OEMessage message ) {
		BenchmarkedOrder order = null;
		String orderId = message.getString( 253 );
		if ( message instanceof OEPositionMessage ) {
			order = this.realizedSlippageData.get( orderId );
			if ( order == null ) {
				order = new BenchmarkedOrder( this, message );
				this.realizedSlippageData.put( orderId, order );
			}
		} else if ( message instanceof OEPendingMessage ) {
			order = this.unrealizedSlippageData.get( orderId );
			if ( order == null ) {
				order = new BenchmarkedOrder( this, message );
				this.unrealizedSlippageData.put( orderId, order );
			}
		}
		if ( order != null ) {
			order.setOEMessage( message );
		}
		return order;
	}

	/**
	 * Queues removal of each series, disposes each order and empties the map, all while holding
	 * the map's lock. Iterating a synchronized map's values needs that lock so other threads
	 * cannot change the map mid-loop. The removals themselves run later, after the lock is
	 * released.
	 */
	public void clearPending() {
		StringOut.println("PVB: Clearing pending orders");
		synchronized ( this.unrealizedSlippageData ) {
			this.unrealizedSlippageData.values().forEach( benchmark -> {
				Platform.runLater( () -> {
					this.allOrdersList.remove( benchmark.getSeries() );
				} );
				benchmark.dispose();
			} );
			this.unrealizedSlippageData.clear();
		}
	}

	/**
	 * Same steps as clearPending, applied to the realized map.
	 */
	public void clearPositions() {
		StringOut.println("PVB: Clearing positions");
		synchronized ( this.realizedSlippageData ) {
			this.realizedSlippageData.values().forEach( benchmark -> {
				Platform.runLater( () -> {
					this.allOrdersList.remove( benchmark.getSeries() );
				} );
				benchmark.dispose();
			} );
			this.realizedSlippageData.clear();
		}
	}

	/**
	 * Sorted, filtered series mapped for the combo box.
	 */
	public ObservableList<Series<String, Number>> comboBoxList() {
		return this.filteredOrdersList;
	}

	public ObservableList<Benchmark> masterBenchmarkList() {
		return this.masterBenchmarkList;
	}

	/**
	 * Keeps masterBenchmarkList free of duplicates: hiding removes the benchmark if it is present,
	 * and showing appends it only when it is absent.
	 */
	private void setBenchmarkShown( Benchmark benchmark, boolean shown ) {
		if ( !shown ) {
			this.masterBenchmarkList.remove( benchmark );
		} else if ( !this.masterBenchmarkList.contains( benchmark ) ) {
			this.masterBenchmarkList.add( benchmark );
		}
	}

	/**
	 * Asks each charted order to recompute. An empty series, or one whose first extra value is not
	 * a BenchmarkedOrder, is skipped.
	 */
	public void recalculateVisibleOrders() {
		for ( XYChart.Series<String, Number> series : this.displayedOrdersList ) {
			if ( !series.getData().isEmpty() ) {
				Object benchmarkObj = series.getData().get( 0 ).extraValueProperty().get();
				if ( benchmarkObj instanceof BenchmarkedOrder ) {
					BenchmarkedOrder order = (BenchmarkedOrder) benchmarkObj;
					order.recalculateAll();
				}
			}
		}
	}

	
	/**
	 * Applies a saved layout. A key is applied only when it is present with the expected JSON
	 * type; otherwise the current value stays. A failure part-way is logged and keeps the settings
	 * already applied.
	 */
	public void loadLayoutJSON( JsonNode node ) {
		try {
			JsonNode calculationNode = node.get( CALCULATION_JSON );
			// The calculation is stored by ordinal. An index outside the enum's range is ignored;
			// with three constants, for example, both 3 and -1 would leave the property unchanged.
			if ( calculationNode != null && calculationNode.isInt()) {
					int index = calculationNode.asInt();
					if ( index >= 0 && index < Calculation.values().length ) {
						this.calculationProperty.set( Calculation.values()[index]);
					}
				}
		
			JsonNode showCalculationLabel = node.get( SHOW_CALC_LABEL_JSON );
			if ( showCalculationLabel != null && showCalculationLabel.isBoolean() ) {
				this.showCalculationLabelProperty.set( showCalculationLabel.asBoolean( true ) );
			}

			JsonNode realizedSlippageNode = node.get( REALIZED_SLIPPAGE_JSON );
			if ( realizedSlippageNode != null && realizedSlippageNode.isBoolean() ) {               
				this.showRealizedProperty.set( realizedSlippageNode.asBoolean( true ) );
			}

			JsonNode unrealizedSlippageNode = node.get( UNREALIZED_SLIPPAGE_JSON );
			if ( unrealizedSlippageNode != null && unrealizedSlippageNode.isBoolean() ) {               
				this.showUnRealizedProperty.set( unrealizedSlippageNode.asBoolean( true ) );
			}
			// master Benchmark list
			JsonNode benchmarkPCloseNode = node.get( BENCHMARK_PCLOSE_JSON );
			// true re-adds the benchmark at the end of the list and false removes it; a missing
			// key leaves it as it is.
			if ( benchmarkPCloseNode != null && benchmarkPCloseNode.isBoolean() ) {           
				setBenchmarkShown( Benchmark.PCLOSE, benchmarkPCloseNode.asBoolean( true ) );
			}

			JsonNode benchmarkOpenNode = node.get( BENCHMARK_OPEN_JSON );
			if ( benchmarkOpenNode != null && benchmarkOpenNode.isBoolean() ) {
				setBenchmarkShown( Benchmark.OPEN, benchmarkOpenNode.asBoolean( true ) );
			}

			JsonNode benchmarkArrivalNode = node.get( BENCHMARK_ARRIVAL_JSON );
			if ( benchmarkArrivalNode != null && benchmarkArrivalNode.isBoolean() ) {
				setBenchmarkShown( Benchmark.ARRIVAL, benchmarkArrivalNode.asBoolean( true ) );
			}

			JsonNode benchmarkVWAPTermNode = node.get( BENCHMARK_VWAP_TERM_JSON );
			if ( benchmarkVWAPTermNode != null && benchmarkVWAPTermNode.isBoolean() ) {
				setBenchmarkShown( Benchmark.VWAP_TERM, benchmarkVWAPTermNode.asBoolean( true ) );
			}

			JsonNode benchmarkLastTermNode = node.get( BENCHMARK_LAST_TERM_JSON );
			if ( benchmarkLastTermNode != null && benchmarkLastTermNode.isBoolean() ) {
				setBenchmarkShown( Benchmark.LAST_TERM, benchmarkLastTermNode.asBoolean( true ) );
			}

			JsonNode benchmarkVWAPNode = node.get( BENCHMARK_VWAP_JSON );
			if ( benchmarkVWAPNode != null && benchmarkVWAPNode.isBoolean() ) {
				setBenchmarkShown( Benchmark.VWAP, benchmarkVWAPNode.asBoolean( true ) );
			}

			JsonNode benchmarkLastNode = node.get( BENCHMARK_LAST_JSON );
			if ( benchmarkLastNode != null && benchmarkLastNode.isBoolean() ) {
				setBenchmarkShown( Benchmark.LAST, benchmarkLastNode.asBoolean( true ) );
			}

			JsonNode minThresholdNode = node.get( MIN_THRESHOLD_JSON );
			// isDouble accepts only floating-point JSON numbers. saveLayoutJSON writes the
			// thresholds from doubles, so its own output passes this check.
			if ( minThresholdNode != null && minThresholdNode.isDouble() ) {              
				this.minThresholdProperty.set( minThresholdNode.asDouble() );
			}

			JsonNode maxThresholdNode = node.get( MAX_THRESHOLD_JSON );
			if ( maxThresholdNode != null && maxThresholdNode.isDouble() ) {
				this.maxThresholdProperty.set( maxThresholdNode.asDouble() );
			}

			JsonNode thresholdEnabledNode = node.get( THRESHOLD_ENABLED_JSON );
			if ( thresholdEnabledNode != null && thresholdEnabledNode.isBoolean() ) {               
				// Setting min, max and enabled in turn can fire ThresholdChangeListener up to
				// three times during one load, each queuing a refilter.
				this.tresholdEnabledProperty.set( thresholdEnabledNode.asBoolean() );
			}
			
			JsonNode useThemeFontNode = node.get(USE_THEME_FONT_JSON);
			if (useThemeFontNode != null && useThemeFontNode.isBoolean()) {
				this.useThemeFontProperty.set(useThemeFontNode.asBoolean());
			}
			
			// The current font is passed as the fallback, and a null result keeps it.
			Font font = ChartFXUtil.loadFontFromJsonNode(node, FONT_JSON, this.fontProperty.get());
			if (font != null) {
				this.fontProperty.set(font);
			}
			
			// Applied without a presence check, with Color.BLUE passed as the fallback. This
			// differs from the STEELBLUE the property starts with.
			Color unrealizedColor = ChartFXUtil.loadColorFromJSON(node, UNREALIZED_COLOR_JSON, Color.BLUE);
			this.unRealizedColorProperty.set(unrealizedColor);
					
			JsonNode unrealizedStrokePatternNode = node.get(UNREALIZED_STROKE_PATTERN_JSON);
			// Pattern and width are taken only from int nodes, and the pattern value is stored as
			// read.
			if (unrealizedStrokePatternNode != null && unrealizedStrokePatternNode.isInt()) {
				int unrealizedStrokePattern = unrealizedStrokePatternNode.asInt(LineStyles.SOLID.intValue());
				this.unRealizedStrokePatternProperty.set(unrealizedStrokePattern);
			}
			
			JsonNode unrealizedStrokeWidthNode = node.get(UNREALIZED_STROKE_WIDTH_JSON);
			if (unrealizedStrokeWidthNode != null && unrealizedStrokeWidthNode.isInt()) {
				int unrealizedStrokeWidth = unrealizedStrokeWidthNode.asInt(2);
				this.unRealizedStrokeWidthProperty.set(unrealizedStrokeWidth);
			}
			
			// The fallback GRAY matches the property's initial value.
			Color realizedColor = ChartFXUtil.loadColorFromJSON(node, REALIZED_COLOR_JSON, Color.GRAY);
			this.realizedColorProperty.set(realizedColor);

			JsonNode realizedStrokePatternNode = node.get(REALIZED_STROKE_PATTERN_JSON);
			if (realizedStrokePatternNode != null && realizedStrokePatternNode.isInt()) {
				int realizedStrokePattern = realizedStrokePatternNode.asInt(LineStyles.SOLID.intValue());
				this.realizedStrokePatternProperty.set(realizedStrokePattern);
			}
			
			JsonNode realizedStrokeWidthNode = node.get(REALIZED_STROKE_WIDTH_JSON);
			if (realizedStrokeWidthNode != null && realizedStrokeWidthNode.isInt()) {
				int realizedStrokeWidth = realizedStrokeWidthNode.asInt(2);
				this.realizedStrokeWidthProperty.set(realizedStrokeWidth);
			}
			
		} catch ( Exception e ) {
			StringOut.printException( e );
		}
	}

	/**
	 * Writes each setting as a field of the JSON object the generator is currently inside, so the
	 * caller must have started that object. A write failure is logged and skips the remaining
	 * fields. Each benchmark is stored as one boolean from its membership in masterBenchmarkList,
	 * and colors are stored as web strings.
	 */
	public void saveLayoutJSON( JsonGenerator generator ) {
		try {
			// Saving the ordinal ties the stored number to the declaration order of Calculation.
			generator.writeNumberField(CALCULATION_JSON, this.calculationProperty.get().ordinal());
			generator.writeBooleanField(SHOW_CALC_LABEL_JSON, this.showCalculationLabelProperty.get());
			generator.writeBooleanField( REALIZED_SLIPPAGE_JSON, this.showRealizedProperty.get() );
			generator.writeBooleanField( UNREALIZED_SLIPPAGE_JSON, this.showUnRealizedProperty.get() );
			generator.writeBooleanField( BENCHMARK_PCLOSE_JSON, masterBenchmarkList().contains( Benchmark.PCLOSE ) );
			generator.writeBooleanField( BENCHMARK_OPEN_JSON, masterBenchmarkList().contains( Benchmark.OPEN ) );
			generator.writeBooleanField( BENCHMARK_ARRIVAL_JSON, masterBenchmarkList().contains( Benchmark.ARRIVAL ) );
			generator.writeBooleanField( BENCHMARK_VWAP_TERM_JSON, masterBenchmarkList().contains( Benchmark.VWAP_TERM ) );
			generator.writeBooleanField( BENCHMARK_LAST_TERM_JSON, masterBenchmarkList().contains( Benchmark.LAST_TERM ) );
			generator.writeBooleanField( BENCHMARK_VWAP_JSON, masterBenchmarkList().contains( Benchmark.VWAP ) );
			generator.writeBooleanField( BENCHMARK_LAST_JSON, masterBenchmarkList().contains( Benchmark.LAST ) );
			generator.writeNumberField( MIN_THRESHOLD_JSON, this.minThresholdProperty.doubleValue() );
			generator.writeNumberField( MAX_THRESHOLD_JSON, this.maxThresholdProperty.doubleValue() );
			generator.writeBooleanField( THRESHOLD_ENABLED_JSON, this.tresholdEnabledProperty.get() );
			generator.writeBooleanField(USE_THEME_FONT_JSON, this.useThemeFontProperty.get());
			ChartFXUtil.saveFontToJsonNode(generator, FONT_JSON,this.fontProperty.get() );
			generator.writeStringField(REALIZED_COLOR_JSON, JavaFXUtil.colorToWeb(this.realizedColorProperty.get()));
			generator.writeNumberField(REALIZED_STROKE_PATTERN_JSON, this.realizedStrokePatternProperty.get());
			generator.writeNumberField(REALIZED_STROKE_WIDTH_JSON, this.realizedStrokeWidthProperty.get());
			generator.writeStringField(UNREALIZED_COLOR_JSON, JavaFXUtil.colorToWeb(this.unRealizedColorProperty.get()));
			generator.writeNumberField(UNREALIZED_STROKE_PATTERN_JSON, this.unRealizedStrokePatternProperty.get());
			generator.writeNumberField(UNREALIZED_STROKE_WIDTH_JSON, this.unRealizedStrokeWidthProperty.get());
		} catch ( Exception e ) {
			StringOut.printException( e );
		}
	}
	
	public PVBPositionListener getPositionListener() {
		return this.positionListener;
	}
	
	public PVBPendingListener getPendingListener() {
		return this.pendingListener;
	}
	
	
	
	/**
	 * Replaces the realized data. It first detaches the position listener and clears the held
	 * positions, then submits. An empty list only clears, a single message is queried directly,
	 * and several messages are merged into one filter message.
	 */
	public void submitPositionQuery(List<OEPositionMessage> messages) {
		
        PositionDataCollection.getInstance().removeListeners( Arrays.asList( new PositionDataListener[] { this.positionListener } ) );
		clearPositions();

		if ( !messages.isEmpty() ) {
			if ( messages.size() == 1 ) {
				OEPositionMessage posMessage = messages.get(0);

				PositionQuery query = new PositionQuery( posMessage, this.getPositionListener().getQueryType() );
				// The same two modifiers are added to both forms of the query.
				query.addModifier( 2048L );
				query.addModifier( 16384L );

				PositionDataCollection.getInstance().submitQuery( query, this.positionListener  );
			} else {
				// Collects distinct, non-empty values of field 104 (every occurrence in each
				// message) and of field 24 across all messages. For example, two messages with
				// field 24 "A" and field 104 values x, y and y give one filter with 104=x, 104=y
				// and 24=A, added in HashSet order.
				OEMessage filterMessage = OEMessageFactory.createOEMessage();
				HashSet<String> refIdList = new HashSet<>();
				HashSet<String> accountNames = new HashSet<>();
				for ( OEPositionMessage message : messages ) {
					String accountName = message.getString( 24 );
					if (accountName != null && !accountName.isEmpty()) {
						accountNames.add(accountName);
					}
					List<OEField> refIdFields = message.findFieldsList( 104 );
					for ( OEField field : refIdFields ) {
						String refIdStr = field.getDataAsString();
						if ( refIdStr != null && !refIdStr.isEmpty() ) {
							refIdList.add( refIdStr );
						}
					}
				}
				for ( String refId : refIdList ) {
					filterMessage.addField( new OEFieldString( 104, refId ) );
				}
				for (String accountName : accountNames) {
					filterMessage.addField( new OEFieldString( 24, accountName ) );
				}

				// Nothing is submitted unless at least one value of each field was found; in that
				// case the held positions simply stay cleared.
				if (!refIdList.isEmpty() && !accountNames.isEmpty()) {
					// The third argument marks this query as built from a merged filter message
					// rather than a single position.
					PositionQuery positionQuery = new PositionQuery( filterMessage, this.positionListener.getQueryType(), true );
					positionQuery.addModifier( 2048L );
					positionQuery.addModifier( 16384L );
					if ( DEBUG ) {
						StringOut.println("*** PVB Chart Controller Position Query ***");
						StringOut.println( positionQuery.getQueryMessage().toString( 2 ) );
					}
					PositionDataCollection.getInstance().submitQuery( positionQuery, this.positionListener );
				}
			}
		}
	}

	/**
	 * Replaces the unrealized data the same way as submitPositionQuery, but only a list of exactly
	 * one message submits a query. An empty list, or one with several messages, leaves the pending
	 * data cleared with nothing submitted.
	 */
	public void submitPendingQuery(List<OEPendingMessage> messages) {
		PendingDataCollection.getInstance().removeListener( this.pendingListener );  
		clearPending();

		if (!messages.isEmpty() && messages.size() == 1) {
			if (messages.size() == 1) {
				OEPendingMessage pendingMessage = messages.get(0);
				// The query is built from that message and the listener's query type.
				PendingQuery pendingQuery = PendingQuery.newQuery(pendingMessage, this.pendingListener.getQueryType());

				PendingDataCollection.getInstance().submitQuery(pendingQuery, this.pendingListener);

			} else {
				// just use userData ref id
				List<String> refIdList = new ArrayList<>();
				
				for (OEPendingMessage message : messages) {
					String userData = message.getString(104);
					if (userData != null && !userData.isEmpty()) {
						refIdList.add(userData);
					}
				}
				if (!refIdList.isEmpty()) {
					OEMessage pendingMessage = OEMessageFactory.createPendingQueryMessage(null, null, refIdList, null, null,this.getPendingListener().getQueryType());
					PendingQuery pendingQuery = PendingQuery.newQuery(pendingMessage, this.pendingListener.getQueryType());
					PendingDataCollection.getInstance().submitQuery(pendingQuery, this.pendingListener);
				}

			}

		}
	}
	
	/**
	 * The three listeners below ignore what changed and install a fresh UnifiedFilterPredicate on
	 * the JavaFX thread. A new instance is needed because the predicate reads the live settings,
	 * and setting the same instance again would not fire, so the list would not re-test its
	 * elements.
	 */
	class ThresholdChangeListener implements ChangeListener<Object> {

		@Override
		public void changed( ObservableValue<? extends Object> observable, Object oldValue, Object newValue ) {
			Platform.runLater( () -> {
				PVBChartController.this.filterByThresholdList.setPredicate( new UnifiedFilterPredicate() );
			} );
		}

	}

	class SlippageChangeListener implements ChangeListener<Boolean> {

		@Override
		public void changed( ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue ) {
			Platform.runLater( () -> {
				PVBChartController.this.filterByThresholdList.setPredicate( new UnifiedFilterPredicate() );
			} );
		}

	}

	class SelectedOrderIdListChangeListener implements ListChangeListener<XYChart.Series<String, Number>> {

		@Override
		public void onChanged( javafx.collections.ListChangeListener.Change<? extends XYChart.Series<String, Number>> c ) {
			Platform.runLater( () -> {
				PVBChartController.this.filterByThresholdList.setPredicate( new UnifiedFilterPredicate() );
			} );

		}

	}

	/**
	 * Passes every series when nothing is selected; otherwise a series passes only if
	 * List.contains finds it among the selected series objects.
	 */
	class FilterByOrderIdPredicate implements Predicate<XYChart.Series<String, Number>> {

		@Override
		public boolean test( Series<String, Number> series ) {
			if ( PVBChartController.this.selectedOrderIds.isEmpty() ) {
				return true;
			}
			return selectedOrderIds.contains( series );
		}
	}

	
	/**
	 * Orders series by BenchmarkedOrder.getOrderId using String.compareTo, so "10" sorts before
	 * "9". A pair where either side lacks an order compares as equal. Both series need at least
	 * one data point and non-null ids.
	 */
	class OrderIdComparator implements Comparator<XYChart.Series<String, Number>> {

		@Override
		public int compare( Series<String, Number> series1, Series<String, Number> series2 ) {
			Object benchmarkObj1 = series1.getData().get( 0 ).extraValueProperty().get();
			Object benchmarkObj2 = series2.getData().get( 0 ).extraValueProperty().get();
			if ( benchmarkObj1 instanceof BenchmarkedOrder && benchmarkObj2 instanceof BenchmarkedOrder ) {
				BenchmarkedOrder order1 = (BenchmarkedOrder) benchmarkObj1;
				String inOrderId1 = order1.getOrderId();
				BenchmarkedOrder order2 = (BenchmarkedOrder) benchmarkObj2;
				String inOrderId2 = order2.getOrderId();
				return inOrderId1.compareTo( inOrderId2 );
			}
			return 0;
		}
		
	}
	
	/**
	 * Passes all series when no symbol is selected. Otherwise a series passes only when its
	 * order's symbol matches a selected one by equalsIgnoreCenter, so a series without an order,
	 * or with a null symbol, fails. UnifiedFilterPredicate repeats this check but lets a null
	 * symbol through.
	 */
	class FilterBySymbolPredicate implements Predicate<XYChart.Series<String, Number>> {

		@Override
		public boolean test( Series<String, Number> series ) {
			boolean isMatch = false;
			if ( PVBChartController.this.selectedSymbols.isEmpty() ) {
				return true;
			}

			Object benchmarkObj = series.getData().get( 0 ).extraValueProperty().get();
			if ( benchmarkObj instanceof BenchmarkedOrder ) {
				BenchmarkedOrder order = (BenchmarkedOrder) benchmarkObj;
				SymbolData inSymbol = order.getSymbolData();
				if ( inSymbol != null && !PVBChartController.this.selectedSymbols.isEmpty() ) {
					for ( SymbolData symData : PVBChartController.this.selectedSymbols ) {
						if ( symData != null ) {
							isMatch = symData.equalsIgnoreCenter( inSymbol );
							if ( isMatch ) {
								break;
							}
						}
					}
				}
			}
			return isMatch;
		}
	}
	/**
	 * Passes when the threshold is off. When it is on, a series passes at the first value at or
	 * beyond either bound. With min -5 and max 5, values 1 and 7 pass because of the 7, while 1
	 * and 2 are rejected and logged.
	 */
	class FilterByThresholdPredicate implements Predicate<XYChart.Series<String, Number>> {

		@Override
		public boolean test( Series<String, Number> series ) {
			if ( PVBChartController.this.tresholdEnabledProperty.get() ) {
				ObservableList<Data<String, Number>> data = series.getData();
				for ( Data<String, Number> item : data ) {
					double value = item.getYValue().doubleValue();
					if ( value <= PVBChartController.this.minThresholdProperty.get() || value >= PVBChartController.this.maxThresholdProperty.get() ) {
						return true;
					}
				}
				StringOut.println( series.getName() + " doesn't meet TH rqmts of " + PVBChartController.this.minThresholdProperty.get() +" to "+PVBChartController.this.maxThresholdProperty.get() );
				return false;
			}
			return true;
		}
	}

	/**
	 * Rejects series without a BenchmarkedOrder. It hides position-based orders when realized is
	 * off and pending-based ones when unrealized is off; an order whose message is null or of
	 * another type passes.
	 */
	class FilterBySlippageTypePredicate implements Predicate<XYChart.Series<String, Number>> {

		@Override
		public boolean test( Series<String, Number> series ) {
			Object benchmarkObj = series.getData().get( 0 ).extraValueProperty().get();
			if ( benchmarkObj instanceof BenchmarkedOrder ) {
				BenchmarkedOrder order = (BenchmarkedOrder) benchmarkObj;
				OEMessage oeMessage = order.getOEMessage();
				if ( oeMessage != null && oeMessage instanceof OEPositionMessage ) {
					if ( !PVBChartController.this.showRealizedProperty.get() ) {
						return false;
					}
				} else if ( oeMessage != null && oeMessage instanceof OEPendingMessage ) {
					if ( !PVBChartController.this.showUnRealizedProperty.get() ) {
						return false;
					}
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * The predicate installed on filterByThresholdList. It applies the slippage-type, threshold
	 * and symbol checks in that order and returns false at the first failure. A series whose first
	 * data point carries no BenchmarkedOrder passes all three, but every series needs at least one
	 * data point.
	 */
	class UnifiedFilterPredicate implements Predicate<XYChart.Series<String, Number>> {

		@Override
		public boolean test( Series<String, Number> series ) {
			Object benchmarkObj = series.getData().get( 0 ).extraValueProperty().get();
			if ( benchmarkObj instanceof BenchmarkedOrder ) {
				BenchmarkedOrder order = (BenchmarkedOrder) benchmarkObj;
				OEMessage oeMessage = order.getOEMessage();
				if ( oeMessage != null && oeMessage instanceof OEPositionMessage ) {
					if ( !PVBChartController.this.showRealizedProperty.get() ) {
						return false;
					}
				} else if ( oeMessage != null && oeMessage instanceof OEPendingMessage ) {
					if ( !PVBChartController.this.showUnRealizedProperty.get() ) {
						return false;
					}
				}
				// Scans every value instead of stopping at the first hit, setting the flag when
				// any value lies at or beyond either bound. With min -5 and max 5, a series with 2
				// and -6 stays, while one with 2 and 3 is dropped and logged.
				if ( PVBChartController.this.tresholdEnabledProperty.get() ) {
					boolean valueInsideThreshold = false;
					ObservableList<Data<String, Number>> data = series.getData();
					for ( Data<String, Number> item : data ) {
						double value = item.getYValue().doubleValue();
						if ( value <= PVBChartController.this.minThresholdProperty.get() || value >= PVBChartController.this.maxThresholdProperty.get() ) {
							valueInsideThreshold = true;
						}
					}
					if ( !valueInsideThreshold ) {
						StringOut.println( series.getName() + " doesn't meet TH rqmts of " + PVBChartController.this.minThresholdProperty.get()+" to "+
												PVBChartController.this.maxThresholdProperty.get() );
						return false;
					}
				}
				SymbolData inSymbol = order.getSymbolData();
				// A null symbol or an empty selection skips this check.
				if ( inSymbol != null && !PVBChartController.this.selectedSymbols.isEmpty() ) {
					boolean symbolMatch = false;
					for ( SymbolData symData : PVBChartController.this.selectedSymbols ) {
						if ( symData != null ) {
							if ( symData.equalsIgnoreCenter( inSymbol ) ) {
								symbolMatch = true;
								break;
							}
						}
					}
					if ( !symbolMatch ) {
						return false;
					}
				}
			}
			return true;
		}
	}



	/**
	 * Logs when debugging, then refilters on the JavaFX thread only if some order is held. The
	 * emptiness test runs inside the queued task, so it sees any additions queued before it.
	 */
	class SymbolsChangeListener implements ListChangeListener<SymbolData> {

		@Override
		public void onChanged( javafx.collections.ListChangeListener.Change<? extends SymbolData> c ) {
			if ( PVBChartController.this.DEBUG ) {
				StringOut.println( "Selected symbols changed " + c.toString() );
			}
			Platform.runLater( () -> {
				if ( !PVBChartController.this.allOrdersList.isEmpty() ) {
					PVBChartController.this.filterByThresholdList.setPredicate( new UnifiedFilterPredicate() );
				}
			} );

		}

	}

}
