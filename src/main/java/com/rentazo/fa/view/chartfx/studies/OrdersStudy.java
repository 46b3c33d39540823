/*
 * Plots order-entry messages as points on a JavaFX time chart. Pending orders and positions arrive
 * from the data source's order collection through onChanged or the two populate methods, are
 * dropped unless they carry a recent timestamp, and become XYChart points in seven series that the
 * constructor adds to the shared chart data. Three maps, keyed by the string in field 253 of each
 * message, link an order to its point, so a later message for the same id moves that point and a
 * removal finds it. Every map and series change is posted with Platform.runLater, so these changes
 * run on the FX thread in the order they were posted. Per-kind colors and shape ids, plus three
 * boolean settings, are saved to and restored from layout JSON; the settings re-time all points or
 * show and hide a series.
 */
package com.rentazo.fa.view.chartfx.studies;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEPendingMessage;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.view.chartfx.ChangeTicketListener;
import com.rentazo.fa.view.chartfx.ChartFXUtil;
import com.rentazo.fa.view.chartfx.FXChartDataSource;
import com.rentazo.fa.view.chartfx.FXChartSettings;
import com.rentazo.fa.view.chartfx.OrderDataStudyListener;
import com.rentazo.fa.view.chartfx.nodes.OrderNode;
import com.rentazo.fa.view.chartfx.nodes.PendingAveragePriceNode;
import com.rentazo.fa.view.chartfx.studies.config.OrdersStudyConfigPanel;
import com.rentazo.javafx.JavaFXUtil;
import com.rentazo.util.StringOut;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collection;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.paint.Color;

/**
 * Acts as the order collection's listener for both pending and position messages. It routes each
 * message by its runtime class and by its order type to one series.
 */
public class OrdersStudy extends FXStudy implements OrderDataStudyListener {
	/**
	 * True only when the system property fx.chart.dev.mode is "true"; it gates the extra console
	 * traces.
	 */
	private static final Boolean DEBUG = Boolean.getBoolean("fx.chart.dev.mode");

	/**
	 * Integer added to every plotted average fill price; set with the system property
	 * fx.order.chart.avg.offset and 0 when absent.
	 */
	private static final Integer AVG_OFFSET = Integer.getInteger("fx.order.chart.avg.offset", 0);

	public static final Color DEFAULT_SELL_COLOR = Color.web("#cc0000");

	public static final Color DEFAULT_BUY_COLOR = Color.web("#008000");

	/**
	 * Layout JSON keys: saveLayoutJSON writes each key and loadLayoutJSON reads the same key back,
	 * so renaming one loses that value from saved layouts.
	 */
	private static final String JSON_SHOW_AT_ORDER_SENT_TIME = "show.at.order.sent.time";

	private static final String JSON_SHOW_PENDING_AVERAGE = "show.pending.average";

	private static final String JSON_SHOW_COMPLETED_ORDERS = "show.completed.orders";

	private static final String JSON_PENDING_LMT_BUY_COLOR = "pending.lmt.buy.color";

	private static final String JSON_PENDING_LMT_SELL_COLOR = "pending.lmt.sell.color";

	private static final String JSON_PENDING_MKT_BUY_COLOR = "pending.mkt.buy.color";

	private static final String JSON_PENDING_MKT_SELL_COLOR = "pending.mkt.sell.color";

	private static final String JSON_PENDING_STOP_LMT_BUY_COLOR = "pending.stop.lmt.buy.color";

	private static final String JSON_PENDING_STOP_LMT_SELL_COLOR = "pending.stop.lmt.sell.color";

	private static final String JSON_COMPLETED_LIMIT_BUY_COLOR = "completed.lmt.buy.color";

	private static final String JSON_COMPLETED_LIMIT_SELL_COLOR = "completed.lmt.sell.color";

	private static final String JSON_COMPLETED_MKT_BUY_COLOR = "completed.mkt.buy.color";

	private static final String JSON_COMPLETED_MKT_SELL_COLOR = "completed.mkt.sell.color";

	private static final String JSON_COMPLETED_STOP_LMT_BUY_COLOR = "completed.stop.lmt.buy.color";

	private static final String JSON_COMPLETED_STOP_LMT_SELL_COLOR = "completed.stop.lmt.sell.color";

	private static final String JSON_PENDING_LMT_BUY_SHAPE = "pending.lmt.buy.shape";

	private static final String JSON_PENDING_LMT_SELL_SHAPE = "pending.lmt.sell.shape";

	private static final String JSON_PENDING_MKT_BUY_SHAPE = "pending.mkt.buy.shape";

	private static final String JSON_PENDING_MKT_SELL_SHAPE = "pending.mkt.sell.shape";

	private static final String JSON_PENDING_STOP_LMT_BUY_SHAPE = "pending.stop.lmt.buy.shape";

	private static final String JSON_PENDING_STOP_LMT_SELL_SHAPE = "pending.stop.lmt.sell.shape";

	private static final String JSON_COMPLETED_LIMIT_BUY_SHAPE = "completed.lmt.buy.shape";

	private static final String JSON_COMPLETED_LIMIT_SELL_SHAPE = "completed.lmt.sell.shape";

	private static final String JSON_COMPLETED_MKT_BUY_SHAPE = "completed.mkt.buy.shape";

	private static final String JSON_COMPLETED_MKT_SELL_SHAPE = "completed.mkt.sell.shape";

	private static final String JSON_COMPLETED_STOP_LMT_BUY_SHAPE = "completed.stop.lmt.buy.shape";

	private static final String JSON_COMPLETED_STOP_LMT_SELL_SHAPE = "completed.stop.lmt.sell.shape";

