/*
 * Wraps one order message for charting and derives order statistics from the messages fed to it.
 * The constructor registers for symbol changes and pending-order refresh callbacks, and cleanup
 * undoes both registrations. Execution messages arrive through addTrackingMessage, which drops
 * repeated exec ids and updates leaves quantity, fill prices and times, running VWAP, percent
 * complete and the price high and low. When leaves reaches zero, it notifies order-complete
 * listeners. Analytics values are read lazily from AnalyticsFactory by order id, and missing
 * fields are subscribed once each. Analytics callbacks notify studies-updated listeners so the
 * chart can read the values again; the arrival price is computed once both of its initial fields
 * are cached.
 */
package com.rentazo.fa.data.chart;

import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.analytics.AnalyticsFactory;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.analytics.AnalyticsListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEPositionMessage;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersCollection;
import com.rentazo.fa.data.oe.pending.OEPendingRefreshListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.Util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Symbol-change callbacks use mask 1 and are ignored. Pending-refresh start and done callbacks
 * drive the flag that isOrderCompleted waits on.
 */
public class ChartOrderWrapper implements NSymbolChangedListener, OEPendingRefreshListener {
	private SymbolData symbolData;
	private OEMessage message;
	private OEMessage positionMessage;
	/**
	 * Both tracking lists are appended together in addTrackingMessage, so index i in each refers
	 * to the same execution. Copy-on-write lists let chart code iterate them while new messages
	 * arrive.
	 */
	private List<ChartOEMessageWrapper> tracking = new CopyOnWriteArrayList<ChartOEMessageWrapper>();
	private List<OEMessage> trackingOriginal = new CopyOnWriteArrayList<OEMessage>();
	/**
	 * Exec ids (field 443) already accepted. A message whose exec id is already here is ignored
	 * entirely, so replays do not double-count fills.
	 */
	private Set<Long> execIdMap = new HashSet<Long>();
	/**
	 * Stays null until ArrivalCalculator has both initial values cached and calls setArrival.
	 */
	private Double arrival = null;
	private double lastPrice = 0.0d;
	/**
	 * -1 until a fill or an action-11 message carries field 61. getPrice returns this value.
	 */
	private double entryPrice = -1.0;
	private String mainOrderId = null;
	private String symbol = null;
	private String orderType = null;
	private String tradeType = null;
	private String destination = null;
	private String strategy = null;
	private String strategyParams = null;
	private double orderHigh = Double.MIN_VALUE;
	/**
	 * Running extremes of lastPrice, updated only on fills with Math.max and Math.min. Before any
	 * fill they keep their initial values.
	 */
	private double orderLow = Double.MAX_VALUE;
	/**
	 * Sum of tradePrice * traded over every accepted fill. It is the numerator of the per-message
	 * VWAP.
	 */
	private double sumExecPriceTimesSize = 0.d;
	/**
	 * -1 means not yet known. A value of 0 set on a fill marks the order stopped and fires
	 * order-complete listeners.
	 */
	private AtomicLong leavesQty = new AtomicLong(-1);
	/**
	 * Trade type of the first accepted fill. While it is -1, getCostBPS returns 0.
	 */
	private int ttype = -1;
	private GregorianCalendar firstFillTime = null;
	private GregorianCalendar lastFillTime = null;
	private GregorianCalendar marketStart = null;
	private GregorianCalendar marketStop = null;
	private GregorianCalendar orderStart = null;
	private GregorianCalendar orderStop = null;
	private long fillCount = 0;
	private List<StudiesUpdatedTrigger> studiesUpdateListeners = new CopyOnWriteArrayList<StudiesUpdatedTrigger>();
	private List<OrderCompleteListener> orderCompleteListeners = new CopyOnWriteArrayList<OrderCompleteListener>();
	private AnalyticsListener dummyListener = new DummyAnalyticsListener();
	private AnalyticsListener arrivalListener = null;
	/**
	 * Keyed by analytics field id. OrderAnalyticsListener and addAnalyticsValue write to it, and
	 * ArrivalCalculator reads from it.
	 */
	private Map<Integer,Number> analyticsCache = new ConcurrentHashMap<Integer,Number>();
	/**
	 * Guarded by synchronizing on the map itself. It records which fids getAnalyticsValue has
	 * already subscribed.
	 */
	private Map<Integer,Boolean> fieldRequests = new HashMap<Integer,Boolean>();
	private boolean arrivalAnalyticRequested = false;
	private Object analyticRequestedSync = new Object();
	private boolean hasAFill = false;
	/**
	 * Volatile because the refresh callbacks set it on another thread while isOrderCompleted polls
	 * it.
	 */
	private volatile boolean pendingOrdersRefreshComplete = false;

