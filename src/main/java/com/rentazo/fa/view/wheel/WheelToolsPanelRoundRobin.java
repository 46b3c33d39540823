/*
 * Swing panel that looks up one wheel's round robin data by wheel name or uuid, shows its routes,
 * broker exclusions and orders, and lets the user clear all orders or only the first one. A lookup
 * runs off the event thread through CompletableFuture, and its result is applied back on the event
 * thread by setWheelRoundRobinData, which rebuilds the whole view from createRoutesPanel,
 * createExcludeDestPanel and createOrdersPanel and keeps the data in currentWheel. Two one-shot
 * Swing timers share that state: one clicks the send button five seconds after each result while
 * Auto Refresh is on, and the other rewrites each order's remaining time every 200 ms.
 * LastUsedFieldListener records which search field was used last, which decides whether the name
 * or the uuid is sent and which field is cleared when nothing comes back.
 */
package com.rentazo.fa.view.wheel;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.wheel.WheelStatisticsTestService;
import com.rentazo.fa.data.wheel.WheelStatisticsTestService.RoundRobinOrder;
import com.rentazo.fa.data.wheel.WheelStatisticsTestService.RoundRobinRoute;
import com.rentazo.fa.data.wheel.WheelStatisticsTestService.WheelExcludeDest;
import com.rentazo.fa.data.wheel.WheelStatisticsTestService.WheelExcludeExchange;
import com.rentazo.fa.data.wheel.WheelStatisticsTestService.WheelExcludeSymbol;
import com.rentazo.fa.data.wheel.WheelStatisticsTestService.WheelRoundRobinData;
import com.rentazo.fa.view.HtmlUrlGenerator;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * This class gets the round robin order info related to a specific wheel.
 */
class WheelToolsPanelRoundRobin extends JPanel {

    /**
     * Order state codes as carried in RoundRobinOrder.wheelOrderState; getOrderState turns them
     * into display text, and any other code shows as an empty string.
     */
    public static final int ORDER_STATE_NEW_ROUTE = 1;
    public static final int ORDER_STATE_WORKING = 2;
    public static final int ORDER_STATE_NEW_ROUTE_PENDING = 5;
    public static final int ORDER_STATE_WHEEL_CANCEL_PENDING = 6;
    public static final int ORDER_STATE_DONE = 10;
    public static final int ORDER_STATE_ERROR = -1;
    public static final int ORDER_STATE_ERROR_ROUTE_NOT_FOUND = -2;

    /**
     * Shared constraints object for the panels built in initComponents and createViewPanel; the
     * other builder methods make their own local instance.
     */
    CellConstraints cell = new CellConstraints();

    /**
     * One-pixel bottom line in the window border color, shared by every divider label between
     * order blocks.
     */
    Border dividerBorder =
        BorderFactory.createMatteBorder(0, 0, 1, 0, LAFSettings.getWindowBorderColor());

    JTextField wheelUuidField;
    JTextField wheelNameField;
    /**
     * Data behind the panel now on screen; the remaining-time timer reads its orders and the
     * clear-first action takes its first order. It may be null or hold only an error message.
     */
    WheelRoundRobinData currentWheel;

    JButton sendButton = new JButton("GET Round Robin Wheel Orders");
    JButton clearAllOrdersButton = new JButton("CLEAR Round Robin Wheel Order Data");
    JButton clearFirstOrdersButton = new JButton("CLEAR First Wheel Order Data");

    JComponent currentPanel = null;
    JPanel wrapperPanel = null;
    /**
     * Always the single child in the CENTER of mainPanelWrapper; setWheelRoundRobinData removes it
     * before adding its replacement so panels never stack.
     */
    JPanel currentViewPanel;
    JPanel mainPanelWrapper;
    JPanel emptyPanel = new JPanel(new BorderLayout());
    /**
     * One label per displayed order, in the same order as currentWheel.roundRobinOrders, so
     * updateRemainingTime can pair them by index.
     */
    List<NLabel> remainingTimeLabels = new ArrayList<NLabel>();

    JCheckBox autoRefresh = new JCheckBox("Auto Refresh", false);

    /**
     * Transition times are shown on a 12-hour clock with an AM/PM marker.
     */
    SimpleDateFormat dateFormatter = new SimpleDateFormat("hh:mm:ss a");

    Timer refreshTimer = null;
    Timer timeRemainingTimer = null;

    LastUsedFieldListener lastUsedFieldListener = new LastUsedFieldListener();

    /**
     * The service base URL is set first so that it is in place before any button can send a
     * request.
     */
    public WheelToolsPanelRoundRobin() {

        initWheelService();

        JComponent content = initComponents();

        // Layout the elements using BorderLayout.
        setLayout(new BorderLayout());
        add(content);

        // Update the font for all of the components.
        View.changeFontStatic(this, LAFSettings.getThemeFont());
    }

    //=====================================================================
    // private methods
    //=====================================================================