	/**
	 * Order id to its pending point in the market or limit pending series. Touched only inside
	 * runLater tasks, so only on the FX thread.
	 */
	private ObservableMap<String, XYChart.Data<Instant, Number>> pendingIndexByOrderId = FXCollections.observableHashMap();

	/**
	 * Order id to its average fill price point. Only pending limit orders with traded shares get
	 * an entry.
	 */
	private ObservableMap<String, XYChart.Data<Instant, Number>> pendingAvgPxByOrderId = FXCollections.observableHashMap();

	/**
	 * Order id to its position point. It is kept apart from the pending map so the same id can be
	 * looked up in each.
	 */
	private ObservableMap<String, XYChart.Data<Instant, Number>> positionIndexByOrderId = FXCollections.observableHashMap();

	/* Holder for pending limit series */
	private XYChart.Series<Instant, Number> limitPendingOrders = new XYChart.Series(FXCollections
			.synchronizedObservableList(FXCollections.observableArrayList()));

	/* Holder for limit average fill price */
	private XYChart.Series<Instant, Number> limitPendingAvgPrice = new XYChart.Series(FXCollections
			.synchronizedObservableList(FXCollections.observableArrayList()));

	/* Holder for pending market series */
	private XYChart.Series<Instant, Number> marketPendingOrders = new XYChart.Series(FXCollections
			.synchronizedObservableList(FXCollections.observableArrayList()));

	/* Holder for pending stop series */
	private XYChart.Series<Instant, Number> stopPendingOrders = new XYChart.Series(FXCollections
			.synchronizedObservableList(FXCollections.observableArrayList()));

	/* Completed orders */
	private XYChart.Series<Instant, Number> limitCompletedOrders = new XYChart.Series(FXCollections
			.synchronizedObservableList(FXCollections.observableArrayList()));

	/* Completed market orders */
	private XYChart.Series<Instant, Number> marketCompletedOrders = new XYChart.Series(FXCollections
			.synchronizedObservableList(FXCollections.observableArrayList()));
	/* Completed stop orders */
	private XYChart.Series<Instant, Number> stopLimitCompletedOrders = new XYChart.Series(FXCollections
			.synchronizedObservableList(FXCollections.observableArrayList()));

	/**
	 * Re-times every plotted point when useOrderSentTime flips.
	 */
	private DisplayOrderTimeSettingChangeListener orderTimeSettingListener = new DisplayOrderTimeSettingChangeListener();

	/**
	 * Adds or removes only the average price series from the chart when its setting changes.
	 */
	private ToggleStudyListener showPendingAvgPxChangeListener = new ToggleStudyListener(limitPendingAvgPrice);

	/**
	 * Adds or removes only limitCompletedOrders, the series that the position branches shown here
	 * fill.
	 */
	private ToggleStudyListener showCompletedOrderChangeListener = new ToggleStudyListener(limitCompletedOrders);

	/**
	 * False picks the time from field 110 for every message; true picks a field chosen by message
	 * kind (see getOrderTime).
	 */
	private SimpleBooleanProperty useOrderSentTime = new SimpleBooleanProperty(Boolean.FALSE);

	private SimpleBooleanProperty showPendingAveragePrice = new SimpleBooleanProperty(Boolean.TRUE);

	private SimpleBooleanProperty showCompletedOrderProperty = new SimpleBooleanProperty(Boolean.TRUE);

	/**
	 * The same property object is handed to every OrderNode of its kind, so all points of one kind
	 * share it.
	 */
	private SimpleObjectProperty<Color> pendingLimitBuyColor = new SimpleObjectProperty<>(OrdersStudy.DEFAULT_BUY_COLOR);

	private SimpleObjectProperty<Color> pendingLimitSellColor = new SimpleObjectProperty<>(OrdersStudy.DEFAULT_SELL_COLOR);

	private SimpleObjectProperty<Color> pendingMarketBuyColor = new SimpleObjectProperty<>(OrdersStudy.DEFAULT_BUY_COLOR);

	private SimpleObjectProperty<Color> pendingMarketSellColor = new SimpleObjectProperty<>(OrdersStudy.DEFAULT_SELL_COLOR);

	private SimpleObjectProperty<Color> pendingStopLimitBuyColor = new SimpleObjectProperty<>(OrdersStudy.DEFAULT_BUY_COLOR);

	private SimpleObjectProperty<Color> pendingStopLimitSellColor = new SimpleObjectProperty<>(OrdersStudy.DEFAULT_SELL_COLOR);

	private SimpleObjectProperty<Color> completedLimitBuyColor = new SimpleObjectProperty<>(OrdersStudy.DEFAULT_BUY_COLOR);

	private SimpleObjectProperty<Color> completedLimitSellColor = new SimpleObjectProperty<>(OrdersStudy.DEFAULT_SELL_COLOR);

	private SimpleObjectProperty<Color> completedMarketBuyColor = new SimpleObjectProperty<>(OrdersStudy.DEFAULT_BUY_COLOR);

	private SimpleObjectProperty<Color> completedMarketSellColor = new SimpleObjectProperty<>(OrdersStudy.DEFAULT_SELL_COLOR);

	private SimpleObjectProperty<Color> completedStopLimitBuyColor = new SimpleObjectProperty<>(OrdersStudy.DEFAULT_BUY_COLOR);

	private SimpleObjectProperty<Color> completedStopLimitSellColor = new SimpleObjectProperty<>(OrdersStudy.DEFAULT_SELL_COLOR);

	/**
	 * Shape ids are plain integers passed with the colors to OrderNode; pending kinds default to 7
	 * and completed kinds to 8, the same fallbacks loadLayoutJSON uses.
	 */
	private SimpleIntegerProperty pendingLimitBuyShapeId = new SimpleIntegerProperty(7);

	private SimpleIntegerProperty pendingLimitSellShapeId = new SimpleIntegerProperty(7);

