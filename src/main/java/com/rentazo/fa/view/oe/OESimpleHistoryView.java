/*
 * Shows filled orders as one aggregated row per key, keeps running totals, and publishes those
 * totals to the summary views. writeMessage receives each incoming message. A type 16 message is
 * enriched by addComputables, merged into historyHash under getKey, counted into the buy or sell
 * totals and added to the running sums. Type 55 clears everything and starts a refresh, and type
 * 47 ends the refresh through doLists. doLists posts the summary messages, rewrites the table from
 * historyHash in historyHashKeys order and fires a table change. cancelMessage reverses a trade's
 * effect, and a one-second Swing Timer drives the redraw listener that every change marks dirty.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEFilter;
import com.rentazo.fa.data.oe.OEFilterVector;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.HistoryFields;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.oe.helpers.OEAVDefaultDoubleClickOp;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * View that shows filled orders aggregated per symbol, order, side,
 * security type and currency, filtered and sorted.
 */
public class OESimpleHistoryView extends OEAccountView implements OEListOwner
{
	private static final long serialVersionUID = 1L;
	/**
	 * Resource lookup runs once when the class loads, so the tab title follows the locale in
	 * effect at that time.
	 */
	public static String HISTORY_VIEW_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.order.history"); //$NON-NLS-1$
	/**
	 * Full set of columns passed to the base view and returned by getAllColumnFields;
	 * columnfieldIDs below is the set returned by getColumnFields.
	 */
	private static OELogViewItem[] allColumnfieldIDs = HistoryFields.allColumnfieldIDs;
	private static OELogViewItem[] columnfieldIDs = HistoryFields.columnfieldIDs;

	/**
	 * True from a type 55 message until the next type 47 message. While it is set, writeHistory
	 * does not touch the table and cancelMessage does not redraw, so rebuilding the table waits
	 * until the refresh ends.
	 */
	private boolean refresh = false;

	/**
	 * Trade counters changed only through incTradesExecuted; the sums below change only through
	 * sumTotals and subtractTotals, and only for messages the parent frame's filter accepts.
	 */
	private int totalBuys = 0;
	private int totalSells = 0;
	private double totalCommission = 0.00;
	private double totalMiscFee = 0.00;
	private int totalPosition = 0;
	private int totalOptionsContracts = 0;
	private int totalEquitiesPosition = 0;

	/**
	 * Aggregated message per getKey string. The first message for a key is stored as its deepCopy
	 * result, and later messages for that key are summed into or subtracted from that stored
	 * entry.
	 */
	private Hashtable<String, OEMessage> historyHash = new Hashtable<String, OEMessage>();
	/**
	 * Keys in first-arrival order with no duplicates. writeHistory walks this list rather than the
	 * Hashtable, so rows are rewritten in a stable order.
	 */
	private Vector<String> historyHashKeys = new Vector<String>();

	private static String trackOrderMenu = "Track Order"; //$NON-NLS-1$

	protected OEMessageAccount accountInfo = null;

	private OEAccountTabbedFrame parent = null;

	private MultiLinedInfoFrame infoFrame;

	/**
	 * Shared by the timer and the message paths: writeMessage and cancelMessage call
	 * setDirty(true) on it after each change.
	 */
	private OEListRedrawActionListener redrawActionListener = new OEListRedrawActionListener();

	private HistoryListSelectionListener historyListSelectionListener;

	private Timer redrawTimer;

	/**
	 * The listener gets this view as owner before the timer starts, so the first tick at 1000 ms
	 * already has a target. deinit stops the timer.
	 */
	public OESimpleHistoryView(OEAccountTabbedFrame parent, String frameID) {
		super(parent, frameID, allColumnfieldIDs);
		this.parent = parent;

		infoFrame = new MultiLinedInfoFrame(parent.getJFrame());
		redrawTimer = new Timer(1000, redrawActionListener);
		redrawActionListener.setListOwner(this);
		redrawTimer.start();

	}

	@Override
	public String getViewName() {
		return HISTORY_VIEW_NAME;
	}

	@Override
	public String getViewID() {
		return "account.view.history"; //$NON-NLS-1$
	}

	@Override
	public void init() {

		// Created only once and reused on later init calls, so deinit can remove the same instance
		// that init added.
		if (historyListSelectionListener == null) {
			historyListSelectionListener = new HistoryListSelectionListener();
		}

		addListSelectionListener(historyListSelectionListener);
		initPopup();

	}

	@Override
	public void deinit() {
		// Teardown order: stop the timer, detach the selection listener, then dispose the summary
		// frame. The frame is nulled so it cannot be shown again, and super.deinit runs last.
		redrawTimer.stop();
		removeListSelectionListener(historyListSelectionListener);

		if (infoFrame != null) {
			infoFrame.setVisible(false);
			infoFrame.dispose();
			infoFrame = null;
		}
		super.deinit();

	}