    /**
     * Init all of the GUI components for this dialog.
     *
     * @return  JComponent               the main panel containing all GUI components.
     */
    private JComponent initComponents() {

        // Create request ui elements.

        JLabel wheelNameLabel = new JLabel("Wheel Name");
        // Both search fields are created here and wired to the last-used listener on the next
        // lines; the listener has to see both fields before the first search.
        wheelNameField = new JTextField(12);

        JLabel wheelUuidLabel = new JLabel("Wheel Uuid");
        wheelUuidField = new JTextField(25);

        // Also binds Enter in either field to clicking the send button.
        lastUsedFieldListener.addListeners(wheelNameField, wheelUuidField);

        // Create the panel that may be updated with current info.
        mainPanelWrapper = new JPanel(new BorderLayout());
        mainPanelWrapper.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
        // Starts on the empty panel until the first lookup returns.
        currentViewPanel = emptyPanel;
        mainPanelWrapper.add(currentViewPanel, BorderLayout.CENTER);
        mainPanelWrapper.setBackground(Color.BLUE);

        // Each button delegates to its handler; only the GET action runs in the background, while
        // the two clear actions call the service directly on the event thread.
        sendButton.addActionListener((e) -> handleGetWheelRoundRobinDataAction());
        clearAllOrdersButton.addActionListener((e) -> handleClearAllWheelOrdersAction());
        clearFirstOrdersButton.addActionListener((e) -> handleClearFirstWheelOrdersAction());

        // The lambda reads refreshTimer only when the box is clicked, by which time the timer
        // below has been created.
        autoRefresh.addActionListener((e) -> {
            if (autoRefresh.isSelected()) {
                refreshTimer.restart();
            }
            else {
                refreshTimer.stop();
            }
        });

        // One-shot: after a result is shown, handleGetWheelRoundRobinDataAction restarts it, so a
        // new request goes out five seconds after each response rather than on a fixed beat.
        // doClick(150) shows the button pressed for 150 ms and fires its action.
        refreshTimer = new Timer(5000, (e) -> sendButton.doClick(150));
        refreshTimer.setRepeats(false);
        refreshTimer.setCoalesce(true);

        // Timer is used update the order(s) time remaining.  It applies only to the order panels.
        timeRemainingTimer = new Timer(200, (e) -> {
            if (currentWheel != null && !currentWheel.roundRobinOrders.isEmpty()) {
                updateRemainingTime();
                timeRemainingTimer.start();
            }
        });
        timeRemainingTimer.setRepeats(false);
        timeRemainingTimer.setCoalesce(true);

        // ================================================================
        // Create the panel for the request GUI items.  These components are for making the request.
        // ================================================================
        JPanel requestPanel = new JPanel(new FormLayout("default, 5dlu, default, 3dlu, default, 2dlu, default, 5dlu:grow",
            "3dlu, default, default, 5dlu, default"));
        requestPanel.add(wheelNameLabel, cell.xy(1, 2));
        requestPanel.add(wheelNameField, cell.xy(3, 2));
        requestPanel.add(wheelUuidLabel, cell.xy(1, 3));
        requestPanel.add(wheelUuidField, cell.xy(3, 3));
        // Send button and Auto Refresh box each span both field rows and are centered between
        // them.
        requestPanel.add(sendButton, cell.xywh(5, 2, 1, 2, "C,C"));
        requestPanel.add(autoRefresh, cell.xywh(7, 2, 1, 2, "C,C"));

        // ================================================================
        // Create the panel with the Clear Wheel Data buttons.
        // ================================================================
        LAFButtonbarPanel buttons = new LAFButtonbarPanel(new FormLayout(
            "5dlu, fill:default:grow, default, 5dlu, default, 5dlu",
            "1dlu, default, 1dlu"));

        buttons.add(clearAllOrdersButton, cell.xy(3, 2));
        buttons.add(clearFirstOrdersButton, cell.xy(5, 2));

        // ================================================================
        // Create the panel with all of the panels.
        // ================================================================
        JPanel content = new JPanel(new FormLayout(
            "6dlu, fill:default:grow, 6dlu",
            "4dlu, default, 2dlu, fill:170dlu:grow, 6dlu, default"));

        // Add panel to enter the wheel search criteria.
        content.add(requestPanel, cell.xy(2, 2));

        // Add the scroll panel to show all round robin order information.
        content.add(new JScrollPane(mainPanelWrapper), cell.xy(2, 4));

        // Add panel with buttons to clear all of the wheel order info.
        content.add(buttons, cell.xywh(1, 6, 3, 1));

        // Outer empty border gives a small margin around the line border.
        Border border = BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(5, 5, 5, 6),
            BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
        content.setBorder(border);

        return content;
    }

    /**
     * Set the Response info.
     *
     * @param   data               contains all of the current order data.
     */
    private void setWheelRoundRobinData(WheelRoundRobinData data) {

        // The wrapper panel should only contain the current view panel.
        JPanel panel = createViewPanel(data);
        // The theme font is applied to the new panel before it is shown, since it is created after
        // the constructor's font pass.
        View.changeFontStatic(panel, LAFSettings.getThemeFont());

        // currentViewPanel can be emptyPanel, which is reused, so it must be removed before being
        // added again.
        if (currentViewPanel != null) {
            mainPanelWrapper.remove(currentViewPanel);
        }

        // currentWheel is replaced together with the panel, so the timer and the clear-first
        // action always act on what is displayed.
        currentWheel = data;
        currentViewPanel = panel;
        mainPanelWrapper.add(currentViewPanel, BorderLayout.CENTER);

        // The wrapper's children changed, so layout has to be redone and the area repainted for
        // the new panel to appear.
        invalidate();
        revalidate();
        repaint();
    }