	private SimpleIntegerProperty pendingMarketBuyShapeId = new SimpleIntegerProperty(7);

	private SimpleIntegerProperty pendingMarketSellShapeId = new SimpleIntegerProperty(7);

	private SimpleIntegerProperty pendingStopLimitBuyShapeId = new SimpleIntegerProperty(7);

	private SimpleIntegerProperty pendingStopLimitSellShapeId = new SimpleIntegerProperty(7);

	private SimpleIntegerProperty completeLimitBuyShapeId = new SimpleIntegerProperty(8);

	private SimpleIntegerProperty completeLimitSellShapeId = new SimpleIntegerProperty(8);

	private SimpleIntegerProperty completeMarketBuyShapeId = new SimpleIntegerProperty(8);

	private SimpleIntegerProperty completeMarketSellShapeId = new SimpleIntegerProperty(8);

	private SimpleIntegerProperty completeStopLimitBuyShapeId = new SimpleIntegerProperty(8);

	private SimpleIntegerProperty completeStopLimitSellShapeId = new SimpleIntegerProperty(8);

	/**
	 * Subscribes to the order collection, wires each series to the stack listener, publishes the
	 * series, then hooks the setting properties. dispose undoes each of these steps.
	 */
	public OrdersStudy(FXChartDataSource dataSource, ObservableList<XYChart.Series<Instant, Number>> chartData, ListChangeListener<XYChart.Data<Instant, Number>> stackDataChangeListener, FXChartSettings settings, Integer id) {
		super(dataSource, chartData, stackDataChangeListener, settings, id);

		// One object listens to both the pending and the position map; onChanged tells them apart
		// by message class.
		dataSource.getOrderCollection().addPendingStudyListener(this);
		dataSource.getOrderCollection().addPositionStudyListener(this);

		// Lets the caller's listener see every point added to or removed from each series; dispose
		// detaches it again.
		limitPendingOrders.getData().addListener(stackDataChangeListener);
		limitPendingAvgPrice.getData().addListener(stackDataChangeListener);
		marketPendingOrders.getData().addListener(stackDataChangeListener);
		stopPendingOrders.getData().addListener(stackDataChangeListener);
		limitCompletedOrders.getData().addListener(stackDataChangeListener);
		marketCompletedOrders.getData().addListener(stackDataChangeListener);
		stopLimitCompletedOrders.getData().addListener(stackDataChangeListener);

		// Series go into the shared chart list in this fixed order. ToggleStudyListener later
		// appends a re-shown series at the end instead.
		chartData.add(limitPendingOrders);
		chartData.add(limitPendingAvgPrice);
		chartData.add(marketPendingOrders);
		chartData.add(stopPendingOrders);
		chartData.add(limitCompletedOrders);
		chartData.add(marketCompletedOrders);
		chartData.add(stopLimitCompletedOrders);

		// Hooked last, with the default values already in place, so constructing the study fires
		// none of these listeners.
		useOrderSentTime.addListener(orderTimeSettingListener);
		showPendingAveragePrice.addListener(showPendingAvgPxChangeListener);
		showCompletedOrderProperty.addListener(showCompletedOrderChangeListener);
	}

	/**
	 * The accessors hand out the live properties, so setting one of them fires the same listeners
	 * that loadLayoutJSON fires.
	 */
	public SimpleBooleanProperty displayOrderAtSentTime() {
		return useOrderSentTime;
	}

	public SimpleBooleanProperty showPendingAveragePriceProperty() {
		return showPendingAveragePrice;
	}

	public SimpleBooleanProperty showCompletedOrderProperty() {
		return showCompletedOrderProperty;
	}

	public SimpleObjectProperty<Color> pendingLimitBuyColorProperty() {
		return pendingLimitBuyColor;
	}

	public SimpleObjectProperty<Color> pendingLimitSellColorProperty() {
		return pendingLimitSellColor;
	}

	public SimpleObjectProperty<Color> pendingMarketBuyColorProperty() {
		return pendingMarketBuyColor;
	}

	public SimpleObjectProperty<Color> pendingMarketSellColorProperty() {
		return pendingMarketSellColor;
	}

	public SimpleObjectProperty<Color> pendingStopLimitBuyColorProperty() {
		return pendingStopLimitBuyColor;
	}

	public SimpleObjectProperty<Color> pendingStopLimitSellColorProperty() {
		return pendingStopLimitSellColor;
	}

	public SimpleObjectProperty<Color> completedLimitBuyColorProperty() {
		return completedLimitBuyColor;
	}

	public SimpleObjectProperty<Color> completedLimitSellColorProperty() {
		return completedLimitSellColor;
	}

	public SimpleObjectProperty<Color> completedMarketBuyColorProperty() {
		return completedMarketBuyColor;
	}

	public SimpleObjectProperty<Color> completedMarketSellColorProperty() {
		return completedMarketSellColor;
	}

	public SimpleObjectProperty<Color> completedStopLimitBuyColorProperty() {
		return completedStopLimitBuyColor;
	}

	public SimpleObjectProperty<Color> completedStopLimitSellColorProperty() {
		return completedStopLimitSellColor;
	}

	public SimpleIntegerProperty pendingLimitBuyShapeIdProperty() {
		return pendingLimitBuyShapeId;
	}

	public SimpleIntegerProperty pendingLimitSellShapeIdProperty() {
		return pendingLimitSellShapeId;
	}

	public SimpleIntegerProperty pendingMarketBuyShapeIdProperty() {
		return pendingMarketBuyShapeId;
	}

	public SimpleIntegerProperty pendingMarketSellShapeIdProperty() {
		return pendingMarketSellShapeId;
	}

	public SimpleIntegerProperty pendingStopLimitBuyShapeIdProperty() {
		return pendingStopLimitBuyShapeId;
	}

