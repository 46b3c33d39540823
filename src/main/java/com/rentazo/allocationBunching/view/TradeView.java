/*
 * Shows trades in a Swing table and keeps it in step with incoming order-entry messages so they
 * can be allocated and bunched. writeMessage dispatches each message by its ID: it clears one
 * account's rows, rebuilds a bunch row through handleBunchedData, removes a bunch, or just
 * repaints, and it restores the user's selection after each change. handleBunchedData edits a copy
 * of the message: it works out a status string and the remaining shares, asks for a settlement
 * date asynchronously, and raises the refreshSort flag. init starts a task that runs every two
 * seconds; when the flag is set, it re-sorts the table and reselects the rows. init must run
 * before deinit, which stops that task.
 */
package com.rentazo.allocationBunching.view;

import com.rentazo.allocationBunching.SettlementDateUtil;
import com.rentazo.allocationBunching.data.fields.AllocateBunchFields;
import com.rentazo.allocationBunching.resources.AllocationBunchingBundle;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.CopySelectedAction;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ThreadFactories;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

public class TradeView extends AllocateAccountView {
    JMenuItem insertFieldMI, editFieldMI;

    /**
     * Shared by all instances; the menu and tab labels below are resolved from it once, when the
     * class loads.
     */
    public static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
		AllocationBunchingBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final String TRADES_VIEW_NAME =
	resourceHandler.getResourceString("tab.name.order.trades");
    public static final String allocateMenu =
	resourceHandler.getResourceString("menu.label.allocate");
    public static final String bunchMenu =
	resourceHandler.getResourceString("menu.label.bunch");
    public static final String viewBunchMenu =
	resourceHandler.getResourceString("menu.label.view.bunch");
    public static final String unBunchMenu =
	resourceHandler.getResourceString("menu.label.unbunch");

    /**
     * These three values, along with "Working", "Incomplete", "Order Complete" and "Bunched", are
     * the status texts handleBunchedData writes into field 65325.
     */
    public static final String NA_STRING = "N/A";
    public static final String MULTIPLE_STRING = "Multiple";
    public static final String PARTIAL_STRING = "Partial";

    /**
     * The column set passed to the superclass by the constructor; allColumnfieldIDs is the wider
     * set offered by getAllColumnFields.
     */
    private static OELogViewItem[] columnfieldIDs = AllocateBunchFields.columnfieldIDs;
    private static OELogViewItem[] allColumnfieldIDs = AllocateBunchFields.allColumnfieldIDs;

    /**
     * Created in init and shut down in deinit; both stay null until init runs, so deinit must not
     * be called first.
     */
    private ScheduledExecutorService summaryUpdateService;
    private ScheduledFuture<?> summaryScheduledFuture;

    /**
     * Set by handleBunchedData and cleared by the scheduled sort task once it has sorted; it is
     * atomic because those two run on different threads.
     */
    private AtomicBoolean refreshSort = new AtomicBoolean(false);

    /**
     * Set true by message 57 and back to false by message 58 in writeMessage.
     */
    protected boolean refresh = false;
    
    public TradeView(String frameID) {
	super(frameID, columnfieldIDs);
	tableView.setName("oe.allocation.table.trade.view");
    	NSwingUtils.showGrid(tableView, false);
    }
    
    public void init() {
	installListeners();
	
	// Paired with endDrawDelay in deinit.
	tableModel.startDrawDelay(2000);
	
	summaryUpdateService = Executors.newSingleThreadScheduledExecutor(ThreadFactories.newFactory(getClass().getSimpleName() + " Summary Update"));

	SortTableColumn sortTableColumn = new SortTableColumn();

	// Fixed delay means the next run starts 2000 ms after the previous one finishes, so sort runs
	// never overlap.
	summaryScheduledFuture = summaryUpdateService.scheduleWithFixedDelay(sortTableColumn, 2000, 2000, TimeUnit.MILLISECONDS);
    }

