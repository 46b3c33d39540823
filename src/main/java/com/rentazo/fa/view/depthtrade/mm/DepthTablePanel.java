/*
 * Shows one symbol's depth of book as a price ladder in a JTable, with one DepthTableRow per tick
 * between an up-arrow row and a down-arrow row, and child rows for individual orders.
 * setSubscribedSymbolData subscribes through DepthOfBook. Each sorted snapshot reaches
 * ViewModelDepthChangedListener.collectionSorted, is merged onto the Swing thread, grouped into
 * bid, ask and market entries, matched to rows by price, then sorted, filtered and sometimes
 * recentered. The ladder grows at its edges as the centering price comes near them. The model,
 * renderers and coloring all read shared column index fields that updateColumnIndexes resets, and
 * most paths dereference the preferences that depthTicketPrefsChanged supplies.
 */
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
import com.rentazo.fa.view.depthtrade.DepthOrderHandler;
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
import com.google.common.base.Optional;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.mm.MMEntry;
import com.rentazo.fa.data.mm.MMSubCollectionData;
import com.rentazo.fa.data.mm.NDepthChangedListener;
import com.rentazo.fa.data.mm.NDepthSubscription;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFilter;
import com.rentazo.fa.data.oe.pending.OEMMEntryFilter;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.mm.MMSpinnerOptions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.Timer;
import com.rentazo.fa.data.dob.mls.MLSLegType;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.view.depthtrade.prefs.DepthTradingOrderPrefs;
import com.rentazo.util.Util;
import java.util.EnumMap;
import java.util.stream.Collectors;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.mm.MMGroupCriteria;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.printing.PrintExcluded;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.depthtrade.CenterDepthActionGlobalEvent;
import com.rentazo.fa.view.depthtrade.DepthOrderData;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.fields.formatting.FieldFormatMenu;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ScaleUtil;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import javax.swing.AbstractAction;
import javax.swing.DefaultRowSorter;
import javax.swing.Icon;
import javax.swing.JSeparator;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.view.fields.formatting.FormattableTableCellRenderer;
import java.awt.Color;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Map;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicArrowButton;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import com.rentazo.fa.view.common.ui.ArrayListTableModel;
import com.rentazo.fa.view.mm.MMThemeColor;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.depthtrade.prefs.DepthTradingColorPrefs;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.view.ViewUtil;
import java.awt.Dimension;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.table.TableColumnModel;

/**
 * Acts as a symbol-change listener on the portfolio for the subscribed symbol and as a handler for
 * order-entry message events. Both registrations are removed again in dispose.
 */