    /**
     * Builds the view for one response and sets the clear buttons' enabled state. Null data gives
     * emptyPanel, data with errorMsg gives a centered bold message, and only a full result enables
     * the clear buttons and stacks the routes, exclusions and orders panels.
     */
    private JPanel createViewPanel(WheelRoundRobinData data) {

        // Disabled first so the early returns for null and error data leave them off.
        clearAllOrdersButton.setEnabled(false);
        clearFirstOrdersButton.setEnabled(false);

        // Cleared here so a null or error result leaves no stale labels for the remaining-time
        // timer.
        remainingTimeLabels.clear();

        if (data == null) {
            // Clear the field that was not used for the search.
            Component comp = lastUsedFieldListener.getLastField();
            // Keeps only the field the search used. For example, if the name field was last used
            // and no wheel came back, the uuid field is emptied.
            if (comp == wheelNameField) {
                wheelUuidField.setText("");
            }
            else if (comp == wheelUuidField) {
                wheelNameField.setText("");
            }

            return emptyPanel;
        }

        if (data.errorMsg != null) {
            JPanel panel =
                new JPanel(new FormLayout("5dlu, center:default:grow, 5dlu",
                    "5dlu, center:default:grow, 5dlu"));
            NLabel label = new NLabel(data.errorMsg);
            label.setFontBold();
            panel.add(label, "2,2");
            return panel;
        }

        clearAllOrdersButton.setEnabled(true);
        clearFirstOrdersButton.setEnabled(true);

        // Both fields are overwritten with the wheel's own name and uuid, so a search by one fills
        // in the other.
        wheelNameField.setText(data.wheelName);
        wheelUuidField.setText(data.wheelUuid);

        // ===============================================================
        // Create the panel with the route information.
        // ===============================================================
        JPanel panel1 = createRoutesPanel(data);

        // ===============================================================
        // Create the panel with the Destination Exclusion.
        // ===============================================================
        JPanel panel2 = createExcludeDestPanel(data);

        // ===============================================================
        // Create Order Panel for each order.
        // ===============================================================
        JPanel panel3 = createOrdersPanel(data);

        // ===============================================================
        // Combine all of the panels.
        // ===============================================================
        JPanel panel = new JPanel(new FormLayout(
            "5dlu, fill:default:grow, 5dlu",
            "5dlu, default, 5dlu, default, 5dlu, default, 5dlu:grow"));
        panel.add(panel1, "2,2");
        panel.add(panel2, "2,4");
        panel.add(panel3, "2,6");
        return panel;
    }

    /**
     * Grid of the wheel's routes, one row per route showing its ordinal, destination and strategy,
     * duration override and minimum quantity, with wheel-wide settings in the right-hand columns.
     * The first route row also shows Repeat Routes and the second shows Randomize Routes, so with
     * one route Randomize Routes is not shown and with no routes neither is.
     */
    private JPanel createRoutesPanel(WheelRoundRobinData data) {
        CellConstraints cell = new CellConstraints();
        FormLayout layout = new FormLayout(
            "5dlu, 10dlu, center:default, 4dlu, fill:default, 6dlu, default, 6dlu, default, 5dlu:grow(20), default, 15dlu, default, 5dlu:grow(80)",
            "5dlu, default"
        );

        JPanel panel = new JPanel(layout);

        // The layout starts with two rows, so the header goes in row 2.
        int row = layout.getRowCount();

        panel.add(headerLabel("Broker Routes"), cell.xyw(2, row, 4));
        panel.add(headerLabel("Route Duration"), cell.xy(7, row));
        panel.add(headerLabel("Route Min Qty"), cell.xy(9, row));

        // The wheel default duration in seconds as hh:mm:ss, for example 300 shows as 00:05:00.
        String defaultRouteDurationStr = getDurationString(data.routeDurationSeconds);
        NLabel durationLabel = new NLabel(defaultRouteDurationStr);

        panel.add(headerLabel("Default Route Duration"), cell.xy(11, row));
        panel.add(durationLabel, cell.xy(13, row));

        boolean isFirst = true;
        boolean isNext = true;

        for (RoundRobinRoute route : data.roundRobinRoutes) {

            // Each route appends a row and then reads the new row count, so the row index always
            // points at the row just added.
            layout.appendRow(RowSpec.decode("default"));
            row = layout.getRowCount();

            NLabel ordinalLabel = new NLabel(Integer.toString(route.ordinal));
            NLabel brokerRouteLabel = new NLabel(route.destination + ",  " + route.strategy);
            brokerRouteLabel.setForeground(LAFSettings.getReadOnlyLabelColor());

            NLabel routeDurationLabel;
            // A null or non-positive override means the route uses the wheel default, shown in
            // dimmed italics.
            if (route.routeDurationSecondsOverride != null && route.routeDurationSecondsOverride > 0) {
                routeDurationLabel = new NLabel(getDurationString(route.routeDurationSecondsOverride));
            }
            else {
                routeDurationLabel = new NLabel("(default)");
                routeDurationLabel.setFontItalic();
                routeDurationLabel.setForeground(LAFSettings.getLabelFgColorDisabled());
            }

            NLabel routeMinQtyLabel;
            // A null or non-positive minimum quantity is shown as a dash placeholder.
            if (route.routeMinimumQuantity != null && route.routeMinimumQuantity > 0) {
                routeMinQtyLabel = new NLabel(route.routeMinimumQuantity.toString());
            }
            else {
                routeMinQtyLabel = new NLabel("- - -");
            }

            panel.add(ordinalLabel, cell.xy(3, row));
            panel.add(brokerRouteLabel, cell.xy(5, row));
            panel.add(routeDurationLabel, cell.xy(7, row));
            panel.add(routeMinQtyLabel, cell.xy(9, row));

            if (isFirst) {
                isFirst = false;
                NLabel repeatRoutesLabel = new NLabel(data.repeatRoutes ? "yes" : "no");
                panel.add(headerLabel("Repeat Routes"), cell.xy(11, row));
                panel.add(repeatRoutesLabel, cell.xy(13, row));
            }
            else if (isNext) {
                isNext = false;
                NLabel randomizeRoutesLabel = new NLabel(data.randomizeRoutes ? "yes" : "no");
                panel.add(headerLabel("Randomize Routes"), cell.xy(11, row));
                panel.add(randomizeRoutesLabel, cell.xy(13, row));
            }
        }

        // Bottom padding row.
        layout.appendRow(RowSpec.decode("5dlu"));

        return panel;
    }