	public SimpleIntegerProperty pendingStopLimitSellShapeIdProperty() {
		return pendingStopLimitSellShapeId;
	}

	public SimpleIntegerProperty completedLimitBuyShapeIdProperty() {
		return completeLimitBuyShapeId;
	}

	public SimpleIntegerProperty completedLimitSellShapeIdProperty() {
		return completeLimitSellShapeId;
	}

	public SimpleIntegerProperty completedMarketBuyShapeIdProperty() {
		return completeMarketBuyShapeId;
	}

	public SimpleIntegerProperty completedMarketSellShapeIdProperty() {
		return completeMarketSellShapeId;
	}

	public SimpleIntegerProperty completedStopLimitBuyShapeIdProperty() {
		return completeStopLimitBuyShapeId;
	}

	public SimpleIntegerProperty completedStopLimitSellShapeIdProperty() {
		return completeStopLimitSellShapeId;
	}

	/**
	 * Writes fields into a JSON object that the caller has already opened: three booleans, twelve
	 * web color strings and twelve shape numbers.
	 */
	@Override
	public void saveLayoutJSON(final JsonGenerator g) {
		try {
			g.writeBooleanField(JSON_SHOW_AT_ORDER_SENT_TIME, useOrderSentTime.get());
			g.writeBooleanField(JSON_SHOW_PENDING_AVERAGE, showPendingAveragePrice.get());
			g.writeBooleanField(JSON_SHOW_COMPLETED_ORDERS, showCompletedOrderProperty.get());

			g.writeStringField(JSON_PENDING_LMT_BUY_COLOR, JavaFXUtil.colorToWeb(pendingLimitBuyColor.get()));
			g.writeStringField(JSON_PENDING_LMT_SELL_COLOR, JavaFXUtil.colorToWeb(pendingLimitSellColor.get()));
			g.writeStringField(JSON_PENDING_MKT_BUY_COLOR, JavaFXUtil.colorToWeb(pendingMarketBuyColor.get()));
			g.writeStringField(JSON_PENDING_MKT_SELL_COLOR, JavaFXUtil.colorToWeb(pendingMarketSellColor.get()));
			g.writeStringField(JSON_PENDING_STOP_LMT_BUY_COLOR, JavaFXUtil.colorToWeb(pendingStopLimitBuyColor.get()));
			g.writeStringField(JSON_PENDING_STOP_LMT_SELL_COLOR, JavaFXUtil.colorToWeb(pendingStopLimitSellColor.get()));
			g.writeStringField(JSON_COMPLETED_LIMIT_BUY_COLOR, JavaFXUtil.colorToWeb(completedLimitBuyColor.get()));
			g.writeStringField(JSON_COMPLETED_LIMIT_SELL_COLOR, JavaFXUtil.colorToWeb(completedLimitSellColor.get()));
			g.writeStringField(JSON_COMPLETED_MKT_BUY_COLOR, JavaFXUtil.colorToWeb(completedMarketBuyColor.get()));
			g.writeStringField(JSON_COMPLETED_MKT_SELL_COLOR, JavaFXUtil.colorToWeb(completedMarketSellColor.get()));
			g.writeStringField(JSON_COMPLETED_STOP_LMT_BUY_COLOR, JavaFXUtil.colorToWeb(completedStopLimitBuyColor.get()));
			g.writeStringField(JSON_COMPLETED_STOP_LMT_SELL_COLOR, JavaFXUtil.colorToWeb(completedStopLimitSellColor.get()));

			g.writeNumberField(JSON_PENDING_LMT_BUY_SHAPE, pendingLimitBuyShapeId.get());
			g.writeNumberField(JSON_PENDING_LMT_SELL_SHAPE, pendingLimitSellShapeId.get());
			g.writeNumberField(JSON_PENDING_MKT_BUY_SHAPE, pendingMarketBuyShapeId.get());
			g.writeNumberField(JSON_PENDING_MKT_SELL_SHAPE, pendingMarketSellShapeId.get());
			g.writeNumberField(JSON_PENDING_STOP_LMT_BUY_SHAPE, pendingStopLimitBuyShapeId.get());
			g.writeNumberField(JSON_PENDING_STOP_LMT_SELL_SHAPE, pendingStopLimitSellShapeId.get());
			g.writeNumberField(JSON_COMPLETED_LIMIT_BUY_SHAPE, completeLimitBuyShapeId.get());
			g.writeNumberField(JSON_COMPLETED_LIMIT_SELL_SHAPE, completeLimitSellShapeId.get());
			g.writeNumberField(JSON_COMPLETED_MKT_BUY_SHAPE, completeMarketBuyShapeId.get());
			g.writeNumberField(JSON_COMPLETED_MKT_SELL_SHAPE, completeMarketSellShapeId.get());
			g.writeNumberField(JSON_COMPLETED_STOP_LMT_BUY_SHAPE, completeStopLimitBuyShapeId.get());
			g.writeNumberField(JSON_COMPLETED_STOP_LMT_SELL_SHAPE, completeStopLimitSellShapeId.get());
		} catch (Exception e) {
			// A failure stops writing at that field, leaving the earlier fields in the output; the
			// exception is only printed.
			StringOut.printException(e);
		}
	}