public class DepthTablePanel extends JPanel implements NSymbolChangedListener,
        OEMessageReceivedHandler<OEMessageReceivedEvent> {
    /**
     * Starting count shown in the order summary before any data arrives. initComponents passes it
     * as both the buy and the sell total.
     */
    private int intialNumberOrders = 0;
    private JPanel mainPanel;
    private JPanel tableMainPanel;
    private JPanel errorPanel;
    /**
     * Column indexes into the table's column model. The defaults match the eight columns the model
     * starts with, which have no totals pair, so both totals indexes are -1. updateColumnIndexes
     * overwrites every one of them whenever the column set changes.
     */
    private int cancelBuysIndex = 0;
    /**
     * Classifies a collection of orders for coloring. NORMAL covers orders that are not MLS
     * children, the two MLS_CHILD values are split by whether OEMessage.canDoChangeOrder allows a
     * change, and NONE means empty or mixed (see getOrderGroupType).
     */
    private enum OrderGroupType {

        NONE, NORMAL, MLS_CHILD_EDITABLE, MLS_CHILD_NOT_EDITABLE
    }

    private int buyOrdersIndex = 1;
   private int bidTotalsIndex = -1;
   private int bidSizeIndex = 2;
   private int priceIndex = 3;
   private int askSizeIndex = 4;
   private int askTotalsIndex = -1;
    private int sellOrdersIndex = 5;
    private int cancelSellsIndex = 6;
   private int infoIndex = 7;

	/**
	 * Property-to-column lookups filled once by the static block below and only read afterwards,
	 * by updateColumnIndexes. One assumes the totals pair is present and the other assumes it is
	 * absent.
	 */
	private static final HashMap<String, Integer> indexesWithTotals = new HashMap<String, Integer>();
	private static final HashMap<String, Integer> indexesWithoutTotals = new HashMap<String, Integer>();

    /*
     * This is the official list of fields for the Depth Ticket
     */
    private static final List<String> supportedFields;

    static {
        // The ten column properties in their fixed left-to-right order. loadLayout accepts only
        // properties in this list, and setGridPreferences uses its size as the number of columns
        // it scans.
        supportedFields = Collections.unmodifiableList(Arrays.asList("cancelBuys", "buyOrders", "bTotals", "bsize", "price",
                "asize", "aTotals", "sellOrders", "cancelSells", "info"));
        // the columns stand in this order; without the totals pair its two fields have none (-1)
        int column = 0;
        int columnWithoutTotals = 0;
        for (String field : supportedFields) {
            // Example: price is the fifth entry, so it gets 4 with totals and 3 without, because
            // the skipped bTotals sits before it. info gets 9 and 7.
            boolean totals = field.equals("bTotals") || field.equals("aTotals");
            indexesWithTotals.put(field, column++);
            indexesWithoutTotals.put(field, totals ? -1 : columnWithoutTotals++);
        }
    }

    private DepthTicketView view;
    private DepthTableEventHandler depthTableEventHandler;
  /**
   * Icon drawn in cancel cells. Its width plus a scaled 10 pixels is the fixed width of both
   * cancel columns, in setColumnRenderers and in initColumnWidths.
   */
  private static final Icon RED_X_ICON = ViewDefaults.getRedXSmall();
	/**
	 * Read once from a JVM system property. When true, addAllRowsToTable and
	 * checkIfMarketMovedAndAddRows shift and log the row range for two hard-coded display symbols.
	 */
	private final boolean loadRowsforQA = Boolean.getBoolean("ForceLoadRowsAwayFromMarketForDepthTesting");

    // the table implementation
    DepthTable table;

    /**
     * Backing data model class
     */
    private DepthTableModel model;

    private JScrollPane scrollPane;
    private Style1ScrollPaneLayer layer;
    /**
     * subscribedSymbolData is the object returned by the portfolio's addSymbolChangedListener and
     * is kept so the same object can be handed back to removeSymbolChangedListener. symbolData is
     * the symbol whose depth the table shows.
     */
    private SymbolData subscribedSymbolData;
    SymbolData symbolData;

	/**
	 * Row that currently carries each symbol attribute, indexed by
	 * SymbolAttributeType.mmColorIndex. setRowAttribute writes it and reads the previous holder
	 * from it so that holder's flag can be cleared.
	 */
	private DepthTableRow[] symbolAttributeRows = SymbolAttributeType.initializeSymbolAttributeRows();

    // the symbol attribute info map
    private EnumMap<SymbolAttributeType, DepthFieldInfo> depthFieldInfoMap = new EnumMap<SymbolAttributeType, DepthFieldInfo>(SymbolAttributeType.class);

    /**
     * Price step between adjacent ladder rows. It starts at .01 and is replaced with
     * symbolData.getTickIncrement in setSymbolData and in checkIfTickChangedForLastPlus.
     */
    double tick = .01;
    /**
     * Latest price of each symbol attribute, written by setRowAttribute. updateInfoText appends
     * the stored value to a row's info text when it differs from the row's own price.
     */
    private double lastPlus = 0;
	private double last;
	private double high;
	private double low;
	private double open;
	private double pclose;
	private double limitUp;
	private double limitDown;
    /**
     * Price last used to look up the tick size. checkIfTickChangedForLastPlus asks the symbol for
     * a new tick only when its chosen lookup price differs from this one.
     */
    private double previousTickLookupPrice = 0;

    // when set, the table is not re-centered on depth updates
    private boolean blockRecenteringOnUpdate = false;
    /**
     * Set after a new symbol subscribes. While it is set, doSort recenters even when recentering
     * is blocked, and recenterAtMkt clears it once it actually scrolls.
     */
    private boolean symbolChangedNeedsCentering = false;

    private LAFButtonbarPanel summaryToolPanel;
   /**
    * Starts with the same MessageFormat pattern that setStatus fills in, and setStatus is called
    * in initComponents, so the placeholders are replaced before the label is shown.
    */
   private JLabel orderSummaryLabel = new JLabel("Order Summary  Buys: {0}  Sells: {1}");
    private ShowSpreadToggle showSpreadCheckBox = new ShowSpreadToggle();
    private CollapseOrdersToggle collapseOrdersCheckBox = new CollapseOrdersToggle();

    /**
     * JCheckBox.setSelected fires no action event, so after flipping the box the handler is called
     * directly to apply the change.
     */
    void toggleHideSpread() {
        showSpreadCheckBox.toggleSelected();
        hideSpreadValueChanged();
    }

    /**
     * Stores the inverse of the checkbox in the panel's preferences and in the view's preferences.
     * Re-sorting reapplies the row filter, which reads hideSpread, and the recenter is queued so
     * it runs after the current event has finished.
     */
    void hideSpreadValueChanged() {
        hideSpread = !showSpreadCheckBox.isSelected();
        depthTicketPrefs.setHidePricesBetweenSpread(hideSpread);
        view.getPreferences().setHidePricesBetweenSpread(hideSpread);
        table.sortTable();
        SwingUtilities.invokeLater(this::recenterTableAtMkt);
    }

    /**
     * Collapsing changes how many child rows each price has, so the size entries are cleared and
     * the current bid, ask and market entries are matched again. matchEntriesWithRows ends in
     * expandAndInsertOrdersForRow, which reads the new collapseOrders value.
     */
    void collapseOrdersValueChanged() {
        collapseOrders = collapseOrdersCheckBox.isSelected();
        depthTicketPrefs.getOrderPrefs().setCollapseOrders(collapseOrders);
        view.getPreferences().getOrderPrefs().setCollapseOrders(collapseOrders);
        // clear and rematch the view entries, re-sort the table, then recenter
        depthChangedListener.clearAllMMEntries();
        depthChangedListener.matchEntriesWithRows(bidViewEntries, "bsize");
        depthChangedListener.matchEntriesWithRows(askViewEntries, "asize");
        depthChangedListener.matchEntriesWithRows(marketViewEntries, "info");
        table.sortTable();
        SwingUtilities.invokeLater(this::recenterTableAtMkt);
    }

    /**
     * Checkbox whose selected state is the inverse of hideSpread. It is not focusable, so clicking
     * it leaves keyboard focus on the table.
     */
    private class ShowSpreadToggle extends JCheckBox {

        public ShowSpreadToggle() {
            super("Show Spread");
            this.setFocusable(false);
            this.setIconTextGap(2);
            this.addActionListener(e -> hideSpreadValueChanged());
            this.setForeground(LAFSettings.getToolBarFgColor());
        }

        void toggleSelected() {
            setSelected(!isSelected());
        }

    }

    /**
     * Checkbox mirroring collapseOrders. depthTicketPrefsChanged sets its state from the order
     * preferences, and a click stores it back through collapseOrdersValueChanged.
     */
    private class CollapseOrdersToggle extends JCheckBox {

        public CollapseOrdersToggle() {
            super("Collapse Orders");
            this.setFocusable(false);
            this.setIconTextGap(2);
            this.addActionListener(e -> collapseOrdersValueChanged());
            this.setForeground(LAFSettings.getToolBarFgColor());
        }


    }


    double getLastPlus() {
        return lastPlus;
    }

    /**
     * Decides whether a row lies on the ask side. The threshold is the price of the first ask
     * entry that holds more than orders, or 0 when that entry has no size, so then any
     * non-negative row price counts. Example: a first ask of 10.05 makes rows at 10.05 and above
     * ask-side.
     */
    boolean isAskSidePrice(DepthTableRow row, boolean checkLast) {
        boolean isAskPrice = false;
        if (row != null) {
            double rowPrice = row.getPrice();
            if (askViewEntries.length > 0
                    && askViewEntries[0] != null) {
                // Skips entries for which isOnlyIncludesOrder is true, so only a market level sets
                // the boundary.
                int i = 0;
                double entryPrice = 0.0;
                while (i < askViewEntries.length
                        && askViewEntries[i].isOnlyIncludesOrder()) {
                    i++;
                }
                if (i < askViewEntries.length) {
                    if (askViewEntries[i].getSize() != 0) entryPrice = askViewEntries[i].getPriceDouble();
                    if (rowPrice >= entryPrice) {
                        isAskPrice = true;
                    }
                }

            }
            // Fallback for prices between the sides. A row that is not on the bid side counts as
            // ask when it is at or above the last-plus price. Passing false into isBidSidePrice
            // stops the two methods from calling each other without end.
            if (!isAskPrice && checkLast) {
                if (!isBidSidePrice(row, false)) {
                    isAskPrice = (rowPrice >= getLastPlus());
                }
            }
        }
        return isAskPrice;
    }

    /**
     * Mirror of isAskSidePrice. A row is bid-side at or below the first bid entry that holds more
     * than orders; with checkLast set, a row on neither side counts as bid when it is strictly
     * below last plus.
     */
    boolean isBidSidePrice(DepthTableRow row, boolean checkLast) {
        boolean isBidPrice = false;
        if (row != null) {
            double rowPrice = row.getPrice();
            if (bidViewEntries.length > 0
                    && bidViewEntries[0] != null) {
                int i = 0;
                double entryPrice = 0.0;
                while (i < bidViewEntries.length
                        && bidViewEntries[i].isOnlyIncludesOrder()) {
                    i++;
                }
                if (i < bidViewEntries.length) {
                    if (bidViewEntries[i].getSize() != 0) entryPrice = bidViewEntries[i].getPriceDouble();
                    if (rowPrice <= entryPrice) {
                        isBidPrice = true;
                    }
                }
            }
            if (!isBidPrice && checkLast) {
                if (!isAskSidePrice(row, false)) {
                    isBidPrice = (rowPrice < getLastPlus());
                }
            }
        }
        return isBidPrice;
    }

    String getColumnName(int column) {
        return model.getColumnName(column);
    }

    String getColumnPropertyName(int column) {
        return model.getColumnProperty(column);
    }

    DepthTableEventHandler getEventHandler() {
        return depthTableEventHandler;
    }

    /**
     * Each index getter returns the value from the last updateColumnIndexes call. A totals or info
     * index is -1 while that column is not shown, so callers compare against it rather than use it
     * as a position.
     */
    int getCancelBuysIndex() {
        return cancelBuysIndex;
    }

    int getBidOrdersIndex() {
        return buyOrdersIndex;
    }

    int getBidTotalsIndex() {
        return bidTotalsIndex;
    }

    int getBidSizeIndex() {
        return bidSizeIndex;
    }

    int getPriceIndex() {
        return priceIndex;
    }

    int getAskSizeIndex() {
        return askSizeIndex;
    }

    int getAskTotalsIndex() {
        return askTotalsIndex;
    }

    int getAskOrdersIndex() {
        return sellOrdersIndex;
    }

    int getCancelSellsIndex() {
        return cancelSellsIndex;
    }

    int getInfoIndex() {
        return infoIndex;
    }

    double getLowBasePrice() {
        return model.lowBasePrice;
    }

    int getNumberOfTableRows() {
        return model.getRowCount();
    }

    /**
     * JVM system property switch for the debugDepthPrintln output.
     */
    private final boolean debugDepthTable = Boolean.getBoolean("debugDepthTable");
    private RecenterPanel recenterPanel = new RecenterPanel();

    /**
     * Wrapper created in addListeners that forwards order-entry events to handleMessage.
     */
    private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;

    /**
     * DepthOfBook calls this listener when it wants a resubscribe, and the listener answers by
     * re-entering the symbol in the view's text field.
     */
    private DepthOfBookResubscribeListener resubscribeListener = new DepthOfBookResubscribeListener();

    private DepthOfBook depthOfBook = new DepthOfBook(resubscribeListener);

    private DepthTablePanelMouseHandler depthTablePanelMouseHandler;

    // symbol/depth change listener for various symbol related changes: symbol summary, best bid ask, etc...
    private ViewModelDepthChangedListener depthChangedListener;
    /**
     * Lock held around subscribe and unsubscribe calls on depthOfBook so that the two never
     * interleave.
     */
    private final Object subCollectionSync = new Object();
    private MMViewOptions viewOptions = new MMViewOptions();
    private NDepthSubscription depthSubscription;

    /**
     * Turns the raw montage entries of a snapshot into grouped view entries. Its grouping
     * criteria, suppression flags and symbol are set in updateViewOptionsSettings and
     * setSymbolData.
     */
    private MMEntryGrouper entryGrouper = new MMEntryGrouper();
    /**
     * Last grouped bid, ask and market entries from doSort. They are never null, start empty, and
     * are reused when rows are rebuilt or matched again outside a snapshot.
     */
    private MMViewEntry[] bidViewEntries = new MMViewEntry[0];
    private MMViewEntry[] askViewEntries = new MMViewEntry[0];
    private MMViewEntry[] marketViewEntries = new MMViewEntry[0];
    /**
     * View row that the last recenter scrolled to the top. It is -1 after a symbol change or
     * ctrl+space.
     */
    private int topRow = -1;
    private UniversalNumberFormat universalNF = new UniversalNumberFormat();
   /**
    * Shared order data object that the view fills in getDepthOrderData. getDepthOrderDataCopy
    * fills a clone instead, so the caller gets its own object.
    */
   private DepthOrderData depthOrderData = new DepthOrderData();
    /**
     * Number of decimal places that Util.strictRound uses for all price arithmetic here.
     * setSymbolData sets it from the symbol's display price base.
     */
    private int universalNFMaxDigits = 2;
  /**
   * Side result of roundAttributeToNearestTickIncrement. It is true when the last price passed in
   * was moved by the rounding.
   */
  boolean attributeWasRounded = false;

    private Style1MouseListener depthTableMouseListener;

    // cell row that is to be highlighted
    private DepthTableRow highlightedCellRow;

    // manager the color formatting from various sources (theme, preferences, etc...)
    private ColoringManager coloringManager = new ColoringManager();
    /**
     * Lets the first last-plus row of each symbol be highlighted automatically.
     * setSubscribedSymbolData resets it for each new symbol.
     */
    private boolean highlightedCellRowInitializedForSymbol;

    // cell row of the last best bid and best ask values
    private DepthTableRow lastCenteredBestBidCellRow;
    private DepthTableRow lastCenteredBestAskCellRow;

    // flags that define whether or not the last best bid/ask values are being initialized
    private boolean lastCenteredBestBidCellRowInitialized;
    /**
     * While these flags are false, the renderer latches the first rows it paints at the best bid
     * and best ask as reference rows. recenterGlobalAction and a symbol change clear them, so the
     * reference lines move to the current best prices.
     */
    private boolean lastCenteredBestAskCellRowInitialized;

    private DepthTableClickTrading legacyClickTrading;

    // reference to the depth ticket preferences (passed in from the view panel)
    private DepthTradingPrefs depthTicketPrefs;
   /**
    * All SymbolAttributeType values, fetched once. The loops over it drive info text, preference
    * updates and row resets.
    */
   private SymbolAttributeType[] attributes;

    // 0 centers the depth on the last price, 1 on the bid/ask midpoint
    int centerDepthMode = 0;

  private boolean collapseOrders = false;

    /**
     * Builds the table, its listeners and click trading; the view's preferences arrive later
     * through depthTicketPrefsChanged.
     */
    public DepthTablePanel(DepthTicketView view, DepthOrderHandler orderHandler) {
        // initComponents builds the model, table and depth listener that addListeners and
        // DepthTableClickTrading then attach to. initComparators runs first, before any rows
        // exist, so the comparators are ready for the first sort.
        this.view = view;
        this.depthTableEventHandler = new DepthTableEventHandler(orderHandler, this);
        this.mlsChildFeatureSupported = DepthTradingPrefs.isMLSChildFeatureSupported();
        this.attributes = SymbolAttributeType.values();
        initComparators();
        initComponents();
        addListeners();
        legacyClickTrading = new DepthTableClickTrading(this);
    }

    /**
     * Drops the depth subscription and the symbol, and takes every listener this panel added off
     * again. Runs once.
     */
    public void dispose() {
        // compareAndSet makes every call after the first return at once. isDisposed is also
        // checked by the queued sort task in collectionSorted, so snapshots arriving after
        // disposal are dropped.
        if (!isDisposed.compareAndSet(false, true)) {
            return;
        }
        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        Toolkit.getDefaultToolkit().removeAWTEventListener(depthTablePanelMouseHandler);
        depthTablePanelMouseHandler.dispose();
        table.removeMouseMotionListener(depthTableMouseListener);
        table.removeMouseListener(depthTableMouseListener);
        depthTableMouseListener.dispose();
        legacyClickTrading.dispose();
        // unsubscribeDepth does nothing when no subscription ID was ever set.
        unsubscribeDepth(depthChangedListener.getSubscriptionID());
        if (subscribedSymbolData != null) {
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(subscribedSymbolData, this);
            subscribedSymbolData = null;
        }
        depthTableEventHandler.dispose();
        // Runs after the mouse listeners are detached, because DepthTable.dispose nulls the model
        // and renderers that those listeners work through.
        table.dispose();
        coloringManager.dispose();
    }

    private void debugDepthPrintln(String message) {
        if (debugDepthTable) {
            StringOut.println("Debug DepthTablePanel - " + message);
        }
    }


    //
    // Private Inner Class: RecenterPanel
    //
    // panel to keep the "Center Depth" button centered over the price column of the table.
    //
    private class RecenterPanel extends JPanel
                                implements ActionListener {
        /**
         * Holds the Center Depth button between two arrow labels. The arrows show up or down icons
         * when the center price is scrolled out of view, and the chain icon marks the global
         * cycle-center behavior.
         */
        private JButton recenterButton;
        private JPanel  spacerPanel = new JPanel();
        private Icon    downIcon;
        private Icon    upIcon;
        private Icon    linkedIcon;
        private JLabel  arrowLabelL = new JLabel();
        private JLabel  arrowLabelR = new JLabel();

        //=================
        // Constructor
        //=================
        RecenterPanel () {
            this.spacerPanel.setOpaque(false);
            recenterButton = createButton("Center Depth", true, this);
            recenterButton.setFocusable(false);
            recenterButton.setName("button.centerDepth");
            setOpaque(false);
            // Icons are rendered at 14 pixels scaled for the current display scale, tinted with
            // the toolbar foreground color.
            final int ah = ScaleUtil.deriveSize(14);
            this.downIcon    = ViewUtil.getImageIcon("images/SVG/down-arrow.svg", ah, LAFSettings.getToolBarFgColor());
            this.upIcon      = ViewUtil.getImageIcon("images/SVG/up-arrow.svg",   ah, LAFSettings.getToolBarFgColor());
            this.linkedIcon  = ViewUtil.getImageIcon("images/SVG/gchain.svg",     ah, LAFSettings.getToolBarFgColor());

            CellConstraints cell = new CellConstraints();
            // Column 1 is a spacer whose preferred width priceColumnLocationUpdated sets, which
            // pushes the button right until it sits over the table's price column. Columns 2 and 4
            // hold the two arrow labels.
            setLayout(new FormLayout("pref, center:10dlu, default, center:10dlu",
                         "center:default, 1dlu"));
            add(this.spacerPanel, cell.xy(1,1));
            add(this.arrowLabelL, cell.xy(2,1));
            add(recenterButton,   cell.xy(3,1));
            add(this.arrowLabelR, cell.xy(4,1));
            // Starts with both arrows cleared, because 0 means the center row is visible.
            setCenterLocation(0);

        }

        /**
         * call this whenever the column locations/sizes in the depth table are changed.
         */
        public void priceColumnLocationUpdated() {
            // Sums the widths of every column left of priceIndex to get the price column's x
            // offset. The spacer then gets that offset, less a fixed 20 pixels and half the
            // difference between button and price widths. Example: offset 200, price width 70,
            // button 110 gives 200 - 20 - 20 = 160. Without a table or price column the spacing
            // stays 0.
            try {
                int priceOffset = 0;
                int priceWidth  = 0;
                boolean priceColumnFound = false;
                if (table != null) {
                    TableColumnModel model = table.getColumnModel();
                    for (int c = 0; c < model.getColumnCount(); c++) {
                        TableColumn tableColumn = model.getColumn(c);
                        if (c  == priceIndex) {
                            priceWidth = tableColumn.getWidth();
                            priceColumnFound = true;
                            break;
                        }
                        priceOffset += tableColumn.getWidth();
                    }
                }
                int spacing = 0;
                if (priceColumnFound) {
                    int buttonW  = this.recenterButton.getPreferredSize().width;
                    spacing = priceOffset - 20 - ((buttonW - priceWidth)/2);
                }
                // A negative result, from a narrow table or a wide button, is clamped to 0 so the
                // spacer keeps a legal size.
                if (spacing < 0) {
                    spacing = 0;
                }
                Dimension dim = new Dimension(spacing, 2);
                this.spacerPanel.setPreferredSize(dim);
            } catch (Exception e) {
                // layout errors are ignored
            }
        }

        //=========================
        // setCenterLocation
        //=========================
        public void setCenterLocation (int location) {
            // updateCenterOffscreenStatus passes 1 when the center row is above the visible rows
            // (up arrows) and 5 when it is below (down arrows). Any other value clears both
            // labels.
            Icon icon = null;
            if (location == 1) {
                icon = this.upIcon;
            } else if (location == 5) {
                icon = this.downIcon;
            }

            this.arrowLabelL.setIcon(icon);
            this.arrowLabelR.setIcon(icon);
        }

        //=============
        // createButton
        //=============
        private JButton createButton (String text, boolean isToolbar, ActionListener actionListener) {
            // Toolbar buttons get the toolbar foreground and a background blended from the button
            // and toolbar background colors with weights 0.2 and 0.8. Other buttons only get the
            // button foreground.
            JButton button = new JButton(text);
            button.addActionListener(actionListener);
            if (isToolbar) {
                button.setForeground(LAFSettings.getToolBarFgColor());
                Color bg = LAFTheme.blendColor(LAFSettings.getButtonBgColor(), LAFSettings.getToolBarBgColor(), 0.2, 0.8);
                button.setBackground (bg);
            } else {
                button.setForeground(LAFSettings.getButtonFgColor());
            }
            return button;
        }
        //========================
        // globalPrefsChanged
        //========================
        protected void globalPrefsChanged(OrderEntryDefaults defaults) {
            // The chain icon appears when the cycle-center action is enabled in the defaults,
            // which is also when recenterGlobalAction posts its global event. Nothing changes
            // before preferences arrive.
            if (depthTicketPrefs != null) {
                if (DepthTradingPrefs.isEnableCycleCenterAction(defaults)) {
                    recenterButton.setIcon(this.linkedIcon);
                } else {
                    recenterButton.setIcon(null);
                }
            }
        }

        //=======================
        // actionPerformed
        //
        // action for pushing the "Center Depth" button - recenters the depth table.
        //=======================
        public void actionPerformed(ActionEvent e) {
            // Runs the same recenter that ctrl+space triggers, including the global event when
            // that is enabled.
            recenterGlobalAction();
        }

    }

    /**
     * @return - the order with the most recent date time, or null if no order has a date time field.
     */
    public OEMessage getMostRecentOrder() {
        // Scans every order in every row, using the timestamp fields that getDateTime picks.
        return getMostRecentOrder(getAllOrders());
    }

    /**
     * Keeps the order with the largest timestamp. Starting from 0 means timestamps at or below 0
     * never win, and on equal timestamps the first order seen is kept.
     */
    private OEMessage getMostRecentOrder(Collection<OEMessage> list) {
        OEMessage message = null;
        if (list != null && !list.isEmpty()) {
            long mostRecentDateTime = 0;
            for (OEMessage msg : list) {
                OEFieldDateTime dateTimeField = getDateTime(msg);
                if (dateTimeField != null) {
                    long dateTime = dateTimeField.getTime();
                    if (dateTime > mostRecentDateTime) {
                        message = msg;
                        mostRecentDateTime = dateTime;
                    }
                }
            }
        }
        return message;
    }

    public boolean hasBuyOrders() {
        return model.hasBuyOrders();
    }

    public boolean hasSellOrders() {
        return model.hasSellOrders();
    }

    public Collection<OEMessage> getAllBuyOrders() {
        return model.getBuyOrders();
    }

    public Collection<OEMessage> getAllSellOrders() {
        return model.getSellOrders();
    }

    public Collection<OEMessage> getAllOrders() {
        return model.getAllOrders();
    }

    /**
     * @return the trade type shared by all these orders.
     *         -1 indicates that the orders are empty or their trade types differ.
     */
    public static int getTradeTypeForColoring(Collection<OEMessage> orders) {
        // Returns the trade type shared by all orders, or -1 when empty or mixed. A type-1 order
        // whose field 87 holds 4 counts as 99, and a shared 6 is reported as 3. Because that last
        // mapping happens after the comparison, {6, 6} gives 3 but {3, 6} gives -1; {1, 1} gives 1
        // and {1, 2} gives -1.
        int side = -1;
        if (orders != null && !orders.isEmpty()) {
            for (OEMessage order : orders) {
                int ttype = order.getTradeType();
                if (ttype == 1) {
                    OEField field = order.findField(87);
                    if (field != null) {
                        int atype = field.getDataAsInt();
                        if (atype == 4) {
                            ttype = 99;
                        }
                    }
                }
                if (side == -1) {
                    side = ttype;
                } else if (side != ttype) {
                    side = -1;
                    break;
                }
            }
        }
        if (side == 6) {
            side = 3;
        }
        return side;
    }

    /**
     * True when any order's username matches the order-entry user ID of the server connection,
     * ignoring case. False for null or empty input, or when no user ID is set.
     */
    private boolean containsMyOrders(Collection<OEMessage> orders) {
        boolean containsMyOrders = false;
        if ((orders != null) && (orders.size() > 0)) {
            for (OEMessage order : orders) {
                String orderUserName = order.getUsername();
                String oeUserName = OEServerConnection.getOEUserID();
                containsMyOrders = oeUserName != null && oeUserName.equalsIgnoreCase(orderUserName);
                if (containsMyOrders) {
                    break;
                }
            }
        }
        return containsMyOrders;
    }

    /**
     * @return NONE if the collection is empty or mixes different types, else the type of the orders
     */
    public OrderGroupType getOrderGroupType(Collection<OEMessage> orders) {
        // Example: two MLS child orders that both allow a change give MLS_CHILD_EDITABLE. One of
        // those plus a plain order gives NONE, because the types differ.
        OrderGroupType orderGroup = OrderGroupType.NONE;
        if ((orders != null) && !orders.isEmpty()) {
            for (OEMessage order : orders) {
                OrderGroupType grp = OrderGroupType.NORMAL;
                if (OEMessageUtil.isMLSChildOrder(order)) {
                    grp = OrderGroupType.MLS_CHILD_EDITABLE;
                    if (!OEMessage.canDoChangeOrder(order)) {
                        grp = OrderGroupType.MLS_CHILD_NOT_EDITABLE;
                    }
                }
                if (orderGroup == OrderGroupType.NONE) {
                    orderGroup = grp;
                } else if (orderGroup != grp) {
                    orderGroup = OrderGroupType.NONE;
                    break;
                }
            }
        }
        return orderGroup;
    }

    Color getDragOrdersBgColor(Collection<OEMessage> orders) {
        return coloringManager.getDragOrdersBgColor(orders);
    }

    Color getDragOrdersFgColor(Collection<OEMessage> orders) {
        return coloringManager.getDragOrdersFgColor(orders);
    }

    /**
     * Colors for new orders on the user's own side. The trade type comes from the view's current
     * buy or sell side, the group is NORMAL, and containsMyOrders is passed as true, so a
     * custom-my-orders color setting applies.
     */
    Color getBuyOrderBgColor() {
        return coloringManager.getBuyOrderBgColor(view.getBuySideTradeType(), OrderGroupType.NORMAL, true);
    }

    Color getSellOrderBgColor() {
        return coloringManager.getSellOrderBgColor(view.getSellSideTradeType(), OrderGroupType.NORMAL, true);
    }

    Color getBuyOrderFgColor() {
        return coloringManager.getBuyOrderFgColor(view.getBuySideTradeType(), OrderGroupType.NORMAL, true);
    }

    Color getSellOrderFgColor() {
        return coloringManager.getSellOrderFgColor(view.getSellSideTradeType(), OrderGroupType.NORMAL, true);
    }
    private boolean manualScrollOccurred = false;

    /**
     * When true, rows sort by ascending price. setSubscribedSymbolData sets it for each symbol
     * from MultiLegSpreadMgr.isReverseDepthSortMLS.
     */
    private boolean sortLowToHigh = false;
    private Comparator<DepthTableRow> sortRowsPriceHighToLow;
    private Comparator<DepthTableRow> sortRowsPriceLowToHigh;
    /**
     * Used by createChildRowsForOrders to put a price's orders in time order, so the oldest order
     * always comes first and sets the collapsed row's look.
     */
    private Comparator<OEMessage> sortOrdersOldestToNewest;

    /**
     * Row filter flags from preferences. hideSpread hides empty rows strictly between best bid and
     * best ask, and hideWithoutBidsAsks hides rows that hold no orders, entries or shown
     * attributes.
     */
    private boolean hideSpread;
    private boolean hideWithoutBidsAsks;
	private String orderFormatString = DepthTradingOrderPrefs.DEFAULT_ORDER_TEXT_FORMAT_STRING; // Default in case format string wasn't been properly loaded
	private String orderFormatStringMLSChild = DepthTradingOrderPrefs.DEFAULT_ORDER_TEXT_FORMAT_STRING_MLS_CHILD; // Default in case format string wasn't been properly loaded

    /**
     * Resets the depth view options and grouping criteria to fixed values. Only the stop and held
     * suppression flags and the account and user selections come from the order preferences, so
     * depthTicketPrefs must already be set.
     */
    private void updateViewOptionsSettings() {
        boolean stopSuppressed = this.depthTicketPrefs.getOrderPrefs().isStopSuppressed();
        boolean heldSuppressed = this.depthTicketPrefs.getOrderPrefs().isHeldSuppressed();
        this.viewOptions.setShowMM(true);
        this.viewOptions.setShowECN(true);
        this.viewOptions.setSubTypeMask(33532343);
        this.viewOptions.setCBOptions(0);
        this.viewOptions.setShowSizeDivideBy100(false);
        this.viewOptions.setAutoSuppressMMAndNYOB(false);
        this.viewOptions.setRemoveCrossedMM(false);
        this.viewOptions.setSingleClickPriceUpdateMM(false);
        this.viewOptions.setAsianMontageMM(false);
        this.viewOptions.setDualScrollBars(false);
        this.viewOptions.setShowSweepMM(false);
        // The same criteria object is stored back into viewOptions and handed to the grouper, so
        // both work from identical settings.
        MMGroupCriteria groupCriteria = this.viewOptions.getGroupCriterea();
        groupCriteria.setGroupingType(4);
        groupCriteria.setGroupingValue(0);
        groupCriteria.setCentsValue(0);
        groupCriteria.setBasisValue(0);
        groupCriteria.setCollapseOrders(true);
        groupCriteria.setCollapseMarketData(false);
        groupCriteria.setAtBest(false);
        this.viewOptions.setGroupCriterea(groupCriteria);
        this.entryGrouper.setCriterea(groupCriteria);
        this.entryGrouper.setHeldSuppressed(heldSuppressed);
        this.entryGrouper.setStopSuppressed(stopSuppressed);
        // Hands the grouper the symbol that is current at this moment; setSymbolData calls this
        // before it replaces symbolData and then sets the new symbol on the grouper itself.
        this.entryGrouper.setSymbolData(this.symbolData);
        MMSpinnerOptions options = this.viewOptions.getSpinnerOptions();
        options.setShowOrders(true);
        options.setShowHidden(false);
        options.setStopSuppressed(stopSuppressed);
        options.setHeldSuppressed(heldSuppressed);
        options.setAllAccounts(this.depthTicketPrefs.getOrderPrefs().isAllAccounts());
        options.setSelectedAccounts(this.depthTicketPrefs.getOrderPrefs().getSelectedAccounts());
        options.setViewAllUsers(this.depthTicketPrefs.getOrderPrefs().isAllUsers());
        options.setEditAllUsers(true);
        options.setSelectedViewUsers(this.depthTicketPrefs.getOrderPrefs().getSelectedUsers());
        options.setDisplayIDType(2);
        options.setDisplayLeaves(true);
        options.saveAvailableUsers();
        options.setDoOrderColors(false);
    }

   public void handleMessage(OEMessageReceivedEvent event) {
   }

   TableColumn getColumn(int columnIndex) {
      return this.table.getColumnModel().getColumn(columnIndex);
   }

   /**
    * Maps a column index back to its property by testing each index field in column order. An
    * index matching none of them gives an empty string.
    */
   String getColumnKey(int index) {
      return index == this.cancelBuysIndex ? "cancelBuys" : (index == this.buyOrdersIndex ? "buyOrders" : (index == this.bidTotalsIndex ? "bTotals" : (index == this.bidSizeIndex ? "bsize" : (index == this.priceIndex ? "price" : (index == this.askSizeIndex ? "asize" : (index == this.askTotalsIndex ? "aTotals" : (index == this.sellOrdersIndex ? "sellOrders" : (index == this.cancelSellsIndex ? "cancelSells" : (index == this.infoIndex ? "info" : "")))))))));
   }

   /**
    * Inverse of getColumnKey. It returns -1 for an unknown property, and also for a totals or info
    * column that is not shown, since those index fields hold -1 then.
    */
   int getColumnIndexFromProperty(String property) {
      return "cancelBuys".equals(property) ? this.cancelBuysIndex : ("buyOrders".equals(property) ? this.buyOrdersIndex : ("bTotals".equals(property) ? this.bidTotalsIndex : ("bsize".equals(property) ? this.bidSizeIndex : ("price".equals(property) ? this.priceIndex : ("asize".equals(property) ? this.askSizeIndex : ("aTotals".equals(property) ? this.askTotalsIndex : ("sellOrders".equals(property) ? this.sellOrdersIndex : ("cancelSells".equals(property) ? this.cancelSellsIndex : ("info".equals(property) ? this.infoIndex : -1)))))))));
   }

   /**
    * The restored layout can move the price column, so the recenter button is realigned over it
    * afterwards.
    */
   public void loadLayout(String name, SettingsData layout) {
      this.table.loadLayout(name, layout);
      this.recenterPanel.priceColumnLocationUpdated();
   }

   public void saveLayout(String name, SettingsData layout) {
      this.table.saveLayout(name, layout);
   }

   void setStatus(int buyTotal, int sellTotal) {
      String summaryStatusString = MessageFormat.format("Order Summary  Buys: {0}  Sells: {1}", buyTotal, sellTotal);
      this.orderSummaryLabel.setText(summaryStatusString);
   }

   /**
    * The two totals are share counts summed over all buy and all sell orders held in the rows
    * (getMyTotalBuyOrders, getMyTotalSellOrders), not order counts. The arrows are refreshed from
    * the current scroll position as well.
    */
   public void updateStatusNow() {
      this.setStatus(this.model.getMyTotalBuyOrders(), this.model.getMyTotalSellOrders());
      this.updateCenterOffscreenStatus();
      if (this.summaryToolPanel != null) {
         this.summaryToolPanel.revalidate();
         this.summaryToolPanel.repaint();
      }

   }

   /**
    * Places the center row relative to the visible rows: 1 above, 5 below, 0 inside. With 6 or
    * fewer rows, or no symbol, the arrows are cleared. A negative index returns early and leaves
    * the previous arrows. Example: rows 20 to 45 visible and center row 12 give 1.
    */
   void updateCenterOffscreenStatus() {
      int centerLocation = 0;
      if (this.table != null && this.symbolData != null && this.table.getRowCount() > 6) {
         int topRow = this.table.getTopVisibleIndex();
         int bottomRow = this.table.getBottomVisibleIndex();
         int centerRow = this.table.getIndexToCenterTableAround();
         if (centerRow < 0 || topRow < 0 || bottomRow < 0) {
            return;
         }

         centerLocation = centerRow < topRow ? 1 : (centerRow > bottomRow ? 5 : 0);
      }

      this.recenterPanel.setCenterLocation(centerLocation);
   }

   void repaintTableLayerUI() {
      this.layer.getComponent().repaint();
   }

   DepthTicketView getParentView() {
      return this.view;
   }

   DepthOrderData getDepthOrderData() {
      return this.view.getDepthOrderData(this.depthOrderData, false);
   }

   DepthOrderData getDepthOrderData(boolean isForPreview) {
      return this.view.getDepthOrderData(this.depthOrderData, isForPreview);
   }

   /**
    * Clones the shared order data first, so the view fills a separate object that the caller can
    * keep.
    */
   DepthOrderData getDepthOrderDataCopy() {
      DepthOrderData copy = (DepthOrderData)this.depthOrderData.clone();
      return this.view.getDepthOrderData(copy);
   }

   void updateMarketValue(double price, int size) {
      this.view.updateMarketValue(price, size);
   }

   /**
    * Clears the manual-scroll flag so recenterAtMkt really scrolls, and forgets the latched best
    * rows so the reference lines are taken again on the next paint. When cycle-center is enabled
    * in the defaults, it also posts a CenterDepthActionGlobalEvent tagged with this view.
    */
   public void recenterGlobalAction() {
      this.setManualScrollOccurred(false);
      this.lastCenteredBestBidCellRowInitialized = false;
      this.lastCenteredBestAskCellRowInitialized = false;
      this.lastCenteredBestBidCellRow = null;
      this.lastCenteredBestAskCellRow = null;
      this.table.recenterAtMkt();
      OrderEntryDefaults defaults = OESettingsData.getDefaults();
      if (DepthTradingPrefs.isEnableCycleCenterAction(defaults)) {
         EventRegistry.getProducer("CENTER_DEPTH_ACTION_GLOBAL_EVENT", true);
         EventRegistry.postEvent("CENTER_DEPTH_ACTION_GLOBAL_EVENT", new CenterDepthActionGlobalEvent(this.view));
      }

   }

   /**
    * A non-repeating Swing timer runs the global recenter once, on the event thread, after delay
    * milliseconds.
    */
   public void recenterGlobalAction(int delay) {
      Timer timer = new Timer(delay, e -> this.recenterGlobalAction());
      timer.setRepeats(false);
      timer.start();
   }

   public void recenterTableAtMkt() {
      this.setManualScrollOccurred(false);
      this.table.recenterAtMkt();
   }

   public void recenterTableAtMktDelayed() {
      this.recenterTableAtMktDelayed(500);
   }

   /**
    * Same as recenterTableAtMkt but after delay milliseconds. Unlike recenterGlobalAction it
    * neither resets the latched best rows nor posts the global event.
    */
   public void recenterTableAtMktDelayed(int delay) {
      Timer timer = new Timer(delay, e -> {
         this.setManualScrollOccurred(false);
         this.table.recenterAtMkt();
      });
      timer.setRepeats(false);
      timer.start();
   }

   public void recenterAtMktIfCenterPriceOffscreen() {
      this.table.recenterAtMktIfCenterPriceOffscreen();
   }

   UniversalNumberFormat getUniversalNF() {
      return this.universalNF;
   }

   /**
    * Any positive price is valid. Zero and negative prices are valid only for spread or multi-leg
    * symbols and futures, and symbolData must be set for them to be checked. addAllRowsToTable
    * turns invalid prices into filler rows, and createRowsToAdd stops at them.
    */
   private boolean isValidPrice(double price) {
      if (price <= 0.0D) {
         return SymbolDataUtil.isSpreadOrMultiLegType(this.symbolData) || this.symbolData.isFuture();
      } else {
         return true;
      }
   }

   public DepthTable getTable() {
      return this.table;
   }

   /**
    * JTable for the ladder. It holds the view-side work (centering, scrolling, layouts, the column
    * menu and formatting hints) and leaves row data to DepthTableModel. Its model field shadows
    * the panel's field but refers to the same instance passed in by initComponents.
    */
   class DepthTable extends JTable implements FormattingHintable
  {
    private boolean spacebarRecenterAtMarket = true; // maps ctrl+space to recenter around the market price

        /**
         * Backing data model class
         */
        private DepthTableModel model;

    private DepthTableRowRenderer depthCellRenderer = new DepthTableRowRenderer();

    private CancelOrderRenderer cancelBuysCellRenderer = new CancelOrderRenderer();

    private CancelOrderRenderer cancelSellsCellRenderer = new CancelOrderRenderer();

    /**
     * Header popup holding the field-format submenu and one checkbox item per column, installed on
     * the header in initTable.
     */
    private NPopupMenu alignmentMenu;

    /**
     * Menu items keyed by column property, so fieldSelectionChanged can check or clear the partner
     * totals item.
     */
    private HashMap<String, FieldMenuItem> fieldMenuItemsMap = new HashMap<>();
      /**
       * Formatting hints keyed by column position. loadLayout fills them per position, and
       * getFormattingHints creates centered ones on demand.
       */
      private HashMap<Integer, FieldFormattingHints> formatHints = new HashMap<>();

    /**
     * Column under the last right-click in the header. FieldFormatMenu formats that column through
     * getFormattingColumn.
     */
    private int currentlySelectedColumn = 0;

        /**
         * Gets the price to center the order book
         */
        double getPriceForCentering() {
            // Double.MAX_VALUE marks "no price found" through the fallbacks. If nothing is found
            // the result is 0.0; otherwise the price is rounded down to a tick multiple and then
            // to the display digits.
            double priceForCentering = Double.MAX_VALUE;

            switch ( centerDepthMode ) {
                case 0 : {
                    // LAST_PLUS takes precedence over LAST
                    PriceAD lastPlusAD = ( PriceAD )symbolData.getAttribute( SymbolAttributeType.LAST_PLUS.getSymbolAttrConstant() );
                    if (lastPlusAD != null) {
                        priceForCentering = lastPlusAD.getDoubleValue();
                    }
                    if (priceForCentering == Double.MAX_VALUE) {
                        PriceAD lastAD = ( PriceAD )symbolData.getAttribute( SymbolAttributeType.LAST.getSymbolAttrConstant() );
                        if (lastAD != null) {
                            priceForCentering = lastAD.getDoubleValue();
                        }
                    }
                    // Mode 0 also falls back to the midpoint when the last price is exactly 0 and
                    // lastPlus is not a valid price for this symbol, so a symbol that cannot trade
                    // at zero is not centered on a zero last.
                    if (priceForCentering == Double.MAX_VALUE
                            || (priceForCentering == 0.0 && !isValidPrice( lastPlus ) ) ) {
                        // Fall back to midpoint
                        double bestAsk = getBestAsk();
                        double bestBid = getBestBid();
                        if (bestBid != Double.MAX_VALUE || bestAsk != Double.MAX_VALUE) {
                            priceForCentering = ((bestBid == Double.MAX_VALUE ? 0.0 : bestBid)
                                    + (bestAsk == Double.MAX_VALUE ? 0.0 : bestAsk)) / 2.0;
                        }
                    }
                    break;
                }
                case 1 : {
                    double bestAsk = getBestAsk();
                    double bestBid = getBestBid();
                    if (bestBid != Double.MAX_VALUE || bestAsk != Double.MAX_VALUE) {
                        priceForCentering = ((bestBid == Double.MAX_VALUE ? 0.0 : bestBid)
                                + (bestAsk == Double.MAX_VALUE ? 0.0 : bestAsk)) / 2.0;
                    }
                    // Fall back to last plus, then last
                    if (priceForCentering == Double.MAX_VALUE) { // no midpoint
                        PriceAD lastPlusAttr = ( PriceAD )symbolData.getAttribute( SymbolAttributeType.LAST_PLUS.getSymbolAttrConstant() );
                        if (lastPlusAttr != null) {
                            priceForCentering = lastPlusAttr.getDoubleValue();
                        }
                    }
                    if (priceForCentering == Double.MAX_VALUE) { // no last plus
                        PriceAD lastAD = ( PriceAD )symbolData.getAttribute( SymbolAttributeType.LAST.getSymbolAttrConstant() );
                        if (lastAD != null) {
                            priceForCentering = lastAD.getDoubleValue();
                        }
                    }
                    break;
                }
            }
            if (priceForCentering == Double.MAX_VALUE) {
                priceForCentering = 0.0;
            } else {
                // Rounding to nearest tick increment but only if it looks like we have a valid price
                priceForCentering = roundAttributeToNearestTickIncrement( priceForCentering, tick );
                priceForCentering = Util.strictRound( priceForCentering, universalNFMaxDigits );
            }
            return priceForCentering;
        }

        /**
         * Converts the model index of the row marked last plus to a view index. The result is -1
         * when no row carries the flag, and also when that row is filtered out, since
         * convertRowIndexToView returns -1 for a hidden row.
         */
        private int getLastPlusIndex() {
            int indexForCenter = -1;
            DepthTableRow lastPlusRow = symbolAttributeRows[ SymbolAttributeType.LAST_PLUS.mmColorIndex ];
            int lastPlusIndex = ( lastPlusRow == null ? -1 : lastPlusRow.getRowIndex() );
            if (lastPlusIndex != -1) {
                indexForCenter = table.getRowSorter().convertRowIndexToView( lastPlusIndex );
            }
            return indexForCenter;
        }

        /**
         * Same as getLastPlusIndex, for the row marked last.
         */
        private int getLastIndex() {
            int indexForCenter = -1;
            DepthTableRow lastRow = symbolAttributeRows[ SymbolAttributeType.LAST.mmColorIndex ];
            int lastIndex = ( lastRow == null ? -1 : lastRow.getRowIndex() );
            if (lastIndex != -1) {
                indexForCenter = table.getRowSorter().convertRowIndexToView( lastIndex );
            }
            return indexForCenter;
        }

        /**
         * Midpoint of the listener's current best bid and ask, rounded to the display digits, down
         * to a tick, and to the digits again, then looked up by price. If that row is hidden, the
         * loop tries lower model indexes one by one and stops before model index 0.
         */
        private int getMMViewEntryBidAskCenter() {
            int indexForCenter = -1;
            double priceForCentering = Util.strictRound( ((depthChangedListener.currentBestBid == Double.MAX_VALUE ? 0.0
                    : depthChangedListener.currentBestBid) + (depthChangedListener.currentBestAsk == Double.MAX_VALUE ?
                    0.0 : depthChangedListener.currentBestAsk)) / 2.0, universalNFMaxDigits );
            priceForCentering = roundAttributeToNearestTickIncrement( priceForCentering, tick );
            priceForCentering = Util.strictRound( priceForCentering, universalNFMaxDigits );
            DepthTableRow centerRow = model.getRowByPrice( priceForCentering );
            int centerRowIndex = ( centerRow == null ? -1 : centerRow.getRowIndex() );
            if (centerRowIndex != -1) {
                for (; indexForCenter == -1 && centerRowIndex > 0; centerRowIndex--) {
                    indexForCenter = table.getRowSorter().convertRowIndexToView( centerRowIndex );
                }
            }
            return indexForCenter;
        }

        private DepthTableRow getRowByPrice(double price) {
            return model.getRowByPrice( price );
        }

        private DepthTableRow getRowByPriceAndOrder(double price, OEMessage order) {
            return model.getRowByPriceAndOrder( price, order );
        }

        /**
         * Forgets which rows carry attributes without touching the rows' own flags.
         * clearAttributesFromRowsAndReset clears the flags as well.
         */
        private void resetAllAttributeRows() {
            for (int i = 0; i < attributes.length; i++) {
                symbolAttributeRows[ i ] = null;
            }
        }

        /**
         * Clears the attribute flags and info text of every tracked row before forgetting them.
         * depthTicketPrefsChanged uses it, and the next snapshot's market entries set the
         * attributes again through setRowAttribute.
         */
        private void clearAttributesFromRowsAndReset() {
            for (int i = 0; i < attributes.length; i++) {
                DepthTableRow row = symbolAttributeRows[ i ];
                if (row != null) {
                    row.clearAllAttributes();
                    row.updateIfChanged( "", "info" );
                }
            }
            resetAllAttributeRows();
        }

        /**
         * JTable.prepareRenderer asks this method, so no cell is ever handed to a renderer as
         * selected.
         */
        public boolean isCellSelected(int row, int column) {
            return false;
        }

        private void saveLayout(String name, SettingsData layout) {

            // Writes name + "NumberOfColumns", then for each column i the header, property, width
            // and formatting hints under keys such as name + "ColumnWidth" + i. loadLayout reads
            // the same keys.
            int numberOfColumns = model.getColumnCount();
            layout.put( name + "NumberOfColumns", Integer.toString( numberOfColumns ) );
            for (int i = 0; i < numberOfColumns; i++) {
                String columnName = model.getColumnName( i );
                String columnProperty = model.getColumnProperty( i );
                TableColumn column = table.getColumnModel().getColumn( i );
                int columnWidth = column.getWidth();
                layout.put( name + "ColumnDisplayString" + i, columnName );
                layout.put( name + "ColumnPropertyString" + i, columnProperty );
                layout.putInt( name + "ColumnWidth" + i, columnWidth );

                FieldFormattingHints formattingHints = table.getFormattingHints( i );
                if (formattingHints != null) {
                    formattingHints.saveLayout( name + "ColumnFormatting" + i, layout );
                }
            }
        }

        private void loadLayout(String name, SettingsData layout) {
            // Starts from the seven columns that are always shown and adds saved extra columns
            // that are supported and not yet present; a missing count defaults to 8. Either totals
            // property inserts both totals columns in their fixed places, while INFO goes at the
            // end. Widths are matched by property, formatting hints by position.
            int numColumns = layout.getInt( name + "NumberOfColumns", 8 );

            ArrayList< String > headerList = new ArrayList< String >();
            ArrayList< String > propertyList = new ArrayList< String >();
            headerList.add( " " );
            headerList.add( "Buy Orders" );
            headerList.add( "BSize" );
            headerList.add( "Price" );
            headerList.add( "ASize" );
            headerList.add( "Sell Orders" );
            headerList.add( " " );

            propertyList.add( "cancelBuys" );
            propertyList.add( "buyOrders" );
            propertyList.add( "bsize" );
            propertyList.add( "price" );
            propertyList.add( "asize" );
            propertyList.add( "sellOrders" );
            propertyList.add( "cancelSells" );

            HashMap< String, Integer > columnWidthMap = new HashMap< String, Integer >();
            for (int i = 0; i < numColumns; i++) {
                String columnName = layout.get( name + "ColumnDisplayString" + i );
                String columnProperty = layout.get( name + "ColumnPropertyString" + i );
                int columnWidth = layout.getInt( name + "ColumnWidth" + i, -1 );
                if (columnName != null && columnProperty != null) {
                    // verify column does not already exist
                    if (!propertyList.contains( columnProperty ) && supportedFields.contains( columnProperty )) {
                        // Example: a saved aTotals gives cancelBuys, buyOrders, bTotals, bsize,
                        // price, asize, aTotals, sellOrders, cancelSells. A second totals entry in
                        // the saved list is skipped by the contains check above.
                        if ("bTotals".equalsIgnoreCase( columnProperty )
                                || "aTotals".equalsIgnoreCase( columnProperty )) {
                            int bidIndex = propertyList.indexOf( "buyOrders" ) + 1;
                            headerList.add( bidIndex, "BTotals" );
                            propertyList.add( bidIndex, "bTotals" );

                            int askIndex = propertyList.indexOf( "sellOrders" );
                            headerList.add( askIndex, "ATotals" );
                            propertyList.add( askIndex, "aTotals" );
                        } else {
                            headerList.add( columnName );
                            propertyList.add( columnProperty );
                        }
                    }
                    // A width is remembered for every saved column, including the seven fixed
                    // ones, and applied to whichever column now has that property.
                    columnWidthMap.put( columnProperty, columnWidth );
                }
            }

            // updateColumnIndexes must run between setColumns and the structure-changed event, so
            // the index fields already match when the JTable rebuilds its columns.
            if (!headerList.isEmpty()) {
                model.setColumns( headerList, propertyList );
                model.updateColumnIndexes();
                model.fireTableStructureChanged();
            }

            for (int c = 0; c < table.getColumnCount(); c++) {
                TableColumn column = table.getColumnModel().getColumn( c );
                String property = getColumnPropertyName( c );
                int width = -1;
                if (property != null && columnWidthMap.containsKey( property )) {
                    width = columnWidthMap.get( property );
                }

                if (width != -1) {
                    column.setWidth( width );
                    column.setPreferredWidth( width );
                }
                // Default alignment when the layout stores none: LEFT for order and info text,
                // CENTER for the cancel icons, DECIMAL for sizes and prices.
                FieldFormattingHints hints = new FieldFormattingHints();
                AlignmentHint defaultAlignment = AlignmentHint.DECIMAL;
                if (c == infoIndex || c == sellOrdersIndex || c == buyOrdersIndex) {
                    defaultAlignment = AlignmentHint.LEFT;
                } else if (c == cancelSellsIndex || c == cancelBuysIndex) {
                    defaultAlignment = AlignmentHint.CENTER;
                }
                hints.loadLayout( name + "ColumnFormatting" + c, layout, defaultAlignment );
                table.setFormattingHints( c, hints );
            }
            // The structure-changed event created new TableColumn objects without the custom
            // renderers, so they are installed again here.
            table.setColumnRenderers();
            revalidate();
            // Update view->fields menu selected state based on the new columns
            updateFieldMenuSelectedState();
        }

        /**
         * Scrolls by the distance between the saved rect of the previewed row and that row's new
         * cell rect, so the row under the pointer stays there after rows above it changed.
         * Example: the row was at y 300 and is now at 330, so the view moves down 30 pixels. The
         * scroll is deferred with the mouse listener frozen, and the stored preview event is
         * replayed afterwards.
         */
        private void scrollRectToPoint(Rectangle rect, int previewRowIndex) {
            Rectangle previewRowRect = getCellRect( previewRowIndex, 0, true );
            Rectangle componentRect = getVisibleRect();
            final int differenceToScroll = previewRowRect.y - rect.y;
            if (differenceToScroll != 0) {
                depthTableMouseListener.clear();
                componentRect.y += differenceToScroll;
                SwingUtilities.invokeLater( () -> {
                    depthTableMouseListener.freeze();
                    scrollRectToVisible( componentRect );
                    scrollPane.getViewport().repaint();
                    if (previewEvent != null) {
                        handleDepthTableEvent( previewEvent );
                        previewEvent = null;
                    }
                } );
            }
        }

        // scrolls table view so that given row is at top
        private void scrollToTopRow(int row) {
            // Keeps the visible rect's x, width and height and only moves its y to the row's top
            // edge.
            Rectangle visibleRect = getVisibleRect();
            Rectangle cellRect = getCellRect( row, 0, true );
            visibleRect.y = cellRect.y;
            scrollRectToVisible( visibleRect );
        }

        // scrolls table view so that given row is at bottom
        private void scrollToBottomRow(int row) {
            // Example: a row at y 1000 with height 20 and a 400-pixel view gives y 620, so the
            // row's bottom edge meets the view's bottom edge.
            Rectangle visibleRect = getVisibleRect();
            Rectangle cellRect = getCellRect( row, 0, true );
            visibleRect.y = cellRect.y + cellRect.height - visibleRect.height;
            scrollRectToVisible( visibleRect );
        }

        /**
         * rowAtPoint gives -1 for an empty table, which becomes 0.
         */
        private int getTopVisibleIndex() {
            Point p = getVisibleRect().getLocation();
            int r = rowAtPoint( p );
            if (r == -1) {
                r = 0;
            }
            return r;
        }

        /**
         * When the last visible pixel row lies below the last table row, rowAtPoint gives -1 and
         * the row count is returned instead, one past the last row.
         */
        private int getBottomVisibleIndex() {
            Rectangle rect = getVisibleRect();
            // p starts at the top left corner of the visible area and is moved to its last pixel row
            Point p = rect.getLocation();
            p.y += (rect.height - 1);
            int r = rowAtPoint( p );
            if (r == -1) {
                r = getRowCount();
            }
            return r;
        }

        private String sweepAskSizesStartingAt(DepthTableRow row, double bestAsk) {
            return model.sweepAskSizesStartingAt( row, bestAsk );
        }

        private String sweepBidSizesStartingAt(DepthTableRow row, double bestBid) {
            return model.sweepBidSizesStartingAt( row, bestBid );
        }

        /**
         * Fires an update for every cell in the column so the new alignment repaints at once.
         */
        public void setFormattingHints(int column, FieldFormattingHints formattingHints) {
            formatHints.put( column, formattingHints );
            for (int row = 0; row < model.getRowCount(); row++) {
                model.fireTableCellUpdated( row, column );
            }
        }

        /**
         * Creates and stores CENTER hints on the first request, so the result is never null and
         * later calls return the same object.
         */
        public FieldFormattingHints getFormattingHints(int column) {
            FieldFormattingHints hints = null;

            hints = formatHints.computeIfAbsent( column, k -> {
                FieldFormattingHints hint = new FieldFormattingHints();
                hint.setAligmentHint( AlignmentHint.CENTER );
                return hint;
            } );

            return hints;
        }

        public int getFormattingColumn() {
            return currentlySelectedColumn;
        }

        /**
         * Keeps the two totals columns together: selecting either adds both, and clearing either
         * removes both. Hiding is refused when only one column is left or the item cannot hide.
         * Afterwards the indexes, structure, widths, renderers, mouse index mapping and
         * preferences are refreshed in that order, because each later step reads the new index
         * fields.
         */
        void fieldSelectionChanged(FieldMenuItem menuItem) {
            boolean bSelected = menuItem.isSelected();
            if (bSelected) {
                model.addColumn( menuItem.getHeader(), menuItem.getProperty(), model.findIndexToInsertColumn( menuItem
                        .getProperty() ) );
                if (menuItem.getHeader().equals( "BTotals" )) {
                    model.addColumn( "ATotals", "aTotals", model.findIndexToInsertColumn( "aTotals" ) );
                    fieldMenuItemsMap.get( "aTotals" ).setSelected( true );
                } else if (menuItem.getHeader().equals( "ATotals" )) {
                    model.addColumn( "BTotals", "bTotals", model.findIndexToInsertColumn( "bTotals" ) );
                    fieldMenuItemsMap.get( "bTotals" ).setSelected( true );
                }
            } else {
                if (model.getColumnCount() > 1 && menuItem.canHide()) {
                    model.removeColumn( menuItem.getHeader(), menuItem.getProperty() );
                    if (menuItem.getHeader().equals( "BTotals" )) {
                        model.removeColumn( "ATotals", "aTotals" );
                        fieldMenuItemsMap.get( "aTotals" ).setSelected( false );
                    } else if (menuItem.getHeader().equals( "ATotals" )) {
                        model.removeColumn( "BTotals", "bTotals" );
                        fieldMenuItemsMap.get( "bTotals" ).setSelected( false );
                    }
                } else {
                    menuItem.setSelected( true ); // can not hide last column
                }
            }
            model.updateColumnIndexes();
            model.fireTableStructureChanged();

            model.initColumnWidths( table );
            setColumnRenderers();

            depthTableMouseListener.attachTableIndexesToEvents();
            table.prefsChanged();
            depthCellRenderer.setGridPreferences( depthTicketPrefs );
        }

    private MouseListener headerMouse = null;
      /**
       * Key suffixes matching the literal strings that saveLayout and loadLayout build their keys
       * with.
       */
      private static final String NUM_COLUMNS = "NumberOfColumns";
      private static final String COLUMN_NAME = "ColumnDisplayString";
      private static final String COLUMN_PROPERTY = "ColumnPropertyString";
      private static final String COLUMN_WIDTH = "ColumnWidth";
      private static final String COLUMN_FORMAT = "ColumnFormatting";
      private static final String SPACE_STROKE = "SPACE";
      private static final String SPACE_ACTION = "Space";
      private static final String CENTER_ALL_ACTION = "CenterAllDepthAction";

      /**
       * The model field must be assigned before initTable, because setUpColumnMenu reads the
       * model's property list to check its items.
       */
      DepthTable(DepthTableModel tableModel) {
         super(tableModel);
         this.model = tableModel;
         initTable();
      }

      /**
       * Detaches the header listener and popup, drops every renderer and clears the maps, then
       * disposes the model. The table cannot be used afterwards, because model and renderers are
       * null.
       */
      public void dispose() {
         if (this.headerMouse != null) {
            this.getTableHeader().removeMouseListener(this.headerMouse);
         }

         this.getTableHeader().setComponentPopupMenu(null);
         Collections.list(this.getColumnModel().getColumns()).forEach((column) -> {
            column.setCellRenderer(null);
         });
         this.getColumnModel().getColumn(DepthTablePanel.this.cancelBuysIndex).setCellRenderer(null);
         this.getColumnModel().getColumn(DepthTablePanel.this.cancelSellsIndex).setCellRenderer(null);
         this.fieldMenuItemsMap.clear();
         this.formatHints.clear();
         this.model.dispose();
         this.model = null;
         this.depthCellRenderer = null;
         this.cancelBuysCellRenderer = null;
         this.cancelSellsCellRenderer = null;
         this.alignmentMenu = null;
         this.fieldMenuItemsMap = null;
         this.formatHints = null;
      }

      /**
       * Empties the rows and attribute tracking after a subscription failure.
       * clearBidAndAskEntries also pushes an empty snapshot through collectionSorted.
       */
      public void clearDepthAfterError() {
         this.model.clearObjectList();
         resetAllAttributeRows();
         DepthTablePanel.this.clearBidAndAskEntries();
      }


    private void initTable()
    {
      // Builds the header popup, installs a header listener that records the right-clicked column,
      // sets renderers, forbids column dragging (the index fields assume a fixed order), binds
      // ctrl+space, and turns off selection and the grid, because the renderers draw their own
      // borders.
      setUpColumnMenu();

      getTableHeader().setComponentPopupMenu(alignmentMenu);

      headerMouse = new MouseAdapter()
      {
        @Override
        public void mouseClicked(MouseEvent e)
        {
          if (SwingUtilities.isRightMouseButton(e))
          {
            int x = e.getX();
            currentlySelectedColumn = getTableHeader().getColumnModel().getColumnIndexAtX(x);
          }
        }
      };

      getTableHeader().addMouseListener(headerMouse);

      setColumnRenderers();

      getTableHeader().setReorderingAllowed(false); // columns can't be moved

      // map ctrl+space to recenter the depth table around the market
      if (spacebarRecenterAtMarket)
      {
        // The key is bound in all three input maps, so ctrl+space works when the table has focus,
        // when one of its children has it, or when any component in the window has it.
        getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK), "Space");
        getInputMap(JTable.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK), "Space");
        getInputMap(JTable.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK), "Space");

        getActionMap().put("Space", new AbstractAction()
        {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            // topRow is reset before the recenter, and the manual-scroll flag is cleared again
            // after it.
            topRow = -1;
            recenterGlobalAction();
            setManualScrollOccurred(false);
          }
        });
      }


      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      setRowSelectionAllowed(false);
      setCellSelectionEnabled(false);

      NSwingUtils.showGrid(this, false);
    }

    /**
     * Every column first gets the shared depth renderer. Then the two cancel columns get their own
     * renderers and a fixed width of the red-X icon plus a scaled 10 pixels.
     */
    private void setColumnRenderers()
    {
      Collections.list(getColumnModel().getColumns()).forEach(column ->
      {
        column.setCellRenderer(depthCellRenderer);
      });

      getColumnModel().getColumn(cancelBuysIndex).setCellRenderer(cancelBuysCellRenderer);
      getColumnModel().getColumn(cancelSellsIndex).setCellRenderer(cancelSellsCellRenderer);

      int iconColumnWidth = RED_X_ICON.getIconWidth() + ScaleUtil.deriveSize(10); // include some extra space around the RED_X_ICON

      NSwingUtils.setColumnStaticWidth(this, cancelBuysIndex, iconColumnWidth, false);
      NSwingUtils.setColumnStaticWidth(this, cancelSellsIndex, iconColumnWidth, false);
    }

    private void setUpColumnMenu()
    {
      // Items are created in column order with the header text the model uses. Only the totals and
      // INFO items can be hidden, and FieldMenuItem keeps the others checked and disabled.
      alignmentMenu = new NPopupMenu();

      FieldFormatMenu formattingMenu = new FieldFormatMenu(this, true);

      alignmentMenu.add(formattingMenu);
      alignmentMenu.add(new JSeparator());

      FieldMenuItemHandler listener = new FieldMenuItemHandler();

      addMenuItem("Cancel Buy", " ", "cancelBuys", false, listener);
      addMenuItem("Buy Orders", "Buy Orders", "buyOrders", false, listener);
      addMenuItem("BTotals", "BTotals", "bTotals", true, listener);
      addMenuItem("BSize", "BSize", "bsize", false, listener);
      addMenuItem("Price", "Price", "price", false, listener);
      addMenuItem("ASize", "ASize", "asize", false, listener);
      addMenuItem("ATotals", "ATotals", "aTotals", true, listener);
      addMenuItem("Sell Orders", "Sell Orders", "sellOrders", false, listener); // can not be hidden!
      addMenuItem("Cancel Sell", " ", "cancelSells", false, listener); // can not be hidden!
      addMenuItem("INFO", "INFO", "info", true, listener);

      updateFieldMenuSelectedState();
    }

    private void addMenuItem(String label, String header, String property, boolean canHide, FieldMenuItemHandler listener)
    {
      FieldMenuItem fieldMenuItem = new FieldMenuItem(label, header, property, canHide);
      fieldMenuItem.addActionListener(listener);
      alignmentMenu.add(fieldMenuItem);
      fieldMenuItemsMap.put(property, fieldMenuItem);
    }

    private void updateFieldMenuSelectedState()
    {
      // An item is checked when its property is one of the model's current columns.
      ArrayList<String> propertyList = model.getPropertyList();
      for (FieldMenuItem item : fieldMenuItemsMap.values())
      {
        String property = item.getProperty();
        boolean isSelected = propertyList.contains(property);
        item.setSelected(isSelected);
      }
    }

    private void prefsChanged()
    {
      // The row height equals the height of the depth font, so each row fits one line of text; all
      // three renderers then get the grid and smoothing settings.
      setFont(depthTicketPrefs.getViewFontDepth());

      FontMetrics fontMetrics = table.getFontMetrics(depthTicketPrefs.getViewFontDepth());
      int fontHeight = fontMetrics.getHeight();
      setRowHeight(fontHeight);

      depthCellRenderer.setGridPreferences(depthTicketPrefs);
      depthCellRenderer.setFontSmoothing();

      cancelBuysCellRenderer.setGridPreferences(depthTicketPrefs);
      cancelBuysCellRenderer.setFontSmoothing();

      cancelSellsCellRenderer.setGridPreferences(depthTicketPrefs);
      cancelSellsCellRenderer.setFontSmoothing();
    }

    /**
     * Adds all the rows to the depth table. The rows are collected in an ArrayList first and then handed to the model in one
     * call (see model.setObjectList(list)).
     */
    private void addAllRowsToTable()
    {
      // Rebuilds the whole ladder: an up-arrow row, numberOfLevels price rows one tick apart
      // starting half the levels above the centering price, and a down-arrow row. Example: center
      // 10.00, tick 0.01 and 100 levels give roundedStart 10.50 and rows 10.49 down to 9.50, with
      // 10.49 recorded as the high range.
      model.clearObjectList();

      resetAllAttributeRows(); // recalc the attribute rows

      // Entries from the previous data are dropped so none of them are matched onto the new rows.
      clearBidAndAskEntries();

      if (symbolData == null)
      {
        return;
      }
      // Synthetic symbols get no tick ladder here; createRowsForSyntheticData builds their rows
      // from the entries of the first snapshot.
      if (symbolData.isSyntheticSymbol())
      {
        return;
      }

      // the roundedStart (first row in table) is half the number of levels in ticks above the centering price
      double roundedStart = getPriceForCentering(); // current market or last mid or nmid price
      roundedStart = roundedStart + (numberOfLevels / 2.0) * tick;

      // testing aid: load rows away from the market
      if (loadRowsforQA)
      {
        String symbolString = symbolData.getDisplaySymbolString();
        if (symbolString.equalsIgnoreCase("AMZN") || symbolString.equalsIgnoreCase("SBUX"))
        {
          double priceForCenter = getPriceForCentering();
          StringOut.println("*******Price that market should be centering around: " + priceForCenter + ". First row in table should be " + roundedStart);

          // for AMZN and SBUX, shift the first row numberOfLevels ticks away from the centering price
          roundedStart = symbolString.equalsIgnoreCase("AMZN") ? roundedStart + (numberOfLevels * tick) : roundedStart - (numberOfLevels * tick);

          StringOut.println("*******Forcing table to load rows away from market. First row in table is now: " + roundedStart);

        }
      }


      roundedStart = Util.strictRound(roundedStart, universalNFMaxDigits); // get rid of rounding errors

      ArrayList<DepthTableRow> allModelRows = new ArrayList<>();

      // add the UpArrowRow (always at top)
      DepthTableRow upArrowRow = new DepthTableRow(symbolData, true, true);
      allModelRows.add(upArrowRow);

      double rowPrice = 0;

      for (int i = 1; i < numberOfLevels + 1; i++)
      {
        rowPrice = roundedStart - i * tick;
        rowPrice = Util.strictRound(rowPrice, universalNFMaxDigits);
        boolean addEmptyFillerRow = false;
        // Example: an equity near 0.02 with tick 0.01 gets filler rows at 0.00 and below, so the
        // ladder keeps its row count.
        if (!isValidPrice(rowPrice))
        {
          addEmptyFillerRow = true; // add a filler row to 'reserve' the space for a valid DepthRow
        }
        if (i == 1) // the price at top row is the HIGH PRICE of the range
        {
          model.setHighLevelRange(rowPrice);
        }

        DepthTableRow row = new DepthTableRow(symbolData, rowPrice);

        if (addEmptyFillerRow)
        {
          row.setEmptyFillerRow(true);
        }
        allModelRows.add(row);
      }

      // add the DownArrowRow (always at bottom)
      DepthTableRow downArrowRow = new DepthTableRow(symbolData, true);
      allModelRows.add(downArrowRow);

      model.setObjectList(allModelRows); // now add the ArrayList in one shot to the model

      sortTable(); // sort it

      // getRowCount() - 2 is the model row just before the last one, read after sorting so the
      // sorted order decides which price becomes the low range.
      model.setLowLevelRange(model.getObjectAt(model.getRowCount() - 2/* bottom row */).getPrice()); // record the LOW PRICE of the range
      // The order summary and arrows are refreshed only when at least one tool area is shown.
      if (depthTicketPrefs.isShowAnyTools())
      {
        updateStatusNow();
      }
      if (loadRowsforQA)
      {
        String symbolString = symbolData.getDisplaySymbolString();
        if (symbolString.equalsIgnoreCase("AMZN") || symbolString.equalsIgnoreCase("SBUX"))
        {
          StringOut.println("*******Forced table price range is : " + model.highBasePrice + "-" + model.lowBasePrice);
        }
      }
    }

    /**
     * Reindexes the rows and rebuilds rowByPrice in comparator order, then re-sorts the view,
     * which also reapplies the row filter. When recentering is blocked and a preview was saved, it
     * finds the previewed row again by price, plus its child rank for an order row, and scrolls so
     * that row stays under the pointer.
     */
    private void sortTable()
    {
      /* make sure any row that is created gets added to the table in the correct sorted positions. Also adjust the scroll panes rectangle, so it shifts at the same time as
       * the table is updated
       */
      ((DepthTableModel) table.getModel()).updateAllRowIndexes();

      ((DefaultRowSorter) getRowSorter()).sort(); // re-sort the table since prices can move UP or down

      if (isBlockRecenteringOnUpdate()) // if we are trying to maintain a view
      {
        if (previewRect != null)
        {
          if (previewEvent != null)
          {

            DepthTableRow rowToScrollTo;

            rowToScrollTo = model.getRowByPrice(previewRectPrice);

            if (rowToScrollTo == null)
            {
              // If the previewed price has no row any more, the saved preview is kept and nothing
              // scrolls.
              return;
            }

            int rowIndex = rowToScrollTo.getRowIndex();

            // adjust rowIndex to support a child order row
            if (!previewChildRowOrder.isEmpty())
            {
              // getChildOrderRows is keyed by the order string saved in previewChildRowOrder, and
              // its value is that child's offset below the parent's index.
              Integer childRank = rowToScrollTo.getChildOrderRows().get(previewChildRowOrder);
              if (childRank != null) // null if the order is gone
              {
                rowIndex = rowIndex + childRank;
              }
            }
            // The preview event's row is moved to where the previewed row sits in the view now.
            previewEvent.setRow(table.convertRowIndexToView(rowIndex));

            // adjust if we are dragging around
            if (previewDragStartRow != null && (previewEvent.getAction() == DepthTableEvent.Action.DRAG_MOVE || previewEvent.getAction() == DepthTableEvent.Action.DRAG_START))
            {

              // keep tracking the dragStartRow by its price
              DepthTableRow dragStartRow = model.getRowByPrice(previewDragStartRow.price);

              // if there is a dragStart child order, adjust its rowIndex
              if (dragStartRow != null)
              {
                int newDragStartRowIndex = dragStartRow.getRowIndex();
                if (!previewDragStartOrder.isEmpty()) // now for the child order, if there was one
                {
                  Integer childRank = dragStartRow.getChildOrderRows().get(previewDragStartOrder);
                  if (childRank != null)
                  {
                    newDragStartRowIndex = newDragStartRowIndex + childRank;
                  }
                }
                int newViewIndex = table.convertRowIndexToView(newDragStartRowIndex);
                layer.setDragStartRow(getRow(newViewIndex)); // notify layer where to draw the dragStart
              }
            }

            // The saved preview state is cleared once the scroll is queued; scrollRectToPoint
            // clears previewEvent after replaying it.
            if (rowIndex > -1)
            {
              int vIndex = table.convertRowIndexToView(rowIndex);
              scrollRectToPoint(previewRect, vIndex);
              previewRect = null; // reset
              previewDragStartRow = null;
              previewChildRowOrder = "";
              previewDragStartOrder = "";
            }
          }
        }
      }
    }

    /**
     * Finds the row a preview event refers to after rows changed. It searches by price when orders
     * are collapsed or absent, by price and order when the row holds exactly one order, and by
     * price otherwise. If nothing is found it falls back to previewRectPrice.
     */
    DepthTableRow findPreviewRowNow(DepthTableEvent previewEvent)
    {
      DepthTableRow previewRowInTableNow = null;

      if (previewEvent != null)
      {
        DepthTableRow eventRow = previewEvent.getRowObject();
        if (eventRow != null)
        {
          double price = eventRow.price;
          if (collapseOrders || !eventRow.hasOrders()) // collapsed mode or no orders on the row
          {
            previewRowInTableNow = getRowByPrice(price);
          }
          else // orders are shown uncollapsed
          {
            int bcount = eventRow.getRowBuyOrderCount();
            int scount = eventRow.getRowSellOrderCount();
            if (bcount + scount == 1) // exactly one order on the row
            {
              List<OEMessage> orders = bcount == 1 ? eventRow.getBuyOrders() : eventRow.getSellOrders();
              previewRowInTableNow = getRowByPriceAndOrder(price, orders.get(0)); // remember where the user started

            }
            else // multiple orders on the row: use the price rather than any individual order
            {
              previewRowInTableNow = getRowByPrice(price);
            }
          }
        }
      }
      // just in case the logic above didn't find it, just grab it based on the price
      if (previewRowInTableNow == null)
      {
        previewRowInTableNow = getRowByPrice(previewRectPrice);
      }

      return previewRowInTableNow;
    }

    // rounds the price down to a multiple of the tick
    private double roundAttributeToNearestTickIncrement(double priceDouble, double tick)
    {
      // Works on BigDecimals built from the decimal strings, so 10.07 divided by 0.01 is exact.
      // RoundingMode.DOWN truncates toward zero, so negative prices move up toward zero. Example:
      // 10.078 with tick 0.05 gives 201 times 0.05, which is 10.05. A zero tick returns the price
      // unchanged.
      BigDecimal tickBD = new BigDecimal(String.valueOf(tick));
      BigDecimal priceDoubleBD = new BigDecimal(String.valueOf(priceDouble));

      if (tickBD.signum() == 0)
      {
        return priceDouble;
      }

      BigDecimal divided = priceDoubleBD.divide(tickBD, 0/* no decimal places */, RoundingMode.DOWN);

      BigDecimal result = divided.multiply(tickBD);
      double resultDouble = result.doubleValue();

      attributeWasRounded = (resultDouble != priceDouble);

      return resultDouble;
    }

    /**
     * Inserts a fixed number of rows at the top if row is 0, otherwise at the bottom.
     *
     * @param row 0 for the top, any other value for the bottom
     */
    private void insertRowsAt(int row)
    {
      // Each expansion adds five rows through the model, which extends from the current base price
      // at that end.
      int numberofRowsToAdd = 5;

      if (row == 0)
      {
        model.insertRowsToTop(numberofRowsToAdd);
      }
      else
      {
        model.insertRowsToBottom(numberofRowsToAdd);
      }
    }

    /**
     * This method translates a view row index to the row object in the model.
     *
     * @param viewIndex the view index
     *
     * @return the object at the given view index, or null if out of range
     */
    private DepthTableRow getObjectAt(int viewIndex)
    {
      // The sorter's conversion or the model lookup throws for a row outside the range, and that
      // case returns null.
      try
      {
        int modelIndex = getRowSorter().convertRowIndexToModel(viewIndex);
        return model.getObjectAt(modelIndex);
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        return null;
      }
    }

    /**
     * Recenters the depth table view at the current default position.
     */
    private void recenterAtMkt()
    {
      // Puts the center row in the middle of the visible rows, unless the user has scrolled by
      // hand, the center index is 0 or negative, or no more than 6 rows are visible. Example:
      // center view row 60 with rows 40 to 64 visible (24 rows) gives topRow 48.
      if (symbolData == null)
      {
        return;
      }
      int rowCount = getRowCount();
      if (rowCount == 0)
      {
        return;
      }

      // block the scroll pane adjustment listener while the table scrolls itself
      blockScrollpaneAdjustmentListener = true;

      clearSelection();
      JViewport viewport = scrollPane.getViewport();

      int viewIndex = getIndexToCenterTableAround();
      int topIndex = getTopVisibleIndex();
      int bottomIndex = getBottomVisibleIndex();

      if (!isManualScrollOccurred())
      {
        if (viewIndex > 0)
        {
          int rowsVisible = bottomIndex - topIndex;

          debugDepthPrintln("recenterAtMkt(): viewIndex=" + viewIndex + ", rowsVisible=" + rowsVisible + ", topRow=" + topRow + ", bottomRow=" + bottomIndex);

          if (rowsVisible > 6)
          {
            topRow = viewIndex - rowsVisible / 2;

            symbolChangedNeedsCentering = false;

            scrollToTopRow(topRow);
          }
        }
      }
      viewport.repaint();

      // The scroll is done, so adjustments are again treated as user scrolls.
      blockScrollpaneAdjustmentListener = false;

      updateCenterOffscreenStatus();

    }

    /**
     * Conditionally recenter the view. If the price we are considering the center of the table is scrolled out of view, the table
     * is centered around that price. The center offscreen status is updated in either case.
     */
    private void recenterAtMktIfCenterPriceOffscreen()
    {
      // Recenters only when the center row is off screen, which also counts the first and last
      // visible rows. Fewer than 3 rows, or a negative index, returns early. Example: visible rows
      // 10 to 30 and center row 30 count as out of view and give topRow 20.
      if (symbolData == null)
      {
        return;
      }
      int rowCount = getRowCount();
      if (rowCount < 3)
      {
        return;
      }

      int topIndex = getTopVisibleIndex();
      int bottomIndex = getBottomVisibleIndex();
      int centerIndex = getIndexToCenterTableAround(); // the 'center' even if not the exact middle

      if (centerIndex < 0 || topIndex < 0 || bottomIndex < 0)
      {
        return;
      }
      boolean outOfView = (centerIndex <= topIndex || centerIndex >= bottomIndex);

      if (outOfView) // recenter here
      {
        // block the scroll pane adjustment listener while the table scrolls itself
        blockScrollpaneAdjustmentListener = true;
        clearSelection();
        JViewport viewport = scrollPane.getViewport();

        if (centerIndex > 0)
        {
          int rowsVisible = bottomIndex - topIndex; // make the conditionals readable
          topRow = centerIndex - rowsVisible / 2;
          scrollToTopRow(topRow);
        }

        viewport.repaint();

        blockScrollpaneAdjustmentListener = false;
      }
      updateCenterOffscreenStatus();
    }

    /**
     * Finds the row index the depth table should be centered around, depending on the center depth mode.
     *
     * @return the row index to center around, or the middle of the model if none is found
     */
    private int getIndexToCenterTableAround()
    {

      // Example: 102 rows with no marked price and no midpoint row gives 51.
      int indexForCenter = -1;

      switch (centerDepthMode)
      {

        // last plus index first, then last index, then the MM bid/ask center
        case 0:
        {
          indexForCenter = getLastPlusIndex();
          if (indexForCenter == -1)
          {
            indexForCenter = getLastIndex();
          }
          if (indexForCenter == -1)
          {
            indexForCenter = getMMViewEntryBidAskCenter();
          }
          break;
        }
        // MM bid/ask center first, then last plus index, then last index
        case 1:
        {
          indexForCenter = getMMViewEntryBidAskCenter();
          if (indexForCenter == -1)
          {
            indexForCenter = getLastPlusIndex();
          }
          if (indexForCenter == -1)
          {
            indexForCenter = getLastIndex();
          }
          break;
        }
        default:
      }

      // if indexForCenter is still negative, just return the row nearest the middle
      if (indexForCenter == -1)
      {
        indexForCenter = model.getObjectCount() / 2;
      }
      return indexForCenter;
    }
  }

    /**
     * Custom cell renderer used to format and handle how the text of this table is render and
     * aligned by default.
     */
    private class DepthTableRowRenderer extends FormattableTableCellRenderer {

        // context of current cell to be rendered
        private Map desktopHints;
        /**
         * Set by setGridPreferences. When drawCellBorders is false no border is set, and
         * onlyDrawHorizontal selects row lines instead of column lines.
         */
        private boolean drawCellBorders = false;
        private boolean onlyDrawHorizontal = false;

        private final int TWO_BORDER_SIDES = 2;
        private final int THREE_BORDER_SIDES = 3;
        /**
         * Column index to border kind, from setGridPreferences: 2 draws top and left only, 3 adds
         * the right edge. Columns without an entry get no border call.
         */
        private HashMap<Integer, Integer> columnCellBorders = new HashMap<Integer, Integer>();
        /**
         * Context of the cell being painted, set in getTableCellRendererComponent and read in
         * paintComponent, since Swing paints a renderer right after configuring it for that cell.
         */
        private DepthTableRow depthRow;
        private int column;
        private Object value;
        private DepthTable table;
        private boolean isInfo;
        private boolean isPriceInfo;
        private boolean isPriceColumn;

        // used for price alignment
        private NumberFormat currencyFormat;
        private DecimalFormatSymbols symbols;
        private char decimal_char;
        private String decimalSeparator;
        private static final String SPACE_STRING = " ";
        private static final String DASH_STRING = "-";
        private Border topLeftBorder;
        private Border topLeftRightBorder;
        private Border topLeftBottomBorder;
        private Border topLeftBottomRightBorder;
        private Border topBorder;
        private Border topBottomBorder;

		/**
		 * Picks one cell's border. With row lines every cell gets a top line, plus a bottom line
		 * on the last data row. With column lines, columns marked 2 get top and left edges and
		 * columns marked 3 add a right edge.
		 */
		private void setColumnGridLines(boolean isLastRow, int column) {
			if (onlyDrawHorizontal) { // Drawing only horizontal lines
				if (isLastRow) {
					setBorder(topBottomBorder);
				} else {
					setBorder(topBorder);
				}
			} else {
				Integer borderValue = columnCellBorders.get(column); // null = none, 2 = left, otherwise right
				if (borderValue != null) {
					if (isLastRow) {
						if (borderValue == 2) { // left border
							setBorder(topLeftBottomBorder);
						} else { // must be right
							setBorder(topLeftBottomRightBorder);
						}
					} else {
						if (borderValue == 2) { // left border
							setBorder(topLeftBorder);
						} else { // must be right
							setBorder(topLeftRightBorder);
						}
					}
				}
			}
		}
        private boolean allowSmoothing = true;

        // used to paint the best bid and ask lines for current quotes
        private Color gridLineColor;

        // custom rendering for MM table. North and south buttons rendered for arrows
        private BasicArrowButton northButton;
        /**
         * Arrow rows show these buttons in the price column; addAllRowsToTable places an arrow row
         * at each end of the ladder, and handleExpandTable inserts rows at the matching end.
         */
        private BasicArrowButton southButton;

        /**
         * Reads the desktop font hints once, builds the six matte borders in the grid color, and
         * makes the arrow buttons in the theme's last-tier and foreground colors.
         */
        public DepthTableRowRenderer() {
            Toolkit tk = Toolkit.getDefaultToolkit();
            desktopHints = (Map)tk.getDesktopProperty( "awt.font.desktophints" );
            initCurrency();
            gridLineColor = coloringManager.getGridlineColor();
            topLeftBorder = BorderFactory.createMatteBorder( 1, 1, 0, 0, gridLineColor );
            topLeftRightBorder = BorderFactory.createMatteBorder( 1, 1, 0, 1, gridLineColor );
            topLeftBottomBorder = BorderFactory.createMatteBorder( 1, 1, 1, 0, gridLineColor );
            topLeftBottomRightBorder = BorderFactory.createMatteBorder( 1, 1, 1, 1, gridLineColor );
            topBorder = BorderFactory.createMatteBorder( 1, 0, 0, 0, gridLineColor );
            topBottomBorder = BorderFactory.createMatteBorder( 1, 0, 1, 0, gridLineColor );

            Color lastTierColor = coloringManager.getLastTierColor();
            Color fgColor = coloringManager.getTierFgColor();
            northButton = new BasicArrowButton( BasicArrowButton.NORTH,
                    lastTierColor, fgColor, fgColor, fgColor );
            southButton = new BasicArrowButton( BasicArrowButton.SOUTH,
                    lastTierColor, fgColor, fgColor, fgColor );

            northButton.setBorder( BorderFactory.createLineBorder( lastTierColor ) );
            southButton.setBorder( BorderFactory.createLineBorder( lastTierColor ) );
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Maps the view row to the model row to get the DepthTableRow, then takes colors from
            // the coloring manager. In the price column an arrow row returns the north button on
            // view row 0 and the south button otherwise. lastViewRowIndex is the view index of the
            // last model row, so the row above it gets the closing bottom border.
            int modelEventIndexRow = (table.getRowSorter()).convertRowIndexToModel(row);
            this.depthRow = model.getObjectAt(modelEventIndexRow);
            this.column = column;
            this.value = value;
            this.table = (DepthTable) table;
            Color bgColor = coloringManager.getTierBgColor(this.depthRow, column);
            Color fgColor = coloringManager.getTierFgColor(this.depthRow, column);
            String property = getColumnPropertyName(column);
            int lastViewRowIndex = (table.getRowSorter()).convertRowIndexToView(model.getObjectCount() - 1);
            this.isInfo = "info".equalsIgnoreCase(property);
            this.isPriceColumn = "price".equalsIgnoreCase(property);
            this.isPriceInfo = depthTicketPrefs.getColorPrefs().isColorPriceColumnWithQuotes() && this.isPriceColumn;

            // check if price column and is arrow row
            if (isPriceColumn && depthRow.isArrowRow()) {
                // set the correct arrow button
                if (row == 0)
                    value = this.northButton;
                else
                    value = this.southButton;

                ((BasicArrowButton) value).revalidate();
                return (BasicArrowButton) value;
            }

            // false is passed for selection and focus, so JTable never changes a cell's look for
            // those states.
            Component c = super.getTableCellRendererComponent(table, value, false, false, row, column);

            if (depthRow.isArrowRow()) {
                c.setBackground(bgColor);
                return c;
            }

            // The highlighted row's price cell takes the highlight colors only when preferences
            // define them; a null keeps the tier color.
            if (this.depthRow == highlightedCellRow && isPriceColumn) {

                // highlight the row that was selected
                Color tmpBgColor = coloringManager.getPriceHighlightBgColor();

                if (tmpBgColor != null) {
                    bgColor = tmpBgColor;
                }

                Color tmpFgColor = coloringManager.getPriceHighlightFgColor();

                if (tmpFgColor != null) {
                    fgColor = tmpFgColor;
                }
            }

            if (drawCellBorders) {
                int lastDataRow = lastViewRowIndex - 1;
                setColumnGridLines(lastDataRow == row, column);
            }

            c.setBackground(bgColor);

            c.setForeground(fgColor);

            return c;
        }

        /*
         * Paints the cell text or attribute blocks, then the best bid/ask lines.
         */
        @Override
        protected void paintComponent(Graphics g) {

            // String cells are painted by hand. With more than one shown attribute the info cell
            // is split into labelled blocks and the price cell into equal colored blocks;
            // otherwise the cell is filled and the text drawn with decimal alignment. Booleans and
            // other values use the default painting. The bid/ask lines go on top in every case.
            if (value instanceof String) {
                if ((desktopHints != null) && allowSmoothing) {
                    ((Graphics2D) g).addRenderingHints(desktopHints);
                }

                int attributesToPaint = countPaintInfoAttributes();

                // check for info pane column and paint multi names
                if (isInfo && depthRow != null && attributesToPaint > 1) {
                    paintMultiAttributeInfo(g);
                } else if (isPriceInfo && attributesToPaint > 1) {
                    paintMultiAttributeInfoPrice(g, attributesToPaint);
                } else {
                    g.setColor(getBackground());
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.setColor(getForeground());

                    FontMetrics fontMetrics = getFontMetrics(table.getFont());
                    g.setFont(table.getFont());
                    drawAlignedString((Graphics2D) g, (String) value, fontMetrics, fontMetrics.getAscent(), this.table);
                }
            } else {
                super.paintComponent(g);
            }

            // paint the best bid and ask lines for the current quotes
            paintBestBidAndAskLines(g);

            // paint the reference lines at the last best bid and ask rows
            paintLastBestBidAndAskLines(g);
        }

        /*
         * Paints the symbol attributes of a price cell as equal-width colored
         * blocks, then draws the price text on top.
         */
        void paintMultiAttributeInfoPrice(Graphics g, int numberOfAttributesToPaint) {
            // Attributes are painted in a fixed order, each as wide as the cell width divided by
            // the count. Example: an 80-pixel cell with HIGH and LAST shown gives two 40-pixel
            // blocks. The price text is then drawn in the LAST attribute's foreground color.
            g.setFont(table.getFont());
            FontMetrics fontMetrics = getFontMetrics(table.getFont());
            int x = 0;
            int h = getHeight();

            // fill background with color where symbol attr colors are not used.
            g.setColor(coloringManager.mmThemeColors.getAskTierBackgroundColor());
            g.fillRect(0, 0, getWidth(), h);

            // check for each of the supported info indicator color / text
            if (depthRow.isHigh()) {
                x = paintAttrRectPrice((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.HIGH, numberOfAttributesToPaint);
            }

            if (depthRow.isLow()) {
                x = paintAttrRectPrice((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LOW, numberOfAttributesToPaint);
            }

            if (depthRow.isLimitUp()) {
                x = paintAttrRectPrice((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LIMIT_UP, numberOfAttributesToPaint);
            }

            if (depthRow.isLimitDown()) {
                x = paintAttrRectPrice((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LIMIT_DOWN, numberOfAttributesToPaint);
            }

            if (depthRow.isLastPlus()) {
                x = paintAttrRectPrice((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LAST_PLUS, numberOfAttributesToPaint);
            }

            if (depthRow.isLast()) {
                x = paintAttrRectPrice((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LAST, numberOfAttributesToPaint);
            }

            if (depthRow.isOpen()) {
                x = paintAttrRectPrice((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.OPEN, numberOfAttributesToPaint);
            }

            if (depthRow.isPClose()) {
                x = paintAttrRectPrice((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.PCLOSE, numberOfAttributesToPaint);
            }

            Color fgColor = depthFieldInfoMap.get(SymbolAttributeType.LAST).getFg();
            g.setColor(fgColor);

            // draw
            drawAlignedString((Graphics2D) g, (String) value, fontMetrics, fontMetrics.getAscent(), table);
        }

        /*
         * Paints the multiple symbol attributes for an Info column cell
         * side by side, each with its display text.
         */
        void paintMultiAttributeInfo(Graphics g) {
            // Each block is as wide as its display text plus a scaled 3-pixel inset on each side.
            // Blocks go left to right, and the cell bounds clip anything wider.
            g.setFont(table.getFont());
            FontMetrics fontMetrics = getFontMetrics(table.getFont());
            int x = 0;
            int h = getHeight();

            // fill background with color where symbol attr colors are not used.
            g.setColor(coloringManager.mmThemeColors.getAskTierBackgroundColor());
            g.fillRect(0, 0, getWidth(), h);

            if (depthRow.isHigh()) {
                x = paintAttrRect((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.HIGH);
            }

            if (depthRow.isLow()) {
                x = paintAttrRect((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LOW);
            }

            if (depthRow.isLimitUp()) {
                x = paintAttrRect((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LIMIT_UP);
            }

            if (depthRow.isLimitDown()) {
                x = paintAttrRect((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LIMIT_DOWN);
            }

            if (depthRow.isLastPlus()) {
                x = paintAttrRect((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LAST_PLUS);
            }

            if (depthRow.isLast()) {
                x = paintAttrRect((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.LAST);
            }

            if (depthRow.isOpen()) {
                x = paintAttrRect((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.OPEN);
            }

            if (depthRow.isPClose()) {
                x = paintAttrRect((Graphics2D) g, x, h, fontMetrics, SymbolAttributeType.PCLOSE);
            }
        }

        /*
         * Paints the symbol attribute display rect given parameters. returns the
         * new left co-ordinate after the painted rect.
         */
        private int paintAttrRectPrice(Graphics2D g, int x, int h, FontMetrics fm, SymbolAttributeType attrType, int attributesToPaint) {
            // A missing or disabled attribute takes no space and returns x unchanged.
            // countPaintInfoAttributes counts only enabled ones, so the blocks fill the cell.
            Color bgColor;
            DepthFieldInfo info = depthFieldInfoMap.get(attrType);
            if (info != null && info.isEnabled()) {
                bgColor = info.getBg();
            } else {
                return x;
            }

            int w = getWidth() / attributesToPaint;
            g.setColor(bgColor);
            g.fillRect(x, 0, w, h);

            return x + w;
        }

        /*
         * Paints the symbol attribute display rect given parameters. returns the
         * new left co-ordinate after the painted rect.
         */
        private int paintAttrRect(Graphics2D g, int x, int h, FontMetrics fm, SymbolAttributeType attrType) {
            // Needs a non-empty display text, set by updateInfoText, otherwise the attribute takes
            // no space.
            Color bgColor, fgColor;
            DepthFieldInfo info = depthFieldInfoMap.get(attrType);
            if (info != null && info.isEnabled()) {
                String display = info.getDisplay();
                if (display != null && display.length() > 0) {
                    int inset = ScaleUtil.deriveSize(3);
                    bgColor = info.getBg();
                    fgColor = info.getFg();
                    int w = fm.stringWidth(display) + inset + inset;
                    int y = fm.getAscent();

                    g.setColor(bgColor);
                    g.fillRect(x, 0, w, h);
                    g.setColor(fgColor);
                    g.drawString(display, x + inset, y);

                    return x + w;
                }
            }

            return x;
        }

        /**
         * Count the number of attributes for 'symbol attributes' info being depicted.
         *
         * @return count of attributes.
         */
        private int countPaintInfoAttributes() {
            // Counts the attributes the row carries whose info exists and is enabled.
            // paintComponent splits cells only when this is greater than 1.
            int count = 0;

            if (depthRow.isHigh() && isPaintAttributeInfo(SymbolAttributeType.HIGH)) {
                count++;
            }

            if (depthRow.isLow() && isPaintAttributeInfo(SymbolAttributeType.LOW)) {
                count++;
            }

            if (depthRow.isLimitUp() && isPaintAttributeInfo(SymbolAttributeType.LIMIT_UP)) {
                count++;
            }

            if (depthRow.isLimitDown() && isPaintAttributeInfo(SymbolAttributeType.LIMIT_DOWN)) {
                count++;
            }

            if (depthRow.isLastPlus() && isPaintAttributeInfo(SymbolAttributeType.LAST_PLUS)) {
                count++;
            }

            if (depthRow.isLast() && isPaintAttributeInfo(SymbolAttributeType.LAST)) {
                count++;
            }

            if (depthRow.isOpen() && isPaintAttributeInfo(SymbolAttributeType.OPEN)) {
                count++;
            }

            if (depthRow.isPClose() && isPaintAttributeInfo(SymbolAttributeType.PCLOSE)) {
                count++;
            }

            return count;
        }

        /**
         * Whether the info registered for this attribute exists and is enabled.
         */
        private boolean isPaintAttributeInfo(SymbolAttributeType attrType) {
            DepthFieldInfo info = depthFieldInfoMap.get(attrType);
            return (info != null && info.isEnabled());
        }

        /*
         * Paints the best bid and ask lines, only one row on each side.
         */
        void paintBestBidAndAskLines(Graphics g) {
            // check best bid
            if (depthChangedListener.currentBestBid != Double.MAX_VALUE && depthRow.getPrice() == depthChangedListener.currentBestBid) {

                // Draws a line at the top of the best-bid row and at the bottom of the best-ask
                // row. Among child rows at those prices only the oldest child (bid) or youngest
                // child (ask) gets it, so each price shows one line. As a side effect, the first
                // such rows painted are latched as reference rows.
                if (!depthRow.isChildRow() || (depthRow.isChildRow() && depthRow.isOldestChildOfParent())) {
                    g.setColor(gridLineColor);
                    g.drawLine(0, 1, getSize().width, 1);

                    if (lastCenteredBestBidCellRowInitialized == false) {
                        lastCenteredBestBidCellRow = this.depthRow;
                        lastCenteredBestBidCellRowInitialized = true;
                    }
                }
            }

            // check best ask
            if (depthChangedListener.currentBestAsk != Double.MAX_VALUE && depthRow.getPrice() == depthChangedListener.currentBestAsk) {

                if (!depthRow.isChildRow() || (depthRow.isChildRow() && depthRow.isYoungestChildOfParent())) {

                    g.setColor(gridLineColor);
                    g.drawLine(0, (getSize().height - 1), getSize().width, (getSize().height - 1));

                    if (lastCenteredBestAskCellRowInitialized == false) {
                        lastCenteredBestAskCellRow = this.depthRow;
                        lastCenteredBestAskCellRowInitialized = true;
                    }
                }
            }
        }

        /*
         * Paints the reference lines at the last best bid and ask rows in the price column.
         */
        void paintLastBestBidAndAskLines(Graphics g) {
            // Draws two-pixel reference lines in the price column at the latched rows: on the
            // bottom edge for the ask, on the top edge for the bid, each only when enabled in the
            // color preferences. The rows are matched by row index, not by price.
            if (!isPriceColumn) {
                return;
            }

            int w = getWidth();
            int h = getHeight();

            if (lastCenteredBestAskCellRowInitialized && depthTicketPrefs.getColorPrefs().isDepthBAskRefLine() && this.depthRow.getRowIndex() == lastCenteredBestAskCellRow.getRowIndex()) {
                g.setColor(depthTicketPrefs.getColorPrefs().getDepthBAskRefLineColor());
                g.drawLine(0, (h - 2), w, (h - 2));
                g.drawLine(0, (h - 1), w, (h - 1));
            }

            if (lastCenteredBestBidCellRowInitialized && depthTicketPrefs.getColorPrefs().isDepthBBidRefLine() && this.depthRow.getRowIndex() == lastCenteredBestBidCellRow.getRowIndex()) {
                g.setColor(depthTicketPrefs.getColorPrefs().getDepthBBidRefLineColor());
                g.drawLine(0, 0, w, 0);
                g.drawLine(0, 1, w, 1);
            }
        }

        /**
         * Read each time preferences change. paintComponent adds the desktop hints only while it
         * is true.
         */
        void setFontSmoothing() {
            // add smoothing
            this.allowSmoothing = UserData.isEnableFontSmoothing();
        }

        /**
         * Takes the locale's decimal separator from the default currency format, and
         * drawAlignedString aligns prices on it.
         */
        private void initCurrency() {

            currencyFormat = NumberFormat.getCurrencyInstance();
            symbols = ((DecimalFormat) currencyFormat).getDecimalFormatSymbols();
            decimal_char = symbols.getDecimalSeparator();
            decimalSeparator = String.valueOf(decimal_char);
        }

        /**
         * Measures the text before the decimal point, or the whole string when none is found, and
         * lets getAlignmentXPos place the text. LEFT text then moves right, and RIGHT text left,
         * by a scaled 2 pixels. Column formatting hints override the default alignment.
         */
        private void drawAlignedString(Graphics2D g2d, String cellString, FontMetrics fontMetrics, int yPosition, DepthTable table) {
            int stringWidth = fontMetrics.stringWidth(cellString);

            // locate the decimal point
            int decimalPoint = getDecimalIndex(cellString, decimalSeparator, DepthTablePanel.this.symbolData.getDisplayPriceBase(),
                    NumberFormatUtil.isFractionString(cellString));

            // If there is a decimal point, the alignment width is measured from the beginning of the string up to but not
            // including the decimal point character. Otherwise the width of the whole string is used.
            String wholeNumberString;
            Rectangle2D wholeNumberStringMessageBounds;
            int wholeNumberWidth = 0;

            // An index of 0 means no separator was found, so the whole string's width is used for
            // alignment.
            if (decimalPoint > 0) {
                wholeNumberString = cellString.substring(0, decimalPoint);
                wholeNumberStringMessageBounds = fontMetrics.getStringBounds(wholeNumberString, g2d);
                wholeNumberWidth = (int) wholeNumberStringMessageBounds.getWidth();
            }

            Rectangle2D cellStringMessageBounds = fontMetrics.getStringBounds(cellString, g2d);
            int cellStringMessageWidth = (int) cellStringMessageBounds.getWidth();
            AlignmentHint hint = getDefaultAlignmentHint(column, table);
            FieldFormattingHints hints = super.getFormattingHints(column, table);
            if (hints != null) {
                hint = hints.getAligmentHint();
            }

            int xPos = getAlignmentXPos(hint, g2d, fontMetrics, cellStringMessageWidth, wholeNumberWidth > 0 ? wholeNumberWidth : stringWidth, false);

            // add a small buffer between column start/end positions
            int textIndent = ScaleUtil.deriveSize(2);

            if (hint == AlignmentHint.LEFT) {
                xPos += textIndent;
            } else if (hint == AlignmentHint.RIGHT) {
                xPos -= textIndent;
            }

            g2d.drawString(cellString, xPos, yPosition);
        }

        /**
         * Looks for the split between the whole and fractional parts: the locale separator, then
         * an apostrophe or dash after the first character (so a leading minus is skipped), then a
         * space. Exchange-style fractions with none of these count back from the end by the price
         * base. Returns 0 when nothing fits. Example: "101'16" gives 3.
         */
        private int getDecimalIndex(String inString, String decimalSeparator, int displayPriceBase, boolean isFraction) {
            int index = 0;
            if (inString.length() > 0) {
                index = inString.indexOf(decimalSeparator);

                if (index < 0) {
                    index = inString.indexOf("'", 1);
                }
                if (index < 0) {
                    index = inString.indexOf("-", 1); // in case system prefers dash fractions
                }
                if (index < 0) {
                    index = inString.indexOf(" "); // in case when exchange fractions type is used
                }

                if (index < 0 && isFraction && NumberFormatUtil.getSystemFormatType() == NumberFormatUtil.PriceFormatType.Exchange) // find position after last digit
                {
                    // One character back for bases 2, 4 and 8, two for 16, 32 and 64, and three
                    // for the listed larger base codes. Other bases leave the index negative, so 0
                    // is returned.
                    switch (displayPriceBase) {
                        case 2:
                        case 4:
                        case 8:
                            index = inString.length() - 1;
                            break;

                        case 16:
                        case 32:
                        case 64:
                            index = inString.length() - 2;
                            break;

                        case 33:
                        case 34:
                        case 35:
                        case 65:
                        case 66:
                        case 67:
                        case 68:
                        case 69:
                        case 70:
                        case 71:
                            index = inString.length() - 3;
                            break;
                        default:
                            break;
                    }
                }

                if (index < 0) // if decimal separator not found, return
                    // default 0 position
                {
                    index = 0;
                }
            }

            return index;
        }

        /**
         * Set the grid line preferences
         */
        void setGridPreferences(DepthTradingPrefs prefs) {
            // check if grid is on/off 1st
            if (prefs.isGridStyleOFF()) {
                // set the draw flag
                this.drawCellBorders = false;
            } else {
                // draw borders
                this.drawCellBorders = true;
                // With any grid style on, the border map is rebuilt from scratch. The row style
                // only sets onlyDrawHorizontal, while the column styles collect the indexes of the
                // columns to border.
                columnCellBorders.clear(); // reset

                // if rows drawn instead of columns, then just set the flag; saves processing
                if (prefs.isGridStyleRows()) {
                    this.onlyDrawHorizontal = true;
                } else {
                    // column styles
                    this.onlyDrawHorizontal = false;
                    int numberOfColumns = supportedFields.size();
                    ArrayList<Integer> indexesWithBorders = new ArrayList<Integer>(numberOfColumns);

                    // check for selected column mode in order to add appropriate columns
                    if (prefs.isGridStyleSelectColumns()) {
                        // !! Note: prefs are boolean vars so (==) comparisons w/true or false not needed

                        // check for ap & bp columns
                        if (prefs.isGridColumnOrders()) {
                            indexesWithBorders.add(sellOrdersIndex);
                            indexesWithBorders.add(buyOrdersIndex);
                        }

                        // check for price column == price column is center between ap & bp
                        if (prefs.isGridColumnPrice()) {
                            indexesWithBorders.add(priceIndex);
                        }

                        // check for size columns (attached == color code with ap & bp)
                        if (prefs.isGridColumnSizes()) {
                            indexesWithBorders.add(askSizeIndex);
                            indexesWithBorders.add(bidSizeIndex);
                            // When the totals columns are not shown these indexes are -1; the loop
                            // below never reaches -1, so they add nothing.
                            indexesWithBorders.add(askTotalsIndex);
                            indexesWithBorders.add(bidTotalsIndex);
                        }

                        // check for info field
                        if (prefs.isGridColumnInfo()) {
                            indexesWithBorders.add(infoIndex);
                        }
                    } else if (prefs.isGridStyleAllColumns()) {
                        indexesWithBorders.add(sellOrdersIndex);
                        indexesWithBorders.add(buyOrdersIndex);
                        indexesWithBorders.add(priceIndex);
                        indexesWithBorders.add(askSizeIndex);
                        indexesWithBorders.add(bidSizeIndex);
                        indexesWithBorders.add(askTotalsIndex);
                        indexesWithBorders.add(bidTotalsIndex);
                        indexesWithBorders.add(infoIndex);
                        indexesWithBorders.add(cancelSellsIndex);
                        indexesWithBorders.add(cancelBuysIndex);
                    }

                    // A bordered column followed by another bordered column gets 2 (left edge
                    // only), because the next column's left edge closes it. The last of a run gets
                    // 3 to add its right edge. Example: all eight default columns bordered gives 2
                    // for columns 0 to 6 and 3 for column 7.
                    for (int index = 0; index < numberOfColumns; index++) {
                        if (indexesWithBorders.contains(index)) {
                            if (indexesWithBorders.contains(index + 1)) // if following column in the list, do not draw right border
                            {
                                columnCellBorders.put(index, 2);
                            } else {
                                columnCellBorders.put(index, 3);
                            }
                        }
                    }
                }
            }
        }
    }
	/**
	 * Set when the user expands the ladder through an arrow row. While it is set, edge insertion
	 * runs only after a market move and leaves the opposite range edge where it is.
	 * depthTicketPrefsChanged resets it.
	 */
	private boolean tableWasExpandedByUser = false;
	/**
	 * Number of price rows built by addAllRowsToTable; edge insertion also aims to keep the center
	 * about half this many rows from an edge. Replaced from preferences.
	 */
	private int numberOfLevels = 100;
    private boolean showRecenterPanel = true;
    private boolean showQuickDisplayOptions = true;
    private boolean showOrderSummary = true;

    /**
     * Saved by savePreviewRowInCaseNeedToScroll before a snapshot changes rows and used up by
     * sortTable: the previewed row's old rect and price, the drag start row, and the order strings
     * that identify child rows. The row filter keeps the row at previewRectPrice visible while
     * previewRect is set.
     */
    private Rectangle previewRect;
    private DepthTableRow previewDragStartRow;
    private double previewRectPrice;
    private String previewChildRowOrder = "";
    private String previewDragStartOrder = "";

    private DepthTableEvent previewEvent; // stores a preview event arrived while depth table scrolled to selected price

  /**
   * Set while the table scrolls itself during recentering.
   */
  private boolean blockScrollpaneAdjustmentListener = false;
    /**
     * Limits the tick-change rebuild in doSort to once per symbol; setSubscribedSymbolData clears
     * it.
     */
    private boolean rowsRedoneForLastPlus = false;

    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    private final boolean mlsChildFeatureSupported;

    private void subscribeDepth(final MMSpinnerOptions entryOptions) {

        // Creates the subscription and gives the listener a fresh ID, which dispose and symbol
        // changes later use to decide whether to unsubscribe, then subscribes under the lock. Does
        // nothing without a symbol.
        if (symbolData != null) {
            synchronized (subCollectionSync) {

                final NDepthSubscription subscriptionInfo =
                        createDepthSubscription(entryOptions);

                final NDepthSubscriptionID subscriptionID = NDepthSubscriptionID.getNextID();
                depthChangedListener.setSubscriptionID(subscriptionID);

                Optional<NDepthSubscriptionID> subId =
                        Optional.of(subscriptionID);

                depthOfBook.subscribe(symbolData, subscriptionInfo,
                        depthChangedListener, subId);
            }

        }

    }

    private NDepthSubscription createDepthSubscription(MMSpinnerOptions entryOptions) {
        // Builds the subscription from viewOptions and the spinner options, with the view's
        // hashCode as the view ID. The NYOB flag sets or clears bit 0x400 of the sub-type mask.
        // The result is also stored for entryGrouper.
        boolean showChildOrders = mlsChildFeatureSupported;

        final boolean showMM = viewOptions.getShowMM();
        final boolean showNYOB = viewOptions.getShowNYOB();
        final boolean showECN = viewOptions.getShowECN();

        int subTypeMask = getSubTypeMask();

        if (showNYOB) {
            subTypeMask |= 0x400;
        } else {
            subTypeMask &= ~0x400;
        }

        // Cloned so that forcing the first two entries on leaves the theme's own array unchanged.
        boolean[] marketDataEnabled =
                coloringManager.mmThemeColors.getFieldsEnabled()
                        .clone();
        marketDataEnabled[1] = true;
        marketDataEnabled[0] = true;

        final NDepthSubscription subscriptionInfo = new NDepthSubscription.Builder()
                .showMM(showMM).showECN(showECN).subTypeMask(subTypeMask)
                .oeFilter(createOEFilter()).asianMontage(viewOptions.isAsianMontageMM())
                .fieldsEnabled(marketDataEnabled).entryOptions(entryOptions)
                .showOrders(entryOptions.isShowOrders())
                .showMLSChildOrders(showChildOrders)
                .showAllAccounts(entryOptions.isAllAccounts())
                .accounts((entryOptions.getSelectedAccounts()))
                .viewID(view.hashCode()).build();

        setDepthSubscription(subscriptionInfo);
        return subscriptionInfo;
    }

    /**
     * Rebuilds the subscription with the new options and swaps it in under the listener's current
     * ID.
     */
    private void changeSubscription(MMSpinnerOptions entryOptions) {
        NDepthSubscription subscriptionInfo = createDepthSubscription(entryOptions);
        depthOfBook.changeSubscription(subscriptionInfo,
                depthChangedListener.getSubscriptionID());
    }

    private int getSubTypeMask() {
        // Fixed set of sub-type bits combined with OR; createDepthSubscription then sets or clears
        // bit 0x400.
        int subTypeMask = 8193;
        subTypeMask |= 2;
        subTypeMask |= 0x20;
        subTypeMask |= 0x400000;
        subTypeMask |= 4;
        subTypeMask |= 0x80;
        subTypeMask |= 0x100;
        subTypeMask |= 0x10;
        subTypeMask |= 0x19f8000;
        subTypeMask |= 0x200000;

        subTypeMask |= 0x2000000;

        return subTypeMask;
    }

    private OEMMEntryFilter createOEFilter() {
        // Limits order entries to this symbol by matching order field 19 against the symbol's own
        // string and field 29 against its exchange number. Without a symbol the filter has no
        // fields.
        OEFilter filter = new OEFilter();
        if (symbolData != null) {
            filter.addField(new OEFieldString(
                    19, symbolData
                    .getRentazoSymbol()));
            filter.addField(new OEFieldLong(
                    29, symbolData
                    .getExchangeInt()));
        }
        OEMMEntryFilter entryFilter = new OEMMEntryFilter(filter);
        entryFilter.setOptions(viewOptions.getSpinnerOptions());
        return entryFilter;
    }

    private void setDepthSubscription(NDepthSubscription depthSubscription) {
        this.depthSubscription = depthSubscription;
    }

    private NDepthSubscription getDepthSubscription() {
        return depthSubscription;
    }

    /**
     * rowByPrice maps each price to its parent row, even when child rows share that price (see
     * addObject).
     */
    DepthTableRow getParentRowByPrice(double price) {
        return table.getRowByPrice(price);
    }

    DepthTableRow getRowByPriceAndOrder(double price, OEMessage order) {
        return table.getRowByPriceAndOrder(price, order);
    }

    @Override
    public int getChangeTypeMask() {
        // -1 has every bit of the mask set.
        return -1;
    }

    boolean isBlockRecenteringOnUpdate() {
        /**
         * the user can force no recentering
         * via the depth manual centering checkbox
         */
        return blockRecenteringOnUpdate ||
                depthTicketPrefs.isManualCentering();
    }

    void setBlockRecenteringOnUpdate(boolean blockRecenteringOnUpdate) {
        this.blockRecenteringOnUpdate = blockRecenteringOnUpdate;
    }

    /**
     * Events not allowed for a specially handled symbol are dropped. The others go to the handler
     * first and then to the layer.
     */
    void handleDepthTableEvent(DepthTableEvent e) {
        if (!allowEventForSymbol(e)) {
            return;
        }

        depthTableEventHandler.handleDepthTableEvent(e);
        if (layer != null) {
            layer.handleDepthTableEvent(e);
        }
    }

    /**
     * Synthetic symbols, and options when the view has options trading off, are handled as
     * view-only: allowEventForSymbol passes only preview and change-ticket events for them.
     */
    boolean isSpeciallyHandledSymbol() {
        if (symbolData != null) {
            if (symbolData.isSyntheticSymbol()) {
                return true;
            }
            if (symbolData.isAnyOption()
                    && (view == null || !view.isOptionsTradingEnabled(symbolData))) {
                return true;
            }
        }
        return false;
    }

    private boolean allowEventForSymbol(DepthTableEvent e) {
        if (isSpeciallyHandledSymbol()) {
            DepthTableEvent.Action eventAction = e.getAction();
            boolean isPreview = eventAction.equals(DepthTableEvent.Action.PREVIEW);
            boolean isChangeTicket =
                    eventAction.equals(DepthTableEvent.Action.CHANGE_TICKET_RECENT);

            return isPreview || isChangeTicket;
        }
        return true;
    }

    /**
     * @deprecated use {@link #getMostRecentOrderAt(DepthTableRow, int)}
     */
    @Deprecated
    OEMessage getMostRecentOrderAt(int row, int col) {
        return getMostRecentOrder(getAllOrdersAt(row, col));
    }

    OEMessage getMostRecentOrderAt(DepthTableRow rowObject, int col) {
        return getMostRecentOrder(getAllOrdersAt(rowObject, col));
    }

    OEMessage getMostRecentOrderAtLevel(DepthTableRow row, int col) {
        return getMostRecentOrder(getAllOrdersAt(row, col));
    }

    /**
     * @deprecated use {@link #getAllOrdersAt(DepthTableRow, int)}
     */
    @Deprecated
    Collection<OEMessage> getAllOrdersAt(int row, int col) {
        return getAllOrdersAt(getRow(row), col);
    }

    Collection<OEMessage> getAllOrdersAt(DepthTableRow depthTableRow, int col) {

        // Cancel columns count as the order column of their side. Other columns and null rows give
        // an empty list.
        if (depthTableRow != null) {
            if (col == buyOrdersIndex || col == cancelBuysIndex) {
                return depthTableRow.getBuyOrders();
            } else if (col == sellOrdersIndex || col == cancelSellsIndex) {
                return depthTableRow.getSellOrders();
            }
        }
        return Collections.<OEMessage>emptyList();
    }


    Collection<OEMessage> getAllOrdersAtLevel(DepthTableRow depthTableRow, int col) {
        if (depthTableRow != null) {
            if (col == buyOrdersIndex || col == cancelBuysIndex) {
                return depthTableRow.getLevelBuyOrders();
            } else if (col == sellOrdersIndex || col == cancelSellsIndex) {
                return depthTableRow.getLevelSellOrders();
            }
        }
        return Collections.<OEMessage>emptyList();
    }

    /**
     * Unlike getAllOrdersAtLevel, only the order columns count here, not the cancel columns.
     */
    Collection<OEMessage> getAllReplaceableOrdersAtLevel(DepthTableRow depthTableRow, int col) {
        if (depthTableRow != null) {
            if (col == buyOrdersIndex) {
                return depthTableRow.getLevelReplaceableBuyOrders();
            } else if (col == sellOrdersIndex) {
                return depthTableRow.getLevelReplaceableSellOrders();
            }
        }
        return Collections.<OEMessage>emptyList();
    }

    boolean hasOrdersAt(int row, int column) {
        DepthTableRow depthTableRow = getRow(row);
        if (depthTableRow != null) {
            if (column == buyOrdersIndex) {
                return depthTableRow.getRowBuyOrderCount() > 0;
            } else if (column == sellOrdersIndex) {
                return depthTableRow.getRowSellOrderCount() > 0;
            }
        }
        return false;
    }

    DepthTableRow getRow(int viewIndex) {
        return table.getObjectAt(viewIndex);
    }

    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo,
                              NSymbolChangedEvent event) {
    }

    void setHighlightedCell(DepthTableRow row) {
        highlightedCellRow = row;
    }

    /**
     * Clicking the highlighted row again removes the highlight; any other row takes it over.
     */
    void toggleHighlightedCell(DepthTableRow row) {
        if (highlightedCellRow == row) {
            highlightedCellRow = null;
        } else {
            highlightedCellRow = row;
        }
    }

   /**
    * Receives depth callbacks; of them only collectionSorted does any work. It holds the current
    * best bid and ask, which are Double.MAX_VALUE while unknown, and the filter, model and
    * renderer read them directly.
    */
   private class ViewModelDepthChangedListener implements NDepthChangedListener {
        private NDepthSubscriptionID subscriptionID;
        /**
         * Set when the centering reference moves (last plus in mode 0, best bid or ask in mode 1).
         * While it is set, doSort recenters and edge insertion runs even after a user expansion;
         * doSort clears it at the end.
         */
        private boolean marketChanged = false;
        double currentBestBid = Double.MAX_VALUE;
        double currentBestAsk = Double.MAX_VALUE;
        /**
         * One-shot throttle. After a full rebuild, allowAddAllRows stays false until this 1-second
         * timer fires and stops itself, so fast moves cause at most one rebuild per second.
         */
        private Timer volatilityLimiter = new Timer(1000, e -> {
            allowAddAllRows = true;
            ((Timer) e.getSource()).stop();
        });
        private boolean allowAddAllRows = true;

		private void checkIfMarketMovedAndAddRows()
		{
			// When the centering price is within 15 percent of the price row count from an edge,
			// adds rows on that side until it is numberOfLevels/2 from the edge again, or rebuilds
			// all rows if that needs more rows than the table has. Example: high 10.49, low 9.50,
			// 100 price rows and center 10.45 put it 4 rows from the top (4 percent), so 46 rows
			// are inserted on top.
			if((this.marketChanged || !DepthTablePanel.this.tableWasExpandedByUser) &&
					!DepthTablePanel.this.symbolData.isSyntheticSymbol())
			{
				boolean doRecenter = false;
				double minPercentToAllowMarketFromEdge = 15.0D;
				double priceForCentering = DepthTablePanel.this.table.getPriceForCentering();
				// Distances are in whole ticks, cut to int. Synthetic symbols skip all of this,
				// since their rows follow the entries.
				int rowsAwayFromTop = (int)((DepthTablePanel.this.model.highBasePrice - priceForCentering) / DepthTablePanel.this.tick);
				int rowsAwayFromBottom = (int)((priceForCentering - DepthTablePanel.this.model.lowBasePrice) / DepthTablePanel.this.tick);
				// The two arrow rows are not price rows, so they are left out of the count.
				int priceCount = DepthTablePanel.this.model.getObjectCount() -2;
				if(priceCount <= 0)
				{
					DepthTablePanel.this.debugDepthPrintln("table model priceCount " + priceCount + " <= 0");
				}
				else
				{
					int percentFromTop = rowsAwayFromTop * 100 / priceCount;
					int percentFromBottom = rowsAwayFromBottom * 100 / priceCount;
					if(percentFromTop <= minPercentToAllowMarketFromEdge ||
							percentFromBottom <= minPercentToAllowMarketFromEdge)
					{
						DepthTablePanel.this.debugDepthPrintln("table model priceCount=" + priceCount +
								", center price=" + priceForCentering + ", rowsAwayfromTop=" + rowsAwayFromTop +
								", rowsAwayfromBottom=" + rowsAwayFromBottom + ", percentFromTop=" +
								percentFromTop + ", percentFromBottom=" + percentFromBottom);
					}
					else
					{
						return;
					}

					int numberRowsToAddToRecenterMkt;
					if(percentFromTop < minPercentToAllowMarketFromEdge)
					{
						numberRowsToAddToRecenterMkt = DepthTablePanel.this.numberOfLevels / 2 - rowsAwayFromTop;
						if(numberRowsToAddToRecenterMkt > DepthTablePanel.this.model.getRowCount())
						{
							if(this.allowAddAllRows)
							{
								this.volatilityLimiter.start();
								this.allowAddAllRows = false;
								DepthTablePanel.this.table.addAllRowsToTable();
							}

							DepthTablePanel.this.debugDepthPrintln("Inserting rows at top: numberRowsToAddToRecenterMkt > model.getRowCount()");
						}
						else
						{
							DepthTablePanel.this.debugDepthPrintln("Inserting rows at top: " + numberRowsToAddToRecenterMkt);
							doRecenter = true;
							DepthTablePanel.this.model.insertRowsToTop(numberRowsToAddToRecenterMkt);
							// Unless the user expanded the table, the low range moves up by the
							// same number of ticks, so the range stays numberOfLevels wide. It
							// moves only if a row exists at the new low price, and empty rows
							// below it can then be dropped by clearOldOutOfRangeRows.
							if(!DepthTablePanel.this.tableWasExpandedByUser)
							{
								double newLowPrice = Util.strictRound(
										DepthTablePanel.this.model.lowBasePrice + numberRowsToAddToRecenterMkt *
												DepthTablePanel.this.tick, DepthTablePanel.this.universalNFMaxDigits);
								DepthTableRow parentLowRow = DepthTablePanel.this.getParentRowByPrice(newLowPrice);
								if(parentLowRow != null)
								{
									DepthTablePanel.this.model.setLowLevelRange(DepthTablePanel.this.table.roundAttributeToNearestTickIncrement(
											newLowPrice, DepthTablePanel.this.tick));
								}
							}

							if (DepthTablePanel.this.loadRowsforQA)
							{
								String symbolString = DepthTablePanel.this.symbolData.getDisplaySymbolString();
								if (symbolString.equalsIgnoreCase("AMZN") || symbolString.equalsIgnoreCase("SBUX"))
								{
									StringOut.println("*************Recentered table data by changing rows. Added " + numberRowsToAddToRecenterMkt + " rows to top of the table. New price range is "+DepthTablePanel.this.model.highBasePrice+"-"+DepthTablePanel.this.model.lowBasePrice);
									StringOut.println("************Make sure that the price for centering ("+DepthTablePanel.this.table.getPriceForCentering()+") is in the center of the new range.");
								}
							}
						}
					}

					if(percentFromBottom < minPercentToAllowMarketFromEdge)
					{
						numberRowsToAddToRecenterMkt = DepthTablePanel.this.numberOfLevels / 2 - rowsAwayFromBottom;
						numberRowsToAddToRecenterMkt = Math.abs(numberRowsToAddToRecenterMkt);
						if(numberRowsToAddToRecenterMkt > DepthTablePanel.this.model.getRowCount())
						{
							if(this.allowAddAllRows)
							{
								this.volatilityLimiter.start();
								this.allowAddAllRows = false;
								DepthTablePanel.this.table.addAllRowsToTable();
							}

							DepthTablePanel.this.debugDepthPrintln("Inserting rows at bottom: numberRowsToAddToRecenterMkt > model.getRowCount()");
						}
						else
						{
							DepthTablePanel.this.debugDepthPrintln("Inserting rows at bottom: " + numberRowsToAddToRecenterMkt);
							doRecenter = true;
							DepthTablePanel.this.model.insertRowsToBottom(numberRowsToAddToRecenterMkt);
							// Mirror of the top case: the high range moves down by the inserted
							// count, so rows above it fall out of range.
							if(!DepthTablePanel.this.tableWasExpandedByUser)
							{
								double newHighPrice = Util.strictRound(DepthTablePanel.this.model.highBasePrice -
												numberRowsToAddToRecenterMkt * DepthTablePanel.this.tick,
										DepthTablePanel.this.universalNFMaxDigits);
								DepthTableRow parentHighRow = DepthTablePanel.this.getParentRowByPrice(newHighPrice);
								if(parentHighRow != null)
								{
									DepthTablePanel.this.model.setHighLevelRange(DepthTablePanel.this.table.roundAttributeToNearestTickIncrement(
											newHighPrice, DepthTablePanel.this.tick));
								}
							}

							if (DepthTablePanel.this.loadRowsforQA)
							{
								String symbolString = DepthTablePanel.this.symbolData.getDisplaySymbolString();
								if (symbolString.equalsIgnoreCase("AMZN") || symbolString.equalsIgnoreCase("SBUX"))
								{
									StringOut.println("*************Recentered table data by changing rows. Added " + numberRowsToAddToRecenterMkt + " rows to bottom of the table. New price range is "+DepthTablePanel.this.model.highBasePrice+"-"+DepthTablePanel.this.model.lowBasePrice);
									StringOut.println("************Make sure that the price for centering ("+DepthTablePanel.this.table.getPriceForCentering()+") is in the center of the new range.");
								}
							}
						}
					}

					// The recenter is deferred, and the manual-scroll flag is restored afterwards,
					// so this update still recenters while a user's earlier manual scroll stays
					// recorded for later updates.
					if(doRecenter && !DepthTablePanel.this.depthTicketPrefs.isManualCentering())
					{
						SwingUtilities.invokeLater(() -> {
							boolean tempManualScrollOccurred = DepthTablePanel.this.isManualScrollOccurred();
							DepthTablePanel.this.recenterTableAtMkt();
							DepthTablePanel.this.setManualScrollOccurred(tempManualScrollOccurred);
						});
					}
				}
			}
		}

		private void createRowsForSyntheticData(MMViewEntry[] askViewEntries, MMViewEntry[] bidViewEntries)
		{
			// Builds a synthetic symbol's rows straight from the entries: up arrow, asks from last
			// to first, bids in order, down arrow. The first ask row added sets the high range and
			// the last bid row the low range. No tick rows are placed between entries.
			DepthTablePanel.this.model.clearObjectList();
			ArrayList<DepthTableRow> allModelRows = new ArrayList();

			DepthTableRow upArrowRow = new DepthTableRow(DepthTablePanel.this.symbolData, true, true);
			allModelRows.add(upArrowRow);

			for (int i = askViewEntries.length-1; i >=0; i--)
			{
				double rowPrice = askViewEntries[i].getPriceDouble();
				if (i == askViewEntries.length - 1)
				{
					DepthTablePanel.this.model.setHighLevelRange(rowPrice);
				}

				DepthTableRow row = new DepthTableRow(DepthTablePanel.this.symbolData, rowPrice);
				row.setViewEntry(askViewEntries[i], "asize", DepthTablePanel.this.orderFormatString, DepthTablePanel.this.orderFormatStringMLSChild);
				allModelRows.add(row);
			}

			for(int i = 0; i < bidViewEntries.length; ++i)
			{
				double rowPrice = bidViewEntries[i].getPriceDouble();
				if (i == bidViewEntries.length - 1)
				{
					DepthTablePanel.this.model.setLowLevelRange(rowPrice);
				}

				DepthTableRow row = new DepthTableRow(DepthTablePanel.this.symbolData, rowPrice);
				row.setViewEntry(bidViewEntries[i], "bsize", DepthTablePanel.this.orderFormatString, DepthTablePanel.this.orderFormatStringMLSChild);
				allModelRows.add(row);
			}

			DepthTableRow downArrowRow = new DepthTableRow(DepthTablePanel.this.symbolData, true);
			allModelRows.add(downArrowRow);
			DepthTablePanel.this.model.setObjectList(allModelRows);
			DepthTablePanel.this.model.updateAllRowIndexes();
		}

		private void matchEntriesWithRows(MMViewEntry[] entriesToIterateThrough, String property)
		{
			// Attaches each entry to the parent row at its price under the given property. Info
			// attributes that miss the ladder are snapped down to a tick, and entries holding an
			// order of order type 0 go on the current market row for their side. When no row
			// exists, one is created only in the cases below; otherwise the entry is dropped.
			// Child order rows are rebuilt at the end.
			for(MMViewEntry viewEntry : entriesToIterateThrough)
			{
				double viewEntryPrice = viewEntry.getPriceDouble();
				double viewEntrySize = viewEntry.getSize();
				int orderCount = viewEntry.getOrderCount();
				double roundedAttribute = -1.0D;
				boolean forceAddNewRow = false;

				DepthTableRow row = DepthTablePanel.this.getParentRowByPrice(viewEntryPrice);
				// A symbol attribute off the ladder is rounded down to a tick so it lands on the
				// nearest lower row.
				if(row == null && viewEntry.isSymbolFieldFlag() && "info".equals(property))
				{
					roundedAttribute = DepthTablePanel.this.table.roundAttributeToNearestTickIncrement(viewEntryPrice,
							DepthTablePanel.this.tick);
					row = DepthTablePanel.this.getParentRowByPrice(roundedAttribute);
				}
				else if (orderCount > 0 && !viewEntry.getOrderEntries().stream()
						.filter(order -> order.getMessage().getOrderType() == 0).collect(Collectors.toList()).isEmpty())
				{
					row = DepthTablePanel.this.model.getCurrentMarketRow(viewEntry.getOrderEntry());
				}

				if(row != null)
				{
					if("info".equals(property) && viewEntry.isSymbolFieldFlag())
					{
						this.setRowAttribute(row, viewEntry);
					}
					else
					{
						row.setViewEntry(viewEntry, property, DepthTablePanel.this.orderFormatString, DepthTablePanel.this.orderFormatStringMLSChild);
					}
				}
				else
				{
					ArrayList<DepthTableRow> rowsToAdd = new ArrayList();
					boolean marketRowAdded = false;
					if(viewEntry.isSymbolFieldFlag())
					{
						row = new DepthTableRow(DepthTablePanel.this.symbolData, roundedAttribute);
						rowsToAdd.add(row);
					}
					else if(DepthTablePanel.this.symbolData.isSyntheticSymbol() && viewEntrySize != 0.0D)
					{
						DepthTableRow syntheticEntryRow = new DepthTableRow(DepthTablePanel.this.symbolData, viewEntryPrice);
						syntheticEntryRow.setViewEntry(viewEntry, property, DepthTablePanel.this.orderFormatString, DepthTablePanel.this.orderFormatStringMLSChild);
						rowsToAdd.add(syntheticEntryRow);
						if(viewEntryPrice > DepthTablePanel.this.model.highBasePrice)
						{
							DepthTablePanel.this.model.setHighLevelRange(viewEntryPrice);
						}
						else if(viewEntryPrice < DepthTablePanel.this.model.lowBasePrice)
						{
							DepthTablePanel.this.model.setLowLevelRange(viewEntryPrice);
						}
					}
					else if (orderCount > 0 && !viewEntry.getOrderEntries().stream()
							.filter(order -> order.getMessage().getOrderType() == 0).collect(Collectors.toList()).isEmpty())
					{
						double mktPrice = DepthTablePanel.this.model.getCurrentMarketPrice(viewEntry.getOrderEntry().getIsSell() ? 2 : 1);
						row = new DepthTableRow(DepthTablePanel.this.symbolData, mktPrice);
						rowsToAdd.add(row);
						marketRowAdded = true;
					}
					else if(DepthTablePanel.this.hideWithoutBidsAsks &&
							!DepthTablePanel.this.model.isOutOfRangeOfBaseLevels(viewEntryPrice))
					{
						// With hideWithoutBidsAsks the ladder may lack rows for in-range prices,
						// so a row is added for the entry.
						forceAddNewRow = true;
					}
					else if((viewEntryPrice == currentBestBid || viewEntryPrice == currentBestAsk) &&
								DepthTablePanel.this.model.isOutOfRangeOfBaseLevels(viewEntryPrice))
					{
						forceAddNewRow = true;
					}

					// An entry with orders always gets a row at its own price, unless its orders
					// were already placed on a market row.
					if((orderCount > 0 && !marketRowAdded) || forceAddNewRow)
					{
						row = new DepthTableRow(DepthTablePanel.this.symbolData, viewEntryPrice);
						rowsToAdd.add(row);
					}

					if (!rowsToAdd.isEmpty())
					{
						rowsToAdd.forEach((rowToAdd) -> {
							// Only a row at the entry's own price gets the entry; a market row at
							// another price is added without it.
							if(rowToAdd.getPrice() == viewEntryPrice)
							{
								if("info".equals(property) && viewEntry.isSymbolFieldFlag())
								{
									this.setRowAttribute(rowToAdd, viewEntry);
								}
								else
								{
									rowToAdd.setViewEntry(viewEntry, property, DepthTablePanel.this.orderFormatString, DepthTablePanel.this.orderFormatStringMLSChild);
								}
							}

							DepthTablePanel.this.model.addObject(rowToAdd);
						});
					}

				}

				// Rebuilds the child rows of the matched or created row; a null row does nothing
				// there.
				DepthTablePanel.this.model.expandAndInsertOrdersForRow(row);
			}
		}

		private void addMLSChildOrderFlags(MMViewEntry viewEntry)
		{
			// Test aid enabled by a JVM system property, and only when the MLS child feature is
			// supported.
			if (Boolean.getBoolean("CreateMLSChildOrdersForDepth") && mlsChildFeatureSupported) {
				viewEntry.getOrderEntries().forEach(order -> {
					generateTestMLSChildOrder(order.getMessage());
				});
			}
		}

		public void generateTestMLSChildOrder(OEMessage message)
		{
			// Test aid: rewrites orders of one hard-coded symbol whose share count is 2560, 2561
			// or 2562 into MLS child orders, choosing the leg type by the count. The boolean in
			// field 1581 is true for the first two counts and false for the third.
			if ("PZZA".equalsIgnoreCase(message.getSymbol()))
			{
				int size = message.getNumShares();
				if (size >= 2560 && size <= 2562)
				{
					message.replaceField(new OEFieldString(1348, "#ParentSymbol"));
					message.replaceField(new OEFieldString(1578, "MLS Target"));
					if (size == 2560)
					{
						message.replaceField(new OEFieldString(1580, MLSLegType.MANUAL_HEDGE.legType));
						message.replaceField(new OEFieldBoolean(1581, true));
					}
					else if (size == 2561)
					{
						message.replaceField(new OEFieldString(1580, MLSLegType.IMMEDIATE_HEDGE.legType));
						message.replaceField(new OEFieldBoolean(1581, true));
					}
					else if (size == 2562)
					{
						message.replaceField(new OEFieldString(1580, MLSLegType.WORKING_CLIP.legType));
						message.replaceField(new OEFieldBoolean(1581, false));
					}
				}
			}
		}

		private void setRowAttribute(DepthTableRow row, MMViewEntry viewEntry)
		{
			// Moves a symbol attribute flag to the row at the entry's price. It records the price,
			// sets the flag on the new row, clears it on the previously tracked row (or that row's
			// parent when it was a child), refreshes both rows' info text and remembers the new
			// row. Entries with an unknown ID are ignored.
			SymbolAttributeType attribute = SymbolAttributeType.fromSymbolAttrID(viewEntry.getID());
			if(attribute == null)
			{
				return;
			}
			double viewEntryPrice = viewEntry.getPriceDouble();
			DepthTableRow previousRow = DepthTablePanel.this.symbolAttributeRows[attribute.mmColorIndex];
			// When the attribute stays on the same row, previousRow is dropped so the flag just
			// set is not cleared again.
			if(row == previousRow)
			{
				previousRow = null;
			}
			else if(previousRow != null && previousRow.isChildRow() && previousRow.getParentRow().isPresent())
			{
				previousRow = previousRow.getParentRow().get();
			}

			DepthFieldInfo info = DepthTablePanel.this.depthFieldInfoMap.computeIfAbsent(attribute, k -> new DepthFieldInfo(attribute));
			info.setPrice(viewEntryPrice);
			switch(attribute)
			{
				case LAST_PLUS:
					boolean lastPlusChanged = DepthTablePanel.this.lastPlus != viewEntryPrice;
					// In mode 0 the ladder centers on last plus, so a new last-plus price counts
					// as a market move.
					if(DepthTablePanel.this.centerDepthMode == 0  && lastPlusChanged)
					{
						this.marketChanged = true;
					}

					DepthTablePanel.this.lastPlus = viewEntryPrice;
					if(!DepthTablePanel.this.highlightedCellRowInitializedForSymbol)
					{
						DepthTablePanel.this.highlightedCellRowInitializedForSymbol = true;
						DepthTablePanel.this.setHighlightedCell(row);
					}

					row.setLastPlus(true);
					if(previousRow != null)
					{
						previousRow.setLastPlus(false);
					}
					break;
				case HIGH:
					DepthTablePanel.this.high = viewEntryPrice;
					row.setHigh(true);
					if(previousRow != null)
					{
						previousRow.setHigh(false);
					}
					break;
				case LOW:
					DepthTablePanel.this.low = viewEntryPrice;
					row.setLow(true);
					if(previousRow != null)
					{
						previousRow.setLow(false);
					}
					break;
				case LAST:
					DepthTablePanel.this.last = viewEntryPrice;
					row.setLast(true);
					if(previousRow != null)
					{
						previousRow.setLast(false);
					}
					break;
				case OPEN:
					DepthTablePanel.this.open = viewEntryPrice;
					row.setOpen(true);
					if(previousRow != null)
					{
						previousRow.setOpen(false);
					}
					break;
				case PCLOSE:
					DepthTablePanel.this.pclose = viewEntryPrice;
					row.setPClose(true);
					if(previousRow != null)
					{
						previousRow.setPClose(false);
					}
					break;
				case LIMIT_DOWN:
					DepthTablePanel.this.limitDown = viewEntryPrice;
					row.setLimitDown(true);
					if(previousRow != null)
					{
						previousRow.setLimitDown(false);
					}
					break;
				case LIMIT_UP:
					DepthTablePanel.this.limitUp = viewEntryPrice;
					row.setLimitUp(true);
					if(previousRow != null)
					{
						previousRow.setLimitUp(false);
					}
			}

			updateInfoText(previousRow);
			updateInfoText(row);
			DepthTablePanel.this.symbolAttributeRows[attribute.mmColorIndex] = row;
		}

        public ViewModelDepthChangedListener() {
        }

        public NDepthSubscriptionID getSubscriptionID() {
            return subscriptionID;
        }

        private void setSubscriptionID(NDepthSubscriptionID subscriptionID) {
            this.subscriptionID = subscriptionID;
        }

        @Override
        public void clearAllEntries(
                SymbologyInfo symbologyInfo) {
        }

        @Override
        public void entryChanged(SymbologyInfo symbologyInfo,
                                 MontageEntry entry) {
        }

        @Override
        public void entryPut(SymbologyInfo symbologyInfo,
                             MontageEntry entry) {

        }

        @Override
        public void entryRemoved(SymbologyInfo symbologyInfo,
                                 MontageEntry entry) {
        }

        @Override
        public void receivedError(SymbologyInfo symbologyInfo, int error) {

        }

        @Override
        public void refreshComplete(MMSubCollectionData inSubCollection) {

        }

        // a pending sort garanteed to run at least once after the last new added
        private final AtomicReference<MMSortInfo> pendingSort = new AtomicReference<MMSortInfo>();

        @Override
        public void collectionSorted(final MMSortInfo sortInfo) {
            // Merges snapshots: only the first one after the queue has drained schedules a task,
            // and later ones just replace the pending value. Example: three snapshots before the
            // task runs give one doSort with the third. The task also skips work after dispose.
            if (pendingSort.getAndSet(sortInfo) == null) {
                SwingUtilities.invokeLater(() -> {
                    final MMSortInfo latest = pendingSort.getAndSet(null);
                    if (latest != null && !isDisposed.get()) {
                        doSort(latest);
                    }
                });
            }
        }

        private void doSort(MMSortInfo sortInfo) {
            // Applies one snapshot on the Swing thread in a fixed order: save the preview, clear
            // sizes, drop other symbols' snapshots, find best entries, group, update best prices,
            // grow the ladder, drop stale rows, maybe rebuild for a new tick, match entries, drop
            // stale synthetic and child rows, sort, repaint dirty rows, update status and
            // recenter. Adjustment events count as this code's own scrolls meanwhile.
            blockScrollpaneAdjustmentListener = true;
            savePreviewRowInCaseNeedToScroll();

            clearAllMMEntries();

            // ignore sorts for a symbol other than the subscribed one
            TSymInfo currentTSymInfo = null;
            if (symbolData != null) {
                currentTSymInfo = symbolData.getTSymInfo();
            }
            // Snapshots for a different symbol, such as one arriving after a symbol change or the
            // empty one from clearBidAndAskEntries, stop here.
            if (!sortInfo.getTSymInfo().equals(currentTSymInfo)) {
                return;
            }

            MontageEntry[] bidSort = sortInfo
                    .getBidSort();
            MontageEntry[] askSort = sortInfo
                    .getAskSort();
            MontageEntry[] dataSort = sortInfo
                    .getDataSort();

            // Walks down the bid sort to the first MMEntry. firstBid starts at the top entry and
            // advances only while it is priced at Long.MAX_VALUE. Example: [A at MAX, B, MMEntry
            // C] gives bestBid C and firstBid B.
            MontageEntry bestBid = null;
            MontageEntry firstBid = null;
            if (bidSort != null && bidSort.length > 0) {
                bestBid = bidSort[0];
                firstBid = bidSort[0];
                int bidAt = 1;
                for (boolean bFound = (bestBid instanceof MMEntry); !bFound && bidAt < bidSort.length; bFound = (bestBid instanceof MMEntry), bidAt++) {
                    //guarantee that we make first a non maxvalue entry
                    if (firstBid.getPrice() == Long.MAX_VALUE) {
                        firstBid = bidSort[bidAt];
                    }
                    bestBid = bidSort[bidAt];
                }
            }
            MontageEntry bestAsk = null;
            if (askSort != null && askSort.length > 0) {
                bestAsk = askSort[0];
                int askAt = 1;
                for (boolean bFound = (bestAsk instanceof MMEntry); !bFound && askAt < askSort.length; bFound = (bestAsk instanceof MMEntry), askAt++) {
                    bestAsk = askSort[askAt];
                }
            }

            // Asks are grouped first, because bid grouping takes the number of ask entries.
            MMViewEntry[] askEntries = DepthTablePanel.this.entryGrouper
                    .calcAskEntries(askSort, dataSort,
                            bestBid, bestAsk, firstBid);
            askViewEntries = removeDuplicates(askEntries);
            MMViewEntry[] bidEntries = DepthTablePanel.this.entryGrouper
                    .calcBidEntries(bidSort, askSort,
                            dataSort, askViewEntries.length);
            bidViewEntries = removeDuplicates(bidEntries);
            // Market entries are computed from the grouped arrays before duplicates were removed.
            marketViewEntries = DepthTablePanel.this.entryGrouper
                    .calcMarketEntries(askEntries, bidEntries,
                            dataSort);

            // A synthetic symbol whose table still holds only the two arrow rows gets its rows
            // from these entries, and the rest of the snapshot is skipped.
            if (symbolData.isSyntheticSymbol() &&
                    model.getObjectCount() <= 2) {
                createRowsForSyntheticData(askViewEntries, bidViewEntries);
                return;
            }

            double newBestBid = DepthTablePanel.this.getBestBid();
            double newBestAsk = DepthTablePanel.this.getBestAsk();
            /**
             * if the best bid/ask changed, remember it and, in centering
             * mode 1, flag the market as changed so the table recenters.
             */

            if (currentBestBid != newBestBid ||
                    currentBestAsk != newBestAsk) {
                currentBestAsk = newBestAsk;
                currentBestBid = newBestBid;
                if (centerDepthMode == 1) {
                    marketChanged = true;
                }
            }

            // Runs after the best prices are updated, since mode 1 centers on their midpoint.
            checkIfMarketMovedAndAddRows();
            //We need to clear old rows that where out of range before
            // showing nee rows because if the tick size changes we might
            // wind up having two rows at same price when the tick size grows
            model.clearOldOutOfRangeRows();
            // The tick size can depend on the price, so once per symbol the rows are rebuilt when
            // a new tick size is found.
            if (!rowsRedoneForLastPlus) {
                // the tick size may depend on the price level
                boolean tickChangedForLastPlus = checkIfTickChangedForLastPlus(marketViewEntries);
                if (tickChangedForLastPlus) {
                    rowsRedoneForLastPlus = true;
                    table.addAllRowsToTable();
                }
            }
            matchEntriesWithRows(bidViewEntries, "bsize");
            matchEntriesWithRows(askViewEntries, "asize");

            // always get market entries at the end, these
            // will put information into the !Info row
            // that depends on the info that is processed previously
            // e.g. !Info row will depend on empty field flags
            // being addressed in the first two
            matchEntriesWithRows(marketViewEntries, "info");

            model.clearOldSyntheticRows();
            model.clearOldChildRows();

            /**
             * Here we have rows with all the right (ie not empty) entries,
             * so now run a sort
             */

            table.sortTable();
            model.fireDirtyRowsChanged();
            // refresh the status only when one of the tool areas is shown
            if (depthTicketPrefs.isShowToolsOrderSummary() ||
                    depthTicketPrefs.isShowToolsRecenterButton() ||
                    depthTicketPrefs.isShowToolsDisplayOptions()) {
                updateStatusNow();
            }

            // Recenters when the market moved, when a filter may have hidden or shown rows, or
            // right after a symbol change; only the symbol-change case overrides a recentering
            // block.
            boolean shouldCenterAtMarket = marketChanged ||
                    hideSpread || hideWithoutBidsAsks || symbolChangedNeedsCentering;

            if (shouldCenterAtMarket &&
                    (!isBlockRecenteringOnUpdate()
                            || symbolChangedNeedsCentering)) {
                table.recenterAtMkt();
            }

            marketChanged = false;

            blockScrollpaneAdjustmentListener = false;
        }

        private boolean checkIfTickChangedForLastPlus(MMViewEntry[] entriesToIterateThrough) {
            // Picks a lookup price (best ask, then best bid, then a valid last-plus market entry,
            // else the stored lastPlus). Only when it differs from the previous lookup price and
            // the symbol loaded without error is the tick size asked for at that price. A new
            // nonzero tick is applied and logged, and true makes doSort rebuild the rows.
            boolean tickChanged = false;
            double bestAsk = getBestAsk();
            double bestBid = getBestBid();
            double tickLookupPrice;
            String whichOne = "";
            // prefer bestAsk, then bestBid
            if (bestAsk != Double.MAX_VALUE && bestAsk != 0) {
                tickLookupPrice = bestAsk;
                whichOne = "bestAsk";
            } else if (bestBid != Double.MAX_VALUE && bestBid != 0) {
                tickLookupPrice = bestBid;
                whichOne = "bestBid";
            } else {
                // fall back to last plus, if it is valid, use it
                tickLookupPrice = lastPlus;
                whichOne = "lastPlus";
                for (MMViewEntry viewEntry : entriesToIterateThrough) {
                    if (viewEntry.isSymbolFieldFlag()) {
                        if (SymbolAttributeType.fromSymbolAttrID(viewEntry.getID())
                                == SymbolAttributeType.LAST_PLUS) {
                            double viewEntryPrice = viewEntry.getPriceDouble();
                            if (isValidPrice(viewEntryPrice)) {
                                tickLookupPrice = viewEntryPrice;
                            }
                        }
                    }
                }
            }
            // if something has actually changed, then calculate the new
            // tick size
            if (tickLookupPrice != previousTickLookupPrice) {
                previousTickLookupPrice = tickLookupPrice;
                if (symbolData != null && symbolData.isRequestComplete()
                        && symbolData.getErrorCode() == 0) {
                    // market price can be Double.MAX_VALUE here
                    if (isValidPrice(tickLookupPrice)) {
                        double newTick =
                                symbolData.getTickIncrement(tickLookupPrice);
                        // ignore 0 tick sizes
                        if (newTick != tick && newTick != 0) {
                            tickChanged = true;
                            StringOut.println("Depth Trader using: " + whichOne +
                                    " to determine tick increment of " + newTick);
                            setTick(newTick);
                        }
                    }
                }
            }
            return tickChanged;
        }

        /**
         * Remembers the previewed row, its rect and price, so the view
         * can scroll back to it after the rows are rebuilt.
         */
        private void savePreviewRowInCaseNeedToScroll() {
            // Does nothing on an empty table. The rect is taken at the row's current view position
            // before any rows change, which is what scrollRectToPoint later compares against.
            if (table.getRowCount() == 0) {
                return;
            }
            previewEvent = layer.getPreviewEvent();
            if (previewEvent != null) {
                DepthTableRow eventFrozenRow = previewEvent.getRowObject();
                DepthTableRow frozenRowInTable = null;
                if (eventFrozenRow != null) {
                    frozenRowInTable =
                            table.findPreviewRowNow(previewEvent);
                }
                if (frozenRowInTable != null) {
                    previewRectPrice = frozenRowInTable.getPrice();
                    previewRect = table.getCellRect(
                            table.convertRowIndexToView(frozenRowInTable
                                    .getRowIndex()), 0, true);
                    if (previewEvent.getAction() == DepthTableEvent.Action.DRAG_MOVE
                            || previewEvent.getAction() == DepthTableEvent.Action.DRAG_START) {
                        previewDragStartRow = layer.getDragStartRow();
                        previewDragStartOrder = getPreviewChildRowOrder(previewDragStartRow);
                    }
                    previewChildRowOrder = getPreviewChildRowOrder(frozenRowInTable);
                }
            }
        }

        /**
         * For a child row, returns the string in field 17 of its first sell order, else its first
         * buy order; this is the same order ID string createChildRowsForOrders compares. Parent
         * rows, null rows and rows without orders give an empty string.
         */
        private String getPreviewChildRowOrder(DepthTableRow row) {
            String order = "";
            if (row != null && row.isChildRow()) {
                ArrayList<OEMessage> childOrders = new ArrayList<OEMessage>();
                childOrders.addAll(row.getSellOrders());
                childOrders.addAll(row.getBuyOrders());
                if (!childOrders.isEmpty()) {
                    order = childOrders.get(0).getStringValue(17);
                }
            }
            return order;
        }

      /**
       * Rebuilds a row's info text as a comma-separated list of every attribute the row carries
       * that is enabled, in enum order. LAST_PLUS and LAST add the trade size in parentheses from
       * symbol attributes 3864 and 3867, and the stored price when it differs from the row price.
       * Each attribute's text is also stored for the renderer's blocks.
       */
      private void updateInfoText(DepthTableRow row) {
         if (row == null) {
            return;
         }

         StringBuilder infoText = new StringBuilder();
         double rowPrice = row.getPrice();

         for (SymbolAttributeType attribute : DepthTablePanel.this.attributes) {
            StringBuilder attrText = new StringBuilder();
            DepthFieldInfo info = DepthTablePanel.this.depthFieldInfoMap.computeIfAbsent(attribute, k -> new DepthFieldInfo(attribute));
            switch (attribute) {
               case LAST_PLUS:
                  if (row.isLastPlus() && DepthTablePanel.this.coloringManager.isFieldColoringEnabled(attribute.mmColorIndex)) {
                     attrText.append(SymbolAttributeType.LAST_PLUS.label);
                     LongAD lastPlusTradeSize = (LongAD)DepthTablePanel.this.symbolData.getAttribute(3864);
                     if (lastPlusTradeSize != null) {
                        attrText.append("(").append(lastPlusTradeSize.getLongValue()).append(")");
                     }

                     if (DepthTablePanel.this.lastPlus != rowPrice) {
                        attrText.append(DepthTablePanel.this.lastPlus);
                     }

                     String str = attrText.toString();
                     info.setDisplay(str);
                     if (infoText.length() > 0) {
                        infoText.append(", ");
                     }

                     infoText.append(str);
                  }
                  break;
               case HIGH:
                  this.appendAttributeText(info, attribute, row.isHigh(), infoText, DepthTablePanel.this.high, rowPrice);
                  break;
               case LOW:
                  this.appendAttributeText(info, attribute, row.isLow(), infoText, DepthTablePanel.this.low, rowPrice);
                  break;
               case LAST:
                  if (row.isLast() && DepthTablePanel.this.coloringManager.isFieldColoringEnabled(attribute.mmColorIndex)) {
                     attrText.append(SymbolAttributeType.LAST.label);
                     LongAD lastTradeSize = (LongAD)DepthTablePanel.this.symbolData.getAttribute(3867);
                     if (lastTradeSize != null) {
                        attrText.append("(").append(lastTradeSize.getLongValue()).append(")");
                     }

                     if (DepthTablePanel.this.last != rowPrice) {
                        attrText.append(DepthTablePanel.this.last);
                     }

                     String str = attrText.toString();
                     info.setDisplay(str);
                     if (infoText.length() > 0) {
                        infoText.append(", ");
                     }

                     infoText.append(str);
                  }
                  break;
               case OPEN:
                  this.appendAttributeText(info, attribute, row.isOpen(), infoText, DepthTablePanel.this.open, rowPrice);
                  break;
               case PCLOSE:
                  this.appendAttributeText(info, attribute, row.isPClose(), infoText, DepthTablePanel.this.pclose, rowPrice);
                  break;
               case LIMIT_DOWN:
                  this.appendAttributeText(info, attribute, row.isLimitDown(), infoText, DepthTablePanel.this.limitDown, rowPrice);
                  break;
               case LIMIT_UP:
                  this.appendAttributeText(info, attribute, row.isLimitUp(), infoText, DepthTablePanel.this.limitUp, rowPrice);
                  break;
               default:
                  break;
            }
         }

         row.updateIfChanged(infoText.toString(), "info");
      }

      /**
       * Example: a HIGH row at 10.00 with a high of 10.003 gives the HIGH label, a space and
       * 10.003; with a high of exactly 10.00 only the label is shown.
       */
      private void appendAttributeText(DepthFieldInfo info, SymbolAttributeType attribute, boolean rowHasAttribute, StringBuilder infoText, double attributePrice, double rowPrice) {
         if (rowHasAttribute && info.isEnabled()) {
            String attrText = attribute.label;
            if (attributePrice != rowPrice) {
               attrText = attribute.label + " " + attributePrice;
            }

            info.setDisplay(attrText);
            if (infoText.length() > 0) {
               infoText.append(", ");
            }

            infoText.append(attrText);
         }

      }

      private void clearAllMMEntries() {
         // Clears the bid and ask size entries on every row and on each child's parent, so sizes
         // gone from the latest snapshot do not linger. Info entries are left in place.
         List<DepthTableRow> rows = DepthTablePanel.this.model.getProtectedObjectList();
         rows.forEach((row) -> {
            if (row.isChildRow() && row.getParentRow().isPresent()) {
               DepthTableRow parentRow = row.getParentRow().get();
               parentRow.setViewEntry(null, "asize", DepthTablePanel.this.orderFormatString, DepthTablePanel.this.orderFormatStringMLSChild);
               parentRow.setViewEntry(null, "bsize", DepthTablePanel.this.orderFormatString, DepthTablePanel.this.orderFormatStringMLSChild);
            }

            row.setViewEntry(null, "asize", DepthTablePanel.this.orderFormatString, DepthTablePanel.this.orderFormatStringMLSChild);
            row.setViewEntry(null, "bsize", DepthTablePanel.this.orderFormatString, DepthTablePanel.this.orderFormatStringMLSChild);
         });
      }

      // Drops the HIGH/LOW entry when another entry already sits at the same price.
      private MMViewEntry[] removeDuplicates(MMViewEntry[] viewEntries) {
         // Only the last HIGH or LOW entry found is checked. It is dropped when any other entry
         // has exactly the same price; otherwise the original array is returned. Example: [HIGH
         // 10.05, X 10.05] becomes [X].
         List<MMViewEntry> veList = new ArrayList<>();
         int highLowIndex = -1;

         for(int count = 0; count < viewEntries.length; ++count) {
            if (viewEntries[count].getID() != null && (viewEntries[count].getID().equalsIgnoreCase("LOW") || viewEntries[count].getID().equalsIgnoreCase("HIGH"))) {
               highLowIndex = count;
            }

            veList.add(viewEntries[count]);
         }

         if (highLowIndex != -1) {
            boolean foundMatch = false;
            MMViewEntry highLowEntry = viewEntries[highLowIndex];

            for(int count = 0; count < viewEntries.length; ++count) {
               if (count != highLowIndex && highLowEntry.getPriceDouble() == viewEntries[count].getPriceDouble()) {
                  foundMatch = true;
                  break;
               }
            }

            if (foundMatch) {
               veList.remove(highLowIndex);
            }

            return veList.toArray(new MMViewEntry[veList.size()]);
         } else {
            return viewEntries;
         }
      }
    }

   /**
    * Column toggle in the header menu. Items that cannot hide start checked and disabled, and
    * setSelected keeps them checked whatever is passed.
    */
   private class FieldMenuItem extends JCheckBoxMenuItem {
		private final String header;
		private final String property;
		private final boolean canHide;

		public FieldMenuItem(String label, String header, String property, boolean canHide) {
			super(label, true);
			this.header = header;
			this.property = property;
			this.canHide = canHide;
			if (!canHide) {
				super.setSelected(true);
				super.setEnabled(false);
			}
		}

        @Override
		public void setSelected(boolean selected) {
			super.setSelected(selected || !canHide);
		}

		public String getHeader() {
			return header;
		}

		public String getProperty() {
			return property;
		}

		public boolean canHide() {
			return canHide;
		}
	}

  private class FieldMenuItemHandler implements ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      Object src = e.getSource();
      if (src instanceof FieldMenuItem)
      {
        table.fieldSelectionChanged((FieldMenuItem) src);
      }
    }
  }

	/**
	 * Row list for the ladder, plus a price-to-parent-row map and the low and high base prices
	 * that bound the regular range. Columns are kept as parallel header and property lists.
	 */
	class DepthTableModel extends ArrayListTableModel<DepthTableRow> {

		private ArrayList<String> myHeaders = new ArrayList<String>();
		private ArrayList<String> myPropertyList = new ArrayList<String>();

		/**
		 * Both 0 means no range is set yet, and isOutOfRangeOfBaseLevels then treats every price
		 * as in range.
		 */
		private double lowBasePrice = 0.0d;
		private double highBasePrice = 0.0d;
        /**
         * Keyed by exact double price, so a lookup finds a row only when the price was rounded the
         * same way as the row's price.
         */
        private HashMap<Double, DepthTableRow> rowByPrice = new HashMap<>();

		public DepthTableModel() {
			setDefaultEditable(false);
			myHeaders.add(" ");
			myHeaders.add("Buy Orders");
			myHeaders.add("BSize");
			myHeaders.add("Price");
			myHeaders.add("ASize");
			myHeaders.add("Sell Orders");
			myHeaders.add(" ");
			myHeaders.add("INFO");

			myPropertyList.add("cancelBuys");
			myPropertyList.add("buyOrders");
			myPropertyList.add("bsize");
			myPropertyList.add("price");
			myPropertyList.add("asize");
			myPropertyList.add("sellOrders");
			myPropertyList.add("cancelSells");
			myPropertyList.add("info");

			setColumns(myHeaders, myPropertyList);
		}

		@Override
		public void dispose() {
			rowByPrice = null;
		}

		@Override
		public void initColumnWidths(JTable table) {

			// Sizes columns from the width of ten "m" characters in the table font: orders and
			// info get the full width, sizes and totals half, price 70 percent, cancel columns the
			// icon width. Example: 100 pixels gives sizes 50 and price 70. With autoresize off,
			// the table can be wider than the viewport.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

			FontMetrics fm = table.getFontMetrics(table.getFont());

			int width10 = fm.stringWidth("mmmmmmmmmm");

			int orderWidth = width10;
			int sizeWidth = width10 * 5 / 10;
			int priceWidth = width10 * 7 / 10;
			int infoWidth = width10;

			int iconColumnWidth = RED_X_ICON.getIconWidth() + ScaleUtil.deriveSize(10);

			// order cancel cols
			NSwingUtils.setColumnStaticWidth(table, cancelBuysIndex, iconColumnWidth, false);
			NSwingUtils.setColumnPreferredWidthMinMaxScaled(table, buyOrdersIndex, orderWidth, orderWidth);
			// size cols
			NSwingUtils.setColumnPreferredWidthMinMaxScaled(table, bidSizeIndex, sizeWidth, sizeWidth);
			// price col
			NSwingUtils.setColumnPreferredWidthMinMaxScaled(table, priceIndex, priceWidth, priceWidth);
			// size col
			NSwingUtils.setColumnPreferredWidthMinMaxScaled(table, askSizeIndex, sizeWidth, sizeWidth);
			// order cancel cols
			NSwingUtils.setColumnPreferredWidthMinMaxScaled(table, sellOrdersIndex, orderWidth, orderWidth);
			NSwingUtils.setColumnStaticWidth(table, cancelSellsIndex, iconColumnWidth, false);
			// info col
			if (infoIndex >= 0) {
				NSwingUtils.setColumnPreferredWidthMinMaxScaled(table, infoIndex, infoWidth, infoWidth);
			}

			if (bidTotalsIndex >= 0) {
				NSwingUtils.setColumnPreferredWidthMinMaxScaled(table, bidTotalsIndex, sizeWidth, sizeWidth);
				NSwingUtils.setColumnPreferredWidthMinMaxScaled(table, askTotalsIndex, sizeWidth, sizeWidth);
			}
		}

		@Override
		public void setColumns(List<String> headerList, List<String> propertyList) {

			// Copies into its own lists unless the caller passed those same lists, because
			// clearing a list that is also the source would leave it empty.
			if (myHeaders != headerList) {
				myHeaders.clear();
				myHeaders.addAll(headerList);
			}
			if (myPropertyList != propertyList) {
				myPropertyList.clear();
				myPropertyList.addAll(propertyList);
			}
			super.setColumns(headerList, propertyList);
		}

		private void updateColumnIndexes() {

			// Uses the with-totals map when a BTotals header is present, and sets info to -1
			// without an INFO header. The other columns are assumed to stand in the fixed
			// supportedFields order.
			HashMap<String, Integer> indexes;
			if (myHeaders.contains("BTotals")) {
				indexes = indexesWithTotals;
			} else {
				indexes = indexesWithoutTotals;
			}

			cancelBuysIndex = indexes.get("cancelBuys").intValue();
			buyOrdersIndex = indexes.get("buyOrders").intValue();
			bidTotalsIndex = indexes.get("bTotals").intValue();
			bidSizeIndex = indexes.get("bsize").intValue();
			priceIndex = indexes.get("price").intValue();
			askSizeIndex = indexes.get("asize").intValue();
			askTotalsIndex = indexes.get("aTotals").intValue();
			sellOrdersIndex = indexes.get("sellOrders").intValue();
			cancelSellsIndex = indexes.get("cancelSells").intValue();
			if (myHeaders.contains("INFO")) {
				infoIndex = indexes.get("info").intValue();
			} else {
				infoIndex = -1;
			}
		}

		private void clearOldChildRows() {
			// Finds the parents of child rows that no longer hold orders and rebuilds each
			// parent's child rows, so emptied order rows disappear.
			List<DepthTableRow> allRows = getObjectListNoCopy();
			ArrayList<DepthTableRow> rowsToDelete = new ArrayList<DepthTableRow>();

			rowsToDelete.addAll(allRows.stream().filter(row -> row.isChildRow() && !row.hasOrders()).map(r -> r.getParentRow().get()).distinct().collect(Collectors.toList()));

			rowsToDelete.forEach(this::expandAndInsertOrdersForRow);
		}

		private void clearOldSyntheticRows() {

			// Only synthetic symbols have rows that exist purely for their entries.
			if (symbolData.isSyntheticSymbol()) {

				// Drop non-arrow rows that no longer hold any view entries.
				List<DepthTableRow> allRows = getObjectListNoCopy();

				ArrayList<DepthTableRow> rowsToDelete = new ArrayList<DepthTableRow>();
				allRows.forEach(row -> {
					if (row.isArrowRow() == false && row.getViewEntryCount() == 0) {
						rowsToDelete.add(row);
					}

				});

				deleteRows(rowsToDelete);

			}

		}

		private void clearOldOutOfRangeRows() {
			// Drops rows outside the base range that have no orders and no shown attribute and are
			// not at the best bid or ask; arrow rows always stay. Empty rows inside the range
			// stay, so the ladder has no gaps.
			if (symbolData.isSyntheticSymbol()) {
				return;
			}

			List<DepthTableRow> allRows = getObjectListNoCopy();
			ArrayList<DepthTableRow> rowsToDelete = new ArrayList<DepthTableRow>();

			DepthTableRow thisRow = null;
			for (int i = 0; i < allRows.size(); i++) {
				thisRow = allRows.get(i);
				if (!thisRow.isArrowRow() && !thisRow.hasOrders() && !isRowWithShownAttribute(thisRow)
						&& thisRow.getPrice() != depthChangedListener.currentBestBid && thisRow.getPrice() != depthChangedListener.currentBestAsk && isOutOfRangeOfBaseLevels(thisRow.getPrice())) {
					rowsToDelete.add(thisRow);
				}
			}

			deleteRows(rowsToDelete);
		}

		private void deleteRows(ArrayList<DepthTableRow> rowsToDelete) {
			if (rowsToDelete.isEmpty() == false) {
				rowsToDelete.forEach(row -> {
					if (row != null) {
						deleteObject(row);
					}
				});
			}
		}

		@Override
		public void deleteObject(DepthTableRow row) {
			// Also removes the row's price from rowByPrice, so that price has no lookup entry
			// until a row there is added again or the indexes are rebuilt.
			super.deleteObject(row);
			rowByPrice.remove(Double.valueOf(row.getPrice()));
		}

		@Override
		public void addObject(DepthTableRow row) {
			// A child row is stored under its parent, so price lookups return the parent row.
			super.addObject(row);
			DepthTableRow rowForStorage = row;
			if (row.isChildRow() && row.getParentRow().isPresent()) {
				rowForStorage = row.getParentRow().get();
			}

			rowByPrice.put(row.getPrice(), rowForStorage);
		}

		/**
		 * Gives callers the live backing list without a copy, so rows can be changed in place.
		 */
		List<DepthTableRow> getProtectedObjectList() {
			return getObjectListNoCopy();
		}

		private void setLowLevelRange(double price) {
			lowBasePrice = price;
		}

		private void setHighLevelRange(double price) {
			highBasePrice = price;
		}

		private boolean isOutOfRangeOfBaseLevels(double price) {
			// Example: with low 9.50 and high 10.49, prices 9.49 and 10.50 are out of range and
			// both bounds are in range.
			if (lowBasePrice == 0.0d && highBasePrice == 0.0d) {
				return false;
			}
			return lowBasePrice > price || highBasePrice < price;
		}

		private void addColumn(String column, String property, int index) {
			// Adding a property that is already a column does nothing.
			if (!myPropertyList.contains(property)) {
				myHeaders.add(index, column);
				myPropertyList.add(index, property);
				setColumns(myHeaders, myPropertyList);
				fireTableStructureChanged();
			}
		}

		private int findIndexToInsertColumn(String property) {
			// bTotals goes before bsize and aTotals before sellOrders, matching indexesWithTotals;
			// everything else is appended. Example: in the default layout bTotals is inserted at
			// 2.
			int index;
			switch (property) {
				case "bTotals":
					index = myPropertyList.indexOf("bsize");
					break;
				case "aTotals":
					index = myPropertyList.indexOf("sellOrders");
					break;
				case "info":
					index = myPropertyList.size();
					break;
				default:
					index = myPropertyList.size();
					break;
			}
			return index;
		}

		private void removeColumn(String column, String property) {
			if (myPropertyList.contains(property)) {
				int index = myPropertyList.indexOf(property);
				if (index != -1) {
					myHeaders.remove(index);
					myPropertyList.remove(index);
					setColumns(myHeaders, myPropertyList);
					fireTableStructureChanged();
				}
			}
		}

		private ArrayList<String> getPropertyList() {
			return myPropertyList;
		}

		void fireDirtyRowsChanged() {
			// Sends a row update only for rows whose dirty flag was set since the last call
			// (getAndClearDirty resets it). Then any stored preview event is replayed to the layer
			// so its overlay matches the new rows.
			for (DepthTableRow row : getObjectListNoCopy()) {
				if (row.getAndClearDirty()) {
					fireTableRowsUpdated(row.getRowIndex(), row.getRowIndex());
				}
			}

			if( layer != null && previewEvent != null ) {
				layer.handleDepthTableEvent(previewEvent);
			}
		}

		private String sweepAskSizesStartingAt(DepthTableRow row, double bestAsk) {

			if (bestAsk == Double.MAX_VALUE) {
				return null;
			}

			List<DepthTableRow> rowsList = this.getObjectListNoCopy();
			final double sweepFromPrice = row.getPrice();

			return String.valueOf(rowsList.stream().filter(r -> (r.getPrice() >= bestAsk && r.getPrice() <= sweepFromPrice)).filter(r -> r.getAskSize() != null && !r.getAskSize().isEmpty())
					.mapToInt(r -> Integer.valueOf(r.getAskSize())).sum());
		}

		private String sweepBidSizesStartingAt(DepthTableRow row, double bestBid) {

			if (bestBid == Double.MAX_VALUE) {
				return null;
			}

			List<DepthTableRow> rowsList = this.getObjectListNoCopy();
			final double sweepFromPrice = row.getPrice();

			return String.valueOf(rowsList.stream().filter(r -> (r.getPrice() <= bestBid && r.getPrice() >= sweepFromPrice)).filter(r -> r.getBidSize() != null && !r.getBidSize().isEmpty())
					.mapToInt(r -> Integer.valueOf(r.getBidSize())).sum());
		}

		private DepthTableRow getRowByPrice(double price) {
			return rowByPrice.get(price);
		}

		/**
		 * Scans every row at the price, parent and children alike, and returns the first that
		 * contains the order.
		 */
		private DepthTableRow getRowByPriceAndOrder(double price, OEMessage order) {
			List<DepthTableRow> list = getAllRowsAtPrice(price);
			if (list == null || list.isEmpty()) {
				return null;
			} else {

				for (DepthTableRow row : list) {
					if (row.containsOrder(order)) {
						return row;
					}
				}
				return null;
			}
		}

		/**
		 * Linear scan with exact price equality, returning every row at that price, children
		 * included.
		 */
		private List<DepthTableRow> getAllRowsAtPrice(double price) {
			List<DepthTableRow> rowsList = this.getObjectListNoCopy();

			return rowsList.stream().filter(row -> row.getPrice() == price).collect(Collectors.toList());
		}

		/**
		 * Sell entries map to side 2 and buy entries to side 1.
		 */
		private DepthTableRow getCurrentMarketRow(MontageEntry inEntry) {

			int orderSide;
			if (inEntry.getIsSell()) {
				orderSide = 2;
			} else {
				orderSide = 1;
			}
			return getCurrentMarketRow(orderSide);
		}

		DepthTableRow getCurrentMarketRow(int orderSide) {
			double mktPrice = getCurrentMarketPrice(orderSide);
			return getRowByPrice(mktPrice);
		}

		/**
		 * Falls back to the last-plus price when that side's best price is unknown. Any side other
		 * than 1, 2, 3 or 99 gives 0.0.
		 */
		double getCurrentMarketPrice(int orderSide) {

			double marketPrice = 0.0d;

			// Sell sides (2, 3) use the best bid, buy sides (1, 99) the best ask
			if (orderSide == 2 || orderSide == 3) {

				if (depthChangedListener.currentBestBid == Double.MAX_VALUE) {
					marketPrice = getLastPlus();
				} else {
					marketPrice = depthChangedListener.currentBestBid;
				}
			} else if (orderSide == 1 || orderSide == 99) {

				if (depthChangedListener.currentBestAsk == Double.MAX_VALUE) {
					marketPrice = getLastPlus();
				} else {
					marketPrice = depthChangedListener.currentBestAsk;
				}
			}
			return marketPrice;
		}

		/**
		 * Extends upward from the row at the high base price, filling the new rows from the ask
		 * entries. Nothing happens when that row is missing.
		 */
		private void insertRowsToTop(int numberRowsToAdd) {
			DepthTableRow firstRow = getRowByPrice(highBasePrice);
			if (firstRow == null) {
				// No row at the upper base price to extend from
				return;
			}
			double startDouble = firstRow.getPrice();
			insertRows(startDouble, askViewEntries, false, "asize", numberRowsToAdd);
		}

		/**
		 * Extends downward from the row at the low base price, filling the new rows from the bid
		 * entries.
		 */
		private void insertRowsToBottom(int numberRowsToAdd) {
			DepthTableRow lastRow = getRowByPrice(lowBasePrice);
			if (lastRow == null) {
				// No row at the lower base price to extend from
				return;
			}

			double startDouble = lastRow.getPrice();
			insertRows(startDouble, bidViewEntries, true, "bsize", numberRowsToAdd);
		}

		/**
		 * Collects the entries inside the new window and creates rows for it. In ladder mode the
		 * window is the numberRowsToAdd tick prices next to the start price. With
		 * hideWithoutBidsAsks, up to numberRowsToAdd entries beyond the start price are taken and
		 * rows are made only for them. The base range then widens to the added rows.
		 */
		private void insertRows(double startDouble, MMViewEntry[] viewEntries, boolean addToBottom, String property, int numberRowsToAdd) {
			double lowStartPrice = -1.0d;
			double highEndPrice = -1.0d;
			double roundedStart = Util.strictRound(startDouble, universalNFMaxDigits);

			ArrayList<DepthTableRow> rowsToAdd = new ArrayList<DepthTableRow>(5);
			ArrayList<MMViewEntry> entriesFoundToApply = new ArrayList<MMViewEntry>(5);

			if (hideWithoutBidsAsks) {
				// Just go through and trivially get the entries
				for (MMViewEntry entry : viewEntries) {
					double entryPrice = entry.getPriceDouble();
					if (addToBottom == true) {
						if (entryPrice < startDouble) {
							entriesFoundToApply.add(entry);
						}

					} else { // must be adding to top
						if (entryPrice > startDouble) {
							entriesFoundToApply.add(entry);
						}
					}

					if (entriesFoundToApply.size() == numberRowsToAdd) {
						break;
					}
				}

			} else { // Real price LADDER
				// numberRowsToAdd of 0 or less leaves both bounds at -1, so no entries and no rows
				// are collected.
				if (numberRowsToAdd > 0) {
					if (addToBottom == true) {
						// Adding below shifts the start down by one tick more than the row count,
						// so the window sits under the base price. Example: start 10.00, tick
						// 0.01, 3 rows gives 9.96, so the bounds are 9.97 and 9.99. Adding above
						// from 10.00 gives bounds 10.01 and 10.03. Both bounds are inclusive in
						// the entry filter below.
						roundedStart = roundedStart - Util.strictRound((numberRowsToAdd + 1.0) * tick, universalNFMaxDigits);
					}
					lowStartPrice = Util.strictRound(roundedStart + tick, universalNFMaxDigits);

					// numberRowsToAdd multiplied by the TICK needs to get truncated BACK TO THE RIGHT NUMBER OF DECIMAL PLACES
					highEndPrice = Util.strictRound(roundedStart + numberRowsToAdd * tick, universalNFMaxDigits);

					for (MMViewEntry entry : viewEntries) {
						double entryPrice = entry.getPriceDouble();
						if (entryPrice <= highEndPrice && entryPrice >= lowStartPrice) {
							entriesFoundToApply.add(entry);
						}
					}
				}
			}

			rowsToAdd.addAll(createRowsToAdd(entriesFoundToApply, lowStartPrice, highEndPrice, property));

			// In the default high-to-low order the first added row is the highest price and the
			// last the lowest, which the range update below reads.
			rowsToAdd.sort(sortLowToHigh ? sortRowsPriceLowToHigh : sortRowsPriceHighToLow);

			rowsToAdd.forEach(this::addObject);

			if (!rowsToAdd.isEmpty()) {
				double highestAddedPrice = rowsToAdd.get(0).getPrice();
				double lowestAddedPrice = rowsToAdd.get(rowsToAdd.size() - 1).getPrice();

				lowBasePrice = (lowestAddedPrice < lowBasePrice) ? lowestAddedPrice : lowBasePrice;
				highBasePrice = (highestAddedPrice > highBasePrice) ? highestAddedPrice : highBasePrice;

			}
			if (addToBottom == true) {
				// Scroll once the current event processing is done

				SwingUtilities.invokeLater(() -> {
					table.scrollToBottomRow(getVisibleLastIndex());
				});
			}
		}

        private ArrayList<DepthTableRow> createRowsToAdd(ArrayList<MMViewEntry> entriesFoundToAdd, double startLowPrice, double endHighPrice, String property) {
            // Ladder mode walks from the low to the high price one tick at a time, reusing an
            // existing row at each price (deleted here and re-added by the caller so it is
            // registered again) or creating one, then attaches the matching entry. Example: 10.01
            // to 10.03 with tick 0.01 gives three rows. Hide mode makes one row per entry.
            final ArrayList<DepthTableRow> rowsToAdd = new ArrayList<>();
            
            if (!hideWithoutBidsAsks) {
                double nextPriceToAdd = startLowPrice;
                while (nextPriceToAdd <= endHighPrice && isValidPrice(nextPriceToAdd)) {
                    DepthTableRow rowToAdd = getRowByPrice(nextPriceToAdd);
                    if (rowToAdd == null) {
                        rowToAdd = new DepthTableRow(symbolData, nextPriceToAdd);
                    } else {
                        deleteObject(rowToAdd);
                    }
                    for (MMViewEntry entry : entriesFoundToAdd) {
                        if (entry.getPriceDouble() == nextPriceToAdd) {
                            rowToAdd.setViewEntry(entry, property, orderFormatString, orderFormatStringMLSChild);
                            break;
                        }
                    }
                    double newNextPrice = Util.strictRound(nextPriceToAdd + tick, universalNFMaxDigits);
                    if (newNextPrice == nextPriceToAdd) {
                        // Assume rounding will cause an infinite loop if the price did not change
                        StringOut.println("Could not complete adding rows for current Tick: " + tick);
                        break;
                    }
                    nextPriceToAdd = newNextPrice;
                    rowsToAdd.add(rowToAdd);
                }
            } else {
                // For hiding rows without bids or asks, the table only includes rows where bids or asks are found
                DepthTableRow rowToAdd = null;
                for (MMViewEntry entry : entriesFoundToAdd) {
                    rowToAdd = new DepthTableRow(symbolData, entry.getPriceDouble());
                    rowToAdd.setViewEntry(entry, property, orderFormatString, orderFormatStringMLSChild);
                    rowsToAdd.add(rowToAdd);
                }
            }
            
            return rowsToAdd;
        }

        private void updateAllRowIndexes() {
            // Sorts the backing list in place, numbers the rows in that order and rebuilds
            // rowByPrice so each price maps to its parent row. The oldest child of a parent also
            // gives its index to the parent. Example: children C1 (oldest) and C2 at positions 5
            // and 6 give the parent index 5.
            rowByPrice.clear();
            List<DepthTableRow> rowsList = getObjectListNoCopy();
            rowsList.sort(sortLowToHigh ? sortRowsPriceLowToHigh : sortRowsPriceHighToLow);

            int newIndex = 0;
            DepthTableRow rowForIndex = null;
            for (DepthTableRow row : rowsList) {
                if (row.isChildRow() && row.isOldestChildOfParent() && row.getParentRow().isPresent()) {
                    row.getParentRow().get().setRowIndex(newIndex);
                    rowForIndex = row.getParentRow().get();
                } else if (!row.isChildRow()) {
                    rowForIndex = row;
                }

                if (rowForIndex != null) {
                    rowByPrice.put(row.getPrice(), rowForIndex);
                }
                row.setRowIndex(newIndex++);
            }
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        @Override
        protected Object getPropertyValue(DepthTableRow depthRow, String property) {
            if (depthRow != null) {
                switch (property) {
                case "asize":
                    return depthRow.getAskSize();
                case "bsize":
                    return depthRow.getBidSize();
                case "aTotals":
                    return depthRow.getAskTotals();
                case "bTotals":
                    return depthRow.getBidTotals();
                case "sellOrders":
                    return depthRow.getAskOrders(orderFormatString, orderFormatStringMLSChild);
                case "buyOrders":
                    return depthRow.getBidOrders(orderFormatString, orderFormatStringMLSChild);
                case "cancelSells": {
                    boolean canCancelSells = depthRow.getRowSellOrderCount() > 0 && depthRow.canCancelOneOrMoreOrders(2);
                    return canCancelSells ? Boolean.TRUE : Boolean.FALSE;
                }
                case "cancelBuys": {
                    boolean canCancelBuys = depthRow.getRowBuyOrderCount() > 0 && depthRow.canCancelOneOrMoreOrders(1);
                    return canCancelBuys ? Boolean.TRUE : Boolean.FALSE;
                }
                case "info":
                    return depthRow.getInfo();
                case "price":
                    return depthRow.getPriceString();
                default:
                    return "";
                }
            }
            return "";
        }

        @Override
        protected void setPropertyValue(DepthTableRow depthRow, String property, Object value) {

        }

        private void expandAndInsertOrdersForRow(DepthTableRow parentRow) {

            if (!collapseOrders && (parentRow != null && !parentRow.isChildRow())) {
                // Case where we need to expand the rows to show the child rows of each order
                createChildRowsForOrders(parentRow, false);

            } else if (collapseOrders && (parentRow != null)) {

                if (mlsChildFeatureSupported && parentRow.hasMLSOrders()) {
                    // Case where we need to collapse orders, but separate changeable / unchangeable MLS child orders into separate rows
                    createChildRowsForOrders(parentRow, true);
                } else if (!parentRow.getChildOrderRows().isEmpty()) {
                    // Case where we need to collapse all orders into one order row (simple case)
                    clearPriceRows(parentRow);
                    addObject(parentRow);
                }
            }
        }

        private void createChildRowsForOrders(DepthTableRow parentRow, boolean collapsedWithMLSOrders) {
            DepthTableRow outrightOrders = null; // Keep track of a collapsed row for regular order types
            DepthTableRow changeableMLSChildOrders = null; // Keep track of a collapsed row featuring MLS Child orders that are changeable from Gateway
            DepthTableRow unchangeableMLSChildOrders = null; // Keep track of a collapsed row featuring MLS Child orders that are not changeable from Gateway

            ArrayList<OEMessage> allOrders = new ArrayList<>();
            allOrders.addAll(parentRow.getBuyOrders());
            allOrders.addAll(parentRow.getSellOrders());

            boolean needToReAddRow = false;

            // The need to clear price rows is based on the same criteria regardless of whether orders are collapsed or not
            if (!parentRow.getChildOrders().isEmpty()) {
                clearPriceRows(parentRow);
                needToReAddRow = true;
            }
            if (allOrders.isEmpty()) {
                parentRow.setChildOrders(allOrders);
                if (needToReAddRow) {
                    addObject(parentRow);
                }
                return;
            }

            // index is the child rank. It goes up once per row in expanded mode and once per new
            // group row in collapsed mode, so ranks run 0, 1, 2 without gaps.
            int index = 0;

            // Sort through orders in the table such that the orders always come in the same order, and the oldest order is always in the first place
            // This is needed to make sure the collapsed order columns are consistent, rather than switching between different time in force, or
            // switching between changeable MLS child order and unchangeable MLS Child order
            List<OEMessage> sortedAllOrders = allOrders.stream().sorted(sortOrdersOldestToNewest).collect(Collectors.toList());
            parentRow.setChildOrders(sortedAllOrders);
            OEMessage oldestOrder = sortedAllOrders.get(0);
            boolean isOldestOrder = false;

            boolean wasNewRowCreated = false;

            for (OEMessage order : sortedAllOrders) {
                // Determine whether the currently iterated order is the oldest order in the parent row. This is important because the oldest order sets the formatting for the collapsed order columns.

                String orderID = order.getString(17);
                // Orders are matched by the ID string in field 17, not by object identity.
                if (oldestOrder != null && (orderID != null && orderID.equalsIgnoreCase(oldestOrder.getString(17)))) {
                    isOldestOrder = true;
                } else {
                    isOldestOrder = false;
                }

                if (collapsedWithMLSOrders) {
                    // The case where we need to separate the changeable (and unchangeable) MLS child orders into their respective rows using the collapsing mechanism

                    if (OEMessageUtil.isMLSChildOrder(order)) {
                        if (order.canDoChangeOrder()) { // Sort order rows separately by changeable(MLS) or unchangeable(everything else) modes
                            wasNewRowCreated = changeableMLSChildOrders == null;
                            changeableMLSChildOrders = addCollapsedChildOrderToRow(changeableMLSChildOrders, parentRow, order, isOldestOrder, index);
                            changeableMLSChildOrders.setIsChangeableMLSOrdersOnly();
                        } else {
                            wasNewRowCreated = unchangeableMLSChildOrders == null;
                            unchangeableMLSChildOrders = addCollapsedChildOrderToRow(unchangeableMLSChildOrders, parentRow, order, isOldestOrder, index);
                            unchangeableMLSChildOrders.setIsUnchangeableMLSOrdersOnly();
                        }
                    } else {
                        wasNewRowCreated = outrightOrders == null;
                        outrightOrders = addCollapsedChildOrderToRow(outrightOrders, parentRow, order, isOldestOrder, index);
                    }
                    if (wasNewRowCreated) {
                        index++;
                    }
                } else {
                    // The case where we want every order to stand alone on a separate row (Expanded)
                    DepthTableRow singleChildOrderRow = addCollapsedChildOrderToRow(null, parentRow, order, isOldestOrder, index++);
                    if (OEMessageUtil.isMLSChildOrder(order)) { // The case where an order in Expanded mode may need to be colored differently (In the case of MLS Child orders)
                        if (order.canDoChangeOrder()) {
                            singleChildOrderRow.setIsChangeableMLSOrdersOnly();
                        } else {
                            singleChildOrderRow.setIsUnchangeableMLSOrdersOnly();
                        }
                    }
                }
            }
        }

        private DepthTableRow addCollapsedChildOrderToRow(DepthTableRow collapsedChildRow, DepthTableRow parentRow, OEMessage order, boolean isOldestOrder, int childRowRank) {
            // A new child row gets the parent's symbol and price, its first order and its rank,
            // and is added to the model at once; later orders of the same group are appended to
            // it.
            if (collapsedChildRow == null) { // The case where we have not yet created a Row for the order found
                collapsedChildRow = new DepthTableRow(parentRow.getSymbolData(), parentRow.getPrice());
                collapsedChildRow.setChildOrder(order, parentRow, childRowRank);
                addObject(collapsedChildRow);
            } else { // The case where another order of a group type is added to the row
                collapsedChildRow.addMultipleOrdersToChildRow(order);
            }

            // The oldest order sets the format (color + functionality) of the collapsed rows
            if (isOldestOrder) {
                collapsedChildRow.matchAllParentMMEntries(orderFormatString, orderFormatStringMLSChild);
            }

            return collapsedChildRow;
        }

        /**
         * Share counts (getNumShares) over all buy orders in all rows, not order counts;
         * getMyTotalSellOrders does the same for sells.
         */
        private int getMyTotalBuyOrders() {
            List<DepthTableRow> rowsList = getObjectListNoCopy();
            return rowsList.stream().filter(r -> !r.getBuyOrders().isEmpty()).mapToInt(r -> r.getBuyOrders().stream().mapToInt(OEMessage::getNumShares).sum()).sum();
        }

        private int getMyTotalSellOrders() {
            List<DepthTableRow> rowsList = getObjectListNoCopy();
            return rowsList.stream().filter(r -> !r.getSellOrders().isEmpty()).mapToInt(r -> r.getSellOrders().stream().mapToInt(OEMessage::getNumShares).sum()).sum();
        }

        private void clearPriceRows(DepthTableRow depthRow) {
            // Deletes every row at the price, parent and children alike, and for a parent also
            // clears its child-row records; callers re-add whatever should stay.
            if (depthRow != null) {
                List<DepthTableRow> priceRows = getAllRowsAtPrice(depthRow.getPrice());
                priceRows.forEach(row -> deleteObject(row));
                if (!depthRow.isChildRow()) depthRow.clearChildRowsOfParent();
            }
        }

        /**
         * View index of the last model row; insertRows scrolls there after adding at the bottom.
         */
        private int getVisibleLastIndex() {
            return table.convertRowIndexToView(getObjectCount() - 1);
        }

        public boolean hasBuyOrders() {
            boolean hasBuys = false;
            List<DepthTableRow> rowsList = getObjectListNoCopy();
            for (DepthTableRow depthRow : rowsList) {
                if (depthRow.getRowBuyOrderCount() > 0) {
                    hasBuys = true;
                    break;
                }
            }
            return hasBuys;
        }

        public boolean hasSellOrders() {
            boolean hasSells = false;
            List<DepthTableRow> rowsList = getObjectListNoCopy();
            for (DepthTableRow depthRow : rowsList) {
                if (depthRow.getRowSellOrderCount() > 0) {
                    hasSells = true;
                    break;
                }

            }
            return hasSells;
        }


        /**
         * Each row adds its buy orders to the shared list passed in; the scan is skipped when no
         * row holds a buy order.
         */
        public List<OEMessage> getBuyOrders() {
            ArrayList<OEMessage> list = new ArrayList<OEMessage>();
            if (hasBuyOrders()) {
                List<DepthTableRow> rowsList = getObjectListNoCopy();
                for (DepthTableRow depthRow : rowsList) {
                    depthRow.getBuyOrders(list);
                }
            }
            return list;
        }

        public List<OEMessage> getSellOrders() {
            ArrayList<OEMessage> list = new ArrayList<OEMessage>();
            if (hasSellOrders()) {
                List<DepthTableRow> rowsList = getObjectListNoCopy();
                for (DepthTableRow depthRow : rowsList) {
                    depthRow.getSellOrders(list);
                }
            }
            return list;
        }

        public List<OEMessage> getAllOrders() {
            ArrayList<OEMessage> list = new ArrayList<OEMessage>();
            List<DepthTableRow> rowsList = getObjectListNoCopy();
            for (DepthTableRow depthRow : rowsList) {
                depthRow.getBuyOrders(list);
                depthRow.getSellOrders(list);
            }
            return list;
        }
    }
    
    

    /**
     * Takes the first ask entry that is neither order-only nor a symbol field without size,
     * provided its size is nonzero. Otherwise it falls back to symbol attribute 34, where a zero
     * shown as blank counts as no price. Double.MAX_VALUE means no ask. Example: [order-only
     * 10.02, 10.03 size 500] gives 10.03.
     */
    double getBestAsk() {
        double ask = Double.MAX_VALUE;
        // prefer the first valid ask from the mm entries
        if ((askViewEntries.length > 0) && (askViewEntries[0] != null)) {
            // skip entries that only include orders or symbol field entries without size
            int i = 0;
            for (; i < askViewEntries.length; i++) {
                if (askViewEntries[i].isOnlyIncludesOrder() || (askViewEntries[i].isSymbolFieldFlag() && (askViewEntries[i].getSize() <= 0))) continue;
                else break;
            }
            if (i < askViewEntries.length && (askViewEntries[i].getSize() != 0)) {
                ask = askViewEntries[i].getPriceDouble();
                return ask;
            }
        }
        // otherwise attempt getting a price from the regular symbol
        if (symbolData != null) {
            // last ditch attempt - will give a price just formatted differently - maybe .00 vs 0 if it comes straight from symbol
            PriceAD askPrice = (PriceAD)symbolData.getAttribute(34);
            if (askPrice != null) {
                ask = askPrice.getDoubleValue();
                if (ask == 0 && askPrice.isShowZeroAsBlank()) ask = Double.MAX_VALUE;
            }
        }
        return ask;
    }
    
    /**
     * Mirror of getBestAsk for bids, falling back to symbol attribute 35.
     */
    double getBestBid() {
        double bid = Double.MAX_VALUE;
        // prefer the first valid bid from the mm entries
        if ((bidViewEntries.length > 0) && (bidViewEntries[0] != null)) {

            // skip entries that only include orders or symbol field entries without size
            int i = 0;
            for (; i < bidViewEntries.length; i++) {
                if (bidViewEntries[i].isOnlyIncludesOrder() || (bidViewEntries[i].isSymbolFieldFlag() && (bidViewEntries[i].getSize() <= 0))) continue;
                else break;
            }
            if (i < bidViewEntries.length && (bidViewEntries[i].getSize() != 0)) {
                bid = bidViewEntries[i].getPriceDouble();
                return bid;
            }
        }
        // otherwise attempt getting a price from the regular symbol
        if (symbolData != null) {
            // last ditch attempt - will give a price just formatted differently - maybe .00 vs 0 if it comes straight from symbol
            PriceAD bidPrice = (PriceAD)symbolData.getAttribute(35);
            if (bidPrice != null) {
                bid = bidPrice.getDoubleValue();
                if (bid == 0 && bidPrice.isShowZeroAsBlank()) bid = Double.MAX_VALUE;
            }
        }
        return bid;
    }

    /**
     * True if the row carries any attribute whose field coloring is enabled. The row filter and
     * clearOldOutOfRangeRows both keep such rows.
     */
    public boolean isRowWithShownAttribute(DepthTableRow row) {
        return (row.isLast() && coloringManager.isFieldColoringEnabled(SymbolAttributeType.LAST.mmColorIndex)) 
            || (row.isLastPlus() && coloringManager.isFieldColoringEnabled(SymbolAttributeType.LAST_PLUS.mmColorIndex))
            || (row.isLow() && coloringManager.isFieldColoringEnabled(SymbolAttributeType.LOW.mmColorIndex))
            || (row.isHigh() && coloringManager.isFieldColoringEnabled(SymbolAttributeType.HIGH.mmColorIndex))
            || (row.isOpen() && coloringManager.isFieldColoringEnabled(SymbolAttributeType.OPEN.mmColorIndex))
            || (row.isPClose() && coloringManager.isFieldColoringEnabled(SymbolAttributeType.PCLOSE.mmColorIndex))
            || (row.isLimitUp() && coloringManager.isFieldColoringEnabled(SymbolAttributeType.LIMIT_UP.mmColorIndex))
            || (row.isLimitDown() && coloringManager.isFieldColoringEnabled(SymbolAttributeType.LIMIT_DOWN.mmColorIndex))
            ;
    }


    /**
     * Copies enabled state and colors from the coloring manager into each DepthFieldInfo that
     * already exists; infos not yet created are made on demand later by computeIfAbsent.
     */
    public void updateFieldInfoPrefs() {
        for (SymbolAttributeType attrType : attributes) {
            DepthFieldInfo info = depthFieldInfoMap.get(attrType);
            if (info != null) {
                boolean isEnabled = coloringManager.isFieldColoringEnabled(attrType.mmColorIndex);
                Color bg = coloringManager.getFieldBgColor(attrType);
                Color fg = coloringManager.getFieldFgColor(attrType);
                info.setFieldPrefs(isEnabled, bg, fg);
            }
        }
    }

    /**
     * Applies a new preferences object. Colors and field infos come first, then attribute flags
     * are cleared and the subscription is rebuilt with the new options. Rows are rebuilt only when
     * needed. Then the checkboxes, centering mode, fonts, sort and tool panel are refreshed, and a
     * dirty-row repaint and delayed recenter are queued.
     */
    public void depthTicketPrefsChanged(final DepthTradingPrefs prefs) {
        if (prefs == null) return;
        
        this.depthTicketPrefs = prefs;
        depthTableMouseListener.setDepthTicketPrefs(prefs);
        coloringManager.prefsChanged(prefs);
        updateFieldInfoPrefs();
        scrollPane.getViewport().setBackground(coloringManager.getLastTierColor());
        table.clearAttributesFromRowsAndReset();
        updateViewOptionsSettings();
        changeSubscription(viewOptions.getSpinnerOptions());
        tableWasExpandedByUser = false;
        
        orderFormatString = this.depthTicketPrefs.getOrderPrefs().getOrderTextFormatString();
        orderFormatStringMLSChild = this.depthTicketPrefs.getOrderPrefs().getOrderTextFormatStringMLSChild();
        collapseOrders = this.depthTicketPrefs.getOrderPrefs().isCollapseOrders();

        // Hold the old values of the hideWithoutBidsAsks and price levels settings from the last prefs changed event to compare
        // with the newly loaded prefs, such that the rows are only reloaded when one of these settings changes
        boolean oldHideWithoutBidsAsks = hideWithoutBidsAsks;
        int oldNumberLevels = numberOfLevels;

        hideSpread = this.depthTicketPrefs.isHidePricesBetweenSpread();
        hideWithoutBidsAsks = this.depthTicketPrefs.isHidePricesWithoutBidAsk();
        numberOfLevels = this.depthTicketPrefs.getDefaultPriceLevels();

        

        // Example: turning hiding off after it was on, or changing 100 levels to 50, rebuilds the
        // rows and matches entries again. Turning hiding on needs no rebuild, because the row
        // filter hides the rows.
        if ((!hideWithoutBidsAsks && oldHideWithoutBidsAsks != hideWithoutBidsAsks) || oldNumberLevels != numberOfLevels) {
            // This case covers the scenario where the user wanted to empty the table to show only rows with bids/asks
            // And the row where the order then needed to be added no longer exists when the user decides to load the table back to show all rows
            // The rows also need to be reloaded when the default price levels number has changed.
            table.addAllRowsToTable();
            depthChangedListener.matchEntriesWithRows(bidViewEntries, "bsize");
            depthChangedListener.matchEntriesWithRows(askViewEntries, "asize");
            depthChangedListener.matchEntriesWithRows(marketViewEntries, "info");
        }
        showSpreadCheckBox.setSelected(!hideSpread);
        collapseOrdersCheckBox.setSelected(collapseOrders);
        centerDepthMode = this.depthTicketPrefs.getCenterDepthMode();
        table.prefsChanged();
        table.sortTable();
        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        layer.globalPrefsChanged(defaults);
        depthTableMouseListener.globalPrefsChanged(defaults);
        depthTableEventHandler.globalPrefsChanged(defaults);
        recenterPanel.globalPrefsChanged(defaults);
        rebuildSummaryView(this.depthTicketPrefs);
        // Queued so the dirty-row repaint and the delayed recenter run after the rebuilt table has
        // been laid out.
        SwingUtilities.invokeLater(() -> {
            model.fireDirtyRowsChanged();
            recenterTableAtMktDelayed();
        });
    }

    /**
     * Called when an arrow row is used. It marks the table as user-expanded, adds five rows at the
     * top for row 0 or at the bottom otherwise, and re-sorts.
     */
    void handleExpandTable(int row) {
        tableWasExpandedByUser = true;
        table.insertRowsAt(row);
        table.sortTable();
    }

    String sweepAskSizesStartingAt(DepthTableRow row, double bestAsk) {
        return table.sweepAskSizesStartingAt(row, bestAsk);
    }

    String sweepBidSizesStartingAt(DepthTableRow row, double bestBid) {
       return table.sweepBidSizesStartingAt(row, bestBid);
    }

    /**
     * Helper class to calculate the appropriate foreground and background colors for each
     * type of position in the table.
     */
    private class ColoringManager
    {
        /**
         * prefs stays null until the first prefsChanged, and the color getters that read it need
         * it set. mmThemeColors starts from the look-and-feel theme and is then replaced by the
         * preferences' theme.
         */
        private DepthTradingPrefs prefs = null;

        private MMThemeColor mmThemeColors = LAFSettings.getMMThemeColors();
        private Color gridColor = null;

        public void prefsChanged(DepthTradingPrefs prefs) {
            if (prefs == null) return;
            this.prefs = prefs;
            this.mmThemeColors = prefs.getColorPrefs().getMMThemeColor();
            gridColor = null;
        }

        public void dispose() {
            prefs = null;
            mmThemeColors = null;
            gridColor = null;
        }

        private boolean isFieldColoringEnabled(int mmColorIndex) {
            return mmThemeColors.getFieldEnabled(mmColorIndex);
        }

        /**
         * Custom colors apply when overriding is on, either for all orders or for mine when these
         * include mine. Within that, MLS child groups use their changeable or unchangeable color,
         * NORMAL picks buy for side 1 and buy-cover otherwise, and NONE gets nothing. Then the
         * blotter's executed colors by side, with unchangeable MLS children blended 70/30 toward
         * gray; white as the last resort.
         */
        public Color getBuyOrderBgColor(int side, OrderGroupType group, boolean containsMyOrders)
        {
            Color bg = null;
            DepthTradingColorPrefs colorPrefs = prefs.getColorPrefs();

            // are we totally overriding colors?
            if (colorPrefs.isOverrideOrderColors() &&
                    (colorPrefs.isOrderColorBehaviorCustomAll() || colorPrefs.isOrderColorBehaviorCustomMyOrders() && containsMyOrders))
            {
                if (group != null && group != OrderGroupType.NORMAL)
                {
                    if (OrderGroupType.MLS_CHILD_EDITABLE == group)
                    {
                        bg = colorPrefs.getMlsChildBuyBgColor(true);
                    }
                    else if (OrderGroupType.MLS_CHILD_NOT_EDITABLE == group)
                    {
                        bg = colorPrefs.getMlsChildBuyBgColor(false);
                    }
                }
                else
                {
                    bg = (side == 1) ? colorPrefs.getBuyOrderBgColor() : colorPrefs.getBuyCoverOrderBgColor();
                }
            }

            // for the rest, get the blotter's colors
            if (bg == null)
            {
                if (side == 99)
                {
                    bg = LAFSettings.getOrderColors().getTradeRowBgColor(LAFOrderColors.SideEnum.BUYCOVER,
                            LAFOrderColors.OrderStatusEnum.EXECUTED);
                }
                else
                {
                    bg = LAFSettings.getOrderColors().getTradeRowBgColor(LAFOrderColors.SideEnum.BUY,
                            LAFOrderColors.OrderStatusEnum.EXECUTED);
                }

                if (OrderGroupType.MLS_CHILD_NOT_EDITABLE == group)
                {
                    bg = LAFTheme.blendColor(bg, Color.GRAY, .7, .3);
                }
            }

            // couldn't find anything? just make it white
            if (bg == null)
            {
                bg = Color.white;
            }

            return bg;
        }

        /**
         * Mirror of getBuyOrderBgColor for sells. Custom colors pick sell for side 2 and short
         * otherwise, and the blotter uses the SELLSHORT colors for sides 3 and 6.
         */
        public Color getSellOrderBgColor(int side, OrderGroupType group, boolean containsMyOrders)
        {
            Color bg = null;
            DepthTradingColorPrefs colorPrefs = prefs.getColorPrefs();

            // are we totally overriding colors?
            if (colorPrefs.isOverrideOrderColors() &&
                    (colorPrefs.isOrderColorBehaviorCustomAll() || colorPrefs.isOrderColorBehaviorCustomMyOrders() && containsMyOrders))
            {
                if (group != null && group != OrderGroupType.NORMAL)
                {
                    if (OrderGroupType.MLS_CHILD_EDITABLE == group)
                    {
                        bg = colorPrefs.getSellBgColorMLSChild(true);
                    }
                    else if (OrderGroupType.MLS_CHILD_NOT_EDITABLE == group)
                    {
                        bg = colorPrefs.getSellBgColorMLSChild(false);
                    }
                }
                else
                {
                    bg = (side == 2) ? colorPrefs.getSellOrderBgColor() : colorPrefs.getSellShortOrderBgColor();
                }
            }

            if (bg == null)
            {
                if (side == 3 || side == 6)
                {
                    bg = LAFSettings.getOrderColors().getTradeRowBgColor(LAFOrderColors.SideEnum.SELLSHORT,
                            LAFOrderColors.OrderStatusEnum.EXECUTED);
                }
                else
                {
                    bg = LAFSettings.getOrderColors()
                            .getTradeRowBgColor(LAFOrderColors.SideEnum.SELL, LAFOrderColors.OrderStatusEnum.EXECUTED);
                }

                if (OrderGroupType.MLS_CHILD_NOT_EDITABLE == group)
                {
                    bg = LAFTheme.blendColor(bg, Color.GRAY, .7, .3);
                }
            }

            // couldn't find anything? just make it white
            if (bg == null)
            {
                bg = Color.WHITE;
            }

            return bg;
        }

        /**
         * Same resolution as getBuyOrderBgColor for the text color. The gray blend is 80/20 and
         * the last resort is black.
         */
        public Color getBuyOrderFgColor(int side, OrderGroupType group, boolean containsMyOrders)
        {
            Color fg = null;
            DepthTradingColorPrefs colorPrefs = prefs.getColorPrefs();

            // are we totally overriding colors?
            if (colorPrefs.isOverrideOrderColors() &&
                    (colorPrefs.isOrderColorBehaviorCustomAll() || colorPrefs.isOrderColorBehaviorCustomMyOrders() && containsMyOrders))
            {
                if (group != null && group != OrderGroupType.NORMAL)
                {
                    if (OrderGroupType.MLS_CHILD_EDITABLE == group)
                    {
                        fg = colorPrefs.getBuyFgColorMLSChild(true);
                    }
                    else if (OrderGroupType.MLS_CHILD_NOT_EDITABLE == group)
                    {
                        fg = colorPrefs.getBuyFgColorMLSChild(false);
                    }
                }
                else
                {
                    fg = (side == 1) ? colorPrefs.getBuyOrderFgColor() : colorPrefs.getBuyCoverOrderFgColor();
                }
            }

            // for the rest, get the blotter's colors
            if (fg == null)
            {
                if (side == 99)
                {
                    fg = LAFSettings.getOrderColors().getTradeRowFgColor(LAFOrderColors.SideEnum.BUYCOVER,
                            LAFOrderColors.OrderStatusEnum.EXECUTED);
                }
                else
                {
                    fg = LAFSettings.getOrderColors().getTradeRowFgColor(LAFOrderColors.SideEnum.BUY,
                            LAFOrderColors.OrderStatusEnum.EXECUTED);
                }

                if (OrderGroupType.MLS_CHILD_NOT_EDITABLE == group)
                {
                    fg = LAFTheme.blendColor(fg, Color.GRAY, .8, .2);
                }
            }

            if (fg == null)
            {
                fg = Color.BLACK;
            }

            return fg;
        }

        /**
         * Same resolution as getSellOrderBgColor for the text color, with an 80/20 gray blend and
         * black as the last resort.
         */
        public Color getSellOrderFgColor(int side, OrderGroupType group, boolean containsMyOrders)
        {
            Color fg = null;
            DepthTradingColorPrefs colorPrefs = prefs.getColorPrefs();

            // are we totally overriding colors?
            if (colorPrefs.isOverrideOrderColors() &&
                    (colorPrefs.isOrderColorBehaviorCustomAll() || (colorPrefs.isOrderColorBehaviorCustomMyOrders() && containsMyOrders)))
            {
                if (group != null && group != OrderGroupType.NORMAL)
                {
                    if (OrderGroupType.MLS_CHILD_EDITABLE == group)
                    {
                        fg = colorPrefs.getSellFgColorMLSChild(true);
                    }
                    else if (OrderGroupType.MLS_CHILD_NOT_EDITABLE == group)
                    {
                        fg = colorPrefs.getSellFgColorMLSChild(false);
                    }
                }
                else
                {
                    fg = (side == 2) ? colorPrefs.getSellOrderFgColor() : colorPrefs.getSellShortOrderFgColor();
                }
            }

            if (fg == null)
            {
                if (side == 3 || side == 6)
                {
                    fg = LAFSettings.getOrderColors().getTradeRowFgColor(LAFOrderColors.SideEnum.SELLSHORT,
                            LAFOrderColors.OrderStatusEnum.EXECUTED);
                }
                else
                {
                    fg = LAFSettings.getOrderColors()
                            .getTradeRowFgColor(LAFOrderColors.SideEnum.SELL, LAFOrderColors.OrderStatusEnum.EXECUTED);
                }

                if (OrderGroupType.MLS_CHILD_NOT_EDITABLE == group)
                {
                    fg = LAFTheme.blendColor(fg, Color.GRAY, .8, .2);
                }
            }

            if (fg == null)
            {
                fg = Color.BLACK;
            }

            return fg;
        }

        /**
         * Set to gray on first use; prefsChanged resets it to null, and the next call sets it to
         * gray again.
         */
        public Color getGridlineColor()
        {
            if (gridColor == null)
            {
                gridColor = Color.GRAY;
            }
            return gridColor;
        }

        public Color getLastTierColor()
        {
            return mmThemeColors.getLastAskTierColor(true);
        }

        public Color getTierFgColor()
        {
            return mmThemeColors.getTierForegroundColor();
        }

        /**
         * Null when highlight coloring is off, so the renderer keeps the tier color.
         */
        public Color getPriceHighlightBgColor()
        {
            if (prefs.getColorPrefs().isDepthHighlightPriceColored())
            {
                return prefs.getColorPrefs().getDepthHighlightPriceBgColor();
            }

            return null;
        }

        public Color getPriceHighlightFgColor()
        {
            if (prefs.getColorPrefs().isDepthHighlightPriceColored())
            {
                return prefs.getColorPrefs().getDepthHighlightPriceFgColor();
            }

            return null;
        }

        /**
         * Background order for a cell: order colors in order and cancel columns, then attribute
         * colors in info (and price when quotes color it), then zone colors, then theme tier
         * colors. Tier 0 is the best level. Tiers of 10 and above are clamped to 9, and the price
         * column then passes false for isWithinTierColors.
         */
        public Color getTierBgColor(DepthTableRow row, int column)
        {
            Color bgColor = null;

            // check to see if this row is an ask or bid side row
            boolean isAskSide = isAskSidePrice(row, true);
            bgColor = getOrdersBgColorOverride(row, column);
            if (bgColor != null)
            {
                return bgColor;
            }

            bgColor = getFieldBgColorOverride(row, column);
            if (bgColor != null)
            {
                return bgColor;
            }

            // need tier colors?
            Color zoneBgColor = getZoneBgColorOverride(row, column);
            if (zoneBgColor != null)
            {
                return zoneBgColor;
            }

            int askRowTierColorIndex = -1;
            int bidRowTierColorIndex = -1;
            if (isAskSide)
            {
                askRowTierColorIndex = getAskRowTierColorIndex(row);
            }
            else
            {
                bidRowTierColorIndex = getBidRowTierColorIndex(row);
            }
            boolean isAskTierColorRow = askRowTierColorIndex != -1;
            boolean isBidTierColorRow = bidRowTierColorIndex != -1;

            boolean isWithinTierColors = true;

            // only have 10 tiers
            if (askRowTierColorIndex >= 10)
            {
                isWithinTierColors = false;
                askRowTierColorIndex = 9;
            }
            if (bidRowTierColorIndex >= 10)
            {
                isWithinTierColors = false;
                bidRowTierColorIndex = 9;
            }

            if (column == askSizeIndex || column == askTotalsIndex)
            {
                if (isAskTierColorRow)
                {
                    bgColor   = mmThemeColors.getAskTierColor(askRowTierColorIndex, false);
                }
                else
                {
                    bgColor = mmThemeColors.getLastAskTierColor(false);
                }
            }
            else if (column == sellOrdersIndex)
            {
                bgColor = mmThemeColors.getLastAskTierColor(false);
            }
            else if (column == bidSizeIndex || column == bidTotalsIndex)
            {
                if (isBidTierColorRow)
                {
                    bgColor = mmThemeColors.getBidTierColor(bidRowTierColorIndex, false);
                }
                else
                {
                    bgColor = mmThemeColors.getLastBidTierColor(false);
                }
            }
            else if (column == buyOrdersIndex)
            {
                bgColor = mmThemeColors.getLastBidTierColor(false);
            }
            else if (column == priceIndex)
            {
                if (isAskTierColorRow)
                {
                    bgColor = mmThemeColors.getAskTierColor(askRowTierColorIndex, isWithinTierColors);
                }
                else if (isBidTierColorRow)
                {
                    bgColor = mmThemeColors.getBidTierColor(bidRowTierColorIndex, isWithinTierColors);
                }
                else
                {
                    bgColor = mmThemeColors.getLastAskTierColor(false);
                }
            }
            else if (column == infoIndex)
            {
                if (isAskTierColorRow)
                {
                    bgColor = mmThemeColors.getLastAskTierColor(false);
                }
                else if (isBidTierColorRow)
                {
                    bgColor = mmThemeColors.getLastBidTierColor(false);
                }
                else
                {
                    bgColor = mmThemeColors.getLastAskTierColor(false);
                }
            }

            // couldn't find any tier color? use the default
            if (bgColor == null)
            {
                bgColor = mmThemeColors.getLastAskTierColor(false);
            }

            return bgColor;
        }

        /**
         * Same override order as the background, then the theme foreground. Empty filler rows in
         * the price column get dark or light gray, the opposite of the theme foreground's
         * brightness (over 127 counts as light).
         */
        public Color getTierFgColor(DepthTableRow row, int column)
        {
            Color fgColor = null;

            fgColor = getOrdersFgColorOverride(row, column);
            if (fgColor != null)
            {
                return fgColor;
            }

            fgColor = getFieldFgColorOverride(row, column);
            if (fgColor != null)
            {
                return fgColor;
            }

            // does the fg get affected by zone color?
            fgColor = getZoneFgColorOverride(row, column);
            if (fgColor != null)
            {
                return fgColor;
            }

            // just get the default
            fgColor = mmThemeColors.getTierForegroundColor();

            // if the row is being used to fill out the table, don't use the standard fg as the
            // lack of numbers will make the striped row very obvious. Reverse color it so it won't
            // stick out so much
            if (fgColor != null && column == priceIndex && row.isEmptyFillerRow())
            {
                int lum = ImageUtil.getLuminosity(fgColor);
                if (lum > 127)
                {
                    fgColor = Color.darkGray;
                }
                else
                {
                    fgColor = Color.lightGray;
                }
            }

            return fgColor;
        }

        /**
         * The else-if chain takes the first attribute the row carries in the order HIGH, LOW,
         * LIMIT_UP, LIMIT_DOWN, LAST_PLUS, LAST, OPEN, PCLOSE. It returns that attribute's
         * highlight color when its coloring is enabled and null otherwise.
         */
        private Color getFieldBgColorOverride(DepthTableRow row, int column)
        {
            if (column != infoIndex && !(column == priceIndex && depthTicketPrefs.getColorPrefs().isColorPriceColumnWithQuotes()))
            {
                return null; // only applicable to price and info fields
            }

            // need field colors?
            if (row.isHigh())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.HIGH.mmColorIndex))
                {
                    return mmThemeColors.getFieldHighlightColor(SymbolAttributeType.HIGH.mmColorIndex);
                }
            }
            else if (row.isLow())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LOW.mmColorIndex))
                {
                    return mmThemeColors.getFieldHighlightColor(SymbolAttributeType.LOW.mmColorIndex);
                }
            }
            else if (row.isLimitUp())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LIMIT_UP.mmColorIndex))
                {
                    return mmThemeColors.getFieldHighlightColor(SymbolAttributeType.LIMIT_UP.mmColorIndex);
                }

            }
            else if (row.isLimitDown())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LIMIT_DOWN.mmColorIndex))
                {
                    return mmThemeColors.getFieldHighlightColor(SymbolAttributeType.LIMIT_DOWN.mmColorIndex);
                }

            }
            else if (row.isLastPlus())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LAST_PLUS.mmColorIndex))
                {
                    return mmThemeColors.getFieldHighlightColor(SymbolAttributeType.LAST_PLUS.mmColorIndex);
                }
            }
            else if (row.isLast())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LAST.mmColorIndex))
                {
                    return mmThemeColors.getFieldHighlightColor(SymbolAttributeType.LAST.mmColorIndex);
                }
            }
            else if (row.isOpen())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.OPEN.mmColorIndex))
                {
                    return mmThemeColors.getFieldHighlightColor(SymbolAttributeType.OPEN.mmColorIndex);
                }
            }
            else if (row.isPClose())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.PCLOSE.mmColorIndex))
                {
                    return mmThemeColors.getFieldHighlightColor(SymbolAttributeType.PCLOSE.mmColorIndex);
                }
            }

            return null;
        }

        /**
         * Same chain as getFieldBgColorOverride, for the info column only, returning the
         * attribute's text color.
         */
        private Color getFieldFgColorOverride(DepthTableRow row, int column)
        {
            if (column != infoIndex)
            {
                return null; // only applicable to info field
            }
            // need field colors?
            if (row.isHigh())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.HIGH.mmColorIndex))
                {
                    return mmThemeColors.getFieldTextColor(SymbolAttributeType.HIGH.mmColorIndex);
                }
            }
            else if (row.isLow())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LOW.mmColorIndex))
                {
                    return mmThemeColors.getFieldTextColor(SymbolAttributeType.LOW.mmColorIndex);
                }
            }
            else if (row.isLimitUp())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LIMIT_UP.mmColorIndex))
                {
                    return mmThemeColors.getFieldTextColor(SymbolAttributeType.LIMIT_UP.mmColorIndex);
                }
            }
            else if (row.isLimitDown())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LIMIT_DOWN.mmColorIndex))
                {
                    return mmThemeColors.getFieldTextColor(SymbolAttributeType.LIMIT_DOWN.mmColorIndex);
                }
            }
            else if (row.isLastPlus())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LAST_PLUS.mmColorIndex))
                {
                    return mmThemeColors.getFieldTextColor(SymbolAttributeType.LAST_PLUS.mmColorIndex);
                }
            }
            else if (row.isLast())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.LAST.mmColorIndex))
                {
                    return mmThemeColors.getFieldTextColor(SymbolAttributeType.LAST.mmColorIndex);
                }
            }
            else if (row.isOpen())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.OPEN.mmColorIndex))
                {
                    return mmThemeColors.getFieldTextColor(SymbolAttributeType.OPEN.mmColorIndex);
                }
            }
            else if (row.isPClose())
            {
                if (mmThemeColors.getFieldEnabled(SymbolAttributeType.PCLOSE.mmColorIndex))
                {
                    return mmThemeColors.getFieldTextColor(SymbolAttributeType.PCLOSE.mmColorIndex);
                }
            }

            return null;
        }

        /**
         * A disabled or null attribute falls back to the ask tier background, which is also what
         * the multi-attribute painters fill with.
         */
        public Color getFieldBgColor(SymbolAttributeType attrType)
        {
            // need field colors?
            if (attrType != null && mmThemeColors.getFieldEnabled(attrType.mmColorIndex))
            {
                return mmThemeColors.getFieldHighlightColor(attrType.mmColorIndex);
            }
            return mmThemeColors.getAskTierBackgroundColor();
        }

        public Color getFieldFgColor(SymbolAttributeType attrType)
        {
            // need field colors?
            if (attrType != null && mmThemeColors.getFieldEnabled(attrType.mmColorIndex))
            {
                return mmThemeColors.getFieldTextColor(attrType.mmColorIndex);
            }
            return mmThemeColors.getTierForegroundColor();
        }

        /**
         * Zone colors come from the color preferences for each side's size and totals columns and
         * for the price column on the bid or ask side, bid checked first. When the row has no size
         * on that side, the zone color is blended 80/20 with the last tier color.
         */
        private Color getZoneBgColorOverride(DepthTableRow row, int column)
        {
            // only the size, totals and price columns have zone colors
            boolean isZoneColumn =
                    column == bidSizeIndex ||
                            column == priceIndex || column == askSizeIndex ||
                            column == bidTotalsIndex || column == askTotalsIndex;
            if (!isZoneColumn)
            {
                return null; // not a zone column
            }

            // check to see if this row is an ask or bid side row
            boolean isAskSide = isAskSidePrice(row, false);
            boolean isBidSide = isBidSidePrice(row, false);

            Color zoneBgColor = null;

            // handle ask side columns
            if (column == askSizeIndex || column == askTotalsIndex)
            {
                if (prefs.getColorPrefs().isDepthASizeZoneColored())
                {
                    zoneBgColor = prefs.getColorPrefs().getDepthASizeZoneBgColor();
                }
            }
            else if (column == bidSizeIndex || column == bidTotalsIndex)
            {
                if (prefs.getColorPrefs().isDepthBSizeZoneColored())
                {
                    zoneBgColor = prefs.getColorPrefs().getDepthBSizeZoneBgColor();
                }
            }
            else if (column == priceIndex)
            {
                if (isBidSide && prefs.getColorPrefs().isDepthBidPriceZoneColored())
                {
                    zoneBgColor = prefs.getColorPrefs().getDepthBidPriceZoneBgColor();
                }
                else if (isAskSide && prefs.getColorPrefs().isDepthAskPriceZoneColored())
                {
                    zoneBgColor = prefs.getColorPrefs().getDepthAskPriceZoneBgColor();
                }
            }

            if (zoneBgColor != null)
            {
                // if the row has no size on its side, blend in the tier color
                Color bgColor = null;
                if (column == bidSizeIndex || column == bidTotalsIndex)
                {
                    if (!row.hasBidSize())
                    {
                        bgColor = mmThemeColors.getLastBidTierColor(false);
                    }
                }
                else if (column == askSizeIndex || column == askTotalsIndex)
                {
                    if (!row.hasAskSize())
                    {
                        bgColor = mmThemeColors.getLastAskTierColor(false);
                    }
                }
                else if (isAskSide)
                {
                    if (!row.hasAskSize())
                    {
                        bgColor = mmThemeColors.getLastAskTierColor(false);
                    }
                }
                else if (isBidSide)
                {
                    if (!row.hasBidSize())
                    {
                        bgColor = mmThemeColors.getLastBidTierColor(false);
                    }
                }


                if (bgColor != null)
                {
                    // blend with the tier color
                    zoneBgColor = LAFTheme.blendColor(zoneBgColor, bgColor, .8, .2);
                }
            }

            return zoneBgColor; // we're done with zones
        }

        /**
         * Mirror of the zone background selection for text colors, without the blending.
         */
        private Color getZoneFgColorOverride(DepthTableRow row, int column)
        {
            Color fgColor = null;

            // handle ask side columns
            if (column == askSizeIndex || column == askTotalsIndex)
            {
                if (prefs.getColorPrefs().isDepthASizeZoneColored())
                {
                    fgColor = prefs.getColorPrefs().getDepthASizeZoneFgColor();
                }
            }
            else if (column == bidSizeIndex || column == bidTotalsIndex)
            {
                if (prefs.getColorPrefs().isDepthBSizeZoneColored())
                {
                    fgColor = prefs.getColorPrefs().getDepthBSizeZoneFgColor();
                }
            }
            else if (column == priceIndex)
            {
                // check to see we're on ask side or bid side price
                boolean isAskSide = isAskSidePrice(row, false);
                boolean isBidSide = isBidSidePrice(row, false);

                if (isBidSide && prefs.getColorPrefs().isDepthBidPriceZoneColored())
                {
                    fgColor = prefs.getColorPrefs().getDepthBidPriceZoneFgColor();
                }
                else if (isAskSide && prefs.getColorPrefs().isDepthAskPriceZoneColored())
                {
                    fgColor = prefs.getColorPrefs().getDepthAskPriceZoneFgColor();
                }
            }

            return fgColor;
        }

        /**
         * Colors for dragged orders: trade types 2 and 3 use sell colors, 1 and 99 buy colors.
         * Mixed types (-1) and any other type give null.
         */
        private Color getDragOrdersBgColor(Collection<OEMessage> orders) {
            if (orders != null && !orders.isEmpty()) {
                int side = getTradeTypeForColoring(orders);
                OrderGroupType group = getOrderGroupType(orders);
                boolean containsMyOrders = containsMyOrders(orders);
                if (side == 2 || side == 3) {
                    return getSellOrderBgColor(side, group, containsMyOrders);
                } else if (side == 1 || side == 99) {
                    return getBuyOrderBgColor(side, group, containsMyOrders);
                }
            }
            return null;
        }

        private Color getDragOrdersFgColor(Collection<OEMessage> orders) {
            if (orders != null && !orders.isEmpty()) {
                int side = getTradeTypeForColoring(orders);
                OrderGroupType group = getOrderGroupType(orders);
                boolean containsMyOrders = containsMyOrders(orders);
                if (side == 2 || side == 3) {
                    return getSellOrderFgColor(side, group, containsMyOrders);
                } else if (side == 1 || side == 99) {
                    return getBuyOrderFgColor(side, group, containsMyOrders);
                }
            }
            return null;
        }

        /**
         * Order and cancel columns take their side's order colors when the row holds orders on
         * that side, using the orders' shared trade type, group and ownership.
         */
        private Color getOrdersBgColorOverride(DepthTableRow row, int column) {
            if (column == sellOrdersIndex || column == cancelSellsIndex) {
                Collection<OEMessage> orders = row.getSellOrdersNoCopy();
                if (!orders.isEmpty()) {
                    int side = getTradeTypeForColoring(orders);
                    OrderGroupType group = getOrderGroupType(orders);
                    boolean containsMyOrders = containsMyOrders(orders);
                    return getSellOrderBgColor(side, group, containsMyOrders);
                }
            } else if (column == buyOrdersIndex || column == cancelBuysIndex) {
                Collection<OEMessage> orders = row.getBuyOrdersNoCopy();
                if (!orders.isEmpty()) {
                    int side = getTradeTypeForColoring(orders);
                    OrderGroupType group = getOrderGroupType(orders);
                    boolean containsMyOrders = containsMyOrders(orders);
                    return getBuyOrderBgColor(side, group, containsMyOrders);
                }
            }
            return null;
        }

        private Color getOrdersFgColorOverride(DepthTableRow row, int column) {
            if (column == sellOrdersIndex || column == cancelSellsIndex) {
                Collection<OEMessage> orders = row.getSellOrdersNoCopy();
                if (!orders.isEmpty()) {
                    int side = getTradeTypeForColoring(orders);
                    OrderGroupType group = getOrderGroupType(orders);
                    boolean containsMyOrders = containsMyOrders(orders);
                    return getSellOrderFgColor(side, group, containsMyOrders);
                }
            } else if (column == buyOrdersIndex || column == cancelBuysIndex) {
                Collection<OEMessage> orders = row.getBuyOrdersNoCopy();
                if (!orders.isEmpty()) {
                    int side = getTradeTypeForColoring(orders);
                    OrderGroupType group = getOrderGroupType(orders);
                    boolean containsMyOrders = containsMyOrders(orders);
                    return getBuyOrderFgColor(side, group, containsMyOrders);
                }
            }
            return null;
        }

        /**
         * Counts the distinct ask prices better than the row's price, ignoring order-only entries:
         * 0 for the best ask, 1 for the next price and so on. A row with no ask entry, below the
         * first ask, or past the ninth tier gets 10. Example: asks 10.01, 10.01, 10.02, 10.03 and
         * row 10.03 give 2.
         */
        private int getAskRowTierColorIndex(DepthTableRow row) {
            MMViewEntry rowEntry = row.getViewEntry("asize");
            if (rowEntry == null) return 10;

            double rowPrice = row.getPrice();
            int tier = 0;
            int lastTierIndex = 9;
            double previousEntryPrice = -1;

            for (MMViewEntry entry : askViewEntries) {
                // skip entries that only include orders
                if (entry.isOnlyIncludesOrder()) {
                    continue;
                }

                double entryPrice = entry.getPriceDouble();

                // if there's a tie in prices, keep the tiers matching
                if (entryPrice == previousEntryPrice) {
                    continue;
                }

                if (entryPrice == rowPrice) {
                    break;
                }

                if (rowPrice < entryPrice) {
                    tier = 10;
                    break;
                }

                tier++;
                if (tier > lastTierIndex) break;
                previousEntryPrice = entryPrice;
            }

            if (tier > lastTierIndex) tier = 10;

            return tier;
        }

        /**
         * Mirror of getAskRowTierColorIndex for bids. A row above the first bid gets 10.
         */
        private int getBidRowTierColorIndex(DepthTableRow row) {
            MMViewEntry rowEntry = row.getViewEntry("bsize");
            if (rowEntry == null) return 10;

            double rowPrice = row.getPrice();
            int tier = 0;
            int lastTierIndex = 9;
            double previousEntryPrice = -1;

            for (MMViewEntry entry : bidViewEntries) {
                // skip entries that only include orders
                if (entry.isOnlyIncludesOrder()) {
                    continue;
                }

                double entryPrice = entry.getPriceDouble();

                // if there's a tie in prices, keep the tiers matching
                if (entryPrice == previousEntryPrice) {
                    continue;
                }

                if (entryPrice == rowPrice) {
                    break;
                }

                if (rowPrice > entryPrice) {
                    tier = 10;
                    break;
                }

                tier++;
                if (tier > lastTierIndex) break;
                previousEntryPrice = entryPrice;
            }

            if (tier > lastTierIndex) tier = 10;

            return tier;
        }
    }

   /**
    * Returns an NColoredButton with the red X when the model value is Boolean.TRUE. Otherwise it
    * returns the plain renderer configured with empty text, so the cell keeps its colors and
    * borders.
    */
   private class CancelOrderRenderer extends DepthTableRowRenderer implements PrintExcluded {
      NColoredButton button;

      public CancelOrderRenderer() {
         super();
         this.button = new NColoredButton();
      }

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
         boolean canCancel = false;
         if (value instanceof Boolean) {
            boolean hasOrders = (Boolean)value;
            if (hasOrders) {
               canCancel = true;
            }
         }

         Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
         if (canCancel) {
            this.button.setIcon(DepthTablePanel.RED_X_ICON);
            return this.button;
         } else {
            return comp;
         }
      }
   }

    /**
     * Creates the model, the table, a row filter, a row sorter that never sorts (row order comes
     * from the model), the depth listener, the scroll pane with its manual-scroll detector, the
     * layer, and the stacked main and error panels.
     */
    private void initComponents() {
        model = new DepthTableModel();
        model.updateColumnIndexes();
        table = new DepthTable(model);

        // Every row is shown until preferences arrive. Arrow rows always show, and filler rows
        // hide when hideWithoutBidsAsks is on.
        RowFilter<? super DepthTableModel, ? super Integer> filter = new RowFilter<DepthTableModel, Integer>() {
            @Override
            public boolean include(Entry<? extends DepthTableModel, ? extends Integer> entry) {
                if (depthTicketPrefs != null) {
                    DepthTableModel entryModel = entry.getModel();

                    DepthTableRow row = entryModel.getObjectAt(entry.getIdentifier().intValue());

                    if (row.isArrowRow()) {
                        return true;

                    } else if (row.isEmptyFillerRow()) {
                        return !hideWithoutBidsAsks;
                    }

                    else if (hideSpread && !hideWithoutBidsAsks) {
                        // With only hideSpread on, a row strictly inside the spread is hidden
                        // unless it has an attribute or orders or is the previewed price. Example:
                        // bid 10.00 and ask 10.04 hide 10.01 to 10.03 and keep 10.00 and 10.04.
                        return (depthChangedListener.currentBestAsk == Double.MAX_VALUE
                                || !(row.getPrice() < depthChangedListener.currentBestAsk)
                                || depthChangedListener.currentBestBid == Double.MAX_VALUE
                                || !(row.getPrice() > depthChangedListener.currentBestBid) || isRowWithShownAttribute(row)
                                || row.getRowBuyOrderCount() != 0 || row.getRowSellOrderCount() != 0 || previewRect != null
                                && row.getPrice() == previewRectPrice);
                    } else if (hideWithoutBidsAsks) {
                        // With hideWithoutBidsAsks on, rows with orders, entries, shown
                        // attributes, child rows or the preview price are shown, and, when
                        // hideSpread is off, the rows inside the spread as well.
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
                return false;
            }
        };
        sorter.setRowFilter(filter);

        table.getTableHeader().setResizingAllowed(true);
        table.setRowSorter(sorter);

        depthChangedListener = new ViewModelDepthChangedListener();

        scrollPane = new JScrollPane(table);

        // Scrolls while the flag is false and after dragging has ended count as manual. They stop
        // automatic recentering until one of the recenter methods clears the flag.
        scrollPane.getVerticalScrollBar().addAdjustmentListener(l -> {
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

        // mainPanel and errorPanel share the same space, and setDepthVisible shows exactly one of
        // them.
        setLayout(new OverlayLayout(this));
        add(mainPanel);
        add(errorPanel);

        setComponentNames();
    }

    /**
     * Rebuilds the tool area from the three show flags. The recenter button is realigned, because
     * its panel may have been added again.
     */
    private void rebuildSummaryView(DepthTradingPrefs prefs) {
        showRecenterPanel = prefs.isShowToolsRecenterButton();
        showOrderSummary = prefs.isShowToolsOrderSummary();
        showQuickDisplayOptions = prefs.isShowToolsDisplayOptions();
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
        // Stacks the enabled tool rows (recenter button, display options, order summary) in one
        // form column, and leaves summaryToolPanel null when none is shown. Each row is appended
        // before adding, so getRowCount gives its row number. The recenter panel gets a bottom
        // border only when more rows follow it.
        if (!showRecenterPanel && !showOrderSummary && !showQuickDisplayOptions) {
            summaryToolPanel = null;
            return;
        }
        CellConstraints cell = new CellConstraints();
        FormLayout toolLayout = new FormLayout("3dlu, fill:default:grow, 3dlu", "1dlu");
        LAFButtonbarPanel toolPanel = new LAFButtonbarPanel(toolLayout);

        if (showRecenterPanel) {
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
            // Adds a small gap when the summary follows the recenter row directly.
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
        // High-to-low by price. At equal prices, two child rows order by ascending rank, so a
        // parent's children stay together in rank order; other ties compare equal.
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
        // Low-to-high by price. At equal prices, two child rows order by descending rank.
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

        // Orders with no timestamp field sort after those with one; the rest sort by ascending
        // time.
        sortOrdersOldestToNewest = (o1, o2) -> {
            OEFieldDateTime dateTime1 = getDateTime(o1);
            OEFieldDateTime dateTime2 = getDateTime(o2);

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
            return comparison == 0 ? -1 : comparison;
        };
    }

    /**
     * Takes the first present field of 789, 110 and 112 as the order's time.
     */
    private OEFieldDateTime getDateTime(OEMessage message) {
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

    /**
     * Registers for order messages, installs an application-wide AWT mouse listener that tracks
     * whether the pointer is over the table panel (removed in dispose), and attaches the
     * Style1MouseListener to the table.
     */
    private void addListeners() {
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

        depthTablePanelMouseHandler = new DepthTablePanelMouseHandler(tableMainPanel);
        Toolkit.getDefaultToolkit().addAWTEventListener(depthTablePanelMouseHandler, AWTEvent.MOUSE_EVENT_MASK);

        depthTableMouseListener = new Style1MouseListener(this);
        depthTableMouseListener.attachTableIndexesToEvents();

        table.addMouseMotionListener(depthTableMouseListener);
        table.addMouseListener(depthTableMouseListener);
    }

    /**
     * Answers DepthOfBook's resubscribe request on the Swing thread by clearing the view's symbol
     * field and setting it to the symbol's subscribed string again.
     */
    private class DepthOfBookResubscribeListener implements DepthOfBook.DepthOfBookListener {
        @Override
        public void requestResubscribe(SymbolData symbolData) {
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

    /**
     * Watches every mouse event in the application and passes on only moves into or out of the
     * table panel. Events outside its bounds mean outside. Inside, only events from its own
     * descendants count: ENTERED means inside, and EXITED within the bounds stays inside, since
     * moving between child components fires EXITED without leaving.
     */
    private class DepthTablePanelMouseHandler implements AWTEventListener {
        private Component tablePanel;
        private boolean isInTablePanel = false;

        public DepthTablePanelMouseHandler(Component parent) {
            this.tablePanel = parent;
        }

        public void dispose() {
            tablePanel = null;
        }

        @Override
        public void eventDispatched(AWTEvent e) {
            if (e instanceof MouseEvent && tablePanel != null) {
                boolean previousIsIn = isInTablePanel;
                MouseEvent me = (MouseEvent) e;
                Object source = e.getSource();
                Point p1 = me.getPoint();
                Point p2 = SwingUtilities.convertPoint((Component) source, p1, tablePanel);
                boolean inParentRect = tablePanel.contains(p2);

                if (!inParentRect) {
                    isInTablePanel = false;
                } else if (source instanceof Component) {
                    if (!SwingUtilities.isDescendingFrom((Component) source, tablePanel)) {
                        return;
                    }
                    int eventID = me.getID();
                    if (eventID == MouseEvent.MOUSE_ENTERED) {
                        isInTablePanel = true;
                    } else if (eventID == MouseEvent.MOUSE_EXITED) {
                        if (inParentRect) {
                            isInTablePanel = true;
                        } else {
                            isInTablePanel = false;
                        }
                    }
                }
                if (isInTablePanel != previousIsIn) {
                    boolean hasExited = !isInTablePanel;
                    depthTableMouseListener.setMouseEnteredOrExited(hasExited);
                }
            } else {
                return;
            }
        }
    }

    /**
     * Empties the bid and ask entries, keeping the market entries, and pushes an empty snapshot
     * with a blank TSymInfo through collectionSorted, replacing any snapshot still pending.
     */
    private void clearBidAndAskEntries() {
        bidViewEntries = new MMViewEntry[0];
        askViewEntries = new MMViewEntry[0];
        MMSortInfo dummySortInfo = new MMSortInfo(new MontageEntry[0], new MontageEntry[0],
                new MontageEntry[0], new TSymInfo());
        depthChangedListener.collectionSorted(dummySortInfo);
    }

    private void setDepthVisible(final boolean b) {
        SwingUtilities.invokeLater(() -> {
            mainPanel.setVisible(b);
            errorPanel.setVisible(!b);
        });
    }

    private void setTick(double newTick) {
        tick = newTick;
    }

    /**
     * Entry point for showing a symbol. It subscribes through setSymbolData and shows the error
     * panel for a null symbol or error code 4352. On an actual change it resets sort direction,
     * highlight and latched rows, rebuilds the rows, queues a delayed recenter and moves the
     * portfolio listener to the new symbol.
     */
    public void setSubscribedSymbolData(SymbolData symbolData) {
        boolean symbolWasChanged = setSymbolData(symbolData);
        if (symbolData != null && symbolData.getErrorCode() != 4352) {
            setDepthVisible(true);
        } else {
            setDepthVisible(false);
        }
        if (symbolWasChanged) {
            sortLowToHigh = isUseReverseSort(symbolData);
            rowsRedoneForLastPlus = false;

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
            SwingUtilities.invokeLater(this::recenterTableAtMktDelayed);
            subscribedSymbolData = symbolData == null ? null : UserData.getMasterUser().getPortfolio()
                    .addSymbolChangedListener(symbolData.getSymbologyInfo(), this);
        }
    }

    private boolean isUseReverseSort(SymbolData symbolData) {
        return MultiLegSpreadMgr.isReverseDepthSortMLS(symbolData);
    }

    /**
     * Counts as a change when the object differs, or when the current symbol's subscription-source
     * check is true and the new symbol is not an option. Preview and mouse state are reset, the
     * old subscription dropped and the new one made. An IllegalArgumentException while subscribing
     * clears the depth and is logged.
     */
    private boolean setSymbolData(final SymbolData symbolData) {
        boolean symbolWasChanged = false;
        if (this.symbolData != symbolData ||
                (this.symbolData != null && this.symbolData.isSubscribedThroughBloomberg() && !symbolData.isAnyOption())) {

            topRow = -1;
            setManualScrollOccurred(false);
            previewChildRowOrder = "";
            previewDragStartRow = null;
            previewEvent = null;

            depthTableMouseListener.clearInProgressEvents();
            depthTableMouseListener.thaw();
            legacyClickTrading.setSymbolData(null);
            unsubscribeDepth(depthChangedListener.getSubscriptionID());
            updateViewOptionsSettings();

            depthChangedListener.setSubscriptionID(null);
            this.symbolData = symbolData;

            entryGrouper.setSymbolData(symbolData);
            legacyClickTrading.setSymbolData(symbolData);

            // Only a symbol loaded without error is subscribed and gets its number format and tick
            // size.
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
                    // Seeding this keeps checkIfTickChangedForLastPlus from asking for the tick
                    // again at the same price.
                    previousTickLookupPrice = tickLookupPrice;
                    if (isValidPrice(tickLookupPrice)) {
                        StringOut.println("Depth Trader using: " + whichOne + " to determine tick increment of " + tickLookupPrice);
                        setTick(symbolData.getTickIncrement(tickLookupPrice));
                    }
                } catch (IllegalArgumentException ex) {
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

    /**
     * A null ID means nothing was subscribed. The ID only decides whether to unsubscribe, since
     * depthOfBook.unsubscribe takes no argument.
     */
    private void unsubscribeDepth(NDepthSubscriptionID subscriptionID) {
        if (subscriptionID == null) {
            return;
        }
        synchronized (subCollectionSync) {
            depthOfBook.unsubscribe();
        }
    }
}
