/*
 * Presents a form for an orders study: three check boxes for general display options, then a grid
 * of order kinds, each with a buy and a sell side holding a clickable shape button and a colour
 * picker. init copies every study setting into the controls and into twelve panel-local integer
 * properties that hold shape ids, so edits stay inside the panel until commitSettings writes all
 * of them back to the study. Each shape button is tied to one of those properties: a click opens a
 * NodeShapeDialog on the Swing event thread, and any change to the property redraws the button's
 * shape. The reset button restores default colours and shape ids in the controls only.
 */
package com.rentazo.fa.view.chartfx.studies.config;

import com.rentazo.fa.view.chartfx.NodeShapeDialog;
import com.rentazo.fa.view.chartfx.SVGShapes;
import com.rentazo.fa.view.chartfx.studies.OrdersStudy;

import java.awt.Container;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.SVGPath;

import javax.swing.SwingUtilities;

public class OrdersStudyConfigPanel extends BaseConfigurationPanel {
    private static final String DRAW_ORDER_AT_SENT_TIME     = "Draw order at sent time";
	private static final String SHOW_AVG_ON_PENDING         = "Show average price on pending orders";
    private static final String SHOW_COMPLETED_ORDERS       = "Show completed orders";
    private static final String PENDING_LIMIT               = "Pending Limit";
    private static final String PENDING_MKT                 = "Pending Market";
    private static final String COMPLETED_LIMIT             = "Completed Limit";
    private static final String COMPLETED_MKT               = "Completed Market";
    private static final String PENDING_STOP_LIMIT          = "Pending Stop Limit";
    private static final String COMPLETED_STOP_LIMIT        = "Completed Stop Limit";
    private static final String RESET                       = "Reset";
    /**
     * Fixed size in pixels for every shape button; getShapeButton sets minimum, preferred and
     * maximum to these values so the grid can neither stretch nor shrink the buttons.
     */
    private static final int    NODE_BUTTON_WIDTH           = 25;
    private static final int    NODE_BUTTON_HEIGHT          = 25;

    private Button              resetButton                 = new Button(RESET);
	private CheckBox            useOrderSentTime 		    = new CheckBox(DRAW_ORDER_AT_SENT_TIME);
	private CheckBox            showPendingAveragePrice     = new CheckBox(SHOW_AVG_ON_PENDING);
	private CheckBox            showCompletedOrders 		= new CheckBox(SHOW_COMPLETED_ORDERS);

    /**
     * One picker per order kind and side; each is loaded from the study in init and reaches the
     * study again only in commitSettings.
     */
    private ColorPicker         pendingBuyColor             = new ColorPicker();
    private ColorPicker         pendingSellColor            = new ColorPicker();
    private ColorPicker         pendingMktBuyColor          = new ColorPicker();
    private ColorPicker         pendingMktSellColor         = new ColorPicker();

    private ColorPicker         pendingStopLimitBuyColor    = new ColorPicker();
    private ColorPicker         pendingStopLimitSellColor   = new ColorPicker();
    private ColorPicker         completedLmtBuyColor        = new ColorPicker();
    private ColorPicker         completedLmtSellColor       = new ColorPicker();
    private ColorPicker         completedMktBuyColor        = new ColorPicker();
    private ColorPicker         completedMktSellColor       = new ColorPicker();

    private ColorPicker         completedStopLimitBuyColor  = new ColorPicker();
    private ColorPicker         completedStopLimitSellColor = new ColorPicker();
    /**
     * Working copies of the study's shape ids, one per order kind and side. Each is watched by the
     * button made for it in getShapeButton and passed to NodeShapeDialog when that button is
     * clicked, and the reset handler overwrites them; the study sees their values only in
     * commitSettings.
     */
    private SimpleIntegerProperty pendingLmtBuyOrderNode    = new SimpleIntegerProperty();
    private SimpleIntegerProperty pendingLmtSellOrderNode   = new SimpleIntegerProperty();
    private SimpleIntegerProperty pendingMktBuyOrderNode    = new SimpleIntegerProperty();
    private SimpleIntegerProperty pendingMktSellOrderNode   = new SimpleIntegerProperty();
    private SimpleIntegerProperty pendingStopLmtBuyOrderNode = new SimpleIntegerProperty();
    private SimpleIntegerProperty pendingStopLmtSellOrderNode = new SimpleIntegerProperty();
    private SimpleIntegerProperty completedLmtBuyOrderNode  = new SimpleIntegerProperty();
    private SimpleIntegerProperty completedLmtSellOrderNode = new SimpleIntegerProperty();
    private SimpleIntegerProperty completedMktBuyOrderNode  = new SimpleIntegerProperty();
    private SimpleIntegerProperty completedMktSellOrderNode = new SimpleIntegerProperty();
    private SimpleIntegerProperty completedStopLmtBuyOrderNode = new SimpleIntegerProperty();
    private SimpleIntegerProperty completedStopLmtSellOrderNode = new SimpleIntegerProperty();
    /**
     * Swing container passed to NodeShapeDialog; it stays null until setSwingParentContainer is
     * called.
     */
    private Container parent;