    public void deinit() {
	tableModel.endDrawDelay();
	
	// Passing true interrupts a sort run that is in progress; shutdown then stops the executor
	// thread.
	summaryScheduledFuture.cancel(true);
	summaryUpdateService.shutdown();

    }
    
    public String getViewName() {
	return TRADES_VIEW_NAME;
    }
    
    public String getViewID() {
	return "account.view.trades";
    }
    
    public OELogViewItem[] getAllColumnFields() {
	return allColumnfieldIDs;
    }
    
    public OELogViewItem[] getColumnFields() {
	return columnfieldIDs;
    }

    public void clearTable() {
	tableModel.clearTable();
    }

    public void clearAccountEntries(OEMessage message) {
	// Field 60 carries the account number; a message without it removes nothing.
	OEFieldLong acctNum = (OEFieldLong) message.findField(60);
	if (acctNum != null) {
	    int accountNum = acctNum.getInteger();
	    clearAccountEntries(accountNum);
	}
    }

    public void clearAccountEntries(int accountNum) {
	// Walks from the last row down, so deleting row j never shifts rows that are still to be
	// checked. With rows 0 to 4 and rows 3 and 4 matching, both are removed without skipping
	// either.
	for (int j = tableModel.getRowCount() - 1; j >= 0; j--) {
	    OEMessage rowMessage = tableModel.getRowMessage(j);
	    if (rowMessage != null) {
		OEFieldLong acctNum2 = (OEFieldLong) rowMessage.findField(60);
		if (acctNum2 != null && acctNum2.getInteger() == accountNum)
		    tableModel.deleteRow(new MessageTableRowAdaptor(rowMessage));
	    }
	}
    }

    public void writeMessage(OEMessage message) {
	// For 231, 83 and 236, the selection is captured as row adaptors rather than indexes, because
	// a full data-changed event clears the JTable selection and rows may move. The adaptors are
	// then looked up again by setSelectedRows. For 259, every row is marked dirty before the
	// repaint.
	int type = message.getID();
	switch (type) {
	    case 57 :
		refresh = true;
		clearAccountEntries(message);
	    	break;
	    case 58 :
	    	refresh = false;
	    	break;
	    case 231 :
		List<MessageTableRowAdaptor> rows = getSelectedRowAdaptors();
	    	handleRemoveBunch(message);
	    	tableModel.fireTableDataChanged();
	    	setSelectedRows(rows);
	    	break;
	    case 83 :
		rows = getSelectedRowAdaptors();
	    	handleBunchedData(message);
	    	tableModel.fireTableDataChanged();
	    	setSelectedRows(rows);
	    	break;
	    case 236 :
		rows = getSelectedRowAdaptors();
	    	// Only refresh the table; the selection is kept.
	    	tableModel.fireTableDataChanged();
	    	setSelectedRows(rows);
		break;
	    case 259 :
		tableModel.setAllDirty();
	    	tableModel.fireTableDataChanged();
	    	break;
	}
    }

