/*
 * Serves open, average-price and trade-history position queries to SDK listeners. Each query
 * becomes a request object registered with the shared PositionDataCollection; the request gathers
 * the position messages it receives into its own map and posts result events to a single-threaded
 * executor. Requests are stored in requestMap under a PositionRequestKey. One-shot requests get a
 * fresh key and are removed after their first delivered event, while subscriptions stay until
 * unsubscribe or shutdown disposes them. A per-request SymbolManager subscribes to symbols to
 * attach symbol records or fill in alternate symbol IDs, and the notify task waits a bounded time
 * for that before calling the listener. Separately, addPositionEntry subscribes to a symbol and
 * then sends a built add-position message to the server.
 */
package com.rentazo.api.position;

import com.rentazo.api.BaseServiceImpl;
import com.rentazo.api.InternalSDKSnapshotSubscription;
import com.rentazo.api.SDKServiceFactory;
import com.rentazo.api.account.AccountRecord;
import com.rentazo.api.account.SDKAccountsService;
import com.rentazo.api.orders.OrderSideEnum;
import com.rentazo.api.symbol.SymbolRecord;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldSymbolAltId;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.positions.PositionDataCollection;
import com.rentazo.fa.data.oe.positions.PositionDataListener;
import com.rentazo.fa.data.oe.positions.PositionQuery;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.PositionEvent;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Every public query entry point returns silently once shutdown has run. Requests and
 * subscriptions share requestMap, which requestLock guards, and all listener callbacks run on the
 * one thread of eventExecutor.
 */
public class PositionServiceImpl extends BaseServiceImpl implements SDKPositionService {

	private final Object														requestLock	= new Object();
	/**
	 * Several requests can share one key when the same subscription key is passed to more than one
	 * subscribe call. unsubscribe then disposes all of them together.
	 */
	private final Map<PositionRequestKey, List<PositionRequest>>	requestMap	= new HashMap<PositionRequestKey, List<PositionRequest>>();

