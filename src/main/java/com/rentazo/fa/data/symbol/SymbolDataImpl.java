/*
 * Holds the live state of one market symbol: two attribute maps (one keyed by SymbolAttributeID,
 * one by plain int ID), the resolved TSymInfo and symbology, derived daily statistics, and the
 * listener lists that receive change events. Data comes in through setTSymInfo, the put*Attribute
 * methods and notifyTradeBidAsk, which update attributes and pass events to listeners.
 * setRequestComplete marks the first refresh as done, schedules end-of-day work and sends the
 * symbol-complete event. Field subscriptions are driven from the attribute map, with
 * multi-subscribe fields batched through the FieldServerSubscriber and the connection flushed at
 * the end. Several synchronous helpers poll attribute flags with sleeps, so they block the calling
 * thread until their timeouts.
 */
package com.rentazo.fa.data.symbol;

import com.google.common.collect.ImmutableList;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.AutoByFieldAD;
import com.rentazo.fa.data.BSTotalOptionsAD;
import com.rentazo.fa.data.BooleanAD;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.CustomerFieldAD;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.CustomerFieldUsage;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.FieldServerSubscriber;
import com.rentazo.fa.data.FieldSubscriber;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.MinSinceOpenAD;
import com.rentazo.fa.data.MultiValuedAD;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.NSubConnection;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolRefreshListener;
import com.rentazo.fa.data.NSymbolTradeBidAskChangedEvent;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.OESymbolAttributeID;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolAttributeID;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.SymbolNameAD;
import com.rentazo.fa.data.SymbolRefreshComplete;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.TimeAD;
import com.rentazo.fa.data.TradeAD;
import com.rentazo.fa.data.TradeBidAskInfo;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.fields.OEFieldID;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.symbol.actor.SymbolSubscriber;
import com.rentazo.fa.event.OpenHighLowEvent;
import com.rentazo.fa.event.ReadTSymEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.IncrementRuleList;
import com.rentazo.util.MarketHours;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;
import com.rentazo.util.UserContext;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.swing.SwingUtilities;