    public void handleBunchedData(OEMessage inMessage) {
	// Tells the scheduled SortTableColumn task that a re-sort is due on its next run.
	refreshSort.set(true);
	
	boolean toAdd = true;
	boolean addPartial = false;
	String sStatus = NA_STRING;
	int iShares = 0;
	int iAllocated = 0;

	// Every later field change goes to this copy, and the row adaptor wraps the copy, not
	// inMessage.
	OEMessage message = inMessage.copy();

	// Only whether field 223 is present decides the status here: with neither bunch flag nor field
	// 247 the status is N/A; without 223 it is Working or Incomplete; with 223 it is Order
	// Complete or Bunched.
	boolean isBunched = AllocateAccountPanel.isBunched(message);
	boolean hasBunchedID = (message.findField(247) != null);
	if (!isBunched && !hasBunchedID) {
	    sStatus = NA_STRING;
	} else if (message.findField(223) == null) {
	    if (AllocateAccountPanel.isAutoBunchedSingleOrder(message))
		sStatus = "Working";
	    else
		sStatus = "Incomplete";
	} else {
	    if (AllocateAccountPanel.isAutoBunchedSingleOrder(message))
		sStatus = "Order Complete";
	    else
		sStatus = "Bunched";
	}
	OEUtil.addAccountNameFields(message);
	// A settlement date (1221) is requested only when none is present and both an exchange (29)
	// and an order time exist. The reply is added to this same copy later, through the listener.
	OEFieldDateTime field = (OEFieldDateTime) message.findField(1221);
	if (field == null) {
	    OEFieldLong exchangeField = (OEFieldLong)message.findField(29);
	    if (exchangeField != null) {
		OEFieldDateTime dateTimeField = message.getDateTime();
		if (dateTimeField != null) {
		    long orderTimestamp = dateTimeField.getTime();
		    Long requestID = SettlementDateUtil.getRequestId();
		    MySettlementDateListener settlementDateListener = new MySettlementDateListener(message);
		    SettlementDateUtil.requestSettlementDate(requestID, exchangeField.getInteger(), orderTimestamp, settlementDateListener);
		}
	    }    
	}
	
	// Field 84 is the allocated count and 22 the total shares. With 100 shares: 100 allocated
	// leaves toAdd false, so the row is neither added nor updated. With 40 allocated, the row is
	// added as partial, and field 37 later becomes 60. With 0 or a negative count, field 37 is set
	// to 100 and the row is added. Without field 84, the row is added and field 37 is left as it
	// was.
	if (message.findField(84) != null) {
	    OEFieldLong oefShares = message.getLong(22);
	    OEFieldLong oefAllocated = message.getLong(84);

	    iShares = oefShares.getInteger();
	    iAllocated = oefAllocated.getInteger();

	    if (iAllocated >= iShares) {
		toAdd = false;
	    } else if (iAllocated > 0) {
		addPartial = true;
		toAdd = false;
		if (isBunched)
		    sStatus = MULTIPLE_STRING;
		else
		    sStatus = PARTIAL_STRING;
	    } else if (iAllocated <= 0) {
		OEFieldLong lvsSharesField = new OEFieldLong(37, iShares);
		message.replaceField(lvsSharesField);
	    }
	}
	// The status is written last, after the partial branch may have replaced it with Multiple or
	// Partial.
	message.replaceField(new OEFieldString(65325, sStatus));

	MessageTableRowAdaptor rowAdaptor = new MessageTableRowAdaptor(message);

	if (toAdd) {
	    tableModel.replaceOrAddIfNotPresent(rowAdaptor, false);
	} else if (addPartial) {
	    // Field 37 is set to the unallocated remainder, shares minus allocated.
	    OEFieldLong lvsSharesField = new OEFieldLong(37, iShares - iAllocated);
	    message.replaceField(lvsSharesField);
	    tableModel.replaceOrAddIfNotPresent(rowAdaptor, false);
	}

    }

    /*
     * Adds the settlement date to the message once it arrives, if the message has none yet.
     */
    private class MySettlementDateListener implements SettlementDateUtil.SettlementDateListener {
	/**
	 * Held only until the first reply; handleSettlementDateReply nulls it.
	 */
	OEMessage	message;
	public MySettlementDateListener(OEMessage message) {
	    this.message = message;
	}
    	/**
    	 * Takes the message and clears the reference first, so a repeated reply finds null and
    	 * changes nothing. A date is added only when the error code is 0 and the timestamp is
    	 * positive, and only if field 1221 is still absent, so an existing date is never
    	 * overwritten.
    	 */
    	@Override
    	public void handleSettlementDateReply(SettlementDateUtil.SettlementDateData data) {
	    OEMessage tmpMessage = message;
	    message = null;
    	    if (data != null && tmpMessage != null) {
    		long settlementDateTimestamp = data.getSettlementDate();
    		if (data.getErrorCode() == 0 && settlementDateTimestamp > 0L) {
    		    OEFieldDateTime field = (OEFieldDateTime)tmpMessage.findField(1221);
    		    if (field == null) {
    			field = new OEFieldDateTime(1221, settlementDateTimestamp);
    			tmpMessage.addField(field);
    		    }
    		}
    	    }
    	}
    }