    /**
     * Lists each excluded broker destination with whether it is excluded for all orders, then the
     * exchanges and the symbols it is excluded for, each on its own row. With no exclusions it
     * returns an empty panel, so the section takes no space.
     */
    private JPanel createExcludeDestPanel(WheelRoundRobinData data) {
        if (data.destExclusions.isEmpty()) {
            return new JPanel(new BorderLayout());
        }

        CellConstraints cell = new CellConstraints();
        FormLayout layout = new FormLayout(
            "5dlu, default, 6dlu, default, 6dlu, fill:default:grow, 5dlu",
            "0dlu, default, 2dlu"
        );

        JPanel panel = new JPanel(layout);

        // The header goes at the fixed row 2; row is reassigned from the row count for each entry.
        int row = 0;
        JLabel header = headerLabel("Broker Exclusions");
        panel.add(header, cell.xyw(2, 2, 3));

        for (WheelExcludeDest excludeDest : data.destExclusions) {

            layout.appendRow(RowSpec.decode("default"));
            row = layout.getRowCount();

            // Leading spaces indent the destination under the header.
            NLabel destName = new NLabel("     " + excludeDest.destinationName);
            destName.setForeground(LAFSettings.getReadOnlyLabelColor());
            panel.add(destName, cell.xy(2, row));

            // Reused for the text of each label in this entry; its length also tells the sections
            // below whether a row is already in use.
            StringBuilder builder = new StringBuilder();

            builder.append("Exclude for All Orders:");
            JLabel info = new JLabel(builder.toString());
            panel.add(info, cell.xy(4, row));

            // Shows the flag as "true" or "false".
            JLabel trueFalse = new JLabel("" + excludeDest.excludeDestForAll);
            panel.add(trueFalse, cell.xy(6, row));

            if (!excludeDest.excludeDestForExchanges.isEmpty()) {
                // The builder still holds the All Orders label text here, so this check passes and
                // the exchanges go on a new row; the builder is then emptied to collect the codes.
                if (builder.length() > 0) {
                    builder.setLength(0);
                    layout.appendRow(RowSpec.decode("default"));
                    row = layout.getRowCount();
                }

                JLabel excludeText = null;
                // Singular or plural wording by count, for example one exchange gives "Exclude for
                // Order Exchange:".
                if (excludeDest.excludeDestForExchanges.size() > 1) {
                    excludeText = new JLabel("Exclude for Order Exchanges:");
                }
                else {
                    excludeText = new JLabel("Exclude for Order Exchange:");
                }

                boolean isFirst = true;
                // Joins exchange codes with ", ", for example two codes give "A, B".
                for (WheelExcludeExchange exchange : excludeDest.excludeDestForExchanges) {
                    if (!isFirst) {
                        builder.append(", ");
                    }

                    isFirst = false;
                    builder.append(exchange.exchangeCode);
                }

                JLabel exchanges = new JLabel(builder.toString());
                panel.add(excludeText, cell.xy(4, row));
                panel.add(exchanges, cell.xy(6, row));
            }

            if (!excludeDest.excludeDestForSymbols.isEmpty()) {
                // Non-empty whenever the previous section wrote text, so the symbols get their own
                // row rather than overlaying cells already filled.
                if (builder.length() > 0) {
                    builder.setLength(0);
                    layout.appendRow(RowSpec.decode("default"));
                    row = layout.getRowCount();
                }

                JLabel excludeText = null;
                if (excludeDest.excludeDestForSymbols.size() > 1) {
                    excludeText = new JLabel("Exclude for Order Symbols:");
                }
                else {
                    excludeText = new JLabel("Exclude for Order Symbol:");
                }

                boolean isFirst = true;
                for (WheelExcludeSymbol symbol : excludeDest.excludeDestForSymbols) {
                    if (!isFirst) {
                        builder.append(", ");
                    }

                    isFirst = false;
                    // Each symbol is shown as "SYMBOL (EXCHANGE)" and entries are joined with ",
                    // ".
                    builder.append(symbol.rentazoSymbol).append(" (").append(symbol.exchangeCode).append(")");
                }

                JLabel symbols = new JLabel(builder.toString());
                panel.add(excludeText, cell.xy(4, row));
                panel.add(symbols, cell.xy(6, row));
            }
        }

        layout.appendRow(RowSpec.decode("0dlu"));

        return panel;
    }