	public void addListSelectionListener(ListSelectionListener l) {
		getTableView().getSelectionModel().addListSelectionListener(l);
	}

	public void removeListSelectionListener(ListSelectionListener l) {
		getTableView().getSelectionModel().removeListSelectionListener(l);
	}

	@Override
	public JScrollPane createTable() {

		JScrollPane ret = super.createTable();

		// Multi-row selection is needed because tableListSelectionChange shows the summary frame
		// only when more than one row is selected.
		getTableView().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		return ret;
	}

	@Override
	public void doMouseReleased(MouseEvent e) {
	}

	@Override
	public void doMousePressed(MouseEvent e) {
	}

	@Override
	public void doMouseDoubleClicked(MouseEvent evt) {
		// Double-click handling is delegated to the shared helper with this view's parent frame,
		// model and table.
		OEAVDefaultDoubleClickOp.doubleClickOperation(parent, evt, tableModel, tableView);
	}

	/**
	 * Shows a summary per symbol and trade type when more than one row is selected.
	 */
	private void tableListSelectionChange() {

		// Builds one summed OETradeMessage per symbol and trade type over the selected rows. Rows
		// that are not OETradeMessage are skipped. With zero or one row selected, the frame is
		// only hidden.
		Vector<OEMessage> rowList = getSelectedRowVector();	
		Vector<OETradeMessage> displayList = new Vector<OETradeMessage> ();
		
		
		int numItems = rowList.size();
		
		if (numItems > 1) {
			for (int j = 0; j < numItems; j++) {
				Object obj = rowList.get(j);
				if (obj instanceof OETradeMessage ) {
					OETradeMessage currentEntry = (OETradeMessage) obj;
					if (currentEntry != null) {
						// matchOrder finds an existing sum entry with the same symbol and trade
						// type. When it finds none, the row seeds a new entry; otherwise the row
						// is folded into the entry it found.
						OETradeMessage sumEntry = matchOrder(displayList,
								currentEntry.getSymbol(), currentEntry.getTType());
						if (sumEntry == null) {
							sumEntry = createNewDisplayList(currentEntry);
							displayList.add(sumEntry);
						} else {
							addToDisplayList(currentEntry, sumEntry);
						}
					}
				}

			}
			
			// The frame takes this view's font before its data is set, so the summary text matches
			// the table.
			infoFrame.setViewFont(this.getFont());
			infoFrame.setDisplayInfo(displayList);
			infoFrame.setVisible(true);
		} else {
			infoFrame.setVisible(false);
		}

	}
	private void addToDisplayList(OETradeMessage currentEntry, OETradeMessage sumEntry) {
		
		// Adds one trade into a running sum entry. Field 65369 is summed through OEUtil.sumField,
		// and the field 65284 values are added and passed to setPosition. Cost grows by price
		// (field 68) times the trade's field 65284 value. The average price is then the total cost
		// divided by the summed 65284 value.
		OEFieldLong sumShares = (OEFieldLong) sumEntry.findField(65284);
	
		OEFieldLong currentContracts = currentEntry.getLong(65369);
        OEUtil.sumField(sumEntry, 65369, currentContracts);
        
		OEFieldLong currentShares = (OEFieldLong) currentEntry.findField(65284);
	
		int numShares = sumShares.getInteger() + currentShares.getInteger();
		sumEntry.setPosition(numShares);
		OEFieldDouble currentPrice = (OEFieldDouble) currentEntry.findField(68);
		// Example: a sum entry holding 100 with cost 1000 plus a trade of 50 at 12 gives tradeCost
		// 600 + 1000 = 1600 and numShares 150, so the replaced field 68 becomes 1600 / 150, about
		// 10.67.
		double tradeCost = currentPrice.getDouble() * currentShares.getInteger();
		OEFieldDouble sumCost = (OEFieldDouble) sumEntry.findField(65297);
		tradeCost += sumCost.getDouble();
		sumEntry.setCost(tradeCost);

		// average price over all summed shares
		OEFieldPrice priceField = new OEFieldPrice(68, tradeCost / numShares);
		sumEntry.replaceField(priceField);

	}
	private OETradeMessage createNewDisplayList(OETradeMessage currentEntry) {

		// Seeds a sum entry from the first trade of a symbol and trade-type pair. It copies fields
		// 19, 26 and 25 and every field 571, and it gives field 65369 a value of 0 when the trade
		// lacks it. The initial cost is the field 65284 value times the field 68 price, for
		// example 100 × 10 = 1000.
		OEFieldLong shares = (OEFieldLong) currentEntry.findField(65284);
		OEFieldDouble price = (OEFieldDouble) currentEntry.findField(68);
		OEFieldLong contracts = currentEntry.getLong(65369);
		int numContracts = 0;
		if (contracts != null) {
			numContracts = contracts.getInteger();
		}
		
		OETradeMessage sumEntry = OEMessageFactory.createOETradeMessage();
		// Add what we need for display of the message
		sumEntry.addField(currentEntry.findField(19));
		sumEntry.addAll(currentEntry.findFieldsVector(571));
		sumEntry.addField(currentEntry.findField(26));
		sumEntry.addField(currentEntry.findField(25));
        sumEntry.addField(new OEFieldLong(65369, numContracts));
		sumEntry.addField(shares);
		sumEntry.addField(price);
		sumEntry.setCost(shares.getInteger() * price.getDouble());
		return sumEntry;
	}

