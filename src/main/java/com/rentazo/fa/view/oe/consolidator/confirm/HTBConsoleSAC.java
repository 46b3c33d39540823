/*
 * Builds a Swing panel that asks the user to choose short-locate brokers, approval codes and,
 * where supported, automatic stock-borrow locates for a list of order confirmation rows before
 * they go out. Each OrderConfirmRow is wrapped in an OrderDataVessel bean. The vessels sit in a
 * thread-safe GlazedLists EventList, which is wrapped in an ObservableElementList so that any
 * property change on a vessel refreshes the JTable and re-runs adjustContinueButton. The column
 * set depends on AutoBorrowUtil: with auto-borrow, extra request, status and message columns are
 * driven by the inner AutoBorrowHandler, which sends, amends and cancels locate requests and
 * writes each reply back into its vessel. Continue stops any open edit, then doApply copies each
 * vessel's choices into the OrderConfirmRow at the same index, so eventList and htbList must keep
 * the same order.
 */
package com.rentazo.fa.view.oe.consolidator.confirm;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.ObservableElementList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.swing.DefaultEventTableModel;

import com.google.common.collect.ImmutableList;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.BrokerQuantityPair;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEAutoBorrowCompanyList;
import com.rentazo.fa.data.oe.OEAutoBorrowProvider;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAutoBorrow;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.helpers.AGShortableQuantityHelper;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.MultiGradientPanel;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.TableExport;
import com.rentazo.fa.view.autoborrow.AutoBorrowButton;
import com.rentazo.fa.view.autoborrow.AutoBorrowData;
import com.rentazo.fa.view.autoborrow.AutoBorrowMessageHandler;
import com.rentazo.fa.view.autoborrow.AutoBorrowStateObserver;
import com.rentazo.fa.view.autoborrow.AutoBorrowStatus;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.common.ui.NTablePlus;
import com.rentazo.fa.view.oe.OEShortLocatePrefsPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.editors.TMStockLoanAcceptCell;
import com.rentazo.fa.view.oe.consolidator.confirm.editors.TMStockLoanLocateCell;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * The console that the user is shown when the Order Ticket encounters a situation where it needs to ask for short locate information.
 */
public class HTBConsoleSAC extends ErrorConsole implements CellEditorListener
{
    /**
     * Resource bundles are loaded once per class; every label and message text below is looked up
     * from them when the class is initialised.
     */
    static final ResourceHandler stringBundle = Resource.getResource(IdeaLinkBundle.class);
    static final ResourceHandler viewBundle = Resource.getResource(TradeManagerLangBundle.class);
    static final ResourceHandler defaultActionsBundle = Resource.getResource(DefaultActionsLangBundle.class);

    /**
     * Used to blank labels that do not apply in a given mode, and to reset vessel fields when a
     * locate is cleared.
     */
    private static final String EMPTY = "";

    /**
     * Texts for the banner labels. Which ones are shown, or replaced, is decided at the end of the
     * main constructor from the mode flags.
     */
    private static final String MESSAGE1 = viewBundle.getString("tm.console.htb.message1");
    private static final String MESSAGE2 = viewBundle.getString("tm.console.htb.message2");
    private static final String MESSAGE2_BY_ROW = viewBundle.getString("tm.console.htb.message2byrow");
    private static final String MESSAGE3 = viewBundle.getString("tm.console.htb.message3");
    private static final String QTY_EXCEEDS_LOCATE = stringBundle.getString("AB_SizeGTLocate2");
    private static final String VERIFY_MESSAGE1_STRING = stringBundle.getString("HTBCD_ETBPrompt");
    private static final String VERIFY_MESSAGE2_STRING = stringBundle.getString("HTBCD_ContinuePrompt");
    private static final String SHORT_LOCATION_PROMPT = defaultActionsBundle.getString("BAP_ShortLocation");
    private static final String CREATE_SHORT_LOCATIONS = defaultActionsBundle.getString("BAP_CreateShortLocation");
    /**
     * CONTINUE and CLOSE are also the button labels, and actionPerformed compares against them
     * because a JButton's action command defaults to its text.
     */
    private static final String CONTINUE = viewBundle.getString("tm.console.continue");
    private static final String CLOSE = viewBundle.getResourceString("tm.console.close");

    /**
     * Label of the auto-locate-all button, and the notice shown when locateAll finds no row to
     * locate.
     */
    private static final String AUTO_LOCATE_DATA_ALL = stringBundle.getString("JPM_AutoLocateAll");
    private static final String AUTO_LOCATE_ALL_LOCATED = stringBundle.getString("JPM_AllLocated");

    /**
     * Column headers. Position i of a label array pairs with position i of the matching
     * property-name and editable arrays.
     */
    private static final String QUANTITY_COLUMN_NAME = stringBundle.getString("JPM_Qty");
    private static final String SYMBOL_COLUMN_NAME = stringBundle.getString("BHTBTM_SymbolColumn");
    private static final String SHORT_LOCATE_COLUMN_NAME = stringBundle.getString("BHTBTM_ShortLocateColumn");
    private static final String APPROVAL_COLUMN_NAME = stringBundle.getString("BHTBTM_ApprovalColumn");
    private static final String CLEARING_BROKER_COLUMN_NAME = ("ClrBkr");
    private static final String AUTO_LOCATE_DATA_COLUMN_NAME = stringBundle.getString("JPM_AutoLocate");
    private static final String AUTO_LOCATE_MESSAGE_COLUMN_NAME = stringBundle.getString("JPM_LocateMessage");
    private static final String AUTO_LOCATE_STATUS_COLUMN_NAME = stringBundle.getString("JPM_Status");
    private static final String START_SHORT_QTY_COLUMN_NAME = stringBundle.getString("HTBC_StartShrtQty");
    private static final String TRD_SHORT_QTY_COLUMN_NAME = stringBundle.getString("HTBC_TrdShrtQty");
    private static final String PEND_SHORT_QTY_COLUMN_NAME = stringBundle.getString("HTBC_PendShrtQty");
    private static final String REM_SHORT_QTY_COLUMN_NAME = stringBundle.getString("HTBC_RemShrtQty");
    private static final String THRESHOLD_QTY_COLUMN_NAME = "Locate Broker's Threshold Qty";
    /**
     * Bean property names that GlazedLists.tableFormat resolves by reflection to OrderDataVessel
     * getters and setters, for example "shortLocate" to getShortLocate and setShortLocate.
     * Renaming a vessel accessor without updating these breaks the column binding.
     */
    private static final String PROPERTY_QUANTITY = "origQuantity";
    private static final String PROPERTY_SYMBOL = "symbol";
    private static final String PROPERTY_SHORTLOCATE = "shortLocate";
    private static final String PROPERTY_APPROVAL = "approvalCode";
    private static final String PROPERTY_CLEARINGBROKER = "clearingBroker";
    private static final String PROPERTY_AUTO_LOCATE_DATA = "autoLocateData";
    private static final String PROPERTY_AUTO_LOCATE_MESSAGE = "autoLocateMessage";
    private static final String PROPERTY_AUTO_LOCATE_STATUS = "autoLocateStatus";
    private static final String PROPERTY_THRESHOLD_QTY = "thresholdQty";
    private static final String PROPERTY_START_SHORT_QUANITY = "startShrtQty";
    private static final String PROPERTY_TRADE_SHORT_QUANITY = "trdShrtQty";
    private static final String PROPERTY_PEND_SHORT_QUANITY = "pendShrtQty";
    private static final String PROPERTY_REM_SHORT_QUANITY = "remShrtQty";

    /**
     * Like CONTINUE and CLOSE, these labels double as action commands that actionPerformed
     * dispatches on.
     */
    static final String SHORT_LOCATE_EXCLUDE = defaultActionsBundle.getString("BAP_ShortLocateExclude");
    static final String EXPORT_LIST = defaultActionsBundle.getString("BAP_ExportList");
    /**
     * Built at the end of the constructor and handed out through getButtonPanel, so the hosting
     * dialog can place the Continue and Close buttons.
     */
    private final JPanel buttonPanel;
    /**
     * Starts disabled. adjustContinueButton enables it only once every row satisfies the locate,
     * approval and acceptance rules.
     */
    private final JButton updateContinue;
    /**
     * Console-wide locate chooser. Selecting an entry pushes it into every eligible row, see the
     * JComboBox branch of actionPerformed.
     */
    private final JComboBox shortLocateCombo;
    private final JTable table;
    private final JButton shortLocateExclude;
    private final JButton exportFromConfirmDlg;
    /**
     * Table model over observedList. Its setValueAt override normalises short-locate values and
     * repaints the whole row after an auto-locate edit.
     */
    private DefaultEventTableModel<OrderDataVessel> eventTableModel;
    /**
     * Only created when auto-borrow is supported. It is set back to null when the orders share no
     * borrow provider, so every use of it checks for null.
     */
    private AutoBorrowButton autoLocateAllButton;
    /**
     * Null unless auto-borrow is supported, which is why the Close branch and dispose check it
     * before use.
     */
    private AutoBorrowHandler autoBorrowHandler;
    /**
     * Thread-safe list of one vessel per htbList entry, in htbList order. Its read-write lock
     * guards iteration and index access in this class.
     */
    private final EventList<OrderDataVessel> eventList;
    /**
     * Turns vessel property-change events into list update events, which repaint the table and
     * trigger AllowContinueListener.
     */
    private final ObservableElementList<OrderDataVessel> observedList;

    /**
     * Model column positions. Short locate is column 2 in both layouts. Approval is column 3 with
     * auto-borrow and column 4 without, where column 3 holds the broker threshold quantity and
     * column 5 the clearing broker.
     */
    private static final int SHORT_LOCATE_COLUMN_INDEX = 2;
    private static final int APPROVAL_COLUMN_INDEX = 3;
    private static final int THRESHOLD_QTY_INDEX_NO_AB = 3;
    private static final int APPROVAL_COLUMN_INDEX_NO_AB = 4;
    private static final int CLEARING_BROKER_INDEX_NO_AB = 5;

    /**
     * Auto-borrow layout only: column 4 holds the locate request cell and column 5 the
     * accept/status cell.
     */
    private static final int AUTO_LOCATE_COLUMN_INDEX = 4;
    private static final int AUTO_LOCATE_STATUS_COLUMN_INDEX = 5;