	/**
	 * The queue is declared before the initializer block so that it is already assigned when the
	 * executor is built, because Java runs field initializers and instance initializer blocks in
	 * source order.
	 */
	private final LinkedBlockingQueue										eventQueue	= new LinkedBlockingQueue();
	private final ExecutorService												eventExecutor;
	{
		// One core thread, one maximum thread and an unbounded queue mean tasks run one at a time
		// in submission order. A listener therefore never sees a later event from any request
		// before an earlier one.
		eventExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, eventQueue, ThreadFactories.newFactory(getClass().getSimpleName() + "PostEvent"));
	}
	private AtomicBoolean													shutdown			= new AtomicBoolean(false);

	public PositionServiceImpl(final SDKServiceFactory serviceFactory) {
		super(serviceFactory);
	}

	/**
	 * Prints only when the developer level is at least 1; debug2 below needs level 2.
	 */
	private static void debug1(String temp) {
		if (StringOut.getDevLevel() >= 1) {
			StringOut.println(temp);
		}
	}

	private static void debug2(String temp) {
		if (StringOut.getDevLevel() >= 2) {
			StringOut.println(temp);
		}
	}

	@Override
	public void shutdown() {

		// compareAndSet lets the body run once, even when shutdown is called repeatedly or from
		// several threads.
		if (shutdown.compareAndSet(false, true)) {

			// Queued notification tasks are discarded before the executor stops, so listeners get
			// none of the events that were still pending.
			eventQueue.clear();
			eventExecutor.shutdown();

			// The lists are copied out under the lock and disposed outside it, so the
			// unregistering done by dispose never runs while requestLock is held.
			final List<List<PositionRequest>> listOfRequestLists = new ArrayList<List<PositionRequest>>();
			synchronized (requestLock) {
				if (requestMap != null) {

					listOfRequestLists.addAll(requestMap.values());
					requestMap.clear();
				}
			}

			for (List<PositionRequest> requestList : listOfRequestLists) {
				for (PositionRequest request : requestList) {
					request.dispose();
				}
			}

			super.shutdown();
		}
	}

	@Override
	public void requestOpenPositions(PositionQueryFilter queryFilter, PositionResultsListener listener) {

		// After shutdown the call only logs a stack trace and returns; the listener is never
		// called.
		if (shutdown.get()) {
			StringOut.stackTrace("requestOpenPositions called after service was shutdown.");
			return;
		}

		// The fresh key is never returned to the caller, so this one-shot request cannot be
		// unsubscribed. notificationComplete removes it after its first event. It is registered
		// before the query is sent, so the map entry exists when the first event arrives.
		OpenPositionRequest request = new OpenPositionRequest(new PositionRequestKey(), queryFilter, listener);
		addRequestInternal(request);
		request.requestPositions();
	}

	@Override
	public void subscribeOpenPositions(Object subscriptionKey, PositionQueryFilter queryFilter, PositionResultsListener listener) {

		if (shutdown.get()) {
			StringOut.stackTrace("subscribeOpenPositions called after service was shutdown.");
			return;
		}

		// The key must be null or one made by allocateSubscriptionKey; any other object type is
		// rejected with IllegalArgumentException. A null key is still cast and stored, and HashMap
		// accepts it as a key.
		if (subscriptionKey != null && !(subscriptionKey instanceof PositionRequestKey)) {
			String error = "subscribeOpenPositions called with invalid subscriptionKey";
			StringOut.println(error);
			throw new IllegalArgumentException(error);
		}

		PositionRequestKey pKey = (PositionRequestKey) subscriptionKey;
		OpenPositionRequest request = new OpenPositionRequest(pKey, queryFilter, listener);
		addRequestInternal(request);
		// subscribePositions marks the request as live, so clear events are forwarded and the
		// request is kept after its first notification.
		request.subscribePositions();
	}

	@Override
	public void requestAveragePricePositions(PositionQueryFilter queryFilter, PositionResultsListener listener) {

		if (shutdown.get()) {
			StringOut.stackTrace("requestAveragePricePositions called after service was shutdown.");
			return;
		}

		// Same flow as requestOpenPositions, but the request subclass chooses the average-price
		// query type and modifier.
		AvgPricePositionRequest request = new AvgPricePositionRequest(new PositionRequestKey(), queryFilter, listener);
		addRequestInternal(request);
		request.requestPositions();
	}

	@Override
	public void subscribeAveragePricePositions(Object subscriptionKey, PositionQueryFilter queryFilter, PositionResultsListener listener) {

		if (shutdown.get()) {
			StringOut.stackTrace("subscribeAveragePricePositions called after service was shutdown.");
			return;
		}

		if (subscriptionKey != null && !(subscriptionKey instanceof PositionRequestKey)) {
			String error = "subscribeAveragePricePositions called with invalid subscriptionKey";
			StringOut.println(error);
			throw new IllegalArgumentException(error);
		}

		PositionRequestKey pKey = (PositionRequestKey) subscriptionKey;
		AvgPricePositionRequest request = new AvgPricePositionRequest(pKey, queryFilter, listener);
		addRequestInternal(request);
		request.subscribePositions();
	}

	@Override
	public void requestTradeHistory(PositionQueryFilter queryFilter, PositionResultsListener listener) {

		if (shutdown.get()) {
			StringOut.stackTrace("requestTradeHistory called after service was shutdown.");
			return;
		}

		// Same one-shot flow; the trade-history subclass adds the rollup modifier and the optional
		// history date.
		TradeHistoryPositionRequest request = new TradeHistoryPositionRequest(new PositionRequestKey(), queryFilter, listener);
		addRequestInternal(request);
		request.requestPositions();
	}

	@Override
	public void subscribeTradeHistory(Object subscriptionKey, PositionQueryFilter queryFilter, PositionResultsListener listener) {

		if (shutdown.get()) {
			StringOut.stackTrace("subscribeTradeHistory called after service was shutdown.");
			return;
		}

		if (subscriptionKey != null && !(subscriptionKey instanceof PositionRequestKey)) {
			String error = "subscribeTradeHistory called with invalid subscriptionKey";
			StringOut.println(error);
			throw new IllegalArgumentException(error);
		}

		PositionRequestKey pKey = (PositionRequestKey) subscriptionKey;
		TradeHistoryPositionRequest request = new TradeHistoryPositionRequest(pKey, queryFilter, listener);
		addRequestInternal(request);
		request.subscribePositions();
	}

	@Override
	public void unsubscribe(Object subscriptionKey) {

		// As in shutdown, removal happens under the lock and disposal outside it. An unknown key,
		// or one already removed, leaves requestList null, so nothing happens.
		List<PositionRequest> requestList = null;
		synchronized (requestLock) {
			requestList = requestMap.remove(subscriptionKey);
		}

		if (requestList != null && requestList.size() > 0) {
			for (PositionRequest request : requestList) {
				request.dispose();
			}
		}
	}

	/**
	 * Creates the key's list on first use; later requests with an equal key are appended to the
	 * same list.
	 */
	private void addRequestInternal(PositionRequest request) {
		if (request != null) {
			PositionRequestKey key = request.getRequestKey();
			synchronized (requestLock) {
				List<PositionRequest> requestList = requestMap.get(key);
				if (requestList == null) {
					requestList = new ArrayList<PositionRequest>();
					requestMap.put(key, requestList);
				}
				requestList.add(request);
			}
		}
	}

	/**
	 * Drops the whole list stored under the key. For one-shot requests the key is unique, so that
	 * list holds only this request.
	 */
	private void removeRequestInternal(PositionRequest request) {
		if (request != null) {
			PositionRequestKey key = request.getRequestKey();
			synchronized (requestLock) {
				requestMap.remove(key);
			}
		}
	}

	/**
	 * Open positions use query type 1 and request type 1; isOpenPositionQuery relies on that
	 * request type.
	 */
	private class OpenPositionRequest extends PositionRequest {

		OpenPositionRequest(PositionRequestKey subscriptionKey, PositionQueryFilter queryFilter, PositionResultsListener listener) {
			super(subscriptionKey, queryFilter, listener);
		}

		@Override
		public int getPositionQueryType() {
			return 1;
		}

		@Override
		public int getPositionRequestType() {
			return 1;
		}

		@Override
		public void addCalculatedFields(OEMessage message) {
		}

		@Override
		public void addCalculatedFields(OEMessage message, SymbolData symbolData) {
		}

		@Override
		protected PositionQuery createPositionQuery() {

			PositionQuery query = super.createPositionQuery();

			PositionQueryFilter filter = getQueryFilter();
			// Field 24580 with value 1 is added only when grouping by account is off. Grouping by
			// refID adds one modifier bit, and a further bit is always added on top of the zero
			// modifier set by the base class.
			if (!filter.isGroupPositionsByAccount()) {
				OEMessage queryMessage = query.getQueryMessage();
				queryMessage.addField(new OEFieldLong(24580, 1));
			}
			if (filter.isGroupPositionsByRefID()) {
				query.addModifier(8589934592L);
			}

			query.addModifier(268435456L);

			return query;
		}

		@Override
		public boolean validateMessage(OEMessage message) {

			boolean isValid = false;

			// Once disposed, every message is rejected. Otherwise it also accepts 24586, handled
			// as POS_OPEN, and 24663, the open-position clear, on top of the base set.
			if (!disposed.get()) {
				switch (message.getID()) {
					case 24586:
					case 24663:
						isValid = true;
						break;
					default:
						isValid = super.validateMessage(message);
						break;
				}
			}

			return isValid;
		}
	}

	/**
	 * Average-price positions use query type 8 and request type 2.
	 */
	private class AvgPricePositionRequest extends PositionRequest {

		AvgPricePositionRequest(PositionRequestKey subscriptionKey, PositionQueryFilter queryFilter, PositionResultsListener listener) {
			super(subscriptionKey, queryFilter, listener);
		}

		@Override
		public int getPositionQueryType() {
			return 8;
		}

		@Override
		public int getPositionRequestType() {
			return 2;
		}

		@Override
		public void addCalculatedFields(OEMessage message) {
		}

		@Override
		public void addCalculatedFields(OEMessage message, SymbolData symbolData) {
		}

		@Override
		protected PositionQuery createPositionQuery() {

			PositionQuery query = super.createPositionQuery();

			query.addModifier(536870912L);

			return query;
		}

		@Override
		public boolean validateMessage(OEMessage message) {

			boolean isValid = false;

			// 24588 is the message handled as POS_AVERAGE; all other IDs fall back to the base
			// check.
			if (message.getID() == 24588) {
				isValid = true;
			} else
				isValid = super.validateMessage(message);

			return isValid;
		}
	}

	/**
	 * Trade history uses query type 4 and request type 3, and is the only subclass that adds
	 * calculated fields.
	 */
	private class TradeHistoryPositionRequest extends PositionRequest {

		TradeHistoryPositionRequest(PositionRequestKey subscriptionKey, PositionQueryFilter queryFilter, PositionResultsListener listener) {
			super(subscriptionKey, queryFilter, listener);
		}

		@Override
		public int getPositionQueryType() {
			return 4;
		}

		@Override
		public int getPositionRequestType() {
			return 3;
		}

		@Override
		public void addCalculatedFields(OEMessage message) {
			// Account name fields are added to each history message before it becomes a record. If
			// that fails, the stack trace is printed and the message is kept without them.
			try {
				OEUtil.addAccountNameFields(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void addCalculatedFields(OEMessage message, SymbolData symbolData) {
		}

		@Override
		protected PositionQuery createPositionQuery() {

			PositionQueryFilter filter = getQueryFilter();
			// The rollup type from the filter is ORed with a fixed bit. For example, a rollup type
			// of 0 leaves only that bit set.
			long thRollupModifiers = filter.getTradeHistoryRollupType() | 0x8000000L;

			PositionQuery query = super.createPositionQuery();

			query.addModifier(thRollupModifiers);

			// The history date is taken as epoch milliseconds; when it is null, no history date is
			// set on the query.
			Long historicalDateTimestamp = filter.getHistoricalDate();
			if (historicalDateTimestamp != null) {
				Date date = new Date(historicalDateTimestamp.longValue());
				query.setHistoryDate(date);
			}

			return query;
		}

		@Override
		public boolean validateMessage(OEMessage message) {

			boolean isValid = false;

			if (message.getID() == 24589) {
				isValid = true;
			} else
				isValid = super.validateMessage(message);

			return isValid;
		}
	}

	/**
	 * Base listener for one query. Set the mode with requestPositions or subscribePositions,
	 * submit the query, collect messages between begin-query and end-query, deliver events, and
	 * finally dispose to unregister and release state.
	 */
	private abstract class PositionRequest implements PositionDataListener {

		/**
		 * Keyed by PositionDataRecord.getPositionMessageKey. A later message with the same key
		 * replaces the earlier record, so the map holds the latest state of each position.
		 */
		private ConcurrentHashMap<Object, PositionDataRecord>	positionsMap				= new ConcurrentHashMap<Object, PositionDataRecord>();

		private PositionResultsListener												listener						= null;
		private PositionQueryFilter														queryFilter					= null;
		private PositionRequestKey														requestKey					= null;
		/**
		 * Set by requestPositions or subscribePositions before the query is built.
		 * createPositionQuery, handleClearPosition and notificationComplete read it.
		 */
		private boolean																				isSnapshotOnly			= true;
		/**
		 * True between the begin-query and end-query messages. While set, single-position events
		 * are suppressed, so a refresh reaches the listener as one list.
		 */
		private AtomicBoolean																	inRefresh						= new AtomicBoolean(false);
		protected AtomicBoolean																disposed						= new AtomicBoolean(false);
		protected AtomicBoolean																unsubscribed				= new AtomicBoolean(false);

		/**
		 * dispose sets this to null, which is why every use checks it for null first.
		 */
		private SymbolManager																	symbolManager				= null;

		PositionRequest(PositionRequestKey subscriptionKey, PositionQueryFilter queryFilter, PositionResultsListener listener) {
			this.requestKey = subscriptionKey;
			this.queryFilter = queryFilter;
			this.listener = listener;

			symbolManager = new SymbolManager();
		}

		public abstract int getPositionQueryType();

		public abstract int getPositionRequestType();

		public abstract void addCalculatedFields(OEMessage message);

		public abstract void addCalculatedFields(OEMessage message, SymbolData symbolData);

		public PositionRequestKey getRequestKey() {
			return requestKey;
		}

		public PositionQueryFilter getQueryFilter() {
			return queryFilter;
		}

		@Override
		public int getQueryType() {
			return getPositionQueryType();
		}

		public void unsubscribe() {
			// compareAndSet removes this listener from the collection only once; dispose calls it
			// first.
			if (unsubscribed.compareAndSet(false, true)) {
				final List<PositionDataListener> list = new ArrayList<PositionDataListener>();
				list.add(this);
				PositionDataCollection positionDataCollection = PositionDataCollection.getInstance();
				positionDataCollection.removeListeners(list);
			}
		}

		/**
		 * remove the listener from the position data collection and release
		 * the request's resources
		 */
		public void dispose() {
			// getAndSet makes the body run only once. Because disposed is set first, handlers and
			// postNotificationTask that check it stop early from this point on.
			if (!disposed.getAndSet(true)) {
				unsubscribe();

				if (symbolManager != null) {
					symbolManager.dispose();
				}

				// The fields are cleared under the request's own monitor, the same lock
				// handlePositionMessage holds. A handler already inside its body therefore
				// finishes before these references are set to null.
				synchronized (this) {
					symbolManager = null;
					positionsMap.clear();
					positionsMap = null;
					listener = null;
					queryFilter = null;
				}
			}
		}

		public void requestPositions() {

			if (!disposed.get()) {

				// The flag must be set before submitPositionQuery, because createPositionQuery
				// reads it to decide on forcing a new query.
				isSnapshotOnly = true;
				submitPositionQuery();
			}
		}

		public void subscribePositions() {

			if (!disposed.get()) {

				isSnapshotOnly = false;
				submitPositionQuery();
			}
		}

		protected PositionQuery createPositionQuery() {

			// Accounts that the accounts service does not know are dropped. A null or empty
			// requested list becomes an empty list.
			List<String> accounts = getValidAccounts(queryFilter.getAccounts());
			PositionQuery query = new PositionQuery(accounts, queryFilter.getRefIDs(), queryFilter.getUserNames(), queryFilter.getDestinations(), queryFilter.getSymbols(), getQueryType());
			if (isSnapshotOnly) {
				query.setForceSDKNewQuery(true);
			}
			// The base modifier starts at 0; subclasses add their bits after calling this method.
			long modifier = 0;
			query.setModifier(modifier);

			return query;
		}

		private List<String> getValidAccounts(List<String> requestedAccounts) {
			// Matching ignores case against the names from the accounts service, but the caller's
			// spelling is kept. For example, a requested "abc1" matches account "ABC1", and "abc1"
			// is the value passed on. Null entries are skipped and unmatched ones are logged.
			List<String> accounts = new ArrayList<String>();
			if (requestedAccounts != null && requestedAccounts.size() > 0) {
				HashSet<String> availAccounts = new HashSet<String>();
				SDKServiceFactory factory = getSDKServiceFactory();
				SDKAccountsService accountsService = factory.getAccountsService();
				List<AccountRecord> allAccounts = accountsService.getAccounts();
				if (allAccounts != null && allAccounts.size() > 0) {
					for (AccountRecord account : allAccounts) {
						availAccounts.add(account.getAccountName().toLowerCase());
					}
				}
				for (String acct : requestedAccounts) {
					if (acct != null) {
						if (availAccounts.contains(acct.toLowerCase()))
							accounts.add(acct);
						else {
							StringOut.println("Position query for unknown account: " + acct);
						}
					}
				}
			}
			return accounts;
		}

		private void submitPositionQuery() {

			PositionQuery query = createPositionQuery();

			query.setModifier(query.getModifier());

			// debug output message
			OEMessage queryMessage = query.getQueryMessage();
			// The full query message is logged every time a query is submitted.
			StringOut.println(queryMessage.toString(2));

			PositionDataCollection positionDataCollection = PositionDataCollection.getInstance();
			// This request is registered as the listener. Later messages reach it through
			// validateMessage and then queryUpdate.
			positionDataCollection.submitQuery(query, this);
		}

		@Override
		public void queryUpdate(PositionEvent positionEvent) {
			handlePositionEvent(positionEvent);
		}

		@Override
		public boolean validateMessage(OEMessage message) {

			boolean isValid = false;

			// The base set covers 24576 (position clear), 24613 (end query) and 24631 (begin
			// query), the IDs handled below for every request type.
			if (!disposed.get()) {
				switch (message.getID()) {
					case 24576:
					case 24613:
					case 24631:
						isValid = true;
						break;
					default:
						break;
				}
			}

			return isValid;
		}

		@Override
		public void lostConnection() {
		}

		private void handlePositionEvent(PositionEvent positionEvent) {

			// The update payload can be a table-row adaptor that wraps the message, or the message
			// itself; both go to handlePositionMessage. Any other non-null payload is logged and
			// dropped.
			if (!disposed.get() && positionEvent != null) {
				UpdateReceivedEvent receivedEvent = positionEvent.getUpdateEvent();
				if (receivedEvent != null) {
					Object object = receivedEvent.getUpdate();
					if (object instanceof MessageTableRowAdaptor) {
						OEMessage message = ((MessageTableRowAdaptor) object).getOrderMessage();
						handlePositionMessage(message);
					} else if (object instanceof OEMessage) {
						handlePositionMessage((OEMessage) object);
					} else if (object != null) {
						StringOut.println("PositionEvent - " + object.toString() + " (" + object.getClass().getName() + ") not expected");
					}
				}
			}
		}

		/**
		 * Synchronized with the field reset in dispose. The message's type ID chooses the handler.
		 */
		private synchronized void handlePositionMessage(OEMessage message) {

			if (!disposed.get()) {

				switch (message.getType().getID()) {

					case 24631:
						// begin query
						StringOut.println(message.toString(2));
						handleQueryStart();
						break;

					case 24613:
						// end query
						StringOut.println(message.toString(2));
						handleQueryComplete();
						break;

					case 24586:
						handleAddPosition("POS_OPEN", message);
						break;

					case 24588:
						handleAddPosition("POS_AVERAGE", message);
						break;

					case 24589:
						handleAddPosition("POS_HISTORY", message);
						break;

					case 24576:
						// ignore events for open position queries - handled by
						// CLEAR_OPEN_POSITION
						if (!isOpenPositionQuery()) {
							debug1("POS_CLEAR_POSITION");
							handleClearPosition(message);
						}
						break;

					// Open-position requests use this clear message and ignore 24576; the other
					// request types do the reverse, so each clear is applied once.
					case 24663:
						// only handled for open position queries
						if (isOpenPositionQuery()) {
							debug1("POS_CLEAR_OPEN_POSITION");
							handleClearPosition(message);
						}
						break;

					default:
						debug1("OEMessage getType() == " + message.getType().getID());
						break;
				}
			}
		}

		/**
		 * Only OpenPositionRequest returns request type 1.
		 */
		protected boolean isOpenPositionQuery() {
			return (getPositionRequestType() == 1);
		}

		/**
		 * A begin-query message starts a full refresh. Earlier positions and cached symbol results
		 * are dropped, so the list sent at end-query holds only positions from this pass.
		 */
		private void handleQueryStart() {

			inRefresh.set(true);
			positionsMap.clear();
			if (symbolManager != null) {
				symbolManager.clearAll();
			}
		}

		/**
		 * Event type 1 carries the whole sorted list and is posted even when it is empty.
		 */
		private void handleQueryComplete() {

			inRefresh.set(false);
			List<PositionDataRecord> records = getPositionsList();
			PositionResultsEvent event = new PositionResultsEvent(getPositionRequestType(), 1, records, null, queryFilter);
			postNotificationTask(event);
		}

		private void handleAddPosition(String typeStr, OEMessage message) {

			// Messages without a position key are ignored entirely.
			Object key = getPositionMessageKey(message);

			if (key != null) {

				StringOut.println(typeStr + ": " + message.toString(1));
				addCalculatedFields(message);

				PositionDataRecord record = new PositionDataRecord(message);
				// Any record already stored under the same key is replaced.
				positionsMap.put(key, record);

				// if we want a fresh symbol record, attempt to subscribe using the
				// position message object
				if (queryFilter.isWantSymbolRecord()) {

					// Error code 0 marks a record as waiting for symbol data;
					// NotifyEventTask.checkReady holds delivery while the needed data is still
					// missing. Code -1 means no subscription was made, so readiness passes at
					// once.
					record.setSymbolErrorCode(0);

					if (symbolManager != null) {
						symbolManager.doSymbolSubscribe(record);
					}
				}
				// else if symbology info is missing, attempt to subscribe using the
				// position message object, to add it
				else if (isMissingSymbolAlternateIDs(message)) {
					StringOut.println("Position record missing alternate symbols - subscribing\n" + message.toString(1));
					record.setNeedAlternateSymbology(true);
					record.setSymbolErrorCode(0);

					if (symbolManager != null) {
						symbolManager.doSymbolSubscribe(record);
					}
				}
				// else if the ticker alt. id contains a 'dash' char while the
				// stock symbol does not, subscribe to get the ticker alt. id
				// added to the position message for consistency
				else if (checkSymbolAndTickerAltIdConflict(message)) {

					record.setNeedAlternateSymbology(true);
					record.setSymbolErrorCode(0);

					if (symbolManager != null) {
						symbolManager.doSymbolSubscribe(record);
					}
				}
				// else not subscribing, so symbol has an error
				else {
					record.setSymbolErrorCode(-1);
				}

				// Outside a refresh, each added or updated position is sent alone as event type 2.
				// During a refresh it is only included in the end-query list.
				if (!inRefresh.get()) {
					PositionResultsEvent event = new PositionResultsEvent(getPositionRequestType(), 2, null, record, queryFilter);
					postNotificationTask(event);
				}
			}
		}

		private void handleClearPosition(OEMessage message) {

			Object key = getPositionMessageKey(message);

			if (key != null) {

				positionsMap.remove(key);

				// Clear events (type 3) are sent only for live subscriptions outside a refresh.
				// The record is built from the clear message, so it carries only that message's
				// fields.
				if (!inRefresh.get() && !isSnapshotOnly) {
					PositionDataRecord record = new PositionDataRecord(message);
					PositionResultsEvent event = new PositionResultsEvent(getPositionRequestType(), 3, null, record, queryFilter);
					postNotificationTask(event);
				}
			}
		}

		private List<PositionDataRecord> getPositionsList() {

			// The list is a copy, so later map changes do not alter a list already handed to the
			// listener. It is sorted by symbol with nulls first.
			List<PositionDataRecord> records = new ArrayList<PositionDataRecord>(positionsMap.values());
			Collections.sort(records, new SymbolComparator());
			return records;
		}

		private Object getPositionMessageKey(OEMessage message) {
			return PositionDataRecord.getPositionMessageKey(message);
		}

		/**
		 * The listener captured here is the one the task calls, even if dispose later sets the
		 * field to null. After executor shutdown, execute throws RejectedExecutionException, which
		 * is logged here instead of reaching the message handler.
		 */
		private void postNotificationTask(PositionResultsEvent event) {
			if (disposed.get()) {
				return;
			}
			try {
				eventExecutor.execute(new NotifyEventTask(this, event, listener));
			} catch (Exception ex) {
				StringOut.println("Error! - Position Notification task exception");
				StringOut.printException(ex);
			}
		}

		/*
		 * snapshot-only requests are removed and disposed once an event has
		 * been delivered
		 */
		protected void notificationComplete(PositionResultsEvent event) {

			if (event == null || disposed.get()) {
				return;
			}

			// All three request types are listed, so for a one-shot request the first delivered
			// event of any kind removes and disposes it. Subscriptions ignore this step.
			if (isSnapshotOnly && (event.getRequestType() == 1 || event.getRequestType() == 3 || event.getRequestType() == 2)) {
				PositionServiceImpl.this.removeRequestInternal(this);
				dispose();
			}
		}
	}

	/**
	 * Runs on the event thread: it waits, within limits, for symbol data to be attached, calls the
	 * listener, and then reports back to the source request.
	 */
	private class NotifyEventTask implements Runnable {

		private PositionRequest					request		= null;
		private PositionResultsEvent		event			= null;
		private PositionResultsListener	listener	= null;

		NotifyEventTask(PositionRequest sourceRequest, PositionResultsEvent event, PositionResultsListener listener) {
			this.request = sourceRequest;
			this.event = event;
			this.listener = listener;
		}

		private boolean checkReady() {

			if (event.getRequestType() == 1 || event.getRequestType() == 3 || event.getRequestType() == 2) {

				PositionQueryFilter filter = request.getQueryFilter();

				// For a list event, every non-null position must be ready; the first one that is
				// not ready makes the whole event not ready.
				if (event.getEventType() == 1) {
					List<PositionDataRecord> positionList = event.getPositionList();
					if (positionList != null && positionList.size() > 0) {
						for (PositionDataRecord position : positionList) {
							if (position != null) {
								boolean positionReady = checkReady(position, filter);
								if (!positionReady) {
									return false;
								}
							}
						}
					}

				} else if (event.getEventType() == 2) {
					PositionDataRecord position = event.getPosition();
					if (position != null) {
						boolean positionReady = checkReady(position, filter);
						if (!positionReady) {
							return false;
						}
					}

				} else if (event.getEventType() == 3) {

					// Clear events never wait. If the record has no account number
					// (Integer.MIN_VALUE) but has a name, the number is looked up and written into
					// field 60 of the message before delivery. A failed lookup is printed and the
					// event is delivered unchanged.
					PositionDataRecord position = event.getPosition();
					if (position != null) {
						int accountNumber = position.getAccountNumber();
						String accountName = position.getAccountName();
						if (accountNumber == Integer.MIN_VALUE && accountName != null && accountName.length() > 0) {
							try {
								SDKServiceFactory factory = getSDKServiceFactory();
								SDKAccountsService accountsService = factory.getAccountsService();
								AccountRecord accountRecord = accountsService.getAccountRecordFromName(accountName);
								if (accountRecord != null) {
									accountNumber = accountRecord.getAccountNumber();
									OEMessage message = (OEMessage) position.getOEMessage();
									message.replaceField(new OEFieldLong(60, accountNumber));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			return true;
		}

		/**
		 * With wantSymbolRecord, a position is ready once a SymbolRecord is attached or its error
		 * code is nonzero. Otherwise it is ready once alternate symbology is no longer needed or
		 * the code is nonzero. For example, a record given -1 in handleAddPosition passes at once;
		 * one at 0 needing alternate symbology waits until setSubscribeResults clears the flag.
		 */
		private boolean checkReady(PositionDataRecord position, PositionQueryFilter filter) {

			int error = position.getSymbolErrorCode();

			if (filter != null && filter.isWantSymbolRecord()) {

				if (position.getSymbolRecord() != null || error != 0) {
					// symbol subscribed
				} else {
					// symbol not subscribed yet
					return false;
				}

			} else {
				if (!position.isNeedAlternateSymbology() || error != 0) {
					// symbol subscribed
				} else {
					// symbol not subscribed yet
					return false;
				}
			}

			return true;
		}

		@Override
		public void run() {

			if (event == null || listener == null) {
				return;
			}

			// check if we are waiting for the symbol to be subscribed,
			// before returning info about positions

			if (event.getRequestType() == 1 || event.getRequestType() == 3 || event.getRequestType() == 2) {

				long startTime = System.currentTimeMillis();
				long elapsedTime = 0;

				// wait time is 1 sec by default; for a list of positions it is
				// 1 sec per position, kept between 2 and 10 sec

				long maxWaitTime = 1000;
				// Examples: a list of 5 gives 5000 ms, 25 is capped at 10000 ms, and 2 gives 2000
				// ms. A list of 0 or 1 keeps the default 1000 ms, because only sizes above 1 are
				// recomputed.
				if (event.getEventType() == 1) {
					List<PositionDataRecord> positionList = event.getPositionList();
					if (positionList != null && positionList.size() > 1) {
						maxWaitTime = positionList.size() * 1000L;
						if (maxWaitTime > 10000) {
							maxWaitTime = 10000;
						}
						if (maxWaitTime < 2000) {
							maxWaitTime = 2000;
						}
					}
				}

				boolean printNotReady = true;

				// Polls every 20 ms; an interrupt only ends one sleep early. With a single
				// executor thread, this wait also delays every later event from all requests.
				boolean ready = checkReady();

				while (!ready && elapsedTime < maxWaitTime) {

					if (printNotReady) {
						debug2("position symbol(s) not subscribed, waiting");
						printNotReady = false;
					}

					try {
						Thread.sleep(20L);
					} catch (InterruptedException e) {
					}

					ready = checkReady();

					elapsedTime = System.currentTimeMillis() - startTime;
				}

				// After the timeout, the event is delivered anyway with whatever symbol data has
				// arrived.
				if (!ready) {
					debug2("position symbol is still not subscribed - not waiting");
				}
			}

			// notify listener request has events
			doNotify(event);

			// notify the request that the event has been processed, which
			// allows the request to determine whether it should be removed (in
			// the case of snapshot-only)
			if (request != null) {
				// Runs after the listener call whether or not the wait timed out, so one-shot
				// requests are cleaned up in every case.
				request.notificationComplete(event);
			}
		}

		private void doNotify(PositionResultsEvent event) {

			// Catching Throwable keeps a failing listener, including one that throws an Error,
			// from ending run before notificationComplete.
			if (event != null && listener != null) {
				try {
					listener.handleEvent(event);
				} catch (Throwable err) {
					StringOut.println("Exception occurred when calling PositionResultsListener on listener: " + listener.getClass().getSimpleName());
					StringOut.printException(err);
				}
			}
		}
	}

	/**
	 * One instance per request. It shares one symbol subscription among all positions with the
	 * same symbol-and-exchange string, and caches the result for later positions until cleared.
	 */
	private class SymbolManager implements NSymbolChangedListener, InternalSDKSnapshotSubscription {

		private final Object																								symbolLock						= new Object();
		private final Map<String, SymbolDataResults>												subscribeResultsMap		= new HashMap<String, SymbolDataResults>();
		/**
		 * Each value is either a single waiting PositionDataRecord or a list of them, so every
		 * reader checks the type.
		 */
		private final Map<String, Object>																		waitingForResultsMap	= new HashMap<String, Object>();
		private AtomicBoolean																								disposed							= new AtomicBoolean(false);

		public void doSymbolSubscribe(final PositionDataRecord position) {
			if (disposed.get()) {
				return;
			}
			if (position == null) {
				return;
			}

			if (position != null) {
				// A record that already has a SymbolRecord needs nothing more.
				SymbolRecord sr = position.getSymbolRecord();
				if (sr != null) {
					return;
				}
			}

			OEMessage message = (OEMessage) position.getOEMessage();
			// The key is the original string built from symbol with exchange, so two positions on
			// the same symbol and exchange share one subscription.
			SymbologyInfo symbologyInfo = new SymbologyInfo(message.getSymbolWithExchange());
			String symbolKey = symbologyInfo.getOriginalString();

			boolean needsSubscribe = false;
			SymbolDataResults subscribedResults = null;

			synchronized (symbolLock) {

				// There are three cases. If a cached result exists, it is applied at once outside
				// the lock. If nothing is waiting, this record waits and a subscription starts. If
				// others are waiting, the record joins them. For example, positions A, B and C
				// arriving before the result give A alone, then [A, B], then [A, B, C]; passing
				// the same record twice changes nothing.
				subscribedResults = subscribeResultsMap.get(symbolKey);
				if (subscribedResults != null) {
					needsSubscribe = false;
				} else {
					Object positionObject = waitingForResultsMap.get(symbolKey);
					if (positionObject == null) {
						needsSubscribe = true;
						waitingForResultsMap.put(symbolKey, position);
					} else {
						needsSubscribe = false;
						if (positionObject instanceof PositionDataRecord) {
							if (position != positionObject) {
								List<PositionDataRecord> messageList = new ArrayList<PositionDataRecord>();
								waitingForResultsMap.put(symbolKey, messageList);
								messageList.add((PositionDataRecord) positionObject);
								messageList.add(position);
							}
						} else {
							List<PositionDataRecord> messageList = (ArrayList<PositionDataRecord>) positionObject;
							messageList.add(position);
						}
					}
				}
			}

			if (needsSubscribe) {
				// The subscription call is made outside symbolLock; results come back through
				// symbolChanged.
				UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, this);
			} else if (subscribedResults != null) {
				setSubscribeResults(position, subscribedResults);
			}
		}

		@Override
		public int getChangeTypeMask() {
			return 1;
		}

		@Override
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			// After dispose, any late event with symbol data unregisters this listener. Otherwise
			// only change type 1 completes the subscription.
			SymbolData sd = event.getSymbolData();
			if (sd != null) {
				if (disposed.get()) {
					UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
				} else if (event.getType() == 1) {
					doSymbolComplete(event.getError(), symbologyInfo, sd);
				}
			}
		}

		private void doSymbolComplete(int error, SymbologyInfo symbologyInfo, SymbolData symbolData) {
			if (disposed.get()) {
				return;
			}

			String symbolKey = symbologyInfo.getOriginalString();
			SymbolDataResults results = new SymbolDataResults(error, symbolData);
			Object positionObject = null;

			synchronized (symbolLock) {
				// The result is cached and the waiters are taken in one locked step. A concurrent
				// doSymbolSubscribe therefore either joins the waiters served here or finds the
				// cached result, and no position is missed.
				subscribeResultsMap.put(symbolKey, results);
				positionObject = waitingForResultsMap.remove(symbolKey);
			}

			if (positionObject != null) {
				if (positionObject instanceof PositionDataRecord) {
					setSubscribeResults((PositionDataRecord) positionObject, results);
				} else {
					List<PositionDataRecord> positionList = (List<PositionDataRecord>) positionObject;
					for (PositionDataRecord position : positionList) {
						setSubscribeResults(position, results);
					}
				}
			}
		}

		private void setSubscribeResults(PositionDataRecord position, SymbolDataResults subscribedResults) {
			if (disposed.get()) {
				return;
			}
			if (position == null || subscribedResults == null) {
				return;
			}

			SymbolData sd = subscribedResults.getSymbolData();
			if (sd != null) {
				OEMessage positionMessage = (OEMessage) position.getOEMessage();
				// For an alternate-symbology request, IDs are copied, the flag is cleared and the
				// code is set to -1, which makes the record ready without attaching a
				// SymbolRecord. Otherwise missing or conflicting alternate IDs are repaired, and a
				// SymbolRecord is attached with the subscription's error code.
				if (position.isNeedAlternateSymbology()) {
					appendAlternateIDs(sd, positionMessage);
					position.setNeedAlternateSymbology(false);
					position.setSymbolErrorCode(-1);
				} else {
					if (isMissingSymbolAlternateIDs(positionMessage)) {
						appendAlternateIDs(sd, positionMessage);
					} else if (checkSymbolAndTickerAltIdConflict(positionMessage)) {
						appendAlternateIDs(sd, positionMessage);
					}
					SymbolRecord symbolRecord = new SymbolRecord(sd);
					position.setSymbolRecord(symbolRecord);
					position.setSymbolErrorCode(subscribedResults.getError());
				}
			}
		}

		/**
		 * An immutable pair of the subscription's error code and symbol data, cached per symbol
		 * key.
		 */
		private class SymbolDataResults {

			private final int			error;
			private final SymbolData	symbolData;

			public SymbolDataResults(int error, SymbolData symbolData) {
				this.error = error;
				this.symbolData = symbolData;
			}

			public int getError() {
				return error;
			}

			public SymbolData getSymbolData() {
				return symbolData;
			}
		}

		/*
		 * remove the symbol manager as a symbol listener
		 */
		public void dispose() {
			// compareAndSet makes disposal run once; after that, doSymbolSubscribe,
			// doSymbolComplete and clearAll do nothing.
			if (disposed.compareAndSet(false, true)) {
				clearAllPrivate();
			}
		}

		/*
		 * remove all symbol listeners
		 */
		public void clearAll() {
			// Called at the start of each refresh; unlike dispose, it leaves the manager usable.
			if (disposed.get()) {
				return;
			}
			clearAllPrivate();
		}

		private void clearAllPrivate() {
			List<SymbolDataResults> list = null;
			// The maps are cleared under the lock and listeners are removed outside it. Listeners
			// are removed only for symbols whose results carried symbol data.
			synchronized (symbolLock) {
				list = new ArrayList<SymbolDataResults>(subscribeResultsMap.values());
				subscribeResultsMap.clear();
				waitingForResultsMap.clear();
			}
			for (SymbolDataResults result : list) {
				SymbolData sd = result.getSymbolData();
				if (sd != null) {
					UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
				}
			}
		}
	}

	/**
	 * Equality and hashing use only the id, so each allocated key matches only itself and keys
	 * that carry the same id.
	 */
	private static final class PositionRequestKey {

		/**
		 * The counter is seeded from the current time when the class loads and incremented once
		 * per key. For example, a seed of 1000 makes the first key 1001 and the next 1002.
		 */
		private static AtomicLong	subscriptionIds	= new AtomicLong(System.currentTimeMillis());
		private final long				id							= subscriptionIds.incrementAndGet();

		public PositionRequestKey() {

		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Folds the 64-bit id into an int by XORing its high and low halves, the same mix
			// Long.hashCode uses.
			result = prime * result + (int) (id ^ (id >>> 32));
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			PositionRequestKey other = (PositionRequestKey) obj;
			return (id == other.id);
		}

		@Override
		public String toString() {
			return Long.toString(id);
		}
	}

	/**
	 * Sorts records by symbol with StringComparator, placing null records first.
	 */
	private static final class SymbolComparator implements Comparator<PositionDataRecord> {

		StringComparator	stringComparator	= new StringComparator();

		@Override
		public int compare(PositionDataRecord o1, PositionDataRecord o2) {
			if (o1 == null) {
				return o2 == null ? 0 : -1;
			}
			if (o2 == null) {
				return 1;
			}

			String s1 = o1.getSymbol();
			String s2 = o2.getSymbol();

			return stringComparator.compare(s1, s2);
		}
	}

	// sends a position entry to the server once its symbol is subscribed
	@Override
	public void addPositionEntry(PositionEntry positionEntry) {
		// run is called directly on the caller's thread and only starts the subscription. The
		// message is built and sent later from symbolChanged. An entry with no symbology does
		// nothing.
		AddPositionTask task = new AddPositionTask(positionEntry);
		task.run();
	}

	private static class AddPositionTask implements NSymbolChangedListener, InternalSDKSnapshotSubscription, Runnable {

		private PositionEntry	positionEntry;

		public AddPositionTask(PositionEntry entry) {
			this.positionEntry = entry;
		}

		@Override
		public void run() {
			subscribeSymbol();
		}

		private void subscribeSymbol() {
			SymbologyInfo symbologyInfo = positionEntry.getSymbologyInfo();
			if (symbologyInfo == null) {
				return;
			}
			UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, this);
		}

		@Override
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			SymbolData sd = event.getSymbolData();
			if (sd != null) {
				// The listener removes itself on the first event that has symbol data, whatever
				// its type. Only type 1 leads to a send, so an entry is sent at most once.
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
				if (event.getType() == 1) {
					sendPositionEntry(positionEntry, sd);
				}
			}
		}

		@Override
		public int getChangeTypeMask() {
			return 1;
		}

		private void sendPositionEntry(PositionEntry record, SymbolData symbolData) {
			OEMessage message = OEMessageFactory.createOEMessage(76);
			String symbol = symbolData.getRentazoSymbol();
			message.addField(new OEFieldString(19, symbol));

			// add the issuer for symbols that have an issuer attribute
			if (symbolData != null) {
				// Attribute 1589 is copied as the issuer field 882 only when the symbol has it.
				SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
				if (issuerAD != null) {
					message.addField(new OEFieldString(882, issuerAD.toString()));
				}
			}

			OEUtil.appendAlternateIDs(symbolData, message);

			int exchangeId = symbolData.getExchangeInt();
			message.addField(new OEFieldExchange(exchangeId));

			OEUtil.addCurrency(message, symbolData);

			OEUtil.addInstrumentType(message, symbolData);
			OEUtil.addSecurityType(message, symbolData);

			OEUtil.addFuturesMaturityDay(message, symbolData);
			OEUtil.addOptionFields(message, symbolData);

			OrderSideEnum positionSide = record.getSide();
			if (positionSide != null) {
				int side = positionSide.getSystemID();
				// BUY_COVER is sent with side value 1 in place of its own system ID. A null side
				// leaves the trade-type field out.
				if (positionSide == OrderSideEnum.BUY_COVER) {
					side = 1;
				}
				message.addField(new OEFieldTradeType(side));
			}

			message.addField(new OEFieldLong(36, record.getSize()));

			message.addField(new OEFieldDouble(62, record.getPrice()));

			AccountRecord accountRecord = record.getAccountRecord();
			if (accountRecord != null) {
				message.addField(new OEFieldString(24, accountRecord.getAccountName()));
				message.addField(new OEFieldLong(60, accountRecord.getAccountNumber()));
				// When the account has an OE message, the message type is replaced by a field that
				// holds that account's refID.
				OEMessageAccount oeAccount = (OEMessageAccount) accountRecord.getOEMessage();
				if (oeAccount != null) {
					OEFieldLong typeRefID = new OEFieldLong(76, oeAccount.getRefID());
					message.setType(typeRefID);
				}
			}

			// A short sale sets bit 4 and takes precedence. Otherwise cash sets 1 or margin sets
			// 2, and neither leaves 0.
			int atype = 0;
			if (positionSide == OrderSideEnum.SELL_SHORT) {
				atype = atype | 4;
			} else if (record.isAccountTypeCash()) {
				atype = atype | 1;
			} else if (record.isAccountTypeMargin()) {
				atype = atype | 2;
			}
			message.addField(new OEFieldAccountType(atype));

			message.addField(new OEFieldDateTime(record.getValidFromDateTimeGMT()));

			String refID = record.getRefID();
			// The refID is trimmed, and one made only of spaces is left out.
			if (refID != null && refID.length() > 0) {
				refID = refID.trim();
				if (refID.length() > 0) {
					message.addField(new OEFieldString(104, refID));
				}
			}

			message.addField(OESettingsData.getIDNum());

			message.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));

			StringOut.println("ADD_POSITION_ENTRY:  " + message.toString(1));
			OEServerConnection.sendMessage(message);
		}

	}

	@Override
	public Object allocateSubscriptionKey() {
		return new PositionRequestKey();
	}

	/**
	 * Field 571 holds the alternate symbol IDs, as appendAlternateIDs and getTickerAltIdSymbol
	 * treat it; even one such field counts as present.
	 */
	private boolean isMissingSymbolAlternateIDs(OEMessage message) {
		// check for missing alt id fields
		return (message.findField(571) == null);
	}

	private boolean checkSymbolAndTickerAltIdConflict(OEMessage message) {

		boolean conflict = false;

		if (message != null) {

			String ticker = getTickerAltIdSymbol(message);
			String symbol = message.getSymbol();

			// Example: ticker "ABC-D" with symbol "ABC.D" conflicts. Ticker "ABC-D" with symbol
			// "ABC-D" does not, and a missing ticker or symbol never conflicts.
			if (ticker != null && ticker.indexOf('-') != -1 && symbol != null && symbol.indexOf('-') == -1) {
				conflict = true;
				StringOut.println("WARNING - Position message Symbol vs Ticker AlId conflict -> symbol: " + symbol + ", ticker AltId: " + ticker + "\n" + message.toString(2));
			}
		}

		return conflict;
	}

	private void appendAlternateIDs(SymbolData symbolData, OEMessage message) {

		String prevTicker = getTickerAltIdSymbol(message);

		// Existing alternate IDs are removed first so that repeated calls do not duplicate them.
		// Only symbologies with a non-empty value are added back.
		message.deleteAllField(571);

		for (String symbology : SymbologyInfo.ALL_SYMBOLOGIES) {
			appendAlternateID(symbolData, message, symbology);
		}

		String newTicker = getTickerAltIdSymbol(message);
		// The warning appears only when a ticker existed before; a message that had none logs
		// nothing.
		if (prevTicker != null && !prevTicker.equals(newTicker)) {
			StringOut.println("WARNING - Position Message ALT ID changed: \nPosition message ticker: " + prevTicker + ", new subscribed ticker: " + newTicker + "\n" + message.toString(2));
		}
	}

	private String getTickerAltIdSymbol(OEMessage message) {

		String ticker = null;

		if (message != null) {
			List<OEField> altIdFields = message.findFieldsList(571);
			if (altIdFields != null) {
				for (OEField field : altIdFields) {

					String sourceID = ((OEFieldSymbolAltId) field).getSourceID();
					// Source ID "T" marks the ticker entry, and the first match wins.
					if ("T".equals(sourceID)) {
						ticker = ((OEFieldSymbolAltId) field).getSymbol();
						break;
					}
				}
			}
		}

		return ticker;
	}

	private void appendAlternateID(SymbolData symbolData, OEMessage message, String id) {
		if (symbolData != null && message != null && id != null) {
			String alternateID = symbolData.getAlternateID(id);
			// Null or empty alternate IDs are skipped, so the message never gets an empty
			// alternate-ID field.
			if (alternateID != null && alternateID.length() > 0) {
				message.addField(new OEFieldSymbolAltId(id, alternateID));
			}
		}
	}

}
