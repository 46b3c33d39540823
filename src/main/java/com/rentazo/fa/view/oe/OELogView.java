/*
 * Shows an account's order log in a table that keeps at most a fixed window of rows in memory and
 * loads the rest from the server when needed. issuePositionQuery builds a query with the toolbar
 * filter, a status bitmask and a client query ID. OrderLogPositionListener keeps only replies
 * tagged with the current ID: a header message gives the total size and chunk size, and each row
 * goes through writeMessage into handleOrderData. That list is padded with nulls so its indexes
 * match log positions, and it replaces the table data once the announced count arrives. getValueAt
 * later requests a chunk around any null row it meets, while live messages are added at the top or
 * bottom and the view follows them only while scrolled to that end.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.AccountViewsDisplayStringHelper;
import com.rentazo.fa.data.oe.FilteredMessageListener;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldSolicited;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OESearchCriteria;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OETrackingMessageReceivedEvent;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.ToolBarFilterData;
import com.rentazo.fa.data.oe.fields.LogFields;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.positions.PositionRequeryListener;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.HistoryEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.OEMessageCollector;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.banner.BanneredPanel;
import com.rentazo.fa.view.oe.helpers.ConfirmDeclinedException;
import com.rentazo.fa.view.oe.helpers.OEAVDefaultDoubleClickOp;
import com.rentazo.fa.view.oe.listeners.HistoryListener;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Besides showing the table, the requery callback blanks the loaded rows and the filtered-message
 * callback advances the chunk count.
 */