import org.eclipse.collections.api.map.primitive.MutableIntObjectMap;
import org.eclipse.collections.impl.map.mutable.primitive.IntObjectHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SymbolDataImpl implements SymbolData, Comparable<SymbolData> {

	private static final Logger logger = LoggerFactory.getLogger("SymbolData");
	/**
	 * Upper bound in milliseconds for synchronousWaitForSymbolRefresh; that loop stops once 10000
	 * ms have passed since it started, even if the request never completes.
	 */
	private static final int TIME_0UT = 10000; //ten seconds 
	/**
	 * Default timeout in milliseconds used by getAttributeSynchronous; waitForFieldReturn turns it
	 * into 5000 / 1000 = 5 one-second polls.
	 */
	private static final long ATTRIBUTE_RETURN_TIMEOUT = 5000;
	
	private static final int DEFAULT_SYNC_WAIT_LOOP_SLEEP_TIME = 50;
	private static final String SYNC_WAIT_LOOP_SLEEP_TIME_VM_PARAMETER_NAME = "syncWaitLoopSleepTime";
	/**
	 * Poll interval for the customer-field wait loops, fixed once at class load by the static
	 * block below.
	 */
	private static final int syncWaitLoopSleepTime;
	private static final long DEFAULT_CUSTOMER_FIELD_WAIT_MSEC = 5000; // 5 seconds
	/**
	 * Longest time in milliseconds that the customer-field wait loops keep polling before they log
	 * a timeout and return.
	 */
	private static final long maxCustomerFieldWaitMsec;
	static {
		int result = DEFAULT_SYNC_WAIT_LOOP_SLEEP_TIME;
		final Integer vmObject = Integer.getInteger(SYNC_WAIT_LOOP_SLEEP_TIME_VM_PARAMETER_NAME);
		if (null != vmObject) {
			int vmValue = vmObject;
			// Only values from 1 to 100 ms are accepted; anything else, for example
			// -DsyncWaitLoopSleepTime=200, keeps the 50 ms default.
			if (vmValue >= 1 && vmValue <= 100) {
				result = vmValue;
			}
		}
		logger.info(SYNC_WAIT_LOOP_SLEEP_TIME_VM_PARAMETER_NAME + " = " + result + " milliseconds");
		syncWaitLoopSleepTime = result;
		
		long result1 = DEFAULT_CUSTOMER_FIELD_WAIT_MSEC;
		//allow the SAC brand to override this value through a system property
		if (CompanyBrand.isSAC()) {
			// Read only when CompanyBrand.isSAC() is true; for example
			// -DmaxCustomerFieldWaitSecs=8 gives 8 * 1000 = 8000 ms.
			Integer tempInt = Integer.getInteger("maxCustomerFieldWaitSecs");
			if (tempInt != null) {
				//value comes to us in seconds, we want milliseconds
				result1 = tempInt.longValue() * 1000;
			}
		}
		maxCustomerFieldWaitMsec = result1;
	}
 
	/**
	 * Timestamp that updateNewTradeInfo writes into the trade-time attributes; it is only as fresh
	 * as the last setTimeSeconds call.
	 */
	private int timeSeconds;
	/**
	 * Primary attribute store keyed by the full SymbolAttributeID; the subscribe, cleanup,
	 * completion and reset passes all walk this map's values.
	 */
	private final ConcurrentHashMap<SymbolAttributeID, SymbolAttributeData> attributes = new ConcurrentHashMap<>();
	/**
	 * Secondary index by plain int ID. Every put, replace and remove keeps it in step with
	 * attributes. It is not a concurrent map, so every access goes through intAttributeMapLock.
	 */
	private final MutableIntObjectMap<SymbolAttributeData> intAttributeMap = new IntObjectHashMap<SymbolAttributeData>(75);
	/**
	 * Lookups take the read lock and updates take the write lock; attributes itself needs no lock
	 * because it is a ConcurrentHashMap.
	 */
	private final ReentrantReadWriteLock intAttributeMapLock = new ReentrantReadWriteLock();
	/**
	 * Holds the subscribed string that setSymbolString derives from symbologyInfo. The private
	 * setTSymInfo() uses it as the key for the portfolio lookup, and the ReadTSym and OpenHighLow
	 * event names are built from it.
	 */
	private volatile String symbolString;  // the symbol we subscribed with
	private volatile TSymInfo tSymInfo;
	/**
	 * Replaced only by setSymbologyInfo, and only for synthetic symbols; the symbol-type fallbacks
	 * and equalsIgnoreCenter read it when TSymInfo is missing.
	 */
	private SymbologyInfo symbologyInfo = new SymbologyInfo(); // gets set like symbolString
	/**
	 * Latch for hasAllInformation: once high, low, open, close and volume are all non-zero it
	 * stays true, so the OpenHighLow event is posted at most once.
	 */
	private boolean bHasAllInformation = false;
	private volatile int requestID;
	private boolean isSyntheticSymbol = false;
	private boolean isOption = false;
	private DataSource userData;
	private int lastTradeCenter;
	private int lastBidCenter;
	private int lastAskCenter;
	/**
	 * Guards the check-then-create of an attribute in subscribeFID, so two threads subscribing the
	 * same field cannot both create its attribute.
	 */
	private final Object fidSubscribeSemaphore = new Object();
	private boolean newsFieldSubsribed = false;
	private int serverPriceBase;
	/**
	 * Explicit override set by setDisplayPriceBase; while it is null, getDisplayPriceBase falls
	 * back to attribute 286 or to the TSymInfo base.
	 */
	private Integer displayPriceBase = null;
	/**
	 * Written with getAndSet in setRequestComplete, so a completion can tell whether the request
	 * had already completed, which triggers the type 8192 event.
	 */
	private AtomicBoolean requestComplete = new AtomicBoolean(false);
	/**
	 * Cleared by getAndClearSDKTmpSubscription and on every completion in setRequestComplete.
	 */
	private final AtomicBoolean isSDKTmpSubscription =  new AtomicBoolean(false);

	private boolean alternateIdsSet;

	private final Map<String, String> alternateIDs = new HashMap<>();

	private final IncrementRuleList tickRules = new IncrementRuleList();

	/**
	 * Fields queued for subscription; subscribePendingFieldSubscriptions drains them under the
	 * list's own lock after setTSymInfo has filled in the master attributes.
	 */
	private final List<ILFieldID> pendingFieldSubscriptions = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Peer listeners receive every event through notifyList but are not counted by
	 * getTotalSubscriptionCount and are not searched by removeSymbolChangedListener.
	 */
	private final CopyOnWriteArrayList<SymbologyInfoSymbolChangedListener> peerSymbolChangedListeners = new CopyOnWriteArrayList<>();

	/**
	 * One-shot refresh listeners: notifyRefreshListeners calls each of them once on completion and
	 * then clears the list.
	 */
	private final ArrayList<OriginalStringAndRefreshListener> refreshListeners = new ArrayList<>();

	/**
	 * Listeners whose events are filtered by their change-type mask; symbolCompleteOnlyListeners
	 * holds those that only get the type-1 symbol-complete event. addSymbolChangedListener picks
	 * the list from getChangeTypeMask.
	 */
	private final CopyOnWriteArrayList<SymbologyInfoSymbolChangedListener> symbolChangedListeners = new CopyOnWriteArrayList<>();
	private final CopyOnWriteArrayList<SymbologyInfoSymbolChangedListener> symbolCompleteOnlyListeners = new CopyOnWriteArrayList<>();

	private boolean requestedThroughBloomberg = false;
	private boolean subscribedThroughBloomberg = false;
	private boolean requestedFromHTML = false;

	private int productType = 0;

	/**
	 * When isExpirationSetManually is true, isExpired returns isManuallyExpired and never calls
	 * SymbolDataUtil.
	 */
	boolean isExpirationSetManually = false;
	boolean isManuallyExpired = false;
	/**
	 * Expiry cache: a true result is kept for good, while a false result is trusted only for
	 * EXPIRED_CACHE_TTL ms after cachedIsExpiredCheckTime.
	 */
	private volatile boolean cachedIsExpired = false;
	private volatile long cachedIsExpiredCheckTime = 0;
	private static final long EXPIRED_CACHE_TTL = 500; // millis

	/**
	 * A single Timer thread shared by all instances, so the end-of-day tasks of every symbol run
	 * on it one after another.
	 */
	private static final Timer endofDayTimer = new Timer("endofDayTimer"); //$NON-NLS-1$
	/**
	 * The end-of-day task pending for this symbol; scheduleCloseTime cancels it before creating
	 * the next one, so each instance has at most one pending.
	 */
	private EndOfDayTask endofDayTask;

	/**
	 * Value stored by setCycleTime, which swaps it atomically and returns the previous one.
	 */
	private final AtomicLong cycleTime = new AtomicLong();

	/* This counts the # of outstanding queued submissions of this object.
	 */
	private final AtomicInteger subscriberInQueueCount = new AtomicInteger(0);

	/**
	 * Flag that callers maintain through the *Real methods; isSubscribed reports true while it is
	 * set, even when no listeners remain.
	 */
	private final AtomicBoolean isSubscribedFlag = new AtomicBoolean(false);

	/**
	 * Leaves the symbol string, TSymInfo and user data unset; only the constructors below fill
	 * them in.
	 */
	SymbolDataImpl() {
	}

	SymbolDataImpl(String symbolString) {
		this(symbolString, null);
	}

	/**
	 * Order matters: user data must be set before setTSymInfo() so that the right portfolio is
	 * searched, and the symbol string must be set first because that lookup is keyed by it.
	 */
	SymbolDataImpl(String symbolString, DataSource userData) {
		this.setUserData(userData);
		this.setSymbolString(symbolString);
		this.setTSymInfo();
		// The fixed string attribute 4151 goes through putAttribute, so it is marked as returned
		// at once.
		this.putAttribute(new StringAD(4151, "Rentazo")); // TODO must add code to set up feed id's  //$NON-NLS-1$
	}

	/**
	 * Builds the same state as the (String, DataSource) constructor.
	 */
	SymbolDataImpl(String symbolString, boolean listenForNewTrades, DataSource userData){
		this.setUserData(userData);
		this.setSymbolString(symbolString);
		this.setTSymInfo();
		this.putAttribute(new StringAD(4151, "Rentazo")); // TODO must add code to set up feed id's  //$NON-NLS-1$
	}

	@Override
	public void setUserData(DataSource userData) {
		this.userData = userData;
	}

	@Override
	public DataSource getUserData() {
		return this.userData;
	}

	@Override
	public void cleanup() {
		// Asks every attribute to release its resources; an exception is caught and printed
		// instead of propagating to the caller.
		try {
			for (SymbolAttributeData attributeData : attributes.values()) {
				attributeData.cleanup();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isSymbolResolved() {
		// Resolved means a resolve error code of 0. getResolveErrorCode also returns 0 when there
		// is no TSymInfo yet, so a symbol without TSymInfo reports as resolved.
		boolean isResolved = false;

		if (getResolveErrorCode() == 0) {
			isResolved = true;
		}
		return isResolved;
	}

	@Override
	public int getResolveErrorCode() {
		// 0 when there is no TSymInfo; getErrorCode below follows the same rule.
		int error = 0;
		if (getTSymInfo() != null) {
			error = getTSymInfo().getResolveErrorCode();
		}
		return error;
	}

	@Override
	public int getErrorCode() {
		int error = 0;
		if (getTSymInfo() != null) {
			error = getTSymInfo().getErrorCode();
		}
		return error;
	}

	@Override
	public boolean doOpenHighLowCloseHaveValues() {
		// Any of the four prices at 0, including an attribute that is missing, makes this false.
		return (getOpen() != 0 && getHigh() != 0 && getLow() != 0 && getClose() != 0);
	}

	@Override
	public boolean isSymbolValid() {
		// Invalid when there is no TSymInfo or when its error code is 4352; every other error code
		// counts as valid here.
		boolean isValid = true;
		if (tSymInfo != null) {
			int errorCode = tSymInfo.getErrorCode();
			if (errorCode == 4352) // 0x1100
			{
				isValid = false;
			}
		}
		else {
			isValid = false;
		}
		return isValid;
	}

	@Override
	public int getRequestID() {
		return this.requestID;
	}

	@Override
	public void setRequestID(int requestID) {
		this.requestID = requestID;
	}

	/**
	 * Looks the symbol up in the user's portfolio, falling back to the master user when no
	 * DataSource was given, and stores a clone of its TSymInfo with settingMaster false. None of
	 * the master-path work runs: no attribute filling, no field subscription and no ReadTSym
	 * event.
	 */
	private void setTSymInfo() {
		PortfolioData portfolioData = null;
		if (userData != null) {
			portfolioData = userData.getPortfolio();
		}
		else {
			portfolioData = UserData.getMasterUser().getPortfolio();
		}
		SymbolData sd = portfolioData.getSymbol(this.symbolString);
		if (sd != null) {
			// first get the Rentazo specific TSymInfo for this symbol
			TSymInfo masterTSym = sd.getTSymInfo();
			if (masterTSym != null) {
				// we only want a copy so that when the MIC specific TSymInfo get's
				// replaced we still have the original Rentazo specific TSymInfo available
				TSymInfo clonedTSymInfo = (TSymInfo)masterTSym.clone();
				this.setTSymInfo(clonedTSymInfo, false, false);
			}

            // copy the display price base from the portfolio symbol
            SymbolAttributeData displayPriceBaseAD = sd.getAttribute(286);
            if (displayPriceBaseAD instanceof LongAD) {
			    this.putSizeAttribute(displayPriceBaseAD.getID().getAttributeID(),
                     ((LongAD) displayPriceBaseAD).getLongValue(), (int) displayPriceBaseAD.getTimeStamp());
		    }
		}
	}

	@Override
	public void setTSymInfo(TSymInfo inTSymInfo) {
		setTSymInfo(inTSymInfo, true);
	}

	@Override
	public void setTSymInfo(TSymInfo inTSymInfo, boolean settingMaster) {
		setTSymInfo(inTSymInfo, settingMaster, false);
	}

	/**
	 * A null TSymInfo is logged and ignored, leaving the current state untouched. An input that
	 * fails the guard below, because an exchange is already set and forceSet is false, changes
	 * nothing either, not even the server price base.
	 */
	@Override
	public void setTSymInfo(TSymInfo inTSymInfo, boolean settingMaster, boolean forceSet) {
		if (inTSymInfo == null) {
			StringOut.println("inTSymInfo is null"); //$NON-NLS-1$
			return;
		}
		// only set TSymInfo if none exists, the existing one has no exchange yet,
		// or the set is forced
		if (tSymInfo == null || (tSymInfo.getExchangeInt() == 0) || forceSet) {
			if (tSymInfo == null) {
				// The first TSymInfo is kept by reference; later ones are merged into that same
				// object through tSymInfo.setTSymInfo.
				tSymInfo = inTSymInfo;
			}
			else {
				// we have to put the incoming tSymInfo into the existing object since we have hooked
				// glexids onto the symbol that we need to keep around.
 				tSymInfo.setTSymInfo(inTSymInfo);
			}

			// The server price base always follows the incoming TSymInfo, whether or not
			// settingMaster is set.
			int priceBase = inTSymInfo.getBase();
			setServerPriceBase(priceBase);
			// The master path fills the static attributes first, then subscribes fields, then
			// drains pending subscriptions, then posts ReadTSym. Subscribing after the attributes
			// exist lets subscribeFields see them.
			if (settingMaster) {
				// set the complete symbology attribute ID to support the new display and copy as symbol addressability
				SymbologyInfo completeSymbologyInfo = inTSymInfo.getCompleteSymbologyInfo();
				if (completeSymbologyInfo != null) {
					this.putAttribute(new StringAD(3841, completeSymbologyInfo.getDisplayString()));
				}
	
				// Handle static attributes like Company Name, currency, etc...
				if (inTSymInfo.getCompanyName() != null) {
					this.setCompanyName(inTSymInfo.getCompanyName());
				}
	
				if (inTSymInfo.getCurrency() != null) {
					// Currency goes into string attribute 258, stamped with the current time in
					// epoch seconds.
					this.putStringAttribute(258, inTSymInfo.getCurrency(), (int)(System.currentTimeMillis() / 1000));
				}
	
				// Now handle the alternateID section
				Map<String,String> altIDMap = inTSymInfo.getAlternateIDs();
				if (altIDMap != null) {
					for (String key : altIDMap.keySet()) {
						String name = altIDMap.get(key);
						this.addAlternateID(key, name);
					}
					// isAlternateIdsSet becomes true only when the incoming TSymInfo carried an
					// alternate-ID map, even an empty one.
					setAlternateIdsSet(true);
				}
	
				// Set the option flag for any kind of option
				if (this.isAnyOption()) {
					this.setIsOption(true);
				}
				// Open and close times go into size attributes 209 and 210 only when positive; the
				// next-valid market-time methods read them as epoch seconds and multiply by 1000.
				if (inTSymInfo.getOpenTime() > 0) {
					this.putSizeAttribute(209, inTSymInfo.getOpenTime(), (int)(System.currentTimeMillis() / 1000));
				}
				if (inTSymInfo.getCloseTime() > 0) {
					this.putSizeAttribute(210, inTSymInfo.getCloseTime(), (int)(System.currentTimeMillis() / 1000));
				}
				// Not forced, so only attributes that are not yet marked subscribed are requested.
				subscribeFields(false);
				subscribePendingFieldSubscriptions();
				ReadTSymEvent event = new ReadTSymEvent(this, this);
				// The event name is ReadTSym followed by the subscribed symbol string, so
				// receivers register per symbol.
				EventRegistry.postEvent("ReadTSym" + symbolString, event);//$NON-NLS-1$
			}
		}
	}

	@Override
	public void subscribePendingFieldSubscriptions() {
		// Holding the list's own monitor makes addPendingFieldSubscription wait, so no field can
		// be added between the subscribe pass and the clear and then be dropped.
		synchronized(pendingFieldSubscriptions) {
			subscribeFIDs(pendingFieldSubscriptions);
			pendingFieldSubscriptions.clear();
		}
	}

	/**
	 * Subscribes only the attributes that are not yet subscribed and whose int ID maps to an
	 * OEFieldID requested from the server, then finalizes each distinct subscriber with force set
	 * to true and flushes. Without user data or a connection it does nothing.
	 */
	@Override
	public void subscribeOEFields() {
		if(getUserData() != null) {
			NServerConnection connection = getUserData().getCurrentServerConnection();
			if(connection != null) {
				LinkedHashSet<FieldSubscriber> fieldSubscribers = new LinkedHashSet<>();
				for (SymbolAttributeData sad : attributes.values()) {
					SymbolAttributeID id = sad.getID();
					if (!isFieldSubscribed(id)) {
						FieldID fid = FieldIDList.get(id.getAttributeID());
						if (fid instanceof OEFieldID) {
							final boolean requestFromServer = fid.getRequestFromServer();
							if (requestFromServer) {
								fid.subscribe(connection, this,false);
								FieldSubscriber fieldSubscriber = fid.getFieldSubscriber();
								if (fieldSubscriber != null) {
									fieldSubscribers.add(fieldSubscriber);
								}
							}
						}
					}
				}
				notifySubscribers(fieldSubscribers, true);
				connection.flush();
			}
		}
	}

		/**
		 * Subscribes the server-requested fields of every attribute that is not yet subscribed, or
		 * of all attributes when forceSubscribe is true. When isRequestedThroughBloomberg() is
		 * true, only customer fields and OE attributes are considered and forceSubscribe does not
		 * widen that choice. Both paths batch multi-subscribe fields into one
		 * FieldServerSubscriber call, finalize each distinct per-field subscriber once and flush
		 * the connection.
		 */
		@Override
		public void subscribeFields(boolean forceSubscribe) {
		List<FieldID> fieldIds = new ArrayList<>();
		DataSource userData = this.getUserData();
		if (userData == null) {
			// TBD this should be parsed out to the log file
			StringOut.println("Error: Failed to unsubscribe from fields.  getUserData() returned NULL DataSource reference" //$NON-NLS-1$
			                  + ", symbol=" + toString() + ", class=" + getClass().getSimpleName()  //$NON-NLS-1$//$NON-NLS-2$
			                  + ", method=" + "unSubscribeFields");//$NON-NLS-1$//$NON-NLS-2$
			return;
		}
		NServerConnection connection = userData.getCurrentServerConnection();
		if (!isRequestedThroughBloomberg()) {
			if(connection != null) {
				LinkedHashSet<FieldSubscriber> fieldSubscribers = new LinkedHashSet<>();
				for (SymbolAttributeData sad : attributes.values()) {
					SymbolAttributeID id = sad.getID();
					if (!isFieldSubscribed(id) || forceSubscribe) {
						FieldID fid;
						// OE attribute IDs carry their own FieldID; other IDs are looked up by
						// int, and a null result is skipped.
						if (id instanceof OESymbolAttributeID) {
							fid = ((OESymbolAttributeID) id).getFieldID();
						} else {
							fid = FieldIDList.get(id.getAttributeID());
						}
						if (fid != null) {
							final boolean requestFromServer = fid.getRequestFromServer();
							if (requestFromServer) {
								/* Multi-subscribe fields are collected and handed to the
								   FieldServerSubscriber in a single request below.
								*/
								if (fid.isMultiSubscribe()) {
									fieldIds.add(fid);
								} else {
									fid.subscribe(connection, this,false);
									FieldSubscriber fieldSubscriber = fid.getFieldSubscriber();
									if (fieldSubscriber != null) {
										fieldSubscribers.add(fieldSubscriber);
									}
								}
							}
						}
					}
				}
				if (!fieldIds.isEmpty()) {
					// The cast assumes that the subscriber registered under this name is a
					// FieldServerSubscriber.
					FieldServerSubscriber fieldSubscriber = (FieldServerSubscriber) userData.getSubscriber("FieldServerSubscriber");
					fieldSubscriber.subscribeFields(this, fieldIds);
				}
				// The LinkedHashSet keeps one entry per subscriber in first-seen order, so a
				// subscriber shared by many fields is finalized once.
				notifySubscribers(fieldSubscribers, forceSubscribe);
				// Flushing last sends all the queued subscriptions together.
				connection.flush();
			}
		}else if (connection != null) {
			LinkedHashSet<FieldSubscriber> fieldSubscribers = new LinkedHashSet<>();
			for (SymbolAttributeData sad : attributes.values()) {
				SymbolAttributeID id = sad.getID();
				if (!isFieldSubscribed(id) && (sad.isCustomerField() || id instanceof OESymbolAttributeID)) {
					FieldID fid;
					if (id instanceof OESymbolAttributeID) {
						fid = ((OESymbolAttributeID) id).getFieldID();
					} else {
						fid = FieldIDList.get(id.getAttributeID());
					}
					if (fid != null) {
						final boolean requestFromServer = fid.getRequestFromServer();
						if (requestFromServer) {
							/* Multi-subscribe fields are collected and handed to the
							   FieldServerSubscriber in a single request below.
							*/
							if (fid.isMultiSubscribe()) {
								fieldIds.add(fid);
							} else {
								fid.subscribe(connection, this,false);
								FieldSubscriber fieldSubscriber = fid.getFieldSubscriber();
								if (fieldSubscriber != null) {
									fieldSubscribers.add(fieldSubscriber);
								}
							}
						}
					}
				}
			}
			if (!fieldIds.isEmpty()) {
				FieldServerSubscriber fieldSubscriber = (FieldServerSubscriber) userData.getSubscriber("FieldServerSubscriber");
				fieldSubscriber.subscribeFields(this, fieldIds);
			}
			notifySubscribers(fieldSubscribers, forceSubscribe);
			connection.flush();
		}
	}

	/**
	 * Calls finalizeAllFieldSubscriptions once for each collected subscriber, passing this symbol
	 * and the force flag.
	 */
	private void notifySubscribers(LinkedHashSet<FieldSubscriber> fieldSubscribers, boolean forceSubscribe) {
		for (FieldSubscriber fieldSubscriber : fieldSubscribers) {
			fieldSubscriber.finalizeAllFieldSubscriptions(this, forceSubscribe);
		}
	}

	/**
	 * Marks every server-requested attribute as unsubscribed before sending its unsubscribe, so a
	 * later non-forced subscribeFields requests it again. Multi-subscribe fields go out in one
	 * FieldServerSubscriber call and the connection is flushed. Unlike subscribeFields, OE
	 * attributes are looked up by int ID only.
	 */
	@Override
	public void unSubscribeFields() {
		List<FieldID> fieldIds = new ArrayList<>();
		DataSource userData = this.getUserData();
		if (userData == null) {
			// TBD this should be parsed out to the log file
			StringOut.println("Error: Failed to unsubscribe from fields.  getUserData() returned NULL DataSource reference" //$NON-NLS-1$
			                  + ", symbol=" + toString() + ", class=" + getClass().getSimpleName()  //$NON-NLS-1$//$NON-NLS-2$
			                  + ", method=" + "unSubscribeFields");//$NON-NLS-1$//$NON-NLS-2$
			return;
		}
		NServerConnection connection = userData.getCurrentServerConnection();
        if(connection != null) {
            for (SymbolAttributeData sad : attributes.values()) {
                SymbolAttributeID id = sad.getID();
                FieldID fid = FieldIDList.get(id.getAttributeID());
                if (fid != null) {
                    final boolean requestFromServer  = fid.getRequestFromServer();
                    if (requestFromServer) {
                        sad.setSubscribed(false);
                        /* Multi-subscribe fields are collected and handed to the
                           FieldServerSubscriber in a single request below.
                        */
                        if (fid.isMultiSubscribe()) {
                            fieldIds.add(fid);
                        } else {
                            fid.unSubscribe(connection, this,false);
                        }
                    }
                }
            }
            if (!fieldIds.isEmpty()) {
                FieldServerSubscriber fieldSubscriber = (FieldServerSubscriber) userData.getSubscriber("FieldServerSubscriber"); //$NON-NLS-1$
                fieldSubscriber.unSubscribeFields(this, fieldIds);
            }
            connection.flush();
        }
	}

	@Override
	public int getCenter() {
		// 0 when there is no TSymInfo.
		int center = 0;
		if (tSymInfo != null) {
			center = tSymInfo.getCenter();
		}
		return center;
	}

	@Override
	public TSymInfo getTSymInfo() {
		return tSymInfo;
	}

	@Override
	public int getExchangeInt() {
		// When TSymInfo is missing this retries the portfolio lookup, so a plain getter can fill
		// in TSymInfo as a side effect; it returns 0 if TSymInfo is still missing.
		int exchange = 0;
		if (tSymInfo == null) {
			setTSymInfo();
		}
		if (tSymInfo != null) {
			exchange = tSymInfo.getExchangeInt();
		}
		return exchange;
	}

	@Override
	public void setTimeSeconds(int timeSeconds) {
		this.timeSeconds = timeSeconds;
	}

	public int getTimeSeconds() {
		return timeSeconds;
	}

	@Override
	public int getProductType() {
		return productType;
	}

	/**
	 * Sets the daily high if the given price exceeds the current high
	 * and notifies the listeners of the change.
	 */
	@Override
	public boolean isNewHigh(long inHigh) {
		boolean newHigh = false;
		long currentHigh = this.getHigh();
		// Only a strictly greater price counts; listeners then get an event of type 32.
		if (currentHigh < inHigh) {
			this.setHigh(inHigh);
			newHigh = true;
			notifySymbolChangedListeners(new NSymbolChangedEvent(0, 32, this));
		}
		return newHigh;
	}

	@Override
	public long getHigh() {
		long value = 0;
		PriceAD valueAD = (PriceAD) this.getAttribute(104);
		if (valueAD != null) {
			value = valueAD.getLongValue();
		}
		return value;
	}

	/**
	 * Returns the daily high value as a double. Please note that use of this method should be avoided, except if truely needed.
	 *
	 * @return value of 0.0 if high isn't defined or specified.
	 */
	@Override
   public double getHighDouble() {
		double value = 0.0;
		PriceAD valueAD = (PriceAD) this.getAttribute(104);
		if (valueAD != null) {
			value = valueAD.getDoubleValue();
		}
		return value;
	}

	/**
	 * Writes attribute 104 and creates it when it is missing. An equal non-zero value is skipped,
	 * while 0 is always written, so even a zero high creates the attribute.
	 */
	private void setHigh(long high) {
		long oldHigh = getHigh();
		if (oldHigh != high || high == 0) {
			PriceAD priceAD = (PriceAD) this.getAttribute(104);
			if (priceAD == null) {
				priceAD = new PriceAD(104);
				this.putAttribute(priceAD);
			}
			priceAD.setValue(high);
		}
	}

	@Override
	public void updateOpen(long inPrice) {
		// Only the first open sticks: once attribute 111 holds a non-zero value, later prices are
		// ignored.
		long currentOpen = getOpen();
		if (currentOpen == 0) {
			setOpen(inPrice);
		}
	}

	@Override
	public boolean isNewLow(long inLow) {
		boolean newLow = false;
		long currentLow = this.getLow();
		// we have to protect against feeds sending a zero value for low pricing
		if (((currentLow > inLow) || currentLow == 0) && (inLow != 0)) {
			// Example: with the current low at 0, a tick at 1500 sets the low to 1500; a later
			// tick at 0 is ignored; a tick at 1400 sets the low again and sends event type 64.
			this.setLow(inLow);
			newLow = true;
			notifySymbolChangedListeners(new NSymbolChangedEvent(0, 64, this));
		}
		return newLow;
	}

	@Override
	public long getLow() {
		long value = 0;
		PriceAD valueAD = (PriceAD) this.getAttribute(108);
		if (valueAD != null) {
			value = valueAD.getLongValue();
		}
		return value;
	}

	/**
	 * Returns the daily low value as a double. Please note that use of this method should be avoided, except if truely needed.
	 *
	 * @return value of 0.0 if low isn't defined or specified.
	 */
	@Override
	public double getLowDouble() {
		double value = 0.0;
		PriceAD valueAD = (PriceAD) this.getAttribute(108);
		if (valueAD != null) {
			value = valueAD.getDoubleValue();
		}
		return value;
	}

	private void setLow(long low) {
		long oldLow = getLow();
		if (oldLow != low || low == 0) {
			PriceAD priceAD = (PriceAD) this.getAttribute(108);
			if (priceAD == null) {
				priceAD = new PriceAD(108);
				this.putAttribute(priceAD);
			}
			priceAD.setValue(low);
		}
	}

	/**
	 * Reads attribute 116, the same one getLastTrade reads, so close and last trade always return
	 * the same value.
	 */
	@Override
	public long getClose() {
		long value = 0;
		PriceAD valueAD = (PriceAD) this.getAttribute(116);
		if (valueAD != null) {
			value = valueAD.getLongValue();
		}
		return value;
	}

	@Override
	public long getOpen() {
		long value = 0;
		PriceAD valueAD = (PriceAD) this.getAttribute(111);
		if (valueAD != null) {
			value = valueAD.getLongValue();
		}
		return value;
	}

	private void setOpen(long open) {
		long oldOpen = getOpen();
		if (oldOpen != open || open == 0) {
			PriceAD priceAD = (PriceAD) this.getAttribute(111);
			if (priceAD == null) {
				priceAD = new PriceAD(111);
				this.putAttribute(priceAD);
			}
			priceAD.setValue(open);
		}
	}

	@Override
	public long getLastTrade() {
		long value = 0;
		PriceAD valueAD = (PriceAD) this.getAttribute(116);
		if (valueAD != null) {
			value = valueAD.getLongValue();
		}
		return value;
	}

	@Override
	public long getVolume() {
		long value = 0;
		LongAD valueAD = (LongAD) this.getAttribute(118);
		if (valueAD != null) {
			value = valueAD.getLongValue();
		}
		return value;
	}

	/**
	 * Creates attribute 118 on first use; updateVolumes calls this with 0 to seed the running
	 * total before adding trade sizes.
	 */
	private void setVolume(long volume) {
		LongAD volumeAD = (LongAD) this.getAttribute(118);
		if (volumeAD == null) {
			volumeAD = new LongAD(118);
			this.putAttribute(volumeAD);
		}
		volumeAD.setValue(volume);
	}

	/**
	 * @return the 20 day average volume
	 */
	@Override
	public long getVolAve20() {
		// Accepts either a numeric value or a non-empty string parsed with USNumberFormatUtil; any
		// other value, or a missing attribute 12039, gives 0.
		long volAve20 = 0;
		SymbolAttributeData sad = this.getAttribute(12039);
		if (sad != null) {
			Object volAve20Obj = sad.getValue();
			if (volAve20Obj instanceof Number) {
				volAve20 = ((Number) volAve20Obj).longValue();
			} else if (volAve20Obj instanceof String
				&& ((String) volAve20Obj).length() > 0) {
				volAve20 = USNumberFormatUtil.parseLong((String) volAve20Obj);
			}
		}
		return volAve20;
	}

	@Override
	public double getTickIncrement(final double currentPrice) {
		// The non-UI path never consults order-entry defaults.
		return this.getTickIncrementPrivate(currentPrice, false);
	}

	@Override
	public double getTickIncrementForUISpinnersOnly(final double currentPrice) {
		return this.getTickIncrementPrivate(currentPrice, true);
	}

	/**
	 * Gets the tick increment and looks up the default from the OE Server if not set locally.
	 *
	 * @param checkOEDefaults Indicates whether or not to call off into the OE Code to check for
	 * the decimal adjust property setting.  <B>Please note </B> that calling out to the OE Code
	 * from here is <B>extremely undesirable</B>.
	 */
	  private double getTickIncrementPrivate(final double currentPrice, final boolean checkOEDefaults) {
		// Starts at 0.01, which stays the answer when attribute 3888 is missing. When the
		// attribute gives a non-positive increment for currentPrice, the spinner path with a
		// connected order-entry server reads oe.default.decimal.adjust for this symbol (default
		// 0.01), and every other path uses 0.01.
		double tickIncrement = 0.01;
		TickIncrementAD tickIncrementAD = (TickIncrementAD)this.getAttribute(3888);
		if (tickIncrementAD != null) {
			tickIncrement = tickIncrementAD.getDoubleValue(currentPrice);
			if (tickIncrement <= 0) {

				// TODO: If it isn't set with the incoming data, it needs to be set when the OEServer connects.
				if (checkOEDefaults && OEServerConnection.isConnected()) {
					OrderEntryDefaults defaults = OESettingsData.getDefaults();
					if(defaults != null) {
						tickIncrement = CustomDefaultsUtil.getDoubleProperty(this, defaults, getSubscribedSymbolString(), "oe.default.decimal.adjust", 0.01); //$NON-NLS-1$
					}
				} else {
					tickIncrement = .01;
				}
			}
		}
		return tickIncrement;
	}

	@Override
	public long getTickVolume() {
		long value = 0;
		LongAD valueAD = (LongAD) this.getAttribute(153);
		if (valueAD != null) {
			value = valueAD.getLongValue();
		}
		return value;
	}

	/**
	 * Attribute 153 counts trades, not shares: updateVolumes seeds it at 0 and increments it by
	 * one for each trade that has a size.
	 */
	private void setTickVolume(long tickVolume) {
		LongAD tickAD = (LongAD)this.getAttribute(153);
		if (tickAD == null) {
			tickAD = new LongAD(153);
			this.putAttribute(tickAD);
		}
		tickAD.setValue(tickVolume);
	}

	/**
	 * Parses the input into symbologyInfo, then derives display attribute 3841, the subscribed
	 * string and the option flag from that one parse, so the three stay consistent.
	 */
	@Override
	public void setSymbolString(String symbolString) {
		this.symbologyInfo.setSymbologyString(symbolString);
		this.putAttribute(new StringAD(3841, this.symbologyInfo.getDisplayString()));
		setSubscribedSymbolString(this.symbologyInfo.getSubscribedString());
		setIsOption(this.symbologyInfo.isOption());
	}

	@Override
	public void setIsOption(boolean isOption) {
		this.isOption = isOption;
	}

	@Override
	public boolean isOption() {
		return this.isOption;
	}

	@Override
	public boolean isOptionOPRA() {
		// TSymInfo answers when present; otherwise an option on exchange 12 counts as OPRA. The
		// fallback calls getExchangeInt, which may itself load TSymInfo from the portfolio.
		boolean isOptionOPRA = false;
		if (this.getTSymInfo() != null) {
			isOptionOPRA = this.getTSymInfo().isOptionOPRA();
		}
		else {
			isOptionOPRA = isAnyOption() && getExchangeInt() == 12;
		}
		return isOptionOPRA;
	}

	@Override
	public boolean isOptionNonOPRA() {
		// The fallback treats an option on any known exchange other than 12 as non-OPRA; exchange
		// 0, meaning no exchange yet, gives false.
		boolean isOptionNonOPRA = false;
		if (this.getTSymInfo() != null) {
			isOptionNonOPRA = this.getTSymInfo().isOptionNonOPRA();
		}
		else {
			final int exchange = getExchangeInt();
			isOptionNonOPRA = isAnyOption() && (exchange != 0 && exchange != 12);
		}
		return isOptionNonOPRA;
	}

	@Override
	public boolean isOptionSpecialTick() {
		boolean isOptionSpecialTick = false;
		if (this.getTSymInfo() != null) {
			isOptionSpecialTick = this.getTSymInfo().isOptionSpecialTick();
		}
		else {
			final int exchInt = getExchangeInt();
			// Fallback: an option on one of exchange codes 257, 258, 259, 260 or 269.
			isOptionSpecialTick =
			        isAnyOption() && ((exchInt == 257) ||
			                          (exchInt == 258) ||
			                          (exchInt == 259) ||
			                          (exchInt == 260) ||
			                          (exchInt == 269));
		}
		return isOptionSpecialTick;
	}

	@Override
	public boolean isAnyOption() {
		// The isOption flag alone is enough; otherwise each typed check asks TSymInfo, or the
		// symbol-type letter when TSymInfo is missing.
		return isOption || isStockOption() || isFutureOption() || isIndexOption();
	}

	@Override
	public boolean isFutureOption() {
		boolean isFutureOption = false;
		if (this.getTSymInfo() != null) {
			isFutureOption = this.getTSymInfo().isFutureOption();
		}
		else if(symbologyInfo != null) {
			// Without TSymInfo the symbology type letter decides, and only for symbols already
			// flagged as options: Q here, P for index options, O for stock options.
			isFutureOption = isOption && "Q".equals(symbologyInfo.getSymbolType());
		}
		return isFutureOption;
	}

	@Override
	public boolean isIndexOption() {
		boolean isIndexOption = false;
		if (this.getTSymInfo() != null) {
			isIndexOption = this.getTSymInfo().isIndexOption();
		}
		else if(symbologyInfo != null) {
			isIndexOption = isOption && "P".equals(symbologyInfo.getSymbolType());
		}
		return isIndexOption;
	}

	@Override
	public boolean isStockOption() {
		boolean isStockOption = false;
		if (this.getTSymInfo() != null) {
			isStockOption = this.getTSymInfo().isStockOption();
		}
		else if(symbologyInfo != null) {
			isStockOption = isOption && "O".equals(symbologyInfo.getSymbolType());
		}
		return isStockOption;
	}

	@Override
	public boolean isStock() {
		boolean isStock = false;
		if (this.getTSymInfo() != null) {
			isStock =  this.getTSymInfo().isStock();
		}
		else if(symbologyInfo != null) {
			// Stocks and futures need no option flag; type letters S and F decide on their own.
			isStock = "S".equals(symbologyInfo.getSymbolType());
		}
		return isStock;
	}

	@Override
	public boolean isFuture() {
		boolean isFuture = false;
		if (this.getTSymInfo() != null) {
			isFuture = this.getTSymInfo().isFuture();
		}
		else if(symbologyInfo != null) {
			isFuture = "F".equals(symbologyInfo.getSymbolType());
		}
		return isFuture;
	}

	@Override
	public boolean isFutureSpread() {
		// This check and the type checks below it have no symbology fallback and return false
		// until TSymInfo exists.
		boolean isFutureSpread = false;
		if (this.getTSymInfo() != null) {
			isFutureSpread = this.getTSymInfo().isFutureSpread();
		}
		return isFutureSpread;
	}

	@Override
	public boolean isFutureMultiLeg() {
		boolean isFutureMultiLeg = false;
		if (this.getTSymInfo() != null) {
			isFutureMultiLeg = this.getTSymInfo().isFutureMultiLeg();
		}
		return isFutureMultiLeg;
	}

	@Override
	public boolean isInterCommoditySpread() {
		boolean isInterCommoditySpread = false;
		if (this.getTSymInfo() != null) {
			isInterCommoditySpread = this.getTSymInfo().isInterCommoditySpread();
		}
		return isInterCommoditySpread;
	}

	@Override
	public boolean isFutureOptionSpread() {
		boolean isOptionSpread = false;
		if (this.getTSymInfo() != null) {
			isOptionSpread = this.getTSymInfo().isFutureOptionSpread();
		}
		return isOptionSpread;
	}

	@Override
	public boolean isLME() {
		boolean isLME = false;
		if (this.getTSymInfo() != null) {
			isLME = this.getTSymInfo().isLME();
		}
		return isLME;
	}

	@Override
	public boolean isLMESpread() {
		boolean isLMESpread = false;
		if (this.getTSymInfo() != null) {
			isLMESpread = this.getTSymInfo().isLMESpread();
		}
		return isLMESpread;
	}

	@Override
	public boolean isCashItem() {
		boolean isCashItem = false;
		if (this.getTSymInfo() != null) {
			isCashItem = this.getTSymInfo().isCashItem();
		}
		return isCashItem;
	}

	@Override
	public boolean isIndex()
	{
		boolean isIndex = false;
		if (this.getTSymInfo() != null)
		{
			isIndex = this.getTSymInfo().isIndex();
		}
		return isIndex;
	}

	@Override
		public boolean isUSTreasury()
		{
			boolean isUSTItem = false;
			if (this.getTSymInfo() != null)
			{
				isUSTItem = this.getTSymInfo().isUSTreasury();
			}
			return isUSTItem;
	}

	@Override
	public boolean isExpired() {
		// A value set through setExpired always wins over the computed check.
		if (isExpirationSetManually) {
			return isManuallyExpired;
		}
		// TODO this shouldn't use the SymbolDataUtil reference.
		// Only check the symbol expiration if the symbol isn't already flagged
		// as expired.
		if (cachedIsExpired) { return true; }
		// SymbolDataUtil.isSymbolExpired() is expensive, so it is checked at most
		// once per EXPIRED_CACHE_TTL.
		final long now = System.currentTimeMillis();
		// Example: a check at t=1000 ms returned false; calls up to t=1499 return false without
		// checking again, and the call at t=1500 recomputes.
		if (now - cachedIsExpiredCheckTime < EXPIRED_CACHE_TTL) { return false; }
		// Time to check.
		cachedIsExpiredCheckTime = now;
		cachedIsExpired = SymbolDataUtil.isSymbolExpired(this);
		return cachedIsExpired;
	}

	@Override
	public boolean isFXTicketSymbol() {
		boolean isFXTicketSymbol = false;
		if (this.getTSymInfo() != null) {
			isFXTicketSymbol = this.getTSymInfo().isFXTicketSymbol();
		}
		return isFXTicketSymbol;
	}

	@Override
	public void setExpired(final boolean b) {
		// Nothing in this class clears isExpirationSetManually, so after this call the computed
		// check is never used again; passing false pins the symbol as not expired.
		isManuallyExpired = b;
		isExpirationSetManually = true;
	}

	/**
	 * Writes the name into a plain StringAD under the given ID and creates it when absent; any
	 * other attribute type under that ID fails the cast.
	 */
	private void setCompanyName(String companyName, int attributeID) {
		StringAD symbolName = (StringAD) this.getAttribute(attributeID);
		if (symbolName == null) {
			symbolName = new StringAD(attributeID);
			this.putAttribute(symbolName);
		}
		symbolName.setValue(companyName);
	}

	@Override
	public void setProductType(int productType) {
		this.productType = productType;
	}

	@Override
	public void setCompanyName(String companyName) {
		// Stores the name twice: as a SymbolNameAD under 3852 and as a StringAD under 136.
		SymbolNameAD symbolName = (SymbolNameAD) this.getAttribute(3852);
		if (symbolName == null) {
			symbolName = new SymbolNameAD(3852);
			this.putAttribute(symbolName);
		}
		symbolName.setValue(companyName);
		setCompanyName(companyName, 136);
	}

	@Override
	public void setCusip(final String cusip) {
		StringAD cusipNameAD = (StringAD) this.getAttribute(135);
		if (cusipNameAD == null) {
			cusipNameAD = new StringAD(135);
			this.putAttribute(cusipNameAD);
		}
		cusipNameAD.setValue(cusip);
	}

	@Override
	public void setSubscribedSymbolString(String inSymbolString) {
		// Does not touch symbologyInfo or attribute 3841; setSymbolString is the path that keeps
		// those in step.
		symbolString = inSymbolString;
	}

	@Override
	public String getSubscribedSymbolString() {
		return symbolString;
	}

	@Override
	public SymbolAttributeData getAttribute(int attributeID) {
		// Looks only in the int index and returns null when absent.
		intAttributeMapLock.readLock().lock();
		try {
			return intAttributeMap.get(attributeID);
		} finally {
			intAttributeMapLock.readLock().unlock();
		}
	}

	/**
	 * Method getAttribute.
	 * @param attributeID
	 */
	@Override
	public SymbolAttributeData getAttribute(SymbolAttributeID attributeID) {
		// Reads the concurrent map directly without a lock; the ID's equals and hashCode decide
		// the match.
		return attributes.get(attributeID);
	}

	@Override
	public SymbolAttributeData getAttributeSynchronous(SymbolAttributeID attributeID) {
		return getAttributeSynchronous(attributeID, ATTRIBUTE_RETURN_TIMEOUT);
	}

	/**
	 * When the attribute is missing, its FieldID is resolved (OE IDs carry their own, log-view
	 * items are cloned with the request's group ID), subscribed, and looked up again by the
	 * FieldID's int ID. An attribute in error is marked as returned so callers do not wait on a
	 * failure. Otherwise the call blocks until the value arrives or the timeout ends, and the
	 * attribute is returned in both cases.
	 */
	@Override
	public SymbolAttributeData getAttributeSynchronous(SymbolAttributeID attributeID, long timeout) {

		SymbolAttributeData symbolAttributeData = this.getAttribute(attributeID);
		if (symbolAttributeData == null) {
			FieldID fieldID;
			if (attributeID instanceof OESymbolAttributeID) {
				fieldID = ((OESymbolAttributeID) attributeID).getFieldID();
			} else {
				fieldID = FieldIDList.get(attributeID.getAttributeID());
			}
			if (fieldID instanceof OELogViewItem
				&& attributeID instanceof OESymbolAttributeID) {
				fieldID = (OELogViewItem) ((OELogViewItem) fieldID).cloneWithGroupID(
					((OESymbolAttributeID) attributeID).getGroupID());
			}
			// subscribeFID does nothing without user data or a connection, so the lookup below can
			// return null, and the method then returns null without waiting.
			subscribeFID(fieldID);
			symbolAttributeData = this.getAttribute(fieldID.getID());
		}
		if (symbolAttributeData != null && symbolAttributeData.getError() != 0) {
			symbolAttributeData.setHasValueReturned(true);
		}
		if (symbolAttributeData != null && !symbolAttributeData.getHasValueReturned()) {
			waitForFieldReturn(symbolAttributeData, timeout);
		}
		return symbolAttributeData;
	}

	/**
	 * Each call creates and shuts down its own single-thread executor. The task polls once a
	 * second for expire / 1000 rounds while future.get waits expire ms; with the 5000 ms default,
	 * 5 polls race a 5000 ms get. The Boolean result is fixed when the task is submitted, and
	 * getAttributeSynchronous ignores it.
	 */
	private boolean waitForFieldReturn(SymbolAttributeData symbolAttributeData, long expire) {
		ExecutorService service = Executors.newSingleThreadExecutor(ThreadFactories.newFactory(getClass().getSimpleName() + " Wait"));
		Future<Boolean> future = service.submit(new FieldReturnTask(symbolAttributeData, expire / 1000), !symbolAttributeData.getHasValueReturned());
		try {
			return future.get(expire, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException | TimeoutException e) {
			// a failed or timed out wait counts as not returned
		} finally {
			// shutdown lets a poll that is still running finish its loop instead of interrupting
			// it.
			service.shutdown();
		}
		return false;
	}

	/**
	 * Polls an attribute's returned flag once per second until the flag is set or retryCount polls
	 * have passed. A retryCount of 0 still allows one sleep, because the limit is checked after
	 * the first sleep.
	 */
	private static class FieldReturnTask implements Runnable {
		private final SymbolAttributeData symbolAttributeData;
		private long numRetry = 0;
		private final long retryCount;

		public FieldReturnTask(SymbolAttributeData symbolAttributeData, long retryCount) {
			this.symbolAttributeData = symbolAttributeData;
			this.retryCount = retryCount;
		}

		@Override
		public void run() {
			while (!symbolAttributeData.getHasValueReturned()) {
				numRetry++;
				try {
					if (symbolAttributeData.getHasValueReturned()) return;
					TimeUnit.MILLISECONDS.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				if (numRetry >= retryCount) {
					break;
				}
			}
		}
	}

	/**
	 * Adds each field's attribute without the per-field external subscribe that the public
	 * addNewAttributeID performs; a null collection does nothing.
	 */
	@Override
	public void addNewAttributeIDs(Collection<? extends ILFieldID> additionalFields) {
		ArrayList<Integer> fields = new ArrayList<>();
		if (additionalFields != null) {
			for (ILFieldID newField : additionalFields) {
				if (isSubscribedThroughBloomberg() && newField instanceof FieldID) {
					SymbolAttributeID symbolAttributeID = ((FieldID) newField)
						.getSymbolAttributeID();

					// only subscribe if symbol attribute data does not exist so we are not
					// re-subscribing for every tick
					SymbolAttributeData sad = getAttribute(symbolAttributeID);
					if (sad == null) {
						fields.add(symbolAttributeID.getAttributeID());
					}
				}
				addNewAttributeID(newField, false);
			}
		}
	}

	/**
	 * Set an SAD into the structure.
	 */
	@Override
	 public void addNewAttributeID(ILFieldID newField) {
		// The public entry allows the per-field subscribe on the master user's Bloomberg
		// connection when that connection is up and the symbol is subscribed through it.
		addNewAttributeID(newField, true);
	}

	/**
	 * A custom field first adds its requested component fields, recursively through the public
	 * overload, so each component may also subscribe externally; a circular custom field is
	 * skipped entirely. Then any FieldID whose attribute is missing gets a fresh one from
	 * createNewInstanceOfSAD. Existing attributes are left as they are.
	 */
	private void addNewAttributeID(ILFieldID newField, boolean withBloombergSubscribe) {

		if (newField instanceof CustomFieldID) {
			final CustomFieldID inCustomField = (CustomFieldID) newField;
			if (inCustomField.isCircularReference()) {
				return;
			}

			List<FieldID> fieldList = inCustomField.getFieldList();
			if (fieldList != null) {
				fieldList.stream()
						.filter(field -> CustomFieldID.isRequestedField(field))
						.forEach(field -> addNewAttributeID(field));
			}
		}

		if (newField instanceof FieldID) {
			SymbolAttributeID symbolAttributeID = ((FieldID) newField)
				.getSymbolAttributeID();
			SymbolAttributeData sad = getAttribute(symbolAttributeID);
			if (sad == null) {
				// have to subscribe to Bloomberg if symbol is requested through Bloomberg
				if (UserDataImpl.isBloombergConnected() && withBloombergSubscribe
					&& isSubscribedThroughBloomberg()) {
					ArrayList<Integer> fields = new ArrayList<>();
					fields.add(((FieldID) newField).getID());
					((UserDataImpl) UserData.getMasterUser())
						.getCurrentBloombergConnection().subscribeFields(this, fields);
				}

				SymbolAttributeData newSAD = ((FieldID)newField).createNewInstanceOfSAD();
				if ( null != newSAD ) {
					// false marks the value as not yet returned, so getAttributeSynchronous and
					// isFieldSubscriptionNeeded treat it as pending.
					this.putAttribute(newSAD, false);
				}
			}
		}
	}

	/**
	 * The first call creates the attribute at 1.0 rather than 0, so that call is counted; later
	 * calls go through increment(). The timestamp is updated on every call.
	 */
	@Override
	public DoubleAD incrementAttribute(int attributeID,
									   int timeStamp) {
		DoubleAD incrementAD = (DoubleAD) this.getAttribute(attributeID);
		if (incrementAD != null) {
			incrementAD.increment();
		} else {
			incrementAD = new DoubleAD(attributeID);
			incrementAD.setValue(1.0);
			this.putAttribute(incrementAD);
		}
		incrementAD.setTimeStamp(timeStamp);
		return incrementAD;
	}

	/**
	 * All the put*Attribute helpers follow this pattern: update the existing attribute in place,
	 * or create one and store it with putAttribute, then stamp timeStamp. The cast throws
	 * ClassCastException when another attribute type already holds the ID.
	 */
	@Override
	public DoubleAD putDoubleAttribute(int attributeID,
									   double value,
									   int timeStamp) {
		DoubleAD sizeAD = (DoubleAD) this.getAttribute(attributeID);
		if (sizeAD != null) {
			sizeAD.setValue(value);
		} else {
			sizeAD = new DoubleAD(attributeID);
			sizeAD.setValue(value);
			this.putAttribute(sizeAD);
		}
		sizeAD.setTimeStamp(timeStamp);
		return sizeAD;
	}

	@Override
	public BooleanAD putBooleanAttribute(int attributeID,
										 boolean value,
										 int timeStamp) {
		BooleanAD booleanAD = (BooleanAD) this.getAttribute(attributeID);
		if (booleanAD != null) {
			booleanAD.setValue(Boolean.valueOf(value));
		} else {
			booleanAD = new BooleanAD(attributeID);
			booleanAD.setValue(Boolean.valueOf(value));
			this.putAttribute(booleanAD);
		}
		booleanAD.setTimeStamp(timeStamp);
		return booleanAD;
	}

	@Override
	public StringAD putStringAttribute(int attributeID,
									   String value,
									   int timeStamp) {
		StringAD stringAD = (StringAD) this.getAttribute(attributeID);
		if (stringAD != null) {
			stringAD.setValue(value);
		} else {
			stringAD = new StringAD(attributeID);
			stringAD.setValue(value);
			this.putAttribute(stringAD);
		}
		stringAD.setTimeStamp(timeStamp);
		return stringAD;
	}

	@Override
	public TimeAD putTimeAttribute(int attributeID,
								   int value,
								   int timeStamp) {
		TimeAD timeAD = (TimeAD) this.getAttribute(attributeID);
		if (timeAD != null) {
			timeAD.setValue(value);
		} else {
			timeAD = new TimeAD(attributeID);
			timeAD.setValue(value);
			this.putAttribute(timeAD);
		}
		timeAD.setTimeStamp(timeStamp);
		return timeAD;
	}

	@Override
	public LongAD putSizeAttribute(int attributeID,
								   long value,
								   int timeStamp) {
		LongAD sizeAD = (LongAD) this.getAttribute(attributeID);
		if (sizeAD != null) {
			sizeAD.setValue(value);
		} else {
			sizeAD = new LongAD(attributeID);
			sizeAD.setValue(value);
			this.putAttribute(sizeAD);
		}
		sizeAD.setTimeStamp(timeStamp);
		return sizeAD;
	}

	/**
	 * A new price attribute comes from TradeAD.getNewPriceAD and gets this symbol as its parent
	 * before its first setValue.
	 */
	@Override
	public PriceAD putPriceAttribute(int attributeID,
									 long value,
									 boolean bNewInfo,
									 TSymInfo tSymInfo,
									 int timeStamp) {
		PriceAD priceAD = (PriceAD) this.getAttribute(attributeID);
		if (priceAD != null) {
			priceAD.setValue(value, bNewInfo);
		} else {
			priceAD = TradeAD.getNewPriceAD(attributeID);
			priceAD.setParent(this);
			priceAD.setValue(value, bNewInfo);
			this.putAttribute(priceAD);
		}
		priceAD.setTimeStamp(timeStamp);
		return priceAD;
	}

	/**
	 * Unlike putAttribute, this overwrites any existing entry in both maps with newSAD itself and
	 * leaves its returned flag as it is. Other references to the old attribute object stop
	 * receiving updates.
	 */
	@Override
	public void replaceAttribute(SymbolAttributeData newSAD) {
		SymbolAttributeID ucID = newSAD.getID();
		newSAD.setParent(this);
		// put the attribute directly into the maps, replacing any existing one
		// rather than merging into it
		this.attributes.put(ucID, newSAD);
		intAttributeMapLock.writeLock().lock();
		try {
			this.intAttributeMap.put(ucID.getAttributeID(), newSAD);
		} finally {
			intAttributeMapLock.writeLock().unlock();
		}
	}

	@Override
	public void putAttribute(SymbolAttributeData newSAD) {
		putAttribute(newSAD, true);
	}

	/**
	 * When an attribute with the same ID exists, newSAD's content is merged into it with
	 * setAttribute and newSAD itself is not stored, so there is one stable object per ID. The
	 * returned flag and parent are set on newSAD before the merge. Only a new ID is written to
	 * both maps, the int map under its write lock.
	 */
	private void putAttribute(SymbolAttributeData newSAD, boolean hasReturned) {
		SymbolAttributeID ucID = newSAD.getID();
		newSAD.setHasValueReturned(hasReturned);
		newSAD.setParent(this);
		SymbolAttributeData oldAD = this.getAttribute(ucID);
		if (oldAD != null) {
			oldAD.setAttribute(newSAD);
		} else {
			this.attributes.put(ucID, newSAD);
			intAttributeMapLock.writeLock().lock();
			try {
				this.intAttributeMap.put(ucID.getAttributeID(), newSAD);
			} finally {
				intAttributeMapLock.writeLock().unlock();
			}
		}
	}

	/**
	 * Removes by a plain SymbolAttributeID built from the int; the int index is touched only when
	 * that removal found an entry, and the result is whether the int index held one too.
	 */
	@Override
	public boolean removeAttribute(int attributeID) {
		SymbolAttributeData sad = this.attributes.remove(new SymbolAttributeID(attributeID));
		if (null != sad) {
			intAttributeMapLock.writeLock().lock();
			try {
				sad = intAttributeMap.get(attributeID);
				intAttributeMap.remove(attributeID);
			} finally {
				intAttributeMapLock.writeLock().unlock();
			}
		}
		return (null != sad);
	}

	/**
	 * Removes from both maps without checking; removeWhitelistAttributes relies on this.
	 */
	private void removeAttribute(SymbolAttributeID attributeID) {
		this.attributes.remove(attributeID);
		intAttributeMapLock.writeLock().lock();
		try {
			this.intAttributeMap.remove(attributeID.getAttributeID());
		} finally {
			intAttributeMapLock.writeLock().unlock();
		}
	}

	/**
	 * Turns new-info updates for field IDs 99, 109, 110, 3843 and 3844 into not-new; any other ID,
	 * or a flag that is already false, passes through. notifyTradeBidAsk uses the result to decide
	 * whether to write trade attributes.
	 */
	private boolean findIsNewInfo(int inID,
								  boolean isNewInfo) {
		boolean returnIsNewInfo = isNewInfo;
		if (isNewInfo) {
			switch (inID) {
				case 99 :
				case 109 :
				case 110 :
				case 3843 :
				case 3844 :
					returnIsNewInfo = false;
					break;
				default :
					break;
			}
		}
		return returnIsNewInfo;
	}

	/**
	 * Maps a price or size attribute ID to a type bit: 34 and 103 give 16, 35 and 112 give 8, 116
	 * and 3842 give 1, 202 gives 32, 212 gives 64, and 218, 1560 and 3939 give 1024; others give
	 * 0. On exchanges 15 and 98, IDs 120 and 119 also map to 16 and 8.
	 */
	private int findTradeBidAskInfoType(int inID) {
		int returnType = 0;
		switch (inID) {
			case 34 :
			case 103 :
				returnType = 16;
				break;
			case 35 :
			case 112 :
				returnType = 8;
				break;
			case 116 :
			case 3842 :
				returnType = 1;
				break;
			case 202 :
				returnType = 32;
				break;
			case 212 :
				returnType = 64;
				break;
			case 218 :
			case 1560 :
			case 3939 :
				returnType = 1024;
				break;
			default :
				break;
		}

		// getExchangeInt may load TSymInfo from the portfolio as a side effect.
		int tradeExchangeID = getExchangeInt();
		if (tradeExchangeID == 15 ||
		    tradeExchangeID == 98) {
			switch (inID) {
				case 34 :
				case 120 :
					returnType = 16;
					break;
				case 35 :
				case 119 :
					returnType = 8;
					break;
				default :
					break;
			}
		}

		return returnType;
	}

	/**
	 * Overload that passes no fractional size and isBBGExempt false to the full form.
	 */
	@Override
	public void notifyTradeBidAsk(int attributeID,
								  SymbolData symbolData,
								  PriceAD price,
								  LongAD size,
								  int timeStamp,
								  int fID,
								  boolean bNewInfo,
								  int center) {
		notifyTradeBidAsk(attributeID, symbolData, price, size, null, timeStamp, fID, bNewInfo, center, false);
	}

	/**
	 * Overload that passes no fractional size to the full form.
	 */
	@Override
	public void notifyTradeBidAsk(int attributeID,
								  SymbolData symbolData,
								  PriceAD price,
								  LongAD size,
								  int timeStamp,
								  int fID,
								  boolean bNewInfo,
								  int center,
								  boolean isBBGExempt) {
		notifyTradeBidAsk(attributeID, symbolData, price, size, null, timeStamp, fID, bNewInfo, center, isBBGExempt);
	}

	/**
	 * Overload that passes isBBGExempt false to the full form.
	 */
	@Override
	public void notifyTradeBidAsk(final int attributeID,
			final SymbolData symbolData,
			final PriceAD price,
			final LongAD size,
			final DoubleAD sizeF,
			final int timeStamp,
			final int fID,
			boolean bNewInfo,
			final int center) {
		notifyTradeBidAsk(attributeID, symbolData, price, size, sizeF, timeStamp, fID, bNewInfo, center, false);
	}

	/**
	 * Attribute IDs of type 0 are ignored. Otherwise this fills in a missing price, and for
	 * fractional-only sizes a size, from stored attributes, builds a TradeBidAskInfo and records
	 * the center for trade, bid or ask. For new trades or indexes it updates attributes 202, 3864
	 * and 2363, then copies broker strings 276 and 277 and sends one
	 * NSymbolTradeBidAskChangedEvent.
	 */
	@Override
	public void notifyTradeBidAsk(final int attributeID,
			final SymbolData symbolData,
			PriceAD price,
			LongAD size,
			DoubleAD sizeF,
			final int timeStamp,
			final int fID,
			boolean bNewInfo,
			final int center,
			final boolean isBBGExempt) {
		int type = findTradeBidAskInfoType(attributeID);
		// Example: attributeID 35 gives type 8 and event type 8; attributeID 202 gives type 32 and
		// event type 4.
		int eventChangeType = convertEventChangeType(type);
		if (type != 0) {
			bNewInfo = findIsNewInfo(fID, bNewInfo);
			int sizeAttributeID = 0;
			// fill in a missing price from the current attributes
			if (price == null) {
				int priceAttributeID = 0;
				switch (type) {
					case 1 :
					case 1024 :
						priceAttributeID = 116;
						sizeAttributeID = 3842;
						break;
					case 8 :
						priceAttributeID = 35;
						sizeAttributeID = 112;
						break;
					case 16 :
						priceAttributeID = 34;
						sizeAttributeID = 103;
						break;
					case 32 :
						priceAttributeID = 202;
						sizeAttributeID = 3864;
						break;
					case 64 :
						priceAttributeID = 212;
						sizeAttributeID = 215;
						break;
					default :
						break;
				}
				price = (PriceAD) this.getAttribute(priceAttributeID);
			}
			// The size lookup runs only when no integer size came in but a fractional one did; for
			// types 8 and 16 the size ID is chosen only in the price branch above, so it stays 0
			// when a price was passed.
			if (size == null && sizeF != null) {
				switch (type) {
					case 1 :
						sizeAttributeID = 3842;
						break;
					case 32 :
						sizeAttributeID = 3864;
						break;
					case 64 :
						sizeAttributeID = 215;
						break;
					case 1024 :
						sizeAttributeID = 3842;
						break;
					default :
						break;
				}
				size = (LongAD) this.getAttribute(sizeAttributeID);
			}
			TradeBidAskInfo tbaInfo = new TradeBidAskInfo();
			tbaInfo.setSymbolData(this);
			tbaInfo.setType(type);
			tbaInfo.setSymbol(symbolData.getSubscribedSymbolString());
			tbaInfo.setPrice(price);
			tbaInfo.setSize(size);
			tbaInfo.setSizeF(sizeF);
			tbaInfo.setTimeStamp(timeStamp);
			tbaInfo.setIsNewInfo(bNewInfo);
			tbaInfo.setCenter(center);
			setLastCenter(type, center);
			// do not set any type of volume information if this
			// is a late or off tick update to a trade, except for indexes
			if (tbaInfo.isTrade() && (tbaInfo.getIsNewInfo() || this.isIndex())) {
				// isBBGExempt skips only the price copy into 202; sizes are still copied.
				if (!isBBGExempt) {
					this.putPriceAttribute(202,
										price.getLongValue(),
										true,
										this.getTSymInfo(),
										timeStamp);
				}
				if (size != null) {
					this.putSizeAttribute(3864,
										size.getLongValue(),
										timeStamp);
				}
				if (sizeF != null) {
					this.putDoubleAttribute(2363,
									sizeF.getDoubleValue(),
									timeStamp);
				}
			}
			// copy the buy and sell broker onto the trade info
			StringAD buyBrokerAD = (StringAD)symbolData.getAttribute(276);
			if (buyBrokerAD != null) {
				String buyBroker = (String)buyBrokerAD.getValue();
				tbaInfo.setBuyBroker(buyBroker);
			}
			StringAD sellBrokerAD = (StringAD)symbolData.getAttribute(277);
			if (sellBrokerAD != null) {
				String sellBroker = (String)sellBrokerAD.getValue();
				tbaInfo.setSellBroker(sellBroker);
			}
			notifySymbolChangedListeners(new NSymbolTradeBidAskChangedEvent(0, eventChangeType, this, tbaInfo));
		}
	}

	/**
	 * Maps info types to event types: 1, 32, 64 and 1024 become 4, 8 stays 8 and 16 stays 16,
	 * while the 2 and 4 cases map to 8 and 16; anything else gives 0.
	 */
	private int convertEventChangeType(int type) {
		int returnType = 0;
		switch (type) {
			case 1 :
				returnType = 4;
				break;
			case 2 :
				returnType = 8;
				break;
			case 4 :
				returnType = 16;
				break;
			case 8 :
				returnType = 8;
				break;
			case 16 :
				returnType = 16;
				break;
			case 32 :
				returnType = 4;
				break;
			case 64 :
				returnType = 4;
				break;
			case 1024 :
				returnType = 4;
				break;
			default :
				break;
		}
		return returnType;
	}

	/**
	 * Only trade (1), bid (8) and ask (16) record a center; other types leave the last centers as
	 * they are.
	 */
	private void setLastCenter(int type,
							   int center) {
		switch (type) {
			case 1 :
				setLastTradeCenter(center);
				break;
			case 8 :
				setLastBidCenter(center);
				break;
			case 16 :
				setLastAskCenter(center);
				break;
			default :
				break;
		}
	}

	/**
	 * Posts OpenHighLow followed by the symbol string on the first call that finds all values
	 * present; the latch in hasAllInformation stops repeats.
	 */
	@Override
	public void checkForAllInformation() {
		if (!bHasAllInformation && hasAllInformation()) {
			OpenHighLowEvent e = new OpenHighLowEvent(this);
			EventRegistry.postEvent("OpenHighLow"+getSubscribedSymbolString(), e); //$NON-NLS-1$
		}
	}

	/**
	 * Once the latch is set, no attributes are read again.
	 */
	private boolean hasAllInformation() {
		if (!bHasAllInformation) {
			long high = getHigh();
			long low = getLow();
			long open = getOpen();
			long close = getClose();
			long volume = getVolume();
			if ((high != 0) &&
				(low != 0) &&
				(open != 0) &&
				(close != 0) &&
				(volume != 0)) {
				bHasAllInformation = true;
			}
		}
		return bHasAllInformation;
	}

	/**
	 * Updates the volumes, high/low/open and trade times for a new trade.
	 */
	@Override
	public void updateNewTradeInfo(PriceAD priceAD, LongAD sizeAD, int realAttributeID) {

		// Updates for attribute 99 skip volume accumulation.
		if(realAttributeID != 99) {
			updateVolumes(priceAD, sizeAD, realAttributeID);
		}

		// Updates for these IDs leave high, low and open unchanged.
		if (realAttributeID != 203 &&
		    realAttributeID != 219 &&
		    realAttributeID != 202 &&
			realAttributeID != 218 &&
			realAttributeID != 1560) {
			updateHighLowOpen(priceAD);
		}

		// Trade times are stamped with getTimeSeconds, not with the price's own timestamp.
		updateTradeTimes(priceAD, realAttributeID, this.getTimeSeconds());
	}

	/**
	 * Stamps 19222 when a last trade (116) exists and the update is not 219, 202 or 3864, and
	 * stamps 19223 whenever 202 exists. Neither time attribute is created here, so each must
	 * already be present.
	 */
	private void updateTradeTimes(PriceAD priceAD,
								  int realAttributeID,
								  int timeStamp) {
		if (realAttributeID != 219 &&
		    realAttributeID != 202 &&
		    realAttributeID != 3864 &&
		    getAttribute(116) != null) {
			TimeAD timeAD = (TimeAD) this.getAttribute(19222);
			if (timeAD != null)	{
				timeAD.setValue(timeStamp);
				// Putting back the same object marks it as returned and runs setAttribute with
				// itself.
				this.putAttribute(timeAD, true);
			}
		}
		if (getAttribute(202) != null) {
			TimeAD timeAD = (TimeAD) this.getAttribute(19223);
			if (timeAD != null) {
				timeAD.setValue(timeStamp);
				this.putAttribute(timeAD, true);
			}
		}
	}

	/**
	 * A price of 0 never changes the low, never beats a positive high, and sets the open only
	 * while the open is still 0.
	 */
	@Override
	public void updateHighLowOpen(PriceAD priceAD) {
		if (priceAD != null) {
			long newPrice = priceAD.getLongValue();
			isNewHigh(newPrice);
			isNewLow(newPrice);
			updateOpen(newPrice);
		}
	}

	/**
	 * Accumulates into attribute 216, which is created on first use; unlike updateVolumes it
	 * leaves the tick count alone.
	 */
	@Override
	public void updateECNVolume(LongAD sizeAD) {
		if (sizeAD != null) {
			LongAD volumeAD = (LongAD) this.getAttribute(216);
			if (volumeAD == null) {
				volumeAD = new LongAD(216);
				this.putAttribute(volumeAD);
			}
			volumeAD.add(sizeAD);
		}
	}

	/**
	 * Does nothing for a null size. Adds the size to 118 and counts one tick in 153, creating each
	 * at 0 when missing. For 217 and 1548 it also adds the size to 191 and price times size to
	 * 190; for example, price 10.5 and size 200 add 200 to 191 and 2100.0 to 190.
	 */
	@Override
	public void updateVolumes(PriceAD priceAD, LongAD sizeAD, int realAttributeID) {
		if (sizeAD != null) {
			LongAD volumeAD = (LongAD) this.getAttribute(118);
			if (volumeAD == null) {
				this.setVolume(0);
				// must reset local var
				volumeAD = (LongAD) this.getAttribute(118);
			}
			if (volumeAD != null) {
				volumeAD.add(sizeAD);
			}
			//changes to daily dollar flow
			if ((realAttributeID == 217) ||
			    (realAttributeID == 1548)) {
				LongAD totalVolumeAD = (LongAD) this.getAttribute(191);
				if (totalVolumeAD == null) {
					totalVolumeAD = new LongAD(191);
					totalVolumeAD.setValue(0);
					this.putAttribute(totalVolumeAD);
				}
				totalVolumeAD.add(sizeAD);
				DoubleAD totalDFlowAD = (DoubleAD) this.getAttribute(190);
				if (totalDFlowAD == null) {
					totalDFlowAD = new DoubleAD(190);
					totalDFlowAD.setValue(0.0);
					this.putAttribute(totalDFlowAD);
				}
				// Without a price, only the volume side of the dollar-flow pair moves.
				if (priceAD != null) {
					double price = priceAD.getDoubleValue();
					double totalDFlow = totalDFlowAD.getDoubleValue();
					long size = sizeAD.getLongValue();
					totalDFlow = totalDFlow + (price * size);
					totalDFlowAD.setValue(totalDFlow);
				}
			}
			LongAD tickVolumeAD = (LongAD) this.getAttribute(153);
			if (tickVolumeAD == null) {
				this.setTickVolume(0);
				tickVolumeAD = (LongAD) this.getAttribute(153);
			}
			if (tickVolumeAD != null) {
				tickVolumeAD.increment();
			}
		}
	}

	/**
	 * Treats the market as open when attribute 3855 is missing.
	 */
	@Override
	public boolean isMarketOpen() {
		boolean marketIsOpen = true;
		MinSinceOpenAD minSinceOpen = (MinSinceOpenAD) this.getAttribute(3855);
		if (minSinceOpen != null) {
			marketIsOpen = minSinceOpen.marketIsOpen();
		}
		return marketIsOpen;
	}

	/**
	 * Exchanges 13, 14 and 15 use the primary-market check of attribute 3855, which counts as open
	 * when the attribute is missing; other exchanges fall back to isMarketOpen.
	 */
	@Override
	public boolean isPrimaryMarketOpen() {
		boolean marketIsOpen = true;
		int exchInt = this.getExchangeInt();
		if (exchInt == 14	||
		    exchInt == 13 		||
		    exchInt == 15) {
			MinSinceOpenAD minSinceOpen = (MinSinceOpenAD) this.getAttribute(3855);
			if (minSinceOpen != null) {
				marketIsOpen = minSinceOpen.primaryMarketIsOpen();
			}
		}
		else {
			marketIsOpen = isMarketOpen();
		}
		return marketIsOpen;
	}

	/**
	 * Falls back to the MarketHours default when attribute 3855 is missing; getEndOfMarketGMT does
	 * the same.
	 */
	@Override
	public long getStartOfMarketGMT() {
		MinSinceOpenAD minSinceOpen = (MinSinceOpenAD) this.getAttribute(3855);
		if (minSinceOpen != null) {
			return minSinceOpen.getStartOfMarketGMT();
		}
		return MarketHours.getStartOfMarketGMT();
	}

	@Override
	public long getEndOfMarketGMT() {
		MinSinceOpenAD minSinceOpen = (MinSinceOpenAD) this.getAttribute(3855);
		if (minSinceOpen != null) {
			return minSinceOpen.getEndOfMarketGMT();
		}
		return MarketHours.getEndOfMarketGMT();
	}

	/**
	 * Attributes 209 and 210 hold epoch seconds and are scaled to ms; without them the 3855 or
	 * MarketHours values are used. Both ends move forward a day at a time until the end is after
	 * now, then the start steps back a day while it is after the end. Example: start and end
	 * yesterday at 09:30 and 16:00 with now today at 10:00 gives one step, and today's 09:30 is
	 * returned.
	 */
	@Override
	public long getNextValidStartOfMarketGMT() {
		LongAD startDayAD = (LongAD) this.getAttribute(209);
		long startOfMarketGMT = startDayAD != null ? startDayAD.getLongValue() * 1000 : getStartOfMarketGMT();
		LongAD endDayAD = (LongAD) this.getAttribute(210);
		long endOfMarketGMT = endDayAD != null ? endDayAD.getLongValue() * 1000 : getEndOfMarketGMT();
		//add the number of milliseconds in a day (24 hours) until the market end
		// is past the current time so that we always start with an active market day
		Calendar now = Calendar.getInstance();
		long nowGMT = now.getTimeInMillis();
		while (nowGMT > endOfMarketGMT) {
			startOfMarketGMT += 86400000L;
			endOfMarketGMT += 86400000L;
		}

		// Handles a start stored later than its end: with start at 18:00 and end at 17:00 on the
		// same day, the start moves back to 18:00 the day before.
		while (startOfMarketGMT > endOfMarketGMT) {
			startOfMarketGMT -= 86400000L;
		}
		return startOfMarketGMT;
	}

	/**
	 * Same forward stepping as above, for the end only; an end exactly equal to now is kept.
	 */
	@Override
	public long getNextValidEndOfMarketGMT() {
		LongAD endDayAD = (LongAD) this.getAttribute(210);
		long endOfMarketGMT = endDayAD != null ? endDayAD.getLongValue() * 1000 : getEndOfMarketGMT();
		//add the number of milliseconds in a day (24 hours) until the market end
		// is past the current time so that we always start with an active market day
		Calendar now = Calendar.getInstance();
		long nowGMT = now.getTimeInMillis();
		while (nowGMT > endOfMarketGMT) {
			endOfMarketGMT += 86400000L;
		}
		return endOfMarketGMT;
	}

	/**
	 * Same as above, but compares against the current time shifted by clientTimeAdjustment ms,
	 * which matches the adjusted clock in scheduleCloseTime.
	 */
	private long getNextValidEndOfMarketGMT(long clientTimeAdjustment) {
		LongAD endDayAD = (LongAD) this.getAttribute(210);
		long endOfMarketGMT = endDayAD != null ? endDayAD.getLongValue() * 1000 : getEndOfMarketGMT();
		//add the number of milliseconds in a day (24 hours) until the market end
		// is past the adjusted current time so that we always start with an active market day
		Calendar now = Calendar.getInstance();
		long nowGMT = now.getTimeInMillis() + clientTimeAdjustment ;
		while (nowGMT > endOfMarketGMT) {
			endOfMarketGMT += 86400000L;
		}
		return endOfMarketGMT;
	}

	@Override
	public int getLastAskCenter() {
		return this.lastAskCenter;
	}

	@Override
	public int getLastBidCenter() {
		return this.lastBidCenter;
	}

	@Override
	public int getLastTradeCenter() {
		return this.lastTradeCenter;
	}

	private void setLastAskCenter(int lastAskCenter) {
		this.lastAskCenter = lastAskCenter;
	}

	private void setLastBidCenter(int lastBidCenter) {
		this.lastBidCenter = lastBidCenter;
	}

	private void setLastTradeCenter(int lastTradeCenter) {
		this.lastTradeCenter = lastTradeCenter;
	}

	@Override
	public void setNewsFieldSubscribed(boolean newsFieldSubsribed) {
		this.newsFieldSubsribed = newsFieldSubsribed;
	}

	@Override
	public boolean isNewsFieldSubscribed() {
		return this.newsFieldSubsribed;
	}

	/**
	 * Only exchanges 13 and 14 count as listed; getExchangeInt may load TSymInfo first.
	 */
	@Override
	public boolean isListed() {
		switch (this.getExchangeInt()) {
			case 13 :
			case 14 :
				return true;
		}
		return false;
	}

	/**
	 * Exchanges 15, 98 and 100 count as OTC.
	 */
	@Override
	public boolean isOTC() {
		switch (this.getExchangeInt()) {
			case 15 :
			case 98 :
			case 100 :
				return true;
		}
		return false;
	}

	/**
	 * Decided by the display base, so a display override changes the answer.
	 */
	@Override
	public boolean isFraction() {
		return !(NumberFormatUtil.isDecimal(getDisplayPriceBase()));
	}

	@Override
	public int getServerPriceBase() {
		return this.serverPriceBase;
	}

	/**
	 * Priority is the value from setDisplayPriceBase, then a LongAD in attribute 286, then the
	 * TSymInfo base; attribute 286 is consulted only when TSymInfo exists. With no TSymInfo and no
	 * override, the server base from the last setTSymInfo is returned.
	 */
	@Override
	public int getDisplayPriceBase() {
		int priceBase = this.serverPriceBase;
		if (this.displayPriceBase != null) {
			priceBase = this.displayPriceBase.intValue();
		}
		else if (tSymInfo != null) {
            // first check if a display price base attribute is set
            final SymbolAttributeData sad = getAttribute(286);
            if (sad == null || !(sad instanceof LongAD)) {
                priceBase = tSymInfo.getBase();
            } else {
                priceBase = ((LongAD) sad).getIntValue();
            }
        }

		return priceBase;
	}

	@Override
	public void setServerPriceBase(int serverPriceBase) {
		this.serverPriceBase = serverPriceBase;
	}

	@Override
	public void setDisplayPriceBase(int displayPriceBase) {
		this.displayPriceBase = Integer.valueOf(displayPriceBase);
	}

	/**
	 * Orders by subscribed symbol string; when either string is null the two compare as equal.
	 */
	@Override
	public int compareTo(SymbolData other) {
		int compareValue = 0;
		if ((getSubscribedSymbolString() != null) && (other.getSubscribedSymbolString() != null)) {
			compareValue = this.getSubscribedSymbolString().compareTo(other.getSubscribedSymbolString());
		}
		return compareValue;
	}

	@Override
	public void setSDKTmpSubscription(final boolean isSDKTmp) {
		this.isSDKTmpSubscription.set(isSDKTmp);
	}
	/**
	 * Returns the flag and clears it in one atomic step, so only one caller sees true.
	 */
	@Override
	public boolean getAndClearSDKTmpSubscription() {
		return this.isSDKTmpSubscription.getAndSet(false);
	}

	/**
	 * For options the basic flag is not enough: unless the error code is 259, the option data in
	 * attribute 3868 must also report complete, and missing option data gives false.
	 */
	@Override
	public boolean isRequestComplete() {
		boolean complete = requestComplete.get();
		if (complete && isAnyOption() && this.getErrorCode() != 259) {
			complete = isOptionComplete();
		}
		return complete;
	}

	@Override
	public boolean isRequestCompleteBasic() {
		return requestComplete.get();
	}

	/**
	 * The subscribedThroughBloomberg flag chooses which completeness OptionData reports.
	 */
	private boolean isOptionComplete() {
		boolean optionComplete = false;
		OptionDataAD optionDataAD = (OptionDataAD) getAttribute(3868);
		if (optionDataAD != null) {
			OptionData optionData = (OptionData) optionDataAD.getValue();
			if (optionData != null) {
				optionComplete = isSubscribedThroughBloomberg() ? optionData
					.isBloombergComplete() : optionData.isComplete();
			}
		}
		return optionComplete;
	}

	/**
	 * Message 2266 may not be the first to mark the symbol complete: while isRequestComplete is
	 * false it is logged and ignored, and the later basic completion does the work.
	 */
	@Override
	public void setRequestComplete(boolean requestComplete, short messageId) {
		if (messageId == 2266 && requestComplete && !isRequestComplete()) {
			StringOut.println("Customer Field setting Symbol Complete before the basic symbol is complete - ignore wait for basic symbol complete"); //$NON-NLS-1$
			return;
		}
		setRequestComplete(requestComplete);
	}

	/**
	 * Setting false only clears the flag. Setting true clears the SDK temporary flag and, once
	 * TSymInfo exists, runs reset and close scheduling, the one-shot refresh listeners, attribute
	 * completion, the symbol-complete event under the option rules, a type 8192 event on a repeat
	 * completion, and a global SymbolRefreshComplete event. Without TSymInfo the flag stays set
	 * but nobody is notified.
	 */
	@Override
	public void setRequestComplete(final boolean inRequestComplete) {
		final boolean previousComplete = requestComplete.getAndSet(inRequestComplete);
		if (inRequestComplete) {
			this.isSDKTmpSubscription.set(false);
			if (getTSymInfo() == null)	{
				//Some field requests are asking for symbol level complete
				StringOut.println("DEBUG SymbolDataImpl.setRequestComplete() TSYMINFO IS NULL for " + symbolString); //$NON-NLS-1$
				return;
			}
			scheduleResetTime();
			scheduleCloseTime();
			notifyRefreshListeners();
			// now notify all the SymbolChangeListeners listening to this symbol
			int error = 0;
			if (tSymInfo != null) {
				error = tSymInfo.getErrorCode();
			}

			notifyAttributesOfCompletion();

			boolean notifySymbolComplete = true;
			// Error-free options mark their option data complete. Unless
			// subscribedThroughBloomberg is set, the complete event waits until the underlier
			// reports complete; with no option data the event is still sent.
			if (this.isAnyOption() && error == 0) {
				OptionData optionData = null;
				OptionDataAD optionDataAD = (OptionDataAD) this.getAttribute(3868);
				if (optionDataAD != null) {
					optionData = (OptionData) optionDataAD.getValue();
					if (optionData != null) {
						optionData.setOptionSymbolComplete();
					}
				}
				// leave notifySymbolComplete set to true for BBG subscriptions
				if (this.isSubscribedThroughBloomberg()) {
					notifySymbolComplete = true;
				}
				// option must wait for the underlier to complete before symbol complete is sent
				else if (optionData != null) {
					notifySymbolComplete = false;
					SymbolData underlierSymbolData = optionData.getUnderlierSymbolData();
					if (underlierSymbolData != null && underlierSymbolData.isRequestComplete()) {
						notifySymbolComplete = true;
					}
				}
			}

			if (notifySymbolComplete) {
				notifySymbolChangedListeners(new NSymbolChangedEvent(error, 1, this));
			}
			if (previousComplete) {
				//The request was already complete and has completed again.
				notifySymbolChangedListeners(new NSymbolChangedEvent(error, 8192, this));
			}

			SymbolRefreshComplete refreshEvent = new SymbolRefreshComplete(this, this);
			EventRegistry.postEvent("SymbolRefreshComplete", refreshEvent); //$NON-NLS-1$
		}
	}

	/**
	 * Needs both user data and a portfolio; otherwise nothing is scheduled.
	 */
	private void scheduleResetTime() {
		if (userData != null && userData.getPortfolio() != null) {
			userData.getPortfolio().scheduleResetTime(this);
		}
	}

	/**
	 * Runs the end-of-day task one second after the next session end, measured on the
	 * client-adjusted clock, and never sooner than one second. getClientTimeOffset is taken as
	 * seconds, hence the * 1000. Example: an end 60000 ms away gives 60000 + 1000 = 61000 ms; an
	 * end equal to now gives 1000.
	 */
	protected void scheduleCloseTime()
	{
		try
    	{
    		long clientTimeAdj = NSubConnection.getClientTimeOffset() * 1000;
    		long epochRightNow = System.currentTimeMillis() + (clientTimeAdj);
    		long epochOfMarketGMT = getNextValidEndOfMarketGMT(clientTimeAdj);
    		long aLittlePastClosed = 1 * 1000;
    		long delay = epochOfMarketGMT - epochRightNow + aLittlePastClosed;
    		if (delay < (1 * 1000)) delay = 1 * 1000;

			// Cancelling first keeps the shared timer from holding two tasks for this symbol.
			cancelEndOfDayTask();
			endofDayTask = new EndOfDayTask(this);
    		endofDayTimer.schedule(endofDayTask, delay);
    	} catch (Exception e)
    	{
    		StringOut.printException(e);
    	}
	}

	/**
	 * Repeated calls do nothing once the task has been cleared.
	 */
	@Override
	public void cancelEndOfDayTask() {
		if (endofDayTask != null) {
			this.endofDayTask.cancel();
			endofDayTask = null;
		}
	}

	/**
	 * notify all attributes of completion
	 */
	private void notifyAttributesOfCompletion() {
		for (SymbolAttributeData attributeData : attributes.values()) {
			attributeData.parentDataIsComplete();
		}
	}

	/**
	 * Without TSymInfo every center counts as a match.
	 */
	@Override
	public boolean centersEqual(int inCenter, boolean bNewInfo, boolean exactCenterMatch) {
		boolean bEquals = true;
		if (this.tSymInfo != null) {
			bEquals = this.tSymInfo.centersEqual(inCenter, bNewInfo, exactCenterMatch);
		}
		return bEquals;
	}

	/**
	 * Delegates to the argument, so a null inTSymInfo throws NullPointerException.
	 */
	@Override
	public boolean equals(TSymInfo inTSymInfo, boolean checkCenters) {
		return inTSymInfo.equals(tSymInfo, checkCenters);
	}

	/**
	 * Identity is checked first; then, when both sides have error-free TSymInfo, their center-free
	 * comparison decides; otherwise the symbology comparison decides, and identity decides again
	 * when either symbology is null.
	 */
	@Override
	public boolean equalsIgnoreCenter(Object inObject) {
		boolean equals = super.equals(inObject);
		if (!equals && inObject instanceof SymbolData) {
			TSymInfo inTSymInfo = ((SymbolData) inObject).getTSymInfo();
			TSymInfo thisTSymInfo = this.getTSymInfo();
			if (inTSymInfo != null && inTSymInfo.getErrorCode() == 0 && thisTSymInfo != null && thisTSymInfo.getErrorCode() == 0) {
				equals = thisTSymInfo.equalsIgnoreCenter(inTSymInfo);
			}
			else {
				SymbologyInfo inSymbologyInfo = ((SymbolData) inObject).getSymbologyInfo();
				SymbologyInfo thisSymbologyInfo = this.getSymbologyInfo();
				if (thisSymbologyInfo != null && inSymbologyInfo != null) {
					equals = thisSymbologyInfo.equalsIgnoreCenter(inSymbologyInfo);
				}
				else {
					equals = super.equals(inObject);
				}
			}
		}
		return equals;
	}

	/**
	 * Subscribes and finalizes at once.
	 */
	@Override
	public void subscribeFID(final FieldID inField) {
		subscribeFID(inField, true);
	}

	/**
	 * Needs user data with a live connection. Under fidSubscribeSemaphore it creates the attribute
	 * when missing, first subscribing a custom field's requested components. The server
	 * subscription and finalize run outside the lock, on every call for a field requested from the
	 * server, even when the attribute already existed.
	 */
	private void subscribeFID(final FieldID inField, boolean finalize) {
		if (this.getUserData() != null && this.getUserData().getCurrentServerConnection() != null) {
			if (inField != null) {
				SymbolAttributeData attribute = null;
				// if the SAD doesn't exist, create it, but make sure to do this synchronized as
				// other threads might be calling here asynchronously (example: OE)
				synchronized (fidSubscribeSemaphore) {
					attribute = this.getAttribute(inField.getID());
					if (attribute == null) {
						if (inField instanceof CustomFieldID) {
							final CustomFieldID inCustomField = (CustomFieldID) inField;
							inCustomField.getFieldList()
							.stream()
								.filter(field -> Objects.nonNull(field)
										&& CustomFieldID.isRequestedField(field))
							.forEach(field -> subscribeFID(field));
						}
						this.addNewAttributeID(inField);
						attribute = this.getAttribute(inField.getID());
					}
				}
				if (inField.getRequestFromServer()) {
					inField.subscribe(getUserData().getCurrentServerConnection(), this,true);
					if (finalize) {
						FieldSubscriber fieldSubscriber = inField.getFieldSubscriber();
						if (fieldSubscriber != null) {
							fieldSubscriber.finalizeAllFieldSubscriptions(this, false);
						}
					}
				}
			}
		}
	}

	@Override
	public void subscribeFIDs(List<ILFieldID> inFieldIDs) {
		// iterate over a copy so the caller's list may change meanwhile
		ImmutableList<ILFieldID> fieldListCopy = ImmutableList.copyOf(inFieldIDs);
		// Entries that are not FieldIDs are skipped, and each FieldID is finalized on its own.
		for(ILFieldID fieldID : fieldListCopy) {
			if (fieldID instanceof FieldID) {
					this.subscribeFID((FieldID) fieldID, true);
				}
		}
	}

	/**
	 * Polls isRequestComplete every 100 ms until it is true or 10 s have passed. It returns
	 * nothing, so callers must check completion themselves; an interrupt is printed and polling
	 * goes on.
	 */
	@Override
	public void synchronousWaitForSymbolRefresh() {
		long startTime = System.currentTimeMillis();
		long nowTime = startTime;
		while (!hasSymbolRefreshReturned() && (nowTime - TIME_0UT) < startTime) {
			try {
				Thread.sleep(100);
				nowTime = System.currentTimeMillis();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean hasSymbolRefreshReturned() {
		boolean returned = false;
		returned = this.isRequestComplete();
		return returned;
	}

	@Override
	public String getPreferredSymbolString(UserContext userContext) {
		String preferredSymbol = null;
		// take those options that originated in OPRA out of the mix here because
		// they are always in OSI symbology so we don't need to account for all this
		if (isOption() && !SymbolDataUtil.isTranslationSupportedExchange(this)) {
			return getCorrectOptionSymbol(userContext);
		}
		// Otherwise the alternate ID for the context's default symbology is used, which may be
		// null for non-options.
		String symbologyId = userContext.getDefaultSymbology();
		preferredSymbol = getAlternateID(symbologyId);
		if (isOption() && Util.isEmpty(preferredSymbol)) {
			preferredSymbol = getCorrectOptionSymbol(userContext);
		}
		return preferredSymbol;
	}

	@Override
	public String getPreferredSymbolString() {
		String preferredSymbol = null;

		/*
		 * take those symbols that originated in OPRA out of the mix here because they are always in OSI
		 * symbology so we do not need to account for them here
		 */
		if (this.isOption() && !SymbolDataUtil.isTranslationSupportedExchange(this)) {
			preferredSymbol = getCorrectOptionSymbol(null);
		}
		else {
			// userData is set to the master user here when unset, so later calls on this instance
			// use the master user's portfolio.
			if (userData == null) {
				userData = UserData.getMasterUser();
			}
			// the default symbology lookup lives in the PortfolioData object
			PortfolioData portfolio = userData.getPortfolio();
			String symbologyId = portfolio.getDefaultSymbology();
			preferredSymbol = getAlternateID(symbologyId);
			if (isOption() && Util.isEmpty(preferredSymbol)) {
				preferredSymbol = getCorrectOptionSymbol(null);
			}
		}

		return preferredSymbol;
	}

	/**
	 * Prefers the display string in attribute 3841, rendered for the context when one is given;
	 * falls back to getRentazoSymbol when that attribute is missing.
	 */
	private String getCorrectOptionSymbol(UserContext userContext) {
		String correctSymbol = null;
		StringAD stringAD = (StringAD)getAttribute(3841);
		if (stringAD != null) {
			correctSymbol = (userContext != null ? stringAD.toString(userContext) : stringAD.toString());
		}
		else {
			correctSymbol = getRentazoSymbol();
		}
		return correctSymbol;
	}

	@Override
	public String getDisplaySymbolString() {
		return getDisplaySymbolString(true);
	}

	@Override
	public String getDisplaySymbolString(final CustomerFieldCompanyID companyId) {
		return getDisplaySymbolString(true, companyId);
	}

	@Override
	public String getDisplaySymbolString(boolean doAppendRestrictedIfNeeded) {
		return (getDisplaySymbolString(doAppendRestrictedIfNeeded, UserData.getMasterUser().getHomeCompany()));
	}

	/**
	 * Uses the preferred string, then getRentazoSymbol when that is null or empty, then adds the
	 * restricted suffix when asked.
	 */
	public String getDisplaySymbolString(boolean doAppendRestrictedIfNeeded, final CustomerFieldCompanyID companyId) {
		String returnString = this.getPreferredSymbolString();
		if (returnString == null || returnString.length() == 0) {
			returnString = this.getRentazoSymbol();
		}
		if (doAppendRestrictedIfNeeded) {
			returnString = appendRestrictedIfNeeded(returnString, companyId);
		}
		return returnString;
	}

	/**
	 * Checks with no destination, so the non-swap restricted field decides; a null or empty string
	 * is returned unchanged.
	 */
	private String appendRestrictedIfNeeded(String inString, final CustomerFieldCompanyID companyId) {
		String returnString = inString;

		// restricted symbols get an "r" appended to their display string
		if (isRestricted(null, companyId))	{
			if (returnString != null && returnString.length() > 0) {
				returnString += "r"; //$NON-NLS-1$
			}
		}
		return returnString;
	}

	@Override
	public boolean isRestricted(String destinationStr) {
		return isRestricted(destinationStr, UserData.getMasterUser().getHomeCompany());
	}

	@Override
	public boolean isRestricted(String destinationStr, final CustomerFieldCompanyID companyID) {
		return isRestricted(destinationStr, companyID, -1);
	}

	/**
	 * Error code 4119 counts as restricted before any list is consulted. With a settlement type of
	 * 0 or more, only SWAP or TRS make a swap route; with -1 the destination lookup decides; a
	 * null destination is never a swap route. Swap routes check customer field 30080, others the
	 * field from CustomerFieldID.getRestrictedFieldID; a missing field means not restricted.
	 */
	@Override
	public boolean isRestricted(String destinationStr, final CustomerFieldCompanyID companyID, int settlementType) {
		boolean restricted = false;

		if (this.getErrorCode() == 4119) {
			return true;
		}

		boolean isSwapRoute = false;
		if (destinationStr != null) {
			if (settlementType > -1) {
				if (settlementType == SettlementType.SWAP.getValue() || settlementType == SettlementType.TRS.getValue()) {
					isSwapRoute = true;
				}
			} else {
				isSwapRoute = OEDestinations.isUnrestrictedShortDestination(destinationStr);
			}
		}
		if (isSwapRoute) {
			// TODO eventually this should be softcoded to be route specific
			CustomerFieldID restrictedFieldID = (CustomerFieldID) FieldIDList.get(30080, 4);
			if (restrictedFieldID != null) {
				restricted = restrictedFieldID.isInSymbolList(this, companyID);
			}
		} else {
			CustomerFieldID restrictedFieldID = CustomerFieldID.getRestrictedFieldID();
			if (restrictedFieldID != null) {
				restricted = restrictedFieldID.isInSymbolList(this, companyID);
			}
		}

		return restricted;
	}

	/**
	 * Uses the same route rule as isRestricted, without the 4119 shortcut; swap routes check field
	 * 30082, others 30071, passing true as the extra isInSymbolList argument.
	 */
	@Override
	public boolean isSellRestricted(String destinationStr, final CustomerFieldCompanyID companyID, int settlementType) {
		boolean restricted = false;
		boolean isSwapRoute = false;
		if (destinationStr != null) {
			if (settlementType > -1) {
				if (settlementType == SettlementType.SWAP.getValue() || settlementType == SettlementType.TRS.getValue()) {
					isSwapRoute = true;
				}
			} else {
				isSwapRoute = OEDestinations.isUnrestrictedShortDestination(destinationStr);
			}
		}
		if (isSwapRoute) {
			// TODO eventually this should be softcoded to be route specific
			CustomerFieldID restrictedFieldID = (CustomerFieldID) FieldIDList.get(30082, 4);
			if (restrictedFieldID != null) {
				restricted = restrictedFieldID.isInSymbolList(this, companyID, true);
			}
		} else {
			CustomerFieldID restrictedFieldID = (CustomerFieldID) FieldIDList.get(30071, 4);
			if (restrictedFieldID != null) {
				restricted = restrictedFieldID.isInSymbolList(this, companyID, true);
			}
		}

		return restricted;
	}

	/**
	 * Same route rule; swap routes check field 30083, others 30072.
	 */
	@Override
	public boolean isShortRestricted(String destinationStr, final CustomerFieldCompanyID companyID, int settlementType) {
		boolean restricted = false;
		boolean isSwapRoute = false;
		if (destinationStr != null) {
			if (settlementType > -1) {
				if (settlementType == SettlementType.SWAP.getValue() || settlementType == SettlementType.TRS.getValue()) {
					isSwapRoute = true;
				}
			} else {
				isSwapRoute = OEDestinations.isUnrestrictedShortDestination(destinationStr);
			}
		}
		if (isSwapRoute) {
			// TODO eventually this should be softcoded to be route specific
			CustomerFieldID restrictedFieldID = (CustomerFieldID) FieldIDList.get(30083, 4);
			if (restrictedFieldID != null) {
				restricted = restrictedFieldID.isInSymbolList(this, companyID, true);
			}
		}
		else {
			CustomerFieldID restrictedFieldID = (CustomerFieldID) FieldIDList.get(30072, 4);
			if (restrictedFieldID != null) {
				restricted = restrictedFieldID.isInSymbolList(this, companyID, true);
			}
		}
		return restricted;
	}

	/**
	 * Same route rule; swap routes check field 30081, others 30070.
	 */
	@Override
	public boolean isBuyRestricted(final String destinationStr, final CustomerFieldCompanyID companyID, int settlementType) {
		boolean restricted = false;
		boolean isSwapRoute = false;
		if (destinationStr != null) {
			if (settlementType > -1) {
				if (settlementType == SettlementType.SWAP.getValue() || settlementType == SettlementType.TRS.getValue()) {
					isSwapRoute = true;
				}
			} else {
				isSwapRoute = OEDestinations.isUnrestrictedShortDestination(destinationStr);
			}
		}
		if (isSwapRoute) {
			// TODO eventually this should be softcoded to be route specific
			CustomerFieldID restrictedFieldID = (CustomerFieldID) FieldIDList.get(30081, 4);
			if (restrictedFieldID != null) {
				restricted = restrictedFieldID.isInSymbolList(this, companyID, true);
			}
		}
		else {
			CustomerFieldID restrictedFieldID = (CustomerFieldID) FieldIDList.get(30070, 4);
			if (restrictedFieldID != null) {
				restricted = restrictedFieldID.isInSymbolList(this, companyID, true);
			}
		}
		return restricted;
	}

	private void setAlternateIdsSet(boolean alternateIdsSet) {
		this.alternateIdsSet = alternateIdsSet;
	}

	@Override
	public boolean isAlternateIdsSet() {
		return alternateIdsSet;
	}

	@Override
	public void addAlternateID(String idKey, String idName) {
		// a RIC override customer field replaces the RIC alternate id
		if (idKey.equals("R")) { //$NON-NLS-1$
			SymbolAttributeData sad = getAttribute(30110);
			if ( sad != null ) {
				CustomerFieldAD ricOverride = (CustomerFieldAD)sad;
				// The override is read for the master user's home company and replaces the name
				// only when it is not empty.
				final CustomerFieldCompanyID companyID = UserData.getMasterUser().getHomeCompany();
				String override = (String)ricOverride.getValue(companyID);
				if(!Util.isEmpty(override)) {
					StringOut.println("Customer Field RICOverride-1 changed " + idName + " to " + override);
					idName = override;
				}
			}
		}

		alternateIDs.put(idKey, idName);
	}

	/**
	 * Applies the same R override when reading, so an override that arrives after the ID was
	 * stored still wins. A key with no stored entry returns null unless it is R with an override.
	 */
	@Override
	public String getAlternateID(String idKey) {
		String returnId = alternateIDs.get(idKey);
		if (idKey.equals("R")) { //$NON-NLS-1$
			SymbolAttributeData sad = getAttribute(30110);
			if ( sad != null ) {
				CustomerFieldAD ricOverride = (CustomerFieldAD)sad;
				final CustomerFieldCompanyID companyID = UserData.getMasterUser().getHomeCompany();
				String override = (String)ricOverride.getValue(companyID);
				if(!Util.isEmpty(override)) {
					StringOut.println("Customer Field RICOverride-2 changed " + returnId + " to " + override);
					returnId = override;
				}
			}
		}
		return returnId;
	}

	/**
	 * Returns the live HashMap, not a copy.
	 */
	public Map<String, String> getAlternateIDs() {
		return alternateIDs;
	}

	@Override
	public String getSecurityID() {
		return this.symbologyInfo.getSymbologySymbolString();
	}

	@Override
	public String getSecuritySourceID() {
		return this.symbologyInfo.getIdType();
	}

	/**
	 * Never returns null: the result is an empty string when there is no TSymInfo or no country
	 * code.
	 */
	@Override
	public String getCountryCode() {
		String code = null;
		TSymInfo tsym = getTSymInfo();
		if(tsym != null) {
			code = tsym.getCountryCode();
		}
		if(code == null) {
			code = "";
		}
		return code;
	}

	/**
	 * Pairs a refresh listener with the symbology it registered with, so the callback gets the
	 * caller's own form of the symbol.
	 */
	private static class OriginalStringAndRefreshListener {
		public final SymbologyInfo symbologyInfo;
		public final NSymbolRefreshListener listener;

		public OriginalStringAndRefreshListener(SymbologyInfo symbologyInfo, NSymbolRefreshListener listener) {
			this.symbologyInfo = symbologyInfo;
			this.listener = listener;
		}
	}

	/**
	 * Each registered listener fires once, on the next completion.
	 */
	@Override
	public void addRefreshListener(SymbologyInfo symbologyInfo, NSymbolRefreshListener listener) {
		refreshListeners.add(new OriginalStringAndRefreshListener(symbologyInfo, listener));
	}

	/**
	 * Passes the current error code; the list is emptied afterwards, so each listener is called
	 * once.
	 */
	private void notifyRefreshListeners() {
		for (OriginalStringAndRefreshListener stringAndListener : refreshListeners) {
			stringAndListener.listener.symbolRefreshed(getErrorCode(), stringAndListener.symbologyInfo, this);
		}
		refreshListeners.clear();
	}

	@Override
	public SymbologyInfo getSymbologyInfo() {
		return symbologyInfo;
	}

	/**
	 * A missing attribute is ignored, here and in setFieldSubscribed.
	 */
	@Override
	public void setFieldSubcribed(int id) {
		SymbolAttributeData attribute = getAttribute(id);
		if (attribute != null) {
			attribute.setSubscribed();
		}
	}

	@Override
	public void setFieldSubscribed(SymbolAttributeID id) {
		SymbolAttributeData attribute = getAttribute(id);
		if (attribute != null) {
			attribute.setSubscribed();
		}
	}

	@Override
	public boolean isFieldSubscribed(int id) {
		return isFieldSubscribed(new SymbolAttributeID(id));
	}

	/**
	 * False for a missing attribute.
	 */
	public boolean isFieldSubscribed(SymbolAttributeID id) {
		boolean subscribed = false;
		SymbolAttributeData attribute = getAttribute(id);
		if (attribute != null) {
			if(id instanceof OESymbolAttributeID) {
				// OE symbol attribute datas are always treated as not subscribed,
				// so they keep being re-subscribed
				subscribed = false;
			} else {
				subscribed = attribute.isSubscribed();
			}
		}
		return subscribed;
	}

	/**
	 * True as soon as one server-requested field has an attribute whose value has not returned.
	 * Null fields, fields not requested from the server and fields with no attribute at all do not
	 * count.
	 */
	@Override
	public boolean isFieldSubscriptionNeeded(Collection<FieldID> additionalFields) {
		boolean subscriptionNeeded = false;
		for(Iterator<FieldID> iterator = additionalFields.iterator(); iterator.hasNext();) {
			FieldID fieldID = iterator.next();
			if(fieldID == null) {
				continue;
			}
			final boolean requestFromServer = fieldID.getRequestFromServer();
			if(!requestFromServer) {
				continue;
			}
			final SymbolAttributeData symbolAttributeData = getAttribute(fieldID.getID());
			if(symbolAttributeData == null) {
				continue;
			}
			//Ensure we have a value to return to the subscribe request
		    final boolean valueReturned = symbolAttributeData.getHasValueReturned();
			if(!valueReturned) {
				subscriptionNeeded = true;
				break;
			}
		}
		return subscriptionNeeded;
	}

	/**
	 * Wraps a listener with the symbology it registered with, an optional creation stack trace for
	 * dumpListeners, and a flag that limits the symbol-complete event to one delivery per
	 * registration.
	 */
	private static class SymbologyInfoSymbolChangedListener {
		private final SymbologyInfo symbologyInfo;
		private final NSymbolChangedListener listener;
        private final String stackTrace;
        private final AtomicBoolean symbolCompleteSent = new AtomicBoolean(false);

		public SymbologyInfoSymbolChangedListener(SymbologyInfo symbologyInfo, NSymbolChangedListener listener) {
            this(symbologyInfo, listener, false);
		}

		public SymbologyInfoSymbolChangedListener(SymbologyInfo symbologyInfo, NSymbolChangedListener listener, boolean isRecordStack) {
			this.symbologyInfo = symbologyInfo;
			this.listener = listener;
            stackTrace = isRecordStack ? initStackTraceString() : "";
		}

        private String getStackTrace() {
            return stackTrace;
        }

        /**
         * Skips the first two frames, this method and the constructor, so the trace starts nearer
         * the registering caller.
         */
        private String initStackTraceString() {
            StackTraceElement[] stackTraceElement = new Throwable().getStackTrace();
            StringBuilder buffer = new StringBuilder();
            buffer.append("\tStack Trace\n");
            for(int i = 2; i < stackTraceElement.length; i++) {
                buffer.append("\t    at ");
                buffer.append(stackTraceElement[i]);
                buffer.append("\n");
            }
            return buffer.toString();
        }

        /**
         * Returns the previous value, so the first caller that passes true gets false and sends
         * the event.
         */
        private boolean getAndSetSymbolCompleteSent(boolean symbolCompleteSent) {
            return this.symbolCompleteSent.getAndSet(symbolCompleteSent);
        }
    }

	/**
	 * A SymbolSubscriber's mask comes from list membership: 1 when it is already in the
	 * complete-only list, all bits otherwise. Other listeners supply their own mask, and null
	 * gives 0.
	 */
	private int getChangeTypeMask(NSymbolChangedListener listener) {
		int mask = 0;
		if (listener instanceof SymbolSubscriber) {
			SymbologyInfoSymbolChangedListener foundListener = findSymbologyInfoSymbolChangedListener(listener, symbolCompleteOnlyListeners);
			if (foundListener == null) {
				mask = 0xFFFFFFFF;
			} else {
				mask = 1;
			}
		} else if (listener != null) {
			mask = listener.getChangeTypeMask();
		}
		return mask;
	}

	/**
	 * Only a mask of exactly 1 goes to the complete-only list. A SymbolSubscriber that is not
	 * already there gets all bits and joins symbolChangedListeners; stopNotification is what moves
	 * it.
	 */
	@Override
	public void addSymbolChangedListener(SymbologyInfo symbologyInfo, NSymbolChangedListener listener) {
		int mask = getChangeTypeMask(listener);
		if (mask == 1) {
			symbolCompleteOnlyListeners.add(new SymbologyInfoSymbolChangedListener(symbologyInfo, listener));
		} else {
			symbolChangedListeners.add(new SymbologyInfoSymbolChangedListener(symbologyInfo, listener));
		}
	}

	/**
	 * Same routing, optionally capturing the caller's stack for dumpListeners.
	 */
	@Override
	public void addSymbolChangedListener(SymbologyInfo symbologyInfo, NSymbolChangedListener listener, boolean recordDebugCallStackTrace) {
		int mask = getChangeTypeMask(listener);
		if (mask == 1) {
			symbolCompleteOnlyListeners.add(new SymbologyInfoSymbolChangedListener(symbologyInfo, listener, recordDebugCallStackTrace));
		} else {
			symbolChangedListeners.add(new SymbologyInfoSymbolChangedListener(symbologyInfo, listener, recordDebugCallStackTrace));
		}
	}

	@Override
	public boolean removeSymbolChangedListener(NSymbolChangedListener listener) {
		return removeSymbolChangedListener(listener, true);
	}

	/**
	 * Removes the first matching wrapper, searching the complete-only list first; peer listeners
	 * are not searched. If the list it came from still has listeners and every one is a
	 * BSTotalOptionsAD, attributes 3890 and 3891 are cleaned up.
	 */
	@Override
	public boolean removeSymbolChangedListener(NSymbolChangedListener listener, boolean cleanupOptionTotalAttributes) {
		boolean removed = false;
		if (listener != null) {
			List<SymbologyInfoSymbolChangedListener> listenerList = null;
			removed = removeSymbolChangedListener(listener, cleanupOptionTotalAttributes,
					symbolCompleteOnlyListeners);
			if (!removed) {
				removed = removeSymbolChangedListener(listener, cleanupOptionTotalAttributes,
						symbolChangedListeners);
				if (removed) {
					listenerList = symbolChangedListeners;
				}
			}
			else {
				listenerList = symbolCompleteOnlyListeners;
			}
			if (cleanupOptionTotalAttributes && listenerList != null && !listenerList.isEmpty()) {
				cleanupOptionTotalAttributes(listenerList);
			}
		}
		return removed;
	}

	/**
	 * Compares listeners by identity and removes the first match; the copy-on-write list lets the
	 * removal happen while iterating its snapshot.
	 */
	private boolean removeSymbolChangedListener(NSymbolChangedListener listener, boolean cleanupOptionTotalAttributes, List<SymbologyInfoSymbolChangedListener> listenerList) {
		boolean found = false;
		for (SymbologyInfoSymbolChangedListener symbolInfoListener : listenerList) {
			if (symbolInfoListener.listener == listener) {
				listenerList.remove(symbolInfoListener);
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Returns the first wrapper whose listener is the same object, or null.
	 */
	private SymbologyInfoSymbolChangedListener findSymbologyInfoSymbolChangedListener(NSymbolChangedListener listener, List<SymbologyInfoSymbolChangedListener> listenerList) {
		SymbologyInfoSymbolChangedListener found = null;
		for (SymbologyInfoSymbolChangedListener symbolInfoListener : listenerList) {
			if (symbolInfoListener.listener == listener) {
				found = symbolInfoListener;
				break;
			}
		}
		return found;
	}

	/**
	 * Does nothing unless every remaining listener is a BSTotalOptionsAD; missing attributes are
	 * skipped.
	 */
	private void cleanupOptionTotalAttributes(List<SymbologyInfoSymbolChangedListener> listenerList) {
		boolean allListenersAreOptionTotalAttributes = true;
		for (SymbologyInfoSymbolChangedListener tmpListener : listenerList) {
			if (!(tmpListener.listener instanceof BSTotalOptionsAD)) {
				allListenersAreOptionTotalAttributes = false;
				break;
			}
		}
		if (allListenersAreOptionTotalAttributes) {
			int [] attributeIds =
			{3890,
			3891} ;
			for (int i = 0; i < attributeIds.length; i++) {
				SymbolAttributeData attribute = getAttribute(attributeIds[i]);
				if (null != attribute)
					attribute.cleanup();
			}
		}
	}

	/**
	 * Peers get every event through notifyList and are not routed by mask.
	 */
	@Override
	public void addPeerSymbolChangedListener(SymbologyInfo symbologyInfo, NSymbolChangedListener listener) {
		peerSymbolChangedListeners.add(new SymbologyInfoSymbolChangedListener(symbologyInfo, listener));
	}

	/**
	 * Iterates the copy-on-write snapshot and removes by position; only the first identity match
	 * is removed, and the index stays valid because the snapshot does not shift.
	 */
	@Override
	public void removePeerSymbolChangedListener(NSymbolChangedListener listener) {
		boolean removeDone = false;
		int i = 0;
		for (SymbologyInfoSymbolChangedListener symbolInfoListener : peerSymbolChangedListeners) {
			if (!removeDone) {
				if (symbolInfoListener.listener == listener) {
					peerSymbolChangedListeners.remove(i);
					removeDone	= true;
				}
			}
			i++;
		}
	}

	/**
	 * Peer listeners are not dumped.
	 */
	@Override
	public void dumpListeners(StringBuilder buf) {
		dumpListeners(buf, symbolChangedListeners);
		dumpListeners(buf, symbolCompleteOnlyListeners);
	}

	private void dumpListeners(StringBuilder buf, List<SymbologyInfoSymbolChangedListener> listeners) {
		for (SymbologyInfoSymbolChangedListener listener : listeners) {
			if (listener.listener != null) {
				// The mask shown is computed now, so it reflects the current list membership.
				buf.append("\t" + listener.listener.toString() + " mask:" + this.getChangeTypeMask(listener.listener) + "\n"); //$NON-NLS-1$
                String stackTrace = listener.getStackTrace();
                if (stackTrace != null && stackTrace.length() > 0) {
                    buf.append(stackTrace).append("\n");
                }
			}
		}
	}

	@Override
	public void dumpListenersCompact(StringBuilder stringBuffer) {
		dumpListenersCompact(stringBuffer, symbolChangedListeners);
		dumpListenersCompact(stringBuffer, symbolCompleteOnlyListeners);
	}

	/**
	 * Writes comma-separated class names with their toString values for one list, ending with a
	 * newline even when the list is empty.
	 */
	private void dumpListenersCompact(StringBuilder stringBuffer, List<SymbologyInfoSymbolChangedListener> listeners) {
		boolean isFirst = true;
		for (SymbologyInfoSymbolChangedListener listener : listeners) {
			if (listener.listener != null) {
				if (isFirst) {
					isFirst = false;
				} else {
					stringBuffer.append(", ");
				}
				appendListenerClassInfo(stringBuffer, listener.listener);
			}
		}
		stringBuffer.append("\n");
	}

	private void appendListenerClassInfo(StringBuilder buffer, Object listener) {
		if (listener != null) {
			buffer.append(listener.getClass().getSimpleName() + '(' + listener.toString() + ')'); //$NON-NLS-1$
		}
	}

	/**
	 * Moves a listener from the full-event list to the complete-only list: every identity match is
	 * removed and one new wrapper is added with this symbol's symbologyInfo. The new wrapper
	 * starts with its flag clear, so it can still get one symbol-complete event. A listener that
	 * is not in symbolChangedListeners is left alone.
	 */
	@Override
	public void stopNotification(NSymbolChangedListener listener) {
		boolean removeDone = false;
		CopyOnWriteArrayList<SymbologyInfoSymbolChangedListener> listenerList = symbolChangedListeners;
		for (SymbologyInfoSymbolChangedListener symbolInfoListener : listenerList) {
			if (symbolInfoListener.listener == listener) {
				listenerList.remove(symbolInfoListener);
				removeDone = true;
			}
		}
		if (removeDone) {
			final SymbologyInfoSymbolChangedListener symbolInfoListener =
				new SymbologyInfoSymbolChangedListener(symbologyInfo, listener);
			symbolCompleteOnlyListeners.add(symbolInfoListener);
		}
	}

	/**
	 * A symbol-complete event (type 1) is logged with success or its error code and sent to the
	 * complete-only list first; every event then goes to the filtered list and then to the peers.
	 */
	@Override
	public void notifySymbolChangedListeners(NSymbolChangedEvent event) {
		if (event.getType() == 1) {
			if (getErrorCode() == 0) {
				StringOut.println("SYMBOL_COMPLETE: " + getSubscribedSymbolString() + " success"); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				StringOut.println("SYMBOL_COMPLETE: " + this.getSubscribedSymbolString() + " error: " + getErrorCode()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			notifySymbolCompleteOnlyList(event, symbolCompleteOnlyListeners);
		}
		notifyList(event, symbolChangedListeners);
		notifyList(event, peerSymbolChangedListeners);
	}

	private void notifyList(final NSymbolChangedEvent event, List<SymbologyInfoSymbolChangedListener> symbolChangedListenersList) {
		int eventType = event.getType();
		for (SymbologyInfoSymbolChangedListener listener : symbolChangedListenersList) {
			int changeTypeMask = getChangeTypeMask(listener.listener);
			// Type 1 bypasses the mask, so every listener is a candidate for symbol complete.
			if ((changeTypeMask & eventType) != 0 || eventType == 1) {
				try {
					/*
					 * the symbol complete event is sent at most once per listener
					 */
					boolean notify = false;
					// When subscribedThroughBloomberg is set, non-options get symbol complete on
					// every type-1 event, while options get it once and only after
					// isOptionComplete; otherwise each registration gets it once.
					if (event.isEventType(1)) {
						if (subscribedThroughBloomberg) {
							if (isAnyOption()) {
								if (isOptionComplete() && !listener.getAndSetSymbolCompleteSent(true)) {
									notify = true;
								}
							} else {
								notify = true;
							}
						} else if (!listener.getAndSetSymbolCompleteSent(true)) {
							notify = true;
						}
					} else {
						notify = true;
					}
					if (notify) {
						listener.listener.symbolChanged(listener.symbologyInfo, event);
					}
				}
				catch (Exception e) {
					// Printing the exception instead of rethrowing lets delivery continue to the
					// remaining listeners.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Delivers only the type-1 event, once per wrapper.
	 */
	private void notifySymbolCompleteOnlyList(final NSymbolChangedEvent event, List<SymbologyInfoSymbolChangedListener> symbolChangedListenersList) {
		int eventType = event.getType();
		for (SymbologyInfoSymbolChangedListener listener : symbolChangedListenersList) {
			if (eventType == 1) {
				try {
					if (!listener.getAndSetSymbolCompleteSent(true)) {
						listener.listener.symbolChanged(listener.symbologyInfo, event);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Returns a new list, so changing it leaves the maps unchanged, though the attribute objects
	 * are shared.
	 */
	@Override
	public List<SymbolAttributeData> getAttributes() {
		return new ArrayList<>(attributes.values());
	}

	/**
	 * Writes the int ID, a colon and toString for each attribute, separated by pipes, in map
	 * iteration order.
	 */
	@Override
	public String printAttributes() {
		final StringBuffer stringBuffer = new StringBuffer();
		for (SymbolAttributeData sad : attributes.values()) {
			 stringBuffer.append(sad.getID().getAttributeID() + ":" + sad.toString() + "|");
		}
		return stringBuffer.toString();
	}

	@Override
	public void addPendingFieldSubscription(ILFieldID fieldID) {
		pendingFieldSubscriptions.add(fieldID);
	}

	/**
	 * Returns the live synchronized list; iterating it needs its lock, as
	 * subscribePendingFieldSubscriptions takes it.
	 */
	@Override
	public List<ILFieldID> getPendingFieldSubscriptions() {
		return pendingFieldSubscriptions;
	}

	/**
	 * Resets only attributes whose int ID maps to an OEFieldID, so the next subscribeOEFields
	 * requests them again.
	 */
	@Override
	public void resetOEFieldsSubscribed() {
		final Collection<SymbolAttributeData> attributeCollection = attributes.values();
		for (SymbolAttributeData sad : attributeCollection) {
			SymbolAttributeID id = sad.getID();
			FieldID fieldID = FieldIDList.get(id.getAttributeID());
			if (fieldID instanceof OEFieldID) {
				SymbolAttributeData attribute = getAttribute(id);
				if (attribute != null) {
					attribute.setSubscribed(false);
				}
			}
		}
	}

	/**
	 * Clears the subscribed flag on every attribute, so the next non-forced subscribeFields
	 * requests every server field again.
	 */
	@Override
	public void resetFieldsSubscribed() {
		final Collection<SymbolAttributeData> attributeCollection = attributes.values();
		for (SymbolAttributeData sad : attributeCollection) {
			SymbolAttributeID id = sad.getID();
			SymbolAttributeData attribute = getAttribute(id);
			if (attribute != null) {
				attribute.setSubscribed(false);
			}
		}
	}

	/**
	 * Tries the T alternate ID first, then the symbol of getRentazoTSymInfo on the current
	 * TSymInfo, then the security ID from symbology.
	 */
	@Override
	public String getRentazoSymbol() {
		String symbol = getAlternateID("T"); //$NON-NLS-1$
		if (symbol == null || symbol.length() <= 0) {
			// we do not have the T record yet, we must go back to the TSymInfo
			// object to get a trueish T name
			TSymInfo tSym = getTSymInfo();
			if (tSym != null) {
				tSym = tSym.getRentazoTSymInfo();
				symbol = tSym.getSymbol();
			}
			if (symbol == null || symbol.length() <= 0) {
				symbol = getSecurityID();
			}
		}
		return symbol;
	}

	/**
	 * Builds a fresh T-typed symbology from TSymInfo; without TSymInfo the result is an empty
	 * SymbologyInfo.
	 */
	@Override
	public SymbologyInfo getRentazoSymbologyInfo() {
		final SymbologyInfo rentazoSymbologyInfo = new SymbologyInfo();

		TSymInfo tSym = getTSymInfo();
		if (tSym != null) {
			tSym = tSym.getRentazoTSymInfo();
			rentazoSymbologyInfo.setIdType("T");
			rentazoSymbologyInfo.setSymbologySymbolString(tSym.getSymbol());
			rentazoSymbologyInfo.setExchangeCode(tSym.getExchangeInt());
		}

		return rentazoSymbologyInfo;
	}

	/**
	 * Starts from a copy of this symbol's symbology and, when a preferred string exists, replaces
	 * the ID type with the portfolio default and the string with the preferred one; the exchange
	 * is copied when TSymInfo exists. userData is set to the master user when unset.
	 */
	@Override
	public SymbologyInfo getPreferredSymbologyInfo() {
		final SymbologyInfo preferredSymbologyInfo = new SymbologyInfo(symbologyInfo);
		if(userData == null) {
			userData = UserData.getMasterUser(); // fall back to the master user
		}
		final String symbologyID = userData.getPortfolio().getDefaultSymbology();
		String preferredSymbol = getPreferredSymbolString();
		if (!Util.isEmpty(preferredSymbol)) {
			preferredSymbologyInfo.setIdType(symbologyID);
			preferredSymbologyInfo.setSymbologySymbolString(preferredSymbol);
			if (this.getTSymInfo() != null) {
				preferredSymbologyInfo.setExchangeCode(this.getTSymInfo().getExchangeInt());
			}
		}
		return preferredSymbologyInfo;
	}

	/**
	 * Same copy-and-replace as above with ID type T and getRentazoSymbol as the string.
	 */
	@Override
	public SymbologyInfo getRentazoTrueSymbologyInfo() {
		final SymbologyInfo rentazoSymbologyInfo = new SymbologyInfo(symbologyInfo);
		String rentazoSymbol = getRentazoSymbol();
		if (!Util.isEmpty(rentazoSymbol)) {
			rentazoSymbologyInfo.setIdType("T");
			rentazoSymbologyInfo.setSymbologySymbolString(rentazoSymbol);
			if (this.getTSymInfo() != null) {
				rentazoSymbologyInfo.setExchangeCode(this.getTSymInfo().getExchangeInt());
			}
		}
		return rentazoSymbologyInfo;
	}

	/**
	 * Mirrors isRestricted with field 30084 for swap routes and 30059 otherwise; error 4119 means
	 * no override. When CompanyBrand.isSAC() is true the company is ignored and the plain list
	 * check is used.
	 */
	@Override
	public boolean isRestrictedOverride(final String destinationStr, final CustomerFieldCompanyID companyID, int settlementType) {
		boolean restrictedOverride = false;

		if (this.getErrorCode() == 4119) {
			return false;
		}

		boolean isSwapRoute = false;
		if (destinationStr != null) {
			if (settlementType > -1) {
				if (settlementType == SettlementType.SWAP.getValue() || settlementType == SettlementType.TRS.getValue()) {
					isSwapRoute = true;
				}
			} else {
				isSwapRoute = OEDestinations.isUnrestrictedShortDestination(destinationStr);
			}
		}
		if (isSwapRoute) {
			CustomerFieldID overrideFieldID = (CustomerFieldID) FieldIDList.get(30084, 4);
			if (overrideFieldID != null) {
				if (CompanyBrand.isSAC()) {
					restrictedOverride = overrideFieldID.isInSymbolList(this);
				}
				else {
					restrictedOverride = overrideFieldID.isInSymbolList(this, companyID, true);
				}
			}
		}
		else {
			CustomerFieldID overrideFieldID = (CustomerFieldID) FieldIDList.get(30059, 4);
			if (overrideFieldID != null) {
				if (CompanyBrand.isSAC()) {
					restrictedOverride = overrideFieldID.isInSymbolList(this);
				}
				else {
					restrictedOverride = overrideFieldID.isInSymbolList(this, companyID, true);
				}
			}
		}
		return restrictedOverride;
	}

	/**
	 * toString of attribute 274, or null when it is absent.
	 */
	@Override
	public String getPrimaryMktListing() {
		String primaryMktListing = null;
		final SymbolAttributeData symbolAttributeData = this.getAttribute(274);
		if (symbolAttributeData != null) {
			primaryMktListing = symbolAttributeData.toString();
		}
		return primaryMktListing;
	}

	/**
	 * toString.
	 */
	@Override
	public String toString() {
		// The display string may consult the restricted customer field to add its suffix, so
		// logging this object can trigger field lookups.
		return getDisplaySymbolString();
	}

	/**
	 * Returns null for a null field, a zero ID, or when subscribing through the master portfolio
	 * still leaves no attribute. With waitForField, fields without an error that are not
	 * auto-by-field kinds are polled up to maxCustomerFieldWaitMsec. A field still without a value
	 * is returned as is; otherwise the company's entry is returned, falling back to the parent
	 * company when the company has an aggregation group and no entry.
	 */
	@Override
	public SymbolAttributeData findCustomerField(CustomerFieldID fieldID, final CustomerFieldCompanyID companyID, final boolean waitForField) {
		if (fieldID == null) {
			return null;
		}
		final int fieldIDInt = fieldID.getID();
		if (fieldIDInt == 0) {
			return null;
		}
		SymbolAttributeData sad = getAttribute(fieldIDInt);
		if (sad == null) {
			UserData.getMasterUser().getPortfolio().subscribeFID(this, fieldID);
			sad = getAttribute(fieldIDInt);
		}
		if (sad == null) {
			return null;
		}
		if (waitForField) {
			if (sad.getError() == 0 && fieldID.getUsage() != CustomerFieldUsage.AutoByField	&& fieldID.getUsage() != CustomerFieldUsage.AutoByUserField) {
				synchronousWaitForCustomerAttribute(fieldID, fieldIDInt, companyID);
			}
		}
		if(!sad.getHasValueReturned()) {
			return sad;
		}
		SymbolAttributeData returnAD = null;
		// try to get the data according to the company id passed in
		// if that fails go to parent company if there is one.
		if (sad instanceof CustomerFieldAD) {
			returnAD = ((CustomerFieldAD) sad).getAttributeData(companyID);
			if (returnAD == null && companyID != null && companyID.getAggregationGroup() != null && companyID.getAggregationGroup().length() > 0) {
				final CustomerFieldCompanyID parentCompanyID = new CustomerFieldCompanyID(companyID.getCompanyName(), null);
				returnAD = ((CustomerFieldAD) getAttribute(fieldIDInt)).getAttributeData(parentCompanyID);
			}
		}
		else if (sad instanceof AutoByFieldAD) {
			returnAD = ((AutoByFieldAD) sad).getAttributeData(companyID);
			if (returnAD == null && companyID != null && companyID.getAggregationGroup() != null && companyID.getAggregationGroup().length() > 0) {
				final CustomerFieldCompanyID parentCompanyID = new CustomerFieldCompanyID(companyID.getCompanyName(), null);
				returnAD = ((AutoByFieldAD) sad).getAttributeData(parentCompanyID);
			}
		}

		return returnAD;
	}

	/**
	 * Unlike findCustomerField, a zero ID is not rejected at the start. It waits when asked and
	 * then returns the company's multi-valued data whether or not the wait succeeded.
	 */
	@Override
	public MultiValuedAD findMultiValuedCustomerField(CustomerFieldID fieldID, final CustomerFieldCompanyID companyID, final boolean waitForField) {
		MultiValuedAD returnAD = null;
		CustomerFieldAD customerFieldAD = null;
		if (fieldID != null) {
			final int fieldIDInt = fieldID.getID();
			if (fieldIDInt != 0) {
				customerFieldAD = (CustomerFieldAD) getAttribute(fieldIDInt);
			}
			if (customerFieldAD == null) {
				UserData.getMasterUser().getPortfolio().subscribeFID(this, fieldID);
				customerFieldAD = (CustomerFieldAD) getAttribute(fieldIDInt);
			}
			if (customerFieldAD != null) {
				if (waitForField) {
					synchronousWaitForMVCustomerAttribute(customerFieldAD, companyID);
				}
				returnAD = customerFieldAD.getMultiValuedAttributeData(companyID);
			}
		}
		return returnAD;
	}

	/**
	 * -1 when no position attribute could be found.
	 */
	@Override
	public long findPosition(CustomerFieldCompanyID companyID, final boolean wait) {
		long positionValue = -1;
		final LongAD positionAD = this.findPositionAD(companyID, wait);
				if (positionAD != null) {
			positionValue = positionAD.getLongValue();
			}
		return positionValue;
	}

	/**
	 * Uses customer field 30050. A null value or a value of -1 is first stored as -1 so it reads
	 * as defined. With waitForField it polls, stores -1 again if no value came back, and resolves
	 * the company entry with parent fallback; without waiting it returns the company's entry
	 * directly, which may be null.
	 */
	@Override
	public LongAD findPositionAD(CustomerFieldCompanyID companyID, final boolean waitForField){
		final CustomerFieldID companyPositionField = (CustomerFieldID) FieldIDList.get(30050, 4);
		if (companyPositionField == null) {
			return null;
			}
		final int positionID = companyPositionField.getID();
		if (positionID == 0) {
			return null;
		}
		CustomerFieldAD positionCustomerFieldAD = (CustomerFieldAD) getAttribute(positionID);
		if (positionCustomerFieldAD == null) {
			UserData.getMasterUser().getPortfolio().subscribeFID(this, companyPositionField);
			positionCustomerFieldAD = (CustomerFieldAD) getAttribute(positionID);
		}
		if (positionCustomerFieldAD == null) {
			return null;
		}
		// set to -1 to avoid infinite loop
		if (positionCustomerFieldAD.getValue() == null || positionCustomerFieldAD.getDoubleValue().doubleValue() == -1) {
			this.getAttribute(positionID).setValue(Integer.valueOf(-1));
		}
		if (waitForField) {
			synchronousWaitForCustomerAttribute(companyPositionField, positionID, companyID);
			// check again so we don't end up in infinite loop
			if (!this.getAttribute(positionID).getHasValueReturned()) {
				this.getAttribute(positionID).setValue(Integer.valueOf(-1));
			}
			return this.findCustomerFieldPositionAD(companyID, positionID);
		}
		return (LongAD) positionCustomerFieldAD.getAttributeData(companyID);
	}

	/**
	 * Finds the position attribute for the company, falling back to the parent company.
	 * @param companyID
	 * @param positionId
	 * @return
	 */
	private LongAD findCustomerFieldPositionAD(CustomerFieldCompanyID companyID, int positionId) {
		if (positionId == 0) {
			return null;
		}
		if (companyID == null) {
			return null;
		}
		final CustomerFieldAD positionCustomerFieldAD = (CustomerFieldAD) getAttribute(positionId);
		if (positionCustomerFieldAD == null) {
				return null;
			}
			LongAD positionAD = (LongAD) positionCustomerFieldAD.getAttributeData(companyID);
		// When the company has no entry and has an aggregation group, the parent entry is
		// examined: the SACUseCompanyPosition system property makes it the answer, otherwise a 0
		// entry is stored for the company with the field's error. Without a group, a -1 entry with
		// error 259 and description UNKNOWN is stored and returned.
		if (positionAD == null) {
			if (companyID != null && companyID.getAggregationGroup() != null && companyID.getAggregationGroup().length() > 0) {
				// lets go look for one more time off of the parent
				final CustomerFieldCompanyID parentCompanyID = new CustomerFieldCompanyID(companyID.getCompanyName(), null);
				final LongAD companyPositionAD = (LongAD) positionCustomerFieldAD.getAttributeData(parentCompanyID);
				if (companyPositionAD != null && companyPositionAD.getError() != 0) {
					companyID = parentCompanyID;
				}
				else if (Boolean.getBoolean("SACUseCompanyPosition")) //$NON-NLS-1$
				{
					positionAD = companyPositionAD;
				}
				else {
					positionCustomerFieldAD.setValue(Integer.valueOf(0), companyID, true);
					positionAD = (LongAD) positionCustomerFieldAD.getAttributeData(companyID);
					if (positionAD != null) {
						positionAD.setError(positionCustomerFieldAD.getError());
						positionAD.setErrorDescription(positionCustomerFieldAD.getErrorDescription());
					}
				}
			}
			else {
				positionCustomerFieldAD.setValue(Integer.valueOf(-1), companyID, true);
				positionAD = (LongAD) positionCustomerFieldAD.getAttributeData(companyID);
				if (positionAD != null) {
					positionAD.setError(259);
					positionAD.setErrorDescription("UNKNOWN"); //$NON-NLS-1$
				}
			}
		}
		return positionAD;
	}

	/**
	 * Polls the returned flag of the attribute at positionID every syncWaitLoopSleepTime ms until
	 * it is set or maxCustomerFieldWaitMsec has passed; with the defaults that is about 5000 / 50
	 * = 100 polls. On timeout it logs the elapsed time and whether it ran on the Swing event
	 * thread, where the sleeping would stall the UI.
	 */
	private boolean synchronousWaitForCustomerAttribute(CustomerFieldID customerField, int positionID, final CustomerFieldCompanyID companyID) {
		long startTime = System.currentTimeMillis();
		long nowTime = startTime;
		boolean isReady = this.getAttribute(positionID).getHasValueReturned();
		while (!isReady && (nowTime - startTime < maxCustomerFieldWaitMsec)) {
			try {
				Thread.sleep(syncWaitLoopSleepTime);
				nowTime = System.currentTimeMillis();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isReady = this.getAttribute(positionID).getHasValueReturned();
		}
		if (!isReady) {
			final long delta = System.currentTimeMillis() - startTime;
			StringOut.format("<synchronousWaitForCustomerAttribute> (fieldId=%s, isEDT=%b) Timed out after %d ms%n", customerField.toString(), SwingUtilities.isEventDispatchThread(), delta); 
		}
		return isReady;
	}

	/**
	 * waits for a CustomerFieldAD to return its multi-valued data
	 * @param customerFieldAD
	 * @param companyID
	 * @return
	 */
	private boolean synchronousWaitForMVCustomerAttribute(CustomerFieldAD customerFieldAD, final CustomerFieldCompanyID companyID) {
		long startTime = System.currentTimeMillis();
		long nowTime = startTime;
		boolean isReady = customerFieldAD.getHasValueReturned();
		// Same polling as above, but on the given attribute object instead of a fresh lookup each
		// round.
		while (!isReady && (nowTime - startTime < maxCustomerFieldWaitMsec)) {
			try {
				Thread.sleep(syncWaitLoopSleepTime);
				nowTime = System.currentTimeMillis();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isReady = customerFieldAD.getHasValueReturned();
		}
		if (!isReady) {
			final long delta = System.currentTimeMillis() - startTime; 
			StringOut.format("<synchronousWaitForMVCustomerAttribute> (fieldId=%s, isEDT=%b) Timed out after %d ms%n", customerFieldAD.toString(), SwingUtilities.isEventDispatchThread(), delta); 
		}
		return isReady;
	}

	@Override
	public boolean isSyntheticSymbol() {
		return isSyntheticSymbol;
	}

	@Override
	public void setSyntheticSymbol(boolean isSyntheticSymbol) {
		this.isSyntheticSymbol = isSyntheticSymbol;
	}

	/**
	 * Ignored unless the symbol is synthetic; then it replaces symbologyInfo and derives the
	 * display attribute, subscribed string and option flag again through setSymbolString.
	 */
	@Override
	public void setSymbologyInfo(SymbologyInfo symbologyInfo) {
		if(!isSyntheticSymbol) {
			return;
		}
		this.symbologyInfo = symbologyInfo;
		this.setSymbolString(symbologyInfo.getDisplayString());
		StringOut.println("Setting symbol name to: "+ symbologyInfo.getDisplayString()); //$NON-NLS-1$
	}

	/**
	 * The display string without the restricted suffix.
	 */
	@Override
	public String getExportDisplaySymbolString() {
		return getDisplaySymbolString(false);
	}

	@Override
	public boolean isRequestedThroughBloomberg() {
		return requestedThroughBloomberg;
	}

	@Override
	public void setRequestedThroughBloomberg(boolean bloombergRequested) {
		this.requestedThroughBloomberg = bloombergRequested;
	}

	@Override
	public boolean isSubscribedThroughBloomberg() {
		return subscribedThroughBloomberg;
	}

	@Override
	public void setSubscribedThroughBloomberg(boolean bloombergSubscribed) {
		this.subscribedThroughBloomberg = bloombergSubscribed;
	}

	/**
	 * Only OE attributes are reset; they stay in the maps, so later values update the same
	 * objects.
	 */
	@Override
	public void clearOEAttributes() {
		for (SymbolAttributeData symbolAttributeData : attributes.values()) {
			final SymbolAttributeID sadID = symbolAttributeData.getID();
			if (sadID instanceof OESymbolAttributeID) {
				// mark the OE attribute as not returned and clear its value
				symbolAttributeData.setHasValueReturned(false);
				symbolAttributeData.setValue(null);
				symbolAttributeData.setError(259);
			}
		}
	}

	/**
	 * Drops every attribute except 3841, the display string set by setSymbolString; the concurrent
	 * map allows removal during this iteration.
	 */
	@Override
	public void removeWhitelistAttributes() {
		for (SymbolAttributeData symbolAttributeData : attributes.values()) {
			final SymbolAttributeID sadID = symbolAttributeData.getID();
			if(sadID.getAttributeID() != 3841) {
				removeAttribute(sadID);
			}
		}
	}

	/**
	 * Without the extended structure only the low byte of the exchange is compared; for example
	 * 0x1F7 & 0xFF = 247, which matches. Exchanges 247 to 250 return true, and a missing TSymInfo
	 * returns false.
	 */
	@Override
	public boolean exchangeHasNoUnderlierMarketData() {

		if (tSymInfo != null) {
			int exchNum;
			if (!tSymInfo.getUseExtendedStructure()) {
				exchNum = tSymInfo.getExchangeInt() & 0xFF;
			}
			else {
				exchNum = tSymInfo.getExchangeInt();
			}
			if (exchNum == 247 ||
			    exchNum == 248 ||
			    exchNum == 249 ||
			    exchNum == 250) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns 1 when attribute 4141 is missing, is not a LongAD or holds 0, so the result is never
	 * zero.
	 */
	@Override
	public long getBBGScalingFactor() {
		long value = 1;
		SymbolAttributeData sad = getAttribute(4141);
		if (sad != null && sad instanceof LongAD) {
			value = ((LongAD) sad).getLongValue();
		}
		return (value != 0 ? value : 1);
	}

	/**
	 * Rescales every price attribute from the old to the new multiplier, then runs each one's
	 * completion hook, as setRequestComplete does for all attributes.
	 */
	@Override
	public void reCalculatePrices(long oldMultiplier, long newMultiplier) {
		for (SymbolAttributeData attributeData : attributes.values()) {
			if (attributeData instanceof PriceAD) {
				((PriceAD) attributeData).reCalculatePrices(oldMultiplier, newMultiplier);
				attributeData.parentDataIsComplete();
			}
		}
	}

	/**
	 * Returns the previous cycle time.
	 */
	@Override
	public long setCycleTime(long cycleTime) {
		return this.cycleTime.getAndSet(cycleTime);
	}

	@Override
	public long getCycleTime() {
		return cycleTime.get();
	}

	/**
	 * Peer listeners do not count; the real flag alone is enough.
	 */
	@Override
	public boolean isSubscribed() {
		return getTotalSubscriptionCount() > 0 || isSubscribedFlag.get();
	}

	/**
	 * Counts the filtered and complete-only lists only.
	 */
	@Override
	public int getTotalSubscriptionCount() {
		return symbolChangedListeners.size() + symbolCompleteOnlyListeners.size();
	}

	/**
	 * Atomic compare-and-set on the flag, so only one caller wins a false-to-true change.
	 */
	@Override
	public boolean compareAndSetSubscribedReal (final boolean expect, final boolean update) {
		return isSubscribedFlag.compareAndSet(expect, update);
	}

	@Override
	public void setIsSubscribedReal(final boolean isSubscribed) {
		isSubscribedFlag.set(isSubscribed);
	}

	@Override
	public boolean isSubscribedReal() {
		return isSubscribedFlag.get();
	}

	@Override
	public int incrementInQueueSubscriberCount() {
		return subscriberInQueueCount.incrementAndGet();
	}

	@Override
	public int decrementInQueueSubscriberCount() {
		return subscriberInQueueCount.decrementAndGet();
	}

	@Override
	public int getInQueueSubscriberCount() {
		return subscriberInQueueCount.get();
	}

	@Override
	public boolean hasTickRules() {
		return (tickRules.getSize() > 0);
	}

	/**
	 * Rules go straight into the tickRules list that getTickRules returns.
	 */
	@Override
	public void addTickRule(double boundry, double increment) {
		tickRules.addRule(boundry, increment);
	}

	@Override
	public IncrementRuleList getTickRules() {
		return tickRules;
	}

	@Override
	public boolean isHTMLRequested()
	{
		return requestedFromHTML;
	}

	@Override
	public void setHTMLRequested(boolean requestedFromHTML)
	{
		this.requestedFromHTML = requestedFromHTML;
	}
}