    private void handleRemoveBunch(OEMessage message) {
	// Field 85 holds the bunch ID; the row is deleted by matching that field's ID and display
	// text.
	OEField bunchField = message.findField(85);
	if (bunchField != null)
	    tableModel.deleteRow(bunchField.getID(), bunchField.getDisplayString());
    }

    /**
     * Builds a type 236 message from the given shares field, fields 86, 24 and 237 of message, and
     * fields 68, 26, 19 and 24 of selectedRow, in that order. Field 24 is added from both sources.
     */
    public OEMessage createAllocatedMessage(OEField sharesField, OEMessage message, OEMessage selectedRow) {
	OEMessage returnMessage = OEMessageFactory.createOEMessage(236);

	returnMessage.addField(sharesField);

	returnMessage.addField(message.findField(86));
	returnMessage.addField(message.findField(24));
	returnMessage.addField(message.findField(237));
	returnMessage.addField(selectedRow.findField(68));
	returnMessage.addField(selectedRow.findField(26));
	returnMessage.addField(selectedRow.findField(19));
	returnMessage.addField(selectedRow.findField(24));
	return returnMessage;
    }

    public void doMouseReleased(MouseEvent me) {
    }	

    public void doMousePressed(MouseEvent me) {
    }	

    public void doMouseClicked(MouseEvent me) {
    }	

    public void trackExecution(int[] rows) {
    }

    public void trackOrder(int row) {
    }

    public void doMouseDoubleClicked(MouseEvent me) {
	// Do nothing for now.
    }	

    public void addListSelectionListener(ListSelectionListener lslNew) {
	tableView.getSelectionModel().addListSelectionListener(lslNew);
    }

    /**
     * Returns the selected row messages in selection order; the list is empty when nothing is
     * selected.
     */
    public List<OEMessage> getSelectedRows() {
	List<OEMessage> retVector = new Vector<>();
	int[] rows = tableView.getSelectedRows();
	if (rows.length > 0) {
	    for (int i = 0; i < rows.length; i++) {
		OEMessage message = tableModel.getRowMessage(rows[i]);
		retVector.add(message);
	    }
	}
	return retVector;
    }

    public List<MessageTableRowAdaptor> getSelectedRowAdaptors() {
	List<MessageTableRowAdaptor> retVector = new Vector<>();

	int[] rows = tableView.getSelectedRows();
	if (rows.length > 0) {
	    for (int i = 0; i < rows.length; i++) {
		MessageTableRowAdaptor message = tableModel.getRow(rows[i]);
		retVector.add(message);
	    }
	}
	return retVector;
    }

    /**
     * Bounded by the view's row count; rows whose message is null are skipped.
     */
    public Vector<OEMessage> getAllRows() {
	Vector<OEMessage> retVector = new Vector<>();

	for (int i = 0; i < tableView.getRowCount(); i++) {
	    OEMessage message = tableModel.getRowMessage(i);
	    if (message != null)
		retVector.addElement(message);
	}

	return retVector;
    }

    /**
     * Scans every row, so when several rows share the bunch ID the last one wins; returns null
     * when none match.
     */
    public OEMessage getRowFromBunchID(int bunchID) {
	OEMessage retMsg = null;
	for (int i = 0; i < tableView.getRowCount(); i++) {
	    OEMessage message = tableModel.getRowMessage(i);
	    if (message != null) {
		OEField bunchField = message.findField(85);
		if (bunchField != null && bunchField.getDataAsInt() == bunchID)
		    retMsg = message;
	    }
	}
	return retMsg;
    }

    /** 
     * Returns the index of the row that is currently selected
     * @return new row
     */
    public int getSelectedRowNumber() {
	return tableView.getSelectedRow();
    }

    /** 
     * Clears the users message selection
     */
    public void clearSelection() {
	tableView.clearSelection();
    }