	public Vector<OEMessage> getSelectedRowVector() {
		OEAccountView.OEAVTable theTableView = getTableView();
		Vector<OEMessage> rowVector = new Vector<OEMessage>();
		// Row indexes come straight from the table view and are resolved through the model. Rows
		// whose message is null are left out, so the result can be shorter than the selection.
		int rowIdxList[] = theTableView.getSelectedRows();

		for (int i = 0; i < rowIdxList.length; i++) {
			OEMessage message = tableModel.getRowMessage(rowIdxList[i]);
			if (null != message) {
				rowVector.addElement(message);
			}
		}
		return rowVector;
	}

	private OETradeMessage matchOrder(List<OETradeMessage> matchList, String symbol, OEFieldTradeType tradeType) {
		// Linear scan that returns the first entry whose symbol compares equal and whose trade
		// type equals tradeType; null entries in the list are skipped.
		for (OETradeMessage tradeMessage : matchList) {
			if (tradeMessage != null) {
				String matchSymbol = tradeMessage.getSymbol();
				if ((matchSymbol.compareTo(symbol) == 0)
						&& (tradeType.equals(tradeMessage.getTType()))) {
					return tradeMessage;
				}
			}
		}
		return null;
	}

	/**
	 * Publish the tracking message to the router.
	 *
	 * @param rows
	 */
	@Override
	public void trackExecution(int rows[]) {

		// Builds a type 61765 message for each selected row. When the row has field 17, it is
		// copied along with a string field 262 holding field 17's display string. Fields 19 and 60
		// are added as well. Each message is then posted to this frame's event channel, and rows
		// with no message are skipped.
		for (int i = 0; i < rows.length; i++) {

			OEMessage message = tableModel.getRowMessage(rows[i]);

			if (message != null) {

				OEMessage trackMessage = OEMessageFactory.createOEMessage(61765);

				OEField orderID = message.findField(17);
				if (orderID != null) {
					OEField targetID = new OEFieldString(262, orderID.getDisplayString());
					trackMessage.addField(targetID);
					trackMessage.addField(orderID);
				}

				trackMessage.addField(message.findField(19));
				trackMessage.addField(message.findField(60));

				OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(this, trackMessage);

				EventRegistry.postEvent(getFrameID(), trackEvent);
			}
		}
	}

	/**
      * Publish the tracking message to the router.
      *
      * @param row
      */
	 @Override
	 public void trackOrder(int row) {

		 // Same construction as trackExecution but for one row and message type 61712. A negative
		 // row, as from an empty selection, does nothing.
		 if(row > -1){

			 OEMessage message = tableModel.getRowMessage(row);

			 if (message != null) {

				 OEMessage trackMessage = OEMessageFactory.createOEMessage(61712);

				 OEField orderID = message.findField(17);
				 if (orderID != null) {
					 OEField targetID = new OEFieldString(262, orderID.getDisplayString());
					 trackMessage.addField(targetID);
					 trackMessage.addField(orderID);
				 }

				 trackMessage.addField(message.findField(19));
				 trackMessage.addField(message.findField(60));

				 OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(this, trackMessage);

				 EventRegistry.postEvent(getFrameID(), trackEvent);
			 }
		 }
	 }

	private void initPopup() {
		// Row popup with a single Track Order item; its clicks go to the base class's
		// RowMenuItemHandler.
		rowMenuHandler = new OEAccountView.RowMenuItemHandler();
		rowPopupMenu = new NPopupMenu();
		trackOrderMenuItem = new JMenuItem(trackOrderMenu);
		rowPopupMenu.add(trackOrderMenuItem);

		trackOrderMenuItem.addActionListener(rowMenuHandler);
	}

	private OEFieldDouble findDoubleField(int fieldID, OEMessage message) {
		// Returns the field only when it is an OEFieldDouble; a missing field or one of another
		// type yields null.
		OEField field = message.findField(fieldID);

		if (field instanceof OEFieldDouble) {
			return (OEFieldDouble) field;
		}

		return null; // $codepro.audit.disable returnNull
	}

	private OEFieldLong findLongField(int fieldID, OEMessage message) {
		return findLongField(fieldID, message, false);
	}

	/**
	 * With createIfNull set, a missing or non-long field yields a fresh OEFieldLong of 0 for
	 * fieldID instead of null.
	 */
	private OEFieldLong findLongField(int fieldID, OEMessage message, boolean createIfNull) {
		OEField field = message.findField(fieldID);

		if (field instanceof OEFieldLong) {
			return (OEFieldLong) field;
		}

		if (createIfNull) {
			return new OEFieldLong(fieldID, 0);
		}

		return null; // $codepro.audit.disable returnNull
	}

