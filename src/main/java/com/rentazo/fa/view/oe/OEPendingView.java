package com.rentazo.fa.view.oe;

import com.google.common.base.Strings;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.TradeAD;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.CustomMDLogViewItem;
import com.rentazo.fa.data.oe.DependentOrder;
import com.rentazo.fa.data.oe.DependentOrderManager;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEPendingMessage;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OETrackingMessageReceivedEvent;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.RowPreservationListener;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.fields.PendingFields;
import com.rentazo.fa.data.oe.pending.server.PendingDataListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.data.properties.OrderManagementProperties;
import com.rentazo.fa.data.spinnerkeys.IncrementType;
import com.rentazo.fa.event.SymbolListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.event.oe.PendingEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.OEMessageCollector;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.defaultactions.account.OEAccountActionFrame;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.fa.view.oe.editors.ButtonOETableCellEditor;
import com.rentazo.fa.view.oe.editors.OEHeldOrderTableCellEditor;
import com.rentazo.fa.view.oe.editors.PriceFieldCellEditor;
import com.rentazo.fa.view.oe.helpers.ConfirmDeclinedException;
import com.rentazo.fa.view.oe.helpers.OEAVDefaultDoubleClickOp;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.oe.listeners.PendingListener;
import com.rentazo.fa.view.spinnerkeys.SpinnerKeyValueFormatter;
import com.rentazo.fa.view.spinnerkeys.SpinnerKeysDefaults;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OEPendingView extends OEAccountView
        implements PendingListener, AnalyticsFieldUpdateListener, RowPreservationListener, PendingDataListener, OEMessageCollector {
    public static final String PENDING_VIEW_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.order.pending");
    final String AUTHENTICATION_NOTE = OrderEntryStrings.resourceHandler.getString("message.authenticate.delete.stale.order");
    private static final Logger log = LoggerFactory.getLogger("OE.Pending.View");
    /**
     * The constructor binds these strokes. Alt C and alt X fire while the window has focus; ctrl T
     * fires only when focus is inside this view. installListeners shows the same strokes as
     * accelerators on the popup menu items.
     */
    private static final String KEYSTROKE_CHANGE_ORDER = "alt C";
    private static final String KEYSTROKE_CANCEL_ORDER = "alt X";
    private static final String KEYSTROKE_CTRL_T = "ctrl T";
    private static final String ACTION_CHANGE_ORDER = "changePendingOrder";
    private static final String ACTION_CANCEL_ORDER = "cancelPendingOrder";
    private static final String ACTION_SELECT_SYMBOL = "selectSymbolField";
    /**
     * This field is static, so every instance of this view shares it. The custom-field and
     * analytics methods reassign it after rebuilding PendingFields.allColumnfieldIDs, and
     * getAllColumnFields returns it.
     */
    private static OELogViewItem[] allColumnfieldIDs = PendingFields.allColumnfieldIDs;
    private static OELogViewItem[] columnfieldIDs = PendingFields.columnfieldIDs;
    /**
     * Maps each symbol string to the SymbolData this view got when it subscribed with
     * newSymListener. Access is guarded by synchronizing on the map itself. The map prevents a
     * second subscription for the same symbol and supplies the SymbolData needed to remove the
     * listener later.
     */
    private final Map<String, SymbolData> subscribedSymbols = new HashMap<>();
    /**
     * Holds the subscribed symbol strings that NewSymInfoListenerOE has reported since the last
     * dirty-row pass. getRowsNeedCalculation rebuilds spinner defaults for rows on these symbols
     * and then clears the list. It is a Vector, whose methods are synchronized.
     */
    private final List<String> newSubscribedSymbols = new Vector<>();
    /**
     * Saved price (61729) and size (61730) spinner strings, keyed by main order ID (field 253).
     * preserveSpinnerKeyDataForLater fills these maps. restoreOrAddSpinnerKeyData takes an entry
     * out and uses it the next time an order with that ID is restored. saveAllSpinnerKeyData
     * empties both maps before saving again.
     */
    private final ConcurrentHashMap<String, String> replacedPriceSpinnerData = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> replacedSizeSpinnerData = new ConcurrentHashMap<>();
    protected NewSymInfoListenerOE newSymListener;
    /**
     * True from a type 55 message (table cleared) until a type 47 message. While it is set,
     * addMessage skips its per-row summary post and sort, updatePendingDataMessage skips its sort,
     * and removeMessage skips its summary post. A bulk reload therefore does not sort or post
     * after every row.
     */
    private boolean refreshData = false;
    /**
     * Messages of the selected rows, saved on mouse release and selected again by
     * restoreRowSelection.
     */
    private final List<OEMessage> selectedRows = new ArrayList<>();
    /**
     * Set when the table takes focus at the end of a refresh, or by requestFocusAndSelectFirstRow.
     * restoreRowSelection then selects row 0 if nothing was saved, and clears this flag only once
     * that selection succeeds.
     */
    private boolean needsSelectedRows = false;
    /**
     * Boolean.getBoolean returns true only when the system property noMarketDataInAccount equals
     * "true", ignoring case. When it is true, performRowCalculation does nothing.
     */
    private final boolean skipCalculations = Boolean.getBoolean("noMarketDataInAccount");
    /**
     * The flag polled by the summary updater. Any thread may set it through postSummaryData; it is
     * cleared at the start of each _postSummaryData run and set again if that run meets a
     * ConcurrentModificationException.
     */
    private boolean summaryDataNeedsUpdate = false;
    /**
     * Single-thread scheduler that runs the summary check built in the constructor; deinit shuts
     * it down.
     */
    private final ScheduledExecutorService summaryUpdateService;
    /**
     * Upper bound for the random marker written to field 65135. Math.random() * 400000000,
     * truncated to long, gives 0 through 399999999, so a recalculated row usually gets a value
     * different from its previous one.
     */
    private final long SEED = 400000000L;
    /**
     * Set from the randomTest system property in the static block. When true, the table model's
     * getNeedsSorting answers at random.
     */
    private static boolean randomTest = false;

    static {
        randomTest = Boolean.getBoolean("randomTest");
    }

    /**
     * Passes the full column set to the base view, binds the keyboard actions and starts the
     * summary check. The check waits 2000 ms before its first run and 2000 ms after each run ends,
     * because it uses a fixed delay. Any number of postSummaryData calls within one interval
     * therefore lead to a single _postSummaryData pass.
     */
    public OEPendingView(OEAccountFrame parent, String frameID) {
        super(parent, frameID, allColumnfieldIDs);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KEYSTROKE_CHANGE_ORDER), ACTION_CHANGE_ORDER);
        getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KEYSTROKE_CANCEL_ORDER), ACTION_CANCEL_ORDER);
        getActionMap().put(ACTION_CHANGE_ORDER, new ChangePendingOrderAction());
        getActionMap().put(ACTION_CANCEL_ORDER, new CancelPendingOrderAction());
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KEYSTROKE_CTRL_T), ACTION_SELECT_SYMBOL);
        getActionMap().put(ACTION_SELECT_SYMBOL, new SelectSymbolFieldAction());
        // re-calculate pending order 'Gross Notional Value' and 'Net Notional Value' numbers.
        summaryUpdateService = Executors.newSingleThreadScheduledExecutor(ThreadFactories.newFactory(this.getClass().getSimpleName() + " Updater"));
        summaryUpdateService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // The flag is read on the updater thread. The summary pass itself goes through
                // InvokeLater, because _postSummaryData has to run on the Swing event dispatch
                // thread.
                if (summaryDataNeedsUpdate) {
                    new InvokeLater() {
                        @Override
                        public void run() {
                            _postSummaryData();
                        }
                    }.invokeAndWait(true);
                }
            }
        }, 2000, 2000, TimeUnit.MILLISECONDS);
        tableView.setName("oe.accountplus.table.orders.pending");
    }

    /**
     * Removes newSymListener from the portfolio symbol and drops the cache entry. A null, empty or
     * unknown symbol is ignored, so a second call for the same symbol has no effect.
     */
    private void symbolUnsubscribe(String symbol) {
        synchronized (subscribedSymbols) {
            if (null != symbol && !symbol.isEmpty() && subscribedSymbols.containsKey(symbol)) {
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(subscribedSymbols.get(symbol), this.newSymListener);
                subscribedSymbols.remove(symbol);
            }
        }
    }

    /**
     * Subscribes each symbol at most once per view. The first call subscribes through the
     * two-argument overload with newSymListener and caches the result; later calls return the
     * cached SymbolData. A null or empty symbol subscribes nothing and returns null, because only
     * non-empty keys are ever stored.
     */
    private SymbolData symbolSubscribe(String symbol) {
        SymbolData symbolData = null;
        synchronized (subscribedSymbols) {
            if (null != symbol && !symbol.isEmpty() && !subscribedSymbols.containsKey(symbol)) {
                symbolData = symbolSubscribe(new SymbologyInfo(symbol), newSymListener);
                subscribedSymbols.put(symbol, symbolData);
            } else {
                symbolData = subscribedSymbols.get(symbol);
            }
        }
        return symbolData;
    }

    /**
     * Removes every listener registration and empties the cache; deinit and handleRefresh use it.
     * Rows keep their SymbolData references until the table is cleared.
     */
    private void unsubscribeAllSymbols() {
        synchronized (subscribedSymbols) {
            for (Map.Entry<String, SymbolData> entry : subscribedSymbols.entrySet()) {
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(entry.getValue(), this.newSymListener);
            }
            subscribedSymbols.clear();
        }
    }

    /**
     * Used for options: subscribes the symbol string held in field 882, so its updates also reach
     * newSymListener. Returns null when that field is missing or is not a string field.
     */
    private SymbolData symbolSubscribeUnderLier(OEMessage message) {
        SymbolData result = null;
        OEField field = message.findField(882);
        if (field instanceof OEFieldString) {
            result = symbolSubscribe(((OEFieldString) field).getString());
        }
        return result;
    }

    /**
     * Posts the current row count, as field 65294 of a type 61698 message, to the summary header
     * registered under its view ID plus this frame ID.
     */
    private void postSummaryMessage() {
        OEMessage summary = OEMessageFactory.createOEMessage(61698);
        summary.addField(new OEFieldLong(65294, tableModel.getRowCount()));
        UpdateReceivedEvent summaryEvent = new UpdateReceivedEvent(this, summary);
        EventRegistry.postEvent(OESummaryHeaderView.getViewID() + getFrameID(), summaryEvent);
    }

    /**
     * Only sets the flag. The constructor's scheduled check runs _postSummaryData within about two
     * seconds, so callers on any thread can ask for a pass cheaply and repeated requests merge
     * into one.
     */
    public void postSummaryData() {
        summaryDataNeedsUpdate = true;
    }

    /**
     * Do not use this method directly call postSummaryData
     * since this method has to run on the swing event dispatcher thread
     */
    public void _postSummaryData() {
        try {
            // The flag is cleared before the pass begins. A request that arrives during the pass
            // therefore sets it again and is handled on the next check instead of being lost.
            summaryDataNeedsUpdate = false;
            double pendingGMV = 0;
            double pendingNMV = 0;

            // Iterating the rows can throw ConcurrentModificationException while another thread
            // edits the table. The catch below sets the flag again, so the next cycle retries.
            if (tableModel != null && tableModel.getRows() != null) {
                // The row-count header message is sent on every summary pass, not only when rows
                // are added or removed.
                OEMessage summary = OEMessageFactory.createOEMessage(61698);
                summary.addField(new OEFieldLong(65294, tableModel.getRowCount()));
                UpdateReceivedEvent summaryEvent = new UpdateReceivedEvent(this, summary);
                EventRegistry.postEvent(OESummaryHeaderView.getViewID() + getFrameID(), summaryEvent);

                // Each row adds its trade value to GMV, and adds the same value to NMV, negated
                // for sell-side rows. Example: a 100-share buy at 20.00 and a 50-share sell at
                // 10.00 give GMV 2000 + 500 = 2500 and NMV 2000 - 500 = 1500, before any currency
                // conversion.
                for (MessageTableRowAdaptor messageTableRowAdaptor : tableModel.getRows()) {
                    double value = 0;
                    pendingGMV += (value = calculatePendingGMV(messageTableRowAdaptor));
                    pendingNMV += calculatePendingNMV(messageTableRowAdaptor, value);
                }
            }
            // now put GMV and NMV into the Position Summary View
            OEPositionMessage positionMessage = OEMessageFactory.createOEPositionMessage(24621);

            positionMessage.addField(new OEFieldDouble(65106, Util.round(pendingGMV, 4)));
            positionMessage.addField(new OEFieldDouble(65107, Util.round(pendingNMV, 4)));

            // Only a tabbed account frame that has a summary view receives the totals. Other
            // frames get only the row-count header message.
            if (parent instanceof OEAccountTabbedFrame && ((OEAccountTabbedFrame) parent).getSummaryView() != null) {
                ((OEAccountTabbedFrame) parent).getSummaryView().queryUpdate(new PositionEvent(positionMessage));
            }
        } catch (ConcurrentModificationException cme) {
            summaryDataNeedsUpdate = true;
            StringOut.println("Pending Table Busy - will hold off updating the summary till next cycle");
        }
    }

    private double calculatePendingGMV(MessageTableRowAdaptor messageTableRowAdaptor) {
        return calculateTradeValue(messageTableRowAdaptor);
    }

    /**
     * Reuses the GMV value already computed for the row instead of recomputing it.
     * TradeType.isSell decides which trade types flip the sign.
     */
    private double calculatePendingNMV(MessageTableRowAdaptor messageTableRowAdaptor, double value) {
        double result = value;
        TradeType tradeType = TradeType.fromValue(messageTableRowAdaptor.getOrderMessage().getTradeType());
        if (TradeType.isSell(tradeType)) {
            result *= -1;
        }
        return result;
    }

    /**
     * Computes the notional value of a row's remaining quantity in the system currency. FX orders
     * contribute 0. Orders that display as market use leaves (field 37) times symbol attribute
     * 116. Other order types use leaves times the entry price in field 61, and that price's
     * currency symbol replaces the order's. Example: leaves 200 and entry price 15.25 give 3050 in
     * the entry price's currency. If the leaves or price field is missing, the value stays 0.
     */
    private double calculateTradeValue(MessageTableRowAdaptor messageTableRowAdaptor) {
        double value = 0;
        if (messageTableRowAdaptor.getOrderMessage().isFx()) {
            return value;
        }

        String baseCurrency = messageTableRowAdaptor.getOrderMessage().getCurrencySymbol();
        SymbolData symbolData = messageTableRowAdaptor.getSymbolData();
        OEFieldLong leavesField = messageTableRowAdaptor.getLong(37);
        int orderType = messageTableRowAdaptor.getOrderMessage().getOrderType();

        if (OEFieldOrderType.isDisplayAsMKT(orderType)) { // if its a market or at open order
            TradeAD tradeAD = (TradeAD) symbolData.getAttribute(116);

            if (leavesField != null && tradeAD != null) {
                value = leavesField.getLongInteger() * tradeAD.getDoubleValue();
            }
        } else {
            // grab pending order entry price
            OEFieldPrice entryPrice = messageTableRowAdaptor.getPrice(61);

            if (entryPrice != null) {
                baseCurrency = entryPrice.getCurrencySymbol();
            }

            // for other order types, take the entry price field
            if (leavesField != null && entryPrice != null) {
                value = leavesField.getLongInteger() * entryPrice.getDouble();
            }
        }

        // Only positive values are converted. Zero, missing data and negative products skip the
        // currency lookup.
        if (value > 0) {
            String symbolString = symbolData.getSymbologyInfo().getSubscribedString();
            String convertToCurrency = Currencies.getSystemCurrencySymbol(parent.getDefaults());

            try {
                value = Currencies.convertCurrency(value, symbolString, baseCurrency, convertToCurrency);
            } catch (CurrencySubscriptionException e) {
                StringOut.printException(e);

                String msg = "Error converting " + symbolData.getDisplaySymbolString() + " to currency " +
                        "from " + baseCurrency + " to " + convertToCurrency;
                ServerMessageEvent event = new ServerMessageEvent(this,
                        8, 0, 20, msg + "\n" + e.getMessage());
                EventRegistry.postEvent("ServerMessage", event);
            }
        }
        return value;
    }

    @Override
    public String getViewName() {
        return PENDING_VIEW_NAME;
    }

    @Override
    public String getViewID() {
        return "account.view.pending";
    }

    @Override
    public void init() {
        // installListeners must run first because it creates newSymListener, which every later
        // symbolSubscribe call passes to the portfolio.
        installListeners();
        // set the pending draw delay
        Long tempLong = Long.getLong("pendingRedrawMillis");
        if (tempLong == null) {
            tempLong = (long) 500;
        }
        tableModel.startDrawDelay(tempLong);
        // Registers this view for row-preservation callbacks; deinit removes the registration.
        tableModel.addRowPreservationListener(this);
        setSortColumn(OEColumnFields.symbol);
        columnModel.setCellEditorListener(new PendingViewCellEditorListener());
        // listen for currency type changes
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new CurrencyChangedListener(this));
        EventRegistry.addListener(CustomFieldID.EVENT_STRING, new CustomFieldAddListener(this));
        EventRegistry.addListener(CustomFieldID.EVENT_DELETE_STRING, new CustomFieldDeleteListener(this));
        // Adds columns for the custom fields already listed in FieldIDList.elements(2) when the
        // view starts.
        addCustomFields();
    }

    @Override
    protected OESortTableColumnModel createColumnModel(JTable table) {
        // Defaults stay null when the view has no parent frame, and are passed on unchanged.
        OrderEntryDefaults defaults = null;
        if (parent != null) {
            defaults = parent.getDefaults();
        }
        return new OESortTableColumnModel(table, tableModel, defaults, false, false, true);
    }

    @Override
    protected OELogTableModel createTableModel(OELogViewItem[] columnfieldIDsIn) {
        // Anonymous table model. It routes row recalculation to this view's performRowCalculation
        // methods and takes its dirty-row list from getRowsNeedCalculation.
        return new OELogTableModel(columnfieldIDsIn, true) {
            @Override
            public boolean getNeedsSorting() {
                // With randomTest on, sorting is requested whenever the current millisecond count
                // is odd.
                if (randomTest) {
                    return System.currentTimeMillis() % 2 == 1;
                } else {
                    return super.getNeedsSorting();
                }
            }

            // calculate and add on calculated fields to a message
            @Override
            protected void doRowCalc(int row) {
                OEPendingView.this.performRowCalculation(row);
            }

            @Override
            protected void doRowCalc(int[] list) {
                OEPendingView.this.performRowCalculations(list);
            }

            @Override
            protected void doRowCalcAll() {
                OEPendingView.this.performAllRowCalcualtions();
            }

            // The base model's dirty rows pass through getRowsNeedCalculation, which adds every
            // row index to them.
            @Override
            protected NIntVector getDirtyRows() {
                return OEPendingView.this.getRowsNeedCalculation(super.getDirtyRows());
            }

            // Whether a cell is editable depends only on its column's header item; the row index
            // is not used. A column index outside the header list is logged and treated as not
            // editable.
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                boolean returnValue = false;
                try {
                    Object obj = getHeaderItemAt(columnIndex);
                    if (obj != null) {
                        OELogViewItem viewItem = (OELogViewItem) obj;
                        returnValue = viewItem.isEditable();
                    }
                } catch (ArrayIndexOutOfBoundsException aioobe) {
                    StringOut.print(1, "ArrayIndexOutOfBoundsException " + columnIndex);
                }

                return returnValue;
            }
        };
    }

    @Override
    public void deinit() {
        if (tableModel != null) {
            tableModel.removeRowPreservationListener(this);
        }
        // Stops the summary check and releases symbol subscriptions before the base class tears
        // down. newSymListener is set to null only after unsubscribeAllSymbols has used it to
        // remove the registrations.
        summaryUpdateService.shutdown();
        unsubscribeAllSymbols();
        // re-set the orig draw delay
        tableModel.endDrawDelay();
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        EventRegistry.removeListener(CustomFieldID.EVENT_STRING, this);
        EventRegistry.removeListener(CustomFieldID.EVENT_DELETE_STRING, this);
        newSymListener = null;
        super.deinit();
    }

    @Override
    public void doMouseReleased(MouseEvent me) {
        // The row selection is saved here, on mouse release, because saveRowSelection does
        // nothing.
        saveSelectedRows();
    }

    @Override
    public void doMousePressed(MouseEvent me) {
        // handle single-click cycling
        if (!(parent instanceof OEAccountTabbedFrame)) {
            return;
        }
        if (!((OEAccountTabbedFrame) parent).isSingleClickCycling()) {
            return;
        }

        if (OEView.isChangeOrderFeatureSupported()) {
            OEAVDefaultDoubleClickOp.cyclePendingOrder(this.parent, me, this.tableModel, this.tableView);
        } else {
            OEAVDefaultDoubleClickOp.doubleClickOperation(this.parent, me, this.tableModel, this.tableView);
        }
    }

    /**
     * given a click point return the column in the table model
     * ( not the view )
     */
    private int getColumnIndex(Point p) {
        // Maps the click's x position to a view column and then, through the view's column model,
        // to the model index. Reordered columns therefore still resolve to the right header item.
        // The result is also stored in currentlySelectedColumn.
        currentlySelectedColumn = columnModel.getColumnIndexAtX(p.x);
        SortTableColumnModel stcm = (SortTableColumnModel) tableView.getColumnModel();
        if (stcm != null) {
            TableColumn tc = stcm.getColumn(currentlySelectedColumn);
            currentlySelectedColumn = tc.getModelIndex();
        }
        return currentlySelectedColumn;
    }

    @Override
    public void doMouseDoubleClicked(MouseEvent me) {
        // 2 for double and presumably more for triple, quad, etc.
        if (me.getClickCount() == 2) {
            // A double click on one of the listed quantity or price columns opens the change
            // ticket focused on that field, when the fieldClicksOpenChangeTicket preference allows
            // it. Clicks on any other column fall through to the normal double-click operation.
            int columnIndex = getColumnIndex(me.getPoint());
            OELogViewItem headerItem = tableModel.getHeaderItem(columnIndex);

            if (headerItem != null) {
                // see if editing required on double click
                int focusFieldID = -1;
                // The leaves-shares column maps to field 22 rather than to its own message ID.
                // Each of the other listed columns passes its own message info ID.
                if (headerItem.equals(OEColumnFields.leaveShares)) {
                    focusFieldID = 22;
                } else if (headerItem.equals(OEColumnFields.origShares)) {
                    focusFieldID = headerItem.getMessageInfoID();
                } else if (headerItem.equals(OEColumnFields.entryPrice2)) {
                    focusFieldID = headerItem.getMessageInfoID();
                } else if (headerItem.equals(OEColumnFields.entryPrice3)) {
                    focusFieldID = headerItem.getMessageInfoID();
                } else if (headerItem.equals(OEColumnFields.pendingPrice)) {
                    focusFieldID = headerItem.getMessageInfoID();
                } else if (headerItem.equals(OEColumnFields.descPrice)) {
                    focusFieldID = headerItem.getMessageInfoID();
                } else if (headerItem.equals(OEColumnFields.maxFloor)) {
                    focusFieldID = headerItem.getMessageInfoID();
                }

                if (focusFieldID > -1 && isOpenChangeTicketOnFieldClicks()) {
                    OEMessage message = this.getSelectedRowMessage(tableView.getSelectedRow());
                    if (message != null) {
                        actionChangeOrder(message, focusFieldID);
                    }
                } else {
                    // With single-click cycling on, doMousePressed has already handled the click,
                    // so the double click is not acted on a second time.
                    boolean handleDblClick = true;

                    // handle single-click cycling
                    if (parent instanceof OEAccountTabbedFrame) {
                        if (((OEAccountTabbedFrame) parent).isSingleClickCycling()) {
                            handleDblClick = false;
                        }
                    }

                    // on double click perform change order
                    if (handleDblClick) {
                        if (OEView.isChangeOrderFeatureSupported()) {
                            OEAVDefaultDoubleClickOp.cyclePendingOrder(this.parent, me, this.tableModel, this.tableView);
                        } else {
                            OEAVDefaultDoubleClickOp.doubleClickOperation(this.parent, me, this.tableModel, this.tableView);
                        }
                    }
                }
            }
        } else if (me.getClickCount() > 2) {
        }
    }

    /**
     * Reads fieldClicksOpenChangeTicket from the global settings. It returns true when the
     * settings are missing or the property is unset.
     */
    private boolean isOpenChangeTicketOnFieldClicks() {
        boolean openChangeTicket = true; // *Default
        OrderEntryDefaults defaults = OESettingsData.getDefaults();

        if (defaults != null) {
            openChangeTicket =
                    defaults.getBooleanProperty(null, "preference.defaults.accountPending.fieldClicksOpenChangeTicket", true);
        }
        return openChangeTicket;
    }

    @Override
    public void trackExecution(int[] rows) {
        // Builds one type 61765 request for each selected row that still has a message. Each
        // request copies field 253 when present, plus fields 19 and 60 and the parent order data.
        // All requests are sent together in one tracking event. Nothing is sent when no request
        // was built or the view has no frame ID.
        ArrayList<OEMessage> messages = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            OEMessage message = getSelectedRowMessage(rows[i]);
            if (message != null) {
                OEMessage trackMessage = OEMessageFactory.createOEMessage(61765);
                // add the main order id
                OEField orderID = message.findField(253);
                if (orderID != null) {
                    trackMessage.addField(orderID);
                }
                trackMessage.addField(message.findField(19));
                trackMessage.addField(message.findField(60));

                addParentOrderData(message, trackMessage);
                messages.add(trackMessage);
            }
        }

        if (!messages.isEmpty()) {
            OETrackingMessageReceivedEvent trackEvent = new OETrackingMessageReceivedEvent(this, messages, -1);
            if (getFrameID() != null) {
                directHandleMessage(trackEvent);
            }
        }
    }

    @Override
    public void trackOrder(int row) {
        // Builds a type 61712 request for one row. When the row has a main order ID (field 253),
        // that value is sent as field 17; otherwise the row's own field 17 is copied. A negative
        // row index does nothing.
        if (row > -1) {
            OEMessage message = getSelectedRowMessage(row);
            if (message != null) {
                OEMessage trackMessage = OEMessageFactory.createOEMessage(61712);
                // add the main order id
                OEField mainOrderID = message.findField(253);
                if (mainOrderID != null) {
                    trackMessage.addField(new OEFieldOrderID(17, mainOrderID.getData()));
                } else {
                    trackMessage.addField(message.findField(17));
                }
                trackMessage.addField(message.findField(19));
                trackMessage.addField(message.findField(60));

                // add other required fields so the parent frame can parse out the requested fields
                addParentOrderData(message, trackMessage);
                OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(this, trackMessage);
                this.directHandleMessage(trackEvent);
            }
        }
    }

    @Override
    public void performRowCalculation(int row) {
        if (skipCalculations) {
            return;
        }
        newCalculations(row);
    }

    private void newCalculations(int row) {
        // Looks up the row's full symbol in the master portfolio and passes the row and its symbol
        // data to the inherited calculateFields, which ends in _calculateFields below. A row with
        // no message or no symbol is skipped.
        Object obj = tableModel.getRowMessage(row);
        if (obj != null) {
            OEMessage message = (OEMessage) obj;
            String symbol = OEUtil.getFullSymbol(message);
            if (symbol != null) {
                SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbol);
                calculateFields(row, symbolData);
            }
        }
    }

    @Override
    protected void _calculateFields(OEMessage message, SymbolData symbolData) {
        // Adds derived columns to a row message: price difference (65046), basis-point difference
        // (65047), market value (65040), and the POV fields built from field 38.
        if (message != null) {
            calcPriceDifference(symbolData, message);
            calcBPSDifference(symbolData, message);
            calcMarketValue(symbolData, message);

            OEDataUtil.addPOVActField(message, 38);
            OEDataUtil.addPOVActMarkField(message, 38);

            // now mark the message as updated using a random long number that upon
            // change refreshes the custom column fields
            long random = (long) (Math.random() * SEED);
            message.replaceField(new OEFieldLong(65135, random));
        }
    }

    @Override
    protected void _calculateFieldsDone() {
    }

    // Calc Total Market Value based on last price and shares traded
    private void calcMarketValue(SymbolData symbolData, OEMessage message) {
        // if there is no last price skip calc and leave cell blank.
        double last;
        double stockValue;
        // Market value = shares (field 22) x tick ratio x the price from attribute 116. The tick
        // ratio is 1, except for futures with a positive tick value and tick increment, where it
        // is tickValue / tickIncrement. Example: a stock with 300 shares at 20.00 gives 6000. A
        // future with tick value 12.50 and increment 0.25 (ratio 50), 2 contracts at 4000.00,
        // gives 400000. Nothing is written when the price attribute is missing or field 22 is not
        // a long field.
        PriceAD priceAD = ViewUtil.getPriceAttribute(116, symbolData, parent.getDefaults());
        if (priceAD != null) {
            last = priceAD.getDoubleValue();
            stockValue = 0.0;
            if (message != null) {
                OEField sharesTradeF = message.findField(22);
                if (sharesTradeF instanceof OEFieldLong) {
                    int sharesTrade = ((OEFieldLong) sharesTradeF).getInteger();
                    // 1 for non futures
                    double tickRatio = 1.0;
                    if (symbolData.isFuture()) {
                        double tickValue = OEUtil.getTickValue(symbolData);
                        double tickIncrement = symbolData.getTickIncrement(last);
                        if (tickValue > 0.0 && tickIncrement > 0.0) {
                            tickRatio = tickValue / tickIncrement;
                        }
                    }

                    stockValue = sharesTrade * tickRatio * last;
                    modifyLargePrice(message, symbolData, 65040, stockValue);
                }
            }
        }
    }

    public void calcPriceDifference(SymbolData symbolData, OEMessage message) {
        // Signed gap between the entry price (field 61) and attribute 116. Buys (trade types 1, 4
        // and 99) use entry minus last; every other type uses last minus entry. Example: a buy
        // with entry 10.50 and last 10.25 gives 0.25; the same numbers on a sell give -0.25. Order
        // types 0, 2 and 4 are treated as not limit and get 0, as do rows without attribute 116 or
        // field 61. The result, 0 by default, is written to 65046 in every case.
        double value = 0.0;

        PriceAD lastTrade = (PriceAD) symbolData.getAttribute(116);
        if (lastTrade != null) {
            OEField tradeTypeField = message.findField(26);
            OEField orderTypeField = message.findField(27);
            OEField entryPriceField = message.findField(61);

            boolean isBuy = false;
            if (tradeTypeField != null) {
                int tradeType = tradeTypeField.getDataAsInt();
                switch (tradeType) {
                    case 1:
                    case 4:
                    case 99:
                        isBuy = true;
                        break;
                    default:
                        break;
                }
            }

            boolean isLimit = true;
            if (orderTypeField != null) {
                int orderType = orderTypeField.getDataAsInt();
                switch (orderType) {
                    case 0:
                    case 2:
                    case 4:
                        isLimit = false;
                        break;
                    default:
                        break;
                }
            }

            if (isLimit) {
                if (entryPriceField != null && lastTrade != null) {
                    double entryPrice = entryPriceField.getDataAsDouble();
                    double lastPrice = lastTrade.getDoubleValue();
                    if (isBuy) {
                        value = entryPrice - lastPrice;
                    } else {
                        value = lastPrice - entryPrice;
                    }
                }
            }
        }
        modifyPrice(message, 65046, Util.round(value, 4));
    }

    public void calcBPSDifference(SymbolData symbolData, OEMessage message) {
        // Uses the same side and order-type rules as calcPriceDifference, but divides the gap by
        // the entry price and multiplies by 10000. Example: a buy with entry 10.50 and last 10.25
        // gives 0.25 / 10.50 x 10000, about 238.095. That value goes through Util.round with 2
        // places and is written to 65047.
        double value = 0.0;

        PriceAD lastTrade = (PriceAD) symbolData.getAttribute(116);
        if (lastTrade != null) {
            OEField tradeTypeField = message.findField(26);
            OEField orderTypeField = message.findField(27);
            OEField entryPriceField = message.findField(61);

            boolean isBuy = false;
            if (tradeTypeField != null) {
                int tradeType = tradeTypeField.getDataAsInt();
                switch (tradeType) {
                    case 1:
                    case 4:
                    case 99:
                        isBuy = true;
                        break;
                    default:
                        break;
                }
            }

            boolean isLimit = true;
            if (orderTypeField != null) {
                int orderType = orderTypeField.getDataAsInt();
                switch (orderType) {
                    case 0:
                    case 2:
                    case 4:
                        isLimit = false;
                        break;
                    default:
                        break;
                }
            }

            if (isLimit) {
                if (entryPriceField != null && lastTrade != null) {
                    double entryPrice = entryPriceField.getDataAsDouble();
                    double lastPrice = lastTrade.getDoubleValue();
                    if (isBuy) {
                        value = (entryPrice - lastPrice) / entryPrice * 10000;
                    } else {
                        value = (lastPrice - entryPrice) / entryPrice * 10000;
                    }
                }
            }
        }
        modifyDouble(message, 65047, Util.round(value, 2));
    }

    private OEMessage addComputables(OEMessage message) {
        // create strategy order display values for pending order
        OEUtil.createStrategyParametersDisplay(message);
        OEUtil.createAlgoParametersOrder(message);
        // add sub-account display field
        OESubAccountsData.addSubAccountDisplayField(message);
        // add the percent complete field
        OEDataUtil.addPercentCompleteField(message);

        if (message instanceof OETradeMessage) {
            // just add/replace the commission
            message.replaceField(((OETradeMessage) message).computeCommission());
            OEUtil.addAccountNameFields(message);

            long random = (long) (Math.random() * SEED);
            message.replaceField(new OEFieldLong(65135, random));
        }
        return message;
    }

    private void restoreOrAddSpinnerKeyData(OEMessage message, SymbolData symbolData) {
        // Fills the price and size spinner fields (61729 and 61730) for a non-FX order from
        // symbol-specific defaults. The size increment comes from oe.default.size, or from the
        // round lot (attribute 2352) when that is non-zero. The price increment is a fixed step
        // from oe.default.decimal.adjust. If the tick-increment attribute (3888) gives a positive
        // increment at the entry price, the price increment instead becomes the multiplier type
        // with the oe.default.tick.multiplier value. Example: a round lot of 100 sets a size
        // increment of 100 whatever the default says.
        if (message.isFx()) {
            return;
        }

        String setId = OrderEntryDefaults.getSecurityAndExchangeSetID(symbolData.getExchangeInt());
        // haveDefaults is true when the symbol's exchange maps to a security/exchange set ID. It
        // is passed on so that existing rows can switch over to these defaults.
        boolean haveDefaults = setId != null;
        OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();

        int multiplier = CustomDefaultsUtil.getIntProperty(symbolData, oeDefaults, setId,
                "oe.default.tick.multiplier", 1);

        // Set defaults for size and price increment type and value
        Integer defaultSizeIncrementValue = CustomDefaultsUtil.getIntProperty(symbolData, oeDefaults, setId,
                "oe.default.size",
                SpinnerKeysDefaults.SIZE_INCREMENT_100);

        // If we have round lot set increment to round lot
        SymbolAttributeData roundLotSize = symbolData.getAttribute(2352);
        // The attribute value is cast to Long, so when present it must hold a Long.
        if (roundLotSize != null && ((Long) roundLotSize.getValue()).longValue() != 0) {
            defaultSizeIncrementValue = ((Long) roundLotSize.getValue()).intValue();
        }

        IncrementType defaultPriceIncrementType = IncrementType.PRICE_FIXED;
        Double defaultPriceIncrementValue = CustomDefaultsUtil.getDoubleProperty(symbolData, oeDefaults, setId,
                "oe.default.decimal.adjust",
                SpinnerKeysDefaults.PRICE_INCREMENT_ONE_CENT);
        TickIncrementAD tickIncrementAD = (TickIncrementAD) symbolData.getAttribute(3888);
        if (tickIncrementAD != null) {
            double incrementValue = tickIncrementAD.getDoubleValue(message.findEntryPrice());
            if (incrementValue > 0) {
                defaultPriceIncrementType = IncrementType.PRICE_INCREMENT_MULTIPLIER;
                defaultPriceIncrementValue = (double) multiplier;
            }
        }

        restoreOrAddSpinnerKeyData(message, replacedPriceSpinnerData, 61729,
                defaultPriceIncrementType, defaultPriceIncrementValue, haveDefaults);
        restoreOrAddSpinnerKeyData(message, replacedSizeSpinnerData, 61730,
                IncrementType.SIZE_FIXED, defaultSizeIncrementValue, haveDefaults);

        // If defaults have been set ever for this security make sure they never get unset
        if (haveDefaults) {
            OEFieldBoolean defaultsSet = new OEFieldBoolean(61732, haveDefaults);
            message.replaceField(defaultsSet);
        }
        // Tells the price cell editor that this message changed, once the spinner fields are in
        // place.
        PriceFieldCellEditor.messageUpdated(tableView, message);
    }

    // Restore initialized spinner data for message if there is relevent data in replacedDataMap
    // for order otherwise add to good reasonable defaults.
    private void restoreOrAddSpinnerKeyData(OEMessage message,
                                            Map<String, String> replacedDataMap,
                                            int fieldId,
                                            IncrementType defaultIncrementType,
                                            Number defaultIncrementValue,
                                            boolean haveDefaults) {
        String orderId = Strings.nullToEmpty(message.getString(253));
        // A value saved by preserveSpinnerKeyDataForLater takes precedence over everything else.
        // It is used once, removed from the map, and marks defaults as set.
        String spinnerData = replacedDataMap.get(orderId);
        final OEFieldString spinnerDataField;
        // replacedPriceSpinnerData and replacedSizeSpinnerData data maps recollect replaced values.
        if (spinnerData != null) {
            replacedDataMap.remove(orderId);
            spinnerDataField = new OEFieldString(fieldId, spinnerData);
            OEFieldBoolean defaultsSet = new OEFieldBoolean(61732, true);
            message.replaceField(defaultsSet);
        } else { // set keydata to preexisting values or initial defaults.
            MessageTableRowAdaptor rowAdaptor = new MessageTableRowAdaptor(message);
            MessageTableRowAdaptor oldRowAdaptor = tableModel.findMessage(rowAdaptor);
            boolean defaultsSet = isSpinnerDefaultsSet(oldRowAdaptor);

            // Because && binds tighter than ||, this reads: no old row, or (old row not marked and
            // haveDefaults true). Cases: no old row gives fresh defaults. An old unmarked row with
            // haveDefaults true also gives fresh defaults. An old unmarked row with haveDefaults
            // false keeps its old field. An old marked row keeps its old field, and the mark is
            // carried over.
            if (oldRowAdaptor == null || defaultsSet == false && defaultsSet != haveDefaults) {
                spinnerDataField = new OEFieldString(fieldId,
                        SpinnerKeyValueFormatter.formatForEmbedding(defaultIncrementType, defaultIncrementValue));
            } else {
                spinnerDataField = (OEFieldString) oldRowAdaptor.findField(fieldId);

                // If haveDefaults is set or defaults bool is still set then this should be marked defaults set (True)
                if (haveDefaults || defaultsSet) {
                    OEFieldBoolean defaultsSetField = new OEFieldBoolean(61732, true);
                    message.replaceField(defaultsSetField);
                }
            }
        }

        message.replaceField(spinnerDataField);
    }

    /**
     * True only when the row exists and its field 61732 is a boolean field holding true.
     */
    private boolean isSpinnerDefaultsSet(MessageTableRowAdaptor rowAdaptor) {
        boolean defaultsSet = false;
        OEField spinnerDefault = null;

        if (rowAdaptor != null) {
            spinnerDefault = rowAdaptor.findField(61732);
        }

        if (spinnerDefault != null && spinnerDefault instanceof OEFieldBoolean) {
            defaultsSet = ((OEFieldBoolean) spinnerDefault).getBoolean();
        }

        return defaultsSet;
    }

    /**
     * Applies a full replacement. Computables are added first. For a known row, the old
     * SymbolData, spinner settings and pending entry time are carried over, then the row is
     * swapped and the table re-sorted. An unknown row is added only when addAlways is set, through
     * writeMessage, which then dispatches on the message ID.
     */
    public void replaceMessage(OEMessage message, boolean addAlways) {
        if (tableModel != null) {
            addComputables(message);

            MessageTableRowAdaptor newRowAdaptor = new MessageTableRowAdaptor(message);
            MessageTableRowAdaptor oldRowAdaptor = tableModel.findMessage(newRowAdaptor);
            if (oldRowAdaptor != null) {
                String key = tableModel.getLookupKey(newRowAdaptor);
                StringOut.println("Pending View - replaceMessage: " + key + " | " + getMessageInfo(message));
                // restore symbol data
                newRowAdaptor.setSymbolData(oldRowAdaptor.getSymbolData());
                if (!newRowAdaptor.getOrderMessage().isFx()) {
                    restoreOrAddSpinnerKeyData(message, newRowAdaptor.getSymbolData());
                }
                createPendingEntryTime(message, oldRowAdaptor.getOrderMessage());
                tableModel.replace(newRowAdaptor);
                sort(OEColumnFields.symbol);
            } else if (addAlways) {
                createPendingEntryTime(message, message);
                writeMessage(newRowAdaptor);
            }
        }
    }

    /**
     * Applies a pending-data update to an existing row with a matching lookup key. A type 26928
     * message is merged into the row's message with append(message, true); any other type replaces
     * the row's message outright and gets a fresh entry time. In both cases computables are
     * recomputed on the resulting message. With no matching row and addAlways set, the message
     * goes through addMessage.
     */
    protected void updatePendingDataMessage(OEMessage message, boolean addAlways) {
        if (tableModel != null) {
            MessageTableRowAdaptor newRowAdaptor = new MessageTableRowAdaptor(message);
            MessageTableRowAdaptor oldRowAdaptor = tableModel.findMessage(newRowAdaptor);

            // do we have the row and the keys match?
            if (oldRowAdaptor != null && keysMatch(newRowAdaptor, oldRowAdaptor)) {
                restoreOrAddSpinnerKeyData(message, oldRowAdaptor.getSymbolData());
                if (message.getID() == 26928) {
                    oldRowAdaptor.getOrderMessage().append(message, true);
                } else {
                    createPendingEntryTime(message, message);
                    oldRowAdaptor.setOrderMessage(message);
                    StringOut.println("Pending View - pending message, no delta update missing clear: " + tableModel.getLookupKey(oldRowAdaptor) + " | " + getMessageInfo(message));
                }
                addComputables(oldRowAdaptor.getOrderMessage());
                StringOut.println("Pending View - delta update: " + tableModel.getLookupKey(oldRowAdaptor) + " | " + getMessageInfo(message));
                if (!refreshData) {
                    sort(OEColumnFields.symbol);
                }
            } else if (addAlways) {
                // add on the message
                StringOut.println("Pending View - delta existing row not found: add?" + addAlways + ", " + getMessageInfo(message));
                createPendingEntryTime(message, message);
                addMessage(message);
            }
        }
    }

    private boolean keysMatch(MessageTableRowAdaptor newRowAdaptor, MessageTableRowAdaptor oldRowAdaptor) {
        boolean match = false;

        // Compares the table model's lookup keys for the two adaptors.
        String newKey = tableModel.getLookupKey(newRowAdaptor);
        String oldKey = tableModel.getLookupKey(oldRowAdaptor);

        return newKey.equals(oldKey);
    }

    protected void addMessage(OEMessage message) {
        // Adds a new row. A message with no symbol is logged and dropped. The message is wrapped
        // as an OEPendingMessage. Then, while holding the table model's lock, the symbol is
        // subscribed (and for options the underlier too), spinner data is restored, all rows are
        // marked dirty and the row is appended.
        if (message != null && 
                message.getSymbol() == null) {
            StringOut.println("Pending View - add pending message is missing the field szOE_SYMBOL : " + message.toString(2));
            return;
        }
        // factory out the correct rows for column calculations
        OEMessage pendingMessage = new OEPendingMessage(message);
        addComputables(pendingMessage);

        MessageTableRowAdaptor newRowAdaptor = new MessageTableRowAdaptor(pendingMessage);

        // subscribe to marketdata
        synchronized (tableModel) {
            StringOut.println("Pending View - add:" + tableModel.getLookupKey(newRowAdaptor) + " | " + pendingMessage.getInfo());
            String symbol = OEUtil.getFullSymbol(message);
            SymbolData symbolData = symbolSubscribe(symbol);
            newRowAdaptor.setSymbolData(symbolData);

            if (message.isOption()) {
                // The underlier's SymbolData is cached in subscribedSymbols but not stored on the
                // row.
                symbolSubscribeUnderLier(message);
            }
            restoreOrAddSpinnerKeyData(message, symbolData);

            // do initial calculations
            newUpdateSymbol(symbol);
            tableModel.addRow(newRowAdaptor, false);
            tableModel.setAllDirty();
        }

        // During a refresh (refreshData set), the summary post and the sort wait for the type 47
        // message.
        if (!refreshData) {
            postSummaryMessage();
            sort(OEColumnFields.symbol);
        }
        scrollToBottom();
    }

    public void replaceAction(OEMessage message) {
        try {
            // Updates only fields 25 and 899, on the first row whose field 253 matches. The
            // message's other fields are not copied to the row. Any exception is logged and
            // swallowed.
            if (tableModel != null) {
                addComputables(message);

                List<MessageTableRowAdaptor> adaptors = tableModel.findMessage(message.findField(253));
                if (adaptors != null && adaptors.size() > 0) {
                    MessageTableRowAdaptor oldRowAdaptor = adaptors.get(0);
                    if (oldRowAdaptor != null) {
                        oldRowAdaptor.replaceField(message.findField(25));
                        oldRowAdaptor.replaceField(message.findField(899));

                        sort(OEColumnFields.symbol);
                    }
                }
            }
        } catch (Exception ex) {
            StringOut.stackTrace("exception in Pending - trying to replace message action ");
            StringOut.printException(ex);
        }
    }

    private void createPendingEntryTime(OEMessage message, OEMessage oldMessage) {
        // Fills field 65360 when a source exists, and never overwrites a value already there. The
        // value comes from oldMessage's 65360 first, then from the message's fields 789, 65314,
        // 24599 and 110; the first one found wins. When oldMessage is the message itself, the
        // first step finds nothing, so new orders take their time from those other fields.
        OEField pendingEntryTimeField = message.findField(65360);

        // make sure that the pending entry time field fills the
        // column if we haven't seen the order before
        if (pendingEntryTimeField == null) {
            if (oldMessage != null) {
                pendingEntryTimeField = oldMessage.findField(65360);
                if (pendingEntryTimeField != null) {
                    // maintain the old entry time for the column
                    pendingEntryTimeField = new OEFieldDateTime(65360, pendingEntryTimeField.getData());
                    message.addField(pendingEntryTimeField);
                }
            }

            // otherwise fall back to the first available time field
            if (pendingEntryTimeField == null) {
                OEField timeField = message.findField(789);
                if (timeField != null) {
                    pendingEntryTimeField = new OEFieldDateTime(65360, timeField.getData());
                    message.addField(pendingEntryTimeField);
                }
            }

            if (pendingEntryTimeField == null) {
                OEField timeField = message.findField(65314);
                if (timeField != null) {
                    pendingEntryTimeField = new OEFieldDateTime(65360, timeField.getData());
                    message.addField(pendingEntryTimeField);
                }
            }

            if (pendingEntryTimeField == null) {
                OEField timeField = message.findField(24599);
                if (timeField != null) {
                    pendingEntryTimeField = new OEFieldDateTime(65360, timeField.getData());
                    message.addField(pendingEntryTimeField);
                }
            }

            if (pendingEntryTimeField == null) {
                OEField timeField = message.findField(110);
                if (timeField != null) {
                    pendingEntryTimeField = new OEFieldDateTime(65360, timeField.getData());
                    message.addField(pendingEntryTimeField);
                }
            }
        }
    }

    /**
     * Returns true only when a row was deleted. The symbol is unsubscribed only when no remaining
     * row uses it.
     */
    public boolean removeMessage(OEMessage message) {
        boolean found = false;
        if (log.isDebugEnabled()) {
            log.debug("\nReceived:");
            log.debug(message.toString(2));
        }

        // Spinner data must be saved before deleteRow runs, because preserveSpinnerKeyDataForLater
        // reads it from the row while the row is still in the table.
        PriceFieldCellEditor.messageRemoved(getTableView(), message);
        preserveSpinnerKeyDataForLater(message, 253);

        MessageTableRowAdaptor findAdaptor = new MessageTableRowAdaptor(message);
        String key = tableModel.getLookupKey(findAdaptor);
        int row = tableModel.deleteRow(findAdaptor);
        found = row > -1 ? true : false;
        if (row > -1) {
            StringOut.println("Pending View - removed: " + key + " | " + getMessageInfo(message));
            String symbol = OEUtil.getFullSymbol(message);
            // deleteRow has already run, so the removed row no longer counts as a user of the
            // symbol.
            if (!isSymbolInUse(symbol)) {
                symbolUnsubscribe(symbol);
            }
            tableModel.setAllDirty();
            int rowCount = tableModel.getRowCount();
            if (rowCount >= 0) {
                if (!refreshData) {
                    postSummaryMessage();
                }

                scrollToBottom();
            }
        }
        if (!found) {
            StringOut.println("Pending View - remove NOT FOUND: " + key + " | " + getMessageInfo(message) + " - " + message.toString(1));
        }

        return found;
    }

    private boolean isSymbolInUse(String symbol) {
        // Scans the rows linearly while holding the model's lock, comparing full symbols. A null
        // symbol is never in use.
        if (symbol == null) {
            return false;
        }
        synchronized (tableModel.getLockObject()) {
            for (MessageTableRowAdaptor adaptor : tableModel.getRows()) {
                OEMessage rowMessage = adaptor.getOrderMessage();
                if (rowMessage != null && symbol.equals(OEUtil.getFullSymbol(rowMessage))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void writeMessage(MessageTableRowAdaptor rowAdaptor) {
        OEMessage message = rowAdaptor.getOrderMessage();
        // Dispatches on the message ID. IDs 16 and 613 add a row. ID 55 starts a refresh: it
        // clears the table, turns rendering off and sets refreshData. ID 47 ends the refresh: it
        // posts the summary, sorts and turns rendering back on. If keyboard focus is inside this
        // view's frame, it also focuses the table and asks for the first row to be selected. Other
        // IDs are ignored.
        int type = message.getID();
        switch (type) {
            case 16:
            case 613:
                addMessage(message);
                break;
            case 47:
                postSummaryMessage();
                sort(OEColumnFields.symbol);
                refreshData = false;
                this.setRenderTable(true);

                // grab focus if we are the current item tab selected
                Component focusComponent = FocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                if (focusComponent != null) {
                    ILFrame ilFrame = ViewUtil.getILFrame( focusComponent );
                    // This is a reference comparison; it holds only when the focus owner sits
                    // inside this view's own frame.
                    if( ilFrame == (this.parent) ) {
                        tableView.requestFocusInWindow();
                        needsSelectedRows = true;
                    }
                }
                break;
            case 55:
                if (tableModel != null) {
                    refreshData = true;
                    tableModel.clearTable();
                    this.setRenderTable(false);
                }
                break;
            default:
                break;
        }
    }

    public void requestFocusAndSelectFirstRow() {
        // Runs later on the Swing thread. needsSelectedRows is set before restoreRowSelection
        // runs, so row 0 is selected when there is no saved selection.
        InvokeSwing<?> invokeSwing = new InvokeSwing<Object>() {
            public void run() {
                tableView.requestFocusInWindow();
                needsSelectedRows = true;
                restoreRowSelection();
            }
        };
        invokeSwing.invokeLater();
    }

    private void installListeners() {
        // Creates newSymListener first, then builds the row popup menu and the hot key listener.
        // The change and cancel items route through LogItemMenuItemHandler, which matches on the
        // item's label.
        newSymListener = new NewSymInfoListenerOE();

        // Add popup menu for right mouse button
        LogItemMenuItemHandler columnMenuHandler = new LogItemMenuItemHandler();

        this.addTrackReviewItem();

        rowPopupMenu.add(new JSeparator());

        JMenuItem insertFieldMenuItem = new JMenuItem(changeMenu);
        rowPopupMenu.add(insertFieldMenuItem);
        insertFieldMenuItem.addActionListener(columnMenuHandler);
        insertFieldMenuItem.setAccelerator(KeyStroke.getKeyStroke(KEYSTROKE_CHANGE_ORDER));

        JMenuItem tmpMenuItem;
        tmpMenuItem = new JMenuItem(cancelMenu);
        rowPopupMenu.add(tmpMenuItem);
        tmpMenuItem.addActionListener(columnMenuHandler);
        tmpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KEYSTROKE_CANCEL_ORDER));

        tmpMenuItem = new JMenuItem(cancelMySymbolMenuItem);
        rowPopupMenu.add(tmpMenuItem);
        tmpMenuItem.addActionListener(columnMenuHandler);

        tmpMenuItem = new JMenuItem(cancelSymbolMenuItem);
        rowPopupMenu.add(tmpMenuItem);
        tmpMenuItem.addActionListener(columnMenuHandler);

        tmpMenuItem = new JMenuItem(cancelAllMineMenuItem);
        rowPopupMenu.add(tmpMenuItem);
        tmpMenuItem.addActionListener(columnMenuHandler);

        tmpMenuItem = new JMenuItem(cancelAllMenuItem);
        rowPopupMenu.add(tmpMenuItem);
        tmpMenuItem.addActionListener(columnMenuHandler);

        tmpMenuItem = new JMenuItem(cancelBuysAndCoversMenuItem);
        rowPopupMenu.add(tmpMenuItem);
        tmpMenuItem.addActionListener(columnMenuHandler);

        tmpMenuItem = new JMenuItem(cancelSellsMenuItem);
        rowPopupMenu.add(tmpMenuItem);
        tmpMenuItem.addActionListener(columnMenuHandler);

        tmpMenuItem = new JMenuItem(cancelShortsMenuItem);
        rowPopupMenu.add(tmpMenuItem);
        tmpMenuItem.addActionListener(columnMenuHandler);

        tmpMenuItem = new JMenuItem(deleteStaleOrderMenuItem);
        rowPopupMenu.add(tmpMenuItem);
        // This item is added hidden and disabled.
        tmpMenuItem.setEnabled(false);
        tmpMenuItem.setVisible(false);

        tmpMenuItem.addActionListener(columnMenuHandler);
        // Feature 1 adds the alerts item; feature 60 adds the analyze item.
        if (UserData.getMasterUser().isFeatureEnabled(1)) {
            JMenuItem alertMI = new JMenuItem(new EditAlertsOnOrdersAction(this));
            rowPopupMenu.add(alertMI);
        }

        if (UserData.getMasterUser().isFeatureEnabled(60)) {
            JMenuItem orderAnalyzeMI = new JMenuItem(new OrderAnalyzeAction(this));
            rowPopupMenu.add(orderAnalyzeMI);
        }

        tmpMenuItem = new JMenuItem(new ResendOrderIDAction(this, RESEND_ORDER_MENU));
        rowPopupMenu.add(tmpMenuItem);

        final JMenuItem copyOrderIDMI = new JMenuItem(new CopyIDAction(this, 17, copyOrderIDMenu));
        rowPopupMenu.add(copyOrderIDMI);

        final JMenuItem copyMainOrderIDMI = new JMenuItem(new CopyIDAction(this, 253, copyMainOrderIDMenu));
        rowPopupMenu.add(copyMainOrderIDMI);

        final JMenuItem copyReferenceIDMI = new JMenuItem(new CopyIDAction(this, 104, copyReferenceIDMenu));
        rowPopupMenu.add(copyReferenceIDMI);

        final JMenuItem modifyReferenceIDMI = new JMenuItem(new ModifyRefIdAction(this));
        rowPopupMenu.add(modifyReferenceIDMI);

        rowPopupMenu.add(ModifyCustomTextAction.getMenuItem(this));

        // Copy Selected
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK);
        CopySelectedAction copyAction = new CopySelectedAction(this, COPY_SELECTED_MENU);

        tableView.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, COPY_SELECTED_MENU);
        tableView.getActionMap().put(COPY_SELECTED_MENU, copyAction);

        tableView.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // The pressed key's hash is looked up in the global hot key manager. Only
                // order-management entries are handled here; other entries are ignored.
                int hashKey = KeySequence.getHashKey(e);
                ExtendedProperties extendedProperties = GlobalHotKeyManager.getHotKeyObject(hashKey);
                if (extendedProperties instanceof OrderManagementProperties) {
                    handleHotKey((OrderManagementProperties) extendedProperties);
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }
        });

        JMenuItem copySelectedMenuItem = new JMenuItem(copyAction);
        copySelectedMenuItem.setAccelerator(keyStroke);
        rowPopupMenu.add(copySelectedMenuItem);
    }

    private void handleHotKey(OrderManagementProperties omProps) {
        // Acts on the message of the selected row, which is either a deep copy of that row or the
        // pending currentSelection. Pause runs only for orders that are not held, and release only
        // for held ones; toggle picks the opposite of the current state. With no selected message,
        // pause and toggle still reach togglePauseRelease, which logs a warning.
        int selectedRow = tableView.getSelectedRow();
        OEMessage message = getSelectedRowMessage(selectedRow);
        boolean isHeld = message != null && OrderMessages.isHeld( message);

        OrderManagementProperties.OMKeyValue keyValue = omProps.getHotKeyValue();
        switch (keyValue) {
            case eCANCEL:
                if (message != null) {
                    actionCancelOrder(message);
                }
                break;
            case eCHANGE:
                if (message != null) {
                    actionChangeOrder(message);
                }
                break;
            case ePAUSE_ORDER:
                if ( ! isHeld) {
                    togglePauseRelease( this, message, true);
                }
                break;
            case eRELEASE_ORDER:
                if (isHeld) { 
                    togglePauseRelease( this, message, false);
                }
                break;
            case eTOGGLE_PAUSE_RELEASE:
                togglePauseRelease( this, message, !isHeld);
                break;
            case eTRACK_EX:
                trackExecution(tableView.getSelectedRows());
                break;
            case eTRACK_ORDER:
                trackOrder(selectedRow);
                break;
            case eTRACK_REVIEWS:
                trackReviews(tableView.getSelectedRows());
                break;
            default:
                break;
        }
    }

    private void addTrackReviewItem() {
        JMenuItem review;
        // Inserts a track-reviews item directly after the inherited track-execution item, if that
        // item exists. The loop stops after the insert, so it never visits the new item.
        int count = rowPopupMenu.getComponentCount();
        for (int i = 0; i < rowPopupMenu.getComponentCount(); i++) {
            Component component = rowPopupMenu.getComponent(i);
            if (component instanceof JMenuItem) {
                JMenuItem item = (JMenuItem) component;
                if (TRACK_EXECUTION_MENU.equals(item.getActionCommand())) {
                    review = new JMenuItem(TRACK_REVIEWS_MENU);
                    review.addActionListener(rowMenuHandler);
                    rowPopupMenu.add(review, i + 1);
                    break;
                }
            }
        }
    }

    private void cancelOrderSymbol(OEMessage sourceMessage) {
        // Builds a type 23 request with action 7 from the selected row's fields and sends it. A
        // confirmation naming the symbol is shown when cancels require verification, or when the
        // order is a future spread and spread verification is on. With requirePass set, a
        // verifyOwner result of -1 shows an error, 0 stops silently, and any other result sends
        // the request.
        OEMessage orderMessage = OEMessageFactory.createOEMessage(23);
        orderMessage.addField(sourceMessage.findField(24));
        orderMessage.addField(sourceMessage.findField(60));
        orderMessage.addField(sourceMessage.findField(19));
        orderMessage.addField(sourceMessage.findField(51));
        orderMessage.addField(new OEFieldAction(7));
        orderMessage.addField(sourceMessage.findField(245));
        orderMessage.addField(sourceMessage.findField(1344));
        orderMessage.addField(sourceMessage.findField(836));
        orderMessage.addField(sourceMessage.findField(570));
        orderMessage.addField(sourceMessage.findField(440));
        orderMessage.addField(sourceMessage.findField(441));
        addUserData(sourceMessage, orderMessage);
        orderMessage.addField(sourceMessage.findField(29));

        // add the alternate order ids of a trade message
        if (sourceMessage instanceof OETradeMessage) {
            // Every alternate order ID (field 571) on a trade message is copied into the request.
            Collection<OEField> altIDs = ((OETradeMessage) sourceMessage).findFieldsVector(571);
            orderMessage.addAll(altIDs);
        }

        // check if we require verify( configurable via preferences )
        if (OESettingsData.requireVerify(4) ||
                (sourceMessage.isFutureSpread() && OESettingsData.requireVerifyFutureSpread(4))) {
            String confirmMessageText =
                    OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.my.symbol");
            confirmMessageText = confirmMessageText.concat(":");
            confirmMessageText = confirmMessageText.concat(sourceMessage.getSymbol());

            if (!OEConfirmPane.confirmCancel(this, confirmMessageText)) {
                return;
            }
        }

        if (OESettingsData.requirePass()) {
            switch (verifyOwner()) {
                case -1:
                    // display failed verify message
                    OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                    return;
                case 0:
                    return;
                default:
                    break;
            }
        }

        OEServerConnection.sendMessage(orderMessage);
    }

    private void cancelOrderAll(OEMessage sourceMessage) {
        // Follows the same flow as cancelOrderSymbol, but uses action 8 and copies fewer fields.
        // Without the general verify setting, confirmation is asked only when some cancelable row
        // in the table is a future spread and spread verification is on.
        OEMessage orderMessage = OEMessageFactory.createOEMessage(23);
        orderMessage.addField(sourceMessage.findField(24));
        orderMessage.addField(sourceMessage.findField(60));
        orderMessage.addField(new OEFieldAction(8));
        orderMessage.addField(sourceMessage.findField(51));
        addUserData(sourceMessage, orderMessage);
        orderMessage.addField(sourceMessage.findField(29));

        boolean verify = false;
        // check if we require verify( configurable via preferences )
        if (OESettingsData.requireVerify(4)) {
            verify = true;
        } else if (OESettingsData.requireVerifyFutureSpread(4)) {
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                OEMessage obj = tableModel.getRowMessage(i);
                if (obj != null && obj.canCancel() && obj.isFutureSpread()) {
                    verify = true;
                    break;
                }
            }
        }

        if (verify) {
            String confirmMessageText =
                    OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.all.mine");
            if (!OEConfirmPane.confirmCancel(this, confirmMessageText)) {
                return;
            }
        }

        if (OESettingsData.requirePass()) {
            switch (verifyOwner()) {
                case -1:
                    // display failed verify message
                    OEViewLogUtil.showErrorMessage("message.error.not.authorized");
                    return;
                case 0:
                    return;
                default:
                    break;
            }
        }

        OEServerConnection.sendMessage(orderMessage);
    }

    private void deleteStaleOrder(OEMessage sourceMessage) {
        // Goes ahead only when the dialog returns "Proceed" and
        // DeleteStaleOrderAction.doAuthentication succeeds. The dialog's input, which may be null,
        // is passed along as an optional note.
        String CONFIRM_DELETE_STALE_ORDER = OrderEntryStrings.resourceHandler.getString("message.confirm.delete.stale.order");
        DeleteStaleOrderConfirmDialog confirmDialog = new DeleteStaleOrderConfirmDialog(this.parent.getJFrame(), CONFIRM_DELETE_STALE_ORDER);
        Object buttonClickedValue = confirmDialog.getValue();
        Object noteValue = confirmDialog.getInputValue();
        if (buttonClickedValue != null && buttonClickedValue.equals("Proceed")) {
            if (doDeleteStaleOrderAuthenticate()) {
                StringOut.println("Authenticated");
                DeleteStaleOrderAction.doDeleteStaleOrder(sourceMessage, Optional.ofNullable((String) noteValue));
            }
        }
    }

    private boolean doDeleteStaleOrderAuthenticate() {
        return DeleteStaleOrderAction.doAuthentication();
    }

    private void cancelAllShowing() {
        // Cancels every cancelable row in the table, one at a time, through the inherited
        // cancelOrder with false. At most one confirmation is asked for the whole batch. A
        // ConfirmDeclinedException for one row is ignored, so the loop moves on to the next row.
        boolean verify = false;
        // check if we require verify( configurable via preferences )
        if (OESettingsData.requireVerify(4)) {
            verify = true;
        } else if (OESettingsData.requireVerifyFutureSpread(4)) {
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                OEMessage obj = tableModel.getRowMessage(i);
                if (obj != null && obj.canCancel() && obj.isFutureSpread()) {
                    verify = true;
                    break;
                }
            }
        }

        if (verify) {
            String confirmMessageText =
                    OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.all");
            if (!OEConfirmPane.confirmCancel(this, confirmMessageText)) {
                return;
            }
        }

        for (int i = 0; i < tableModel.getRowCount(); i++) {
            OEMessage obj = tableModel.getRowMessage(i);
            if (obj != null && obj.canCancel()) {
                try {
                    cancelOrder(obj, false);
                } catch (ConfirmDeclinedException e) {
                    // nothing special
                }
            }
        }
    }

    private void cancelAllOfGivenSides(EnumSet<TradeType> tradeTypes) {
        // Works like cancelAllShowing, restricted to rows whose TradeType is in the given set. The
        // confirmation text fills the single or double template with the side names, in EnumSet
        // iteration order. For example, {BUY, BUY_COVER} has two entries and uses the double
        // template.
        boolean verify = false;

        // check if we require verify( configurable via preferences )
        if (OESettingsData.requireVerify(4)) {
            verify = true;
        } else if (OESettingsData.requireVerifyFutureSpread(4)) {
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                OEMessage orderMessage = tableModel.getRowMessage(i);
                if (orderMessage != null) {
                    TradeType tradeType = TradeType.fromValue(orderMessage.getTradeType());
                    if (tradeTypes.contains(tradeType) && orderMessage.canCancel() && orderMessage.isFutureSpread()) {
                        verify = true;
                        break;
                    }
                }
            }
        }

        if (verify) {
            Object[] parameters = new Object[tradeTypes.size()];
            int i = 0;
            for (TradeType tradeType : tradeTypes) {
                parameters[i++] = tradeType.toString();
            }

            String messageTemplate = OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.side.single");
            if (parameters.length > 1) {
                messageTemplate = OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.side.double");
            }

            String confirmMessageText = MessageFormat.format(messageTemplate, parameters);
            if (!OEConfirmPane.confirmCancel(this, confirmMessageText)) {
                return;
            }
        }

        for (int i = 0; i < tableModel.getRowCount(); i++) {
            OEMessage orderMessage = tableModel.getRowMessage(i);
            if (orderMessage != null) {
                TradeType tradeType = TradeType.fromValue(orderMessage.getTradeType());
                if (tradeTypes.contains(tradeType) && orderMessage.canCancel()) {
                    try {
                        cancelOrder(orderMessage, false);
                    } catch (ConfirmDeclinedException e) {
                        // nothing special
                    }
                }
            }
        }
    }

    private void cancelAllShowingBySymbol(OEMessage message) {
        // Works like cancelAllShowing, restricted to rows whose symbol equals the selected row's
        // symbol.
        String symbol = message.getSymbol();
        boolean verify = false;
        if (OESettingsData.requireVerify(4)) {
            verify = true;
        } else if (OESettingsData.requireVerifyFutureSpread(4)) {
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                OEMessage orderMessage = tableModel.getRowMessage(i);
                if (orderMessage != null &&
                        orderMessage.getSymbol().equals(symbol) &&
                        orderMessage.canCancel() &&
                        orderMessage.isFutureSpread()) {
                    verify = true;
                    break;
                }
            }
        }
        if (verify) {
            String confirmMessageText =
                    OrderEntryStrings.resourceHandler.getString("message.confirm.cancel.symbol");
            confirmMessageText = confirmMessageText.concat(":");
            confirmMessageText = confirmMessageText.concat(symbol);
            if (!OEConfirmPane.confirmCancel(this, confirmMessageText)) {
                return;
            }
        }
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            OEMessage orderMessage = tableModel.getRowMessage(i);
            if (orderMessage != null &&
                    orderMessage.getSymbol().equals(symbol) &&
                    orderMessage.canCancel()) {
                try {
                    cancelOrder(orderMessage, false);
                } catch (ConfirmDeclinedException e) {
                    // nothing special
                }
            }
        }
    }

    protected void actionChangeOrder(OEMessage message) {
        // Default entry point; field 19 is the field the change ticket focuses.
        this.actionChangeOrder(message, 19);
    }

    private void actionChangeOrder(OEMessage sourceMessage, int focusFieldID) {
        // Orders that cannot be edited are ignored. Multi-leg orders are replaced as a group,
        // together with their siblings from the table. Done-away orders open the option or the
        // regular done-away editor. All other orders are deep-copied, retyped to 61717, given the
        // focus field as field 84 and handed to the tabbed frame; working on a copy leaves the
        // row's message unchanged.
        if (!sourceMessage.canEdit()) {
            return;
        }

        if (OEMultiLegOrderUtils.isMultiLegOrder(sourceMessage)) {
            Collection<OEMessage> siblings =
                    OEMultiLegOrderUtils.getSiblingList(tableModel, sourceMessage);
            OEMultiLegOrderUtils.replaceMultiLegOrder(tableView, siblings);
        } else if (sourceMessage.isDoneAway()) {
            if (sourceMessage.isOption() || sourceMessage.isFutureOption()) {
                EditOptionDoneAway oeOptionsDoneAway = new EditOptionDoneAway(parent.getContentPane());
                oeOptionsDoneAway.setAccount(parent.getAccount());
                oeOptionsDoneAway.setupPosition(sourceMessage);
                oeOptionsDoneAway.setVisible(true);
            } else {
                OEAccountDoneAway oeDoneAway = new OEAccountDoneAway(parent.getContentPane(),
                        OEAccountDoneAway.MODE.EDIT, null, sourceMessage);
                try {
                    oeDoneAway.initComponents();
                    oeDoneAway.setAccount(parent.getAccount());
                    oeDoneAway.setupPosition(sourceMessage);
                    oeDoneAway.setVisible(true);
                } catch (Exception ex) {
                    StringOut.printException(ex);
                }
            }
        } else {
            try {
                OEMessage sourceCopy = sourceMessage.deepCopy();
                sourceCopy.setType(61717);

                sourceCopy.addField(new OEFieldLong(84,
                        focusFieldID));
                if (parent instanceof OEAccountTabbedFrame) {
                    ((OEAccountTabbedFrame) parent).handleChangeParent(sourceCopy);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void actionCancelOrder(OEMessage oeMessage) {
        // Needs a main order ID (field 253); without one nothing happens. An order in a dependent
        // group driven by a ScaledOrderAction is cancelled through that action, after its symbol
        // data and parent frame attributes are refreshed; edit() is then called on the action.
        // Multi-leg orders go through cancelMultiLeg, and all other orders through cancelOrder
        // with true.
        String mainOrderID = oeMessage.getString(253);

        if (mainOrderID != null) {
            DependentOrderManager depOrderManager = DependentOrderManager.getOrderManager();
            DependentOrder depOrder = depOrderManager.getDependentOrderFromMainID(mainOrderID);

            if (depOrder != null) {
                StringOut.println("Canceling order \"" + mainOrderID + "\" that is part of group:" + depOrder.getGroupID());

                MultiAction action = depOrder.getMultiAction();
                if (action instanceof ScaledOrderAction) {
                    ScaledOrderAction scaledAction = (ScaledOrderAction) action;

                    updateSymbolData(scaledAction, oeMessage);
                    updateCallingParentFrame(scaledAction);
                    scaledAction.cancelOrder(mainOrderID);
                    scaledAction.edit();
                } else {
                    try {
                        cancelOrder(oeMessage, true);
                    } catch (ConfirmDeclinedException e) {
                        // ignored
                    }
                }
            } else if (OEMultiLegOrderUtils.isMultiLegOrder( oeMessage)) {
                cancelMultiLeg(oeMessage);
            } else {
                try {
                    cancelOrder(oeMessage, true);
                } catch (ConfirmDeclinedException e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Checks whether the user has rights for the order's destination when the
     * company validates destinations; shows an error dialog otherwise.
     *
     * @param orderMsg The order message to be checked
     * @return <tt>true</tt> if the destination may be used; <tt>false</tt> otherwise
     */
    public static boolean validateCompanyDest(OrderMessage orderMsg) {
        boolean hasRights = true;

        final String INSUFFICIENT_RIGHTS_MSG = "Insufficient rights for this destination.";

        OEConnected oeConnectionMsg = OEServerConnection.getConnectedMessage();

        Boolean bval = oeConnectionMsg.getBooleanValue(17936);
        // A missing 17936 flag on the connected message counts as no validation, so every order
        // passes.
        boolean companyValidates = bval == null ? false : bval.booleanValue(); 

        // Orders without field 42 also pass. Only a destination that is missing from the user's
        // destination list fails.
        if (companyValidates && orderMsg != null) {
            OEField field = orderMsg.findField(42);
            if (field != null) {
                String dest = field.getDisplayString();

                OEDestinations oeUserDestinations = OEServerConnection.getDestinations();

                hasRights = oeUserDestinations .findDestination(dest) != null;
                if (!hasRights) {
                    String msg = INSUFFICIENT_RIGHTS_MSG ;

                    JOptionPane.showMessageDialog(null,
                            msg,
                            "Insufficient Rights", 
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        return hasRights;
    }    
    
    
    /**
     * This method performs 'Held' and 'Release' operation.
     *
     * @param comp The component the operation is performed for
     * @param message The message to be held/released
     * @param shouldHold If <tt>true</tt> put the order on hold; or else release it.
     */
    private static void actionHeldReleaseOrder(Component comp, OEMessage message, boolean shouldHold) {
        // Nothing happens when the destination check fails or the message has no main order ID.
        if ( ! validateCompanyDest( message)) {
            return;
        }
        
        boolean shouldReleaseHold = !shouldHold;
        StringOut.println("OEPendingView.actionHeldReleaseOrder(): shouldReleaseHold=" + shouldReleaseHold + ". shouldHold=" + shouldHold);
        String mainOrderID = message.getString(253);
        if (mainOrderID != null) {
            if (shouldReleaseHold) {
                releaseHeldOrder( comp, message);
            } else {
                holdOrder( comp, message);
            }
        }
    }

    /**
     * Sets the calling parent frame in the multi-action plugin attributes so
     * its operation uses the correct parent frame.
     */
    private void updateCallingParentFrame(MultiOrderAction multiAction) {
        // Falls back to View.getParentILFrame when this view has no direct parent frame. The
        // attributes are left unchanged if neither lookup finds a frame.
        PluginAttributes pluginAttributes = multiAction.getAttributes();

        ILFrame ilFrame = this.getParentILFrame();
        if (ilFrame == null) {
            ilFrame = View.getParentILFrame(this);
        }
        if (ilFrame != null) {
            pluginAttributes.remove(Integer.valueOf(65334));
            pluginAttributes.put(65334, ilFrame);
        }
    }

    /**
     * Replace the symbol data in the multi-action plugin.
     *
     */
    private void updateSymbolData(MultiOrderAction multiAction, OEMessage oeMessage) {
        // These asserts fire only when assertions are enabled. The symbol data is set on the main
        // action and on every sub-action.
        assert multiAction != null : "parameter 'multiAction' may not be null";
        assert oeMessage != null : "parameter 'oeMessage' may not be null";

        PluginAttributes pluginAttributes = multiAction.getAttributes();
        String symbol = OEUtil.getFullSymbol(oeMessage);
        if (symbol != null) {
            SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbol);
            // replace SymbolData in main action attributes
            pluginAttributes.remove(Integer.valueOf(65335));
            pluginAttributes.put(65335, symbolData);

            // replace SymbolData in all sub-actions attributes
            for (NeoAction subAction : multiAction.getActions()) {
                subAction.getAttributes().put(65335, symbolData);
            }
        }
    }

    private OEMessage getSelectedRowMessage(int row) {
        // A pending currentSelection message takes precedence and is cleared once used, so it
        // serves a single call. Otherwise the row's message is deep-copied under the model lock,
        // so callers work on a snapshot. A row without a message yields null, through the
        // swallowed NullPointerException.
        Object obj = null;
        if (currentSelection instanceof OEMessage) {
            obj = currentSelection;
            currentSelection = null;
        } else if (row > -1) {
            try {
                synchronized (tableModel.getLockObject()) {
                    obj = tableModel.getRowMessage(row).deepCopy();
                }
            } catch (NullPointerException e) {
                // ignore
            }
        }

        if (obj instanceof OEMessage) {
            return (OEMessage) obj;
        } else {
            return null;
        }
    }

    @Override
    protected Object[] getKeyIDParts() {
        // Rows are identified by field 253 alone.
        Object[] keyIDParts = {253};
        return keyIDParts;
    }

    @Override
    public NIntVector getRowsNeedCalculation(NIntVector dirtyRows) {
        // Marks every row dirty, so each calculation pass covers the whole table. If
        // NewSymInfoListenerOE has recorded newly subscribed symbols since the last pass, the rows
        // on those symbols get their spinner defaults rebuilt first. The list is then cleared so
        // each recorded symbol is handled once.
        if (tableModel != null) {
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                dirtyRows.add(i);
            }
            
            if (newSubscribedSymbols != null && newSubscribedSymbols.size() > 0) {
                for (MessageTableRowAdaptor messageTableRowAdaptor : tableModel.getRows()) {
                    OEMessage message = messageTableRowAdaptor.getOrderMessage();
                    SymbolData symbolData = messageTableRowAdaptor.getSymbolData();

                    if (message != null && symbolData != null) {
                        String subSymbolString = symbolData.getSubscribedSymbolString();

                        if (newSubscribedSymbols.contains(subSymbolString)) {
                            restoreOrAddSpinnerKeyData(message, symbolData);
                        }
                    }
                }

                newSubscribedSymbols.clear();
            }
        }
        return dirtyRows;
    }

    public void newUpdateSymbol(String symbol) {
        // The symbol argument is not used; any symbol update marks the whole table dirty.
        if (tableModel != null) {
            tableModel.setAllDirty();
        }
    }

    @Override
    public List<String> getActiveSymbolList() {
        // Returns null, not an empty list, when no row is selected. Rows without a symbol are
        // skipped.
        ArrayList<String> retval = null;

        int[] selectedRows = tableView.getSelectedRows();
        int len = selectedRows.length;
        if (len > 0) {
            retval = new ArrayList<>(len);
            for (int ii = 0; ii < len; ii++) {
                String subscribeStr = tableModel.getSymbol(selectedRows[ii]);
                if (subscribeStr != null) {
                    retval.add(subscribeStr);
                }
            }
        }
        return retval;
    }

    class LogItemMenuItemHandler
            implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Dispatches on the menu item's label. Nothing happens without a selected message,
            // even for table-wide commands such as cancel all.
            String cmd = e.getActionCommand();

            OEMessage message = getSelectedRowMessage(tableView.getSelectedRow());
            if (message != null) {
                if (cmd.equals(changeMenu)) {
                    actionChangeOrder(message);
                } else if (cmd.equals(cancelMenu)) {
                    actionCancelOrder(message);
                } else if (cmd.equals(cancelAllMenuItem)) {
                    cancelAllShowing();
                } else if (cmd.equals(cancelSymbolMenuItem)) {
                    cancelAllShowingBySymbol(message);
                } else if (cmd.equals(cancelMySymbolMenuItem)) {
                    cancelOrderSymbol(message);
                } else if (cmd.equals(cancelAllMineMenuItem)) {
                    cancelOrderAll(message);
                } else if (cmd.equals(cancelBuysAndCoversMenuItem)) {
                    cancelAllOfGivenSides(EnumSet.of(TradeType.BUY, TradeType.BUY_COVER));
                } else if (cmd.equals(cancelSellsMenuItem)) {
                    cancelAllOfGivenSides(EnumSet.of(TradeType.SELL));
                } else if (cmd.equals(cancelShortsMenuItem)) {
                    cancelAllOfGivenSides(EnumSet.of(TradeType.SELL_SHORT));
                } else if (cmd.equals(deleteStaleOrderMenuItem)) {
                    deleteStaleOrder(message);
                }
            }
        }
    }

    public static void togglePauseRelease(Component comp, OEMessage message, boolean pause) {
        StringOut.println("togglePauseRelease() called with pause=" + pause);

        // Needs feature 74. Through actionHeldReleaseOrder, pause true holds the order and false
        // releases it. A null message is only logged.
        boolean isHeldOrderAllowed = UserData.getMasterUser().isFeatureEnabled(74);
        if ( ! isHeldOrderAllowed) {
            StringOut.println("\n\n\n  togglePauseRelease() NO RIGHTS \n\n\n");
            return;
        }    
    
        if (message != null) {
            actionHeldReleaseOrder( comp, message, pause);
        } else {
            StringOut.println("***** warning original selected row has been unselected by the underlying table****");
        }
    }
    
    
    class PendingViewCellEditorListener
            implements CellEditorListener {
        /**
         * Handles the end of cell editing. Button editors go to handleButtonCellEditorEvent. The
         * held-column editor switches the hold state of the editor's row to the opposite of its
         * current state.
         */
        public void editingStopped(ChangeEvent event) {

            // check for buttons
            Object source = event.getSource();
            if (source instanceof ButtonOETableCellEditor) {
                handleButtonCellEditorEvent((ButtonOETableCellEditor) source);
            } else if (source instanceof OEHeldOrderTableCellEditor) {
                OEHeldOrderTableCellEditor editor = (OEHeldOrderTableCellEditor) source;
                TableColumnModel tcm = tableView.getColumnModel();
                TableColumn tc = tcm.getColumn(editor.getColumn());
                OELogViewItem headerItem = tableModel.getHeaderItemAt(tc.getModelIndex());
                String columnName = (headerItem != null) ? headerItem.getDisplayName() : null;
                if (columnName != null && columnName.equals(OrderEntryStrings.LABEL_ENTRY_HELD)) {
                    boolean shouldHold = !editor.isHeld();
                    OEMessage message = getSelectedRowMessage(editor.getRow());
                    togglePauseRelease( OEPendingView.this, message, shouldHold);
                }
            }
        }

        @Override
        public void editingCanceled(ChangeEvent event) {

        }

        private String getMessageDescription(OEMessage message) {
            // Builds a one-line summary of side, size (field 22), entry price, destination and
            // order ID (field 17). It is used to detect that the row under a button has changed.
            return new String(
                    OEFieldTradeType.getDisplayString(false, message.isShort(), message.getTradeType())
                            + " "
                            + message.getLong(22)
                            + " @ "
                            + message.findEntryPrice()
                            + " on "
                            + message.getDestination()
                            + " <Order Id: "
                            + message.getString(17)
                            + ">");
        }

        // Custom dialog for re-soliciting where the underlying row selection has changed
        class ConfirmSelectionDialog
                extends JDialog {
            /**
             * Stays null unless one of the two symbol buttons is pressed, so Cancel or closing the
             * dialog yields null.
             */
            OEMessage selectedMessage;

            public ConfirmSelectionDialog(Frame parent, OEMessage downSelection, OEMessage upSelection, String columnName) {
                // The dialog is modal, so setVisible(true) in showConfirmSelectionDialog blocks
                // until a button hides it.
                super(parent, true);

                selectedMessage = null;

                init(downSelection, upSelection, columnName);
            }

            public void init(final OEMessage downSelection, final OEMessage upSelection, String columnName) {
                JPanel panel = new JPanel(new MigLayout("insets 5, gap 2, align center, fillx"));

                JButton cancelButton = new JButton("Cancel");
                cancelButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        setVisible(false);
                    }
                });

                JButton dSButton = new JButton(downSelection.getSymbol());
                dSButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        selectedMessage = downSelection;
                        setVisible(false);
                    }
                });

                JButton uSButton = new JButton(upSelection.getSymbol());
                uSButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        selectedMessage = upSelection;
                        setVisible(false);
                    }
                });

                String descriptionOne = getMessageDescription(downSelection);
                String descriptionTwo = getMessageDescription(upSelection);

                JLabel lOne = new JLabel(descriptionOne);
                JPanel rowOne = new JPanel();
                rowOne.add(new JLabel(columnName));
                rowOne.add(dSButton);
                rowOne.add(lOne);

                FGBGColor colors = getTradeTypeColor(downSelection);

                rowOne.setBackground(colors.backGround);
                rowOne.setForeground(colors.foreGround);
                lOne.setForeground(colors.foreGround);

                JLabel lTwo = new JLabel(descriptionTwo);
                JPanel rowTwo = new JPanel();
                rowTwo.add(new JLabel(columnName));
                rowTwo.add(uSButton);
                rowTwo.add(lTwo);

                colors = getTradeTypeColor(upSelection);
                rowTwo.setBackground(colors.backGround);
                rowTwo.setForeground(colors.foreGround);
                lTwo.setForeground(colors.foreGround);

                JLabel errorMessage = new JLabel("<HTML><center>The row selection has been modfied by the underlying data,<br> please re-confirm your selection.<></HTML>");
                panel.add(errorMessage, "gaptop 10, skip 1, center, wrap");

                Icon icon = UIManager.getIcon("OptionPane.errorIcon");
                JLabel iconLabel = new JLabel(icon);
                panel.add(iconLabel, "gapbefore 10, gapafter 10");
                panel.add(rowOne, "bottom, wrap");
                panel.add(rowTwo, "skip, wrap");

                panel.add(cancelButton, "span 2, right");

                this.add(panel);
                this.pack();
            }

            private FGBGColor getTradeTypeColor(OEMessage message) {
                // Sets colors for trade types 1, 2, 3, 6 and 99. Any other type leaves both colors
                // null.
                FGBGColor colors = new FGBGColor();
                int tradeType = message.getTradeType();

                switch (tradeType) {
                    case 1:
                        colors.foreGround = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND);
                        colors.backGround = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                        break;
                    case 2:
                        colors.foreGround = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND);
                        colors.backGround = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                        break;
                    case 3:
                        colors.foreGround = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.FOREGROUND);
                        colors.backGround = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                        break;
                    case 6:
                        colors.foreGround = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SSX, OEColorDefaults.COLOR_TYPE.FOREGROUND);
                        colors.backGround = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SSX, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                        break;
                    case 99:
                        colors.foreGround = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.FOREGROUND);
                        colors.backGround = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                        break;
                    default:
                        break;
                }

                return colors;
            }

            public OEMessage getSelectedMessage() {
                return selectedMessage;
            }


        }

        private class FGBGColor {
            Color foreGround;
            Color backGround;
        }

        private OEMessage showConfirmSelectionDialog(OEMessage downSelection, OEMessage upSelection, String columnName) {
            Frame frame = getFrame().getJFrame();

            ConfirmSelectionDialog confirmDialog = new ConfirmSelectionDialog(frame, downSelection, upSelection, columnName);
            confirmDialog.setLocationRelativeTo(getFrame().getContentPane());
            confirmDialog.setVisible(true);

            return confirmDialog.getSelectedMessage();
        }

        private void handleButtonCellEditorEvent(ButtonOETableCellEditor buttonEditor) {
            // Resolves the clicked column's display name and copies the editor's row message under
            // the model lock. It then checks destination rights and compares that message's
            // description with OEAccountView.preSelectedRowObject. If they differ, the user picks
            // one of the two in ConfirmSelectionDialog. The chosen message then drives change or
            // cancel, depending on the column label. Any NullPointerException on this path is
            // swallowed.
            TableColumnModel tcm = tableView.getColumnModel();
            TableColumn tc = tcm.getColumn(buttonEditor.getColumn());
            OELogViewItem headerItem = tableModel.getHeaderItemAt(tc.getModelIndex());
            String columnName = (headerItem != null) ? headerItem.getDisplayName() : null;

            if (columnName == null) {
                return;
            }

            try {
                synchronized (tableModel.getLockObject()) {
                    int row = buttonEditor.getRow();

                    OEMessage message = getSelectedRowMessage(row);
                    if (message != null) {
                        StringOut.println(columnName + " pressed - row< " + row +
                                " >, symbol< " + message.getSymbol() +
                                " >, price< " + message.findTradePrice() +
                                " >, leaves< " + message.getLong(37) +
                                " >, size< " + message.getLong(22) +
                                " >, orderid< " + message.getString(17) + " >");
                        StringOut.println(columnName + " pressed - data< " + message.toString(1) + " >");

                        if (!validateCompanyDest( message)) {
                            return;
                        }

                        String descriptionOne = getMessageDescription((OEMessage) OEAccountView.preSelectedRowObject);
                        String descriptionTwo = getMessageDescription(message);

                        if (!descriptionOne.equals(descriptionTwo)) {
                            StringOut.println("***** warning selected row has been changed by the underlying table****");
                            message = showConfirmSelectionDialog((OEMessage) OEAccountView.preSelectedRowObject, message, columnName);
                        }

                        if (columnName.equals(OrderEntryStrings.LABEL_CHANGE)) {
                            actionChangeOrder(message);
                        } else if (columnName.equals(OrderEntryStrings.LABEL_CANCEL)) {
                            actionCancelOrder(message);
                        }
                    } else {
                        StringOut.println("***** warning original selected row has been unselected by the underlying table****");
                    }
                }
            } catch (NullPointerException e) {
                // ignore
            }
        }
    }

    class NewSymInfoListenerOE
            extends SymbolListener {
        /**
         * This listener is passed with every subscription this view makes. Any symbol update marks
         * the whole table dirty. A change of type 1 also records the subscribed symbol string
         * once, requests a sort and recalculates the fields for that symbol. Every event is then
         * passed on to the base class.
         */
        public NewSymInfoListenerOE() {
            // -1 sets every bit of the change type mask.
            setChangeTypeMask(-1);
        }

        @Override
        public void doSymbol(String inSymbol) {
            newUpdateSymbol(inSymbol);
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            if (event.getType() == 1) {
                SymbolData symbolData = event.getSymbolData();
                
                if (symbolData != null) {
                    String subSymbolString = symbolData.getSubscribedSymbolString();
                    
                    if (!newSubscribedSymbols.contains(subSymbolString)) {
                        newSubscribedSymbols.add(subSymbolString);
                        tableModel.setNeedsSorting(true);
                        calculateFields(symbolData);
                    }
                }
            }

            super.symbolChanged(symbologyInfo, event);
        }
    }

    @Override
    public Object[] getAllColumnFields() {
        return allColumnfieldIDs;
    }

    @Override
    public OELogViewItem[] getColumnFields() {
        return OEPendingView.columnfieldIDs;
    }

    public void handlePendingMessage(OEMessage message) {
        // Acts on the action code in field 25 only for IDs 16 and 613. Codes 1 and 65114 replace
        // the row, adding it if absent, unless the order is a meta order. Codes 2, 3, 10, 15 and
        // 99 replace, adding only contingent strategy children. Codes 4, 5, 65115 and 65116 update
        // the action fields, and codes 6, 14, 65113, 65315 and 65316 remove the row. Code 13
        // replaces and adds only when boolean 391 is set, and code 9 saves spinner data and then
        // updates the action fields. Code 25 replaces without adding, and code 11 replaces and
        // adds if absent.
        OEField field = message.findField(25);

        if (field instanceof OEFieldAction &&
                (message.getID() == 16 ||
                        message.getID() == 613)) {
            // get the associated OEOE message ID field
            int fieldID = ((OEFieldAction) field).getInteger();
            boolean addAlways;
            switch (fieldID) {
                case 1:
                case 65114:
                    if (!message.isMetaOrder()) {
                        // replace non metaorder in case it has changed
                        replaceMessage(message, true);
                    }
                    break;

                case 2:
                case 3:
                case 10:
                case 15:
                case 99:
                    addAlways = false;
                    if (message.isContingentStrategyChild()) {
                        addAlways = true;
                    }
                    replaceMessage(message, addAlways);
                    break;

                case 4:
                case 5:
                case 65115:
                case 65116:
                    replaceAction(message);
                    break;

                case 6:
                case 14:
                case 65113:
                case 65315:
                case 65316:
                    // remove orders
                    removeMessage(message);
                    break;

                case 13:
                    boolean addBack = true;
                    if ( ! message.isBoolean(391)) {
                        addBack = false;
                    }
                    replaceMessage(message, addBack);
                    break;

                case 9:
                    preserveSpinnerKeyDataForLater(message, 253);
                    replaceAction(message);
                    break;

                case 25:
                    replaceMessage(message, false);
                    break;

                case 11:
                    replaceMessage(message, true);
                    break;

                default:
                    // ignore this message
                    break;
            }
        }

        // A summary pass is requested for every message, whatever its ID. After that, ID 604
        // removes its row, and IDs 55 and 47 start or end a refresh through writeMessage.
        postSummaryData();

        if (message.getID() == 604) {
            removeMessage(message);
        }

        if (message.getID() == 55 ||
                message.getID() == 47) {
            writeMessage(new MessageTableRowAdaptor(message));
        }
    }

    private void preserveSpinnerKeyDataForLater(final OEMessage message, final int fieldId) {
        // Keeps the first two semicolon-separated sections of the row's price and size spinner
        // strings, keyed by the message's value for fieldId. Example: a stored string "A;B;C" is
        // saved as "A;B". Nothing is saved when the row is not in the table or the message lacks
        // the key field.
        if (message == null) return;
        MessageTableRowAdaptor rowAdaptor = new MessageTableRowAdaptor(message);
        MessageTableRowAdaptor oldRowAdaptor = tableModel.findMessage(rowAdaptor);

        // keep the first two sections of the existing spinner key data, keyed by the given field
        if (oldRowAdaptor != null && message.getString(fieldId) != null) {
            final OEFieldString priceSpinnerField = (OEFieldString) oldRowAdaptor.findField(61729);

            if (priceSpinnerField != null) {
                final String[] pieces = priceSpinnerField.toString().split(";");
                final StringBuilder dataBuffer = new StringBuilder(pieces[0]).append(";");
                dataBuffer.append(pieces[1]);

                final String key = message.getString(fieldId);
                if (key != null) {
                    replacedPriceSpinnerData.put(key, dataBuffer.toString());
                }
            }

            final OEFieldString sizeSpinnerField = (OEFieldString)
                    oldRowAdaptor.findField(61730);

            if (sizeSpinnerField != null) {
                final String[] pieces = sizeSpinnerField.toString().split(";");
                final StringBuilder dataBuffer = new StringBuilder(pieces[0]).append(";");
                dataBuffer.append(pieces[1]);

                final String key = message.getString(fieldId);
                if (key != null) {
                    replacedSizeSpinnerData.put(key, dataBuffer.toString());
                }
            }
        }
    }

    @Override
    protected void pendingEventUpdate(PendingEvent pendingEvent) {
        // The update is ignored unless the pending or the summary view is enabled. In an
        // action-bar account frame, it is also ignored unless a row is selected in that frame's
        // account tree.
        OrderEntryDefaults defaults = parent.getDefaults();
        boolean showPending = defaults.getBooleanProperty(null, "account.view.show.pending", false);
        boolean showSummary = defaults.getBooleanProperty(null, "account.view.show.summary", false);

        if (!showPending && !showSummary) {
            return;
        }

        // if we are in account_view_plus (action bar) then we don't want to update unless we have properly selected
        // an account and sub account.
        if (parent instanceof OEAccountActionFrame) {
            OEAccountActionFrame actionFrame = (OEAccountActionFrame) parent;
            OEAccountTreeView treeView = actionFrame.getTreeView();

            if (treeView != null) {
                if (treeView.getSelectedRow() == -1) {
                    return;
                }
            }
        }

        if (pendingEvent != null) {
            OEMessage message = pendingEvent.getOrderMessage();
            if (message != null) {
                handlePendingMessage(message);
            }
        }
    }

    @Override
    protected void handleRefresh() {
        // Order matters here: spinner data is saved from the current rows before symbols are
        // unsubscribed and the table is cleared. Once the table is cleared, there is nothing left
        // to save from.
        checkBanners();
        saveAllSpinnerKeyData();
        unsubscribeAllSymbols();
        tableModel.clearTable();
    }

    private void saveAllSpinnerKeyData() {
        // Starts from empty maps, so only orders present now are remembered.
        replacedPriceSpinnerData.clear();
        replacedSizeSpinnerData.clear();

        for (MessageTableRowAdaptor adaptor: tableModel.getRows()) {
            preserveSpinnerKeyDataForLater(adaptor.getOrderMessage(), 253);
        }
    }

    @Override
    public void addCustomField(CustomFieldID customField) {
        // Rebuilds the shared static column list with one new custom column. tableHeaderHash
        // prevents a second column with the same ID. The column order and widths cached by the
        // base class are then reapplied; a NullPointerException while restoring widths is only
        // logged.
        List<OELogViewItem> updatedColumns = new ArrayList<OELogViewItem>();
        // copy original
        for (OELogViewItem item : PendingFields.allColumnfieldIDs) {
            updatedColumns.add(item);
        }
        // add custom fields
        CustomMDLogViewItem newField = new CustomMDLogViewItem(customField.getID(),
                customField.getID(), 2,
                customField.getTitle(),
                getOECustomFieldRenderer(customField.getExpressionFormat()));
        newField.setRequestFromServer(customField.getRequestFromServer());
        newField.setFieldSubscriber(customField.getFieldSubscriber());
        newField.setType(customField.getType());
        // for custom text
        if (customField instanceof CustomFieldID) {
            newField.setCustomFieldID(customField);
        }

        // Add new custom field to full set of table columns
        if (!tableHeaderHash.containsKey(newField.getID())) {
            tableHeaderMaster.add(newField);
            tableHeaderHash.put(newField.getID(), newField);
            // add custom field to currently displayed set of table columns
            updatedColumns.add(newField);
        }

        PendingFields.allColumnfieldIDs = updatedColumns.toArray(
                new OELogViewItem[updatedColumns.size()]);
        // resync
        allColumnfieldIDs = PendingFields.allColumnfieldIDs;
        // rebinds the model to view
        setColumnNewOrder(cachedOrder);
        // restore column widths
        try {
            setColumnWidths(cachedWidths);
        } catch (NullPointerException npe) {
            StringOut.println(npe.getMessage());
        }
    }

    public void addCustomFields() {
        // Does the same as addCustomField for every field in FieldIDList.elements(2). Each field
        // is cast to CustomFieldID to read its expression format, so that list must hold only
        // CustomFieldID instances.
        List<OELogViewItem> updatedColumns = new ArrayList<OELogViewItem>();
        // copy original
        for (OELogViewItem item : PendingFields.allColumnfieldIDs) {
            updatedColumns.add(item);
        }
        // add custom fields
        FieldID[] customFields = FieldIDList.elements(2);
        for (FieldID customField : customFields) {
            CustomMDLogViewItem newField = new CustomMDLogViewItem(customField.getID(),
                    customField.getID(), 2,
                    customField.getTitle(),
                    getOECustomFieldRenderer(
                            ((CustomFieldID) customField).getExpressionFormat()));
            newField.setRequestFromServer(customField.getRequestFromServer());
            newField.setFieldSubscriber(customField.getFieldSubscriber());
            newField.setType(customField.getType());
            // for custom text
            if (customField instanceof CustomFieldID) {
                newField.setCustomFieldID((CustomFieldID)customField);
            }

            // Add new custom field to full set of table columns
            if (!tableHeaderHash.containsKey(newField.getID())) {
                tableHeaderMaster.add(newField);
                tableHeaderHash.put(newField.getID(), newField);
                // add custom field to currently displayed set of table columns
                updatedColumns.add(newField);
            }
        }

        PendingFields.allColumnfieldIDs = updatedColumns.toArray(
                new OELogViewItem[updatedColumns.size()]);
        // resync
        allColumnfieldIDs = PendingFields.allColumnfieldIDs;
        // rebinds the model to view
        setColumnNewOrder(cachedOrder);
        // restore column widths
        try {
            setColumnWidths(cachedWidths);
        } catch (NullPointerException npe) {
            StringOut.println(npe.getMessage());
        }
    }

    @Override
    public void removeCustomField(int customFieldID) {
        // Keeps all non-custom columns and any custom column with a different ID. A custom column
        // with a matching ID, or with no CustomFieldID, is dropped along with its entry in
        // cachedOrder. Example: removing ID 5 from [price, custom 5, custom 7] leaves [price,
        // custom 7].
        List<OELogViewItem> updatedColumns = new ArrayList<OELogViewItem>();
        // copy original
        for (OELogViewItem item : PendingFields.allColumnfieldIDs) {
            if (item instanceof CustomMDLogViewItem) {
                CustomMDLogViewItem customMDItem = (CustomMDLogViewItem) item;
                CustomFieldID itemCustomID = customMDItem.getCustomFieldID();

                if (itemCustomID == null || itemCustomID.getID() == customFieldID) {
                    if (cachedOrder.contains(item.toString())) {
                        cachedOrder.remove(item.toString());
                    }
                } else {
                    updatedColumns.add(item);
                }
            } else {
                updatedColumns.add(item);
            }
        }

        PendingFields.allColumnfieldIDs = updatedColumns.toArray(
                new OELogViewItem[updatedColumns.size()]);
        // resync
        allColumnfieldIDs = PendingFields.allColumnfieldIDs;
        // rebinds the model to view
        setColumnNewOrder(cachedOrder);
        // restore column widths
        try {
            setColumnWidths(cachedWidths);
        } catch (NullPointerException npe) {
            StringOut.println(npe.getMessage());
        }
    }

    /**
     * Listen for new analytics fields
     */
    @Override
    public void addAnalyticsFields(List<OELogViewItem> fields) {
        // Only fields whose ID is not yet in tableHeaderHash are registered and appended after the
        // existing columns. Known IDs are skipped, so repeating the call with the same fields adds
        // nothing.
        List<OELogViewItem> diffList = new ArrayList<OELogViewItem>();
        // Add new analytic field to full set of table columns
        for (OELogViewItem logItem : fields) {
            if (!tableHeaderHash.containsKey(logItem.getID())) {
                tableHeaderMaster.add(logItem);
                tableHeaderHash.put(logItem.getID(), logItem);
                diffList.add(logItem);
            }
        }
        List<OELogViewItem> updatedColumns = new ArrayList<OELogViewItem>();
        // copy original
        for (OELogViewItem item : PendingFields.allColumnfieldIDs) {
            updatedColumns.add(item);
        }
        // add any new fields to currently displayed set of table columns
        updatedColumns.addAll(diffList);

        PendingFields.allColumnfieldIDs = updatedColumns.toArray(
                new OELogViewItem[updatedColumns.size()]);
        // resync
        allColumnfieldIDs = PendingFields.allColumnfieldIDs;
        // rebinds the model to view
        setColumnNewOrder(cachedOrder);
        // restore column widths
        try {
            setColumnWidths(cachedWidths);
        } catch (NullPointerException npe) {
            StringOut.println("Warning: NullPointerException thrown from 'setColumnWidths' in 'OEPendingView.addAnalyticsFields'");
        }
    }

    private class CancelPendingOrderAction
            extends AbstractAction {
        /**
         * Bound to alt X. Cancels the selected row's order while holding the model lock, and
         * ignores a NullPointerException.
         */
        public void actionPerformed(ActionEvent event) {
            try {
                synchronized (tableModel.getLockObject()) {
                    int row = tableView.getSelectedRow();
                    OEMessage message = getSelectedRowMessage(row);
                    if (message != null) {
                        StringOut.println("Cancel Pressed - row< " + row + " > data< " + message.toString(1) + " >");
                        actionCancelOrder(message);
                    }
                }
            } catch (NullPointerException e) {
                // ignore
            }
        }
    }

    private class ChangePendingOrderAction
            extends AbstractAction {
        /**
         * Bound to alt C. Opens the change ticket for the selected row, focused on field 19.
         */
        public void actionPerformed(ActionEvent event) {
            try {
                synchronized (tableModel.getLockObject()) {
                    int row = tableView.getSelectedRow();
                    OEMessage message = getSelectedRowMessage(row);
                    if (message != null) {
                        StringOut.println("  - row< " + row +
                                " >, symbol< " + message.getSymbol() +
                                " >, price< " + message.findTradePrice() +
                                " >, leaves< " + message.getLong(37) +
                                " >, size< " + message.getLong(22) +
                                " >, orderid< " + message.getString(17) + " >");
                        StringOut.println("  - data< " + message.toString(1) + " >");
                        actionChangeOrder(message, 19);
                    }
                }
            } catch (NullPointerException e) {
                // ignore
            }
        }
    }

    /**
     * Perform select symbol field (control + T)
     */
    private class SelectSymbolFieldAction
            extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            if (parent instanceof OEAccountTabbedFrame) {
                ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_FIRST, OEAccountMenu.MENU_ITEM_FOCUS_SYMBOL_TEXT);
                ((OEAccountTabbedFrame) parent).actionPerformed(ae);
            }
        }
    }

    /**
     * Applies a pending data update to the table when an account is set.
     *
     * @param eventID the message id of the update
     * @param deepCopy a copy of the update message
     */
    private void processPendingData(final int eventID, OEMessage deepCopy) {
        // Ignored until the parent frame has an account. IDs 26918 and 26928 update or add a row,
        // 26920 clears the table and 26927 removes a row; each of these also requests a summary
        // pass. Other IDs do nothing.
        OEMessageAccount acct = parent == null ? null : parent.getAccount();
        if (acct == null) {
            return;
        }

        switch (eventID) {
            case 26918:
            case 26928:
                updatePendingDataMessage(deepCopy, true);
                postSummaryData();
                break;
            case 26920:
                tableModel.clearTable();
                postSummaryData();
                break;
            case 26927:
                removeMessage(deepCopy);
                postSummaryData();
                break;
            default:
                break;
        }
    }

    @Override
    public void queryUpdate(final PendingEvent pendingEvent) {
        if (pendingEvent == null) {
            return;
        }

        OEMessage message = pendingEvent.getOrderMessage();
        if (message == null) {
            StringOut.println("OEPendingView: message =  null");
            return;
        }

        // Only 26918, 26927 and 26928 are deep-copied, because only their branches in
        // processPendingData read the message; for 26920 the copy stays null and is not used. The
        // table work is deferred through InvokeLater, and the copy keeps it independent of later
        // changes to the event's message.
        OEMessage deepCopy = null;
        int eventID = message.getID();
        switch (eventID) {
            case 26918:
            case 26927:
            case 26928:
                deepCopy = message.deepCopy();
                break;
            default:
                break;
        }

        final OEMessage copy = deepCopy;
        new InvokeLater() {
            @Override
            public void run() {
                processPendingData(eventID, copy);
            }
        }.invoke();
    }

    @Override
    public int getQueryType() {
        return 1;
    }

    @Override
    public boolean validateMessage(OEMessage message) {
        // Accepts 26918, 26920, 26921, 26922, 26923, 26927 and 26928. processPendingData has no
        // branch for 26921, 26922 or 26923.
        boolean isValid = false;
        if (null != message) {
            switch (message.getID()) {
                case 26920:
                case 26918:
                case 26927:
                case 26928:
                case 26921:
                case 26922:
                case 26923:
                    isValid = true;
                    break;
                default:
                    break;
            }
        }
        return isValid;
    }

    @Override
    public void lostConnection() {
        // A lost connection runs handleRefresh, deferred through InvokeLater: spinner data is
        // saved, subscriptions are dropped and the table is cleared.
        new InvokeLater() {
            @Override
            public void run() {
                handleRefresh();
            }
        }.invoke();
    }

    @Override
    public void saveRowSelection() {
        // no-op - see doMouseReleased for row selection saving
    }

    private void saveSelectedRows() {
        if (tableModel != null) {
            // Exceptions are swallowed; if getSelectedRowList fails, selectedRows is left empty
            // after the clear.
            try {
                synchronized (tableModel.getLockObject()) {
                    selectedRows.clear();
                    selectedRows.addAll(getSelectedRowList());
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public void restoreRowSelection() {
        // With no saved rows and needsSelectedRows set, selects row 0 and saves it. On an empty
        // table, setRowSelectionInterval throws IllegalArgumentException before the flag is
        // cleared, so the next restore tries again. The saved rows are then selected again through
        // selectRows.
        if (tableModel == null || tableView == null) { return; }

        try {
            synchronized (tableModel.getLockObject()) {
                if (selectedRows == null || selectedRows.size() <= 0) {
                    if (needsSelectedRows) {
                        try {
                            this.tableView.setRowSelectionInterval(0, 0);
                            selectedRows.addAll(getSelectedRowList());
                            needsSelectedRows = false;
                        } catch (IllegalArgumentException iae) {
                            // will get thrown if tableView.getRowCount() is 0 - that's okay
                        } catch (NullPointerException npe) {
                            // will get thrown if table goes away - that's okay
                        }
                    }
                }
                selectRows(selectedRows);
            }
        } catch (NullPointerException e) {
            // ignored
        }
    }

    @Override
    public List<OrderMessage> getSelectedOEMessageList() {
        // Like getActiveSymbolList, returns null rather than an empty list when nothing is
        // selected.
        ArrayList<OrderMessage> retval = null;

        int[] selectedRows = tableView.getSelectedRows();
        if (selectedRows.length > 0) {
            retval = new ArrayList<OrderMessage>();
            for (int ii = 0; ii < selectedRows.length; ii++) {
                OrderMessage msg = tableModel.getRowMessage(selectedRows[ii]);
                if (msg != null) {
                    retval.add(msg);
                }
            }
        }
        return retval;
    }

    @Override
    public JComponent getOEMessageListParent() {
        return this;
    }

    /**
     * @return a msg's description
     */
    public static String getMessageInfo(OEMessage message) {
        // A missing leaves value (field 37) or query ID (field 26925) shows as the text null,
        // because string concatenation prints a null reference that way.
        return message.getInfo() +
                ", Leaves:" + getLeaves(message) +
                ", iPENDING_QUERY_ID:" + getQueryID(message);
    }

    public static String getQueryID(OEMessage message) {
        return getIntValueString(message, 26925);
    }

    public static String getLeaves(OEMessage message) {
        return getIntValueString(message, 37);
    }

    public static String getIntValueString(OEMessage message, int fieldID) {
        // Returns null for a null message or a missing field.
        String str = null;
        if (message != null) {
            Long value = message.getLongValue(fieldID);
            if (value != null) {
                str = value.toString();
            }
        }
        return str;
    }
}