    /**
     * Builds one block per order: five label/value rows pairing order details on the left with
     * route details on the right, followed by a divider. It also fills remainingTimeLabels in
     * order sequence so updateRemainingTime can match labels to orders by index. With no orders it
     * returns a panel with no rows filled.
     */
    private JPanel createOrdersPanel(WheelRoundRobinData data) {
        // A single timestamp is used for every order, so all remaining times in one build are
        // measured from the same moment.
        long now = System.currentTimeMillis();
        // One Date is reused and reset by getTransitionTimeString for each order.
        Date date = new Date();

        remainingTimeLabels.clear();

        CellConstraints cell = new CellConstraints();
        FormLayout layout = new FormLayout(
            "5dlu, default, 10dlu, default, 20dlu:grow, default, 10dlu, default, 20dlu:grow, 5dlu",
            "5dlu, default"
        );

        JPanel mainPanel = new JPanel(layout);

        if (data.roundRobinOrders.isEmpty()) {
            return mainPanel;
        }

        // ===============================================================
        // Create panel with order info.  Used for ALL orders.
        // ===============================================================
        int row = layout.getRowCount();

        int orderCount =data.roundRobinOrders.size();
        mainPanel.add(headerLabel("Order Information  [ " + orderCount + " ]"), cell.xyw(2, row, 4));
        mainPanel.add(headerLabel("Route Information"), cell.xyw(6, row, 4));

        // A spacing row, then a row holding only the divider under the headers, then more spacing.
        layout.appendRow(RowSpec.decode("2dlu"));
        layout.appendRow(RowSpec.decode("default"));
        row = layout.getRowCount();

        // This is to separate the header label with each actual order panel
        JLabel dividerLabel = new JLabel("");
        dividerLabel.setBorder(dividerBorder);

        mainPanel.add(dividerLabel, cell.xyw(2, row, 8));

        layout.appendRow(RowSpec.decode("2dlu"));

        // ===============================================================
        // Create Order Panel for each order.
        // ===============================================================
        for (RoundRobinOrder order : data.roundRobinOrders) {

            // Must not be null: its ordinal, destination and strategy are read below.
            RoundRobinRoute route = order.route;

            // Contains information for the actual order.
            NLabel orderSummaryLabel = new NLabel("Order Summary");
            NLabel orderUuidLabel = new NLabel("Wheel Order Uuid");
            NLabel orderStateLabel = new NLabel("Order State");
            NLabel mainOrderIdsLabel = new NLabel("Main Order Ids");

            NLabel orderSideField = new NLabel();
            orderSideField.setOpaque(true);
            NLabel orderSymbolField = new NLabel();

            String symbol = order.orderSymbol;
            String sideStr = null;

            // Side is turned into display text only when present; with no side the colored side
            // label stays blank.
            if (order.orderSide != null) {
                sideStr = OEFieldTradeType.getDisplayString(false, false, order.orderSide);
            }

            if (symbol != null && !symbol.isEmpty()) {
                orderSymbolField.setText(symbol);
            }

            if (sideStr != null && !sideStr.isEmpty()) {
                // Padded with spaces so the colored background extends past the text.
                orderSideField.setText(" " + sideStr + " ");
                orderSideField.setForeground(getSideFg(order.orderSide));
                orderSideField.setBackground(getSideBg(order.orderSide));
            }

            JPanel orderSummaryPanel = new JPanel(new FormLayout(
                "default, 2dlu, default",
                "default"
            ));
            orderSummaryPanel.add(orderSideField, cell.xy(1, 1));
            orderSummaryPanel.add(orderSymbolField, cell.xy(3, 1));

            NLabel orderUuidField = new NLabel(order.wheelMainOrderUuid);
            NLabel orderStateField = new NLabel(getOrderState(order.wheelOrderState));

            // Contains information for the Route Information header.
            NLabel routesSequenceLabel = new NLabel("Route Sequence");
            NLabel brokerRouteLabel = new NLabel("Current Route");
            NLabel durationLabel = new NLabel("Route Duration");
            NLabel timeRemainingLabel = new NLabel("Time Remaining");
            NLabel transitionTimeLabel = new NLabel("Transition Time");

            // =============================================================

            NLabel routesSequence = new NLabel(getRoutesOrdinalString(data, order));

            NLabel ordinalField = new NLabel(Integer.toString(route.ordinal));
            NLabel brokerRouteField = new NLabel(route.destination + ",  " + route.strategy);
            brokerRouteField.setForeground(LAFSettings.getReadOnlyLabelColor());

            JPanel brokerRoutePanel = new JPanel(new FormLayout(
                "default, 4dlu, left:default:grow",
                "default"
            ));

            brokerRoutePanel.add(ordinalField, cell.xy(1, 1));
            brokerRoutePanel.add(brokerRouteField, cell.xy(3, 1));

            // Order duration wins over the route override, which wins over the wheel default; see
            // getDuration.
            int duration = getDuration(data, route, order);
            NLabel durationField = new NLabel(getDurationString(duration));
            // Also registered below so the timer can refresh this label in place.
            NLabel timeRemainingField = new NLabel(getRemainingTimeStr(now, order));
            NLabel transitionTimeField = new NLabel(getTransitionTimeString(date, order));
            remainingTimeLabels.add(timeRemainingField);

            // ==============================================================
            // Build main order ids.  Limit to just 3 ids.
            // ==============================================================
            StringBuilder mainOrderIsBuilder = new StringBuilder();
            // Walks the ids from the end of the list, takes at most three and adds an ellipsis
            // when there are more. For example, ids [a, b, c, d] show as "d,  c,  b, ...".
            int x = 0;
            int count = 0;
            for (x = order.mainOrderIds.size() - 1; x >= 0; x--) {
                if (count > 0) {
                    mainOrderIsBuilder.append(",  ");
                }

                String mainOrderId = order.mainOrderIds.get(x);
                mainOrderIsBuilder.append(mainOrderId);
                ++count;
                if (count == 3) {
                    break;
                }
            }

            if (order.mainOrderIds.size() > 3) {
                mainOrderIsBuilder.append(", ...");
            }

            NLabel mainOrderIdsField = new NLabel(mainOrderIsBuilder.toString());

            // ======================================
            // Add all components to the main panel
            // ======================================
            layout.appendRow(RowSpec.decode("default"));
            row = layout.getRowCount();
            mainPanel.add(orderSummaryLabel, cell.xy(2, row));
            mainPanel.add(orderSummaryPanel, cell.xy(4, row));
            mainPanel.add(routesSequenceLabel, cell.xy(6, row));
            mainPanel.add(routesSequence, cell.xy(8, row));

            layout.appendRow(RowSpec.decode("default"));
            row = layout.getRowCount();
            mainPanel.add(orderUuidLabel, cell.xy(2, row));
            mainPanel.add(orderUuidField, cell.xy(4, row));
            mainPanel.add(brokerRouteLabel, cell.xy(6, row));
            mainPanel.add(brokerRoutePanel, cell.xy(8, row));

            layout.appendRow(RowSpec.decode("default"));
            row = layout.getRowCount();
            mainPanel.add(orderStateLabel, cell.xy(2, row));
            mainPanel.add(orderStateField, cell.xy(4, row));
            mainPanel.add(durationLabel, cell.xy(6, row));
            mainPanel.add(durationField, cell.xy(8, row));

            layout.appendRow(RowSpec.decode("default"));
            row = layout.getRowCount();
            mainPanel.add(mainOrderIdsLabel, cell.xy(2, row));
            mainPanel.add(mainOrderIdsField, cell.xy(4, row));
            mainPanel.add(transitionTimeLabel, cell.xy(6, row));
            mainPanel.add(transitionTimeField, cell.xy(8, row));

            layout.appendRow(RowSpec.decode("default"));
            row = layout.getRowCount();
            mainPanel.add(timeRemainingLabel, cell.xy(6, row));
            mainPanel.add(timeRemainingField, cell.xy(8, row));

            // =======================================================
            // Add divider panel
            // =======================================================
            layout.appendRow(RowSpec.decode("2dlu"));

            layout.appendRow(RowSpec.decode("default"));
            row = layout.getRowCount();

            JLabel dividerLabel2 = new JLabel("");
            dividerLabel2.setBorder(dividerBorder);

            mainPanel.add(dividerLabel2, cell.xyw(2, row, 8));

            layout.appendRow(RowSpec.decode("3dlu"));
        }

        // Bottom padding after the last order block.
        layout.appendRow(RowSpec.decode("5dlu"));

        return mainPanel;
    }