	private void addAfter(OEMessage messageA, OEMessage messageB) {
		// Replaces messageA's date and time with messageB's when messageA is earlier, so an
		// aggregate always carries the latest time among its parts.
		if (messageA.isBefore(messageB)) {
			messageA.replaceField(messageB.getDateTime());
		}
	}

	private void subtractHistoryFields(OEMessage messageA, OEMessage messageB) {
		// Reverses addClosedPosFields for a cancelled trade: the same twelve field IDs are
		// subtracted from the stored aggregate. Only field 65319 on the aggregate side is
		// requested with createIfNull.
		addAfter(messageA, messageB);

		messageA.subtractField(findDoubleField(65321, messageA),
								findDoubleField(65321, messageB));
		messageA.subtractField(findDoubleField(65299, messageA),
								findDoubleField(65299, messageB));
		messageA.subtractField(findDoubleField(65322, messageA),
								findDoubleField(65322, messageB));
		messageA.subtractField(findDoubleField(65298, messageA),
								findDoubleField(65298, messageB));
		messageA.subtractField(findDoubleField(62, messageA),
								findDoubleField(62, messageB));
		messageA.subtractField(findLongField(65319, messageA, true),
								findLongField(65319, messageB));
        messageA.subtractField(findLongField(65284, messageA),
								findLongField(65284, messageB));
		messageA.subtractField(findDoubleField(65309, messageA),
                                findDoubleField(65309, messageB));
		messageA.subtractField(findDoubleField(65297, messageA),
                                findDoubleField(65297, messageB));
		messageA.subtractField(findDoubleField(205, messageA),
                                findDoubleField(205, messageB));
		messageA.subtractField(findDoubleField(206, messageA),
                                findDoubleField(206, messageB));
		messageA.subtractField(findDoubleField(131, messageA),
                                findDoubleField(131, messageB));
	}

	private void addClosedPosFields(OEMessage messageA, OEMessage messageB) {
		// Folds messageB into the aggregate messageA. The timestamp moves forward through
		// addAfter, and each listed field is summed through OEUtil.sumField. The field list must
		// stay the same as in subtractHistoryFields so a cancel can undo an add.
		addAfter(messageA, messageB);

		OEUtil.sumField(messageA, 65321, messageB.findField(65321));
		OEUtil.sumField(messageA, 65299, messageB.findField(65299));
		OEUtil.sumField(messageA, 65322, messageB.findField(65322));
		OEUtil.sumField(messageA, 65298, messageB.findField(65298));
		OEUtil.sumField(messageA, 62,
						messageB.findField(62));
		OEUtil.sumField(messageA, 65319,
						messageB.findField(65319));
		OEUtil.sumField(messageA, 65284, messageB.findField(65284));
		OEUtil.sumField(messageA, 65309, messageB.findField(65309));
		OEUtil.sumField(messageA, 65297, messageB.findField(65297));
		OEUtil.sumField(messageA, 205, messageB.findField(205));
		OEUtil.sumField(messageA, 206, messageB.findField(206));
		OEUtil.sumField(messageA, 131, messageB.findField(131));
	}

	private OEField computeCarryPosition(OEMessage message) {
		// Builds field 65319 from the message's field 65284 value, for example 300 gives 65319 =
		// 300. It returns null when field 65284 is missing or not an OEFieldLong.
		OEField pos = message.findField(65284);
		int carry;

		if (pos instanceof OEFieldLong) {
			carry = ((OEFieldLong) pos).getInteger();

			return new OEFieldLong(65319, carry);
		}

		return null; // $codepro.audit.disable returnNull
	}

	private OEMessage addComputables(OEMessage message) {

		// Works on the given message in place and returns that same object, so callers'
		// historyMessage and message are one instance. Only OETradeMessage instances are changed.
		if (message instanceof OETradeMessage) {
			message.replaceField(((OETradeMessage) message).computeCommission());

			OEFieldLong position = ((OETradeMessage) message).computePosition();

			// options: keep the contract count and scale the position by the contract multiplier
			if (message.isOption()) {
				if (message.findField(65369) == null) {
					message.addField(new OEFieldLong(65369, position.getInteger()));
					int multiplier = OEUtil.getOptionsContractMultiplier(message); 
					position.setInteger(position.getInteger() * multiplier);									
				}								
			} else {				
				// Non-option trades record the unscaled position in field 65376 with addField
				// rather than replaceField. sumTotals and subtractTotals add this field into
				// totalEquitiesPosition.
				message.addField(new OEFieldLong(65376, position.getInteger()));	
			}

			message.replaceField(position);
			message.replaceField(((OETradeMessage) message).computeTotalPrice());
		}

		return message;
	}

