/*
 * Shows allocation messages as rows of a table in one of four view kinds chosen by ViewType, with
 * a totals view under the table. Incoming messages enter through writeMessage. Before a row is
 * stored, addComputables adds signed quantity, fee and net-money price fields to the message. The
 * full allocated view merges rows by allocation id and deletes rows by allocation or by account;
 * the other kinds clear the table on message 57 and append 236 rows while tracking whether any is
 * unallocated. A Swing timer repaints fx-dependent columns and recomputes header currency codes
 * every five seconds, and every added or deleted row recomputes the totals.
 */
package com.rentazo.allocationBunching.view;

import com.rentazo.allocationBunching.ABConstants;
import com.rentazo.allocationBunching.data.fields.AllocatedFields;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFormatLogViewItem;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.CopySelectedAction;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Class: AllocatedTradesView Description: View that displays the list of
 * allocated trades.
 */
public class AllocatedTradesView extends AllocateAccountView {

    // Resource bundle
    public static ResourceHandler resourceHandler =
            ResourceManager.getResourceHandler("com.rentazo.allocationBunching.resources.AllocationBunchingBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());


    /**
     * Title shared by both symbol-allocated view kinds; like the other two names, it is looked up
     * once when the class loads.
     */
    public static String SYMBOL_ALLOCATED_VIEW_NAME =
            AllocatedTradesView.resourceHandler.getResourceString("tab.name.order.symbolallocatedview");

    public static String ALLOCATED_VIEW_NAME =
            AllocatedTradesView.resourceHandler.getResourceString("tab.name.order.trades.allocated");

    public static String ALLOCATED_SINGLE_VIEW_NAME =
                AllocatedTradesView.resourceHandler.getResourceString("tab.name.order.trades.allocatedSingle");

    /**
     * Fixed at construction. It decides which message IDs writeMessage handles, whether an update
     * listener and row popup menu exist, and whether layout and preference calls reach the totals
     * view.
     */
    private final ViewType viewType;

    // View's specific items
    public enum ViewType {

        /**
         * Each constant carries a tab title, the component name given to the table in the
         * constructor, and the view ID returned by getViewID, which also forms the event registry
         * key.
         */
        ALLOCATED_VIEW(AllocatedTradesView.ALLOCATED_VIEW_NAME, "oe.allocation.table.allocated.view", "account.view.trades.allocated"),
        ALLOCATED_SINGLE_VIEW(AllocatedTradesView.ALLOCATED_SINGLE_VIEW_NAME, "oe.allocation.table.allocated.single.view", "account.view.allocatedSingle"),
        SYMBOL_ALLOCATED_VIEW(AllocatedTradesView.SYMBOL_ALLOCATED_VIEW_NAME, "oe.allocation.table.symbol.allocated.view", "account.view.trades.symbolallocated"),
        /**
         * Carries the same title, component name and view ID as SYMBOL_ALLOCATED_VIEW. Nothing in
         * this class compares against either constant, so both fall into the non-allocated
         * branches and behave the same way.
         */
        SYMBOL_ALLOCATED_ACTION_VIEW (AllocatedTradesView.SYMBOL_ALLOCATED_VIEW_NAME, "oe.allocation.table.symbol.allocated.view", "account.view.trades.symbolallocated");

        final String title;
        final String compName;
        final String viewId;

        ViewType(String title, String compName, String viewId) {
            this.title = title;
            this.compName = compName;
            this.viewId = viewId;
        }

        public String getTitle() {
            return title;
        }

        public String getCompName() {
            return compName;
        }

        public String getViewId() {
            return viewId;
        }
    }

    /**
     * Header message IDs whose cells change with fx rates. For each visible column showing one of
     * these, refreshFxRateDependentColumns fires a change event so the cells are redrawn with
     * current rates.
     */
    private static final List<Integer> fxRateDependentFields;
    static {
        fxRateDependentFields = new ArrayList<Integer>();
        fxRateDependentFields.add(65463);  // Net Proceeds/Net Cost
        fxRateDependentFields.add(65117);  // Net Proceeds/Net Cost (Trading Currency)
        fxRateDependentFields.add(65118);  // Net Proceeds/Net Cost (System Currency)
        fxRateDependentFields.add(65119);  // Net Proceeds/Net Cost (Settle Currency)
        fxRateDependentFields.add(65122);  // Commission + Fees
        fxRateDependentFields.add(65121);  // Other Fees
    }

    /**
     * Header message IDs whose column title carries a currency code, which
     * refreshCurrencyCodeColumnHeaders derives from the rows' price fields.
     */
    private static final List<Integer> currencyCodeColumnHeaderFields;
    static {
        currencyCodeColumnHeaderFields = new ArrayList<Integer>();
        currencyCodeColumnHeaderFields.add(65463);  // Net Proceeds/Net Cost
        currencyCodeColumnHeaderFields.add(65117);  // Net Proceeds/Net Cost (Trading Currency)
        currencyCodeColumnHeaderFields.add(65118);  // Net Proceeds/Net Cost (System Currency)
        currencyCodeColumnHeaderFields.add(65119);  // Net Proceeds/Net Cost (Settle Currency)
        currencyCodeColumnHeaderFields.add(65122);  // Commission + Fees
        currencyCodeColumnHeaderFields.add(65121);  // Other Fees
    }

    /**
     * Translates IDs in a requested column order into the fields this view fills. 131 becomes
     * 65121, the other-fees price built in addComputables, and 65309 becomes 65122, the commission
     * price.
     */
    private static final HashMap<Integer, Integer> oldToNewColumnFieldMap;
    static {
        oldToNewColumnFieldMap = new HashMap<Integer, Integer>();
        oldToNewColumnFieldMap.put(131, 65121);
        oldToNewColumnFieldMap.put(65309, 65122);
    }

    /**
     * Read once when the class loads. It selects the IAP variants of the column lists, both here
     * and in getAllColumnFields.
     */
    private static boolean payRepEnabled =
            UserData.getMasterUser().isFeatureEnabled(94);

    /**
     * columnfieldIDs goes to the base constructor and is returned by getColumnFields.
     * allColumnfieldIDs is returned by getAllColumnFields only while feature 81 is enabled.
     */
    private static OELogViewItem[] columnfieldIDs = AllocatedFields.columnfieldIDs;
    private static OELogViewItem[] allColumnfieldIDs = payRepEnabled ? AllocatedFields.allColumnFieldIDsIAP :
            AllocatedFields.allColumnFieldIDs;

    // UI Controls
    private AllocatedTotalsView allocatedTotalsView;
    /**
     * Started at the end of the constructor; stopped and released in dispose.
     */
    private RefreshFxRateColumnsManager refreshFxRateManager;

    // Context menus
    private JMenuItem showOEMessageMenuItem = null;

    /**
     * Created and registered only for ALLOCATED_VIEW, under the key getViewID() plus getFrameID().
     */
    private OEViewUpdateListener updateListener;
    /**
     * Apart from setUnallocatedTrades, this is set true only in writeMessage's non-allocated
     * branch. It is reset by message 57 and by removeUnallocatedTrades, but not by clearTable.
     */
    private boolean hasUnallocatedTrades = false;

    /**
     * The base is built with the default columns first. Then viewType is set and the base
     * initialization runs, the table is named after the view kind, and the timer is started last.
     * Only ALLOCATED_VIEW registers an update listener; every other kind loses its row popup menu.
     */
    public AllocatedTradesView(ViewType viewType, String frameID) {
        super(frameID, columnfieldIDs);

        this.viewType = viewType;

        // This class overrides initialize() with an empty body, so run the base initialization here
        super.initialize();

        // If the base initialization left the field null, fetch the table from the base getter so
        // setName and every later table call has a table to work on.
        if (tableView == null) {
            tableView = super.getTableView();
        }

        tableView.setName(viewType.getCompName());

        // create update listener for allocated trades view
        if (viewType == ViewType.ALLOCATED_VIEW) {
            updateListener = new OEViewUpdateListener(this, this);
            // dispose builds this same key to unregister, so the key format must stay identical in
            // both places.
            EventRegistry.addListener(getViewID() + getFrameID(), updateListener);
        }
        else {
            // With the menu null, installListeners adds no popup items and the debug item is never
            // created, so adjustRowPopupMenu has nothing to enable.
            rowPopupMenu = null;  // there is no row popup menu for the other view types
        }

        refreshFxRateManager = new RefreshFxRateColumnsManager();
        // The first tick fires five seconds later whether or not rows exist; the tick handler
        // ignores an empty table.
        refreshFxRateManager.start();
    }

    // intentionally empty; the constructor calls the base class initialization
    @Override
    public void initialize() {

    }

    /**
     * Installs the popup items and the Ctrl+C binding. It relies on tableView already having been
     * set by the constructor.
     */
    @Override
    public void init() {
        installListeners();
    }

    @Override
    public void deinit() {
    }

    @Override
    public void dispose() {
        // Remove update listener
        if (viewType == ViewType.ALLOCATED_VIEW && updateListener != null) {
            // Uses the same view-ID-plus-frame-ID key that the constructor registered under.
            EventRegistry.removeListener(getViewID() + getFrameID(), this);
        }

        // Stop fx rate refresh manager
        if (refreshFxRateManager != null) {
            refreshFxRateManager.dispose();
            // Clearing the reference means a second dispose call skips the timer entirely.
            refreshFxRateManager = null;
        }

        // Dispose of allocatedTotalsView
        if (allocatedTotalsView != null) {
            allocatedTotalsView.dispose();
        }

        super.dispose();
    }

    /**
     * Both totals getters return null until createViewMainComp has built the totals view.
     */
    public TableModel getTotalsTableModel() {
        if (allocatedTotalsView != null) {
            return allocatedTotalsView.getTotalsTableModel();
        }

        return null;
    }

    public JTable getTotalsTable() {
        if (allocatedTotalsView != null) {
            return allocatedTotalsView.getTotalsTable();
        }

        return null;
    }

    /**
     * Rewrites each ID through oldToNewColumnFieldMap and keeps unmapped IDs and the order
     * unchanged. A null or empty list reaches the base as an empty list. Example: [131, 84, 65309]
     * becomes [65121, 84, 65122].
     */
    @Override
    public void setColumnNewOrder(List<Integer> fieldList) {
        ArrayList<Integer> newList = new ArrayList<Integer>();
        if (fieldList != null && fieldList.size() > 0) {
            for (Integer fieldId : fieldList) {
                Integer fieldIdNow = fieldId;
                if (oldToNewColumnFieldMap.containsKey(fieldId)) {
                    fieldIdNow = oldToNewColumnFieldMap.get(fieldId);
                }
                newList.add(fieldIdNow);
            }
        }
        super.setColumnNewOrder(newList);
    }

    /**
     * The table must exist first, because the totals view is constructed around tableView and then
     * wraps the scroll pane. After this call, the totals getters and print have a totals view to
     * use.
     */
    @Override
    public JComponent createViewMainComp() {
        JScrollPane tableScrollPane = createTable();

        NSwingUtils.setPreferredViewRows(tableView, 2);

        // Create totals section in a JPanel
        allocatedTotalsView = new AllocatedTotalsView(tableView);
        return allocatedTotalsView.createView(tableScrollPane);
    }

    /**
     * Auto-resize is turned off so columns keep their widths and the pane scrolls horizontally.
     * Multi-interval selection is allowed, which getSelectedRows depends on. The cellRenderer
     * field is replaced by one that marks selected cells.
     */
    @Override
    public JScrollPane createTable() {
        JScrollPane scrollPane = super.createTable();

        if (tableView == null) {
            tableView = super.getTableView();
        }

        tableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tableView.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        cellRenderer = new ColorRenderer() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);

                int cellRectX = 0;
                int cellRectY = 0;
                int cellRectWidth = getWidth();
                int cellRectHeight = getHeight();

                // For a selected cell, three one-pixel lines are drawn in focusColor along both
                // the top and the bottom edge, on top of the normal painting. Across a row this
                // gives a band above and below the selection.
                if (isSelected) {
                    g.setColor(focusColor);
                    g.drawLine(cellRectX, cellRectY, cellRectWidth, cellRectY);
                    g.drawLine(cellRectX, cellRectY + 1, cellRectWidth, cellRectY + 1);
                    g.drawLine(cellRectX, cellRectY + 2, cellRectWidth, cellRectY + 2);
                    g.drawLine(cellRectX, cellRectHeight - 1, cellRectWidth, cellRectHeight - 1);
                    g.drawLine(cellRectX, cellRectHeight - 2, cellRectWidth, cellRectHeight - 2);
                    g.drawLine(cellRectX, cellRectHeight - 3, cellRectWidth, cellRectHeight - 3);
                }
            }
        };

        return scrollPane;
    }


    @Override
    protected OELogTableModel initTableModel(OELogViewItem[] columnfieldIDsIn) {
        // Every add or delete recomputes the totals. allocatedTotalsView is used without a null
        // check here, so rows must not be added or deleted before createViewMainComp has built it.
        return new AllocateTableModel(columnfieldIDsIn) {
            @Override
            public void deleteRow(int row, boolean renderNow) {
                super.deleteRow(row, renderNow);
                allocatedTotalsView.updateTotalValues();
            }

            @Override
            public int addRow(MessageTableRowAdaptor rowAdaptor, boolean renderNow) {
                // The row index from the base is returned unchanged after the totals update.
                int row = super.addRow(rowAdaptor, renderNow);
                allocatedTotalsView.updateTotalValues();
                return row;
            }
        };
    }

    /**
     * Empties the popup before adding items, so running init again does not stack duplicates.
     * Boolean.getBoolean reads the system property, so the debug item appears only when
     * DebugOEMessages is set to "true". The Ctrl+C binding is installed for every view kind; the
     * copy action is added to the popup only when a popup exists.
     */
    protected void installListeners() {
        // rowPopupMenu is non-null only for ALLOCATED_VIEW; the constructor clears it for the other view types.
        if (rowPopupMenu != null) {
            rowPopupMenu.removeAll();
        }

        if (rowPopupMenu != null && Boolean.getBoolean("DebugOEMessages")) {  // for internal use only
            showOEMessageMenuItem = new JMenuItem("Show OE Message (Debug)");
            showOEMessageMenuItem.addActionListener(e -> showOEMessageInDebug());
            rowPopupMenu.add(showOEMessageMenuItem);
            rowPopupMenu.addSeparator();
        }

        final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
        final Action copyAction = new CopySelectedAction(this, COPY_SELECTED_MENU);

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT keeps the shortcut active when focus is in the table
        // or in one of its child components.
        tableView.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, COPY_SELECTED_MENU);
        tableView.getActionMap().put(COPY_SELECTED_MENU, copyAction);

        if (rowPopupMenu != null) {
            JMenuItem copySelectedMenuItem = new JMenuItem(copyAction);
            copySelectedMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
            rowPopupMenu.add(copySelectedMenuItem);
        }
    }



    @Override
    protected void adjustRowPopupMenu() {
        // Enabled only for exactly one selected row, because showOEMessageInDebug reads only
        // getSelectedRow's message.
        if (showOEMessageMenuItem != null) {
            showOEMessageMenuItem.setEnabled(tableView.getSelectedRowCount() == 1);
        }
    }

    /**
     * Shows the selected message in a debug dialog and prints it with toString(2). With no valid
     * selection it does nothing.
     */
    private void showOEMessageInDebug() {
        OEMessage message = getSelectedRowMessage();
        if (message != null) {
            OEUtil.showInDebugDialog(this, message);
            StringOut.println(message.toString(2));
        }
    }

    @Override
    public void setFont(Font newFont) {
        super.setFont(newFont);

        // Keeps the totals font in step with the table.
        if (allocatedTotalsView != null) {
            allocatedTotalsView.setFont(newFont);
        }
    }

    /**
     * For the single view, buy and sell totals are switched off and their on-state folded into the
     * overall totals before the totals view reads the settings. Afterwards all four keys are
     * written back for every view kind, so absent keys end up holding their defaults. Example: buy
     * true, sell false, all false; the totals view sees false, false, true; the keys are then
     * restored to true, false, false.
     */
    public void loadPreferences(SettingsData settings) {
        if (allocatedTotalsView != null) {
            // Get current totals show/hide preferences
            boolean showBuyTotals = settings.getBoolean("ab.general.showBuyTotals", true);
            boolean showSellTotals = settings.getBoolean("ab.general.showSellTotals", true);
            boolean showAllTotals = settings.getBoolean("ab.general.showTotals", true);
            boolean colorizeTotals = settings.getBoolean("ab.general.colorizeBuySellTotals", false);

            if (viewType == ViewType.ALLOCATED_SINGLE_VIEW) {

                // For allocated single view, we turn off buy and sell totals and combine into all totals
                settings.putBoolean("ab.general.showBuyTotals", false);
                settings.putBoolean("ab.general.showSellTotals", false);
                settings.putBoolean("ab.general.showTotals", (showBuyTotals || showSellTotals || showAllTotals));
                settings.putBoolean("ab.general.colorizeBuySellTotals", colorizeTotals);
            }

            allocatedTotalsView.loadPreferences(settings);

            // Revert to original totals show/hide settings
            settings.putBoolean("ab.general.showBuyTotals", showBuyTotals);
            settings.putBoolean("ab.general.showSellTotals", showSellTotals);
            settings.putBoolean("ab.general.showTotals", showAllTotals);
            settings.putBoolean("ab.general.colorizeBuySellTotals", colorizeTotals);
        }
    }

    /**
     * Only ALLOCATED_VIEW saves totals preferences; the other kinds save nothing here.
     */
    public void savePreferences(SettingsData settings) {
        if (viewType == ViewType.ALLOCATED_VIEW) {
            if (allocatedTotalsView != null) {
                allocatedTotalsView.savePreferences(settings);
            }
        }
    }

    /**
     * Only ALLOCATED_VIEW passes the layout to the totals view. The base implementation is not
     * called for any kind.
     */
    @Override
    public void loadLayout(String name, SettingsData layout) {
        if (viewType == ViewType.ALLOCATED_VIEW) {
            if (allocatedTotalsView != null) {
                allocatedTotalsView.loadLayout(name, layout);
            }
        }
    }

    /**
     * Mirrors loadLayout: only ALLOCATED_VIEW passes the layout to the totals view, and the base
     * implementation is not called.
     */
    @Override
    public void saveLayout(String name, SettingsData layout) {
        if (viewType == ViewType.ALLOCATED_VIEW) {
            if (allocatedTotalsView != null) {
                allocatedTotalsView.saveLayout(name, layout);
            }
        }
    }

    @Override
    public String getViewName() {
        return viewType.getTitle();
    }

    @Override
    public String getViewID() {
        return viewType.getViewId();
    }

    /**
     * The non-allocated kinds key their rows on fields 19 and 26 instead of the base's key parts.
     */
    @Override
    protected Object[] getKeyIDParts() {
        if (viewType == ViewType.ALLOCATED_VIEW) {
            return super.getKeyIDParts();
        }
        else {
            return new Object[]{19, 26};
        }
    }

    @Override
    public OELogViewItem[] getAllColumnFields() {
        // Feature 81 is checked on every call, unlike payRepEnabled, which was read once. When the
        // feature is off, the no-multi-currency list is returned, in its IAP variant when
        // payRepEnabled is set.
        boolean enableMultiCurrency = UserData.getMasterUser().isFeatureEnabled(81);
        if (!enableMultiCurrency) {
            return payRepEnabled ? AllocatedFields.allColumnNoMultiCurrencyFieldIDsIAP : AllocatedFields.allColumnNoMultiCurrencyFieldIDs;
        }

        return allColumnfieldIDs;
    }

    @Override
    public OELogViewItem[] getColumnFields() {
        return columnfieldIDs;
    }

    /**
     * Dispatches on message ID and view kind. For ALLOCATED_VIEW: 16 and 236 merge by allocation
     * id, 47 is accepted without change, 82 adds a row built from a factory-made message, 234
     * deletes by allocation id, and 258 removes an account's rows. For the other kinds: 57 clears
     * the table and 236 appends a row. Any other ID changes nothing and skips the header refresh.
     */
    @Override
    public void writeMessage(OEMessage message) {
        // Whether the currency code column headers need refreshing after this message
        boolean doRefreshCurrencyColumnHeaders = true;

        int type = message.getID();
        if (viewType == ViewType.ALLOCATED_VIEW) {
            switch (type) {
                case 16:
                    // fall through because we handle both the same way
                case 236:  // allocation message
                    message = addComputables(message);
                    message = parseAccounts(message);

                    // find allocation id
                    OEField allocIDField = message.findField(237);
                    // The loop keeps going after a match, so every row with an equal allocation id
                    // gets the new message. A row is added only when none match. Updated rows
                    // bypass addRow, so their totals are recomputed on the next timer tick rather
                    // than here.
                    boolean found = false;
                    for (int r = 0; r < tableModel.getRowCount(); r++) {
                        MessageTableRowAdaptor row = tableModel.getRow(r);
                        OEField existingField = row.findField(237);
                        if (allocIDField.isEqualTo(existingField)) {
                            found = true;
                            // update the order message
                            row.setOrderMessage(message);
                            // update the table row
                            tableModel.fireTableRowsUpdated(r, r);
                        }
                    }
                    if (!found) {
                        tableModel.addRow(new MessageTableRowAdaptor(message));
                    }
                    break;
                // Changes no rows, but because it does not reach default, the header currency
                // codes are still refreshed.
                case 47:
                    break;
                case 82:
                    // Unlike 16 and 236, the account names are not parsed and no existing row is
                    // looked up, so every 82 message adds a new row.
                    message = addComputables(OEMessageFactory.createOEMessage(message));
                    tableModel.addRow(new MessageTableRowAdaptor(message));
                    break;
                case 234:  // Delete Allocation message
                    clearAllocation(message);
                    break;
                case 258:  // clear account entries for the message's account
                    clearAccountEntries(message);
                    break;
                default:
                    doRefreshCurrencyColumnHeaders = false;
                    break;
            }
        }
        else { // writing to the Allocated Single or Symbol Allocated views
            switch (type) {
                // Starts a new batch: the table is emptied and the unallocated flag is reset.
                case 57:
                    clearTable();
                    hasUnallocatedTrades = false;
                    break;
                case 236:
                    message = addComputables(message);
                    tableModel.addRow(new MessageTableRowAdaptor(message));
                    // The flag stays set once any row written since the last clear is unallocated.
                    hasUnallocatedTrades = hasUnallocatedTrades || isUnallocated(message);
                    break;
                default:
                    doRefreshCurrencyColumnHeaders = false;
                    break;
            }
        }

        // Header codes depend on the rows' currency symbols, so they are recomputed only after the
        // table has changed.
        if (doRefreshCurrencyColumnHeaders) {
            // Refresh "After the fact" - since the UI is already updated with new messages, no need to call until now.
            refreshCurrencyCodeColumnHeaders();
        }
    }

    /**
     * Empties the rows only; hasUnallocatedTrades keeps its value.
     */
    public void clearTable() {
        tableModel.clearTable();
    }

    /**
     * Writes derived fields into the message and returns the same instance. Missing inputs fall
     * back to defaults: the settle and other-fees currencies to the execute currency, the settle
     * fx rate to 1.0, and commission and other fees to 0. Net money is computed once in the
     * execute currency and stored in four price fields that differ only in currency symbol and fx
     * mode; the displayed conversion is left to those modes.
     */
    private OEMessage addComputables(OEMessage message) {
        int shares = 0;
        double averagePrice = 0.0;
        Double otherFeesAmount = null;
        Double commPlusFeesAmount = null;
        Double settleFxRate = null;

        String executeCurrency = null;
        String settleCurrency = null;
        String otherFeesCurrency = null;

        // store the quantity under the field matching the security type
        if (isFutureOrFutureSpread(message)) {
            // Field 84 is copied into one of three columns by security type: 65134 for types 1 and
            // 4, 65133 for options, and 65132 otherwise. Field 84 is dereferenced without a check,
            // so it must be present.
            message.replaceField(new OEFieldLong(65134, message.findField
                    (84).getData()));
        }
        else if (message.isOption()) {
            message.replaceField(new OEFieldLong(65133, message.findField
                    (84).getData()));
        }
        else {
            message.replaceField(new OEFieldLong(65132, message.findField
                    (84).getData()));
        }

        OEField field = message.findField(84);
        // shares stays 0 unless field 84 is an OEFieldLong, and averagePrice stays 0.0 unless
        // field 68 is a price or double field. In either case gross money comes out 0.
        if (field instanceof OEFieldLong) {
            shares = ((OEFieldLong) field).getInteger();
        }

        field = message.findField(68);
        if (field instanceof OEFieldPrice) {
            averagePrice = ((OEFieldPrice) field).getBasePrice();
        } else if (field instanceof OEFieldDouble) {
            averagePrice = ((OEFieldDouble) field).getDouble();
        }

        // Get Trade/Execute Currency (Symbol Currency)
        field = message.findField(1213);
        // Field 1213 is preferred and 348 is the fallback. If neither exists, executeCurrency
        // stays null, and so do the two currencies that default to it.
        if (field != null) {
            executeCurrency = field.getDataAsString();
        } else {
            field = message.findField(348);
            if (field != null) {
                executeCurrency = field.getDataAsString();
            }
        }

        // Get Settle Currency
        field = message.findField(1216);
        if (field != null) {
            settleCurrency = field.getDataAsString();
        }
        if (settleCurrency == null) {
            settleCurrency = executeCurrency;
        }

        // Get Other Fees Currency
        field = message.findField(1214);
        if (field != null) {
            otherFeesCurrency = field.getDataAsString();
        }
        if (otherFeesCurrency == null) {
            otherFeesCurrency = executeCurrency;
        }

        // Get Settle Currency Exchange Rate
        field = message.findField(1217);
        // A missing or non-double field gives a rate of 1.0, which convertSettleToExecuteCurrency
        // treats as no conversion.
        if (field instanceof OEFieldDouble) {
            settleFxRate = ((OEFieldDouble) field).getDouble();
        } else {
            settleFxRate = 1.0; // use default conversion rate
        }

        // Get Commission Amount
        field = message.findField(86);
        if (field instanceof OEFieldDouble) {
            commPlusFeesAmount = ((OEFieldDouble) field).getDouble();
        }

        // Get Other Fees Amount from message
        field = message.findField(131);
        if (field instanceof OEFieldDouble) {
            otherFeesAmount = ((OEFieldDouble) field).getDouble();
        }

        // Only ALLOCATED_VIEW stamps the status. The other kinds keep whatever 65325 the message
        // arrived with, and isUnallocated reads exactly that value.
        if (viewType == ViewType.ALLOCATED_VIEW) {
            // mark the message with the Allocated status
            OEFieldString fieldStatus = new OEFieldString(65325,
                    "Allocated");
            message.replaceField(fieldStatus);
        }

        // Signed quantity: negative for sells, positive for buys
        if (isSell(message)) {
            // Short quantity
            OEFieldLong qtySigned = new OEFieldLong(65120, -shares);
            message.replaceField(qtySigned);
        } else if (isBuy(message)) {
            // Long quantity
            OEFieldLong qtySigned = new OEFieldLong(65120, shares);
            // A message that is neither buy nor sell gets no signed quantity field.
            message.replaceField(qtySigned);
        }

         if (otherFeesAmount == null) {
             otherFeesAmount = 0.0;
        }

        if (commPlusFeesAmount == null) {
            commPlusFeesAmount = 0.0;
        }

        OEFieldPrice otherFeesField = new OEFieldPrice(65121, otherFeesAmount.doubleValue());
        otherFeesField.setCurrency(message);

        // The settle currency symbol is used only when it equals the other-fees currency;
        // otherwise the execute currency symbol is used. Example: settle EUR and fees EUR give
        // EUR; settle EUR and fees GBP give the execute currency, not GBP.
        if (settleCurrency != null && settleCurrency.equals(otherFeesCurrency)) {
            otherFeesField.setCurrencySymbol(settleCurrency);
        } else {
            otherFeesField.setCurrencySymbol(executeCurrency);
        }

        // NO_CONVERSION keeps both fee columns in the amount and symbol they were received in.
        otherFeesField.setFxRateMode(OEFieldPrice.FxRateMode.NO_CONVERSION);
        message.replaceField(otherFeesField);

        OEFieldPrice commPlusFeesField = new OEFieldPrice(65122, commPlusFeesAmount.doubleValue());
        commPlusFeesField.setCurrency(message);
        commPlusFeesField.setCurrencySymbol(settleCurrency);
        commPlusFeesField.setFxRateMode(OEFieldPrice.FxRateMode.NO_CONVERSION);
        message.replaceField(commPlusFeesField);

        // Convert the Comm & Fees Amount from Settle Currency to Trade/Execute Currency
        double commPlusFeesAmountExeCurr = convertSettleToExecuteCurrency(commPlusFeesAmount, settleFxRate);

        // Calculate Net Money in Market Currency
        double netMoneyExeCurr = 0.0;
        // Equities use 1. Options and future options default to 100, overridden by field 1298 when
        // it is a long. Futures use tick value (1342) divided by tick increment (1202), truncated
        // to an int, and fall back to 1298 when either field is missing. Example: 12.5 / 0.25
        // gives 50.
        int contrSize = 1;
        // Contract size multiplier depends on the security type
        if (message.isOption() || message.isFutureOption()) {
            contrSize = 100;
            field = message.findField(1298);
            if (field instanceof OEFieldLong) {
                contrSize = ((OEFieldLong) field).getInteger();
            }
        } else if (message.isFuture()) {
            field = message.findField(1342);
            OEField field2 = message.findField(1202);
            if ((field != null) && (field2 != null)) {
                double tickVal = ((OEFieldDouble) field).getDouble();
                double tickIncr = ((OEFieldDouble) field2).getDouble();
                contrSize = (int) (tickVal / tickIncr);
            } else {
                field = message.findField(1298);
                if (field instanceof OEFieldLong) {
                    contrSize = ((OEFieldLong) field).getInteger();
                }
            }
        }

        // Example: price 10.0, 200 shares, size 1, and commission 20 at settle rate 2.0, which
        // becomes 10 in the execute currency. A buy nets 2010 and a sell 1990. A message that is
        // neither keeps net money at 0.
        double grossMoneyExeCurr = averagePrice * shares * contrSize;
        if (isBuy(message)) {
            netMoneyExeCurr = grossMoneyExeCurr + commPlusFeesAmountExeCurr;
        } else if (isSell(message)) {
            netMoneyExeCurr = grossMoneyExeCurr - commPlusFeesAmountExeCurr;
        }

        // Use system currency fx conversion rate to convert from trading currency to system currency
        OEFieldPrice netMoneyField = new OEFieldPrice(65463, netMoneyExeCurr);
        netMoneyField.setCurrency(message);
        // NORMAL leaves conversion to the field's default behaviour; the columns below each force
        // a specific rate.
        netMoneyField.setFxRateMode(OEFieldPrice.FxRateMode.NORMAL);
        message.replaceField(netMoneyField);

        // Force net money in trading currency - hence don't need a fx conversion rate.
        OEFieldPrice netMoneyTradingCurrencyField = new OEFieldPrice(65117, netMoneyExeCurr);
        netMoneyTradingCurrencyField.setCurrency(message);
        netMoneyTradingCurrencyField.setCurrencySymbol(executeCurrency);
        // USE_SYMBOL_CURRENCY_RATE together with the execute currency symbol keeps this column in
        // the trading currency.
        netMoneyTradingCurrencyField.setFxRateMode(OEFieldPrice.FxRateMode.USE_SYMBOL_CURRENCY_RATE);
        message.replaceField(netMoneyTradingCurrencyField);

        // Force net money in system currency - hence don't need a fx conversion rate.
        OEFieldPrice netMoneySystemCurrencyField = new OEFieldPrice(65118, netMoneyExeCurr);
        netMoneySystemCurrencyField.setCurrency(message);
        netMoneySystemCurrencyField.setFxRateMode(OEFieldPrice.FxRateMode.USE_SYSTEM_CURRENCY_RATE);
        message.replaceField(netMoneySystemCurrencyField);

        // Force net money in settle currency - set fx conversion rate as settle fx rate
        OEFieldPrice netMoneySettleCurrencyField = new OEFieldPrice(65119, netMoneyExeCurr);
        netMoneySettleCurrencyField.setCurrency(message);
        netMoneySettleCurrencyField.setCurrencySymbol(settleCurrency);
        // The settle rate used to bring commission into the execute currency is the same rate this
        // column uses for display.
        netMoneySettleCurrencyField.setUseCurrencyRate(settleFxRate);
        netMoneySettleCurrencyField.setFxRateMode(OEFieldPrice.FxRateMode.USE_SPECIFIED_RATE);
        message.replaceField(netMoneySettleCurrencyField);

        return message;
    }

    /**
     * This mouse hook and the others below, plus both tracking hooks, are no-ops, so clicks,
     * double-clicks and track requests do nothing in this view.
     */
    @Override
    public void doMouseReleased(MouseEvent me) {
    }

    @Override
    public void doMousePressed(MouseEvent me) {
    }

    @Override
    public void doMouseClicked(MouseEvent me) {
    }

    @Override
    public void doMouseDoubleClicked(MouseEvent e) {
    }

    @Override
    public void trackExecution(int[] rows) {
    }

    @Override
    public void trackOrder(int row) {
    }

    /**
     * The Swing timer fires on the event dispatch thread every 5000 ms and keeps repeating.
     * Coalescing folds a backlog of missed ticks into one. Once dispose has cleared the timer,
     * start and stop do nothing.
     */
    private class RefreshFxRateColumnsManager implements ActionListener {

        private Timer timer = null;

        public RefreshFxRateColumnsManager() {
            timer = new Timer(5000, this);
            timer.setCoalesce(true);
            timer.setRepeats(true);
        }

        public void start() {
            if (timer != null) {
                timer.start();
            }
        }

        public void stop() {
            if (timer != null) {
                timer.stop();
            }
        }

        public void dispose() {
            if (timer != null) {
                timer.stop();
                timer = null;
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Skipped while the table is missing or has no rows, which also keeps the refresh from
            // firing an event over an empty row range.
            if ((tableView != null) && (tableView.getRowCount() != 0)) {
                refreshFxRateDependentColumns();
                refreshCurrencyCodeColumnHeaders();
            }
        }

    }

    /**
     * Each visible column index is converted to a model index before its header item is looked up,
     * because columns can be reordered. A change event covering every row of a matching column
     * makes its cells be repainted. The totals are recomputed afterwards. Exceptions are printed
     * and swallowed so later ticks still run.
     */
    private void refreshFxRateDependentColumns() {
        try {
            for (int c = 0; c < tableView.getColumnCount(); c++) {
                int modelColumn = tableView.convertColumnIndexToModel(c);
                OELogViewItem item = tableModel.getHeaderItem(modelColumn);
                if (item != null && fxRateDependentFields.contains(item.getMessageInfoID())) {
                    int firstRow = 0;
                    int lastRow = tableModel.getRowCount() - 1;
                    tableModel.fireTableChanged(new TableModelEvent(tableModel, firstRow, lastRow, modelColumn));
                }
            }

            if (allocatedTotalsView != null) {
                allocatedTotalsView.updateTotalValues();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Columns whose mode already shows everything in system currency keep their code: either the
     * mode is USE_SYSTEM_CURRENCY_RATE, or it is NORMAL while system adjust currency is on. For
     * the rest, the rows' price-field symbols are scanned. One shared symbol becomes the code, and
     * differing symbols or no symbol clear it. Example: USD, null, USD gives USD; USD, EUR gives
     * null. Every matching header is reassigned and the header repainted.
     */
    private void refreshCurrencyCodeColumnHeaders() {
        try {
            for (int c = 0; c < tableView.getColumnCount(); c++) {
                int modelColumn = tableView.convertColumnIndexToModel(c);
                OELogViewItem item = tableModel.getHeaderItem(modelColumn);
                if (item instanceof OEFormatLogViewItem && currencyCodeColumnHeaderFields.contains(item.getMessageInfoID())) {
                    OEFormatLogViewItem headerItem = (OEFormatLogViewItem) item;
                    OEFieldPrice.FxRateMode mode = headerItem.getFxRateMode();
                    boolean allSystemCurrency = (mode == OEFieldPrice.FxRateMode.USE_SYSTEM_CURRENCY_RATE ||
                            (mode == OEFieldPrice.FxRateMode.NORMAL && OEFieldPrice.isSystemAdjustCurrency()));
                    if (!allSystemCurrency) {
                        String currencySymbol = null;
                        boolean mixed = false;
                        List<MessageTableRowAdaptor> rows = tableModel.getRows();
                        for (int x=0; x<rows.size(); x++) {
                            MessageTableRowAdaptor row = rows.get(x);
                            OEField foundField = row.findField(item.getMessageInfoID());
                            if (foundField instanceof OEFieldPrice) {
                                OEFieldPrice priceField = (OEFieldPrice) foundField;
                                String currency = priceField.getCurrencySymbol();
                                // A null first symbol leaves the candidate null, so the next row's
                                // symbol becomes the candidate. Null symbols seen later never
                                // count as mixed.
                                if (currencySymbol == null) {
                                    currencySymbol = currency;
                                    continue;
                                }
                                if (currency != null && !currency.equals(currencySymbol)) {
                                    mixed = true;
                                    break;
                                }
                            }
                        }

                        if (mixed || currencySymbol == null || currencySymbol.length() <= 0) {
                            headerItem.setCurrencyCode(null);
                        }
                        else {
                            headerItem.setCurrencyCode(currencySymbol);
                        }
                    }
                    // The header value is set back on the view column for every matching column,
                    // including the system-currency case where the code was left unchanged.
                    TableColumn tc = tableView.getColumnModel().getColumn(c);
                    tc.setHeaderValue(headerItem);
                }
            }
            tableView.getTableHeader().repaint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Divides only when the amount is above 1e-06 and the rate is neither 1.0 nor at or below
     * 1e-06; anything else passes through unchanged. Example: 20 at rate 2.0 gives 10, while -5 at
     * rate 2.0 stays -5.
     */
    private double convertSettleToExecuteCurrency(double settleAmount, double settleFxRate) {
        double value = settleAmount;
        if (settleAmount > 1e-06 && settleFxRate != 1.0 && settleFxRate > 1e-06) {
            value = settleAmount / settleFxRate;
        }

        return value;
    }

    /**
     * Field 24 must be a present OEFieldString holding names separated by "~". The first token is
     * the long name and the trimmed second token the short name. With a second token, the field
     * becomes the short name, or the long name if the short one is blank. Example: "Acme Fund~AF"
     * gives "AF"; "Acme Fund~ " gives "Acme Fund". StringTokenizer drops empty tokens, so "Acme
     * Fund" and "~AF" have one token and stay unchanged.
     */
    private OEMessage parseAccounts(OEMessage inMessage) {
        OEFieldString fAccount = (OEFieldString) inMessage.findField(24);
        String sAccountNames = fAccount.getString();
        StringTokenizer st = new StringTokenizer(sAccountNames, "~");
        String longName = " ";
        String shortName = " ";

        if (st.hasMoreTokens()) {
            longName = st.nextToken();
            if (st.hasMoreTokens()) {
                shortName = st.nextToken().trim();
                if (shortName.length() > 0) {
                    // Short name exists so use that name
                    inMessage.replaceField(new OEFieldString(24, shortName));
                } else {
                    // Short name does not exist so use long name
                    inMessage.replaceField(new OEFieldString(24, longName));
                }
            }
        }

        return inMessage;
    }

    private void clearAccountEntries(OEMessage message) {
        OEFieldLong acctNum = (OEFieldLong) message.findField(60);
        // A message without field 60 removes nothing.
        if (acctNum != null) {
            int accountNum = acctNum.getInteger();
            clearAccountEntries(accountNum);
        }
    }

    /**
     * Walks from the last row to the first so that deleting a row does not shift the indices still
     * to be visited. Rows without field 60 are kept. Each match is deleted through a new adaptor
     * wrapping that row's message.
     */
    public void clearAccountEntries(int accountNum) {
        int numRows = tableModel.getRowCount();

        MessageTableRowAdaptor row;
        OEMessage rowMessage;
        OEFieldLong acctNum2;
        for (int j = numRows - 1; j >= 0; j--) {
            rowMessage = tableModel.getRowMessage(j);

            acctNum2 = (OEFieldLong) rowMessage.findField(60);
            if (acctNum2 != null) {
                if (acctNum2.getInteger() == accountNum) {
                    row = new MessageTableRowAdaptor(rowMessage);
                    tableModel.deleteRow(row);
                }
            }
        }
    }

    private void clearAllocation(OEMessage message) {
        OEField allocationIDField = message.findField(237);
        if (allocationIDField != null) {
            // Deletion is by the allocation field's ID and display string; a message without field
            // 237 deletes nothing.
            tableModel.deleteRow(allocationIDField.getID(), allocationIDField.getDisplayString());
        }
    }

    public void addListSelectionListener(ListSelectionListener lslNew) {
        tableView.getSelectionModel().addListSelectionListener(lslNew);
    }

    @Override
    public void handleUpdate(UpdateReceivedEvent event) {
        // Only ALLOCATED_VIEW reacts to updates, and only to OEMessage updates with ID 236;
        // everything else is ignored.
        if (viewType == ViewType.ALLOCATED_VIEW) {
            // Convert update received to OEMessage
            Object obj = event.getUpdate();
            if (obj instanceof OEMessage) {
                OEMessage message = (OEMessage) obj;
                if (message.getID() == 236) {
                    // write message to table
                    writeMessage(message);
                }
            }
        }
    }

    public Vector<OEMessage> getSelectedRows() {
        Vector<OEMessage> retVector = new Vector<OEMessage>();
        Object obj;
        OEMessage message;

        // The selected indices are passed directly as row indices to the model; an empty selection
        // returns an empty vector.
        int[] rows = tableView.getSelectedRows();
        if (rows.length > 0) {
            for (int i = 0; i < rows.length; i++) {
                obj = tableModel.getRowMessage(rows[i]);
                if (obj instanceof OEMessage) {
                    message = (OEMessage) obj;
                    retVector.addElement(message);
                }
            }
        }

        return retVector;
    }

    public int getSelectedRowNumber() {
        return tableView.getSelectedRow();
    }

    public void setSelectedRow(int row) {
        try {
            // An index outside the table is silently ignored and the selection is left as it was.
            tableView.setRowSelectionInterval(row, row);
        } catch (IllegalArgumentException e) {
            // Do nothing - the row is not in the table
        }
    }

    public OEMessage getSelectedRowMessage() {
        OEMessage message = null;
        try {
            // Returns null when nothing is selected or when the index is past the model's rows.
            int row = tableView.getSelectedRow();
            if (row >= 0) {
                Object obj = tableModel.getRowMessage(row);
                if (obj instanceof OEMessage) {
                    message = (OEMessage) obj;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // If we encounter this error, then we are selecting a row that isn't really there, so simply return null
            // since they have not clicked on a valid row.
        }

        return message;
    }

    public Vector<OEMessage> getAllRows() {
        Vector<OEMessage> retVector = new Vector<OEMessage>();
        Object obj;
        OEMessage message;

        // Selecting every row is how the indices are gathered, so the table is left with all rows
        // selected. An empty table returns an empty vector and leaves the selection alone.
        if (tableView.getRowCount() > 0) {
            tableView.selectAll();
            int[] rows = tableView.getSelectedRows();
            if (rows.length > 0) {
                for (int i = 0; i < rows.length; i++) {
                    obj = tableModel.getRowMessage(rows[i]);
                    if (obj instanceof OEMessage) {
                        message = (OEMessage) obj;
                        retVector.addElement(message);
                    }
                }
            }
        }
        return retVector;

    }

    public Vector<OEMessage> getAllRowsFromSameBunchID(int bunchID)
    {
        Vector<OEMessage> retVector = new Vector<OEMessage>();
        Object obj;
        OEMessage message;
        int bnchID;

        if (tableView.getRowCount() > 0) {

            for (int i=0; i<tableView.getRowCount(); i++)
            {
                obj = tableModel.getRowMessage(i);
                if (obj instanceof OEMessage) {
                    message = (OEMessage) obj;
                     // Field 85 is dereferenced without a check, so every row message must carry
                     // it.
                     bnchID = message.findField(85).getDataAsInt();
                    if (bnchID == bunchID)
                    {
                        retVector.addElement(message);
                    }
                }
            }
        }
        return retVector;

    }
    public List<MessageTableRowAdaptor> getRows() {
        return tableModel.getRows();
    }

    public void setRow() {
        // Selects the first row when the table has any rows; an empty table is left as it is.
        if (tableView.getRowCount() > 0)
            tableView.setRowSelectionInterval(0,0);
    }

    private boolean isUnallocated(OEMessage message) {
        boolean isUnallocated = false;
        if (message != null) {
            OEField field = message.findField(65325);
            if (field != null) {
                String status = field.getDisplayString();
                // Matches when the display string of field 65325 equals
                // ABConstants.UNALLOCATED_STATUS. A null message or a missing field counts as
                // allocated.
                if (ABConstants.UNALLOCATED_STATUS.compareTo(status) == 0) {
                    isUnallocated = true;
                }
            }
        }
        return isUnallocated;
    }

    public boolean containsUnallocatedTrades() {
        return hasUnallocatedTrades;
    }

    /**
     * Keeps every row that is not unallocated, empties the table, and writes the kept messages
     * back through writeMessage, last row first. Each message therefore goes through the view
     * kind's handling again, including addComputables. Example: rows A, U, B with U unallocated
     * are written back as B, then A.
     */
    public void removeUnallocatedTrades() {
        OEMessage message;
        List<OEMessage> messagesToKeep;
        Iterator<OEMessage> keepIterator;
        OEMessage messageToKeep;

        int numItems = tableModel.getRowCount();
        messagesToKeep = new ArrayList<OEMessage>();
        for (int j = numItems - 1; j >= 0; j--) {
            message = tableModel.getRowMessage(j);
            if (!isUnallocated(message)) {
                messagesToKeep.add(message);
            }
        }
        tableModel.clearTable();
        keepIterator = messagesToKeep.iterator();
        while (keepIterator.hasNext()) {
            messageToKeep = keepIterator.next();
            // A kept message whose ID writeMessage does not handle for this view kind is not
            // re-added.
            writeMessage(messageToKeep);
        }
        hasUnallocatedTrades = false;
    }

    public void setUnallocatedTrades(boolean hasUnallocatedTrades) {
        this.hasUnallocatedTrades = hasUnallocatedTrades;
    }

    @Override
    public void print(boolean showPreview) {
        // The totals view must already exist, since its table is printed alongside the main table.
        PDFPrint.instance().printTableWithTotals(
                tableView,
                allocatedTotalsView.getTotalsTable(),
                "Allocated Trades",
                PDFPrint.ORIENTATION.LANDSCAPE,
                showPreview);
    }

    /**
     * Determines if the message is a Future or future spread
     *
     * @param message OE Message
     * @return true if the message is a future or a future spread
     */
    private boolean isFutureOrFutureSpread(OEMessage message) {
        // getSecurityType defaults to 3, so a message without an OEFieldLong field 245 never
        // counts as a future or future spread.
        int securityType = getSecurityType(message);
        return (securityType == 1 || securityType == 4);
    }

    /**
     * Retrieves the security type from the message
     *
     * @param message OE Message
     * @return security type
     */
    private int getSecurityType(OEMessage message) {
        int fieldType = 3;
        OEField field = message.findField(245);
        if (field != null && field instanceof OEFieldLong) {
            fieldType = ((OEFieldLong) field).getInteger();
        }

        return fieldType;
    }

}
