package com.rentazo.fa.view.depthtrade.mm;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.common.ui.ArrayListTableModel;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.fa.view.depthtrade.prefs.DepthTradingOrderPrefs;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.mm.MMThemeColor;
import com.rentazo.fa.view.mm.MMViewOptions;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class DepthTablePanel extends JPanel implements NSymbolChangedListener, OEMessageReceivedHandler<OEMessageReceivedEvent> {
    private DepthTableEventHandler depthTableEventHandler;

    DepthTable table;
    private DepthTableModel model;
    private JScrollPane scrollPane;
    private Style1ScrollPaneLayer layer;
    SymbolData symbolData;
    private EnumMap<SymbolAttributeType, DepthFieldInfo> depthFieldInfoMap = new EnumMap<>(SymbolAttributeType.class);
    double tick = 0.01;
    private ShowSpreadToggle showSpreadCheckBox = new ShowSpreadToggle();
    private CollapseOrdersToggle collapseOrdersCheckBox = new CollapseOrdersToggle();
    private RecenterPanel recenterPanel = new RecenterPanel();
    private ViewModelDepthChangedListener depthChangedListener;
    private MMViewOptions viewOptions = new MMViewOptions();
    private MMViewEntry[] bidViewEntries = new MMViewEntry[0];
    private MMViewEntry[] askViewEntries = new MMViewEntry[0];
    private MMViewEntry[] marketViewEntries = new MMViewEntry[0];
    private int universalNFMaxDigits = 2;
    private Style1MouseListener depthTableMouseListener;
    private ColoringManager coloringManager = new ColoringManager();
    private DepthTradingPrefs depthTicketPrefs;
    private boolean sortLowToHigh = false;
    private Comparator<DepthTableRow> sortRowsPriceHighToLow;
    private Comparator<DepthTableRow> sortRowsPriceLowToHigh;
    private Comparator<OEMessage> sortOrdersOldestToNewest;
    int centerDepthMode = 0;
    private SymbolAttributeType[] attributes;
    private boolean hideSpread;
    private boolean hideWithoutBidsAsks;
    private boolean collapseOrders = false;
    private String orderFormatString = DepthTradingOrderPrefs.DEFAULT_ORDER_TEXT_FORMAT_STRING; // Default in case format string wasn't been properly loaded
    private String orderFormatStringMLSChild = DepthTradingOrderPrefs.DEFAULT_ORDER_TEXT_FORMAT_STRING_MLS_CHILD; // Default in case format string wasn't been properly loaded
    private boolean tableWasExpandedByUser = false;
    private int numberOfLevels = 100;
    private final boolean mlsChildFeatureSupported;

    class DepthTableModel extends ArrayListTableModel<DepthTableRow> {
        private HashMap<Double, DepthTableRow> rowByPrice = new HashMap<>();

        /**
         * Builds the rows for one price range. When rows without bids or asks are shown, there is
         * one row per tick from startLowPrice to endHighPrice inclusive. When they are hidden,
         * there is one row per entry and nothing in between.
         */
        private ArrayList<DepthTableRow> createRowsToAdd(ArrayList<MMViewEntry> entriesFoundToAdd, double startLowPrice, double endHighPrice, String property) {
            final ArrayList<DepthTableRow> rowsToAdd = new ArrayList<>();
            
            if (!hideWithoutBidsAsks) {
                double nextPriceToAdd = startLowPrice;
                // Stepping uses the same rounding as the prices, so with tick 0.01 and 2 digits
                // the rows run 10.00, 10.01, 10.02 up to endHighPrice.
                while (nextPriceToAdd <= endHighPrice && isValidPrice(nextPriceToAdd)) {
                    DepthTableRow rowToAdd = getRowByPrice(nextPriceToAdd);
                    if (rowToAdd == null) {
                        rowToAdd = new DepthTableRow(symbolData, nextPriceToAdd);
                    } else {
                        deleteObject(rowToAdd);
                    }
                    for (MMViewEntry entry : entriesFoundToAdd) {
                        // This is exact double equality, so entry prices must be rounded to the
                        // same digits as the stepped prices or they will not land on a row.
                        if (entry.getPriceDouble() == nextPriceToAdd) {
                            rowToAdd.setViewEntry(entry, property, orderFormatString, orderFormatStringMLSChild);
                            break;
                        }
                    }
                    double newNextPrice = Util.strictRound(nextPriceToAdd + tick, universalNFMaxDigits);
                    // A tick finer than the rounding, such as 0.001 with 2 digits, turns 10.00 +
                    // 0.001 back into 10.00, so the loop would never advance.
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
                // Fresh rows are built here and existing rows at these prices are not reused. Two
                // entries at one price give two rows.
                for (MMViewEntry entry : entriesFoundToAdd) {
                    rowToAdd = new DepthTableRow(symbolData, entry.getPriceDouble());
                    rowToAdd.setViewEntry(entry, property, orderFormatString, orderFormatStringMLSChild);
                    rowsToAdd.add(rowToAdd);
                }
            }
            
            return rowsToAdd;
        }

        /**
         * Re-sorts the model's own list in place and renumbers every row. rowByPrice then maps
         * each price to its parent row, never to a child row.
         */
        private void updateAllRowIndexes() {
            rowByPrice.clear();
            List<DepthTableRow> rowsList = getObjectListNoCopy();
            rowsList.sort(sortLowToHigh ? sortRowsPriceLowToHigh : sortRowsPriceHighToLow);

            int newIndex = 0;
            DepthTableRow rowForIndex = null;
            for (DepthTableRow row : rowsList) {
                // The oldest child shares its index with its parent. Later children keep the last
                // parent in rowForIndex, so their price still maps to that parent.
                if (row.isChildRow() && row.isOldestChildOfParent() && row.getParentRow().isPresent()) {
                    row.getParentRow().get().setRowIndex(newIndex);
                    rowForIndex = row.getParentRow().get();
                } else if (!row.isChildRow()) {
                    rowForIndex = row;
                }

                // A child row seen before any parent row has nothing to map to, so it is skipped.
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

        /**
         * When expanded, only parent rows get one child row per order. When collapsed, MLS child
         * orders are split into changeable and unchangeable rows, and otherwise all child rows are
         * dropped and the parent row stands alone. Collapsing a row with no child rows does
         * nothing.
         */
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

        /**
         * Builds child rows for the parent's buy and sell orders. When collapsed, there is at most
         * one row each for outright, changeable MLS and unchangeable MLS orders. When expanded,
         * there is one row per order.
         */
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
                // This removes every row at the price, the parent included, which is why the
                // parent has to be added back.
                clearPriceRows(parentRow);
                needToReAddRow = true;
            }
            // With no orders the parent keeps an empty child-order list and goes back into the
            // table as a plain price row.
            if (allOrders.isEmpty()) {
                parentRow.setChildOrders(allOrders);
                if (needToReAddRow) {
                    addObject(parentRow);
                }
                return;
            }

            int index = 0;

            // Sort through orders in the table such that the orders always come in the same order, and the oldest order is always in the first place
            // This is needed to make sure the collapsed order columns are consistent, rather than switching between different time in force, or
            // switching between changeable MLS child order and unchangeable MLS Child order
            List<OEMessage> sortedAllOrders = allOrders.stream().sorted(sortOrdersOldestToNewest).collect(Collectors.toList());
            parentRow.setChildOrders(sortedAllOrders);
            // The list cannot be empty here because the empty case returned above.
            OEMessage oldestOrder = sortedAllOrders.get(0);
            boolean isOldestOrder = false;

            boolean wasNewRowCreated = false;

            for (OEMessage order : sortedAllOrders) {
                // Determine whether the currently iterated order is the oldest order in the parent row. This is important because the oldest order sets the formatting for the collapsed order columns.

                String orderID = order.getString(17);
                // Orders are matched to the oldest by the string at field 17, compared ignoring
                // case. A null value never matches, and any order sharing the oldest's value is
                // treated as oldest too.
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
                    // The rank only grows when a new group row appears, so groups are ranked by
                    // their oldest order. For sorted orders outright, changeable MLS, outright,
                    // the ranks are 0, 1, 0.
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

        /**
         * A new row takes the parent's symbol and price so it sorts beside the parent, and it is
         * added to the model at once. An existing row just gathers the extra order.
         */
        private DepthTableRow addCollapsedChildOrderToRow(DepthTableRow collapsedChildRow, DepthTableRow parentRow, OEMessage order, boolean isOldestOrder, int childRowRank) {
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

        private int getMyTotalBuyOrders() {
            List<DepthTableRow> rowsList = getObjectListNoCopy();
            // Sums the share counts of every buy order across all rows into an int.
            return rowsList.stream().filter(r -> !r.getBuyOrders().isEmpty()).mapToInt(r -> r.getBuyOrders().stream().mapToInt(OEMessage::getNumShares).sum()).sum();
        }

        private int getMyTotalSellOrders() {
            List<DepthTableRow> rowsList = getObjectListNoCopy();
            return rowsList.stream().filter(r -> !r.getSellOrders().isEmpty()).mapToInt(r -> r.getSellOrders().stream().mapToInt(OEMessage::getNumShares).sum()).sum();
        }

        /**
         * Deletes every row at this price, the given row included. A parent row also loses its
         * links to its child rows.
         */
        private void clearPriceRows(DepthTableRow depthRow) {
            if (depthRow != null) {
                List<DepthTableRow> priceRows = getAllRowsAtPrice(depthRow.getPrice());
                priceRows.forEach(row -> deleteObject(row));
                if (!depthRow.isChildRow()) depthRow.clearChildRowsOfParent();
            }
        }

        private int getVisibleLastIndex() {
            // With an empty model this asks for view index -1.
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
         * Orders are appended row by row in the model's current order.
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

        /**
         * Each row adds its buy orders and then its sell orders.
         */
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
     * Double.MAX_VALUE means no ask is known. The first entry that is neither order-only nor a
     * symbol field with no size decides the price, and if its size is 0 the symbol's own ask is
     * used instead.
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
                // A zero price that is shown as blank counts as no price.
                if (ask == 0 && askPrice.isShowZeroAsBlank()) ask = Double.MAX_VALUE;
            }
        }
        return ask;
    }
    
    /**
     * Uses the same rules as getBestAsk. Note that no bid is also reported as Double.MAX_VALUE,
     * not 0.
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
     * True when the row carries at least one of these symbol fields and coloring is enabled for
     * that field.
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
     * attributes must already be set, because a null array fails here. Fields with no
     * DepthFieldInfo are skipped.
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
     * Applies new prefs. The mouse listener and coloring manager are updated first because the
     * field info, the viewport color and the row attributes below all read from them. Null prefs
     * are ignored.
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
        // The old values must be captured before the new prefs are read, or the comparison below
        // would always be equal.
        int oldNumberLevels = numberOfLevels;

        hideSpread = this.depthTicketPrefs.isHidePricesBetweenSpread();
        hideWithoutBidsAsks = this.depthTicketPrefs.isHidePricesWithoutBidAsk();
        numberOfLevels = this.depthTicketPrefs.getDefaultPriceLevels();

        

        // Rows are rebuilt when hiding is switched off or the level count changes. Switching
        // hiding on does not rebuild here.
        if ((!hideWithoutBidsAsks && oldHideWithoutBidsAsks != hideWithoutBidsAsks) || oldNumberLevels != numberOfLevels) {
            // This case covers the scenario where the user wanted to empty the table to show only rows with bids/asks
            // And the row where the order then needed to be added no longer exists when the user decides to load the table back to show all rows
            // The rows also need to be reloaded when the default price levels number has changed.
            table.addAllRowsToTable();
            // The rebuilt rows carry no entries, so bid, ask and market entries are matched onto
            // them again.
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
        // Repaint and recentering are deferred until the current event finishes, so they see the
        // sorted table and the new summary view.
        SwingUtilities.invokeLater(() -> {
            model.fireDirtyRowsChanged();
            recenterTableAtMktDelayed();
        });
    }

    /**
     * The flag set here is cleared again by the next prefs change.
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

    private class ColoringManager {
        private DepthTradingPrefs prefs = null;
        private MMThemeColor mmThemeColors = LAFSettings.getMMThemeColors();
        private Color gridColor = null;

        /**
         * Null prefs keep the previous ones. The grid color is cleared so it is derived again from
         * the new theme.
         */
        public void prefsChanged(DepthTradingPrefs prefs) {
            if (prefs == null) return;
            this.prefs = prefs;
            this.mmThemeColors = prefs.getColorPrefs().getMMThemeColor();
            gridColor = null;
        }

        /**
         * After dispose the theme is null, so isFieldColoringEnabled must not be called.
         */
        public void dispose() {
            prefs = null;
            mmThemeColors = null;
            gridColor = null;
        }

        /**
         * The theme comes from LAFSettings until prefs supply their own.
         */
        private boolean isFieldColoringEnabled(int mmColorIndex) {
            return mmThemeColors.getFieldEnabled(mmColorIndex);
        }
    }



}
