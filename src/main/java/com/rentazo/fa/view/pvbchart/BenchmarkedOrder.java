package com.rentazo.fa.view.pvbchart;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.VWAPriceAD;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.analytics.AnalyticsListener;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEPendingMessage;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.chartfx.LineStyles;
import com.rentazo.javafx.CSSBuilder;
import com.rentazo.javafx.LINECAP;
import com.rentazo.util.StringOut;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

public class BenchmarkedOrder implements NSymbolChangedListener, AnalyticsListener {
	/**
	 * Resting opacity of the series and its points. FOCUSED_OPACITY applies while the mouse is
	 * over them.
	 */
	private static final double INITIAL_OPACITY = 0.5;

	private static final double FOCUSED_OPACITY = 1.0;

	// Cached benchmark titles used as the chart's category values
	private static final String PCLOSE_STR = Benchmark.PCLOSE.getTitle();

	private static final String OPEN_STR = Benchmark.OPEN.getTitle();

	private static final String ARRIVAL_STR = Benchmark.ARRIVAL.getTitle();

	private static final String VWAP_TERM_STR = Benchmark.VWAP_TERM.getTitle();

	private static final String LAST_TERM_STR = Benchmark.LAST_TERM.getTitle();

	private static final String VWAP_STR = Benchmark.VWAP.getTitle();

	private static final String LAST_STR = Benchmark.LAST.getTitle();

	private static final String SHOW_ONLY_STR = "Show only this order";

    /**
     * Analytics field IDs subscribed for each order and matched by ProcessAnalyticResultsActor.
     */
    private static final int VWAP_TERM = 84;

    private static final int COMP_LAST_TERM = 22;

    private static final int INITIAL_MIDTERM = 300;

    private static final int INITIAL_TIME = 5;
    
    private static final int FIRST_FILL_TIME = 320;

	/**
	 * This is true only when the system property pvb.debug equals "true", ignoring case.
	 */
	private static Boolean DEBUG = Boolean.getBoolean("pvb.debug");

    private SymbolData symbolData;

    /*
     * The order message associated to this object
     */
    private OEMessage message;

    /*
     * The XYChart Series which this object populates with current values
     */
    private XYChart.Series<String, Number> currentValueSeries = new XYChart.Series<>();

    /*
     * The XYChart Series which holds the initial benchmark values of this order.
     * 
     * Invariant: This series contains the same number of Data elements as the
     * Current Values Series, and each Data item has the same xValue as the
     * corresponding Data within the Current Values Series.
     */
    private XYChart.Series<String, Number> initialValueSeries = new XYChart.Series<>();
    
    
	/*
	 * Listener that adds and removes this order's data points when the global list
	 * of selected benchmarks changes.
	 */
    private BenchmarkSelectionChangeListener selectionChangeListener = new BenchmarkSelectionChangeListener();

	/*
	 * Listener that recalculates the chart values when the controller's
	 * calculation (Notional, BPS or CPS) changes.
	 */
	private CalculationChangeListener calculationChangeListener = new CalculationChangeListener();

    /*
     * Property (Notional, BPS or CPS) that defines the selected chart view.
     */
    private SimpleObjectProperty<Calculation> calculationProperty = new SimpleObjectProperty<>(Calculation.NOTIONAL);

    /*
     * The Property contains the value of a boolean indicating if the order is
     * realized (a position message); if false, the order is unrealized (i.e. DFD).
     */
    private SimpleBooleanProperty isRealizedProperty = new SimpleBooleanProperty(true);

    /*
     * Indicates if the order is buy side. If true, then it is a buy or buy cover;
     * else we are selling or selling short.
     */
    private boolean isBuy = true;

    private XYChart.Data<String, Number> initial_pCloseData = new XYChart.Data<>(PCLOSE_STR, null);

    private XYChart.Data<String, Number> initial_openData = new XYChart.Data<>(OPEN_STR, null);

    private XYChart.Data<String, Number> initial_arrivalData = new XYChart.Data<>(ARRIVAL_STR, null);

    private XYChart.Data<String, Number> initial_vwapTermData = new XYChart.Data<>(VWAP_TERM_STR, null);

    private XYChart.Data<String, Number> initial_lastTermData = new XYChart.Data<>(LAST_TERM_STR, null);

    private XYChart.Data<String, Number> initial_vwapData = new XYChart.Data<>(VWAP_STR, null);

    private XYChart.Data<String, Number> initial_lastData = new XYChart.Data<>(LAST_STR, null);
    
    /*
     * The Data for the Prev Close value point on the Current Values series. Only
     * numeric values are supported for benchmark values, and the value may be set
     * to 0 if no value can be obtained.
     */
    private XYChart.Data<String, Number> pCloseData = new XYChart.Data<>(PCLOSE_STR, 0d);

    private XYChart.Data<String, Number> openData = new XYChart.Data<>(OPEN_STR, 0d);

    private XYChart.Data<String, Number> arrivalData = new XYChart.Data<>(ARRIVAL_STR, 0d);

    private XYChart.Data<String, Number> vwapTermData = new XYChart.Data<>(VWAP_TERM_STR, 0d);

    private XYChart.Data<String, Number> lastTermData = new XYChart.Data<>(LAST_TERM_STR, 0d);

    private XYChart.Data<String, Number> vwapData = new XYChart.Data<>(VWAP_STR, 0d);

    private XYChart.Data<String, Number> lastData = new XYChart.Data<>(LAST_STR, 0d);

    private Instant marketOpenTime = null;

    /*
     * String containing the Order ID
     */
    private String mainOrderId = "";

    /*
     * Analytic field values obtained on this order that are used to perform
     * calculations
     */
    private volatile double initialMidTerm = 0.0d;

    private volatile double lastTerm = 0.0d;

    private volatile double vwapTerm = 0.0d;

    private volatile Instant initialTime = null;

    private volatile Instant firstFillTime = null;

    /*
     * Values from market data that is used to perform calculations
     */
    private double pClose = 0.0d;

