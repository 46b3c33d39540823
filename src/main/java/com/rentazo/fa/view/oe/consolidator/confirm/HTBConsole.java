/*
 * Shows a table of short-sale order rows in which the user sets a short locate and an approval
 * code for each row, can request automatic locates from auto-borrow providers, and on Continue
 * writes the results back to the rows. Each OrderConfirmRow is wrapped in an OrderDataVessel bean
 * and kept in a thread-safe GlazedLists EventList. An ObservableElementList turns the beans'
 * property-change events into list events, and each such event re-runs adjustContinueButton to
 * enable or disable Continue. The column layout is chosen once in the constructor from the
 * auto-borrow, SAC brand and AG feature flags. Auto-borrow replies arrive in AutoBorrowHandler,
 * which updates the beans through their setters. doApply copies values back by index, so eventList
 * and htbList must stay in the same order.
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
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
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
import java.awt.Dimension;
import java.awt.FlowLayout;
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

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

public class HTBConsole extends ErrorConsole {
    static final ResourceHandler stringBundle = Resource.getResource(IdeaLinkBundle.class);
    static final ResourceHandler viewBundle = Resource.getResource(TradeManagerLangBundle.class);
    static final ResourceHandler defaultActionsBundle = Resource.getResource(DefaultActionsLangBundle.class);

    private static final String EMPTY = "";
    private final static String MESSAGE1 = viewBundle.getString("tm.console.htb.message1");
    private final static String MESSAGE2 = viewBundle.getString("tm.console.htb.message2");
    private final static String MESSAGE2_BY_ROW = viewBundle.getString("tm.console.htb.message2byrow");
    private final static String MESSAGE3 = viewBundle.getString("tm.console.htb.message3");
    private final static String QTY_EXCEEDS_LOCATE = stringBundle.getString("AB_SizeGTLocate2");

    private static final String VERIFY_MESSAGE1_STRING = stringBundle.getString("HTBCD_ETBPrompt");
    private static final String VERIFY_MESSAGE2_STRING = stringBundle.getString("HTBCD_ContinuePrompt");
    private static final String SHORT_LOCATION_PROMPT = defaultActionsBundle.getString("BAP_ShortLocation");
    private static final String CREATE_SHORT_LOCATIONS = defaultActionsBundle.getString("BAP_CreateShortLocation");
    private static final String CONTINUE = viewBundle.getString("tm.console.continue");
    private static final String CLOSE = viewBundle.getResourceString("tm.console.close");

    private final static String AUTO_LOCATE_DATA_ALL = stringBundle.getString("JPM_AutoLocateAll");
    private final static String AUTO_LOCATE_ALL_LOCATED = stringBundle.getString("JPM_AllLocated");

    private final static String QUANTITY_COLUMN_NAME = stringBundle.getString("JPM_Qty");
    private final static String SYMBOL_COLUMN_NAME = stringBundle.getString("BHTBTM_SymbolColumn");
    private final static String SHORT_LOCATE_COLUMN_NAME = stringBundle.getString("BHTBTM_ShortLocateColumn");
    private final static String APPROVAL_COLUMN_NAME = stringBundle.getString("BHTBTM_ApprovalColumn");
    private final static String CLEARING_BROKER_COLUMN_NAME = "ClrBkr";
    private final static String AUTO_LOCATE_DATA_COLUMN_NAME = stringBundle.getString("JPM_AutoLocate");
    private final static String AUTO_LOCATE_MESSAGE_COLUMN_NAME = stringBundle.getString("JPM_LocateMessage");
    private final static String AUTO_LOCATE_STATUS_COLUMN_NAME = stringBundle.getString("JPM_Status");

    private final static String START_SHORT_QTY_COLUMN_NAME = stringBundle.getString("HTBC_StartShrtQty");
    private final static String TRD_SHORT_QTY_COLUMN_NAME = stringBundle.getString("HTBC_TrdShrtQty");
    private final static String PEND_SHORT_QTY_COLUMN_NAME = stringBundle.getString("HTBC_PendShrtQty");
    private final static String REM_SHORT_QTY_COLUMN_NAME = stringBundle.getString("HTBC_RemShrtQty");

    /**
     * These names must match OrderDataVessel's getter and setter names, because
     * GlazedLists.tableFormat reads and writes each column through the bean property of that name,
     * and the setters fire their change events under the same strings.
     */
    private static final String PROPERTY_QUANTITY = "origQuantity";
    private static final String PROPERTY_SYMBOL = "symbol";
    private static final String PROPERTY_SHORTLOCATE = "shortLocate";
    private static final String PROPERTY_APPROVAL = "approvalCode";
    private static final String PROPERTY_CLEARINGBROKER = "clearingBroker";
    private static final String PROPERTY_AUTO_LOCATE_DATA = "autoLocateData";
    private static final String PROPERTY_AUTO_LOCATE_MESSAGE = "autoLocateMessage";
    private static final String PROPERTY_AUTO_LOCATE_STATUS = "autoLocateStatus";

    /**
     * These four are read-only columns of the AG layout; OrderDataVessel has only getters for
     * them, and their editable flags are false.
     */
    private static final String PROPERTY_START_SHORT_QUANITY = "startShrtQty";
    private static final String PROPERTY_TRADE_SHORT_QUANITY = "trdShrtQty";
    private static final String PROPERTY_PEND_SHORT_QUANITY = "pendShrtQty";
    private static final String PROPERTY_REM_SHORT_QUANITY = "remShrtQty";

    static final String SHORT_LOCATE_EXCLUDE =  defaultActionsBundle.getString("BAP_ShortLocateExclude");
    static final String EXPORT_LIST = defaultActionsBundle.getString("BAP_ExportList");

    private final JPanel buttonPanel;
    private final JButton updateContinue;
    private final JComboBox shortLocateCombo;
    private final JComboBox locateComboBox;
    private final JTable table;
    private final JButton shortLocateExclude;
    private final JButton exportFromConfirmDlg;
    private DefaultEventTableModel<OrderDataVessel> eventTableModel;
    private AutoBorrowButton autoLocateAllButton;
    private AutoBorrowHandler autoBorrowHandler;
    private final EventList<OrderDataVessel> eventList;
    private final ObservableElementList<OrderDataVessel> observedList;

    /**
     * These are model column positions, and they hold in every layout: quantity is 0, symbol 1,
     * short locate 2 and approval 3 in all four property arrays.
     */
    private static final int SHORT_LOCATE_COLUMN_INDEX = 2;
    private static final int APPROVAL_COLUMN_INDEX = 3;
    private static final int CLEARING_BROKER_INDEX = 4;

    /**
     * Index 4 has the same value as CLEARING_BROKER_INDEX. The column at 4 depends on the layout
     * picked in the constructor: auto-locate data in the auto-borrow layout, clearing broker in
     * the SAC layout, start short quantity in the AG layout.
     */
    private static final int AUTO_LOCATE_COLUMN_INDEX = 4;
    private static final int AUTO_LOCATE_STATUS_COLUMN_INDEX = 5;

    /**
     * Each layout is three parallel arrays of property name, header label and editable flag, and
     * the three must have the same length; for example the SAC layout has five entries in each,
     * and only columns 2 to 4 are editable.
     */
    private final String[] propertyNames = {PROPERTY_QUANTITY, PROPERTY_SYMBOL, PROPERTY_SHORTLOCATE, PROPERTY_APPROVAL, PROPERTY_CLEARINGBROKER};
    private final String[] columnLabels = {QUANTITY_COLUMN_NAME, SYMBOL_COLUMN_NAME, SHORT_LOCATE_COLUMN_NAME, APPROVAL_COLUMN_NAME, CLEARING_BROKER_COLUMN_NAME};
    private final boolean[] editable = new boolean[]{false, false, true, true, true};
    private final String[] propertyNamesNonSAC = {PROPERTY_QUANTITY, PROPERTY_SYMBOL, PROPERTY_SHORTLOCATE, PROPERTY_APPROVAL};
    private final String[] columnLabelsNonSAC = {QUANTITY_COLUMN_NAME, SYMBOL_COLUMN_NAME, SHORT_LOCATE_COLUMN_NAME, APPROVAL_COLUMN_NAME};
    private final boolean[] editableNonSAC = new boolean[]{false, false, true, true};
	private final String[] propertyNamesNonSAC_AGSQ = {PROPERTY_QUANTITY, PROPERTY_SYMBOL, PROPERTY_SHORTLOCATE, PROPERTY_APPROVAL, PROPERTY_START_SHORT_QUANITY, PROPERTY_TRADE_SHORT_QUANITY, PROPERTY_PEND_SHORT_QUANITY, PROPERTY_REM_SHORT_QUANITY};
	private final String[] columnLabelsNonSAC_AGSQ = {QUANTITY_COLUMN_NAME, SYMBOL_COLUMN_NAME, SHORT_LOCATE_COLUMN_NAME, APPROVAL_COLUMN_NAME, START_SHORT_QTY_COLUMN_NAME, TRD_SHORT_QTY_COLUMN_NAME, PEND_SHORT_QTY_COLUMN_NAME, REM_SHORT_QTY_COLUMN_NAME};
	private final boolean[] editableNonSAC_AGSQ = new boolean[]{false, false, true, true, false, false, false, false};
    private final String[] propertyNamesAB = {PROPERTY_QUANTITY, PROPERTY_SYMBOL, PROPERTY_SHORTLOCATE, PROPERTY_APPROVAL, PROPERTY_AUTO_LOCATE_DATA, PROPERTY_AUTO_LOCATE_STATUS, PROPERTY_AUTO_LOCATE_MESSAGE};
    private final String[] columnLabelsAB = {QUANTITY_COLUMN_NAME, SYMBOL_COLUMN_NAME, SHORT_LOCATE_COLUMN_NAME, APPROVAL_COLUMN_NAME, AUTO_LOCATE_DATA_COLUMN_NAME, AUTO_LOCATE_STATUS_COLUMN_NAME, AUTO_LOCATE_MESSAGE_COLUMN_NAME};
    private final boolean[] editableAB = new boolean[]{false, false, true, true, true, true, false};
    /**
     * These are preferred widths by column position. setInitialColumnWidths applies only as many
     * as the table has columns, so the seven-column auto-borrow layout uses all seven values and
     * the five-column SAC layout uses the first five.
     */
    private final int[] initColumnWidths = new int[]{50,60,100,120,120,120,400};
    private final int[] initColumnWidths_AG = new int[]{50,60,100,120,80,80,80,80};


    /**
     * These are the rows supplied by the caller. doApply writes results back to them by index,
     * matching the order in which the constructor added vessels to eventList.
     */
    private final List<OrderConfirmRow> htbList;
    /**
     * When true, Continue stays enabled whatever the rows hold, the header shows the verify
     * prompt, and doApply marks every order short-verified.
     */
    private boolean allShorts = false;
    /**
     * When true, the header shows the quantity-exceeds-locate text, locate amends the existing
     * request instead of sending a new one, and doApply never lowers the order quantity.
     */
    private boolean validateApprovedQtyMode = false;
    /**
     * When true, new locates are sent with partial acceptance off, and doApply never lowers the
     * order quantity to the approved amount.
     */
    private boolean isChangeOrder = false;

    /**
     * Delegates with both validateApprovedQtyMode and isChangeOrder off.
     */
    public HTBConsole(List<OrderConfirmRow> htbList, boolean allShorts) {
        this(htbList, allShorts, false, false);
    }

    /**
     * Builds the panel in a fixed order: location list, top combo, event list and observer, table
     * format, table and cell editors, auto-borrow editors, provider intersection, labels and
     * layout. adjustContinueButton runs last, once every component it reads exists.
     */
    public HTBConsole(List<OrderConfirmRow> htbList, boolean allShorts, boolean validateApprovedQtyMode, boolean isChangeOrder) {

        this.htbList = htbList;
        this.allShorts = allShorts;
        this.validateApprovedQtyMode = validateApprovedQtyMode;
        this.isChangeOrder = isChangeOrder;

        // No button sets an action command, so its text serves as the command that actionPerformed
        // compares against these same strings.
        shortLocateExclude = new JButton(SHORT_LOCATE_EXCLUDE);
        shortLocateExclude.setName(SHORT_LOCATE_EXCLUDE);
        shortLocateExclude.addActionListener(this);

        exportFromConfirmDlg = new JButton(EXPORT_LIST);
        exportFromConfirmDlg.setName(EXPORT_LIST);
        exportFromConfirmDlg.addActionListener(this);

        setLayout(new BorderLayout());

        // init short locates combo box
        final Vector<String> locations = new Vector<>();
        // This flag becomes true if any row's quantity exceeds its remaining shorts (see the loop
        // at 251). It then decides the red header message near the end of the constructor.
        boolean remainingShortsExceeded = false;
        // Each row's account comes from the forwarding message's target calculator provider when
        // one is set, and otherwise from the account collection by account number. With no
        // forwarding message the account stays null, and locations are still requested for it.
        // Locations are merged without duplicates in first-seen order; for example {A, B} then {B,
        // C} gives [A, B, C].
        for (OrderConfirmRow orderData : htbList) {
            final OrderConfirmMessage fm = orderData.getForwardingMessage();
            OEMessageAccount account = null;
            if (fm != null) {
                if (fm.getTargetCalculatorProvider() != null) {
                    account = fm.getTargetCalculatorProvider().getAccount();
                } else {
                    final int accountID = fm.getAccountNumber();

                    final OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
                    account = accountCollection.findAccount(accountID);
                }
            }
            // get the locations for the account
            final String[] shortLocations = OEShortLocationsData.getLocationsWithBlank(account, null, null);

            for (String shortLocation : shortLocations) {
                if (!locations.contains(shortLocation)) {
                    locations.add(shortLocation);
                }
            }
        }

        // The top combo sets a location for every row at once. It registers this panel as its
        // listener, so each selection reaches the JComboBox branch of actionPerformed.
        shortLocateCombo = new JComboBox(locations);
        // The prototype value fixes the width at twelve M characters, and the preferred size is
        // then pinned to the minimum so the layout doesn't stretch it. Being editable with
        // auto-complete, it also accepts typed locations that the list completes.
        shortLocateCombo.setPrototypeDisplayValue("MMMMMMMMMMMM");
        shortLocateCombo.setName("htb.combo.short.locate");
        shortLocateCombo.addActionListener(this);
        shortLocateCombo.setPreferredSize(shortLocateCombo.getMinimumSize());
        shortLocateCombo.setEditable(true);
        AutoCompleteDecorator.decorate(shortLocateCombo);

        // add the editor button and listener
        final JButton shortLocateEdit = new JButton(CREATE_SHORT_LOCATIONS);
        shortLocateEdit.setName("htb.button.short.locate");
        shortLocateEdit.setFocusable(false);
        shortLocateEdit.addActionListener(this);

        // The thread-safe list still needs its ReadWriteLock held explicitly while iterating,
        // which is why the loops below lock it. Vessels are added in htbList order, so
        // eventList.get(i) pairs with htbList.get(i) in doApply.
        eventList = GlazedLists.threadSafeList( new BasicEventList<OrderDataVessel>( ) );
        for (OrderConfirmRow order : htbList) {
            OrderDataVessel vessel = new OrderDataVessel(order);
            eventList.add(vessel);
            remainingShortsExceeded = remainingShortsExceeded || vessel.remainingShortsExceeded();
        }

        // The bean connector registers through OrderDataVessel's add and
        // removePropertyChangeListener, so every fired property change becomes an update event on
        // observedList, and AllowContinueListener then re-checks Continue.
        ObservableElementList.Connector<OrderDataVessel> connector = GlazedLists.beanConnector(OrderDataVessel.class);
        observedList = new ObservableElementList<OrderDataVessel>( eventList, connector  );
        observedList.addListEventListener( new AllowContinueListener() );

        // Layout precedence runs auto-borrow, then SAC, then AG, then plain. For example, an SAC
        // brand with auto-borrow supported gets the seven-column auto-borrow layout and no
        // clearing broker column.
        TableFormat<OrderDataVessel> tableFormat;
        if( isAutoBorrowSupported ()) {
            tableFormat = GlazedLists.tableFormat( OrderDataVessel.class, propertyNamesAB, columnLabelsAB, editableAB );
        } else if(CompanyBrand.isSAC()) {
            tableFormat = GlazedLists.tableFormat( OrderDataVessel.class, propertyNames, columnLabels, editable );
        } else if(AGShortableQuantityHelper.isFeatureEnabled()) {
        	tableFormat = GlazedLists.tableFormat( OrderDataVessel.class, propertyNamesNonSAC_AGSQ, columnLabelsNonSAC_AGSQ, editableNonSAC_AGSQ );
        } else {
            tableFormat = GlazedLists.tableFormat( OrderDataVessel.class, propertyNamesNonSAC, columnLabelsNonSAC, editableNonSAC );
        }

        eventTableModel = new DefaultEventTableModel<OrderDataVessel>(observedList, tableFormat) {
            // super.setValueAt writes the value through the bean setter first. Column 2 then
            // pushes the combo editor's text into its selection, and edits at column 4, whatever
            // that column holds in the current layout, also repaint the whole row.
            public void setValueAt(Object value, int row, int column) {
                super.setValueAt(value, row, column);
                switch( column ) {
                    case SHORT_LOCATE_COLUMN_INDEX:
                        // Propagate changes from the editor to the model
                        HTBConsole.this.locateComboBox.setSelectedItem( HTBConsole.this.locateComboBox.getEditor().getItem() );
                        break;

                    case AUTO_LOCATE_COLUMN_INDEX:
                        fireTableRowsUpdated( row, row );
                        break;
                    default:
                        break;
                }
            }
        };

        // Only SAC gets the NTablePlus subclass. Its override hands each row its own clearing
        // broker editor at model column 4, because each row's broker list is built from that row's
        // account and exchange. The row is read under eventList's lock.
        if( CompanyBrand.isSAC()) {
            NTablePlus ntable = new NTablePlus(eventTableModel) {
                public TableCellEditor getCellEditor(int row, int column) {
                    int modelColumn = convertColumnIndexToModel( column );
                    if( 4 == modelColumn ) {
                    	HTBConsole.this.eventList.getReadWriteLock().writeLock().lock();
                        try {
                            final OrderDataVessel vessel = HTBConsole.this.eventList.get( row );
                            return vessel.getClearingBrokerCellEditor();
                        } finally {
                        	HTBConsole.this.eventList.getReadWriteLock().writeLock().unlock();
                        }
                    }
                    return super.getCellEditor( row, column );
                }
            };

            table = ntable;
            ntable.setCellTraversalMode( NTablePlus.CellTraversal.EDITABLE_ONLY );
            ntable.setTransferFocusOutOnLastCell( true );
            ntable.setAutoInvokeEditor( false );
        } else {
            table = new JTable( eventTableModel );
        }

        table.setName("htb.table");
        table.setColumnSelectionAllowed(false);

        // This second combo serves as the in-cell editor for the short locate column and is filled
        // from the same merged location list. Its focus traversal keys are disabled so that TAB
        // arrives as an ordinary key stroke, which the binding below maps to moving focus on.
        locateComboBox = new JComboBox(locations);
        locateComboBox.setEditable(true);
        locateComboBox.setFocusTraversalKeysEnabled(false);
        // Make the TAB key drop focus from the combo box
        Action locateComboboxTabAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                HTBConsole.this.locateComboBox.transferFocus();
            }
        };
        // The binding sits in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so TAB still fires while
        // the combo's inner editor field holds the focus.
        locateComboBox.getActionMap().put( "tab-action", locateComboboxTabAction );
        locateComboBox.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( KeyStroke.getKeyStroke( "TAB" ), "tab-action" );


        // the short locate column should use a combo box
        final DefaultCellEditor editor1 = new DefaultCellEditor(locateComboBox) {
            // The row comes from the cell being edited or, for a mouse event, from the row under
            // the pointer, and is converted to a model index. A row whose quantity exceeds its
            // remaining shorts is never editable. With no row found, the DefaultCellEditor
            // click-count rule applies.
            public boolean isCellEditable(EventObject anEvent) {
                int row = HTBConsole.this.table.getEditingRow();
                if (row < 0 && anEvent instanceof MouseEvent) {
                    Point point = ((MouseEvent) anEvent).getPoint();
                    row = HTBConsole.this.table.rowAtPoint(point);
                }

                if (row >= 0) {
                    row = HTBConsole.this.table.convertRowIndexToModel(row);
                    OrderDataVessel vessel = HTBConsole.this.eventTableModel.getElementAt(row);
                    return !vessel.remainingShortsExceeded();
                }
                return super.isCellEditable(anEvent);
            }
        };
        // A single click starts editing, where DefaultCellEditor's default for a combo box
        // differs.
        editor1.setClickCountToStart(1);
        table.getColumnModel().getColumn(SHORT_LOCATE_COLUMN_INDEX).setCellEditor(editor1);

        // the Approval Code column is edited with a text field
        ApprovalCellEditor approvalEditor = new ApprovalCellEditor(new JTextField()) {
            // Same rule as the short locate editor: a row over its remaining shorts can't have its
            // approval code edited.
            public boolean isCellEditable(EventObject anEvent) {
                int row = HTBConsole.this.table.getEditingRow();
                if (row < 0 && anEvent instanceof MouseEvent) {
                    Point point = ((MouseEvent) anEvent).getPoint();
                    row = HTBConsole.this.table.rowAtPoint(point);
                }

                if (row >= 0) {
                    row = table.convertRowIndexToModel(row);
                    final OrderDataVessel vessel = HTBConsole.this.eventTableModel.getElementAt(row);
                    return !vessel.remainingShortsExceeded();
                }
                return super.isCellEditable(anEvent);
            }
        };
        approvalEditor.setClickCountToStart(1);
        table.getColumnModel().getColumn(APPROVAL_COLUMN_INDEX).setCellEditor(approvalEditor);

        // The handler exists only when auto-borrow is supported; otherwise autoBorrowHandler stays
        // null, and Close and dispose check for that.
        if( isAutoBorrowSupported ()) {
            autoBorrowHandler = new AutoBorrowHandler();
            TMStockLoanLocateCell locateEditor = new TMStockLoanLocateCell();

            // A "ProviderChanged" command cancels any outstanding request for the row being edited
            // and clears its locate, observing the cancel. Any other command starts a locate for
            // that row. Nothing happens when no row is being edited.
            locateEditor.setActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int row = HTBConsole.this.table.getEditingRow();
                    if ("ProviderChanged".equals(e.getActionCommand())) {
                        // Clear the data for the row, if any
                        if (row >= 0) {
                            row = HTBConsole.this.table.convertRowIndexToModel(row);
                            OrderDataVessel vessel = HTBConsole.this.eventTableModel.getElementAt(row);
                            HTBConsole.this.autoBorrowHandler.cancelAndClear(vessel, true);
                        }
                    } else {
                        if (row >= 0) {
                            row = HTBConsole.this.table.convertRowIndexToModel(row);
                            OrderDataVessel vessel = HTBConsole.this.eventTableModel.getElementAt( row );
                            HTBConsole.this.autoBorrowHandler.locate(vessel);
                        }
                    }
                }
            } );

            table.getColumnModel().getColumn( AUTO_LOCATE_COLUMN_INDEX ).setCellEditor(locateEditor);
            table.getColumnModel().getColumn( AUTO_LOCATE_COLUMN_INDEX ).setCellRenderer(new TMStockLoanLocateCell());

            // In the status column, both the No and Cancel actions cancel and clear the edited
            // row's locate with observe set, so the cancel callbacks update that row.
            TMStockLoanAcceptCell.Editor editor = new TMStockLoanAcceptCell.Editor();

            editor.setNoListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int row = HTBConsole.this.table.getEditingRow();
                    if (row >= 0) {
                        OrderDataVessel orderData = HTBConsole.this.eventTableModel.getElementAt( row );
                        HTBConsole.this.autoBorrowHandler.cancelAndClear(orderData, true);
                    }
                }
            });

            editor.setCancelListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int row = HTBConsole.this.table.getEditingRow();
                    if (row >= 0) {
                        OrderDataVessel orderData = HTBConsole.this.eventTableModel.getElementAt(row);
                        HTBConsole.this.autoBorrowHandler.cancelAndClear(orderData, true);
                    }
                }
            });

            table.getColumnModel().getColumn( AUTO_LOCATE_STATUS_COLUMN_INDEX ).setCellEditor(editor);
            table.getColumnModel().getColumn( AUTO_LOCATE_STATUS_COLUMN_INDEX ).setCellRenderer(new TMStockLoanAcceptCell.Renderer());

            autoLocateAllButton = new AutoBorrowButton(AUTO_LOCATE_DATA_ALL);
            autoLocateAllButton.setName("htb.button.auto.locate.all");
            // A provider change only resets the button's action time; any other command runs
            // locateAll over every row. The button may still be dropped further down when the
            // orders share no provider.
            autoLocateAllButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if ("ProviderChanged".equalsIgnoreCase(e.getActionCommand())) {
                        // Reset the button's action time when the provider changes
                        HTBConsole.this.autoLocateAllButton.clearActionPerformedTime();
                    } else {
                        HTBConsole.this.autoBorrowHandler.locateAll();
                    }
                }
            });

            // Rows are made tall enough to hold the button, less three pixels; for example a
            // 26-pixel button and 16-pixel rows give 23-pixel rows.
            Dimension dim = autoLocateAllButton.getPreferredSize();
            if (table.getRowHeight() < dim.height-3) {
                table.setRowHeight(dim.height-3);
            }

        }

        // With auto-resize off the preferred widths hold, and wide layouts scroll horizontally.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setInitialColumnWidths();

        // The viewport asks for 500 pixels by three rows; with 23-pixel rows that is 69 pixels
        // tall.
        int h = table.getRowHeight();
        int prefH = h * 3;
        table.setPreferredScrollableViewportSize(new Dimension(500, prefH));

        final JScrollPane tableScrollPane = new JScrollPane(table);
        tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        // build button panel

        updateContinue = new JButton(CONTINUE);
        updateContinue.setName("htb.button.update.continue");
        // Continue starts disabled; the adjustContinueButton call at the end of the constructor
        // sets its real state.
        updateContinue.setEnabled(false);
        updateContinue.addActionListener(this);

        final JButton cancel = new JButton(CLOSE);
        cancel.setName("htb.button.cancel");
        cancel.addActionListener(this);

        // build message panel
        final JPanel messagePanel = new JPanel(new FormLayout("5px, fill:default:grow, 5px", "5px, default, 1dlu, default, 3dlu"));
        // Feature 80 selects locating by row. It switches the second message, skips the provider
        // intersection below, and leaves the short locate panel (combo, create, exclude, export
        // and locate-all buttons) out of the layout.
        boolean locateByRow = UserData.getMasterUser().isFeatureEnabled(80);

        // determine AB providers
        if( !locateByRow && isAutoBorrowSupported() && htbList.size() > 0) {
            // Starts from the first order's provider list and keeps only the providers found in
            // each later order's list, so the result holds providers common to every order. For
            // example {P1, P2, P3} then {P2, P3, P4} gives {P2, P3}. A null list for the first
            // order gives an empty set, and the loop stops at the first empty set.
            Vector<OEAutoBorrowProvider> unionBorrowProviders = null;
            for (OrderConfirmRow order : htbList) {
                Vector<OEAutoBorrowProvider> matchedBorrowProviders = new Vector<OEAutoBorrowProvider>();

                final OrderConfirmMessage fm = order.getForwardingMessage();
                OEMessageAccount account = null;
                if (fm != null) {
                    if (fm.getTargetCalculatorProvider() != null) {
                        account = fm.getTargetCalculatorProvider().getAccount();
                    } else {
                        final int accountID = fm.getAccountNumber();

                        final OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
                        account = accountCollection.findAccount(accountID);
                    }
                }

                // The account is resolved the same way as in the location loop at the top of the
                // constructor.
                Vector<OEAutoBorrowProvider> orderList = OEAutoBorrowCompanyList.getMasterList().getAutoBorrowListForCompany(account);

                if (unionBorrowProviders == null) {
                    matchedBorrowProviders = new Vector<OEAutoBorrowProvider>();
                    if (orderList != null) {
                        matchedBorrowProviders.addAll( orderList );
                    }
                } else if (orderList != null) {
                    for (OEAutoBorrowProvider provider : orderList) {
                        if (unionBorrowProviders.contains(provider)) {
                            matchedBorrowProviders.add(provider);
                        }
                    }
                }

                unionBorrowProviders = matchedBorrowProviders;

                if (unionBorrowProviders.size() == 0) {
                    break;
                }
            }

            // With no shared provider the button is set to null and never added to the panel.
            // locateAll, locate and the combo branch of actionPerformed all test for null before
            // using it.
            if (unionBorrowProviders.size() == 0) {
                autoLocateAllButton = null;
            } else {
                autoLocateAllButton.setAutoBorrowProviders(unionBorrowProviders);
            }

        }

        JLabel label1 = new JLabel(MESSAGE1);

        JLabel label2 = new JLabel(locateByRow ? MESSAGE2_BY_ROW : MESSAGE2);
        messagePanel.add(label1, "2,2");
        messagePanel.add(label2, "2,4");
        JPanel shortLocatePanel = new JPanel(new MigLayout());
        shortLocatePanel.add(new JLabel(SHORT_LOCATION_PROMPT));
        shortLocatePanel.add(shortLocateCombo);
        shortLocatePanel.add(shortLocateEdit);
        shortLocatePanel.add(shortLocateExclude);
        shortLocatePanel.add(exportFromConfirmDlg);
        if( autoLocateAllButton != null ) {
            shortLocatePanel.add( autoLocateAllButton );
        }

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(messagePanel, BorderLayout.NORTH);
        // In row mode only the message panel sits on top.
        if(!locateByRow) {
            topPanel.add(shortLocatePanel, BorderLayout.SOUTH);
        }

        // This FormLayout replaces the BorderLayout set earlier: 5-pixel side gutters, the top
        // panel in row 1, and the table filling row 2.
        setLayout(new FormLayout("5px, fill:default:grow, 5px", "default, fill:default:grow, 5px"));
        add(topPanel, "2,1");
        add(tableScrollPane, "2,2");

        MultiGradientPanel updatePanel = new MultiGradientPanel(new FlowLayout());
        updatePanel.setBorder(null);
        updatePanel.add(updateContinue);
        updatePanel.add(cancel);

        // buttonPanel is not added to this panel; getButtonPanel hands it to the container, which
        // places it.
        buttonPanel = new MultiGradientPanel(new BorderLayout());
        final JLabel label3 = new JLabel("  " + MESSAGE3);
        buttonPanel.add(label3, BorderLayout.WEST);
        buttonPanel.add(updatePanel, BorderLayout.EAST);

        // This resets label1 to the normal colour before the cases below may turn it red.
        label1.setForeground(label2.getForeground());

        // Only one message case applies, in this order: exceeded shorts, then allShorts, then
        // validateApprovedQtyMode. For example, with shorts exceeded and allShorts set, the red
        // exceeded text wins. With none of them, the bundle messages stay.
        if (remainingShortsExceeded) {
            label1.setForeground(new Color(200, 0, 0));
            label1.setText("Sell Short order(s) exceeds number of shares available. Please update order size and submit again.");
            label2.setText(EMPTY);
            label3.setText(EMPTY);
        } else if (allShorts) {
            // A period is added only when the first prompt lacks one: "X" becomes "X.  Y", and
            // "X." becomes "X.  Y".
            if (!VERIFY_MESSAGE1_STRING.endsWith(".")) {
                label1.setText(VERIFY_MESSAGE1_STRING + ".  " + VERIFY_MESSAGE2_STRING);
            } else {
                label1.setText(VERIFY_MESSAGE1_STRING + "  " + VERIFY_MESSAGE2_STRING);
            }

            label2.setText(EMPTY);
            label3.setText(EMPTY);
        } else if (validateApprovedQtyMode) {
            label1.setForeground(new Color(200, 0, 0));
            label1.setText(QTY_EXCEEDS_LOCATE);
            label2.setText(EMPTY);
            label3.setText(EMPTY);
        }

        adjustContinueButton();

    }

    /**
     * The AG widths are used when the brand is not SAC and the AG feature is on; otherwise the
     * general widths are used. The loop stops at whichever runs out first, the table's columns or
     * the width array.
     */
    private void setInitialColumnWidths() {
        TableColumnModel cmodel = table.getColumnModel();
        int count = table.getColumnCount();

        if( !CompanyBrand.isSAC() && AGShortableQuantityHelper.isFeatureEnabled() ) {
        	for ( int c = 0; (c < count) && (c < initColumnWidths_AG.length) ; c++) {
                TableColumn tcol = cmodel.getColumn(c);
                tcol.setPreferredWidth(initColumnWidths_AG[c]);
            }
        } else {
            for ( int c = 0; (c < count) && (c < initColumnWidths.length) ; c++) {
                TableColumn tcol = cmodel.getColumn(c);
                tcol.setPreferredWidth(initColumnWidths[c]);
            }
        }
    }


    /**
     * Read on every call, so the constructor and doApply each consult the current setting.
     */
    private boolean isAutoBorrowSupported() {
        return AutoBorrowUtil.isAutoBorrowFeatureSupported();
    }

    /**
     * The container places this panel; it holds the status text plus Continue and Close.
     */
    public JPanel getButtonPanel() {
        return buttonPanel;
    }

    /**
     * Stopping the active editor first commits any typed value to its bean, so doApply reads it;
     * without this the last edit would be lost. The panel is then hidden.
     */
    private void doContinue() {
        final TableCellEditor cellEditor = table.getCellEditor();
        if (cellEditor != null) {
            cellEditor.stopCellEditing();
        }

        doApply();
        setVisible(false);
    }

    /**
     * Commands are the button texts, compared against the same bundle strings. A combo box's
     * command matches none of them, so combo selections reach the last branch.
     */
    public void actionPerformed(ActionEvent e) {
        final String command = e.getActionCommand();

        if (command.equals(CONTINUE)) {
            doContinue();
        } else if (command.equals(CLOSE)) {
            // Close cancels outstanding requests for every row without observing them, clears each
            // row's locate and hides the panel. doApply does not run, so the orders keep their
            // earlier values.
            if( autoBorrowHandler != null ) {
                autoBorrowHandler.notifyCanceled();
            }
            setVisible(false);
        } else if (command.equals(CREATE_SHORT_LOCATIONS)) {
            // The selected table row indexes htbList directly. A null order opens the locations
            // dialog with no account, and with no selection nothing happens.
            int selectedRow = table.getSelectedRow();
            if (selectedRow > -1 && selectedRow < htbList.size()) {

                OrderConfirmRow order = htbList.get(selectedRow);
                if (order != null) {
                    final OrderConfirmMessage fm = order.getForwardingMessage();
                    OEMessageAccount account = null;
                    if (fm != null) {
                        if (fm.getTargetCalculatorProvider() != null) {
                            account = fm.getTargetCalculatorProvider().getAccount();
                        } else {
                            final int accountID = fm.getAccountNumber();

                            final OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
                            account = accountCollection.findAccount(accountID);
                        }
                    }
                    doCreateLocations(account);
                } else {
                    doCreateLocations(null);
                }
            }
        } else if (command.equals(EXPORT_LIST)) {
            // The snapshot is taken under the lock, and the export dialog is opened after the lock
            // is released.
            final List<OrderDataVessel> copy;
            eventList.getReadWriteLock().writeLock().lock();
            try {
                copy = ImmutableList.copyOf(eventList);
            } finally {
                eventList.getReadWriteLock().writeLock().unlock();
            }
            doExport(copy);

        }
        else if (command.equals(SHORT_LOCATE_EXCLUDE)) {
            // Rows with a blank or whitespace locate get their order checked, the others
            // unchecked, and then Continue runs, applying every row and hiding the panel.
            eventList.getReadWriteLock().writeLock().lock();
            try {
                for (final OrderDataVessel vessel : eventList) {
                    final String shortLocate = vessel.getShortLocate();
                    if (shortLocate == null || shortLocate.trim().isEmpty()) {
                        vessel.getDelegate().setChecked(true, false);
                    } else {
                        vessel.getDelegate().setChecked(false, false);
                    }
                }
            } finally {
                eventList.getReadWriteLock().writeLock().unlock();
            }

            doContinue();
        }
        else if( e.getSource() instanceof JComboBox ) {
            // A top combo selection is copied to every row's short locate, except rows over their
            // remaining shorts and rows holding a non-blank locate that is an approved auto-borrow
            // for one of the button's providers. With the button null, no row counts as approved
            // here, so only the exceeded rows are skipped.
            final JComboBox cBox = (JComboBox) e.getSource();
            final Object item = cBox.getSelectedItem();
            if( item != null ) {

                eventList.getReadWriteLock().writeLock().lock();
                try {
                    for (OrderDataVessel vessel : eventList) {
                        if( !vessel.remainingShortsExceeded() ) {
                            String rowShortLocate = vessel.getShortLocate();

                            AutoBorrowData abData = vessel.getAutoLocateData();
                            boolean isApprovedLocate = (abData != null) && abData.isApproved() && autoLocateAllButton != null && abData.isShortLocateAutoBorrow( autoLocateAllButton.getOEAutoBorrowProviders(), rowShortLocate );
                            if (!Util.isEmpty(rowShortLocate) && isApprovedLocate) {
                                // Don't change an approved locate
                            } else {
                                vessel.setShortLocate(item.toString());
                            }
                        }
                    }
                } finally {
                    eventList.getReadWriteLock().writeLock().unlock();
                }
            }
        }
    }

    /**
     * Shuts down the auto-borrow handler, then empties the list under its lock before disposing
     * the observed list and, for SAC, cleaning up the NTablePlus table.
     */
    public void dispose() {
        if( autoBorrowHandler != null ) {
            autoBorrowHandler.cleanup();
        }

        eventList.getReadWriteLock().writeLock().lock();
        try {
            eventList.clear();	 
        } finally {
            eventList.getReadWriteLock().writeLock().unlock();
        }

        observedList.dispose();
        if( table instanceof NTablePlus ) {
            ((NTablePlus) table).cleanup();
        }   
    }

    /**
     * Copies each vessel's short locate and approval code to the htbList entry at the same index.
     * With auto-borrow it also saves approved locate data and may lower the quantity. A non-blank
     * clearing broker is stored in field 826, and with allShorts each order is marked
     * short-verified.
     */
    private void doApply() {
        eventList.getReadWriteLock().writeLock().lock();
        try {
            int index = 0;
            for( ; index < eventList.size(); ++index ) {
                final OrderDataVessel vessel = eventList.get(index);
                final OrderConfirmRow order = htbList.get(index);

                final String shortLocate = vessel.getShortLocate();
                order.setShortLocate(shortLocate);
                order.setApproval(vessel.getApprovalCode());

                if( isAutoBorrowSupported () ) {
                    final AutoBorrowData autoLocate = vessel.getAutoLocateData();
                    if( autoLocate.isApproved() ) {
                        autoLocate.saveTo(order);
                        // Example: original 1000, approved 600 and order quantity still 1000 sets
                        // the order to 600. If the order had been changed to 800, it no longer
                        // equals the original and stays 800. It also stays unchanged in validate
                        // mode or for a change order.
                        final long approvedQuantity = autoLocate.getApprovedQuantity();
                        final long orderQuantity = order.getQuantity();
                        final long origQuantity = vessel.getOrigQuantity();

                        // Only adjust the quantity if the user didn't change it manually
                        if( !validateApprovedQtyMode && !isChangeOrder && approvedQuantity < orderQuantity && orderQuantity == origQuantity ) {
                            order.setQuantity(approvedQuantity);
                        }
                    }
                } // isAutoBorrowSupported

                String clearingBroker = vessel.getClearingBroker();
                if( clearingBroker != null && clearingBroker.length() > 0 ) {
                    order.setUiValue(826, new OEFieldString(826, clearingBroker));
                }

                if (allShorts) {
                    order.setShortVerified(true);
                }
            }
        } finally {
            eventList.getReadWriteLock().writeLock().unlock();
        }
    }

    /**
     * Returns true unless an approval code is required and missing. A code is required when the AG
     * feature is on, the forceShortID property is set, or the account's info field has the bit
     * tested below.
     */
    protected boolean isApprovalCode(final OrderDataVessel vessel) {

        boolean isValid = true;

        final OEMessageAccount messageAccount = OrderConfirmRow.findMessageAccount(vessel.getDelegate().getForwardingMessage());
        int accountInfo = 0;
        try{
           // the account may be missing; leave the info as zero then
           accountInfo = messageAccount.getAccountInfoField();
        } catch (Exception e) {
        }

        // With no account the info stays zero, so this bit alone never requires a code.
        boolean requireShortIdentifier = (accountInfo & 0x2000000) != 0;

		if ( AGShortableQuantityHelper.isFeatureEnabled() || forceShortID || requireShortIdentifier) {
            isValid = !Util.isEmpty( vessel.getApprovalCode() );
            if ( !isValid ) {
                // Text still being typed in the approval editor counts as a code, so Continue can
                // enable before the edit is committed. The text counts only for the row being
                // edited.
                final int editRow = table.getEditingRow();
                // Example: with the user typing "X1" into row 2's approval cell, row 2 counts as
                // valid, while another row with a blank code does not.
                isValid = editRow >= 0 && table.convertColumnIndexToModel( table.getEditingColumn() ) == APPROVAL_COLUMN_INDEX
                        && eventTableModel.getElementAt( table.convertRowIndexToModel( editRow ) ) == vessel
                        && !Util.isEmpty( editingApprovalCode );
            }
        }

        return isValid;
    }

    /**
     * Runs under the read lock. With allShorts set, Continue is always enabled. Otherwise the
     * first row that fails disables it: a blank short locate, a required approval code missing, or
     * an approved locate still waiting for acceptance. For example, three rows where the second
     * has a blank locate leave Continue disabled. The constructor, every list event and every
     * keystroke in the approval editor call it.
     */
    protected void adjustContinueButton() {
        boolean allowContinue = true;
        eventList.getReadWriteLock().readLock().lock();
        try {
            if( !allShorts ) {
                for( OrderDataVessel vessel : eventList ) {
                    if( Util.isEmpty( vessel.getShortLocate() ) || !isApprovalCode(vessel) ) {
                        allowContinue = false;
                        break;
                    } else {
                        AutoBorrowStatus status = vessel.getAutoLocateStatus();
                        AutoBorrowData abData = vessel.getAutoLocateData();

                        if (abData.isApproved() && (AutoBorrowStatus.FULL_APPROVE_NEEDS_ACCEPT.equals(status) || AutoBorrowStatus.PARTIAL_APPROVE_NEEDS_ACCEPT.equals(status) )) {
                            allowContinue = false;
                            break;
                        }

                    }
                }
    
            }
            updateContinue.setEnabled( allowContinue );
        } finally {
            eventList.getReadWriteLock().readLock().unlock();
        }
    }

    /**
     * After the create-locations dialog closes, the locations are reloaded for that account and
     * the short locate column gets a plain combo-box editor built from them, which replaces the
     * editor set up in the constructor.
     */
    private void doCreateLocations(OEMessageAccount account) {
        OEShortLocatePrefsPanel.showCreateShortLocationsDialog(shortLocateCombo, account);
        // now repopulate the cellEditor
        final String[] locations = OEShortLocationsData.getLocationsWithBlank(account, null, null);
        table.getColumnModel().getColumn(SHORT_LOCATE_COLUMN_INDEX).setCellEditor(new DefaultCellEditor(new JComboBox(locations)));
    }

    /**
     * Connects list changes, including bean property changes passed through observedList, to the
     * Continue check.
     */
    private class AllowContinueListener implements ListEventListener<OrderDataVessel> {
        public void listChanged( final ListEvent<OrderDataVessel>listChanges ) {
            adjustContinueButton();
        }
    }

    /**
     * A bean view of one order row: it copies values from the OrderConfirmRow at construction,
     * holds the edits and auto-borrow state, and fires a property change on each setter so that
     * the observed list and table refresh. Values reach the order again only through doApply.
     */
    public static class OrderDataVessel {

        private SymbolData symbolData;
        private String symbol;
        /**
         * origQuantity is captured once from the order. quantity starts equal to it and then
         * follows auto-borrow approvals and clearLocate.
         */
        private int origQuantity, quantity;
        private String shortLocate;
        private String approvalCode;
        private String clearingBroker = EMPTY;
        private TableCellEditor clearingBrokerEditor;

        private AutoBorrowData autoLocateData = new AutoBorrowData();
        private String autoLocateMessage = null;
        private AutoBorrowStatus autoLocateStatus = AutoBorrowStatus.NONE;

        /**
         * These are copied once from the order and never refreshed; remainingShortsExceeded reads
         * them.
         */
        private int startShrtQty, trdShrtQty, pendShrtQty, remShrtQty;
        private int firmLongQty, acctLongQty;
        
        /**
         * Events fired through this support are what the ObservableElementList bean connector
         * listens to.
         */
        private final PropertyChangeSupport support = new PropertyChangeSupport( this );
        private final OrderConfirmRow delegate;

        public OrderDataVessel(OrderConfirmRow orderData) {
            this.delegate = orderData;
            this.origQuantity = (int) orderData.getQuantity();
            this.quantity = origQuantity;
            this.symbolData = orderData.getSymbolData();
            this.symbol = orderData.getSymbol();
            this.shortLocate = orderData.getShortLocate();
            this.approvalCode = orderData.getApproval();
            
            this.startShrtQty = orderData.getStartShrtQty();
            this.trdShrtQty = orderData.getTrdShrtQty();
            this.pendShrtQty = orderData.getPendShrtQty();
            this.remShrtQty = orderData.getRemShrtQty();
            this.firmLongQty = orderData.getFirmLongQty();
            this.acctLongQty = orderData.getAcctLongQty();

            // Each row gets its own clearing broker editor, because the broker list depends on
            // that row's account and symbol exchange.
            clearingBrokerEditor = new DefaultCellEditor( initComboBox( new JComboBox(), orderData ) );

            // The data is seeded with the row, its original quantity, short locate and symbol, and
            // loadFrom runs last, after these values are set.
            autoLocateData.setCustomData(orderData);
            autoLocateData.setRequestedQuantity(origQuantity);
            autoLocateData.setShortLocate( shortLocate );
            autoLocateData.setSymbolData( symbolData );
            autoLocateData.loadFrom( orderData );

            final String lastRequestId = autoLocateData.getLastRequestId();
            final String origRequestId = autoLocateData.getOrigRequestId();
            final String loanReferenceId = autoLocateData.getLoanReferenceId();
            final int approvedQty = autoLocateData.getApprovedQuantity();

            // A provider id below zero means none was chosen, so the company's default provider
            // for the account is used. With no account found the provider is left unset.
            if( autoLocateData.getRequestedProviderId() < 0 ) {
                final OrderConfirmMessage fwdMsg = orderData.getForwardingMessage();
                OEMessageAccount account = null;
                if( fwdMsg.getTargetCalculatorProvider() != null ) {
                    account = fwdMsg.getTargetCalculatorProvider().getAccount(); 
                } else {
                    final int accountID = fwdMsg.getAccountNumber();

                    final OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
                    account = accountCollection.findAccount(accountID);
                }
                if( account != null ) {
                    final int providerId = OEAutoBorrowCompanyList.getMasterList().getDefaultProviderIDForCompany(account);
                    autoLocateData.setAutoBorrowProvider(providerId);
                    autoLocateData.setOEAccountMessage(account);
                }
            }

            // A previous locate counts as accepted only when all three ids are non-blank and the
            // approved quantity is positive. Setting ACCEPTED also copies the data's short locate
            // and approved quantity into this row through setAutoLocateStatus.
            if( !Util.isEmpty(lastRequestId) && !Util.isEmpty(origRequestId) && !Util.isEmpty(loanReferenceId) && approvedQty > 0 ) {
                setAutoLocateStatus(AutoBorrowStatus.ACCEPTED);
                setAutoLocateMessage(AutoBorrowUtil.BasicMessageFactory.formatLocate( approvedQty, lastRequestId, loanReferenceId, symbol));
            }

        }

        public OrderConfirmRow getDelegate() {
            return delegate;
        }

        /**
         * Blanks the locate fields, resets the status to NONE and restores the quantity to the
         * requested quantity, which the constructor set to the original quantity, before clearing
         * the locate held in the auto-borrow data. Each setter fires its own change.
         */
        public void clearLocate() {
            setShortLocate( EMPTY );
            setApprovalCode( EMPTY );
            setAutoLocateMessage( EMPTY );
            setAutoLocateStatus( AutoBorrowStatus.NONE );
            setQuantity( autoLocateData.getRequestedQuantity() );
            autoLocateData.clearLocate();
        }

        public TableCellEditor getClearingBrokerCellEditor() {
            return clearingBrokerEditor;
        }

        public int getOrigQuantity() {
            return origQuantity;
        }

        public int getQuantity() {
            return quantity;
        }
        
        
        
        public int getStartShrtQty() {
			return startShrtQty;
		}

		public int getTrdShrtQty() {
			return trdShrtQty;
		}

		public int getPendShrtQty() {
			return pendShrtQty;
		}

		public int getRemShrtQty() {
			return remShrtQty;
		}
		
		/**
		 * With feature 107 on, returns true when quantity is at least remShrtQty; for example,
		 * quantity 500 with 300 remaining gives true, 300 with 300 gives true, and 200 with 300
		 * gives false. With the feature off it is always false.
		 */
		public boolean remainingShortsExceeded() {
			boolean remainingShortsExceeded = false;
			if( UserData.getMasterUser().isFeatureEnabled(107)) {
		        long remaingShortQty = getStartShrtQty() - getTrdShrtQty() - getPendShrtQty(); 
				remainingShortsExceeded = (getQuantity() - getRemShrtQty()) >= 0; 
			}
			return remainingShortsExceeded;
		}
		

        /**
         * Fires under PROPERTY_QUANTITY, so the observed list sees the change.
         */
        public void setQuantity(int quantity) {
            final int oldValue = this.quantity;
            this.quantity = quantity;
            support.firePropertyChange(PROPERTY_QUANTITY, oldValue, quantity);
        }

        public AutoBorrowStatus getAutoLocateStatus() {
            return autoLocateStatus;
        }

        /**
         * The status change fires first. CANCEL then blanks the message, while ACCEPTED and both
         * needs-accept statuses copy the data's short locate and approved quantity into the row;
         * for example an approval of 600 on a 1000-share row sets quantity to 600. Each nested
         * setter fires its own event.
         */
        public void setAutoLocateStatus(AutoBorrowStatus autoLocateStatus) {
            final AutoBorrowStatus oldValue = this.autoLocateStatus;
            this.autoLocateStatus = autoLocateStatus;
            support.firePropertyChange(PROPERTY_AUTO_LOCATE_STATUS, oldValue, autoLocateStatus);
            if( AutoBorrowStatus.CANCEL.equals( autoLocateStatus ) ) {
                setAutoLocateMessage(EMPTY);
            } else if( AutoBorrowStatus.ACCEPTED.equals( autoLocateStatus)
                    || AutoBorrowStatus.FULL_APPROVE_NEEDS_ACCEPT.equals( autoLocateStatus )
                    || AutoBorrowStatus.PARTIAL_APPROVE_NEEDS_ACCEPT.equals( autoLocateStatus ) ) {
                setShortLocate( autoLocateData.getShortLocate() );
                setQuantity( autoLocateData.getApprovedQuantity() );
            }
        }

        public String getSymbol() {
            return symbol;
        }

        /**
         * This setter fires no property change, so the observed list isn't told.
         */
        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public SymbolData getSymbolData() {
            return symbolData;
        }

        public String getShortLocate() {
            return shortLocate;
        }

        public void setShortLocate(String shortLocate) {
            final String oldValue = this.shortLocate;
            this.shortLocate = shortLocate;
            support.firePropertyChange(PROPERTY_SHORTLOCATE, oldValue, shortLocate);
        }

        public AutoBorrowData getAutoLocateData() {
            return autoLocateData;
        }

        /**
         * An approved replacement moves the status to ACCEPTED before the data change fires, which
         * also pulls its locate and quantity into the row. A null argument is stored without
         * changing the status.
         */
        public void setAutoLocateData(AutoBorrowData autoLocate) {
            final AutoBorrowData oldValue = this.autoLocateData;
            this.autoLocateData = autoLocate;
            if (autoLocate != null && autoLocate.isApproved() ) {
                setAutoLocateStatus( AutoBorrowStatus.ACCEPTED );
            }

            support.firePropertyChange(PROPERTY_AUTO_LOCATE_DATA, oldValue, autoLocate);
        }

        public String getAutoLocateMessage() {
            return autoLocateMessage;
        }

        public void setAutoLocateMessage(String autoLocateMessage) {
            final String oldValue = this.autoLocateMessage;
            this.autoLocateMessage = autoLocateMessage;
            support.firePropertyChange(PROPERTY_AUTO_LOCATE_MESSAGE, oldValue, autoLocateMessage);
        }

        public String getApprovalCode() {
            return approvalCode;
        }

        public void setApprovalCode(String approvalCode) {
            final String oldValue = this.approvalCode;
            this.approvalCode = approvalCode;
            support.firePropertyChange(PROPERTY_APPROVAL, oldValue, approvalCode);
        }

        public String getClearingBroker() {
            return clearingBroker;
        }

        public void setClearingBroker(String clearingBroker) {
            String oldValue = this.clearingBroker;
            this.clearingBroker = clearingBroker;
            support.firePropertyChange(PROPERTY_CLEARINGBROKER, oldValue, clearingBroker);
        }

        public void addPropertyChangeListener(PropertyChangeListener listener) {
            support.addPropertyChangeListener(listener);
        }

        public void removePropertyChangeListener(PropertyChangeListener listener) {
            support.removePropertyChangeListener(listener);
        }

        /**
         * The account comes from field 60 of the forwarding message. Its prime brokers for the
         * symbol's exchange code (0 when there is no symbol data) are sorted and replace the
         * combo's items. Editing is then switched on or off by destination, and the font is set to
         * 10 point. With a null row the combo is returned untouched.
         */
        private JComboBox initComboBox(final JComboBox comboBox, final OrderConfirmRow data) {
            if( data != null ) {
                final OrderConfirmMessage target = data.getForwardingMessage();
                final OEFieldLong accountField = target.getFieldLong(60);
                final OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
                final OEMessageAccount account = accountCollection.getAccount(accountField.getInteger());
                if( account != null ) {
                    int exchangeCode = 0;
                    // If we have SymbolData get the exchange code.
                    if( symbolData != null ) {
                        exchangeCode = symbolData.getExchangeInt();
                    }
                    List<String> clearingBrokers = account.getPrimeBrokerList(exchangeCode);
                    if( clearingBrokers.size() > 0 ) {
                        Collections.sort(clearingBrokers);
                        // New items are appended first and the old ones removed from the end down.
                        // For example, ["x"] plus sorted ["A", "B"] becomes ["x", "A", "B"], and
                        // removing index 0 leaves ["A", "B"]. A new combo has no items, so nothing
                        // is removed.
                        final int itemCount = comboBox.getItemCount();
                        for( String item : clearingBrokers ) {
                            comboBox.addItem(item);
                        }
                        for( int i = itemCount - 1; i >= 0; --i ) {
                            comboBox.removeItemAt(i);
                        }
                    }

                }
                // Check if the destination requires a default broker selection,
                // if so don't allow the user the edit the combo box. enable combo box otherwise.
                String destName = data.getUiValue(Integer.valueOf(42)).toString();
                // The destination name is the string form of UI value 42; a destination listed as
                // requiring a default broker gets a locked, disabled combo.
                boolean canEdit = !defaultBrokerRequiredByDestination(destName);
                comboBox.setEditable(canEdit);
                comboBox.setEnabled(canEdit);

                final Font font = comboBox.getFont();
                comboBox.setFont( new Font(font.getName(), font.getStyle(), 10 ) );
            }
            return comboBox;
        }
        /**
         * Check if the server's destinations mark this destination as requiring a default broker.
         * @param destination the destination name
         * @return true if a default broker is required
         */
        private boolean defaultBrokerRequiredByDestination(String destination) {
            boolean defaultBrokerRequired = false;
            OEDestinations destinations = OEServerConnection.getDestinations();
            if(destinations != null) {
                // Matches the name exactly against each value of field 829 on the server
                // destinations, stopping at the first hit. With no destinations loaded the answer
                // is false.
                Iterator<OEField> iterator = destinations.findFieldsIterator(829);
                while (iterator.hasNext()) {
                    OEField restrictedDestField = iterator.next();
                    final String restrictedDest = restrictedDestField.getDataAsString();
                    if (destination.equals(restrictedDest)) {
                        defaultBrokerRequired = true;
                        break;
                    }
                }
            }
            return defaultBrokerRequired;
        }
    }

    /**
     * Observes auto-borrow requests. Each request carries its OrderDataVessel as custom data, and
     * each callback casts it back and updates the row through its setters, which refreshes the
     * table and the Continue state.
     */
    private class AutoBorrowHandler implements AutoBorrowStateObserver
    {
        /**
         * Every request goes through this handler; dispose reaches its shutdown through cleanup.
         */
        private AutoBorrowMessageHandler messageHandler = new AutoBorrowMessageHandler();

        public void cleanup() {
            if( messageHandler != null ) { messageHandler.shutdown(); }
        }

        /**
         * Cancels without observing, so no callbacks come back for these rows, and then clears
         * every row.
         */
        public void notifyCanceled() {
            for( OrderDataVessel orderData : eventList ) {
                cancelAndClear(orderData, false);
            }
        }

        /**
         * The default locate is the top combo's selection, or null when nothing is selected.
         */
        public void locateAll() {
            boolean foundOne = false;

            final Object defaultLocateItem = HTBConsole.this.shortLocateCombo.getSelectedItem();
            String defaultLocate = null;
            if( defaultLocateItem != null ) {
                defaultLocate = defaultLocateItem.toString();
            }

            for( OrderDataVessel orderData : eventList ) {
                String shortLocate = orderData.getShortLocate();

                // A row is located when its locate is blank, equals the top combo's selection or
                // is "AUTO", or when it has an approval below the original quantity. For example,
                // a row with locate "XYZ" and 600 of 1000 approved is located again.
                boolean doLocate = Util.isEmpty( shortLocate ) || Util.equals(shortLocate, defaultLocate) || Util.equals(shortLocate, "AUTO");   // Pick up the specific short locate
                final AutoBorrowData abData = orderData.getAutoLocateData();
                if( !doLocate && abData.isApproved() && abData.getApprovedQuantity() < orderData.getOrigQuantity() ) {
                    doLocate = true;
                }

                // Let the locate all override any previous auto borrow provider
                final OEAutoBorrowProvider provider = HTBConsole.this.autoLocateAllButton != null ? HTBConsole.this.autoLocateAllButton.getSelectedAutoBorrowProvider() : null;
                // The selected provider is applied to every row, including rows that end up not
                // being located.
                if( provider != null ) {
                    abData.setAutoBorrowProvider( provider );
                }

                if( doLocate ) {
                    AutoBorrowStatus status = orderData.getAutoLocateStatus();
                    // Rows with an approval still waiting for acceptance are skipped, so a pending
                    // approval isn't replaced.
                    if( abData.isApproved() && (AutoBorrowStatus.FULL_APPROVE_NEEDS_ACCEPT == status || AutoBorrowStatus.PARTIAL_APPROVE_NEEDS_ACCEPT == status) ) {
                        doLocate = false;
                    }
                }

                if( doLocate ) {
                    foundOne = true;
                    locate( orderData );
                }
            }


            // When no row qualifies, a dialog reports that everything is already located.
            if( !foundOne ) {
                JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(HTBConsole.this.autoLocateAllButton), AUTO_LOCATE_ALL_LOCATED);
            }
        }

        public void locate(OrderDataVessel orderData) {
            if( orderData == null ) { return; }

            final AutoBorrowData abData = orderData.getAutoLocateData();
            final int orderQty = orderData.getOrigQuantity();
            final int approvedQty = abData.getApprovedQuantity();

            // In validate mode, when the original quantity exceeds the approved amount, the
            // existing request is amended for the full quantity with partial acceptance off and
            // the prior request ids; for example 600 approved on 1000 is amended to 1000.
            if( validateApprovedQtyMode && orderQty > approvedQty) {
                boolean allowPartial = false;

                messageHandler.amendLocate( abData, orderQty, AutoBorrowUtil.getUniqueLocateId(), abData.getLastRequestId(), abData.getOrigRequestId(), allowPartial, AutoBorrowUtil.isLocateModeBoth(), this, orderData );
            } else {

                // Otherwise any current request is cancelled and cleared first. A new request then
                // allows partial acceptance only when the locate-all button permits it and this is
                // not a change order.
                cancelAndClear(orderData, false);
                boolean allowPartial = HTBConsole.this.autoLocateAllButton != null && HTBConsole.this.autoLocateAllButton.isAcceptPartialLocate();
                if (HTBConsole.this.isChangeOrder) {
                    allowPartial = false;
                }
                messageHandler.newLocate( abData, AutoBorrowUtil.getUniqueLocateId(), allowPartial,
                                          HTBConsole.this.autoLocateAllButton != null ? HTBConsole.this.autoLocateAllButton.isLocateModeBoth() : AutoBorrowUtil.isLocateModeBoth(), this, orderData );
            }
        }

        /**
         * A cancel is sent only when the row has auto-borrow data, a non-blank last request id and
         * a status that can be cancelled. The row's locate is cleared in every case.
         */
        public void cancelAndClear( OrderDataVessel orderData, boolean observe ) {
            if( orderData == null ) { return; }

            String locateId = null;
            boolean doCancel = true;
            AutoBorrowData abData = orderData.getAutoLocateData();
            if( abData == null ) {
                doCancel = false;
            }

            if( doCancel ) {
                locateId = abData.getLastRequestId();
                if( Util.isEmpty( locateId ) ) {
                    doCancel = false;
                }
            }

            if( doCancel ) {
                AutoBorrowStatus status = orderData.getAutoLocateStatus();
                if( status == null || !status.canCancel() ) {
                    doCancel = false;
                }
            }

            if( doCancel ) {
                // With observe false, null observer and data are passed, so the cancel reply
                // updates no row.
                messageHandler.cancelRequest( locateId, abData.getOrigRequestId(), abData.getApprovedProviderId(), observe ? this : null, observe ? orderData : null, abData.getCompanyId() );
            }

            orderData.clearLocate();
        }

        @Override
        public void logMessage(String message, Object customData) {
            OrderDataVessel data = (OrderDataVessel) customData;
            data.setAutoLocateMessage( message );
        }

        /**
         * Storing the locate id lets a later cancel or amend refer to this request; the row shows
         * IN_PROGRESS.
         */
        @Override
        public void onNewLocateSend(OEMessageAutoBorrow request, Object customData) {
            final String message = AutoBorrowUtil.BasicMessageFactory.onSend( request );
            final OrderDataVessel data = (OrderDataVessel) customData;
            data.getAutoLocateData().setLastRequestId( request.getLocateId() );
            data.setAutoLocateMessage( message );
            data.setAutoLocateStatus(AutoBorrowStatus.IN_PROGRESS);
        }

        /**
         * A rate that fails to parse leaves the data's rate unchanged.
         */
        private void setRate( final AutoBorrowData abData, final OEMessageAutoBorrow response ) {
            try {
                double rate = Double.parseDouble( response.getRate() );
                abData.setRate( rate );
            } catch( Exception e ) {
                // Do nothing
            }
        }

        /**
         * Records the approved quantity, ids, provider and rate, and uses the loan reference as
         * the approval code. The needs-accept status copies the locate and quantity into the row
         * and keeps Continue disabled until the row is accepted.
         */
        @Override
        public void onFullApprove(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData) {
            final String message = AutoBorrowUtil.BasicMessageFactory.onFullApprove( request, response );
            final OrderDataVessel data = (OrderDataVessel) customData;
            final AutoBorrowData abData = data.getAutoLocateData();
            abData.setApprovedQuantity( response.getAvailableQuantity() );
            abData.setLastRequestId( request.getLocateId() );
            abData.setLoanReferenceId( response.getStockLoanReferenceId() );
            abData.setApprovedProviderId( request.getProviderID());
            setRate(abData, response);
            data.setAutoLocateMessage(message);
            data.setApprovalCode(response.getStockLoanReferenceId());
            data.setAutoLocateStatus(AutoBorrowStatus.FULL_APPROVE_NEEDS_ACCEPT);
        }

        /**
         * Same as full approval except for the partial needs-accept status.
         */
        @Override
        public void onPartialApprove( OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData ) {
            final String message = AutoBorrowUtil.BasicMessageFactory.onPartialApprove( request, response );
            final OrderDataVessel data = (OrderDataVessel) customData;
            final AutoBorrowData abData = data.getAutoLocateData();
            abData.setApprovedQuantity( response.getAvailableQuantity() );
            abData.setLastRequestId( request.getLocateId() );
            abData.setLoanReferenceId(response.getStockLoanReferenceId());
            abData.setApprovedProviderId( request.getProviderID());
            setRate(abData, response);
            data.setAutoLocateMessage(message);
            data.setApprovalCode(response.getStockLoanReferenceId());
            data.setAutoLocateStatus(AutoBorrowStatus.PARTIAL_APPROVE_NEEDS_ACCEPT);
        }

        /**
         * handleError sets ERROR and the message, and then the status is overwritten with
         * REJECTED.
         */
        @Override
        public void onRejected(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData) {

            handleError( AutoBorrowUtil.BasicMessageFactory.onRejected( request, response ), customData);
            final OrderDataVessel data = (OrderDataVessel) customData;
            if( data != null ) {
                data.setAutoLocateStatus(AutoBorrowStatus.REJECTED);
            }
        }

        /**
         * Clears the row, then sets CANCEL, which also blanks the message.
         */
        @Override
        public void onCancelSend(OEMessageAutoBorrow request, Object customData) {
            final OrderDataVessel data = (OrderDataVessel) customData;
            if( data != null ) {
                data.clearLocate();
                data.setAutoLocateStatus(AutoBorrowStatus.CANCEL);
            }
        }

        @Override
        public void onError(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData) {
            handleError( AutoBorrowUtil.BasicMessageFactory.onError( request, response ), customData);
        }

        @Override
        public void onMissingFieldError(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData) {
            handleError( AutoBorrowUtil.BasicMessageFactory.onMissingFieldError( request, response ), customData);
        }

        @Override
        public void onRouterError(OEMessageAutoBorrow request, OEMessage message, Object customData) {
            handleError( AutoBorrowUtil.BasicMessageFactory.onRouterError(message), customData);
        }

        @Override
        public void onServiceError(OEMessageAutoBorrow request, OEMessage message, Object customData) {
            handleError( AutoBorrowUtil.BasicMessageFactory.onServiceError(message), customData);
        }

        @Override
        public void onUndeliverableError(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData) {
            handleError( AutoBorrowUtil.BasicMessageFactory.onUndeliverableError( request, response ), customData);
        }

        @Override
        public void onShutdown(OEMessageAutoBorrow request, Object customData) {
        }

        @Override
        public void onValidateError(String message, Object customData) {
            handleError( message, customData);
        }

        /**
         * Shows the message and sets ERROR; null custom data, as sent by unobserved cancels, is
         * ignored.
         */
        public void handleError( String message, Object customData ) {

            OrderDataVessel data = (OrderDataVessel) customData;
            if( data != null ) {
                data.setAutoLocateMessage(message);
                data.setAutoLocateStatus( AutoBorrowStatus.ERROR );
            }
        }

        /**
         * A test reply approves the full original quantity with "TEST-" ids built from the locate
         * id and a fixed rate of 1.25.
         */
        @Override
        public void onFullApproveTest( OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData ) {
            final OrderDataVessel data = (OrderDataVessel) customData;
            final AutoBorrowData abData = data.getAutoLocateData();
            abData.setApprovedQuantity( data.getOrigQuantity() );
            abData.setLastRequestId( request.getLocateId() );
            abData.setLoanReferenceId("TEST-" + request.getLocateId() );
            abData.setApprovedProviderId( request.getProviderID());
            abData.setRate( 1.25 );
            data.setAutoLocateMessage("No service available, setting in test response values");
            data.setApprovalCode("TEST-" + request.getLocateId() );

            data.setAutoLocateStatus(AutoBorrowStatus.FULL_APPROVE_NEEDS_ACCEPT);
        }
    }

    /**
     * Holds the text being typed in the approval editor so that isApprovalCode can count an
     * uncommitted code for the row being edited.
     */
    String editingApprovalCode = EMPTY;

    /**
     * Boolean.getBoolean is true only when the system property "forceShortID" equals "true",
     * ignoring case.
     */
    private static boolean forceShortID = false;
    static {
        Boolean temp = Boolean.getBoolean("forceShortID");
        if (temp != null) {
            forceShortID = temp.booleanValue();
        }
    }
    
    
    
    
    /**
     * A text-field editor that reports each keystroke through editingApprovalCode and re-checks
     * Continue, so the button can enable before the edit is committed.
     */
    class ApprovalCellEditor extends DefaultCellEditor 
    {
        public ApprovalCellEditor(JTextField textField) {
            super(textField);
            textField.setBorder( null );
            textField.getDocument().addDocumentListener( new DocumentListener() {
                public void insertUpdate(DocumentEvent e)
                {
                    final String value = textField.getText();
                    HTBConsole.this.editingApprovalCode = value;
                    adjustContinueButton();
                }

                public void removeUpdate(DocumentEvent e)
                {
                    final String value = textField.getText();
                    HTBConsole.this.editingApprovalCode = value;
                    adjustContinueButton();
                }

                public void changedUpdate(DocumentEvent e)
                {
                    final String value = textField.getText();
                    HTBConsole.this.editingApprovalCode = value;
                    adjustContinueButton();
                }
            });
        }

        /**
         * The typed text is dropped after the cancel, so it no longer counts toward any row.
         */
        public void cancelCellEditing() {
            super.cancelCellEditing();
            HTBConsole.this.editingApprovalCode = EMPTY;
        }

        /**
         * The typed text is cleared before the commit, so the commit's change event re-checks
         * Continue against the stored code alone.
         */
        public boolean stopCellEditing() {
            HTBConsole.this.editingApprovalCode = EMPTY;
            return super.stopCellEditing();
        }
    }

    static final String[] EXPORT_COLUMNS = new String[] {
        "Symbol", "Quantity"
    };
    
    /**
     * Builds a two-column model sized to the snapshot, one row for each vessel, with the symbol
     * and the vessel's current quantity as text, falling back to "0" if reading it throws, and
     * passes it with the parent component to TableExport.
     */
    private void doExport(List<OrderDataVessel> orderDataItems) {
        // Prepare a table model with columns symbol and quantity.
        final DefaultTableModel exportModel = new DefaultTableModel(EXPORT_COLUMNS, orderDataItems.size());
        for (int index = 0; index < orderDataItems.size(); index++ ) {
            final OrderDataVessel orderDataVessel = orderDataItems.get(index);
            final String symbol = orderDataVessel.getSymbol();
            String quantity = "0";
            try {
                quantity = String.valueOf(orderDataVessel.getQuantity());
            } catch (final Exception e) {
                // Just leave it as zero
            }
            exportModel.setValueAt(symbol, index, 0);
            exportModel.setValueAt(quantity, index, 1);
        }
        // Call TableExport with parent component and table model
        new TableExport(getParent(), exportModel);
    }
    
    
}
