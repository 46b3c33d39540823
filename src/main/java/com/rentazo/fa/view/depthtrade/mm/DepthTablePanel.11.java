package com.rentazo.fa.view.depthtrade.mm;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.mm.MMViewEntry;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.depthtrade.DepthTicketView;
import com.rentazo.fa.view.depthtrade.DepthTradingPrefs;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DepthTablePanel extends JPanel implements NSymbolChangedListener, OEMessageReceivedHandler<OEMessageReceivedEvent> {

    private enum OrderGroupType {

        /**
         * NONE stands for both an empty collection and a mix of group types.
         */
        NONE, NORMAL, MLS_CHILD_EDITABLE, MLS_CHILD_NOT_EDITABLE
    }

    private int cancelBuysIndex = 0;
    private int buyOrdersIndex = 1;
    /**
     * -1 never equals a real column index, so comparisons against these totals indices match no
     * column.
     */
    private int bidTotalsIndex = -1;
    private int bidSizeIndex = 2;
    private int priceIndex = 3;
    private int askSizeIndex = 4;
    private int askTotalsIndex = -1;
    private int sellOrdersIndex = 5;
    private int cancelSellsIndex = 6;
    private int infoIndex = 7;

    private DepthTicketView view;
    private DepthTableEventHandler depthTableEventHandler;
    DepthTable table;
    private DepthTableModel model;
    private double lastPlus = 0.0;

    private ShowSpreadToggle showSpreadCheckBox = new ShowSpreadToggle();
    private CollapseOrdersToggle collapseOrdersCheckBox = new CollapseOrdersToggle();

    /**
     * setSelected fires no ActionEvent, so the listener in ShowSpreadToggle does not run here and
     * the change must be applied explicitly.
     */
    void toggleHideSpread() {
        showSpreadCheckBox.toggleSelected();
        hideSpreadValueChanged();
    }

    /**
     * The new value is written to both depthTicketPrefs and the view's preferences so the two stay
     * in step.
     */
    void hideSpreadValueChanged() {
        hideSpread = !showSpreadCheckBox.isSelected();
        depthTicketPrefs.setHidePricesBetweenSpread(hideSpread);
        view.getPreferences().setHidePricesBetweenSpread(hideSpread);
        table.sortTable();
        // Deferred to a later event-queue pass so recentering runs after the current event and the
        // re-sort have been handled.
        SwingUtilities.invokeLater(this::recenterTableAtMkt);
    }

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

    boolean isAskSidePrice(DepthTableRow row, boolean checkLast) {
        boolean isAskPrice = false;
        if (row != null) {
            double rowPrice = row.getPrice();
            if (askViewEntries.length > 0
                    && askViewEntries[0] != null) {
                int i = 0;
                double entryPrice = 0.0;
                // Entries that only include orders are skipped, so the first remaining entry sets
                // the boundary; entries after index 0 are expected to be non-null.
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
            // The fallback calls the bid test with checkLast false, which stops the two methods
            // from recursing into each other; it applies the last-price split only when the bid
            // side does not claim the row.
            if (!isAskPrice && checkLast) {
                if (!isBidSidePrice(row, false)) {
                    // A row priced exactly at getLastPlus() counts as ask, since the bid fallback
                    // uses a strict less-than, so the two fallbacks never both claim one price.
                    isAskPrice = (rowPrice >= getLastPlus());
                }
            }
        }
        return isAskPrice;
    }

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
                    // When the first market entry has size 0, entryPrice keeps its initial value
                    // 0.0.
                    if (bidViewEntries[i].getSize() != 0) entryPrice = bidViewEntries[i].getPriceDouble();
                    if (rowPrice <= entryPrice) {
                        isBidPrice = true;
                    }
                }
            }
            // Mirrors isAskSidePrice: passing false to the ask test keeps the mutual call from
            // looping.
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
     * True only when the system property debugDepthTable is set to "true", ignoring case; it is
     * read once per panel.
     */
    private final boolean debugDepthTable = Boolean.getBoolean("debugDepthTable");
    private boolean collapseOrders = false;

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
            final int ah = ScaleUtil.deriveSize(14);
            this.downIcon    = ViewUtil.getImageIcon("images/SVG/down-arrow.svg", ah, LAFSettings.getToolBarFgColor());
            this.upIcon      = ViewUtil.getImageIcon("images/SVG/up-arrow.svg",   ah, LAFSettings.getToolBarFgColor());
            this.linkedIcon  = ViewUtil.getImageIcon("images/SVG/gchain.svg",     ah, LAFSettings.getToolBarFgColor());

            CellConstraints cell = new CellConstraints();
            // The spacer in the first column takes a preferred width from
            // priceColumnLocationUpdated and pushes the button right; the arrow labels sit in
            // fixed columns on either side of it.
            setLayout(new FormLayout("pref, center:10dlu, default, center:10dlu",
                         "center:default, 1dlu"));
            add(this.spacerPanel, cell.xy(1,1));
            add(this.arrowLabelL, cell.xy(2,1));
            add(recenterButton,   cell.xy(3,1));
            add(this.arrowLabelR, cell.xy(4,1));
            // Starts with no arrows shown.
            setCenterLocation(0);

        }

        /**
         * call this whenever the column locations/sizes in the depth table are changed.
         */
        public void priceColumnLocationUpdated() {
            try {
                int priceOffset = 0;
                int priceWidth  = 0;
                boolean priceColumnFound = false;
                if (table != null) {
                    TableColumnModel model = table.getColumnModel();
                    // Sums the widths of the columns to the left of position priceIndex; if no
                    // column sits at that position, the spacing stays 0.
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
                    // Centers the button over the price column after subtracting a fixed 20.
                    // Example: offset 200, price width 80, button width 100 gives 200 - 20 - 10 =
                    // 170.
                    spacing = priceOffset - 20 - ((buttonW - priceWidth)/2);
                }
                // Clamped so a wide button or a price column near the left edge never yields a
                // negative preferred width.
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
            Icon icon = null;
            // Only 1 shows the up arrow and only 5 the down arrow; any other value clears both
            // labels.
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
            JButton button = new JButton(text);
            button.addActionListener(actionListener);
            if (isToolbar) {
                button.setForeground(LAFSettings.getToolBarFgColor());
                // Toolbar buttons take a background blended from the button and toolbar colors at
                // weights 0.2 and 0.8.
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
            // The linked icon shows only while the cycle-center action is enabled; nothing changes
            // until depthTicketPrefs is set.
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
            recenterGlobalAction();
        }

    }

    /**
     * @return - the order with the most recent date time, or null if no order has a date time field.
     */
    public OEMessage getMostRecentOrder() {
        return getMostRecentOrder(getAllOrders());
    }

    private OEMessage getMostRecentOrder(Collection<OEMessage> list) {
        OEMessage message = null;
        if (list != null && !list.isEmpty()) {
            // Starts at 0 and compares with a strict greater-than, so orders with a time of 0 or
            // less are never chosen, and on a tie the first order seen wins.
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
        int side = -1;
        if (orders != null && !orders.isEmpty()) {
            for (OEMessage order : orders) {
                int ttype = order.getTradeType();
                // Trade type 1 with field 87 equal to 4 is counted as 99, so it does not group
                // with plain type 1; the coloring code still treats 99 as buy side.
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
        // Folded after the loop, so {6, 6} yields 3 but {6, 3} still yields -1 because the two
        // types differed during the scan.
        if (side == 6) {
            side = 3;
        }
        return side;
    }

    private boolean containsMyOrders(Collection<OEMessage> orders) {
        boolean containsMyOrders = false;
        if ((orders != null) && (orders.size() > 0)) {
            for (OEMessage order : orders) {
                String orderUserName = order.getUsername();
                String oeUserName = OEServerConnection.getOEUserID();
                // The match ignores case; when there is no OE user ID, no order counts as mine.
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

    private class ColoringManager {

        private Color getDragOrdersBgColor(Collection<OEMessage> orders) {
            // Returns null for an empty collection, for mixed trade types (-1), or for any type
            // other than 1, 2, 3 and 99.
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

        private Color getOrdersBgColorOverride(DepthTableRow row, int column) {
            // The column decides the side: sell columns read sell orders and buy columns read buy
            // orders, whatever trade type the orders carry, so a side of -1 is passed on as is.
            // The row's collections are only read here.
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
         * Returns 0 for the best ask level, up to 9 for the tenth distinct price, and 10 when the
         * row has no ask entry, lies below a visited entry, or falls beyond the tenth level.
         * Entries are expected best price first. Example: asks 10.0, 10.0, 10.1, 10.2 with row
         * 10.2 gives tier 2, because the repeated 10.0 is skipped.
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
         * Mirror of the ask tiers with a descending walk: a row priced above a visited bid entry
         * gets 10.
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

    private DepthTradingPrefs depthTicketPrefs;
    /**
     * Empty rather than null, so the length checks and loops below work before any depth arrives.
     */
    private MMViewEntry[] bidViewEntries = new MMViewEntry[0];
    private MMViewEntry[] askViewEntries = new MMViewEntry[0];
    private MMViewEntry[] marketViewEntries = new MMViewEntry[0];

    private ViewModelDepthChangedListener depthChangedListener;
    private boolean hideSpread;
    private ColoringManager coloringManager = new ColoringManager();

}
