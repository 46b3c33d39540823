/*
 * Keeps a table of average-price rows for one account, fed by order-entry messages. Messages
 * arrive through processObject, history events and position updates, and each path passes them to
 * handleAverageMessage and then to writeMessage. Each new row subscribes its full symbol to market
 * data, and for options also the string in field 882, so row calculations can derive market value,
 * profit and futures cost scaling from the last price. A refresh is bracketed by one message that
 * clears the table and sets refresh and another that ends it. A background task checks
 * summaryNeedsUpdate every six seconds and, when it is set, totals the rows into a position
 * message for the parent frame's summary view. init wires keys, listeners and custom columns;
 * deinit stops the timer, the scheduler and all symbol subscriptions.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.AccountViewsDisplayStringHelper;
import com.rentazo.fa.data.oe.CurrencyConversionException;
import com.rentazo.fa.data.oe.CustomMDLogViewItem;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.OETrackingMessageReceivedEvent;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.PLUtil;
import com.rentazo.fa.data.oe.RowPreservationListener;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.fields.AverageFields;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.event.SymbolListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.HistoryEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.helpers.OEAVDefaultDoubleClickOp;
import com.rentazo.fa.view.oe.listeners.HistoryListener;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Processor;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;
import com.rentazo.util.Util;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class OEAverageView extends OEAccountView implements OEListOwner, Processor,
	HistoryListener, PositionDataListener, RowPreservationListener {

	public static final String AVERAGE_VIEW_NAME =
		OrderEntryStrings.resourceHandler.getString("tab.name.order.average.prices");

	/**
	 * Static alias of the shared AverageFields array; the custom-field methods replace both this
	 * and AverageFields.allColumnfieldIDs, so a column change made through one view is seen by
	 * every instance that reads the static array.
	 */
	private static OELogViewItem[] allColumnfieldIDs = AverageFields.allColumnfieldIDs;
	private static OELogViewItem[] columnfieldIDs = AverageFields.columnfieldIDs;

	/**
	 * Set true when the table-clearing message arrives and false when the end-of-refresh message
	 * arrives; isRefreshing reads it to decide whether row updates should flag the summary.
	 */
	private boolean refresh = false;
	private boolean forceRefresh = false;
	/**
	 * Written on message-handling paths and read by the scheduled summary task on its own thread;
	 * postSummaryMessage clears it only after a summary has been built.
	 */
	private boolean summaryNeedsUpdate = false;

	private final OEListRedrawActionListener redrawActionListener = new OEListRedrawActionListener();
	/**
	 * Fires every 2000 ms into redrawActionListener, which writeMessage marks dirty after each
	 * message so redraws are batched rather than done per message.
	 */
	private final Timer redrawTimer = new Timer(2000, redrawActionListener);
	private final ScheduledExecutorService summaryUpdateService;
	private final ScheduledFuture<?> summaryScheduledFuture;

	/**
	 * One entry per full symbol, mapping it to the SymbolData returned by the subscription; every
	 * read-modify step in the subscribe and unsubscribe helpers locks this map's own monitor.
	 */
	private final Map<String, SymbolData> subscribedSymbols = new HashMap<String, SymbolData>();
	private final NewSymInfoListenerOE newSymListener = new NewSymInfoListenerOE();

	class NewSymInfoListenerOE extends SymbolListener {
		public NewSymInfoListenerOE() {
			// A mask of -1 sets every bit, so the listener is told about every change type for the
			// symbols it is registered on.
			this.setChangeTypeMask(-1);
		}

		@Override
		public void doSymbol(String inSymbol) {
			// Forwards to newUpdateSymbol, which has an empty body, so symbol changes currently
			// trigger nothing here.
			newUpdateSymbol(inSymbol);
		}
	}

	public OEAverageView(OEAccountFrame parent, String frameID) {
		super(parent, frameID, allColumnfieldIDs);
		// The listener needs its owner before the timer's first tick, which is why this precedes
		// redrawTimer.start().
		this.redrawActionListener.setListOwner(this);
		redrawTimer.start();
		// A single thread runs the summary checks, so two summary posts never overlap on the
		// scheduler side.
		summaryUpdateService = Executors.newSingleThreadScheduledExecutor(
			ThreadFactories.newFactory(getClass().getSimpleName() + " Tasks"));
		// First check after 6000 ms and then 6000 ms after each run finishes; nothing is posted
		// while summaryNeedsUpdate is false.
		summaryScheduledFuture = summaryUpdateService.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				if (summaryNeedsUpdate) {
					// postSummaryMessage touches the table model, so it is handed to InvokeLater
					// and the scheduler thread waits on it before its next delay starts.
					new InvokeLater() {

						@Override
						public void run() {
							postSummaryMessage();
						}
					}.invokeAndWait(true);
				}
			}
		}, 6000, 6000, TimeUnit.MILLISECONDS);
		tableView.setName("oe.accountplus.table.average.prices");
	}

	/**
	 * Null or empty symbols, and symbols never subscribed, are ignored; otherwise the portfolio
	 * listener is removed before the map entry, so the SymbolData is still available for the
	 * removal call.
	 */
	private void symbolUnsubscribe(String symbol) {
		synchronized (subscribedSymbols) {
			if (null != symbol && !symbol.isEmpty()) {
				if (subscribedSymbols.containsKey(symbol)) {
					UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(
						subscribedSymbols.get(symbol), newSymListener);
					subscribedSymbols.remove(symbol);
				}
			}
		}
	}

	/**
	 * Returns the existing SymbolData when the symbol is already in the map, so repeated rows for
	 * one symbol share a single subscription; null or empty symbols yield null and subscribe
	 * nothing.
	 */
	private SymbolData symbolSubscribe(String symbol) {
		SymbolData symbolData = null;
		synchronized (subscribedSymbols) {
			if (null != symbol && !symbol.isEmpty()) {
				if (!subscribedSymbols.containsKey(symbol)) {
					// Calls the inherited two-argument overload, not this method, registering
					// newSymListener for the new symbol.
					symbolData = symbolSubscribe(
						new SymbologyInfo(symbol),
						newSymListener);
					subscribedSymbols.put(symbol, symbolData);
				} else {
					symbolData = subscribedSymbols.get(symbol);
				}
			}
		}
		return symbolData;
	}

	/**
	 * Removes the portfolio listener for each entry and then clears the map inside the same lock,
	 * so no subscribe call can slip in between.
	 */
	private void unsubscribeAllSymbols() {
		synchronized (subscribedSymbols) {
			for (String symbol : subscribedSymbols.keySet()) {
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(
					subscribedSymbols.get(symbol), newSymListener);
			}
			subscribedSymbols.clear();
		}
	}

	/**
	 * Subscribes only when field 882 exists and holds a string; any other field type or a missing
	 * field returns null.
	 */
	private SymbolData symbolSubscribeUnderlier(OEMessage message) {
		SymbolData result = null;
		OEField field = message.findField(882);
		if (field instanceof OEFieldString) {
			result = symbolSubscribe(((OEFieldString) field).getString());
		}
		return result;
	}

	@Override
	public String getViewName() {
		return AVERAGE_VIEW_NAME;
	}

	@Override
	public String getViewID() {
		return "account.view.average";
	}

	@Override
	public void init() {
		// Ctrl+C is bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the copy works whenever
		// focus is anywhere inside the table, not only on the table itself.
		final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK);
		final CopySelectedAction copyAction = new CopySelectedAction(this, COPY_SELECTED_MENU);
		tableView.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, COPY_SELECTED_MENU);
		tableView.getActionMap().put(COPY_SELECTED_MENU, copyAction);
		// The table model calls back through the RowPreservationListener methods; saveRowSelection
		// is empty here because selection is captured on mouse release instead.
		tableModel.addRowPreservationListener(this);

		final JMenuItem copySelectedMenuItem = new JMenuItem(copyAction);
		copySelectedMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
			InputEvent.CTRL_MASK));
		rowPopupMenu.add(copySelectedMenuItem);

		tableModel.setFieldDisplayHelper(new AccountViewsDisplayStringHelper());
		long timerDelay = 4000;
		try {
			// Reads the system property as seconds; a value of 3 gives 3000 ms. When the property
			// is absent, unboxing the null Long throws and the catch falls back to 4000 ms.
			timerDelay = Long.getLong("oeSortDelay") * 1000;
		} catch (Exception ex) {
			timerDelay = 4000;
		}
		tableModel.startDrawDelay(timerDelay);

		// These listeners are created here and handed to the registry; deinit removes entries
		// under this view's own identity.
		EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new OEAccountView.CurrencyChangedListener(this));
		EventRegistry.addListener(CustomFieldID.EVENT_STRING, new OEAccountView.CustomFieldAddListener(this));
		EventRegistry.addListener(CustomFieldID.EVENT_DELETE_STRING,
			new OEAccountView.CustomFieldDeleteListener(this));

		// Appends columns for every custom field already defined, so they exist before the first
		// data arrives.
		addCustomFields();
	}

	@Override
	public void deinit() {
		if (tableModel != null) {
			tableModel.removeRowPreservationListener(this);
		}
		unsubscribeAllSymbols();
		redrawTimer.stop();
		// Cancelling with interruption stops a summary check that is waiting on the UI thread, and
		// shutdown then lets the scheduler thread end.
		summaryScheduledFuture.cancel(true);
		summaryUpdateService.shutdown();
		EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
		EventRegistry.removeListener(CustomFieldID.EVENT_STRING, this);
		EventRegistry.removeListener(CustomFieldID.EVENT_DELETE_STRING, this);
		super.deinit();
	}

	/**
	 * Starts from the shared static column array, appends the new custom column only when
	 * tableHeaderHash has no entry with its ID, then reapplies cachedOrder and cachedWidths so
	 * existing layout survives.
	 */
	@Override
	public void addCustomField(CustomFieldID customField) {
		// put the current columns into the new columns array
		final List<OELogViewItem> updatedColumns = new ArrayList<OELogViewItem>();
		for (OELogViewItem item : AverageFields.allColumnfieldIDs) {
			updatedColumns.add(item);
		}

		// add custom field
		final CustomMDLogViewItem newField =
			new CustomMDLogViewItem(customField.getID(),
				customField.getID(),
				2,
				customField.getTitle(),
				getOECustomFieldRenderer(customField.getExpressionFormat()));
		newField.setRequestFromServer(customField.getRequestFromServer());
		newField.setFieldSubscriber(customField.getFieldSubscriber());
		newField.setType(customField.getType());
		if (customField instanceof CustomFieldID) {
			newField.setCustomFieldID(customField);
		}
		// add only if not already there
		if (!tableHeaderHash.containsKey(newField.getID())) {
			tableHeaderMaster.add(newField);
			tableHeaderHash.put(newField.getID(), newField);
			updatedColumns.add(newField);
		}
		// Written back even when the column was a duplicate, in which case the array is just an
		// equal copy of the old one.
		AverageFields.allColumnfieldIDs =
			updatedColumns.toArray(new OELogViewItem[updatedColumns.size()]);
		allColumnfieldIDs = AverageFields.allColumnfieldIDs;
		setColumnNewOrder(cachedOrder);
		try {
			// A NullPointerException from applying widths is logged and swallowed so the new
			// column stays in place.
			setColumnWidths(cachedWidths);
		} catch (NullPointerException npe) {
			StringOut.println(npe.getMessage());
		}
	}

	public void addCustomFields() {
		// put the current columns into the new columns array
		final List<OELogViewItem> updatedColumns = new ArrayList<OELogViewItem>();
		for (OELogViewItem item : AverageFields.allColumnfieldIDs) {
			updatedColumns.add(item);
		}

		// add all user-defined custom fields
		final FieldID customFields[] = FieldIDList.elements(2);
		for (FieldID customField : customFields) {
			final CustomMDLogViewItem newField =
				new CustomMDLogViewItem(customField.getID(),
					customField.getID(),
					2,
					customField.getTitle(),
					getOECustomFieldRenderer(((CustomFieldID) customField).getExpressionFormat()));
			newField.setRequestFromServer(customField.getRequestFromServer());
			newField.setFieldSubscriber(customField.getFieldSubscriber());
			newField.setType(customField.getType());
			if (customField instanceof CustomFieldID) {
				newField.setCustomFieldID((CustomFieldID) customField);
			}
			// add only if not already there
			if (!tableHeaderHash.containsKey(newField.getID())) {
				tableHeaderMaster.add(newField);
				tableHeaderHash.put(newField.getID(), newField);
				updatedColumns.add(newField);
			}
		}
		AverageFields.allColumnfieldIDs =
			updatedColumns.toArray(new OELogViewItem[updatedColumns.size()]);
		allColumnfieldIDs = AverageFields.allColumnfieldIDs;
		setColumnNewOrder(cachedOrder);
		try {
			setColumnWidths(cachedWidths);
		} catch (NullPointerException npe) {
			StringOut.println(npe.getMessage());
		}
	}

	/**
	 * Rebuilds the column array keeping every non-custom column and every custom column whose
	 * CustomFieldID is set and differs from the argument. A custom column with a null
	 * CustomFieldID is dropped as well as the matching one, and each dropped column's toString
	 * name is also removed from cachedOrder.
	 */
	@Override
	public void removeCustomField(int customFieldID) {
		// put the current columns into the new columns array
		final List<OELogViewItem> updatedColumns = new ArrayList<OELogViewItem>();
		for (OELogViewItem item : AverageFields.allColumnfieldIDs) {
			if (!(item instanceof CustomMDLogViewItem)) {
				updatedColumns.add(item);
			} else {
				final CustomMDLogViewItem customMDItem = (CustomMDLogViewItem) item;
				final CustomFieldID itemCustomID = customMDItem.getCustomFieldID();
				if (itemCustomID != null && itemCustomID.getID() != customFieldID) {
					updatedColumns.add(item);
				} else {
					// remove from cachedOrder the column being deleted
					if (cachedOrder.contains(item.toString())) {
						cachedOrder.remove(item.toString());
					}
				}
			}
		}
		AverageFields.allColumnfieldIDs =
			updatedColumns.toArray(new OELogViewItem[updatedColumns.size()]);
		allColumnfieldIDs = AverageFields.allColumnfieldIDs;
		setColumnNewOrder(cachedOrder);
		try {
			setColumnWidths(cachedWidths);
		} catch (NullPointerException npe) {
			StringOut.println(npe.getMessage());
		}
	}

	@Override
	public void doMouseReleased(MouseEvent me) {
		// Captures the selected row adaptors after each click, so restoreRowSelection can reselect
		// the same rows after a resort or update.
		saveSelectedRows();
	}

	@Override
	public void doMousePressed(MouseEvent me) {
		// With single-click cycling enabled on a tabbed frame, a press runs the same operation a
		// double click does.
		if ((parent instanceof OEAccountTabbedFrame)
			&& (((OEAccountTabbedFrame) parent).isSingleClickCycling())) {
			OEAVDefaultDoubleClickOp.doubleClickOperation(parent, me, tableModel, tableView);
		}
	}

	@Override
	public void doMouseDoubleClicked(MouseEvent me) {
		OEAVDefaultDoubleClickOp.doubleClickOperation(parent, me, tableModel, tableView);
	}

	/**
	 * Expands the selection to every leg of each selected trade and builds one tracking request
	 * per leg row. The batch is dispatched only when at least one request was built and the view
	 * has a frame ID; field 712 is set true on each request.
	 */
	@Override
	public void trackExecution(int[] selectedRows) {
		final ArrayList<OEMessage> messages = new ArrayList<OEMessage>();
		final ArrayList tradeLegs = getAllLegsForSelectedTrades(selectedRows);
		for (int i = 0; i < tradeLegs.size(); i++) {
			final OEMessage message = tableModel.getRowMessage(
				((Integer) tradeLegs.get(i)).intValue());
			if (message != null) {
				// build a tracking request for this leg
				final OEMessage trackMessage =
					OEMessageFactory.createOEMessage(61765);
				trackMessage.addField(message.findField(19));
				trackMessage.addField(message.findField(253));
				trackMessage.addField(message.findField(60));
				final OEFieldBoolean todayOnly = new OEFieldBoolean(712, true);
				trackMessage.addField(todayOnly);
				addParentOrderData(message, trackMessage);
				messages.add(trackMessage);
			}
		}
		if (!messages.isEmpty()) {
			final OETrackingMessageReceivedEvent trackEvent =
				new OETrackingMessageReceivedEvent(this, messages, -1);
			if (getFrameID() != null) {
				directHandleMessage(trackEvent);
			}
		}
	}

	/**
	 * A selected row carrying field 684 pulls in every row whose field 684 shows the same string;
	 * a row without it is added alone. Selecting rows 1 and 4 that share one parent value with row
	 * 7 yields [1, 4, 7], in table order.
	 */
	@Override
	public ArrayList getAllLegsForSelectedTrades(int[] selectedRows) {
		ArrayList legIndexList = new ArrayList();
		String parentID = "";
		for (int i = 0; i < selectedRows.length; i++) {
			final OEMessage message = tableModel.getRowMessage(selectedRows[i]);
			if (message != null) {
				final OEField parentIDField = message.findField(684);
				if (parentIDField != null) {
					parentID = parentIDField.getDisplayString();
					legIndexList = findLegsFromMessage(legIndexList, parentID);
				} else {
					legIndexList.add(Integer.valueOf(selectedRows[i]));
				}
			}
		}
		return legIndexList;
	}

	/**
	 * contains(x) autoboxes x to an Integer, which matches the Integer entries already in the
	 * list, so a row reached from two selected legs is added only once.
	 */
	public ArrayList findLegsFromMessage(ArrayList legIndexList, String parentIDKey) {
		String parentID = "";
		for (int x = 0; x < tableModel.getRowCount(); x++) {
			final OEMessage rowMessage = tableModel.getRowMessage(x);
			// Every row up to getRowCount is read here, so each row message is expected to be
			// non-null.
			final OEField parentIDField = rowMessage.findField(684);
			if (parentIDField != null) {
				parentID = parentIDField.getDisplayString();
				if (parentID.equals(parentIDKey)) {
					if (!legIndexList.contains(x)) {
						legIndexList.add(Integer.valueOf(x));
					}
				}
			}
		}
		return legIndexList;
	}

	@Override
	public void trackOrder(int row) {
		// A row of -1, meaning nothing is selected, builds no request.
		if (row > -1) {
			final OEMessage message = tableModel.getRowMessage(row);
			if (message != null) {
				// build a tracking request for this order
				final OEMessage trackMessage =
					OEMessageFactory.createOEMessage(61712);
				trackMessage.addField(message.findField(19));
				trackMessage.addField(message.findField(60));
				final OEFieldBoolean todayOnly = new OEFieldBoolean(712, true);
				trackMessage.addField(todayOnly);
				addParentOrderData(message, trackMessage);
				final OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(this, trackMessage);
				directHandleMessage(trackEvent);
			}
		}
	}

	@Override
	public void performRowCalculation(int row) {
		newCalculations(row);
	}

	/**
	 * Looks up symbol data from the subscription map without taking its lock; an unsubscribed
	 * symbol gives null SymbolData to calculateFields.
	 */
	private void newCalculations(int row) {
		final OEMessage message = tableModel.getRowMessage(row);
		if (message != null) {
			final String symbol = OEUtil.getFullSymbol(message);
			if (symbol != null) {
				final SymbolData symbolData = subscribedSymbols.get(symbol);
				calculateFields(row, symbolData);
			}
		}
	}

	@Override
	protected void _calculateFields(OEMessage message, SymbolData symbolData) {
		if (message != null) {
			calcMarketValue(symbolData, message);
			calcProfit(symbolData, message);
			if (message instanceof OEPositionMessage) {
				calculateCostFuture((OEPositionMessage) message, symbolData);
			} else if (message instanceof OETradeMessage) {
				calculateCostFuture((OETradeMessage) message, symbolData);
			}
		}
	}

	@Override
	protected void _calculateFieldsDone() {
		// not used currently
	}

	/**
	 * Runs only for futures and only while field 65193 is absent. That field is read back right
	 * after modifyLargePrice sets it, so later passes skip the block and fields 24602 and 65064
	 * are not rescaled a second time.
	 */
	protected void calculateCostFuture(OETradeMessage message, SymbolData symbolData) {
		if (symbolData.isFuture()) {
			OEField costFutureField = message.findField(65193);
			if (costFutureField == null) {
				boolean currencyConversionFailed = false;
				double entryPriceDay;
				try {
					entryPriceDay = OEUtil.getEntryPrice(message, symbolData);
					// A zero entry price falls back to field 24601 when that field exists.
					if (entryPriceDay == 0.0) {
						if (message.getDouble(24601) != null) {
							entryPriceDay = message.getDouble(24601).getDouble();
						}
					}
				} catch (CurrencyConversionException e1) {
					// A failed currency conversion still supplies the suspect value, so the
					// calculation continues with it.
					entryPriceDay = e1.getSuspectValue();
					currencyConversionFailed = true;
				}
				double tickIncrement = 1.0;
				double tickValue = 1.0;
				// Outside futures-related symbols both factors stay 1.0, and the formula below
				// leaves the cost unchanged.
				if (SymbolDataUtil.isFuturesRelated(symbolData)) {
					tickIncrement = symbolData.getTickIncrement(entryPriceDay);
					tickValue = PLUtil.getTickValue(symbolData);
				}
				double cost;
				boolean costTainted = false;
				try {
					cost = OEUtil.getCost(message, symbolData);
				} catch (CurrencyConversionException e) {
					costTainted = true;
					cost = e.getSuspectValue();
				}
				// Divides before multiplying: a cost of 2000 with tick increment 0.25 and tick
				// value 12.5 becomes 2000 / 0.25 * 12.5 = 100000.
				cost = (cost / tickIncrement * tickValue);

				modifyLargePrice(message, symbolData, 65193, cost);
				// The tainted flag marks a cost built from a suspect conversion value so the
				// display can show it differently.
				message.getPrice(65193).setTainted(costTainted);
				OEFieldDouble posCostProceeds = message.getDouble(24602);
				if (posCostProceeds != null) {
					double costProceeds = posCostProceeds.getDouble();
					posCostProceeds.setDouble(costProceeds / tickIncrement * tickValue);
				}
				OEFieldDouble currPosCostProceeds = message.getDouble(65064);
				if (currPosCostProceeds != null) {
					final double costProceeds = currPosCostProceeds.getDouble();
					currPosCostProceeds.setDouble(costProceeds / tickIncrement * tickValue);
				}
			}
		}
	}

	/**
	 * Market value is quantity from field 65284 times the last price, scaled for futures by tick
	 * value over tick increment. For example 10 contracts, tick value 12.5, increment 0.25 and
	 * last 100 give a ratio of 50 and a value of 10 * 50 * 100 = 50000.
	 */
	private void calcMarketValue(SymbolData symbolData, OEMessage message) {
		final PriceAD priceAD = ViewUtil.getPriceAttribute(
			116, symbolData, parent.getDefaults());
		// With no last price the field is left untouched rather than set to zero.
		if (priceAD != null) {
			final double last = priceAD.getDoubleValue();
			double stockValue = 0;
			if (message != null) {
				final OEField sharesTradeF = message.findField(65284);
				if (sharesTradeF instanceof OEFieldLong) {
					final int sharesTrade = ((OEFieldLong) sharesTradeF).getInteger();
					double tickRatio = 1.0;
					if (symbolData.isFuture()) {
						double tickValue = OEUtil.getTickValue(symbolData);
						double tickIncrement = symbolData.getTickIncrement(last);
						// Both factors must be positive, otherwise the ratio stays 1.0 and the
						// value is plain quantity times price.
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

	/**
	 * Profit is the per-unit gap between the last price and the average price in field 24601,
	 * times quantity from field 65284. With last 105, average 100 and quantity 10 the result is
	 * 50; for side codes 2, 3, 5, 6 or 10 it is (100 - 105) * 10 = -50.
	 */
	private void calcProfit(SymbolData symbolData, OEMessage message) {
		final PriceAD priceAD = ViewUtil.getPriceAttribute(
			116, symbolData, parent.getDefaults());
		if (priceAD != null) {
			final double last = priceAD.getDoubleValue();
			if (message != null) {
				int sharesTrade = 0;
				double avePrice = 0;

				OEField sharesTradeField = message.findField(65284);
				if (sharesTradeField instanceof OEFieldLong) {
					sharesTrade = ((OEFieldLong) sharesTradeField).getInteger();
				}

				OEField avePriceField = message.findField(24601);
				if (avePriceField instanceof OEFieldDouble) {
					avePrice = ((OEFieldDouble) avePriceField).getDouble();
				}

				// A missing or non-long side field leaves side 0, which takes the default branch.
				int side = 0;
				OEField sideField = message.findField(26);
				if (sideField instanceof OEFieldLong) {
					side = ((OEFieldLong) sideField).getInteger();
				}

				double pricePerShareProfit = last - avePrice;
				// sell sides profit when the price falls
				switch (side) {
					case 2:
					case 3:
					case 5:
					case 6:
					case 10:
						pricePerShareProfit = avePrice - last;
						break;
					default:
						break;
				}
				double profit = pricePerShareProfit * sharesTrade;
				modifyLargePrice(message, symbolData, 65077, profit);
			}
		}
	}

	/*
	 * Gets all rows for calculation, IMPORTANT avoids row#'s that are beyond row count
	 */

	@Override
	public NIntVector getRowsNeedCalculation(NIntVector dirtyRows) {
		// Every current row index is appended to the vector passed in, so each pass recalculates
		// all rows, not just the dirty ones handed over.
		if (tableModel != null) {
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				dirtyRows.add(i);
			}
		}
		return dirtyRows;
	}

	/**
	 * Only type 24588 inserts or updates a row and type 24626 deletes one; other types and a
	 * parent without an account change nothing but still mark the redraw dirty.
	 */
	@Override
	public void writeMessage(final MessageTableRowAdaptor rowAdaptor) {
		final OEMessage message = rowAdaptor.getOrderMessage();
		final int type = message.getID();
		final OEMessageAccount acct = (parent == null ? null : parent.getAccount());
		if (acct != null) {
			switch (type) {
				case 24588:
					// Field 24602 is replaced by a price with strict two-decimal display and a
					// tainted flag for futures. Fields 65064, 65463 and 65066 are added from the
					// same value; for sell trade types the last two carry it negated, so 250.0
					// becomes -250.0.
					OEUtil.addAccountNameFields(message);
					final OEFieldDouble posCostProceeds = message.getDouble(24602);
					if (posCostProceeds != null) {
						double costProceeds = posCostProceeds.getDouble();
						final OEFieldPrice newCostProceeds =
							new OEFieldPrice(24602, costProceeds) {

								@Override
								protected DecimalFormat getDisplayFormat() {
									return format2DecStrict;
								}
							};
						newCostProceeds.setTainted(message.isFuture());
						message.replaceField(newCostProceeds);
						final String symbol = rowAdaptor.getOrderMessage().getSymbol();
						final String currency = rowAdaptor.getOrderMessage().getCurrencySymbol();
						message.replaceField(new OEFieldPrice(65064, costProceeds, symbol, currency) {

							@Override
							public DecimalFormat getDisplayFormat() {
								return format2DecStrict;
							}
						});
						final int tradeType = message.getTradeType();
						if (OETradeMessage.isSell(tradeType)) {
							costProceeds = -costProceeds;
						}
						message.replaceField(new OEFieldDouble(65463, costProceeds) {

							@Override
							public DecimalFormat getDisplayFormat() {
								return format2DecStrict;
							}
						});
						message.replaceField(new OEFieldPrice(65066, costProceeds, symbol, currency) {

							@Override
							public DecimalFormat getDisplayFormat() {
								return format2DecStrict;
							}
						});
					}

					String symbol = OEUtil.getFullSymbol(message);
					// Subscribing before the insert gives calcMarketValue live data for a new row;
					// for a known symbol this just returns the existing SymbolData.
					SymbolData symbolData = symbolSubscribe(symbol);
					calcMarketValue(symbolData, message);
					// A result of -1 means the row was added, so newRowAdded subscribes its symbol
					// and attaches the data; otherwise the existing row only gets its symbol data
					// refreshed.
					int row = tableModel.replaceOrAddIfNotPresent(rowAdaptor, true);
					if (row == -1) {
						newRowAdded(rowAdaptor);
					} else {
						// have row, refresh symbol data
						rowAdaptor.setSymbolData(symbolData);
					}
					break;

				case 24626:
					tableModel.deleteRow(rowAdaptor);
					// Releases the symbol's subscription after the row is removed; the map holds
					// one entry per symbol.
					rowDeleted(rowAdaptor);
					System.out.println("Clear Average (bust) = " + message.toString(1));
					break;
				default:
					break;
			}
		}
		redrawActionListener.setDirty(true);
	}

	/*
	 * Calls the sort routine.
	 */

	@Override
	public void doLists(String unusedFrom) {
		sort(OEColumnFields.symbol);
	}

	@Override
	public boolean isRefreshing() {
		// forceRefresh is OR-ed in, so either flag reports a refresh in progress.
		return refresh || forceRefresh;
	}

	@Override
	protected Object[] getKeyIDParts() {
		// Rows are keyed by field 24585, so a later message with the same value replaces the
		// earlier row.
		final Object[] keyIDParts = {
			24585,
		};
		return keyIDParts;
	}

	@Override
	public Object processObject(Object object) {
		if (object instanceof OEMessage) {
			final OEMessage message = (OEMessage) object;
			// Only messages the parent frame accepts are processed, and only when the parent is a
			// tabbed frame; the object is always returned unchanged.
			boolean isFiltered = parent.filteredMessage(message);
			if (isFiltered) {
				StringOut.println(3, "handle average message " + message.getID());
				if (parent instanceof OEAccountTabbedFrame) {
					handleAverageMessage(message);
				}
			}
		}
		return object;
	}

	private void newUpdateSymbol(String theSymbol) {
		// not used currently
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
	 * Row messages flag the summary only outside a refresh, so a bulk reload flags it once at the
	 * end instead of once per row. 24613 ends the refresh, and 24631 starts one by clearing the
	 * table and all subscriptions.
	 */
	private void handleAverageMessage(OEMessage message) {
		final int id = message.getID();
		switch (id) {
			case 24588:
				//$FALL-THROUGH$
			case 24626:
				writeMessage(new MessageTableRowAdaptor(message));
				if (!isRefreshing()) {
					summaryNeedsUpdate = true;
				}
				break;
			case 24613:
				refresh = false;
				summaryNeedsUpdate = true;
				break;
			case 24631:
				refresh = true;
				if (tableModel != null) {
					clearTable();
				}
				break;
		}
	}

	@Override
	protected void historyEventUpdate(HistoryEvent historyEvent) {
		if (historyEvent != null) {
			final OEMessage message = historyEvent.getOrderMessage();
			if (message != null) {
				handleAverageMessage(message);
			}
		}
	}

	@Override
	public synchronized void handleUpdate(UpdateReceivedEvent event) {
		final Object object = event.getUpdate();
		if (object instanceof MessageTableRowAdaptor) {
			handleAverageMessage(((MessageTableRowAdaptor) object).getOrderMessage());
		} else if (object != null) {
			throw new RuntimeException(object.toString() + " (" + object.getClass().getName() +
				") not expected");
		}
	}

	@Override
	protected void positionEventUpdate(PositionEvent positionEvent) {
		if ((positionEvent != null)) {
			// Event types 1 and 3 are handled identically; other types are dropped.
			if ((positionEvent.getEventType() == 1)) {
				final UpdateReceivedEvent receivedEvent = positionEvent.getUpdateEvent();
				if (receivedEvent != null) {
					handleUpdate(receivedEvent);
				}
			} else if ((positionEvent.getEventType() == 3)) {
				final UpdateReceivedEvent receivedEvent = positionEvent.getUpdateEvent();
				if (receivedEvent != null) {
					handleUpdate(receivedEvent);
				}
			}
		}
	}

	/**
	 * Sums commissions, fees, currency net money and gross market value over every row. Net market
	 * value is the same gross value negated for sell trade types, so a sell of 10 at average 100
	 * adds 1000 to gross and -1000 to net. Totals are rounded to four decimals.
	 */
	public void postSummaryMessage() {
		try {
			double commissions = 0;
			double fees = 0;
			double netMoney = 0;
			double tradeGMV = 0;
			double tradeNMV = 0;

			// Iterating the live row list can throw ConcurrentModificationException if rows change
			// meanwhile; the catch below keeps summaryNeedsUpdate true so the next six-second
			// cycle retries.
			if (tableModel != null && tableModel.getRows() != null) {
				for (MessageTableRowAdaptor messageTableRowAdaptor : tableModel.getRows()) {

					OEFieldDouble commissionField = messageTableRowAdaptor
						.getDouble(65309);
					if (commissionField != null) {
						commissions += commissionField.getDouble();
					}

					OEFieldDouble feeField = messageTableRowAdaptor
						.getDouble(24594);
					if (feeField != null) {
						fees += feeField.getDouble();
					}

					OEFieldPrice currencyNetMoneyField = messageTableRowAdaptor
						.getPrice(65066);
					if (currencyNetMoneyField != null) {
						netMoney += currencyNetMoneyField.getCurrencyPrice();
					}

					double value = 0;
					// The gross value is kept in value so the net step reuses it instead of
					// recomputing it.
					tradeGMV += value = calculateTradeGMV(messageTableRowAdaptor);
					tradeNMV += calculateTradeNMV(messageTableRowAdaptor, value);

				}
			}

			// we have the raw data, lets construct it into a OEMessage

			OEPositionMessage positionMessage = OEMessageFactory
				.createOEPositionMessage(24621);

			// add the commission field
			positionMessage.addField(new OEFieldDouble(65309, Util.round(
				commissions, 4)));

			// add the fees field
			positionMessage.addField(new OEFieldDouble(131, Util.round(fees, 4)));

			// add the symbol field
			positionMessage.addField(new OEFieldString(19, "Commission"));

			// add the netMoney field
			positionMessage.addField(new OEFieldDouble(65463, Util.round(
				netMoney, 4)));

			// add the gross MarketValue
			positionMessage.addField(new OEFieldDouble(65104, Util.round(
				tradeGMV, 4)));

			// add the net MarketValue
			positionMessage.addField(new OEFieldDouble(65105, Util.round(
				tradeNMV, 4)));

			// send it to summary view
			if (parent instanceof OEAccountTabbedFrame && ((OEAccountTabbedFrame) parent).getSummaryView() != null) {
				((OEAccountTabbedFrame) parent).getSummaryView().queryUpdate(
					new PositionEvent(positionMessage));
			}
			// Cleared even when the parent has no summary view, so an unsent summary is not
			// retried.
			summaryNeedsUpdate = false;

		} catch (ConcurrentModificationException cme) {
			StringOut
				.println("Averages Table Busy - will hold off updating the summary till next cycle");
		}
	}

	private double calculateTradeGMV(MessageTableRowAdaptor messageTableRowAdaptor) {
		double result = 0;
		result = calculateTradeValue(messageTableRowAdaptor);
		return result;
	}

	private double calculateTradeNMV(MessageTableRowAdaptor messageTableRowAdaptor, double value) {
		double result = value;
		TradeType tradeType = TradeType.fromValue(messageTableRowAdaptor.getOrderMessage()
			.getTradeType());
		if (TradeType.isSell(tradeType)) {
			result *= -1;
		}
		return result;
	}

	/**
	 * Uses the currency-converted average price times the long quantity; if either field is
	 * missing the row contributes 0.
	 */
	private double calculateTradeValue(MessageTableRowAdaptor messageTableRowAdaptor) {
		double value = 0;
		OEFieldPrice averagePriceField = messageTableRowAdaptor.getPrice(24601);
		OEFieldLong quanityField = messageTableRowAdaptor
			.getLong(65284);
		if (averagePriceField != null && quanityField != null) {
			value = averagePriceField.getCurrencyPrice() * quanityField.getLongInteger();
		}
		return value;
	}

	@Override
	protected void handleRefresh() {
		// checkBanners runs before clearTable, which also drops every symbol subscription.
		checkBanners();

		clearTable();
	}

	@Override
	public int getQueryType() {
		return 8;
	}

	@Override
	public boolean validateMessage(OEMessage message) {
		boolean isValid = false;
		switch (message.getID()) {
			case 24588:
				//$FALL-THROUGH$
			case 24605:
				//$FALL-THROUGH$
			case 24606:
				//$FALL-THROUGH$
			case 24613:
				//$FALL-THROUGH$
			case 24626:
				//$FALL-THROUGH$
			case 24631:
				isValid = true;
				break;
			default:
				break;
		}
		return isValid;
	}

	@Override
	public void queryUpdate(PositionEvent positionEvent) {
		dataUpdate(positionEvent);
	}

	@Override
	public void lostConnection() {
		// The clear is posted to the Swing event thread because lostConnection may be called from
		// another thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				clearTable();
			}
		});
	}

	private void clearTable() {
		tableModel.clearTable();
		unsubscribeAllSymbols();
	}

	/**
	 * Attaches the shared SymbolData to the row and, for options, also subscribes the field 882
	 * string without storing its data on the row.
	 */
	private void newRowAdded(MessageTableRowAdaptor adaptor) {
		OEMessage message = adaptor.getOrderMessage();
		String symbol = OEUtil.getFullSymbol(message);

		// subscribe symbol
		SymbolData symbolData = symbolSubscribe(symbol);
		adaptor.setSymbolData(symbolData);

		// subscribe any underliers if necessary
		if (message.isOption()) {
			symbolSubscribeUnderlier(message);
		}
	}

	private void rowDeleted(MessageTableRowAdaptor adaptor) {
		OEMessage message = adaptor.getOrderMessage();
		String symbol = OEUtil.getFullSymbol(message);
		symbolUnsubscribe(symbol);
	}

	@Override
	protected boolean isUseOnlyExecutedRowColor() {
		return true;
	}

	/**
	 * Stores row adaptors, not indices, so a selection can be found again after rows move during
	 * sorting or updates.
	 */
	private ArrayList<MessageTableRowAdaptor> savedSelections = new ArrayList<MessageTableRowAdaptor>();

	@Override
	public void saveRowSelection() {
	}

	private void saveSelectedRows() {
		final ListSelectionModel lsm = tableView.getSelectionModel();
		if (lsm != null) {
			synchronized (tableModel.getLockObject()) {
				savedSelections.clear();
				int first = lsm.getMinSelectionIndex();
				int last = lsm.getMaxSelectionIndex();
				// With an empty selection both bounds are -1, and isSelectedIndex(-1) is false, so
				// nothing is saved.
				for (int i = first; i <= last; i++) {
					if (lsm.isSelectedIndex(i)) {
						MessageTableRowAdaptor msg = tableModel.getRow(i);
						if (msg != null) {
							savedSelections.add(msg);
						}
					}
				}
			}
		}
	}

	@Override
	public void restoreRowSelection() {
		if (tableModel != null && tableView != null) {
			try {
				synchronized (tableModel.getLockObject()) {
					// Marking the selection as adjusting lets listeners see the whole restore as
					// one change instead of one per row.
					tableView.getSelectionModel().setValueIsAdjusting(true);
					tableView.clearSelectionNow();
					if (savedSelections.size() > 0) {
						for (MessageTableRowAdaptor adapter : savedSelections) {
							int mrow = tableModel.findRow(adapter);
							if (mrow >= 0) {
								// Saved rows are found by model index and converted to view index
								// because the view may be sorted; rows no longer present are
								// skipped.
								int vrow = tableView.convertRowIndexToView(mrow);
								tableView.addRowSelectionInterval(vrow, vrow);
							}
						}
					}
					tableView.getSelectionModel().setValueIsAdjusting(false);
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 *
	 * @return symbols associated with selected row(s)
	 */
	@Override
	public List<String> getActiveSymbolList() {
		// Returns null rather than an empty list when nothing is selected, and skips selected rows
		// with no symbol.
		ArrayList<String> retval = null;
		final int[] selectedRows = tableView.getSelectedRows();
		final int len = selectedRows.length;
		if (len > 0) {
			retval = new ArrayList<String>(len);
			for (int ii = 0; ii < len; ii++) {
				final String subscribeStr = tableModel.getSymbol(selectedRows[ii]);
				if (subscribeStr != null) {
					retval.add(subscribeStr);
				}
			}
		}

		return retval;
	}
}
