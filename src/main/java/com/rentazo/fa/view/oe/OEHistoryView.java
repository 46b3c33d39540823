/*
 * Displays an account's trade history as a table of server messages, keyed by fields chosen from
 * the frame type and view settings, and keeps it current from position and history events.
 * positionEventUpdate and writeHistory add, replace, delete or clear rows while saving and
 * restoring the user's row selection. Each position row subscribes its symbol so calcMarketValue
 * and calculateCostFuture can derive value fields from market data. Selecting several rows merges
 * their legs by symbol and trade type into a floating summary frame, and a popup menu offers
 * tracking, copy and done-away actions. Column lists live in static arrays shared by every
 * instance, grown or shrunk as custom and analytics fields come and go; init must run before the
 * popup-dependent methods, and deinit stops the timer, drops symbol subscriptions and disposes the
 * summary frame.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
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
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldQuantity;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OETrackingMessageReceivedEvent;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.PLUtil;
import com.rentazo.fa.data.oe.RowPreservationListener;
import com.rentazo.fa.data.oe.fields.HistoryFields;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbolListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.HistoryEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.view.OEMessageCollector;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.helpers.OEAVDefaultDoubleClickOp;
import com.rentazo.fa.view.oe.listeners.HistoryListener;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class OEHistoryView extends OEAccountView implements PopupMenuListener, HistoryListener, PositionDataListener, RowPreservationListener, ComponentListener, AnalyticsFieldUpdateListener, OEMessageCollector
{

	private static final String EDIT_DONE_AWAY_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.edit.done.away");
	private static final String REMOVE_DONE_AWAY_MENU = OrderEntryStrings.resourceHandler.getString("menu.label.remove.done.away");
	public static final String HISTORY_VIEW_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.order.history");
	private static final String CONFIRM_REMOVE_DONE_AWAY = OrderEntryStrings.resourceHandler.getString("message.confirm.remove.done.away");
	private static final String CONFIRM_REMOVE_DONE_AWAYS = OrderEntryStrings.resourceHandler.getString("message.confirm.remove.done.aways");
	private static final String CONFIRM_REMOVE_TITLE = OrderEntryStrings.resourceHandler.getString("message.title.confirm.done.away");
	private static final String NOTES = OrderEntryStrings.resourceHandler.getString("message.notes");

	/**
	 * Default visible columns, never reassigned; allColumnFieldIDs below is the full selectable
	 * set and, being static and reassignable, is shared by every instance.
	 */
	private static final OELogViewItem[] columnfieldIDs = HistoryFields.columnfieldIDs;
	private static OELogViewItem[] allColumnFieldIDs = HistoryFields.allColumnfieldIDs;
	private JMenuItem jpmsLoginToAnalyticsMenu;
	private JMenuItem jpmsAnalyticsMenu;
	private JMenuItem review;

	/**
	 * getAllColumnFields of every instance returns the new array at once, and views built
	 * afterwards also hand it to their superclass constructor.
	 */
	public static void setAllColumnFieldIDs(OELogViewItem[] newArray)
	{
		allColumnFieldIDs = newArray;
	}

	/**
	 * Read by writeHistory and isRefreshing; set and cleared only in positionEventUpdate.
	 */
	private boolean refresh = false;
	/**
	 * Held while a 24589 position message is merged into the table, so two such updates cannot
	 * interleave their field edits and row replacement.
	 */
	private final Object dataLock = new Object();
	protected OEMessageAccount accountInfo = null;
	private OEAccountFrame parent = null;
	private MultiLinedInfoFrame infoFrame;
	private final OEListRedrawActionListener redrawActionListener = new OEListRedrawActionListener();
	private HistoryListSelectionListener historyListSelectionListener;
	/**
	 * Ticks every 1000 ms from construction until deinit stops it, each tick going to
	 * redrawActionListener, whose dirty flag historyEventUpdate sets.
	 */
	private final Timer redrawTimer;
	/**
	 * Filled by saveRowSelection and reset to null by restoreRowSelection; a second save before a
	 * restore overwrites the first.
	 */
	private List<OEMessage> selectedRows;
	/**
	 * Query key from the last 24628 message; 0 means none has arrived, and trackExecution then
	 * sends -1.
	 */
	private int posHistQueryAckValue;
	/**
	 * These three settings are cached by the constructor and setDefaults; enableDoneAwayMenus
	 * reads the done-away setting fresh instead.
	 */
	protected boolean showDoneAwayOnly = false;
	protected boolean keySymbolSideDest = false;
	protected boolean isOriginalOrderID = false;
	/**
	 * Created by initPopup and shown or hidden together by enableDoneAwayMenus.
	 */
	JSeparator doneAwaySeparator;
	JMenuItem editDoneAwayMenu;
	JMenuItem removeDoneAwayMenu;
	JMenuItem showPriceRollupsMenu;
	/**
	 * Maps a symbol string to its subscribed SymbolData; the map itself is the lock for every read
	 * and write, and each entry keeps newSymListener registered with the portfolio until removed.
	 */
	private final Map<String, SymbolData> subscribedSymbols = new HashMap<String, SymbolData>();
	/**
	 * One listener shared by every subscription, so removal needs only the symbol's SymbolData.
	 */
	private final NewSymInfoListenerOE newSymListener = new NewSymInfoListenerOE();
	private JMenuItem modifyReferenceIDMI;
	private boolean isShowAnalytics = true;

	/**
	 * parent is assigned before the settings are read because each reader goes through
	 * parent.getDefaults, and the settings come before setRowLookupKeys because getKeyIDParts
	 * reads keySymbolSideDest. infoFrame is watched so that hiding it clears the table selection.
	 */
	public OEHistoryView(OEAccountFrame parent, String frameID)
	{
		super(parent, frameID, allColumnFieldIDs);

		infoFrame = new MultiLinedInfoFrame(parent.getJFrame());
		this.parent = parent;

		redrawTimer = new Timer(1000, redrawActionListener);
		redrawTimer.start();

		showDoneAwayOnly = isShowDoneAwayOnly();
		keySymbolSideDest = isKeySymbolSideDest();
		isOriginalOrderID = isOriginalOrderID();

		tableModel.setRowLookupKeys(getKeyIDParts());

		tableModel.addRowPreservationListener(this);

		infoFrame.addComponentListener(this);
		tableView.setName("oe.accountplus.table.trade.history");
	}

	protected void symbolUnsubscribe(String symbol)
	{
		synchronized (subscribedSymbols)
		{
			// Null, empty or never-subscribed symbols are ignored; otherwise both the portfolio
			// listener and the map entry go.
			if (symbol != null && symbol.length() > 0 && subscribedSymbols.containsKey(symbol))
			{
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(subscribedSymbols.get(symbol), newSymListener);
				subscribedSymbols.remove(symbol);
			}
		}

	}

	protected SymbolData symbolSubscribe(String symbol)
	{
		// A repeat call returns the cached SymbolData, so each symbol registers the listener once;
		// a blank or all-whitespace symbol yields null and subscribes nothing. symbol must be
		// non-null, as trim is called on it.
		SymbolData symbolData = null;
		synchronized (subscribedSymbols)
		{
			if (symbol.trim().length() > 0)
			{
				if (!subscribedSymbols.containsKey(symbol))
				{
					symbolData = symbolSubscribe(new SymbologyInfo(symbol), newSymListener);
					subscribedSymbols.put(symbol, symbolData);
				}
				else
				{
					symbolData = subscribedSymbols.get(symbol);
				}
			}
		}
		return symbolData;
	}

	public void unsubscribeAllSymbols()
	{
		// The listener is removed from every subscribed symbol before the map is cleared, all
		// under the map's lock so no subscribe can run in between.
		synchronized (subscribedSymbols)
		{
			for (String symbol : subscribedSymbols.keySet())
			{
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(subscribedSymbols.get(symbol), newSymListener);
			}

			subscribedSymbols.clear();
		}

	}

	/**
	 * Subscribes to the underlying symbol of the message.
	 */
	private SymbolData symbolSubscribeUnderlier(OEMessage message)
	{
		SymbolData result = null;

		// Only a string-typed field 882 is used; a missing field or any other type returns null
		// without subscribing.
		OEField field = message.findField(882);

		if (field instanceof OEFieldString)
		{
			result = symbolSubscribe(((OEFieldString) field).getString());
		}

		return result;

	}

	@Override
	public void setDefaults(Font newFont, OrderEntryDefaults defaults)
	{
		// Super applies the new defaults first so the settings and lookup keys below are re-read
		// from them; the keys again follow keySymbolSideDest, as in the constructor.
		super.setDefaults(newFont, defaults);

		showDoneAwayOnly = isShowDoneAwayOnly();
		keySymbolSideDest = isKeySymbolSideDest();
		isOriginalOrderID = isOriginalOrderID();

		tableModel.setRowLookupKeys(getKeyIDParts());

		setShowAnalytics();
	}

	@Override
	protected boolean isUseOnlyExecutedRowColor()
	{
		return true;
	}

	public void setListOwner(OEListOwner listOwner)
	{
		// Passes the owner to the listener that the redraw timer ticks.
		if (redrawActionListener != null)
		{
			redrawActionListener.setListOwner(listOwner);
		}
		else
		{
			StringOut.stackTrace("can't set list owner, redraw action listener is null");
		}
	}

	@Override
	public String getViewName()
	{
		return HISTORY_VIEW_NAME;
	}

	@Override
	public String getViewID()
	{
		return "account.view.history";
	}

	@Override
	public void init()
	{
		// Created once and reused, so the instance added in init is the same one deinit removes.
		if (null == historyListSelectionListener)
		{
			historyListSelectionListener = new HistoryListSelectionListener();
		}

		tableModel.setFieldDisplayHelper(new AccountViewsDisplayStringHelper());
		tableModel.addTableModelListener(new OpenTableChangedListener());

		// oeSortDelay is given in seconds and converted to ms, so -DoeSortDelay=2 gives 2000; when
		// the property is missing or not a number, Long.getLong returns null, unboxing throws, and
		// the catch restores 4000.
		long timerDelay = 4000;
		try
		{
			timerDelay = Long.getLong("oeSortDelay") * 1000L;
		}
		catch (Exception ex)
		{
			timerDelay = 4000;
		}

		tableModel.startDrawDelay(timerDelay);

		// listen for when the user selects a table row
		addListSelectionListener(historyListSelectionListener);

		// listen for currency and custom field changes
		EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new CurrencyChangedListener(this));
		EventRegistry.addListener(CustomFieldID.EVENT_STRING, new CustomFieldAddListener(this));
		EventRegistry.addListener(CustomFieldID.EVENT_DELETE_STRING, new CustomFieldDeleteListener(this));

		// initPopup may create the review item that showPopup uses; addCustomFields then adds
		// columns for custom fields that already exist.
		initPopup();
		addCustomFields();

	}

	@Override
	public void deinit()
	{
		unsubscribeAllSymbols();

		redrawTimer.stop();
		// stop listening for row selection
		removeListSelectionListener(historyListSelectionListener);
		// stop listening for currency and custom field changes
		EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
		EventRegistry.removeListener(CustomFieldID.EVENT_STRING, this);
		EventRegistry.removeListener(CustomFieldID.EVENT_DELETE_STRING, this);

		if (null != review)
		{
			review.removeActionListener(rowMenuHandler);
		}
		if (null != jpmsAnalyticsMenu)
		{
			jpmsAnalyticsMenu.removeActionListener(rowMenuHandler);
		}

		// Disposed only after the selection listener is removed, because tableListSelectionChange
		// dereferences infoFrame, which is null from here on.
		if (null != infoFrame)
		{
			infoFrame.setVisible(false);
			infoFrame.dispose();
			infoFrame = null;
		}

		super.deinit();
	}

	@Override
	public void addCustomField(CustomFieldID customField)
	{
		// Rebuilds the shared column array from HistoryFields and appends the new column only when
		// its ID is not yet in tableHeaderHash, so a repeated add changes neither header nor
		// array. Both static arrays are replaced, which every history view sees, before the cached
		// order and widths are reapplied.
		List<OELogViewItem> updatedColumns = new ArrayList<>();
		for (OELogViewItem item : HistoryFields.allColumnfieldIDs)
		{
			updatedColumns.add(item);
		}
		CustomMDLogViewItem newField = new CustomMDLogViewItem(customField.getID(), customField.getID(), 2, customField.getTitle(), getOECustomFieldRenderer(customField.getExpressionFormat()));
		newField.setRequestFromServer(customField.getRequestFromServer());
		newField.setFieldSubscriber(customField.getFieldSubscriber());
		newField.setType(customField.getType());

		if (customField instanceof CustomFieldID)
		{
			newField.setCustomFieldID(customField);
		}

		// add only columns not yet in the header
		if (!tableHeaderHash.containsKey(newField.getID()))
		{
			tableHeaderMaster.add(newField);
			tableHeaderHash.put(newField.getID(), newField);
			updatedColumns.add(newField);
		}

		HistoryFields.allColumnfieldIDs = updatedColumns.toArray(new OELogViewItem[updatedColumns.size()]);
		allColumnFieldIDs = HistoryFields.allColumnfieldIDs;
		setColumnNewOrder(cachedOrder);
		// A NullPointerException from setColumnWidths is only logged, so the column change above
		// stays in effect.
		try
		{
			setColumnWidths(cachedWidths);
		}
		catch (NullPointerException npe)
		{
			StringOut.println(npe.getMessage());
		}

	}

	public void addCustomFields()
	{
		// Same rebuild as addCustomField for every element of FieldIDList.elements(2) in one pass;
		// each element is cast to CustomFieldID for its format, so any other type throws
		// ClassCastException. Fields already in the header are skipped, so calling this again adds
		// nothing.
		List<OELogViewItem> updatedColumns = new ArrayList<>();
		for (OELogViewItem item : HistoryFields.allColumnfieldIDs)
		{
			updatedColumns.add(item);
		}
		FieldID[] customFields = FieldIDList.elements(2);
		for (FieldID customField : customFields)
		{
			CustomMDLogViewItem newField = new CustomMDLogViewItem(customField.getID(), customField.getID(), 2, customField.getTitle(),
					getOECustomFieldRenderer(((CustomFieldID) customField).getExpressionFormat()));
			newField.setRequestFromServer(customField.getRequestFromServer());
			newField.setFieldSubscriber(customField.getFieldSubscriber());
			newField.setType(customField.getType());

			if (customField instanceof CustomFieldID)
			{
				newField.setCustomFieldID((CustomFieldID) customField);
			}

			// add only columns not yet in the header
			if (!tableHeaderHash.containsKey(newField.getID()))
			{
				tableHeaderMaster.add(newField);
				tableHeaderHash.put(newField.getID(), newField);
				updatedColumns.add(newField);
			}
		}

		HistoryFields.allColumnfieldIDs = updatedColumns.toArray(new OELogViewItem[updatedColumns.size()]);
		allColumnFieldIDs = HistoryFields.allColumnfieldIDs;
		setColumnNewOrder(cachedOrder);
		try
		{
			setColumnWidths(cachedWidths);
		}
		catch (NullPointerException npe)
		{
			StringOut.println(npe.getMessage());
		}

	}

	/**
	 * Removes the column of a deleted custom field.
	 */
	@Override
	public void removeCustomField(int customFieldID)
	{
		List<OELogViewItem> updatedColumns = new ArrayList<>();
		for (OELogViewItem item : HistoryFields.allColumnfieldIDs)
		{
			// Non-custom columns are always kept; a custom column is kept only when it has a
			// custom ID and that ID differs, so one without a custom ID is dropped too. Dropped
			// columns are taken out of cachedOrder by their toString name before the order is
			// reapplied.
			if (item instanceof CustomMDLogViewItem)
			{
				CustomMDLogViewItem customMDItem = (CustomMDLogViewItem) item;

				CustomFieldID itemCustomID = customMDItem.getCustomFieldID();
				if (itemCustomID != null && itemCustomID.getID() != customFieldID)
				{
					updatedColumns.add(item);
				}
				else
				{
					String databaseName = item.toString();
					if (cachedOrder.contains(databaseName))
					{
						cachedOrder.remove(item.toString());
					}
				}
			}
			else
			{
				// this field is ok, just add it.
				updatedColumns.add(item);
			}
		}
		HistoryFields.allColumnfieldIDs = updatedColumns.toArray(new OELogViewItem[updatedColumns.size()]);
		allColumnFieldIDs = HistoryFields.allColumnfieldIDs;
		setColumnNewOrder(cachedOrder);
		try
		{
			setColumnWidths(cachedWidths);
		}
		catch (NullPointerException npe)
		{
			StringOut.println(npe.getMessage());
		}
	}

	public void addListSelectionListener(ListSelectionListener lslNew)
	{
		getTableView().getSelectionModel().addListSelectionListener(lslNew);
	}

	public void removeListSelectionListener(ListSelectionListener lslNew)
	{
		getTableView().getSelectionModel().removeListSelectionListener(lslNew);
	}

	@Override
	public JScrollPane createTable()
	{
		JScrollPane scrollPane = super.createTable();
		// Multiple-interval selection lets tableListSelectionChange and done-away removal work on
		// several rows; these settings are applied after super has built the table.
		getTableView().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		getTableView().setDropMode(DropMode.ON);
		return scrollPane;
	}

	@Override
	public void doMouseReleased(MouseEvent me)
	{

	}

	@Override
	public void doMousePressed(MouseEvent me)
	{
		// single click acts as double click when the frame is cycling
		if ((parent instanceof OEAccountTabbedFrame) && (((OEAccountTabbedFrame) parent).isSingleClickCycling()))
		{
			OEAVDefaultDoubleClickOp.doubleClickOperation(parent, me, tableModel, tableView);
		}
	}

	@Override
	public void doMouseDoubleClicked(MouseEvent me)
	{
		OEAVDefaultDoubleClickOp.doubleClickOperation(parent, me, tableModel, tableView);
	}



	@Override
	public void performRowCalculation(int row)
	{
		newCalculations(row);
	}

	private void newCalculations(int row)
	{
		// Symbol data comes from the portfolio, not from subscribedSymbols; a row without a
		// message or full symbol is skipped.
		OEMessage message = tableModel.getRowMessage(row);
		if (null != message)
		{
			String symbol = OEUtil.getFullSymbol(message);
			if (symbol != null)
			{
				SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(symbol);

				calculateFields(row, symbolData);
			}
		}
	}

	@Override
	protected void _calculateFields(OEMessage message, SymbolData symbolData)
	{
		// Does nothing unless both message and symbol data exist. Market value comes first, then
		// the two POV fields based on field 65284, then the cost field for position or trade
		// messages; calculateCostFuture returns early for anything not futures-related.
		if (null != message && null != symbolData)
		{
			calcMarketValue(symbolData, message);
			OEDataUtil.addPOVActField(message, 65284);
			OEDataUtil.addPOVActMarkField(message, 65284);

			if (message instanceof OEPositionMessage)
			{
				calculateCostFuture((OEPositionMessage) message, symbolData);
			}
			else if (message instanceof OETradeMessage)
			{
				calculateCostFuture((OETradeMessage) message, symbolData);
			}
		}
	}

	@Override
	protected void _calculateFieldsDone()
	{

	}

	protected void calculateCostFuture(OETradeMessage message, SymbolData symbolData)
	{
		// only for futures
		if (SymbolDataUtil.isFuturesRelated(symbolData))
		{

			// get the cost field if present
			OEField costFutureField = message.findField(65193);
			// Once 65193 exists later calls skip this block, so the first computed cost stays.
			if (null == costFutureField)
			{
				// no cost field to determine future cost.
				// need to calc required fields

				// get the price
				boolean currencyConversionFailed = false;
				double entryPriceDay;

				/*
				 * If getEntryPrice() cannot find the currency rate,
				 * a CurrencyConversionException is thrown and the
				 * unconverted price is used instead.
				 */

				try
				{
					entryPriceDay = OEUtil.getEntryPrice(message, symbolData);
					// When the converted entry price is 0 and field 24601 exists, its value is
					// used instead.
					if ((entryPriceDay == 0) && message.getDouble(24601) != null)
					{
						entryPriceDay = message.getDouble(24601).getDouble();
					}

				}
				catch (CurrencyConversionException cce)
				{
					entryPriceDay = cce.getSuspectValue();
					currencyConversionFailed = true;

				}

				// get tick/increment
				double tickIncrement = 1;
				double tickValue = 1;
				if (SymbolDataUtil.isFuturesRelated(symbolData))
				{
					// The entry price only selects the tick increment; the cost itself comes from
					// getCost below.
					tickIncrement = symbolData.getTickIncrement(entryPriceDay);
					tickValue = PLUtil.getTickValue(symbolData);
				}

				// get cost
				boolean costTainted = false;
				double cost;
				try
				{
					cost = OEUtil.getCost(message, symbolData);
				}
				catch (CurrencyConversionException cce)
				{
					costTainted = true;
					cost = cce.getSuspectValue();
				}
				// Converts the cost to ticks and then to money: cost 2.5 with increment 0.25 and
				// tick value 12.5 gives (2.5 / 0.25) * 12.5 = 125.
				cost = (cost / tickIncrement) * tickValue;

				modifyLargePrice(message, symbolData, 65193, cost);
				// The tainted flag records whether getCost failed to convert and its suspect value
				// was used.
				message.getPrice(65193).setTainted(costTainted);

			}
		}
	}

	private void calcMarketValue(SymbolData symbolData, OEMessage message)
	{
		// The value needs price attribute 116 as chosen by the view defaults; with no attribute
		// nothing is written.
		PriceAD priceAD = ViewUtil.getPriceAttribute(116, symbolData, parent.getDefaults());
		if (null != priceAD)
		{
			double last = priceAD.getDoubleValue();

			double stockValue = 0;

			if (null != message)
			{
				// get the position size
				OEField sharesTradeF = message.findField(65284);

				// Only a long field 65284 produces a value; otherwise field 65040 is left
				// untouched.
				if (sharesTradeF instanceof OEFieldLong)
				{
					int sharesTrade = ((OEFieldLong) sharesTradeF).getInteger();

					// get the multiplier
					double tickRatio = 1;
					if (symbolData.isFuture())
					{
						// tick value
						double tickValue = OEUtil.getTickValue(symbolData);

						// tick increment (how much the price moves)
						double tickIncrement = symbolData.getTickIncrement(last);

						// A zero or negative tick value or increment leaves the ratio at 1 rather
						// than dividing by zero.
						if (tickValue > 0 && tickIncrement > 0)
						{
							tickRatio = tickValue / tickIncrement;
						}
					}

					// 10 shares of a non-future at 20.0 give 200.0; 2 contracts of a future with
					// tick value 12.5 and increment 0.25 (ratio 50) at 4000 give 400000.
					stockValue = sharesTrade * tickRatio * last;

					modifyLargePrice(message, symbolData, 65040, stockValue);
				}
			}
		}
	}

	@Override
	public NIntVector getRowsNeedCalculation(NIntVector dirtyRows)
	{
		// Ignores which rows were flagged and appends every row index to dirtyRows, so all rows
		// are recalculated each pass; without a table model the vector comes back unchanged.
		if (null != tableModel)
		{
			for (int i = 0; i < tableModel.getRowCount(); i++)
			{
				dirtyRows.add(i);
			}
		}

		return dirtyRows;
	}

	private void tableListSelectionChange()
	{
		int[] rowIdxList = tableView.getSelectedRows();
		// The legs come back as row indexes, as the Integer casts below show.
		ArrayList tradeLegs = getAllLegsForSelectedTrades(rowIdxList);

		List<OETradeMessage> displayList = new ArrayList<OETradeMessage>();

		int numItems = rowIdxList.length;
		// With more than one row selected, legs are merged into one summary row per symbol and
		// trade type and shown in infoFrame; a single row hides it, and an empty selection leaves
		// it as it is. Legs that are not OETradeMessage are skipped.
		if (numItems > 1)
		{
			for (int i = 0; i < tradeLegs.size(); i++)
			{
				OEMessage message = tableModel.getRowMessage((Integer) tradeLegs.get(i));

				if (message instanceof OETradeMessage)
				{
					OETradeMessage currentEntry = (OETradeMessage) message;
					// check if match in list
					if (null != currentEntry)
					{
						OETradeMessage sumEntry = matchOrder(displayList, currentEntry.getSymbol(), currentEntry.getTType());
						if (null == sumEntry)
						{
							sumEntry = createNewDisplayList(currentEntry);
							displayList.add(sumEntry);
						}
						else
						{
							addToDisplayList(currentEntry, sumEntry);
						}
					}
				}
			}

			// update analysis information
			infoFrame.setViewFont(getFont());
			infoFrame.setDisplayInfo(displayList);

			if (!infoFrame.isVisible())
			{
				infoFrame.setVisible(true);
			}
		}
		else if (numItems == 1)
		{
			infoFrame.setVisible(false);
		}
	}

	@Override
	public void clearSelectedRows()
	{
		super.clearSelectedRows();

		// The summary frame only describes a selection, so it is hidden whenever the selection is
		// cleared.
		infoFrame.setVisible(false);
	}

	private void addToDisplayList(OETradeMessage currentEntry, OETradeMessage sumEntry)
	{
		// Both summary and leg must carry a long field 65284, as it is cast and read directly.
		// With a priced leg, field 68 becomes total cost over total count: a first leg of 100 at
		// 10.0 starts cost 1000, and a second of 50 at 13.0 makes 1650 over 150, so 11.0.
		OEFieldLong sumShares = (OEFieldLong) sumEntry.findField(65284);
		OEFieldLong currentContracts = currentEntry.getLong(65369);
		OEUtil.sumField(sumEntry, 65369, currentContracts);

		OEFieldLong currentShares = (OEFieldLong) currentEntry.findField(65284);
		int numShares = sumShares.getInteger() + currentShares.getInteger();

		// set position
		sumEntry.setPosition(numShares);

		OEFieldDouble currentPrice = (OEFieldDouble) currentEntry.findField(68);
		if (null == currentPrice && currentEntry instanceof OEPositionMessage)
		{
			currentPrice = (OEFieldDouble) currentEntry.findField(24601);
		}
		if (null != currentPrice)
		{
			double tradeCost = currentPrice.getDouble() * currentShares.getInteger();
			// The summary row holds 65297 only when the first leg had a price, as
			// createNewDisplayList sets it then; without it the leg's cost starts the sum.
			OEFieldDouble sumCost = (OEFieldDouble) sumEntry.findField(65297);
			if (null != sumCost)
			{
				tradeCost += sumCost.getDouble();
			}

			sumEntry.setCost(tradeCost);
			OEFieldPrice priceField = new OEFieldPrice(68, tradeCost / numShares);
			sumEntry.replaceField(priceField);
		}
	}

	private OETradeMessage createNewDisplayList(OETradeMessage currentEntry)
	{
		// Builds the first summary row for a symbol and trade type from one leg: fields 19, every
		// 571, 26 and 25, field 65369 only when positive, the leg's 65284, and, when a price
		// exists, field 68 plus cost count times price. Position messages without 68 fall back to
		// 24601.
		OEFieldLong shares = (OEFieldLong) currentEntry.findField(65284);
		OEFieldDouble price = (OEFieldDouble) currentEntry.findField(68);
		if (null == price && currentEntry instanceof OEPositionMessage)
		{
			price = (OEFieldDouble) currentEntry.findField(24601);
		}
		OEFieldLong contracts = currentEntry.getLong(65369);
		int numContracts = 0;
		if (null != contracts)
		{
			numContracts = contracts.getInteger();
		}

		OETradeMessage sumEntry = OEMessageFactory.createOETradeMessage();
		sumEntry.addField(currentEntry.findField(19));
		sumEntry.addAll(currentEntry.findFieldsVector(571));
		sumEntry.addField(currentEntry.findField(26));

		sumEntry.addField(currentEntry.findField(25));
		if (numContracts > 0)
		{
			sumEntry.addField(new OEFieldLong(65369, numContracts));
		}

		sumEntry.addField(shares);
		if (null != price)
		{
			sumEntry.addField(new OEFieldPrice(68, price.getDouble()));
			sumEntry.setCost(shares.getInteger() * price.getDouble());
		}

		return sumEntry;
	}

	private OETradeMessage matchOrder(List<OETradeMessage> matchList, String symbol, OEFieldTradeType tradeType)
	{
		int numItems = matchList.size();

		// Linear scan returning the first entry whose symbol string and trade type both equal the
		// given ones, or null; null entries are skipped, and both symbols must be non-null for
		// compareTo.
		for (int j = 0; j < numItems; j++)
		{
			OETradeMessage tradeMessage = matchList.get(j);
			if (null != tradeMessage)
			{
				String matchSymbol = tradeMessage.getSymbol();
				if (matchSymbol.compareTo(symbol) == 0 && tradeType.equals(tradeMessage.getTType()))
				{
					return tradeMessage;
				}
			}
		}

		return null;
	}

	@Override
	public void trackExecution(int[] selectedRows)
	{
		// select all the legs of a selected trade row
		ArrayList tradeLegs = getAllLegsForSelectedTrades(selectedRows);

		// One 61765 request per leg of the selected trades, carrying field 253 when present plus
		// fields 19 and 60 and the parent order data; all are handed to directHandleMessage as a
		// single tracking event.
		ArrayList<OEMessage> messages = new ArrayList<OEMessage>();

		for (int i = 0; i < tradeLegs.size(); i++)
		{
			OEMessage message = tableModel.getRowMessage((Integer) tradeLegs.get(i));
			if (null != message)
			{
				OEMessage trackMessage = OEMessageFactory.createOEMessage(61765);

				// add unique ID to message
				OEField orderID = message.findField(253);
				if (null != orderID)
				{
					trackMessage.addField(orderID);
				}

				// add account information
				trackMessage.addField(message.findField(19));
				trackMessage.addField(message.findField(60));

				addParentOrderData(message, trackMessage);

				messages.add(trackMessage);
			}
		}
		// send message to server
		if (!messages.isEmpty())
		{
			// -1 is sent unless a 24628 message set a nonzero ack; nothing is sent when no leg has
			// a message or the frame has no ID.
			int posHistQueryKey = -1;

			if (posHistQueryAckValue != 0)
			{
				posHistQueryKey = posHistQueryAckValue;
			}
			OETrackingMessageReceivedEvent trackEvent = new OETrackingMessageReceivedEvent(this, messages, posHistQueryKey);
			if (getFrameID() != null)
			{
				directHandleMessage(trackEvent);
			}
		}
	}

	@Override
	public void trackOrder(int row)
	{
		if (row > -1)
		{
			OEMessage message = tableModel.getRowMessage(row);
			if (null != message)
			{
				// at this point, the message is probably going to be fully populated, so create a tracking call

				OEMessage trackMessage = OEMessageFactory.createOEMessage(61712);

				// add unique ID to message
				OEField orderID = message.findField(17);
				if (null != orderID)
				{
					// add the "filter" ID
					OEField targetID = new OEFieldString(262, orderID.getDisplayString());
					trackMessage.addField(targetID);
					// now add ID to be tracked
					trackMessage.addField(orderID);
				}

				// add account information
				trackMessage.addField(message.findField(19));
				trackMessage.addField(message.findField(60));

				addParentOrderData(message, trackMessage);

				// send the message as if it were from the server
				OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(this, trackMessage);
				directHandleMessage(trackEvent);
			}
		}

	}



	protected void enableDoneAwayMenus()
	{
		OEConnected connectedMessage = OEServerConnectionImpl.getConnectedMessage();
		boolean visible = false;
		// All three items show only when a connected message exists, it allows done-away edits,
		// and the show-done-away-only setting is on. Null items are left alone, which covers calls
		// made before initPopup.
		if (connectedMessage != null && connectedMessage.canEditDoneAway() && isShowDoneAwayOnly())
		{
			visible = true;
		}
		if (doneAwaySeparator != null)
		{
			doneAwaySeparator.setVisible(visible);
		}
		if (editDoneAwayMenu != null)
		{
			editDoneAwayMenu.setVisible(visible);
		}
		if (removeDoneAwayMenu != null)
		{
			removeDoneAwayMenu.setVisible(visible);
		}
	}

	private void initPopup()
	{
		// With feature 110 the two analytics items and a separator go in at indexes 0 to 2, ahead
		// of the items already in the menu.
		if (UserData.getMasterUser().isFeatureEnabled(110))
		{
			jpmsLoginToAnalyticsMenu = new JMenuItem(JPMS_LOGIN_TO_ANALYTICS_MENU);
			jpmsLoginToAnalyticsMenu.addActionListener(rowMenuHandler);
			rowPopupMenu.add(jpmsLoginToAnalyticsMenu, 0);

			jpmsAnalyticsMenu = new JMenuItem(JPMS_POSTTRADE_ANALYTICS_MENU);
			jpmsAnalyticsMenu.addActionListener(rowMenuHandler);
			rowPopupMenu.add(jpmsAnalyticsMenu, 1);
			rowPopupMenu.add(new JSeparator(), 2);
		}

		// Runs after that insertion, so it searches the menu with the analytics items already in
		// place.
		addTrackReviewItem();

		// The menu notifies this view before each showing, which is when enableDoneAwayMenus sets
		// the done-away items' visibility.
		rowPopupMenu.addPopupMenuListener(this);
		EditDoneAwayMenuItemHandler doneAwayItemHandler = new EditDoneAwayMenuItemHandler();
		doneAwaySeparator = new JSeparator();
		rowPopupMenu.add(doneAwaySeparator);

		editDoneAwayMenu = new JMenuItem(EDIT_DONE_AWAY_MENU);
		rowPopupMenu.add(editDoneAwayMenu);
		editDoneAwayMenu.addActionListener(doneAwayItemHandler);
		removeDoneAwayMenu = new JMenuItem(REMOVE_DONE_AWAY_MENU);
		rowPopupMenu.add(removeDoneAwayMenu);
		removeDoneAwayMenu.addActionListener(doneAwayItemHandler);

		if (UserData.getMasterUser().isFeatureEnabled(60))
		{
			JMenuItem orderAnalyzeMI = new JMenuItem(new OrderAnalyzeAction(this));
			rowPopupMenu.add(orderAnalyzeMI);
		}

		resendOrderMenuItem = new JMenuItem(new ResendOrderIDAction(this, RESEND_ORDER_MENU));
		rowPopupMenu.add(resendOrderMenuItem);

		showPriceRollupsMenu = new JMenuItem(new PositionRollUPQueryAction(this, SHOW_PRICE_ROLLUP_MENU));
		rowPopupMenu.add(showPriceRollupsMenu);

		JMenuItem copyOrderIDMI = new JMenuItem(new CopyIDAction(this, 17, copyOrderIDMenu));
		rowPopupMenu.add(copyOrderIDMI);

		JMenuItem copyMainOrderIDMI = new JMenuItem(new CopyIDAction(this, 253, copyMainOrderIDMenu));
		rowPopupMenu.add(copyMainOrderIDMI);

		JMenuItem copyReferenceIDMI = new JMenuItem(new CopyIDAction(this, 104, copyReferenceIDMenu));
		rowPopupMenu.add(copyReferenceIDMI);

		modifyReferenceIDMI = new JMenuItem(new ModifyRefIdAction(this));
		rowPopupMenu.add(modifyReferenceIDMI);

		rowPopupMenu.add(ModifyCustomTextAction.getMenuItem(this));

		// Ctrl+C is bound in the table's ancestor-of-focused input map, so it fires while the
		// table or a child has focus; the menu item's accelerator shows the same key in the menu.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK);

		CopySelectedAction copyAction = new CopySelectedAction(this, COPY_SELECTED_MENU);
		tableView.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, COPY_SELECTED_MENU);
		tableView.getActionMap().put(COPY_SELECTED_MENU, copyAction);

		JMenuItem copySelectedMenuItem = new JMenuItem(copyAction);
		copySelectedMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
		rowPopupMenu.add(copySelectedMenuItem);
	}

	/**
	 * Adds the "Track Reviews" item right after the "Track Executions" item.
	 */
	private void addTrackReviewItem()
	{
		rowPopupMenu.getComponentCount();
		// Inserts the review item just below the first item whose action command matches
		// TRACK_EXECUTION_MENU and stops; without such an item review stays null and nothing is
		// added.
		for (int i = 0; i < rowPopupMenu.getComponentCount(); i++)
		{
			Component component = rowPopupMenu.getComponent(i);
			if (component instanceof JMenuItem)
			{
				JMenuItem item = (JMenuItem) component;
				if (TRACK_EXECUTION_MENU.equals(item.getActionCommand()))
				{
					review = new JMenuItem(TRACK_REVIEWS_MENU);
					review.addActionListener(rowMenuHandler);
					rowPopupMenu.add(review, i + 1);
					return;
				}
			}
		}

	}

	@Override
	protected void showPopup(MouseEvent mouseEvent)
	{
		super.showPopup(mouseEvent);
		// The review item is enabled only while grouping by original order ID is on, using the
		// cached setting.
		review.setEnabled(isOriginalOrderID);
	}


	public void setAccountInfo(OEMessage message)
	{
		// Any other message type is ignored, keeping the previous account info.
		if (message instanceof OEMessageAccount)
		{
			accountInfo = (OEMessageAccount) message;
		}
	}

	private void removeFromTable(OEMessage targetMessage)
	{
		tableModel.deleteRow(new MessageTableRowAdaptor(targetMessage));
	}

	protected void addTodaysTrade(int side, OEMessage message, OEFieldLong posF)
	{
		// The side code picks the field: 2 or 5 write 65387, 3 or 6 write 65386, 99 writes
		// nothing, and any other code writes 65385. The quantity from posF replaces the field's
		// previous value.
		switch (side)
		{
			case 2:
			case 5:
				message.replaceField(new OEFieldQuantity(65387, posF.getInteger(), false, message.isOption()));
				break;
			case 3:
			case 6:
				message.replaceField(new OEFieldQuantity(65386, posF.getInteger(), false, message.isOption()));
				break;
			case 99:
				//Do Not Calculate
				break;
			default:
				message.replaceField(new OEFieldQuantity(65385, posF.getInteger(), false, message.isOption()));
		}
	}

	protected void sumTodaysTrade(int side, OEMessage message, OEFieldLong posF)
	{
		// Same side-to-field mapping as addTodaysTrade, but the quantity is passed to
		// OEUtil.sumField for the existing field instead of replacing it.
		switch (side)
		{
			case 2:
			case 5:
				OEUtil.sumField(message, 65387, new OEFieldQuantity(65387, posF.getInteger(), false, message.isOption()));

				break;
			case 3:
			case 6:
				OEUtil.sumField(message, 65386, new OEFieldQuantity(65386, posF.getInteger(), false, message.isOption()));
				break;
			case 99:
				//Do Not Calculate
				break;
			default:
				OEUtil.sumField(message, 65385, new OEFieldQuantity(65385, posF.getInteger(), false, message.isOption()));
		}
	}

	public OEMessage cancelMessage(OEMessage message)
	{
		return null;
	}

	private void writeHistory(List<String> dirtyKeys, Map<String, OEMessage> history)
	{
		// Rebuilds the table in dirtyKeys order: the selection is saved, the table cleared, each
		// message's field 68 set to its 65297 cost over its 65284 count, the rows sorted by time,
		// and the selection restored. Keys with no message in the map are skipped.
		firePreserveRowSelection();

		tableModel.clearTable();

		for (String key : dirtyKeys)
		{
			OEMessage message = history.get(key);
			if (null == message)
			{
				continue;
			}
			double ave;
			double cost;
			try
			{
				OEFieldDouble costField = (OEFieldDouble) message.findField(65297);
				// A missing 65297 counts as cost 0; cost 1500.0 over a count of 300 gives 5.0.
				cost = 0.0;
				if (null != costField)
				{
					cost = costField.getDouble();
				}
				int pos = ((OEFieldLong) message.findField(65284)).getInteger();
				// A count of zero or below is never divided by; outside a refresh its row is
				// deleted, and either way the message is skipped.
				if (pos <= 0)
				{
					if (!refresh)
					{
						removeFromTable(message);
					}
					continue;
				}
				ave = cost / pos;

				message.replaceField(new OEFieldDouble(68, ave));

				// During a refresh field 68 is still set on the message, but no row is added.
				if (!refresh)
				{
					OESubAccountsData.addSubAccountDisplayField(message);

					tableModel.replaceOrAddIfNotPresent(new MessageTableRowAdaptor(message), false);
				}
			}
			catch (NullPointerException npe)
			{
				// A message without field 65284 throws above; it is logged and the loop goes on to
				// the next key.
				StringOut.printException(npe);
			}
		}
		sort(OEColumnFields.timeDate);

		fireRestoreRowSelection();
	}



	protected boolean isOriginalOrderID()
	{
		// False when there is no parent or defaults, otherwise the stored setting with false as
		// default; the two readers below work the same way.
		boolean returnBool = false;
		if (parent != null)
		{
			OrderEntryDefaults defaults = parent.getDefaults();
			if (defaults != null)
			{
				returnBool = defaults.getBooleanProperty(null, "account.view.group.by.original.order.id", false);
			}
		}
		return returnBool;
	}

	protected boolean isShowDoneAwayOnly()
	{
		boolean returnBool = false;
		if (parent != null)
		{
			OrderEntryDefaults defaults = parent.getDefaults();
			if (defaults != null)
			{
				returnBool = defaults.getBooleanProperty(null, "account.view.show.done.away.only", false);
			}
		}
		return returnBool;
	}

	protected boolean isKeySymbolSideDest()
	{
		boolean returnBool = false;
		if (parent != null)
		{
			OrderEntryDefaults defaults = parent.getDefaults();
			if (defaults != null)
			{
				returnBool = defaults.getBooleanProperty(null, "account.view.group.by.symbol.side.destination", false);
			}
		}
		return returnBool;
	}

	@Override
	public synchronized void writeMessage(MessageTableRowAdaptor messageRow)
	{

	}

	public boolean isRefreshing()
	{
		return refresh;
	}

	/**
	 * Row lookup key sets for getKeyIDParts: the first is a single field, and the other two share
	 * 19, 26, 1344 and 245 and differ only in 42 versus 104.
	 */
	private static final Object[] KEY_ID_ITEMS_1 = { 24585 };
	private static final Object[] KEY_ID_ITEMS_2 = { 19, 26, 42, 1344, 245 };
	private static final Object[] KEY_ID_ITEMS_3 = { 19, 26, 104, 1344, 245 };

	@Override
	protected Object[] getKeyIDParts()
	{
		// Tabbed frames always use the single-field key whatever the setting; otherwise
		// keySymbolSideDest picks between the 42 and 104 keys, so it must be read before this is
		// called.
		if (parent instanceof OEAccountTabbedFrame)
		{
			return KEY_ID_ITEMS_1;
		}
		else if (keySymbolSideDest)
		{
			return KEY_ID_ITEMS_2;
		}
		else
		{
			return KEY_ID_ITEMS_3;
		}

	}

	public OEMessage getSelectedMessage()
	{
		OEMessage rowMessage = null;
		// JTable.getSelectedRow gives the first selected row, so with several selected only the
		// first is returned; null when nothing is selected or the row has no message.
		int selectedRow = tableView.getSelectedRow();
		if (selectedRow > -1)
		{
			OEMessage message = tableModel.getRowMessage(selectedRow);
			if (null != message)
			{
				rowMessage = message;
			}
		}
		return rowMessage;
	}

	public OEMessage[] getSelectedMessages()
	{
		int[] selectedRows = tableView.getSelectedRows();
		OEMessage[] rowMessages = null;
		// Null rather than an empty array when nothing is selected; entries are null where a row
		// has no message.
		if (selectedRows.length > 0)
		{
			rowMessages = new OEMessage[selectedRows.length];
			for (int i = 0; i < selectedRows.length; i++)
			{
				rowMessages[i] = tableModel.getRowMessage(selectedRows[i]);
			}
		}
		return rowMessages;
	}

	class HistoryListSelectionListener implements ListSelectionListener
	{
		@Override
		public void valueChanged(ListSelectionEvent e)
		{
			// Intermediate events during a drag are skipped, so the summary is rebuilt once per
			// finished selection.
			if (!e.getValueIsAdjusting())
			{
				tableListSelectionChange();
			}
		}
	}

	class EditDoneAwayMenuItemHandler implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent event)
		{
			// One handler serves both done-away items and tells them apart by event source.
			JMenuItem menuItem = (JMenuItem) event.getSource();
			if (menuItem.equals(editDoneAwayMenu))
			{
				OEMessage message = getSelectedMessage();
				if (null != message)
				{
					// Only the first selected row is edited: non-option rows use OEAccountDoneAway
					// in edit mode, options and future options use EditOptionDoneAway. A setup
					// failure in the first kind is printed and the dialog is not shown.
					if (!message.isOption() && !message.isFutureOption())
					{
						OEAccountDoneAway oeDoneAway = new OEAccountDoneAway(parent.getContentPane(), OEAccountDoneAway.MODE.EDIT, null, message);
						try
						{
							oeDoneAway.initComponents();

							oeDoneAway.setAccount(parent.getAccount());
							oeDoneAway.setupPosition(message);

							oeDoneAway.setVisible(true);
						}
						catch (Exception ex)
						{
							StringOut.printException(ex);
						}
					}
					else
					{
						EditOptionDoneAway oeOptionsDoneAway = new EditOptionDoneAway(parent.getContentPane());
						oeOptionsDoneAway.setAccount(parent.getAccount());
						oeOptionsDoneAway.setupPosition(message);
						oeOptionsDoneAway.setVisible(true);
					}
				}
			}
			else if (menuItem.equals(removeDoneAwayMenu))
			{
				OEMessage[] messages = getSelectedMessages();
				if (null != messages)
				{
					// Only messages with an OEFieldOrderID 17 and a long 60 count; with none the
					// dialog is skipped, and the plural prompt is used from two upward.
					int validCount = validateRemoveMessages(messages);
					if (validCount > 0)
					{
						String removeMessage = (validCount > 1) ? CONFIRM_REMOVE_DONE_AWAYS : CONFIRM_REMOVE_DONE_AWAY;
						JOptionPane pane = new JOptionPane(removeMessage + "\n" + NOTES, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, null, null, null);
						pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
						// The text field collects notes, and the dialog from createDialog is
						// modal, so getValue and getInputValue are read after the user closes it.
						pane.setWantsInput(true);
						JDialog dialog = pane.createDialog(parent.getFrame(), CONFIRM_REMOVE_TITLE);

						dialog.setVisible(true);
						Object returnValue = pane.getValue();
						Object value = pane.getInputValue();
						dialog.dispose();

						// Closing without a choice leaves null or UNINITIALIZED_VALUE, both taken
						// as no; only YES proceeds.
						if (null != returnValue && !returnValue.equals(JOptionPane.UNINITIALIZED_VALUE) && ((Integer) returnValue).intValue() == JOptionPane.YES_OPTION)
						{
							// Non-empty notes go into field 1203 of every selected message; all
							// messages are iterated, and doRemoveDoneAway skips those failing the
							// validity check.
							boolean haveNotes = null != value && !value.equals(JOptionPane.UNINITIALIZED_VALUE) && (value.toString()).length() > 0;
							for (OEMessage message : messages)
							{
								if (haveNotes)
								{
									message.addField(new OEFieldString(1203, (String) value));
								}
								doRemoveDoneAway(message);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * @param messages
	 * @return number of valid selections
	 */
	private int validateRemoveMessages(OEMessage[] messages)
	{
		// Counts only and filters nothing, so the caller still passes every message on.
		int count = 0;
		for (OEMessage message : messages)
		{
			OEField orderID = message.findField(17);
			OEField tmpField = message.findField(60);
			if (orderID instanceof OEFieldOrderID && tmpField instanceof OEFieldLong)
			{
				count++;
			}
		}
		return count;
	}

	private void doRemoveDoneAway(OEMessage message)
	{
		OEField orderID = message.findField(17);
		OEField tmpField = message.findField(60);
		OEField exchangeField = message.findField(29);
		OEField notesField = message.findField(1203);
		String notes = null;

		if (null != notesField)
		{
			notes = ((OEFieldString) notesField).getDisplayString();
		}


		// Same validity test as validateRemoveMessages. Field 29 is cast and read inside the try,
		// so a message without it throws there and the exception is printed instead of the removal
		// being sent.
		if (orderID instanceof OEFieldOrderID && tmpField instanceof OEFieldLong)
		{
			try
			{
				OEServerConnectionImpl.removeDoneAway(((OEFieldLong) tmpField).getInteger(), (OEFieldOrderID) orderID, message.getSymbol(), ((OEFieldLong) exchangeField).getInteger(), notes);
			}
			catch (Exception e1)
			{

				StringOut.printException(e1);
			}
		}
	}

	/**
	 * Empty here; NewSymInfoListenerOE forwards every symbol change to it.
	 */
	public void newUpdateSymbol(String symbol)
	{
	}

	class NewSymInfoListenerOE extends SymbolListener
	{

		public NewSymInfoListenerOE()
		{
			// A mask of -1 has every bit set, so changes of any type are delivered.
			setChangeTypeMask(-1);
		}

		@Override
		public void doSymbol(String inSymbol)
		{
			newUpdateSymbol(inSymbol);
		}

	}

	@Override
	public Object[] getAllColumnFields()
	{
		// Returns the shared static array that addCustomField, removeCustomField and
		// addAnalyticsFields replace.
		return allColumnFieldIDs;
	}

	@Override
	public OELogViewItem[] getColumnFields()
	{
		return columnfieldIDs;
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		// enable/disable Done Away Menus
		enableDoneAwayMenus();
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e)
	{
	}

	@Override
	protected void historyEventUpdate(HistoryEvent historyEvent)
	{
		// Ignored unless the show-history or show-summary setting is on. An ExecutionHistory
		// rebuilds the table through writeHistory; any other event only passes its dirty flag to
		// the redraw listener driven by the 1-second timer.
		OrderEntryDefaults defaults = parent.getDefaults();
		boolean showHistory = defaults.getBooleanProperty(null, "account.view.show.history",
				false);
		boolean showSummary = defaults.getBooleanProperty(null, "account.view.show.summary",
				false);

		if (showHistory || showSummary)
		{
			if (historyEvent instanceof ExecutionHistory)
			{
				ExecutionHistory exHistory = (ExecutionHistory) historyEvent;

				// get the hash of history from the event
				writeHistory(exHistory.getHistoryHashKeys(), exHistory.getHistory());
			}
			else if (null != historyEvent)
			{
				boolean setDirty = historyEvent.isSetDirty();

				redrawActionListener.setDirty(setDirty);
			}
		}
	}

	@Override
	protected void positionEventUpdate(PositionEvent positionEvent)
	{
		// The selection is saved here and restored at the end of every call, whatever the event
		// type, because rows may be replaced, deleted or cleared; only types 1 and 3 change
		// anything.
		firePreserveRowSelection();

		if (null != positionEvent)
		{
			int eventType = positionEvent.getEventType();

			switch (eventType)
			{
				case 1:
					//a position has been received
					UpdateReceivedEvent receivedEvent = positionEvent.getUpdateEvent();

					OEMessage message;
					MessageTableRowAdaptor rowAdaptor;

					if (null != receivedEvent)
					{
						// get the position information
						rowAdaptor = positionEvent.getMessageTableRowAdaptor();

						message = rowAdaptor.getOrderMessage();

						// subscribe to the symbol so that we can receive market updates for it.
						String symbol = OEUtil.getFullSymbol(message);

						// Each position row subscribes its symbol once through symbolSubscribe,
						// and the SymbolData, or null without a full symbol, goes on the adaptor.
						SymbolData symbolData = (null != symbol) ? symbolSubscribe(symbol) : null;
						rowAdaptor.setSymbolData(symbolData);

						if (message.isOption())
						{
							// Options also subscribe their underlier from field 882; that result
							// is not kept on the row.
							symbolSubscribeUnderlier(message);
						}

						switch (message.getID())
						{
							case 24589:
							{
								synchronized (dataLock)
								{
									// A 24615 value, when present, replaces the 65297 cost field
									// that writeHistory divides by the count.
									OEFieldPrice posCostField = (OEFieldPrice) message.findField(24615);
									if (posCostField != null)
									{
										OEFieldPrice costField = new OEFieldPrice(65297, posCostField.getDataAsDouble());
										message.replaceField(costField);
									}

									OEUtil.addAccountNameFields(message);

									calcMarketValue(symbolData, message);

									OESubAccountsData.addSubAccountDisplayField(message);

									// A row update fires only for a returned index other than -1;
									// the table is re-sorted by time in either case.
									int row = tableModel.replaceOrAddIfNotPresent(rowAdaptor, true);
									if (row != -1)
									{
										tableModel.fireTableRowsUpdated(row, row);
									}
									sort(OEColumnFields.timeDate);
									if (!refresh)
									{
									}
								}
								break;
							}

							// 24606 and 24631 start a refresh (24631 drops the rows; the query's
							// rows follow), and 24613 ends it and posts the rows' counts to the
							// summary. While it is on, writeHistory adds and removes no rows.
							case 24606:
							{
								refresh = true;
								break;
							}

							case 24631:
							{
								refresh = true;
								tableModel.clearTable();
								break;
							}

							case 24613:
							{
								refresh = false;
								postSummaryData();
								break;
							}
						}
					}
					break;
				case 3:
					//received a generic message from the server, of unknown type
					UpdateReceivedEvent receivedEvent2 = positionEvent.getUpdateEvent();

					OEMessage message2;
					MessageTableRowAdaptor rowAdaptor2;

					if (null != receivedEvent2)
					{
						// get the position information
						rowAdaptor2 = positionEvent.getMessageTableRowAdaptor();

						message2 = rowAdaptor2.getOrderMessage();

						switch (message2.getID())
						{
							case 24613:
							{
								// Unlike the same ID under event type 1, this ends the refresh
								// without posting summary data.
								refresh = false;
								break;
							}
							case 24624:
							{
								//allow the server to delete entries
								tableModel.deleteRow(rowAdaptor2, true);
								break;
							}
							case 24628:
							{
								//allow setting the position history query ack
								OEFieldLong queryKeyField = message2.getLong(24607);
								int incomingQueryKey = queryKeyField.getInteger();
								setPositionHistoryQueryAck(incomingQueryKey);
								break;
							}
							case 24631:
							{
								refresh = true;
								tableModel.clearTable();
								break;
							}
						}
					}
					break;
			}
		}

		fireRestoreRowSelection();
	}

	private void postSummaryData()
	{
		/*
		 *   numBuys
		 *   numSells
		 *   totalPurchases
		 */

		int numBuys = 0;
		int numSells = 0;
		int totalEquitiesPosition = 0;
		int optionsContracts = 0;

		// Per row, field 24839 adds to buys, and only when it is absent does 24841 add to sells;
		// option rows add 65369 to contracts and other rows add 65284 to the equity total. A
		// non-option row with 24839 = 3 and 65284 = 100 plus an option row with 24841 = 2 and
		// 65369 = 4 give 3 buys, 2 sells, equity 100 and 4 contracts.
		if (null != tableModel)
		{
			// iterate through rows and count results
			for (MessageTableRowAdaptor messageTableRowAdaptor : tableModel.getRows()) {
				// summarize buys
				OEFieldLong buysField = messageTableRowAdaptor.getLong(24839);
				if (null != buysField) {
					numBuys = numBuys + buysField.getInteger();
				} else {
					// summarize sells
					OEFieldLong sellsField = messageTableRowAdaptor.getLong(24841);
					if (null != sellsField) {
						numSells = numSells + sellsField.getInteger();
					}
				}

				if (messageTableRowAdaptor.getOrderMessage().isOption()) {
					OEFieldLong optionsField = messageTableRowAdaptor.getLong(65369);
					if (null != optionsField && messageTableRowAdaptor.getOrderMessage().isOption()) {
						optionsContracts = optionsContracts + optionsField.getInteger();
					}
				} else {
					OEFieldLong positionField = messageTableRowAdaptor.getLong(65284);
					if (null != positionField && !messageTableRowAdaptor.getOrderMessage().isOption()) {
						totalEquitiesPosition = totalEquitiesPosition + positionField.getInteger();
					}
				}
			}
		}

		// send summary update to Summary window
		OEPositionMessage positionMessage = OEMessageFactory.createOEPositionMessage(24621);

		positionMessage.addField(new OEFieldLong(65292, numBuys));
		positionMessage.addField(new OEFieldLong(65293, numSells));
		positionMessage.addField(new OEFieldLong(65376, totalEquitiesPosition));

		// Only a tabbed frame has a summary view to take the 24621 counts; otherwise they are
		// dropped, while the contract count below is always posted.
		if (parent instanceof OEAccountTabbedFrame)
		{
			OESummaryView summaryView = ((OEAccountTabbedFrame) parent).getSummaryView();
			if (null != summaryView)
			{
				summaryView.queryUpdate(new PositionEvent(positionMessage));
			}
		}

		// update contracts traded
		OEMessage summaryHeader = OEMessageFactory.createOEMessage(61698);
		// The 65369 total is posted under an event name made of the summary header view ID and
		// this frame's ID, so it is addressed to this frame's header.
		summaryHeader.addField(new OEFieldLong(65369, optionsContracts));

		UpdateReceivedEvent summaryHeaderEvent = new UpdateReceivedEvent(this, summaryHeader);

		// send to summary header
		EventRegistry.postEvent(OESummaryHeaderView.getViewID() + getFrameID(), summaryHeaderEvent);
	}

	@Override
	public void saveRowSelection()
	{
		selectedRows = getSelectedRowList();
	}

	@Override
	public void restoreRowSelection()
	{
		// Because the saved list is cleared after use, a restore without a new save passes null to
		// selectRows.
		selectRows(selectedRows);
		selectedRows = null;
	}

	@Override
	public void componentHidden(ComponentEvent e)
	{
		// Registered on infoFrame in the constructor, so hiding the summary frame clears the table
		// selection.
		clearSelctionFromTableViewSelectionModel();
	}

	@Override
	public void componentMoved(ComponentEvent e)
	{
	}

	@Override
	public void componentResized(ComponentEvent e)
	{
	}

	@Override
	public void componentShown(ComponentEvent e)
	{
	}

	@Override
	public void sort(OELogViewItem defaultField)
	{
		super.sort(defaultField);
	}

	@Override
	public void queryUpdate(PositionEvent positionEvent)
	{
		dataUpdate(positionEvent);
	}

	@Override
	public boolean validateMessage(OEMessage message)
	{
		// Accepts exactly the six message IDs that positionEventUpdate acts on, across its two
		// event types; every other ID is rejected.
		boolean isValid = false;

		switch (message.getID())
		{
			case 24589:
			case 24606:
			case 24613:
			case 24624:
			case 24628:
			case 24631:
			{
				isValid = true;
				break;
			}
		}

		return isValid;
	}

	@Override
	protected void handleRefresh()
	{
		checkBanners();
		tableModel.clearTable();
	}

	@Override
	public int getQueryType()
	{
		return 4;
	}

	@Override
	public void lostConnection()
	{
		// Queued onto the Swing event thread, so the table is cleared there whichever thread
		// reports the lost connection.
		SwingUtilities.invokeLater(() -> {
			tableModel.clearTable();
		});
	}

	@Override
	public void addAnalyticsFields(List<OELogViewItem> fields)
	{

		List<OELogViewItem> diffList = new ArrayList<OELogViewItem>();

		for (OELogViewItem logItem : fields)
		{
			// Only fields not yet in the header join it and the diff list, so a repeated call adds
			// no duplicate columns.
			if (!tableHeaderHash.containsKey(logItem.getID()))
			{
				tableHeaderMaster.add(logItem);
				tableHeaderHash.put(logItem.getID(), logItem);
				diffList.add(logItem);
			}
		}

		List<OELogViewItem> updatedColumns = new ArrayList<OELogViewItem>();
		for (OELogViewItem item : HistoryFields.allColumnfieldIDs)
		{
			updatedColumns.add(item);
		}
		// New columns are appended after the existing shared ones, and setAllColumnFieldIDs makes
		// the array visible to every history view.
		updatedColumns.addAll(diffList);
		HistoryFields.allColumnfieldIDs = updatedColumns.toArray(new OELogViewItem[updatedColumns.size()]);
		setAllColumnFieldIDs(HistoryFields.allColumnfieldIDs);
		setColumnNewOrder(cachedOrder);

		try
		{
			setColumnWidths(cachedWidths);
		}
		catch (NullPointerException npe)
		{
			StringOut.println("Warning: NullPointerException thrown from 'setColumnWidths' in 'OEHistoryView.addAnalyticsFields'");
		}
	}



	class OpenTableChangedListener implements TableModelListener
	{

		@Override
		public void tableChanged(TableModelEvent event)
		{
			// -99 is none of Swing's standard types (1, 0, -1), so only events raised with that
			// custom type post the summary.
			if (event.getType() == -99)
			{
				OEHistoryView.this.postSummaryData();
			}
		}

	}

	public boolean isShowAnalytics()
	{
		return isShowAnalytics;
	}

	protected void setShowAnalytics()
	{
		// Reads the same group-by-original-order-ID setting as isOriginalOrderID. Only a change of
		// value does anything, and only a switch to off posts the server message explaining when
		// analytics appear.
		boolean b = false;
		if (parent != null)
		{
			OrderEntryDefaults defaults = parent.getDefaults();
			if (defaults != null)
			{
				b = defaults.getBooleanProperty(null, "account.view.group.by.original.order.id", false);
			}
		}
		if (b != isShowAnalytics)
		{
			isShowAnalytics = b;
			// print warn message
			if (!isShowAnalytics)
			{
				String optionText = OrderEntryStrings.resourceHandler.getString("label.view.group.by.original.order.id");
				String userMsg = "Analytics data shown in Trade History only when \"" + optionText + "\" option is checked";
				ServerMessageEvent event = new ServerMessageEvent(this, 8, 0, 10, userMsg);
				EventRegistry.postEvent("ServerMessage", event);
			}
		}
	}

	public void setPositionHistoryQueryAck(int p_pos_hist_query_ack)
	{
		// Set from field 24607 of a 24628 message; trackExecution uses it only when nonzero.
		posHistQueryAckValue = p_pos_hist_query_ack;
	}

	public int getPositionHistoryQueryAck()
	{
		return posHistQueryAckValue;
	}

	@Override
	public List<OrderMessage> getSelectedOEMessageList()
	{
		List<OrderMessage> retval = null;
		OrderMessage[] msgA = getSelectedMessages();

		if (msgA != null)
		{
			// The list is a fixed-size view over the selected-message array; null, not empty, when
			// no row is selected.
			retval = Arrays.asList(msgA);
		}
		return retval;
	}

	@Override
	public JComponent getOEMessageListParent()
	{
		return this;
	}

	public void postLoadLayoutInit(boolean originalOrderID)
	{
		// modifyReferenceIDMI is created by initPopup, so this must be called after init.
		modifyReferenceIDMI.setEnabled(originalOrderID);
	}

	@Override
	public List<String> getActiveSymbolList()
	{
		ArrayList<String> retval = null;
		int[] selectedRows = tableView.getSelectedRows();
		int len = selectedRows.length;
		// Null when no row is selected; rows without a symbol are skipped, so the list can be
		// shorter than the selection.
		if (len > 0)
		{
			retval = new ArrayList<>(len);
			for (int ii = 0; ii < len; ++ii)
			{
				String subscribeStr = tableModel.getSymbol(selectedRows[ii]);
				if (subscribeStr != null)
				{
					retval.add(subscribeStr);
				}
			}
		}
		return retval;
	}

}