	public void setAccountInfo(OEMessage message) {
		if (message instanceof OEMessageAccount) {
			accountInfo = (OEMessageAccount) message;
		}
	}

	private int incTradesExecuted(int trades, OEField actionF, OEMessage message) {
		int increment = 0;

		// Only messages the parent frame's filter accepts change the count.
		if (actionF instanceof OEFieldAction && isFiltered(message)) {
			OEFieldAction action = (OEFieldAction) actionF;

			switch (action.getInteger()) {
			// Action 13 undoes a count only when field 37 equals field 22; either field being
			// missing leaves the count unchanged. Action 15 always subtracts one, and actions
			// 65315 and 65316 add one.
			case 13: {
				OEFieldLong sharesLeavesField = message.getLong(37);
				OEFieldLong sharesField = message.getLong(22);
				if (sharesLeavesField != null && sharesField != null &&
						sharesLeavesField.getInteger() == sharesField.getInteger()) {
					increment = -1;
				}
				break;
			}
			case 15:
				increment = -1;
				break;
			case 65315:
			case 65316:
				increment = 1;
				break;
			default:
				break;
			}
		}

		return trades + increment;
	}

	private int removeFromTable(OEMessage targetMessage) {
		// Rows are matched through a MessageTableRowAdaptor around the message. The returned index
		// is used by writeHistory to put the updated row back in the same place.
		return tableModel.deleteRow(new MessageTableRowAdaptor(targetMessage));
	}

	private String getMessageKey(OEMessage message) {
		int securityType = 3;
		String currency = CurrencyBundle.getCurrencyName("usd_key"); //$NON-NLS-1$
		OEField field = message.findField(245);
		if (field != null) {
			securityType = ((OEFieldLong) field).getInteger();
		}
		field = message.findField(348);
		if (field != null) {
			currency = ((OEFieldString) field).getString();
		}
		String symbol = message.getSymbol();

		return symbol + String.valueOf(securityType) + currency;
	}

	private void subtractTotals(OEMessage message) {
		// Exact mirror of sumTotals. A cancelled message must pass through the same filter and
		// carry the same fields it had when it was added, or the totals drift.
		if (isFiltered(message)) {
			OEField field = message.findField(65284);

			if (field instanceof OEFieldLong) {
				totalPosition -= ((OEFieldLong) field).getInteger();
			}

			field = message.findField(65309);

			if (field instanceof OEFieldDouble) {
				totalCommission -= ((OEFieldDouble) field).getDouble();
			}

			field = message.findField(131);

			if (field instanceof OEFieldDouble) {
				totalMiscFee -= ((OEFieldDouble) field).getDouble();
			}

			if (message.isOption()) {
                field = message.findField(65369);

				if (field instanceof OEFieldLong) {
					totalOptionsContracts -= ((OEFieldLong) field).getInteger();
				}
			} else {
                field = message.findField(65376);

				if (field instanceof OEFieldLong) {
					totalEquitiesPosition -= ((OEFieldLong) field).getInteger();
				}
			}
		}
	}

	private void sumTotals(OEMessage message) {
		if (isFiltered(message)) {
			OEField field = message.findField(65284);

			if (field instanceof OEFieldLong) {
				totalPosition += ((OEFieldLong) field).getInteger();
			}

			field = message.findField(65309);

			if (field instanceof OEFieldDouble) {
				totalCommission += ((OEFieldDouble) field).getDouble();
			}

			field = message.findField(131);

			if (field instanceof OEFieldDouble) {
				totalMiscFee += ((OEFieldDouble) field).getDouble();
			}

			if (message.isOption()) {
                field = message.findField(65369);

				if (field instanceof OEFieldLong) {
					totalOptionsContracts += ((OEFieldLong) field).getInteger();
				}
			} else {
                field = message.findField(65376);

				if (field instanceof OEFieldLong) {
					totalEquitiesPosition += ((OEFieldLong) field).getInteger();
				}
			}
		}
	}

	public OEMessage cancelMessage(OEMessage message) {
		// Reverses a trade. The message is enriched like an incoming one so its computed fields
		// match those that were summed. The side picks the counter to adjust: 2, 3, 5 or 6 adjust
		// sells, 99 adjusts neither, and any other value adjusts buys. Then the totals and the
		// stored aggregate are reduced. Messages without an OEFieldTradeType in field 26 are
		// returned untouched.
		OEField actionF = message.findField(25);
		OEField sideF = message.findField(26);

		if (sideF instanceof OEFieldTradeType) {
			int side = ((OEFieldTradeType) sideF).getInteger();
			OEMessage cancelMessage = addComputables(message);

			switch (side) {
			case 2:
			case 3:
			case 5:
			case 6:
				totalSells = incTradesExecuted(totalSells, actionF, message);
				break;
			case 99:
				break;
			default:
				totalBuys = incTradesExecuted(totalBuys, actionF, message);
				break;
			}

			subtractTotals(cancelMessage);

			removeFromHistoryHash(historyHash, cancelMessage);

			// Outside a refresh the table is rebuilt and scrolled at once; during a refresh the
			// type 47 message does this later.
			if (!refresh) {
				doLists("from cancelMessage"); //$NON-NLS-1$
				scrollToBottom();
			}

			redrawActionListener.setDirty(true);
		}

		return message;
	}
	
