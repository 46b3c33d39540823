/*
 * Rolls executed trades up into two side-by-side tables, buys/covers on the left and sells/shorts
 * on the right, where each row holds one symbol's total executed quantity, volume-weighted average
 * price, order count and net volume. addMessage turns each trade message into an AveragePriceEntry
 * keyed by side, symbol and exchange, then either folds the message into the matching entry or
 * appends a new row. New entries are also registered in a map keyed by symbol and exchange only,
 * which net-volume cells sum across both sides. Both tables always carry the same column list:
 * loadLayout and the header field menu rebuild both models together, and the ColumnSynchronizer
 * pairing is dropped and re-created around every rebuild. Once dispose has run, clear, loadLayout,
 * saveLayout, addMessage and the field menu return early.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldSubscribedSymbol;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.printing.PrintableTable;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.common.ui.ArrayListTableModel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * The OE average price view widget.
 */
public class OEExecutionAvgPriceView extends JPanel {
    /**
     * Appended to the caller's node name before any column key is built, so with name "exec" the
     * width of column 2 is stored under "exec.AveragePrice.column2.width"; both tables use the
     * same prefix and so read and write the same keys.
     */
    private static final String LAYOUT_PREFIX = ".AveragePrice.";

    /**
     * Key suffix for the saved column count; loadLayout treats a missing count (read back as -1)
     * as "no saved layout".
     */
    private static final String NUM_COLUMNS_LID = "columnCount";

    private static final String COLUMN_LID = "column";

    /**
     * Per-column suffixes are joined as COLUMN_LID + index + suffix, for example "column0.id" and
     * "column0.width"; the index is the view position at save time.
     */
    private static final String COLUMN_NAME_LID = ".name";

    private static final String COLUMN_ID_LID = ".id";

    private static final String COLUMN_WIDTH_LID = ".width";

    /**
     * This string is both the menu label and the key that links each table's InputMap entry to its
     * ActionMap entry for the copy accelerator.
     */
    private static final String COPY_SELECTED_MENU = OrderEntryStrings.resourceHandler.getString(
            "menu.label.copy.selected");

    /**
     * Used as the menu label and as the InputMap/ActionMap key for the print accelerator, in the
     * same way as the copy string.
     */
    private static final String PRINT_MENU = OrderEntryStrings.MENU_PRINT_STRING;

    private static final String PRINT_PREVIEW_MENU = OrderEntryStrings.MENU_PRINT_PREVIEW_STRING;

    private static final String BUYS_BCOVERS_HEADER = "Buys/Covers";

    private static final String SELLS_SHORTS_HEADER = "Sells/Shorts";

    private static final String AVG_PRICE_HEADER = "AVERAGE PRICE";

    /**
     * Column property IDs: the model passes them to getPropertyValue, and saveLayout persists
     * them, so renaming one stops older saved layouts from matching by ID (loadLayout then falls
     * back to a match by header text).
     */
    private static final String SYMBOL_ID = "symbol";

    private static final String BLOOMBERG_ID = "bloomberg";

    private static final String SIDE_ID = "side";

    private static final String QUANTITY_ID = "qty";

    private static final String AVG_PRICE_ID = "avgPrice";

    private static final String NUM_ORDERS_ID = "numOrders";

    private static final String NET_VOLUME_ID = "netVolume";

    /**
     * Header texts. FieldType.lookUp matches them case-insensitively when an ID does not match,
     * and the field menu relies on this because it maps live columns back to fields through their
     * header values.
     */
    private static final String SYMBOL_STR = OrderEntryStrings.LABEL_SYMBOL;

    private static final String BLOOMBERG_STR = "Bloomberg";

    private static final String SIDE_STR = "Side";

    private static final String QUANTITY_STR = OrderEntryStrings.LABEL_EXEC_QTY;

    private static final String AVG_PRICE_STR = OrderEntryStrings.LABEL_AVERAGE_PRICE;

    private static final String NUM_ORDERS_STR = "#Orders";

    private static final String NET_VOLUME_STR = "NetVol";

    /**
     * Shared by every entry and used for quantities only when qtyUseGroupSep is true; in an
     * English locale 12500 is formatted as "12,500".
     */
    private NumberFormat qtyNumberFormat = NumberFormat.getInstance();

    /**
     * Read by each entry whenever it recalculates, so only quantities formatted after a change
     * would pick up a new value; it is set once, in the constructor.
     */
    private boolean qtyUseGroupSep = false;

    /**
     * Built in a field initializer so that it exists before the constructor body registers it on
     * both table headers; it reads tableModelBuys only when a popup is shown.
     */
    private FieldsMenuManager fieldMenuManager = new FieldsMenuManager();

    /**
     * Holds one entry per distinct rollup key, in the order rows were appended to the buys model;
     * lookups go through AveragePriceEntry.equals, which compares rollup keys.
     */
    private List<AveragePriceEntry> entryListBuys = new ArrayList<AveragePriceEntry>();

    private List<AveragePriceEntry> entryListSells = new ArrayList<AveragePriceEntry>();

    /**
     * Maps "symbol(exchange)" to the entries of both sides for that key, so a buy row and a sell
     * row for the same instrument see the same list when computing net volume.
     */
    private Map<String, List<AveragePriceEntry>> netVolumeEntryMap = new HashMap<String, List<AveragePriceEntry>>();

    /**
     * The table and model fields are set by initComponents; dispose sets both tables to null.
     */
    private AveragePriceTable tableBuys = null;

    private AveragePriceTable tableSells = null;

    private AveragePriceTableModel tableModelBuys = null;

    private AveragePriceTableModel tableModelSells = null;

    private NLabel labelHeader;

    private NLabel labelBuys;

    private NLabel labelSells;

    /**
     * Null between removeColumnSyncListeners and addColumnSyncListeners; it is re-created after
     * every column rebuild so that it pairs the new column models.
     */
    private OEExecutionTrackingView.ColumnSynchronizer columnSynchronizer;

    /**
     * compareAndSet on this flag lets the body of dispose run at most once, however often dispose
     * is called.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);

    /**
     * Standard Constructor.
     */
    public OEExecutionAvgPriceView() {
        // Must run first: everything below names, registers or pairs the tables that
        // initComponents creates.
        initComponents();
        tableBuys.setName("execution.tracking.average.price.table.buys");
        tableSells.setName("execution.tracking.average.price.table.sells");
        // Read after the tables exist but before any entry does, so no quantity has been formatted
        // with the old setting.
        initOESettingsDefaults();

        // On a JTable, addPopupListener attaches to the header, so a right-click on the column
        // headers opens the field menu while a right-click on the rows opens each table's own row
        // menu.
        fieldMenuManager.addPopupListener(tableBuys);
        fieldMenuManager.addPopupListener(tableSells);

        addColumnSyncListeners();
    }

    /**
     * Boolean.valueOf(String) yields true only for "true" in any case; a missing property (null)
     * or any other text yields false, and with no defaults at all the field stays false.
     */
    private void initOESettingsDefaults() {
        OrderEntryDefaults defaults = OESettingsData.getDefaults();

        if (defaults != null) {
            qtyUseGroupSep = Boolean.valueOf(defaults.getProperty(null, "oe.view.numeric.format.group.separator"));
        }
    }

