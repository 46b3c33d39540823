/*
 * Shows an order-entry account's open positions in a table, keeps each row's figures current from
 * live symbol data, and posts row counts and portfolio totals to the summary header view of the
 * same frame. Incoming updates enter through handleUpdate, handleUpdateZ, positionEventUpdate or
 * handleClearPosition and end in writeMessage, which switches on the message ID. The shared
 * refresh flag decides whether rows are bulk-appended during a reload or merged, sorted and
 * summarised one at a time. The table model pulls recalculation through getRowsNeedCalculation and
 * performRowCalculation, which reach _calculateFields for quotes, P&L and value. init must run
 * before rows arrive, because it creates the listener that symbolSubscribe registers and builds
 * the popup menu items that the enablement and close actions read.
 */
package com.rentazo.fa.view.oe;

import com.google.common.collect.Lists;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolTradeBidAskChangedEvent;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oe.AccountViewsDisplayStringHelper;
import com.rentazo.fa.data.oe.ClosePositionCustomAction;
import com.rentazo.fa.data.oe.ClosePositionUtil;
import com.rentazo.fa.data.oe.CurrencyConversionException;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.CurrencySymbolItem;
import com.rentazo.fa.data.oe.CustomMDLogViewItem;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDiscretePrice;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldPutOrCall;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OEMessageAccountRoot;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.PLUtil;
import com.rentazo.fa.data.oe.RowPreservationListener;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.fields.OpenFields;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.ClosePositionUtil2;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.helpers.OEAVDefaultDoubleClickOp;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.fa.view.oe.listeners.PositionListener;
import com.rentazo.fa.view.oe.preferences.OEClosePositionCustomActionUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class OEOpenPositionsView extends OEAccountView implements OptionDataRefreshListener, OEAccountUpdatesSymbol,
        RowPreservationListener, PopupMenuListener, PositionListener, PositionDataListener {

    private static final long serialVersionUID = -5409628009759209173L;
    /**
     * Two resource sources are used: rb supplies the order-entry labels, menu texts and
     * confirmation messages, and rh supplies the strings that prefix the logged user-verification
     * lines.
     */
    private static final ResourceBundle rb = OrderEntryStrings.resourceHandler;
    private static final ResourceHandler rh = Resource.getResource(IdeaLinkBundle.class);

    public static final String OPEN_VIEW_NAME = rb.getString("tab.name.order.open.positions");

    /**
     * Every label below is resolved once, when the class loads, so all instances share the same
     * texts for the life of the JVM.
     */
    private static final String CLOSE_POSITIONS_MENU = rb.getString("menu.label.close.positions");
    private static final String CLOSE_POSITION_MENU = rb.getString("menu.label.close.position");
    private static final String CLOSE_SHORT_MENU = rb.getString("menu.label.close.short");
    private static final String CLOSE_LONG_MENU = rb.getString("menu.label.close.long");
    private static final String CLOSE_ALL_POSITIONS_MENU = rb.getString("menu.label.close.all.positions");
    private static final String CLOSE_MENU_PART = rb.getString("menu.label.close");
    /**
     * This suffix is joined to CLOSE_MENU_PART with no number at first; setPercentMenuText later
     * puts the configured percent between the two parts.
     */
    private static final String CLOSE_PERCENT_MENU_PART = rb.getString("menu.label.close.percent.amount");

    private static final String EDIT_POSITION_MENU = rb.getString("menu.label.edit.position");
    private static final String REMOVE_POSITION_MENU = rb.getString("menu.label.remove.position");

    private static final String CONFIRM_REMOVE_MESSAGE = rb.getString("message.confirm.remove.overnight.all");
    private static final String CONFIRM_REMOVE_TITLE = rb.getString("message.confirm.remove.overnight.title");

    private static final String CONFIRM_CLOSE_ALL = rb.getString("message.confirm.close.all");
    private static final String CONFIRM_CLOSE_ALL_SHORT = rb.getString("message.confirm.close.all.short");
    private static final String CONFIRM_CLOSE_ALL_LONG = rb.getString("message.confirm.close.all.long");
    private static final String CONFIRM_CLOSE_ALL_TITLE = rb.getString("message.confirm.close.all.title");
    private static final String CONFIRM_CLOSE_SELECTED = rb.getString("message.confirm.close.selected");

    private static final String NOTES = rb.getString("message.notes");

    /**
     * These four strings build the log lines in which confirmClosePositions and
     * closeSelectedPositionsWithCustomAction record the prompt shown and whether the user answered
     * Yes or No.
     */
    private static final String USER_VERIFICATION_PROMPT = rh.getResourceString("USER_VERIFICATION_Prompt");
    private static final String USER_VERIFICATION_RESPONSE = rh.getResourceString("USER_VERIFICATION_Response");
    private static final String YES_STR = rh.getResourceString("Yes_Str");
    private static final String NO_STR = rh.getResourceString("No_Str");

    /**
     * The column array is static and shared with OpenFields, so adding or removing a custom column
     * in one view replaces the array seen by every instance and by OpenFields itself.
     */
    private static OELogViewItem[] allColumnfieldIDs = OpenFields.allColumnfieldIDs;
    private static OELogViewItem[] columnfieldIDs = OpenFields.columnfieldIDs;

    /**
     * These hold the last totals that were posted. postStockValueMessage compares fresh sums
     * against them to skip posts that change by 0.01 or less, and resetAll and the clear message
     * (ID 55) set them back to zero.
     */
    private double portfolioStockValue = 0.0;
    private double profitLoss = 0.0;
    /**
     * Maps each full symbol string to the SymbolData returned when it was subscribed. Every access
     * runs under this map's own monitor, so newSymListener is registered only once per symbol
     * however many rows share it.
     */
    private Map<String, SymbolData> subscribedSymbols = new HashMap<String, SymbolData>();

    /**
     * Created in init and set to null in deinit. symbolSubscribe and symbolUnsubscribe pass it to
     * the portfolio, so it has to exist before any row is subscribed.
     */
    private NewSymInfoListenerOE newSymListener;
    private OEViewUpdateListener updateListener;

    private JMenuItem closePositionsMenu;
    private JMenuItem closePositionMenu;
    private JMenuItem closeShortMenu;
    private JMenuItem closeLongMenu;
    private JMenuItem closeAllPositionsMenu;
    private JMenuItem closePercentMenu1;
    private JMenuItem closePercentMenu2;
    private JMenuItem closePercentMenu3;
    private JMenuItem closePercentMenu4;
    private JSeparator editMenuSeparator;
    private JMenuItem editPositionMenu;
    private JMenuItem removePositionMenu;

    /**
     * The four close-percent values, 100, 75, 50 and 25 by default, can be overridden from
     * settings in setPercentMenuText. The menu handler reads them when one of the percent items is
     * chosen.
     */
    private int percent1;
    private int percent2;
    private int percent3;
    private int percent4;

    /**
     * Only getRowsNeedCalculation touches this list, and it only clears it; the list's contents
     * are never read.
     */
    private List<String> dirtySymbols = new Vector<String>();

    /**
     * True while a server reload is in progress. During that time writeMessage appends rows
     * without merging them or posting summaries, and removeFromTable passes the inverse of this
     * flag to deleteRow.
     */
    private boolean refresh = false;

    /**
     * Set when row calculations finish or a row is removed. The next postSummaryMessage consumes
     * it, recomputing the totals and clearing the flag.
     */
    private boolean summaryNeedsUpdate = false;

    /**
     * Maps each forex symbol string to the listener and rate holder for that currency. The map is
     * concurrent because currency listeners write rates into its items while close actions hand
     * the same map to the close dialog and close utilities.
     */
    private Map<String, CurrencySymbolItem> currencySymbols;

    /**
     * Keeps a snapshot of the selected rows and their messages, so close and edit actions work on
     * the rows that were selected when they started.
     */
    private SelectionManager selectionManager = new SelectionManager();

    public OEOpenPositionsView(OEAccountFrame father) {
        super(father, father.getFrameID(), allColumnfieldIDs);
        currencySymbols = new ConcurrentHashMap<String, CurrencySymbolItem>();
        // The table name is a fixed key, so the table can be found by name no matter which frame
        // holds the view.
        tableView.setName("oe.accountplus.table.open.positions");

        selectionManager.initSelectActions();
    }

    /**
     * Removes the currency-symbol listeners before the base class disposes the view, so no
     * exchange-rate callbacks are left pointing at a disposed view.
     */
    @Override
    public void dispose() {
        unsubscribeAllCurrencySymbols();
        super.dispose();
    }

    @Override
    public String getViewName() {
        return OPEN_VIEW_NAME;
    }

    @Override
    public String getViewID() {
        return "account.view.orders.open";
    }

    /**
     * Does nothing for a null or empty symbol, or for one that was never subscribed. Otherwise it
     * removes newSymListener from the portfolio for the cached SymbolData and drops the cache
     * entry.
     */
    protected void symbolUnsubscribe(String symbol) {
        synchronized (subscribedSymbols) {
            if ((symbol != null) && (symbol.length() > 0)) {
                if (subscribedSymbols.containsKey(symbol)) {
                    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(subscribedSymbols.get(symbol),
                            newSymListener);
                    subscribedSymbols.remove(symbol);
                }
            }
        }
    }

    /**
     * Returns the cached SymbolData when the symbol is already subscribed. Otherwise it subscribes
     * through the inherited overload and caches the result. A symbol that is blank after trimming
     * is neither subscribed nor cached, so the call returns null. The symbol must not be null,
     * because trim is called on it.
     */
    protected SymbolData symbolSubscribe(String symbol) {
        SymbolData symbolData = null;
        synchronized (subscribedSymbols) {
            symbolData = subscribedSymbols.get(symbol);
            if ((symbol.trim().length() > 0) && (symbolData == null)) {
                // The inherited two-argument overload does the actual portfolio subscription. The
                // single-argument version only adds the caching around it.
                symbolData = symbolSubscribe(new SymbologyInfo(symbol), newSymListener);
                subscribedSymbols.put(symbol, symbolData);
            }
        }
        return symbolData;
    }

    /**
     * Removes the listener for every cached symbol, then empties the cache. It runs under the
     * subscribedSymbols monitor, as in symbolSubscribe.
     */
    public void unsubscribeAllSymbols() {
        synchronized (subscribedSymbols) {
            // Every listener is removed before the map is cleared, so no registration outlives its
            // cache entry.
            final Iterator symbols = subscribedSymbols.keySet().iterator();
            while (symbols.hasNext()) {
                final String sym = (String) symbols.next();
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(subscribedSymbols.get(sym),
                        newSymListener);
            }

            subscribedSymbols.clear();
        }
    }

    /**
     * Wires the view in this order: symbol listener, sort-draw timer, table listeners, portfolio
     * default fields, event registry listeners, initial sort, popup menus, then custom columns.
     * The custom columns come last so that setColumnNewOrder and setColumnWidths run against a
     * table that already exists.
     */
    @Override
    public void init() {
        newSymListener = new NewSymInfoListenerOE();

        // The sort/draw delay comes from the system property oeSortDelay, given in seconds. For
        // example, -DoeSortDelay=2 gives 2000 ms. When the property is absent, Long.getLong
        // returns null, longValue throws, and the catch restores the 4000 ms default; the same
        // happens on any other failure.
        long timerDelay = 4000L;
        try {
            timerDelay = Long.getLong("oeSortDelay").longValue() * 1000L;
        } catch (Exception e) {
            timerDelay = 4000L;
        }
        // Starts the delayed redraw on the table model; deinit stops it again with endDrawDelay.
        tableModel.startDrawDelay(timerDelay);
        // This listener recomputes the portfolio totals whenever the model fires its custom event
        // type -99.
        tableModel.addTableModelListener(new OpenTableChangedListener());

        tableModel.setFieldDisplayHelper(new AccountViewsDisplayStringHelper());

        // Registers the view so the model can call saveRowSelection and restoreRowSelection around
        // its row changes, which keeps the user's selection across updates.
        tableModel.addRowPreservationListener(this);

        // Registers the FieldIDList entries 3855 and 121 as portfolio default fields, before any
        // symbol is subscribed by this view.
        FieldID fieldID = FieldIDList.get(3855);
        UserData.getMasterUser().getPortfolio().addDefaultField(fieldID);

        fieldID = FieldIDList.get(121);
        UserData.getMasterUser().getPortfolio().addDefaultField(fieldID);

        // The update listener is keyed by view ID plus frame ID, so it receives only events meant
        // for this frame. The currency and custom-field listeners below are registered under
        // shared event names.
        updateListener = new OEViewUpdateListener(this, this);
        EventRegistry.addListener(getViewID() + getFrameID(), updateListener);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new CurrencyChangedListener(this));
        EventRegistry.addListener(CustomFieldID.EVENT_STRING, new CustomFieldAddListener(this));
        EventRegistry.addListener(CustomFieldID.EVENT_DELETE_STRING, new CustomFieldDeleteListener(this));

        // Rows start sorted by symbol; writeMessage sorts by the same column again when it handles
        // message 3.
        setSortColumn(OEColumnFields.symbol);

        installListeners();

        addCustomFields();
    }

    /**
     * Feature 38 of the master user decides whether the close-position items are added to the
     * popup menu at all, in installListeners.
     */
    public boolean isCloseAllEnabled() {
        boolean isEnabled = false;
        if (UserData.getMasterUser().isFeatureEnabled(38)) {
            isEnabled = true;
        }

        return isEnabled;
    }

    /**
     * These four cycle settings delegate to the tabbed frame. Any other parent type answers false.
     */
    public boolean isCycleQtyToOrder() {
        if (parent instanceof OEAccountTabbedFrame) {
            return ((OEAccountTabbedFrame) parent).isCycleQtyToOrder();
        } else {
            return false;
        }
    }

    public boolean isCycleContraSideToOrder() {
        if (parent instanceof OEAccountTabbedFrame) {
            return ((OEAccountTabbedFrame) parent).isCycleContraSideToOrder();
        } else {
            return false;
        }
    }

    public boolean isCycleRefIdToOrder() {
        if (parent instanceof OEAccountTabbedFrame) {
            return ((OEAccountTabbedFrame) parent).isCycleRefIdToOrder();
        } else {
            return false;
        }
    }

    public boolean isCycleAcctToOrder() {
        if (parent instanceof OEAccountTabbedFrame) {
            return ((OEAccountTabbedFrame) parent).isCycleAcctToOrder();
        } else {
            return false;
        }
    }

    /**
     * Copies the current column list, appends a column for the new custom field unless its ID is
     * already in tableHeaderHash, and publishes the result to OpenFields and to this class's
     * static array. It then reapplies the cached column order and widths, and only logs a
     * NullPointerException thrown while applying the widths.
     */
    @Override
    public void addCustomField(CustomFieldID customField) {
        List<OELogViewItem> updatedColumns = new ArrayList<OELogViewItem>();
        for (OELogViewItem item : OpenFields.allColumnfieldIDs) {
            updatedColumns.add(item);
        }

        CustomMDLogViewItem newField = new CustomMDLogViewItem(customField.getID(), customField.getID(),
                2, customField.getTitle(), getOECustomFieldRenderer(customField
                        .getExpressionFormat()));
        newField.setRequestFromServer(customField.getRequestFromServer());
        newField.setFieldSubscriber(customField.getFieldSubscriber());
        newField.setType(customField.getType());
        if (customField instanceof CustomFieldID) {
            newField.setCustomFieldID(customField);
        }

        // A field whose ID is already known adds nothing, so a repeated add event leaves the
        // columns unchanged, although the array is still rebuilt and reassigned.
        if (!tableHeaderHash.containsKey(newField.getID())) {
            tableHeaderMaster.add(newField);
            tableHeaderHash.put(newField.getID(), newField);
            updatedColumns.add(newField);
        }

        OpenFields.allColumnfieldIDs = updatedColumns.toArray(new OELogViewItem[updatedColumns.size()]);
        allColumnfieldIDs = OpenFields.allColumnfieldIDs;

        // The cached order is reapplied so the columns the user already arranged stay where they
        // were after the array is replaced.
        setColumnNewOrder(cachedOrder);

        try {
            setColumnWidths(cachedWidths);
        } catch (NullPointerException npe) {
            StringOut.println(npe.getMessage());
        }
    }

    /**
     * Does the same work as addCustomField for every entry returned by FieldIDList.elements(2).
     * The renderer lookup casts each entry to CustomFieldID before the instanceof test, so every
     * entry in that list is expected to be a CustomFieldID.
     */
    public void addCustomFields() {
        List<OELogViewItem> updatedColumns = new ArrayList<OELogViewItem>();
        for (OELogViewItem item : OpenFields.allColumnfieldIDs) {
            updatedColumns.add(item);
        }
        FieldID[] customFields = FieldIDList.elements(2);
        for (int x = 0; x < customFields.length; x++) {
            FieldID customField = customFields[x];

            CustomMDLogViewItem newField = new CustomMDLogViewItem(customField.getID(), customField.getID(),
                    2, customField.getTitle(), getOECustomFieldRenderer(((CustomFieldID) customField)
                            .getExpressionFormat()));
            newField.setRequestFromServer(customField.getRequestFromServer());
            newField.setFieldSubscriber(customField.getFieldSubscriber());
            newField.setType(customField.getType());
            if (customField instanceof CustomFieldID) {
                newField.setCustomFieldID((CustomFieldID) customField);
            }

            if (!tableHeaderHash.containsKey(newField.getID())) {
                tableHeaderMaster.add(newField);
                tableHeaderHash.put(newField.getID(), newField);
                updatedColumns.add(newField);
            }
        }

        OpenFields.allColumnfieldIDs = updatedColumns.toArray(new OELogViewItem[updatedColumns.size()]);
        allColumnfieldIDs = OpenFields.allColumnfieldIDs;

        setColumnNewOrder(cachedOrder);
        try {
            setColumnWidths(cachedWidths);
        } catch (NullPointerException npe) {
            StringOut.println(npe.getMessage());
        }
    }

    /**
     * Rebuilds the column list without the custom column whose CustomFieldID has the given ID. Any
     * custom column whose CustomFieldID is null is also dropped, because it falls into the else
     * branch. Dropped columns are taken out of the cached order before the order and widths are
     * reapplied.
     */
    @Override
    public void removeCustomField(int customFieldID) {
        List<OELogViewItem> updatedColumns = new ArrayList<OELogViewItem>();

        for (OELogViewItem item : OpenFields.allColumnfieldIDs) {
            if (item instanceof CustomMDLogViewItem) {
                CustomMDLogViewItem customMDItem = (CustomMDLogViewItem) item;
                CustomFieldID itemCustomID = customMDItem.getCustomFieldID();
                if ((itemCustomID != null) && (itemCustomID.getID() != customFieldID)) {
                    updatedColumns.add(item);
                } else {
                    // make sure that field is not ordered now
                    if (cachedOrder.contains(item.toString())) {
                        cachedOrder.remove(item.toString());
                    }
                }
            } else {
                updatedColumns.add(item);
            }
        }

        // The filtered array replaces the shared static one, so every view and OpenFields lose the
        // column together.
        OpenFields.allColumnfieldIDs = updatedColumns
                .toArray(new OELogViewItem[updatedColumns.size()]);
        allColumnfieldIDs = OpenFields.allColumnfieldIDs;

        setColumnNewOrder(cachedOrder);

        try {
            setColumnWidths(cachedWidths);
        } catch (NullPointerException npe) {
            StringOut.println(npe.getMessage());
        }
    }

    /**
     * Builds the row popup menu. The edit and remove section is always added, and
     * updateMenuItemsEnabled later shows or hides it. The close sections are added only when
     * isCloseAllEnabled is true. The copy item is always added last. Afterwards the percent item
     * labels are filled in from the frame defaults.
     */
    protected void installListeners() {

        addRowPreservationListener(this);

        rowPopupMenu.addPopupMenuListener(this);

        // ************* Listen to users actions *******************
        EditPositionMenuItemHandler editMenuItemHandler = new EditPositionMenuItemHandler();
        // EditPositionMenuItemHandler tells the edit and remove items apart by the identity of the
        // event source, so both share one handler instance.
        editMenuSeparator = new JSeparator();
        rowPopupMenu.add(editMenuSeparator);
        editPositionMenu = new JMenuItem(EDIT_POSITION_MENU);
        rowPopupMenu.add(editPositionMenu);
        editPositionMenu.addActionListener(editMenuItemHandler);
        removePositionMenu = new JMenuItem(REMOVE_POSITION_MENU);
        rowPopupMenu.add(removePositionMenu);
        removePositionMenu.addActionListener(editMenuItemHandler);

        // The close items are created even when the feature is off, because updateMenuItemsEnabled
        // and setPercentMenuText use them without checking for null.
        OpenPositionMenuItemHandler menuItemHandler = new OpenPositionMenuItemHandler();
        closePositionsMenu = new JMenuItem(CLOSE_POSITIONS_MENU);
        closePositionMenu = new JMenuItem(CLOSE_POSITION_MENU);
        closeShortMenu = new JMenuItem(CLOSE_SHORT_MENU);
        closeLongMenu = new JMenuItem(CLOSE_LONG_MENU);
        closeAllPositionsMenu = new JMenuItem(CLOSE_ALL_POSITIONS_MENU);
        closePercentMenu1 = new JMenuItem(CLOSE_MENU_PART + CLOSE_PERCENT_MENU_PART);
        closePercentMenu2 = new JMenuItem(CLOSE_MENU_PART + CLOSE_PERCENT_MENU_PART);
        closePercentMenu3 = new JMenuItem(CLOSE_MENU_PART + CLOSE_PERCENT_MENU_PART);
        closePercentMenu4 = new JMenuItem(CLOSE_MENU_PART + CLOSE_PERCENT_MENU_PART);
        if (isCloseAllEnabled()) {
            rowPopupMenu.add(new JSeparator());
            rowPopupMenu.add(closePositionsMenu);
            closePositionsMenu.addActionListener(menuItemHandler);
            // Custom close actions are inserted right after the close-positions item and share the
            // same handler, which recognises them by the ClosePositionCustomAction client property
            // on the menu item.
            OEClosePositionCustomActionUtil.addClosePositionCustomActions(rowPopupMenu, menuItemHandler);

            rowPopupMenu.add(new JSeparator());
            rowPopupMenu.add(closePositionMenu);
            closePositionMenu.addActionListener(menuItemHandler);
            rowPopupMenu.add(closeShortMenu);
            closeShortMenu.addActionListener(menuItemHandler);
            rowPopupMenu.add(closeLongMenu);
            closeLongMenu.addActionListener(menuItemHandler);
            rowPopupMenu.add(closeAllPositionsMenu);
            closeAllPositionsMenu.addActionListener(menuItemHandler);

            rowPopupMenu.add(new JSeparator());
            rowPopupMenu.add(closePercentMenu1);
            closePercentMenu1.addActionListener(menuItemHandler);
            rowPopupMenu.add(closePercentMenu2);
            closePercentMenu2.addActionListener(menuItemHandler);
            rowPopupMenu.add(closePercentMenu3);
            closePercentMenu3.addActionListener(menuItemHandler);
            rowPopupMenu.add(closePercentMenu4);
            closePercentMenu4.addActionListener(menuItemHandler);
        }
        // Ctrl+C is bound twice to the same copy action: once in the table's input map, active
        // whenever focus is inside the table, and once as the accelerator shown on the popup item.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK);
        final CopySelectedAction copyAction = new CopySelectedAction(this, COPY_SELECTED_MENU);
        tableView.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, COPY_SELECTED_MENU);
        tableView.getActionMap().put(COPY_SELECTED_MENU, copyAction);

        JMenuItem copySelectedMenuItem = new JMenuItem(copyAction);
        copySelectedMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
        rowPopupMenu.add(copySelectedMenuItem);

        // setPercentMenuText needs the four percent items created above. If reading the parent's
        // defaults throws, the exception is only logged and the items keep their labels without a
        // number.
        try {
            OrderEntryDefaults oeDefaults = parent.getDefaults();
            setPercentMenuText(oeDefaults);
        } catch (Exception ex) {
            StringOut.printException(ex);
        }
    }

    /**
     * The local enabled flag is true only when the overnight-only setting is on and the current
     * connection message allows position edits. In that mode the edit and remove items are shown
     * and every close item is disabled. Group and root accounts always disable the close items and
     * also disable edit and remove. The percent items additionally need exactly one selected row.
     * For example, with overnight-only off, a single account and two rows selected, the close
     * items are enabled and the four percent items are not.
     */
    protected void updateMenuItemsEnabled(OrderEntryDefaults defaults) {
        // The method does nothing until the popup and its last percent item exist, and nothing
        // when no defaults are given.
        if (rowPopupMenu != null && closePercentMenu4 != null && defaults != null) {
            boolean enabled = defaults.getBooleanProperty(null,
                    "account.view.show.overnight.only", false);
            // When there is no connection message, edit mode stays off whatever the setting says.
            final OEConnected connectedMessage = OEServerConnectionImpl.getConnectedMessage();
            enabled = connectedMessage != null && connectedMessage.canEditPosition() && enabled;
            int selectedCount = getSelectedMessageCount();
            boolean enableClosePositions = !enabled;
            boolean onlyOneOrderSelected = selectedCount == 1;

            OEMessageAccount account = parent.getAccount();

            if ((account instanceof OEMessageAccountGroup)
                    || (account instanceof OEMessageAccountRoot)) {
                enableClosePositions = false;
            }

            closePositionsMenu.setEnabled(enableClosePositions);
            closePositionMenu.setEnabled(enableClosePositions);
            closeShortMenu.setEnabled(enableClosePositions);
            closeLongMenu.setEnabled(enableClosePositions);
            closeAllPositionsMenu.setEnabled(enableClosePositions);
            closePercentMenu1.setEnabled(enableClosePositions && onlyOneOrderSelected);
            closePercentMenu2.setEnabled(enableClosePositions && onlyOneOrderSelected);
            closePercentMenu3.setEnabled(enableClosePositions && onlyOneOrderSelected);
            closePercentMenu4.setEnabled(enableClosePositions && onlyOneOrderSelected);

            // Visibility follows edit mode. Enablement is set only while the items are visible,
            // and then depends again on whether the account is a group or root.
            if (editMenuSeparator != null) {
                editMenuSeparator.setVisible(enabled);
                editPositionMenu.setVisible(enabled);
                removePositionMenu.setVisible(enabled);
                if (enabled) {
                    boolean enableit = true;
                    account = parent.getAccount();
                    if ((account instanceof OEMessageAccountGroup)
                            || (account instanceof OEMessageAccountRoot)) {
                        enableit = false;
                    }

                    editMenuSeparator.setEnabled(enableit);
                    editPositionMenu.setEnabled(enableit);
                    removePositionMenu.setEnabled(enableit);
                }
            }
        }
    }

    /**
     * Symbols are unsubscribed while newSymListener is still set, because removing each portfolio
     * registration needs that listener instance. The draw timer is then stopped before the base
     * class tears down the view.
     */
    @Override
    public void deinit() {
        EventRegistry.removeListener(getViewID() + getFrameID(), this);
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        EventRegistry.removeListener(CustomFieldID.EVENT_STRING, this);
        EventRegistry.removeListener(CustomFieldID.EVENT_DELETE_STRING, this);

        unsubscribeAllSymbols();

        newSymListener = null;

        tableModel.endDrawDelay();

        super.deinit();
    }

    /**
     * Each call starts again from 100, 75, 50 and 25, then overrides the values from the four
     * account.view.closePosition.percentN properties when defaults are given. Each label becomes
     * CLOSE_MENU_PART followed by the value and CLOSE_PERCENT_MENU_PART. For example, a percent2
     * property of 60 puts 60 into the second item's label and makes that item close 60 percent.
     */
    public void setPercentMenuText(OrderEntryDefaults oeDefaults) {
        percent1 = 100;
        percent2 = 75;
        percent3 = 50;
        percent4 = 25;

        if (oeDefaults != null) {
            String percentStr = oeDefaults.getProperty(null,
                    "account.view.closePosition.percent1", Integer.toString(percent1));

            percent1 = USNumberFormatUtil.parseInt(percentStr);

            percentStr = oeDefaults.getProperty(null,
                    "account.view.closePosition.percent2", Integer.toString(percent2));
            percent2 = USNumberFormatUtil.parseInt(percentStr);

            percentStr = oeDefaults.getProperty(null,
                    "account.view.closePosition.percent3", Integer.toString(percent3));
            percent3 = USNumberFormatUtil.parseInt(percentStr);

            percentStr = oeDefaults.getProperty(null,
                    "account.view.closePosition.percent4", Integer.toString(percent4));
            percent4 = USNumberFormatUtil.parseInt(percentStr);
        }

        String menuStr = CLOSE_MENU_PART + percent1 + CLOSE_PERCENT_MENU_PART;
        closePercentMenu1.setText(menuStr);
        menuStr = CLOSE_MENU_PART + percent2 + CLOSE_PERCENT_MENU_PART;
        closePercentMenu2.setText(menuStr);
        menuStr = CLOSE_MENU_PART + percent3 + CLOSE_PERCENT_MENU_PART;
        closePercentMenu3.setText(menuStr);
        menuStr = CLOSE_MENU_PART + percent4 + CLOSE_PERCENT_MENU_PART;
        closePercentMenu4.setText(menuStr);
    }

    @Override
    public void doMouseReleased(MouseEvent me) {
    }

    /**
     * When the tabbed frame uses single-click cycling, a mouse press runs the same operation as a
     * double click.
     */
    @Override
    public void doMousePressed(MouseEvent me) {
        if (parent instanceof OEAccountTabbedFrame) {
            if (((OEAccountTabbedFrame) parent).isSingleClickCycling()) {
                OEAVDefaultDoubleClickOp.doubleClickOperation(parent,
                        me, tableModel, tableView);
            }
        }
    }

    /**
     * On a right click, the menu enablement is refreshed from the current defaults and selection
     * after the base class has handled the click.
     */
    @Override
    public void doMouseClicked(MouseEvent me) {
        super.doMouseClicked(me);
        if (SwingUtilities.isRightMouseButton(me)) {
            OrderEntryDefaults defaults = parent.getDefaults();
            if (defaults != null) {
                updateMenuItemsEnabled(defaults);
            }
        }
    }