    /**
     * With randomized routes, walks the order's random route uuids and writes the ordinal of each
     * route whose uuid matches, ignoring case; unmatched uuids are skipped. Otherwise it writes
     * the positions 1..N for the N routes, not their ordinals. For example, three routes and no
     * randomizing give "1, 2, 3".
     */
    private String getRoutesOrdinalString(WheelRoundRobinData data, RoundRobinOrder order) {

        StringBuilder builder = new StringBuilder();

        if (data.randomizeRoutes) {
            for (String routeUuid : order.randomRouteUuids) {

                for (WheelStatisticsTestService.RoundRobinRoute route : data.roundRobinRoutes) {
                    if (route.routeUuid.equalsIgnoreCase(routeUuid)) {
                        if (builder.length() > 0) {
                            builder.append(", ");
                        }

                        builder.append(route.ordinal);
                    }
                }
            }
        }
        else {
            int number = 1;
            for (WheelStatisticsTestService.RoundRobinRoute route : data.roundRobinRoutes) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }

                builder.append(number);
                ++number;
            }
        }

        return builder.toString();
    }

    /**
     * Maps a state code to display text; both error codes show as "Error", and any unknown code
     * such as 3 gives an empty string.
     */
    private String getOrderState(int orderState) {

        if (orderState == ORDER_STATE_WORKING) {
            return "Route Working";
        }
        else if (orderState == ORDER_STATE_NEW_ROUTE) {
            return "New Route";
        }
        else if (orderState == ORDER_STATE_NEW_ROUTE_PENDING) {
            return "New Route Pending";
        }
        else if (orderState == ORDER_STATE_WHEEL_CANCEL_PENDING) {
            return "Route Cancel Pending";
        }
        else if (orderState == ORDER_STATE_DONE) {
            return "Done";
        }
        else if (orderState == ORDER_STATE_ERROR || orderState == ORDER_STATE_ERROR_ROUTE_NOT_FOUND) {
            return "Error";
        }

        return "";
    }

    /**
     * Called by the 200 ms timer. The label list was built in the same pass as the displayed
     * orders, so entry x belongs to order x and each text is recomputed against the current clock.
     */
    private void updateRemainingTime() {
        if (currentWheel == null || currentWheel.roundRobinOrders.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();

        for (int x = 0; x < remainingTimeLabels.size(); ++x) {
            RoundRobinOrder order = currentWheel.roundRobinOrders.get(x);
            String remainingTimeStr = getRemainingTimeStr(now, order);

            NLabel timeRemainingLabel = remainingTimeLabels.get(x);
            timeRemainingLabel.setText(remainingTimeStr);
        }
    }

    /**
     * Milliseconds until the order's route transition, rounded to the nearest second and not
     * allowed below zero. For example, 1499 ms gives 1 second, 1500 ms gives 2, and a time already
     * passed shows 00:00:00.
     */
    private String getRemainingTimeStr(long now, RoundRobinOrder order) {
        if (order == null) {
            return "";
        }

        long timeRemainingMsec = order.routeTransitionTime - now;
        int timeRemainingSec = (int) ((timeRemainingMsec + 500) / 1000);
        if (timeRemainingSec < 0) {
            timeRemainingSec = 0;
        }

        return getDurationString(timeRemainingSec);
    }

    /**
     * Changes the shared Date before formatting, so the caller's Date is left holding this order's
     * time.
     */
    private String getTransitionTimeString(Date date, RoundRobinOrder order) {

        date.setTime(order.routeTransitionTime);
        return dateFormatter.format(date);
    }

    /**
     * Picks the duration in seconds by priority: the wheel default, replaced by a positive route
     * override, replaced by a positive order duration. For example, default 300, override 120 and
     * order 0 give 120.
     */
    private int getDuration(WheelRoundRobinData data, RoundRobinRoute route, RoundRobinOrder order) {
        int duration = data.routeDurationSeconds;  // default

        if (route != null) {
            if (route.routeDurationSecondsOverride != null && route.routeDurationSecondsOverride > 0) {
                duration = route.routeDurationSecondsOverride;
            }
        }

        if (order != null) {
            if (order.routeDurationSeconds > 0) {
                duration = order.routeDurationSeconds;
            }
        }

        return duration;
    }

    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits. For example, 3725
     * becomes 62 min 5 s, then 1 h 2 min, giving "01:02:05"; hours of 100 or more print three
     * digits.
     */
    private String getDurationString(int durationInSeconds) {

        int sec = durationInSeconds;

        int min = 0;
        int hours = 0;

        if (sec >= 60) {
            min = sec / 60;
            sec = sec % 60;
        }

        if (min >= 60) {
            hours = min / 60;
            min = min % 60;
        }

        String hoursStr = hours < 10 ? "0" + hours : Integer.toString(hours);
        String minutesStr = min < 10 ? "0" + min : Integer.toString(min);
        String secondsStr = sec < 10 ? "0" + sec : Integer.toString(sec);

        return hoursStr + ":" + minutesStr + ":" + secondsStr;
    }

    /**
     * Bold label used for every section and column header.
     */
    private JLabel headerLabel(String text) {
        NLabel label = new NLabel(text);
        label.setFontBold();
        return label;
    }

    //=====================================================================
    // Action methods
    //=====================================================================
    private void handleGetWheelRoundRobinDataAction() {
        // Both timers are stopped so neither fires while the request is running; they are
        // restarted only once the new result is shown.
        timeRemainingTimer.stop();
        refreshTimer.stop();

        String uuid = wheelUuidField.getText().trim();
        String name = wheelNameField.getText().trim();
        Component comp = lastUsedFieldListener.getLastField();

        // The last-used field decides which search applies. If it is the uuid field and the uuid
        // is non-empty, the name is dropped; if it is the name field and the name is non-empty,
        // the uuid is dropped. If both remain, the uuid is sent. For example, last field name,
        // name "W1", uuid "x" sends the name only.
        if (comp != null) {
            if (comp == wheelUuidField) {
                if (uuid != null && !uuid.isEmpty()) {
                    name = null;
                }
            }

            if (comp == wheelNameField) {
                if (name != null && !name.isEmpty()) {
                    uuid = null;
                }
            }
        }

        // Effectively final copies so the background lambda can capture them.
        String uuidf = uuid;
        String namef = name;

        // Runs on the common fork-join pool. If neither value is present the response stays null
        // and the view falls back to the empty panel.
        CompletableFuture.supplyAsync(() -> {
                WheelRoundRobinData response = null;

                if (uuidf != null && !uuidf.isEmpty()) {
                    response = WheelStatisticsTestService.getInstance().sendGetRoundRobinDataRequest(uuidf, null);
                } else if (namef != null && !namef.isEmpty()) {
                    response = WheelStatisticsTestService.getInstance().sendGetRoundRobinDataRequest(null, namef);
                }

                return response;
        })
        .thenAccept((response) -> {
            // Swing components may only be changed on the event dispatch thread, so the result is
            // handed back there.
            SwingUtilities.invokeLater(() -> {
                setWheelRoundRobinData(response);

                if (autoRefresh.isSelected()) {
                    refreshTimer.restart();
                }

                // The remaining-time timer is started only when order labels were built.
                if (!remainingTimeLabels.isEmpty()) {
                    timeRemainingTimer.restart();
                }
            });
        });
    }

    /**
     * Clears all orders for the wheel in the uuid field and shows the data the service returns;
     * nothing happens when that field is blank.
     */
    private void handleClearAllWheelOrdersAction() {
        String uuid = wheelUuidField.getText().trim();

        if (uuid != null && !uuid.isEmpty()) {
            WheelRoundRobinData data = WheelStatisticsTestService.getInstance().sendClearRoundRobinWheelData(uuid);
            setWheelRoundRobinData(data);

            if (autoRefresh.isSelected()) {
                refreshTimer.restart();
            }
        }
    }

    /**
     * Removes the first displayed order of the current wheel by its wheel main order uuid, then
     * shows the returned data.
     */
    private void handleClearFirstWheelOrdersAction() {
        // Clear the first order of the current wheel.
        String uuid = wheelUuidField.getText().trim();

        // Returns early without calling the service when there is no uuid, no loaded wheel or no
        // orders to remove.
        if (uuid == null || uuid.isEmpty() || currentWheel == null ||
            currentWheel.roundRobinOrders == null || currentWheel.roundRobinOrders.size() <= 0) {
            return;
        }

        RoundRobinOrder order = currentWheel.roundRobinOrders.get(0);

        WheelRoundRobinData data =
            WheelStatisticsTestService.getInstance().sendClearRoundRobinWheelOrder(uuid, order.wheelMainOrderUuid);

        setWheelRoundRobinData(data);

        if (autoRefresh.isSelected()) {
            refreshTimer.restart();
        }
    }

    // ==========================================================
    // Initialize the connection to the wheel service
    // ==========================================================
    private boolean initWheelService() {
        // Without a service instance the URL is not set and false is returned.
        if (WheelStatisticsTestService.getInstance() == null) {
            return false;
        }

        final String SERVICE = "algo-wheel-service";
        boolean useSSL = false;
        String defaultHost = "service-host.example";
        String serviceUrl = null;
        // The URL is built for port "443" with SSL off and the master user's data.
        HtmlUrlGenerator generator =
            new HtmlUrlGenerator(SERVICE, "443", useSSL, UserData.getMasterUser());
        serviceUrl = generator.getURLString(defaultHost, SERVICE, 0);

        // Sets the base URL used by the service requests in this panel.
        WheelStatisticsTestService.initBaseURL(serviceUrl);

        return true;
    }

    //=====================================================================
    // LastUsedFieldListener class will hilighted the last used search field.
    //=====================================================================
    private class LastUsedFieldListener implements MouseListener, ActionListener, FocusListener {
        /**
         * Key name linking the Enter keystroke in each field's input map to the send action in its
         * action map.
         */
        private final String ENTER_ACTION = "MyEnterAction";

        Component lastField = null;
        JTextField field1;
        JTextField field2;

         /**
          * Must be called once with both fields before getLastField is relied on.
          */
         void addListeners(JTextField field1, JTextField field2) {
            this.field1 = field1;
            this.field2 = field2;

            field1.addMouseListener(this);
            field1.addActionListener(this);
            field1.addFocusListener(this);

            field2.addMouseListener(this);
            field2.addActionListener(this);
            field2.addFocusListener(this);

            field1.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_ACTION);
            field1.getActionMap().put(ENTER_ACTION, new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    sendButton.doClick(150);
                }
            });

            field2.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_ACTION);
            field2.getActionMap().put(ENTER_ACTION, new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    sendButton.doClick(150);
                }
            });

            // The first field starts as the last used one, but colors are only applied after the
            // first event calls updateState.
            lastField = field1;
        }

        /**
         * Highlights lastField; any component other than field1, including null, highlights
         * field2.
         */
        private void updateState() {
            if (lastField == field1) {
                field1.setForeground(LAFSettings.getTextFgColor());
                field2.setForeground(LAFSettings.getDisabledTextFgColor());
                field1.setBackground(LAFSettings.getTextBgColor());
                field2.setBackground(LAFSettings.getDisabledTextBgColor());
            }
            else {
                field1.setForeground(LAFSettings.getDisabledTextFgColor());
                field2.setForeground(LAFSettings.getTextFgColor());
                field1.setBackground(LAFSettings.getDisabledTextBgColor());
                field2.setBackground(LAFSettings.getTextBgColor());
            }
        }

        Component getLastField() {
            return lastField;
        }

        @Override
        public void focusGained(FocusEvent e) {
            // Gaining focus alone marks a field as last used, so tabbing into it changes which
            // search applies.
            lastField = e.getComponent();
            updateState();
        }

        /**
         * Losing focus changes nothing, so a field stays last used after the user clicks the send
         * button.
         */
        @Override
        public void focusLost(FocusEvent e) {

        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() instanceof Component) {
                lastField = (Component) e.getSource();
                updateState();
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            if (e.getSource() instanceof Component) {
                lastField = (Component) e.getSource();
                updateState();
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (e.getSource() instanceof Component) {
                lastField = (Component) e.getSource();
                updateState();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.getSource() instanceof Component) {
                lastField = (Component) e.getSource();
                updateState();
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {

        }

        @Override
        public void mouseExited(MouseEvent e) {

        }
    }

    /**
     * Text color for an order side, taken from the theme's trade button colors.
     */
    static Color getSideFg(int side) {
        return LAFSettings.getOrderColors().getTradeButtonFgColor(side);
    }

    /**
     * Background color for an order side, taken from the same theme colors as the text.
     */
    static Color getSideBg(int side) {
        return LAFSettings.getOrderColors().getTradeButtonBgColor(side);
    }
}