	/**
	 * Each set fires its property's listeners only when the value really changes. A restored
	 * useOrderSentTime of true therefore re-times existing points, and false for a show flag pulls
	 * its series off the chart.
	 */
	@Override
	public void loadLayoutJSON(JsonNode rootNode) {
		// path() gives a missing node for an absent key, so asBoolean returns the given default,
		// which matches the field initializer.
		useOrderSentTime.set(rootNode.path(JSON_SHOW_AT_ORDER_SENT_TIME).asBoolean(false));
		showPendingAveragePrice.set(rootNode.path(JSON_SHOW_PENDING_AVERAGE).asBoolean(true));
		showCompletedOrderProperty.set(rootNode.path(JSON_SHOW_COMPLETED_ORDERS).asBoolean(true));

		// Colors fall back to the buy or sell default when ChartFXUtil cannot supply one for the
		// key.
		pendingLimitBuyColor.set(ChartFXUtil.loadColorFromJSON(rootNode, JSON_PENDING_LMT_BUY_COLOR, DEFAULT_BUY_COLOR));
		pendingLimitSellColor.set(ChartFXUtil.loadColorFromJSON(rootNode, JSON_PENDING_LMT_SELL_COLOR, DEFAULT_SELL_COLOR));
		pendingMarketBuyColor.set(ChartFXUtil.loadColorFromJSON(rootNode, JSON_PENDING_MKT_BUY_COLOR, DEFAULT_BUY_COLOR));
		pendingMarketSellColor.set(ChartFXUtil.loadColorFromJSON(rootNode, JSON_PENDING_MKT_SELL_COLOR, DEFAULT_SELL_COLOR));
		pendingStopLimitBuyColor.set(ChartFXUtil.loadColorFromJSON(rootNode, JSON_PENDING_STOP_LMT_BUY_COLOR, DEFAULT_BUY_COLOR));
		pendingStopLimitSellColor.set(ChartFXUtil.loadColorFromJSON(rootNode, JSON_PENDING_STOP_LMT_SELL_COLOR, DEFAULT_SELL_COLOR));
		completedLimitBuyColor.set(ChartFXUtil.loadColorFromJSON(rootNode, JSON_COMPLETED_LIMIT_BUY_COLOR, DEFAULT_BUY_COLOR));
		completedLimitSellColor.set(ChartFXUtil.loadColorFromJSON(rootNode, JSON_COMPLETED_LIMIT_SELL_COLOR, DEFAULT_SELL_COLOR));
		completedMarketBuyColor.set(ChartFXUtil.loadColorFromJSON(rootNode, JSON_COMPLETED_MKT_BUY_COLOR, DEFAULT_BUY_COLOR));
		completedMarketSellColor.set(ChartFXUtil.loadColorFromJSON(rootNode, JSON_COMPLETED_MKT_SELL_COLOR, DEFAULT_SELL_COLOR));
		completedStopLimitBuyColor.set(ChartFXUtil.loadColorFromJSON(rootNode, JSON_COMPLETED_STOP_LMT_BUY_COLOR, DEFAULT_BUY_COLOR));
		completedStopLimitSellColor.set(ChartFXUtil.loadColorFromJSON(rootNode, JSON_COMPLETED_STOP_LMT_SELL_COLOR, DEFAULT_SELL_COLOR));

		// A missing key keeps the default, 7 for pending kinds and 8 for completed kinds.
		pendingLimitBuyShapeId.set(loadShapeFromJSON(rootNode, JSON_PENDING_LMT_BUY_SHAPE, 7));
		pendingLimitSellShapeId.set(loadShapeFromJSON(rootNode, JSON_PENDING_LMT_SELL_SHAPE, 7));
		pendingMarketBuyShapeId.set(loadShapeFromJSON(rootNode, JSON_PENDING_MKT_BUY_SHAPE, 7));
		pendingMarketSellShapeId.set(loadShapeFromJSON(rootNode, JSON_PENDING_MKT_SELL_SHAPE, 7));
		pendingStopLimitBuyShapeId.set(loadShapeFromJSON(rootNode, JSON_PENDING_STOP_LMT_BUY_SHAPE, 7));
		pendingStopLimitSellShapeId.set(loadShapeFromJSON(rootNode, JSON_PENDING_STOP_LMT_SELL_SHAPE, 7));
		completeLimitBuyShapeId.set(loadShapeFromJSON(rootNode, JSON_COMPLETED_LIMIT_BUY_SHAPE, 8));
		completeLimitSellShapeId.set(loadShapeFromJSON(rootNode, JSON_COMPLETED_LIMIT_SELL_SHAPE, 8));
		completeMarketBuyShapeId.set(loadShapeFromJSON(rootNode, JSON_COMPLETED_MKT_BUY_SHAPE, 8));
		completeMarketSellShapeId.set(loadShapeFromJSON(rootNode, JSON_COMPLETED_MKT_SELL_SHAPE, 8));
		completeStopLimitBuyShapeId.set(loadShapeFromJSON(rootNode, JSON_COMPLETED_STOP_LMT_BUY_SHAPE, 8));
		completeStopLimitSellShapeId.set(loadShapeFromJSON(rootNode, JSON_COMPLETED_STOP_LMT_SELL_SHAPE, 8));
	}

	/**
	 * Unlike the booleans, this uses get(), which returns null for an absent key. Example: no
	 * "pending.lmt.buy.shape" key gives 7, but a present non-numeric value such as "abc" gives
	 * asInt's fallback of 0, not the default.
	 */
	private int loadShapeFromJSON(JsonNode node, String id, Integer defaultValue) {
		int shapeId = defaultValue;
		JsonNode json = node.get(id);
		if (json != null) {
			shapeId = json.asInt(0);
		}
		return shapeId;
	}