@Override
public void doMouseDoubleClicked(MouseEvent me) {
    OEAVDefaultDoubleClickOp.doubleClickOperation(parent,
            me, tableModel, tableView);
}

/**
 * For each valid selected row, builds a new message of type 61765 that carries field 253 when
 * present, fields 19 and 60, and the parent order data. The message is handed to
 * directHandleMessage in this view rather than posted through the event registry. Row indexes
 * outside the table are dropped by getRowMessages.
 */
@Override
public void trackExecution(int[] rows) {

    List<OEMessage> messages = getRowMessages(rows);
    for (OEMessage message : messages) {
        if (message != null) {

            OEMessage trackMessage = OEMessageFactory.createOEMessage(61765);

            OEField orderID = message.findField(253);
            if (orderID != null) {
                trackMessage.addField(orderID);
            }

            trackMessage.addField(message.findField(19));
            trackMessage.addField(message.findField(60));
            addParentOrderData(message, trackMessage);

            OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(this, trackMessage);
            directHandleMessage(trackEvent);
        }
    }
}

/**
 * Works like trackExecution for a single row, using message type 61712 and without field 253. A
 * row index outside the table does nothing.
 */
@Override
public void trackOrder(int row) {

    OEMessage message = getRowMessage(row);
    if (message != null) {

        OEMessage trackMessage = OEMessageFactory.createOEMessage(61712);

        trackMessage.addField(message.findField(19));
        trackMessage.addField(message.findField(60));

        addParentOrderData(message, trackMessage);
        OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(this, trackMessage);
        directHandleMessage(trackEvent);
    }
}