    private String getKey(OEMessage messageIn) {
    	// The key concatenates field 19, field 104 (empty when absent), side, security type (3
    	// when field 245 is absent) and currency (the usd_key name when field 348 is absent).
    	// Example: symbol ABC, no 104, side 1, no 245 gives "ABC" + "" + "1" + "3" + the currency
    	// name. Fields 19 and 26 are cast without a check, so both must be present with those
    	// types.
    	OEField field = messageIn.findField(19);
    	String symbol = ((OEFieldString)field).getString();
    	field = messageIn.findField(104);
    	String refID = "";
		String currency = CurrencyBundle.getCurrencyName("usd_key"); //$NON-NLS-1$
    	if (field instanceof OEFieldString){
    		refID = ((OEFieldString)field).getString();
    	}
    	field = messageIn.findField(26);
    	int side = ((OEFieldLong)field).getInteger();
		int securityType = 3;
		field = messageIn.findField(245);
		if (field != null) {
			securityType = ((OEFieldLong) field).getInteger();
		}
		field = messageIn.findField(348);
		if (field != null) {
			currency = ((OEFieldString) field).getString();
		}
		return symbol+refID+String.valueOf(side)+String.valueOf(securityType)+currency ;

	}
	/**
     * Remove the trade data from the message to be canceled and then return the
     * key for this message.
     * 
     * @param hash
     * @param cancelMessage
     */
    private String removeFromHistoryHash(Hashtable<String, OEMessage> hash, OEMessage cancelMessage) {

        // A cancel whose key matches no aggregate only logs a message; the key is returned either
        // way.
        String key = getKey(cancelMessage);
        
        // scale down the message that should be in the hash
        if (hash.containsKey(key)) {
            OEMessage message = hash.get(key);
            subtractHistoryFields(message, cancelMessage);
            return key;
        } 
        // if there is no match in the hash just log
        StringOut.println("remove from history hash- bust message not found! " + cancelMessage); //$NON-NLS-1$
        return key;
    }

    private String addToHistoryHash(Hashtable<String, OEMessage> hash, OEMessage messageIn) {
    	// The first message for a key is stored as its deepCopy result. Later messages with the
    	// same key are merged into that stored entry by addClosedPosFields.
    	String key = getKey(messageIn);
        if (hash.containsKey(key)) {
            OEMessage message = hash.get(key);
            addClosedPosFields(message, messageIn);

            return key;
        }
        hash.put(key, messageIn.deepCopy());
        return key;
    }

	private void addMessageToHistory(OEMessage message) {
		// Filtered-out messages create no aggregate and no key, so they never reach the table.
		if (isFiltered(message)) {
            String key = addToHistoryHash(historyHash, message);
            if (!historyHashKeys.contains(key)) {
              historyHashKeys.add(key);
            }
		}
	}


    private void writeHistory(Hashtable<String, OEMessage> history) {
        // For each aggregate in first-arrival key order, a zero or negative field 65284 value
        // removes the row; otherwise the row's field 68 is set to cost over position and the row
        // is replaced. Example: cost 1500 over position 100 gives 15.0. The pos <= 0 check also
        // keeps the division from running on a zero position.
        Enumeration<String> enumeration = historyHashKeys.elements();
        while (enumeration.hasMoreElements()) {
            String key = enumeration.nextElement();
        
            OEMessage message = history.get(key);

            if (message != null) {
                // check to see if all of the shares are gone
                // 			if all the shares are gone don't add to the table
                //		else
                //			replace the entry in the table with the new position and cost

                double cost = 0.0;

                OEFieldDouble costField = (OEFieldDouble) message.findField(65297);
                if (costField != null) {
                    cost = costField.getDouble();
                }
                // Cast without a null check, so every stored aggregate must carry an OEFieldLong
                // 65284.
                int pos = ((OEFieldLong) message.findField(65284)).getInteger();

                if (pos <= 0) {
                    if (!refresh) {
                        removeFromTable(message);
                    }

                    continue;
                }

                double avePrice = cost / pos;

                message.replaceField(new OEFieldDouble(68, avePrice));

                int row = 0;
                if (!refresh) {
                    // The row is removed and re-added at the index removeFromTable returned,
                    // keeping its place; the trailing false is passed to addRow as given.
                    row = removeFromTable(message);
                    tableModel.addRow(row, new MessageTableRowAdaptor(message), false); 
                }
            }
        }
      	// Runs even during a refresh, after all keys have been processed.
      	sort(OEColumnFields.timeDate);
    }

	public boolean isFiltered(OEMessage message) {
		// Every total, counter and history update is gated on the parent frame's filter for the
		// message.
		return parent.filteredMessage(message);
	}