    /**
     * Sets the row selection to the inputted value
     * 
     * @param newRow
     *            the new row to be selected
     */
    public void setSelectedRow(int newRow) {
	// An empty table is left unselected. With 5 rows, 7 becomes 0, 5 becomes 4 and -2 becomes 0;
	// with a single row, row 0 is always chosen.
	int iRows = tableView.getRowCount();
	if (iRows > 0) {
	    // ensure row is valid
	    if ((newRow > iRows) || (iRows == 1))
		newRow = 0;
	    if (newRow == iRows)
		newRow--;
	    if (newRow < 0)
		newRow = 0;
	    tableView.setRowSelectionInterval(newRow, newRow);
	}
    }

    /*
     * Selects a list of rows
     */
    public void setSelectedRows(int[] rows) {
	int numRows = tableView.getRowCount();
	// Adds to the current selection and stops after numRows entries even if rows holds more. An
	// index rejected by the table raises IllegalArgumentException, which is ignored so the rest
	// are still selected.
	for (int i = 0; ((i < numRows) && (i < rows.length)); i++) {
	    if ((rows[i] <= numRows) && (rows[i] >= 0)) {
		try {
		    tableView.addRowSelectionInterval(rows[i], rows[i]);
		} catch (IllegalArgumentException iae) {
		}
	    }
	}
    }
    /*
     * Selects a list of rows
     */
    public void setSelectedRows(List<MessageTableRowAdaptor> rows) {
	int numRows = tableView.getRowCount();
	// Each adaptor is looked up again in the model, so a row that has moved is reselected at its
	// new index, and a row that is no longer found is skipped. The existing selection is not
	// cleared first.
	OELogTableModel model = (OELogTableModel) tableView.getModel();
	for (MessageTableRowAdaptor message : rows) {
	    int rowIndex = model.findRow(message);
	    if (rowIndex <= numRows && rowIndex >= 0) {
		try {
		    tableView.addRowSelectionInterval(rowIndex, rowIndex);
		} catch (IllegalArgumentException iae) {
		}
	    }
	}
    }

    /**
     * Used if we need to get a reference to the message used to create the row
     * 
     * @return OEMessage used to create the selected row;
     */
    public OEMessage getSelectedRow() {
	OEMessage message = null;
	try {
	    // With no selection the index is -1; if the lookup throws ArrayIndexOutOfBoundsException,
	    // null is returned.
	    message = tableModel.getRowMessage(tableView.getSelectedRow());
	} catch (ArrayIndexOutOfBoundsException aiob) {
	}
	return message;
    }

    /**
     * Sets the row selection to the row found to contain the given message.
     * 
     * @param msg
     *            to find in table
     * @return true if selection was changed. false, otherwise
     */
    public boolean selectRowWith(OEMessage msg) {
	boolean selected = false;

	MessageTableRowAdaptor msgRow = new MessageTableRowAdaptor(msg);
	// Returns false, leaving the selection unchanged, when the message has no row; otherwise the
	// row is selected through setSelectedRow's clamping.
	int row = tableModel.findRow(msgRow);

	if (row > -1) {
	    setSelectedRow(row);
	    selected = true;
	}
	return selected;
    }

    protected void installListeners() {
    // Clears the popup first, so calling this again does not add duplicate items.
    rowPopupMenu.removeAll();

    KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
    CopySelectedAction copyAction = new CopySelectedAction(this, COPY_SELECTED_MENU);
    // Ctrl+C is bound through the input map and action map under the COPY_SELECTED_MENU key. The
    // menu item shows the same keystroke but uses the same action.
    tableView.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, COPY_SELECTED_MENU);
    tableView.getActionMap().put(COPY_SELECTED_MENU, copyAction);

