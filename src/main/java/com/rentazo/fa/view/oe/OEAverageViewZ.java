/*
 * Aggregates execution messages into one table row per symbol, account, side, security type and
 * currency, showing average price, net price and cost or proceeds. handleAverageMessage routes
 * each message by its ID: new executions go to writeMessage, which queues a copy with computed
 * fields into the buy, sell or short list by side, and busts or corrections go to cancelMessage.
 * doLists drains each pending list through rollPositions into its matching map, recomputes
 * averages for every key it touched, and inserts or updates the table rows. Each list is locked on
 * itself both when writeMessage adds to it and when doLists drains it. Message ID 55 clears the
 * table, the lists and the maps.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.AccountViewsDisplayStringHelper;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.AverageFields;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.HistoryEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.oe.helpers.OEAVDefaultDoubleClickOp;
import com.rentazo.fa.view.oe.listeners.HistoryListener;
import com.rentazo.util.OEUtil;
import com.rentazo.util.Processor;
import com.rentazo.util.StringOut;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Timer;

/**
 * The Average View shows the average prices of executions, rolled up by symbol, account, side, security type and
 * currency.
 */
public class OEAverageViewZ extends OEAccountView implements OEListOwner, Processor, HistoryListener, PositionDataListener {
	public static String AVERAGE_VIEW_NAME = OrderEntryStrings.resourceHandler.getString("tab.name.order.average.prices");

	/**
	 * The full column set, passed to the superclass constructor and returned by
	 * getAllColumnFields.
	 */
	private static OELogViewItem[] allColumnfieldIDs = AverageFields.allColumnfieldIDs;

	private static OELogViewItem[] columnfieldIDs = AverageFields.columnfieldIDs;

	/**
	 * Set true by message ID 55 and false by ID 47 in writeMessage, and read by isRefreshing.
	 */
	private boolean refresh = false;

	private boolean forceRefresh = false;

	/**
	 * Executions queued by writeMessage for any side not routed to the sell or short list. They
	 * wait here until rollPositions folds them into buyhash and clears the list.
	 */
	private List<OEMessage> buyList = new Vector<OEMessage>();

	private List<OEMessage> sellList = new Vector<OEMessage>();

	private List<OEMessage> shortList = new Vector<OEMessage>();

	/**
	 * Running aggregate for each getKey key. Each value is the stored copy of the first execution
	 * seen for that key, with later ones summed into it.
	 */
	private Map<String, OEMessage> buyhash = new Hashtable<String, OEMessage>();

	private Map<String, OEMessage> sellhash = new Hashtable<String, OEMessage>();

	private Map<String, OEMessage> shorthash = new Hashtable<String, OEMessage>();

	protected OEMessage accountInfo = null;

	private OEListRedrawActionListener redrawActionListener = new OEListRedrawActionListener();

	/**
	 * Fires every 2000 ms and calls redrawActionListener, whose list owner is set to this view in
	 * the constructor.
	 */
	private Timer redrawTimer = new Timer(2000, redrawActionListener);

	protected static final String EMPTY_STRING = "";

	public OEAverageViewZ(OEAccountFrame parent, String frameID) {
		super(parent, frameID, allColumnfieldIDs);
		// The owner is set before start() so it is in place by the first tick.
		redrawActionListener.setListOwner(this);
		redrawTimer.start();
	}

	/**
	 * Returns the view name
	 * 
	 * @return String
	 * 
	 */
	public String getViewName() {
		return AVERAGE_VIEW_NAME;
	}

	/**
	 * Returns the view id
	 * 
	 * @return String
	 * 
	 */
	public String getViewID() {
		return "account.view.average";
	}

	/**
	 * inits view
	 * 
	 */
	public void init() {
		tableModel.startDrawDelay(2000);
		tableModel.setFieldDisplayHelper(new AccountViewsDisplayStringHelper());
	}

	/**
	 * Do this when destroyed
	 * 
	 */
	public void deinit() {
		// The timer is stopped before the superclass teardown so it no longer calls into this
		// view.
		redrawTimer.stop();
		super.deinit();
	}

	/**
	 * On Mouse Released
	 * 
	 * @param me
	 *            MouseEvent
	 */
	public void doMouseReleased(MouseEvent me) {
	}

	/**
	 * On Mouse Pressed
	 * 
	 * @param me
	 *            MouseEvent
	 */
	public void doMousePressed(MouseEvent me) {
	}