	@Override
	public synchronized void writeMessage(MessageTableRowAdaptor rowAdaptor) {

		// Synchronized with doLists, so message handling and table rebuilds do not interleave on
		// this view.
		OEMessage message = rowAdaptor.getOrderMessage();
		int type = message.getID();

		switch (type) {
		case 16: {
			// The enriched message feeds the history hash and the totals. Buy and sell counting
			// uses the same side rules as cancelMessage.
			OEMessage historyMessage = addComputables(message);

			addMessageToHistory(historyMessage);

			OEField actionF = message.findField(25);
			OEField sideF = message.findField(26);

			if (sideF instanceof OEFieldTradeType) {
				int side = ((OEFieldTradeType) sideF).getInteger();

				switch (side) {
				case 2:
				case 3:
				case 5:
				case 6:
					totalSells = incTradesExecuted(totalSells, actionF, message);
					break;
				case 99:
					break;
				default:
					totalBuys = incTradesExecuted(totalBuys, actionF, message);
					break;
				}
			}

			sumTotals(historyMessage);
		}
			break;
		case 47:
			doLists("from OEMessageInfo.OE_REQ_DONE"); //$NON-NLS-1$
			scrollToBottom();
			refresh = false;
			break;
		case 55: {
			// Starts a refresh: clears the table, every total and both history structures. Rows
			// are rebuilt only when the matching type 47 message calls doLists.
			refresh = true;

			tableModel.clearTable();
			totalSells = 0;
			totalBuys = 0;

			totalCommission = 0.00;
			totalMiscFee = 0.00;
			totalPosition = 0;
			totalOptionsContracts = 0;
			totalEquitiesPosition = 0;

			historyHash.clear();
            historyHashKeys.clear();

		}
			break;
		case 75:
			setAccountInfo(message);

			break;
		case 89: {
			// Type 89 messages are enriched and given field 65319 from their field 65284 value,
			// but they are not added to history or totals here.
			OEMessage historyMessage = addComputables(message);

			historyMessage.replaceField(computeCarryPosition(historyMessage));
		}
			break;
		default:
			break;
		}
		redrawActionListener.setDirty(true);
	}

	private void postUpdateSummaryMessage() {

		// Two type 61698 messages go out. The first carries buys, sells, position, equities
		// position, commission and misc fee to the summary view for this frame. The second carries
		// only the options contract total to the summary header view. Each event name is the
		// view's ID joined to this frame's ID.
		OEMessage summary = OEMessageFactory.createOEMessage(61698);

		summary.addField(new OEFieldLong(65292, totalBuys));
		summary.addField(new OEFieldLong(65293, totalSells));
		summary.addField(new OEFieldLong(65284, totalPosition));
		summary.addField(new OEFieldLong(65376, totalEquitiesPosition));
		summary.addField(new OEFieldDouble(65309, totalCommission));
		summary.addField(new OEFieldDouble(131, totalMiscFee));

		UpdateReceivedEvent summaryEvent = new UpdateReceivedEvent(this, summary);

		EventRegistry.postEvent((OESummaryView.getViewID() + getFrameID()), summaryEvent);

		OEMessage summaryHeader = OEMessageFactory.createOEMessage(61698); 

		summaryHeader.addField(new OEFieldLong(65369, totalOptionsContracts));

		UpdateReceivedEvent summaryHeaderEvent = new UpdateReceivedEvent(this, summaryHeader);

		EventRegistry.postEvent((OESummaryHeaderView.getViewID() + getFrameID()), summaryHeaderEvent);
	}
	
	@Override
	public synchronized void doLists(String from) {

		// The summary is posted before the table is rewritten, and fireTableDataChanged comes last
		// so the table repaints once after all row changes.
		postUpdateSummaryMessage();
		
		writeHistory(historyHash);

		tableModel.fireTableDataChanged();
	}

	@Override
	public boolean isRefreshing() {
		return refresh;
	}
	/*
	 * Ids of the fields that make up the key for the table rows.
	 */
	 private static final Object [] keyIDParts =  new Object[] {
	        19,
	        26,
	        104,
	        1344,
	        245
	    };
	
	/**
	 * Field IDs the base view uses to build row keys; they differ from getKey, which uses fields
	 * 19, 104, 26, 245 and 348.
	 */
	@Override
	protected Object [] getKeyIDParts(){
		return keyIDParts;
	}
	/**
	 * Hashtable that holds one OEFilterVector per key. put appends to that key's list instead of
	 * replacing it, and elements() and size() work on the union of all lists. The first value put
	 * for a key must be an OEMessage.
	 */
	class HashVector extends Hashtable<Object, Object> {
		private static final long serialVersionUID = 1L;

		private OEFilterVector masterList = new OEFilterVector();

		private OEFilterVector emptyList = new OEFilterVector();