    JMenuItem copySelectedMenuItem = new JMenuItem(copyAction);
    copySelectedMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
    rowPopupMenu.add(copySelectedMenuItem);
    JMenuItem debugOrderMenuItem = new JMenuItem("Show OE Message (Debug)");
    rowPopupMenu.add(debugOrderMenuItem);
    debugOrderMenuItem.addActionListener(e -> debugShowOEMessageAction());

    }

    private void debugShowOEMessageAction() {
    OEMessage message = null;
    int row = tableView.getSelectedRow();
    if (row != -1) {
	// Converts the view index to a model index, because sorting reorders the view relative to the
	// model.
	int mrow = tableView.convertRowIndexToModel(row);
	message = tableModel.getRowMessage(mrow);
    }
    if (message != null) {
	OEUtil.showInDebugDialog(this, message);
    }
    }

    public JScrollPane createTable() {
	JScrollPane scrollPane = super.createTable();
	// Multiple-interval selection allows several trades to be picked at once for allocation or
	// bunching.
	tableView.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

	// Set the cell renderer into the table
	cellRenderer = new ColorRenderer() {
	    // Builds a "status.side" key for OEColorDefaults. For example, trade type 5 with action
	    // 65316 gives the executed status, a dot and the sell string. Side drops to default when
	    // field 223 is missing or false, so incomplete bunches get only the status colour.
	    protected Color getColor(OEMessage items) {
		String side = "default";
		String status = "default";
		OEField oeField = items.findField(26);
		if (oeField instanceof OEFieldTradeType) {
		    OEFieldTradeType tradeType = (OEFieldTradeType)oeField;
		    switch (tradeType.getInteger()) {
			case 1: case 4: case 7:
			    side = OrderEntryStrings.BUY_STRING;
			    break;
			case 2: case 5:
			    side = OrderEntryStrings.SELL_STRING;
			    break;
			case 3: case 6:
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
		
		oeField = items.findField(25);
		if (oeField instanceof OEFieldAction) {
		    OEFieldAction action = (OEFieldAction)oeField;
		    switch (action.getInteger()) {
			case 65316 :
			    status = OrderEntryStrings.STATUS_EXECUTED;
			    break;
			default:
			    status = action.getDisplayString();
			    break;
		    }
		}

		oeField = items.findField(223);
                if (oeField instanceof OEFieldBoolean) {
                OEFieldBoolean isComplete = (OEFieldBoolean)oeField;
                    if (!isComplete.getBoolean())
                    	side = "default";
                } else if (oeField == null) {
                    side = "default";
                }
		
		StringBuffer buffer = new StringBuffer(status);
		buffer.append(".");
		buffer.append(side);
		return OEColorDefaults.getColor(buffer.toString());
	    }

        // On selected cells, draws three-pixel bands in the focus colour along the top and bottom
        // edges, over the normal painting.
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            int cellRectX = 0;
            int cellRectY = 0;
            int cellRectWidth = getWidth();
            int cellRectHeight = getHeight();

            if (isSelected) {
                g.setColor(AllocateAccountView.focusColor);
                g.drawLine(cellRectX, cellRectY,cellRectWidth,cellRectY);
                g.drawLine(cellRectX, cellRectY+1,cellRectWidth,cellRectY+1);
                g.drawLine(cellRectX, cellRectY+2,cellRectWidth,cellRectY+2);
                g.drawLine(cellRectX, cellRectHeight-1,cellRectWidth,cellRectHeight-1);
                g.drawLine(cellRectX, cellRectHeight-2,cellRectWidth,cellRectHeight-2);
                g.drawLine(cellRectX, cellRectHeight-3,cellRectWidth,cellRectHeight-3);
            } 

        }
        };
	return scrollPane;
    }

    class SortTableColumn implements Runnable {
	/**
	 * Does the sort through an InvokeLater block and waits for it. It sorts only when refreshSort
	 * is set, and it captures and restores the selection around the sort.
	 */
	public void run() {
	    new InvokeLater() {
		public void run() {
		    if (refreshSort.get()) {
			List<MessageTableRowAdaptor> rows = getSelectedRowAdaptors();
			sortTableColumn();
			refreshSort.set(false);
			setSelectedRows(rows);
		    }
		}
	    }.invokeAndWait(true);
	}
    }

    @Override
    public void print(boolean showPreview) {
    	// Prints the table in landscape orientation with an empty title and no extra totals
    	// argument.
    	PDFPrint.instance().printTableWithTotals(tableView, null, "", PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
}

}