	/**
	 * On Mouse Double Clicked.
	 * 
	 * @param me
	 *            MouseEvent
	 */
	public void doMouseDoubleClicked(MouseEvent me) {
		OEAVDefaultDoubleClickOp.doubleClickOperation(parent, me, tableModel, tableView);
	}

	/**
	 * Expands the selection to all legs that share a parent ID. For each leg it posts a message of
	 * type 61765 carrying fields 253 (only when present), 19 and 60, plus the parent order data.
	 * It is built like trackOrder but uses a different message type and covers every leg.
	 */
	public void trackExecution(int[] selectedRows) {
		ArrayList tradeLegs = getAllLegsForSelectedTrades(selectedRows);

		for (int i = 0; i < tradeLegs.size(); i++) {
			OEMessage message = tableModel.getRowMessage(((Integer) tradeLegs.get(i)).intValue());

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
				EventRegistry.postEvent(getFrameID(), trackEvent);
			}
		}
	}

	/**
	 * A selected row that has field 684 pulls in every row with the same display string for that
	 * field. A row without it is added alone. Example: rows 0 and 2 share parent "P1" and row 5
	 * has no field 684; selecting rows 0 and 5 gives [0, 2, 5].
	 */
	public ArrayList getAllLegsForSelectedTrades(int[] selectedRows) {
		ArrayList legIndexList = new ArrayList();

		String parentID = EMPTY_STRING;

		for (int i = 0; i < selectedRows.length; i++) {
			OEMessage message = tableModel.getRowMessage(selectedRows[i]);

			if (message != null) {
				OEField parentIDField = message.findField(684);

				if (parentIDField != null) {
					parentID = parentIDField.getDisplayString();
					legIndexList = findLegsFromMessage(legIndexList, parentID);
				} else {
					legIndexList.add(new Integer(selectedRows[i]));
				}
			}
		}

		return legIndexList;
	}

	/**
	 * Scans every table row and adds it to legIndexList in place. contains(x) boxes x to an
	 * Integer, so a row already added for an earlier selection with the same parent is not added
	 * again.
	 */
	public ArrayList findLegsFromMessage(ArrayList legIndexList, String parentIDKey) {
		String parentID = EMPTY_STRING;

		for (int x = 0; x < tableModel.getRowCount(); x++) {
			OEMessage rowMessage = tableModel.getRowMessage(x);
			OEField parentIDField = rowMessage.findField(684);

			if (parentIDField != null) {
				parentID = parentIDField.getDisplayString();

				if (parentID.equals(parentIDKey)) {
					if (!legIndexList.contains(x)) {
						legIndexList.add(new Integer(x));
					}
				}
			}
		}

		return legIndexList;
	}

	public void trackOrder(int row) {
		// A negative row index is ignored.
		if (row > -1) {
			OEMessage message = tableModel.getRowMessage(row);

			if (message != null) {
				OEMessage trackMessage = OEMessageFactory.createOEMessage(61712);

				OEField orderID = message.findField(253);

				if (orderID != null) {
					trackMessage.addField(orderID);
				}

				trackMessage.addField(message.findField(19));
				trackMessage.addField(message.findField(60));

				addParentOrderData(message, trackMessage);

				OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(this, trackMessage);
				EventRegistry.postEvent(getFrameID(), trackEvent);
			}
		}
	}

	/**
	 * Rolls the list into the hash and computes the average price (cost / qty) of each touched entry.
	 * 
	 */
	private Map<String, OEMessage> rollPositions(Map<String, OEMessage> hash, List<OEMessage> list) {
		// Holds the distinct keys touched in this pass, so each aggregate is recomputed once
		// however many queued executions share its key.
		List<String> symbols = new Vector<String>();

		int listCount = list.size();

		if (listCount > 0) {
			// walk the list from the end
			for (int i = listCount - 1; i >= 0; i--) {
				String key = addToHash(hash, list.get(i));

				if (!symbols.contains(key)) {
					symbols.add(key);
				}
			}

			for (String key : symbols) {
				try {
					OEMessage message = hash.get(key);

					// The sign of commissions and fees in computeAverages depends on which pending
					// list is being rolled, checked by identity.
					boolean isShortOrSell = (list == sellList) || (list == shortList);

					message = computeAverages(message, isShortOrSell);
					addNewData(message);
				} catch (Exception e) {
					if (OEDebug.debug > 1) {
						e.printStackTrace();
					}
				}
			}
		}

		// The list is cleared even after failures, so each queued execution is rolled once and the
		// totals live on only in the hash.
		list.clear();

		return hash;
	}

	/**
	 * Worked example: with field 65297 = 1000.5 and field 65284 = 300, avePrice is 3.335. With
	 * commissions 5 and fees 1, a buy gives 1006.5 and a net price of 3.355, while a sell or short
	 * gives 994.5 and 3.315. Fees stay 0 unless field 131 is an OEFieldDouble.
	 */
	protected OEMessage computeAverages(OEMessage message, boolean isShortOrSell) {
		double cost = ((OEFieldDouble) message.findField(65297)).getDouble();
		int pos = ((OEFieldLong) message.findField(65284)).getInteger();
		// The division is in double, so a position of 0 gives Infinity or NaN rather than an
		// exception.
		double avePrice = cost / pos;

		double commissions = ((OEFieldDouble) message.findField(65309)).getDouble();
		double fees = 0;

		OEField field = message.findField(131);

		if (field instanceof OEFieldDouble) {
			fees = ((OEFieldDouble) field).getDouble();
		}

		double newCost = cost;

		try {
			// The average is rounded to 4 decimals and multiplied back, so the cost matches the
			// shown price. Example: 100 / 3 rounds to 33.3333, giving 99.9999. If the rounding
			// throws, newCost stays the raw cost.
			newCost = com.rentazo.util.Util.strictRound(avePrice, 4);

			newCost = newCost * pos;
		} catch (Exception ex) {
		}

		double cost_proceeds = newCost;

		if (!isShortOrSell) {
			cost_proceeds = newCost + commissions + fees;
		} else if (isShortOrSell) {
			cost_proceeds = newCost - commissions - fees;
		}

		double netPrice = cost_proceeds / pos;

		// If field 24602 is already present, it is rewritten with its own value and the computed
		// cost_proceeds is not stored. Otherwise cost_proceeds is stored as field 65317. Both are
		// shown with two decimals.
		OEFieldDouble posCostProceeds = message.getDouble(24602);

		if (posCostProceeds == null) {
			message.replaceField(new OEFieldDouble(65317, cost_proceeds) {
				public String getDisplayString() {
					return OEDataUtil.formatDouble(getDouble(), 2, 2);
				}
			});
		} else {
			message.replaceField(new OEFieldDouble(24602, posCostProceeds.getDouble()) {
				public String getDisplayString() {
					return OEDataUtil.formatDouble(getDouble(), 2, 2);
				}
			});
		}

		// The net price (65318) and the average price (68) are written only when fields 24603 and
		// 24601, respectively, are absent.
		if (message.findField(24603) == null) {
			message.replaceField(new OEFieldPrice(65318, netPrice, message));
		}

		if (message.findField(24601) == null) {
			message.replaceField(new OEFieldPrice(68, avePrice, message));
		}

		return message;
	}

	protected void addNewData(OEMessage newMessage) {
		MessageTableRowAdaptor newRowAdaptor = new MessageTableRowAdaptor(newMessage);
		// Both adaptors wrap the same message, one for the lookup and one for the insert. A found
		// row keeps its adaptor and only has its message swapped.
		int row = tableModel.findRow(new MessageTableRowAdaptor(newMessage));

		if (row > -1) {
			MessageTableRowAdaptor rowAdaptor = tableModel.getRow(row);
			rowAdaptor.setOrderMessage(newMessage);
		} else {
			tableModel.addRow(row, newRowAdaptor, false);
		}
	}

	/**
	 * Concatenates symbol, account, side, security type and currency with no separator. Example:
	 * "IBM", "A1", side 1 and no fields 245 or 348 give "IBMA113" followed by the name
	 * CurrencyBundle returns for "usd_key". If a field is missing or has an unexpected type, the
	 * error is logged and the key is built from whatever was read so far plus the defaults.
	 */
	private String getKey(OEMessage messageIn) {
		String symbol = EMPTY_STRING;
		String account = EMPTY_STRING;
		int side = 0;
		int securityType = 3;
		String currency = CurrencyBundle.getCurrencyName("usd_key");

		try {
			OEField field = messageIn.findField(19);
			symbol = ((OEFieldString) field).getString();
			field = messageIn.findField(24);
			account = ((OEFieldString) field).getString();
			field = messageIn.findField(26);
			side = ((OEFieldLong) field).getInteger();
			field = messageIn.findField(245);

			if (field != null) {
				securityType = ((OEFieldLong) field).getInteger();
			}

			field = messageIn.findField(348);

			if (field != null) {
				currency = ((OEFieldString) field).getString();
			}
		} catch (Exception ex) {
			StringOut.printException(0, ex);
			StringOut.println("AverageView: unable to generate key " + messageIn);
		}

		return symbol + account + String.valueOf(side) + String.valueOf(securityType) + currency;
	}

	/**
	 * The first message for a key is stored as messageIn.deepCopy(). Later messages with the same
	 * key have their fields summed into that stored message, and the key is returned so the caller
	 * can track touched entries.
	 */
	private String addToHash(Map<String, OEMessage> closedHash, OEMessage messageIn) {
		String key = getKey(messageIn);

		if (closedHash.containsKey(key)) {
			OEMessage message = closedHash.get(key);
			addClosedPosFields(message, messageIn);
		} else {
			closedHash.put(key, messageIn.deepCopy());
		}

		return key;
	}

	/** find a double field */
	private OEFieldDouble findDoubleField(int fieldID, OEMessage message) {
		return (OEFieldDouble) message.findField(fieldID);
	}

	/** find a long field */
	private OEFieldLong findLongField(int fieldID, OEMessage message) {
		return (OEFieldLong) message.findField(fieldID);
	}

	/** Add the dateTime to the resulting message if it comes after the first */
	private void addAfter(OEMessage messageA, OEMessage messageB) {
		// The aggregate takes B's date and time only when it is earlier than B, so it keeps the
		// latest timestamp seen.
		if (messageA.isBefore(messageB)) {
			messageA.replaceField(messageB.getDateTime());
		}
	}

	/**
	 * Updates the timestamp, then adds B's values for the nine position fields into A through
	 * OEUtil.sumField.
	 */
	private void addClosedPosFields(OEMessage messageA, OEMessage messageB) {
		addAfter(messageA, messageB);

		OEUtil.sumField(messageA, 65297, messageB.findField(65297));
		OEUtil.sumField(messageA, 62, messageB.findField(62));
		OEUtil.sumField(messageA, 65284, messageB.findField(65284));
		OEUtil.sumField(messageA, 65376, messageB.findField(65376));
		OEUtil.sumField(messageA, 65369, messageB.findField(65369));
		OEUtil.sumField(messageA, 65309, messageB.findField(65309));
		OEUtil.sumField(messageA, 205, messageB.findField(205));
		OEUtil.sumField(messageA, 206, messageB.findField(206));
		OEUtil.sumField(messageA, 131, messageB.findField(131));
	}

	/**
	 * Mirror of addClosedPosFields, used when a bust or correction takes an already-rolled
	 * execution back out of an aggregate.
	 */
	private void subtractClosedPosFields(OEMessage messageA, OEMessage messageB) {
		addAfter(messageA, messageB);

		messageA.subtractField(findDoubleField(65297, messageA), findDoubleField(65297, messageB));
		messageA.subtractField(findDoubleField(62, messageA), findDoubleField(62, messageB));
		messageA.subtractField(findLongField(65284, messageA), findLongField(65284, messageB));
		messageA.subtractField(findLongField(65376, messageA), findLongField(65376, messageB));
		messageA.subtractField(findLongField(65369, messageA), findLongField(65369, messageB));
		messageA.subtractField(findDoubleField(65309, messageA), findDoubleField(65309, messageB));
		messageA.subtractField(findDoubleField(205, messageA), findDoubleField(205, messageB));
		messageA.subtractField(findDoubleField(206, messageA), findDoubleField(206, messageB));
		messageA.subtractField(findDoubleField(131, messageA), findDoubleField(131, messageB));
	}

	/**
	 * Compute messages Computables
	 * 
	 * @return the message
	 */
	private OEMessage addComputables(OEMessage message) {
		// Only OETradeMessage instances get commission, position and total price. Any other
		// message is returned unchanged.
		if (message instanceof OETradeMessage) {
			message.replaceField(((OETradeMessage) message).computeCommission());

			OEFieldLong position = ((OETradeMessage) message).computePosition();

			// For options, the raw position is kept in field 65369 and the position is multiplied
			// by the contract multiplier. Example: 5 contracts with multiplier 100 store 5 and a
			// position of 500. Checking for 65369 first prevents a second multiplication.
			if (message.isOption() && (message.findField(65369) == null)) {
				message.replaceField(new OEFieldLong(65369, position.getInteger()));

				int optionsMultiplyer = OEUtil.getOptionsContractMultiplier(message);
				position.setInteger(position.getInteger() * optionsMultiplyer);
			}

			message.replaceField(position);

			message.addField(((OETradeMessage) message).computeTotalPrice());
		}

		return message;
	}

	public void setAccountInfo(OEMessage message) {
		accountInfo = message;
	}

	/**
	 * Two messages match when fields 253, 36 and 62 are all equal. A missing field in m1 throws,
	 * which the calling loop catches.
	 */
	private boolean isEqual(OEMessage m1, OEMessage m2) throws Exception {
		boolean retValue = false;

		OEFieldOrderID clientID_m1 = (OEFieldOrderID) m1.findField(253);

		OEFieldLong size_m1 = (OEFieldLong) m1.findField(36);

		OEFieldDouble price_m1 = (OEFieldDouble) m1.findField(62);

		OEFieldOrderID clientID_m2 = (OEFieldOrderID) m2.findField(253);

		OEFieldLong size_m2 = (OEFieldLong) m2.findField(36);

		OEFieldDouble price_m2 = (OEFieldDouble) m2.findField(62);

		retValue = (clientID_m1.equals(clientID_m2)) && (size_m1.equals(size_m2)) && (price_m1.equals(price_m2));

		return retValue;
	}

	private int removeFromTable(OEMessage targetMessage) {
		return tableModel.deleteRow(new MessageTableRowAdaptor(targetMessage), false);
	}

	/**
	 * Subtracts the undo execution from the aggregate for its key and recomputes the averages. The
	 * key and its table row are dropped once field 65284 is 0 or below. Returns false when the key
	 * is absent.
	 */
	private boolean removeMessage(Map<String, OEMessage> hash, OEMessage undoMessage) {
		boolean success = false;

		String key = getKey(undoMessage);

		if (hash.containsKey(key)) {
			OEMessage message = hash.get(key);

			undoMessage = addComputables(undoMessage);
			subtractClosedPosFields(message, undoMessage);

			int tradeType = message.getTradeType();
			// The sign is chosen as a short or sell when the aggregate's trade type is 2 or 3, or
			// when the map is the sell or short map.
			boolean isShortOrSell = (tradeType == 2) || (tradeType == 3) || (hash == sellhash) || (hash == shorthash);

			StringOut.println("removed bust or corrected, now computing averages");
			message = computeAverages(message, isShortOrSell);
			StringOut.println("done computing averages " + message.toString(1));

			OEFieldLong positionField = message.getLong(65284);

			if ((positionField != null) && (positionField.getInteger() <= 0)) {
				hash.remove(key);
				removeFromTable(message);
			}

			success = true;
		}

		return success;
	}

	private OEMessage removeMessage(List<OEMessage> list, OEMessage undoMessage) {
		OEMessage removedObj = null;

		try {
			// The break right after list.remove stops the iteration, so the modified list is not
			// iterated any further.
			for (OEMessage message : list) {
				if (isEqual(undoMessage, message)) {
					list.remove(message);
					removeFromTable(message);
					removedObj = message;

					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return removedObj;
	}

	/**
	 * An undo is first matched against pending executions that have not been rolled. Only when
	 * none matches is it subtracted from the rolled aggregate.
	 */
	private void removeMessage(Map<String, OEMessage> hash, List<OEMessage> list, OEMessage undoMessage) {
		Object removedObject = removeMessage(list, undoMessage);

		if (removedObject == null) {
			removeMessage(hash, undoMessage);
		}
	}

	/**
	 * Sides 2 and 5 go to the sell data, 3 and 6 to the short data, 99 is ignored and any other
	 * side goes to the buy data. If the side field is not an OEFieldTradeType, nothing happens and
	 * no redraw is flagged.
	 */
	public OEMessage cancelMessage(OEMessage message) {
		OEField sideF = message.findField(26);

		if (sideF instanceof OEFieldTradeType) {
			int side = ((OEFieldTradeType) sideF).getInteger();

			switch (side) {
				case 2:
				case 5:
					removeMessage(sellhash, sellList, message);

					break;

				case 3:
				case 6:
					removeMessage(shorthash, shortList, message);

					break;

				case 99:
					break;

				default:
					removeMessage(buyhash, buyList, message);

					break;
			}

			redrawActionListener.setDirty(true);
		}

		return message;
	}

	/**
	 * IDs 16 and 24588 queue an execution, 47 ends the refresh, 55 resets all state and 75 stores
	 * account info. The redraw is flagged for every ID, including ignored ones.
	 */
	public void writeMessage(MessageTableRowAdaptor rowAdaptor) {
		OEMessage message = rowAdaptor.getOrderMessage();
		int type = message.getID();

		switch (type) {
			case 16:
			case 24588: {
				// A copy receives the computed fields, so the incoming message itself is left
				// unchanged.
				OEMessage historyMessage = addComputables(message.copy());
				OEField sideF = message.findField(26);

				if (sideF instanceof OEFieldTradeType) {
					int side = ((OEFieldTradeType) sideF).getInteger();

					switch (side) {
						case 2:
						case 5:
							// The lock is on the same list that doLists holds while rolling it.
							synchronized (sellList) {
								sellList.add(historyMessage);
							}

							break;

						case 3:
						case 6:
							synchronized (shortList) {
								shortList.add(historyMessage);
							}

							break;

						default:
							synchronized (buyList) {
								buyList.add(historyMessage);
							}

							break;
					}
				}

				break;
			}

			case 47:
				refresh = false;

				break;

			// Clears the table, the pending lists and the aggregates together, so rows rebuilt
			// later do not mix with the old totals.
			case 55:
				refresh = true;
				tableModel.clearTable();

				buyList.clear();
				sellList.clear();
				shortList.clear();

				buyhash.clear();
				sellhash.clear();
				shorthash.clear();

				break;

			case 75:
				setAccountInfo(message);

				break;

			default:
				break;
		}

		redrawActionListener.setDirty(true);
	}

	/**
	 * Compute averages on buys, sells and shorts, then we compress the vectors and add to the list and tableModel.
	 * 
	 */
	public void doLists(String unusedFrom) {
		// Each list is locked only while it is rolled, so writeMessage can still add to the other
		// lists, and rows are sorted by symbol afterwards.
		synchronized (buyList) {
			rollPositions(buyhash, buyList);
		}

		synchronized (sellList) {
			rollPositions(sellhash, sellList);
		}

		synchronized (shortList) {
			rollPositions(shorthash, shortList);
		}

		sort(OEColumnFields.symbol);
	}

	public boolean isRefreshing() {
		return refresh || forceRefresh;
	}

	/**
	 * Field ids that make up the key of a row.
	 * 
	 * @return Object[]
	 */
	protected Object[] getKeyIDParts() {
		// The fields used to key table rows. This set differs from getKey, which uses field 348
		// and not 1344.
		return new Object[] { 19, 24, 26, 1344, 245 };
	}

	/**
	 * Prints the messages of a Hashtable or Vector for debugging
	 * 
	 * @param title
	 *            String
	 * @param theList
	 *            Object
	 */
	protected void printList(String title, Object theList) {
		// Only a Hashtable or a Vector is listed. Any other object prints just the title and the
		// separator line.
		StringOut.println(title);

		Enumeration<?> enumeration = null;

		if (theList instanceof Hashtable) {
			enumeration = ((Hashtable) theList).elements();
		} else if (theList instanceof Vector) {
			enumeration = ((Vector) theList).elements();
		}

		if (enumeration != null) {
			while (enumeration.hasMoreElements()) {
				OEMessage message = (OEMessage) enumeration.nextElement();
				StringOut.print("\tsymbol = " + OEUtil.getFieldDisplayString(message, 19));
				StringOut.print(", price = " + OEUtil.getFieldDisplayString(message, 62));
				StringOut.print(", position = " + OEUtil.getFieldDisplayString(message, 65284));
				StringOut.print(", commission = " + OEUtil.getFieldDisplayString(message, 65309));
				StringOut.println(EMPTY_STRING);
			}
		}

		StringOut
				.println("***********************************************************************************");
	}

	/**
	 * Acts only on messages that the parent frame's filter accepts, and only when the parent is an
	 * OEAccountTabbedFrame. The object is always returned unchanged.
	 */
	public Object processObject(Object object) {
		if (object instanceof OEMessage) {
			OEMessage message = (OEMessage) object;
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

	/**
	 * Returns the fields which can be displayed by the view
	 * 
	 * @return Object[]
	 */
	public Object[] getAllColumnFields() {
		return allColumnfieldIDs;
	}

	/**
	 * Returns the curent set of fields in the order that they appear
	 * 
	 * @return Object[]
	 */
	public Object[] getColumnFields() {
		return columnfieldIDs;
	}

	/**
	 * ID 16 is handled by the action in field 25: 13 and 15 cancel, while 99, 65315 and 65316
	 * write. IDs 47, 55, 75 and 24588 always write.
	 */
	public void handleAverageMessage(OEMessage message) {
		int id = message.getID();

		switch (id) {
			case 16:
				OEField field = message.findField(25);

				if (field instanceof OEFieldAction) {
					int action = ((OEFieldAction) field).getInteger();

					switch (action) {
						case 13:
						case 15:
							cancelMessage(message);

							break;

						case 99:
						case 65315:
						case 65316:
							writeMessage(new MessageTableRowAdaptor(message));

							break;

						default:
							break;
					}
				}

				break;

			case 47:
			case 55:
			case 75:
				writeMessage(new MessageTableRowAdaptor(message));

				break;

			case 24588:
				writeMessage(new MessageTableRowAdaptor(message));

				break;

			default:
				break;
		}
	}

	/**
	 * Updates the history into the table
	 * 
	 */
	protected void historyEventUpdate(HistoryEvent historyEvent) {
		if (historyEvent != null) {
			OEMessage message = historyEvent.getOrderMessage();

			if (message != null) {
				handleAverageMessage(message);
			}
		}
	}

	/**
	 * Handle the updates for the average view
	 * 
	 * @param event
	 *            UpdateReceivedEvent
	 */
	public synchronized void handleUpdate(UpdateReceivedEvent event) {
		// Synchronized on this view. A null update is ignored, and any update that is not a
		// MessageTableRowAdaptor throws.
		Object object = event.getUpdate();

		if (object instanceof MessageTableRowAdaptor) {
			handleAverageMessage(((MessageTableRowAdaptor) object).getOrderMessage());
		} else if (object != null) {
			throw new RuntimeException(object.toString() + " (" + object.getClass().getName() + ") not expected");
		}
	}

	/**
	 * Event for position responses - updates the table
	 * 
	 * @param positionEvent
	 *            PositionEvent
	 */
	protected void positionEventUpdate(PositionEvent positionEvent) {
		if (positionEvent != null) {
			// Only event type 1 is forwarded to handleUpdate. Type 3 and all other types do
			// nothing.
			if (positionEvent.getEventType() == 1) {
				UpdateReceivedEvent receivedEvent = positionEvent.getUpdateEvent();

				if (receivedEvent != null) {
					handleUpdate(receivedEvent);
				}
			} else if (positionEvent.getEventType() == 3) {
			}
		}
	}

	/**
	 * No refresh handling
	 */
	protected void handleRefresh() {
	}

	/**
	 * Passes the query type for better filtering
	 * 
	 * @return int
	 */
	public int getQueryType() {
		return 8;
	}

	/**
	 * Validate the incoming position message for this specific view
	 * 
	 * @param message
	 *            OEMessage
	 * @return boolean
	 */
	public boolean validateMessage(OEMessage message) {
		int id = message.getID();

		// Accepts message IDs 24605 and 24588 only.
		return ((id == 24605) || (id == 24588));
	}

	/**
	 * Handle the initial position state
	 * 
	 * @param positionEvent
	 *            PositionEvent
	 */
	public void queryUpdate(PositionEvent positionEvent) {
		// The initial position state goes through the same inherited dataUpdate path as later
		// updates.
		dataUpdate(positionEvent);
	}

	/**
	 * Left empty, so this view does nothing on lost connection or the per-symbol field calculation
	 * hooks below.
	 */
	public void lostConnection() {
	}

	protected void _calculateFields(OEMessage message, SymbolData symbolData) {
	}

	protected void _calculateFieldsDone() {
	}
}