		/**
		 * Missing keys resolve to the shared empty list, so these enumerations are empty rather
		 * than failing.
		 */
		public Enumeration<?> elements(Object key) {
			return getList(key).elements();
		}

		public Enumeration<?> elements(Object key, OEFilter filter) {
			return getList(key).elements(filter);
		}

		public Enumeration<?> elements(Object key, String symbol) {
			return getList(key).elements(symbol);
		}

		public void addElement(Object key, Object obj) {
			put(key, obj);
		}

		@Override
		public synchronized Object put(Object key, Object obj) {
			if (super.containsKey(key)) {
				// Find the vector and add the message, don't overwrite it
				Vector<Object> list = (Vector<Object>) super.get(key);
				list.addElement(obj);
			} else { // Put the object in using the given key
				OEFilterVector newList = new OEFilterVector();
				OEMessage message = (OEMessage) obj;
				newList.addElement(message);
				super.put(key, newList);
			}

			return obj;
		}

		/**
		 * Returns the same emptyList instance for every missing key or non-list value, so callers
		 * must not add to what it returns.
		 */
		private OEFilterVector getList(Object key) {
			Object obj = super.get(key);

			if (obj instanceof OEFilterVector) {
				return (OEFilterVector) obj;
			}

			return emptyList;
		}

		private OEFilterVector getMasterList() {
			// masterList is cleared and refilled on every call, so it reflects the lists only as
			// of the latest elements() or size() call.
			masterList.clear();

			for (Enumeration<?> enumeration = super.elements(); enumeration.hasMoreElements();) {
				Object obj = enumeration.nextElement();

				if (obj instanceof OEFilterVector) {
					masterList.addAll((OEFilterVector) obj);
				}
			}

			return masterList;
		}

		@Override
		public synchronized Enumeration elements() {		
			return getMasterList().elements();
		}

		/**
		 * Returns 0 for a missing key; a present key must hold an OEFilterVector or the cast
		 * fails.
		 */
		public int size(Object key) {
			int retSize = 0;
			if (super.containsKey(key)) {
				OEFilterVector list = (OEFilterVector) super.get(key);
				retSize = list.size();
			}
			return retSize;
		}

		@Override
		public synchronized int size() {
			return getMasterList().size();
		}

		public void removeAll(Object key, Collection<?> c) {
			getList(key).removeAll(c);
		}

		public void removeAll(Collection<?> c) {
			for (Enumeration<?> enumeration = super.elements(); enumeration.hasMoreElements();) {
				Object obj = enumeration.nextElement();

				if (obj instanceof OEFilterVector) {
					((OEFilterVector) obj).removeAll(c);
				}
			}
		}

		/**
		 * Reads masterList as last rebuilt, so elements() or size() must be called first for the
		 * index to reflect current contents.
		 */
		public Object elementAt(int index) {
			return masterList.elementAt(index);
		}

		/**
		 * Merges each key's collection into the matching list or into a new list. Keys must be
		 * Strings, and the return is true whenever the source had any key, even if nothing was
		 * added.
		 */
		public boolean addAll(HashVector hash) {
			Enumeration<?> enumeration = hash.keys();
			boolean retBool = enumeration.hasMoreElements();
			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();
				Object itemsToAdd = hash.get(key);
				if (super.containsKey(key)) {
					Object obj = super.get(key);
					if (obj instanceof OEFilterVector) {
						((OEFilterVector) obj).addAll((Collection<? extends OEMessage>) itemsToAdd);
					}
				} else {
					OEFilterVector newList = new OEFilterVector((Collection<? extends OEMessage>) itemsToAdd);
					super.put(key, newList);
				}
			}
			return retBool;
		}
	}

	class HistoryListSelectionListener implements ListSelectionListener {
		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Skips intermediate events while a selection is being dragged, so the summary is
			// rebuilt once per finished change.
			if (!e.getValueIsAdjusting()) {
				tableListSelectionChange();
			}
		}
	}

	@Override
	public Object[] getAllColumnFields() {
		return allColumnfieldIDs;
	}


	@Override
    public Object[] getColumnFields() {
       return columnfieldIDs;
    }
    
	@Override
	protected void handleRefresh() {
	}

    @Override
    public List<String> getActiveSymbolList() {
        // Returns null when no row is selected; otherwise it returns the non-null symbols of the
        // selected rows in selection order.
        ArrayList<String> retval = null; // $codepro.audit.disable nullPointerAccess
        int selectedRows[] = tableView.getSelectedRows();
        int len = selectedRows.length; 
        if (len > 0){
        	retval = new ArrayList<String>(len);
        	String subscribeStr;
        	for(int ii=0;ii<len;ii++){
        		subscribeStr = tableModel.getSymbol(selectedRows[ii]);       
        		if(subscribeStr != null)  retval.add(subscribeStr);
        	}        			
        }
        return retval;
    }


	@Override
	protected void _calculateFields(OEMessage message, SymbolData symbolData) {
	}

	@Override
	protected void _calculateFieldsDone() {
	}

}