/**
 * Always posts the row count, in field 65295, to this frame's summary header view. It recomputes
 * and posts the totals only when the table is empty or a calculation or removal has set
 * summaryNeedsUpdate, and then clears that flag.
 */
private void postSummaryMessage() {
    OEMessage summary = OEMessageFactory.createOEMessage(61698);
    summary.addField(new OEFieldLong(65295, tableModel.getRowCount()));
    UpdateReceivedEvent summaryEvent = new UpdateReceivedEvent(this, summary);
    EventRegistry.postEvent(OESummaryHeaderView.getViewID() + getFrameID(), summaryEvent);

    if ((tableModel.getRowCount() <= 0) || summaryNeedsUpdate) {
        postStockValueMessage();
        summaryNeedsUpdate = false;
    }
}

/**
 * Sums over a snapshot of the rows: the P&L field 65307, the day P&L field 65320 and the value
 * field 65308. Values are grouped by trade type: 1, 4 and 99 go to long, and 2, 3, 5 and 6 go to
 * short, except that options of either side go to optionValue. Rows of other trade types count
 * only in the overall total. The message is posted only when the total value or the P&L moves by
 * more than 0.01 from the last post, or when there are no rows. A change in day P&L alone does not
 * trigger a post.
 */
protected void postStockValueMessage() {
    double tmpPortfolioStockValue = 0.0;
    double longValue = 0.0;
    double shortValue = 0.0;
    double tmpProfitLoss = 0.0;
    double dayPL = 0.0;

    double optionValue = 0.0;

    double portfolioLongValue = 0.0;
    double portfolioShortValue = 0.0;

    double stockValue = 0.0;

    // Returns before any reading when the model is not yet built.
    if (tableModel == null) {
        return;
    }
    List<MessageTableRowAdaptor> rows = getAllRows();
    for (MessageTableRowAdaptor rowAdaptor : rows) {
        if (rowAdaptor != null) {

            OEMessage message = rowAdaptor.getOrderMessage();

            OEField pandlF = message.findField(65307);
            if (pandlF instanceof OEFieldPrice) {
                tmpProfitLoss += ((OEFieldPrice) pandlF).getCurrencyPrice();
            }

            OEField stockValueF = message.findField(65308);
            if (stockValueF instanceof OEFieldDouble) {
                double value = ((OEFieldDouble) stockValueF).getDouble();
                tmpPortfolioStockValue += value;
                OEField tradeTypeField = message.findField(26);
                if (tradeTypeField instanceof OEFieldTradeType) {
                    int tradeType = ((OEFieldTradeType) tradeTypeField).getInteger();
                    switch (tradeType) {
                        case 1:
                        case 4:
                        case 99:
                            if (message.isOption()) {
                                optionValue += value;
                            } else {
                                longValue += value;
                            }
                            break;
                        case 2:
                        case 3:
                        case 5:
                        case 6:
                            if (message.isOption()) {
                                optionValue += value;
                            } else {
                                shortValue += value;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            OEField dayPLF = message.findField(65320);
            if (dayPLF instanceof OEFieldPrice) {
                dayPL += ((OEFieldPrice) dayPLF).getCurrencyPrice();
            }
        }
    }
    double stockValueChange = Math.abs(portfolioStockValue
            - tmpPortfolioStockValue);
    double profitLossChange = Math.abs(profitLoss - tmpProfitLoss);
    // For example, with a last posted value of 1000.00, a new sum of 1000.005 is not posted but a
    // new sum of 1000.02 is. An empty table always posts, so the header can show zeros.
    if ((stockValueChange > 0.01) || (profitLossChange > 0.01)
            || rows.isEmpty()) {
        portfolioStockValue = tmpPortfolioStockValue;
        profitLoss = tmpProfitLoss;
        // The portfolio long figure includes option value, while stockValue covers only long plus
        // short stock and leaves options out.
        portfolioLongValue = longValue + optionValue;
        portfolioShortValue = shortValue;
        stockValue = longValue + shortValue;

        OEMessage stockValueMessage = OEMessageFactory.createOEMessage(61698);
        // When no account is set, reference ID 0 is used in the message type field.
        int refID = 0;
        OEMessageAccount account = parent.getAccount();
        if (account != null) {
            refID = account.getRefID();
        }
        stockValueMessage.setType(new OEFieldLong(61698, refID));
        stockValueMessage.addField(new OEFieldDouble(65308, stockValue));
        stockValueMessage.addField(new OEFieldDouble(65367, longValue));
        stockValueMessage.addField(new OEFieldDouble(65368, shortValue));
        stockValueMessage.addField(new OEFieldDouble(65307, tmpProfitLoss));
        stockValueMessage.addField(new OEFieldDouble(65320, dayPL));
        stockValueMessage.addField(new OEFieldDouble(65370, optionValue));
        stockValueMessage.addField(new OEFieldDouble(65371, tmpPortfolioStockValue));
        stockValueMessage.addField(new OEFieldDouble(65372,
                portfolioLongValue));
        stockValueMessage.addField(new OEFieldDouble(65373,
                portfolioShortValue));

        UpdateReceivedEvent summaryEvent = new UpdateReceivedEvent(this, stockValueMessage);
        EventRegistry.postEvent(OESummaryHeaderView.getViewID() + getFrameID(), summaryEvent);
    }
}

/**
 * Deletes the row that matches the message. The second argument is false while a reload is in
 * progress. The caller treats a return value greater than -1 as meaning a row was removed.
 */
private int removeFromTable(OEMessage targetMessage) {
    return tableModel.deleteRow(new MessageTableRowAdaptor(targetMessage), !refresh);
}

/**
 * Runs under the table lock. A row that carries a position is written, subscribed, and given its
 * SymbolData. A row without one is removed, and only when a row was actually removed is its symbol
 * unsubscribed and a summary update requested.
 */
public void newAddOpenMessage(MessageTableRowAdaptor rowAdaptor) {
    if (tableModel != null) {
        synchronized (tableModel.getLockObject()) {
            OEMessage message = rowAdaptor.getOrderMessage();
            // The full symbol, including its option form, is the key for both the subscription
            // cache and its removal, so adding and removing a row resolve to the same cache entry.
            String symbol = OEUtil.getFullSymbol(message, message.isOption());

            if (rowAdaptor.hasPosition()) {
                writeMessage(rowAdaptor);

                SymbolData symbolData = symbolSubscribe(symbol);
                rowAdaptor.setSymbolData(symbolData);

                newUpdateSymbol(symbol);
            } else if (removeFromTable(message) > -1) {
                symbolUnsubscribe(symbol);
                summaryNeedsUpdate = true;
            }
        }
    }
}

@Override
public void performRowCalculation(int row) {
    newCalculations(row);
}

/**
 * Whenever both dirtySymbols and the model exist, adds every row index from 0 to rowCount - 1 to
 * dirtyRows, so every row is recalculated; the dirty list itself is only cleared.
 */
@Override
public NIntVector getRowsNeedCalculation(NIntVector dirtyRows) {
    if ((dirtySymbols != null) && (tableModel != null)) {
        for (int i = 0; i < tableModel.getRowCount(); ++i) {
            dirtyRows.add(i);
        }
        dirtySymbols.clear();
    }
    return dirtyRows;
}

/**
 * Reads the lastTrade attribute 116 and does nothing if it is absent. The shares lookup tries each
 * ID in OEColumnFields.shareIDs, then 65284, and only decides whether to continue. The value
 * itself multiplies the price by field 36, or by 65284 when 36 is missing, so one of them must be
 * present. For security type 1, the value is rescaled: price 2.5 and quantity 10 give 25; with a
 * tick increment of 0.25 and a tick value of 12.5 this becomes 25 / 0.25 × 12.5 = 1250, which is
 * written to field 65381 untainted.
 */
protected static void calcValue(SymbolData symbolData, OEMessage message) {
    PriceAD lastTrade = (PriceAD) symbolData.getAttribute(116);
    if (lastTrade != null) {
        double lastPrice;
        OEFieldLong sharesField = null;

        for (int i = 0; (i < OEColumnFields.shareIDs.length) && (sharesField == null); i++) {
            sharesField = message.getLong(OEColumnFields.shareIDs[i]);
        }
        if (sharesField == null) {
            sharesField = message.getLong(65284); // failsafe reference
        }
        if (sharesField != null) {
            lastPrice = lastTrade.getDoubleValue();

            OEFieldLong quantityField = message.getLong(36);
            if (quantityField == null) {
                quantityField = message.getLong(65284);
            }
            double value = lastPrice * (quantityField.getInteger());
            OEFieldLong secType = message.getLong(245);
            if ((secType != null) && (secType.getInteger() == 1)) {
                double tickValue = OEUtil.getTickValue(symbolData);
                double tickInc = symbolData.getTickIncrement(lastPrice);
                value = (value / tickInc) * tickValue;
            }
            modifyLargeDouble(message, 65381, value, false);
        }
    }
}

/**
 * A Vector update is walked element by element. Each OEMessage is deep-copied so the table owns
 * its own copy, and only IDs 61697 and 61705 become rows. A single OEMessage is passed on only for
 * IDs 2 and 3, which writeMessage treats as the start and end of a load. Other contents are
 * ignored.
 */
public synchronized void handleUpdateZ(UpdateReceivedEvent event) {
    Object obj = event.getUpdate();

    if (obj instanceof Vector) {
        for (Enumeration<?> enumeration = ((Vector<?>) obj).elements(); enumeration.hasMoreElements(); ) {
            final Object itemObj = enumeration.nextElement();
            if (itemObj instanceof OEMessage) {
                OEMessage message = ((OEMessage) itemObj).deepCopy();
                switch (message.getID()) {
                    case 61697:
                    case 61705:
                        newAddOpenMessage(new MessageTableRowAdaptor(message));
                        break;
                    default:
                        break;
                }
            }
        }
    } else if (obj instanceof OEMessage) {
        OEMessage message = (OEMessage) obj;
        switch (message.getID()) {
            case 2:
            case 3:
                writeMessage(new MessageTableRowAdaptor(message));
                break;
            default:
                break;
        }
    }
}

/**
 * A row adaptor whose message type has ID 24613 goes straight to writeMessage without being
 * subscribed. Every other row adaptor goes through newAddOpenMessage. Single messages and vectors
 * are routed to handleUpdateZ, and any other non-null object is only logged.
 */
@Override
public synchronized void handleUpdate(UpdateReceivedEvent event) {

    Object object = event.getUpdate();
    if (object instanceof MessageTableRowAdaptor) {
        OEMessage message = ((MessageTableRowAdaptor) object).getOrderMessage();

        switch (message.getType().getID()) {
            case 24613:
                writeMessage(new MessageTableRowAdaptor(message));
                break;
            default:
                newAddOpenMessage((MessageTableRowAdaptor) object);
        }
    } else if (object instanceof OEMessage) {
        handleUpdateZ(event);
    } else if (object instanceof Vector) {
        handleUpdateZ(event);
    } else if (object != null) {
        StringOut.println("OEOpenPositionsView handleUpdate error: "
                + object.toString() + " ("
                + object.getClass().getName()
                + ") not expected");
    }
}

/**
 * Does nothing unless the parent has an account. ID 2 may start a reload. ID 3 sorts, redraws and
 * posts the summary. The row IDs subscribe their currency and add or merge the row. ID 47 ends a
 * reload. ID 55 empties the view. ID 24613 ends a reload and marks every row dirty. ID 24631
 * starts a reload and resets the view.
 */
@Override
public void writeMessage(MessageTableRowAdaptor rowAdaptor) {
    OEMessage message = rowAdaptor.getOrderMessage();
    int type = message.getID();

    OEMessageAccount acct = parent == null ? null : parent.getAccount();
    if (acct != null) {
        switch (type) {
            case 2:
                OEField field = message.findField(55);
                if (field instanceof OEFieldLong) {
                    // When field 55 is missing or not a long, refresh keeps its previous value,
                    // and handleRefresh runs only if that value is true.
                    refresh = (1 == ((OEFieldLong) field).getInteger());
                }
                if (refresh) {
                    handleRefresh();
                }
                break;
            case 3:
                sort(OEColumnFields.symbol);

                // After a bulk load, every row is marked dirty so each one is recalculated once,
                // rather than once per appended row.
                if (refresh) {
                    tableModel.setAllDirty();
                }
                tableModel.fireTableDataChanged();
                refresh = false;
                postSummaryMessage();
                break;
            case 16:
            case 89:
            case 24586:
            case 61697:
            case 61705:
                // The currency subscription is made before the row is stored, so a conversion rate
                // can start arriving before the first calculation of the row.
                subscribeCurrencySymbol(message);
                int row = 0;
                if (message.findField(24615) != null) {
                    // drop the qty field so an overridden value held by the table is replaced
                    message.deleteField(65297);
                }
                // Outside a reload, each message is merged into its existing row by key and marked
                // for sorting, recalculation and a summary. During a reload, rows are appended
                // without lookup, and the summary waits for the end message.
                if (!refresh) {
                    row = tableModel.modifyOrAddIfNotPresent(rowAdaptor, false);
                    tableModel.setNeedsSorting(true);
                    tableModel.setRowDirty(row);
                    postSummaryMessage();

                } else {
                    tableModel.addRow(rowAdaptor, false);
                    tableModel.setNeedsSorting(true);
                }
                // Option rows that arrive without an underlier trigger a request for the missing
                // option details; the answer comes back through dataRefreshed.
                verifyOptionData(message);
                break;
            case 47:
                StringOut.println("refresh done - open pos view");
                refresh = false;
                tableModel.setAllDirty();
                tableModel.fireTableDataChanged();
                break;
            case 55:
                StringOut.println("clear order data - open pos view");
                portfolioStockValue = 0.0;
                profitLoss = 0.0;
                unsubscribeAllSymbols();
                tableModel.clearTable();
                refresh = true;
                break;
            case 24613:
                refresh = false;
                tableModel.setAllDirty();
                postSummaryMessage();
                break;
            case 24631:
                refresh = true;
                resetAll();
                break;
            default:
                break;
        }
    }
}

/**
 * For each subscribed forex symbol, scans every row, mapping the row's currency (field 348)
 * through Currencies to its forex symbol against the default currency. Symbols no row maps to are
 * unsubscribed. Every non-null row must carry field 348, because its result is read without a null
 * check. The work grows with the number of symbols times the number of rows.
 */
private void unsubscribeUnusedCurrencySymbols() {
    List<MessageTableRowAdaptor> rows = tableModel.getRows();

    Set<String> keySet = currencySymbols.keySet();
    for (String key : keySet) {
        boolean keyFound = false;

        for (MessageTableRowAdaptor rowAdaptor : rows) {
            if (rowAdaptor == null) {
                continue;
            }

            OEMessage message = rowAdaptor.getOrderMessage();
            OEField field = message.findField(348);
            String currencyName = field.getDataAsString();
            Currency currency = Currencies.getCurrencyByName(currencyName);
            String currencySymbolStr = currency == null ? null : currency
                    .getForexSymbol(Currencies.getDefaultCurrencyName());

            if ((currencySymbolStr != null) && key.equals(currencySymbolStr)) {
                keyFound = true;
                break;
            }
        }

        if (!keyFound) {
            unsubscribeCurrencySymbol(key);
        }
    }
}

/**
 * The key must be present, because the removed item is dereferenced to take its SymbolData and
 * listener.
 */
private void unsubscribeCurrencySymbol(String currencySymbolStr) {
    CurrencySymbolItem currencySymbolItem = currencySymbols.remove(currencySymbolStr);
    UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(currencySymbolItem.getSymbolData(),
            currencySymbolItem.getChangeListener());
}

/**
 * The key-set iterator of a ConcurrentHashMap tolerates removals made during the loop, so entries
 * can be removed while iterating.
 */
private void unsubscribeAllCurrencySymbols() {
    Set<String> keySet = currencySymbols.keySet();
    for (String key : keySet) {
        CurrencySymbolItem currencySymbolItem = currencySymbols.remove(key);
        UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(currencySymbolItem.getSymbolData(),
                currencySymbolItem.getChangeListener());
    }
}

/**
 * Rows in USD are skipped. For any other currency, the forex symbol against the default currency
 * is subscribed once: the first row in a given currency creates the listener and the holder item,
 * and later rows in the same currency find the key already present. A currency unknown to
 * Currencies, or one with no forex symbol, is left unsubscribed. The message must carry field 348.
 */
private void subscribeCurrencySymbol(OEMessage message) {
    OEField field = message.findField(348);
    String currencyName = field.getDataAsString();

    if (!CurrencyBundle.getCurrencyName("usd_key").equals(currencyName)) { // if not
        // USD

        // currency symbol for this currency against the default global currency
        Currency currency = Currencies.getCurrencyByName(currencyName);
        if (currency != null) {
            String currencySymbolStr = currency.getForexSymbol(Currencies
                    .getDefaultCurrencyName());

            if ((currencySymbolStr != null)
                    && !currencySymbols.containsKey(currencySymbolStr)) {

                NSymbolChangedListener currencySymbolListener = new CurrencySymbolListener(
                        currency);
                currencySymbols.put(currencySymbolStr,
                        new CurrencySymbolItem(currencySymbolListener));
                UserData.getMasterUser().getPortfolio().addSymbolChangedListener(
                        new SymbologyInfo(currencySymbolStr),
                        currencySymbolListener);
            }
        }
    }
}

/**
 * Clears the posted totals, the symbol subscriptions and the rows. Currency subscriptions are left
 * in place, and unsubscribeUnusedCurrencySymbols prunes them later.
 */
private void resetAll() {
    portfolioStockValue = 0.0;
    profitLoss = 0.0;
    unsubscribeAllSymbols();
    tableModel.clearTable();
}

/**
 * Writes the raw bid, ask, rounded mid and previous-close figures, then the same quotes through
 * modifyPrice, which also receives the SymbolData. Each field is written only when its attribute
 * exists. The first mid is rounded to 4 decimals and the second is not: bid 1.00001 and ask
 * 1.00004 give 1.000025, stored as 1.0 in 65436 and as 1.000025 in 65438. A NullPointerException
 * is logged, and any fields written before it stay written.
 */
private void calcLastBidAskMidPClose(OEMessage message, SymbolData sd) {
    try {
        if (sd != null) {
            PriceAD lastAD = (PriceAD) sd.getAttribute(116);
            PriceAD bidAD = (PriceAD) sd.getAttribute(35);
            PriceAD askAD = (PriceAD) sd.getAttribute(34);
            PriceAD pcloseAD = (PriceAD) sd.getAttribute(121);

            if (bidAD != null) {
                message = modifyDouble(message, 65398, bidAD.getDoubleValue());
            }
            if (askAD != null) {
                message = modifyDouble(message, 65399, askAD.getDoubleValue());
                if (bidAD != null) {
                    message = modifyDouble(message, 65436, Util
                            .parseDouble(NumberFormatUtil
                                    .roundDoubleTo(
                                            (askAD.getDoubleValue() + bidAD.getDoubleValue())
                                                    / 2.0, 4)));
                }
            }
            if (pcloseAD != null) {
                message = modifyDouble(message, 65437, pcloseAD
                        .getDoubleValue());
            }
            if (lastAD != null) {
                message = modifyPrice(message, sd, 65408, lastAD.getDoubleValue());
            }
            if (bidAD != null) {
                message = modifyPrice(message, sd, 65409, bidAD.getDoubleValue());
            }
            if (askAD != null) {
                message = modifyPrice(message, sd, 65410, askAD.getDoubleValue());
            }
            if ((askAD != null) && (bidAD != null)) {
                message = modifyPrice(message, sd, 65438,
                        (askAD.getDoubleValue() + bidAD.getDoubleValue()) / 2.0);
            }
            if (pcloseAD != null) {
                message = modifyPrice(message, sd, 65439,
                        (pcloseAD.getDoubleValue()));
            }
        }
    } catch (NullPointerException npe) {
        npe.printStackTrace();
        StringOut.printException("OEOpenPositionsView null pointer exception - cant get info for symbol", npe);
    }
}

/**
 * Multiplies the long field 65284 by the given price and returns 0 when the message is null or the
 * field is missing or of another type. For example, 200 × 5.0 gives 1000.0.
 */
private double computeStockValue(OEMessage message, double last) {
    double stockValue = 0.0;
    if (message != null) {
        OEField sharesTradeF = message.findField(65284);
        if (sharesTradeF instanceof OEFieldLong) {
            int sharesTrade = ((OEFieldLong) sharesTradeF).getInteger();
            stockValue = sharesTrade * last;
        }
    }
    return stockValue;
}

/**
 * Returns the profit as a percentage of cost, and 0 when the cost is zero, so no division by zero
 * takes place. For example, a profit of 50 on a cost of 1000 gives 5.0.
 */
private double calcReturn(double profit, double cost) {
    double percentReturn = 0.0;
    if (cost != 0.0) {
        percentReturn = (profit / cost) * 100.0;
    }
    return percentReturn;
}

/**
 * Trade types 2, 3, 5 and 6 count as sell or short, the same set that postStockValueMessage adds
 * to short value. A missing field, or one that is not a long, counts as not short.
 */
private boolean isSellOrShort(OEMessage message) {
    OEField sideF = message.findField(26);

    if (sideF instanceof OEFieldLong) {
        int side = ((OEFieldLong) sideF).getInteger();
        if (((side == 3)
                || (side == 2)
                || (side == 5) || (side == 6))) {
            return true;
        } else {
            return false;
        }
    }
    return false;
}

/**
 * For each message whose symbol is in the portfolio, reads the per-symbol close destination.
 * Messages set to none are removed from the caller's list, and one error line is added for each
 * distinct order default set. When any were removed, a warning is shown and the method returns
 * false only if nothing is left. Symbols missing from the portfolio, or without the property, stay
 * in the list. The list is changed in place, so callers go on with the reduced list.
 */
private boolean verifyClosePositionsDestination(List<OEMessage> selectedMessages) {
    StringBuffer errorBuff = new StringBuffer();

    OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
    List<String> exchanges = Lists.newArrayList();
    List<OEMessage> toRemove = Lists.newArrayList();

    for (Iterator iterator = selectedMessages.iterator(); iterator.hasNext();) {
        OEMessage message = (OEMessage) iterator.next();
        String fullSymbol = OEUtil.getFullSymbol(message);
        SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(fullSymbol);
        if (symbolData != null) {
            String destStr = oeDefaults.getProperty(symbolData.getSubscribedSymbolString(),
                    "oe.default.close.positions.destination");
            if (destStr != null) {
                if (destStr.equalsIgnoreCase("none")) {
                    toRemove.add(message);
                    String exch = oeDefaults.getOrderDefaultSet(symbolData.getSubscribedSymbolString()).toString();
                    if (!exchanges.contains(exch)) {
                        // Each order default set is reported only once, even when several selected
                        // positions use it.
                        Object params[] = {exch};
                        String errorString = rb.getString("message.error.destination.not.setup.body");
                        errorBuff.append(MessageFormat.format(errorString, params));

                        exchanges.add(exch);
                    }
                }
            }
        }
    }

    if (errorBuff.length() > 0) {
        selectedMessages.removeAll(toRemove);
        errorBuff.append(rb.getString("message.error.destination.not.setup.trailer"));
        JOptionPane.showMessageDialog(parent.getFrame(), errorBuff.toString(), rb
                .getString("message.close.title"), JOptionPane.WARNING_MESSAGE);

        return !selectedMessages.isEmpty();
    }
    return true;
}

/**
 * Only trade messages are calculated, in this order: quotes, then P&L, then value. Other message
 * types keep whatever figures they already carry.
 */
@Override
protected void _calculateFields(final OEMessage message, final SymbolData symbolData) {
    if (message instanceof OETradeMessage) {
        calcLastBidAskMidPClose(message, symbolData);
        calcProfitLoss(symbolData, (OETradeMessage) message);
        calcValue(symbolData, message);
    }
}

/**
 * After a calculation pass, the next postSummaryMessage also recomputes the totals, so the header
 * picks up the new row figures.
 */
@Override
protected void _calculateFieldsDone() {
    summaryNeedsUpdate = true;
}

/**
 * Long day P&L is (last - entry) × today's position + (last - previous close) × overnight
 * position. Short day P&L uses (entry - last) and (previous close - last). For futures, each
 * difference is divided by the tick increment and multiplied by the tick value. For example, a
 * long position with entry 10, last 12, close 11, 100 shares today and 50 overnight gives 2 × 100
 * + 1 × 50 = 250, and the same numbers for a short give -250. The prices are converted into
 * toCurrency, and the result is converted back to the symbol's currency. Any failed conversion
 * throws CurrencyConversionException, which carries the computed value.
 */
protected double computeDayPL(double entryPriceDay, PriceAD priceAD,
                              int todaysPos, int overNightPos, boolean isAShort, SymbolData symbolData,
                              String toCurrency) throws CurrencyConversionException {
    double last = priceAD.getDoubleValue();
    double dayPL = 0.0;
    boolean currencyConversionFailed = false;
    String symbolCurrency = Currencies.getCurrencyString(symbolData);
    String marketSymbol = symbolData.getSubscribedSymbolString();
    double pclose = Currencies.getPCloseCurrency(symbolData, toCurrency);
    double tickIncrement = 1.0;
    double tickValue = 1.0;
    // For options, the close is replaced by the CMID value from Currencies. When the price is
    // attribute 3851, ask and bid are both at or below 0.00001, and the market has not opened yet,
    // the method returns 0 at once.
    if (symbolData.isOption()) {
        // Overnight position of the option for the previous close and the
        // position during the day against the day's entry price
        if (priceAD.getID().getAttributeID() == 3851) {
            PriceAD askPrice = (PriceAD) symbolData.getAttribute(34);
            PriceAD bidPrice = (PriceAD) symbolData.getAttribute(35);

            if ((askPrice.getDoubleValue() <= 0.00001)
                    && (bidPrice.getDoubleValue() <= 0.00001)) {
                long currentTime = System.currentTimeMillis();
                long startGMT = symbolData.getStartOfMarketGMT();
                if (currentTime < startGMT) {
                    return 0.0;
                }
            }
        }
        pclose = Currencies.getCMIDCurrency(symbolData, toCurrency);
    } else if (SymbolDataUtil.isFuturesRelated(symbolData)) {
        tickIncrement = symbolData.getTickIncrement(entryPriceDay);
        tickValue = PLUtil.getTickValue(symbolData);
    }
    // The previous close has already been read in toCurrency, so only the entry and last prices
    // are converted here. A failure is recorded, and the calculation still goes on.
    try {
        entryPriceDay = Currencies.convertCurrency(entryPriceDay, marketSymbol, symbolCurrency, toCurrency);
    } catch (CurrencySubscriptionException ex) {
        currencyConversionFailed = true;
    }

    try {
        last = Currencies.convertCurrency(last, marketSymbol, symbolCurrency, toCurrency);
    } catch (CurrencySubscriptionException ex) {
        currencyConversionFailed = true;
    }
    if (isAShort) {
        dayPL = (entryPriceDay - last) / tickIncrement * tickValue
                * todaysPos
                + ((pclose - last) / tickIncrement * tickValue * overNightPos);
    } else {
        dayPL = ((last - entryPriceDay) / tickIncrement * tickValue * todaysPos)
                + ((last - pclose) / tickIncrement * tickValue * overNightPos);
    }
    try {
        dayPL = Currencies.convertCurrency(dayPL, marketSymbol, toCurrency, symbolCurrency);
    } catch (CurrencySubscriptionException ex) {
        currencyConversionFailed = true;
    }
    if (currencyConversionFailed) {
        throw new CurrencyConversionException(dayPL);
    }
    return dayPL;
}

/**
 * Cost and entry price fall back to the suspect value of a failed conversion, and only a failed
 * cost taints the P&L. The position field 65284 must be present. For shorts, the value reported is
 * cost plus P&L: a cost of 1000 with 100 shares at 9 gives a P&L of 100 and a value of 1100. For
 * longs, a price of 12 gives a value of 1200 and a P&L of 200. The percent return, 20 percent in
 * that example, is taken before any conversion. Every amount is then converted from the symbol's
 * currency into the row's currency, field 348.
 */
private void calcProfitLoss(SymbolData symbolData, OETradeMessage message) {
    boolean costTainted = false;
    double cost;
    try {
        cost = OEUtil.getCost(message, symbolData);
    } catch (CurrencyConversionException ex) {
        costTainted = true;
        cost = ex.getSuspectValue();
    }
    double entryPriceDay;
    try {
        entryPriceDay = OEUtil.getEntryPrice(message, symbolData);
    } catch (CurrencyConversionException ex) {
        entryPriceDay = ex.getSuspectValue();
    }
    int position = ((OEFieldLong) message.findField(65284)).getInteger();
    int overNightPos = message.getOverNightPosition();
    int todaysPos = position - overNightPos;
    double last = 0;
    double stockValue = 0;
    double pandl = 0;
    String baseCurrency = message.getString(348);
    String symbolCurrency = Currencies.getCurrencyString(symbolData);
    String marketSymbol = message.getSymbol();
    String systemCurrency = getGlobalCurrencyName();

    boolean dayPLTainted = false;
    double dayPL = 0;
    double tickIncrement = 1.0;
    double tickValue = 1.0;
    // The same tick ratio scales the P&L here and the futures cost field written below. For
    // non-futures it stays at 1.0.
    if (SymbolDataUtil.isFuturesRelated(symbolData)) {
        tickIncrement = symbolData.getTickIncrement(entryPriceDay);
        tickValue = PLUtil.getTickValue(symbolData);
    }
    // Short and long rows read different price attributes, 34 and 35, through ViewUtil. If no
    // attribute is returned, everything stays zero and untainted. If an attribute is returned
    // without a value, only the day P&L is tainted.
    if (isSellOrShort(message)) {
        PriceAD priceAD = ViewUtil.getPriceAttribute(34, symbolData,
                parent.getDefaults());
        if (priceAD != null) {
            if (priceAD.getHasValueReturned()) {
                last = priceAD.getDoubleValue();

                stockValue = computeStockValue(message, last);
                pandl = (cost - stockValue) * tickValue / tickIncrement;
                stockValue = pandl + cost;
                try {
                    dayPL = computeDayPL(entryPriceDay, priceAD, todaysPos, overNightPos, true,
                            symbolData, systemCurrency);
                } catch (CurrencyConversionException ex) {
                    dayPLTainted = true;
                    dayPL = ex.getSuspectValue();
                }
            } else {
                dayPLTainted = true;
            }
        }
    } else {
        PriceAD priceAD = ViewUtil.getPriceAttribute(35, symbolData,
                parent.getDefaults());
        if (priceAD != null) {
            if (priceAD.getHasValueReturned()) {
                last = priceAD.getDoubleValue();
                stockValue = computeStockValue(message, last);
                pandl = ((stockValue - cost) * tickValue / tickIncrement);

                try {
                    dayPL = computeDayPL(entryPriceDay, priceAD, todaysPos, overNightPos, false,
                            symbolData, systemCurrency);
                } catch (CurrencyConversionException ex) {
                    dayPLTainted = true;
                    dayPL = ex.getSuspectValue();
                }
            } else {
                dayPLTainted = true;
            }
        }
    }
    double percentreturn = calcReturn(pandl, cost);

    // The day P&L here was computed in the global currency and returned in the symbol's currency,
    // so this second conversion takes it to the row's currency, like the other amounts.
    boolean pandlTainted = costTainted;
    try {
        pandl = Currencies.convertCurrency(pandl, marketSymbol, symbolCurrency, baseCurrency);
    } catch (CurrencySubscriptionException ex) {
        pandlTainted = true;
    }
    try {
        dayPL = Currencies.convertCurrency(dayPL, marketSymbol, symbolCurrency, baseCurrency);
    } catch (CurrencySubscriptionException ex) {
        dayPLTainted = true;
    }

    boolean stockValueTainted = false;
    try {
        stockValue = Currencies.convertCurrency(stockValue, marketSymbol,
                symbolCurrency, baseCurrency);
    } catch (CurrencySubscriptionException ex) {
        stockValueTainted = true;
    }
    // The percent return is unitless, so it is written without currency conversion.
    // The futures cost field is written only once, when it is missing, and it is scaled by tick
    // value over tick increment the same way P&L is.
    OEField costFutureField = message.findField(65193);
    if ((costFutureField == null) && symbolData.isFuture()) {
        OEFieldPrice costField = new OEFieldDiscretePrice(65193, cost * tickValue / tickIncrement,
                marketSymbol, baseCurrency);
        costField.setTainted(costTainted);
        message.replaceField(costField);
    }
    modifyLargeDouble(message, 65307, pandl, pandlTainted);
    modifyLargeDouble(message, 65320, dayPL, dayPLTainted);
    modifyLargeDouble(message, 65308, stockValue, stockValueTainted);
    modifyDouble(message, 65306, percentreturn);
}

/**
 * Uses the SymbolData stored on the row when it was subscribed. A row with no SymbolData is still
 * passed on to calculateFields.
 */
private void newCalculations(int row) {
    MessageTableRowAdaptor rowAdaptor = tableModel.getRow(row);
    if (rowAdaptor != null) {
        calculateFields(row, rowAdaptor.getSymbolData());
    }
}

@Override
public void newUpdateSymbol(String symbol) {
}

/**
 * Tabbed frames key rows on field 24585 alone. Other frames key them on fields 19, 29, 348 and 26,
 * the same IDs this class reads for symbol lookup, exchange, currency and trade type. In that
 * case, one symbol held in two currencies or two trade types gives two rows.
 */
@Override
protected Object[] getKeyIDParts() {
    if (parent instanceof OEAccountTabbedFrame) {
        return new Object[] { 24585 };
    }
    return new Object[] { 19,
            29,
            348,
            26 };
}

/**
 * Each call takes a fresh snapshot of the current table selection before copying, so the result
 * matches what is selected at the moment of the call.
 */
public List<OEMessage> getSelectedMessages() {
    return selectionManager.getSelectedMessagesCopy();
}

private List<MessageTableRowAdaptor> getSelectedRowAdapters() {
    return selectionManager.getSelectedRowAdaptersCopy();
}

private int getSelectedMessageCount() {
    return selectionManager.getSelectedMessageCount();
}

private OEMessage getSelectedMessage() {
    return selectionManager.getSelectedMessage();
}

/**
 * The row index is checked against the view's row count under the model lock; an index out of
 * range gives null.
 */
private OEMessage getRowMessage(int row) {
    OEMessage message = null;
    synchronized (tableModel.getLockObject()) {
        if ((row >= 0) && (row < tableView.getRowCount())) {
            message = tableModel.getRowMessage(row);
        }
    }

    return message;
}

/**
 * Indexes that are out of range, and rows without a message, are skipped, so the result can be
 * shorter than the input and is never null.
 */
private List<OEMessage> getRowMessages(int[] rows) {
    List<OEMessage> messages = new ArrayList<OEMessage>();
    if ((rows != null) && (rows.length > 0)) {
        synchronized (tableModel.getLockObject()) {
            for (int x = 0; x < rows.length; ++x) {
                int row = rows[x];
                if ((row >= 0) && (row < tableView.getRowCount())) {
                    OEMessage message = tableModel.getRowMessage(row);

                    if (message != null) {
                        messages.add(message);
                    }
                }
            }
        }
    }
    return messages;
}

/**
 * Builds on the row snapshot and skips null rows and rows without a message.
 */
public List<OEMessage> getAllRowMessages() {
    List<OEMessage> messages = new ArrayList<OEMessage>();
    List<MessageTableRowAdaptor> adapters = getAllRows();
    for (MessageTableRowAdaptor adapter : adapters) {
        if (adapter != null) {
            OEMessage message = adapter.getOrderMessage();
            if (message != null) {
                messages.add(message);
            }
        }
    }
    return messages;
}

/**
 * Returns a new list copied under the model lock, so callers can filter or remove entries without
 * touching the table.
 */
public List<MessageTableRowAdaptor> getAllRows() {
    List<MessageTableRowAdaptor> adapters = new ArrayList<MessageTableRowAdaptor>();

    synchronized (tableModel.getLockObject()) {
        tableModel.getRowsCopy(adapters);
    }
    return adapters;
}

/**
 * A null list does nothing. Otherwise the dialog gets the frame defaults, the messages, the shared
 * currency map and the verifiers, and is shown.
 */
protected void closePositions(List<OEMessage> sourceMessages, HashMap<String, OEMessageVerifier> verifiers) {
    if (sourceMessages != null) {
        OEClosePositionDialog closePosDialog = new OEClosePositionDialog(this, true, parent
                .getDefaults(), sourceMessages, currencySymbols, verifiers);
        closePosDialog.setVisible(true);
    }
}

/**
 * Only option rows whose underlier field 388 is missing or empty request their details, and only
 * when the OCPortfolio subscriber exists. This view is passed as the listener that dataRefreshed
 * answers.
 */
protected void verifyOptionData(OEMessage message) {
    if (message.isOption()) {
        OEField underlyer = message.findField(388);
        if ((underlyer == null) || (underlyer.getDataAsString().length() <= 0)) {
            OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
            if (ocPortfolio != null) {
                ocPortfolio.requestOrphanOptionData(message.getSymbol(), true, this);
            }
        }
    }
}

/**
 * Handles only answers without an error. It first unsubscribes from the option data, then finds
 * the row whose field 19 equals the symbol and fills in the underlier, its exchange (skipped when
 * 0), the strike, the put/call flag, and the expiry month and day directly on that row's message.
 * If no row matches, nothing is written.
 */
@Override
public void dataRefreshed(OptionData optionData) {
    if (tableModel != null && optionData != null) {
        if (optionData.getError() == 0) {
            OCPortfolio ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
            ocPortfolio.unsubscribeOrphanOptionData(optionData, this);
            String symbol = optionData.getTSymInfo().getSymbol();
            int row = tableModel.findRow(19, symbol);
            if (row >= 0) {
                OEMessage tableMessage = tableModel.getRowMessage(row);

                tableMessage.replaceField(new OEFieldString(388, optionData
                        .getUnderlier()));

                SymbolData underlierSymbolData = optionData.getUnderlierSymbolData();
                if (underlierSymbolData != null) {
                    int underlierExchange = underlierSymbolData.getExchangeInt();
                    if (underlierExchange != 0) {
                        tableMessage.replaceField(new OEFieldExchange(694,
                                underlierExchange));
                    }
                }
                tableMessage.replaceField(new OEFieldDouble(379,
                        (optionData.getStrikePrice())));
                tableMessage
                        .replaceField(new OEFieldPutOrCall(378, optionData.isCall()));
                tableMessage.replaceField(new OEFieldString(377,
                        optionData.getExpireMonthOEString()));
                tableMessage.replaceField(new OEFieldString(836,
                        optionData.getExpireDayOEString()));
            }
        }
    }
}

@Override
public Object[] getAllColumnFields() {
    return allColumnfieldIDs;
}

@Override
public OELogViewItem[] getColumnFields() {
    return columnfieldIDs;
}

/**
 * Returns the full symbols of the selected rows, skipping null ones. It returns null rather than
 * an empty list when nothing is selected or no selected row has a symbol.
 */
@Override
public List<String> getActiveSymbolList() {
    List<String> retval = null;
    List<MessageTableRowAdaptor> rows = getSelectedRowAdapters();
    if (rows != null && !rows.isEmpty()) {
        retval = new ArrayList<String>(rows.size());
        for (MessageTableRowAdaptor row : rows) {
            String sdStr = row.getFullSymbol();
            if (sdStr != null) {
                retval.add(sdStr);
            }
        }
        retval = retval.isEmpty() ? null : retval;
    }

    return retval;
}

/**
 * Handles the edit and remove overnight positions menu items
 *
 */
class EditPositionMenuItemHandler implements ActionListener {
    /**
     * The edit item opens EditPositionDialog for the selected message. The remove item asks for
     * confirmation, with an optional notes field, and sends a removal of the overnight position
     * only when the symbol, account and currency are all known and the user answers Yes.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        JMenuItem menuItem = (JMenuItem) e.getSource();
        if (menuItem.equals(editPositionMenu)) {
            EditPositionDialog dialog = new EditPositionDialog(parent.getFrame());
            dialog.init();
            OEMessage message = getSelectedMessage();
            OEMessageAccount account = parent.getAccount();
            dialog.showIt(account, message);
        } else if (menuItem.equals(removePositionMenu)) {
            OEMessage message = getSelectedMessage();
            if (message != null) {
                String symbol = message.getSymbol();
                OEMessageAccount account = parent.getAccount();
                String currencyStr = null;
                OEField field = message.findField(348);
                if (field instanceof OEFieldString) {
                    currencyStr = ((OEFieldString) field).getDisplayString();
                }
                // A position without an exchange field is sent with exchange -1.
                int exchange = -1;
                field = message.findField(29);
                if (field instanceof OEFieldExchange) {
                    exchange = ((OEFieldExchange) field).getInteger();
                }
                if ((symbol != null) && (account != null) && (currencyStr != null)) {
                    JOptionPane pane = new JOptionPane(CONFIRM_REMOVE_MESSAGE
                            + "\n" + NOTES, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, null, null);
                    pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
                    // With input enabled, the confirmation pane gets a text field, whose content
                    // becomes the notes sent with the removal.
                    pane.setWantsInput(true);
                    JDialog dialog = pane.createDialog(parent.getFrame(), CONFIRM_REMOVE_TITLE);
                    dialog.setVisible(true);

                    Object value = pane.getValue();
                    Object inputValue = pane.getInputValue();

                    dialog.dispose();

                    String notes = null;
                    // Closing the dialog leaves the value null, and an unanswered pane keeps
                    // UNINITIALIZED_VALUE; both skip the removal. Empty notes are sent as null.
                    if ((value != null) && !value.equals(JOptionPane.UNINITIALIZED_VALUE)) {
                        if (((Integer) value).intValue() == JOptionPane.YES_OPTION) {
                            if ((inputValue != null) && !inputValue.equals(JOptionPane.UNINITIALIZED_VALUE)
                                    && (inputValue.toString().length() > 0)) {
                                notes = (String) inputValue;
                            }

                            // A failed removal is only logged; the row stays until the server
                            // sends a change.
                            try {
                                OEServerConnectionImpl.removeOvernightPosition(account.getAccountNumber(),
                                        symbol, exchange, currencyStr, notes);
                            } catch (Exception ex) {
                                StringOut.printException(ex);
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Turns the trade type of a position into the side that closes it.
 */
protected static void switchTradeType(OEMessage message) {
    int oldTradeType = message.getTradeType();
    int newTradeType = 0;
    // Types 1 and 99 become 2, and types 2, 3 and 6 become 1. Every other type, including 4 and 5,
    // becomes 0. The order type is always reset to 0.
    switch (oldTradeType) {
        case 1:
        case 99:
            newTradeType = 2;
            break;
        case 2:
        case 3:
        case 6:
            newTradeType = 1;
            break;
        default:
            break;
    }
    message.setTradeType(newTradeType);
    message.setOrderType(0);
}

/**
 * Each message is checked at the given percent of its size. Those the user declines, or that fail
 * the check, are removed from the caller's list in place.
 */
public static void verifyCurrencyLimits(List<OEMessage> inMessages, int percent, Component component) {
    List<OEMessage> dontInclude = new ArrayList<OEMessage>(inMessages.size());
    for (OEMessage checkMessage : inMessages) {
        if (!verifyCurrencyLimitsPercent(checkMessage, percent, component)) {
            dontInclude.add(checkMessage);
        }
    }
    inMessages.removeAll(dontInclude);
}

/**
 * The loop runs backwards so that removing by index does not skip the next element. Rows with no
 * message are removed along with those that fail the check.
 */
public static void verifyCurrencyLimitsAdapters(List<MessageTableRowAdaptor> rowAdapters, int percent,
                                                Component component) {
    for (int x = rowAdapters.size() - 1; x >= 0; --x) {
        OEMessage checkMessage = rowAdapters.get(x).getOrderMessage();
        if ((checkMessage == null) || !verifyCurrencyLimitsPercent(checkMessage, percent, component)) {
            rowAdapters.remove(x);
        }
    }
}

/**
 * The check applies only when the settings require it for the symbol. A missing or blank currency
 * is looked up as NONE, and a missing limit passes. A stock whose closing trade cost exceeds the
 * limit needs confirmation: a cost of 12000 against a limit of 10000 asks the user, and a No
 * returns false and skips the second prompt. A cost of -1.0, meaning it could not be determined,
 * or the forcePositionTradeCostWarningTest property, shows a further warning only when the first
 * check passed.
 */
public static boolean verifyCurrencyLimits(OEMessage inMessage, Component component) {
    // the check runs against the closing order, not the position itself
    OEMessage orderMessage = inMessage.deepCopy();
    switchTradeType(orderMessage);

    boolean isValid = true;
    SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(OEUtil.getFullSymbol(orderMessage));
    if (OESettingsData.requireVerifyCurrencyLimits(symbolData)) {
        OEFieldString currencyField = (OEFieldString) orderMessage.findField(348);
        String currencyName = (currencyField == null) ? "NONE" : currencyField.getDisplayString();
        if ((currencyName == null) || (currencyName.trim().length() == 0)) {
            currencyName = "NONE";
        }
        Long currencyLimit = OESettingsData.getCurrencyLimit(currencyName, symbolData);
        if (currencyLimit != null) {
            double tradeCost = OEUtil.computeTradeCost(orderMessage, symbolData);
            if (symbolData.isStock() && (tradeCost > currencyLimit.longValue())) {
                isValid = OEConfirmPane.confirmCurrencyLimit(component, tradeCost, currencyLimit.longValue(),
                        currencyName);
            }
            if (((tradeCost == -1.0) || Boolean.getBoolean("forcePositionTradeCostWarningTest")) && isValid) {
                StringBuilder htmlMessage = new StringBuilder();
                StringBuilder plainMessage = new StringBuilder();
                OEConfirmPane.getConfirmTradeCostNotDeterminedWarning(symbolData, orderMessage, true,
                        htmlMessage, plainMessage);
                isValid = OEConfirmPane.confirmWithMessage(component, htmlMessage.toString(),
                        plainMessage.toString());
            }
        }
    }
    return isValid;
}

/**
 * Keeps only rows whose message trade type is in tradeTypes and removes the rest by index, walking
 * backwards. Rows without a message are always removed.
 */
public static void keepOnlySpecificTradeTypesAdapter(List<MessageTableRowAdaptor> rowAdapters,
                                                     Integer[] tradeTypes) {
    for (int x = rowAdapters.size() - 1; x >= 0; --x) {
        boolean ttypeMatches = false;
        OEMessage checkMessage = rowAdapters.get(x).getOrderMessage();
        if (checkMessage != null) {
            int checkType = checkMessage.getTradeType();
            for (Integer tradeType : tradeTypes) {
                if (checkType == tradeType.intValue()) {
                    ttypeMatches = true;
                    break;
                }
            }
        }
        if (!ttypeMatches) {
            rowAdapters.remove(x);
        }
    }
}

/**
 * Each message is put on the exclusion list and taken off again when its type matches, so only
 * messages with a listed trade type stay in the caller's list.
 */
public static void keepOnlySpecificTradeTypes(List<OEMessage> inMessages, Integer[] tradeTypes) {
    List<OEMessage> dontInclude = new ArrayList<OEMessage>(inMessages.size());
    for (OEMessage checkMessage : inMessages) {
        dontInclude.add(checkMessage);
        int checkType = checkMessage.getTradeType();
        for (Integer tradeType : tradeTypes) {
            if (checkType == tradeType.intValue()) {
                dontInclude.remove(checkMessage);
                break;
            }
        }
    }
    inMessages.removeAll(dontInclude);
}

public static boolean verifyCurrencyLimitsPercent(OEMessage inMessage, int percent, Component component) {
    // scale the shares on a copy so the row message stays untouched
    OEMessage scratchMessage = inMessage.deepCopy();
    // Field 65369 is scaled, or 65284 when 65369 is missing. Integer division truncates: 7 shares
    // at 25 percent gives 175 / 100 = 1. If neither field exists, the check runs at full size.
    OEFieldLong sharesField = (OEFieldLong) scratchMessage.findField(65369);
    if (sharesField == null) {
        sharesField = (OEFieldLong) scratchMessage.findField(65284);
    }
    if (sharesField != null) {
        long size = sharesField.getLongInteger();
        long newSize = (size * percent) / 100L;
        sharesField.setLongInteger(newSize);
    }
    return verifyCurrencyLimits(scratchMessage, component);
}

/**
 * Removes from the caller's list, in place, every message whose percent-scaled check fails.
 */
public static void verifyCurrencyLimitsPercent(List<OEMessage> inMessages, int percent, Component component) {
    List<OEMessage> dontInclude = new ArrayList<OEMessage>(inMessages.size());
    for (OEMessage scratchMessage : inMessages) {
        if (!verifyCurrencyLimitsPercent(scratchMessage, percent, component)) {
            dontInclude.add(scratchMessage);
        }
    }
    inMessages.removeAll(dontInclude);
}

/**
 * Handles the close position menu events
 *
 */
private class OpenPositionMenuItemHandler implements ActionListener {
    /**
     * Custom actions are recognised first, by their client property. The built-in items are
     * matched by identity. Whatever item was chosen, currency subscriptions that no longer back a
     * row are released at the end.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        JMenuItem menuItem = (JMenuItem) e.getSource();

        ClosePositionCustomAction customAction = (ClosePositionCustomAction) menuItem
                .getClientProperty(ClosePositionCustomAction.class.getSimpleName());

        if (customAction != null) {
            closeSelectedPositionsWithCustomAction(customAction);

        } else if (menuItem.equals(closePositionsMenu)) {
            // This path opens the close dialog for the selected rows without a confirmation prompt
            // or a currency-limit check. The verifiers are keyed by symbol, so two selected rows
            // with the same symbol leave only the later row's verifier in the map.
            List<MessageTableRowAdaptor> rows = selectionManager.getSelectedRowAdaptersCopy();
            if (!rows.isEmpty()) {
                HashMap<String, OEMessageVerifier> verifiers = new HashMap<String, OEMessageVerifier>();
                List<OEMessage> rowMessages = new ArrayList<OEMessage>(
                        rows.size());
                for (MessageTableRowAdaptor rowAdapter : rows) {
                    OEMessage message = rowAdapter.getOrderMessage();
                    if (message != null) {
                        rowMessages.add(message);
                        NewOrderVerifier verifier = new NewOrderVerifier(message, rowAdapter.getSymbolData(),
                                OESettingsData.getDefaults(), "", "");
                        verifiers.put(message.getSymbol(), verifier);
                    }
                }
                if (verifyClosePositionsDestination(rowMessages)) {
                    closePositions(rowMessages, verifiers);
                }
            }
        } else if (menuItem.equals(closePositionMenu)) {
            closeSelectedPositionsAction();

        } else if (menuItem.equals(closeShortMenu)) {
            closeShortPositionsAction();

        } else if (menuItem.equals(closeLongMenu)) {
            closeLongPositionsAction();

        } else if (menuItem.equals(closeAllPositionsMenu)) {
            closeAllPositionsAction();

        } else if (menuItem.equals(closePercentMenu1)) {
            closePercentOfPositionAction(percent1);

        } else if (menuItem.equals(closePercentMenu2)) {
            closePercentOfPositionAction(percent2);

        } else if (menuItem.equals(closePercentMenu3)) {
            closePercentOfPositionAction(percent3);

        } else if (menuItem.equals(closePercentMenu4)) {
            closePercentOfPositionAction(percent4);
        }

        // Runs after every menu item, including ones whose action was cancelled.
        unsubscribeUnusedCurrencySymbols();
    }

}

/**
 * The selection is copied before the prompt, and the prompt and answer are logged. On Yes, rows
 * are checked at full size against currency limits, and the action's own validity check must pass
 * before all the remaining rows are closed with that action. Rows without a message were already
 * removed by verifyCurrencyLimitsAdapters.
 */
private void closeSelectedPositionsWithCustomAction(ClosePositionCustomAction action) {
    List<MessageTableRowAdaptor> rows = selectionManager.getSelectedRowAdaptersCopy();
    final String prompt = " \n"
            + "     Close the selected positions using the custom close position action?  \n\n          "
            + action.getDisplayName() + "\n  ";
    final String promptPlain = "Close the selected positions using the custom close position action?  "
            + action.getDisplayName();
    int response = JOptionPane.showConfirmDialog(parent.getFrame(), prompt,
            CONFIRM_CLOSE_ALL_TITLE, JOptionPane.YES_NO_OPTION);

    StringOut.println(USER_VERIFICATION_PROMPT + promptPlain);
    StringOut.println(USER_VERIFICATION_RESPONSE
            + ((response == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));

    if (response == JOptionPane.YES_OPTION) {
        verifyCurrencyLimitsAdapters(rows, 100, this);
        if (!rows.isEmpty()) {
            HashMap<String, OEMessageVerifier> verifiers = new HashMap<String, OEMessageVerifier>();
            List<OEMessage> rowMessages = new ArrayList<OEMessage>(rows.size());
            for (MessageTableRowAdaptor rowAdapter : rows) {
                OEMessage message = rowAdapter.getOrderMessage();
                rowMessages.add(message);
                NewOrderVerifier verifier = new NewOrderVerifier(message, rowAdapter.getSymbolData(),
                        OESettingsData.getDefaults(), "", "");
                verifiers.put(message.getSymbol(), verifier);
            }
            if (OEClosePositionCustomActionUtil.verifyClosePositionsValid(parent.getFrame(),
                    rowMessages, action)) {
                ClosePositionUtil2.closeAllPositions(rowMessages,
                        currencySymbols, verifiers, action);
            }
        }
    }
}

/**
 * The selection is captured before the confirmation prompt, so the rows closed are the ones
 * selected when the item was chosen. After currency limits and destinations are checked, the
 * remaining rows are closed at 100 percent.
 */
private void closeSelectedPositionsAction() {
    List<MessageTableRowAdaptor> rows = selectionManager.getSelectedRowAdaptersCopy();
    boolean confirmed = confirmClosePositions(CONFIRM_CLOSE_ALL_TITLE,
            CONFIRM_CLOSE_SELECTED);

    if (confirmed) {
        verifyCurrencyLimitsAdapters(rows, 100, this);
        if (!rows.isEmpty()) {
            HashMap<String, OEMessageVerifier> verifiers = new HashMap<String, OEMessageVerifier>();
            List<OEMessage> rowMessages = new ArrayList<OEMessage>(rows.size());
            for (MessageTableRowAdaptor rowAdapter : rows) {
                OEMessage message = rowAdapter.getOrderMessage();
                rowMessages.add(message);
                NewOrderVerifier verifier = new NewOrderVerifier(message, rowAdapter.getSymbolData(),
                        OESettingsData.getDefaults(), "", "");
                verifiers.put(message.getSymbol(), verifier);
            }
            if (verifyClosePositionsDestination(rowMessages)) {
                ClosePositionUtil2.closeAllPositions(rowMessages, 100,
                        currencySymbols, verifiers);
            }
        }
    }
}

/**
 * Works on every row in the table, not the selection, keeping trade types 2, 3, 5 and 6 before the
 * currency and destination checks.
 */
private void closeShortPositionsAction() {
    boolean confirmed = confirmClosePositions(CONFIRM_CLOSE_ALL_TITLE,
            CONFIRM_CLOSE_ALL_SHORT);

    if (confirmed) {
        List<MessageTableRowAdaptor> rows = getAllRows();
        keepOnlySpecificTradeTypesAdapter(rows, new Integer[] { 2, 3, 5, 6 });

        verifyCurrencyLimitsAdapters(rows, 100, this);
        if (!rows.isEmpty()) {
            HashMap<String, OEMessageVerifier> verifiers = new HashMap<String, OEMessageVerifier>();
            List<OEMessage> rowMessages = new ArrayList<OEMessage>(rows.size());
            for (MessageTableRowAdaptor rowAdapter : rows) {
                OEMessage message = rowAdapter.getOrderMessage();
                rowMessages.add(message);
                NewOrderVerifier verifier = new NewOrderVerifier(message, rowAdapter.getSymbolData(),
                        OESettingsData.getDefaults(), "", "");
                verifiers.put(message.getSymbol(), verifier);
            }
            if (verifyClosePositionsDestination(rowMessages)) {
                ClosePositionUtil2.closeShortPositions(rowMessages, 100,
                        currencySymbols, verifiers);
            }
        }
    }
}

/**
 * Works on every row, keeping trade types 1, 99 and 4, which are the types postStockValueMessage
 * counts as long.
 */
private void closeLongPositionsAction() {
    boolean confirmed = confirmClosePositions(CONFIRM_CLOSE_ALL_TITLE,
            CONFIRM_CLOSE_ALL_LONG);
    if (confirmed) {
        List<MessageTableRowAdaptor> rows = getAllRows();
        keepOnlySpecificTradeTypesAdapter(rows, new Integer[] { 1, 99, 4 });

        verifyCurrencyLimitsAdapters(rows, 100, this);
        if (!rows.isEmpty()) {
            HashMap<String, OEMessageVerifier> verifiers = new HashMap<String, OEMessageVerifier>();
            List<OEMessage> rowMessages = new ArrayList<OEMessage>(rows.size());
            for (MessageTableRowAdaptor rowAdapter : rows) {
                OEMessage message = rowAdapter.getOrderMessage();
                rowMessages.add(message);
                NewOrderVerifier verifier = new NewOrderVerifier(message, rowAdapter.getSymbolData(),
                        OESettingsData.getDefaults(), "", "");
                verifiers.put(message.getSymbol(), verifier);
            }
            if (verifyClosePositionsDestination(rowMessages)) {
                ClosePositionUtil2.closeLongPositions(rowMessages, 100,
                        currencySymbols, verifiers);
            }
        }
    }
}

/**
 * Closes every row at 100 percent after the user confirms and the currency-limit and destination
 * checks have filtered the list.
 */
private void closeAllPositionsAction() {
    boolean confirmed = confirmClosePositions(CONFIRM_CLOSE_ALL_TITLE,
            CONFIRM_CLOSE_ALL);
    if (confirmed) {
        List<MessageTableRowAdaptor> rows = getAllRows();
        verifyCurrencyLimitsAdapters(rows, 100, this);
        if (!rows.isEmpty()) {
            HashMap<String, OEMessageVerifier> verifiers = new HashMap<String, OEMessageVerifier>();
            List<OEMessage> rowMessages = new ArrayList<OEMessage>(rows.size());
            for (MessageTableRowAdaptor rowAdapter : rows) {
                OEMessage message = rowAdapter.getOrderMessage();
                rowMessages.add(message);
                NewOrderVerifier verifier = new NewOrderVerifier(message, rowAdapter.getSymbolData(),
                        OESettingsData.getDefaults(), "", "");
                verifiers.put(message.getSymbol(), verifier);
            }
            if (verifyClosePositionsDestination(rowMessages)) {
                ClosePositionUtil2.closeAllPositions(rowMessages, 100,
                        currencySymbols, verifiers);
            }
        }
    }
}

/**
 * Uses the single row that getSelectedRow returns. Currency limits are checked on a scaled copy at
 * the chosen percent. The destination check runs on a one-element list, so a destination of none
 * empties it and stops the close.
 */
private void closePercentOfPositionAction(int percent) {
    MessageTableRowAdaptor rowAdaptor = getSelectedRow();
    if (rowAdaptor != null) {
        OEMessage message = rowAdaptor.getOrderMessage();
        if (message != null) {

            boolean confirmed = confirmClosePositions(CONFIRM_CLOSE_ALL_TITLE,
                    CONFIRM_CLOSE_SELECTED);

            if (confirmed && verifyCurrencyLimitsPercent(message, percent, this)) {
                SymbolData symbolData = rowAdaptor.getSymbolData();
                NewOrderVerifier verifier = new NewOrderVerifier(message, symbolData,
                        OESettingsData.getDefaults(), "", "");
                if (verifyClosePositionsDestination((Lists.newArrayList(message)))) {
                    ClosePositionUtil.closePosition(message, percent,
                            currencySymbols, verifier);
                }
            }
        }
    }
}

/**
 * Only an explicit Yes returns true; No and closing the dialog both return false. The prompt and
 * answer are logged either way.
 */
private boolean confirmClosePositions(String title, String message) {
    int response = JOptionPane.showConfirmDialog(parent.getFrame(), message, title,
            JOptionPane.YES_NO_OPTION);
    StringOut.println(USER_VERIFICATION_PROMPT + message);
    StringOut.println(USER_VERIFICATION_RESPONSE
            + ((response == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));
    return response == JOptionPane.YES_OPTION;
}

/**
 * Registered with mask -1, which sets every bit, so every kind of symbol change is forwarded to
 * newUpdateSymbol with the subscribed symbol string.
 */
private class NewSymInfoListenerOE implements NSymbolChangedListener {
    public NewSymInfoListenerOE() {

    }

    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {

        newUpdateSymbol(symbologyInfo.getSubscribedString());
    }

    @Override
    public int getChangeTypeMask() {
        return -1;
    }
}

/**
 * Type -99 is not one of the standard TableModelEvent types; the model fires it to ask the view to
 * recompute the portfolio totals.
 */
private class OpenTableChangedListener implements TableModelListener {
    @Override
    public void tableChanged(TableModelEvent event) {
        if (event.getType() == -99) {
            postStockValueMessage();
        }
    }

}

@Override
public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
}

@Override
public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
}

@Override
public void popupMenuCanceled(PopupMenuEvent e) {
}

/**
 * Events are ignored unless the open-positions view or the summary is shown. Type 1 is a normal
 * update, type 3 clears without deleting rows, and type 5 clears and deletes; type 2 and any other
 * type are ignored.
 */
@Override
protected void positionEventUpdate(PositionEvent positionEvent) {
    OrderEntryDefaults defaults = parent.getDefaults();

    boolean showOpen = defaults.getBooleanProperty(null, "account.view.show.open.pos", false);
    boolean showSummary = defaults.getBooleanProperty(null, "account.view.show.summary", false);
    if (!showOpen && !showSummary) {
        return;
    }

    if (positionEvent != null) {
        if (positionEvent.getEventType() == 1) {
            UpdateReceivedEvent receivedEvent = positionEvent.getUpdateEvent();
            if (receivedEvent != null) {
                handleUpdate(receivedEvent);
            }
        } else if (positionEvent.getEventType() == 2) {
            // no action for this event type
        } else if (positionEvent.getEventType() == 3) {
            UpdateReceivedEvent receivedEvent = positionEvent.getUpdateEvent();
            if (receivedEvent != null) {
                handleClearPosition(receivedEvent, false);
            }
        } else if (positionEvent.getEventType() == 5) {
            UpdateReceivedEvent receivedEvent = positionEvent.getUpdateEvent();
            if (receivedEvent != null) {
                handleClearPosition(receivedEvent, true);
            }
        }
    }
}

/**
 * Control messages 24606, 24613, 24628 and 24631 go to writeMessage. Any other row is deleted only
 * when doClear is set, and a summary is posted if a row was removed. Any non-null update that is
 * not a row adaptor throws a RuntimeException, and a null update is ignored.
 */
public synchronized void handleClearPosition(UpdateReceivedEvent event, boolean doClear) {
    Object object = event.getUpdate();

    if (object instanceof MessageTableRowAdaptor) {
        OEMessage message = ((MessageTableRowAdaptor) object).getOrderMessage();
        int type = message.getID();

        switch (type) {
            case 24606:
            case 24613:
            case 24628:
            case 24631:
                writeMessage(new MessageTableRowAdaptor(message));
                break;
            default:
                if (tableModel != null && doClear) {
                    int row = tableModel.deleteRow((MessageTableRowAdaptor) object, true);
                    if (row > -1) {
                        postSummaryMessage();
                    }
                }
                break;
        }
    } else if (object != null) {
        throw new RuntimeException(object.toString() + " (" + object.getClass().getName()
                + ") not expected");
    }
}

@Override
public void queryUpdate(PositionEvent positionEvent) {
    dataUpdate(positionEvent);
}

/**
 * This view always reports query type 1.
 */
@Override
public int getQueryType() {
    return 1;
}

/**
 * Accepts only the six listed IDs. Of these, only 24586 is also handled by writeMessage as a row,
 * while 24613 and 24631 are handled there as control messages.
 */
@Override
public boolean validateMessage(OEMessage message) {
    boolean isValid = false;

    switch (message.getID()) {
        case 24586:
        case 24605:
        case 24606:
        case 24613:
        case 24628:
        case 24631:
            isValid = true;
            break;
        default:
            break;
    }
    return isValid;
}

/**
 * Banners are always checked. The rows are reset only for the two tabbed frame types, and other
 * parents keep their rows.
 */
@Override
protected void handleRefresh() {
    checkBanners();

    if (parent instanceof OEAccountTabbedFrameZ) {
        resetAll();
    }
    if (parent instanceof OEAccountTabbedFrame) {
        resetAll();
    }

}

/**
 * The reset is wrapped in an InvokeLater and invoked, rather than called directly from
 * lostConnection.
 */
@Override
public void lostConnection() {
    new InvokeLater() {
        @Override
        public void run() {
            resetAll();
        }
    }.invoke();
}

/**
 * Mask 5 combines bits 1 and 4, the two bits that symbolChanged tests. Bit 1 stores the symbol
 * data on the holder item and takes the rate from its attribute 116. Bit 4 takes the rate from the
 * currency's conversion of the trade, bid and ask price. A rate of 0 is never stored, so the
 * previous exchange rate stays.
 */
class CurrencySymbolListener implements NSymbolChangedListener {
    private final Currency currency;

    CurrencySymbolListener(Currency currency) {
        this.currency = currency;
    }

    @Override
    public int getChangeTypeMask() {
        return 5;
    }

    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        SymbolData currencySymbolData = event.getSymbolData();
        int eventType = event.getType();

        double rate = 0;
        if (((eventType & 1) == 1)) {
            // The map lookup uses the display symbol string, so the key stored by
            // subscribeCurrencySymbol must equal it for a rate to be stored.
            CurrencySymbolItem currencySymbol = currencySymbols.get(currencySymbolData
                    .getDisplaySymbolString());

            if (currencySymbol != null) {
                currencySymbol.setSymbolData(currencySymbolData);

                SymbolAttributeData attributeData = currencySymbolData
                        .getAttribute(116);

                if (attributeData instanceof PriceAD) {
                    PriceAD price = (PriceAD) attributeData;
                    rate = price.getDoubleValue();
                }
            }
        }

        if (((eventType & 4) == 4)) {
            // Any event with bit 4 set is cast to NSymbolTradeBidAskChangedEvent, so the event
            // source must send that type for this bit.
            PriceAD price = ((NSymbolTradeBidAskChangedEvent) event).getTradeBidAskInfo()
                    .getPrice();
            rate = currency.getConversionRate(symbologyInfo, price);
        }
        if (rate != 0) {
            CurrencySymbolItem currencySymbol = currencySymbols.get(currencySymbolData
                    .getDisplaySymbolString());

            if (currencySymbol != null) {
                currencySymbol.setExchangeRate(rate);
            }
        }
    }
}

/**
 * The table lock and selectedLock are each taken on their own and never nested, so the two cannot
 * deadlock against each other. Selections are restored by message, so a reselected row is found
 * again even after sorting has moved it.
 */
private class SelectionManager {

    private Object selectedLock = new Object();
    private List<OEMessage> selectedMessages = Lists.newArrayList();
    private List<MessageTableRowAdaptor> selectedRowAdapters = Lists.newArrayList();

    public List<OEMessage> getSelectedMessagesCopy() {
        preserveRowSelections();
        List<OEMessage> list;
        synchronized (selectedLock) {
            list = new ArrayList<OEMessage>(selectedMessages);
        }
        return list;
    }

    public List<MessageTableRowAdaptor> getSelectedRowAdaptersCopy() {
        preserveRowSelections();
        List<MessageTableRowAdaptor> list;
        synchronized (selectedLock) {
            list = new ArrayList<MessageTableRowAdaptor>(selectedRowAdapters);
        }
        return list;

    }

    /**
     * A pending currentSelection message takes priority and is cleared once read, so a second call
     * falls back to the selected table row.
     */
    public OEMessage getSelectedMessage() {
        OEMessage message = null;
        synchronized (tableModel.getLockObject()) {
            int row = tableView.getSelectedRow();

            if (currentSelection instanceof OEMessage) {
                message = (OEMessage) currentSelection;
                currentSelection = null;
            } else if ((row >= 0) && (row < tableView.getRowCount())) {
                message = tableModel.getRowMessage(row);
            }
        }
        return message;

    }

    public int getSelectedMessageCount() {
        return tableView.getSelectedRowCount();
    }

    public void saveRowSelections() {
        preserveRowSelections();
    }

    /**
     * Reads the selected row indexes under the table lock, keeps each row that still exists
     * together with its message, and then replaces both stored lists under selectedLock in one
     * step. A missing table or view leaves the previous snapshot in place.
     */
    private void preserveRowSelections() {
        if (tableModel == null || tableView == null) {
            return;
        }
        List<MessageTableRowAdaptor> adapters = new ArrayList<MessageTableRowAdaptor>();
        List<OEMessage> messages = new ArrayList<OEMessage>();
        synchronized (tableModel.getLockObject()) {
            int rows[] = OEOpenPositionsView.this.getTableView()
                    .getSelectedRows();
            for (int rowIndex : rows) {
                try {
                    MessageTableRowAdaptor adapter = OEOpenPositionsView.this
                            .getTableModel().getRow(rowIndex);
                    if (adapter != null) {
                        adapters.add(adapter);
                        OEMessage message = adapter.getOrderMessage();
                        messages.add(message);
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    // selected row is no longer in the table, skip it
                }
            }
        }
        synchronized (selectedLock) {
            selectedMessages.clear();
            selectedMessages.addAll(messages);
            selectedRowAdapters.clear();
            selectedRowAdapters.addAll(adapters);
        }
    }

    /**
     * Copies the stored messages under selectedLock, then reselects them under the table lock.
     * Rows whose messages are gone cannot be reselected.
     */
    public void restoreRowSelections() {
        if (tableModel == null || tableView == null) {
            return;
        }
        List<OEMessage> copy = null;
        synchronized (selectedLock) {
            copy = new ArrayList<OEMessage>(selectedMessages);
        }

        synchronized (tableModel.getLockObject()) {
            OEOpenPositionsView.this.selectRows(copy);
        }
    }

	public void initSelectActions() {
	}
}

/**
 * The model calls this before changing rows and restoreRowSelection afterwards, so the selection
 * survives sorting and updates.
 */
@Override
public void saveRowSelection() {
    selectionManager.saveRowSelections();
}

@Override
public void restoreRowSelection() {
    selectionManager.restoreRowSelections();
}

/**
 * Logs the symbol of every non-null row, in table order, as a single line.
 */
private void printTableRows() {

    List<MessageTableRowAdaptor> rows = getAllRows();

    StringBuilder builder = new StringBuilder(64);
    builder.append("TABLE ROWS: ");
    for (MessageTableRowAdaptor rowAdaptor : rows) {
        if (rowAdaptor != null) {
            OEMessage message = rowAdaptor.getOrderMessage();
            builder.append(" ").append(message.getSymbol());
        }
    }

    StringOut.println(builder.toString());

}

}