    /**
     * Non-auto-borrow layout: quantity, symbol, short locate, threshold quantity, approval and
     * clearing broker. Only the locate, threshold and approval cells are editable.
     */
    private final String[] propertyNames = {PROPERTY_QUANTITY,
            PROPERTY_SYMBOL,
            PROPERTY_SHORTLOCATE,
            PROPERTY_THRESHOLD_QTY,
            PROPERTY_APPROVAL,
            PROPERTY_CLEARINGBROKER};

    private final String[] columnLabels = {QUANTITY_COLUMN_NAME,
            SYMBOL_COLUMN_NAME,
            SHORT_LOCATE_COLUMN_NAME,
            "Broker Qty",
            APPROVAL_COLUMN_NAME,
            CLEARING_BROKER_COLUMN_NAME};

    private final boolean[] editable = {false, false, true, true, true, false};

    /**
     * Four-column layout without clearing broker or threshold. Only short locate and approval are
     * editable.
     */
    private final String[] propertyNamesNonSAC = {PROPERTY_QUANTITY,
            PROPERTY_SYMBOL,
            PROPERTY_SHORTLOCATE,
            PROPERTY_APPROVAL};

    private final String[] columnLabelsNonSAC = {QUANTITY_COLUMN_NAME,
            SYMBOL_COLUMN_NAME,
            SHORT_LOCATE_COLUMN_NAME,
            APPROVAL_COLUMN_NAME};

    private final boolean[] editableNonSAC = {false, false, true, true};

    /**
     * The four basic columns plus start, traded, pending and remaining short quantities, all of
     * which are read-only.
     */
    private final String[] propertyNamesNonSAC_AGSQ = {PROPERTY_QUANTITY,
            PROPERTY_SYMBOL,
            PROPERTY_SHORTLOCATE,
            PROPERTY_APPROVAL,
            PROPERTY_START_SHORT_QUANITY,
            PROPERTY_TRADE_SHORT_QUANITY,
            PROPERTY_PEND_SHORT_QUANITY,
            PROPERTY_REM_SHORT_QUANITY};

    private final String[] columnLabelsNonSAC_AGSQ = {QUANTITY_COLUMN_NAME,
            SYMBOL_COLUMN_NAME,
            SHORT_LOCATE_COLUMN_NAME,
            APPROVAL_COLUMN_NAME,
            START_SHORT_QTY_COLUMN_NAME,
            TRD_SHORT_QTY_COLUMN_NAME,
            PEND_SHORT_QTY_COLUMN_NAME,
            REM_SHORT_QTY_COLUMN_NAME};

    private final boolean[] editableNonSAC_AGSQ = {false, false, true, true, false, false, false, false};

    /**
     * Auto-borrow layout. The auto-locate data and status columns are editable so their custom
     * editors can act on the row; the message column is display-only.
     */
    private final String[] propertyNamesAB = {PROPERTY_QUANTITY,
            PROPERTY_SYMBOL,
            PROPERTY_SHORTLOCATE,
            PROPERTY_APPROVAL,
            PROPERTY_AUTO_LOCATE_DATA,
            PROPERTY_AUTO_LOCATE_STATUS,
            PROPERTY_AUTO_LOCATE_MESSAGE};

    private final String[] columnLabelsAB = {QUANTITY_COLUMN_NAME,
            SYMBOL_COLUMN_NAME,
            SHORT_LOCATE_COLUMN_NAME,
            APPROVAL_COLUMN_NAME,
            AUTO_LOCATE_DATA_COLUMN_NAME,
            AUTO_LOCATE_STATUS_COLUMN_NAME,
            AUTO_LOCATE_MESSAGE_COLUMN_NAME};

    private final boolean[] editableAB = {false, false, true, true, true, true, false};
    /**
     * Preferred widths by view column. setInitialColumnWidths applies them only up to the smaller
     * of this length and the table's column count, so the six-column layout uses the first six
     * values.
     */
    private final int[] initColumnWidths = {50, 60, 100, 80, 120, 120, 400};
    private final int[] initColumnWidths_AG = {50, 60, 100, 120, 80, 80, 80, 80};

    /**
     * Marker that getShortLocate cuts at to recover the broker name from a stored display text
     * that carries a quantity suffix.
     */
    private static final String QTY_STR = " (Qty";

    /**
     * Orders to confirm. doApply writes back by index, so this list must line up one-to-one with
     * eventList.
     */
    private final List<OrderConfirmRow> htbList;

    // boolean values that modify the screen view slightly
    private boolean allShorts = false;
    /**
     * When set, locate amends a request that falls short instead of sending a new one, the banner
     * shows the quantity-exceeds-locate text, and doApply never reduces the order quantity.
     */
    private boolean validateApprovedQtyMode = false;
    /**
     * For change orders, partial locates are not requested and doApply leaves the order quantity
     * untouched.
     */
    private boolean isChangeOrder = false;
    /**
     * When set, the banner asks the user to reconfirm locates, and doApply marks each order's
     * aggregate quantity as confirmed.
     */
    private boolean verifyAggregateQuantityLocate = false;

    /**
     * Boolean.getBoolean reads the system property forceShortID, so starting the JVM with
     * -DforceShortID=true makes approval codes required even when the AG shortable-quantity
     * feature is off.
     */
    private static boolean forceShortID = Boolean.getBoolean("forceShortID");

    /**
     * Convenience form with validate-approved-quantity, change-order and aggregate-verify modes
     * all off.
     */
    public HTBConsoleSAC(List<OrderConfirmRow> htbList, boolean allShorts)
    {
        this(htbList, allShorts, false, false, false);
    }

