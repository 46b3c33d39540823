/*
 * Keeps an account's execution history and derives positions from it. writeMessage enriches trade
 * messages and parks them in per-key temporary lists. doLists merges them into running buy, sell
 * and short lists, pairs buys against earlier shorts and sells against earlier buys, and publishes
 * summed closed, open, short and cover records between begin and end marker messages. Totals go to
 * summary listeners, per-key history aggregates to history listeners, and per-symbol traded
 * quantities to trade listeners. A reset message clears all state and sets the refresh flag until
 * the done message runs doLists, and cancelMessage subtracts busted trades.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldQuantity;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEFilter;
import com.rentazo.fa.data.oe.OEFilterVector;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.fields.HistoryFields;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.HistoryEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.fa.event.oe.SummaryEvent;
import com.rentazo.fa.event.oe.TradeEvent;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.fa.view.oe.listeners.HistoryListener;
import com.rentazo.fa.view.oe.listeners.PositionListener;
import com.rentazo.fa.view.oe.listeners.SummaryListener;
import com.rentazo.fa.view.oe.listeners.TradeListener;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implements the notifier interfaces with plain listener lists, so every notification runs
 * synchronously on the thread that called writeMessage, cancelMessage or doLists.
 */
public class OEHistoryData implements PositionNotifier, SummaryNotifier,
		TradedNotifier, OEListOwner {

	/**
	 * These three labels are loaded from OrderEntryStrings.resourceHandler in the static block
	 * below, once per class load; they are public and not final, so any code can replace them for
	 * all instances.
	 */
	public static String EDIT_DONE_AWAY_MENU;
	public static String REMOVE_DONE_AWAY_MENU;
	public static String HISTORY_VIEW_NAME;
	/**
	 * Shared column ID array, handed out as is by getAllColumnFields.
	 */
	private static Object[] columnfieldIDs;

	static {
		EDIT_DONE_AWAY_MENU = OrderEntryStrings.resourceHandler
				.getString("menu.label.edit.done.away");
		REMOVE_DONE_AWAY_MENU = OrderEntryStrings.resourceHandler
				.getString("menu.label.remove.done.away");
		HISTORY_VIEW_NAME = OrderEntryStrings.resourceHandler
				.getString("tab.name.order.history");
		columnfieldIDs = HistoryFields.allColumnfieldIDs;
	}

	/**
	 * Execution counters and sums of fee and position fields, changed by writeMessage,
	 * cancelMessage and the totals helpers, zeroed only by the reset message (ID 55) and published
	 * by postUpdateSummaryMessage.
	 */
	private int totalBuys = 0;
	private int totalSells = 0;
	private double totalCommission = 0.0;
	private double totalMiscFee = 0.0;
	private int totalPosition = 0;
	private int totalOptionsContracts = 0;
	private int totalEquitiesPosition = 0;
	/**
	 * True from the reset message (ID 55) until the done message (ID 47) has run doLists. While
	 * true, writeMessage sends no per-message history event, cancelMessage skips doLists, and the
	 * roll methods walk every temp-list key instead of only the affected ones.
	 */
	private boolean refresh = false;
	/**
	 * All trades merged so far, each mapping a position key from getMessageKey to a list of
	 * trades; coverShort, coverSell and coverSellShort zero or reduce the positions of entries
	 * here in place.
	 */
	private HashVector buyList = new HashVector();
	private HashVector sellList = new HashVector();
	private HashVector shortList = new HashVector();
	/**
	 * Trades received since the last doLists, under the same keys; doLists merges them into the
	 * lists above, uses them as the new side of each matching pass, and clears them at the end.
	 */
	private HashVector buyListTemp = new HashVector();
	private HashVector sellListTemp = new HashVector();
	private HashVector shortListTemp = new HashVector();
	/**
	 * Closed records built by coverSell during one doLists, keyed like the trade lists and cleared
	 * at its end.
	 */
	private HashVector closedList = new HashVector();
	/**
	 * Per-cycle closed records from coverShort (buys against earlier shorts) and coverSellShort
	 * (shorts against earlier buys); both are cleared at the end of doLists.
	 */
	private OEFilterVector buyCoverList = new OEFilterVector();
	private OEFilterVector shortToSellList = new OEFilterVector();
	/**
	 * Running per-key sums of closed, short-to-sell and cover records. They outlive doLists and
	 * are cleared only by the reset message, so each publish reports totals since the last reset;
	 * the roll methods average copies and leave these sums intact.
	 */
	private Map<String, OEMessage> closedHash = new Hashtable<String, OEMessage>();
	private Map<String, OEMessage> shortToSellHash = new Hashtable<String, OEMessage>();
	private Map<String, OEMessage> coverHash = new Hashtable<String, OEMessage>();
	/**
	 * History aggregates keyed by getKey; historyHashKeys holds each key once, in first-seen
	 * order, for ExecutionHistory and getTraded.
	 */
	private Map<String, OEMessage> historyHash = new Hashtable<String, OEMessage>();
	private List<String> historyHashKeys = new Vector<String>();
	/**
	 * Position keys whose trades were altered by a bust since the last doLists; getEffectedSymbols
	 * adds them so those keys are rolled again even without new trades.
	 */
	private List<String> changedKeys = new Vector<String>();
	/**
	 * Overwritten, not summed, by sumTotals from fields 180, 191 and 4417 of the latest filtered
	 * message that carries them.
	 */
	protected double currentBuyingPower = 0;
	protected double intraDayBuyingPower = 0;
	protected double companyBuyingPower = 0;
	protected OEMessageAccount accountInfo = null;
	/**
	 * Mode flags set by setDefaults; allow, isFiltered and getKey read them. treatSellAsShort
	 * starts true, so convertSellsToShort rewrites leftover sells unless it is switched off.
	 */
	protected boolean overNightDataOnly = false;
	protected boolean doneAwayDataOnly = false;
	protected boolean keySymbolSideDest = false;
	protected boolean treatSellAsShort = true;

	/**
	 * Listener lists are plain ArrayLists walked with for-each, so adding or removing a listener
	 * of the same kind from inside dataUpdate would throw ConcurrentModificationException.
	 */
	ArrayList<PositionListener> positionListeners = new ArrayList<PositionListener>();
	ArrayList<SummaryListener> summaryListeners = new ArrayList<SummaryListener>();
	ArrayList<TradeListener> tradeListeners = new ArrayList<TradeListener>();
	ArrayList<HistoryListener> executionHistoryListeners = new ArrayList<HistoryListener>();
	/**
	 * Optional filter; while it is null, filteredMessage reports no match.
	 */
	OEFilter filterData;

	/**
	 * Leaves both filter modes and keySymbolSideDest false and treatSellAsShort true.
	 */
	public OEHistoryData() {
		super();

	}

	/**
	 * Decides whether a message with ID 16 is recorded: nothing passes in overnight-only mode, and
	 * in done-away mode only messages whose isDoneAway is true pass.
	 */
	protected boolean allow(OEMessage message) {
		boolean allowIt = !overNightDataOnly;

		if (allowIt == true) {
			if (doneAwayDataOnly == true) {

				allowIt = message.isDoneAway();

			}
		}

		return allowIt;
	}

	/**
	 * Same as calling setDefaults and then setTreatSellAsShort; all lists and totals start empty.
	 */
	public OEHistoryData(boolean showOverNightOnly, boolean showDoneAwayOnly,
			boolean keySymbolSideDest, boolean treatSellAsShort) {
		super();
		setDefaults(showOverNightOnly, showDoneAwayOnly, keySymbolSideDest);
		setTreatSellAsShort(treatSellAsShort);
	}

	/**
	 * Changes only the mode flags. Entries already stored are not re-keyed or re-filtered; only
	 * the reset message (ID 55) clears them.
	 */
	public void setDefaults(boolean showOverNightOnly,
			boolean showDoneAwayOnly, boolean keySymbolSideDest) {

		overNightDataOnly = showOverNightOnly;
		doneAwayDataOnly = showDoneAwayOnly;
		this.keySymbolSideDest = keySymbolSideDest;
	}

	public void setTreatSellAsShort(boolean treatSellAsShort) {
		this.treatSellAsShort = treatSellAsShort;
	}

	public void setFilter(OEFilter filterData) {
		this.filterData = filterData;

	}

	public OEFilter getFilter() {

		return filterData;
	}

	/**
	 * True only when a filter is set and its isMatch accepts the message.
	 */
	protected boolean filteredMessage(OEMessage message) {

		boolean filtered = false;
		if (filterData != null) {
			filtered = filterData.isMatch(message);
		}

		return filtered;
	}

	public String getViewName() {

		return HISTORY_VIEW_NAME;
	}

	/**
	 * Reverses sumTotals for a busted trade behind the same isFiltered gate, but leaves the
	 * buying-power fields alone; the buy and sell counters are adjusted separately in
	 * cancelMessage.
	 */
	private void subtractTotals(OEMessage message) {
		if (isFiltered(message) == true) {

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
			if (message.isOption() == true) {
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

	/**
	 * Adds a message's position, commission (65309) and field 131 to the totals, plus either its
	 * options contract count (65369) or its equities position (65376) depending on isOption.
	 * Missing fields or fields of another type are skipped. Nothing happens unless isFiltered is
	 * true, so with no mode set and no filter match the totals stay at zero.
	 */
	private void sumTotals(OEMessage message) {

		if (isFiltered(message) == true) {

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
			field = message.findField(180);
			if (field instanceof OEFieldDouble) {
				currentBuyingPower = ((OEFieldDouble) field).getDouble();
			}

			field = message.findField(191);
			if (field instanceof OEFieldDouble) {
				intraDayBuyingPower = ((OEFieldDouble) field).getDouble();
			}

			field = message.findField(4417);
			if (field instanceof OEFieldDouble) {
				companyBuyingPower = ((OEFieldDouble) field).getDouble();
			}

			if (message.isOption() == true) {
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

	/**
	 * Publishes the totals as two summary messages of type 61698: the first carries counters,
	 * position, equities, commission and field 131, the second only the options contract count.
	 * Listeners receive both, in that order, each as its own SummaryEvent.
	 */
	private void postUpdateSummaryMessage() {
		OEMessage summary = OEMessageFactory
				.createOEMessage(61698);
		summary.addField(new OEFieldLong(65292, totalBuys));
		summary.addField(new OEFieldLong(65293, totalSells));
		summary.addField(new OEFieldLong(65284, totalPosition));
		summary.addField(new OEFieldLong(65376,
				totalEquitiesPosition));
		summary.addField(new OEFieldDouble(65309, totalCommission));
		summary.addField(new OEFieldDouble(131,
				totalMiscFee));
		UpdateReceivedEvent summaryEvent = new UpdateReceivedEvent(this,
				summary);
		notifySummaryListeners(new SummaryEvent(summaryEvent));

		summary = OEMessageFactory
				.createOEMessage(61698);
		summary.addField(new OEFieldLong(65369,
				totalOptionsContracts));
		summaryEvent = new UpdateReceivedEvent(this, summary);
		notifySummaryListeners(new SummaryEvent(summaryEvent));
	}

	/**
	 * Adds this cycle's filtered buyCoverList records to the running coverHash through addToHash,
	 * then publishes every entry of coverHash, including keys untouched this cycle, as one
	 * PositionEvent. Each published message is a copy turned from sums into averages. Example:
	 * summed entry 2000, exit 2100, profit 100 and position 100 give cost 2000, return 100 / 2000
	 * * 100 = 5.0, average entry 20 and average exit 21. Nothing is sent when buyCoverList is
	 * empty.
	 */
	private Map<String, OEMessage> rollCoverPositions(
			Map<String, OEMessage> coverHash, OEFilter filter) {

		int listCount = buyCoverList.size();
		if (listCount > 0) {
			Enumeration<OEMessage> enumeration = buyCoverList.elements(filter);
			while (enumeration.hasMoreElements()) {
				OEMessage obj = enumeration.nextElement();
				// Deep-copied because addToHash rewrites the entry, exit and day fields of the
				// message it is given.
				addToHash(coverHash, obj.deepCopy());
			}

			Vector<OEMessage> messages = new Vector<OEMessage>();

			for (OEMessage coverHashMessage : coverHash.values()) {

				// Copied so that the averaging below leaves the stored sums in coverHash for the
				// next cycle.
				OEMessage message = coverHashMessage.copy();

				double aveEntry = ((OEFieldPrice) message
						.findField(65298)).getBasePrice();
				double aveExit = ((OEFieldDouble) message
						.findField(62)).getDouble();
				double profit = ((OEFieldDouble) message
						.findField(65299)).getDouble();

				int pos = ((OEFieldLong) message.findField(65284))
						.getInteger();

				double cost = aveEntry;
				double percentReturn = profit / cost * 100.0;
				aveEntry = aveEntry / pos;
				aveExit = aveExit / pos;

				// The day-entry sum is divided only by today's part of the position, which is
				// position minus carry (65319); when that part is zero or negative the sum is kept
				// undivided. Example: sum 600, position 150 and carry 100 give 600 / 50 = 12.
				OEField field = message
						.findField(65322);
				if (field instanceof OEFieldDouble) {
					double dayEntry = ((OEFieldDouble) field).getDouble();
					int overNightPos = 0;
					field = message.findField(65319);
					if (field instanceof OEFieldLong) {
						overNightPos = ((OEFieldLong) field).getInteger();
					}
					int todaysPos = pos - overNightPos;
					if (todaysPos > 0) {
						dayEntry = dayEntry / todaysPos;
					}
					message.replaceField(new OEFieldPrice(
							65322, dayEntry,
							message));
				}

				message.replaceField(new OEFieldPrice(65297,
						cost, message));
				message.replaceField(new OEFieldDouble(65306,
						percentReturn));
				message.replaceField(new OEFieldPrice(65298,
						aveEntry, message));
				message.replaceField(new OEFieldPrice(62,
						aveExit, message));
				// Trade type 99 is skipped by every side switch in this class.
				message.replaceField(new OEFieldTradeType(
						99));
				// Re-types the message as 61696 and keeps its previous type value as data;
				// postRolledClosedPositions uses the same type, so cover records and closed
				// records reach listeners under one type.
				message.setType(new OEFieldLong(61696,
						message.getType().getData()));
				messages.addElement(message);
			}

			UpdateReceivedEvent updateEvent = new UpdateReceivedEvent(this,
					messages);

			notifyPositionListeners(new PositionEvent(updateEvent));

		}

		return coverHash;
	}

	/**
	 * Rebuilds the short positions on each call. For each affected key, or every short-temp key
	 * during a refresh, the filtered shortList trades are turned into cost terms, summed per key,
	 * averaged and published as type 61705. Keys not visited are not republished. An exception
	 * while converting a trade drops that trade, with no debug print.
	 */
	private Map<String, OEMessage> rollShortPositions(OEFilter filter) {

		Enumeration<?> keyEnum = null;
		Map<String, OEMessage> shortHash = new Hashtable<String, OEMessage>();

		if (refresh == false) {
			keyEnum = getEffectedSymbols();
		} else {
			keyEnum = shortListTemp.keys();
		}
		while (keyEnum.hasMoreElements()) {
			String key = (String) keyEnum.nextElement();
			OEFilterVector tradeList = (OEFilterVector) shortList.get(key);
			if (tradeList != null) {
				Enumeration<OEMessage> tradeEnum = tradeList.elements(filter);
				while (tradeEnum.hasMoreElements()) {
					// Copied so that the cost conversion below leaves the trade kept in shortList
					// unchanged.
					OEMessage shortMessage = tradeEnum.nextElement().copy();
					double priceTrade = 0.0;
					OEField priceField = shortMessage
							.findField(62);

					// The price may be stored as a price field or as a plain double; any other
					// type leaves it at 0.
					if (priceField instanceof OEFieldPrice) {
						priceTrade = ((OEFieldPrice) priceField).getBasePrice();
					}

					else if (priceField instanceof OEFieldDouble) {
						priceTrade = ((OEFieldDouble) priceField).getDouble();
					}

					try {
						OEFieldPrice entryF = new OEFieldPrice(
								62, priceTrade, shortMessage);
						OEFieldLong posF = new OEFieldLong(
								shortMessage.findField(65284));
						// Cost is position times price, e.g. 200 at 15 gives 3000. It replaces the
						// price in field 62, so summing trades adds costs rather than prices.
						double cost = posF.getInteger()
								* entryF.getBasePrice();

						if (shortMessage.isOption()) {
							int multiplier = OEUtil
									.getOptionsContractMultiplier(shortMessage);
							// Contracts are shares divided by the contract multiplier using
							// integer division, e.g. 250 / 100 gives 2.
							int options = posF.getInteger() / multiplier;

							shortMessage.replaceField(new OEFieldLong(
									65369, options));
						}

						entryF.setDouble(cost);
						shortMessage.replaceField(entryF);
						shortMessage.replaceField(posF);
						// overnight messages keep their own intraday entry price
						if (shortMessage.getID() != 89) {
							shortMessage.replaceField(new OEFieldPrice(
									65322,
									cost, shortMessage));
						}
						// The first trade for a key is stored as a deep copy, and later ones are
						// summed into it by addClosedPosFields, which also moves its time forward
						// and takes the later field 25.
						if (shortHash.containsKey(key)) {
							OEMessage message2 = shortHash.get(key);
							addClosedPosFields(message2, shortMessage);
						} else {
							shortHash.put(key, shortMessage.deepCopy());
						}
					}

					catch (Exception e) {
					}

					;
				}
			}
		}

		// send all the positions.
		Iterator<OEMessage> iterator = shortHash.values().iterator();

		if (iterator.hasNext()) {
			Vector<OEMessage> messages = new Vector<OEMessage>();

			while (iterator.hasNext()) {

				OEMessage message = iterator.next();

				// Field 62 now holds the summed cost, so dividing by the summed position gives the
				// average entry: trades of 100 at 10 and 50 at 13 sum to 1650 over 150, which is
				// 11.
				double aveEntry = ((OEFieldPrice) message
						.findField(62)).getBasePrice();
				int pos = ((OEFieldLong) message.findField(65284))
						.getInteger();

				double cost = aveEntry;
				aveEntry = aveEntry / pos;

				message.replaceField(new OEFieldPrice(65297,
						cost, message));
				message.replaceField(new OEFieldPrice(65298,
						aveEntry, message));

				OEField field = message
						.findField(65322);
				if (field instanceof OEFieldDouble) {
					double dayEntry = ((OEFieldDouble) field).getDouble();
					int overNightPos = 0;
					field = message.findField(65319);
					if (field instanceof OEFieldLong) {
						overNightPos = ((OEFieldLong) field).getInteger();
					}
					int todaysPos = pos - overNightPos;
					if (todaysPos > 0) {
						dayEntry = dayEntry / todaysPos;
					}
					message.replaceField(new OEFieldPrice(
							65322, dayEntry,
							message));
				}

				// Type 61705 sets short records apart from open (61697) and closed or cover
				// (61696) records for listeners.
				message.setType(new OEFieldLong(61705,
						message.getType().getData()));
				messages.addElement(message);
			}

			UpdateReceivedEvent updateEvent = new UpdateReceivedEvent(this,
					messages);

			notifyPositionListeners(new PositionEvent(updateEvent));

		}

		return shortHash;

	}

	/**
	 * Appends each element not already present and keeps first-seen order; contains is a linear
	 * scan, so the cost grows with the square of the list size.
	 */
	private Vector addUniqueToVector(Vector vect, Enumeration enumeration) {
		while (enumeration.hasMoreElements()) {
			Object obj = enumeration.nextElement();
			if (!vect.contains(obj)) {
				vect.add(obj);
			}
		}

		return vect;
	}

	private <T> Vector<T> addUniqueToVector(Vector<T> vect,
			Iterator<T> iterator) {
		while (iterator.hasNext()) {
			T obj = iterator.next();
			if (!vect.contains(obj)) {
				vect.add(obj);
			}
		}

		return vect;
	}

	/**
	 * Union of the keys of the three temp lists and of changedKeys, each once. The non-refresh
	 * rolls use it to visit only keys that got new trades or busts since the last doLists.
	 */
	private Enumeration<String> getEffectedSymbols() {
		Vector<String> symbolList = new Vector<String>();
		addUniqueToVector(symbolList, buyListTemp.keys());
		addUniqueToVector(symbolList, sellListTemp.keys());
		addUniqueToVector(symbolList, shortListTemp.keys());
		addUniqueToVector(symbolList, changedKeys.iterator());
		return symbolList.elements();
	}

	/**
	 * Same conversion and averaging as rollShortPositions, but over buyList and published as type
	 * 61697. Buys zeroed by coverSell stay in buyList, but they add zero cost and zero position to
	 * the sums. Conversion errors drop the trade and print a trace only when OEDebug.debug is
	 * above 1.
	 */
	private Map<String, OEMessage> rollOpenPositions(OEFilter filter) {

		Map<String, OEMessage> openHash = new Hashtable<String, OEMessage>();
		Enumeration keyEnum = null;
		if (refresh == false) {
			keyEnum = getEffectedSymbols();
		} else {
			keyEnum = buyListTemp.keys();
		}
		while (keyEnum.hasMoreElements()) {
			String key = (String) keyEnum.nextElement();
			OEFilterVector tradeList = (OEFilterVector) buyList.get(key);
			if (tradeList != null) {
				Enumeration tradeEnum = tradeList.elements(filter);
				while (tradeEnum.hasMoreElements()) {
					// Copied so that the cost conversion leaves the trade kept in buyList
					// unchanged.
					OEMessage buyMessage = ((OEMessage) tradeEnum
							.nextElement()).copy();

					try {

						double priceTrade = 0.0;
						OEField priceField = buyMessage
								.findField(62);

						if (priceField instanceof OEFieldPrice) {
							priceTrade = ((OEFieldPrice) priceField)
									.getBasePrice();
						}

						else if (priceField instanceof OEFieldDouble) {
							priceTrade = ((OEFieldDouble) priceField)
									.getDouble();
						}

						OEFieldPrice entryF = new OEFieldPrice(
								62, priceTrade, buyMessage);
						OEFieldLong posF = new OEFieldLong(buyMessage
								.findField(65284));
						double cost = posF.getInteger()
								* entryF.getBasePrice();

						if (buyMessage.isOption()) {
							int multiplier = OEUtil
									.getOptionsContractMultiplier(buyMessage);
							int options = posF.getInteger() / multiplier;
							buyMessage.replaceField(new OEFieldLong(
									65369, options));
						}

						entryF.setDouble(cost);
						buyMessage.replaceField(entryF);
						buyMessage.replaceField(posF);
						// overnight messages keep their own intraday entry price
						if (buyMessage.getID() != 89) {
							buyMessage.replaceField(new OEFieldPrice(
									65322,
									cost, buyMessage));
						}
						if (openHash.containsKey(key)) {
							OEMessage message2 = openHash.get(key);
							addClosedPosFields(message2, buyMessage);
						} else {
							openHash.put(key, buyMessage.deepCopy());
						}
					} catch (Exception e) {
						if (OEDebug.debug > 1) {
							e.printStackTrace();
						}
					}

					;
				}
			}
		}

		// send all the positions.
		Iterator<OEMessage> iterator = openHash.values().iterator();

		if (iterator.hasNext()) {
			Vector<OEMessage> messages = new Vector<OEMessage>();

			while (iterator.hasNext()) {

				OEMessage message = iterator.next();

				// Dividing the summed cost in field 62 by the summed position gives the average
				// entry written to 65298, while 65297 keeps the total cost.
				double aveEntry = ((OEFieldPrice) message
						.findField(62)).getBasePrice();
				int pos = ((OEFieldLong) message.findField(65284))
						.getInteger();

				double cost = aveEntry;
				aveEntry = aveEntry / pos;

				message.replaceField(new OEFieldPrice(65297,
						cost, message));
				message.replaceField(new OEFieldPrice(65298,
						aveEntry, message));

				OEField field = message
						.findField(65322);
				if (field instanceof OEFieldDouble) {
					double dayEntry = ((OEFieldDouble) field).getDouble();
					int overNightPos = 0;
					field = message.findField(65319);
					if (field instanceof OEFieldLong) {
						overNightPos = ((OEFieldLong) field).getInteger();
					}
					int todaysPos = pos - overNightPos;
					if (todaysPos > 0) {
						dayEntry = dayEntry / todaysPos;
					}
					message.replaceField(new OEFieldPrice(
							65322, dayEntry,
							message));
				}

				message.setType(new OEFieldLong(61697,
						message.getType().getData()));
				messages.addElement(message);
			}

			UpdateReceivedEvent updateEvent = new UpdateReceivedEvent(this,
					messages);

			notifyPositionListeners(new PositionEvent(updateEvent));

		}

		return openHash;

	}

	/**
	 * Sends a type-2 marker message with messageId as its type data and an optional extra field.
	 * doLists passes field 55 set to 1 during a refresh and 0 otherwise, and the reset branch of
	 * writeMessage always passes 1.
	 */
	private void sendBeginMessage(int messageId, OEField field) {

		OEMessage message = OEMessageFactory
				.createOEMessage(2);
		message.setType(new OEFieldLong(2, messageId));
		if (field != null) {
			message.addField(field);
		}

		UpdateReceivedEvent updateEvent = new UpdateReceivedEvent(this, message);

		notifyPositionListeners(new PositionEvent(updateEvent));

	}

	/**
	 * Sends a type-3 marker for the same ID; in doLists it follows all position events rolled in
	 * that cycle.
	 */
	private void sendEndMessage(int messageId) {

		OEMessage message = OEMessageFactory
				.createOEMessage(3);
		message.setType(new OEFieldLong(3, messageId));

		UpdateReceivedEvent updateEvent = new UpdateReceivedEvent(this, message);

		notifyPositionListeners(new PositionEvent(updateEvent));

	}

	/**
	 * Publishes every entry of a closed hash as averaged copies of type 61696 and leaves the
	 * stored sums for the next cycle. Percent return is profit over the summed entry cost times
	 * 100, entry and exit become per-share averages, and the day entry (65322), when present, is
	 * divided by position minus carry. Example: entry sum 1000, exit sum 1200, profit 200,
	 * position 100 and no carry give 20 percent, entry 10 and exit 12.
	 */
	private void postRolledClosedPositions(Map<String, OEMessage> closedHash) {

		Iterator<OEMessage> iterator = closedHash.values().iterator();

		if (iterator.hasNext()) {
			Vector<OEMessage> messages = new Vector<OEMessage>();

			while (iterator.hasNext()) {

				OEMessage message = iterator.next().copy();
				double aveEntry = ((OEFieldPrice) message
						.findField(65298)).getBasePrice();
				double aveExit = ((OEFieldPrice) message
						.findField(62)).getBasePrice();
				double profit = ((OEFieldDouble) message
						.findField(65299)).getDouble();
				int pos = ((OEFieldLong) message.findField(65284))
						.getInteger();

				double cost = aveEntry;
				double percentReturn = profit / cost * 100.0;
				aveEntry = aveEntry / pos;
				aveExit = aveExit / pos;

				OEFieldDouble aveEntryDayF = ((OEFieldDouble) message
						.findField(65322));
				if (aveEntryDayF != null) {
					int carry = 0;
					OEFieldLong carryPosition = ((OEFieldLong) message
							.findField(65319));
					if (carryPosition != null) {
						carry = carryPosition.getInteger();
					}
					double aveEntryDay = aveEntryDayF.getDouble()
							/ (pos - carry);
					message.replaceField(new OEFieldPrice(
							65322, aveEntryDay,
							message));
				}

				message.replaceField(new OEFieldPrice(65297,
						cost, message));

				message.replaceField(new OEFieldDouble(65306,
						percentReturn));
				message.replaceField(new OEFieldPrice(65298,
						aveEntry, message));
				message.replaceField(new OEFieldPrice(62,
						aveExit, message));
				message.setType(new OEFieldLong(61696,
						message.getType().getData()));
				messages.addElement(message);
			}

			UpdateReceivedEvent updateEvent = new UpdateReceivedEvent(this,
					messages);
			notifyPositionListeners(new PositionEvent(updateEvent));
		}
	}

	/**
	 * Adds the filtered closed records of the affected keys, or of every closedList key during a
	 * refresh, into the running hash. The whole hash is published only if at least one record was
	 * added. Records are copied first because addToHash rewrites them.
	 */
	private Map<String, OEMessage> rollClosedPositions(
			Map<String, OEMessage> closedHash, HashVector closedList,
			OEFilter filter) {

		boolean effectChange = false;
		Enumeration keyEnum = null;
		if (refresh == false) {
			keyEnum = getEffectedSymbols();
		} else {
			keyEnum = closedList.keys();
		}
		while (keyEnum.hasMoreElements()) {
			String key = (String) keyEnum.nextElement();
			OEFilterVector tradeList = (OEFilterVector) closedList.get(key);
			if (tradeList != null) {
				Enumeration tradeEnum = tradeList.elements(filter);
				while (tradeEnum.hasMoreElements()) {
					addToHash(closedHash, ((OEMessage) tradeEnum.nextElement())
							.copy());
					effectChange = true;
				}
			}
		}

		if (effectChange == true) {
			postRolledClosedPositions(closedHash);
		}

		return closedHash;
	}

	/**
	 * Overload for the flat shortToSellList. It adds every filtered record and publishes the whole
	 * hash whenever the list itself is non-empty, even if the filter let no record through.
	 */
	private Map<String, OEMessage> rollClosedPositions(
			Map<String, OEMessage> closedHash, OEFilterVector closedList,
			OEFilter filter) {
		int listCount = closedList.size();
		if (listCount > 0) {
			Enumeration enumeration = closedList.elements(filter);
			while (enumeration.hasMoreElements()) {
				Object obj = enumeration.nextElement();
				// Entries that are not OEMessage instances are skipped.
				if (obj instanceof OEMessage) {
					addToHash(closedHash, ((OEMessage) obj).copy());
				}
			}
			postRolledClosedPositions(closedHash);
		}

		return closedHash;
	}

	/**
	 * Turns one closed record into summable terms and merges it under its position key. Entry
	 * (65298) and exit (62) become position times their currency price. The day entry 65322
	 * becomes base entry price times today's position, which is position minus carry, or the whole
	 * position when there is no carry field. Example with equal base and currency prices: 100
	 * entered at 10, exited at 12, carry 40 give entry 1000, exit 1200 and day entry 600. Any
	 * exception drops the record, printing a trace only when OEDebug.debug is above 1.
	 */
	private void addToHash(Map<String, OEMessage> closedHash,
			OEMessage messageIn) {
		String symbol = getMessageKey(messageIn);
		try {
			OEFieldDouble entryDayF = null;
			OEFieldPrice entryF = new OEFieldPrice(messageIn
					.findField(65298));
			OEFieldPrice exitF = new OEFieldPrice(messageIn
					.findField(62));
			OEFieldLong posF = new OEFieldLong(messageIn
					.findField(65284));

			if (messageIn.isOption()) {
				int multiplier = OEUtil
						.getOptionsContractMultiplier(messageIn);
				int options = posF.getInteger() / multiplier;
				messageIn.replaceField(new OEFieldLong(
						65369, options));
			}

			OEFieldLong carryF = (OEFieldLong) messageIn
					.findField(65319);
			// When the carry covers the whole position, today's position is not positive, so no
			// day entry is computed.
			if (carryF != null) {
				int todaysPos = posF.getInteger() - carryF.getInteger();
				if (todaysPos > 0) {
					entryDayF = new OEFieldPrice(
							65322,
							entryF.getBasePrice() * todaysPos, messageIn);
				}

			} else {
				entryDayF = new OEFieldPrice(
						65322,
						entryF.getBasePrice() * posF.getInteger(), messageIn);
			}

			entryF.setDouble(posF.getInteger() * entryF.getCurrencyPrice());
			exitF.setDouble(posF.getInteger() * exitF.getCurrencyPrice());
			messageIn.replaceField(entryF);
			messageIn.replaceField(exitF);
			messageIn.replaceField(entryDayF);

			if (closedHash.containsKey(symbol)) {
				OEMessage message = closedHash.get(symbol);
				addClosedPosFields(message, messageIn);
			} else {
				closedHash.put(symbol, messageIn.deepCopy());
			}
		} catch (Exception e) {
			if (OEDebug.debug > 1) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the field only when it has the double type, otherwise null; subtractField receives
	 * that null as it is.
	 */
	private OEFieldDouble findDoubleField(int fieldID, OEMessage message) {
		OEField field = message.findField(fieldID);
		if (field instanceof OEFieldDouble) {
			return (OEFieldDouble) field;
		}

		return null;
	}

	private OEFieldLong findLongField(int fieldID, OEMessage message) {
		return findLongField(fieldID, message, false);
	}

	/**
	 * With createIfNull, a missing or mistyped field yields a new zero-valued field with the given
	 * ID instead of null; this method does not add that field to the message.
	 */
	private OEFieldLong findLongField(int fieldID, OEMessage message,
			boolean createIfNull) {
		OEField field = message.findField(fieldID);
		if (field instanceof OEFieldLong) {
			return (OEFieldLong) field;
		} else {
			if (createIfNull == true) {
				return new OEFieldLong(fieldID, 0);
			}
		}

		return null;
	}

	/**
	 * Moves messageA's date-time to messageB's when A is earlier, so an aggregate carries the time
	 * of its latest member.
	 */
	private void addAfter(OEMessage messageA, OEMessage messageB) {

		if (messageA.isBefore(messageB) == true) {
			messageA.replaceField(messageB.getDateTime());
		}

	}

	/**
	 * Takes a bust's computed fields out of the matching list trade, field by field, after moving
	 * the trade's time forward to the bust's. Carry (65319) and 65378 get a zero left operand when
	 * the trade lacks them.
	 */
	private void subtractFields(OEMessage messageA, OEMessage messageB) {

		addAfter(messageA, messageB);
		messageA.subtractField(
				findDoubleField(65321, messageA),
				findDoubleField(65321, messageB));
		messageA.subtractField(findDoubleField(65299, messageA),
				findDoubleField(65299, messageB));
		messageA.subtractField(
				findDoubleField(65322,
						messageA),
				findDoubleField(65322,
						messageB));
		messageA.subtractField(
				findDoubleField(65298, messageA),
				findDoubleField(65298, messageB));

		messageA.subtractField(
				findLongField(65319, messageA, true),
				findLongField(65319, messageB));

		messageA.subtractField(
				findLongField(65378, messageA,
						true),
				findLongField(65378, messageB));
		messageA.subtractField(findLongField(65284, messageA),
				findLongField(65284, messageB));
		messageA.subtractField(
				findLongField(65376, messageA),
				findLongField(65376, messageB));
		messageA.subtractField(
				findLongField(65369, messageA),
				findLongField(65369, messageB));
		messageA.subtractField(
				findDoubleField(65309, messageA),
				findDoubleField(65309, messageB));
		messageA.subtractField(
				findDoubleField(65297, messageA),
				findDoubleField(65297, messageB));
		messageA.subtractField(
				findDoubleField(131, messageA),
				findDoubleField(131, messageB));

	}

	/**
	 * Same as subtractFields but for history aggregates, which also subtracts exit (62) and fields
	 * 205 and 206, the extra fields that addClosedPosFields sums into history entries.
	 */
	private void subtractHistoryFields(OEMessage messageA, OEMessage messageB) {

		addAfter(messageA, messageB);
		messageA.subtractField(
				findDoubleField(65321, messageA),
				findDoubleField(65321, messageB));
		messageA.subtractField(findDoubleField(65299, messageA),
				findDoubleField(65299, messageB));
		messageA.subtractField(
				findDoubleField(65322,
						messageA),
				findDoubleField(65322,
						messageB));
		messageA.subtractField(
				findDoubleField(65298, messageA),
				findDoubleField(65298, messageB));
		messageA.subtractField(
				findDoubleField(62, messageA),
				findDoubleField(62, messageB));
		messageA.subtractField(
				findLongField(65319, messageA, true),
				findLongField(65319, messageB));

		messageA.subtractField(
				findLongField(65378, messageA,
						true),
				findLongField(65378, messageB));
		messageA.subtractField(findLongField(65284, messageA),
				findLongField(65284, messageB));
		messageA.subtractField(
				findLongField(65376, messageA),
				findLongField(65376, messageB));
		messageA.subtractField(
				findLongField(65369, messageA),
				findLongField(65369, messageB));
		messageA.subtractField(
				findDoubleField(65309, messageA),
				findDoubleField(65309, messageB));
		messageA.subtractField(
				findDoubleField(65297, messageA),
				findDoubleField(65297, messageB));
		messageA.subtractField(
				findDoubleField(205, messageA),
				findDoubleField(205, messageB));
		messageA.subtractField(
				findDoubleField(206, messageA),
				findDoubleField(206, messageB));
		messageA.subtractField(
				findDoubleField(131, messageA),
				findDoubleField(131, messageB));

	}

	/**
	 * Adds messageB's numeric fields into messageA one by one through OEUtil.sumField and moves
	 * A's time forward. Field 25 is replaced rather than summed, so the aggregate shows the value
	 * of the last merged message. Both the history aggregates and the per-key position sums are
	 * built with it.
	 */
	private void addClosedPosFields(OEMessage messageA, OEMessage messageB) {

		addAfter(messageA, messageB);
		OEUtil.sumField(messageA, 65321,
				messageB.findField(65321));
		OEUtil.sumField(messageA, 65299,
				messageB.findField(65299));
		OEUtil.sumField(messageA, 65322,
				messageB.findField(65322));
		OEUtil.sumField(messageA, 65298,
				messageB.findField(65298));
		OEUtil.sumField(messageA, 62,
				messageB.findField(62));
		OEUtil.sumField(messageA, 65319,
				messageB.findField(65319));
		OEUtil.sumField(messageA, 65378,
				messageB.findField(65378));
		OEUtil.sumField(messageA, 65284,
				messageB.findField(65284));
		OEUtil.sumField(messageA, 65369,
				messageB.findField(65369));
		OEUtil.sumField(messageA, 65376,
				messageB.findField(65376));
		OEUtil.sumField(messageA, 65309,
				messageB.findField(65309));
		OEUtil.sumField(messageA, 65297,
				messageB.findField(65297));
		OEUtil.sumField(messageA, 205,
				messageB.findField(205));
		OEUtil.sumField(messageA, 206,
				messageB.findField(206));
		OEUtil.sumField(messageA, 131,
				messageB.findField(131));
		messageA.replaceField(messageB.findField(25));
	}

	/**
	 * Marks an overnight message (ID 89) as fully carried: its position is copied into the carry
	 * field 65319 and, for options, its 65369 count into 65378. subtractOverNight later lowers the
	 * carry as cover steps consume the position.
	 */
	private OEMessage addCarryPosition(OEMessage message) {
		OEField posF = message.findField(65284);
		if (posF instanceof OEFieldLong) {
			int carry = ((OEFieldLong) posF).getInteger();
			message.replaceField(new OEFieldLong(
					65319, carry));
		}
		if (message.isOption()) {
			OEField options = message.findField(65369);
			if (options instanceof OEFieldLong) {
				message.replaceField(new OEFieldLong(
						65378,
						((OEFieldLong) options).getInteger()));
			}
		}

		return message;

	}

	/**
	 * Fills in the fields computed by OETradeMessage and returns the same object, so the
	 * historyMessage and message of the callers are one instance. For options without field 65369,
	 * the computed position is stored there as a contract count and then scaled by the multiplier,
	 * e.g. 3 with multiplier 100 becomes position 300; when 65369 is already present the position
	 * is not scaled. Messages of other classes are returned unchanged.
	 */
	private OEMessage addComputables(OEMessage message) {
		if (message instanceof OETradeMessage) {

			message.replaceField(((OETradeMessage) message).computeCommission());

			OEFieldLong position = ((OETradeMessage) message)
					.computePosition();
			if (message.isOption() == true) {
				if (message.findField(65369) == null) {
					message.replaceField(new OEFieldLong(
							65369, position.getInteger()));
					int multiplier = OEUtil
							.getOptionsContractMultiplier(message);
					position
							.setInteger(position.getInteger() * multiplier);
				}
			} else {

				message.addField(new OEFieldLong(65376,
						position.getInteger()));
			}
			message.replaceField(position);

			message.replaceField(((OETradeMessage) message)
					.computeTotalPrice());
		}

		return message;
	}

	/**
	 * Keeps the message only when it is an OEMessageAccount; any other type leaves the previous
	 * account info in place.
	 */
	public void setAccountInfo(OEMessage message) {
		if (message instanceof OEMessageAccount) {
			accountInfo = (OEMessageAccount) message;

		}
	}

	/**
	 * Returns the counter adjusted by the action field: 65315 and 65316 add one, 15 subtracts one,
	 * and 13 subtracts one only when fields 37 and 22 hold equal values. Any other action, a field
	 * that is not an OEFieldAction, or a message that fails isFiltered leaves the count unchanged.
	 * Example: action 13 with 500 in both fields turns 7 into 6.
	 */
	private int incTradesExecuted(int trades, OEField actionF, OEMessage message) {

		int increment = 0;
		if (actionF instanceof OEFieldAction) {

			if (isFiltered(message)) {

				OEFieldAction action = (OEFieldAction) actionF;
				switch (action.getInteger()) {
				case 13:
					OEFieldLong sharesLeavesField = message
							.getLong(37);
					OEFieldLong sharesField = message
							.getLong(22);
					if ((sharesLeavesField != null)
							&& (sharesField != null)
							&& (sharesLeavesField.getInteger() == sharesField
									.getInteger())) {
						increment = -1;
					}
					break;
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
		}

		return trades + increment;
	}

	/**
	 * Fallback match between a bust and a trade: equal order IDs in field 253, equal sizes in
	 * field 36, and trade prices compared with ==. A missing 253 or 36 on m1 throws
	 * NullPointerException and a field of another type throws ClassCastException; removeMessage
	 * catches both.
	 */
	private boolean isEqual(OEMessage m1, OEMessage m2) throws Exception {
		boolean retValue = false;
		OEFieldOrderID clientID_m1 = (OEFieldOrderID) m1
				.findField(253);
		OEFieldLong size_m1 = (OEFieldLong) m1.findField(36);

		double priceM1 = m1.findTradePrice();

		OEFieldOrderID clientID_m2 = (OEFieldOrderID) m2
				.findField(253);
		OEFieldLong size_m2 = (OEFieldLong) m2.findField(36);
		double priceM2 = m2.findTradePrice();

		retValue = ((clientID_m1.equals(clientID_m2))
				&& (size_m1.equals(size_m2)) && (priceM1 == priceM2));

		return retValue;

	}

	/**
	 * Matches first by reference: the bust's field 219 against the trade's field 218, falling back
	 * to isEqual when either is missing. A trade whose position is not above zero never matches,
	 * so a trade already brought to zero by an earlier bust or a cover step is skipped.
	 */
	private boolean findTrade(OEMessage undoMessage, OEMessage tradeMessage)
			throws Exception {

		boolean retBool = false;
		String execRefID = undoMessage.getString(219);
		String execID = tradeMessage.getString(218);

		if (execRefID != null && execID != null) {
			retBool = execRefID.equals(execID);
		} else {
			// find some other way to associate a trade to the execution
			retBool = isEqual(undoMessage, tradeMessage);
		}

		OEField positionField = tradeMessage.findField(65284);
		if (positionField instanceof OEFieldLong) {
			retBool = retBool
					&& (((OEFieldLong) positionField).getInteger() > 0);
		}

		return retBool;
	}

	/**
	 * Starts a per-symbol traded quantity in a field chosen by side: sides 2 and 5 use 65387,
	 * sides 3 and 6 use 65386, side 99 sets nothing, and any other side uses 65385. writeMessage
	 * groups sides into its sell, short and buy lists the same way.
	 */
	protected void addTodaysTrade(int side, OEMessage message, OEFieldLong posF) {
		switch (side) {
		case 2:
		case 5:
			message.replaceField(new OEFieldQuantity(65387, posF
					.getInteger(), false, message.isOption()));
			break;
		case 3:
		case 6:
			message.replaceField(new OEFieldQuantity(65386,
					posF.getInteger(), false, message.isOption()));
			break;
		case 99:
			break;

		default:
			message.replaceField(new OEFieldQuantity(65385,
					posF.getInteger(), false, message.isOption()));
			break;
		}
	}

	/**
	 * Adds to the same per-side field as addTodaysTrade, for the second and later history entries
	 * of a symbol.
	 */
	protected void sumTodaysTrade(int side, OEMessage message, OEFieldLong posF) {
		switch (side) {

		case 2:
		case 5:
			OEUtil.sumField(message, 65387,
					new OEFieldQuantity(65387, posF.getInteger(),
							false, message.isOption()));
			break;
		case 3:
		case 6:
			OEUtil.sumField(message, 65386,
					new OEFieldQuantity(65386, posF
							.getInteger(), false, message.isOption()));
			break;

		case 99:
			break;
		default:
			OEUtil.sumField(message, 65385,
					new OEFieldQuantity(65385, posF
							.getInteger(), false, message.isOption()));
			break;
		}
	}

	/**
	 * Builds the position key shared by the buy, sell, short and closed lists from the symbol, the
	 * exchange in field 29 (default 0), the security type in 245 (default 3) and the currency in
	 * 348 (default the bundle's name). Side is not part of the key, so a sell finds its buys under
	 * the same key. Example: symbol ABC with none of those fields gives ABC, then 0, then 3, then
	 * the currency name.
	 */
	private String getMessageKey(OEMessage message) {

		int securityType = 3;
		String currency = CurrencyBundle.getCurrencyName("usd_key");
		OEField field = message.findField(245);
		if (field != null) {
			securityType = ((OEFieldLong) field).getInteger();
		}

		field = message.findField(348);
		if (field != null) {
			currency = ((OEFieldString) field).getString();
		}

		String symbol = message.getSymbol();
		int exchange = 0;
		field = message.findField(29);
		if (field instanceof OEFieldLong) {
			exchange = ((OEFieldLong) field).getInteger();
		}

		return symbol + String.valueOf(exchange) + String.valueOf(securityType)
				+ currency;

	}

	// Returns the matched trade after subtracting the undo message from it,
	// or null if no trade matched.
	@SuppressWarnings("unchecked")
	private Object removeMessage(HashVector hash, OEMessage undoMessage) {

		Enumeration enumeration;

		// Only trades under the bust's position key are searched, in list order, and the first
		// match wins.
		String key = getMessageKey(undoMessage);
		Object obj = null;
		try {
			enumeration = hash.elements(key);

			while (enumeration.hasMoreElements()) {

				obj = enumeration.nextElement();

				if (findTrade(undoMessage, (OEMessage) obj)) {
					// The bust already has the same computed fields the trade got, added by
					// cancelMessage, so subtractFields takes out like for like.
					subtractFields((OEMessage) obj, undoMessage);
					// Recording the key makes the next doLists roll it again even when no new
					// trade arrived for it.
					if (changedKeys.contains(key) == false) {
						changedKeys.add(key);
					}
					return obj;

				}

				else {
					obj = null;
				}
			}
		} catch (Exception ex) {
			// Any exception, including one thrown by isEqual, ends the search and yields null, so
			// the caller goes on to its second list.
			StringOut.println("bust trade not found! " + undoMessage);
			ex.printStackTrace();
			obj = null;
		}
		return obj;
	}

	// Looks for the trade in the first list, then in the second.
	private boolean removeMessage(HashVector first, HashVector second,
			OEMessage undoMessage) {
		boolean retBool = false;
		Object removedObject;

		// The temp list is searched first, because trades received after the last doLists are only
		// there.
		removedObject = removeMessage(first, undoMessage);

		if (removedObject == null) {
			removedObject = removeMessage(second, undoMessage);

		}

		retBool = (removedObject != null);

		return retBool;

	}

	/**
	 * Applies a bust. The bust gets the same computed fields as a trade, the matching trade is
	 * looked up by side in the temp list and then the main list, and its fields, the execution
	 * counter and the totals are reduced. The history aggregate is reduced even when no list trade
	 * matched. Outside a refresh, doLists runs at once so that positions are republished, and
	 * history listeners then get a changed event. Messages without a trade-type side field are
	 * returned unchanged.
	 */
	public OEMessage cancelMessage(OEMessage message) {
		OEField actionF = message.findField(25);
		OEField sideF = message.findField(26);
		if (sideF instanceof OEFieldTradeType) {

			// Remove this trade from the appropriate list.

			boolean removed = false;
			int side = ((OEFieldTradeType) sideF).getInteger();
			OEMessage cancelMessage = addComputables(message);
			switch (side) {
			case 2:
			case 5:
				// Sides 2 and 5 are searched among sells, 3 and 6 among shorts, 99 nowhere, and
				// any other side among buys.
				removed = removeMessage(sellListTemp, sellList, cancelMessage);
				if (removed) {
					totalSells = incTradesExecuted(totalSells, actionF, message);
				}
				break;

			case 3:
			case 6:
				removed = removeMessage(shortListTemp, shortList, cancelMessage);
				if (removed) {
					totalSells = incTradesExecuted(totalSells, actionF, message);
				}

				break;

			case 99:
				break;
			default:
				removed = removeMessage(buyListTemp, buyList, cancelMessage);
				if (removed) {
					totalBuys = incTradesExecuted(totalBuys, actionF, message);
				}
				break;
			}

			if (removed) {
				subtractTotals(cancelMessage);
			}

			removeFromHistoryHash(historyHash, cancelMessage);

			if (refresh == false) {

				doLists("from cancelMessage");

			}
			notifyExecutionHistoryListeners(new HistoryEvent(true));
		}

		return message;
	}

	/**
	 * Builds the history key according to the mode. In done-away mode it is only the display
	 * string of field 17, so all trades with the same value share one entry. With
	 * keySymbolSideDest it is symbol, side, destination (field 42) and security type. Otherwise it
	 * is symbol, field 104, side, security type and currency; e.g. ABC with an empty 104, side 1
	 * and type 3 gives ABC13 followed by the currency name. Fields 19 and 26 must be present with
	 * the cast types.
	 */
	private String getKey(OEMessage messageIn) {
		String key;
		OEField field = messageIn.findField(19);
		String symbol = ((OEFieldString) field).getString();
		field = messageIn.findField(104);
		String refID = "";
		int securityType;
		String currency = CurrencyBundle.getCurrencyName("usd_key");
		if (field instanceof OEFieldString) {
			refID = ((OEFieldString) field).getString();
		}
		field = messageIn.findField(26);
		int side = ((OEFieldLong) field).getInteger();
		securityType = 3;
		field = messageIn.findField(245);
		if (field != null) {
			securityType = ((OEFieldLong) field).getInteger();
		}

		field = messageIn.findField(348);
		if (field != null) {
			currency = ((OEFieldString) field).getString();
		}

		key = "";
		if (doneAwayDataOnly == true) {
			String clientID = "";
			field = messageIn.findField(17);
			if (field != null) {
				clientID = ((OEFieldString) field).getDisplayString();

			}
			key = clientID;

		} else if (keySymbolSideDest == true) {
			String dest = "";
			field = messageIn.findField(42);
			if (field != null) {
				dest = ((OEFieldString) field).getDisplayString();

			}
			key = symbol + String.valueOf(side) + dest
					+ String.valueOf(securityType);
		}

		else {

			key = symbol + refID + String.valueOf(side)
					+ String.valueOf(securityType) + currency;
		}
		return key;
	}

	/**
	 * Subtracts a bust from its history aggregate when the key exists, and only logs when it does
	 * not; the key is returned either way.
	 */
	private String removeFromHistoryHash(Map<String, OEMessage> hash,
			OEMessage cancelMessage) {
		String key = getKey(cancelMessage);
		if (hash.containsKey(key)) {
			OEMessage message = hash.get(key);
			subtractHistoryFields(message, cancelMessage);

		} else {
			StringOut.println("remove from history hash- bust message not found! "
					+ cancelMessage);

		}

		return key;
	}

	/**
	 * The first message for a key is stored as a deep copy, so later sums leave the caller's
	 * message unchanged; later messages are summed into that copy.
	 */
	private String addToHistoryHash(Map<String, OEMessage> hash,
			OEMessage messageIn) {
		String key = getKey(messageIn);

		if (hash.containsKey(key)) {
			OEMessage message = hash.get(key);
			addClosedPosFields(message, messageIn);
		} else {
			hash.put(key, messageIn.deepCopy());
		}

		return key;
	}

	/**
	 * Only messages passing isFiltered enter history; the key list gains each new key once, which
	 * keeps first-seen order.
	 */
	private void addMessageToHistory(OEMessage message) {

		if (isFiltered(message) == true) {
			String key = addToHistoryHash(historyHash, message);
			if (!historyHashKeys.contains(key)) {
				historyHashKeys.add(key);
			}
		}
	}

	/**
	 * Sends the current aggregates together with the ordered key list.
	 */
	private void writeHistory(Map<String, OEMessage> history) {
		notifyExecutionHistoryListeners(new ExecutionHistory(history,
				historyHashKeys));
	}

	/**
	 * True in done-away or overnight-only mode whatever the filter says, and otherwise only when
	 * the filter matches. It gates totals, counters and history entries.
	 */
	public boolean isFiltered(OEMessage message) {
		boolean doFilter = (doneAwayDataOnly || overNightDataOnly);
		return (doFilter || filteredMessage(message));

	}

	/**
	 * Single entry point for incoming messages, dispatched by ID. ID 16 trades that pass allow get
	 * computed fields, go into history and into the temp list for their side, and update counters
	 * and totals. ID 89 overnight records get a carry and go into the temp lists only, with no
	 * history, counters or totals, and are ignored in done-away mode. ID 55 resets everything and
	 * starts a refresh, ID 47 ends it after running doLists, and ID 75 stores account info. Trades
	 * do not trigger doLists themselves.
	 */
	public synchronized void writeMessage(OEMessage message) {

		switch (message.getID()) {
		case 16:
			if (allow(message)) {
				message.checkSum();

				OEMessage historyMessage = addComputables(message);

				historyMessage.checkSum();
				addMessageToHistory(historyMessage);
				// Action and side are read from message, which is the same object as
				// historyMessage.
				OEField actionF = message.findField(25);
				OEField sideF = message.findField(26);
				String key = getMessageKey(historyMessage);
				if (sideF instanceof OEFieldTradeType) {

					int side = ((OEFieldTradeType) sideF).getInteger();
					switch (side) {
					case 2:
					case 5:

						totalSells = incTradesExecuted(totalSells, actionF,
								message);
						sellListTemp.addElement(key, historyMessage);

						break;

					case 3:
					case 6:

						totalSells = incTradesExecuted(totalSells, actionF,
								message);

						shortListTemp.addElement(key, historyMessage);
						break;

					case 99:
						break;
					default:
						totalBuys = incTradesExecuted(totalBuys, actionF,
								message);
						buyListTemp.addElement(key, historyMessage);
						break;
					}

				}

				// Totals are summed for every allowed message, including side 99 and those without
				// a trade-type side.
				sumTotals(historyMessage);
			}
			break;
		case 47:

			// The done message itself goes through sumTotals, so any buying-power fields it
			// carries are picked up. doLists runs while refresh is still true, so every temp key
			// is rolled and the begin marker carries 1.
			sumTotals(message);
			doLists("from OEMessageInfo.OE_REQ_DONE");
			refresh = false;
			break;

		// All lists, sums and totals are cleared before listeners hear of the reset. The begin
		// marker sent here carries field 55 set to 1, like the one doLists sends during a refresh,
		// and this branch sends no end marker.
		case 55:

			// reset all the lists

			refresh = true;

			totalSells = 0;
			totalBuys = 0;
			totalCommission = 0.0;
			totalMiscFee = 0.0;
			totalPosition = 0;
			totalOptionsContracts = 0;
			totalEquitiesPosition = 0;
			closedList.clear();
			buyList.clear();
			sellList.clear();
			shortList.clear();
			buyCoverList.clear();
			shortToSellList.clear();
			buyListTemp.clear();
			sellListTemp.clear();
			shortListTemp.clear();
			closedHash.clear();
			shortToSellHash.clear();
			coverHash.clear();
			historyHash.clear();
			historyHashKeys.clear();
			notifyExecutionHistoryListeners(new HistoryEvent(message));
			sendBeginMessage(16, new OEFieldLong(
					55, 1));

			break;

		case 75:
			setAccountInfo(message);
			break;

		// Overnight records are stored as the original message object, which addComputables and
		// addCarryPosition have already changed in place.
		case 89:
			if (doneAwayDataOnly == false) {
				OEMessage historyMessage = addComputables(message);
				addCarryPosition(historyMessage);
				OEField sideF = message.findField(26);
				String key = getMessageKey(historyMessage);
				if (sideF instanceof OEFieldTradeType) {

					int side = ((OEFieldTradeType) sideF).getInteger();
					switch (side) {
					case 2:
					case 5:
						sellListTemp.addElement(key, message);
						break;

					case 3:
					case 6:
						shortListTemp.addElement(key, message);
						break;

					case 99:
						break;
					default:
						buyListTemp.addElement(key, message);
						break;
					}

				}

			}
			break;
		default:
			break;
		}

		// Outside a refresh, every message, whatever its ID and including those the switch
		// ignores, is followed by a changed event to history listeners.
		if (refresh == false) {

			notifyExecutionHistoryListeners(new HistoryEvent(true));
		}

	}

	/**
	 * Compares field 19 of both messages with compareTo; false when either message lacks a string
	 * symbol.
	 */
	private boolean symbolsMatch(OEMessage messageA, OEMessage messageB) {
		boolean returnValue = false;
		OEField symbolA = messageA.findField(19);
		OEField symbolB = messageB.findField(19);

		if ((symbolA instanceof OEFieldString)
				&& (symbolB instanceof OEFieldString)) {
			if (((OEFieldString) symbolA).compareTo(symbolB) == 0) {
				returnValue = true;
			}
		}
		return returnValue;
	}

	/**
	 * Reads field 65284, or 0 when it is absent or not a long field.
	 */
	private int getPosition(OEMessage message) {

		int position = 0;
		OEField field = message.findField(65284);
		if (field instanceof OEFieldLong) {
			position = ((OEFieldLong) field).getInteger();
		}

		return position;
	}

	/**
	 * Accepts either a price field or a plain double field, and gives 0 for anything else.
	 */
	private double getBasePrice(int fieldID, OEMessage message) {

		double price = 0.0;
		OEField field = message.findField(fieldID);
		if (field instanceof OEFieldPrice) {
			price = ((OEFieldPrice) field).getBasePrice();
		} else if (field instanceof OEFieldDouble) {
			price = ((OEFieldDouble) field).getDouble();
		}

		return price;
	}

	private OEFieldPrice computeProfit(OEMessage message) {
		return computeProfit(message, false);
	}

	/**
	 * Profit is position times (exit minus entry) for long closes, and the reverse for short
	 * closes. Example: entry 10, exit 12 and position 100 give 200, or -200 with sellShort.
	 */
	private OEFieldPrice computeProfit(OEMessage message, boolean sellShort) {

		int pos = getPosition(message);

		double exitPrice = getBasePrice(62, message);
		double entryPrice = getBasePrice(65298, message);

		double earnings = exitPrice * pos;
		double purchaseAmount = entryPrice * pos;

		if (sellShort == true) {
			return new OEFieldPrice(65299, purchaseAmount
					- earnings, message);
		}

		return new OEFieldPrice(65299, earnings - purchaseAmount,
				message);

	}

	/**
	 * Matches one buy against earlier shorts under its position key, in list order, and records
	 * each matched part in buyCoverList as a closed record with trade type 99. The closed record's
	 * entry is the short's price, its exit stays the buy's price, and its profit is computed
	 * short-style. The short's position and carry are reduced in place. Returns the unmatched buy
	 * quantity, which is 0 when the buy is fully used.
	 */
	private int coverShort(OEMessage message, Vector<OEMessage> buyCoverList) {

		Enumeration enumeration;
		// try to match the last buy against all the old shorts.
		int buyPos = getPosition(message);
		enumeration = shortList.elements(getMessageKey(message));

		while ((enumeration.hasMoreElements())) {
			OEMessage shortMessage = (OEMessage) enumeration.nextElement();
			if ((symbolsMatch(shortMessage, message) == true)
					&& (shortMessage.isBefore(message))) {

				int shortPos = getPosition(shortMessage);
				if (shortPos > 0) {
					// With equal sizes both trades close at once; the copy keeps the buy's current
					// position, which equals the short's.
					if (shortPos == buyPos) {
						// the prurchase price is the entry price
						// the exit price is the cover price.
						OEMessage closedMessage = message.copy();
						closedMessage.replaceField(new OEFieldTradeType(
								99));

						closedMessage.replaceField(new OEFieldPrice(
								65298, getBasePrice(
										62, shortMessage),
								closedMessage));
						// Sets the consumed quantity as carry only when the short is an overnight
						// record; for other shorts addOverNight returns null.
						closedMessage.replaceField(addOverNight(buyPos, shortMessage));

						closedMessage.replaceField(computeProfit(closedMessage,
								true));
						OEField temp = shortMessage
								.findField(110);

						// Field 65314 of the closed record takes the data of the short's field
						// 110, so the record carries data from both trades.
						closedMessage.replaceField(new OEFieldDateTime(
								65314, temp.getData()));

						buyCoverList.addElement(closedMessage);
						shortMessage.replaceField(new OEFieldLong(
								65284, 0));
						shortMessage.replaceField(subtractOverNight(buyPos,
								shortMessage));
						buyPos = 0;

						break; // you can close out the purchase with the
						// short profit.
					}// end of the short postion equals buy position
					else {
						// The short is larger than the buy: the short keeps the difference, the
						// whole buy closes, and the loop stops.
						if (shortPos > buyPos) {

							if (buyPos > 0) {

								shortMessage.replaceField(new OEFieldLong(
										65284, shortPos - buyPos));
								shortMessage.replaceField(subtractOverNight(buyPos,
										shortMessage));

								OEMessage closedMessage = message.copy();
								closedMessage.replaceField(new OEFieldTradeType(
										99));
								closedMessage.replaceField(new OEFieldPrice(
										65298, getBasePrice(
												62,
												shortMessage), closedMessage));
								closedMessage.replaceField(addOverNight(buyPos,
										shortMessage));
								closedMessage.replaceField(new OEFieldLong(
										65284, buyPos));
								OEField temp = shortMessage
										.findField(110);

								closedMessage
										.replaceField(new OEFieldDateTime(
												65314, temp
														.getData()));

								closedMessage.replaceField(computeProfit(
										closedMessage, true));
								buyCoverList.addElement(closedMessage);

								buyPos = 0; // you finished the
								// transaction.
								break;
							}// end of the buy pos > 0
						}// end of the short post greater than the buy
						// position otherwise the short position
						// is less than the buyposition
						else {

							// Example: a short of 100 at 20 and a buy of 150 at 18. The closed
							// record takes the short's position of 100 and profit 20*100 - 18*100
							// = 200, the short drops to 0 and the buy to 50, and the loop goes on
							// to the next short.
							if (shortPos < buyPos) {

								buyPos = buyPos - shortPos;
								OEMessage closedMessage = message.copy();
								closedMessage
										.replaceField(new OEFieldTradeType(
												99));
								closedMessage.replaceField(new OEFieldPrice(
										65298, getBasePrice(
												62,
												shortMessage), closedMessage));
								closedMessage.replaceField(addOverNight(shortPos,
										shortMessage));

								// The closed part takes the short's position field as it is.
								closedMessage.replaceField(shortMessage
										.findField(65284));
								closedMessage.replaceField(computeProfit(
										closedMessage, true));
								// This partial record drops fields 65309 (commission) and 131. The
								// buy keeps them, so later records copied from the same buy still
								// carry them.
								closedMessage.deleteField(65309);
								closedMessage.deleteField(131);
								OEField temp = shortMessage
										.findField(110);

								closedMessage
										.replaceField(new OEFieldDateTime(
												65314, temp
														.getData()));

								buyCoverList.addElement(closedMessage);

								shortMessage.replaceField(new OEFieldLong(
										65284, 0));
								shortMessage.replaceField(subtractOverNight(
										shortPos, shortMessage));
								// update the buy position since part of it
								// has been used to cover.
								message.replaceField(new OEFieldLong(
										65284, buyPos));

							}

						}

					}

				}// end of the short position

			}// end of the symbol matches

		}// end of the loop

		return buyPos;

	}

	/**
	 * Returns a carry field of the given size only for overnight records (ID 89), and null for all
	 * others.
	 */
	private OEFieldLong addOverNight(int pos, OEMessage buyMessage) {
		OEFieldLong returnField = null;
		boolean isOverNight = (buyMessage.getID() == 89);

		if (isOverNight == true) {
			returnField = new OEFieldLong(65319, pos);
		}

		return returnField;
	}

	/**
	 * Lowers an overnight record's carry by pos. It returns null when the record is not overnight,
	 * has no carry field, or the carry would go negative. Example: carry 100 and pos 30 give 70;
	 * pos 120 gives null.
	 */
	private OEFieldLong subtractOverNight(int pos, OEMessage buyMessage) {
		OEFieldLong returnField = null;
		boolean isOverNight = (buyMessage.getID() == 89);

		if (isOverNight == true) {
			OEField field = buyMessage.findField(65319);
			if (field instanceof OEFieldLong) {
				int overNight = ((OEFieldLong) field).getInteger();
				overNight = overNight - pos;
				if (overNight >= 0) {
					returnField = new OEFieldLong(65319,
							overNight);
				}
			}
		}
		return returnField;
	}

	/**
	 * Mirror of coverShort for a short against earlier buys. Closed records go to the flat list
	 * (shortToSellList in doLists), with the buy's price as entry and long-style profit. The buys'
	 * positions and carries and the short's own position are reduced in place, and the unmatched
	 * short quantity is returned.
	 */
	private int coverSellShort(OEMessage message, List<OEMessage> closedList) {

		Enumeration enumeration;
		List<OEMessage> buysToDelete = new Vector<OEMessage>();
		int sellPos = getPosition(message);
		// get the key from the sell short message
		enumeration = buyList.elements(getMessageKey(message));

		while ((enumeration.hasMoreElements())) {
			OEMessage buyMessage = (OEMessage) enumeration.nextElement();

			if ((symbolsMatch(buyMessage, message) == true)
					&& (buyMessage.isBefore(message))) {
				int buyPos = getPosition(buyMessage);
				if (buyPos > 0) {
					if (buyPos == sellPos) {
						// the prurchase price is the entry price
						// the exit price is the cover price.

						OEMessage closedMessage = message.copy();

						closedMessage.replaceField(new OEFieldPrice(
								65298, getBasePrice(
										62, buyMessage),
								closedMessage));
						closedMessage.replaceField(addOverNight(sellPos, buyMessage));
						OEField temp = buyMessage
								.findField(110);

						closedMessage.replaceField(new OEFieldDateTime(
								65314, temp.getData()));

						closedMessage.replaceField(new OEFieldLong(
								65284, sellPos));

						closedMessage.replaceField(computeProfit(closedMessage));
						closedList.add(closedMessage);
						buyMessage.replaceField(new OEFieldLong(
								65284, 0));
						buyMessage.replaceField(subtractOverNight(sellPos,
								buyMessage));

						buysToDelete.add(buyMessage);
						sellPos = 0;
						message.replaceField(new OEFieldLong(65284,
								sellPos)); // update the short position since
						// part of it has
						// been used to cover.
						break; // you can close out the purchase with the
						// short profit.
					}// end of the short postion equals buy position
					else {
						// The buy is larger than the short: the buy keeps the difference and the
						// short closes completely.
						if (buyPos > sellPos) {

							// You haven't finished closing the short position
							// so you need to split buy trade into 2 parts to
							// cover all short posistions.

							buyMessage.replaceField(new OEFieldLong(
									65284, buyPos - sellPos));
							buyMessage.replaceField(subtractOverNight(sellPos,
									buyMessage));

							OEMessage closedMessage = message.copy();

							closedMessage.replaceField(new OEFieldPrice(
									65298, getBasePrice(
											62, buyMessage),
									closedMessage));

							closedMessage.replaceField(addOverNight(sellPos,
									buyMessage));
							closedMessage.replaceField(new OEFieldLong(
									65284, sellPos));

							OEField temp = buyMessage
									.findField(110);

							closedMessage.replaceField(new OEFieldDateTime(
									65314, temp.getData()));
							closedMessage.replaceField(computeProfit(closedMessage));
							closedList.add(closedMessage); // add the forced
							// close position

							sellPos = 0; // you finished the transaction.
							message.replaceField(new OEFieldLong(
									65284, sellPos));
							break;
						}// end of the short posi greater than the buy
						// otherwise the short position
						// is less than the buyposition
						else {

							// The short is larger than this buy: the whole buy closes, the short
							// keeps the rest, and the loop goes on.
							if (buyPos < sellPos) {

								sellPos = sellPos - buyPos;
								OEMessage closedMessage = message.copy();

								closedMessage.replaceField(new OEFieldPrice(
										65298, getBasePrice(
												62,
												buyMessage), closedMessage));

								closedMessage.replaceField(addOverNight(buyPos,
										buyMessage));
								closedMessage.replaceField(buyMessage
										.findField(65284));
								closedMessage.replaceField(computeProfit(closedMessage));
								closedMessage.deleteField(65309);
								closedMessage.deleteField(131);

								OEField temp = buyMessage
										.findField(110);

								closedMessage.replaceField(new OEFieldDateTime(
										65314, temp.getData()));

								// Only this partial record takes the buy's field 87 and is given
								// trade type 2.
								closedMessage.replaceField(buyMessage
										.findField(87));
								closedMessage.replaceField(new OEFieldTradeType(
										2));
								closedList.add(closedMessage); // add the forced
								// close position

								buyMessage.replaceField(new OEFieldLong(
										65284, 0));
								buyMessage.replaceField(subtractOverNight(buyPos,
										buyMessage));
								buysToDelete.add(buyMessage);

								// update the short position since part of it
								// has been used to cover.
								message.replaceField(new OEFieldLong(
										65284, sellPos));

							}

						}

					}

				}// end of the short position

			}// end of the symbol matches

		}// end of the loop

		return sellPos;

	}

	/**
	 * Same matching as coverSellShort, but for a plain sell, with closed records added to the
	 * HashVector under the sell's position key. Matched buys stay in buyList with position 0 or
	 * with the remainder.
	 */
	private int coverSell(OEMessage message, HashVector closedList) {

		Enumeration enumeration;
		Vector<OEMessage> buysToDelete = new Vector<OEMessage>();
		int sellPos = getPosition(message);
		String key = getMessageKey(message);
		// get the key from the sell message
		enumeration = buyList.elements(getMessageKey(message));

		while ((enumeration.hasMoreElements())) {
			OEMessage buyMessage = (OEMessage) enumeration.nextElement();

			if ((symbolsMatch(buyMessage, message) == true)
					&& (buyMessage.isBefore(message))) {
				int buyPos = getPosition(buyMessage);
				if (buyPos > 0) {
					if (buyPos == sellPos) {
						// the prurchase price is the entry price
						// the exit price is the cover price.
						OEMessage closedMessage = message.copy();
						closedMessage.replaceField(new OEFieldPrice(
								65298, getBasePrice(
										62, buyMessage),
								closedMessage));
						closedMessage.replaceField(addOverNight(sellPos, buyMessage));
						OEField temp = buyMessage
								.findField(110);

						closedMessage.replaceField(new OEFieldDateTime(
								65314, temp.getData()));

						closedMessage.replaceField(new OEFieldLong(
								65284, sellPos));
						closedMessage.replaceField(computeProfit(closedMessage));
						closedList.addElement(key, closedMessage);
						buyMessage.replaceField(new OEFieldLong(
								65284, 0));
						buyMessage.replaceField(subtractOverNight(sellPos,
								buyMessage));
						buysToDelete.addElement(buyMessage);
						sellPos = 0;
						message.replaceField(new OEFieldLong(65284,
								sellPos)); // update the sell position since
						// part of it has
						// been used to cover.
						break; // you can close out the purchase with the
						// sell profit.
					}// end of the sell postion equals buy position
					else {
						if (buyPos > sellPos) {

							buyMessage.replaceField(new OEFieldLong(
									65284, buyPos - sellPos));
							buyMessage.replaceField(subtractOverNight(sellPos,
									buyMessage));

							OEMessage closedMessage = message.copy();
							closedMessage.replaceField(new OEFieldPrice(
									65298, getBasePrice(
											62, buyMessage),
									closedMessage));
							closedMessage.replaceField(addOverNight(sellPos,
									buyMessage));
							closedMessage.replaceField(new OEFieldLong(
									65284, sellPos));

							OEField temp = buyMessage
									.findField(110);

							closedMessage.replaceField(new OEFieldDateTime(
									65314, temp.getData()));

							closedMessage.replaceField(computeProfit(closedMessage));
							closedList.addElement(key, closedMessage);

							sellPos = 0; // you finished the transaction.
							message.replaceField(new OEFieldLong(
									65284, sellPos));
							break;
						}// end of the buy position greater than the sell
						// otherwise the buy position
						// is less than the sell position
						else {

							if (buyPos < sellPos) {

								// The sell is larger than this buy: the buy is closed whole, its
								// position goes to 0, and the sell keeps the difference for the
								// next buy.
								sellPos = sellPos - buyPos;
								OEMessage closedMessage = message.copy();
								closedMessage.replaceField(new OEFieldPrice(
										65298, getBasePrice(
												62,
												buyMessage), closedMessage));
								closedMessage.replaceField(addOverNight(buyPos,
										buyMessage));

								closedMessage.replaceField(buyMessage
										.findField(65284));
								closedMessage.replaceField(computeProfit(closedMessage));
								closedMessage.deleteField(65309);
								closedMessage.deleteField(131);

								OEField temp = buyMessage
										.findField(110);

								closedMessage.replaceField(new OEFieldDateTime(
										65314, temp.getData()));
								closedList.addElement(key, closedMessage);
								buyMessage.replaceField(new OEFieldLong(
										65284, 0));
								buyMessage.replaceField(subtractOverNight(buyPos,
										buyMessage));
								buysToDelete.addElement(buyMessage);

								// update the sell position since part of it
								// has been used to cover.
								message.replaceField(new OEFieldLong(
										65284, sellPos));

							}

						}

					}

				}// end of the buy position

			}// end of the symbol matches

		}// end of the loop

		return sellPos;

	}

	/**
	 * Runs coverShort for every buy received since the last doLists. Fully used buys are removed
	 * from both buyList and buyListTemp after the loop, so the enumeration is not disturbed while
	 * it runs. Partly used buys stay with their reduced position.
	 */
	private void doShorts() {

		List<OEMessage> buysToRemove = new Vector<OEMessage>();
		Enumeration enumeration = buyListTemp.elements();

		while ((enumeration.hasMoreElements())) {
			OEMessage buyMessage = (OEMessage) enumeration.nextElement();
			int remainder = coverShort(buyMessage, buyCoverList);
			if (remainder == 0)
			// then the buy message has been completely
			// used to cover shorts.
			{
				buysToRemove.add(buyMessage);
			}

		}

		// keep the buy if it is left over.
		buyList.removeAll(buysToRemove);
		buyListTemp.removeAll(buysToRemove);

	}

	/**
	 * Runs coverSellShort for each short received since the last doLists. Fully closed shorts are
	 * removed from shortListTemp only and stay in shortList with position 0.
	 */
	private void doClosedShorts() {

		Vector<OEMessage> sellsToRemove = new Vector<OEMessage>();
		Enumeration enumeration = shortListTemp.elements();

		while ((enumeration.hasMoreElements())) {
			OEMessage sellMessage = (OEMessage) enumeration.nextElement();
			int remainder = coverSellShort(sellMessage, shortToSellList);
			if (remainder == 0)
			// then the short message has been completely
			// closed against buys.
			{
				sellsToRemove.addElement(sellMessage);
			}

		}

		// keep the short if it is left over.
		shortListTemp.removeAll(sellsToRemove);

	}

	/**
	 * Runs coverSell for each sell received since the last doLists and reports whether every one
	 * was fully closed. Fully closed sells are removed from sellList and sellListTemp, and any
	 * remainder makes the result false.
	 */
	private boolean doClosed() {
		boolean retBool = true;
		Vector<OEMessage> sellsToRemove = new Vector<OEMessage>();
		Enumeration enumeration = sellListTemp.elements();

		while ((enumeration.hasMoreElements())) {
			OEMessage sellMessage = (OEMessage) enumeration.nextElement();

			int remainder = coverSell(sellMessage, closedList);
			if (remainder == 0)
			// then the sell message has been completely
			// closed against buys.
			{
				sellsToRemove.addElement(sellMessage);
			} else {
				retBool = false;
			}

		}

		// keep the sell if it is left over.
		sellList.removeAll(sellsToRemove);
		sellListTemp.removeAll(sellsToRemove);
		return retBool;
	}

	protected boolean isTreatSellsAsShort() {
		return this.treatSellAsShort;
	}

	/**
	 * When treatSellAsShort is on, changes trade type 2 to 3 in place on each OETradeMessage in
	 * the list; messages of other classes are skipped through the caught ClassCastException. Only
	 * type 2 is rewritten.
	 */
	protected void convertSellsToShort(HashVector list) {
		if (isTreatSellsAsShort() == true) {
			OETradeMessage message;
			OEFieldTradeType tradeType;
			Enumeration enumeration = list.elements();
			while ((enumeration.hasMoreElements())) {
				try {
					message = (OETradeMessage) enumeration.nextElement();
					if (message.getTradeType() == 2) {
						tradeType = message.getTType();
						tradeType.setInteger(3);
					}
				} catch (ClassCastException e) {

				}
			}
		}
	}

	/**
	 * Runs one processing cycle over the trades gathered since the last call. It publishes summary
	 * and history, merges the temp lists, covers shorts with buys, closes buys with sells, turns
	 * leftover sells into shorts and covers again, and closes new shorts against buys. It then
	 * rolls and publishes every position group and the traded quantities. The step order matters,
	 * because each matching pass changes positions that the later passes read.
	 */
	@Override
	public synchronized void doLists(String from) {
		// Summary and history come from what writeMessage and cancelMessage have built, before any
		// matching in this cycle.
		postUpdateSummaryMessage();
		writeHistory(historyHash);
		long startTime = System.currentTimeMillis();
		buyList.addAll(buyListTemp);
		sellList.addAll(sellListTemp);
		shortList.addAll(shortListTemp);

		printlists("1 before doShorts()");
		doShorts();
		printlists("3 before doClosed()");
		// A false result means that some sell from this cycle exceeded the earlier buys.
		if (doClosed() == false) {
			// the remaining sells are really short positions; move them to the
			// short list so that they can be split in two. The rule for
			// sell/sellshort is that the end result is sellshort.
			convertSellsToShort(sellList);
			// The whole sellList moves, not only the leftovers; doClosed has already removed the
			// fully closed sells.
			shortList.addAll(sellList);
			sellList.clear();
			shortListTemp.addAll(sellListTemp);
			sellListTemp.clear();
			// This second pass lets this cycle's buys cover the converted sells, subject to the
			// isBefore check in coverShort.
			doShorts();

		}

		printlists("2 before doClosedShorts()");
		doClosedShorts();

		printlists("4 before selllist > 0");
		// size() on a HashVector counts trades across all keys; unlike the block above, this block
		// rewrites no trade types.
		if (sellList.size() > 0) {
			// the remaining sells are really short positions; move them to the
			// short list so that they can be split in two.
			shortList.addAll(sellList);
			sellList.clear();
			shortListTemp.addAll(sellListTemp);
			sellListTemp.clear();
			doShorts();
		}

		printlists("5 before rolling lists");

		startTime = System.currentTimeMillis();
		int refreshInt = 0;
		// The refresh flag reaches position listeners as field 55 of the begin marker.
		if (refresh == true) {
			refreshInt = 1;
		}
		OEFilter filter = getFilter();
		// The whole begin/rolls/end batch is built while holding the filter's monitor (this
		// object's when no filter is set), and every roll uses this same filter instance.
		synchronized (filter != null ? filter : this) {

			sendBeginMessage(16,
					new OEFieldLong(55, refreshInt));
			// shortToSellList is an OEFilterVector, so this call picks the flat overload, while
			// closedList selects the keyed overload, which rolls only affected keys.
			shortToSellHash = rollClosedPositions(shortToSellHash,
					shortToSellList, filter);
			closedHash = rollClosedPositions(closedHash, closedList, filter);
			// The open and short rolls rebuild their maps on each call and their results are not
			// kept; the closed, short-to-sell and cover sums are stored back into their fields.
			rollOpenPositions(filter);
			rollShortPositions(filter);
			coverHash = rollCoverPositions(coverHash, filter);
			sendEndMessage(16);
			// Trade listeners are notified after the end marker, still inside the same lock.
			notifyTraded();
		}

		printlists("6 after rolling lists");

		// The temp lists are emptied only after the rolls, which read their keys; the running buy,
		// sell and short lists and the closed sums are kept.
		buyListTemp.clear();
		sellListTemp.clear();
		shortListTemp.clear();
		closedList.clear();
		shortToSellList.clear();
		buyCoverList.clear();
		changedKeys.clear();
	}

	/**
	 * Builds the traded summary only when at least one trade listener is registered, each time
	 * into a fresh Hashtable.
	 */
	protected void notifyTraded() {

		if (tradeListeners.isEmpty() == false) {
			Map<String, OEMessage> traded = getTraded(
					new Hashtable<String, OEMessage>(), historyHashKeys,
					historyHash);
			notifyTradeListeners(new TradeEvent(traded));
		}

	}

	/**
	 * Groups the history aggregates by symbol alone, walking keys in first-seen order. The first
	 * aggregate for a symbol creates a type-61718 message with fields 19, 245 and 1344 and its
	 * quantity, and later ones add their quantity in the field for their side. Example: for ABC,
	 * aggregates of 100 with side 1 and of 40 with side 2 give one message with 100 in 65385 and
	 * 40 in 65387. An entry that throws is skipped. The passed map is cleared first and then
	 * returned.
	 */
	protected Map<String, OEMessage> getTraded(Map<String, OEMessage> tradedHash,
			List<String> keyList, Map<String, OEMessage> theList) {

		OEMessage message;
		OEMessage historyMessage;
		tradedHash.clear();
		for (String key : keyList) {
			historyMessage = theList.get(key);
			if (historyMessage != null) {
				String symbol = historyMessage.getSymbol();
				OEFieldLong positionF = historyMessage
						.getLong(65284);

				try {
					int side = historyMessage.getTradeType();
					if (tradedHash.containsKey(symbol)) {

						OEMessage messageFound = tradedHash
								.get(symbol);

						if (messageFound != null) {
							sumTodaysTrade(side, messageFound, positionF);
						}

					} else {
						message = OEMessageFactory
								.createOEMessage(61718);
						message.addField(historyMessage
								.findField(19));
						message.addField(historyMessage
								.findField(245));
						message.addField(historyMessage
								.findField(1344));

						addTodaysTrade(side, message, positionF);
						tradedHash.put(symbol, message);
					}
				} catch (Exception e) {
					if (OEDebug.debug > 1) {
						e.printStackTrace();
					}
				}
			}
		}

		return tradedHash;

	}

	/**
	 * True from the reset message until the done message has been processed.
	 */
	@Override
	public boolean isRefreshing() {
		return refresh;
	}

	/**
	 * Dumps every list to StringOut only when OEDebug.debug is above 2; the text marks the step of
	 * doLists.
	 */
	private void printlists(String text) {
		if (OEDebug.debug > 2) {
			StringOut.println(text
					+ "**********************************************************************************");
			printList("buy positions", buyList);
			printList("closed positions", closedList);
			printList("sell positions", sellList);
			printList("short positions", shortList);
			printList("buy cover positions", buyCoverList);
			printList("shorts to sell", shortToSellList);
			printList("buy temp", buyListTemp);
			printList("short temp", shortListTemp);
			printList("sell temp", sellListTemp);
		}
	}

	/**
	 * A HashVector prints through its flattening elements(). An object that is neither a Hashtable
	 * nor a Vector prints only the title and the separator line, and every element is cast to
	 * OEMessage.
	 */
	private void printList(String title, Object theList) {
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
				StringOut.print("\tId = " + message.getID());
				StringOut.print(", symbol = "
						+ OEUtil.getFieldDisplayString(message,
								19));
				StringOut.print(", entry price = "
						+ OEUtil.getFieldDisplayString(message,
								65298));
				StringOut.print(", exit price = "
						+ OEUtil.getFieldDisplayString(message,
								62));
				StringOut.print(", position = "
						+ OEUtil.getFieldDisplayString(message,
								65284));
				StringOut.print(", trade long = "
						+ OEUtil.getFieldDisplayString(message,
								65385));
				StringOut.print(", trade short= "
						+ OEUtil.getFieldDisplayString(message,
								65386));
				StringOut.print(", carry = "
						+ OEUtil.getFieldDisplayString(message,
								65319));
				StringOut.print(", profit = "
						+ OEUtil.getFieldDisplayString(message,
								65299));
				StringOut.print(", commission = "
						+ OEUtil.getFieldDisplayString(message,
								65309));
				StringOut.print(", type = "
						+ OEUtil.getFieldDisplayString(message, 26));
				StringOut.print(", atype = "
						+ OEUtil.getFieldDisplayString(message,
								17));
				StringOut.println("");
			}// End of while loop
		}
		StringOut.println("***********************************************************************************");

	}

	/**
	 * Hashtable from a key to a list of messages, where put appends to the key's list instead of
	 * replacing it. The no-argument elements() and size() are overridden to cover all messages
	 * across keys. Both rebuild one shared masterList, so an enumeration from elements() is
	 * emptied and refilled by the next elements() or size() call on the same instance.
	 */
	private static class HashVector extends Hashtable {

		private OEFilterVector masterList = new OEFilterVector();
		/**
		 * Shared empty list returned for unknown keys, so elements(key) and removeAll(key, c) need
		 * no null check.
		 */
		private OEFilterVector emptyList = new OEFilterVector();

		public HashVector() {
			super();

		}

		public Enumeration elements(Object key) {
			return getList(key).elements();
		}

		public void addElement(Object key, Object obj) {
			put(key, obj);
		}

		@Override
		public synchronized Object put(Object key, Object obj) {
			if (super.containsKey(key)) {

				Vector list = (Vector) super.get(key);
				list.addElement(obj);

			} else {
				OEFilterVector newList = new OEFilterVector();
				OEMessage message = (OEMessage) obj;
				newList.addElement(message);
				super.put(key, newList);
			}

			return obj;
		}

		private OEFilterVector getList(Object key) {

			Object obj = super.get(key);
			if (obj instanceof OEFilterVector) {
				return (OEFilterVector) obj;
			}

			return emptyList;

		}

		/**
		 * Flattens all per-key lists into masterList in the hashtable's enumeration order, which
		 * does not follow insertion order across keys.
		 */
		private OEFilterVector getMasterList() {

			Enumeration enumeration = super.elements();
			masterList.clear();
			while (enumeration.hasMoreElements()) {
				Object obj = enumeration.nextElement();
				if (obj instanceof OEFilterVector) {
					masterList.addAll((OEFilterVector) obj);
				}

			}

			return masterList;

		}

		@Override
		public synchronized Enumeration elements() {
			return (getMasterList().elements());

		}

		/**
		 * Counts only the list under one key, and gives 0 for an unknown key.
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

		public void removeAll(Object key, Collection c) {

			getList(key).removeAll(c);
		}

		/**
		 * Removes the given messages from every per-key list; keys whose lists become empty stay
		 * in the table.
		 */
		public void removeAll(Collection c) {
			Enumeration<Object> enumeration = super.elements();
			Object obj;
			while (enumeration.hasMoreElements()) {
				obj = enumeration.nextElement();
				if (obj instanceof OEFilterVector) {
					((OEFilterVector) obj).removeAll(c);
				}
			}

		}

		/**
		 * Reads masterList as it was last built by elements() or size(), without rebuilding it.
		 */
		public Object elementAt(int index) {
			return masterList.elementAt(index);
		}

		/**
		 * Merges another HashVector key by key, appending its lists to existing ones or creating
		 * new OEFilterVector lists from them. Returns whether the other table had any keys, not
		 * whether anything changed.
		 */
		public boolean addAll(HashVector hash) {
			Enumeration enumeration = hash.keys();
			boolean retBool = enumeration.hasMoreElements();
			String key;
			Object obj;
			Object itemsToAdd;
			while (enumeration.hasMoreElements()) {
				key = (String) enumeration.nextElement();
				itemsToAdd = hash.get(key);
				if (super.containsKey(key)) {

					obj = super.get(key);
					if (obj instanceof OEFilterVector) {

						((OEFilterVector) obj).addAll((Collection) itemsToAdd);
					}
				} else {
					OEFilterVector newList = new OEFilterVector(
							(Collection) itemsToAdd);
					super.put(key, newList);
				}
			}

			return retBool;
		}

	}

	/**
	 * Returns the shared static array itself, so a change made by one caller is seen by all
	 * instances.
	 */
	public Object[] getAllColumnFields() {
		return columnfieldIDs;

	}

	// Position notifier interface

	@Override
	public void addPositionListener(PositionListener listener) {
		positionListeners.add(listener);
	}

	@Override
	public void removePositionListener(PositionListener listener) {
		positionListeners.remove(listener);
	}

	@Override
	public void notifyPositionListeners(PositionEvent event) {

		// Listeners run in registration order on the caller's thread; during doLists that means
		// inside its locks.
		for (PositionListener listener : positionListeners) {
			listener.dataUpdate(event);
		}
	}

	@Override
	public void addSummaryListener(SummaryListener listener) {
		this.summaryListeners.add(listener);
	}

	@Override
	public void removeSummaryListener(SummaryListener listener) {
		this.summaryListeners.remove(listener);

	}

	@Override
	public void notifySummaryListeners(SummaryEvent event) {
		for (SummaryListener listener : summaryListeners) {

			listener.dataUpdate(event);

		}

	}

	@Override
	public void notifyTradeListeners(TradeEvent event) {

		for (TradeListener listener : tradeListeners) {
			listener.dataUpdate(event);
		}

	}

	@Override
	public void addTradedListener(TradeListener listener) {

		this.tradeListeners.add(listener);
	}

	@Override
	public void removeTradedListener(TradeListener listener) {
		this.tradeListeners.remove(listener);
	}

	public void addExecutionHistoryListener(HistoryListener listener) {

		this.executionHistoryListeners.add(listener);
	}

	public void removeExecutionHistoryListener(HistoryListener listener) {
		this.executionHistoryListeners.remove(listener);

	}

	public void notifyExecutionHistoryListeners(HistoryEvent historyEvent) {

		for (HistoryListener listener : executionHistoryListeners) {
			listener.dataUpdate(historyEvent);
		}
	}

	/**
	 * Empties all four listener lists and leaves the data and state in place.
	 */
	public void dispose() {
		removeListeners();
	}

	protected void removeListeners() {

		removeTradeListeners(tradeListeners);
		removeSummaryListeners(summaryListeners);
		removePositionListeners(positionListeners);
		removeExecutionHistoryListeners(executionHistoryListeners);

	}

	/**
	 * Removes each entry through the iterator, which empties the passed list.
	 */
	protected void removeTradeListeners(List<TradeListener> listeners) {
		Iterator<TradeListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {

			iterator.next();
			iterator.remove();
		}
	}

	protected void removeSummaryListeners(List<SummaryListener> listeners) {
		Iterator<SummaryListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {

			iterator.next();
			iterator.remove();
		}
	}

	protected void removePositionListeners(List<PositionListener> listeners) {
		Iterator<PositionListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {

			iterator.next();
			iterator.remove();
		}
	}

	protected void removeExecutionHistoryListeners(List<HistoryListener> listeners) {
		Iterator<HistoryListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {

			iterator.next();
			iterator.remove();
		}
	}

}