    private double open = 0.0d;

    /*
     * Last calculated Arrival benchmark price.
     */
    private double arrival = 0.0d;

    private double vwap = 0.0d;

    private double last = 0.0d;

    /*
     * Market bid and ask used when the order is unrealized (i.e. DFD)
     */
    private double bid = 0.0d;

    private double ask = 0.0d;

    /*
     * Fill values associated to this order
     */
    private double averagePrice = 0.0d;

    private double executedQuantity = 0.0d;

    private double leavesQuantity = 0.0d;

    /*
     * List of market data fields that are used in the chart.
     */
	private static Collection<FieldID> marketDataFields = new ArrayList<>();

    private static Set<Integer> analyticFields = new HashSet<>();

	private PVBChartController controller = null;

	private ContextMenu seriesContextMenu;

	/*
	 * Binding value used to update the Node's CSS style when the benchmark's color,
	 * stroke pattern or stroke width changes for Realized orders
	 */
    private StringBinding realizedStyleCSSBinding;

    /*
     * Binding value used to update the Node's CSS style when the benchmark's color,
     * stroke pattern or stroke width changes for Unrealized orders
     */
    private StringBinding unRealizedStyleCSSBinding;

    /*
     * Actor that performs calculation of benchmark values.
     */
    private ActorRef recalculateActor = TMSystem.system().actorOf(Props.create(RecalculateActor.class, this));

    /*
     * Actor that is given analytics results data, and it finds the relevant analytics field and processes the data
     */
	private ActorRef processAnalyticsActor = TMSystem.system().actorOf(Props.create(ProcessAnalyticResultsActor.class, this));

	static {
		// These IDs are shared by every order through a static set and are matched against the
		// same constants in ProcessAnalyticResultsActor.
		analyticFields.add(VWAP_TERM);

		analyticFields.add(COMP_LAST_TERM);

		analyticFields.add(INITIAL_MIDTERM);
		
		analyticFields.add(INITIAL_TIME);

		analyticFields.add(FIRST_FILL_TIME);

		// This is the same field ID that updateSymbolData reads as the VWAP attribute.
		marketDataFields.add(FieldIDList.get(3858));
	}

	public BenchmarkedOrder(PVBChartController controller, OEMessage message) {
		this.controller = controller;
		// This must run first, because parseOrder sets mainOrderId, which the analytics
		// subscription and the series name below depend on.
		setOEMessage(message);

		AnalyticsFactory.getInstance().subscribeOrder(mainOrderId, this, analyticFields);

		initSeries(message);

		// Construct the context menu for the series and event handler
		seriesContextMenu = new ContextMenu();
		MenuItem showOnlyThisOrderMI = new MenuItem(SHOW_ONLY_STR);
		// This replaces the controller's selection with this order's series alone.
		showOnlyThisOrderMI
				.setOnAction(event -> controller.getSelectedOrderIds().setAll(new XYChart.Series[] { currentValueSeries }));
		seriesContextMenu.getItems().add(showOnlyThisOrderMI);

		/*
		 * Register to receive change notifications to this property, and register the
		 * listener that make appropriate updates when it is changed
		 */
		controller.calculationProperty().addListener(calculationChangeListener);

		/*
		 * Register to receive change notifications from the global list of selected
		 * benchmark values, and register the listener that make appropriate updates
		 */
		controller.masterBenchmarkList().addListener(selectionChangeListener);

		// Initialize the content for the Current Values series
		currentValueSeries.setName(mainOrderId);

		// The realized and buy flags are set only here. Later calls to setOEMessage do not change
		// them.
		isRealizedProperty.set(message instanceof OEPositionMessage);
		isBuy = OEFieldTradeType.isBuyType(message.getTradeType());

		/*
		 * Register to receive notifications when the global values of the Chart styles
		 * change. The strings used for CSS styling are updated with color, stroke
		 * pattern and stroke width changes
		 */
		realizedStyleCSSBinding = Bindings.createStringBinding(new Callable<String>() {
            @Override
            public String call() throws Exception {
            	return CSSBuilder.instance()
            			 .stroke(controller.realizedColorProperty().get())
     					 .strokeWidth( controller.realizedStrokeWidthProperty().get())
    					 .strokeDashArray(LineStyles.getStyleForId( controller.realizedStrokePatternProperty().get()))
    					 .strokeLineCap( LINECAP.BUTT)
						 .build();
            }
        }, controller.realizedColorProperty(), controller.realizedStrokePatternProperty(),
				controller.realizedStrokeWidthProperty());

		unRealizedStyleCSSBinding = Bindings.createStringBinding(new Callable<String>() {
            @Override
            public String call() throws Exception {
            	return CSSBuilder.instance()
            			 .stroke(controller.unRealizedColorProperty().get())
    					 .strokeWidth(controller.unRealizedStrokeWidthProperty().get())
    					 .strokeDashArray(LineStyles.getStyleForId(controller.unRealizedStrokePatternProperty().get()))
    					 .strokeLineCap( LINECAP.BUTT)
						 .build();
            }	
        }, controller.unRealizedColorProperty(), controller.unRealizedStrokePatternProperty(),
				controller.unRealizedStrokeWidthProperty());

		realizedStyleCSSBinding.addListener((Observable observable) -> updateStyle());

		unRealizedStyleCSSBinding.addListener((Observable observable) -> updateStyle());

		/*
		 * Subscribe to market data for the order's symbol, looked up by its alternate
		 * ID, so that the value points for the order can be calculated once the data
		 * is available.
		 */
		if (symbolData == null) {
			// Only position and pending messages yield a symbol. For any other message, symbolData
			// stays null and no market data is subscribed.
			String symbol = null;
			if (message instanceof OEPositionMessage) {
				symbol = ((OEPositionMessage) message).getAlternateID("BLT");
			} else if (message instanceof OEPendingMessage) {
				symbol = ((OEPendingMessage) message).getAlternateID("BLT");
			}

			if (symbol != null && !symbol.isEmpty()) {
				SymbologyInfo symInfo = new SymbologyInfo(symbol);
				symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symInfo, marketDataFields,
						this);
			}
		}