    private OrdersStudy study;


    /**
     * The study is stored before init runs, because init reads every check box, colour and shape
     * id from it.
     */
    public OrdersStudyConfigPanel(OrdersStudy study) {
        super(study);
        this.study = study;
        init();
    }

    /**
     * Keeps a shape button's outline in step with its shape id property: on each change it looks
     * up the SVG path for the new id and makes it the button's shape. getShapeButton registers one
     * of these per button it builds.
     */
    class ButtonShapeChangeListener implements ChangeListener<Number> {
        private Button button;
        public ButtonShapeChangeListener(Button button) {
            this.button = button;
        }

        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            // intValue is needed because the listener is typed on Number, the value type of an
            // integer property's change events.
            SVGPath path = SVGShapes.getSVGPathById(newValue.intValue());
            button.shapeProperty().set(path);
        }
    }

    /**
     * Opens the shape chooser for one order kind and side, handing it the panel-local shape id
     * property tied to the clicked button.
     */
    class NodeButtonEventHandler implements EventHandler<ActionEvent> {
        private SimpleIntegerProperty shapeId;

        public NodeButtonEventHandler(SimpleIntegerProperty shapeId) {
            this.shapeId = shapeId;

        }
        @Override
        public void handle(ActionEvent event) {
            // The action fires on the JavaFX thread, but NodeShapeDialog takes a Swing container,
            // so the dialog is built later on the Swing event thread; parent is read at that
            // moment, not when the handler was created.
            SwingUtilities.invokeLater(() -> {
                new NodeShapeDialog(parent, shapeId);
            });
        }
    }

    /**
     * Runs once from the constructor: wires the reset handler, loads every check box, picker and
     * shape id from the study, then builds the layout.
     */
    private void init() {
        resetButton.setOnAction(new ResetButtonEventHandler());
        useOrderSentTime.setSelected(study.displayOrderAtSentTime().get());
        showCompletedOrders.setSelected(study.showCompletedOrderProperty().get());
        showPendingAveragePrice.setSelected(study.showPendingAveragePriceProperty().get());

        pendingBuyColor.setValue(study.pendingLimitBuyColorProperty().get());
        pendingSellColor.setValue(study.pendingLimitSellColorProperty().get());
        pendingMktBuyColor.setValue(study.pendingMarketBuyColorProperty().get());
        pendingMktSellColor.setValue(study.pendingMarketSellColorProperty().get());
        pendingStopLimitBuyColor.setValue(study.pendingStopLimitBuyColorProperty().get());
        pendingStopLimitSellColor.setValue(study.pendingStopLimitSellColorProperty().get());


        completedLmtBuyColor.setValue(study.completedLimitBuyColorProperty().get());
        completedLmtSellColor.setValue(study.completedLimitSellColorProperty().get());
        completedMktBuyColor.setValue(study.completedMarketBuyColorProperty().get());
        completedMktSellColor.setValue(study.completedMarketSellColorProperty().get());
        completedStopLimitBuyColor.setValue(study.completedStopLimitBuyColorProperty().get());
        completedStopLimitSellColor.setValue(study.completedStopLimitSellColorProperty().get());

        // Shape ids must be loaded before the grid is built below, because getShapeButton reads
        // each property's current id to draw the button's first shape; later changes reach the
        // button only through its listener.
        pendingLmtBuyOrderNode.set(study.pendingLimitBuyShapeIdProperty().get());
        pendingLmtSellOrderNode.set(study.pendingLimitSellShapeIdProperty().get());
        pendingMktBuyOrderNode.set(study.pendingMarketBuyShapeIdProperty().get());
        pendingMktSellOrderNode.set(study.pendingMarketSellShapeIdProperty().get());
        pendingStopLmtBuyOrderNode.set(study.pendingStopLimitBuyShapeIdProperty().get());
        pendingStopLmtSellOrderNode.set(study.pendingStopLimitSellShapeIdProperty().get());
        completedLmtBuyOrderNode.set(study.completedLimitBuyShapeIdProperty().get());
        completedLmtSellOrderNode.set(study.completedLimitSellShapeIdProperty().get());
        completedMktBuyOrderNode.set(study.completedMarketBuyShapeIdProperty().get());
        completedMktSellOrderNode.set(study.completedMarketSellShapeIdProperty().get());
        completedStopLmtBuyOrderNode.set(study.completedStopLimitBuyShapeIdProperty().get());
        completedStopLmtSellOrderNode.set(study.completedStopLimitSellShapeIdProperty().get());

        // General options stack in one column, one option per row.
        GridPane generalPane = new GridPane();
        generalPane.getStyleClass().add("rentazo-dialog");
        generalPane.add(useOrderSentTime,0 , 0 );
        generalPane.add(showCompletedOrders,0 , 1 );
        generalPane.add(showPendingAveragePrice,0 , 2 );


        GridPane nodePane = new GridPane();
        nodePane.getStyleClass().add("rentazo-dialog");
        Label instructions = new Label("Click on an image below to change it and use the button on its right to change\n" +
                "the color it will use when displayed on the chart.");

        // The instructions sit in row 0 spanning seven columns, which covers labels in column 0,
        // buy controls in columns 2 and 3 and sell controls in columns 5 and 6; columns 1 and 4
        // stay empty as gaps.
        nodePane.add(instructions, 0,0, 7, 1);

        nodePane.add(new Label("Buy") ,     2, 2);
        nodePane.add(new Label("Sell") ,    5, 2);
        // Each separator spans two columns so it underlines both the shape button and the colour
        // picker of its side.
        nodePane.add(new Separator() ,      2, 3, 2, 1);
        nodePane.add(new Separator(),       5, 3, 2, 1);
        // Rows 4 to 9 follow one pattern: label, buy shape button, buy colour, sell shape button,
        // sell colour. Each row pairs a picker with the shape property of the same kind and side,
        // so reordering rows must move both together.
        nodePane.add(new Label(PENDING_LIMIT) ,     0 , 4);
        nodePane.add(getShapeButton(pendingLmtBuyOrderNode),        2,    4);
        nodePane.add(pendingBuyColor,               3,  4);
        nodePane.add(getShapeButton(pendingLmtSellOrderNode),       5,    4);
        nodePane.add(pendingSellColor,              6,  4);
        nodePane.add(new Label(PENDING_MKT) ,       0 , 5);
        nodePane.add(getShapeButton(pendingMktBuyOrderNode),        2,    5);
        nodePane.add(pendingMktBuyColor,            3,  5);
        nodePane.add(getShapeButton(pendingMktSellOrderNode),       5, 5);
        nodePane.add(pendingMktSellColor,           6,  5);
        nodePane.add(new Label(COMPLETED_LIMIT) ,   0, 6);
        nodePane.add(getShapeButton(completedLmtBuyOrderNode),      2, 6);
        nodePane.add(completedLmtBuyColor,          3,  6);
        nodePane.add(getShapeButton(completedLmtSellOrderNode),     5,6);
        nodePane.add(completedLmtSellColor,         6,  6);
        nodePane.add(new Label(COMPLETED_MKT),      0, 7);
        nodePane.add(getShapeButton(completedMktBuyOrderNode),      2, 7);
        nodePane.add(completedMktBuyColor,          3,  7);
        nodePane.add(getShapeButton(completedMktSellOrderNode),     5, 7);
        nodePane.add(completedMktSellColor,         6,  7);
        nodePane.add(new Label(PENDING_STOP_LIMIT), 0, 8);
        nodePane.add(getShapeButton(pendingStopLmtBuyOrderNode),    2, 8);
        nodePane.add(pendingStopLimitBuyColor,      3,  8);
        nodePane.add(getShapeButton(pendingStopLmtSellOrderNode),   5, 8);
        nodePane.add(pendingStopLimitSellColor,     6,  8);
        nodePane.add(new Label(COMPLETED_STOP_LIMIT), 0, 9);
        nodePane.add(getShapeButton(completedStopLmtBuyOrderNode),  2, 9);
        nodePane.add(completedStopLimitBuyColor,    3,  9);
        nodePane.add(getShapeButton(completedStopLmtSellOrderNode), 5, 9);
        nodePane.add(completedStopLimitSellColor,   6,  9);
        // The reset button sits at column 10 of the last order row, beyond the instruction span.
        nodePane.add(resetButton, 10, 9);

        // General options go above the order grid.
        VBox mainPane = new VBox();
        mainPane.getChildren().add(generalPane);
        mainPane.getChildren().add(nodePane);

        setCenter(mainPane);
    }

    /**
     * Builds one fixed-size, black-filled button whose outline is the SVG path for the property's
     * current id. The click handler and the change listener both hold the same property, so a new
     * id written to it redraws the button. Each call adds another listener, so calling it twice
     * for one property leaves two buttons tracking it.
     */
    private Button getShapeButton(SimpleIntegerProperty shapeId) {
        Button button = new Button();
        // The region's background is painted inside its shape, so the SVG path shows as a black
        // figure.
        button.setBackground(new Background(new BackgroundFill(Color.BLACK, CornerRadii.EMPTY, Insets.EMPTY)));
        SVGPath path = SVGShapes.getSVGPathById(shapeId.get());
        button.shapeProperty().set(path);
        button.setBorder(new Border(new BorderStroke(Color.BLACK,
                BorderStrokeStyle.SOLID, null, null)));
        button.setOnAction(new NodeButtonEventHandler(shapeId));
        // Setting minimum, preferred and maximum to the same values pins the button at 25 by 25;
        // with scaleShape at its default the SVG path is scaled to fit that box.
        button.setMinHeight(NODE_BUTTON_HEIGHT);
        button.setMinWidth(NODE_BUTTON_WIDTH);
        button.setPrefHeight(NODE_BUTTON_HEIGHT);
        button.setPrefWidth(NODE_BUTTON_WIDTH);
        button.setMaxHeight(NODE_BUTTON_HEIGHT);
        button.setMaxWidth(NODE_BUTTON_WIDTH);
        shapeId.addListener(new ButtonShapeChangeListener(button));
        return button;

    }


    @Override
    public void setSwingParentContainer(Container container) {
        this.parent = container;

    }

    /**
     * Copies every control and shape id property into the study: the three flags, twelve colours
     * and twelve shape ids. The panel keeps no record of the starting values, so everything is
     * written even when unchanged.
     */
    @Override
    public void commitSettings() {
	    boolean isDrawOrdersAtOrderSentDate = useOrderSentTime.isSelected();
	    study.displayOrderAtSentTime().set(isDrawOrdersAtOrderSentDate);

	    boolean isShowPendingAveragePrice = showPendingAveragePrice.isSelected();
	    study.showPendingAveragePriceProperty().set(isShowPendingAveragePrice);

		boolean isShowCompletedOrders = showCompletedOrders.isSelected();
		study.showCompletedOrderProperty().set(isShowCompletedOrders);

        Color newPendingBuyColor = pendingBuyColor.getValue();
        study.pendingLimitBuyColorProperty().set(newPendingBuyColor);
        Color newPendingSellColor = pendingSellColor.getValue();
        study.pendingLimitSellColorProperty().set(newPendingSellColor);
        Color newPendingMarketBuyColor = pendingMktBuyColor.getValue();
        study.pendingMarketBuyColorProperty().set(newPendingMarketBuyColor);
        Color newPendingMarketSellColor = pendingMktSellColor.getValue();
        study.pendingMarketSellColorProperty().set(newPendingMarketSellColor);
        Color newPendingStopLmtBuyColor = pendingStopLimitBuyColor.getValue();
        study.pendingStopLimitBuyColorProperty().set(newPendingStopLmtBuyColor);
        Color newPendingStopLmtSellColor = pendingStopLimitSellColor.getValue();
        study.pendingStopLimitSellColorProperty().set(newPendingStopLmtSellColor);
        Color newCompletedBuyColor = completedLmtBuyColor.getValue();
        study.completedLimitBuyColorProperty().set(newCompletedBuyColor);
        Color newCompletedSellColor = completedLmtSellColor.getValue();
        study.completedLimitSellColorProperty().set(newCompletedSellColor);
        Color newCompletedMarketBuyColor = completedMktBuyColor.getValue();
        study.completedMarketBuyColorProperty().set(newCompletedMarketBuyColor);
        Color newCompletedMarketSellColor = completedMktSellColor.getValue();
        study.completedMarketSellColorProperty().set(newCompletedMarketSellColor);
        Color newCompletedStopLmtBuyColor = completedStopLimitBuyColor.getValue();
        study.completedStopLimitBuyColorProperty().set(newCompletedStopLmtBuyColor);
        Color newCompletedStopLmtSellColor = completedStopLimitSellColor.getValue();
        study.completedStopLimitSellColorProperty().set(newCompletedStopLmtSellColor);

        study.pendingLimitBuyShapeIdProperty().set(pendingLmtBuyOrderNode.get());
        study.pendingLimitSellShapeIdProperty().set(pendingLmtSellOrderNode.get());
        study.pendingMarketBuyShapeIdProperty().set(pendingMktBuyOrderNode.get());
        study.pendingMarketSellShapeIdProperty().set(pendingMktSellOrderNode.get());
        study.pendingStopLimitBuyShapeIdProperty().set(pendingStopLmtBuyOrderNode.get());
        study.pendingStopLimitSellShapeIdProperty().set(pendingStopLmtSellOrderNode.get());

        study.completedLimitBuyShapeIdProperty().set(completedLmtBuyOrderNode.get());
        study.completedLimitSellShapeIdProperty().set(completedLmtSellOrderNode.get());

        study.completedMarketBuyShapeIdProperty().set(completedMktBuyOrderNode.get());
        study.completedMarketSellShapeIdProperty().set(completedMktSellOrderNode.get());
        study.completedStopLimitBuyShapeIdProperty().set(completedStopLmtBuyOrderNode.get());
        study.completedStopLimitSellShapeIdProperty().set(completedStopLmtSellOrderNode.get());

    }

    // when reset button clicked
    class ResetButtonEventHandler implements EventHandler<ActionEvent> {
        /**
         * Restores defaults in the controls only: buy pickers get DEFAULT_BUY_COLOR, sell pickers
         * DEFAULT_SELL_COLOR, pending shape ids become 7 and completed ones 8. The check boxes are
         * left as they are, and nothing reaches the study until commitSettings.
         */
        @Override
        public void handle(ActionEvent event) {
            pendingBuyColor.setValue(OrdersStudy.DEFAULT_BUY_COLOR);
            pendingSellColor.setValue(OrdersStudy.DEFAULT_SELL_COLOR);
            pendingMktBuyColor.setValue(OrdersStudy.DEFAULT_BUY_COLOR);
            pendingMktSellColor.setValue(OrdersStudy.DEFAULT_SELL_COLOR);
            pendingStopLimitBuyColor.setValue(OrdersStudy.DEFAULT_BUY_COLOR);
            pendingStopLimitSellColor.setValue(OrdersStudy.DEFAULT_SELL_COLOR);
            completedLmtBuyColor.setValue(OrdersStudy.DEFAULT_BUY_COLOR);
            completedLmtSellColor.setValue(OrdersStudy.DEFAULT_SELL_COLOR);
            completedMktBuyColor.setValue(OrdersStudy.DEFAULT_BUY_COLOR);
            completedMktSellColor.setValue(OrdersStudy.DEFAULT_SELL_COLOR);
            completedStopLimitBuyColor.setValue(OrdersStudy.DEFAULT_BUY_COLOR);
            completedStopLimitSellColor.setValue(OrdersStudy.DEFAULT_SELL_COLOR);
            // Setting these properties fires each button's ButtonShapeChangeListener, so the
            // buttons redraw at once; a property already holding that id fires no change and its
            // button stays as it is.
            pendingLmtBuyOrderNode.set(7);
            pendingLmtSellOrderNode.set(7);
            pendingMktBuyOrderNode.set(7);
            pendingMktSellOrderNode.set(7);
            pendingStopLmtBuyOrderNode.set(7);
            pendingStopLmtSellOrderNode.set(7);
            completedLmtBuyOrderNode.set(8);
            completedLmtSellOrderNode.set(8);
            completedMktBuyOrderNode.set(8);
            completedMktSellOrderNode.set(8);
            completedStopLmtBuyOrderNode.set(8);
            completedStopLmtSellOrderNode.set(8);
        }
    }



}