public class OELogView
		extends OEAccountView
		implements HistoryListener, PositionRequeryListener, FilteredMessageListener, OEMessageCollector {
	
	/**
	 * Read once when the class loads; when the system property is true, addFilterData sends the
	 * symbol as typed instead of replacing it with the resolved symbol data's own symbol string.
	 */
	private static final boolean alwaysSubmitTypedSymbol = Boolean.getBoolean("alwaysSubmitTypedSymbol");
	/**
	 * Row list being built for the next setTableData call; index i holds log row i, or null when
	 * that row is not loaded, so its positions must stay aligned with the log.
	 */
	private List<MessageTableRowAdaptor> replacementData = new ArrayList<MessageTableRowAdaptor>(0);
	/**
	 * Total number of log rows reported by the size header of the last reply, plus one for each
	 * live row added since then.
	 */
	private int logSize = 0;
	/**
	 * Number of row messages the current reply will deliver; fetchCount is compared against it to
	 * detect that the chunk is complete.
	 */
	private int incomingChunkSize = 0;
	/**
	 * Log index of the first row of the loaded chunk; handleOrderData and the reply header both
	 * pad up to it with nulls.
	 */
	private int currentOffset = 0;
	/**
	 * True while the view should follow new rows; writeMessage recomputes it from the scroll
	 * position for each live row, and setDefaults forces it true when the order or filter changes.
	 */
	private boolean syncScrolling = true;
	/**
	 * True from a refresh until the first demand load; it decides where the first chunk's rows are
	 * placed and which sort field the query sends.
	 */
	private boolean firstChunk = true;
	/**
	 * Whether new entries go at the top of the table; setDefaults reads it from the defaults.
	 */
	private boolean topDown = false;
	/**
	 * Account names last registered with PositionDataCollection, kept so that the same set can be
	 * unregistered later.
	 */
	private Set<String> accountNames = new HashSet<String>();
	/**
	 * Last status filter string seen; setDefaults compares against it to decide whether a requery
	 * is needed.
	 */
	private String globalFilterString = null;
	/**
	 * Set by issuePositionQuery when the filter date is not today; while it is set, live rows are
	 * not added.
	 */
	private boolean isHistoryQuery = false;
	/**
	 * A single listener instance, so that the registration guarded by listenerAdded always uses
	 * the same object.
	 */
	private final OrderLogPositionListener orderLogPositionListener = new OrderLogPositionListener(this);
	/**
	 * Guards the event registry registration so that it happens only once per add and remove
	 * cycle.
	 */
	private final AtomicBoolean listenerAdded = new AtomicBoolean(false);
	
	// max number of messages we are holding in memory - areas of the log not in the max number range are demand loaded into memory from the server
	public static final int MAX_ROWS_IN_EXPORT_TABLE;
	
	/**
	 * Menu item labeled with the cancel text; the cancel branch of LogItemMenuItemHandler matches
	 * its command.
	 */
	JMenuItem editFieldMI;
	
	protected static final String EDIT_COMMISSION_MENU = "Edit Commission";
	
	private static final String EVENT_STRING = "OEMessageReceivedEvent";
	
	static {
		// A missing or non-numeric property makes parseInt throw NumberFormatException, which
		// keeps 1000. A value below 1000 is also replaced by 1000, so the window is never smaller
		// than 1000 rows: 500 gives 1000, 3000 gives 3000.
		final int MIN_ROWS_IN_EXPORT_TABLE = 1000;
		int tmpCacheSize = 1000;
		try {
			tmpCacheSize = Integer.parseInt(System.getProperty("orderLogCacheSize"));
			if (tmpCacheSize < MIN_ROWS_IN_EXPORT_TABLE) {
				tmpCacheSize = 1000;
			}
		} catch (NumberFormatException nfe) {
			// do nothing, use default value
		}
		MAX_ROWS_IN_EXPORT_TABLE = tmpCacheSize;
	}
	
	public static String LOG_VIEW_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.order.log");
	private static OELogViewItem allColumnfieldIDs[] = LogFields.allColumnfieldIDs;
	private static OELogViewItem columnfieldIDs[] = LogFields.columnfieldIDs;
	
	/**
	 * Set by a message of ID 55 and cleared by one of ID 47 in writeMessage; while it is set, live
	 * rows are not added.
	 */
	private boolean refresh = false;
	
	/**
	 * Action values that logMessage lets through; setStatusFilter replaces the list, and so does
	 * setDefaults when it sees a new filter string.
	 */
	protected List<Integer> statusIDs;
	
	/**
	 * Shared by all log views. It is seeded from the low 30 bits of the clock, so IDs start
	 * non-negative and differ between runs, and it is incremented for each new query.
	 */
	private static AtomicInteger nextQueryID = new AtomicInteger((int) (System.currentTimeMillis() & 0x3FFFFFFF));
	/**
	 * ID stamped on outgoing queries; replies carrying any other ID are ignored, so changing it
	 * discards late replies to older queries.
	 */
	private int clientQueryID;
	/**
	 * Set when getValueAt requests a chunk and cleared when the chunk completes or the result is
	 * empty, so scrolling over many null rows issues one query at a time.
	 */
	private boolean queryPending = false;
	
	/**
	 * issuePositionQuery does nothing while this is false.
	 */
	private boolean showLog = true;
	private BanneredPanel banneredPanel;
	private JScrollPane logtable;
	
	/**
	 * Counts the row messages of the current reply, including filtered ones reported through
	 * filteredMessage.
	 */
	private final AtomicInteger fetchCount = new AtomicInteger(0);
	
	/**
	 * Collection key sent with queries and tracking events; 0 means no collection is set.
	 */
	private int collectionID = 0;
	
	/**
	 * Passes every column item to the base view; the visible column set is kept separately in
	 * columnfieldIDs.
	 */
	public OELogView(OEAccountFrame inParent, String frameID, List<Integer> statusID) {
		super(inParent, frameID, allColumnfieldIDs);
		this.statusIDs = statusID;
		
		tableView.setName("oe.accountplus.table.order.log");
		
	}
	
	private void initialize(OELogViewItem columnfieldIDs[]) {
		tableModel = createTableModel(columnfieldIDs);
		tableHeaderDefault = tableModel.getHeaderItems();
		tableHeaderMaster = tableModel.getHeaderItems();
		
		for (OELogViewItem logItem : tableHeaderMaster) {
			tableHeaderHash.put(logItem.getID(), logItem);
		}
		
		logtable = createTable();
		
		setFont(FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10)));
		
		banneredPanel = new BanneredPanel(logtable, null, null);
		
		setLayout(new java.awt.BorderLayout());
		add(banneredPanel, java.awt.BorderLayout.CENTER);
		checkBanners();
	}
	
	@Override
	public void init() {
		
		// The popup items are added before the table model gets its listener. The fresh query ID
		// below makes replies to any query issued before init be ignored.
		installListeners();
		
		// Starts the model's draw delay; deinit ends it.
		tableModel.startDrawDelay(2000);
		
		tableModel.setFieldDisplayHelper(new AccountViewsDisplayStringHelper());
		tableModel.addTableModelListener(new TableChangedListener());
		// reset the query ID
		clientQueryID = nextQueryID.incrementAndGet();
		detachScrollThumb();
		// Registered here and removed in deinit, so filtered ID 16 messages count toward a chunk
		// only while the view is active.
		OEServerConnectionImpl.addFilteredMessageListener(this);
		
	}
	
	@Override
	public void deinit() {
		// Undoes what init and the query setup registered: the draw delay, the event registry
		// listener if one was added, the requery registration for the current names and date, and
		// the filtered-message listener. The base class cleanup runs last.
		tableModel.endDrawDelay();
		if (listenerAdded.compareAndSet(true, false)) {
			EventRegistry.removeListener("OMSPositionMessageReceivedEvent", this);
		}
		PositionDataCollection.getInstance().removeRequeryListener(this, accountNames, getQueryHistoryDate());
		
		OEServerConnectionImpl.removeFilteredMessageListener(this);
		super.deinit();
	}
	
	/**
	 * Adds display fields to the message in place and returns the same instance. Trade messages
	 * also have their commission field replaced by the computed one, and account name fields
	 * added.
	 */
	private OEMessage addComputables(OEMessage message) {
		OEUtil.createStrategyParametersDisplay(message);
		OEUtil.createAlgoParametersOrder(message);
		OESubAccountsData.addSubAccountDisplayField(message);
		
		if (message instanceof OETradeMessage) {
			message.replaceField(((OETradeMessage) message).computeCommission());
			OEUtil.addAccountNameFields(message);
		}
		return message;
	}
	
	@Override
	public String getViewName() {
		return LOG_VIEW_NAME;
	}
	
	@Override
	public String getViewID() {
		return "account.view.log";
	}
	
	@Override
	public void writeMessage(MessageTableRowAdaptor rowAdaptor) {
		// Messages that come in through this entry are treated as live messages, not as query
		// replies.
		writeMessage(rowAdaptor, false);
	}
	
	public void writeMessage(MessageTableRowAdaptor rowAdaptor, boolean fromPositionServer) {
		OEMessage message = rowAdaptor.getOrderMessage();
		
		int type = message.getID();
		// ID 89 falls through to the ID 16 handling only for query replies; a live ID 89 message
		// stops at the break.
		switch (type) {
			case 89:
				if (!fromPositionServer) {
					break;
				}
			case 16:
				message = addComputables(message);
				
				// Gives every written row field 65344, set to false when it is absent.
				if (message.findField(65344) == null) {
					message.addField(new OEFieldSolicited(false));
				}
				
				if (fromPositionServer) {
					// put at appropriate index of array, if first chunk, offset by currentOffset, otherwise, append to end
					handleOrderData(rowAdaptor);
				} else {
					// Live rows are skipped during a history query or a refresh, because the table
					// then holds query results.
					if (!isHistoryQuery && !refresh) {
						// don't write leg messages
						OEField legField = message.findField(887);
						if (!(legField instanceof OEFieldBoolean) || !((OEFieldBoolean) legField).getBoolean()) {
							// don't write snapshot messages
							legField = message.findField(1602);
							// Rows carrying field 1602 as a boolean field are skipped whatever its
							// value.
							if (!(legField instanceof OEFieldBoolean)) {
								
								// add row
								logSize++;
								// Checked before the row is added, so it reflects whether the user
								// was at the end where the new row lands.
								syncScrolling = isSyncScrolling();
								// scroll if needed
								boolean syncTop = syncScrolling && topDown;
								boolean syncBottom = syncScrolling && !topDown;
								
								if (syncTop) {
									// insert at top, then make row 0 visible
									tableModel.addRow(0, rowAdaptor, true);
									tableModel.setRowDirty(0);
									
									// Past the window, the row at index MAX_ROWS_IN_EXPORT_TABLE
									// is passed null, so the data held stays at the window size.
									// With a window of 1000 and 1001 rows, row 1000 is the one
									// cleared.
									if (logSize > MAX_ROWS_IN_EXPORT_TABLE) {
										tableModel.replace(MAX_ROWS_IN_EXPORT_TABLE, null);
									}
									tableView.ensureVisibleRow(0);
								} else if (syncBottom) {
									// append at end, then make the last row visible
									int row = tableModel.addRow(rowAdaptor, true);
									tableModel.setRowDirty(row);
									
									if (logSize > MAX_ROWS_IN_EXPORT_TABLE) {
										// The row one window behind the new row is passed null.
										// With a window of 1000 and the new row at index 1000, row
										// 0 is cleared, and currentOffset advances by one each
										// time the log exceeds the window.
										int removeRow = (row - MAX_ROWS_IN_EXPORT_TABLE);
										if (removeRow >= 0) {
											tableModel.replace(removeRow, null);
										}
										currentOffset++;
									}
									tableView.ensureVisibleRow(row);
								} else {
									// The user is scrolled away from the end. Within the window
									// the real row is stored; beyond it only a null placeholder is
									// added, which getValueAt loads when it scrolls into view.
									if (logSize <= MAX_ROWS_IN_EXPORT_TABLE) {
										if (topDown) {
											// insert at top
											tableModel.addRow(0, rowAdaptor, true);
											tableModel.setRowDirty(0);
											// Keeps the same rows on screen after a row is
											// inserted above them.
											adjustScrollValue(1);
										} else {
											// append at end
											int row = tableModel.addRow(rowAdaptor, true);
											tableModel.setRowDirty(row);
										}
									} else {
										if (topDown) {
											// insert an empty placeholder at top
											tableModel.addRow(0, null, true);
											currentOffset++;
											adjustScrollValue(1);
										} else {
											// append an empty placeholder at end
											tableModel.addRow(null, true);
										}
									}
								}
							}
						}
					}
				}
				break;
			// ID 47 ends a refresh: the table scrolls to the bottom, is redrawn and rendering is
			// enabled.
			case 47:
				scrollToBottom();
				refresh = false;
				tableModel.fireTableDataChanged();
				setRenderTable(true);
				
				break;
			// ID 55 starts a refresh, and live rows are held back until ID 47 arrives.
			case 55:
				refresh = true;
				break;
			default:
		}
		
	}
	
	/**
	 * Collects one reply row, or counts a filtered row when passed null, and installs the
	 * assembled list once fetchCount reaches incomingChunkSize.
	 */
	private void handleOrderData(MessageTableRowAdaptor rowAdaptor) {
		// Counted before the leg check, so skipped leg rows and filtered rows still advance the
		// chunk count.
		fetchCount.incrementAndGet();
		
		// don't replace/add leg messages
		if (rowAdaptor != null) {
			OEField legField = rowAdaptor.findField(887);
			if (!(legField instanceof OEFieldBoolean) || !((OEFieldBoolean) legField).getBoolean()) {
				if (firstChunk) {
					try {
						// Each first-chunk row is inserted at the same index, so later rows go in
						// front of earlier ones and arrival order is reversed within the chunk. If
						// currentOffset is past the list size, the offset drops to 0 and the row
						// is appended.
						replacementData.add(currentOffset, rowAdaptor);
					} catch (IndexOutOfBoundsException ioobe) {
						currentOffset = 0;
						replacementData.add(rowAdaptor);
					}
				} else {
					replacementData.add(rowAdaptor);
				}
			}
		}
		
		// The test is equality, so the chunk is installed only once.
		if (fetchCount.get() == incomingChunkSize) {
			// Pads with nulls from the end of the chunk up to logSize so indexes match log
			// positions. With logSize 5000, chunk 1000 and offset 1500, it adds nulls for 2500
			// through 4999; with offset 4000 it adds none.
			for (int i = (currentOffset + incomingChunkSize); i < logSize; i++) {
				replacementData.add(null);
			}
			
			if (tableModel != null) {
				tableModel.setTableData(replacementData);
				// A fresh list is started because the previous one was handed to the table model.
				replacementData = new ArrayList<MessageTableRowAdaptor>(0);
				tableModel.fireTableDataChanged();
				// Only the first chunk scrolls to the end and shows the table that handleRefresh
				// hid. Later chunks were requested by scrolling, so they keep the user's position.
				if (firstChunk) {
					if (topDown) {
						tableView.ensureVisibleRow(0);
						tableView.setVisible(true);
					} else {
						tableView.ensureVisibleRow(logSize - 1);
						tableView.setVisible(true);
					}
				}
			}
			
			queryPending = false;
		}
	}
	
	@Override
	public void doMouseReleased(MouseEvent me) {
		// nothing to do
	}
	
	@Override
	public void doMousePressed(MouseEvent me) {
		
		if (parent instanceof OEAccountTabbedFrame) {
			// With single-click cycling on, a press runs the same operation as a double click.
			if (((OEAccountTabbedFrame) parent).isSingleClickCycling()) {
				OEAVDefaultDoubleClickOp.doubleClickOperation(parent, me, tableModel, tableView);
			}
		}
	}
	
	@Override
	public void doMouseDoubleClicked(MouseEvent me) {
		OEAVDefaultDoubleClickOp.doubleClickOperation(parent, me, tableModel, tableView);
		
	}
	
	@Override
	protected void handleHeaderClick(MouseEvent e) {
		// Header clicks are consumed and not handled further here.
		e.consume();
	}
	
	// track all selected executions
	@Override
	public void trackExecution(int selectedRows[]) {
		// Row indexes holding every leg of the selected trades; rows that are not loaded give null
		// messages and are skipped.
		ArrayList tradeLegs = getAllLegsForSelectedTrades(selectedRows);
		
		ArrayList<OEMessage> messages = new ArrayList<OEMessage>();
		
		for (int i = 0; i < tradeLegs.size(); i++) {
			OEMessage message = tableModel.getRowMessage(((Integer) tradeLegs.get(i)).intValue());
			if (message != null) {
				// Each tracking message carries field 253 as it is and as a string field 262 built
				// from its display string, along with fields 19 and 60.
				OEMessage trackMessage = OEMessageFactory.createOEMessage(61765);
				OEField orderID = message.findField(253);
				if (orderID != null) {
					OEField targetID = new OEFieldString(262, orderID.getDisplayString());
					trackMessage.addField(targetID);
					trackMessage.addField(orderID);
				}
				trackMessage.addField(message.findField(19));
				trackMessage.addField(message.findField(60));
				addParentOrderData(message, trackMessage);
				
				messages.add(trackMessage);
			}
		}
		if (!messages.isEmpty()) {
			// put the tracked message on the system queue
			int posHistQueryKey = -1; // no query
			// A collectionID of 0 is sent as -1; any other value is sent as it is.
			if (collectionID != 0) {
				posHistQueryKey = collectionID;
			}
			OETrackingMessageReceivedEvent trackEvent = new OETrackingMessageReceivedEvent(this, messages, posHistQueryKey);
			// Nothing is dispatched when the view has no frame ID.
			if (getFrameID() != null) {
				directHandleMessage(trackEvent);
			}
		}
		
	}
	
	@Override
	public void trackOrder(final int row) {
		if (row > -1) {
			OEMessage message = tableModel.getRowMessage(row);
			if (message != null) {
				// Unlike trackExecution, this builds a new field 17 from field 253's display
				// string, uses that for field 262, and also copies field 681.
				OEMessage trackMessage = OEMessageFactory.createOEMessage(61712);
				OEField mainID = message.findField(253);
				if (mainID != null) {
					OEField orderID = new OEFieldOrderID(17, mainID.getDisplayString());
					OEField targetID = new OEFieldString(262, orderID.getDisplayString());
					trackMessage.addField(targetID);
					trackMessage.addField(orderID);
				}
				trackMessage.addField(message.findField(19));
				trackMessage.addField(message.findField(60));
				trackMessage.addField(message.findField(681));
				addParentOrderData(message, trackMessage);
				
				// put the tracked message on the system queue
				OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(this, trackMessage);
				directHandleMessage(trackEvent);
			}
		}
	}
	
	protected void installListeners() {
		// One handler serves both the commission item and the cancel item, telling them apart by
		// action command.
		LogItemMenuItemHandler columnMenuHandler = new LogItemMenuItemHandler();
		
		rowPopupMenu.add(new JSeparator());
		editCommissionMenuItem = new JMenuItem(EDIT_COMMISSION_MENU);
		rowPopupMenu.add(editCommissionMenuItem);
		editCommissionMenuItem.addActionListener(columnMenuHandler);
		
		// The commission item is hidden unless the connected message allows editing; this is
		// decided once, when the menu is built.
		if ((OEServerConnection.getConnectedMessage() != null) && OEServerConnection.getConnectedMessage().canEditCommission()) {
			editCommissionMenuItem.setVisible(true);
		} else {
			editCommissionMenuItem.setVisible(false);
		}
		
		editFieldMI = new JMenuItem(OEAccountView.cancelMenu);
		
		rowPopupMenu.add(editFieldMI);
		
		editFieldMI.addActionListener(columnMenuHandler);
		
		if (UserData.getMasterUser().isFeatureEnabled(60)) {
			JMenuItem orderAnalyzeMI = new JMenuItem(new OrderAnalyzeAction(this));
			rowPopupMenu.add(orderAnalyzeMI);
		}
		
		// Each copy action is bound to one field: 17, 253 and 104 in turn.
		JMenuItem copyOrderIDMI = new JMenuItem(new CopyIDAction(this, 17, copyOrderIDMenu));
		rowPopupMenu.add(copyOrderIDMI);
		
		JMenuItem copyMainOrderIDMI = new JMenuItem(new CopyIDAction(this, 253, copyMainOrderIDMenu));
		rowPopupMenu.add(copyMainOrderIDMI);
		
		JMenuItem copyReferenceIDMI = new JMenuItem(new CopyIDAction(this, 104, copyReferenceIDMenu));
		rowPopupMenu.add(copyReferenceIDMI);
	}
	
	@Override
	protected OELogTableModel createTableModel(OELogViewItem columnfieldIDs[]) {
		// Anonymous model whose getValueAt drives demand loading: reading a null row while no
		// query is pending requests a chunk around that row.
		return new OELogTableModel(columnfieldIDs, true, this) {
			
			@Override
			public Object getValueAt(int row, int col) {
				try {
					int[] type = getColumnType(col);
					
					MessageTableRowAdaptor message = getRow(row);
					
					if (message == null && !queryPending) {
						
						queryPending = true;
						// Any demand load ends first-chunk mode. That changes the sort field sent
						// and makes handleOrderData append rows in arrival order.
						firstChunk = false;
						
						// request a chunk around the missing row, clamped to the log bounds
						int queryRow;
						// Near the end, the chunk is taken as the last window; otherwise it starts
						// half a window before the row, and negative values clamp to 0. With a
						// window of 1000 and 5000 rows, row 4800 gives 4000, row 2000 gives 1500
						// and row 100 gives 0.
						if (row + (MAX_ROWS_IN_EXPORT_TABLE / 2) > logSize) {
							queryRow = logSize - MAX_ROWS_IN_EXPORT_TABLE;
						} else {
							queryRow = row - (MAX_ROWS_IN_EXPORT_TABLE / 2);
						}
						
						if (queryRow < 0) {
							queryRow = 0;
						}
						
						// Keeps the current query ID, so the reply still passes the ID check in
						// the listener.
						issuePositionQuery(queryRow, false);
					}
					
					// The cell shows what the null row yields for now; the loaded data appears
					// once the chunk is installed.
					return getFieldObject(row, col, type);
				} catch (ArrayIndexOutOfBoundsException e) {
					// An out-of-range index reads as an empty cell.
					return null;
				}
			}
			
		};
	}
	
	private Container getMyParent() {
		return ViewUtil.getFrame(this);
	}
	
	class LogItemMenuItemHandler implements ActionListener {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			if (cmd.equals(OEAccountView.changeMenu)) {
				int selectedRow = tableView.getSelectedRow();
				if (selectedRow > -1) {
					OEMessage selectedMessage = tableModel.getRowMessage(selectedRow);
					if (selectedMessage != null) {
						try {
							// The deep copy keeps the type change from altering the message shown
							// in the table.
							OEMessage sourceMessage = selectedMessage.deepCopy();
							sourceMessage.setType(61717);
							if (parent instanceof OEAccountTabbedFrame) {
								((OEAccountTabbedFrame) parent).handleChangeParent(sourceMessage);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				
			}
			else if (cmd.equals(OEAccountView.cancelMenu)) {
				int selectedRow = tableView.getSelectedRow();
				
				if (selectedRow > -1) {
					OEMessage message = tableModel.getRowMessage(selectedRow);
					if (message != null) {
						// Multi-leg orders go through cancelMultiLeg and all others through
						// cancelOrder, where a declined confirmation is swallowed.
						if (OEMultiLegOrderUtils.isMultiLegOrder(message)) {
							cancelMultiLeg(message);
						} else {
							try {
								cancelOrder(message, true);
							} catch (ConfirmDeclinedException ex) {
								// user declined so do nothing
							}
						}
					}
				}
			} else if (cmd.equals(EDIT_COMMISSION_MENU)) {
				
				int tableRow = tableView.getSelectedRow();
				if (tableRow < 0) {
					return;
				}
				OEMessage message = tableModel.getRowMessage(tableRow);
				// The dialog is parented to the window that holds this view.
				CommissionEditDialog ced = new CommissionEditDialog(getMyParent(), "Edit Commission", true, message);
				
				ced.setMMParentView(parent);
			}
		}
	}
	
	class TableChangedListener implements TableModelListener {
		
		@Override
		public void tableChanged(TableModelEvent event) {
			// Type -99 is a custom model event type; when it arrives, the view re-pins to its end
			// if it is following new rows.
			if (event.getType() == -99) {
				if (syncScrolling) {
					if (topDown) {
						tableView.ensureVisibleRow(0);
					} else {
						tableView.ensureVisibleRow(tableModel.getRowCount() - 1);
					}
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
	
	// decides if the message should go to this log
	private boolean logMessage(OEMessage message) {
		// Only ID 16 messages with an action field are filtered by action value, and every other
		// message passes. With statusIDs [2, 4], an action of 4 passes and an action of 3 is
		// dropped.
		OEField field = message.findField(25);
		
		message.getID();
		if ((field instanceof OEFieldAction) && (message.getID() == 16)) {
			int action = ((OEFieldAction) field).getInteger();
			return statusIDs.contains(Integer.valueOf(action)); // do the statuses match
		} else {
			return true;
		}
	}
	
	public void setStatusFilter(List<Integer> status) {
		statusIDs = status;
	}
	
	public List<Integer> getStatusFilter() {
		return statusIDs;
	}
	
	public void handleLogMessage(OEMessage message) {
		if (logMessage(message)) {
			// Routed as a live message, not as a query reply.
			writeMessage(new MessageTableRowAdaptor(message));
		}
	}
	
	@Override
	protected void historyEventUpdate(HistoryEvent historyEvent) {
		if (historyEvent != null) {
			OEMessage message = historyEvent.getOrderMessage();
			if (message != null) {
				handleLogMessage(message);
			}
		}
	}
	
	@Override
	public void setFont(Font newFont) {
		// Applies the font through setDefaults with the parent's defaults, or with null when there
		// is no parent.
		super.setDefaults(newFont, parent != null ? parent.getDefaults() : null);
	}
	
	@Override
	public void setDefaults(Font newFont, OrderEntryDefaults orderEntryDefaults) {
		super.setDefaults(newFont, orderEntryDefaults);
		
		// Only when the parent is a logged-in tabbed frame are the settings read, and only then
		// can a requery start.
		if ((parent instanceof OEAccountTabbedFrame) && ((OEAccountTabbedFrame) parent).isLoggedIn()) {
			boolean prevTopDown = topDown;
			topDown = orderEntryDefaults.getBooleanProperty(null, "order.log.new.entries.at.top", false);
			boolean topDownChanged = (prevTopDown != topDown);
			String thisFilterString = orderEntryDefaults.getProperty(null, "oe.key.order.entry.log");
			if (thisFilterString != null) {
				// A trailing comma is dropped before the comparison, so "1,2," and "1,2" count as
				// the same filter.
				if (thisFilterString.endsWith(",")) {
					thisFilterString = thisFilterString.substring(0, thisFilterString.length() - 1);
				}
			}
			
			// A change in entry order or in the status filter clears the table, re-registers for
			// requeries and sends a first-chunk query under a new query ID.
			if (topDownChanged || Util.notEqual(globalFilterString, thisFilterString)) {
				syncScrolling = true;
				statusIDs = OrderStatus.parseOrderLogStatusString(thisFilterString, true);
				
				handleRefresh();
				addRequeryListener();
				issuePositionQuery(0, true);
			}
			
			// Stored after the check so that the next call compares against this value.
			globalFilterString = thisFilterString;
			
			setShowLog(orderEntryDefaults.getBooleanProperty(null, "account.view.show.order.log", false));
		}
	}
	
	private void issuePositionQuery(int offset, boolean resetQueryID) {
		// Without an account, or while the log is hidden, no query is sent and no state changes.
		if (parent.getAccount() != null && isShowLog()) {
			currentOffset = offset;
			// Resets the arrival count for the new reply.
			fetchCount.set(0);
			OEFieldDateTime dateField = getQueryHistoryDate();
			OEFieldLong field;
			// A missing date or today's date selects field 24579 and clears isHistoryQuery. Any
			// other date selects 24629 and sets it, which blocks live rows in writeMessage.
			if ((dateField == null) || dateField.isToday()) {
				field = new OEFieldLong(24579, 2);
				isHistoryQuery = false;
			} else {
				field = new OEFieldLong(24629, 2);
				isHistoryQuery = true;
			}
			
			// A new ID makes any reply still in flight for the previous query be dropped.
			if (resetQueryID) {
				clientQueryID = nextQueryID.incrementAndGet();
			}
			
			StringOut.println("Order Log issue query - offset: " + currentOffset + ", size: " + MAX_ROWS_IN_EXPORT_TABLE + ", queryID: " + clientQueryID);
			OEMessage queryMessage = OEMessageFactory.createOEMessage(field);
			
			// client query id
			queryMessage.setLong(24581, clientQueryID);
			// max rows needed
			queryMessage.setLong(24608, MAX_ROWS_IN_EXPORT_TABLE);
			// get from beginning of DB
			queryMessage.setLong(24609, 0);
			// offset is the current offset in the display table
			queryMessage.setLong(24612, offset);
			
			if (collectionID != 0) {
				queryMessage.setLong(24607, collectionID);
			}
			// sort order depends on the chunk and on the top down setting
			if (firstChunk) {
				if (!topDown) {
					queryMessage.setLong(24622, 0);
				}
			} else if (topDown) {
				queryMessage.setLong(24622, 0);
			}
			
			addFilterData(queryMessage);
			if (parent != null) {
				addOrderLogStatusTypes(queryMessage, parent.getDefaults());
			}
			
			// The reply listener is registered before sending, and the atomic flag keeps repeated
			// queries from registering it again.
			addOrderLogPositionListener();
			
			// Group 1017 is used by default and 1003 when the getOrderLogFromPositionServer
			// property is true. The dontSendAccountLog property stops the send, but the state
			// above has already changed by then.
			int group = 1017;
			if (Boolean.getBoolean("getOrderLogFromPositionServer")) {
				group = 1003;
			}
			if (!Boolean.getBoolean("dontSendAccountLog")) {
				OEServerConnection.sendMessage(queryMessage, group);
			}
		}
	}
	
	/**
	 * Adds the toolbar filter to the query. It adds the account count as field 248, then for each
	 * validated account its number and, when the account collection knows it, its field 24. The
	 * symbol, destination, reference, main order ID, exchange, issuer and user criteria follow.
	 */
	private void addFilterData(OEMessage message) {
		ToolBarFilterData toolbarFilterData = parent.getFilter();
		OESearchCriteria searchCriteria = toolbarFilterData.getSearchCriteria();
		OEMessageAccount messageAccount = parent.getAccount();
		Collection<OEField> accountNumbers = OEUtil.validateAccounts(messageAccount.findFieldsVector(60));
		message.addField(new OEFieldLong(248, accountNumbers.size()));
		OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
		for (OEField field1 : accountNumbers) {
			message.addField(field1);
			OEMessageAccount anotherMessageAccount = accountCollection.getAccount(field1.getDataAsInt());
			if (anotherMessageAccount != null) {
				OEField accountField = anotherMessageAccount.findField(24);
				message.addField(accountField);
			}
		}
		SymbolData symbolData = searchCriteria.getToolBarSymbolData();
		String symbol = searchCriteria.getDefaultSymbol();
		
		// Without toolbar symbol data, the default symbol is looked up in the master user's
		// portfolio. When it is found and alwaysSubmitTypedSymbol is false, its own symbol string
		// replaces the typed one.
		if (symbolData == null) {
			symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbol);
		}
		if (symbolData != null && !alwaysSubmitTypedSymbol) {
			symbol = symbolData.getRentazoSymbol();
		}
		// A single non-blank symbol takes precedence; otherwise every string of every symbol list
		// is added as its own field 19. The exchange is attached only for a symbol that is neither
		// a spread nor multi-leg and has a nonzero exchange.
		if (symbol != null && symbol.trim().length() > 0) {
			message.addField(new OEFieldString(19, symbol));
			if (symbolData != null && !SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
				int exchangeID = symbolData.getExchangeInt();
				if (exchangeID != 0) {
					message.addField(new OEFieldLong(29, exchangeID));
				}
			}
		} else {
			Map<String, SymbolStringList> symbolsMap = searchCriteria.getSymbolList();
			Collection<SymbolStringList> symbolStringLists = symbolsMap.values();
			for (SymbolStringList symbolStringList : symbolStringLists) {
				Collection<String> symbolStrings = symbolStringList.getSymbolStrings();
				for (String symbolString : symbolStrings) {
					message.addField(new OEFieldString(19, symbolString));
				}
			}
		}
		String dest = searchCriteria.getDefaultDest();
		// Destinations follow the same pattern: one default, or else all listed values, duplicates
		// included.
		if (dest != null && dest.trim().length() > 0) {
			message.addField(new OEFieldString(42, dest));
		} else {
			Map<String, Collection<String>> destsMap = searchCriteria.getDestinationList();
			Collection<Collection<String>> destsCollections = destsMap.values();
			for (Collection<String> destsCollection : destsCollections) {
				for (String destString : destsCollection) {
					message.addField(new OEFieldString(42, destString));
				}
			}
		}
		String refID = searchCriteria.getDefaultUserData();
		if (refID != null && refID.trim().length() > 0) {
			message.addField(new OEFieldString(104, refID));
		}
		String orderID = searchCriteria.getDefaultMainOrderID();
		if (orderID != null && orderID.trim().length() > 0) {
			message.addField(new OEFieldString(253, orderID));
		}
		int exchangeInt = searchCriteria.getDefaultExchangeInt();
		// An exchange of 0 means there is no default, so every listed exchange is sent instead.
		if (exchangeInt != 0) {
			message.addField(new OEFieldLong(29, exchangeInt));
		} else {
			Map<OELogViewItem, Collection<Integer>> exchangesMap = searchCriteria.getExchangeList();
			Collection<Collection<Integer>> exchangesCollections = exchangesMap.values();
			for (Collection<Integer> exchangesCollection : exchangesCollections) {
				for (Integer exchInt : exchangesCollection) {
					message.addField(new OEFieldLong(29, exchInt.intValue()));
				}
			}
		}
		String issuerStr = searchCriteria.getDefaultIssuer();
		if (issuerStr != null && issuerStr.trim().length() > 0) {
			message.addField(new OEFieldString(882, issuerStr));
		}
		String userName = searchCriteria.getDefaultUserName();
		if (userName != null && userName.trim().length() > 0) {
			message.addField(new OEFieldString(9, userName));
		} else {
			Map<String, Collection<String>> usersMap = searchCriteria.getUserList();
			// Unlike symbols and destinations, user names are deduplicated before they are added.
			HashSet<String> distinctNames = new HashSet<String>();
			Collection<Collection<String>> usersCollections = usersMap.values();
			for (Collection<String> usersCollection : usersCollections) {
				for (String nameString : usersCollection) {
					distinctNames.add(nameString);
				}
			}
			for (String distinctName : distinctNames) {
				message.addField(new OEFieldString(9, distinctName));
			}
		}
	}
	
	/**
	 * Returns null when there is no filter or the start is today; otherwise it rebuilds the
	 * history start field by field. Calendar months are zero-based, so March comes back as 2 and
	 * is passed on as 3.
	 */
	private OEFieldDateTime getQueryHistoryDate() {
		OEFieldDateTime historyDate = null;
		ToolBarFilterData filterData = parent.getFilter();
		if (filterData != null) {
			OEFieldDateTime dateTime = new OEFieldDateTime(filterData.getSearchCriteria().getHistoryStart());
			historyDate = dateTime.isTodayActual() ? null : dateTime;
			if (historyDate != null) {
				GregorianCalendar gcNow = new GregorianCalendar();
				gcNow.setTime(historyDate.getDate());
				int year = gcNow.get(Calendar.YEAR);
				int month = gcNow.get(Calendar.MONTH);
				int day = gcNow.get(Calendar.DAY_OF_MONTH);
				int hour = gcNow.get(Calendar.HOUR_OF_DAY);
				int min = gcNow.get(Calendar.MINUTE);
				int sec = gcNow.get(Calendar.SECOND);
				historyDate = new OEFieldDateTime(year, month + 1, day, hour, min, sec);
			}
		}
		return historyDate;
	}
	
	private void addRequeryListener() {
		OEMessageAccount messageAccount = parent.getAccount();
		if (messageAccount != null) {
			// Names are gathered from the account numbers through the account collection, and
			// unknown numbers are skipped.
			Vector<OEField> accountNumbers = messageAccount.findFieldsVector(60);
			OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
			Set<String> currentAccountNames = new HashSet<String>();
			for (OEField field : accountNumbers) {
				OEMessageAccount anotherMessageAccount = accountCollection.getAccount(field.getDataAsInt());
				if (anotherMessageAccount != null) {
					OEField accountField = anotherMessageAccount.findField(24);
					currentAccountNames.add(accountField.getDataAsString());
				}
			}
			
			// The old set is removed first under the current date, or under a null date if that
			// finds nothing, before the new set is registered.
			if (!PositionDataCollection.getInstance().removeRequeryListener(this, accountNames, getQueryHistoryDate())) {
				PositionDataCollection.getInstance().removeRequeryListener(this, accountNames, null);
			}
			accountNames = currentAccountNames;
			PositionDataCollection.getInstance().addRequeryListener(this, accountNames, getQueryHistoryDate());
		}
	}
	
	private void addOrderLogPositionListener() {
		if (listenerAdded.compareAndSet(false, true)) {
			EventRegistry.addListener("OMSPositionMessageReceivedEvent", orderLogPositionListener);
		}
	}
	
	private class OrderLogPositionListener extends EREventListener {
		
		public OrderLogPositionListener(@SuppressWarnings("exports") Object obj) {
			super(obj);
		}
		
		@Override
		public void doEvent(final EventObject event) {
			// Handling is deferred through InvokeLater, and exceptions are printed, not thrown.
			new InvokeLater(event) {
				
				@Override
				public void run() {
					try {
						final EventObject event = (EventObject) getObject();
						doEventLater(event);
					} catch (Exception e) {
						StringOut.printException(e);
					}
				}
			}.invoke();
		}
		
		private void doEventLater(EventObject event) {
			if (event == null) return;
			
			final OEMessage message = ((OEMessageReceivedEvent) event).getMessage();
			if (message == null) return;
			
			// Drops replies to any query other than the current one, and also messages that lack
			// the ID field.
			OEFieldLong intendedClientField = (OEFieldLong) message.findField(24581);
			if (intendedClientField == null || intendedClientField.getDataAsInt() != clientQueryID) {
				return;
			}
			
			switch (message.getID()) {
				// Row messages of ID 89 and 16 are written as query replies.
				case 89:
					// fall through
				case 16:
					writeMessage(new MessageTableRowAdaptor(message), true);
					
					break;
				case 24578:
					// The reply header gives logSize through its type field. A size of 0 shows the
					// table and clears queryPending, because no rows will follow.
					logSize = message.getType().getDataAsInt();
					
					if (logSize == 0 && tableView != null) { // handle no results
						tableView.setVisible(true);
						queryPending = false;
					}
					// this is the position result count
					OEField resultCount = message.findField(24610);
					
					incomingChunkSize = resultCount.getDataAsInt();
					
					// reset replacement data array for new request
					replacementData = new ArrayList<MessageTableRowAdaptor>(logSize);
					
					// on first chunk, the received rows are the tail of the log
					if (firstChunk) {
						// The first chunk covers the tail of the log: 5000 rows and a 1000-row
						// chunk give an offset of 4000.
						currentOffset = logSize - incomingChunkSize;
					}
					
					// fill in start with null up to current offset
					for (int i2 = 0; i2 < currentOffset; i2++) {
						replacementData.add(null);
					}
					
					break;
				default:
					System.out.println("Unknown message type = " + message.getID());
					break;
			}
			
		}
		
	}
	
	@Override
	protected void handleRefresh() {
		
		// Hides the table until the next first chunk is installed or an empty result arrives,
		// clears the rows, and returns to first-chunk mode at offset 0.
		checkBanners();
		tableView.setVisible(false);
		tableModel.clearTable();
		firstChunk = true;
		currentOffset = 0;
		addRequeryListener();
	}
	
	@Override
	public void initiateRequery() {
		// blank out the current table data
		List<MessageTableRowAdaptor> blankData = new ArrayList<MessageTableRowAdaptor>(replacementData.size());
		for (int i = 0; i < replacementData.size(); i++) {
			blankData.add(null);
		}
		replacementData = blankData;
		tableModel.setTableData(replacementData);
		replacementData = new ArrayList<MessageTableRowAdaptor>(0);
		SwingUtilities.invokeLater(() -> tableModel.fireTableDataChanged());
	}
	
	/**
	 * inbound collection
	 * 
	 * @param collectionID
	 */
	@Override
	public void setCollectionID(int collectionID) {
		// Integer.MAX_VALUE leaves the stored collection ID unchanged; either way, a query with a
		// new ID is issued on the Swing thread at the current offset.
		if (collectionID != Integer.MAX_VALUE)
			this.collectionID = collectionID;
		
		// issue query
		InvokeSwing.now(() -> issuePositionQuery(currentOffset, true));
	}
	
	public boolean isShowLog() {
		return showLog;
	}
	
	public void setShowLog(boolean show) {
		this.showLog = show;
	}
	
	@Override
	public void filteredMessage(OEMessage message) {
		
		// A filtered ID 16 reply still counts toward the chunk, so the chunk completes even when
		// some rows are filtered out.
		if (message.getID() == 16) {
			
			handleOrderData(null);
		}
	}
	
	/**
	 * Builds a bitmask by OR-ing the bits of each parsed status, and unknown statuses add none;
	 * statuses 1 and 2 give 1024 | 8 = 1032. The mask replaces field 24616, and 24655 is set to 2.
	 */
	public static void addOrderLogStatusTypes(OEMessage message, OrderEntryDefaults orderEntryDefaults) {
		int bitMask = 0;
		long modifier;
		
		String logStatus = orderEntryDefaults.getProperty(null, "oe.key.order.entry.log");
		List<Integer> statuses = OrderStatus.parseOrderLogStatusString(logStatus, true);
		for (Integer i : statuses) {
			switch (i.intValue()) {
				case 1:
					modifier = 1024;
					break;
				case 2:
					modifier = 8;
					break;
				case 3:
					modifier = 128;
					break;
				case 4:
					modifier = 1024 * 1024;
					break;
				case 5:
					modifier = 2048 * 1024;
					break;
				case 6:
				case 13:
				case 65113:
					// Several statuses share one value, so listing more than one of them sets the
					// same bits only once.
					modifier = 65536 + 16;
					break;
				case 9:
					modifier = 4096 * 1024;
					break;
				case 10:
					modifier = 8192 * 1024;
					break;
				case 11:
				case 15:
					modifier = 512;
					break;
				case 12:
					modifier = 32;
					break;
				case 14:
				case 65115:
				case 65116:
					modifier = 262144 + 131072 + 256;
					break;
				case 22:
					modifier = 16384 * 1024 * 2;
					break;
				case 25:
					modifier = 16384 * 1024;
					break;
				case 99:
					modifier = 64;
					break;
				case 65114:
					modifier = 32768;
					break;
				default:
					modifier = 0;
			}
			bitMask |= modifier;
		}
		OEFieldLong modifierField = new OEFieldLong(24616, bitMask);
		message.replaceField(modifierField);
		
		OEFieldLong compatabilityFlag = new OEFieldLong(24655, 2);
		message.replaceField(compatabilityFlag);
	}
	
	protected boolean isSyncScrolling() {
		// Checks the end where new rows appear.
		return topDown ? isScrollPointAtTop() : isScrollPointAtBottom();
	}
	
	private boolean isScrollPointAtTop() {
		// The table's grandparent must be the scroll pane for this cast to hold.
		JScrollPane scrollPane = (JScrollPane) tableView.getParent().getParent();
		JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
		int value = scrollBar.getValue();
		int halfRowHeight = tableView.getRowHeight() >> 1;
		// Counts as at the top when within half a row of 0: with 20-pixel rows, a value of 9
		// counts and 10 does not.
		return (value < (halfRowHeight));
	}
	
	private boolean isScrollPointAtBottom() {
		JScrollPane scrollPane = (JScrollPane) tableView.getParent().getParent();
		JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
		int value = scrollBar.getValue();
		int halfRowHeight = tableView.getRowHeight() >> 1;
		// Counts as at the bottom when the viewport's lower edge is within half a row of the
		// maximum. With a maximum of 2000, a 400-pixel viewport and 20-pixel rows, values from
		// 1590 count.
		return ((value + scrollPane.getViewport().getHeight()) >= (scrollBar.getMaximum() - halfRowHeight));
	}
	
	private void adjustScrollValue(int rowsAdjust) {
		int rowHeight = tableView.getRowHeight();
		// Moves the visible rectangle by whole rows; one row of 20 pixels moves it by 20.
		int adjust = rowsAdjust * rowHeight;
		Rectangle visibleRect = tableView.getVisibleRect();
		visibleRect.y += adjust;
		tableView.scrollRectToVisible(visibleRect);
	}
	
	@Override
	public List<String> getActiveSymbolList() {
		// Returns null, not an empty list, when nothing is selected; rows with no symbol are
		// skipped.
		List<String> retval = null;
		int[] selectedRows = tableView.getSelectedRows();
		int len = selectedRows.length;
		if (len > 0) {
			retval = new ArrayList<String>(len);
			for (int ii = 0; ii < len; ii++) {
				String subscribeStr = tableModel.getSymbol(selectedRows[ii]);
				if (subscribeStr != null) {
					retval.add(subscribeStr);
				}
			}
		}
		return retval;
	}
	
	@Override
	public List<OrderMessage> getSelectedOEMessageList() {
		// Returns null when nothing is selected, and rows with no loaded message are skipped.
		List<OrderMessage> retval = null;
		int[] selectedRows = tableView.getSelectedRows();
		if (selectedRows.length > 0) {
			retval = new ArrayList<OrderMessage>();
			OrderMessage msg;
			for (int ii = 0; ii < selectedRows.length; ii++) {
				msg = tableModel.getRowMessage(selectedRows[ii]);
				if (msg != null) {
					retval.add((msg));
				}
			}
		}
		return retval;
	}
	
	@Override
	public JComponent getOEMessageListParent() {
		return this;
	}
	
	@Override
	protected void _calculateFields(OEMessage message, SymbolData symbolData) {
		// stub - log only
	}
	
	@Override
	protected void _calculateFieldsDone() {
		// stub - log only
	}
	
}