	/**
	 * Called with map changes from the order collection. A replaced map entry reports both added
	 * and removed; the add branch wins, and the add methods then update the existing point for
	 * that id rather than removing it.
	 */
	public void onChanged(MapChangeListener.Change<? extends String, ? extends OEMessage> change) {
		if (change.wasAdded()) {
			OEMessage message = change.getValueAdded();
			if (message instanceof OEPendingMessage) {
				addPendingMessage((OEPendingMessage) message);
			} else if (message instanceof OEPositionMessage) {
				addPositionMessage((OEPositionMessage) message);
			} else {
				StringOut.println("FX Order Study tried to add unknown message type " + message.getClass().getName());
			}
		} else if (change.wasRemoved()) {
			// A pure removal gets here; the message removed decides which series is searched.
			OEMessage message = change.getValueRemoved();
			if (message instanceof OEPendingMessage) {
				removePendingMessage((OEPendingMessage) message);
			} else if (message instanceof OEPositionMessage) {
				removePositionMessage((OEPositionMessage) message);
			} else {
				StringOut.println("FX Order Study tried to remove unknown message type " + message.getClass().getName());
			}
		}
	}

	/**
	 * Get the order sent or received time for the order, depending on configuration
	 *
	 * @param message the order
	 * @return the timestamp of the order, or null if the message has no date field
	 */
	private Instant getOrderTime(OEMessage message) {
		// With no field found, or a found field that is not a date-time, the method returns null
		// and callers skip or keep the point.
		OEField field = null;
		if (message instanceof OEPositionMessage) {
			// Position and pending messages read their own field here; any other message kind
			// leaves field null.
			field = message.findField(24599);
		} else if (message instanceof OEPendingMessage) {
			field = message.findField(789);
		}

		// When the sent-time setting is off, field 110 replaces the kind-based choice for every
		// message kind.
		if (!useOrderSentTime.get()) {
			field = message.findField(110);
		}
		if(field != null && field instanceof OEFieldDateTime) {
			OEFieldDateTime date = (OEFieldDateTime) field;
			return date.getCal().toInstant();
		}
		return null;
	}

	/**
	 * Time, time filter and order id are read on the calling thread. The point itself is created
	 * or moved in a later FX task that captures those values.
	 */
	protected void addPendingMessage(OEPendingMessage message) {
		Instant date = getOrderTime(message);
		// A message with no usable date, or one two days old or older, is dropped here without a
		// trace.
		if(date != null && isOrderTimeAllowed(date)) {
			String mainOrderId = message.getString(253);

			// Type 0 is handled as market and 1 as limit, going by their traces and target series;
			// each message lands in only one series.
			int orderType = message.getOrderType();
			switch (orderType) {
				case 0:
					if (DEBUG) {
						StringOut.println("FX_PEN: Pending market order added");
					}
					// First message for an id creates a point at (time, field 61 price) whose
					// extra value is the message; later messages for that id move the same point.
					Platform.runLater(() -> {
						XYChart.Data<Instant, Number> orderData = pendingIndexByOrderId.get(mainOrderId);
						OEFieldPrice price = message.getPrice(61);
						if (orderData == null) {
							// Side is read only when the point is created, so the node's buy or
							// sell styling stays fixed for the life of the point.
							int side = message.getTradeType();
							orderData = new XYChart.Data(date, price.getDataAsDouble(), message);
							OrderNode node = null;
							if (OEFieldTradeType.isBuyType(side)) {
								node = new OrderNode(pendingMarketBuyShapeId, pendingMarketBuyColor);
							} else {
								node = new OrderNode(pendingMarketSellShapeId, pendingMarketSellColor);
							}
							//Add click handler
							node.setOnMouseClicked(new ChangeTicketListener(orderData));
							orderData.setNode(node);

							// The map entry and the series entry are both made in this one FX
							// task, so removePendingMessage always finds them together.
							pendingIndexByOrderId.put(mainOrderId, orderData);
							marketPendingOrders.getData().add(orderData);
						} else {// We are updating a pending order
							orderData.setXValue(date);
							orderData.setYValue(price.getDataAsDouble());
							orderData.setExtraValue(message);
						}
					});
					break;
				case 1:
					if (DEBUG) {
						StringOut.println("FX_PEN: Pending limit order added");
					}
					Platform.runLater(() -> {
						XYChart.Data<Instant, Number> orderData = pendingIndexByOrderId.get(mainOrderId);
						OEFieldPrice price = message.getPrice(61);
						if (orderData == null) {
							int side = message.getTradeType();
							orderData = new XYChart.Data(date, price.getDataAsDouble(), message);

							OrderNode node = null;
							if (OEFieldTradeType.isBuyType(side)) {
								node = new OrderNode(pendingLimitBuyShapeId, pendingLimitBuyColor);
							} else {
								node = new OrderNode(pendingLimitSellShapeId, pendingLimitSellColor);
							}

							//Add click handler
							node.setOnMouseClicked(new ChangeTicketListener(orderData));
							orderData.setNode(node);

							pendingIndexByOrderId.put(mainOrderId, orderData);
							limitPendingOrders.getData().add(orderData);
						} else {
							orderData.setXValue(date);
							orderData.setYValue(price.getDataAsDouble());
							orderData.setExtraValue(message);
						}
						// Handle average price, only show it once shares have traded
						XYChart.Data<Instant, Number> avgPxData = pendingAvgPxByOrderId.get(mainOrderId);
						OEFieldPrice avgPx = message.getPrice(24601);
						OEFieldLong sharesTraded = message.getLong(36);
						// If a later message no longer meets this test, the existing average point
						// is left where it is.
						if (avgPx != null && sharesTraded != null && sharesTraded.getLongInteger() > 0) {
							if (avgPxData == null) {
								avgPxData = new XYChart.Data(date, avgPx.getDataAsDouble() + AVG_OFFSET, message);
								PendingAveragePriceNode node = new PendingAveragePriceNode();
								avgPxData.setNode(node);
								limitPendingAvgPrice.getData().add(avgPxData);
								pendingAvgPxByOrderId.put(mainOrderId, avgPxData);
							} else {
								avgPxData.setXValue(date);
								avgPxData.setYValue(avgPx.getDataAsDouble() + AVG_OFFSET);
								avgPxData.setExtraValue(message);
							}
						}
					});
					break;
				case 2:
					if (DEBUG) {
						StringOut.println("FX_PEN: Pending stop order added");
					}
					break;
				case 3:
					break;
				// Unknown types are reported with their name and number and plotted nowhere.
				default://We don't understand type
					StringOut.println("FX Pending Order Study: Recieved order type " + OEFieldOrderType.mapOrderTypeName(orderType) + "(" + orderType + "), but don't know where to put it");
					break;
			}
		}
	}