	public static final long EMPTY = -1;

	/**
	 * Leaves quantity comes from the message. For a position message with field 24640 at 40,
	 * original quantity 1000 and position 400, leaves is 1000 - 400 = 600. A value of 100 or more
	 * gives 0. Other messages use field 37 if present; otherwise leaves stays -1.
	 */
	public ChartOrderWrapper(OEMessage m) {
		message = m;
		symbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(m.getSymbol()), this);
		OEPendingOrdersCollection pendingOrders = OEPendingOrdersCollection.getMasterList();
		pendingOrders.addPendingRefreshListener(this);
		if (m instanceof OEPositionMessage) {
			OEFieldLong percentField = m.getLong(24640);
			long percentFilled = percentField.getLongInteger();
			if (percentFilled < 100) {
				OEFieldLong posField = m.getLong(65284);
				OEFieldLong originalQtyField = m.getLong(24638);
				long position = posField.getLongInteger();
				long originalQty = originalQtyField.getLongInteger();
				leavesQty.set(originalQty - position);
			} else {
				leavesQty.set(0);
			}
		} else {
			OEFieldLong leavesField = m.getLong(37);
			if (leavesField != null) leavesQty.set(leavesField.getLongInteger());
		}
	}

	public void cleanup() {
		// Unregisters from all sources and drops all listeners and cached state. The object
		// should not be reused after this.
		UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
		OEPendingOrdersCollection.getMasterList().removePendingRefreshListener(this);
		AnalyticsFactory.getInstance().unsubscribeAll(dummyListener);
		if (arrivalListener != null) AnalyticsFactory.getInstance().unsubscribeAll(arrivalListener);
		studiesUpdateListeners.clear();
		orderCompleteListeners.clear();
		analyticsCache.clear();
		tracking.clear();
		trackingOriginal.clear();
	}

	/**
	 * Blocks the caller, sleeping one second per check, until a refresh has completed. It returns
	 * false if none completes within the wait. Otherwise it returns true only when the pending
	 * collection no longer holds the message.
	 */
	public boolean isOrderCompleted() {
		// wait up to ten seconds for the pending orders refresh to finish
		int i = 0;
		// The post-increment allows at most ten sleeps. An interrupt just ends one sleep early.
		while (!pendingOrdersRefreshComplete && i++ < 10) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {}
		}
		return pendingOrdersRefreshComplete ? !OEPendingOrdersCollection.getMasterList().isPending(message) : false;
	}

	@Override
	public void pendingRefreshStart() {
		pendingOrdersRefreshComplete = false;
	}

	@Override
	public void pendingRefreshDone() {
		pendingOrdersRefreshComplete = true;
		OEPendingOrdersCollection.getMasterList().removePendingRefreshListener(this);
	}

	public void addStudyUpdateListener(StudiesUpdatedTrigger listener) {
		studiesUpdateListeners.add(listener);
	}

	public void removeStudyUpdateListener(StudiesUpdatedTrigger listener) {
		studiesUpdateListeners.remove(listener);
	}

	@Override
	public int getChangeTypeMask() {
		return 1;
	}

	public void fireStudiesUpdated() {
		for (StudiesUpdatedTrigger t: studiesUpdateListeners)
			t.fireStudiesUpdated();
	}

	public void addOrderCompleteListener(OrderCompleteListener listener) {
		orderCompleteListeners.add(listener);
	}

	public void removeOrderCompleteListener(OrderCompleteListener listener) {
		orderCompleteListeners.remove(listener);
	}

	public void fireOrderComplete() {
		for (OrderCompleteListener t:orderCompleteListeners)
			t.orderComplete();
	}

	/**
	 * Once addPositionMessage has been called, the position message takes precedence over the
	 * original order message.
	 */
	public OEMessage getMessage() {
		if (positionMessage != null)
			return positionMessage;
		else return message;
	}

	public void addAnalyticsValue(Integer key, Number value) {
		analyticsCache.put(key, value);
	}

	public void addTrackingMessage(OEMessage message) {
		OEFieldLong execIdField = message.getLong(443);
		long execId = execIdField.getLongInteger();
		// Only new exec ids are processed. Wrappers, originals and the id set grow together.
		if (!execIdMap.contains(execId)) {
			ChartOEMessageWrapper wrappedMessage = new ChartOEMessageWrapper(message);
			tracking.add(wrappedMessage);
			trackingOriginal.add(message);
			execIdMap.add(execId);
			OEFieldAction action = (OEFieldAction)message.findField(25);
			if (action != null) {
				int act = action.getInteger();
				// Both fills and action 11 update the entry price from field 61. Later messages
				// overwrite earlier ones.
				if (isAFill(message) || act == 11){
					OEFieldPrice price = message.getPrice(61); // started messages carry an entry price
					if (price != null) {
						entryPrice = price.getDouble();
					}
				}
				// Fill branch: counts the fill, updates leaves from field 37 and the last price
				// from field 62, and stores the fill time.
				if (isAFill(message)) {
					hasAFill = true;
					fillCount++;
					OEFieldLong leavesField = message.getLong(37);
					if (leavesField != null) leavesQty.set(leavesField.getLongInteger());
					OEFieldPrice price = message.getPrice(62);
					if (price != null) {
						lastPrice = price.getDouble();
					}
					OEFieldDateTime dateField = message.getDateTime();
					if (dateField != null) {
						GregorianCalendar messageTime = dateField.getCal();
						// The calendar is cloned so the stored fill time is a separate object from
						// the message's calendar.
						lastFillTime = (GregorianCalendar) messageTime.clone();
					}

					//AVGX STUDY HELPER VARIABLES : Low/High/Percent Complete/VWAP
					OEFieldLong sharesTraded = message.getLong(36);
					OEFieldLong sharesField = message.getLong(22);
					// Worked example with field 22 = 500: 100 traded at 10.00 and then 100 traded
					// at 10.50 give a sum of 2050. With leaves 300, totalVolume is 200, so the
					// VWAP is 10.25 and the percentage is 0.4. The percentage is a fraction, not a
					// value out of 100.
					double tradePrice = price != null ? price.getDataAsDouble() : 0;
					long shares = sharesField.getLongInteger();
					long leaves = leavesField != null ? leavesField.getLongInteger() : 0;
					long traded = sharesTraded.getLongInteger();
					sumExecPriceTimesSize += (tradePrice*traded);
					long totalVolume = shares - leaves;
					double vwap = sumExecPriceTimesSize / totalVolume;
					wrappedMessage.setOrderVWAP(vwap);
					double percentage = (double)totalVolume / (double)shares;
					wrappedMessage.setPercentComplete(percentage);
					orderHigh = Math.max(orderHigh, lastPrice);
					orderLow = Math.min(orderLow, lastPrice);

					// orderStop is assigned the same calendar object as lastFillTime, bypassing
					// setOrderStop, so milliseconds are kept.
					if(leavesQty.get() == 0) {
						orderStop = lastFillTime;
						fireOrderComplete();
					}
					// Only the first fill's trade type is kept.
					if (ttype == -1) ttype = message.getTradeType();
					//End AVGX STUDY HELPER VARIABLES
				} else {
					// Actions 6 and 65113 complete the order only when flag 714 is set. Leaves is
					// then forced to 0 and the stop time is taken from the message if present.
					if (act == 6 || act == 65113) {
						boolean updateValues = message.isBoolean(714);
						if (updateValues) {
							OEFieldDateTime dateField = message.getDateTime();
							if (dateField != null) {
								GregorianCalendar messageTime = dateField.getCal();
								orderStop = (GregorianCalendar) messageTime.clone();
							}
							leavesQty.set(0);
							fireOrderComplete();
						}
					}
				}
			}
		}
	}

	public boolean hasAFill() {
		return hasAFill;
	}

	public List<ChartOEMessageWrapper> getTrackingMessageWrappers() {
		return tracking;
	}

	public List<OEMessage> getTrackingMessages() {
		return trackingOriginal;
	}

	/**
	 * Replaces any earlier position message and recomputes leaves with the same formula as the
	 * constructor. The average price, filled, original and percent getters all read from this
	 * message.
	 */
	public void addPositionMessage(OEMessage message) {
		positionMessage = message;
		if (message instanceof OEPositionMessage) {
			OEFieldLong percentField = message.getLong(24640);
			long percentFilled = percentField.getLongInteger();
			if (percentFilled < 100) {
				OEFieldLong posField = message.getLong(65284);
				OEFieldLong originalQtyField = message.getLong(24638);
				long position = posField.getLongInteger();
				long originalQty = originalQtyField.getLongInteger();
				leavesQty.set(originalQty - position);
			} else {
				leavesQty.set(0);
			}
			System.out.println(message.toString(2));
		}
	}

	/**
	 * Returns the market window in minutes and may block up to ten seconds inside
	 * isOrderCompleted. For a completed order with no market stop, the stop is derived from the
	 * order stop or else from the last fill time.
	 */
	public int getMarketLength() {
		int marketLength=0;
		if (isOrderCompleted()) {
			if(getMarketStop() == null) {
				if(getOrderStop() == null) {
					if(lastFillTime != null) {
						setOrderStop(lastFillTime);
						GregorianCalendar marketStopCal = new GregorianCalendar();
						// Floors to the minute and then adds one minute. A fill at 10:03:25 gives
						// 10:04:00; with a market start of 10:00:00 the length is 4.
						marketStopCal.setTimeInMillis((lastFillTime.getTimeInMillis()/60000L)*60000L+60000L);
						setMarketStop(marketStopCal);
					} else System.out.println("WARNING: No last fill time");
				} else {
					GregorianCalendar marketStopCal = new GregorianCalendar();
					marketStopCal.setTimeInMillis((getOrderStop().getTimeInMillis()/60000L)*60000L+60000L);
					setMarketStop(marketStopCal);
				}
			}


			if (getMarketStop()!=null && getMarketStart() != null) {
				marketLength = (int)((getMarketStop().getTimeInMillis()-getMarketStart().getTimeInMillis())/60000L);
				// A one-minute window is widened to two.
				if (marketLength==1)
					marketLength=2;
			} else {
				if (getMarketStop()==null) System.out.println("WARNING: Market stop is null");
				if (getMarketStart()==null) System.out.println("WARNING: Market start is null");
			}
		} else {
			// For an order that is not completed, the length is the number of whole minutes from
			// the market start to now. It is 0 without a start.
			if (getMarketStart() != null)
				marketLength = (int)(((System.currentTimeMillis() - getMarketStart().getTimeInMillis()))/60000L);
		}
		return marketLength;
	}

	/**
	 * All four time setters clone their argument and zero the milliseconds, so minute arithmetic
	 * on them lands on whole seconds.
	 */
	public void setOrderStart(GregorianCalendar orderStartCal) {
		orderStart = (GregorianCalendar)orderStartCal.clone();
		orderStart.set(Calendar.MILLISECOND, 0);
	}

	public GregorianCalendar getOrderStart() {
		return orderStart;
	}

	public void setOrderStop(GregorianCalendar orderStopCal) {
		orderStop = (GregorianCalendar)orderStopCal.clone();
		orderStop.set(Calendar.MILLISECOND, 0);
	}

	public GregorianCalendar getOrderStop() {
		return orderStop;
	}

	public void setMarketStart(GregorianCalendar marketStart) {
		this.marketStart = (GregorianCalendar)marketStart.clone();
		this.marketStart.set(Calendar.MILLISECOND, 0);
	}

	public GregorianCalendar getMarketStart() {
		return marketStart;
	}

	public void setMarketStop(GregorianCalendar marketStop) {
		this.marketStop = (GregorianCalendar)marketStop.clone();
		this.marketStop.set(Calendar.MILLISECOND, 0);
	}

	public GregorianCalendar getMarketStop() {
		return marketStop;
	}

	public long getLeavesQty() {
		return leavesQty.get();
	}

	/**
	 * Without a stored first fill time, the tracked wrappers are scanned in arrival order. The
	 * time of the first fill carrying a double in field 62 is returned, read with the
	 * America/New_York zone. EMPTY is returned if there is no such fill.
	 */
	public long getFirstFillTime() {
		long time = EMPTY;
		if (firstFillTime == null) {
			for (ChartOEMessageWrapper message: tracking) {
				if (message.isAFill()) {
					OEFieldDouble tradePrice = message.getOEMessage().getDouble(62);
					if (tradePrice != null) {
						OEFieldDateTime dateTime = message.getOEMessage().getDateTime();
						GregorianCalendar cal = new GregorianCalendar();
						cal.setTimeInMillis(dateTime.getDate(TimeZone.getTimeZone("America/New_York")).getTime());
						return (time = cal.getTimeInMillis());
					}
				}
			}

		} else {
			return (time = firstFillTime.getTimeInMillis());
		}
		return time;
	}

	/**
	 * Stays EMPTY until a fill with a date-time field has been tracked.
	 */
	public long getLastFillTime() {
		long time = EMPTY;
		if (lastFillTime != null) {
			time = lastFillTime.getTimeInMillis();
		}
		return time;
	}

	//For now use position messages
	public double getAvgPrice() {
		double price = 0.0;
		// Returns 0.0 without a position message or without field 24601 in it.
		if (positionMessage != null) {
			OEFieldPrice fieldPrice = positionMessage.getPrice(24601);
			if (fieldPrice != null) {
				price = fieldPrice.getDataAsDouble();
			}
		}
		return price;
	}

	public long getFillCount() {
		return fillCount;
	}

	public long getFilledQuantity() {
		long quantity = 0l;
		if (positionMessage != null) {
			OEFieldLong pos = positionMessage.getLong(65284);
			if (pos != null) {
				quantity = pos.getLongInteger();
			}
		}
		return quantity;
	}

	/**
	 * The percent is read as an int, so any fractional part in the field is lost before it is
	 * returned as a double.
	 */
	public double getPercentComplete() {
		int percent = 0;
		if (positionMessage != null){
			OEFieldLong percentfield = positionMessage.getLong(24640);
			if (percentfield != null) {
				percent = percentfield.getInteger();
			}
		}
		return percent;
	}
	public long getOriginalQuantity() {
		long quantity = 0l;
		if (positionMessage != null) {
			OEFieldLong qtyField = positionMessage.getLong(24638);
			if (qtyField != null) {
				quantity = qtyField.getLongInteger();
			}
		}
		return quantity;
	}

	public double getPrice() {
		return entryPrice;
	}

	/**
	 * The display string is cached on first success and never refreshed. A missing field leaves
	 * the value null, so later calls try again. The trade type, strategy, params and destination
	 * getters below follow the same pattern.
	 */
	public String getOrderType() {
		if (orderType == null && message != null) {
			OEField field = message.findField(27);
			if (field != null)
				orderType = field.getDisplayString();
		}
		return orderType;
	}
	public String getTradeType() {
		if (tradeType == null && message != null) {
			OEField field = message.findField(26);
			if (field != null)
				tradeType = field.getDisplayString();
		}
		return tradeType;
	}
	public String getStrategy() {
		if (strategy == null && message != null) {
			OEField field = message.findField(106);
			if (field != null)
				strategy = field.getDisplayString();
		}
		return strategy;
	}
	public String getStrategyParams() {
		if (strategyParams == null && message != null) {
			OEField field = message.findField(351);
			if (field != null)
				strategyParams = field.getDisplayString();
		}
		return strategyParams;
	}
	/**
	 * Not cached: field 25 of the original message is read on every call. Returns "" when the
	 * field is absent.
	 */
	public String getStatus() {
		String status = "";
		OEField field = message.findField(25);
		if (field != null) {
			status = field.getDisplayString();
		}
		return status;

	}
	public String getDestination() {
		if (destination == null && message != null) {
			OEField field = message.findField(42);
			if (field != null)
				destination = field.getDisplayString();
		}
		return destination;
	}

	public String getSymbol() {
		if (symbol == null && message != null) {
			symbol = message.getSymbol();
		}
		return symbol;
	}
	/**
	 * Uses the SymbolData returned by the portfolio registration in the constructor.
	 */
	public int getDisplayPriceBase() {
		return symbolData.getDisplayPriceBase();
	}

	/**
	 * Field 253 of the original message. The analytics methods require it to be non-null, and most
	 * also require it to be non-empty.
	 */
	public String getOrderId() {
		if (mainOrderId == null && message != null) {
			mainOrderId = message.getString(253);
		}
		return mainOrderId;
	}

	/**
	 * The first call with an order id subscribes ArrivalCalculator's fields. The flag, checked
	 * under the lock, ensures this happens only once. The method returns null until the listener
	 * computes the arrival price.
	 */
	public Double getArrival() {
		if (arrival == null && getOrderId() != null) {
			synchronized(analyticRequestedSync) {
				if (!arrivalAnalyticRequested) {
					OrderCalculator calculator = new ArrivalCalculator(this);
					OrderAnalyticsListener listener = new OrderAnalyticsListener(calculator);
					arrivalListener = listener;
					AnalyticsFactory.getInstance().subscribeOrder(getOrderId(), listener, calculator.getFieldIds());
					arrivalAnalyticRequested = true;
				}
			}
		}
		return arrival;
	}

	private void setArrival(Double arrival) {
		this.arrival = arrival;
	}

	/**
	 * Same as getAvgPrice, taken from the position message, not the per-fill VWAP stored on the
	 * wrappers.
	 */
	public double getOrderVWAP() {
		return getAvgPrice();
	}

	/**
	 * A replace is action 9 in field 25. A message without that field is not a replace.
	 */
	public static boolean isAReplace(OEMessage message) {
		boolean isAReplace = false;
		OEFieldAction action = (OEFieldAction)message.findField(25);
		if (action != null) {
			if (action.getInteger() == 9) {
				isAReplace = true;
			}
		}
		return isAReplace;
	}

	/**
	 * A fill is one of four action codes in field 25. A message without an action field is not a
	 * fill.
	 */
	public static boolean isAFill (OEMessage message) {
		boolean isAFill =false;
		OEFieldAction action = (OEFieldAction)message.findField(25);
		if (action != null) {
			int act = action.getInteger();
			if (act == 99 || act == 65316 || act == 65315 || act == 12) {
				isAFill = true;
			}
		}
		return isAFill;
	}

	public double getOrderLowestLow() {
		return orderLow;
	}

	public double getOrderHighestHigh() {
		return orderHigh;
	}

	/**
	 * Basis points from fieldValue to the average price. Average 10.05 against 10.00 gives 50.
	 * Trade types 2 and 3 flip the sign to -50. The result is rounded to 4 places.
	 */
	public double getCostBPS(double fieldValue) {
		double value = 0;
		// only computed when the trade type is known
		if (ttype >= 0) {
			double avgPrice = getAvgPrice();
			value = ((avgPrice-fieldValue)/fieldValue)*10000.0;
			if (ttype == 2 || ttype == 3){
				value *= -1;
			}
			value = Util.round(value, 4);
		}
		return value;
	}

	/**
	 * Filled quantity divided by analytics value 41552, as a percent. Filled 500 against 20000
	 * gives 2.5. The result is 0 while the value is missing or zero.
	 */
	public double getParticipationPercent() {
		Number deltaVolumeNum = getAnalyticsValue(41552);
		double deltaVol = 0;
		long filledQty = 0;
		double percent = 0;

		if (deltaVolumeNum != null)
			deltaVol = deltaVolumeNum.doubleValue();


		filledQty = getFilledQuantity();

		if (deltaVol != 0) {
			percent = ((double)filledQty)/deltaVol * 100.0;
			percent = Util.round(percent, 2);
		}
		return percent;
	}

	/**
	 * When attribute 12040 is absent, it is subscribed and read once more. If it is still absent
	 * the result is 0. Original quantity 10000 against 2000000 gives 0.5.
	 */
	public double getPercentADV() {

		double percentADV = 0.0d;
		if (symbolData != null) {
			LongAD attributeData = (LongAD) symbolData.getAttribute(12040);
			if (attributeData == null) {
				symbolData.subscribeFID(FieldIDList.get(12040));
				attributeData = (LongAD) symbolData.getAttribute(12040);
			}
			if (attributeData != null){
				long volAv60 = attributeData.getLongValue();
				long originalQty = getOriginalQuantity();
				percentADV = ((double)originalQty)/(double)volAv60 * 100.0;
				percentADV = Util.round(percentADV, 2);
			}
		}
		return percentADV;
	}

	/**
	 * Same subscribe-then-reread pattern for attribute 121. The result is 0.0 when the attribute
	 * is still absent.
	 */
	public double getPClose() {
		double pClose = 0.0d;
		if (symbolData != null) {
			PriceAD data = (PriceAD)symbolData.getAttribute(121);
			if (data == null) {
				symbolData.subscribeFID(FieldIDList.get(121));
				data = (PriceAD)symbolData.getAttribute(121);
			}
			if (data != null) {
				pClose = data.getDoubleValue();
			}
		}
		return pClose;
	}


	/**
	 * Percent share of one of the three volumes, with missing values counted as 0. Ask 300, bid
	 * 500 and mid 200 with id 41594 give 50.0. An id outside the three cases gives 0.
	 */
	public Double getExecutionPercent(int analyticsFieldId) {
		double percent = 0;
		if (getOrderId() != null && !getOrderId().isEmpty()) {
			Number askVolume = getAnalyticsValue(41592);
			Number bidVolume = getAnalyticsValue(41594);
			Number midVolume = getAnalyticsValue(41596);
			askVolume = askVolume == null ? 0 : askVolume;
			bidVolume = bidVolume == null ? 0 : bidVolume;
			midVolume = midVolume == null ? 0 : midVolume;
			double ask = askVolume.doubleValue();
			double bid = bidVolume.doubleValue();
			double mid = midVolume.doubleValue();
			double totalVolume = ask+bid+mid;
			double topVal=0;
			switch (analyticsFieldId) {
			case 41592:
				topVal=ask;
				break;
			case 41594:
				topVal=bid;
				break;
			case 41596:
				topVal=mid;
				break;
			}

			percent = totalVolume == 0 ? 0 : topVal/totalVolume*100.0;
			percent = Util.round(percent, 2);
		}
		return percent;
	}

	/**
	 * Same calculation over the three count fields 41593, 41595 and 41597.
	 */
	public double getCountPercent(int analyticsFieldId) {
		double percent = 0;
		if (getOrderId() != null && !getOrderId().isEmpty()) {
			Number askCount = getAnalyticsValue(41593);
			Number bidCount = getAnalyticsValue(41595);
			Number midCount = getAnalyticsValue(41597);
			askCount = askCount == null ? 0 : askCount;
			bidCount = bidCount == null ? 0 : bidCount;
			midCount = midCount == null ? 0 : midCount;
			double ask = askCount.doubleValue();
			double bid = bidCount.doubleValue();
			double mid = midCount.doubleValue();
			double totalVolume = ask+bid+mid;
			double topVal=0;
			switch (analyticsFieldId) {
			case 41593:
				topVal=ask;
				break;
			case 41595:
				topVal=bid;
				break;
			case 41597:
				topVal=mid;
				break;
			}
			percent = totalVolume == 0 ? 0 : topVal/totalVolume*100.0;
			percent = Util.round(percent, 2);
		}
		return percent;
	}

	/**
	 * Returns null without an order id, while the value is missing, or when its transport type is
	 * not one of the three numeric cases. A missing value triggers a one-time subscription whose
	 * callback fires studies updated, so a later call can find the value.
	 */
	public Number getAnalyticsValue(int analyticsFid) {
		Number value = null;
		if (getOrderId() != null && !getOrderId().isEmpty()) {
			//GET FROM STORED VALUES OR FIRE REQUEST:
			//1. if value available return it
			//2. if not available return it and add listener to request it if it is not requested
			AnalyticsField anaValue =AnalyticsFactory.getInstance().getFieldValue(getOrderId(), analyticsFid-41472);
			if (anaValue != null) {
				int transportType = anaValue.getTransType();
				switch(transportType) {
				case 40997:
				case 40998:
				case 41000:
					value = anaValue.getNumber();
					break;
				}
			} else {
				//if can't find field ask for it if hasn't been requested:
				synchronized (fieldRequests) {
					Boolean isRequested = fieldRequests.get(analyticsFid);
					// Only true is ever stored, so each fid is subscribed at most once per
					// wrapper.
					if (isRequested == null || (isRequested != null && !isRequested)) {
						fieldRequests.put(analyticsFid, true);
						Set<Integer> fieldIds = new HashSet<Integer>();
						fieldIds.add(analyticsFid-41472); //Given 41615 will give 143
						AnalyticsFactory.getInstance().subscribeOrder(getOrderId(), dummyListener, fieldIds);
					}
				}
			}
		}
		return value;
	}
	/**
	 * getFieldIds drives both the subscription and the completeness check in
	 * OrderAnalyticsListener. dataReceived runs after all of those ids are cached.
	 */
	abstract class OrderCalculator {
		protected ChartOrderWrapper order;

		public OrderCalculator(ChartOrderWrapper order) {
			this.order = order;
		}

		public abstract void dataReceived();

		public abstract Set<Integer> getFieldIds();
	}

	class ArrivalCalculator extends OrderCalculator {
		/**
		 * These ids are used both to subscribe and as analyticsCache keys.
		 */
		private int INITIAL_ASK = 10;
		private int INITIAL_BID = 12;

		public ArrivalCalculator(ChartOrderWrapper order) {
			super(order);
		}

		@Override
		public void dataReceived() {
			String orderId = order.getOrderId();
			if (orderId != null) {
				//Get values from cache and get arrival value
				Number initask = analyticsCache.get(INITIAL_ASK);
				Number initbid = analyticsCache.get(INITIAL_BID);
				if (initask != null && initbid != null) {
					double initialAsk = 0.0d, initialBid = 0.0d;
					initialAsk = initask.doubleValue();
					initialBid = initbid.doubleValue();
					// Arrival is the midpoint of the initial quotes: ask 10.02 and bid 10.00 give
					// 10.01.
					double arrival = (initialAsk+initialBid)/2.0;
					order.setArrival(arrival);
					fireStudiesUpdated();
				}
			}
		}

		@Override
		public Set<Integer> getFieldIds() {
			Set<Integer> fieldIds = new HashSet<Integer>();
			fieldIds.add(INITIAL_ASK);
			fieldIds.add(INITIAL_BID);
			return fieldIds;
		}
	}

	/**
	 * Only prompts a redraw. The values stay in AnalyticsFactory, where getAnalyticsValue reads
	 * them.
	 */
	class DummyAnalyticsListener implements AnalyticsListener {
		@Override
		public void analyticsDataReceived(Object data) {
			ChartOrderWrapper.this.fireStudiesUpdated();
		}

		@Override
		public void analyticsFieldDefinitionsReceived(Map<Integer, AnalyticsField> fields) {
			//Do nothing...
		}
	}

	/**
	 * Caches only the fields it asked for. Once all are present, it unsubscribes itself and runs
	 * the calculator.
	 */
	class OrderAnalyticsListener implements AnalyticsListener {
		OrderCalculator orderCalc;
		Set<Integer> fieldIds;

		public OrderAnalyticsListener(OrderCalculator orderCalc) {
			if (orderCalc != null) {
				fieldIds = orderCalc.getFieldIds();
				this.orderCalc = orderCalc;
			}
		}

		@Override
		public void analyticsDataReceived(Object data) {
			if (data instanceof AnalyticsField) {
				AnalyticsField f = (AnalyticsField)data;
				int fieldId = f.getId();
				Number num = f.getNumber();
				if (fieldIds.contains(fieldId) && num != null) {
					analyticsCache.put(fieldId, num);
					// The calculator runs only when every requested id has a cached value. Both
					// the calculator and this listener then fire studies updated.
					if (analyticsCache.keySet().containsAll(fieldIds)) {
						AnalyticsFactory.getInstance().unsubscribeAll(this);
						orderCalc.dataReceived();
						fireStudiesUpdated();
					}
				}
			}
		}

		@Override
		public void analyticsFieldDefinitionsReceived(Map<Integer, AnalyticsField> fields) {
			//Do nothing...
		}
	}

	/**
	 * Symbol changes are ignored; symbolData keeps the object obtained at construction.
	 */
	@Override
	public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
	}
}