    /**
     * Both tables are merged into one JTable by PDFPrint and printed in landscape; doSelectedRows
     * picks the selected rows instead of the full tables, and showPreview is passed through
     * unchanged.
     */
    private void print(boolean doSelectedRows, boolean showPreview) {

        PrintableTable buyTablePrintable = null;
        PrintableTable sellTablePrintable = null;
        JTable mergedTable = null;

        if (doSelectedRows) {
            // are there selected rows?
            int[] buySelectedRows = tableBuys.getSelectedRows();
            int[] sellSelectedRows = tableSells.getSelectedRows();
            // print only selected rows
            if (buySelectedRows.length <= 0 && sellSelectedRows.length <= 0) {
                // no rows selected - alert user
                JOptionPane.showMessageDialog(this, "Please select at least one row");
            } else {
                buyTablePrintable = new PrintableTable(tableBuys, tableBuys.getSelectedRows(), "Buys");
                sellTablePrintable = new PrintableTable(tableSells, tableSells.getSelectedRows(), "Sells");
                mergedTable = PDFPrint.mergeTables(buyTablePrintable, sellTablePrintable);
            }
        } else {
            // The full-table case passes a null row array in place of the selected rows.
            buyTablePrintable = new PrintableTable(tableBuys, null, "Buys");
            sellTablePrintable = new PrintableTable(tableSells, null, "Sells");
            mergedTable = PDFPrint.mergeTables(buyTablePrintable, sellTablePrintable);
        }
        // we have a table - either selected or full
        if (mergedTable != null) {
            PDFPrint.instance().printTable(mergedTable, "", PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
        }

    }

    /**
     * Both getters return null once dispose has run.
     */
    public JTable getTableBuys() {
        return tableBuys;
    }

    public JTable getTableSells() {
        return tableSells;
    }

    /**
     * Applies the same mode to both tables, replacing the AUTO_RESIZE_SUBSEQUENT_COLUMNS mode each
     * table sets in its constructor.
     */
    public void setTableAutoResizeMode(int mode) {
        tableBuys.setAutoResizeMode(mode);
        tableSells.setAutoResizeMode(mode);
    }

    /**
     * Creates the widgets that comprise the Order Entry Average Price view.
     */
    private void initComponents() {
        // Builds a toolbar header strip at NORTH above a one-row grid, with buys on the left and
        // sells on the right; each half is a coloured label above a scroll pane. Under Nimbus the
        // viewports take the panel background and the buys panel gets a right edge, while other
        // looks draw matte borders on the scroll panes.
        tableBuys = new AveragePriceTable(this);
        // The table constructor created its own model; keeping the same object here matters
        // because the field menu rebuilds columns through these model fields and then sizes them
        // through the tables.
        tableModelBuys = (AveragePriceTableModel) tableBuys.getModel();
        JScrollPane scrollPaneBuys = new JScrollPane(tableBuys);
        if (LAFSettings.isNimbusLookAndFeel()) {
            scrollPaneBuys.getViewport().setBackground(LAFSettings.getPanelBgColor());
        } else {
            // Left and bottom edges only, so the buys pane does not double the line the sells pane
            // draws at their shared edge.
            scrollPaneBuys.setBorder(
                    BorderFactory.createMatteBorder(0, 1, 1, 0, LAFSettings.getWindowBorderColor()));
        }

        labelBuys = new NLabel("Buys/Covers");
        labelBuys.setHorizontalAlignment(SwingConstants.CENTER);
        labelBuys.setFontStyle(Font.BOLD, 1);
        // setOpaque below is needed for the label to paint this side colour at all, since labels
        // are transparent by default.
        labelBuys.setBackground(
                OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.BUY));
        labelBuys.setOpaque(true);
        if (LAFSettings.isNimbusLookAndFeel()) {
            labelBuys.setBorder(
                    BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.BLACK),
                            BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        } else {
            labelBuys.setBorder(
                    BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.BLACK),
                            BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        }

        JPanel panelBuys = new JPanel(new BorderLayout(0, 0));
        panelBuys.add(labelBuys, BorderLayout.NORTH);
        panelBuys.add(scrollPaneBuys, BorderLayout.CENTER);

        tableSells = new AveragePriceTable(this);
        tableModelSells = (AveragePriceTableModel) tableSells.getModel();

        JScrollPane scrollPaneSells = new JScrollPane(tableSells);
        if (LAFSettings.isNimbusLookAndFeel()) {
            scrollPaneSells.getViewport().setBackground(LAFSettings.getPanelBgColor());
        } else {
            // Unlike the buys pane, this pane adds a right edge (0, 1, 1, 1) so that the outer
            // right side of the view is closed.
            scrollPaneSells.setBorder(
                    BorderFactory.createMatteBorder(0, 1, 1, 1, LAFSettings.getWindowBorderColor()));
        }

        labelSells = new NLabel("Sells/Shorts");
        labelSells.setHorizontalAlignment(SwingConstants.CENTER);
        labelSells.setFontStyle(Font.BOLD, 1);
        labelSells.setBackground(
                OEColorDefaults.getTradeTypeColor(OrderStatus.ORDER_STATUS.EXECUTED, OEColorDefaults.TRADE_TYPES.SELL));
        labelSells.setOpaque(true);
        if (LAFSettings.isNimbusLookAndFeel()) {
            labelSells.setBorder(
                    BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.BLACK),
                            BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        } else {
            labelSells.setBorder(
                    BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.BLACK),
                            BorderFactory.createEmptyBorder(1, 5, 1, 5)));
        }

        JPanel panelSells = new JPanel(new BorderLayout(0, 0));
        panelSells.add(labelSells, BorderLayout.NORTH);
        panelSells.add(scrollPaneSells, BorderLayout.CENTER);

        if (LAFSettings.isNimbusLookAndFeel()) {
            panelBuys.setBorder(
                    BorderFactory.createMatteBorder(0, 0, 0, 1, LAFSettings.getWindowBorderColor()));
        }

        // GridLayout(1, 2) gives both halves equal width whatever their content.
        JPanel panelBuysSells = new JPanel(new GridLayout(1, 2, 0, 0));
        panelBuysSells.add(panelBuys);
        panelBuysSells.add(panelSells);

        labelHeader = new NLabel("AVERAGE PRICE");
        labelHeader.setFontStyle(Font.BOLD, 1);
        labelHeader.setHorizontalAlignment(SwingConstants.CENTER);
        labelHeader.setVerticalAlignment(SwingConstants.CENTER);
        labelHeader.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));

        LAFToolbarPanel headerPanel = new LAFToolbarPanel(new BorderLayout());
        // Uses the toolbar foreground so that the header text contrasts with the LAFToolbarPanel
        // behind it.
        labelHeader.setForeground(LAFSettings.getToolBarFgColor());
        headerPanel.add(labelHeader);

        setLayout(new BorderLayout(0, 0));
        add(headerPanel, BorderLayout.NORTH);
        add(panelBuysSells, BorderLayout.CENTER);
    }

    /**
     * Cleanup all resources and remove listeners.
     */
    public void dispose() {
        // Order matters: the synchronizer is dropped and the header popup listeners are removed
        // while the table fields are still set, then each table clears its model and drops its row
        // mouse listener before the field is nulled.
        if (disposed.compareAndSet(false, true)) {
            entryListBuys.clear();
            entryListSells.clear();
            netVolumeEntryMap.clear();
            removeColumnSyncListeners();

            if (tableBuys != null) {
                fieldMenuManager.removePopupListener(tableBuys);
                tableBuys.dispose();
                tableBuys = null;
            }

            if (tableSells != null) {
                fieldMenuManager.removePopupListener(tableSells);
                tableSells.dispose();
                tableSells = null;
            }
        }
    }

    private void addColumnSyncListeners() {
        columnSynchronizer = new OEExecutionTrackingView.ColumnSynchronizer();
        columnSynchronizer.setTablePair(tableBuys, tableSells);
    }

    private void removeColumnSyncListeners() {
        if (columnSynchronizer != null) {
            columnSynchronizer.dispose();
            columnSynchronizer = null;
        }
    }

    /**
     * Clear the tables and internal lists.
     */
    public void clear() {
        // The lists, the net-volume map and both models are cleared together, so net volumes of
        // entries added later do not sum rows that are no longer shown.
        if (disposed.get()) {
            return;
        }

        entryListBuys.clear();
        entryListSells.clear();
        netVolumeEntryMap.clear();

        tableBuys.clearTable();
        tableSells.clearTable();
    }

    /**
     * Load column header and width information from a SettingsData object.
     *
     * @param name the name of the container's preference node in the SettingsData
     *             structure.
     */
    public void loadLayout(String name, SettingsData layout) {
        // The synchronizer is removed first so that the structure change on one table is not
        // pushed onto the other halfway through; both tables then load the same keys and end up
        // with the same columns before pairing resumes.
        if (disposed.get()) {
            return;
        }
        removeColumnSyncListeners();

        tableBuys.loadLayout(name, layout);
        tableSells.loadLayout(name, layout);

        addColumnSyncListeners();

    }

    /**
     * Create a preference node to persist the container's data such as column
     * header names and widths to the specified SettingsData object.
     *
     * @param name the name of the container's preference node to create in the
     *             SettingsData structure.
     */
    public void saveLayout(String name, SettingsData layout) {
        // Both tables write to the same keys under the same node, one after the other.
        if (disposed.get()) {
            return;
        }

        tableBuys.saveLayout(name, layout);
        tableSells.saveLayout(name, layout);
    }

    /**
     * Sets the font for the tables.
     *
     * @param font a Font object containing the desired font.
     */
    @Override
    public void setFont(Font font) {
        // Besides later calls, this can run while the JPanel constructor installs look-and-feel
        // defaults, before initComponents has created the tables and labels, and again after
        // dispose; the null checks cover both cases.
        super.setFont(font);
        if (tableBuys != null) {
            tableBuys.setFont(font);
        }
        if (tableSells != null) {
            tableSells.setFont(font);
        }
        if (labelBuys != null) {
            labelBuys.setFont(font);
        }
        if (labelSells != null) {
            labelSells.setFont(font);
        }
        if (labelHeader != null) {
            labelHeader.setFont(font);
        }
    }

    /**
     * Add a trade message containing price, quantity, side and symbol to respective
     * table.
     *
     * @param message the message containing the trade. Will add to table only if
     *                the message is a trade message with a buy or sell side.
     */
    public void addMessage(OEMessage message) {
        // A temporary entry is built first to work out side and rollup key; its constructor has
        // already folded the message into its own totals. If an entry with the same key exists,
        // the message goes into that entry and the temporary one is dropped. For example, a buy of
        // 100 at 10 followed by a buy of 300 at 11 on the same symbol and exchange gives one row
        // with quantity 400 and average (1000 + 3300) / 400 = 10.75.
        if (disposed.get()) {
            return;
        }

        if (!(message instanceof OETradeMessage)) {
            return;
        }

        OETradeMessage tradeMessage = (OETradeMessage) message;

        AveragePriceTable table = null;
        AveragePriceTable otherTable = null;
        List<AveragePriceEntry> entryList = null;
        AveragePriceEntry tmpEntry = new AveragePriceEntry(tradeMessage);

        // Messages whose side maps to no TradeType, or to one that is neither buy nor sell, leave
        // both flags false and are dropped here.
        if (tmpEntry.isBuySide()) {
            table = tableBuys;
            entryList = entryListBuys;
            otherTable = tableSells;
        } else if (tmpEntry.isSellSide()) {
            table = tableSells;
            entryList = entryListSells;
            otherTable = tableBuys;
        } else {
            // not a buy or sell side, return
            return;
        }

        // contains and indexOf both use AveragePriceEntry.equals, a linear scan by rollup key.
        if (entryList.contains(tmpEntry)) {
            // match
            int index = entryList.indexOf(tmpEntry);
            AveragePriceEntry entry = entryList.get(index);
            entry.addMessage(tradeMessage);
        } else {
            // no match, add new entry
            entryList.add(tmpEntry);

            // add to rollup map
            String netVolumeRollupKey = tmpEntry.getNetVolumeRollupKey();
            // This key leaves out the side, so buy and sell entries for the same symbol and
            // exchange share one list.
            List<AveragePriceEntry> list = netVolumeEntryMap.get(netVolumeRollupKey);
            if (list == null) {
                list = new ArrayList<AveragePriceEntry>();
                netVolumeEntryMap.put(netVolumeRollupKey, list);
            }
            list.add(tmpEntry);

            // Only new entries are appended to the model; existing ones change in place and show
            // up through the repaints below.
            table.addEntry(tmpEntry);
        }

        // repaint
        table.repaint();
        // The other side is repainted too, because its rows for the same symbol and exchange
        // compute net volume from a list this entry may have just changed.
        otherTable.repaint();
    }

    /**
     * Create a preferred string representation of the symbol based on user
     * preferences and data availability.
     *
     * @return a string representation of the value.
     */
    private static String getSymbolDisplay(OEMessage message) {
        // See if the symbology settings view has settings for this symbol.
        String displaySymbol = OEExecutionTrackingView.getPreferredSymbolDisplayString(message.getSymbol(), message);
        // Fallback order: the preferred symbology string first, then field 570 read as a
        // subscribed-symbol field, then field 787 parsed by SymbologyInfo; when all three are
        // missing the result is null, which getPropertyValue shows as a blank cell.
        if (displaySymbol == null) {
            OEFieldSubscribedSymbol subscribeField = (OEFieldSubscribedSymbol) message.findField(570);
            if (subscribeField != null) {
                displaySymbol = subscribeField.getDisplayString();
            } else {
                OEFieldString subscribeString = (OEFieldString) message.findField(787);
                if (subscribeString != null) {
                    String sub = subscribeString.getString();
                    SymbologyInfo symInfo = new SymbologyInfo(sub);
                    displaySymbol = symInfo.getDisplayString();
                }
            }
        }
        return displaySymbol;
    }

    /**
     * Table to keep track of executions, quantity traded and price.
     */
    private class AveragePriceTable extends JTable {

        /**
         * Row-area context menu with copy and the three print actions; the header area uses the
         * shared field menu.
         */
        private NPopupMenu rowPopupMenu;

        private RowMouseListener rowMouseListener = null;

        private AveragePriceTableModel tableModel;

        /**
         * Needed by the print actions, which call print on the enclosing view so that both tables
         * are printed together.
         */
        private OEExecutionAvgPriceView parent;

        /**
         * Constructor.
         */
        public AveragePriceTable(OEExecutionAvgPriceView parent) {
            // Each table creates and owns its own model, so buys and sells rows never mix even
            // though the column lists are kept identical.
            super(new AveragePriceTableModel());
            this.parent = parent;

            tableModel = (AveragePriceTableModel) getModel();

            // set the table selection mode to allow multiple row selection.
            getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            NSwingUtils.showGrid(this, false);
            setCellSelectionEnabled(false);
            setColumnSelectionAllowed(false);
            setRowSelectionAllowed(true);
            setAutoResizeMode(AUTO_RESIZE_SUBSEQUENT_COLUMNS);
            setAutoscrolls(true);
            setMinimumSize(new Dimension(0, 0));
            // The same renderer is registered for both String and Object column classes, so side
            // colours and alignment apply across the row.
            setDefaultRenderer(String.class, new AveragePriceCellRenderer());
            setDefaultRenderer(Object.class, new AveragePriceCellRenderer());
            setAutoCreateRowSorter(true);
            ((TableRowSorter) getRowSorter()).setSortsOnUpdates(false);
            // Initial viewport height of six rows; setFont later recomputes the row height and
            // resets the preferred height to four rows.
            NSwingUtils.setPreferredViewRows(this, 6);

            tableModel.initColumnWidths(this);

            initPopupMenu();
        }

        /**
         * Perform necessary resource cleanup.
         */
        public void dispose() {
            // Clears the rows and detaches the row mouse listener; the view's dispose removes the
            // header listener separately.
            clearTable();
            if (rowMouseListener != null) {
                removeMouseListener(rowMouseListener);
                rowMouseListener = null;
            }
        }

        private void initPopupMenu() {
            // The platform menu shortcut modifier is Ctrl on most systems and Command on macOS.
            int menuKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

            // Create key accelerator to copy the selected table entries.
            KeyStroke copyKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, menuKeyMask);
            CopySelectedAction copyAction = new CopySelectedAction(this, COPY_SELECTED_MENU);
            // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT fires while focus is anywhere inside this table;
            // each table binds a copy action to itself, so the shortcut copies only the focused
            // table's selection.
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(copyKeyStroke, COPY_SELECTED_MENU);
            getActionMap().put(COPY_SELECTED_MENU, copyAction);

            // Create key accelerator to print all the table entries.
            KeyStroke printKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_P, menuKeyMask);
            PrintAction printAction = new PrintAction(PRINT_MENU);
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(printKeyStroke, PRINT_MENU);
            getActionMap().put(PRINT_MENU, printAction);

            JMenuItem copySelectedMenuItem = new JMenuItem(copyAction);
            copySelectedMenuItem.setAccelerator(copyKeyStroke);
            // Print Selection has no accelerator; it is reached only from the popup.
            JMenuItem printSelectedRowsMI = new JMenuItem(new PrintSelectedRowsAction("Print Selection"));
            JMenuItem printMI = new JMenuItem(printAction);
            printMI.setAccelerator(printKeyStroke);
            JMenuItem printPreviewMI = new JMenuItem(new PrintPreviewAction(PRINT_PREVIEW_MENU));

            rowPopupMenu = new NPopupMenu();

            rowPopupMenu.add(copySelectedMenuItem);

            rowPopupMenu.add(new JSeparator());
            rowPopupMenu.add(printMI);
            rowPopupMenu.add(printSelectedRowsMI);
            rowPopupMenu.add(printPreviewMI);

            rowMouseListener = new RowMouseListener();
            addMouseListener(rowMouseListener);

        }

        /**
         * Prints all rows of both tables, with no preview.
         */
        class PrintAction extends AbstractAction {

            public PrintAction(String name) {
                putValue(Action.NAME, name);
            }

            public void actionPerformed(ActionEvent e) {
                parent.print(false, false);
            }

        }

        /**
         * Prints the selected rows of both tables, or alerts when neither table has a selection.
         */
        class PrintSelectedRowsAction extends AbstractAction {

            public PrintSelectedRowsAction(String name) {
                putValue(Action.NAME, name);
            }

            public void actionPerformed(ActionEvent e) {
                parent.print(true, false);
            }

        }

        /**
         * Previews all rows of both tables.
         */
        class PrintPreviewAction extends AbstractAction {

            public PrintPreviewAction(String name) {
                putValue(Action.NAME, name);
            }

            public void actionPerformed(ActionEvent e) {
                 parent.print(false, true);
            }
        }
        /**
         * Clear the table data.
         */
        public void clearTable() {
            tableModel.clearObjectList();
        }

        /**
         * row is a view index; it is converted through the row sorter before the model is read,
         * because sorting makes view and model order differ.
         */
        public AveragePriceEntry getEntry(int row) {
            int mrow = convertRowIndexToModel(row);
            return tableModel.getObjectAt(mrow);
        }

        public void addEntry(AveragePriceEntry entry) {
            // Appends at the end of the model; the row sorter decides where the new row appears in
            // the view.
            tableModel.addObject(entry);
        }

        /**
         * Sets the font for the table.
         *
         * @param font a Font object containing the desired font.
         */
        @Override
        public void setFont(Font font) {
            // The header font is changed too, and the row height is recomputed because JTable does
            // not size rows from its font on its own.
            super.setFont(font);

            JTableHeader header = getTableHeader();
            if (header != null) {
                header.setFont(font);
            }

            initRowHeight();
        }

        /**
         * The sample text mixes tall capitals with descenders so that the bounds cover the font's
         * full ascent and descent; a bounds height of 15 gives rows 19 pixels high.
         */
        private void initRowHeight() {
            // calculate row height based on font size
            FontMetrics fontMetrics = getFontMetrics(getFont());
            // pick chars to use to calculate row height
            Rectangle2D bounds = fontMetrics.getStringBounds("WXOQgqj", getGraphics());
            // use 4 pixels for margins
            int height = (int) bounds.getHeight() + 4;
            setRowHeight(height);
            NSwingUtils.setPreferredViewRows(this, 4);
        }

        /**
         * Load column header and width information from a SettingsData object.
         *
         * @param name the name of the container's preference node in the SettingsData
         *             structure.
         */
        public void loadLayout(String name, SettingsData layout) {
            // Each saved column ID is resolved by ID and then by header text; unknown IDs and
            // repeats are skipped, and a missing width falls back to the field default. A saved
            // count of 3 with IDs "qty", "qty" and "foo" yields one Qty column. If nothing
            // survives, the current columns stay untouched.
            name = name + LAYOUT_PREFIX;
            int numberOfColumns = layout.getInt(name + NUM_COLUMNS_LID, -1);

            if (numberOfColumns != -1) {
                ArrayList<String> columnHeaders = new ArrayList<String>(numberOfColumns);
                ArrayList<String> columnIDs = new ArrayList<String>(numberOfColumns);
                ArrayList<Integer> columnWidths = new ArrayList<Integer>(numberOfColumns);

                for (int c = 0; c < numberOfColumns; c++) {
                    String columnKey = layout.get(name + COLUMN_LID + c + COLUMN_ID_LID, null);
                    int columnWidth = layout.getInt(name + COLUMN_LID + c + COLUMN_WIDTH_LID, -1);

                    FieldType field = FieldType.lookUp(columnKey);
                    // if field exists and isn't already included, add it
                    if (field != null && !columnIDs.contains(columnKey)) {
                        columnHeaders.add(field.getName());
                        columnIDs.add(columnKey);
                        if (columnWidth < 0) {
                            columnWidth = field.getDefaultWidth();
                        }
                        columnWidths.add(columnWidth);
                    }
                }

                if (columnIDs.size() > 0) {
                    // create new columns
                    tableModel.setColumns(columnHeaders, columnIDs);
                    // Firing the structure change makes the JTable rebuild its TableColumns from
                    // the model, so widths can only be applied after it, by index in the same
                    // order as columnIDs.
                    tableModel.fireTableStructureChanged();

                    for (int c = 0; c < columnIDs.size(); c++) {
                        TableColumn column = columnModel.getColumn(c);
                        int width = columnWidths.get(c);
                        column.setWidth(width);
                        column.setPreferredWidth(width);
                        if (c == columnIDs.size() - 1) {
                            // The last column is fitted to its header so that it takes up what the
                            // earlier fixed widths leave.
                            column.sizeWidthToFit();
                        }
                    }

                    revalidate();
                }
            }
        }

        /**
         * Create a preference node to persist the container's data such as table column
         * header names and widths to the specified SettingsData object.
         *
         * @param name the name of the container's preference node to create in the
         *             SettingsData structure.
         */
        public void saveLayout(String name, SettingsData layout) {
            // Columns are walked in view order and mapped to model indexes for their IDs, so a
            // column the user dragged to the front is saved as column0 and comes back first on
            // load.
            name = name + LAYOUT_PREFIX;

            // The saved count is the number of visible columns, and every index below it gets both
            // an id and a width key.
            int columnCount = columnModel.getColumnCount();

            // save the number of columns counted
            layout.putInt(name + NUM_COLUMNS_LID, columnCount);

            for (int c = 0; c < columnCount; c++) {
                int modelColumn = convertColumnIndexToModel(c);
                String columnProperty = tableModel.getColumnProperty(modelColumn);

                TableColumn tc = columnModel.getColumn(c);
                int columnWidth = tc.getWidth();

                layout.put(name + COLUMN_LID + c + COLUMN_ID_LID, columnProperty);
                layout.putInt(name + COLUMN_LID + c + COLUMN_WIDTH_LID, columnWidth);
            }
        }

        /**
         * All three events are checked because the popup trigger comes on press on some platforms
         * and on release on others.
         */
        private class RowMouseListener extends MouseAdapter {
            public void mouseClicked(MouseEvent me) {
                checkPopup(me);
            }

            public void mousePressed(MouseEvent me) {
                checkPopup(me);
            }

            public void mouseReleased(MouseEvent me) {
                checkPopup(me);
            }

            private void checkPopup(MouseEvent me) {
                if (me.isPopupTrigger()) {
                    rowPopupMenu.show(me.getComponent(), me.getX(), me.getY());
                }
            }
        }

    }

    // //////////////////////////////////////////////////////////////
    // Table Model
    // //////////////////////////////////////////////////////////////

    private class AveragePriceTableModel extends ArrayListTableModel<AveragePriceEntry> {
        /**
         * The default columns are the FieldType values flagged as default, in declaration order:
         * symbol, side, quantity and average price. The model is read-only.
         */
        public AveragePriceTableModel() {
            ArrayList<String> headerList = new ArrayList<String>();
            ArrayList<String> propertyList = new ArrayList<String>();

            FieldType[] all = FieldType.values();
            for (FieldType field : all) {
                if (field.isDefaultField()) {
                    headerList.add(field.getName());
                    propertyList.add(field.getID());
                }
            }

            setColumns(headerList, propertyList);
            setDefaultEditable(false);
        }

        /**
         * Takes a model column index: numeric columns align right, the order count is centred and
         * text columns align left.
         */
        public int getColumnAlignment(int c) {
            String property = getColumnProperty(c);
            if (AVG_PRICE_ID.equals(property) || QUANTITY_ID.equals(property) || NET_VOLUME_ID.equals(property)) {
                return SwingConstants.RIGHT;
            } else if (NUM_ORDERS_ID.equals(property)) {
                return SwingConstants.CENTER;
            } else {
                return SwingConstants.LEFT;
            }
        }

        @Override
        protected Object getPropertyValue(AveragePriceEntry entry, String property) {
            // Quantity, average price and order count come back as preformatted strings, while net
            // volume is computed on every call. Unknown properties and null values become "" so
            // that the renderer never receives null.
            Object value = null;

            if (entry != null) {
                if (property.equals(SYMBOL_ID)) {
                    value = entry.getDisplaySymbol();
                } else if (property.equals(BLOOMBERG_ID)) {
                    value = entry.getBloombergSymbol();
                } else if (property.equals(SIDE_ID)) {
                    value = entry.getDisplaySide();
                } else if (property.equals(QUANTITY_ID)) {
                    value = entry.getDisplayTotalQuantity();
                } else if (property.equals(AVG_PRICE_ID)) {
                    value = entry.getDisplayAveragePrice();
                } else if (property.equals(NUM_ORDERS_ID)) {
                    value = entry.getDisplayNumberOrders();
                } else if (property.equals(NET_VOLUME_ID)) {
                    value = entry.getNetVolume();
                }
            }

            if (value == null) {
                value = "";
            }

            return value;
        }

        /**
         * Left empty because the model is marked non-editable, so no cell edit should reach it.
         */
        @Override
        protected void setPropertyValue(AveragePriceEntry entry, String property, Object value) {
        }
    }

    // //////////////////////////////////////////////////////////////
    // Table Support Classes
    // //////////////////////////////////////////////////////////////

    /**
     * Holds data for an entry that could produce some kind of average price
     */
    private class AveragePriceEntry {
        /**
         * Identity of the entry for equals and hashCode, built as side + "-" + symbol +
         * "(exchange)"; side text S, symbol "ABC" and exchange 12 give "S-ABC(12)".
         */
        private String rollupKey;

        /**
         * The same symbol and exchange without the side, "ABC(12)" in the example above, used to
         * group entries for net volume.
         */
        private String netVolumeRollupKey;

        private String displaySymbol;

        private String bloombergSymbol;

        /**
         * The symbol from the "T" alternate symbology, or "" when there is none; it is used only
         * to build both rollup keys.
         */
        private String rentazoSymbol;

        private String displaySide;

        private String displayTotalQty;

        private String displayAveragePrice;

        private String displayNumberOrders;

        /**
         * Raw side code from getOrderSide; codes 1, 2, 3 and 99 get fixed labels here and fixed
         * colours in the renderer.
         */
        private int side = 0;

        private boolean isSideBuy = false;

        private boolean isSideSell = false;

        /**
         * Null until the first message with field 443 arrives, then fixed for the life of the
         * entry.
         */
        private Integer precision = null;

        private long totalQty = 0L;

        private double totalPrice = 0;

        private String symbol = null;

        /**
         * Keyed by the value of field 443, so a message that repeats a key replaces that quantity
         * instead of adding to it.
         */
        private HashMap<Long, Long> messageQuantityMap = new HashMap<Long, Long>();

        /**
         * Holds price times quantity for each key, so the sum divided by total quantity gives the
         * volume-weighted average.
         */
        private HashMap<Long, Double> messagePriceValueMap = new HashMap<Long, Double>();

        /**
         * A set of upper-cased field 253 values, so repeats and case variants count as one order.
         */
        private HashSet<String> mainOrderIdsMap = new HashSet<String>();

        /**
         * Kept so that getDisplaySymbol can recompute the symbol text from the first message on
         * every repaint.
         */
        private OEMessage initialMessage = null;

        public AveragePriceEntry(OETradeMessage initialMessage) {
            // Side and symbol fields are settled, and null side text is replaced by "", before the
            // rollup keys are built; only then is the first message folded in through addMessage.
            this.initialMessage = initialMessage;

            // get side
            side = OEExecutionTrackingView.getOrderSide(initialMessage);
            TradeType tradeType = TradeType.fromValue(side);
            if (tradeType != null) {
                // Known side codes get fixed labels, and any other code falls back to the
                // TradeType name.
                displaySide = getSideString(side, tradeType.getName());
                isSideBuy = TradeType.isBuy(tradeType);
                isSideSell = TradeType.isSell(tradeType);
            }

            // initialize symbol fields
            symbol = initialMessage.getSymbol();
            displaySymbol = getSymbolDisplay(initialMessage);

            bloombergSymbol = OEExecutionTrackingView.getAlternateSymbology("BLT", symbol, initialMessage);
            rentazoSymbol = OEExecutionTrackingView.getAlternateSymbology("T", symbol, initialMessage);

            // if none, use an empty rentazo symbol.
            if (rentazoSymbol == null) {
                rentazoSymbol = "";
            }

            if (displaySide == null) {
                displaySide = "";
            }

            rollupKey = initRollupKey(rentazoSymbol, displaySide, initialMessage);

            netVolumeRollupKey = initNetVolumeRollupKey(rentazoSymbol, initialMessage);

            // add initial message (this will also recalculate total quantity and
            // average price)
            addMessage(initialMessage);
        }

        /**
         * Codes 1, 2, 3 and 99 map to the bought, sold, shorted and covered strings; anything else
         * takes the supplied default.
         */
        private String getSideString(int side, String defaultSideStr) {
            String sideStr = null;
            switch (side) {
                case 1:
                    sideStr = OrderEntryStrings.BOUGHT_STRING;
                    break;
                case 2:
                    sideStr = OrderEntryStrings.SOLD_STRING;
                    break;
                case 3:
                    sideStr = OrderEntryStrings.SHORTED_STRING;
                    break;
                case 99:
                    sideStr = OrderEntryStrings.COVERED_STRING;
                    break;
                default:
                    sideStr = defaultSideStr;
                    break;
            }
            return sideStr;
        }

        public boolean isBuySide() {
            return isSideBuy;
        }

        public boolean isSellSide() {
            return isSideSell;
        }

        public String getDisplaySymbol() {
            // The display symbol is recomputed on every call, so a change to symbology preferences
            // shows on the next repaint. The same fallbacks as in the constructor are applied
            // through getSymbolDisplay. A null shows as a blank cell.
            if (initialMessage != null) {
                // update symbol to reflect what user wants / may have changed.
                displaySymbol = getSymbolDisplay(initialMessage);
            }
            return displaySymbol;
        }

        public String getBloombergSymbol() {
            return bloombergSymbol;
        }

        public int getSide() {
            return side;
        }

        public String getDisplaySide() {
            return displaySide;
        }

        public String getDisplayAveragePrice() {
            return displayAveragePrice;
        }

        public long getTotalQuantity() {
            return totalQty;
        }

        public String getDisplayTotalQuantity() {
            return displayTotalQty;
        }

        public int getNumberOrders() {
            return mainOrderIdsMap.size();
        }

        public String getDisplayNumberOrders() {
            return displayNumberOrders;
        }

        /**
         * Sums over every entry with the same symbol and exchange, this one included: buy entries
         * add and all others subtract. A buy entry of 400, a sell entry of 150 and a short entry
         * of 100 give 400 - 250 = 150, shown on all three rows. It returns 0 when no list exists.
         */
        public long getNetVolume() {
            List<AveragePriceEntry> entryList = netVolumeEntryMap.get(netVolumeRollupKey);

            if (entryList != null && !entryList.isEmpty()) {
                long buyQty = 0;
                long sellQty = 0;

                for (AveragePriceEntry entry : entryList) {
                    if (entry.isSideBuy) {
                        buyQty += entry.getTotalQuantity();
                    } else {
                        sellQty += entry.getTotalQuantity();
                    }
                }

                return buyQty - sellQty;
            }

            return 0;
        }

        public void addMessage(OETradeMessage message) {

            // key on exec ID to avoid counting the same trades.
            Long execID = message.getLongValue(443);
            if (execID != null) {
                long quantity = getQuantityTraded(message);
                double price = getPriceTraded(message);
                double priceValue = price * quantity;

                // Re-sending the same key with 120 after 100 leaves 120 for that key, not 220.
                messageQuantityMap.put(execID, quantity);
                messagePriceValueMap.put(execID, priceValue);

                // key on main order id to get a count of the main orders.
                String mainOrderID = message.getString(253);
                if (mainOrderID != null) {
                    mainOrderIdsMap.add(mainOrderID.toUpperCase());
                    // The order count text is set only when field 253 is present; an entry that
                    // never receives it keeps a null count and shows a blank cell.
                    displayNumberOrders = Integer.toString(mainOrderIdsMap.size());
                }

                // Must come before recalculate, which rounds with precision; only the first
                // qualifying message decides it.
                initAvgPricePrecision(message);

                // after adding new message, recalculate avg price and qty
                recalculate();
            }
        }

        /**
         * Totals are rebuilt from both maps on every call, so a replaced value drops out cleanly.
         * For executions of 100 at 10.00 and 300 at 11.00, the totals are 400 and 4300, the
         * average is 10.75, and it is rounded and formatted to the entry's precision. A total
         * quantity of zero or less gives an average of 0.0.
         */
        private void recalculate() {
            totalQty = 0;
            totalPrice = 0;
            for (Long qty : messageQuantityMap.values()) {
                totalQty += qty;
            }

            for (Double priceValue : messagePriceValueMap.values()) {
                totalPrice += priceValue;
            }

            if (qtyUseGroupSep) {
                displayTotalQty = qtyNumberFormat.format(totalQty);
            } else {
                displayTotalQty = Long.toString(totalQty);
            }

            double avgPrice = (totalQty > 0) ? (totalPrice / totalQty) : 0.0;
            avgPrice = Util.strictRound(avgPrice, precision);
            displayAveragePrice = NumberFormatUtil.roundDoubleTo(avgPrice, precision);
        }

        /**
         * Get the last quantity traded from an execution or trade message.
         *
         * @param message the message containing the quantity traded value.
         * @return a long integer representing the number of shares traded.
         */
        private long getQuantityTraded(OEMessage message) {
            // The first of fields 36, 22 and 65284 that is present is used, and it counts only if
            // it is an OEFieldLong. A present field of another type yields 0 without trying the
            // later fields.
            long shares = 0;
            OEField field = message.findField(36);

            // fall back to the volume traded field
            if (field == null) {
                field = message.findField(22);
            }

            // check rentazo specific traded shares field
            if (field == null) {
                field = message.findField(65284);
            }

            if (field instanceof OEFieldLong) {
                shares = ((OEFieldLong) field).getLongInteger();
            }
            return shares;
        }

        /**
         * Get the last price traded from an execution or trade message.
         *
         * @param message the message containing the price traded value.
         * @return a double representing the price.
         */
        private double getPriceTraded(OEMessage message) {
            // Tries fields 62, 24601 and 61 in that order and uses the base price of the first one
            // found; with none present the price is 0, so the execution adds quantity but no price
            // value.
            double price = 0;
            OEFieldPrice priceField = message.getPrice(62);
            if (priceField == null) {
                priceField = message.getPrice(24601);
            }

            if (priceField == null) {
                priceField = message.getPrice(61);
            }

            if (priceField != null) {
                price = priceField.getBasePrice();
            }
            return price;
        }

        /**
         * Set the price precision based on user's preferences (stored in the
         * OESettingsData object) and the message's exchange field.
         *
         * @param message the message containing the price.
         */
        private void initAvgPricePrecision(OEMessage message) {
            // Runs its body only once. Precision starts at 7; when field 29 is present and a
            // security/exchange set is found for the instrument category, that set's
            // "oe.default.decimal.precision" is used, with 9 when the set lacks it.
            if (precision != null) {
                return;
            }

            precision = 7;

            OEFieldLong exchangeField = (OEFieldLong) message.findField(29);
            if (exchangeField != null) {
                String sandeKey = null;
                int exchange = exchangeField.getInteger();
                // Categories are checked in order: future, option, future option, and stock for
                // everything else.
                if (message.isFuture()) {
                    sandeKey = OrderEntryDefaults.getSecurityAndExchangeSetID(exchange,
                            "futuresExchanges");
                } else if (message.isOption()) {
                    sandeKey = OrderEntryDefaults.getSecurityAndExchangeSetID(exchange,
                            "optionExchanges");
                } else if (message.isFutureOption()) {
                    sandeKey = OrderEntryDefaults.getSecurityAndExchangeSetID(exchange,
                            "optionFuturesExchanges");
                } else {
                    sandeKey = OrderEntryDefaults.getSecurityAndExchangeSetID(exchange,
                            "stockExchanges");
                }

                if (sandeKey != null) {
                    OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
                    if (oeDefaults != null) {
                        OrderDefaultSet orderDefaultSet = oeDefaults.getOrderDefaultSet(sandeKey);
                        if (orderDefaultSet != null) {
                            precision = orderDefaultSet.getIntProperty("oe.default.decimal.precision", 9);
                        }
                    }
                }
            }
        }

        /**
         * Returns 0 when field 29 is missing, so all such messages for one symbol share the "(0)"
         * key suffix.
         */
        private int getExchange(OEMessage message) {
            int exchange = 0;
            OEFieldLong field = (OEFieldLong) message.findField(29);
            if (field != null) {
                exchange = field.getInteger();
            }
            return exchange;
        }

        private String getNetVolumeRollupKey() {
            return netVolumeRollupKey;
        }

        /**
         * With symbol "ABC" and exchange 12 the result is "ABC(12)"; a null symbol becomes "",
         * giving "(12)".
         */
        private String initNetVolumeRollupKey(String rentazoSymbol, OEMessage message) {
            String tmpSymbol = rentazoSymbol;
            if (tmpSymbol == null) {
                tmpSymbol = "";
            }

            int exchange = getExchange(message);

            return tmpSymbol + "(" + exchange + ")";
        }

        /**
         * Null parts become "", so side text S with no symbol on exchange 0 gives "S-(0)".
         */
        private String initRollupKey(String rentazoSymbol, String displaySide, OEMessage message) {
            String tmpSymbol = rentazoSymbol;
            if (tmpSymbol == null) {
                tmpSymbol = "";
            }

            String tmpSide = displaySide;
            if (tmpSide == null) {
                tmpSide = "";
            }

            int exchange = getExchange(message);

            return tmpSide + "-" + tmpSymbol + "(" + exchange + ")";
        }

        @Override
        public int hashCode() {
            // Hashes only rollupKey, matching equals, so two entries that are equal also share a
            // hash.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((rollupKey == null) ? 0 : rollupKey.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            // Compares by rollup key (side, rentazo symbol and exchange) rather
            // than by instance, so contains and indexOf find the matching entry.

            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // An exact class match is required, so an object of any other class is never equal to
            // an entry.
            if (getClass() != obj.getClass()) {
                return false;
            }

            AveragePriceEntry other = (AveragePriceEntry) obj;
            if (rollupKey == null) {
                if (other.rollupKey != null) {
                    return false;
                }
            } else if (!rollupKey.equals(other.rollupKey)) {
                return false;
            }
            return true;
        }

    }

    /**
     * Renderer for rows in the average price view table.
     */
    private static class AveragePriceCellRenderer extends DefaultTableCellRenderer {
        // spacing on the left and right of the text for readability.
        private Border emptyBorder = BorderFactory.createEmptyBorder(0, 5, 0, 5);

        /**
         * The padding border is also set again on each render call, because the superclass swaps
         * borders for focus.
         */
        public AveragePriceCellRenderer() {
            setBorder(emptyBorder);
        }

        /**
         * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
         *      java.lang.Object, boolean, boolean, int, int)
         */
        public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            // The casts tie this renderer to AveragePriceTable and its model.
            AveragePriceTable table = (AveragePriceTable) inTable;
            AveragePriceTableModel model = (AveragePriceTableModel) table.getModel();

            // get the entry at the specified row
            AveragePriceEntry entry = table.getEntry(row);

            // The superclass call sets the text and default colours first; the font, border,
            // alignment and colours below then override it.
            super.getTableCellRendererComponent(inTable, inValue, isSelected, hasFocus, row, column);
            setFont(table.getFont());
            setBorder(emptyBorder);

            // The alignment lookup needs a model column, because the user can reorder columns in
            // the view.
            int modelColumn = table.convertColumnIndexToModel(column);
            int alignment = model.getColumnAlignment(modelColumn);
            setHorizontalAlignment(alignment);

            Color bg = getEntryBackgroundColor(entry);
            Color fg = getEntryForegroundColor(entry);

            setForeground(fg);

            // A selected row shows a darker shade of its own side colour in place of the
            // look-and-feel selection colour.
            if (isSelected) {
                setBackground(bg.darker());
            } else {
                setBackground(bg);
            }

            return this;
        }

        /**
         * Uses the executed-trade row background for the entry's side, and white when the side has
         * no colour mapping or the colour lookup returns null.
         */
        private static Color getEntryBackgroundColor(AveragePriceEntry entry) {
            Color bg = null;

            if (entry != null) {
                LAFOrderColors.SideEnum sideEnum = getSideEnum(entry.getSide());
                if (sideEnum != null) {
                    bg = LAFSettings.getOrderColors().getTradeRowBgColor(sideEnum,
                            LAFOrderColors.OrderStatusEnum.EXECUTED);
                }
            }

            if (bg == null) {
                bg = Color.WHITE;
            }

            return bg;
        }

        /**
         * Uses the executed-trade row foreground for the side, and black when no colour is found.
         */
        private static Color getEntryForegroundColor(AveragePriceEntry entry) {
            Color fg = null;
            if (entry != null) {
                LAFOrderColors.SideEnum sideEnum = getSideEnum(entry.getSide());
                if (sideEnum != null) {
                    fg = LAFSettings.getOrderColors().getTradeRowFgColor(sideEnum,
                            LAFOrderColors.OrderStatusEnum.EXECUTED);
                }
            }

            if (fg == null) {
                fg = Color.BLACK;
            }

            return fg;
        }

        /**
         * Side codes 1, 2, 3 and 99 map to BUY, SELL, SELLSHORT and BUYCOVER; any other code
         * yields null, which falls back to the default colours.
         */
        private static LAFOrderColors.SideEnum getSideEnum(int side) {
            LAFOrderColors.SideEnum sideEnum = null;

            switch (side) {
                case 1:
                    sideEnum = LAFOrderColors.SideEnum.BUY;
                    break;
                case 2:
                    sideEnum = LAFOrderColors.SideEnum.SELL;
                    break;
                case 3:
                    sideEnum = LAFOrderColors.SideEnum.SELLSHORT;
                    break;
                case 99:
                    sideEnum = LAFOrderColors.SideEnum.BUYCOVER;
                    break;
                default:
                    // it is null
            }

            return sideEnum;
        }

        public String toString() {
            // Returns the last rendered text.
            return this.getText();
        }
    }

    ////////////////////////////////////////////////////////////////
    // Event-handling helpers
    ////////////////////////////////////////////////////////////////

    private static class CopySelectedAction extends AbstractAction implements ClipboardOwner {
        /**
         * The table this action copies from; each table gets its own instance.
         */
        private JTable table;

        /**
         * Constructor.
         */
        public CopySelectedAction(JTable table, String name) {
            putValue(Action.NAME, name);
            this.table = table;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (table != null) {
                copyDataToClipboard(table, table.getModel());
            }
        }

        private void copyDataToClipboard(JTable table, TableModel tableModel) {
            // Builds tab-separated text, one header line and then one line per selected row, each
            // ending in "\r\n", with columns in view order. Two columns and one selected row give
            // "H1\tH2\r\nv1\tv2\r\n".
            StringBuffer sBuffer = new StringBuffer();
            int colCount = tableModel.getColumnCount();

            // write column names to clipboard
            for (int c = 0; c < colCount; c++) {
                int modelColumn = c;
                if (table != null) {
                    modelColumn = table.convertColumnIndexToModel(c);
                }

                String colName = tableModel.getColumnName(modelColumn);
                sBuffer.append(colName);

                // add the spacers necessary
                if (c < colCount - 1) {
                    sBuffer.append("\t");
                }
            }
            sBuffer.append("\r\n");

            // write selected table cells to clipboard
            int[] selectedRows = table.getSelectedRows();

            if (selectedRows != null) {
                for (int row : selectedRows) {
                    for (int column = 0; column < colCount; column++) {
                        int modelColumn = column;
                        if (table != null) {
                            modelColumn = table.convertColumnIndexToModel(column);
                        }

                        // selected rows are view indexes; the model is read by model index
                        Object cellValue = tableModel.getValueAt(table.convertRowIndexToModel(row), modelColumn);
                        String cellString = (cellValue != null) ? cellValue.toString() : "";

                        // if there is a renderer we produce getting the text
                        // from it
                        TableCellRenderer renderer = table.getCellRenderer(row, column);
                        if (renderer != null) {
                            Component comp = renderer.getTableCellRendererComponent(table, cellValue, false, false,
                                    row, column);

                            if (comp instanceof JLabel) {
                                cellString = ((JLabel) comp).getText();
                            }
                        }

                        if (cellString == null) {
                            cellString = "";
                        }

                        sBuffer.append(cellString);

                        // add the spacers necessary
                        if (column < colCount - 1) {
                            sBuffer.append("\t");
                        }

                    }
                    sBuffer.append("\r\n");
                }
            }

            StringSelection stringSelection = new StringSelection(sBuffer.toString());
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // Passing this as owner means lostOwnership is called when another copy replaces these
            // contents.
            clipboard.setContents(stringSelection, this);
        }

        @Override
        public void lostOwnership(Clipboard clipboard, Transferable contents) {
            // No resources to release.
        }
    }

    /**
     * Declaration order sets both the default column order and the order of the field menu items;
     * the flag marks the columns a fresh table starts with.
     */
    private enum FieldType {
        SYMBOL(SYMBOL_ID, 100, SYMBOL_STR, true), BLOOMBERG(BLOOMBERG_ID, 100, BLOOMBERG_STR, false), SIDE(SIDE_ID, 80,
                SIDE_STR, true), QUANTITY(QUANTITY_ID, 80, QUANTITY_STR, true), AVG_PRICE(AVG_PRICE_ID, 100,
                AVG_PRICE_STR, true), NUM_ORDERS(NUM_ORDERS_ID, 60, NUM_ORDERS_STR, false), NET_VOLUME(NET_VOLUME_ID,
                80, NET_VOLUME_STR, false);

        final String id;

        final int defaultWidth;

        final String name;

        final boolean isDefaultField;

        FieldType(String id, int defaultWidth, String name, boolean isDefaultField) {
            this.id = id;
            this.defaultWidth = defaultWidth;
            this.name = name;
            this.isDefaultField = isDefaultField;
        }

        public String getID() {
            return this.id;
        }

        public int getDefaultWidth() {
            return defaultWidth;
        }

        public String getName() {
            return name;
        }

        public boolean isDefaultField() {
            return isDefaultField;
        }

        /**
         * Matches by ID first and then by header text, both case-insensitive; a null argument
         * matches nothing, since equalsIgnoreCase(null) is false, so the result is null.
         */
        public static FieldType lookUp(String str) {
            FieldType field = lookUpID(str);
            if (field == null) {
                field = lookUpName(str);
            }
            return field;
        }

        public static FieldType lookUpID(String id) {
            FieldType[] all = FieldType.values();
            for (FieldType field : all) {
                if (field.id.equalsIgnoreCase(id)) {
                    return field;
                }
            }
            return null;
        }

        public static FieldType lookUpName(String name) {
            FieldType[] all = FieldType.values();
            for (FieldType field : all) {
                if (field.name.equalsIgnoreCase(name)) {
                    return field;
                }
            }
            return null;
        }
    }

    /**
     * This class controls the pop-up menu to allow the user to choose the table
     * fields shown in the view.
     */
    private class FieldsMenuManager extends MouseAdapter implements ActionListener {
        /**
         * A shared field menu with one check item per FieldType, attached to both table headers;
         * choosing an item rebuilds the columns of both tables at once.
         */
        private final Font menuFont = LAFSettings.getMenuFont();

        private NPopupMenu fieldPopupMenu;

        private FieldMenuItem[] menuItemArray = null;

        /**
         * Standard constructor, initializes the internal data objects.
         */
        public FieldsMenuManager() {
            // Initialize field popup menu
            fieldPopupMenu = new NPopupMenu();
            // The menu and every item use the look-and-feel menu font captured when the manager
            // was created.
            fieldPopupMenu.setFont(menuFont);

            FieldType[] fields = FieldType.values();
            menuItemArray = new FieldMenuItem[fields.length];
            for (int x = 0; x < fields.length; x++) {
                FieldType field = fields[x];
                FieldMenuItem menuItem = new FieldMenuItem(field);
                menuItem.setFont(menuFont);
                menuItem.addActionListener(this);
                if (field.isDefaultField) {
                    menuItem.setSelected(true);
                }
                fieldPopupMenu.add(menuItem);
                menuItemArray[x] = menuItem;
            }
        }

        /**
         * Before each showing, the check marks are synced with the buys model's columns, since
         * loadLayout or an earlier choice may have changed them; the buys model stands for both
         * tables because they always share columns.
         */
        private void initSelections() {
            for (int x = 0; x < menuItemArray.length; x++) {
                String columnID = menuItemArray[x].getField().getID();
                int c = tableModelBuys.getPropertyColumn(columnID);
                menuItemArray[x].setSelected(c != -1);
            }
        }

        /**
         * Add a popup menu listener to a Swing component.
         *
         * @param comp a JComponent object to which to add the listeners.
         */
        public void addPopupListener(JComponent comp) {
            // For a table, the listener goes on its header, so the field menu opens only over
            // column headers.
            if (comp instanceof JTable) {
                JTableHeader header = ((JTable) comp).getTableHeader();
                header.addMouseListener(this);
            } else {
                comp.addMouseListener(this);
            }
        }

        /**
         * Remove popup menu listeners from the specified component.
         *
         * @param comp a JComponent object from which to remove listener.
         */
        public void removePopupListener(JComponent comp) {
            if (comp instanceof JTable) {
                JTableHeader header = ((JTable) comp).getTableHeader();
                header.removeMouseListener(this);
            } else {
                comp.removeMouseListener(this);
            }
        }

        /**
         * Only press and release are handled here; those are the events on which platforms report
         * the popup trigger.
         */
        public void mousePressed(MouseEvent me) {
            showPopup(me);
        }

        public void mouseReleased(MouseEvent me) {
            showPopup(me);
        }

        private void showPopup(MouseEvent me) {
            if (me.isPopupTrigger()) {
                initSelections();
                fieldPopupMenu.show(me.getComponent(), me.getX(), me.getY());
            }
        }

        /**
         * By the time this runs, the check item has already toggled, so isSelected is the state
         * the user just chose. The column list is rebuilt from the buys table's view columns,
         * keeping their order and widths, and applied to both models. Pairing is removed before
         * the rebuild and restored in finally, even if the rebuild throws.
         */
        public void actionPerformed(ActionEvent e) {
            if (disposed.get()) {
                return;
            }

            Object source = e.getSource();
            if (source instanceof FieldMenuItem) {
                // When adding a field, we must not only add a field but all the
                // fields in this view.
                // So I can't merely add a field to the live view, but I have to
                // RECREATE the view by storing
                // all fields and re-adding them in a new order.
                removeColumnSyncListeners();

                try {
                    FieldMenuItem menuItem = (FieldMenuItem) e.getSource();
                    boolean selected = menuItem.isSelected();

                    if (selected) {
                        // Field was selected, so add it.
                        FieldType addField = menuItem.getField();

                        TableColumnModel columnModel = tableBuys.getColumnModel();
                        int columnCount = columnModel.getColumnCount();

                        List<String> headerList = new ArrayList<String>();
                        List<String> propertyList = new ArrayList<String>();
                        List<Integer> columnWidths = new ArrayList<Integer>();
                        for (int c = 0; c < columnCount; c++) {
                            TableColumn tableColumn = columnModel.getColumn(c);
                            Object headerValue = tableColumn.getHeaderValue();
                            int columnWidth = tableColumn.getWidth();
                            // Header values are display names, so lookUp matches them through its
                            // name fallback; a header that maps to no field is dropped from the
                            // rebuilt list.
                            if (headerValue instanceof String) {
                                FieldType field = FieldType.lookUp((String) headerValue);
                                if (field != null && !propertyList.contains(field.getID())) {
                                    headerList.add((String) headerValue);
                                    propertyList.add(field.getID());
                                    columnWidths.add(columnWidth);
                                }
                            }
                        }

                        // A newly chosen field is appended as the last column with its default
                        // width.
                        if (!propertyList.contains(addField.getID())) {
                            headerList.add(addField.getName());
                            propertyList.add(addField.getID());
                            columnWidths.add(addField.getDefaultWidth());
                        }

                        tableModelBuys.setColumns(headerList, propertyList);
                        tableModelBuys.fireTableStructureChanged();

                        tableModelSells.setColumns(headerList, propertyList);
                        tableModelSells.fireTableStructureChanged();

                        setColumnWidths(tableBuys, columnWidths);
                        setColumnWidths(tableSells, columnWidths);
                    } else {
                        // Field was deselected, so remove it.
                        FieldType removeField = menuItem.getField();
                        String removeColumnID = removeField.getID();

                        // At least one column is kept: with one column left, clearing its check
                        // just re-checks the item and changes nothing.
                        if (tableModelBuys.getColumnCount() > 1) {
                            TableColumnModel columnModel = tableBuys.getColumnModel();
                            int columnCount = columnModel.getColumnCount();

                            List<String> headerList = new ArrayList<String>();
                            List<String> propertyList = new ArrayList<String>();
                            List<Integer> columnWidths = new ArrayList<Integer>();
                            for (int c = 0; c < columnCount; c++) {
                                TableColumn tableColumn = columnModel.getColumn(c);
                                Object headerValue = tableColumn.getHeaderValue();
                                int columnWidth = tableColumn.getWidth();
                                if (headerValue instanceof String) {
                                    FieldType field = FieldType.lookUp((String) headerValue);
                                    if (field != null && !field.getID().equals(removeColumnID)) {
                                        headerList.add((String) headerValue);
                                        propertyList.add(field.getID());
                                        columnWidths.add(columnWidth);
                                    }
                                }
                            }

                            tableModelBuys.setColumns(headerList, propertyList);
                            tableModelBuys.fireTableStructureChanged();

                            tableModelSells.setColumns(headerList, propertyList);
                            tableModelSells.fireTableStructureChanged();

                            setColumnWidths(tableBuys, columnWidths);
                            setColumnWidths(tableSells, columnWidths);
                        } else {
                            menuItem.setSelected(true);
                        }
                    }
                } finally {
                    addColumnSyncListeners();
                }
            }
        }

        /**
         * Only the first min(columns, widths) columns are sized, so a length mismatch cannot index
         * past either list; the last sized column is fitted to its header.
         */
        private void setColumnWidths(JTable table, List<Integer> columnWidths) {
            TableColumnModel columnModel = table.getColumnModel();
            int count = Math.min(columnModel.getColumnCount(), columnWidths.size());
            for (int c = 0; c < count; c++) {
                TableColumn column = columnModel.getColumn(c);
                int width = columnWidths.get(c);
                column.setWidth(width);
                column.setPreferredWidth(width);
                if (c == count - 1) {
                    column.sizeWidthToFit();
                }
            }
        }

        /**
         * Class to contain information about fields selectable in the views settings
         * popup menu.
         */
        private class FieldMenuItem extends JCheckBoxMenuItem {
            /**
             * The FieldType this menu item shows and toggles; its text is the field's header name
             * and its initial check state is the field's default flag.
             */
            private FieldType field = null;

            FieldMenuItem(FieldType field) {
                super();
                this.field = field;
                setText(field.getName());
                setSelected(field.isDefaultField());
            }

            public FieldType getField() {
                return field;
            }
        }

    }

}