	/**
	 * The map entry and the point are both removed later on the FX thread, in posting order with
	 * the adds. Removal is tried on all three pending series so the caller need not
	 * know which one holds the point. With no entry for the id, orderData is null and every remove
	 * does nothing.
	 */
	private void removePendingMessage(OEPendingMessage message) {
		String mainOrderId = message.getString(253);
		Platform.runLater(() -> {
			// remove on a map returns the old entry, or null when the id was never plotted.
			XYChart.Data<Instant, Number> orderData = pendingIndexByOrderId.remove(mainOrderId);
			limitPendingOrders.getData().remove(orderData);
			marketPendingOrders.getData().remove(orderData);
			stopPendingOrders.getData().remove(orderData);
			XYChart.Data<Instant, Number> avgPxPendingData = pendingAvgPxByOrderId.remove(mainOrderId);
			limitPendingAvgPrice.getData().remove(avgPxPendingData);
		});
	}

	/**
	 * Mirrors addPendingMessage for fills, except that the plotted price is field 24601 and the
	 * point gets no click handler.
	 */
	protected void addPositionMessage(OEPositionMessage message) {
		Instant date = getOrderTime(message);
		if(date != null && isOrderTimeAllowed(date)) {
			String mainOrderId = message.getString(253);

			int orderType = message.getOrderType();

			switch (orderType) {
				case 0:
					if (DEBUG) {
						StringOut.println("FX_POS: Market order position added");
					}
					Platform.runLater(() -> {
						//Ignore position if we have a pending for it
						if (pendingIndexByOrderId.get(mainOrderId) != null) {
							if (DEBUG) {
								StringOut.println("Ignoring position, there is a pending");
							}
							return;
						}
						XYChart.Data<Instant, Number> orderData = positionIndexByOrderId.get(mainOrderId);
						// if no data, this is a new position
						OEFieldPrice price = message.getPrice(24601);

						if (orderData == null) {
							int side = message.getTradeType();
							orderData = new XYChart.Data(date, price.getDataAsDouble(), message);

							if (OEFieldTradeType.isBuyType(side)) {
								OrderNode node = new OrderNode(completeMarketBuyShapeId, completedMarketBuyColor);
								orderData.setNode(node);
							} else {
								OrderNode node = new OrderNode(completeMarketSellShapeId, completedMarketSellColor);
								orderData.setNode(node);
							}
							// Both branches put their points into limitCompletedOrders, the series
							// that showCompletedOrderProperty toggles.
							positionIndexByOrderId.put(mainOrderId, orderData);
							limitCompletedOrders.getData().add(orderData);
						} else {
							orderData.setXValue(date);
							orderData.setYValue(price.getDataAsDouble());
							orderData.setExtraValue(message);
						}
					});
					break;
				case 1:
					if (DEBUG) {
						StringOut.println("FX_POS: Limit order position added");
					}
					Platform.runLater(() -> {
						//Ignore position if we have a pending for it
						if (pendingIndexByOrderId.get(mainOrderId) != null) {
							if (DEBUG) {
								StringOut.println("Ignoring position, there is a pending");
							}
							return;
						}
						XYChart.Data<Instant, Number> orderData = positionIndexByOrderId.get(mainOrderId);
						// if no data, this is a new position
						OEFieldPrice price = message.getPrice(24601);
						// An existing position point keeps its original node and only has its
						// time, price and message refreshed.
						if (orderData == null) {
							int side = message.getTradeType();
							orderData = new XYChart.Data(date, price.getDataAsDouble(), message);
							if (OEFieldTradeType.isBuyType(side)) {
								OrderNode node = new OrderNode(completeLimitBuyShapeId, completedLimitBuyColor);
								orderData.setNode(node);
							} else {
								OrderNode node = new OrderNode(completeLimitSellShapeId, completedLimitSellColor);
								orderData.setNode(node);
							}
							positionIndexByOrderId.put(mainOrderId, orderData);
							limitCompletedOrders.getData().add(orderData);
						} else {
							orderData.setXValue(date);
							orderData.setYValue(price.getDataAsDouble());
							orderData.setExtraValue(message);
						}
					});
					break;
				case 2:
					if (DEBUG) {
						StringOut.println("FX_POS: Stop order position added");
					}
					break;
				// Type 3 also falls through to this default and is logged, unlike in
				// addPendingMessage.
				default:
					StringOut.println("FX Pending Order Study: Recieved order type " + OEFieldOrderType.mapOrderTypeName(orderType) + "(" + orderType + "), but don't know where to put it");
					break;
			}
		}
	}

	/**
	 * Only orders from the last 2 days are shown.
	 */
	private boolean isOrderTimeAllowed(Instant orderTime) {
		// The cutoff is computed at each call and applied only when a message is added; a point
		// already plotted stays as it ages.
		return orderTime.isAfter(Instant.now().minus(2, ChronoUnit.DAYS));
	}