		// This has no effect until a chart creates the series node. SeriesNodeSetup calls it again
		// once the node exists.
		updateStyle();
	}

	/*
	 * Sets the new message.
	 */
	public void setOEMessage(OEMessage message) {
		// Only the order ID, average price and quantities are refreshed from the new message.
		this.message = message;
		parseOrder(message);
		updateStyle();
	}

    private void parseOrder(OEMessage message) {
        // A field that is missing from the message leaves the value parsed from an earlier message
        // in place.
        mainOrderId = message.getString(253);
        
        OEFieldPrice avgPriceField = message.getPrice(24601);
        if (avgPriceField != null) {
            averagePrice = avgPriceField.getDouble();
        }

        OEFieldLong execQtyField = message.getLong(438);
        if (execQtyField != null) {
            // Quantities are read as int and stored as double.
            executedQuantity = execQtyField.getDataAsInt();
        }

        OEFieldLong leavedQtyField = message.getLong(37);
        if (leavedQtyField != null) {
            leavesQuantity = leavedQtyField.getDataAsInt();
        }
    }

	public SimpleObjectProperty<Calculation> calculationProperty() {
		return calculationProperty;
	}

	public void dispose() {
		StringOut.println("PVB: Disposing of benchmark order " + mainOrderId + " "
				+ (this.getSymbolData() != null ? this.getSymbolData().getSubscribedSymbolString() : ""));

		// No longer listen to changes to the set of selected objects
		controller.masterBenchmarkList().removeListener(selectionChangeListener);
		controller.calculationProperty().removeListener(calculationChangeListener);

		// Unsubscribe from market data for this order
		if (symbolData != null) {
			UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
		}

		// Unsubscribe from analytic for this order
		AnalyticsFactory.getInstance().unsubscribeAll(this);

		TMSystem.system().stop(recalculateActor);
		TMSystem.system().stop(processAnalyticsActor);
	}

	/*
	 * Helper method to return a String representation of a time, given an Instant of that time
	 */
	private String getTimeFromInstant(Instant instant) {
		// The LONG style prints a zone, which LocalDateTime lacks. withZone supplies the system
		// default so that formatting can complete.
		DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG)
				.withLocale(Locale.getDefault()).withZone(ZoneOffset.systemDefault());
		LocalDateTime ldt = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());

		return formatter.format(ldt);
	}

	public void dumpAllValues() {
		System.out.println("************** Benchmark Calculation Data **************");

		String symbol = symbolData != null ? symbolData.getSubscribedSymbolString() : "[No Symbol]";
		String type = isRealizedProperty.get() ? "Realized" : "Unrealized";
		System.out.printf("%-25s %-15s %-10s %-10s%n", "Symbol", "Order ID", "Side", "Type");
		System.out.printf("%-25s %-15s %-10s %-10s%n", symbol, mainOrderId,
				OEFieldTradeType.getDisplayString(false, false, message.getTradeType()), type);
		System.out.println();
		
		System.out.println("    Mkt Open: " + (marketOpenTime != null ? getTimeFromInstant(marketOpenTime) : "NULL"));
		System.out.println("Initial Time: " + (initialTime != null ? getTimeFromInstant(initialTime) : "NULL"));
		System.out.println("  First Fill: " + (firstFillTime != null ? getTimeFromInstant(firstFillTime) : "NULL"));
		System.out.println();
		
		System.out.printf("%10s %10s %10s %10s %10s %10s %10s %10s%n", "", Benchmark.PCLOSE.getTitle(),
				Benchmark.OPEN.getTitle(), Benchmark.ARRIVAL.getTitle(), Benchmark.VWAP_TERM.getTitle(),
				Benchmark.LAST_TERM.getTitle(), Benchmark.VWAP.getTitle(),
				Benchmark.LAST.getTitle());
		// The first row holds raw prices, and the next row holds the same benchmarks converted by
		// the current calculation.
		System.out.printf("%10s %10.5f %10.5f %10.5f %10.5f %10.5f %10.5f %10.5f%n", "benchmark", pClose,
				open, arrival, vwapTerm, lastTerm, vwap,
				last);
		System.out.printf("%10s %10.5f %10.5f %10.5f %10.5f %10.5f %10.5f %10.5f%n", calculationProperty.getValue().getTitle(),
				pCloseData.getYValue().doubleValue(), openData.getYValue().doubleValue(),
				arrivalData.getYValue().doubleValue(), vwapTermData.getYValue().doubleValue(),
				lastTermData.getYValue().doubleValue(), vwapData.getYValue().doubleValue(),
				lastData.getYValue().doubleValue());

		System.out.println();
		System.out.printf("%10s %10s %10s %10s %10s %10s%n", "Bid", "Ask", "Avg Px", "Exec Qty", "Lvs Qty", "InitMdTrm");
		System.out.printf("%10.5f %10.5f %10.5f %10.5f %10.5f %10.5f%n", bid, ask, averagePrice, executedQuantity,
				leavesQuantity, initialMidTerm);
		System.out.println("*********************************************************");
	}

	public void recalculateAll() {
		// Market data is copied into the fields on the calling thread before the benchmark
		// messages are queued. This way the actor reads the refreshed prices.
		updateSymbolData();

		for (Benchmark benchmark : Benchmark.values()) {
			// One message is sent per benchmark, including benchmarks that are not selected. The
			// actor handles them one at a time in the order sent, and each one posts its chart
			// update to the FX thread.
			recalculateActor.tell(benchmark, ActorRef.noSender());
		}

		/*
		 * Only update the Tooltip if the current values series node exists. The node
		 * must be created before the tooltip can be installed.
		 */
		if (currentValueSeries.getNode() != null) {
			String symbol = this.getSymbolData() != null ? this.getSymbolData().getPreferredSymbolString() : "";

			String toolTipMessage = symbol + System.lineSeparator() + mainOrderId;

			/*
			 * Add information to the order tooltip about its side, price, destination, and
			 * strategy. If the information is not available, it will not be added.
			 */
			OEMessage message = this.getOEMessage();

			int side = message.getTradeType();
			String sideStr = OEFieldTradeType.getDisplayString(false, false, side);
			if (sideStr != null) {
				// The tooltip lines are separated with "\r", and each line is added only when its
				// value is non-null.
				toolTipMessage += "\rSide: " + sideStr;
			}

			OEFieldPrice price = message.getPrice(61);
			if (price != null) {
				toolTipMessage += "\rPrice: " + price.getDisplayString();
			}

			String destination = message.getDestination();
			if (destination != null) {
				toolTipMessage += "\rDest: " + destination;
			}

			String strategyDispName = message.getString(1244);
			if (strategyDispName != null) {
				toolTipMessage += "\rStrategy: " + strategyDispName;
			}

			Tooltip.install(currentValueSeries.getNode(), new Tooltip(toolTipMessage));
		}

			updateStyle();

		if (DEBUG)
			dumpAllValues();
	}

	/**
	 * Method to initialize the charts data series with their nodes and listeners
	 * 
	 * @param message
	 */
	private void initSeries(OEMessage message) {
		// Initialize the content for the Current Values series
		currentValueSeries.getData().add(pCloseData);
		currentValueSeries.getData().add(openData);
		currentValueSeries.getData().add(arrivalData);
		currentValueSeries.getData().add(vwapTermData);
		currentValueSeries.getData().add(lastTermData);
		currentValueSeries.getData().add(vwapData);
		currentValueSeries.getData().add(lastData);
		pCloseData.setNode(new PVBChartNode(pCloseData));
		openData.setNode(new PVBChartNode(openData));
		arrivalData.setNode(new PVBChartNode(arrivalData));
		vwapTermData.setNode(new PVBChartNode(vwapTermData));
		lastTermData.setNode(new PVBChartNode(lastTermData));
		vwapData.setNode(new PVBChartNode(vwapData));
		lastData.setNode(new PVBChartNode(lastData));

		// Initialize the content for the Initial Values series
		initialValueSeries.getData().add(initial_pCloseData);
		initialValueSeries.getData().add(initial_openData);
		initialValueSeries.getData().add(initial_arrivalData);
		initialValueSeries.getData().add(initial_vwapTermData);
		initialValueSeries.getData().add(initial_lastTermData);
		initialValueSeries.getData().add(initial_vwapData);
		initialValueSeries.getData().add(initial_lastData);

		pCloseData.setExtraValue(this);
		openData.setExtraValue(this);
		arrivalData.setExtraValue(this);
		vwapTermData.setExtraValue(this);
		lastTermData.setExtraValue(this);
		vwapData.setExtraValue(this);
		lastData.setExtraValue(this);

		initial_pCloseData.setExtraValue(this);
		initial_openData.setExtraValue(this);
		initial_arrivalData.setExtraValue(this);
		initial_vwapTermData.setExtraValue(this);
		initial_lastTermData.setExtraValue(this);
		initial_vwapData.setExtraValue(this);
		initial_lastData.setExtraValue(this);

		/*
		 * The Series node only exists once it has been created for the chart, so the
		 * context menu and mouse handlers are set up when the node is set.
		 */
		currentValueSeries.nodeProperty().addListener(new SeriesNodeSetup(currentValueSeries));
	}

	/**
	 * return id of order
	 */
	public String getOrderId() {
		return mainOrderId;
	}

	/**
	 * return XYChart Series for order
	 * 
	 * @return
	 */
	public XYChart.Series<String, Number> getSeries() {
		return currentValueSeries;
	}

	/*
	 * Returns the XYChart Data object created for the passed in Benchmark.
	 */
	private XYChart.Data<String, Number> getBenchmarkChartData(Benchmark benchmark) {
		switch (benchmark) {
		case PCLOSE:
			return pCloseData;
		case OPEN:
			return openData;
		case ARRIVAL:
			return arrivalData;
		case VWAP_TERM:
			return vwapTermData;
		case LAST_TERM:
			return lastTermData;
		case VWAP:
			return vwapData;
		case LAST:
			return lastData;
		default:
			return null;
		}
	}

	/*
	 * Returns XYChart Data object created for the Initial Values Series of the
	 * passed in Benchmark.
	 */
	private XYChart.Data<String, Number> getInitialBenchmarkChartData(Benchmark benchmark) {
		switch (benchmark) {
		case PCLOSE:
			return initial_pCloseData;
		case OPEN:
			return initial_openData;
		case ARRIVAL:
			return initial_arrivalData;
		case VWAP_TERM:
			return initial_vwapTermData;
		case LAST_TERM:
			return initial_lastTermData;
		case VWAP:
			return initial_vwapData;
		case LAST:
			return initial_lastData;
		default:
			return null;
		}
	}

	/*
	 * Returns the value for a passed in Benchmark. If the value is not available, 0
	 * is returned.
	 */
	private Number getBenchmarkValue(Benchmark benchmark) {
		switch (benchmark) {
		case PCLOSE:
			return calculateBenchmark(pClose);
		case OPEN:
			return calculateBenchmark(open);
		case ARRIVAL:
			// The raw arrival price is stored as a side effect so that dumpAllValues can print it.
			// It stays 0 until an ARRIVAL pass has run.
			arrival = calculateArrival().doubleValue();
			return calculateBenchmark(arrival);
		case VWAP_TERM:
			return calculateBenchmark(vwapTerm);
		case LAST_TERM:
			return calculateBenchmark(lastTerm);
		case VWAP:
			return calculateBenchmark(vwap);
		case LAST:
			return calculateBenchmark(last);
		default:
			return 0;
		}
	}

	/*
	 * Calculate arrival value. If data is insufficient, return 0.
	 */
	private Number calculateArrival() {
		Number value = 0d;
		if (initialTime != null && firstFillTime != null && marketOpenTime != null) {
			// Until the initial time, the first fill time and the market open have all arrived,
			// arrival stays 0. The Notional, BPS and CPS formulas then treat that 0 as the
			// benchmark price.
			value = initialMidTerm;

			// If order was created before market open and first filled after it, use Open price
			if (initialTime.isBefore(marketOpenTime) && firstFillTime.compareTo(marketOpenTime) >= 0) {
				// For example, an order created at 09:00 with the market opening at 09:30 and a
				// first fill at 09:45 takes the open price. A first fill at exactly 09:30 also
				// qualifies, because compareTo >= 0 includes equality. An order created at or
				// after 09:30 keeps the initial mid term.
				value = open;
			}
		}

		return value;
	}

	/**
	 * An unknown calculation yields 0.
	 */
	private Number calculateBenchmark(double value) {
		switch (calculationProperty.get()) {
		case NOTIONAL:
			return calculateNotional(value, isRealizedProperty.get(), isBuy);
		case BPS:
			return calculateBPS(value, isRealizedProperty.get(), isBuy);
		case CPS:
			return calculateCPS(value, isRealizedProperty.get(), isBuy);
		default:
			return 0;
		}
	}

	/*
	 * Calculates Notional when
	 * 
	 * a) It has fills (realized) and is a buy, b) It has fills (realized) and is a
	 * sell, c) It has no fills (unrealized) and is a buy d) It has no fills
	 * (unrealized) and is a sell
	 */
	private double calculateNotional(double benchmarkValue, boolean isRealized, boolean isBuy) {
		double value = 0d;

		if (isRealized) {
			if (isBuy) {
				// A positive result means the benchmark is above the average fill price. For
				// example, 100 shares at 10.40 against 10.50 give 1050 - 1040 = 10. A benchmark
				// that is still 0 gives 0 - 1040 = -1040.
				value = (executedQuantity * benchmarkValue) - (executedQuantity * averagePrice);
				if (DEBUG) {
					StringOut.println("*** Realized Notional Buy ***");
					StringOut.println("value = (executedQuantity * benchmarkValue) - (executedQuantity * averagePrice)");
					StringOut.println(value + " = (" + executedQuantity + " * " + benchmarkValue + ") - ("
							+ executedQuantity + " * " + averagePrice + ")");
				}
			} else {
				// The sign is reversed for sells. With the same numbers, 100 shares sold at 10.40
				// against 10.50 give 1040 - 1050 = -10.
				value = (executedQuantity * averagePrice) - (executedQuantity * benchmarkValue);
				if (DEBUG) {
					StringOut.println("*** Realized Notional Sell ***");
					StringOut.println("value = (executedQuantity * averagePrice) - (executedQuantity * benchmarkValue)");
					StringOut.println(value + " = (" + executedQuantity + " * " + averagePrice + ") - ("
							+ executedQuantity + " * " + benchmarkValue + ")");
				}
			}
		} else {
			if (isBuy) {
				// Unrealized orders use the leaves quantity, with the ask (for buys) or the bid
				// (for sells) standing in for the average price. For example, 200 shares, a
				// benchmark of 10.00 and an ask of 10.05 give 2000 - 2010 = -10. Before any quote
				// arrives, bid and ask are 0, so the value is the whole benchmark notional.
				value = (leavesQuantity * benchmarkValue) - (leavesQuantity * ask);
				if (DEBUG) {
					StringOut.println("*** Unrealized Notional Buy ***");
					StringOut.println("value = (leavesQuantity * benchmarkValue) - (leavesQuantity * ask)");
					StringOut.println(value + " = (" + leavesQuantity + " * " + benchmarkValue + ") - ("
							+ leavesQuantity + " * " + ask + ")");
				}
			} else {
				value = (leavesQuantity * bid) - (leavesQuantity * benchmarkValue);
				if (DEBUG) {
					StringOut.println("*** Unrealized Notional Sell ***");
					StringOut.println("value = leavesQuantity * bid) - (leavesQuantity * benchmarkValue");
					StringOut.println(value + " = (" + leavesQuantity + " * " + bid + ") - (" + leavesQuantity
							+ " * " + benchmarkValue + ")");
				}
			}
		}
		return value;
	}

	/*
	 * Calculates the benchmark BPS for an order when: a) It has fills (realized)
	 * and is a buy, b) It has fills (realized) and is a sell, c) It has no fills
	 * (unrealized) and is a buy, d) It has no fills (unrealized) and is a sell.
	 */
	private double calculateBPS(double benchmark, boolean isRealized, boolean isBuy) {
		double value = 0d;
		if (isRealized) {
			if (isBuy) {
				// The result is a plain fraction of the benchmark notional and is not scaled by
				// 10,000. For example, 100 shares at an average of 10.40 against a benchmark of
				// 10.50 give (1050 - 1040) / 1050 ≈ 0.00952. A zero quantity gives NaN, and a zero
				// benchmark gives an infinity. RecalculateActor shows either of these as "No
				// value".
				value = ((executedQuantity * benchmark) - (executedQuantity * averagePrice))
						/ (executedQuantity * benchmark);
				if (DEBUG) {
					StringOut.println("*** Realized BPS Buy ***");
					StringOut.println(
							"value = ((executedQuantity * benchmark) - (executedQuantity * averagePrice))/(executedQuantity * benchmark)");
					StringOut.println(value + " = ((" + executedQuantity + " * " + benchmark + ") - ("
							+ executedQuantity + " * " + averagePrice + "))/(" + executedQuantity + " * " + benchmark
							+ ")");
				}
			} else {
				value = (executedQuantity * averagePrice - (executedQuantity * benchmark))
						/ (executedQuantity * benchmark);
				if (DEBUG) {
					StringOut.println("*** Realized BPS Sell ***");
					StringOut.println(
							"value = ((executedQuantity * averagePrice - (executedQuantity * benchmark)))/(executedQuantity * benchmark)");
					StringOut.println(value + " = ((" + executedQuantity + " * " + averagePrice + " - ("
							+ executedQuantity + " * " + benchmark + ")))/(" + executedQuantity + " * " + benchmark
							+ ")");
				}
			}
		} else {
			if (isBuy) {
				value = ((leavesQuantity * benchmark) - (leavesQuantity * ask))
						/ (leavesQuantity * benchmark);
				if (DEBUG) {
					StringOut.println("*** Unrealized BPS Buy ***");
					StringOut.println(
							"value = ((leavesQuantity * benchmark) - (leavesQuantity * ask))/(leavesQuantity * benchmark)");
					StringOut.println(value + " = ((" + leavesQuantity + " * " + benchmark + ") - ("
							+ leavesQuantity + " * " + ask + "))/(" + leavesQuantity + " * " + benchmark + ")");
				}
			} else {
				value = (leavesQuantity * bid - (leavesQuantity * benchmark))
						/ (leavesQuantity * benchmark);
				if (DEBUG) {
					StringOut.println("*** Unrealized BPS Sell ***");
					StringOut.println(
							"value = ((leavesQuantity.get() * bid.get()) - (leavesQuantity.get() * benchmark))/(leavesQuantity.get() * benchmark)");
					StringOut.println(value + " = ((" + leavesQuantity + " * " + bid + ") - (" + leavesQuantity
							+ " * " + benchmark + "))/(" + leavesQuantity + " * " + benchmark + ")");
				}
			}
		}
		return value;
	}

	/*
	 * Calculates the benchmark value for CPS when a) It has fills (realized) and is
	 * a buy, b) It has fills (realized) and is a sell, c) It has no fills
	 * (unrealized) and is a buy d) It has no fills (unrealized and is a sell.
	 */
	private double calculateCPS(double benchmark, boolean isRealized, boolean isBuy) {
		double value = 0d;
		if (isRealized) {
			if (isBuy) {
				// CPS is a per-share difference and does not depend on quantity. For example,
				// 10.50 - 10.40 = 0.10.
				value = benchmark - averagePrice;
				if (DEBUG) {
					StringOut.println("*** Realized CPS Buy ***");
					StringOut.println("value = benchmark - averagePrice");
					StringOut.println(value + " = " + benchmark + " - " + averagePrice);
				}
			} else {
				value = averagePrice - benchmark;
				if (DEBUG) {
					StringOut.println("*** Realized CPS Sell ***");
					StringOut.println("value = averagePrice - benchmark");
					StringOut.println(value + " = " + averagePrice + " - " + benchmark);
				}
			}
		} else {
			if (isBuy) {
				value = benchmark - ask;
				if (DEBUG) {
					StringOut.println("*** Unrealized CPS Buy ***");
					StringOut.println("value = benchmark - ask");
					StringOut.println(value + " = " + benchmark + " - " + ask);
				}
			} else {
				value = bid - benchmark;
				if (DEBUG) {
					StringOut.println("*** Unrealized CPS Sell ***");
					StringOut.println("value = bid - benchmark");
					StringOut.println(value + " = " + bid + " - " + benchmark);
				}
			}
		}
		return value;
	}

	/*
	 * Update the values using SymbolData. This is called before recalculating all
	 * of the values.
	 */
	private void updateSymbolData() {
		/*
		 * If the symbol data is currently subscribed, then load the current values from
		 * it before recalculating everything.
		 */
		if (symbolData != null && symbolData.isSubscribed()) {
			if (marketOpenTime == null) {
				// The market open time is captured only once, on the first pass that has a
				// subscribed symbol. Later changes to the market hours are not picked up.
				marketOpenTime = Instant.ofEpochMilli(symbolData.getStartOfMarketGMT());
				Instant marketCloseTime = Instant.ofEpochMilli(symbolData.getEndOfMarketGMT());
				if (marketOpenTime.isAfter(marketCloseTime)) {
					// If open is after close, go back 1 additional day
					marketOpenTime = marketOpenTime.minus(1, ChronoUnit.DAYS);
				}
			}
			// Any attribute that is absent keeps its previous value. Until the first values
			// arrive, every price stays 0.
			PriceAD pcloseAD = (PriceAD) symbolData.getAttribute(121);
			if (pcloseAD != null) {
				pClose = pcloseAD.getDoubleValue();
			}
			PriceAD lastAD = (PriceAD) symbolData.getAttribute(116);
			if (lastAD != null) {
				last = lastAD.getDoubleValue();
			}
			PriceAD openAD = (PriceAD) symbolData.getAttribute(111);
			if (openAD != null) {
				open = openAD.getDoubleValue();
			}
			VWAPriceAD vwapAD = (VWAPriceAD) symbolData.getAttribute(3858);
			if (vwapAD != null) {
				vwap = vwapAD.getDoubleValue();
			}
			PriceAD bidAD = (PriceAD) symbolData.getAttribute(35);
			if (bidAD != null) {
				bid = bidAD.getDoubleValue();
			}
			PriceAD askAD = (PriceAD) symbolData.getAttribute(34);
			if (askAD != null) {
				ask = askAD.getDoubleValue();
			}
		}
	}

	/******** NSymbolChangedListener Implementation ***********/
	@Override
	public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
		if (event.getError() != 0) {
			StringOut.println("Benchmark Chart received a symbol subscription error of: " + event.getError());
		}
	}

	@Override
	public int getChangeTypeMask() {
		return 156;
	}

	/******** AnalyticsListener Implementation ***********/
	@Override
	public void analyticsDataReceived(Object data) {
		processAnalyticsActor.tell(data, ActorRef.noSender());
	}

	@Override
	public void analyticsFieldDefinitionsReceived(Map<Integer, AnalyticsField> fields) {
		// Not Implemented
	}
	/******** End AnalyticsListener Implementation ***********/

	/*
	 * Update the styles (color, stroke pattern, stroke width) for this series given
	 * its current Realized (Fill) state
	 */
	private void updateStyle() {
		// This is a no-op while the series node is null, which also keeps the style bindings from
		// being read before the constructor creates them. The style change is posted to the FX
		// thread.
		Node node = currentValueSeries.getNode();
		if (node != null) {
			if (isRealizedProperty.get()) {
				Platform.runLater(() -> node.setStyle(realizedStyleCSSBinding.get()));
			} else {
				Platform.runLater(() -> node.setStyle(unRealizedStyleCSSBinding.get()));
			}
		}
	}

	public String getName() {
		return currentValueSeries.getName();
	}

	public SymbolData getSymbolData() {
		return symbolData;
	}

	public OEMessage getOEMessage() {
		return message;
	}

	/**************** Inner classes ******************/

	/*
	 * The listener object that listens to the chart's calculation property, and
	 * whenever that changes values, recalculates all values of this order with the
	 * new calculation type (Notional, BPS or CPS).
	 */
	class CalculationChangeListener implements ChangeListener<Calculation> {

		@Override
		public void changed(ObservableValue<? extends Calculation> observable, Calculation oldValue, Calculation newValue) {
			// Set the new value to indicate type of benchmark calculation
			calculationProperty.set(newValue);

			// The local property must be updated before recalculating, because calculateBenchmark
			// reads it and not the controller's property.
			recalculateAll();
		}
	}

	/*
	 * Listens to changes to the list of selected Benchmark values. Adds and removes
	 * XYChart Data items from this order's current value series which is displayed
	 * when a benchmark value is added or removed. If the Benchmark value is a
	 * duplicate, this is ignored.
	 */
	class BenchmarkSelectionChangeListener implements ListChangeListener<Benchmark> {

		@Override
		public void onChanged(Change<? extends Benchmark> change) {
			while (change.next()) {
				if (change.wasAdded() || change.wasRemoved()) {

					// Removals are handled before additions, so a benchmark that is both removed
					// and added in one change ends up present.
					List<? extends Benchmark> removed = change.getRemoved();
					List<? extends Benchmark> added = change.getAddedSubList();

					/*
					 * Remove the charted data points for each benchmark item that was de-selected
					 */
					for (Benchmark benchmark : removed) {
						XYChart.Data<String, Number> data = getBenchmarkChartData(benchmark);
						currentValueSeries.getData().remove(data);
					}

					/*
					 * Add charted data points for newly selected benchmarks items, adding on to the
					 * list of previously selected items.
					 */
					for (Benchmark benchmark : added) {
						XYChart.Data<String, Number> data = getBenchmarkChartData(benchmark);
						// The contains check prevents duplicate points. Re-added points go to the
						// end of the series, so the point order follows the selection order. The
						// initial series is never changed here.
						if (!currentValueSeries.getData().contains(data)) {
							currentValueSeries.getData().add(data);
						}
					}
				}
			}

		}

	}

	/**
	 * Listener to tell node when to update style based on realized change
	 */
	class PVBChartNode extends StackPane implements ChangeListener<Boolean> {

		public PVBChartNode(XYChart.Data<String, Number> data) {
			// Every point node listens to the realized flag, so a single change restyles the
			// series once per point: seven posts in all.
			isRealizedProperty.addListener(PVBChartNode.this);

			setOnMouseEntered(new MouseEnteredListener(currentValueSeries, data));
			setOnMouseExited(new MouseExitedListener(currentValueSeries, data));
			setOpacity(INITIAL_OPACITY);
			updateStyle();
		}

		@Override
		public void changed(ObservableValue<? extends Boolean> observable, Boolean oldIsRealized, Boolean isRealized) {
			updateStyle();
		}
	}

	/*
	 * Listens to the series node property. Once the node is set, this handler adds
	 * the context menu and mouse listeners to it and initializes its style.
	 */
	class SeriesNodeSetup implements ChangeListener<Node> {
		private XYChart.Series<String, Number> series;

		public SeriesNodeSetup(XYChart.Series<String, Number> series) {
			this.series = series;
		}

		@Override
		public void changed(ObservableValue<? extends Node> observable, Node oldNode, Node newNode) {
			if (newNode != null) {
				// Add the context menu event handler
				series.getNode().setOnContextMenuRequested(new SeriesContextMenuEventHandler());

				// Add the mouse enter/exit event handlers
				newNode.setOnMouseEntered(new MouseEnteredSeriesListener(series));
				newNode.setOnMouseExited(new MouseExitedSeriesListener(series));

				updateStyle();
				newNode.setOpacity(INITIAL_OPACITY);
			}
		}
	}

	class SeriesContextMenuEventHandler implements EventHandler<ContextMenuEvent> {

		@Override
		public void handle(ContextMenuEvent event) {
			Platform.runLater(
					() -> seriesContextMenu.show(currentValueSeries.getNode(), event.getScreenX(), event.getScreenY()));
			// Consuming the event keeps handlers further up the scene graph from also reacting to
			// the request.
			event.consume();
		}

	}

	class MouseEnteredSeriesListener implements EventHandler<MouseEvent> {

		private XYChart.Series<String, Number> series;

		public MouseEnteredSeriesListener(XYChart.Series<String, Number> series) {
			this.series = series;
		}

		@Override
		public void handle(MouseEvent event) {
			Platform.runLater(() -> series.getNode().setOpacity(FOCUSED_OPACITY));
		}
	}

	class MouseExitedSeriesListener implements EventHandler<MouseEvent> {
		private XYChart.Series<String, Number> series;

		public MouseExitedSeriesListener(XYChart.Series<String, Number> series) {
			this.series = series;
		}

		@Override
		public void handle(MouseEvent event) {
			Platform.runLater(() -> series.getNode().setOpacity(INITIAL_OPACITY));
		}

	}

	class MouseEnteredListener implements EventHandler<MouseEvent> {
		private XYChart.Series<String, Number> series = null;

		private XYChart.Data<String, Number> data = null;

		public MouseEnteredListener(XYChart.Series<String, Number> series, XYChart.Data<String, Number> data) {
			this.series = series;
			this.data = data;
		}

		@Override
		public void handle(MouseEvent event) {
			if (event.getTarget() instanceof Node) {
				// Only events whose target is this point's own node are handled.
				if (data.getNode().hashCode() == event.getTarget().hashCode()) {

					Node node = (Node) event.getTarget();

					Platform.runLater(() -> {
						node.setOpacity(FOCUSED_OPACITY);

						// Want the entire series emphasized, not just the data point
						series.getNode().setOpacity(FOCUSED_OPACITY);
					});

				}
			}
		}
	}

	class MouseExitedListener implements EventHandler<MouseEvent> {
		private XYChart.Series<String, Number> series = null;

		private XYChart.Data<String, Number> data = null;

		public MouseExitedListener(XYChart.Series<String, Number> series, XYChart.Data<String, Number> data) {
			this.series = series;
			this.data = data;
		}

		@Override
		public void handle(MouseEvent event) {
			if (event.getTarget() instanceof Node) {
				if (data.getNode().hashCode() == event.getTarget().hashCode()) {

					Node node = (Node) event.getTarget();

					Platform.runLater(() -> {
						node.setOpacity(INITIAL_OPACITY);

						// Want the entire series de-emphasized, not just the data point
						series.getNode().setOpacity(INITIAL_OPACITY);
					});
				}
			}
		}
	}
	
	class ProcessAnalyticResultsActor extends UntypedAbstractActor {
		@Override
		public void onReceive(Object data) throws Exception {
    		// Only fields with NORMAL status and a non-null number are applied; any other status
    		// keeps the previous value. Nothing is recalculated here, so new analytics appear on
    		// the next recalculateAll.
    		if (data instanceof AnalyticsField) {
    			AnalyticsField f = (AnalyticsField) data;

                int fieldId = f.getId();
                Number num = f.getNumber();
                AnalyticsField.STATUS status = f.getStatus();

                if (status == AnalyticsField.STATUS.NORMAL && num != null) {      					
    				if (fieldId == VWAP_TERM) {
                        vwapTerm = num.doubleValue();
    				} else if (fieldId == COMP_LAST_TERM) {
                        lastTerm = num.doubleValue();
    				} else if (fieldId == INITIAL_MIDTERM) {
                        initialMidTerm = num.doubleValue();
    				} else if (fieldId == INITIAL_TIME) {
    					long time = num.longValue();	
    					// Both time fields arrive as epoch milliseconds.
    					initialTime = Instant.ofEpochMilli(time);
    				} else if (fieldId == FIRST_FILL_TIME) {
    					long time = num.longValue();	
    					firstFillTime = Instant.ofEpochMilli(time);
    				}      					
    			}
    		}
		}
	}

	class RecalculateActor extends UntypedAbstractActor {
		@Override
		public void onReceive(Object msg) throws Exception {
            if (msg instanceof Benchmark) {
            	Benchmark benchmark = (Benchmark) msg;
				if (DEBUG) {
					StringOut.println("Benchmark " + benchmark.getTitle());
				}
                Number value = BenchmarkedOrder.this.getBenchmarkValue(benchmark);
                XYChart.Data<String, Number> data = BenchmarkedOrder.this.getBenchmarkChartData(benchmark);
                XYChart.Data<String, Number> initial_data = BenchmarkedOrder.this.getInitialBenchmarkChartData(benchmark);
                
                // Non-finite results, such as BPS with a zero quantity or a zero benchmark, skip
                // this branch and are shown as "No value" with a Y value of 0.
                if (data != null && Double.isFinite(value.doubleValue())) {

                    // The rounded string is used only in the tooltip. The chart point receives the
                    // unrounded value.
                    SymbolData sd = BenchmarkedOrder.this.symbolData;
                    String roundedValue = sd != null
                            ? NumberFormatUtil.roundDoubleToDollarDisplay(value.doubleValue(),
                                    sd.getServerPriceBase(), sd.getDisplayPriceBase())
                            : String.valueOf(value);
                    
                    String symbol = BenchmarkedOrder.this.getSymbolData() != null ? BenchmarkedOrder.this.getSymbolData().getPreferredSymbolString() : "";
                    String message = symbol + System.lineSeparator() + BenchmarkedOrder.this.mainOrderId
                            + System.lineSeparator() + benchmark.getTitle() + ": " + roundedValue + "\r"
                            + BenchmarkedOrder.this.mainOrderId;

                    /*
                     * Update the value on the chart for the appropriate benchmark with what
                     * was calculated
                     */
                    Platform.runLater(() -> {
                        // If the point has no node yet, the computed value is dropped. The point
                        // only picks it up on a later recalculateAll.
                        if (data.getNode() != null) {
                            Tooltip.install(data.getNode(), new Tooltip(message));
                            data.setYValue(value);
                        }
                        /*
                         * If the initial data item has a node and its value is not set yet, record
                         * the calculated value as the initial value.
                         */
                        if (initial_data.getNode() != null && initial_data.getYValue() == null) {
                            // The initial series keeps the first finite value that arrives after
                            // its node exists. Later passes never overwrite it, so it records the
                            // benchmark as first seen.
                            initial_data.setYValue(value);
                        }

                    });
                } else if (data != null) {
                    Platform.runLater(() -> {
                        String message1 = benchmark.getTitle() + ": No value\r" + BenchmarkedOrder.this.mainOrderId;

                        /*
                         * No usable value was calculated, so show "No value" and reset the
                         * benchmark's value on the chart to 0.
                         */
                        Platform.runLater(() -> {
                            Tooltip.install(data.getNode(), new Tooltip(message1));
                            data.setYValue(0);
                        });
                    });
                }
            }			
		}
	}
}