    /**
     * Builds the whole console in one pass: the locate choices, the vessel list and its bindings,
     * the table with its per-row editors, the auto-borrow controls when supported, the layout, and
     * finally the banner text for the active mode.
     */
    public HTBConsoleSAC(List<OrderConfirmRow> htbList, boolean allShorts, boolean validateApprovedQtyMode, boolean isChangeOrder, boolean verifyAggregateQuantityLocate)
    {
        this.htbList = htbList;
        this.allShorts = allShorts;
        this.validateApprovedQtyMode = validateApprovedQtyMode;
        this.isChangeOrder = isChangeOrder;
        this.verifyAggregateQuantityLocate = verifyAggregateQuantityLocate;
        shortLocateExclude = new JButton(SHORT_LOCATE_EXCLUDE);
        shortLocateExclude.setName(SHORT_LOCATE_EXCLUDE);
        shortLocateExclude.addActionListener(this);
        exportFromConfirmDlg = new JButton(EXPORT_LIST);
        exportFromConfirmDlg.setName(EXPORT_LIST);
        exportFromConfirmDlg.addActionListener(this);
        setLayout(new BorderLayout());

        // Union of the locate locations of every order's account, each kept once and in first-seen
        // order, which feeds the console-wide combo.
        Vector<String> locations = new Vector<String>();

        boolean remainingShortsExceeded = false;
        for (OrderConfirmRow orderData : htbList)
        {
            OrderConfirmMessage fm = orderData.getForwardingMessage();

            // The account comes from the target calculator provider when there is one, otherwise
            // from the server's account collection by number. It stays null when the row has no
            // forwarding message.
            OEMessageAccount account = null;
            if (fm != null)
            {
                if (fm.getTargetCalculatorProvider() != null)
                {
                    account = fm.getTargetCalculatorProvider().getAccount();
                }
                else
                {
                    final int accountID = fm.getAccountNumber();
                    final OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
                    account = accountCollection.findAccount(accountID);
                }
            }

            // The "with blank" list is assumed to include an empty entry, so the combo can also
            // hold no choice.
            final String[] shortLocations = OEShortLocationsData.getLocationsWithBlank(account, null, null);
            for (String shortLocation : shortLocations)
            {
                if (!locations.contains(shortLocation))
                {
                    locations.add(shortLocation);
                }
            }
        }

        shortLocateCombo = new JComboBox<String>(locations);
        // The prototype text fixes the combo's width, so long location names do not widen the
        // panel; preferred size is then pinned to that minimum.
        shortLocateCombo.setPrototypeDisplayValue("MMMMMMMMMMMM");
        shortLocateCombo.setName("htb.combo.short.locate");
        shortLocateCombo.addActionListener(this);
        shortLocateCombo.setPreferredSize(shortLocateCombo.getMinimumSize());
        // The combo is editable and decorated with SwingX autocomplete, so typed text completes
        // against the listed locations; each selection fires actionPerformed.
        shortLocateCombo.setEditable(true);
        AutoCompleteDecorator.decorate(shortLocateCombo);

        final JButton shortLocateEdit = new JButton(CREATE_SHORT_LOCATIONS);
        shortLocateEdit.setName("htb.button.short.locate");
        shortLocateEdit.setFocusable(false);
        shortLocateEdit.addActionListener(this);

        // some event bindings

        eventList = GlazedLists.threadSafeList(new BasicEventList<OrderDataVessel>());
        // One vessel per order in the same order as htbList, which doApply relies on. The console
        // listens to each row's locate editor so that editingStopped can refresh the threshold
        // quantity.
        for (OrderConfirmRow order : htbList)
        {
            final OrderDataVessel vessel = new OrderDataVessel(order);
            eventList.add(vessel);
            vessel.getLocateBrokerCellEditor().addCellEditorListener(this);
            // Once any vessel reports exceeded remaining shorts, the flag stays true; it selects
            // the red banner at the end of the constructor.
            remainingShortsExceeded = remainingShortsExceeded || vessel.remainingShortsExceeded();
        }

        // The bean connector attaches to each vessel through its add/removePropertyChangeListener
        // methods, so any setter that fires a change updates the table row.
        final ObservableElementList.Connector<OrderDataVessel> connector = GlazedLists.beanConnector(OrderDataVessel.class);
        observedList = new ObservableElementList<OrderDataVessel>(eventList, connector);

        // Every list change, including a property change on a single vessel, re-evaluates whether
        // Continue may be pressed.
        observedList.addListEventListener(new AllowContinueListener());

        final TableFormat<OrderDataVessel> tableFormat;
        // Chooses the seven-column auto-borrow layout or the six-column one; the column index
        // constants above assume exactly these two layouts.
        if (isAutoBorrowSupported())
        {
            tableFormat = GlazedLists.tableFormat(OrderDataVessel.class, propertyNamesAB, columnLabelsAB, editableAB);
        }
        else
        {
            tableFormat = GlazedLists.tableFormat(OrderDataVessel.class, propertyNames, columnLabels, editable);
        }

        eventTableModel = new DefaultEventTableModel<OrderDataVessel>(observedList, tableFormat)
        {
            public void setValueAt(Object value, int row, int column)
            {
                // A locate editor combo yields a BrokerQuantityPair, which is stored as its
                // display text. getShortLocate later strips any " (Qty" suffix, so the vessel
                // still reports just the broker.
                if (column == SHORT_LOCATE_COLUMN_INDEX)
                {
                    if (value instanceof BrokerQuantityPair)
                    {
                        super.setValueAt(((BrokerQuantityPair) value).toString(), row, column);
                    }
                    else
                    {
                        super.setValueAt(value, row, column);
                    }
                }
                else
                {
                    super.setValueAt(value, row, column);
                }

                // After an auto-locate edit, the whole row is repainted, because setAutoLocateData
                // can also change the status, short locate and quantity cells.
                switch (column)
                {
                    case AUTO_LOCATE_COLUMN_INDEX:
                    {
                        fireTableRowsUpdated(row, row);
                    }
                    break;
                }
            }
        };

        // The table swaps in per-row editors, because each order has its own locate broker list
        // and clearing broker list.
        NTablePlus ntable = new NTablePlus(eventTableModel)
        {
            public TableCellEditor getCellEditor(int row, int column)
            {
                final int modelColumn = convertColumnIndexToModel(column);
                // The clearing broker column exists only in the non-auto-borrow layout, so this
                // override applies only there.
                if (!isAutoBorrowSupported() && (modelColumn == CLEARING_BROKER_INDEX_NO_AB))
                {
                    // The row is read under the EventList lock so that it cannot change
                    // mid-lookup; the vessel's own editor is returned instead of the column
                    // default.
                    eventList.getReadWriteLock().writeLock().lock();

                    try
                    {
                        final OrderDataVessel vessel = eventList.get(row);
                        return vessel.getClearingBrokerCellEditor();
                    }
                    finally
                    {
                        eventList.getReadWriteLock().writeLock().unlock();
                    }
                }
                else if (modelColumn == SHORT_LOCATE_COLUMN_INDEX)
                {
                    eventList.getReadWriteLock().writeLock().lock();

                    try
                    {
                        final OrderDataVessel vessel = eventList.get(row);
                        return vessel.getLocateBrokerCellEditor();
                    }
                    finally
                    {
                        eventList.getReadWriteLock().writeLock().unlock();
                    }
                }

                return super.getCellEditor(row, column);
            }
        };

        table = ntable;
        // Keyboard traversal visits only editable cells and leaves the table after the last one,
        // and editors are not started automatically on focus.
        ntable.setCellTraversalMode(NTablePlus.CellTraversal.EDITABLE_ONLY);
        ntable.setTransferFocusOutOnLastCell(true);
        ntable.setAutoInvokeEditor(false);

        table.setName("htb.table");
        table.setColumnSelectionAllowed(false);

        // Borderless text field, so the approval editor sits flush inside its cell; its typed text
        // is mirrored into editingApprovalCode on every keystroke.
        final JTextField approvalTxtField = new JTextField();
        approvalTxtField.setBorder(new EmptyBorder(0, 0, 0, 0));
        final ApprovalCellEditor approvalEditor = new ApprovalCellEditor(approvalTxtField)
        {
            public boolean isCellEditable(EventObject anEvent)
            {
                // When no edit is in progress, a mouse event supplies the row instead. A non-mouse
                // event with no editing row leaves row at -1 and falls back to the default rule.
                int row = table.getEditingRow();
                if (row < 0)
                {
                    if (anEvent instanceof MouseEvent)
                    {
                        final Point point = ((MouseEvent) anEvent).getPoint();
                        row = table.rowAtPoint(point);
                    }
                }

                if (row >= 0)
                {
                    row = table.convertRowIndexToModel(row);
                    final OrderDataVessel vessel = eventTableModel.getElementAt(row);

                    // The approval code can be edited only when the row does not report exceeded
                    // remaining shorts.
                    return (!vessel.remainingShortsExceeded());
                }
                else
                {
                    return super.isCellEditable(anEvent);
                }
            }
        };

        // A single click starts editing the approval code, instead of DefaultCellEditor's usual
        // two clicks for a text field.
        approvalEditor.setClickCountToStart(1);

        // Auto-borrow wiring: the per-row locate and accept editors, the locate-all button, a row
        // height that fits the button, and the approval editor at column 3.
        if (isAutoBorrowSupported())
        {
            autoBorrowHandler = new AutoBorrowHandler();

            // The locate cell reports two kinds of action: "ProviderChanged" cancels any pending
            // request and clears the row, and anything else sends a locate for the row being
            // edited.
            final TMStockLoanLocateCell locateEditor = new TMStockLoanLocateCell();
            locateEditor.setActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    int row = table.getEditingRow();
                    // A negative editing row means no cell is being edited, so the action is
                    // ignored; otherwise the view row is mapped to the model row first.
                    if ("ProviderChanged".equals(e.getActionCommand()))
                    {
                        if (row >= 0)
                        {
                            row = table.convertRowIndexToModel(row);
                            final OrderDataVessel vessel = eventTableModel.getElementAt(row);

                            autoBorrowHandler.cancelAndClear(vessel, true);
                        }
                    }
                    else
                    {
                        if (row >= 0)
                        {
                            row = table.convertRowIndexToModel(row);
                            final OrderDataVessel vessel = eventTableModel.getElementAt(row);

                            autoBorrowHandler.locate(vessel);
                        }
                    }
                }
            });
            table.getColumnModel().getColumn(AUTO_LOCATE_COLUMN_INDEX).setCellEditor(locateEditor);
            table.getColumnModel().getColumn(AUTO_LOCATE_COLUMN_INDEX).setCellRenderer(new TMStockLoanLocateCell());

            // The No and Cancel buttons of the accept cell both withdraw the row's locate,
            // cancelling it with observation so that onCancelSend updates the row.
            final TMStockLoanAcceptCell.Editor editor = new TMStockLoanAcceptCell.Editor();
            editor.setNoListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Here the editing view row is used directly as the model index, with no
                    // convertRowIndexToModel call.
                    final int row = table.getEditingRow();
                    if (row >= 0)
                    {
                        final OrderDataVessel orderData = eventTableModel.getElementAt(row);
                        autoBorrowHandler.cancelAndClear(orderData, true);
                    }
                }
            });

            editor.setCancelListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    final int row = table.getEditingRow();
                    if (row >= 0)
                    {
                        final OrderDataVessel orderData = eventTableModel.getElementAt(row);
                        autoBorrowHandler.cancelAndClear(orderData, true);
                    }
                }
            });

            table.getColumnModel().getColumn(AUTO_LOCATE_STATUS_COLUMN_INDEX).setCellEditor(editor);
            table.getColumnModel().getColumn(AUTO_LOCATE_STATUS_COLUMN_INDEX).setCellRenderer(new TMStockLoanAcceptCell.Renderer());

            // A provider change only resets the button's action timestamp; any other action runs
            // locateAll over every row.
            autoLocateAllButton = new AutoBorrowButton(AUTO_LOCATE_DATA_ALL);
            autoLocateAllButton.setName("htb.button.auto.locate.all");
            autoLocateAllButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if ("ProviderChanged".equalsIgnoreCase(e.getActionCommand()))
                    {
                        autoLocateAllButton.clearActionPerformedTime();
                    }
                    else
                    {
                        autoBorrowHandler.locateAll();
                    }
                }
            });

            // Rows are made tall enough to hold the embedded buttons. For example, a button
            // preferred height of 25 raises any row height below 22 to 22.
            final Dimension dim = autoLocateAllButton.getPreferredSize();
            if (table.getRowHeight() < (dim.height - 3))
            {
                table.setRowHeight(dim.height - 3);
            }

            table.getColumnModel().getColumn(APPROVAL_COLUMN_INDEX).setCellEditor(approvalEditor);
        }
        else
        {
            // Non-auto-borrow layout: a borderless free-text editor for the threshold quantity at
            // column 3, and the approval editor at column 4.
            final DefaultCellEditor thresholdQtyEditor = new DefaultCellEditor(new JTextField());
            final Component comp = thresholdQtyEditor.getComponent();
            ((JTextField) comp).setBorder(new EmptyBorder(0, 0, 0, 0));

            table.getColumnModel().getColumn(THRESHOLD_QTY_INDEX_NO_AB).setCellEditor(thresholdQtyEditor);
            table.getColumnModel().getColumn(APPROVAL_COLUMN_INDEX_NO_AB).setCellEditor(approvalEditor);
        }

        // Auto-resize is off so the preferred widths hold, and the scroll pane shows a horizontal
        // bar when columns overflow.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        setInitialColumnWidths();

        // The initial viewport shows about three rows at a width of 500; for example, a row height
        // of 16 gives 48 pixels.
        final int h = table.getRowHeight();
        final int prefH = h * 3;
        table.setPreferredScrollableViewportSize(new Dimension(500, prefH));

        // main panel
        JScrollPane tableScrollPane = new JScrollPane(table);
        tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        updateContinue = new JButton(CONTINUE);
        updateContinue.setName("htb.button.update.continue");
        // Disabled until adjustContinueButton, called at the end of this constructor and on every
        // list change, finds all rows complete.
        updateContinue.setEnabled(false);
        updateContinue.addActionListener(this);

        JButton cancel = new JButton(CLOSE);
        cancel.setName("htb.button.cancel");
        cancel.addActionListener(this);

        final JPanel messagePanel = new JPanel(new FormLayout("5px, fill:default:grow, 5px",
                "5px, default, 1dlu, default, 3dlu"));

        // feature 80: locate by row
        final boolean locateByRow = UserData.getMasterUser().isFeatureEnabled(80);

        // Without locate-by-row, the locate-all button is offered only providers common to every
        // order's account. The set starts from the first order's list and is narrowed by each
        // later order; the loop stops at the first empty result.
        if ((!locateByRow) && isAutoBorrowSupported() && (htbList.size() > 0))
        {
            Vector<OEAutoBorrowProvider> unionBorrowProviders = null;
            for (OrderConfirmRow order : htbList)
            {
                Vector<OEAutoBorrowProvider> matchedBorrowProviders = new Vector<OEAutoBorrowProvider>();

                final OrderConfirmMessage fm = order.getForwardingMessage();

                OEMessageAccount account = null;
                if (fm != null)
                {
                    if (fm.getTargetCalculatorProvider() != null)
                    {
                        account = fm.getTargetCalculatorProvider().getAccount();
                    }
                    else
                    {
                        final int accountID = fm.getAccountNumber();
                        final OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
                        account = accountCollection.findAccount(accountID);
                    }
                }

                // A null provider list for the first order leaves the set empty, and for a later
                // order it empties the set, so the loop breaks either way.
                final Vector<OEAutoBorrowProvider> orderList = OEAutoBorrowCompanyList.getMasterList().getAutoBorrowListForCompany(account);
                if (unionBorrowProviders == null)
                {
                    matchedBorrowProviders = new Vector<OEAutoBorrowProvider>();

                    if (orderList != null)
                    {
                        matchedBorrowProviders.addAll(orderList);
                    }
                }
                else if (orderList != null)
                {
                    for (OEAutoBorrowProvider provider : orderList)
                    {
                        if (unionBorrowProviders.contains(provider))
                        {
                            matchedBorrowProviders.add(provider);
                        }
                    }
                }

                // If the set is empty after the loop, the locate-all button is dropped and never
                // added to the panel; otherwise it is limited to the common providers.
                unionBorrowProviders = matchedBorrowProviders;
                if (unionBorrowProviders.size() == 0)
                {
                    break;
                }

            }

            if (unionBorrowProviders.size() == 0)
            {
                autoLocateAllButton = null;
            }
            else
            {
                autoLocateAllButton.setAutoBorrowProviders(unionBorrowProviders);
            }
        }

        final JLabel label1 = new JLabel(MESSAGE1);
        // The second banner line has a by-row wording when locate-by-row is on. In that mode the
        // shared locate controls are not added at all.
        final JLabel label2 = new JLabel((locateByRow) ? MESSAGE2_BY_ROW : MESSAGE2);

        messagePanel.add(label1, "2,2");
        messagePanel.add(label2, "2,4");

        // Shared controls: the location prompt and combo, buttons to create locations, exclude
        // unlocated rows and export, plus the locate-all button when one survives.
        final JPanel shortLocatePanel = new JPanel(new MigLayout());
        shortLocatePanel.add(new JLabel(SHORT_LOCATION_PROMPT));
        shortLocatePanel.add(shortLocateCombo);
        shortLocatePanel.add(shortLocateEdit);
        shortLocatePanel.add(shortLocateExclude);
        shortLocatePanel.add(exportFromConfirmDlg);

        if (autoLocateAllButton != null)
        {
            shortLocatePanel.add(autoLocateAllButton);
        }

        final JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(messagePanel, BorderLayout.NORTH);
        if (!locateByRow)
        {
            topPanel.add(shortLocatePanel, BorderLayout.SOUTH);
        }

        // Replaces the BorderLayout set earlier: the top message area takes its natural height,
        // and the table takes the remaining space.
        setLayout(new FormLayout("5px, fill:default:grow, 5px",
                "default, fill:default:grow, 5px"));
        add(topPanel, "2,1");
        add(tableScrollPane, "2,2");

        // The Continue/Close bar is not added here; it is exposed through getButtonPanel for the
        // hosting dialog to place.
        final JPanel updatePanel = NDialog.createButtonPanel(ImmutableList.of(updateContinue, cancel));

        buttonPanel = new MultiGradientPanel(new BorderLayout());
        final JLabel label3 = new JLabel("  " + MESSAGE3);
        buttonPanel.add(label3, BorderLayout.WEST);
        buttonPanel.add(updatePanel, BorderLayout.EAST);

        // Both banner lines start in label2's default colour; the branches below turn one red for
        // warnings. Only the first matching mode applies, in the order: all shorts, validate
        // approved quantity, exceeded remaining shorts, aggregate verify.
        label1.setForeground(label2.getForeground());
        if (allShorts)
        {
            // The two prompts are joined with a sentence break. For example "Is ETB" becomes "Is
            // ETB.  Continue?", while "Is ETB." only gains the two spaces.
            if (!VERIFY_MESSAGE1_STRING.endsWith("."))
            {
                label1.setText(VERIFY_MESSAGE1_STRING + ".  " +
                        VERIFY_MESSAGE2_STRING);
            }
            else
            {
                label1.setText(VERIFY_MESSAGE1_STRING + "  " +
                        VERIFY_MESSAGE2_STRING);
            }
            label2.setText(EMPTY);
            label3.setText(EMPTY);
        }
        else if (validateApprovedQtyMode)
        {
            // Validate mode replaces the banner with the quantity-exceeds-locate warning in red
            // and blanks the other two lines.
            label1.setForeground(new Color(200, 0, 0));
            label1.setText(QTY_EXCEEDS_LOCATE);
            label2.setText(EMPTY);
            label3.setText(EMPTY);
        }
        else if (remainingShortsExceeded)
        {
            label1.setForeground(new Color(200, 0, 0));
            label1.setText("Sell Short order(s) exceeds number of shares available. Please update order size and submit again.");
            label2.setText(EMPTY);
            label3.setText(EMPTY);
        }
        else if (verifyAggregateQuantityLocate)
        {
            // Aggregate-verify keeps the first line and turns the second into a red reconfirm
            // request.
            label2.setForeground(new Color(200, 0, 0));
            label2.setText("Sell Short orders exceed locate thresholds." +
                    " Please confirm locates once again and submit.");
        }
        // Sets the initial Continue state from the rows as built; for example, a row with no short
        // locate keeps it disabled.
        adjustContinueButton();
    }

    /**
     * The loop bound is the smaller of the two counts, so a table with more columns than widths
     * keeps default widths for the extra columns.
     */
    private void setInitialColumnWidths()
    {
        final TableColumnModel cmodel = table.getColumnModel();
        final int count = table.getColumnCount();

        for (int c = 0; (c < count) && (c < initColumnWidths.length); c++)
        {
            final TableColumn tcol = cmodel.getColumn(c);
            tcol.setPreferredWidth(initColumnWidths[c]);
        }
    }

    private boolean isAutoBorrowSupported()
    {
        return AutoBorrowUtil.isAutoBorrowFeatureSupported();
    }

    public JPanel getButtonPanel()
    {
        return buttonPanel;
    }

    /**
     * Stopping any open edit first makes typed text, such as a half-entered approval code, reach
     * the vessel before doApply copies the values out; the panel is then hidden.
     */
    private void doContinue()
    {
        final TableCellEditor cellEditor = table.getCellEditor();
        if (cellEditor != null)
        {
            cellEditor.stopCellEditing();
        }

        doApply();
        setVisible(false);
    }

    /**
     * Buttons are told apart by their label text, which is their default action command. Combo
     * actions fall through to the last branch because their command matches none of the labels.
     */
    public void actionPerformed(ActionEvent e)
    {
        final String command = e.getActionCommand();

        if (command.equals(CONTINUE))
        {
            doContinue();
        }
        else if (command.equals(CLOSE))
        {
            // Close withdraws every outstanding auto-borrow request without observation and clears
            // each row, then hides the panel without applying anything.
            if (autoBorrowHandler != null)
            {
                autoBorrowHandler.notifyCanceled();
            }
            setVisible(false);
        }
        else if (command.equals(CREATE_SHORT_LOCATIONS))
        {
            // The selected view row is used directly as an htbList index. If no row is selected,
            // or the row is out of range, locations are created without an account.
            final int selectedRow = table.getSelectedRow();
            if ((selectedRow > -1) && (selectedRow < htbList.size()))
            {
                final OrderConfirmRow order = htbList.get(selectedRow);
                if (order != null)
                {
                    final OrderConfirmMessage fm = order.getForwardingMessage();
                    OEMessageAccount account = null;
                    if (fm != null)
                    {
                        if (fm.getTargetCalculatorProvider() != null)
                        {
                            account = fm.getTargetCalculatorProvider().getAccount();
                        }
                        else
                        {
                            final int accountID = fm.getAccountNumber();
                            final OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
                            account = accountCollection.findAccount(accountID);
                        }
                    }

                    doCreateLocations(account);
                }
                else
                {
                    doCreateLocations(null);
                }
            }
            else
            {
                doCreateLocations(null);
            }
        }
        else if (command.equals(EXPORT_LIST))
        {
            final List<OrderDataVessel> copy;
            // The vessels are snapshotted under the lock, so the export dialog works on a stable
            // copy while the live list may change.
            eventList.getReadWriteLock().writeLock().lock();
            try
            {
                copy = ImmutableList.copyOf(eventList);
            }
            finally
            {
                eventList.getReadWriteLock().writeLock().unlock();
            }

            doExport(copy);
        }
        else if (command.equals(SHORT_LOCATE_EXCLUDE))
        {
            // Rows with a non-blank locate are unchecked and rows without one are checked on their
            // order; the console then continues as if Continue had been pressed.
            eventList.getReadWriteLock().writeLock().lock();
            try
            {
                for (OrderDataVessel vessel : eventList)
                {
                    final String shortLocate = vessel.getShortLocate();
                    if ((shortLocate != null) && !shortLocate.trim().isEmpty())
                    {
                        vessel.getDelegate().setChecked(false, false);
                    }
                    else
                    {
                        vessel.getDelegate().setChecked(true, false);
                    }
                }
            }
            finally
            {
                eventList.getReadWriteLock().writeLock().unlock();
            }
            doContinue();
        }
        else if (e.getSource() instanceof JComboBox)
        {
            // A selection in the shared combo is copied into every row whose remaining shorts are
            // not exceeded, and each such row's threshold quantity is recomputed for the new
            // broker.
            final JComboBox cBox = (JComboBox) e.getSource();
            final Object item = cBox.getSelectedItem();

            if (item != null)
            {
                eventList.getReadWriteLock().writeLock().lock();
                try
                {
                    for (OrderDataVessel vessel : eventList)
                    {
                        if (!vessel.remainingShortsExceeded())
                        {
                            final String rowShortLocate = vessel.getShortLocate();
                            final AutoBorrowData abData = vessel.getAutoLocateData();
                            // An approved auto-borrow locate is protected only while the
                            // locate-all button exists and confirms that the row's locate belongs
                            // to one of its providers.
                            final boolean isApprovedLocate = ((abData != null) && abData.isApproved() && (autoLocateAllButton != null) && abData.isShortLocateAutoBorrow(autoLocateAllButton.getOEAutoBorrowProviders(), rowShortLocate));
                            // An empty locate is always overwritten; a non-empty one is
                            // overwritten unless it is a protected approved auto-borrow locate.
                            if (Util.isEmpty(rowShortLocate) || (!isApprovedLocate))
                            {
                                vessel.setShortLocate(item.toString());
                                // The threshold is looked up with the broker part returned by
                                // getShortLocate, not the raw combo text, so a " (Qty" suffix does
                                // not prevent a match.
                                vessel.setThresholdQty(vessel.determineThresholdQty(vessel.getShortLocate()));
                            }
                        }
                    }
                }
                finally
                {
                    eventList.getReadWriteLock().writeLock().unlock();
                }
            }
        }
    }

    /**
     * Teardown: shut down the auto-borrow message handler, empty the list under its lock, detach
     * the observable list from the vessels, then let the table release its own resources.
     */
    public void dispose()
    {
        if (autoBorrowHandler != null)
        {
            autoBorrowHandler.cleanup();
        }

        eventList.getReadWriteLock().writeLock().lock();
        try
        {
            eventList.clear();
        }
        finally
        {
            eventList.getReadWriteLock().writeLock().unlock();
        }
        observedList.dispose();

        if (table instanceof NTablePlus)
        {
            ((NTablePlus) table).cleanup();
        }
    }

    /**
     * Clicking continue is a definitive way to say the user has gotten short information for this order.
     */
    private void doApply()
    {
        eventList.getReadWriteLock().writeLock().lock();
        try
        {
            // Index i in eventList and in htbList refer to the same order, because the constructor
            // built the vessels in htbList order.
            for (int index = 0; index < eventList.size(); index++)
            {
                final OrderDataVessel vessel = eventList.get(index);

                final OrderConfirmRow order = htbList.get(index);

                // The broker part of the locate and the approval code are written back, and the
                // locate is marked confirmed even when the locate is blank.
                order.setShortLocate(vessel.getShortLocate());
                order.setShortLocateConfirmed(true);
                order.setApproval(vessel.getApprovalCode());

                // In auto-borrow mode, only an approved locate is saved onto the order.
                if (isAutoBorrowSupported())
                {
                    final AutoBorrowData autoLocate = vessel.getAutoLocateData();
                    if (autoLocate.isApproved())
                    {
                        autoLocate.saveTo(order);

                        final long approvedQuantity = autoLocate.getApprovedQuantity();
                        final long orderQuantity = order.getQuantity();
                        final long origQuantity = vessel.getOrigQuantity();

                        // The order is cut to the approved size only outside validate and change
                        // modes, and only if its quantity still equals what the row captured. For
                        // example, an order of 1000 with 600 approved becomes 600, while an order
                        // already changed to 800 is left alone.
                        if (!validateApprovedQtyMode && !isChangeOrder)
                        {
                            if ((approvedQuantity < orderQuantity) && (orderQuantity == origQuantity))
                            {
                                order.setQuantity(approvedQuantity);
                            }
                        }

                    }
                }

                // The clearing broker is written only when one is set, so an empty cell keeps the
                // order's existing value.
                final String clearingBroker = vessel.getClearingBroker();
                if ((clearingBroker != null) && (clearingBroker.length() > 0))
                {
                    // field 826: clearing broker
                    order.setUiValue(826, new OEFieldString(826, clearingBroker));
                }

                // With allShorts the order is also marked short-verified, and in aggregate-verify
                // mode its aggregate quantity is marked confirmed.
                if (allShorts)
                {
                    order.setShortVerified(true);
                }

                order.setShortLocateConfirmed(true);

                if (verifyAggregateQuantityLocate)
                {
                    order.setAggregateQtyConfirmed(true);
                }
            }
        }
        finally
        {
            eventList.getReadWriteLock().writeLock().unlock();
        }
    }

    /**
     * If Short ID feature is enabled, checks that an approval code is added for the short order.
     * <p/>
     * In no need to check approval code, sets it to true (valid).
     *
     * @return {@code true}  if approval code has is present, or it's not needed;
     * {@code false} otherwise
     */
    protected boolean isApprovalCode(OrderDataVessel vessel)
    {
        // Approval codes are required only when the AG shortable-quantity feature or the
        // forceShortID property is on; otherwise every row passes.
        boolean isValid = true;
        if (AGShortableQuantityHelper.isFeatureEnabled() || forceShortID)
        {
            // During editing have to get approval code from the field tha is being edit at the moment.
            isValid = !Util.isEmpty(vessel.getApprovalCode());
            // A stored code is not set yet, but text still being typed counts. It is accepted only
            // for the row whose cell is being edited and only when that text is non-empty.
            if (!isValid)
            {
                // The text being typed counts only for the row whose approval cell is being
                // edited.
                final int editingRow = table.getEditingRow();
                isValid = (editingRow >= 0)
                        && (eventList.get(table.convertRowIndexToModel(editingRow)) == vessel)
                        && !Util.isEmpty(editingApprovalCode);
            }
        }
        return (isValid);
    }

    /**
     * Enables/disables 'Continue' button depending on values in Locate Broker and Approval Code
     * cells.
     */
    protected void adjustContinueButton()
    {
        // The read lock lets this run from list-change events and editor keystrokes without
        // blocking other readers.
        boolean allowContinue = true;

        eventList.getReadWriteLock().readLock().lock();
        try
        {

            // In allShorts mode no row is checked and Continue stays enabled. Otherwise the first
            // failing row disables it.
            if (!allShorts)
            {
                for (OrderDataVessel vessel : eventList)
                {
                    // A row fails when it has no short locate, or when it lacks a required
                    // approval code.
                    if ((Util.isEmpty(vessel.getShortLocate())) ||
                            (!isApprovalCode(vessel)))
                    {
                        allowContinue = false;
                        break;
                    }

                    final AutoBorrowStatus status = vessel.getAutoLocateStatus();
                    final AutoBorrowData abData = vessel.getAutoLocateData();

                    // A row also fails while its approved auto-borrow locate still waits for the
                    // user to accept a full or partial approval.
                    if (abData.isApproved() && (
                            AutoBorrowStatus.FULL_APPROVE_NEEDS_ACCEPT.equals(status)
                                    ||
                                    AutoBorrowStatus.PARTIAL_APPROVE_NEEDS_ACCEPT.equals(status)))
                    {
                        allowContinue = false;
                        break;
                    }
                }
            }
            updateContinue.setEnabled(allowContinue);
        }
        finally
        {
            eventList.getReadWriteLock().readLock().unlock();
        }
    }

    /**
     * After the create-locations dialog closes, the account's location list is read again and the
     * short locate column gets a fresh combo editor built from it.
     */
    private void doCreateLocations(OEMessageAccount account)
    {
        OEShortLocatePrefsPanel.showCreateShortLocationsDialog(shortLocateCombo);
        final String[] locations =
                OEShortLocationsData.getLocationsWithBlank(account, null, null);
        table.getColumnModel().getColumn(SHORT_LOCATE_COLUMN_INDEX).setCellEditor(
                new DefaultCellEditor(new JComboBox(locations)));
    }

    /**
     * Observer for auto-borrow requests. Each request carries its OrderDataVessel as custom data,
     * and each callback casts that back to update the row's status, message and locate data.
     */
    private class AutoBorrowHandler implements AutoBorrowStateObserver
    {
        /**
         * One message handler per console; cleanup shuts it down when the console is disposed.
         */
        private AutoBorrowMessageHandler messageHandler = new AutoBorrowMessageHandler();

        public AutoBorrowHandler()
        {
        }

        public void cleanup()
        {
            if (messageHandler != null)
            {
                messageHandler.shutdown();
            }
        }

        /**
         * Withdraws every row without registering an observer, so no callbacks update rows after
         * Close; each row is still cleared.
         */
        public void notifyCanceled()
        {
            for (OrderDataVessel orderData : eventList)
            {
                cancelAndClear(orderData, false);
            }
        }

        /**
         * Sends a locate for every row that still needs one, using the shared combo's current
         * entry as the default locate. When no row qualifies, it shows a notice instead.
         */
        public void locateAll()
        {
            boolean foundOne = false;
            final Object defaultLocateItem = shortLocateCombo.getSelectedItem();
            String defaultLocate = null;
            if (defaultLocateItem != null)
            {
                defaultLocate = defaultLocateItem.toString();
            }

            for (OrderDataVessel orderData : eventList)
            {
                final String shortLocate = orderData.getShortLocate();

                // A row needs locating when its locate is empty, equals the shared default, or is
                // "AUTO".
                boolean doLocate = Util.isEmpty(shortLocate) || Util.equals(shortLocate, defaultLocate) || Util.equals(shortLocate, "AUTO");

                final AutoBorrowData abData = orderData.getAutoLocateData();
                // A row with a different locate is still located again if its approved quantity is
                // short; for example, 600 approved on an order of 1000.
                if (!doLocate)
                {
                    if (abData.isApproved())
                    {
                        if (abData.getApprovedQuantity() < orderData.getOrigQuantity())
                        {
                            doLocate = true;
                        }
                    }
                }

                // The provider chosen on the locate-all button is set on each row's locate data
                // before the row is judged, so rows that are skipped also get it.
                final OEAutoBorrowProvider provider = (autoLocateAllButton != null) ? autoLocateAllButton.getSelectedAutoBorrowProvider() : null;
                if (provider != null)
                {
                    abData.setAutoBorrowProvider(provider);
                }

                // Rows whose approval still waits to be accepted are skipped, so a pending full or
                // partial approval is not replaced.
                if (doLocate)
                {
                    final AutoBorrowStatus status = orderData.getAutoLocateStatus();
                    if (abData.isApproved())
                    {
                        if ((AutoBorrowStatus.FULL_APPROVE_NEEDS_ACCEPT == status) || (AutoBorrowStatus.PARTIAL_APPROVE_NEEDS_ACCEPT == status))
                        {
                            doLocate = false;
                        }
                    }
                }

                if (doLocate)
                {
                    foundOne = true;
                    locate(orderData);
                }
            }

            if (!foundOne)
            {
                JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(autoLocateAllButton), AUTO_LOCATE_ALL_LOCATED);
            }
        }

        /**
         * Requests a locate for one row. In validate mode a short approval is amended to the full
         * order quantity; otherwise any earlier request is cancelled and a new one is sent.
         */
        public void locate(OrderDataVessel orderData)
        {
            if (orderData != null)
            {
                final AutoBorrowData abData = orderData.getAutoLocateData();

                final int orderQty = orderData.getOrigQuantity();
                final int approvedQty = abData.getApprovedQuantity();

                // For example, with an order of 1000 and 600 approved, the amend asks for 1000 and
                // reuses the last and original request ids. Partial fills are not allowed.
                if (validateApprovedQtyMode && ((orderQty > approvedQty)))
                {
                    boolean allowPartial = false;
                    messageHandler.amendLocate(abData,
                            orderQty,
                            AutoBorrowUtil.getUniqueLocateId(),
                            abData.getLastRequestId(),
                            abData.getOrigRequestId(),
                            allowPartial,
                            AutoBorrowUtil.isLocateModeBoth(),
                            this, orderData);

                }
                else
                {
                    // The row is cleared before the new request, which resets its locate,
                    // approval, message and status, and any cancellable request is cancelled
                    // without observation.
                    cancelAndClear(orderData, false);

                    // Partial locates follow the button's setting, and a missing button means no
                    // partial locates. Change orders never allow them.
                    boolean allowPartial = (autoLocateAllButton != null) && autoLocateAllButton.isAcceptPartialLocate();
                    if (isChangeOrder)
                    {
                        allowPartial = false;
                    }

                    // The locate mode comes from the button when it exists, otherwise from the
                    // global auto-borrow setting.
                    messageHandler.newLocate(abData,
                            AutoBorrowUtil.getUniqueLocateId(),
                            allowPartial,
                            (autoLocateAllButton != null) ? autoLocateAllButton.isLocateModeBoth() : AutoBorrowUtil.isLocateModeBoth(),
                            this,
                            orderData);
                }
            }
        }

        /**
         * Cancels a row's outstanding request when possible, then always clears the row. The
         * observe flag decides whether the cancel's callbacks come back to this handler for that
         * row.
         */
        public void cancelAndClear(OrderDataVessel orderData, boolean observe)
        {
            if (orderData == null)
            {
                return;
            }

            // A cancel is sent only when the row has locate data, a last request id and a status
            // whose canCancel is true; failing any of these skips straight to clearing.
            String locateId = null;
            boolean doCancel = true;

            final AutoBorrowData abData = orderData.getAutoLocateData();
            if (abData == null)
            {
                doCancel = false;
            }

            if (doCancel)
            {
                locateId = abData.getLastRequestId();
                if (Util.isEmpty(locateId))
                {
                    doCancel = false;
                }
            }

            if (doCancel)
            {
                final AutoBorrowStatus status = orderData.getAutoLocateStatus();
                if ((status == null) || (!status.canCancel()))
                {
                    doCancel = false;
                }
            }

            if (doCancel)
            {
                messageHandler.cancelRequest(locateId,
                        abData.getOrigRequestId(),
                        abData.getApprovedProviderId(),
                        observe ? this : null, observe ? orderData : null,
                        abData.getCompanyId());
            }

            // The row is cleared whether or not a cancel was sent.
            orderData.clearLocate();
        }

        /**
         * Shows a handler message in the row's message column.
         */
        public void logMessage(String message, Object customData)
        {
            final OrderDataVessel data = (OrderDataVessel) customData;
            data.setAutoLocateMessage(message);
        }

        /**
         * Records the new request id so a later cancel or amend can find it, and marks the row in
         * progress.
         */
        public void onNewLocateSend(OEMessageAutoBorrow request, Object customData)
        {
            final String message = AutoBorrowUtil.BasicMessageFactory.onSend(request);
            final OrderDataVessel data = (OrderDataVessel) customData;
            data.getAutoLocateData().setLastRequestId(request.getLocateId());
            data.setAutoLocateMessage(message);
            data.setAutoLocateStatus(AutoBorrowStatus.IN_PROGRESS);
        }

        public void onFullApproveTest(OEMessageAutoBorrow requestMessage, OEMessageAutoBorrow responseMessage, Object customData)
        {
        }

        /**
         * The rate arrives as text; when it cannot be parsed, the exception is swallowed and the
         * previous rate stays.
         */
        private void setRate(AutoBorrowData abData, OEMessageAutoBorrow response)
        {
            try
            {
                final double rate = Double.parseDouble(response.getRate());
                abData.setRate(rate);
            }
            catch (Exception e)
            {
            }
        }

        /**
         * Stores the approved quantity, ids and rate, then sets the needs-accept status. That
         * status also copies the locate and approved quantity into the row, and it keeps Continue
         * disabled until the approval is accepted.
         */
        public void onFullApprove(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData)
        {
            final String message = AutoBorrowUtil.BasicMessageFactory.onFullApprove(request, response);
            final OrderDataVessel data = (OrderDataVessel) customData;
            final AutoBorrowData abData = data.getAutoLocateData();

            abData.setApprovedQuantity(response.getAvailableQuantity());
            abData.setLastRequestId(request.getLocateId());
            abData.setLoanReferenceId(response.getStockLoanReferenceId());
            abData.setApprovedProviderId(request.getProviderID());
            setRate(abData, response);

            data.setAutoLocateMessage(message);
            data.setAutoLocateStatus(AutoBorrowStatus.FULL_APPROVE_NEEDS_ACCEPT);
        }

        /**
         * Same as a full approval, but with the partial needs-accept status, so the row shows the
         * smaller approved quantity.
         */
        public void onPartialApprove(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData)
        {
            final String message = AutoBorrowUtil.BasicMessageFactory.onPartialApprove(request,
                    response);
            final OrderDataVessel data = (OrderDataVessel) customData;
            final AutoBorrowData abData = data.getAutoLocateData();

            abData.setApprovedQuantity(response.getAvailableQuantity());
            abData.setLastRequestId(request.getLocateId());
            abData.setLoanReferenceId(response.getStockLoanReferenceId());
            abData.setApprovedProviderId(request.getProviderID());
            setRate(abData, response);

            data.setAutoLocateMessage(message);
            data.setAutoLocateStatus(AutoBorrowStatus.PARTIAL_APPROVE_NEEDS_ACCEPT);
        }

        /**
         * handleError first sets the message and ERROR status, and the status is then replaced by
         * REJECTED; this order leaves REJECTED showing.
         */
        public void onRejected(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData)
        {
            handleError(AutoBorrowUtil.BasicMessageFactory.onRejected(request, response), customData);

            final OrderDataVessel data = (OrderDataVessel) customData;
            if (data != null)
            {
                data.setAutoLocateStatus(AutoBorrowStatus.REJECTED);
            }
        }

        /**
         * Clears the row, then sets CANCEL, which also blanks the message through
         * setAutoLocateStatus.
         */
        public void onCancelSend(OEMessageAutoBorrow request, Object customData)
        {
            final OrderDataVessel data = (OrderDataVessel) customData;
            if (data != null)
            {
                data.clearLocate();
                data.setAutoLocateStatus(AutoBorrowStatus.CANCEL);
            }
        }

        public void onError(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData)
        {
            handleError(AutoBorrowUtil.BasicMessageFactory.onError(request, response), customData);
        }

        public void onMissingFieldError(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData)
        {
            handleError(AutoBorrowUtil.BasicMessageFactory.onMissingFieldError(request, response), customData);
        }

        public void onRouterError(OEMessageAutoBorrow request, OEMessage message, Object customData)
        {
            handleError(AutoBorrowUtil.BasicMessageFactory.onRouterError(message), customData);
        }

        public void onServiceError(OEMessageAutoBorrow request, OEMessage message, Object customData)
        {
            handleError(AutoBorrowUtil.BasicMessageFactory.onServiceError(message), customData);
        }

        public void onUndeliverableError(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData)
        {
            handleError(AutoBorrowUtil.BasicMessageFactory.onUndeliverableError(request, response), customData);
        }

        public void onShutdown(OEMessageAutoBorrow request, Object customData)
        {

        }

        public void onValidateError(String message, Object customData)
        {
            handleError(message, customData);
        }

        /**
         * Shared by every error callback: the formatted text goes into the message column and the
         * status becomes ERROR. A null row is ignored.
         */
        public void handleError(String message, Object customData)
        {
            final OrderDataVessel data = (OrderDataVessel) customData;
            if (data != null)
            {
                data.setAutoLocateMessage(message);
                data.setAutoLocateStatus(AutoBorrowStatus.ERROR);
            }
        }


    }

    /**
     * Re-checks the Continue button on every change to the observed list, including property
     * changes on single vessels.
     */
    private class AllowContinueListener implements ListEventListener<OrderDataVessel>
    {
        public void listChanged(ListEvent<OrderDataVessel> listChanges)
        {
            adjustContinueButton();
        }
    }


    /**
     * This is the class which we bind to on the JTable.   It fires property changes so that the JTable can listen to these attribute changes.
     */
    public static class OrderDataVessel
    {
        /**
         * Table row bean for one order. Each setter fires a property change, which the bean
         * connector turns into a table update.
         */
        private SymbolData symbolData;
        private String symbol;
        /**
         * The order quantity captured at construction. It stays fixed while quantity follows
         * approvals and clears.
         */
        private int origQuantity;

        private int quantity;

        private String shortLocate;
        private String approvalCode;
        /**
         * Starts empty and takes the order's stored clearing broker value when one is present.
         */
        private String clearingBroker = EMPTY;

        /**
         * Per-row cell editors, built in the constructor from this order's broker lists and served
         * by the table's getCellEditor override.
         */
        private TableCellEditor clearingBrokerEditor;
        private DefaultCellEditor locateBrokerEditor;

        /**
         * Auto-borrow state for this row, loaded from the order at construction; its status starts
         * at NONE.
         */
        private AutoBorrowData autoLocateData = new AutoBorrowData();
        private String autoLocateMessage = null;
        private AutoBorrowStatus autoLocateStatus = AutoBorrowStatus.NONE;

        private int startShrtQty;
        private int trdShrtQty;
        private int pendShrtQty;
        private int remShrtQty;

        /**
         * Display value of the locate broker's threshold; it is empty when the broker is not
         * listed or reports no threshold.
         */
        private String thresholdQty = EMPTY;

        private OrderConfirmRow orderData;
        /**
         * Broker/quantity pairs for this order. They feed both the locate combo and
         * determineThresholdQty.
         */
        BrokerQuantityPair[] locatePairs;
        /**
         * Lets the observable list follow this bean through the add/removePropertyChangeListener
         * methods below.
         */
        private final PropertyChangeSupport support = new PropertyChangeSupport(this);

        /**
         * Will set symbol, etc. from order data and construct the list of available locate brokers.
         */
        public OrderDataVessel(OrderConfirmRow orderData)
        {
            this.orderData = orderData;
            // The order's long quantity is cast to int; quantity starts equal to it.
            origQuantity = (int) orderData.getQuantity();
            quantity = origQuantity;
            symbolData = orderData.getSymbolData();
            symbol = orderData.getSymbol();
            approvalCode = orderData.getApproval();
            startShrtQty = orderData.getStartShrtQty();
            trdShrtQty = orderData.getTrdShrtQty();
            pendShrtQty = orderData.getPendShrtQty();
            remShrtQty = orderData.getRemShrtQty();

            final String locate = orderData.getShortLocate();
            // Requires a non-null forwarding message. The pairs fetched here are used for both the
            // combo items and the threshold lookup.
            locatePairs = OEShortLocationsData.getLocationsWithBlankSortedForSAC(orderData.getForwardingMessage().getOrderMessage(), symbolData);
            // The stored locate is shown as the display text of the matching pair. It stays null
            // when no pair matches, and the last match wins if several do.
            for (BrokerQuantityPair locatePair : locatePairs)
            {
                if (locatePair.getBroker().equals(locate))
                {
                    shortLocate = locatePair.toString();
                }
            }
            // field 826: clearing broker
            final Object clearingBrokerEntry = orderData.getUiValue(Integer.valueOf(826));
            // The clearing broker value is present only when the order already carries one.
            if (clearingBrokerEntry != null)
            {
                clearingBroker = clearingBrokerEntry.toString();
            }
            // The clearing broker combo depends on symbolData, which is set above. The locate
            // editor starts on a single click.
            clearingBrokerEditor = new DefaultCellEditor(initComboBox(new JComboBox(), orderData));
            locateBrokerEditor = new DefaultCellEditor(initLocateComboBox(new JComboBox(), orderData));
            locateBrokerEditor.setClickCountToStart(1);

            // Seeds the locate data with the order, the requested quantity, the displayed locate
            // and the symbol before loading any saved locate from the order.
            autoLocateData.setCustomData(orderData);
            autoLocateData.setRequestedQuantity(origQuantity);
            autoLocateData.setShortLocate(shortLocate);
            autoLocateData.setSymbolData(symbolData);
            autoLocateData.loadFrom(orderData);

            final String lastRequestId = autoLocateData.getLastRequestId();
            final String origRequestId = autoLocateData.getOrigRequestId();
            final String loanReferenceId = autoLocateData.getLoanReferenceId();
            final int approvedQty = autoLocateData.getApprovedQuantity();

            // A negative requested provider id means none is set yet, so the account's default
            // provider and the account itself are assigned.
            if (autoLocateData.getRequestedProviderId() < 0)
            {
                final OrderConfirmMessage fwdMsg = orderData.getForwardingMessage();
                OEMessageAccount account = null;
                if (fwdMsg.getTargetCalculatorProvider() != null)
                {
                    account = fwdMsg.getTargetCalculatorProvider().getAccount();
                }
                else
                {
                    final int accountID = fwdMsg.getAccountNumber();
                    final OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
                    account = accountCollection.findAccount(accountID);
                }
                if (account != null)
                {
                    final int providerId = OEAutoBorrowCompanyList.getMasterList().getDefaultProviderIDForCompany(account);
                    autoLocateData.setAutoBorrowProvider(providerId);
                    autoLocateData.setOEAccountMessage(account);
                }
            }

            // A saved locate with both request ids, a loan reference and a positive approved
            // quantity is restored as ACCEPTED. That status also copies its locate and approved
            // quantity into the row.
            if (!Util.isEmpty(lastRequestId)
                    && !Util.isEmpty(origRequestId)
                    && !Util.isEmpty(loanReferenceId)
                    && (approvedQty > 0))
            {
                setAutoLocateStatus(AutoBorrowStatus.ACCEPTED);
                setAutoLocateMessage(AutoBorrowUtil.BasicMessageFactory.formatLocate(approvedQty, lastRequestId, loanReferenceId, symbol));
            }
            // The threshold uses the order's stored broker name, not the display text set above.
            setThresholdQty(determineThresholdQty(locate));
        }

        /**
         * Returns the quantity of the last pair whose broker equals the given name. "-1" and a
         * missing broker both give an empty string; for example, a pair reporting "500" gives
         * "500".
         */
        public String determineThresholdQty(final String locate)
        {
            String retStr = EMPTY;
            for (BrokerQuantityPair locatePair : locatePairs)
            {
                if (locatePair.getBroker().equals(locate))
                {
                    final String qtyStr = locatePair.getQuantity();

                    if (qtyStr.equals("-1"))
                    {
                        retStr = EMPTY;
                    }
                    else
                    {
                        retStr = qtyStr;
                    }
                }
            }
            return retStr;
        }

        /**
         * Resets the row to no locate: blank locate, approval and message, status NONE, and
         * quantity restored to the requested quantity, which is the original order size.
         */
        public void clearLocate()
        {
            setShortLocate(EMPTY);
            setApprovalCode(EMPTY);
            setAutoLocateMessage(EMPTY);
            setAutoLocateStatus(AutoBorrowStatus.NONE);
            setQuantity(autoLocateData.getRequestedQuantity());
            autoLocateData.clearLocate();
        }

        /**
         * Both accessors return the wrapped order; doApply uses htbList instead, which holds the
         * same rows in the same order.
         */
        public OrderConfirmRow getDelegate()
        {
            return orderData;
        }

        public OrderConfirmRow getOrderData()
        {
            return orderData;
        }

        /**
         * The table asks for these per row through its getCellEditor override.
         */
        public TableCellEditor getClearingBrokerCellEditor()
        {
            return clearingBrokerEditor;
        }

        public TableCellEditor getLocateBrokerCellEditor()
        {
            return locateBrokerEditor;
        }

        /**
         * This is the quantity of the order we are attempting to lockate.  The label is confusing.
         */

        public int getOrigQuantity()
        {
            return origQuantity;
        }

        /**
         * Tracks the approved quantity after an approval and is restored on clear; doExport writes
         * this value.
         */
        public int getQuantity()
        {
            return quantity;
        }

        public int getStartShrtQty()
        {
            return startShrtQty;
        }

        public int getTrdShrtQty()
        {
            return trdShrtQty;
        }

        public int getPendShrtQty()
        {
            return pendShrtQty;
        }

        public int getRemShrtQty()
        {
            return remShrtQty;
        }

        /**
         * Consulted by the console for the red banner, the approval editor and the shared combo,
         * and returns false for this bean.
         */
        public boolean remainingShortsExceeded()
        {
            return false;
        }

        /**
         * The change event carries the name "origQuantity".
         */
        public void setQuantity(int quantity)
        {
            final int oldValue = this.quantity;
            this.quantity = quantity;
            support.firePropertyChange(PROPERTY_QUANTITY, oldValue, quantity);
        }

        public AutoBorrowStatus getAutoLocateStatus()
        {
            return autoLocateStatus;
        }

        /**
         * Fires the status change, then applies side effects: CANCEL blanks the message, while
         * ACCEPTED or either needs-accept status copies the locate data's locate and approved
         * quantity into the row.
         */
        public void setAutoLocateStatus(AutoBorrowStatus autoLocateStatus)
        {
            AutoBorrowStatus oldValue = this.autoLocateStatus;

            this.autoLocateStatus = autoLocateStatus;
            support.firePropertyChange(PROPERTY_AUTO_LOCATE_STATUS,
                    oldValue,
                    autoLocateStatus);

            if (AutoBorrowStatus.CANCEL.equals(autoLocateStatus))
            {
                setAutoLocateMessage(EMPTY);
            }
            else if (AutoBorrowStatus.ACCEPTED.equals(autoLocateStatus) || AutoBorrowStatus.FULL_APPROVE_NEEDS_ACCEPT.equals(autoLocateStatus) || AutoBorrowStatus.PARTIAL_APPROVE_NEEDS_ACCEPT.equals(autoLocateStatus))
            {
                // For example, a partial approval of 600 on a 1000 order sets the row's quantity
                // to 600.
                setShortLocate(autoLocateData.getShortLocate());
                setQuantity(autoLocateData.getApprovedQuantity());
            }
        }

        public String getSymbol()
        {
            return symbol;
        }

        public void setSymbol(String symbol)
        {
            this.symbol = symbol;
        }

        public SymbolData getSymbolData()
        {
            return symbolData;
        }

        /**
         * Returns the broker part of the stored text. For example, "XYZ (Qty 100)" gives "XYZ",
         * and text without the marker, empty text or null is returned as is.
         */
        public String getShortLocate()
        {
            String brokerOnly = shortLocate;
            if ((shortLocate != null) && (shortLocate.length() > 0))
            {
                if (shortLocate.indexOf(QTY_STR) != -1)
                {
                    brokerOnly = shortLocate.substring(0, shortLocate.indexOf(QTY_STR));
                }
            }
            return brokerOnly;
        }

        /**
         * Stores the full text, suffix included, so the table shows what was chosen;
         * getShortLocate strips it on read.
         */
        public void setShortLocate(String shortLocate)
        {
            String oldValue = this.shortLocate;
            this.shortLocate = shortLocate;
            support.firePropertyChange(PROPERTY_SHORTLOCATE, oldValue, shortLocate);
        }

        public AutoBorrowData getAutoLocateData()
        {
            return autoLocateData;
        }

        /**
         * Called by the table when the auto-locate column is edited. An approved locate also
         * switches the status to ACCEPTED before the data change is fired.
         */
        public void setAutoLocateData(AutoBorrowData autoLocate)
        {
            final AutoBorrowData oldValue = autoLocateData;
            autoLocateData = autoLocate;
            if (autoLocate != null)
            {
                if (autoLocate.isApproved())
                {
                    setAutoLocateStatus(AutoBorrowStatus.ACCEPTED);
                }
            }
            support.firePropertyChange(PROPERTY_AUTO_LOCATE_DATA, oldValue, autoLocate);
        }

        public String getAutoLocateMessage()
        {
            return autoLocateMessage;
        }

        /**
         * Each setter fires a change even when the value is the same object, and
         * PropertyChangeSupport drops events whose old and new values are equal.
         */
        public void setAutoLocateMessage(String autoLocateMessage)
        {
            String oldValue = this.autoLocateMessage;
            this.autoLocateMessage = autoLocateMessage;
            support.firePropertyChange(PROPERTY_AUTO_LOCATE_MESSAGE, oldValue, autoLocateMessage);
        }

        public String getApprovalCode()
        {
            return approvalCode;
        }

        public void setApprovalCode(String approvalCode)
        {
            String oldValue = this.approvalCode;
            this.approvalCode = approvalCode;
            support.firePropertyChange(PROPERTY_APPROVAL, oldValue, approvalCode);
        }

        public String getClearingBroker()
        {
            return clearingBroker;
        }

        public void setClearingBroker(String clearingBroker)
        {
            String oldValue = this.clearingBroker;
            this.clearingBroker = clearingBroker;
            support.firePropertyChange(PROPERTY_CLEARINGBROKER, oldValue, clearingBroker);
        }

        public String getThresholdQty()
        {
            return thresholdQty;
        }

        public void setThresholdQty(final String thresholdQty)
        {
            final String oldValue = this.thresholdQty;
            this.thresholdQty = thresholdQty;
            support.firePropertyChange(PROPERTY_THRESHOLD_QTY, oldValue, thresholdQty);
        }


        /**
         * These two methods are what GlazedLists' bean connector uses to observe this vessel.
         */
        public void addPropertyChangeListener(PropertyChangeListener listener)
        {
            support.addPropertyChangeListener(listener);
        }

        public void removePropertyChangeListener(PropertyChangeListener listener)
        {
            support.removePropertyChangeListener(listener);
        }

        /**
         * Fills the combo with this order's broker/quantity pairs and lets the user type a broker
         * not in the list.
         */
        private JComboBox initLocateComboBox(JComboBox comboBox, OrderConfirmRow data)
        {
            if (data != null)
            {
                data.getSymbolData();
                data.getForwardingMessage().getOrderMessage();

                comboBox.removeAllItems();

                for (BrokerQuantityPair pair : locatePairs)
                {
                    comboBox.addItem(pair);
                }
                // Editable combo with a 10-point font, so it fits the row height.
                comboBox.setEditable(true);
                comboBox.setEnabled(true);

                final Font font = comboBox.getFont();
                comboBox.setFont(new Font(font.getName(), font.getStyle(), 10));
            }

            return comboBox;
        }

        /**
         * Builds the clearing broker combo from the prime brokers of the order's account for the
         * symbol's exchange, and disables it when the destination requires the default broker.
         */
        private JComboBox initComboBox(JComboBox comboBox, OrderConfirmRow data)
        {
            if (data != null)
            {
                final OrderConfirmMessage target = data.getForwardingMessage();
                // field 60: account number
                final OEFieldLong accountField = target.getFieldLong(60);

                final OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
                // The account number is read from field 60 of the forwarding message and looked up
                // in the server's account collection.
                final OEMessageAccount account = accountCollection.getAccount(accountField.getInteger());

                if (account != null)
                {
                    // Exchange 0 is used when the row has no symbol data.
                    int exchangeCode = 0;
                    if (symbolData != null)
                    {
                        exchangeCode = symbolData.getExchangeInt();
                    }

                    final List<String> clearingBrokers = account.getPrimeBrokerList(exchangeCode);

                    // New items are appended after the existing ones, and the old items are then
                    // removed from the end backwards, so the indexes still to be removed never
                    // shift.
                    if (clearingBrokers.size() > 0)
                    {
                        Collections.sort(clearingBrokers);
                        final int itemCount = comboBox.getItemCount();
                        for (String item : clearingBrokers)
                        {
                            comboBox.addItem(item);
                        }
                        for (int i = itemCount - 1; i >= 0; i--)
                        {
                            comboBox.removeItemAt(i);
                        }
                    }
                }

                // field 42: destination
                final String destName = data.getUiValue(Integer.valueOf(42)).toString();
                // Reads field 42 and calls toString on it, so the order is expected to carry that
                // field.
                final boolean canEdit = !defaultBrokerRequiredByDestination(destName);

                // set editability based upon default broker is required flag.
                comboBox.setEditable(canEdit);
                // When the destination requires the default broker, the combo is neither editable
                // nor enabled, so the user cannot pick another broker.
                comboBox.setEnabled(canEdit);

                final Font font = comboBox.getFont();
                comboBox.setFont(new Font(font.getName(), font.getStyle(), 10));

            }

            return comboBox;
        }

        /**
         * Determines if for the destination specified the default Broker is required.
         *
         * @param destination the destination to check - destination is only verified.  No check for route validity is done here.
         * @return a <CODE>boolean</CODE> is returned.  Returns <b>true</b> if the default broker specified is required to be used.
         */
        private boolean defaultBrokerRequiredByDestination(String destination)
        {
            // Returns true on the first field-829 entry of the destinations whose text equals the
            // destination name, and false when the server has no destinations.
            boolean defaultBrokerRequired = false;
            final OEDestinations destinations = OEServerConnection.getDestinations();
            if (destinations != null)
            {
                final Iterator<OEField> iterator = destinations.findFieldsIterator(829);
                while (iterator.hasNext())
                {
                    final OEField restrictedDestField = iterator.next();
                    final String restrictedDest = restrictedDestField.getDataAsString();
                    if (destination.equals(restrictedDest))
                    {
                        defaultBrokerRequired = true;
                        break;
                    }
                }
            }
            return defaultBrokerRequired;
        }
    }

    /**
     * Text currently typed in the approval editor. isApprovalCode reads it so that Continue can
     * enable before the edit is committed; it resets to empty when editing stops or is cancelled.
     */
    String editingApprovalCode = EMPTY;

    /**
     * Text editor for approval codes that mirrors every document change into editingApprovalCode
     * and re-checks the Continue button.
     */
    class ApprovalCellEditor extends DefaultCellEditor
    {

        public ApprovalCellEditor(JTextField textField)
        {

            super(textField);
            // Each insert, remove or attribute change refreshes the typed code and re-runs
            // adjustContinueButton, so Continue follows keystrokes.
            textField.getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e)
                {
                    String value = textField.getText();
                    editingApprovalCode = value;
                    adjustContinueButton();
                }

                public void removeUpdate(DocumentEvent e)
                {
                    String value = textField.getText();
                    editingApprovalCode = value;
                    adjustContinueButton();
                }

                public void changedUpdate(DocumentEvent e)
                {
                    String value = textField.getText();
                    editingApprovalCode = value;
                    adjustContinueButton();
                }
            });
        }

        /**
         * The typed text is dropped after the cancel, so a blank stored code is judged on its own
         * again.
         */
        public void cancelCellEditing()
        {
            super.cancelCellEditing();

            editingApprovalCode = EMPTY;
        }

        public boolean stopCellEditing()
        {
            // Reset before committing, so that the Continue re-check triggered by the committed
            // value reads the vessel's stored code rather than the typed text.
            editingApprovalCode = EMPTY;
            return super.stopCellEditing();
        }
    }

    /**
     * Invoked when editing is canceled on the editor
     *
     * @param arg0 a <CODE>ChangeEvent</CODE> is passed and unused.
     */
    public void editingCanceled(ChangeEvent arg0)
    {
    }

    /**
     * Invoked when editing is finished; updates the threshold quantity for the selected row's
     * short locate.
     *
     * @param event A ChangeEvent that was fired by the cell editor.
     */
    public void editingStopped(ChangeEvent event)
    {
        // Fired by each row's locate broker editor. It maps the selected view row to the model and
        // recomputes that row's threshold for the chosen broker.
        eventList.getReadWriteLock().writeLock().lock();
        try
        {
            // The selected row is used, not the editing row, and nothing happens when no row is
            // selected.
            int row = table.getSelectedRow();
            if (row >= 0)
            {
                row = table.convertRowIndexToModel(row);
                final OrderDataVessel vessel = eventTableModel.getElementAt(row);

                vessel.setThresholdQty(vessel.determineThresholdQty(vessel.getShortLocate()));
            }
        }
        finally
        {
            eventList.getReadWriteLock().writeLock().unlock();
        }
    }

    /**
     * Header of the exported table: one symbol and one quantity column per row.
     */
    static final String[] EXPORT_COLUMNS =
            {
                    "Symbol",
                    "Quantity"
            };

    /**
     * Copies each vessel's symbol and current quantity as text into a new table model and opens
     * the export with this panel's parent.
     */
    private void doExport(List<OrderDataVessel> orderDataItems)
    {
        DefaultTableModel exportModel = new DefaultTableModel(EXPORT_COLUMNS, orderDataItems.size());

        for (int index = 0; index < orderDataItems.size(); index++)
        {
            OrderDataVessel orderDataVessel = orderDataItems.get(index);
            String symbol = orderDataVessel.getSymbol();
            // "0" is the quantity written if reading the quantity throws.
            String quantity = "0";
            try
            {
                quantity = String.valueOf(orderDataVessel.getQuantity());
            }
            catch (Exception e)
            {
            }

            exportModel.setValueAt(symbol, index, 0);
            exportModel.setValueAt(quantity, index, 1);
        }

        new TableExport(getParent(), exportModel);
    }
}