	/**
	 * As with pending removal, the map entry and the point both go later on the FX
	 * thread. A missing id leaves nothing to remove.
	 */
	private void removePositionMessage(OEPositionMessage message) {
		String mainOrderId = message.getString(253);

		// Removal is tried on all three completed series, so it works whichever series holds the
		// point.
		Platform.runLater(() -> {
			XYChart.Data<Instant, Number> orderData = positionIndexByOrderId.remove(mainOrderId);
			limitCompletedOrders.getData().remove(orderData);
			marketCompletedOrders.getData().remove(orderData);
			stopLimitCompletedOrders.getData().remove(orderData);
		});
	}

	/**
	 * The outer task runs on the FX thread, but each addPendingMessage posts its own task. The
	 * points therefore appear only after this loop has finished and released the lock on the
	 * series object.
	 */
	@Override
	public void populatePendingFromSource(Collection<OEPendingMessage> source) {
		Platform.runLater(() -> {
			synchronized (limitPendingOrders) {
				for (OEPendingMessage message : source) {
					addPendingMessage(message);
				}
			}
		});

	}

	@Override
	public void populatePositionFromSource(Collection<OEPositionMessage> source) {
		// Same pattern as the pending bulk load, locking on limitCompletedOrders while it posts
		// one add task per position message.
		Platform.runLater(() -> {
			synchronized (limitCompletedOrders) {
				for (OEPositionMessage message : source) {
					addPositionMessage(message);
				}
			}
		});
	}

	@Override
	protected void updateCSS() {

	}


	@Override
	public Node getConfigurationNode() {
		// Each call builds a new panel around this study, which edits the properties exposed
		// above.
		return new OrdersStudyConfigPanel(this);
	}

	/**
	 * Listeners are detached before the FX-thread clear, so new map events cannot post fresh
	 * points. Add tasks already queued still run before the clear and are wiped by it.
	 */
	@Override
	public void dispose() {
		useOrderSentTime.removeListener(orderTimeSettingListener);
		showPendingAveragePrice.removeListener(showPendingAvgPxChangeListener);
		showCompletedOrderProperty.removeListener(showCompletedOrderChangeListener);

		dataSource.getOrderCollection().removePendingStudyListener(this);
		dataSource.getOrderCollection().removePositionStudyListener(this);

		// Removed synchronously, before clear runs, so the caller's stack listener is not told
		// about the final clearing.
		limitPendingOrders.getData().removeListener(stackDataChangeListener);
		limitPendingAvgPrice.getData().removeListener(stackDataChangeListener);
		marketPendingOrders.getData().removeListener(stackDataChangeListener);
		stopPendingOrders.getData().removeListener(stackDataChangeListener);
		limitCompletedOrders.getData().removeListener(stackDataChangeListener);
		marketCompletedOrders.getData().removeListener(stackDataChangeListener);
		stopLimitCompletedOrders.getData().removeListener(stackDataChangeListener);
		clear();
	}

	@Override
	public void clear() {
		// Maps and series are emptied in one FX task. No later task can find a map entry whose
		// point is gone, or a point with no map entry.
		Platform.runLater(() -> {
			pendingIndexByOrderId.clear();
			pendingAvgPxByOrderId.clear();
			positionIndexByOrderId.clear();
			limitPendingOrders.getData().clear();
			limitPendingAvgPrice.getData().clear();
			marketPendingOrders.getData().clear();
			stopPendingOrders.getData().clear();
			limitCompletedOrders.getData().clear();
			marketCompletedOrders.getData().clear();
			stopLimitCompletedOrders.getData().clear();
		});
	}

	/**
	 * Shows or hides one series by adding it to or removing it from the shared chart list rather
	 * than by emptying its data, so its points survive being hidden.
	 */
	class ToggleStudyListener implements ChangeListener<Boolean> {
		private XYChart.Series<Instant, Number> series;

		public ToggleStudyListener(XYChart.Series<Instant, Number> series) {
			this.series = series;
		}

		@Override
		public void changed(ObservableValue<? extends Boolean> observable, Boolean oldShowStudy, Boolean newShowStudy) {
			if (newShowStudy) {
				int index = chartData.indexOf(series);
				// The presence check runs on the thread that fired the change. The add runs later,
				// so two quick true values could both see the series as absent.
				if (index == -1) {
					Platform.runLater(() -> chartData.add(series));
				}
			} else {
				// Removing a series that is not in the list leaves the list unchanged.
				Platform.runLater(() -> chartData.remove(series));
			}
		}
	}

	/**
	 * Updates the order time with new time domain depending on user setting
	 */
	class DisplayOrderTimeSettingChangeListener implements ChangeListener<Boolean> {
		/**
		 * Runs on whichever thread sets useOrderSentTime. The property already holds the new value
		 * at this point, so getOrderTime picks the new time source.
		 */
		@Override
		public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
			//The setting has changed so change all the dates to match
			processTimes(limitPendingOrders.getData());
			processTimes(limitPendingAvgPrice.getData());
			processTimes(marketPendingOrders.getData());
			processTimes(stopPendingOrders.getData());
			processTimes(limitCompletedOrders.getData());
			processTimes(marketCompletedOrders.getData());
			processTimes(stopLimitCompletedOrders.getData());
		}

		/**
		 * Each point's extra value holds its message, set at creation and refreshed on update, so
		 * the time can be recomputed. Example: a point at received time 10:00:05 moves to sent
		 * time 10:00:03 when the setting turns on.
		 */
		private void processTimes(ObservableList<XYChart.Data<Instant, Number>> data) {
			for (XYChart.Data<Instant, Number> item : data) {
				OEMessage message = (OEMessage) item.getExtraValue();
				Instant newTime = getOrderTime(message);
				// A null time leaves the point where it is, and an unchanged time skips the setter
				// and its change events.
				if (newTime != null && !item.getXValue().equals(newTime)) {
					if(DEBUG) {
						StringOut.println("Changed date from " + item.getXValue() + " to " + newTime);
					}
					item.setXValue(newTime);
				}
			}
		}
	}
}
