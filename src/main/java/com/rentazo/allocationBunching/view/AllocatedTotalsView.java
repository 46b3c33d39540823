/*
 * Keeps a small totals table of buy, sell and combined rows under a main order table, mirroring
 * the main table's visible columns and widths and summing chosen price and quantity fields from
 * its rows. Listeners on the main table's column model and table model only raise flags on a
 * RefreshManager, whose repeating 500 ms Swing timer applies them in a fixed order: column
 * headers, then widths, then values. createView builds the tables, the nested panels and the
 * shared scrolling, and must run before loadPreferences or loadLayout, which use the totals model,
 * panel and scroll panes it creates. dispose runs once, stops the timer, detaches the listeners
 * and drops references, and the public entry points check the disposed flag first.
 */
package com.rentazo.allocationBunching.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.fa.view.oe.OESortTableColumnModel;
import com.rentazo.fa.view.oe.renderers.OETableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class AllocatedTotalsView {

    /**
     * Non-final statics that initColors overwrites for every new instance, so all views share the
     * colors blended by the most recently constructed one.
     */
    public static Color CELL_COLOR = new Color(220, 224, 236);
    public static Color COMBINED_CELL_COLOR1 = new Color(196, 204, 220);
    public static Color COMBINED_CELL_COLOR2 = new Color(204, 212, 228);
    /**
     * Drawn by ColorCellRenderer as two-pixel lines along the top and bottom of a selected cell.
     */
    public static final Color FOCUS_COLOR = new Color(255, 255, 200);

    /**
     * Fallback side and status for the color lookup key, so a message with neither trade type nor
     * action field, and not a trade message, looks up "default.default".
     */
    private static final String DEFAULT_STR = "default";
    /**
     * Layout keys are namespaced with this prefix; for example layout "L1" reads
     * "L1.AllocatedTotalsView.ab.general.showBuyTotals", and a null layout name reads
     * "AllocatedTotalsView.ab.general.showBuyTotals".
     */
    private static final String LAYOUT_PREFIX = "AllocatedTotalsView";

    /**
     * Labels shown in place of the trade-type cell value on the three totals rows.
     */
    private static final String ALL_BUYS = "All Buys";
    private static final String ALL_SELLS = "All Sells";
    private static final String COMBINED_TOTALS = "Totals";

    /**
     * Price fields whose totals are netted: the sells row shows the negated sell sum and the
     * combined row shows buys minus sells.
     */
    private static final int[] netTotalPriceFields = {65463 // AVERAGE PRICE
            , 65117 // NUCLEUS ALLOC AVERAGE PRICE
            , 65118 // NUCLEUS ALLOC AVERAGE PRICE CINDICATION
            , 65119 // NUCLEUS ALLOC AVERAGE PRICE CSEPINDICATION
    };

    /**
     * Price fields summed plainly: the combined row shows buys plus sells.
     */
    private static final int[] sumTotalPriceFields = {65122 // NUCLEUS ALLOC COMMISSION
            , 65121 // NUCLEUS ALLOC COMMISSION INDICATION
    };

    /**
     * Whole-number fields read as OEFieldLong and summed into long totals per side.
     */
    private static final int[] sumTotalIntegerFields = {84 // QUANTITY
            , 65120 // NUCLEUS ALLOC QUANTITY
            , 65132 // NUCLEUS ALLOC REMAINING QUANTITY
            , 65133 // NUCLEUS ALLOC REMAINING ORDER QUANTITY
            , 65134 // NUCLEUS ALLOC REMAINING ALLOC QUANTITY
    };

    /**
     * The table being totalled; its column order, widths, font, row height and resize mode are
     * copied onto the totals table.
     */
    private AllocateAccountView.OEAVTable mainTableView = null;
    private OELogTableModel mainTableModel = null;

    private JPanel totalsPanel = null;

    private TotalsTable totalsTableView = null;
    private TotalsTableModel totalsTableModel = null;

    private JScrollPane innerScrollPane = null;
    private JScrollPane outerScrollPane = null;

    /**
     * The same three row objects live for the whole view; loadSettingsPrivate removes and re-adds
     * them, and each refresh replaces their fields in place.
     */
    private TotalsMessageRow totalBuysMessageRow = new TotalsMessageRow();
    private TotalsMessageRow totalSellsMessageRow = new TotalsMessageRow();
    private TotalsMessageRow totalAllMessageRow = new TotalsMessageRow();

    /**
     * Returned by TotalsTable.getValueAt for the trade-type column so the totals rows show a label
     * rather than a trade type.
     */
    private OEFieldString totalBuysStringField = new OEFieldString(0, ALL_BUYS);
    private OEFieldString totalSellsStringField = new OEFieldString(0, ALL_SELLS);
    private OEFieldString totalAllStringField = new OEFieldString(0, COMBINED_TOTALS);

    /**
     * Its timer is created here but only starts on the first triggerRefresh call.
     */
    private RefreshManager refreshManager = new RefreshManager();
    private ColumnModelListener columnModelListener = new ColumnModelListener();
    private ModelListener modelListener = new ModelListener();

    // prefs related values
    private boolean showBuyTotals = true;
    private boolean showSellTotals = true;
    private boolean showAllTotals = true;
    /**
     * When true, buy and sell rows keep the renderer's own side colors; the combined row is
     * overridden either way.
     */
    private boolean colorizeTotals = false;

    /**
     * These filter flags only drive the parent toolbar's visible filter components and are
     * persisted with the other preferences.
     */
    private boolean showFilterUser = true;
    private boolean showFilterDest = true;
    private boolean showFilterRefId = true;
    private boolean showFilterExchange = true;
    private boolean showBanners = true;

    /**
     * compareAndSet in dispose lets only the first call tear down; later calls and the guarded
     * methods see true and return early.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);

    /**
     * The main table's model must be an OELogTableModel, since it is cast here and used for header
     * items and row copies.
     */
    public AllocatedTotalsView(AllocateAccountView.OEAVTable mainTableView) {

        this.mainTableView = mainTableView;
        mainTableModel = (OELogTableModel) mainTableView.getModel();
        initColors();
    }

    /**
     * Each base color is blended with the current panel background using weights .25 and .75, so
     * the totals shading follows the look-and-feel theme.
     */
    private void initColors() {
        CELL_COLOR = LAFTheme.blendColor(new Color(138, 151, 191), LAFSettings.getPanelBgColor(), .25, .75);
        COMBINED_CELL_COLOR1 = LAFTheme.blendColor(new Color(58, 85, 138), LAFSettings.getPanelBgColor(), .25, .75);
        COMBINED_CELL_COLOR2 = LAFTheme.blendColor(new Color(85, 111, 165), LAFSettings.getPanelBgColor(), .25, .75);
    }

    public TableModel getTotalsTableModel() {
        return totalsTableModel;
    }

    public JTable getTotalsTable() {
        return totalsTableView;
    }

    /**
     * Listeners are removed while the table and model references still exist, and only then are
     * the fields nulled.
     */
    public void dispose() {

        if (disposed.compareAndSet(false, true)) {

            if (refreshManager != null) {

                // Stopping the timer ends refresh ticks; any tick that still runs returns early
                // because the disposed flag is already set.
                refreshManager.dispose();
            }
            if (mainTableView != null && columnModelListener != null) {

                mainTableView.getColumnModel().removeColumnModelListener(columnModelListener);
            }
            if (mainTableModel != null && modelListener != null) {

                mainTableModel.removeTableModelListener(modelListener);
            }
            refreshManager = null;
            mainTableView = null;
            mainTableModel = null;
            columnModelListener = null;
            modelListener = null;

            if (totalBuysMessageRow != null) {

                totalBuysMessageRow.dispose();
            }
            if (totalSellsMessageRow != null) {

                totalSellsMessageRow.dispose();
            }
            if (totalAllMessageRow != null) {

                totalAllMessageRow.dispose();
            }
            totalBuysMessageRow = null;
            totalSellsMessageRow = null;
            totalAllMessageRow = null;

            totalBuysStringField = null;
            totalSellsStringField = null;
            totalAllStringField = null;

            totalsPanel = null;
            totalsTableView = null;
            totalsTableModel = null;
            innerScrollPane = null;
            outerScrollPane = null;
        }
    }

    /**
     * Returns an empty panel once disposed; otherwise the returned panel holds the outer scroll
     * pane in its first column and the main table's vertical scrollbar in its second.
     */
    public JComponent createView(JScrollPane mainTableScrollPane) {

        if (disposed.get()) {

            return new JPanel();
        }

        totalsTableModel = new TotalsTableModel();

        totalsTableView = new TotalsTable(totalsTableModel);
        // The sort column model is installed before columns are created, so the generated columns
        // go into it.
        totalsTableView.setColumnModel(new OESortTableColumnModel(totalsTableView, totalsTableModel));
        totalsTableView.createDefaultColumnsFromModel();
        totalsTableView.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        totalsTableView.setRowHeight(18);
        totalsTableView.setAutoCreateColumnsFromModel(true);
        totalsTableView.setColumnSelectionAllowed(false);
        totalsTableView.setRowSelectionAllowed(true);
        totalsTableView.setAutoscrolls(true);
        // Using the main table's resize mode keeps the copied column widths laid out the same way
        // in both tables.
        totalsTableView.setAutoResizeMode(mainTableView.getAutoResizeMode());

        // Trade types 1 and 2 make isBuy and isSell classify these two rows; the combined row gets
        // no trade type, so it is neither, which is how the renderer and getValueAt recognise it.
        totalBuysMessageRow.getOrderMessage().addField(new OEFieldTradeType(1));
        totalSellsMessageRow.getOrderMessage().addField(new OEFieldTradeType(2));

        // Added in buy, sell, combined order, which makes them model rows 0 to 2, the range
        // refreshTotalValuesPrivate fires updates for.
        totalsTableModel.addRow(totalBuysMessageRow);
        totalsTableModel.addRow(totalSellsMessageRow);
        totalsTableModel.addRow(totalAllMessageRow);

        // one-time only
        NSwingUtils.showVerticalLinesGrid(mainTableView);
        NSwingUtils.showVerticalLinesGrid(totalsTableView);

        // prime the var for the init call below
        refreshManager.triggerRefresh(true, true, true);

        // capture events on the main table that require updating totals
        mainTableView.getColumnModel().addColumnModelListener(columnModelListener);
        mainTableModel.addTableModelListener(modelListener);

        // create the totals table by nested FormLayouts and JPanels
        CellConstraints cell = new CellConstraints();
        // The totals table sits directly in a panel rather than its own scroll pane, so it has no
        // header of its own and scrolls only with the outer pane.
        totalsPanel = new JPanel(new FormLayout("left:pref:grow", "pref"));
        totalsPanel.add(totalsTableView, cell.xy(1, 1));

        // set the border of the totals panel
        Border border = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.DARK_GRAY),
                BorderFactory.createMatteBorder(2, 0, 0, 0, Color.BLACK));

        totalsPanel.setBorder(border);

        // now create an inner and outer scroll pane; the inner is for the main table, the outer wraps the main
        // table and the totals table, to allow for horizontal scrollbars
        innerScrollPane = mainTableScrollPane;
        // Horizontal scrolling is turned off on the inner pane because the outer pane scrolls the
        // main table and the totals table sideways together, keeping their columns aligned.
        innerScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        innerScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        innerScrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
        innerScrollPane.setBorder(BorderFactory.createEmptyBorder());

        JPanel innerMainPanel = new JPanel();
        innerMainPanel.setLayout(new FormLayout("fill:pref:grow", "fill:default:grow, pref"));
        innerMainPanel.add(innerScrollPane, cell.xy(1, 1));
        innerMainPanel.add(totalsPanel, cell.xy(1, 2));

        // The outer pane only scrolls horizontally; vertical scrolling stays with the main table's
        // scroll pane.
        outerScrollPane = new JScrollPane(innerMainPanel);
        outerScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        outerScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        // reuse the main table's vertical scrollbar beside the outer scroll pane
        JScrollBar innerVerticalScrollBar = mainTableScrollPane.getVerticalScrollBar();

        JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow, default",
                "fill:default:grow"));
        mainPanel.add(outerScrollPane, cell.xy(1, 1));
        mainPanel.add(innerVerticalScrollBar, cell.xy(2, 1));

        // Copies the main table's font and row height onto the totals rows once the view exists.
        setFont(mainTableView.getFont());
        return mainPanel;
    }

    /**
     * Each column's renderer is fetched for row 0 and cast to DefaultTableCellRenderer; columns
     * without their own renderer share one ColorCellRenderer, so setting the font on it covers all
     * of them.
     */
    public void setFont(Font newFont) {

        if (disposed.get()) {

            return;
        }

        // set the font for the totals table
        if (totalsTableView != null) {

            totalsTableView.setFont(newFont);
            totalsTableView.setRowHeight(mainTableView.getRowHeight());

            int columnCount = totalsTableView.getColumnCount();

            for (int i = 0; i < columnCount; i++) {

                DefaultTableCellRenderer cellRenderer = (DefaultTableCellRenderer) totalsTableView.getCellRenderer(0, i);

                cellRenderer.setFont(newFont);
            }
        }
    }

    /**
     * Raises only the values flag, so headers and widths are left as they are until another
     * trigger asks for them.
     */
    public void updateTotalValues() {

        if (disposed.get()) {

            return;
        }

        if (refreshManager != null) {

            refreshManager.triggerRefresh(true, false, false);
        }
    }

    /**
     * Walks the main table in view order and maps each column to its model index, so the totals
     * header items follow the order the user sees; null header items are left out.
     */
    private void refreshTotalColumnHeadersPrivate() {

        if (disposed.get() || totalsTableModel == null || mainTableModel == null) {

            return;
        }

        List<OELogViewItem> items = new ArrayList<OELogViewItem>();

        for (int c = 0; c < mainTableView.getColumnCount(); c++) {

            int cmodel = mainTableView.convertColumnIndexToModel(c);
            OELogViewItem item = mainTableModel.getHeaderItem(cmodel);

            if (item != null) {

                items.add(item);
            }
        }

        totalsTableModel.setHeaderItems(items);
        // Rebuilds the totals columns because auto-creation only happens on structure events, not
        // when the header list is replaced.
        totalsTableView.createDefaultColumnsFromModel();
    }

    /**
     * Widths are copied by view position, stopping at the shorter column count, so they line up
     * only after the headers have been mirrored, which the refresh tick does first.
     */
    private void refreshTotalColumnWidthsPrivate() {

        if (disposed.get() || mainTableView == null || totalsTableView == null) {

            return;
        }

        TableColumnModel mainColumnModel = mainTableView.getColumnModel();
        TableColumnModel totalsColumnModel = totalsTableView.getColumnModel();
        int mainCount = mainColumnModel.getColumnCount();
        int totalsCount = totalsColumnModel.getColumnCount();

        for (int c = 0; (c < mainCount) && (c < totalsCount); c++) {

            TableColumn mainColumn = mainColumnModel.getColumn(c);

            int width = mainColumn.getWidth();
            TableColumn totalsColumn = totalsColumnModel.getColumn(c);

            totalsColumn.setWidth(width);
            // Setting the preferred width as well keeps the copied width when the totals table
            // lays itself out again.
            totalsColumn.setPreferredWidth(width);
        }
    }

    private void refreshTotalValuesPrivate() {

        if (disposed.get() || mainTableModel == null || totalsTableModel == null) {

            return;
        }

        // first, calc the net fields
        List<MessageTableRowAdaptor> copyRowsList = mainTableModel.getRowsCopy(null);

        calcPriceTotals(netTotalPriceFields, copyRowsList, true);

        // now sum the non-net fields
        calcPriceTotals(sumTotalPriceFields, copyRowsList, false);

        // lastly, sum the integer fields
        for (int fieldID : sumTotalIntegerFields) {

            long totalBuys = 0;
            long totalSells = 0;

            // Rows that are neither buy nor sell, or whose field is missing or not an OEFieldLong,
            // add nothing; for example buy quantities 100 and 50 with a sell of 30 give buys 150,
            // sells 30 and a combined 180.
            for (int x = 0; x < copyRowsList.size(); x++) {

                MessageTableRowAdaptor messageRow = copyRowsList.get(x);
                OEField foundField = messageRow.findField(fieldID);

                if (foundField instanceof OEFieldLong) {

                    long value = ((OEFieldLong) foundField).getLongInteger();

                    if (isBuy(messageRow)) {

                        totalBuys += value;
                    } else if (isSell(messageRow)) {

                        totalSells += value;
                    }
                }
            }

            // replaceField puts the new total in the place of the previous refresh's value instead
            // of adding a second field with the same ID.
            totalBuysMessageRow.getOrderMessage().replaceField(new OEFieldLong(fieldID, totalBuys));
            totalSellsMessageRow.getOrderMessage().replaceField(new OEFieldLong(fieldID, totalSells));
            totalAllMessageRow.getOrderMessage().replaceField(new OEFieldLong(fieldID, totalBuys + totalSells));
        }

        // force a redraw of the whole totals table
        totalBuysMessageRow.setDirty(true);
        totalSellsMessageRow.setDirty(true);
        totalAllMessageRow.setDirty(true);
        totalsTableModel.fireTableRowsUpdated(0, 2);
        totalBuysMessageRow.setDirty(false);
        totalSellsMessageRow.setDirty(false);
        totalAllMessageRow.setDirty(false);
    }

    /**
     * For each field ID, sums the currency price of buy and sell rows, then writes buy, sell and
     * combined totals into the three rows; with useBuyMinusSell, buys 10 and 12 and a sell of 5
     * give 22, -5 and 17, otherwise 22, 5 and 27.
     */
    @SuppressWarnings("boxing")
    private void calcPriceTotals(int[] fieldList, List<MessageTableRowAdaptor> copyRowsList, boolean useBuyMinusSell) {

        for (int fieldID : fieldList) {

            double totalBuys = 0;
            double totalSells = 0;
            String currencyCode = null;
            boolean mixedCurrency = false;
            OEFieldPrice.FxRateMode fxRateMode = null;

            for (int x = 0; x < copyRowsList.size(); x++) {

                MessageTableRowAdaptor messageRow = copyRowsList.get(x);
                OEField foundField = messageRow.findField(fieldID);

                if (foundField instanceof OEFieldPrice) {

                    OEFieldPrice priceField = (OEFieldPrice) foundField;

                    // The rate mode comes from the first price field found in the list, whichever
                    // side its row is on, and decides how mixed currencies are handled for this
                    // field.
                    if (fxRateMode == null) {

                        fxRateMode = priceField.getFxRateMode();
                    }

                    double value = priceField.getCurrencyPrice();

                    if (isBuy(messageRow)) {

                        totalBuys += value;
                    } else if (isSell(messageRow)) {

                        totalSells += value;
                    }

                    // Currency symbols are compared for every row holding the field, including
                    // rows that are neither buy nor sell.
                    String currency = priceField.getCurrencySymbol();

                    // The first symbol seen becomes the reference; any later different symbol
                    // marks the field as mixed.
                    if (currencyCode == null) {

                        currencyCode = currency;
                    } else if (!currencyCode.equals(currency)) {

                        mixedCurrency = true;

                        if (fxRateMode != OEFieldPrice.FxRateMode.USE_SYSTEM_CURRENCY_RATE
                                && !(fxRateMode == OEFieldPrice.FxRateMode.NORMAL && OEFieldPrice.isSystemAdjustCurrency())) {

                            // When mixed currencies cannot be totalled under the current rate
                            // mode, the scan for this field stops early, since the result will be
                            // the placeholder anyway.
                            break;
                        }
                    }
                }
            }

            // No row held the field, so the mode falls back to NORMAL; mixedCurrency is then false
            // and the totals written are zero.
            if (fxRateMode == null) {

                fxRateMode = OEFieldPrice.FxRateMode.NORMAL;
            }

            boolean doTotals = true;

            // Mixed currencies are totalled only under the system-rate mode, or NORMAL mode when
            // the system adjusts currency; in any other case all three rows get the "- - -"
            // placeholder.
            if (mixedCurrency) {

                doTotals = false;

                if (fxRateMode == OEFieldPrice.FxRateMode.USE_SYSTEM_CURRENCY_RATE
                        || (fxRateMode == OEFieldPrice.FxRateMode.NORMAL && OEFieldPrice.isSystemAdjustCurrency())) {

                    doTotals = true;
                }
            }

            OEFieldPrice buys = null;
            OEFieldPrice sells = null;
            OEFieldPrice all = null;

            if (doTotals) {

                buys = new OEFieldPriceOrMixed(fieldID, totalBuys);

                if (useBuyMinusSell) {

                    sells = new OEFieldPriceOrMixed(fieldID, -totalSells);
                    all = new OEFieldPriceOrMixed(fieldID, totalBuys - totalSells);
                } else {

                    sells = new OEFieldPriceOrMixed(fieldID, totalSells);
                    all = new OEFieldPriceOrMixed(fieldID, totalBuys + totalSells);
                }
            } else {

                // The single-argument constructor marks the field as mixed, so it shows "- - -"
                // over an underlying value of 0.0.
                buys = new OEFieldPriceOrMixed(fieldID);
                sells = new OEFieldPriceOrMixed(fieldID);
                all = new OEFieldPriceOrMixed(fieldID);
            }

            buys.setFxRateMode(OEFieldPrice.FxRateMode.NO_CONVERSION);
            sells.setFxRateMode(OEFieldPrice.FxRateMode.NO_CONVERSION);
            all.setFxRateMode(OEFieldPrice.FxRateMode.NO_CONVERSION);

            totalBuysMessageRow.getOrderMessage().replaceField(buys);
            totalSellsMessageRow.getOrderMessage().replaceField(sells);
            totalAllMessageRow.getOrderMessage().replaceField(all);
        }
    }

    /**
     * Reads the trade type from field 26; types 1, 4, 7 and 99 count as buys, and a null row, a
     * null message or a missing trade type gives false.
     */
    private boolean isBuy(MessageTableRowAdaptor messageRow) {

        boolean isBuy = false;

        if (messageRow != null) {

            OEMessage message = messageRow.getOrderMessage();

            if (message != null) {

                // trade type field
                OEField oeField = message.findField(26);

                if (oeField instanceof OEFieldTradeType) {

                    OEFieldTradeType tradeType = (OEFieldTradeType) oeField;

                    switch (tradeType.getInteger()) {

                        case 1:
                        case 4:
                        case 7:
                        case 99:

                            isBuy = true;
                            break;

                        default:
                            break;
                    }
                }
            }
        }
        return isBuy;
    }

    /**
     * Types 2, 3, 5 and 6 count as sells; this set shares no value with isBuy, so no row counts as
     * both.
     */
    private boolean isSell(MessageTableRowAdaptor messageRow) {

        boolean isSell = false;

        if (messageRow != null) {

            OEMessage message = messageRow.getOrderMessage();

            if (message != null) {

                // trade type field
                OEField oeField = message.findField(26);

                if (oeField instanceof OEFieldTradeType) {

                    OEFieldTradeType tradeType = (OEFieldTradeType) oeField;

                    switch (tradeType.getInteger()) {

                        case 2:
                        case 3:
                        case 5:
                        case 6:

                            isSell = true;
                            break;

                        default:
                            break;
                    }
                }
            }
        }
        return isSell;
    }

    // preference and layout loading & saving
    public void loadPreferences(SettingsData settings) {

        loadSettingsPrivate("", settings);
    }

    public void savePreferences(SettingsData settings) {

        saveSettingsPrivate("", settings);
    }

    /**
     * Layouts put the layout name and LAYOUT_PREFIX in front of the same keys used by the
     * preferences.
     */
    public void loadLayout(String layoutName, SettingsData layout) {

        String prefix = LAYOUT_PREFIX + ".";

        if (layoutName != null) {

            prefix = layoutName + "." + prefix;
        }
        loadSettingsPrivate(prefix, layout);
    }

    public void saveLayout(String layoutName, SettingsData layout) {

        String prefix = LAYOUT_PREFIX + ".";

        if (layoutName != null) {

            prefix = layoutName + "." + prefix;
        }
        saveSettingsPrivate(prefix, layout);
    }

    /**
     * The ABCView test runs only after stepping up one level, so the component's direct parent is
     * never returned; the first ABCView found above it is.
     */
    private static ABCView getParentABCView(Component component) {

        ABCView parentView = null;

        // traverse up to find the parent ABCView if any
        Container parent = component.getParent();

        while (parent != null) {

            parent = parent.getParent();

            if (parent instanceof ABCView) {

                parentView = (ABCView) parent;
                break;
            }
        }
        return parentView;
    }

    /**
     * Depends on createView having run, because it clears and refills the totals model and changes
     * the totals panel and both scroll panes.
     */
    private void loadSettingsPrivate(String prefix, SettingsData settings) {

        if (disposed.get()) {

            return;
        }

        showBuyTotals = settings.getBoolean(prefix + "ab.general.showBuyTotals", true);
        showSellTotals = settings.getBoolean(prefix + "ab.general.showSellTotals", true);
        showAllTotals = settings.getBoolean(prefix + "ab.general.showTotals", true);
        colorizeTotals = settings.getBoolean(prefix + "ab.general.colorizeBuySellTotals", false);
        showFilterUser = settings.getBoolean(prefix + "ab.pref.views.show.username.lid", true);
        showFilterDest = settings.getBoolean(prefix + "ab.pref.views.show.dest.lid", true);
        showFilterRefId = settings.getBoolean(prefix + "ab.pref.views.show.refid.lid", true);
        showFilterExchange = settings.getBoolean(prefix + "ab.pref.views.show.exchange.lid", true);
        showBanners = settings.getBoolean(prefix + "ab.pref.views.show.banners.lid", true);

        // The toolbar is looked up through the Swing parent chain, so filter visibility is applied
        // only while the main table sits inside an ABCView.
        AllocationToolBar toolbar = null;
        ABCView abcView = getParentABCView(mainTableView);

        if (abcView != null) {

            toolbar = abcView.getToolBar();
        }

        if (toolbar != null) {

            toolbar.setVisibleFilterComponents(showFilterUser, showFilterDest, showFilterRefId, showFilterExchange,
                    showBanners);
        }

        // Rows are re-added in buy, sell, combined order, leaving out any that are switched off.
        totalsTableModel.clearTable();

        if (showBuyTotals) {

            totalsTableModel.addRow(totalBuysMessageRow);
        }
        if (showSellTotals) {

            totalsTableModel.addRow(totalSellsMessageRow);
        }
        if (showAllTotals) {

            totalsTableModel.addRow(totalAllMessageRow);
        }

        // With every totals row off, the totals panel is hidden and horizontal scrolling moves
        // back to the inner pane, since no second table needs aligning.
        boolean showAny = (showBuyTotals || showSellTotals || showAllTotals);
        totalsPanel.setVisible(showAny);

        if (showAny) {

            innerScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            innerScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

            outerScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            outerScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        } else {

            innerScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            innerScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

            outerScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            outerScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        }
        // A full refresh follows because the set of shown rows has changed.
        refreshManager.triggerRefresh(true, true, true);
    }

    /**
     * Writes the same keys loadSettingsPrivate reads, without checking the disposed flag.
     */
    private void saveSettingsPrivate(String prefix, SettingsData settings) {

        settings.putBoolean(prefix + "ab.general.showBuyTotals", showBuyTotals);
        settings.putBoolean(prefix + "ab.general.showSellTotals", showSellTotals);
        settings.putBoolean(prefix + "ab.general.showTotals", showAllTotals);
        settings.putBoolean(prefix + "ab.general.colorizeBuySellTotals", colorizeTotals);
        settings.putBoolean(prefix + "ab.pref.views.show.username.lid", showFilterUser);
        settings.putBoolean(prefix + "ab.pref.views.show.dest.lid", showFilterDest);
        settings.putBoolean(prefix + "ab.pref.views.show.refid.lid", showFilterRefId);
        settings.putBoolean(prefix + "ab.pref.views.show.exchange.lid", showFilterExchange);
        settings.putBoolean(prefix + "ab.pref.views.show.banners.lid", showBanners);
    }

    /**
     * The buy and sell rows get a trade-type field in createView, and the total fields are
     * replaced on each value refresh.
     */
    private class TotalsMessageRow extends MessageTableRowAdaptor {

        TotalsMessageRow() {

            OEMessage message = OEMessageFactory.createOEMessage(236);

            message.addUniqueID();
            setOrderMessage(message);
        }
    }

    /**
     * Shows the totals rows with colors chosen per row and column, a label in the trade-type
     * column, and painting that can be turned off through the render flag.
     */
    private class TotalsTable extends NTable {

        protected ColorCellRenderer cellRenderer = new ColorCellRenderer();

        protected boolean render = true;

        public TotalsTable(TotalsTableModel model) {
            super(model);
        }

        /**
         * Uses the column's own renderer or the shared ColorCellRenderer; for an
         * OETableCellRenderer it always sets both overrides, nulls included, because one renderer
         * instance serves every cell and would otherwise keep the last cell's colors.
         */
        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {

            TableColumnModel tcm = getColumnModel();
            TableColumn tc = tcm.getColumn(column);
            TotalsTableModel model = (TotalsTableModel) getModel();

            TableCellRenderer renderer = tc.getCellRenderer();

            if (renderer == null) {

                renderer = cellRenderer;
            }
            int r = convertRowIndexToModel(row);
            int c = convertColumnIndexToModel(column);
            MessageTableRowAdaptor messageRow = model.getRow(r);
            boolean isCombinedTotalRow = !isBuy(messageRow) && !isSell(messageRow);

            if (renderer instanceof OETableCellRenderer) {

                Color bgColor = null;
                Color fgColor = null;

                // For example, with colorizeTotals off, a buy row gets CELL_COLOR with the label
                // foreground, except in its trade-type column, where both overrides are null; the
                // combined row gets COMBINED_CELL_COLOR1 there and COMBINED_CELL_COLOR2 elsewhere.
                if (colorizeTotals == false || isCombinedTotalRow) {

                    fgColor = LAFSettings.getLabelFgColor();

                    OELogViewItem header = model.getHeaderItem(c);

                    if (header != null && header.getMessageInfoID() == 26) {

                        if (isCombinedTotalRow) {

                            bgColor = COMBINED_CELL_COLOR1;
                        } else {

                            fgColor = null;
                            bgColor = null;
                        }
                    } else if (isCombinedTotalRow) {

                        bgColor = COMBINED_CELL_COLOR2;
                    } else {

                        bgColor = CELL_COLOR;
                    }
                }
                ((OETableCellRenderer) renderer).setOverrideBGColor(bgColor);
                ((OETableCellRenderer) renderer).setOverrideFGColor(fgColor);
            }
            return renderer;
        }

        /**
         * Only the trade-type column (header field 26) is replaced; a buy row shows "All Buys", a
         * sell row "All Sells", and a row that is neither shows "Totals".
         */
        @Override
        public Object getValueAt(int row, int column) {

            Object value = super.getValueAt(row, column);
            int c = convertColumnIndexToModel(column);
            TotalsTableModel model = (TotalsTableModel) getModel();
            OELogViewItem header = model.getHeaderItem(c);

            if (header != null && header.getMessageInfoID() == 26) {

                int r = convertRowIndexToModel(row);
                MessageTableRowAdaptor messageRow = model.getRow(r);

                if (isBuy(messageRow)) {

                    value = totalBuysStringField;
                } else if (isSell(messageRow)) {

                    value = totalSellsStringField;
                } else {

                    value = totalAllStringField;
                }
            }
            return (value);
        }

        /**
         * When render is false the table paints nothing of its own.
         */
        @Override
        protected void paintComponent(Graphics g) {
            if (render) {
                super.paintComponent(g);
            }
        }

        public void setRendered(boolean r) {
            render = r;
        }

        public boolean isRendered() {
            return render;
        }
    }

    private static class TotalsTableModel extends OELogTableModel {

        public TotalsTableModel() {

        }
    }

    /**
     * A margin change means a column was resized, so only the widths are copied again; adding,
     * removing or moving a column refreshes headers, widths and values.
     */
    private class ColumnModelListener implements TableColumnModelListener {

        @Override
        public void columnMarginChanged(ChangeEvent e) {

            refreshManager.triggerRefresh(false, true, false);
        }

        @Override
        public void columnAdded(TableColumnModelEvent e) {

            refreshManager.triggerRefresh(true, true, true);
        }

        @Override
        public void columnMoved(TableColumnModelEvent e) {

            // A move with equal from and to indices does not change the column order, so no
            // refresh is raised.
            if (e.getFromIndex() == e.getToIndex()) {

                return;
            }
            refreshManager.triggerRefresh(true, true, true);
        }

        @Override
        public void columnRemoved(TableColumnModelEvent e) {

            refreshManager.triggerRefresh(true, true, true);
        }

        @Override
        public void columnSelectionChanged(ListSelectionEvent e) {

            // not very interested in this event
        }
    }

    /**
     * A first row of -1 is TableModelEvent.HEADER_ROW, meaning the structure may have changed, so
     * everything is refreshed; any other change refreshes values only.
     */
    private class ModelListener implements TableModelListener {

        @Override
        public void tableChanged(TableModelEvent e) {

            int row = e.getFirstRow();

            if (row == -1) {

                refreshManager.triggerRefresh(true, true, true);
            } else {

                refreshManager.triggerRefresh(true, false, false);
            }
        }
    }

    /**
     * Stores the arguments of the last render call because setValue and paintComponent receive no
     * row, table or selection state of their own.
     */
    private static class ColorCellRenderer extends DefaultTableCellRenderer {

        private JTable table;
        private boolean selected = false;
        private int row;
        private int column;

        public ColorCellRenderer() {
        }

        @Override
        public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected,
                boolean inHasFocus, int inRow, int inColumn) {

            selected = inIsSelected;
            row = inRow;
            column = inColumn;
            table = inTable;
            return super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);
        }

        /**
         * Builds the lookup key as status, a dot, then side; for example trade type 2 with action
         * 65316 gives STATUS_EXECUTED + "." + SELL_STRING, and an unlisted trade type uses the
         * field's display string as the side.
         */
        protected Color getColor(OEMessage message) {

            String side = DEFAULT_STR;
            String status = DEFAULT_STR;

            // trade type field
            OEField oeField = message.findField(26);

            if (oeField instanceof OEFieldTradeType) {

                OEFieldTradeType tradeType = (OEFieldTradeType) oeField;

                switch (tradeType.getInteger()) {

                    case 1:
                    case 4:
                    case 7:
                        side = OrderEntryStrings.BUY_STRING;
                        break;

                    case 2:
                    case 5:
                        side = OrderEntryStrings.SELL_STRING;
                        break;

                    case 3:
                    case 6:
                        side = OrderEntryStrings.SSHORT_STRING;
                        break;

                    case 99:
                        side = OrderEntryStrings.BCOVER_STRING;
                        break;

                    default:
                        side = oeField.getDisplayString();
                        break;
                }
            }
            // action field
            oeField = message.findField(25);

            if (oeField instanceof OEFieldAction) {

                OEFieldAction action = (OEFieldAction) oeField;

                switch (action.getInteger()) {

                    case 65316:
                        status = OrderEntryStrings.STATUS_EXECUTED;
                        break;

                    default:
                        status = action.getDisplayString();
                        break;
                }
            }

            else if (message instanceof OETradeMessage) {

                status = OrderEntryStrings.STATUS_EXECUTED;
            }
            StringBuffer buffer = new StringBuffer(status);

            buffer.append('.');
            buffer.append(side);
            return OEColorDefaults.getColor(buffer.toString());
        }

        /**
         * The background comes from the color of the message in the stored row, or light gray if
         * that row has no message; the foreground is always black and the focus border is never
         * drawn.
         */
        @Override
        public void setValue(Object value) {

            super.setValue(value);
            Color rowColor = Color.lightGray;

            OEMessage oeMessage = ((OELogTableModel) table.getModel()).getRowMessage(row);

            if (oeMessage != null) {

                rowColor = getColor(oeMessage);
            }

            setBackground(rowColor);
            setForeground(Color.black);
            setBorder(noFocusBorder);
        }

        /**
         * A selected cell is marked by two-pixel FOCUS_COLOR lines at the top and bottom edges
         * rather than by a selection background.
         */
        @Override
        protected void paintComponent(Graphics g) {

            super.paintComponent(g);
            int cellRectX = 0;
            int cellRectY = 0;
            int cellRectWidth = getWidth();
            int cellRectHeight = getHeight();

            if (selected) {

                g.setColor(FOCUS_COLOR);
                g.drawLine(cellRectX, cellRectY, cellRectWidth, cellRectY);
                g.drawLine(cellRectX, cellRectY + 1, cellRectWidth, cellRectY + 1);
                g.drawLine(cellRectX, cellRectHeight - 1, cellRectWidth, cellRectHeight - 1);
                g.drawLine(cellRectX, cellRectHeight - 2, cellRectWidth, cellRectHeight - 2);
            }
        }
    }

    /**
     * Both toString and getDisplayString show "- - -" for the mixed form, so the placeholder
     * appears wherever the field is turned into text.
     */
    private class OEFieldPriceOrMixed extends OEFieldPrice {

        boolean isMixed = false;

        public OEFieldPriceOrMixed(int fieldID, double number) {

            super(fieldID, number);
        }

        public OEFieldPriceOrMixed(int fieldID) {

            super(fieldID, 0.0);
            isMixed = true;
        }

        @Override
        public String toString() {

            if (isMixed) {

                return "- - -";
            }
            return super.toString();
        }

        @Override
        public String getDisplayString() {

            if (isMixed) {

                return "- - -";
            }
            return super.getDisplayString();
        }
    }

    /**
     * Collects refresh requests as flags and applies them on the Swing timer, so many table events
     * within 500 ms result in at most one pass of each kind.
     */
    private class RefreshManager implements ActionListener {

        private Timer timer = null;
        private long lastRefresh = 0;
        private boolean doValues = true;
        private boolean doWidths = true;
        private boolean doColumns = true;

        public RefreshManager() {

            // The timer fires every 500 ms once started; coalescing merges ticks that back up, and
            // after the first trigger it keeps running until dispose.
            timer = new Timer(500, this);
            timer.setCoalesce(true);
            timer.setRepeats(true);
        }

        public void dispose() {

            if (timer != null) {

                timer.stop();
                timer = null;
            }
        }

        /**
         * Headers run before widths because rebuilding the totals columns resets their widths, and
         * values run last; each flag is cleared before its work, so a trigger raised during that
         * work is kept for the next tick.
         */
        @Override
        public void actionPerformed(ActionEvent e) {

            lastRefresh = System.currentTimeMillis();

            if (doColumns) {

                doColumns = false;
                refreshTotalColumnHeadersPrivate();
            }

            if (doWidths) {

                doWidths = false;
                refreshTotalColumnWidthsPrivate();
            }

            if (doValues) {

                doValues = false;
                refreshTotalValuesPrivate();
            }
        }

        /**
         * Flags are only ever raised here and cleared by a tick; after dispose the timer is null,
         * so triggers do nothing.
         */
        public void triggerRefresh(boolean refreshValue, boolean refreshColumnWidths, boolean refreshColumnHeaders) {

            if (timer != null) {

                if (refreshValue) {

                    doValues = true;
                }
                if (refreshColumnWidths) {

                    doWidths = true;
                }
                if (refreshColumnHeaders) {

                    doColumns = true;
                }
                timer.start();
            }
        }
    }
}
