package com.rentazo.fa.view.depthtrade.mm;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.dob.DepthOfBook;
import com.rentazo.fa.data.mm.MMEntryGrouper;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.mm.NDepthSubscriptionID;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.event.mm.MMSortInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.depthtrade.DepthTicketView;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.mm.MMViewOptions;
import com.rentazo.util.StringOut;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.OverlayLayout;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

public class DepthTablePanel extends JPanel implements NSymbolChangedListener,
        OEMessageReceivedHandler<OEMessageReceivedEvent> {
    private int intialNumberOrders = 0;
    private JPanel mainPanel;
    private JPanel tableMainPanel;
    private JPanel errorPanel;

    private DepthTicketView view;
    DepthTable table;
    private DepthTableModel model;

    private JScrollPane scrollPane;
    private Style1ScrollPaneLayer layer;
    private SymbolData subscribedSymbolData;
    SymbolData symbolData;

    double tick = .01;
    private double lastPlus = 0;
    private double previousTickLookupPrice = 0;
    private boolean symbolChangedNeedsCentering = false;

    private LAFButtonbarPanel summaryToolPanel;

    private JLabel orderSummaryLabel = new JLabel("Order Summary  Buys: {0}  Sells: {1}");
    private ShowSpreadToggle showSpreadCheckBox = new ShowSpreadToggle();
    private CollapseOrdersToggle collapseOrdersCheckBox = new CollapseOrdersToggle();
    private RecenterPanel recenterPanel = new RecenterPanel();

    private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

    private DepthOfBook depthOfBook = new DepthOfBook(resubscribeListener);

    private DepthTablePanelMouseHandler depthTablePanelMouseHandler;
    private ViewModelDepthChangedListener depthChangedListener;
    private final Object subCollectionSync = new Object();
    private MMViewOptions viewOptions = new MMViewOptions();

    private MMEntryGrouper entryGrouper = new MMEntryGrouper();
    private MMViewEntry[] bidViewEntries = new MMViewEntry[0];
    private MMViewEntry[] askViewEntries = new MMViewEntry[0];
    private int topRow = -1;
    private UniversalNumberFormat universalNF = new UniversalNumberFormat();
    private int universalNFMaxDigits = 2;

    private Style1MouseListener depthTableMouseListener;
    private DepthTableRow highlightedCellRow;
    private boolean highlightedCellRowInitializedForSymbol;
    private DepthTableRow lastCenteredBestBidCellRow;
    private DepthTableRow lastCenteredBestAskCellRow;
    private boolean lastCenteredBestBidCellRowInitialized;
    private boolean lastCenteredBestAskCellRowInitialized;

    private DepthTableClickTrading legacyClickTrading;

    private DepthTradingPrefs depthTicketPrefs;
    private boolean manualScrollOccurred = false;

    private boolean sortLowToHigh = false;
    private Comparator<DepthTableRow> sortRowsPriceHighToLow;
    private Comparator<DepthTableRow> sortRowsPriceLowToHigh;
    private Comparator<OEMessage> sortOrdersOldestToNewest;

    private boolean hideSpread;
    private boolean hideWithoutBidsAsks;
    private boolean showRecenterPanel = true;
    private boolean showQuickDisplayOptions = true;
    private boolean showOrderSummary = true;

    private Rectangle previewRect;
    private DepthTableRow previewDragStartRow;
    private double previewRectPrice;
    private String previewChildRowOrder = "";

    private DepthTableEvent previewEvent;

    private boolean blockScrollpaneAdjustmentListener = false;
    private boolean rowsRedoneForLastPlus = false;

    private void initComponents() {
        model = new DepthTableModel();
        model.updateColumnIndexes();
        table = new DepthTable(model);

        RowFilter<? super DepthTableModel, ? super Integer> filter = new RowFilter<DepthTableModel, Integer>() {
            @Override
            public boolean include(Entry<? extends DepthTableModel, ? extends Integer> entry) {
                // Until preferences are set, every row passes the filter.
                if (depthTicketPrefs != null) {
                    DepthTableModel entryModel = entry.getModel();

                    DepthTableRow row = entryModel.getObjectAt(entry.getIdentifier().intValue());

                    if (row.isArrowRow()) {
                        return true;

                    } else if (row.isEmptyFillerRow()) {
                        // Filler rows exist only to pad the price ladder, so they go whenever rows
                        // without bids or asks are hidden.
                        return !hideWithoutBidsAsks;
                    }

                    else if (hideSpread && !hideWithoutBidsAsks) {
                        return (depthChangedListener.currentBestAsk == Double.MAX_VALUE
                                || !(row.getPrice() < depthChangedListener.currentBestAsk)
                                || depthChangedListener.currentBestBid == Double.MAX_VALUE
                                || !(row.getPrice() > depthChangedListener.currentBestBid) || isRowWithShownAttribute(row)
                                || row.getRowBuyOrderCount() != 0 || row.getRowSellOrderCount() != 0 || previewRect != null
                                && row.getPrice() == previewRectPrice);
                    } else if (hideWithoutBidsAsks) {
                        // When rows without bids or asks are hidden, spread rows still show unless
                        // the spread is hidden too. Child rows and the row under a drag preview
                        // always stay.
                        boolean showRowInSpread = false;
                        if (!hideSpread) {
                            showRowInSpread = depthChangedListener.currentBestAsk != Double.MAX_VALUE
                                    && row.getPrice() < depthChangedListener.currentBestAsk
                                    && depthChangedListener.currentBestBid != Double.MAX_VALUE
                                    && row.getPrice() > depthChangedListener.currentBestBid;
                        }
                        return showRowInSpread || row.hasOrders() || row.getViewEntryCount() > 0 || isRowWithShownAttribute(row)
                                || row.isChildRow() || previewRect != null && row.getPrice() == previewRectPrice;
                    }
                }
                return true;
            }
        };

        TableRowSorter<DepthTableModel> sorter = new TableRowSorter<DepthTableModel>(model) {
            @Override
            public boolean isSortable(int column) {
                // Row order comes from the model and the comparators, so header clicks must not
                // re-sort. The sorter is used only to apply the filter.
                return false;
            }
        };
        sorter.setRowFilter(filter);

        table.getTableHeader().setResizingAllowed(true);
        table.setRowSorter(sorter);

        depthChangedListener = new ViewModelDepthChangedListener();

        scrollPane = new JScrollPane(table);

        scrollPane.getVerticalScrollBar().addAdjustmentListener(l -> {
            // Scrolls made by the code run with blockScrollpaneAdjustmentListener set and are not
            // counted as manual. Intermediate values while the thumb is dragged are skipped, so
            // only the final position counts.
            if (!blockScrollpaneAdjustmentListener && !l.getValueIsAdjusting()) {
                depthTableMouseListener.scrollOccurred();
                setManualScrollOccurred(true);
                updateCenterOffscreenStatus();
            }
        });

        layer = new Style1ScrollPaneLayer(this, scrollPane);

        orderSummaryLabel.setBorder(BorderFactory.createCompoundBorder(orderSummaryLabel.getBorder(),
                BorderFactory.createEmptyBorder(0, 4, 2, 6)));
        orderSummaryLabel.setForeground(LAFSettings.getToolBarFgColor());

        setStatus(intialNumberOrders, intialNumberOrders);

        tableMainPanel = new JPanel(new BorderLayout());

        if (layer == null) {
            tableMainPanel.add(scrollPane, BorderLayout.CENTER);
        } else {
            tableMainPanel.add(layer.getLayer(), BorderLayout.CENTER);
        }

        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(tableMainPanel, BorderLayout.CENTER);
        buildSummaryPanel();
        if (summaryToolPanel != null) {
            mainPanel.add(summaryToolPanel, BorderLayout.SOUTH);
        }

        errorPanel = new JPanel();
        errorPanel.add(new JLabel("Depth data is not available - unable to trade from the Depth view."));
        errorPanel.setVisible(false);

        // The depth panel and the error panel are stacked in the same space, and setDepthVisible
        // shows exactly one of them.
        setLayout(new OverlayLayout(this));
        add(mainPanel);
        add(errorPanel);

        setComponentNames();
    }

    private void rebuildSummaryView(DepthTradingPrefs prefs) {
        showRecenterPanel = prefs.isShowToolsRecenterButton();
        showOrderSummary = prefs.isShowToolsOrderSummary();
        showQuickDisplayOptions = prefs.isShowToolsDisplayOptions();
        // The old tool panel is removed before a new one is built, so the south slot never holds
        // two panels. It stays empty when every tool section is turned off.
        if (summaryToolPanel != null) {
            mainPanel.remove(summaryToolPanel);
            summaryToolPanel = null;
        }
        buildSummaryPanel();
        recenterPanel.priceColumnLocationUpdated();
        if (summaryToolPanel != null) {
            mainPanel.add(summaryToolPanel, BorderLayout.SOUTH);
        }
        mainPanel.revalidate();
        mainPanel.repaint();
        updateStatusNow();
    }

    void buildSummaryPanel() {
        // With all three sections off there is no tool panel at all, and callers check for null.
        if (!showRecenterPanel && !showOrderSummary && !showQuickDisplayOptions) {
            summaryToolPanel = null;
            return;
        }
        CellConstraints cell = new CellConstraints();
        // The layout starts with a 1dlu spacer row, and each section appends its own row.
        FormLayout toolLayout = new FormLayout("3dlu, fill:default:grow, 3dlu", "1dlu");
        LAFButtonbarPanel toolPanel = new LAFButtonbarPanel(toolLayout);

        if (showRecenterPanel) {
            // The bottom rule on the recenter panel separates it from the sections below. With
            // nothing below, it gets no border.
            if (showQuickDisplayOptions || showOrderSummary) {
                recenterPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, LAFSettings.getWindowBorderColor()));
            } else {
                recenterPanel.setBorder(BorderFactory.createEmptyBorder());
            }
            toolLayout.appendRow(RowSpec.decode("default"));
            int row = toolLayout.getRowCount();
            toolPanel.add(recenterPanel, cell.xy(2, row));
        }

        if (showQuickDisplayOptions) {
            JPanel panel = new JPanel(new FormLayout("1dlu, default, 4dlu, default, 1dlu:grow", "default"));
            panel.add(collapseOrdersCheckBox, cell.xy(2, 1));
            panel.add(showSpreadCheckBox, cell.xy(4, 1));
            panel.setOpaque(false);

            toolLayout.appendRow(RowSpec.decode("default"));
            int row = toolLayout.getRowCount();
            toolPanel.add(panel, cell.xy(2, row));
        }

        if (showOrderSummary) {
            // The quick options row already gives spacing above the summary. Without it, a 1dlu
            // spacer is added instead.
            if (!showQuickDisplayOptions) {
                toolLayout.appendRow(RowSpec.decode("1dlu"));
            }
            JPanel panel = new JPanel(new FormLayout("2dlu, fill:default:grow, 1dlu", "default"));
            panel.add(orderSummaryLabel, cell.xy(2, 1));
            panel.setOpaque(false);
            toolLayout.appendRow(RowSpec.decode("default"));
            int row = toolLayout.getRowCount();
            toolPanel.add(panel, cell.xy(2, row));
        }
        // Trailing spacer below the last section.
        toolLayout.appendRow(RowSpec.decode("1dlu"));

        summaryToolPanel = toolPanel;
    }

    AbstractDepthScrollPaneLayer getScrollPaneLayer() {
        return layer;
    }

    // **************************************************************************************************************************************************************************************
    // Component Setup
    // **************************************************************************************************************************************************************************************

    private void setComponentNames() {
        table.setName("depth.table");
        orderSummaryLabel.setName("field.status");
        showSpreadCheckBox.setName("checkbox.showSpread");
        collapseOrdersCheckBox.setName("checkbox.collapseOrders");
    }

    private void initComparators() {
        // Higher prices come first. Child rows at the same price are ordered by ascending rank,
        // and all other ties compare equal.
        sortRowsPriceHighToLow = (row1, row2) -> {
            double row1Price = row1.getPrice();
            double row2Price = row2.getPrice();

            if (row1Price > row2Price) {
                return -1;
            } else if (row1Price == row2Price) {
                if (row1.isChildRow() && row2.isChildRow()) {
                    if (row1.getRowRank() > row2.getRowRank()) {
                        return 1;
                    } else {
                        return -1;
                    }
                } else {
                    return 0;
                }
            } else {
                return 1;
            }
        };
        // This mirrors the high-to-low order. Lower prices come first, and child rows at the same
        // price are ordered by descending rank.
        sortRowsPriceLowToHigh = (row1, row2) -> {
            double row1Price = row1.getPrice();
            double row2Price = row2.getPrice();

            if (row1Price > row2Price) {
                return 1;
            } else if (row1Price == row2Price) {
                if (row1.isChildRow() && row2.isChildRow()) {
                    if (row1.getRowRank() > row2.getRowRank()) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else {
                    return 0;
                }
            } else {
                return -1;
            }
        };

        sortOrdersOldestToNewest = (o1, o2) -> {
            OEFieldDateTime dateTime1 = getDateTime(o1);
            OEFieldDateTime dateTime2 = getDateTime(o2);

            // Orders without a timestamp sort after those that have one. Two orders without
            // timestamps compare equal.
            if (dateTime1 == null || dateTime2 == null) {
                if (dateTime1 == null && dateTime2 == null) {
                    return 0;
                }
                else if (dateTime1 == null) {
                    return 1;
                }
                else if (dateTime2 == null) {
                    return -1;
                }
            }
            int comparison = dateTime1.compareTo(dateTime2);
            // Equal timestamps give -1, not 0, so two distinct orders with the same time are never
            // reported as equal.
            return comparison == 0 ? -1 : comparison;
        };
    }

    private OEFieldDateTime getDateTime(OEMessage message) {
        // Three timestamp fields are tried in a fixed order, and the first one present is used.
        // Returns null when none is set.
        OEFieldDateTime dateTime = (OEFieldDateTime) message.findField(789);
        if(dateTime == null) {
            dateTime = (OEFieldDateTime) message.findField(110);
            if(dateTime == null) {
                dateTime = (OEFieldDateTime) message.findField(112);
            }
        }
        return dateTime;
    }

    // **************************************************************************************************************************************************************************************
    // Listeners
    // **************************************************************************************************************************************************************************************

    private boolean isManualScrollOccurred() {
        return manualScrollOccurred;
    }

    public void setManualScrollOccurred(boolean manualScrollOccurred) {
        this.manualScrollOccurred = manualScrollOccurred;
    }

    private void addListeners() {
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

        depthTablePanelMouseHandler = new DepthTablePanelMouseHandler(tableMainPanel);
        // This listener is registered on the Toolkit, so it sees every mouse event in the
        // application, not only the table's.
        Toolkit.getDefaultToolkit().addAWTEventListener(depthTablePanelMouseHandler, AWTEvent.MOUSE_EVENT_MASK);

        depthTableMouseListener = new Style1MouseListener(this);
        depthTableMouseListener.attachTableIndexesToEvents();

        table.addMouseMotionListener(depthTableMouseListener);
        table.addMouseListener(depthTableMouseListener);
    }

    private class DepthOfBookResubscribeListener implements DepthOfBook.DepthOfBookListener {
        @Override
        public void requestResubscribe(SymbolData symbolData) {
            // The symbol field is set on the event thread. It is cleared first, so a null symbol
            // leaves it empty, and otherwise the subscribed symbol string is written back.
            SwingUtilities.invokeLater(() -> {
                view.getSymbolTextField().setText(null);
                if (symbolData != null) {
                    view.getSymbolTextField().setText(symbolData.getSubscribedSymbolString());
                }
            });
        }

        @Override
        public boolean isAsianMontage() {
            return false;
        }
    }

    private class DepthTablePanelMouseHandler implements AWTEventListener {
        private Component tablePanel;
        private boolean isInTablePanel = false;

        public DepthTablePanelMouseHandler(Component parent) {
            this.tablePanel = parent;
        }

        public void dispose() {
            // After dispose, every event is ignored because tablePanel is null.
            tablePanel = null;
        }

        @Override
        public void eventDispatched(AWTEvent e) {
            if (e instanceof MouseEvent && tablePanel != null) {
                boolean previousIsIn = isInTablePanel;
                MouseEvent me = (MouseEvent) e;
                Object source = e.getSource();
                Point p1 = me.getPoint();
                // The point is converted into the panel's coordinates, so events from any
                // component can be tested against the panel's bounds.
                Point p2 = SwingUtilities.convertPoint((Component) source, p1, tablePanel);
                boolean inParentRect = tablePanel.contains(p2);

                if (!inParentRect) {
                    isInTablePanel = false;
                } else if (source instanceof Component) {
                    // An event that lands inside the panel's rectangle but comes from a component
                    // outside its hierarchy is ignored, and the current state is kept.
                    if (!SwingUtilities.isDescendingFrom((Component) source, tablePanel)) {
                        return;
                    }
                    int eventID = me.getID();
                    if (eventID == MouseEvent.MOUSE_ENTERED) {
                        isInTablePanel = true;
                    } else if (eventID == MouseEvent.MOUSE_EXITED) {
                        // A child's exit event while the point is still inside the panel keeps the
                        // state as inside.
                        if (inParentRect) {
                            isInTablePanel = true;
                        } else {
                            isInTablePanel = false;
                        }
                    }
                }
                // The mouse listener is told only when the inside/outside state changes, not on
                // every event.
                if (isInTablePanel != previousIsIn) {
                    boolean hasExited = !isInTablePanel;
                    depthTableMouseListener.setMouseEnteredOrExited(hasExited);
                }
            } else {
                return;
            }
        }
    }

    private void clearBidAndAskEntries() {
        bidViewEntries = new MMViewEntry[0];
        askViewEntries = new MMViewEntry[0];
        // An empty sort result is passed through the listener, so the table redraws with no depth.
        MMSortInfo dummySortInfo = new MMSortInfo(new MontageEntry[0], new MontageEntry[0],
                new MontageEntry[0], new TSymInfo());
        depthChangedListener.collectionSorted(dummySortInfo);
    }

    private void setDepthVisible(final boolean b) {
        // This may be called off the event thread, so the visibility switch is deferred to it.
        SwingUtilities.invokeLater(() -> {
            mainPanel.setVisible(b);
            errorPanel.setVisible(!b);
        });
    }

    private void setTick(double newTick) {
        tick = newTick;
    }

    public void setSubscribedSymbolData(SymbolData symbolData) {
        boolean symbolWasChanged = setSymbolData(symbolData);
        // Depth stays visible for any non-null symbol except error code 4352.
        if (symbolData != null && symbolData.getErrorCode() != 4352) {
            setDepthVisible(true);
        } else {
            setDepthVisible(false);
        }
        if (symbolWasChanged) {
            sortLowToHigh = isUseReverseSort(symbolData);
            rowsRedoneForLastPlus = false;

            // The listener is removed from the previous symbol before being added to the new one,
            // so updates from only one symbol reach this panel.
            if (subscribedSymbolData != null) {
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(subscribedSymbolData, this);
            }

            highlightedCellRowInitializedForSymbol = false;
            highlightedCellRow = null;

            lastCenteredBestBidCellRowInitialized = false;
            lastCenteredBestAskCellRowInitialized = false;
            lastCenteredBestBidCellRow = null;
            lastCenteredBestAskCellRow = null;
            table.addAllRowsToTable();
            // Recentering is deferred until after the rows just added have been processed.
            SwingUtilities.invokeLater(this::recenterTableAtMktDelayed);
            // The value kept is the one returned by the portfolio when registering, not the
            // argument.
            subscribedSymbolData = symbolData == null ? null : UserData.getMasterUser().getPortfolio()
                    .addSymbolChangedListener(symbolData.getSymbologyInfo(), this);
        }
    }

    private boolean isUseReverseSort(SymbolData symbolData) {
        return MultiLegSpreadMgr.isReverseDepthSortMLS(symbolData);
    }

    private boolean setSymbolData(final SymbolData symbolData) {
        boolean symbolWasChanged = false;
        // The same instance is also treated as a change when the current symbol was subscribed
        // through Bloomberg and the new one is not an option. That second clause is reached only
        // when both refer to the same non-null instance.
        if (this.symbolData != symbolData ||
                (this.symbolData != null && this.symbolData.isSubscribedThroughBloomberg() && !symbolData.isAnyOption())) {

            topRow = -1;
            setManualScrollOccurred(false);
            previewChildRowOrder = "";
            previewDragStartRow = null;
            previewEvent = null;

            // In-progress mouse actions and click trading are detached before the old depth is
            // dropped, so nothing acts on the previous symbol.
            depthTableMouseListener.clearInProgressEvents();
            depthTableMouseListener.thaw();
            legacyClickTrading.setSymbolData(null);
            // The old subscription is released using the listener's ID before that ID is cleared
            // below.
            unsubscribeDepth(depthChangedListener.getSubscriptionID());
            updateViewOptionsSettings();

            depthChangedListener.setSubscriptionID(null);
            this.symbolData = symbolData;

            entryGrouper.setSymbolData(symbolData);
            legacyClickTrading.setSymbolData(symbolData);

            // Only symbols with error code 0 get a depth subscription. Any other code leaves the
            // view unsubscribed.
            if (symbolData != null && symbolData.getErrorCode() == 0) {
                symbolChangedNeedsCentering = true;
                try {
                    subscribeDepth(viewOptions.getSpinnerOptions());
                    entryGrouper.setDepthSubscription(getDepthSubscription());
                    universalNF.setPriceBases(symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());
                    universalNFMaxDigits = NumberFormatUtil.getMaxNumFractionDigits(symbolData.getDisplayPriceBase());

                    double bestAsk = getBestAsk();
                    double bestBid = getBestBid();
                    double tickLookupPrice;
                    String whichOne = "";

                    // The tick lookup uses best ask, then best bid, then lastPlus.
                    // Double.MAX_VALUE and 0 both mean no quote on that side.
                    if (bestAsk != Double.MAX_VALUE && bestAsk != 0) {
                        tickLookupPrice = bestAsk;
                        whichOne = "bestAsk";
                    } else if (bestBid != Double.MAX_VALUE && bestBid != 0) {
                        tickLookupPrice = bestBid;
                        whichOne = "bestBid";
                    } else {
                        whichOne = "lastPlus";
                        tickLookupPrice = lastPlus;
                    }
                    previousTickLookupPrice = tickLookupPrice;
                    // When no valid price is found, the previous tick is kept, which starts at
                    // .01.
                    if (isValidPrice(tickLookupPrice)) {
                        StringOut.println("Depth Trader using: " + whichOne + " to determine tick increment of " + tickLookupPrice);
                        setTick(symbolData.getTickIncrement(tickLookupPrice));
                    }
                } catch (IllegalArgumentException ex) {
                    // A failed subscription clears the table, but the symbol still counts as
                    // changed.
                    table.clearDepthAfterError();
                    StringOut.println("Depth Error - " + ex.getMessage());
                }
            }
            symbolWasChanged = true;
        }
        return symbolWasChanged;
    }

    SymbolData getSubscribedSymbolData() {
        return subscribedSymbolData;
    }

    private void unsubscribeDepth(NDepthSubscriptionID subscriptionID) {
        // A null ID means nothing is subscribed, so there is nothing to release.
        if (subscriptionID == null) {
            return;
        }
        // Subscription changes on depthOfBook are serialized on subCollectionSync.
        synchronized (subCollectionSync) {
            depthOfBook.unsubscribe();
        }
    }
}
